// Stand-in for MobTech ShareSDK's cn.sharesdk.framework.ShareSDK (not the real SDK, which no
// registry here serves): hands out the platform objects by name; sign-in and share are not rebuilt.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.line.Line;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private static final String TAG = "ShareSDK";

    private static Context context;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
        Log.v(TAG, "initSDK");
    }

    public static void stopSDK(Context ctx) {
        Log.v(TAG, "stopSDK");
    }

    /** The context given to initSDK is used; null for a name no platform has. */
    public static Platform getPlatform(String name) {
        return getPlatform(context, name);
    }

    public static Platform getPlatform(Context ctx, String name) {
        Context appContext = ctx.getApplicationContext();
        if (Wechat.NAME.equals(name)) {
            return new Wechat(appContext);
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments(appContext);
        } else if (QQ.NAME.equals(name)) {
            return new QQ(appContext);
        } else if (QZone.NAME.equals(name)) {
            return new QZone(appContext);
        } else if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo(appContext);
        } else if (Facebook.NAME.equals(name)) {
            return new Facebook(appContext);
        } else if (Line.NAME.equals(name)) {
            return new Line(appContext);
        } else if (Twitter.NAME.equals(name)) {
            return new Twitter(appContext);
        }
        return null;
    }

    public static void removeCookieOnAuthorize(boolean remove) {
        Log.v(TAG, "removeCookieOnAuthorize " + remove);
    }
}
