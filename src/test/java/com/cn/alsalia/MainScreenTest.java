/*
 * Opens MainActivity the way a later start does, through WelcomeActivity, and checks tabs, menu
 * items, the tab indicator, the cover flow, the seven-day row, refresh, settings, login prompts
 * and exit. The screen's results are read from the globals in Consts (current user, published
 * bitmaps, today's day, selected day) and from the server's request log, counted only from the
 * index stored in @Before. Touch and tap send synthetic MotionEvents to the cover-flow view, and
 * menu() finds the ActionMenuView by walking the decor tree. openMain() must run before any helper
 * that uses main.
 */
package com.cn.alsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ActionMenuView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.alsalia.data.CardData;
import com.cn.alsalia.mode.CurrentUserMode;
import com.cn.alsalia.mode.LoadingStatus;
import com.cn.alsalia.net.GetBitmapTask4Main;
import com.cn.alsalia.ui.comment.coverflow.GLSurfaceViewFromGit;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.MySharedPreference;
import com.cn.alsalia.util.MyVector;
import com.cn.alsalia.util.database.DBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The main screen: tabs, today's cards in the cover flow, the seven-day row, refresh, settings and exit. */
public class MainScreenTest extends AppHarness {
	/**
	 * Kept so tests can recreate the screen or take it through pause, stop and destroy.
	 */
	private ActivityController<MainActivity> ctl;
	private MainActivity main;
	/** The server's requests before this test. */
	private int seen;

	@Before
	public void device() {
		seen = server.requests().size();
	}

	/** Opens the app as on a later start (guide already seen): Welcome, then MainActivity. */
	private void openMain() throws Exception {
		// Marks the guide as already seen before WelcomeActivity starts.
		MySharedPreference.getInstance().postSecondLoad(RuntimeEnvironment.getApplication());
		launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
		// Builds MainActivity from the intent Welcome started and takes it to the resumed, visible
		// state.
		ctl = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
		main = ctl.get();
		// Drains any activity starts queued so far, so later checks of
		// getNextStartedActivityForResult see only what the test itself triggers, including the
		// assertNull checks.
		while (shadowOf(main).getNextStartedActivityForResult() != null) {
			// Welcome's start of this screen.
		}
	}

	/** An official user registered daysAgo days ago, stored as the current user the way a login stores it. */
	private int officialUser(int daysAgo) {
		// The course day is daysAgo + 1: officialUser(1) leads to classtotallocation=2, and
		// officialUser(2) to a row ending on day 3.
		int id = server.addOfficialUser("main@example.com", "pw", daysAgo);
		// Written into the global current user as well as the database, since the screen reads
		// Consts.userData.
		Consts.userData.setUserID(String.valueOf(id));
		Consts.userData.setUserName("main@example.com");
		Consts.userData.setMode(CurrentUserMode.OFFICIAL);
		DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertUser2DB(Consts.userData, null);
		return id;
	}

	/** This test's requests to the server that contain part. */
	private long requests(String part) {
		List<String> all = server.requests();
		// A substring count, so "queryusertime" also counts requests that carry a userid
		// parameter.
		return all.subList(seen, all.size()).stream().filter(r -> r.contains(part)).count();
	}

	/** Waits until n card pictures are published for the cover flow. */
	private boolean pictures(int n) {
		// The cover flow's pictures are counted through the shared Consts.bitmapArray.
		return runUntil(() -> Consts.bitmapArray.size() == n);
	}

	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void back() {
		// Only the key-down is dispatched; the double-back test shows that the screen acts on it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private View gallery() {
		return main.findViewById(R.id.card_gallery);
	}

