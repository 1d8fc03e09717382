package com.brinedor.instapage.Utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes cropped photos as JPEG files into a folder and gives back their paths.
 */
public class savePhotoTool {

    private static final String TAG = "savePhotoTool";

    /**
     * Runs off the UI thread. The list is in the bitmaps' order and may be changed by the caller.
     */
    public static List<String> getPathsBySavePhotos(ArrayList<Bitmap> bitmaps, String dir) {
        List<String> paths = new ArrayList<String>();
        File folder = new File(dir);
        folder.mkdirs();
        long stamp = System.currentTimeMillis();
        for (int i = 0; i < bitmaps.size(); i++) {
            File file = new File(folder, "photo_" + stamp + "_" + i + ".jpg");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmaps.get(i).compress(Bitmap.CompressFormat.JPEG, 90, out);
                paths.add(file.getAbsolutePath());
            } catch (Exception e) {
                Log.v(TAG, "save error " + e.toString());
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return paths;
    }
}
