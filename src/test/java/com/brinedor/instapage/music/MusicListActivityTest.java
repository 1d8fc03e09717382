/*
 * Exercises MusicListActivity, the music picker, under Robolectric. Online songs come from the API
 * fixture server, and device songs come from DeviceMedia, registered under the "media" authority.
 * setUp resets the user, music-history and online-music singletons and gives every MediaPlayer a
 * 60-second duration. Each local test fills the static deviceSongs before calling open(). Helpers
 * find list rows by song name in tab 0 (online) or tab 1 (device), tap them, and press the use
 * button. The tests cover play and pause on tap, search, the 2028 result and its selectedMusic
 * JSON, history, a recreated picker, login before a local upload, and the file existence and size
 * checks.
 */
package com.brinedor.instapage.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.instapage.UiWait;
import com.brinedor.instapage.R;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.instapage.server.ApiFixture;
import com.brinedor.instapage.view.CircleStyleDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MusicListActivityTest {

    /**
     * The bytes every device song file starts with; the upload test compares the file served back
     * with exactly these bytes.
     */
    private static final byte[] SONG = "ID3 a short song".getBytes();
    /**
     * Static so that DeviceMedia, which Robolectric instantiates, can read it. setUp never clears
     * it, so each test that needs device songs assigns it before open().
     */
    private static String[][] deviceSongs = new String[0][];

    private ActivityController<MusicListActivity> controller;
    private MusicListActivity activity;

    /** The device's MediaStore: the songs a test puts there (id, title, artist, album, path). */
    public static class DeviceMedia extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor uses whatever projection the picker asks for, and selection and sort
            // order are ignored. addRow throws if a song's array length differs from that column
            // count, so the arrays must match the queried columns in order.
            MatrixCursor cursor = new MatrixCursor(columns);
            for (String[] song : deviceSongs) {
                cursor.addRow(song);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @BeforeClass
    public static void server() {
        ApiFixture.start();
    }

    @Before
    public void setUp() {
        UserManager.destory();
        MusicManager.getInstance().onDistory();
        TMusicManager.destory();
        // Each data source gets a MediaInfo with a 60000 ms duration and no preparation delay, so
        // any song the picker plays can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The picker's device-song query reaches DeviceMedia through the "media" authority.
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
    }

    /** Starts the picker as the editor does (JSEnvActivity.openMusicList). */
    private void open() {
        // setup() drives the activity through create, start and resume, so the pager's tab
        // fragments and their lists exist when the helpers look them up.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.brinedor.instapage.music.MusicListActivity");
        controller = Robolectric.buildActivity(MusicListActivity.class, intent).setup();
        activity = controller.get();
    }

    private Fragment tab(int page) {
        // FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>", so
        // this finds a tab's fragment without going through the adapter.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
    }

    private ListView list(int page) {
        return (ListView) tab(page).getView().findViewById(R.id.listview);
    }

    /** Taps the row of that song and gives its model. */
    private BTMusicModel tap(int page, String song) throws Exception {
        ListView list = list(page);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Rows that are not BTMusicModel, such as the history_record or search_record header
            // string, are skipped.
            if (row instanceof BTMusicModel && song.equals(((BTMusicModel) row).songName)) {
                // A real row view is built, so the click reaches the list's item listener with
                // position and id i. Idling the looper then runs any work the click posted.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                ShadowLooper.idleMainLooper();
                return (BTMusicModel) row;
            }
        }
        throw new AssertionError("no row " + song);
    }

    private boolean listed(int page, String song) {
        ListView list = list(page);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof BTMusicModel && song.equals(((BTMusicModel) row).songName)) {
                return true;
            }
        }
        return false;
    }

    private ShadowMediaPlayer.State playerState() {
        // Null means there is no player; the tests expect this after the activity is destroyed and
        // once an upload starts.
        MediaPlayer player = TMusicPlayManager.getInstance(activity).mediaPlayer;
        return player == null ? null : shadowOf(player).getState();
    }

    private void use() {
        activity.findViewById(R.id.btn_use).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void onlineSongPlaysStopsAndIsReturnedAndKeptInHistory() throws Exception {
        open();
        use();
        // Use with nothing selected must only toast; the picker stays open.
        assertEquals(activity.getString(R.string.please_select_one_music), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        UiWait.until(() -> listed(0, "Blue Morning"));
        BTMusicModel blue = tap(0, "Blue Morning");
        // A second tap on the playing row stops it: the model's status becomes Stop and the player
        // is paused, not released.
        assertEquals(BTMuiscPlayStatus.BTMuiscPlayStatusPlaying, blue.playerStatus);
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
        tap(0, "Blue Morning");
        assertEquals(BTMuiscPlayStatus.BTMuiscPlayStatusStop, blue.playerStatus);
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerState());

        EditText search = (EditText) tab(0).getView().findViewById(R.id.etSearch);
        search.setText("harbour");
        // The search runs on the IME search action. Once results arrive, row 0 is the
        // search_record header, so a count of 2 means the header plus one match.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        UiWait.until(() -> activity.getString(R.string.search_record).equals(list(0).getAdapter().getItem(0)));
        assertEquals("only the search results are listed", 2, list(0).getAdapter().getCount());
        BTMusicModel harbour = tap(0, "Quiet Harbour");
        use();

        // 2028 is the code returned with a chosen song. The song is carried as a JSON string under
        // selectedMusic, with mid, musicUrl and musicName.
        assertEquals(2028, shadowOf(activity).getResultCode());
        JSONObject selected = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("selectedMusic"));
        assertEquals("m3", selected.getString("mid"));
        assertEquals(harbour.musicUrl, selected.getString("musicUrl"));
        assertEquals("Quiet Harbour", selected.getString("musicName"));
        assertTrue(activity.isFinishing());
        // Destroying the finished activity must release the player, leaving mediaPlayer null.
        controller.pause().stop().destroy();
        assertNull("the player is released", TMusicPlayManager.getInstance(activity).mediaPlayer);

        // The used song is now the first history entry, and a newly opened picker lists it at row
        // 1, under the history_record header at row 0.
        BTMusicModel kept = MusicManager.getInstance().getHistoryMusics().get(0);
        assertEquals("m3", kept.musicId);
        assertEquals(harbour.musicUrl, kept.musicUrl);
        open();
        assertEquals(activity.getString(R.string.history_record), list(0).getAdapter().getItem(0));
        assertEquals("m3", ((BTMusicModel) list(0).getAdapter().getItem(1)).musicId);
    }

    @Test
    public void aRecreatedPickerStillReturnsThePlayedSong() throws Exception {
        open();
        // recreate() replaces the activity instance, so controller.get() must be read again; the
        // rebuilt picker must still play and return a song.
        controller.recreate();
        activity = controller.get();
        UiWait.until(() -> listed(0, "Blue Morning"));
        BTMusicModel blue = tap(0, "Blue Morning");
        assertEquals(BTMuiscPlayStatus.BTMuiscPlayStatusPlaying, blue.playerStatus);
        use();
        assertEquals(2028, shadowOf(activity).getResultCode());
    }

    private File deviceFile(String name, long size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // A negative size returns the path without creating a file, for the missing-file case.
        if (size < 0) {
            return file;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(SONG);
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength never shrinks below SONG: size 0 leaves exactly the SONG bytes, while 10
            // MiB + 1 pads the file out to 10485761 bytes.
            raf.setLength(Math.max(size, SONG.length));
        }
        return file;
    }

    @Test
    public void localSongAsksForLoginThenUploadsAndReturnsTheServerUrl() throws Exception {
        File song = deviceFile("walk.mp3", 0);
        deviceSongs = new String[][] {{"7", "Evening Walk", "Me", "Home", song.getPath()}};
        // Both properties are set before open() and before the QQ button is tapped below.
        System.setProperty("sharesdk.QQ.user.nickname", "Local Lou");
        System.setProperty("sharesdk.QQ.userId", ApiFixture.unique("qq"));
        open();

        tap(1, "Evening Walk");
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
        // Using a local song while signed out shows the login fragment in R.id.content instead of
        // uploading.
        use();
        Fragment login = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertNotNull("the login panel is shown", login);
        assertTrue(login.isVisible());

        login.getView().findViewById(R.id.img_qq).performClick();
        // Once the QQ login succeeds, the upload starts: a CircleStyleDialog shows up_loading, and
        // the player has already been released.
        UiWait.until(() -> ShadowDialog.getLatestDialog() instanceof CircleStyleDialog);
        CircleStyleDialog ring = (CircleStyleDialog) ShadowDialog.getLatestDialog();
        assertTrue(UserManager.getInstance().isLoginSuccess());
        assertNull("the player stops for the upload", TMusicPlayManager.getInstance(activity).mediaPlayer);
        assertEquals(activity.getString(R.string.up_loading),
                ((TextView) ring.findViewById(R.id.upload)).getText().toString());
        // The result comes when the upload finishes. The returned URL lies under the fixture's
        // files/upload/ and must serve the same bytes that were written. The dialog closes and the
        // picker finishes.
        UiWait.until(() -> shadowOf(activity).getResultCode() == 2028);

        JSONObject selected = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("selectedMusic"));
        String url = selected.getString("musicUrl");
        assertTrue(url, url.startsWith(ApiFixture.start() + "files/upload/"));
        assertEquals("Evening Walk", selected.getString("musicName"));
        assertTrue(Arrays.equals(SONG, new URL(url).openStream().readAllBytes()));
        assertFalse(ring.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void localSongMustExistAndBeAtMostTenMegabytes() throws Exception {
        // Signed in first, so the use button reaches the file checks rather than the login panel.
        ApiFixture.signIn("Size Sam");
        File missing = deviceFile("gone.mp3", -1);
        // 10 × 1024 × 1024 + 1 = 10485761 bytes, one byte over the ten-megabyte limit, so this
        // tests the boundary.
        File big = deviceFile("big.mp3", 10L * 1024 * 1024 + 1);
        deviceSongs = new String[][] {{"1", "Gone", "Me", "Home", missing.getPath()},
                {"2", "Big", "Me", "Home", big.getPath()}};
        open();

        tap(1, "Gone");
        use();
        assertEquals(activity.getString(R.string.file_does_not_exist), ShadowToast.getTextOfLatestToast());
        tap(1, "Big");
        use();
        assertEquals(activity.getString(R.string.fileForbidden), ShadowToast.getTextOfLatestToast());
        // Neither refusal opens any dialog, so no upload dialog was ever shown.
        assertNull("no upload starts", ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }
}
