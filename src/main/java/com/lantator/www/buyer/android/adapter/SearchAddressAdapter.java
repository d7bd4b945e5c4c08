/*
 * A RecyclerView adapter that shows an address search result list, binding the consignee name,
 * phone and address text of each AddressBase into a ViewHolder that looks up its views once. A
 * caller may register an OnItemClickListener, which receives the tapped item view and its adapter
 * position.
 */
package com.lantator.www.buyer.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.bean.AddressBase;

import java.util.List;

/**
 * @description 搜索地址适配器。
 */
public class SearchAddressAdapter extends RecyclerView.Adapter<SearchAddressAdapter.ViewHolder> {

    private List<AddressBase> addresses;
    private LayoutInflater inflater;

    /**
     * Stays null until setItemClickListener is called, and while null no click listener is
     * attached.
     */
    private OnItemClickListener itemClickListener;

    public SearchAddressAdapter(List<AddressBase> addresses, Context context) {
        this.addresses = addresses;
        this.inflater = LayoutInflater.from(context);
    }
    @Override
    public SearchAddressAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.search_address_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Uses the full address string from the entry, not a string built from community parts.
        AddressBase addressBase = addresses.get(position);

        holder.userNameView.setText(addressBase.getConsigneeName());
        holder.mobileView.setText(addressBase.getPhoneNo());
        holder.addressView.setText(addressBase.getAddress());

        // The listener is checked at bind time, so one set later reaches only rows bound after
        // that.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, so it follows item moves; it is
                    // RecyclerView.NO_POSITION if the item has been removed.
                    itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }});
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return addresses == null ? 0 : addresses.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView userNameView;
        private TextView mobileView;
        private TextView addressView;

        public ViewHolder(View itemView)
        {
            super(itemView);
            userNameView = (TextView) itemView.findViewById(R.id.address_user_view);
            mobileView = (TextView) itemView.findViewById(R.id.address_mobile_view);
            addressView = (TextView) itemView.findViewById(R.id.address_detail_view);
        }
    }

    /**
     * Call before the list is shown or refreshed, so that bound rows pick up the listener.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
