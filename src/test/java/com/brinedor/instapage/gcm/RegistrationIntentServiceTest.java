package com.brinedor.instapage.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.brinedor.instapage.Constants;
import com.brinedor.instapage.profile.ServerSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    @BeforeClass
    public static void server() {
        assertNotNull(ServerSupport.URL);
    }

    @Test
    public void tokenRefreshPostsTheTokenAndReportsRegistrationComplete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final int[] completed = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed[0]++;
            }
        }, new IntentFilter("registrationComplete"));

        // The system starts the listener when Play services refreshes the token.
        Robolectric.buildService(MyInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);

        ServerSupport.await("registrationComplete", () -> completed[0] == 1);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // true only when the push-register URL answered status 1 for a non-empty deviceToken.
        assertTrue(prefs.getBoolean("sentTokenToServer", false));
        assertNotNull(prefs.getString(Constants.GCMTokenKey, null));
    }
}
