/*
 * Community picker screen that lists the user's saved addresses from the server. Tapping an
 * address asks ChangeCommunityUtils to switch to that address's community, and the outcome comes
 * back through ChangeHandler. onResult then hands the outcome code to the host activity under
 * "changeCommunityChoice" with result code 1 and finishes that activity. Tapping the search row or
 * focusing the search box opens LocationHistoryFragment, and the current-location row opens
 * LocationNearbyFragment. The manage-addresses button opens the address list, going through login
 * first when the user is signed out.
 */
package com.lantator.www.buyer.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.activity.AddressActivity;
import com.lantator.www.buyer.android.activity.LoginActivity;
import com.lantator.www.buyer.android.adapter.SearchAddressAdapter;
import com.lantator.www.buyer.android.base.BaseFragment;
import com.lantator.www.buyer.android.bean.AddressBase;
import com.lantator.www.buyer.android.utils.ChangeCommunityUtils;
import com.lantator.www.buyer.android.utils.Constants;
import com.lantator.www.buyer.android.utils.UserUtils;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;
import com.lantator.www.library.android.common.AppManager;
import com.lantator.www.library.android.common.KeyboardUtils;
import com.lantator.www.library.android.viewCustomer.ClearableEditText;
import com.lantator.www.library.android.viewCustomer.HorizontalDividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 小区收索界面
 */
public class SearchLocationFragment extends BaseFragment {

    private LinearLayout mLlsearch;
    private ClearableEditText mSearchLocationView;
    private LinearLayout locationLayout;
    private RecyclerView addressView;
    private HttpBack<List<AddressBase>> addressHttpBack;
    private SearchAddressAdapter addressAdapter;
    /**
     * Passed to addressAdapter as the same instance and refilled in place by each response, so
     * replacing this reference would leave the adapter drawing the old list.
     */
    private List<AddressBase> addressBaseList = new ArrayList<>();
    private String[] cityies = {"深圳市"};
    private RelativeLayout mainToorBar;

    /**
     * Passed to ChangeCommunityUtils on every item tap; it keeps only a weak reference back to
     * this fragment.
     */
    private ChangeHandler changeHandler = new ChangeHandler(this);
    private RelativeLayout backView;
    private ImageView backImage;
    private LinearLayout addressBtn;

    @Override
    public int setLayoutId() {
        return R.layout.search_location_fragment;
    }

    @Override
    public void initView(View root) {
        backView = (RelativeLayout) root.findViewById(R.id.back_view);
        backImage = (ImageView) root.findViewById(R.id.back_image);
        mainToorBar = (RelativeLayout) root.findViewById(R.id.main_toor_bar);
        TextView titleView = (TextView) root.findViewById(R.id.title_view);
        titleView.setText(getResources().getString(R.string.address_city_detail));
        mainToorBar.setBackgroundColor(getResources().getColor(R.color.shape_order_status_bg_checked));
        backImage.setBackgroundResource(R.mipmap.location_back_image);
        titleView.setTextColor(getResources().getColor(R.color.white));
        mLlsearch = (LinearLayout) root.findViewById(R.id.search_location_layout);
        mSearchLocationView = (ClearableEditText) root.findViewById(R.id.search_location_view);
        locationLayout = (LinearLayout) root.findViewById(R.id.location_current_layout);
        addressView = (RecyclerView) root.findViewById(R.id.address_layout);
        addressBtn = (LinearLayout) root.findViewById(R.id.ll_manage_address_btn);
    }

    @Override
    public void initData() {
        // The search box opens LocationHistoryFragment whenever it gains focus, so the surrounding
        // row is made able to take focus in touch mode and the keyboard is closed.
        mLlsearch.setFocusable(true);
        mLlsearch.setFocusableInTouchMode(true);
        KeyboardUtils.close(getActivity());
        // Creates addressAdapter, which both initListener and addressHttpBack use, so it must
        // exist before either runs.
        initAdapter();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the list after returning from the address or
        // login screens.
        initRequest();
    }

