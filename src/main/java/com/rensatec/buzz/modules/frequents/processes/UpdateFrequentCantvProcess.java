/*
 * Edits the alias of a saved frequent service entry that is identified by a phone number.
 * newInstance maps the contact's name to the alias and its id to the phone number, then starts the
 * process. validate only requires a non-empty alias. invokeTransferOperation sends the update XML
 * operation, while invokeConfirmationOperation returns null, so this process has no separate
 * confirmation request.
 */
package com.rensatec.buzz.modules.frequents.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.modules.frequents.operations.UpdateCantvFrequentXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

public class UpdateFrequentCantvProcess extends BaseTransferOperationProcess {

	private String phoneNumber;
	private String alias;

	public enum ValidationResult {
		OK, EMPTY_ALIAS
	}

	/**
	 * nombre becomes the alias and phone becomes phoneNumber.
	 */
	public UpdateFrequentCantvProcess(String nombre, String phone) {
		this.alias = nombre;
		this.phoneNumber = phone;
	}

	/**
	 * Contact.getName() supplies the alias and Contact.getId() supplies the phone number.
	 */
	public static UpdateFrequentCantvProcess newInstance(Activity activity, Contact contact) {
		UpdateFrequentCantvProcess process = new UpdateFrequentCantvProcess(contact.getName(), contact.getId());
		process.start(activity);
		return process;
	}

	@Override
	public String getFragmentSummaryTitle() {
		return getString(R.string.edit_frequents);
	}

	@Override
	public boolean isNeedsGlobalPositionRecharge() {
		return false;
	}

	@Override
	public String getTitleMovement() {
		return getString(R.string.edit_frequent_cantv);
	}

	@Override
	public String getSubtitleMovement() {
		 return  getString(R.string.CANTV);
	}
	
	@Override
	public boolean isNeedsFrequentServicesRecharge() {
		return true;
	}

	@Override
	public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
		return null;
	}

	@Override
	public XmlHttpClient.OperationInformation invokeTransferOperation() {
		XmlHttpClient.OperationInformation operationInformation = null;

		ToolBox toolBox = getToolBox();
		if (toolBox != null) {

			// The phone number fills both the first and the third argument of the operation, and
			// the alias fills the second.
			UpdateCantvFrequentXmlOperation operation = new UpdateCantvFrequentXmlOperation(getToolBox(), getPhoneNumber(), getAlias(), getPhoneNumber());

			// The operation is stored on the session as the current confirmation operation before
			// it is invoked.
			toolBox.getSession().setCurrentConfirmationOperation(operation);

			operationInformation = invokeOperation(operation);
		}

		return operationInformation;
	}

	/**
	 * A null or empty alias gives EMPTY_ALIAS. Otherwise the result is OK and any earlier advice
	 * message is cleared.
	 */
	public ValidationResult validate() {

		ValidationResult result;
		if (TextUtils.isEmpty(getAlias())) {
			result = ValidationResult.EMPTY_ALIAS;
		} else {
			result = ValidationResult.OK;
			setConfirmationAdviceMessage(null);
		}
		return result;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
