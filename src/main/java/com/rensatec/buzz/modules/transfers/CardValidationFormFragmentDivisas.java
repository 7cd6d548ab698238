/*
 * Collects a card, its expiry date, CVV and the last three identification digits, then checks them
 * and runs two server operations in a row. Each unit's entries are copied into the shared transfer
 * process returned by getProcess, and the process validates them. On OK, onClick sends a CVV
 * verification operation. Its notification hands processResponse a Runnable that requests a token
 * key, and the token key notification hands processResponse a Runnable that calls the
 * onAcceptButtonClick hook. If the verification notification does not end in success, the fragment
 * returns to the process's form fragment.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.CardCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.DataSpecialKeyCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.modules.transfers.adapters.CardCollectionSpinnerAdapter;
import com.rensatec.buzz.modules.transfers.operations.RetrieveTokenKeyDifTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.VerifyCardCvvDataXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferThirdPartyAccountsDivisasProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Generic over the transfer process type so it can be reused by any BaseTransferOperationProcess
 * flow, though several methods cast getProcess() back to the base type.
 */
public class CardValidationFormFragmentDivisas<P extends BaseTransferOperationProcess> extends BaseOperationFormFragment<P> implements View.OnClickListener {

	public static final String TAG = CardValidationFormFragmentDivisas.class.getName();

	/**
	 * Unit tags are built from TAG, so they stay unique per fragment class; onFormViewCreated
	 * passes them to the matching units.
	 */
	public static final String SOURCE_UNIT_TAG = CardValidationFormFragmentDivisas.TAG + ".Card";

	public static final String DATA_UNIT_TAG = CardValidationFormFragmentDivisas.TAG + ".Data";

	public static final String DESTINATION_UNIT_TAG = CardValidationFormFragmentDivisas.TAG + ".Destination";

	private CardCollapsibleSourceUnit cardCollapsibleUnit;

	/**
	 * Looked up from the layout's acceptButton id; onFormViewCreated registers this fragment as
	 * its click listener, and onClick compares the clicked view to it by reference.
	 */
	@Restore
	@ViewById(R.id.acceptButton)
	private CustomButton acceptButton;

	private DataSpecialKeyCollapsibleUnit dataSpecialKeyCollapsibleUnit;

	private String flagSource;

	protected AtomicBoolean isInvokingOperation = new AtomicBoolean(false);

	public CardValidationFormFragmentDivisas() {
		super();

	}

	public String getFlagSource() {
		return this.flagSource;
	}

