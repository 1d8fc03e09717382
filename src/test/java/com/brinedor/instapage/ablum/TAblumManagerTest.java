/*
 * Tests TAblumManager directly, without a screen. ApiFixture.await turns a callback call into a
 * return value: the catalogue request hands its result to done::accept. The first test checks the
 * parsed catalogue, then sends a request that cannot reach any server and gets the same catalogue
 * back from the stored copy. The second test checks that downloaded album records survive destory
 * only through saveAblumStylesToDataFile.
 */
package com.brinedor.instapage.ablum;

import static com.brinedor.instapage.server.ApiFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadNetClient;
import com.brinedor.instapage.server.ApiFixture;
import com.loopj.android.http.AsyncHttpClient;

import java.net.ServerSocket;
import java.util.ArrayList;

import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TAblumManagerTest {

    @BeforeClass
    public static void server() {
        ApiFixture.start();
    }

    @Test
    public void catalogueThenItsOfflineCopyAfterAFailedRequest() throws Exception {
        ArrayList<TAbluminfoList> lists = await(done -> TAblumManager.instance().requestOnlineAblumList(done::accept));
        assertEquals(2, lists.size());
        TAbluminfoList travel = lists.get(0);
        assertEquals("Travel", travel.listNameEN);
        assertEquals(2, travel.getitemCount());
        BTAlbumModel summer = travel.items.get(0);
        assertEquals("4", summer.albumId);
        assertEquals(1, summer.themeType);
        // ApiFixture.start() returns the server's base URL, so zip links must point at that
        // server; the URL is the message if the assertion fails.
        assertTrue(summer.zipUrl, summer.zipUrl.startsWith(ApiFixture.start()) && summer.zipUrl.endsWith(".zip"));
        assertEquals("an empty version reads as 1.0", "1.0", lists.get(1).items.get(0).version);

        // No server answers: the list comes from the copy the last good answer left.
        int deadPort;
        // The same dead-port setup as in AlbumFragmentTest: a free port that is closed again, no
        // retries, and the default route restored in finally.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        AsyncHttpClient client = ReadNetClient.getClient();
        client.setProxy("127.0.0.1", deadPort);
        client.setMaxRetriesAndTimeout(0, 0);
        try {
            ArrayList<TAbluminfoList> offline = await(done -> TAblumManager.instance().requestOnlineAblumList(done::accept));
            // The network-error toast still appears even though the callback gets the stored list.
            assertEquals(InstaPageApplication.getContext().getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
            assertEquals(2, offline.size());
            assertEquals("4", offline.get(0).items.get(0).albumId);
            assertEquals(1, offline.get(0).items.get(0).themeType);
        } finally {
            client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            client.setMaxRetriesAndTimeout(AsyncHttpClient.DEFAULT_MAX_RETRIES, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
        }
    }

    @Test
    public void removingTheLastAlbumEmptiesTheArchive() {
        // Starting from a fresh instance keeps the record list out of this test's way, whatever
        // ran before.
        TAblumManager.destory();
        BTAlbumModel summer = new BTAlbumModel();
        summer.albumId = "4";
        TAblumManager.instance().didAlbumInfoDownloadFinished(summer);
        TAblumManager.instance().saveAblumStylesToDataFile();
        // Destroying after the save makes the next instance() read the record from the saved file
        // rather than from memory.
        TAblumManager.destory();
        assertNotNull(TAblumManager.instance().getAblumInfoById("4"));
        TAblumManager.instance().deleteAlbumById("4");
        TAblumManager.instance().saveAblumStylesToDataFile();
        // After deleting the only album, the save and reload must not bring the old record back.
        TAblumManager.destory();
        assertNull(TAblumManager.instance().getAblumInfoById("4"));
    }
}
