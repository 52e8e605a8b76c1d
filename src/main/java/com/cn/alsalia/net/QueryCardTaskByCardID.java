/*
 * Fetches one card per URL in the background. Each reply is parsed into the shared card list and
 * stored in the database, and the full-screen viewer opens only if every requested card ends up
 * available. When there is no connection, the reply is empty or the parser throws, the card is
 * looked up in the database instead. A stored card counts only if all its data was downloaded. The
 * process bar is shown in onPreExecute and hidden either by the fragment's destroy listener or in
 * onPostExecute, and processBarDismiss stops it from being hidden twice.
 */
package com.cn.alsalia.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragment;
import com.cn.alsalia.FullScreenActivity;
import com.cn.alsalia.R;
import com.cn.alsalia.data.CardData;
import com.cn.alsalia.exception.RetCodeException;
import com.cn.alsalia.ui.comment.CardSetFragment;
import com.cn.alsalia.ui.comment.CommonProcessBar;
import com.cn.alsalia.ui.comment.CommonToast;
import com.cn.alsalia.ui.comment.FootprintFragment;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.FileOperator;
import com.cn.alsalia.util.MyVector;
import com.cn.alsalia.util.NetOperator;
import com.cn.alsalia.util.database.DBHelper;
import com.cn.alsalia.xmlparser.XMLParser;

/**
 * Handle to query card by card id. Send network command to query from server.
 * If a query fails, fall back to the card in database, which is only passed
 * when all its card data was downloaded. When the fragment is destroyed,
 * dismiss the process bar.
 */
public class QueryCardTaskByCardID extends AsyncTask<String, String[], String[]> {

	/**
	 * Shared with the caller: parsed or stored cards are appended here, and the whole list is
	 * cleared if any card failed.
	 */
	private MyVector<CardData> list;
	private Context context;
	private DBHelper db;
	private CommonProcessBar processBar;
	private View parent;
	/**
	 * Matched to the URLs by index, so it needs at least as many entries as the params passed to
	 * execute.
	 */
	private Integer[] cardIDs;
	private Bundle bundle;
	/**
	 * Passed as the request code to startActivityForResult.
	 */
	private int from;
	/**
	 * Set by the destroy listener once it has hidden the bar, so onPostExecute does not hide it
	 * again.
	 */
	private boolean processBarDismiss = false;

	public QueryCardTaskByCardID(int from, View parent, MyVector<CardData> list, Bundle bundle, SherlockFragment fragment, Integer... cardIDs) {
		this.parent = parent;
		this.list = list;
		this.cardIDs = cardIDs;
		// Only these two fragment types get a destroy hook; for any other fragment the bar is
		// hidden only in onPostExecute.
		if (fragment instanceof CardSetFragment) {
			((CardSetFragment) fragment).setOnActivityDestroyListener(new CardSetFragment.OnActivityDestroyListener() {

				@Override
				public void onDestroy() {
					if (processBar != null) {
						processBar.hide();
						processBarDismiss = true;
					}
				}
			});
		} else if (fragment instanceof FootprintFragment) {
			((FootprintFragment) fragment).setOnActivityDestroyListener(new FootprintFragment.OnActivityDestroyListener() {

				@Override
				public void onDestroy() {
					if (processBar != null) {
						processBar.hide();
						processBarDismiss = true;
					}
				}
			});
		}
		context = parent.getContext();
		db = DBHelper.getInstance(context);
		this.bundle = bundle;
		this.from = from;
	}

	@Override
	protected void onPreExecute() {
		// Create process bar
		processBar = new CommonProcessBar(context, false);
		processBar.show(parent);
		super.onPreExecute();
	}

	@Override
	protected String[] doInBackground(String... params) {
		// One slot per URL: null means that card is available, and a non-empty value holds the
		// failure text.
		String[] errorMsg = new String[params.length];
		if (!CommonTools.isNetConnect(context)) {
			for (int i = 0; i < params.length; i++) {
				errorMsg[i] = context.getString(R.string.network_invalid);
				if (!TextUtils.isEmpty(errorMsg[i])) {
					// A card in the database whose data is not fully downloaded keeps the network
					// error, so it still counts as failed.
					if (db.getCardInfo(list, -1, cardIDs[i]) && db.isCardDataDownloadedByCardID(cardIDs[i])) {
						errorMsg[i] = null;
					}
				}
			}
			return errorMsg;
		}

		// Fetches all URLs in one call; result[i] is the reply for params[i].
		String[] result = NetOperator.doGet(params);
		for (int i = 0; i < params.length; i++) {
			String xml = result[i];
			if (TextUtils.isEmpty(xml)) {
				errorMsg[i] = context.getString(R.string.network_invalid);
			} else {
				try {
					XMLParser parser = new XMLParser();
					parser.parseQueryCardXml(list, xml);
					// Delete old version card
					FileOperator.deleteOldVersionFile(db, list);
					// Insert into database: the card just parsed is the last one in the list, whose
					// index differs from i when an earlier card added nothing.
					db.insertCardInfo2DB(list.get(list.size() - 1));
					errorMsg[i] = null;
				} catch (RetCodeException e) {
					errorMsg[i] = e.getMessage();
				}
			}
			// Runs after both a successful parse and a failed one, so a card whose fetch failed
			// can still be recovered from the database.
			if (!TextUtils.isEmpty(errorMsg[i])) {
				if (db.getCardInfo(list, -1, cardIDs[i]) && db.isCardDataDownloadedByCardID(cardIDs[i])) {
					errorMsg[i] = null;
				}
			}
		}
		return errorMsg;
	}

	@Override
	protected void onPostExecute(String[] result) {
		if (processBar != null && !processBarDismiss) {
			processBar.hide();
		}
		// A single failed card empties the whole list, so the viewer opens only when every
		// requested card is available.
		for (String str : result) {
			if (!TextUtils.isEmpty(str)) {
				list.clear();
				break;
			}
		}
		if (list.size() == 0) {
			new CommonToast(context).showToast(context.getString(R.string.not_download_data), 2000, Gravity.CENTER);
		}
		if (list.size() > 0) {
			// The caller's bundle is forwarded to FullScreenActivity, and the context must be an
			// Activity for the casts below.
			Intent i = new Intent();
			i.putExtras(bundle);
			i.setClass(context, FullScreenActivity.class);
			((Activity) context).startActivityForResult(i, from);
			((Activity) context).overridePendingTransition(R.anim.bottom_in, R.anim.stay);
		}
		super.onPostExecute(result);
	}
}
