/*
 * Binds a list of FootprintData to rows that each show a date header, an entry count and a stack
 * of content text lines, at most five until the row is expanded. positionCount holds how many
 * content lines each position currently shows, and positionArrowModeArray holds the arrow choice
 * per position: 1 expanded, 2 collapsed, 0 untouched. setPositionCountArray derives the first from
 * the second whenever the data set changes. Tapping the arrow rotates it and, when the rotation
 * ends, adds or removes content views in place and updates both arrays. Tapping a row starts a
 * QueryCardTaskByCardID for that footprint's cards, handing it a reused bundle and card list.
 */
package com.cn.alsalia.ui.comment.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.alsalia.R;
import com.cn.alsalia.anim.JazzyAnimHelper;
import com.cn.alsalia.anim.jazzyanim.JazzyEffect;
import com.cn.alsalia.data.CardData;
import com.cn.alsalia.data.FootprintData;
import com.cn.alsalia.mode.LoadingStatus;
import com.cn.alsalia.net.QueryCardTaskByCardID;
import com.cn.alsalia.ui.comment.FootprintFragment;
import com.cn.alsalia.ui.comment.imageview.RotateImageview;
import com.cn.alsalia.util.CommandUtil;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.MyVector;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;

public class FootprintAdapter extends BaseAdapter {
	private Context mContext;
	private List<FootprintData> footprintList;
	private FootprintFragment fragment;

	/**
	 * Number of content lines each list position currently shows; getView and the row click
	 * handler read it, and the arrow handler changes it.
	 */
	private SparseIntArray positionCount;
	private Bundle bundle;// store some data for new fragment
	private CommandUtil command;// for help get resource
	/**
	 * Shared card list, cleared on every row click and handed to QueryCardTaskByCardID to fill;
	 * the same instance also goes into the bundle.
	 */
	private MyVector<CardData> cardDataList;
	private SparseArray<LoadingStatus> bitmapLoadStatus;

	// 当前列表设置全部展开或隐藏时，某一项列表的展开或隐藏状态
	private SparseIntArray positionArrowModeArray;
	/**
	 * Content lines a collapsed row shows; rows with this many entries or fewer hide the arrow
	 * panel.
	 */
	private final static int DEFAULT_VISIBLE_ITEM_COUNT = 5;
	private final static float ARROW_ROTATE_DEGREES = 180.0f;

	private JazzyEffect mShowOrHideEffect = null;

	@SuppressLint("UseSparseArrays")
	public FootprintAdapter(Context context, List<FootprintData> list, FootprintFragment fragment) {
		mContext = context;
		footprintList = list;
		this.fragment = fragment;
		positionCount = new SparseIntArray();
		setPositionCountArray();
		bundle = new Bundle();
		command = CommandUtil.getInstance();
		cardDataList = new MyVector<CardData>();
		bitmapLoadStatus = new SparseArray<LoadingStatus>();
		positionArrowModeArray = new SparseIntArray();
		// Effect used to animate content lines added when a row expands; see getJazziness.
		mShowOrHideEffect = JazzyAnimHelper.getTransitionEffect(JazzyAnimHelper.CURL);
	}

	@Override
	public int getCount() {
		return footprintList.size();
	}

