/*
 * Runs a form for a mobile phone recharge in which three collapsible units collect the destination
 * number, the amount and the payment method. Their values are copied into the process returned by
 * getProcess before validation and before moving to the confirmation screen. On creation the
 * fragment asks the server for the allowed amount range and multiple; the answer, like every other
 * server reply here, arrives in onNotificationPosted and is told apart by operation id. Opening
 * the payment unit checks the amount and fetches the provimillas split for it, using a per-amount
 * cache on the process before going to the server. The flags isDelay, closing_method_payment and
 * closeCollapse carry state between these asynchronous callbacks.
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
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.units.AmountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.MethodPaymentCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.MobileNumberCollapsibleUnit;
import com.rensatec.buzz.model.AmountProvimillas;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.frequents.UpdateFrequentMovistarRechargeFormFragment;
import com.rensatec.buzz.modules.frequents.operations.DeleteMovistarRechargeFrequentXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentMovistarRechargeProcess;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveAmountsMovistarAndDigitelXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveProvimillasValueXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveServicesFrequentsXmlOperation;
import com.rensatec.buzz.modules.service_payments.processes.MovistarRechargeProcess;
import com.rensatec.buzz.modules.transfers.ContactListDialogFragment;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for clicks, the contact-list and verify buttons, the
 * provimillas switch and the process amount-option event, so every user and process callback ends
 * up in this class.
 */
public class MovistarRechargeFormFragment extends BaseTransferOperationFormFragment<MovistarRechargeProcess> implements View.OnClickListener, ContactListToServicesFragment.ContactListButtonClicked, ContactListToServicesFragment.VerifyButtonClicked, CompoundButton.OnCheckedChangeListener, MovistarRechargeProcess.EventAmountOption {

    public static final String TAG = MovistarRechargeFormFragment.class.getName();
    /**
     * These tags key the destination, amount and source units when onFormViewCreated binds each
     * unit to its part of the layout.
     */
    public static final String AMOUNT_UNIT_TAG = TAG + ".Amount";
    public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";
    public static final String SOURCE_UNIT_TAG = TAG + ".Source";

    /**
     * The three units are built in onCreate and handed to the base class there, so they exist
     * before any base lifecycle callback reaches this fragment.
     */
    private MobileNumberCollapsibleUnit cellPhoneCollapsibleUnit;
    private MethodPaymentCollapsibleUnit methodPaymentCollapsibleUnit;
    private AmountCollapsibleUnit amountCollapsibleUnit;

    /**
     * Set when validation answers REQUEST_PROVIMILLA. While it is true, changeValueSelected does
     * not open the amount unit, and the next provimillas response validates and continues to
     * confirmation by itself before clearing the flag.
     */
    boolean isDelay = false;
    boolean manualFrequent =false;
    /**
     * Raised when the payment unit is opened with an invalid amount, so that onClosing reopens the
     * amount unit once the payment unit reports it is closing.
     */
    boolean closing_method_payment =false;
    /**
     * Set just before navigating to confirmation; onResume then folds all three units when the
     * user comes back and clears the flag so the folding happens only once.
     */
    private boolean closeCollapse = false;

    @ViewById(R.id.contactSelectorButton)
    private ImageButton contactSelectorButton;
    /**
     * Replaced on each call to showContactListDialogFragment. The delete and frequents responses
     * talk to whichever dialog instance was created last.
     */
    private ContactListToServicesFragment contactListDialogFragment;

    /**
     * These three values are filled from the amounts response (index 0, 1 and 2 of its list) and
     * stay null until it arrives. They feed the helper text and the amount error messages in
     * showError.
     */
    private String amountMovistarMin;
    private String amountMovistarMax;
    private String multiplo;

