/*
 * Shows a clear icon in the right compound-drawable slot while the field has focus and text, and
 * empties the field when a touch ends over that icon. Every constructor goes through init, which
 * sizes the icon and adds a text watcher. The watcher, focus changes and init's own call all run
 * updateClearButton, the only place the icon is set or removed. onTouchEvent reads that same slot
 * to tell whether the icon is showing.
 */
package com.brinedor.activity.textview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear button at its right end: shown while the field has focus and text, a tap
 * on it empties the field.
 */
public class ClearableEditText extends EditText {

    private Drawable clearDrawable;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The icon is a square as wide as the text size in pixels, so 42px text gives 42×42
        // bounds. setCompoundDrawables needs the bounds set, and onTouchEvent uses the same width
        // for its hit zone.
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) getTextSize();
        clearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Runs once so that a field created with text already in it starts in the right state.
        updateClearButton();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit zone is the icon's width left of the right padding. With width 600, padding 16
        // and an icon 42 wide, any x ≥ 542 clears. Only ACTION_UP is caught, and the slot check
        // keeps taps from clearing while the icon is hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            // Clearing fires onTextChanged, which hides the icon again.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateClearButton() {
        // The null check covers calls made before init has set the icon.
        boolean show = clearDrawable != null && isFocused() && length() > 0;
        Drawable[] d = getCompoundDrawables();
        // Left, top and bottom drawables are passed back unchanged; only the right slot changes.
        setCompoundDrawables(d[0], d[1], show ? clearDrawable : null, d[3]);
    }
}
