package com.rensatec.buzz.commons.ui.components;

import android.app.Dialog;
import android.os.Bundle;

import com.rensatec.buzz.commons.tools.Tools;

/**
 * Modal dialog shown to the user when he tries to call via phone.
 */
public class MakeCallDialogFragment extends BuzzAlertDialogFragment {
	/**
	 * ID Tag.
	 */
	public static final String TAG = MakeCallDialogFragment.class.getName();
	
	/**
	 * Custom param telephone value.
	 */
	private static final String PARAM_TEL_TEXT = BuzzAlertDialogFragment.class.getName() + ".PARAM_TEL_TEXT";
	
	/**
	 * Telephone to call.
	 */
	private String telephone;
	
	/**
	 * Default Constructor.
	 */
	public MakeCallDialogFragment() {
		// Empty constructor required for DialogFragment
	}
	
	/**
	 * Return an instance of this MakeCallDialogFragment.
	 * @param title - Alert dialog title text.
	 * @param message - Message to show to user.
	 * @param positiveText - Positive Button text.
	 * @param negativeText - Negative Button text.
	 * @param tel - Telephone to call.
	 * @return Dialog fragment.
	 */
	public static MakeCallDialogFragment newInstance(String title, String message, String positiveText, String negativeText, String tel) {
		MakeCallDialogFragment frag = new MakeCallDialogFragment();
        Bundle args = new Bundle();
        // The number goes into the arguments bundle rather than a field, so it survives the
        // fragment being recreated; onCreateDialog reads it back.
        args.putString(PARAM_TEL_TEXT, tel);
        loadBundleFromArguments(title, message,  positiveText, negativeText, args);
        frag.setArguments(args);
        return frag;
    }

	/** 
	 * @param savedInstanceState - Bundle information.
	 * @return Dialog.
	 * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		// Get the parameters from the arguments
        Bundle args = getArguments();

        // Load the telephone
        if (args != null) {
        	// Stays null when the key is absent; the positive button then passes null to
        	// Tools.makeCall.
        	telephone = args.getString(PARAM_TEL_TEXT, null);
        }
        
        // The telephone is read after the base dialog is built, so the base class never sees it.
        return dialog;
	}
	
	/**
	 * When the possitive button was pulsed, dismiss and destroy
	 * the alert dialog and exit.
	 */
	@Override
	protected void onPositiveButtonClick() {
		
		// Close and exit
		dismiss();
		
		// Do call and exit
		Tools.makeCall(getActivity(), telephone);
	}
	
	/**
	 * When the negative button was pulsed, dismiss and destroy
	 * the alert dialog and exit.
	 */
	@Override
	protected void onNegativeButtonClick() {
		// Only closes the dialog; no call is placed.
		dismiss();
	}
}
