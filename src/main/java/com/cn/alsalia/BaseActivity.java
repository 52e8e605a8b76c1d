package com.cn.alsalia;

import android.text.Html;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * 带返回按钮的Activity基类
 */
public class BaseActivity extends SherlockActivity {

	/**
	 * Shows the title in the app's colour and enables Home as up.
	 */
	protected void setupActionBar(String title) {
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#7f53c6'>" + title + "</font>"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
