/*
 * Alert dialog that adds a message text to the base dialog's content area. newInstance packs the
 * message, title and button texts into the arguments and attaches the click listener. When the
 * dialog is created, the base class builds the title and buttons, then this class inflates the
 * message view and fills it from the arguments. Unlike the base class, a touch outside the dialog
 * does not close it.
 */
package com.rensatec.buzz.commons.ui.components;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public class BuzzAlertDialogFragment extends BaseBuzzDialogFragment implements View.OnClickListener {

	public static final String TAG = BuzzAlertDialogFragment.class.getCanonicalName();

	private CustomTextView messageTextView;

	private static final String PARAM_MSG_TEXT = BuzzAlertDialogFragment.class.getName() + ".PARAM_MSG_TEXT";

	public static BuzzAlertDialogFragment newInstance(String title, String message, String possitiveText,
													  String negativeText, DialogClickedButton listener) {

		BuzzAlertDialogFragment alertDialogFragment = new BuzzAlertDialogFragment();

		// fill fragment arguments
		Bundle bundle = new Bundle();
		// Calls the five-argument overload here, which stores the message and then delegates to
		// the base overload.
		loadBundleFromArguments(title, message, possitiveText, negativeText, bundle);
		alertDialogFragment.setArguments(bundle);

		// set listener
		alertDialogFragment.setDialogClickedButton(listener);
		return alertDialogFragment;
	}

	public static void loadBundleFromArguments(String title, String message, String possitiveText,
											   String negativeText, Bundle bundle) {

		// Unlike the base overload, this one has no null check, so the bundle must not be null.
		bundle.putString(PARAM_MSG_TEXT, message);

		// loading title, possitive text and negative text
		loadBundleFromArguments(title, possitiveText, negativeText, bundle);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// create normal dialog
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// inflate custom content
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialogfragment_buzz_alert_dialog,
				dialogContent);
		messageTextView = (CustomTextView) view.findViewById(R.id.messageTextView);

		Bundle arguments = getArguments();
		if (arguments != null) {
			// setting message text
			String text = arguments.getString(PARAM_MSG_TEXT, null);
			setMessage(text);
		}

		if (dialog != null) {
			// Replaces the base setting of true. The dialog is still cancelable, so the back key
			// still closes it.
			dialog.setCanceledOnTouchOutside(false);
		}

		return dialog;
	}

	public void setMessage(String text) {
		if (TextUtils.isEmpty(text)) {
			messageTextView.setVisibility(View.GONE);
		} else {
			messageTextView.setVisibility(View.VISIBLE);
			messageTextView.setText(text);
		}
	}
}
