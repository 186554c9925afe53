package com.selnenia.jawwal;

import android.app.Application;

import com.selnenia.jawwal.server.BufferProvider;

public class AppContext extends Application {
	private BufferProvider mProvider;

	public BufferProvider getBufferProvider() {
		if (mProvider == null) {
			mProvider = new BufferProvider(getApplicationContext());
		}
		return mProvider;
	}
}
