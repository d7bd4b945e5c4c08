/*
 * Home page for the currently selected community. onResume decides what to do. With no community
 * it shows a placeholder and opens the community search once. If the community differs from the
 * last loaded one, it reloads. Otherwise it only recounts cart quantities. initRequest loads the
 * ad banner and the sale zones. Zone results refill mZoneList, and flushProducts recounts every
 * zone's products against the cart and redraws the badge. HomeHandler receives the zone adapter's
 * messages, with arg1 as the zone and arg2 as the product.
 */
package com.lantator.www.buyer.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.activity.LoginActivity;
import com.lantator.www.buyer.android.activity.ProductActivity;
import com.lantator.www.buyer.android.activity.PurchaseActivity;
import com.lantator.www.buyer.android.activity.SearchActivity;
import com.lantator.www.buyer.android.adapter.HomeClassProductAdapter;
import com.lantator.www.buyer.android.base.BaseFragment;
import com.lantator.www.buyer.android.bean.Advertisement;
import com.lantator.www.buyer.android.bean.Community;
import com.lantator.www.buyer.android.bean.SaleProduct;
import com.lantator.www.buyer.android.bean.ZoneInfo;
import com.lantator.www.buyer.android.bean.ZoneMore;
import com.lantator.www.buyer.android.utils.AnimUtils;
import com.lantator.www.buyer.android.utils.CartUtils;
import com.lantator.www.buyer.android.utils.CommunityUtils;
import com.lantator.www.buyer.android.utils.Constants;
import com.lantator.www.buyer.android.utils.JumpUtils;
import com.lantator.www.buyer.android.utils.UserUtils;
import com.lantator.www.buyer.android.utils.ZoneUtils;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;
import com.lantator.www.library.android.banner.BannerView;
import com.lantator.www.library.android.banner.BannerViewAdapter;
import com.lantator.www.library.android.viewCustomer.ListInScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页: the current community, a search box, the ad banner, the sale zones with their products
 * and the cart button. Everything is loaded for the current community; without one the community
 * choice opens.
 */
public class HomeFragment extends BaseFragment {
    private TextView mCommunityView;
    private TextView mSearchView;
    private BannerView<Advertisement> mBannerView;
    private ListInScrollView mZoneListView;
    private RelativeLayout mCartBtn;
    private ImageView mCartNumBg;
    private TextView mCartNumView;

    private List<Advertisement> mAdList = new ArrayList<>();
    /**
     * The zone adapter is built on this list, so results are copied into it rather than replacing
     * it.
     */
    private List<ZoneInfo> mZoneList = new ArrayList<>();
    private HomeClassProductAdapter mZoneAdapter;
    private Handler mHomeHandler = new HomeHandler(this);
    private HttpBack<List<Advertisement>> mAdHttpBack;
    private HttpBack<List<ZoneInfo>> mZoneHttpBack;
    // 已加载首页的小区
    private Integer mCommunityId;
    // 无小区时只自动打开一次小区选择
    private boolean isCommunityAsked = false;

