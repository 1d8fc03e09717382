// Stand-in for Flurry's com.flurry.android.FlurryAgent (analytics; not the real SDK, nothing is sent):
// it logs what it is given.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void setContinueSessionMillis(long millis) {
        Log.v(TAG, "setContinueSessionMillis " + millis);
    }

    public static void setReportLocation(boolean reportLocation) {
        Log.v(TAG, "setReportLocation " + reportLocation);
    }

    public static void logEvent(String eventId) {
        Log.v(TAG, "logEvent " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.v(TAG, "logEvent " + eventId + " " + parameters);
    }
}
