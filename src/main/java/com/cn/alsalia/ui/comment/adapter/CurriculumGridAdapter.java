/*
 * Binds one grid of numbered curriculum cells, styled by status as current, locked or otherwise
 * unlocked. Tapping a locked cell shows a toast. Tapping any other cell computes its overall
 * index, queries the card for it through QueryCardTask, and when data arrives marks the cell
 * current on screen, in the array and in the database. The list view set through setParentView is
 * handed to that task. One card list and bundle are shared by all cells of the grid.
 */
package com.cn.alsalia.ui.comment.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cn.alsalia.R;
import com.cn.alsalia.data.CardData;
import com.cn.alsalia.data.CurriculumData;
import com.cn.alsalia.mode.CurriculumCellStatus;
import com.cn.alsalia.mode.LoadingStatus;
import com.cn.alsalia.net.QueryCardTask;
import com.cn.alsalia.ui.comment.CommonToast;
import com.cn.alsalia.ui.comment.CurriculumFragment;
import com.cn.alsalia.ui.comment.layout.ColorMakedTextView;
import com.cn.alsalia.util.CommandUtil;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.MyVector;
import com.cn.alsalia.util.database.DBHelper;

/**
 * 每行中一个GridViewAdapter
 */
public class CurriculumGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Cells of this grid by position; each cell's status and locations drive its styling and
	 * query.
	 */
	private CurriculumData[] array;
	private Resources res;
	private Context context;
	private ListView listView;
	private CurriculumFragment fragment;
	private CommonToast toast;
	private DBHelper dbHelper;
	private Bundle bundle;
	private CommandUtil command;
	private MyVector<CardData> cardDataList;
	private SparseArray<LoadingStatus> bitmapLoadStatus;

	public CurriculumGridAdapter(Context context, CurriculumData[] dp,
			final CurriculumFragment fragment) {
		inflater = LayoutInflater.from(context);
		res = context.getResources();
		array = dp;
		this.context = context;
		this.fragment = fragment;
		toast = new CommonToast(context);
		dbHelper = DBHelper.getInstance(context);
		bundle = new Bundle();
		command = CommandUtil.getInstance();
		cardDataList = new MyVector<CardData>();
		bitmapLoadStatus = new SparseArray<LoadingStatus>();
	}

	public void setParentView(ListView view) {
		listView = view;
	}

	@Override
	public int getCount() {
		return array.length;
	}

	@Override
	public Object getItem(int position) {
		return array[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are reused without re-inflating, so style, listener and text are all set again
		// below on each bind.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.frg_curriculum_item_view, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.cell = (ColorMakedTextView) convertView
					.findViewById(R.id.curriculum_item_view_num);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Captured when the cell is bound, so a later change to CURRENT reaches the click handler
		// only after getView runs again.
		final CurriculumCellStatus cellStatus = array[position].getStatus();
		if (cellStatus == CurriculumCellStatus.CURRENT) {
			holder.cell
					.setBackgroundResource(R.drawable.curriculum_text_readed_bg);
			holder.cell.setTextColor(res
					.getColor(R.color.curriculum_text_color_readed));
		} else if (cellStatus == CurriculumCellStatus.LOCK) {
			holder.cell
					.setBackgroundResource(R.drawable.curriculum_text_locked_bg);
			holder.cell.setTextColor(res
					.getColor(R.color.curriculum_text_color_locked));
		} else {
			holder.cell
					.setBackgroundResource(R.drawable.curriculum_text_unlocked_bg);
			holder.cell.setTextColor(res
					.getColor(R.color.curriculum_text_color_unlocked));
		}

		holder.cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (cellStatus == CurriculumCellStatus.LOCK) {
					toast.showToast(context
							.getString(R.string.curriculum_locked),
							5000, Gravity.CENTER);
				} else {
					// The grid location counts from 1 and is weighted by 30: gridLocation 2 and
					// location 5 give (2 - 1) * 30 + 5 = 35.
					final int classTotalLocation = (array[position]
							.getGridLocation() - 1)
							* 30
							+ array[position].getLocation();
					// Clearing empties the same list and bundle objects that earlier queries from
					// this grid were handed.
					cardDataList.clear();
					bundle.clear();
					bundle.putInt("position", 0);
					bundle.putInt("type", 2);
					bundle.putSerializable("cardDataList",
							cardDataList);
					bundle.putSparseParcelableArray(
							"bitmapLoadStatus",
							bitmapLoadStatus);
					String url = command.queryCard(0, Integer.valueOf(classTotalLocation));

					QueryCardTask task = new QueryCardTask(
							2, 1,
							context, listView, false, cardDataList, bundle,
							fragment);
					task.setGetDataOkListener(new QueryCardTask.GetDataOkListener() {
						@Override
						public void getDataOk() {
							// Styles the tapped view directly, then records CURRENT in the array
							// and stores its ordinal for the current user, so a rebind keeps the
							// new style.
							v.setBackgroundResource(R.drawable.curriculum_text_readed_bg);
							((ColorMakedTextView) v).setTextColor(res
									.getColor(R.color.curriculum_text_color_readed));
							array[position].setStatus(CurriculumCellStatus.CURRENT);
							dbHelper.updateCurriculum(Consts.userData.getUserID(),
									classTotalLocation,
									CurriculumCellStatus.CURRENT.ordinal());
						}
					});
					// The index goes both inside the query URL and as the second string argument.
					task.execute(url, String.valueOf(classTotalLocation));
				}
			}
		});

		// Labels count from 1 within this grid, not by the overall index.
		holder.cell.setText(String.valueOf(position + 1));
		return convertView;
	}

	class ViewHolder {
		ColorMakedTextView cell;
	}

}
