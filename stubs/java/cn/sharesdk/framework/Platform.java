// Stand-in for MobTech ShareSDK's cn.sharesdk.framework.Platform (not the real SDK; sign-in and
// share are not rebuilt). showUser answers with the profile a tester sets in system properties:
// "sharesdk.<NAME>.user.<field>" gives one field of the profile map (a dotted field such as
// "picture.data.url" gives nested maps) and "sharesdk.<NAME>.userId" gives getDb().getUserId().
// With no "user" property for the platform it answers onError. share answers onComplete.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public abstract class Platform {

    private static final String TAG = "ShareSDK";

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final SharedPreferences preferences;
    private PlatformActionListener listener;
    private boolean showUserWaiting;

    protected Platform(Context context) {
        preferences = context.getSharedPreferences("sharesdk_" + getName(), Context.MODE_PRIVATE);
    }

    public abstract String getName();

    public PlatformDb getDb() {
        return new PlatformDb(preferences);
    }

    public boolean isValid() {
        return preferences.getBoolean("valid", false);
    }

    public void removeAccount() {
        removeAccount(false);
    }

    /**
     * removeCookie is ignored here and only the stored account is cleared; in ShareSDK, true also
     * clears the platform's web sign-in cookies.
     */
    public void removeAccount(boolean removeCookie) {
        Log.v(TAG, getName() + " removeAccount");
        preferences.edit().clear().commit();
    }

    /**
     * An empty body in this stub; in ShareSDK, true turns off single sign-on through the
     * platform's own app.
     */
    public void SSOSetting(boolean disabled) {
    }

    /**
     * The answer goes to the listener set by setPlatformActionListener, even when that is set
     * after this call.
     */
    public synchronized void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
        if (showUserWaiting && l != null) {
            showUserWaiting = false;
            answerShowUser();
        }
    }

    /**
     * account is ignored here and the profile comes from system properties; in ShareSDK, null asks
     * for the signed-in user and a name asks for that account.
     */
    public synchronized void showUser(String account) {
        if (listener == null) {
            showUserWaiting = true;
        } else {
            answerShowUser();
        }
    }

    public void share(final ShareParams params) {
        Log.v(TAG, getName() + " share " + params.values);
        final PlatformActionListener l = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        }).start();
    }

    private void answerShowUser() {
        final PlatformActionListener l = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> profile = profileFromProperties();
                if (profile.isEmpty()) {
                    l.onError(Platform.this, ACTION_USER_INFOR,
                            new Throwable("no sharesdk." + getName() + ".user.* property set"));
                    return;
                }
                preferences.edit().putBoolean("valid", true)
                        .putString("userId", System.getProperty("sharesdk." + getName() + ".userId"))
                        .commit();
                l.onComplete(Platform.this, ACTION_USER_INFOR, profile);
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> profileFromProperties() {
        String prefix = "sharesdk." + getName() + ".user.";
        HashMap<String, Object> profile = new HashMap<String, Object>();
        Properties properties = System.getProperties();
        for (String key : properties.stringPropertyNames()) {
            if (!key.startsWith(prefix)) {
                continue;
            }
            String[] path = key.substring(prefix.length()).split("\\.");
            Map<String, Object> map = profile;
            for (int i = 0; i < path.length - 1; i++) {
                if (!(map.get(path[i]) instanceof HashMap)) {
                    map.put(path[i], new HashMap<String, Object>());
                }
                map = (Map<String, Object>) map.get(path[i]);
            }
            map.put(path[path.length - 1], properties.getProperty(key));
        }
        return profile;
    }

    public static class ShareParams {

        private final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setImageData(Bitmap imageData) {
            values.put("imageData", imageData);
        }
    }
}
