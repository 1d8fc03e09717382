/*
 * Robolectric tests of the profile tab's album list, run against the server that ApiFixture
 * starts. Each test uploads pages for a freshly signed-in user, starts the main screen, opens the
 * profile tab and waits until both pager tabs have loaded. It then drives the list (paging, pull
 * to refresh, taps, the long-press menu) and checks the rows, the started intents and what the
 * server now holds. The helpers share the activity in main, so openAlbums must run before page,
 * list, rows or menu are used.
 */
package com.brinedor.instapage.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.brinedor.instapage.MainActivity;
import com.brinedor.instapage.R;
import com.brinedor.instapage.UiWait;
import com.brinedor.instapage.jscode.JSEnvActivity;
import com.brinedor.instapage.jscode.JsWebActivity;
import com.brinedor.instapage.server.ApiFixture;
import com.brinedor.instapage.view.RefreshableView;

import java.io.File;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ProfileAlbumFragmentTest {

    /**
     * A new user for each test, signed in under a name made unique by ApiFixture.unique.
     */
    private BTUser me;
    private MainActivity main;

    /**
     * Runs once for the class, before any setUp signs a user in.
     */
    @BeforeClass
    public static void server() {
        ApiFixture.start();
    }

    @Before
    public void setUp() throws Exception {
        me = ApiFixture.signIn(ApiFixture.unique("Alba "));
    }

    /** Starts the app, opens the profile tab and waits until both tabs' first loads are in. */
    private ListView openAlbums() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.profile_layout).performClick();
        // The && short-circuits, so list(i), which dereferences page(i).getView(), is only reached
        // once both tab fragments exist.
        UiWait.until(() -> page(0) != null && page(1) != null && list(0).getAdapter() != null && list(1).getAdapter() != null);
        settle();
        return list(0);
    }

    private android.support.v4.app.Fragment page(int i) {
        // FragmentPagerAdapter tags each fragment it adds as "android:switcher:<pager
        // id>:<position>", so this finds tab i without holding a reference to it.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.profile_pager + ":" + i);
    }

    private ListView list(int i) {
        return (ListView) page(i).getView().findViewById(R.id.listview);
    }

    private static AlbumListAdapter rows(ListView list) {
        // The list carries header views, so its adapter is a HeaderViewListAdapter; counting the
        // wrapped adapter leaves the headers out.
        return (AlbumListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static void settle() {
        // Advances the main looper's clock by 500 ms and runs whatever was scheduled in that time,
        // unlike UiWait, which waits in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private JSONArray serverAlbums() throws Exception {
        // The server's own album list for this user; in these tests index 0 is the newest upload,
        // the same row the screen shows first.
        return ApiFixture.post(ApiFixture.urlOf("api/album/getlist"), me.userAccesstoken).getJSONArray("data");
    }

    /** A long press on a row opens the album menu; returns the menu's button. */
    private static Button menu(ListView list, int position, int button) {
        // getChildAt counts only laid-out rows, so the child index is position minus the first
        // visible position; for example, position 1 with row 0 at the top gives child 1.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        return (Button) ShadowDialog.getLatestDialog().findViewById(button);
    }

    private static void touch(ListView list, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // One event at x 100 and the given y, with its down time and event time both now and no
        // meta keys.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    }

    /** Pulls tab i's list down to refresh it and waits until the refresh is over. */
    private void pullToRefresh(int i) throws Exception {
        touch(list(i), MotionEvent.ACTION_DOWN, 10);
        // The list starts at its top, so RefreshableView takes the drag: 700 - 10 = 690 px, halved
        // to 345 and added to the hidden header's negative margin. That is above 0 when the header
        // is shorter than 345 px, giving STATUS_RELEASE_TO_REFRESH.
        touch(list(i), MotionEvent.ACTION_MOVE, 700);
        touch(list(i), MotionEvent.ACTION_UP, 700);
        RefreshableView refresh = (RefreshableView) page(i).getView().findViewById(R.id.refreshable_view);
        assertEquals(RefreshableView.STATUS_REFRESHING, refresh.getCurrentStatus());
        // The status only returns to STATUS_START_PULL once the listener calls finishRefreshing.
        UiWait.until(() -> refresh.getCurrentStatus() == RefreshableView.STATUS_START_PULL);
    }

    @Test
    public void listsPagesRefreshesOpensAndEditsAgain() throws Exception {
        // Eleven uploads: the first page shows 8 of them and the next page brings the other 3.
        for (int i = 1; i <= 11; i++) {
            ApiFixture.upload(me.userAccesstoken, "Page " + i, 0, "p" + i + ".jpg");
        }
        ListView list = openAlbums();
        assertEquals(8, rows(list).getCount());

        // The messages (none) load again after the albums; the end of the albums still asks for their next page.
        pullToRefresh(1);
        list.smoothScrollToPosition(8);
        settle();
        // Newest first, so the oldest upload, Page 1, ends up last at index 10.
        UiWait.until(() -> rows(list).getCount() == 11);
        assertEquals("Page 1", rows(list).getDataList().get(10).getString("title"));

        // Pull to refresh brings the first page back.
        pullToRefresh(0);
        // The refresh replaces the 11 rows with the first page alone.
        assertEquals(8, rows(list).getCount());

        // Back to the top so that row 0 is laid out for the click and for the long press that
        // follows.
        list.setSelection(0);
        settle();
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(JsWebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Page 11", open.getStringExtra("TITLE"));
        assertEquals(serverAlbums().getJSONObject(0).getString("url"), open.getStringExtra("URL"));

        // Edit again: the page's zip comes into the swap folder and the editor opens with its settings.
        menu(list, 0, R.id.btn_edit).performClick();
        UiWait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(JSEnvActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Summer Trip", editor.getStringExtra("albumName"));
        assertEquals(serverAlbums().getJSONObject(0).getString("webId"), editor.getStringExtra("webid"));
        assertTrue(editor.getBooleanExtra("isEditAgain", false));
        assertTrue(new File(main.getFilesDir(), "swap/p11.jpg").exists());
    }

    @Test
    public void privacyIsSentAsZeroOrOneAsEachPageCallsFor() throws Exception {
        ApiFixture.upload(me.userAccesstoken, "Open", 0, "p.jpg");
        ApiFixture.upload(me.userAccesstoken, "Secret", 0, "p.jpg");
        ListView list = openAlbums();
        // Row 0 is "Secret", the newer upload; it is still public, so its menu offers to make it
        // private.
        Button privacy = menu(list, 0, R.id.btn_public);
        assertEquals(main.getString(R.string.mark_as_private), privacy.getText().toString());
        privacy.performClick();
        UiWait.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(main.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
        // The server stores the change as the string "1", and later as "0" for public.
        assertEquals("1", serverAlbums().getJSONObject(0).getString("private"));

        // The other page is still public; the changed one offers its way back.
        assertEquals(main.getString(R.string.mark_as_private), menu(list, 1, R.id.btn_public).getText().toString());
        privacy = menu(list, 0, R.id.btn_public);
        assertEquals(main.getString(R.string.mark_as_public), privacy.getText().toString());
        privacy.performClick();
        UiWait.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("0", serverAlbums().getJSONObject(0).getString("private"));
    }

    @Test
    public void deleteRemovesOnlyThatRow() throws Exception {
        for (String title : new String[] {"A", "B", "C"}) {
            ApiFixture.upload(me.userAccesstoken, title, 0, "p.jpg");
        }
        ListView list = openAlbums();
        // Newest first, so the rows are C, B, A and position 1 is B.
        menu(list, 1, R.id.btn_delete).performClick();
        // In this dialog the negativeButton is the one that goes on with the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        UiWait.until(() -> rows(list).getCount() == 2);
        assertEquals("C", rows(list).getDataList().get(0).getString("title"));
        assertEquals("A", rows(list).getDataList().get(1).getString("title"));
        JSONArray left = serverAlbums();
        assertEquals(2, left.length());
        assertEquals("A", left.getJSONObject(1).getString("title"));
    }
}
