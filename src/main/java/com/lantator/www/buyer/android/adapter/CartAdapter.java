/*
 * Binds a mixed list of store headers and products to two row layouts, reusing views per type
 * through a ViewHolder. Each product row shows image, name, price and cart count, greys out rows
 * that CartUtils marks as not for sale, and turns clicks into messages on the handler given by the
 * owner, which changes the cart and the rows. The adapter itself never changes rows.
 */
package com.lantator.www.buyer.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.bean.CartStore;
import com.lantator.www.buyer.android.bean.SaleProduct;
import com.lantator.www.buyer.android.utils.CartUtils;
import com.lantator.www.library.android.common.MoneyUtils;
import com.lantator.www.library.android.image.ImageLoaderUtils;

import java.util.List;

/**
 * @description 购物车列表的适配器类。
 * Rows are a CartStore (store header with its delivery note) or a SaleProduct of the store above.
 * Product rows send to handler, with arg2 = row: 16 加货 (obj = int[2] window location of the plus
 * icon), 17 减货, 18 选中/取消选中.
 */
public class CartAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The owner's list is kept by reference; after the owner changes it, notifyDataSetChanged must
     * be called to redraw.
     */
    private List<Object> rows;
    private Handler handler;

    public CartAdapter(List<Object> rows, Context context, Handler handler) {
        this.rows = rows;
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows instead of failing.
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the values of getItemViewType: 0 for a store, 1 for a product.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a CartStore is treated as a product and later cast to SaleProduct.
        return rows.get(position) instanceof CartStore ? 0 : 1;
    }

    /**
     * Store rows fill only noteView and product rows fill the rest, so each holder is used only
     * with rows of its own type.
     */
    private static class ViewHolder {
        TextView noteView;                                              // 配送提醒
        CheckBox checkBox;                                              // 选中
        ImageView imageView;                                            // 商品图片
        TextView nameView;                                              // 商品名字
        TextView priceView;                                             // 订单价格
        TextView statusView;                                            // 非销售提示
        ImageView minusView;                                            // 商品减号
        TextView numView;                                               // 商品数目
        ImageView plusView;                                             // 商品加号
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        boolean isStore = getItemViewType(position) == 0;
        // ListView passes back only views of the same type, so a reused holder has the fields this
        // row needs.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (isStore) {
                convertView = inflater.inflate(R.layout.cart_store_item, parent, false);
                viewHolder.noteView = (TextView) convertView.findViewById(R.id.tv_cart_store_note);
            } else {
                convertView = inflater.inflate(R.layout.cart_item, parent, false);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_cart_check);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_cart_image);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_cart_name);
                viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_cart_price);
                viewHolder.statusView = (TextView) convertView.findViewById(R.id.tv_cart_status);
                viewHolder.minusView = (ImageView) convertView.findViewById(R.id.iv_cart_minus);
                viewHolder.numView = (TextView) convertView.findViewById(R.id.tv_cart_num);
                viewHolder.plusView = (ImageView) convertView.findViewById(R.id.iv_cart_plus);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Store rows have no controls, so binding ends here.
        if (isStore) {
            viewHolder.noteView.setText(((CartStore) rows.get(position)).getDeliveryTimeNote());
            return convertView;
        }

        SaleProduct product = (SaleProduct) rows.get(position);
        ImageLoaderUtils.load(viewHolder.imageView, product.getSaleProductImageUrl());
        viewHolder.nameView.setText(product.getProductName());
        // Example: if MoneyUtils.toPrice gives "12.50", the row shows ¥12.50.
        viewHolder.priceView.setText(String.valueOf("¥" + MoneyUtils.toPrice(product.getOrderPrice())));
        viewHolder.numView.setText(String.valueOf(product.getCartNum()));

        // 1: 非销售中的商品，2: 限购数量为0；两者都不可选、不可加
        int checkedType = CartUtils.checkedProductType(product);
        // 0 means the product is on sale; 1 and 2 pick the status text.
        boolean isSale = checkedType == 0;
        viewHolder.statusView.setVisibility(isSale ? View.GONE : View.VISIBLE);
        if (!isSale) {
            viewHolder.statusView.setText(checkedType == 1 ? R.string.shop_cart_not_sale : R.string.shop_cart_no_limit);
        }
        viewHolder.checkBox.setEnabled(isSale);
        // A product that is not on sale shows unchecked even if isCheck is true.
        viewHolder.checkBox.setChecked(isSale && product.isCheck());
        // Listeners are set on every bind, because a recycled row still holds the previous row's
        // listeners and position.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // arg1 is always 0 and arg2 is the row index in rows.
                handler.obtainMessage(18, 0, position).sendToTarget();
            }
        });

        viewHolder.minusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(17, 0, position).sendToTarget();
            }
        });

        // A null stock means no limit. Example: cart 5 with stock 5 counts as full, so plus is
        // greyed and not clickable.
        final boolean isMaxProduct = product.getStockNum() != null && product.getCartNum() >= product.getStockNum();
        viewHolder.plusView.setBackgroundResource(isSale && !isMaxProduct ? R.mipmap.plus : R.mipmap.plus_gray);
        // Passing null removes the listener a recycled row may still carry, so the grey plus
        // really does nothing.
        viewHolder.plusView.setOnClickListener(!isSale || isMaxProduct ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                // Coordinates are taken at click time, relative to the window, and sent as
                // msg.obj.
                v.getLocationInWindow(location);
                handler.obtainMessage(16, 0, position, location).sendToTarget();
            }
        });

        return convertView;
    }
}
