/*
 * Shows an OrderDetail's status list as a vertical timeline, one OrderStatus per row, with rows
 * recycled through a ViewHolder. Each row's marker image and name and time colour depend on where
 * it sits in the list. With more than one entry, position 0 gets the end marker in the primary
 * colour, the last position gets the start marker, and rows in between get the middle marker. A
 * single entry gets the checked start marker in the primary colour.
 */
package com.lantator.www.buyer.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.bean.OrderDetail;
import com.lantator.www.buyer.android.bean.OrderStatus;

public class NewOrderStatusAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private OrderDetail mOrderDetail;
	private Context context;

	public NewOrderStatusAdapter(final OrderDetail orderDetail, Context context) {
		this.mOrderDetail = orderDetail;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// The order detail must not be null; a null status list counts as zero rows.
		return mOrderDetail.getOrderStatusList() == null ? 0 : mOrderDetail.getOrderStatusList().size();
	}

	@Override
	public Object getItem(int position) {
		return getCount() == 0 ? null : mOrderDetail.getOrderStatusList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		private TextView statusName, statusTime,statusNote;
		private ImageView imageView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.new_order_status_item, parent, false);

			viewHolder.statusName = (TextView) convertView.findViewById(R.id.order_status_name_view);
			viewHolder.statusTime = (TextView) convertView.findViewById(R.id.order_status_change_time);
			viewHolder.statusNote = (TextView) convertView.findViewById(R.id.order_status_note);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.order_status_image_view);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each status is read from the order detail on every bind rather than through getItem.
		OrderStatus orderStatus = mOrderDetail.getOrderStatusList().get(position);

		int imageId = 0;
		int colorId = 0;

		// For example, with 3 entries position 0 gets end, 1 gets middle and 2 gets start_normal;
		// with 1 entry, position 0 gets start_checked.
		if (getCount() > 1) {
			if (position == getCount() - 1) {
				imageId = R.drawable.start_normal;
				colorId = R.color.secondaryText;
			} else if (position == 0) {
				imageId = R.drawable.end;
				colorId = R.color.primaryText;
			} else {
				imageId = R.drawable.middle;
				colorId = R.color.secondaryText;
			}
		} else {
			imageId = R.drawable.start_checked;
			colorId = R.color.primaryText;
		}

		viewHolder.imageView.setBackgroundResource(imageId);
		// Only the name and time take the chosen colour; the note keeps its layout colour.
		viewHolder.statusName.setTextColor(context.getResources().getColor(colorId));
		viewHolder.statusTime.setTextColor(context.getResources().getColor(colorId));
		viewHolder.statusName.setText(orderStatus.getStatusCodeName());
		viewHolder.statusTime.setText(orderStatus.getStatusTime());
		viewHolder.statusNote.setText(orderStatus.getStatusNote());

		return convertView;
	}
}
