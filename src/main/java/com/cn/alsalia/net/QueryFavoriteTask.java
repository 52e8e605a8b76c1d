/*
 * Loads a user's favorite card sets one page at a time and merges each page with the entries
 * already shown. The merged list is saved to the database, and the stored copy is used instead
 * whenever the fetch or the parse fails. The action-bar spinner and the manage menu item are
 * switched off in onPreExecute and restored in onPostExecute. The caller's list is only replaced
 * on the UI thread, from a temp list built in the background.
 */
package com.cn.alsalia.net;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.cn.alsalia.R;
import com.cn.alsalia.data.FavoriteCardData;
import com.cn.alsalia.exception.RetCodeException;
import com.cn.alsalia.ui.comment.CommonToast;
import com.cn.alsalia.ui.comment.adapter.CardsetAdapter;
import com.cn.alsalia.util.CommandUtil;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.NetOperator;
import com.cn.alsalia.util.database.DBHelper;
import com.cn.alsalia.xmlparser.XMLParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Query the card set favorite.
 */
public class QueryFavoriteTask extends AsyncTask<Integer, String, String> {

	private SherlockFragmentActivity ac;
	private CardsetAdapter adapter;
	private PullToRefreshBase<ListView> mRefreshedView;
	/**
	 * favDataList is owned by the caller and shown by the adapter; tempFavDataList is filled off
	 * the UI thread and copied over at the end.
	 */
	private List<FavoriteCardData> favDataList, tempFavDataList;
	private ImageView noFavoriteNoticeView;
	/**
	 * Only the first constructor sets menu and mRefreshedView; with the second, both stay null and
	 * the null checks below skip them.
	 */
	private Menu menu;
	private DBHelper dbHelper;
	private int type;

	public QueryFavoriteTask(SherlockFragmentActivity ac, PullToRefreshBase<ListView> refreshedView,
			CardsetAdapter adapter, int type, List<FavoriteCardData> favDataList,
			ImageView noFavoriteNoticeView, Menu menu) {
		this.ac = ac;
		this.type = type;
		this.adapter = adapter;
		this.mRefreshedView = refreshedView;
		this.favDataList = favDataList;
		this.noFavoriteNoticeView = noFavoriteNoticeView;
		this.menu = menu;
		dbHelper = DBHelper.getInstance(ac);
		tempFavDataList = new ArrayList<FavoriteCardData>();
	}

	public QueryFavoriteTask(SherlockFragmentActivity ac,
			CardsetAdapter adapter, int type,
			List<FavoriteCardData> favDataList, ImageView noFavoriteNoticeView) {
		this.type = type;
		this.ac = ac;
		this.adapter = adapter;
		this.favDataList = favDataList;
		this.noFavoriteNoticeView = noFavoriteNoticeView;
		dbHelper = DBHelper.getInstance(ac);
		tempFavDataList = new ArrayList<FavoriteCardData>();
	}

	@Override
	protected void onPreExecute() {
		if (menu != null) {
			menu.findItem(R.id.action_manage_cardset).setEnabled(false);
		}
		ac.setSupportProgressBarIndeterminateVisibility(true);
	}

	@Override
	protected String doInBackground(Integer... params) {
		String errorMsg = null;
		if (!CommonTools.isNetConnect(ac)) {
			errorMsg = ac.getString(R.string.network_invalid);
		}
		if (TextUtils.isEmpty(errorMsg)) {
			int userID = params[0];
			int startRow = params[1];
			String url = CommandUtil.getInstance().queryFavorite(String.valueOf(userID), startRow);
			String xml = NetOperator.doGet(url);
			if (TextUtils.isEmpty(xml)) {
				errorMsg = ac.getString(R.string.network_invalid);
			}

			boolean isOffline = false;
			try {
				// Mode 1 on the first entry marks the shown list as loaded from the database. Such
				// entries are not merged, so the parsed page replaces them instead of being
				// appended to them.
				if (favDataList.size() > 0) {
					if (favDataList.get(0).getMode() == 1) {
						isOffline = true;
					} else {
						isOffline = false;
					}
				}
				// Store all card in temp list
				// NOTICE: if is offline get data, can't add the list in temp list.
				if (!isOffline) {
					tempFavDataList.addAll(favDataList);
				}
				new XMLParser().parseFavoriteXml(tempFavDataList, xml, type);
				// Save the data into database.
				dbHelper.insertFavorite2DB(tempFavDataList);
			} catch (RetCodeException e) {
				errorMsg = e.getMessage();
			}
		}
		// Get data from database
		if (!TextUtils.isEmpty(errorMsg)) {
			// Any error, whether from the connection check, an empty reply or the parser, replaces
			// the temp list with all favorites stored in the database.
			tempFavDataList.clear();
			dbHelper.getCardFavoriteData(tempFavDataList);
		}

		try {
			// An interruption is ignored, and the task still returns its error text.
			Thread.sleep(1000); // Wait a second before returning.
		} catch (InterruptedException e) {
		}
		return errorMsg;
	}

	@Override
	protected void onPostExecute(String result) {
		ac.setSupportProgressBarIndeterminateVisibility(false);
		if (menu != null) {
			menu.findItem(R.id.action_manage_cardset).setEnabled(true);
		}

		if (mRefreshedView != null) {
			mRefreshedView.onRefreshComplete();
		}

		if (!TextUtils.isEmpty(result)) {
			new CommonToast(ac).showToast(result, 2000, Gravity.CENTER);
		}

		// An empty temp list leaves the caller's list untouched, so a failed refresh with nothing
		// stored keeps what is already shown.
		if (tempFavDataList.size() > 0) {
			favDataList.clear();
			favDataList.addAll(tempFavDataList);
			tempFavDataList = null;
		}
		adapter.notifyDataSetChanged();

		// The notice image appears only when there is nothing left to display.
		if (favDataList.size() == 0) {
			noFavoriteNoticeView.setVisibility(View.VISIBLE);
		} else {
			noFavoriteNoticeView.setVisibility(View.GONE);
		}
	}
}
