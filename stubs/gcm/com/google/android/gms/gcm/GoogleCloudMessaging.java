/*
 * Stand-in for Google's GCM client library (com.google.android.gms.gcm.GoogleCloudMessaging from
 * Google Play services), which is not served. It holds only what the app calls: a registration id
 * made and remembered on the device, and the message type of a received GCM intent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static final String PREFS_NAME = "com.google.android.gms.gcm.standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_SENDERS = "senders";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * The type of a GCM intent: null for anything but a RECEIVE intent, otherwise its
     * "message_type" extra, and MESSAGE_TYPE_MESSAGE for a plain message, which has none.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction()))
            return null;
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    /**
     * Registers the app for the given senders and answers its registration id. The same senders
     * get the id already handed out; other senders get a new one. Blocking, like the real call, so
     * it is refused on the main thread.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0)
            throw new IllegalArgumentException("No senderIds");
        checkNotMainThread();

        String senders = Arrays.toString(senderIds);
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String registrationId = prefs.getString(KEY_REGISTRATION_ID, null);
        if (registrationId == null || !senders.equals(prefs.getString(KEY_SENDERS, null))) {
            // The id is made locally from a random UUID, with no network call, unlike GCM, whose
            // ids come from Google's servers.
            registrationId = "standin-" + UUID.randomUUID().toString();
            if (!prefs.edit()
                    .putString(KEY_REGISTRATION_ID, registrationId)
                    .putString(KEY_SENDERS, senders)
                    .commit())
                throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        return registrationId;
    }

    /**
     * Drops the registration id handed out by register.
     */
    public synchronized void unregister() throws IOException {
        checkNotMainThread();
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Only the stored id is dropped and nothing is sent to a server, unlike the real call.
        if (!prefs.edit().remove(KEY_REGISTRATION_ID).remove(KEY_SENDERS).commit())
            throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    private static void checkNotMainThread() throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IOException("MAIN_THREAD");
    }
}
