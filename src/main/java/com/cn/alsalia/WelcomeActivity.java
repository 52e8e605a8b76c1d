/*
 * Shows a splash screen while it prepares the user. A stored user is copied into the shared user
 * data and system messages are fetched; with none, a temporary account is registered. When a
 * message reaches the handler, it opens the next screen and closes the splash.
 */
package com.cn.alsalia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.actionbarsherlock.app.SherlockActivity;
import com.cn.alsalia.data.UserData;
import com.cn.alsalia.net.GetSystemMessageTask;
import com.cn.alsalia.net.RegisterTemporaryAccount;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.MySharedPreference;
import com.cn.alsalia.util.database.DBHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * <p>File: WelcomeActivity.java</p>
 * <p>Description: 欢迎界面</p>
 */
public class WelcomeActivity extends SherlockActivity {
	private Intent i;
	/**
	 * Handed to the background tasks; any message it receives moves on to the chosen screen.
	 */
	private static Handler handler;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		//首次启动进入引导页，否则进入主界面
		i = new Intent();
		// The guide screen opens until the stored second-load flag is set, then the main screen
		// opens.
		i.setClass(this, 
				MySharedPreference.getInstance().getSecondLoad(this) ? MainActivity.class : GuideActivity.class);
		handler = new Handler(Looper.getMainLooper()){
			
			@Override
			public void handleMessage(Message msg) {
				startActivity(i);
				finish();
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			}
			
		};
		DBHelper helper = DBHelper.getInstance(this);
		UserData user = helper.getCurrentUser();
		// A stored user counts if either its ID or its name is non-empty.
		if(user != null && 
				(!TextUtils.isEmpty(user.getUserID()) || 
				!TextUtils.isEmpty(user.getUserName()))){
			//有用户信息,使用用户信息直接登录
			Consts.userData.setUserID(user.getUserID());
			Consts.userData.setUserName(user.getUserName());
			Consts.userData.setMode(user.getMode());
			Consts.userData.setNickName(user.getNickName());
			Consts.userData.setSex(user.getSex());
			Consts.userData.setBirth(user.getBirth());
			//从服务器获取系统消息
			new GetSystemMessageTask(handler, this).execute();
		}else{
			//没有用户信息,直接注册一个临时帐号
			new RegisterTemporaryAccount(this, 
					1, 
					handler).execute();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
