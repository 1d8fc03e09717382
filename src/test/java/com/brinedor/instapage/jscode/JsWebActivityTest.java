/*
 * Drives JsWebActivity under Robolectric against the API fixture server. Before each test, Pia
 * uploads a page and posts one reply to it, then Vic signs in and opens the newest page. The tests
 * check the loaded album URL, the title and counts, that taps on the page hide and show the
 * like/comment bar, and that the bar stays hidden each time loading ends. They also check that
 * likes update both the on-screen count and the server's like status, and that a like without a
 * login shows the login panel. Each test signs out afterwards by resetting UserManager.
 */
package com.brinedor.instapage.jscode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.brinedor.instapage.R;
import com.brinedor.instapage.Screens;
import com.brinedor.instapage.UiWait;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.instapage.server.ApiFixture;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JsWebActivityTest {
    /**
     * Pia's login response: its usertoken is used for the upload and the reply, and its userid
     * names the page owner in likes().
     */
    private JSONObject pia;
    private String webId;
    private JsWebActivity page;

    @BeforeClass
    public static void server() {
        ApiFixture.start();
    }

    /** Pia's newest page with one comment, opened from the discover feed by a signed-in viewer. */
    @Before
    public void open() throws Exception {
        pia = ApiFixture.login("Pia");
        // The upload answers with the new page's webid, which the expected album URL, the reply
        // and every like-status query are keyed on.
        webId = ApiFixture.upload(pia.getString("usertoken"), "Pia's page", 0, "page.jpg").getString("webid");
        // This single reply is why text_commend_num is expected to read "1".
        ApiFixture.post(ApiFixture.urlOf("api/message/reply_discussion"), pia.getString("usertoken"),
                "webid", webId, "msgid", "0", "content", "First");
        // Vic signs in after Pia's setup, so every like in the tests comes from a viewer who is
        // not the page owner.
        ApiFixture.signIn("Vic");
        page = Screens.newestPage();
        // The comment layout turning visible shows that the page's data has been applied, so the
        // tests can read counts without racing the load.
        UiWait.until(() -> view(R.id.text_commend_layout).getVisibility() == View.VISIBLE);
    }

    @After
    public void signOut() {
        UserManager.destory();
    }

    @Test
    public void pageShowsItsCountsTogglesItsBarAndIsReported() throws Exception {
        assertEquals(ApiFixture.urlOf("album/" + webId + "/"), shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl());
        assertEquals("Pia's page", text(R.id.txt_title));
        assertEquals("1", text(R.id.text_commend_num));
        assertEquals("no likes yet", View.INVISIBLE, view(R.id.text_like_layout).getVisibility());

        // tapPage idles 400 ms, which lets the 300 ms fade finish before visibility is read; the
        // second tap undoes the first.
        tapPage();
        assertEquals(View.INVISIBLE, view(R.id.like_commend_layout).getVisibility());
        tapPage();
        assertEquals(View.VISIBLE, view(R.id.like_commend_layout).getVisibility());

        // The second button of the "more" dialog reports the page: the dialog closes at once, but
        // the toast is awaited, not asserted directly.
        view(R.id.btn_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.btn_view_two).performClick();
        assertFalse(menu.isShowing());
        UiWait.until(() -> "Reported, thank you".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void barStaysHiddenWhenLoadingEndsAgain() {
        WebChromeClient chrome = shadowOf((WebView) view(R.id.webview)).getWebChromeClient();
        // Progress 100 is delivered twice, each followed by 2.4 s of main-looper time, and the bar
        // must end up hidden after both load ends.
        for (int i = 0; i < 2; i++) {
            chrome.onProgressChanged((WebView) view(R.id.webview), 100);
            ShadowLooper.idleMainLooper(2400, TimeUnit.MILLISECONDS);
            assertEquals(View.INVISIBLE, view(R.id.like_commend_layout).getVisibility());
        }
    }

    @Test
    public void likeCountFollowsLikeAndUnlike() throws Exception {
        // btn_unlike toggles: the first click likes (count 1, layout shown) and the second unlikes
        // (count 0, layout hidden). The on-screen count changes at once, while the server's state
        // is polled through likes().
        view(R.id.btn_unlike).performClick();
        assertEquals("1", text(R.id.text_like_num));
        assertEquals(View.VISIBLE, view(R.id.text_like_layout).getVisibility());
        UiWait.until(() -> likes().equals("1 true"));

        view(R.id.btn_unlike).performClick();
        assertEquals("0", text(R.id.text_like_num));
        assertEquals(View.INVISIBLE, view(R.id.text_like_layout).getVisibility());
        UiWait.until(() -> likes().equals("0 false"));
    }

    @Test
    public void likeWithoutLoginOpensTheLoginPanel() {
        // With no current user, a like click must not send anything: one child appears under
        // R.id.content, the button is disabled, and the like layout stays hidden.
        UserManager.getInstance().deleteUser();
        view(R.id.btn_unlike).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewGroup) view(R.id.content)).getChildCount());
        assertFalse(view(R.id.btn_unlike).isEnabled());
        assertEquals("nothing sent", View.INVISIBLE, view(R.id.text_like_layout).getVisibility());
    }

    private View view(int id) {
        return page.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A tap on the page, then the bar's 300 ms fade. */
    private void tapPage() {
        // A down and an up 50 ms apart at the same point (100, 300) make a tap on
        // intercept_layout.
        long t = SystemClock.uptimeMillis();
        view(R.id.intercept_layout).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view(R.id.intercept_layout).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 300, 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /** The viewer's like as the server keeps it: "count liked". */
    private String likes() {
        try {
            // Asks get_like_status with the viewer's access token and Pia's userid as webuserid,
            // then joins likecount and liked with a space, e.g. "1 true".
            JSONObject d = ApiFixture.post(ApiFixture.urlOf("api/message/get_like_status"), UserManager.getInstance()
                    .getCurrentUser().userAccesstoken, "webid", webId, "webuserid", pia.getString("userid")).getJSONObject("data");
            return d.getString("likecount") + " " + d.getBoolean("liked");
        } catch (Exception e) {
            // Any failure is rethrown as an AssertionError, so the calling test fails with the
            // cause.
            throw new AssertionError(e);
        }
    }
}
