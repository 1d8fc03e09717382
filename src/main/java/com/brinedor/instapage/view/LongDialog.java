/*
 * Builds a one-option dialog whose whole option row is the tap target. The Builder keeps the text
 * and the listener, and create() inflates the layout, fills in the text and wires the tap. The
 * listener receives the dialog and decides whether to dismiss it.
 */
package com.brinedor.instapage.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brinedor.instapage.R;

/**
 * One-option menu shown on a long press (for example "Delete" or "Report").
 */
public class LongDialog extends Dialog {

    public LongDialog(Context context) {
        super(context);
    }

    public LongDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * A tap on the option calls the listener with the dialog, which dismisses it; with no
     * listener the tap only dismisses.
     */
    public static class Builder {
        private Context context;
        private String text;
        private LongClickDialogListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The setters return void and cannot be chained; their values are read only in create(),
         * so later calls do not change a dialog already made.
         */
        public void setText(String text) {
            this.text = text;
        }

        public void setListener(LongClickDialogListener listener) {
            this.listener = listener;
        }

        public LongDialog create() {
            final LongDialog dialog = new LongDialog(context, R.style.CustomDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.long_dialog_view, null);
            ((TextView) layout.findViewById(R.id.long_text)).setText(text);
            layout.findViewById(R.id.long_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener, the dialog is left open unless the listener dismisses it.
                    if (listener != null) {
                        listener.longClickDialogListener(dialog);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }

    public interface LongClickDialogListener {
        void longClickDialogListener(Dialog dialog);
    }
}
