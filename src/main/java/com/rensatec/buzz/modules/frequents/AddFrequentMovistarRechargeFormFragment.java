package com.rensatec.buzz.modules.frequents;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.modules.frequents.processes.AddFrequentMovistarRechargeProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fragment form to input the data of a new frequent Movistar recharge.
 *
 */
public class AddFrequentMovistarRechargeFormFragment extends BaseTransferOperationFormFragment<AddFrequentMovistarRechargeProcess>
		implements View.OnClickListener {

	/**
	 * Fragment tag.
	 */
	public static final String TAG = "com.rensatec.buzz.modules.frequents.AddFrequentMovistarRechargeFormFragment";

	/**
	 * Tag for identifying and restoring the source of the operation.
	 */
	public static final String SOURCE_UNIT_TAG = TAG + ".Source";

	/**
	 * Tag for identifying and restoring the destination of the operation.
	 */
	public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";


	/**
	 * Alias edit text.
	 */
	@Restore()
	@ViewById(R.id.AliasEditText)
	private CustomEditText aliasEditText;

	/**
	 * Operation in progress.
	 */
	protected AtomicBoolean isInvokingOperation = new AtomicBoolean(false);


	/**
	 * Returns a fragment instance.
	 *
	 * @param processId the process id
	 * @return the fragment form
	 */
	public static AddFrequentMovistarRechargeFormFragment newInstance(String processId) {
		return newInstance(AddFrequentMovistarRechargeFormFragment.class, processId);
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_form_add_frequent_movistar_recharge;
	}

	@Override
	public String getTitle(Resources resources) {
		return getString(R.string.add_frequent);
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

		AddFrequentMovistarRechargeProcess process = getProcess();

		// Recover alias
		String alias = process.getReferencia();

		// Pre-fills the alias from the process, so coming back from the confirmation keeps what
		// was typed.
		aliasEditText.setText(alias);

			
		// The accept button may be absent, so the listener is attached only when it exists.
		if (acceptButton != null) {
			acceptButton.setOnClickListener(this);
		}

		aliasEditText.setHint(getString(R.string.alias));

	}

	@Override
	protected void onFormRestoration() {
		// Initialize form
		initializeFormWithProcessData();
	}

	@Override
	public void onFormInitialization() {
		// Initialize data
		initializeFormWithProcessData();
	}

	/**
	 * Initializes the form with the contents of the process.
	 */
	private void initializeFormWithProcessData() {
		Session session = getSession();
		AddFrequentMovistarRechargeProcess process = getProcess();

		if (process != null && session != null) {
			String alias = process.getReferencia();

			// Initialize alias if provided
			if (alias != null) {
				// A null alias leaves the field untouched, while an empty string clears it.
				aliasEditText.setText(alias);
			}

		}
	}

	@Override
	public void onOperationSetupCompleted() {
		AddFrequentMovistarRechargeProcess process = getProcess();

		if (process != null && process.navigateToNextFragment()) {
			process.navigateToNextFragment(false);
		}
	}

	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}

	/**
	 * Validates the form fields.
	 *
	 * @return true, if successful
	 */
	private boolean validateFields() {

		boolean ok = false;
		AddFrequentMovistarRechargeProcess process = getProcess();

		if (process != null) {
			//Assign form data to the process
			setProcessData(process);

			//Perform validation
			AddFrequentMovistarRechargeProcess.ValidationResult result = process.validate();
			// Any result other than OK blocks navigation to the confirmation.
			if (result == AddFrequentMovistarRechargeProcess.ValidationResult.OK) {
				ok = true;
			} else {
				//Show error message
				showError(result);
			}
		}
		return ok;
	}

	/**
	 * Sets the data to the process.
	 *
	 * @param process the process
	 */
	private void setProcessData(AddFrequentMovistarRechargeProcess process) {
		// Validate process
		if (process != null) {
			// Set alias
			String alias = aliasEditText.getText().toString();

			// The alias is stored exactly as typed, with no trimming at this point.
			process.setReferencia(alias);
			
			String CuentaContrato = process.getCuentaContrato();			
			
			process.setCuentaContrato(CuentaContrato);

		}
	}

	/**
	 * Shows the basic field error corresponding to the specified code.
	 *
	 * @param code the code
	 */
	private void showError(AddFrequentMovistarRechargeProcess.ValidationResult code) {

		switch (code) {
		case MISSING_ALIAS:
			// Only MISSING_ALIAS shows a message. Other non-OK results block silently.
			showErrorMessage(null, getString(R.string.missing_alias));
			break;
		default:
			break;
		}
	}


	/**
	 * Closes the form and continues with the operation.
	 */
	private void continueOperation() {

		//Close keyboard if shown
		closeKeyboard();

		//Go to confirmation fragment
		AddFrequentMovistarRechargeProcess process = getProcess();
		if (process != null) {
			// The confirmation screen locates the same process through this id.
			navigateToFragment(AddFrequentMovistarRechargeConfirmationFragment.newInstance(process.getId()));
		}
	}

	@Override
	public void onClick(View v) {
		// Only the accept button is handled. Other clicks are ignored.
		if (v == acceptButton) {
			// Validate fields
			if (validateFields()) {
				continueOperation();
			}
		}
	}

	@Override
	public boolean requiresConfirmationOnClose() {

        return true;
    }

    @Override
    public void onClosing() {
        // Recorded when the user abandons the form.
        traceUserInteraction("appStandaloneAbortTransferData");
    }
}
