/*
 * Extends the photo selector so the user picks between a minimum and a maximum number of photos,
 * both passed in by the launching Intent, then crops, saves and filters them and returns the
 * resulting paths to the caller. onCreate reads the limits and the mode, sizes the navigation
 * buttons and sets a title that shows the running count. Each change to the selection rebuilds
 * that title. FinishChoose checks the count and starts AsynCropImagsTask; DidProcessed saves the
 * cropped bitmaps on a worker thread, after which onSaveFinished passes the paths to FilterTool.
 * createMode chooses between filtering all pages and filtering into the given page info, and it
 * also changes what back does.
 */
package com.brinedor.instapage.photoselector;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.R;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.instapage.Utils.savePhotoTool;
import com.brinedor.instapage.filter.FilterTool;
import com.brinedor.photoselector.activity.CommonActionBarView;
import com.brinedor.photoselector.activity.PhotoSelectorActivity;
import com.brinedor.photoselector.uicomp.AbstractFileOperation;
import com.wantu.imagerender.ImageGLSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.JSUtility;
import org.json.JSONArray;

public class NativePhotoSelectorActivity extends  PhotoSelectorActivity  implements AsynCropImagsTask.CropImagsDelegate {

	static public final String SelectedComposeInfoResId = "SelectedComposeInfoResId";
	/**
	 * Intent extra holding the maximum number of photos; onSaveInstanceState also stores
	 * minImageCount under this key.
	 */
	static public final String SelectedComposeInfoImageCount = "SelectedComposeInfoImageCount";

	private int maxImageCount;
	/**
	 * Default minimum, lowered to maxImageCount when the caller allows fewer; a maximum of 3 makes
	 * the minimum 3.
	 */
	private int minImageCount = 5;
	private String albumId;
	private int resolution = 960;
    private String pageInfo;
    private boolean createMode;
	/**
	 * Shown by StartProcessing and dismissed by ProcessFailed or once the saved bitmaps come back
	 * to the UI thread; it is not cancelable, so the user must wait for processing to end.
	 */
	ProgressDialog progressDialog;
	private ImageGLSurfaceView filterView;
    private FilterTool filterTool;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FilterTool is built on this view, so the view is added to the window but kept at 4x4
		// pixels at the bottom, where it takes almost no room.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(4,4);
		lp.gravity = Gravity.BOTTOM;
		filterView = new ImageGLSurfaceView(this);
		addContentView(filterView, lp);
        filterTool = new FilterTool(filterView);
		final Button btnBack = (Button)findViewById(R.id.back_btn);

        CommonActionBarView barView = (CommonActionBarView)findViewById(R.id.actionBarView);
        if(barView != null){
            barView.setActionBarTitle("");
        }
		final RelativeLayout navLayout = (RelativeLayout)findViewById(R.id.navibar);

