/*
 * Serializable model holding a user icon, an id and comment text; initWithDict is the entry point
 * from JSON.
 */
package com.brinedor.instapage.commend;

import java.io.Serializable;

import org.json.JSONObject;

public class CommendModel implements Serializable{

  private static final long serialVersionUID = -1696895802769969134L;

  public String userIcon;
  public String commendId;
  public String commendConent;
  
  
  public CommendModel() {
    
  }
  
  public CommendModel(JSONObject dict) {
  }
  
  /**
   * Returns null for a null dict, otherwise a model from the dict constructor.
   */
  public static CommendModel initWithDict(JSONObject dict) {
    
    CommendModel newItem = null;
    if (dict != null) {
      newItem = new CommendModel(dict);
      
    }
    return newItem;
  }
  
}
