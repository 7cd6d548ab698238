/*
 * Collects a new card PIN, its confirmation and a verification code, has the assign-PIN process
 * validate them, and on success moves on to the special-key step. onCreate builds the two
 * collapsible units and hands them to the base form. onFormViewCreated configures the units with
 * length limits from the session and wires the accept button. Pressing accept copies the unit
 * values into the process and asks the process to validate them against the session; the result
 * either shows a field-specific error or sends a step-1 tracing event and navigates on with the
 * process id. onResume reports the screen path for tracing.
 */
package com.rensatec.buzz.modules.cards;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.NewPasswordCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.ValidationCodeCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.modules.cards.processes.AssignPinCardProcess;
import com.rensatec.buzz.modules.security.SpecialKeyAssingPinCardFragment;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;

public class AssignPinCardFormFragment extends BaseOperationFormFragment<AssignPinCardProcess> implements View.OnClickListener{

    /**
     * Tags handed to the units in onFormViewCreated, one per unit, so each unit is registered
     * under its own identifier.
     */
    public static final String SOURCE_UNIT_TAG = "com.rensatec.buzz.modules.cards.AssignPinCardFormFragment.Source";
    public static final String VALIDATION_CODE_UNIT_TAG = "com.rensatec.buzz.modules.cards.AssignPinCardFormFragment.Validation";

    public static final String TAG = "com.rensatec.buzz.modules.cards.AssignPinCardFormFragment";

    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;

