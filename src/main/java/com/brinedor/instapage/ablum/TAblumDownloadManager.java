package com.brinedor.instapage.ablum;

import android.os.AsyncTask;
import android.util.Log;

import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.profile.TRecoverDataDownloadManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * Process-wide singleton that downloads album style zips and unpacks them into the album cache.
 * Several albums may download at once; each reports to its own listener.
 */
public class TAblumDownloadManager {

    private static final String TAG = "TAblumDownloadManager";

    private AsyncHttpClient client;
    /** albumId -> progress (0-1) of the downloads running now. */
    private HashMap<String, Float> downloading = new HashMap<>();

    private static TAblumDownloadManager instance = null;

    private TAblumDownloadManager() {
        client = new AsyncHttpClient();
    }

    public static TAblumDownloadManager instance() {
        if (instance == null) {
            synchronized (TAblumDownloadManager.class) {
                if (instance == null) {
                    instance = new TAblumDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Cancels running downloads and drops the instance.
     */
    public static void destory() {
        if (instance != null) {
            instance.client.cancelAllRequests(true);
            instance = null;
        }
    }

    /**
     * Progress (0-1) of the album's running download, or -1 when it is not downloading.
     */
    public float getDownloadProgress(String albumId) {
        Float progress = downloading.get(albumId);
        return progress == null ? -1 : progress;
    }

    /**
     * Downloads model.zipUrl and unpacks it into rootDir; a second call for an album that is
     * still downloading is ignored.
     */
    public void downloadAblumZipFile(final BTAlbumModel model, final String rootDir,
            final TAblumDownloadManagerLisener lisener) {
        if (model == null || model.zipUrl == null || model.zipUrl.length() == 0
                || downloading.containsKey(model.albumId)) {
            return;
        }
        downloading.put(model.albumId, 0f);
        Log.v(TAG, TAG + " download:" + model.zipUrl);
        client.get(model.zipUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                lisener.downloadStart(model);
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                if (totalSize > 0) {
                    float progress = (float) bytesWritten / totalSize;
                    downloading.put(model.albumId, progress);
                    lisener.downloadProgress(model, progress);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.v(TAG, TAG + " onFailure:" + statusCode);
                downloading.remove(model.albumId);
                lisener.downloadFailed(model);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody) {
                // The zip is written to a temporary folder of its own, then unpacked on the
                // thread pool; the listener hears on the UI thread.
                final File zipDir = new File(InstaPageApplication.getContext().getCacheDir(), "ablumzip_" + model.albumId);
                zipDir.mkdirs();
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return TRecoverDataDownloadManager.downloadZipData(responseBody, rootDir,
                                zipDir.getAbsolutePath() + File.separator);
                    }

                    @Override
                    protected void onPostExecute(Boolean isSuccess) {
                        Log.v(TAG, TAG + " unzip " + model.albumId + ":" + isSuccess);
                        downloading.remove(model.albumId);
                        if (isSuccess) {
                            lisener.downloadFinished(model);
                        } else {
                            lisener.downloadFailed(model);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * 下载回调函数
     */
    public interface TAblumDownloadManagerLisener {
        void downloadStart(BTAlbumModel model);

        void downloadProgress(BTAlbumModel model, float progress);

        void downloadFinished(BTAlbumModel model);

        void downloadFailed(BTAlbumModel model);
    }
}
