/*
 * Shows the login screen and signs the user in either with a typed username and password or
 * through Sina or Tencent microblog accounts. A typed login is checked locally and then handed to
 * LoginTask. For each microblog, stored authorization data is checked first: with none, the SDK
 * authorization runs, its callback saves the token through SocialHelper and then starts the
 * matching login task. Without stored data the task starts at once. Activity results are split
 * between the Tencent WebView authorization (request 12) and everything else, which may close the
 * screen and is forwarded to the Sina SSO handler. Field contents survive recreation through
 * onSaveInstanceState, onCreate and initView.
 */
package com.cn.alsalia;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.cn.alsalia.net.LoginTask;
import com.cn.alsalia.net.SinaMicroBlogLoginTask;
import com.cn.alsalia.net.TencentMicroBlogLoginTask;
import com.cn.alsalia.ui.comment.CommonToast;
import com.cn.alsalia.ui.comment.dialog.FindPasswordDialog;
import com.cn.alsalia.util.CommandUtil;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.SocialHelper;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

/**
 * <p>Title: LoginActivity</p>
 * <p>Description: 登录界面</p>
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Values restored from the saved state in onCreate; initView copies them into the two fields
	 * when non-empty.
	 */
	private String userName;
	private String password;
	private EditText userNameText;
	private EditText passwordText;
	/**
	 * Root layout view passed to every login task started here.
	 */
	private View parent;
	private CommonToast toast;
	//---------------------微博--------------------------
	//新浪微博
    private Weibo mWeiBo;
    /**
     * Created on the first Sina login attempt; onActivityResult forwards results to it only once
     * it exists.
     */
    private SsoHandler mSsoHandler;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, which reads userName and password to refill the fields.
		if(savedInstanceState != null){
			userName = savedInstanceState.getString("userName");
			password = savedInstanceState.getString("password");
		}
		// Fills the shared user data when it has no user ID yet.
		if(TextUtils.isEmpty(Consts.userData.getUserID())){
			CommonTools.fillUserData(this);
		}
		setContentView(R.layout.activity_login);
		initView();
		super.setupActionBar(getResources().getString(R.string.login));
	}
	
	private void initView(){
		parent = findViewById(R.id.login_layout);
		userNameText = (EditText) findViewById(R.id.user_id);
		passwordText = (EditText) findViewById(R.id.password);
		Button loginBtn = (Button) findViewById(R.id.login_btn);
		TextView registerText = (TextView) findViewById(R.id.go_to_register_view);
		TextView findPasswordText = (TextView) findViewById(R.id.find_password);
		ImageView thirdPartLoginTencent = (ImageView) findViewById(R.id.thirdpart_login_tencent_microblog);
		ImageView thirdPartLoginSina = (ImageView) findViewById(R.id.thirdpart_login_sina_microblog);
		loginBtn.setOnClickListener(this);
		registerText.setOnClickListener(this);
		findPasswordText.setOnClickListener(this);
		thirdPartLoginTencent.setOnClickListener(this);
		thirdPartLoginSina.setOnClickListener(this);
		if(!TextUtils.isEmpty(userName))
			userNameText.setText(userName);
		if(!TextUtils.isEmpty(password))
			passwordText.setText(password);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home: {
			// Leaving through the home button reports result 6, the same as the back key.
			setResult(6);
			finish();
			overridePendingTransition(R.anim.stay, R.anim.right_out);
			break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.login_btn:
			//登录
			String username = userNameText.getText().toString().replace(" ", "");
			String pwd = passwordText.getText().toString();
			// The space check comes before the empty check, so input "a b" becomes "ab" (length 2
			// < 3) and shows the blank-space message, and "   " shows that same message rather
			// than the empty-username one.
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
				// At this point the username contains no spaces, while the password is sent
				// exactly as typed.
				new LoginTask(this, parent).execute(username, pwd);
			}
			break;
		case R.id.find_password:
			getFindPwdDialog().show();
			break;
		case R.id.go_to_register_view:
			//去注册页面
			Intent i = new Intent();
			i.setClass(this, RegisterActivity.class);
			// Request code 7 is not 12, so its result goes through the general branch of
			// onActivityResult, where result 5 closes this screen too.
			startActivityForResult(i, 7);
			overridePendingTransition(R.anim.right_in, R.anim.stay);
			break;
		case R.id.thirdpart_login_sina_microblog:
			sinaLogin();
			break;
		case R.id.thirdpart_login_tencent_microblog:
			tencentMicroBlogLogin();
			break;
		}
	}

	/**
	 * Creates one toast lazily and reuses it for every message.
	 */
	private CommonToast getToast(){
		if(toast == null)
			toast = new CommonToast(this);
		return toast;
	}
	
	/**
	 * 登录到新浪微博
	 */
	private void sinaLogin(){
    	// With stored Sina authorization data, login starts directly; otherwise SSO authorization
    	// runs first and SinaAuthDialogListener continues the login.
    	if(!SocialHelper.checkSinaAuthorizeData(this)){
    		//未绑定新浪微博
        	if(mWeiBo == null)
        		mWeiBo=Weibo.getInstance("YOUR_SINA_APP_KEY", "http://sns.whalecloud.com/sina2/callback", "follow_app_official_microblog");
        	// The handler is kept and reused on later clicks, so onActivityResult can reach it.
        	if(mSsoHandler == null)
        		mSsoHandler = new SsoHandler(this, mWeiBo);
        	// The SSO result returns through onActivityResult, which calls authorizeCallBack on
        	// this handler.
        	mSsoHandler.authorize(new SinaAuthDialogListener(), 
        			"com.cn.alsalia");
    	}else{
    		//已绑定过新浪微博
    		new SinaMicroBlogLoginTask(parent, this).execute(
    				CommandUtil.getInstance().getUserIDFromSinaMicroBlog(this));
    	}
    }
	private void tencentMicroBlogLogin(){
		// The app ID comes from the Tencent SDK config; Long.valueOf throws NumberFormatException
		// if the property is missing or not numeric.
		if(!SocialHelper.checkTencentAuthorizeData(this)){
			//未绑定腾讯微博
			long appID = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
			String appSecret = Util.getConfig().getProperty("APP_KEY_SEC");
			tencentAuth(appID, appSecret);
		}else{
			//已绑定过腾讯微博
			new TencentMicroBlogLoginTask(parent, this).execute(
    				CommandUtil.getInstance().getUserInfoFromTencentMicroblog(this));
		}
	}
	
	private void tencentAuth(long appID, String appSecret){
		// The listener must be registered before auth; every TencentAuthListener outcome
		// unregisters it again.
		AuthHelper.register(this, appID, appSecret, new TencentAuthListener());//第三个参数为微博认证回调的实现
		AuthHelper.auth(this, "");//进行授权认证
	}
	
	/**
	 * 新浪微博登录 回调类
	 */
	class SinaAuthDialogListener implements WeiboAuthListener {

		@Override
		public void onCancel() {
			//新浪微博登录取消回调事件
			Log.e("alsalia", "sina onCancel");
		}

		@Override
		public void onComplete(Bundle bundle) {
			//openAPI 用户认证成功时回调
			//微博OAuth2返回的交换access token时需要用到的授权码。
			//通过此code可以获得用户的access token
			String code = bundle.getString("code");
			// Only a bundle without an authorization code is handled, where the token and expiry
			// arrive directly in the bundle.
			if(code == null){
				Oauth2AccessToken o2at = SocialHelper.getSinaAccessTokenObj(
						bundle.getString("access_token"), 
						bundle.getString("expires_in"));
				// Only a valid session saves the data and starts the login; an invalid token ends
				// here with no message.
				if (o2at.isSessionValid()) {
					//完成登录，到此可以获得access token（访问令牌)
					SocialHelper.saveSinaMicroBlogData(bundle, LoginActivity.this);
					getToast().showToast(
							getString(R.string.sina_weibo_bind_success), 
							2000, 
							Gravity.BOTTOM);
					//尝试使用新浪微博登录
					new SinaMicroBlogLoginTask(parent, LoginActivity.this)
					.execute(CommandUtil.getInstance().getUserIDFromSinaMicroBlog(LoginActivity.this));
				}
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			//用户授权发生错误回调事件
			getToast().showToast(e.getMessage(), 2000, Gravity.CENTER);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			//用户授权发生异常回调事件
			getToast().showToast(e.getMessage(), 2000, Gravity.CENTER);
		}

	}
	
	/**
	 * 腾讯微博注册回调类
	 */
	private class TencentAuthListener implements OnAuthListener{

		@Override
		public void onAuthFail(int errorCode, String msg) {
			//腾讯微博授权失败回调事件
			getToast().showToast(msg, 2000, Gravity.CENTER);
			// Unregisters so a later attempt can register a fresh listener.
			AuthHelper.unregister(LoginActivity.this);
		}

		@Override
		public void onAuthPassed(String username, WeiboToken token) {
			//腾讯微博授权成功回调事件
			SocialHelper.saveTencentMicroBlogData(token, LoginActivity.this);
			// Unregistered after the token is saved and before the login task starts.
			AuthHelper.unregister(LoginActivity.this);//取消认证的回调实现
			getToast().showToast(
					getString(R.string.tencent_weibo_bind_success), 
					2000, 
					Gravity.CENTER);
			//尝试使用腾讯微博登录
			new TencentMicroBlogLoginTask(parent, LoginActivity.this)
			.execute(CommandUtil.getInstance().getUserInfoFromTencentMicroblog(LoginActivity.this));//尝试登录
		}

		@Override
		public void onWeiBoNotInstalled() {
			//未安装腾讯微博客户端回调事件
			Intent i = new Intent(LoginActivity.this, Authorize.class);
			// Falls back to the SDK's WebView Authorize screen; request 12 is handled in
			// onActivityResult without registering again.
			startActivityForResult(i, 12);
			AuthHelper.unregister(LoginActivity.this);
		}

		@Override
		public void onWeiboVersionMisMatch() {
			//腾讯微博客户端版本不支持SSO回调事件
			Intent i = new Intent(LoginActivity.this, Authorize.class);
			startActivityForResult(i, 12);
			AuthHelper.unregister(LoginActivity.this);
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
    	// Request 12 comes back from the WebView authorization; stored data is checked again
    	// because that screen saves it itself.
    	if(requestCode == 12){
    		//WebView中腾讯微博授权回调事件,不必重复注册回调或者关闭认证服务
    		//即 如果刚刚使用WebView授权成功，直接尝试获取access_token进行登录
    		if(SocialHelper.checkTencentAuthorizeData(this)){
    			//已绑定过腾讯微博
				new TencentMicroBlogLoginTask(parent, this).execute(
	    				CommandUtil.getInstance().getUserInfoFromTencentMicroblog(this));
			}
    	}else{
    		// Result 5 from any other request closes this screen and passes 5 on to the caller.
    		if(resultCode == 5){
                setResult(resultCode);
                finish();
                overridePendingTransition(R.anim.stay, R.anim.right_out);
            }
            //在sso登陆完成后做sso2.0 回调处理工作
            if(mSsoHandler != null){
                // Every result except request 12 is forwarded once the Sina handler exists, so the
                // SSO flow can finish.
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
    	}
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		// Saved under the same keys that onCreate reads back.
		outState.putString("userName", userNameText.getText().toString());
		outState.putString("password", passwordText.getText().toString());
		super.onSaveInstanceState(outState);
	}
	
	private FindPasswordDialog findPwdDialog;
	/**
	 * Builds the dialog on first use and shows the same instance on later clicks.
	 */
	private FindPasswordDialog getFindPwdDialog(){
		if(findPwdDialog == null)
			findPwdDialog = new FindPasswordDialog(this);
		return findPwdDialog;
	}

	@Override
	public void onBackPressed() {
		// Back reports result 6, matching the home button.
		setResult(6);
		finish();
		overridePendingTransition(R.anim.stay, R.anim.right_out);
		super.onBackPressed();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause so Umeng analytics can track the session.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The listener is notified from onPause, not from onStop.
		if(listener != null)
			listener.onStop();
	}
	private OnActivityStopListener listener;
	/**
	 * Holds one listener; each call replaces the previous one, and null turns notification off.
	 */
	public void setOnActivityStopListener(OnActivityStopListener l){
		listener = l;
	}
	public interface OnActivityStopListener{
		public void onStop();
	}
	
}
