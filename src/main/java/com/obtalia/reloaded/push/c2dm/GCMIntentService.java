/*
 * An IntentService that handles incoming GCM intents and ties GCM registration to the push server.
 * enable checks Play Services and then either starts GCM registration in the background or, when a
 * GCM ID exists but no server registration is stored, repeats the server registration on an
 * AsyncTask. onRegistered posts the token to the push server, stores the returned Registration,
 * then notifies the optional listener and the onLocalRegistered hook. onHandleIntent passes
 * non-empty data messages to onMessage and then completes the wakeful intent. The service counts
 * as enabled whenever a Registration is stored.
 */
package com.obtalia.reloaded.push.c2dm;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

public abstract class GCMIntentService extends IntentService implements GCMRegistrar.GCMCallbacks {

    /**
     * Receives this service as its callbacks, so GCM registration results come back to the
     * overrides of this class.
     */
    GCMRegistrar registrar = new GCMRegistrar(this);
    private static final String TAG = "GcmIntentService";
    /**
     * Optional and checked for null before every call.
     */
    private PushRegistrationListener mPushRegListener;

    public PushRegistrationListener getPushRegListener() {
        return mPushRegListener;
    }

    public void setPushRegListener(PushRegistrationListener mPushRegListener) {
        this.mPushRegListener = mPushRegListener;
    }

    /**
     * @return your <code>AndroidManifest.xml</code> package name
     */
    @Override
    public abstract String getPackageName();

    /**
     * @return your App-ID
     */
    public abstract String getAppID();

    /**
     * @return your GCM_Sender ID
     */
    public abstract String getSenderID();

    /**
     * @return <code>True</code> if you want to use HTTPS
     */
    public abstract boolean isHttps();

    public GCMIntentService() {
        super("GcmIntentService");
    }

    @Override
    public void onRegistered(Context context, String registration) {
        try {
            Registration reg = PushServerRegistrar.register(context, registration,
                    getAppID(), isHttps());
            // Stored before the listener is told of success, so isEnabled already returns true
            // inside onSuccess.
            reg.store(context);
            if (mPushRegListener != null)
                mPushRegListener.onSuccess();
            // Runs only after a successful server registration.
            onLocalRegistered(reg);
        } catch (PushException e) {
            e.printStackTrace();
            // The listener receives the message of the PushException; the hook is not called on
            // failure.
            if (mPushRegListener != null)
                mPushRegListener.onError(e.getMessage());
        }
    }

    /**
     * Handles a received GCM message.
     * @param context the application context
     * @param intent the intent carrying the GCM message
     */
    protected abstract void onMessage(Context context, Intent intent);

    /**
     * Empty hook for subclasses; it receives the Registration that has just been stored.
     */
    public void onLocalRegistered(Registration reg) {

    }

    @Override
    public void onUnregistered(Context context) {
        try {
            Registration stored = Registration.getStored(context);
            PushServerRegistrar.unregister(context, stored.getRegistrationID(), isHttps());
            Registration.clearStored(context);
        } catch (PushException e) {
            e.printStackTrace();
        }
    }

    public List<RegistrationSetting> getRegistrationSettings(Context context) throws PushException {
        Registration stored = Registration.getStored(context);
        return PushServerRegistrar.getRegistrationSettings(context, stored.getRegistrationID(), isHttps());
    }

    public boolean updateRegistrationSettings(Context context, List<RegistrationSetting> settings) throws PushException {
        Registration stored = Registration.getStored(context);
        // Only the server is updated; unlike C2DMReceiver, the stored Registration keeps its old
        // settings.
        return PushServerRegistrar.updateRegistrationSettings(context, settings, stored.getRegistrationID(), isHttps());
    }

    public void enable(Activity activity) {
        if (!isEnabled(activity)) {
            // Records the package name before any registration step.
            Registration.setAppPackageName(activity, getPackageName());
            // When the Play Services check fails, nothing is registered and only a verbose log
            // line is written.
            if (GCMRegistrar.checkPlayServices(activity)) {
                final String regId = GCMRegistrar.getRegistrationId(activity);
                // No GCM ID yet, so GCM registration is started in the background with the sender
                // ID.
                if (TextUtils.isEmpty(regId)) {
                    registrar.registerInBackground(activity, getSenderID());
                } else {
                    try {
                        // This call serves only as a probe: a PushException is taken to mean that
                        // the server registration is missing, so it is redone with the existing
                        // GCM ID.
                        Registration.getStored(activity).getRegistrationID();
                    } catch (PushException e) {
                        retryRegisteringWithServer(activity, regId);
                    }
                }
            } else {
                Log.v(TAG, "Already registered");
            }
        }
    }

    /**
     * Runs onRegistered on a background thread because it performs a blocking network call.
     */
    public void retryRegisteringWithServer(final Context context, final String registrationId) {
        // Also catches the PushException inside onRegistered, so a failure reaches the listener
        // instead of the caller.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                onRegistered(context, registrationId);
                return null;
            }
        }.execute();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {
            // Only regular data messages are dispatched; other GCM message types are dropped.
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                onMessage(getApplicationContext(), intent);
                Log.i(TAG, "Received: " + extras.toString());
            }
        }

        // Runs for every intent, including ignored ones, so each wakeful intent is completed.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }


    /**
     * Returns the GCM registration ID, not the ID stored from the push server.
     */
    public static String getRegistrationID(Context context) {
        return GCMRegistrar.getRegistrationId(context);
    }

    /**
     * Unregistration runs only when a Registration is stored and is carried out in the background.
     */
    public void disable(Context context) {
        if (isEnabled(context))
            registrar.unregisterInBackground(context);
    }

    public boolean isEnabled(Context context) {
        return Registration.isStored(context);
    }

    public interface PushRegistrationListener {
        void onSuccess();

        void onError(String error);
    }
}
