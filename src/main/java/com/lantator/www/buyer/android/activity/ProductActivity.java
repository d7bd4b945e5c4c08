package com.lantator.www.buyer.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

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
 * 商品详情页: loads the product of the extra "productId" and shows it in ProductFragment.
 */
public class ProductActivity extends BaseActivity {
    private SaleProduct product;
    private ProductFragment productFragment;
    private Handler proHandler = new ProHandler(this);
    private HttpBack<SaleProduct> productHttpBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCustomContentView(R.layout.common_activity);
        productHttpBack = new HttpBack<SaleProduct>() {
            @Override
            public void onSuccess(SaleProduct data) {
                if (data != null) {
                    product = data;
                    // 商品在购物车中的数量
                    CartUtils.calculateProductNum(product);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("productInfo", product);
                    bundle.putBoolean("hasProductDetail", true);
                    showFragment(ProductFragment.class.getSimpleName(), bundle, false);
                }
            }
        };
        Map<String, Object> map = new HashMap<>();
        map.put("saleProductId", getIntent().getIntExtra("productId", 0));
        RetrofitUtils.getInstance(true).getProductDetail(ParamUtils.getParam(map), productHttpBack);
    }

    @Override
    public Fragment newFragmentByTag(String tag) {
        Fragment fragment = null;
        if (ProductFragment.class.getSimpleName().equals(tag)) {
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
        WeakReference<ProductActivity> activityWeakReference;

        public ProHandler(ProductActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            ProductActivity activity = activityWeakReference.get();
            if (activity == null || activity.product == null) {
                return;
            }
            switch (msg.what) {
                case 16:
                    CartUtils.validateOperationCart(activity, activity.product, this, msg.obj);
                    break;
                case 48:
                    CartUtils.calculateProductNum(activity.product);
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
