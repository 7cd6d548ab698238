/*
 * Lets the user edit the alias of an existing postpaid frequent. The alias is copied from the
 * process into the edit field when the form is first built or restored, and written back to the
 * process just before validation. Either the accept button or a completed operation setup that has
 * the navigate flag set runs doContinueOperation. That step validates the field and then either
 * flags the error or opens the confirmation fragment for the same process id. The process held by
 * the base class is the shared state, and every step re-reads it and does nothing when it is null.
 */
package com.rensatec.buzz.modules.frequents;

import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.modules.frequents.processes.UpdateMovistarPostPaidFrequentsProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class UpdateMovistarPospaidFrequentsFormFragment extends BaseUpdateFrecuentFormFragment<UpdateMovistarPostPaidFrequentsProcess>
        implements View.OnClickListener {

    /**
     * Returned by getFragmentTag as this fragment's identity.
     */
    public static final String TAG = "com.rensatec.buzz.modules.add_frequent.UpdateMovistarPospaidFrequentsFormFragment";

    /**
     * The only input on this form: initializeFormWithProcessData fills it, setProcessData reads
     * it, and showError marks it on an empty username.
     */
    @Restore
    @ViewById(R.id.AliasEditText)
    private CustomEditText aliasEditText;

    //Constructor
    public UpdateMovistarPospaidFrequentsFormFragment() {
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_movistar_add_frequents;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * acceptButton comes from the base class and may be null; without this registration a tap on
     * it would never reach onClick.
     */
    @Override
    public void onFormViewCreated() {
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

    /**
     * Shared by first initialization and restoration. The field is overwritten only when session,
     * process and username are all non-null, so otherwise it keeps whatever text it already holds.
     */
    private void initializeFormWithProcessData() {
        final Session session = getSession();
        final UpdateMovistarPostPaidFrequentsProcess updateFrequentMovistarProcess = getProcess();
        if (session != null && updateFrequentMovistarProcess != null) {
            String alias = updateFrequentMovistarProcess.getUsername();
            if (alias != null) {
                aliasEditText.setText(alias);
            }
        }
    }

    /**
     * navigateToNextFragment() works as a one-shot flag: it is cleared before continuing, so a
     * later setup callback does not navigate a second time. This path moves on without animation.
     */
    @Override
    public void onOperationSetupCompleted() {
        final UpdateMovistarPostPaidFrequentsProcess process = getProcess();
        if (process != null && process.navigateToNextFragment()) {
            process.navigateToNextFragment(false);
            doContinueOperation(false);
        }
    }

    /**
     * The field text is copied into the process first, so validate() checks what is on screen.
     * Returns false when the process is null or the result is anything but OK.
     */
    private boolean validateFields() {
        boolean validated = false;

        final UpdateMovistarPostPaidFrequentsProcess process = getProcess();
        if (process != null) {
            setProcessData(process);
            final UpdateMovistarPostPaidFrequentsProcess.ValidationResult validation = process.validate();
            if (validation == UpdateMovistarPostPaidFrequentsProcess.ValidationResult.OK) {
                validated = true;
            } else {
                showError(validation);
            }

        }

        return validated;
    }

    private void setProcessData(final UpdateMovistarPostPaidFrequentsProcess process) {
        if (process != null) {
            String username = aliasEditText.getText().toString();
            process.setUsername(username);
        }
    }

    /**
     * Only USERNAME_EMPTY gives visible feedback. Any other non-OK result shows nothing, yet
     * validateFields still returns false, so navigation stops silently.
     */
    private void showError(final UpdateMovistarPostPaidFrequentsProcess.ValidationResult validation) {
        switch (validation) {
            case USERNAME_EMPTY:
                showErrorMessage(null, getString(R.string.username_empty));
                aliasEditText.setError(true);
                break;
            default:
                break;
        }
    }

    private void doContinueOperation(final boolean animateNavigation) {
        if (validateFields()) {
            continueOperation(animateNavigation);
        }
    }

    /**
     * Only the process id is passed on, so the confirmation fragment must find the same process by
     * that id. animateNavigation is true when reached from the button and false when reached from
     * setup completion.
     */
    private void continueOperation(final boolean animateNavigation) {
        closeKeyboard();
        final UpdateMovistarPostPaidFrequentsProcess process = getProcess();
        if (process != null) {
            final UpdateMovistarPospaidFrequentsConfirmationFragment confirmationFragment = UpdateMovistarPospaidFrequentsConfirmationFragment.newInstance(process.getId());
            if (animateNavigation) {
                navigateToFragment(confirmationFragment);
            } else {
                navigateToFragmentNoAnimation(confirmationFragment);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Identity comparison, so only the base class's own button instance triggers the flow.
        if (view == acceptButton) {
            doContinueOperation(true);
        }
    }

    @Override
    public void onClosing() {
        traceUserInteraction("appStandaloneAbortInternalTransferData");
    }
}
