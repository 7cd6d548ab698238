package com.rensatec.buzz.commons.ui.components;

import android.os.Bundle;

/**
 * Modal dialog shown to the user in an alert case.
 */
public class MessageDialogFragment extends BuzzAlertDialogFragment {
	
	/**
	 * ID Tag.
	 */
	public static final String TAG = MessageDialogFragment.class.getName();
	
	/**
	 * Default Constructor.
	 */
	public MessageDialogFragment() {
		// Empty constructor required for DialogFragment
	}
	
	/**
	 * Return an instance of this MessageDialogFragment.
	 * @param title - Alert dialog title text.
	 * @param message - Message to show to user.
	 * @param positiveText - Positive Button text.
	 * @return Dialog fragment.
	 */
	public static MessageDialogFragment newInstance(String title, String message, String positiveText) {
		// Built through newInstance so the texts live in the arguments bundle and survive
		// recreation.
		MessageDialogFragment frag = new MessageDialogFragment();
        Bundle args = new Bundle();
        // No negative text is supplied; only the positive button is handled here, and it just
        // dismisses.
        loadBundleFromArguments(title, message,  positiveText, null, args);
        frag.setArguments(args);
        return frag;
    }
	
	/**
	 * When the possitive button was pulsed, dismiss and destroy
	 * the alert dialog and exit.
	 */
	@Override
	protected void onPositiveButtonClick() {		
		// Close and exit
		dismiss();
	}
}
