package com.obtalia.reloaded.push.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's registration with the push server: the id the server gave it and its settings. Read
 * from the server's register answer, {"response": 1, "data": {"id": "...", "settings": [...]}},
 * and kept in SharedPreferences as the JSON of "data".
 */
public class Registration {

    private static final String PREFS_NAME = "com.obtalia.reloaded.push.registration";
    private static final String PREF_REGISTRATION = "registration";
    private static final String PREF_APP_PACKAGE_NAME = "app_package_name";

    private static final String KEY_RESPONSE = "response";
    private static final String KEY_DATA = "data";
    private static final String KEY_ID = "id";
    private static final String KEY_SETTINGS = "settings";

    private String registrationID;
    private List<RegistrationSetting> registrationSettings;

    private Registration(String registrationID, List<RegistrationSetting> registrationSettings) {
        this.registrationID = registrationID;
        this.registrationSettings = registrationSettings;
    }

    /**
     * Reads the push server's register answer. A negative response is the server's refusal, whose
     * message is in "data".
     */
    public static Registration parse(String json) throws JSONException, PushException {
        JSONObject answer = new JSONObject(json);
        if (answer.getInt(KEY_RESPONSE) < 0)
            throw new PushException(answer.optString(KEY_DATA, "Registration refused"));
        return fromJSON(answer.getJSONObject(KEY_DATA));
    }

    private static Registration fromJSON(JSONObject data) throws JSONException {
        String id = data.getString(KEY_ID);
        List<RegistrationSetting> settings;
        if (data.has(KEY_SETTINGS))
            settings = RegistrationSetting.parseList(data.getJSONArray(KEY_SETTINGS));
        else
            settings = new ArrayList<RegistrationSetting>();
        return new Registration(id, settings);
    }

    private JSONObject toJSON() throws JSONException {
        JSONObject data = new JSONObject();
        data.put(KEY_ID, registrationID);
        data.put(KEY_SETTINGS, RegistrationSetting.toJSONArray(registrationSettings));
        return data;
    }

    public void store(Context context) throws PushException {
        String json;
        try {
            json = toJSON().toString();
        } catch (JSONException e) {
            throw new PushException("Could not store the registration: " + e.getMessage());
        }
        if (!getPreferences(context).edit().putString(PREF_REGISTRATION, json).commit())
            throw new PushException("Could not store the registration");
    }

    public static Registration getStored(Context context) throws PushException {
        String json = getPreferences(context).getString(PREF_REGISTRATION, null);
        if (json == null)
            throw new PushException("No registration stored");
        try {
            return fromJSON(new JSONObject(json));
        } catch (JSONException e) {
            throw new PushException("Stored registration unreadable: " + e.getMessage());
        }
    }

    public static boolean isStored(Context context) {
        return getPreferences(context).contains(PREF_REGISTRATION);
    }

    public static void clearStored(Context context) {
        getPreferences(context).edit().remove(PREF_REGISTRATION).commit();
    }

    /**
     * Keeps the package of the app that registers, whose GCMIntentService receives the pushes.
     */
    public static void setAppPackageName(Context context, String packageName) {
        getPreferences(context).edit().putString(PREF_APP_PACKAGE_NAME, packageName).commit();
    }

    /**
     * The package set by setAppPackageName, or the context's own package before one is set.
     */
    static String getAppPackageName(Context context) {
        return getPreferences(context).getString(PREF_APP_PACKAGE_NAME, context.getPackageName());
    }

    public String getRegistrationID() {
        return registrationID;
    }

    public List<RegistrationSetting> getRegistrationSettings() {
        return registrationSettings;
    }

    public void setRegistrationSettings(List<RegistrationSetting> registrationSettings) {
        this.registrationSettings = registrationSettings;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
