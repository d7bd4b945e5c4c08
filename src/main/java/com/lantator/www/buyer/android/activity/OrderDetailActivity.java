/*
 * Loads one sale order by the number passed in the "orderCode" extra and shows it as two pager
 * pages (status and details) under a tab strip, with a bottom bar whose buttons depend on the
 * order's status code. initRequest drives everything: its callback stores the result in
 * mOrderDetail, rebuilds the pages and restyles the buttons. Button clicks read that stored detail
 * to choose paying, cancelling or confirming receipt, and each successful cancel or receive calls
 * initRequest again so the screen shows the new status. Payment results come back as messages to
 * PayHandler, which holds the activity only weakly.
 */
package com.lantator.www.buyer.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.base.BaseActivity;
import com.lantator.www.buyer.android.bean.BaseModel;
import com.lantator.www.buyer.android.bean.OrderDetail;
import com.lantator.www.buyer.android.fragment.OrderDetailFragment;
import com.lantator.www.buyer.android.fragment.OrderDetailStatusFragment;
import com.lantator.www.buyer.android.fragment.OrderListFragment;
import com.lantator.www.buyer.android.fragment.PaySuccessFragment;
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

/**
 *
 * description 订单详情页面
 */
public class OrderDetailActivity extends BaseActivity {
    /**
     * Tab titles, index-aligned with the fragments list built in initAdapter: position 0 is the
     * status page, position 1 the details page.
     */
    private static final int[] VIEW_PAGER_TITLES = {R.string.order_status_text, R.string.order_details};
    private static final int[] STATUS_TYPES = {1, 2};

    private View backView;
    private ImgTxtButton mRightView;
    private TextView mTitleView;
    private LinearLayout mBottomLL;
    private Button mConfirmBtn;
    private Button mCancelBtn;
    private PagerSlidingTabStrip pagerIndicator;
    private ViewPager viewPager;
    private ThreeSelectorDialog payDialog;
    /**
     * Created per activity instance and handed to PayUtils so payment results are posted back
     * here.
     */
    private Handler payHandler = new PayHandler(this);
    private CommonDialog mCancelOrderDialog;
    /**
     * Stays null until the first successful load; both click listeners test it before acting.
     */
    private OrderDetail mOrderDetail;

