package com.rensatec.buzz.modules.frequents;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.modules.frequents.processes.MovistarPostPaidFrequentsProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

/**
 * Form step for adding a frequent. The alias typed here is copied into the
 * MovistarPostPaidFrequentsProcess and validated there. Only an OK result moves on to
 * MovistarAddFrequentsConfirmationFragment, which is built from the process id.
 */
public class MovistarAddFrequentsFormFragment extends BaseTransferOperationFormFragment<MovistarPostPaidFrequentsProcess>
		implements View.OnClickListener {
	/**
	 * Constants
	 */
	public static final String TAG = "com.rensatec.buzz.modules.add_frequent.MovistarAddFrequentsFormFragment";

	/**
	 * References to UI Elements
	 */
	@Restore @ViewById(R.id.AliasEditText) 	private CustomEditText     aliasEditText;

	//****************************************************************************************************************
	// Implementation of abstract methods from BaseContainerFragment.
	//****************************************************************************************************************

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_form_movistar_add_frequents;
	}

	/**
	 * Returning true asks the base class to show the right-hand option items for this form.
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
		// acceptButton comes from the base class and may be null, so the listener is attached only
		// when the button exists. onClick compares views against this same reference.
		if (acceptButton != null) {
			acceptButton.setOnClickListener(this);
		}
	}

	@Override
	public void onFormInitialization() {
		// Fresh initialization and restoration both refill the form from the process, so the
		// process stays the source of the field contents.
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
		MovistarPostPaidFrequentsProcess      process = getProcess();

		// Nothing is filled without both a session and a process. A null username leaves the alias
		// field as it already is.
		if (session != null) {
			if (process != null) {
				// Get initialization data from the process.
				String name = process.getUsername();
				if (name != null) {
					// Set as initialization data into the alias UI element.
					aliasEditText.setText(name);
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
		MovistarPostPaidFrequentsProcess process = getProcess();
		// navigateToNextFragment() is a one-shot request. It is cleared before continuing so that
		// a later setup completion does not trigger a second automatic navigation.
		if ((process != null) && (process.navigateToNextFragment())){
			// A form had completed its setup and is requesting a no animation navigation to the next fragment.
			// Reset the navigation flag of the process.
			process.navigateToNextFragment(false);
			// Auto-click the continue button, but setting the the animated navigation to false.
			doContinueOperation(false);
		}
	}

	//****************************************************************************************************************
	// Validation methods for the alias UI element.
	//****************************************************************************************************************

	/**
	 * This method validates the UI elements of this form by validating the input data on the process itself.
	 *
	 * @return	true if the content of the UI elements pass validation, false otherwise.
	 */
	private boolean validateFields() {
		// Starts false, so a missing process counts as failed validation.
		boolean validation = false;

		MovistarPostPaidFrequentsProcess process = getProcess();
		if (process != null) {
			// Set the input data from the UI elements into the process object.
			setProcessData(process);

			// Dispatch to the process object to perform validation of its internal data.
			MovistarPostPaidFrequentsProcess.ValidationResult result = process.validate();
			if (result == MovistarPostPaidFrequentsProcess.ValidationResult.OK){
				validation = true;
			} else {
				// Any non-OK result goes to showError. Results that showError does not handle
				// produce no message.
				showError(result);
			}
		}

		return validation;
	}

	/**
	 * This method sets the input data of this form onto the given process object.
	 * @param process	the process object in which to set the input data from this form.
	 */
	private void setProcessData(MovistarPostPaidFrequentsProcess process) {
		if (process != null) {
			// Read and set the input data of this form.
			String alias = aliasEditText.getText().toString();
			// The text is stored as typed, without trimming. An empty alias reaches process
			// validation unchanged.
			process.setUsername(alias);
		}
	}

	private void showError(MovistarPostPaidFrequentsProcess.ValidationResult result) {
		switch (result) {
			case USERNAME_EMPTY:
				// USERNAME_EMPTY is the only result with a visible effect: a message plus the
				// error state on the alias field.
				showErrorMessage(null, getString(R.string.username_empty));
				aliasEditText.setError(true);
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

		MovistarPostPaidFrequentsProcess process = getProcess();
		if (process != null) {
			// Construct and navigate to the confirmation fragment.
			MovistarAddFrequentsConfirmationFragment nextFragment = MovistarAddFrequentsConfirmationFragment.newInstance(process.getId());

			// A button click navigates with animation. The automatic path from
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
		// Only the accept button reacts. Other views routed here are ignored.
		if (view == acceptButton) {
			doContinueOperation(true);
		}
	}

	@Override
	public void onClosing() {
		// Records the given interaction label when this form closes.
		traceUserInteraction("appStandaloneAbortInternalTransferData");
	}
}