    /**
     * Both units are created in onCreate, before super.onCreate receives them. Later methods read
     * the entered values from them.
     */
    private NewPasswordCollapsibleUnit newPasswordCollapsibleUnit;
    private ValidationCodeCollapsibleUnit validationCodeCollapsibleUnit;

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_assign_pin_credit_card;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.assign_pin);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The units must exist before super.onCreate, because the base form receives them as
        // arguments.
        newPasswordCollapsibleUnit = new NewPasswordCollapsibleUnit(R.id.newPasswordCollapsibleComponent, this);
        validationCodeCollapsibleUnit = new ValidationCodeCollapsibleUnit(R.id.validationCodeCollapsibleComponent, this);
        super.onCreate(savedInstanceState, newPasswordCollapsibleUnit, validationCodeCollapsibleUnit);
    }

    @Override
    public void onResume() {
        super.onResume();

        Session session = getSession();
        // Sent on every resume, so returning to the form from a later step reports the path again.
        ArrayList<String> path = new ArrayList<String>();
        path.add("inicio");
        path.add("login");
        path.add("tarjetas");
        path.add("operaciones");
        path.add("asignar clave");
        ToolsTracing.sendDate(path, session);
    }

    @Override
    public void onFormViewCreated() {

        Session session = getSession();
        // Fallback limits, used only when there is no session. With a session, both come from its
        // configured values, which also fill the hint text; a configured PIN length of 6 gives a
        // hint formatted with 6.
        Integer maxPasswordLength = 4;
        Integer maxCvvTdc = 3;

        if (session != null) {
            maxPasswordLength = session.getConfiguredMaxLengthPasswordTdc();
            maxCvvTdc = session.getConfiguredMaxLengthCvvTdc();
        }

        if (newPasswordCollapsibleUnit != null) {
            newPasswordCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG,
                    getString(R.string.new_password), maxPasswordLength, getString(R.string.new_password),
                    getString(R.string.confirm_new_password),
                    getString(R.string.info_assing_pin_digit, maxPasswordLength));
        }

        if (validationCodeCollapsibleUnit != null) {
            validationCodeCollapsibleUnit.onFormViewCreated(VALIDATION_CODE_UNIT_TAG,
                    getString(R.string.verification_code), maxCvvTdc, getString(R.string.verification_code));
        }
        // The button is injected from the layout through @ViewById. The null check skips the
        // wiring when the layout has no such view.
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    /**
     * Returns true only when a process exists and its validation returns OK. Without a process it
     * returns false and shows no error.
     */
    private boolean validateFields() {
        boolean validated = false;
        AssignPinCardProcess process = getProcess();
        if (process != null) {
            // The values must be copied into the process before validate, because validate works
            // on the process fields and not on the units.
            setProcessData(process);
            AssignPinCardProcess.ValidationResult result = process.validate(getSession());
            if (result == AssignPinCardProcess.ValidationResult.OK) {
                validated = true;
            } else {
                showError(result);
            }
        }
        return validated;
    }

    private void setProcessData(AssignPinCardProcess process) {
        if (process != null) {
            // The verification code entered by the user is stored in the process as its block
            // code.
            String blockCode = validationCodeCollapsibleUnit.getValidationCode();
            String newPassword = newPasswordCollapsibleUnit.getNewPassword();
            String confirmNewPassword = newPasswordCollapsibleUnit.getNewPasswordConfirmation();
            process.setBlockCode(blockCode);
            process.setNewPassword(newPassword);
            process.setConfirmNewPassword(confirmNewPassword);
        }
    }

    /**
     * Maps each failed validation result to a message and highlights the matching field. The
     * limits are read the same way as in onFormViewCreated, so the message states the same length
     * the hint did. Any result not listed falls to default and shows nothing.
     */
    private void showError(AssignPinCardProcess.ValidationResult result) {

        Session session = getSession();
        Integer maxPasswordLength = 4;
        Integer maxCvvTdc = 3;

        if (session != null) {
            maxPasswordLength = session.getConfiguredMaxLengthPasswordTdc();
            maxCvvTdc = session.getConfiguredMaxLengthCvvTdc();
        }
        switch (result) {
            case MISSING_NEW_PASSWORD:
                showErrorMessage(null, getString(R.string.msg022));
                newPasswordCollapsibleUnit.showNewPasswordError();
                break;
            case MISSING_CONFIRM_NEW_PASSWORD:
                showErrorMessage(null, getString(R.string.msg023));
                newPasswordCollapsibleUnit.showNewPasswordConfirmationError();
                break;
            case NEW_PASSWORD_SMALLER:
                showErrorMessage(null, getString(R.string.msg024, maxPasswordLength));
                newPasswordCollapsibleUnit.showNewPasswordError();
                break;
            case CONFIRM_NEW_PASSWORD_SMALLER:
                showErrorMessage(null, getString(R.string.msg025, maxPasswordLength));
                newPasswordCollapsibleUnit.showNewPasswordConfirmationError();
                break;
            // A mismatch between the two entries highlights both password fields at once.
            case PASSWORD_DIFF:
                showErrorMessage(null, getString(R.string.msg026));
                newPasswordCollapsibleUnit.showAllErrors();
                break;
            case MISSING_CODE_VALIDATION:
                showErrorMessage(null, getString(R.string.msg020));
                validationCodeCollapsibleUnit.showValidationCodeError();
                break;
            case CODE_VALIDATION_SMALLER:
                showErrorMessage(null, getString(R.string.msg021, maxCvvTdc));
                validationCodeCollapsibleUnit.showValidationCodeError();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the accept button is handled; the clicked view is compared by identity with the
        // injected field.
        if (v == acceptButton){
            if (validateFields()){
                // The step-1 event is sent only after validation passes, and before navigation.
                ToolsTracing.sendOperationStepAction(1,
                        "paso1:datos asignar clave",
                        "operaciones;" +
                                "operaciones:tarjetas+asignar clave");
                continueOperation();
            }
        }
    }

    /**
     * The keyboard is closed before the screen changes. With no process nothing happens. The next
     * fragment gets only the process id, because setProcessData has already stored the entered
     * values in the process.
     */
    private void continueOperation() {
        closeKeyboard();
        AssignPinCardProcess process = getProcess();
        if (process != null) {
            navigateToFragment(SpecialKeyAssingPinCardFragment.newInstance(process.getId()));
        }
    }

    @Override
    public void onClosing() {
        // Records a user-interaction event when the form is being closed.
        traceUserInteraction("appStandaloneAbortCardBlockingData");
    }

}
