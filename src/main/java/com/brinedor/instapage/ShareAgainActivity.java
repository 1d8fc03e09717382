/*
 * Reads an album's link, icon URL and title from a JSON intent extra, starts loading the icon in
 * the background, and shows share buttons plus copy-link and back. Each share button first checks
 * that the target app's package is installed, then showShare builds parameters for that platform.
 * Most platforms go through ShareSDK with a listener that posts cancel and error results to
 * UIHandler, which hands them back to handleMessage as toasts. WechatMoments is sent straight
 * through the WeChat API and Facebook through FaceBookShareHelpr, whose uiHelper receives this
 * activity's lifecycle calls. The icon bitmap is shared state that is filled whenever the load
 * finishes, so a share made earlier carries no bitmap thumbnail.
 */
package com.brinedor.instapage;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.line.Line;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.flurry.android.FlurryAgent;
import com.brinedor.ablum.albumpage.FaceBookShareHelpr;
import com.brinedor.instapage.Utils.TBitmapUtility;
import com.brinedor.instapage.view.SAutoBgButton;
import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share screen for an album link that already exists. The intent extra "JSON_STRING" must hold
 * "url", "icon" and "title" (or "ablumTitle", as discover items carry it). It implements Handler.Callback so that share-listener results posted
 * through UIHandler come back to handleMessage on the main thread.
 */
public class ShareAgainActivity extends FullscreenActivity implements Handler.Callback  {

	/**
	 * Used only by the log line in sharetoFacebook.
	 */
	private static final String TAG = "ShareActivity";
	private IWXAPI api;
	/**
	 * Set first in onCreate; anonymous listeners use it as their Context and as the
	 * Handler.Callback given to UIHandler.
	 */
	private ShareAgainActivity s_instance;
	private static final int SHARE_SUCCESS = 1;
	/**
	 * Message codes posted by the share listener and matched in handleMessage.
	 */
	private static final int SHARE_CANCEL = 2;
	private static final int SHARE_ERROR = 3;

	private String albumInfo;
	private String previewUrl;
	private String iconUrl;
	private String shareTitle;

	/**
	 * Filled asynchronously by the image loader; stays null until the load completes, and for good
	 * if it fails or is cancelled.
	 */
	private Bitmap iconBitmap;

	private SAutoBgButton backBtn;
	private SAutoBgButton btnWeixin;
	private SAutoBgButton btnFriend;
	private SAutoBgButton btnQQ;
	private SAutoBgButton btnQQone;
	private SAutoBgButton btnXinLang;
	private SAutoBgButton btnFaceBook;
	private SAutoBgButton btnTW;
	private SAutoBgButton btnLine;

	private FrameLayout copyBtn;

	private FaceBookShareHelpr faceBookShareHelpr;
	private FragmentManager fragmentManager;
	private Bundle curBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_instance = this;
		curBundle = savedInstanceState;
		fragmentManager = getSupportFragmentManager();
		// This IWXAPI is used only on the WechatMoments path; every other platform goes through
		// ShareSDK or the Facebook helper.
		api = WXAPIFactory.createWXAPI(s_instance, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		Intent it = getIntent();
		if (it != null) {
			albumInfo = it.getStringExtra("JSON_STRING");
		}
		// A missing key only prints the exception and leaves every field after it null; for
		// example, if "icon" is absent, previewUrl is set but iconUrl and shareTitle stay null.
		try {
			JSONObject album = new JSONObject(albumInfo);
			previewUrl = album.getString("url");
			iconUrl = album.getString("icon");
			// "title" wins when both keys exist; if neither exists getString throws and shareTitle
			// stays null.
			shareTitle = album.has("title") ? album.getString("title") : album.getString("ablumTitle");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Loading runs asynchronously and onCreate carries on; only the completion callback stores
		// the bitmap.
		ImageLoader.getInstance().loadImage(iconUrl,
				new ImageLoadingListener() {
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						iconBitmap = loadedImage;
					}
				});

		setContentView(R.layout.activity_share);
		((ImageView)findViewById(R.id.btn_home)).setVisibility(View.GONE);
		// Initialised before initView wires the buttons that use it, and stopped in onDestroy.
		ShareSDK.initSDK(this);
		initView();

		// Built after the layout exists; every lifecycle override below dereferences its uiHelper,
		// so it must be set before onResume runs.
		faceBookShareHelpr = new FaceBookShareHelpr(this,curBundle);

	}

	/**
	 * Returns null while the icon has not loaded. Both callers pass 114 and 114, so the order of
	 * the two sizes does not matter there.
	 */
	public Bitmap scaleDefaultImage(int height, int width) {
		return createTransformedBitmap(height, width, this.iconBitmap);
	}

