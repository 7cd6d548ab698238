/*
 * Shows a non-cancelable error dialog whose message and retry delay travel in the arguments
 * Bundle, are read in onCreate and are shown in onViewCreated. When the delay is positive, a
 * countdown text replaces the retry button, and a Timer ticks every 500 ms, hopping to the UI
 * thread to update the text until the deadline passes and the button appears. The timer is
 * cancelled on dismiss, on view destruction and before any restart. The host reads isRetryPressed
 * after the dialog closes to learn whether retry was chosen.
 */
package com.rensatec.buzz.modules.startup;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseCustomizableDialogFragment;
import com.rensatec.buzz.commons.ui.components.items.MssgErrorItem;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.annotations.internal.IdInjector;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Dialog displayed when client access fails, showing the
 * corresponding error message and a delayed retry button.
 */
public class AccessControlErrorDialogFragment extends BaseCustomizableDialogFragment {

	public static String TAG = "com.rensatec.buzz.modules.startup.AccessControlErrorDialogFragment";
	public static String PARAM_MESSAGE = "com.rensatec.buzz.modules.startup.AccessControlErrorDialogFragment.PARAM_MESSAGE";
	public static String PARAM_RETRY_BUTTON_DELAY = "com.rensatec.buzz.modules.startup.AccessControlErrorDialogFragment.PARAM_RETRY_BUTTON_DELAY";

	@ViewById(R.id.errorMsgItem)
	private View errorMsgItem;
	
	@ViewById(R.id.retryButton)
	private CustomButton retryButton;
	
	@ViewById(R.id.retryTextView)
	private CustomTextView retryTextView;
	
	private String message;
	
	/**
	 * Set only by the retry click, so it stays false if the dialog closes any other way.
	 */
	private boolean retryButtonPressed;
	private long retryButtonDelay;
	/**
	 * Absolute deadline in epoch milliseconds, recomputed each time the view is created.
	 */
	private long retryButtonTime;
	/**
	 * Null whenever no countdown is running; cancelRetryButtonTimer resets it.
	 */
	private Timer retryButtonTimer;
	
	public static AccessControlErrorDialogFragment newInstance(String message, long retryButtonDelay) {
		AccessControlErrorDialogFragment dialogFragment = new AccessControlErrorDialogFragment();
		// setupInstance is public, so it can also configure an instance built elsewhere; it
		// replaces that instance's arguments.
		setupInstance(dialogFragment, message, retryButtonDelay);
		return dialogFragment;
	}
	
	
	public static void setupInstance(AccessControlErrorDialogFragment dialogFragment, String message, long retryButtonDelay) {
		Bundle args = new Bundle();
		args.putString(PARAM_MESSAGE, message);
		args.putLong(PARAM_RETRY_BUTTON_DELAY, retryButtonDelay);
		dialogFragment.setArguments(args);
		// With cancelable false, neither back nor a touch outside closes it; the retry button is
		// the only exit.
		dialogFragment.setCancelable(false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupFragmentParameters(getArguments());
	}

	private void setupFragmentParameters(Bundle arguments) {
		// Without arguments, message stays null and the delay stays 0, so the button shows at
		// once.
		if (arguments != null) {
			this.message = arguments.getString(PARAM_MESSAGE);
			// A missing delay reads as -1, which also shows the button at once.
			this.retryButtonDelay = arguments.getLong(PARAM_RETRY_BUTTON_DELAY, -1);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialogfragment_access_control_error);
		IdInjector.injectView(this, view, getLogger());
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.client_access);
		closeButton.setVisibility(View.INVISIBLE);
		MssgErrorItem.setData(errorMsgItem, message);
		retryButton.setText(getString(R.string.try_again));
		
		// Because the deadline is taken from view creation, a recreated view starts the full
		// countdown again: a delay of 30000 shows the button 30 s after each creation.
		retryButtonTime = System.currentTimeMillis() + retryButtonDelay;
		// A zero or negative delay shows the button straight away and starts no timer.
		if(retryButtonDelay > 0) {
			retryTextView.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.GONE);
			startRetryButtonTimer();
		}
		else {
			retryTextView.setVisibility(View.GONE);
			retryButton.setVisibility(View.VISIBLE);
		}

		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retryButtonPressed = true;
				// The overridden dismiss stops the timer before closing.
				dismiss();
			}
		});
		
	}
	
	
	@Override
	public void dismiss() {
		cancelRetryButtonTimer();
		super.dismiss();
	}

	@Override
	public void onDestroyView() {
		// The countdown is restarted in onViewCreated when the view is created again.
		cancelRetryButtonTimer();
		super.onDestroyView();
	}
	
	/**
	 * Tells if the retry button have been pressed.
	 * @return true if a retry was requested, false otherwise
	 */
	public boolean isRetryPressed() {
		return retryButtonPressed;
	}

	private void updateRetryButton() {
		long currentTime = System.currentTimeMillis();

		// Remaining milliseconds; for example 12400 left is formatted by Tools.formatElapsedTime
		// and put into the try_again_in_format text.
		long delta = retryButtonTime - currentTime;

		if(delta > 0) {

			String time = Tools.formatElapsedTime(delta);

			String text = String.format(
					getString(R.string.try_again_in_format),
					time);

			retryTextView.setText(text);
		}
		else {
			// Once the deadline has passed, ticking stops and the button takes the text's place.
			cancelRetryButtonTimer();
			retryTextView.setVisibility(View.GONE);
			retryButton.setVisibility(View.VISIBLE);
		}

	}

	private void startRetryButtonTimer() {
		// Cancelling first keeps a single timer running even if this is called twice.
		cancelRetryButtonTimer();

		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// The task runs on the Timer's own thread, so views are touched only through
				// runOnUiThread, and ticks are skipped while the activity is missing or finishing.
				Activity activity = getActivity();
				if (activity !=  null && !activity.isFinishing()) {
					activity.runOnUiThread(
							new Runnable() {
								@Override
								public void run() {
									updateRetryButton();
								}
							}
							);
				}
			}
		};

		retryButtonTimer = new Timer();
		// The first tick comes 500 ms after start, so for that half second the text shows whatever
		// the layout gave it.
		retryButtonTimer.schedule(timerTask, 500, 500);
	}

	private void cancelRetryButtonTimer() {
		if(retryButtonTimer != null) {
			retryButtonTimer.cancel();
			// Clearing the reference turns later cancel calls into no-ops.
			retryButtonTimer = null;
		}
	}
}
