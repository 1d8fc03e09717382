/*
 * Checks TMusicManager's requests against the API fixture server. The online music list arrives as
 * two lists whose tracks carry their list's themeType and the dataSource "online". A search
 * narrows as words are added: "blue morning" finds only m1, while "morning" alone finds two
 * tracks. When the server answers 502 with an HTML page, requestOnlineData delivers null instead
 * of a list.
 */
package com.brinedor.instapage.music;

import static com.brinedor.instapage.server.ApiFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brinedor.instapage.ablum.TAbluminfoList;
import com.brinedor.instapage.server.ApiFixture;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TMusicManagerTest {

    @BeforeClass
    public static void server() {
        ApiFixture.start();
    }

    @Test
    public void musicListAndATwoWordSearch() throws Exception {
        // requestOnlineData hands its result to the callback, and await returns whatever value was
        // passed to done.
        ArrayList<TAbluminfoList> lists = await(done -> TMusicManager.instance().requestOnlineData(done::accept));
        assertEquals(2, lists.size());
        for (TAbluminfoList list : lists) {
            for (BTMusicModel track : list.musicItems) {
                assertEquals("each track takes its list's theme", list.themeType, track.themeType);
            }
        }
        assertEquals("Blue Morning", lists.get(0).musicItems.get(0).songName);
        assertEquals("online", lists.get(0).musicItems.get(0).dataSource);

        ArrayList<BTMusicModel> found = await(done -> TMusicManager.instance().searchMusic("blue morning", done::accept));
        assertEquals(1, found.size());
        assertEquals("m1", found.get(0).musicId);
        found = await(done -> TMusicManager.instance().searchMusic("morning", done::accept));
        assertEquals(2, found.size());
    }

    @Test
    public void anErrorPageIsAFailedMusicList() throws Exception {
        // The AutoCloseable returned by answer is closed when the block ends, even if the
        // assertion fails.
        try (AutoCloseable page = ApiFixture.answer(502, "<html><body>Bad Gateway</body></html>")) {
            assertNull(await(done -> TMusicManager.instance().requestOnlineData(done::accept)));
        }
    }
}
