// Stand-in for the com.wantu.imagerender.ImageGLSurfaceView renderer (not the real library; nothing
// is rendered): a View that runs the work handed to it through queueEvent on the main thread.
package com.wantu.imagerender;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class ImageGLSurfaceView extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageGLSurfaceView(Context context) {
        super(context);
    }

    public void queueEvent(Runnable r) {
        handler.post(r);
    }
}
