/*
 * Fetches the issue list of one class in the background and parses it into a private list. On
 * success the task appends that list to the caller's list and refreshes the adapter. A progress
 * bar covers the request, and the loading status moves from LODING to LOADED or UNLOADED depending
 * on the outcome.
 */
package com.cn.alsalia.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.cn.alsalia.R;
import com.cn.alsalia.data.ClassIssueData;
import com.cn.alsalia.exception.RetCodeException;
import com.cn.alsalia.mode.LoadingStatus;
import com.cn.alsalia.ui.comment.CommonProcessBar;
import com.cn.alsalia.ui.comment.CommonToast;
import com.cn.alsalia.ui.comment.adapter.ClassIntroductionAdapter;
import com.cn.alsalia.util.CommandUtil;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.NetOperator;
import com.cn.alsalia.xmlparser.XMLParser;

import java.util.ArrayList;

/**
 * Query class issue data.
 */
public class QueryClassIntroductionTask extends AsyncTask<Void, String, String> {
	private CommonProcessBar bar;
	private ClassIntroductionAdapter adapter;
	private View parent;
	private Context mContext;
	private ArrayList<ClassIssueData> classIssueList, tempList;
	/**
	 * Starts as the caller's status object, but each assignment below only replaces this field's
	 * reference and leaves the caller's variable unchanged.
	 */
	private volatile LoadingStatus classIssueLoadingStatus = null;
	private int classID;

	public QueryClassIntroductionTask(View processBarLayout,
			ClassIntroductionAdapter adapter,
			ArrayList<ClassIssueData> classIssueList, int classid,
			LoadingStatus _classIssueLoadingStatus) {
		this.classIssueList = classIssueList;
		this.adapter = adapter;
		this.classIssueLoadingStatus = _classIssueLoadingStatus;
		parent = processBarLayout;
		classID = classid;
		mContext = parent.getContext();
	}

	@Override
	protected void onPreExecute() {
		bar = new CommonProcessBar(mContext, false);
		bar.show(parent);
		classIssueLoadingStatus = LoadingStatus.LODING;
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		String errorMsg = null;
		if (!CommonTools.isNetConnect(mContext)) {
			errorMsg = mContext.getString(R.string.network_invalid);
		} else {
			String url = CommandUtil.getInstance().queryClassIssue(classID);
			String xml = NetOperator.doGet(url);
			if (TextUtils.isEmpty(xml)) {
				errorMsg = mContext.getString(R.string.network_invalid);
			} else {
				try {
					// Parsing into a fresh list keeps the caller's list untouched until
					// onPostExecute runs on the UI thread.
					tempList = new ArrayList<ClassIssueData>();
					new XMLParser().parseQueryClassIssueXml(xml, tempList);
					errorMsg = null;
				} catch (RetCodeException e) {
					errorMsg = e.getMessage();
				}
			}
		}
		return errorMsg;
	}

	@Override
	protected void onPostExecute(String result) {
		bar.hide();
		// A non-empty result means failure: the message is shown for five seconds and nothing is
		// added.
		if (!TextUtils.isEmpty(result)) {
			new CommonToast(mContext).showToast(result, 5000,
					Gravity.BOTTOM);
			classIssueLoadingStatus = LoadingStatus.UNLOADED;
		} else if (tempList != null) {
			classIssueList.addAll(tempList);
			adapter.notifyDataSetChanged();
			classIssueLoadingStatus = LoadingStatus.LOADED;
		} else {
			classIssueLoadingStatus = LoadingStatus.UNLOADED;
		}
		super.onPostExecute(result);
	}
}
