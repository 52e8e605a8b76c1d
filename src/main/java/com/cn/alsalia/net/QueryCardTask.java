/*
 * Loads the card list for a screen. Online, it first registers a temporary account if the user ID
 * or name is missing, then downloads card XML from params[0], parses it into the shared list,
 * deletes files of older card versions and writes the cards to the database. After any failure it
 * falls back to stored cards for a location, and counts that as success only if the location's
 * data was downloaded. On success, a CoverFlowOpenGL parent is redrawn and clickable again, while
 * other parents open FullScreenActivity with the bundle and the request code "from"; the listener
 * then fires.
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

import com.cn.alsalia.FullScreenActivity;
import com.cn.alsalia.R;
import com.cn.alsalia.data.CardData;
import com.cn.alsalia.exception.RetCodeException;
import com.cn.alsalia.ui.comment.CommonProcessBar;
import com.cn.alsalia.ui.comment.CommonToast;
import com.cn.alsalia.ui.comment.CurriculumFragment;
import com.cn.alsalia.ui.comment.coverflow.CoverFlowOpenGL;
import com.cn.alsalia.util.CommonNetTools;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.FileOperator;
import com.cn.alsalia.util.MyVector;
import com.cn.alsalia.util.NetOperator;
import com.cn.alsalia.util.database.DBHelper;
import com.cn.alsalia.xmlparser.XMLParser;

public class QueryCardTask extends AsyncTask<String, String, String> {
	private Context context;
	private View parent;
	private CommonProcessBar processBar;
	private MyVector<CardData> list;
	private boolean ifHack;
	private int type;
	private boolean needShowToast;
	private DBHelper db;
	private XMLParser parser;
	private Bundle bundle;
	private GetDataOkListener listener;
	private boolean processBarDismiss = false;
	private int from;

	public interface GetDataOkListener {
		void getDataOk();
	}

	public QueryCardTask(int from, int type, Context context, View parent, boolean ifHack, MyVector<CardData> list, Bundle bundle, CurriculumFragment fragment) {
		this.type = type;
		this.context = context;
		this.parent = parent;
		this.ifHack = ifHack;
		this.list = list;
		// If the activity is destroyed mid-load, the bar is hidden and processBarDismiss is set,
		// so onPostExecute does not hide it a second time.
		fragment.setOnActivityDestroyListener(new CurriculumFragment.OnActivityDestroyListener() {
			
			@Override
			public void onDestroy() {
				if (processBar != null) {
					processBar.hide();
					processBarDismiss = true;
				}
			}
		});
		db = DBHelper.getInstance(context);
		parser = new XMLParser();
		
		this.bundle = bundle;
		this.from = from;
	}

	public QueryCardTask(int type, Context context, View parent, boolean ifHack, MyVector<CardData> list) {
		this.type = type;
		this.context = context;
		this.parent = parent;
		this.ifHack = ifHack;
		this.list = list;
		db = DBHelper.getInstance(context);
		parser = new XMLParser();
	}

	@Override
	protected void onPreExecute() {
		processBar = new CommonProcessBar(context, ifHack);
		processBar.show(parent);
		// Blocks taps on the cover flow while loading; only the success path in onPostExecute
		// turns them back on.
		if (parent instanceof CoverFlowOpenGL) {
			((CoverFlowOpenGL) parent).setCanClick(false);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// 是否需要弹出Toast
		needShowToast = params.length > 1 ? true : false;
		String error = null;
		if (!CommonTools.isNetConnect(context)) {
			error = context.getString(R.string.network_invalid);
		} else {
			if (TextUtils.isEmpty(Consts.userData.getUserID()) || TextUtils.isEmpty(Consts.userData.getUserName())) {
				// A failed registration returns at once, skipping the database fallback below.
				error = CommonNetTools.getInstance().registerTempAccount(context, parser);
				if (!TextUtils.isEmpty(error)) {
					return error;
				}
			}
			// 有网络时要及时更新卡片信息
			String xml = NetOperator.doGet(params[0]);
			if (!TextUtils.isEmpty(xml)) {
				try {
					parser.parseQueryCardXml(list, xml);
					// 删除老版本的卡片数据,并删除对应的资源文件
					FileOperator.deleteOldVersionFile(db, list);
					// 把卡片信息插入到数据库
					db.insertCardInfo2DB(list.toArray(new CardData[list.size()]));
				} catch (RetCodeException e) {
					error = e.getMessage();
				}
			} else {
				error = context.getString(R.string.network_invalid);
			}
		}
		// 如果failure,且从数据库获取数据
		if (!TextUtils.isEmpty(error)) {
			// For example, params {url, "3"} falls back to location 3 and shows toasts, while
			// params {url} uses Consts.SELECT_CLASS and shows none.
			int location = needShowToast ? Integer.valueOf(params[1]) : Consts.SELECT_CLASS;
			// 从数据库获取数据
			if (db.getCardInfo(list, location, -1)) {
				// 如果获取数据成功,则判断数据是否下载,
				if (db.isCardDataDownloadedByLocation(location)) {
					// Offline or after a failed request, downloaded stored cards still count as
					// success.
					error = null;
				} else {
					error = context.getString(R.string.not_download_data);
				}
			} else {
				error = context.getString(R.string.not_download_data);
			}
		}
		return error;
	}

	@Override
	protected void onPostExecute(String result) {
		// 所有数据加载完毕
		if (processBar != null && !processBarDismiss) {
			processBar.hide();
		}
		if (TextUtils.isEmpty(result)) {
			if (parent instanceof CoverFlowOpenGL) {
				((CoverFlowOpenGL) parent).requestRender();
				((CoverFlowOpenGL) parent).setCanClick(true);
				// Type 2 makes the loaded count the new card total, which GetBitmapTask4Main uses
				// to bound its audio loop.
				if (type == 2) {
					// 如果是二次加载，直接把加载出来的卡片数量作为卡片总数量赋值给CARD_COUNT
					Consts.MAIN_FRAGMENT_CARD_COUNT = list.size();
				}
			} else {
				// 只有list.size()>0时才打开全屏界面
				if (list.size() > 0) {
					// Full screen opens only for a non-empty list, yet the listener below fires
					// either way.
					Intent i = new Intent();
					i.putExtras(bundle);
					i.setClass(context, FullScreenActivity.class);
					((Activity) context).startActivityForResult(i, from);
					((Activity) context).overridePendingTransition(R.anim.bottom_in, R.anim.stay);
				}
			}
			if (listener != null) {
				listener.getDataOk();
			}
		} else {
			// 如果需要显示Toast
			if (needShowToast) {
				new CommonToast(context).showToast(result, 2000, Gravity.CENTER);
			}
		}
	}
	
	/**
	 * The listener is called only when the result is empty, meaning success.
	 */
	public void setGetDataOkListener(GetDataOkListener l) {
		this.listener = l;
	}
	
}
