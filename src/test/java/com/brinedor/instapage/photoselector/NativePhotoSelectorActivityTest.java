/*
 * Tests NativePhotoSelectorActivity with native graphics, so bitmaps are really encoded and
 * decoded. Before each test, six 800×600 JPEGs are written to the cache dir and exposed as
 * MediaStore images 1 to 6 through FakeMediaStore and registered input streams. Each test starts
 * the selector with a maximum count, album id, pageInfo and createMode, taps grid cells, presses
 * next, then polls for the result. Create mode returns every picked page as a 640×480 file under
 * the swap path with code 2945, and add mode returns the pages with code 2934. Picks below the
 * minimum or above the maximum are refused with toasts. Back returns 2027 with exit in create mode
 * and RESULT_CANCELED otherwise.
 */
package com.brinedor.instapage.photoselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.JSUtility;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativePhotoSelectorActivityTest {

    /** The device's images: MediaStore rows 1..n; their JPEG files are registered as their streams. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates sees the files the test wrote;
         * putImagesOnDevice clears it first, so each test has exactly six rows.
         */
        static final List<File> images = new ArrayList<File>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the _ID column is returned, whatever the projection asks for. Ids run from 1 so
            // that they match the stream URIs registered as i + 1.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            for (int i = 1; i <= images.size(); i++) {
                cursor.addRow(new Object[]{(long) i});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is typed as image/jpeg.
            return "image/jpeg";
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

    @Before
    public void putImagesOnDevice() throws Exception {
        FakeMediaStore.images.clear();
        for (int i = 0; i < 6; i++) {
            Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
            // Each image gets a different solid colour, stepping every channel by 0x10: i = 0
            // gives 0xff102030 and i = 5 gives 0xff607080.
            bitmap.eraseColor(0xff102030 + i * 0x101010);
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "device_" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            FakeMediaStore.images.add(file);
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(i + 1)), () -> {
                        try {
                            return new FileInputStream(file);
                        } catch (IOException e) {
                            throw new UncheckedIOException(e);
                        }
                    });
        }
        // MediaStore.AUTHORITY routes the selector's image query to FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** The intent JSEnvActivity sends. */
    private static NativePhotoSelectorActivity start(int max, String pageInfo, boolean createMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativePhotoSelectorActivity.class)
                .putExtra(NativePhotoSelectorActivity.SelectedComposeInfoImageCount, max)
                .putExtra("albumId", "4").putExtra("pageInfo", pageInfo).putExtra("createMode", createMode);
        return Robolectric.buildActivity(NativePhotoSelectorActivity.class, intent).setup().get();
    }

    /** Taps the grid's photos from..to-1. */
    private static void pick(Activity activity, int from, int to) {
        GridView grid = (GridView) activity.findViewById(R.id.photo_list_view);
        for (int i = from; i < to; i++) {
            // No row view is passed, and position and id are both the grid index i.
            grid.performItemClick(null, i, i);
        }
    }

    private static void next(Activity activity) {
        activity.findViewById(R.id.next_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static JSONArray waitForResult(Activity activity, int code, String key) throws Exception {
        // Polls up to 200 times at 50 ms, about 10 s, idling the main looper each time so that
        // posted work can set the result. The assertEquals after the loop reports a timeout as a
        // wrong result code.
        for (int i = 0; i < 200 && shadowOf(activity).getResultCode() != code; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(code, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // The paths come back as a JSON array string under the given extra key.
        return new JSONArray(shadowOf(activity).getResultIntent().getStringExtra(key));
    }

    @Test
    public void createModeCropsSavesAndReturnsAllPages() throws Exception {
        // Robolectric's device is a low-memory one: the result must still come back.
        assertTrue(InstaPageApplication.isLowMemoryDevice);
        NativePhotoSelectorActivity activity = start(20, null, true);
        assertEquals(6, ((GridView) activity.findViewById(R.id.photo_list_view)).getAdapter().getCount());
        pick(activity, 0, 5);
        // With a maximum of 20, the minimum is 5, and the title shows the current count of 5 in
        // parentheses.
        assertEquals("Pick at least 5 photos(5)", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        next(activity);
        // Next does not finish the activity at once; the pages are processed first, and
        // waitForResult polls for the result.
        assertFalse(activity.isFinishing());

        JSONArray paths = waitForResult(activity, 2945, "allPathArray");
        assertEquals(5, paths.length());
        for (int i = 0; i < paths.length(); i++) {
            assertTrue(paths.getString(i).startsWith(JSUtility.getSwapPath()));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(paths.getString(i));
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // Each 800×600 source comes back as 640×480. Only the bounds are decoded, so no pixels
            // are loaded.
            assertEquals(640, options.outWidth);
            assertEquals(480, options.outHeight);
        }
    }

    @Test
    public void addPagesRunsThePageFiltersAndReturnsThem() throws Exception {
        // pageInfo carries one filter, "warm". Of the two returned paths, only the first is a
        // _filter.jpg file.
        NativePhotoSelectorActivity activity = start(2, "{\"filter\":[\"warm\"]}", false);
        pick(activity, 0, 2);
        next(activity);
        JSONArray paths = waitForResult(activity, 2934, "multyPathArray");
        assertEquals(2, paths.length());
        assertTrue(paths.getString(0).endsWith("_filter.jpg"));
        assertFalse(paths.getString(1).endsWith("_filter.jpg"));
        assertTrue(new File(paths.getString(0)).exists());
    }

    @Test
    public void countsBelowTheMinimumAndAboveTheMaximumAreRefused() {
        // The minimum is 5, or the maximum when that is smaller.
        NativePhotoSelectorActivity activity = start(20, null, true);
        // With a maximum of 20 the minimum is min(5, 20) = 5, so next with 4 picks is refused.
        pick(activity, 0, 4);
        next(activity);
        assertEquals("Please pick at least 5 photos", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // With a maximum of 3 the minimum is min(5, 3) = 3, so next with 2 picks is refused. The
        // first of the two extra taps makes 3 picks and the second is refused, which leaves 3
        // selected.
        activity = start(3, "{}", false);
        pick(activity, 0, 2);
        next(activity);
        assertEquals("Please pick at least 3 photos", ShadowToast.getTextOfLatestToast());
        pick(activity, 2, 4);
        assertEquals("You can pick at most 3 photos", ShadowToast.getTextOfLatestToast());
        assertEquals(3, activity.getSelectedIdArrayList().size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backInCreateModeReturnsExit() {
        NativePhotoSelectorActivity activity = start(20, null, true);
        // In create mode the back key finishes with 2027 and exit = true; in add mode the back
        // button finishes with RESULT_CANCELED.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(2027, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("exit", false));

        activity = start(3, "{}", false);
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
