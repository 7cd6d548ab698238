/*
 * Runs an advance request on a trust fund as a transfer-style process. It lists eligible products
 * from the session, checks the user's input, and sends server operations whose replies arrive
 * through notifications rather than return values. Callers fill the own-account flag, source
 * account, amount and special key through setters, then call validate before running the
 * simulation, confirmation or transfer operation. The simulation reply is parsed in
 * onNotificationPosted, and its commission is copied into inherited state. Amount limits come from
 * the session configuration for fund contributions, while monDisponible, set from outside, bounds
 * the last validation step.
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
import com.rensatec.buzz.modules.trust_fund.operations.CreateAdvanceTrustFundTokenXmlOperation;
import com.rensatec.buzz.modules.trust_fund.operations.RetrieveConsultAdvanceXmlOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

public class AdvanceTrustFundProcess extends BaseTransferOperationProcess {

    /**
     * Chooses the source path: true means srcAccountId is looked up among the session's bank
     * accounts, false means it is treated as an external account number that must yield an IBAN.
     */
    private boolean isOwnAccount;
    /**
     * Holds either a session account identifier or a user-typed account number, depending on
     * isOwnAccount; validate and every operation builder read it.
     */
    private String srcAccountId;
    /**
     * Set by the constructor and sent as the destination product in the simulation and transfer
     * operations; validate also reads it for its reason check.
     */
    protected String dstProductId;
    private String sourceIbanNumber;
    /**
     * Threshold read by the last step of validate. It has no default and is unboxed there, so it
     * must be set before validate reaches that step.
     */
    private Double monDisponible;
    private Double monFull;
    private List<Double> listamount;
    private TrustFund trustFund;
    private List<Reasons> reason;
    /**
     * Key sent with both the confirmation and the transfer operations, so it must be set before
     * either is invoked.
     */
    private String specialKey;

    /**
     * Only stores the fund identifier; newInstance is the entry point that also starts the
     * process.
     */
    protected AdvanceTrustFundProcess(String fundIdentifier) {
        this.dstProductId = fundIdentifier;
    }

    /**
     * Starts the process against the host activity before returning it, so callers receive an
     * already running instance.
     */
    public static AdvanceTrustFundProcess newInstance(Activity hostActivity, String fundIdentifier) {
        AdvanceTrustFundProcess advanceTrustFundProcess = new AdvanceTrustFundProcess(fundIdentifier);
        advanceTrustFundProcess.start(hostActivity);
        return advanceTrustFundProcess;
    }

    @Override
    public String getSuccessMessage() {
        return getString(R.string.contribution_made);
    }

    @Override
    public int getOriginDrawable() {
        return R.drawable.icn_t_iconlib_j03_w;
    }

    @Override
    public int getDestinationDrawable() {
        return R.drawable.icn_t_iconlib_b05_w;
    }

    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.advance_request);
    }

    /**
     * Neither global position nor check book data is reloaded after this operation completes.
     */
    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return false;
    }

    @Override
    public boolean isNeedsCheckBookRecharge() {
        return false;
    }

    @Override
    public String getTitleMovement() {
        return getString(R.string.advance_trust_fund);
    }

    @Override
    public String getSubtitleMovement() {
        return "";
    }

    public boolean isOwnAccount() {
        return isOwnAccount;
    }

    public void setOwnAccount(boolean isOwnAccount) {
        this.isOwnAccount = isOwnAccount;
    }

    public String getSrcAccountId() {
        return srcAccountId;
    }

    public void setSrcAccountId(String accountIdentifier) {
        this.srcAccountId = accountIdentifier;
    }

    public String getDstProductId() {
        return dstProductId;
    }

    public void setDstProductId(String productId) {
        this.dstProductId = productId;
    }

    public String getSourceIbanNumber() {
        return sourceIbanNumber;
    }

    public void setSourceIbanNumber(String sourceIbanNumber) {
        this.sourceIbanNumber = sourceIbanNumber;
    }

    /**
     * Returns a new list of the session's trust funds whose capabilities allow applying for an
     * advance, in list order. A null session, null list, null entry or missing capabilities adds
     * nothing, so the result is empty rather than null.
     */
    public List<TrustFund> getSourceTrustFundsForAdvance(Session session) {
        ArrayList<TrustFund> trustFunds = new ArrayList<>();

        if (session != null) {

            TrustFundList trustFundList = session.getTrustFundList();

            if (trustFundList != null) {
                int count = trustFundList.getCount();

                for (int ii = 0; ii < count; ii++) {
                    TrustFund trustFund = trustFundList.getTrustFundAtPosition(ii);
                    if (trustFund != null) {
                        TrustFund.TrustFundTransactionsCapabilities information = trustFund.getTransferCapabilities();
                        if (information != null && information.getCanDoApplyAdvance()) {
                            trustFunds.add(trustFund);
                        }
                    }
                }
            }
        }

        return trustFunds;
    }

    /**
     * Same walk as getSourceTrustFundsForAdvance, but over the session's funds, keeping those
     * whose capabilities allow receiving a contribution; never returns null.
     */
    public List<Fund> getDestinationFunds(Session session) {
        ArrayList<Fund> funds = new ArrayList<>();

        if (session != null) {

            FundList fundList = session.getFundList();

            if (fundList != null) {
                int count = fundList.getCount();

                for (int ii = 0; ii < count; ii++) {
                    Fund fund = fundList.getFundAtPosition(ii);
                    if (fund != null) {
                        Fund.FundTransactionsCapabilities information = fund.getTransferCapabilities();
                        if (information != null && information.getCanReceiveContribution()) {
                            funds.add(fund);
                        }
                    }
                }
            }
        }

        return funds;
    }

    /**
     * GREATER_AMOUNT, SMALLER_AMOUNT and INVALID_AMOUNT mirror the AmountValidation result, while
     * MIN_AMOUNT comes from the monDisponible comparison in validate.
     */
    public enum ValidationResult {
        OK,
        MISSING_SOURCE_ACCOUNT,
        MISSING_SOURCE_OTHER_ACCOUNT,
        MISSING_DESTINATION_FUND,
        INVALID_AMOUNT,
        GREATER_AMOUNT,
        SMALLER_AMOUNT,
        MISSING_REASON,
        MIN_AMOUNT
    }

    /**
     * Runs the checks in a fixed order and returns the first case that applies, so a missing own
     * account, for example, hides any amount error. A null session means no source account is
     * found, which fails own-account mode.
     */
    public ValidationResult validate(final Session session) {
        BankAccountList bankAccountList = null;

        if (session != null) {
            bankAccountList = session.getBankAccountList();
        }

        BankAccount sourceAccount = null;

        if (bankAccountList != null) {
            sourceAccount = bankAccountList.getAccountFromAccountIdentifier(srcAccountId);
        }

        Double sourceAvailableBalance = null;

        if (sourceAccount != null) {
            sourceAvailableBalance = sourceAccount.getAvailableBalance();
        }

        // Computed in both modes but only consulted when isOwnAccount is false; an empty result
        // gives MISSING_SOURCE_OTHER_ACCOUNT.
        String sourceOtherAccountIBAN = ToolsBanking.obtainIbanAccountFromInputAccountNumber(srcAccountId);
        // The reason check is done on the destination product identifier, so an empty identifier
        // gives MISSING_REASON.
        String reason = dstProductId;
        Double amount = getAmount();
        Double minOperation = this.monDisponible;
        // The amount comes from inherited state; a null amount is classified INVALID and ends as
        // INVALID_AMOUNT, so later steps always see a non-null amount.
        AmountValidation amountValidation = isValidAmount(amount);
        ValidationResult validationResult;

        if (isOwnAccount && sourceAccount == null) {
            validationResult = ValidationResult.MISSING_SOURCE_ACCOUNT;
        } else if (TextUtils.isEmpty(reason)) {
            validationResult = ValidationResult.MISSING_REASON;
        } else if (!isOwnAccount && TextUtils.isEmpty(sourceOtherAccountIBAN)) {
            validationResult = ValidationResult.MISSING_SOURCE_OTHER_ACCOUNT;
        } else if (amountValidation == AmountValidation.GREATER) {
            validationResult = ValidationResult.GREATER_AMOUNT;
        } else if (amountValidation == AmountValidation.SMALLER) {
            validationResult = ValidationResult.SMALLER_AMOUNT;
        } else if (amountValidation == AmountValidation.INVALID) {
            validationResult = ValidationResult.INVALID_AMOUNT;
        } else if (sourceAvailableBalance != null && amount > sourceAvailableBalance) {
            validationResult = ValidationResult.OK;
            setConfirmationAdviceMessage(getString(R.string.ct003));
        } else if (amount > minOperation) {
            validationResult = ValidationResult.MIN_AMOUNT;
        } else {
            validationResult = ValidationResult.OK;
            // Clears advice left by an earlier validate call, so a ct003 message from a previous
            // attempt does not carry over to a later one.
            setConfirmationAdviceMessage(null);
        }

        return validationResult;
    }

    /**
     * Sends the advance consultation for the given trust fund's product id. It returns null
     * without sending anything when there is no toolbox, and trustFund must be non-null.
     */
    public XmlHttpClient.OperationInformation invokeVerifyDebtOperation(TrustFund trustFund) {
        XmlHttpClient.OperationInformation operationInformation = null;
        ToolBox toolBox = getToolBox();

        if (toolBox != null) {
            RetrieveConsultAdvanceXmlOperation operation = new
                    RetrieveConsultAdvanceXmlOperation(toolBox, trustFund.getProductId());
            operationInformation = invokeOperation(operation);
        }
        return operationInformation;
    }

    /**
     * Requests the amount list using the fixed code the operation takes; returns null without
     * sending when there is no toolbox.
     */
    public XmlHttpClient.OperationInformation invokeAmountOperation() {
        XmlHttpClient.OperationInformation operationInformation = null;
        ToolBox toolBox = getToolBox();

        if (toolBox != null) {
            RetrieveListAmountXmlOperation operation = new
                    RetrieveListAmountXmlOperation(toolBox, "11");
            operationInformation = invokeOperation(operation);
        }

        return operationInformation;
    }

    /**
     * Walks session, configuration and limits list to the fund-contribution limits; any missing
     * link yields null, which callers must handle.
     */
    @CheckForNull
    public Double getMaximumAmount() {
        Double maximumAmount = null;
        Session session = getSession();

        if (session != null) {
            Configuration configuration = session.getConfiguration();

            if (configuration != null) {
                OperationLimitsList operationLimitsList = configuration.getOperationLimitsList();

                if (operationLimitsList != null) {
                    OperationLimits operationLimits;

                    operationLimits = operationLimitsList.getOperationLimitsFromOperationName(
                            OperationLimits.OperationName.CONTRIBUTION_TO_FUND);

                    if (operationLimits != null) {
                        maximumAmount = operationLimits.getMax();
                    }
                }
            }
        }

        return maximumAmount;
    }

    /**
     * Same lookup as getMaximumAmount, but reads the lower bound; isValidAmount treats a null
     * result as no minimum.
     */
    @CheckForNull
    public Double getMinimumAmount() {
        Double minimumAmount = null;
        Session session = getSession();

        if (session != null) {
            Configuration configuration = session.getConfiguration();

            if (configuration != null) {
                OperationLimitsList operationLimitsList = configuration.getOperationLimitsList();

                if (operationLimitsList != null) {
                    OperationLimits myOperationLimits = operationLimitsList.
                            getOperationLimitsFromOperationName(OperationLimits.OperationName.CONTRIBUTION_TO_FUND);

                    if (myOperationLimits != null) {
                        minimumAmount = myOperationLimits.getMin();
                    }
                }
            }
        }

        return minimumAmount;
    }

    /**
     * Classifies the amount against the configured minimum. With a minimum of 10: 5 gives SMALLER,
     * 10 gives VALID, and 0 or -3 gives INVALID. With no minimum, any positive amount is VALID,
     * and a null amount is INVALID.
     */
    private AmountValidation isValidAmount(Double amount) {
        AmountValidation amountValidation = AmountValidation.INVALID;

        if (amount != null) {
            Double minimumAmount = getMinimumAmount();

            // No upper limit is applied here
            Double maximumAmount = null;
            boolean isGreaterThanMaximum = false;

            if (amount > 0 && (minimumAmount == null || amount >= minimumAmount) && (!isGreaterThanMaximum || amount <= maximumAmount)) {
                amountValidation = AmountValidation.VALID;
            } else if (amount > 0d && minimumAmount != null && amount < minimumAmount) {
                amountValidation = AmountValidation.SMALLER;
            } else if (isGreaterThanMaximum && amount > maximumAmount) {
                amountValidation = AmountValidation.GREATER;
            } else if (amount <= 0d) {
                amountValidation = AmountValidation.INVALID;
            }
        }

        return amountValidation;
    }

    /**
     * Sends a commission simulation. Own accounts go by identifier with a null IBAN, and other
     * accounts go by IBAN with a null identifier. The reply is handled later in
     * onNotificationPosted, not returned here.
     */
    public void invokeOperationSimulation() {
        ToolBox toolBox = getToolBox();
        CreateFundContributionSimulationJsonOperation operation;

        if (isOwnAccount) {
            String accountId = getSrcAccountId();
            operation = new CreateFundContributionSimulationJsonOperation(toolBox, dstProductId, accountId, null, Tools.getMainCurrencyLiteral(), amount);
        } else {
            String IBANAccount = getSrcAccountId();

            // Input that is already a valid IBAN is sent as typed; any other input is converted
            // from account-number form first.
            if (!ToolsBanking.isValidIbanAccountNumber(IBANAccount)) {
                IBANAccount = ToolsBanking.obtainIbanAccountFromInputAccountNumber(IBANAccount);
            }

            operation = new CreateFundContributionSimulationJsonOperation(toolBox, dstProductId, null, IBANAccount, Tools.getMainCurrencyLiteral(), amount);
        }

        invokeOperation(operation);
    }

    /**
     * Requests the confirmation token with the fixed code and the current special key; returns
     * null when there is no toolbox.
     */
    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        XmlHttpClient.OperationInformation operationInformation = null;
        ToolBox toolBox = getToolBox();

        if (toolBox != null) {
            RetrieveTokenKeyDifTransferXmlOperation operation = new RetrieveTokenKeyDifTransferXmlOperation(getToolBox(),
                    "12", getSpecialKey());
            operationInformation = invokeOperation(operation);
        }

        return operationInformation;
    }

    /**
     * Dispatches server replies by operation id and response type. Of the branches, only a
     * successful simulation reply changes state, by updating the commission.
     */
    @Override
    protected void onNotificationPosted(String notificationID, Object responseRaw) {

        if (CreateFundContributionJsonOperation.OPERATION_ID.equals(notificationID)) {
            JSONParser responseJSON = JSONParserResponse.getJSONParser(responseRaw);
            if (responseJSON instanceof CreateFundContributionJsonOperation) {
                CreateFundContributionJsonOperation response = (CreateFundContributionJsonOperation) responseJSON;
                if (successfulResponse(response)) {

                }
            }} else if (CreateFundContributionSimulationJsonOperation.OPERATION_ID.equals(notificationID)) {
            JSONParser responseJSON = JSONParserResponse.getJSONParser(responseRaw);
            if (responseJSON instanceof CreateFundContributionSimulationJsonOperation) {
                CreateFundContributionSimulationJsonOperation response = (CreateFundContributionSimulationJsonOperation) responseJSON;
                if (successfulResponse(response)) {
                    processOperationSimulation(response);
                }
            }}
    }

    /**
     * Builds the advance request from the source account, destination product and amount, and
     * attaches the special key as OTP. Before sending, it records the request on the session as
     * the current confirmation operation. It returns null without sending when there is no
     * toolbox.
     */
    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        XmlHttpClient.OperationInformation information = null;
        ToolBox toolBox = getToolBox();

        if (toolBox != null) {

            CreateAdvanceTrustFundTokenXmlOperation operation;
            final String accountId = getSrcAccountId();

            operation = new CreateAdvanceTrustFundTokenXmlOperation(toolBox, accountId, getDstProductId(),
                    getAmount(), null);

            operation.addOtpSecurity(getSpecialKey());
            toolBox.getSession().setCurrentConfirmationOperation(operation);
            information = invokeOperation(operation);
        }

        return information;
    }

    /**
     * Copies the simulated commission and its currency into inherited state; a null response
     * leaves the earlier values unchanged.
     */
    private void processOperationSimulation(CreateFundContributionSimulationJsonOperation response) {

        if (response != null) {

            Double amount = response.getComission();
            String currency = response.getComissionCurrency();

            setComission(amount);
            setComissionCurrency(currency);
        }
    }

    /**
     * Each way out of confirmation logs its own event: closing logs an abort, and going back logs
     * a return to editing.
     */
    @Override
    public void onClosingFromConfirmation() {
        traceUserInteraction("appStandaloneAbortContributeFundsConfirmation");
    }

    @Override
    public void onBackNavigationFromConfirmation() {
        traceUserInteraction("appStandaloneContributeFundsEdit");
    }

    /**
     * monDisponible and monFull are filled by callers; within this class's own logic, only
     * monDisponible is read, by validate.
     */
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

    /**
     * listamount, trustFund and reason are only held here for callers; no method in this class
     * reads them.
     */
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
     * Reads a static field that setCurrency overwrites for all instances at once, so the last
     * process to set it determines the value every instance sees.
     */
    public static String getCurrency() {
        return currency;
    }

    @Override
    public void setCurrency(String currency) {
        AdvanceTrustFundProcess.currency = currency;
    }


}
