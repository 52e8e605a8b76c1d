/*
 * Robolectric tests of the schedule pager, its cell grid, the class centre, the class introduction
 * and the plan and issue XML parser. Each test first calls openMain to store an official user and
 * start MainActivity, then usually openSchedule; openSchedule needs main set. cells() flattens the
 * ListView's rows into titles and "number:state" strings. grids() builds the same list from a
 * total day count and a state string, so each test compares the whole schedule in one assertion.
 * count() and server.requests() check which queries reached the server.
 */
package com.cn.alsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.alsalia.data.CardData;
import com.cn.alsalia.data.ClassIssueData;
import com.cn.alsalia.data.PlanData;
import com.cn.alsalia.mode.CurrentUserMode;
import com.cn.alsalia.mode.CurriculumCellStatus;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.MyVector;
import com.cn.alsalia.util.database.DBHelper;
import com.cn.alsalia.xmlparser.XMLParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class ScheduleTest extends AppHarness {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Static so the counter keeps rising across test instances, giving each openMain a fresh
	 * e-mail name.
	 */
	private static int users;
	private MainActivity main;
	private int userId;

	/** Signs in an official user registered daysAgo days ago, stored as LoginTask stores one, and opens Main. */
	private void openMain(int daysAgo) {
		String name = "plan" + ++users + "@example.com";
		userId = server.addOfficialUser(name, "pw", daysAgo);
		// The global user and the stored row must both exist before MainActivity is built, since
		// its setup reads the current user.
		Consts.userData.setUserID(String.valueOf(userId));
		Consts.userData.setUserName(name);
		Consts.userData.setMode(CurrentUserMode.OFFICIAL);
		DBHelper.getInstance(app).insertUser2DB(Consts.userData, null);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the app's day index: a user registered 4 days ago is on day 5, so CLASS_TODAY
		// must reach 5.
		assertTrue(runUntil(() -> Consts.CLASS_TODAY == daysAgo + 1));
	}

	private void openSchedule() {
		main.findViewById(R.id.pager_schedule_btn).performClick();
		// More than one entry means at least a title and one cell are on screen.
		assertTrue(runUntil(() -> cells().size() > 1));
	}

	private TextView cell(int grid, int n) {
		// Both arguments are 1-based; grid() takes a 0-based row index, hence grid - 1 and n - 1.
		return (TextView) grid(grid - 1).getChildAt(n - 1).findViewById(R.id.curriculum_item_view_num);
	}

	private ViewGroup grid(int i) {
		// Only rows the ListView currently has as children can be read this way.
		return (ViewGroup) schedule().getChildAt(i).findViewById(R.id.curriculum_item_content);
	}

	private ListView schedule() {
		return (ListView) main.findViewById(R.id.curriculum_listview);
	}

	/** Each grid's title, then its cells as number:L (locked), U (unlocked) or R (read colour). */
	private List<String> cells() {
		List<String> out = new ArrayList<>();
		// Re-reads the ListView on every pass rather than caching it.
		for (int g = 1; g <= schedule().getChildCount(); g++) {
			out.add(((TextView) schedule().getChildAt(g - 1).findViewById(R.id.curriculum_item_header_title)).getText()
					.toString());
			for (int n = 1; n <= grid(g - 1).getChildCount(); n++) {
				int c = cell(g, n).getCurrentTextColor();
				// Any colour outside the three known ones is written in hex, so an unexpected
				// state shows up in the failed comparison.
				out.add(cell(g, n).getText() + ":" + (c == 0xffffffff ? "R" : c == 0xff999999 ? "L" : c == 0xff7f53c6
						? "U" : Integer.toHexString(c)));
			}
		}
		return out;
	}

	/** The expected cells: grids of 30, day n in the state its letter in states gives, the rest locked. */
	private static List<String> grids(int total, String states) {
		List<String> out = new ArrayList<>();
		for (int d = 1; d <= total; d++) {
			// A title opens each run of 30 days. For example, d = 31 gives 31 % 30 == 1 and the
			// title index 31 / 30 + 1 = 2, and the cell number is (31 - 1) % 30 + 1 = 1.
			if (d % 30 == 1) {
				out.add("第" + (d / 30 + 1) + "个月");
			}
			// Days past the end of states are expected locked.
			out.add((d - 1) % 30 + 1 + ":" + (d <= states.length() ? states.charAt(d - 1) : 'L'));
		}
		return out;
	}

	private int count(String request) {
		// Matches the whole request string, so a query carrying extra parameters is not counted.
		return Collections.frequency(server.requests(), "/test/index.php?cmd=" + request);
	}

	private <T extends Activity> T menu(int item) throws Exception {
		shadowOf(main).clickMenuItem(item);
		// Clicks the options item on main and returns the activity launched from the intent that
		// click started.
		return launch(nextStarted());
	}

	private static int pictureWidth(View v) {
		// Tests poll this until it reads 240, which shows the picture has been loaded into the
		// row.
		return ((BitmapDrawable) ((ImageView) v.findViewById(R.id.class_img)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void scheduleShowsDaysInGridsOf30() {
		openMain(4);
		// Marking day 2 current before the schedule opens is what makes its cell read "R" in the
		// expected grid.
		DBHelper.getInstance(app).updateCurriculum(String.valueOf(userId), 2, CurriculumCellStatus.CURRENT.ordinal());
		int before = count("queryplanType");
		openSchedule();
		// Opening the schedule sends exactly one plan query.
		assertEquals(before + 1, count("queryplanType"));
		// Plans of 40 days; days 1..5 are up to today, day 2 was opened before.
		assertEquals(grids(40, "URUUU"), cells());
	}

	@Test
	public void serverDownBuildsScheduleFromStoredDaysAndClassCentreIsOffline() throws Exception {
		openMain(4);
		serverDown();
		openSchedule();
		assertEquals("网络连接失败: ", lastToast());
		// With no plan data, only the 5 days up to today appear, with no locked days after them.
		assertEquals(grids(5, "UUUUU"), cells());
		shadowOf(main).clickMenuItem(R.id.action_class_center);
		assertEquals("离线模式下无法进入课程中心", lastToast());
		// The offline class-centre item starts no activity at all.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void cellOpensThatDaysCardsOrSaysLocked() {
		openMain(4);
		openSchedule();
		// A touch the grid takes back (cancelled) leaves the cell unpressed.
		TextView touched = cell(1, 2);
		// One timestamp serves as the down time of both events, so they form one gesture.
		long t = SystemClock.uptimeMillis();
		touched.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Idling lets any delayed press feedback run before the pressed state is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(touched.isPressed());
		touched.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		assertFalse(touched.isPressed());
		cell(1, 6).performClick();
		assertEquals("该课程尚未解锁", lastToast());
		cell(1, 3).performClick();
		// A one-element array lets the lambda store the intent it found, since lambdas can only
		// capture effectively final locals.
		IntentForResult[] started = new IntentForResult[1];
		assertTrue(runUntil(() -> (started[0] = shadowOf(main).getNextStartedActivityForResult()) != null));
		// Cell 3 of grid 1 asks for day 3.
		assertTrue(server.requests().contains("/test/index.php?cmd=querynewcard&classtotallocation=3&ifsy=0"));
		assertEquals(2, started[0].requestCode);
		Intent i = started[0].intent;
		assertEquals(FullScreenActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(0, i.getIntExtra("position", -1));
		assertEquals(2, i.getIntExtra("type", -1));
		MyVector<CardData> cards = (MyVector<CardData>) i.getSerializableExtra("cardDataList");
		assertEquals(6, cards.size());
		assertEquals(1031, cards.get(0).getCardID());
		// Opening day 3 moves the read colour from day 2 to day 3.
		assertEquals(grids(40, "UURUU"), cells());
		assertEquals(CurriculumCellStatus.CURRENT, DBHelper.getInstance(app).getCurriculumStatus(3));
	}

	@Test
	public void classCentreListsPlansWithPictures() throws Exception {
		openMain(0);
		openSchedule();
		ClassCenterActivity centre = menu(R.id.action_class_center);
		ListView rows = (ListView) centre.findViewById(R.id.class_center_list);
		// Waits until both rows are drawn and the second row's picture has loaded.
		assertTrue(runUntil(() -> rows.getChildCount() == 2 && pictureWidth(rows.getChildAt(1)) == 240));
		assertEquals(Arrays.asList("日常口语", "从问候到购物，每天三句实用口语", "旅行英语", "机场、酒店、问路，出门必备", "课程中心"),
				visibleTexts(centre.getWindow().getDecorView()));
		assertEquals(240, pictureWidth(rows.getChildAt(0)));
	}

	@Test
	public void classIntroductionShowsPlanAndItsIssues() throws Exception {
		openMain(0);
		openSchedule();
		ListView rows = (ListView) this.<ClassCenterActivity>menu(R.id.action_class_center)
				.findViewById(R.id.class_center_list);
		assertTrue(runUntil(() -> rows.getChildCount() == 2));
		rows.getChildAt(1).performClick();
		Intent intro = nextStarted();
		ClassIntroductionActivity shown = launch(intro);
		View root = shown.getWindow().getDecorView();
		// Five texts means the plan, its caption, two issues and the title are all shown.
		assertTrue(runUntil(() -> visibleTexts(root).size() == 5 && pictureWidth(root) == 240));
		assertEquals(Arrays.asList("旅行英语", "机场、酒店、问路，出门必备", "第一期：机场与酒店", "第二期：交通与问路", "课程介绍"),
				visibleTexts(root));
		assertTrue(server.requests().contains("/test/index.php?cmd=queryclassissue&classid=2"));
		serverDown();
		// Launches the same intent again, now with the server down.
		View again = this.<ClassIntroductionActivity>launch(intro).getWindow().getDecorView();
		assertTrue(runUntil(() -> "网络连接失败".equals(lastToast())));
		// Without the server, the issue names are missing and only the plan text passed in
		// remains.
		assertEquals(Arrays.asList("旅行英语", "机场、酒店、问路，出门必备", "课程介绍"), visibleTexts(again));
	}

	@Test
	public void refreshReloadsSchedule() {
		openMain(4);
		openSchedule();
		// Registered 9 days ago means day 10, so after the refresh ten days are unlocked.
		server.setRegistered(userId, 9);
		int before = count("queryplanType");
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		assertTrue(runUntil(() -> cells().equals(grids(40, "UUUUUUUUUU"))));
		assertEquals(before + 1, count("queryplanType"));
	}

	@Test
	public void dayIndexRunsAcrossGrids() {
		openMain(30);
		openSchedule();
		// Day 31 is unlocked, so the unlocked run crosses into the second grid.
		assertEquals(grids(40, "UUUUUUUUUUUUUUUUUUUUUUUUUUUUUUU"), cells());
		cell(2, 1).performClick();
		assertTrue(runUntil(() -> shadowOf(main).getNextStartedActivityForResult() != null));
		// Grid 2, cell 1 is day (2-1)*30+1.
		assertTrue(server.requests().contains("/test/index.php?cmd=querynewcard&classtotallocation=31&ifsy=0"));
		assertEquals(CurriculumCellStatus.CURRENT, DBHelper.getInstance(app).getCurriculumStatus(31));
		// After day 31 is opened, day 1's stored status is UNLOCK.
		assertEquals(CurriculumCellStatus.UNLOCK, DBHelper.getInstance(app).getCurriculumStatus(1));
	}

	@Test
	public void parserReadsPlansAndIssuesUpToNonNumericId() throws Exception {
		XMLParser p = new XMLParser();
		List<PlanData> plans = new ArrayList<>();
		p.parseQueryPlanTypeXml(plans, "<r><ret retcode=\"0\"/><data><i plantypeid=\"3\" plantypeName=\"甲\" "
				+ "plantypeCaption=\"说明\" classtotallocation=\"45\" plantypepicurl=\"/p/3.png\"/><i plantypeid=\"x\" "
				+ "classtotallocation=\"9\"/></data></r>");
		// A non-numeric id ends the list there and counts as success.
		assertEquals(1, plans.size());
		assertEquals(3, plans.get(0).getClassID());
		assertEquals("甲", plans.get(0).getClassName());
		assertEquals("说明", plans.get(0).getPlanTypeCaption());
		assertEquals(45, plans.get(0).getTotalClass());
		assertEquals("/p/3.png", plans.get(0).getClassPicUrl());
		ArrayList<ClassIssueData> issues = new ArrayList<>();
		p.parseQueryClassIssueXml("<r><ret retcode=\"0\"/><data><i classid=\"3\" issueid=\"31\" classname=\"甲\" "
				+ "issuename=\"第一期\"/></data></r>", issues);
		assertEquals("第一期", issues.get(0).getIssueName());
		try {
			// With classid "x" the parse throws before anything is added, so the list keeps its
			// single earlier entry.
			p.parseQueryClassIssueXml("<r><data><i classid=\"x\" issueid=\"1\"/></data></r>", issues);
			fail();
		} catch (NumberFormatException e) {
			assertEquals(1, issues.size());
		}
	}
}
