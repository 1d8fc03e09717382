// Stand-in for MobTech ShareSDK's cn.sharesdk.facebook.Facebook platform (not the real SDK): the platform named NAME.
package cn.sharesdk.facebook;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {

    public static final String NAME = "Facebook";

    public Facebook(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
