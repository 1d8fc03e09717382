/*
 * Keeps the signed-in user as one shared instance, restoring it at construction from a local file
 * named "currentUser" holding Gson JSON, and writing it back after an SNS login or a logout. Each
 * request method sets up the shared ReadNetClient, sends an asynchronous HTTP call, parses the
 * JSON reply in the handler and reports through a callback the caller supplies. Most methods first
 * clear the client's headers, add the secret header again and cancel every request still running
 * on that client. The album and message lists page with separate cursors, each updated from its
 * own replies. The handle of the last request started is kept in one field, which cancelRequest
 * and the delete and login callbacks read.
 */
package com.brinedor.instapage.profile;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.Constants;
import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.DeviceUuidFactory;
import com.brinedor.instapage.Utils.ReadFileUtils;
import com.brinedor.instapage.Utils.ReadNetClient;
import com.brinedor.instapage.common.AsyncHttpRequestCallBack;
import com.brinedor.instapage.common.SharedPreferencesUitl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
	/**
	 * Paging position of the album requests; -1 is sent on the first request.
	 */
	public int cursor = -1;
	/** Paging position of the message requests, kept apart from the albums' in the same way. */
	public int messageCursor = -1;
	/**
	 * Receives the album items of one page: an empty list when a 200 reply could not be read, null
	 * when the request failed.
	 */
	public interface requestMyAlbumsCallback {
		public void requestCompleted(ArrayList<JSONObject> albums);
	}

	/**
	 * Gets the same three outcomes as the album callback, for one page of messages.
	 */
	public interface requestMyMessagesCallback {
		public void requestCompleted(ArrayList<JSONObject> messages);
	}

	/**
	 * success is true whenever the server answered with a success callback, even if no count could
	 * be read.
	 */
	public interface requestNewMessageCountCallback {
		void requestCompleted(boolean success, int count);
	}

	public interface postMyMessageCallback {
		void postMessageCompleted(boolean success);
	}

	public interface postPushTokenCallback {
		void postPushTokenCompleted(boolean success);
	}

	private static final String TAG = "UserManager";
	private BTUser currentUser;
	/**
	 * Replaced by every request method, so it always refers to the most recent request started
	 * through this manager.
	 */
	private RequestHandle requestHandle;

	/**
	 * Created lazily by getInstance and cleared by destory.
	 */
	private static UserManager instance = null;

	/**
	 * Restores the stored user at once, so getCurrentUser can return a previous login before any
	 * network call.
	 */
	public UserManager() {
		initUser();
	}

	/**
	 * Checks twice, outside and inside the class lock, so threads that race on the first call
	 * still get a single instance.
	 */
	public static UserManager getInstance() {
		if (instance == null) {
			synchronized (UserManager.class) {
				if (instance == null) {
					instance = new UserManager();
				}
			}
		}

		return instance;
	}

	/**
	 * The next getInstance builds a new manager that reloads the user from the file, while
	 * references already handed out keep the old one.
	 */
	public static void destory() {
		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * 获取UUID
	 */
	public static String getUUID() {
		// The id is built from the application context, not an activity, so it does not depend on
		// which screen calls this.
		Context context = InstaPageApplication.getContext();
		UUID uuid = new DeviceUuidFactory(context).getDeviceUuid();
		return uuid.toString();
	}

	public BTUser getCurrentUser() {
		return currentUser;
	}

	/**
	 * A missing or empty file, and JSON that fails to parse (its exception is swallowed), both
	 * leave currentUser null, which isValid reports as logged out.
	 */
	private void initUser() {
		try {
			String gsonString = ReadFileUtils.getStringFromFile("currentUser");
			if (!TextUtils.isEmpty(gsonString)) {
				Gson gson = new Gson();
				TypeToken<BTUser> typeToken = new TypeToken<BTUser>() {

				};
				this.currentUser = gson.fromJson(gsonString,
						typeToken.getType());
			}
		} catch (Exception e) {

		}
	}

	/**
	 * With no user the file is overwritten with an empty string, which initUser treats in the same
	 * way as a missing file.
	 */
	public void saveUser() {
		try {
			Gson gson = new Gson();
			String gsonString = "";
			if (currentUser != null) {
				gsonString = gson.toJson(currentUser);
			}
			ReadFileUtils.saveStringData(gsonString, "currentUser");
		} catch (Exception e) {

		}
	}

	public void deleteUser() {
		deleteLocalFile("currentUser");
	}

	/**
	 * currentUser is cleared whenever a file with the given name existed, whatever name is passed
	 * and whether or not delete succeeds.
	 */
	public void deleteLocalFile(String deleteFileName) {
		if (ReadFileUtils.fileExistByName(deleteFileName)) {
			String filePath = ReadFileUtils.getFileFullPath(deleteFileName);
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
				currentUser = null;
			}
		}
	}

	/**
	 * A login counts only when both the user id and the access token are non-empty; a user
	 * restored with an empty token is rejected.
	 */
	public boolean isValid() {
		if (currentUser == null) {
			return false;
		}
		if (TextUtils.isEmpty(currentUser.userId)
				|| TextUtils.isEmpty(currentUser.userAccesstoken)) {
			return false;
		}

		return true;
	}

	/**
	 * Gives the same result as isValid; the null check here is repeated inside it.
	 */
	public boolean isLoginSuccess() {
		if (currentUser == null)
			return false;

		return isValid();
	}

	/**
	 * The order matters: the logout request is queued first, then the file is deleted, and
	 * saveUser writes an empty "currentUser" file so the next start finds no user.
	 */
	public void loginoutUser() {
		requestLogout();
		currentUser = null;
		deleteUser();
		saveUser();
	}
	
	/**
	 * Posts pushtype "xg", plus the push token stored under "XGTokenKey" when there is one, so the
	 * server can unlink this device.
	 */
	public void requestLogout() {
		String requestURL = String.format("%s", Constants.LOGOUT_URL);
		Log.v(TAG, "UserManager requestURL String:" + requestURL);
		ReadNetClient.getClient().removeAllHeaders();
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		RequestParams params = new RequestParams();
		params.put("pushtype", "xg");
		String pushToken = SharedPreferencesUitl.getUserDefaultString(
				"XGTokenKey", null);
		if (pushToken != null) {
			params.put("pushtoken", pushToken);
		}
		// Every pending request on the shared client, such as a running list fetch, is dropped
		// before the logout is sent.
		ReadNetClient.getClient().cancelAllRequests(true);
		requestHandle = ReadNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
				// The reply body is ignored; only failures with a JSON body are logged.
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					Log.v(TAG, "UserManager requestOnlineData error code:"
							+ statusCode);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				}
			});
	}

	/**
	 * The URL joins the base, the request header string and the cursor; with header "a=b" and
	 * cursor -1 it is MY_ALBUM_URL + "/?a=b&cursor=-1".
	 */
	public void requsetMyAlbumls(final requestMyAlbumsCallback callback) {
		final ArrayList<JSONObject> rtnValue = new ArrayList<JSONObject>();
		String requestHeader = ReadNetClient.getRequestHeaderString();
		String requestURL = String.format("%s/?%s%s%d", Constants.MY_ALBUM_URL,
				requestHeader, "&cursor=", cursor);
		Log.v(TAG, "UserManager requestURL String:" + requestURL);
		ReadNetClient.getClient().removeAllHeaders();
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		ReadNetClient.getClient().cancelAllRequests(true);
		requestHandle = ReadNetClient.getClient().get(requestURL, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						// A non-200 status still reaches the callback, with an empty list.
						if (statusCode == 200 && response != null) {
							try {
								Log.v(TAG, "UserManager requestOnlineData String:"
										+ response.toString());
								JSONArray result = JSONUtils.getJSONArray(
										response, "data", null);
								// The server's cursor replaces the field before the items are
								// read, so the next album request resumes from this page; a response without "cursor" throws and leaves the list
								// empty.
								cursor = response.getInt("cursor");
								// Items are added in server order, so the caller receives the page
								// exactly as the server sent it.
								if (result != null && result.length() > 0) {
									JSONObject itemDict = null;
									for (int i = 0; i < result.length(); i++) {
										itemDict = JSONUtils.getJsonArrayItem(
												result, i);
										rtnValue.add(itemDict);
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
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Log.v(TAG, "UserManager requestOnlineData error code:"
								+ statusCode);
						// null here, unlike the empty list on a 200, lets the caller tell a failed
						// request apart from an empty page.
						if (callback != null) {
							callback.requestCompleted(null);
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (callback != null) {
							callback.requestCompleted(null);
						}
					}
				});
	}

	/**
	 * No cursor or header string is used; the count comes only from the secret header set below.
	 */
	public void requsetNewMessageCount(
			final requestNewMessageCountCallback callback) {
		String requestURL = String.format("%s", Constants.GET_MESSAGE_COUNT_URL);
		Log.v(TAG, "UserManager requestURL String:" + requestURL);
		ReadNetClient.getClient().removeAllHeaders();
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		ReadNetClient.getClient().cancelAllRequests(true);
		requestHandle = ReadNetClient.getClient().get(requestURL, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// Stays 0 when "data" is absent or empty, when "msgcount" is missing, or
						// when reading throws.
						int count = 0;
						if (statusCode == 200 && response != null) {
							try {
								Log.v(TAG, "UserManager requestOnlineData String:"
										+ response.toString());
								JSONObject result = JSONUtils.getJSONObject(
										response, "data", null);
								if (result != null && result.length() > 0) {
									count = JSONUtils.getInt(result, "msgcount",
											0);
								}
							} catch (Exception e) {
							}
						}
						if (callback != null) {
							callback.requestCompleted(true, count);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Log.v(TAG, "UserManager requestOnlineData error code:"
								+ statusCode);
						if (callback != null) {
							callback.requestCompleted(false, 0);
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (callback != null) {
							callback.requestCompleted(false, 0);
						}
					}
				});
	}

	/**
	 * Unlike the album list, no request header string goes into the URL; with messageCursor -1 it
	 * ends in "/?cursor=-1".
	 */
	public RequestHandle requsetMyMessages(final requestMyMessagesCallback callback) {
		final ArrayList<JSONObject> rtnValue = new ArrayList<JSONObject>();
		String requestURL = String.format("%s/?%s%d",
				Constants.MY_MESSAGE_URL, "cursor=", messageCursor);
		Log.v(TAG, "UserManager requestURL String:" + requestURL);
		ReadNetClient.getClient().removeAllHeaders();
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		ReadNetClient.getClient().cancelAllRequests(true);
		requestHandle = ReadNetClient.getClient().get(requestURL, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						if (statusCode == 200 && response != null) {
							try {
								Log.v(TAG, "UserManager requestOnlineData String:"
										+ response.toString());
								JSONArray result = JSONUtils.getJSONArray(
										response, "data", null);
								// Same cursor rule as the album list, on the messages' own cursor.
								messageCursor = response.getInt("cursor");
								if (result != null && result.length() > 0) {
									JSONObject itemDict = null;
									for (int i = 0; i < result.length(); i++) {
										itemDict = JSONUtils.getJsonArrayItem(
												result, i);
										rtnValue.add(itemDict);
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
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Log.v(TAG, "UserManager requestOnlineData error code:"
								+ statusCode);
						if (callback != null) {
							callback.requestCompleted(null);
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (callback != null) {
							callback.requestCompleted(null);
						}
					}
				});
		// Returned so the caller can cancel this fetch itself, apart from cancelRequest.
		return requestHandle;
	}

	/**
	 * The token is put into the URL as given, after the header string, for example
	 * REGISTER_PUSH_TOKEN_URL + "/?a=b&deviceToken=" + token.
	 */
	public void postPusToken(final postPushTokenCallback callback,
			String token) {
		String requestHeader = ReadNetClient.getRequestHeaderString();
		String requestURL = String.format("%s%s%s%s",
				Constants.REGISTER_PUSH_TOKEN_URL + "/?", requestHeader,
				"&deviceToken=", token);
		Log.v(TAG, "UserManager requestURL String:" + requestURL);
		ReadNetClient.getClient().removeAllHeaders();
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		// No cancelAllRequests call comes first, so registering a token leaves other running
		// requests alone.
		requestHandle = ReadNetClient.getClient().post(requestURL, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						try {

							// A success callback with a status other than 200, or a null body,
							// reports nothing to the callback.
							if (statusCode == 200 && response != null) {
								Log.v(TAG, "UserManager requestOnlineData String:"
										+ response.toString());
								int status = JSONUtils.getInt(response, "status",
										0);
								// Only a top-level "status" of 1 counts as registered; a missing
								// status reads as 0 and reports false.
								if (status == 1) {
									callback.postPushTokenCompleted(true);
								} else {
									callback.postPushTokenCompleted(false);
								}
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						callback.postPushTokenCompleted(false);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						callback.postPushTokenCompleted(false);
					}
				});
	}

	/**
	 * The reply is addressed with three fields read from the original message; a missing key is
	 * sent as an empty string.
	 */
	public void postMyMessages(final postMyMessageCallback callback,
			JSONObject message, String content) {
		String requestURL = String.format("%s", Constants.REPLY_MESSAGE_URL);
		Log.v(TAG, "UserManager requestURL String:" + requestURL);
		ReadNetClient.getClient().removeAllHeaders();
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		RequestParams params = new RequestParams();
		params.put("webid", 	JSONUtils.getString(message, "webId",""));		// 回复消息的webid
		params.put("webuserid", JSONUtils.getString(message, "fuserid","")); 	// 回复消息的userid
		params.put("msgid", 	JSONUtils.getString(message, "msgid",""));		// 消息id
		params.put("content", 	content);
		// Like postPusToken, this post does not cancel other requests first.
		requestHandle = ReadNetClient.getClient().post(requestURL, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						try {

							// A non-200 success reaches no callback, and an exception while
							// reading the reply is swallowed without one.
							if (statusCode == 200 && response != null) {
								Log.v(TAG, "UserManager requestOnlineData String:"
										+ response.toString());
								JSONObject result = JSONUtils.getJSONObject(
										response, "data", null);
								int status = JSONUtils.getInt(response, "status",
										0);
								// A true callback needs status 1, a "data" object and "reply"
								// true; anything else, and the failure handlers, report false.
								if (result != null && status == 1) {
									boolean reply = JSONUtils.getBoolean(result,
											"reply", false);
									if (reply) {
										callback.postMessageCompleted(true);
									} else {
										callback.postMessageCompleted(false);
									}
								} else {
									callback.postMessageCompleted(false);
								}
							}

						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						callback.postMessageCompleted(false);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						callback.postMessageCompleted(false);
					}
				});
	}

	/**
	 * The album id is appended straight after the edit URL, then "&" and the header string, so the
	 * constant must already end where the id begins.
	 */
	public void editMyAlbum(String albumid,
			final AsyncHttpRequestCallBack.JsonCallback callback) {
		String requestHeader = ReadNetClient.getRequestHeaderString();
		String requestURL = String.format("%s%s&%s", Constants.MY_ALBUM_EDIT_URL,
				albumid, requestHeader);
		Log.v(TAG, "UserManager requestURL String:" + requestURL);
		ReadNetClient.getClient().removeAllHeaders();
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		ReadNetClient.getClient().cancelAllRequests(true);
		requestHandle = ReadNetClient.getClient().post(requestURL, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						// The raw reply object goes to the caller unparsed; a non-200 success
						// reaches no callback.
						if (statusCode == 200 && callback != null) {
							callback.requestCompleted(response);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						if (callback != null) {
							callback.requestCompleted(null);
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (callback != null) {
							callback.requestCompleted(null);
						}
					}
				});
	}

	/**
	 * The URL is built as in editMyAlbum, from the delete URL, the album id and the header string.
	 */
	public void deletetMyAlbum(String albumid,
			final AsyncHttpRequestCallBack.BooleanCallBack callback) {
		String requestHeader = ReadNetClient.getRequestHeaderString();
		String requestURL = String.format("%s%s&%s",
				Constants.MY_ALBUM_DELETE_URL, albumid, requestHeader);
		Log.v(TAG, "UserManager requestURL String:" + requestURL);
		ReadNetClient.getClient().removeAllHeaders();
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		ReadNetClient.getClient().cancelAllRequests(true);
		requestHandle = ReadNetClient.getClient().post(requestURL, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						if (statusCode == 200 && callback != null) {
							// Passes the requestHandle field as it stands when the reply arrives,
							// so a request started in between would have replaced it.
							callback.requestCompleted(true, requestHandle);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						if (callback != null) {
							callback.requestCompleted(false, requestHandle);
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (callback != null) {
							callback.requestCompleted(false, requestHandle);
						}
					}
				});
	}

	/**
	 * The id travels as a form parameter "id", not in the URL as in the album calls.
	 */
	public void deletetMyMessage(String messageid,
			final AsyncHttpRequestCallBack.BooleanCallBack callback) {
		String requestURL = String
				.format("%s", Constants.MY_MESSAGE_DELETE_URL);
		Log.v(TAG, "UserManager requestURL String:" + requestURL);
		ReadNetClient.getClient().removeAllHeaders();
		ReadNetClient.addSecretHeader(ReadNetClient.getClient());
		RequestParams params = new RequestParams();
		params.put("id", messageid);
		ReadNetClient.getClient().cancelAllRequests(true);
		requestHandle = ReadNetClient.getClient().post(requestURL, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						if (statusCode == 200 && callback != null) {
							callback.requestCompleted(true, requestHandle);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						if (callback != null) {
							callback.requestCompleted(false, requestHandle);
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (callback != null) {
							callback.requestCompleted(false, requestHandle);
						}
					}
				});
	}

	/**
	 * Headers are not cleared first, so any headers already on the client are kept alongside the
	 * secret header.
	 */
	public RequestHandle loginBySnsInfo(final JSONObject snsOAuth,
			final AsyncHttpRequestCallBack.BooleanCallBack callback) {
		// A null OAuth object sends nothing, returns no handle and never calls the callback.
		if (snsOAuth != null) {
			ReadNetClient.addSecretHeader(ReadNetClient.getClient());
			String requestURL = Constants.SNS_LOGIN_URL;
			RequestParams params = new RequestParams();
			// Each OAuth field is copied under the same key, with missing keys sent as empty
			// strings.
			params.put("from", 		JSONUtils.getString(snsOAuth, "from", ""));
			params.put("type", 		JSONUtils.getString(snsOAuth, "type", ""));
			params.put("useropenid", JSONUtils.getString(snsOAuth, "useropenid", ""));
			params.put("username", 	JSONUtils.getString(snsOAuth, "username", ""));
			params.put("usersex", JSONUtils.getString(snsOAuth, "usersex", ""));
			params.put("city", 		JSONUtils.getString(snsOAuth, "city", ""));
			params.put("country", 	JSONUtils.getString(snsOAuth, "country", ""));
			params.put("headimgurl", JSONUtils.getString(snsOAuth, "headimgurl", ""));
			// The push type and stored token go with the login, as they do in requestLogout, so
			// the server can bind this device's push token to the account.
			params.put("pushtype", "xg");
			String pushToken = SharedPreferencesUitl.getUserDefaultString(
					"XGTokenKey", null);
			if (pushToken != null) {
				params.put("pushtoken", pushToken);
			}
			ReadNetClient.getClient().cancelAllRequests(true);
			requestHandle = ReadNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					Log.e(TAG, "UserManager:::::::::::::::"+statusCode);
					try {
						if (statusCode == 200 && response != null) {
							JSONObject result = JSONUtils.getJSONObject(
									response, "data", null);
							if (result != null) {
								BTUser user = new BTUser();
								String token = JSONUtils.getString(
										result, "usertoken", "");
								String userid = JSONUtils.getString(
										result, "userid", "");
								String name = JSONUtils.getString(
										result, "name", "");
								String icon = JSONUtils.getString(
										result, "icon", "");
								String loginType = JSONUtils.getString(
										result, "type", "");
								// "from" is taken from the request data, not the reply, so the
								// user stored records the source the caller passed in.
								String from = JSONUtils.getString(
										snsOAuth, "from", "");
								user.userIcon = icon;
								user.userAccesstoken = token;
								user.userId = userid;
								user.userName = name;
								user.userfrom = from;
								// Maps the server's numeric type to a label: "1" gives Wechat, "2"
								// Facebook, "4" QQ, and any other value an empty label.
								if (loginType.equalsIgnoreCase("1")) {
									user.userLoginType = "Wechat";
								} else if (loginType.equalsIgnoreCase("2")) {
									user.userLoginType = "Facebook";
								} else if (loginType.equalsIgnoreCase("4")) {
									user.userLoginType = "QQ";
								} else {
									user.userLoginType = "";
								}
								Log.e(TAG, "UserManager:::::::user.userLoginType::::::::"+user.userLoginType);
								// The new user is stored in memory and on disk before the callback
								// runs, so the callback already sees isValid true when the token
								// and id are non-empty.
								currentUser = user;
								saveUser();
								if (callback != null) {
									callback.requestCompleted(true, requestHandle);
								}
							} else {
								if (callback != null) {
									callback.requestCompleted(false, requestHandle);
								}
							}
						} 
					} catch (Exception e) {
						// Any exception while building the user reports false; no user is saved,
						// since saveUser comes after all the parsing.
						if (callback != null) {
							callback.requestCompleted(false, requestHandle);
						}
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// The failure toast is shown only when a callback was given, so a call with no
					// callback fails silently.
					if (callback != null) {
						callback.requestCompleted(false, requestHandle);
						Toast.makeText(InstaPageApplication.getContext(),
								R.string.login_failed, Toast.LENGTH_LONG).show();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					if (callback != null) {
						callback.requestCompleted(false, requestHandle);
						Toast.makeText(InstaPageApplication.getContext(),
								R.string.login_failed, Toast.LENGTH_LONG).show();
					}
				}
			});
			return requestHandle;
		}
		return null;
	}

	/**
	 * Reads the user through getInstance rather than this object, so the result follows the shared
	 * instance.
	 */
	public JSONObject dictionaryValue() {
		JSONObject jsonObject = new JSONObject();
		BTUser btUser = UserManager.getInstance().getCurrentUser();
		try {
			// Only non-empty fields are written: a user with an icon, the id "7" and an empty name
			// gives {"icon":…, "uid":"7"}. A null user or field throws, the catch below swallows
			// it, and the object built so far is returned.
			if (btUser.userIcon.length() > 0) {
				jsonObject.put("icon", btUser.userIcon);
			}
			if (btUser.userId.length() > 0) {
				jsonObject.put("uid", btUser.userId);
			}
			if (btUser.userName.length() > 0) {
				jsonObject.put("username", btUser.userName);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
	
	/**
	 * Cancels only the most recent request; the field starts null, so some request must have been
	 * started before this is called.
	 */
	public void cancelRequest() {
		requestHandle.cancel(true);
	}

}
