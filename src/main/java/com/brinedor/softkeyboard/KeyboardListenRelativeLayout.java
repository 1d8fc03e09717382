package com.brinedor.softkeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports when the soft keyboard shows or hides, told from its own height
 * (the window must resize for the keyboard: windowSoftInputMode adjustResize).
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

    public static final int KEYBOARD_STATE_SHOW = -3;
    public static final int KEYBOARD_STATE_HIDE = -2;
    public static final int KEYBOARD_STATE_INIT = -1;

    /** Height loss that counts as a keyboard, in dp. */
    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

    private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;
    private int maxHeight;
    private boolean hasKeyboard;

    public KeyboardListenRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
        onKeyboardStateChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh == 0 || w != oldw) {
            // First layout or a new orientation: the full height is measured again.
            maxHeight = h;
            hasKeyboard = false;
            notifyState(KEYBOARD_STATE_INIT);
            return;
        }
        maxHeight = Math.max(maxHeight, h);
        int minKeyboard = (int) (KEYBOARD_MIN_HEIGHT_DP * getResources().getDisplayMetrics().density);
        if (!hasKeyboard && maxHeight - h > minKeyboard) {
            hasKeyboard = true;
            notifyState(KEYBOARD_STATE_SHOW);
        } else if (hasKeyboard && maxHeight - h <= minKeyboard) {
            hasKeyboard = false;
            notifyState(KEYBOARD_STATE_HIDE);
        }
    }

    private void notifyState(int state) {
        if (onKeyboardStateChangedListener != null) {
            onKeyboardStateChangedListener.onKeyboardStateChanged(state);
        }
    }

    /**
     * state is KEYBOARD_STATE_SHOW (-3), KEYBOARD_STATE_HIDE (-2) or KEYBOARD_STATE_INIT (-1).
     */
    public interface IOnKeyboardStateChangedListener {
        void onKeyboardStateChanged(int state);
    }
}
