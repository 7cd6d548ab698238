/*
 * Collects the enrollment form data across screens and drives the server calls that enroll a
 * client. Callers fill the fields through the setters and check them with validateBasicDataForm
 * and validateContactDataForm. invokeVerifyAccessCi, invokeTokenEnrollmentOperation and
 * invokeTransferOperation each build their identification by joining the stored type and number.
 * The session id and client number set on the process feed the token and enrollment operations.
 * The enrollment operation is registered in the session as the current confirmation operation
 * before it is sent, and invokeConfirmationOperation returns null, so the enrollment request is
 * the only sending step.
 */
package com.rensatec.buzz.modules.public_area.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.Document;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.public_area.operations.CreateEnrollmentXmlOperation;
import com.rensatec.buzz.modules.public_area.operations.RetrieveTokenEnrollmentXmlOperation;
import com.rensatec.buzz.modules.security.operations.RetrieveDataIdentificationXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

public class EnrollmentProcess extends BaseTransferOperationProcess {

	/**
	 * Outcomes of the two validators; each returns OK or the value of the first check that fails.
	 */
	public enum EnrollmentValidationResult {
		OK,
		MISSING_IDENTIFICATION_TYPE,
		MISSING_IDENTIFICATION_NUMBER,
		INVALID_IDENTIFICATION_NUMBER_NIF,
		INVALID_IDENTIFICATION_NUMBER_NIE,
		MISSING_CARD_NUMBER,
		INVALID_CARD_NUMBER,
		MISSING_CARD_PIN,
		INVALID_CARD_PIN,
		MISSING_CARD_CVV,
		INVALID_CARD_CVV,
		MISSING_PASSWORD,
		MISSING_PASSWORD_CONFIRMATION,
		MISSING_EMAIL,
		MISSING_EMAIL_CONFIRMATION,
		INVALID_PASSWORD,
		PASSWORDS_NOT_MATCH,
		MISSING_OPERATION_PASSWORD,
		MISSING_OPERATION_PASSWORD_CONFIRMATION,
		INVALID_OPERATION_PASSWORD,
		OPERATION_PASSWORDS_NOT_MATCH,
		INVALID_EMAIL,
		EMAILS_DONT_MATCH,
		INVALID_PHONE,
		PHONES_DONT_MATCH,
		MISSING_COUNTRY,
		INVALID_EMAIL_CONFIRMATION,
		INVALID_PASSWORD_CONFIRMATION
	}

	public interface DocumentEvent {
		void OnEditorActionEvent();
	}

	/**
	 * The identification is kept as two parts and sent as their concatenation: for example, type
	 * "V" and number "12345678" give "V12345678".
	 */
	private String identificationType;
	private String identificationTypeValue;
	private String email;
	private String phone;
	private String emailConfirmation;
	private String phoneConfirmation;
	private String password;
	private String passwordConfirmation;
	private String operationPassword;
	private String operationPasswordConfirmation;

	private ArrayList<Document> documents;
	/**
	 * Stored by setOperationResult and returned as is, so getOperationResult gives null until a
	 * result has been set.
	 */
	private Result operationResult;
	/**
	 * Used by the token and enrollment operations; set it through setIdSession before invoking
	 * them.
	 */
	private String idSession;
	private String clientNumber;
	private String clientName;
	private String emailResponse;

	/**
	 * Constructor (private)
	 */
	private EnrollmentProcess() {
		super();
	}

	/////////////// BASE PROCESS

	/**
	 * Get a new instance of this enrollment process
	 * @param activity
	 * 		and activity
	 * @return the started process
	 */
	public static EnrollmentProcess newInstance(final Activity activity){
		// start(activity) runs before the instance is returned, and the constructor is private, so
		// every process handed out has already been started.
		final EnrollmentProcess result;
		result = new EnrollmentProcess();
		result.start(activity);
		return result;
	}

	@Override
	public String getFragmentSummaryTitle() {
		// There is no summary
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
	protected void onNotificationPosted(String notification, Object info) {

	}

	@Override
	public XmlHttpClient.OperationInformation invokeTransferOperation() {
		// Sends the create-enrollment request with the stored password, an empty email and the
		// value from getSpecialKey as the one-time key. The key is set before the operation
		// reaches invokeOperation, and the operation is stored as the session's current
		// confirmation operation first.
		final CreateEnrollmentXmlOperation operation;
		// Requires setIdentificationType to have run with non-null parts.
		final String identification = this.identificationType.concat(this.identificationTypeValue);
		operation = new CreateEnrollmentXmlOperation(getToolBox(), this.idSession, identification, this.password, "", this.clientNumber);
		operation.setOtp(getSpecialKey());
		Session session = getSession();
		session.setCurrentConfirmationOperation(operation);
		return this.invokeOperation(operation);
	}

	/**
	 * There is no separate confirmation step, so this returns null.
	 */
	@Override
	public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
		return null;
	}

