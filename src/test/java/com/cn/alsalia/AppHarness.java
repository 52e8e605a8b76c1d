package com.cn.alsalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.database.DBHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/**
 * Runs each test against the stand-in server (one for all tests, as classes such as ShareBase read its address
 * once) and fresh app state, as a new app process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected static AppServer server;

	@Before
	public void pointAtServer() throws Exception {
		if (server == null) {
			server = AppServer.start();
		}
		System.setProperty("alsalia.server", server.baseUrl());
		new File(Consts.FOLDER_NAME).getParentFile().mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Points the app at a port where no server listens. */
	public static void serverDown() {
		System.setProperty("alsalia.server", "http://127.0.0.1:9");
	}

	/** The app's singletons and static state outlive a test in this JVM; a new process would start without them. */
	@After
	public void resetStatics() throws Exception {
		finishTasks();
		Class<?> holder = Class.forName("com.cn.alsalia.util.database.DBHelperWhenUpgrade$SingletonHolder");
		Field f = holder.getDeclaredField("dbHelperV2");
		f.setAccessible(true);
		DBHelper db = (DBHelper) f.get(null);
		if (db != null) {
			db.close();
		}
		f.set(null, null);
		Consts.userData.setUserID(null);
		Consts.userData.setUserName(null);
		Consts.userData.setMode(null);
		Consts.userData.setNickName(null);
		Consts.userData.setBirth(null);
		Consts.userData.setSex(-1);
		Consts.userData.setPortrait(null);
		Consts.messageList.clear();
		Consts.bitmapArray.evictAll();
		Consts.CLASS_TODAY = 1;
		Consts.SELECT_CLASS = 1;
		Consts.CURRICULUM_TOTAL_COUNT = 0;
		Consts.MAIN_FRAGMENT_CARD_COUNT = 0;
	}

	/**
	 * Lets time pass on the main looper, as it does on a device, and the background tasks work, until the
	 * condition holds (10 s at most).
	 */
	public static boolean runUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Lets the app's queued tasks (they run one after another) and what they post end. */
	public static void finishTasks() {
		for (int i = 0; i < 2; i++) {
			boolean[] done = { false };
			AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
			runUntil(() -> done[0]);
		}
	}

	/** Waits for the next activity the app starts and returns its intent, or null. */
	public static Intent nextStarted() {
		Intent[] next = new Intent[1];
		runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	public static String lastToast() {
		CharSequence t = ShadowToast.getTextOfLatestToast();
		return t == null ? null : t.toString();
	}

	/** The texts a person sees on the view's tree. */
	public static List<String> visibleTexts(View v) {
		List<String> out = new ArrayList<>();
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(visibleTexts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
