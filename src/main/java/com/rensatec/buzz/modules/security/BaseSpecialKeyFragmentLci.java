package com.rensatec.buzz.modules.security;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseOperationFragment;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.rensatec.buzz.modules.transfers.TransferAdvanceLciToAccountsSummaryFragment;
import com.rensatec.buzz.modules.transfers.processes.TransferLciToAccountProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class describes a fragment with a special key input to execute the
 * current operation.
 * 
 * 
 * 
 * @param <P>
 */
public abstract class BaseSpecialKeyFragmentLci<P extends TransferLciToAccountProcess>
		extends BaseOperationFragment<P> implements View.OnClickListener,
		TextView.OnEditorActionListener {

	/** Fragment tag */
	public static final String TAG = "com.rensatec.buzz.modules.security.SpecialKeyFragment";

	/** Minimum length of special key. */
	public static final int MIN_SPECIAL_KEY_LENGTH = 8;

	/** Maximum length of special key. */
	public static final int MAX_SPECIAL_KEY_LENGTH = 8;

	/** Edit text for special key */
	@ViewById(R.id.specialKeyEditText)
	protected CustomEditText specialKeyEditText;

	@ViewById(R.id.specialKeyAcceptButton)
	protected CustomButton specialKeyAcceptButton;

	/** Layout to show additional information for automatic OTP */
	@ViewById(R.id.automaticOtpMessage)
	private LinearLayout automaticOtpMessage;

	/** Flag to store the status of the operation */
	protected AtomicBoolean isInvokingOperation = new AtomicBoolean(false);

	/**
	 * Creates a new fragment by its process id.
	 * 
	 * @param processId
	 * @return
	 */
	public static BaseSpecialKeyFragmentLci newInstance(String processId) {
		// The process id identifies which process the fragment works on.
		return newInstance(SpecialKeyTransferLciToAccountsFragment.class, processId);
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_special_key;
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
	public boolean requiresConfirmationOnClose() {
		return false;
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

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		isInvokingOperation.set(false);

		final Session session = getSession();
		// Filters are installed only when a session exists. Otherwise there is no length cap and
		// no blocking while a request runs.
		if (session != null) {
			// We change the filter for the special key input
			final Integer maxSpecialKeyLength = MAX_SPECIAL_KEY_LENGTH;

			if (this.specialKeyEditText != null) {

				// Set the new filters
				InputFilter lengthFilter = new InputFilter.LengthFilter(
						maxSpecialKeyLength);
				// Returning "" discards typed characters during a request. Deletions and
				// setText("") still apply.
				InputFilter blockFilter = new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source,
							int start, int end, Spanned dest, int dstart,
							int dend) {
						return (isInvokingOperation.get() ? "" : null);
					}
				};
				this.specialKeyEditText.setFilters(new InputFilter[] {
						lengthFilter, blockFilter });

			}
		}

		if (this.specialKeyEditText != null) {
			this.specialKeyEditText.setOnEditorActionListener(this);
			this.specialKeyEditText.requestFocus();
		}

		if (this.specialKeyAcceptButton != null) {
			this.specialKeyAcceptButton.setOnClickListener(this);
		}
	}

	/**
	 * Verifies the current special key.
	 */
	protected void invokeCurrentOperation() {

		// This prevents a second submission while a request is in flight.
		if (!isInvokingOperation.get()) {

			String specialKey = (this.specialKeyEditText != null) ? this.specialKeyEditText
					.getText().toString() : null;
			specialKey = (specialKey != null) ? specialKey.trim() : null;

			if (TextUtils.isEmpty(specialKey)) {
				showErrorMessage(null,
						getString(R.string.error_empty_special_key));
			}

			else if (specialKey.length() < MIN_SPECIAL_KEY_LENGTH) {
				showErrorMessage(null,
						getString(R.string.error_special_key_min_length),
						getSession().getConfiguredMinimumMilliseconds());
			} else {
				this.doInvokeCurrentOperation(specialKey);
			}
		}
	}

	/**
	 * 
	 * Executes the confirmation operation.
	 */
	protected void doInvokeCurrentOperation(String specialKey) {

		P process = getProcess();
		Session session = getSession();

		if ((process != null) && (session != null)) {

			// The flag is set before the request starts. Within this class it returns to false
			// only in onViewCreated.
			isInvokingOperation.set(true);

			showProgressIndicator();

			// Set the special key to the process
			process.setSpecialKey(specialKey);

			// Execute the confirmation operation
			XmlHttpClient.OperationInformation operationInformation = process.invokeRetrieveAdvanceLciOperation();
			DocumentParser document = DocumentParserResponse
					.getDocumentParser(operationInformation);
			// The parsed response is cast to BaseOperation and stored as the current confirmation
			// operation.
			session.setCurrentConfirmationOperation((BaseOperation) document);
		}

	}

	@Override
	protected abstract void onNotificationPosted(String identifier, Object canceled);

	/**
	 * When the operation is done it invokes this method. This has to be
	 * implemented in order to perform any action when the operation is
	 * complete.
	 */
	protected abstract void onCompleteConfirmationOperation();

	/**
	 * Return a response.
	 * 
	 * @param canceled
	 * @param confirmationOperation
	 * @return
	 */
	protected BaseOperation getResponse(Object canceled,
			BaseOperation confirmationOperation) {
		// This is null unless the confirmation operation is an XML operation.
		BaseOperation response = null;
		if (confirmationOperation instanceof BaseXmlOperation) {
			response = (BaseOperation) DocumentParserResponse
					.getDocumentParser(canceled);
		}
		return response;
	}

	@Override
	public void onClick(View view) {

		// Only the accept button is handled. The field is cleared after the key has been read,
		// even on a validation error.
		if (view == this.specialKeyAcceptButton) {
			if (!isInvokingOperation.get()) {
				invokeCurrentOperation();

				// Reset the message and take focus
				this.specialKeyEditText.setText("");
				this.specialKeyEditText.requestFocus();
			}
		}
	}

	/**
	 * Verifies the specialKey when done button pushed.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The event is null for IME actions. Returning false keeps the default editor handling.
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| (event != null && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))) {
			this.invokeCurrentOperation();
		}
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		this.openKeyboardForced();
	}

	public void goToFormFragment() {
		
		// Tracking of the operation step
		Session session = getSession();
		
		// This records step 3 tagged with the session origin. It assumes the session is present.
		ToolsTracing.sendOperationStepAction(3, "paso3_clave_especial:" + session.getOrigin(),
				"operaciones;operaciones:avance de efectivo");
		
		// This moves forward to the summary for the current process id instead of going back to
		// the form fragment.
		this.navigateToFragment(TransferAdvanceLciToAccountsSummaryFragment.newInstance(getProcess()
				.getId()));
	}

	/**
	 * The operation is closed.
	 */
	protected void closeOperation() {
		FragmentActivity activity = getActivity();
		// This does nothing when the host activity is not an OperationActivity.
		if (activity instanceof OperationActivity) {
			((OperationActivity) activity).closeOperation();
		}
	}

}
