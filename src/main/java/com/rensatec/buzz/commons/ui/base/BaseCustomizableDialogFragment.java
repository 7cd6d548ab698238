package com.rensatec.buzz.commons.ui.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensatec.bbvacontigo.ve.R;

/**
 * This dialogFragment is intended to be reusable and customizable, enabling
 * fast model to feature to produce any required DialogFragment
 * 
 */
public class BaseCustomizableDialogFragment extends BaseDialogFragment implements View.OnClickListener,
        InterceptTouchRelativeLayout.InterceptTouchEvent {

	/**
	 * Title and content layouts are picked through the resource fields below and inflated into a
	 * shared frame in doOnCreateView.
	 */
	protected TextView titleTextView;

	protected ImageButton closeButton;

    private boolean showingProgressIndicator = false;

    private View progressIndicator;

    private ProgressBar progressBar;

    private InterceptTouchRelativeLayout parentRootLayout;

	protected int titleTextResource;

	protected int customTitleViewResource;

	protected int customContentViewResource;

	/**
	 * Default constructor
	 */
	public BaseCustomizableDialogFragment() {
	}

	/*
	 * ================================================================================================================
	 * Life cycle methods
	 * ================================================================================================================
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomizableDialogFragmentAnimations);
        // The soft keyboard starts hidden when the dialog opens, even if the content has an input
        // field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return dialog;
	}

	/*
	 * ================================================================================================================
	 * Functional API
	 * ================================================================================================================
	 */

	/**
	 * Sets the title text from a string resource
	 */
	public void setTitle(int resid) {
		// Before onCreateView runs this does nothing, since titleTextView is still null. With a
		// custom title view the text goes to a hidden TextView.
		if (this.titleTextView != null) {
			this.titleTextView.setText(resid);
		}
	}

	/**
	 * Sets the title text
	 */
	public void setTitle(CharSequence title) {
		if (this.titleTextView != null) {
			this.titleTextView.setText(title);
		}
	}

	/**
	 * Invokes the on create view putting extra param referencing a custom title
	 * view
	 * 
	 * @param customContentViewResource Layout inflated as content
	 * @param customTitleViewResource Layout inflated as title
	 * @return The new view object
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState,
			int customContentViewResource, int customTitleViewResource) {
		// The ids are stored in fields because doOnCreateView reads them from there, so a later
		// recreation through the three-argument overload reuses them.
		this.customContentViewResource = customContentViewResource;
		this.customTitleViewResource = customTitleViewResource;

		return doOnCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Invokes the on create view putting extra param with no custom title view
	 * 
	 * @param customContentViewResource Layout inflated as content
	 * @return The new view object
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState,
			int customContentViewResource) {
		// customTitleViewResource is left as it was. With 0 the default text title is shown.
		this.customContentViewResource = customContentViewResource;

		return doOnCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// customContentViewResource must already be set, by a subclass or an earlier overload.
		// With 0, inflating the content layout fails.
		return doOnCreateView(inflater, container, savedInstanceState);
	}

	/*
	 * ================================================================================================================
	 * Internal Helper Methods
	 * ================================================================================================================
	 */

	/**
	 * Performs the on create view on the fragment putting the content view on
	 * the place. If you want you have a customized rendered inside the fragment
	 * use the onCreateView with customContentViewResource parameter
	 * 
	 * @return The new view object
	 */
	private View doOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached to container here; the dialog attaches the returned view itself.
		final View rootView = inflater.inflate(R.layout.dialogfragment_base_customizable, container, false);

		this.titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);

        this.progressIndicator = rootView.findViewById(R.id.containerProgress);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // The progress views start hidden until showProgressIndicator is called.
        this.progressIndicator.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);

		// A nonzero custom title id replaces the text title. The TextView is hidden and the custom
		// layout is attached inside titleLayout.
		if (this.customTitleViewResource != 0) {
			this.titleTextView.setVisibility(View.GONE);

			LinearLayout titleLayout = (LinearLayout) rootView.findViewById(R.id.titleLayout);
			inflater.inflate(this.customTitleViewResource, titleLayout, true);
		} else {
			this.titleTextView.setVisibility(View.VISIBLE);

			// When titleTextResource is 0, the text from the layout is kept.
			if (this.titleTextResource != 0) {
				this.titleTextView.setText(titleTextResource);
			}
		}

		final LinearLayout rootLayout = (LinearLayout) rootView.findViewById(R.id.rootLayout);
		inflater.inflate(this.customContentViewResource, rootLayout, true);

		/*
		 * Touch listener to detect msg appMessages
		 */
		this.parentRootLayout = (InterceptTouchRelativeLayout) rootView.findViewById(R.id.parentRootLayout);
		// Touches on the whole dialog are routed here so the activity can dismiss or swallow
		// touches while a message is shown.
		this.parentRootLayout.setListener(this);

		this.closeButton = (ImageButton) rootView.findViewById(R.id.btn_close);
		// The close button has its own listener, so it does not depend on the fragment's onClick,
		// which does nothing.
		this.closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseCustomizableDialogFragment.this.dismiss();
			}
		});

		return rootView;
	}

	@Override
	public void onClick(View v) {
	}

	/*
	 * ================================================================================================================
	 * Messages over the fragment
	 * ================================================================================================================
	 */

	/**
	 * Show success appMessagesView inside the fragment with title and msg
	 * 
	 * @param title
	 *            Title to show
	 * @param msg
	 *            Description of the appMessagesView.
	 */
	public void showSuccessMessage(String title, String msg) {
		// Messages are placed in parentRootLayout, which is null before onCreateView. When the
		// host is not a BaseActivity, the message is dropped.
		showSuccessMessage(title, msg, this.parentRootLayout);
	}

	public void showInfoMessage(String title, String msg) {
		showInfoMessage(title, msg, this.parentRootLayout);
	}

	public void showAdviseMessage(String title, String msg) {
		showAdviseMessage(title, msg, this.parentRootLayout);
	}

	public void showWarningMessage(String title, String msg) {
		showWarningMessage(title, msg, this.parentRootLayout);
	}

	public void showErrorMessage(String title, String msg) {
		showErrorMessage(title, msg, this.parentRootLayout);
	}

    /**
     * Detect Touch events over the fragment and notify BaseActivity about this,
     * so BaseActivity could remove message view if exists
     *
     * @param event MotionEvent related with touch event
     */
	@Override
	public void onInterceptedTouchRelativeEvent(MotionEvent event) {
		// Any intercepted touch dismisses the message view currently shown by the activity.
		BaseActivity baseActivity = getBaseActivity();

        if(baseActivity != null){
            baseActivity.cancelMsgView();
        }
    }

    /**
     * This is called by BaseActivity if needs to know is the event needs to be
     * consumend or not
     *
     * @param event MotionEvent related with touch event
     * @return true if the BaseActivity is showing a appMessage, false if no.
     */
	@Override
	public boolean shouldConsumeEvent(MotionEvent event) {
        // Touches are consumed only while a message is on screen. The result is false when the
        // host is not a BaseActivity.
        BaseActivity baseActivity = getBaseActivity();
        return baseActivity != null && baseActivity.isShowingAppMsg();
	}

    /*
	 * ================================================================================================================
	 * Progress indicator inside the fragment
	 * ================================================================================================================
	 */

    /**
     * Shows the progress indicator
     */
	public void showProgressIndicator() {
        // Valid only after onCreateView has run. Before that both views are null and this throws.
        this.progressIndicator.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
	}

    /**
     * Hides the progress indicator
     */
	public void hideProgressIndicator() {
        this.progressIndicator.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
	}
}
