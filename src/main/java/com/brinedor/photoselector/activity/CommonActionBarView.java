package com.brinedor.photoselector.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Action bar of the photo screens: a centred title over the bar's own children.
 */
public class CommonActionBarView extends RelativeLayout {

    private TextView titleView;

    public CommonActionBarView(Context context) {
        super(context);
        init(context);
    }

    public CommonActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called from all three constructors, so titleView is never null once the view exists.
     */
    private void init(Context context) {
        titleView = new TextView(context);
        // COMPLEX_UNIT_SP makes the 18 follow the user's font-size setting.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(titleView, lp);
    }

    public void setActionBarTitle(String title) {
        titleView.setText(title);
    }
}
