/*
 * Searches products inside one store by keyword and shows the results page by page in a
 * pull-to-refresh grid, with a cart button and count badge at the bottom. initBundle reads the
 * store id, starting keyword and promotion text. initData builds the adapter over saleProductList
 * and then asks for page 1. productHttpBack merges each reply into that same list and then sends
 * message 38 to RefreshHandler to stop the spinner. The adapter reports taps on items to
 * StoreHandler, which changes the cart, opens product or store screens and refreshes the badge
 * through flushCart. request passes productHttpBack, so initHttpBack must have run before the
 * first request.
 */
package com.lantator.www.buyer.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.activity.LoginActivity;
import com.lantator.www.buyer.android.activity.ProductActivity;
import com.lantator.www.buyer.android.activity.PurchaseActivity;
import com.lantator.www.buyer.android.activity.StoreActivity;
import com.lantator.www.buyer.android.adapter.ProductAdapter;
import com.lantator.www.buyer.android.base.BaseFragment;
import com.lantator.www.buyer.android.bean.Page;
import com.lantator.www.buyer.android.bean.SaleProduct;
import com.lantator.www.buyer.android.utils.AnimUtils;
import com.lantator.www.buyer.android.utils.CartUtils;
import com.lantator.www.buyer.android.utils.CommunityUtils;
import com.lantator.www.buyer.android.utils.Constants;
import com.lantator.www.buyer.android.utils.UserUtils;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;
import com.lantator.www.library.android.common.CheckUtils;
import com.lantator.www.library.android.common.KeyboardUtils;
import com.lantator.www.library.android.common.ToastUtils;
import com.lantator.www.library.android.pullRefresh.PullToRefreshBase;
import com.lantator.www.library.android.pullRefresh.PullToRefreshGridView;
import com.lantator.www.library.android.viewCustomer.ClearableEditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreSearchProductFragment extends BaseFragment {
    private ClearableEditText searchTextView;
    private TextView searchBtn;
    private View backView;
    private PullToRefreshGridView productGridView;
    private ProductAdapter productAdapter;
    private GridView mGridView;
    /**
     * Never reassigned, only cleared and appended, because the adapter holds this same list object
     * and StoreHandler reads it by position.
     */
    private List<SaleProduct> saleProductList = new ArrayList<>();
    private HttpBack<Page<SaleProduct>> productHttpBack;
    /**
     * mPageNum is the next page to ask for and stays null until the first non-empty reply; a reply
     * with page 2 sets it to 3. totalPages comes from the latest reply.
     */
    private Integer mPageNum, totalPages;
    /**
     * Stays 0 when no "storeId" argument was given, because Bundle.getInt returns 0 for a missing
     * key. request then falls back to the community's current store.
     */
    private int storeID;
    /**
     * Starts as the bundle value, which may be null, and is replaced only by search text that
     * passes both checks.
     */
    private String keyword;//搜索关键字
    /**
     * Both handlers hold the fragment only through a WeakReference, so queued messages do not keep
     * it alive.
     */
    private StoreHandler storeHandler = new StoreHandler(this);
    private Handler refreshHandler = new RefreshHandler(this);
    private RelativeLayout cartBtn;/*购物车*/
    private ImageView cartNumBg;/*购数量图标*/
    private TextView cartNumView;/*购物车数量*/
    private RelativeLayout mNodataRL;
    private String storeCartPromote;//店铺配送文案

    @Override
    public void initBundle() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            storeID = bundle.getInt("storeId");
            keyword = bundle.getString("searchKeyword");
            storeCartPromote = bundle.getString("storeCartPromote");
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.store_search_product_fragment;
    }

    @Override
    public void initView(View view) {
        productGridView = (PullToRefreshGridView) view.findViewById(R.id.gv_search_product);
        searchTextView = (ClearableEditText) view.findViewById(R.id.search_text_view);
        searchTextView.setHint(getText(R.string.store_please_input_product_name));
        searchBtn = (TextView) view.findViewById(R.id.right_view);
        backView = view.findViewById(R.id.back_view);
        // Shows the incoming keyword so the user can edit it; a null keyword leaves the field
        // empty.
        searchTextView.setText(keyword);
        TextView bottomTextView = (TextView) view.findViewById(R.id.cart_bottom_text_view);
        // The layout's own bottom text stays when no promotion text was passed.
        if (!TextUtils.isEmpty(storeCartPromote)){
            bottomTextView.setText(storeCartPromote);
        }
        cartBtn = (RelativeLayout) view.findViewById(R.id.cart_bottom_button);
        cartNumBg = (ImageView) view.findViewById(R.id.cart_bottom_num_bg);
        cartNumView = (TextView) view.findViewById(R.id.cart_bottom_num_view);
        mNodataRL = (RelativeLayout) view.findViewById(R.id.rl_nodata);
    }

    @Override
    public void initData() {
        // The adapter must exist before the request, because onSuccess calls
        // productAdapter.notifyDataSetChanged().
        initAdapter();
        initRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge is rebuilt from CartUtils.getCartCount() on every resume, so changes made
        // while another screen was in front are shown.
        flushCart();
    }

    @Override
    public void initHttpBack() {
        productHttpBack = new HttpBack<Page<SaleProduct>>() {
            @Override
            public void onSuccess(Page<SaleProduct> data) {
                // A null reply only shows a toast; the grid, the empty view and the list stay as
                // they were.
                if (data == null) {    //搜索不到数据
                    ToastUtils.show(getActivity(), String.format(getString(R.string.store_no_search_product),keyword));
                } else {
                    // With zero records the empty view replaces the grid, but saleProductList is
                    // not cleared, so earlier items remain behind the hidden grid.
                    if (data.getTotalRecords()==0L){
                        mNodataRL.setVisibility(View.VISIBLE);
                        productGridView.setVisibility(View.GONE);
                    } else {
                        mNodataRL.setVisibility(View.GONE);
                        productGridView.setVisibility(View.VISIBLE);
                        // Page 1 comes from a pull-down or a new search and replaces the list; for
                        // example, page 2 with 20 items is appended after the first 20.
                        if (data.getPageNum() == 1) {
                            saleProductList.clear();
                        }
                        mPageNum = data.getPageNum() + 1;
                        totalPages = data.getTotalPages();
                        saleProductList.addAll(data.getList());
                        // Cart quantities are worked out again over the whole merged list, not
                        // only the new page.
                        CartUtils.calculateProductNum(saleProductList);
                        productAdapter.notifyDataSetChanged();
                    }
                }
                // Each finished load sends 38 so the pull-to-refresh indicator is closed, an empty
                // or null reply included. The failure and timeout paths do the same.
                refreshHandler.sendEmptyMessage(38);
            }

            @Override
            public void onFailure(String msg) {
                // The base handling runs first, then the spinner is stopped as on success.
                super.onFailure(msg);
                refreshHandler.sendEmptyMessage(38);
            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
                refreshHandler.sendEmptyMessage(38);
            }
        };
    }

    @Override
    public void initRequest() {
        // The first load always starts from page 1 with the current keyword.
        request(1);
    }

    @Override
    public void initListener() {
        productGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefreshPullDown() {
                // Asking for page 1 makes onSuccess clear the list, so a pull-down replaces the
                // results instead of appending.
                request(1);
            }

            @Override
            public void onRefreshPullUp() {
                // This compares the next page with the total. With totalPages 3 and mPageNum 4, or
                // before any page has arrived, no request is sent and the spinner is stopped here.
                if (mPageNum == null || mPageNum > totalPages) {
                    refreshHandler.sendEmptyMessage(38);
                    ToastUtils.show(getActivity(), R.string.pull_up_no_more_data);
                } else {
                    // mPageNum moves forward only when a reply arrives, so pulling again before
                    // then asks for the same page again.
                    request(mPageNum);
                }
            }
        });
        // 搜索按钮
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only accepted text becomes the keyword that later pull-down and pull-up
                // requests send.
                String text = searchTextView.getText().toString();
                // Trimming is used only for the checks: "  tea " passes and is sent with its
                // spaces.
                if (TextUtils.isEmpty(text.trim())) {
                    ToastUtils.show(getActivity(), R.string.search_location_empty_notify);
                } else if (CheckUtils.isConSpeCharacters(text.trim())) {
                    ToastUtils.show(getActivity(), R.string.search_error_notify);
                } else {
                    keyword = text;
                    // Hides the keyboard, then reloads from page 1 with the new keyword.
                    KeyboardUtils.close(getActivity());
                    request(1);
                }
            }
        });
        // 键盘搜索键
        searchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled; any other action does nothing here.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    String text = v.getText().toString();
                    if (TextUtils.isEmpty(text.trim())) {
                        ToastUtils.show(getActivity(), R.string.search_location_empty_notify);
                    } else if (CheckUtils.isConSpeCharacters(text.trim())) {
                        ToastUtils.show(getActivity(), R.string.search_error_notify);
                    } else {
                        keyword = text;
                        KeyboardUtils.close(getActivity(), searchTextView);
                        request(1);
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs after a search.
                return false;
            }
        });
        // 返回按钮
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.close(getActivity());
                // Going back is left to the host activity's onBackPressed.
                getActivity().onBackPressed();
            }
        });
        // 购物车
        cartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-in user goes to PurchaseActivity, whose action is set to CartFragment's
                // simple name. Otherwise LoginActivity opens with LoginFragment's name and
                // Constants.RequestCode.LOGIN_CODE as the request code.
                if (UserUtils.isLogin()) {
                    //购买
                    Intent intent = new Intent(getActivity(), PurchaseActivity.class);
                    intent.setAction(CartFragment.class.getSimpleName());
                    startActivity(intent);
                } else {
                    //登录
                    Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                    intent.setAction(LoginFragment.class.getSimpleName());
                    startActivityForResult(intent, Constants.RequestCode.LOGIN_CODE);
                }
            }
        });
    }

    private void request(Integer pageNum) {
        //请求参数
        Map<String, Object> map = new HashMap<>();
        // keyword may still be null if neither the arguments nor a search supplied one.
        map.put("keyword", keyword);
        map.put("pageNum", pageNum);
        map.put("pageSize", Constants.PAGE_SIZE);
        // 店铺内搜索: 未指定店铺时为当前小区的门店
        map.put("storeId", storeID != 0 ? storeID : CommunityUtils.getCurrentStoreId());
        // The map is wrapped by ParamUtils.getParam, and the reply comes back through
        // productHttpBack.
        RetrofitUtils.getInstance(true).searchProducts(ParamUtils.getParam(map), productHttpBack);
    }

    /**
     * 初始化Adapter
     */
    private void initAdapter() {
        // The adapter gets the same list this fragment changes and storeHandler for its item
        // messages.
        productAdapter = new ProductAdapter(saleProductList, getActivity(), 1, storeHandler);
        // getRefreshableView returns the inner GridView that actually holds the adapter.
        mGridView = productGridView.getRefreshableView();
        mGridView.setAdapter(productAdapter);
    }
    // 刷新购物车内数量
    public void flushCart() {
        Integer cartCount = CartUtils.getCartCount();
        // Example: 120 items show "99+" at size 5 so it fits the badge; 7 items show "7" at size
        // 10.
        if (cartCount > 0) {
            cartBtn.setBackgroundResource(R.drawable.cart_full_selector);
            cartNumBg.setVisibility(View.VISIBLE);
            cartNumView.setVisibility(View.VISIBLE);
            if (cartCount > 99) {
                cartNumView.setText("99+");
                cartNumView.setTextSize(5);
            } else {
                cartNumView.setText(String.valueOf(cartCount));
                cartNumView.setTextSize(10);
            }
        } else {
            cartBtn.setBackgroundResource(R.drawable.cart_none_selector);
            // INVISIBLE rather than GONE keeps the badge's space in the layout, so the cart button
            // does not shift.
            cartNumBg.setVisibility(View.INVISIBLE);
            cartNumView.setVisibility(View.INVISIBLE);
        }
    }

    //下拉上拉刷新数据组件结束后显示
    static class RefreshHandler extends Handler {
        private WeakReference<StoreSearchProductFragment> fragmentWeakReference;
        public RefreshHandler(StoreSearchProductFragment fragment){
            fragmentWeakReference = new WeakReference<>(fragment);
        }
        @Override
        public void dispatchMessage(Message msg) {
            StoreSearchProductFragment fragment = fragmentWeakReference.get();
            if(fragment != null) {
                // 38: 刷新结束
                if (msg.what == 38) {
                    // Ends the pull-down or pull-up indicator on the grid.
                    fragment.productGridView.onRefreshComplete();
                }
            }

        }
    }


    /**
     * Receives item messages from ProductAdapter; msg.arg2 is the item's position in
     * saleProductList and msg.what picks the action.
     */
    private static class StoreHandler extends Handler {
        WeakReference<StoreSearchProductFragment> fragmentWeakReference;
        public StoreHandler(StoreSearchProductFragment fragment){
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            StoreSearchProductFragment fragment = fragmentWeakReference.get();
            if(fragment != null) {
                // The item is looked up for every message, including 34, which does not use it, so
                // arg2 must be a valid index in the current list.
                SaleProduct saleProduct = fragment.saleProductList.get(msg.arg2);
                switch (msg.what) {
                    case 16: //加货
                        // 16 passes this handler and msg.obj on to
                        // CartUtils.validateOperationCart, which decides whether the item can be
                        // added.
                        CartUtils.validateOperationCart(fragment.getActivity(), saleProduct, this, msg.obj);
                        break;
                    case 17: //减货
                        // 17 lowers the item's own count first (for example 3 to 2), then removes
                        // one from the stored cart and refreshes the badge.
                        saleProduct.setCartNum(saleProduct.getCartNum() - 1);
                        CartUtils.removeCart(saleProduct.getSaleProductId());
                        fragment.flushCart();
                        break;
                    case 35: //商品详情
                        Intent detailIntent = new Intent(fragment.getActivity(), ProductActivity.class);
                        detailIntent.putExtra("productId", saleProduct.getSaleProductId());
                        fragment.startActivity(detailIntent);
                        break;
                    case 48:// 购物车商品数量计算
                        // 48 recomputes quantities over the whole list and refreshes the badge
                        // before the fly-to-cart animation starts.
                        CartUtils.calculateProductNum(fragment.saleProductList);
                        fragment.flushCart();//刷新数量
                        // msg.obj must be an int[] window position of the tapped item, or the cast
                        // fails.
                        int[] startLocation = (int[]) msg.obj;// 获取到入场动画初始位置
                        int[] endLocation = new int[2];
                        // getLocationInWindow fills endLocation with the x and y of the cart count
                        // view, where the animation ends.
                        fragment.cartNumView.getLocationInWindow(endLocation);// 获取到入场动画结束位置
                        AnimUtils.setAddCartAnim(fragment.getBaseActivity(), startLocation, endLocation,
                                fragment.cartNumBg, fragment.cartNumView, fragment.cartBtn);
                        break;
                    case 34: //店铺更多商品
                        Intent moreIntent = new Intent(fragment.getActivity(), StoreActivity.class);
                        // 34 opens the store by this fragment's storeID, which is 0 when no store
                        // id was passed.
                        moreIntent.putExtra("storeId", fragment.storeID);
                        fragment.startActivity(moreIntent);
                        break;
                    default:
                        break;
                }
                // After every message, the default case included, the grid is redrawn so changed
                // cart counts show.
                fragment.productAdapter.notifyDataSetChanged();
            }

        }
    }
}
