/*
 * Fetches system messages and copies them into the global Consts.messageList. Online, it downloads
 * XML, parses it into a temporary list and writes that list to the database. If the device is
 * offline or the response is empty, it reads the database instead and still returns the network
 * error text. A null result means success. The Handler constructor sends an empty message a second
 * after finishing, while the view constructor shows a progress bar, toasts any error and refreshes
 * the adapter.
 */
package com.cn.alsalia.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.cn.alsalia.R;
import com.cn.alsalia.data.SystemMessageData;
import com.cn.alsalia.exception.RetCodeException;
import com.cn.alsalia.ui.comment.CommonProcessBar;
import com.cn.alsalia.ui.comment.CommonToast;
import com.cn.alsalia.ui.comment.adapter.MessageCenterAdapter;
import com.cn.alsalia.util.CommandUtil;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.NetOperator;
import com.cn.alsalia.util.database.DBHelper;
import com.cn.alsalia.xmlparser.XMLParser;

import java.util.ArrayList;

public class GetSystemMessageTask extends AsyncTask<Void, String, String> {
	private CommonProcessBar bar;
	private MessageCenterAdapter adapter;
	private View parent;
	private Context context;
	private ArrayList<SystemMessageData> tempList;
	private DBHelper helper;
	private Handler handler;

	public GetSystemMessageTask(Handler handler, Context mContext) {
		this.handler = handler;
		this.context = mContext;
		helper = DBHelper.getInstance(mContext);
	}

	public GetSystemMessageTask(Context mContext, View processBarLayout, MessageCenterAdapter adapter) {
		this.context = mContext;
		this.parent = processBarLayout;
		this.adapter = adapter;
		bar = new CommonProcessBar(context, false);
		helper = DBHelper.getInstance(mContext);
	}

	@Override
	protected void onPreExecute() {
		if (null != bar) {
			bar.show(parent);
		}
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		String ret = null;
		// Created on every run, because onPostExecute reads tempList whatever branch was taken.
		tempList = new ArrayList<SystemMessageData>();
		// 如果网络不可用,则从数据库取数据
		if (!CommonTools.isNetConnect(context)) {
			// Stored messages are loaded, yet the error text is still returned, so the view mode
			// shows a toast even while it shows data.
			helper.getSystemMessage(tempList);
			ret = context.getString(R.string.network_invalid);
		} else {
			String xml = NetOperator.doGet(CommandUtil.getInstance().getQuerySystemMessage());
			if (!TextUtils.isEmpty(xml)) {
				try {
					new XMLParser().parseQuerySystemMessageXml(xml, tempList);
					helper.insertSystemMessage(tempList);
				} catch (RetCodeException e) {
					// Skips the database write, but whatever the parser added before throwing
					// still reaches messageList if the list is non-empty.
					ret = e.getMessage();
				}
			} else {
				// 如果xml为空,则尝试从数据库中取数据
				helper.getSystemMessage(tempList);
				ret = context.getString(R.string.network_invalid);
			}
		}
		return ret;
	}

	@Override
	protected void onPostExecute(String result) {
		// An empty load leaves the previous global messages untouched rather than clearing them.
		if (tempList.size() > 0) {
			Consts.messageList.clear();
			Consts.messageList.addAll(tempList);
		}
		// bar exists only with the view constructor, so the toast and adapter refresh happen only
		// in that mode.
		if (null != bar) {
			bar.hide();
			// 网络请求没有成功,弹出toast
			if (!TextUtils.isEmpty(result)) {
				new CommonToast(context).showToast(result, 2000, Gravity.CENTER);
			}
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			}
		}
		if (null != handler) {
			// Sends what 0 after 1000 ms, whether or not loading succeeded.
			handler.sendEmptyMessageDelayed(0, 1000);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		Consts.messageList.clear();
		super.onCancelled();
	}

}
