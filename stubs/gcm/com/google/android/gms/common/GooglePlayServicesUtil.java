/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (part
 * of Google's GCM client library, which is not served). Here the GCM client is the stand-in in
 * this source root, built into the app, so Play services are present wherever the app runs.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // This stub always answers SUCCESS, unlike Play services, which checks the device.
        return ConnectionResult.SUCCESS;
    }
}
