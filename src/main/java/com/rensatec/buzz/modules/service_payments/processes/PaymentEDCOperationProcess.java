/*
 * Runs a service payment against a contract number from a chosen source account. The screen first
 * sets the contract number, source account, the three debt figures and the amount, and validate()
 * checks them before invokeTransferOperation builds and sends the payment request. The debt
 * figures are shared state: requireRequest reports whether any is still unknown, and
 * invokeTransferOperation compares them with the amount to pick the debt type that getTypeDebt
 * later returns. invokeVerifyContract looks up a contract for a service code, and
 * invokeConfirmationOperation sends a frequent-transfer check for the contract number.
 * showContactList opens a contact picker using the manager and collapsible unit set beforehand.
 */
package com.rensatec.buzz.modules.service_payments.processes;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.ui.components.units.ServicePaymentEDCCollapsibleUnit;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.modules.service_payments.ContactListToServicesFragment;
import com.rensatec.buzz.modules.service_payments.operations.CreateServicePaymentsEDCXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveContractEDCXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveServicesFrequentsXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.ArrayList;
import java.util.List;

public class PaymentEDCOperationProcess extends BaseTransferOperationProcess {

    /**
     * Compared with the amount and with debtDue in invokeTransferOperation to choose the debt
     * type; null until setDebtTotal is called.
     */
    private Double debtTotal;

    private Double debtDue;

    private Double debtCurrent;


    private String contractNumber;

    private String sourceAccountId;

    /**
     * Nullable Boolean that selects which request constructor invokeTransferOperation uses and how
     * the special key is attached to it.
     */
    private Boolean typeRequest;

    private boolean frequent;

    /**
     * Required by showContactList; while it is null no contact picker is shown.
     */
    private FragmentManager manager;

    /**
     * Registered on the contact picker as both its selection listener and its action listener, so
     * it must be set before showContactList runs.
     */
    private ServicePaymentEDCCollapsibleUnit informationCollapsibleUnit;

    private ContactListToServicesFragment.ContactSelectedListener contactSelectedListener;

    /**
     * Empty until invokeTransferOperation runs, then one of "V", "A" or "T" as chosen there.
     */
    private String typeDebt;


    /**
     * When non-null it replaces the default movement title returned by getTitleMovement.
     */
    public String titleOperation;

    public void setManager(FragmentManager manager){
        this.manager=manager;
    }

    public void setInformationCollapsibleUnit(ServicePaymentEDCCollapsibleUnit informationCollapsibleUnit){
        this.informationCollapsibleUnit=informationCollapsibleUnit;
    }

