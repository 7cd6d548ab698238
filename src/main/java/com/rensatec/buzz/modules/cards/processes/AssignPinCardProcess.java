/*
 * Collects a new PIN, its confirmation and a block code for a card, checks them against lengths
 * configured in the session, and sends a PIN assignment request. A process is created through
 * newInstance, which starts it on the activity. The caller then sets the fields, calls validate,
 * and sends the request through invokeOperation or invokeConfirmationOperation. Unlike card
 * activation, the card is not looked up in the session and the response is not handled here.
 */
package com.rensatec.buzz.modules.cards.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.cards.operations.AssignPinCardXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import javax.annotation.CheckForNull;

public class AssignPinCardProcess extends BaseTransferOperationProcess{

	private String cardType;
	private String blockCode;
	private String newPassword;
	private String confirmNewPassword;
	private String specialKey;
	private String srcCardId;
	private Result operationResult;


	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public void setConfirmNewPassword(String confirmNewPassword) {
		this.confirmNewPassword = confirmNewPassword;
	}

	public String getConfirmNewPassword() {
		return confirmNewPassword;
	}
	@Override
	public void setSpecialKey(String specialKey) {
		this.specialKey = specialKey;
	}

	@Override
	public String getSpecialKey() {
		return this.specialKey;
	}

	/**
	 * Private so that instances come only from newInstance, which always starts the process before
	 * returning it.
	 */
	private AssignPinCardProcess(String srcCardId) {
		this.srcCardId = srcCardId;
	}

	public static AssignPinCardProcess newInstance(Activity activity, String srcCardId) {
		AssignPinCardProcess process = new AssignPinCardProcess(srcCardId);
		process.start(activity);
		return process;
	}

	public String getSrcCardId() {
		return this.srcCardId;
	}

	public void setSrcCardId(String srcCardId) {
		this.srcCardId = srcCardId;
	}

	public void setBlockCode(String blockCode) {
		this.blockCode = blockCode;
	}

	public String getBlockCode() {
		return blockCode;
	}


	@Override
	public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
		// The confirmation step sends the same PIN request as invokeOperation.
		return invokeOperation();
	}

	@Override
	@CheckForNull
	public Result getOperationResult() {
		return operationResult;
	}

	@Override
	public void setOperationResult(Result operationResult) {
		this.operationResult = operationResult;
	}

	/**
	 * Checks run in a fixed order and the first failure wins: new PIN, then its confirmation, then
	 * whether they match, then the block code. With a configured PIN length of 4, new "1234" and
	 * confirmation "1235" give PASSWORD_DIFF, even if the block code is empty.
	 */
	public ValidationResult validate(Session session) {
		Integer minLengthPasswordTDC = session.getConfiguredMaxLengthPasswordTdc();
		Integer minLengthCvv = session.getConfiguredMaxLengthCvvTdc();
		ValidationResult result = ValidationResult.OK;
		if (TextUtils.isEmpty(newPassword)) {
			result = ValidationResult.MISSING_NEW_PASSWORD;
		} else if(newPassword.length() < minLengthPasswordTDC) {
			result = ValidationResult.NEW_PASSWORD_SMALLER;
		} else if(TextUtils.isEmpty(confirmNewPassword)) {
			result = ValidationResult.MISSING_CONFIRM_NEW_PASSWORD;
		} else if(confirmNewPassword.length() < minLengthPasswordTDC) {
			result = ValidationResult.CONFIRM_NEW_PASSWORD_SMALLER;
		} else if(!newPassword.equals(confirmNewPassword) ){
			result = ValidationResult.PASSWORD_DIFF;
		} else if (TextUtils.isEmpty(blockCode)) {
			result = ValidationResult.MISSING_CODE_VALIDATION;
		} else if (blockCode.length() < minLengthCvv) {
			result = ValidationResult.CODE_VALIDATION_SMALLER;
		}
		return result;
	}

	public XmlHttpClient.OperationInformation invokeOperation() {
		XmlHttpClient.OperationInformation operationInformation = null;
		ToolBox toolBox = getToolBox();
		if (toolBox != null) {
			// Only the new PIN is sent, because the confirmation serves only in validate.
			AssignPinCardXmlOperation operation = new AssignPinCardXmlOperation(toolBox, getSrcCardId(),getSpecialKey(),getBlockCode(),getNewPassword());
			operationInformation = invokeOperation(operation);
		}
		// Null when no toolbox is available, in which case no request was sent.
		return operationInformation;
	}

	@Override
	protected void onNotificationPosted(String operationIdentifier, Object xmlHttpOperationResult) {}

	@Override
	public XmlHttpClient.OperationInformation invokeTransferOperation() {
		// PIN assignment has no transfer step, so there is nothing to invoke here.
		return null;
	}

	@Override
	public String getFragmentSummaryTitle() {
		return null;
	}

	@Override
	public boolean isNeedsGlobalPositionRecharge() {
		return false;
	}

	@Override
	public boolean isNeedsCheckBookRecharge() {
		return false;
	}

	@Override
	public String getTitleMovement() {
		return null;
	}

	@Override
	public String getSubtitleMovement() {
		return null;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardType() {
		return this.cardType;
	}

	/**
	 * Outcomes of validate, where OK means every check passed and each other value names the first
	 * failing check.
	 */
	public static enum ValidationResult {
		OK,
		MISSING_CODE_VALIDATION, CODE_VALIDATION_SMALLER,MISSING_NEW_PASSWORD,NEW_PASSWORD_SMALLER,MISSING_CONFIRM_NEW_PASSWORD,CONFIRM_NEW_PASSWORD_SMALLER,PASSWORD_DIFF;
	}
}
