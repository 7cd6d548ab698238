package com.rensatec.buzz.commons.ui.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;

import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.Updater;

import javax.annotation.CheckForNull;

/**
 * {@link DialogFragment}s that need real logic must extend here. This
 * base-fragment will add logic common for all dialogs such as moving logic from
 * a {@link BaseActivity} etc.
 * 
 */
public abstract class BaseDialogFragment extends DialogFragment {

	private static final String TAG = "BaseDialogFragment";

	/*
	 * ================================================================================================================
	 * Fields
	 * ================================================================================================================
	 */

	protected ToolBox toolbox;

	/*
	 * ================================================================================================================
	 * Life cycle methods
	 * ================================================================================================================
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Activity activity = getActivity();
		// The toolbox may still be null here. getToolBox retries later, while the other getters
		// return null until it is set.
		toolbox = BuzzApplication.getToolBox(activity);
	}

	/*
	 * ================================================================================================================
	 * Functional API
	 * ================================================================================================================
	 */

	/**
	 * Override this method for each screen where we are going to send a screen trace
	 *
	 * @return The location referencing the current screen, or null.
	 */
	@CheckForNull
	public String getLocation() {
		// Returns null by default. Screens that send traces override this with their location;
		// traceUserInteraction passes it on.
		return null;
	}

	/**
	 * {@link DialogFragment}s can call this whenever they want to get instance
	 * of the application
	 * 
	 * @return Application instance obtained by this Activity.
	 */
	@CheckForNull
	public BuzzApplication getBuzzApplication() {
		// The toolbox's application is preferred. Otherwise the activity's Application is used,
		// but only if it is a BuzzApplication. The result is null when detached.
		BuzzApplication buzzApplication = null;

		if (toolbox != null) {
			buzzApplication = toolbox.getApplication();
		}

		if (buzzApplication == null) {
			final Activity activity = getActivity();
			if (activity != null) {
				final Application application = activity.getApplication();

				if (application instanceof BuzzApplication) {
					buzzApplication = (BuzzApplication) application;
				}
			}
		}

		return buzzApplication;
	}

	/**
	 * {@link DialogFragment}s can call this whenever they want to get
	 * {@link ToolBox}
	 * 
	 * @return ToolBox instance obtained by this Fragment.
	 */
	@CheckForNull
	public ToolBox getToolBox() {
		// This is a lazy retry, because onCreate may not have obtained a toolbox. getActivity is
		// null once detached, so the result can still be null.
		if (toolbox == null) {
			toolbox = BuzzApplication.getToolBox(getActivity());
		}

		if (toolbox == null) {
			Tools.logLine(TAG, "ToolBox could NOT be obtained!");
		}

		return toolbox;
	}

	/**
	 * {@link DialogFragment}s can call this whenever they want to get
	 * {@link ToolBox.Logger}
	 * 
	 * @return Logger instance obtained from toolbox.
	 */
	@CheckForNull
	public ToolBox.Logger getLogger() {
		// Unlike getToolBox, this reads the field without retrying. It is null until a toolbox has
		// been obtained.
		return toolbox != null ? toolbox.getLogger() : null;
	}

	/**
	 * {@link DialogFragment}s can call this whenever they want to get
	 * {@link BaseActivity}
	 * 
	 * @return the instance of {@link BaseActivity} that is containing this
	 *         {@link DialogFragment} or null if this {@link DialogFragment} is
	 *         not inside a {@link BaseActivity}
	 */
	@CheckForNull
	public BaseActivity getBaseActivity() {
		Activity mActivity = getActivity();

		// instanceof is false for null, so a detached fragment gets null.
		if (mActivity instanceof BaseActivity) {
			return (BaseActivity) mActivity;
		}

		return null;
	}

	/**
	 * {@link DialogFragment}s can call this whenever they want to get
	 * {@link Session}
	 * 
	 * @return Session instance obtained from toolbox.
	 */
	@CheckForNull
	protected Session getSession() {
		return (toolbox != null) ? toolbox.getSession() : null;
	}

