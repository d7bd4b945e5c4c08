/*
 * Confirmation screen shown after a payment. It displays the order number, fixed payment-type and
 * delivery texts, and the amount taken from the arguments. It offers ways back to the main screen
 * or to this order's detail, plus a call to customer service. The isOrderDetail argument decides
 * whether the order button just goes back or opens a new OrderDetailActivity.
 */
package com.lantator.www.buyer.android.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.activity.MainActivity;
import com.lantator.www.buyer.android.activity.OrderDetailActivity;
import com.lantator.www.buyer.android.base.BaseFragment;
import com.lantator.www.library.android.common.AppManager;
import com.lantator.www.library.android.common.MoneyUtils;

public class PaySuccessFragment extends BaseFragment {

    private RelativeLayout backView;
    private TextView orderNoView,deliveryView,payTypeView,amountView,telephoneView;
    private Button orderBtn,shopBtn;
    private String orderNo;
    private Long orderMoney;
    private Integer orderType;
    private boolean isOrderDetail = false;

    @Override
    public int setLayoutId() {
        return R.layout.pay_success_fragment;
    }

    @Override
    public void initData() {
        setData();
    }

    @Override
    public void initBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderNo = bundle.getString("orderCode");
            // Missing keys fall back to defaults: the amount becomes 0, orderType 0 and
            // isOrderDetail false. Without any bundle, orderMoney stays a null Long.
            orderMoney = bundle.getLong("orderMoney");
            orderType = bundle.getInt("orderType",0);
            isOrderDetail = bundle.getBoolean("isOrderDetail", false);
        }
    }

    @Override
    public void initView(View curView) {
        backView = (RelativeLayout) curView.findViewById(R.id.back_view);
        TextView titleView = (TextView) curView.findViewById(R.id.title_view);
        titleView.setText(getResources().getString(R.string.pay_success));
        orderNoView = (TextView) curView.findViewById(R.id.pay_order_no_view);
        payTypeView = (TextView) curView.findViewById(R.id.pay_type_view);
        deliveryView = (TextView) curView.findViewById(R.id.pay_delivery_view);
        amountView = (TextView) curView.findViewById(R.id.pay_amount_view);
        orderBtn = (Button) curView.findViewById(R.id.pay_button_order);
        shopBtn = (Button) curView.findViewById(R.id.pay_button_shopping);
        telephoneView = (TextView) curView.findViewById(R.id.pay_telephone_view);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity is started first, and onBackPressed then removes this screen.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().onBackPressed();
            }
        });

        orderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When true, this simply goes back. Otherwise it opens OrderDetailActivity with
                // the same "orderCode" extra and finishes the current activity through AppManager,
                // so it does not stay underneath.
                if (isOrderDetail) {
                    getActivity().onBackPressed();
                } else {
                    Intent intent = new Intent(getActivity(),OrderDetailActivity.class);
                    intent.putExtra("orderCode", orderNo);
                    startActivity(intent);
                    AppManager.getAppManager().finishActivity(getActivity());
                }
            }
        });

        shopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the back button, this starts MainActivity without closing the current
                // screen.
                Intent intent = new Intent(getActivity(),MainActivity.class);
                startActivity(intent);
            }
        });

        telephoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly and throws without the CALL_PHONE permission
                // granted: the dialer opens instead then.
                String action = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
                // The number comes from a string resource and is wrapped in a tel: URI, which both
                // ACTION_CALL and ACTION_DIAL accept.
                Intent intent = new Intent(action, Uri.parse("tel:" + getResources().getString(R.string.customer_service_line)));
                startActivity(intent);
            }
        });
    }

    /**
     * Called from initData. Only the order number and amount come from the arguments; the
     * payment-type and delivery texts are fixed resources. The amount is formatted by
     * MoneyUtils.toPrice and prefixed with the yuan sign.
     */
    private void setData(){
        orderNoView.setText(orderNo);
        payTypeView.setText(getResources().getString(R.string.pay_type));
        deliveryView.setText(getResources().getString(R.string.pay_send_way));
        amountView.setText("¥"+ MoneyUtils.toPrice(orderMoney));
    }
}
