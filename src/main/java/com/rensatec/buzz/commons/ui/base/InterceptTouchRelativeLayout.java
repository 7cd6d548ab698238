/*
 * A RelativeLayout that reports each touch-down inside its visible area to an optional listener
 * before normal dispatch. The listener may swallow that down event so that no child sees it.
 * Events other than ACTION_DOWN, and downs when no listener is set, always go through the normal
 * RelativeLayout dispatch.
 */
package com.rensatec.buzz.commons.ui.base;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

@SuppressWarnings("unused")
public class InterceptTouchRelativeLayout extends RelativeLayout {

	/**
	 * onInterceptedTouchRelativeEvent is always called first, and shouldConsumeEvent then decides
	 * whether dispatch stops.
	 */
	interface InterceptTouchEvent {
		void onInterceptedTouchRelativeEvent(MotionEvent ev);

		boolean shouldConsumeEvent(MotionEvent ev);
	}

	/**
	 * Allocated on the first down and reused for every later one.
	 */
	private Rect globalHitRect;
	private InterceptTouchEvent listener;

	public InterceptTouchRelativeLayout(Context context) {
		super(context);
	}

	public InterceptTouchRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptTouchRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The touch point is relative to this view, so the visible rect's left and top are added
		// before the hit test. Example: left 100, top 200 and a touch at (10,5) tests (110,205).
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			if (globalHitRect == null) {
				globalHitRect = new Rect();
			}

			//node element visible coords
			getGlobalVisibleRect(globalHitRect);

			//touched within node
			if (globalHitRect.contains((int) ev.getX() + globalHitRect.left, (int) ev.getY() + globalHitRect.top)) {

				if (listener != null) {

					listener.onInterceptedTouchRelativeEvent(ev);

					if (listener.shouldConsumeEvent(ev)) {

						// Returning true skips super, so neither the children nor onTouchEvent
						// receive this down.
						return true;
					}
				}
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	public InterceptTouchEvent getListener() {
		return listener;
	}

	public void setListener(InterceptTouchEvent listener) {
		this.listener = listener;
	}
}
