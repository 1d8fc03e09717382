package com.brinedor.instapage.Utils;

import android.os.Build;
import android.text.TextUtils;

import com.brinedor.comlib.TCommUtil;
import com.brinedor.instapage.profile.BTUser;
import com.brinedor.instapage.profile.UserManager;
import com.loopj.android.http.AsyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * The one AsyncHttpClient the managers share, and what every request tells the server.
 *
 * getRequestHeaderString() gives the device/app query string, "k=v&k=v" without a leading "?":
 *   deviceid  the install's UUID (UserManager.getUUID())
 *   appver    the app's versionName
 *   platform  "android"
 *   osver     Build.VERSION.RELEASE
 *   lang      the default locale, e.g. "en_US"
 * getRequestHeadStringAblumId(albumType) is the same string plus "albumid=<albumType>".
 *
 * addSecretHeader(client) sets the HTTP headers that tell the server who asks (the same names
 * ShareActivity and ProfileAlbumFragment set by hand):
 *   device-id  the install's UUID, always
 *   token      the logged-in user's access token (BTUser.userAccesstoken), only when logged in
 *   userId     the logged-in user's id (BTUser.userId), only when logged in
 * When nobody is logged in, token and userId are taken off the client.
 */
public final class ReadNetClient {
    private static final String TAG = "ReadNetClient";

    private static final AsyncHttpClient client = new AsyncHttpClient();

    private ReadNetClient() {
    }

    public static AsyncHttpClient getClient() {
        return client;
    }

    public static String getRequestHeaderString() {
        StringBuilder builder = new StringBuilder();
        appendParam(builder, "deviceid", UserManager.getUUID());
        appendParam(builder, "appver", TCommUtil.getAppVersion());
        appendParam(builder, "platform", "android");
        appendParam(builder, "osver", Build.VERSION.RELEASE);
        appendParam(builder, "lang", Locale.getDefault().toString());
        return builder.toString();
    }

    public static String getRequestHeadStringAblumId(String albumId) {
        StringBuilder builder = new StringBuilder(getRequestHeaderString());
        appendParam(builder, "albumid", albumId);
        return builder.toString();
    }

    public static void addSecretHeader(AsyncHttpClient client) {
        client.addHeader("device-id", UserManager.getUUID());
        if (UserManager.getInstance().isLoginSuccess()) {
            BTUser user = UserManager.getInstance().getCurrentUser();
            client.addHeader("token", user.userAccesstoken);
            client.addHeader("userId", user.userId);
        } else {
            client.removeHeader("token");
            client.removeHeader("userId");
        }
    }

    private static void appendParam(StringBuilder builder, String name, String value) {
        if (builder.length() > 0) {
            builder.append('&');
        }
        builder.append(name).append('=');
        if (!TextUtils.isEmpty(value)) {
            try {
                builder.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                builder.append(value);
            }
        }
    }
}
