/*
 * Edits the alias of a saved frequent entry held in an UpdateFrequentCantvProcess, which the
 * fragment finds again through the process id it was created with. When the form view is built,
 * the alias field is filled from the process. Pressing accept copies the field back into the
 * process, asks the process to validate itself, and then either shows an error message or opens
 * the confirmation fragment for the same process id. The process is the only state shared with the
 * later screens, so the alias must be written into it before validation runs.
 */
package com.rensatec.buzz.modules.frequents;

import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentCantvProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class UpdateFrequentCantvFormFragment extends BaseUpdateFrecuentFormFragment<UpdateFrequentCantvProcess> implements View.OnClickListener {

    public static final String TAG = UpdateFrequentCantvFormFragment.class.getName();

    @Restore
    @ViewById(R.id.AliasEditText)
    private CustomEditText aliasEditText;

    /**
     * Passes the process id to the base factory so that getProcess can find the same process
     * later.
     */
    public static UpdateFrequentCantvFormFragment newInstance(String pid) {
        return newInstance(UpdateFrequentCantvFormFragment.class, pid);
    }


    @Override
    protected void onFormViewCreated() {
        UpdateFrequentCantvProcess process = getProcess();

        // Starts from an empty string, so a missing process clears the field instead of leaving
        // old text in it.
        String alias = "";
        if (process != null) {
            alias = process.getAlias();
        }
        aliasEditText.setText(alias);
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onFormRestoration() {
        // Unlike the first setup, a null alias here leaves whatever text the restored field
        // already holds, and nothing happens without both a process and a session.
        Session session = getSession();
        UpdateFrequentCantvProcess process = getProcess();
        if (process != null && session != null) {
            String alias = process.getAlias();
            if (alias != null) {
                aliasEditText.setText(alias);
            }
        }
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_cantv_create_frequent;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getFragmentTag() {
        return UpdateFrequentCantvFormFragment.TAG;
    }

    @Override
    public void onClick(View v) {
        // Only the accept button is handled; if validation fails, the user stays on the form.
        if (v == acceptButton) {
            if (validateFields()) {
                continueOperation();
            }
        }
    }

    private void continueOperation() {
        closeKeyboard();

        UpdateFrequentCantvProcess process = getProcess();
        if (process != null) {
            navigateToFragment(UpdateFrequentCantvConfirmationFragment.newInstance(process.getId()));
        }
    }

    /**
     * Writes the field into the process first, because validate checks the process contents and
     * not the text field.
     */
    private boolean validateFields() {
        boolean isInputValid = false;

        UpdateFrequentCantvProcess process = getProcess();
        if (process != null) {
            setProcessData(process);
            UpdateFrequentCantvProcess.ValidationResult validationResult = process.validate();
            isInputValid = processValidationResult(validationResult);
        }
        return isInputValid;
    }

    private boolean processValidationResult(UpdateFrequentCantvProcess.ValidationResult validationResult) {
        boolean isInputValid = false;
        if (validationResult == UpdateFrequentCantvProcess.ValidationResult.OK) {
            isInputValid = true;
        } else {
            showError(validationResult);
        }
        return isInputValid;
    }

    /**
     * Only EMPTY_ALIAS has a message; OK and any other result show nothing.
     */
    private void showError(UpdateFrequentCantvProcess.ValidationResult validationResult) {
        switch (validationResult) {
            case EMPTY_ALIAS:
                showErrorMessage(null, getString(R.string.empty_alias));
                break;
            case OK:
                break;
            default:
                break;
        }
    }

    private void setProcessData(UpdateFrequentCantvProcess process) {
        if (process != null) {
            String alias = aliasEditText.getText().toString();
            process.setAlias(alias);
        }
    }
}
