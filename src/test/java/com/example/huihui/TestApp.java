package com.example.huihui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.example.huihui.applib.controller.HXSDKHelper;
import com.example.huihui.chat.activity.ChatActivity;
import com.example.huihui.common.Constants;
import com.example.huihui.server.HuiServer;
import com.example.huihui.util.SharedPreferenceUtil;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What the tests and the start share: the server stand-in, a logged-in member, waiting for background work. */
public final class TestApp {
	private TestApp() {
	}

	/** Starts the server stand-in on a free port and points the app's server setting at it. */
	public static HuiServer startServer() throws Exception {
		// Robolectric gives each test a new Application, preferences and databases, but keeps static state: the
		// chat helper would keep an earlier test's chat account (hxId: the "me" MctChatActivity and others leave
		// out), contacts and open database, the chat stand-in its login, conversations, undelivered events, groups
		// and the group listeners of earlier screens, ChatActivity its open screen. Every test starts as a fresh
		// install: nobody logged in to chat, only the groups the server stand-in seeds as it starts.
		HXSDKHelper chat = HXSDKHelper.getInstance();
		chat.logout(true, null);
		chat.setHXId(null);
		((Map<?, ?>) ReflectionHelpers.getField(EMChatManager.getInstance(), "accounts")).clear();
		com.easemob.chat.EMGroupManager groups = com.easemob.chat.EMGroupManager.getInstance();
		((Map<?, ?>) ReflectionHelpers.getField(groups, "groups")).clear();
		((java.util.Collection<?>) ReflectionHelpers.getField(groups, "listeners")).clear();
		ChatActivity.activityInstance = null;
		HuiServer server = HuiServer.start();
		System.setProperty("huihui.server", server.baseUrl());
		return server;
	}

	/**
	 * Ends a test: the AsyncTasks its screens still run finish against the running server and hand their
	 * results to the main looper here. Else a late result lands while Robolectric sets up the next test,
	 * before it has an Application, and a toast or dialog there fails that test. Then the server stops.
	 */
	public static void stop(HuiServer server) {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		server.stop();
	}

	/** A seeded member logged in: the keys LoginActivity writes after Login.ashx answers. */
	public static void logIn(HuiServer server, String memberId) {
		JsonObject m = server.store.member(memberId);
		Context c = RuntimeEnvironment.getApplication();
		SharedPreferenceUtil.setSharedPreferenceValue(c, Constants.SERVER_TIME_DIFF, 0L);
		SharedPreferenceUtil.setSharedPreferenceValue(c, Constants.MEMBER_ID, memberId);
		SharedPreferenceUtil.setSharedPreferenceValue(c, Constants.MEMBER_CODE, m.get("memberCode").getAsString());
		SharedPreferenceUtil.setSharedPreferenceValue(c, Constants.ACCOUNT, m.get("account").getAsString());
		SharedPreferenceUtil.setSharedPreferenceValue(c, Constants.PWD, m.get("password").getAsString());
		SharedPreferenceUtil.setSharedPreferenceValue(c, Constants.NICK, m.get("nick").getAsString());
		SharedPreferenceUtil.setSharedPreferenceValue(c, Constants.REAL_NAME, m.get("name").getAsString());
		SharedPreferenceUtil.setSharedPreferenceValue(c, "True", "False");
	}

	/** Runs the main looper until done holds: AsyncTasks work on real threads and post back to it. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs a page script's call into a JavaScript interface as the WebView does, on a looper thread of its own (JavaBridge), and returns the dialog that it shows, once laid out. */
	public static AlertDialog dialogFromPage(Runnable call) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		HandlerThread bridge = new HandlerThread("JavaBridge");
		bridge.start();
		new Handler(bridge.getLooper()).post(call);
		bridge.quitSafely();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().isLaidOut());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The bytes that the server stand-in serves at an address of its own (/img/…, or whole). */
	public static byte[] served(HuiServer server, String address) throws IOException {
		try (InputStream in = new URL(address.startsWith("/") ? server.baseUrl() + address : address).openStream()) {
			return in.readAllBytes();
		}
	}

	/** A PNG of the given size in the app's cache, as a gallery hands a picture over. */
	public static File picture(String name, int width, int height) throws IOException {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return picture;
	}

	/** Fails unless each of the grid's first count cells has a height (more than a strip) and ends inside the grid. */
	public static void showWhole(ViewGroup grid, int count) {
		for (int i = 0; i < count; i++) {
			View cell = grid.getChildAt(i);
			if (cell.getHeight() <= 20 || cell.getBottom() > grid.getHeight()) {
				throw new AssertionError("cell " + i + ": " + cell.getHeight() + " px to " + cell.getBottom() + " of " + grid.getHeight());
			}
		}
	}

	/** Starts the current tab's screen from its Intent, as TabHost would: Robolectric's TabHost keeps the Intent but starts nothing. */
	public static Activity currentTab(TabActivity host) {
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return start(intent);
	}

	private static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the screen that from starts and starts it, as the system would. */
	public static Activity follow(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** Waits for from to start cls, passing over the screens it started before, and starts it. */
	public static Activity followTo(Activity from, Class<? extends Activity> cls) {
		Intent[] next = new Intent[1];
		waitFor(() -> {
			for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
				if (cls.getName().equals(i.getComponent().getClassName())) {
					next[0] = i;
					return true;
				}
			}
			return false;
		});
		return start(next[0]);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Waits for the toast that says text. */
	public static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Waits for from to start cls for a result and takes that Intent. Robolectric keeps one list of started
	 * Intents for the whole app, plain starts included, so waiting for any entry could take an older one.
	 */
	public static Intent startedForResult(Activity from, Class<?> cls) {
		waitFor(() -> {
			ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
			return next != null && cls.getName().equals(next.intent.getComponent().getClassName());
		});
		return shadowOf(from).getNextStartedActivityForResult().intent;
	}

	/** The adapter behind a list, without a ListView's headers and footers. */
	public static Adapter inner(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The texts a view shows, each followed by "|". */
	public static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			b.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return b.toString();
	}

	/**
	 * A user's tap on view, or on the row at position (headers counted, as in performItemClick) when view is a list:
	 * scrolls it into view, lets the screen draw, touches its centre (down, up) through its window and runs the main
	 * looper past the list's pressed-state delay. A view with no size, off the window or covered is not reached.
	 */
	public static void tap(View view, int... position) {
		if (position.length > 0) {
			((AdapterView<?>) view).setSelection(position[0]);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		if (position.length > 0) {
			view = ((AdapterView<?>) view).getChildAt(position[0] - ((AdapterView<?>) view).getFirstVisiblePosition());
		}
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
			view.getRootView().dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
