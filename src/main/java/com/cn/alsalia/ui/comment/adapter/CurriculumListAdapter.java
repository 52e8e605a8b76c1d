/*
 * Builds one titled row per curriculum grid, each holding a nested grid view fed by its own
 * CurriculumGridAdapter. changeAdapter rebuilds the child adapters whenever setParentView or
 * notifyDataSetChanged runs. It makes one adapter per grid counted by
 * CommonTools.calculateGridCount and gives each the parent list view. Until setParentView runs,
 * adapterList is empty and getView sets no title or grid.
 */
package com.cn.alsalia.ui.comment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.alsalia.R;
import com.cn.alsalia.data.CurriculumData;
import com.cn.alsalia.ui.comment.CurriculumFragment;
import com.cn.alsalia.ui.comment.gridview.NestableGridView;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含多个CurriculumGridAdapter，即上层Adapter
 */
public class CurriculumListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private String curriculumFirst;
	private String curriculumSecond;
	private List<CurriculumData[]> list;
	private List<CurriculumGridAdapter> adapterList;
	private CurriculumFragment fragment;
	private ListView listView;
	private int gridCount;

	public CurriculumListAdapter(Context context,
			List<CurriculumData[]> dpList, CurriculumFragment fragment) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		curriculumFirst = context.getString(R.string.curriculum_first);
		curriculumSecond = context.getString(R.string.curriculum_second);
		list = dpList;
		this.fragment = fragment;
		gridCount = CommonTools.calculateGridCount();
		adapterList = new ArrayList<CurriculumGridAdapter>();
	}

	public void setParentView(ListView view) {
		listView = view;
		changeAdapter();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.frg_curriculum_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.title = (TextView) convertView
					.findViewById(R.id.curriculum_item_header_title);
			holder.grid = (NestableGridView) convertView
					.findViewById(R.id.curriculum_item_content);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows without a child adapter are left as inflated or recycled, keeping whatever title
		// and grid they last had.
		if (adapterList.size() >= position + 1) {
			// The title puts the 1-based row number between two string resources.
			holder.title.setText(new StringBuilder(String.valueOf(curriculumFirst))
					.append(position + 1).append(curriculumSecond)
					.toString());
			holder.grid.setAdapter(adapterList.get(position));
		}
		return convertView;
	}
	
	/**
	 * A data list shorter than gridCount is printed and swallowed here, so the base notification
	 * still runs with the adapters built before the failure.
	 */
	@Override
	public void notifyDataSetChanged() {
		try {
			gridCount = CommonTools.calculateGridCount();
			changeAdapter();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		super.notifyDataSetChanged();
	}

	private void changeAdapter() {
		adapterList.clear();
		// The explicit throw fires once i exceeds the list size, and at i equal to the size
		// list.get throws the same type. With 3 arrays and gridCount 5, i = 3 stops the loop after
		// three adapters. setParentView does not catch either.
		for (int i = 0; i < gridCount; i++) {
			if (list.size() < i) {
				throw new IndexOutOfBoundsException("list=" + list.size()
						+ ", i=" + i + ", gridCount=" + gridCount + ", CURRICULUM_TOTAL_COUNT="
						+ Consts.CURRICULUM_TOTAL_COUNT);
			}
			CurriculumGridAdapter gridAdapter = new CurriculumGridAdapter(
					mContext, getArray(i), fragment);
			gridAdapter.setParentView(listView);
			adapterList.add(gridAdapter);
		}
	}

	private CurriculumData[] getArray(int gridLocation) {
		return list.get(gridLocation);
	}

	class ViewHolder {
		TextView title;
		NestableGridView grid;
	}
}
