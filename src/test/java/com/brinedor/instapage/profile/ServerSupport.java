package com.brinedor.instapage.profile;

import com.brinedor.instapage.server.ApiServer;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test help for the profile jobs: the server replacement (started before Constants loads), the
 * other users and pages a test needs there, the ShareSDK stand-in's profile, and a bounded wait.
 */
public final class ServerSupport {

    public static final String URL = ApiServer.start();

    private ServerSupport() {
    }

    /** A user as another device logs in: {usertoken, userid, ...}. */
    public static JSONObject user(String openId, String name) throws Exception {
        return post("api/user/login", null, "from", "facebook", "type", "2", "useropenid", openId, "username", name)
                .getJSONObject("data");
    }

    /** Sets the Facebook profile the ShareSDK stand-in answers showUser with. */
    public static void facebookProfile(String id, String name) {
        String p = "sharesdk.Facebook.user.";
        System.setProperty(p + "id", id);
        System.setProperty(p + "name", name);
        System.setProperty(p + "gender", "m");
        System.setProperty(p + "locale", "en_US");
        System.setProperty(p + "picture.data.url", URL + "files/none.jpg");
    }

    /** Uploads a page of the user with token; returns its webid. */
    public static String album(String token, String title, String params) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(zip);
        z.putNextEntry(new ZipEntry("page.json"));
        z.write(params.getBytes("UTF-8"));
        z.close();
        String b = "----b" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\n" + title + "\r\n--" + b
                + "\r\nContent-Disposition: form-data; name=\"params\"\r\n\r\n" + params + "\r\n--" + b
                + "\r\nContent-Disposition: form-data; name=\"pics\"; filename=\"pics.zip\"\r\n\r\n").getBytes("UTF-8"));
        body.write(zip.toByteArray());
        body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
        return send("api/album/create", token, "multipart/form-data; boundary=" + b, body.toByteArray())
                .getJSONObject("data").getString("webid");
    }

    /** A form POST as the user with token (null: nobody); the JSON answer. */
    public static JSONObject post(String path, String token, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        return send(path, token, "application/x-www-form-urlencoded", form.toString().getBytes("UTF-8"));
    }

    private static JSONObject send(String path, String token, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(URL + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        OutputStream out = c.getOutputStream();
        out.write(body);
        out.close();
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int n; (n = in.read()) >= 0; ) {
            text.write(n);
        }
        return new JSONObject(text.toString("UTF-8"));
    }

    /** Idles the main looper until done (at most 10 s), so loopj answers and posted work run. */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
