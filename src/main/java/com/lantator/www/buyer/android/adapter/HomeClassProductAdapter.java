/*
 * Renders home page rows, each one sale zone with a header image, a name, an optional advert
 * banner, a "more" link and up to four product cells in two layouts. getView recycles rows through
 * a ViewHolder: initView looks views up once, with initProView choosing ids by cell index 0 to 3.
 * On every bind, initData fills the zone and its first four products, and initListener wires the
 * zone-level clicks. Clicks go to the Handler as messages: 17 for minus and 16 for plus, each with
 * arg1 the row, arg2 the cell and obj the icon's window coordinates; 35 for a product cell and 44
 * for the zone header. The more link calls JumpUtils directly.
 */
package com.lantator.www.buyer.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.base.BaseActivity;
import com.lantator.www.buyer.android.bean.SaleProduct;
import com.lantator.www.buyer.android.bean.ZoneInfo;
import com.lantator.www.buyer.android.bean.ZoneMore;
import com.lantator.www.buyer.android.utils.JumpUtils;
import com.lantator.www.library.android.common.MoneyUtils;
import com.lantator.www.library.android.image.ImageLoaderUtils;

import java.util.List;

/**
 * @description 首页分类商品的适配器类。
 */
public class HomeClassProductAdapter extends BaseAdapter {

    /**
     * Must be a BaseActivity, because the more-link click casts it to one.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<ZoneInfo> zoneInfos;
    /**
     * Receives the product and zone click messages posted by the listeners below.
     */
    private Handler handler;

