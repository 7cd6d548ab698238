/*
 * Runs a contribution of money into one of the user's funds, from either one of their own accounts
 * or another account given by number. Helper methods list the session's accounts that may
 * contribute and the funds that may receive. validate checks the source, the fund and the amount
 * against the configured minimum, and may set a confirmation advice message.
 * invokeOperationSimulation requests the commission, and onNotificationPosted copies it into the
 * process when the simulation response arrives. invokeConfirmationOperation then sends the actual
 * contribution. Both requests use the same own-account versus other-account argument layout.
 */
package com.rensatec.buzz.modules.transfers.processes;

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
import com.rensatec.buzz.modules.savings_investments.operations.CreateFundContributionJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateFundContributionSimulationJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

public class ContributionToFundProcess extends BaseTransferOperationProcess {

    /**
     * Chooses how srcAccountId is read. When true it is looked up in the session's account list.
     * When false it is treated as an account number and converted to an IBAN.
     */
    private boolean isOwnAccount;
    private String srcAccountId;
    protected String dstProductId;

    private String sourceIbanNumber;

    /**
     * Constructs the process of a <b>contribution to a fund.</b>
     *
     * @param dstProductId - Known fund identifier.
     */
    protected ContributionToFundProcess(String dstProductId) {
        super();

        this.dstProductId = dstProductId;
    }

    /**
     * Trigger to initialize a contribution to a fund process know identifier.
     *
     * @param activity - Linking activity.
     * @param dstProductId - Known fund identifier.
     * @return A new contribution to fund process.
     */
    public static ContributionToFundProcess newInstance(Activity activity, String dstProductId) {
        // The process is started against the activity before it is returned.
        ContributionToFundProcess instance = new ContributionToFundProcess(dstProductId);
        instance.start(activity);
        return instance;
    }

    @Override
    public String getSuccessMessage(){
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
        return getString(R.string.contribute_to_funds);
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
        return getString(R.string.contribution_to_fund);
    }

