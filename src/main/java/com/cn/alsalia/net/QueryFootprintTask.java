/*
 * Loads footprints from one URL in the background and merges them with the entries already shown.
 * The result is stored, and the database copy is used instead on any failure. type selects the UI
 * handling. With type 1, the footer is removed during the load, refresh is ended afterwards, and
 * either the footer returns or an empty-list notice appears. With type 2, the footer's animation
 * and text are reset and the refresh status is cleared. The caller's list is replaced only in
 * onPostExecute, from the temp list built off the UI thread.
 */
package com.cn.alsalia.net;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.cn.alsalia.R;
import com.cn.alsalia.data.FootprintData;
import com.cn.alsalia.exception.RetCodeException;
import com.cn.alsalia.ui.comment.CommonToast;
import com.cn.alsalia.ui.comment.adapter.FootprintAdapter;
import com.cn.alsalia.ui.comment.listview.FootprintListview;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.NetOperator;
import com.cn.alsalia.util.database.DBHelper;
import com.cn.alsalia.xmlparser.XMLParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Query the footprint.
 */
public class QueryFootprintTask extends AsyncTask<String, String, String> {

	private FootprintListview listView;
	/**
	 * Taken from the list view and cast to SherlockFragmentActivity in both callbacks, so the list
	 * must live in such an activity.
	 */
	private Context context;
	private View footView;
	private FootprintAdapter adapter;
	private int type;
	private AnimationDrawable ad;
	private ImageView footerProcessbar, noFootprintNoticeView;
	private TextView footerText;
	private List<FootprintData> footprintList;
	private ArrayList<FootprintData> tempList;
	private DBHelper dbHelper;

	/**
	 * Use this constructor with type 1. It sets noFootprintNoticeView but leaves ad,
	 * footerProcessbar and footerText null.
	 */
	public QueryFootprintTask(FootprintListview listview, View footView,
			FootprintAdapter adapter, int type,
			List<FootprintData> footprintList,
			ImageView noFootprintNoticeView) {
		this.listView = listview;
		context = listview.getContext();
		this.footView = footView;
		this.adapter = adapter;
		this.type = type;
		this.footprintList = footprintList;
		tempList = new ArrayList<FootprintData>();
		this.noFootprintNoticeView = noFootprintNoticeView;
		dbHelper = DBHelper.getInstance(context);
	}

	/**
	 * Use this constructor for type 2, because onPostExecute then uses ad, footerProcessbar and
	 * footerText, which the other constructor leaves null.
	 */
	public QueryFootprintTask(FootprintListview listview, View footView,
			FootprintAdapter adapter, int type, AnimationDrawable ad,
			ImageView footerProcessbar, TextView footerText,
			List<FootprintData> footprintList) {
		this.listView = listview;
		context = listview.getContext();
		this.footView = footView;
		this.adapter = adapter;
		this.type = type;
		this.ad = ad;
		this.footerProcessbar = footerProcessbar;
		this.footerText = footerText;
		this.footprintList = footprintList;
		tempList = new ArrayList<FootprintData>();
		dbHelper = DBHelper.getInstance(context);
	}

	@Override
	protected void onPreExecute() {
		((SherlockFragmentActivity) context)
				.setSupportProgressBarIndeterminateVisibility(true);
		// Type 1 removes the footer for the whole load; onPostExecute adds it back only when the
		// list is not empty.
		if (type == 1) {
			listView.removeFooterView(footView);
		} else {
			listView.setRefreshStatus(true);
		}
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		String errorMsg = null;
		if (!CommonTools.isNetConnect(context)) {
			errorMsg = context.getString(R.string.network_invalid);
		}

		if (TextUtils.isEmpty(errorMsg)) {
			// params[0] is the full request URL.
			String xml = NetOperator.doGet(params[0]);
			if (TextUtils.isEmpty(xml)) {
				errorMsg = context.getString(R.string.network_invalid);
			}

			boolean isOffline = false;
			try {
				if (footprintList.size() > 0) {
					// Mode 1 on the first entry marks the shown list as read from the database, so
					// it is not merged and the parsed data stands alone.
					if (footprintList.get(0).getMode() == 1) {
						isOffline = true;
					} else {
						isOffline = false;
					}
				}
				// Store all card in temp list
				// NOTICE: if is offline get data, can't add the list in temp list.
				if (!isOffline) {
					tempList.addAll(footprintList);
				}
				new XMLParser().parseFootprintXml(tempList, xml, type);
				// Save the data into database.
				dbHelper.insertFootprint2DB(tempList);
			} catch (RetCodeException e) {
				errorMsg = e.getMessage();
			}
		}

		// Get data from database
		if (!TextUtils.isEmpty(errorMsg)) {
			// Any error swaps in every footprint stored in the database, so the list still shows
			// stored data without a connection.
			tempList.clear();
			dbHelper.getFootprintData(tempList);
		}

		try {
			Thread.sleep(1000); // Wait a second before returning.
		} catch (InterruptedException e) {
		}
		return errorMsg;
	}

	@Override
	protected void onPostExecute(String result) {
		((SherlockFragmentActivity) context)
				.setSupportProgressBarIndeterminateVisibility(false);

		if (type == 1) {
			listView.endRefresh();
		} else if (type == 2) {
			ad.stop();
			footerProcessbar.setVisibility(View.GONE);
			footerText
					.setText(context.getString(R.string.footprint_footter_normal));
			listView.setRefreshStatus(false);
		}

		// The caller's list is always replaced, even by an empty temp list, so the adapter shows
		// exactly what this task produced.
		footprintList.clear();
		footprintList.addAll(tempList);
		// Dropped after copying, since a task instance runs only once.
		tempList = null;
		adapter.notifyDataSetChanged();
		if (!TextUtils.isEmpty(result)) {
			new CommonToast(context).showToast(result, 2000,
					Gravity.CENTER);
		}

		// Type 2 never touches the notice view, which its constructor leaves null.
		if (footprintList.size() >= 1 && type == 1) {
			listView.addFooterView(footView);
			noFootprintNoticeView.setVisibility(View.GONE);
		} else if (footprintList.size() == 0 && type == 1) {
			noFootprintNoticeView.setVisibility(View.VISIBLE);
		}

		super.onPostExecute(result);
	}
}
