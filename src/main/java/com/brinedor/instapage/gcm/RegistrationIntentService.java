package com.brinedor.instapage.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.brinedor.instapage.Constants;
import com.brinedor.instapage.profile.UserManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Started by MyInstanceIDListenerService on a token refresh: gets the token, keeps it under
 * Constants.GCMTokenKey, posts it to the push-register URL, then records "sentTokenToServer" and
 * sends the local broadcast "registrationComplete" that MainActivity listens for.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String SENDER_ID = "GCM_SENDER_ID";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            final String token = InstanceID.getInstance(this).getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.v(TAG, "RegistrationIntentService token:" + token);
            sharedPreferences.edit().putString(Constants.GCMTokenKey, token).apply();
            // The worker thread's looper quits when this returns: the answer goes to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    UserManager.getInstance().postPusToken(new UserManager.postPushTokenCallback() {
                        @Override
                        public void postPushTokenCompleted(boolean isSuccess) {
                            registrationComplete(sharedPreferences, isSuccess);
                        }
                    }, token);
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "RegistrationIntentService failed to get a token", e);
            registrationComplete(sharedPreferences, false);
        }
    }

    private void registrationComplete(SharedPreferences sharedPreferences, boolean sent) {
        sharedPreferences.edit().putBoolean("sentTokenToServer", sent).apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }
}
