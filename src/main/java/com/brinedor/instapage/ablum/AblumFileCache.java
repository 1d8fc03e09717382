package com.brinedor.instapage.ablum;

import android.content.Context;
import android.util.Log;

import com.brinedor.instapage.Utils.file.ObjectSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A folder of the app's files for the albums: the downloaded album styles go under its root, and
 * objects are kept one file per key.
 */
public class AblumFileCache {
    private static final String TAG = "AblumFileCache";

    private File rootDir;

    public AblumFileCache(Context context, String dirName) {
        rootDir = new File(context.getFilesDir(), dirName);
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

    public void put(String key, Object value, ObjectSerializer serializer) throws IOException {
        OutputStream out = new FileOutputStream(new File(rootDir, key));
        try {
            out.write(serializer.serialize(value));
        } finally {
            out.close();
        }
        Log.v(TAG, TAG + " put " + key);
    }

    /**
     * The object kept under key, or null when there is none.
     */
    public Object get(String key, ObjectSerializer serializer) throws IOException, ClassNotFoundException {
        File file = new File(rootDir, key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return serializer.deserialize(bytes.toByteArray());
        } finally {
            in.close();
        }
    }
}
