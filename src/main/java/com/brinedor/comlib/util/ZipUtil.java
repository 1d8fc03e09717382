/*
 * Moves zip data between memory, files and folders. zipDatatoFile writes out bytes that are
 * already an archive, zipFiles builds an archive from a flat list of files, and upZipFile expands
 * an archive into a folder. zipFiles and upZipFile share copy and its 8 KiB buffer, and close the
 * streams they open in finally blocks.
 */
package com.brinedor.comlib.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Writing, packing and unpacking zip archives.
 */
public class ZipUtil {
    private static final String TAG = "ZipUtil";
    private static final int BUFF_SIZE = 8192;

    /**
     * Writes data (a zip archive already) to filePath; false when it cannot be written.
     */
    public static boolean zipDatatoFile(byte[] data, String filePath) {
        // Any IOException, including a failure to open the file, becomes false instead of being
        // thrown.
        try {
            OutputStream out = new FileOutputStream(filePath);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Packs the files into zipFile, each as a flat entry named by its file name.
     */
    public static void zipFiles(File[] resFiles, File zipFile) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFF_SIZE));
        try {
            for (File resFile : resFiles) {
                // Only the base name is used, so two files with the same name from different
                // folders give a duplicate entry, and putNextEntry throws a ZipException.
                out.putNextEntry(new ZipEntry(resFile.getName()));
                InputStream in = new BufferedInputStream(new FileInputStream(resFile), BUFF_SIZE);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            out.close();
        }
    }

    /**
     * Unpacks every entry of zipFile under folderPath, making the folders it needs.
     */
    public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        ZipFile zf = new ZipFile(zipFile);
        try {
            for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File target = new File(folder, entry.getName());
                // Directory entries only create folders; they have no data to copy.
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are also made for file entries, because an archive may list a
                // file before its folder entry, or without one.
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = zf.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                    out.close();
                }
            }
        } finally {
            zf.close();
        }
    }

    /**
     * Copies until read returns -1 and writes only the count read on each pass, so a short last
     * read of 100 bytes writes just 100. Neither stream is closed here; the callers own them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFF_SIZE];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