    /**
     * Delegates to the generic base factory, which ties the new fragment to the process with the
     * given id.
     */
    public static MovistarRechargeFormFragment newInstance(final String processId) {
        return newInstance(MovistarRechargeFormFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_movistar_recharge;
    }

    @Override
    public String getTitle(final Resources resources) {
        return getString(R.string.movistar_recharge);
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * The units must exist before super.onCreate because they are passed into it. The amounts
     * request then goes out, and the progress indicator shown here is hidden by both the success
     * and the error branch of the amounts response.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.cellPhoneCollapsibleUnit = new MobileNumberCollapsibleUnit(R.id.cellDestinationCollapsibleComponent, this, false, this);
        this.amountCollapsibleUnit = new AmountCollapsibleUnit(R.id.amountCollapsibleComponent, this, false);
        this.methodPaymentCollapsibleUnit = new MethodPaymentCollapsibleUnit(R.id.sourceCollapsibleComponent, this);

        // Sets the tracing event name reported when the contacts book is used from the phone unit.
        cellPhoneCollapsibleUnit.setupTracingEvents("appStandaloneTransferContactsBook");
        super.onCreate(savedInstanceState, cellPhoneCollapsibleUnit, amountCollapsibleUnit, methodPaymentCollapsibleUnit);
        // Only this request fills the min, max and multiple fields. Until its response arrives,
        // the helper text and the amount error messages are built without those values.
        invokeRetrieveAmountsMovistarOperation();
        showProgressIndicator();
    }

    /**
     * Each resume sends the screen's navigation path to tracing, then folds the units if the user
     * is returning from the confirmation screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        final Session session = getSession();
        ArrayList<String> path = new ArrayList<>();
        path.add("inicio");
        path.add("login");
        path.add("pagos de servicios");
        path.add("recarga movistar");
        ToolsTracing.sendDate(path, session);
        if (closeCollapse) {
            cellPhoneCollapsibleUnit.close();
            amountCollapsibleUnit.close();
            methodPaymentCollapsibleUnit.close();
            closeCollapse=false;
        }
    }

    /**
     * Called by the process through EventAmountOption, and also from showError for
     * REQUEST_PROVIMILLA. The passed value does not affect the result; the amount unit opens only
     * when a process exists and isDelay is false.
     */
    @Override
    public void changeValueSelected(Double aDouble) {
        MovistarRechargeProcess trans = getProcess();
        if(trans != null) {
            if (!isDelay)
                amountCollapsibleUnit.open();
        }
    }

    /**
     * Binds each unit to its tag and title, gives the payment unit the process's source accounts,
     * writes the amount helper text and hooks up the accept and contact buttons.
     */
    @Override
    public void onFormViewCreated() {
        // Stays null when there is no process, and in that case the payment unit is set up with a
        // null account list.
        List<BankAccount> sourceAccounts = null;

        MovistarRechargeProcess trans = getProcess();
        if(trans != null) {
            sourceAccounts = trans.getSourceAccounts(getSession());
        }

        if(cellPhoneCollapsibleUnit != null) {
            this.cellPhoneCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(R.string.celular_title));
        }
        if(amountCollapsibleUnit != null) {
            this.amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, getString(R.string.amount_title));
        }
        if(methodPaymentCollapsibleUnit != null) {
            this.methodPaymentCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.payment_method_title), sourceAccounts, this);
        }

        final View rootView = getView();
        if(rootView != null) {
            final View view = rootView.findViewById(R.id.mssg01);
            // The helper arguments are multiple, min and max, in that order. On a first creation
            // they can still be null here, and the same text is written again when the amounts
            // response arrives.
            Mssg01Item.setData(view, getString(R.string.digitel_recharge_amount_helper, multiplo, amountMovistarMin, amountMovistarMax));
        }

        if(acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }


        if(contactSelectorButton != null) {
            this.contactSelectorButton.setOnClickListener(this);
        }

    }


    /**
     * Copies values already stored in the process back into the units. Each value is applied only
     * when it is present, so a fresh process leaves the units as they are; onFormRestoration
     * reuses this.
     */
    @Override
    public void onFormInitialization() {
        final Session session = getSession();
        final String cellnumber;
        final String areCode;
        final Double amountT;
        final String provimillasNumber;
        final String provimillasValue;
        final String sourceProductId;

        MovistarRechargeProcess navigable = getProcess();
        if (navigable != null && session != null) {

            cellnumber = navigable.getNumTelefono();
            areCode = navigable.getCodeMobileNumber();
            amountT = navigable.getAmount();

            provimillasNumber= navigable.getCantPuntos();
            provimillasValue =  navigable.getMonPuntos();

            sourceProductId = navigable.getSourceAccountId();

            // The number is restored only when both the number and its area code are non-empty,
            // because the unit takes them together.
            if (!TextUtils.isEmpty(cellnumber) && !TextUtils.isEmpty(areCode) && this.cellPhoneCollapsibleUnit != null) {
                this.cellPhoneCollapsibleUnit.updateMobileNumber(cellnumber, areCode);
            }

            if(amountT != null && amountCollapsibleUnit != null) {
                amountCollapsibleUnit.setAmount(amountT);
            }

            if (!TextUtils.isEmpty(provimillasNumber) && this.methodPaymentCollapsibleUnit != null) {
                this.methodPaymentCollapsibleUnit.setProvimillasNumber(provimillasNumber);
            }

            if (!TextUtils.isEmpty(provimillasValue) && this.methodPaymentCollapsibleUnit != null) {
                this.methodPaymentCollapsibleUnit.setProvimillasValue(provimillasValue);
            }

            // The saved id is resolved against the session account list so that the payment unit
            // receives the account object rather than the id.
            if (!TextUtils.isEmpty(sourceProductId)) {
                final BankAccountList bankAccountList = session.getBankAccountList();
                if(bankAccountList != null) {
                    final BankAccount product = bankAccountList.getAccountFromAccountIdentifier(sourceProductId);
                    if (this.methodPaymentCollapsibleUnit != null) {
                        this.methodPaymentCollapsibleUnit.setProduct(product);
                    }
                }
            }
        }
    }


    /**
     * Only interaction with the payment unit changes which source is needed, so only that unit
     * triggers verifyShowProvimillas.
     */
    @Override
    public void onCollapsibleUnitUserInteraction(BaseCollapsibleUnit unit) {
        if(unit.equals(methodPaymentCollapsibleUnit)){
           verifyShowProvimillas();
        }
    }

    /**
     * When the payment unit opens, the amount is validated first. If it is valid, the provimillas
     * split for that exact amount is taken from the cache when present and otherwise requested
     * from the server. For example, 50.0 already cached goes straight to verifyProvimillas, while
     * 60.0 not yet cached calls invokeRetrieveProvimillas, and its response later adds 60.0 to the
     * cache. If no amount has been entered, nothing happens.
     */
    @Override
    public void onOpening(BaseCollapsibleUnit unit) {
        if (unit.equals(methodPaymentCollapsibleUnit)) {
            MovistarRechargeProcess trans = getProcess();
            Double amountT = amountCollapsibleUnit.getAmount();
            if (trans != null && amountT != null) {
                MovistarRechargeProcess.ValidationResult code = trans.validateAmount(amountT);
                if (code == MovistarRechargeProcess.ValidationResult.OK) {
                    ArrayList<AmountProvimillas> cache = trans.getCacheAmountProvimillas();
                    AmountProvimillas cached = null;
                    for (AmountProvimillas item : cache) {
                        // The match uses Double.equals on the parsed amount, so 50 and 50.0 match
                        // but two values that differ in any digit do not.
                        if (item.getAmount().equals(amountT)) {
                            cached = item;
                            break;
                        }
                    }
                    if (cached != null) {
                        verifyProvimillas(cached);
                    } else {
                        trans.invokeRetrieveProvimillas(amountT);
                    }
                } else {
                    // If the amount is invalid, the phone and payment units are folded, the flag
                    // is raised so onClosing can bring the user back to the amount unit, the error
                    // is shown, and the switch state is recomputed.
                    cellPhoneCollapsibleUnit.close();
                    methodPaymentCollapsibleUnit.close();
                    closing_method_payment = true;
                    showError(code);
                    verifyShowProvimillas();
                }
            }
        }
    }

    /**
     * Reacts only while closing_method_payment is set and only to the payment unit. Clearing the
     * flag makes the amount unit reopen once, not every time a unit closes.
     */
    @Override
    public void onClosing(BaseCollapsibleUnit unit) {
        if (closing_method_payment){
            if (unit instanceof MethodPaymentCollapsibleUnit) {
                amountCollapsibleUnit.open();
                closing_method_payment =false;
            }
        }
    }

    /**
     * Restoration refills the units from the process the same way as the first initialization.
     */
    @Override
    protected void onFormRestoration() {
        manualFrequent =false;
        onFormInitialization();
    }

    /**
     * When setup completes, the navigate flag on the process is read and, if it is set, reset to
     * false. onEditButtonClicked is the place that sets it to true.
     */
    @Override
    public void onOperationSetupCompleted() {
        final MovistarRechargeProcess movistarRechargeProcess = getProcess();
        if (movistarRechargeProcess != null) {
            if(movistarRechargeProcess.navigateToNextFragment()){
                movistarRechargeProcess.navigateToNextFragment(false);
            }
        }
    }

    /**
     * Copies the form into the process and then runs the full process validation. It returns true
     * only for OK; any other result is shown through showError and yields false. With no process
     * it returns false and shows nothing.
     */
    private boolean validateFields() {
        boolean result = false;

        final MovistarRechargeProcess navigable = getProcess();
        if(navigable != null) {
            // Copying must come before validate, which checks the process fields and not the
            // units.
            setProcessData(navigable);

            final MovistarRechargeProcess.ValidationResult code = navigable.validate();
            if (code == MovistarRechargeProcess.ValidationResult.OK) {
                result = true;
            }
            else {
                showError(code);
            }
        }

        return result;
    }

    /**
     * Writes the phone, amount and source choice into the process. The origin title and source
     * account depend on the provimillas switch and on whether provimillas cover the whole amount.
     * If any unit is null, the process is left unchanged.
     */
    private void setProcessData(final MovistarRechargeProcess navigable) {
        if(navigable != null && cellPhoneCollapsibleUnit != null && amountCollapsibleUnit != null && methodPaymentCollapsibleUnit != null ) {
            final String cellnumber = cellPhoneCollapsibleUnit.getMobileNumber();
            final String codeMobileNumber = cellPhoneCollapsibleUnit.getCodeMobileNumber();
            // With no edited amount, 0.0 is stored, and validation then reports the amount
            // problem.
            Double amount = 0.0;
                if (this.amountCollapsibleUnit.getEditedAmount() != null) {
                    amount = amountCollapsibleUnit.getEditedAmount();
                }

            navigable.setCodeMobileNumber(codeMobileNumber);
            navigable.setNumTelefono(cellnumber);
            navigable.setDestinationTitle(cellnumber);
            navigable.setAmount(amount);

            // Defaults a missing provimillas amount to 0.0 so that the comparison below never
            // unboxes null.
            if (navigable.getAmountProvimillas()==null){
                navigable.setAmountProvimillas(0.0);
            }
            String originTitle;
            if (navigable.getIsProvimillas()) {
                // Example: an amount of 100 with 40 covered by provimillas means 100 > 40, so an
                // account pays the rest. The title becomes the account name plus the provimillas
                // label, and isAccount is set. With 100 covered, only the provimillas label is
                // used, though any selected account id is still stored.
                if (navigable.getAmount() > navigable.getAmountProvimillas()) {
                    final BankAccount product = this.methodPaymentCollapsibleUnit.getProduct();
                    String identifier = null;
                    if (product != null) {
                        identifier = product.getProductId();
                    }
                    originTitle = BankAccountUtils.getFriendlyName(product) + " " + getString(R.string.provimillas);
                    navigable.setSourceAccountId(identifier);
                    navigable.setIsAccount(true);
                } else {
                    originTitle = getString(R.string.provimillas);
                    final BankAccount product = this.methodPaymentCollapsibleUnit.getProduct();
                    String identifier = null;
                    if (product != null) {
                        identifier = product.getProductId();
                    }
                    navigable.setSourceAccountId(identifier);
                }
            } else {
                navigable.setAmountProvimillas(0.0);
                navigable.setCantProvimillas(0);
                final BankAccount product = this.methodPaymentCollapsibleUnit.getProduct();
                String identifier = null;
                if (product != null) {
                    identifier = product.getProductId();
                }
                originTitle = BankAccountUtils.getFriendlyName(product);
                navigable.setSourceAccountId(identifier);
            }
            navigable.setOriginTitle(originTitle);

            Double amountAux = 0.0;
            Double amountProvimillas = 0.0;

            navigable.setPoints(Double.valueOf(Math.ceil(amountAux)).intValue());
            navigable.setUseProvimillas(amountProvimillas);
        }
    }

    /**
     * Maps each validation result to a user message and marks the unit that holds the bad field:
     * area code and number go to the phone unit, amounts to the amount unit, and accounts and
     * balances to the payment unit.
     */
    private void showError(final MovistarRechargeProcess.ValidationResult code) {
        switch(code) {
            case EMPTY_AREA_CODE:{
                showErrorMessage(null,getString(R.string.empty_area_code));
                cellPhoneCollapsibleUnit.showCodeMobileNumberError();
                break;
            }
            case INVALID_AREA_CODE_LENGHT:{
                showErrorMessage(null,getString(R.string.code_area_invalid_length));
                cellPhoneCollapsibleUnit.showCodeMobileNumberError();
                break;
            }
            case INVALID_AREA_CODE:{
                showErrorMessage(null,getString(R.string.invalid_area_code_mobile));
                cellPhoneCollapsibleUnit.showCodeMobileNumberError();
                break;
            }
            case MISSING_AMOUNT:{
                showErrorMessage(null,getString(R.string.ct002));
                amountCollapsibleUnit.showAmountError();
                break;
            }
            case MISSING_METHOD_OF_PAYMENT:{
                showErrorMessage(null,getString(R.string.missing_method_of_payment));
                methodPaymentCollapsibleUnit.showEmptyProductError();
                break;
            }
            case MISSING_CELL_PHONE: {
                showErrorMessage(null, getString(R.string.missing_cell_phone));
                cellPhoneCollapsibleUnit.showMobileNumberError();
                break;
            }
            case INVALID_CELL_PHONE: {
                showErrorMessage(null, getString(R.string.phone_number_invalid_length));
                cellPhoneCollapsibleUnit.showMobileNumberError();
                break;
            }
            case MISSING_SOURCE_ACCOUNT: {
                showErrorMessage(null, getString(R.string.missing_form_account_payment));
                methodPaymentCollapsibleUnit.showProductError();
                break;
            }
            case INVALID_SOURCE_ACCOUNT: {
                showErrorMessage(null, getString(R.string.msg002));
                methodPaymentCollapsibleUnit.showProductError();
                break;
            }
            case INVALID_AMOUNT:{
                showErrorMessage(null,getString(R.string.ct002));
                amountCollapsibleUnit.showAmountError();
                break;
            }
            case SMALLER_AMOUNT:{
                // The min and max shown come from the amounts response and are inserted into the
                // message templates as they arrived.
                showErrorMessage(null,String.format(getString(R.string.ct026),amountMovistarMin));
                amountCollapsibleUnit.showAmountError();
                break;
            }
            case GREATER_AMOUNT:{
                showErrorMessage(null,String.format(getString(R.string.ct027),amountMovistarMax));
                amountCollapsibleUnit.showAmountError();
                break;
            }
            case MULTIPLO_AMOUNT: {
                // Uses the same multiple, min and max arguments as the helper text so that both
                // messages agree.
                showErrorMessage(null, getString(R.string.ct032, multiplo, amountMovistarMin, amountMovistarMax));
                amountCollapsibleUnit.showAmountError();
                break;
            }
            case INVALID_AMOUNT_TRANSFER: {
                final Double amount = 1.0;
                // The message is built by the shared Tools helper from the session and an amount
                // of 1.0.
                final String message02 = Tools.getSmallerAmountErrorMessageForProducts(getSession(), amount);
                showErrorMessage(null, message02);
                amountCollapsibleUnit.showAmountError();
                break;
            }
            case INSUFFICIENT_BALANCE: {
                showErrorMessage(null, getString(R.string.ct023));
                methodPaymentCollapsibleUnit.showProductError();
                break;
            }
            case SMALLER_BALANCE: {
                showErrorMessage(null, getString(R.string.ct023));
                methodPaymentCollapsibleUnit.showProductError();
                break;
            }
            // No message is shown for this result. isDelay is set so that changeValueSelected
            // keeps the amount unit closed, and the provimillas response then resumes the
            // submission. There is no break, but this is the last case in the switch.
            case REQUEST_PROVIMILLA: {
                MovistarRechargeProcess trans = getProcess();
                if (trans != null) {
                    isDelay = true;
                    changeValueSelected(trans.getAmount());
                }
            }
        }
    }

    /**
     * Closes the keyboard and sets closeCollapse so the units are folded when the user comes back.
     * The confirmation fragment is created from the same process id, so both screens share one
     * process.
     */
    private void continueOperation(){
        closeKeyboard();
        final MovistarRechargeProcess navigable = getProcess();
        if(navigable != null) {
            closeCollapse = true;
            navigateToFragment(MovistarRechargeConfirmationFragment.newInstance(navigable.getId()));
        }
    }


    /**
     * Sends the amounts request for the operator code below. The response is handled in
     * onNotificationPosted; nothing is sent if no toolbox is available.
     */
    public void invokeRetrieveAmountsMovistarOperation() {
        final ToolBox toolBox = getToolBox();
        if (toolBox != null) {

            final String codeOperator = "023";

            RetrieveAmountsMovistarAndDigitelXmlOperation operation = new RetrieveAmountsMovistarAndDigitelXmlOperation(toolBox, codeOperator);
            invokeOperation(operation);
        }
    }

    /**
     * If the process says contacts must be fetched first, it shows progress and starts that
     * request. Otherwise it opens the contact dialog right away with the data already loaded.
     */
    @Override
    public void onContactListButtonClicked() {
        final MovistarRechargeProcess navigable = getProcess();
        if(navigable!=null) {
            if (navigable.requiresAccountsContactsOtherBanksRetrieval()) {
                showProgressIndicator();
                navigable.invokeRetrieveServicesPaymentContactsOperation(true);
            } else {
                showContactListDialogFragment();
            }
        }
    }

    /**
     * A new dialog is created on each call, with the phone unit as both the selection and the
     * action listener, so a picked or edited contact lands directly in the destination field.
     */
    private void showContactListDialogFragment() {
        FragmentManager fm = getFragmentManager();
        if(fm != null) {
            contactListDialogFragment = ContactListToServicesFragment.newInstance();
            contactListDialogFragment.setContactSelectedListener(cellPhoneCollapsibleUnit);
            contactListDialogFragment.setContactActionListener(cellPhoneCollapsibleUnit);
            contactListDialogFragment.setType(Contact.ContactType.MOVISTAR_RECHARGE);
            contactListDialogFragment.show(fm, ContactListDialogFragment.TAG);
        }
    }

    /**
     * The accept button sends a tracing step and moves on only after validateFields succeeds. The
     * contact button goes through the device contact permission flow.
     */
    @Override
    public void onClick(final View v) {
        if(v == this.acceptButton) {
            if (validateFields()) {
                ToolsTracing.sendOperationStepAction(1, "paso1:datos telefono", "operaciones;operaciones:pago de servicios+recarga movistar");
                continueOperation();
            }
        }
        else if(v == this.contactSelectorButton) {
            readPhoneContacts();
        }
    }

    /**
     * Reports to tracing that the user left the form before finishing.
     */
    @Override
    public void onClosing() {
        traceUserInteraction("appStandaloneAbortTransferData");
    }

    /**
     * Handles server replies by operation id. In each branch the parsed document must be of the
     * expected type, and an error code of "0" means success.
     */
    @Override
    protected void onNotificationPosted(final String notification, final Object response) {
        super.onNotificationPosted(notification, response);
        if(RetrieveAmountsMovistarAndDigitelXmlOperation.OPERATION_ID.equals(notification)) {
            final DocumentParser document = DocumentParserResponse.getDocumentParser(response);
            if(document instanceof RetrieveAmountsMovistarAndDigitelXmlOperation) {
                final RetrieveAmountsMovistarAndDigitelXmlOperation operation = (RetrieveAmountsMovistarAndDigitelXmlOperation)document;
                final MovistarRechargeProcess trans = getProcess();
                if (trans != null) {
                    if (operation.getErrorCode().equals("0")) {
                        hideProgressIndicator();
                        // The amounts list must hold at least three entries: min at index 0, max
                        // at index 1 and multiple at index 2. The same list is also stored on the
                        // process for its own amount checks.
                        amountMovistarMin = operation.getAmountsList().get(0);
                        amountMovistarMax = operation.getAmountsList().get(1);
                        multiplo = operation.getAmountsList().get(2);
                        trans.setAmountMovistarList(operation.getAmountsList());

                        final View rootView = getView();
                        if (rootView != null) {
                            final View view = rootView.findViewById(R.id.mssg01);
                            Mssg01Item.setData(view, getString(R.string.digitel_recharge_amount_helper, multiplo, amountMovistarMin, amountMovistarMax));
                        }

                    } else {
                        hideProgressIndicator();
                        String result = operation.getErrorCodeMessage();
                        showErrorMessage(null, result);
                    }
                }
            }
        }
        else if(RetrieveProvimillasValueXmlOperation.OPERATION_ID.equals(notification)) {
            final DocumentParser document = DocumentParserResponse.getDocumentParser(response);
            if(document instanceof RetrieveProvimillasValueXmlOperation) {
                final RetrieveProvimillasValueXmlOperation operation = (RetrieveProvimillasValueXmlOperation)document;
                final MovistarRechargeProcess trans = getProcess();
                if (trans != null) {
                    // A successful provimillas reply updates the process and caches the split
                    // under its amount so that later openings skip the request. The switch is
                    // enabled only when the provimillas count is above 0; for example, a count of
                    // 0 keeps it disabled and the value label unchanged.
                    if (operation.getErrorCode().equals("0")) {

                        trans.setAmount(operation.getAmount());
                        trans.setAmountProvimillas(operation.getMontProvimillas());
                        trans.setCantProvimillas(operation.getCantProvimillas());
                        trans.addAmountProvimillas(new AmountProvimillas(operation.getAmount(), operation.getMontProvimillas(), operation.getCantProvimillas()));
                        boolean enable = false;
                        if (trans.getCantProvimillas().intValue() > 0) {
                            enable = true;
                            this.methodPaymentCollapsibleUnit.setProvimillasValue(trans.getCantProvimillas(), trans.getAmountProvimillas());
                        }
                        this.methodPaymentCollapsibleUnit.enableProvimillas(enable);
                        verifyShowProvimillas();
                        // This closes the loop begun by REQUEST_PROVIMILLA. After the data
                        // arrives, the form is validated again and, if it passes, goes to
                        // confirmation without another tap.
                        if (isDelay) {
                            isDelay = false;
                            if (validateFields()) {
                                continueOperation();
                            }
                        }

                    } else {
                        String result = operation.getErrorCodeMessage();
                        showErrorMessage(null, result);
                    }

                }
            }
        }else if(DeleteMovistarRechargeFrequentXmlOperation.OPERATION_ID.equals(notification)) {
            final DocumentParser document = DocumentParserResponse.getDocumentParser(response);
            if(document instanceof DeleteMovistarRechargeFrequentXmlOperation) {
                final DeleteMovistarRechargeFrequentXmlOperation deleteDigitelAssociationXmlOperation = (DeleteMovistarRechargeFrequentXmlOperation)document;
                // The finished delete operation is reset before its result is shown. On success a
                // message is shown in the dialog and the frequents list is fetched again.
                resetCurrentOperation(deleteDigitelAssociationXmlOperation);
                if(deleteDigitelAssociationXmlOperation.getErrorCode().equals("0")){
                    if(contactListDialogFragment != null) {
                        contactListDialogFragment.showSuccessMessage("",getString(R.string.delete_frequent_sucess));
                    }
                    doInvokeFrequents();
                }else{
                    contactListDialogFragment.showErrorMessage("", deleteDigitelAssociationXmlOperation.getErrorCodeMessage());
                }
            }
        }else if(RetrieveServicesFrequentsXmlOperation.OPERATION_ID.equals(notification)) {
            final DocumentParser document = DocumentParserResponse.getDocumentParser(response);
            if(document instanceof RetrieveServicesFrequentsXmlOperation) {
                final RetrieveServicesFrequentsXmlOperation retrieveServicesFrequentsXmlOperation = (RetrieveServicesFrequentsXmlOperation)document;
                // The reply decides whether to open the dialog for the first time or to refresh
                // the dialog already on screen: its adapter is rebuilt on success, or it shows the
                // server message.
                if(retrieveServicesFrequentsXmlOperation.getIsNeedShowList()) {
                    showContactListDialogFragment();
                }else{
                    contactListDialogFragment.hideProgressIndicator();
                    if (retrieveServicesFrequentsXmlOperation.getErrorCode().equals("0")) {
                        contactListDialogFragment.reconstructAdapter();
                    }else{
                        contactListDialogFragment.showErrorMessage("", retrieveServicesFrequentsXmlOperation.getErrorCodeMessage());
                    }
                }
            }
        }
    }

    /**
     * Shows progress inside the dialog and reloads contacts with false, so the reply refreshes the
     * open dialog instead of opening a new one.
     */
    private void doInvokeFrequents() {
        contactListDialogFragment.showProgressIndicator();
        final MovistarRechargeProcess navigable = getProcess();
        if(navigable!=null){
            navigable.invokeRetrieveAccountsContactsOperation(false);
        }
    }

    /**
     * Mirrors onContactListButtonClicked, but uses the services-contacts check and fetches with
     * true, so the reply opens the dialog.
     */
    @Override
    public void onVerifyCard() {
        final MovistarRechargeProcess navigable = getProcess();
        if(navigable!=null){
            if(navigable.requiresServicesContactsRetrieval()) {
                showProgressIndicator();
                navigable.invokeRetrieveAccountsContactsOperation(true);
            }else{
                showContactListDialogFragment();
            }
        }
    }

    /**
     * Every toggle of the provimillas switch recomputes whether an account must also be chosen.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        verifyShowProvimillas();
    }

    /**
     * Decides whether the account spinner is needed. With the switch on, the typed amount is
     * looked up in the cache. If the cached provimillas amount is at least the typed amount, no
     * account is needed; for example, typing 30 with 30 cached hides the spinner, while 30 with 20
     * cached shows it. An empty amount shows an error and turns the switch off. In every case the
     * switch state read at the start is stored on the process and the unit.
     */
    private void verifyShowProvimillas(){
        MovistarRechargeProcess trans = getProcess();
        if(trans!=null){
            Switch editTextView = this.methodPaymentCollapsibleUnit.getProvimillasSwitch();
            boolean isChecked = editTextView.isChecked();
            if(isChecked){
                String amountAux = this.amountCollapsibleUnit.getAmountEditText().getEditableText().toString();
                if(!amountAux.isEmpty()) {
                    Double amount = Double.parseDouble(amountAux);
                    Double calculateAmountProvimillas = null;
                    ArrayList<AmountProvimillas> list = trans.getCacheAmountProvimillas();
                    // A match also loads that entry's amount and count into the process, so they
                    // follow the amount currently typed.
                    for(int i =0; i<list.size(); i++){
                        AmountProvimillas amountProvimillas = list.get(i);
                        if (amountProvimillas.getAmount().equals(amount)) {
                            trans.setCalculateAmountProvimillas(amountProvimillas.getAmountProvimillas());
                            calculateAmountProvimillas = amountProvimillas.getAmountProvimillas();
                            trans.setAmountProvimillas(amountProvimillas.getAmountProvimillas());
                            trans.setCantProvimillas(amountProvimillas.getProvimillas());
                            break;
                        }
                    }
                    boolean selectSource = true;
                    // If the amount is not in the cache, selectSource stays true and the spinner
                    // is shown.
                    if(calculateAmountProvimillas != null){
                        if(calculateAmountProvimillas >= amount){
                            selectSource = false;
                        }
                    }
                    trans.setSelectSource(selectSource);
                    this.methodPaymentCollapsibleUnit.showAccountsSpinner(selectSource);
                }else{
                    showError(MovistarRechargeProcess.ValidationResult.INVALID_AMOUNT);
                    amountCollapsibleUnit.showAmountError();
                    editTextView.setChecked(false);
                }
            }else{
                trans.setSelectSource(true);
                this.methodPaymentCollapsibleUnit.showAccountsSpinner(true);
            }
            trans.setIsProvimillas(isChecked);
            this.methodPaymentCollapsibleUnit.setIsProvimillas(isChecked);
        }
    }

    /**
     * Applies a cached split the same way the server reply is applied: the switch is enabled only
     * for a count above 0, then the spinner decision is recomputed.
     */
    private void verifyProvimillas(AmountProvimillas amountProvimillas){
        boolean enable = false;
        if (amountProvimillas.getProvimillas().intValue() > 0) {
            enable = true;
            this.methodPaymentCollapsibleUnit.setProvimillasValue(amountProvimillas.getProvimillas(), amountProvimillas.getAmountProvimillas());
        }
        this.methodPaymentCollapsibleUnit.enableProvimillas(enable);
        verifyShowProvimillas();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1000 is the contact picker, as is the phone unit's own picker code. The
        // chosen contact is handed to the phone unit only when the pick succeeded.
        if (resultCode == Activity.RESULT_OK && (requestCode == 1000 || requestCode == MobileNumberCollapsibleUnit.RESULT_CODE_CONTACT_PICKER)) {
            this.cellPhoneCollapsibleUnit.setContactPickerResult(data);
        }else if(resultCode == 1780){
            showProgressIndicator();
            MovistarRechargeProcess navigable = getProcess();
            navigable.invokeRetrieveAccountsContactsOperation(true);
        }
    }


    /**
     * Builds an update process for the chosen contact and marks the current process to navigate.
     * It then starts OperationActivity with that process id in the fragment bundle and the update
     * operation type, using request code 1780.
     */
    public void onEditButtonClicked(final Contact contact) {
        final MovistarRechargeProcess operation = this.getProcess();
        final Bundle bundle = new Bundle();
        UpdateFrequentMovistarRechargeProcess updateFrequentDigitelRechargeProcess = UpdateFrequentMovistarRechargeProcess.newInstance(getBaseActivity(), contact);
        operation.navigateToNextFragment(true);
        UpdateFrequentMovistarRechargeFormFragment.loadBundleFromArguments(bundle, updateFrequentDigitelRechargeProcess.getId());
        final android.content.Intent iOp = new android.content.Intent(this.getBaseActivity(), OperationActivity.class);
        iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", bundle);
        iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE", OperationActivity.OperationType.UPDATE_FREQUENT_MOVISTAR_RECHARGE.ordinal());
        startActivityForResult(iOp,1780);


    }

    /**
     * The contact id is sent as the phone number and the contact name as the alias. The reply is
     * handled in the delete branch of onNotificationPosted, which refreshes the dialog.
     */
    public void onDeleteButtonClicked(final Contact contact) {
        manualFrequent =true;
        showProgressIndicator();
        final String CellPhone = contact.getId();
        final String alias = contact.getName();

        final DeleteMovistarRechargeFrequentXmlOperation operation  = new DeleteMovistarRechargeFrequentXmlOperation(getToolBox(), CellPhone, alias);
        invokeOperation(operation);

    }

    /**
     * On Android M and above, the picker opens only after the read-contacts permission is granted.
     * Both rationale branches request the permission with code 1, which onRequestPermissionsResult
     * handles. Older versions open the picker directly.
     */
    public void readPhoneContacts(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int verificarPermisoReadContacts = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS);
            if (verificarPermisoReadContacts != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
                }
            } else {
                openContactPicker();
            }
        }else{
            openContactPicker();
        }
    }

    // Uses the request code handled in onActivityResult for picked contacts
    private void openContactPicker() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactPickerIntent, 1000);
    }

    /**
     * The picker opens only for request code 1 with exactly one granted result. A denial is passed
     * to the base class, and other request codes are ignored here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            if ((grantResults.length == 1)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                openContactPicker();
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
