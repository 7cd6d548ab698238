/*
 * Edits the alias of an external card frequent payment and opens its confirmation screen. The
 * alias field is filled from the process when the form view is created, and again on restoration
 * and on initialization. On accept, the typed alias is written into the process and the process
 * validates it. Only an OK result opens the confirmation fragment for the same process id;
 * otherwise the matching error is shown.
 */
package com.rensatec.buzz.modules.frequents;

import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentPaymentExternalCardProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateFrequentPaymentExternalCardFormFragment extends BaseUpdateFrecuentFormFragment<UpdateFrequentPaymentExternalCardProcess> implements View.OnClickListener {
	
	//region Static
	
	public static final String TAG = "com.rensatec.buzz.modules.frequents.UpdateFrequentPaymentExternalCardFormFragment";
	/**
	 * Derived tags, for example TAG followed by ".Source".
	 */
	public static final String SOURCE_UNIT_TAG = TAG + "." + "Source";
	public static final String DESTINATION_UNIT_TAG = TAG + "." + "Destination";
	
	//endregion
	
	//region Instances

	@Restore
	@ViewById(R.id.AliasEditText)
	private CustomEditText aliasEditText;

	protected AtomicBoolean isInvokingOperation = new AtomicBoolean(false);

	//endregion
	
	//region Instantiation
	
	/**
	 * New instance.
	 * 
	 * @param processId
	 *            the process id
	 * @return the update frequent payment external card form fragment
	 */
	public static UpdateFrequentPaymentExternalCardFormFragment newInstance(String processId) {
		return newInstance(UpdateFrequentPaymentExternalCardFormFragment.class, processId);
	}
	
	//endregion
	
	//region Overrides
	
	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_form_add_frequent_movistar_recharge;
	}
	
	@Override
	public String getFragmentTag() {
		
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onFormViewCreated() {
		final UpdateFrequentPaymentExternalCardProcess process = getProcess();
		// Requires a process here, since it is used without a null check.
		final String alias = process.getDescripcion();
		aliasEditText.setText(alias);

		// Events
		if(acceptButton != null) {
			acceptButton.setOnClickListener(this);
		} 

		// The hint reuses the alias label text.
		aliasEditText.setHint(getString(R.string.alias));

	}

	@Override
	protected void onFormRestoration() {
		initializeWithProcessData();
	}
	
	@Override
	public void onFormInitialization() {
		initializeWithProcessData();
	}


	private void initializeWithProcessData() {
		final Session session = getSession();
		final UpdateFrequentPaymentExternalCardProcess process = getProcess();

		// The field is overwritten only when the process, the session and a non-null stored alias
		// all exist; otherwise it keeps its current text.
		if((process != null) && (session != null)) {
			String alias = process.getDescripcion();

			if(alias != null) {
				aliasEditText.setText(alias);
			}
		}
	}

	@Override
	public void onOperationSetupCompleted() {
		UpdateFrequentPaymentExternalCardProcess process = getProcess();

		if(process != null) {
			// navigateToNextFragment(false) is called only when the process first reports true.
			if(process.navigateToNextFragment()) {
				process.navigateToNextFragment(false);
			}
		}
	}

	//endregion

	//region Logic

	/**
	 * Validate fields.
	 *
	 * @return true, if successful
	 */
	private boolean validateFields() {
		boolean validated = false;
		final UpdateFrequentPaymentExternalCardProcess process = getProcess();

		if(process != null) {
			// Set data to operation
			setProcessData(process);

			UpdateFrequentPaymentExternalCardProcess.ValidationResult result = process.validate();

			if (result == UpdateFrequentPaymentExternalCardProcess.ValidationResult.OK) {
				validated = true;
			}else {
				showError(result);
			}
		}

		return validated;
	}


	/**
	 * Sets the process data.
	 *
	 * @param process
	 *            the new process data
	 */
	private void setProcessData(final UpdateFrequentPaymentExternalCardProcess process) {
		if(process != null) {

			final String alias = aliasEditText.getText().toString();
			process.setDescripcion(alias);
		}
	}

	/**
	 * Shows a error  relate with the <b>error</b>.
	 *
	 * @param result the validation result of the form.
	 */
	private void showError(UpdateFrequentPaymentExternalCardProcess.ValidationResult result){
		// Only MISSING_ALIAS shows a message; any other non-OK result is rejected without
		// feedback.
		switch (result) {
			case MISSING_ALIAS:
				showErrorMessage(null, getString(R.string.missing_alias));
				break;

			default:
				break;
		}
	}
	
	/**
	 * Continue operation.
	 */
	private void continueOperation() {
		closeKeyboard();

		UpdateFrequentPaymentExternalCardProcess process = getProcess();
		if (process != null) {
			// Navigation happens only with a process, and the confirmation fragment receives the
			// same process id.
			navigateToFragment(UpdateFrequentPaymentExternalCardConfirmationFragment.newInstance(process.getId()));
		}
	}

	//endregion
	
	//region OnClickListener

	@Override
	public void onClick(View view) {
		// Only the accept button triggers validation, and the flow continues only when validation
		// passes.
		if(view == acceptButton) {
			if(validateFields()) {
				continueOperation();
			}
		}

	}
	//endregion

	//region Overrides
	@Override
	public boolean requiresConfirmationOnClose() {
		return true;
	}

	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}

	@Override
	public void onClosing() {
		// Records this interaction name when the screen is closed.
		traceUserInteraction("appStandaloneAbortTransferData");
	}

	//endregion


}
