/*
 * Shows the cart as a list of store header rows, each followed by that store's products.
 * initRequest sends the local cart from CartUtils with the current community id. The server's
 * reply is flattened into rows, written back as the local cart and drawn by CartAdapter. Row taps
 * come back as CartHandler messages carrying the row index; they change the local cart through
 * CartUtils and end in refreshCart or showCart. Settling runs login and address selection as
 * activity results, then submitOrder, whose reply removes the ordered products and opens the
 * order.
 */
package com.lantator.www.buyer.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.activity.AddressActivity;
import com.lantator.www.buyer.android.activity.LoginActivity;
import com.lantator.www.buyer.android.activity.OrderDetailActivity;
import com.lantator.www.buyer.android.adapter.CartAdapter;
import com.lantator.www.buyer.android.base.BaseFragment;
import com.lantator.www.buyer.android.bean.AddressBase;
import com.lantator.www.buyer.android.bean.Cart;
import com.lantator.www.buyer.android.bean.CartInfo;
import com.lantator.www.buyer.android.bean.CartStore;
import com.lantator.www.buyer.android.bean.OrderDetail;
import com.lantator.www.buyer.android.bean.SaleProduct;
import com.lantator.www.buyer.android.utils.CartUtils;
import com.lantator.www.buyer.android.utils.CommunityUtils;
import com.lantator.www.buyer.android.utils.Constants;
import com.lantator.www.buyer.android.utils.UserUtils;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;
import com.lantator.www.library.android.common.MoneyUtils;
import com.lantator.www.library.android.common.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 购物车页: the server's view of the local cart, grouped by store. The server's products replace
 * the local cart. Settling needs a login and an address, then the server places the order for the
 * checked products and OrderDetailActivity opens it.
 */
public class CartFragment extends BaseFragment {
    private View backView;
    private ListView cartListView;
    private RelativeLayout emptyLayout;
    private View bottomLayout;
    private TextView totalView;
    private Button settleBtn;

    // 门店(CartStore)与商品(SaleProduct)行
    private List<Object> rows = new ArrayList<>();
    private CartAdapter cartAdapter;
    private CartHandler cartHandler = new CartHandler(this);

    private HttpBack<Cart> cartHttpBack;
    private HttpBack<OrderDetail> orderHttpBack;
    // 提交订单的商品ID
    private List<Integer> orderProductIds;

    @Override
    public int setLayoutId() {
        return R.layout.cart_fragment;
    }

