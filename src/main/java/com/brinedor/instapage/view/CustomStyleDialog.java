/*
 * Builds a themed confirm dialog from an inflated layout. The Builder collects a title, a message,
 * the message gravity and up to two button texts with listeners; create() applies them to the
 * views and sets the layout as the dialog's content. Each create() call makes a new dialog and
 * does not show it. A button's listener receives the dialog and the DialogInterface constant for
 * its side.
 */
package com.brinedor.instapage.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinedor.instapage.R;

/**
 * Confirm dialog with a title, a message and up to two buttons, built by Builder.
 */
public class CustomStyleDialog extends Dialog {

    public CustomStyleDialog(Context context) {
        super(context);
    }

    public CustomStyleDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * An empty title hides the title view; a button without text is hidden. A button's listener
     * gets the dialog and decides whether to dismiss it; with no listener the button dismisses.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        /**
         * -1 means the gravity was never set, so the layout's own gravity is kept.
         */
        private int messageGravity = -1;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The int overloads resolve a string resource through the builder's context at call time.
         */
        public Builder setTitle(int title) {
            this.title = context.getResources().getString(title);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getResources().getString(message);
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = context.getResources().getString(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = context.getResources().getString(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomStyleDialog create() {
            LayoutInflater inflater = LayoutInflater.from(context);
            final CustomStyleDialog dialog = new CustomStyleDialog(context, R.style.CustomDialog);
            // The layout is inflated without a parent and becomes the dialog's content only at the
            // end of create().
            View layout = inflater.inflate(R.layout.dialog_normal_style_layout, null);

            TextView titleView = (TextView) layout.findViewById(R.id.title);
            // TextUtils.isEmpty treats null and "" alike, so a title that was never set hides the
            // title view.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }
            TextView messageView = (TextView) layout.findViewById(R.id.message);
            // The message is set even when null, which leaves the view empty; the message view is
            // never hidden.
            messageView.setText(message);
            if (messageGravity != -1) {
                messageView.setGravity(messageGravity);
            }

            initButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            initButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);

            dialog.setContentView(layout);
            return dialog;
        }

        private void initButton(final CustomStyleDialog dialog, Button button, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            // Only null hides a button, so a button is hidden exactly when its setter was never
            // called; an empty string would still show an empty button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            // With a listener, the dialog stays open unless the listener dismisses it; without
            // one, the click dismisses it.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // which is BUTTON_NEGATIVE or BUTTON_POSITIVE, so a single listener can
                        // tell the two buttons apart.
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
