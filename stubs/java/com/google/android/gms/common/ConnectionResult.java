// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (not the real
// library): the result codes in use.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
