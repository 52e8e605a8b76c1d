/*
 * Removes a favorite card on the server, then from the local database, and finally from the
 * on-screen list with an animation. doInBackground reports null on success or an error message. On
 * success, onPostExecute drops the card's big image from the cache, keyed by the url field. It
 * then removes the entry at the given position from favDataList and refreshes the adapter.
 */
package com.cn.alsalia.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListView;

import com.cn.alsalia.R;
import com.cn.alsalia.anim.ItemRemoveAnim;
import com.cn.alsalia.data.FavoriteCardData;
import com.cn.alsalia.exception.RetCodeException;
import com.cn.alsalia.ui.comment.CommonProcessBar;
import com.cn.alsalia.ui.comment.CommonToast;
import com.cn.alsalia.ui.comment.adapter.CardsetAdapter;
import com.cn.alsalia.util.CommandUtil;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.NetOperator;
import com.cn.alsalia.util.database.DBHelper;
import com.cn.alsalia.xmlparser.XMLParser;

import java.util.List;

/**
 * 网络执行，将相应卡片从收藏夹中移除
 *
 */
public class DelFavoriteCardTask extends AsyncTask<Integer, String, String>{
	private CommonProcessBar processbar;
	private ListView listView;
	private Context context;
	private CardsetAdapter adapter;
	private int position;
	private List<FavoriteCardData> favDataList;
	private LruCache<String, Bitmap> bigImageCache;
	/**
	 * Cache key for the card's big image; the local url in doInBackground is a different value,
	 * the request URL.
	 */
	private String url;
	
	public DelFavoriteCardTask(ListView listView,CardsetAdapter adapter,int position,List<FavoriteCardData>favDataList,LruCache<String, Bitmap> cache,String url){
		this.listView = listView;
		this.adapter = adapter;
		this.position = position;
		this.context = listView.getContext();
		this.favDataList = favDataList;
		this.bigImageCache = cache;
		this.url = url;
	}
	
	@Override
	protected void onPreExecute() {
		processbar = new CommonProcessBar(context, false);
		processbar.show(listView);
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Integer... params) {
		if(!CommonTools.isNetConnect(context))
			return context.getString(R.string.network_invalid);
		else{
			// Parameters are positional: user ID, favorite ID, then card ID, which is used only
			// for the local delete.
			int userID = params[0];
			int favoriteID = params[1];
			int cardID = params[2];
			String url = CommandUtil.getInstance().delFavoriteCard(userID, favoriteID);
			String xml = NetOperator.doGet(url);
			if(TextUtils.isEmpty(xml))
				return context.getString(R.string.network_invalid);
			else{
				try {
					XMLParser parser = new XMLParser();
					// If parsing throws RetCodeException, the local row is kept and the list stays
					// unchanged.
					parser.parseCommonXml(xml);
					DBHelper.getInstance(context).deleteFavorite(cardID);
					return null;
				} catch (RetCodeException e) {
					return e.getMessage();
				}
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		processbar.hide();
		if(TextUtils.isEmpty(result)){
			bigImageCache.remove(url);
			removeItem();
			new CommonToast(context).showToast(context.getString(R.string.del_favorite_success), 2000, Gravity.CENTER);
		}else{
			new CommonToast(context).showToast(result, 2000, Gravity.CENTER);
		}
		super.onPostExecute(result);
	}
	private void removeItem(){
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		// The child index is the data position minus the first visible position, plus one; for
		// position 5 with position 3 first visible, it reads child 3.
		final View itemView = listView.getChildAt(position - firstVisiblePosition + 1);
		// A row scrolled off screen has no view to animate, so its item is removed at once.
		if (itemView == null) {
			favDataList.remove(position);
			adapter.notifyDataSetChanged();
			return;
		}
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				favDataList.remove(position);
				CardsetAdapter.ViewHolder holder = (CardsetAdapter.ViewHolder)itemView.getTag();
				holder.needInflate = true;
				adapter.notifyDataSetChanged();
			}
		};
		ItemRemoveAnim irAnim = new ItemRemoveAnim(itemView, al);
		itemView.startAnimation(irAnim);
	}
}
