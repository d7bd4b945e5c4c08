/*
 * Fills a grid of SaleProduct cells with image, name, spec, retail and promotional price, plus
 * cart controls whose state is recomputed from cartNum and stockNum on every bind. The adapter
 * never changes a product or the cart itself. Each tap becomes a message to the given Handler
 * carrying the row position, and the owner updates its data and refreshes the grid. The type
 * passed at construction decides whether the store link shows.
 */
package com.lantator.www.buyer.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.bean.SaleProduct;
import com.lantator.www.library.android.common.MoneyUtils;
import com.lantator.www.library.android.image.ImageLoaderUtils;

import java.util.List;

/**
 * @description 商品网格的适配器类，单元格与首页商品位相同。
 * Every message carries the row position in arg2: 16 加货 (obj = int[2] window location of the
 * plus icon), 17 减货, 35 商品详情, 34 店铺更多商品 (type 1 only).
 */
public class ProductAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * May be null; getCount then reports zero rows.
     */
    private List<SaleProduct> saleProducts;
    // 1: 搜索结果，显示店铺链接
    private int type;
    /**
     * Receives every tap on a cell and is used on each click without a null check, so it must be
     * set.
     */
    private Handler handler;

    public ProductAdapter(List<SaleProduct> saleProducts, Context context, int type, Handler handler) {
        this.saleProducts = saleProducts;
        this.inflater = LayoutInflater.from(context);
        this.type = type;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return saleProducts == null ? 0 : saleProducts.size();
    }

    @Override
    public Object getItem(int position) {
        // Null when the list is null or empty; otherwise the position must be within the list.
        return getCount() == 0 ? null : saleProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        RelativeLayout productLayout;                                   // 商品布局
        ImageView imageView;                                            // 商品图片
        TextView productNameView;                                       // 商品名字
        TextView productDescView;                                       // 商品描述
        TextView numView;                                               // 商品数目显示
        ImageView plusView;                                             // 商品加号
        ImageView minusView;                                            // 商品减号
        TextView retailPriceView;                                       // 商品零售价
        TextView promotionalPriceView;                                  // 商品促销价
        TextView storeView;                                             // 店铺更多商品
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new cell inflates product_item and caches its ten views; a recycled cell reuses the
        // holder from its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.product_item, parent, false);
            viewHolder.productLayout = (RelativeLayout) convertView.findViewById(R.id.rl_product_item);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_product_image);
            viewHolder.productNameView = (TextView) convertView.findViewById(R.id.tv_product_name);
            viewHolder.productDescView = (TextView) convertView.findViewById(R.id.tv_product_desc);
            viewHolder.numView = (TextView) convertView.findViewById(R.id.tv_product_num);
            viewHolder.plusView = (ImageView) convertView.findViewById(R.id.iv_product_plus);
            viewHolder.minusView = (ImageView) convertView.findViewById(R.id.iv_product_minus);
            viewHolder.retailPriceView = (TextView) convertView.findViewById(R.id.tv_product_retail_price);
            viewHolder.promotionalPriceView = (TextView) convertView.findViewById(R.id.tv_product_promotional_price);
            viewHolder.storeView = (TextView) convertView.findViewById(R.id.tv_product_store);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SaleProduct saleProduct = saleProducts.get(position);
        // Every bind sets the image, texts and listeners again, because a recycled cell still
        // shows the previous product.
        ImageLoaderUtils.load(viewHolder.imageView, saleProduct.getSaleProductImageUrl());
        viewHolder.productNameView.setText(saleProduct.getProductName());
        viewHolder.productDescView.setText(saleProduct.getSaleProductSpec());
        // Prices go through MoneyUtils.toPrice before the ¥ sign is added, so the stored unit is
        // whatever that helper expects.
        viewHolder.retailPriceView.setText(String.valueOf("¥" + MoneyUtils.toPrice(saleProduct.getRetailPrice())));
        viewHolder.promotionalPriceView.setText(String.valueOf("¥" + MoneyUtils.toPrice(saleProduct.getPromotionalPrice())));

        // 购物车无此商品时隐藏减号和数目；达到库存时加号变灰且不可点
        final boolean isCartNoProduct = saleProduct.getCartNum() <= 0;
        // A null stockNum means no limit, so the plus stays active. Example: cartNum 3 with
        // stockNum 3 gives isMaxProduct true and a gray plus with no listener; cartNum 2 keeps it
        // live.
        final boolean isMaxProduct = saleProduct.getStockNum() != null && saleProduct.getCartNum() >= saleProduct.getStockNum();
        viewHolder.minusView.setVisibility(isCartNoProduct ? View.INVISIBLE : View.VISIBLE);
        viewHolder.numView.setVisibility(isCartNoProduct ? View.INVISIBLE : View.VISIBLE);
        viewHolder.numView.setText(String.valueOf(saleProduct.getCartNum()));
        // With nothing in the cart the minus is invisible and its listener is cleared, so a
        // recycled cell cannot send 17 for a product at zero.
        viewHolder.minusView.setOnClickListener(isCartNoProduct ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(17, 0, position).sendToTarget();
            }
        });

        viewHolder.plusView.setBackgroundResource(isMaxProduct ? R.mipmap.plus_gray : R.mipmap.plus);
        // At the stock limit the listener is removed, so taps on the gray plus send nothing.
        viewHolder.plusView.setOnClickListener(isMaxProduct ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plus icon's position in the window goes out as obj with the 16 message, so
                // the receiver knows where the tap happened.
                int[] location = new int[2];
                v.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                handler.obtainMessage(16, 0, position, location).sendToTarget();
            }
        });

        // Tapping the whole cell opens the details. Each bind installs new listeners, so the final
        // position each one captures matches the row now shown.
        viewHolder.productLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(35, 0, position).sendToTarget();
            }
        });

        // Only type 1 shows and wires the store link. Any other type hides it with GONE, so it
        // takes no space, and clears its listener.
        if (type == 1) {
            viewHolder.storeView.setVisibility(View.VISIBLE);
            viewHolder.storeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.obtainMessage(34, 0, position).sendToTarget();
                }
            });
        } else {
            viewHolder.storeView.setVisibility(View.GONE);
            viewHolder.storeView.setOnClickListener(null);
        }

        return convertView;
    }
}
