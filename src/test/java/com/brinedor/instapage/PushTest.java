/*
 * Follows the two push paths to their effects. A shown XG push carrying a count in its custom
 * content lights the main screen's badge. A Play-services token refresh starts the listener
 * service, which hands off to the registration service. The registration service posts the token,
 * stores the result in default preferences and sends a local registrationComplete broadcast.
 * Robolectric records services instead of running them, so the test starts the handed-off service
 * itself.
 */
package com.brinedor.instapage;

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
import android.view.View;
import android.widget.TextView;

import com.brinedor.instapage.common.SharedPreferencesUitl;
import com.brinedor.instapage.gcm.MyInstanceIDListenerService;
import com.brinedor.instapage.gcm.RegistrationIntentService;
import com.brinedor.instapage.server.ApiFixture;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Push: XG's shown notification reaches the badge; a Play-services token refresh registers the token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Starts the API server that the token-register and XG registration requests go to.
     */
    @BeforeClass
    public static void server() {
        ApiFixture.start();
    }

    @Test
    public void aShownPushWithACountPutsItOnTheBadge() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The badge receiver is usable only after the XG token is saved, so the test waits for
        // that before sending a push.
        UiWait.until(() -> SharedPreferencesUitl.getUserDefaultString("XGTokenKey", null) != null);

        // XG shows the notification and tells the app's receiver (declared in the manifest).
        main.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").putExtra("type", "showed")
                .putExtra("title", "InstaPage").putExtra("content", "3 new messages")
                .putExtra("custom_content", "{\"t\":1,\"count\":3}"));
        // The broadcast is delivered through the main looper, so it is drained before the views
        // are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_notification_layout).getVisibility());
        assertEquals("3", ((TextView) main.findViewById(R.id.text_notification_num)).getText().toString());
    }

    @Test
    public void aTokenRefreshPostsTheTokenAndReportsRegistrationComplete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver increment a counter that the lambda
        // below can also read.
        final int[] completed = {0};
        // registrationComplete is sent through LocalBroadcastManager, so it must be received there
        // rather than by a context receiver.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed[0]++;
            }
        }, new IntentFilter("registrationComplete"));

        // The system starts the listener when Play services refreshes the token.
        Robolectric.buildService(MyInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);
        // Robolectric only records the service the listener starts, so the test reads that intent
        // and checks its target.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // The recorded intent starts the registration service by hand, as the system would.
        Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);

        // Waiting for exactly one completion also checks the broadcast is not sent twice.
        UiWait.until(() -> completed[0] == 1);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // true only when the push-register URL answered status 1 for a non-empty deviceToken.
        assertTrue(prefs.getBoolean("sentTokenToServer", false));
        // The token itself is saved under the GCM key alongside the sent flag.
        assertNotNull(prefs.getString(Constants.GCMTokenKey, null));
    }
}
