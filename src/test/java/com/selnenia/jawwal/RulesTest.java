/*
 * Checks two rules under Robolectric against StandInServer. First, ServerProxy calls return null
 * while leaving the parsed answer's response, data and msg on getLastResponse. Second,
 * BaseTask.executeAsync's two flags decide whether a call runs, is dropped or replaces a running
 * task. The task test holds a run open on a latch that is only released at the end, so calls can
 * be made while it is still in progress.
 */
package com.selnenia.jawwal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selnenia.jawwal.local.LocalDataProvider;
import com.selnenia.jawwal.server.ServerProxy;
import com.selnenia.jawwal.threading.BaseTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/**
 * Rules the jobs rest on: how HttpServerProxy fills an answer by key, and when BaseTask runs. A
 * refused answer (DataException with the server's message) and no server (ConnectivityException)
 * are covered through LoginTask by StartTest.login.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Before
	public void setUp() {
		AppDriver.freshInstall();
	}

	@Test
	public void proxyFillsTheAnswerByKey() throws Exception {
		LocalDataProvider local = LocalDataProvider.getInstance(AppDriver.app());
		// A real login is made and its details saved first, so the proxy below works with a
		// logged-in session.
		local.saveNumber(AppDriver.NUMBER);
		local.saveLoginDetails(new ServerProxy(AppDriver.app()).login(AppDriver.NUMBER, AppDriver.PASSWORD));
		ServerProxy proxy = new ServerProxy(AppDriver.app());
		String msisdn = "0599100003";
		// isCustomerConnected returns null, and its answer is read from getLastResponse instead.
		assertNull(proxy.isCustomerConnected(msisdn));
		assertEquals(1, proxy.getLastResponse().response);
		// a string data comes bare, without its JSON quotes
		assertEquals(StandInServer.isConnected(msisdn) ? "True" : "False", proxy.getLastResponse().data);
		// reconnect also returns null: the server side changes, the data is empty and the outcome
		// is in msg.
		assertNull(proxy.reconnect(msisdn));
		assertTrue(StandInServer.isConnected(msisdn));
		assertNull(proxy.getLastResponse().data);
		assertEquals(msisdn + " has been reconnected", proxy.getLastResponse().msg);
	}

	@Test
	public void taskRunsOnlyOnceAfterAResultAndForceReplacesARunningOne() {
		// A run given "held" blocks on this latch; it is counted down only near the end of the
		// test.
		CountDownLatch never = new CountDownLatch(1);
		// ran is written on the task's worker thread, hence the copy-on-write list; results is
		// filled by the callbacks.
		List<Object> ran = new CopyOnWriteArrayList<>(), results = new ArrayList<>();
		BaseTask<Object> task = new BaseTask<Object>(AppDriver.app(), (Context c, Object... p) -> {
			ran.add(p.length == 0 ? null : p[0]);
			try {
				// Cancelling a held run interrupts the await, and that run returns "interrupted",
				// which never reaches results.
				if (p.length > 0 && p[0].equals("held"))
					never.await();
			} catch (InterruptedException e) {
				return "interrupted";
			}
			return p.length == 0 ? null : p[0];
		}) {
		};
		task.setTaskCallback(new BaseTask.BaseTaskCallback<Object>() {
			@Override
			public void onPostExecute(Object result) {
				results.add(result);
			}

			@Override
			public void onTaskCanceled() {
				results.add("canceled");
			}
		});
		task.executeAsync(true, false, new Object[0]); // a null result does not count as done
		AppDriver.waitUntil(() -> results.size() == 1);
		// This runs because the first result was null, and it stays blocked on the latch.
		task.executeAsync(true, false, new Object[] { "held" });
		AppDriver.waitUntil(() -> ran.size() == 2);
		task.executeAsync(new Object[] { "dropped" }); // while one runs, without force
		// Force cancels the held run, which reports "canceled", and starts this one, which returns
		// "forced".
		task.executeAsync(false, true, new Object[] { "forced" });
		AppDriver.waitUntil(() -> results.size() == 3);
		// After a non-null result, a run-once call does nothing, so "once" never appears in ran.
		task.executeAsync(true, false, new Object[] { "once" });
		AppDriver.idle();
		assertEquals(Arrays.asList(null, "held", "forced"), ran);
		assertEquals(Arrays.asList(null, "canceled", "forced"), results);
		assertFalse(task.isRunning());

		// the old task's cancellation arrives after the forced rerun started, which still runs
		task.executeAsync(new Object[] { "held" });
		AppDriver.waitUntil(() -> ran.size() == 4);
		// Force again replaces a held run with another held one; the first run's cancel callback
		// arrives after the second has started, and the task still counts as running.
		task.executeAsync(false, true, new Object[] { "held" });
		AppDriver.waitUntil(() -> results.size() == 4 && ran.size() == 5);
		assertTrue(task.isRunning());
		// Releasing the latch lets the second held run finish and deliver the fifth result.
		never.countDown();
		AppDriver.waitUntil(() -> results.size() == 5);
		assertFalse(task.isRunning());
	}
}
