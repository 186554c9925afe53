/*
 * Keeps the app's session and settings in one private SharedPreferences file. Login details are
 * stored as a Gson JSON string; the account ID, number, password, language and two notification
 * flags are stored as plain values. One shared instance is made on first use. Every getter returns
 * a fixed default when its key was never written, so callers can read before anything is saved.
 */
package com.selnenia.jawwal.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnenia.jawwal.server.objects.LoginAndAcounts;
import com.google.gson.Gson;

public class LocalDataProvider {

	private static LocalDataProvider instance;
	private static String PREFERENCES_NAME = "jawwal_keys_prefs";

	private SharedPreferences preferences;

	/**
	 * Only the first call's context opens the preferences; later calls return the same instance
	 * and ignore the context they pass.
	 */
	public static LocalDataProvider getInstance(Context context) {
		if (instance == null) {
			instance = new LocalDataProvider();
			instance.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		}
		return instance;
	}

	public void saveLoginDetails(LoginAndAcounts loginDetails) {
		Gson gson = new Gson();
		String json = gson.toJson(loginDetails);
		// commit() writes synchronously and returns a success flag, which is ignored here; every
		// setter below follows the same pattern.
		preferences.edit().putString("logindetails", json).commit();
	}

	public LoginAndAcounts getLoginDetails() {
		Gson gson = new Gson();
		// With nothing saved, the empty default makes Gson return null, so callers must null-check
		// the result.
		String json = preferences.getString("logindetails", "");
		return gson.fromJson(json, LoginAndAcounts.class);
	}

	public void saveAccountID(String accountID) {
		preferences.edit().putString("accountid", accountID).commit();
	}

	public String getAccountID() {
		return preferences.getString("accountid", "");
	}

	public void saveNumber(String msisdn) {
		preferences.edit().putString("msisdn", msisdn).commit();
	}

	public String getNumber() {
		return preferences.getString("msisdn", "");
	}

	public void savePassword(String password) {
		preferences.edit().putString("password", password).commit();
	}

	public String getPassword() {
		return preferences.getString("password", "");
	}

	public void setNotification(boolean enabled) {
		preferences.edit().putBoolean("notification", enabled).commit();
	}

	public boolean getNotification() {
		// Both notification flags read as true until they are first written.
		return preferences.getBoolean("notification", true);
	}

	public void saveLanguage(String lang) {
		preferences.edit().putString("language", lang).commit();
	}

	public String getLanguage() {
		// The default "firstTime" tells a never-saved language apart from any saved code.
		return preferences.getString("language", "firstTime");

	}

	public void setNotificationRead(boolean isRead) {

		preferences.edit().putBoolean("read", isRead).commit();
	}

	public Boolean isNotificationRead() {
		return preferences.getBoolean("read", true);
	}
}
