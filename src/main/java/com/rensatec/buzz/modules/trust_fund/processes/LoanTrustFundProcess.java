/*
 * Runs one request against a trust fund for the shown destination product. It builds its pick
 * lists from the session: trust funds that can apply an advance, and funds that can take a
 * contribution. It then checks the entered source and amount against the configured contribution
 * minimum and the monDisponible bound. Server calls go through the inherited invokeOperation, in
 * turn: debt consult and amount list, a simulation whose reply sets the commission, a token-key
 * confirmation, and the transfer that carries the OTP in specialKey. srcAccountId, isOwnAccount,
 * dstProductId and specialKey are the state these steps share.
 */
package com.rensatec.buzz.modules.trust_fund.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsBanking;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Configuration;
import com.rensatec.buzz.model.Fund;
import com.rensatec.buzz.model.FundList;
import com.rensatec.buzz.model.OperationLimits;
import com.rensatec.buzz.model.OperationLimitsList;
import com.rensatec.buzz.model.Reasons;
import com.rensatec.buzz.model.TrustFund;
import com.rensatec.buzz.model.TrustFundList;
import com.rensatec.buzz.modules.savings_investments.operations.CreateFundContributionJsonOperation;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveListAmountXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateFundContributionSimulationJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveTokenKeyDifTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.trust_fund.operations.CreateLoandTrustFundTokenXmlOperation;
import com.rensatec.buzz.modules.trust_fund.operations.RetrieveConsultLoandXmlOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

public class LoanTrustFundProcess extends BaseTransferOperationProcess	{


    /**
     * Outcomes of validate. MIN_AMOUNT is returned when the amount is above monDisponible, not
     * below a minimum. MISSING_DESTINATION_FUND is not produced by validate.
     */
    public enum ValidationResult {
        OK,
        MISSING_SOURCE_ACCOUNT,
        MISSING_SOURCE_OTHER_ACCOUNT,
        MISSING_DESTINATION_FUND,
        INVALID_AMOUNT,
        GREATER_AMOUNT,
        SMALLER_AMOUNT,
        MISSING_REASON, MIN_AMOUNT
    }

    /**
     * For own accounts this is looked up as an account identifier in the session. Otherwise it is
     * turned into an IBAN for validation and simulation.
     */
    private String srcAccountId;
    /**
     * Also serves as the reason id in validate, so an empty value yields MISSING_REASON.
     */
    protected String dstProductId;
    private boolean isOwnAccount;
    private String sourceIbanNumber;
    /**
     * Upper bound checked near the end of validate. It is unboxed there, so it must be non-null
     * whenever an amount gets that far.
     */
    private Double monDisponible;
    private Double monFull;
    private List<Double> listamount;
    private TrustFund trustFund;
    private List<Reasons> reason;
    /**
     * OTP key sent with both the confirmation request and the transfer operation.
     */
    private String specialKey;

    protected LoanTrustFundProcess(String dstProductId) {
        super();
        this.dstProductId = dstProductId;
    }

    /**
     * Builds the process and starts it on the activity before returning it, so callers get a
     * running process.
     */
    public static LoanTrustFundProcess newInstance(Activity activity, String dstProductId) {
        LoanTrustFundProcess process = new LoanTrustFundProcess(dstProductId);
        process.start(activity);
        return process;
    }



    @Override
    public String getSuccessMessage() {
        return getString(R.string.contribution_made);
    }

    @Override
    public int getOriginDrawable() { return R.drawable.icn_t_iconlib_j03_w; }

    @Override
    public int getDestinationDrawable() { return R.drawable.icn_t_iconlib_b05_w; }

    @Override
    public String getFragmentSummaryTitle() {  return getString(R.string.loand_request); }

    @Override
    public boolean isNeedsGlobalPositionRecharge() { return false; }

    @Override
    public boolean isNeedsCheckBookRecharge() { return false; }

    @Override
    public String getTitleMovement() { return getString(R.string.loand_trust_fund); }

    @Override
    public String getSubtitleMovement() { return "";
    }


    //******** GETTERS Y SETTERS ********

    public boolean isOwnAccount() {
        return isOwnAccount;
    }

    public void setOwnAccount(boolean isOwnAccount) {
        this.isOwnAccount = isOwnAccount;
    }

    public String getSrcAccountId() {
        return srcAccountId;
    }

    public void setSrcAccountId(String srcAccountId) {
        this.srcAccountId = srcAccountId;
    }

    public String getDstProductId() {
        return dstProductId;
    }

    public void setDstProductId(String dstProductId) {
        this.dstProductId = dstProductId;
    }

