package com.rensatec.buzz.modules.frequents;

import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentThirdCardProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

/**
 * Form that edits only the alias of a third-party card frequent. Accept validates it and then
 * opens the confirmation screen.
 */
public class UpdateFrequentThirdCardFormFragment extends BaseUpdateFrecuentFormFragment<UpdateFrequentThirdCardProcess> implements View.OnClickListener{

    //region Static
    public static final String TAG = "com.rensatec.buzz.modules.frequents.UpdateFrequentThirdCardFormFragment";

    /**
     * Instancia la clase con el identificador del proceso.
     *
     * @param processId Referencia al proceso.
     * @return la instancia del fragmento.
     */
    public static UpdateFrequentThirdCardFormFragment newInstance(String processId) {
        return newInstance(UpdateFrequentThirdCardFormFragment.class, processId);
    }
    //endregion

    //region Instance Variables
    @Restore
    @ViewById(R.id.AliasEditText)
    private CustomEditText aliasEditText;
    //endregion

    //region Overrides

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_third_card_create_frequent;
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
    protected void onFormViewCreated() {
        final UpdateFrequentThirdCardProcess process = getProcess();
        // Defaults to an empty string, so without a process the field is cleared rather than left
        // with old text.
        String rut = "";
        if(process != null) {
            rut = process.getAlias();
        }

        aliasEditText.setText(rut);

        // Events
        if(acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onFormRestoration() {
        // Initialization
        Session session = getSession();
        UpdateFrequentThirdCardProcess process = getProcess();

        // On restoration a null alias leaves the restored field text untouched.
        if((process != null) && (session != null)) {
            String rut = process.getAlias();

            if(rut != null) {
                aliasEditText.setText(rut);
            }
        }
    }
    //endregion

    //region OnclickListener

    @Override
    public void onClick(View view) {
        if(view == acceptButton) {
            if(validateFields()) {
                continueOperation();
            }
        }
    }
    //endregion

    //region Logic
    /**
     * Metodo para realizar la siguiente acción en el workflow. Este metodo
     * siempre debe llamarse una vez que los campos han sido llenados con éxito.
     *
     */
    private void continueOperation() {
        closeKeyboard();

        UpdateFrequentThirdCardProcess process = getProcess();
        if (process != null) {
            navigateToFragment(UpdateFrequentThirdCardConfirmationFragment.newInstance(process.getId()));
        }
    }

    /**
     * Validate fields.
     *
     * @return true, if successful
     */
    private boolean validateFields() {
        boolean validated = false;
        final UpdateFrequentThirdCardProcess process = getProcess();

        if(process != null) {
            // Set data to operation
            setProcessData(process);

            // setProcessData must run first, because validate checks the alias stored in the
            // process.
            UpdateFrequentThirdCardProcess.ValidationResult result = process.validate();

            validated = processValidationResult(result);
        }

        return validated;
    }

    private boolean processValidationResult(UpdateFrequentThirdCardProcess.ValidationResult result) {
        boolean validated = false;

        // Only OK passes; every other result goes to showError.
        if (result == UpdateFrequentThirdCardProcess.ValidationResult.OK) {
            validated = true;
        }else{
            showError(result);
        }

        return validated;
    }

    /**
     * Shows a error  relate with the <b>error</b>.
     *
     * @param result the validation result of the form.
     */
    private void showError(UpdateFrequentThirdCardProcess.ValidationResult result){
        // Only EMPTY_ALIAS shows a message and marks the field in error. Other results fail
        // validation without feedback.
        switch (result) {
            case EMPTY_ALIAS:
                showErrorMessage(null, getString(R.string.empty_alias));
                aliasEditText.setError(true);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the process data.
     *
     * @param process
     *            the new process data
     */
    private void setProcessData(final UpdateFrequentThirdCardProcess process) {
        if(process != null) {
            // An empty field is stored as an empty string, never null.
            final String rut = aliasEditText.getText().toString();
            process.setAlias(rut);
        }
    }
    //endregion
}
