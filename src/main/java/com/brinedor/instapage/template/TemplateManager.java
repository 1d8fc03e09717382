/*
 * Fetches the template catalogue from the server and filters it by album type and image count for
 * callers such as the template list screen. One shared instance comes from getInstance, and
 * destory drops it so the next call builds a new one. requestOnlineTemplates sends one
 * asynchronous GET and reports through requestTemplateCallback. The callback gets a list, possibly
 * empty, when the response reaches onSuccess, and null from either failure handler.
 */
package com.brinedor.instapage.template;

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

public class TemplateManager {
    private static final String TAG = "TemplateManager";

    private static TemplateManager instance = null;

    /**
     * Double-checked creation: the unlocked null test skips the lock once an instance exists, and
     * the test inside the lock stops two threads that both saw null from each creating one.
     */
    public static TemplateManager getInstance() {
        if (instance == null) {
            synchronized (TemplateManager.class) {
                if (instance == null) {
                    instance = new TemplateManager();
                }
            }
        }
        return instance;
    }

    public static void destory() {
        if (instance != null) {
            instance = null;
        }
    }


    public interface requestTemplateCallback {
        void requestCompleted(ArrayList<TAbluminfoList> items);
    }


    /**
     * albumtype is both sent in the query and compared with each returned group; an imgcount of -1
     * turns off the count check.
     */
    public void requestOnlineTemplates(final String albumtype, final int imgcount, final requestTemplateCallback callback){
        final ArrayList<TAbluminfoList> rtnValue = new ArrayList<TAbluminfoList>();
        ReadNetClient.getRequestHeaderString();
        String requeStringHeader = ReadNetClient.getRequestHeadStringAblumId( albumtype);

        // The request is TEMPLATE_URL followed by /? and the query string built from the album
        // type.
        String requestURL = String.format("%s/?%s", Constants.TEMPLATE_URL, requeStringHeader);
        Log.v(TAG, "TemplateManager requestURL String:" + requestURL);
        ReadNetClient.getClient().get(requestURL, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A non-200 status or a null body skips parsing, so the callback still runs, with
                // the empty list.
                if (statusCode == 200) {
                    if (response != null) {
                        // Any exception while parsing is swallowed, so the groups added before it
                        // are still delivered.
                        try {
                            JSONArray result = JSONUtils.getJSONArray(response, "data", null);


                            if (result != null) {

                                if (result.length() > 0) {
                                    for (int i = 0; i < result.length(); i++) {
                                        JSONObject itemDict = JSONUtils.getJsonArrayItem(result, i);

                                        TAbluminfoList infoList = TParseAlbumUitls.parseAbluminfoJsonList(itemDict);
                                        String type = "";
                                        int count = -1;
                                        if (infoList.jsonObjects != null) {

                                            // Every item in the group gets the group's themeType;
                                            // type and count are overwritten on each pass, so the
                                            // filter below uses the last item's albumType and
                                            // imageCount.
                                            for (int j = 0; j < infoList.jsonObjects.size(); j++) {
                                                JSONObject jsonObject = infoList.jsonObjects.get(j);
                                                jsonObject.put("themeType", infoList.themeType);
                                                type = JSONUtils.getString(jsonObject, "albumType", "");
                                                count = JSONUtils.getInt(jsonObject, "imageCount", 0);
                                            }

                                            // Example: albumtype "4" and imgcount 3 keep a group
                                            // whose last item has albumType "4" and imageCount 3,
                                            // and drop it if imageCount is 2; with imgcount -1 any
                                            // count passes. A group with a null item list is never
                                            // added.
                                            if (type.equalsIgnoreCase(albumtype)) {
                                                if (imgcount != -1){
                                                    if (imgcount == count) {
                                                        rtnValue.add(infoList);
                                                    }
                                                } else {
                                                    rtnValue.add(infoList);
                                                }
                                            }
                                        }


                                    }

                                }
                            }

                        } catch (Exception e) {
                        }

                    }
                }

                if (callback != null) {
                    callback.requestCompleted(rtnValue);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                Log.v(TAG, "TemplateManager requestOnlineData error code:" + statusCode);
                // The toast appears only in this failure variant; the string-body failure below
                // reports null without one.
                Toast.makeText(InstaPageApplication.getContext(), R.string.network_error, 500).show();

                if (callback!=null){
                    callback.requestCompleted(null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {

                if (callback!=null){
                    callback.requestCompleted(null);
                }
            }

        });

    }

}
