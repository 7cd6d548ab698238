package com.rensatec.buzz.commons.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Simple relative layout with the option to allow/disallow interactions.
 */
public class IndicatorRelativeLayout extends RelativeLayout {

	/**
	 * If true, allows all actions by default. Otherwise, consume all interactions.
	 */
	private boolean allowInteraction;
	
	/**
	 * Constructor.
	 * @param context Application context.
	 */
	public IndicatorRelativeLayout(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Constructor.
	 * @param context Application context.
	 * @param attrs AttributeSet.
	 */
	public IndicatorRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public IndicatorRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Initially, no interaction are allowed
	 * @param context
	 */
	private void init(Context context) {

	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Starts true so that, while interaction is disallowed, every touch is reported as
		// consumed and never reaches views underneath.
		boolean result = true;
		if (allowInteraction) {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return !allowInteraction || super.onInterceptTouchEvent(event);
	}

	/**
	 * Are the actions allowed?
	 * @return true, allows interaction. Otherwise, false.
	 */
	public boolean isAllowInteraction() {
		return allowInteraction;
	}

	/**
	 * Sets whether allow the interaction with children.
	 * @param allowInteraction If true, allows all actions by default. Otherwise, consume all interactions.
	 */
	public void setAllowInteraction(boolean allowInteraction) {
		// Takes effect on the next touch. A new layout starts with false, so touches are swallowed
		// until this is set to true.
		this.allowInteraction = allowInteraction;
	}
}
