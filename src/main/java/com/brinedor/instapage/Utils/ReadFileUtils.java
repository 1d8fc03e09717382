/*
 * Reads and writes UTF-8 text files by bare name inside the application context's files folder.
 * Every method resolves the name through getFile, so all of them agree on the location. Reading a
 * missing file gives an empty string rather than an error, while other I/O failures are thrown to
 * the caller.
 */
package com.brinedor.instapage.Utils;

import com.brinedor.instapage.InstaPageApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Text files by name in the app's internal files folder.
 */
public class ReadFileUtils {
    private static final String TAG = "ReadFileUtils";

    private static File getFile(String fileName) {
        return new File(InstaPageApplication.getContext().getFilesDir(), fileName);
    }

    /**
     * The file's text, or "" when there is no such file.
     */
    public static String getStringFromFile(String fileName) throws IOException {
        File file = getFile(fileName);
        if (!file.exists()) {
            return "";
        }
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The bytes are all collected before one decode, so a multi-byte character split
            // across two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Replaces the file's text with data.
     */
    public static void saveStringData(String data, String fileName) throws IOException {
        // FileOutputStream without append truncates the file, so none of a longer old text is left
        // behind.
        OutputStream out = new FileOutputStream(getFile(fileName));
        try {
            out.write(data.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public static boolean fileExistByName(String fileName) {
        return getFile(fileName).exists();
    }

    public static String getFileFullPath(String fileName) {
        return getFile(fileName).getAbsolutePath();
    }
}
