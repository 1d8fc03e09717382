package com.brinedor.instapage.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinedor.instapage.R;

/**
 * Pull-to-refresh container. Its content is one ListView (the child given in XML); pulling the
 * list down from its top shows the header (view_refresh_header), and releasing it far enough
 * calls PullToRefreshListener.onRefresh until finishRefreshing() is called.
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

    private static final String TAG = "RefreshableView";

    /** Pulled, not yet far enough to refresh on release. */
    public static final int STATUS_PULL_TO_REFRESH = 0;
    /** Pulled far enough: releasing starts the refresh. */
    public static final int STATUS_RELEASE_TO_REFRESH = 1;
    /** onRefresh was called; finishRefreshing() has not been called yet. */
    public static final int STATUS_REFRESHING = 2;
    /** Resting: not pulled and not refreshing (the list may be touched or scrolled). */
    public static final int STATUS_START_PULL = 4;

    private static final String UPDATED_AT = "updated_at";

    private PullToRefreshListener mListener;
    private SharedPreferences preferences;
    private View header;
    private ListView listView;
    private ProgressBar progressBar;
    private ImageView arrow;
    private TextView description;
    private TextView updateAt;
    private MarginLayoutParams headerLayoutParams;
    private int mId = -1;
    private int hideHeaderHeight;
    private int currentStatus = STATUS_START_PULL;
    private float yDown;
    private int touchSlop;
    private boolean loadOnce;
    private boolean ableToPull;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        header = LayoutInflater.from(context).inflate(R.layout.view_refresh_header, this, false);
        progressBar = (ProgressBar) header.findViewById(R.id.head_progressBar);
        arrow = (ImageView) header.findViewById(R.id.head_arrowImageView);
        description = (TextView) header.findViewById(R.id.description);
        updateAt = (TextView) header.findViewById(R.id.updated_at);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        updateHeaderView();
        setOrientation(VERTICAL);
        addView(header, 0);
    }

    /**
     * Hides the header above the top edge and takes the list (the child after the header) the
     * first time the view is laid out.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && !loadOnce) {
            hideHeaderHeight = -header.getHeight();
            headerLayoutParams = (MarginLayoutParams) header.getLayoutParams();
            headerLayoutParams.topMargin = hideHeaderHeight;
            header.setLayoutParams(headerLayoutParams);
            listView = (ListView) getChildAt(1);
            listView.setOnTouchListener(this);
            loadOnce = true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean wasPulling = isPulling();
        setIsAbleToPull(event);
        if (!ableToPull) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            yDown = event.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            int distance = (int) (event.getRawY() - yDown);
            if (currentStatus == STATUS_REFRESHING || (!wasPulling && distance < touchSlop)) {
                return false;
            }
            if (distance <= 0 && headerLayoutParams.topMargin <= hideHeaderHeight) {
                // Pushed back above the start: the list scrolls again.
                currentStatus = STATUS_START_PULL;
                return false;
            }
            headerLayoutParams.topMargin = (distance / 2) + hideHeaderHeight;
            header.setLayoutParams(headerLayoutParams);
            currentStatus = headerLayoutParams.topMargin > 0 ? STATUS_RELEASE_TO_REFRESH
                    : STATUS_PULL_TO_REFRESH;
            updateHeaderView();
            if (!wasPulling) {
                // The list saw the press; cancel it so no tap or long press follows the pull.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                listView.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        default:
            if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
                startRefreshing();
            } else if (currentStatus == STATUS_PULL_TO_REFRESH) {
                hideHeader();
            }
            return wasPulling;
        }
        return false;
    }

    /**
     * Registers the listener; id keys the "last updated" time kept for this list.
     */
    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        mListener = listener;
        mId = id;
        updateHeaderView();
    }

    /**
     * Ends a refresh: records the update time and hides the header, back to STATUS_START_PULL.
     */
    public void finishRefreshing() {
        preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
        hideHeader();
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    private boolean isPulling() {
        return currentStatus == STATUS_PULL_TO_REFRESH || currentStatus == STATUS_RELEASE_TO_REFRESH;
    }

    private void startRefreshing() {
        currentStatus = STATUS_REFRESHING;
        headerLayoutParams.topMargin = 0;
        header.setLayoutParams(headerLayoutParams);
        updateHeaderView();
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void hideHeader() {
        currentStatus = STATUS_START_PULL;
        if (headerLayoutParams != null) {
            headerLayoutParams.topMargin = hideHeaderHeight;
            header.setLayoutParams(headerLayoutParams);
        }
        updateHeaderView();
    }

    /**
     * The list can be pulled when it is empty or scrolled to its very top.
     */
    private void setIsAbleToPull(MotionEvent event) {
        View firstChild = listView.getChildAt(0);
        if (firstChild == null || (listView.getFirstVisiblePosition() == 0
                && firstChild.getTop() >= listView.getPaddingTop())) {
            if (!ableToPull) {
                yDown = event.getRawY();
            }
            ableToPull = true;
        } else {
            if (headerLayoutParams.topMargin != hideHeaderHeight && currentStatus != STATUS_REFRESHING) {
                headerLayoutParams.topMargin = hideHeaderHeight;
                header.setLayoutParams(headerLayoutParams);
            }
            ableToPull = false;
        }
    }

    private void updateHeaderView() {
        if (currentStatus == STATUS_REFRESHING) {
            description.setText(R.string.refreshing);
            progressBar.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.GONE);
        } else {
            description.setText(currentStatus == STATUS_RELEASE_TO_REFRESH ? R.string.release_to_refresh
                    : R.string.pull_to_refresh);
            progressBar.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
            arrow.setRotation(currentStatus == STATUS_RELEASE_TO_REFRESH ? 180 : 0);
        }
        refreshUpdatedAtValue();
    }

    private void refreshUpdatedAtValue() {
        long lastUpdateTime = preferences.getLong(UPDATED_AT + mId, -1);
        long now = System.currentTimeMillis();
        String text;
        if (lastUpdateTime == -1) {
            text = getResources().getString(R.string.not_updated_yet);
        } else if (now < lastUpdateTime) {
            text = getResources().getString(R.string.time_error);
        } else if (now - lastUpdateTime < DateUtils.MINUTE_IN_MILLIS) {
            text = getResources().getString(R.string.updated_just_now);
        } else {
            text = String.format(getResources().getString(R.string.updated_at),
                    DateUtils.getRelativeTimeSpanString(lastUpdateTime, now, DateUtils.MINUTE_IN_MILLIS));
        }
        updateAt.setText(text);
    }

    /**
     * onRefresh runs on the UI thread while the list is released in STATUS_RELEASE_TO_REFRESH;
     * the listener calls finishRefreshing() when its data has arrived.
     */
    public interface PullToRefreshListener {
        void onRefresh();
    }
}
