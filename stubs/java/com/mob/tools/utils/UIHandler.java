// Stand-in for MobTools' com.mob.tools.utils.UIHandler (ShareSDK's helper; not the real SDK): posts
// a message to the main looper, where the given callback handles it.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;

public class UIHandler {

    public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(what);
    }
}
