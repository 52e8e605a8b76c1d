/*
 * Clears the app's file cache off the UI thread while a progress bar covers the given view. A null
 * result means success and triggers a confirmation toast; a failure carries the Throwable's
 * message instead.
 */
package com.cn.alsalia.nativetask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.cn.alsalia.R;
import com.cn.alsalia.ui.comment.CommonProcessBar;
import com.cn.alsalia.ui.comment.CommonToast;
import com.cn.alsalia.util.FileOperator;

/**
 * 本地执行清空缓存任务
 *
 */
public class ClearCacheTask extends AsyncTask<Void, String, String>{
	private CommonProcessBar processbar;
	private View panel;
	private Context mContext;
	public ClearCacheTask(View v) {
		mContext = v.getContext();
		panel = v;
	}
	@Override
	protected void onPreExecute() {
		processbar = new CommonProcessBar(mContext, false);
		processbar.show(panel);
		super.onPreExecute();
	}
	@Override
	protected String doInBackground(Void... params) {
		try{
			FileOperator.clearAllCache();
			return null;
		}catch(Throwable t){
			return t.getMessage();
		}
	}
	@Override
	protected void onPostExecute(String result) {
		processbar.hide();
		if(TextUtils.isEmpty(result))
			new CommonToast(mContext).showToast(mContext.getString(R.string.cache_clear_success), 2000, Gravity.CENTER);
		super.onPostExecute(result);
	}
}
