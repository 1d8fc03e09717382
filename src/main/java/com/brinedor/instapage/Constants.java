/*
 * Holds the server endpoints, preference keys, notification names and build flags. The endpoint
 * URLs are static finals, built once when the class is initialized through urlWithPath and
 * cdnUrlWithPath. So the login type in effect at first use of Constants fixes them for the rest of
 * the process. API_SERVER is declared above every URL constant so that it is already read when
 * they are computed; moving it below them would leave it null at that point.
 */
package com.brinedor.instapage;

import com.brinedor.instapage.profile.UserManager;

/**
 * Class Constants.java 常量存放
 */
public class Constants {
    /**
     * 服务器地址
     */
	public static final String API_DOMIAN = "http://app.vendor.example/";
    /**
     * JVM property api.server (e.g. http://127.0.0.1:8123/): when set, every URL uses it as its scheme and host.
     */
    private static final String API_SERVER = System.getProperty("api.server");
    /**
     * flurry的id
     */
    public static final String FLURRY_ID = "FLURRY_API_KEY";
    /**
     * app是否是用来提交google play的版本
     */
    public static final boolean isForGooglePlay = false;
    
	/**
	 * Compile-time flags, fixed at build time.
	 */
	public static final boolean DEBUG_SERVICE = false;
	
	public static final boolean cocosDebug = false;

    /**
     * Keys under which the two push services' device tokens are stored.
     */
    public static final String GCMTokenKey = "GCMTokenKey";
    public static final String XGTokenKey = "XGTokenKey";

    public static final String appOpenedTimesKey = "appOpenedTimesKey";
    public static final String appOpenedTimesVersionKey = "appOpenedTimesVersionKey";

    /**
     * 本地保存的js文件的版本号的key
     */
    public static final String appLocalJSCodeVersion = "appLocalJSCodeVersionKey";

    public static final String GlobleFuncVersion = "1.0";

    public static final String appJSCodeVersion = "1.17";

    public static final String ApplicationDidEnterBackgroundNoti = "ApplicationDidEnterBackgroundNoti";
    public static final String ApplicationWillEnterForegroundNoti = "ApplicationWillEnterForegroundNoti";

    /**
     * 退出app
     */
    public static final String NOTICE_HOME_EXIT = "NOTICE_HOME_EXIT";
    /**
     * 通知登出
     */
    public static final String NOTICE_USER_LOGOUT = "NOTICE_USER_LOGOUT";

    public static String urlWithPath(String path) {
        if (API_SERVER != null) {
            return API_SERVER + path;
        }
        String loginType = "";
        if (UserManager.getInstance().isLoginSuccess()) {
            loginType = UserManager.getInstance().getCurrentUser().userLoginType;
        }
        String middleURL;
        if (loginType.equalsIgnoreCase("Wechat") || loginType.equalsIgnoreCase("QQ")) {
            middleURL = "https://cn";
        }else if(loginType.equalsIgnoreCase("Facebook")){
        	middleURL = "https://sg";
        }else {
            middleURL = "https://";
        }
        return middleURL + "app.vendor.example/" + path;
    }
    /**
     * CDN URLs always use plain http and ignore the login type unless the override is set.
     */
    public static String cdnUrlWithPath(String path) {
        if (API_SERVER != null) {
            return API_SERVER + path;
        }
        String middleURL = "http://";
        return middleURL + "cdn.app.vendor.example/" + path;
    }

    public static final String JS_INIT_URL = urlWithPath("api/materials/init");
    public static final String ALBUM_URL = urlWithPath("api/materials/getList");
    public static final String MY_ALBUM_URL = urlWithPath("api/album/getlist");
    public static final String LOGOUT_URL = urlWithPath("api/user/logout");
    public static final String MY_MESSAGE_URL = urlWithPath("api/message/getmessage");
    /**
     * These end in a query key, so callers append the value directly.
     */
    public static final String MY_ALBUM_DELETE_URL = urlWithPath("api/album/delete/?webid=");
    public static final String MY_ALBUM_EDIT_URL = urlWithPath("api/album/editPost/?webid=");
    public static final String MY_MESSAGE_DELETE_URL = urlWithPath("api/message/delete_message");
    public static final String DISCOVER_URL = urlWithPath("api/album/getRecommend");
    
    public static final String MUSIC_URL = cdnUrlWithPath("api/music/getListMusic");
    public static final String MUSIC_SEARCH_URL = urlWithPath("api/music/search/?musicname");
    
    public static final String SNS_LOGIN_URL = urlWithPath("api/user/login");
    public static final String TEMPLATE_URL = cdnUrlWithPath("api/materials/gettemplets");
    public static final String UPLOAD_URL = urlWithPath("api/album/create");
    public static final String GET_MESSAGE_COUNT_URL = urlWithPath("api/message/get_message_count");
    public static final String PRIVATE_URL = urlWithPath("api/album/setPrivate");
    public static final String UPLOAD_MUSIC = urlWithPath("api/music/upload/");
    public static final String LIKE_URL = urlWithPath("api/message/like");
    public static final String UNLIKE_URL = urlWithPath("api/message/unlike");
    public static final String REPLY_MESSAGE_URL = urlWithPath("api/message/reply_discussion");
    public static final String DISCUSSION_URL = urlWithPath("api/message/getDiscussion");
    public static final String DELETE_REPLY = urlWithPath("api/message/delete_reply");
    public static final String REPORT_REPLY = urlWithPath("api/message/report_reply");
    public static final String GET_LIKE_STATUS = cdnUrlWithPath("api/message/get_like_status");
    
    public static final String REPORT_ALBUM = cdnUrlWithPath("api/album/report_album");
    
    /**
     * The push registration URL uses its own host unless the override is set. The override is
     * joined directly to "pushregist", as it is to every path, so it must end with a slash.
     */
    public static final String REGISTER_PUSH_TOKEN_URL = (API_SERVER != null ? API_SERVER : "https://push.vendor.example/") + "pushregist";
}
