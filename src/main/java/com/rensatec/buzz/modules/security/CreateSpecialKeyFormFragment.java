/*
 * Drives the form screen for creating a special key on a card. It collects a chosen card, card
 * data (expiry date, verification code, last three ID digits) and a new password with its
 * confirmation. On accept it copies the unit values into the shared process and validates them
 * there. It then either flags the offending field or launches the confirmation operation and
 * stores it on the session. When the base class posts a notification, the response is matched
 * against that session operation, its result is saved on the process and the summary screen is
 * opened by process id.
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
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.modules.security.processes.CreateSpecialKeyProcess;
import com.rensatec.buzz.modules.transfers.adapters.CardCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CreateSpecialKeyFormFragment extends BaseOperationFormFragment<CreateSpecialKeyProcess>
        implements View.OnClickListener {

    /**
     * Returned by getFragmentTag as this screen's identifier.
     */
    public static final String TAG = "com.rensatec.buzz.modules.security.CreateSpecialKeyFormFragment";

    /**
     * Tags handed to the units in onFormViewCreated; the destination tag goes to the new-password
     * unit.
     */
    public static final String DATA_UNIT_TAG = "com.rensatec.buzz.modules.security.CreateSpecialKeyFormFragment.Data";

    public static final String SOURCE_UNIT_TAG = "com.rensatec.buzz.modules.security.CreateSpecialKeyFormFragment.Card";

    public static final String DESTINATION_UNIT_TAG = "com.rensatec.buzz.modules.security.CreateSpecialKeyFormFragment.Destination";

    /**
     * Units are built in onCreate and handed to the base class there; later code still null-checks
     * them.
     */
    private CardCollapsibleSourceUnit cardCollapsibleUnit;

    private DataSpecialKeyCollapsibleUnit dataSpecialKeyCollapsibleUnit;
    private NewPasswordCollapsibleUnit newPasswordCollapsibleUnit;

    /**
     * Injected from the layout by id and null-checked before its click listener is attached.
     */
    @Restore
    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;

    /**
     * Set to true when the confirmation operation starts and reset only when a notification is not
     * processed. Taps on accept are ignored while a request is pending and after a successful
     * response.
     */
    protected AtomicBoolean isInvokingOperation = new AtomicBoolean(false);

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_create_special_key;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All three units must exist before super.onCreate, which receives them; only the card
        // unit gets true as its last argument.
        cardCollapsibleUnit = new CardCollapsibleSourceUnit(R.id.CardSpinnerCollapsibleComponent, this,
                true);
        dataSpecialKeyCollapsibleUnit = new DataSpecialKeyCollapsibleUnit(R.id.DataCollapsibleComponent, this,
                false);
        newPasswordCollapsibleUnit = new NewPasswordCollapsibleUnit(R.id.newPinCollapsibleComponent, this);
        super.onCreate(savedInstanceState, cardCollapsibleUnit, dataSpecialKeyCollapsibleUnit, newPasswordCollapsibleUnit);
    }

    @Override
    public void onResume() {
        super.onResume();
        Session session = getSession();
        // Screen path sent as tracing variables each time the form becomes visible.
        ArrayList<String> eVars = new ArrayList<>();
        eVars.add("inicio");
        eVars.add("login");
        eVars.add("area personal");
        eVars.add("seguridad");
        eVars.add("crear clave especial");
        ToolsTracing.sendDate(eVars, session);

    }

    @Override
    public void onFormViewCreated() {
        Session session = getSession();
        // Fallback limits used when there is no session: 8 for the key and 3 for the verification
        // code.
        Integer maxLengthPass = 8;
        Integer maxLengthCvvTdV = 3;

        List<Card> sourceCards = null;

        CreateSpecialKeyProcess createSpecialKeyProcess = getProcess();
        if (createSpecialKeyProcess != null) {
            // Stays null when no process is found, and the card unit is then set up with null
            // cards.
            sourceCards = createSpecialKeyProcess.getSourceCards(session);

        }
        if (session != null) {
            maxLengthPass = session.getConfiguredMaxLengthSpecialKey();
            maxLengthCvvTdV = session.getConfiguredMaxLengthCvvTdc();
        }
        if (cardCollapsibleUnit != null) {
            cardCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.card), sourceCards);
            // The adapter tweaks run only when the card unit uses a CardCollectionSpinnerAdapter;
            // any other adapter is left as is.
            if (cardCollapsibleUnit.getAdapter() instanceof CardCollectionSpinnerAdapter) {
                ((CardCollectionSpinnerAdapter) cardCollapsibleUnit.getAdapter()).setBlockCard(true);
                ((CardCollectionSpinnerAdapter) cardCollapsibleUnit.getAdapter()).haveAmountCard(false);
            }
        }

        if (dataSpecialKeyCollapsibleUnit != null) {

            // The data unit gets the verification-code length limit; for example, a session value
            // of 4 replaces the default 3.
            dataSpecialKeyCollapsibleUnit.onFormViewCreated(DATA_UNIT_TAG, getString(R.string.data), true, maxLengthCvvTdV);
        }

        if (newPasswordCollapsibleUnit != null) {
            // The key length is used both as the limit and as the argument to the info text, so a
            // limit of 6 formats 6 into that message.
            newPasswordCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(R.string.new_password),
                    maxLengthPass, getString(R.string.new_password), getString(R.string.confirm_new_password), getString(R.string.info_assing_pin, maxLengthPass));
        }
        if (acceptButton != null) {
            // Clicks go to onClick, which reacts only to this button.
            acceptButton.setOnClickListener(this);
        }

    }

    @Override
    public void onFormInitialization() {
    }

    /**
     * Returns true only for ValidationResult.OK. Without a process it returns false and shows
     * nothing. Unit values are copied into the process first so validation sees the current input.
     */
    private boolean validateFields() {
        boolean result = false;
        CreateSpecialKeyProcess createSpecialKeyProcess = getProcess();
        if (createSpecialKeyProcess != null) {
            setProcessData(createSpecialKeyProcess);
            final CreateSpecialKeyProcess.ValidationResult validateResult = createSpecialKeyProcess.validate(getSession());
            if (validateResult == CreateSpecialKeyProcess.ValidationResult.OK) {
                result = true;
            } else {
                showError(validateResult);
            }
        }
        return result;
    }

    private void setProcessData(CreateSpecialKeyProcess createSpecialKeyProcess) {

        // Nothing is copied unless the process and all three units exist, so the process keeps any
        // values it had before.
        if (createSpecialKeyProcess != null && newPasswordCollapsibleUnit != null
                && dataSpecialKeyCollapsibleUnit != null && cardCollapsibleUnit != null) {
            String newPassword = newPasswordCollapsibleUnit.getNewPassword();
            String newPasswordConfirmation = newPasswordCollapsibleUnit.getNewPasswordConfirmation();
            Date dateDue = dataSpecialKeyCollapsibleUnit.getSelectedDate();
            String codCvv = dataSpecialKeyCollapsibleUnit.getVerificationCode();
            String lastThreeDigits = dataSpecialKeyCollapsibleUnit.getThreeLastDigitId();

            // The card id sent to the process is the selected product's product id.
            String card = cardCollapsibleUnit.getProduct().getProductId();

            createSpecialKeyProcess.setNewPassword(newPassword);
            createSpecialKeyProcess.setNewPasswordConfirmation(newPasswordConfirmation);
            createSpecialKeyProcess.setDateDue(dateDue);
            createSpecialKeyProcess.setCardId(card);
            createSpecialKeyProcess.setCodCvv(codCvv);
            createSpecialKeyProcess.setLastThreeDigits(lastThreeDigits);
        }
    }

    /**
     * Maps each validation result to a message and marks the field or fields involved. Results not
     * listed reach the default branch and show nothing. Nothing is shown without a session,
     * because the length limits in the messages come from it.
     */
    private void showError(CreateSpecialKeyProcess.ValidationResult validationResult) {
        final Session session = getSession();
        if (session != null && validationResult != null) {
            Integer maxLengthPass = session.getConfiguredMaxLengthSpecialKey();
            Integer maxCvvTdc = session.getConfiguredMaxLengthCvvTdc();

            getString(R.string.pin_error_minimum_length, maxLengthPass);
            switch (validationResult) {
                case MISSING_THREE_LAST_DIGIT_ID:
                    showErrorMessage(null, getString(R.string.error_three_last_digit_id));
                    dataSpecialKeyCollapsibleUnit.showThreeLastDigitIdentificationError();
                    break;
                case MISSING_CODE_VALIDATION:
                    showErrorMessage(null, getString(R.string.cod_cvv_error));
                    dataSpecialKeyCollapsibleUnit.showVerificationCodeError();
                    break;
                case CODE_VALIDATION_SMALLER:
                    // Length messages are formatted with the session limits; a configured code
                    // length of 3 puts 3 into this text.
                    showErrorMessage(null, getString(R.string.msg021, maxCvvTdc));
                    dataSpecialKeyCollapsibleUnit.showVerificationCodeError();
                    break;
                case INVALID_DATE:
                    showErrorMessage(null, getString(R.string.year_error));
                    dataSpecialKeyCollapsibleUnit.showDateError();
                    break;
                case MISSING_DATE:
                    showErrorMessage(null, getString(R.string.date_error));
                    dataSpecialKeyCollapsibleUnit.showDateError();
                    break;
                case MISSING_NEW_PIN:
                    showErrorMessage(null, getString(R.string.msg022));
                    newPasswordCollapsibleUnit.showNewPasswordError();
                    break;
                case INVALID_NEW_PIN:
                    showErrorMessage(null, getString(R.string.msg024, maxLengthPass));
                    newPasswordCollapsibleUnit.showNewPasswordError();
                    break;
                case INVALID_PIN_CONFIRMATION:
                    showErrorMessage(null, getString(R.string.msg025, maxLengthPass));
                    newPasswordCollapsibleUnit.showNewPasswordConfirmationError();
                    break;
                case MISSING_PIN_CONFIRMATION:
                    showErrorMessage(null, getString(R.string.msg023));
                    newPasswordCollapsibleUnit.showNewPasswordConfirmationError();
                    break;
                case NEW_PINS_NOT_MATCH:
                    showErrorMessage(null, getString(R.string.msg026));
                    // A mismatch marks both the new password field and the confirmation field.
                    newPasswordCollapsibleUnit.showAllErrors();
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

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.create_special_key);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        // Validation runs last, so its error messages are not shown while a request is already in
        // flight.
        if (v == acceptButton && !isInvokingOperation.get() && validateFields()) {
            // Tracing step 1 is sent only when the operation is about to be invoked.
            ToolsTracing.sendOperationStepAction(1, "paso1:datos tarjeta",
                    "operaciones;operaciones:crear clave especial");
            doInvokeCurrentOperation();
        }
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public boolean requiresConfirmationOnClose() {
        return true;
    }

    /**
     * Closes the keyboard and opens the summary, which finds the same process by its id; does
     * nothing when there is no process.
     */
    protected void onCompleteConfirmationOperation() {
        final CreateSpecialKeyProcess createSpecialKeyProcess = getProcess();
        if (createSpecialKeyProcess != null) {
            closeKeyboard();
            final CreateSpecialKeySummaryFragment confirmationFragment = CreateSpecialKeySummaryFragment
                    .newInstance(createSpecialKeyProcess.getId());
            navigateToFragment(confirmationFragment);
        }
    }

    /**
     * Hides the progress indicator first in every case. The response counts only when it is the
     * same instance the session holds as the current confirmation operation. If it does not match,
     * or processResponse returns false, the in-flight flag is cleared so accept works again.
     */
    @Override
    protected void onNotificationPosted(String operationName, Object operationArgs) {
        hideProgressIndicator();

        Session session = getSession();
        if (session != null) {
            BaseOperation operation = session.getCurrentConfirmationOperation();

            boolean processed = false;
            BaseOperation response = getResponse(operationArgs, operation);

            if (response == operation) {
                // The session's current operation is reset before the response is processed.
                resetCurrentOperation(response);
                processed = processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        CreateSpecialKeyProcess createSpecialKeyProcess = getProcess();
                        if (createSpecialKeyProcess != null) {
                            // The result is stored before navigating, because the summary reads it
                            // through getOperationResult.
                            createSpecialKeyProcess.setOperationResult(response.getResult());
                        }
                        onCompleteConfirmationOperation();
                    }
                }, false);
            }
            if (!processed) {
                isInvokingOperation.set(false);
            }
        }
    }

    /**
     * Returns null unless the pending operation is a BaseXmlOperation. Otherwise the parser taken
     * from the notification arguments is cast to BaseOperation and later compared by identity in
     * onNotificationPosted.
     */
    protected BaseOperation getResponse(Object operationArgs, BaseOperation operation) {
        BaseOperation result = null;
        if (operation instanceof BaseXmlOperation) {
            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(operationArgs);

            result = (BaseOperation) documentParser;
        }
        return result;
    }

    /**
     * Sets the flag and shows progress before launching. It then stores the returned operation on
     * the session so its notification can be recognised. Without a process or session nothing
     * happens and the flag stays false.
     */
    protected void doInvokeCurrentOperation() {
        CreateSpecialKeyProcess createSpecialKeyProcess = getProcess();
        Session session = getSession();
        if (createSpecialKeyProcess != null && session != null) {
            isInvokingOperation.set(true);
            showProgressIndicator();

            XmlHttpClient.OperationInformation operationInformation = createSpecialKeyProcess
                    .invokeConfirmationOperation();
            DocumentParser document = DocumentParserResponse.getDocumentParser(operationInformation);
            session.setCurrentConfirmationOperation((BaseOperation) document);
        }
    }

    @Override
    public void onClosing() {
        // Sends a user-interaction trace when the form is closed.
        traceUserInteraction("appStandaloneAbortInternalTransferData");
    }


}
