package com.obtalia.reloaded.push.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Asks Google's C2DM service to register or unregister the app; the answer comes back as a
 * REGISTRATION intent to C2DMBaseReceiver.
 */
public class C2DMessaging {

    private static final String GSF_PACKAGE = "com.google.android.gsf";
    private static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    private static final String ACTION_UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";
    // C2DM reads the app's identity from the creator of this PendingIntent.
    private static final String EXTRA_APPLICATION = "app";
    private static final String EXTRA_SENDER = "sender";

    public static void register(Context context, String senderId) {
        Intent registration = new Intent(ACTION_REGISTER);
        registration.setPackage(GSF_PACKAGE);
        registration.putExtra(EXTRA_APPLICATION, appPendingIntent(context));
        registration.putExtra(EXTRA_SENDER, senderId);
        context.startService(registration);
    }

    public static void unregister(Context context) {
        Intent unregistration = new Intent(ACTION_UNREGISTER);
        unregistration.setPackage(GSF_PACKAGE);
        unregistration.putExtra(EXTRA_APPLICATION, appPendingIntent(context));
        context.startService(unregistration);
    }

    private static PendingIntent appPendingIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
    }
}
