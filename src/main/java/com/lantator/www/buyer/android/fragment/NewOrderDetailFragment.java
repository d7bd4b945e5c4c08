/*
 * Shows one sale order and lets the user act on it. The order detail is reloaded from the network
 * every time the fragment resumes. A successful load stores mOrderDetail, rebuilds a two-tab pager
 * (status and details) and picks the bottom buttons from the order's status code. The button
 * listeners read that same mOrderDetail to choose between paying, cancelling or confirming
 * receipt. Each change to the order (cancel, receive, or a payment result reaching PayHandler)
 * ends in initRequest, so the screen is redrawn from the server's new state.
 */
package com.lantator.www.buyer.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.base.BaseFragment;
import com.lantator.www.buyer.android.bean.BaseModel;
import com.lantator.www.buyer.android.bean.OrderDetail;
import com.lantator.www.buyer.android.utils.Constants;
import com.lantator.www.buyer.android.utils.PayUtils;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;
import com.lantator.www.buyer.android.viewCustomer.ThreeSelectorDialog;
import com.lantator.www.library.android.common.ToastUtils;
import com.lantator.www.library.android.viewCustomer.CommonDialog;
import com.lantator.www.library.android.viewCustomer.ImgTxtButton;
import com.lantator.www.library.android.viewCustomer.PagerSlidingTabStrip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewOrderDetailFragment extends BaseFragment {

    /**
     * Tab title resources in page order; initAdapter adds the status fragment first and the
     * details fragment second, so these two entries must stay in that same order.
     */
    private static final int[] VIEW_PAGER_TITLES = new int[]{R.string.order_status_text, R.string.order_details};
    private static final int[] STATUS_TYPES = new int[]{1, 2};

    /**
     * orderNo comes from the "orderCode" argument and is sent as saleOrderNo in the load, cancel
     * and receive requests; operatorOrderNo is only read in onActivityResult.
     */
    private String orderNo, operatorOrderNo;
    private CommonDialog mCancelOrderDialog;
    /**
     * Null until the first load succeeds; both click listeners ignore taps while it is null.
     */
    private OrderDetail mOrderDetail;

    private View backView;
    private ImgTxtButton mRightView;
    private TextView mTitleView;
    private LinearLayout mBottomLL;
    private Button mConfirmBtn, mCancelBtn;
    private PagerSlidingTabStrip pagerIndicator;
    private ViewPager viewPager;
    private ThreeSelectorDialog payDialog;

    /**
     * One list reused across reloads: initAdapter clears and refills it, and the adapter keeps a
     * reference to this same list.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Receives payment results from PayUtils and holds this fragment only weakly.
     */
    private Handler payHandler = new PayHandler(this);
    private HttpBack<OrderDetail> orderHttpBack;
    private HttpBack<OrderDetail> orderDetailHttpBack;
    private HttpBack<BaseModel> mCancelHttpBack, mReceiveOHttpBack;


    @Override
    public void initBundle() {
        // Without arguments, orderNo stays null and is put into the request map as is.
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderNo = bundle.getString("orderCode");
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.new_order_detail_fragment;
    }

    @Override
    public void initView(View curView) {
        backView = curView.findViewById(R.id.back_view);
        mRightView = (ImgTxtButton) curView.findViewById(R.id.right_view);
        // The title and tab strip start hidden and are only made visible by a successful load in
        // orderHttpBack.
        mRightView.setVisibility(View.GONE);
        mTitleView = (TextView) curView.findViewById(R.id.title_view);
        mBottomLL = (LinearLayout) curView.findViewById(R.id.ll_bottom);
        mConfirmBtn = (Button) curView.findViewById(R.id.btn_confirm);
        mCancelBtn = (Button) curView.findViewById(R.id.btn_cancel);
        pagerIndicator = (PagerSlidingTabStrip) curView.findViewById(R.id.detail_page_indicator);
        mTitleView.setVisibility(View.GONE);
        pagerIndicator.setVisibility(View.GONE);
        viewPager = (ViewPager) curView.findViewById(R.id.view_pager);
        // The pager has exactly two pages, so a limit of 2 keeps both of them alive while
        // switching tabs.
        viewPager.setOffscreenPageLimit(2);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the order whenever the user returns to this screen.
        initRequest();
    }

    @Override
    public void initHttpBack() {
        orderHttpBack = new HttpBack<OrderDetail>() {
            @Override
            public void onSuccess(OrderDetail orderDetail) {
                // Stored first, because chageBtnStatus and the click listeners both read
                // mOrderDetail.
                mOrderDetail = orderDetail;
                mTitleView.setVisibility(View.VISIBLE);
                pagerIndicator.setVisibility(View.VISIBLE);
                mTitleView.setText(mOrderDetail.getOrderBaseInfo().getStoreName());
                // The pager is rebuilt on each success, so the new tab fragments receive the fresh
                // detail through their arguments.
                initAdapter();
                chageBtnStatus(mOrderDetail);
            }

            @Override
            public void onFailure(String response) {
                // Only the text changes here; the title stays hidden unless an earlier load made
                // it visible.
                mTitleView.setText(getResources().getString(R.string.order_details));
            }
        };

        orderDetailHttpBack = new HttpBack<OrderDetail>() {
            @Override
            public void onSuccess(OrderDetail orderDetail) {
                // Passes the refreshed detail to whichever page is currently selected in the
                // pager.
                OrderListFragment fragment = (OrderListFragment) fragments.get(viewPager.getCurrentItem());
                fragment.setData(orderDetail);
            }
        };

        mReceiveOHttpBack = new HttpBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel baseModel) {
                // Receive and cancel both reload on success, so the buttons and tabs follow the
                // server's new status.
                initRequest();
            }
        };

        mCancelHttpBack = new HttpBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel baseModel) {
                initRequest();
            }
        };
    }

    /**
     * Maps the status code to the bottom bar. "1" shows an orange pay button plus the cancel
     * button; "2" shows a single white cancel button; "4" shows an orange receive button. Any
     * other code, including null, hides the whole bar. Calling equals on the literal keeps a null
     * status from throwing.
     */
    private void chageBtnStatus(OrderDetail detail) {
        String status = detail.getOrderBaseInfo().getStatusCode();
        if ("1".equals(status)) {
            mConfirmBtn.setText(getBaseActivity().getResources().getString(R.string.order_to_pay));
            mConfirmBtn.setBackgroundResource(R.drawable.button_orange_selector);
            mConfirmBtn.setTextColor(getResources().getColor(R.color.white));
            mCancelBtn.setVisibility(View.VISIBLE);
            mConfirmBtn.setVisibility(View.VISIBLE);
            mBottomLL.setVisibility(View.VISIBLE);
        } else if ("2".equals(status)) {
            mConfirmBtn.setText(getBaseActivity().getResources().getString(R.string.order_to_cancel));
            mConfirmBtn.setBackgroundResource(R.drawable.button_white_gray_selector);
            mConfirmBtn.setTextColor(getResources().getColor(R.color.black));
            mCancelBtn.setVisibility(View.GONE);
            mConfirmBtn.setVisibility(View.VISIBLE);
            mBottomLL.setVisibility(View.VISIBLE);
        } else if ("4".equals(status)) {
            mConfirmBtn.setText(getBaseActivity().getResources().getString(R.string.order_to_receive));
            mConfirmBtn.setBackgroundResource(R.drawable.button_orange_selector);
            mConfirmBtn.setTextColor(getResources().getColor(R.color.white));
            mCancelBtn.setVisibility(View.GONE);
            mConfirmBtn.setVisibility(View.VISIBLE);
            mBottomLL.setVisibility(View.VISIBLE);
        } else {
            mBottomLL.setVisibility(View.GONE);
            mCancelBtn.setVisibility(View.GONE);
            mConfirmBtn.setVisibility(View.GONE);
        }

    }

    @Override
    public void initRequest() {
        // The same request serves both the first load and every refresh; its result always goes to
        // orderHttpBack.
        Map<String, Object> map = new HashMap<>();
        map.put("saleOrderNo", orderNo);
        RetrofitUtils.getInstance(true).getOrderesDetail(ParamUtils.getParam(map), orderHttpBack);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is read again at click time from the same mOrderDetail that drew the
                // buttons, so the action matches the label shown.
                if (mOrderDetail != null) {
                    String status = mOrderDetail.getOrderBaseInfo().getStatusCode();
                    if ("1".equals(status)) {
                        toPay();
                    } else if ("2".equals(status)) {
                        cancelOrder();
                    } else if ("4".equals(status)) {
                        // Receipt is sent straight away, without the confirmation dialog that
                        // cancelling uses.
                        Map<String, Object> map = new HashMap<>();
                        map.put("saleOrderNo", orderNo);
                        RetrofitUtils.getInstance().receiveOrder(ParamUtils.getParam(map), mReceiveOHttpBack);
                    }
                }
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrderDetail != null) {
                    // chageBtnStatus only shows this button for status "1"; it still goes through
                    // the confirmation dialog.
                    cancelOrder();
                }
            }
        });
    }

    /**
     * Offers two payment options. The first listener passes 2 and the second passes 1 to PayUtils,
     * both with the loaded order's sale number. The result arrives later on payHandler.
     */
    private void toPay() {
        payDialog = new ThreeSelectorDialog(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayUtils.getInstance(getActivity(), payHandler).toPay(2, mOrderDetail.getOrderBaseInfo().getSaleOrderNo());
                payDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayUtils.getInstance(getActivity(), payHandler).toPay(1, mOrderDetail.getOrderBaseInfo().getSaleOrderNo());
                payDialog.dismiss();
            }
        });
        payDialog.setData(R.string.order_select_ali_pay, R.string.order_select_wx_pay);
        payDialog.show();
    }


    /**
     * Builds a new confirmation dialog on each call. The cancel request is only sent when the user
     * confirms, and its success reloads the order.
     */
    private void cancelOrder() {
        mCancelOrderDialog = new CommonDialog(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<>();
                map.put("saleOrderNo", orderNo);
                RetrofitUtils.getInstance(true).cancelOrder(ParamUtils.getParam(map), mCancelHttpBack);
                mCancelOrderDialog.dismiss();
            }
        });
        mCancelOrderDialog.setData(getText(R.string.order_dialog_cancel).toString(), getText(R.string.dialog_confirm).toString());
        mCancelOrderDialog.show();
    }

    private void initAdapter() {
        List<String> titles = new ArrayList<>();
        // Old pages and fragments are dropped so repeated loads don't stack up. Both new fragments
        // then share one Bundle that carries the same detail.
        viewPager.removeAllViews();
        fragments.clear();
        OrderDetailStatusFragment statusFragment = new OrderDetailStatusFragment();
        OrderDetailFragment detailFragment = new OrderDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("order_detail", mOrderDetail);
        statusFragment.setArguments(bundle);
        detailFragment.setArguments(bundle);
        fragments.add(statusFragment);
        fragments.add(detailFragment);
        for (int i = 0; i < VIEW_PAGER_TITLES.length; i++) {
            titles.add(getResources().getString(VIEW_PAGER_TITLES[i]));
        }

        // Uses the child fragment manager because the pages are nested inside this fragment.
        OrderDetailFragmentAdapter adapter = new OrderDetailFragmentAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // Opens on index 1, the details tab, instead of the status tab.
        viewPager.setCurrentItem(1);
        pagerIndicator.setViewPager(viewPager);
        pagerIndicator.setTextSize((int) getResources().getDimension(R.dimen.text_size_normal));
    }

    /**
     * Pages come from the caller's fragment list. getItemPosition returns POSITION_NONE, so on
     * notifyDataSetChanged the pager discards every page and asks getItem again instead of keeping
     * old pages.
     */
    private static class OrderDetailFragmentAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;
        private List<String> titles;

        public OrderDetailFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on ORDER_LIST_OPERATOR with RESULT_OK. The detail for operatorOrderNo then
        // goes to orderDetailHttpBack rather than orderHttpBack, so the pager is not rebuilt.
        if (Constants.RequestCode.ORDER_LIST_OPERATOR == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Map<String, Object> map = new HashMap<>();
                map.put("saleOrderNo", operatorOrderNo);
                RetrofitUtils.getInstance(true).getOrderesDetail(ParamUtils.getParam(map), orderDetailHttpBack);
            }
        }
    }


    /**
     * Static, with a weak reference, so queued messages don't keep a finished fragment alive;
     * messages that arrive after the fragment is gone are ignored.
     */
    static class PayHandler extends Handler {

        private WeakReference<NewOrderDetailFragment> fragmentWeakReference;

        public PayHandler(NewOrderDetailFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The normal handling runs first, then a toast is chosen from msg.what: 1 shows
            // success, 3 shows the network message, 2 and 4 to 7 show failure, and any other value
            // shows nothing.
            super.dispatchMessage(msg);
            NewOrderDetailFragment fragment = fragmentWeakReference.get();
            if (fragment != null) {
                // msg.what carries the payment result code
                switch (msg.what) {
                    case 1:
                        ToastUtils.show(fragment.getActivity(), R.string.pay_success);
                        break;
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        ToastUtils.show(fragment.getActivity(), R.string.pay_failure);
                        break;
                    case 3:
                        ToastUtils.show(fragment.getActivity(), R.string.http_network);
                        break;
                    default:
                        break;
                }
                // Reloads after every message, including codes that show no toast, while the
                // fragment still exists.
                fragment.initRequest();
            }
        }
    }
}
