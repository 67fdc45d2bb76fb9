/*
 * Stand-in for pulltorefresh's com.jwenfeng.library.pulltorefresh.PullToRefreshLayout: a
 * FrameLayout wrapping one scrolling child (ListView, GridView, ScrollView, ...). Dragging down
 * while the child can't scroll up calls refresh(); dragging up while it can't scroll down calls
 * loadMore(). While a refresh or load is running (until finishRefresh()/finishLoadMore()) no new
 * one starts. No header or footer is drawn.
 */
package com.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {

    /** Distance of a pull, in dp, that starts a refresh or load. */
    private static final int PULL_DISTANCE_DP = 50;

    private BaseRefreshListener refreshListener;
    private volatile boolean canRefresh = true;
    private volatile boolean canLoadMore = true;
    private volatile boolean refreshing;
    private volatile boolean loading;

    private final int touchSlop;
    private final float pullDistance;
    private float downY;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setRefreshListener(BaseRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /** Ends a refresh; may be called from any thread. */
    public void finishRefresh() {
        refreshing = false;
    }

    /** Ends a load; may be called from any thread. */
    public void finishLoadMore() {
        loading = false;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean mayPullDown() {
        View child = content();
        return canRefresh && !refreshing && !loading && (child == null || !child.canScrollVertically(-1));
    }

    private boolean mayPullUp() {
        View child = content();
        return canLoadMore && !refreshing && !loading && (child == null || !child.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if ((dy > touchSlop && mayPullDown()) || (dy < -touchSlop && mayPullUp())) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                if (dy >= pullDistance && mayPullDown()) {
                    refreshing = true;
                    if (refreshListener != null) {
                        refreshListener.refresh();
                    }
                } else if (dy <= -pullDistance && mayPullUp()) {
                    loading = true;
                    if (refreshListener != null) {
                        refreshListener.loadMore();
                    }
                }
                return true;
        }
        return true;
    }
}
