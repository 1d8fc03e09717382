/*
 * The settings screen shows the app version and a row that reads login or logout. When a user is
 * logged in, tapping the row asks for confirmation. Confirming records a Flurry event and drops
 * any ShareSDK authorization for the platform named in the user record. It then ends the local
 * login, cancels notifications and broadcasts logout intents. When nobody is logged in, the row
 * just closes the screen.
 */
package com.brinedor.instapage;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.flurry.android.FlurryAgent;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.instapage.profile.BTUser;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.instapage.view.CustomStyleDialog;

public class SettingActivity extends FullscreenActivity {

	private final static String TAG = "SettingActivity";

	private FrameLayout btnBack;

	private LinearLayout lyLogin;

	private TextView currentVersion;
	private RelativeLayout dialogLayout;
	private Dialog dialog;
	private Context mContext;


	private TextView txtLogin;

	protected FrameLayout cancelLogin;

	private FrameLayout backLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);
		// Kept so the anonymous listeners can hand the activity to the dialog builder.
		mContext = this;
		// initView must come first, because initData writes into the views it looks up.
		initView();
		initData();

	}

	public void initData() {

		String version = TCommUtil.getAppVersion();

		// The version string is appended directly to the localized label.
		currentVersion.setText(getResources().getString(R.string.current_version) + version);

		// The label is set once here from the login state at creation; after that only the logout
		// confirmation changes it.
		if (UserManager.getInstance().isLoginSuccess()) {
			txtLogin.setText( getResources().getString(R.string.login_out));
		} else {
			txtLogin.setText(getResources().getString(R.string.login));
		}

	}

	public void initView() {
		btnBack = (FrameLayout) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		lyLogin = (LinearLayout) findViewById(R.id.ly_login);
		lyLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出登陆
				
				
				if (UserManager.getInstance().isLoginSuccess()) {
					CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(mContext);
			        builder.setTitle(R.string.tips);
					builder.setMessage(R.string.login_out);
					// In this dialog the negative slot carries the OK label and performs the
					// logout, while the positive slot carries Cancel and only closes.
					builder.setNegativeButton(R.string.ok,
			                new android.content.DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int which) {

			                    	FlurryAgent.logEvent("logout");
			    					exitAccredit();
			    					// Resetting the label means a second tap finds the user logged
			    					// out and just leaves the screen.
			    					txtLogin.setText(getResources().getString(R.string.login));
			                    	
			    					Intent intent = new Intent("NOTICE_USER_LOGOUT");
			    					sendBroadcast(intent);
			    					
			                        dialog.dismiss();
			                    }
			                });
					
					builder.setPositiveButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (dialog != null) {
										dialog.dismiss();
									}
								}
							});
					CustomStyleDialog mdialog = builder.create();
					// An outside touch cannot close the confirmation; one of its two buttons must
					// be chosen.
					mdialog.setCanceledOnTouchOutside(false);
					mdialog.show();
					
				} else {
					// With no login, tapping the row acts like back, including the slide-out
					// animation.
					SettingActivity.this.onBackPressed();
				}
			}
		});

		currentVersion = (TextView) findViewById(R.id.txt_current_version);
		txtLogin = (TextView) findViewById(R.id.txt_login);

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 退出第三方登陆
	 */
	public void exitAccredit() {
		// The user record is read before loginoutUser runs at the end, since its userfrom field
		// picks the platform.
		BTUser user = UserManager.getInstance().getCurrentUser();
		Log.e(TAG, "SettingActivity"+ "exitAccredit btUser:" + user);
		Platform platform = null;
		if (user != null) {
			String platformStr = user.userfrom;
			Log.e(TAG, "SettingActivity" + "exitAccredit platformStr:" + platformStr);
			// Only the exact strings "wechat", "facebook" and "qq" map to a platform; any other
			// value leaves platform null, so only the local logout below happens.
			if (platformStr.equals("wechat")) {
				FlurryAgent.logEvent("logout wechat");
				platform = ShareSDK.getPlatform(this, Wechat.NAME);
			} else if (platformStr.equals("facebook")) {
				FlurryAgent.logEvent("logout facebook");
				platform = ShareSDK.getPlatform(this, Facebook.NAME);
			} else if (platformStr.equals("qq")) {
				FlurryAgent.logEvent("logout qq");
				platform = ShareSDK.getPlatform(this, QQ.NAME);
			}
		}

		// Platform authorization is cleared only when the platform reports a valid session.
		if (platform != null && platform.isValid()) {
			ShareSDK.removeCookieOnAuthorize(true);
			platform.removeAccount(true);
		}
		// The app's own login ends even when the platform's authorization is gone or unknown.
		UserManager.getInstance().loginoutUser();
		cleanNotification();
	}

	private void cleanNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);// 取消所有的通知
		nm.cancelAll();

		// Receivers registered for this action can react to the logout, in addition to the
		// NOTICE_USER_LOGOUT broadcast sent by the confirm handler.
		Intent intent = new Intent();
		intent.setAction("notification_message_logout");
		sendBroadcast(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the slide-out-right animation replaces the default closing
		// transition.
		overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
