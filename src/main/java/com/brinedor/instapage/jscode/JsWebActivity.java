/*
 * Shows a web page in a full-screen WebView with a like and comment bar, reading the page URL,
 * title, share JSON and item ids from the launching intent. onCreate loads the layout and wires
 * the like and comment buttons, then initView sets up the WebView and asks CommendManager for the
 * current like and reply counts before the URL is loaded. A like tap updates the shown count at
 * once and sends the request in the background. Like and comment taps by a user who is not logged
 * in open a ProfileFragment login screen and disable both buttons until the login screen calls
 * back or the activity resumes. A gesture on the intercept layout fades the bar in or out, a
 * finished page load fades it out after two seconds, and going back walks the WebView history
 * before loading about:blank, whose finished load closes the activity.
 */
package com.brinedor.instapage.jscode;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.instapage.CommendActivity;
import com.brinedor.instapage.FullscreenActivity;
import com.brinedor.instapage.R;
import com.brinedor.instapage.ShareAgainActivity;
import com.brinedor.instapage.Utils.FDeviceInfos;
import com.brinedor.instapage.common.AsyncHttpRequestCallBack;
import com.brinedor.instapage.profile.ProfileFragment;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.instapage.view.JsWebGestureDetector;
import com.brinedor.instapage.view.JsWebIntercept;
import com.brinedor.instapage.view.PopWindowDialog;
import com.loopj.android.http.RequestHandle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class JsWebActivity extends FullscreenActivity {

	private static final String TAG = "CommonWebActivity";
	
	/**
	 * URL through ALBUM_ID are intent extra keys read in onCreate; LIKE_NUM and REPLY_NUM also
	 * serve as the type selector passed to setReplyLikeNum.
	 */
	public static final String URL = "URL";
	public static final String TITLE = "TITLE";
	public static final String JSON_STRING = "JSON_STRING";
	public static final String WEB_ID = "WEB_ID";      //当前评论webId
	public static final String WEB_USER_ID = "WEB_USER_ID";	  //当前评论用户Id
	public static final String ALBUM_ID = "ALBUM_ID";    //专辑id
	public static final String LIKE_NUM = "LIKE_NUM";  //点赞数
	public static final String REPLY_NUM = "REPLY_NUM";  // 评论数
	public static final String IS_LIKED = "IS_LIKED"; // 点赞状态
	
	private Animator.AnimatorListener animatorListener;
	/**
	 * Holds this activity so anonymous listeners and the web client can use it as a Context and
	 * call finish on it.
	 */
	private JsWebActivity s_instance;
	
	private String title = "";    
	private String url = "";
	/**
	 * Stays null when the JSON_STRING extra is absent or fails to parse, and then the share option
	 * does nothing.
	 */
	private JSONObject jsonObject;
	private String webid = "";      //当前评论webId
	private String webuserid = "";	  //当前评论用户Id
	private String albumId = "";    //专辑id
	private Boolean isLiked = false;                 //当前点赞状态
	private int likeNum = 0;                         //点赞数
	private int replyCountNum = 0;                   //评论数  
	/**
	 * Count shown in the like label: seeded from the server value in setReplyLikeNum, then moved
	 * by one per local like or unlike in likeNumChange, while likeNum keeps the server value.
	 */
	private int recoredCurrentClikeLikeNum = 0;      //记录当前点赞数
	private WebView webView = null;
	private RelativeLayout rootView;
	private JsWebIntercept interceptLayout;
	private RelativeLayout likeCommendLayout; 
	// 布局控制
	private ImageView unLike;
	private ImageView commendImg;
	private TextView commendNumText;
	private TextView likeNumText;
	private FrameLayout commendNumLayout;
	private FrameLayout likeNumLayout;
	private FrameLayout btnMore;

	private PopWindowDialog dialog;
	private ProgressBar progressBar;

	private ProfileFragment profileFragment;
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_instance = this;
		 
		if (getIntent() != null) {
			if (getIntent().hasExtra(URL)) {
			    url = getIntent().getStringExtra(URL);
			}
			if (getIntent().hasExtra(TITLE)) {
			    this.title = getIntent().getStringExtra(TITLE);
			}
			if (getIntent().hasExtra(JSON_STRING)) {
				String jsonString = getIntent().getStringExtra(JSON_STRING);
				// A malformed JSON string is ignored, leaving jsonObject null.
				try {
					jsonObject = new JSONObject(jsonString);
				} catch (Exception e) {
				}
			}
			if (getIntent().hasExtra(WEB_ID)) {
				this.webid = getIntent().getStringExtra(WEB_ID);
			}
			if (getIntent().hasExtra(WEB_USER_ID)) {
				this.webuserid = getIntent().getStringExtra(WEB_USER_ID);
			}
			if (getIntent().hasExtra(ALBUM_ID)) { // 专辑id
				this.albumId = getIntent().getStringExtra(ALBUM_ID);
			}
		}

		// 给特定的专辑 设置不同样式的界面
		if (!albumId.equals("11")) {
			// Only the album id "11" selects the alternate layout; any other value, including the
			// default empty string, uses the standard one. Both layouts must contain every view id
			// looked up below.
			setContentView(R.layout.activity_common_webview); // 默认的
		} else {
			setContentView(R.layout.activity_common_webview_film); // 特定
		}
		fragmentManager =  getSupportFragmentManager();
		// 根布局
		rootView = (RelativeLayout) this.findViewById(R.id.root_view);
		interceptLayout = (JsWebIntercept) this
				.findViewById(R.id.intercept_layout);
		// Gestures detected on the intercept layout go to interceptListener, which toggles the
		// like and comment bar.
		interceptLayout.createGesture(interceptListener);

		TextView txtTitle = (TextView) findViewById(R.id.txt_title);
		progressBar = (ProgressBar) findViewById(R.id.ss_htmlprogessbar);
		// 开始 进度条显示
		progressBar.setVisibility(View.VISIBLE);

		commendNumLayout = (FrameLayout) this.findViewById(R.id.text_commend_layout);
		commendNumText = (TextView) this.findViewById(R.id.text_commend_num);
		commendImg = (ImageView) this.findViewById(R.id.commend_img);
		likeCommendLayout = (RelativeLayout) this.findViewById(R.id.like_commend_layout);
		likeNumLayout = (FrameLayout) this.findViewById(R.id.text_like_layout);
		likeNumText = (TextView) this.findViewById(R.id.text_like_num);
		unLike = (ImageView) this.findViewById(R.id.btn_unlike);
        
		// 点赞或取消点赞
        unLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The icon and count change before the server replies, and the callback ignores
				// the result, so a failed request leaves the local state as changed.
				if (UserManager.getInstance().isLoginSuccess()) {
					if (isLiked) {
						isLiked = false;
                        unLike.setImageResource(R.drawable.btn_unlike_web);
					} else {
						isLiked = true;
						unLike.setImageResource(R.drawable.btn_like_web);
					}
					
					likeNumChange(isLiked);
					CommendManager.getInstance().sendLikeRequest(isLiked, webid,
							webuserid,
							new AsyncHttpRequestCallBack.BooleanCallBack() {
								@Override
								public void requestCompleted(boolean isSucess,
										RequestHandle client) {
								}
							});
				}else{
					// Not logged in: the login fragment is shown, and both buttons stay disabled
					// until its back callback or onResume enables them again.
					disPlayloginUI();
					
					isBtnEnabled(false);
				}
			}
		});

        // 评论按钮点击响应
        commendImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserManager.getInstance().isLoginSuccess()) {
					// The comment screen gets the same web and user ids under keys equal to WEB_ID
					// and WEB_USER_ID.
					Intent intent = new Intent(JsWebActivity.this,CommendActivity.class);
					intent.putExtra("WEB_ID", webid);
					intent.putExtra("WEB_USER_ID", webuserid);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
				}else {
					
					isBtnEnabled(false);
					
					disPlayloginUI();
				}
			}
		});

		// initView must run before the loadUrl below, because the webView field is only assigned
		// inside initWebView.
		initView();
		animatorListener = initAnimationListener();

		txtTitle.setText(!TextUtils.isEmpty(title) ? title : "");
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	// 登陆或评论 页面打开 与 关闭 时 设置评论按钮或者点赞按钮的状态
	public void isBtnEnabled(boolean flag){
		// Disabled buttons ignore taps, so no second login or comment screen opens while one is
		// up; onResume and the login back callback pass true.
		commendImg.setEnabled(flag);
		unLike.setEnabled(flag);
	}
	
	
	/**
	 * Builds the one listener attached to every show and hide fade; its onAnimationEnd sets the
	 * final visibility.
	 */
	public Animator.AnimatorListener initAnimationListener(){
		Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				Log.v(TAG, TAG +"::::"+"onAnimationStart"+"::::");
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				Log.v(TAG, TAG +"::::"+"onAnimationRepeat"+"::::");
				
			}
			
			// The alpha animation only fades the layout. Its visibility is set here once the fade
			// ends, so a hide fade leaves it INVISIBLE and a show fade leaves it VISIBLE. The
			// listener is shared by both animations and reads the direction from the final alpha.
			@Override
			public void onAnimationEnd(Animator animation) {
				Log.v(TAG, TAG +"::::"+"onAnimationEnd"+"::::");
				if (likeCommendLayout.getAlpha() == 0f) {
					likeCommendLayout.setVisibility(View.INVISIBLE);
				}else{
					likeCommendLayout.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				Log.v(TAG, TAG +"::::"+"onAnimationCancel"+"::::");
			}
		};
		return animatorListener;
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the comment or share screen re-enables buttons that a logged-out tap
		// disabled.
		isBtnEnabled(true);
	}
	
	// 获取回复数及点赞数
	public void requestReplyNumAndLikeNum() {
		// Both counts arrive as strings, so each goes through the digit check in setReplyLikeNum;
		// the liked flag from the server replaces the local one and picks the matching icon.
		CommendManager.getInstance().requestReplyNumAndLikeNum(this.webid,
				this.webuserid,
				new AsyncHttpRequestCallBack.ReportNumLikeNumCall() {
					@Override
					public void reportNumLikeNumCall(Boolean isSuccess,
							String likeNum, String reportNum, boolean isLiked) {
						if (isSuccess == true) {

							Log.e(TAG, TAG + ":::likeNum::::" + likeNum);
							setReplyLikeNum(likeNum, LIKE_NUM);

							Log.e(TAG, TAG + ":::replyNum::::" + reportNum);
							setReplyLikeNum(reportNum, REPLY_NUM);

							if (isLiked == true) {
								unLike.setImageResource(R.drawable.btn_like_web);
							} else {
								unLike.setImageResource(R.drawable.btn_unlike_web);
							}

							// The callback parameter shadows the field, so the outer instance is
							// named explicitly.
							JsWebActivity.this.isLiked = isLiked;
						}
					}
				});
	}

	// 动态设置评论数和点赞数
	public void setReplyLikeNum(String num, String type) {

		// 判断num是否为空，再用正则检查num的格式
		if (num.length() > 0) {

			// \D+ finds any non-digit character, so only plain digit strings are parsed: "42" sets
			// a count of 42, while "-1", " 3" or "4.0" are logged as a format error and leave the
			// label unchanged. An empty string is skipped entirely.
			String rex = "\\D+";
			Pattern pattern = Pattern.compile(rex);
			Matcher matcher = pattern.matcher(num);

			// 返回ture说明是格式错误了
			if (matcher.find()) {
				Log.e(TAG, TAG + ":::" + LIKE_NUM + "::::" + "格式错误");
			} else {
				// 设置当前控件的赞数
				if (type.equals(LIKE_NUM)) {

					// A digit string past the int range, such as "3000000000", makes parseInt
					// throw NumberFormatException.
					this.likeNum = Integer.parseInt(num);

					// 点赞数
					recoredCurrentClikeLikeNum = likeNum;

					// A count of 0 hides the label box, so no zero is displayed.
					hideLikeNum(likeNumLayout, recoredCurrentClikeLikeNum);
					likeNumText
							.setText(!TextUtils.isEmpty(String
									.valueOf(recoredCurrentClikeLikeNum)) ? String
									.valueOf(recoredCurrentClikeLikeNum) : "0");

				} else if (type.equals(REPLY_NUM)) {

					// 评论数
					this.replyCountNum = Integer.parseInt(num);
					hideLikeNum(commendNumLayout, replyCountNum);
					commendNumText
							.setText(!TextUtils.isEmpty(String
									.valueOf(replyCountNum)) ? String
									.valueOf(replyCountNum) : "0");
				}
			}
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebView() {
		// The WebView is set up before the counts request and before onCreate loads the URL.
		this.webView = (WebView) findViewById(R.id.webview);
		webView.requestFocus();

		WebSettings websettings = webView.getSettings();

		// JavaScript runs, pages use their viewport meta width and are scaled to fit, and zoom is
		// off.
		websettings.setJavaScriptEnabled(true);
		websettings.setUseWideViewPort(true);
		websettings.setLoadWithOverviewMode(true);
		websettings.setSupportZoom(false);
		websettings.setBuiltInZoomControls(false);

		websettings.setJavaScriptEnabled(true);
		websettings.setJavaScriptCanOpenWindowsAutomatically(true);
		websettings.setUseWideViewPort(true);
		websettings.setLoadWithOverviewMode(true);
		websettings.setAllowFileAccess(true);

		// Lets page media start without a tap on versions whose WebSettings offers this setting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			websettings.setMediaPlaybackRequiresUserGesture(false);
		}

		// Appends an app tag and the app version to the default user agent, so served pages can
		// tell requests come from this app.
		String ua = websettings.getUserAgentString();
		websettings.setUserAgentString(ua + " brinedor/mypage/"
				+ FDeviceInfos.getAppVer(getApplicationContext()));
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());
	}

	private void initView() {

		Button btnBack = (Button) findViewById(R.id.btn_cancel);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btnMore = (FrameLayout) findViewById(R.id.btn_more);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap and kept in the dialog field; its two buttons,
				// share and report, are routed through buttonListener.
				PopWindowDialog.Builder builder = new PopWindowDialog.Builder(s_instance);
				builder.setButtonAtrr(s_instance.getResources().getText(R.string.share).toString(), s_instance.getResources().getText(R.string.report).toString());
				builder.setListener(buttonListener);
				dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});

		initWebView();
		loginListener();
		// Counts are fetched as soon as the views exist; the callback updates the bar whenever the
		// reply comes.
		requestReplyNumAndLikeNum();
	}

	
	/**
	 * Returns a new listener on each call; backCallListener re-enables the like and comment
	 * buttons when the login fragment calls it.
	 */
	public ProfileFragment.LoginListener loginListener(){
		// 登陆监听
		ProfileFragment.LoginListener listener = new ProfileFragment.LoginListener() {
					
					@Override
					public void upLoadCall() {
					}
					
					@Override
					public void backCallListener() {
						isBtnEnabled(true);
					}
				};
		
		return listener;
	}
	
	// 举报按钮点击响应
	private void onReportAlbumClicked() {
		// Report requires login; only a successful report shows a toast, and a failed one shows
		// nothing.
		if (UserManager.getInstance().isLoginSuccess()) {
			CommendManager.getInstance().sendReportMessage(webid,
					new AsyncHttpRequestCallBack.ReportItemCall() {
						@Override
						public void reportItemCall(Boolean isSuccess) {
							if (isSuccess) {
								Toast.makeText(s_instance, R.string.report_success, Toast.LENGTH_SHORT).show();
							} 
						}
					});
		}else {
			
			disPlayloginUI();
		}
	}

	
	// 分享按钮点击响应
	private void onShareButtonClicked() {
		// Without a parsed share JSON, the share option does nothing.
		if (jsonObject != null) {			
			Intent intent = new Intent(this, ShareAgainActivity.class);
			intent.putExtra(JSON_STRING, jsonObject.toString());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
		}
	}
	
	// 1 为分享，2 为举报
	PopWindowDialog.ButtonListener buttonListener = new PopWindowDialog.ButtonListener() {

		// The dialog is dismissed before either action so it does not stay over the next screen;
		// any other button type only dismisses it.
		public void listenrCall(int buttonType, Dialog dialog) {
			if (dialog != null) {
				dialog.dismiss();
			}

			if (PopWindowDialog.BUTTON_ONE_TYPE == buttonType) {
				onShareButtonClicked();
			} else if (PopWindowDialog.BUTTON_TWO_TYPE == buttonType) {
				onReportAlbumClicked();
			}
		}

	};
	
	JsWebGestureDetector.InterceptListener interceptListener = new JsWebGestureDetector.InterceptListener() {
		
		@Override
		public void interceptListenerCall() {
			
			// The direction comes from visibility, which changes only when a fade ends, so a
			// second gesture during a 300 ms hide fade still sees VISIBLE and starts another hide
			// rather than a show.
			if (likeCommendLayout.getVisibility() == View.VISIBLE) {
				playHideAnimation(likeCommendLayout); //隐藏 图层设置的动画
			}else{
				playShowAnimation(likeCommendLayout); //显示 图层设置的动画
			}
		}
	};

	@Override
	public void onDestroy() {
		// The web clients are cleared before destroy so the WebView no longer calls into this
		// activity; any exception here, including one from super.onDestroy, is swallowed.
		try {
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.removeAllViews();
			webView.destroyDrawingCache();
			webView.clearHistory();
			webView.destroy();
			webView = null;
			super.onDestroy();
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		// With no history left, loading about:blank is how the activity exits: onPageFinished sees
		// that URL and finishes with the slide-out animation.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			webView.loadUrl("about:blank");
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, final String url) {
			super.onPageFinished(view, url);
			Log.v(TAG, TAG + "onPageFinished " + url);

			// Matches the blank page loaded by onBackPressed, ignoring case; finish runs through
			// runOnUiThread on the stored instance.
			if (url.equalsIgnoreCase("about:blank")) {
				JsWebActivity.this.s_instance.runOnUiThread(new Runnable() {
					public void run() {
						JsWebActivity.this.s_instance.finish();
						JsWebActivity.this.s_instance.overridePendingTransition(
								R.anim.hold, R.anim.slide_out_right);
					}
				});
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.v(TAG, TAG + " MyWebViewClient onPageStarted url: " + url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.v(TAG, TAG + " MyWebViewClient onReceivedError url: "
					+ failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			Log.v(TAG, TAG + " MyWebViewClient onProgressChanged newProgress: "
					+ newProgress);

			// Progress runs from 0 to 100; at 100 the progress bar is removed, and two seconds
			// later the like and comment bar fades out.
			progressBar.setProgress(newProgress);

			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
				
				new Handler().postDelayed(new Runnable() {
					public void run() {
						playHideAnimation(likeCommendLayout);
					}
				}, 2000);
			}
		}
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}
	
	// 动态设置点赞数 及评论布局的显示与隐藏
	public void hideLikeNum(View v,int count){
		// A zero or negative count hides the view but keeps its space, since INVISIBLE is used
		// rather than GONE; for example, a reply count of 0 hides the reply box.
		if (count <= 0) {
			v.setVisibility(View.INVISIBLE);
		}else{
			v.setVisibility(View.VISIBLE);
		}
	}
	
	// 点赞数加减
	public void likeNumChange(boolean isLike){
		if (isLike) {
			// Moves the shown count by one: a like on 5 shows 6, and an unlike then returns it to
			// 5; the server value in likeNum is not touched.
			recoredCurrentClikeLikeNum = recoredCurrentClikeLikeNum + 1;
		} else {
			recoredCurrentClikeLikeNum = recoredCurrentClikeLikeNum - 1;
		}
		likeNumText.setText(String.valueOf(recoredCurrentClikeLikeNum));
		hideLikeNum(likeNumLayout, recoredCurrentClikeLikeNum);
	}
	
	// 未登录状态执行登陆界面切换
	public void disPlayloginUI(){
		// Each call adds a new ProfileFragment over R.id.content with loginType LOGINTYPE_LIKE,
		// whichever button caused it, and hooks its callback to re-enable the buttons.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.hold);
		
		Bundle bundle = new Bundle();
		bundle.putString("loginType", "LOGINTYPE_LIKE");
		profileFragment = ProfileFragment.getInstance("isEnterLogin",bundle);
		profileFragment.setLoginCallListener(loginListener());
		transaction.add(R.id.content, profileFragment);
		
		transaction.show(profileFragment);
		
		transaction.commit();
	}
	
	// 显示动画
	public  void playShowAnimation(View view){
		// The fade starts from alpha 0 even if the view is mid-fade, so the bar jumps to
		// transparent before fading in over 300 ms.
		ObjectAnimator oa = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
		oa.setDuration(300);
		oa.addListener(animatorListener);
		oa.start();
	}
	
	// 隐藏动画
	public  void playHideAnimation( View view){
		// Mirrors the show fade, going from alpha 1 to 0 in 300 ms, after which the shared
		// listener sets the view INVISIBLE.
		ObjectAnimator oa = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
		oa.setDuration(300);
		oa.addListener(animatorListener);
		oa.start();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

}
