/*
 * Hosts the main screen: three bottom tabs, each backed by a fragment that is created once and
 * afterwards only hidden or shown. onCreate builds the tabs and opens the album tab. It counts app
 * launches, creates the local JS directory, registers the home-key and badge receivers, and
 * registers for push. Every onStart asks the server for the current JS engine version. When the
 * server version is newer than the one stored locally, it downloads the JS zip, records the new
 * version and refreshes the album list. The back key exits only on a second press within two
 * seconds, and exiting tears down the shared managers before finishing.
 */
package com.brinedor.instapage;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.instapage.ablum.AlbumFragment;
import com.brinedor.instapage.ablum.TAblumDownloadManager;
import com.brinedor.instapage.ablum.TAblumManager;
import com.brinedor.instapage.common.SharedPreferencesUitl;
import com.brinedor.instapage.discover.DiscoverFragment;
import com.brinedor.instapage.discover.TDiscoverManager;
import com.brinedor.instapage.jscode.JsCodeManager;
import com.brinedor.instapage.profile.ProfileFragment;
import com.brinedor.instapage.profile.UserManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FullscreenActivity {

    /**
     * Registered in onCreate for ACTION_CLOSE_SYSTEM_DIALOGS, which the system sends with a
     * "reason" extra when the home key or recent-apps key is pressed.
     */
    public BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // A home-key press flags the album fragment. That fragment already exists because
                // onCreate selects the album tab before registering this receiver.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //表示按了home键,程序到了后台
                    // home键被点击，处理自己的逻辑
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).ablumFragment.isHomePress = true;
                    }


                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    //表示长按home键,显示最近使用的程序列表
                }
            }
        }
    };
    /**
     * Badge updates arrive as this app's own broadcasts; "count" must be present, because casting a
     * missing extra to int throws.
     */
    public BroadcastReceiver mNotificationEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("notification_message".equals(intent.getAction())) {
                    int count = (int) intent.getSerializableExtra("count");
                    MainActivity.this.showBadgeTextView();
                    // The badge view is made visible before its text is set, so a badge previously
                    // hidden on logout or a profile visit shows again with the new count.
                    MainActivity.this.setBadgeText(String.format("%d", count));

                } else if ("notification_message_logout".equals(intent.getAction())) {
                    MainActivity.this.hideBadgeTextView();
                }
            }
        }
    };

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first back
     * press always shows the toast.
     */
    private long mExitTime;
    private FragmentManager fragmentManager;
    private DiscoverFragment discoverFragment;
    private AlbumFragment ablumFragment;
    private ProfileFragment profileFragment;
    private View discroverTabLayout;
    private View templateTabLayout;
    private View profileTabLayout;
    private View badgeTextView;
    private TextView badgeText;
    /**
     * Absolute path of the local JS directory, set in onCreate. updateJScode reads it, and that
     * runs only after onStart, which follows onCreate.
     */
    private String JSCodeRoot;

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private static final String TAG = "MainActivity";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public void setBadgeText(String text) {
        this.badgeText.setText(text);
    }

    public void hideBadgeTextView() {
        this.badgeTextView.setVisibility(View.GONE);
    }

    public void showBadgeTextView() {
        this.badgeTextView.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);

        fragmentManager = getSupportFragmentManager();
        discroverTabLayout = findViewById(R.id.discover_layout);
        templateTabLayout = findViewById(R.id.template_layout);
        profileTabLayout = findViewById(R.id.profile_layout);
        //badge 说明
        this.badgeTextView = findViewById(R.id.text_notification_layout);
        this.badgeText = (TextView) findViewById(R.id.text_notification_num);

        discroverTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabItemClick(v);
            }
        });
        templateTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabItemClick(v);
            }
        });
        profileTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabItemClick(v);
            }
        });

        // Opens on the album tab, index 1. This also creates ablumFragment, which the home-key
        // receiver and download callback use later.
        onTabItemClick(templateTabLayout);

        // Runs on every onCreate, so a recreated activity counts as another launch.
        doAppDidActivieAction();
        registBroadcastReceiver();

        JSCodeRoot = createJSCodeDir();

        // The notification receiver is registered twice, once per action, so each action reaches
        // the same onReceive; both come from this app only, so other apps cannot reach it.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mNotificationEventReceiver, new IntentFilter("notification_message"), RECEIVER_NOT_EXPORTED);
            registerReceiver(mNotificationEventReceiver, new IntentFilter("notification_message_logout"), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mNotificationEventReceiver, new IntentFilter("notification_message"));
            registerReceiver(mNotificationEventReceiver, new IntentFilter("notification_message_logout"));
        }

        registerXgPush();

    }

    private String createJSCodeDir() {
        File root = InstaPageApplication.getContext().getFilesDir();
        String rootDir = root.getAbsolutePath();
        // Produces a path of the form files-dir + "/JS/picStory". The path is returned whether or
        // not mkdirs succeeds.
        rootDir += "/JS/picStory";

        File file = new File(rootDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        return rootDir;
    }

    private void updateJScode() {
        // request code
        JSCodeFileCache fileCache = new JSCodeFileCache(InstaPageApplication.getContext(), "JSCodeTemp");
        // The zip is downloaded into the "JSCodeTemp" cache directory, while JSCodeRoot is the
        // destination directory for the JS code.
        final String zipFilePath = fileCache.getRootDir();
        TJSCodeDownloadManager.instance().downloadJSZipFile(JSCodeRoot, zipFilePath, new TJSCodeDownloadManager.TJSCodeDownloadManagerLisener() {
            @Override
            public void downloadStart() {

            }

            @Override
            public void downloadProgress() {

            }

            @Override
            public void downloadFinished() {
                Log.v("MainActivity", "MainActivitydownloadFinished");
                String serverJSCodeVersion = JsCodeManager.getInstance().getServerJsEngineVersion();
                // Stores the server version only after a successful download, so a failed download
                // leaves the old version and the next onStart tries again.
                SharedPreferencesUitl.setUserDefaultString("appLocalJSCodeVersionKey", serverJSCodeVersion);
                // Reloads the album list so it picks up the new JS code. This relies on
                // ablumFragment having been created in onCreate.
                ablumFragment.refreshAlbumList();

            }

            @Override
            public void downloadFailed() {
                Log.v("MainActivity", "MainActivitydownloadFailed");

            }
        });

    }

    public void isUpdateJSCode() {
        // Called from every onStart. The server config request completes asynchronously, and only
        // then are the versions compared.
        JsCodeManager.getInstance().requestOnlineJsEngineConfig(new JsCodeManager.uploadJSCodeListener() {
            @Override
            public void initQuestFinished() {
                // With no stored version, the local code is taken to be "1.17". For example, a
                // server version of "1.18" compares 17 with 18, which gives -1 and starts a
                // download.
                String localJSCodeVersion = SharedPreferencesUitl.getUserDefaultString("appLocalJSCodeVersionKey", "1.17");
                String serverJSCodeVersion = JsCodeManager.getInstance().getServerJsEngineVersion();
                // Versions are compared part by part as numbers, so "1.17" ranks above "1.9".
                boolean needInitLocal = compareVersions(localJSCodeVersion, serverJSCodeVersion) < 0;
                if (needInitLocal) {
                    Map<String, String> map = new HashMap<>();
                    // The Flurry event records the server version about to be fetched.
                    map.put("version:", serverJSCodeVersion);
                    FlurryAgent.logEvent("update JS version:", map);
                    updateJScode();
                }
            }
        });
    }


    /** Negative, zero or positive as dotted version a is below, equal to or above b; a missing part counts as 0. */
    private static int compareVersions(String a, String b) {
        // Splits on literal dots. Any part that is not an integer, including an empty string,
        // makes Integer.parseInt throw NumberFormatException.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Parts past the end of the shorter string count as 0. For example, "1.17" against
            // "1.17.0" reaches i=2 with 0-0 and returns 0, meaning equal.
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private void doAppDidActivieAction() {

        // Keeps a lifetime open count, stored under a fixed key.
        int openTimes = SharedPreferencesUitl.getUserDefaultInteger("appOpenedTimesKey", 0);
        openTimes++;
        SharedPreferencesUitl.setUserDefaultInteger("appOpenedTimesKey", openTimes);

        // Keeps a second count per app version, under a key of the form
        // "appOpenedTimesVersionKey_" + version, so the count starts at 0 for each new version.
        String keyVersion = String.format("%s_%s", "appOpenedTimesVersionKey", TCommUtil.getVersion(this));
        int keyVersionOpenTimes = SharedPreferencesUitl.getUserDefaultInteger(keyVersion, 0);
        keyVersionOpenTimes++;
        SharedPreferencesUitl.setUserDefaultInteger(keyVersion, keyVersionOpenTimes);
    }

    private void registBroadcastReceiver() {
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
            }
        };
    }


    private void onTabItemClick(View v) {
        // Maps each tab layout id to a tab index: discover 0, album 1, profile 2. Any other view
        // is ignored.
        switch (v.getId()) {
            case R.id.discover_layout:
                setTabSelection(0);
                break;
            case R.id.template_layout:
                setTabSelection(1);
                break;
            case R.id.profile_layout:
                setTabSelection(2);
                break;
            default:
                break;
        }
    }

    private void setTabSelection(int index) {
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        // Highlights the tab before the transaction is built. An index outside 0..2 leaves no tab
        // highlighted and commits a transaction that only hides fragments.
        selectedTab(index);
        switch (index) {
            case 0:
                // Each fragment is added to R.id.content only the first time its tab is chosen.
                // After that it is shown again with its state kept, because the other tabs hide it
                // rather than remove it.
                if (discoverFragment == null) {
                    discoverFragment = new DiscoverFragment();
                    transaction.add(R.id.content, discoverFragment);
                } else {
                    transaction.show(discoverFragment);
                }
                break;
            case 1:
                if (ablumFragment == null) {
                    ablumFragment = new AlbumFragment();
                    transaction.add(R.id.content, ablumFragment);
                } else {
                    transaction.show(ablumFragment);
                }
                break;
            case 2:
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Opening the profile tab clears every notification this app has posted.
                nm.cancelAll();

                if (profileFragment == null) {
                    profileFragment = new ProfileFragment();
                    /* 判断是否是点击通知栏消息跳转 true 默认跳转到消息类 false默认跳转到profile*/
                    if (badgeTextView.isShown()) {

                        // A visible badge means there are unread messages. On first creation the
                        // profile opens on page 1 and the badge is hidden here.
                        badgeTextView.setVisibility(View.GONE);
                        profileFragment.setCurrentIndex(1);

                    } else {
                        profileFragment.setCurrentIndex(0);
                    }
                    transaction.add(R.id.content, profileFragment);
                } else {
                    // On later visits the fragment is already attached, so its login state is
                    // rechecked and its pager moved directly.
                    profileFragment.isUserLogin();
                    /* 判断是否是点击通知栏消息跳转 true 默认跳转到消息类 false默认跳转到profile*/
                    if (badgeTextView.isShown()) {
                        // The badge stays visible in this branch; page 1 is selected and the
                        // message list is refreshed.
                        profileFragment.indicator.setCurrentItem(1);
                        profileFragment.frashMessageFragment();
                    } else {
                        // Without a badge, the pager returns to the page the fragment last
                        // recorded.
                        profileFragment.indicator.setCurrentItem(profileFragment.curPageIndex);
                    }
                    transaction.show(profileFragment);
                }
                break;
        }
        // One commit applies the hides and the single add or show together.
        transaction.commit();
    }

    private void selectedTab(int index) {
        // Every tab is reset to the unselected color first, so only the chosen tab ends up with
        // selectedBgColor.
        discroverTabLayout.setBackgroundColor(Color.rgb(0x35, 0x35, 0x35));
        templateTabLayout.setBackgroundColor(Color.rgb(0x35, 0x35, 0x35));
        profileTabLayout.setBackgroundColor(Color.rgb(0x35, 0x35, 0x35));

        int selectedBgColor = Color.rgb(0x4A, 0x3E, 0x59);

        switch (index) {
            case 0:
                discroverTabLayout.setBackgroundColor(selectedBgColor);
                break;
            case 1:
                templateTabLayout.setBackgroundColor(selectedBgColor);
                break;
            case 2:
                profileTabLayout.setBackgroundColor(selectedBgColor);
                break;
            default:
                break;
        }
    }

    private void hideFragments(FragmentTransaction transaction) {
        // Only fragments that have already been created are hidden; tabs never opened have nothing
        // to hide.
        if (discoverFragment != null) {
            transaction.hide(discoverFragment);
        }
        if (ablumFragment != null) {
            transaction.hide(ablumFragment);
        }
        if (profileFragment != null) {
            transaction.hide(profileFragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within 2000 ms exits. For example, presses at T and T+1500 give
            // a gap of 1500 ms and call exitApplication, while a press at T+2500 shows the toast
            // again and resets the timer.
            if ((System.currentTimeMillis() - this.mExitTime) > 2000) {
                Toast.makeText(this, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show();
                this.mExitTime = System.currentTimeMillis();
            } else {
                this.exitApplication();
            }

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

        } else {
            // Returning true for back and menu consumes them, so the default back handling never
            // finishes the activity on a single press. Other keys get the normal handling.
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every return to the foreground, not only at launch, so a newer server version is
        // noticed without restarting the app.
        isUpdateJSCode();
    }

    @Override
    protected void onResume() {
        super.onResume();

        XGPushManager.onActivityStarted(this);

        // Registered in onResume and unregistered in onPause, so the local receiver only gets
        // broadcasts while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
    }

    @Override
    protected void onPause() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
        XGPushManager.onActivityStoped(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver calls made in onCreate. Unregistering
        // mNotificationEventReceiver once removes both of its filters.
        unregisterReceiver(mHomeKeyEventReceiver);
        unregisterReceiver(mNotificationEventReceiver);

        XGPushManager.unregisterPush(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XGPushManager.onActivityStoped(this);
    }

    private void exitApplication() {
        //Clear any in-memory state, saving to disk if necessary.
        ImageLoader.getInstance().clearMemoryCache();
        //1. User Manager destory
        UserManager.destory();
        //2. TAblumManager destory
        TAblumManager.destory();
        //3 TAblumDownloadManager destory
        TAblumDownloadManager.destory();
        //4 TDiscoverManager
        TDiscoverManager.destory();
        //5 TJSCodeDownloadManager
        TJSCodeDownloadManager.destory();

        // The managers are torn down before finish(), so none of the teardown depends on the
        // activity still being alive.
        this.finish();
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * the error is not user-recoverable, the activity is finished.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private void registerXgPush() {
        Context context = getApplicationContext();
        // Uses the application context, so the push callback does not hold this activity.
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("TPush", "注册成功，设备token为：" + data);
                // On success the token arrives as the callback's data object. It is cast to String
                // and stored under "XGTokenKey".
                SharedPreferencesUitl.setUserDefaultString("XGTokenKey", (String) data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });

    }

    /*
        发送token
     */
    private void postToken(String token) {
        UserManager.getInstance().postPusToken(new UserManager.postPushTokenCallback() {
            @Override
            public void postPushTokenCompleted(boolean isSuccess) {

            }
        }, token);
    }

    private void getADID() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MainActivity.this);
                    final String advertisingId = adInfo.getId();
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    sharedPreferences.edit().putString("adid", advertisingId).apply();

                    // Use the advertising id
                    Log.i(TAG, "advertisingId" + advertisingId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }).start();


    }

}
