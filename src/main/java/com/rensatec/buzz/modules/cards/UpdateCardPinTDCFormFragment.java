/*
 * Collects the data for a credit card PIN change, each item in its own collapsible unit. The items
 * are the current PIN, the new PIN with its confirmation, a validation code and a due date. The
 * units are built in onCreate, sized in onFormViewCreated from the session's configured PIN and
 * code lengths, and read into UpdateCardPinTDCProcess on each accept tap. The process validates
 * the values. A non-OK result makes showError mark one unit and show one message, while OK leads
 * to the special-key credit card screen.
 */
package com.rensatec.buzz.modules.cards;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.DateDueCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.NewPasswordCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.OldPasswordCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.ValidationCodeCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.modules.cards.processes.UpdateCardPinTDCProcess;
import com.rensatec.buzz.modules.security.SpecialKeyUpdateCardPinTCFragment;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;
import java.util.Date;

public class  UpdateCardPinTDCFormFragment extends BaseTransferOperationFormFragment<UpdateCardPinTDCProcess> implements View.OnClickListener {


    public static final String TAG = UpdateCardPinTDCFormFragment.class.getName();

    /**
     * Tags derived from the class name, one for each collapsible unit configured in
     * onFormViewCreated.
     */
    public static final String SOURCE_UNIT_TAG = TAG + ".OldPin";
    public static final String DESTINATION_UNIT_TAG = TAG + ".NewPin";
    public static final String VALIDATION_CODE_UNIT_TAG = TAG + ".ValidationCode";
    public static final String DATE_DUE_UNIT_TAG = TAG + ".DateDue";
    /**
     * Bound through the ViewById annotation; its listener is attached in onFormViewCreated.
     */
    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;

