/*
 * onInterceptTouchEvent records where each gesture starts and takes it from the inner view once a
 * drag passes the threshold at the allowed end of the content; onTouchEvent then calls refresh on
 * release. The refreshing flag, set by refresh and cleared only by onRefreshComplete, blocks both
 * steps meanwhile. Subclasses supply the inner view through createRefreshableView, which the
 * constructor adds filling this layout.
 */
package com.elnerel.jinxiang.common.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Wraps a list or grid: dragging down past its first row asks the listener to refresh, dragging
 * up past its last row asks it to load more, as the mode allows. onRefreshComplete ends the
 * refresh.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        /**
         * DISABLED answers false to both, so no drag is ever intercepted.
         */
        boolean start() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean end() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends AbsListView> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * When set, this wins over OnRefreshListener and learns the pull direction.
     */
    public interface OnRefreshListener2<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    /**
     * Once true, pulls are ignored until onRefreshComplete is called, so every refresh must end
     * with that call.
     */
    private boolean refreshing;
    private float downY;
    private final int touchSlop;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Drags must travel four times the platform touch slop; with a scaled slop of 8 px, a pull
        // counts only past 32 px.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
        // Runs inside this superclass constructor, before any subclass field initialisers, so
        // implementations must not read their own instance fields.
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(android.R.id.list);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    private boolean atStart() {
        // An empty adapter, or position 0 visible with its first child's top not above the top
        // padding, counts as scrolled to the start.
        return refreshableView.getCount() == 0 || (refreshableView.getFirstVisiblePosition() == 0
                && (refreshableView.getChildCount() == 0 || refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop()));
    }

    private boolean atEnd() {
        int count = refreshableView.getCount();
        // A partly visible last row already counts; with 20 rows, last visible position 19 is
        // enough.
        return count == 0 || refreshableView.getLastVisiblePosition() >= count - 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
            float dy = event.getY() - downY;
            // Returning true sends the rest of the gesture to onTouchEvent; 40 px down past a 32
            // px threshold qualifies only if the mode allows start and the list is at its start.
            return (dy > touchSlop && mode.start() && atStart()) || (-dy > touchSlop && mode.end() && atEnd());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !refreshing) {
            float dy = event.getY() - downY;
            if (dy > touchSlop && mode.start()) {
                refresh(true);
            } else if (-dy > touchSlop && mode.end()) {
                refresh(false);
            }
        }
        return true;
    }

    private void refresh(boolean fromStart) {
        // The flag is set before the listener runs so a listener that finishes at once and calls
        // onRefreshComplete inside the callback leaves it false.
        refreshing = true;
        if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        } else if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }
}
