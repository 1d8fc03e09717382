// Stand-in for MobTech ShareSDK's cn.sharesdk.wechat.friends.Wechat platform (not the real SDK): the platform named NAME.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
