/*
 * Runs TemplateListActivity under Robolectric and checks what it shows and what it returns. start
 * launches the activity and waits for its list to load. shown turns the list into a short string
 * of section titles and row marks. tapTemplate clicks one view inside a row. The tests then read
 * the result code and result intent from Robolectric's shadow of the activity.
 */
package com.brinedor.instapage.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.instapage.R;
import com.brinedor.instapage.filter.FilterTool;
import com.brinedor.instapage.server.ApiServer;
import com.wantu.imagerender.ImageGLSurfaceView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TemplateListActivityTest {

    /**
     * ApiServer is started once for the whole class, before any test builds an activity.
     */
    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    /** The intent JSEnvActivity sends, once the list has loaded. */
    private static TemplateListActivity start(String selectType, String albumId, int imageCount, String photoInfo)
            throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateListActivity.class)
                .putExtra("selectType", selectType).putExtra("albumId", albumId).putExtra("imageCount", imageCount);
        // When no photos are passed, the extra is left out rather than set to null; only the
        // switch-template test passes photos.
        if (photoInfo != null) {
            intent.putExtra("photoInfo", photoInfo);
        }
        TemplateListActivity activity = Robolectric.buildActivity(TemplateListActivity.class, intent).setup().get();
        View progress = activity.findViewById(R.id.progressbar);
        // Polls at most 200 times with a 50 ms sleep, about 10 seconds in all. Each pass gives
        // background work time, then runs the tasks waiting on the main looper, and the loop stops
        // once the progress bar is no longer visible.
        for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Fails here if loading did not finish within the wait, rather than later on an empty
        // list.
        assertEquals(View.GONE, progress.getVisibility());
        return activity;
    }

    private static ListAdapter list(Activity activity) {
        return ((ListView) activity.findViewById(R.id.listview)).getAdapter();
    }

    /** The section titles and template rows shown. */
    private static String shown(Activity activity) {
        // Each row is built fresh with getView. A row with a header text view adds "|" and its
        // title, and any other row adds "+". So "|One photo+" is one header row then one template
        // row, and a missing adapter gives "".
        ListAdapter adapter = list(activity);
        StringBuilder text = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, (ListView) activity.findViewById(R.id.listview));
            TextView header = (TextView) row.findViewById(R.id.ablum_list_header_text);
            text.append(header != null ? "|" + header.getText() : "+");
        }
        return text.toString();
    }

    private static void tapTemplate(Activity activity, int row, int cell) {
        // row counts header rows too, so row 1 is the first row under the first title; cell is the
        // id of the view that gets the click.
        View view = list(activity).getView(row, null, (ListView) activity.findViewById(R.id.listview));
        view.findViewById(cell).performClick();
    }

    @Test
    public void addPageReturnsTheTappedTemplate() throws Exception {
        // Album 4 with one image shows one section and one row. Tapping imgview2 there must finish
        // with code 2931 and a templateModel of rid 102 with themeType 1.
        TemplateListActivity activity = start("allTemplate", "4", 1, null);
        assertEquals("Add a page", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("|One photo+", shown(activity));
        tapTemplate(activity, 1, R.id.imgview2);
        assertTrue(activity.isFinishing());
        assertEquals(2931, shadowOf(activity).getResultCode());
        JSONObject template = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("templateModel"));
        assertEquals(102, template.getInt("rid"));
        assertEquals(1, template.getInt("themeType"));
    }

    @Test
    public void switchTemplateReturnsTemplateOrRefilteredPhotos() throws Exception {
        // A real 40 by 30 JPEG gives the activity a photo path that exists; photoInfo is a JSON
        // array holding that one path.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "page_photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        String photoInfo = new JSONArray().put(photo.getAbsolutePath()).toString();

        // The engine stand-in gives pages without filters: the template comes back as it is.
        TemplateListActivity activity = start("switchTemplate", "4", 2, photoInfo);
        assertEquals("Change the template", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        tapTemplate(activity, 1, R.id.imgview);
        assertEquals(2931, shadowOf(activity).getResultCode());
        assertEquals(103, new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("templateModel")).getInt("rid"));

        // A page with a filter: FilterTool renders the photos again and the screen returns them.
        activity = start("switchTemplate", "4", 2, photoInfo);
        // FilterTool is called directly with a template naming the warm filter, on the photos the
        // activity was given. Tasks pending on the main looper are then run before the result is
        // read.
        new FilterTool(new ImageGLSurfaceView(activity)).switchTemplateFilter("{\"rid\":103,\"filter\":[\"warm\"]}",
                activity.photoInfo, activity);
        ShadowLooper.idleMainLooper();
        assertEquals(2930, shadowOf(activity).getResultCode());
        JSONArray paths = new JSONArray(shadowOf(activity).getResultIntent().getStringExtra("switchTemplatePathArray"));
        // The filtered copy keeps the photo's name with _filter before the extension, and it must
        // exist on disk.
        assertTrue(paths.getString(0).endsWith("page_photo_filter.jpg"));
        assertTrue(new File(paths.getString(0)).exists());
    }

    @Test
    public void cancelReturnsNoResult() throws Exception {
        TemplateListActivity activity = start("allTemplate", "4", -1, null);
        activity.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void templatesAreFilteredByAlbumTypeAndImageCount() throws Exception {
        // -1 applies no image-count filter, so album 4 shows all three sections, while 2 keeps
        // only Two photos. Album 5 has only the one-photo section, so asking it for 2 shows
        // nothing, and album 9 shows no rows.
        assertEquals("|One photo+|Two photos+|Three photos+", shown(start("allTemplate", "4", -1, null)));
        assertEquals("|Two photos+", shown(start("allTemplate", "4", 2, null)));
        assertEquals("|One photo+", shown(start("allTemplate", "5", -1, null)));
        assertEquals("", shown(start("allTemplate", "5", 2, null)));
        assertEquals("", shown(start("allTemplate", "9", -1, null)));
    }
}
