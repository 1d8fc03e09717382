package com.brinedor.instapage.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Image loader options for list cells: the given drawable shows while loading, for an empty URL
 * and on failure; loaded images are kept in memory and on disk.
 */
public class ReadOptions {

    public static DisplayImageOptions getListOptions(int drawableId) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawableId)
                .showImageForEmptyUri(drawableId)
                .showImageOnFail(drawableId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
