/*
 * Feeds a ListView with Community rows, each showing the community name and one address line made
 * by joining the province, city, county and detail texts. The adapter keeps no copy of the list,
 * so the owner's changes to it appear after notifyDataSetChanged. Inflated rows are recycled
 * through a ViewHolder stored in each row's tag.
 */
package com.lantator.www.buyer.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.bean.Community;

import java.util.List;

/**
 * @description 小区列表适配器(小区搜索结果、附近小区)。
 */
public class CommunityAdapter extends BaseAdapter {

    /**
     * The fragment refills this same list and calls notifyDataSetChanged.
     */
    private List<Community> communities;
    private LayoutInflater inflater;

    public CommunityAdapter(List<Community> communities, Context context) {
        this.communities = communities;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return communities.size();
    }

    @Override
    public Object getItem(int position) {
        return communities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is refilled.
        return position;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView addressView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is inflated and has its views looked up; a recycled row gets its holder
        // back through getTag and skips findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.community_item, parent, false);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.community_name_view);
            viewHolder.addressView = (TextView) convertView.findViewById(R.id.community_address_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Community community = communities.get(position);
        viewHolder.nameView.setText(community.getCommunityName());
        // The four parts are joined with no separator between them, giving one unbroken address
        // string.
        viewHolder.addressView.setText(String.valueOf(community.getProvinceName() + community.getCityName()
                + community.getCountyName() + community.getAddressDetail()));
        return convertView;
    }
}
