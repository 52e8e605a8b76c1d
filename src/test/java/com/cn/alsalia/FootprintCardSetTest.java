/*
 * Drives the footprint and favourites tabs of MainActivity for a signed-in official account and
 * checks both what the lists show and which requests the test server logged, plus the footprint
 * parser, page start rows, TouchTool and the local database on their own. Each UI test first calls
 * signedIn, which registers a new account on the server and stores it as the current user, then
 * seeds footprints or favourites for that user before opening a tab, because the tab queries the
 * server only when it is opened. The field user carries that account id into card seeding, request
 * matching and stored rows.
 */
package com.cn.alsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.cn.alsalia.data.CardData;
import com.cn.alsalia.data.FavoriteCardData;
import com.cn.alsalia.data.FootprintData;
import com.cn.alsalia.data.UserData;
import com.cn.alsalia.mode.CurrentUserMode;
import com.cn.alsalia.ui.comment.listview.FootprintListview;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.MyVector;
import com.cn.alsalia.util.NetOperator;
import com.cn.alsalia.util.TouchTool;
import com.cn.alsalia.util.database.DBHelper;
import com.cn.alsalia.xmlparser.XMLParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Method;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The footprint and card-set tabs of an official account, against the stand-in server. */
public class FootprintCardSetTest extends AppHarness {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Id of the current test account; signedIn sets it from the server,
	 * storedFavouritesAndFootprints sets it directly, and account, sent filters and seeding all
	 * read it.
	 */
	private int user;

	/** The n-th card of plan 1 in the server's numbering. */
	private static int card(int n) {
		// Three cards per group of ten: n=0 gives 1011, n=4 gives 1022 and n=11 gives 1043.
		return 1000 + (n / 3 + 1) * 10 + n % 3 + 1;
	}

	private static String day(int daysAgo) {
		// ISO form yyyy-MM-dd, so substring(8) yields the day of the month shown in a footprint
		// row.
		return LocalDate.now().minusDays(daysAgo).toString();
	}

	/** The official account user, stored as current the way LoginTask stores it. */
	private void account() {
		UserData u = new UserData();
		u.setUserID(String.valueOf(user));
		u.setUserName("u@a.cn");
		u.setMode(CurrentUserMode.OFFICIAL);
		// Storing the user in the local database is what makes MainActivity treat this account as
		// signed in, so this must run before the activity is built.
		DBHelper.getInstance(app).insertUser2DB(u, null);
	}

