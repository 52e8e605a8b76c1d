/*
 * Shows the registration screen: checks the typed username and password the same way the login
 * screen does and then hands them to RegisterTask. Field contents survive recreation through
 * onSaveInstanceState and onCreate, and leaving by back or home reports result 6 to the caller.
 */
package com.cn.alsalia;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;
import com.cn.alsalia.net.RegisterTask;
import com.cn.alsalia.ui.comment.CommonToast;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.umeng.analytics.MobclickAgent;

/**
 * <p>Title: RegisterActivity</p>
 * <p>Description: 注册界面</p>
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Restored from the saved state in onCreate and copied into the fields by initView.
	 */
	private String userName;
	private String password;
	private EditText userNameText;
	private EditText passwordText;
	private View parent;
	private CommonToast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, which reads these values.
		if(savedInstanceState != null){
			userName = savedInstanceState.getString("userName");
			password = savedInstanceState.getString("password");
		}
		if(TextUtils.isEmpty(Consts.userData.getUserID())){
			CommonTools.fillUserData(this);
		}
		setContentView(R.layout.activity_register);
		initView();
		super.setupActionBar(getResources().getString(R.string.register));
	}
	
	private void initView(){
		parent = findViewById(R.id.register_layout);
		userNameText = (EditText) findViewById(R.id.user_id);
		passwordText = (EditText) findViewById(R.id.password);
		Button registerBtn = (Button) findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(this);
		if(!TextUtils.isEmpty(userName))
			userNameText.setText(userName);
		if(!TextUtils.isEmpty(password))
			passwordText.setText(password);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home: 
			// Reports result 6, the same as the back key.
			setResult(6);
			finish();
			overridePendingTransition(R.anim.stay, R.anim.right_out);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.register_btn:
			//注册
			String username = userNameText.getText().toString().replace(" ", "");
			String pwd = passwordText.getText().toString();
			// Spaces are tested first: "a b" becomes "ab" (2 < 3) and is rejected, and an
			// all-space name gets this message instead of the empty one.
			if(username.length() < userNameText.getText().toString().length()){
				//用户名中包含空格，有歧义
				getToast().showToast(
						getString(R.string.email_connot_contain_blank), 
						2000, 
						Gravity.CENTER);
			}else if(TextUtils.isEmpty(username)){
				//用户名不能为空
				getToast().showToast(
						getString(R.string.username_cannot_null), 
						2000, 
						Gravity.CENTER);
			}else if(TextUtils.isEmpty(pwd)){
				//密码不能为空
				getToast().showToast(
						getString(R.string.password_cannot_null), 
						2000, 
						Gravity.CENTER);
			}else{
				// Both values are non-empty here, and the username has no spaces.
				new RegisterTask(this, parent).execute(username, pwd);
			}
			break;
		}
	}

	private CommonToast getToast(){
		if(toast == null)
			toast = new CommonToast(this);
		return toast;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		// Saved under the keys onCreate reads back.
		outState.putString("userName", userNameText.getText().toString());
		outState.putString("password", passwordText.getText().toString());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onBackPressed() {
		setResult(6);
		finish();
		overridePendingTransition(R.anim.stay, R.anim.right_out);
		super.onBackPressed();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause for Umeng analytics session tracking.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
