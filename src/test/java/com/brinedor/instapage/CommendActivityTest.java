/*
 * Robolectric tests of the comment screen against ApiFixture's server, which is started once for
 * the class. Before each test a page owner signs in and uploads a page, and a second user is
 * signed in as the viewer; after each test, UserManager's state is cleared. Each test opens the
 * comment screen from the newest page's comment button. It drives the screen through the keyboard,
 * list clicks and the long-press dialog, waiting on UiWait for adapter counts because results
 * arrive asynchronously.
 */
package com.brinedor.instapage;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.instapage.jscode.JsWebActivity;
import com.brinedor.instapage.profile.BTUser;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.instapage.server.ApiFixture;
import com.brinedor.instapage.view.CommendKeyBoard;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommendActivityTest {
    private JSONObject olga;
    private String webId;
    private BTUser me;
    private CommendActivity activity;
    private ListView list;

    @BeforeClass
    public static void server() {
        ApiFixture.start();
    }

    /** Olga's page, seen by a signed-in user. */
    @Before
    public void page() throws Exception {
        olga = ApiFixture.login("Olga");
        // The upload response supplies webid, which later direct API calls use to post to and
        // query this page.
        webId = ApiFixture.upload(olga.getString("usertoken"), "Olga's page", 0, "page.jpg").getString("webid");
        // The viewer's BTUser supplies the access token used to post as the viewer.
        me = ApiFixture.signIn("Max");
    }

    @After
    public void signOut() {
        UserManager.destory();
    }

    @Test
    public void postsACommentAndAReply() throws Exception {
        open(0);
        // There are no comments yet, so the empty-list image is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_img).getVisibility());

        send("Nice page");
        // Posting is asynchronous; rows() counts only the wrapped adapter, so list headers and
        // footers are not counted.
        UiWait.until(() -> rows() == 1);
        assertEquals("Nice page", text(0, R.id.txt_input_content));
        assertEquals(View.GONE, activity.findViewById(R.id.no_data_img).getVisibility());
        // The viewer's own comment shows its name in shallow_blue.
        assertEquals(activity.getResources().getColor(R.color.shallow_blue),
                ((TextView) row(0).findViewById(R.id.txt_user_name)).getCurrentTextColor());

        // Tapping a comment makes the next send a reply, which the hint announces.
        list.performItemClick(row(0), 0, 0);
        assertEquals("Reply Max", keyboard().getEditText().getHint().toString());
        send("Thanks");
        UiWait.until(() -> rows() == 2);
        // The reply is listed first, and its text is prefixed with "Reply:" and the replied-to
        // name.
        assertEquals("Reply:Max Thanks", text(0, R.id.txt_input_content));
    }

    @Test
    public void longPressDeletesOwnCommentAndReportsAnothers() throws Exception {
        // Eight comments by the page owner, then one by the viewer, are posted straight to the
        // API; open waits for 8 rows although 9 exist, and the viewer's newest comment comes
        // first.
        for (int i = 0; i < 8; i++) {
            ApiFixture.post(ApiFixture.urlOf("api/message/reply_discussion"), olga.getString("usertoken"),
                    "webid", webId, "msgid", "0", "content", "Welcome " + i);
        }
        ApiFixture.post(ApiFixture.urlOf("api/message/reply_discussion"), me.userAccesstoken,
                "webid", webId, "msgid", "0", "content", "Mine");
        open(8);
        assertEquals("Mine", text(0, R.id.txt_input_content));

        // Deleting the viewer's own comment removes its row at once, and the server's count is
        // then polled until it drops to 8.
        assertEquals("Delete", longPress(0));
        assertEquals(7, rows());
        UiWait.until(() -> replyCount() == 8);
        // Scrolled to the footer: the next page follows the shortened list.
        activity.onScroll(list, 0, rows() + 1, rows() + 1);
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Loading the next page brings the remaining comment and fills the list back to eight.
        UiWait.until(() -> rows() == 8);

        assertEquals("Olga", text(0, R.id.txt_user_name));
        assertEquals("Report", longPress(0));
        // Reporting another user's comment shows a toast and keeps the row.
        assertEquals("Reported, thank you", ShadowToast.getTextOfLatestToast());
        assertEquals("the reported comment stays", 8, rows());
    }

    /** The comments of the newest page, opened from the discover feed and the page viewer. */
    private void open(int comments) throws Exception {
        JsWebActivity page = Screens.newestPage();
        page.findViewById(R.id.commend_img).performClick();
        activity = Screens.next(page, CommendActivity.class);
        list = (ListView) activity.findViewById(R.id.listview);
        // Waits until the list adapter is wrapped with its header and footer and shows the
        // expected number of rows.
        UiWait.until(() -> list.getAdapter() instanceof HeaderViewListAdapter && rows() == comments);
    }

    private int rows() {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private View row(int position) {
        // Builds a new row view on each call, without a recycled view, so reads reflect the
        // adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private CommendKeyBoard keyboard() {
        return (CommendKeyBoard) activity.findViewById(R.id.commend_keyboard);
    }

    private void send(String text) {
        keyboard().getEditText().setText(text);
        activity.findViewById(R.id.textModifyButton).performClick();
    }

    /** Long-presses a row and takes the one choice of the dialog; gives that choice's label. */
    private String longPress(int position) {
        // Calls the listener directly, passing the position also as the id.
        list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String label = ((TextView) dialog.findViewById(R.id.long_text)).getText().toString();
        // Clicking the dialog's single entry performs the action its label names.
        dialog.findViewById(R.id.long_layout).performClick();
        return label;
    }

    private int replyCount() {
        try {
            // Reads the server's replycount for the page; a checked exception becomes an
            // AssertionError so the call can run inside a UiWait lambda.
            return ApiFixture.post(ApiFixture.urlOf("api/message/get_like_status"), null, "webid", webId,
                    "webuserid", olga.getString("userid")).getJSONObject("data").getInt("replycount");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
