/*
 * Collects the alias for the entry being added and, once it validates, moves to the confirmation
 * fragment for the same process. The alias lives in the process: it is copied into the text field
 * when the view is built or restored, and copied back just before validation, so the process holds
 * the latest input whenever validate runs.
 */
package com.rensatec.buzz.modules.frequents;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.modules.frequents.processes.AddFrequentPaymentExternalCardProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.concurrent.atomic.AtomicBoolean;

public class AddFrequentPaymentExternalCardFormFragment extends BaseTransferOperationFormFragment<AddFrequentPaymentExternalCardProcess> implements View.OnClickListener
{
	public static final String TAG = AddFrequentPaymentExternalCardFormFragment.class.getName();

	public static final String DESTINATION_UNIT_TAG = "com.rensatec.buzz.modules.frequents.AddFrequentPaymentExternalCardFormFragment.Destination";
	public static final String SOURCE_UNIT_TAG = "com.rensatec.buzz.modules.frequents.AddFrequentPaymentExternalCardFormFragment.Source";
	@Restore
    @ViewById(R.id.AliasEditText)
    private CustomEditText aliasEditText;
    protected AtomicBoolean isInvokingOperation = new AtomicBoolean(false);

    public static AddFrequentPaymentExternalCardFormFragment newInstance (String processId)
    {
        return newInstance(AddFrequentPaymentExternalCardFormFragment.class, processId);
    }

    @Override
    protected int onCreateViewId ()
    {
        return R.layout.fragment_form_add_frequent_payment_external_card;
    }

    @Override
    public String getTitle (Resources resources)
    {
        return getString(R.string.add_frequent);
    }

    @Override
    public String getFragmentTag ()
    {
        return TAG;
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onFormViewCreated ()
    {
    	// The process must exist here, as it is used without a null check; a null alias simply
    	// leaves the field empty.
    	AddFrequentPaymentExternalCardProcess process = getProcess();
    	String alias = process.getDesFrecuente();
		aliasEditText.setText(alias);

        if(acceptButton != null)
        {
            acceptButton.setOnClickListener(this);
        }

        aliasEditText.setHint(getString(R.string.alias));
    }

    @Override
    public void onFormInitialization()
    {
        Session session = getSession();
        AddFrequentPaymentExternalCardProcess process = getProcess();
    }

    @Override
    protected void onFormRestoration()
    {
        Session session = getSession();
        AddFrequentPaymentExternalCardProcess process = getProcess();

        if (process != null && session != null)
        {
            String alias = process.getDesFrecuente();

            // A null alias leaves whatever the field already holds, unlike onFormViewCreated,
            // which sets the field unconditionally.
            if (alias != null)
            {
                aliasEditText.setText(alias);
            }

        }
    }

    @Override
    public void onOperationSetupCompleted ()
    {
        AddFrequentPaymentExternalCardProcess process = getProcess();

        // navigateToNextFragment() acts as a one-shot flag: when it is set, it is cleared straight
        // away and nothing else happens here.
        if (process != null && process.navigateToNextFragment())
    	{
        	process.navigateToNextFragment(false);
		}
    }

    /**
     * Returns true only when the process exists and its validate reports OK; any other result is
     * shown through showError.
     */
    private boolean validateFields ()
    {
        boolean validated = false;
        AddFrequentPaymentExternalCardProcess process = getProcess();

        if (process != null)
        {
            // The field is copied in first so that validation judges the current text rather than
            // the value loaded at start.
            setProcessData(process);
            AddFrequentPaymentExternalCardProcess.ValidationResult result = process.validate();

            if (result == AddFrequentPaymentExternalCardProcess.ValidationResult.OK) {
                validated = true;
            } else {
                showError(result);
            }
        }

        return validated;
    }

    private void setProcessData (AddFrequentPaymentExternalCardProcess process)
    {
        if (process != null)
        {
			String alias = aliasEditText.getText().toString();
			process.setDesFrecuente(alias);
        }
    }

    private void showError (AddFrequentPaymentExternalCardProcess.ValidationResult result)
    {
        // Only MISSING_ALIAS has a message; any other non-OK result fails validation without
        // showing anything.
        switch (result)
        {
            case MISSING_ALIAS:
                showErrorMessage(null, getString(R.string.missing_alias));
                break;
        }
    }

    private void continueOperation()
    {
        // The process id is passed on so the confirmation fragment works on the same process and
        // the alias stored in it.
        closeKeyboard();
        AddFrequentPaymentExternalCardProcess process = getProcess();
        if (process != null)
        {
            navigateToFragment(AddFrequentPaymentExternalCardConfirmationFragment.newInstance(process.getId()));
        }
    }

    @Override
    public void onClick (View v)
    {
        // Only the accept button is handled; when validation fails, the user stays on the form.
        if (v == acceptButton)
        {
            if (validateFields())
            {
                continueOperation();
            }
        }
    }

    @Override
    public boolean requiresConfirmationOnClose()
    {
        return true;
    }

	@Override
	public boolean hasRightOptionsItems()
	{
		return true;
	}

    @Override
    public void onClosing()
    {
        traceUserInteraction("appStandaloneAbortTransferData");
    }
}
