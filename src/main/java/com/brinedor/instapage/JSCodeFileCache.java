package com.brinedor.instapage;

import android.content.Context;

import java.io.File;

/**
 * A folder in the app's cache for the page engine's downloaded zip.
 */
public class JSCodeFileCache {

    private File rootDir;

    public JSCodeFileCache(Context context, String dirName) {
        rootDir = new File(context.getCacheDir(), dirName);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
    }

    /**
     * The folder's path, ending with a separator.
     */
    public String getRootDir() {
        return rootDir.getAbsolutePath() + File.separator;
    }
}
