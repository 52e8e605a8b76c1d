/*
 * Robolectric tests of SettingActivity and of how MainActivity reacts to the result it returns:
 * study alarm time, cache clearing, the message list, logout, login, handled result codes,
 * DBHelper's user and message storage, and SwitchButton. main() starts MainActivity and waits for
 * its day request. open() taps the settings item, keeps the started intent in settingsIntent and
 * builds SettingActivity from it. back() then leaves SettingActivity and feeds the result to
 * MainActivity under that same intent, so each back() needs an earlier open(). Several tests read
 * MainActivity's private audio load state by reflection to check that a result reached it.
 */
package com.cn.alsalia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cn.alsalia.data.SystemMessageData;
import com.cn.alsalia.data.UserData;
import com.cn.alsalia.mode.CurrentUserMode;
import com.cn.alsalia.mode.LoadingStatus;
import com.cn.alsalia.ui.comment.button.SwitchButton;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.FileOperator;
import com.cn.alsalia.util.MySharedPreference;
import com.cn.alsalia.util.database.DBHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppHarness {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The shared singleton, the same instance the app's code gets for this context.
	 */
	private final DBHelper db = DBHelper.getInstance(app);
	/**
	 * Set by open(); back() and direct receiveResult calls reuse it as the request intent.
	 */
	private Intent settingsIntent;
	/**
	 * Only set by main(true); tests compare it with the account row.
	 */
	private String name;

	/** MainActivity on a temporary account (registered by its own start) or on an official one stored as a login stores it. */
	private MainActivity main(boolean official) {
		if (official) {
			// nanoTime keeps names distinct between tests and runs.
			name = "set" + System.nanoTime() + "@a.cn";
			UserData u = new UserData();
			u.setUserID(String.valueOf(server.addOfficialUser(name, "pw", 5)));
			u.setUserName(name);
			u.setMode(CurrentUserMode.OFFICIAL);
			db.insertUser2DB(u, null);
		}
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waiting for the day request makes sure a temporary account, when one is created, is
		// already stored before the test goes on.
		assertTrue(runUntil(this::dayFetched));
		return m;
	}

	/** The day of the current (stored) user has been asked for, as MainActivity's reload does last. */
	private boolean dayFetched() {
		UserData u = db.getCurrentUser();
		// Matched by suffix, so any request path ending in this query counts.
		return u != null && server.requests().stream().anyMatch(r -> r.endsWith("queryusertime&userid=" + u.getUserID()));
	}

	/** Taps MainActivity's settings item and starts what it asks for. */
	private ActivityController<SettingActivity> open(MainActivity m) {
		shadowOf(m).clickMenuItem(R.id.action_settings);
		settingsIntent = nextStarted();
		assertEquals(SettingActivity.class.getName(), settingsIntent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup();
	}

	/** Leaves with Back and hands the result to MainActivity; returns it. */
	private Intent back(SettingActivity s, MainActivity m, int code) {
		s.onBackPressed();
		assertTrue(s.isFinishing());
		// Checks the code before handing it on, so a wrong code fails here rather than in
		// MainActivity.
		assertEquals(code, shadowOf(s).getResultCode());
		shadowOf(m).receiveResult(settingsIntent, code, shadowOf(s).getResultIntent());
		return shadowOf(s).getResultIntent();
	}

	private static String text(SettingActivity s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	private static ViewPager pager(MainActivity m) {
		return (ViewPager) m.findViewById(R.id.pager_container);
	}

	@SuppressWarnings("unchecked")
	private static SparseArray<LoadingStatus> audioStatus(MainActivity m) throws Exception {
		// Reflection on private fields: renaming mainFragment or audioLoadStatus breaks these
		// tests.
		return (SparseArray<LoadingStatus>) field(field(m, "mainFragment"), "audioLoadStatus");
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void studyTimeIsStoredShownAndSwitchedOff() {
		MainActivity m = main(false);
		SettingActivity s = open(m).get();
		// Empty while no alarm has been stored.
		assertEquals("", text(s, R.id.setting_study_time));
		s.findViewById(R.id.setting_study_time).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		TimePicker p = (TimePicker) d.findViewById(R.id.time_picker);
		p.setHour(7);
		p.setMinute(30);
		d.findViewById(R.id.ok_btn).performClick();
		// Hour and minute are stored zero-padded as HH:mm.
		assertEquals("07:30", MySharedPreference.getInstance().getStudyAlarm(app));
		shadowOf(s).clickMenuItem(android.R.id.home); // Home leaves like Back
		assertTrue(s.isFinishing());
		// Result code 6 is what leaving with Back or Home gives.
		assertEquals(6, shadowOf(s).getResultCode());
		s = open(m).get();
		assertEquals("07:30", text(s, R.id.setting_study_time));
		s.findViewById(R.id.setting_study_time).performClick(); // the picker starts at the stored time
		d = ShadowDialog.getLatestDialog();
		p = (TimePicker) d.findViewById(R.id.time_picker);
		// 7 * 60 + 30 = 450 minutes, compared as one number.
		assertEquals(7 * 60 + 30, p.getHour() * 60 + p.getMinute());
		d.findViewById(R.id.cancel_btn).performClick();
		SwitchButton sw = (SwitchButton) s.findViewById(R.id.setting_study_switch);
		assertEquals(SwitchButton.SwitcherStatus.ON, sw.getStatus());
		sw.performClick();
		// Switching off clears the stored time as well as the shown one.
		assertEquals("", MySharedPreference.getInstance().getStudyAlarm(app));
		assertEquals("", text(s, R.id.setting_study_time));
		// Switching on asks for a time; cancelling it leaves the switch off.
		sw.performClick();
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.cancel_btn).performClick();
		assertEquals(SwitchButton.SwitcherStatus.OFF, sw.getStatus());
		back(s, m, 6);
		s = open(m).get();
		assertEquals("", text(s, R.id.setting_study_time));
		// Both the empty time and the OFF switch survive reopening the screen.
		assertEquals(SwitchButton.SwitcherStatus.OFF, ((SwitchButton) s.findViewById(R.id.setting_study_switch)).getStatus());
	}

	@Test
	public void clearCacheDeletesPicturesAndSoundsAndTellsMain() throws Exception {
		MainActivity m = main(true);
		FileOperator.saveBitmap2External("c.png", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), "img");
		FileOperator.saveAudio2External("c.mp3", new ByteArrayInputStream(new byte[] { 1, 2 }));
		// The files are checked under FOLDER_NAME's img and audio folders, where the save calls
		// put them.
		File pic = new File(Consts.FOLDER_NAME + "/img/c.png"), sound = new File(Consts.FOLDER_NAME + "/audio/c.mp3");
		assertTrue(pic.exists() && sound.exists());
		// A marker entry; its removal shows MainActivity acted on the cacheCleared extra.
		audioStatus(m).put(99, LoadingStatus.LOADED);
		SettingActivity s = open(m).get();
		s.findViewById(R.id.setting_clear_cache).performClick();
		assertTrue(runUntil(() -> app.getString(R.string.cache_clear_success).equals(lastToast())));
		assertFalse(pic.exists() || sound.exists());
		assertTrue(back(s, m, 6).getBooleanExtra("cacheCleared", false));
		// MainActivity dropped the audio load state after the result.
		assertNull(audioStatus(m).get(99));
	}

	@Test
	public void messagesAreListedAndATappedOneIsMarkedRead() {
		SettingActivity s = open(main(false)).get();
		ListView list = (ListView) s.findViewById(R.id.setting_message_list);
		// Waits for three messages in the adapter and for more than one row to be drawn.
		assertTrue(runUntil(() -> list.getAdapter().getCount() == 3 && list.getChildCount() > 1));
		assertEquals("欢迎使用卡片学口语", ((TextView) list.getChildAt(0).findViewById(R.id.message_text)).getText());
		// Unread rows show a red sign.
		assertEquals(0xFFdb0000, sign(list, 0));
		assertEquals(0xFFdb0000, sign(list, 1));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent page = nextStarted();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().endsWith("/media/msg/1.html"));
		// Tapping row 0 turns its sign white while row 1 stays unread.
		assertTrue(runUntil(() -> sign(list, 0) == 0xFFFFFFFF));
		assertEquals(0xFFdb0000, sign(list, 1));
		ArrayList<SystemMessageData> stored = new ArrayList<>();
		db.getSystemMessage(stored);
		// Only message 1 is marked read in the database.
		for (SystemMessageData d : stored)
			assertEquals(d.getMessageID() == 1, d.isReaded());
	}

	private static int sign(ListView list, int row) {
		return ((ColorDrawable) list.getChildAt(row).findViewById(R.id.unread_sign).getBackground()).getColor();
	}

	@Test
	public void logoutConfirmedClearsTheUserAndMainReturnsToTheFirstTab() {
		MainActivity m = main(true);
		String user = Consts.userData.getUserID();
		// One footprint for this user, so the footprint list holds exactly one entry.
		server.addFootprint(Integer.parseInt(user), 1011, 0);
		m.findViewById(R.id.pager_footprint_btn).performClick();
		ListView prints = (ListView) m.findViewById(R.id.footprint_list);
		assertTrue(runUntil(() -> prints.getAdapter() != null && footprints(prints) == 1));
		SettingActivity s = open(m).get();
		assertEquals(name, text(s, R.id.setting_account));
		View logout = s.findViewById(R.id.setting_logout);
		logout.performClick();
		// The negative button cancels: the stored user must be unchanged.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		runUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(user, db.getCurrentUser().getUserID());
		logout.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Logout runs asynchronously, so the test polls until the current user is gone.
		assertTrue(runUntil(() -> db.getCurrentUser() == null));
		assertEquals("", Consts.userData.getUserID());
		assertEquals(app.getString(R.string.setting_login), text(s, R.id.setting_account));
		assertEquals(View.GONE, logout.getVisibility());
		assertTrue(back(s, m, 6).getBooleanExtra("logout", false));
		// MainActivity emptied its footprint list on the logout result.
		assertEquals(0, footprints(prints));
		assertEquals(0, pager(m).getCurrentItem());
		// Reloading the first tab starts a new temporary account.
		assertTrue(runUntil(this::dayFetched));
		assertEquals(CurrentUserMode.TEMPORARY, db.getCurrentUser().getMode());
	}

	private static int footprints(ListView list) {
		// The list has header views, so the count comes from the wrapped adapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void loginFromSettingsComesBackToMainAsALogin() throws Exception {
		MainActivity m = main(false);
		String login = "in" + System.nanoTime() + "@a.cn";
		server.addOfficialUser(login, "pw", 5);
		m.findViewById(R.id.pager_footprint_btn).performClick(); // tab 3 asks a temporary account to log in
		// Dismisses the login screen that tab opened, so open() finds the settings intent next.
		shadowOf(m).receiveResult(nextStarted(), 6, null); // left with Back
		ActivityController<SettingActivity> c = open(m);
		SettingActivity s = c.get();
		assertEquals(app.getString(R.string.setting_login), text(s, R.id.setting_account));
		assertEquals(View.GONE, s.findViewById(R.id.setting_logout).getVisibility());
		s.findViewById(R.id.setting_account).performClick();
		Intent li = nextStarted();
		LoginActivity la = launch(li);
		((EditText) la.findViewById(R.id.user_id)).setText(login);
		((EditText) la.findViewById(R.id.password)).setText("pw");
		la.findViewById(R.id.login_btn).performClick();
		assertTrue(runUntil(la::isFinishing));
		// Pausing before delivering the result and resuming after mirrors how a result reaches an
		// activity that started another one.
		c.pause();
		shadowOf(s).receiveResult(li, shadowOf(la).getResultCode(), shadowOf(la).getResultIntent());
		c.resume();
		assertEquals(login, text(s, R.id.setting_account));
		assertEquals(View.VISIBLE, s.findViewById(R.id.setting_logout).getVisibility());
		// Code 5 is the login result; it carries no logout extra.
		Intent r = back(s, m, 5);
		assertFalse(r.hasExtra("logout"));
		assertTrue(runUntil(() -> pager(m).getCurrentItem() == 2)); // MainActivity opens the footprint tab
	}

	@Test
	public void studyAlarmTimeIsTwoDigitHourAndMinute() {
		assertEquals("07:05", CommonTools.formatStudyAlarmTime(7, 5));
		assertEquals("00:00", CommonTools.formatStudyAlarmTime(0, 0));
		assertEquals("23:30", CommonTools.formatStudyAlarmTime(23, 30));
	}

	@Test
	public void mainActsOnHandledCodesOnlyAndLogoutWinsOverLogin() throws Exception {
		MainActivity m = main(false);
		m.findViewById(R.id.pager_set_btn).performClick(); // request code 4; the pager stays on tab 0
		shadowOf(m).receiveResult(nextStarted(), 6, null);
		// Lets pending tasks finish so later results are not mixed with the reload.
		finishTasks();
		audioStatus(m).put(99, LoadingStatus.LOADED);
		open(m);
		// A cancelled result is ignored, extras and all.
		shadowOf(m).receiveResult(settingsIntent, 0, new Intent().putExtra("cacheCleared", true));
		assertEquals(LoadingStatus.LOADED, audioStatus(m).get(99));
		// Logout with a login code reloads this tab in place; a login alone opens the card set tab.
		shadowOf(m).receiveResult(settingsIntent, 5, new Intent().putExtra("logout", true));
		// Idling 600 ms gives any tab change time to happen before checking the pager.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(0, pager(m).getCurrentItem());
		// Code 14 with no extras.
		shadowOf(m).receiveResult(settingsIntent, 14, null);
		assertTrue(runUntil(() -> pager(m).getCurrentItem() == 3));
	}

	@Test
	public void logoutClearsOnlyTheCurrentFlagAndReadStatusSurvivesRefetch() {
		UserData u = new UserData();
		u.setUserID("77");
		u.setUserName("u@a.cn");
		u.setMode(CurrentUserMode.OFFICIAL);
		db.insertUser2DB(u, null);
		CommonTools.fillUserData(app);
		// Logout clears the stored current flag and the global user's ID and mode.
		db.currentUserLogout();
		assertNull(db.getCurrentUser());
		assertEquals("", Consts.userData.getUserID());
		assertNull(Consts.userData.getMode());
		db.insertUser2DB(u, null); // the same user logs in again: one row, current again
		assertEquals("77", db.getCurrentUser().getUserID());

		// Message 2 is marked read, then the same messages are inserted again as a fresh fetch
		// would.
		db.insertSystemMessage(messages());
		db.updateMessageReadStatus(2);
		ArrayList<SystemMessageData> fetched = messages();
		db.insertSystemMessage(fetched);
		// Inserting fills the read flag into the passed objects from the stored rows, so message 2
		// keeps its read state.
		assertFalse(fetched.get(0).isReaded());
		assertTrue(fetched.get(1).isReaded());
	}

	private static ArrayList<SystemMessageData> messages() {
		ArrayList<SystemMessageData> l = new ArrayList<>();
		for (int i = 1; i <= 2; i++) {
			SystemMessageData d = new SystemMessageData();
			d.setMessageID(i);
			d.setMessageTitle("m" + i);
			d.setMessageUrl("u" + i);
			l.add(d);
		}
		return l;
	}

	@Test
	public void switchButtonTapTogglesAndTellsItsListener() {
		SwitchButton sw = new SwitchButton(app);
		List<Boolean> told = new ArrayList<>();
		// Records each state the listener is told, with true for on.
		sw.setOnChangedListener((v, on) -> told.add(on));
		sw.performClick();
		// A new switch starts ON, so the first tap turns it OFF.
		assertEquals(SwitchButton.SwitcherStatus.OFF, sw.getStatus());
		sw.performClick();
		sw.setChecked(SwitchButton.SwitcherStatus.OFF);
		// Two taps notify twice; setChecked does not notify, so only two values are recorded.
		assertEquals(List.of(false, true), told);
	}
}
