/*
 * Drives one mobile cash order from form input to server request. Callers create it through
 * newInstance and fill the beneficiary, mobile, identification and amount fields through setters.
 * They then call validate against the session's accounts and configured limits, request a
 * simulation to get the commission, and send the order, with a verification call on confirmation.
 * Server replies come back through onNotificationPosted, which matches each reply to its operation
 * type and writes the results into the process or the session. Amount limits are read from the
 * session on every check, so changes there apply at the next validation.
 */
package com.rensatec.buzz.modules.transfers.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.ContactList;
import com.rensatec.buzz.model.ExtraConfiguration;
import com.rensatec.buzz.model.MobileCashLimits;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountMobileCashSimulationJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateMobileCashJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateOrderMobileCashTokenXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveMobileCashFrequentsXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveMobileCashesLimitsJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Holds the form state for one order; amount, subject and currency are inherited fields that this
 * class reads and writes directly.
 */
public class MobileCashesProcess extends BaseTransferOperationProcess {

    /**
     * Prefix joined with identificationNumber when the order is built; validate does not check
     * this part.
     */
    private String identificationType;

    private String identificationNumber;

    /**
     * Starts true and is only read and written through its accessors here.
     */
    private boolean frequents=true;

    private String mobileOperator;

    private String mobileNumber;

    /**
     * Second entry of the mobile number; validate requires it to equal mobileNumber exactly,
     * character for character.
     */
    private String confirmationMobileNumber;

    private String beneficiary;

    /**
     * Account identifier used both to look up the source account in validate and as the debit
     * account in the simulation and order requests.
     */
    private String srcAccountId;

    private FocusedField focusedField;

    /**
     * Sent as-is in the order request; nothing in this class sets it apart from its setter.
     */
    private String backKey;

    /**
     * Starts false and is only read and written through its accessors here.
     */
    private boolean isRetrieve=false;



    /**
     * Protected so that instances come from newInstance, which also starts the process; the
     * confirmation number, identification and backKey are left null until set.
     */
    protected MobileCashesProcess(String srcAccountId, String mobileOperator,
                                  String mobileNumber, String beneficiary,
                                  Double amount, String subject) {
        this.srcAccountId = srcAccountId;
        this.amount = amount;
        this.subject = subject;
        this.mobileOperator = mobileOperator;
        this.mobileNumber = mobileNumber;
        this.beneficiary = beneficiary;
    }

    public static MobileCashesProcess newInstance(Activity activity,String srcAccountId, String mobileOperator,
                                                  String mobileNumber, String beneficiary,
                                                  Double amount, String subject) {
        MobileCashesProcess retValue = new MobileCashesProcess(srcAccountId,  mobileOperator,
                 mobileNumber, beneficiary,  amount,  subject);
        // The process is started before it is returned, so callers receive an instance already
        // bound to the activity.
        retValue.start(activity);
        return retValue;
    }

    public String getSrcAccountId() {
        return srcAccountId;
    }

    public void setSrcAccountId(String srcAccountId) {
        this.srcAccountId = srcAccountId;
    }