	@Override
	public Object getItem(int position) {
		return footprintList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView item_title_day;
		TextView item_title_month;
		TextView item_title_year;
		TextView item_count;

		RelativeLayout arrow_panel;
		LinearLayout item_layout;
		int flag = -1;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup viewGroup) {
		ViewHolder holder;
		// A recycled view is reused only when it was built for this same position, so every other
		// convertView is dropped and a new row inflated; added content views therefore stay with
		// their position.
		if (convertView != null && ((ViewHolder) convertView.getTag()).flag == position) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.frg_card_footprint_item, null);
			holder = new ViewHolder();
			holder.flag = position;
			convertView.setTag(holder);
			holder.item_title_day = (TextView) convertView.findViewById(R.id.title_time_day);
			holder.item_title_month = (TextView) convertView.findViewById(R.id.title_time_month);
			holder.item_title_year = (TextView) convertView.findViewById(R.id.title_time_year);
			holder.item_count = (TextView) convertView.findViewById(R.id.footprint_count);
			holder.arrow_panel = (RelativeLayout) convertView.findViewById(R.id.arrow_panel);
			holder.item_layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
		}

		// item_layout holds three fixed children, two before the content views and one after them,
		// so the content views are the rest; e.g. 8 children mean 5 content lines.
		int oldCount = holder.item_layout.getChildCount() - 3;
		int newCount = positionCount.get(position);

		if (footprintList.get(position).getContentList().size() <= DEFAULT_VISIBLE_ITEM_COUNT) {
			// Entries of five or fewer all fit without expanding, so the arrow is hidden;
			// INVISIBLE still keeps its space in the layout.
			holder.arrow_panel.setVisibility(View.INVISIBLE);
		} else {
			holder.arrow_panel.setVisibility(View.VISIBLE);
		}

		// When the shown count changed, every content view is rebuilt; otherwise the existing ones
		// are only given fresh text.
		if (oldCount != newCount) {
			// remove every content item between the title views and the arrow panel
			for (int i = 2; i < holder.item_layout.getChildCount() - 1; i++) {
				holder.item_layout.removeViewAt(i);
				// Stepping i back keeps it at 2, so each pass removes the next child at index 2
				// until only the three fixed children remain.
				i--;
			}

			for (int i = 0; i < newCount; i++) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.content_layout_textitem, null);
				TextView textView = (TextView) view.findViewById(R.id.inner_textview);
				textView.setText(footprintList.get(position).getContentList().get(i));
				// Inserting at getChildCount() - 1 puts each line just before the last fixed
				// child, keeping the lines in content order.
				holder.item_layout.addView(view, holder.item_layout.getChildCount() - 1);
			}

		} else {
			// Child i shows content entry i - 2, and each content view's first child is its
			// TextView, as built from content_layout_textitem.
			for (int i = 2; i < holder.item_layout.getChildCount() - 1; i++) {
				((TextView) ((ViewGroup) holder.item_layout.getChildAt(i)).getChildAt(0)).setText(footprintList.get(position).getContentList().get(i - 2));
			}
		}

		String addTime = footprintList.get(position).getFootprintAddtime();
		// addTime needs at least ten characters laid out as yyyy-MM-dd: year at 0-3, month at 5-6,
		// day at 8-9; a shorter string throws StringIndexOutOfBoundsException.
		String year = addTime.substring(0, 4);
		String month = addTime.substring(5, 7);
		String day = addTime.substring(8, 10);

		holder.item_title_day.setText(day);
		// The month is passed zero-based, so "03" becomes 2.
		holder.item_title_month.setText(CommonTools.formatMonthNum2EN(Integer.valueOf(month) - 1));// convert the month to English
		holder.item_title_year.setText(year);
		holder.item_count.setText(String.valueOf(footprintList.get(position).getContentList().size()));
		holder.item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The list and bundle are shared by every row, so each click clears them before
				// refilling.
				cardDataList.clear();
				bundle.clear();

				bundle.putInt("position", 0);
				bundle.putInt("type", 2);
				bundle.putSerializable("cardDataList", cardDataList);// put the
																		// card
																		// data
																		// to
																		// bundle
				bundle.putSparseParcelableArray("bitmapLoadStatus", bitmapLoadStatus);

				// Only the currently shown count of card IDs gets a query URL, e.g. 5 of 8 for a
				// collapsed row, while cardIds below carries every card ID of the footprint.
				String[] urls = new String[positionCount.get(position)];
				for (int i = 0; i < urls.length; i++) {
					int cardid = footprintList.get(position).getCardIDList().get(i);
					urls[i] = command.queryCard(0, cardid);
				}

				Integer[] cardIds = footprintList.get(position).getCardIDList().toArray(new Integer[footprintList.get(position).getCardIDList().size()]);

				new QueryCardTaskByCardID(3, viewGroup, cardDataList, bundle, fragment, cardIds).execute(urls);
			}
		});

		final LinearLayout layout = holder.item_layout;
		final RotateImageview arrow = (RotateImageview) holder.arrow_panel.findViewById(R.id.footprint_item_arrow);
		final TextView textView = (TextView) holder.arrow_panel.findViewById(R.id.item_loadmore_or_hide_text);

		// Only a row the user has toggled forces its arrow mode; an untouched row (0) keeps the
		// RotateImageview's own mode.
		if (positionArrowModeArray.get(position) != 0) {// 用户手动设置的展开或隐藏
			arrow.setMode(positionArrowModeArray.get(position));
		}

		// Mode 1 shows the up arrow with the hide label and mode 2 the down arrow with the
		// load-more label; mode 0 leaves the view's current image and text.
		if (positionArrowModeArray.get(position) == 1) {
			arrow.setImageResource(R.drawable.arrow_up);
			textView.setText(mContext.getString(R.string.footprint_item_loadhide));
		} else if (positionArrowModeArray.get(position) == 2) {
			arrow.setImageResource(R.drawable.arrow_down);
			textView.setText(mContext.getString(R.string.footprint_item_loadmore));
		}

		holder.arrow_panel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap turns the arrow half a turn and flips its mode between 1 and 2 before
				// the rotation starts.
				arrow.setDegrees(ARROW_ROTATE_DEGREES);
				if (arrow.getMode() == 1) {
					arrow.setMode(2);
				} else if (arrow.getMode() == 2) {
					arrow.setMode(1);
				}

				// The listener runs once the rotation finishes, so the row's lines change only
				// after the arrow has turned; it uses the layout, label and position captured for
				// this bound row.
				arrow.setOnRotationListener(new RotateImageview.onRotationListener() {

					@Override
					public void onRotationEnd(int mode) {
						int preCount = positionCount.get(position);

						if (mode == 1) {// 展开
							textView.setText(mContext.getString(R.string.footprint_item_loadhide));
							// Expanding appends entries from preCount to the end; e.g. preCount 5
							// of 8 adds entries 5, 6 and 7, animated with indices 0, 1 and 2.
							int nowCount = footprintList.get(position).getContentList().size();
							positionCount.put(position, nowCount);

							for (int i = preCount; i < nowCount; i++) {
								View view = LayoutInflater.from(mContext).inflate(R.layout.content_layout_textitem, null);
								TextView textView = (TextView) view.findViewById(R.id.inner_textview);
								textView.setText(footprintList.get(position).getContentList().get(i));
								layout.addView(view, layout.getChildCount() - 1);

								getJazziness(view, i - preCount, 1).start();
							}

						} else if (mode == 2) {// 折叠
							textView.setText(mContext.getString(R.string.footprint_item_loadmore));
							// Collapsing keeps at most five lines and removes from the highest
							// index down so lower indices stay valid; e.g. preCount 8 removes
							// children 9, 8 and 7, which hold entries 7, 6 and 5 behind the two
							// leading children.
							int nowCount = preCount < DEFAULT_VISIBLE_ITEM_COUNT ? preCount : DEFAULT_VISIBLE_ITEM_COUNT;
							positionCount.put(position, nowCount);

							for (int i = preCount - 1; i >= nowCount; i--) {
								layout.removeViewAt(i + 2);
							}
						}
					}
				});

				arrow.startRotate();

				// Stored after toggling, so later getView and setPositionCountArray calls see the
				// new state.
				positionArrowModeArray.put(position, arrow.getMode());
			}
		});

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Recomputed before super so that the getView calls it triggers read counts that match the
		// new data.
		setPositionCountArray();
		super.notifyDataSetChanged();
	}

	private void setPositionCountArray() {
		positionCount.clear();
		for (int i = 0; i < footprintList.size(); i++) {
			int count = 0;
			int totalCount = footprintList.get(i).getContentList().size();
			// Untouched (0) and collapsed (2) rows show min(total, 5), so 3 entries give 3 and 9
			// give 5; expanded rows (1) show all; any other mode leaves 0.
			if (positionArrowModeArray.get(i) == 2 || positionArrowModeArray.get(i) == 0) {
				if (totalCount < DEFAULT_VISIBLE_ITEM_COUNT) {
					count = totalCount;
				} else {
					count = DEFAULT_VISIBLE_ITEM_COUNT;
				}
			} else if (positionArrowModeArray.get(i) == 1) {
				count = totalCount;
			}
			positionCount.put(i, count);
		}
	}

	/**
	 * Builds a 600 ms decelerating animator; the effect first sets the view's starting state, then
	 * adds its animation to the animator, which the caller must start. direction is reduced to its
	 * sign, 1 or -1.
	 */
	private ViewPropertyAnimator getJazziness(View view, int position, int direction) {
		ViewPropertyAnimator animator = ViewPropertyAnimator.animate(view).setDuration(600).setInterpolator(new DecelerateInterpolator());
		final int translateDirection = direction > 0 ? 1 : -1;
		mShowOrHideEffect.initView(view, position, translateDirection);
		mShowOrHideEffect.setupAnimation(view, position, translateDirection, animator);
		return animator;
	}
}
