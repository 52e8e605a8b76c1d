/*
 * Sends a password-recovery request URL and reports the outcome under a progress bar. On success
 * it closes the input dialog and shows a notice with a single acknowledge button; on failure it
 * shows the message in a toast. The constructor also hooks the activity's stop event, so the
 * progress bar is hidden if the screen stops during the request.
 */
package com.cn.alsalia.net;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.cn.alsalia.LoginActivity;
import com.cn.alsalia.R;
import com.cn.alsalia.exception.RetCodeException;
import com.cn.alsalia.ui.comment.CommonProcessBar;
import com.cn.alsalia.ui.comment.CommonToast;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.NetOperator;
import com.cn.alsalia.xmlparser.XMLParser;

/**
 * 网络执行找回密码请求，成功后关闭输入Dialog并弹出提示
 *
 */
public class FindPwdTask extends AsyncTask<String,String,String>{
	private CommonProcessBar processBar;
	private Dialog mDialog;
	private Context context;
	private View panel;
	public FindPwdTask(Dialog dialog,Context context,View panel){
		mDialog = dialog;
		this.context = context;
		this.panel = panel;
		((LoginActivity)context).setOnActivityStopListener(new LoginActivity.OnActivityStopListener() {
			@Override
			public void onStop() {
				if(processBar != null)
					processBar.hide();
			}
		});
	}
	@Override
	protected void onPreExecute() {
		processBar = new CommonProcessBar(context, false);
		processBar.show(panel);
		super.onPreExecute();
	}
	@Override
	protected String doInBackground(String... params) {
		if(!CommonTools.isNetConnect(context)){
			return context.getString(R.string.network_invalid);
		}else{
			// The caller supplies the complete request URL as the only parameter; an empty
			// response is treated as no network.
			String url = params[0];
			String data = NetOperator.doGet(url);
			if(TextUtils.isEmpty(data))
				return context.getString(R.string.network_invalid);
			else{
				try {
					XMLParser parser = new XMLParser();
					// A null return means the reply parsed without a RetCodeException; that
					// exception's message becomes the toast text otherwise.
					parser.parseCommonXml(data);
					return null;
				} catch (RetCodeException e) {
					return e.getMessage();
				}
			}
		}
	}
	@Override
	protected void onPostExecute(String result) {
		processBar.hide();
		if(TextUtils.isEmpty(result)){
			mDialog.dismiss();
			new AlertDialog.Builder(context)
				.setMessage(context.getString(R.string.findpwd_success)).setTitle(context.getString(R.string.dialog_notice))
				.setNegativeButton(context.getString(R.string.i_know), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
		}else{
			new CommonToast(context).showToast(result, 2000, Gravity.CENTER);
		}
		super.onPostExecute(result);
	}
}
