/*
 * Application subclass that starts bug reporting when the process starts and lazily creates one
 * shared BufferProvider from the application context.
 */
package com.selnenia.jawwal;

import android.app.Application;

import com.selnenia.jawwal.server.BufferProvider;
import com.obtalia.reloaded.bugreport.BugReport;

public class AppContext extends Application {
	private BufferProvider mProvider;

	@Override
	public void onCreate() {
		super.onCreate();
		BugReport.init(this);
	}

	/**
	 * Not synchronized; the first caller creates the provider and later calls return that same
	 * instance.
	 */
	public BufferProvider getBufferProvider() {
		if (mProvider == null) {
			mProvider = new BufferProvider(getApplicationContext());
		}
		return mProvider;
	}
}
