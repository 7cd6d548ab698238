/*
 * Updates the reference (alias) of a saved frequent recharge entry. The request is sent from
 * invokeConfirmationOperation, and invokeTransferOperation returns null. The update operation
 * receives only the contract account and the reference, and it is registered as the session's
 * current confirmation operation before being invoked. The outcome is held in operationResult
 * through the overridden accessors, and validate only requires a non-empty reference.
 */
package com.rensatec.buzz.modules.frequents.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.process.BaseProcess;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.frequents.operations.UpdateFrequentDigitelRechargeXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import javax.annotation.CheckForNull;

public class UpdateFrequentDigitelRechargeProcess extends BaseTransferOperationProcess {

	/**
	 * ctaOrdenante is stored and exposed through its accessors, but it is not part of the request
	 * that invokeConfirmationOperation builds.
	 */
	private String ctaOrdenante;
	private String cuentaContrato;
	private String referencia;

	public enum ValidationResult {
		OK, MISSING_ALIAS, MISSING_CELL_PHONE_NUMBER,
	}

	/**
	 * Holds the outcome passed to setOperationResult and stays null until that is called.
	 */
	private Result operationResult;

	public UpdateFrequentDigitelRechargeProcess(String ctaOrdenante, String cuentaContrato, String referecia) {
		this.ctaOrdenante = ctaOrdenante;
		this.cuentaContrato= cuentaContrato;
		this.referencia = referecia;
	}

	/**
	 * Delegates to the five-argument factory with a null parent.
	 */
	public static UpdateFrequentDigitelRechargeProcess newInstance(Activity act, String ctaOrdenante, String cuentaContrato, String referencia) {
		{
			return newInstance(act, null, ctaOrdenante, cuentaContrato, referencia);
		}

	}

	/**
	 * Builds the process from the three strings and starts it on the activity before returning it.
	 */
	public static UpdateFrequentDigitelRechargeProcess newInstance(Activity act, BaseProcess parent, String ctaOrdenante, String cuentaContrato, String referencia) {
		UpdateFrequentDigitelRechargeProcess process = new UpdateFrequentDigitelRechargeProcess(ctaOrdenante, cuentaContrato, referencia);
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

	public String getCtaOrdenante() {
		return ctaOrdenante;
	}

	public void setCtaOrdenante(String ctaOrdenante) {
		this.ctaOrdenante = ctaOrdenante;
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

			// Reads the values through the getters, so any changes made with the setters after
			// construction are picked up.
			String cuentaContrato = getCuentaContrato();
			String referencia = getReferencia();
			UpdateFrequentDigitelRechargeXmlOperation operation = new UpdateFrequentDigitelRechargeXmlOperation(toolBox, cuentaContrato, referencia);

			// The session records this operation as the current confirmation operation before the
			// request is made.
			toolBox.getSession().setCurrentConfirmationOperation(operation);

			operationInformation = invokeOperation(operation);
		}

		return operationInformation;
	}

	/**
	 * May return null before any result has been set.
	 */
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
	 * The reference serves as the alias, and a null or empty value gives MISSING_ALIAS. On OK, any
	 * earlier confirmation advice message is cleared.
	 */
	public ValidationResult validate() {

		getSession();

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
}
