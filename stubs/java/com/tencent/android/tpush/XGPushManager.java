// Stand-in for Tencent XG push's com.tencent.android.tpush.XGPushManager (not the real SDK; the
// push service is not rebuilt). registerPush answers onSuccess on the main looper with a device
// token derived from the device (ANDROID_ID, build fingerprint and package name).
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;

public class XGPushManager {

    private static final String TAG = "XGPushManager";

    /**
     * Unlike the real SDK, no push server is contacted; the token is computed on the device.
     */
    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final String token = deviceToken(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    callback.onFail(null, -1, "no device token");
                } else {
                    callback.onSuccess(token, 0);
                }
            }
        });
    }

    public static void unregisterPush(Context context) {
        Log.v(TAG, "unregisterPush");
    }

    /**
     * Always null here; the real SDK returns the tap when a notification opened the activity.
     */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }

    public static void onActivityStoped(Activity activity) {
    }

    private static String deviceToken(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId + "|" + Build.FINGERPRINT + "|" + context.getPackageName();
        try {
            StringBuilder token = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(seed.getBytes("UTF-8"))) {
                token.append(String.format("%02x", b));
            }
            return token.toString();
        } catch (Exception e) {
            Log.v(TAG, "deviceToken failed: " + e);
            return null;
        }
    }
}
