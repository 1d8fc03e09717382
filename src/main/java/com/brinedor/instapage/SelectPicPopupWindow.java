/*
 * A pop-up menu for one message row in the profile message list, offering view, reply, delete and
 * cancel. The constructor wires the buttons and uses the message JSON's "type" field to pick which
 * buttons show. The caller must call setSelectedView before any touch or click, since both reset
 * that view's background. Reply opens a bottom KeyBoardDialog editor; confirming it passes the
 * typed text and the message to the fragment's sendCommend and hides the keyboard. The editor's
 * builder and dialog live on the static s_instance, which is the most recently constructed menu.
 */
package com.brinedor.instapage;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.profile.ProfileMessageFragment;
import com.brinedor.instapage.view.KeyBoardDialog;

import org.json.JSONObject;

public class SelectPicPopupWindow extends Dialog implements android.view.View.OnClickListener {
	
	/**
	 * Overwritten by each new menu, so the reply editor's fields and callbacks always go through
	 * the latest instance.
	 */
	public static SelectPicPopupWindow s_instance = null;
	private Button btn_view, btn_reply, btn_delete,btn_cancel;
	private LinearLayout layout;
	private View selectedView;
	private Context ctx;
	private JSONObject messageInfo;
	private ProfileMessageFragment messageFragment;
	private KeyBoardDialog.Builder builder;
	private KeyBoardDialog dialog;

	public SelectPicPopupWindow(Context context,ProfileMessageFragment fragment, JSONObject msgObj, int style) {
		
		super(context, style);

		setContentView(R.layout.view_message_menu);

		
		
        s_instance= this;
        
		ctx = context;
		messageFragment = fragment;

		btn_view = (Button) findViewById(R.id.btn_view);
		btn_reply = (Button) findViewById(R.id.btn_reply);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		layout = (LinearLayout) findViewById(R.id.pop_layout);

		 btn_view.setOnClickListener(this);
		 btn_reply.setOnClickListener(this);
		 btn_cancel.setOnClickListener(this);

		messageInfo = msgObj;
		// A message with no "type" key reads as 0 and is handled like a like message.
		int msgType = JSONUtils.getInt(messageInfo, "type", 0);

		// Type 0 hides delete and gives view the bottom-edge background; type 2 shows delete,
		// wires its click and uses the middle background. Any other type keeps the layout's
		// defaults, and delete then has no listener.
		if (msgType == 0) {
			// 点赞
			btn_delete.setVisibility(View.GONE);
			btn_view.setBackgroundResource(R.drawable.menu_down);
		} else if (msgType == 2) {
			// 回复
			btn_delete.setVisibility(View.VISIBLE);
			btn_delete.setOnClickListener(this);
			btn_view.setBackgroundResource(R.drawable.menu_middle);
		}
	}

	/**
	 * Any touch delivered to the dialog hides it rather than dismissing it, so the same instance
	 * can be shown again.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.hide();
		selectedView.setBackgroundResource(R.color.transparent);
		return true;
	}

	/**
	 * The row the caller highlighted; onTouchEvent and onClick reset its background to
	 * transparent.
	 */
	public void setSelectedView(View view) {

		selectedView = view;

	}

	@Override
	public void onClick(View v) {
		// Hiding and clearing the highlight come before the switch, so cancel needs no case of its
		// own.
		this.hide();
		selectedView.setBackgroundResource(R.color.transparent);

		switch (v.getId()) {
		case R.id.btn_view:
			messageFragment.viewMyAlbum(messageInfo);
			break;

		case R.id.btn_reply:
			showKeyBoard();
			break;

		case R.id.btn_delete:
			messageFragment.deleteMyMessage(messageInfo);
			break;
		}

	}

	/**
	 * A fresh editor is built on every reply, limited to 100 characters, pinned to the screen
	 * bottom and not closed by outside touches.
	 */
	private void showKeyBoard() {

			s_instance.builder = new KeyBoardDialog.Builder(ctx);
			s_instance.builder.setEditorListener(listener);
			s_instance.builder.setCharNum(100);
			s_instance.dialog = s_instance.builder.create();
			Window mWindow = s_instance.dialog.getWindow();
			mWindow.setGravity(Gravity.BOTTOM);
			s_instance.dialog.setCanceledOnTouchOutside(false);

			s_instance.dialog.show();
			s_instance.builder.getEditText().setHintTextColor(ctx.getResources().getColor(R.color.default_texthint_color));
			s_instance.builder.getEditText().setHint(R.string.commend_default_hint);


			
	    	// Focus and the soft keyboard are requested 100 ms after show() instead of at once,
	    	// giving the new dialog time before focus is taken.
	    	Handler handler = new Handler();
	    	handler.postDelayed(new Runnable() {

				@Override
				public void run() {
						showKeyBoard(s_instance.builder.getEditText());
				}
			}, 100);
	    	
	}

	KeyBoardDialog.EditorTextListener listener = new KeyBoardDialog.EditorTextListener() {

		@Override
		public void closeKeyBoardCall() {
			//点击软键盘上正确按钮，提交评论
			messageFragment.sendCommend(s_instance.builder.getEditText().getText().toString(), messageInfo);
			// The editor dialog itself is not closed here; that goes through dismissCurrentDialog.
			dissmissInputTextView();
			
		}

		@Override
		public void dismissCurrentDialog() {
			if (s_instance.dialog != null) {
				if (s_instance.dialog.isShowing()) {
					s_instance.dialog.cancel();
		            s_instance.dialog.dismiss();
				}
			}
		}
	};

	
	
	/**
	 * Does nothing if no reply editor has been built yet.
	 */
	public void dissmissInputTextView() {
		if (s_instance.builder != null) {
			s_instance.builder.getEditText().clearFocus();
			s_instance.builder.isHide(true);
			hideKeyBoard(s_instance.builder.getEditText());
		}
	}

	/**
	 * A null view is ignored; flag 0 adds no extra hide conditions.
	 */
	public void hideKeyBoard(View v) {
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public void showKeyBoard(View view) {

		// The keyboard is only asked for when the view actually accepts focus.
		if (view.requestFocus()) {
			InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

}