	/** A new official account, then the main screen as Welcome opens it. */
	private MainActivity signedIn() {
		// nanoTime keeps each test's email distinct, since the server is shared across tests and
		// outlives each one.
		user = server.addOfficialUser("u" + System.nanoTime() + "@a.cn", "pw", 30);
		account();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Seven days of footprints: today 7 cards (0..6), each earlier day 2. */
	private void sevenDays() {
		// n runs over all nineteen cards: 0..6 today and two per day for days one to six, so each
		// card id appears once.
		for (int n = 0, d = 0; d < 7; d++)
			for (int k = d == 0 ? 7 : 2; k > 0; k--)
				server.addFootprint(user, card(n++), d);
	}

	private FootprintListview footprintTab(MainActivity a) {
		a.findViewById(R.id.pager_footprint_btn).performClick();
		FootprintListview lv = (FootprintListview) a.findViewById(R.id.footprint_list);
		// The first footprint page holds five days, so with seven seeded days only five rows
		// appear until the footer asks for more.
		assertTrue(runUntil(() -> rows(lv) == 5));
		return lv;
	}

	private static int rows(ListView lv) {
		// Counts only data rows: the wrapped adapter leaves out the list's header and footer
		// views.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	private static void drag(View v, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		// A vertical drag at x=100 in ten even steps over 120 ms, enough movement for a pull
		// gesture to register.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y1, 0));
	}

	/** The row view of the list's item i. */
	private static View row(ListView lv, int i) {
		// Child views exist only for visible rows and headers come first, so the index shifts by
		// the header count and back by the first visible position.
		return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	private int sent(String query) {
		// Matches by suffix, so callers pass the tail of the query to avoid matching a longer user
		// id or start row.
		return (int) server.requests().stream().filter(r -> r.endsWith(query)).count();
	}

	private static IntentForResult fullScreen(MainActivity a) {
		IntentForResult[] r = new IntentForResult[1];
		// Waits because the activity is started from a background reply; the assert fails if
		// nothing started within ten seconds.
		runUntil(() -> (r[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
		assertEquals(FullScreenActivity.class.getName(), r[0].intent.getComponent().getClassName());
		return r[0];
	}

	@SuppressWarnings("unchecked")
	private static List<Integer> cardIds(IntentForResult r) {
		MyVector<CardData> cards = (MyVector<CardData>) r.intent.getSerializableExtra("cardDataList");
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < cards.size(); i++)
			ids.add(cards.get(i).getCardID());
		return ids;
	}

	@Test
	public void footprintTabShowsFiveDaysAndExpandsADayAnimated() throws Exception {
		MainActivity a = signedIn();
		sevenDays();
		FootprintListview lv = footprintTab(a);
		assertEquals(1, sent("cmd=queryfootprint&userid=" + user + "&startrow=0"));
		ViewGroup items = row(lv, 0).findViewById(R.id.item_layout);
		// For today the row shows the day of the month, the count of seven cards and the expand
		// label.
		assertTrue(visibleTexts(row(lv, 0)).containsAll(List.of(day(0).substring(8), "7", "展开更多")));
		// Two fixed children, five of today's seven cards and one expand control; expanding later
		// adds the two hidden cards.
		assertEquals(2 + 5 + 1, items.getChildCount());

		View arrow = row(lv, 0).findViewById(R.id.footprint_item_arrow);
		row(lv, 0).findViewById(R.id.arrow_panel).performClick();
		// A device calls View.onAnimationEnd from the frame that ends the turn; Robolectric runs it undrawn.
		runUntil(() -> arrow.getAnimation() == null);
		Method end = View.class.getDeclaredMethod("onAnimationEnd");
		end.setAccessible(true);
		end.invoke(arrow);
		assertEquals(2 + 7 + 1, items.getChildCount());
		assertTrue(visibleTexts(items).contains("收起"));
		// The newly shown seventh card starts turned 90 degrees and the next assert waits for it
		// to rotate back to face the viewer.
		assertEquals(90f, items.getChildAt(2 + 6).getRotationY(), 0);
		assertTrue(runUntil(() -> items.getChildAt(2 + 6).getRotationY() == 0));

		// Pulling down from the top reloads the first page, so the same startrow=0 query is sent a
		// second time.
		drag(lv, 50, 450);
		assertTrue(runUntil(() -> sent("queryfootprint&userid=" + user + "&startrow=0") == 2));
	}

	@Test
	public void emptyTabsShowTheirNotices() {
		MainActivity a = signedIn();
		a.findViewById(R.id.pager_footprint_btn).performClick();
		View noFootprint = a.findViewById(R.id.no_footprint_notice);
		assertTrue(runUntil(noFootprint::isShown));
		a.findViewById(R.id.pager_set_btn).performClick();
		View noFavorite = a.findViewById(R.id.no_favorite_notice);
		assertTrue(runUntil(noFavorite::isShown));
	}

	@Test
	public void footprintFooterLoadsTheNextPageAndFallsBackToStoredDays() {
		MainActivity a = signedIn();
		sevenDays();
		FootprintListview lv = footprintTab(a);
		// Selecting the last position brings the footer into view so its child can be clicked.
		lv.setSelection(lv.getCount() - 1);
		runUntil(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		View footer = lv.getChildAt(lv.getChildCount() - 1);
		footer.performClick();
		assertEquals(List.of("正在加载…"), visibleTexts(footer));
		assertTrue(runUntil(() -> rows(lv) == 7));
		// Five of seven rows loaded means the next page starts at row 1, and it adds days five and
		// six.
		assertEquals(1, sent("userid=" + user + "&startrow=1"));
		assertEquals(List.of("点击加载更多"), visibleTexts(footer));
		// Position 7 is the seventh data row because the list header occupies position 0.
		FootprintData last = (FootprintData) lv.getAdapter().getItem(7);
		assertEquals(day(6), last.getFootprintAddtime());

		serverDown();
		footer.performClick();
		// With no server listening the load fails, shows the network-failure toast and keeps the
		// seven days already listed.
		assertTrue(runUntil(() -> "网络连接失败".equals(lastToast())));
		assertEquals(7, rows(lv));
		for (int i = 0; i < 7; i++) {
			FootprintData d = (FootprintData) lv.getAdapter().getItem(i + 1);
			assertEquals(day(i), d.getFootprintAddtime());
			// The test expects every listed day to be in mode 1 after the failed load.
			assertEquals(1, d.getMode());
		}
	}

	@Test
	public void footprintDayOpensItsCardsFullScreen() {
		MainActivity a = signedIn();
		sevenDays();
		FootprintListview lv = footprintTab(a);
		row(lv, 0).findViewById(R.id.item_layout).performClick();
		IntentForResult r = fullScreen(a);
		assertEquals(3, r.requestCode);
		// Only the five cards shown for today are passed to the full-screen view, under request
		// code 3.
		assertEquals(List.of(card(0), card(1), card(2), card(3), card(4)), cardIds(r));
		// The last of the five cards is fetched from the server before the full-screen view opens.
		assertEquals(1, sent("cmd=querynewcard&cardid=" + card(4) + "&ifsy=0"));

		// A card the server no longer has and that was never stored, before one it has: nothing opens.
		((FootprintData) lv.getAdapter().getItem(1)).getCardIDList().set(0, 999);
		row(lv, 0).findViewById(R.id.item_layout).performClick();
		assertTrue(runUntil(() -> "课程数据尚未下载，请联网后重试".equals(lastToast())));
		assertEquals(null, shadowOf(a).getNextStartedActivityForResult());
		// Refused asks free their connection: after more of them than the pool holds, the next still gets through.
		String[] urls = new String[7];
		for (int i = 0; i < 6; i++)
			urls[i] = server.baseUrl() + "/test/none";
		urls[6] = server.baseUrl() + "/test/index.php?cmd=querynewcard&cardid=" + card(0) + "&ifsy=0";
		// Six requests to a path the server rejects come before the valid one; the test expects
		// the rejected ones to return an empty string and the seventh still to carry its card.
		String[] replies = NetOperator.doGet(urls);
		assertEquals("", replies[0]);
		assertTrue(replies[6].contains("cardid=\"" + card(0) + "\""));
	}

	private PullToRefreshListView cardSetTab(MainActivity a) {
		for (int n = 0; n < 12; n++)
			server.addFavorite(user, card(n), n);
		a.findViewById(R.id.pager_set_btn).performClick();
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.card_set_listview);
		// The favourites page size is ten, so two of the twelve wait for the next page.
		assertTrue(runUntil(() -> rows(ptr.getRefreshableView()) == 10));
		return ptr;
	}

	@Test
	public void favouritesShowTenWithPicturesReloadAndPage() {
		MainActivity a = signedIn();
		PullToRefreshListView ptr = cardSetTab(a);
		ListView lv = ptr.getRefreshableView();
		assertEquals(1, sent("cmd=queryfavorite&userid=" + user + "&startrow=0"));
		ImageView img = row(lv, 0).findViewById(R.id.card_set_item_image);
		// The row's picture counts as loaded once its bitmap is 120 pixels wide, after the image
		// request for card(0) has been answered.
		assertTrue(runUntil(() -> ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 120));
		assertEquals(1, sent("/media/fav/" + card(0) + "_v1.png"));
		assertTrue(visibleTexts(row(lv, 0)).contains(day(0)));

		drag(ptr, 10, 400);
		assertTrue(runUntil(() -> sent("queryfavorite&userid=" + user + "&startrow=0") == 2 && !ptr.isRefreshing()));
		assertEquals(10, rows(lv));
		lv.setSelection(lv.getCount() - 2);
		runUntil(() -> lv.getLastVisiblePosition() == lv.getCount() - 2);
		// Dragging up near the end of the list loads the page at startrow=1, adding the last two
		// favourites.
		drag(ptr, 300, 10);
		assertTrue(runUntil(() -> rows(lv) == 12));
		assertEquals(1, sent("userid=" + user + "&startrow=1"));
		assertEquals(card(11), ((FavoriteCardData) lv.getAdapter().getItem(12)).getCardID());
	}

	@Test
	public void favouriteOpensItsCardFullScreen() {
		MainActivity a = signedIn();
		ListView lv = cardSetTab(a).getRefreshableView();
		row(lv, 0).findViewById(R.id.card_set_item_image).performClick();
		IntentForResult r = fullScreen(a);
		// A favourite opens just its own card, under request code 4 rather than the footprint's 3.
		assertEquals(4, r.requestCode);
		assertEquals(List.of(card(0)), cardIds(r));
	}

	@Test
	public void manageShowsDeleteButtonsAndDeleteRemovesTheFavourite() throws Exception {
		MainActivity a = signedIn();
		PullToRefreshListView ptr = cardSetTab(a);
		ListView lv = ptr.getRefreshableView();
		View del = row(lv, 0).findViewById(R.id.card_set_item_delbtn);
		assertFalse(del.isShown());
		shadowOf(a).clickMenuItem(R.id.action_manage_cardset);
		assertTrue(del.isShown());
		assertTrue(row(lv, 1).findViewById(R.id.card_set_item_delbtn).isShown());
		// The favourites loaded from the server are also stored locally, which the delete below
		// must undo.
		assertTrue(DBHelper.getInstance(app).isCardFavorited(card(0)));

		int fav = ((FavoriteCardData) lv.getAdapter().getItem(1)).getFavoriteID();
		del.performClick();
		// Captured before the reply so the test can check the removed row's view after the adapter
		// has changed.
		View deleted = row(lv, 0);
		assertTrue(runUntil(() -> rows(lv) == 9));
		assertEquals(1, sent("cmd=delfavorite&userid=" + user + "&favoriteid=" + fav));
		assertEquals(View.GONE, deleted.getVisibility()); // where ItemRemoveAnim leaves it
		assertEquals("已删除收藏", lastToast());
		assertEquals(card(1), ((FavoriteCardData) lv.getAdapter().getItem(1)).getCardID());
		assertFalse(DBHelper.getInstance(app).isCardFavorited(card(0)));
		drag(ptr, 10, 400); // the server no longer holds it
		assertTrue(runUntil(() -> sent("queryfavorite&userid=" + user + "&startrow=0") == 2 && !ptr.isRefreshing()));
		assertEquals(card(1), ((FavoriteCardData) lv.getAdapter().getItem(1)).getCardID());

		// Deleted meanwhile elsewhere: the server refuses, the row stays.
		FavoriteCardData first = (FavoriteCardData) lv.getAdapter().getItem(1);
		new URL(server.baseUrl() + "/test/index.php?cmd=delfavorite&userid=" + user + "&favoriteid="
				+ first.getFavoriteID()).openStream().close();
		row(lv, 0).findViewById(R.id.card_set_item_delbtn).performClick();
		assertTrue(runUntil(() -> "收藏不存在".equals(lastToast())));
		long end = System.currentTimeMillis() + 500;
		// Waits half a second so a wrongly started removal would have had time to shrink the list.
		runUntil(() -> System.currentTimeMillis() > end);
		assertEquals(10, rows(lv));
		assertTrue(row(lv, 0).isShown());

		// Scrolled off screen before the reply comes: the favourite goes without its row's animation.
		FavoriteCardData second = (FavoriteCardData) lv.getAdapter().getItem(2);
		row(lv, 1).findViewById(R.id.card_set_item_delbtn).performClick();
		for (int i = 0; i < 4; i++)
			lv.scrollListBy(lv.getHeight() / 2);
		assertTrue(lv.getFirstVisiblePosition() + "", lv.getFirstVisiblePosition() > 2);
		assertTrue(runUntil(() -> rows(lv) == 9));
		assertEquals("已删除收藏", lastToast());
		assertFalse(DBHelper.getInstance(app).isCardFavorited(second.getCardID()));
		for (int i = 1; i <= 9; i++)
			assertFalse(lv.getAdapter().getItem(i) == second);
	}

	private static final String FOOTPRINTS = "<response><ret retcode=\"0\" retmsg=\"OK\"/><data>%s</data></response>";

	private static List<FootprintData> parsed(List<FootprintData> list, int mode, String... days) throws Exception {
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < days.length; i++)
			items.append("<item cardid=\"" + card(i) + "\" cardcontext=\"c" + i + "\" footprintaddtime=\"" + days[i] + "\"/>");
		new XMLParser().parseFootprintXml(list, String.format(FOOTPRINTS, items), mode);
		return list;
	}

	@Test
	public void footprintsGroupByDayAndPagesMerge() throws Exception {
		// Four items on three days: the two items on 2013-10-03 merge into one group in order, and
		// 2013-10-01 holds only card(3).
		List<FootprintData> page = parsed(new ArrayList<>(), 1, "2013-10-03", "2013-10-03", "2013-10-02", "2013-10-01");
		assertEquals(3, page.size());
		assertEquals("2013-10-03", page.get(0).getFootprintAddtime());
		assertEquals(List.of(card(0), card(1)), page.get(0).getCardIDList());
		assertEquals(List.of("c0", "c1"), page.get(0).getContentList());
		assertEquals(List.of(card(3)), page.get(2).getCardIDList());

		// Mode 1 (pull down) overwrites the head and keeps the rest; a shorter list is replaced.
		List<FootprintData> seven = parsed(new ArrayList<>(), 1, "07", "06", "05", "04", "03", "02", "01");
		// Two new days replace the first two of seven, giving 17, 16, 05, 04, 03, 02, 01.
		parsed(seven, 1, "17", "16");
		assertEquals(7, seven.size());
		assertEquals("17", seven.get(0).getFootprintAddtime());
		assertEquals("05", seven.get(2).getFootprintAddtime());
		// Mode 2 (footer) rewrites the last partial page and appends; with less than a page it replaces.
		parsed(seven, 2, "22", "21", "20");
		assertEquals(List.of("17", "16", "05", "04", "03", "22", "21", "20"),
				seven.stream().map(FootprintData::getFootprintAddtime).toList());
		// A list of two, shorter than one page, is replaced by the single new day.
		assertEquals(1, parsed(parsed(new ArrayList<>(), 1, "09", "08"), 2, "30").size());
		// An empty reply leaves the eight days as they are.
		parsed(seven, 2);
		assertEquals(8, seven.size());
	}

	@Test
	public void startRowsArePagesAndThePullIsUnclamped() {
		assertEquals(0, CommonTools.computeFootprintStartRow(4));
		assertEquals(1, CommonTools.computeFootprintStartRow(5));
		// Footprint start rows are the count divided by five (7 gives 1); favourite start rows
		// divide by ten (12 gives 1).
		assertEquals(1, CommonTools.computeFootprintStartRow(7));
		assertEquals(0, CommonTools.computeFavoriteStartRow(9));
		assertEquals(1, CommonTools.computeFavoriteStartRow(12));
		// Half the finger's travel, past the 200 px the list view names as the end.
		TouchTool t = new TouchTool(0, 200, 0, 400);
		// 200 plus half of 100 gives 250; 2000 gives 200 + 1000 = 1200 with no upper clamp; -100
		// gives 150.
		assertEquals(250, t.getScrollY(100));
		assertEquals(1200, t.getScrollY(2000));
		assertEquals(150, t.getScrollY(-100));
	}

	@Test
	public void storedFavouritesAndFootprints() {
		user = 42;
		account();
		// Loads the stored account into the shared user data, which the database uses as the owner
		// of the favourites inserted below.
		CommonTools.fillUserData(app);
		DBHelper db = DBHelper.getInstance(app);
		List<FavoriteCardData> favs = new ArrayList<>();
		for (int n = 0; n < 2; n++) {
			FavoriteCardData f = new FavoriteCardData();
			f.setCardID(card(n));
			f.setFavoriteID(7 + n);
			f.setFavoriteAddTime(day(n));
			f.setCardContent("c" + n);
			f.setCardFavoriteUrl("u" + n);
			f.setCardThumbnailUrl("t" + n);
			favs.add(f);
		}
		db.insertFavorite2DB(favs);
		// Inserting the same two favourites again keeps the count at two.
		db.insertFavorite2DB(favs); // the same user, card and day is stored once
		List<FavoriteCardData> stored = new ArrayList<>();
		db.getCardFavoriteData(stored);
		assertEquals(2, stored.size());
		// The stored row carries the current user's id, 42, and mode 1.
		assertEquals(List.of(card(0), 7, user, 1, "c0", "u0"), List.of(stored.get(0).getCardID(),
				stored.get(0).getFavoriteID(), stored.get(0).getUserID(), stored.get(0).getMode(),
				stored.get(0).getCardContent(), stored.get(0).getCardFavoriteUrl()));
		db.deleteFavorite(card(0));
		assertFalse(db.isCardFavorited(card(0)));
		assertTrue(db.isCardFavorited(card(1)));

		// One stored day of footprints comes back as one group.
		List<FootprintData> days = new ArrayList<>();
		// A footprint is stored by card id and content only; it comes back as a single day holding
		// that card.
		db.insertFootprint2DB(card(5), "c5");
		db.getFootprintData(days);
		assertEquals(1, days.size());
		assertEquals(List.of(card(5)), days.get(0).getCardIDList());
	}
}
