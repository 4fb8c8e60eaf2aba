/*
 * Binds a list of notification records to list rows, showing each record's title, text and
 * formatted creation time. getView inflates a row once through ViewHolder and stores the holder in
 * the row's tag. On every call, including for recycled rows, the holder refills its three text
 * views from the item at that position.
 */
package com.renbevo.muve.sidemenus.notification.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbevo.muve.R;
import com.renbevo.muve.modals.NotificationResponseModal;
import com.renbevo.muve.utilities.Utils;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {

	List<NotificationResponseModal.NotificationData> list;
	Context _context;
	LayoutInflater inflater;

	public NotificationAdapter(Context context, List<NotificationResponseModal.NotificationData> list) {
		super();
		this._context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the widget shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list is not reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only a new row is inflated; a recycled convertView already carries its holder in its
		// tag.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = holder.getView();
			convertView.setTag(holder);
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.setData(position);
		return convertView;
	}

	class ViewHolder {
		TextView tv_tilte_name,tv_des,tv_datetime;

		public View getView() {
			View v = inflater.inflate(R.layout.item_adapter_notification, null);
			tv_tilte_name = v.findViewById(R.id.tv_tilte_name);
			tv_des = v.findViewById(R.id.tv_des);
			tv_datetime = v.findViewById(R.id.tv_datetime);
			return v;
		}

		public void setData(int position) {
			NotificationResponseModal.NotificationData item = list.get(position);

			// Each field is set on every bind, and is blank when the value fails the check, so a
			// recycled row never keeps text from the item it showed before.
			if (Utils.checkValidString(item.getTitle())){
				tv_tilte_name.setText(item.getTitle());
			} else {
				tv_tilte_name.setText("");
			}

			if (Utils.checkValidString(item.getNotification())){
				tv_des.setText(item.getNotification());
			} else {
				tv_des.setText("");
			}

			// The creation time passes its own validity check and is then converted by
			// Utils.getDateTimeFromServerString before display.
			if (Utils.checkValidStringWithoutZero(item.getCreated())){
				tv_datetime.setText(Utils.getDateTimeFromServerString(item.getCreated()));
			} else {
				tv_datetime.setText("");
			}
		}

	}

}
