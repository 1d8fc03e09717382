/*
 * Builds a TAbluminfoList from a response dictionary by reading its "magsArray" array in one of
 * three ways: as album models, as music models, or as the raw JSON objects. Each method returns
 * null for a null dict. Otherwise it builds the list from the whole dict and fills one list field,
 * which it creates when it reads the first array element.
 */
package com.brinedor.instapage.ablum;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.music.BTMusicModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TParseAlbumUitls { 
  public static TAbluminfoList parseAbluminfoList(JSONObject dict) {
    TAbluminfoList rtnValue = null;

    if (dict != null) {
      rtnValue = new TAbluminfoList(dict);

      JSONArray albums = JSONUtils.getJSONArray(dict, "magsArray", null);
      if (albums != null && albums.length() > 0) {
        for (int i = 0; i < albums.length(); i++) {
          JSONObject itemDict = JSONUtils.getJsonArrayItem(albums, i);

          // The list is created before the model is checked, so a non-empty array always leaves a
          // non-null list, even if no element parses; an absent or empty array leaves the field as
          // the constructor set it.
          BTAlbumModel albumModel = BTAlbumModel.initWithDict(itemDict);
          if (rtnValue.items == null) {
            rtnValue.items = new ArrayList<BTAlbumModel>();
          }
          if (albumModel != null) {
            // A themeType of 0 counts as unset, and the item takes the list's value; for example,
            // an item with 0 in a list with 3 ends up with 3.
            if (albumModel.themeType == 0) {
              albumModel.themeType = rtnValue.themeType;
            }
            
            rtnValue.items.add(albumModel);
          }
        }
      }
    }
    
    return rtnValue;
  }

  public static  TAbluminfoList parseMusicinfoList(JSONObject dict) {
    TAbluminfoList rtnValue = null;

    if (dict != null) {
      rtnValue = new TAbluminfoList(dict);

      JSONArray albums = JSONUtils.getJSONArray(dict, "magsArray", null);
      if (albums != null && albums.length() > 0) {
        for (int i = 0; i < albums.length(); i++) {
          JSONObject itemDict = JSONUtils.getJsonArrayItem(albums, i);

          BTMusicModel musicModel = BTMusicModel.initWithDict(itemDict);
          if (rtnValue.musicItems == null) {
            rtnValue.musicItems = new ArrayList<BTMusicModel>();
          }
          if (musicModel != null) {
            // Same rule as for albums: a music item with themeType 0 takes the list-level
            // themeType.
            if (musicModel.themeType == 0) {
              musicModel.themeType = rtnValue.themeType;
            }
            
            rtnValue.musicItems.add(musicModel);
          }
        }
      }
    }
    
    return rtnValue;
  }

  public static  TAbluminfoList parseAbluminfoJsonList(JSONObject dict) {
      TAbluminfoList rtnValue = null;

      if (dict != null) {
        rtnValue = new TAbluminfoList(dict);

        JSONArray albums = JSONUtils.getJSONArray(dict, "magsArray", null);
        if (albums != null && albums.length() > 0) {
          for (int i = 0; i < albums.length(); i++) {
            // Elements are added exactly as returned, with no null check, unlike the two model
            // parsers above.
            JSONObject itemDict = JSONUtils.getJsonArrayItem(albums, i);

            if (rtnValue.jsonObjects == null) {
              rtnValue.jsonObjects = new ArrayList<JSONObject>();
            }
            
            rtnValue.jsonObjects.add(itemDict);
          }
        }
      }
      
      return rtnValue;
    }
  
}
