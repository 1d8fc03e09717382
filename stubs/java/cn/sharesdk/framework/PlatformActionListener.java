// Stand-in for MobTech ShareSDK's cn.sharesdk.framework.PlatformActionListener (not the real SDK):
// the callbacks a platform answers on, off the main thread.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