    private OldPasswordCollapsibleUnit oldPasswordCollapsibleUnit;
    private NewPasswordCollapsibleUnit newPasswordCollapsibleUnit;
    private ValidationCodeCollapsibleUnit validationCodeCollapsibleUnit;
    /**
     * Created in onCreate; setProcessData reads from the validation code and due date units
     * alongside the password units.
     */
    private DateDueCollapsibleUnit dateDueCollapsibleUnit;

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_update_card_pin_tc;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        oldPasswordCollapsibleUnit = new OldPasswordCollapsibleUnit(R.id.oldPinCollapsibleComponent, this);
        newPasswordCollapsibleUnit = new NewPasswordCollapsibleUnit(R.id.newPinCollapsibleComponent, this);
        validationCodeCollapsibleUnit = new ValidationCodeCollapsibleUnit(R.id.validationCodeCollapsibleComponent, this);
        dateDueCollapsibleUnit = new DateDueCollapsibleUnit(R.id.dateDueCollapsibleComponent, this, false);
        // All four units are created first so they can be handed to the base form when it is
        // created.
        super.onCreate(savedInstanceState, oldPasswordCollapsibleUnit, newPasswordCollapsibleUnit, validationCodeCollapsibleUnit, dateDueCollapsibleUnit);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends the same breadcrumb path as UpdateCardPinFormFragment on each resume.
        Session session = getSession();
        ArrayList<String> list = new ArrayList<>();
        list.add("inicio");
        list.add("login");
        list.add("area personal");
        list.add("seguridad");
        list.add("tarjetas a caducar");
        list.add("cambiar clave");
        ToolsTracing.sendDate(list, session);
    }


    @Override
    public void onFormViewCreated() {
        Session session = getSession();
        // Defaults used when there is no session configuration
        Integer maxLengthPasswordTdc = 4;
        Integer maxLengthCvvTdc = 3;
        if (session != null) {
            // When a session exists, its configured values replace both defaults, so the defaults
            // matter only without a session; in that case, for example, the new PIN hint gets 4 as
            // its argument.
            maxLengthPasswordTdc = session.getConfiguredMaxLengthPasswordTdc();
            maxLengthCvvTdc = session.getConfiguredMaxLengthCvvTdc();
        }
        if (oldPasswordCollapsibleUnit != null) {
            oldPasswordCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.old_password),
                    maxLengthPasswordTdc, getString(R.string.old_password));
        }
        if (newPasswordCollapsibleUnit != null) {
            // Besides the labels, the new PIN unit gets a hint built from the same maximum length
            // used for the input.
            newPasswordCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(R.string.new_password),
                    maxLengthPasswordTdc, getString(R.string.new_password), getString(R.string.confirm_new_password),
                    getString(R.string.info_assing_pin_digit, maxLengthPasswordTdc));
        }
        if (validationCodeCollapsibleUnit != null) {
            // The validation code unit is sized by the configured code length, 3 by default.
            validationCodeCollapsibleUnit.onFormViewCreated(VALIDATION_CODE_UNIT_TAG, getString(R.string.verification_code),
                    maxLengthCvvTdc, getString(R.string.verification_code));
        }
        if (dateDueCollapsibleUnit != null) {
            dateDueCollapsibleUnit.onFormViewCreated(DATE_DUE_UNIT_TAG, getString(R.string.date_due_credit_card), true);
        }
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    /**
     * Overrides the base hook with an empty body, so this form does nothing at that point.
     */
    @Override
    public void onFormInitialization() {

    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.change_password);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public boolean requiresConfirmationOnClose() {
        return true;
    }

    /**
     * Copies the field values in, validates them and returns true only on OK; with no process it
     * returns false and shows no message.
     */
    private boolean validateFields() {
        boolean isValidData = false;
        UpdateCardPinTDCProcess process = getProcess();
        if (process != null) {
            setProcessData(process);
            UpdateCardPinTDCProcess.ValidationResult errorData = process.validate(getSession());
            if (errorData == UpdateCardPinTDCProcess.ValidationResult.OK) {
                isValidData = true;
            } else {
                showError(errorData);
                isValidData = false;
            }
        }
        return isValidData;
    }

    private void setProcessData(UpdateCardPinTDCProcess process) {
        // All five values are read and set together; if the old or new PIN unit is missing,
        // nothing is copied.
        if (process != null && newPasswordCollapsibleUnit != null && oldPasswordCollapsibleUnit != null) {
            String oldPassword = oldPasswordCollapsibleUnit.getOldPassword();
            String newPassword = newPasswordCollapsibleUnit.getNewPassword();
            String newPasswordConfirmation = newPasswordCollapsibleUnit.getNewPasswordConfirmation();
            String validationCode = validationCodeCollapsibleUnit.getValidationCode();
            // The selected due date is stored on the process as it is.
            Date date = dateDueCollapsibleUnit.getSelectedDate();
            process.setOldPassword(oldPassword);
            process.setNewPassword(newPassword);
            process.setNewPasswordConfirmation(newPasswordConfirmation);
            process.setValidationCode(validationCode);
            process.setDateDue(date);
        }
    }

    private void showError(final UpdateCardPinTDCProcess.ValidationResult errorData) {
        Session session = getSession();
        if (session != null && errorData != null) {
            // The lengths are re-read from the session for the messages. Without a session no
            // error is shown, even though the form itself falls back to defaults.
            Integer maxLengthPasswordTdc = session.getConfiguredMaxLengthPasswordTdc();
            Integer maxLengthCvvTdc = session.getConfiguredMaxLengthCvvTdc();
            // Built up front but used only by the INVALID_PIN case.
            String pinErrorMinimumLength = getString(R.string.pin_error_minimum_length, maxLengthPasswordTdc);

            // Each case shows its message first and then marks the unit holding the bad value; a
            // PIN mismatch marks the whole new PIN unit through showAllErrors.
            switch (errorData) {
                case MISSING_PIN:
                    showErrorMessage(null, getString(R.string.pin_missing));
                    oldPasswordCollapsibleUnit.showOldPasswordError();
                    break;
                case INVALID_PIN:
                    showErrorMessage(null, pinErrorMinimumLength);
                    oldPasswordCollapsibleUnit.showOldPasswordError();
                    break;
                case MISSING_NEW_PIN:
                    showErrorMessage(null, getString(R.string.update_pin_tdc_new_password_empty));
                    newPasswordCollapsibleUnit.showNewPasswordError();
                    break;
                case INVALID_NEW_PIN:
                    // The length argument lets the message quote the configured digit count.
                    showErrorMessage(null, getString(R.string.msg024, maxLengthPasswordTdc));
                    newPasswordCollapsibleUnit.showNewPasswordError();
                    break;
                case INVALID_PIN_CONFIRMATION:
                    showErrorMessage(null, getString(R.string.msg025, maxLengthPasswordTdc));
                    newPasswordCollapsibleUnit.showNewPasswordConfirmationError();
                    break;
                case MISSING_PIN_CONFIRMATION:
                    showErrorMessage(null, getString(R.string.update_pin_tdc_confirm_new_password_empty));
                    newPasswordCollapsibleUnit.showNewPasswordConfirmationError();
                    break;
                case NEW_PINS_NOT_MATCH:
                    showErrorMessage(null, getString(R.string.update_pin_tdc_new_password_not_match));
                    newPasswordCollapsibleUnit.showAllErrors();
                    break;
                // Validation code errors mark only the validation code unit; no case here marks
                // the due date unit.
                case MISSING_CODE_VALIDATION:
                    showErrorMessage(null, getString(R.string.msg020));
                    validationCodeCollapsibleUnit.showValidationCodeError();
                    break;
                case CODE_VALIDATION_SMALLER:
                    showErrorMessage(null, getString(R.string.msg021, maxLengthCvvTdc));
                    validationCodeCollapsibleUnit.showValidationCodeError();
                    break;
                case OK:
                default:
            }
        }
    }

    /**
     * Closes the keyboard, then opens the special-key credit card fragment for this process;
     * nothing happens without a process.
     */
    private void continueOperation() {
        closeKeyboard();
        UpdateCardPinTDCProcess process = getProcess();
        if (process != null) {
            navigateToFragment(SpecialKeyUpdateCardPinTCFragment.newInstance(process.getId()));
        }
    }

    /**
     * Unlike UpdateCardPinFormFragment, no response is handled here, and every notification only
     * hides the progress indicator.
     */
    @Override
    protected void onNotificationPosted(String notificationId, Object result) {
        hideProgressIndicator();
    }

    @Override
    public void onClick(View v) {
        // Traces step 1 and continues only when validation passes; otherwise the error shown by
        // showError stays on screen.
        if (v == acceptButton) {
            boolean isValidData = validateFields();
            if (isValidData) {
                ToolsTracing.sendOperationStepAction(1, "paso1:datos cambiar clave", "operaciones;operaciones:tarjetas+cambiar clave");
                continueOperation();
            }
        }
    }
}
