/*
 * Collects the old PIN, the new PIN and its confirmation for a card PIN change, validates them
 * through UpdateCardPinProcess and hands off to the special-key screen. The two collapsible units
 * are built in onCreate and configured in onFormViewCreated with the session's configured access
 * length. They are read back in setProcessData on each accept tap. Validation runs on the process,
 * and a non-OK result makes showError pick one unit to mark and one message to show. A successful
 * UpdateCardPinJsonOperation response also stores its result on the process and continues to the
 * same special-key screen.
 */
package com.rensatec.buzz.modules.cards;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.NewPasswordCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.OldPasswordCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.cards.operations.UpdateCardPinJsonOperation;
import com.rensatec.buzz.modules.cards.processes.UpdateCardPinProcess;
import com.rensatec.buzz.modules.security.SpecialKeyUpdateCardPinFragment;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

public class UpdateCardPinFormFragment extends BaseTransferOperationFormFragment<UpdateCardPinProcess> implements View.OnClickListener {

    public static final String TAG = UpdateCardPinFormFragment.class.getName();

    /**
     * The unit tags are derived from the class name, so they differ from the tags
     * UpdateCardPinTDCFormFragment builds the same way.
     */
    public static final String SOURCE_UNIT_TAG = TAG + ".OldPin";
    public static final String DESTINATION_UNIT_TAG = TAG + ".NewPin";

    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;