    /**
     * The same list instance is handed to the adapter, so clearing and refilling it in initAdapter
     * changes what the adapter sees.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private String orderNo;
    private HttpBack<OrderDetail> orderHttpBack;
    private HttpBack<OrderDetail> orderDetailHttpBack;
    private HttpBack<BaseModel> mReceiveOHttpBack;
    private HttpBack<BaseModel> mCancelHttpBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.order_detail_activity);
        // The value read from "orderCode" is sent as "saleOrderNo" in the detail, receive and
        // cancel requests; if the extra is missing it is null.
        orderNo = getIntent().getStringExtra("orderCode");
        initView();
        initListener();
        initHttpBack();
        // onResume also calls initRequest and runs right after onCreate, so a fresh launch sends
        // the detail request twice.
        initRequest();
    }

    private void initView() {
        backView = findViewById(R.id.back_view);
        mRightView = (ImgTxtButton) findViewById(R.id.right_view);
        mRightView.setVisibility(View.GONE);
        mTitleView = (TextView) findViewById(R.id.title_view);
        mBottomLL = (LinearLayout) findViewById(R.id.ll_bottom);
        mConfirmBtn = (Button) findViewById(R.id.btn_confirm);
        /*确认 或者 去支付*/
        mCancelBtn = (Button) findViewById(R.id.btn_cancel);
        /*取消*/
        pagerIndicator = (PagerSlidingTabStrip) findViewById(R.id.detail_page_indicator);
        // Title and tabs stay hidden until orderHttpBack succeeds, so a failed first load shows no
        // tab strip.
        mTitleView.setVisibility(View.GONE);
        pagerIndicator.setVisibility(View.GONE);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // With only two pages, a limit of 2 keeps both fragments alive while swiping.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads whenever the screen returns to the foreground, for example back from the payment
        // result screen, so a changed status updates the buttons.
        initRequest();
    }

    /**
     * 初始化请求返回
     */
    private void initHttpBack() {
        orderHttpBack = new HttpBack<OrderDetail>() {
            @Override
            public void onSuccess(OrderDetail orderDetail) {
                // Must be stored before initAdapter and chageBtnStatus, which both read
                // mOrderDetail rather than the argument.
                mOrderDetail = orderDetail;
                mTitleView.setVisibility(View.VISIBLE);
                pagerIndicator.setVisibility(View.VISIBLE);
                mTitleView.setText(mOrderDetail.getOrderBaseInfo().getStoreName());
                initAdapter();
                chageBtnStatus(mOrderDetail);
            }

            @Override
            public void onFailure(String msg) {
                // Only the text changes, not visibility, so this title is visible only if an
                // earlier successful load made it so.
                mTitleView.setText(getResources().getString(R.string.order_details));
            }
        };

        orderDetailHttpBack = new HttpBack<OrderDetail>() {
            @Override
            public void onSuccess(OrderDetail orderDetail) {
                OrderListFragment fragment = (OrderListFragment) fragments.get(viewPager.getCurrentItem());
                fragment.setData(orderDetail);
            }
        };

        mReceiveOHttpBack = new HttpBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel data) {
                // Reloading after a receive lets chageBtnStatus pick the buttons for the new
                // status.
                initRequest();
            }
        };

        mCancelHttpBack = new HttpBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel data) {
                initRequest();
            }
        };
    }

    /**
     * Maps the status code to the bottom bar: "1" shows an orange pay button plus cancel, "2"
     * shows only a white/gray cancel-labelled button, "4" shows an orange receive button, and any
     * other code, including null, hides the whole bar. The click listener in initListener branches
     * on the same codes, so label and action must be changed together.
     */
    private void chageBtnStatus(OrderDetail orderDetail) {
        String statusCode = orderDetail.getOrderBaseInfo().getStatusCode();
        if ("1".equals(statusCode)) {
            mConfirmBtn.setText(getResources().getString(R.string.order_to_pay));
            mConfirmBtn.setBackgroundResource(R.drawable.button_orange_selector);
            mConfirmBtn.setTextColor(getResources().getColor(R.color.white));
            mCancelBtn.setVisibility(View.VISIBLE);
            mConfirmBtn.setVisibility(View.VISIBLE);
            mBottomLL.setVisibility(View.VISIBLE);
            return;
        }
        if ("2".equals(statusCode)) {
            mConfirmBtn.setText(getResources().getString(R.string.order_to_cancel));
            mConfirmBtn.setBackgroundResource(R.drawable.button_white_gray_selector);
            mConfirmBtn.setTextColor(getResources().getColor(R.color.black));
            mCancelBtn.setVisibility(View.GONE);
            mConfirmBtn.setVisibility(View.VISIBLE);
            mBottomLL.setVisibility(View.VISIBLE);
            return;
        }
        if ("4".equals(statusCode)) {
            mConfirmBtn.setText(getResources().getString(R.string.order_to_receive));
            mConfirmBtn.setBackgroundResource(R.drawable.button_orange_selector);
            mConfirmBtn.setTextColor(getResources().getColor(R.color.white));
            mCancelBtn.setVisibility(View.GONE);
            mConfirmBtn.setVisibility(View.VISIBLE);
            mBottomLL.setVisibility(View.VISIBLE);
            return;
        }
        mBottomLL.setVisibility(View.GONE);
        mCancelBtn.setVisibility(View.GONE);
        mConfirmBtn.setVisibility(View.GONE);
    }

    public void initRequest() {
        // Every request in this class sends a single "saleOrderNo" parameter through ParamUtils.
        Map<String, Object> map = new HashMap<>();
        map.put("saleOrderNo", orderNo);
        RetrofitUtils.getInstance(true).getOrderesDetail(ParamUtils.getParam(map), orderHttpBack);
    }

    public void initListener() {
        /*返回*/
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        /*确认或者去支付*/
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the first successful load do nothing.
                if (mOrderDetail != null) {
                    // The status is read at click time from the most recent load, so a reload
                    // after a cancel or receive changes what the same button does.
                    String statusCode = mOrderDetail.getOrderBaseInfo().getStatusCode();
                    if ("1".equals(statusCode)) {
                        toPay();
                        return;
                    }
                    if ("2".equals(statusCode)) {
                        cancelOrder();
                        return;
                    }
                    if ("4".equals(statusCode)) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("saleOrderNo", orderNo);
                        // Unlike cancelling, confirming receipt is sent at once with no dialog;
                        // success reloads the order through mReceiveOHttpBack.
                        RetrofitUtils.getInstance().receiveOrder(ParamUtils.getParam(data), mReceiveOHttpBack);
                    }
                }
            }
        });

        /*取消*/
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrderDetail != null) {
                    // chageBtnStatus shows this button only for status "1"; it goes through the
                    // same confirmation dialog as the status "2" button.
                    cancelOrder();
                }
            }
        });
    }

    private void toPay() {
        // The first listener passes type 2 and the second type 1 to PayUtils; their labels come
        // from setData below in the same order. Either choice dismisses the dialog, and the
        // outcome arrives later through payHandler.
        payDialog = new ThreeSelectorDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the sale order number from the loaded detail, not the orderNo extra.
                PayUtils.getInstance(OrderDetailActivity.this, payHandler).toPay(2, mOrderDetail.getOrderBaseInfo().getSaleOrderNo());
                payDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayUtils.getInstance(OrderDetailActivity.this, payHandler).toPay(1, mOrderDetail.getOrderBaseInfo().getSaleOrderNo());
                payDialog.dismiss();
            }
        });
        payDialog.setData(R.string.order_select_ali_pay, R.string.order_select_wx_pay);
        payDialog.show();
    }

    private void paySuccess() {
        // Opens CalcCenterActivity with the PaySuccessFragment class name as the action, carrying
        // the paid amount, the order number and an isOrderDetail flag.
        Intent intent = new Intent(this, CalcCenterActivity.class);
        intent.setAction(PaySuccessFragment.class.getSimpleName());
        intent.putExtra("orderMoney", mOrderDetail.getOrderBaseInfo().getPaidAmount());
        intent.putExtra("orderCode", mOrderDetail.getOrderBaseInfo().getSaleOrderNo());
        intent.putExtra("isOrderDetail", true);
        startActivity(intent);
    }

    /**
     * Turns payment result codes into user feedback: 1 shows a success toast and opens the success
     * screen, 2 and 4 to 7 show a failure toast, 3 shows a network toast, and any other code is
     * ignored.
     */
    static class PayHandler extends Handler {
        /**
         * A weak reference lets the activity be collected even while pay messages are still
         * queued.
         */
        private WeakReference<OrderDetailActivity> activityWeakReference;

        public PayHandler(OrderDetailActivity activity) {
            activityWeakReference = new WeakReference<OrderDetailActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Normal dispatch (callback or handleMessage) runs first; the switch below then acts
            // on the same message.
            super.dispatchMessage(msg);
            OrderDetailActivity activity = activityWeakReference.get();
            // If the activity has already been collected, the message is dropped without feedback.
            if (activity != null) {
                switch (msg.what) {
                    case 1://支付成功
                        ToastUtils.show(activity, R.string.pay_success);
                        activity.paySuccess();
                        break;
                    case 2://支付错误码
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        ToastUtils.show(activity, R.string.pay_failure);
                        break;
                    case 3:
                        ToastUtils.show(activity, R.string.http_network);
                        break;
                }
            }
        }
    }

    private void cancelOrder() {
        // Only the confirm action sends the cancel request; the dialog is dismissed straight after
        // sending, and mCancelHttpBack reloads the order on success.
        mCancelOrderDialog = new CommonDialog(this, new View.OnClickListener() {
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

    /**
     * Runs on every successful load, including each onResume refresh, so the pages are rebuilt
     * from scratch each time. Both fragments get the same bundle with the whole detail under
     * "order_detail".
     */
    private void initAdapter() {
        List<String> titles = new ArrayList<>();
        // Old page views and fragment instances are dropped before the new adapter is set, so the
        // pager does not keep pages from the previous load.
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
        OrderDetailFragmentAdapter adapter = new OrderDetailFragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // Each reload opens on index 1, the details page, even if the user was on the status page.
        viewPager.setCurrentItem(1);
        // Must follow setAdapter, since the tab strip reads its tabs from the pager's adapter.
        pagerIndicator.setViewPager(viewPager);
        pagerIndicator.setTextSize((int) getResources().getDimension(R.dimen.text_size_normal));
    }

    /**
     * Serves pages and titles straight from the lists it was given; getCount follows the fragments
     * list, so titles must have at least as many entries.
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
            // POSITION_NONE tells ViewPager that every existing page is gone after a data change,
            // so it recreates all pages instead of keeping stale ones.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public Fragment newFragmentByTag(String tag) {
        return null;
    }
}