    /**
     * Gets the process's summary title.
     *
     * @return process's summary title
     */

    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.mobile_cash);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return true;
    }

    @Override
    public boolean isNeedsCheckBookRecharge() {
        return false;
    }



    @Override

    public String getTitleMovement() {
        return getString(R.string.order_mobile_cash);
    }

    /**
     * Retrieves the subtitle.
     *
     * @return the subtitle.
     */
    @Override
    public String getSubtitleMovement() {
        return null;
    }

    /**
     * Retrieves the destination (Contact) subtitle.
     *
     * @return the subtitle.
     */
    @Override
    public String getDestinationSubtitle() {
        return getBeneficiary();
    }
    /**
     * Retrieves the origin drawable id
     *
     * @return the drawable id
     */
    @Override
    public int getOriginDrawable() {
        return R.drawable.icn_t_iconlib_b07_w;
    }

    /**
     * Retrieves the destination drawable id
     *
     * @return the drawable id
     */
    @Override
    public int getDestinationDrawable() {
        return R.drawable.icn_t_iconlib_e06_w;
    }

    //------------------------------
    // GETTERS & SETTERS
    //------------------------------

    public String getMobileOperator() {
        return mobileOperator;
    }

    public void setMobileOperator(String mobileOperator) {
        this.mobileOperator = mobileOperator;
    }


    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getConfirmationMobileNumber() {
        return confirmationMobileNumber;
    }

    public void setConfirmationMobileNumber(String confirmationMobileNumber) {
        this.confirmationMobileNumber = confirmationMobileNumber;
    }

    public String getBeneficiary() {
        return beneficiary;
    }

    public void setBeneficiary(String beneficiary) {
        this.beneficiary = beneficiary;
    }

    public FocusedField getFocusedField() {
        return focusedField;
    }

    public void setFocusedField(FocusedField focusedField) {
        this.focusedField = focusedField;
    }

    //------------------------------
    // PUBLIC METHODS
    //------------------------------

    public List<BankAccount> getSourceAccounts(Session session) {
        // The list is never null: a missing session or account list yields an empty list, and null
        // accounts or accounts without transfer capabilities are skipped.
        List<BankAccount> retValue = new ArrayList<BankAccount>();
        if(session != null) {
            BankAccountList bankAccountList = session.getBankAccountList();
            if(bankAccountList != null) {
                int bankAccountListCount = bankAccountList.getCount();
                for (int position = 0; position < bankAccountListCount; position++) {
                    BankAccount bankAccount = bankAccountList.getAccountAtPosition(position);
                    if (bankAccount != null) {
                        BankAccount.BankAccountTransactionsCapabilities transferCapabilities =
                                bankAccount.getTransferCapabilities();
                        // Only accounts whose capabilities report mobile cash support are offered
                        // as sources.
                        if((transferCapabilities != null) &&
                                transferCapabilities.getCanDoMobileCashes()) {
                            retValue.add(bankAccount);
                        }
                    }
                }
            }
        }
        return retValue;
    }

    /**
     * Checks run in a fixed order and the first failing check decides the result, so a form with
     * both an empty mobile number and a bad amount reports MOBILE_EMPTY.
     */
    public MobileCashesProcess.ValidationResult validate(Session session) {
        MobileCashesProcess.ValidationResult result = ValidationResult.OK;
        BankAccountList bankAccountList =
                (session != null) ? session.getBankAccountList() : null;
        BankAccount srcAccount =
                (bankAccountList != null) ? bankAccountList
                        .getAccountFromAccountIdentifier(srcAccountId) : null;
        // A null balance, from a missing account, later yields AMOUNT_NO_DISPONIBLE if every
        // earlier check passes.
        Double srcBalance = (srcAccount != null) ? srcAccount.getAvailableBalance() : null;
        // Computed before the chain so that the session limit result is ready for the checks
        // further down.
        BaseTransferOperationProcess.AmountValidation amountValidation = isValidAmount(amount);
        if (srcAccount == null) {
            result = ValidationResult.MISSING_SOURCE_ACCOUNT;
        }else if(TextUtils.isEmpty(mobileNumber)){
            result = ValidationResult.MOBILE_EMPTY;
        }else if(mobileNumber.length() < 11){
            result = ValidationResult.MOBILE_NOT_VALID;
        }else if(TextUtils.isEmpty(confirmationMobileNumber)){
            result = ValidationResult.CONFIRMATION_MOBILE_EMPTY;
        }else if(TextUtils.isEmpty(confirmationMobileNumber) ||
                (!TextUtils.isEmpty(confirmationMobileNumber) && !confirmationMobileNumber.equals(mobileNumber))){
            result = ValidationResult.INVALID_CONFIRMATION_MOBILE_NUMBER;
        }else if(TextUtils.isEmpty(identificationNumber)){
            result = ValidationResult.IDENTIFICATION_EMPTY;
        }else if (amount == null) {
            result = ValidationResult.INVALID_AMOUNT;
        }else if(amount<Constants.MIN_AMOUNT_MOBILE_CASH){
            result = ValidationResult.SMALLER_AMOUNT;
        }else if(amount>Constants.MAX_AMOUNT_MOBILE_CASH){
            result = ValidationResult.GREATER_AMOUNT;
        }else if(amount%50!=0){
            result = ValidationResult.MULTIPLO_AMOUNT;
        }else if (amountValidation == BaseTransferOperationProcess.AmountValidation.GREATER) {
            result = ValidationResult.GREATER_AMOUNT;
        }else if (amountValidation == BaseTransferOperationProcess.AmountValidation.SMALLER) {
            result = ValidationResult.SMALLER_AMOUNT;
        }else if (amountValidation == BaseTransferOperationProcess.AmountValidation.INVALID) {
            result = ValidationResult.INVALID_AMOUNT;
        }else if (TextUtils.isEmpty(subject)) {
            result = ValidationResult.SUBJECT_EMPTY;
        }else if (srcBalance == null || srcBalance < amount ) {
            result = ValidationResult.AMOUNT_NO_DISPONIBLE;
        }  else {
            result = ValidationResult.OK;
            // A successful validation clears any confirmation advice message left from an earlier
            // run.
            setConfirmationAdviceMessage(null);
        }


        return result;
    }

    /**
     * A null amount is INVALID. A null minimum or maximum means no bound on that side, and amounts
     * of zero or below are always INVALID.
     */
    private BaseTransferOperationProcess.AmountValidation isValidAmount(Double amount) {
        BaseTransferOperationProcess.AmountValidation retValue = BaseTransferOperationProcess.AmountValidation.INVALID;
        if (amount != null) {
            Double minimumAmount = getMinimumAmount();
            Double maximumAmount = getMaximumAmount();
            if ((amount > 0.0) &&
                    ((minimumAmount == null) || (amount >= minimumAmount)) &&
                    ((maximumAmount == null) || (amount <= maximumAmount))) {
                retValue = BaseTransferOperationProcess.AmountValidation.VALID;
                List<Double> allowedAmounts = getAllowedAmounts();
                // A non-null allowed list overrides the range verdict: with [100.0, 200.0], 150.0
                // becomes INVALID even inside the range, and an empty list rejects every amount.
                if (allowedAmounts != null) {
                    boolean isValid = false;
                    for (Double allowedAmount : allowedAmounts) {
                        // Double.equals compares exact values, so an amount must match a listed
                        // entry precisely.
                        if (amount.equals(allowedAmount)){
                            isValid = true;
                        }
                    }
                    retValue = (isValid ?
                            BaseTransferOperationProcess.AmountValidation.VALID :
                            BaseTransferOperationProcess.AmountValidation.INVALID);
                }
            } else if ((amount > 0.0) && (minimumAmount != null) && (amount < minimumAmount)) {
                retValue = BaseTransferOperationProcess.AmountValidation.SMALLER;
            } else if ((maximumAmount != null) && (amount > maximumAmount)) {
                retValue = BaseTransferOperationProcess.AmountValidation.GREATER;
            } else if (amount <= 0.0) {
                retValue = BaseTransferOperationProcess.AmountValidation.INVALID;
            }
        }
        return retValue;
    }

    @CheckForNull
    public Double getMinimumAmount() {
        Double retValue = null;
        Session session = getSession();
        if (session != null) {
            ExtraConfiguration extraConfiguration = session.getExtraConfiguration();
            if (extraConfiguration != null) {
                MobileCashLimits mobileCashLimits =
                    extraConfiguration.getMobileCashLimits();
                retValue = (mobileCashLimits != null) ? mobileCashLimits.getMin() : null;
            }
        }
        return retValue;
    }

    @CheckForNull
    public Double getMaximumAmount() {
        Double retValue = null;
        Session session = getSession();
        if (session != null) {
            ExtraConfiguration extraConfiguration = session.getExtraConfiguration();
            if (extraConfiguration != null) {
                MobileCashLimits mobileCashLimits = extraConfiguration.getMobileCashLimits();
                retValue = (mobileCashLimits != null) ? mobileCashLimits.getMax() : null;
            }
        }
        return retValue;
    }

    @CheckForNull
    private List<Double> getAllowedAmounts() {
        List<Double> retValue = null;
        Session session = getSession();
        if (session != null) {
            ExtraConfiguration extraConfiguration = session.getExtraConfiguration();
            if (extraConfiguration != null) {
                MobileCashLimits mobileCashLimits = extraConfiguration.getMobileCashLimits();
                retValue = (mobileCashLimits != null) ? mobileCashLimits.getAllowedAmounts() : null;
            }
        }
        return retValue;
    }

    /**
     * Does nothing without a tool box. The reply is matched in onNotificationPosted by the
     * simulation operation id and stored through processOperationSimulation.
     */
    public void invokeOperationSimulation() {
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            CreateAccountMobileCashSimulationJsonOperation operation =
                    new CreateAccountMobileCashSimulationJsonOperation(toolBox,
                            getSrcAccountId(),
                            getMobileNumber(),
                            Tools.getMainCurrencyLiteral(),
                            getAmount(),
                            getSubject());

            invokeOperation(operation);
        }
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        XmlHttpClient.OperationInformation operationInformation = null;
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            getMobileNumber().substring(1, getMobileNumber().length());

            RetrieveVerifyTransferFrequentXmlOperation operation = new RetrieveVerifyTransferFrequentXmlOperation(
                    toolBox,
                    getMobileNumber(),
                    "S"
            );

            operationInformation = invokeOperation(operation);
        }
        return operationInformation;
    }

    /**
     * Skipped when there is no updater or the URL is null or empty; the process itself is passed
     * to the updater along with the tag string.
     */
    public void retrieveLegalInfoUrlHead(String legalInfoUrl) {

        Updater updater = getUpdater();
        if ((updater != null) && !TextUtils.isEmpty(legalInfoUrl)) {

            updater.retrieveResource(legalInfoUrl, 5, "retrieveLegalInfoUrlHead", this);

        }
    }

     /**
      * Does nothing without a tool box; this class has no branch in onNotificationPosted for the
      * limits reply.
      */
     public void invokeRetrieveMobileCashesLimitsOperation() {

        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            RetrieveMobileCashesLimitsJsonOperation operation =
                    new RetrieveMobileCashesLimitsJsonOperation(toolBox);
            invokeOperation(operation);
        }
    }


    //-------------------------------------
    // NOTIFICATIONS PROCESSING METHODS
    //-------------------------------------

    @Override
    protected void onNotificationPosted(String notificationType, Object extra) {
        if (CreateMobileCashJsonOperation.OPERATION_ID.equals(notificationType)) {
            JSONParser jsonParser = JSONParserResponse.getJSONParser(extra);
            if (jsonParser instanceof CreateMobileCashJsonOperation) {
                CreateMobileCashJsonOperation operation = (CreateMobileCashJsonOperation) jsonParser;
                if (successfulResponse(operation)) {
                    processCreateMobileCashResponse(operation);
                }
            }
        } else if (CreateAccountMobileCashSimulationJsonOperation.OPERATION_ID.equals(notificationType)) {
            JSONParser jsonParser = JSONParserResponse.getJSONParser(extra);
            if (jsonParser instanceof CreateAccountMobileCashSimulationJsonOperation) {
                CreateAccountMobileCashSimulationJsonOperation operation =
                        (CreateAccountMobileCashSimulationJsonOperation) jsonParser;
                if (successfulResponse(operation)) {
                    processOperationSimulation(operation);
                }
            }
        } else if (RetrieveMobileCashFrequentsXmlOperation.OPERATION_ID.equals(notificationType)) {
            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(extra);
            if (documentParser instanceof RetrieveMobileCashFrequentsXmlOperation) {
                RetrieveMobileCashFrequentsXmlOperation operation = (RetrieveMobileCashFrequentsXmlOperation) documentParser;
                if (successfulResponse(operation)) {
                    processOperation(operation);
                }
            }
        }
    }

    /**
     * Updates the session only when both the reply's contact list and the session exist, and sets
     * the contacts-data flag together with the list.
     */
    private void processOperation(RetrieveMobileCashFrequentsXmlOperation operation) {
        if (operation != null) {
            Session session = getSession();

            ContactList servicesContact =operation.getContactList();
            if (servicesContact != null && session != null) {
                session.setAccountsContactsData(true);
                session.setMobileCashServicesContactList(servicesContact);
            }
        }
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {

        ToolBox toolBox=getToolBox();

        // The order is sent without the first digit of the mobile number
        String mobileNumberWithoutFirstDigit = mobileNumber.substring(1, mobileNumber.length());
        XmlHttpClient.OperationInformation operationInformation = null;
        if(toolBox != null) {
            CreateOrderMobileCashTokenXmlOperation operation = new CreateOrderMobileCashTokenXmlOperation(toolBox,
                    amount,
                    backKey,
                    srcAccountId,
                    subject,
                    identificationType+identificationNumber,
                    mobileNumberWithoutFirstDigit,
                    getSpecialKey()
            );
            operationInformation = invokeOperation(operation);
        }
        return operationInformation;
    }

    /**
     * Copies the commission and its currency from the simulation reply into the process; a null
     * reply leaves the previous values in place.
     */
    private void processOperationSimulation(CreateAccountMobileCashSimulationJsonOperation operation) {
        if (operation != null) {
            Double comission = operation.getComission();
            String comissionCurrency = operation.getComissionCurrency();

            setComission(comission);
            setComissionCurrency(comissionCurrency);
        }
    }
    @Override
    public void invokeRetrieveAccountsContactsOperation(Boolean isNeedShowList) {
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            RetrieveMobileCashFrequentsXmlOperation operation =
                    new RetrieveMobileCashFrequentsXmlOperation(toolBox,isNeedShowList);
            invokeOperation(operation);
        }
    }



    /**
     * Sets the origin subtitle to the last logged user name, or to null when there is no session;
     * the reply's content is not read.
     */
    private void processCreateMobileCashResponse(CreateMobileCashJsonOperation operation) {
        Session session = getSession();
        String userName = (session != null) ? session.getLastLoggedUserName() : null;
        setOriginSubtitle(userName);
    }


    //------------------------------------
    // CONFIRMATION TRACES
    //------------------------------------

    @Override
    public void onClosingFromConfirmation() {
        // Records the event name for leaving the confirmation screen without sending the order.
        traceUserInteraction("appStandaloneAbortMobileCashConfirmation");
    }

    @Override
    public void onBackNavigationFromConfirmation() {
        // Records the event name for going back from confirmation to edit the order.
        traceUserInteraction("appStandaloneMobileCashEdit");
    }

    //-------------------------
    // ENUMS
    //-------------------------

    public enum ValidationResult {
        OK,
        MISSING_SOURCE_ACCOUNT,
        INVALID_MOBILE_NUMBER,
        INVALID_CONFIRMATION_MOBILE_NUMBER,
        INVALID_AMOUNT,
        GREATER_AMOUNT,
        SMALLER_AMOUNT,
        IDENTIFICATION_EMPTY,
        SUBJECT_EMPTY,
        MOBILE_EMPTY,
        CONFIRMATION_MOBILE_EMPTY,
        AMOUNT_NO_DISPONIBLE,
        MOBILE_NOT_VALID,
        MULTIPLO_AMOUNT
    }

    /**
     * Stored and returned through the focusedField accessors only; nothing else in this class
     * reads it.
     */
    public enum FocusedField {
        ORIGIN,
        DESTINATION,
        AMOUNT,
        SUBJECT
    }

    public String getIdentificationType() {
        return identificationType;
    }

    public void setIdentificationType(String identificationType) {
        this.identificationType = identificationType;
    }

    public String getIdentificationNumber() {
        return identificationNumber;
    }

    public void setIdentificationNumber(String identificationNumber) {
        this.identificationNumber = identificationNumber;
    }

    public boolean isFrequents() {
        return frequents;
    }

    public void setFrequents(boolean frequents) {
        this.frequents = frequents;
    }

    public String getBackKey() {
        return backKey;
    }

    public void setBackKey(String backKey) {
        this.backKey = backKey;
    }

    public boolean isRetrieve() {
        return isRetrieve;
    }

    public void setRetrieve(boolean retrieve) {
        isRetrieve = retrieve;
    }

    /**
     * Static, so it reads the class-wide currency field shared by all instances.
     */
    public static String getCurrency() {
        return currency;
    }

    @Override
    public void setCurrency(String currency) {
        MobileCashesProcess.currency = currency;
    }

}