        btnBack.setBackgroundResource(R.drawable.pre_btn);
        ViewTreeObserver viewTreeObserver = btnBack.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, because setLayoutParams triggers another
                // layout pass that would otherwise call it again.
                btnBack.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (btnBack != null) {
                    ViewGroup.LayoutParams layoutParams = btnBack.getLayoutParams();
                    if (layoutParams != null) {
                        // Forces a 48x48 dp back button, converted to pixels for the device's
                        // density.
                        layoutParams.height = TCommUtil.dip2px(InstaPageApplication.getContext(), 48);
                        layoutParams.width = TCommUtil.dip2px(InstaPageApplication.getContext(), 48);
                        btnBack.setLayoutParams(layoutParams);
                    }
                }

            }
        });



        View photoSelectorLayout = findViewById(R.id.photo_fragment);
        final  Button btnFinish = (Button)photoSelectorLayout.findViewById(R.id.next_btn);
        btnFinish.setBackgroundResource(R.drawable.nav_next_btn);


        ViewTreeObserver viewTreeObservernext = btnFinish.getViewTreeObserver();
        viewTreeObservernext.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                btnFinish.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                if (btnFinish != null) {
                    ViewGroup.LayoutParams layoutParams = btnFinish.getLayoutParams();
                    if (layoutParams != null) {
                        // The next button becomes 59 dp wide and 33 dp tall.
                        layoutParams.height = TCommUtil.dip2px(InstaPageApplication.getContext(), 33);
                        layoutParams.width = TCommUtil.dip2px(InstaPageApplication.getContext(), 59);

                        btnFinish.setLayoutParams(layoutParams);
                    }
                }
            }
        });

        navLayout.setBackgroundColor(getResources().getColor(R.color.solid_white));
		//obtain maxImageCount and albumid
		Intent it = getIntent();
		if(it != null)
		{
			// Defaults to 1 when the extra is missing; with no Intent the maximum stays 0, and the
			// clamp below copies that into the minimum.
			maxImageCount = it.getIntExtra(SelectedComposeInfoImageCount,1);
			albumId = it.getStringExtra("albumId");
			resolution = it.getIntExtra("resolution", 960);
            pageInfo = it.getStringExtra("pageInfo");
            createMode =  it.getBooleanExtra("createMode", false);
		}
		if(maxImageCount < minImageCount)
		{
			minImageCount = maxImageCount;
		}

		progressDialog = new ProgressDialog(this);
		String titleString ;
		progressDialog.setMessage(getResources().getString(R.string.processing_tip));
		progressDialog.setCancelable(false);

		if(createMode){
            titleString = getResources().getString(R.string.photo_selected_Tip);
        }
        else{
            titleString = getResources().getString(R.string.photo_addPage_Tip);

        }
		// Every 'N' in the template becomes the minimum count, and with a count of 1 "photos" is
		// made singular; the current selection count is then appended in parentheses, for example
		// "(2)".
		titleString = titleString.replace("N", String.valueOf(minImageCount));
		if(minImageCount == 1){
			titleString = titleString.replace("photos", "photo");
		}
		titleString += "("  + Integer.toString(getSelectedIdArrayList().size()) + ")";
		setSelectPhotoTextTiltle(titleString);
		// FinishChoose later checks these limits through getMinPhoto and getMaxPhoto.
		setMaxPhoto(maxImageCount);
		setMinPhoto(minImageCount);
		titleString = getResources().getString(R.string.photo_selected_Max);
		// The maximum tip fills in maxImageCount instead of the minimum.
		titleString = titleString.replace("N", String.valueOf(maxImageCount));
		if(minImageCount == 1){
			titleString = titleString.replace("photos", "photo");
		}
		setMaxPhotoTip(titleString);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
            // In create mode the result carries exit=true for the caller; otherwise the activity
            // finishes itself before onBackPressed runs. Either way the back key is handled here
            // and never reaches super.onKeyDown.
            if(createMode){
                Intent data = new Intent();
                data.putExtra("exit",true);
                setResult(2027,data);
            }else{
                finish();
            }

            onBackPressed();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void FinishChoose() {
		super.FinishChoose();
        // mClickedPhotos comes from the parent class and holds the current selection; its size is
        // sent to analytics before the count is checked.
        int size = mClickedPhotos.size();
        Map<String,String> map= new HashMap<String, String>();
        map.put("number",String.valueOf(size));
        FlurryAgent.logEvent("choosePhotoNumber",map);

		// Too few or too many picks only show a toast and leave the screen open; a count inside
		// the range starts cropping.
		if(size < getMinPhoto()){
			String titleString = getResources().getString(R.string.photo_selected_Min);
			titleString = titleString.replace("N", String.valueOf(minImageCount));
			Toast.makeText(this, titleString, Toast.LENGTH_SHORT).show();
		}
		else if(size > getMaxPhoto()){
			String titleString = getResources().getString(R.string.photo_selected_Max);
			titleString = titleString.replace("N", String.valueOf(maxImageCount));
			Toast.makeText(this, titleString, Toast.LENGTH_SHORT).show();

		}else{
            ArrayList<Uri> uriList = this.getSelectedIdArrayList();
            startCrop(uriList);
        }
	}

	@Override
	public void operationItemClicked(String chooseString, AbstractFileOperation itemData) {
		// After the parent updates the selection, the title is rebuilt the same way as in onCreate
		// so the count in parentheses stays current.
		super.operationItemClicked(chooseString,itemData);
		String titleString ;
        if(createMode){
            titleString = getResources().getString(R.string.photo_selected_Tip);
        }
        else{
            titleString = getResources().getString(R.string.photo_addPage_Tip);

        }
		titleString = titleString.replace("N", String.valueOf(minImageCount));
		if(minImageCount == 1){
			titleString = titleString.replace("photos", "photo");
		}
		titleString += "("  + Integer.toString(getSelectedIdArrayList().size()) + ")";
		setSelectPhotoTextTiltle(titleString);
	}



	@Override
	public void ItemDelete(Object tag) {
		Integer deleIndex = (Integer) tag;
		if(deleIndex < mClickedPhotos.size()){
			// intValue() makes this remove by position, whereas passing the Integer would call
			// remove(Object) and search for an equal element; with tag 2 and three photos, the
			// third photo is removed.
			mClickedPhotos.remove(deleIndex.intValue());
			String titleString ;
            if(createMode){
                titleString = getResources().getString(R.string.photo_selected_Tip);
            }
            else{
                titleString = getResources().getString(R.string.photo_addPage_Tip);

            }
			
			titleString = titleString.replace("N", String.valueOf(minImageCount));
			if(minImageCount == 1){
				titleString = titleString.replace("photos", "photo");
			}
			titleString += "("  + Integer.toString(getSelectedIdArrayList().size()) + ")";
			setSelectPhotoTextTiltle(titleString);
		}
		else{
			// An index at or past the end leaves the selection unchanged.
			Log.v("photo selected ", "delete failed");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SelectedComposeInfoImageCount,minImageCount);
	}

	@Override
	public void nextBtnClicked(View view) {
		super.nextBtnClicked(view);
	}

	@Override
	public void backBtnClicked(View view) {
        // Same exit handling as the back key in onKeyDown.
        if(createMode){
            Intent data = new Intent();
            data.putExtra("exit",true);
            setResult(2027,data);
        }else{
            finish();
        }
        onBackPressed();

	}


	private void startCrop(ArrayList<Uri> uriList)
	{
		try {
			AsynCropImagsTask task = new AsynCropImagsTask();
			task.setmDelegate(this);
			task.setMediaItems(uriList);
			// Crops are capped at 640 pixels, whatever value the resolution extra holds.
			int nMaxResolution = 640;
			task.setMaxPix(nMaxResolution);
			task.execute(uriList);
		}
		catch (Exception ex)
		{
			// An exception while setting up or starting the task is only printed; no toast is
			// shown and the dialog is not touched.
			ex.printStackTrace();
		}
	}

	public void StartProcessing(int requestCode) {
		progressDialog.show();
	}

	public void ProcessFailed(int requestCode) {
		progressDialog.dismiss();
	}

	public  void allFilterPhotoCallback(String jsonPhotoPath){

		// Returns the filtered paths as a JSON string under "allPathArray" with its own result
		// code, then closes the selector.
		Intent intent = new Intent();
		intent.putExtra("allPathArray", jsonPhotoPath);
		this.setResult(2945, intent);
		finish();
	}

    public  void multyFilterPhotoCallback(String jsonPhotoPath){

        // Returns the paths under "multyPathArray" with a different result code, so the caller can
        // tell the two outcomes apart.
        Intent intent = new Intent();
        intent.putExtra("multyPathArray", jsonPhotoPath);
        this.setResult(2934, intent);
        finish();
    }

	public void onSaveFinished(List<String> imagePaths) {
		Log.v("nativePhotoSelectorActivity","imagePaths : "  + imagePaths);
		try {
            // albumId is appended as the last element so it travels with the paths, for example
            // ["/p/1.jpg","/p/2.jpg","album7"].
            imagePaths.add(albumId) ;
            JSONArray resultArray = new JSONArray(imagePaths);
            String convertStr = resultArray.toString();
            // The JSON text goes to a JavaScript global function, and the string it returns drives
            // the filtering of all pages.
            String infoStr = filterInfo(convertStr);
            if(createMode) {
                filterTool.filterAllPages(infoStr, this);
            }else{
                // Outside create mode the appended albumId is removed again, leaving only the
                // saved paths for the page described by pageInfo.
                imagePaths.remove(imagePaths.size()-1);
                filterTool.handleMultyPhotoFilter(pageInfo,imagePaths, this);
            }
		}catch (Exception e){
			Log.v("nativePhotoSelectorActivity","error"+ e.toString());
		}
	}

    public String filterInfo(String imagePathe){
       return JSUtility.callJSGlobalFuncReturnString("g_funcGetFilterInfosFromJS", imagePathe);

    }

    public void DidProcessed(final ArrayList<Bitmap> cropedBitmaps, int requestCode) {
		// The swap path is read on the UI thread before the worker thread starts.
		final String rootPathString =JSUtility.getSwapPath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Writing the bitmaps to files runs off the UI thread; dismissing the dialog and
                // calling onSaveFinished are posted back to the UI thread because they act on
                // views and on FilterTool.
                final List<String> imagePaths =  savePhotoTool.getPathsBySavePhotos(cropedBitmaps,rootPathString);
                Log.v("FH5ADActivity_TAG", imagePaths.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        onSaveFinished(imagePaths);
                    }
                });
            }
        }).start();

	}


    /**
     * Returns "<external files dir>/<subFolder>", creating the folder and any missing parents. It
     * falls back to the cache dir when the external branch throws, including when
     * getExternalFilesDir returns null because storage is unavailable. It returns null if neither
     * base dir is found.
     */
    protected String createRootDir(Context context, String subFolder) {
        context = context.getApplicationContext();
        File internalFileDir = null;
        String rootPath = null;
        try {
            internalFileDir = context.getExternalFilesDir(null);
            if(!internalFileDir.exists()){
                internalFileDir.mkdir();
            }
            rootPath = internalFileDir.getAbsolutePath();
        } catch (Exception e) {
            internalFileDir = context.getCacheDir();
            if(internalFileDir != null)
                rootPath = internalFileDir.getAbsolutePath();
        }

        if(rootPath != null) {
            rootPath += "/"+subFolder;
            File subFolderFile = new File(rootPath);
            subFolderFile.mkdirs();
        }
        return rootPath;
    }

}