	/**
	 * {@link DialogFragment}s can call this whenever they want to get
	 * {@link Updater}
	 * 
	 * @return Updater instance obtained from toolbox.
	 */
	@CheckForNull
	protected Updater getUpdater() {
		return (toolbox != null) ? toolbox.getUpdater() : null;
	}

	/*
	 * ================================================================================================================
	 * Messages Over the BaseActivity
	 * ================================================================================================================
	 */

	protected void showSuccessMessage(String title, String msg, ViewGroup viewToAddMsg) {
		showSuccessMessage(title, msg, null, viewToAddMsg);
	}

	protected void showSuccessMessage(String title, String msg, Runnable runnable, ViewGroup viewToAddMsg) {
		final BaseActivity baseActivity = getBaseActivity();
		if (baseActivity != null) {
			// Without a BaseActivity host, nothing is shown and the runnable never runs. The
			// fourth argument is always null from these helpers.
			baseActivity.showSuccessMessage(title, msg, runnable, null, viewToAddMsg);
		}
	}

	protected void showInfoMessage(String title, String msg, ViewGroup viewToAddMsg) {
		showInfoMessage(title, msg, null, viewToAddMsg);
	}

	protected void showInfoMessage(String title, String msg, Runnable runnable, ViewGroup viewToAddMsg) {
		final BaseActivity baseActivity = getBaseActivity();
		if (baseActivity != null) {
			baseActivity.showInfoMessage(title, msg, runnable, null, viewToAddMsg);
		}
	}

	protected void showAdviseMessage(String title, String msg, ViewGroup viewToAddMsg) {
		showAdviseMessage(title, msg, null, viewToAddMsg);
	}

	protected void showAdviseMessage(String title, String msg, Runnable runnable, ViewGroup viewToAddMsg) {
		final BaseActivity baseActivity = getBaseActivity();
		if (baseActivity != null) {
			baseActivity.showAdviseMessage(title, msg, runnable, null, viewToAddMsg);
		}
	}

	protected void showWarningMessage(String title, String msg, ViewGroup viewToAddMsg) {
		showWarningMessage(title, msg, null, viewToAddMsg);
	}

	protected void showWarningMessage(String title, String msg, Runnable runnable, ViewGroup viewToAddMsg) {
		final BaseActivity baseActivity = getBaseActivity();
		if (baseActivity != null) {
			baseActivity.showWarningMessage(title, msg, runnable, null, viewToAddMsg);
		}
	}

	protected void showErrorMessage(String title, String msg, ViewGroup viewToAddMsg) {
		showErrorMessage(title, msg, null, viewToAddMsg);
	}

	protected void showErrorMessage(String title, String msg, Runnable runnable, ViewGroup viewToAddMsg) {
		final BaseActivity baseActivity = getBaseActivity();
		if (baseActivity != null) {
			baseActivity.showErrorMessage(title, msg, runnable, null, viewToAddMsg);
		}
	}

	protected void openKeyboardDelayed() {
		BaseActivity baseActivity = getBaseActivity();
		if (baseActivity != null) {
			baseActivity.openKeyboardDelayed();
		}
	}

	protected void closeKeyboard() {
		BaseActivity baseActivity = getBaseActivity();
		if (baseActivity != null) {
			baseActivity.closeKeyboard();
		}
	}

	@Override
	public void onStop() {
		// Closing the keyboard on stop keeps it from staying open after the dialog goes away. This
		// is done before super.onStop.
		closeKeyboard();
		super.onStop();
	}

    /*
     * ================================================================================================================
     * Tracing
     * ================================================================================================================
     */

    /**
     * Intended to trace user interactions with the session tracker
     *
     * @param name of the user interaction event to trace
     */
	protected void traceUserInteraction(String name) {
		// getToolBox is used instead of the field, so a toolbox missing since onCreate gets one
		// more lookup.
		ToolsTracing.traceUserInteraction(getToolBox(), name, getLocation());
	}
}
