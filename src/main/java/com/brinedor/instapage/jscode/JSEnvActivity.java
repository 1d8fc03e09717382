/*
 * Reads the album and music settings from its launch intent, saves them as a recovery record and
 * sends the page engine a start record built from the same data. The static s_instance lets the
 * engine's static open* calls reach the live activity. Each call moves to the UI thread and does
 * nothing when no instance exists. The screens report back through onActivityResult, which picks
 * the engine function by result code; a music choice also rewrites the saved recovery record.
 */
package com.brinedor.instapage.jscode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.brinedor.instapage.R;
import com.brinedor.instapage.ShareActivity;
import com.brinedor.instapage.common.SharedPreferencesUitl;
import com.brinedor.instapage.music.MusicListActivity;
import com.brinedor.instapage.photoselector.NativePhotoSelectorActivity;
import com.brinedor.instapage.template.TemplateListActivity;

import org.cocos2dx.javascript.JSUtility;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the page engine (cocos2d-x JS) that edits a page. The engine calls the static open*
 * methods to show the native photo, template, music and share screens; their results are handed
 * back to the engine through JSUtility.
 */
public class JSEnvActivity extends Activity {

    private static final String TAG = "JSEnvActivity";

    /**
     * These request codes tell the launched screens apart, but onActivityResult dispatches on the
     * result code, not on these.
     */
    private static final int REQUEST_PHOTO = 101;
    private static final int REQUEST_TEMPLATE = 102;
    private static final int REQUEST_MUSIC = 103;

    /**
     * Set in onCreate and cleared in onDestroy only if it still points here, so a newer instance
     * created before the old one is destroyed stays registered.
     */
    private static JSEnvActivity s_instance;

    /**
     * These initial values are the defaults when the intent lacks an extra. isMusicNative is kept
     * as the string "true" or "false", the form written into the JSON records.
     */
    private String albumName = "";
    private String albumId = "";
    private String albumType = "";
    private String musicId = "";
    private String musicName = "";
    private String isMusicNative = "true";
    private String musicUrl = "";
    private String webid = "";
    private String configs = "";
    private boolean isRecoverData;
    private boolean isEditAgain;
    /**
     * Remembered from the latest openTemplateList call so the template result can be routed as a
     * switch or an add.
     */
    private String templateSelectType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_instance = this;
        // The engine draws into this container; the host adds no view of its own.
        setContentView(new FrameLayout(this));

        Intent it = getIntent();
        albumName = extra(it, "albumName", albumName);
        albumId = extra(it, "albumId", albumId);
        albumType = extra(it, "albumType", albumType);
        musicId = extra(it, "musicId", musicId);
        musicName = extra(it, "musicName", musicName);
        isMusicNative = extra(it, "isMusicNative", isMusicNative);
        musicUrl = extra(it, "musicUrl", musicUrl);
        webid = extra(it, "webid", webid);
        configs = extra(it, "configs", configs);
        isRecoverData = it.getBooleanExtra("isRecoverData", false);
        isEditAgain = it.getBooleanExtra("isEditAgain", false);

