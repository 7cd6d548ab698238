/*
 * Runs the Digitel mobile recharge form, where the user enters a mobile number, a payment method
 * (account, card or provimillas) and an amount before going on to the confirmation screen. On
 * creation it asks the server for the allowed minimum, maximum and multiple, and the amount checks
 * and error messages depend on that reply. Every field is copied into the shared
 * DigitelRechargeOperationProcess, which validates it and is handed by id to the confirmation
 * fragment. Server replies arrive through onNotificationPosted and are routed by operation id.
 * Frequent numbers are picked, edited and deleted through a contact list dialog and a separate
 * edit activity.
 */
package com.rensatec.buzz.modules.service_payments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.units.AccountCardCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.AmountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.MobileNumberCollapsibleUnit;
import com.rensatec.buzz.model.AmountProvimillas;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.frequents.UpdateFrequentDigitelRechargeFormFragment;
import com.rensatec.buzz.modules.frequents.operations.DeleteDigitelRechargeFrequentXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentDigitelRechargeProcess;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveAmountsMovistarAndDigitelXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveListAmountXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveProvimillasValueXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveServicesFrequentsXmlOperation;
import com.rensatec.buzz.modules.service_payments.processes.DigitelRechargeOperationProcess;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

public class DigitelRechargeFormFragment extends BaseTransferOperationFormFragment<DigitelRechargeOperationProcess> implements View.OnClickListener, ContactListToServicesFragment.ContactListButtonClicked, ContactListToServicesFragment.VerifyButtonClicked, CompoundButton.OnCheckedChangeListener, DigitelRechargeOperationProcess.EventAccountCardOption {
    /**
     * Returned by getFragmentTag; the three unit tags below are passed to the matching units in
     * onFormViewCreated.
     */
    public static final String TAG = "com.rensatec.buzz.modules.transfers.DigitelRechargeFormFragment";
    public static final String SOURCE_UNIT_TAG = "com.rensatec.buzz.modules.transfers.DigitelRechargeFormFragment.Source";
    public static final String DESTINATION_UNIT_TAG = "com.rensatec.buzz.modules.transfers.DigitelRechargeFormFragment.Destination";
    public static final String AMOUNT_UNIT_TAG = "com.rensatec.buzz.modules.transfers.DigitelRechargeFormFragment.Amount";
    /**
     * The three units are built in onCreate and handed to the base class there, so they are
     * non-null once onCreate has run.
     */
    private MobileNumberCollapsibleUnit mobileCollapsibleUnit;
    private AccountCardCollapsibleUnit paymentMethodCollapsibleUnit;
    private AmountCollapsibleUnit amountCollapsibleUnit;
    /**
     * Min, max and multiple arrive as strings at indices 0, 1 and 2 of the amounts reply. They
     * stay null until that reply and feed the helper message and the amount error texts.
     */
    private String amountDigitelMin;
    private String amountDigitelMax;
    private String multiplo;
    /**
     * Set when validation returns REQUEST_PROVIMILLA. The provimillas reply handler then validates
     * again and continues to confirmation, and it clears the flag after each reply of that type.
     */
    boolean isDelay = false;
    /**
     * Set by continueOperation just before navigating to confirmation; onResume then closes all
     * three units once and clears it.
     */
    private boolean closeCollapse = false;
    /**
     * Set true when a frequent is deleted and reset to false in onFormRestoration.
     */
    boolean manualFrequent = false;
    /**
     * Set when the amount check in changeValueSelected fails, so that closing the payment unit
     * reopens the amount unit; onClosing clears it.
     */
    boolean closing_method_payment = false;
    /**
     * Injected from the layout; a click on it starts the contact permission check and picker.
     */
    @ViewById(R.id.contactSelectorButton)
    private ImageButton contactSelectorButton;
    /**
     * Null until showContactListDialogFragment runs, and replaced by a new dialog on every run.
     * The frequents reply handlers write into it.
     */
    private ContactListToServicesFragment contactListDialogFragment;


