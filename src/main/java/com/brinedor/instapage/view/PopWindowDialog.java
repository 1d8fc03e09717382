/*
 * Bottom-styled dialog with up to two labelled action buttons and a cancel button. The Builder
 * takes the labels and a ButtonListener. create inflates the layout, shows only the buttons that
 * have labels, and wires each click to report its type constant and the dialog. A click does not
 * dismiss the dialog; the listener decides that, while a touch that none of the dialog's views
 * handles closes it.
 */
package com.brinedor.instapage.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.brinedor.instapage.R;

public class PopWindowDialog extends Dialog {
    public static final String TAG = PopWindowDialog.class.getSimpleName();
    /**
     * Values passed as callfrom to ButtonListener.listenrCall to tell which button was tapped.
     */
    public static final int BUTTON_ONE_TYPE = 0x01;
    public static final int BUTTON_TWO_TYPE = 0x02;
    public static final int BUTTON_CANCEL_TYPE = 0x03;

    protected PopWindowDialog(Context context) {
        super(context);
    }

    public PopWindowDialog(Context context, int theme) {
        super(context, theme);
    }

    protected PopWindowDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dialog calls this for touches that no view in the window consumed, such as taps outside
        // the content, so any such touch closes a showing dialog; returning false reports the
        // event as not handled.
        if (this != null) {
            if (this.isShowing()) {
                this.dismiss();
            }
        }
        return false;
    }


    public static class Builder {
        private Context context;
        /**
         * Read when a button is clicked, not during create, so setListener also works after
         * create.
         */
        ButtonListener  buttonListener;
        private Button buttonOne;
        private String buttonOneText;
        private String buttonTwoText;
        private Button buttonCancle;
        private Button buttonTwo;

        private View contentView;

        public Builder(Context context){
            this.context = context;
        }

        public void setListener(ButtonListener listener){
            buttonListener = listener;
        }

        /**
         * Labels must be set before create; a null label leaves that button hidden, so passing one
         * null gives a single action button.
         */
        public void setButtonAtrr(String oneText, String twoText) {
             buttonOneText = oneText;
             buttonTwoText = twoText;
        }

        public void setButtonAtrr(int oneText, int twoText) {
            buttonOneText = context.getResources().getText(oneText).toString();
            buttonTwoText = context.getResources().getText(twoText).toString();
        }

        public PopWindowDialog create() {
            LayoutInflater inflater = (LayoutInflater)     context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final PopWindowDialog dialog = new PopWindowDialog(context, R.style.MyDialogStyleBottom);
            View layout = inflater.inflate(R.layout.dialog_pop_style_layout, null);

            buttonOne = (Button) layout.findViewById(R.id.btn_view_one);
            buttonTwo = (Button) layout.findViewById(R.id.btn_view_two);
            buttonCancle = (Button) layout.findViewById(R.id.btn_cancel);
            // Both action buttons start hidden, and only those with a label are shown and wired.
            buttonOne.setVisibility(View.GONE);
            buttonTwo.setVisibility(View.GONE);

            if (buttonOneText != null) {
                buttonOne.setText(buttonOneText);
                buttonOne.setVisibility(View.VISIBLE);
                buttonOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(buttonListener != null){
                            buttonListener.listenrCall(BUTTON_ONE_TYPE,dialog);
                        }
                    }
                });
            }
            if (buttonTwoText != null) {
                buttonTwo.setText(buttonTwoText);
                buttonTwo.setVisibility(View.VISIBLE);
                buttonTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(buttonListener != null){
                            buttonListener.listenrCall(BUTTON_TWO_TYPE,dialog);
                        }
                    }
                });
            }

            // Cancel is always shown and wired; it reports BUTTON_CANCEL_TYPE instead of closing
            // the dialog itself.
            buttonCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(buttonListener != null){
                        buttonListener.listenrCall(BUTTON_CANCEL_TYPE,dialog);
                    }
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }

    }

    public interface  ButtonListener{
        public void listenrCall(int callfrom, Dialog dialog);
    }
}
