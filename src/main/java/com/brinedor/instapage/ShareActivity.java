/*
 * Turns the files listed in the launching intent into a saved, shareable page and then handles
 * sharing it. onCreate reads the intent extras and builds the views. It then does one of three
 * things: uploads at once for a logged-in user, asks a guest to log in or go on unsaved, or
 * restores the result of an earlier upload. A successful upload fills previewUrl, iconUrl and
 * urlId, which the share, copy, home and privacy paths all read. Until isUploadSuccess is true, a
 * share tap starts another upload instead of sharing. Share errors and cancels come back through
 * the ShareSDK listener to handleMessage as toasts.
 */
package com.brinedor.instapage;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.brinedor.comlib.util.ZipUtil;
import com.brinedor.instapage.Utils.TBitmapUtility;
import com.brinedor.instapage.common.SharedPreferencesUitl;
import com.brinedor.instapage.music.TMusicPlayManager;
import com.brinedor.instapage.profile.ProfileFragment;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.instapage.view.CustomStyleDialog;
import com.brinedor.instapage.view.ProgressHUD;
import com.brinedor.instapage.view.SAutoBgButton;
import com.brinedor.togglebutton.ToggleButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.mob.tools.utils.UIHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.cocos2dx.javascript.JSUtility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so the share listener can post SHARE_ERROR and SHARE_CANCEL through
 * UIHandler back to this activity's handleMessage.
 */
public class ShareActivity extends FullscreenActivity implements Handler.Callback {
    /**
     * Set to this in onCreate; anonymous callbacks use it as the Context for toasts, dialogs and
     * intents, where a bare this would mean the callback object.
     */
    private ShareActivity s_instance;
    /**
     * Turned true by the upload's progress callbacks and false when the upload ends either way;
     * the loading view's cancel handler cancels the request only while it is true.
     */
    private  boolean isUploading=false;
    private FrameLayout login, noLogin;
    private RelativeLayout mDialogLayout;
    private LinearLayout privateLayout;
    private FrameLayout rootLayout;
    /**
     * Sent as the "private" field by sharePage: 1 after the toggle reports checked, 0 after it
     * reports unchecked, and 0 before any change.
     */
    private int isPrivate=0;
    /**
     * True only after the server answers an upload with status "1"; a failed request resets it. It
     * is saved across recreation, and showShare checks it to choose between uploading and sharing.
     */
    private boolean isUploadSuccess=false;
    /**
     * From the "shareTitle" extra; before each upload an empty value is replaced by albumName, and
     * that replacement stays in the field for the share texts.
     */
    private String shareTitle;
    private FragmentManager fragmentManager;
    private ProfileFragment profileFragment;

    private Button againLogin;
    private TextView privateText;
    private TextView hintLabel;
    private ImageView hintIco;
    private SAutoBgButton btnWeixin;
    private SAutoBgButton btnFriend;
    private SAutoBgButton btnQQ;
    private SAutoBgButton btnQQone;
    private SAutoBgButton btnXinLang;
    private SAutoBgButton btnTW;
    private SAutoBgButton btnLine;
    private SAutoBgButton btnFaceBook;
    private SAutoBgButton backBtn;
    /**
     * From the "webid" extra, sent unchanged as the "webid" field of each upload.
     */
    private String webid;
    private ToggleButton toggleBtn;
    protected Bitmap bitmap;
    private IWXAPI api;
    private String albumId;
    private String albumName;
    /**
     * JSON array text from the "content" extra; createZipWithFile reads a "filePath" from each
     * element to find the files to zip.
     */
    private String contentString;
    /**
     * From the "share" extra; it travels as "parameter" in the uploadFiles object and reaches the
     * server as the "params" field.
     */
    private String shareString;
    private ImageView homeBtn;
    private static final String TAG="ShareActivity";
    /**
     * Page link returned by a successful upload, or restored from saved state; it stays null until
     * then, which is how the copy and home buttons tell that nothing has been saved.
     */
    private String previewUrl;
    private FrameLayout  copyBtn;
    /**
     * Server id of the uploaded page, 0 until an upload succeeds; sharePage sends it to say whose
     * privacy setting changes.
     */
    private int urlId;
    /**
     * Server URL of the uploaded cover, used as the share image by QQ, QZone, Weibo, Twitter, Line
     * and Facebook.
     */
    private String iconUrl;
    /**
     * The saved state given to onCreate, kept only to hand to the Facebook helper.
     */
    private Bundle curBundle;
    private FaceBookShareHelpr faceBookShareHelpr;
    /**
     * Message codes that the share listener posts through UIHandler and handleMessage switches on.
     */
    private static final int SHARE_SUCCESS = 1;
    private static final int SHARE_CANCEL = 2;
    private static final int SHARE_ERROR = 3;
    /**
     * Reset to "0" by each uploadZip and sent as the upload's "webkey" field.
     */
    private String webKey;
    /**
     * The one loading view at a time: showLoadingView dismisses any earlier one before making
     * another, and hideLoadingView sets it to null after dismissing.
     */
    private ProgressHUD hud;

    /**
     * Upper bound on the zip size that uploadZip will send, compared against File.length().
     */
    private static final long UPLOAD_FILE_MAX_VALUE = 5 * 1024 * 1024;

