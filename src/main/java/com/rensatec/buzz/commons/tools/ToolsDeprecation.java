package com.rensatec.buzz.commons.tools;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * NewApi is suppressed because the newer calls below only run after a runtime SDK_INT check.
 */
@SuppressLint("NewApi")
public class ToolsDeprecation {

	/**
	 * Sets the background for a view using either
	 * {@link android.view.View#setBackground(Drawable)} or
	 * {@link android.view.View#setBackgroundDrawable(Drawable)} depending
	 * on the API level of the device.
	 *
	 * @param v the view to set the background.
	 * @param d the drawable wanted to be set.
	 */
	public static void setBackground(View v, Drawable d) {
		if (v != null) {
			// View.setBackground only exists from API 16. Older devices must use the deprecated
			// setter.
			if (Build.VERSION.SDK_INT < 16) {
				v.setBackgroundDrawable(d);
			} else {
				v.setBackground(d);
			}
		}
	}



	/**
	 * Removes an ViewTreeObserver.OnGlobalLayoutListener listener from
	 * the comprehensive set of listeners attached to {@link ViewTreeObserver}.
	 * Depending on the SDK version the proper method will be called because
	 * removeGlobalOnLayoutListener was replaced by removeOnGlobalLayoutListener
	 * in API level 16.
	 *
	 * @param viewTreeObserver the {@link ViewTreeObserver} instance to check if it's null
	 * before calling its methods.
	 * @param victim the listener to be removed.
	 */
	public static void removeOnGlobalLayoutListener(
			ViewTreeObserver viewTreeObserver,
			ViewTreeObserver.OnGlobalLayoutListener victim) {

		if (viewTreeObserver != null) {
			// removeOnGlobalLayoutListener only exists from API 16, so older devices use the old
			// name.
			if (Build.VERSION.SDK_INT < 16) {
				viewTreeObserver.removeGlobalOnLayoutListener(victim);
			} else {
				viewTreeObserver.removeOnGlobalLayoutListener(victim);
			}
		}
	}

}
