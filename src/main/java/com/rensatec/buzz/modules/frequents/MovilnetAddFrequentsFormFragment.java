/*
 * Form for the alias of a new postpaid frequent, bound to a postpaid frequents process. The alias
 * is a plain edit text, with no collapsible unit. Initialization and restoration copy the process
 * username into it. The accept button, wired in onFormViewCreated, and a completed setup with the
 * navigate flag set both run one chain: copy the text into the process, validate, report the
 * error, and open the confirmation fragment by process id.
 */
package com.rensatec.buzz.modules.frequents;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.modules.frequents.processes.MovilnetPostPaidFrequentsProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class MovilnetAddFrequentsFormFragment extends BaseTransferOperationFormFragment<MovilnetPostPaidFrequentsProcess> implements View.OnClickListener {

    /**
     * Returned by getFragmentTag as this fragment's tag.
     */
    public static final String TAG = "com.rensatec.buzz.modules.add_frequent.MovilnetAddFrequentsFormFragment";

    /**
     * Bound from the layout by id and marked for restoration; it is the only input and both feeds
     * and shows the process username.
     */
    @Restore
    @ViewById(R.id.AliasEditText)
    private CustomEditText aliasEditText;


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

        // No form units are passed to the base, unlike forms built around a collapsible unit.
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onFormViewCreated() {

        // Clicks are handled by onClick below, which reacts only to this button.
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    @Override
    public void onFormInitialization() {
        initializeFormWithProcessData();
    }

    @Override
    protected void onFormRestoration() {
        initializeFormWithProcessData();
    }

    private void initializeFormWithProcessData() {

        Session session = getSession();
        MovilnetPostPaidFrequentsProcess process = getProcess();
        if (session != null && process != null) {
            String alias = process.getUsername();
            // Only a null username is skipped; an empty one still overwrites the field with empty
            // text.
            if (alias != null) {
                aliasEditText.setText(alias);
            }
        }
    }

    @Override
    public void onCollapsibleUnitUserInteraction(BaseCollapsibleUnit collapsibleUnit) {
        super.onCollapsibleUnitUserInteraction(collapsibleUnit);

    }

    @Override
    public void onOperationSetupCompleted() {
        MovilnetPostPaidFrequentsProcess process = getProcess();
        if (process != null) {
            // When the process asks to advance, the flag is cleared so the automatic continue runs
            // once, and the navigation is not animated.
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
        MovilnetPostPaidFrequentsProcess process = getProcess();
        boolean send = false;
        if (process != null) {
            // The alias is copied into the process first, so validate checks the current field
            // text.
            setProcessData(process);
            MovilnetPostPaidFrequentsProcess.ValidationResult validationResult = process.validate();

            if (validationResult == MovilnetPostPaidFrequentsProcess.ValidationResult.OK) {
                send = true;
            } else {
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
    private void setProcessData(MovilnetPostPaidFrequentsProcess process) {
        if (process != null) {
            // The text is copied as typed, with no trimming; whether it is acceptable is decided
            // by process.validate.
            String alias = aliasEditText.getText().toString();
            process.setUsername(alias);
        }
    }

    /**
     * Shows an error message when validation fails.
     *
     * @param result validation result
     */
    private void showError(final MovilnetPostPaidFrequentsProcess.ValidationResult result) {
        // Only USERNAME_EMPTY produces feedback; any other non-OK result shows nothing here,
        // though validateFields still returns false.
        switch (result) {
            
            case USERNAME_EMPTY:
                showErrorMessage(null, getString(R.string.username_empty));
                // Puts the edit text into its error state as well as showing the message.
                aliasEditText.setError(true);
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
        MovilnetPostPaidFrequentsProcess process = getProcess();

        if (process != null) {
            // Only the process id is passed; the confirmation fragment resolves the same process
            // from it.
            MovilnetAddFrequentsConfirmationFragment fragment = MovilnetAddFrequentsConfirmationFragment.newInstance(process.getId());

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
        // Animated navigation for a user click; the setup-completed path passes false instead.
        if (v == acceptButton) {
            doContinueOperation(true);
        }

    }

    @Override
    public void onClosing() {
        // Records a tracking event for leaving the form without completing it.
        traceUserInteraction("appStandaloneAbortInternalTransferData");
    }
}
