/*
 * Lists a user's favorite cards as rows, each with a cached large image, the time the favorite was
 * added, the card text and an optional delete button. Rows read from the favorites list passed in,
 * which is held by reference, so getCount and the delete task work on the same list. Tapping the
 * image starts a card query that fills one shared vector and bundle for the fragment. Tapping
 * delete starts a task that receives the list view, this adapter, that list and the image cache.
 */
package com.cn.alsalia.ui.comment.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.alsalia.R;
import com.cn.alsalia.anim.sugaredlistanim.GPlusListAdapter;
import com.cn.alsalia.anim.sugaredlistanim.SpeedScrollListener;
import com.cn.alsalia.data.CardData;
import com.cn.alsalia.data.FavoriteCardData;
import com.cn.alsalia.mode.LoadingStatus;
import com.cn.alsalia.net.DelFavoriteCardTask;
import com.cn.alsalia.net.GetBitmapTask4ImageView;
import com.cn.alsalia.net.QueryCardTaskByCardID;
import com.cn.alsalia.ui.comment.CardSetFragment;
import com.cn.alsalia.util.CommandUtil;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.MyVector;

import java.util.List;

public class CardsetAdapter extends GPlusListAdapter {
	private List<FavoriteCardData> favDataList;
	private LayoutInflater inflater;
	private CardSetFragment fragment;
	private Bundle bundle;
	private CommandUtil command;
	/**
	 * One instance of this, of bundle and of bitmapLoadStatus serves every row, so each image tap
	 * clears the previous query's results before refilling them.
	 */
	private MyVector<CardData> cardDataList;
	private SparseArray<LoadingStatus> bitmapLoadStatus;
	private LruCache<String, Bitmap> bigImageCache;
	private boolean isShow = false;

	public CardsetAdapter(Context context, List<FavoriteCardData> list,
			final CardSetFragment fragment,SpeedScrollListener l) {
		super(context,l,list);
		inflater = LayoutInflater.from(context);
		favDataList = list;
		this.fragment = fragment;
		bundle = new Bundle();
		command = CommandUtil.getInstance();
		cardDataList = new MyVector<CardData>();
		bitmapLoadStatus = new SparseArray<LoadingStatus>();
		// LruCache is not subclassed here, so sizeOf stays 1 and this limit counts bitmaps, not
		// bytes; entries are keyed by favorite URL.
		bigImageCache = new LruCache<String, Bitmap>(1048576);
	}

	@Override
	public int getCount() {
		return favDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return favDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Called by GPlusListAdapter in place of getView; a recycled view is reused unless its holder
	 * is flagged needInflate.
	 */
	@Override
	public View getRowView(final int position, View convertView,
			final ViewGroup listView) {
		ViewHolder holder;
		if (convertView == null || ((ViewHolder) convertView.getTag()).needInflate) {
			convertView = inflater.inflate(R.layout.frg_card_set_item, null);
			holder = new ViewHolder();
			holder.needInflate = false;
			convertView.setTag(holder);
			holder.bigImg = (ImageView) convertView
					.findViewById(R.id.card_set_item_image);
			holder.delBtn = (ImageView) convertView
					.findViewById(R.id.card_set_item_delbtn);
			holder.title = (TextView) convertView
					.findViewById(R.id.card_set_item_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.card_set_item_content);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 大图（异步查询大图）
		final String url = favDataList.get(position).getCardFavoriteUrl();
		Bitmap bigImage = bigImageCache.get(url);
		// A recycled bitmap cannot be drawn, so it counts as a miss and is fetched again.
		if (bigImage != null && !bigImage.isRecycled()) {
			holder.bigImg.setImageBitmap(bigImage);
		} else {
			GetBitmapTask4ImageView task = new GetBitmapTask4ImageView(
					holder.bigImg, url, 2,
					bigImageCache);
			// The row position is the task's argument, and the cache it gets is the one this
			// method reads.
			task.execute(position);
		}
		holder.bigImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cardDataList.clear();
				bundle.clear();
				bundle.putInt("position", 0);
				bundle.putInt("type", 2);
				bundle.putSerializable("cardDataList", cardDataList);
				bundle.putSparseParcelableArray("bitmapLoadStatus",
						bitmapLoadStatus);
				String url = command.queryCard(0, favDataList.get(position)
						.getCardID());
				QueryCardTaskByCardID task = new QueryCardTaskByCardID(
						4, listView, cardDataList, bundle,
						fragment, favDataList.get(position).getCardID());
				task.execute(url);
			}
		});
		holder.title.setText(favDataList.get(position).getFavoriteAddTime());
		// setIsShow only stores the flag, so rows already on screen keep their old button state
		// until they are bound again.
		holder.delBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);

		holder.delBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The user ID is a String parsed by Integer.valueOf, so a non-numeric ID throws
				// NumberFormatException before the task starts; the parent is cast to ListView, so
				// this adapter must sit in a ListView.
				String userID = Consts.userData.getUserID();
				DelFavoriteCardTask task = new DelFavoriteCardTask(
						(ListView) listView, CardsetAdapter.this, position,
						favDataList, bigImageCache, url);
				task.execute(Integer.valueOf(userID),
						Integer.valueOf(favDataList.get(position).getFavoriteID()),
						Integer.valueOf(favDataList.get(position).getCardID()));
			}
		});
		holder.content.setText(favDataList.get(position).getCardContent());
		return convertView;
	}

	public void setIsShow(boolean bool) {
		isShow = bool;
	}
	public static class ViewHolder {
		ImageView bigImg;
		ImageView delBtn;
		TextView title;
		TextView content;
		/**
		 * Public so other classes can set it; when true, getRowView inflates a new row instead of
		 * reusing this one.
		 */
		public boolean needInflate;
	}
}
