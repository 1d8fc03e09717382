/*
 * Drives the main screen under Robolectric against a local API server. The tests cover the tab
 * colours, the notification badge and its broadcast receiver, and the double-back exit that tears
 * down the singleton managers. They also check how the page-engine files are installed and
 * version-compared on start. Each test starts the activity fresh and polls with UiWait for work
 * that finishes off the main thread, such as the engine download and the album reload.
 */
package com.brinedor.instapage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.instapage.ablum.AlbumFragment;
import com.brinedor.instapage.ablum.TAblumManager;
import com.brinedor.instapage.common.SharedPreferencesUitl;
import com.brinedor.instapage.jscode.JsCodeManager;
import com.brinedor.instapage.server.ApiFixture;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * ARGB background colour of the current tab; colour() compares against it by exact int
     * equality.
     */
    private static final int SELECTED = 0xFF4A3E59;
    /**
     * Background colour of each tab that is not current.
     */
    private static final int NOT_SELECTED = 0xFF353535;

    /**
     * Runs once before any test in the class, because the activity requests albums and engine
     * versions from the server on start.
     */
    @BeforeClass
    public static void server() {
        ApiFixture.start();
    }

    /**
     * Assumes the activity gives each tab a plain ColorDrawable background; any other drawable
     * type makes the cast throw ClassCastException.
     */
    private static int colour(View tab) {
        return ((ColorDrawable) tab.getBackground()).getColor();
    }

    @Test
    public void albumTabFirstBadgeAndDoubleBackExits() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View discoverTab = activity.findViewById(R.id.discover_layout);
        View albumTab = activity.findViewById(R.id.template_layout);
        assertEquals(SELECTED, colour(albumTab));
        assertEquals(NOT_SELECTED, colour(discoverTab));
        assertEquals(NOT_SELECTED, colour(activity.findViewById(R.id.profile_layout)));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof AlbumFragment);
        // Robolectric gives each test fresh preferences, so the counter starts from the default 0
        // and one launch leaves it at 1.
        assertEquals(1, SharedPreferencesUitl.getUserDefaultInteger("appOpenedTimesKey", 0));

        View badge = activity.findViewById(R.id.text_notification_layout);
        assertEquals(View.GONE, badge.getVisibility());
        // Android hands a receiver the context it was registered on (here the activity);
        // Robolectric would hand its ContextImpl, so the registered receiver is called directly.
        Intent count = new Intent("notification_message").putExtra("count", 3);
        // Asks the shadow application which receivers match the action, which shows the activity
        // registered this receiver for it.
        assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(count).contains(activity.mNotificationEventReceiver));
        // Exactly two registrations of this receiver must carry RECEIVER_NOT_EXPORTED; any
        // registration without the flag is left out of the count and fails the check.
        assertEquals("only this app's broadcasts reach it", 2, shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver == activity.mNotificationEventReceiver && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0).count());
        // The count extra, here 3, should show the badge and put the number into its text view.
        activity.mNotificationEventReceiver.onReceive(activity, count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", ((TextView) activity.findViewById(R.id.text_notification_num)).getText().toString());
        Intent logout = new Intent("notification_message_logout");
        assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(logout).contains(activity.mNotificationEventReceiver));
        // The logout action hides the badge whatever count it showed.
        activity.mNotificationEventReceiver.onReceive(activity, logout);
        assertEquals(View.GONE, badge.getVisibility());

        discoverTab.performClick();
        // The tab switch is posted to the main looper, so the queue is drained before the colours
        // are read.
        ShadowLooper.idleMainLooper();
        assertEquals(SELECTED, colour(discoverTab));
        assertEquals(NOT_SELECTED, colour(albumTab));

        TAblumManager albums = TAblumManager.instance();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the toast and leaves the activity running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(activity.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press, arriving within the exit window, finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
        // instance() builds a new manager once the old one is torn down, so the identity check
        // proves the exit cleared it.
        assertNotSame("the managers were torn down", albums, TAblumManager.instance());
    }

    @Test
    public void freshInstallGetsTheNewerPageEngineAndReloadsTheAlbums() throws Exception {
        // Clears the engine manager so the start behaves like a fresh install with no JS folder.
        JsCodeManager.destory();
        File engine = new File(InstaPageApplication.getContext().getFilesDir(), "JS");
        assertFalse(engine.exists());

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The picStory folder is created synchronously while the activity starts, before any
        // download finishes.
        assertTrue("made on start", new File(engine, "picStory").isDirectory());
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // The download runs off the main thread; the saved version key appears only after the
        // files are written.
        UiWait.until(() -> "1.18".equals(SharedPreferencesUitl.getUserDefaultString("appLocalJSCodeVersionKey", null)));
        assertTrue(new File(engine, "picStory/main.js").isFile());
        assertTrue(new File(engine, "picStory/project.json").isFile());

        // The album list is reloaded once the new engine is in place, which shows up as a
        // different adapter object compared by identity.
        Object before = list.getAdapter();
        UiWait.until(() -> list.getAdapter() != null && list.getAdapter() != before);
    }

    @Test
    public void engineVersionsCompareByPartsAndDestroyReleasesTheReceivers() throws Exception {
        JsCodeManager.destory();
        // Compared as a decimal number, 1.9 would be newer than 1.18; compared part by part, 9 <
        // 18, so 1.18 must still replace it.
        SharedPreferencesUitl.setUserDefaultString("appLocalJSCodeVersionKey", "1.9");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        UiWait.until(() -> "1.18".equals(SharedPreferencesUitl.getUserDefaultString("appLocalJSCodeVersionKey", null)));

        // Destroying the activity must unregister its receivers, so neither action matches any
        // receiver afterwards.
        main.destroy();
        assertTrue(shadowOf(main.get().getApplication()).getReceiversForIntent(new Intent("notification_message")).isEmpty());
        assertTrue(shadowOf(main.get().getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)).isEmpty());
    }
}
