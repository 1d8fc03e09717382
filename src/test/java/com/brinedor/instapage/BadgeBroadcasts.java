package com.brinedor.instapage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Test help: MainActivity's badge receiver casts its context to MainActivity. A device hands a
 * receiver the activity that registered it; Robolectric hands it the sender's ContextImpl. So a test
 * takes the delivery of the badge broadcasts ("notification_message", "..._logout") over and makes
 * it as a device does.
 */
public final class BadgeBroadcasts {

    private BadgeBroadcasts() {
    }

    public static MainActivity takeOver(MainActivity main) {
        main.unregisterReceiver(main.mNotificationEventReceiver);
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        return main;
    }

    /** Delivers the badge broadcasts the app has sent since takeOver (or the last delivery). */
    public static void deliver(MainActivity main) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent : app.getBroadcastIntents()) {
            if (intent.getAction() != null && intent.getAction().startsWith("notification_message")) {
                main.mNotificationEventReceiver.onReceive(main, intent);
            }
        }
        app.clearBroadcastIntents();
    }
}
