package com.selnenia.jawwal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.selnenia.jawwal.local.LocalDataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Start and log in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		AppDriver.freshInstall();
	}

	@Test
	public void startOpensLoginThenMainOnceLoggedIn() {
		Activity splash = AppDriver.launch();
		assertTrue(splash instanceof SplashActivity);
		// A fresh install starts in English.
		assertEquals("en", LocalDataProvider.getInstance(splash).getLanguage());
		AppDriver.waitUntil(() -> StandInServer.registrationCount() == 1);
		assertTrue(AppDriver.next() instanceof LoginActivity);
		AppDriver.loginToMain();
		AppDriver.launch();
		assertTrue(AppDriver.next() instanceof MainActivity);
	}

	@Test
	public void login() {
		AppDriver.launch();
		Activity login = AppDriver.next();
		EditText number = (EditText) login.findViewById(R.id.login_et_username);
		EditText password = (EditText) login.findViewById(R.id.login_et_password);
		View go = login.findViewById(R.id.login_btn_go);
		assertEquals("059", number.getText().toString());
		number.setText("12");
		// The number field keeps its "059" text, so setting "12" leaves it unchanged.
		assertEquals("059", number.getText().toString());
		go.performClick();
		// An empty password stops the login on the device: the field shows an error and no
		// activity starts.
		assertEquals("Field Required", password.getError());
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());

		number.setText(AppDriver.NUMBER);
		password.setText("wrong");
		go.performClick();
		AppDriver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The number or the password is wrong", ShadowToast.getTextOfLatestToast());

		// no server: the loading view's retry logs in again once the server is back
		StandInServer.stop();
		password.setText(AppDriver.PASSWORD);
		go.performClick();
		View retry = AppDriver.retry(login);
		// With the server down the login fails, so nothing starts until the retry.
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
		StandInServer.ensureStarted();
		retry.performClick();
		AppDriver.waitUntil(() -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null);
		assertTrue(AppDriver.next() instanceof MainActivity);
		LocalDataProvider local = LocalDataProvider.getInstance(login);
		assertEquals(AppDriver.NUMBER, local.getNumber());
		assertEquals(AppDriver.PASSWORD, local.getPassword());
		assertTrue(StandInServer.isTokenValid(local.getLoginDetails().getAccessToken()));
	}
}