    /**
     * Uses the base class's generic factory, which binds the fragment to the process with this id.
     */
    public static DigitelRechargeFormFragment newInstance(String processId) {
        return newInstance(DigitelRechargeFormFragment.class, processId);
    }


    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_digitel_recharge;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.Digitel_Recharge);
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
        // The units exist before super.onCreate because the base class receives them as arguments.
        mobileCollapsibleUnit = new MobileNumberCollapsibleUnit(R.id.destinationCollapsibleComponent, this, false, this);
        paymentMethodCollapsibleUnit = new AccountCardCollapsibleUnit(R.id.sourceCollapsibleComponent, this, this);
        amountCollapsibleUnit = new AmountCollapsibleUnit(R.id.amountCollapsibleComponent, this, false);
        // Names the tracing event for the unit's contacts book.
        mobileCollapsibleUnit.setupTracingEvents("appStandaloneTransferContactsBook");
        super.onCreate(savedInstanceState, mobileCollapsibleUnit, amountCollapsibleUnit, paymentMethodCollapsibleUnit);
        // Min, max and multiple are unknown until this response arrives. The progress indicator is
        // hidden when its handler receives the response.
        invokeRetrieveAmountsDigitelOperation();
        showProgressIndicator();
    }

    /**
     * Sends the same tracing path on every resume, not only on first display.
     */
    @Override
    public void onResume() {
        super.onResume();
        Session session = getSession();

        ArrayList<String> path = new ArrayList<>();
        path.add("inicio");
        path.add("login");
        path.add("pagos de servicios");
        path.add("recarga digitel");

        ToolsTracing.sendDate(path, session);

        // After going on to confirmation and coming back, the form shows all three units closed.
        if (closeCollapse) {
            mobileCollapsibleUnit.close();
            paymentMethodCollapsibleUnit.close();
            amountCollapsibleUnit.close();
            closeCollapse = false;
        }
    }

    /**
     * Checks only the amount, then gets the provimillas value for it. The value is taken from the
     * process cache when there is one, otherwise it is requested and applied later by
     * onNotificationPosted. Runs when the payment unit opens and when validation returns
     * REQUEST_PROVIMILLA.
     */
    public void changeValueSelected() {
        DigitelRechargeOperationProcess process = getProcess();

        if (process != null) {
            // Nothing happens while the amount field has no decimal value.
            Double amount = amountCollapsibleUnit.getAmountEditText().getDecimal();

            if (amount != null) {
                DigitelRechargeOperationProcess.ValidationResult result = process.validateAmount(amount);

                if (result == DigitelRechargeOperationProcess.ValidationResult.OK) {
                    AmountProvimillas currrentItem = null;
                    ArrayList<AmountProvimillas> amountProvimillas = process.getCacheAmountProvimillas();

                    // Cached entries match by exact Double value: with entries for 20.0 and 50.0,
                    // typing 50 reuses the 50.0 entry and sends no request.
                    for (AmountProvimillas item : amountProvimillas) {
                        if (item.getAmount().equals(amount)) {
                            currrentItem = item;
                            break;
                        }
                    }

                    if (currrentItem != null) {
                        verifyProvimillas(currrentItem);
                    } else {
                        process.invokeRetrieveProvimillas(amount);
                    }
                } else {
                    // On a bad amount, the flag makes the coming close of the payment unit reopen
                    // the amount unit. The error is shown and the provimillas view is refreshed.
                    closing_method_payment = true;
                    mobileCollapsibleUnit.close();
                    paymentMethodCollapsibleUnit.close();
                    showError(result);
                    verifyShowProvimillas(false);
                }
            }
        }
    }

    /**
     * Sets up the units with their tags, titles and the process's source accounts and cards, then
     * wires the click listeners.
     */
    @Override
    public void onFormViewCreated() {
        List<BankAccount> sourceAccounts = null;
        List<Card> sourceCard = null;

        DigitelRechargeOperationProcess process = getProcess();

        if (process != null) {
            sourceAccounts = process.getSourceAccounts(getSession());
            sourceCard = process.getSourceCard(getSession());
        }

        // The null checks cover units that were not built yet.
        if (mobileCollapsibleUnit != null) {
            mobileCollapsibleUnit.onFormViewCreated(
                    DESTINATION_UNIT_TAG,
                    getString(R.string.celular_title));
        }

        if (paymentMethodCollapsibleUnit != null) {
            paymentMethodCollapsibleUnit.onFormViewCreated(
                    SOURCE_UNIT_TAG,
                    getString(R.string.payment_method_title),
                    sourceAccounts, sourceCard, this);
        }

        if (amountCollapsibleUnit != null) {
            amountCollapsibleUnit.onFormViewCreated(
                    AMOUNT_UNIT_TAG,
                    getString(R.string.amount_title),
                    getString(R.string.amount));
        }

        // Min, max and multiple may still be null here if the amounts reply has not arrived; the
        // reply handler writes this same helper message again once they are known.
        View rootView = getView();
        if (rootView != null) {
            View mssg01 = rootView.findViewById(R.id.mssg01);
            Mssg01Item.setData(mssg01, getString(R.string.digitel_recharge_amount_helper, multiplo, amountDigitelMin, amountDigitelMax));
        }

        // acceptButton comes from the base class; both it and the contact button go to onClick.
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }

        if (contactSelectorButton != null) {
            contactSelectorButton.setOnClickListener(this);
        }
    }

    /**
     * Copies stored process values back into the units: payment source, mobile number, amount,
     * then card visibility and the provimillas view. Needs both a process and a session, otherwise
     * nothing is restored.
     */
    @Override
    public void onFormInitialization() {
        Session session = getSession();
        DigitelRechargeOperationProcess process = getProcess();

        if (process != null && session != null) {
            String sourceProductId = process.getSourceAccountId();
            String cardProductId = process.getSourceCardId();


            if (!TextUtils.isEmpty(sourceProductId) || !TextUtils.isEmpty(cardProductId)) {
                // Runs when either a source account id or a card id is stored. A stored account
                // id restores the account, otherwise the card is looked up by the stored card id.
                if (!TextUtils.isEmpty(sourceProductId)) {
                    BankAccountList bankAccountList = session.getBankAccountList();

                    // With no account or card list in the session, no source is set.
                    if (bankAccountList != null) {
                        BankAccount account = bankAccountList
                                .getAccountFromAccountIdentifier(sourceProductId);

                        if (paymentMethodCollapsibleUnit != null) {
                            paymentMethodCollapsibleUnit.setAccount(account);
                        }
                    }
                } else {
                    CardList cardList = session.getCardList();
                    if (cardList != null) {
                        Card card = cardList.getCardFromCardIdentifier(cardProductId);

                        if (paymentMethodCollapsibleUnit != null) {
                            paymentMethodCollapsibleUnit.setCard(card);
                        }
                    }
                }
            }

            String mobileNumber = process.getMobileNumber();
            String areCode = process.getCodeMobileNumber();

            // The number is restored only when both the number and the area code are non-empty.
            if (!TextUtils.isEmpty(mobileNumber) && !TextUtils.isEmpty(areCode) &&
                    mobileCollapsibleUnit != null) {
                mobileCollapsibleUnit.updateMobileNumber(mobileNumber, areCode);
            }

            Double amount = process.getAmount();

            if (amountCollapsibleUnit != null && amount != null) {
                amountCollapsibleUnit.setAmount(amount);
            }

            // The card option is shown only when the process has at least one source card.
            List<Card> cards = process.getSourceCard(getSession());
            paymentMethodCollapsibleUnit.showCard(cards != null && cards.size() > 0);
            // true marks this as the first call, which is passed on to showAccountCard.
            verifyShowProvimillas(true);
        }
    }

    /**
     * Clears the delete marker and then restores the fields the same way a first initialization
     * does.
     */
    @Override
    protected void onFormRestoration() {
        manualFrequent = false;
        onFormInitialization();
    }

    @Override
    public void onCollapsibleUnitUserInteraction(BaseCollapsibleUnit unit) {

    }


    /**
     * Opening the payment unit triggers the amount check and provimillas lookup, because the
     * provimillas option depends on the amount.
     */
    @Override
    public void onOpening(BaseCollapsibleUnit unit) {
        if (unit.equals(paymentMethodCollapsibleUnit)) {
            changeValueSelected();
        }
    }

    /**
     * Reopens the amount unit only when the closed unit is the account-card unit and a failed
     * amount check asked for it.
     */
    @Override
    public void onClosing(BaseCollapsibleUnit unit) {
        if (closing_method_payment) {
            if (unit instanceof AccountCardCollapsibleUnit) {
                amountCollapsibleUnit.open();
                closing_method_payment = false;
            }
        }
    }

    /**
     * navigateToNextFragment() is the flag that onEditButtonClicked sets to true; here it is
     * cleared once setup completes.
     */
    @Override
    public void onOperationSetupCompleted() {
        DigitelRechargeOperationProcess process = getProcess();

        if (process != null && process.navigateToNextFragment()) {
            process.navigateToNextFragment(false);
        }
    }

    /**
     * Request 1 is the contact picker from openContactPicker, and its result goes to the mobile
     * unit. Result code 1780 matches the request code used for the edit-frequent activity; on it,
     * the progress is shown and the frequents are fetched again with true.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            mobileCollapsibleUnit.setContactPickerResult(data);
        } else if (resultCode == 1780) {
            showProgressIndicator();
            DigitelRechargeOperationProcess process = getProcess();
            process.invokeRetrieveAccountsContactsOperation(true);
        }
    }


    /**
     * Copies the form into the process, then validates it. Returns true only on OK, and shows the
     * matching error otherwise. Returns false when there is no process.
     */
    private boolean validateFields() {
        boolean validated = false;
        DigitelRechargeOperationProcess process = getProcess();

        if (process != null) {
            setProcessData(process);

            DigitelRechargeOperationProcess.ValidationResult result = process.validate();

            if (result == DigitelRechargeOperationProcess.ValidationResult.OK) {
                validated = true;
            } else {
                showError(result);
            }
        }

        return validated;
    }

    /**
     * Writes number, area code, amount, source ids, isAccount and the origin title into the
     * process. Does nothing unless the process and all three units exist.
     */
    private void setProcessData(DigitelRechargeOperationProcess process) {
        String originTitle;

        if (process != null && paymentMethodCollapsibleUnit != null &&
                mobileCollapsibleUnit != null && amountCollapsibleUnit != null) {

            String mobileNumber = mobileCollapsibleUnit.getMobileNumber();
            String codeMobileNumber = mobileCollapsibleUnit.getCodeMobileNumber();
            // An empty amount field is stored as 0.0, so this method never puts a null amount in
            // the process.
            Double amount = 0.0;
            if (amountCollapsibleUnit.getEditedAmount() != null) {
                amount = amountCollapsibleUnit.getEditedAmount();
            }

            process.setCodeMobileNumber(codeMobileNumber);
            process.setmobileNumber(mobileNumber);
            process.setAmount(amount);

            String sourceProductId;
            // With provimillas on, the amount is compared with the provimillas amount. Example:
            // amount 100 and provimillas 60 takes the first branch, where the account pays the
            // rest, the title joins the account name and the provimillas label, and isAccount is
            // set. Amount 50 takes the second branch, with the provimillas title only.
            if (process.getIsProvimillas()) {
                if (process.getAmount() > process.getAmountProvimillas()) {
                    BankAccount sourceAccount = paymentMethodCollapsibleUnit.getAccount();
                    if (sourceAccount != null) {
                        sourceProductId = sourceAccount.getProductId();
                    } else {
                        sourceProductId = null;
                    }
                    originTitle = BankAccountUtils.getFriendlyName(sourceAccount) + " " + getString(R.string.provimillas);
                    process.setSourceAccountId(sourceProductId);
                    process.setIsAccount(true);
                } else {
                    originTitle = getString(R.string.provimillas);
                    BankAccount sourceAccount = paymentMethodCollapsibleUnit.getAccount();
                    if (sourceAccount != null) {
                        sourceProductId = sourceAccount.getProductId();
                    } else {
                        sourceProductId = null;
                    }
                    process.setSourceAccountId(sourceProductId);
                }
            } else {
                // Without provimillas, exactly one of the account id and the card id is stored and
                // the other is set to null, so later reads see only the selected source.
                if (paymentMethodCollapsibleUnit.isAccountGroupSelected()) {
                    BankAccount sourceAccount = paymentMethodCollapsibleUnit.getAccount();
                    sourceProductId = sourceAccount != null ? sourceAccount.getProductId() : null;
                    originTitle = BankAccountUtils.getFriendlyName(sourceAccount);
                    process.setSourceAccountId(sourceProductId);
                    process.setSourceCardId(null);
                    process.setIsAccount(true);
                } else {
                    Card sourceCard = paymentMethodCollapsibleUnit.getCard();
                    sourceProductId = sourceCard != null ? sourceCard.getProductId() : null;
                    originTitle = CardUtils.getFriendlyName(sourceCard);
                    process.setSourceCardId(sourceProductId);
                    process.setSourceAccountId(null);
                    process.setIsAccount(false);
                }
            }
            process.setOriginTitle(originTitle);
        }
    }

    /**
     * Maps each validation result to a message and marks the unit that holds the bad value.
     * Results not listed, such as OK, do nothing.
     */
    private void showError(DigitelRechargeOperationProcess.ValidationResult result) {
        switch (result) {
            case EMPTY_AREA_CODE:
                showErrorMessage(null, getString(R.string.empty_area_code));
                mobileCollapsibleUnit.showCodeMobileNumberError();
                break;
            case INVALID_AREA_CODE_LENGHT:
                showErrorMessage(null, getString(R.string.code_area_invalid_length));
                mobileCollapsibleUnit.showCodeMobileNumberError();
                break;
            case INVALID_AREA_CODE:
                showErrorMessage(null, getString(R.string.invalid_area_code_mobile));
                mobileCollapsibleUnit.showCodeMobileNumberError();
                break;
            case MISSING_MOBILE_NUMBER:
                showErrorMessage(null, getString(R.string.msg017));
                mobileCollapsibleUnit.showMobileNumberError();
                break;
            case INVALID_CELL_PHONE:
                showErrorMessage(null, getString(R.string.phone_number_invalid_length));
                mobileCollapsibleUnit.showMobileNumberError();
                break;
            case MISSING_SOURCE_ACCOUNT:
                showErrorMessage(null, getString(R.string.missing_form_account_payment));
                paymentMethodCollapsibleUnit.showEmptyAccountError();
                break;
            case MISSING_SOURCE_CARD:
                showErrorMessage(null, getString(R.string.msg009));
                paymentMethodCollapsibleUnit.showEmptyAccountError();
                break;
            case SMALLER_AMOUNT:
                // The limit strings come from the amounts reply, so they are null if that reply
                // has not arrived.
                showErrorMessage(null, String.format(getString(R.string.ct026), amountDigitelMin));
                amountCollapsibleUnit.showAmountError();
                break;
            case GREATER_AMOUNT:
                showErrorMessage(null, String.format(getString(R.string.ct027), amountDigitelMax));
                amountCollapsibleUnit.showAmountError();
                break;
            case MULTIPLO_AMOUNT:
                showErrorMessage(null, getString(R.string.ct032, multiplo, amountDigitelMin, amountDigitelMax));
                amountCollapsibleUnit.showAmountError();
                break;
            case INVALID_AMOUNT:
                showErrorMessage(null, getString(R.string.ct002));
                amountCollapsibleUnit.showAmountError();
                break;
            case INSUFFICIENT_BALANCE:
                showErrorMessage(null, getString(R.string.ct023));
                paymentMethodCollapsibleUnit.showAccountError();
                break;
            case SMALLER_BALANCE:
                showErrorMessage(null, getString(R.string.ct023));
                paymentMethodCollapsibleUnit.showAccountError();
                break;
            case INSUFFICIENT_BALANCE_CARD:
                showErrorMessage(null, getString(R.string.ct024));
                paymentMethodCollapsibleUnit.showCardError();
                break;
            case SMALLER_BALANCE_CARD:
                showErrorMessage(null, getString(R.string.ct025));
                paymentMethodCollapsibleUnit.showCardError();
                break;
            // Shows no message. It sets isDelay and repeats the amount lookup. When the value has
            // to be requested, the reply validates again and continues; when it comes from the
            // cache, the lookup applies it directly and isDelay stays set until a later
            // provimillas reply.
            case REQUEST_PROVIMILLA:
                DigitelRechargeOperationProcess process = getProcess();
                if (process != null) {
                    isDelay = true;
                    changeValueSelected();
                }
                break;
        }
    }

    /**
     * Runs when the accept button is clicked. The tracing step is sent only after validation
     * passes, right before going on to confirmation.
     */
    private void doInvokeOperationSimulation() {
        if (validateFields()) {
            ToolsTracing.sendOperationStepAction(1, "paso1:datos telefono", "operaciones;operaciones:pago de servicios+recarga digitel");
            continueOperation();
        }
    }

    /**
     * Routes each server reply by operation id. Each branch goes on only when the parsed document
     * has the expected type.
     */
    @Override
    protected void onNotificationPosted(String notification, Object info) {
        super.onNotificationPosted(notification, info);
        if (RetrieveAmountsMovistarAndDigitelXmlOperation.OPERATION_ID.equals(notification)) {
            DocumentParser document = DocumentParserResponse.getDocumentParser(info);

            if (document instanceof RetrieveAmountsMovistarAndDigitelXmlOperation) {
                RetrieveAmountsMovistarAndDigitelXmlOperation response = (RetrieveAmountsMovistarAndDigitelXmlOperation) document;
                DigitelRechargeOperationProcess process = getProcess();

                if (process != null) {
                    // An error code of "0" is read as success. The amounts list needs at least
                    // three entries, or get throws IndexOutOfBoundsException. The progress shown
                    // by onCreate is hidden on both paths.
                    if (response.getErrorCode().equals("0")) {
                        hideProgressIndicator();
                        amountDigitelMin = response.getAmountsList().get(0);
                        amountDigitelMax = response.getAmountsList().get(1);
                        multiplo = response.getAmountsList().get(2);

                        // The full list is kept in the process, which checks amounts against it.
                        process.setAmountDigitelList(response.getAmountsList());

                        View rootView = getView();
                        if (rootView != null) {
                            View mssg01 = rootView.findViewById(R.id.mssg01);
                            Mssg01Item.setData(mssg01, getString(R.string.digitel_recharge_amount_helper, multiplo, amountDigitelMin, amountDigitelMax));
                        }
                    } else {
                        hideProgressIndicator();
                        String result = response.getErrorCodeMessage();
                        showErrorMessage(null, result);
                    }
                }
            }
        } else if (RetrieveProvimillasValueXmlOperation.OPERATION_ID.equals(notification)) {
            DocumentParser document = DocumentParserResponse.getDocumentParser(info);

            if (document instanceof RetrieveProvimillasValueXmlOperation) {
                RetrieveProvimillasValueXmlOperation response = (RetrieveProvimillasValueXmlOperation) document;
                DigitelRechargeOperationProcess process = getProcess();

                if (process != null) {
                    // On success the count and amount go into the process, and the new entry is
                    // cached, so a later lookup for the same amount sends no request. With isDelay
                    // set, the interrupted confirmation is validated again and resumed.
                    if (response.getErrorCode().equals("0")) {
                        process.setCantProvimillas(response.getCantProvimillas());
                        process.setAmountProvimillas(response.getMontProvimillas());
                        AmountProvimillas amountProvimillas = new AmountProvimillas(response.getAmount(), response.getMontProvimillas(), response.getCantProvimillas());
                        process.addAmountProvimillas(amountProvimillas);

                        verifyProvimillas(amountProvimillas);
                        verifyShowProvimillas(false);

                        if (isDelay) {
                            if (validateFields()) {
                                continueOperation();
                            }
                        }
                    } else {
                        // On error, an all-zero entry is applied, so verifyProvimillas leaves the
                        // provimillas option disabled.
                        verifyProvimillas(new AmountProvimillas(0.0, 0.0, 0));
                        String result = response.getErrorCodeMessage();
                        showErrorMessage(null, result);
                    }
                }
                // Cleared for every reply of this type, even when there is no process.
                isDelay = false;
            }
        } else if (RetrieveListAmountXmlOperation.OPERATION_ID.equals(notification)) {
            DocumentParser document = DocumentParserResponse.getDocumentParser(info);

            if (document instanceof RetrieveListAmountXmlOperation) {
                RetrieveListAmountXmlOperation response = (RetrieveListAmountXmlOperation) document;
                DigitelRechargeOperationProcess process = getProcess();

                if (process != null) {
                    // Stores the amount list in the session and sets the process's amount in the
                    // amount unit again.
                    if (response.getErrorCode().equals("0")) {
                        getSession().setRetrieveListAmount(response.getListAmount());
                        Double amount = process.getAmount();
                        if (amountCollapsibleUnit != null) {
                            amountCollapsibleUnit.setAmount(amount);
                        }
                    } else {
                        String result = response.getErrorCodeMessage();
                        showErrorMessage(null, result);
                    }
                }
            }
        } else if (RetrieveServicesFrequentsXmlOperation.OPERATION_ID.equals(notification)){

            DocumentParser document = DocumentParserResponse.getDocumentParser(info);

            if (document instanceof RetrieveServicesFrequentsXmlOperation) {
                RetrieveServicesFrequentsXmlOperation response = (RetrieveServicesFrequentsXmlOperation) document;

                // When the reply asks for the list, the dialog is opened. Otherwise the reply is
                // shown in the dialog already held in contactListDialogFragment, which this path
                // dereferences, so the dialog must have been created earlier.
                if (response.getIsNeedShowList()) {
                    showContactListDialogFragment();
                }
                else {
                    contactListDialogFragment.hideProgressIndicator();

                    if(response.getErrorCode().equals("0")) {
                        contactListDialogFragment.reconstructAdapter();
                    } else {
                        contactListDialogFragment.showErrorMessage("", response.getErrorCodeMessage());
                    }
                }
            }
        }
        else if (DeleteDigitelRechargeFrequentXmlOperation.OPERATION_ID.equals(notification)) {
            DocumentParser document = DocumentParserResponse.getDocumentParser(info);

            if (document instanceof DeleteDigitelRechargeFrequentXmlOperation) {
                DeleteDigitelRechargeFrequentXmlOperation response = (DeleteDigitelRechargeFrequentXmlOperation) document;
                // Called before the error code is checked, so it runs for failed deletes as well.
                resetCurrentOperation(response);

                if (response.getErrorCode().equals("0")) {
                    if (contactListDialogFragment != null) {
                        contactListDialogFragment.showSuccessMessage("", getString(R.string.delete_frequent_sucess));
                    }

                    // After a delete succeeds, the frequents are fetched again so the dialog can
                    // rebuild its list.
                    doInvokeFrequents();
                } else {
                    contactListDialogFragment.showErrorMessage("", response.getErrorCodeMessage());
                }
            }
        }
    }

    /**
     * Shows progress inside the dialog, not on the form, and asks for the frequents with false,
     * while onVerifyCard and onActivityResult pass true.
     */
    private void doInvokeFrequents() {
        contactListDialogFragment.showProgressIndicator();
        DigitelRechargeOperationProcess process = getProcess();

        if (process != null) {
            process.invokeRetrieveAccountsContactsOperation(false);
        }
    }

    /**
     * Enables the provimillas option only for a positive count, and passes the count and the
     * amount to the payment unit. Any entry whose count is 0, like the all-zero one built on
     * error, leaves it disabled.
     */
    private void verifyProvimillas(AmountProvimillas amountProvimillas) {
        boolean enable = false;

        if (amountProvimillas.getProvimillas() > 0) {
            enable = true;
            paymentMethodCollapsibleUnit.setProvimillasValue(amountProvimillas.getProvimillas(), amountProvimillas.getAmountProvimillas());
        }

        paymentMethodCollapsibleUnit.enableProvimillas(enable);
        verifyShowProvimillas(false);
    }

    /**
     * Clears any earlier commission and sets the currency label, then opens the confirmation
     * fragment with this process id, so both screens share the same process.
     */
    private void continueOperation() {
        closeKeyboard();
        DigitelRechargeOperationProcess process = getProcess();


        if (process != null) {
            // Set before navigating so the units are closed when this form resumes.
            closeCollapse = true;

            process.setComission(null);
            process.setComissionCurrency("Bs.");


            navigateToFragment(DigitelRechargeConfirmationFragment.
                    newInstance(process.getId()));
        }
    }


    /**
     * The operator code is fixed; the reply is handled in the amounts branch of
     * onNotificationPosted. Without a toolbox no request is sent.
     */
    public void invokeRetrieveAmountsDigitelOperation() {
        ToolBox toolBox = getToolBox();

        if (toolBox != null) {
            String codeOperator = "029";
            RetrieveAmountsMovistarAndDigitelXmlOperation operation = new RetrieveAmountsMovistarAndDigitelXmlOperation(toolBox, codeOperator);
            invokeOperation(operation);
        }
    }


    /**
     * The accept button runs validation and may go on to confirmation; the contact button opens
     * the phone contact flow.
     */
    @Override
    public void onClick(View view) {
        if (view == acceptButton) {
            doInvokeOperationSimulation();
        } else if (view == contactSelectorButton) {
            readPhoneContacts();
        }
    }

    /**
     * Sends a tracing event when the form is being left.
     */
    @Override
    public void onClosing() {
        traceUserInteraction("appStandaloneAbortTransferData");
    }

    /**
     * Opens the frequents dialog right away when the process already holds the list. Otherwise it
     * fetches the list, and the reply handler opens the dialog.
     */
    @Override
    public void onVerifyCard() {
        DigitelRechargeOperationProcess process = getProcess();

        if (process != null) {
            if (process.requiresServicesContactsRetrieval()) {
                showProgressIndicator();
                process.invokeRetrieveAccountsContactsOperation(true);
            }
            else {
                showContactListDialogFragment();
            }
        }
    }

    /**
     * Builds a new dialog on each call and gives the mobile unit its selection and action
     * callbacks, so a chosen frequent fills the number field. Does nothing without a fragment
     * manager.
     */
    private void showContactListDialogFragment() {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            contactListDialogFragment = ContactListToServicesFragment.newInstance();
            contactListDialogFragment.setContactSelectedListener(mobileCollapsibleUnit);
            contactListDialogFragment.setContactActionListener(mobileCollapsibleUnit);
            contactListDialogFragment.setType(Contact.ContactType.DIGITEL);
            contactListDialogFragment.show(manager, ContactListToServicesFragment.TAG);
        }
    }

    @Override
    public void onContactListButtonClicked() {

    }

    /**
     * Any toggle of the provimillas switch recomputes which payment choices are shown.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        verifyShowProvimillas(false);
    }

    /**
     * Decides how the payment unit looks from the provimillas switch and the typed amount, then
     * stores the switch state in the process and the unit. firstCall is true only from
     * onFormInitialization.
     */
    private void verifyShowProvimillas(boolean firstCall){
        DigitelRechargeOperationProcess process = getProcess();

        if(process!=null) {
            Switch provimillasSwitch = paymentMethodCollapsibleUnit.getProvimillasSwitch();
            boolean isChecked = provimillasSwitch.isChecked();
            List<Card> card = process.getSourceCard(getSession());
            boolean hascards = card != null && card.size() > 0;
            if(isChecked) {
                double calculateAmountProvimillas = process.getAmountProvimillas();
                // Parses the raw field text, unlike changeValueSelected, which uses getDecimal().
                String amountAux = amountCollapsibleUnit.getAmountEditText().getEditableText().toString();
                if (!amountAux.isEmpty()) {
                    double amount = Double.parseDouble(amountAux);
                    int showAccountCard = 0;
                    // Example: provimillas 60 and amount 50 pass 8. With amount 100, or no
                    // provimillas value, the account button is checked and 0 is passed.
                    if (calculateAmountProvimillas > 0d && amount > 0d && calculateAmountProvimillas >= amount) {
                        showAccountCard = 8;
                    } else {
                        paymentMethodCollapsibleUnit.checkAccountButton();
                    }
                    paymentMethodCollapsibleUnit.showAccountCard(showAccountCard, hascards, firstCall);
                } else {
                    amountCollapsibleUnit.showAmountError();
                    provimillasSwitch.setChecked(false);
                }
                // The card choice is hidden whenever the switch is on, whatever the amount.
                paymentMethodCollapsibleUnit.hideCard();
            }
            else {
                paymentMethodCollapsibleUnit.showAccountCard(0, hascards, firstCall);
            }
            process.setIsProvimillas(isChecked);
            paymentMethodCollapsibleUnit.setIsProvimillas(isChecked);
        }
    }

    /**
     * Callback from the payment unit when the user switches between account and card; it only
     * updates isAccount.
     */
    @Override
    public void changeAccountCardSelected(boolean value) {
        DigitelRechargeOperationProcess process = getProcess();
        if(process!=null) {
            process.setIsAccount(value);
        }
    }

    /**
     * The contact's id is used as the phone number and its name as the alias; the ordering account
     * passed is empty. The flag set here is cleared again in onOperationSetupCompleted.
     */
    public void onEditButtonClicked(Contact id) {
        String CellPhone = id.getId();
        String alias = id.getName();
        String ctaOrdenante = "";
        DigitelRechargeOperationProcess process = getProcess();

        Bundle bundle = new Bundle();
        UpdateFrequentDigitelRechargeProcess updateProcess =  UpdateFrequentDigitelRechargeProcess.newInstance(getBaseActivity(), ctaOrdenante, CellPhone, alias);

        process.navigateToNextFragment(true);
        UpdateFrequentDigitelRechargeFormFragment.loadBundleFromArguments(bundle, updateProcess.getId());

        // The bundle holds the update process id, and the operation type is passed by its ordinal.
        // Request code 1780 matches the result code checked in onActivityResult.
        Intent iOp = new Intent(getBaseActivity(), OperationActivity.class);
        iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", bundle);
        iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE", OperationActivity.OperationType.EDIT_FREQUENT_DIGITEL_RECHARGE.ordinal());

        startActivityForResult(iOp, 1780);
    }

    /**
     * Sends the delete for the contact's number and alias, with progress on the form; the reply is
     * handled in the delete branch of onNotificationPosted.
     */
    public void onDeleteButtonClicked(Contact id) {
        manualFrequent = true;
        showProgressIndicator();
        String CellPhone = id.getId();
        String alias = id.getName();

        DeleteDigitelRechargeFrequentXmlOperation operation = new DeleteDigitelRechargeFrequentXmlOperation(getToolBox(), CellPhone, alias);
        invokeOperation(operation);
    }

    /**
     * Before Android 6.0 the permission is granted at install time, so the picker opens directly.
     * From 6.0 on it opens only once READ_CONTACTS is granted, either here or in
     * onRequestPermissionsResult.
     */
    public void readPhoneContacts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int verificarPermisoReadContacts = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS);

            if (verificarPermisoReadContacts != PackageManager.PERMISSION_GRANTED) {
                // The permission is asked for whether or not the system says a rationale should
                // be shown.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.READ_CONTACTS)) {
                    // Request code 1 leads to onRequestPermissionsResult; the picker also uses 1,
                    // but its result comes through onActivityResult.
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
                }
            } else {
                openContactPicker();
                }
        } else {
            openContactPicker();
            }
    }

    /**
     * Lets the user pick one phone entry; the result comes back in onActivityResult under request
     * code 1.
     */
    private void openContactPicker() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactPickerIntent, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Opens the picker only when the single requested permission is granted. A denial goes to
        // the base class, and other request codes are not handled here.
        if (requestCode == 1) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openContactPicker();
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

}
