/*
 * Drives the album tab of MainActivity against the ApiFixture server. It covers the sectioned
 * catalogue and its offline copy, a style download that opens the editor, and the recover dialog
 * shown at start. Before each test the album managers are destroyed, so no catalogue or download
 * carries over from an earlier test. albumList waits until the list gets an adapter and unwraps it
 * to the TAblumListAdapter. The offline case sends the shared loopj client through a proxy on a
 * port where nothing listens, and a finally block puts the client back for later tests.
 */
package com.brinedor.instapage.ablum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.MainActivity;
import com.brinedor.instapage.R;
import com.brinedor.instapage.UiWait;
import com.brinedor.instapage.Utils.ReadNetClient;
import com.brinedor.instapage.common.SharedPreferencesUitl;
import com.brinedor.instapage.jscode.JSEnvActivity;
import com.brinedor.instapage.server.ApiFixture;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.net.ServerSocket;

import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumFragmentTest {

    @BeforeClass
    public static void server() {
        ApiFixture.start();
    }

    @Before
    public void freshManagers() {
        // After destory, the next instance() builds a new manager; TAblumManagerTest shows such an
        // instance reading back records that were saved earlier.
        TAblumManager.destory();
        TAblumDownloadManager.destory();
    }

    /** Starts the app's main screen and waits for the album tab's list. */
    private static TAblumListAdapter albumList(MainActivity activity) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // The adapter appears only once the catalogue answer has arrived, so UiWait keeps running
        // the main looper, for up to 10 s.
        UiWait.until(() -> list.getAdapter() != null);
        // The list carries a header banner, so getAdapter returns the HeaderViewListAdapter
        // wrapper and not the album adapter itself.
        return (TAblumListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void catalogueBySectionThenTheSavedCopyOffline() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TAblumListAdapter adapter = albumList(activity);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Travel: header + one row of two; Family: header + one row with one.
        assertEquals(4, adapter.getCount());
        assertEquals("Travel", text(adapter.getView(0, null, list), R.id.ablum_list_header_text));
        View row = adapter.getView(1, null, list);
        assertEquals("Summer Trip", text(row.findViewById(R.id.cell_view1), R.id.txt_title));
        assertEquals("City Walk", text(row.findViewById(R.id.cell_view2), R.id.txt_title));
        // The Family row holds a single album, so its second cell is hidden as INVISIBLE.
        assertEquals(View.INVISIBLE, adapter.getView(3, null, list).findViewById(R.id.cell_view2).getVisibility());
        // Position 0 of the wrapper is the header banner, which shows the first album's title.
        assertEquals("the header banner", "Summer Trip", text(list.getAdapter().getView(0, null, list), R.id.txt_title));
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        // The first screen is finished before the offline run starts a second one.
        activity.finish();

        int deadPort;
        // ServerSocket(0) takes a free port and the try closes it again, so the port is known to
        // have nothing listening and connections through it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        // getClient returns the shared client, so the proxy and the retry settings apply to every
        // request the app makes.
        AsyncHttpClient client = ReadNetClient.getClient();
        client.setProxy("127.0.0.1", deadPort);
        // With no retries and a zero wait between them, the failure comes back within the 10 s
        // UiWait allows.
        client.setMaxRetriesAndTimeout(0, 0);
        try {
            TAblumListAdapter offline = albumList(Robolectric.setupActivity(MainActivity.class));
            assertEquals(InstaPageApplication.getContext().getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
            // The request failed, yet the list still shows both sections, read from the copy the
            // successful load above left behind.
            assertEquals(4, offline.getCount());
            assertEquals("Travel", text(offline.getView(0, null, list), R.id.ablum_list_header_text));
        } finally {
            // Removing DEFAULT_PROXY undoes setProxy; together with the default retries, this
            // keeps later tests from inheriting the dead route.
            client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            client.setMaxRetriesAndTimeout(AsyncHttpClient.DEFAULT_MAX_RETRIES, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
        }
    }

    @Test
    public void downloadsAStyleThenOpensItAtOnce() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TAblumListAdapter adapter = albumList(activity);
        // Row 1's second cell is City Walk, an album not downloaded yet after the managers were
        // reset.
        View cityWalk = adapter.getView(1, null, (ListView) activity.findViewById(R.id.listview)).findViewById(R.id.cell_view2);

        cityWalk.performClick();
        // The editor starts only after the download finishes, so the test waits with
        // peekNextStartedActivity, which leaves the intent in place for the next line.
        UiWait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(JSEnvActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("5", editor.getStringExtra("albumId"));
        assertEquals("5", editor.getStringExtra("albumType"));
        assertEquals("City Walk", editor.getStringExtra("albumName"));
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(editor.getBooleanExtra("isRecoverData", true));
        // The style unpacks into a folder named "city" in the manager's album cache directory.
        File style = new File(TAblumManager.instance().getAblumCacheDir(), "city");
        assertTrue(new File(style, "index.html").isFile());
        assertTrue(new File(style, "config.json").isFile());
        assertTrue(TAblumManager.instance().isExistAblumById("5"));
        assertEquals(View.GONE, cityWalk.findViewById(R.id.progress).getVisibility());

        // Album 5 is now on disk, so the second click starts the editor at once, with no download
        // and no wait.
        cityWalk.performClick();
        assertEquals("5", shadowOf(activity).getNextStartedActivity().getStringExtra("albumId"));
    }

    @Test
    public void recoverOkReopensTheEditorAndCancelCleansTheSwapFolder() throws Exception {
        File swap = new File(InstaPageApplication.getContext().getFilesDir(), "swap");
        // mkdirs returns true only if the folder was created, so the swap folder did not exist
        // before this test.
        assertTrue(swap.mkdirs());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // With no saved record, the negative button starts nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertNull("nothing saved to reopen", shadowOf(activity).getNextStartedActivity());
        activity.finish();

        // The record has the keys JSEnvActivity writes under "savedRecoverData", including a
        // nested music entry.
        SharedPreferencesUitl.setUserDefaultString("savedRecoverData", "{\"albumName\":\"Summer Trip\",\"albumId\":\"4\","
                + "\"layerType\":\"4\",\"music\":{\"musicId\":\"m1\",\"fileName\":\"Blue Morning\",\"isNative\":\"0\",\"musicUrl\":\"u\"}}");

        activity = Robolectric.setupActivity(MainActivity.class);
        // With a record saved, the negative button reopens the editor. albumType comes from
        // layerType, musicName from music.fileName and isMusicNative from music.isNative.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(JSEnvActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("4", editor.getStringExtra("albumType"));
        assertEquals("Blue Morning", editor.getStringExtra("musicName"));
        assertEquals("0", editor.getStringExtra("isMusicNative"));
        assertTrue(editor.getBooleanExtra("isRecoverData", false));
        // Recovering leaves the swap folder in place for the reopened editor.
        assertTrue(swap.exists());
        activity.finish();

        activity = Robolectric.setupActivity(MainActivity.class);
        // The positive button starts nothing and deletes the swap folder.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(swap.exists());
    }
}
