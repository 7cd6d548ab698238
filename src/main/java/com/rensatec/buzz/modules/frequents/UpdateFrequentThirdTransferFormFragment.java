package com.rensatec.buzz.modules.frequents;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.components.units.AliasCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.InformationFrequentCantvCollapsibleUnit;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentThirdTransferProcess;

/**
 * Form fragment for updating a frequent third-party transfer.
 */
public class UpdateFrequentThirdTransferFormFragment extends
                                                     BaseUpdateFrecuentFormFragment<UpdateFrequentThirdTransferProcess> implements View.OnClickListener {

    /**
     * The constant TAG.
     */
    public static final String TAG = "com.rensatec.buzz.modules.frequents.UpdateFrequentThirdTransferFormFragment";

    /**
     * Source collapsible unit tag.
     */
    public static final String SOURCE_UNIT_TAG = "com.rensatec.buzz.modules.frequents.UpdateFrequentThirdTransferFormFragment.Source";

    /**
     * Destination collapsible unit tag.
     */
    public static final String DESTINATION_UNIT_TAG = "com.rensatec.buzz.modules.frequents.UpdateFrequentThirdTransferFormFragment.Destination";


    /**
     * The Source collapsible unit.
     */
    private AliasCollapsibleUnit sourceCollapsibleUnit;

    /**
     * The Destination collapsible unit.
     */
    private InformationFrequentCantvCollapsibleUnit destinationCollapsibleUnit;


    /**
     * Creates a new instance of this class.
     *
     * @return The new instance
     */
    public static UpdateFrequentThirdTransferFormFragment newInstance(final String processID) {
        // The process ID is passed on so that getProcess() returns the process being edited.
        return newInstance(UpdateFrequentThirdTransferFormFragment.class, processID);
    }

    /**
     * The units must exist before super.onCreate, which takes them as arguments.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // create units
        sourceCollapsibleUnit = new AliasCollapsibleUnit(R.id.sourceCollapsibleComponent, this, false);
        destinationCollapsibleUnit = new InformationFrequentCantvCollapsibleUnit(R.id.destinationCollapsibleComponent,
                this);
        // add collapsible units
        super.onCreate(savedInstanceState, sourceCollapsibleUnit, destinationCollapsibleUnit);
    }

    @Override
    protected void onFormViewCreated() {
        // Recover process.
        final UpdateFrequentThirdTransferProcess process = getProcess();
        // Set up source unit.
        String alias = "";
        // With no process, the alias unit is set up with an empty string.
        if (process != null) {
            alias = process.getAlias();
        }
        if (sourceCollapsibleUnit != null) {
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.alias_title), null,
                    alias, getString(R.string.alias), true);
        }

        // Set up destination unit.
        if (destinationCollapsibleUnit != null) {
            destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG,
                    getString(R.string.information_message_title), false, null);
        }
        // Register listener.
        if (acceptButton != null) {
            // The fragment is its own click listener, and onClick acts only on the accept button.
            acceptButton.setOnClickListener(this);
        }
    }

    /**
     * Initialization and restoration share one path, so the fields are always refilled from the
     * process.
     */
    @Override
    public void onFormInitialization() {
        initializeFormWithProcessData();
    }

    @Override
    protected void onFormRestoration() {
        initializeFormWithProcessData();
    }

    /**
     * Initialize form with process data.
     */
    protected void initializeFormWithProcessData() {
        final Session session = getSession();
        final UpdateFrequentThirdTransferProcess process = getProcess();
        // Prefilling needs both a process and a session. Otherwise the fields keep their defaults.
        if (process != null && session != null) {
            final String email = process.getEmail();
            final String alias = process.getAlias();
            final String beneficiary = process.getBeneficiary();

            // If the alias is not null initialize it
            if (alias != null && sourceCollapsibleUnit != null) {
                sourceCollapsibleUnit.setAliasEditText(alias);
            }
            // If there is an email attribute, then set up the beneficiary email.
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(beneficiary) && destinationCollapsibleUnit != null) {
                // The email is placed in the field only if a beneficiary is present as well.
                destinationCollapsibleUnit.setBeneficiaryEmail("N".equals(email) ? "" : email);
            }
        }
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_third_transfer_create_frequent;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onClick(final View v) {
        // Any other clicked view is ignored. The accept button continues only when validation
        // succeeds.
        if (v == acceptButton) {
            // Validate fields.
            if (validateFields()) {
                continueOperation();
            }
        }
    }

    /**
     * The keyboard closes first. Navigation happens only when a process exists.
     */
    private void continueOperation() {
        // Close keyboard.
        closeKeyboard();
        // Recover process.
        final UpdateFrequentThirdTransferProcess process = getProcess();
        // Validate process.
        if (process != null) {
            // Launch confirmation fragment.
            navigateToFragment(UpdateFrequentThirdTransferConfirmationFragment.newInstance(process.getId()));
        }
    }

    /**
     * Validate fields boolean.
     *
     * @return the boolean
     */
    private boolean validateFields() {
        // set result initial value as false.
        boolean result = false;
        // Recover process.
        final UpdateFrequentThirdTransferProcess process = getProcess();
        // The process is updated from the fields before validate() runs. These values remain set
        // even if validation then fails.
        if (process != null) {
            // Set process data.
            setProcessData(process);
            // Validate process.
            final UpdateFrequentThirdTransferProcess.ValidationResult validationResult = process.validate();
            // Process result.
            result = processValidationResult(validationResult);
        }
        // Return validation result.
        return result;
    }

    /**
     * Process validation result boolean.
     *
     * @param validationResult the validation result
     * @return the boolean
     */
    private boolean processValidationResult(final UpdateFrequentThirdTransferProcess.ValidationResult validationResult) {
        // Declare return parameter.
        boolean result = false;
        // Ok validation.
        if (validationResult == UpdateFrequentThirdTransferProcess.ValidationResult.OK) {
            // OK is the only result that allows continuing. Any other result shows an error and
            // returns false.
            result = true;
        } else {
            // Show error.
            showError(validationResult);
        }
        // Return result of processing validation.
        return result;
    }

    /**
     * Show error.
     *
     * @param validationResult the validation result
     */
    private void showError(final UpdateFrequentThirdTransferProcess.ValidationResult validationResult) {
        // Declare show error switch.
        switch (validationResult) {
            // Each handled case shows a message and flags the field in error.
            case EMPTY_ALIAS:
                // Show error alias.
                showErrorMessage(null, getString(R.string.empty_alias));
                // Show error.
                sourceCollapsibleUnit.showAliasError();
                break;
            case INVALID_EMAIL:
                // Show error email.
                showErrorMessage(null, getString(R.string.invalid_email));
                // Show error.
                destinationCollapsibleUnit.showBeneficiaryEmailError();
                break;

            // Any other non-OK result blocks continuing without a message from this switch.
            default:
                break;
        }
    }

    /**
     * Set process data.
     *
     * @param process the process
     */
    private void setProcessData(final UpdateFrequentThirdTransferProcess process) {
        // When either unit is null, the process alias and email are left unchanged.
        if (process != null && sourceCollapsibleUnit != null && destinationCollapsibleUnit != null) {
            // Set alias.
            final String validAlias = sourceCollapsibleUnit.getAlias();
            String beneficiaryEmail = destinationCollapsibleUnit.getBeneficiaryEmail();
            process.setAlias(validAlias);
            // A null email becomes "N" in the process. The confirmation screen shows "N" as an
            // empty string.
            if (beneficiaryEmail == null) {
                // "N" marks a frequent without email.
                beneficiaryEmail = "N";
                process.setEmail(beneficiaryEmail);
            } else {
                process.setEmail(beneficiaryEmail);
            }
        }
    }
}
