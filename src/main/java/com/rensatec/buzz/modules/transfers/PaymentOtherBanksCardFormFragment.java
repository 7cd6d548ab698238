/*
 * Runs the form step of a card payment to a card at another bank. Four collapsible units (source
 * account, destination card, amount, subject) collect the input. The input is copied into the
 * shared PaymentOtherBanksCardProcess, validated there, and then either reported field by field or
 * handed on to the confirmation fragment. The process is the state shared with later steps: the
 * form refills its units from it on initialization and writes the units back into it before each
 * validation. Network results for the bank table, contact cards and frequent-card deletion arrive
 * through onNotificationPosted, which refreshes the bank spinner or the contact list dialog.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.AmountOptionCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.OtherBanksCardCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.SubjectCollapsibleUnit;
import com.rensatec.buzz.model.Bank;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.ContactList;
import com.rensatec.buzz.model.LciUtils;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveContactCardsXmlOperation;
import com.rensatec.buzz.modules.frequents.UpdateFrequentPaymentExternalCardFormFragment;
import com.rensatec.buzz.modules.frequents.operations.DeletePaymentExternalCardFrequentXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentPaymentExternalCardProcess;
import com.rensatec.buzz.modules.transfers.adapters.BankCollectionSpinnerAdapter;
import com.rensatec.buzz.modules.transfers.operations.RetrieveTablesXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.PaymentOtherBanksCardProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Implements View.OnClickListener for the accept button. It also implements
 * ContactListButtonClicked, and the destination unit is given this fragment in onCreate so its
 * contact button can reach onContactListButtonClicked.
 */
public class PaymentOtherBanksCardFormFragment extends BaseTransferOperationFormFragment<PaymentOtherBanksCardProcess> implements View.OnClickListener, ContactListDialogFragment.ContactListButtonClicked {
    /**
     * Each unit tag is built from the class name plus a suffix, so every unit's onFormViewCreated
     * receives a distinct key; TAG is what getFragmentTag returns.
     */
    public static final String SOURCE_UNIT_TAG = PaymentOtherBanksCardFormFragment.class.getName() + ".Source";
    public static final String DESTINATION_UNIT_TAG = PaymentOtherBanksCardFormFragment.class.getName() + ".Destination";
    public static final String AMOUNT_UNIT_TAG = PaymentOtherBanksCardFormFragment.class.getName() + ".Amount";
    public static final String SUBJECT_UNIT_TAG = PaymentOtherBanksCardFormFragment.class.getName() + ".Subject";
    public static final String TAG = PaymentOtherBanksCardFormFragment.class.getName();


    private AccountCollapsibleUnit sourceCollapsibleUnit;
    private OtherBanksCardCollapsibleUnit destinationCollapsibleUnit;
    private AmountOptionCollapsibleUnit amountCollapsibleUnit;
    private SubjectCollapsibleUnit subjectCollapsibleUnit;
    /**
     * Holds the dialog most recently opened by showContactListDialogFragment, so later
     * notifications (contact refresh, delete result) can update that same dialog in place.
     */
    private ContactListDialogFragment contactListDialogFragment;
    /**
     * Set true by onDeleteButtonClicked and reset to false by onFormRestoration.
     */
    boolean manualFrequent = false;
    /**
     * Set by continueOperation just before moving to the confirmation step. onResume reads it to
     * collapse all four units once when the user comes back, then clears it.
     */
    boolean closeCollapse = false;

