/*
 * Adds the order's fee lines and delivery address to the item list, all drawn from the same
 * mOrderDetail. It relies on OrderListFragment to read the detail and draw the items, and fills
 * the extra text after calling up. OrderListFragment.setData calls initData, which resolves to
 * this override, so new data refreshes the fees and address as well.
 */
package com.lantator.www.buyer.android.fragment;

import android.view.View;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.bean.AddressBase;
import com.lantator.www.buyer.android.bean.OrderFee;
import com.lantator.www.library.android.common.MoneyUtils;

/**
 * 订单详情页签: the order's items (OrderListFragment), its fees and its delivery address.
 */
public class OrderDetailFragment extends OrderListFragment {

    private TextView mTotalAmountView;
    private TextView mPreferentialView;
    private TextView mTransferFeeView;
    private TextView mPayableView;
    private TextView mConsigneeView;
    private TextView mAddressView;

    @Override
    public int setLayoutId() {
        return R.layout.order_detail_fragment;
    }

    @Override
    public void initView(View curView) {
        // The parent looks up order_item_layout, so order_detail_fragment must contain a view with
        // that id.
        super.initView(curView);
        mTotalAmountView = (TextView) curView.findViewById(R.id.order_total_amount_view);
        mPreferentialView = (TextView) curView.findViewById(R.id.order_preferential_view);
        mTransferFeeView = (TextView) curView.findViewById(R.id.order_transfer_fee_view);
        mPayableView = (TextView) curView.findViewById(R.id.order_payable_view);
        mConsigneeView = (TextView) curView.findViewById(R.id.order_consignee_view);
        mAddressView = (TextView) curView.findViewById(R.id.order_address_view);
    }

    @Override
    public void initData() {
        super.initData();
        // With no detail, the parent has already emptied the item rows, and the fee and address
        // views keep their layout text.
        if (mOrderDetail == null) {
            return;
        }
        // 费用
        OrderFee fee = mOrderDetail.getOrderFeeInfo();
        if (fee != null) {
            mTotalAmountView.setText("¥" + MoneyUtils.toPrice(fee.getTotalAmount()));
            // Each amount goes through MoneyUtils.toPrice; the discount is prefixed "-¥" so it
            // reads as an amount taken off.
            mPreferentialView.setText("-¥" + MoneyUtils.toPrice(fee.getPreferentialAmt()));
            mTransferFeeView.setText("¥" + MoneyUtils.toPrice(fee.getTransferFee()));
            mPayableView.setText("¥" + MoneyUtils.toPrice(fee.getPayableAmount()));
        }
        // 收货地址
        AddressBase address = mOrderDetail.getAddressInfo();
        if (address != null) {
            // Name and phone share one line, joined by two spaces.
            mConsigneeView.setText(address.getConsigneeName() + "  " + address.getPhoneNo());
            mAddressView.setText(address.getAddress());
        }
    }
}
