package com.brinedor.instapage.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.instapage.MainActivity;
import com.brinedor.instapage.R;
import com.brinedor.instapage.UiWait;
import com.brinedor.instapage.jscode.JsWebActivity;
import com.brinedor.instapage.server.ApiFixture;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ProfileMessageFragmentTest {

    @BeforeClass
    public static void server() {
        ApiFixture.start();
    }

    private static JSONArray messagesOf(String token) throws Exception {
        return ApiFixture.post(ApiFixture.urlOf("api/message/getmessage"), token).getJSONArray("data");
    }

    /** A tap on a row opens its menu; returns the menu. */
    private static Dialog menu(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        return ShadowDialog.getLatestDialog();
    }

    private static long replies() {
        return ShadowLog.getLogsForTag("UserManager").stream().filter(l -> l.msg.contains("reply_discussion")).count();
    }

    private static void reply(ListView list, String text) {
        menu(list, 0).findViewById(R.id.btn_reply).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the soft keyboard comes up
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.input_text)).setText(text);
        box.findViewById(R.id.textModifyButton).performClick();
    }

    @Test
    public void listsLikesAndRepliesHidesTheBadgeRepliesAndDeletes() throws Exception {
        BTUser me = ApiFixture.signIn(ApiFixture.unique("Mia "));
        String webid = ApiFixture.upload(me.userAccesstoken, "Garden", 0, "p.jpg").getString("webid");
        JSONObject fan = ApiFixture.login("Finn");
        String fanToken = fan.getString("usertoken");
        ApiFixture.post(ApiFixture.urlOf("api/message/like"), fanToken, "webid", webid, "webuserid", me.userId);
        ApiFixture.post(ApiFixture.urlOf("api/message/reply_discussion"), fanToken, "webid", webid,
                "webuserid", me.userId, "msgid", "0", "content", "Lovely");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.profile_layout).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.template_layout).performClick();
        // A push brings the unread count (its broadcast, as a device delivers it); the profile tab
        // then opens on the messages and reloads them.
        main.mNotificationEventReceiver.onReceive(main, new Intent("notification_message").putExtra("count", 2));
        View badge = main.findViewById(R.id.text_notification_layout);
        assertEquals(View.VISIBLE, badge.getVisibility());
        main.findViewById(R.id.profile_layout).performClick();
        UiWait.until(() -> badge.getVisibility() == View.GONE);
        ProfileMessageFragment page = (ProfileMessageFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.profile_pager + ":1");
        ListView list = (ListView) page.getView().findViewById(R.id.listview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals(main.getString(R.string.reply_your_page), ((TextView) row.findViewById(R.id.tv_tip)).getText().toString());
        assertEquals("Lovely", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("Finn", ((TextView) row.findViewById(R.id.tv_username)).getText().toString());

        // A like: its menu views the page and has no delete.
        Dialog likeMenu = menu(list, 1);
        assertEquals(View.GONE, likeMenu.findViewById(R.id.btn_delete).getVisibility());
        likeMenu.findViewById(R.id.btn_view).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(JsWebActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(webid, view.getStringExtra("WEB_ID"));

        reply(list, "Thanks!");
        UiWait.until(() -> main.getString(R.string.reply_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Thanks!", messagesOf(fanToken).getJSONObject(0).getString("message"));
        reply(list, "   ");
        assertEquals("an empty reply is not sent", 1, replies());

        menu(list, 0).findViewById(R.id.btn_delete).performClick();
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        // The list comes to rest with the footer in view, now right after the one row left.
        page.onScroll(list, 1, 1, 2);
        page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(main.getString(R.string.nodata),
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.loadmore_text)).getText().toString());
        UiWait.until(() -> {
            try {
                return messagesOf(me.userAccesstoken).length() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(0, messagesOf(me.userAccesstoken).getJSONObject(0).getInt("type"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void leavingBeforeTheMessagesArriveCancelsTheirRequest() throws Exception {
        ApiFixture.signIn(ApiFixture.unique("Lou "));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try (ApiFixture.Hold messages = new ApiFixture.Hold("getmessage")) {
            main.get().findViewById(R.id.profile_layout).performClick();
            UiWait.until(() -> messages.held.get() == 1);
            main.pause().stop().destroy();
        }
        UiWait.idleFor(500);
    }
}
