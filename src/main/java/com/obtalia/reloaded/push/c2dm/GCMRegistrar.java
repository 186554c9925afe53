package com.obtalia.reloaded.push.c2dm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Gets and drops the app's GCM registration id off the main thread and keeps it on the device,
 * then reports to the callbacks, which register it with the push server.
 */
public class GCMRegistrar {

    private static final String TAG = "GCMRegistrar";
    private static final String PREFS_NAME = "com.obtalia.reloaded.push.gcm";
    private static final String PREF_REGISTRATION_ID = "registration_id";
    private static final String PREF_APP_VERSION = "app_version";

    private final GCMCallbacks callbacks;

    public GCMRegistrar(GCMCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * True when the device's Google Play services can give a GCM id.
     */
    public static boolean checkPlayServices(Activity activity) {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            Log.i(TAG, "Google Play services unavailable (" + result + "), no push registration");
            return false;
        }
        return true;
    }

    /**
     * The stored GCM id, or "" when there is none or it was got by another version of the app,
     * since an id is not sure to work after an update.
     */
    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString(PREF_REGISTRATION_ID, "");
        if (registrationId.length() == 0)
            return "";
        if (prefs.getInt(PREF_APP_VERSION, Integer.MIN_VALUE) != getAppVersion(context)) {
            Log.i(TAG, "App version changed, the GCM id must be renewed");
            return "";
        }
        return registrationId;
    }

    public void registerInBackground(final Context context, final String senderId) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String registrationId = GoogleCloudMessaging.getInstance(context).register(senderId);
                    storeRegistrationId(context, registrationId);
                    // Still on the background thread: the callback calls the push server.
                    callbacks.onRegistered(context, registrationId);
                } catch (IOException e) {
                    Log.e(TAG, "GCM registration failed: " + e.getMessage());
                    callbacks.onError(context, e);
                }
                return null;
            }
        }.execute();
    }

    public void unregisterInBackground(final Context context) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    GoogleCloudMessaging.getInstance(context).unregister();
                    getPreferences(context).edit().remove(PREF_REGISTRATION_ID).remove(PREF_APP_VERSION).commit();
                    callbacks.onUnregistered(context);
                } catch (IOException e) {
                    Log.e(TAG, "GCM unregistration failed: " + e.getMessage());
                    callbacks.onError(context, e);
                }
                return null;
            }
        }.execute();
    }

    private static void storeRegistrationId(Context context, String registrationId) {
        getPreferences(context).edit()
                .putString(PREF_REGISTRATION_ID, registrationId)
                .putInt(PREF_APP_VERSION, getAppVersion(context))
                .commit();
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Own package not found: " + e.getMessage());
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Told the outcome of registerInBackground and unregisterInBackground, on their background
     * thread.
     */
    public interface GCMCallbacks {

        void onRegistered(Context context, String registrationId);

        void onUnregistered(Context context);

        void onError(Context context, Exception e);
    }
}