	/**
	 * Draws the whole source into the rectangle that TBitmapUtility.maxRectForRect picks inside
	 * the target bounds, on a new bitmap of the source's config; the canvas outside that rectangle
	 * stays empty. A null source gives null.
	 */
	public Bitmap createTransformedBitmap(int height, int width,
			Bitmap sourceBitmap) {

		Bitmap newBitmap = null;
		if (sourceBitmap != null) {
			newBitmap = Bitmap.createBitmap(height, width,
					sourceBitmap.getConfig());
			Canvas canvas = new Canvas(newBitmap);
			Rect newBitmapRect = new Rect(0, 0, width, height);
			Rect rect = new Rect(0, 0, sourceBitmap.getWidth(),
					sourceBitmap.getHeight());
			Rect newRect = TBitmapUtility
					.maxRectForRect(newBitmapRect, rect);
			// A null source rect draws the entire source bitmap; a null paint uses default
			// drawing.
			canvas.drawBitmap(sourceBitmap, null, newRect, null);
		}

		return newBitmap;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The Facebook helper's state is saved into the same bundle before the superclass saves
		// its own.
		faceBookShareHelpr.uiHelper.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	public void initView() {
		btnWeixin = (SAutoBgButton) findViewById(R.id.btn_weixin);
		btnFriend = (SAutoBgButton) findViewById(R.id.btn_friend);
		btnFaceBook = (SAutoBgButton) findViewById(R.id.btn_facebook);
		btnQQ = (SAutoBgButton) findViewById(R.id.btn_qq);
		btnQQone = (SAutoBgButton) findViewById(R.id.btn_qqone);
		btnXinLang = (SAutoBgButton) findViewById(R.id.btn_xinlang);
		btnTW = (SAutoBgButton) findViewById(R.id.btn_tw);
		btnLine = (SAutoBgButton) findViewById(R.id.btn_line);

		// All eight share buttons share one listener, which dispatches on the view id.
		btnWeixin.setOnClickListener(listener);
		btnFriend.setOnClickListener(listener);
		btnFaceBook.setOnClickListener(listener);
		btnQQ.setOnClickListener(listener);
		btnQQone.setOnClickListener(listener);
		btnXinLang.setOnClickListener(listener);
		btnTW.setOnClickListener(listener);
		btnLine.setOnClickListener(listener);

		backBtn = (SAutoBgButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so that the hold and slide-out pair is the exit
				// animation.
				overridePendingTransition(R.anim.hold,
						R.anim.push_up_outbottom);
			}
		});

