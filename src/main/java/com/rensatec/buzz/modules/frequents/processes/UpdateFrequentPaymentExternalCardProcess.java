package com.rensatec.buzz.modules.frequents.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.process.BaseProcess;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.frequents.operations.UpdateFrequentPaymentExternalXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Process that updates a frequent external card payment.
 */
public class UpdateFrequentPaymentExternalCardProcess extends BaseTransferOperationProcess {
	/**
	 *  Enumerates the possible results of the validation
	 */
    public static enum ValidationResult {
    	OK,
    	MISSING_ALIAS
    }

	// The operation result attribute
	private Result operationResult;
	protected String numTdc;
	protected String numCtaDebitar;
	protected String descripcion;
	protected String desResult;
	protected String desFrecuente;
	protected String titular;
	protected String cedula;
	/**
	 * The card verification value is held for the lifetime of the process and sent with the update
	 * request.
	 */
	protected String cvvTdc;
	protected String codBanco;

	/**
	 * Creates an {@link UpdateFrequentPaymentExternalCardProcess}, starts it, and returns the created process.
	 *
	 * @param parentActivity The parent activity, which cannot be null.
	 * @return The created {@link UpdateFrequentPaymentExternalCardProcess}.
	 */
	public static UpdateFrequentPaymentExternalCardProcess newInstance(Activity parentActivity,String paramNumTdc,String paramNumCtaDebitar, String paramDescripcion, String paramTitular, String paramCedula, String paramCvvTdc, String paramCodBanco) {
        // Passes a null parent process; the overload below ignores it, so both entry points build
        // and start the process the same way.
        return newInstance(parentActivity, null ,paramNumTdc,paramNumCtaDebitar, paramDescripcion,paramTitular,paramCedula,paramCvvTdc,paramCodBanco);
    }

    /**
     * Creates an {@link UpdateFrequentPaymentExternalCardProcess}, starts it, and returns the created process.
     * The parent process is not used.
     *
     * @param parentActivity The parent activity, which cannot be null.
     * @param parentProcess  The parent process, which can be null.
     * @return The created {@link UpdateFrequentPaymentExternalCardProcess}.
     */
    public static UpdateFrequentPaymentExternalCardProcess newInstance(Activity parentActivity, BaseProcess parentProcess, String paramNumTdc,String paramNumCtaDebitar, String paramDescripcion, String paramTitular, String paramCedula, String paramCvvTdc, String paramCodBanco) {
		UpdateFrequentPaymentExternalCardProcess process = new UpdateFrequentPaymentExternalCardProcess(paramNumTdc, paramNumCtaDebitar,paramDescripcion, paramTitular,paramCedula,paramCvvTdc,paramCodBanco);
		// The process is started before it is returned, so callers always get it back already
		// started.
		process.start(parentActivity);
		return process;
    }


	/**
	 * Initializes the {@link UpdateFrequentPaymentExternalCardProcess}.
	 *
	 */
    public UpdateFrequentPaymentExternalCardProcess(String paramNumTdc,String paramNumCtaDebitar, String paramDescripcion, String paramTitular, String paramCedula, String paramCvvTdc, String paramCodBanco) {
		// initialize parameters
		this.numTdc = paramNumTdc; 
		this.numCtaDebitar = paramNumCtaDebitar;
		this.descripcion = paramDescripcion;
		this.titular = paramTitular;
		this.cedula = paramCedula;
		this.cvvTdc = paramCvvTdc;
		this.codBanco = paramCodBanco;
	}
    
    @Override
    public String getFragmentSummaryTitle() {
    	return getString(R.string.edit_frequent);
    }

    /**
     * No global position refresh is requested; only the frequent cards list is reloaded (see
     * isNeedsFrequentCardsRecharge).
     */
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
	protected void showContactList() {
		// Do not show contact list in this flow
	}

	/**
	 * Returns null on purpose, because this flow sends the update from
	 * invokeConfirmationOperation.
	 */
	@Override
	public XmlHttpClient.OperationInformation invokeTransferOperation() {
        /**
         *  We don't need to invoke anything here.
         * 	The operation is invoked from the confirmation stage
         */
    	return null;
	}
	
