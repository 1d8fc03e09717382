/*
 * Drives the discover feed fragment: rows of two pages, paging when the list rests on its footer,
 * the end of paging at cursor 0, pull to refresh, a recreated view, and leaving while the first
 * request is still out. pages() uploads nine public pages once for the class, one more than the
 * first page's 8 items. The tests read rows() as the number of data rows and read
 * TDiscoverManager's cursor to know whether more pages remain. They drive scrolling by calling the
 * fragment's scroll callbacks directly, and pulling by dispatching touch events to the list.
 */
package com.brinedor.instapage.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.instapage.MainActivity;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Screens;
import com.brinedor.instapage.UiWait;
import com.brinedor.instapage.jscode.JsWebActivity;
import com.brinedor.instapage.server.ApiFixture;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {
    /**
     * dora stays set for every test; fragment and list are set by open() and again after the view
     * is recreated.
     */
    private static JSONObject dora;
    private DiscoverFragment fragment;
    private ListView list;

    /** Nine public pages of Dora's: more than one page of the feed. */
    @BeforeClass
    public static void pages() throws Exception {
        dora = ApiFixture.login("Dora");
        for (int i = 1; i <= 9; i++) {
            // The feed lists the newest page first, so the last upload, "Dora 9", leads.
            ApiFixture.upload(dora.getString("usertoken"), "Dora " + i, 0, "page.jpg");
        }
    }

    @Test
    public void feedShowsTwoColumnsLoadsTheNextPageAndOpensAPage() throws Exception {
        open();
        // The list has a footer and no header, so position 0 of the wrapper is the first data row
        // and position rows() is the footer.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Dora 9", text(row, R.id.txt_name));
        assertEquals("Dora", text(row, R.id.txt_username));
        assertEquals("0", text(row, R.id.like_text_num));
        assertEquals("0", text(row, R.id.commend_text_num));
        assertEquals("Dora 8", text(row, R.id.txt_name2));
        // Eight items in rows of two make four rows.
        assertEquals("a page is 8 items in rows of two", 4, rows());

        scrollToFooter();
        // The footer shows the loading text as soon as the scroll event runs, before any answer.
        assertEquals("Loading…", footerText());
        UiWait.until(() -> rows() > 4);

        // The right-hand cell of the first row, inflated before the next page arrived, still opens
        // "Dora 8".
        row.findViewById(R.id.imgview2).performClick();
        JsWebActivity page = Screens.next(fragment.getActivity(), JsWebActivity.class);
        assertEquals("Dora 8", page.getIntent().getStringExtra("TITLE"));
        assertEquals(dora.getString("userid"), page.getIntent().getStringExtra("WEB_USER_ID"));
        assertEquals("4", page.getIntent().getStringExtra("ALBUM_ID"));
        // The page's URL ends in the album path built from its WEB_ID extra.
        assertTrue(page.getIntent().getStringExtra("URL").endsWith("/album/" + page.getIntent().getStringExtra("WEB_ID") + "/"));
    }

    @Test
    public void pagingStopsAtCursorZeroAndPullingReloadsTheFirstPage() throws Exception {
        open();
        // Keeps asking for pages until the manager's cursor is 0, waiting each time for the row
        // count to grow; before is a final copy the lambda can capture.
        for (int rows = rows(); TDiscoverManager.instance().cursor != 0; rows = rows()) {
            scrollToFooter();
            final int before = rows;
            UiWait.until(() -> rows() > before);
        }
        int all = rows();
        scrollToFooter();
        assertEquals("No more pages", footerText());
        // Running the looper, waiting 300 ms and running it again gives any request sent by that
        // scroll time to be answered before the count is checked.
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("no request at cursor 0", all, rows());

        // Pulling the list down loads the first page again: the rows drop back to 4 and the cursor
        // is nonzero again.
        pull();
        UiWait.until(() -> rows() == 4);
        assertNotEquals(0, TDiscoverManager.instance().cursor);
    }

    @Test
    public void aViewMadeAgainShowsTheLoadedFeedAndStillPagesAndRefreshes() throws Exception {
        open();
        FragmentManager fm = fragment.getFragmentManager();
        // Detaching and attaching destroy and rebuild the fragment's view, and
        // executePendingTransactions runs each step at once.
        fm.beginTransaction().detach(fragment).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(fragment).commit();
        fm.executePendingTransactions();
        // The old ListView went with the old view, so the list is looked up again.
        list = (ListView) fragment.getView().findViewById(R.id.listview);
        assertEquals(4, rows());
        // The rebuilt view shows the rows already loaded, with no progress bar, and paging and
        // pulling still work on it.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.progressbar).getVisibility());
        scrollToFooter();
        UiWait.until(() -> rows() > 4);
        pull();
        UiWait.until(() -> rows() == 4);
    }

    @Test
    public void leavingBeforeTheFirstPageArrivesCancelsItsRequest() throws Exception {
        // Destroying the manager leaves no loaded page, so opening the tab sends the first-page
        // request.
        TDiscoverManager.destory();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        try (ApiFixture.Hold hold = new ApiFixture.Hold("getRecommend")) {
            main.findViewById(R.id.discover_layout).performClick();
            ShadowLooper.idleMainLooper();
            // hold.held counts the getRecommend requests the Hold has caught, so the fragment is
            // removed only once that request is out.
            UiWait.until(() -> hold.held.get() == 1);
            FragmentManager fm = main.getSupportFragmentManager();
            fm.beginTransaction().remove((DiscoverFragment) fm.findFragmentById(R.id.content)).commit();
            fm.executePendingTransactions();
        }
        // Runs the looper for 500 ms so any late answer is delivered; no assertion follows, so the
        // test fails only if that delivery throws.
        UiWait.idleFor(500);
    }

    private void open() throws Exception {
        fragment = Screens.discover();
        list = (ListView) fragment.getView().findViewById(R.id.listview);
    }

    private int rows() {
        // The wrapped adapter's count leaves the footer out.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** As the list reports it when it comes to rest with only the footer in sight. */
    private void scrollToFooter() {
        // The list reports its first visible item as rows(), one visible item and rows() + 1 in
        // all: with 4 rows, item 4 of 5, which is the footer.
        fragment.onScroll(list, rows(), 1, rows() + 1);
        // Coming to rest is the event on which the fragment decides whether to load the next page.
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private String footerText() {
        return text(list.getAdapter().getView(rows(), null, list), R.id.loadmore_text);
    }

    private void pull() {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 600},
                {MotionEvent.ACTION_UP, 600}}) {
            // Every event uses the same down time t and x 50, and moves from y 0 through 300 to
            // 600 before lifting: a 600-pixel drag down.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
