// Stand-in for MobTech ShareSDK's cn.sharesdk.framework.PlatformDb (not the real SDK): the signed-in
// account of one platform, kept in the app's SharedPreferences.
package cn.sharesdk.framework;

import android.content.SharedPreferences;

public class PlatformDb {

    private final SharedPreferences preferences;

    PlatformDb(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getUserId() {
        return preferences.getString("userId", null);
    }
}
