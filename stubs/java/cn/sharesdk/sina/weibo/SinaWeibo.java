// Stand-in for MobTech ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo platform (not the real SDK): the platform named NAME.
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
