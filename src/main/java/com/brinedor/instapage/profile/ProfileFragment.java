/*
 * Shows the profile tab. It displays either social login buttons (WeChat, Facebook, QQ) or the
 * signed-in user's name and avatar, and in main mode adds an album/message tab pager. A nested
 * "isEnterLogin" arguments bundle switches to a login-only screen with a back button. A login tap
 * runs authorize, which asks ShareSDK for the user's info; onComplete hands it to
 * loginBythirdInfo, which posts a JSON payload to UserManager, and the reply swaps the layouts and
 * may hide this fragment and call LoginListener. A loading dialog spans authorize to the server
 * reply, and a receiver registered in onCreate resets the view on "NOTICE_USER_LOGOUT".
 */
package com.brinedor.instapage.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.flurry.android.FlurryAgent;
import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.MainActivity;
import com.brinedor.instapage.R;
import com.brinedor.instapage.SettingActivity;
import com.brinedor.instapage.Utils.ReadOptions;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.instapage.common.AsyncHttpRequestCallBack;
import com.brinedor.instapage.view.ProgressHUD;
import com.brinedor.instapage.view.SAutoBgButton;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TabPageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    private static final String TAG = "ProfileFragment";

    /**
     * Set to this in onCreate; authorize uses it to show the dialog, and the message-count
     * callback uses it to reach the host activity.
     */
    private ProfileFragment s_instance;
    /**
     * Set in onAttach; ShareSDK start, stop and platform lookups use it, and isUserLogin does
     * nothing while it is still null.
     */
    private Activity mActivity;
    private RelativeLayout loginView;
    private RelativeLayout lyuserdata;
    private SAutoBgButton imgFaceBook;
    private SAutoBgButton imgWeixin;
    private SAutoBgButton imgQQ;
    /**
     * Platform of the latest login attempt; authorize replaces it, and its stored account is
     * removed on error, cancel or a refused server login.
     */
    private Platform platform;
    /**
     * Loading dialog; hideLoadingView sets it back to null after dismissing it.
     */
    private ProgressHUD hud;
    private ImageView setting;
    /**
     * Login mode; stays "LOGINTYPE_MAIN" unless the arguments carry an "isEnterLogin" bundle,
     * whose "loginType" (or "" if absent) replaces it. Only main mode builds the tab pager.
     */
    private  String type = "LOGINTYPE_MAIN";
    private TextView txtTitle;
    private FrameLayout topBar;
    /**
     * Non-null means login-only mode. A successful login in a login mode rewrites its "loginType"
     * to "LOGINTYPE_MAIN", while the field type keeps its old value.
     */
    private Bundle loginType;
    private TextView hintTitle;
    private SAutoBgButton btnBack;
    /**
     * Handle of the pending server login, cancelled when the user cancels the loading dialog.
     */
    private RequestHandle requestHandle;
    /**
     * Set through setLoginCallListener; told about a successful login in a login mode and about
     * back presses.
     */
    private LoginListener upListener;


    /**
     * Page count used by getCount and onPageSelected; getItem and getPageTitle use a literal 2
     * instead, so both must change together.
     */
    public static final  int KPageCount = 2;
    /**
     * Pages are cached here so each is created once per fragment, and so frashMessageFragment can
     * reach the message page.
     */
    private ProfileAlbumFragment profileAlbumFragment;
    private ProfileMessageFragment profileMessageFragment;

    /**
     * Maps pager positions to the two cached pages by parity: even gives the album page, odd the
     * message page, e.g. position 3 gives 3 % 2 = 1, the message page.
     */
    class LibraryTabPageIndicatorAdapter extends FragmentPagerAdapter {

        public LibraryTabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;
            Log.v(TAG,"ProfileFragmentTabPageIndicatorAdapter getItem position:"+position);
            // The first call for each parity creates the page; later calls return the same
            // instance.
            if (position % 2 == 0)
            {
                if (profileAlbumFragment == null)
                {
                    profileAlbumFragment = ProfileAlbumFragment.getInstance("album", null);
                }
                fragment = profileAlbumFragment;
            }

            else if(position % 2 == 1)
            {
                if (profileMessageFragment == null)
                {
                    profileMessageFragment = ProfileMessageFragment.getInstance("message", null);
                }
                fragment =  profileMessageFragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reduced the same way as getItem so titles match pages; a negative position leaves a
            // negative remainder and falls to the default "".
            position = position % 2;

            switch (position) {
                case 0:
                    return getActivity().getResources().getString(R.string.my_albums);
                case 1:
                    return getActivity().getResources().getString(R.string.my_messages);
                default:
                    return "";
            }
        }

        @Override
        public int getCount() {
            return KPageCount;
        }
    }

    /**
     * Has the message page request messages again; does nothing until the pager has created that
     * page.
     */
    public void frashMessageFragment() {
        if (profileMessageFragment != null) {
            profileMessageFragment.requestMyMessages();
        }
    }

    private LibraryTabPageIndicatorAdapter mAdapter;
    public TabPageIndicator indicator;
    /**
     * Builds the tab pager for main mode: the adapter is bound to the pager, the indicator to the
     * pager, and the tab chosen from curPageIndex, which the listener then keeps current.
     */
    private void loadUIListData(View containView) {

        mAdapter = new LibraryTabPageIndicatorAdapter(getActivity().getSupportFragmentManager());

        // The indicator is hidden in onCreateView and made visible only here, so login modes never
        // show the tabs.
        indicator.setVisibility(View.VISIBLE);
        ViewPager mPager = (ViewPager) containView.findViewById(R.id.profile_pager);
        mPager.setAdapter(mAdapter);
        indicator.setViewPager(mPager);
        indicator.setCurrentItem(curPageIndex);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Kept modulo KPageCount, so it stays 0 or 1 for the next setCurrentItem when the
                // view is rebuilt.
                curPageIndex =   position % KPageCount;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }
    /**
     * Stores value under key in the arguments. onCreateView reads only "isEnterLogin", so any
     * other key, or a null value, gives main mode.
     */
    public static ProfileFragment getInstance(String key, Bundle value)
    {
        ProfileFragment pf = new ProfileFragment();
        Bundle bundle = new Bundle();

        	bundle.putBundle(key, value);

        pf.setArguments(bundle);
        return pf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "ProfileFragmentonCreate");
        s_instance = this;
        // Registered on the activity rather than the view, so the receiver lives across view
        // rebuilds until onDestroy unregisters it.
        registBroadcastReceiver();

    }


    /**
     * Selected tab, kept across view rebuilds; setCurrentIndex lets a caller choose the tab before
     * loadUIListData applies it.
     */
    public int curPageIndex = 0;

    public void setCurrentIndex(int index)
    {
        curPageIndex = index;
    }

    private void registBroadcastReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NOTICE_USER_LOGOUT");
        // Only SettingActivity sends it, so other apps cannot reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(broadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(broadReceiver,intentFilter);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // ShareSDK is started when the fragment attaches and stopped in onDestroy; authorize's
        // platform lookups rely on it.
        ShareSDK.initSDK(mActivity);

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the support library's child fragment manager after detaching
        try{
            // Looks the field up by name through reflection; every exception is swallowed, so
            // detaching never fails because of it.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        }catch (NoSuchFieldException e) {
        }catch (IllegalAccessException e){
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // Inflates with the page-indicator theme so the TabPageIndicator in the layout picks up
        // its styles.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.Theme_PageIndicator_NewMag);

        View containView = inflater.cloneInContext(contextThemeWrapper).inflate(R.layout.fragment_profile, container, false);

        topBar = (FrameLayout) containView.findViewById(R.id.top_bar);
        // btnListener has no case for this id, so a tap on the bar is consumed without any action.
        topBar.setOnClickListener(btnListener);

        txtTitle = (TextView) containView.findViewById(R.id.title);
        txtTitle.getPaint().setFakeBoldText(true);

        hintTitle = (TextView) containView.findViewById(R.id.txt_title);

        loginView = (RelativeLayout) containView.findViewById(R.id.lyLogin);
        lyuserdata = (RelativeLayout) containView.findViewById(R.id.lyuserdata);
        imgWeixin = (SAutoBgButton) containView.findViewById(R.id.img_weixin);
        imgWeixin.setOnClickListener(btnListener);
        imgFaceBook = (SAutoBgButton)containView.findViewById(R.id.img_facebook);
        imgFaceBook.setOnClickListener(btnListener);
        imgQQ = (SAutoBgButton)containView.findViewById(R.id.img_qq);
        imgQQ.setOnClickListener(btnListener);
        setting = (ImageView)containView.findViewById(R.id.setting);
        setting.setOnClickListener(btnListener);
        btnBack = (SAutoBgButton)containView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(btnListener);

        // Only the nested "isEnterLogin" bundle is read; a missing "loginType" inside it gives "".
        Bundle bundle = getArguments();
        if (bundle != null) {
            loginType = bundle.getBundle("isEnterLogin");
            if (loginType != null) {
                type = loginType.getString("loginType", "");
            }
        }

        // Login mode hides title and settings and shows back; "LOGINTYPE_MUSIC" gets the
        // upload-music hint, any other type the save hint.
        if (loginType != null) {
            txtTitle.setVisibility(View.GONE);
            setting.setVisibility(View.GONE);
            btnBack.setVisibility(View.VISIBLE);
            if (loginType.getString("loginType", "").equals("LOGINTYPE_MUSIC")) {
                hintTitle.setText(getActivity().getResources().getString(R.string.login_upload_music));
            } else {
                hintTitle.setText(getActivity().getResources().getString(R.string.login_save));
            }
        }else {
            txtTitle.setVisibility(View.VISIBLE);
            setting.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
        }

        indicator = (TabPageIndicator) containView.findViewById(R.id.profile_indicator);
        indicator.setVisibility(View.GONE);
        // 登陆按钮
        isUserLogin();
        // Case-insensitive check; a login mode such as "LOGINTYPE_SHARE" skips the pager entirely.
        if (type.equalsIgnoreCase("LOGINTYPE_MAIN")) {
            loadUIListData(containView);
        }

        return containView;
    }

    /**
     * Switches the visible layout back to the login buttons; nothing else about the session is
     * changed here.
     */
    private    void  refreshUIByUserLogout()
    {

        loginView.setVisibility(View.VISIBLE);
        lyuserdata.setVisibility(View.GONE);


    }

    /**
     * Receives the logout notice; the action is compared again even though the filter admits only
     * that action.
     */
    BroadcastReceiver broadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String flag = intent.getAction();
            Log.v(TAG,"ProfileFragment BroadcastReceiver onReceive flag:"+flag);
            if (flag.equals("NOTICE_USER_LOGOUT"))
            {
                refreshUIByUserLogout();
            }

        }
    };
    @Override
    public void onDestroy() {
        // Stops ShareSDK and unregisters the receiver before the superclass call, pairing onAttach
        // and onCreate.
        ShareSDK.stopSDK(mActivity);
        this.getActivity().unregisterReceiver(broadReceiver);

        super.onDestroy();
    }
    public View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    backPreviousUi();
                    break;
                case R.id.setting:
                    enterSettingUI();
                    break;
                case R.id.img_weixin:
                    // WeChat login starts only when its package is installed; otherwise
                    // isAppInstalled shows a toast and nothing else happens. Facebook and QQ go
                    // straight to authorize.
                    if (isAppInstalled(getActivity(), "com.tencent.mm")) {
                    	FlurryAgent.logEvent("wechat login");
                        // authorize codes: 0 is WeChat, 1 Facebook, 2 QQ.
                        authorize(0);
                    }
                    break;
                case R.id.img_facebook:
                    FlurryAgent.logEvent("facebook login");
                    authorize(1);
                    break;
                case R.id.img_qq:
                    FlurryAgent.logEvent("qq login");
                    authorize(2);
                    break;
            }
        }
    };

    /**
     * Starts a platform login: returns with a toast when offline, drops any still-valid previous
     * account, picks the platform, requests its user info, attaches the listener and shows the
     * loading dialog. Results arrive through initPlatLoginLisener.
     */
    private void authorize(int type) {

        boolean isNetWorkConnect = TCommUtil.checkNetWorkConnection(getActivity());

        if (!isNetWorkConnect)
        {
            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // Clears the previous attempt's stored authorisation so the new login starts from scratch.
        if(platform != null && platform.isValid()){
            platform.removeAccount(true); //移除授权信息
        }
        switch (type) {
            case 0:
                platform = ShareSDK.getPlatform(mActivity, Wechat.NAME);
                platform.SSOSetting(false);
                break;
            case 1:
                platform = ShareSDK.getPlatform(mActivity, Facebook.NAME);
                platform.SSOSetting(false);
                break;
            case 2:
                platform = ShareSDK.getPlatform(mActivity, QQ.NAME);
                platform.SSOSetting(false);
                break;
            default:
                break;
        }
        platform.showUser(null);
        platform.setPlatformActionListener(initPlatLoginLisener());

        s_instance.showLoadingView(getActivity().getResources().getString(R.string.loading));
    }

    /**
     * Builds a new listener for each login: errors and cancels remove the account and close the
     * dialog, while only a completed user-info action continues to the server login.
     */
    private PlatformActionListener initPlatLoginLisener() {
        PlatformActionListener listener = new PlatformActionListener() {
            @Override
            public void onError(Platform plat, int action, Throwable t) {
                Log.v(TAG, "ProfileFragment onError action: " + action);
                t.printStackTrace();
                platform.removeAccount();
                // The loading dialog closes and the failure is shown, as for a refused server login.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingView();
                        Toast.makeText(InstaPageApplication.context, R.string.login_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onCancel(Platform platform, int action) {
                Log.v(TAG, "ProfileFragment onCancel action: " + action);
                platform.removeAccount();
                // new Handler() binds to the calling thread's Looper; the dialog closes after 500
                // ms, and hud keeps its reference, unlike in hideLoadingView.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hud != null) {
                            hud.dismiss();
                        }
                    }
                }, 500);
            }
            @Override
            public void onComplete(Platform platform, int action, HashMap<String,Object> res) {
                // 8: user info request
                if (action == Platform.ACTION_USER_INFOR) {
                    Log.d(TAG, "ProfileFragment onComplete action: " + action);
                    Log.d(TAG, "ProfileFragment onComplete name" + platform.getName());
                    Log.d(TAG, "ProfileFragment onComplete userId" + platform.getDb().getUserId());
                    Log.d(TAG, "ProfileFragment onComplete res" + res.toString());
                    // Passes the platform and its raw user-info map on to build the server
                    // payload.
                    loginBythirdInfo(platform,res);
                }
            }
        };
        return listener;
    }

    /**
     * Builds the server payload: "from" names the platform and "type" codes it ("1" WeChat, "2"
     * Facebook, "4" QQ), with sex, name, open id, avatar and location copied from each platform's
     * own field names. A JSONException is printed and the partly filled object is still sent; an
     * unknown platform sends an empty object.
     */
    private void loginBythirdInfo(Platform plat,HashMap<String,Object> info) {
        final JSONObject jsonObject = new JSONObject();
        try {
            if (plat.getName().equals(Wechat.NAME)) {
                jsonObject.put("from", "wechat");
                jsonObject.put("type", "1");
                jsonObject.put("usersex", info.get("sex"));
                jsonObject.put("username", info.get("nickname"));
                jsonObject.put("useropenid", info.get("openid"));
                jsonObject.put("headimgurl", info.get("headimgurl"));
                jsonObject.put("city", info.get("city"));
                jsonObject.put("country", info.get("country"));
            } else if (plat.getName().equals(Facebook.NAME)) {
                jsonObject.put("from", "facebook");
                jsonObject.put("type", "2");
                jsonObject.put("usersex", info.get("gender"));
                jsonObject.put("username", info.get("name"));
                jsonObject.put("useropenid", info.get("id"));
                // Facebook supplies no city here; country is taken from "locale".
                jsonObject.put("country", info.get("locale"));
                HashMap<String,Object> mhashMap = new HashMap<String, Object>();
                // The Facebook avatar URL sits two maps deep, at info["picture"]["data"]["url"].
                mhashMap = (HashMap<String,Object>) info.get("picture");
                jsonObject.put("headimgurl", ((HashMap<String,Object>)mhashMap.get("data")).get("url"));
            } else if (plat.getName().equals(QQ.NAME)) {
                jsonObject.put("from", "qq");
                jsonObject.put("type", "4");
                jsonObject.put("usersex", info.get("gender"));
                jsonObject.put("username", info.get("nickname"));
                // QQ's open id comes from the platform database's user id rather than from the
                // info map.
                jsonObject.put("useropenid",platform.getDb().getUserId());
                jsonObject.put("headimgurl", info.get("figureurl_qq_2"));
                jsonObject.put("city", info.get("city"));
                jsonObject.put("country", info.get("country"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is started on the UI thread, where its callback also touches views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Kept as soon as the request is sent, so that cancelling the loading dialog can
                // abort it.
                requestHandle = UserManager.getInstance().
                        loginBySnsInfo(jsonObject, new AsyncHttpRequestCallBack.BooleanCallBack() {
                            @Override
                            public void requestCompleted(boolean isSucess, RequestHandle handle) {
                                // On success: show user data and refresh the badge; in the music,
                                // share or like modes also mark the bundle as main mode, hide this
                                // fragment, and let upListener continue the upload.
                                if (isSucess) {
                                    hideLoadingView();
                                    loginView.setVisibility(View.GONE);
                                    lyuserdata.setVisibility(View.VISIBLE);
                                    displayUserInfo();
                                    requestNewMessageCount();
                                    if (loginType != null && (type.equals("LOGINTYPE_MUSIC") || type.equals("LOGINTYPE_SHARE") || type.equals("LOGINTYPE_LIKE"))) {
                                        loginType.putString("loginType", "LOGINTYPE_MAIN");
                                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                        ft.hide(ProfileFragment.this);
                                        ft.commit();
                                        if (upListener != null) {
                                            upListener.upLoadCall();
                                        }
                                    }
                                } else {
                                    // On failure: clear authorisation cookies and the account if
                                    // still valid, close the dialog, and show the failure toast.
                                    if (platform != null && platform.isValid()) {
                                        ShareSDK.removeCookieOnAuthorize(true);
                                    	platform.removeAccount();
                                    }
                                    hideLoadingView();
        							Toast.makeText(InstaPageApplication.context,R.string.login_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });

    }

    /**
     * Asks UserManager for the unread-message count, written with %d, e.g. 3 gives "3".
     */
    private void requestNewMessageCount() {
    	UserManager.getInstance().
        requsetNewMessageCount(new UserManager.requestNewMessageCountCallback() {

           @Override
           public void requestCompleted(boolean isSuccess, int count) {

               // The badge is shown only for a non-zero count, and only when the host is the
               // MainActivity that has it (login mode runs in other screens).
               if (isSuccess && count != 0 && s_instance.getActivity() instanceof MainActivity) {
            	   ((MainActivity) s_instance.getActivity()).showBadgeTextView();
            	   ((MainActivity) s_instance.getActivity()).setBadgeText(String.format("%d", count));
               }
           }
       });
    }

    /**
     * Dismisses only a showing dialog, then clears hud so the next showLoadingView starts fresh.
     */
    private void hideLoadingView() {
		if(hud != null && hud.isShowing()){
            hud.dismiss();
            hud = null;
        }
	}

    @Override
    public void onResume() {
        super.onResume();


    }
    /**
     * Dismisses any earlier dialog so only one is up. The new one is cancelable, and cancelling
     * aborts the pending server request, removes a valid platform authorisation and clears hud.
     */
    private void showLoadingView(String str){

        if(hud != null){
            hud.dismiss();
        }
        hud = ProgressHUD.show(getActivity(), str, true, true,
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    	if (requestHandle != null ) requestHandle.cancel(true);
                    	if(platform != null && platform.isValid()){
							platform.removeAccount(true); //移除授权信息
                        }
                        hideLoadingView();
                    }
                });
    }


    /**
     * Fills name and avatar from UserManager's current user; a null or empty name shows "", and
     * the avatar loads with the default profile image as placeholder. With no user the views are
     * left as they are.
     */
    private void displayUserInfo() {

        TextView txtName = (TextView) lyuserdata.findViewById(R.id.txt_username);
        ImageView imgHeader = (ImageView) lyuserdata.findViewById(R.id.img_user);
        BTUser user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            final String userName = user.userName;
            txtName.setText(!TextUtils.isEmpty(userName) ? userName : "");
            final String headerUrl = user.userIcon;
            ImageLoader.getInstance().displayImage(headerUrl, imgHeader,
                    ReadOptions.getListOptions(R.drawable.gr_default_profile), null, null);
        }
    }

    /**
     * Notifies upListener first, then hides, not removes, this fragment with a slide-out
     * animation, so its state survives for the next show.
     */
    public void backPreviousUi() {

        if (upListener != null) {
            upListener.backCallListener();
        }
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.hold, R.anim.slide_out_right);
        ft.hide(this);
        ft.commit();
    }

    /**
     * Opens settings with request code 0 and a slide-in transition.
     */
    private void enterSettingUI() {
        Intent mIntent = new Intent(mActivity, SettingActivity.class);
        startActivityForResult(mIntent, 0);
        mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.hold);
    }

    /**
     * Gives the top bar the login-mode look without changing type or loginType.
     */
    public void setHideActionBarElement() {
        txtTitle.setVisibility(View.GONE);
        setting.setVisibility(View.GONE);
        btnBack.setVisibility(View.VISIBLE);
    }

    public void setLoginCallListener(LoginListener listener) {
        upListener = listener;
    }

    /**
     * 检测是否安装指定APP
     *
     */
    public boolean isAppInstalled(Context context, String packageName) {
        // Collects every installed package name and checks for an exact match; a miss also shows
        // the not-installed toast, so callers need not.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        if (pName.contains(packageName)) {
            return true;
        } else {
            Toast.makeText(getActivity(), R.string.app_no_have_install, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * upLoadCall follows a successful login in a login mode; backCallListener runs before the back
     * button hides the fragment.
     */
    public interface LoginListener {
        void upLoadCall();
        void backCallListener();
    }

    /**
     * Shows user data only when the network is up and UserManager reports a login; offline it
     * shows the login buttons even for a signed-in user. Skipped entirely before onAttach sets
     * mActivity.
     */
    public void isUserLogin() {

        if (mActivity != null) {
            boolean isNetWorkConnect = TCommUtil.checkNetWorkConnection(getActivity());
            if (isNetWorkConnect)
            {
                if(UserManager.getInstance().isLoginSuccess()){
                    loginView.setVisibility(View.GONE);
                    lyuserdata.setVisibility(View.VISIBLE);
                    displayUserInfo();
                }else {
                    loginView.setVisibility(View.VISIBLE);
                    lyuserdata.setVisibility(View.GONE);
                }
            }else {
                loginView.setVisibility(View.VISIBLE);
                lyuserdata.setVisibility(View.GONE);
            }
        }
    }
}
