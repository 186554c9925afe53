/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (part of
 * Google's GCM client library, which is not served): only the SUCCESS code the app compares with.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
