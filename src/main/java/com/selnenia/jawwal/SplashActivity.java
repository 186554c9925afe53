/*
 * Decides on every launch which screen comes first and prepares the process for it. The order
 * matters. The locale is fixed before the next screen is started, so that screen is created with
 * the saved language. finish comes last, so the splash never stays on the back stack.
 */
package com.selnenia.jawwal;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.selnenia.jawwal.local.LocalDataProvider;

import java.util.Locale;

/**
 * The launcher. It sets up the language, starts push registration and opens the login screen, or
 * the main screen when login details are stored. It has no layout and finishes at once.
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LocalDataProvider local = LocalDataProvider.getInstance(getApplicationContext());

		setupLanguage(local);
		new PushController().enable(this);

		Intent intent;
		// Only whether stored details exist is tested; nothing is checked with the server here.
		if (local.getLoginDetails() != null) {
			intent = new Intent(this, MainActivity.class);
		} else {
			intent = new Intent(this, LoginActivity.class);
		}
		// The language switch and the logout restart the app through this launcher while the old
		// screens are still in the task. CLEAR_TOP replaces an old instance of the target, so it
		// is created again with the current language.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * The language is "firstTime" until one is saved. The first start saves "ar" when the device
	 * language is Arabic and "en" otherwise. The saved language then becomes the locale of the
	 * app's resources, so strings and raw texts follow it.
	 */
	private void setupLanguage(LocalDataProvider local) {
		if (local.getLanguage().equals("firstTime")) {
			if (Locale.getDefault().getLanguage().equals("ar")) {
				local.saveLanguage("ar");
			} else {
				local.saveLanguage("en");
			}
		}

		Locale locale = new Locale(local.getLanguage());
		// Setting the default locale also changes any formatting done through Locale.getDefault
		// anywhere in the process.
		Locale.setDefault(locale);

		Resources resources = getApplicationContext().getResources();
		// A copy is changed and then applied, so the object returned by getConfiguration is left
		// untouched until updateConfiguration runs.
		Configuration config = new Configuration(resources.getConfiguration());
		config.locale = locale;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