		copyBtn = (FrameLayout) findViewById(R.id.btn_copy);
		copyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) s_instance.getSystemService(Context.CLIPBOARD_SERVICE);
				// previewUrl is null when the intent had no usable JSON or no "url" key.
				if (previewUrl == null) {
					Toast.makeText(s_instance, R.string.cannot_copy_to_the_pasteboard, Toast.LENGTH_SHORT).show();
				} else {
					cmb.setText(previewUrl);
					Toast.makeText(s_instance, R.string.already_copy_to_the_pasteboard, Toast.LENGTH_SHORT).show();
					FlurryAgent.logEvent("Copy link to ClipBoard");
				}

			}
		});

	}

	/**
	 * Each case shares only when the app is installed; otherwise isAppInstalled has already shown
	 * a toast. The map gets its "Share Type" entry only on a share, so a click for a missing app
	 * still logs the event with an empty map.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Map<String, String> map = new HashMap<String, String>();
			switch (v.getId()) {
			case R.id.btn_weixin:
				if (isAppInstalled(s_instance, "com.tencent.mm")) {
					showShare(Wechat.NAME);
					map.put("Share Type", Wechat.NAME);
				}
				break;
			case R.id.btn_friend:
				if (isAppInstalled(s_instance, "com.tencent.mm")) {
					showShare(WechatMoments.NAME);
					map.put("Share Type", WechatMoments.NAME);
				}
				break;
			case R.id.btn_qq:
				if (isAppInstalled(s_instance, "com.tencent.mobileqq")) {
					showShare(QQ.NAME);
					map.put("Share Type", QQ.NAME);
				}
				break;
			case R.id.btn_qqone:
				if (isAppInstalled(s_instance, "com.qzone")) {
					showShare(QZone.NAME);
					map.put("Share Type", QZone.NAME);
				}
				break;
			case R.id.btn_xinlang:
				if (isAppInstalled(s_instance, "com.sina.weibo")) {
					showShare(SinaWeibo.NAME);
					map.put("Share Type", SinaWeibo.NAME);
				}
				break;
			case R.id.btn_facebook:
				if (isAppInstalled(s_instance, "com.facebook.katana")) {
					showShare(Facebook.NAME);
					map.put("Share Type", Facebook.NAME);
				}
				break;
			case R.id.btn_line:
				if (isAppInstalled(s_instance, "jp.naver.line.android")) {
					showShare(Line.NAME);
					map.put("Share Type", Line.NAME);
				}
				break;
			case R.id.btn_tw:
				if (isAppInstalled(s_instance, "com.twitter.android")) {
					showShare(Twitter.NAME);
					map.put("Share Type", Twitter.NAME);
				}
				break;
			default:
				break;
			}

			FlurryAgent.logEvent("Share to", map);
		}
	};

	/**
	 * The parameter holds any platform NAME. Wechat goes through ShareSDK,
	 * while WechatMoments is sent straight through IWXAPI to the timeline scene. SinaWeibo,
	 * Twitter and Line carry previewUrl inside the text instead of as a separate link field.
	 */
	private void showShare(String platform) {
		Platform.ShareParams sp = new Platform.ShareParams();
		Platform plat;

		// Matched by equals on the platform NAME; a name not listed here does nothing.
		if (platform.equals(Wechat.NAME)) {
			plat = ShareSDK.getPlatform(Wechat.NAME);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setUrl(previewUrl);
			sp.setText(getResources().getString(R.string.check_out_mypage) + shareTitle);
			sp.setTitle(getResources().getString(R.string.my_app_name) + "-"
					+ getResources().getString(R.string.mypage_let_moments_become_alive));
			// Passes null image data if the icon has not loaded yet.
			sp.setImageData(scaleDefaultImage(114, 114));
			plat.setPlatformActionListener(initPlatLoginLisener());
			plat.share(sp);
		} else if (platform.equals(QQ.NAME)){
			plat = ShareSDK.getPlatform(QQ.NAME);
			// QQ and QZone carry the link through setTitleUrl and the icon by URL, so they do not
			// depend on iconBitmap.
			sp.setTitleUrl(previewUrl);
			sp.setText(getResources().getString(R.string.check_out_mypage) + shareTitle);
			sp.setTitle(getResources().getString(R.string.my_app_name) + "-"
					+ getResources().getString(R.string.mypage_let_moments_become_alive));
			sp.setTitle(getResources().getString(R.string.my_app_name) + "-"
					+ getResources().getString(R.string.mypage_let_moments_become_alive));
			sp.setImageUrl(iconUrl);

			plat.setPlatformActionListener(initPlatLoginLisener());
			plat.share(sp);
		} else if (platform.equals(WechatMoments.NAME)) {

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = previewUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			// Unlike the ShareSDK path, the "check out" text plus shareTitle becomes the title
			// here and the app tagline becomes the description.
			msg.title = getResources().getString(R.string.check_out_mypage) + shareTitle;
			msg.description = getResources().getString(R.string.my_app_name) + "-"
					+ getResources().getString(R.string.mypage_let_moments_become_alive);

			// The icon may not have loaded yet, in which case no thumbnail is sent
			Bitmap thumb = scaleDefaultImage(114, 114);
			if (thumb != null) {
				// needRecycle is false, so the scaled thumbnail is not recycled here.
				msg.thumbData = bmpToByteArray(thumb, false);
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction id is "webpage" followed by the current time in milliseconds.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// The timeline scene posts to Moments rather than to a single chat.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);

		} else if (platform.equals(Facebook.NAME)) {
			sharetoFacebook(previewUrl);
		} else if (platform.equals(QZone.NAME)) {
			plat = ShareSDK.getPlatform(QZone.NAME);
			sp.setTitleUrl(previewUrl);
			sp.setText(getResources().getString(R.string.check_out_mypage) + shareTitle);
			sp.setTitle(getResources().getString(R.string.my_app_name) + "-"
					+ getResources().getString(R.string.mypage_let_moments_become_alive));
			sp.setImageUrl(iconUrl);

			plat.setPlatformActionListener(initPlatLoginLisener());
			plat.share(sp);
		} else if (platform.equals(SinaWeibo.NAME)) {
			plat = ShareSDK.getPlatform(SinaWeibo.NAME);
			// The text is the "check out" string followed directly by the link, not by shareTitle.
			sp.setText(getResources().getString(R.string.check_out_mypage) + previewUrl);
			sp.setTitle(getResources().getString(R.string.my_app_name) + "-"
					+ getResources().getString(R.string.mypage_let_moments_become_alive));
			sp.setImageUrl(iconUrl);
			plat.setPlatformActionListener(initPlatLoginLisener());
			plat.share(sp);
		} else if (platform.equals(Twitter.NAME)) {
			plat = ShareSDK.getPlatform(Twitter.NAME);
			sp.setText(getResources().getString(R.string.check_out_mypage) + previewUrl);
			sp.setTitle(getResources().getString(R.string.my_app_name) + "-"
					+ getResources().getString(R.string.mypage_let_moments_become_alive));
			sp.setImageUrl(iconUrl);
			plat.setPlatformActionListener(initPlatLoginLisener());
			plat.share(sp);
		} else if (platform.equals(Line.NAME)) {
			plat = ShareSDK.getPlatform(Line.NAME);
			sp.setText(getResources().getString(R.string.check_out_mypage) + previewUrl);
			sp.setTitle(getResources().getString(R.string.my_app_name) + "-"
					+ getResources().getString(R.string.mypage_let_moments_become_alive));
			sp.setImageUrl(iconUrl);
			plat.setPlatformActionListener(initPlatLoginLisener());
			plat.share(sp);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Each lifecycle override forwards to the Facebook uiHelper before calling super, in the
		// same order for pause, stop and destroy.
		faceBookShareHelpr.uiHelper.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		faceBookShareHelpr.uiHelper.onPause();
        super.onPause();
	}

	@Override
	protected void onStop() {
		faceBookShareHelpr.uiHelper.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		faceBookShareHelpr.uiHelper.onDestroy();
		// Pairs with ShareSDK.initSDK in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Finishing with the exit animation is deferred by 150 ms on a Handler bound to the
			// main thread; the back event is not passed to super.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
					overridePendingTransition(R.anim.hold,
							R.anim.push_up_outbottom);
				}
			}, 150);

			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * onComplete only logs. Error and cancel post a message only for ACTION_SHARE, with s_instance
	 * as the callback, so the toast appears from handleMessage on the main thread; other actions
	 * are ignored.
	 */
	private PlatformActionListener initPlatLoginLisener() {
		PlatformActionListener lisener = new PlatformActionListener() {

			@Override
			public void onError(Platform platf, int arg1, Throwable arg2) {
				Log.i("", "onError");
				if (arg1 == Platform.ACTION_SHARE) {
					UIHandler.sendEmptyMessage(SHARE_ERROR, s_instance);
				}
			}

			@Override
			public void onComplete(Platform platf, int action,
					HashMap<String, Object> hash) {
				Log.i("", "onComplete");
			}

			@Override
			public void onCancel(Platform platf, int arg1) {
				Log.i("", "onCancel");
				if (arg1 == Platform.ACTION_SHARE) {
					UIHandler.sendEmptyMessage(SHARE_CANCEL, s_instance);
				}
			}
		};
		return lisener;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean handleMessage(Message msg) {
		Log.i("", "what = " + msg.what);
		switch (msg.what) {
		case SHARE_CANCEL: {
			Log.i("", "arg1 = 取消分享");
			Toast.makeText(this, R.string.cancel_share, Toast.LENGTH_SHORT)
					.show();

		}
			break;
		case SHARE_ERROR: {
			Log.i("", "arg1 = 分享失败");
			Toast.makeText(this, R.string.failure, Toast.LENGTH_SHORT).show();
		}
			break;
		}
		return false;
	}

	/**
	 * 判断手机是否安装某APP
	 */
	public boolean isAppInstalled(Context context, String packageName) {
		// Builds the list of every installed package name and then checks membership, so the cost
		// grows with the number of installed apps. The "not installed" toast is shown here, so
		// callers add none.
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		if (pName.contains(packageName))
			return true;
		else {
			Toast.makeText(s_instance, R.string.app_no_have_install,
					Toast.LENGTH_LONG).show();
			return false;
		}
	}

	private String buildTransaction(final String type) {
		// A null type yields the millisecond time alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Encodes as PNG, a lossless format for which the quality of 100 does not matter. Recycling
	 * happens only after compress, since compress still needs the pixels.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			// Closing a ByteArrayOutputStream has no effect; the bytes have already been copied
			// into result.
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private void sharetoFacebook(String shareUrl) {
		// Logged apart from the listener's "Share to" event, so a Facebook share records both
		// events.
		Map<String, String> map = new HashMap<String, String>();
		map.put("share", "facebook");
		FlurryAgent.logEvent("musicbook_shareEvent", map);
		Log.v(TAG, TAG + " sharetoFacebook:" + shareUrl);

		String shareLink = shareUrl;

		String shareContent = getResources().getString(R.string.my_app_name) + "-"
				+ getResources().getString(R.string.mypage_let_moments_become_alive);

		// A fixed name and empty caption and place are passed to the helper.
		String name = "myPage";
		String description = getResources().getString(R.string.check_out_mypage) + shareTitle;
		// appName carries the same app tagline that the other platforms use as their title.
		String appName = shareContent;
		String caption = "";
		String place = "";
		String iconUrl = this.iconUrl;// 封面图
		faceBookShareHelpr.shareToFaceBook(shareLink, name,
				description, appName, caption, place, iconUrl);
	}

}
