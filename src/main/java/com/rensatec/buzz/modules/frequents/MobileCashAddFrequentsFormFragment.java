/*
 * Form screen where the user names a new mobile-cash frequent entry and then moves on to
 * confirmation. onCreate builds a collapsible subject unit and hands it to the base form.
 * onFormViewCreated configures that unit and routes accept-button clicks to this fragment. Fresh
 * starts and restores both prefill the unit from the process. An accept click, or the process
 * asking to advance once setup completes, runs one chain: copy the alias text into the process,
 * validate, report any error, and on success close the keyboard and open the confirmation fragment
 * for the same process id.
 */
package com.rensatec.buzz.modules.frequents;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.SubjectCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.modules.frequents.processes.MobileCashFrequentsProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class MobileCashAddFrequentsFormFragment extends BaseTransferOperationFormFragment<MobileCashFrequentsProcess> implements View.OnClickListener {

    /**
     * Also serves as the prefix of the unit tags below, so each tag is this class path plus a
     * suffix such as ".Source".
     */
    public static final String TAG = "com.rensatec.buzz.modules.add_frequent.MobileCashAddFrequentsFormFragment";

    /**
     * Of the three unit tags, only SOURCE_UNIT_TAG is passed to a unit in this class.
     */
    public static final String AMOUNT_UNIT_TAG = TAG + ".Amount";
    public static final String SOURCE_UNIT_TAG = TAG + ".Source";
    public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";

    /**
     * Bound from the layout by id and marked for restoration. setProcessData copies its text into
     * the process username, so this field, not the collapsible unit, is the value that gets
     * validated.
     */
    @Restore
    @ViewById(R.id.AliasEditText)
    private CustomEditText aliasEditText;

    /**
     * Created in onCreate and used by every later step: form setup, prefill, error marking and
     * openFirstEmptyUnit.
     */
    private SubjectCollapsibleUnit sourceCollapsibleUnit;

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_movilnet_add_frequents;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.add_frequents);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate because the unit is passed to the base as one of the form
        // units, so it must already exist.
        this.sourceCollapsibleUnit = new SubjectCollapsibleUnit(R.id.subjectCollapsibleComponent, this);

        super.onCreate(savedInstanceState, sourceCollapsibleUnit);

    }

    @Override
    public void onFormViewCreated() {
        if (sourceCollapsibleUnit != null) {
            // Registers the unit under SOURCE_UNIT_TAG with the alias label; the 140 is passed
            // through to the unit as given.
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.alias), 140);

        }

        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }

        // text shown while the unit is collapsed
        sourceCollapsibleUnit.setHint(getString(R.string.alias));
    }

    @Override
    public void onFormInitialization() {
        // A fresh form and a restored form share the same prefill path.
        initializeFormWithProcessData();
    }

    @Override
    protected void onFormRestoration() {
        // Restoration reuses the initialization prefill, so a restored form shows the same subject
        // as a fresh one.
        initializeFormWithProcessData();
    }

    private void initializeFormWithProcessData() {

        // Prefill needs a session, a process and a bank account list; if any of them is null, the
        // form is left as it is.
        Session session = getSession();
        MobileCashFrequentsProcess process = getProcess();
        if (session != null && process != null) {
            String email = process.getUsername();
            String phone = process.getNumberContact();

            BankAccountList bankAccountList = session.getBankAccountList();
            if (bankAccountList != null) {
                if (!TextUtils.isEmpty(phone)) {
                }

                // The value named email holds the process username; it becomes the unit's subject
                // only when it is non-empty.
                if (!TextUtils.isEmpty(email) && sourceCollapsibleUnit != null) {
                    sourceCollapsibleUnit.setSubject(email);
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
        MobileCashFrequentsProcess process = getProcess();
        if (process != null) {
            // When the process asks to advance, the flag is cleared first so the automatic
            // continue happens once, and the navigation is not animated.
            if (process.navigateToNextFragment()) {

                // holds the operation with the navigation to the summary
                // fragment
                process.navigateToNextFragment(false);

                // call operation
                doContinueOperation(false);
            }
        }
    }

    /**
     * Validate form fields.
     *
     * @return success flag
     */
    private boolean validateFields() {
        MobileCashFrequentsProcess process = getProcess();
        boolean send = false;
        if (process != null) {
            // Pushes the current field text into the process before validate, so validation always
            // checks what is on screen.
            setProcessData(process);
            MobileCashFrequentsProcess.ValidationResult validationResult = process.validate();

            if (validationResult == MobileCashFrequentsProcess.ValidationResult.OK) {
                send = true;
            } else {
                // On any non-OK result the error is shown and false is returned, so
                // doContinueOperation does not navigate.
                showError(validationResult);
            }
        }

        return send;
    }

    /**
     * Sets process data.
     *
     * @param process process
     */
    private void setProcessData(MobileCashFrequentsProcess process) {
        if (process != null && sourceCollapsibleUnit != null) {
            String name = aliasEditText.getText().toString();
            process.setUsername(name);
        }
    }

    /**
     * Shows an error message when validation fails.
     *
     * @param result validation result
     */
    private void showError(final MobileCashFrequentsProcess.ValidationResult result) {
        // Each known failure maps to its own message. Only USERNAME_EMPTY also marks the subject
        // unit with an error; any other value, such as OK, does nothing.
        switch (result) {
            
            case USERNAME_EMPTY:
                showErrorMessage(null, getString(R.string.username_empty));
                sourceCollapsibleUnit.showSubjectError();
                break;
            case EMAIL_EMPTY:
                showErrorMessage(null, getString(R.string.empty_email));
                break;
            case INVALID_EMAIL:
                showErrorMessage(null, getString(R.string.invalid_email));
                break;
            case NAME_EMPTY:
                showErrorMessage(null, getString(R.string.ct002));
                break;
        }
    }

    /**
     * Validates there are not errors and then continues the operation.
     *
     * @param animateNavigation flag indicating if the navigation to the next
     *                          fragment is animated
     */
    private void doContinueOperation(final boolean animateNavigation) {
        // Navigation happens only after validation returns true, and validation has already
        // written the alias into the process.
        if (validateFields()) {
            continueOperation(animateNavigation);
        }
    }

    /**
     * Navigates to the confirmation to continue the operation.
     *
     * @param animateNavigation flag indicating if the navigation to the next
     *                          fragment is animated
     */
    private void continueOperation(final boolean animateNavigation) {
        // close keyboard
        closeKeyboard();

        // continue operation
        MobileCashFrequentsProcess process = getProcess();

        if (process != null) {
            // Only the process id is handed over; the confirmation fragment resolves the same
            // process by that id.
            MobileCashAddFrequentsConfirmationFragment fragment = MobileCashAddFrequentsConfirmationFragment.newInstance(process.getId());

            // navigate to confirmation
            if (animateNavigation) {
                navigateToFragment(fragment);
            } else {
                navigateToFragmentNoAnimation(fragment);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // This listener is set only on the accept button, and the identity check ignores any other
        // view.
        if (v == acceptButton) {
            doContinueOperation(true);
        }

    }

    @Override
    public void onClosing() {
        // Records a tracking event for leaving the form without finishing.
        traceUserInteraction("appStandaloneAbortInternalTransferData");
    }

    @Override
    protected void openFirstEmptyUnit() {
        // The form has a single unit, so this opens the source unit whether or not it is empty.
        sourceCollapsibleUnit.open();
    }
}