	@CheckForNull
	@Override
	public Result getOperationResult() {
		return this.operationResult;
	}

	@Override
	public void setOperationResult(Result result) {
		this.operationResult = result;
	}

	///////////////// VALIDATION OPERATION

	public void setIdentificationType(String type, String value) {
		this.identificationType = type;
		this.identificationTypeValue = value;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhoneConfirmation(String phoneConfirmation) {
		this.phoneConfirmation = phoneConfirmation;
	}

	public void setEmailConfirmation(String emailConfirmation) {
		this.emailConfirmation = emailConfirmation;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPasswordConfirmation(String passwordConfirmation) {
		this.passwordConfirmation = passwordConfirmation;
	}

	public void setOperationPassword(String operationPassword) {
		this.operationPassword = operationPassword;
	}

	public void setOperationPasswordConfirmation(String operationPasswordConfirmation) {
		this.operationPasswordConfirmation = operationPasswordConfirmation;
	}

	public ArrayList<Document> getDocuments() {
		return documents;
	}

	public void setDocuments(ArrayList<Document> documents) {
		this.documents = documents;
	}

	public void setIdSession(String idSession) {
		this.idSession = idSession;
	}

	public void setClientNumber(String clientNumber) {
		this.clientNumber = clientNumber;
	}

	/**
	 * Checks run in order and the first failure is returned. Email and phone are optional: each is
	 * validated only when non-empty. Its confirmation is compared only when both values are
	 * present. Email and phone matches ignore case; password matches are case-sensitive. A
	 * length bound is skipped when the session or that configured value is null.
	 */
	public EnrollmentValidationResult validateContactDataForm() {
		EnrollmentValidationResult result;

		Session session = getSession();
		Integer minPasswordLength = session != null ? session.getConfiguredMinLengthUpdateAccessPassword() : null;
		Integer maxPasswordLength = session != null ? session.getConfiguredMaxLengthUpdateAccessPassword() : null;
		Integer minOperationsKeyLength = session != null ?session.getConfiguredMinLengthTransactionPassword() : null;
		Integer maxOperationsKeyLength = session != null ?session.getConfiguredMaxLengthTransactionPassword() : null;

		// Missing/Invalid values.
		// Validate email address
		if (!TextUtils.isEmpty(this.email) && !Tools.isValidEmailAddress(this.email)) {
			// Email is checked first, so a bad email is reported even when the password is also
			// missing.
			result = EnrollmentValidationResult.INVALID_EMAIL;

		} else if (!TextUtils.isEmpty(this.email) && !TextUtils.isEmpty(this.emailConfirmation) && !email.equalsIgnoreCase(emailConfirmation)) {
			result = EnrollmentValidationResult.EMAILS_DONT_MATCH;

		} else if (!TextUtils.isEmpty(this.phone) && !Tools.isValidMobilePhoneNumber(this.phone)) {
			// Validate phone number
			result = EnrollmentValidationResult.INVALID_PHONE;

		} else if (!TextUtils.isEmpty(this.phone) && !TextUtils.isEmpty(this.phoneConfirmation) && !phone.equalsIgnoreCase(phoneConfirmation)) {
			result = EnrollmentValidationResult.PHONES_DONT_MATCH;

		} else if (TextUtils.isEmpty(this.password)) {
			// Validate password
			result = EnrollmentValidationResult.MISSING_PASSWORD;

		} else if (TextUtils.isEmpty(this.passwordConfirmation)) {
			result = EnrollmentValidationResult.MISSING_PASSWORD_CONFIRMATION;

		} else if (minPasswordLength!=null && password.length() < minPasswordLength){
			// Length bounds are inclusive: with a minimum of 6 and a maximum of 8, lengths 6, 7
			// and 8 pass, while length 5 gives INVALID_PASSWORD.
			result = EnrollmentValidationResult.INVALID_PASSWORD;

		} else if (maxPasswordLength!=null && password.length() > maxPasswordLength){
			result = EnrollmentValidationResult.INVALID_PASSWORD;

		} else if (!password.equals(passwordConfirmation)) {
			// Reached only when both values are non-empty and the length is in range, so equals
			// never sees a null password here.
			result = EnrollmentValidationResult.PASSWORDS_NOT_MATCH;

		} else if (TextUtils.isEmpty(this.operationPassword)){
			// Validate operation password
			result = EnrollmentValidationResult.MISSING_OPERATION_PASSWORD;

		} else if (TextUtils.isEmpty(this.operationPasswordConfirmation)) {
			result = EnrollmentValidationResult.MISSING_OPERATION_PASSWORD_CONFIRMATION;

		} else if (minOperationsKeyLength!=null && operationPassword.length() < minOperationsKeyLength){
			// The operation password follows the same order as the access password: presence,
			// confirmation presence, length range, then match.
			result = EnrollmentValidationResult.INVALID_OPERATION_PASSWORD;

		} else if (maxOperationsKeyLength!=null && operationPassword.length() > maxOperationsKeyLength){
			result = EnrollmentValidationResult.INVALID_OPERATION_PASSWORD;

		} else if (!operationPassword.equals(operationPasswordConfirmation)) {
			result = EnrollmentValidationResult.OPERATION_PASSWORDS_NOT_MATCH;

		} else{
			// Otherwise, it is ok
			result = EnrollmentValidationResult.OK;
		}
		return result;
	}

	/**
	 * Needs both identification parts and a password of an exact length. That length is the
	 * configured maximum access password length, or 8 when there is no session. Here the
	 * confirmation must match case-sensitively, as in validateContactDataForm.
	 */
	public EnrollmentValidationResult validateBasicDataForm() {
		EnrollmentValidationResult result;

		Session session = getSession();
		Integer maxPasswordLength = 8;
		if (session != null) {
			maxPasswordLength = session.getConfiguredMaxLengthAccessPassword();
		}

		// Missing/Invalid values.
		// Validate identification number
		if (TextUtils.isEmpty(this.identificationType)) {
			// Identification checks come before the password, so a missing type is reported first
			// even if every other field is empty.
			result = EnrollmentValidationResult.MISSING_IDENTIFICATION_TYPE;

		} else if (TextUtils.isEmpty(this.identificationTypeValue)) {
			result = EnrollmentValidationResult.MISSING_IDENTIFICATION_NUMBER;

		}  else if (TextUtils.isEmpty(this.password)) {
			// Validate password
			result = EnrollmentValidationResult.MISSING_PASSWORD;

		} else {
			// The maximum acts as an exact length: with the default of 8, a 7- or 9-character
			// password gives INVALID_PASSWORD before the confirmation is looked at.
			if (password.length() != maxPasswordLength) {
				result = EnrollmentValidationResult.INVALID_PASSWORD;
			} else {
				if (TextUtils.isEmpty(this.passwordConfirmation)) {
					result = EnrollmentValidationResult.MISSING_PASSWORD_CONFIRMATION;
				} else if(passwordConfirmation.length() != maxPasswordLength){
					// The confirmation's length is checked on its own, so a confirmation of the
					// wrong length reports INVALID_PASSWORD_CONFIRMATION rather than
					// PASSWORDS_NOT_MATCH.
					result = EnrollmentValidationResult.INVALID_PASSWORD_CONFIRMATION;
				} else if (!password.equals(passwordConfirmation)){
					result = EnrollmentValidationResult.PASSWORDS_NOT_MATCH;
				}else {
					result = EnrollmentValidationResult.OK;
				}
			}	
		}
		return result;

	}

	public String getIdentificationType() {
		return this.identificationType;
	}

	public String getIdentificationTypeValue() {
		return this.identificationTypeValue;
	}


	/**
	 * Does nothing when no updater is available; otherwise asks it to fetch the resource at url,
	 * passing this process along with the tag string.
	 */
	public void invokeRetrievePdfContent(String url) {
		Updater updater = getUpdater();
		if (updater != null) {
			updater.retrieveResource(url, 1, "invokeRetrievePdfContent", this);
		}
	}

	public void invokeTokenEnrollmentOperation(){
		final RetrieveTokenEnrollmentXmlOperation operation;
		// Uses the same identification concatenation as the enrollment request and sends option
		// "1".
		final String identification = this.identificationType.concat(this.identificationTypeValue);
		operation = new RetrieveTokenEnrollmentXmlOperation(getToolBox(), this.idSession, identification, "1", this.clientNumber);
		this.invokeOperation(operation);
	}

	public void invokeVerifyAccessCi() {
		final RetrieveDataIdentificationXmlOperation verifyAccessCIXmlOperation;
		final String documment = this.identificationType.concat(this.identificationTypeValue);
		// Unlike the other two requests, this one is built from the identification alone with the
		// BM2105 code, and it is dispatched through doInvokeOperation instead of invokeOperation.
		verifyAccessCIXmlOperation = new RetrieveDataIdentificationXmlOperation(getToolBox(), documment, "BM2105");

		doInvokeOperation(verifyAccessCIXmlOperation);
	}


	public void setClientName(String clientName){
		this.clientName = clientName;
	}

	public String getClientName() {
		return clientName;
	}

	/**
	 * emailResponse and clientName are plain holders, stored here and read back unchanged with no
	 * validation.
	 */
	public void setEmailResponse(String emailResponse) {
		this.emailResponse = emailResponse;
	}

	public String getEmailResponse() {
		return emailResponse;
	}
}
