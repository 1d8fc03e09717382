/*
 * Holds one album entry parsed from a JSON object, with per-language names plus download and
 * display data, and picks the name to show from the device language.
 */
package com.brinedor.instapage.ablum;

import android.text.TextUtils;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.comlib.TCommUtil;
import com.brinedor.instapage.model.BTModel;

import org.json.JSONObject;

/**
 * 图集的基本样式定制
 */
public class BTAlbumModel extends BTModel {
    private static final long serialVersionUID = -4996155846030826314L;

    public int themeType;
    public String albumId;
    public String albumType;
    public String albumName;
    public String albumNameCN;
    public String albumNameEN;
    public String albumNameTW;
    public String albumIcon;
    public String folderName;
    public String adjustAppVersion;
    public String showurl;
    public String zipUrl;
    public String language;
    public int imageCount;
    public int needreview;
    public String version;


    public BTAlbumModel() {

    }

    /**
     * Several JSON keys differ from the field names (albumtype, albumid, icon, appver, LANGUAGE);
     * missing keys give an empty string or 0, except language defaults to "all" and needreview to
     * -1.
     */
    public BTAlbumModel(JSONObject dict) {
        super(dict);

        if (dict != null) {
            themeType = JSONUtils.getInt(dict, "themeType", 0);
            albumType = JSONUtils.getString(dict, "albumtype", "");
            albumId = JSONUtils.getString(dict, "albumid", "");
            albumName = JSONUtils.getString(dict, "albumName", "");
            albumNameCN = JSONUtils.getString(dict, "albumNameCN", "");
            albumNameEN = JSONUtils.getString(dict, "albumNameEN", "");
            albumNameTW = JSONUtils.getString(dict, "albumNameTW", "");
            albumIcon = JSONUtils.getString(dict, "icon", "");
            folderName = JSONUtils.getString(dict, "folderName", "");
            adjustAppVersion = JSONUtils.getString(dict, "appver", "");
            showurl = JSONUtils.getString(dict, "showurl", "");
            zipUrl = JSONUtils.getString(dict, "zipUrl", "");
            language = JSONUtils.getString(dict, "LANGUAGE", "all");
            imageCount = JSONUtils.getInt(dict, "imageCount", 0);
            needreview = JSONUtils.getInt(dict, "needreview", -1);
            // version stays null when the key is absent; a present but empty value becomes "1.0",
            // e.g. "version":"" gives "1.0" while "version":"2.1" gives "2.1".
            if (dict.has("version")) {
                String version = JSONUtils.getString(dict, "version", "");
                if (!TextUtils.isEmpty(version)) {
                    this.version = version;
                } else {
                    this.version = "1.0";
                }
            }

        }
    }

    /**
     * Returns null for a null dict instead of an empty model.
     */
    public static BTAlbumModel initWithDict(JSONObject dict) {
        if (dict != null) {
            return new BTAlbumModel(dict);
        }
        return null;
    }

    public String getDisplayName() {

        // Simplified Chinese picks albumNameCN, traditional Chinese albumNameTW, and every other
        // language albumNameEN; the result is an empty string when that key was missing from the
        // JSON.
        return TCommUtil.WTIsSimpleChinese() ? albumNameCN : (TCommUtil
                .WTIsTraditionalChinese() ? albumNameTW : albumNameEN);
    }
}
