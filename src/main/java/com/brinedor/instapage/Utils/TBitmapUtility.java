package com.brinedor.instapage.Utils;

import android.graphics.Rect;

/**
 * Rectangle helpers for drawing bitmaps.
 */
public class TBitmapUtility {

    /**
     * The largest rectangle with source's aspect ratio that fits inside target, centred in it.
     */
    public static Rect maxRectForRect(Rect target, Rect source) {
        float scale = Math.min((float) target.width() / source.width(),
                (float) target.height() / source.height());
        int width = Math.round(source.width() * scale);
        int height = Math.round(source.height() * scale);
        int left = target.left + (target.width() - width) / 2;
        int top = target.top + (target.height() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
