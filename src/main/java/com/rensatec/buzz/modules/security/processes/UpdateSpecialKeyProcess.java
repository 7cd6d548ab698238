/*
 * Collects the values entered to change a special key: card, last three identification digits,
 * CVV, expiration date, old password, and the new password with its confirmation. It validates
 * them against session limits and sends them as an UpdateSpecialKeyXmlOperation. Callers start an
 * instance through newInstance and fill it with the setters. They call validate(session) and, on
 * OK, invokeOperation(); the server result is stored back through setOperationResult. Unlike the
 * unlock process, it uses the configured special-key length, requires the new password to differ
 * from the old one, and formats the expiration date itself.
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
import com.rensatec.buzz.modules.security.operations.UpdateSpecialKeyXmlOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class UpdateSpecialKeyProcess extends BaseLoggedProcess {

	private String oldPassword;
	private String newPassword;
	private String newPasswordConfirmation;
	private Date dateDue;
	private String codCvv;
	private String lastThreeDigits;
	private String card;
	private Result operationResult;


	/**
	 * Starts the process with the caller before returning it.
	 */
	public static UpdateSpecialKeyProcess newInstance(Activity caller) {
		UpdateSpecialKeyProcess process = new UpdateSpecialKeyProcess();
		process.start(caller);
		return process;
	}


	/**
	 * validate returns OK or the value naming the first check that fails.
	 */
	public enum ValidationResult {

		OK,
		MISSING_OLD_PASSWORD,
		MISSING_NEW_PASSWORD,
		MISSING_NEW_PASSWORD_CONFIRMATION,
		INVALID_NEW_PASSWORD_LENTGH,
		INVALID_NEW_PASSWORD_CONFIRMATION_LENTGH,
		INVALID_OLD_PASSWORD_LENTGH,
		NEW_PASSWORD_NOT_MATCH,
		SAME_OLD_PASSWORD,
		MISSING_CODE_VALIDATION,
		CODE_VALIDATION_SMALLER,
		MISSING_THREE_LAST_DIGIT_ID,
		MISSING_DATE,
		INVALID_DATE,
		LAST_DIGIT_ID_SHORT,
		INVALID_THREE_LAST_DIGIT
	}


	/**
	 * Validate all the information of this process
	 *
	 * @param session from which information will be extracted to validate this process
	 * @return an element of the {@link com.rensatec.buzz.modules.security.processes.UpdateSpecialKeyProcess.ValidationResult} enumeration, indicating the result of this validation
	 */

	public ValidationResult validate(Session session) {
		// By default, the result is valid
		ValidationResult result = ValidationResult.OK;
		// With a null session no check runs and OK is returned.
		if (session != null) {
			final String newPin = newPassword;
			final String confirmPin = newPasswordConfirmation;
			final String oldPin = oldPassword;
			final Date dateExpiration = dateDue;
			final String cedtId = card;
			final String cod_validation = codCvv;
			final String last_Tre_Digits = lastThreeDigits;
			// This one configured length is the minimum for the old password, the new password and
			// the confirmation alike.
			Integer maxLengthPassword = session.getConfiguredMaxLengthSpecialKey();
			final Integer maxLengthCodValidation = session.getConfiguredMaxLengthCvvTdc();
			String lastLoggedIdentification = session.getLastLoggedUserIdentification();
			// Keeps the last three characters of the logged identification, e.g. "12345678" gives
			// "678". Fewer than three characters makes substring throw.
			String lastLoggedLastThreeDigits = lastLoggedIdentification.substring(lastLoggedIdentification.length() - 3);
			// The order is date, CVV, last digits, old password, new password, confirmation,
			// match, then difference from the old password. The first failure wins.
			if (dateExpiration == null || TextUtils.isEmpty(dateExpiration.toString())) {
				result = ValidationResult.MISSING_DATE;
			} else if (Tools.isBeforeCurrentMonth(dateExpiration, Calendar.getInstance())) {
				result = ValidationResult.INVALID_DATE;
			} else if (TextUtils.isEmpty(cod_validation)) {
				result = ValidationResult.MISSING_CODE_VALIDATION;
			} else if (cod_validation.length() < maxLengthCodValidation) {
				// A CVV shorter than the configured length is rejected here; a longer one is
				// accepted.
				result = ValidationResult.CODE_VALIDATION_SMALLER;
			} else if (TextUtils.isEmpty(last_Tre_Digits)) {
				result = ValidationResult.MISSING_THREE_LAST_DIGIT_ID;
			} else if(last_Tre_Digits.length()<3){
				result = ValidationResult.LAST_DIGIT_ID_SHORT;
			} else if(!last_Tre_Digits.equals(lastLoggedLastThreeDigits)){
				// "5678" passes the length check but still fails here against "678".
				result = ValidationResult.INVALID_THREE_LAST_DIGIT;
			} else if (TextUtils.isEmpty(oldPin)) {
				result = ValidationResult.MISSING_OLD_PASSWORD;
			} else if(oldPin.length()<maxLengthPassword){
				result = ValidationResult.INVALID_OLD_PASSWORD_LENTGH;
			} else if (TextUtils.isEmpty(newPin)) {
				result = ValidationResult.MISSING_NEW_PASSWORD;
			} else if (newPin.length()<maxLengthPassword) {
				result = ValidationResult.INVALID_NEW_PASSWORD_LENTGH;
			} else if (TextUtils.isEmpty(confirmPin)) {
				result = ValidationResult.MISSING_NEW_PASSWORD_CONFIRMATION;
			} else if(confirmPin.length()<maxLengthPassword){
				result = ValidationResult.INVALID_NEW_PASSWORD_CONFIRMATION_LENTGH;
			} else if (!newPin.equals(confirmPin)) {
				result = ValidationResult.NEW_PASSWORD_NOT_MATCH;
			} else if(oldPin.equals(newPin)){
				result = ValidationResult.SAME_OLD_PASSWORD;
			}
		}
		return result;
	}


	public void setOperationResult(Result operationResult) {
		this.operationResult = operationResult;
	}


	public Result getOperationResult() {
		return operationResult;
	}


	public void setNewPassword(String newPass) {
		this.newPassword = newPass;
	}


	public void setNewPasswordConfirmation(String confirmPin) {
		this.newPasswordConfirmation = confirmPin;
	}


	public void setOldPassword(String oldPin) {
		this.oldPassword = oldPin;
	}


	public void setDateDue(Date dateDue) {
		this.dateDue = dateDue;
	}


	/**
	 * Stored in the field card, which invokeOperation sends as the first value after the tool box.
	 */
	public void setCardId(String cardId) {
		this.card = cardId;
	}


	public void setCodCvv(String codValidation) {
		this.codCvv = codValidation;
	}


	public void setLastThreeDigits(String lastThreeDigits) {
		this.lastThreeDigits = lastThreeDigits;
	}


	/**
	 * Returns the credit cards of the session, or all of its cards when it has no credit card.
	 */
	public ArrayList<Card> getSourceCards(Session session) {
		// Requires a non-null session with a card list. If one of three cards is credit, only that
		// card is returned; if none is, all cards are returned.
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
		return creditCards.getCount() > 0 ? creditCards.getCardList() : list.getCardList();
	}


	/**
	 * Returns null when no tool box is available. Otherwise it sends card, old password, new
	 * password, CVV, the MMyyyy date and the last three digits; the confirmation is not sent.
	 */
	public XmlHttpClient.OperationInformation invokeOperation() {
		ToolBox toolBox = getToolBox();
		XmlHttpClient.OperationInformation info = null;
		if (toolBox != null) {
			final String confirmPin = newPasswordConfirmation;
			final Date dateExpiration = dateDue;
			final Calendar instance = Calendar.getInstance();
			// dateDue must be non-null here, because Calendar.setTime needs a date. validate's
			// MISSING_DATE check catches the null case first.
			instance.setTime(dateDue);
			// Calendar.MONTH counts from zero, so one is added to get the calendar month.
			final int month = instance.get(Calendar.MONTH) + 1;
			final int year = instance.get(Calendar.YEAR);
			// Expiration date as MMyyyy
			String monthStr;
			// Single-digit months get a leading zero so the month is always two digits: month
			// index 2 becomes 3 and gives "03" followed by the four-digit year, while month 11
			// gives "11" and the year.
			if (month < 10) {
				monthStr = "0" + String.valueOf(month) + String.valueOf(year);
			} else {
				monthStr = String.valueOf(month) + String.valueOf(year);
			}
			UpdateSpecialKeyXmlOperation operation = new UpdateSpecialKeyXmlOperation(toolBox, card, oldPassword, newPassword, codCvv, monthStr, lastThreeDigits);
			info = invokeOperation(operation);
		}

		return info;
	}
}
