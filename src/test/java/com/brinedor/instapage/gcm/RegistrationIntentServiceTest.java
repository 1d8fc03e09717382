/*
 * Runs the service's onHandleIntent on a HandlerThread that quits as soon as the call returns,
 * then waits for the "sentTokenToServer" preference to turn true. The test passes only if the
 * server's answer is still handled after the thread that sent the request has stopped.
 */
package com.brinedor.instapage.gcm;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;

import com.brinedor.instapage.UiWait;
import com.brinedor.instapage.server.ApiFixture;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    @BeforeClass
    public static void server() {
        ApiFixture.start();
    }

    @Test
    public void theTokenAnswerArrivesAfterTheWorkerThreadQuitsAsOnADevice() throws Exception {
        // create() alone is enough, since the intent is handed to onHandleIntent directly.
        final RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class).create().get();
        // As an IntentService on a device: the intent is handled on a worker looper that quits once it returns.
        final HandlerThread worker = new HandlerThread("RegIntentService");
        worker.start();
        new Handler(worker.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                service.onHandleIntent(new Intent(service, RegistrationIntentService.class));
                // The worker quits right after the call returns, before the server's answer can
                // arrive.
                worker.quit();
            }
        });
        // UiWait runs the main looper for up to 10 s while it waits for the answer to set the
        // flag.
        UiWait.until(() -> PreferenceManager.getDefaultSharedPreferences(service).getBoolean("sentTokenToServer", false));
    }
}
