/*
 * Lists the shared Consts.messageList, each row showing the message title and a marker coloured
 * red while unread and white once read; the list is read on every call, so changes show after the
 * adapter is notified.
 */
package com.cn.alsalia.ui.comment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.alsalia.R;
import com.cn.alsalia.data.SystemMessageData;
import com.cn.alsalia.util.Consts;

public class MessageCenterAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	public MessageCenterAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return Consts.messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return Consts.messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		/**
		 * When true, a recycled row is dropped and a fresh one inflated instead of being reused;
		 * new holders start with false.
		 */
		public boolean needInflate;
		View unreadSign;
		TextView message_text;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null || ((ViewHolder) convertView.getTag()).needInflate) {
			convertView = inflater.inflate(R.layout.view_message_center_item, null);
			holder = new ViewHolder();
			holder.needInflate = false;
			convertView.setTag(holder);
			holder.unreadSign = convertView.findViewById(R.id.unread_sign);
			holder.message_text = (TextView) convertView.findViewById(R.id.message_text);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SystemMessageData data = Consts.messageList.get(position);
		// Opaque ARGB colours: white marks a read message and red an unread one.
		if (data.isReaded()) {
			holder.unreadSign.setBackgroundColor(0xFFFFFFFF);
		} else {
			holder.unreadSign.setBackgroundColor(0xFFdb0000);
		}
		holder.message_text.setText(data.getMessageTitle());

		return convertView;
	}
}