    /**
     * Factory method.
     * Creates a new instance of {@link PaymentOtherBanksCardFormFragment} associated with
     * the supplied process id.
     *
     * @param processId the id of the process.
     * @return a new instance of {@link PaymentOtherBanksCardFormFragment}.
     */
    public static PaymentOtherBanksCardFormFragment newInstance(String processId) {
        // Delegates to the generic base factory, which receives this class literal and the id of
        // the process the form will read and write.
        return newInstance(PaymentOtherBanksCardFormFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_payment_other_banks_card;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.payment_card_other_banks);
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
        // The units are created here, before super.onCreate, because that call receives all four
        // of them.
        sourceCollapsibleUnit = new AccountCollapsibleSourceUnit(R.id.sourceCollapsibleComponent, this);
        // The destination unit receives this fragment twice; the second argument matches the
        // ContactListButtonClicked role this class implements.
        destinationCollapsibleUnit = new OtherBanksCardCollapsibleUnit(R.id.destinationCollapsibleComponent, this, this);
        amountCollapsibleUnit = new AmountOptionCollapsibleUnit(R.id.amountCollapsibleComponent, this);
        destinationCollapsibleUnit.setupTracingEvents("appStandaloneTransferContactsBook");
        subjectCollapsibleUnit = new SubjectCollapsibleUnit(R.id.subjectCollapsibleComponent, this);
        // Passes the units to the base class in source, destination, amount, subject order.
        super.onCreate(savedInstanceState, sourceCollapsibleUnit, destinationCollapsibleUnit, amountCollapsibleUnit, subjectCollapsibleUnit);
    }

    @Override
    public void onResume() {

        super.onResume();
        Session session = getSession();

        // Builds a fixed five-label navigation path and sends it with the session every time the
        // fragment resumes, not only on first display.
        ArrayList path = new ArrayList<String>();
        path.add("inicio");
        path.add("login");
        path.add("cuentas");
        path.add("operaciones");
        path.add("pago tarjetas otros bancos");

        ToolsTracing.sendDate(path, session);

        // Runs only after continueOperation set the flag, so returning from confirmation shows
        // every unit collapsed; the flag is cleared so later resumes leave the units as they are.
        if (closeCollapse) {
            sourceCollapsibleUnit.close();
            destinationCollapsibleUnit.close();
            amountCollapsibleUnit.close();
            subjectCollapsibleUnit.close();
            closeCollapse = false;
        }
    }

