package com.rensatec.buzz.commons.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that reports a pull down: the user dragging or flinging the list past its last row,
 * which the screens use to ask for the next page of movements. Reports are sent only while
 * notifications are turned on (setNotifyPullDowns), at most once per gesture. Touches can be
 * blocked, for example while an overlay covers the list.
 */
public class PullDownListView extends ListView {

    /**
     * Listener for the pull downs of the list.
     */
    public interface OnPullDownListener {
        void onPullDown();
    }

    private OnPullDownListener onPullDownListener;
    private OnScrollListener externalScrollListener;
    private boolean notifyPullDowns;
    private boolean blockTouches;
    /**
     * Set once a pull down has been reported, so one gesture reports it once.
     */
    private boolean pullDownReported;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private float lastTouchY;

    public PullDownListView(Context context) {
        super(context);
        initialize();
    }

    public PullDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PullDownListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
                if (externalScrollListener != null) {
                    externalScrollListener.onScrollStateChanged(view, state);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Only a scroll made by the user (drag or fling) reaches the end as a pull down.
                if (scrollState != OnScrollListener.SCROLL_STATE_IDLE && isAtEnd()) {
                    reportPullDown();
                }
                if (externalScrollListener != null) {
                    externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                }
            }
        });
    }

    /**
     * The given listener still gets every scroll event; the list keeps watching them too.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.externalScrollListener = listener;
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        this.onPullDownListener = listener;
    }

    /**
     * Turns the pull down reports on or off.
     */
    public void setNotifyPullDowns(boolean notifyPullDowns) {
        this.notifyPullDowns = notifyPullDowns;
        if (notifyPullDowns) {
            pullDownReported = false;
        }
    }

    /**
     * While touches are blocked the list ignores them, so no scroll or pull down starts.
     */
    public void setBlockTouches(boolean blockTouches) {
        this.blockTouches = blockTouches;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (blockTouches) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pullDownReported = false;
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The finger going up drags the rows up; at the end of the list (even a list
                // shorter than the screen, which does not scroll) that is a pull down.
                float y = event.getY();
                if (y < lastTouchY && isAtEnd()) {
                    reportPullDown();
                }
                lastTouchY = y;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Whether the last row is on screen with its bottom inside the list.
     */
    private boolean isAtEnd() {
        int count = getCount();
        if (count == 0) {
            return false;
        }
        int lastVisible = getLastVisiblePosition();
        if (lastVisible < count - 1) {
            return false;
        }
        View lastChild = getChildAt(getChildCount() - 1);
        return lastChild == null || lastChild.getBottom() <= getHeight() - getPaddingBottom();
    }

    private void reportPullDown() {
        if (notifyPullDowns && !pullDownReported && onPullDownListener != null) {
            pullDownReported = true;
            onPullDownListener.onPullDown();
        }
    }
}
