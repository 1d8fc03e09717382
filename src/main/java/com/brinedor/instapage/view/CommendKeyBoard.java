/*
 * Comment input bar that shows the current user's avatar beside a clearable text field and a send
 * button. Both constructors inflate the layout into this view and wire it in initView. The send
 * button passes the typed text to the registered SendCommendListener unless the text is empty or
 * only spaces. The other methods change the field's text and hint and the bar's visibility.
 */
package com.brinedor.instapage.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.activity.textview.ClearableEditText;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadOptions;
import com.brinedor.instapage.profile.BTUser;
import com.brinedor.instapage.profile.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CommendKeyBoard extends RelativeLayout {

    private ClearableEditText editText;
    private SendCommendListener mListener;
    private LayoutInflater mInflater;
    private String texString;
    private ImageView imageView;
    private static final String TAG = CommendKeyBoard.class.getSimpleName();
    private RelativeLayout textEditorBar;
    private Context context;

    public CommendKeyBoard(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        this.context = context;
        initView();
    }


    public CommendKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        this.context = context;
        initView();
    }


    /**
     * Runs from both constructors after mInflater and context are set; the layout is attached to
     * this view, so the returned root is this view.
     */
    public void initView() {
        View layout = mInflater.inflate(R.layout.commend_view_keyboard, this, true);
        textEditorBar = (RelativeLayout) layout.findViewById(R.id.textEditorBar);
        imageView = (ImageView) layout.findViewById(R.id.imgview);
        // Needs imageView, so it comes after the lookup above.
        getUserHeadIcon();

        // texString is read only here, during construction, so a later setText call does not
        // change what the field shows.
        String initialText = "";
        if (!TextUtils.isEmpty(texString)) {
            initialText = texString;
        }

        editText = (ClearableEditText) layout.findViewById(R.id.textEditor);
        editText.setText(!TextUtils.isEmpty(initialText) ? initialText : "");
        // Puts the cursor after the initial text, or at 0 when there is none.
        editText.setSelection(!TextUtils.isEmpty(initialText) ? initialText.length() : 0);
        editText.setVisibility(View.VISIBLE);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returning false leaves the editor action to the default handling.
                return false;
            }
        });

        Button textModifyButton = (Button) layout.findViewById(R.id.textModifyButton);

        textModifyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mListener != null) {
                    String content = editText.getText().toString();
                    // Only space characters are stripped for the blank test, so tabs or line
                    // breaks alone are still sent; for example "   " is ignored while " hi " is
                    // sent as typed.
                    if (content.length() > 0) {
                        // The copy without spaces only tells whether the input is blank; the
                        // typed text is what is sent.
                        String deleteTextBlank = content.replaceAll(" ", "");
                        if (deleteTextBlank.equalsIgnoreCase("")) {
                            return;
                        } else {
                            if (mListener != null) {
                                mListener.sendCommendListener(content);
                            }
                        }
                    } else {
                        return;
                    }
                }

            }
        });
    }

    /**
     * The listener is read at click time, so it may be set before or after the bar is shown; with
     * none set, taps do nothing.
     */
    public void setCommendListener(SendCommendListener listener) {
        mListener = listener;
    }

    public void setText(String text) {
        texString = text;
    }

    public void setTextHint(String text) {
        editText.setHint(text);
    }

    public void setText(int text) {
        texString = context.getResources().getString(text);

    }

    public EditText getEditText() {
        return editText;
    }

    public void clearText() {
        editText.setText("");
    }

    public void resetHint() {
        // Restores the default hint from commend_default_hint.
        if (context != null) {
            editText.setHint(context.getResources().getString(R.string.commend_default_hint));
        }
    }

    /**
     * Hides or shows the whole input bar (textEditorBar, the layout's root bar).
     */
    public void isHide(boolean isHide) {
        if (isHide) {
            textEditorBar.setVisibility(View.GONE);
        } else {
            textEditorBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no current user the image view keeps what the layout gives it; otherwise the user's
     * icon URL is loaded asynchronously with options built from the gr_default_profile drawable.
     */
    public void getUserHeadIcon() {
        BTUser u = UserManager.getInstance().getCurrentUser();
        if (u == null) return;

        String usericon = u.userIcon;
        ImageLoader imageLoader = ImageLoader.getInstance();

        imageLoader.displayImage(usericon, imageView, ReadOptions.getListOptions(R.drawable.gr_default_profile), null, null);


    }


    // **************************** interface **********************************

    public interface SendCommendListener {
        public void sendCommendListener(String string);
    }

}
