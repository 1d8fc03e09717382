/*
 * Downloads a recovery zip over HTTP and unpacks it into a target folder, reporting progress
 * through a listener. downloadRecoverZipFile cancels any running request on the shared
 * AsyncHttpClient and starts a GET. On success, the response bytes go to an AsyncTask on the
 * thread pool, which calls downloadZipData: the bytes are written to swap.zip under zipFilePath,
 * every entry is checked to resolve inside rootDir, the archive is extracted, and the swap file is
 * deleted. The task's result, 1 or 0, becomes downloadFinished or downloadFailed on the UI thread.
 * destory cancels the requests and drops the singleton, so the next instance call builds a fresh
 * client.
 */
package com.brinedor.instapage.profile;

import android.os.AsyncTask;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.brinedor.comlib.util.ZipUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.Header;

public class TRecoverDataDownloadManager
{

    private static final String TAG = "TRecoverDataDownloadManager";

    private AsyncHttpClient client;

    /**
     * Created lazily by instance() and set back to null by destory.
     */
    private static TRecoverDataDownloadManager instance = null;

    private TRecoverDataDownloadManager()
    {
        client = new AsyncHttpClient();
    }

    /**
     * 单例
     * 
     * @return
     */
    public static TRecoverDataDownloadManager instance()
    {
        // Double-checked creation, so concurrent first callers build only one instance.
        if (instance == null)
        {
            synchronized (TRecoverDataDownloadManager.class)
            {
                if (instance == null)
                {
                    instance = new TRecoverDataDownloadManager();
                }
            }
        }
        return instance;
    }

    public void cancelAllDownlaod()
    {
        if (client != null)
        {
            // Passing true also interrupts requests that are already running.
            client.cancelAllRequests(true);
        }
    }

    public static void destory()
    {
        if (instance != null)
        {
            instance.cancelAllDownlaod();
            instance = null;
        }
    }

    /**
     * Returns false without touching the file system when data or rooDir is null.
     */
    public static boolean downloadZipData(byte[] data, String rooDir, String zipFilePath)
    {
        boolean isSuccess = false;
        if (data != null && rooDir != null)
        {
            isSuccess = writeZipDatatoFile(data, rooDir, zipFilePath);
            Log.v(TAG, "TRecoverDataDownloadManagerdownloadZipData isSuccess:" + isSuccess);
        }
        return isSuccess;
    }

    private static boolean writeZipDatatoFile(byte[] zipData, String folderName, String zipFilePath)
    {
        boolean isSuceessed = false;
        if (folderName == null || folderName.length() == 0)
        {
            return isSuceessed;
        }

        // 建立输出文件
        String zipFileName = "swap.zip";
        File of;
        // Plain string concatenation, so zipFilePath needs a trailing separator. For example,
        // "/sdcard/app/" gives "/sdcard/app/swap.zip".
        zipFileName = zipFilePath + zipFileName;
        String folderFilePath = folderName;
        Log.v(TAG, "TRecoverDataDownloadManager zipFilePath:" + zipFilePath + " folderFilePath" + folderFilePath);
        of = new File(zipFileName);
        if (!of.exists())
        {
            try
            {
                // If the file cannot be created, this returns false before any bytes are written.
                of.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return isSuceessed;
            }
        }
        isSuceessed = ZipUtil.zipDatatoFile(zipData, zipFileName);
        Log.v(TAG, "TRecoverDataDownloadManager zipDatatoFile:" + isSuceessed);
        if (isSuceessed)
        {
            try
            {
                // Extraction runs only when no entry would land outside the target folder.
                // Otherwise the whole archive is rejected.
                if (entriesStayInside(of, folderFilePath))
                {
                    ZipUtil.upZipFile(of, folderFilePath);
                }
                else
                {
                    isSuceessed = false;
                    Log.v(TAG, "TRecoverDataDownloadManager upZipFile fail! entry outside target folder");
                }
            }
            catch (Exception e)
            {
                isSuceessed = false;
                Log.v(TAG, "TRecoverDataDownloadManager upZipFile fail! message:" + e.getMessage());
            }

            // 删除swap压缩包
            if (isSuceessed && of.exists())
            {
                of.delete();
            }
        }

        return isSuceessed;
    }

