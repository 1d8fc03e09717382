/*
 * Holds the music screen's shared song lists and uploads a local song. The lazily made single
 * instance loads the archived history from an AblumFileCache named "musics" when it is built.
 * saveUserMusic puts a song first in that in-memory list, and saveAblumStylesToDataFile writes the
 * list back to the cache. The default musics are whatever list setDefaultMusics was last given,
 * and restAllMusicStatus resets both lists to stopped. upLoadMusicFileAttr posts a file with a
 * fresh AsyncHttpClient tied to the context from setContext, which cancelClientRequest uses to
 * cancel it.
 */
package com.brinedor.instapage.music;

import android.content.Context;
import android.util.Log;

import com.brinedor.instapage.Constants;
import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.Utils.file.ObjectSerializer;
import com.brinedor.instapage.ablum.AblumFileCache;
import com.brinedor.instapage.common.AsyncHttpRequestCallBack;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.json.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Keeps the songs the music screen shows: the history of used online songs (archived in the app's
 * files) and the default online lists; uploads a local song to the server.
 */
public class MusicManager {

    private static final String TAG = "MusicManager";
    private static final String kMyMusicHistoryFileName = "MyMusicHistory";
    private static MusicManager instance = null;

    private ArrayList<BTMusicModel> historyMusics = new ArrayList<BTMusicModel>();
    private ArrayList<BTMusicModel> defaultMusics = new ArrayList<BTMusicModel>();
    private AblumFileCache musicCache;
    private AsyncHttpClient client;
    /**
     * Set by setContext; the upload posts with it, and cancelClientRequest cancels the requests
     * tied to it.
     */
    private Context context;

    public MusicManager() {
        musicCache = new AblumFileCache(InstaPageApplication.getContext(), "musics");
        // Runs inside the constructor, so the first getInstance caller already sees the archived
        // history.
        unArchiveHistoryMusics();
    }

    public static MusicManager getInstance() {
        if (instance == null) {
            synchronized (MusicManager.class) {
                if (instance == null) {
                    instance = new MusicManager();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the shared instance; the next getInstance() rereads the archived history.
     */
    public void onDistory() {
        // Does not archive anything, so history added since the last saveAblumStylesToDataFile is
        // lost when the next instance rereads the file.
        instance = null;
    }

    public ArrayList<BTMusicModel> getHistoryMusics() {
        // Returns the live list, so callers see and change the shared history.
        return historyMusics;
    }

    public ArrayList<BTMusicModel> getDefaultMusics() {
        return defaultMusics;
    }

    public void setDefaultMusics(ArrayList<BTMusicModel> musics) {
        // Keeps the caller's list itself, so later changes to that list show up here.
        defaultMusics = musics;
    }

    /**
     * Marks every history and default song as stopped.
     */
    public void restAllMusicStatus() {
        for (BTMusicModel model : historyMusics) {
            model.playerStatus = BTMuiscPlayStatus.BTMuiscPlayStatusStop;
        }
        for (BTMusicModel model : defaultMusics) {
            model.playerStatus = BTMuiscPlayStatus.BTMuiscPlayStatusStop;
        }
    }

    /**
     * Puts the song first in the history; an entry with the same URL is replaced.
     */
    public void saveUserMusic(BTMusicModel model) {
        if (model == null) {
            return;
        }
        // Walks backward so that removing an entry does not shift the entries still to be checked,
        // and every entry with the same URL is removed. Example: for history [X, Y, Z] where X and
        // Z share the new song's URL, Z and then X are removed, leaving [new, Y].
        for (int i = historyMusics.size() - 1; i >= 0; i--) {
            if (historyMusics.get(i).musicUrl.equals(model.musicUrl)) {
                historyMusics.remove(i);
            }
        }
        // The stored model starts out stopped, whatever state it was in.
        model.playerStatus = BTMuiscPlayStatus.BTMuiscPlayStatusStop;
        historyMusics.add(0, model);
    }

    /**
     * Archives the history (the models are Serializable; none holds a bitmap).
     */
    public void saveAblumStylesToDataFile() {
        try {
            // Failures are only logged, so the archive can lag behind the in-memory list.
            musicCache.put(kMyMusicHistoryFileName, historyMusics, new ObjectSerializer());
        } catch (Exception e) {
            Log.v(TAG, TAG + " archive error: " + e.toString());
        }
    }

    @SuppressWarnings("unchecked")
    private void unArchiveHistoryMusics() {
        try {
            Object archiveObject = musicCache.get(kMyMusicHistoryFileName, new ObjectSerializer());
            if (archiveObject != null) {
                // Adds to the empty list made at construction; a missing or unreadable archive
                // leaves the history empty.
                historyMusics.addAll((List<BTMusicModel>) archiveObject);
            }
        } catch (Exception e) {
            Log.v(TAG, TAG + " unarchive error: " + e.toString());
        }
    }

    /**
     * The context the upload request is tied to, so cancelClientRequest can stop it.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void cancelClientRequest() {
        if (client != null) {
            client.cancelRequests(context, true);
        }
    }

    /**
     * Uploads the local file at dic's "musicUrl" with its song name and singer to UPLOAD_MUSIC;
     * the callback gets the progress in percent, then the server's URL of the song.
     */
    public void upLoadMusicFileAttr(JSONObject dic, final AsyncHttpRequestCallBack.UpLoadMusicCall callback) {
        // A fresh client per upload replaces the previous one, so cancelClientRequest reaches only
        // the latest client.
        client = new AsyncHttpClient();
        // The token and user id are sent only for a logged-in user; the device id is always sent.
        if (UserManager.getInstance().isLoginSuccess()) {
            client.addHeader("token", UserManager.getInstance().getCurrentUser().userAccesstoken);
            client.addHeader("userId", UserManager.getInstance().getCurrentUser().userId);
        }
        client.addHeader("device-id", UserManager.getUUID());

        RequestParams params = new RequestParams();
        // If building the file part throws, the callback reports failure at once and nothing is
        // posted.
        try {
            params.put("music", new File(JsonUtil.getJSONValue(dic, "musicUrl")));
        } catch (Exception e) {
            Log.v(TAG, TAG + " upload file error: " + e.toString());
            callback.requestCompleted(false, null);
            return;
        }
        params.put("musicName", JsonUtil.getJSONValue(dic, "songName"));
        params.put("singer", JsonUtil.getJSONValue(dic, "singer"));

        client.post(context, Constants.UPLOAD_MUSIC, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String musicUrl = "";
                try {
                    JSONObject ret = new JSONObject(new String(responseBody));
                    // Only a status of "1" counts, and the URL is read from the data object.
                    // Example: a body with status "1" and data.musicUrl "x" reports true with "x";
                    // any other status, an unparsable body or an empty URL reports false with an
                    // empty string.
                    if ("1".equals(ret.optString("status"))) {
                        musicUrl = JsonUtil.getJSONValue(ret.optJSONObject("data"), "musicUrl");
                    }
                } catch (Exception e) {
                    Log.v(TAG, TAG + " upload answer error: " + e.toString());
                }
                callback.requestCompleted(musicUrl.length() > 0, musicUrl);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.v(TAG, TAG + " upload failed: " + statusCode);
                callback.requestCompleted(false, null);
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                // A totalSize of 0 or less is skipped, since it would divide by zero. The 100L
                // keeps the product a long: 30,000,000 bytes times 100 is beyond the int range.
                // Example: 512,000 of 2,048,000 bytes gives 25.
                if (totalSize > 0) {
                    callback.requestProgress((int) (bytesWritten * 100L / totalSize));
                }
            }
        });
    }
}
