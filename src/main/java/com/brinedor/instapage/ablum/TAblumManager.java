/*
 * Keeps the process-wide list of locally available albums and fetches the online album category
 * lists. The singleton's constructor restores the list from a Gson JSON string stored in an
 * AblumFileCache under "MyAblumInfos"; finished downloads are added at the front and
 * saveAblumStylesToDataFile writes the whole list back. requestOnlineAblumList stores each
 * successful "data" array in SharedPreferences and, on network failure, rebuilds the category
 * lists from that stored copy, so both paths deliver TAbluminfoList objects whose album models
 * carry their list's themeType.
 */
package com.brinedor.instapage.ablum;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.comlib.util.AsyncTask;
import com.brinedor.instapage.Constants;
import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadNetClient;
import com.brinedor.instapage.Utils.file.ObjectSerializer;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图集管理器,将图集加入本地缓存
 */
public class TAblumManager {
    private static final String TAG = "BTAblumManager ";
    private static TAblumManager instance = null;
    private AblumFileCache ablumCache;
    private SharedPreferences setting = null;
    /**
     * Newest downloads sit at index 0; every lookup scans this list linearly by albumId.
     */
    private ArrayList<BTAlbumModel> modelArray = null;
    private static final String kMyAblumInfoFileName = "MyAblumInfos";

    /**
     * Order matters: the cache must exist before unArchiveMyAblumInfos reads it, and that call can
     * replace modelArray with Gson's result, including null, so the list is re-created afterwards.
     */
    public TAblumManager() {
        initAblumCache();
        modelArray = new ArrayList<>();
        setting = getPreferences();
        unArchiveMyAblumInfos();
        if (modelArray == null) {
            modelArray = new ArrayList<>();
        }
    }

    /**
     * Lazily builds the single manager on first use; the lock is taken only while the instance is
     * still null.
     */
    public static TAblumManager instance() {
        if (instance == null) {
            synchronized (TAblumManager.class) {
                if (instance == null) {
                    instance = new TAblumManager();
                }
            }
        }
        return instance;
    }

    public static SharedPreferences getPreferences() {
        return InstaPageApplication.getContext().getSharedPreferences("albumItems",
                Context.MODE_PRIVATE);
    }

    /**
     * Drops the reference so the next instance() call builds a new manager and reloads the archive
     * from the cache.
     */
    public static void destory() {
        if (instance != null)
            instance = null;
    }

    private void initAblumCache() {
        if (this.ablumCache == null) {
            this.ablumCache = new AblumFileCache(InstaPageApplication.getContext(), "ablums");
        }
    }

    /**
     * Same lazy creation as initAblumCache, so callers get a cache even if the field was never
     * set.
     */
    public AblumFileCache getAblumCache() {
        if (this.ablumCache == null) {
            this.ablumCache = new AblumFileCache(InstaPageApplication.getContext(), "ablums");
        }
        return this.ablumCache;
    }

    public String getAblumCacheDir() {
        return getAblumCache().getRootDir();
    }

    private void preInstall() {

    }


    public ArrayList<BTAlbumModel> getAllAlbums() {
        return this.modelArray;
    }

    /**
     * 检查图集Id是否存在
     */
    public boolean isExistAblumById(String albumId) {
        // Stored models need a non-null albumId because equals is called on it; a null argument
        // matches nothing and the method returns false.
        for (int i = 0; i < this.modelArray.size(); ++i) {
            BTAlbumModel info = this.modelArray.get(i);
            if (info.albumId.equals(albumId))
                return true;
        }
        return false;
    }

    /**
     * 删除指定Album ID的模板
     */
    public void deleteAlbumById(String albumId) {
        // Removes entries whose albumId equals the argument; nothing is saved here, so the change
        // reaches the archive only through saveAblumStylesToDataFile.
        for (int i = 0; i < this.modelArray.size(); ++i) {
            BTAlbumModel info = this.modelArray.get(i);
            if (info.albumId.equals(albumId)) {
                this.modelArray.remove(i);
            }
        }
    }

    /**
     * Returns the first model with that id, or null when none matches.
     */
    public BTAlbumModel getAblumInfoById(String albumId) {
        for (int i = 0; i < this.modelArray.size(); ++i) {
            BTAlbumModel info = this.modelArray.get(i);
            if (info.albumId.equals(albumId))
                return info;
        }
        return null;
    }

    public void didAlbumInfoDownloadFinished(BTAlbumModel model) {
        // A model whose id is already stored is ignored, not replaced, so a caller wanting the
        // fresh copy deletes the old one first, as AlbumFragment's downloadFinished does.
        if (null != model && null != modelArray && !isExistAblumById(model.albumId)) {
            //扩展在首部
            modelArray.add(0, model);
        }
    }

    /**
     * 存档图集数据
     */
    public void saveAblumStylesToDataFile() {
        // An empty list is written too, so removing every album also empties the archive.
        if (null != this.modelArray && null != this.getAblumCache()) {
            try {
                Gson gson = new Gson();
                // Serializes the full list to one JSON string and stores that string through
                // ObjectSerializer under the fixed archive name; any failure is only logged.
                String gsonString = gson.toJson(this.modelArray);
                this.getAblumCache().put(kMyAblumInfoFileName, gsonString, new ObjectSerializer());
            } catch (Exception e) {
                Log.v(TAG, TAG + "saveAblumStylesToDataFile error:" + e.toString());
            }
        }
    }

