/*
 * Abstract form step of a transfer process that collects card verification data (source card, due
 * date, verification code and last three digits) and checks it against the server before the
 * transfer continues. Accepting copies the unit values into the process, validates them locally,
 * then sends VerifyCardCvvDataXmlOperation; when that succeeds, the follow-up sends
 * RetrieveTokenKeyDifTransferXmlOperation, and its follow-up calls the onAcceptButtonClick hook
 * that subclasses override. The process of type P holds the entered data between these steps, and
 * flagSource carries the process kind from onClick to the token request. A failed verification
 * closes the keyboard and navigates back to the process's own form fragment.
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
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess.ValidationResult_Form_Card;
import com.rensatec.buzz.modules.transfers.processes.TransferThirdPartyAccountsDivisasProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferThirdPartyAccountsProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToOtherAccountsProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Class CardValidationFormFragment.
 * 
 * @param <P>
 *            the generic type
 */
public abstract class CardValidationFormFragment<P extends BaseTransferOperationProcess> extends
BaseOperationFormFragment<P> implements View.OnClickListener {

	/** The Constant TAG. */
	public static final String TAG = "com.rensatec.buzz.modules.transfers.CardValidationFormFragment";

	/** The Constant SOURCE_UNIT_TAG. */
	public static final String SOURCE_UNIT_TAG = "com.rensatec.buzz.modules.transfers.CardValidationFormFragment.Card";

	/** The Constant DESTINATION_UNIT_TAG. */
	public static final String DESTINATION_UNIT_TAG = "com.rensatec.buzz.modules.transfers.CardValidationFormFragment.Destination";

	/** The Constant DATA_UNIT_TAG. */
	public static final String DATA_UNIT_TAG = "com.rensatec.buzz.modules.transfers.CardValidationFormFragment.Data";


	/** The accept button. */
	@Restore
	@ViewById(R.id.acceptButton)
	private CustomButton acceptButton;
	/**
	 * Set in onClick from the process type and read when the token operation is built; it stays
	 * null if the process is none of the three handled types.
	 */
	private String flagSource;
	
	/**
	 * Created in onCreate and handed to the base class; it supplies the card id and is the unit
	 * opened first.
	 */
	private CardCollapsibleSourceUnit cardCollapsibleUnit;
	/**
	 * Supplies the due date, verification code and last three digits that setProcessData copies
	 * into the process.
	 */
	private DataSpecialKeyCollapsibleUnit dataSpecialKeyCollapsibleUnit;

	protected AtomicBoolean isInvokingOperation = new AtomicBoolean(false);
	
	/**
	 * Gets the flag source.
	 *
	 * @return the flag source
	 */
	public String getFlagSource() {
		return flagSource;
	}

	/**
	 * Sets the flag source.
	 *
	 * @param flagSource the new flag source
	 */
	public void setFlagSource(String flagSource) {
		this.flagSource = flagSource;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.rensatec.buzz.commons.ui.base.BaseFragment#onCreateViewId()
	 */
	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_form_card_validation;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.rensatec.buzz.commons.ui.base.BaseFormFragment#onCreate(android.os.Bundle
	 * )
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		// Both units must exist before super.onCreate because they are passed to it as the form's
		// units, card first.
		this.cardCollapsibleUnit = new CardCollapsibleSourceUnit(R.id.CardSpinnerCollapsibleComponent, this, true);
		this.dataSpecialKeyCollapsibleUnit = new DataSpecialKeyCollapsibleUnit(R.id.DataCollapsibleComponent, this, false);

		super.onCreate(savedInstanceState, this.cardCollapsibleUnit,
				this.dataSpecialKeyCollapsibleUnit);

	}

	/*
	 * (non-Javadoc)
	 * @see com.rensatec.buzz.commons.ui.base.BaseFragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.rensatec.buzz.commons.ui.base.BaseFormFragment#onFormViewCreated()
	 */
	@Override
	public void onFormViewCreated() {

		Session session = this.getSession();

		// maxFieldsLength starts at 3 and keeps that value only when there is no session;
		// otherwise the configured maximum CVV length replaces it.
		boolean showAvailableBalance = true;
		Integer maxFieldsLength = 3;

		List<Card> sourceCards = null;
		BaseTransferOperationProcess process = this.getProcess();

		if (process != null) {
			// With no process the source card list stays null and is passed to the card unit as
			// is.
			sourceCards = process.getSourceCardList();
		}
		
		if(session != null){
			maxFieldsLength = session.getConfiguredMaxLengthCvvTdc();
		}
		
		// Source
		if (this.cardCollapsibleUnit != null) {
			this.cardCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, this.getString(R.string.card), sourceCards);
			// The adapter is configured only when it is a CardCollectionSpinnerAdapter; other
			// adapter types are left unchanged.
			if (cardCollapsibleUnit.getAdapter() instanceof CardCollectionSpinnerAdapter) {
				((CardCollectionSpinnerAdapter)cardCollapsibleUnit.getAdapter()).setBlockCard(true);
				((CardCollectionSpinnerAdapter)cardCollapsibleUnit.getAdapter()).haveAmountCard(false);
			}
		}

		// Data
		if (this.dataSpecialKeyCollapsibleUnit != null) {
			// The data unit gets the same maximum length that showError later puts in the message
			// for a code that is too short.
			this.dataSpecialKeyCollapsibleUnit.onFormViewCreated(DATA_UNIT_TAG,
					this.getString(R.string.data), showAvailableBalance, maxFieldsLength);
		}

		// Accept button
		if (this.acceptButton != null)
			this.acceptButton.setOnClickListener(this);
	}

		
	/*
	 * (non-Javadoc)
	 * @see
	 * com.rensatec.buzz.commons.ui.base.BaseFormFragment#onFormInitialization()
	 */
	@Override
	public void onFormInitialization() {
		// NOP
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.rensatec.buzz.commons.ui.base.BaseFormFragment#openFirstEmptyUnit()
	 */
	@Override
	protected void openFirstEmptyUnit() {
		// Only the card unit is opened, whatever the data unit holds.
		if (this.cardCollapsibleUnit != null) {
			this.cardCollapsibleUnit.open();
		}
	}

	/**
	 * Validate fields.
	 * 
	 * @return true, if successful
	 */
	private boolean validateFields() {
		// Returns false without showing anything when there is no process, so a click on accept
		// then does nothing.
		boolean validated = false;

		BaseTransferOperationProcess process = this.getProcess();
		if (process != null) {
			// update process data
			this.setProcessData(process);
			// validate process data
			ValidationResult_Form_Card result = process.validate_Form_Card(this.getSession());
			if (result == ValidationResult_Form_Card.OK) {
				validated = true;
			} else {
				this.showError(result);
			}
		}

		return validated;
	}

	/**
	 * Sets the process data.
	 * 
	 * @param process
	 *            the new process data
	 */
	private void setProcessData(final BaseTransferOperationProcess process) {
		
		// If either unit is missing, nothing is copied and validation runs on whatever the process
		// already held.
		if (this.dataSpecialKeyCollapsibleUnit != null && this.cardCollapsibleUnit != null) {
			
			Date dateDue = this.dataSpecialKeyCollapsibleUnit.getSelectedDate();
			String codCvv = this.dataSpecialKeyCollapsibleUnit.getVerificationCode();
			String lastThreeDigits = this.dataSpecialKeyCollapsibleUnit.getThreeLastDigitId();
			String card = this.cardCollapsibleUnit.getProduct().getProductId();
			
			// Formats the due date as two-digit month then four-digit year, so a March expiry
			// gives "03" followed by the year; the process stores this string, not the Date.
			SimpleDateFormat formato = new SimpleDateFormat("MMyyyy");
			String date = formato.format(dateDue);
			
			process.setDateDueCard(date);
			process.setCardId(card);
			process.setCodCvv(codCvv);
			process.setLastThreeDigits(lastThreeDigits);
		}
	}

	/**
	 * Show errors.
	 * 
	 * @param result
	 *            the result
	 */
	private void showError(final ValidationResult_Form_Card result) {
		Session session = this.getSession();
		if (session != null && result != null) {
			// The configured maximum is used only to fill the message for CODE_VALIDATION_SMALLER.
			Integer maxCvvTdc = session.getConfiguredMaxLengthCvvTdc();
			// Each case shows a message and marks the field in the data unit that caused it;
			// unlisted results, including OK, show nothing.
			switch (result) {
	            
			case MISSING_THREE_LAST_DIGIT_ID: 
				this.showErrorMessage(null, this.getString(R.string.error_three_last_digit_id));
				this.dataSpecialKeyCollapsibleUnit.showThreeLastDigitIdentificationError();
				break;

			case MISSING_CODE_VALIDATION: 
				this.showErrorMessage(null, this.getString(R.string.cod_cvv_error));
				this.dataSpecialKeyCollapsibleUnit.showVerificationCodeError();
				break;
				
	        case CODE_VALIDATION_SMALLER:
	        	this.showErrorMessage(null, this.getString(R.string.msg021, maxCvvTdc));
	        	this.dataSpecialKeyCollapsibleUnit.showVerificationCodeError();
	        	break;			
	        case INVALID_DATE:
	        	this.showErrorMessage(null, this.getString(R.string.year_error));
	        	this.dataSpecialKeyCollapsibleUnit.showDateError();
	        	break;
	        case MISSING_DATE: 
	        	this.showErrorMessage(null, this.getString(R.string.date_error));
				this.dataSpecialKeyCollapsibleUnit.showDateError();
				break;	
            case LAST_DIGIT_ID_SHORT: 
                this.showErrorMessage(null, this.getString(R.string.digit_short_identification));
                this.dataSpecialKeyCollapsibleUnit.showThreeLastDigitIdentificationError();
                break;
            case INVALID_THREE_LAST_DIGIT:
                this.showErrorMessage(null, this.getString(R.string.invalid_three_last_digit));
                this.dataSpecialKeyCollapsibleUnit.showThreeLastDigitIdentificationError();
                break;
            default:
            	//NOP
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.rensatec.buzz.commons.ui.base.BaseFormFragment#getTitle(android.content
	 * .res.Resources)
	 */
	@Override
	public String getTitle(final Resources resources) {
		return this.getString(R.string.data_validation);
	}

	/*
	 * (non-Javadoc)
	 * @see com.rensatec.buzz.commons.ui.base.BaseFormFragment#getFragmentTag()
	 */
	@Override
	public String getFragmentTag() {
		return TAG;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View view) {
		// The && short-circuits, so validation and its error messages run only for clicks on the
		// accept button.
		if ((view == this.acceptButton) && this.validateFields()) {
			// The indicator stays up until onNotificationPosted hides it when a response arrives.
			this.showProgressIndicator();

			BaseTransferOperationProcess process = this.getProcess();
			String source = null;
			String destination = null;

			// Third-party and foreign-currency third-party processes set flag "0", transfers to
			// other accounts set "1"; any other process type leaves source and destination null
			// and flagSource unchanged.
			if (process instanceof TransferThirdPartyAccountsProcess ) {
				this.setFlagSource("0");
				final TransferThirdPartyAccountsProcess currentProcess = (TransferThirdPartyAccountsProcess) process;
				source = currentProcess.getSourceAccountId();
				destination = currentProcess.getDestinationAccountIban();
			}else if(process instanceof TransferToOtherAccountsProcess ){
				this.setFlagSource("1");
				final TransferToOtherAccountsProcess currentProcess = (TransferToOtherAccountsProcess) process;
				source = currentProcess.getSourceAccountId();
				destination = currentProcess.getDestinationAccountIban();
			}else if(process instanceof TransferThirdPartyAccountsDivisasProcess ){
				this.setFlagSource("0");
				final TransferThirdPartyAccountsDivisasProcess currentProcess = (TransferThirdPartyAccountsDivisasProcess) process;
				source = currentProcess.getSourceAccountId();
				destination = currentProcess.getDestinationAccountIban();
			}

			// Card id, code and due date are the values setProcessData just stored through
			// validateFields.
			final VerifyCardCvvDataXmlOperation verifyCardCvvDataXmlOperation = new VerifyCardCvvDataXmlOperation(this.getToolBox(),
					process.getCardId(), process.getCodCvv(), process.getDateDueCard(),source,destination);

			this.invokeOperation(verifyCardCvvDataXmlOperation);

		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.rensatec.buzz.commons.ui.base.BaseCustomActionBarFragment#hasRightOptionsItems
	 * ()
	 */
	@Override
	public boolean hasRightOptionsItems() {
		// True so the base class builds the right-hand action bar items.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.rensatec.buzz.commons.ui.base.BaseCustomActionBarFragment#hasLeftOptionsItems
	 * ()
	 */
	@Override
	public boolean hasLeftOptionsItems() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.rensatec.buzz.commons.ui.base.BaseFormFragment#requiresConfirmationOnClose
	 * ()
	 */
	@Override
	public boolean requiresConfirmationOnClose() {
		// Closing this step asks for no confirmation.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.rensatec.buzz.commons.ui.base.BaseFragment#onClosing()
	 */
	@Override
	public void onClosing() {
	}

	/**
	 * On accept button click.
	 */
	protected void onAcceptButtonClick(){
		//NOP
	}

	/*
	 * (non-Javadoc)
	 * @see com.rensatec.buzz.commons.ui.base.BaseFragment#onNotificationPosted(java.lang.String, java.lang.Object)
	 */
	@Override
	protected void onNotificationPosted(final String notificationName, final Object response) {
		// The indicator is hidden for every notification; the verification follow-up shows it
		// again before the token request.
		this.hideProgressIndicator();
		// A token response is handled only when the parser is a
		// RetrieveTokenKeyDifTransferXmlOperation; otherwise nothing further happens.
		if (RetrieveTokenKeyDifTransferXmlOperation.OPERATION_ID.equals(notificationName)) {
			final DocumentParser parser = DocumentParserResponse.getDocumentParser(response);
			RetrieveTokenKeyDifTransferXmlOperation operation;
			if(parser instanceof RetrieveTokenKeyDifTransferXmlOperation){
				operation = (RetrieveTokenKeyDifTransferXmlOperation)parser;
				this.processResponse(operation, new Runnable() {
					
					@Override
					public void run() {
						onAcceptButtonClick();		
					}
				});
			}

		}else if(VerifyCardCvvDataXmlOperation.OPERATION_ID.equals(notificationName)){
			// success stays false if the parser is not a VerifyCardCvvDataXmlOperation, which also
			// sends the user back to the form.
			boolean success = false;
			final DocumentParser parser = DocumentParserResponse.getDocumentParser(response);
			VerifyCardCvvDataXmlOperation operation;
			if(parser instanceof VerifyCardCvvDataXmlOperation){
				operation = (VerifyCardCvvDataXmlOperation)parser;
				success = this.processResponse(operation, new Runnable() {
					
					@Override
					public void run() {	
						showProgressIndicator();
						BaseTransferOperationProcess process = CardValidationFormFragment.this.getProcess();
						// Uses the flagSource stored during onClick and the special key held by
						// the process.
						RetrieveTokenKeyDifTransferXmlOperation operation = new RetrieveTokenKeyDifTransferXmlOperation(CardValidationFormFragment.this.getToolBox(), CardValidationFormFragment.this.getFlagSource(), process.getSpecialKey());
						CardValidationFormFragment.this.invokeOperation(operation);
					}
				}, false,false);
			}
			// A failed verification closes the keyboard before navigating back to the process
			// form.
			if (!success) {
				this.closeKeyboard();
				this.goToFormFragment();
			} 
		}

	}

	/**
	 * Gets the parsed response for an XML operation, or null otherwise.
	 */
	protected BaseOperation getResponse(final Object response, final BaseOperation operation) {
		// Returns the response's parser as a BaseOperation only for XML operations and null for
		// any other operation type.
		BaseOperation baseOperation = null;		
		if (operation instanceof BaseXmlOperation) {
			final DocumentParser parser = DocumentParserResponse.getDocumentParser(response);
			baseOperation = (BaseOperation)parser;
		}
		return baseOperation;
	}

	/**
	 * Go to form fragment.
	 */
	public void goToFormFragment(){
		// Replaces this fragment with the process's form fragment without adding to the back
		// stack; getProcess must not be null here.
		this.navigateToFragmentWithoutStackFadeAnimation(this.getProcess().getFormFragment());
	}

}
