package com.brinedor.instapage;

import com.brinedor.instapage.profile.BTUser;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.instapage.server.ApiServer;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.util.function.BooleanSupplier;

import org.apache.http.Header;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/**
 * Fixture of the discover, page, comment and share tests: starts the server replacement (before
 * Constants loads), makes users, pages and comments on it, and waits for loopj answers.
 */
public class Pages {
    static {
        ApiServer.start();
    }

    /** Signs a user in at the server; gives {token, userid}. */
    public static String[] user(String name) {
        JSONObject d = call(Constants.SNS_LOGIN_URL, sns(name), null);
        return new String[] {d.optString("usertoken"), d.optString("userid")};
    }

    /** Signs the app in as a new user through UserManager, as the login panel does. */
    public static String[] signIn(String name) throws Exception {
        JSONObject sns = new JSONObject().put("from", "test").put("useropenid", name).put("username", name);
        UserManager.getInstance().loginBySnsInfo(sns, null);
        waitFor(() -> UserManager.getInstance().isLoginSuccess());
        BTUser u = UserManager.getInstance().getCurrentUser();
        return new String[] {u.userAccesstoken, u.userId};
    }

    /** A public page of that user; gives its webid. */
    public static String page(String[] user, String title) {
        RequestParams p = new RequestParams();
        p.put("pics", new ByteArrayInputStream(new byte[] {1}), "pics.zip");
        p.put("title", title);
        return call(Constants.UPLOAD_URL, p, user).optString("webid");
    }

    public static void comment(String[] user, String webid, String text) {
        RequestParams p = new RequestParams();
        p.put("webid", webid);
        p.put("msgid", "0");
        p.put("content", text);
        call(Constants.REPLY_MESSAGE_URL, p, user);
    }

    /** The server's like and reply counts of a page: {likecount, replycount, liked}. */
    public static JSONObject likeStatus(String webid, String ownerId) {
        return call(Constants.GET_LIKE_STATUS + "?webid=" + webid + "&webuserid=" + ownerId, null, null);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static RequestParams sns(String name) {
        RequestParams p = new RequestParams();
        p.put("from", "test");
        p.put("useropenid", name);
        p.put("username", name);
        return p;
    }

    private static JSONObject call(String url, RequestParams params, String[] user) {
        SyncHttpClient client = new SyncHttpClient();
        if (user != null) {
            client.addHeader("token", user[0]);
        }
        final JSONObject[] data = new JSONObject[1];
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String body) {
                try {
                    data[0] = new JSONObject(body).optJSONObject("data");
                } catch (Exception e) {
                    throw new AssertionError(body, e);
                }
            }

            @Override
            public void onFailure(int status, Header[] headers, String body, Throwable t) {
                throw new AssertionError(status + " " + body, t);
            }
        };
        if (params == null) {
            client.get(url, handler);
        } else {
            client.post(url, params, handler);
        }
        return data[0];
    }
}
