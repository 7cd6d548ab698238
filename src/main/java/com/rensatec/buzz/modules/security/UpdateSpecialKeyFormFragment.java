/*
 * Drives the form that changes a card's special key. It builds four collapsible units (card
 * picker, card data, old key, new key) and sets them up with length limits read from the session.
 * On accept, it copies their values into the shared UpdateSpecialKeyProcess and asks the process
 * to validate them. A failing result becomes a field highlight plus a message. An OK result starts
 * the remote operation behind a progress indicator. When a notification carrying an
 * UpdateSpecialKeyXmlOperation arrives, its result is stored on the process and the fragment moves
 * to the summary screen, passing the process id. The units must be created in onCreate before
 * onFormViewCreated sets them up and setProcessData reads them.
 */
package com.rensatec.buzz.modules.security;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.CardCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.DataSpecialKeyCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.NewPasswordCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.OldPasswordCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.security.operations.UpdateSpecialKeyXmlOperation;
import com.rensatec.buzz.modules.security.processes.UpdateSpecialKeyProcess;
import com.rensatec.buzz.modules.transfers.adapters.CardCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UpdateSpecialKeyFormFragment extends BaseOperationFormFragment<UpdateSpecialKeyProcess> implements View.OnClickListener{

    public static final String TAG = UpdateSpecialKeyFormFragment.class.getCanonicalName();
    /**
     * Tags handed to the units in onFormViewCreated, each built by adding a suffix to TAG.
     */
    public static final String SOURCE_UNIT_TAG = TAG + ".OldSpecialKey";
    public static final String DATA_UNIT_TAG = TAG + ".Data";
    public static final String DESTINATION_UNIT_TAG = TAG + ".NewSpecialKey";

    /**
     * Layout resource the base class inflates for this form.
     */
    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_update_special_key;
    }

    /**
     * Card unit.
     */
    private CardCollapsibleSourceUnit cardCollapsibleUnit;

    /**
     * Card data unit.
     */
    private DataSpecialKeyCollapsibleUnit dataSpecialKeyCollapsibleUnit;

    /**
     * Old Special Key unit.
     */
    private OldPasswordCollapsibleUnit oldPasswordCollapsibleUnit;

    /**
     * New Special Key unit.
     */
    private NewPasswordCollapsibleUnit newPasswordCollapsibleUnit;

    /**
     * Accept button.
     */
    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;

    /**
     * The units are created before super.onCreate because the base receives these same instances.
     * The fields kept here are what onFormViewCreated, setProcessData and showError later work on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        cardCollapsibleUnit = new CardCollapsibleSourceUnit(R.id.CardSpinnerCollapsibleComponent, this, true);
        dataSpecialKeyCollapsibleUnit = new DataSpecialKeyCollapsibleUnit(R.id.DataCollapsibleComponent, this, false);
        oldPasswordCollapsibleUnit = new OldPasswordCollapsibleUnit(R.id.oldPinCollapsibleComponent, this);
        newPasswordCollapsibleUnit = new NewPasswordCollapsibleUnit(R.id.newPinCollapsibleComponent, this);

        super.onCreate(savedInstanceState, cardCollapsibleUnit,dataSpecialKeyCollapsibleUnit, oldPasswordCollapsibleUnit, newPasswordCollapsibleUnit);
    }

    /**
     * Each time the fragment resumes, it sends the fixed five-segment screen path to tracing.
     */
    @Override
    public void onResume() {
        super.onResume();
        Session session = getSession();
        ArrayList<String> path = new ArrayList<>();
        path.add("inicio");
        path.add("login");
        path.add("area personal");
        path.add("seguridad");
        path.add("cambiar clave especial");
        ToolsTracing.sendDate(path, session);
    }

    /**
     * Sets up every unit once the form view exists. If the process is null, cardList stays null
     * and is passed as is to the card unit. If the session is null, no unit is set up and the
     * accept button gets no listener, so the form cannot be submitted.
     */
    @Override
    public void onFormViewCreated() {
        Session session = getSession();
        Integer cardCvvLength = 3;


        List<Card> cardList = null;
        UpdateSpecialKeyProcess process = getProcess();

        if(process != null)
            cardList = process.getSourceCards(session);

        if (session != null) {
            // maxFieldsLength limits the card data unit. maxPasswordLength limits both key units
            // and also formats the info text; with a value of 6, info_assing_pin is formatted with
            // 6.
            Integer maxFieldsLength = session.getConfiguredMaxLengthCvvTdc();
            Integer maxPasswordLength = session.getConfiguredMaxLengthSpecialKey();

            if(cardCollapsibleUnit != null) {
                cardCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.card), cardList);

                // The adapter is changed only when it is a CardCollectionSpinnerAdapter; any other
                // adapter type is left as the unit built it.
                if (cardCollapsibleUnit.getAdapter() instanceof CardCollectionSpinnerAdapter) {
                    ((CardCollectionSpinnerAdapter) cardCollapsibleUnit.getAdapter()).setBlockCard(true);
                    ((CardCollectionSpinnerAdapter) cardCollapsibleUnit.getAdapter()).haveAmountCard(false);
                }
            }

            if(dataSpecialKeyCollapsibleUnit != null){
                dataSpecialKeyCollapsibleUnit.onFormViewCreated(DATA_UNIT_TAG, getString(R.string.data), true, maxFieldsLength);
            }

            if(oldPasswordCollapsibleUnit != null){
                oldPasswordCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.old_password), maxPasswordLength, getString(R.string.old_password), null);
            }

            if(newPasswordCollapsibleUnit != null){
                newPasswordCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(R.string.new_password), maxPasswordLength, getString(R.string.new_password), getString(R.string.new_password_confirmation), getString(R.string.info_assing_pin, maxPasswordLength));
            }

            // The listener is attached only inside the session check, so onClick can fire only
            // after a successful setup.
            if (acceptButton != null) {
                acceptButton.setOnClickListener(this);
            }
        }
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.change_special_key);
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
     * Returns true only when the process reports OK. With no process it returns false without
     * showing any message. Unit values are copied first because validate works on the process
     * state, not on the views.
     */
    private boolean validateFields() {
        boolean validated = false;

        UpdateSpecialKeyProcess process = getProcess();

        if(process != null){
            // Must run before validate, or the process would be checked against the values from
            // the previous attempt.
            setProcessData(process);

            UpdateSpecialKeyProcess.ValidationResult result = process.validate(getSession());

            if(result == UpdateSpecialKeyProcess.ValidationResult.OK){
                validated = true;
            } else {
                showError(result);
            }
        }

        return validated;
    }

    /**
     * Reads each unit and writes seven values to the process. The card id is the product id of the
     * card currently selected in the card unit. Nothing is written unless the process and both key
     * units are present.
     */
    private void setProcessData(UpdateSpecialKeyProcess process){
        if(process != null && newPasswordCollapsibleUnit != null && oldPasswordCollapsibleUnit != null){
            String newPassword = newPasswordCollapsibleUnit.getNewPassword();
            String newPasswordConfirmation = newPasswordCollapsibleUnit.getNewPasswordConfirmation();
            String oldPassword = oldPasswordCollapsibleUnit.getOldPassword();
            Date dateDue = dataSpecialKeyCollapsibleUnit.getSelectedDate();
            String codCvv = dataSpecialKeyCollapsibleUnit.getVerificationCode();
            String lastThreeDigits = dataSpecialKeyCollapsibleUnit.getThreeLastDigitId();
            String card = cardCollapsibleUnit.getProduct().getProductId();

            process.setNewPassword(newPassword);
            process.setNewPasswordConfirmation(newPasswordConfirmation);
            process.setOldPassword(oldPassword);
            process.setDateDue(dateDue);
            process.setCardId(card);
            process.setCodCvv(codCvv);
            process.setLastThreeDigits(lastThreeDigits);
        }
    }

    /**
     * Maps one validation result to a field highlight and a message. It returns silently when the
     * session or the result is null. OK and any value not listed here fall to the default branch
     * and show nothing.
     */
    private void showError(UpdateSpecialKeyProcess.ValidationResult result) {
        Session session = getSession();
        if(session == null || result == null) return;

        // The minimum special key length formats the three length messages. With a minimum of 6,
        // error_minimum_length_new_special_key is formatted with 6.
        int minLength = session.getConfiguredMinLengthSpecialKey();
        Integer codCvvTdcMax = session.getConfiguredMaxLengthCvvTdc();

        switch(result){

            case MISSING_OLD_PASSWORD:
                oldPasswordCollapsibleUnit.showOldPasswordError();
                showErrorMessage(null, getString(R.string.error_empty_old_special_key));
            break;

            case MISSING_NEW_PASSWORD:
                newPasswordCollapsibleUnit.showNewPasswordError();
                showErrorMessage(null, getString(R.string.error_empty_new_special_key));
            break;

            case MISSING_NEW_PASSWORD_CONFIRMATION:
                newPasswordCollapsibleUnit.showNewPasswordConfirmationError();
                showErrorMessage(null, getString(R.string.error_empty_new_special_key_confirmation));
            break;

            case INVALID_OLD_PASSWORD_LENTGH:
                oldPasswordCollapsibleUnit.showOldPasswordError();
                String minLengthOldSpecialKeyMessage = getString(R.string.error_minimum_length_old_special_key, minLength);
                showErrorMessage(null, minLengthOldSpecialKeyMessage);
            break;

            case INVALID_NEW_PASSWORD_LENTGH:
                newPasswordCollapsibleUnit.showNewPasswordError();
                String minLengthNewSpecialKeyMessage = getString(R.string.error_minimum_length_new_special_key, minLength);
                showErrorMessage(null, minLengthNewSpecialKeyMessage);
            break;

            case INVALID_NEW_PASSWORD_CONFIRMATION_LENTGH:
                newPasswordCollapsibleUnit.showNewPasswordConfirmationError();
                String minLengthNewSpecialKeyConfirmationMessage = getString(R.string.new_password_confirmation_error_minimum_length, minLength);
                showErrorMessage(null, minLengthNewSpecialKeyConfirmationMessage);
            break;

            // A confirmation mismatch marks the new key field, not the confirmation field.
            case NEW_PASSWORD_NOT_MATCH:
                newPasswordCollapsibleUnit.showNewPasswordError();
                showErrorMessage(null, getString(R.string.error_not_match_new_special_key));
            break;

            // Re-using the old key marks all of the new key unit's fields at once.
            case SAME_OLD_PASSWORD:
                newPasswordCollapsibleUnit.showAllErrors();
                showErrorMessage(null, getString(R.string.error_same_old_special_key));
            break;

            case MISSING_CODE_VALIDATION:
                showErrorMessage(null, getString(R.string.cod_cvv_error));
                dataSpecialKeyCollapsibleUnit.showVerificationCodeError();
                break;

            // This message is formatted with the configured maximum CVV length, not a minimum.
            case CODE_VALIDATION_SMALLER:
                showErrorMessage(null, getString(R.string.msg021, codCvvTdcMax));
                dataSpecialKeyCollapsibleUnit.showVerificationCodeError();
                break;

            case MISSING_THREE_LAST_DIGIT_ID:
                showErrorMessage(null, getString(R.string.error_three_last_digit_id));
                dataSpecialKeyCollapsibleUnit.showThreeLastDigitIdentificationError();
                break;

            case INVALID_THREE_LAST_DIGIT:
                showErrorMessage(null, getString(R.string.invalid_three_last_digit));
                dataSpecialKeyCollapsibleUnit.showThreeLastDigitIdentificationError();
                break;

            // Date results mark the date field in the card data unit; the two cases differ only in
            // the message.
            case MISSING_DATE:
                showErrorMessage(null, getString(R.string.date_error));
                dataSpecialKeyCollapsibleUnit.showDateError();
                break;

            case INVALID_DATE:
                showErrorMessage(null, getString(R.string.year_error));
                dataSpecialKeyCollapsibleUnit.showDateError();
                break;

            default:
                break;
        }
    }

    /**
     * Closes the keyboard, then opens the summary with the process id so the summary works on the
     * same process and its stored result.
     */
    private void continueOperation(){
        closeKeyboard();

        UpdateSpecialKeyProcess process = getProcess();
        if(process != null){
            navigateToFragment(UpdateSpecialKeySummaryFragment.newInstance(process.getId()));
        }
    }

    /**
     * Shows the progress indicator before starting the remote call. onNotificationPosted hides it
     * again. With no process, nothing is shown or sent.
     */
    private void invokeOperation(){
        UpdateSpecialKeyProcess process = getProcess();

        if(process != null){
            showProgressIndicator();
            process.invokeOperation();
        }
    }

    /**
     * The indicator is hidden for every notification, before the id is checked. Only notifications
     * whose id matches this operation and whose parser is an UpdateSpecialKeyXmlOperation go
     * further. resetCurrentOperation is called with the response before processResponse gets the
     * runnable.
     */
    @Override
    protected void onNotificationPosted(String notificationId, Object responseObject) {
        hideProgressIndicator();

        if(UpdateSpecialKeyXmlOperation.OPERATION_ID.equals(notificationId)){
            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(responseObject);

            if(documentParser instanceof UpdateSpecialKeyXmlOperation) {
                final UpdateSpecialKeyXmlOperation response = (UpdateSpecialKeyXmlOperation) documentParser;
                resetCurrentOperation(response);

                // The runnable stores the operation result on the process before navigating,
                // because the summary reads it from there.
                processResponse(response, new Runnable() {
                    @Override
                    public void run()
                    {
                        Result result = response.getResult();

                        UpdateSpecialKeyProcess process = getProcess();
                        if (process != null) {
                            process.setOperationResult(result);
                        }

                        continueOperation();
                    }
                }, false);
            }
        }
    }

    /**
     * validateFields runs only for the accept button, because of the && short-circuit. Tracing
     * step 1 is sent and the operation invoked only after validation passes.
     */
    @Override
    public void onClick(View v) {
        if(v == acceptButton && validateFields()){
            ToolsTracing.sendOperationStepAction(1,"paso1:clave especial","operaciones;operaciones:cambio clave especial");
            invokeOperation();
        }
    }
}
