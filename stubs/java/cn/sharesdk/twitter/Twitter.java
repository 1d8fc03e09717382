// Stand-in for MobTech ShareSDK's cn.sharesdk.twitter.Twitter platform (not the real SDK): the platform named NAME.
package cn.sharesdk.twitter;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Twitter extends Platform {

    public static final String NAME = "Twitter";

    public Twitter(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
