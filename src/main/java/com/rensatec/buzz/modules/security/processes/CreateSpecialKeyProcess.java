/*
 * Collects the inputs for creating a special key on a card (card id, CVV, expiry date, the last
 * three digits of the logged user's identification, and the new key entered twice), checks them
 * against the session in validate, and sends them to the server in invokeConfirmationOperation.
 * Callers fill the fields through the setters, call validate and act on the returned
 * ValidationResult, and only then invoke the operation, which needs a non-null expiry date.
 * getSourceCards offers the cards to choose from and prefers credit cards. operationResult is only
 * stored and read through its accessors here.
 */
package com.rensatec.buzz.modules.security.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.security.operations.CreateSpecialKeyXmlOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.annotation.CheckForNull;

public class CreateSpecialKeyProcess extends BaseLoggedProcess{
	
	/**
	 * Outcome of validate: OK, or the first check that failed, because validate stops at the first
	 * failure and reports only that one.
	 */
	public enum ValidationResult {
		OK,
		MISSING_PIN,
		MISSING_NEW_PIN,
		INVALID_PIN,
		INVALID_NEW_PIN, 
		MISSING_PIN_CONFIRMATION,
		NEW_PINS_NOT_MATCH,
		MISSING_CODE_VALIDATION,
		CODE_VALIDATION_SMALLER,	
		INVALID_PIN_CONFIRMATION,
		MISSING_THREE_LAST_DIGIT_ID,
		MISSING_DATE,
		INVALID_DATE,
		LAST_DIGIT_ID_SHORT,
		INVALID_THREE_LAST_DIGIT
	}	
	

	private String newPassword;
	private String newPasswordConfirmation;
	private String validationCode;
	private String cardId;
	private String CodCvv;
	private String lastThreeDigits;
	/**
	 * Result of the server call. It stays null until a caller sets it, which is why the getter is
	 * marked as possibly null.
	 */
	private Result operationResult;
	/**
	 * Card expiry date. Only its month and year go into the request built by
	 * invokeConfirmationOperation.
	 */
	private Date dateDue;

	private CreateSpecialKeyProcess() {
		super();
	}
	
	private CreateSpecialKeyProcess(String newCardId) {
		super();
		cardId = newCardId;
	}	
	
	/**
	 * Static constructor method.
	 */
	public static CreateSpecialKeyProcess newInstance(Activity startingActivity) {
		CreateSpecialKeyProcess instance = new CreateSpecialKeyProcess();
		instance.start(startingActivity);
		return (instance);
	}		

	
	/**
	 * Returns OK when session is null, because every check sits inside the null test. Otherwise
	 * the checks run in a fixed order (expiry date, CVV, last three identification digits, new
	 * key, confirmation), and the first failure decides the result, so a user with several
	 * mistakes sees them one at a time.
	 */
	public ValidationResult validate(Session session) {
		ValidationResult usrValidation = ValidationResult.OK;
		if (session != null) {
			
			final String enteredNewPin = getNewPassword();
			final String enteredNewConfirmationPin = getNewPasswordConfirmation();
			// The configured lengths act as minimums below, and shorter input is rejected. For
			// example, with a CVV length of 3, "12" yields CODE_VALIDATION_SMALLER while "123"
			// passes that check.
			final Integer maxPinLength = session.getConfiguredMaxLengthSpecialKey();
			final Integer maxCvvLength = session.getConfiguredMaxLengthCvvTdc();
			final Date enteredDateDue = getDateDue();
			final Calendar c = Calendar.getInstance();
			final Date currentDate = c.getTime();			
			final String codValidation = getCodCvv();
			final String last_digit_user = getLastThreeDigits();
			final String lastLoggedUserIdentification = session.getLastLoggedUserIdentification();
			// Takes the last three characters of the logged user's identification, so "12345678"
			// gives "678". The identification must have at least three characters, otherwise
			// substring throws.
			final String lastThreeLoggedUserId = lastLoggedUserIdentification.substring(lastLoggedUserIdentification.length()-3);		

			if (enteredDateDue == null || TextUtils.isEmpty(enteredDateDue.toString())) {
				usrValidation =  ValidationResult.MISSING_DATE;	
			} else if (Tools.isBeforeCurrentMonth(enteredDateDue, c)) {
				usrValidation =  ValidationResult.INVALID_DATE;
			} else if (TextUtils.isEmpty(codValidation)) {
				usrValidation =  ValidationResult.MISSING_CODE_VALIDATION;	
			} else if (codValidation.length() < maxCvvLength) {
				usrValidation =  ValidationResult.CODE_VALIDATION_SMALLER;					
			} else if (TextUtils.isEmpty(last_digit_user)) {
				usrValidation =  ValidationResult.MISSING_THREE_LAST_DIGIT_ID;	
			} else if (last_digit_user.length() < 3) {
				usrValidation =  ValidationResult.LAST_DIGIT_ID_SHORT;		
			}  else if (!last_digit_user.equals(lastThreeLoggedUserId)) {
				usrValidation =  ValidationResult.INVALID_THREE_LAST_DIGIT;	
			} else if (TextUtils.isEmpty(enteredNewPin)) {
				usrValidation =  ValidationResult.MISSING_NEW_PIN;	
			} else if (enteredNewPin.length() < maxPinLength) {
				usrValidation =  ValidationResult.INVALID_NEW_PIN;
			} else if (TextUtils.isEmpty(enteredNewConfirmationPin)) {
				usrValidation =  ValidationResult.MISSING_PIN_CONFIRMATION;
			} else if (enteredNewConfirmationPin.length() < maxPinLength) {
				usrValidation =  ValidationResult.INVALID_PIN_CONFIRMATION;	
			} else if (!enteredNewConfirmationPin.equals(enteredNewPin)) {
				usrValidation =  ValidationResult.NEW_PINS_NOT_MATCH;	
			}			

		}
		return (usrValidation);
	}
	
