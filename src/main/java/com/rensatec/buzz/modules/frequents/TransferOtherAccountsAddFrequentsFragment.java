package com.rensatec.buzz.modules.frequents;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.modules.frequents.processes.TransferOtherAccountsAddFrequentsProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

/**
 * Form step for adding another-account frequent: an alias and an optional beneficiary email. Both
 * are copied into the process and validated there. An OK result leads to the confirmation
 * fragment.
 */
public class TransferOtherAccountsAddFrequentsFragment extends BaseTransferOperationFormFragment<TransferOtherAccountsAddFrequentsProcess>
		implements View.OnClickListener {
	/**
	 * Constants
	 */
	public static final String TAG = "com.rensatec.buzz.modules.add_frequent.TransferOtherAccountsAddFrequentsFragment";

	/**
	 * References to UI Elements
	 */
	@Restore @ViewById(R.id.AliasEditText) 	private CustomEditText     aliasEditText;
	/**
	 * Optional field. An empty entry is stored in the process as "N".
	 */
	@Restore @ViewById(R.id.beneficiaryEmailEditText) private CustomEditText beneficiaryEmailEditText;

	//****************************************************************************************************************
	// Implementation of abstract methods from BaseContainerFragment.
	//****************************************************************************************************************

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_form_transfer_other_accounts_add_frequents;
	}

	/**
	 * Returning true asks the base class to show the right-hand option items.
	 */
	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}
	
	//****************************************************************************************************************
	// Implementation of abstract methods from BaseFragment.
	//****************************************************************************************************************

	/**
	 * This method answers a String with the title of this Fragment in the given language.
	 *
	 * @param resources	the resources object used to get the localized string.
	 * @return				the localized title of this Fragment.
	 */
	@Override
	public String getTitle(Resources resources) {
		return resources.getString(R.string.add_frequents);
	}

	/**
	 * This method answers the TAG of this Fragment.
	 *
	 * @return	the TAG of this Fragment.
	 */
	@Override
	public String getFragmentTag() {
		return TAG;
	}
	
	//****************************************************************************************************************
	// Implementation of abstract methods from BaseOperationFormFragment.
	//****************************************************************************************************************
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onFormViewCreated() {
		// acceptButton may be null, so the listener is attached only when it exists. onClick
		// matches against this reference.
		if (acceptButton != null) {
			acceptButton.setOnClickListener(this);
		}
	}

	@Override
	public void onFormInitialization() {
		// Initialization and restoration both refill the fields from the process.
		initializeFormWithProcessData();
	}

	@Override
	protected void onFormRestoration() {
		initializeFormWithProcessData();
	}

	/**
	 * This method initializes the UI elements of this form with initialization data from the process object.
	 */
	private void initializeFormWithProcessData() {
		Session                     session = getSession();
		TransferOtherAccountsAddFrequentsProcess      process = getProcess();

		// Nothing is filled without both a session and a process.
		if (session != null) {
			if (process != null) {
				// Get initialization data from the process.
				String name = process.getUsername();
				String email = "N".equals(process.getEmail()) ? "" : process.getEmail();
				// When a username exists, the email field is also set, even to a null email. The
				// next check sets it again whenever the email is non-null, so a stored email is
				// shown with or without a username.
				if (name != null) {
					// Set as initialization data into the alias and email UI elements.
					aliasEditText.setText(name);
					beneficiaryEmailEditText.setText(email);
				}
				if(email != null){
					beneficiaryEmailEditText.setText(email);
				}
			}
		}
	}

	@Override
	public void onCollapsibleUnitUserInteraction(BaseCollapsibleUnit collapsibleUnit) {
		super.onCollapsibleUnitUserInteraction(collapsibleUnit);
	}

	@Override
	public void onOperationSetupCompleted() {
		TransferOtherAccountsAddFrequentsProcess process = getProcess();
		// navigateToNextFragment() is a one-shot request. It is cleared first so the automatic
		// continue runs only once.
		if ((process != null) && (process.navigateToNextFragment())){
			// A form had completed its setup and is requesting a no animation navigation to the next fragment.
			// Reset the navigation flag of the process.
			process.navigateToNextFragment(false);
			// Auto-click the continue button, but setting the the animated navigation to false.
			doContinueOperation(false);
		}
	}

	//****************************************************************************************************************
	// Validation methods for the alias and email UI elements.
	//****************************************************************************************************************

	/**
	 * This method validates the UI elements of this form by validating the input data on the process itself.
	 *
	 * @return	true if the content of the UI elements pass validation, false otherwise.
	 */
	private boolean validateFields() {
		// Starts false, so a missing process counts as failed validation.
		boolean validation = false;

		TransferOtherAccountsAddFrequentsProcess process = getProcess();
		if (process != null) {
			// Set the input data from the UI elements into the process object.
			setProcessData(process);

			// Dispatch to the process object to perform validation of its internal data.
			TransferOtherAccountsAddFrequentsProcess.ValidationResult result = process.validate();
			if (result == TransferOtherAccountsAddFrequentsProcess.ValidationResult.OK){
				validation = true;
			} else {
				showError(result);
			}
		}

		return validation;
	}

	/**
	 * This method sets the input data of this form onto the given process object.
	 * @param process	the process object in which to set the input data from this form.
	 */
	private void setProcessData(TransferOtherAccountsAddFrequentsProcess process) {
		if (process != null) {
			// Read and set the input data of this form.
			String alias = aliasEditText.getText().toString();
			// Both fields are read before anything is stored, so the alias and email in the
			// process always come from the same moment.
			String email = beneficiaryEmailEditText.getText().toString();

			process.setUsername(alias);
			// An empty email is stored as "N".
			if(email.equals(""))
			{
				// Only an exactly empty string becomes "N"; whitespace is kept as typed. The
				// confirmation and summary fragments turn "N" back into an empty value.
				email = "N";
				process.setEmail(email);
			}
			else
			{
				process.setEmail(email);
			}
		}
	}

	private void showError(TransferOtherAccountsAddFrequentsProcess.ValidationResult result) {
		switch (result) {
			case USERNAME_EMPTY:
				// Each handled result shows its message and marks only the field it concerns.
				// Unhandled results show nothing.
				showErrorMessage(null, getString(R.string.username_empty));
				aliasEditText.setError(true);
				break;
			// INVALID_EMAIL marks the email field, leaving the alias untouched.
			case INVALID_EMAIL:
				showErrorMessage(null, getString(R.string.format_invalid_email));
				beneficiaryEmailEditText.setError(true);
				break;
			default:
				break;
		}
	}

	//****************************************************************************************************************
	// Navigation methods.
	//****************************************************************************************************************

	/**
	 * This method triggers the continue action of this form, which validates the content of the UI elements and then
	 * uses those values to update the data of the process.
	 *
	 * @param animateTransition		if true the transition to the next fragment is animated.
	 */
	private void doContinueOperation(boolean animateTransition) {
        // Validate the input fields before continuing onto the next fragment.
		if (validateFields()){
            continueOperation(animateTransition);
		}
	}

	/**
	 * This method navigates to the next fragment corresponding to this form.
	 *
	 * @param animateTransition		if true the transition to the next fragment is animated, otherwise the transition
	 *                               is done with no animation.
	 */
	private void continueOperation(boolean animateTransition) {
		// The keyboard is closed before the fragment changes.
		closeKeyboard();

		TransferOtherAccountsAddFrequentsProcess process = getProcess();
		if (process != null) {
			// Construct and navigate to the confirmation fragment.
			TransferOtherAccountsAddFrequentsConfirmationFragment nextFragment = TransferOtherAccountsAddFrequentsConfirmationFragment.newInstance(process.getId());

			// A button click navigates with animation. The automatic continue from
			// onOperationSetupCompleted navigates without it.
			if (animateTransition) {
				navigateToFragment(nextFragment);
			} else {
				navigateToFragmentNoAnimation(nextFragment);
			}
		}
	}

	//****************************************************************************************************************
	// Implementation of View.OnClickListener
	//****************************************************************************************************************

	@Override
	public void onClick(View view) {
		if (view == acceptButton) {
			doContinueOperation(true);
		}
	}

	@Override
	public void onClosing() {
		traceUserInteraction("appStandaloneAbortInternalTransferData");
	}
}
