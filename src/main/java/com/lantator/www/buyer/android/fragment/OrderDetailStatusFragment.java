/*
 * Shows the status list of one order. It takes the OrderDetail passed under "order_detail" (as
 * NewOrderDetailFragment.initAdapter does) and hands it to a NewOrderStatusAdapter on the list
 * view. The detail is read once, so a newer order state only appears when the parent creates a new
 * instance.
 */
package com.lantator.www.buyer.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.adapter.NewOrderStatusAdapter;
import com.lantator.www.buyer.android.base.BaseFragment;
import com.lantator.www.buyer.android.bean.OrderDetail;
import com.lantator.www.library.android.viewCustomer.ListInScrollView;

public class OrderDetailStatusFragment extends BaseFragment {

    private OrderDetail mOrderDetail;

    private LinearLayout mLlContent;

    private ListInScrollView statusListView;

    private NewOrderStatusAdapter newOrderStatusAdapter;

    @Override
    public void initBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Stays null when there are no arguments, and the adapter is then built with null.
            mOrderDetail = (OrderDetail) bundle.getSerializable("order_detail");

        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.order_detail_status_fragment;
    }

    @Override
    public void initView(View curView) {
        statusListView = (ListInScrollView) curView.findViewById(R.id.status_listview);
        mLlContent = (LinearLayout) curView.findViewById(R.id.ll_content);
    }

    @Override
    public void initData() {
        initAdapter();
    }

    private void initAdapter() {
        newOrderStatusAdapter = new NewOrderStatusAdapter(mOrderDetail, getActivity());
        statusListView.setAdapter(newOrderStatusAdapter);
    }

}
