/*
 * A form where the user edits the alias of a saved frequent recharge entry stored in an
 * UpdateFrequentDigitelRechargeProcess. The alias field is filled from the process's reference
 * value when the form view is created, initialized or restored. Accept writes the field back into
 * the process and validates through the process. An OK result opens the confirmation fragment for
 * the same process id, and a MISSING_ALIAS result shows a message instead. The cell number is not
 * edited here; it passes through from the process as it was.
 */
package com.rensatec.buzz.modules.frequents;

import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentDigitelRechargeProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateFrequentDigitelRechargeFormFragment extends BaseUpdateFrecuentFormFragment<UpdateFrequentDigitelRechargeProcess> implements View.OnClickListener {

    public static final String TAG = UpdateFrequentDigitelRechargeFormFragment.class.getName();

    public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";
    public static final String SOURCE_UNIT_TAG = TAG + ".Source";

    protected AtomicBoolean isInvokingOperation = new AtomicBoolean(false);

    @Restore
    @ViewById(R.id.AliasEditText)
    private CustomEditText aliasEditText;

    public static UpdateFrequentDigitelRechargeFormFragment newInstance(String pid) {
        return newInstance(UpdateFrequentDigitelRechargeFormFragment.class, pid);
    }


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
    public void onFormViewCreated(){
        // getProcess is used without a null check, so a process must exist when the form view is
        // built.
        UpdateFrequentDigitelRechargeProcess process = this.getProcess();
        String alias = process.getReferencia();

        aliasEditText.setText(alias);

        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }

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


    /**
     * Shared by initialization and restoration. A null reference leaves the field's current text,
     * and nothing happens without both a process and a session.
     */
    private void initializeWithProcessData() {
        Session session = getSession();

        UpdateFrequentDigitelRechargeProcess process = getProcess();
        if (process != null && session != null) {

            String alias = process.getReferencia();
            if (alias != null) {
                aliasEditText.setText(alias);
            }
        }

    }

    @Override
    public void onOperationSetupCompleted() {
        UpdateFrequentDigitelRechargeProcess process = getProcess();
        if (process != null && process.navigateToNextFragment()) {
            process.navigateToNextFragment(false);
        }
    }

    private boolean validateFields() {
        boolean isInputValid = false;

        UpdateFrequentDigitelRechargeProcess process = getProcess();
        if (process != null) {
            setProcessData(process);

            UpdateFrequentDigitelRechargeProcess.ValidationResult validationResult = process.validate();
            if (validationResult == UpdateFrequentDigitelRechargeProcess.ValidationResult.OK) {
                isInputValid = true;
            } else {
                showError(validationResult);
            }
        }
        return isInputValid;
    }

    /**
     * The alias is stored as the process's reference value, which the confirmation and summary
     * screens show under the alias title.
     */
    private void setProcessData(UpdateFrequentDigitelRechargeProcess process) {

        if (process != null) {
            String alias = aliasEditText.getText().toString();
            process.setReferencia(alias);

            String numeroCel = process.getCuentaContrato();
            process.setCuentaContrato(numeroCel);
        }
    }

    /**
     * Any result other than MISSING_ALIAS, including OK, shows nothing.
     */
    private void showError(UpdateFrequentDigitelRechargeProcess.ValidationResult validationResult) {
        switch (validationResult) {
            case OK:
                break;
            case MISSING_ALIAS:
                showErrorMessage(null, getString(R.string.missing_alias));
                break;
            default:
                break;
        }
    }

    private void continueOperation() {
        // Closes the keyboard before leaving so it does not stay open over the confirmation
        // screen.
        closeKeyboard();

        UpdateFrequentDigitelRechargeProcess process = getProcess();
        if (process != null) {
            navigateToFragment(UpdateFrequentDigitelRechargeConfirmationFragment.newInstance(process.getId()));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the accept button is handled; a failed validation keeps the user on the form.
        if (v == acceptButton) {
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
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public void onClosing() {
        traceUserInteraction("appStandaloneAbortTransferData");
    }

}
