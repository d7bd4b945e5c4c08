/*
 * Shows one sale product passed in the fragment arguments: its name, image, retail and promotional
 * prices and spec, along with the current store's name, hours, delivery charge and open state.
 * initBundle reads the product and the detail flag, and initView binds views and fills the product
 * text. initData toggles the no-detail panel and fills the banner and store info, and initListener
 * wires the add-to-cart button. A click posts the tapped view's window position to a Handler
 * supplied through setProHandler, then re-runs the stock check that decides whether the button
 * stays active.
 */
package com.lantator.www.buyer.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.base.BaseFragment;
import com.lantator.www.buyer.android.bean.SaleProduct;
import com.lantator.www.buyer.android.bean.Store;
import com.lantator.www.buyer.android.utils.CommunityUtils;
import com.lantator.www.library.android.banner.BannerBean;
import com.lantator.www.library.android.banner.BannerView;
import com.lantator.www.library.android.banner.BannerViewAdapter;
import com.lantator.www.library.android.common.MoneyUtils;
import com.lantator.www.library.android.image.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductFragment extends BaseFragment {
    private BannerView bannerView;
    private ImageView productImage;
    private SaleProduct product;
    /**
     * Comes from the "hasProductDetail" argument and is false when absent; it shows the pull
     * layout and hides the no-detail panel.
     */
    private boolean hasDetail;
    private Button addCartBtn;
    private LinearLayout mLlNoProductDetail;

    private TextView storeNameView;
    private TextView storeBusinessView;
    private TextView storeTransferView;
    private ImageView storeInfoIcon;

    /**
     * Created once by changeBtn and reused afterwards; it is attached only while stock exceeds the
     * cart count.
     */
    private View.OnClickListener listener;
    /**
     * Receives the add-to-cart position message; while it is null, a click only re-checks the
     * button state.
     */
    private Handler proHandler;

    @Override
    public void initBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // initView and the other methods dereference product, so the arguments must carry
            // "productInfo".
            product = (SaleProduct) bundle.getSerializable("productInfo");
            hasDetail = bundle.getBoolean("hasProductDetail", false);
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.product_fragment;
    }

    @Override
    public void initView(View view) {
        bannerView = (BannerView) view.findViewById(R.id.product_banner_view);
        bannerView.setBannerHeightScale(0.6f);
        productImage = (ImageView) view.findViewById(R.id.product_image);
        TextView productNameView = (TextView) view.findViewById(R.id.product_name_view);
        productNameView.setText(product.getProductName());
        ImageLoaderUtils.load(productImage, product.getSaleProductImageUrl());
        TextView productRetailPriceView = (TextView) view.findViewById(R.id.product_retail_price_view);
        TextView productPromtionalPriceView = (TextView) view.findViewById(R.id.product_promotional_price_view);
        // Both prices go through MoneyUtils.toPrice and get a yuan sign prefix.
        productRetailPriceView.setText("¥" + MoneyUtils.toPrice(product.getRetailPrice()));
        productPromtionalPriceView.setText("¥" + MoneyUtils.toPrice(product.getPromotionalPrice()));
        TextView productSpecView = (TextView) view.findViewById(R.id.product_spec_view);
        productSpecView.setText(String.format(getResources().getString(R.string.product_detail_spec), product.getSaleProductSpec()));
        addCartBtn = (Button) view.findViewById(R.id.product_add_cart_btn);
        mLlNoProductDetail = (LinearLayout) view.findViewById(R.id.ll_no_product_detail);
        storeNameView = (TextView) view.findViewById(R.id.product_store_name_view);
        storeBusinessView = (TextView) view.findViewById(R.id.product_store_business_time_view);
        storeTransferView = (TextView) view.findViewById(R.id.product_store_transfer_view);
        storeInfoIcon = (ImageView) view.findViewById(R.id.store_info_icon);
        RelativeLayout pullLayout = (RelativeLayout) view.findViewById(R.id.pull_layout);
        // Without detail, the pull layout is set to GONE, so it takes no layout space rather than
        // only being hidden.
        pullLayout.setVisibility(hasDetail ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initData() {
        // 如果存在商品详情
        if (hasDetail) {
            mLlNoProductDetail.setVisibility(View.GONE);
        } else {
            mLlNoProductDetail.setVisibility(View.VISIBLE);
        }
        initAdapter();
        setStoreData();
    }

    @Override
    public void initListener() {
        changeBtn();
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        List<BannerBean> bannerList = new ArrayList<>();
        BannerBean banner = new BannerBean();
        banner.setImageUrl(product.getSaleProductImageUrl());
        bannerList.add(banner);
        // The banner holds exactly one entry, the product image scaled CENTER_INSIDE; jumpTo is
        // empty, so tapping the banner does nothing.
        BannerViewAdapter<BannerBean> adapter = new BannerViewAdapter<BannerBean>(bannerView.getContext(), bannerList, ImageView.ScaleType.CENTER_INSIDE) {
            @Override
            public void jumpTo(int position) {
            }
        };
        bannerView.setAdapter(adapter, bannerList);
        bannerView.startPlay();
    }

    /**
     * 按钮相应改变
     */
    private void changeBtn() {
        // 如果点击监听对象为空
        if (listener == null) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 如果主线程对象不为空
                    if (proHandler != null) {
                        // 获取当前按钮位置
                        int[] startLocation = new int[2];
                        v.getLocationInWindow(startLocation);
                        // Sends a message with what 16 and the button's window x and y in obj to
                        // the handler's own thread via sendToTarget.
                        proHandler.obtainMessage(16, startLocation).sendToTarget();
                    }
                    // Re-checks stock against cart count after each click, so the button can
                    // switch to the disabled look without another lifecycle call.
                    changeBtn();
                }
            };
        }
        // 如果库存数量小于或等于加入购物车的数量，则禁用加入购物车按钮
        if (product.getStockNum() <= product.getCartNum()) {
            addCartBtn.setBackgroundResource(R.drawable.button_white_gray_pressed);
            addCartBtn.setTextColor(getResources().getColor(R.color.secondaryText));
            // Clearing the listener makes the grey button inert; with stock 5 and cart 5, this
            // branch runs.
            addCartBtn.setOnClickListener(null);
        } else {
            addCartBtn.setBackgroundResource(R.drawable.button_orange_selector);
            addCartBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
            // With stock 5 and cart 4, the orange button gets the shared listener back.
            addCartBtn.setOnClickListener(listener);
        }
    }

    /**
     * 设置店铺信息
     */
    private void setStoreData() {
        // When no current store is set, the store views keep their layout defaults.
        Store storeInfo = CommunityUtils.getCurrentStore();
        if (storeInfo != null) {
            storeNameView.setText(storeInfo.getStoreName());
            storeBusinessView.setText(String.format(getResources().getString(R.string.product_store_business), storeInfo.getBusinessHoursBegin(), storeInfo.getBusinessHoursEnd()));
            // A null or zero transfer cost shows the free-delivery string; otherwise the template
            // gets the deduce amount first and the transfer cost second, both formatted as prices.
            storeTransferView.setText(storeInfo.getTransCostAmount() == null || storeInfo.getTransCostAmount() == 0 ? getResources().getString(R.string.product_store_transfer_free) :
                    String.format(getResources().getString(R.string.product_store_transfer), MoneyUtils.toPrice(storeInfo.getDeduceTransCostAmount()), MoneyUtils.toPrice(storeInfo.getTransCostAmount())));
            if (CommunityUtils.isStoreOn(storeInfo)) {
                storeInfoIcon.setImageResource(R.mipmap.store_on);
            } else {
                storeInfoIcon.setImageResource(R.mipmap.store_off);
            }
        }
    }

    /**
     * 设置主线程加入购物车信息的Handle
     *
     * @param proHandler handler对象
     */
    public void setProHandler(Handler proHandler) {
        // Must be set for clicks to reach the handler; it can be set after the listener is built,
        // because onClick reads the field at click time.
        this.proHandler = proHandler;
    }
}
