/*
 * Shows the comments for one page, whose ids come from the launching intent, and lets the user
 * post a comment or reply through the embedded comment keyboard. Every network call goes through
 * the CommendManager singleton. Its shared cursor is set to -1 before a full reload, and a value
 * of 0 is read as "no more pages" when the list is scrolled to its footer. Tapping an item stores
 * it in jsonObject as the reply target, and resetKeyboardAttr clears it again. Long-pressing an
 * item offers delete for the current user's own comment and report for anyone else's.
 */
package com.brinedor.instapage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.comlib.TCommUtil;
import com.brinedor.instapage.common.AsyncHttpRequestCallBack;
import com.brinedor.instapage.jscode.CommendAdapter;
import com.brinedor.instapage.jscode.CommendManager;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.instapage.view.CommendKeyBoard;
import com.brinedor.instapage.view.LongDialog;
import com.brinedor.instapage.view.RefreshableView;
import com.brinedor.instapage.view.SAutoBgButton;
import com.brinedor.softkeyboard.KeyboardListenRelativeLayout;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommendActivity extends Activity implements OnScrollListener {
    private static final String TAG = CommendActivity.class.getSimpleName();
    public static final String WEB_ID = "WEB_ID";
    public static final String WEB_USER_ID = "WEB_USER_ID";
    /**
     * Compared with refreshableView.getCurrentStatus() so that a long press acts only while the
     * refreshable view reports this status.
     */
    public static final int STATUS_START_PULL = 4;

    private Context s_instance;
    private SAutoBgButton btnBack;
    private ListView listView;

    private String webid, webuserid;

    private RefreshableView refreshableView;

    private CommendAdapter commendAdapter;
    private ProgressBar progressBar;
    private ImageView hintImg;

    private View moreView;
    private TextView loadText;
    private ProgressBar loading;
    /**
     * Index of the last visible row, set in onScroll. Because the footer sits after the data rows,
     * lastItem == count means the footer is on screen. For example, with 10 items the footer is at
     * position 10, so lastItem 10 equals count 10.
     */
    private int lastItem;
    private int count;

    private KeyboardListenRelativeLayout rootView;
    private CommendKeyBoard keyboard;
    private FrameLayout mask;
    
    /**
     * The comment item being replied to; null when no item is selected.
     */
    private JSONObject jsonObject;
    /**
     * True only while the soft keyboard is shown; the mask's touch listener returns it, so the
     * mask consumes touches only in that state.
     */
    private Boolean isAllowTouch = false;

    /**
     * On send, reads the reply target from the selected item, posts the comment, and after a
     * successful post reloads the first page into the existing adapter.
     */
    private CommendKeyBoard.SendCommendListener SendCommendListener = new CommendKeyBoard.SendCommendListener() {

        @Override
        public void sendCommendListener(String commend) {
	    if (commend != null) {
                Log.v(TAG, TAG + ":::jsonObject:::" + jsonObject);
		String replyId =  JSONUtils.getString(jsonObject, "msgid", "0");
		String userId =  JSONUtils.getString(jsonObject, "userid_alias", "0");
		
	        // An item without an alias, or no selected item, sends the comment to the page owner's
	        // user id instead.
	        if(userId.equalsIgnoreCase("0")){
	            userId = webuserid;
	        }
                  
		if(!replyId.equalsIgnoreCase("0") && !userId.equalsIgnoreCase("0")){
		}
		
		// This must come after replyId and userId are read, because resetKeyboardAttr sets
		// jsonObject to null.
		resetKeyboardAttr();
		CommendManager.getInstance().sendCommendMessage(webid,replyId,userId,commend, new AsyncHttpRequestCallBack.BooleanCallBack() {	
			@Override
			public void requestCompleted(boolean isSucess, RequestHandle mHandle) {
				if (isSucess) {
					// Setting the shared cursor to -1 and cancelling any pending request makes the
					// next request start paging again, as the pull-to-refresh path also does.
					CommendManager.getInstance().cursor = -1;
                    CommendManager.getInstance().cancelRequest();
                    CommendManager.getInstance().requestCommendData(webid, new CommendManager.requestOnlineDataCallback() {
						
						@Override
						public void requestOnlineDataCallback(ArrayList<JSONObject> items) {
				            if (commendAdapter != null && items != null) {
				            	// The list is replaced rather than appended to, so the footer is
				            	// hidden and count is refreshed for the scroll-to-footer test.
				            	moreView.setVisibility(View.GONE);
				                commendAdapter.clearItems();
				                commendAdapter.setItemInfos(items);
				                count = commendAdapter.getCount();                
				            }
				            
				            if (commendAdapter != null) {
				                noDataHint((ArrayList<JSONObject>) commendAdapter.getDataList());
				            }
				        }
					});
							
				}
			}
		});
	    
            }
  
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept as the Context used for inflation, system services, toasts and dialogs.
        s_instance = this;
        setContentView(R.layout.commend_main_activity);

        // A missing extra leaves webid or webuserid null, and that value is passed on to every
        // request.
        if (getIntent() != null) {
            if (getIntent().hasExtra(WEB_ID)) {
                webid = getIntent().getStringExtra(WEB_ID);
            }
            if (getIntent().hasExtra(WEB_USER_ID)) {
                webuserid = getIntent().getStringExtra(WEB_USER_ID);
            }
        }

        initView();
    }

    /**
     * Binds the views and listeners, then starts the first load. The footer is added before any
     * adapter exists, and the adapter is only set later in the load callback.
     */
    public void initView() {

        rootView = (KeyboardListenRelativeLayout) findViewById(R.id.root_view);
        rootView.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                // keyboard shown
                case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW:
                    isAllowTouch = true;
                    break;
                // keyboard hidden
                case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:
                    isAllowTouch = false;
                    // Hiding the keyboard also clears the text, the hint and the selected reply
                    // target, so dismissing it abandons a pending reply.
                    resetKeyboardAttr();
                    break;
                }
            }
        });

        mask = (FrameLayout) findViewById(R.id.mask);

        keyboard = (CommendKeyBoard) findViewById(R.id.commend_keyboard);
        keyboard.setCommendListener(SendCommendListener);

        btnBack = (SAutoBgButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        hintImg = (ImageView) findViewById(R.id.no_data_img);

        refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
        listView = (ListView) findViewById(R.id.listview);
        moreView = LayoutInflater.from(s_instance).inflate(R.layout.load, null);
        loadText = (TextView) moreView.findViewById(R.id.loadmore_text);
        loading = (ProgressBar) moreView.findViewById(R.id.progressBar2);
        // Added while the list has no adapter, because on older platform versions addFooterView
        // after setAdapter throws.
        listView.addFooterView(moreView);
        listView.setOnScrollListener(this);

        // The manager needs the context before the first request below is made.
        CommendManager.getInstance().setContext(s_instance);

        initAdapterLiserner();
        initTouchListener();
        requestOnlineData();

    }

    private void initAdapterLiserner() {
	    
	// The bounds check keeps out the footer row: its position equals the data size, so tapping it
	// does nothing.
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<JSONObject> datas = commendAdapter.getDataList();
		if (  null != datas && position >= 0 && position < datas.size()){
		    JSONObject  jObject = datas.get(position);
		    jsonObject = jObject;
		    onItemClickLiener(jsonObject);  
		}
	    }
	});
	
	listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {  
	    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false outside this status, or for the footer row, leaves the long press
		// unconsumed.
		if (refreshableView.getCurrentStatus() == STATUS_START_PULL){
		    List<JSONObject> datas = commendAdapter.getDataList();
		    if (  null != datas && position >= 0 && position < datas.size()){
	      		JSONObject  jObject = datas.get(position);
			onItemLongClickLiener(jObject);  
			return true;
		    }
		}  
		return false;
	    }
	}); 
	    
    }
    
    
    
    public void initTouchListener() {
        // Lifting a finger on the mask closes the keyboard and drops the reply target.
        mask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                case MotionEvent.ACTION_UP:
                    resetKeyboardAttr();
                    break;
                }
                
                // The listener consumes the touch only while the keyboard is shown.
                return isAllowTouch;
            }
        });
    }

    /**
     * Only this initial load creates the adapter. The refresh, send and load-more callbacks just
     * refill it and skip their updates while it is still null.
     */
    public void requestOnlineData() {
        progressBar.setVisibility(View.VISIBLE);

        CommendManager.getInstance().requestCommendData(webid, new CommendManager.requestOnlineDataCallback() {

            @Override
            public void requestOnlineDataCallback(ArrayList<JSONObject> items) {
                if (items != null) {
                    commendAdapter = new CommendAdapter(s_instance,items);
                    listView.setAdapter(commendAdapter);
                    count = commendAdapter.getCount();                
                }
                
                if (commendAdapter != null) {
                    noDataHint((ArrayList<JSONObject>) commendAdapter.getDataList());
                }
                
                progressBar.setVisibility(View.GONE);
            }
        });

        // Each pull reloads the first page on the UI thread, because the body touches views.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hintImg.setVisibility(View.GONE);
                        CommendManager.getInstance().cursor = -1;
                        CommendManager.getInstance().cancelRequest();

                        CommendManager.getInstance().requestCommendData(webid, new CommendManager.requestOnlineDataCallback() {

                            @Override
                            public void requestOnlineDataCallback(ArrayList<JSONObject> items) {
                                if (commendAdapter != null && items != null) {
                                    moreView.setVisibility(View.GONE);
                                    commendAdapter.clearItems();
                                    commendAdapter.setItemInfos(items);
                                    count = commendAdapter.getCount();                
                                }
                                
                                if (commendAdapter != null) {
                                    noDataHint((ArrayList<JSONObject>) commendAdapter.getDataList());
                                }
                                // Called even when items is null, so the pull header always
                                // closes.
                                refreshableView.finishRefreshing();
                            }
                        });
                    }
                });
            }
        }, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The edit text's window token is still valid here, because the window is removed only
        // after finish.
        hideKeyBoard(keyboard.getEditText());
        finish();
        // Replaces the default exit transition with a slide to the right.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }

    /**
     * The soft input is requested only when the view actually takes focus.
     */
    public void showKeyBoard(View view) {
        // display the keyboard
        if(view.requestFocus()){
            InputMethodManager imm = (InputMethodManager) s_instance.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view,InputMethodManager.SHOW_IMPLICIT);   
        }
    }

    public void hideKeyBoard(View view) {
        if (view != null) {
            InputMethodManager imm = ((InputMethodManager) s_instance.getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * Shows the empty-state image for a null or empty list. Simplified and traditional Chinese
     * locales share one drawable, and all other locales use the other one.
     */
    private void noDataHint(ArrayList<JSONObject> items) {

        if (items == null || items.size() == 0) {
            if (TCommUtil.WTIsSimpleChinese()) {
                hintImg.setImageResource(R.drawable.nocontents_friendslistcn);
            } else if (TCommUtil.WTIsTraditionalChinese()) {
                hintImg.setImageResource(R.drawable.nocontents_friendslistcn);
            } else {
                hintImg.setImageResource(R.drawable.nocontents_friendslisten);
            }
            hintImg.setVisibility(View.VISIBLE);
        } else {
            hintImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires once the footer is the last visible row and scrolling has stopped. A nonzero
        // cursor starts the next page through mHandler; a zero cursor shows the "no data" text in
        // the footer.
        if (lastItem == count && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (CommendManager.getInstance().cursor != 0) {
                moreView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.VISIBLE);
                loadText.setText(R.string.loading_data);
                mHandler.sendEmptyMessage(0);
            } else {
                moreView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                loadText.setText(R.string.nodata);
            }
        }
    }

    /**
     * Message 0 is the only one handled, and it runs loadMoreData. The handler is created with the
     * activity on the main thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                loadMoreData();
                break;
            }
        }
    };

    /**
     * Cancels any pending request and asks for the next page. Results are appended only when
     * non-empty; otherwise the footer keeps its loading text.
     */
    private void loadMoreData() {
        CommendManager.getInstance().cancelRequest();
        CommendManager.getInstance().requestCommendData(webid, new CommendManager.requestOnlineDataCallback() {
            @Override
            public void requestOnlineDataCallback(ArrayList<JSONObject> items) {
                if (commendAdapter != null && items != null && items.size() > 0) {
                    moreView.setVisibility(View.GONE);
                    commendAdapter.setAddItemInfo(items);
                    count = commendAdapter.getCount();
                }
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, with first visible index 3 and 8 visible rows, lastItem is 10.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }
    
    /**
     * Builds the hint as the localized reply prefix, then the separator, then the item's username.
     * A missing username gives only the prefix and the separator.
     */
    public String replyContent(String interspersedString, JSONObject jsonObject) {
        String prefixionString = getResources().getString(R.string.reply);
        String userNmae =  JSONUtils.getString(jsonObject, "username", "");
        return prefixionString + interspersedString + userNmae;
    }
    
    /**
     * Makes the item the reply target, shows "reply <name>" as the hint and opens the soft
     * keyboard.
     */
    public void onItemClickLiener(JSONObject jsonObject){

        if (jsonObject != null) {
            this.jsonObject = jsonObject;
            String text = replyContent(" ",this.jsonObject);
            keyboard.setTextHint(text);
            showKeyBoard(keyboard.getEditText());
        }
    }

    private void onItemLongClickLiener(final JSONObject jsonObject){

        // Ownership is decided by the item's "userid" field, compared case-insensitively with the
        // current user's id; the send path uses "userid_alias" instead.
        final  String userId =  JSONUtils.getString(jsonObject, "userid", "");
        final  String msgid =  JSONUtils.getString(jsonObject, "msgid", "");
        String name = UserManager.getInstance().getCurrentUser().userId.equalsIgnoreCase(userId) ? getResources().getString(R.string.delete) : getResources().getString(R.string.report);
        LongDialog.Builder builder = new LongDialog.Builder(s_instance);
        builder.setText(name);
        builder.setListener(new LongDialog.LongClickDialogListener() {
            @Override
            public void longClickDialogListener(Dialog dialog) {
		if(UserManager.getInstance().getCurrentUser().userId.equalsIgnoreCase(userId)){
		    // The item is removed from the list, and count and the empty hint are updated, before
		    // the server delete is sent.
		    commendAdapter.deleteSpecifyElement(jsonObject);
		    count = commendAdapter.getCount();
		    noDataHint((ArrayList<JSONObject>) commendAdapter.getDataList());
		    CommendManager.getInstance().deleteCommend(webid, msgid, new AsyncHttpRequestCallBack.DeleteItemCall(){
			@Override
			public void deleteItemCall(Boolean isSuccess) {
			    if(isSuccess){
			    }
			}
		    });
		    
		}else{
		    // The confirmation toast appears as soon as the option is picked, without waiting for
		    // the report call to return.
		    Toast.makeText(s_instance, R.string.report_success, Toast.LENGTH_SHORT).show();  
		    CommendManager.getInstance().reportCommend(msgid, new AsyncHttpRequestCallBack.ReportItemCall(){
			@Override
			public void reportItemCall(Boolean isSuccess) {
			};
		    });
		}
		if (dialog != null) {
		    dialog.dismiss();
		}
            }
        });
        LongDialog dialog = builder.create();
        // A tap outside the dialog dismisses it without any action.
        dialog.setCanceledOnTouchOutside(true);  
        dialog.show(); 
    }   

    /**
     * Called after a send, when the keyboard hides, and on a mask tap. Dropping jsonObject makes
     * the next comment go to the page owner.
     */
    public void resetKeyboardAttr() {
        hideKeyBoard(keyboard.getEditText());
        keyboard.clearText();
        keyboard.resetHint();
        jsonObject = null;
    }

}
