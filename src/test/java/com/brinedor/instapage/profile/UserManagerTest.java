package com.brinedor.instapage.profile;

import static com.brinedor.instapage.server.ApiFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinedor.instapage.Constants;
import com.brinedor.instapage.server.ApiFixture;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @BeforeClass
    public static void server() {
        ApiFixture.start();
    }

    @Test
    public void loginThenMyAlbumsAndMessages() throws Exception {
        BTUser ann = ApiFixture.signIn("Ann");
        assertEquals("Wechat", ann.userLoginType);
        assertTrue(UserManager.getInstance().isLoginSuccess());
        String webId = ApiFixture.upload(ann.userAccesstoken, "Ann's trip", 0, "page1.jpg").getString("webid");
        JSONObject bob = ApiFixture.login("Bob");
        ApiFixture.post(Constants.LIKE_URL, bob.getString("usertoken"), "webid", webId, "webuserid", ann.userId);
        ApiFixture.post(Constants.REPLY_MESSAGE_URL, bob.getString("usertoken"),
                "webid", webId, "msgid", "0", "webuserid", ann.userId, "content", "Lovely");

        UserManager manager = UserManager.getInstance();
        manager.cursor = -1;
        ArrayList<JSONObject> albums = await(done -> manager.requsetMyAlbumls(done::accept));
        assertEquals(1, albums.size());
        assertEquals("Ann's trip", albums.get(0).getString("title"));
        assertEquals("1", albums.get(0).getString("like"));
        assertEquals("1", albums.get(0).getString("reply"));
        assertEquals(0, manager.cursor);

        Integer count = await(done -> manager.requsetNewMessageCount((ok, n) -> done.accept(n)));
        assertEquals(2, (int) count);
        manager.cursor = -1;
        ArrayList<JSONObject> messages = await(done -> manager.requsetMyMessages(done::accept));
        assertEquals(2, messages.size());
        assertEquals(2, messages.get(0).getInt("type"));
        assertEquals("Lovely", messages.get(0).getString("message"));
        assertEquals(0, messages.get(1).getInt("type"));
        assertEquals("Bob", messages.get(1).getString("fuserName"));
        count = await(done -> manager.requsetNewMessageCount((ok, n) -> done.accept(n)));
        assertEquals("read messages are no longer counted", 0, (int) count);

        // Reply to Bob's comment from the message list, then delete the like message.
        assertTrue(await(done -> manager.postMyMessages(done::accept, messages.get(0), "Thanks")));
        try (AutoCloseable notTaken = ApiFixture.answer(200, "{\"status\":1,\"data\":{\"reply\":false}}")) {
            assertFalse(await(done -> manager.postMyMessages(done::accept, messages.get(0), "Thanks again")));
        }
        String likeId = messages.get(1).getString("id");
        assertTrue(await(done -> manager.deletetMyMessage(likeId, (ok, h) -> done.accept(ok))));
        manager.cursor = -1;
        assertEquals(1, ((ArrayList<?>) await(done -> manager.requsetMyMessages(done::accept))).size());
    }

    @Test
    public void deleteOnlyMyOwnAlbum() throws Exception {
        BTUser cy = ApiFixture.signIn("Cy");
        String webId = ApiFixture.upload(cy.userAccesstoken, "Cy's page", 0, "page1.jpg").getString("webid");
        JSONObject dee = ApiFixture.login("Dee");
        assertEquals("another user cannot delete it", 0,
                ApiFixture.post(Constants.MY_ALBUM_DELETE_URL + webId, dee.getString("usertoken")).getInt("status"));
        UserManager manager = UserManager.getInstance();
        assertEquals(1, ((JSONObject) await(done -> manager.editMyAlbum(webId, done::accept))).getInt("status"));
        assertTrue(await(done -> manager.deletetMyAlbum(webId, (ok, h) -> done.accept(ok))));
        manager.cursor = -1;
        assertEquals(0, ((ArrayList<?>) await(done -> manager.requsetMyAlbumls(done::accept))).size());
        // Both requests carry the device and app fields after the album id.
        assertTrue(sent("editPost/?webid=" + webId + "&deviceid="));
        assertTrue(sent("delete/?webid=" + webId + "&deviceid="));
    }

    private static boolean sent(String url) {
        return ShadowLog.getLogsForTag("UserManager").stream().anyMatch(l -> l.msg.contains(url));
    }
}
