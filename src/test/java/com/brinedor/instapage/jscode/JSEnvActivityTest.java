/*
 * Drives JSEnvActivity as it opens for a new album page. At start it saves a recover record and
 * opens the photo selector. Each result from the screens it starts (photos, templates, music) goes
 * to a JS engine function, checked through "to engine <func>: <arg>" log lines. The static
 * openPhotoSelector, openTemplateList, openMusicList and openShare calls start their screens from
 * the open activity, and the shadow records them in order. A page opened to recover opens no
 * screen at start.
 */
package com.brinedor.instapage.jscode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brinedor.instapage.ShareActivity;
import com.brinedor.instapage.common.SharedPreferencesUitl;
import com.brinedor.instapage.music.MusicListActivity;
import com.brinedor.instapage.photoselector.NativePhotoSelectorActivity;
import com.brinedor.instapage.template.TemplateListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JSEnvActivityTest {

    /** The intent AlbumFragment sends for a downloaded album style (a new page). */
    private static Intent albumIntent(boolean recover) {
        return new Intent(RuntimeEnvironment.getApplication(), JSEnvActivity.class)
                .putExtra("albumName", "Summer Trip").putExtra("albumId", "4")
                .putExtra("albumType", "4").putExtra("isRecoverData", recover);
    }

    /**
     * Scans every line logged under the activity's tag for an exact match; |= keeps found true
     * once a line has matched.
     */
    private static void assertEngineGot(String func, String arg) {
        boolean found = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JSEnvActivity")) {
            found |= item.msg.equals("to engine " + func + ": " + arg);
        }
        assertTrue(func + " " + arg, found);
    }

    private static Intent next(ShadowActivity shadow, String screen) {
        // Takes the next screen started for a result off the shadow's queue, so each call checks
        // the next screen in order.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(screen, started.intent.getComponent().getClassName());
        return started.intent;
    }

    @Test
    public void newPageSavesRecordOpensPhotosAndHandsResultsToEngine() throws Exception {
        JSEnvActivity activity = Robolectric.buildActivity(JSEnvActivity.class, albumIntent(false)).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // The record is saved when the activity is set up, before any photo is chosen.
        JSONObject saved = new JSONObject(SharedPreferencesUitl.getUserDefaultString("savedRecoverData", null));
        assertEquals("Summer Trip", saved.getString("albumName"));
        assertEquals("4", saved.getString("albumId"));
        // The record's layerType takes the albumType extra.
        assertEquals("4", saved.getString("layerType"));
        assertEquals("", saved.getJSONObject("music").getString("musicId"));

        Intent photos = next(shadow, NativePhotoSelectorActivity.class.getName());
        assertTrue(photos.getBooleanExtra("createMode", false));
        // A new page asks for up to JS_MAX_PHOTO photos in create mode.
        assertEquals(JSEngineConstant.JS_MAX_PHOTO, photos.getIntExtra(NativePhotoSelectorActivity.SelectedComposeInfoImageCount, 0));
        assertEquals("4", photos.getStringExtra("albumId"));
        // Result code 2945 with allPathArray is handed to the create-pages function unchanged.
        shadow.receiveResult(photos, 2945, new Intent().putExtra("allPathArray", "[\"/p/a.jpg\"]"));
        assertEngineGot("g_funcCreatePagesFromNative", "[\"/p/a.jpg\"]");

        JSEnvActivity.openPhotoSelector(2, "{\"filter\":[]}");
        Intent more = next(shadow, NativePhotoSelectorActivity.class.getName());
        // Adding photos runs out of create mode and passes the page info on as given.
        assertFalse(more.getBooleanExtra("createMode", true));
        assertEquals("{\"filter\":[]}", more.getStringExtra("pageInfo"));
        shadow.receiveResult(more, 2934, new Intent().putExtra("multyPathArray", "[\"/p/b.jpg\"]"));
        assertEngineGot("g_funcAddPagesFromNative", "[\"/p/b.jpg\"]");

        JSEnvActivity.openTemplateList("allTemplate", 1, null);
        Intent add = next(shadow, TemplateListActivity.class.getName());
        assertEquals("allTemplate", add.getStringExtra("selectType"));
        assertEquals(1, add.getIntExtra("imageCount", 0));
        // On the add-template request, result code 2931 with templateModel goes to the
        // add-template function.
        shadow.receiveResult(add, 2931, new Intent().putExtra("templateModel", "{\"rid\":101}"));
        assertEngineGot("g_funcAddTemplateFromNative", "{\"rid\":101}");

        JSEnvActivity.openTemplateList("switchTemplate", 1, "[\"/p/a.jpg\"]");
        Intent change = next(shadow, TemplateListActivity.class.getName());
        assertEquals("[\"/p/a.jpg\"]", change.getStringExtra("photoInfo"));
        // On a switch-template request, 2930 with a path array goes to the switch-photos function.
        shadow.receiveResult(change, 2930, new Intent().putExtra("switchTemplatePathArray", "[\"/p/c.jpg\"]"));
        assertEngineGot("g_funcSwitchTemplatePhotosFromNative", "[\"/p/c.jpg\"]");
        // The same code 2931 that added a template goes, on a switch request, to the
        // switch-template function.
        shadow.receiveResult(change, 2931, new Intent().putExtra("templateModel", "{\"rid\":102}"));
        assertEngineGot("g_funcSwitchTemplateFromNative", "{\"rid\":102}");

        JSEnvActivity.openMusicList();
        Intent music = next(shadow, MusicListActivity.class.getName());
        String song = "{\"mid\":\"m1\",\"musicName\":\"Blue Morning\",\"musicUrl\":\"http://127.0.0.1/m1.mp3\"}";
        // Result code 2028 with selectedMusic hands the song JSON to the engine.
        shadow.receiveResult(music, 2028, new Intent().putExtra("selectedMusic", song));
        assertEngineGot("g_funcSetMusicFromNative", song);
        // The record is saved again with the song: mid becomes musicId and musicName becomes
        // fileName.
        saved = new JSONObject(SharedPreferencesUitl.getUserDefaultString("savedRecoverData", null));
        assertEquals("m1", saved.getJSONObject("music").getString("musicId"));
        assertEquals("Blue Morning", saved.getJSONObject("music").getString("fileName"));

        JSEnvActivity.openShare("[{\"filePath\":\"/p/a.jpg\"}]", saved.toString(), "My trip");
        // Share is started without a result, so it is read with getNextStartedActivity.
        Intent share = shadow.getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("[{\"filePath\":\"/p/a.jpg\"}]", share.getStringExtra("content"));
        assertEquals(saved.toString(), share.getStringExtra("share"));
        assertEquals("My trip", share.getStringExtra("shareTitle"));
        // albumName and albumId come from the editor's own intent, not from openShare's arguments.
        assertEquals("Summer Trip", share.getStringExtra("albumName"));
        assertEquals("4", share.getStringExtra("albumId"));

        assertFalse(activity.isFinishing());
        // Result code 2027 with exit set to true finishes the editor; here it arrives on the photo
        // request.
        shadow.receiveResult(photos, 2027, new Intent().putExtra("exit", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recoveredPageOpensNoPhotoSelection() {
        JSEnvActivity activity = Robolectric.buildActivity(JSEnvActivity.class, albumIntent(true)).setup().get();
        // With isRecoverData true, setup starts no screen at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
