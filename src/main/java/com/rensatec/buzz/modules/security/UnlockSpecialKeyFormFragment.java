/*
 * Builds and runs the form that unlocks the special key. Three collapsible units collect the card,
 * the card data (expiry date, verification code and last three identification digits) and the new
 * key with its confirmation. On accept, setProcessData copies the unit values into the
 * UnlockSpecialKeyProcess, and the process validates them against the session. A failed check
 * shows a field error; a passing one makes the process invoke the unlock operation. When that
 * operation's response is posted, its result is stored on the process and the summary fragment
 * opens with the process id.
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
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.security.operations.UnlockSpecialKeyXmlOperation;
import com.rensatec.buzz.modules.security.processes.UnlockSpecialKeyProcess;
import com.rensatec.buzz.modules.transfers.adapters.CardCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.Date;

public class UnlockSpecialKeyFormFragment extends BaseOperationFormFragment<UnlockSpecialKeyProcess> implements View.OnClickListener {
    /**
     * Returned by getFragmentTag.
     */
    public static final String TAG = "com.rensatec.buzz.modules.security.UnlockSpecialKeyFormFragment";

    /**
     * Each tag is passed to one unit's onFormViewCreated, so the three units are told apart.
     */
    public static final String SPECIAL_KEY_UNIT_TAG = "com.rensatec.buzz.modules.security.UnlockSpecialKeyFormFragment.SpecialKey";
    public static final String CARD_DATA_UNIT_TAG = "com.rensatec.buzz.modules.security.UnlockSpecialKeyFormFragment.CardData";
    public static final String SOURCE_UNIT_TAG = "com.rensatec.buzz.modules.security.UnlockSpecialKeyFormFragment.Card";

    /**
     * Views
     */
    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;
    /**
     * The units are created in onCreate and filled in onFormViewCreated. setProcessData reads
     * their values, and showError uses them to mark fields.
     */
    private NewPasswordCollapsibleUnit specialKeyCollapsibleUnit;
    private DataSpecialKeyCollapsibleUnit dataSpecialKeyCollapsibleUnit;
    private CardCollapsibleSourceUnit cardCollapsibleSourceUnit;

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_unlock_special_key;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The units are built before super.onCreate, which receives them in this order: card
        // source, card data, new key.
        cardCollapsibleSourceUnit = new CardCollapsibleSourceUnit(R.id.sourceCollapsibleComponent,this);
        dataSpecialKeyCollapsibleUnit = new DataSpecialKeyCollapsibleUnit(R.id.specialKeyDataCollapsibleComponent,this,false);
        specialKeyCollapsibleUnit = new NewPasswordCollapsibleUnit(R.id.specialKeyCollapsibleComponent,this);
        super.onCreate(savedInstanceState, cardCollapsibleSourceUnit, dataSpecialKeyCollapsibleUnit, specialKeyCollapsibleUnit);
    }

    /**
     * Method onResume for sending tracing
     */
    @Override
    public void onResume() {
        super.onResume();
        Session session = getSession();

        // The tracking path is sent again every time the fragment resumes, not only on first
        // display.
        ArrayList<String> trackList = new ArrayList<String>();
        trackList.add("inicio");
        trackList.add("login");
        trackList.add("area personal");
        trackList.add("seguridad");
        trackList.add("desbloquear clave especial");

        ToolsTracing.sendDate(trackList, session);

    }

    @Override
    public void onFormViewCreated() {
        Session session = getSession();
        if (session != null) {
            UnlockSpecialKeyProcess process = getProcess();
            // The cards offered come from the process for this session. The configured minimum
            // special-key length becomes the length argument of the new-key unit.
            final ArrayList<Card> cards = process.getCards(session);
            final Integer specialKeyLength = session.getConfiguredMinLengthSpecialKey();

            if(null != cardCollapsibleSourceUnit){
                cardCollapsibleSourceUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.card), cards);
                // The blocked-card flag is set and the amount display is turned off only when the
                // unit's adapter is a CardCollectionSpinnerAdapter. Any other adapter is left
                // unchanged.
                if(cardCollapsibleSourceUnit.getAdapter() instanceof CardCollectionSpinnerAdapter){
                    ((CardCollectionSpinnerAdapter)cardCollapsibleSourceUnit.getAdapter()).setBlockCard(true);
                    ((CardCollectionSpinnerAdapter) cardCollapsibleSourceUnit.getAdapter()).haveAmountCard(false);
                }
            }

            if(null != dataSpecialKeyCollapsibleUnit){
                dataSpecialKeyCollapsibleUnit.onFormViewCreated(CARD_DATA_UNIT_TAG, getString(R.string.data),true , 3);
            }

            if(null != specialKeyCollapsibleUnit){
                // The two label strings are for the new key and its confirmation, and the last
                // argument is null.
                specialKeyCollapsibleUnit.onFormViewCreated(SPECIAL_KEY_UNIT_TAG, getString(R.string.special_key), specialKeyLength, getString(R.string.new_password), getString(R.string.new_password_confirmation), null);
            }

            // Without this listener, onClick never runs and the operation cannot start.
            if(null != acceptButton){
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
        return resources.getString(R.string.unlock_special_key);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Only the accept button is handled. The step is traced and the operation invoked only after
     * validateFields returns true.
     */
    @Override
    public void onClick(View v) {
        /** Direct accept */
        if (v == acceptButton) {
            if (validateFields()) {
                // Set Tagging
                ToolsTracing.sendOperationStepAction(1, "paso1:datos tarjeta", "operaciones;operaciones:desbloquear clave especial");

                invokeOperation();
            }
        }
    }

    /**
     * Method for invoke operation
     */
    private void invokeOperation(){
        // The progress indicator shown here is hidden in onNotificationPosted as soon as any
        // notification arrives.
        UnlockSpecialKeyProcess process = getProcess();
        if(null != process){
            showProgressIndicator();
            process.invokeOperation();
        }
    }

    @Override
    protected void onNotificationPosted(String operationId, Object response) {
        hideProgressIndicator();
        // Only notifications with the unlock operation id are handled, and only when the parsed
        // document is an UnlockSpecialKeyXmlOperation. Other notifications just hide the
        // indicator.
        if(UnlockSpecialKeyXmlOperation.OPERATION_ID.equals(operationId)){
            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(response);
            if(documentParser instanceof UnlockSpecialKeyXmlOperation){
                final UnlockSpecialKeyXmlOperation unlockResponse = (UnlockSpecialKeyXmlOperation)documentParser;
                resetCurrentOperation(unlockResponse);
                // On success the callback stores the result on the process and then calls
                // continueOperation. The summary relies on that stored result.
                processResponse(unlockResponse, new Runnable() {
                    @Override
                    public void run() {
                        Result result = unlockResponse.getResult();
                        UnlockSpecialKeyProcess process = getProcess();
                        if(null != process){
                            process.setOperationResult(result);
                        }
                        continueOperation();
                    }
                }, false);
            }
        }
    }

    /**
     * Closes the keyboard before replacing the form with the summary for the same process id.
     */
    private void continueOperation(){
        closeKeyboard();
        UnlockSpecialKeyProcess process = getProcess();
        if(null != process){
            navigateToFragment(UnlockSpecialKeySummaryFragment.newInstance(process.getId()));
        }
    }

    /**
     * Returns true only when a process exists and its validate call returns OK. setProcessData
     * runs first so validation sees the current field values. Any other result goes to showError.
     * Without a process it returns false and shows nothing.
     */
    private boolean validateFields(){
        boolean result = false;
        UnlockSpecialKeyProcess process = getProcess();
        if(null != process){
            setProcessData(process);
            UnlockSpecialKeyProcess.ValidationResult validationResult = process.validate(getSession());
            if(UnlockSpecialKeyProcess.ValidationResult.OK == validationResult){
                result = true;
            }else{
                showError(validationResult);
            }
        }
        return result;
    }

    /**
     * Maps each validation result to a message and marks the field at fault. The configured
     * maximum CVV length and minimum and maximum special-key lengths are the format arguments for
     * the length messages. Results not listed here show nothing.
     */
    private void showError(UnlockSpecialKeyProcess.ValidationResult validationResult) {
        Session session = getSession();
        if (session != null && validationResult != null) {
            // For example, CODE_VALIDATION_SMALLER formats msg021 with maxCvvTdc and marks the
            // verification code field. INVALID_PIN_CONFIRMATION formats msg025 with
            // maxPasswordLength. INVALID_NEW_PIN reads the minimum length directly from the
            // session.
            final Integer maxPasswordLength = session.getConfiguredMaxLengthSpecialKey();
            Integer maxCvvTdc = session.getConfiguredMaxLengthCvvTdc();

            switch (validationResult) {

                // The three identification-digit cases (missing, short, invalid) each show their
                // own message but mark the same field.
                case MISSING_THREE_LAST_DIGIT_ID:
                    showErrorMessage(null, getString(R.string.error_three_last_digit_id));
                    dataSpecialKeyCollapsibleUnit.showThreeLastDigitIdentificationError();
                    break;

                case MISSING_CODE_VALIDATION:
                    showErrorMessage(null, getString(R.string.cod_cvv_error));
                    dataSpecialKeyCollapsibleUnit.showVerificationCodeError();
                    break;

                case CODE_VALIDATION_SMALLER:
                    showErrorMessage(null, getString(R.string.msg021,maxCvvTdc));
                    dataSpecialKeyCollapsibleUnit.showVerificationCodeError();
                    break;

                case INVALID_DATE:
                    showErrorMessage(null, getString(R.string.error_due_date_card));
                    dataSpecialKeyCollapsibleUnit.showDateError();
                    break;

                case MISSING_DATE:
                    showErrorMessage(null, getString(R.string.date_error));
                    dataSpecialKeyCollapsibleUnit.showDateError();
                    break;

                case MISSING_NEW_PIN:
                    showErrorMessage(null, getString(R.string.error_empty_unlock_special_key));
                    specialKeyCollapsibleUnit.showNewPasswordError();
                    break;

                case INVALID_NEW_PIN:
                    showErrorMessage(null, getString(R.string.error_minimum_length_old_special_key, session.getConfiguredMinLengthSpecialKey()));
                    specialKeyCollapsibleUnit.showNewPasswordError();
                    break;

                case INVALID_PIN_CONFIRMATION:
                    showErrorMessage(null, getString(R.string.msg025,maxPasswordLength));
                    specialKeyCollapsibleUnit.showNewPasswordConfirmationError();
                    break;

                case MISSING_PIN_CONFIRMATION:
                    showErrorMessage(null, getString(R.string.error_empty_unlock_special_key_confirmation));
                    specialKeyCollapsibleUnit.showNewPasswordConfirmationError();
                    break;

                // A mismatch marks every field of the new-key unit, while each other case marks a
                // single field.
                case NEW_PINS_NOT_MATCH:
                    showErrorMessage(null, getString(R.string.error_no_match_unlock_special_key));
                    specialKeyCollapsibleUnit.showAllErrors();
                    break;

                case LAST_DIGIT_ID_SHORT:
                    showErrorMessage(null, getString(R.string.digit_short_identification));
                    dataSpecialKeyCollapsibleUnit.showThreeLastDigitIdentificationError();
                    break;

                case INVALID_THREE_LAST_DIGIT:
                    showErrorMessage(null, getString(R.string.invalid_three_last_digit));
                    dataSpecialKeyCollapsibleUnit.showThreeLastDigitIdentificationError();
                    break;

                default:
                    break;
            }
        }
    }

    private void setProcessData(UnlockSpecialKeyProcess process){
        // Values are copied only when the process and all three units exist. Otherwise the process
        // keeps whatever it held before, and validation runs on that.
        if(null != process && null != cardCollapsibleSourceUnit && null != dataSpecialKeyCollapsibleUnit && null != specialKeyCollapsibleUnit){
            String newPassword = specialKeyCollapsibleUnit.getNewPassword();
            String newPasswordConfirmation = specialKeyCollapsibleUnit.getNewPasswordConfirmation();
            Date dateDue = dataSpecialKeyCollapsibleUnit.getSelectedDate();
            String codCvv = dataSpecialKeyCollapsibleUnit.getVerificationCode();
            String lastThreeDigits = dataSpecialKeyCollapsibleUnit.getThreeLastDigitId();
            // The card id is the product id of the card selected in the source unit.
            String card = cardCollapsibleSourceUnit.getProduct().getProductId();

            // The confirmation is stored separately from the new key, so the process's validation
            // can compare the two.
            process.setNewPassword(newPassword);
            process.setNewPasswordConfirmation(newPasswordConfirmation);
            process.setDateDue(dateDue);
            process.setCardId(card);
            process.setCodCvv(codCvv);
            process.setLastThreeDigits(lastThreeDigits);
        }
    }
}
