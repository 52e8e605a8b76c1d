/*
 * Tests WelcomeActivity's startup against the stub server that AppHarness supplies, checking which
 * activity it opens, which requests it sends and what it stores. A first launch must register a
 * temporary account, save it through DBHelper and open GuideActivity, whose start button leads to
 * MainActivity. A later launch must reuse the stored user and fetch system messages. Between
 * launches, resetStatics clears the static Consts fields while the database stays, so the tests
 * can tell what was read back from storage. XMLParser and DBHelper are also tested directly.
 */
package com.cn.alsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;

import com.cn.alsalia.data.SystemMessageData;
import com.cn.alsalia.data.UserData;
import com.cn.alsalia.exception.RetCodeException;
import com.cn.alsalia.mode.CurrentUserMode;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.database.DBHelper;
import com.cn.alsalia.xmlparser.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WelcomeTest extends AppHarness {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Runs WelcomeActivity through its Robolectric lifecycle, then returns the next started intent
	 * the harness recorded, which shows where the welcome screen sends the user.
	 */
	private Intent launchWelcome() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		return nextStarted();
	}

	@Test
	public void firstLaunchRegistersTemporaryAccountAndShowsGuideThenMain() throws Exception {
		// Counts the requests sent before this launch, so the subList below holds only this
		// launch's traffic.
		int before = server.requests().size();
		Intent guide = launchWelcome();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		UserData stored = DBHelper.getInstance(app).getCurrentUser();
		assertEquals(CurrentUserMode.TEMPORARY, stored.getMode());
		List<String> sent = server.requests().subList(before, server.requests().size());
		assertTrue(sent.get(0).contains("cmd=tempaccount"));
		// The user-info query must carry the userid that was just stored, so it has to follow the
		// registration reply.
		assertTrue(sent.get(1).endsWith("cmd=queryUserinfo&userid=" + stored.getUserID()));
		GuideActivity shown = launch(guide);
		shown.findViewById(R.id.guide_start_btn).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void secondLaunchUsesStoredUserAndFetchesMessages() throws Exception {
		// The assertion below that the next launch opens MainActivity depends on first passing
		// through the guide here.
		launch(launchWelcome()); // the guide is shown once
		String userID = Consts.userData.getUserID();
		resetStatics(); // a new process on the same app data
		int before = server.requests().size();
		Intent main = launchWelcome();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(userID, Consts.userData.getUserID());
		// After a user is stored, the first request of the launch is the message query, not a new
		// tempaccount.
		assertTrue(server.requests().get(before).endsWith("cmd=querymessage"));
		assertTrue(Consts.messageList.size() > 0);
		// Each launch fetches the messages again; each is stored once.
		resetStatics();
		launchWelcome();
		ArrayList<SystemMessageData> stored = new ArrayList<SystemMessageData>();
		DBHelper.getInstance(app).getSystemMessage(stored);
		// Consts.messageList holds the latest fetch, so storing the same messages a second time
		// would make the stored list larger than it.
		assertEquals(Consts.messageList.size(), stored.size());
	}

	@Test
	public void serverDownStillLeavesWelcome() {
		// Even when registration cannot reach the server, the launch still starts some activity,
		// and no current user is written.
		serverDown();
		Intent next = launchWelcome();
		assertNotNull(next);
		assertNull(DBHelper.getInstance(app).getCurrentUser());
	}

	@Test
	public void parserReadsRegisterUserInfoAndMessagesAndThrowsRetmsg() throws Exception {
		XMLParser p = new XMLParser();
		// The register reply parses to an array with the user id at index 0 and the user name at
		// index 1.
		String[] user = p.parseRegisterXml("<root><ret retcode=\"0\" retmsg=\"\" userid=\"7\" username=\"tmp_7\"/></root>");
		assertEquals("7", user[0]);
		assertEquals("tmp_7", user[1]);
		// Besides returning the head photo path, this parse writes nickname, sex and birthday into
		// the static Consts.userData; "女" is read as sex 2.
		assertEquals("/h/7.png", p.parseQueryUserInfoXml("<root><ret retcode=\"0\"/><data><item nickname=\"小明\""
				+ " sex=\"女\" birthday=\"2000-01-02\" headphoto=\"/h/7.png\"/></data></root>"));
		assertEquals("小明", Consts.userData.getNickName());
		assertEquals(2, Consts.userData.getSex());
		assertEquals("2000-01-02", Consts.userData.getBirth());
		ArrayList<SystemMessageData> list = new ArrayList<SystemMessageData>();
		p.parseQuerySystemMessageXml("<root><ret retcode=\"0\"/><data><item messageid=\"3\" messagetitle=\"t\""
				+ " messageurl=\"u\" messagedownloadurl=\"\"/></data></root>", list);
		assertEquals(3, list.get(0).getMessageID());
		assertEquals("t", list.get(0).getMessageTitle());
		// A nonzero retcode must throw RetCodeException carrying retmsg as its message; fail()
		// catches a parse that returns normally instead.
		try {
			p.parseRegisterXml("<root><ret retcode=\"-1\" retmsg=\"设备错误\"/></root>");
			fail();
		} catch (RetCodeException e) {
			assertEquals("设备错误", e.getMessage());
		}
	}

	@Test
	public void databaseKeepsOneCurrentUser() {
		DBHelper db = DBHelper.getInstance(app);
		UserData first = new UserData();
		first.setUserID("1");
		first.setUserName("tmp_1");
		first.setMode(CurrentUserMode.TEMPORARY);
		// A temporary user is stored with no portrait URL.
		db.insertUser2DB(first, null);
		UserData second = new UserData();
		second.setUserID("2");
		second.setUserName("a@b.c");
		second.setMode(CurrentUserMode.OFFICIAL);
		second.setNickName("小红");
		db.insertUser2DB(second, "/h/2.png");
		// The later insert becomes the current user, with its mode, nickname and portrait URL.
		UserData current = db.getCurrentUser();
		assertEquals("2", current.getUserID());
		assertEquals(CurrentUserMode.OFFICIAL, current.getMode());
		assertEquals("小红", current.getNickName());
		assertEquals("/h/2.png", db.getCurrentUserPortraitUrl());
		// Inserting an already stored user again makes it current again, so the most recent insert
		// wins.
		db.insertUser2DB(first, null);
		assertEquals("1", db.getCurrentUser().getUserID());
	}
}
