/*
 * ViewPager that sets its own height from its first child and reports a leftward swipe made while
 * the last page is shown. onMeasure measures twice, so the child sees the real width before the
 * pager's height is fixed. onTouchEvent stores the down position in startDragX and compares it on
 * release, then always hands the event on to ViewPager.
 */
package com.rensatec.buzz.commons.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomViewPager extends ViewPager {
    private float startDragX;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        if (getChildCount() > 0) {
            View firstChild = getChildAt(0);
            if (firstChild != null) {
                // The exact width makes the child wrap its content at the pager width, and the
                // unspecified height lets it report its natural height. With no child, the first
                // measure stands.
                int width = getMeasuredWidth();
                // Size the pager to the height of its first child.
                firstChild.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED));
                height = firstChild.getMeasuredHeight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    private OnSwipeOutListener listener;

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if(motionEvent != null && listener != null){
            PagerAdapter pagerAdapter = getAdapter();
            final int items = pagerAdapter != null ? pagerAdapter.getCount() : 0;
            // Example: a 4-page adapter arms this check only on item 3. There, a down at x=300 and
            // an up at x=120 fire onSwipeOutAtEnd, while an up at x=350 resets startDragX.
            if (getCurrentItem() == items - 1) {
                final int action = motionEvent.getAction();
                final float x = motionEvent.getX();

                // ACTION_MASK drops the pointer index bits, so multi-touch action codes still
                // match these cases.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        startDragX = x;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (x < startDragX) {
                            listener.onSwipeOutAtEnd();
                        } else {
                            startDragX = 0.0f;
                            break;
                        }
                        break;
                }
            } else {
                startDragX = 0f;
            }
        }
        return super.onTouchEvent(motionEvent);
    }

    @SuppressWarnings("unused")
    public interface OnSwipeOutListener {
        void onSwipeOutAtEnd();
    }
}
