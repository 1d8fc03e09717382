/*
 * Keeps the JavaScript engine configuration fetched from the server in a lazily created singleton
 * and answers version and download-address questions from it. requestOnlineJsEngineConfig stores
 * the response's "jsonCode" object. Until that succeeds, the server version getter returns "1.0"
 * and the zip URL and workshow getters return empty strings. The local version is read from shared
 * preferences instead of the fetched configuration.
 */
package com.brinedor.instapage.jscode;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.Constants;
import com.brinedor.instapage.Utils.ReadNetClient;
import com.brinedor.instapage.common.SharedPreferencesUitl;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class JsCodeManager {
    static final private String TAG = "JsCodeManager";

    private static JsCodeManager instance = null;
    /**
     * Null until a request succeeds. Each getter below falls back to its default while it is null
     * or lacks the key.
     */
    private JSONObject jsEngineConfig = null;

    /**
     * Created on first use. The second null check inside the lock keeps a thread that waited on
     * the lock from building another instance.
     */
    public static JsCodeManager getInstance() {
        if (instance == null) {
            synchronized (JsCodeManager.class) {
                if (instance == null) {
                    instance = new JsCodeManager();
                }
            }
        }

        return instance;
    }

    /**
     * After this, the next getInstance builds a fresh manager whose configuration is null again,
     * so the getters return defaults until the config is requested again.
     */
    public static void destory() {
        if (instance != null) {
            instance = null;
        }
    }

    public interface uploadJSCodeListener {
        public void initQuestFinished();
    }

    // 全局函数版本
    public String getGlobleFuncVersion() {
       String version = "1.0";
       return version;
    }
    
    // 本地js引擎版本
    public String getlocalJsEngineVersion() {
        // Falls back to "1.17" when no local version has been stored under this key.
        String version = SharedPreferencesUitl.getUserDefaultString("appLocalJSCodeVersionKey", "1.17");
        return version;
    }

    // 服务器端js引擎版本
    public String getServerJsEngineVersion() {
        String version = "1.0";
        if (jsEngineConfig != null) {
            version = JSONUtils.getString(jsEngineConfig, "version", "1.0");
        }
        return version;
    }

    // 在线js引擎zip链接地址
    public String getOnlineJsEngineZipUrl() {
        String zipUrl = "";
        if (jsEngineConfig != null) {
            zipUrl = JSONUtils.getString(jsEngineConfig, "jszipurl", "");
        }
        return zipUrl;
    }

    // 在线js引擎workshow
    public String getOnlineJsEngineWorkshow() {
        String workshow = "";
        if (jsEngineConfig != null) {
            workshow = JSONUtils.getString(jsEngineConfig, "workshow", "");
        }
        return workshow;
    }

    public void requestOnlineJsEngineConfig(final uploadJSCodeListener uploadJSCodeListener) {

        String requestHeader = ReadNetClient.getRequestHeaderString();
        // The request header string is appended as the query part, e.g. JS_INIT_URL + "/?" +
        // header.
        String urlString = String.format("%s/?%s", Constants.JS_INIT_URL, requestHeader);

        ReadNetClient.getClient().post(urlString, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The listener is called only when the status is 200 and the body has a "jsonCode"
                // object. Other responses, exceptions and failures leave the old configuration and
                // never call back.
                if (statusCode == 200 && response != null) {
                    try {
                        JSONObject returnJson = JSONUtils.getJSONObject(response, "jsonCode", null);
                        if (returnJson != null) {
                            jsEngineConfig = returnJson;
                            uploadJSCodeListener.initQuestFinished();
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

            }
        });
    }
}
