package com.brinedor.json;

import org.json.JSONObject;

/**
 * JSON readers that never give null.
 */
public class JsonUtil {

    /**
     * The value under key as text, or "" when the object or the key is missing.
     */
    public static String getJSONValue(JSONObject json, String key) {
        if (json == null || key == null) {
            return "";
        }
        return json.optString(key, "");
    }
}