    public String getSourceIbanNumber() {
        return sourceIbanNumber;
    }

    public void setSourceIbanNumber(String sourceIbanNumber) {
        this.sourceIbanNumber = sourceIbanNumber;
    }



    /**
     * Keeps session trust funds whose capabilities allow an advance, in list order. Null entries
     * and entries with no capabilities are dropped. Returns an empty list when the session or its
     * list is null.
     */
    public List<TrustFund> getSourceTrustFundsForAdvance(Session session) {
        List<TrustFund> result = new ArrayList<TrustFund>();
        if (session!=null) {
            TrustFundList trustFundList = session.getTrustFundList();
            if (trustFundList!=null) {
                int count = trustFundList.getCount();
                for (int index = 0; index < count; index++) {
                    TrustFund trustFund = trustFundList.getTrustFundAtPosition(index);
                    if (trustFund!=null) {
                        TrustFund.TrustFundTransactionsCapabilities capabilities = trustFund.getTransferCapabilities();
                        if (capabilities!=null && capabilities.getCanDoApplyAdvance()) {
                            result.add(trustFund);
                        }
                    }
                }
            }
        }
        return result;
    }


    /**
     * Same filter over the session fund list, keeping funds whose capabilities allow them to
     * receive a contribution. The result is empty, never null, when nothing is available.
     */
    public List<Fund> getDestinationFunds(Session session) {
        List<Fund> result = new ArrayList<Fund>();
        if (session!=null) {
            FundList fundList = session.getFundList();
            if (fundList!=null) {
                int count = fundList.getCount();
                for (int index = 0; index < count; index++) {
                    Fund fund = fundList.getFundAtPosition(index);
                    if (fund!=null) {
                        Fund.FundTransactionsCapabilities capabilities = fund.getTransferCapabilities();
                        if (capabilities!=null && capabilities.getCanReceiveContribution()) {
                            result.add(fund);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * The order of checks decides which problem is reported first. For example, an own-account
     * flow with no matching account reports MISSING_SOURCE_ACCOUNT even if the amount is also bad.
     * A null amount stops at INVALID_AMOUNT before any unboxing. Worked case: amount 500 with
     * balance 300 passes as OK with the ct003 advice. Amount 200 with balance 300 and
     * monDisponible 150 gives MIN_AMOUNT.
     */
    public ValidationResult validate(Session session) {
        BankAccountList bankAccountList = null;
        if (session!=null) {
            bankAccountList = session.getBankAccountList();
        }

        BankAccount selectedAccount = null;
        if (bankAccountList!=null) {
            selectedAccount = bankAccountList.getAccountFromAccountIdentifier(srcAccountId);
        }

        Double availableBalance = null;
        if (selectedAccount!=null) {
            availableBalance = selectedAccount.getAvailableBalance();
        }

        // Derived for both account kinds but only checked when the source is not the user's own
        // account.
        String sourceIban = ToolsBanking.obtainIbanAccountFromInputAccountNumber(srcAccountId);
        String reasonId = dstProductId;

        Double amount = getAmount();
        Double min= monDisponible;

        AmountValidation val = this.isValidAmount(amount);


        ValidationResult result;
        if (isOwnAccount && selectedAccount==null)
        {
            result = ValidationResult.MISSING_SOURCE_ACCOUNT;
        }
        else if(TextUtils.isEmpty(reasonId))
        {
            result = ValidationResult.MISSING_REASON;
        }
        else if (!isOwnAccount && TextUtils.isEmpty(sourceIban))
        {
            result = ValidationResult.MISSING_SOURCE_OTHER_ACCOUNT;
        }
        else if (val == AmountValidation.GREATER)
        {
            result = ValidationResult.GREATER_AMOUNT;
        }
        else if (val == AmountValidation.SMALLER)
        {
            result = ValidationResult.SMALLER_AMOUNT;
        }

        else if (val == AmountValidation.INVALID)
        {
            result = ValidationResult.INVALID_AMOUNT;
        }
        else if (availableBalance != null && amount > availableBalance)
        {
            result = ValidationResult.OK;
            setConfirmationAdviceMessage(getString(R.string.ct003));
        }
        else if (amount > min)
        {
            result = ValidationResult.MIN_AMOUNT;
        }
        else
        {
            result = ValidationResult.OK;
            // Clears any advice left from an earlier validation so it does not show on a
            // now-normal request.
            setConfirmationAdviceMessage(null);
        }

        return result;
    }


    /**
     * Consults the given trust fund by its product id. It returns null without a toolbox;
     * otherwise trustFund must be non-null, since it is dereferenced.
     */
    public XmlHttpClient.OperationInformation invokeVerifyDebtOperation(TrustFund trustFund){

        ToolBox toolBox = getToolBox();
        XmlHttpClient.OperationInformation operationInformation = null;


        if(toolBox != null){
            RetrieveConsultLoandXmlOperation tokenKeyDifOperation = new RetrieveConsultLoandXmlOperation(toolBox,trustFund.getProductId());
            operationInformation =  invokeOperation(tokenKeyDifOperation);
        }

        return operationInformation;

    }

    /**
     * Requests the amount list with a fixed code. Returns null when there is no toolbox.
     */
    public XmlHttpClient.OperationInformation invokeAmountOperation(){
        ToolBox toolBox = getToolBox();
        XmlHttpClient.OperationInformation operationInformationlist = null;

        String introp = "10";

        if(toolBox != null){
            RetrieveListAmountXmlOperation getAmountRequest = new RetrieveListAmountXmlOperation(toolBox,introp);
            operationInformationlist =  invokeOperation(getAmountRequest);
        }

        return  operationInformationlist;
    }



    /**
     * Walks session, configuration, then limits for CONTRIBUTION_TO_FUND. Returns null if any link
     * is missing.
     */
    @CheckForNull
    public Double getMaximumAmount() {
        Double amount = null;
        Session session = getSession();
        if (session!=null) {
            Configuration configuration = session.getConfiguration();
            if (configuration!=null) {
                OperationLimitsList operationLimits = configuration.getOperationLimitsList();
                if (operationLimits!=null) {
                    OperationLimits limits = operationLimits.getOperationLimitsFromOperationName(OperationLimits.OperationName.CONTRIBUTION_TO_FUND);
                    if (limits!=null) {
                        amount = limits.getMax();
                    }
                }
            }
        }
        return amount;
    }

    /**
     * Same walk as the maximum, reading the minimum. A null here means no lower bound in
     * isValidAmount.
     */
    @CheckForNull
    public Double getMinimumAmount() {
        Double amount = null;
        Session session = getSession();
        if (session!=null) {
            Configuration configuration = session.getConfiguration();
            if (configuration!=null) {
                OperationLimitsList operationLimits = configuration.getOperationLimitsList();
                if (operationLimits!=null) {
                    OperationLimits limits = operationLimits.getOperationLimitsFromOperationName(OperationLimits.OperationName.CONTRIBUTION_TO_FUND);
                    if (limits!=null) {
                        amount = limits.getMin();
                    }
                }
            }
        }
        return amount;
    }

    /**
     * With a minimum of 10: 5 gives SMALLER, 0 or -3 gives INVALID, 20 gives VALID. With no
     * minimum, any positive amount is VALID. Because appliesMaxValidation is false, the GREATER
     * branch cannot match and maxAmount is never unboxed.
     */
    private AmountValidation isValidAmount(Double amount) {
        AmountValidation result = AmountValidation.INVALID;

        if (amount!=null) {
            Double minAmount = getMinimumAmount();

            // The maximum limit is not enforced for this operation
            boolean appliesMaxValidation = false;
            Double maxAmount = null;

            if ( amount>0d && (minAmount==null || amount>=minAmount) && (!appliesMaxValidation || (amount<=maxAmount))) {
                result = AmountValidation.VALID;
            } else if ( amount>0d && minAmount!=null && amount<minAmount) {
                result = AmountValidation.SMALLER;
            } else if ( appliesMaxValidation && amount>maxAmount) {
                result = AmountValidation.GREATER;
            } else if ( amount<=0d) {
                result = AmountValidation.INVALID;
            }
        }

        return result;
    }

    /**
     * Own-account simulations pass the account id in the account slot. Other sources pass an IBAN,
     * converting the input only when it is not already a valid IBAN. The amount is the inherited
     * field, and the reply is handled in onNotificationPosted.
     */
    public void invokeOperationSimulation() {
        ToolBox toolBox = getToolBox();
        CreateFundContributionSimulationJsonOperation operation = null;

        if (isOwnAccount) {
            operation = new CreateFundContributionSimulationJsonOperation(toolBox, dstProductId, getSrcAccountId(), null, Tools.getMainCurrencyLiteral(), amount);
        } else {
            String source = getSrcAccountId();
            if (!ToolsBanking.isValidIbanAccountNumber(source)) {
                source = ToolsBanking.obtainIbanAccountFromInputAccountNumber(source);
            }
            operation = new CreateFundContributionSimulationJsonOperation(toolBox, dstProductId, null, source, Tools.getMainCurrencyLiteral(), amount);
        }

        invokeOperation(operation);
    }

    /**
     * Requests a token key with a fixed code and the current specialKey. Returns null when there
     * is no toolbox.
     */
    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        ToolBox toolBox = getToolBox();
        XmlHttpClient.OperationInformation operationInformation = null;

        if (toolBox!=null) {
            RetrieveTokenKeyDifTransferXmlOperation operation = new RetrieveTokenKeyDifTransferXmlOperation(getToolBox(), "11", getSpecialKey());
            operationInformation = invokeOperation(operation);
        }

        return operationInformation;
    }

    /**
     * Dispatches replies by operation id and only acts on parsers of the matching type with a
     * successful response. A successful simulation reply updates the commission.
     */
    @Override
    protected void onNotificationPosted(String operationId, Object source) {
        if (CreateFundContributionJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser jsonParser = JSONParserResponse.getJSONParser(source);
            if (jsonParser instanceof CreateFundContributionJsonOperation) {
                CreateFundContributionJsonOperation operation = (CreateFundContributionJsonOperation) jsonParser;
                if (successfulResponse(operation)) {
                }
            }
        } else if (CreateFundContributionSimulationJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser jsonParser = JSONParserResponse.getJSONParser(source);
            if (jsonParser instanceof CreateFundContributionSimulationJsonOperation) {
                CreateFundContributionSimulationJsonOperation operation = (CreateFundContributionSimulationJsonOperation) jsonParser;
                if (successfulResponse(operation)) {
                    processOperationSimulation(operation);
                }
            }
        }
    }

    /**
     * The OTP is attached before the operation is stored as the session's current confirmation
     * operation and invoked. The session therefore holds the same operation that is sent.
     */
    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        XmlHttpClient.OperationInformation operationInformation = null;
        ToolBox toolBox = getToolBox();
        if (toolBox!=null) {
            CreateLoandTrustFundTokenXmlOperation operation =
                    new CreateLoandTrustFundTokenXmlOperation(toolBox, getSrcAccountId(),getDstProductId(), getAmount(), null);

            operation.addOtpSecurity(getSpecialKey());
            toolBox.getSession().setCurrentConfirmationOperation(operation);
            operationInformation = invokeOperation(operation);
        }
        return operationInformation;
    }

    /**
     * Copies commission and its currency from the simulation reply into inherited state. A null
     * operation leaves both unchanged.
     */
    private void processOperationSimulation(CreateFundContributionSimulationJsonOperation operation) {
        if (operation!=null) {
            Double comission = operation.getComission();
            String comissionCurrency = operation.getComissionCurrency();
            setComission(comission);
            setComissionCurrency(comissionCurrency);
        }
    }

    /**
     * Records the abort of the confirmation screen under a fixed trace label.
     */
    @Override
    public void onClosingFromConfirmation() {
        traceUserInteraction("appStandaloneAbortContributeFundsConfirmation");
    }

    /**
     * Records going back from confirmation to editing under a fixed trace label.
     */
    @Override
    public void onBackNavigationFromConfirmation() {
        traceUserInteraction("appStandaloneContributeFundsEdit");
    }


    //******** GETTERS Y SETTERS ********
    public Double getMonDisponible() {
        return monDisponible;
    }

    public void setMonDisponible(Double monDisponible) {
        this.monDisponible = monDisponible;
    }

    public Double getMonFull() {
        return monFull;
    }

    public void setMonFull(Double monFull) {
        this.monFull = monFull;
    }

    public List<Double> getListamount() {
        return listamount;
    }

    public void setListamount(List<Double> listamount) {
        this.listamount = listamount;
    }

    public TrustFund getTrustFund() {
        return trustFund;
    }

    public void setTrustFund(TrustFund trustFund) {
        this.trustFund = trustFund;
    }

    public List<Reasons> getReason() {
        return reason;
    }

    public void setReason(List<Reasons> reason) {
        this.reason = reason;
    }


    @Override
    public String getSpecialKey() {
        return specialKey;
    }

    @Override
    public void setSpecialKey(String specialKey) {
        this.specialKey = specialKey;
    }

    /**
     * Reads the inherited static currency. Because setCurrency writes it through the class, one
     * value is shared by every instance.
     */
    public static String getCurrency() {
        return currency;
    }

    /**
     * Sets the shared currency to the given value.
     */
    @Override
    public void setCurrency(String currency) {
        LoanTrustFundProcess.currency = currency;
    }
}
