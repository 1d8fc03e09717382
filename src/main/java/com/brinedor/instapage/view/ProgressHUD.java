/*
 * Shows a small centred loading dialog. show() builds it with the ProgressHUD theme and layout,
 * sets the message, the cancel behaviour and the window dimming, then displays it. onStart()
 * starts the spinner animation each time the dialog starts.
 */
package com.brinedor.instapage.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.instapage.R;

/**
 * Small centred loading dialog: a turning spinner with an optional message.
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
    }

    public ProgressHUD(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ImageView spinner = (ImageView) findViewById(R.id.spinnerImageView);
        // Because onStart runs on every show, a HUD that was dismissed and shown again restarts
        // its spinner.
        spinner.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.spinner));
    }

    /**
     * Builds and shows the HUD and returns it; the spinner always turns (indeterminate is kept
     * for the callers). An empty message hides the text.
     */
    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
            boolean cancelable, OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
        dialog.setTitle("");
        dialog.setContentView(R.layout.dailog_progress_hud);
        TextView txt = (TextView) dialog.findViewById(R.id.message);
        if (TextUtils.isEmpty(message)) {
            txt.setVisibility(View.GONE);
        } else {
            txt.setText(message);
        }
        dialog.setCancelable(cancelable);
        // A null listener means a cancel gives no callback.
        dialog.setOnCancelListener(cancelListener);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // A dim of 0.2 darkens the screen behind only lightly; 0 would leave it undimmed and 1
        // would make it fully dark.
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        return dialog;
    }
}
