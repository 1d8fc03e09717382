package com.brinedor.photoselector.uicomp;

import android.net.Uri;

/**
 * One entry of the photo picker's grid: a device image the user can pick.
 */
public abstract class AbstractFileOperation {

    public abstract Uri getFileUri();
}
