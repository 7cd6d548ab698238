package com.rensatec.buzz.commons.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rensatec.bbvacontigo.ve.R;

/**
 * Simple frame layout with a progress indicator shown/hidden on demand.
 */
public class ProgressFrameLayout extends FrameLayout {

	/**
	 * Reference the progress indicator.
	 */
	private View progressIndicator;
	
	/**
	 * Constructor.
	 * @param context Application context.
	 */
	public ProgressFrameLayout(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Constructor.
	 * @param context Application context.
	 * @param attrs AttributeSet.
	 */
	public ProgressFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Constructor.
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ProgressFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Inflate and add the progress indicator, default not visible
	 * @param context
	 */
	private void init(Context context) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// attachToRoot is false so the view is returned and can be added below with MATCH_PARENT
		// params covering the whole layout.
		progressIndicator = layoutInflater.inflate(R.layout.view_progress_indicator, this, false);
		progressIndicator.setVisibility(View.GONE);
		// Added during construction, so views from XML come later and draw above it until
		// bringToFront is called.
		addView(progressIndicator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Shows the progress indicator. If parameter is false,
	 * the progress doesn't allow user interaction and give
	 * an impression of an operation in progress.
	 * @param allowInteraction Allows interaction?
	 */
	public void showProgressIndicator(boolean allowInteraction) {
		// Expects the indicator layout to contain an IndicatorRelativeLayout with id
		// containerProgress; any other type fails the cast.
		IndicatorRelativeLayout container = (IndicatorRelativeLayout) progressIndicator.findViewById(R.id.containerProgress);
		container.setAllowInteraction(allowInteraction);
		// Moves the indicator above children added after construction, which would otherwise hide
		// it.
		progressIndicator.bringToFront();
		progressIndicator.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the progress indicator.
	 */
	public void hideProgressIndicator() {
		progressIndicator.setVisibility(View.GONE);
	}
	
	/**
	 * @return true if the progress indicator is displaying. Otherwise, false.
	 */
	public boolean isProgressing() {
		// INVISIBLE counts as not progressing, the same as GONE.
		return progressIndicator.getVisibility() == View.VISIBLE;
	}
}
