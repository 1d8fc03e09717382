/*
 * Checks the re-share screen, reached two ways: from a viewed page's menu, and opened directly
 * with a discover item. The first test logs in through ApiFixture and uploads a page before it
 * reaches the screen. Each test registers packages with Robolectric's package manager before
 * clicking, because a share button whose app is missing shows a toast instead of logging a share,
 * as the QQ click shows. Shares are checked through the log lines written under the "ShareSDK" and
 * "WXAPI" tags, using the helper shared. Toasts and the clipboard are read from Robolectric
 * shadows.
 */
package com.brinedor.instapage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.brinedor.instapage.jscode.JsWebActivity;
import com.brinedor.instapage.server.ApiFixture;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareAgainActivityTest {

    @BeforeClass
    public static void server() {
        ApiFixture.start();
    }

    @Test
    public void sharesAnOnlinePageToInstalledAppsAndCopiesItsLink() throws Exception {
        JSONObject sam = ApiFixture.login("Sam");
        String url = ApiFixture.upload(sam.getString("usertoken"), "Sam's trip", 0, "page.jpg").getString("url");
        // Only this package is installed in this test, so the WeChat buttons go on to share while
        // the QQ button fails.
        install("com.tencent.mm");
        JsWebActivity page = Screens.newestPage();
        page.findViewById(R.id.btn_more).performClick();
        // The latest dialog is the one the more button just opened; its first entry starts the
        // share screen, which Screens.next returns.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_view_one).performClick();
        ShareAgainActivity share = Screens.next(page, ShareAgainActivity.class);
        assertEquals(View.GONE, share.findViewById(R.id.btn_home).getVisibility());

        share.findViewById(R.id.btn_weixin).performClick();
        // shared needs every part in one log message, so the text with the upload's title and the
        // URL the upload returned must be logged together.
        assertTrue(shared("ShareSDK", "Wechat share", "text=Check out my page: Sam's trip", "url=" + url));
        share.findViewById(R.id.btn_friend).performClick();
        // The friend button sends a webpage request through WXAPI rather than through ShareSDK.
        assertTrue(shared("WXAPI", "sendReq webpage"));

        share.findViewById(R.id.btn_qq).performClick();
        assertEquals("That app is not installed", ShadowToast.getTextOfLatestToast());
        // Besides the toast, nothing is logged for QQ, so the click stopped before sharing.
        assertFalse(shared("ShareSDK", "QQ share"));

        share.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is exactly the URL the upload returned.
        assertEquals(url, clipboard.getText().toString());
        assertEquals("Link copied to the clipboard", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The item JSON sent in the JsWebActivity.JSON_STRING extra is the share screen's only input
     * here; no login or upload is needed.
     */
    @Test
    public void shareTextTakesTheTitleADiscoverPageCarries() throws Exception {
        install("com.facebook.katana");
        // The title key is spelled "ablumTitle", as the share screen reads it.
        JSONObject item = new JSONObject().put("url", "http://127.0.0.1/album/1/").put("icon", "")
                .put("ablumTitle", "Dora's day");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareAgainActivity.class)
                .putExtra(JsWebActivity.JSON_STRING, item.toString());
        // setup() takes the activity through create, start and resume, so its buttons are ready to
        // click.
        ShareAgainActivity share = Robolectric.buildActivity(ShareAgainActivity.class, intent).setup().get();

        share.findViewById(R.id.btn_facebook).performClick();
        assertTrue(shared("ShareSDK", "Facebook share", "text=Check out my page: Dora's day"));
        // No ShareSDK message holds the word "null", so no field the share uses came out missing.
        assertFalse(shared("ShareSDK", "null"));
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // ShadowPackageManager.installPackage registers the PackageInfo, so package lookups for
        // that name succeed for the rest of the test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Whether a stand-in logged a message holding all the given parts. */
    private static boolean shared(String tag, String... parts) {
        // Returns true at the first message under the tag that holds every part; with no messages
        // under the tag the result is false.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            for (String part : parts) {
                // The &= checks every part without stopping early; for parts "Wechat share" and
                // "url=x", a message holding only the first ends with all false.
                all &= item.msg.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
