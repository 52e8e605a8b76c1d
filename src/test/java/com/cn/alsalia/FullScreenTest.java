/*
 * Opens FullScreenActivity through Robolectric with the extras the tabs pass, on the first three
 * cards the server returns, and checks paging, picture loading, sound playback, favourites,
 * footprints, sharing and leaving. @Before clears the app folder, fixes every media source's
 * timing, captures each new player's shadow in player, and fills cards, which open() serializes
 * into the intent and page() later matches pages against. open() must run before the static
 * helpers, because frames() draws the window stored in shown. Request checks take
 * server.requests().size() before an action and read only what comes after it through sent().
 */
package com.cn.alsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.internal.view.menu.ActionMenuItemView;
import com.cn.alsalia.data.CardData;
import com.cn.alsalia.data.UserData;
import com.cn.alsalia.mode.CurrentUserMode;
import com.cn.alsalia.mode.LoadingStatus;
import com.cn.alsalia.util.CommandUtil;
import com.cn.alsalia.util.CommonNetTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.FileOperator;
import com.cn.alsalia.util.MyVector;
import com.cn.alsalia.util.NetOperator;
import com.cn.alsalia.util.database.DBHelper;
import com.cn.alsalia.xmlparser.XMLParser;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.weibo.sdk.android.component.Authorize;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/** The full-screen study screen, opened as the tabs open it, on three cards of day 1 from the stand-in server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenTest extends AppHarness {
	private final Context app = RuntimeEnvironment.getApplication();
	private final MyVector<CardData> cards = new MyVector<CardData>();
	/**
	 * Load status per card position, passed as "bitmapLoadStatus". It is left empty so the screen
	 * fetches pictures itself, except in the main-tab test, which marks positions 0 to 2 LOADED.
	 */
	private final SparseArray<LoadingStatus> bitmaps = new SparseArray<LoadingStatus>();
	private ShadowMediaPlayer player;
	/**
	 * Kept so a test can drive the same activity through pause, stop and destroy after the Home
	 * button finishes it.
	 */
	private ActivityController<FullScreenActivity> screen;
	/**
	 * Static because frames() and the helpers that call it are static; open() must have set it
	 * before any of them run.
	 */
	private static Activity shown;

	@Before
	public void cardsAndDevice() throws Exception {
		// Sounds saved by an earlier test would otherwise already exist, and the storage checks in
		// the Home test would pass without the screen doing anything.
		deleteAll(new File(Consts.FOLDER_NAME));
		// Every source reports a 1000 ms duration and no preparation delay, so a started sound
		// completes 1000 ms later; this is why the play test idles 1100 ms before expecting
		// PLAYBACK_COMPLETED.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player = shadow);
		new XMLParser().parseQueryCardXml(cards, NetOperator.doGet(CommandUtil.getInstance().queryCard(0, Integer.valueOf(1))));
		// Keeps at most three cards by dropping index 3 until the list is three long; a shorter
		// list is left as it is. open() waits for exactly three pages, and the tests use positions
		// 0 to 2.
		while (cards.size() > 3)
			cards.remove(3);
	}

	/**
	 * Deletes depth first, because File.delete fails on a directory that still holds entries.
	 * listFiles returns null for a plain file or a missing path, which ends the recursion.
	 */
	private static void deleteAll(File f) {
		File[] in = f.listFiles();
		for (int i = 0; in != null && i < in.length; i++)
			deleteAll(in[i]);
		f.delete();
	}

	/** Opens the screen with the extras MainFragment and QueryCardTask give it. */
	private FullScreenActivity open(int type, int position) {
		// Mirrors the extras the tabs send: the start position, the tab type (1 for the main tab,
		// 2 for the list tab in these tests), the card list, and the picture load states.
		Bundle b = new Bundle();
		b.putInt("position", position);
		b.putInt("type", type);
		b.putSerializable("cardDataList", cards);
		b.putSparseParcelableArray("bitmapLoadStatus", bitmaps);
		screen = Robolectric.buildActivity(FullScreenActivity.class, new Intent(app, FullScreenActivity.class).putExtras(b));
		// setup() takes the activity through create, start, resume and becoming visible, so the
		// window has a size before frames() draws it.
		FullScreenActivity a = screen.setup().get();
		shown = a;
		// Waits until the pager holds three pages, so page() can find any of the three cards.
		runUntil(() -> pager(a).getChildCount() == 3);
		return a;
	}

	private static ViewPager pager(Activity a) {
		return (ViewPager) a.findViewById(R.id.card_container);
	}

	/** The page that shows card i. */
	private View page(Activity a, int i) {
		// Matches on the card_content text, so if two cards had the same text the first matching
		// child would be returned. Returns null when no page showing that card has been made.
		for (int c = 0; c < pager(a).getChildCount(); c++) {
			View p = pager(a).getChildAt(c);
			if (((TextView) p.findViewById(R.id.card_content)).getText().equals(cards.get(i).getCardContent()))
				return p;
		}
		return null;
	}

	private Bitmap picture(Activity a, int i) {
		return ((BitmapDrawable) ((ImageView) page(a, i).findViewById(R.id.full_screen_image)).getDrawable()).getBitmap();
	}

	/** Lets 1 s pass while the screen is drawn every 100 ms, as a display does: the pager settles, view animations end. */
	private static void frames() {
		View root = shown.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a width or height of zero, so the decor view must already be
		// laid out, as open() ensures.
		Canvas display = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 10; i++) {
			// Each step advances the main looper by 100 ms and then draws the whole window; ten
			// steps cover 1 s. Drawing is what advances view animations, so idling without drawing
			// would leave them unfinished.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			root.draw(display);
		}
	}

	/** The action bar's Home (up) button. */
	private static void home(Activity a) {
		((View) a.findViewById(android.R.id.home).getParent().getParent()).performClick();
		frames();
	}

	private static void click(Activity a, int id) {
		// Searches the whole decor view rather than the content view, so action bar items such as
		// the favourite and share items are found as well.
		a.getWindow().getDecorView().findViewById(id).performClick();
		frames();
	}

	/** Drags the pager by a share of its width and lets go. */
	private static void swipe(Activity a, float pages) {
		ViewPager p = pager(a);
		p.beginFakeDrag();
		// A negative dx moves the pager forward. With pages = 0.6 the drag covers 60% of the
		// width, and the tests expect a release there to land exactly one page on; −0.6 goes one
		// page back.
		p.fakeDragBy(-pages * p.getWidth());
		p.endFakeDrag();
		frames();
	}

	private String official() {
		// The returned id is the user id the screen puts into its addfootprint and addfavorite
		// requests, so the tests build the expected paths from it.
		int id = server.addOfficialUser("study@example.com", "secret", 3);
		UserData u = new UserData();
		u.setUserID(String.valueOf(id));
		u.setUserName("study@example.com");
		u.setMode(CurrentUserMode.OFFICIAL);
		// Storing the user as OFFICIAL in the database is what makes the screen send footprints
		// and favourites; a temporary account gets neither.
		DBHelper.getInstance(app).insertUser2DB(u, null);
		return u.getUserID();
	}

	private List<String> sent(int from) {
		// Callers take the request count before an action, so only the requests that action sent
		// are compared.
		return server.requests().subList(from, server.requests().size());
	}

	/** The icon of an action bar item. */
	private static int icon(View item) {
		// The resource id the icon drawable was inflated from, which tells the normal favourite
		// icon from the favourited one.
		return shadowOf(((ActionMenuItemView) item).getItemData().getIcon()).getCreatedFromResId();
	}

	private static int shownAs(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listTabOpensAtPositionWithFetchedPictureAndSwipes() {
		// List tab (type 2), opened at the second card.
		FullScreenActivity a = open(2, 1);
		assertEquals(1, pager(a).getCurrentItem());
		assertEquals(Arrays.asList("日常口语", cards.get(1).getCardContent()), visibleTexts(page(a, 1)));
		assertTrue(runUntil(() -> picture(a, 1).getHeight() == 160)); // the server's picture replaced the default card
		// Forward to card 2, then back twice to card 0, checking that each newly shown page gets
		// its picture.
		swipe(a, 0.6f);
		assertEquals(2, pager(a).getCurrentItem());
		assertTrue(runUntil(() -> picture(a, 2).getHeight() == 160));
		swipe(a, -0.6f);
		swipe(a, -0.6f);
		assertEquals(0, pager(a).getCurrentItem());
		assertTrue(runUntil(() -> picture(a, 0).getHeight() == 160));
		// 1011 is the first card's id (the footprint test sends cardid=1011 for position 0), so
		// its picture was fetched from the server.
		assertTrue(server.requests().contains("/media/img/1011_v1.png"));
	}

	@Test
	public void mainTabShowsPicturesFromTheCoverFlowCache() throws Exception {
		// Fills the cover flow's shared cache and marks each position LOADED, so the main tab
		// should take these bitmaps rather than fetch new ones.
		for (int i = 0; i < 3; i++) {
			Consts.bitmapArray.put(i, NetOperator.getBitmapFromNet(cards.get(i).getCardPicUrl()));
			bitmaps.put(i, LoadingStatus.LOADED);
		}
		int before = server.requests().size();
		FullScreenActivity a = open(1, 2);
		assertEquals(2, pager(a).getCurrentItem());
		// assertSame demands the very Bitmap from the cache, not a newly decoded copy.
		assertSame(Consts.bitmapArray.get(2), picture(a, 2));
		swipe(a, -0.6f);
		assertSame(Consts.bitmapArray.get(1), picture(a, 1));
		assertFalse(sent(before).toString().contains("/media/img/"));
		// A picture missing from the cache is fetched once, however often its page is made the current one.
		Consts.bitmapArray.remove(0);
		// Holding the server's lock keeps the first picture fetch from finishing, so the three
		// extra setPrimaryItem calls for page 0 arrive while it is still in flight.
		synchronized (server) {
			swipe(a, -0.6f);
			Thread.sleep(500); // the first fetch is under way
			for (int i = 0; i < 3; i++)
				pager(a).getAdapter().setPrimaryItem(pager(a), 0, page(a, 0));
		}
		assertTrue(runUntil(() -> picture(a, 0).getHeight() == 160));
		// Lets any further fetches finish, so a duplicate request would appear in the count below.
		finishTasks();
		assertEquals(1, sent(before).stream().filter(r -> r.startsWith("/media/img/")).count());
	}

	@Test
	public void playButtonPlaysTheFetchedSoundPausesAndResumes() throws Exception {
		FullScreenActivity a = open(2, 0);
		ImageView play = (ImageView) a.findViewById(R.id.audio_play_btn);
		play(a);
		// The first play saved the server's sound byte for byte in internal storage as <card
		// id>_v1.wav.
		assertTrue(Arrays.equals(getClass().getResourceAsStream("/stubserver/voice.wav").readAllBytes(),
				Files.readAllBytes(new File(Consts.INTERNAL_PATH, "1011_v1.wav").toPath())));
		assertEquals(R.drawable.audio_play_btn_playing, shownAs(play));
		// Each tap toggles playback: the first pauses and shows the normal icon, the second
		// resumes.
		play.performClick();
		assertEquals(State.PAUSED, player.getState());
		assertEquals(R.drawable.audio_play_btn_normal, shownAs(play));
		play.performClick();
		assertEquals(State.STARTED, player.getState());
		// 1100 ms is past the 1000 ms duration set in @Before, so playback has completed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(State.PLAYBACK_COMPLETED, player.getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(State.STARTED, player.getState()); // played again 1.5 s after the end
	}

	/** Taps play, again after each "loading" toast as a person would, until the card's sound plays. */
	private void play(Activity a) {
		View play = a.findViewById(R.id.audio_play_btn);
		assertTrue(runUntil(() -> {
			// A toast after the tap means the sound is still loading, so the loop taps again; it
			// stops at the first tap that shows no toast.
			ShadowToast.reset();
			play.performClick();
			return lastToast() == null;
		}));
		assertTrue(runUntil(() -> player.getState() == State.STARTED));
	}

	@Test
	public void firstPlayOfACardSendsAndRecordsItsFootprint() {
		String user = official();
		FullScreenActivity a = open(2, 0);
		// Taken after open() so that the only request compared is the one the first play sends.
		int before = server.requests().size();
		play(a);
		assertTrue(runUntil(() -> DBHelper.getInstance(app).isFootprintUploaded(1011)));
		// Exactly one request: the footprint for card 0 (1011) with the official user's id.
		assertEquals(Arrays.asList("/test/index.php?cmd=addfootprint&userid=" + user + "&cardid=1011"), sent(before));
	}

	@Test
	public void favouriteItemAddsAndMarksTheCard() {
		String user = official();
		FullScreenActivity a = open(2, 1);
		int before = server.requests().size();
		// Position 1 is card 1012. Success shows a toast, sends one addfavorite request, records
		// the card in the database and switches the item's icon.
		click(a, R.id.action_make_favorite);
		assertTrue(runUntil(() -> "收藏成功".equals(lastToast())));
		assertEquals(Arrays.asList("/test/index.php?cmd=addfavorite&userid=" + user + "&cardid=1012"), sent(before));
		assertTrue(DBHelper.getInstance(app).isCardFavorited(1012));
		assertEquals(R.drawable.icon_favorited, icon(a.findViewById(R.id.action_make_favorite)));
	}

	/** Opens the share panel from the action bar and picks a target. */
	private static void shareTo(Activity a, int target) {
		click(a, R.id.action_share);
		// The share panel is a PopupWindow, so its target buttons are looked up in its content
		// view, not in the activity.
		PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(panel.isShowing());
		panel.getContentView().findViewById(target).performClick();
		frames();
	}

	private static String title(Activity a) {
		// The title reads "分享" while the screen is in share mode and "学习" otherwise; the share
		// tests use it to tell the two modes apart.
		return ((FullScreenActivity) a).getSupportActionBar().getTitle().toString();
	}

	private static void type(View page, String text) {
		((EditText) page.findViewById(R.id.share_content_text)).setText(text);
	}

	@Test
	public void sinaShareTakesAMessageWithACounterThenPostsCardAndTextAndLeavesShareMode() {
		// Real draw traversals are turned on and restored in finally, so later tests run with the
		// default setting.
		ShadowView.setUseRealDrawTraversals(true); // share mode shows when the card's view animation ends
		try {
			sinaShare();
		} finally {
			ShadowView.setUseRealDrawTraversals(false);
		}
	}

	private void sinaShare() {
		FullScreenActivity a = open(2, 1);
		assertTrue(runUntil(() -> picture(a, 1).getHeight() == 160));
		shareTo(a, R.id.share_to_sina_microblog);
		assertEquals("分享", title(a));
		// In share mode the page shows the target's heading and a character counter that starts at
		// "0".
		assertEquals(Arrays.asList("分享到新浪微博", "0"), visibleTexts(page(a, 1)));
		// Sending empty text is refused with a toast and posts nothing.
		click(a, R.id.action_send_share);
		assertEquals("请输入分享内容", lastToast());
		type(page(a, 1), "早上好");
		// The counter counts characters: the three typed characters give "3".
		assertEquals(Arrays.asList("分享到新浪微博", "3", "早上好"), visibleTexts(page(a, 1)));
		click(a, R.id.action_send_share);
		assertTrue(runUntil(() -> "分享成功".equals(lastToast())));
		// The posted text is the typed text followed by the app's Sina tail string.
		assertEquals("早上好" + a.getString(R.string.sina_weibo_tail), server.lastShare());
		// After the post the page animates back; the drawn frames let that finish before study
		// mode is checked.
		frames();
		assertEquals("学习", title(a));
		assertEquals(Arrays.asList("日常口语", cards.get(1).getCardContent()), visibleTexts(page(a, 1)));
		assertNotNull(a.findViewById(R.id.action_share));
	}

	@Test
	public void tencentShareSignsInThroughAuthorizeThenPosts() throws Exception {
		FullScreenActivity a = open(2, 0);
		assertTrue(runUntil(() -> picture(a, 0).getHeight() == 160));
		shareTo(a, R.id.share_to_tencent_microblog);
		type(page(a, 0), "你好");
		click(a, R.id.action_send_share);
		// With no Tencent sign-in, sending starts the SDK's Authorize activity instead of posting.
		Intent auth = nextStarted();
		assertEquals(Authorize.class.getName(), auth.getComponent().getClassName());
		Activity signIn = launch(auth);
		// Passes the sign-in screen's own result code back as the activity result; only then is
		// the pending post sent.
		shadowOf(a).receiveResult(auth, shadowOf(signIn).getResultCode(), null);
		assertTrue(runUntil(() -> "分享成功".equals(lastToast())));
		assertEquals("你好" + a.getString(R.string.tencent_weibo_tail), server.lastShare());
		frames();
		assertEquals("学习", title(a));
	}

	@Test
	public void wechatAndMomentsGetThePageLinkAndThumbnailAtOnce() {
		FullScreenActivity a = open(2, 2);
		assertTrue(runUntil(() -> picture(a, 2).getHeight() == 160));
		// Cleared so that a request left from earlier cannot pass the checks below.
		WXAPIFactory.lastReq = null;
		shareTo(a, R.id.share_to_tencent_wechat);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		// WeChat sends at once to a chat (WXSceneSession), linking to a page whose url parameter
		// is card 2's picture URL, with a non-empty thumbnail.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("?url=" + cards.get(2).getCardPicUrl()));
		assertTrue(req.message.thumbData.length > 0);
		// Unlike Sina and Tencent, WeChat does not put the screen into share mode.
		assertEquals("学习", title(a));
		shareTo(a, R.id.share_to_tencent_wechat_moments);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);
		// The next share carries the card then shown.
		swipe(a, -0.6f);
		assertTrue(runUntil(() -> picture(a, 1).getHeight() == 160));
		shareTo(a, R.id.share_to_tencent_wechat);
		req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("?url=" + cards.get(1).getCardPicUrl()));
	}

	@Test
	public void homeFinishesWith255AndLeavingMovesTheSoundsToExternalStorage() throws Exception {
		FullScreenActivity a = open(2, 0);
		File inside = new File(Consts.INTERNAL_PATH, "1011_v1.wav"), outside = new File(Consts.FOLDER_NAME + "/audio/1011_v1.wav");
		byte[] sound = getClass().getResourceAsStream("/stubserver/voice.wav").readAllBytes();
		// Opening the screen saves the card's sound to internal storage; the wait lasts until the
		// whole file is there.
		assertTrue(runUntil(() -> inside.length() == sound.length));
		home(a);
		// Home finishes the screen with result code 255 and the bottom_out exit animation.
		assertEquals(255, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		assertEquals(R.anim.bottom_out, shadowOf(a).getPendingTransitionExitAnimationResourceId());
		// The sound moves only once the activity is taken down: afterwards the internal file is
		// gone and the copy in the external audio folder matches byte for byte.
		screen.pause().stop().destroy();
		assertTrue(runUntil(() -> !inside.exists() && outside.length() == sound.length));
		assertTrue(Arrays.equals(sound, Files.readAllBytes(outside.toPath())));
		// A copy that breaks off leaves no partial sound that would later count as saved.
		InputStream broken = new InputStream() {
			// The first bulk read reports 10 bytes and every read after it throws, so the copy
			// fails partway through.
			private boolean sent;

			@Override
			public int read() {
				return 0;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				if (sent)
					throw new IOException("connection lost");
				sent = true;
				return 10;
			}
		};
		// A failed copy must return false and leave no file behind.
		assertFalse(FileOperator.saveAudio2External("broken.wav", broken));
		assertFalse(new File(Consts.FOLDER_NAME + "/audio/broken.wav").exists());
	}

	@Test
	public void shareCounterCountsOnEachCardUpToTheWeiboLimit() {
		FullScreenActivity a = open(2, 0);
		// Posts get the Sina tail appended (see the Sina test), so the text may be 140 minus the
		// tail's length. For example, a 20-character tail gives a limit of 120: 119 characters
		// show "119", and typing a 120th is cut back to 119 with the limit toast.
		int limit = 140 - a.getString(R.string.sina_weibo_tail).length();
		String below = "好".repeat(limit - 1);
		for (int card = 0; card < 2; card++) {
			// The second pass runs on card 1: Home first leaves share mode, then the pager moves
			// on a page. This checks that each card's counter and limit work on their own.
			if (card == 1) {
				home(a); // leaves share mode
				swipe(a, 0.6f);
			}
			// Waits for the picture of whichever card is current before sharing it.
			assertTrue(runUntil(() -> picture(a, pager(a).getCurrentItem()).getHeight() == 160));
			shareTo(a, R.id.share_to_sina_microblog);
			View page = page(a, card);
			type(page, below);
			assertEquals(String.valueOf(limit - 1), ((TextView) page.findViewById(R.id.share_content_text_count)).getText());
			type(page, below + "好"); // reaching the limit keeps the text before it
			assertEquals(below, ((TextView) page.findViewById(R.id.share_content_text)).getText().toString());
			assertEquals("已达到字数上限", lastToast());
		}
	}

	@Test
	public void footprintAndFavouriteGuards() throws Exception {
		// An official account sends a card's footprint once a day and its favourite once.
		official();
		FullScreenActivity a = open(2, 0);
		play(a);
		click(a, R.id.action_make_favorite);
		assertTrue(runUntil(() -> "收藏成功".equals(lastToast()) && DBHelper.getInstance(app).isFootprintUploaded(1011)));
		int before = server.requests().size();
		// Moves away and back so the second play and the second favourite happen on the same card
		// again.
		swipe(a, 0.6f);
		swipe(a, -0.6f);
		play(a);
		click(a, R.id.action_make_favorite);
		// The repeat favourite is refused locally with a toast; the check at the end shows that no
		// request was sent.
		assertEquals("该卡片已收藏", lastToast());
		// A temporary account sends no footprint and is sent to sign in for a favourite.
		CommonNetTools.getInstance().registerTempAccount(app, null);
		FullScreenActivity t = open(2, 1);
		play(t);
		click(t, R.id.action_make_favorite);
		assertEquals(9, shadowOf(t).getNextStartedActivityForResult().requestCode);
		frames();
		// "cmd=addf" matches both addfootprint and addfavorite, so this one check covers the
		// repeated official actions and the temporary account.
		assertFalse(sent(before).toString().contains("cmd=addf"));
	}

	@Test
	public void pagerTurnsTheNeighbouringPagesLikeACubeAtTheScrollOffset() {
		FullScreenActivity a = open(2, 0);
		ViewPager p = pager(a);
		View left = page(a, 0), right = page(a, 1);
		p.beginFakeDrag();
		// A quarter-width drag gives a scroll offset of 0.25. The left page turns −90 × 0.25 =
		// −22.5° about its right edge, and the right page turns 90 × 0.75 = 67.5° about its left
		// edge.
		p.fakeDragBy(-p.getWidth() / 4f);
		assertEquals(-22.5f, left.getRotationY(), 0.01f);
		assertEquals(left.getWidth(), left.getPivotX(), 0.01f);
		assertEquals(67.5f, right.getRotationY(), 0.01f);
		assertEquals(0f, right.getPivotX(), 0.01f);
		// Released at 0.25, the pager falls back to page 0, and the page's rotation returns to 0.
		p.endFakeDrag();
		frames();
		assertEquals(0, p.getCurrentItem());
		assertEquals(0f, left.getRotationY(), 0.01f);
	}
}
