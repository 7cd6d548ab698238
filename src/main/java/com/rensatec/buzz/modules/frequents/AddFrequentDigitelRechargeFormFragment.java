/*
 * Form where the user enters the alias for a new frequent recharge. The field is filled from the
 * process's referencia on creation, initialization and restoration. On accept, the typed alias is
 * written into the process and validated: OK opens the confirmation fragment with the same process
 * id, and MISSING_ALIAS shows a message. The phone held in the process is not edited here.
 */
package com.rensatec.buzz.modules.frequents;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.modules.frequents.processes.AddFrequentDigitelRechargeProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.concurrent.atomic.AtomicBoolean;

public class AddFrequentDigitelRechargeFormFragment extends BaseTransferOperationFormFragment<AddFrequentDigitelRechargeProcess> implements View.OnClickListener {

    // Constants
    public static final String TAG = "com.rensatec.buzz.modules.frequents.AddFrequentDigitelRechargeFormFragment";
    public static final String SOURCE_UNIT_TAG = "com.rensatec.buzz.modules.frequents.AddFrequentDigitelRechargeFormFragment.Source";
    public static final String DESTINATION_UNIT_TAG = "com.rensatec.buzz.modules.frequents.AddFrequentDigitelRechargeFormFragment.Destination";

    // View items
    @Restore
    @ViewById(R.id.AliasEditText)
    private CustomEditText aliasEditText;

    // Members
    protected AtomicBoolean isInvokingOperation = new AtomicBoolean(false);

    // Constructor
    public static AddFrequentDigitelRechargeFormFragment newInstance(String processId) {
        return newInstance(AddFrequentDigitelRechargeFormFragment.class, processId);
    }

    // Methods
    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_add_frequent_movistar_recharge;
    }

    // Implements parent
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

    // Implements parent
    @Override
    public void onFormViewCreated() {

        // Get info
        AddFrequentDigitelRechargeProcess process = getProcess();
        // Unlike the other methods, this one reads the process without a null check.
        String alias = process.getReferencia();

        aliasEditText.setText(alias);

        // Set on click listeners
        if (acceptButton != null) {

            // Set click listeners
            acceptButton.setOnClickListener(this);
        }
        // Set the hints

        aliasEditText.setHint(getString(R.string.alias));
    }

    // Implements parent
    @Override
    public void onFormInitialization() {

        // Initialize the form with the existing data into the process
        initializeFormWithProcessData();
    }

    // Implements parent
    @Override
    protected void onFormRestoration() {

        // Initialize the form with the existing data into the process
        initializeFormWithProcessData();
    }

    private void initializeFormWithProcessData() {

        // Get the session
        Session session = getSession();

        // Get the process
        AddFrequentDigitelRechargeProcess process = getProcess();
        if (process != null && session != null) {

            // Source
            String reference = process.getReferencia();

            // A null reference leaves the field's current text in place; an empty string clears
            // it.
            if (reference != null) {
                aliasEditText.setText(reference);
            }
        }
    }

    // Implements parent
    @Override
    public void onOperationSetupCompleted() {
        AddFrequentDigitelRechargeProcess process = getProcess();
        // Only when the process reports true is its boolean overload called with false; this
        // method itself navigates nowhere.
        if (process != null && process.navigateToNextFragment()) {
            process.navigateToNextFragment(false);
        }
    }

    /**
     * Copies the form into the process before validating, so validate() always sees the current
     * text. Returns true only for OK; any other result goes to showError.
     */
    private boolean validateFields() {

        boolean res = false;

        AddFrequentDigitelRechargeProcess process = getProcess();
        if (process != null) {

            // Update process data
            setProcessData(process);

            AddFrequentDigitelRechargeProcess.ValidationResult validationResult = process.validate();

            if (validationResult == AddFrequentDigitelRechargeProcess.ValidationResult.OK) {
                res = true;
            } else {
                showError(validationResult);
            }
        }

        return res;
    }

    private void setProcessData(AddFrequentDigitelRechargeProcess process) {
        if (process != null) {
            // The alias is stored exactly as typed, with no trimming; whether a blank alias passes
            // is decided by validate().
            String alias = aliasEditText.getText().toString();
            process.setReferencia(alias);
            String CuentaContrato = process.getCuentaContrato();
            process.setCuentaContrato(CuentaContrato);
        }
    }

    private void showError(AddFrequentDigitelRechargeProcess.ValidationResult validationResult) {
        // Only MISSING_ALIAS has a message; any other non-OK result shows nothing and the user
        // stays on the form.
        switch (validationResult) {
            case MISSING_ALIAS:
                showErrorMessage(null, getString(R.string.missing_alias));
                break;
            default:
                break;
        }
    }

    /**
     * Closes the keyboard before navigating; with no process there is no navigation.
     */
    private void continueOperation() {

        // Close the keyboard
        closeKeyboard();

        // Get the process
        AddFrequentDigitelRechargeProcess process = getProcess();
        if (process != null) {

            // Navigate to the confirmation fragment
            navigateToFragment(AddFrequentDigitelRechargeConfirmationFragment.newInstance(process.getId()));
        }
    }

    // Implements parent
    @Override
    public void onClick(View v) {

        // validateFields runs only for accept button clicks because of the short-circuit; a failed
        // validation keeps the user on the form.
        if (v == acceptButton && validateFields()) {
            continueOperation();
        }
    }

    // Override super
    @Override
    public void onClosing() {
        // Records this interaction name when the form is closed.
        traceUserInteraction("appStandaloneAbortTransferData");
    }

    // Implements parent
    @Override
    public boolean requiresConfirmationOnClose() {
        return true;
    }

    // Implements parent
    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }
}
