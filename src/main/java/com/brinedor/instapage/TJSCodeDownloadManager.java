/*
 * Fetches the page engine zip whose URL JsCodeManager supplies, through one AsyncHttpClient held
 * by a lazily created singleton. The received bytes go to
 * TRecoverDataDownloadManager.downloadZipData to be saved and unpacked. The HTTP callbacks report
 * start, progress and failure to the caller's listener. On success the save-and-unpack step first
 * runs in a background AsyncTask, and only then is finished or failed reported. destory cancels
 * any running request and drops the instance, so the next instance() call builds a fresh client.
 */
package com.brinedor.instapage;

import android.os.AsyncTask;
import android.util.Log;

import com.brinedor.instapage.jscode.JsCodeManager;
import com.brinedor.instapage.profile.TRecoverDataDownloadManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Process-wide singleton that downloads the page engine's zip named by the server's JS config
 * (JsCodeManager) and unpacks it into the engine folder.
 */
public class TJSCodeDownloadManager {

    private static final String TAG = "TJSCodeDownloadManager";

    private AsyncHttpClient client;

    private static TJSCodeDownloadManager instance = null;

    private TJSCodeDownloadManager() {
        client = new AsyncHttpClient();
    }

    public static TJSCodeDownloadManager instance() {
        // Checked again inside the lock so that two threads which both saw null build only one
        // instance.
        if (instance == null) {
            synchronized (TJSCodeDownloadManager.class) {
                if (instance == null) {
                    instance = new TJSCodeDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Cancels a running download and drops the instance.
     */
    public static void destory() {
        if (instance != null) {
            // Passing true lets a request that is already running be interrupted.
            instance.client.cancelAllRequests(true);
            instance = null;
        }
    }

    /**
     * Downloads the engine zip into zipFilePath (a folder ending with a separator) and unpacks it
     * into rootDir; nothing happens while the server's config names no zip.
     */
    public void downloadJSZipFile(final String rootDir, final String zipFilePath,
            final TJSCodeDownloadManagerLisener lisener) {
        String zipUrl = JsCodeManager.getInstance().getOnlineJsEngineZipUrl();
        // With a null or empty URL the method returns without calling the listener, so the caller
        // hears nothing at all.
        if (zipUrl == null || zipUrl.length() == 0) {
            return;
        }
        Log.v(TAG, TAG + " download:" + zipUrl);
        // Only one engine download runs at a time: starting a new one cancels any earlier request
        // on this client.
        client.cancelAllRequests(true);
        client.get(zipUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                if (lisener != null) {
                    lisener.downloadStart();
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                // Progress is reported only when the total size is known, and the listener gets a
                // tick without numbers.
                if (lisener != null && totalSize > 0) {
                    lisener.downloadProgress();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.v(TAG, TAG + " onFailure:" + statusCode);
                if (lisener != null) {
                    lisener.downloadFailed();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody) {
                // Writing and unpacking run on the thread pool; the listener hears on the UI
                // thread.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // The boolean from downloadZipData decides whether downloadFinished or
                        // downloadFailed follows.
                        return TRecoverDataDownloadManager.downloadZipData(responseBody, rootDir, zipFilePath);
                    }

                    @Override
                    protected void onPostExecute(Boolean isSuccess) {
                        Log.v(TAG, TAG + " unzip:" + isSuccess);
                        // The write and unpack still run when there is no listener; only the
                        // report is skipped.
                        if (lisener == null) {
                            return;
                        }
                        if (isSuccess) {
                            lisener.downloadFinished();
                        } else {
                            lisener.downloadFailed();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * 下载回调函数
     */
    public interface TJSCodeDownloadManagerLisener {
        void downloadStart();

        void downloadProgress();

        void downloadFinished();

        /**
         * Heard both for an HTTP failure and for a save or unpack that returns false.
         */
        void downloadFailed();
    }
}
