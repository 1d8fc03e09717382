/*
 * Fetches music data from the server over the shared ReadNetClient and hands the results back
 * through the two callback interfaces. requestOnlineData sends a GET for album lists, and
 * searchMusic sends a POST with the encoded query. Both parse the response's "data" array inside
 * the client's response handler. Each then calls its callback once, with a list that is empty when
 * a 200 reply had nothing usable, or with null when the request failed. The only state the class
 * holds is the shared instance.
 */
package com.brinedor.instapage.music;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.Constants;
import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadNetClient;
import com.brinedor.instapage.ablum.TAbluminfoList;
import com.brinedor.instapage.ablum.TParseAlbumUitls;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TMusicManager {

    private static final String TAG = "TMusicManager";
    /**
     * Created on the first call to instance() and set back to null by destory().
     */
    private static TMusicManager instance = null;

    /**
     * Receives the parsed album lists, or null when the request failed.
     */
    public interface requestOnlineDataCallback {
        void requestCompleted (ArrayList<TAbluminfoList> list);
    };

    /**
     * Receives the search results, or null when the search request failed.
     */
    public interface requestOnlineSearchDataCallBack {
        void requestCompleted (ArrayList<BTMusicModel> list);
    }


    /**
     * Null is checked once without the lock and again inside it, and construction happens only
     * inside the lock, so two threads racing on the first call build one manager.
     */
    public static TMusicManager instance(){
        if(instance == null){
            synchronized (TMusicManager.class){
                if(instance == null){
                    instance = new TMusicManager();
                }
            }
        }
        return instance;
    }
    /**
     * After this call, the next instance() creates a fresh manager.
     */
    public static void destory(){
        if(instance != null){
            instance = null;
        }
    }


    public void requestOnlineData(final requestOnlineDataCallback callback){

        final ArrayList<TAbluminfoList> rtnValue = new ArrayList<TAbluminfoList>();
        String requestHeader = ReadNetClient.getRequestHeaderString();
        // The header string becomes the whole query string, giving "<MUSIC_URL>/?<header string>".
        String requestURL = String.format("%s/?%s", Constants.MUSIC_URL, requestHeader);

        Log.v(TAG,"TMusicManager"  +" requestURL String:"+ requestURL);
        ReadNetClient.getClient().get(requestURL, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,  JSONObject response) {
                if(statusCode == 200 && response != null) {
                    try {
                        Log.v(TAG,"TMusicManager"  +" requestOnlineData String:"+ response.toString());

                        // A missing "data" key yields null here, so the loop is skipped and an
                        // empty list is delivered.
                        JSONArray result = JSONUtils.getJSONArray(response, "data", null);
                        if (result != null && result.length()>0) {
                            for(int i=0;i<result.length();i++){
                                JSONObject itemDict = JSONUtils.getJsonArrayItem(result,i);
                                TAbluminfoList infoList =  TParseAlbumUitls.parseMusicinfoList(itemDict);
                                if(infoList.musicItems != null){

                                    for(int j=0;j<infoList.musicItems.size();j++){
                                       BTMusicModel model = infoList.musicItems.get(j);
                                        // Each track takes the theme type of the album list it
                                        // came from, so every model carries that type itself.
                                        model.themeType = infoList.themeType;

                                    }
                                }
                                rtnValue.add(infoList);
                            }
                        }
                    } catch (Exception e) {
                        // Lists parsed before the error are dropped, so the callback gets an
                        // empty list.
                        rtnValue.clear();

                    }

                }

                // Reached for every success reply, including a non-200 code or a null body; in
                // those cases the list is still empty.
                if (callback != null) {
                    callback.requestCompleted(rtnValue);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,  Throwable throwable, JSONObject errorResponse) {
                Log.v(TAG,"TMusicManager"  +" requestOnlineData error code:"+ statusCode);


                // Only this request shows a network error toast; searchMusic's failure handlers
                // show none.
                Toast.makeText(InstaPageApplication.getContext(), R.string.network_error, 500).show();

                if (callback != null) {
                    // Null, rather than an empty list, tells the caller that the request itself
                    // failed.
                    callback.requestCompleted(null);
                }

            }

            // Failures whose body is not JSON, such as an HTML error page, come here.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

        });
    }

    public void searchMusic(String musicName, final requestOnlineSearchDataCallBack callback){
        final ArrayList<BTMusicModel> rtnValue = new ArrayList<BTMusicModel>();

        // With an empty or null name no request is sent, and the callback is never called.
        if(!TextUtils.isEmpty(musicName)){

            String requestHeader = ReadNetClient.getRequestHeaderString();
            // The name is percent-encoded, so "a b" becomes "a%20b", and the header string follows
            // after '&'.
            String requestURL = String.format("%s=%s&%s", Constants.MUSIC_SEARCH_URL,Uri.encode(musicName), requestHeader);

            Log.v(TAG,"TMusicManager"  +" requestURL String:"+ requestURL);
            // Cancels every pending request on the shared client, including one from
            // requestOnlineData, so a new search supersedes any search still in flight.
            ReadNetClient.getClient().cancelAllRequests(true);
            ReadNetClient.getClient().post(requestURL, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,  JSONObject response) {
                    if(statusCode == 200 && response != null) {
                        // If parsing throws, the models added before the error are kept and still
                        // delivered, whereas requestOnlineData clears its list in that case.
                        try {
                            Log.v(TAG,"TMusicManager"  +" requestOnlineData String:"+ response.toString());

                            JSONArray result = JSONUtils.getJSONArray(response, "data", null);
                            if (result != null && result.length()>0) {
                                for(int i=0;i<result.length();i++){
                                    JSONObject itemDict = JSONUtils.getJsonArrayItem(result,i);
                                    BTMusicModel model =  BTMusicModel.initWithDict(itemDict);

                                    rtnValue.add(model);
                                }
                            }
                        } catch (Exception e) {


                        }

                    }

                    if (callback != null) {
                        callback.requestCompleted(rtnValue);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers,  Throwable throwable, JSONObject errorResponse) {
                    Log.v(TAG,"TMusicManager"  +" requestOnlineData error code:"+ statusCode);

                    if (callback != null) {
                        callback.requestCompleted(null);
                    }

                }

                // Failures whose body is not JSON arrive here and are reported the same way as
                // JSON failures.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    Log.v(TAG,"TMusicManager"  +" requestOnlineData error code:"+ statusCode);

                    if (callback != null) {
                        callback.requestCompleted(null);
                    }
                }

            });

        }

    }
}
