/*
 * Calls TDiscoverManager.requestOnlineData through ApiFixture.await. Nine public uploads and one
 * private upload come back as a first page of 8 and a second page, newest first. An HTML error
 * page answered by the server yields a null feed.
 */
package com.brinedor.instapage.discover;

import static com.brinedor.instapage.server.ApiFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.brinedor.instapage.server.ApiFixture;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TDiscoverManagerTest {

    @BeforeClass
    public static void server() {
        ApiFixture.start();
    }

    @Test
    public void feedWithItsSecondPage() throws Exception {
        JSONObject eve = ApiFixture.login("Eve");
        String token = eve.getString("usertoken");
        for (int i = 1; i <= 9; i++) {
            ApiFixture.upload(token, "Eve " + i, 0, "page.jpg");
        }
        // The 1 marks this upload private, and the first-page check shows it left out of the feed.
        ApiFixture.upload(token, "Eve private", 1, "page.jpg");

        TDiscoverManager manager = TDiscoverManager.instance();
        // A cursor of -1 makes the next request fetch the first page.
        manager.cursor = -1;
        ArrayList<JSONObject> first = await(done -> manager.requestOnlineData(done::accept));
        assertEquals(8, first.size());
        assertEquals("the newest public page leads, the private one is left out", "Eve 9", first.get(0).getString("ablumTitle"));
        assertEquals("Eve", first.get(0).getString("userName"));
        assertEquals(eve.getString("userid"), first.get(0).getString("uid"));
        assertNotEquals("more pages follow", 0, manager.cursor);

        ArrayList<JSONObject> second = await(done -> manager.requestOnlineData(done::accept));
        // Pages 9 to 2 filled the first page of 8, so the second page starts with the oldest, "Eve
        // 1".
        assertEquals("Eve 1", second.get(0).getString("ablumTitle"));
    }

    @Test
    public void anErrorPageIsAFailedFeed() throws Exception {
        // While the returned AutoCloseable is open, the server answers with this status and body;
        // the try closes it after the request.
        try (AutoCloseable page = ApiFixture.answer(502, "<html><body>Bad Gateway</body></html>")) {
            assertNull(await(done -> TDiscoverManager.instance().requestOnlineData(done::accept)));
        }
    }
}