        // Runs on every start and replaces any earlier record under the same key.
        saveRecoverData();
        try {
            // The start record is the recovery record plus four launch fields; those four are not
            // saved for recovery.
            JSONObject startInfo = recoverData();
            startInfo.put("isRecoverData", isRecoverData);
            startInfo.put("isEditAgain", isEditAgain);
            startInfo.put("webid", webid);
            startInfo.put("configs", configs);
            toEngine("g_funcStartFromNative", startInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new page starts with its photos; a recovered one already has them in the swap folder.
        if (savedInstanceState == null && !isRecoverData) {
            // createMode true marks this first photo choice. The savedInstanceState check keeps it
            // from reopening when the activity is recreated.
            startPhotoSelector(JSEngineConstant.JS_MAX_PHOTO, null, true);
        }
    }

    /**
     * Hands the page's start data or a screen's result to the page engine.
     */
    private void toEngine(String func, String arg) {
        Log.v(TAG, "to engine " + func + ": " + arg);
        JSUtility.callJSGlobalFuncReturnString(func, arg);
    }

    /**
     * Only a missing extra falls back to def; an empty string is kept as given.
     */
    private static String extra(Intent it, String key, String def) {
        String value = it.getStringExtra(key);
        return value != null ? value : def;
    }

    /**
     * The record AlbumFragment reads back under "savedRecoverData" to reopen an unfinished page.
     */
    private JSONObject recoverData() throws JSONException {
        // Some keys differ from the field names: musicName is stored as "fileName", albumType as
        // "layerType".
        JSONObject music = new JSONObject();
        music.put("musicId", musicId);
        music.put("fileName", musicName);
        music.put("isNative", isMusicNative);
        music.put("musicUrl", musicUrl);
        JSONObject data = new JSONObject();
        data.put("albumName", albumName);
        data.put("albumId", albumId);
        data.put("layerType", albumType);
        data.put("music", music);
        return data;
    }

    private void saveRecoverData() {
        try {
            SharedPreferencesUitl.setUserDefaultString("savedRecoverData", recoverData().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * pageInfo is null for the first photo choice and comes from the engine for later ones.
     */
    private void startPhotoSelector(int imageCount, String pageInfo, boolean createMode) {
        Intent intent = new Intent(this, NativePhotoSelectorActivity.class);
        intent.putExtra(NativePhotoSelectorActivity.SelectedComposeInfoImageCount, imageCount);
        intent.putExtra("albumId", albumId);
        intent.putExtra("pageInfo", pageInfo);
        intent.putExtra("createMode", createMode);
        startActivityForResult(intent, REQUEST_PHOTO);
        overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
    }

    /**
     * Engine: pick photos for new pages (at most imageCount) laid out as pageInfo says.
     */
    public static void openPhotoSelector(final int imageCount, final String pageInfo) {
        // s_instance is copied into a local so the runnable uses this same activity even if the
        // static is cleared meanwhile.
        final JSEnvActivity activity = s_instance;
        if (activity == null) {
            return;
        }
        // runOnUiThread runs at once when already on the UI thread and posts otherwise; activities
        // must be started from the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startPhotoSelector(imageCount, pageInfo, false);
            }
        });
    }

    /**
     * Engine: pick a template, "allTemplate" to add a page or "switchTemplate" to change the
     * current page's; photoInfo holds the current page's photos.
     */
    public static void openTemplateList(final String selectType, final int imageCount, final String photoInfo) {
        final JSEnvActivity activity = s_instance;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stored before launching, so the result handler routes the template result by
                // this type.
                activity.templateSelectType = selectType;
                Intent intent = new Intent(activity, TemplateListActivity.class);
                intent.putExtra("selectType", selectType);
                intent.putExtra("albumId", activity.albumId);
                intent.putExtra("imageCount", imageCount);
                // With no photoInfo the extra is left out entirely.
                if (photoInfo != null) {
                    intent.putExtra("photoInfo", photoInfo);
                }
                activity.startActivityForResult(intent, REQUEST_TEMPLATE);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
            }
        });
    }

    /**
     * Engine: choose the page's music.
     */
    public static void openMusicList() {
        final JSEnvActivity activity = s_instance;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The chosen music returns as the "selectedMusic" extra and is handled in
                // onActivityResult.
                activity.startActivityForResult(new Intent(activity, MusicListActivity.class), REQUEST_MUSIC);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
            }
        });
    }

    /**
     * Engine: save and share the page; content lists the page files, share is the page record.
     */
    public static void openShare(final String content, final String share, final String shareTitle) {
        final JSEnvActivity activity = s_instance;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Started without a request code, so sharing sends nothing back to the engine.
                Intent intent = new Intent(activity, ShareActivity.class);
                intent.putExtra("content", content);
                intent.putExtra("share", share);
                intent.putExtra("shareTitle", shareTitle);
                intent.putExtra("albumName", activity.albumName);
                intent.putExtra("albumId", activity.albumId);
                intent.putExtra("webid", activity.webid);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_up_in, R.anim.hold);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "onActivityResult " + requestCode + " " + resultCode);
        // Each result code set by a launched screen picks the engine function to call and the
        // extra that is read and passed to it as the argument.
        switch (resultCode) {
            case 2027:
                // Back out of the first photo choice: there is no page to edit.
                finish();
                overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
                break;
            case 2945:
                toEngine("g_funcCreatePagesFromNative", data.getStringExtra("allPathArray"));
                break;
            case 2934:
                toEngine("g_funcAddPagesFromNative", data.getStringExtra("multyPathArray"));
                break;
            case 2931:
                // Only "switchTemplate" routes to the switch function; any other type, including
                // the empty default, routes to the add function.
                toEngine("switchTemplate".equals(templateSelectType)
                        ? "g_funcSwitchTemplateFromNative" : "g_funcAddTemplateFromNative", data.getStringExtra("templateModel"));
                break;
            case 2930:
                toEngine("g_funcSwitchTemplatePhotosFromNative", data.getStringExtra("switchTemplatePathArray"));
                break;
            case 2028:
                String selectedMusic = data.getStringExtra("selectedMusic");
                try {
                    // Example: {"mid":"7","musicName":"song","musicUrl":"u"} sets the three fields
                    // and marks the music non-native, and missing keys become "". If parsing
                    // fails, the fields and record stay as they were, but the engine still
                    // receives the raw string.
                    JSONObject music = new JSONObject(selectedMusic);
                    musicId = music.optString("mid", "");
                    musicName = music.optString("musicName", "");
                    musicUrl = music.optString("musicUrl", "");
                    isMusicNative = "false";
                    saveRecoverData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                toEngine("g_funcSetMusicFromNative", selectedMusic);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Only clears the static when it still refers to this activity.
        if (s_instance == this) {
            s_instance = null;
        }
        super.onDestroy();
    }
}
