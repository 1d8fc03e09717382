package com.brinedor.instapage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that shows it is pressed by dimming itself, so its background needs no pressed state.
 */
public class SAutoBgButton extends Button {

    private static final float PRESSED_ALPHA = 0.5f;

    public SAutoBgButton(Context context) {
        super(context);
    }

    public SAutoBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SAutoBgButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() ? PRESSED_ALPHA : 1.0f);
    }
}