    /**
     * The Facebook helper is made last, after any upload has already begun, and the lifecycle
     * methods below rely on it having been created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_instance=this;
        // Kept so the Facebook helper at the end of onCreate gets the same saved state.
        curBundle=savedInstanceState;
        fragmentManager=getSupportFragmentManager();

        // The Wechat API object serves only the Moments share in showShare; Wechat chat and every
        // other platform go through ShareSDK.
        api = WXAPIFactory.createWXAPI(s_instance, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        //  创建网络请求
        client=new AsyncHttpClient();
        // The upload and sharePage share this client, and each cancels all of its outstanding
        // requests before posting, so starting one stops the other.
        postParams=new RequestParams();

        // Each extra read here is stored as given; an absent extra leaves its field null.
        Intent it = getIntent();
        if(it!=null){
            contentString = it.getStringExtra("content");
            albumName=it.getStringExtra("albumName");
            shareTitle=it.getStringExtra("shareTitle");
            shareString=it.getStringExtra("share");
            albumId=it.getStringExtra("albumId");
            webid = it.getStringExtra("webid");

        }

        // The layout must be set before initView, which looks up every button in it and would get
        // nulls otherwise.
        setContentView(R.layout.activity_share);

        //初始化分享服务
        ShareSDK.initSDK(this);
        // ShareSDK is started before any share can be tapped and stopped again in onDestroy.
        initView();
        // Only a fresh start uploads; after recreation the earlier result comes back from the
        // "saveUpdateState" bundle that onSaveInstanceState wrote, so the page is not sent twice.
        if (savedInstanceState == null) {
            if (!UserManager.getInstance().isLoginSuccess()){
                // Outside touches cannot close this dialog, so the guest must choose between going
                // on unsaved and logging in first.
                final Dialog dialog=new Dialog(s_instance,R.style.CustomDialog);
                dialog.setCanceledOnTouchOutside(false);
                View view= LayoutInflater.from(s_instance).inflate(R.layout.hint_login_view, null);
                dialog.setContentView(view);

                rootLayout=(FrameLayout)view.findViewById(R.id.root_layout);
                mDialogLayout=(RelativeLayout) view.findViewById(R.id.my_dialog);
                mDialogLayout.setAlpha(0.98f);
                noLogin=(FrameLayout)view.findViewById(R.id.not_login);
                login=(FrameLayout)view.findViewById(R.id.login);

                // Going on as a guest closes the dialog and uploads without account headers; an
                // exception before the request is sent shows the retry state through
                // uploadFailedToStart.
                noLogin.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (dialog!= null) {
                                dialog.dismiss();
                            }
                            uploadFiles();
                        } catch (IOException e) {
                            e.printStackTrace();
                            uploadFailedToStart();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            uploadFailedToStart();
                        }
                    }
                });
                // Logging in opens the profile fragment; the listener it gets calls upLoad when
                // the fragment invokes upLoadCall.
                login.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        disPlayloginUI();
                    }
                });
                dialog.show();
            }else {
                try {
                    uploadFiles();
                } catch (IOException e) {
                    e.printStackTrace();
                    uploadFailedToStart();
                } catch (JSONException e) {
                    e.printStackTrace();
                    uploadFailedToStart();
                }
            }
        } else {
            // Without the bundle, all upload fields keep their defaults and the views stay as
            // initView set them.
            Bundle bundle = savedInstanceState.getBundle("saveUpdateState");
            if (null != bundle)
            restoreState(bundle);
        }

        // Needs the activity and saved state; onSaveInstanceState and the lifecycle methods reach
        // into its uiHelper.
        faceBookShareHelpr=new FaceBookShareHelpr(this,curBundle);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The upload result goes under "saveUpdateState" in the same bundle to which the Facebook
        // helper then adds its own entries, before the superclass saves its state.
        outState.putBundle("saveUpdateState", saveState());
        faceBookShareHelpr.uiHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    //保存当前页面信息字典
    public Bundle saveState() {

        Bundle saveStatebundle = new Bundle();
        saveStatebundle.putString("url",previewUrl);
        saveStatebundle.putInt("urlId",urlId);
        saveStatebundle.putString("iconUrl",iconUrl);
        saveStatebundle.putBoolean("isSuccess",isUploadSuccess);

        return saveStatebundle;
    }

    //恢复数据
    public void restoreState(Bundle saveState) {
        previewUrl = saveState.getString("url");
        urlId = saveState.getInt("urlId");
        iconUrl = saveState.getString("iconUrl");
        isUploadSuccess = saveState.getBoolean("isSuccess");

        hideDisplayLoginElement(isUploadSuccess);
    }

    /**
     * Handle of the latest upload request; the loading view's cancel handler cancels it.
     */
    private RequestHandle requestHandle;
    private AsyncHttpClient client ;
    private RequestParams postParams;

