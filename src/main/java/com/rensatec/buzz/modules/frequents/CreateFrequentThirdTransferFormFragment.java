/*
 * Form screen for creating a frequent third-party entry on a CreateFrequentThirdTransferProcess.
 * It pairs an alias unit with a destination unit for the beneficiary email and fills both when the
 * view is built or restored. On accept it pushes the unit values into the process and lets the
 * process validate them. It then either reports the failing field or moves on to
 * CreateFrequentThirdTransferConfirmationFragment. The process, found by the id given to
 * newInstance, carries the data from this form to the confirmation screen.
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
import com.rensatec.buzz.modules.frequents.processes.CreateFrequentThirdTransferProcess;

public class CreateFrequentThirdTransferFormFragment extends BaseTransferOperationFormFragment<CreateFrequentThirdTransferProcess> implements View.OnClickListener {

    public static final String TAG = "com.rensatec.buzz.modules.frequents.CreateFrequentThirdTransferFormFragment";
    /**
     * The source and destination tags extend TAG with a suffix, for example TAG + ".Destination",
     * so each unit gets its own key.
     */
    public static final String SOURCE_UNIT_TAG = TAG + ".Source";
    public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";

    private AliasCollapsibleUnit sourceCollapsibleUnit;
    private InformationFrequentCantvCollapsibleUnit destinationCollapsibleUnit;

    /**
     * The base factory stores the process id so the fragment can look up its process later.
     */
    public static CreateFrequentThirdTransferFormFragment newInstance(String processId) {
        return newInstance(CreateFrequentThirdTransferFormFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The units are created first because super.onCreate takes them as arguments.
        sourceCollapsibleUnit = new AliasCollapsibleUnit(R.id.sourceCollapsibleComponent, this, false);
        destinationCollapsibleUnit = new InformationFrequentCantvCollapsibleUnit(R.id.destinationCollapsibleComponent, this);
        super.onCreate(savedInstanceState, sourceCollapsibleUnit, destinationCollapsibleUnit);
    }

    @Override
    protected void onFormViewCreated() {

        CreateFrequentThirdTransferProcess process = getProcess();
        // The transfer email from the process becomes the information text of the destination
        // unit.
        String textInfoEmail = process.getEmailTransfer();

        // The alias field starts empty on a fresh view; onFormRestoration refills it from the
        // process.
        String alias = "";
        if (sourceCollapsibleUnit != null)
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.alias_title), null, alias, getString(R.string.alias), true);
        if (destinationCollapsibleUnit != null)
            destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(R.string.information_message_title), false, textInfoEmail);

        // onClick checks that the view is acceptButton before acting.
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onFormRestoration() {
        Session session = getSession();
        CreateFrequentThirdTransferProcess process = getProcess();

        // Restoration needs both a process and a session; if either is missing, the units keep
        // their initial values.
        if ((process != null) && (session != null)) {

            String email = process.getEmail();
            String aliasDataCombo = process.getAlias();
            String beneficiary = process.getBeneficiary();

            if ((aliasDataCombo != null) && (sourceCollapsibleUnit != null))
                sourceCollapsibleUnit.setAliasEditText(aliasDataCombo);

            // The email is set only when both email and beneficiary are non-empty; for example, a
            // non-empty email with a null beneficiary is not restored.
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
        // Validation must succeed before continueOperation runs.
        if (view == acceptButton) {
            if (validateFields())
                continueOperation();
        }
    }

    private void continueOperation() {
        // The keyboard is closed before navigating to the confirmation screen.
        closeKeyboard();

        CreateFrequentThirdTransferProcess process = getProcess();

        if (process != null)
            navigateToFragment(CreateFrequentThirdTransferConfirmationFragment.newInstance(process.getId()));
    }

    /**
     * setProcessData runs before validate() so the process checks the latest input; the method
     * returns false when there is no process.
     */
    private boolean validateFields() {
        boolean result = false;
        CreateFrequentThirdTransferProcess process = getProcess();
        if (process != null) {
            setProcessData(process);
            CreateFrequentThirdTransferProcess.ValidationResult validationResult = process.validate();
            result = processValidationResult(validationResult);
        }
        return result;
    }

    /**
     * Only OK returns true; other results are passed to showError.
     */
    private boolean processValidationResult(CreateFrequentThirdTransferProcess.ValidationResult validationResult) {
        boolean result = false;
        if (validationResult == CreateFrequentThirdTransferProcess.ValidationResult.OK) {
            result = true;
        } else {
            showError(validationResult);
        }
        return result;
    }

    /**
     * EMPTY_ALIAS marks the source unit, while EMPTY_EMAIL and INVALID_EMAIL mark the destination
     * unit, each after showing its message. Results not listed show nothing.
     */
    private void showError(CreateFrequentThirdTransferProcess.ValidationResult validationResult) {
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
     * When the process or either unit is missing, nothing is copied, and the process keeps its
     * earlier alias and email.
     */
    private void setProcessData(CreateFrequentThirdTransferProcess process) {
        if ((process != null) && (sourceCollapsibleUnit != null) && (destinationCollapsibleUnit != null)) {
            String aliasDataCombo = sourceCollapsibleUnit.getAlias();
            String email = destinationCollapsibleUnit.getBeneficiaryEmail();
            process.setAlias(aliasDataCombo);
            process.setEmail(email);
        }
    }
}
