package com.brinedor.ablum.albumpage;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * Shares a page link to Facebook through ShareSDK's Facebook platform. The share screens forward
 * their lifecycle to uiHelper (the Facebook SDK's UiLifecycleHelper had that place); a ShareSDK
 * share keeps no pending call, so the helper only logs the screen's state.
 */
public class FaceBookShareHelpr {
    private static final String TAG = "FaceBookShareHelpr";

    public Activity mActivity;
    public UiLifecycleHelper uiHelper;

    public FaceBookShareHelpr(Activity act, Bundle savedInstanceState) {
        mActivity = act;
        uiHelper = new UiLifecycleHelper();
        uiHelper.onCreate(savedInstanceState);
    }

    public void shareToFaceBook(String link, String name, String description,
            String applicationName, String caption, String place, String pictureUrl) {
        Log.v(TAG, "shareToFaceBook " + link + " " + applicationName + " " + caption + " " + place);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setUrl(link);
        sp.setTitleUrl(link);
        sp.setTitle(name);
        sp.setText(description);
        sp.setImageUrl(pictureUrl);
        ShareSDK.getPlatform(Facebook.NAME).share(sp);
    }

    public static class UiLifecycleHelper {
        public void onCreate(Bundle savedInstanceState) {
            Log.v(TAG, "onCreate " + (savedInstanceState != null));
        }

        public void onResume() {
            Log.v(TAG, "onResume");
        }

        public void onPause() {
            Log.v(TAG, "onPause");
        }

        public void onStop() {
            Log.v(TAG, "onStop");
        }

        public void onDestroy() {
            Log.v(TAG, "onDestroy");
        }

        public void onSaveInstanceState(Bundle outState) {
            Log.v(TAG, "onSaveInstanceState");
        }
    }
}