	private void touch(View v, int action, float x) {
		// Every event is placed at the view's vertical centre; only x varies, which is what drags
		// the cover flow sideways.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x,
				v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private void tap(View v) {
		// A down and an up at the same centre point, with no move between them, counts as a tap on
		// the front card.
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f);
		touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f);
	}

	/** The menu of the title bar, as its items show there. */
	private Menu menu() {
		return actionMenu(main.getWindow().getDecorView()).getMenu();
	}

	private static ActionMenuView actionMenu(View v) {
		// Depth first, returning the first ActionMenuView found. The instanceof ViewGroup check in
		// the loop condition skips leaf views, and null means the tree has none.
		if (v instanceof ActionMenuView) {
			return (ActionMenuView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ActionMenuView m = actionMenu(((ViewGroup) v).getChildAt(i));
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	/** Taps the menu item. */
	private void menu(int id) {
		// Runs the item's action as if it had been picked from the menu.
		menu().performIdentifierAction(id, 0);
	}

	private int tab() {
		// The pages are 0 today, 1 schedule, 2 footprints and 3 card set, matching the tab buttons
		// used below.
		return ((ViewPager) main.findViewById(R.id.pager_container)).getCurrentItem();
	}

	/** Where the indicator ends its last move. */
	private static float indicatorX(View indicator) {
		Animation a = indicator.getAnimation();
		// With no animation, the layout position is where the indicator stays.
		if (a == null) {
			return indicator.getLeft();
		}
		Transformation t = new Transformation();
		// The animation is sampled 10 s after now, well past its end, so the matrix holds its
		// final translation; adding that to getLeft gives the resting x.
		a.getTransformation(AnimationUtils.currentAnimationTimeMillis() + 10000, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		return indicator.getLeft() + m[Matrix.MTRANS_X];
	}

	/** The seven-day row ends today, the given day of the course; the days before the first are disabled. */
	private void assertRow(int today) {
		int[] slots = { R.id.first_day, R.id.second_day, R.id.third_day, R.id.fourth_day, R.id.fifth_day,
				R.id.sixth_day, R.id.seventh_day };
		for (int i = 0; i < 7; i++) {
			View slot = main.findViewById(slots[i]);
			TextView day = slot.findViewById(R.id.time_cross_day_text);
			// Slot 6 is today and slot 0 is six days before it.
			LocalDate d = LocalDate.now().minusDays(6 - i);
			assertEquals(String.format("%02d %s", d.getDayOfMonth(), d.getMonth().getDisplayName(TextStyle.SHORT,
					Locale.ENGLISH)), day.getText() + " " + ((TextView) slot.findViewById(R.id.time_cross_month_text)).getText());
			// Slot i is enabled when i ≥ 7 − today. On day 3 that means slots 4 to 6; on day 1
			// only slot 6; from day 7 onward, including day 10, all seven.
			assertEquals(i >= 7 - today, slot.isEnabled());
			assertEquals(i >= 7 - today, day.isEnabled());
		}
	}

	@Test
	public void opensWithTabsIndicatorAndMenu() throws Exception {
		openMain();
		List<String> texts = visibleTexts(main.findViewById(R.id.pager_indicator_tab));
		assertEquals(List.of("今日", "课程表", "足迹", "收藏"), texts);
		View indicator = main.findViewById(R.id.pager_indicator);
		View first = main.findViewById(R.id.pager_main_btn);
		assertEquals(first.getWidth(), indicator.getWidth());
		// The indicator matches the first tab's width and rests under it.
		assertEquals(first.getLeft(), indicatorX(indicator), 0.5f);
		Menu m = menu();
		assertTrue(m.findItem(R.id.action_time_cross).isVisible());
		assertTrue(m.findItem(R.id.action_refresh).isVisible());
		assertTrue(m.findItem(R.id.action_settings).isVisible());
		assertFalse(m.findItem(R.id.action_class_center).isVisible());
		assertFalse(m.findItem(R.id.action_manage_cardset).isVisible());
		ImageView logo = main.getWindow().getDecorView().findViewById(android.R.id.home);
		assertTrue(logo.isShown());
		assertEquals(R.drawable.actionbar_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void loadsTodaysCardsIntoTheCoverFlow() throws Exception {
		officialUser(1);
		openMain();
		// Of the day's six cards, only four pictures are fetched on opening: 1021, 1022, 1023 and
		// 2021. 2023 is not requested yet.
		assertTrue(pictures(4));
		assertEquals(1, requests("cmd=queryusertime&userid=" + Consts.userData.getUserID()));
		assertEquals(1, requests("cmd=querynewcard&classtotallocation=2&"));
		assertEquals(6, Consts.MAIN_FRAGMENT_CARD_COUNT);
		for (String card : new String[] { "1021", "1022", "1023", "2021" }) {
			assertEquals(card, 1, requests("/media/img/" + card + "_v1.png"));
		}
		assertEquals(0, requests("/media/img/2023_"));
		// Dragging to the last tile asks for the remaining pictures.
		View g = gallery();
		// A drag from the right edge to the left edge reaches the last tile, which fetches the two
		// remaining pictures.
		touch(g, MotionEvent.ACTION_DOWN, g.getWidth() - 1);
		touch(g, MotionEvent.ACTION_MOVE, g.getWidth() / 2f);
		touch(g, MotionEvent.ACTION_MOVE, 0);
		touch(g, MotionEvent.ACTION_UP, 0);
		assertTrue(pictures(6));
		assertEquals(1, requests("/media/img/2023_v1.png"));
		// Offline, a picture that is not stored is left unloaded, so a later tile request loads it again.
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network the task has nothing to load from, and status 9 ends UNLOADED,
		// not marked failed or loaded.
		shadowOf(cm).setActiveNetworkInfo(null);
		SparseArray<LoadingStatus> status = new SparseArray<LoadingStatus>();
		new GetBitmapTask4Main(9, null, (GLSurfaceViewFromGit) g, new MyVector<CardData>(), status,
				new SparseArray<LoadingStatus>()).execute(server.baseUrl() + "/media/img/9999_v1.png");
		// Waits for the background task so the status read below is final.
		finishTasks();
		assertEquals(LoadingStatus.UNLOADED, status.get(9));
	}

	@Test
	public void withTheServerDownTheDayFallsBackToTheStoredOne() throws Exception {
		officialUser(4);
		DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertUserDayDiff(5);
		// With the server unreachable, the day can only come from the value stored in the database
		// just before.
		serverDown();
		openMain();
		assertTrue(runUntil(() -> lastToast() != null && lastToast().startsWith("网络连接失败")));
		assertEquals(5, Consts.CLASS_TODAY);
		assertEquals(5, Consts.SELECT_CLASS);
	}

	@Test
	public void tappingTheFrontCardOpensItOnceAllPicturesAreIn() throws Exception {
		openMain();
		View g = gallery();
		// The card query must have been sent before the server is held.
		assertTrue(runUntil(() -> requests("querynewcard") > 0));
		// The server holds back the pictures while the card is tapped.
		synchronized (server) {
			assertTrue(runUntil(() -> Consts.MAIN_FRAGMENT_CARD_COUNT == 6));
			// With six cards known but their pictures held back, a tap shows the loading toast and
			// starts nothing.
			tap(g);
			assertEquals("卡片图片正在加载，请稍候…", lastToast());
			assertNull(shadowOf(main).getNextStartedActivityForResult());
		}
		assertTrue(pictures(4));
		tap(g);
		IntentForResult full = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(FullScreenActivity.class.getName(), full.intent.getComponent().getClassName());
		// Opens FullScreenActivity with request code 1, at the front card's position.
		assertEquals(1, full.requestCode);
		assertEquals(0, full.intent.getIntExtra("position", -1));
		// Dragging two tiles on brings the third card to the front.
		touch(g, MotionEvent.ACTION_DOWN, g.getWidth() / 2f);
		touch(g, MotionEvent.ACTION_MOVE, g.getWidth() / 4f);
		touch(g, MotionEvent.ACTION_UP, g.getWidth() / 4f);
		// Half a view's width of drag, from the centre to a quarter of the width, moves two tiles,
		// so the front card becomes position 2.
		assertTrue(pictures(6));
		tap(g);
		assertEquals(2, shadowOf(main).getNextStartedActivityForResult().intent.getIntExtra("position", -1));
		// A refresh opens the new list at its first card.
		menu(R.id.action_refresh);
		// The refresh sends a second card query and resets the front card to position 0.
		assertTrue(runUntil(() -> requests("querynewcard") == 2));
		assertTrue(pictures(4));
		tap(g);
		assertEquals(0, shadowOf(main).getNextStartedActivityForResult().intent.getIntExtra("position", -1));
	}

	@Test
	public void timeCrossShowsTheLastSevenDaysAndLoadsTheTappedDay() throws Exception {
		officialUser(2);
		openMain();
		assertTrue(pictures(4));
		View tabs = main.findViewById(R.id.pager_indicator_tab), row = main.findViewById(R.id.time_cross_btn_layout);
		menu(R.id.action_time_cross);
		assertTrue(runUntil(() -> tabs.getVisibility() == View.GONE && row.getVisibility() == View.VISIBLE));
		// Registered two days ago, so today is day 3.
		assertRow(3);
		// The sixth slot is yesterday, day 2, so day 2's cards are queried and card 1021's picture
		// is fetched.
		main.findViewById(R.id.sixth_day).performClick();
		assertEquals(2, Consts.SELECT_CLASS);
		assertTrue(runUntil(() -> requests("querynewcard&classtotallocation=2&") == 1));
		assertTrue(runUntil(() -> requests("/media/img/1021_v1.png") == 1));
		assertTrue(pictures(4));
		menu(R.id.action_time_cross);
		assertTrue(runUntil(() -> tabs.getVisibility() == View.VISIBLE && row.getVisibility() == View.GONE));
		// Opened and closed again on another tab, the indicator comes back under that tab.
		View schedule = main.findViewById(R.id.pager_schedule_btn);
		schedule.performClick();
		assertEquals(1, tab());
		menu(R.id.action_time_cross);
		// Waits for the menu item to be enabled again before it is tapped a second time.
		assertTrue(runUntil(() -> tabs.getVisibility() == View.GONE && menu().findItem(R.id.action_time_cross).isEnabled()));
		menu(R.id.action_time_cross);
		assertTrue(runUntil(() -> tabs.getVisibility() == View.VISIBLE && row.getVisibility() == View.GONE));
		// Leaves time for the indicator's move to finish before its resting place is read.
		idle(1000);
		assertEquals(schedule.getLeft(), indicatorX(main.findViewById(R.id.pager_indicator)), 0.5f);
	}

	@Test
	public void dayRowFollowsTheDayCount() throws Exception {
		int id = officialUser(0);
		openMain();
		for (int today : new int[] { 1, 6, 7, 10 }) {
			// Registered today − 1 days ago makes today the given day; waiting for the refresh
			// item to be enabled avoids tapping it while the previous refresh runs.
			server.setRegistered(id, today - 1);
			assertTrue(runUntil(() -> menu().findItem(R.id.action_refresh).isEnabled()));
			menu(R.id.action_refresh);
			assertTrue(runUntil(() -> requests("querynewcard&classtotallocation=" + today + "&") > 0));
			assertEquals(today, Consts.CLASS_TODAY);
			assertRow(today);
		}
	}

	@Test
	public void recreatedScreenFindsItsTabsAgain() throws Exception {
		openMain();
		assertTrue(pictures(4));
		// The recreated activity finds its tabs again and sends a second card query of its own.
		ctl.recreate();
		main = ctl.get();
		assertTrue(runUntil(() -> requests("querynewcard") == 2));
		assertTrue(pictures(4));
	}

	@Test
	public void refreshReloadsTheDayOnTab0AndTheScheduleOnTab1() throws Exception {
		officialUser(0);
		openMain();
		assertTrue(pictures(4));
		// A refresh on tab 0 sends a new card query and user-time query and recycles the bitmaps
		// it replaces.
		Bitmap shown = Consts.bitmapArray.get(0);
		menu(R.id.action_refresh);
		assertTrue(runUntil(() -> requests("querynewcard&classtotallocation=1&") == 2));
		assertEquals(2, requests("queryusertime"));
		assertTrue(shown.isRecycled());
		assertTrue(pictures(4));
		main.findViewById(R.id.pager_schedule_btn).performClick();
		assertTrue(runUntil(() -> requests("queryplanType") > 0));
		// Lets pending tasks finish so that the plan count taken next is stable.
		finishTasks();
		long plans = requests("queryplanType");
		menu(R.id.action_refresh);
		// On the schedule tab, a refresh reloads the plans and the day but sends no card query.
		assertTrue(runUntil(() -> requests("queryplanType") == plans + 1 && requests("queryusertime") == 3));
		assertEquals(2, requests("querynewcard"));
	}

	@Test
	public void settingsOpensWithTheCurrentTabAsRequestCode() throws Exception {
		officialUser(0);
		openMain();
		menu(R.id.action_settings);
		IntentForResult s = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SettingActivity.class.getName(), s.intent.getComponent().getClassName());
		// The request code is the current tab + 1: tab 0 gives 1, and tab 3 gives 4.
		assertEquals(1, s.requestCode);
		main.findViewById(R.id.pager_set_btn).performClick();
		assertEquals(3, tab());
		menu(R.id.action_settings);
		s = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(4, s.requestCode);
		// A logout reported on leaving settings from the card-set tab returns to today's cards.
		long days = requests("queryusertime");
		// A result of 6 carrying logout=true returns to tab 0 and reloads the day.
		shadowOf(main).receiveResult(s.intent, 6, new Intent().putExtra("logout", true));
		assertEquals(0, tab());
		assertTrue(runUntil(() -> requests("queryusertime") == days + 1));
	}

	@Test
	public void otherTabsAskATemporaryAccountToLogIn() throws Exception {
		openMain();
		int[] buttons = { R.id.pager_schedule_btn, R.id.pager_footprint_btn, R.id.pager_set_btn };
		IntentForResult login = null;
		// Each of tabs 1 to 3 asks a temporary account to log in, with request code = tab + 1.
		for (int code = 2; code <= 4; code++) {
			main.findViewById(buttons[code - 2]).performClick();
			login = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
			assertEquals(code, login.requestCode);
			// Only the schedule tab opens behind the login.
			assertEquals(1, tab());
		}
		// A login from the card-set tab (result 5) opens that tab; an official account goes straight to each tab.
		officialUser(0);
		// A login result of 5 opens the card-set tab.
		shadowOf(main).receiveResult(login.intent, 5, null);
		assertTrue(runUntil(() -> tab() == 3));
		View foot = main.findViewById(R.id.pager_footprint_btn);
		foot.performClick();
		assertEquals(2, tab());
		// An official account switches tabs directly, with no login started.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		idle(300);
		assertEquals(foot.getLeft(), indicatorX(main.findViewById(R.id.pager_indicator)), 0.5f);
	}

	@Test
	public void backTwiceExitsAndMovesTheCachedSounds() throws Exception {
		openMain();
		assertTrue(pictures(4));
		// One byte written to internal storage stands for a played sound.
		try (FileOutputStream out = main.openFileOutput("played.wav", 0)) {
			out.write(1);
		}
		back();
		// The first back only warns with a toast; the second finishes the screen.
		assertEquals("再按一次退出程序", lastToast());
		assertFalse(main.isFinishing());
		back();
		assertTrue(main.isFinishing());
		// Once the screen is destroyed, the file is moved to the external audio folder and the
		// internal files directory is left empty.
		ctl.pause().stop().destroy();
		File moved = new File(Consts.FOLDER_NAME + "/audio/played.wav");
		assertTrue(runUntil(() -> moved.length() == 1));
		assertEquals(0, main.getFilesDir().list().length);
	}
}
