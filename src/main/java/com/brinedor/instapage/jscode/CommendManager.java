/*
 * Sends comment, like and report requests to server endpoints through the shared ReadNetClient
 * client and reports each result to a callback. Before each request it clears the client's headers
 * and adds the secret header again. This way every call carries only that header. Two methods,
 * requestReplyNumAndLikeNum and sendCommendMessage, first cancel every pending request on the
 * shared client. requestCommendData pages through comments with the cursor field, so consecutive
 * calls continue where the last response stopped. Results arrive asynchronously. Failures report
 * false or null, and a success response without status 200 or without a body reaches no callback,
 * except in requestCommendData.
 */
package com.brinedor.instapage.jscode;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.Constants;
import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadNetClient;
import com.brinedor.instapage.common.AsyncHttpRequestCallBack;
import com.brinedor.instapage.profile.UserManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommendManager {
	private static final String TAG = "CommentManager_TAG";
	private static CommendManager instance = null;
	private Context mContext;
	private RequestHandle requestHandle;
	/**
	 * The page cursor is -1 before the first page and is replaced by each successful response's
	 * "cursor" value. Setting it back to -1 makes the next requestCommendData start from the first
	 * page.
	 */
	public int cursor = -1;

	/**
	 * Creates the single instance on the first call. Later calls return the same object.
	 */
	public static CommendManager getInstance() {
		if (instance == null) {
			synchronized (CommendManager.class) {
				if (instance == null) {
					instance = new CommendManager();
				}
			}
		}
		return instance;
	}

	public void setContext(Context context) {
		mContext = context;
	}


	/**
	 * Cancels the request held in requestHandle and interrupts it if it is running. It does
	 * nothing when the field is null.
	 */
	public void cancelRequest() {
		if (requestHandle != null) {
			requestHandle.cancel(true);
		}
	}

	public void  sendLikeRequest(Boolean isLiked, String webid, String webuserid, final AsyncHttpRequestCallBack.BooleanCallBack callBack){
		RequestParams requestParams = new RequestParams();
		final String requestURL ;
		// isLiked is unboxed here, so it must not be null. True posts to LIKE_URL and false to
		// UNLIKE_URL, with the same three parameters.
		if (isLiked) {
			requestURL = String.format("%s",Constants.LIKE_URL);

		}else {
			requestURL = String.format("%s",Constants.UNLIKE_URL);
		}
		// Needs a current user, because getCurrentUser() is dereferenced for the access token.
		requestParams.put("token", UserManager.getInstance().getCurrentUser().userAccesstoken);
		requestParams.put("webid", webid);
		requestParams.put("webuserid", webuserid);

		// The client is shared, so headers from an earlier request are removed before the secret
		// header is added.
		ReadNetClient.getClient().removeAllHeaders();
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		ReadNetClient.getClient().post(requestURL,requestParams,  new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// A success callback with a status other than 200, or with a null body, calls
				// nothing.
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

			// A failure whose body is plain text also reports false.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (callBack != null) {
					callBack.requestCompleted(false, requestHandle);
				}
			}
		});

	}

	
	//回复数量以及Like数量
	public void requestReplyNumAndLikeNum(String webid, String webuserid, final AsyncHttpRequestCallBack.ReportNumLikeNumCall callback){

		// Values are concatenated into the query without URL encoding, so webid and webuserid must
		// already be safe in a URL. An example result is "<GET_LIKE_STATUS>?webid=42&webuserid=7".
		String requestURL = String.format("%s?%s&%s", Constants.GET_LIKE_STATUS, "webid="+webid, "webuserid="+webuserid);
		ReadNetClient.getClient().removeAllHeaders();
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		// This cancels every pending request on the shared client, including a comment page load
		// started by another call.
		ReadNetClient.getClient().cancelAllRequests(true) ;
		ReadNetClient.getClient().get(requestURL, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (statusCode == 200 && response != null) {
					String likeNum = "";
					String replyNum = "";
					boolean isLiked = false;
					try {
						// A missing "data" object throws and reports failure with null counts. A
						// missing count defaults to "0" and a missing "liked" to false.
						JSONObject jsonObject = response.getJSONObject("data");
						likeNum = JSONUtils.getString(jsonObject, "likecount", "0");
						replyNum = JSONUtils.getString(jsonObject, "replycount", "0");
                        isLiked = JSONUtils.getBoolean(jsonObject, "liked", false);
					} catch (JSONException e) {
						e.printStackTrace();
						if (callback != null) {
							callback.reportNumLikeNumCall(false, null, null, false);
						}
						return;
					}
					if (callback != null) {
						callback.reportNumLikeNumCall(true, likeNum, replyNum, isLiked);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.v(TAG, TAG + " requestOnlineData error code:" + statusCode);
				if (callback != null) {
					callback.reportNumLikeNumCall(false, null, null, false);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (callback != null) {
					callback.reportNumLikeNumCall(false, null, null, false);
				}
			}
		});
	}

	/**
	 * 请求 评论
	 * @param webid
	 * @param callBack
	 * 
	 */
	public void requestCommendData(String webid, final requestOnlineDataCallback callBack) {
		// Filled only inside onSuccess. A success with a status other than 200 therefore hands the
		// callback an empty list, not null.
		final ArrayList<JSONObject> rtnValue = new ArrayList<JSONObject>();

		// The first call sends "cursor=-1". Later calls send the cursor saved from the previous
		// response.
		String requestURL = String.format("%s?%s&%s", Constants.DISCUSSION_URL, "webid="+webid, "cursor="+cursor);

		
		
		ReadNetClient.getClient().removeAllHeaders();
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		ReadNetClient.getClient().get(requestURL, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (statusCode == 200 && response != null) {
					try {
						Log.v(TAG, TAG + " requestOnlineData String:" + response.toString());
						// A missing "data" array gives null and adds no items, but the cursor is
						// still read and saved.
						JSONArray result = JSONUtils.getJSONArray(response, "data", null);
						// A missing cursor throws and moves to the catch, which reports null once.
						cursor = response.getInt("cursor");
						if (result != null && result.length() > 0) {
							for (int i = 0; i < result.length(); i++) {
								JSONObject itemDict = JSONUtils.getJsonArrayItem(result, i);
								rtnValue.add(itemDict);
							}
						}
					} catch (Exception e) {
						if (callBack != null) {
							callBack.requestOnlineDataCallback(null);
						}
						return;
					}
				}
				// Reached after a normal parse, or when the status was not 200. Both cases deliver
				// the list, which may be empty.
				if (callBack != null) {
					callBack.requestOnlineDataCallback(rtnValue);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.v(TAG, TAG + " requestOnlineData error code:" + statusCode);
                // A failure with a plain text body is handled below in the same way.
                Toast.makeText(InstaPageApplication.getContext(), R.string.network_error, 500).show();
                if (callBack != null) {
					callBack.requestOnlineDataCallback(null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
		});
	}
	
	/**
	 * 发送评论消息
	 * @param callBack
	 *
	 */
	public void sendCommendMessage(String webid, String msgid, String webuserid, String value, final AsyncHttpRequestCallBack.BooleanCallBack callBack){
		RequestParams requestParams = new RequestParams();
		// Posts webid, msgid, webuserid and content as form fields. Unlike the like request, no
		// token field is sent.
		final String requestUrl = String.format("%s", Constants.REPLY_MESSAGE_URL);
		requestParams.put("webid", webid);
		requestParams.put("msgid", msgid);
		requestParams.put("webuserid",webuserid);
		requestParams.put("content", value);
		ReadNetClient.getClient().removeAllHeaders();
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		// Every pending request on the shared client is cancelled before the reply is posted.
		ReadNetClient.getClient().cancelAllRequests(true);
		ReadNetClient.getClient().post(requestUrl, requestParams,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (statusCode == 200 && response != null) {
					if (callBack != null) {
						// This request passes a null handle to the callback.
						callBack.requestCompleted(true, null);
					}
				}
			}
			// Only the JSON-body failure overload is overridden here. A failure with a plain text
			// body therefore never reaches callBack from this handler.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.v(TAG, TAG + " requestOnlineData error code:" + statusCode);
                if (callBack != null) {
					callBack.requestCompleted(false, null);
				}
			}
		});
		
	}
	
	/**
	 * 
	 * 请求删除回复消息
	 */
	public void deleteCommend(String webid, String msgid, final AsyncHttpRequestCallBack.DeleteItemCall callBack){
		RequestParams requestParams = new RequestParams();
		requestParams.put("webid", webid);
		requestParams.put("msgid", msgid);
		ReadNetClient.getClient().removeAllHeaders();
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		final String requeUrl = String.format("%s",  Constants.DELETE_REPLY);
		// Reports the server's data.delete flag, defaulting to false. Any exception while reading
		// it also reports false.
		ReadNetClient.getClient().post(requeUrl, requestParams, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {	
				if (statusCode == 200 && response != null) {
					try {
						JSONObject jsonObject = JSONUtils.getJSONObject(response, "data", null);
						Boolean isDeleteSuccess = JSONUtils.getBoolean(jsonObject, "delete",false);
						if (callBack != null) {
							callBack.deleteItemCall(isDeleteSuccess);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (callBack != null) {
							callBack.deleteItemCall(false);
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.v(TAG, TAG + " requestOnlineData error code:" + statusCode);
				if (callBack != null) {
					callBack.deleteItemCall(false);
				}
			}
		});
	}

	/**
	 *
	 * 举报回复消息
	 */
	public void reportCommend(String msgid, final AsyncHttpRequestCallBack.ReportItemCall callBack){
		RequestParams requestParams = new RequestParams();
		requestParams.put("msgid", msgid);

		ReadNetClient.getClient().removeAllHeaders();
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		final String requeUrl = String.format("%s",  Constants.REPORT_REPLY);
		// Posts only msgid as a form field and reports the server's data.report flag, which
		// defaults to false.
		ReadNetClient.getClient().post(requeUrl, requestParams, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (statusCode == 200 && response != null) {
					try {
						JSONObject jsonObject = JSONUtils.getJSONObject(response, "data", null);
						Boolean isReportSuccess = JSONUtils.getBoolean(jsonObject, "report",false);
						if (callBack != null) {
							callBack.reportItemCall(isReportSuccess);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (callBack != null) {
							callBack.reportItemCall(false);
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.v(TAG, TAG + " requestOnlineData error code:" + statusCode);
				if (callBack != null) {
					callBack.reportItemCall(false);
				}
			}
		});
	}

	/**
	 *
	 * 举报作品
	 */
	public void sendReportMessage(String webid, final AsyncHttpRequestCallBack.ReportItemCall callBack){

		ReadNetClient.getClient().removeAllHeaders();
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		// webid is passed in the query string and the post carries no form parameters. The result
		// is read from data.report in the same way as reportCommend.
		final String requeUrl = String.format("%s?%s",  Constants.REPORT_ALBUM,"webid="+webid);
		ReadNetClient.getClient().post(requeUrl, null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (statusCode == 200 && response != null) {
					try {
						JSONObject jsonObject = JSONUtils.getJSONObject(response, "data", null);
						Boolean isReportSuccess = JSONUtils.getBoolean(jsonObject, "report",false);
						if (callBack != null) {
							callBack.reportItemCall(isReportSuccess);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (callBack != null) {
							callBack.reportItemCall(false);
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.v(TAG, TAG + " requestOnlineData error code:" + statusCode);
				if (callBack != null) {
					callBack.reportItemCall(false);
				}
			}
		});
	}
	
	
	/**
	 * Receives null on any failure or parse error. On success it receives a list that may be
	 * empty.
	 */
	public interface requestOnlineDataCallback {
		public void requestOnlineDataCallback(ArrayList<JSONObject> items);
	}


}
