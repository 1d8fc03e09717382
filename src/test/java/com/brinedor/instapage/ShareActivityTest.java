/*
 * Tests the share screen that the page editor opens after saving. Each test writes a cover and two
 * page files into the swap folder, then starts the screen with the JSON extras it reads. The
 * screen zips and uploads the page for a logged-in user, or asks a logged-out user to log in or go
 * on without an account. After that it offers privacy, copy-link, WeChat/QQ sharing, retry and
 * home. Results are read from the hint label, toasts, ShareSDK log lines and the server's own
 * album list.
 */
package com.brinedor.instapage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.brinedor.instapage.profile.BTUser;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.instapage.server.ApiFixture;
import com.brinedor.instapage.view.CustomStyleDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.javascript.JSUtility;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * The screen opened by the latest open() call; every helper reads views from it.
     */
    private ShareActivity activity;
    /**
     * Unique per test so myAlbum() can find this page among the user's albums on the shared
     * server.
     */
    private String albumName;

    @BeforeClass
    public static void server() {
        ApiFixture.start();
    }

    @Before
    public void setUp() {
        // Each test starts with no loaded user; the logged-in tests sign in through the fixture.
        UserManager.destory();
        albumName = ApiFixture.unique("Trip ");
    }

    /** Writes the page files and the cover into the swap folder and starts the screen as the editor does. */
    private void open(String webid, byte[] pageImage) throws Exception {
        File swap = new File(JSUtility.getSwapPath());
        swap.mkdirs();
        // A 60x90 bitmap saved as JPEG at quality 90 serves as the cover.
        Bitmap cover = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(swap, "firstpage.jpg"))) {
            cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        JSONArray content = new JSONArray();
        // Each file path goes into the content array; page1.jpg gets the given bytes and page.json
        // gets a small JSON body.
        for (String name : new String[] {"page1.jpg", "page.json"}) {
            File file = new File(swap, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(name.equals("page1.jpg") ? pageImage : "{\"rid\":1}".getBytes());
            }
            content.put(new JSONObject().put("filePath", file.getPath()));
        }
        // The share extra repeats the album name and id as a JSON string.
        String share = new JSONObject().put("albumName", albumName).put("albumId", "4").put("layerType", "1").toString();
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.brinedor.instapage.ShareActivity")
                .putExtra("content", content.toString()).putExtra("share", share).putExtra("shareTitle", "")
                .putExtra("albumName", albumName).putExtra("albumId", "4").putExtra("webid", webid);
        // The screen starts its upload, or its login prompt, while being set up.
        activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private void open() throws Exception {
        // Three bytes keep the page zip small enough to upload.
        open(null, new byte[] {1, 2, 3});
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String hint() throws Exception {
        // Waits until the screen settles on either the hint label or the retry button.
        UiWait.until(() -> view(R.id.hint_label).getVisibility() == View.VISIBLE || view(R.id.again_login).getVisibility() == View.VISIBLE);
        // Returns null when the retry button is showing, which means the upload failed.
        return view(R.id.hint_label).getVisibility() == View.VISIBLE ? ((TextView) view(R.id.hint_label)).getText().toString() : null;
    }

    /** The server's record of this page among the user's albums. */
    private JSONObject myAlbum() throws Exception {
        // cursor is reset to -1 before every call, because one test may look up the album several
        // times.
        UserManager.getInstance().cursor = -1;
        // await blocks until requsetMyAlbumls hands its list to the callback.
        ArrayList<JSONObject> albums = ApiFixture.await(done -> UserManager.getInstance().requsetMyAlbumls(done::accept));
        for (JSONObject album : albums) {
            if (albumName.equals(album.getString("title"))) {
                return album;
            }
        }
        // null means the server has no album with this test's title; the oversize test relies on
        // it.
        return null;
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registering a package makes the screen treat that app as installed; only WeChat is
        // installed below, so the QQ path still fails.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static boolean shared(String platform) {
        // A share counts as made when ShareSDK logged a line starting with the platform name and "
        // share".
        return ShadowLog.getLogsForTag("ShareSDK").stream().anyMatch(l -> l.msg.startsWith(platform + " share"));
    }

    private void waitForToast(int text) throws Exception {
        // Polls because the toast appears only after the server replies.
        UiWait.until(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loggedInUploadsThePageThenSetsPrivacySharesCopiesAndGoesHome() throws Exception {
        ApiFixture.signIn("Sharer");
        open();
        // A saved-pages hint together with the privacy row means the upload worked.
        assertEquals(activity.getString(R.string.saved_your_pages), hint());
        assertEquals(View.VISIBLE, view(R.id.private_layout).getVisibility());
        assertEquals(activity.getString(R.string.upload_successfully), ShadowToast.getTextOfLatestToast());

        click(R.id.btn_copy);
        String url = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        // The copied link is the server base URL followed by album/ and the page's path.
        assertTrue(url, url.startsWith(ApiFixture.start() + "album/"));
        Set<String> entries = new TreeSet<>();
        // The uploaded zip holds exactly the two page files; the cover is served separately as
        // icon.jpg.
        try (ZipInputStream zip = new ZipInputStream(new URL(url + "pics.zip").openStream())) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                entries.add(e.getName());
            }
        }
        // The TreeSet sorts the names, so the expected string does not depend on zip entry order.
        assertEquals("[page.json, page1.jpg]", entries.toString());
        assertTrue(new URL(url + "icon.jpg").openStream().readAllBytes().length > 0);
        assertEquals("0", myAlbum().getString("private"));

        click(R.id.privateBtn);
        waitForToast(R.string.set_success);
        assertEquals("1", myAlbum().getString("private"));
        // Clearing the toast list makes the second wait see a new success toast rather than the
        // first one.
        ShadowToast.reset();
        click(R.id.privateBtn);
        waitForToast(R.string.set_success);
        // Each tap flips the flag: 0 to 1, then back to 0.
        assertEquals("0", myAlbum().getString("private"));

        install("com.tencent.mm");
        click(R.id.btn_weixin);
        assertTrue(shared("Wechat"));
        click(R.id.btn_qq);
        // QQ is not installed, so the screen shows a toast and shares nothing.
        assertEquals(activity.getString(R.string.app_no_have_install), ShadowToast.getTextOfLatestToast());
        assertFalse(shared("QQ"));

        click(R.id.btn_home);
        // The home jump is posted to the main looper, so the looper is run forward before reading
        // the started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP returns to the existing main screen instead of stacking a new one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void loggedOutGoesOnWithoutAccountOrLogsInFirst() throws Exception {
        open();
        // Without a login the screen first shows a choice dialog instead of uploading.
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        choice.findViewById(R.id.not_login).performClick();
        // Going on without an account still gives a hint, but no privacy row.
        assertEquals(activity.getString(R.string.not_login_your_pages_wont_be_saved), hint());
        assertEquals(View.GONE, view(R.id.private_layout).getVisibility());
        assertFalse(UserManager.getInstance().isLoginSuccess());

        System.setProperty("sharesdk.QQ.user.nickname", "Late Lee");
        // A new unique QQ id makes the late login create a fresh account.
        System.setProperty("sharesdk.QQ.userId", ApiFixture.unique("qq"));
        open();
        ShadowDialog.getLatestDialog().findViewById(R.id.login).performClick();
        ShadowLooper.idleMainLooper();
        Fragment login = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // The login fragment replaces the content; its QQ button logs in, and the upload then goes
        // ahead.
        login.getView().findViewById(R.id.img_qq).performClick();
        assertEquals(activity.getString(R.string.saved_your_pages), hint());
        assertEquals(View.VISIBLE, view(R.id.private_layout).getVisibility());
        assertEquals("the page is kept in the new account", "0", myAlbum().getString("private"));
    }

    @Test
    public void failedUploadOffersRetryAndSharingWaitsForIt() throws Exception {
        BTUser rae = ApiFixture.signIn("Retry Rae");
        // The page is re-edited under a webid the server does not know yet: the next album id.
        int last = ApiFixture.upload(rae.userAccesstoken, "earlier page", 0, "p.jpg").getInt("id");
        // last + 1 is an id the server has not given out yet, so the re-edit upload fails.
        open(String.valueOf(last + 1), new byte[] {4, 5});
        // A null hint means the retry button is showing instead of the saved hint.
        assertNull(hint());
        assertEquals(View.GONE, view(R.id.private_layout).getVisibility());

        install("com.tencent.mm");
        ShadowToast.reset();
        click(R.id.btn_weixin);
        // WeChat is installed, but the tap only gives a toast, because nothing has been uploaded
        // to share.
        UiWait.until(() -> ShadowToast.shownToastCount() > 0);
        assertFalse("nothing is shared before an upload", shared("Wechat"));

        click(R.id.btn_home);
        CustomStyleDialog ask = (CustomStyleDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.not_save_is_back), ((TextView) ask.findViewById(R.id.message)).getText().toString());
        // In this dialog the positive button cancels and the screen stays.
        ask.findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull("cancel stays", shadowOf(activity).getNextStartedActivity());
        click(R.id.btn_home);
        // The negative button confirms leaving without saving.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("ok leaves for the main screen", MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // This upload takes the id last + 1, so the page's webid now exists on the server.
        ApiFixture.upload(rae.userAccesstoken, "now known", 0, "p.jpg");
        // Tapping the retry button uploads again, and this time it succeeds.
        click(R.id.again_login);
        assertEquals(activity.getString(R.string.saved_your_pages), hint());
        click(R.id.btn_weixin);
        assertTrue(shared("Wechat"));
        // The page is saved in that album and keeps the default private value 0.
        assertEquals("the known page took this upload", "0", myAlbum().getString("private"));
    }

    @Test
    public void pageZipOverFiveMegabytesIsRefusedBeforeSending() throws Exception {
        ApiFixture.signIn("Big Bo");
        // Exactly 5 MiB of seeded random bytes; random data barely compresses, so the zip stays
        // over the limit, and the fixed seed makes every run the same.
        byte[] big = new byte[5 * 1024 * 1024];
        new Random(1).nextBytes(big);
        open(null, big);
        assertEquals(activity.getString(R.string.fileForbidden), ShadowToast.getTextOfLatestToast());
        // Neither the success hint nor the retry button shows after the refusal.
        assertEquals(View.INVISIBLE, view(R.id.hint_label).getVisibility());
        assertEquals(View.GONE, view(R.id.again_login).getVisibility());
        // The page never reached the server, so the user has no album with this title.
        assertNull(myAlbum());
    }
}