    @Override
    public void onFormViewCreated() {
        // Stays null when there is no process, and the source unit is then given a null account
        // list.
        List<BankAccount> sourceAccounts = null;
        PaymentOtherBanksCardProcess process = getProcess();
        if (process != null) {
            sourceAccounts = process.getSourceAccounts();
            process.setRetrieve(true);
        }

        if (sourceCollapsibleUnit != null) {
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.origin), sourceAccounts);
        }

        if (amountCollapsibleUnit != null) {
            // Preset amounts come from a resource integer array (see getAmounts), but the unit's
            // included item view is hidden right afterwards.
            List<Double> amounts = getAmounts();
            amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, getString(R.string.amount), amounts);
            amountCollapsibleUnit.getIteminclude().setVisibility(View.GONE);
        }

        if (destinationCollapsibleUnit != null) {
            // getBanks may return an empty list while it starts a download; when the download
            // arrives, updateFromRetrieveBanksResponse fills the spinner adapter this unit already
            // uses.
            List<Bank> bankList = getBanks();
            List<String> documentLetter = Tools.getDocumentLettersCompany(getResources());

            // Supplies the bank list and document letters along with three fixed integers the unit
            // uses to set up its fields.
            destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(R.string.destination), bankList, documentLetter, 19, 3, 10);
        }

        if (subjectCollapsibleUnit != null) {
            subjectCollapsibleUnit.onFormViewCreated(SUBJECT_UNIT_TAG, getString(R.string.description), 140);
        }

        // Routes the accept button to onClick, which validates the form and moves on.
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onFormRestoration() {

        // Restoring clears manualFrequent, then re-runs initialization so the units are refilled
        // from the process.
        manualFrequent = false;

        onFormInitialization();
    }

    /**
     * Returns the session's cached bank list when it is non-empty. Otherwise it starts
     * invokeRetrieveBanksOperation and returns a new empty list for now. With no session it
     * returns an empty list and sends no request.
     */
    private List<Bank> getBanks() {
        List<Bank> bankList = new ArrayList<>();

        Session session = getSession();
        if (session != null) {

            boolean hasBankList = !session.getBankList().isEmpty() ? true : false;

            if (hasBankList) {
                bankList = session.getBankList();

            } else {
                this.invokeRetrieveBanksOperation();
            }
        }

        return bankList;
    }

    @Override
    public void onFormInitialization() {
        // Stamps a fresh form id from the class name and the current time in milliseconds;
        // setProcessData later copies it into the process through setIdFormFragment.
        idFragment = PaymentOtherBanksCardFormFragment.class.getName() + "-" + System.currentTimeMillis();
        Session session = getSession();
        PaymentOtherBanksCardProcess process = getProcess();

        // Nothing is restored unless both the process and the session exist.
        if (process != null && session != null) {

            String bank = process.getSelectedBank();
            String CVV = process.getCvv();
            String holdername = process.getHolderName();
            String documentBeneficiary = process.getIdentityCardNumber();
            String cardBeneficiary = process.getCardNumber();
            Double amountT = process.getAmount();
            String description = process.getSubject();
            String sourceProductId = process.getSourceAccountId();
            String destinationAccountName = process.getAlias();

            // The stored source id is resolved against the session's account list, and the
            // resulting account is set on the source unit.
            if (!TextUtils.isEmpty(sourceProductId)) {

                BankAccountList bankAccountList = session.getBankAccountList();
                if (bankAccountList != null) {
                    BankAccount account = bankAccountList.getAccountFromAccountIdentifier(sourceProductId);
                    if (sourceCollapsibleUnit != null) {
                        sourceCollapsibleUnit.setProduct(account);
                    }
                }
            }

            // Alias and bank are restored on their own, whether or not the card data below is
            // present.
            if (!TextUtils.isEmpty(destinationAccountName)) {
                destinationCollapsibleUnit.setAlias(destinationAccountName);
            }

            if (!TextUtils.isEmpty(bank) && destinationCollapsibleUnit != null) {
                destinationCollapsibleUnit.setSelectedBank(bank);
            }

            // A stored CVV gates the rest of the card data: if the process holds no CVV, the
            // holder name, document, card number and amount are not restored even when they are
            // set.
            if (!TextUtils.isEmpty(CVV)) {
                if (destinationCollapsibleUnit != null) {
                    destinationCollapsibleUnit.setCvv(CVV);
                }

                if (!TextUtils.isEmpty(holdername) && destinationCollapsibleUnit != null) {

                    destinationCollapsibleUnit.setHolderName(holdername);
                }

                if (!TextUtils.isEmpty(documentBeneficiary) && destinationCollapsibleUnit != null) {

                    destinationCollapsibleUnit.setIdentityCardNumber(documentBeneficiary);
                }

                if (!TextUtils.isEmpty(cardBeneficiary) && destinationCollapsibleUnit != null) {

                    destinationCollapsibleUnit.setCardNumber(cardBeneficiary);
                }

                if (amountT != null && amountCollapsibleUnit != null) {
                    amountCollapsibleUnit.setAmount(amountT);
                }
            }

            // The subject is restored independently of the card data.
            if (!TextUtils.isEmpty(description) && subjectCollapsibleUnit != null) {
                subjectCollapsibleUnit.setSubject(description);
            }
        }
    }


    /**
     * Consumes the flag that onEditButtonClicked sets before launching the edit activity: when it
     * is true, it is reset to false. This method does not navigate by itself.
     */
    @Override
    public void onOperationSetupCompleted() {

        PaymentOtherBanksCardProcess process = getProcess();
        if (process != null && process.navigateToNextFragment()) {
            process.navigateToNextFragment(false);
        }
    }

    /**
     * Copies every unit into the process first, so validate() always checks current input. Any
     * result other than OK is sent to showError and yields false; with no process the result is
     * also false.
     */
    private boolean validateFields() {
        boolean validated = false;

        PaymentOtherBanksCardProcess process = getProcess();
        if (process != null) {

            setProcessData(process);

            PaymentOtherBanksCardProcess.ValidationResult result = process.validate();
            if (result == PaymentOtherBanksCardProcess.ValidationResult.OK) {
                validated = true;
            } else {

                showError(result);
            }
        }

        return validated;
    }

    private void setProcessData(PaymentOtherBanksCardProcess process) {

        // The copy is skipped entirely unless the process and the source, destination and amount
        // units exist; the subject unit is read without that check.
        if (process != null && sourceCollapsibleUnit != null && destinationCollapsibleUnit != null && amountCollapsibleUnit != null) {

            String bank = destinationCollapsibleUnit.getSelectedBank();
            String CVV = destinationCollapsibleUnit.getCvv();
            String holdername = destinationCollapsibleUnit.getHolderName();
            String documentBeneficiary = destinationCollapsibleUnit.getIdentityCardNumber();
            String documentBeneficiarytype = destinationCollapsibleUnit.getSelectedIdentityCard();
            String cardBeneficiary = destinationCollapsibleUnit.getCardNumber();
            String alias = destinationCollapsibleUnit.getAliasEditText().getText().toString();
            String descripcion = subjectCollapsibleUnit.getSubject();

            String sourceProductId;

            BankAccount sourceAccount = sourceCollapsibleUnit.getProduct();
            // The amount unit's current value is cast to Double.
            Double amount = (Double) amountCollapsibleUnit.getCurrentValue();
            // The source id and title both come from the account currently selected in the unit,
            // not from the process.
            sourceProductId = sourceAccount != null ? sourceAccount.getProductId() : null;

            String sourceTitle = BankAccountUtils.getFriendlyName(sourceAccount);
            boolean isContactFromContactList = false;
            Session session = getSession();

            if (session != null) {
                ContactList contactList = session.getCardsOtherContactsList();

                if (contactList != null) {
                    // A contact matches on the alias together with the card number passed through
                    // Tools.cleanPAN.
                    isContactFromContactList = contactList.isContactFromContactList(alias, Tools.cleanPAN(cardBeneficiary));
                }
            }

            // The alias is kept only when it is non-empty and names a known contact card.
            // Otherwise it is cleared, and the card number as typed becomes the destination title.
            // For example, alias "Home" with a card that is not in the list gives alias "" and the
            // typed number as the title.
            if (isContactFromContactList && !TextUtils.isEmpty(alias)) {
                process.setAlias(alias);
                process.setDestinationTitle(alias);
            } else {
                process.setAlias("");
                process.setDestinationTitle(cardBeneficiary);
            }

            process.setSelectedBank(bank);
            // The formatted number is kept for display, and the card number is stored with spaces
            // removed; because the LciUtils call runs last, its result is the value that remains.
            process.setFormattedCardNumber(cardBeneficiary);
            process.setCardNumber(CardUtils.removeSpaceFromFormattedCardNumber(cardBeneficiary));

            process.setCardNumber(LciUtils.removeSpaceFromFormattedCardNumber(cardBeneficiary));
            process.setCvv(CVV);
            process.setHolderName(holdername);
            process.setIdentityCardNumber(documentBeneficiary);
            process.setSelectedIdentityCard(documentBeneficiarytype);
            process.setSourceAccountId(sourceProductId);
            process.setAmount(amount);
            process.setOriginTitle(sourceTitle);
            process.setSubject(descripcion);
            // The process keeps both the form id and a reference to this fragment.
            process.setIdFormFragment(idFragment);
            process.setFormFragment(this);
        }
    }

    /**
     * Maps each validation result to one message and highlights the matching unit. INVALID_BANK
     * highlights the card number field, and any result not listed shows nothing.
     */
    private void showError(PaymentOtherBanksCardProcess.ValidationResult result) {

        PaymentOtherBanksCardProcess process = getProcess();
        Double availableBalance = null;
        Session session = getSession();
        BankAccountList bankAccountList = session != null ? session.getBankAccountList() : null;
        BankAccount sourceAccount = bankAccountList != null ? bankAccountList.getAccountFromAccountIdentifier(process.getSourceAccountId()) : null;

        availableBalance = (sourceAccount != null) ? sourceAccount.getAvailableBalance() : availableBalance;

        switch (result) {
            case MISSING_SOURCE_ACCOUNT:
                showErrorMessage(null, getString(R.string.msg002));
                sourceCollapsibleUnit.showEmptyProductError();
                break;
            case INVALID_BANK:
                showErrorMessage(null, getString(R.string.empty_destination_bank));
                destinationCollapsibleUnit.showCardNumberError();
                break;
            case INVALID_CVV:
                showErrorMessage(null, getString(R.string.empty_cvv));
                destinationCollapsibleUnit.showCvvError();
                break;
            case INVALID_HOLDER_NAME:
                showErrorMessage(null, getString(R.string.empty_holder_name));
                destinationCollapsibleUnit.showHolderNameError();
                break;
            case INVALID_DOCUMENT_BENEFICIARY:
                showErrorMessage(null, getString(R.string.empty_identity_card_card));
                destinationCollapsibleUnit.showIdentityCardNumberError();
                break;
            case INVALID_DOCUMENT_BENEFICIARY_LETTER:
                showErrorMessage(null, getString(R.string.empty_identity_card_letter));
                destinationCollapsibleUnit.showIdentityCardNumberError();
                break;
            case INVALID_CARD_BENEFICIARY:
                showErrorMessage(null, getString(R.string.empty_destination_card_other_banks));
                destinationCollapsibleUnit.showCardNumberError();
                break;
            case INVALID_CARD_BENEFICIARY_LENGHT:
                showErrorMessage(null, getString(R.string.invalid_beneficiary_card_lenght));
                destinationCollapsibleUnit.showCardNumberError();
                break;
            case INVALID_AMOUNT_BENEFICIARY:
                showErrorMessage(null, getString(R.string.ct002));
                amountCollapsibleUnit.showAmountError();
                break;
            case GREATER_AMOUNT:
                showErrorMessage(null, getString(R.string.amount_difference));
                amountCollapsibleUnit.showAmountError();
                break;
            case SMALLER_AMOUNT:
                showErrorMessage(null, getString(R.string.empty_amount));
                amountCollapsibleUnit.showAmountError();
                break;
            // The limit in this message is getMaximumAmount, which is the available balance of the
            // source account stored in the process, or null when that account cannot be found.
            case INVALID_AMOUNT:
                Double amount = getMaximumAmount();
                String message = Tools.getGreaterAmountErrorMessageForProducts(getSession(), amount);
                showErrorMessage(null, message);
                amountCollapsibleUnit.showAmountError();
                break;
            case INVALID_CVV_LENGHT:
                showErrorMessage(null, getString(R.string.invalid_cvv_leght));
                destinationCollapsibleUnit.showCvvError();
                break;
            case MISSING_SUBJECT:
                showErrorMessage(null, getString(R.string.empty_subject));
                subjectCollapsibleUnit.showSubjectError();
                break;
            default:
                break;
        }
    }

    private String calculateHint() {
        Double minimumAmount = getMinimumAmount();
        Double maximumAmount = getMaximumAmount();

        return Tools.getAmountHint(getActivity(), minimumAmount, maximumAmount);
    }

    /**
     * Returns null when there is no process or no product is selected; otherwise it returns the
     * process's minimum for the selected product id.
     */
    @CheckForNull
    public Double getMinimumAmount() {
        Double result = null;

        PaymentOtherBanksCardProcess process = getProcess();

        Product product = null;
        if (sourceCollapsibleUnit != null) {
            product = sourceCollapsibleUnit.getProduct();
        }

        if (process != null && product != null) {
            String productId = product.getProductId();

            result = process.getMinimumAmount(productId);
        }

        return result;
    }

    /**
     * Reads the source id stored in the process, not the unit's current selection, so it reflects
     * the last setProcessData call. The result is null when the session, the account list or the
     * account is missing.
     */
    @CheckForNull
    public Double getMaximumAmount() {
        Double result = null;

        Session session = getSession();
        PaymentOtherBanksCardProcess process = getProcess();
        BankAccountList bankAccountList = session != null ? session.getBankAccountList() : null;
        String sourceAccountId = process.getSourceAccountId();
        BankAccount sourceAccount = bankAccountList != null ? bankAccountList.getAccountFromAccountIdentifier(sourceAccountId) : null;

        result = sourceAccount != null ? sourceAccount.getAvailableBalance() : result;

        return result;
    }

    private void doInvokeOperationSimulation() {
        if (validateFields()) {
            continueOperation();
        }
    }

    /**
     * Hides the keyboard, flags the units to collapse on return, and opens the confirmation step
     * with the same process id, so that step reads the data just validated.
     */
    private void continueOperation() {
        closeKeyboard();
        PaymentOtherBanksCardProcess process = getProcess();

        if (process != null) {
            closeCollapse = true;
            navigateToFragment(PaymentOtherBanksCardConfirmationFragment.newInstance(process.getId()));
        }
    }

    /**
     * When the process reports that contact cards must be fetched, it shows progress and requests
     * them; onNotificationPosted then opens the dialog once the response asks for the list to be
     * shown. Otherwise the dialog opens at once.
     */
    @Override
    public void onContactListButtonClicked() {
        PaymentOtherBanksCardProcess process = getProcess();

        if (process != null) {
            if (process.requiresCardsOtherContactsRetrieval()) {
                showProgressIndicator();
                process.invokeRetrieveCardsContactsOperation(true);
            } else {
                showContactListDialogFragment();
            }
        }
    }

    /**
     * Builds a new dialog on each call. The destination unit is both its selection listener and
     * its action listener, so a picked contact fills the unit directly. With no fragment manager
     * nothing is shown, and the field keeps the previous dialog.
     */
    private void showContactListDialogFragment() {
        FragmentManager manager = getFragmentManager();
        PaymentOtherBanksCardProcess process = getProcess();

        if (manager != null) {
            contactListDialogFragment = ContactListDialogFragment.newInstance(false, true);
            contactListDialogFragment.setContactSelectedListener(destinationCollapsibleUnit);
            contactListDialogFragment.setContactActionListener(destinationCollapsibleUnit);
            contactListDialogFragment.setProcess(process);
            contactListDialogFragment.show(manager, ContactListDialogFragment.TAG);
        }
    }

    /**
     * Only the accept button is handled. Tracing of step 1 is sent only after validation passes,
     * and just before navigation.
     */
    @Override
    public void onClick(View v) {
        if (v == acceptButton) {
            if (validateFields()) {

                ToolsTracing.sendOperationStepAction(1, "paso1:datos cuentas", "operaciones;operaciones:pagos+tarjeta a otros bancos");
                continueOperation();
            }
        }
    }

    /**
     * Converts the resource integers to Doubles in the same order; for example, an entry of 500
     * becomes 500.0.
     */
    @SuppressWarnings("ConstantConditions")
    private List<Double> getAmounts() {
        int[] ammountsArray = getResources().getIntArray(R.array.payments_other_banks_card_amounts);
        List<Double> amounts = new ArrayList<Double>();

        for (int amountInt : ammountsArray) {
            Double amount = (double) amountInt;
            amounts.add(amount);
        }

        return amounts;
    }

    /**
     * Sends a tracing event when the form is closed without finishing.
     */
    @Override
    public void onClosing() {
        traceUserInteraction("appStandaloneAbortTransferData");
    }

    /**
     * Returns null and sends nothing when there is no toolbox. Otherwise it shows progress and
     * requests only the bank table; the progress is hidden when onNotificationPosted receives the
     * answer.
     */
    public XmlHttpClient.OperationInformation invokeRetrieveBanksOperation() {
        ToolBox toolbox = getToolBox();
        XmlHttpClient.OperationInformation information = null;
        if (toolbox != null) {

            showProgressIndicator();

            RetrieveTablesXmlOperation operation = new RetrieveTablesXmlOperation.RetrieveTablesXmlOperationBuilder(toolbox)
                    .setRetrieveBanks(true)
                    .createRetrieveTablesXmlOperation();

            information = invokeOperation(operation);
        }

        return information;
    }


    @Override
    protected void onNotificationPosted(String notification, Object info) {
        // Every notification hides the progress indicator first, whatever its type, and the base
        // class handles it before the checks below.
        hideProgressIndicator();
        super.onNotificationPosted(notification, info);

        // Each branch matches on the operation id and checks the parsed document type before
        // casting, so a mismatched document is ignored.
        if (RetrieveTablesXmlOperation.OPERATION_ID.equals(notification)) {
            DocumentParser document = DocumentParserResponse.getDocumentParser(info);
            if (document instanceof RetrieveTablesXmlOperation) {
                final RetrieveTablesXmlOperation response = (RetrieveTablesXmlOperation) document;
                // The bank update runs as a callback passed to processResponse, together with two
                // fixed flags for the base class.
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveBanksResponse(response);
                    }
                }, true, false);

            }
        } else if (RetrieveContactCardsXmlOperation.OPERATION_ID.equals(notification)) {
            DocumentParser document = DocumentParserResponse.getDocumentParser(info);
            if (document instanceof RetrieveContactCardsXmlOperation) {
                RetrieveContactCardsXmlOperation response = (RetrieveContactCardsXmlOperation) document;
                // In the show-list case, error code "0" is treated as success and opens the
                // dialog; any other code shows the server message on the form.
                if (response.getNeedShowList()) {
                    if (response.getErrorCode().equals("0")) {
                        showContactListDialogFragment();
                    } else {
                        showErrorMessage("", response.getErrorCodeMessage());
                    }
                } else {
                    // Otherwise the response refreshes the dialog already on screen: its progress
                    // is stopped, and its adapter is rebuilt on success or an error is shown
                    // inside it.
                    contactListDialogFragment.hideProgressIndicator();
                    if (response.getErrorCode().equals("0")) {
                        contactListDialogFragment.reconstructAdapter();
                    } else {
                        contactListDialogFragment.showErrorMessage("", response.getErrorCodeMessage());
                    }
                }
            }
        } else if (DeletePaymentExternalCardFrequentXmlOperation.OPERATION_ID.equals(notification)) {
            DocumentParser document = DocumentParserResponse.getDocumentParser(info);
            if (document instanceof DeletePaymentExternalCardFrequentXmlOperation) {
                DeletePaymentExternalCardFrequentXmlOperation response = (DeletePaymentExternalCardFrequentXmlOperation) document;
                // The current operation is reset before the result is inspected, whether the
                // delete succeeded or not.
                resetCurrentOperation(response);

                // On success, the dialog confirms the deletion and the contacts are fetched again,
                // so the list can be rebuilt without the deleted card.
                if (response.getErrorCode().equals("0")) {
                    if (contactListDialogFragment != null) {
                        contactListDialogFragment.showSuccessMessage("", getString(R.string.delete_frequent_sucess));
                    }
                    doInvokefrequents();
                } else {
                    contactListDialogFragment.showErrorMessage("", response.getErrorCodeMessage());
                }
            }
        }

    }

    /**
     * Shows progress on the dialog rather than on the form, then asks the process to fetch the
     * contact cards again.
     */
    private void doInvokefrequents() {
        contactListDialogFragment.showProgressIndicator();
        PaymentOtherBanksCardProcess process = getProcess();
        if (process != null) {
            process.invokeRetrieveCardsContactsOperation(false);
        }
    }

    /**
     * Stores the downloaded list in the session, so the next getBanks call uses the cache. It then
     * adds the list to the destination spinner and notifies the adapter so the new entries appear.
     */
    private void updateFromRetrieveBanksResponse(RetrieveTablesXmlOperation response) {
        Session session = getSession();
        if (session != null) {
            List<Bank> bankList = response.getBankList();
            session.setBankList(bankList);
            if (destinationCollapsibleUnit != null) {
                BankCollectionSpinnerAdapter spinnerAdapter = destinationCollapsibleUnit.getSpinnerAdapter();
                if (spinnerAdapter != null) {
                    spinnerAdapter.addCollectionFrom(session.getBankList());
                    spinnerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds the delete request from the contact's name, bank, id and first card (CVV and
     * formatted number). Debit account and both descriptions are sent as empty strings, and a null
     * contact sends all fields empty. The result is handled in onNotificationPosted.
     */
    public void onDeleteButtonClicked(Contact id) {
        manualFrequent = true;
        String numTdc = "";
        String numCtaDebitar = "";
        String descripcion = "";
        String desFrecuente = "";
        String titular = "";
        String cedula = "";
        String cvvTdc = "";
        String codBanco = "";

        if (id != null) {

            titular = id.getName();
            codBanco = id.getBank();
            CardList cardList = id.getCardList();
            cedula = id.getId();

            if (cardList.getCardList() != null && !cardList.getCardList().isEmpty()) {
                Card card = cardList.getCardList().get(0);
                cvvTdc = card.getCvv();
                numTdc = card.getFormattedPAN();
            }
        }

        showProgressIndicator();

        DeletePaymentExternalCardFrequentXmlOperation operation = new DeletePaymentExternalCardFrequentXmlOperation(
                getToolBox(), numTdc, numCtaDebitar, descripcion, desFrecuente,
                titular, cedula, cvvTdc, codBanco);
        invokeOperation(operation);
    }

    /**
     * Builds an update process from the contact, using its alias as the frequent description and
     * its first card's data. It sets navigateToNextFragment(true) on this form's process, which
     * onOperationSetupCompleted later clears, and launches OperationActivity for the edit.
     */
    public void onEditButtonClicked(Contact id) {
        PaymentOtherBanksCardProcess process = getProcess();
        String numTdc = "";
        String numCtaDebitar = "";
        String desFrecuente = "";
        String titular = "";
        String cedula = "";
        String cvvTdc = "";
        String codBanco = "";

        if (id != null) {
            desFrecuente = id.getAlias();
            codBanco = id.getBank();
            CardList cardList = id.getCardList();
            cedula = id.getId();
            titular = id.getName();

            if (cardList.getCardList() != null && !cardList.getCardList().isEmpty()) {
                Card card = cardList.getCardList().get(0);
                cvvTdc = card.getCvv();
                numTdc = card.getFormattedPAN();
            }
        }

        Bundle bundle = new Bundle();
        UpdateFrequentPaymentExternalCardProcess process2 = UpdateFrequentPaymentExternalCardProcess.newInstance(getBaseActivity(),
                numTdc, numCtaDebitar, desFrecuente, titular,
                cedula, cvvTdc, codBanco);
        process.navigateToNextFragment(true);
        // Only the new process id travels in the bundle; the edit form looks up the rest through
        // that id.
        UpdateFrequentPaymentExternalCardFormFragment.loadBundleFromArguments(bundle, process2.getId());
        Intent iOp = new Intent(getBaseActivity(), OperationActivity.class);
        iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", bundle);
        // The operation type is sent as an enum ordinal, so the receiver must map it back by
        // position; reordering OperationType changes which operation this launches.
        iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE", OperationActivity.OperationType.EDIT_FREQUENT_PAYMENT_EXTERNAL_CARD.ordinal());
        startActivityForResult(iOp, 1780);
    }
}
