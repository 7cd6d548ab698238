/*
 * Shows a one-field form that collects the alias for a CreateFrequentCantvProcess and moves on to
 * the confirmation screen once the process accepts it. On accept, the steps run in a fixed order:
 * copy the field text into the process, ask the process to validate itself, then either show an
 * error or navigate. The process is never kept in a field; each step fetches it again through
 * getProcess. The form and the next screen share it only through its id.
 */
package com.rensatec.buzz.modules.frequents;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.modules.frequents.processes.CreateFrequentCantvProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class CreateFrequentCantvFormFragment extends BaseTransferOperationFormFragment<CreateFrequentCantvProcess> implements
        View.OnClickListener {
    public static final String TAG = CreateFrequentCantvFormFragment.class
            .getName();

    /**
     * Bound to the AliasEditText view and marked for restoration. It is written when the form is
     * built or restored and read when the user presses accept.
     */
    @Restore
    @ViewById(R.id.AliasEditText)
    private CustomEditText aliasEditText;

    /**
     * Creates the fragment for one process id; the confirmation screen is later created with that
     * same id.
     */
    public static CreateFrequentCantvFormFragment newInstance(String processId) {
        return newInstance(CreateFrequentCantvFormFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fills the alias field from the process, or with an empty string when there is no process. It
     * then registers this fragment as the accept button's listener, so onClick drives validation.
     */
    @Override
    protected void onFormViewCreated() {
        final CreateFrequentCantvProcess process = getProcess();

        String alias = "";
        if (process != null) {
            alias = process.getAlias();
        }
        aliasEditText.setText(alias);

        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    /**
     * Refills the alias only when both a session and a process exist and the stored alias is not
     * null. A null alias leaves the field's current text as it is.
     */
    @Override
    protected void onFormRestoration() {
        Session session = getSession();
        CreateFrequentCantvProcess process = getProcess();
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
    public String getTitle(Resources resources) {
        return getString(R.string.add_frequents);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Clicks from other views are ignored. Because validateFields runs first, the field text is
     * already in the process when navigation starts.
     */
    @Override
    public void onClick(View view) {
        if (view == acceptButton && validateFields()) {
            continueOperation();
        }
    }

    private void continueOperation() {
        closeKeyboard();
        final CreateFrequentCantvProcess process = getProcess();
        if (process != null) {
            navigateToFragment(CreateFrequentCantvConfirmationFragment
                    .newInstance(process.getId()));
        }
    }

    /**
     * Returns false without reading the field when no process is available, so the accept button
     * then does nothing.
     */
    private boolean validateFields() {
        boolean validated = false;
        final CreateFrequentCantvProcess process = getProcess();
        if (process != null) {
            // The field must be copied into the process before validate, because validation checks
            // the process's alias, not the widget.
            setProcessData(process);

            CreateFrequentCantvProcess.ValidationResult ret = process.validate();
            validated = processValidationResult(ret);
        }
        return validated;
    }

    private boolean processValidationResult(
            CreateFrequentCantvProcess.ValidationResult ret) {
        boolean validated = false;
        if (ret == CreateFrequentCantvProcess.ValidationResult.OK) {
            validated = true;
        } else {
            showError(ret);
        }
        return validated;
    }

    /**
     * Only EMPTY_ALIAS produces a message. Any other non-OK result shows nothing, but
     * processValidationResult still returns false, so navigation stays blocked.
     */
    private void showError(CreateFrequentCantvProcess.ValidationResult ret) {
        switch (ret) {
            case EMPTY_ALIAS:
                showErrorMessage(null,
                        getString(R.string.empty_alias));
                break;
            default:
                break;
        }
    }

    private void setProcessData(CreateFrequentCantvProcess process) {
        if (process != null) {
            // The text is stored exactly as typed, with no trimming, so a blank-looking alias
            // reaches validate unchanged.
            String alias = aliasEditText.getText().toString();
            process.setAlias(alias);
        }
    }

}
