/*
 * Collects the values entered to unlock a special key: card id, last three identification digits,
 * CVV, expiration date, and the new password with its confirmation. It checks those values against
 * limits configured in the session, then sends them to the server as an
 * UnlockSpecialKeyXmlOperation. Callers obtain an already started instance from newInstance and
 * fill it through the setters. They call validate(session) and, when it returns OK,
 * invokeOperation(); invokeOperation does not validate on its own. The server result is stored
 * back through setOperationResult. getCards supplies the cards offered for selection.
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
import com.rensatec.buzz.modules.security.operations.UnlockSpecialKeyXmlOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class UnlockSpecialKeyProcess extends BaseLoggedProcess {

	private String              newPassword;
	private String              newPasswordConfirmation;
	private Date                dateDue;
	private String              codCvv;
	private String              lastThreeDigits;
	private String              cardId;
	/**
	 * Filled in from outside through setOperationResult after the operation replies; nothing in
	 * this class sets it.
	 */
	private Result              operationResult;


	/**
	 * The process is started with the caller before it is returned, so the instance is already
	 * running.
	 */
	public static UnlockSpecialKeyProcess newInstance(Activity caller) {
		UnlockSpecialKeyProcess process = new UnlockSpecialKeyProcess();
		process.start(caller);
		return process;
	}


	/**
	 * validate returns OK or the value naming the first check that fails.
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
		INVALID_THREE_LAST_DIGIT,
	}


	public UnlockSpecialKeyProcess() {
		super();
	}


	/**
	 * Returns the credit cards of the session, or all of its cards when it has no credit card.
	 */
	public ArrayList<Card> getCards(Session session) {
		// Requires a non-null session that holds a card list.
		CardList list = session.getCardList();
		int numberOfCards = list.getCount();
		CardList creditCards = new CardList();
		if (numberOfCards > 0) {
			for (int i = 0; i < numberOfCards; i++) {
				Card card = list.getCardAtPosition(i);
				if (CardUtils.isCredit(card)) {
					creditCards.addCard(card);
				}
			}
		}
		// Falls back to every card when none is credit: with three cards of which one is credit,
		// only that one is returned; with two non-credit cards, both are returned.
		return creditCards.getCount() > 0 ? creditCards.getCardList() : list.getCardList();
	}


	/**
	 * Returns null when no tool box is available. Otherwise it sends the card id, last three
	 * digits, CVV, formatted expiration date and new password; the confirmation is not sent.
	 */
	public XmlHttpClient.OperationInformation invokeOperation() {
		ToolBox toolBox = getToolBox();
		XmlHttpClient.OperationInformation info = null;
		if (toolBox != null) {
			UnlockSpecialKeyXmlOperation operation = new UnlockSpecialKeyXmlOperation(toolBox, getCardId(), getLastThreeDigits(), getCodCvv(), Tools.formatExpirationDate(getDateDue()), getNewPassword());
			info = invokeOperation(operation);
		}
		return info;
	}


	/**
	 * This method validates all the information of this process.
	 *
	 * @param session from which information will be extracted to validate this process
	 * @return an element of the {@link com.rensatec.buzz.modules.security.processes.UnlockSpecialKeyProcess.ValidationResult} enumeration, indicating the result of this validation
	 */

	public ValidationResult validate(Session session) {
		// By default, the result is valid
		ValidationResult result = ValidationResult.OK;

		// With a null session no check runs and the result stays OK.
		if (session != null) {
			final String newPin = getNewPassword();
			final String confirmationPIN = getNewPasswordConfirmation();
			Integer maxLengthPassword = session.getConfiguredMaxLengthPasswordTdc();
			final Integer maxLengthCodValidation = session.getConfiguredMaxLengthCvvTdc();
			final Date dateExpiration = getDateDue();
			String lastLoggedIdentification = session.getLastLoggedUserIdentification();
			// Takes the last three characters of the logged identification, e.g. "12345678" gives
			// "678"; an identification shorter than three characters makes substring throw.
			String lastLoggedLastThreeDigits = lastLoggedIdentification.substring(lastLoggedIdentification.length() - 3);
			final Calendar instance = Calendar.getInstance();
			final Date fecha = instance.getTime();
			String cod_validation = getCodCvv();
			String last_Tre_Digits = getLastThreeDigits();

			// The checks run in a fixed order: date, CVV, last digits, new password, then
			// confirmation. Only the first failure is reported.
			if (dateExpiration == null || TextUtils.isEmpty(dateExpiration.toString())) {
				result = ValidationResult.MISSING_DATE;
			} else if (Tools.isBeforeCurrentMonth(dateExpiration, instance)) {
				result = ValidationResult.INVALID_DATE;
			} else if (TextUtils.isEmpty(cod_validation)) {
				result = ValidationResult.MISSING_CODE_VALIDATION;
			} else if (cod_validation.length() < maxLengthCodValidation) {
				result = ValidationResult.CODE_VALIDATION_SMALLER;
			} else if (TextUtils.isEmpty(last_Tre_Digits)) {
				result = ValidationResult.MISSING_THREE_LAST_DIGIT_ID;
			} else if (last_Tre_Digits.length() < 3) {
				result = ValidationResult.LAST_DIGIT_ID_SHORT;
			} else if (!last_Tre_Digits.equals(lastLoggedLastThreeDigits)) {
				result = ValidationResult.INVALID_THREE_LAST_DIGIT;
			} else if (TextUtils.isEmpty(newPin)) {
				result = ValidationResult.MISSING_NEW_PIN;
			} else if (newPin.length() < maxLengthPassword) {
				result = ValidationResult.INVALID_NEW_PIN;
			} else if (TextUtils.isEmpty(confirmationPIN)) {
				result = ValidationResult.MISSING_PIN_CONFIRMATION;
			} else if (confirmationPIN.length() < maxLengthPassword) {
				result = ValidationResult.INVALID_PIN_CONFIRMATION;
			} else if (!confirmationPIN.equals(newPin)) {
				result = ValidationResult.NEW_PINS_NOT_MATCH;
			}
		}

		return result;
	}


	public Result getOperationResult() {
		return operationResult;
	}


	public String getNewPassword() {
		return newPassword;
	}


	public String getNewPasswordConfirmation() {
		return newPasswordConfirmation;
	}


	public Date getDateDue() {
		return dateDue;
	}


	public String getCodCvv() {
		return codCvv;
	}


	public String getLastThreeDigits() {
		return lastThreeDigits;
	}


	public String getCardId() {
		return cardId;
	}


	public void setOperationResult(Result operationResult) {
		this.operationResult = operationResult;
	}


	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}


	public void setNewPasswordConfirmation(String confirmPinNew) {
		this.newPasswordConfirmation = confirmPinNew;
	}


	public void setDateDue(Date dateDue) {
		this.dateDue = dateDue;
	}


	public void setCodCvv(String codCvv) {
		this.codCvv = codCvv;
	}


	public void setLastThreeDigits(String lastThreeDigits) {
		this.lastThreeDigits = lastThreeDigits;
	}


	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

}
