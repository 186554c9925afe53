package com.obtalia.reloaded.push.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Handles the intents C2DM sends the app: the REGISTRATION answer to C2DMessaging's requests and
 * the RECEIVE messages.
 */
public abstract class C2DMBaseReceiver extends IntentService {

    private static final String TAG = "C2DMBaseReceiver";

    private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static final String EXTRA_REGISTRATION_ID = "registration_id";
    private static final String EXTRA_UNREGISTERED = "unregistered";
    private static final String EXTRA_ERROR = "error";

    public C2DMBaseReceiver() {
        super("C2DMBaseReceiver");
    }

    /**
     * @return your C2DM sender ID
     */
    public abstract String getSenderID();

    /**
     * @return your App-ID
     */
    public abstract String getAppID();

    /**
     * @return <code>True</code> if you want to use HTTPS
     */
    public abstract boolean isHttps();

    public abstract void onRegistered(Context context, String registration);

    public abstract void onUnregistered(Context context);

    protected abstract void onMessage(Context context, Intent intent);

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra(EXTRA_ERROR);
            if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
                onUnregistered(context);
            } else if (error != null) {
                Log.e(TAG, "C2DM registration failed: " + error);
            } else if (registrationId != null) {
                onRegistered(context, registrationId);
            }
        } else if (ACTION_RECEIVE.equals(action)) {
            onMessage(context, intent);
        }
    }
}
