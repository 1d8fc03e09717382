package com.brinedor.instapage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that is as tall as all its rows, so it shows every row without scrolling (for use
 * inside a ScrollView).
 */
public class NoScrollBarListView extends ListView {

    public NoScrollBarListView(Context context) {
        super(context);
    }

    public NoScrollBarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollBarListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
