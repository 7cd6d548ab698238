/*
 * Holds a user's input for one of three password flows, validates it and submits it. newInstance
 * fixes the flow type through the private constructor and starts the process against an activity.
 * Callers then fill fields through setters, run the validator that matches the type and call
 * invokeOperation. Access and operation passwords each go out as a single operation. The
 * forgotten-password flow is a chain: an identification lookup whose successful reply, handled in
 * onNotificationPosted, stores a session id and client number and then requests a token.
 * Validators return the first check that fails, or OK.
 */
package com.rensatec.buzz.modules.security.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.model.IdentificationType;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.security.operations.RetrieveDataIdentificationXmlOperation;
import com.rensatec.buzz.modules.security.operations.RetrieveForgotPasswordTokenXmlOperation;
import com.rensatec.buzz.modules.security.operations.RetrieveTokenChangePasswordXmlOperation;
import com.rensatec.buzz.modules.security.operations.UpdateClientAccessPasswordJsonOperation;
import com.rensatec.buzz.modules.security.operations.UpdateClientAccessPasswordXmlOperation;
import com.rensatec.buzz.modules.security.operations.UpdateClientForgottenAccessPasswordJsonOperation;
import com.rensatec.buzz.modules.security.operations.UpdateClientTransactionPasswordJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

public class ChangeUserPasswordsProcess extends BaseTransferOperationProcess {

	/**
	 * Returned by validateAccessPassword and validateOperationPassword; MISSING_OLD_PASSWORD and
	 * INVALID_OLD_PASSWORD_LENTGH report problems with the special key, not the current password.
	 */
	public enum ChangePasswordValidationResult {
		OK, MISSING_CURRENT_PASSWORD, INVALID_CURRENT_PASSWORD, MISSING_NEW_PASSWORD, INVALID_NEW_PASSWORD, MISSING_NEW_PASSWORD_CONFIRMATION, ChangePasswordValidationResult, NEW_PASSWORDS_NOT_MATCH, PASSWORDS_EQUALS, MISSING_OLD_PASSWORD, INVALID_OLD_PASSWORD_LENTGH
	}

	/**
	 * validateForgotPassword produces OK, the identification values and the new-password values of
	 * this enum.
	 */
	public enum ForgotPasswordValidationResult {
		OK, MISSING_IDENTIFICATION_TYPE, MISSING_IDENTIFICATION_NUMBER, INVALID_IDENTIFICATION_NUMBER_NIF, INVALID_IDENTIFICATION_NUMBER_NIE, MISSING_CARD_NUMBER, INVALID_CARD_NUMBER, MISSING_CARD_PIN, INVALID_CARD_PIN, MISSING_CARD_CVV, INVALID_CARD_CVV, MISSING_NEW_PASSWORD, INVALID_NEW_PASSWORD, MISSING_NEW_PASSWORD_CONFIRMATION, NEW_PASSWORDS_NOT_MATCH
	}

	public enum PasswordType {
		ACCESS_PASSWORD, OPERATION_PASSWORD, FORGOT_PASSWORD
	}

	/**
	 * Set only by the constructor; it picks the branch taken in invokeOperation.
	 */
	private PasswordType passwordType;
	private String currentPassword;
	/**
	 * Sent with the access-password change and checked last by validateAccessPassword.
	 */
	private String specialKeyPass;
	private String newPassword;
	private String newPasswordConfirmation;
	/**
	 * Type and value are joined with no separator when sent, so type "V" with value "123" becomes
	 * "V123".
	 */
	private String identificationType;
	private String identificationTypeValue;
	private String cardPan;
	private String pin;
	private String cvv;
	private String email;
	private String phone;
	/**
	 * idSesion and numClient are filled from the identification reply and read by both token
	 * operations.
	 */
	private String idSesion;
	private String numClient;
	private Result operationResult;

	private ChangeUserPasswordsProcess(PasswordType type) {
		super();
		this.passwordType = type;
	}

	/**
	 * start runs before the instance is returned, so every field is still null at that point and
	 * must be set afterwards.
	 */
	public static ChangeUserPasswordsProcess newInstance(Activity activity,
			PasswordType passwordType) {
		ChangeUserPasswordsProcess process = new ChangeUserPasswordsProcess(passwordType);
		process.start(activity);
		return process;
	}

	public PasswordType getPasswordType() {
		return this.passwordType;
	}

	public String getCurrentPassword() {
		return this.currentPassword;
	}

	public void setCurrentPassword(String currentPassword) {
		this.currentPassword = currentPassword;
	}

	public String getNewPassword() {
		return this.newPassword;
	}

