/*
 * Logs a user in from params[0] (user name) and params[1] (password), which is hashed with
 * CommonTools.md5 before CommandUtil builds the login URL. On a non-empty reply it fills
 * Consts.userData, sets the OFFICIAL mode, fetches the portrait if a path came back, saves the
 * user, then asks for the account's remaining days. Any error text becomes the result.
 * onPostExecute toasts that error, or on success toasts, sets result code 5, opens
 * CompleteUserInfoActivity and finishes the current activity.
 */
package com.cn.alsalia.net;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.cn.alsalia.CompleteUserInfoActivity;
import com.cn.alsalia.R;
import com.cn.alsalia.exception.RetCodeException;
import com.cn.alsalia.mode.CurrentUserMode;
import com.cn.alsalia.ui.comment.CommonProcessBar;
import com.cn.alsalia.ui.comment.CommonToast;
import com.cn.alsalia.util.CommandUtil;
import com.cn.alsalia.util.CommonNetTools;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.NetOperator;
import com.cn.alsalia.util.database.DBHelper;
import com.cn.alsalia.xmlparser.XMLParser;

public class LoginTask extends AsyncTask<String, String, String> {
	private View parent;
	private Activity ac;
	private DBHelper helper;
	private XMLParser parser;
	private CommonProcessBar processbar;

	public LoginTask(Activity ac, View parent) {
		this.parent = parent;
		this.ac = ac;
		helper = DBHelper.getInstance(ac);
		parser = new XMLParser();
	}

	@Override
	protected void onPreExecute() {
		// Created here and hidden without a null check in onPostExecute, so both callbacks must
		// run on the same task.
		processbar = new CommonProcessBar(ac, false);
		processbar.show(parent);
	}

	@Override
	protected String doInBackground(String... params) {
		// 网络请求是否抛出异常或者请求失败
		String error = null;
		if (!CommonTools.isNetConnect(ac)) {
			error = ac.getString(R.string.network_invalid);
		} else {
			String password = CommonTools.md5(params[1]);
			String userName = params[0];
			String url = CommandUtil.getInstance().login(userName, password);
			String xml = NetOperator.doGet(url);
			// 写账户的过程必须确保有网络
			if (!TextUtils.isEmpty(xml)) {
				try {
					// Fills the shared Consts.userData and returns the portrait path; a
					// RetCodeException from here or later becomes the returned error.
					String portraitPath = parser.parseLoginXml(Consts.userData, xml);
					Consts.userData.setMode(CurrentUserMode.OFFICIAL);
					if (!TextUtils.isEmpty(portraitPath)) {
						Bitmap portrait = CommonTools.getUserPortrait(portraitPath, ac);
						// A missing portrait does not fail the login; the user is still saved,
						// with the path as returned.
						if (portrait != null) {
							Consts.userData.setPortrait(portrait);
						}
					}
					helper.insertUser2DB(Consts.userData, portraitPath);
					// 正式登录之后，向服务器请求账户使用期间剩余的天数
					error = CommonNetTools.getInstance().getAccountDayDiff(parser, helper, ac);
					// An empty string from the day-count request counts as success.
					if (TextUtils.isEmpty(error)) {
						error = null;
					}
				} catch (RetCodeException e) {
					e.printStackTrace();
					error = e.getMessage();
				}
			} else {
				error = ac.getString(R.string.network_invalid);
			}
		}
		return error;
	}

	@Override
	protected void onPostExecute(String result) {
		processbar.hide();
		if (!TextUtils.isEmpty(result)) {
			new CommonToast(ac).showToast(result, 2000, Gravity.CENTER);
		} else {
			// 登录成功弹出Toast
			new CommonToast(ac).showToast(ac.getResources().getString(R.string.login_success), 2000, Gravity.BOTTOM);
			Intent i = new Intent();
			i.setClass(ac, CompleteUserInfoActivity.class);
			// Set before finish so that the calling activity receives code 5.
			ac.setResult(5);
			ac.startActivity(i);
			ac.finish();
			// Called after finish so the new screen slides in from the right.
			ac.overridePendingTransition(R.anim.right_in, R.anim.stay);
		}
	}
}