    @Override
    public void initView(View view) {
        backView = view.findViewById(R.id.back_view);
        TextView titleView = (TextView) view.findViewById(R.id.title_view);
        titleView.setText(R.string.cart_bottom_text);
        cartListView = (ListView) view.findViewById(R.id.cart_list_view);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.cart_empty_layout);
        bottomLayout = view.findViewById(R.id.ll_cart_bottom);
        totalView = (TextView) view.findViewById(R.id.cart_total_view);
        settleBtn = (Button) view.findViewById(R.id.cart_settle_btn);
    }

    @Override
    public void initData() {
        cartAdapter = new CartAdapter(rows, getActivity(), cartHandler);
        cartListView.setAdapter(cartAdapter);
        // BaseFragment runs initHttpBack before initData, so cartHttpBack is ready when this
        // request goes out.
        initRequest();
    }

    @Override
    public void initHttpBack() {
        cartHttpBack = new HttpBack<Cart>() {
            @Override
            public void onSuccess(Cart cart) {
                rows.clear();
                List<SaleProduct> products = new ArrayList<>();
                if (cart != null && cart.getShopCartList() != null) {
                    for (CartStore cartStore : cart.getShopCartList()) {
                        // Stores with no products are skipped, so no header is left without rows
                        // under it.
                        if (cartStore.getSaleProductList() == null || cartStore.getSaleProductList().isEmpty()) {
                            continue;
                        }
                        rows.add(cartStore);
                        for (SaleProduct product : cartStore.getSaleProductList()) {
                            // 非销售中的商品不选中
                            product.setIsCheck(CartUtils.checkedProductType(product) == 0);
                            rows.add(product);
                            products.add(product);
                        }
                    }
                }
                // 服务器返回的商品替换本地购物车
                CartUtils.setCartInfo(products);
                showCart();
            }
        };
        orderHttpBack = new HttpBack<OrderDetail>() {
            @Override
            public void onSuccess(OrderDetail orderDetail) {
                // 已下单的商品移出购物车
                CartUtils.clearCartProducts(orderProductIds);
                // Clearing first means refreshCart recounts against the updated local cart before
                // the list is pruned.
                refreshCart();
                // Opening the order needs its number; a reply without base info only updates the
                // cart.
                if (orderDetail != null && orderDetail.getOrderBaseInfo() != null) {
                    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                    intent.putExtra("orderCode", orderDetail.getOrderBaseInfo().getSaleOrderNo());
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    public void initRequest() {
        List<CartInfo> cartInfo = CartUtils.getCartInfo();
        // Null means there is no local cart, so the empty view shows and no request is sent. A
        // non-null but empty list is still sent.
        if (cartInfo == null) {
            // 本地购物车为空
            rows.clear();
            showCart();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("cartInfo", cartInfo);
        map.put("communityId", CommunityUtils.getCurrentCommunityId());
        RetrofitUtils.getInstance(true).getCartInfo(ParamUtils.getParam(map), cartHttpBack);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        // 结算
        settleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order. If nothing is checked, a toast shows. A logged-in user goes
                // to address selection. Otherwise login opens for a result, and the flow resumes
                // in onActivityResult.
                if (getCheckedProducts().isEmpty()) {
                    ToastUtils.show(getActivity(), R.string.shop_cart_select_none);
                } else if (UserUtils.isLogin()) {
                    selectAddress();
                } else {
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
        // Any cancelled step ends the settle flow silently.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (Constants.RequestCode.LOGIN_CODE == requestCode) {
            selectAddress();
        } else if (Constants.RequestCode.CART_ADDRESS_CODE == requestCode && data != null) {
            AddressBase address = (AddressBase) data.getSerializableExtra("addressDetail");
            if (address != null) {
                submitOrder(address);
            }
        }
    }

    /**
     * 选择收货地址
     */
    private void selectAddress() {
        Intent intent = new Intent(getActivity(), AddressActivity.class);
        intent.setAction(AddressListFragment.class.getSimpleName());
        // This extra marks the address screen as picking an address for the cart; its result comes
        // back with CART_ADDRESS_CODE.
        intent.putExtra("cartSelectAddress", true);
        startActivityForResult(intent, Constants.RequestCode.CART_ADDRESS_CODE);
    }

    /**
     * 提交订单: 选中商品与收货地址
     */
    private void submitOrder(AddressBase address) {
        List<SaleProduct> products = getCheckedProducts();
        // Read again at submit time; if nothing is checked, no request is sent.
        if (products.isEmpty()) {
            return;
        }
        List<CartInfo> cartInfo = new ArrayList<>();
        orderProductIds = new ArrayList<>();
        for (SaleProduct product : products) {
            CartInfo info = new CartInfo();
            info.setSaleProductId(product.getSaleProductId());
            info.setCartNum(product.getCartNum());
            cartInfo.add(info);
            // Ids are kept in the same order as cartInfo, so the reply handler clears exactly
            // these products.
            orderProductIds.add(product.getSaleProductId());
        }
        Map<String, Object> map = new HashMap<>();
        map.put("addressId", address.getAddressId());
        map.put("cartInfo", cartInfo);
        map.put("communityId", CommunityUtils.getCurrentCommunityId());
        RetrofitUtils.getInstance(true).submitOrder(ParamUtils.getParam(map), orderHttpBack);
    }

    /**
     * 选中的可售商品
     */
    private List<SaleProduct> getCheckedProducts() {
        List<SaleProduct> products = new ArrayList<>();
        for (Object row : rows) {
            if (row instanceof SaleProduct) {
                SaleProduct product = (SaleProduct) row;
                // Uses the same filter as showCart's count, so the settled products match the
                // counted quantity.
                if (product.isCheck() && CartUtils.checkedProductType(product) == 0) {
                    products.add(product);
                }
            }
        }
        return products;
    }

    /**
     * 按本地购物车重算数量，数量为0的商品和无商品的门店移出列表
     */
    private void refreshCart() {
        // First pass: calculateProductNum updates each product's cartNum from the local cart, and
        // rows at zero or below are removed through the iterator, which avoids a
        // ConcurrentModificationException.
        Iterator<Object> iterator = rows.iterator();
        while (iterator.hasNext()) {
            Object row = iterator.next();
            if (row instanceof SaleProduct) {
                CartUtils.calculateProductNum((SaleProduct) row);
                if (((SaleProduct) row).getCartNum() <= 0) {
                    iterator.remove();
                }
            }
        }
        // Second pass, back to front, drops any header that is last or followed by another header.
        // Example: [StoreA, StoreB, p1] keeps p1 and StoreB, then removes StoreA because StoreB
        // follows it. [StoreA, StoreB] loses StoreB first, after which StoreA is last and goes
        // too. Going backwards keeps the indexes still to be visited valid.
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i) instanceof CartStore && (i == rows.size() - 1 || rows.get(i + 1) instanceof CartStore)) {
                rows.remove(i);
            }
        }
        showCart();
    }

    /**
     * 显示列表、合计与空购物车提示
     */
    private void showCart() {
        // Callers change rows first and then call this, so the adapter, the empty view and the
        // total follow the list.
        cartAdapter.notifyDataSetChanged();
        boolean isEmpty = rows.isEmpty();
        emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        cartListView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        bottomLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

        // 购物车总价减去未选中商品
        long total = CartUtils.getCartTotalPrice();
        int count = 0;
        for (Object row : rows) {
            if (row instanceof SaleProduct) {
                SaleProduct product = (SaleProduct) row;
                if (product.isCheck() && CartUtils.checkedProductType(product) == 0) {
                    count += product.getCartNum();
                } else if (product.getOrderPrice() != null) {
                    total -= product.getOrderPrice() * product.getCartNum();
                }
            }
        }
        // shop_cart_total takes the count first, then the formatted total.
        totalView.setText(String.format(getString(R.string.shop_cart_total), count, MoneyUtils.toPrice(total)));
    }

    /**
     * Row actions from CartAdapter (arg2 = row) and CartUtils' 48 after an add.
     */
    private static class CartHandler extends Handler {
        /**
         * Held weakly, so pending messages don't keep a closed fragment alive; once it is
         * collected, messages are dropped.
         */
        WeakReference<CartFragment> fragmentWeakReference;

        public CartHandler(CartFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            CartFragment fragment = fragmentWeakReference.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 16: //加货
                    // Adding goes through CartUtils with this handler and the plus icon location;
                    // the list refreshes only when the 48 message comes back.
                    CartUtils.validateOperationCart(fragment.getActivity(), (SaleProduct) fragment.rows.get(msg.arg2), this, msg.obj);
                    break;
                case 17: //减货
                    // After one unit is removed, refreshCart drops the row if its count reached
                    // zero, and drops the store header too if the store is then empty.
                    CartUtils.removeCart(((SaleProduct) fragment.rows.get(msg.arg2)).getSaleProductId());
                    fragment.refreshCart();
                    break;
                case 18: //选中
                    SaleProduct product = (SaleProduct) fragment.rows.get(msg.arg2);
                    // Checking only flips the flag on the row and redraws; the local cart is left
                    // as it is.
                    product.setIsCheck(!product.isCheck());
                    fragment.showCart();
                    break;
                case 48: // 加入成功
                    fragment.refreshCart();
                    break;
                default:
                    break;
            }
        }
    }
}