    /**
     * Creates the update operation, registers it as the current confirmation operation and invokes it
     * @return The {@link XmlHttpClient.OperationInformation} of the invoked operation, or null if this method fails
     */
	@Override
	public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
    	// Stays null when no ToolBox is available, and callers read null as a failed invocation.
    	XmlHttpClient.OperationInformation operation = null;
	    ToolBox toolBox = getToolBox();
    	if (toolBox != null) {
    			// parameters
    			String numeroTdc = getNumTdc();
    			String numeroCuenta = getNumCtaDebitar();
    			String descrip = getDescripcion();
    			// desFrecuente is assigned only through setDesFrecuente and never by the
    			// constructor, so it is sent as null unless it was set before confirmation.
    			String frecuenteTitle = getDesFrecuente();
    			String frecuenteNombre = getTitular();
    			String frecuenteDocumento = getCedula();
    			String frecuenteCvv = getCvvTdc();
    			String bancoFrecuente = getCodBanco();
    			UpdateFrequentPaymentExternalXmlOperation updateFrequentsAccountOperation = new UpdateFrequentPaymentExternalXmlOperation(
    					toolBox,
    					numeroTdc,
    					numeroCuenta,
    					descrip,
    					frecuenteTitle,
    					frecuenteNombre,
    					frecuenteDocumento,
    					frecuenteCvv,
    					bancoFrecuente);
    		
    		// The operation is registered as the session's current confirmation operation before
    		// the request is sent, so the session already refers to it when invokeOperation runs.
    		toolBox.getSession().setCurrentConfirmationOperation(updateFrequentsAccountOperation);
    		// invoke operation
    		operation = invokeOperation(updateFrequentsAccountOperation);	
        }
    	return operation;
    }

	/**
	 * Gets the operation result.
	 *
	 * @return The result of the operation.
	 */
	@Override
	@CheckForNull
	public Result getOperationResult() {
		return operationResult;
	}

	/**
	 * Sets the operation result.
	 *
	 * @param operationResult The result of the operation.
	 */
	@Override
	public void setOperationResult (Result operationResult) {
		// set the operation result
		this.operationResult = operationResult;
	}
	
	/**
	 * Validates the {@link UpdateFrequentPaymentExternalCardProcess} data and returns the validation result
	 * 
	 * @return The validation result
	 */
    public ValidationResult validate() {
    	// assume the result is OK
    	ValidationResult validationResult = ValidationResult.OK;
    	// validate alias
    	String alias = getDescripcion();
    	// TextUtils.isEmpty treats both null and "" as missing, so a whitespace-only alias still
    	// passes.
    	if (TextUtils.isEmpty(alias)) {
    		// On failure the confirmation advice message is left untouched; it is cleared only
    		// when the alias is present.
    		validationResult = ValidationResult.MISSING_ALIAS;
    	} else {
	    	// clear the confirmation advice message
        	setConfirmationAdviceMessage(null);
    	}
    	return validationResult;
    }

	public String getNumTdc() {
		return numTdc;
	}

	public void setNumTdc(String numTdc) {
		this.numTdc = numTdc;
	}

	public String getNumCtaDebitar() {
		return numCtaDebitar;
	}

	public void setNumCtaDebitar(String numCtaDebitar) {
		this.numCtaDebitar = numCtaDebitar;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getDesFrecuente() {
		return desFrecuente;
	}

	public void setDesFrecuente(String desFrecuente) {
		this.desFrecuente = desFrecuente;
	}


	public String getTitular() {
		return titular;
	}

	public void setTitular(String titular) {
		this.titular = titular;
	}

	public String getCedula() {
		return cedula;
	}

	public void setCedula(String cedula) {
		this.cedula = cedula;
	}

	public String getCvvTdc() {
		return cvvTdc;
	}

	public void setCvvTdc(String cvvTdc) {
		this.cvvTdc = cvvTdc;
	}

	public String getCodBanco() {
		return codBanco;
	}

	public void setCodBanco(String codBanco) {
		this.codBanco = codBanco;
	}

	public String getDesResult() {
		return desResult;
	}

	public void setDesResult(String desResult) {
		this.desResult = desResult;
	}

	/**
	 * Requests a reload of the frequent cards after the update, so the edited entry is read again.
	 */
	@Override
	public boolean isNeedsFrequentCardsRecharge() {
		return true;
	}



	/**
	 * Builds a new list on each call with the session accounts that can make external transfers,
	 * in session order. Null entries and accounts without capabilities are skipped. The result is
	 * an empty list when there is no session or account list.
	 */
	public List<BankAccount> getSourceAccounts() {
		ArrayList<BankAccount> accounts = new ArrayList<BankAccount>();
		Session session = getSession();
		if (session != null) {
			BankAccountList accountList = session.getBankAccountList();
			if (accountList != null) {
				int listCount = accountList.getCount();
				for (int i = 0 ; i < listCount ; i++) {
					BankAccount anAccount = accountList.getAccountAtPosition(i);
					if (anAccount != null) {
						BankAccount.BankAccountTransactionsCapabilities transferCapabilities = anAccount.getTransferCapabilities();
						if ((transferCapabilities != null) && (transferCapabilities.getCanDoAccountExternalTransfers())) {
							accounts.add(anAccount);
						}
					}
				}
			}
		}
		return accounts;
	}
}
