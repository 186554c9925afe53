/*
 * Stands in for the launcher and activity manager using Robolectric's single application and main
 * looper. A click in the app only records an intent; next() takes that intent off the
 * started-activity queue and builds the activity. Every start and wait calls idle() first, so work
 * queued on the main thread has run before anything is checked. freshInstall must run before any
 * activity starts in a test, because the app's singletons would otherwise keep the previous test's
 * state.
 */
package com.selnenia.jawwal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Drives the app as Android's launcher and activity manager would under Robolectric: starts the
 * launcher intent, starts each activity the app asks for, and lets background tasks finish.
 */
public final class AppDriver {

	private AppDriver() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The customer of stubs/data.json. */
	public static final String NUMBER = "0599000001";
	public static final String PASSWORD = "pass1234";

	/**
	 * A fresh install: the stand-in servers started (once per JVM) with their data file's state,
	 * and the app's static singletons dropped, since Robolectric gives each test a new
	 * application but keeps static fields.
	 */
	public static void freshInstall() {
		StandInServer.ensureStarted();
		// reset runs every time, even when ensureStarted found the servers already running, so
		// each test begins from the data file's state.
		StandInServer.reset();
		try {
			for (Class<?> type : new Class<?>[] { com.selnenia.jawwal.local.LocalDataProvider.class,
					com.selnenia.jawwal.server.ServerProxy.class }) {
				// Each class is expected to keep its singleton in a private static field named
				// instance; a rename fails here as an AssertionError.
				java.lang.reflect.Field instance = type.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** From the launcher through LoginActivity with the given password, to the screen it opens. */
	public static Activity login(String password) {
		Activity login = launch();
		// When the launcher activity is not LoginActivity, the login screen is taken to be the
		// next activity it starts.
		if (!(login instanceof LoginActivity))
			login = next();
		((android.widget.EditText) login.findViewById(R.id.login_et_username)).setText(NUMBER);
		((android.widget.EditText) login.findViewById(R.id.login_et_password)).setText(password);
		login.findViewById(R.id.login_btn_go).performClick();
		// Returns LoginActivity itself; the screen that login opens is left in the
		// started-activity queue for next().
		return login;
	}

	/** Logs in with the data file's customer and returns the MainActivity that opens. */
	public static MainActivity loginToMain() {
		login(PASSWORD);
		// Login completes on a background thread, so the queue is polled. peek leaves the intent
		// in place for next() to start.
		waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return (MainActivity) next();
	}

	/** Starts the activity that the manifest's MAIN/LAUNCHER intent names. */
	public static Activity launch() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(launch);
	}

	/** Creates, starts and resumes the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start, resume and visible, as the system
			// would before a user sees it.
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next activity the app asked to start, started; fails when there is none. */
	public static Activity next() {
		idle();
		// getNextStartedActivity removes the intent, so each requested activity is started at most
		// once.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError("no activity was started");
		return start(intent);
	}

	/** Runs the main looper until the condition holds, while background threads do their work. */
	public static void waitUntil(BooleanSupplier condition) {
		// Allows 15 seconds in all. The condition is checked after every idle(), and the 20 ms
		// sleeps give background threads time to post their results.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached in time");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The loading view's retry button, once it shows. */
	public static View retry(Activity screen) {
		ArrayList<View> found = new ArrayList<>();
		waitUntil(() -> {
			// findViewsWithText appends to the list, so it is emptied before each pass.
			found.clear();
			screen.getWindow().getDecorView().findViewsWithText(found,
					screen.getString(com.obtalia.reloaded.R.string.loadingview_retry), View.FIND_VIEWS_WITH_TEXT);
			// isShown is true only when the view and all its ancestors are visible, which makes a
			// hidden retry button not count.
			return !found.isEmpty() && found.get(0).isShown();
		});
		return found.get(0);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
