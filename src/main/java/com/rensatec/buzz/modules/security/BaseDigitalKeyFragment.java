/*
 * Base screen where the user types a digital key to sign a transfer operation, with subclasses
 * handling completion and notifications. onViewCreated shows the customer's email and phone,
 * installs the input filters, and wires both the keyboard's done/enter action and the accept
 * button to invokeCurrentOperation. That method trims and validates the key, then
 * doInvokeCurrentOperation puts it on the process, starts the transfer request and stores the
 * parsed document in the session. The isInvokingOperation flag is shared by the input filter and
 * both triggers, so once a request starts, typing and further submissions are ignored until
 * onViewCreated clears the flag again.
 */
package com.rensatec.buzz.modules.security;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseOperationFragment;
import com.rensatec.buzz.commons.ui.components.items.Pnl03Item;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomJustifiedTextView;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.utils.SecurityUtils;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * Fragment to digital key input
 * 
 * 
 *
 * @param <P>
 */
public abstract class BaseDigitalKeyFragment<P extends BaseTransferOperationProcess> extends
		BaseOperationFragment<P> {

	/** Fragment tag */
	public static final String TAG = "com.rensatec.buzz.modules.security.DigitalKeyFragment";

	/** Maximum length of digital key. */
	public static final int MAX_DIGITAL_KEY_LENGTH = 8;

	/** Edit text for digital key */
	@ViewById(R.id.smsEditText)
	protected CustomEditText smsEditText;

	@ViewById(R.id.smsAcceptButton)
	protected CustomButton smsAcceptButton;

	@ViewById(R.id.messageKeySent)
	protected CustomJustifiedTextView messageKeySent;

	@ViewById(R.id.otherInformationLinearLayout)
	protected LinearLayout otherInformationLinearLayout;

	/** Flag to store the status of the operation */
	protected AtomicBoolean isInvokingOperation = new AtomicBoolean(false);

	/** User email */
	protected String email;
	/** User phone */
	protected String phone;

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_digital_key;
	}

	@Override
	public String getTitle(Resources resources) {
		return getString(R.string.signature);
	}

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}

	@Override
	public boolean hasLeftOptionsItems() {
		return false;
	}

	/**
	 * Overriding onCreate method
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Session session = getSession();

		// Reset on every view creation, so a recreated view accepts input again even if an earlier
		// request had set the flag.
		isInvokingOperation.set(false);

		Context context = getActivity();
		// Stays null without a session, which sends the contact lookup below to the not-available
		// branch.
		CustomerInformation customerInformation = (session != null) ? session
				.getLastLoggedCustomerInformation() : null;
		this.otherInformationLinearLayout.setVisibility(View.VISIBLE);

		// These locals shadow the email and phone fields, so the fields set by a subclass are
		// never overwritten here.
		String email = null;
		String phone = null;

		// Both values are replaced when either preset is empty; for example, a preset email with
		// an empty phone still shows the session's email and phone.
		if (TextUtils.isEmpty(this.email) || TextUtils.isEmpty(this.phone)) {
			/** We get all the information from the logged user. */
			if ((session != null) && (customerInformation != null)) {
				email = SecurityUtils.getFormattedEmail(customerInformation
						.getEmail());
				phone = SecurityUtils.getFormattedPhone(customerInformation
						.getPhone());
			} else {
				// Without customer data, both lines still appear, showing the not-available text
				// instead of being omitted.
				email = getString(R.string.not_available);
				phone = getString(R.string.not_available);
			}
		} else {
			email = this.email;
			phone = this.phone;
		}

		/** We add the email and phone to the view. */
		if (!TextUtils.isEmpty(email)) {
			// A line is added only for a non-empty value, so a formatted value that comes back
			// empty adds no row to the panel.
			Pnl03Item.addLineAndSetData(context,
					this.otherInformationLinearLayout, R.string.title_email,
					email);
		}
		if (!TextUtils.isEmpty(phone)) {
			Pnl03Item.addLineAndSetData(context,
					this.otherInformationLinearLayout, R.string.title_phone,
					phone);
		}

		/** Setting our own filters for the edit text. */
		InputFilter lengthFilter = new InputFilter.LengthFilter(
				MAX_DIGITAL_KEY_LENGTH);
		// The length filter runs first and caps the key at 8 characters; returning an empty string
		// then discards any insertion while a request is running, and returning null keeps the
		// change as typed.
		InputFilter blockFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				return (isInvokingOperation.get() ? "" : null);
			}
		};
		smsEditText.setFilters(new InputFilter[] { lengthFilter, blockFilter });

		smsEditText.requestFocus();

		smsEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Triggers on the IME done action or on any key event carrying the Enter key code.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))) {
					invokeCurrentOperation();
				}

				// Returning false leaves the action unconsumed, so the default editor handling
				// still runs.
				return false;
			}
		});

		/** Invokes the current operation when the smsAcceptButton is pushed. */
		smsAcceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isInvokingOperation.get()) {
					invokeCurrentOperation();
					// The key was already read by invokeCurrentOperation, so the field is cleared
					// whether or not validation passed.
					smsEditText.setText("");
					smsEditText.requestFocus();
				}
			}
		});

		messageKeySent.setText(getString(R.string.digital_key_sent), true);
	}

	/**
	 * Checks the digital key sent by the user and executes the operation if the
	 * key fulfills all the requirements.
	 */
	protected void invokeCurrentOperation() {
		if (!isInvokingOperation.get()) {

			Editable editableText = (smsEditText != null) ? smsEditText
					.getText() : null;
			String text = (editableText != null) ? editableText.toString()
					: null;
			// Trimming makes a spaces-only entry count as empty.
			text = (text != null) ? text.trim() : null;

			Session session = getSession();
			// Null when there is no session or no configured value, in which case only emptiness
			// is checked; for example, with a minimum of 6, the entry 1234 shows the invalid-key
			// message with 6.
			Integer minDigitalKeyLength = (session != null) ? session
					.getConfiguredMinLengthOTP() : null;

			if (TextUtils.isEmpty(text)) {
				/** The digital key is empty */
				showErrorMessage(null,
						getString(R.string.digital_key_process_must_provide_otp));
			} else if ((minDigitalKeyLength != null)
					&& (text.length() < minDigitalKeyLength)) {
				/** The digital key length is less than the minimum required. */
				showErrorMessage(null, getString(
						R.string.digital_key_process_not_valid_otp,
						minDigitalKeyLength));
			} else {
				this.doInvokeCurrentOperation(text);
			}
		}
	}

	/**
	 * Invokes the current operation with the digital key.
	 * 
	 * @param digitalKey
	 */
	private void doInvokeCurrentOperation(String digitalKey) {

		P process = getProcess();
		Session session = getSession();

		// With no process or session, nothing happens: the flag stays false and no progress
		// indicator is shown.
		if ((process != null) && (session != null)) {

			// Set before the request starts, so the block filter and the button guard ignore input
			// while it runs.
			isInvokingOperation.set(true);
			showProgressIndicator();

			/** Set the digital key */
			process.setSpecialKey(digitalKey);

			// The operation information from the transfer request is turned into a document parser
			// and stored in the session as the current confirmation operation, cast to
			// BaseOperation.
			XmlHttpClient.OperationInformation operationInformation = process
					.invokeTransferOperation();
			DocumentParser document = DocumentParserResponse
					.getDocumentParser(operationInformation);
			session.setCurrentConfirmationOperation((BaseOperation) document);
		}
	}

	@Override
	protected abstract void onNotificationPosted(String identifier, Object canceled);

	/**
	 * When the operation is done it invokes this method.
	 */
	protected abstract void onCompleteConfirmationOperation();

	/**
	 * Parses the response object only when the confirmation operation is a BaseXmlOperation; any
	 * other operation yields null.
	 */
	protected BaseOperation getResponse(Object responseObject,
			BaseOperation confirmationOperation) {
		BaseOperation response = null;
		if (confirmationOperation instanceof BaseXmlOperation) {
			response = (BaseOperation) DocumentParserResponse
					.getDocumentParser(responseObject);
		}
		return response;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the keyboard reopens each time the fragment returns to the
		// foreground.
		this.openKeyboardForced();
	}

	public void goToFormFragment() {
		// Navigates to the form fragment supplied by the current process.
		this.navigateToFragmentWithoutStackFadeAnimation(getProcess()
				.getFormFragment());
	}

}
