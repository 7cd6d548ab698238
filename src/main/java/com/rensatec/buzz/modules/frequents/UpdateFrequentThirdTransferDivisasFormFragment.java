package com.rensatec.buzz.modules.frequents;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.components.units.AliasCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.InformationFrequentCantvCollapsibleUnit;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentThirdTransferDivisasProcess;

/**
 * Form fragment for updating a frequent third-party foreign currency transfer.
 */
public class UpdateFrequentThirdTransferDivisasFormFragment extends
                                                            BaseUpdateFrecuentFormFragment<UpdateFrequentThirdTransferDivisasProcess> implements View.OnClickListener {

    /**
     * The constant TAG.
     */
    public static final String TAG = "com.rensatec.buzz.modules.frequents.UpdateFrequentThirdTransferDivisasFormFragment";

    /**
     * Source collapsible unit tag.
     */
    public static final String SOURCE_UNIT_TAG = "com.rensatec.buzz.modules.frequents.UpdateFrequentThirdTransferDivisasFormFragment.Source";

    /**
     * Destination collapsible unit tag.
     */
    public static final String DESTINATION_UNIT_TAG = "com.rensatec.buzz.modules.frequents.UpdateFrequentThirdTransferDivisasFormFragment.Destination";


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
    public static UpdateFrequentThirdTransferDivisasFormFragment newInstance(final String processID) {
        // The process ID is passed on so that getProcess() returns the process being edited.
        return newInstance(UpdateFrequentThirdTransferDivisasFormFragment.class, processID);
    }

    /**
     * Both units are built first because super.onCreate receives them as arguments.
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
        final UpdateFrequentThirdTransferDivisasProcess process = getProcess();
        // Set up source unit.
        String alias = "";
        // Without a process, the alias unit starts from an empty string.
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
            // This fragment handles the accept click itself, and onClick ignores any other view.
            acceptButton.setOnClickListener(this);
        }
    }

    /**
     * First display and restoration both reload from the process, so in both cases the fields show
     * the process values.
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
        final UpdateFrequentThirdTransferDivisasProcess process = getProcess();
        // Nothing is prefilled unless both a process and a session exist.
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
                // The email is prefilled only when the frequent also has a beneficiary. An email
                // on its own is not shown in the field.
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
        // Only the accept button leads on, and only after validation passes.
        if (v == acceptButton) {
            // Validate fields.
            if (validateFields()) {
                continueOperation();
            }
        }
    }

    /**
     * The keyboard is closed before navigating. If there is no process, the form stays where it
     * is.
     */
    private void continueOperation() {
        // Close keyboard.
        closeKeyboard();
        // Recover process.
        final UpdateFrequentThirdTransferDivisasProcess process = getProcess();
        // Validate process.
        if (process != null) {
            // Launch confirmation fragment.
            navigateToFragment(UpdateFrequentThirdTransferConfirmationDivisasFragment.newInstance(process.getId()));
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
        final UpdateFrequentThirdTransferDivisasProcess process = getProcess();
        // Field values are copied into the process before validate(), so validation checks what is
        // on screen. They stay in the process even when validation fails.
        if (process != null) {
            // Set process data.
            setProcessData(process);
            // Validate process.
            final UpdateFrequentThirdTransferDivisasProcess.ValidationResult validationResult = process.validate();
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
    private boolean processValidationResult(final UpdateFrequentThirdTransferDivisasProcess.ValidationResult validationResult) {
        // Declare return parameter.
        boolean result = false;
        // Ok validation.
        if (validationResult == UpdateFrequentThirdTransferDivisasProcess.ValidationResult.OK) {
            // Only OK lets the form continue. Every other result shows its error and returns
            // false.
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
    private void showError(final UpdateFrequentThirdTransferDivisasProcess.ValidationResult validationResult) {
        // Declare show error switch.
        switch (validationResult) {
            // Each handled case shows a message and also marks the matching field in error.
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

            // Other results still block continuing but show no message here.
            default:
                break;
        }
    }

    /**
     * Set process data.
     *
     * @param process the process
     */
    private void setProcessData(final UpdateFrequentThirdTransferDivisasProcess process) {
        // If either unit is missing, the process keeps its earlier alias and email.
        if (process != null && sourceCollapsibleUnit != null && destinationCollapsibleUnit != null) {
            // Set alias.
            final String validAlias = sourceCollapsibleUnit.getAlias();
            String beneficiaryEmail = destinationCollapsibleUnit.getBeneficiaryEmail();
            process.setAlias(validAlias);
            // A null email is stored as "N". The confirmation screen maps "N" back to an empty
            // string.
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
