/*
 * Base dialog fragment with a title, a positive button, a negative button and an empty content
 * area for subclasses to fill. The texts travel through the fragment arguments:
 * loadBundleFromArguments writes them and onCreateDialog reads them back, hiding any widget whose
 * text is empty. Button clicks are told apart by an Integer tag. Each click first runs an
 * overridable hook, then reaches the optional DialogClickedButton listener.
 */
package com.rensatec.buzz.commons.ui.components;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseDialogFragment;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public abstract class BaseBuzzDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	/**
	 * Stored as view tags on the buttons and matched in onClick; the listener also receives these
	 * values.
	 */
	public static final int POSITIVE_BUTTON = 2;
	public static final int NEGATIVE_BUTTON = 1;

	protected LinearLayout dialogContent;
	private CustomTextView titleTextView;
	private CustomButton negativeButton;
	private CustomButton positiveButton;

	private DialogClickedButton dialogClickedButton;

	private static final String PARAM_TITLE_TEXT = "com.rensatec.buzz.commons.ui.components.BaseDialogFragment.PARAM_TITLE_TEXT";
	private static final String PARAM_POSSTIVE_TEXT = "com.rensatec.buzz.commons.ui.components.BaseDialogFragment.PARAM_POSSTIVE_TEXT";
	private static final String PARAM_NEGATIVE_TEXT = "com.rensatec.buzz.commons.ui.components.BaseDialogFragment.PARAM_NEGATIVE_TEXT";

	public static final String TAG = BaseBuzzDialogFragment.class.getName();

	/**
	 * A null bundle is ignored. The keys are private, so only onCreateDialog here reads these
	 * values back.
	 */
	public static void loadBundleFromArguments(String title, String possitiveText, String negativeText, Bundle b) {
		if (b != null) {
			b.putString(PARAM_TITLE_TEXT, title);
			b.putString(PARAM_POSSTIVE_TEXT, possitiveText);
			b.putString(PARAM_NEGATIVE_TEXT, negativeText);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.BuzzDialog);

		// set content view
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialogfragment_base_buzz_dialog, null);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		// references to widgets
		titleTextView = (CustomTextView) view.findViewById(R.id.titleTextView);
		negativeButton = (CustomButton) view.findViewById(R.id.negativeButton);
		positiveButton = (CustomButton) view.findViewById(R.id.positiveButton);
		// Protected so subclasses can inflate their own content into it after calling
		// super.onCreateDialog.
		dialogContent = (LinearLayout) view.findViewById(R.id.dialogContentLinearLayout);

		// set listener to buttons
		positiveButton.setTag(POSITIVE_BUTTON);
		negativeButton.setTag(NEGATIVE_BUTTON);
		positiveButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);

		// loading data from arguments
		Bundle arguments = getArguments();
		// Without arguments, the title and both buttons keep the state they have in the layout.
		if (arguments != null) {
			String text = arguments.getString(PARAM_TITLE_TEXT, null);
			setTitle(text);

			text = arguments.getString(PARAM_NEGATIVE_TEXT, null);
			setNegativeButton(text);

			text = arguments.getString(PARAM_POSSTIVE_TEXT, null);
			setPostiveButton(text);
		}

		return dialog;
	}

	/**
	 * Like the two button setters, this needs the widgets from onCreateDialog; before that they
	 * are null.
	 */
	public void setTitle(String text) {
		if (TextUtils.isEmpty(text)) {
			titleTextView.setVisibility(View.GONE);
		} else {
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText(text);
		}
	}

	public void setNegativeButton(String text) {
		if (TextUtils.isEmpty(text)) {
			negativeButton.setVisibility(View.GONE);
		} else {
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setText(text);
		}
	}

	public void setPostiveButton(String text) {
		if (TextUtils.isEmpty(text)) {
			positiveButton.setVisibility(View.GONE);
		} else {
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setText(text);
		}
	}

	/*
	 * Called will only be triggered if the positive button click received was from this dialog fragment.
	 */
	protected void onPositiveButtonClick() {
	}

	protected void onNegativeButtonClick() {
	}

	/**
	 * Views without an Integer tag are ignored. The subclass hook runs before the external
	 * listener is told.
	 */
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag instanceof Integer) {
			Integer which = (Integer) tag;

			if (which.intValue() == POSITIVE_BUTTON) {
				onPositiveButtonClick();
			} else if (which.intValue() == NEGATIVE_BUTTON) {
				onNegativeButtonClick();
			}

			// notify client if the button click
			if (dialogClickedButton != null) {
				dialogClickedButton.onClickedButton(this, (Integer) tag, v);
			}
		}
	}

	public void setDialogClickedButton(DialogClickedButton dialogClickedButton) {
		this.dialogClickedButton = dialogClickedButton;
	}
}
