/*
 * Turns each completed single tap into a call on the given InterceptListener and consumes no
 * gesture.
 */
package com.brinedor.instapage.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener for JsWebIntercept: a single tap calls InterceptListener.
 */
public class JsWebGestureDetector extends GestureDetector.SimpleOnGestureListener {

    private InterceptListener mListener;

    public JsWebGestureDetector(InterceptListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mListener != null) {
            mListener.interceptListenerCall();
        }
        // Returning false reports the tap as unconsumed; JsWebIntercept passes every touch on
        // either way.
        return false;
    }

    public interface InterceptListener {
        void interceptListenerCall();
    }
}
