package com.selnenia.jawwal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selnenia.jawwal.local.LocalDataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		AppDriver.freshInstall();
	}

	@Test
	public void freshInstallReachesLogin() {
		Activity splash = AppDriver.launch();
		assertTrue(splash instanceof SplashActivity);
		assertEquals("en", LocalDataProvider.getInstance(splash).getLanguage());
		assertTrue(AppDriver.next() instanceof LoginActivity);
	}

	@Test
	public void loginReachesHomeWithTheCustomersName() {
		MainActivity main = AppDriver.loginToMain();
		android.widget.TextView name = (android.widget.TextView) main.findViewById(R.id.home_tv_name);
		assertEquals("Rami Khalil", name.getText().toString());
	}
}
