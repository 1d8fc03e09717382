// Stand-in for MobTech ShareSDK's cn.sharesdk.wechat.moments.WechatMoments platform (not the real SDK): the platform named NAME.
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