    public HomeClassProductAdapter(List<ZoneInfo> zoneInfos, Context context, Handler handler) {
        this.zoneInfos = zoneInfos;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return zoneInfos == null ? 0 : zoneInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return getCount() == 0 ? null : zoneInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches one row's views: the zone header, the two product layouts and four ProductView
     * groups.
     */
    private static class ViewHolder {
        private RelativeLayout classLayout;                                 // 类别布局
        private ImageView classImageView;                                   // 类别商品图片
        private TextView classNameView;                                     // 类别商品名称
        private ImageView classAdvertImage;                                 // 分类推荐
        private TextView moreView;                                          // 更多显示

        private LinearLayout productLayout0;                                // 商品0
        private LinearLayout productLayout1;                                // 商品1
        /**
         * The four ProductView groups are created with the holder, so initProView only fills their
         * fields.
         */
        private ProductView productView0 = new ProductView();               // 商品0
        private ProductView productView1 = new ProductView();               // 商品1
        private ProductView productView2 = new ProductView();               // 商品2
        private ProductView productView3 = new ProductView();               // 商品3

        /**
         * Groups one product cell's views so that initProView and setProData can treat cells 0 to
         * 3 alike.
         */
        private class ProductView {
            RelativeLayout productLayout;                                   // 商品布局
            ImageView imageView;                                            // 商品图片
            TextView productNameView;                                       // 商品名字
            TextView productDescView;                                       // 商品描述
            TextView numView;                                               // 商品数目显示
            ImageView plusView;                                             // 商品加号
            ImageView minusView;                                            // 商品减号
            TextView retailPriceView;                                       // 商品零售价
            TextView promotionalPriceView;                                  // 商品促销价
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.home_class_product_item, parent, false);
            initView(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both calls run on every bind, so a recycled row gets the current zone's data and
        // listeners that capture the current position.
        initData(viewHolder, position);
        initListener(viewHolder, position);

        return convertView;
    }

    private void initView(ViewHolder viewHolder, View convertView) {
        viewHolder.classLayout = (RelativeLayout) convertView.findViewById(R.id.home_class_layout);
        viewHolder.classNameView = (TextView) convertView.findViewById(R.id.home_class_name_view);
        viewHolder.classImageView = (ImageView) convertView.findViewById(R.id.home_class_image_view);
        // 分类推荐
        viewHolder.classAdvertImage = (ImageView) convertView.findViewById(R.id.home_class_advert_image);
        viewHolder.moreView = (TextView) convertView.findViewById(R.id.tv_home_product_more);
        viewHolder.productLayout0 = (LinearLayout) convertView.findViewById(R.id.ll_home_product_all_layout0);
        viewHolder.productLayout1 = (LinearLayout) convertView.findViewById(R.id.ll_home_product_all_layout1);

        initProView(viewHolder.productView0, convertView, 0);
        initProView(viewHolder.productView1, convertView, 1);
        initProView(viewHolder.productView2, convertView, 2);
        initProView(viewHolder.productView3, convertView, 3);
    }

    /**
     * i picks the id set for cell 0, 1 or 2, and any other value maps to cell 3.
     */
    private void initProView(ViewHolder.ProductView productView, View convertView, int i) {
        productView.productLayout = (RelativeLayout) convertView.findViewById(i == 0 ? R.id.rl_home_product0 : i == 1 ? R.id.rl_home_product1 : i == 2 ? R.id.rl_home_product2 : R.id.rl_home_product3);
        productView.imageView = (ImageView) convertView.findViewById(i == 0 ? R.id.iv_home_product_image0 : i == 1 ? R.id.iv_home_product_image1 : i == 2 ? R.id.iv_home_product_image2 : R.id.iv_home_product_image3);
        productView.productNameView = (TextView) convertView.findViewById(i == 0 ? R.id.tv_home_product_name0 : i == 1 ? R.id.tv_home_product_name1 : i == 2 ? R.id.tv_home_product_name2 : R.id.tv_home_product_name3);
        productView.productDescView = (TextView) convertView.findViewById(i == 0 ? R.id.tv_home_product_desc0 : i == 1 ? R.id.tv_home_product_desc1 : i == 2 ? R.id.tv_home_product_desc2 : R.id.tv_home_product_desc3);
        productView.plusView = (ImageView) convertView.findViewById(i == 0 ? R.id.iv_home_product_plus0 : i == 1 ? R.id.iv_home_product_plus1 : i == 2 ? R.id.iv_home_product_plus2 : R.id.iv_home_product_plus3);
        productView.minusView = (ImageView) convertView.findViewById(i == 0 ? R.id.iv_home_product_minus0 : i == 1 ? R.id.iv_home_product_minus1 : i == 2 ? R.id.iv_home_product_minus2 : R.id.iv_home_product_minus3);
        productView.retailPriceView = (TextView) convertView.findViewById(i == 0 ? R.id.tv_home_product_retail_price0 : i == 1 ? R.id.tv_home_product_retail_price1 : i == 2 ? R.id.tv_home_product_retail_price2 : R.id.tv_home_product_retail_price3);
        productView.promotionalPriceView = (TextView) convertView.findViewById(i == 0 ? R.id.tv_home_product_promotional_price0 : i == 1 ? R.id.tv_home_product_promotional_price1 : i == 2 ? R.id.tv_home_product_promotional_price2 : R.id.tv_home_product_promotional_price3);
        productView.numView = (TextView) convertView.findViewById(i == 0 ? R.id.tv_home_product_num0 : i == 1 ? R.id.tv_home_product_num1 : i == 2 ? R.id.tv_home_product_num2 : R.id.tv_home_product_num3);
    }

    private void initData(final ViewHolder viewHolder, final int position) {
        final ZoneInfo zoneInfo = zoneInfos.get(position);
        // Passes null as the URL when the zone has no more info.
        ImageLoaderUtils.load(viewHolder.classImageView, zoneInfo.getSaleZoneMoreInfo() == null ? null : zoneInfo.getSaleZoneMoreInfo().getMoreImgUrl());
        viewHolder.classNameView.setText(zoneInfo.getSaleZoneName());
        // The banner is shown only when the advert info exists and its image URL is not empty;
        // otherwise it is GONE.
        if(zoneInfo.getSaleZoneAdvInfo() != null && !TextUtils.isEmpty(zoneInfo.getSaleZoneAdvInfo().getImageUrl())) {
            viewHolder.classAdvertImage.setVisibility(View.VISIBLE);
            ImageLoaderUtils.load(viewHolder.classAdvertImage, zoneInfo.getSaleZoneAdvInfo().getImageUrl());
        } else {
            viewHolder.classAdvertImage.setVisibility(View.GONE);
        }

        // Only the first four products are shown; any others in the list are ignored.
        final List<SaleProduct> products = zoneInfo.getSaleZoneProductList();
        if (products != null) {
            int count = products.size();

            // The first layout shows when there is at least one product, the second only when
            // there are three or more.
            viewHolder.productLayout0.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            viewHolder.productLayout1.setVisibility(count > 2 ? View.VISIBLE : View.GONE);

            // For example, with count 3 both layouts are visible and cells 0 to 2 are filled,
            // while cell 3 is INVISIBLE and keeps its space beside cell 2.
            if (count > 0) {
                viewHolder.productView0.productLayout.setVisibility(View.VISIBLE);
                setProData(viewHolder.productView0, products.get(0), 0, position);
            } else {
                viewHolder.productView0.productLayout.setVisibility(View.INVISIBLE);
            }
            if (count > 1) {
                viewHolder.productView1.productLayout.setVisibility(View.VISIBLE);
                setProData(viewHolder.productView1, products.get(1), 1, position);
            } else {
                viewHolder.productView1.productLayout.setVisibility(View.INVISIBLE);
            }
            if (count > 2) {
                viewHolder.productView2.productLayout.setVisibility(View.VISIBLE);
                setProData(viewHolder.productView2, products.get(2), 2, position);
            } else {
                viewHolder.productView2.productLayout.setVisibility(View.INVISIBLE);
            }
            if (count > 3) {
                viewHolder.productView3.productLayout.setVisibility(View.VISIBLE);
                setProData(viewHolder.productView3, products.get(3), 3, position);
            } else {
                viewHolder.productView3.productLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            // A recycled row must not keep the previous zone's products.
            viewHolder.productLayout0.setVisibility(View.GONE);
            viewHolder.productLayout1.setVisibility(View.GONE);
        }
    }

    /**
     * index is the cell number (0 to 3) and position the zone row; both are sent with each click
     * so the receiver can find the product.
     */
    private void setProData(final ViewHolder.ProductView productView, SaleProduct saleProduct, final int index, final int position) {
        // A null entry is skipped, so the cell keeps whatever its views already held.
        if (saleProduct != null) {
            ImageLoaderUtils.load(productView.imageView, saleProduct.getSaleProductImageUrl());
            productView.productNameView.setText(saleProduct.getProductName());
            productView.productDescView.setText(saleProduct.getSaleProductSpec());
            // Both prices are formatted by MoneyUtils and prefixed with the yuan sign.
            productView.retailPriceView.setText(String.valueOf("¥" + MoneyUtils.toPrice(saleProduct.getRetailPrice())));
            productView.promotionalPriceView.setText(String.valueOf("¥" + MoneyUtils.toPrice(saleProduct.getPromotionalPrice())));

            // With a cart count of 0 or less, the minus icon and the count are hidden but still
            // take up space.
            final boolean isCartNoProduct = saleProduct.getCartNum() <=0;
            // For example, cart 5 and stock 5 gives a grey plus with no listener; cart 0 and stock
            // 0 is also at the maximum.
            final boolean isMaxProduct = saleProduct.getCartNum() >= saleProduct.getStockNum();

            productView.minusView.setVisibility(isCartNoProduct ? View.INVISIBLE : View.VISIBLE);
            productView.numView.setVisibility(isCartNoProduct ? View.INVISIBLE : View.VISIBLE);
            productView.numView.setText(String.valueOf(saleProduct.getCartNum()));
            productView.minusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 获取位置
                    int[] location = new int[2] ;
                    // Fills location with the icon's x and y in the window, which is sent as the
                    // message obj.
                    v.getLocationInWindow(location);

                    handler.obtainMessage(17, position, index, location).sendToTarget();
                }
            });

            productView.plusView.setBackgroundResource(isMaxProduct ? R.mipmap.plus_gray : R.mipmap.plus);
            // Passing null removes any plus listener left on a recycled cell.
            productView.plusView.setOnClickListener(isMaxProduct ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 获取位置
                    int[] location = new int[2] ;
                    v.getLocationInWindow(location); //获取在当前窗口内的绝对坐标

                    handler.obtainMessage(16, position, index, location).sendToTarget();
                }
            });

            productView.productLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cell click carries the row and cell index but no obj.
                    handler.obtainMessage(35, position, index).sendToTarget();
                }
            });
        }
    }

    /**
     * The zone is captured now, so the more-link click acts on the zone bound at this moment.
     */
    private void initListener(ViewHolder viewHolder, final int position) {
        final ZoneInfo zoneInfo = zoneInfos.get(position);

        viewHolder.classLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header click sends only the row position, as obj.
                handler.obtainMessage(44, position).sendToTarget();
            }
        });

        viewHolder.moreView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                BaseActivity activity = (BaseActivity)context;
                ZoneMore zoneMore = zoneInfo.getSaleZoneMoreInfo();
                // Does nothing when the zone has no more info.
                if(zoneMore != null) {
                    JumpUtils.jump(activity, zoneMore.getMoreType(), zoneMore.getMoreData());
                }
            }
        });
    }
}