    @Override
    public String getSubtitleMovement() {
        return getString(R.string.contribution);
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

    public void setSrcAccountId(String srcAccountId) {
        this.srcAccountId = srcAccountId;
    }

    public String getDstProductId() {
        return this.dstProductId;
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
     * Keeps only accounts whose transfer capabilities exist and allow a fund contribution. A null
     * session or account list yields an empty list rather than null.
     */
    public List<BankAccount> getSourceAccountsForFundContribution(Session session) {
        ArrayList<BankAccount> sourceAccountList = new ArrayList<BankAccount>();
        if (session != null) {
            BankAccountList accountList = session.getBankAccountList();
            if (accountList != null) {
                int accountCount                        = accountList.getCount();
                for (int i = 0; i < accountCount; i++) {
                    BankAccount account = accountList.getAccountAtPosition(i);
                    if (account != null) {
                        BankAccount.BankAccountTransactionsCapabilities accountCaps
                                                        = account.getTransferCapabilities();
                        if (accountCaps != null
                                && accountCaps.getCanDoFundContribution()) {
                            sourceAccountList.add(account);
                        }
                    }
                }
            }
        }
        return sourceAccountList;
    }

    /**
     * Same filtering pattern as the source accounts, but over the session's funds, keeping those
     * whose capabilities allow receiving a contribution.
     */
    public List<Fund> getDestinationFunds(Session session) {
        ArrayList<Fund> destFundList = new ArrayList<Fund>();
        if (session != null) {
            FundList fundList 							= session.getFundList();
            if (fundList != null) {
                int fundCount 							= fundList.getCount();
                for (int i = 0; i < fundCount; i++) {
                    Fund mutualFund 					= fundList.getFundAtPosition(i);
                    if (mutualFund != null) {
                        Fund.FundTransactionsCapabilities mutualFundCaps
                                                        = mutualFund.getTransferCapabilities();
                        if (mutualFundCaps != null
                                && mutualFundCaps.getCanReceiveContribution()) {
                            destFundList.add(mutualFund);
                        }
                    }
                }
            }
        }
        return destFundList;
    }

    /**
     * The checks run in a fixed order and the first failing one decides the result. For example,
     * with isOwnAccount false, an unusable account number and no matching fund, the answer is
     * MISSING_SOURCE_OTHER_ACCOUNT. When every check passes, the result is OK, and only the
     * confirmation advice message differs.
     */
    public ValidationResult validate(Session session) {
        BankAccountList accountList 			= (session != null ? session.getBankAccountList() : null);
        BankAccount srcBankAccount              = (accountList != null ? accountList.getAccountFromAccountIdentifier(srcAccountId) : null);
        // Stays null when the own account is not found or when the source is another account. The
        // over-balance check below is then skipped.
        Double srcAvailableBalance				= (srcBankAccount != null ? srcBankAccount.getAvailableBalance() : null);

        // Derived even for own accounts, but only consulted when isOwnAccount is false.
        String srcAccountIban                   = ToolsBanking.obtainIbanAccountFromInputAccountNumber(srcAccountId);

        FundList fundList 									= (session != null ? session.getFundList() : null);
        Fund dstFund										= (fundList != null ? fundList.getFundFromFundIdentifier(dstProductId) : null);

        Double amount 									= getAmount();
        // The amount is classified against the fund contribution limits from the configuration.
        AmountValidation amountValidation			    = isValidAmount(amount);

        ValidationResult validationResult                   = ValidationResult.OK;

        if (isOwnAccount && srcBankAccount == null) {
            validationResult								= ValidationResult.MISSING_SOURCE_ACCOUNT;

        } else if (!isOwnAccount && TextUtils.isEmpty(srcAccountIban)) {
            validationResult                                = ValidationResult.MISSING_SOURCE_OTHER_ACCOUNT;

        } else if (dstFund == null) {
            validationResult								= ValidationResult.MISSING_DESTINATION_FUND;

        } else if (amountValidation == AmountValidation.GREATER) {
            validationResult								= ValidationResult.GREATER_AMOUNT;

        } else if (amountValidation == AmountValidation.SMALLER) {
            validationResult								= ValidationResult.SMALLER_AMOUNT;

        } else if (amountValidation == AmountValidation.INVALID) {
            validationResult								= ValidationResult.INVALID_AMOUNT;

        } else if (srcAvailableBalance != null
                && amount > srcAvailableBalance) {
            validationResult								= ValidationResult.OK;
            setConfirmationAdviceMessage(getString(R.string.ct003));

        } else {
            validationResult								= ValidationResult.OK;
            // Clearing the message stops an advice left by an earlier validation from showing
            // after the amount is corrected.
            setConfirmationAdviceMessage(null);
        }

        return validationResult;
    }

    public enum ValidationResult {
        OK,
        MISSING_SOURCE_ACCOUNT,
        MISSING_SOURCE_OTHER_ACCOUNT,
        MISSING_DESTINATION_FUND,
        INVALID_AMOUNT,
        GREATER_AMOUNT,
        SMALLER_AMOUNT,
    }

    /**
     * Walks session, configuration and the limits list to the CONTRIBUTION_TO_FUND entry. A
     * missing link at any step returns null, meaning no maximum is known.
     */
    @CheckForNull
    public Double getMaximumAmount() {
        Double maximumAmount						        = null;

        Session session								        = getSession();
        if (session != null) {
            Configuration config					        = session.getConfiguration();
            if (config != null) {
                OperationLimitsList operationLimitsList     = config.getOperationLimitsList();
                if (operationLimitsList != null) {
                    OperationLimits mutualFundOperLimits    = operationLimitsList.getOperationLimitsFromOperationName(OperationLimits.OperationName.CONTRIBUTION_TO_FUND);
                    if (mutualFundOperLimits != null) {
                        maximumAmount							= mutualFundOperLimits.getMax();
                    }
                }
            }
        }

        return maximumAmount;
    }

    /**
     * Same lookup path as getMaximumAmount, but reads the entry's minimum. It returns null when
     * any link is missing.
     */
    @CheckForNull
    public Double getMinimumAmount() {
        Double minimumAmount						        = null;

        Session session								        = getSession();
        if (session != null) {
            Configuration config					        = session.getConfiguration();
            if (config != null) {
                OperationLimitsList operationLimitList	    = config.getOperationLimitsList();
                if (operationLimitList != null) {
                    OperationLimits mutualFundOperLimits	= operationLimitList.getOperationLimitsFromOperationName(OperationLimits.OperationName.CONTRIBUTION_TO_FUND);
                    if (mutualFundOperLimits != null) {
                        minimumAmount						= mutualFundOperLimits.getMin();
                    }
                }
            }
        }

        return minimumAmount;
    }

    // Private helper methods.

    // Only the minimum limit is enforced here; the maximum is never applied.
    private AmountValidation isValidAmount(Double amount) {
        // A null amount keeps this INVALID.
        AmountValidation amountValidation					= AmountValidation.INVALID;
        if (amount != null) {
            boolean minimumLimited							= false;
            Double minimumAmount							= getMinimumAmount();
            // A negative configured minimum counts as no minimum. With a minimum of -1, any
            // positive amount passes.
            if (minimumAmount != null && minimumAmount >= 0) {
                minimumLimited								= true;
            }
            boolean maximumLimited							= false;
            Double maximumAmount							= null;

            // With a minimum of 10: an amount of 20 is VALID, 5 is SMALLER, and 0 or -3 falls
            // through to INVALID. With no minimum configured, any amount above 0 is VALID.
            if ( (amount > 0) && (!minimumLimited || amount >= minimumAmount) && (!maximumLimited || amount <= maximumAmount) ) {
                amountValidation							= AmountValidation.VALID;
            }

            else if ( (amount > 0) && (minimumLimited == true) && (amount < minimumAmount) ) {
                amountValidation							= AmountValidation.SMALLER;
            }

            else if ( (maximumLimited == true) && (amount > maximumAmount) ) {
                amountValidation							= AmountValidation.GREATER;
            }

            else if ( (amount <= 0) ){
                amountValidation							= AmountValidation.INVALID;
            }
        }

        return amountValidation;
    }

    /**
     * Requests the commission for the current fund, account and amount, using the main currency
     * literal. The response is handled in onNotificationPosted under the simulation operation id.
     */
    public void invokeOperationSimulation () {
        ToolBox toolBox                                        = getToolBox();
        CreateFundContributionSimulationJsonOperation operation = null;
        if (isOwnAccount) {
            // For an own account, the account id goes in the first account argument and the second
            // is null.
            String dstAccountId = getSrcAccountId();
            operation = new CreateFundContributionSimulationJsonOperation(toolBox,
                    dstProductId,
                    dstAccountId,
                    null,
                    Tools.getMainCurrencyLiteral(),
                    amount);
        } else {
            String dstAccountId = getSrcAccountId();
            // For another account, the second account argument carries an IBAN. Input that is not
            // already a valid IBAN is converted from an account number first.
            if (!ToolsBanking.isValidIbanAccountNumber(dstAccountId)) {
                dstAccountId = ToolsBanking.obtainIbanAccountFromInputAccountNumber(dstAccountId);
            }
            operation = new CreateFundContributionSimulationJsonOperation(toolBox,
                    dstProductId,
                    null,
                    dstAccountId,
                    Tools.getMainCurrencyLiteral(),
                    amount);
        }
        invokeOperation(operation);
    }

    /**
     * Sends the actual contribution with the same argument layout as the simulation. It returns
     * null without sending anything when no tool box is available.
     */
    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {

                XmlHttpClient.OperationInformation operationInformation = null;

        boolean isOwnAccount   = isOwnAccount();
        String dstProductId                         = getDstProductId();
        // The amount is unboxed into a primitive here, so a value must have been entered before
        // confirming.
        double amount                               = this.getAmount();

        ToolBox toolBox                                     = getToolBox();
        if (toolBox != null) {
            CreateFundContributionJsonOperation operation   = null;
            if (isOwnAccount) {
                String dstAccountId                         = getSrcAccountId();
                operation                                   = new CreateFundContributionJsonOperation(
                    toolBox,
                    dstProductId,
                    dstAccountId,
                    null,
                    Tools.getMainCurrencyLiteral(),
                    amount);
            } else {
                String dstAccountId                         = getSrcAccountId();
                if (!ToolsBanking.isValidIbanAccountNumber(dstAccountId)) {
                    dstAccountId = ToolsBanking.obtainIbanAccountFromInputAccountNumber(dstAccountId);
                }
                operation = new CreateFundContributionJsonOperation(
                    toolBox,
                    dstProductId,
                    null,
                    dstAccountId,
                    Tools.getMainCurrencyLiteral(),
                    amount);
            }
            operationInformation                            = invokeOperation(operation);
        }

                return operationInformation;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
                return null;
    }

    /**
     * Dispatches on the operation id and casts the parsed response only after an instanceof check.
     * Only a successful simulation response changes state, by storing the commission.
     */
    @Override
    protected void onNotificationPosted(String id, Object data) {
        if (CreateFundContributionJsonOperation.OPERATION_ID.equals(id)) {
            JSONParser json = (JSONParserResponse.getJSONParser(data));
            if (json instanceof CreateFundContributionJsonOperation) {
                CreateFundContributionJsonOperation createFundContributionOperation = (CreateFundContributionJsonOperation)json;

                if (successfulResponse(createFundContributionOperation)) {
                }
            }
        }
        else if (CreateFundContributionSimulationJsonOperation.OPERATION_ID.equals(id)) {
            JSONParser json = (JSONParserResponse.getJSONParser(data));
            if (json instanceof CreateFundContributionSimulationJsonOperation) {
                CreateFundContributionSimulationJsonOperation createFundContributionSimulationOperation
                        = (CreateFundContributionSimulationJsonOperation)json;

                if (successfulResponse(createFundContributionSimulationOperation)) {
                    processOperationSimulation(createFundContributionSimulationOperation);
                }
            }
        }
    }

    /**
     * Copies the simulated commission and its currency into the process. A null operation leaves
     * both untouched.
     */
    private void processOperationSimulation(
            CreateFundContributionSimulationJsonOperation operation){
        if (operation != null){
            Double comission = operation.getComission();
            String currency = operation.getComissionCurrency();

            setComission(comission);
            setComissionCurrency(currency);
        }
    }

    /**
     * Records the user closing the flow from the confirmation screen.
     */
    @Override
    public void onClosingFromConfirmation() {
        traceUserInteraction("appStandaloneAbortContributeFundsConfirmation");
    }

    /**
     * Records the user going back from confirmation to edit the contribution.
     */
    @Override
    public void onBackNavigationFromConfirmation() {
        traceUserInteraction("appStandaloneContributeFundsEdit");
    }

    /**
     * Reads the class-wide currency, so a value stored through setCurrency on any instance is what
     * this returns.
     */
    public static String getCurrency() {
        return currency;
    }

    @Override
    public void setCurrency(String inputCurrency) {
        ContributionToFundProcess.currency = inputCurrency;
    }
}
