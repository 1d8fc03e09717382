/*
 * Exercises CommendManager's like, comment, reply, delete and report requests against the
 * ApiFixture server. In every test a signed-in viewer acts on a page another user owns. Each
 * callback result becomes a return value through await. The comment list pages by the manager's
 * cursor, so the tests set it to -1 before reading from the start. The last test checks that
 * malformed answers give the callback exactly one call with null.
 */
package com.brinedor.instapage.jscode;

import static com.brinedor.instapage.server.ApiFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinedor.instapage.profile.BTUser;
import com.brinedor.instapage.server.ApiFixture;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommendManagerTest {
    /**
     * Set again before each test by page().
     */
    private String ownerId;
    private String webId;
    private BTUser viewer;

    @BeforeClass
    public static void server() {
        ApiFixture.start();
    }

    /** Fay's page, seen by a signed-in viewer as JsWebActivity and CommendActivity see it. */
    @Before
    public void page() throws Exception {
        // Running before each test gives each test a new page with no likes or comments; the
        // viewer signs in last, so the requests below act as that viewer.
        JSONObject fay = ApiFixture.login("Fay");
        ownerId = fay.getString("userid");
        webId = ApiFixture.upload(fay.getString("usertoken"), "Fay's page", 0, "page1.jpg").getString("webid");
        viewer = ApiFixture.signIn("Gus");
    }

    @Test
    public void likeAndLikeStatus() throws Exception {
        CommendManager manager = CommendManager.getInstance();
        // The callback's second argument is not used; only the success flag is passed on.
        assertTrue(await(done -> manager.sendLikeRequest(true, webId, ownerId, (ok, h) -> done.accept(ok))));
        String[] status = await(done -> manager.requestReplyNumAndLikeNum(webId, ownerId,
                (ok, likes, replies, liked) -> done.accept(new String[] {"" + ok, likes, replies, "" + liked})));
        assertEquals("[true, 1, 0, true]", java.util.Arrays.toString(status));

        // The unlike goes through CommentManager.getInstance(), and the count read back through
        // CommendManager shows it.
        assertTrue(await(done -> CommentManager.getInstance().sendLikeRequest(false, webId, ownerId, (ok, h) -> done.accept(ok))));
        status = await(done -> manager.requestReplyNumAndLikeNum(webId, ownerId,
                (ok, likes, replies, liked) -> done.accept(new String[] {"" + ok, likes, replies, "" + liked})));
        assertEquals("[true, 0, 0, false]", java.util.Arrays.toString(status));
    }

    @Test
    public void commentReplyDeleteAndReport() throws Exception {
        CommendManager manager = CommendManager.getInstance();
        // "0" is passed where the reply below passes the msgid it answers, so this is a top-level
        // comment to the owner.
        assertTrue(await(done -> manager.sendCommendMessage(webId, "0", ownerId, "Great", (ok, h) -> done.accept(ok))));
        manager.cursor = -1;
        ArrayList<JSONObject> comments = await(done -> manager.requestCommendData(webId, done::accept));
        JSONObject comment = comments.get(0);
        assertEquals(viewer.userId, comment.getString("userid"));
        assertEquals("Great", comment.getString("message"));
        String msgid = comment.getString("msgid");
        // msgid and userid_alias are what a reply to this comment has to address.
        String alias = comment.getString("userid_alias");

        assertTrue(await(done -> manager.sendCommendMessage(webId, msgid, alias, "Me too", (ok, h) -> done.accept(ok))));
        manager.cursor = -1;
        comments = await(done -> manager.requestCommendData(webId, done::accept));
        assertEquals(2, comments.size());
        // The newest entry comes first, so index 0 is the reply, pointing at the comment through
        // tomsgid and naming its author, the viewer, in tousername.
        JSONObject reply = comments.get(0);
        String replyId = reply.getString("msgid");
        assertEquals(msgid, reply.getString("tomsgid"));
        assertEquals("Gus", reply.getString("tousername"));
        // Both entries came in one answer, which leaves the cursor at 0.
        assertEquals(0, manager.cursor);

        assertTrue(await(done -> manager.deleteCommend(webId, replyId, done::accept)));
        // A second delete of the same reply reports failure.
        assertFalse("it is gone", await(done -> manager.deleteCommend(webId, replyId, done::accept)));
        // One call reports a single comment by its msgid; the other reports the whole page by its
        // webId.
        assertTrue(await(done -> manager.reportCommend(msgid, done::accept)));
        assertTrue(await(done -> manager.sendReportMessage(webId, done::accept)));
    }

    @Test
    public void commentsAnswerOnceOnAReplyWithoutCursorOrAPlainTextFailure() throws Exception {
        // Two malformed answers: a 200 with status 1 and empty data but no cursor, and a 503 with
        // an HTML body.
        String[][] replies = {{"200", "{\"status\":1,\"data\":[]}"}, {"503", "<html>busy</html>"}};
        for (String[] reply : replies) {
            List<Object> answers = new ArrayList<>();
            try (AutoCloseable answer = ApiFixture.answer(Integer.parseInt(reply[0]), reply[1])) {
                assertNull(await(done -> CommendManager.getInstance().requestCommendData(webId, items -> {
                    answers.add(items);
                    done.accept(items);
                })));
            }
            // Exactly one callback per request; the status code is the message, so a failure shows
            // which answer broke it.
            assertEquals(reply[0], 1, answers.size());
        }
    }
}