    /**
     * Returns null for a null or empty name, a missing cache entry or a read error; errors are
     * logged, never thrown.
     */
    private Object deserializeAblumCacheObject(String fileName) {
        Object object = null;
        if (fileName != null && fileName.length() != 0) {

            try {
                if (getAblumCache() != null) {
                    object = getAblumCache().get(fileName, new ObjectSerializer());
                }
            } catch (Exception e) {
                Log.v(TAG, TAG + "deserializeAblumCacheObject error:" + e
                        .toString());
            }

            if (object == null) {
                Log.v(TAG, TAG + "deserializeAblumCacheObject is null");
            }

        }
        return object;
    }


    private void unArchiveMyAblumInfos() {
        Object archiveObject = deserializeAblumCacheObject(kMyAblumInfoFileName);
        if (archiveObject != null) {

            try {
                // The archive holds the string written by saveAblumStylesToDataFile, so it is cast
                // back and parsed as a List of BTAlbumModel; malformed JSON is logged and leaves
                // modelArray as the constructor set it.
                String gsonString = (String) archiveObject;
                Log.v(TAG, TAG + "unarchive gsonString:" + gsonString);
                Gson gson = new Gson();
                modelArray = gson.fromJson(gsonString, new TypeToken<List<BTAlbumModel>>() {
                }.getType());
                if (modelArray != null) {
                    Log.v(TAG, TAG + "unarchive modelArray size:" + modelArray.size());
                }
            } catch (JsonSyntaxException e) {
                Log.v(TAG, TAG + "unarchive error:" + e
                        .toString());
            }
        }
    }

    public void asynArchiveAblumStyles() {
        // The lock covers only creating and starting the task; the save itself runs in the task's
        // doInBackground.
        synchronized (AsyncArChiveTask.class) {
            AsyncArChiveTask newArChiveTask = new AsyncArChiveTask();
            newArChiveTask.execute();
        }
    }

    private class AsyncArChiveTask extends AsyncTask<Void, Void, Void> {

        public AsyncArChiveTask() {
            super();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            Log.v(TAG, TAG + " AsyncArChiveTask archive begin size:" + modelArray.size());
            if (modelArray != null) {
                saveAblumStylesToDataFile();
            }
            Log.v(TAG, TAG + "AsyncArChiveTask  archive end");
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }


    }

    public void requestOnlineAblumList(final requestOnlineAlbumListCallback
                                               callback) {
        // Filled by whichever handler runs and passed to the callback; after a non-200 status, a
        // missing or empty data array, or a parse error it arrives empty or partly filled.
        final ArrayList<TAbluminfoList> rtnValue = new ArrayList<>();
        String requestHeader = ReadNetClient.getRequestHeaderString();
        // The URL is the album base URL, then "/?", then the request header string as the query.
        String requestURL = String.format("%s/?%s", Constants.ALBUM_URL, requestHeader);
        Log.v(TAG, TAG + " requestURL String:" + requestURL);
        Log.v(TAG, TAG + " requestHeader String:" + requestHeader);
        ReadNetClient.getClient().get(requestURL, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    if (null != response) {
                        try {
                            JSONArray result = JSONUtils.getJSONArray(response, "data", null);
                            if (result != null && result.length() > 0) {
                                // The raw data array is stored before parsing so onFailure can
                                // rebuild the same lists later; an empty array leaves the older
                                // stored copy in place.
                                setting.edit().putString("albumItems", result.toString()).commit();
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject itemDict = JSONUtils.getJsonArrayItem(result, i);
                                    TAbluminfoList infoList = TParseAlbumUitls.parseAbluminfoList(itemDict);
                                    if (infoList.items != null) {
                                        for (int j = 0; j < infoList.items.size(); j++) {
                                            BTAlbumModel model = infoList.items.get(j);
                                            // Each album inherits its category's themeType,
                                            // overwriting the value parsed from the album's own
                                            // JSON.
                                            model.themeType = infoList.themeType;
                                        }
                                    }
                                    rtnValue.add(infoList);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                // The callback runs once on success even when nothing was parsed, which is what
                // lets AlbumFragment hide its spinner.
                if (callback != null) {
                    callback.requestCompleted(rtnValue);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Without a callback the failure is silent: no toast and no read of the stored
                // copy.
                if (callback != null) {

                    Toast.makeText(InstaPageApplication.getContext(), R.string.network_error, 500).show();
                    // Falls back to the last data array stored on success; with none stored, the
                    // callback still receives an empty list.
                    String resultString = setting.getString(
                            "albumItems", null);
                    if (resultString != null) {
                        try {
                            JSONArray result = new JSONArray(
                                    resultString);

                            if (result != null && result.length() > 0) {
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject itemDict = JSONUtils
                                            .getJsonArrayItem(result,
                                                    i);
                                    TAbluminfoList infoList = TParseAlbumUitls
                                            .parseAbluminfoList(itemDict);
                                    if (infoList.items != null) {
                                        for (int j = 0; j < infoList.items
                                                .size(); j++) {
                                            BTAlbumModel model = infoList.items
                                                    .get(j);
                                            // Same themeType propagation as the success path, so
                                            // stored and online results look alike to the caller.
                                            model.themeType = infoList.themeType;
                                        }
                                    }
                                    rtnValue.add(infoList);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callback.requestCompleted(rtnValue);

                }

            }
        });
    }


    /**
     * Receives the parsed category lists; this class never passes null, though the list can be
     * empty.
     */
    public interface requestOnlineAlbumListCallback {

        public void requestCompleted(ArrayList<TAbluminfoList> requestOnlineItems);
    }
}
