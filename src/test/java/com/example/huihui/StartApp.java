package com.example.huihui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.huihui.server.HuiServer;
import com.example.huihui.ui.LogoActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test of a job: the server stand-in and LogoActivity under Robolectric (the app's host here),
 * followed to the first screen that waits for the user, with a PNG of each screen shown in target/screens/.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		HuiServer server = TestApp.startServer();
		File dir = new File("target/screens");
		dir.mkdirs();
		Activity screen = Robolectric.buildActivity(LogoActivity.class).setup().get();
		for (int n = 1; screen != null; n++) {
			TestApp.waitFor(() -> true);
			shoot(screen, new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png"));
			screen = next(screen);
		}
		server.stop();
	}

	/** The screen that this one opens, or null when it waits for the user. */
	private static Activity next(Activity screen) {
		try {
			TestApp.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		} catch (AssertionError waitsForTheUser) {
			return null;
		}
		return TestApp.follow(screen);
	}

	private static void shoot(Activity screen, File file) throws Exception {
		View view = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
