/*
 * Drives the edit form for an other-accounts frequent: alias and beneficiary email. When the form
 * is initialized or restored, the fields are filled from the process. On accept, the typed values
 * are copied back into the process, which validates them. If the result is OK, the form opens
 * UpdateFrequentsTransferOtherAccountsConfirmationFragment with the same process id. Otherwise the
 * matching error message is shown and the field is flagged. The email uses "N" as its no-value
 * marker in the process and an empty string in the field, and the two setup methods convert
 * between them in opposite directions.
 */
package com.rensatec.buzz.modules.frequents;

import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentsTransferOtherAccountsProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class UpdateFrequentsTransferOtherAccountsFragment
        extends BaseUpdateFrecuentFormFragment<UpdateFrequentsTransferOtherAccountsProcess>
        implements View.OnClickListener {

    /**
     * Returned by getFragmentTag to identify this fragment.
     */
    public static final String TAG =
            "com.rensatec.buzz.modules.frequents.UpdateFrequentsTransferOtherAccountsFragment";

    // FORM FIELDS
    @Restore
    @ViewById(R.id.AliasEditText)
    private CustomEditText aliasEditText;

    /**
     * Beneficiary email input. An empty value here is saved to the process as "N".
     */
    @Restore
    @ViewById(R.id.beneficiaryEmailEditText)
    private CustomEditText beneficiaryEmailEditText;


    public UpdateFrequentsTransferOtherAccountsFragment() {
    }

    /**
     * Layout holding the alias and email inputs and the accept button used by this form.
     */
    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_transfer_other_accounts_add_frequents;
    }

    /**
     * Method specifies if fragment has right options items
     *
     * @return <code>true</code> if fragment has right options items menu.
     */
    @Override
    public boolean hasRightOptionsItems() {
        return true;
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
        // acceptButton is inherited and may be null, so the click listener is attached only when
        // it exists.
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFormInitialization() {
        // Initialization and restoration both refill the inputs from the process, so a restored
        // form shows the last stored values.
        initializeFormWithProcessData();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFormRestoration() {
        initializeFormWithProcessData();
    }

    /**
     * Method used for initializing the form inputs with the saved process information
     */
    private void initializeFormWithProcessData() {

        final Session session = getSession();
        final UpdateFrequentsTransferOtherAccountsProcess process = getProcess();

        // Without a session or a process the inputs are left untouched. A null alias or email
        // leaves that input unchanged too.
        if (session != null && process != null) {
            final String aliasValue = process.getUsername();
            final String beneficiaryEmail = process.getEmail();

            if (aliasValue != null) {
                aliasEditText.setText(aliasValue);
            }
            if (beneficiaryEmail != null) {
                // Reverses the marker used in setProcessData, so a stored "N" appears as an empty
                // field rather than as the letter N.
                beneficiaryEmailEditText.setText("N".equals(beneficiaryEmail) ? "" : beneficiaryEmail);
            }
        }
    }


    @Override
    public void onOperationSetupCompleted() {
        final UpdateFrequentsTransferOtherAccountsProcess process = getProcess();
        // The process flag is cleared before continuing so that a later setup callback does not
        // navigate a second time. This path skips the navigation animation.
        if (process != null && process.navigateToNextFragment()) {
            process.navigateToNextFragment(false);
            doContinueOperation(false);
        }
    }

    /**
     * Validates the data introduced in the fields.
     *
     * @return <code>true</code> if all the fields are valid, <code>false</code> otherwise.
     */
    private boolean validateFields() {
        boolean isValid = false;
        final UpdateFrequentsTransferOtherAccountsProcess process = getProcess();

        // Returns false when there is no process. The form values are pushed into the process
        // first so that validate() checks what is on screen, not older data.
        if (process != null) {
            setProcessData(process);
            final UpdateFrequentsTransferOtherAccountsProcess.ValidationResult result = process
                    .validate();
            if (result == UpdateFrequentsTransferOtherAccountsProcess.ValidationResult.OK) {
                isValid = true;

            } else {
                showError(result);
            }
        }
        return isValid;
    }

    /**
     * Sets the introduced data into the process.
     *
     * @param process process where the data will be saved
     */
    private void setProcessData(UpdateFrequentsTransferOtherAccountsProcess process) {

        if (process != null) {
            final String alias = aliasEditText.getText().toString();
            final String email = beneficiaryEmailEditText.getText().toString();

            process.setUsername(alias);
            if (email.equals("")) {
                // "N" marks that no email was given
                process.setEmail("N");
            } else {
                process.setEmail(email);
            }

        }
    }

    /**
     * Displays proper error messages depending on the error
     *
     * @param result code error VALIDATION
     */
    private void showError(UpdateFrequentsTransferOtherAccountsProcess.ValidationResult result) {
        // Only USERNAME_EMPTY and INVALID_EMAIL produce a message and a flagged field. Any other
        // non-OK result blocks navigation silently.
        switch (result) {
            case USERNAME_EMPTY:
                showErrorMessage(null, getString(R.string.username_empty));
                aliasEditText.setError(true);
                break;
            case INVALID_EMAIL:
                showErrorMessage(null, getString(R.string.format_invalid_email));
                beneficiaryEmailEditText.setError(true);
                break;
            default:
                break;
        }
    }

    private void doContinueOperation(boolean animateNavigation) {

        // Navigation happens only after validation passes. Validation also writes the inputs into
        // the process, so the next screen reads the updated values.
        if (this.validateFields()) {
            this.continueOperation(animateNavigation);
        }
    }

    private void continueOperation(boolean animateNavigation) {

        // The keyboard is closed before the fragment switch. The next screen receives the process
        // id, not the field values.
        closeKeyboard();

        final UpdateFrequentsTransferOtherAccountsProcess process = this.getProcess();
        if (process != null) {
            final UpdateFrequentsTransferOtherAccountsConfirmationFragment fragment =
                    UpdateFrequentsTransferOtherAccountsConfirmationFragment.
                            newInstance(process.getId());
            if (animateNavigation) {
                navigateToFragment(fragment);
            } else {
                navigateToFragmentNoAnimation(fragment);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the accept button is handled, and a click navigates with animation.
        if (view == acceptButton) {
            doContinueOperation(true);
        }
    }

    /**
     * Method used for tracking The Activity is going to finish.
     */
    @Override
    public void onClosing() {
        // Records the abort interaction under the "appStandaloneAbortInternalTransferData" event
        // name when the screen is closing.
        traceUserInteraction("appStandaloneAbortInternalTransferData");
    }

}
