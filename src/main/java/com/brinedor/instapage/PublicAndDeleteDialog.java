/*
 * Popup menu for one of the user's albums, with three actions: delete, toggle public or private,
 * and edit. The constructor labels the toggle button and sets the visibility to request, using
 * either the fragment's current setting or the album JSON. Every click or touch hides the menu and
 * clears the highlight on the selected row. A click then passes the album and the chosen action
 * back to the fragment.
 */
package com.brinedor.instapage;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.profile.ProfileAlbumFragment;
import com.brinedor.instapage.view.KeyBoardDialog;

import org.json.JSONObject;

public class PublicAndDeleteDialog extends Dialog implements android.view.View.OnClickListener {

    private Context ctx;
    private LinearLayout layout;
    private Button btn_delete;
    private Button btn_public;
    private Button btn_edit;
    private KeyBoardDialog dialog;
    private KeyBoardDialog.Builder builder;
    private JSONObject albumInfo;
    private View selectedView;
    private ProfileAlbumFragment albumFragment;
    private int requestPrivate;
    /**
     * Points to the most recently constructed menu, since each constructor overwrites it.
     */
    public static PublicAndDeleteDialog s_instance = null;

    public PublicAndDeleteDialog(Context context, ProfileAlbumFragment fragment, JSONObject info, int theme) {
        super(context, theme);
        this.setContentView(R.layout.view_public_delete_menu);
        this.s_instance = this;
        this.ctx = context;
        this.albumFragment = fragment;
        this.btn_delete = (Button) findViewById(R.id.btn_delete);
        this.btn_public = (Button) findViewById(R.id.btn_public);
        this.btn_edit = (Button) findViewById(R.id.btn_edit);
        this.layout = (LinearLayout) findViewById(R.id.dialog_layout);
        this.btn_delete.setOnClickListener(this);
        this.btn_public.setOnClickListener(this);
        this.btn_edit.setOnClickListener(this);
        this.albumInfo = info;
        // When the fragment has its own privacy setting, that setting decides: a private album
        // offers "public" and requests 0, and a public one offers "private" and requests 1.
        if (this.albumFragment.isSetPrivate) {
            if (this.albumFragment.isPrivate) {
                this.btn_public.setText(R.string.mark_as_public);
                requestPrivate = 0;
            } else {
                this.btn_public.setText(R.string.mark_as_private);
                requestPrivate = 1;
            }
        } else {
            // Otherwise the album JSON's "private" field decides: "0" offers private (request 1)
            // and "1" offers public (request 0). A missing field reaches equalsIgnoreCase as null.
            // Any other value keeps the layout's label and leaves requestPrivate at 0.
            String publicType = JSONUtils.getString(this.albumInfo, "private", null);
            if (publicType.equalsIgnoreCase("0")) {
                this.btn_public.setText(R.string.mark_as_private);
                requestPrivate = 1;
            } else if (publicType.equalsIgnoreCase("1")) {
                this.btn_public.setText(R.string.mark_as_public);
                requestPrivate = 0;
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch the dialog's views do not handle, such as one outside the menu, closes it and
        // removes the row highlight.
        this.hide();
        this.selectedView.setBackgroundResource(R.color.transparent);
        return true;
    }

    /**
     * Must be called before the menu can be touched or clicked, because both handlers use
     * selectedView without a null check.
     */
    public void setSelectedView(View view) {
        this.selectedView = view;
    }

    @Override
    public void onClick(View v) {

        // hide() keeps the dialog object, so the menu can be shown again without being rebuilt.
        this.hide();
        this.selectedView.setBackgroundResource(R.color.transparent);
        switch (v.getId()) {
            case R.id.btn_delete:
                this.albumFragment.popDialog(albumInfo);
                break;
            case R.id.btn_public:
                // Passes the dialog itself, plus the visibility value fixed when the dialog was
                // constructed.
                this.albumFragment.clickPublicItem(this, this.albumInfo, requestPrivate);
                break;

            case R.id.btn_edit:
                this.albumFragment.editAlbum(albumInfo);
                break;
            default:
                break;

        }

    }

}
