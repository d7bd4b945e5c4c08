/*
 * Shows the products of one category, taken from the "classCode" argument, in a pull-to-refresh
 * grid whose cells can add or remove cart items. initData binds the adapter to saleProductList and
 * requests page 1. productHttpBack then fills that same list and records the next page number and
 * the page count. Pulling up asks for the next page until the count is passed. ClassHandler
 * receives the adapter's cell actions, and flushCart keeps the cart badge in step with CartUtils.
 */
package com.lantator.www.buyer.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.activity.ProductActivity;
import com.lantator.www.buyer.android.activity.PurchaseActivity;
import com.lantator.www.buyer.android.adapter.ProductAdapter;
import com.lantator.www.buyer.android.base.BaseFragment;
import com.lantator.www.buyer.android.bean.Page;
import com.lantator.www.buyer.android.bean.SaleProduct;
import com.lantator.www.buyer.android.utils.AnimUtils;
import com.lantator.www.buyer.android.utils.CartUtils;
import com.lantator.www.buyer.android.utils.CommunityUtils;
import com.lantator.www.buyer.android.utils.Constants;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;
import com.lantator.www.library.android.common.ToastUtils;
import com.lantator.www.library.android.pullRefresh.PullToRefreshBase;
import com.lantator.www.library.android.pullRefresh.PullToRefreshGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类商品页: the products of the "classCode" argument, paged like StoreSearchProductFragment.
 */
public class ClassFragment extends BaseFragment {
    private View backView;
    private PullToRefreshGridView productGridView;
    private ProductAdapter productAdapter;
    /**
     * Shared with productAdapter and ClassHandler. It is only cleared and refilled, never
     * replaced, so the adapter always sees the current rows.
     */
    private List<SaleProduct> saleProductList = new ArrayList<>();
    private HttpBack<Page<SaleProduct>> productHttpBack;
    /**
     * Both stay null until the first non-empty page arrives. A null mPageNum makes pull-up report
     * that there is no more data.
     */
    private Integer mPageNum, totalPages;
    private String classCode;//分类编码
    private ClassHandler classHandler = new ClassHandler(this);
    private RelativeLayout cartBtn;/*购物车*/
    private ImageView cartNumBg;/*购数量图标*/
    private TextView cartNumView;/*购物车数量*/
    private RelativeLayout mNodataRL;