    /**
     * Resolves each entry name against the canonical target folder and returns false on the first
     * entry whose canonical path leaves it. An entry that resolves to the folder itself is
     * allowed.
     */
    private static boolean entriesStayInside(File zipFile, String folderName) throws IOException
    {
        String base = new File(folderName).getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/outside" from passing a prefix
        // test for "/data/out".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        ZipFile zip = new ZipFile(zipFile);
        try
        {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry entry = entries.nextElement();
                // Canonicalising collapses ".." segments. An entry "../x" therefore resolves into
                // the parent folder and fails the check.
                String path = new File(base, entry.getName()).getCanonicalPath();
                if (!path.equals(base) && !path.startsWith(prefix))
                {
                    return false;
                }
            }
        }
        finally
        {
            // Closes the archive even when the loop returns false early.
            zip.close();
        }
        return true;
    }

    /**
     * 下载恢复数据压缩包并解压
     * 
     * @param zipUrl
     * @param lisener
     */
    public void downloadRecoverZipFile(String zipUrl, final String rootDir, final String zipFilePath,
            final TRecoverDataDownloadManagerLisener lisener)
    {
        // An empty or null URL returns at once, without calling any listener method.
        if (zipUrl == null || zipUrl.length() == 0)
        {
            return;
        }
        FlurryAgent.logEvent("start download recover data");
        // Only one download runs at a time, because any earlier request on the shared client is
        // cancelled first.
        client.cancelAllRequests(true);
        client.get(zipUrl, new AsyncHttpResponseHandler()
        {

            @Override
            public void onStart()
            {
                Log.v(TAG, "TRecoverDataDownloadManageronStart");
                if (lisener != null)
                {
                    lisener.downloadStart();
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize)
            {
                // A totalSize of 0 or less means the length is unknown, and skipping it also
                // avoids dividing by zero. The listener receives no value; the ratio is only
                // logged.
                if (lisener != null && totalSize > 0)
                {
                    float progress = (float) bytesWritten / totalSize;
                    if (lisener != null)
                    {
                        Log.v(TAG, "TRecoverDataDownloadManageronProgress:" + progress);
                        lisener.downloadProgress();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                Log.v(TAG, "TRecoverDataDownloadManageronFailure");
                if (lisener != null)
                {
                    lisener.downloadFailed();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                Log.v(TAG, "TRecoverDataDownloadManageronSuccess");
                // Writing and unzipping happen off the main thread. THREAD_POOL_EXECUTOR lets
                // separate tasks run in parallel.
                downloadRecoverDataAsyncTask asyncTask = new downloadRecoverDataAsyncTask(lisener, rootDir, zipFilePath);
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, responseBody);
            }

        });
    }

    /**
     * Carries the listener and both paths from the HTTP callback to the background write and
     * unzip.
     */
    class downloadRecoverDataAsyncTask extends AsyncTask<byte[], Integer, Integer>
    {
        private static final String TAG = "Download_ASYNC_TASK";
        private TRecoverDataDownloadManagerLisener lisener;
        String rootDir = null;
        String zipPath = null;

        public downloadRecoverDataAsyncTask(TRecoverDataDownloadManagerLisener lisener, final String rootDir, final String zipFilePath)
        {
            this.lisener = lisener;
            this.rootDir = rootDir;
            this.zipPath = zipFilePath;
        }

        @Override
        protected void onPreExecute()
        {
            Log.i(TAG, "onPreExecute() called");

        }

        @Override
        protected Integer doInBackground(byte[]... params)
        {
            Log.i(TAG, "doInBackground(Params... params) called");

            // Stays 0 if downloadZipData throws. 1 means success and 0 means failure.
            Integer result = 0;
            try
            {
                boolean isSucess = TRecoverDataDownloadManager.downloadZipData(params[0], rootDir, zipPath);
                if (isSucess)
                {
                    result = 1;
                }
                else
                {
                    result = 0;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // Runs on the UI thread. A result of 1 calls downloadFinished and 0 calls
            // downloadFailed.
            super.onPostExecute(result);
            if (lisener != null)
            {
                if (result == 1)
                {
                    lisener.downloadFinished();
                }
                else if (result == 0)
                {
                    lisener.downloadFailed();
                }
            }
        }
    }

    /**
     * 下载回调函数
     */
    public interface TRecoverDataDownloadManagerLisener
    {
        /**
         * Called from the HTTP client's onStart when the request begins.
         */
        void downloadStart();

        /**
         * Called on each progress callback whose total size is known, with no progress value.
         */
        void downloadProgress();

        /**
         * Called after the zip has been written and extracted.
         */
        void downloadFinished();

        /**
         * Called when the HTTP request fails or when writing, checking or extracting the zip
         * fails.
         */
        void downloadFailed();
    }
}
