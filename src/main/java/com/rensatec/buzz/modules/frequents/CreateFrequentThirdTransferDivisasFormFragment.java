/*
 * Form screen that collects an alias and a beneficiary email to create a frequent third-party
 * entry on a CreateFrequentThirdTransferDivisasProcess. It builds an alias unit and a destination
 * unit and passes both to the base form. It fills them when the view is built and again on
 * restoration from the process. When the accept button is pressed, it copies the typed values onto
 * the process and asks the process to validate them. It then either shows a message and marks the
 * failing unit, or opens the Divisas confirmation screen for the same process id, so the process
 * is the state both screens share.
 */
package com.rensatec.buzz.modules.frequents;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.AliasCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.InformationFrequentCantvCollapsibleUnit;
import com.rensatec.buzz.modules.frequents.processes.CreateFrequentThirdTransferDivisasProcess;

public class CreateFrequentThirdTransferDivisasFormFragment extends BaseTransferOperationFormFragment<CreateFrequentThirdTransferDivisasProcess> implements View.OnClickListener {

    public static final String TAG = "com.rensatec.buzz.modules.frequents.CreateFrequentThirdTransferDivisasFormFragment";
    /**
     * Both unit tags are derived from TAG, for example TAG + ".Source", so the two units of this
     * form get distinct keys.
     */
    public static final String SOURCE_UNIT_TAG = TAG + ".Source";
    public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";

    private AliasCollapsibleUnit sourceCollapsibleUnit;
    private InformationFrequentCantvCollapsibleUnit destinationCollapsibleUnit;

    /**
     * The process id is the only argument and is how getProcess later finds the shared process.
     */
    public static CreateFrequentThirdTransferDivisasFormFragment newInstance(String processId) {
        return newInstance(CreateFrequentThirdTransferDivisasFormFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both units must exist before super.onCreate, because the base form receives them as
        // arguments.
        sourceCollapsibleUnit = new AliasCollapsibleUnit(R.id.sourceCollapsibleComponent, this, false);
        destinationCollapsibleUnit = new InformationFrequentCantvCollapsibleUnit(R.id.destinationCollapsibleComponent, this);
        super.onCreate(savedInstanceState, sourceCollapsibleUnit, destinationCollapsibleUnit);
    }

    @Override
    protected void onFormViewCreated() {

        // The destination unit shows the process's transfer email as its information text, read
        // once when the view is built.
        CreateFrequentThirdTransferDivisasProcess process = getProcess();
        String textInfoEmail = process.getEmailTransfer();

        // The alias field always starts empty here; a stored alias is put back only by
        // onFormRestoration.
        String alias = "";
        if (sourceCollapsibleUnit != null)
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.alias_title), null, alias, getString(R.string.alias), true);
        if (destinationCollapsibleUnit != null)
            destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(R.string.information_message_title), false, textInfoEmail);

        // All clicks on the accept button go to onClick below.
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }

    }

    @Override
    protected void onFormRestoration() {
        Session session = getSession();
        CreateFrequentThirdTransferDivisasProcess process = getProcess();

        // Nothing is restored unless both the process and the session exist.
        if ((process != null) && (session != null)) {

            String email = process.getEmail();
            String aliasDataCombo = process.getAlias();
            String beneficiary = process.getBeneficiary();

            if ((aliasDataCombo != null) && (sourceCollapsibleUnit != null))
                sourceCollapsibleUnit.setAliasEditText(aliasDataCombo);

            // The email is restored only when both the email and the beneficiary are non-empty; an
            // email with an empty beneficiary leaves the field as it was built.
            if ((!TextUtils.isEmpty(email) && !TextUtils.isEmpty(beneficiary)) && (destinationCollapsibleUnit != null))
                destinationCollapsibleUnit.setBeneficiaryEmail(email);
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
    public String getTitle(Resources resources) {
        return getString(R.string.add_frequent);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onClick(View view) {
        // Only the accept button acts, and navigation happens only after validation passes.
        if (view == acceptButton) {
            if (validateFields())
                continueOperation();
        }
    }

    private void continueOperation() {
        closeKeyboard();

        CreateFrequentThirdTransferDivisasProcess process = getProcess();

        if (process != null)
            navigateToFragment(CreateFrequentThirdTransferConfirmationDivisasFragment.newInstance(process.getId()));

    }

    /**
     * Current unit input is written onto the process before validate(), so validation judges what
     * is on screen; without a process the result is false.
     */
    private boolean validateFields() {
        boolean result = false;
        CreateFrequentThirdTransferDivisasProcess process = getProcess();
        if (process != null) {
            setProcessData(process);
            CreateFrequentThirdTransferDivisasProcess.ValidationResult validationResult = process.validate();
            result = processValidationResult(validationResult);
        }
        return result;
    }

    /**
     * OK maps to true; every other result shows its error and yields false.
     */
    private boolean processValidationResult(CreateFrequentThirdTransferDivisasProcess.ValidationResult validationResult) {
        boolean result = false;
        if (validationResult == CreateFrequentThirdTransferDivisasProcess.ValidationResult.OK) {
            result = true;
        } else {
            showError(validationResult);
        }
        return result;
    }

    /**
     * Each handled result shows a message and marks the unit that owns the field: alias errors
     * mark the source unit, and both email errors mark the destination unit. Any other result
     * falls through without a message.
     */
    private void showError(CreateFrequentThirdTransferDivisasProcess.ValidationResult validationResult) {
        switch (validationResult) {

            case EMPTY_ALIAS:
                showErrorMessage(null, getString(R.string.empty_alias));
                this.sourceCollapsibleUnit.showAliasError();
                break;
            case EMPTY_EMAIL:
                showErrorMessage(null, getString(R.string.empty_email));
                this.destinationCollapsibleUnit.showBeneficiaryEmailError();
                break;
            case INVALID_EMAIL:
                showErrorMessage(null, getString(R.string.format_invalid_email));
                this.destinationCollapsibleUnit.showBeneficiaryEmailError();
                break;
        }
    }

    /**
     * Values are copied only when the process and both units exist; otherwise validation runs on
     * whatever the process already held.
     */
    private void setProcessData(CreateFrequentThirdTransferDivisasProcess process) {
        if ((process != null) && (sourceCollapsibleUnit != null) && (destinationCollapsibleUnit != null)) {
            String aliasDataCombo = sourceCollapsibleUnit.getAlias();
            String email = destinationCollapsibleUnit.getBeneficiaryEmail();
            process.setAlias(aliasDataCombo);
            process.setEmail(email);
        }
    }
}
