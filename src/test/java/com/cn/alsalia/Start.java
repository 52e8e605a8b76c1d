package com.cn.alsalia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.View.MeasureSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.AppServer;

/**
 * The app's start, not a test (README: mvn -B -q test -Dtest=Start): does the host's part under Robolectric.
 * It starts the stand-in server, points the app at it, mounts the device's storage, launches WelcomeActivity and follows each screen that
 * opens by itself, printing, once its tasks have run, its activity and visible texts and writing a screenshot under target/start/.
 * The app's data and the server's state stay in target/start/ between runs, as a device keeps them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private static final File DIR = new File("target/start");

	@Test
	public void start() throws Exception {
		DIR.mkdirs();
		File state = new File(DIR, "server.state");
		File data = new File(DIR, "data");
		AppServer server = AppServer.start(state);
		System.setProperty("alsalia.server", server.baseUrl());
		Path appData = RuntimeEnvironment.getApplication().getDataDir().toPath();
		copy(data.toPath(), appData);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		for (int n = 1; screen != null; n++) {
			Intent next = AppHarness.nextStarted();
			show(screen, n);
			screen = next == null ? null : AppHarness.launch(next);
		}
		copy(appData, data.toPath());
		server.save(state);
		server.stop();
	}

	private static void show(Activity a, int n) throws IOException {
		View root = a.getWindow().getDecorView();
		root.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File(DIR, n + "-" + a.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + a.getClass().getName() + "  (" + png + ")");
		for (String t : AppHarness.visibleTexts(root)) {
			System.out.println("   " + t);
		}
	}

	private static void copy(Path from, Path to) throws IOException {
		if (!Files.isDirectory(from)) {
			return;
		}
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path q = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(q);
				} else {
					Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