    /**
     * Posts the page id and the current private flag to the privacy endpoint and toasts the
     * outcome; the toggle calls it on every change. Account headers go only for a logged-in user,
     * and an empty token or user id is swapped for a fixed marker string before sending.
     */
    public void sharePage(){
        client.cancelAllRequests(true);
        // Its own parameters, so none of the upload's fields go with it.
        RequestParams postParams = new RequestParams();
        String url= Constants.PRIVATE_URL;
        // urlId is 0 unless an upload succeeded or state was restored.
        postParams.put("id", urlId);
        postParams.put("private", isPrivate);

        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("album id", albumId);
        articleParams.put("private",String.valueOf(isPrivate));

        // The analytics event records the album id and the chosen privacy value.
        FlurryAgent.logEvent("album is private:", articleParams);

        if (UserManager.getInstance().isLoginSuccess()) {
            String token=UserManager.getInstance().getCurrentUser().userAccesstoken;
            String userId=UserManager.getInstance().getCurrentUser().userId;
            if (token.equalsIgnoreCase("")){
                token="TOKEN_IS_EMPTY";
            }
            if(userId.equalsIgnoreCase("")){
                userId="Id_IS_EMPTY";
            }
            client.addHeader("token", token);
            client.addHeader("device-id", UserManager.getUUID());
            client.addHeader("userId", userId);
        }
        client.post(url, postParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,  byte[] responseBody) {
                // The parsed object is never read, so success is toasted whatever the body holds;
                // a body that is not JSON only prints a stack trace.
                String  content= new String( responseBody);
                try {
                    JSONObject jsonObject= new JSONObject(content);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Toast.makeText(s_instance,R.string.set_success, 500).show();


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    Toast.makeText(s_instance,R.string.set_fail, 500).show();

            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }
        });


    }
    //  将作品信息上传到服务器
    public void uploadFiles() throws IOException, JSONException {
        // Decoded from firstpage.jpg in the swap directory; defaultIconImage returns null when
        // that file is missing.
        Bitmap icon=defaultIconImage();
        // An empty title falls back to the album name, and the change stays in the field for later
        // shares.
        if (shareTitle.equals("")) {
            shareTitle=albumName;
        }
        // The JSONObject only carries the values to uploadZip, which reads them back with get and
        // getString; it is never turned into text, so holding a Bitmap in it works.
        JSONObject dic=new JSONObject();
        try {
            dic.put("icon", icon);
            dic.put("title", shareTitle);
            dic.put("parameter",shareString);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        uploadZip(contentString,dic);

    }
    //缩放首页
    public Bitmap scaleDefaultImage(int width, int height){
        Bitmap icon=defaultIconImage();
        Bitmap tempBigmap=createTransformedBitmap(width,height,icon);
        return  tempBigmap;
    }

    /**
     * Makes a blank bitmap of the requested size with the source's pixel config and draws the
     * whole source, scaled, into the rectangle that TBitmapUtility.maxRectForRect computes from a
     * target rectangle and the source's bounds; any area outside that rectangle stays blank. A
     * null source gives null.
     */
    public Bitmap  createTransformedBitmap(int width,int height,Bitmap srcImage){
        Bitmap tempBigmap=null;
        if(srcImage!=null){
            tempBigmap= Bitmap.createBitmap(width, height,
                    srcImage.getConfig());
            Canvas canvas= new Canvas(tempBigmap);
            Rect targetRec=new Rect(0, 0, height, width);
            Rect srcRect=new Rect(0, 0, srcImage.getWidth(),srcImage.getHeight());
            Rect fitRect=TBitmapUtility.maxRectForRect(targetRec, srcRect);
            canvas.drawBitmap(srcImage,null,fitRect, null);

        }
        return  tempBigmap;
    }
    //  将压缩后的文件上传到服务器
    public void uploadZip(String fileString,JSONObject params) throws IOException, JSONException {
        JSONObject data=new JSONObject();
        // Every upload sends webkey "0".
        webKey="0";
        File zipFile = createZipWithFile(fileString);

        if (zipFile != null) {
            data.put("data", zipFile);
            // Uploads over 5 * 1024 * 1024 = 5,242,880 bytes are refused before any request is
            // sent, so no loading view stays and no upload state changes.
            if (zipFile.length()>UPLOAD_FILE_MAX_VALUE) {
                hideLoadingView();
                Toast.makeText(s_instance, getResources().getString(R.string.fileForbidden),Toast.LENGTH_SHORT).show();

            } else {
                data.put("icon", params.get("icon"));
                data.put("title", params.getString("title"));
                data.put("webkey", webKey);
                data.put("params", params.getString("parameter"));
                // Shown just before the post; both request callbacks hide it again.
                showLoadingView(getResources().getString(R.string.up_loading));
                postRequest(data);
            }
        }
    }
    //  创建网络请求并传输数据
    public void postRequest(JSONObject params) throws JSONException, FileNotFoundException {

        FlurryAgent.logEvent("UploadStart");
        client.cancelAllRequests(true);
        String url= Constants.UPLOAD_URL;

        // Token and user id are sent only for a logged-in user, but the device id is sent for
        // guests too.
        if (UserManager.getInstance().isLoginSuccess()) {
            client.addHeader("token",UserManager.getInstance().getCurrentUser().userAccesstoken);
            client.addHeader("userId",UserManager.getInstance().getCurrentUser().userId);
        }
        client.addHeader("device-id", UserManager.getUUID());
        postParams.put("webkey", params.getString("webkey"));

        if (params.get("data")!=null){
            // The zip goes as a file part under "pics", with the file name pics.zip.
            postParams.put("pics","pics.zip",(File)params.get("data"));
        }
        Bitmap bm = (Bitmap)params.get("icon");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The cover is re-encoded in memory as JPEG at quality 70 and streamed as icon.jpg, so no
        // temporary image file is written.
        bm.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        InputStream inputBm = new ByteArrayInputStream(baos.toByteArray());
        postParams.put("icon", inputBm, "icon.jpg");

        postParams.put("title",params.getString("title"));//分享标题
        postParams.put("params", params.getString("params"));//分享参数
        postParams.put("webid", this.s_instance.webid);
        Log.v(TAG, "ShareActivity postParams>>>>>>>" + postParams);
        // setTimeout takes milliseconds: 30 * 1000 = 30,000, so thirty seconds.
        client.setTimeout(30 * 1000);
        requestHandle=client.post(url, postParams,new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,  byte[] responseBody) {

                        // The loading view and upload flag are cleared before any body check, so
                        // an empty body ends the upload with no toast and no change to the views.
                        s_instance.hideLoadingView();
                        isUploading=false;

                        if(responseBody==null||responseBody.length==0){
                            return;
                        }

                        String dataRes=new String(responseBody);
                        Log.v(TAG, "ShareActivityupload finish with Success : " +dataRes );

                        try {
                            JSONObject ret= new JSONObject(dataRes);
                            // A reply without a "status" key counts as "0" and takes the failure
                            // branch.
                            String status="0";
                            if(ret.has("status")){
                                status=ret.getString("status");
                            }
                            if(!status.equalsIgnoreCase("1")){
                                Toast.makeText(ShareActivity.this.s_instance, R.string.upload_failed, 500).show();
                                hideDisplayLoginElement(false);
                            }else {
                                FlurryAgent.logEvent("UploadSuccess");
                                JSONObject data=new JSONObject();
                                // A missing "data", "url", "iconurl" or "id" throws JSONException,
                                // which is caught below and only printed; fields read before the
                                // missing key keep their new values, and isUploadSuccess does not
                                // change.
                                data=ret.getJSONObject("data");
                                s_instance.previewUrl=data.getString("url");
                                s_instance.iconUrl=data.getString("iconurl");
                                s_instance.urlId=data.getInt("id");
                                isUploadSuccess=true;

                                // The "processed" preference is set to true on every successful
                                // upload.
                                SharedPreferencesUitl.setUserDefaultBool("processed",true);
                                hideDisplayLoginElement(true);
                                Toast.makeText(ShareActivity.this.s_instance, R.string.upload_successfully, 500).show();
                            }
                        } catch (JSONException  e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                        s_instance.hideLoadingView();
                        isUploading=false;

                        Toast.makeText(s_instance, "Upload failed, try again later!",500).show();
                        Log.v(TAG, "ShareActivity upload failed!");
                        // A failed request clears any earlier success, so the next share tap
                        // uploads again.
                        isUploadSuccess=false;
                        hideDisplayLoginElement(false);
                        Map<String, String> articleParams = new HashMap<String, String>();
                        articleParams.put("upload_error", "upload_failed");
                        FlurryAgent.logEvent("FH5ADActivity_uploadError", articleParams);
                    }
                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                        // Set on each progress callback; the loading view's cancel handler checks
                        // this flag before cancelling the request.
                        isUploading=true;
                        super.onProgress(bytesWritten, totalSize);
                        // Percent sent, computed in doubles to avoid integer division: 1,310,720
                        // of 5,242,880 bytes gives 0.25 * 100 = 25.
                        int progress=(int)(bytesWritten*1.0/totalSize*100);
                        Log.v(TAG, "ShareActivity Progress>>>>>" + bytesWritten + " / " +totalSize);
                    }

                }
        );
    }

    //将JSON列出的文件压缩成zip
    public File createZipWithFile(String fileString) throws IOException, JSONException {
        JSONArray jsonvalue=new JSONArray(fileString);
        String path= JSUtility.getWritablePath();

        String  persistFilePath= path+"/file.zip";

        File zipFile = new File(persistFilePath);
        File[] files = new File[jsonvalue.length()];
        for (int i = 0; i < jsonvalue.length(); i++) {
            File imgIconFile = new File(jsonvalue.getJSONObject(i).getString("filePath"));

            files[i]=imgIconFile;
        }
        ZipUtil.zipFiles(files, zipFile);
        return zipFile;
    }

    /**
     * Runs the same steps as uploadFiles but shows the loading view first, so it is up while
     * zipping too; uploadZip shows it again, and showLoadingView dismisses the first one when it
     * does.
     */
    public void retryButtonClick() throws IOException, JSONException {

        showLoadingView(getResources().getString(R.string.up_loading));
        Bitmap icon=defaultIconImage();
        if (shareTitle.equals("")) {
            shareTitle=albumName;
        }
        JSONObject dic=new JSONObject();
        try {
            dic.put("icon", icon);
            dic.put("title", shareTitle);
            dic.put("parameter",shareString);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        uploadZip(contentString,dic);
    }
    //  获取首页
    public Bitmap defaultIconImage(){
        Bitmap bm=null;
        String path= JSUtility.getSwapPath();
        String filePath=path+"/firstpage.jpg";
        File file=new File (filePath);
        if(file.exists()){

            bm= BitmapFactory.decodeFile(path+"/firstpage.jpg");
        }
        return bm;
    }
    //初始化布局
    public  void initView() {

        btnWeixin = (SAutoBgButton) findViewById(R.id.btn_weixin);
        btnFriend = (SAutoBgButton) findViewById(R.id.btn_friend);
        btnFaceBook = (SAutoBgButton) findViewById(R.id.btn_facebook);
        btnQQ = (SAutoBgButton) findViewById(R.id.btn_qq);
        btnQQone = (SAutoBgButton) findViewById(R.id.btn_qqone);
        btnXinLang = (SAutoBgButton) findViewById(R.id.btn_xinlang);
        btnTW = (SAutoBgButton) findViewById(R.id.btn_tw);
        btnLine = (SAutoBgButton) findViewById(R.id.btn_line);

        // All eight buttons share one listener, which tells them apart by view id.
        btnWeixin.setOnClickListener(listener);
        btnFriend.setOnClickListener(listener);
        btnFaceBook.setOnClickListener(listener);
        btnQQ.setOnClickListener(listener);
        btnQQone.setOnClickListener(listener);
        btnXinLang.setOnClickListener(listener);
        btnTW.setOnClickListener(listener);
        btnLine.setOnClickListener(listener);

        backBtn=(SAutoBgButton)findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves with the same slide-out animation as the back key.
                ShareActivity.this.finish();
                ShareActivity.this.overridePendingTransition(R.anim.hold, R.anim.push_up_outbottom);

            }
        });

        againLogin=(Button)findViewById(R.id.again_login);
        // Hidden until hideDisplayLoginElement shows it after a failed upload.
        againLogin.setVisibility(View.GONE);
        againLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry exceptions only hide the loading view and print; unlike the other upload
                // paths, no toast is shown.
                try {
                    retryButtonClick();
                } catch (IOException e) {
                    hideLoadingView();
                    e.printStackTrace();
                } catch (JSONException e) {
                    hideLoadingView();
                    e.printStackTrace();
                }
            }
        });
        copyBtn=(FrameLayout)findViewById(R.id.btn_copy);
        copyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) s_instance
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // There is no link until an upload succeeds, so a tap before then only shows a
                // toast.
                if (previewUrl==null) {
                    Toast.makeText(s_instance,R.string.cannot_copy_to_the_pasteboard,Toast.LENGTH_SHORT).show();
                } else {
                    cmb.setText(previewUrl);
                    Toast.makeText(s_instance,R.string.already_copy_to_the_pasteboard,Toast.LENGTH_SHORT).show();
                    FlurryAgent.logEvent("Copy link to ClipBoard");
                }

            }
        });
        homeBtn = (ImageView) findViewById(R.id.btn_home);
        homeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Background music stops on either path, even when the user then cancels the
                // unsaved-page dialog.
                TMusicPlayManager.getInstance(s_instance).stopBackgroundMusic();
                // Without a saved link the user is asked to confirm leaving an unsaved page; with
                // one the app goes home at once.
                if (previewUrl==null) {

                    popDialog();
                }else {
                    // The NOTICE_HOME_EXIT broadcast goes out first, and MainActivity starts 100
                    // ms later with FLAG_ACTIVITY_CLEAR_TOP, which removes any activities above an
                    // existing MainActivity in the task.
                    LocalBroadcastManager.getInstance(ShareActivity.this).sendBroadcast(new Intent("NOTICE_HOME_EXIT"));

                    Handler delayHandler=new Handler();
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setClass(s_instance,MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }, 100);

                }
            }
        });

        hintLabel=(TextView)findViewById(R.id.hint_label);
        hintLabel.setVisibility(View.GONE);
        hintIco=(ImageView)findViewById(R.id.hint_ico);
        hintIco.setVisibility(View.GONE);

        privateLayout=(LinearLayout)findViewById(R.id.private_layout);
        privateText=(TextView)findViewById(R.id.private_text);

        toggleBtn=(ToggleButton)findViewById(R.id.privateBtn);
        // Starts in the on state to match isPrivate being 0.
        toggleBtn.setToggleOn();
        toggleBtn.setOnCheckedChangeListener(new ToggleButton.OnChangeButtonStatusCall() {
            @Override
            public void onChangeButtonStatusCall(View v, boolean isCheck) {
                // The reported check flag sets both the button and the value: checked turns the
                // button off and sets 1, unchecked turns it on and sets 0, and each change is
                // posted at once through sharePage.
                if (isCheck){
                    toggleBtn.setToggleOff();
                    isPrivate=1;
                }else {
                    toggleBtn.setToggleOn();
                    isPrivate=0;
                }
                sharePage();
            }
        });

        // Only a logged-in user sees the privacy controls; the hint stays invisible in both cases
        // until an upload result arrives.
        if (UserManager.getInstance().isLoginSuccess()) {
            hintLabel.setVisibility(View.INVISIBLE);
            hintIco.setVisibility(View.INVISIBLE);
            privateText.setVisibility(View.VISIBLE);
            toggleBtn.setVisibility(View.VISIBLE);
            privateLayout.setVisibility(View.VISIBLE);

        }else {

            hintLabel.setVisibility(View.INVISIBLE);
            hintIco.setVisibility(View.INVISIBLE);
            privateText.setVisibility(View.GONE);
            toggleBtn.setVisibility(View.GONE);
            privateLayout.setVisibility(View.GONE);
        }
        loginListener();
    }

    /**
     * Builds a new listener on each call; its upLoadCall starts the upload through upLoad, and its
     * back callback does nothing.
     */
    private ProfileFragment.LoginListener loginListener() {

        ProfileFragment.LoginListener loginListener = new ProfileFragment.LoginListener() {
            @Override
            public void backCallListener() {

            }

            @Override
            public void upLoadCall() {
                upLoad();
            }
        };
        return loginListener;
    }

    /**
     * Asks whether to leave without saving. The confirming choice sits on the negative button and
     * runs the same broadcast and delayed start of MainActivity as the home button; the other
     * choice just closes the dialog.
     */
    public  void popDialog(){
        CustomStyleDialog.Builder build=new CustomStyleDialog.Builder(this);
        build.setTitle("");
        build.setMessage(getResources().getString(R.string.not_save_is_back));
        build.setMessageGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        build.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LocalBroadcastManager.getInstance(ShareActivity.this).sendBroadcast(new Intent("NOTICE_HOME_EXIT"));

                Handler delayHandler=new Handler();
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(s_instance, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }, 100);

                dialog.dismiss();
            }
        });
        build.setPositiveButton(R.string.cancel,new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });

        CustomStyleDialog dialog=build.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Each share button first checks that its platform's app is installed; isAppInstalled toasts
     * when it is missing, and only an installed app leads to showShare and a "Share Type" entry.
     * The "Share to" event is logged on every tap, with an empty map when the app was missing.
     */
    View.OnClickListener listener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            Map<String, String> articleParams = new HashMap<String, String>();
            switch (v.getId()) {
                case R.id.btn_weixin:
                    // Both Wechat buttons check the same package, since chat and Moments shares go
                    // through one app.
                    if (isAppInstalled(s_instance, "com.tencent.mm")==true) {
                        showShare(Wechat.NAME);
                        articleParams.put("Share Type", Wechat.NAME);
                    }

                    break;
                case R.id.btn_friend:
                    if (isAppInstalled(s_instance, "com.tencent.mm")==true) {
                        showShare(WechatMoments.NAME);
                        articleParams.put("Share Type", WechatMoments.NAME);
                    }

                    break;
                case R.id.btn_qq:

                    if(isAppInstalled(s_instance, "com.tencent.mobileqq")==true) {
                        showShare(QQ.NAME);
                        articleParams.put("Share Type", QQ.NAME);
                    }
                    break;
                case R.id.btn_qqone:
                    if (isAppInstalled(s_instance, "com.qzone")==true) {
                        showShare(QZone.NAME);
                        articleParams.put("Share Type", QZone.NAME);
                    }
                    break;
                case R.id.btn_xinlang:
                    if (isAppInstalled(s_instance, "com.sina.weibo")==true) {
                        showShare(SinaWeibo.NAME);
                        articleParams.put("Share Type", SinaWeibo.NAME);
                    }
                    break;
                case R.id.btn_facebook:
                    if(isAppInstalled(s_instance, "com.facebook.katana")==true){
                        showShare(Facebook.NAME);
                        articleParams.put("Share Type", Facebook.NAME);
                    }
                    break;
                case R.id.btn_line:
                    if (isAppInstalled(s_instance, "jp.naver.line.android")==true) {
                        showShare(Line.NAME);
                        articleParams.put("Share Type", Line.NAME);
                    }
                    break;
                case R.id.btn_tw:
                    if (isAppInstalled(s_instance, "com.twitter.android")==true) {
                        showShare(Twitter.NAME);
                        articleParams.put("Share Type",Twitter.NAME);
                    }
                    break;

                default:
                    break;
            }

            FlurryAgent.logEvent("Share to", articleParams);


        }

    };
    //分享功能的方法
    private void showShare(String platform) {

        Platform.ShareParams sp = new Platform.ShareParams();
        if(!isUploadSuccess){
            try {
                uploadFiles();
            } catch (IOException e) {
                e.printStackTrace();
                uploadFailedToStart();
            } catch (JSONException e) {
                e.printStackTrace();
                uploadFailedToStart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (platform.equals(Wechat.NAME)) {//判断是否分享到微信
                Platform w = ShareSDK.getPlatform(Wechat.NAME);
                // The webpage type makes Wechat show a link card built from the URL, title, text
                // and image data set here.
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setUrl(previewUrl);
                sp.setText(this.getResources().getString(R.string.share_my_page)+shareTitle);
                sp.setTitle(getResources().getString(R.string.my_app_name) + "-" + getResources().getString(R.string.mypage_let_moments_become_alive));

                sp.setImageData(scaleDefaultImage(114,114));

                w.setPlatformActionListener(initPlatLoginLisener());
                w.share(sp);
            }else if (platform.equals(QQ.NAME)) {//判断是否分享到QQ
                Platform w = ShareSDK.getPlatform(QQ.NAME);
                sp.setTitleUrl(previewUrl);
                sp.setText(this.getResources().getString(R.string.share_my_page)+shareTitle);
                sp.setTitle(getResources().getString(R.string.my_app_name) + "-" + getResources().getString(R.string.mypage_let_moments_become_alive));
                sp.setTitle(getResources().getString(R.string.my_app_name) + "-" + getResources().getString(R.string.mypage_let_moments_become_alive));
                sp.setImageUrl(iconUrl);

                w.setPlatformActionListener(initPlatLoginLisener());
                w.share(sp);
            } else if (platform.equals(WechatMoments.NAME)) {//判断是否分享到朋友圈

                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = previewUrl;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = this.getResources().getString(R.string.share_my_page)+shareTitle;
                msg.description = getResources().getString(R.string.my_app_name) + "-" + getResources().getString(R.string.mypage_let_moments_become_alive);

                // A missing cover gives an empty thumbnail array, because bmpToByteArray skips
                // encoding for null.
                msg.thumbData = bmpToByteArray(scaleDefaultImage(114,114), false);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Each request gets a tag of "webpage" plus the current milliseconds.
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                // WXSceneTimeline sends the card to Moments rather than to a chat.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            }else if (platform.equals(Facebook.NAME)) {//判断是否分享到Facebook
                sharetoFacebook(previewUrl);




            } else if (platform.equals(QZone.NAME)) {//判断是否分享到QQ空间

                Platform w = ShareSDK.getPlatform(QZone.NAME);

                sp.setTitleUrl(previewUrl);
                sp.setText(this.getResources().getString(R.string.share_my_page)+shareTitle);
                sp.setTitle(getResources().getString(R.string.my_app_name) + "-" + getResources().getString(R.string.mypage_let_moments_become_alive));
                sp.setImageUrl(iconUrl);

                w.setPlatformActionListener(initPlatLoginLisener());
                w.share(sp);
            } else if (platform.equals(SinaWeibo.NAME)) {//判断是否分享到新浪微博
                Platform w = ShareSDK.getPlatform(SinaWeibo.NAME);

                // Weibo, Twitter and Line get the link inside the text, after the share prefix,
                // instead of in a separate URL field.
                sp.setText(this.getResources().getString(R.string.share_my_page)+previewUrl);
                sp.setTitle(getResources().getString(R.string.my_app_name) + "-" + getResources().getString(R.string.mypage_let_moments_become_alive));
                sp.setImageUrl(iconUrl);

                w.setPlatformActionListener(initPlatLoginLisener());
                w.share(sp);
            } else if (platform.equals(Twitter.NAME)) {//判断是否分享到推特
                Platform w1 = ShareSDK.getPlatform(Twitter.NAME);

                sp.setText(this.getResources().getString(R.string.share_my_page)+previewUrl);
                sp.setTitle(getResources().getString(R.string.my_app_name) + "-" + getResources().getString(R.string.mypage_let_moments_become_alive));
                sp.setImageUrl(iconUrl);

                w1.setPlatformActionListener(initPlatLoginLisener());
                w1.share(sp);
            } else if (platform.equals(Line.NAME)) {//判断是否分享到line
               Platform w2 = ShareSDK.getPlatform(Line.NAME);

               sp.setText(this.getResources().getString(R.string.share_my_page)+previewUrl);
               sp.setTitle(getResources().getString(R.string.my_app_name) + "-" + getResources().getString(R.string.mypage_let_moments_become_alive));
               sp.setImageUrl(iconUrl);

               w2.setPlatformActionListener(initPlatLoginLisener());
               w2.share(sp);
            }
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
        // Each activity lifecycle callback is forwarded to the Facebook helper's uiHelper.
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
        // Clearing the helper's activity reference at destroy stops the helper from holding this
        // activity.
        faceBookShareHelpr.mActivity=null;
        //停止ShareSDK
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean keyReturn;

        // Back finishes 150 ms later with the slide-out animation; returning false marks the key
        // as not handled, so the framework's own back handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShareActivity.this.finish();
                    ShareActivity.this.overridePendingTransition(R.anim.hold, R.anim.push_up_outbottom);
                }
            }, 150);
            keyReturn=false;
        }else{

            keyReturn=super.onKeyDown(keyCode, event);
        }
        return keyReturn;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    /**
     * Listener given to every ShareSDK share. Errors and cancels of a share action are posted
     * through UIHandler to this activity's handleMessage, while completion is only logged.
     */
    private PlatformActionListener initPlatLoginLisener() {

        PlatformActionListener platLis = new PlatformActionListener() {
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                // 操作失败的处理代码
                Log.i("", "onError");
                if (arg1 == Platform.ACTION_SHARE) {
                    UIHandler.sendEmptyMessage(SHARE_ERROR, ShareActivity.this);
                }
            }

            public void onComplete(Platform arg0, int arg1,
                                   HashMap<String, Object> arg2) {
                // 操作成功的处理代码
                Log.i("", "onComplete");

            }

            public void onCancel(Platform arg0, int arg1) {
                // 操作取消的处理代码
                Log.i("", "onCancel");
                if (arg1 == Platform.ACTION_SHARE) {
                    UIHandler.sendEmptyMessage(SHARE_CANCEL, ShareActivity.this);
                }
            }
        };
        return platLis;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // An upload that fails before its request answers: the loading view goes, and the user is
    // told and offered the retry button, as after a failed request.
    private void uploadFailedToStart() {
        hideLoadingView();
        Toast.makeText(s_instance, R.string.upload_failed, 500).show();
        hideDisplayLoginElement(false);
    }

    /**
     * Dismisses the loading view only if it is showing and the activity is not finishing;
     * otherwise hud keeps its value.
     */
    private void hideLoadingView(){
        if (this.hud != null && this.hud.isShowing() && !isFinishing()) {
            this.hud.dismiss();
            this.hud = null;
        }
    }
    /**
     * Cancelling the loading view cancels the upload request while bytes are being sent, then
     * hides the view.
     */
    private void showLoadingView(String loadingMsg) {

        if (this.hud != null) {
            this.hud.dismiss();
        }

        this.hud = ProgressHUD.show(this, loadingMsg, true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (isUploading) {
                            requestHandle.cancel(true);
                        }
                        hideLoadingView();
                    }
                });
    }
    /**
     * Turns the share listener's codes into toasts; returning false reports the message as not
     * handled to the Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {


        Log.i("", "what = " + msg.what);
        switch (msg.what) {
            case SHARE_CANCEL: {// 取消
                Log.i("", "arg1 = 取消分享");

                Toast.makeText(this,R.string.cancel_share,Toast.LENGTH_SHORT).show();
            }
            break;
            case SHARE_ERROR: {// 错误
                Log.i("", "arg1 = 分享失败");
                Toast.makeText(this,R.string.failure,Toast.LENGTH_SHORT).show();
            }
            break;
            case SHARE_SUCCESS: {// 成功

            }
            break;
        }
        return false;
    }
    //根据上传和登录状态隐藏和显示相应元素
    public void hideDisplayLoginElement(boolean isUpLoadSucces) {

        if (!isUpLoadSucces){
            againLogin.setVisibility(View.VISIBLE);
            hintLabel.setVisibility(View.GONE);
            hintIco.setVisibility(View.GONE);
            privateText.setVisibility(View.GONE);
            toggleBtn.setVisibility(View.GONE);
            privateLayout.setVisibility(View.GONE);

        } else {
            if (UserManager.getInstance().isLoginSuccess()){
                hintLabel.setText(getResources().getString(R.string.saved_your_pages));
                privateText.setVisibility(View.VISIBLE);
                toggleBtn.setVisibility(View.VISIBLE);
                privateLayout.setVisibility(View.VISIBLE);
            } else {
                hintLabel.setText(getResources().getString(R.string.not_login_your_pages_wont_be_saved));
                privateText.setVisibility(View.GONE);
                toggleBtn.setVisibility(View.GONE);
                privateLayout.setVisibility(View.GONE);
            }
            againLogin.setVisibility(View.GONE);
            hintLabel.setVisibility(View.VISIBLE);
            hintIco.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the profile fragment over R.id.content in share-login mode, with a slide-in animation,
     * and hooks up its upload callback; it is added rather than replacing anything, so this
     * activity's views stay beneath it.
     */
    public void disPlayloginUI(){

        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,R.anim.hold);
        Bundle bundle=new Bundle();
        bundle.putString("loginType","LOGINTYPE_SHARE");
        profileFragment=ProfileFragment.getInstance("isEnterLogin",bundle);
        profileFragment.setLoginCallListener(loginListener());
        fragmentTransaction.add(R.id.content,profileFragment);
        fragmentTransaction.show(profileFragment);
        fragmentTransaction.commit();

    }

    /**
     * Upload entry for the login callback; an exception before the request is sent shows the retry
     * state.
     */
    public void upLoad() {
        try {
            uploadFiles();
        } catch (IOException e) {
            e.printStackTrace();
            uploadFailedToStart();
        } catch (JSONException e) {
            e.printStackTrace();
            uploadFailedToStart();
        }
    }

    /**
     * Lists every installed package and checks for an exact name match; a miss also shows a long
     * toast, so callers need not report it themselves.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        boolean isInstalled;
        if (pName.contains(packageName)) {
            isInstalled= true;
        } else {
            Toast.makeText(s_instance,R.string.app_no_have_install,Toast.LENGTH_LONG).show();
            isInstalled= false;
        }
        return isInstalled;
    }

    /**
     * Makes a request tag by appending the current milliseconds to the type, so "webpage" at
     * 123456 ms gives "webpage123456"; a null type gives the number alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System
                .currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * Encodes the bitmap as PNG, which is lossless, so the quality value 100 is ignored; the
     * bitmap is recycled only when asked, after encoding. A null bitmap gives an empty array.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if(bmp!=null) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
            if (needRecycle) {
                bmp.recycle();
            }
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }



    /**
     * Logs the share event, then passes the Facebook helper the link, the fixed name "myPage", the
     * share prefix plus title as the description, the app title as the content, an empty caption
     * and place, and the uploaded cover URL.
     */
    private void sharetoFacebook(String shareUrl){
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("share", "facebook");
        FlurryAgent.logEvent("myPages_shareEvent", articleParams);
        Log.v(TAG,"ShareActivity sharetoFacebook:"+shareUrl);
        String shareLink=shareUrl;
        String appName=getResources().getString(R.string.my_app_name)+"-"+getResources().getString(R.string.mypage_let_moments_become_alive);
        String name="myPage";
        String description=this.getResources().getString(R.string.share_my_page)+shareTitle;

        String shareContent=appName;
        String caption="";
        String place="";
        String imgUrl=this.iconUrl;
        faceBookShareHelpr.shareToFaceBook(shareLink,name,description,shareContent,caption,place,imgUrl);
    }
}
