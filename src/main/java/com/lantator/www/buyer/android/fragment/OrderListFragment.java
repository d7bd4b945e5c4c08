/*
 * Draws one order_list_item row per product of an OrderDetail into the layout's order_item_layout.
 * The detail comes from the "order_detail" argument in initBundle, or later from setData. Each run
 * of initData rebuilds every row from it.
 */
package com.lantator.www.buyer.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.base.BaseFragment;
import com.lantator.www.buyer.android.bean.OrderDetail;
import com.lantator.www.buyer.android.bean.SaleProduct;
import com.lantator.www.library.android.common.MoneyUtils;

/**
 * 订单商品列表: lists the items of the order given under "order_detail" or by setData into the
 * subclass layout's order_item_layout, one order_list_item row each.
 */
public abstract class OrderListFragment extends BaseFragment {

    /**
     * Protected so that subclasses such as OrderDetailFragment read the same detail for their own
     * views.
     */
    protected OrderDetail mOrderDetail;

    private LinearLayout mItemLayout;

    @Override
    public void initBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The stored value must be an OrderDetail or the cast fails.
            mOrderDetail = (OrderDetail) bundle.getSerializable("order_detail");
        }
    }

    @Override
    public void initView(View curView) {
        mItemLayout = (LinearLayout) curView.findViewById(R.id.order_item_layout);
    }

    @Override
    public void initData() {
        // Old rows are removed first, so each refresh through setData rebuilds the list instead of
        // adding to it.
        mItemLayout.removeAllViews();
        if (mOrderDetail == null || mOrderDetail.getOrderItemList() == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(mItemLayout.getContext());
        for (SaleProduct product : mOrderDetail.getOrderItemList()) {
            // Inflated with the parent for its layout params but not attached, then added
            // explicitly below.
            View itemView = inflater.inflate(R.layout.order_list_item, mItemLayout, false);
            ((TextView) itemView.findViewById(R.id.order_item_name_view)).setText(product.getProductName());
            ((TextView) itemView.findViewById(R.id.order_item_num_view)).setText("×" + product.getCartNum());
            ((TextView) itemView.findViewById(R.id.order_item_price_view)).setText("¥" + MoneyUtils.toPrice(product.getOrderPrice()));
            mItemLayout.addView(itemView);
        }
    }

    /**
     * 刷新订单数据; the views are refilled when they exist already.
     */
    public void setData(OrderDetail orderDetail) {
        mOrderDetail = orderDetail;
        // Before the view exists only the field is set, since initData needs mItemLayout, which
        // initView assigns.
        if (getView() != null) {
            initData();
        }
    }
}
