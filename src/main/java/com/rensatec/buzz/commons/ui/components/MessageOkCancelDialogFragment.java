package com.rensatec.buzz.commons.ui.components;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Modal dialog shown to the user with ok and cancel buttons.
 * 
 * Code result:
 * <br><b>Activity.RESULT_OK</b> if is ok the option.</br>
 * <br><b>Activity.RESULT_CANCELED</b> if cancel is taken.</br>
 */
public class MessageOkCancelDialogFragment extends BuzzAlertDialogFragment {
	/**
	 * ID Tag.
	 */
	public static final String TAG = MessageOkCancelDialogFragment.class.getName();
	
	/**
	 * Default Constructor.
	 */
	public MessageOkCancelDialogFragment() {
		// Empty constructor required for DialogFragment
	}
	
	/**
	 * Return an instance of this MessageOkCancelDialogFragment.
	 * @param title - Alert dialog title text.
	 * @param message - Message to show to user.
	 * @param positiveText - Positive Button text.
	 * @param negativeText - Negative Button text.
	 * @return Dialog fragment.
	 */
	public static MessageOkCancelDialogFragment newInstance(String title, String message, String positiveText, String negativeText) {
		MessageOkCancelDialogFragment frag = new MessageOkCancelDialogFragment();
        Bundle args = new Bundle();
        loadBundleFromArguments(title, message,  positiveText, negativeText, args);
        frag.setArguments(args);
        return frag;
    }
	
	/**
	 * When the possitive button was pulsed, dismiss and destroy
	 * the alert dialog and exit.
	 */
	@Override
	protected void onPositiveButtonClick() {
		// Check if there's a target to send the result
		Fragment fragment = getTargetFragment();
		// Without a target fragment the choice is not reported anywhere, but the dialog still
		// closes.
		if (fragment != null) {
			int requestCode = getTargetRequestCode();
			// Delivered straight to the target before dismiss(), with the request code given to
			// setTargetFragment and no data Intent.
			fragment.onActivityResult(requestCode, Activity.RESULT_OK, null);
		}
		
		// Close and exit
		dismiss();
	}
	
	/**
	 * When the negative button was pulsed, dismiss and destroy
	 * the alert dialog and exit.
	 */
	@Override
	protected void onNegativeButtonClick() {
		// Check if there's a target to send the result
		Fragment fragment = getTargetFragment();
		if (fragment != null) {
			int requestCode = getTargetRequestCode();
			// Same request code as the OK path; only the result code tells the two buttons apart.
			fragment.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
		}
		
		// Close and exit
		dismiss();
	}
}