	public void setFlagSource(String flagSource) {
		this.flagSource = flagSource;
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_form_card_validation;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both units must exist before super.onCreate, because they are handed to it as the form's
		// units.
		this.cardCollapsibleUnit = new CardCollapsibleSourceUnit(R.id.CardSpinnerCollapsibleComponent, this, true);
		this.dataSpecialKeyCollapsibleUnit = new DataSpecialKeyCollapsibleUnit(R.id.DataCollapsibleComponent, this, false);
		// Remember to call the following call in the onCreate() method of your fragment!!!
		super.onCreate(savedInstanceState, this.cardCollapsibleUnit, this.dataSpecialKeyCollapsibleUnit);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onFormInitialization() {
	}

	@Override
	public void onFormViewCreated() {
		Session session = getSession();
		// Fallback CVV length of 3, used only when there is no session; otherwise the session's
		// configured maximum replaces it.
		Integer maxFieldsLength = Integer.valueOf(3);
		List<Card> cardList = null;
		BaseTransferOperationProcess process = (BaseTransferOperationProcess) getProcess();
		if (process != null) {
			cardList = process.getSourceCardList();
		}
		if (session != null) {
			maxFieldsLength = session.getConfiguredMaxLengthCvvTdc();
		}
		if (this.cardCollapsibleUnit != null) {
			this.cardCollapsibleUnit.onFormViewCreated(CardValidationFormFragmentDivisas.SOURCE_UNIT_TAG, getString(R.string.card), cardList);
			// Only a CardCollectionSpinnerAdapter gets the block-card and no-amount display flags;
			// any other adapter is left as configured.
			if (this.cardCollapsibleUnit.getAdapter() instanceof CardCollectionSpinnerAdapter) {
				((CardCollectionSpinnerAdapter) this.cardCollapsibleUnit.getAdapter()).setBlockCard(Boolean.TRUE);
				((CardCollectionSpinnerAdapter) this.cardCollapsibleUnit.getAdapter()).haveAmountCard(Boolean.FALSE);
			}
		}
		if (this.dataSpecialKeyCollapsibleUnit != null) {
			this.dataSpecialKeyCollapsibleUnit.onFormViewCreated(CardValidationFormFragmentDivisas.DATA_UNIT_TAG, getString(R.string.data), true, maxFieldsLength);
		}
		if (this.acceptButton != null) {
			this.acceptButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClosing() {
	}

	@Override
	protected void openFirstEmptyUnit() {
		if (this.cardCollapsibleUnit != null) {
			this.cardCollapsibleUnit.open();
		}
	}

	/**
	 * Returns false both when there is no process and when validation fails; only the failure case
	 * shows an error.
	 */
	private boolean validateFields() {
		boolean validated = false;
		BaseTransferOperationProcess process = (BaseTransferOperationProcess) getProcess();
		if (process != null) {
			// Fields are copied into the process before validation because validate_Form_Card
			// checks the process's stored values, not the views.
			setProcessData(process);
			BaseTransferOperationProcess.ValidationResult_Form_Card result = process.validate_Form_Card(getSession());
			if (result == BaseTransferOperationProcess.ValidationResult_Form_Card.OK) {
				validated = true;
			} else {
				showError(result);
			}
		}
		return validated;
	}

	private void setProcessData(BaseTransferOperationProcess process) {
		// If either unit is missing, nothing is copied and the process keeps whatever values it
		// already held.
		if (this.dataSpecialKeyCollapsibleUnit != null && this.cardCollapsibleUnit != null) {
			Date dateDue = this.dataSpecialKeyCollapsibleUnit.getSelectedDate();
			String codCvv = this.dataSpecialKeyCollapsibleUnit.getVerificationCode();
			String lastThreeDigits = this.dataSpecialKeyCollapsibleUnit.getThreeLastDigitId();
			String card = this.cardCollapsibleUnit.getProduct().getProductId();
			// Expiry is sent as month then four-digit year, so a date in July yields six
			// characters starting with "07".
			SimpleDateFormat formatter = new SimpleDateFormat("MMyyyy");
			String date = formatter.format(dateDue);
			process.setDateDueCard(date);
			process.setCardId(card);
			process.setCodCvv(codCvv);
			process.setLastThreeDigits(lastThreeDigits);
		}
	}

	/**
	 * Shows a message and marks the offending field in the data unit; with no session or a null
	 * result nothing is shown.
	 */
	private void showError(BaseTransferOperationProcess.ValidationResult_Form_Card result) {
		Session session = getSession();
		if ((session != null) && (result != null)) {
			Integer maxCvvTdc = session.getConfiguredMaxLengthCvvTdc();
			switch (result) {
			case MISSING_THREE_LAST_DIGIT_ID:
				showErrorMessage(null, getString(R.string.error_three_last_digit_id));
				this.dataSpecialKeyCollapsibleUnit.showThreeLastDigitIdentificationError();
				break;
			case MISSING_CODE_VALIDATION:
				showErrorMessage(null, getString(R.string.cod_cvv_error));
				this.dataSpecialKeyCollapsibleUnit.showVerificationCodeError();
				break;
			case CODE_VALIDATION_SMALLER:
				// msg021 is formatted with the configured maximum CVV length so the message states
				// the expected number of digits.
				showErrorMessage(null, getString(R.string.msg021, maxCvvTdc));
				this.dataSpecialKeyCollapsibleUnit.showVerificationCodeError();
				break;
			case INVALID_DATE:
				showErrorMessage(null, getString(R.string.year_error));
				this.dataSpecialKeyCollapsibleUnit.showDateError();
				break;
			case MISSING_DATE:
				showErrorMessage(null, getString(R.string.date_error));
				this.dataSpecialKeyCollapsibleUnit.showDateError();
				break;
			case LAST_DIGIT_ID_SHORT:
				showErrorMessage(null, getString(R.string.digit_short_identification));
				this.dataSpecialKeyCollapsibleUnit.showThreeLastDigitIdentificationError();
				break;
			case INVALID_THREE_LAST_DIGIT:
				showErrorMessage(null, getString(R.string.invalid_three_last_digit));
				this.dataSpecialKeyCollapsibleUnit.showThreeLastDigitIdentificationError();
				break;
			// Any result not listed, including OK, shows nothing.
			default:
				break;
			}
		}
	}

	@Override
	public String getTitle(Resources resources) {
		return getString(R.string.data_validation);
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onClick(final View v) {
		// Clicks from any view other than the accept button are ignored.
		if (v == this.acceptButton) {
			if (validateFields()) {
				showProgressIndicator();
				BaseTransferOperationProcess process = (BaseTransferOperationProcess)getProcess();
				TransferThirdPartyAccountsDivisasProcess currentProcess=null;
				String sourceAccount=null;
				String destinationAccount=null;
                // Source account and destination IBAN are only known for the third-party
                // foreign-currency process; for any other process both stay null when passed to
                // the operation.
                if(process instanceof TransferThirdPartyAccountsDivisasProcess) {
                	currentProcess = (TransferThirdPartyAccountsDivisasProcess)process;
                	sourceAccount=currentProcess.getSourceAccountId();
					destinationAccount=currentProcess.getDestinationAccountIban();
				}

				// Card id, CVV and due date are the values setProcessData stored during
				// validateFields just above.
				final VerifyCardCvvDataXmlOperation verifyCardCvvDataXmlOperation = new VerifyCardCvvDataXmlOperation(getToolBox(),process.getCardId(),process.getCodCvv(),process.getDateDueCard(), sourceAccount,destinationAccount);
				invokeOperation(verifyCardCvvDataXmlOperation);
			}
		}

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
	 * This method should return true or false telling if the process executed by this flow requires a confirmation
	 * when the back option is pressed or dismissed (x) to cancel. It is normally a good thing present a confirmation
	 * before abandoning a process.
	 * 
	 * @return true or false
	 */
	@Override
	public boolean requiresConfirmationOnClose() {
		// Closing this form asks for no confirmation.
		return false;
	}

	/**
	 * Empty hook, run after the token key response is processed; a subclass can override it to
	 * continue the flow.
	 */
	protected void onAcceptButtonClick() {
	}

	@Override
	protected void onNotificationPosted(final String notification, final Object info) {
		// Every notification hides the indicator first, so each later request shows it again
		// itself.
		hideProgressIndicator();
		boolean success = false;
		// Token key response: its Runnable only calls onAcceptButtonClick, and the return value of
		// processResponse is not used here.
		if (RetrieveTokenKeyDifTransferXmlOperation.OPERATION_ID.equals(notification)) {		
			final DocumentParser document = DocumentParserResponse.getDocumentParser(info);
			if (document instanceof RetrieveTokenKeyDifTransferXmlOperation) {
				final RetrieveTokenKeyDifTransferXmlOperation response = (RetrieveTokenKeyDifTransferXmlOperation) document;
				processResponse(response, new Runnable() {
					@Override
					public void run() {
						onAcceptButtonClick();
					}
				});
			}
		}else if (VerifyCardCvvDataXmlOperation.OPERATION_ID.equals(notification)) {		
			final DocumentParser document = DocumentParserResponse.getDocumentParser(info);
			if (document instanceof VerifyCardCvvDataXmlOperation) {
				final VerifyCardCvvDataXmlOperation response = (VerifyCardCvvDataXmlOperation) document;
				success =processResponse(response, new Runnable() {
					@Override
					public void run() {
						String cod = BaseTransferOperationProcess.getCurrency();
						// The indicator is shown again because it was hidden at the top of this
						// method before the token request starts.
						showProgressIndicator();
						BaseTransferOperationProcess process = (BaseTransferOperationProcess)getProcess();

						// Currency code "CCE-USD", in any case, maps to "17"; any other code maps
						// to "18", and that value is sent with the process's special key.
						if (cod.equalsIgnoreCase("CCE-USD")) {
							cod = "17";
						} else {
							cod = "18";
						}
						final RetrieveTokenKeyDifTransferXmlOperation retrieveTokenKeyDifTransferXmlOperation = new RetrieveTokenKeyDifTransferXmlOperation(getToolBox(), cod,process.getSpecialKey() );
						invokeOperation(retrieveTokenKeyDifTransferXmlOperation);
					}
				}, false, false);
			}
			// success stays false when the parsed document is not a VerifyCardCvvDataXmlOperation
			// or when processResponse returns false; either way the user is sent back to the form.
			if (!success) {
				closeKeyboard();
				goToFormFragment();
			}
		}
	}

	/**
	 * For XML operations, returns the parsed document from info as a BaseOperation; for any other
	 * operation type it returns null.
	 */
	protected BaseOperation getResponse(Object info,BaseOperation confirmationOperation) {
		BaseOperation response = null;
		if (confirmationOperation instanceof BaseXmlOperation) {
			DocumentParser documentParser = DocumentParserResponse.getDocumentParser(info);
			response = (BaseOperation)documentParser;
		}
		return response;
	}

	public void goToFormFragment() {
		// Navigates to the form fragment the process names, without adding to the back stack, so
		// back does not return to this validation screen.
		navigateToFragmentWithoutStackFadeAnimation(((BaseTransferOperationProcess)getProcess()).getFormFragment());
	}

}
