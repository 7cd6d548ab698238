/*
 * Updates the reference (alias) of a saved frequent payment entry. newInstance maps the contact's
 * bank to ctaOrdenante, its id to the contract account and its name to the reference, then starts
 * the process. invokeConfirmationOperation sends the update XML operation with only the contract
 * account and reference, after storing it as the session's current confirmation operation.
 * invokeTransferOperation returns null, and validate only requires a non-empty reference.
 */
package com.rensatec.buzz.modules.frequents.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.frequents.operations.UpdateFrequentPaymentEDCXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import javax.annotation.CheckForNull;

public class UpdateFrequentPaymentEDCProcess extends BaseTransferOperationProcess {
	
	public enum ValidationResult {
	        OK, MISSING_ALIAS,
	}

	 /**
	  * Holds the outcome passed to setOperationResult and stays null until that is called.
	  */
	 private Result operationResult;

	 private String cuentaContrato;
	 private String referencia;
	 private String ctaOrdenante;

	 /**
	  * The alias parameter is stored as referencia, the value that later serves as the alias in
	  * validate and in the update request.
	  */
	 public UpdateFrequentPaymentEDCProcess(String ctaOrdenante,String cuentaContrato, String alias){
		 this.ctaOrdenante = ctaOrdenante;
		 this.cuentaContrato = cuentaContrato;
		 this.referencia = alias;
	 }
	 
	 public static UpdateFrequentPaymentEDCProcess newInstance(Activity activity, Contact contact){
			// Contact.getBank() supplies ctaOrdenante, getId() the contract account and getName()
			// the reference.
			UpdateFrequentPaymentEDCProcess process = new UpdateFrequentPaymentEDCProcess (contact.getBank(), contact.getId(), contact.getName());
			process.start(activity);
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
			
			// Reads the values through the getters, so values changed with the setters after
			// construction are the ones sent.
			String cuentaContrato = getCuentaContrato();
			String referencia = getReferencia();
			UpdateFrequentPaymentEDCXmlOperation operation = new UpdateFrequentPaymentEDCXmlOperation(toolBox, cuentaContrato, referencia);

			// The session records this operation as the current confirmation operation before the
			// request is made.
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
	public void setOperationResult(Result result) {
		this.operationResult = result;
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

}
