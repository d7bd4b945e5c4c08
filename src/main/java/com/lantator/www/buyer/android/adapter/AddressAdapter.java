/*
 * Binds a list of AddressBase entries to address rows, recycling each row through a ViewHolder
 * kept in the view's tag. getView inflates or reuses a row, then setData fills the consignee name,
 * the phone and an address built from the entry's Community. In cart-selection mode each row is
 * drawn enabled or greyed out, depending on whether its community's store id equals the current
 * store id from CommunityUtils. In that mode only enabled rows post message 32 to the Handler when
 * tapped. The edit icon posts message 19 in every mode, and both messages carry the row position
 * as obj.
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
import com.lantator.www.buyer.android.bean.AddressBase;
import com.lantator.www.buyer.android.bean.Community;
import com.lantator.www.buyer.android.utils.CommunityUtils;

import java.util.List;

/**
 * @description 地址列表适配器类。
 */
public class AddressAdapter extends BaseAdapter {

    /**
     * Used only to resolve colour resources while binding rows.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<AddressBase> addresses;
    /**
     * Receives every click from this adapter as a Message whose obj is the row position.
     */
    private Handler handler;

    /**
     * 购物车地址列表
     */
    private boolean isCartSelected;

    /**
     * Reached only through the public constructor, which then sets the cart flag.
     */
    private AddressAdapter(List<AddressBase> addresses, Context context, Handler handler) {
        this.context = context;
        this.addresses = addresses;
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
    }

    public AddressAdapter(List<AddressBase> addresses, Context context, Handler handler, boolean isCartSelected) {
        this(addresses, context, handler);
        this.isCartSelected = isCartSelected;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView shows nothing.
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when the list is empty; otherwise position must lie inside the list.
        return getCount() == 0 ? null : addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's views after one findViewById pass, so recycled rows skip the lookups.
     */
    private static class ViewHolder {
        RelativeLayout itemViewLayout;
        RelativeLayout contentLayout;
        TextView userNameView;
        TextView mobileView;
        TextView addressView;
        ImageView editView;
        // 门店配送范围
        TextView noChooseNote;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        // A null convertView means a new row; otherwise the holder stored in its tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.address_item, parent, false);
            viewHolder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.address_content_layout);
            viewHolder.itemViewLayout = (RelativeLayout)convertView.findViewById(R.id.rl_address_item_view);
            viewHolder.userNameView = (TextView)convertView.findViewById(R.id.address_user_view);
            viewHolder.mobileView = (TextView)convertView.findViewById(R.id.address_mobile_view);
            viewHolder.addressView = (TextView)convertView.findViewById(R.id.address_detail_view);
            viewHolder.editView = (ImageView)convertView.findViewById(R.id.address_edit_view);
            viewHolder.noChooseNote = (TextView)convertView.findViewById(R.id.address_no_choose);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        setData(viewHolder, position);
        return convertView;
    }

    /**
     * Reads the entry at position on every bind, so a recycled row always shows the entry it now
     * represents.
     */
    private void setData(final ViewHolder viewHolder, final int position) {
        AddressBase addressBase = addresses.get(position);
        Community community = addressBase.getCommunity();

        viewHolder.userNameView.setText(addressBase.getConsigneeName());
        viewHolder.mobileView.setText(addressBase.getPhoneNo());

        // Joins the five community parts with no separator, for example
        // "ProvinceCityCountyCommunity12 Road".
        String addressDetail = community.getProvinceName() + community.getCityName() + community.getCountyName() + community.getCommunityName() + community.getAddressDetail();
        viewHolder.addressView.setText(String.valueOf(addressDetail));

        // isCartSelected is fixed at construction, so every row of one adapter takes the same
        // branch and recycled rows never mix the two modes.
        if (isCartSelected) {
            int backgroundId = 0;
            int colorId = 0;
            int editIconId = 0;

            Integer saveStoreId = CommunityUtils.getCurrentStoreId();
            // A community with no store info falls to the greyed branch; otherwise the store ids
            // are compared as int values.
            if (community.getStoreInfo() != null && community.getStoreInfo().getStoreId().intValue() == saveStoreId.intValue()) {
                editIconId = R.mipmap.address_edit;
                viewHolder.editView.setEnabled(true);
                viewHolder.noChooseNote.setVisibility(View.GONE);
                colorId = R.color.primaryText;
                viewHolder.addressView.setTextColor(context.getResources().getColor(R.color.secondaryText));
                viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Row tap in cart mode. obj is the row position.
                        handler.obtainMessage(32, position).sendToTarget();
                    }});
            } else {
                viewHolder.editView.setEnabled(false);
                viewHolder.noChooseNote.setVisibility(View.VISIBLE);
                editIconId = R.mipmap.address_no_edit;
                colorId = R.color.lightText;
                backgroundId = R.color.nochoose_address;
                viewHolder.addressView.setTextColor(context.getResources().getColor(R.color.lightText));
                // Clearing the listener matters because this row may be recycled from an enabled
                // row that had one.
                viewHolder.contentLayout.setOnClickListener(null);
            }

            // In the enabled branch backgroundId is still 0, which removes any grey background
            // left on a recycled row.
            viewHolder.contentLayout.setBackgroundResource(backgroundId);
            viewHolder.itemViewLayout.setBackgroundResource(backgroundId);

            viewHolder.userNameView.setTextColor(context.getResources().getColor(colorId));
            viewHolder.mobileView.setTextColor(context.getResources().getColor(colorId));
            viewHolder.editView.setBackgroundResource(editIconId);
        }

        // The edit icon is wired in every mode. obj is the row position.
        viewHolder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(19, position).sendToTarget();
            }
        });
    }
}
