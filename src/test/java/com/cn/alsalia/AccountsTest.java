package com.cn.alsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.alsalia.data.UserData;
import com.cn.alsalia.exception.RetCodeException;
import com.cn.alsalia.mode.CurrentUserMode;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.NetOperator;
import com.cn.alsalia.util.SocialHelper;
import com.cn.alsalia.util.database.DBHelper;
import com.cn.alsalia.xmlparser.XMLParser;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AccountsTest extends AppHarness {
	private final Context app = RuntimeEnvironment.getApplication();
	private MainActivity main;
	private Intent loginRequest;
	private static int count;

	static String unique() {
		return "u" + System.nanoTime() % 1000000 + count++ + "+cards@example.cn";
	}

	/** A value as the query carries it. */
	static String query(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	static String md5(String s) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
	}

	static UserData current() {
		return DBHelper.getInstance(RuntimeEnvironment.getApplication()).getCurrentUser();
	}

	/** The first start makes a temporary account; Main's footprint tab then asks for a login. */
	LoginActivity openLogin() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		nextStarted();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.pager_footprint_btn).performClick();
		loginRequest = nextStarted();
		return launch(loginRequest);
	}

	static void submit(Activity a, int button, String name, String pwd) {
		((EditText) a.findViewById(R.id.user_id)).setText(name);
		((EditText) a.findViewById(R.id.password)).setText(pwd);
		a.findViewById(button).performClick();
	}

	static void assertSent(String query) {
		assertTrue(query, runUntil(() -> server.requests().contains("/test/index.php?" + query)));
	}

	static void assertProfileOpens(Activity from, int result) {
		assertEquals(CompleteUserInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(result, shadowOf(from).getResultCode());
		assertTrue(from.isFinishing());
	}

	/** Main's answer to a login on the footprint tab: it reloads that tab for the new user and switches to it. */
	void assertMainReloads(int result) {
		shadowOf(main).receiveResult(loginRequest, result, null);
		assertSent("cmd=queryfootprint&userid=" + Consts.userData.getUserID() + "&startrow=0");
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager_container);
		assertTrue(runUntil(() -> pager.getCurrentItem() == 2));
	}

	@Test
	public void loginOpensProfileAndMainReloadsTheTab() throws Exception {
		String name = unique();
		int id = server.addOfficialUser(name, "secret", 4);
		LoginActivity login = openLogin();
		submit(login, R.id.login_btn, name, "wrong");
		assertTrue(runUntil(() -> "用户名或密码错误".equals(lastToast())));
		assertFalse(login.isFinishing());
		submit(login, R.id.login_btn, name, "secret");
		assertProfileOpens(login, 5);
		assertSent("cmd=login&username=" + query(name) + "&password=" + md5("secret"));
		assertSent("cmd=queryusertime&userid=" + id);
		assertEquals(5, Consts.CLASS_TODAY);
		assertEquals(CurrentUserMode.OFFICIAL, current().getMode());
		assertEquals(String.valueOf(id), current().getUserID());
		assertMainReloads(5);
	}

	@Test
	public void registerMakesTheTemporaryAccountOfficialOrRegistersAnew() throws Exception {
		LoginActivity login = openLogin();
		String tempId = Consts.userData.getUserID();
		login.findViewById(R.id.go_to_register_view).performClick();
		Intent request = nextStarted();
		RegisterActivity register = launch(request);
		String taken = unique(), name = unique();
		server.addOfficialUser(taken, "pw", 0);
		// Another temporary account kept on the device stays as it is.
		UserData kept = new UserData();
		kept.setUserID("99");
		kept.setUserName("tmp_99");
		kept.setMode(CurrentUserMode.TEMPORARY);
		DBHelper.getInstance(app).insertUser2DB(kept, null);
		DBHelper.getInstance(app).insertUser2DB(Consts.userData, null);
		submit(register, R.id.register_btn, taken, "pw");
		assertTrue(runUntil(() -> "该邮箱已被注册".equals(lastToast())));
		submit(register, R.id.register_btn, name, "pw2");
		assertProfileOpens(register, 5);
		assertSent("cmd=temptoofficial&username=" + query(name) + "&password=" + md5("pw2") + "&userid=" + tempId);
		shadowOf(login).receiveResult(request, 5, null);
		assertEquals(5, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
		UserData stored = current();
		assertEquals(tempId, stored.getUserID());
		assertEquals(name, stored.getUserName());
		assertEquals(CurrentUserMode.OFFICIAL, stored.getMode());
		try (Cursor c = DBHelper.getInstance(app).getReadableDatabase().rawQuery(
				"SELECT username, accountmode FROM user WHERE userid=?", new String[] { "99" })) {
			assertTrue(c.moveToFirst());
			assertEquals("tmp_99", c.getString(0));
			assertEquals(CurrentUserMode.TEMPORARY.ordinal(), c.getInt(1));
		}
		// Now official: registering again makes a new account, under a plain name this time.
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String other = "tom" + count++ + System.nanoTime() % 1000000;
		submit(again, R.id.register_btn, other, "pw3");
		assertProfileOpens(again, 5);
		assertSent("cmd=register&username=" + other + "&password=" + md5("pw3"));
		assertEquals(other, current().getUserName());
		assertNotEquals(tempId, current().getUserID());
		assertMainReloads(5);
	}

	@Test
	public void profileChangesAreUploadedShownAndStored() throws Exception {
		String name = unique();
		int id = server.addOfficialUser(name, "pw", 0);
		submit(openLogin(), R.id.login_btn, name, "pw");
		CompleteUserInfoActivity profile = launch(nextStarted());
		TextView nick = (TextView) profile.findViewById(R.id.profile_nickname);
		ImageView portrait = (ImageView) profile.findViewById(R.id.profile_portrait);
		assertEquals(120, ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth());
		profile.findViewById(R.id.profile_nickname_row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.user_nickname)).setText("小明");
		d.findViewById(R.id.ok_btn).performClick();
		assertTrue(runUntil(() -> nick.getText().toString().equals("小明") && "资料已更新".equals(lastToast())));
		assertEquals("updateuserinfo_ext", server.lastUpload().get("cmd"));
		assertEquals(URLEncoder.encode("小明", "UTF-8"), server.lastUpload().get("nickname"));
		profile.findViewById(R.id.profile_gender_row).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gender_female).performClick();
		assertTrue(runUntil(() -> visibleTexts(profile.findViewById(R.id.profile_gender_row)).contains("女")));
		assertEquals("%E5%A5%B3", server.lastUpload().get("sex"));
		profile.findViewById(R.id.profile_birth_row).performClick();
		d = ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.date_picker)).updateDate(1990, 4, 6);
		d.findViewById(R.id.ok_btn).performClick();
		assertTrue(runUntil(() -> visibleTexts(profile.findViewById(R.id.profile_birth_row)).contains("1990-05-06")));
		assertEquals("1990-05-06", server.lastUpload().get("birthday"));
		profile.findViewById(R.id.profile_portrait_row).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.take_portrait_by_gallery).performClick();
		Intent gallery = nextStarted();
		File picked = new File(((Uri) gallery.getParcelableExtra("output")).getPath());
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, null);
		assertTrue(runUntil(() -> ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth() == 80));
		assertEquals("updateheadphoto", server.lastUpload().get("cmd"));
		assertTrue(server.lastUpload().containsKey("files[0]"));
		assertTrue(new File(Consts.FOLDER_NAME + "/portrait/" + id + ".png").exists());
		assertFalse(picked.exists());
		UserData stored = current();
		assertEquals("小明", stored.getNickName());
		assertEquals(2, stored.getSex());
		assertEquals("1990-05-06", stored.getBirth());
		assertEquals(server.baseUrl() + "/media/head/" + id + ".png", DBHelper.getInstance(app).getCurrentUserPortraitUrl());
		assertEquals("小明", Consts.userData.getNickName());
		assertEquals(2, Consts.userData.getSex());
		assertEquals("1990-05-06", Consts.userData.getBirth());
		assertEquals(80, Consts.userData.getPortrait().getWidth());
		serverDown();
		profile.findViewById(R.id.profile_nickname_row).performClick();
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.user_nickname)).setText("小红");
		d.findViewById(R.id.ok_btn).performClick();
		assertTrue(runUntil(() -> "网络连接失败".equals(lastToast())));
		assertEquals("小明", nick.getText().toString());
		assertEquals("小明", Consts.userData.getNickName());
		assertEquals("小明", current().getNickName());

		// A portrait that never comes is asked for a few times only, so the app's later tasks still run.
		Consts.userData.setPortrait(null);
		new File(Consts.FOLDER_NAME + "/portrait/" + id + ".png").delete();
		DBHelper.getInstance(app).updateUserInfo(current(), server.baseUrl() + "/media/head/1.png");
		Robolectric.buildActivity(CompleteUserInfoActivity.class).setup();
		boolean[] later = { false };
		AsyncTask.SERIAL_EXECUTOR.execute(() -> later[0] = true);
		assertTrue(runUntil(() -> later[0]));
	}

	@Test
	public void badInputShowsTheToastAndSendsNothing() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		int before = server.requests().size();
		for (Activity a : new Activity[] { login, register }) {
			int button = a == login ? R.id.login_btn : R.id.register_btn;
			submit(a, button, "a b@example.cn", "pw");
			assertEquals("用户名中不能包含空格", lastToast());
			submit(a, button, "", "pw");
			assertEquals("用户名不能为空", lastToast());
			submit(a, button, "a@example.cn", "");
			assertEquals("密码不能为空", lastToast());
		}
		login.findViewById(R.id.find_password).performClick();
		Dialog find = ShadowDialog.getLatestDialog();
		((EditText) find.findViewById(R.id.email_address)).setText("  ");
		find.findViewById(R.id.reset_btn).performClick();
		assertEquals("邮箱地址不能为空", lastToast());
		Thread.sleep(500);
		assertFalse(server.requests().subList(before, server.requests().size()).stream()
				.anyMatch(r -> r.matches(".*cmd=(login|register|temptoofficial|getpwd).*")));
	}

	@Test
	public void findPasswordSendsTheAddressAndShowsTheResult() throws Exception {
		String name = unique();
		server.addOfficialUser(name, "pw", 0);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.find_password).performClick();
		Dialog find = ShadowDialog.getLatestDialog();
		EditText mail = (EditText) find.findViewById(R.id.email_address);
		mail.setText("nobody@example.cn");
		find.findViewById(R.id.reset_btn).performClick();
		assertTrue(runUntil(() -> "该邮箱尚未注册".equals(lastToast())));
		assertTrue(find.isShowing());
		mail.setText(" " + name);
		find.findViewById(R.id.reset_btn).performClick();
		assertTrue(runUntil(() -> !find.isShowing()));
		assertSent("cmd=getpwd&username=" + query(name));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(done.isShowing());
		assertEquals("重置密码邮件已发送，请查收", shadowOf(done).getMessage().toString());
	}

	@Test
	public void sinaLoginStoresTheTokenAndReusesIt() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.thirdpart_login_sina_microblog).performClick();
		assertProfileOpens(login, 13);
		String token = Util.getSharePersistent(app, "SINA_ACCESS_TOKEN");
		assertTrue(server.requests().contains("/2/account/get_uid.json?access_token=" + token));
		String id = Consts.userData.getUserID();
		assertTrue(server.requests().stream().anyMatch(r -> r.matches(".*cmd=login&nocheck=1&cooperateaccount=\\d+&cooperatetype=1")));
		assertEquals(id, current().getUserID());
		assertTrue(current().getUserName().startsWith("sina_"));
		assertMainReloads(13);
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.findViewById(R.id.thirdpart_login_sina_microblog).performClick();
		assertProfileOpens(again, 13);
		assertEquals(token, Util.getSharePersistent(app, "SINA_ACCESS_TOKEN"));
		assertEquals(id, Consts.userData.getUserID());
		// Refused asks free their connection: after more of them than the pool holds, the next still gets through.
		for (int i = 0; i < 6; i++) {
			assertNull(NetOperator.getSinaMicroBlogUserID(server.baseUrl() + "/2/none"));
			assertNull(NetOperator.getTencentMicroBlogUserInfo(server.baseUrl() + "/api/none"));
		}
		assertNotNull(NetOperator.getSinaMicroBlogUserID(server.baseUrl() + "/2/account/get_uid.json?access_token=" + token));
	}

	@Test
	public void tencentLoginGoesThroughAuthorizeThenReusesTheToken() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.thirdpart_login_tencent_microblog).performClick();
		Intent authorize = nextStarted();
		assertEquals(Authorize.class.getName(), authorize.getComponent().getClassName());
		launch(authorize);
		shadowOf(login).receiveResult(authorize, Activity.RESULT_OK, null);
		assertProfileOpens(login, 14);
		String token = Util.getSharePersistent(app, "ACCESS_TOKEN"), openId = Util.getSharePersistent(app, "OPEN_ID");
		assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("/api/user/info?") && r.contains("&access_token="
				+ token + "&openid=" + openId + "&")));
		assertSent("cmd=login&nocheck=1&cooperateaccount=qq_" + openId + "&cooperatetype=0");
		assertEquals("tqq_qq_" + openId, current().getUserName());
		assertMainReloads(14);
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.findViewById(R.id.thirdpart_login_tencent_microblog).performClick();
		assertProfileOpens(again, 14);
		assertEquals(token, Util.getSharePersistent(app, "ACCESS_TOKEN"));
	}

	@Test
	public void loginReplyMapsSexAndThrowsTheServersMessage() throws Exception {
		XMLParser p = new XMLParser();
		UserData u = new UserData();
		String reply = "<r><ret retcode=\"0\" retmsg=\"\" userid=\"9\" username=\"a@b.cn\"/><item nickname=\"小明\" sex=\"%s\""
				+ " birthday=\"2000-01-02\" headphoto=\"http://h/9.png\"/></r>";
		assertEquals("http://h/9.png", p.parseLoginXml(u, String.format(reply, "女")));
		assertEquals("9", u.getUserID());
		assertEquals("a@b.cn", u.getUserName());
		assertEquals("小明", u.getNickName());
		assertEquals("2000-01-02", u.getBirth());
		assertEquals(2, u.getSex());
		p.parseLoginXml(u, String.format(reply, "男"));
		assertEquals(1, u.getSex());
		p.parseLoginXml(u, String.format(reply, "?"));
		assertEquals(-1, u.getSex());
		try {
			p.parseLoginXml(u, "<r><ret retcode=\"-1\" retmsg=\"用户名或密码错误\"/><item nickname=\"x\"/></r>");
			fail();
		} catch (RetCodeException e) {
			assertEquals("用户名或密码错误", e.getMessage());
		}
		assertEquals("小明", u.getNickName());
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonTools.md5("abc"));
		assertEquals(md5("密码"), CommonTools.md5("密码"));
	}

	@Test
	public void storedTokensCountOnlyWhileCompleteAndUnexpired() {
		assertFalse(SocialHelper.checkSinaAuthorizeData(app));
		Bundle sina = new Bundle();
		sina.putString("access_token", "t");
		sina.putString("expires_in", "60");
		SocialHelper.saveSinaMicroBlogData(sina, app);
		assertTrue(SocialHelper.checkSinaAuthorizeData(app));
		SocialHelper.clearSinaMicroBlogBindData(app);
		assertFalse(SocialHelper.checkSinaAuthorizeData(app));
		WeiboToken t = new WeiboToken();
		t.accessToken = "a";
		t.expiresIn = 60;
		t.openID = "o";
		assertFalse(SocialHelper.checkTencentAuthorizeData(app));
		SocialHelper.saveTencentMicroBlogData(t, app);
		assertTrue(SocialHelper.checkTencentAuthorizeData(app));
		Util.saveSharePersistent(app, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000 - 61));
		assertFalse(SocialHelper.checkTencentAuthorizeData(app));
		SocialHelper.saveTencentMicroBlogData(t, app);
		SocialHelper.clearTencentMicroBlogBindData(app);
		assertFalse(SocialHelper.checkTencentAuthorizeData(app));
	}
}
