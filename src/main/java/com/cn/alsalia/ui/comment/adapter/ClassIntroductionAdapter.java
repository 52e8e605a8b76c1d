/*
 * Shows the name of each class issue as one text row, reading the list passed in by reference.
 */
package com.cn.alsalia.ui.comment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.alsalia.R;
import com.cn.alsalia.data.ClassIssueData;

import java.util.List;

public class ClassIntroductionAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ClassIssueData> classIssueList;
	
	public ClassIntroductionAdapter(List<ClassIssueData> classIssueList, Context context) {
		this.classIssueList = classIssueList;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return classIssueList.size();
	}

	@Override
	public Object getItem(int position) {
		return classIssueList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup listView) {
		ViewHolder holder;
		// Reuses a recycled row unless its holder is flagged needInflate; only the issue name is
		// bound, so nothing else needs resetting.
		if (convertView == null || ((ViewHolder) convertView.getTag()).needInflate) {
			convertView = inflater.inflate(R.layout.view_class_introduction, null);
			holder = new ViewHolder();
			holder.needInflate = false;
			convertView.setTag(holder);
			holder.issue_name = (TextView) convertView.findViewById(R.id.class_issue_name);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.issue_name.setText(classIssueList.get(position).getIssueName());
		return convertView;
	}
	
	private static class ViewHolder {
		TextView issue_name;
		/**
		 * Set false on every new holder; a true value makes getView inflate a fresh row.
		 */
		public boolean needInflate;
	}
}