    @Override
    public int setLayoutId() {
        return R.layout.home_fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initView(View view) {
        mCommunityView = (TextView) view.findViewById(R.id.home_community_view);
        mSearchView = (TextView) view.findViewById(R.id.home_search_view);
        mBannerView = (BannerView<Advertisement>) view.findViewById(R.id.home_banner_view);
        mZoneListView = (ListInScrollView) view.findViewById(R.id.home_zone_list_view);
        mCartBtn = (RelativeLayout) view.findViewById(R.id.home_cart_button);
        mCartNumBg = (ImageView) view.findViewById(R.id.home_cart_num_bg);
        mCartNumView = (TextView) view.findViewById(R.id.home_cart_num_view);
    }

    @Override
    public void initHttpBack() {
        mAdHttpBack = new HttpBack<List<Advertisement>>() {
            @Override
            public void onSuccess(List<Advertisement> advertisements) {
                // a new list each time: the banner's adapter keeps the list it was given
                mAdList = advertisements == null ? new ArrayList<Advertisement>() : advertisements;
                initBanner();
            }
        };

        mZoneHttpBack = new HttpBack<List<ZoneInfo>>() {
            @Override
            public void onSuccess(List<ZoneInfo> zoneInfos) {
                mZoneList.clear();
                if (zoneInfos != null) {
                    mZoneList.addAll(zoneInfos);
                }
                flushProducts();
            }
        };
    }

    @Override
    public void initData() {
        mZoneAdapter = new HomeClassProductAdapter(mZoneList, getActivity(), mHomeHandler);
        mZoneListView.setAdapter(mZoneAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return from the community search, onActivityResult runs before onResume. A result of
        // 1 has already called initRequest and set mCommunityId, so this check finds the ids equal
        // and only recounts.
        Integer communityId = CommunityUtils.getCurrentCommunityId();
        if (communityId == null) {
            mCommunityView.setText(R.string.address_city_detail);
            if (!isCommunityAsked) {
                isCommunityAsked = true;
                chooseCommunity();
            }
        } else if (!communityId.equals(mCommunityId)) {
            initRequest();
        } else {
            // 购物车可能在其他页面改变
            flushProducts();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner's autoplay is stopped along with the view.
        mBannerView.stopPlay();
    }

    /**
     * 加载当前小区的首页数据
     */
    @Override
    public void initRequest() {
        Community community = CommunityUtils.getCurrentCommunity();
        // Without a current community nothing is requested, and mCommunityId keeps its earlier
        // value.
        if (community == null) {
            return;
        }
        mCommunityId = community.getCommunityId();
        mCommunityView.setText(community.getCommunityName());

        Map<String, Object> map = new HashMap<>();
        // The same parameters, holding only the community id, serve both the ad request and the
        // zone request.
        map.put("communityId", mCommunityId);
        RetrofitUtils.getInstance().getAdvertisement(ParamUtils.getParam(map), mAdHttpBack);
        RetrofitUtils.getInstance(true).getZoneList(ParamUtils.getParam(map), mZoneHttpBack);
        // 专区商品（VIP、一分钱）用于加入购物车的校验
        ZoneUtils.getZoneProducts();
    }

    @Override
    public void initListener() {
        // 小区
        mCommunityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCommunity();
            }
        });
        // 搜索
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.setAction(SearchFragment.class.getSimpleName());
                startActivity(intent);
            }
        });
        // 购物车
        mCartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out tap opens login for a result instead. onActivityResult opens the
                // cart once login returns RESULT_OK.
                if (UserUtils.isLogin()) {
                    openCart();
                } else {
                    //登录
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setAction(LoginFragment.class.getSimpleName());
                    startActivityForResult(intent, Constants.RequestCode.LOGIN_CODE);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1 from the community search triggers a reload.
        if (Constants.RequestCode.SEARCH_LOCATION_CODE == requestCode && resultCode == 1) {
            // 切换了小区，重新加载
            initRequest();
        } else if (Constants.RequestCode.LOGIN_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            openCart();
        }
    }

    private void chooseCommunity() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.setAction(SearchLocationFragment.class.getSimpleName());
        startActivityForResult(intent, Constants.RequestCode.SEARCH_LOCATION_CODE);
    }

    private void openCart() {
        Intent intent = new Intent(getActivity(), PurchaseActivity.class);
        intent.setAction(CartFragment.class.getSimpleName());
        startActivity(intent);
    }

    /**
     * 初始化轮播广告; a tap jumps by the ad's link
     */
    private void initBanner() {
        // The local final copy means taps index into the list this adapter was built with, even
        // after a later load replaces mAdList.
        final List<Advertisement> adList = mAdList;
        BannerViewAdapter<Advertisement> adapter = new BannerViewAdapter<Advertisement>(getActivity(), adList, ImageView.ScaleType.FIT_XY) {
            @Override
            public void jumpTo(int position) {
                Advertisement advertisement = adList.get(position);
                JumpUtils.jump(getActivity(), advertisement.getLinkType(), advertisement.getLinkData());
            }
        };
        mBannerView.setAdapter(adapter, adList);
        mBannerView.startPlay();
    }

    /**
     * 按购物车重新计算专区商品数量并刷新
     */
    private void flushProducts() {
        // Each zone carries its own product list, and each list is recounted before the shared
        // adapter redraws.
        for (ZoneInfo zoneInfo : mZoneList) {
            CartUtils.calculateProductNum(zoneInfo.getSaleZoneProductList());
        }
        mZoneAdapter.notifyDataSetChanged();
        flushCart();
    }

    // 刷新购物车内数量
    private void flushCart() {
        Integer cartCount = CartUtils.getCartCount();
        // Zero hides the badge. Over 99, the num_too_much text is shown at size 5. Otherwise the
        // number is shown at size 10; for example, 100 gives the text at size 5 and 42 gives "42"
        // at size 10.
        if (cartCount > 0) {
            mCartBtn.setBackgroundResource(R.drawable.cart_full_selector);
            mCartNumBg.setVisibility(View.VISIBLE);
            mCartNumView.setVisibility(View.VISIBLE);
            if (cartCount > 99) {
                mCartNumView.setText(getString(R.string.num_too_much));
                mCartNumView.setTextSize(5);
            } else {
                mCartNumView.setText(String.valueOf(cartCount));
                mCartNumView.setTextSize(10);
            }
        } else {
            mCartBtn.setBackgroundResource(R.drawable.cart_none_selector);
            mCartNumBg.setVisibility(View.INVISIBLE);
            mCartNumView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 专区适配器的消息: arg1 专区位置, arg2 商品位置 (0-3)
     */
    private static class HomeHandler extends Handler {
        WeakReference<HomeFragment> fragmentWeakReference;

        public HomeHandler(HomeFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            HomeFragment fragment = fragmentWeakReference.get();
            // The activity is checked as well, because every case either uses it or starts an
            // activity through the fragment.
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 16: //加货
                    // The product comes from zone arg1 and position arg2 through getProduct. The
                    // handler and msg.obj are passed on for the later case 48.
                    CartUtils.validateOperationCart(fragment.getActivity(), fragment.getProduct(msg), this, msg.obj);
                    break;
                case 17: //减货
                    CartUtils.removeCart(fragment.getProduct(msg).getSaleProductId());
                    fragment.flushProducts();
                    break;
                case 35: //商品详情
                    Intent detailIntent = new Intent(fragment.getActivity(), ProductActivity.class);
                    detailIntent.putExtra("productId", fragment.getProduct(msg).getSaleProductId());
                    fragment.startActivity(detailIntent);
                    break;
                case 44: //专区更多
                    // Here msg.obj carries the zone index. A zone without more-info does nothing
                    // when its "more" entry is tapped.
                    ZoneMore zoneMore = fragment.mZoneList.get((Integer) msg.obj).getSaleZoneMoreInfo();
                    if (zoneMore != null) {
                        JumpUtils.jump(fragment.getActivity(), zoneMore.getMoreType(), zoneMore.getMoreData());
                    }
                    break;
                case 48: // 购物车商品数量计算
                    // The badge is refreshed before the end position is measured, so the count
                    // view is visible at its final place.
                    fragment.flushProducts();
                    int[] startLocation = (int[]) msg.obj;// 获取到入场动画初始位置
                    int[] endLocation = new int[2];
                    fragment.mCartNumView.getLocationInWindow(endLocation);// 获取到入场动画结束位置
                    AnimUtils.setAddCartAnim(fragment.getBaseActivity(), startLocation, endLocation,
                            fragment.mCartNumBg, fragment.mCartNumView, fragment.mCartBtn);
                    break;
                default:
                    break;
            }
        }
    }

    private SaleProduct getProduct(Message msg) {
        // Example: arg1 2 and arg2 1 give the second product of the third zone. Both indexes must
        // still be in range for the current mZoneList.
        return mZoneList.get(msg.arg1).getSaleZoneProductList().get(msg.arg2);
    }
}
