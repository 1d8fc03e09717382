// Stand-in for the cocos2d-x engine bridge org.cocos2dx.javascript.JSUtility (not the real engine;
// no script runs). Paths are the app's files dir and its "swap" folder, without a trailing slash.
// callJSGlobalFuncReturnString answers the two page functions from its argument, with no filters:
//   g_funcGetPageInfoFromJS({"rid":..,"albumType":..}) -> {"rid":..,"albumType":..,"filter":[]}
//   g_funcGetFilterInfosFromJS(["path1",..,"albumId"])
//       -> {"albumId":"albumId","photos":[{"path":"path1","filter":[]},..]}
// Any other function, or an argument that is not that JSON, gives "".
package org.cocos2dx.javascript;

import android.util.Log;

import com.brinedor.instapage.InstaPageApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class JSUtility {

    private static final String TAG = "JSUtility";

    public static String getWritablePath() {
        return InstaPageApplication.getContext().getFilesDir().getAbsolutePath();
    }

    /** The folder is not made here; whoever writes into it makes it. */
    public static String getSwapPath() {
        return getWritablePath() + File.separator + "swap";
    }

    public static void cleanSwapPath() {
        deleteFile(new File(getSwapPath()));
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static String callJSGlobalFuncReturnString(String func, String arg) {
        try {
            if ("g_funcGetPageInfoFromJS".equals(func)) {
                JSONObject para = new JSONObject(arg);
                JSONObject pageInfo = new JSONObject();
                pageInfo.put("rid", para.get("rid"));
                pageInfo.put("albumType", para.get("albumType"));
                pageInfo.put("filter", new JSONArray());
                return pageInfo.toString();
            } else if ("g_funcGetFilterInfosFromJS".equals(func)) {
                JSONArray para = new JSONArray(arg);
                JSONArray photos = new JSONArray();
                for (int i = 0; i < para.length() - 1; i++) {
                    JSONObject photo = new JSONObject();
                    photo.put("path", para.getString(i));
                    photo.put("filter", new JSONArray());
                    photos.put(photo);
                }
                JSONObject filterInfos = new JSONObject();
                filterInfos.put("albumId", para.length() > 0 ? para.getString(para.length() - 1) : "");
                filterInfos.put("photos", photos);
                return filterInfos.toString();
            }
        } catch (JSONException e) {
            Log.v(TAG, func + " bad argument: " + arg);
            return "";
        }
        Log.v(TAG, "no such function: " + func);
        return "";
    }
}