    /**
     * True while any of the three debt figures is still null; validate then reports MISSING_DEBT,
     * so all three setters must be called before a payment can pass validation.
     */
    public boolean requireRequest(){
        return debtCurrent == null || debtDue== null || debtTotal == null;
    }

    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.payment_edc);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return true;
    }

    @Override
    public String getTitleMovement() {
        return titleOperation != null ? titleOperation : getString(R.string.payment_not_resident);
    }

    @Override
    public String getSubtitleMovement() {
        return getString(R.string.payment_subtitle_edc);
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        ToolBox toolbox=getToolBox();
        if (toolbox != null) {
            // Sends the contract number with the literal flag "S"; without a toolbox nothing is
            // sent and null is returned, so callers must handle null.
            RetrieveVerifyTransferFrequentXmlOperation operation=new RetrieveVerifyTransferFrequentXmlOperation(toolbox,getContractNumber(), "S");
            return invokeOperation(operation);
        }
        return null;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {

        // Expects validate() to have returned OK, because the account lookup, the debt comparisons
        // and the unboxing of typeRequest below dereference values that must not be null.
        Boolean typeRequest=getTypeRequest();
        Session session=getSession();
        BankAccountList bankAccountList=session.getBankAccountList();
        BankAccount account=bankAccountList.getAccountFromAccountIdentifier(getSourceAccountId());
        // The source account's type code is sent as text with the request.
        String type=account.getTypeCode().toString();
        typeDebt=  "";
        // Picks the debt type by exact Double equality, checked in order. Example with debtDue 50
        // and debtTotal 120: amount 50 gives "V", amount 80 gives "A", amount 120 gives "T". When
        // debtDue equals debtTotal the result is always "T", whatever the amount.
        if(!getDebtDue().equals(getDebtTotal()) &&  !getAmount().equals(getDebtTotal())) {
            if (getAmount().equals(getDebtDue())) {
                typeDebt = "V";
            }else{
                typeDebt = "A";
            }
        }
        else{
            typeDebt = "T";
        }



        // Both branches send the same special key. The true branch uses the seven-argument
        // constructor with an empty last argument and attaches the key through setOtp; the false
        // branch attaches it through setSpecialKey.
        if (typeRequest)
        {

            CreateServicePaymentsEDCXmlOperation xml=new CreateServicePaymentsEDCXmlOperation(getToolBox(), getContractNumber(), type, typeDebt, getSourceAccountId(), getAmount(),"");
            xml.setOtp(getSpecialKey());
            return invokeOperation(xml);
        }
        else{
            CreateServicePaymentsEDCXmlOperation xml=new CreateServicePaymentsEDCXmlOperation(getToolBox(), getContractNumber(), type, typeDebt, getSourceAccountId(), getAmount());
            xml.setSpecialKey(getSpecialKey());
            return invokeOperation(xml);
        }
    }




    /**
     * Returns a process that has already been started with the given activity.
     */
    public static PaymentEDCOperationProcess newInstance(Activity sourceActivity) {
        PaymentEDCOperationProcess process = new PaymentEDCOperationProcess();
        process.start(sourceActivity);
        return process;
    }

    /**
     * This method provides a list of bank accounts which can be used as source accounts for PaymentEDC
     * operations. An account can be used as source account when its transactional capabilities allow
     * fund contributions.
     * @param session The current session
     */
    public List<BankAccount> getSourceAccounts(Session session) {
        // Keeps only non-null accounts whose transfer capabilities allow fund contributions. It
        // returns an empty list, never null, when the session or the account list is missing.
        ArrayList<BankAccount> availableSourceAccounts = new ArrayList<BankAccount>();

        if (session != null) {
            BankAccountList bankAccountList = session.getBankAccountList();
            if (bankAccountList != null) {

                int bankAccountListCount = bankAccountList.getCount();
                for (int i=0; i<bankAccountListCount; i++) {
                    BankAccount bankAccount = bankAccountList.getAccountAtPosition(i);
                    if (bankAccount != null) {
                        BankAccount.BankAccountTransactionsCapabilities accountTransactionalCapabilities = bankAccount.getTransferCapabilities();

                        if (accountTransactionalCapabilities != null && accountTransactionalCapabilities.getCanDoFundContribution()) {
                            availableSourceAccounts.add(bankAccount);
                        }
                    }
                }
            }
        }

        return availableSourceAccounts;
    }

    /**
     * Sends a RetrieveContractEDCXmlOperation for the given service code, or returns null when
     * there is no toolbox.
     */
    public XmlHttpClient.OperationInformation invokeVerifyContract(String service) {
        ToolBox toolBox=getToolBox();
        if (toolBox != null) {
            RetrieveContractEDCXmlOperation operation=new RetrieveContractEDCXmlOperation(toolBox, service);
            return invokeOperation(operation);
        } else {
            return null;
        }
    }

    public void setDebtTotal(Double debtTotal){
        this.debtTotal = debtTotal;
    }

    public void setDebtDue(Double debtDue){
        this.debtDue = debtDue;
    }

    public void setDebtCurrent(Double debtCurrent){
        this.debtCurrent = debtCurrent;
    }

    public Double getDebtDue(){
        return debtDue;
    }

    public Double getDebtCurrent(){
        return debtCurrent;
    }

    public Double getDebtTotal(){
        return debtTotal;
    }

    public void setContractNumber(String contractNumber){
        this.contractNumber = contractNumber;
    }

    public String getContractNumber(){
        return contractNumber;
    }

    public String getSourceAccountId() {
        return sourceAccountId;
    }

    public void setSourceAccountId(String sourceAccountId) {
        this.sourceAccountId = sourceAccountId;
    }


    // En lugar de un tipo de transacion maneja un OTP
    public void setTypeRequest(Boolean typeRequest){this.typeRequest = typeRequest;}

    public Boolean getTypeRequest(){ return typeRequest ;}


    /**
     * This method is responsible for validating all the synchronous required conditions to perform a
     * PaymentEDC operation. The conditions to be validated are:
     * <ul>
     * <li>A contract number must be provided</li>
     * <li>A source account must be selected</li>
     * <li>The debt amounts must be known</li>
     * <li>An amount must be provided and it has to be positive</li>
     * <li>The amount must be not greater than the available balance of the account</li>
     * </ul>
     * @return One of the possible validation results
     */
    public ValidationResult validate() {
        Session session = getSession();

        BankAccount sourceAccount = null;
        if (session != null) {
            BankAccountList bankAccountList = session.getBankAccountList();
            if (bankAccountList != null) {
                sourceAccount = bankAccountList.getAccountFromAccountIdentifier(sourceAccountId);
            }
        }

        // Only read after the source account has been checked for null, so the balance comparisons
        // below run only with an account present.
        Double availableBalance = sourceAccount != null ? sourceAccount.getAvailableBalance() : null;

        ValidationResult validationResult;
        // The checks run in order and the first failure wins. For example, a missing contract
        // number is reported even when the amount is also invalid.
        if (contractNumber==null) {
            validationResult = ValidationResult.MISSING_CONTRACT_NUMBER;
        } else if (sourceAccount == null) {
            validationResult = ValidationResult.MISSING_SOURCE_ACCOUNT;
        } else if (requireRequest()){
            validationResult = ValidationResult.MISSING_DEBT;
        } else if (this.amount == null || amount <= 0) {
            validationResult = ValidationResult.INVALID_AMOUNT;
        } else if (availableBalance.equals(0.0)) {
            validationResult = ValidationResult.INSUFFICIENT_BALANCE;
        } else if (availableBalance < amount) {
            validationResult = ValidationResult.SMALLER_BALANCE;
        } else {
            // At this point the operation can be performed
            validationResult = ValidationResult.OK;
            // The confirmation advice message is cleared only when validation succeeds.
            setConfirmationAdviceMessage(null);
        }

        return validationResult;
    }

    // TODO Ver desde QUE MODALIDAD SERA TRATADO EN LA PARTE DE FRECUENTES


    @Override
    public void invokeRetrieveAccountsContactsOperation(Boolean showList) {
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            // The showList flag is passed to the request unchanged; this method does not return
            // the request information.
            RetrieveServicesFrequentsXmlOperation xmlOperation=new RetrieveServicesFrequentsXmlOperation(toolBox,showList);
            invokeOperation(xmlOperation);
        }
    }

    @Override
    public void showContactList() {
        // Opens the picker filtered to EDC contacts, with the collapsible unit receiving both
        // selection and action events.
        if(manager!=null) {
            ContactListToServicesFragment contactListDialogFragment = ContactListToServicesFragment.newInstance();
            contactListDialogFragment.setContactSelectedListener(informationCollapsibleUnit);
            contactListDialogFragment.setContactActionListener(informationCollapsibleUnit);
            contactListDialogFragment.setType(Contact.ContactType.EDC);
            contactListDialogFragment.show(manager, ContactListToServicesFragment.TAG);
        }
    }

    public String getTypeDebt(){
        return typeDebt;
    }

    public boolean isFrequent(){
        return frequent;
    }

    public void setFrequent(boolean frequent){
        this.frequent = frequent;
    }

    public void setTitleOperation(String titleOperation) {
        this.titleOperation = titleOperation;
    }

    /**
     * currency is written through the class name, so it is a static field shared by every process
     * object of the base class, not a per-instance value.
     */
    public static String getCurrency() {
        return currency;
    }

    @Override
    public void setCurrency(String currency) {
        // Changing the currency here also changes it for every other process object that reads the
        // same static field.
        PaymentEDCOperationProcess.currency = currency;
    }

    // ////////// //
    // INNER TYPE //
    // ////////// //

    /**
     * Defines the possible validation results when the user wants to perform a PaymentEDC operation.
     */
    public enum ValidationResult {
        OK,
        INVALID_AMOUNT,
        NOT_AVAILABLE_AMOUNT,
        MISSING_SOURCE_ACCOUNT,
        INSUFFICIENT_BALANCE,
        SMALLER_BALANCE,
        MISSING_CONTRACT_NUMBER,
        INVALID_CONTRACT_NUMBER,
        MISSING_DEBT
    }
}
