/*
 * Holds one song's data as it moves between the music lists, the player and the selected-music
 * result, filled from a JSON object whose keys differ from the field names (id, icon, musicName,
 * singer). Fields are public and set directly by callers, and the type implements Serializable.
 */
package com.brinedor.instapage.music;

import android.graphics.Bitmap;

import cn.trinea.android.common.util.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class BTMusicModel implements Serializable{

    private static final long serialVersionUID = -1696895802769969134L;

    public String musicId;

    public String iconUrl;

    public String songName;
    public String singerName;
    public String ablumName;
    public String musicUrl;
    public String dataSource;

    public String musicAlbumId;

    public String supplier;
    public int themeType;

    public Bitmap bitmap;
    public BTMuiscPlayStatus playerStatus;
    public String zipUrl;

    public BTMusicModel() {

    }
    /**
     * Missing keys become empty strings and themeType becomes -1. ablumName and musicAlbumId are
     * not read here and stay null. Every parsed model starts in the stopped play state.
     */
    public BTMusicModel(JSONObject dict) {
        if(dict != null) {
            musicId = JSONUtils.getString(dict, "id", "");
            iconUrl = JSONUtils.getString(dict, "icon", "");
            musicUrl = JSONUtils.getString(dict, "musicUrl", "");
            songName = JSONUtils.getString(dict, "musicName", "");
            singerName = JSONUtils.getString(dict, "singer", "");
            zipUrl = JSONUtils.getString(dict, "zipUrl", "");
            dataSource  = JSONUtils.getString(dict, "dataSource", "");
            supplier = JSONUtils.getString(dict, "supplier", "");
            themeType = JSONUtils.getInt(dict, "themeType", -1);

            playerStatus = BTMuiscPlayStatus.BTMuiscPlayStatusStop;
        }
    }

    /**
     * Returns null for a null dict, while the constructor given null would instead yield a model
     * with all fields unset.
     */
    public static BTMusicModel initWithDict(JSONObject dict){
        if(dict != null)
            return new BTMusicModel(dict);
        return null;
    }
}
