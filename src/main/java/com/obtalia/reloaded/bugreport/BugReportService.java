/*
 * Uploads every stored crash record one at a time and deletes each record the server accepts. All
 * records are locked before the loop, and a failed upload unlocks only that record so a later run
 * can try it again. Each step is written to the log file through LogUtils. IntentService runs
 * onHandleIntent on a worker thread, so the network calls here run off the main thread.
 */
package com.obtalia.reloaded.bugreport;

import android.app.IntentService;
import android.content.Intent;

import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

import java.util.ArrayList;

public class BugReportService extends IntentService {
    
    public BugReportService() {
	super("BugReportService");
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
	final BugReportServerProxy proxy = new BugReportServerProxy(getApplication());
	ArrayList<Bug> bugs = Bug.getAll(getApplication());
	// With no stored records, nothing is logged and no request is made.
	if (bugs.size() > 0) {
	    LogUtils.logReportingStarted(getApplication());
	    LogUtils.logFetchedBugs(getApplication(), bugs);
	    // The result of locking is only logged; the upload loop runs even when it is false.
	    boolean locked = Bug.lockAll(getApplication(), true);
	    LogUtils.logBugsLocked(getApplication(), locked);
	    for (Bug bug : bugs) {
		try {
		    LogUtils.logReportingBug(getApplication(), bug);
		    proxy.reportBug(bug);
		    LogUtils.logReportingResult(getApplication(), true, null);
		    boolean deleted = bug.delete(getApplication());
		    LogUtils.logDeletingBug(getApplication(), bug, deleted);
		} catch (ConnectivityException e) {
		    LogUtils.logReportingResult(getApplication(), false, e);
		    boolean unlocked = bug.unlock(getApplication());
		    LogUtils.logUnLockingBug(getApplication(), bug, unlocked);
		    e.printStackTrace();
		} catch (DataException e) {
		    LogUtils.logReportingResult(getApplication(), false, e);
		    boolean unlocked = bug.unlock(getApplication());
		    LogUtils.logUnLockingBug(getApplication(), bug, unlocked);
		    e.printStackTrace();
		}
	    }
	    LogUtils.logReportingEnded(getApplication());
	}
    }
}
