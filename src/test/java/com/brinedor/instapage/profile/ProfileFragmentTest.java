package com.brinedor.instapage.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.ShareSDK;

import com.brinedor.instapage.MainActivity;
import com.brinedor.instapage.R;
import com.brinedor.instapage.UiWait;
import com.brinedor.instapage.server.ApiFixture;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @BeforeClass
    public static void server() {
        ApiFixture.start();
    }

    @Before
    public void setUp() {
        UserManager.destory();
    }

    /** A QQ user the ShareSDK stand-in signs in, whose page another user has liked (one unread message). */
    private static void qqUserWithOneLike(String name) throws Exception {
        String openId = ApiFixture.unique("qq");
        JSONObject me = ApiFixture.post(ApiFixture.urlOf("api/user/login"), null, "from", "qq", "type", "4",
                "useropenid", openId, "username", name).getJSONObject("data");
        String webid = ApiFixture.upload(me.getString("usertoken"), "Beach", 0, "p.jpg").getString("webid");
        ApiFixture.post(ApiFixture.urlOf("api/message/like"), ApiFixture.login("Fan").getString("usertoken"),
                "webid", webid, "webuserid", me.getString("userid"));
        System.setProperty("sharesdk.QQ.user.nickname", name);
        System.setProperty("sharesdk.QQ.userId", openId);
    }

    private static MainActivity openProfileTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.profile_layout).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void qqLoginShowsTheUserKeepsItAfterRestartAndCountsUnreadMessages() throws Exception {
        qqUserWithOneLike("Quinn");
        MainActivity main = openProfileTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyLogin).getVisibility());

        main.findViewById(R.id.img_qq).performClick();
        UiWait.until(() -> main.findViewById(R.id.text_notification_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.lyLogin).getVisibility());
        assertEquals("Quinn", ((TextView) main.findViewById(R.id.txt_username)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.text_notification_num)).getText().toString());

        UserManager.destory();
        MainActivity again = openProfileTab();
        assertEquals(View.VISIBLE, again.findViewById(R.id.lyuserdata).getVisibility());
        assertEquals("Quinn", ((TextView) again.findViewById(R.id.txt_username)).getText().toString());
    }

    /** As the music, share and page screens open it: over their R.id.content. */
    private static FragmentActivity loginOver(ProfileFragment login) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout content = new FrameLayout(host);
        content.setId(R.id.content);
        host.setContentView(content);
        host.getSupportFragmentManager().beginTransaction().add(R.id.content, login).commit();
        ShadowLooper.idleMainLooper();
        return host;
    }

    @Test
    public void loginModeSaysWhyHidesAndCallsTheCallerWhileUnreadMessagesWait() throws Exception {
        qqUserWithOneLike("Lee");
        Bundle why = new Bundle();
        why.putString("loginType", "LOGINTYPE_MUSIC");
        ProfileFragment login = ProfileFragment.getInstance("isEnterLogin", why);
        final int[] uploads = {0};
        login.setLoginCallListener(new ProfileFragment.LoginListener() {
            public void upLoadCall() {
                uploads[0]++;
            }

            public void backCallListener() {
            }
        });
        FragmentActivity host = loginOver(login);
        assertEquals(host.getString(R.string.login_upload_music), ((TextView) host.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.VISIBLE, host.findViewById(R.id.btn_back).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.profile_indicator).getVisibility());

        host.findViewById(R.id.img_qq).performClick();
        UiWait.until(() -> uploads[0] == 1);
        assertTrue(login.isHidden());
        // The unread count that follows the login finds no badge in this screen and leaves it be.
        UiWait.until(() -> ShadowLog.getLogsForTag("UserManager").stream().anyMatch(l -> l.msg.contains("msgcount")));
        assertTrue(UserManager.getInstance().isLoginSuccess());
    }

    @Test
    public void loginModeWithoutAReasonAsksToSave() {
        FragmentActivity host = loginOver(ProfileFragment.getInstance("isEnterLogin", new Bundle()));
        assertEquals(host.getString(R.string.login_save), ((TextView) host.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void failedLoginLeavesTheUserLoggedOut() throws Exception {
        MainActivity main = openProfileTab();
        ShadowToast.reset();
        main.findViewById(R.id.img_weixin).performClick();
        assertEquals("WeChat only when its app is installed", main.getString(R.string.app_no_have_install), ShadowToast.getTextOfLatestToast());

        // Facebook gives no profile: its authorization fails.
        for (String field : new String[] {"id", "name", "picture.data.url"}) {
            System.clearProperty("sharesdk.Facebook.user." + field);
        }
        main.findViewById(R.id.img_facebook).performClick();
        UiWait.until(() -> main.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();

        // A Facebook profile without an id: the server refuses the login.
        System.clearProperty("sharesdk.Facebook.user.id");
        System.setProperty("sharesdk.Facebook.user.name", "Nobody");
        System.setProperty("sharesdk.Facebook.user.picture.data.url", ApiFixture.urlOf("none.jpg"));
        main.findViewById(R.id.img_facebook).performClick();
        UiWait.until(() -> main.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLoginSuccess());
        assertFalse(ShareSDK.getPlatform(main, Facebook.NAME).isValid());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyLogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lyuserdata).getVisibility());
    }

    @Test
    public void cancellingTheLoadingDialogStopsTheServerLogin() throws Exception {
        System.setProperty("sharesdk.QQ.user.nickname", "Cass");
        System.setProperty("sharesdk.QQ.userId", ApiFixture.unique("qq"));
        MainActivity main = openProfileTab();
        try (ApiFixture.Hold login = new ApiFixture.Hold("api/user/login")) {
            main.findViewById(R.id.img_qq).performClick();
            UiWait.until(() -> login.held.get() == 1);
            ShadowDialog.getLatestDialog().cancel();
            ShadowLooper.idleMainLooper();
        }
        UiWait.idleFor(500);
        assertFalse(UserManager.getInstance().isLoginSuccess());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyLogin).getVisibility());
    }
}
