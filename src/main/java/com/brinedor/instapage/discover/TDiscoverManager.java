package com.brinedor.instapage.discover;

import android.util.Log;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.Constants;
import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadNetClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton that holds the paging cursor and the request in flight for the Discover
 * feed.
 */
public class TDiscoverManager {
  public interface requestOnlineDataCallback {
    void requestCompleted(ArrayList<JSONObject> items);
  }
  
  
 /**
  * A value of -1 asks for the first page; after each successful response it holds the server's
  * "cursor" value.
  */
 public int cursor = -1;
  
  private RequestHandle requestHandle;
  private static TDiscoverManager instance = null;
  
  private static final String TAG = "TDiscoverManager";
  public static TDiscoverManager instance() {
    if (instance == null) {
      synchronized (TDiscoverManager.class) {
        if (instance == null) {
          instance = new TDiscoverManager();
        }
      }
    }
    
    return instance;
  }
  
  public static void destory() {
    if (instance != null) {
      // The request in flight is cancelled too, since the next instance no longer holds its handle.
      instance.cancelRequest();
      instance = null;
    }
  }

  public void cancelRequest(){
    // requestHandle is null until a request has been made.
    if (requestHandle != null)
      requestHandle.cancel(true);
  }

  public int getCursor(){
    return cursor;
  }

  // if callback requestCompleted result is null means request error
  public void requestOnlineData(final requestOnlineDataCallback callback) {

    final ArrayList<JSONObject> rtnValue = new ArrayList<JSONObject>();

    // For example, a cursor of 5 gives "<DISCOVER_URL>/?cursor=5".
    String requestURL = String.format("%s/?%s%d",  Constants.DISCOVER_URL
            , "cursor=", cursor);  
    
    Log.v(TAG, "TDiscoverManager requestURL String:" + requestURL);

    requestHandle = ReadNetClient.getClient().get(requestURL, null, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers,
              JSONObject response) {
        if(statusCode == 200 && response != null) {
          try {
            Log.v(TAG, "TDiscoverManager requestOnlineData String:" + response.toString());
            JSONArray result = JSONUtils.getJSONArray(response, "data",
                    null);
            // If "cursor" is missing, getInt throws before any items are parsed, and the callback
            // gets null as for a failed request.
            cursor = response.getInt("cursor");
            if(result != null && result.length() > 0){
              for (int i = 0; i < result.length(); i++) {
                JSONObject itemDict = JSONUtils.getJsonArrayItem(result, i);
                rtnValue.add(itemDict);
              }
            }
          } catch (Exception e) {
            if (callback != null)
              callback.requestCompleted(null);
            return;
          }
        }
        // Otherwise the callback gets a list, which may be empty.
        if (callback != null)
          callback.requestCompleted(rtnValue);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers,
              Throwable throwable, JSONObject errorResponse) {
        Log.v(TAG, "TDiscoverManager requestOnlineData error code:" + statusCode);
        Toast.makeText(InstaPageApplication.getContext(), R.string.network_error, 500).show();
        if (callback != null)
          callback.requestCompleted(null);

      }

      // Failures whose body is not JSON, such as an HTML error page, come here.
      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(statusCode, headers, throwable, (JSONObject) null);
      }
    });
  }
}
