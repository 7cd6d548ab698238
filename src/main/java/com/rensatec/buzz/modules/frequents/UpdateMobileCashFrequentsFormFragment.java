/*
 * Edits the alias of the frequent entry held in the process returned by getProcess(), which loads
 * the input when the form is built or restored and receives it back on submit. A tap on the accept
 * button, or a pending auto-advance flag on the process when setup completes, runs the same path:
 * copy the field into the process, validate it, and on OK close the keyboard and open the
 * confirmation screen. The confirmation screen gets only the process id, so the process carries
 * all entered data forward.
 */
package com.rensatec.buzz.modules.frequents;

import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.modules.frequents.processes.UpdateMobileCashFrequentsProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class UpdateMobileCashFrequentsFormFragment
        extends BaseUpdateFrecuentFormFragment<UpdateMobileCashFrequentsProcess>
        implements View.OnClickListener {
    /**
     * Returned by getFragmentTag to identify this fragment.
     */
    public static final String TAG = "com.rensatec.buzz.modules.add_frequent.UpdateMobileCashFrequentsFormFragment";

    /**
     * Bound to the AliasEditText view; it is written from the process on initialization and
     * restoration and read back on submit.
     */
    @Restore
    @ViewById(R.id.AliasEditText)
    private CustomEditText aliasEditText;

    public UpdateMobileCashFrequentsFormFragment() {
        // Required empty public constructor
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_movilnet_add_frequents;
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

    @Override
    public void onFormViewCreated() {
        // acceptButton comes from the base class; when it is absent the form can still advance
        // through onOperationSetupCompleted.
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    @Override
    public void onFormInitialization() {
        // Initialization and restoration share one loader, so both show the alias currently stored
        // in the process.
        initializeFormWithProcessData();
    }

    @Override
    protected void onFormRestoration() {
        initializeFormWithProcessData();
    }

    private void initializeFormWithProcessData() {
        Session session = getSession();
        UpdateMobileCashFrequentsProcess process = getProcess();
        // Without a session or a process the field keeps whatever text it already has.
        if (session != null && process != null) {
            String alias = process.getUsername();
            // A null alias leaves the field untouched, while an empty string clears it.
            if (alias != null) aliasEditText.setText(alias);
        }
    }

    @Override
    public void onOperationSetupCompleted() {
        UpdateMobileCashFrequentsProcess process = getProcess();
        // The flag is cleared before continuing so a later setup completion does not navigate a
        // second time; false means no transition animation.
        if (process != null && process.navigateToNextFragment()) {
            process.navigateToNextFragment(false);
            doContinueOperation(false);
        }
    }

    /**
     * Returns false when there is no process, without showing any message.
     */
    private boolean validateFields() {
        boolean validated = false;

        UpdateMobileCashFrequentsProcess process = getProcess();
        if (process != null) {
            // The field is copied into the process first so validate() checks what the user typed,
            // not the value loaded earlier.
            setProcessData(process);
            UpdateMobileCashFrequentsProcess.ValidationResult validationResult = process.validate();
            if (validationResult == UpdateMobileCashFrequentsProcess.ValidationResult.OK) {
                validated = true;
            } else {
                showError(validationResult);
            }
        }

        return validated;
    }

    private void setProcessData(UpdateMobileCashFrequentsProcess process) {
        if (process != null) {
            // The process username is overwritten with the field text even when validation then
            // fails.
            String username = aliasEditText.getText().toString();
            process.setUsername(username);
        }
    }

    private void showError(UpdateMobileCashFrequentsProcess.ValidationResult validationResult) {
        // Only USERNAME_EMPTY shows a message and marks the field; any other non-OK result returns
        // false with no feedback.
        switch (validationResult) {
            case USERNAME_EMPTY:
                showErrorMessage(null, getString(R.string.username_empty));
                aliasEditText.setError(true);
                break;
        }
    }

    private void doContinueOperation(boolean animateNavigation) {
        if (validateFields()) {
            continueOperation(animateNavigation);
        }
    }

    private void continueOperation(boolean animateNavigation) {
        closeKeyboard();
        UpdateMobileCashFrequentsProcess process = getProcess();
        if (process != null) {
            // The confirmation fragment receives only the process id and reads the alias from that
            // same process.
            UpdateMobileCashFrequentsConfirmationFragment fragment = UpdateMobileCashFrequentsConfirmationFragment.newInstance(process.getId());
            if(animateNavigation) {
                navigateToFragment(fragment);
            } else {
                navigateToFragmentNoAnimation(fragment);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the accept button triggers submission, with an animated transition.
        if(v==acceptButton) {
            doContinueOperation(true);
        }
    }

    @Override
    public void onClosing() {
        // Records an abort interaction when the form is being closed.
        traceUserInteraction("appStandaloneAbortInternalTransferData");
    }
}
