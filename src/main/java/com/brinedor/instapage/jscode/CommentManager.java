/*
 * Sends a like or unlike request for one item through the shared ReadNetClient client. It reports
 * the outcome to a callback along with the stored RequestHandle. Unlike
 * CommendManager.sendLikeRequest, it neither clears nor adds client headers, so it sends whatever
 * headers the shared client holds at that moment. The instance is a lazily created singleton, and
 * the context given to setContext is kept but not read by the code here.
 */
package com.brinedor.instapage.jscode;

import android.content.Context;
import android.util.Log;

import com.brinedor.instapage.Constants;
import com.brinedor.instapage.Utils.ReadNetClient;
import com.brinedor.instapage.common.AsyncHttpRequestCallBack;
import com.brinedor.instapage.profile.UserManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class CommentManager {
    private static final String TAG = "CommentManager_TAG";
    private static CommentManager instance = null;
    private Context mContext;
    private RequestHandle requestHandle;

    /**
     * Creates the single instance on first use. Every later call returns it.
     */
    public static CommentManager getInstance() {
        if (instance == null) {
            synchronized (CommentManager.class) {
                if (instance == null) {
                    instance = new CommentManager();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        mContext = context;
    }


    public void sendLikeRequest(Boolean isLiked, String webid, String webuserid, final AsyncHttpRequestCallBack.BooleanCallBack callBack) {
        RequestParams requestParams = new RequestParams();
        final String requestURL;
        // isLiked is unboxed and must not be null. True selects LIKE_URL and false selects
        // UNLIKE_URL.
        if (isLiked) {
            requestURL = String.format("%s", Constants.LIKE_URL);

        } else {
            requestURL = String.format("%s", Constants.UNLIKE_URL);
        }
        requestParams.put("token", UserManager.getInstance().getCurrentUser().userAccesstoken);
        requestParams.put("webid", webid);
        requestParams.put("webuserid", webuserid);

        // The handle returned by post is stored in requestHandle. The callbacks read that field
        // when they fire, so they pass the handle from the most recent call.
        requestHandle = ReadNetClient.getClient().post(requestURL, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A success with a status other than 200, or a null body, reaches no callback.
                if (statusCode == 200 && response != null) {
                    if (callBack != null) {
                        callBack.requestCompleted(true, requestHandle);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.v(TAG, TAG + " requestOnlineData error code:" + statusCode);
                if (callBack != null) {
                    callBack.requestCompleted(false, requestHandle);
                }
            }

            // A failure with a plain text body reports false, just as the JSON-body failure does.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (callBack != null) {
                    callBack.requestCompleted(false, requestHandle);
                }
            }
        });

    }


}
