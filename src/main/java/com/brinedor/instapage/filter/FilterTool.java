/*
 * Each public entry point builds a list of paths and a parallel list of filter arrays, then hands
 * both to filterPhotos. That method queues one job on the GL view's event queue, renders every
 * photo in turn there, and posts the JSON array of resulting paths to the main thread. The three
 * entry points differ only in how they read their input and in which activity callback gets the
 * result.
 */
package com.brinedor.instapage.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brinedor.instapage.photoselector.NativePhotoSelectorActivity;
import com.brinedor.instapage.template.TemplateListActivity;
import com.wantu.imagerender.ImageGLSurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the page filters over photos on the renderer's thread and reports the resulting paths (a
 * JSON array, in the photos' order) back to the screen on the UI thread. A photo with no filter
 * keeps its path; a filtered one is written beside it with "_filter" in its name.
 */
public class FilterTool {

    private static final String TAG = "FilterTool";

    private ImageGLSurfaceView glView;
    /**
     * Bound to the main looper, so callbacks reach the activity on the UI thread whichever thread
     * finished rendering.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private interface FilterCallback {
        void filterFinished(String pathArray);
    }

    public FilterTool(ImageGLSurfaceView glView) {
        this.glView = glView;
    }

    /**
     * filterInfo: {"photos":[{"path":..,"filter":[..]},..]} from g_funcGetFilterInfosFromJS.
     */
    public void filterAllPages(String filterInfo, final NativePhotoSelectorActivity activity) {
        // On a JSON error the photos parsed before the failure stay in both lists and are still
        // processed; bad input from the start yields the result "[]".
        List<String> paths = new ArrayList<String>();
        List<JSONArray> filters = new ArrayList<JSONArray>();
        try {
            JSONArray photos = new JSONObject(filterInfo).getJSONArray("photos");
            for (int i = 0; i < photos.length(); i++) {
                JSONObject photo = photos.getJSONObject(i);
                paths.add(photo.getString("path"));
                // optJSONArray gives null when "filter" is absent or not an array, and a null
                // filter leaves that photo's path unchanged.
                filters.add(photo.optJSONArray("filter"));
            }
        } catch (JSONException e) {
            Log.v(TAG, "filterAllPages bad filter info: " + filterInfo);
        }
        filterPhotos(paths, filters, new FilterCallback() {
            @Override
            public void filterFinished(String pathArray) {
                activity.allFilterPhotoCallback(pathArray);
            }
        });
    }

    /**
     * The photos of a page: the i-th photo takes the page's i-th filter.
     */
    public void handleMultyPhotoFilter(String pageInfo, List<String> paths, final NativePhotoSelectorActivity activity) {
        // The paths are copied, so later changes to the caller's list do not reach the render
        // thread.
        filterPhotos(new ArrayList<String>(paths), pageFilters(pageInfo, paths.size()), new FilterCallback() {
            @Override
            public void filterFinished(String pathArray) {
                activity.multyFilterPhotoCallback(pathArray);
            }
        });
    }

    /**
     * photoInfo: the JSON array of the current page's photo paths, filtered again for the new
     * template's page.
     */
    public void switchTemplateFilter(String pageInfo, String photoInfo, final TemplateListActivity activity) {
        List<String> paths = new ArrayList<String>();
        try {
            JSONArray photos = new JSONArray(photoInfo);
            for (int i = 0; i < photos.length(); i++) {
                paths.add(photos.getString(i));
            }
        } catch (Exception e) {
            Log.v(TAG, "switchTemplateFilter bad photo info: " + photoInfo);
        }
        filterPhotos(paths, pageFilters(pageInfo, paths.size()), new FilterCallback() {
            @Override
            public void filterFinished(String pathArray) {
                activity.switchTemplateCallback(pathArray);
            }
        });
    }

    /**
     * Builds exactly count entries: entry i wraps the page's i-th filter in a one-element array,
     * or is null. Example: pageInfo {"filter":["a",""]} with count 3 gives [["a"], null, null].
     */
    private List<JSONArray> pageFilters(String pageInfo, int count) {
        List<JSONArray> filters = new ArrayList<JSONArray>();
        JSONArray pageFilter = null;
        try {
            pageFilter = new JSONObject(pageInfo).optJSONArray("filter");
        } catch (Exception e) {
            Log.v(TAG, "no page filters: " + pageInfo);
        }
        for (int i = 0; i < count; i++) {
            // opt returns null past the end of the array, so pages with fewer filters than photos
            // leave the rest unfiltered.
            Object filter = pageFilter != null ? pageFilter.opt(i) : null;
            // An empty string counts as no filter.
            filters.add(filter != null && filter.toString().length() > 0 ? new JSONArray().put(filter) : null);
        }
        return filters;
    }

    private void filterPhotos(final List<String> paths, final List<JSONArray> filters, final FilterCallback callback) {
        // All photos run one after another inside this single queued job, so the result array
        // keeps the input order.
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                final JSONArray result = new JSONArray();
                for (int i = 0; i < paths.size(); i++) {
                    // When filters is shorter than paths, the extra photos get null and keep their
                    // paths.
                    result.put(renderPhoto(paths.get(i), i < filters.size() ? filters.get(i) : null));
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.filterFinished(result.toString());
                    }
                });
            }
        });
    }

    /**
     * Runs on the renderer's thread. The renderer stand-in draws nothing, so the photo is written
     * out as it was decoded.
     */
    private String renderPhoto(String path, JSONArray filter) {
        // With no filter, no file is read or written and the original path is returned.
        if (filter == null || filter.length() == 0) {
            return path;
        }
        Bitmap bitmap = null;
        try {
            FileInputStream in = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            Log.v(TAG, "cannot read " + path);
        }
        // A file that cannot be opened or decoded falls back to its original path, so the result
        // always has one entry per photo.
        if (bitmap == null) {
            return path;
        }
        int dot = path.lastIndexOf('.');
        // The extension is dropped only when the last dot comes after the last separator:
        // "/x/p.png" becomes "/x/p_filter.jpg", while "/a.b/photo" becomes
        // "/a.b/photo_filter.jpg". The output is always JPEG at quality 90.
        String outPath = (dot > path.lastIndexOf(File.separatorChar) ? path.substring(0, dot) : path) + "_filter.jpg";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            Log.v(TAG, "filter " + filter + " -> " + outPath);
            return outPath;
        } catch (Exception e) {
            Log.v(TAG, "filter error " + e.toString());
            return path;
        } finally {
            // The bitmap is recycled in finally, so its pixel memory is freed whether or not
            // compress succeeded.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
