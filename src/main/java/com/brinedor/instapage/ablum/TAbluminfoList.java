/*
 * Holds one album category read from JSON: its per-language names, theme type and count, plus item
 * lists that the JSON constructor leaves unset for later assignment.
 */
package com.brinedor.instapage.ablum;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.comlib.TCommUtil;
import com.brinedor.instapage.music.BTMusicModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 图集分类列表
 */
public class TAbluminfoList implements Serializable {
    private static final long serialVersionUID = 7595990081828383408L;
    public String listName;
    public String listNameCN;
    public String listNameEN;
    public String listNameTW;
    public int themeType;
    public int magsCount;
    public ArrayList<BTAlbumModel> items;
    public ArrayList<BTMusicModel> musicItems;
    public ArrayList<JSONObject> jsonObjects;

    public TAbluminfoList() {

    }

    /**
     * Only scalar fields are read here; items, musicItems and jsonObjects stay null, which the
     * count getters below report as 0.
     */
    public TAbluminfoList(JSONObject dict) {
        if (dict != null) {
            themeType = JSONUtils.getInt(dict, "themeType", 0);
            listName = JSONUtils.getString(dict, "listName", "");
            listNameCN = JSONUtils.getString(dict, "listNameCN", "");
            listNameEN = JSONUtils.getString(dict, "listNameEN", "");
            listNameTW = JSONUtils.getString(dict, "listNameTW", "");
            magsCount = JSONUtils.getInt(dict, "magsCount", 0);
        }
    }

    public int getitemCount() {
        return items == null ? 0 : items.size();
    }

    public int getMusicItemCount() {
        return musicItems == null ? 0 : musicItems.size();
    }

    public int getJsonObjectCount() {
        return jsonObjects == null ? 0 : jsonObjects.size();
    }

    /**
     * Returns listName, or an empty string when it was never set, e.g. after the no-argument
     * constructor.
     */
    public String getMuiscTypeName() {
        return listName != null ? listName : "";
    }

    public String getDisplayName() {
        // Simplified Chinese returns listNameCN, traditional Chinese listNameTW, and any other
        // language listNameEN.
        return TCommUtil.WTIsSimpleChinese() ? listNameCN : (TCommUtil
                .WTIsTraditionalChinese() ? listNameTW : listNameEN);
    }
}
