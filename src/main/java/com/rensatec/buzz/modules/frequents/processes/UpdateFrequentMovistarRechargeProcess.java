/*
 * Updates the reference (alias) of a saved frequent recharge entry that is keyed by a contract
 * account. newInstance takes the contact's id as the contract account and its name as the
 * reference, then starts the process. invokeConfirmationOperation sends the update XML operation
 * after registering it as the session's current confirmation operation, while
 * invokeTransferOperation returns null. validate requires a non-empty reference, and
 * isNeedsFrequentServicesRecharge reports true.
 */
package com.rensatec.buzz.modules.frequents.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.frequents.operations.UpdateFrequentMovistarRechargeXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import javax.annotation.CheckForNull;

public class UpdateFrequentMovistarRechargeProcess extends BaseTransferOperationProcess {

	private String cuentaContrato;
	private String referencia;

	public enum ValidationResult {
		OK, MISSING_ALIAS,
	}

	/**
	 * Holds the outcome passed to setOperationResult and stays null until that is called.
	 */
	private Result operationResult;

	public UpdateFrequentMovistarRechargeProcess(String cuentaContrato, String referecia) {
		this.cuentaContrato= cuentaContrato;
		this.referencia = referecia;
	}

	public static UpdateFrequentMovistarRechargeProcess newInstance(Activity act, Contact contact) {
		// Contact.getId() becomes the contract account and Contact.getName() becomes the
		// reference.
		UpdateFrequentMovistarRechargeProcess process = new UpdateFrequentMovistarRechargeProcess(contact.getId(), contact.getName());
		process.start(act);
		return process;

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
	
	/**
	 * Overridden to do nothing.
	 */
	@Override
	protected void showContactList() {
	}

	@Override
	public XmlHttpClient.OperationInformation invokeTransferOperation() {
		return null;
	}

	public String getCuentaContrato() {
		return cuentaContrato;
	}

	public void setCuentaContrato(String cuentaContrato) {
		this.cuentaContrato = cuentaContrato;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	@Override
	public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
		XmlHttpClient.OperationInformation operationInformation = null;

		ToolBox toolBox = getToolBox();
		if (toolBox != null) {

			// Reads the values through the getters, so values changed with the setters after
			// construction are the ones sent.
			String cuentaContrato = getCuentaContrato();
			String referencia = getReferencia();
			UpdateFrequentMovistarRechargeXmlOperation operation = new UpdateFrequentMovistarRechargeXmlOperation(toolBox, cuentaContrato, referencia);

			// The operation is stored on the session as the current confirmation operation before
			// it is invoked.
			toolBox.getSession().setCurrentConfirmationOperation(operation);

			operationInformation = invokeOperation(operation);
		}

		return operationInformation;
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
	 * A null or empty reference gives MISSING_ALIAS. On OK, any earlier confirmation advice
	 * message is cleared.
	 */
	public ValidationResult validate() {

		ValidationResult result;

		String alias = getReferencia();

		if (TextUtils.isEmpty(alias)) {
			result = ValidationResult.MISSING_ALIAS;
		}
		else {

			result = ValidationResult.OK;
			setConfirmationAdviceMessage(null);
		}

		return result;
	}

	@Override
	public boolean isNeedsFrequentServicesRecharge() {
		return true;
	}
}
