package com.obtalia.reloaded.push.c2dm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.util.List;

/**
 * Receives GCM messages and hands each, with a wake lock held, to the app's GCMIntentService: the
 * service the app declares for the GCM RECEIVE action, which releases the lock through
 * completeWakefulIntent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "GCMBroadcastReceiver";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName service = findPushService(context);
        if (service == null) {
            Log.e(TAG, "No service declared for " + ACTION_RECEIVE + ", message dropped");
            return;
        }
        startWakefulService(context, intent.setComponent(service));
    }

    private static ComponentName findPushService(Context context) {
        Intent query = new Intent(ACTION_RECEIVE);
        query.setPackage(Registration.getAppPackageName(context));
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (services == null || services.isEmpty())
            return null;
        ServiceInfo info = services.get(0).serviceInfo;
        return new ComponentName(info.packageName, info.name);
    }
}
