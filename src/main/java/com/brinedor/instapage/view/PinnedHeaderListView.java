package com.brinedor.instapage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the section at its top pinned over the rows. The adapter
 * implements PinnedHeaderAdapter; the list asks it about its first visible row each time it is
 * drawn, so no scroll listener is needed for the header.
 */
public class PinnedHeaderListView extends ListView {

    private static final int MAX_ALPHA = 255;

    private View mHeaderView;
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;
    private PinnedHeaderAdapter mAdapter;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The view drawn pinned at the top; the adapter fills it in configurePinnedHeader.
     */
    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        // Rows slide under the pinned header, so the edge fade would show through it.
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
            if (mHeaderView.getLayoutParams() == null) {
                mHeaderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureHeader(getMeasuredWidth());
        }
    }

    private void measureHeader(int width) {
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        mHeaderViewWidth = mHeaderView.getMeasuredWidth();
        mHeaderViewHeight = mHeaderView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderView != null) {
            configureHeaderView(getFirstVisiblePosition());
            if (mHeaderViewVisible) {
                drawChild(canvas, mHeaderView, getDrawingTime());
            }
        }
    }

    /**
     * Asks the adapter about the row at the top; list header views (addHeaderView) and footers
     * have no section, so the pinned header is hidden over them.
     */
    private void configureHeaderView(int firstVisiblePosition) {
        int position = firstVisiblePosition - getHeaderViewsCount();
        if (mAdapter == null || position < 0 || position >= ((ListAdapter) mAdapter).getCount()) {
            mHeaderViewVisible = false;
            return;
        }
        int y = 0;
        int alpha = MAX_ALPHA;
        switch (mAdapter.getPinnedHeaderState(position)) {
        case PinnedHeaderAdapter.PINNED_HEADER_GONE:
            mHeaderViewVisible = false;
            return;
        case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
            View firstView = getChildAt(0);
            int bottom = firstView != null ? firstView.getBottom() : mHeaderViewHeight;
            if (bottom < mHeaderViewHeight) {
                y = bottom - mHeaderViewHeight;
                alpha = MAX_ALPHA * (mHeaderViewHeight + y) / mHeaderViewHeight;
            }
            break;
        default:
            break;
        }
        mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
        if (mHeaderView.isLayoutRequested()) {
            measureHeader(getWidth());
            mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
        } else if (mHeaderView.getTop() != y) {
            mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
        }
        mHeaderViewVisible = true;
    }

    /**
     * What the adapter of a PinnedHeaderListView implements. Positions are the adapter's own
     * (list header views such as addHeaderView's are not counted).
     */
    public interface PinnedHeaderAdapter {
        /** No pinned header over this row. */
        int PINNED_HEADER_GONE = 0;
        /** The row's section header is pinned at the top. */
        int PINNED_HEADER_VISIBLE = 1;
        /** The row is the last of its section: the next section's row pushes the header up. */
        int PINNED_HEADER_PUSHED_UP = 2;

        /** One of the PINNED_HEADER_* states for the row at the top of the list. */
        int getPinnedHeaderState(int position);

        /**
         * Fills the pinned header for the section of the row at position (for example its
         * title); alpha (0-255) fades it while it is pushed up.
         */
        void configurePinnedHeader(View header, int position, int alpha);
    }
}
