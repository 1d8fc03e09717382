/*
 * Tests logging out from the settings screen, which asks for confirmation first. The first test
 * logs in through the QQ button on the profile tab and lights the badge. It then logs out from
 * settings and checks that the server rejects the old token, the saved user is gone, the badge is
 * hidden and the login panel shows. The second test signs in straight through the fixture, so no
 * platform authorization exists, and checks that logout still completes.
 */
package com.brinedor.instapage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brinedor.comlib.TCommUtil;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.instapage.server.ApiFixture;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @BeforeClass
    public static void server() {
        ApiFixture.start();
    }

    /**
     * Reads a TextView's text as a plain String for comparison.
     */
    private static String text(SettingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void logoutAsksThenLogsOutDropsTheUserHidesTheBadgeAndShowsTheLoginButtons() throws Exception {
        // Starts from no loaded user, so the QQ login below is a real new login.
        UserManager.destory();
        System.setProperty("sharesdk.QQ.user.nickname", "Sam");
        // System properties give the QQ nickname and user id that the login uses; a unique id
        // makes a new account on each run.
        System.setProperty("sharesdk.QQ.userId", ApiFixture.unique("qq"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.profile_layout).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.img_qq).performClick();
        // The user panel becomes visible only once the login round trip has finished.
        UiWait.until(() -> main.findViewById(R.id.lyuserdata).getVisibility() == View.VISIBLE);
        String token = UserManager.getInstance().getCurrentUser().userAccesstoken;
        // A count of 1 makes the badge visible, so hiding it later can be seen to come from the
        // logout.
        main.sendBroadcast(new Intent("notification_message").putExtra("count", 1));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_notification_layout).getVisibility());

        main.findViewById(R.id.setting).performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The version line joins the label string with the app version directly, with no
        // separator.
        assertEquals(setting.getString(R.string.current_version) + TCommUtil.getAppVersion(), text(setting, R.id.txt_current_version));
        assertEquals(setting.getString(R.string.login_out), text(setting, R.id.txt_login));
        setting.findViewById(R.id.ly_login).performClick();
        // In this confirmation dialog the negative button is the one that confirms the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(setting.getString(R.string.login), text(setting, R.id.txt_login));

        // Polls the server until the old token is refused with status 0, which shows the logout
        // reached the server.
        UiWait.until(() -> {
            try {
                return ApiFixture.post(ApiFixture.urlOf("api/album/getlist"), token).getInt("status") == 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Dropping and reloading the manager rebuilds it from saved state, so false here proves
        // the saved user was cleared as well.
        UserManager.destory();
        assertFalse("the saved user is dropped", UserManager.getInstance().isLoginSuccess());
        ShadowLooper.idleMainLooper();
        // Logging out also hides the badge and shows the login panel on the main screen.
        assertEquals(View.GONE, main.findViewById(R.id.text_notification_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyLogin).getVisibility());
    }

    @Test
    public void logoutEndsTheLoginWithoutAPlatformAuthorization() throws Exception {
        // The user is signed in by the fixture alone, so no QQ or other platform authorization
        // exists for the logout to end.
        ApiFixture.signIn("Wes");
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        setting.findViewById(R.id.ly_login).performClick();
        // The logout must succeed even though there is no platform authorization to revoke.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertFalse(UserManager.getInstance().isLoginSuccess());
        assertEquals(setting.getString(R.string.login), text(setting, R.id.txt_login));
    }
}
