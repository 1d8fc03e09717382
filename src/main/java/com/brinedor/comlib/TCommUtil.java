package com.brinedor.comlib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brinedor.instapage.InstaPageApplication;

import java.util.Locale;

/**
 * Common helpers: app version, network state, language and screen density. The one TCommUtil of
 * the app (the screens that imported com.brinedor.instapage.Utils.TCommUtil use this one).
 */
public class TCommUtil {
    private static final String TAG = "TCommUtil";

    /**
     * The app's versionName, or "" when the package cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppVersion() {
        return getVersion(InstaPageApplication.getContext());
    }

    public static boolean checkNetWorkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Chinese in simplified script: zh with script Hans, or zh in any region but Taiwan, Hong Kong
     * and Macau.
     */
    public static boolean WTIsSimpleChinese() {
        return "zh".equals(Locale.getDefault().getLanguage()) && !WTIsTraditionalChinese();
    }

    /**
     * Chinese in traditional script: zh with script Hant, or zh-TW, zh-HK, zh-MO without a script.
     */
    public static boolean WTIsTraditionalChinese() {
        Locale locale = Locale.getDefault();
        if (!"zh".equals(locale.getLanguage())) {
            return false;
        }
        String script = locale.getScript();
        if (script.length() > 0) {
            return "Hant".equals(script);
        }
        String country = locale.getCountry();
        return "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
    }
}