    /**
     * Created in onCreate and read back in setProcessData; null only before onCreate runs.
     */
    private OldPasswordCollapsibleUnit oldPasswordCollapsibleUnit;
    private NewPasswordCollapsibleUnit newPasswordCollapsibleUnit;

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_update_card_pin;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both units are created before super.onCreate so they can be handed to the base form when
        // it is created.
        oldPasswordCollapsibleUnit = new OldPasswordCollapsibleUnit(R.id.oldPinCollapsibleComponent, this);
        newPasswordCollapsibleUnit = new NewPasswordCollapsibleUnit(R.id.newPinCollapsibleComponent, this);
        super.onCreate(savedInstanceState, oldPasswordCollapsibleUnit, newPasswordCollapsibleUnit);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends this screen's fixed navigation breadcrumb with the session on each resume; the
        // summary screen sends the same path plus a final confirm entry.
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
        // With no session nothing is configured, not even the accept button listener, so taps on
        // the button do nothing.
        if (session != null){
            // The same configured length is applied to both the old and the new PIN units.
            Integer accessTDDLength = session.getConfiguredLengthAccessTDD();
            if(oldPasswordCollapsibleUnit!=null){
                oldPasswordCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.old_password),
                        accessTDDLength, getString(R.string.old_password));
            }
            if(newPasswordCollapsibleUnit!=null){
                newPasswordCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(R.string.new_password),
                        accessTDDLength, getString(R.string.new_password), getString(R.string.new_password_confirmation));
            }
            if (acceptButton != null){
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
     * Copies the current field values into the process and then validates them. Returns true only
     * for OK. Returns false both when validation fails, after showing the error, and when there is
     * no process.
     */
    private boolean validateFields() {
        boolean isValidData = false;
        UpdateCardPinProcess process = getProcess();
        if (process != null) {
            setProcessData(process);
            UpdateCardPinProcess.ValidationResult errorData = process.validate(getSession());
            if (errorData == UpdateCardPinProcess.ValidationResult.OK) {
                isValidData = true;
            } else {
                showError(errorData);
                isValidData = false;
            }
        }
        return isValidData;
    }

    /**
     * If either unit is missing, nothing is copied and the process keeps whatever values it held
     * before.
     */
    private void setProcessData(UpdateCardPinProcess process){
        if (process!=null && newPasswordCollapsibleUnit!=null && oldPasswordCollapsibleUnit!=null){
            String newPassword = newPasswordCollapsibleUnit.getNewPassword();
            String newPasswordConfirmation = newPasswordCollapsibleUnit.getNewPasswordConfirmation();
            String oldPassword = oldPasswordCollapsibleUnit.getOldPassword();
            process.setNewPassword(newPassword);
            process.setNewPasswordConfirmation(newPasswordConfirmation);
            process.setOldPassword(oldPassword);
        }
    }

    private void showError(final UpdateCardPinProcess.ValidationResult errorData) {
        Session session = getSession();
        if (session !=  null && errorData != null) {
            // The length messages quote this fixed 6, not the session's configured access length
            // used for the input fields.
            final int defaultPasswordLength = 6;
            // Each failure case marks the unit that holds the bad value and shows one matching
            // message; OK and unknown values show nothing.
            switch (errorData){
                case INVALID_NEW_PASSWORD_CONFIRMATION_LENTGH:
                    newPasswordCollapsibleUnit.showNewPasswordConfirmationError();
                    String newPasswordConfirmationErrorMessage = getString(R.string.new_password_confirmation_error_minimum_length_tdd, defaultPasswordLength);
                    showErrorMessage(null, newPasswordConfirmationErrorMessage);
                    break;
                case INVALID_OLD_PASSWORD_LENTGH:
                    oldPasswordCollapsibleUnit.showOldPasswordError();
                    String oldPasswordErrorMessage = getString(R.string.old_password_error_minimum_length, defaultPasswordLength);
                    showErrorMessage(null, oldPasswordErrorMessage);
                    break;
                case INVALID_NEW_PASSWORD_LENTGH:
                    newPasswordCollapsibleUnit.showNewPasswordError();
                    String newPasswordErrorMessage = getString(R.string.new_password_error_minimum_length_tdd, defaultPasswordLength);
                    showErrorMessage(null, newPasswordErrorMessage);
                    break;
                case MISSING_NEW_PASSWORD:
                    newPasswordCollapsibleUnit.showNewPasswordError();
                    showErrorMessage(null, getString(R.string.empty_new_password_error));
                    break;
                case MISSING_OLD_PASSWORD:
                    oldPasswordCollapsibleUnit.showOldPasswordError();
                    showErrorMessage(null, getString(R.string.empty_old_password_error));
                    break;
                case NEW_PASSWORD_NOT_MATCH:
                    newPasswordCollapsibleUnit.showNewPasswordError();
                    showErrorMessage(null, getString(R.string.not_match_password_error));
                    break;
                case MISSING_NEW_PASSWORD_CONFIRMATION:
                    newPasswordCollapsibleUnit.showNewPasswordConfirmationError();
                    showErrorMessage(null, getString(R.string.empty_new_password_confirmation_error));

                    break;
                case OK:
                default:
            }
        }
    }

    /**
     * Closes the keyboard first, then opens the special-key fragment for this process id; without
     * a process nothing happens.
     */
    private void continueOperation() {
        closeKeyboard();
        UpdateCardPinProcess process = getProcess();
        if (process!=null) {
            navigateToFragment(SpecialKeyUpdateCardPinFragment.newInstance(process.getId()));
        }
    }

    /**
     * The progress indicator is hidden for every notification. Only a notification with the update
     * PIN operation id whose parsed result is an UpdateCardPinJsonOperation is handled.
     */
    @Override
    protected void onNotificationPosted(String notificationId, Object result) {
        hideProgressIndicator();
        if (UpdateCardPinJsonOperation.OPERATION_ID.equals(notificationId)){
            JSONParser jsonResponse = JSONParserResponse.getJSONParser(result);
            if (jsonResponse instanceof UpdateCardPinJsonOperation){
                final UpdateCardPinJsonOperation operation = (UpdateCardPinJsonOperation) jsonResponse;
                resetCurrentOperation(operation);
                processResponse(operation, new Runnable() {
                    @Override
                    public void run() {
                        // Stores the server result on the process before moving on to the
                        // special-key screen.
                        Result operationResult = operation.getResult();
                        UpdateCardPinProcess process = getProcess();
                        if (process != null) {
                            process.setOperationResult(operationResult);
                        }
                        continueOperation();
                    }
                }, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Step 1 is traced only after validation passes, and then the flow moves to the
        // special-key screen; invalid data keeps the user on the form.
        if (v == acceptButton) {
            boolean isValidData = validateFields();
            if (isValidData) {
                ToolsTracing.sendOperationStepAction(1, "paso1:datos cambiar clave", "operaciones;operaciones:tarjetas+cambiar clave");
                continueOperation();
            }
        }
    }
}
