/*
 * Shows the user's delivery addresses and either opens one for editing or, when opened from
 * checkout, returns the chosen one. The list is requested on every onResume and copied into
 * addressBaseList, the same list object the adapter was built with. The adapter is given an
 * AddressHandler, and its messages carry a row index that modify or select look up in that list.
 * Tapping the empty-state layout opens the add page.
 */
package com.lantator.www.buyer.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.adapter.AddressAdapter;
import com.lantator.www.buyer.android.base.BaseFragment;
import com.lantator.www.buyer.android.bean.AddressBase;
import com.lantator.www.buyer.android.bean.Community;
import com.lantator.www.buyer.android.utils.CommunityUtils;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;
import com.lantator.www.library.android.viewCustomer.ListInScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表页
 */

public class AddressListFragment extends BaseFragment {
    private RelativeLayout backView;

    private RelativeLayout emptyLayout;
    private ListInScrollView addressListView;

    //地址列表
    private HttpBack<List<AddressBase>> addressHttpBack;

    //结算页过来查询地址
    private boolean isCartSelected = false;

    /**
     * Updated in place by addressHttpBack; the adapter was built with this same list object.
     */
    private List<AddressBase> addressBaseList = new ArrayList<>();
    private AddressAdapter addressAdapter;

    /**
     * 读取页面参数
     */
    @Override
    public void initBundle() {
        Bundle b = getArguments();
        if(b != null){
            // Without arguments the page stays in manage mode.
            isCartSelected = b.getBoolean("cartSelectAddress");
        }
    }

    /**
     * 返回页面布局(需要自己定义)
     *
     * @return
     */
    @Override
    public int setLayoutId() {
        return R.layout.address_list_fragment;
    }

    /**
     * 初始化View(需要自己定义)
     *
     * @param view
     */
    @Override
    public void initView(View view) {
        backView = view.findViewById(R.id.back_view);
        TextView titleView = view.findViewById(R.id.title_view);
        if (isCartSelected) {
            titleView.setText(getResources().getString(R.string.address_title_select));
        } else {
            titleView.setText(getResources().getString(R.string.address_title_manage));
        }

        emptyLayout = view.findViewById(R.id.address_empty_layout);
        addressListView = view.findViewById(R.id.address_list_layout);
    }

    /**
     * 设置初始化数据(需要自己定义)
     */
    @Override
    public void initData() {
        initAdapter();
    }

    /**
     * 初始化HttpBack(需要自己定义)
     */
    @Override
    public void initHttpBack() {
        //列表
        addressHttpBack = new HttpBack<List<AddressBase>>() {
            @Override
            public void onSuccess(List<AddressBase> addressBases) {
                // The list is cleared first so a refresh replaces the rows; a null response leaves
                // it empty.
                addressBaseList.clear();
                if(addressBases != null){
                    addressBaseList.addAll(addressBases);
                }
                addressAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * 初始化请求(需要自己定义)
     */
    @Override
    public void initRequest() {
        RetrofitUtils.getInstance(true).getUserAddressList(ParamUtils.getParam(null), addressHttpBack);
    }

    /**
     * 初始化点击监听(需要自己定义)
     */
    @Override
    public void initListener() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back reports RESULT_CANCELED, so a checkout caller receives no address.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().onBackPressed();
            }
        });

        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add page opens with the list's arguments: in add mode, and in
                // checkout-select mode when the list is.
                getBaseActivity().showFragment(AddressFragment.class.getSimpleName(), getArguments(), true);
            }
        });
    }

    /**
     * 重新请求地址列表，添加后返回列表时刷新
     */
    @Override
    public void onResume() {
        super.onResume();
        initRequest();
    }

    private void initAdapter(){
        // The handler holds this fragment only weakly, and isCartSelected is passed to the adapter
        // as well.
        addressAdapter = new AddressAdapter(addressBaseList, getActivity(), new AddressHandler(this),isCartSelected);

        addressListView.setAdapter(addressAdapter);
    }

    /**
     * Holds the fragment through a WeakReference so queued messages do not keep it alive; once the
     * fragment is collected, messages are dropped. msg.obj must be an Integer row index into
     * addressBaseList.
     */
    static class AddressHandler extends Handler {
        private WeakReference<AddressListFragment> addressWeakReference;
        public AddressHandler(AddressListFragment addressListFragment){
            addressWeakReference = new WeakReference<>(addressListFragment);
        }
        @Override
        public void dispatchMessage(Message msg) {
            AddressListFragment addressListFragment = addressWeakReference.get();
            if(addressListFragment != null) {
                switch (msg.what) {
                    //修改地址
                    case 19:
                        addressListFragment.modify((Integer)msg.obj);
                        break;
                    //选择地址
                    case 32:
                        // Selection is ignored outside checkout mode.
                        if(addressListFragment.isCartSelected) {
                            addressListFragment.select((Integer)msg.obj);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Opens the edit page with only addressId, so that page is not in checkout mode and simply
     * goes back after saving. onResume then reloads this list.
     */
    private void modify(int modifyIndex) {
        AddressBase addressBase = addressBaseList.get(modifyIndex);

        Bundle b = new Bundle();
        b.putInt("addressId", addressBase.getAddressId());
        getBaseActivity().showFragment(AddressFragment.class.getSimpleName(), b, true);
    }

    private void select(int selectedIndex){
        AddressBase addressBase = addressBaseList.get(selectedIndex);
        //当前选取商户信息
        Integer saveStoreId = CommunityUtils.getCurrentStoreId();
        Community community = addressBase.getCommunity();
        //判断切换小区是否为当前小区
        if (community.getStoreInfo() != null
                && community.getStoreInfo().getStoreId().intValue() == saveStoreId.intValue()) {
            Intent intent = new Intent();
            //传递值
            intent.putExtra("addressDetail", addressBase);
            //回传操作标识
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }
}
