/*
 * Robolectric tests of crash reporting. A crash goes to the app's handler, is stored as a Bug, and
 * is later sent by BugReportService, whose progress is read back from a log file on external
 * storage. The test application installs a recording handler before the app starts, so each test
 * can also see what was handed on. runReportService starts the service the app requested and waits
 * for the log's end line. Stored bugs are then checked through Bug's static store methods.
 */
package com.selnenia.jawwal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.obtalia.reloaded.bugreport.Bug;
import com.obtalia.reloaded.bugreport.BugReportService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/** Crash report: a crash stored as a Bug, uploaded by BugReportService, and the Bug store's rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CrashReportTest.CrashApp.class)
public class CrashReportTest {

	/** The app over the handler Android installs before it, to which BugReport hands crashes on. */
	public static class CrashApp extends AppContext {
		/**
		 * Written by the crashing thread and read by the test thread, hence a copy-on-write list.
		 */
		static final List<Throwable> handedOn = new CopyOnWriteArrayList<>();

		@Override
		public void onCreate() {
			// The list is static and so outlives each test's application; it is emptied on every
			// create.
			handedOn.clear();
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
			super.onCreate();
		}
	}

	private final Application app = AppDriver.app();

	@Before
	public void setUp() {
		AppDriver.freshInstall();
		// Mounted storage lets the service write its log. The file is deleted so that an earlier
		// run's "Ended" line cannot satisfy the wait.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logFile().delete();
	}

	/** Runs the crash-report service the app last started, until its log says it ended. */
	private String runReportService() {
		Intent service = null;
		// Drains every started-service intent and keeps the last one, so an earlier start request
		// cannot be taken for the report run.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
			service = i;
		assertEquals(BugReportService.class.getName(), service.getComponent().getClassName());
		// Runs one start command with no flags and start id 1, as the system would deliver it.
		Robolectric.buildService(BugReportService.class, service).create().startCommand(0, 1);
		AppDriver.waitUntil(() -> log().contains("REPORTING : Ended"));
		return log();
	}

	private File logFile() {
		return new File(Environment.getExternalStorageDirectory(), "bugreport-logs/" + app.getPackageName() + ".txt");
	}

	private String log() {
		File file = logFile();
		try {
			// Returns an empty string while the file does not exist yet, so waitUntil keeps
			// polling instead of failing.
			return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void crashOnAThreadIsStoredAndReported() throws Exception {
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("boom");
		}, "worker-1");
		worker.start();
		// join makes sure the uncaught-exception path has finished before handedOn and the store
		// are read.
		worker.join();
		assertEquals("boom", CrashApp.handedOn.get(0).getMessage());
		List<Bug> bugs = Bug.getAll(app);
		assertEquals(1, bugs.size());
		long id = bugs.get(0).getId();

		String log = runReportService();
		assertTrue(log, log.contains("REPORTING BUG: " + id + " ==> true"));
		assertTrue(log, log.contains("DELETING BUG: " + id + " ==> true"));
		// A bug the server accepted is deleted from the store after upload.
		assertNull(Bug.get(app, id));
		Map<String, String> report = StandInServer.crashReports().get(0);
		assertEquals("worker-1", report.get("threadName"));
		assertEquals("1", report.get("appId"));
		assertTrue(report.get("stacktrace").contains("IllegalStateException: boom"));
	}

	@Test
	public void refusedBugStaysStoredUnlockedAndLockRules() {
		// The overridden printStackTrace prints nothing, so the stored bug has an empty
		// stacktrace, which the server refuses.
		Bug bug = Bug.build(app, getClass(), Thread.currentThread(), new Throwable("no trace") {
			@Override
			public void printStackTrace(PrintWriter s) {
			}
		}, 1);
		bug.insert(app);

		String log = runReportService();
		assertTrue(log, log.contains("REPORTING BUG: " + bug.getId() + " ==> false ==> ERROR : "));
		assertTrue(log, log.contains("A crash report needs a stacktrace"));
		assertTrue(log, log.contains("UNLOCKING BUG: " + bug.getId() + " ==> true"));
		assertEquals(0, StandInServer.crashReports().size());
		// The refused bug is unlocked again rather than deleted, so getAll returns it for a later
		// run.
		assertEquals(bug.getId(), Bug.getAll(app).get(0).getId());

		// lockAll returns true when it locked something. Locked bugs are hidden from getAll, and a
		// second lockAll with nothing left unlocked returns false.
		assertTrue(Bug.lockAll(app, true));
		assertTrue(Bug.getAll(app).isEmpty());
		assertFalse(Bug.lockAll(app, true));
		assertTrue(bug.unlock(app));
		assertEquals(1, Bug.getAll(app).size());
		assertTrue(bug.delete(app));
		assertNull(Bug.get(app, bug.getId()));
		// delete returns false once the bug is gone, so a second delete is told apart from the
		// first.
		assertFalse(bug.delete(app));
	}
}