	@Override
	protected void onNotificationPosted(String notification, Object data) {

	}
	
	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getNewPasswordConfirmation() {
		return newPasswordConfirmation;
	}

	public void setNewPasswordConfirmation(String newPasswordConfirmation) {
		this.newPasswordConfirmation = newPasswordConfirmation;
	}

	
	public void setValidationCode(String codeNew) {
		this.validationCode = codeNew;
	}


	public String getValidationCode() {
		return validationCode;
	}
	

	public void setDateDue(Date dateNew) {
		this.dateDue = dateNew;
	}


	public Date getDateDue() {
		return dateDue;
	}

	/**
	 * Returns only the session's credit cards when there is at least one, and otherwise falls back
	 * to every card in the session list. The session and its card list must be non-null.
	 */
	public ArrayList<Card> getSourceCards(final Session session) {
		final CardList cards = session.getCardList();
		final int size = cards.getCount();
		final CardList creditCards = new CardList();
		if (size > 0) {
			for(int i = 0; i < size; i++) {
				final Card card = cards.getCardAtPosition(i);
				if (CardUtils.isCredit(card)) {
					creditCards.addCard(card);
				}
			}
		}
		return creditCards.getCount() > 0 ? creditCards.getCardList() : cards.getCardList();
	}

	@CheckForNull
	public Result getOperationResult() {
		return operationResult;
	}

	public void setOperationResult(Result operationResult) {
		this.operationResult = operationResult;
	}

	public String getCardId() {
		return cardId;
	}
	
	public String getCodCvv() {
		return CodCvv;
	}	

	public void setCardId(String newCardId) {
		cardId = newCardId;
	}
	
	public void setCodCvv(String codeValidation) {
		CodCvv = codeValidation;
	}	

	public String getLastThreeDigits() {
		return lastThreeDigits;
	}	
	
	public void setLastThreeDigits(String last_digit_user) {
		lastThreeDigits = last_digit_user;
	}
	

	/**
	 * Builds the create-special-key request from the current fields and sends it, or returns null
	 * without sending when no tool box is available. The operation is registered as the session's
	 * current confirmation operation before it is invoked. dateDue must be set, because
	 * Calendar.setTime receives it directly.
	 */
	public XmlHttpClient.OperationInformation invokeConfirmationOperation() {	
	    XmlHttpClient.OperationInformation operationInformation = null;
		final ToolBox toolBox = getToolBox();
		if (toolBox != null) {
			final String cardIdentifier = getCardId();
			final String codCvv = getCodCvv();

			final String codClaveNueva = getNewPassword();
			
			final Calendar c = Calendar.getInstance();
			c.setTime(this.dateDue); 
			// Calendar.MONTH is zero-based, hence the +1. March gives 3, which the branch below
			// pads to "03" before the hyphen and the four-digit year.
			final int month = c.get(Calendar.MONTH) + 1;
			final int year = c.get(Calendar.YEAR);
			
			// Expiry date sent as MM-yyyy
			String dateform = "";
			if (month < 10) {
				dateform = "0" + String.valueOf(month) + "-" + String.valueOf(year);
			} else {
				dateform = String.valueOf(month) + "-" + String.valueOf(year);
			}					
			
			final CreateSpecialKeyXmlOperation operation = new CreateSpecialKeyXmlOperation(toolBox, cardIdentifier, codCvv, dateform, codClaveNueva, getLastThreeDigits());
			toolBox.getSession().setCurrentConfirmationOperation(operation);
			operationInformation = invokeOperation(operation);		
		}
		return (operationInformation);
	}
}
