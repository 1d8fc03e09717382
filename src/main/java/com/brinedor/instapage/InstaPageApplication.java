/*
 * Keeps application-wide state for the process and sets up the shared image loader at startup.
 * onCreate stores the instance and application context in static fields, sets Flurry session
 * options, and sorts the device into memory classes from the per-app heap limit. It then
 * initialises the image loader, which depends on the stored context. It also holds one temporary
 * bitmap, which it recycles whenever that bitmap is replaced.
 */
package com.brinedor.instapage;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

public class InstaPageApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null until the application object has been
     * created.
     */
    private static InstaPageApplication me;

    /**
     * Static copy of the application context; initGlobalSetting reads it, so it must be assigned
     * before that call.
     */
    public static Context context;
    public static boolean isLowMemoryDevice = false;
    public static boolean islargeMemoryDevice = false;
    public static boolean isExtra = false;
    public static int memoryVolume = 0;
    public static final String FLURRY_ID = "fee";
    public static boolean isActive = true;
    public static boolean m_bKeyRight = true;
    public static final String ApplicationWillEnterForegroundNoti = "ApplicationWillEnterForegroundNoti";
    public static final String ApplicationDidEnterBackgroundNoti = "ApplicationDidEnterBackgroundNoti";
    /**
     * Owned here: setTempBitmap and recycledTempBitmap recycle it, so callers must not draw it
     * after handing in a replacement.
     */
    private Bitmap tempBitmap;

    @Override
    public void onCreate() {

        super.onCreate();
        // Any exception skips the remaining steps, including image loader setup, and is only
        // printed.
        try {

            InstaPageApplication.me = this;

            this.context = getApplicationContext();
            FlurryAgent.setContinueSessionMillis(90000);
            FlurryAgent.setReportLocation(false);

            ActivityManager am = ((ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));
            InstaPageApplication.memoryVolume = am.getMemoryClass();
            // Memory class is the heap limit in MB: 32 gives low memory, 64 or more gives large
            // memory, and 48 gives neither flag.
            InstaPageApplication.isLowMemoryDevice = (am.getMemoryClass() <= 32 ? true : false);
            InstaPageApplication.islargeMemoryDevice = (am.getMemoryClass() < 64 ? false : true);

            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

            // Must follow the assignment of context above, because initImageLoader is passed that
            // static field.
            this.initGlobalSetting();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static InstaPageApplication getInstance() {
        return me;
    }

    public static void initGlobalSetting() {
        initImageLoader(InstaPageApplication.context);
    }

    public static void initImageLoader(Context context) {
        // The isInited guard turns repeat calls into no-ops, so the first configuration stays in
        // place for the whole process.
        if (!ImageLoader.getInstance().isInited()) {
            // Loader threads run two steps below normal priority. Each URI keeps only one decoded
            // size in memory. Memory is capped at 10 MB, and disk at 30 MB or 1000 MD5-named
            // files. LIFO loads the most recently queued image first.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).memoryCacheSize(10 * 1024 * 1024).diskCacheSize(30 * 1024 * 1024).diskCacheFileCount(1000).tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }

    public static void clearImageLoaderCache() {
        // Clears only the in-memory cache; files in the disk cache stay.
        ImageLoader.getInstance().clearMemoryCache();
    }

    public boolean isLowMemoryDevice() {
        return isLowMemoryDevice;
    }

    private boolean shouldInit() {
        final ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public Bitmap getTempBitmap() {
        return tempBitmap;
    }

    public void setTempBitmap(Bitmap tempBitmap) {
        // The previous bitmap is recycled before the new one is stored, so any screen still
        // showing it must have dropped it first.
        this.recycledTempBitmap();
        this.tempBitmap = tempBitmap;
    }

    public void recycledTempBitmap() {
        // If the bitmap was already recycled elsewhere, the field is left non-null, and
        // getTempBitmap can still return it.
        if (this.tempBitmap != null && !tempBitmap.isRecycled()) {
            this.tempBitmap.recycle();
            this.tempBitmap = null;
        }
    }

}
