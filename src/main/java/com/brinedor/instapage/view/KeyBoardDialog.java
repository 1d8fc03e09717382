package com.brinedor.instapage.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brinedor.instapage.R;

/**
 * Input bar shown as a dialog over the screen. The send button (or the keyboard's send action)
 * calls EditorTextListener.closeKeyBoardCall(); a tap above the bar calls dismissCurrentDialog().
 */
public class KeyBoardDialog extends Dialog {

    public KeyBoardDialog(Context context) {
        super(context);
    }

    public KeyBoardDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private EditorTextListener listener;
        private int charNum;
        private KeyBoardDialog dialog;
        private EditText editText;
        private View textEditorBar;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setEditorListener(EditorTextListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Most characters the input takes; 0 or less means no limit. Set before create().
         */
        public Builder setCharNum(int charNum) {
            this.charNum = charNum;
            return this;
        }

        public KeyBoardDialog create() {
            dialog = new KeyBoardDialog(context, R.style.KeyBoardDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_input_style_layout, null);
            textEditorBar = layout.findViewById(R.id.textEditorBar);
            editText = (EditText) layout.findViewById(R.id.input_text);
            if (charNum > 0) {
                editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(charNum) });
            }
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        send();
                        return true;
                    }
                    return false;
                }
            });
            layout.findViewById(R.id.textModifyButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send();
                }
            });
            layout.findViewById(R.id.mask).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.dismissCurrentDialog();
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setContentView(layout);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return dialog;
        }

        private void send() {
            if (listener != null) {
                listener.closeKeyBoardCall();
            }
        }

        /**
         * The input of the dialog made by create(); null before it.
         */
        public EditText getEditText() {
            return editText;
        }

        /**
         * Hides (true) or shows the input bar; hiding also dismisses the dialog, so a sent text
         * closes it.
         */
        public void isHide(boolean isHide) {
            if (textEditorBar == null) {
                return;
            }
            textEditorBar.setVisibility(isHide ? View.GONE : View.VISIBLE);
            if (isHide && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public interface EditorTextListener {
        /** The text was sent (send button or keyboard send action). */
        void closeKeyBoardCall();

        /** The user tapped outside the input bar. */
        void dismissCurrentDialog();
    }
}
