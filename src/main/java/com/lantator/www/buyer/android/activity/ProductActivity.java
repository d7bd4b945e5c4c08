/*
 * Loads one product through RetrofitUtils, sets its cart count, and shows it in ProductFragment
 * with the product and a detail flag as arguments, filling the detail view with the product's HTML
 * detail when there is one. dispatchTouchEvent sees every touch before the views do and swaps
 * between the product page and the detail page on vertical drags past the touch slop; back swaps
 * from the detail first. ProHandler carries cart messages from the fragment to CartUtils and
 * refreshes the fragment after a successful add.
 */
package com.lantator.www.buyer.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.base.BaseActivity;
import com.lantator.www.buyer.android.bean.SaleProduct;
import com.lantator.www.buyer.android.fragment.ProductFragment;
import com.lantator.www.buyer.android.utils.CartUtils;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 商品详情页: loads the product of the extra "productId" and shows it in ProductFragment; a pull up at
 * the page's end shows the product's detail under it, a pull down at the detail's top or back returns.
 */
public class ProductActivity extends BaseActivity {
    /**
     * Set only in onSuccess; null until the load succeeds, and ProHandler drops messages until
     * then.
     */
    private SaleProduct product;
    /**
     * Assigned in newFragmentByTag; null until showFragment has created the fragment.
     */
    private ProductFragment productFragment;
    /**
     * Created with the activity so it can be handed to the fragment in newFragmentByTag.
     */
    private Handler proHandler = new ProHandler(this);
    private HttpBack<SaleProduct> productHttpBack;
    private View detailPage;
    /**
     * Y of the last ACTION_DOWN; each move's drag distance is measured from it.
     */
    private float downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCustomContentView(R.layout.product_activity);
        detailPage = findViewById(R.id.product_detail_page);
        productHttpBack = new HttpBack<SaleProduct>() {
            @Override
            public void onSuccess(SaleProduct data) {
                // Null data shows nothing: no fragment is added and the page stays empty.
                if (data != null) {
                    product = data;
                    // 商品在购物车中的数量
                    CartUtils.calculateProductNum(product);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("productInfo", product);
                    // Without a detail the fragment is told so, and dispatchTouchEvent never opens
                    // the empty detail page.
                    boolean hasDetail = !TextUtils.isEmpty(product.getProductDetail());
                    bundle.putBoolean("hasProductDetail", hasDetail);
                    if (hasDetail) {
                        ((TextView) findViewById(R.id.product_detail_view)).setText(Html.fromHtml(product.getProductDetail()));
                    }
                    showFragment(ProductFragment.class.getSimpleName(), bundle, false);
                }
            }
        };
        Map<String, Object> map = new HashMap<>();
        // A missing extra sends product id 0.
        map.put("saleProductId", getIntent().getIntExtra("productId", 0));
        RetrofitUtils.getInstance(true).getProductDetail(ParamUtils.getParam(map), productHttpBack);
    }

    /**
     * The product page (a CustomScrollView) leaves a drag at its ends to its parent, which takes it here:
     * a pull up at the page's end shows the detail, a pull down at the detail's top shows the product.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Null until the fragment and its view exist, so moves during loading are ignored.
        View page = productFragment == null ? null : productFragment.getView();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && page != null) {
            // Negative for an upward drag. Example: down at y 800 and move to 760 gives dy -40;
            // with a slop of 24 that passes dy < -slop.
            float dy = ev.getY() - downY;
            int slop = ViewConfiguration.get(this).getScaledTouchSlop();
            // Opens the detail only when the product page is on screen, cannot scroll further down
            // and has a detail.
            boolean toDetail = dy < -slop && page.isShown() && !page.canScrollVertically(1)
                    && !TextUtils.isEmpty(product.getProductDetail());
            // The reverse: a downward drag past the slop while the detail is shown and already at
            // its top.
            if (toDetail || (dy > slop && detailPage.isShown() && !detailPage.canScrollVertically(-1))) {
                // Each swap hides the page just left, so later moves in the same drag meet a
                // hidden page and cannot swap again.
                showDetail(toDetail);
                // the page under the finger lets the rest of this drag go
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back closes the detail page before it leaves the activity.
        if (detailPage.isShown()) {
            showDetail(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * true shows the detail and hides the product page; false does the reverse.
     */
    private void showDetail(boolean show) {
        detailPage.setVisibility(show ? View.VISIBLE : View.GONE);
        productFragment.getView().setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public Fragment newFragmentByTag(String tag) {
        Fragment fragment = null;
        if (ProductFragment.class.getSimpleName().equals(tag)) {
            // The reference is kept for showDetail and ProHandler, and the handler is passed on so
            // the fragment can send cart messages.
            productFragment = new ProductFragment();
            productFragment.setProHandler(proHandler);
            fragment = productFragment;
        }
        return fragment;
    }

    /**
     * 16: 加入购物车; 48: 加入成功，重算商品的购物车数量. ProductFragment holds the same product;
     * its initListener re-checks the add button against the new count.
     */
    private static class ProHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a finished activity alive.
         */
        WeakReference<ProductActivity> activityWeakReference;

        public ProHandler(ProductActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            ProductActivity activity = activityWeakReference.get();
            // A message that arrives after the activity is collected, or before the product loads,
            // is ignored.
            if (activity == null || activity.product == null) {
                return;
            }
            switch (msg.what) {
                case 16:
                    // Hands over this handler and the message's obj, so CartUtils gets the
                    // fragment's data and a target for its reply.
                    CartUtils.validateOperationCart(activity, activity.product, this, msg.obj);
                    break;
                case 48:
                    CartUtils.calculateProductNum(activity.product);
                    // initListener works on the fragment's views, so it is skipped until the view
                    // exists.
                    if (activity.productFragment != null && activity.productFragment.getView() != null) {
                        activity.productFragment.initListener();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
