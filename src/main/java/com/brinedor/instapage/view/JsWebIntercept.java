package com.brinedor.instapage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Container over the web page that watches touches for taps (see JsWebGestureDetector) and
 * passes every touch on, so the page still scrolls and takes clicks.
 */
public class JsWebIntercept extends FrameLayout {

    private GestureDetector gestureDetector;

    public JsWebIntercept(Context context) {
        super(context);
    }

    public JsWebIntercept(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JsWebIntercept(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void createGesture(JsWebGestureDetector.InterceptListener listener) {
        gestureDetector = new GestureDetector(getContext(), new JsWebGestureDetector(listener));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