    @Override
    public void initBundle() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            // If there are no arguments, classCode stays null and is sent as null in every
            // request.
            classCode = bundle.getString("classCode");
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.class_fragment;
    }

    @Override
    public void initView(View view) {
        backView = view.findViewById(R.id.back_view);
        TextView titleView = (TextView) view.findViewById(R.id.title_view);
        titleView.setText(R.string.shop_class_title);
        productGridView = (PullToRefreshGridView) view.findViewById(R.id.gv_class_product);
        cartBtn = (RelativeLayout) view.findViewById(R.id.cart_bottom_button);
        cartNumBg = (ImageView) view.findViewById(R.id.cart_bottom_num_bg);
        cartNumView = (TextView) view.findViewById(R.id.cart_bottom_num_view);
        mNodataRL = (RelativeLayout) view.findViewById(R.id.rl_nodata);
    }

    @Override
    public void initData() {
        // The adapter gets classHandler, so cell actions come back as messages to ClassHandler
        // instead of calling into this fragment directly.
        productAdapter = new ProductAdapter(saleProductList, getActivity(), 0, classHandler);
        GridView gridView = productGridView.getRefreshableView();
        gridView.setAdapter(productAdapter);
        initRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 其他页面可能改变了购物车
        CartUtils.calculateProductNum(saleProductList);
        productAdapter.notifyDataSetChanged();
        flushCart();
    }

    @Override
    public void initHttpBack() {
        productHttpBack = new HttpBack<Page<SaleProduct>>() {
            @Override
            public void onSuccess(Page<SaleProduct> data) {
                // A null page, a null record count or a zero record count is treated as an empty
                // category. Here the list is emptied and mPageNum and totalPages keep their
                // earlier values.
                if (data == null || data.getTotalRecords() == null || data.getTotalRecords() == 0L) {
                    // 该分类无商品
                    saleProductList.clear();
                    mNodataRL.setVisibility(View.VISIBLE);
                    productGridView.setVisibility(View.GONE);
                } else {
                    mNodataRL.setVisibility(View.GONE);
                    productGridView.setVisibility(View.VISIBLE);
                    // A pull-down or the first load returns page 1, which replaces the rows. Every
                    // later page is appended.
                    if (data.getPageNum() == 1) {
                        saleProductList.clear();
                    }
                    // mPageNum is the next page to ask for
                    mPageNum = data.getPageNum() + 1;
                    // Example: page 1 of 3 gives mPageNum 2 and totalPages 3. Pull-ups then ask
                    // for pages 2 and 3. After page 3, mPageNum is 4, which is greater than 3, so
                    // the no-more toast shows.
                    totalPages = data.getTotalPages();
                    if (data.getList() != null) {
                        saleProductList.addAll(data.getList());
                    }
                    // New rows need their cart quantities filled in before the adapter draws them.
                    CartUtils.calculateProductNum(saleProductList);
                }
                productAdapter.notifyDataSetChanged();
                // Ends the pull indicator on success, just as the failure and timeout callbacks
                // do. Those two leave the current rows untouched.
                productGridView.onRefreshComplete();
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                productGridView.onRefreshComplete();
            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
                productGridView.onRefreshComplete();
            }
        };
    }

    @Override
    public void initRequest() {
        request(1);
    }

    @Override
    public void initListener() {
        productGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefreshPullDown() {
                request(1);
            }

            @Override
            public void onRefreshPullUp() {
                // Ends the pull gesture without a request once every page has been loaded or none
                // has arrived yet.
                if (mPageNum == null || mPageNum > totalPages) {
                    productGridView.onRefreshComplete();
                    ToastUtils.show(getActivity(), R.string.pull_up_no_more_data);
                } else {
                    request(mPageNum);
                }
            }
        });
        // 返回按钮
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        // 购物车
        cartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PurchaseActivity.class);
                intent.setAction(CartFragment.class.getSimpleName());
                startActivity(intent);
            }
        });
    }

    private void request(Integer pageNum) {
        // Each request sends the category, the community selected at that moment, the page and the
        // page size from Constants.
        Map<String, Object> map = new HashMap<>();
        map.put("classCode", classCode);
        map.put("communityId", CommunityUtils.getCurrentCommunityId());
        map.put("pageNum", pageNum);
        map.put("pageSize", Constants.PAGE_SIZE);
        RetrofitUtils.getInstance(true).classProducts(ParamUtils.getParam(map), productHttpBack);
    }

    // 刷新购物车内数量
    private void flushCart() {
        Integer cartCount = CartUtils.getCartCount();
        // A count of 0 hides the badge. From 1 to 99 the number is shown, and above 99 the
        // num_too_much text replaces it. For example, 120 shows that text and 5 shows "5".
        if (cartCount > 0) {
            cartBtn.setBackgroundResource(R.drawable.cart_full_selector);
            cartNumBg.setVisibility(View.VISIBLE);
            cartNumView.setVisibility(View.VISIBLE);
            cartNumView.setText(cartCount > 99 ? getString(R.string.num_too_much) : String.valueOf(cartCount));
        } else {
            cartBtn.setBackgroundResource(R.drawable.cart_none_selector);
            cartNumBg.setVisibility(View.INVISIBLE);
            cartNumView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The adapter's cell actions (arg2 = row) and CartUtils' 48 after an add.
     */
    private static class ClassHandler extends Handler {
        WeakReference<ClassFragment> fragmentWeakReference;

        public ClassHandler(ClassFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            ClassFragment fragment = fragmentWeakReference.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 16: //加货
                    // The product is found by row index arg2 in saleProductList. This handler and
                    // msg.obj are passed on, and case 48 later reads an obj as the animation's
                    // start position.
                    CartUtils.validateOperationCart(fragment.getActivity(), fragment.saleProductList.get(msg.arg2), this, msg.obj);
                    break;
                case 17: //减货
                    CartUtils.removeCart(fragment.saleProductList.get(msg.arg2).getSaleProductId());
                    // After a removal the quantities are recounted and the badge is redrawn. No
                    // animation plays here.
                    CartUtils.calculateProductNum(fragment.saleProductList);
                    fragment.flushCart();
                    break;
                case 35: //商品详情
                    Intent detailIntent = new Intent(fragment.getActivity(), ProductActivity.class);
                    detailIntent.putExtra("productId", fragment.saleProductList.get(msg.arg2).getSaleProductId());
                    fragment.startActivity(detailIntent);
                    break;
                case 48:// 购物车商品数量计算
                    // The badge is refreshed first, so the count view is visible when its window
                    // position is read as the animation's end point.
                    CartUtils.calculateProductNum(fragment.saleProductList);
                    fragment.flushCart();
                    int[] endLocation = new int[2];
                    fragment.cartNumView.getLocationInWindow(endLocation);
                    AnimUtils.setAddCartAnim(fragment.getBaseActivity(), (int[]) msg.obj, endLocation,
                            fragment.cartNumBg, fragment.cartNumView, fragment.cartBtn);
                    break;
                default:
                    break;
            }
            // Runs after every message, including unknown ones, so the grid always shows the
            // quantities as they are now.
            fragment.productAdapter.notifyDataSetChanged();
        }
    }
}