    @Override
    public void initHttpBack() {
        addressHttpBack = new HttpBack<List<AddressBase>>() {
            @Override
            public void onSuccess(List<AddressBase> addressBases) {
                // Clears before adding, so a null response shows an empty list rather than the
                // previous addresses.
                addressBaseList.clear();
                if(addressBases != null) {
                    addressBaseList.addAll(addressBases);
                }
                addressAdapter.notifyDataSetChanged();
            }
        };

    }

    @Override
    public void initRequest() {
        RetrofitUtils.getInstance().getUserAddressList(ParamUtils.getParam(null), addressHttpBack);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.close(getActivity());
                getActivity().onBackPressed();
            }
        });

        mLlsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().showFragment(LocationHistoryFragment.class.getSimpleName(), null, true);
            }
        });

        // Only gaining focus opens the history page; losing focus does nothing.
        mSearchLocationView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    getBaseActivity().showFragment(LocationHistoryFragment.class.getSimpleName(), null, true);
                }
            }
        });

        addressAdapter.setItemClickListener(new SearchAddressAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes addressBaseList, the same list the adapter draws from; the
                // chosen address's community is switched, and changeHandler receives the outcome.
                AddressBase addressBase =addressBaseList.get(position);
                ChangeCommunityUtils.changeCommunity(getActivity(),addressBase.getCommunity(),changeHandler);
            }
        });

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseActivity().showFragment(LocationNearbyFragment.class.getSimpleName(), null, true);
            }
        });

        addressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-in users go straight to the address list. Others go through login, and
                // onActivityResult opens the address list afterwards.
                if(UserUtils.isLogin()){
                    Intent intent = new Intent(getActivity(), AddressActivity.class);
                    intent.setAction(AddressListFragment.class.getSimpleName());
                    startActivity(intent);
                }else {
                    /** 从地址账户列表界面进入 */
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setAction(LoginFragment.class.getSimpleName());
                    startActivityForResult(intent, Constants.RequestCode.LOGIN_CODE);
                }
            }
        });
    }

    private void initAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        addressView.setLayoutManager(linearLayoutManager);
        addressView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .size(1)
                .colorResId(R.color.dividerColor)
                .marginResId(R.dimen.normal_margin_lr,R.dimen.normal_margin_lr).build());
        addressAdapter = new SearchAddressAdapter(addressBaseList, getActivity());
        addressView.setAdapter(addressAdapter);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for LOGIN_CODE continues to the address list; any other result leaves
        // the user on this screen.
        if (Constants.RequestCode.LOGIN_CODE == requestCode && resultCode == Activity.RESULT_OK) {
           /** 从地址账户列表界面进入 */
            Intent intent = new Intent(getActivity(), AddressActivity.class);
            intent.setAction(AddressListFragment.class.getSimpleName());
            startActivity(intent);

        }
    }

    /**
     * 该handler处理切换小区的返回
     *
     */
    private static class ChangeHandler extends Handler {
        /**
         * Weak, so a pending message does not keep a finished fragment in memory; once the
         * fragment is collected, messages are dropped.
         */
        WeakReference<SearchLocationFragment> fragmentWeakReference ;
        public ChangeHandler(SearchLocationFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment) ;
        }

        @Override
        public void dispatchMessage(Message msg) {

            SearchLocationFragment fragment = fragmentWeakReference.get() ;
            if (fragment != null) {
                fragment.onResult(msg.what);
            }
        }
    }

    private void onResult(int what) {
        // The answer may come after this page has already left its activity.
        if (getActivity() == null) {
            return;
        }
        // The what code from ChangeCommunityUtils is passed through unchanged in the
        // "changeCommunityChoice" extra, and result code 1 is set whatever its value.
        Intent intent = new Intent() ;
        intent.putExtra("changeCommunityChoice",what);
        getActivity().setResult(1,intent);
        // Finishes the host activity, so the result set above reaches the screen that started it.
        AppManager.getAppManager().finishActivity(getActivity());

    }

}