	public String getSpecialKeyPass() {
		return this.specialKeyPass;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public void setSpecialKeyPass(String specialKeyPass) {
		this.specialKeyPass = specialKeyPass;
	}

	public String getNewPasswordConfirmation() {
		return this.newPasswordConfirmation;
	}

	public void setNewPasswordConfirmation(String newPasswordConfirmation) {
		this.newPasswordConfirmation = newPasswordConfirmation;
	}

	public String getIdentificationType() {
		return this.identificationType;
	}

	public String getIdentificationTypeValue() {
		return this.identificationTypeValue;
	}

	/**
	 * A null type makes validateForgotPassword report MISSING_IDENTIFICATION_TYPE and makes
	 * invokeOperation skip the forgotten-password lookup.
	 */
	public void setIdentificationType(String type, String value) {
		this.identificationType = type;
		this.identificationTypeValue = value;
	}

	public String getCardPAN() {
		return this.cardPan;
	}

	public String getCardPIN() {
		return this.pin;
	}

	public String getCardCVV() {
		return this.cvv;
	}

	public void setCardData(String pan, String pin, String cvv) {
		this.cardPan = pan;
		this.pin = pin;
		this.cvv = cvv;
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
	public String getTitleMovement() {
		return null;
	}

	@Override
	public String getSubtitleMovement() {
		return null;
	}

	@Override
	public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
		return null;
	}

	@Override
	@CheckForNull
	public Result getOperationResult() {
		return this.operationResult;
	}

	@Override
	public void setOperationResult(Result result) {
		this.operationResult = result;
	}

	/**
	 * Never returns null: a null session or no configured types gives a new empty list.
	 */
	public List<IdentificationType> getIdentificationTypes(Session session) {
		List<IdentificationType> types = null;
		if (session != null) {
			types = session.getConfiguredClientIdentificationTypes();
		}
		if (types == null) {
			types = new ArrayList<IdentificationType>();
		}
		return types;
	}

	/**
	 * A null session returns OK without running any check. Null length limits skip the matching
	 * bound, and the limits come from the access-password settings. For example, with min 6 and
	 * max 8, the new password "abc12" has length 5 and gives INVALID_NEW_PASSWORD.
	 */
	public ForgotPasswordValidationResult validateForgotPassword(Session session) {
		ForgotPasswordValidationResult result = ForgotPasswordValidationResult.OK;
		if (session != null) {

			final Integer minPasswordLength = session.getConfiguredMinLengthUpdateAccessPassword();
			final Integer maxPasswordLength = session.getConfiguredMaxLengthUpdateAccessPassword();

			// Identification type and value
			if (identificationType == null) {
				result = ForgotPasswordValidationResult.MISSING_IDENTIFICATION_TYPE;
			} else if (TextUtils.isEmpty(this.identificationTypeValue)) {
				result = ForgotPasswordValidationResult.MISSING_IDENTIFICATION_NUMBER;

				// New password
			} else if (this.newPassword == null) {
				// A null password and an empty one both report MISSING_NEW_PASSWORD.
				result = ForgotPasswordValidationResult.MISSING_NEW_PASSWORD;
			} else if (TextUtils.isEmpty(this.newPassword)) {
				result = ForgotPasswordValidationResult.MISSING_NEW_PASSWORD;
			} else if ((minPasswordLength != null)
					&& (this.newPassword.length() < minPasswordLength)) {
				result = ForgotPasswordValidationResult.INVALID_NEW_PASSWORD;
			} else if ((maxPasswordLength != null)
					&& (this.newPassword.length() > maxPasswordLength)) {
				result = ForgotPasswordValidationResult.INVALID_NEW_PASSWORD;
			} else if (TextUtils.isEmpty(this.newPasswordConfirmation)) {
				result = ForgotPasswordValidationResult.MISSING_NEW_PASSWORD_CONFIRMATION;
			} else if (!this.newPassword.equals(this.newPasswordConfirmation)) {
				// The comparison is case-sensitive, so "Abc1" and "abc1" give
				// NEW_PASSWORDS_NOT_MATCH.
				result = ForgotPasswordValidationResult.NEW_PASSWORDS_NOT_MATCH;
			}
		}
		return result;
	}

	/**
	 * A null session returns OK. The current password is measured against the stored
	 * access-password limits, which default to 0. Each of these checks runs only when the matching
	 * new-password limit is configured, and the max check also needs a limit above 0. With limits
	 * 4 and 8, the current password "abc" gives INVALID_CURRENT_PASSWORD.
	 */
	public ChangePasswordValidationResult validateAccessPassword(Session session) {
		ChangePasswordValidationResult result = ChangePasswordValidationResult.OK;
		if (session != null) {

			final String specialKey = this.getSpecialKeyPass();
			final Integer minPasswordLength = session.getConfiguredMinLengthUpdateAccessPassword();
			final Integer maxPasswordLength = session.getConfiguredMaxLengthUpdateAccessPassword();
			final Integer minSpecialKeyLength = session.getConfiguredMinLengthSpecialKey();
			final int minLengthOldPassword = session.getConfiguredMinLengthAccessPassword() != null ? session
					.getConfiguredMinLengthAccessPassword() : 0;
			final int maxLengthOldPassword = session.getConfiguredMaxLengthAccessPassword() != null ? session
					.getConfiguredMaxLengthAccessPassword() : 0;

			// Current password
			if (TextUtils.isEmpty(this.currentPassword)) {
				result = ChangePasswordValidationResult.MISSING_CURRENT_PASSWORD;
			} else if ((minPasswordLength != null)
					&& (this.currentPassword.length() < minLengthOldPassword)) {
				result = ChangePasswordValidationResult.INVALID_CURRENT_PASSWORD;
			} else if ((maxPasswordLength != null) && (maxLengthOldPassword > 0)
					&& (this.currentPassword.length() > maxLengthOldPassword)) {
				result = ChangePasswordValidationResult.INVALID_CURRENT_PASSWORD;
			} else if (TextUtils.isEmpty(this.newPassword)) {
				result = ChangePasswordValidationResult.MISSING_NEW_PASSWORD;
			} else if ((minPasswordLength != null) && (this.newPassword.length() < minPasswordLength)) {
				result = ChangePasswordValidationResult.INVALID_NEW_PASSWORD;

			} else if ((maxPasswordLength != null) && (this.newPassword.length() > maxPasswordLength)) {
				result = ChangePasswordValidationResult.INVALID_NEW_PASSWORD;

			} else if (TextUtils.isEmpty(this.newPasswordConfirmation)) {
				result = ChangePasswordValidationResult.MISSING_NEW_PASSWORD_CONFIRMATION;
			} else if (!this.newPassword.equals(this.newPasswordConfirmation)) {
				result = ChangePasswordValidationResult.NEW_PASSWORDS_NOT_MATCH;
			} else if (this.currentPassword.equalsIgnoreCase(this.newPassword)) {
				// Case is ignored here, so a current "Abc123" and a new "abc123" give
				// PASSWORDS_EQUALS even though they passed the case-sensitive match above.
				result = ChangePasswordValidationResult.PASSWORDS_EQUALS;
			} else if (TextUtils.isEmpty(specialKey)) {
				// Special key checks come last, so input with a bad password and no special key
				// reports the password problem first.
				result = ChangePasswordValidationResult.MISSING_OLD_PASSWORD;
			} else if ((minSpecialKeyLength != null) && (specialKey.length() < minSpecialKeyLength)) {
				result = ChangePasswordValidationResult.INVALID_OLD_PASSWORD_LENTGH;
			}
		}
		return result;
	}

	/**
	 * Unlike the other validators, this one still checks for empty fields when session is null,
	 * just without length limits. The current and new passwords share the transaction-password
	 * limits. With min 4 and max 6, the current "12345" passes and the new "1234567" gives
	 * INVALID_NEW_PASSWORD.
	 */
	public ChangePasswordValidationResult validateOperationPassword(Session session) {
		ChangePasswordValidationResult result = ChangePasswordValidationResult.OK;
		Integer minPasswordLength = (session != null) ? session
				.getConfiguredMinLengthTransactionPassword() : null;
		Integer maxPasswordLength = (session != null) ? session
				.getConfiguredMaxLengthTransactionPassword() : null;

		// Current password
		if (TextUtils.isEmpty(this.currentPassword)) {
			result = ChangePasswordValidationResult.MISSING_CURRENT_PASSWORD;
		} else if ((minPasswordLength != null) && (this.currentPassword.length() < minPasswordLength)) {
			result = ChangePasswordValidationResult.INVALID_CURRENT_PASSWORD;
		} else if ((maxPasswordLength != null) && (this.currentPassword.length() > maxPasswordLength)) {
			result = ChangePasswordValidationResult.INVALID_CURRENT_PASSWORD;

			// New password
		} else if (TextUtils.isEmpty(this.newPassword)) {
			result = ChangePasswordValidationResult.MISSING_NEW_PASSWORD;
		} else if ((minPasswordLength != null) && (this.newPassword.length() < minPasswordLength)) {
			result = ChangePasswordValidationResult.INVALID_NEW_PASSWORD;
		} else if ((maxPasswordLength != null) && (this.newPassword.length() > maxPasswordLength)) {
			result = ChangePasswordValidationResult.INVALID_NEW_PASSWORD;

			// New password confirmation
		} else if (TextUtils.isEmpty(this.newPasswordConfirmation)) {
			result = ChangePasswordValidationResult.MISSING_NEW_PASSWORD_CONFIRMATION;
		} else if (!this.newPassword.equals(this.newPasswordConfirmation)) {
			result = ChangePasswordValidationResult.NEW_PASSWORDS_NOT_MATCH;
		}
		return result;
	}

	/**
	 * Returns null when there is no toolbox or when the forgotten-password flow has no
	 * identification type. For that flow, only the lookup is sent here and the later steps are
	 * driven by notifications.
	 */
	public XmlHttpClient.OperationInformation invokeOperation() {
		XmlHttpClient.OperationInformation info = null;
		ToolBox toolbox = getToolBox();
		if (toolbox != null) {
			if (this.passwordType == PasswordType.ACCESS_PASSWORD) {
				UpdateClientAccessPasswordXmlOperation operation = new UpdateClientAccessPasswordXmlOperation(
						toolbox, this.currentPassword, this.newPassword, this.specialKeyPass);
				info = invokeOperation(operation);
			} else if (this.passwordType == PasswordType.OPERATION_PASSWORD) {
				UpdateClientTransactionPasswordJsonOperation operation = new UpdateClientTransactionPasswordJsonOperation(
						toolbox, this.currentPassword, this.newPassword);
				info = invokeOperation(operation);
			} else if (this.passwordType == PasswordType.FORGOT_PASSWORD) {
				if (this.identificationType != null) {

					// The joined identification string and a fixed operation code are passed to
					// the lookup.
					RetrieveDataIdentificationXmlOperation identificationOperation = new RetrieveDataIdentificationXmlOperation(
							toolbox, this.identificationType + this.identificationTypeValue,
							"BM2100");
					info = invokeOperation(identificationOperation);

				}
			}
		}

		return info;
	}

	/**
	 * Picks a branch by event name, gets the parser from the response and checks its class with
	 * instanceof before casting, so a payload of another type is ignored.
	 */
	@Override
	protected void onNotificationPosted(String eventName, Object response) {
		
		if (UpdateClientAccessPasswordJsonOperation.OPERATION_ID.equals(eventName)) {
			// Get response, ensure it is of expected type, and
			// check whether the operation was successful
			JSONParser parser = JSONParserResponse
					.getJSONParser(response);
			if (parser instanceof UpdateClientAccessPasswordJsonOperation) {
				UpdateClientAccessPasswordJsonOperation operation = (UpdateClientAccessPasswordJsonOperation) parser;
				if (!successfulResponse(operation)) {
				}
			}
		} else if (UpdateClientForgottenAccessPasswordJsonOperation.OPERATION_ID.equals(eventName)) {
			// Get response, ensure it is of expected type, and
			// check whether the operation was successful
			JSONParser parser = JSONParserResponse
					.getJSONParser(response);
			if (parser instanceof UpdateClientForgottenAccessPasswordJsonOperation) {
				UpdateClientForgottenAccessPasswordJsonOperation operation = (UpdateClientForgottenAccessPasswordJsonOperation) parser;
				if (!successfulResponse(operation)) {
				}
			}
		} else if (RetrieveDataIdentificationXmlOperation.OPERATION_ID.equals(eventName)) {
			DocumentParser parser = DocumentParserResponse.getDocumentParser(response);
			if (parser instanceof RetrieveDataIdentificationXmlOperation) {
				RetrieveDataIdentificationXmlOperation operation = (RetrieveDataIdentificationXmlOperation) parser;
				// The id and client number must be stored before invokeRequestToken, which reads
				// them back through the getters.
				if (successfulResponse(operation)) {
					this.setIdSesion(operation.getIdSesion());
					this.setNumClient(operation.getNumCliente());
					invokeRequestToken();
					
				}
			}
		} 
	}

	@Override
	public XmlHttpClient.OperationInformation invokeTransferOperation() {
		// Builds the final forgotten-password operation from the stored client number, session id,
		// joined identification and new password. If the identification reply has not been handled
		// yet, the id and client number are still null.
		ToolBox toolbox = getToolBox();
		RetrieveForgotPasswordTokenXmlOperation operation = new RetrieveForgotPasswordTokenXmlOperation(
				toolbox, this.getNumClient(), this.getSpecialKey(), this.getIdSesion(),
				this.identificationType + identificationTypeValue, this.getNewPassword());
		return invokeOperation(operation);
	}
	
	public XmlHttpClient.OperationInformation invokeRequestToken() {
		ToolBox toolbox = getToolBox();
		// Sends the joined identification, a fixed "0" and the stored session id and client
		// number; the returned operation information comes from invokeOperation.
		RetrieveTokenChangePasswordXmlOperation operation = new RetrieveTokenChangePasswordXmlOperation(
				toolbox, this.identificationType + identificationTypeValue, "0", this.getIdSesion(), this.getNumClient());
		return invokeOperation(operation);
	}


	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIdSesion() {
		return idSesion;
	}

	public void setIdSesion(String idSesion) {
		this.idSesion = idSesion;
	}

	public String getNumClient() {
		return numClient;
	}

	public void setNumClient(String numClient) {
		this.numClient = numClient;
	}
}
