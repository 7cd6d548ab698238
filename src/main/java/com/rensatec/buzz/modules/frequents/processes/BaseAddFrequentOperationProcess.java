/*
 * Abstract base for logged processes that add a frequent payee. It keeps the display data a
 * confirmation screen reads: titles, amount, currency, commission, icons and an advice message. It
 * also holds the operation result and account and card limit lists that are filled only when
 * limits responses arrive as notifications. Subclasses supply the summary and movement titles, the
 * transfer and confirmation requests and the contact list display. The protected limit lookups
 * read the cached lists and return null whenever a list, an entry or a limit is missing. The
 * contact retrieval checks tell callers whether the session's contact lists still need loading.
 */
package com.rensatec.buzz.modules.frequents.processes;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.AccountLimits;
import com.rensatec.buzz.model.AccountLimitsList;
import com.rensatec.buzz.model.CardLimits;
import com.rensatec.buzz.model.CardLimitsList;
import com.rensatec.buzz.model.ContactList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.transfers.operations.RetrieveAccountsLimitsJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveCardsLimitsJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import javax.annotation.CheckForNull;

public abstract class BaseAddFrequentOperationProcess extends BaseLoggedProcess {
    private String specialKey;
    /**
     * Read by navigateToNextFragment() and written by its boolean overload; false until set.
     */
    private boolean navigateToNextFragment;
    /**
     * null until set; subclasses clear it or set it while validating, and confirmation code reads
     * it through the getter.
     */
    private String confirmationAdviceMessage;

    /**
     * Written only in onNotificationPosted after a successful accounts limits response; while it
     * is null every account limit lookup returns null.
     */
    private AccountLimitsList accountLimitsList;
    /**
     * Written only in onNotificationPosted after a successful cards limits response; while it is
     * null every card limit lookup returns null.
     */
    private CardLimitsList cardLimitsList;

    private Result operationResult;

    public String getConfirmationAdviceMessage() {
        return confirmationAdviceMessage;
    }

    public void setConfirmationAdviceMessage(String confirmationAdviceMessage) {
        this.confirmationAdviceMessage = confirmationAdviceMessage;
    }

    public abstract String getFragmentSummaryTitle();
    /**
     * Default success text taken from a string resource; subclasses can override this to show a
     * message for their own operation.
     */
    public String getSuccessMessage() {
            return getString(R.string.transfer_completed_successfully);
    }

    /**
     * Protected so subclasses can write the amount and currency directly as well as through the
     * setters.
     */
    protected Double amount;
    protected String currency;

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public abstract String getTitleMovement();
    public abstract String getSubtitleMovement();

    private String originTitle;
    private String originSubtitle;
    private String destinationTitle;
    private String destinationSubtitle;

    private String comissionCurrency;
    private Double comission;

    /**
     * Subclasses state whether finishing the operation requires the global position to be
     * reloaded.
     */
    public abstract boolean isNeedsGlobalPositionRecharge();

    /**
     * Origin and destination use the same icon resource by default; subclasses override these
     * methods to show different ones.
     */
    public int getOriginDrawable() {
        return R.drawable.icn_t_iconlib_j03_w;
    }

    public int getDestinationDrawable() {
        return R.drawable.icn_t_iconlib_j03_w;
    }

    public int getArrowDirectionDrawable() {
        return R.drawable.mdl10_bkg01;
    }

    public Double getComission() {
        return comission;
    }

    public void setComission(Double comission) {
        this.comission = comission;
    }

    public String getComissionCurrency() {
        return comissionCurrency;
    }

    public void setComissionCurrency(String comissionCurrency) {
        this.comissionCurrency = comissionCurrency;
    }

    public String getOriginTitle() {
        return originTitle;
    }

    public void setOriginTitle(String originTitle) {
        this.originTitle = originTitle;
    }

    public String getOriginSubtitle() {
        return originSubtitle;
    }

    public void setOriginSubtitle(String originSubtitle) {
        this.originSubtitle = originSubtitle;
    }

    public String getDestinationTitle() {
        return destinationTitle;
    }

    public void setDestinationTitle(String destinationTitle) {
        this.destinationTitle = destinationTitle;
    }

    public String getDestinationSubtitle() {
        return destinationSubtitle;
    }

    public void setDestinationSubtitle(String destinationSubtitle) {
        this.destinationSubtitle = destinationSubtitle;
    }

    protected String subject;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Each subclass supplies the request sent at the transfer step and the one sent at the
     * confirmation step, returning the information from the invoked operation.
     */
    public abstract XmlHttpClient.OperationInformation invokeTransferOperation();

    public abstract XmlHttpClient.OperationInformation invokeConfirmationOperation();

    @CheckForNull
    public Result getOperationResult() {
        return operationResult;
    }

    public void setOperationResult(Result result) {
        operationResult = result;
    }

    public void setSpecialKey(String specialKey) {
        this.specialKey = specialKey;
    }

    public String getSpecialKey() {
        return specialKey;
    }

    public boolean navigateToNextFragment() {
        return navigateToNextFragment;
    }

    /**
     * Overload that sets the flag the no-argument navigateToNextFragment() returns.
     */
    public void navigateToNextFragment(boolean navigateToNextFragment) {
        this.navigateToNextFragment = navigateToNextFragment;
    }

    public void invokeRetrieveServicesPaymentContactsOperation() {
        ToolBox toolbox = getToolBox();

        if (toolbox != null) {
            Session session = toolbox.getSession();
            session.getSessionUser();
        }
    }

    /**
     * Returns true when the services contacts still need loading: when there is no session, when
     * the session has no services list, or when the list count is zero or less. For example, a
     * count of 0 gives true and a count of 3 gives false.
     */
    public boolean requiresServicesContactsRetrieval() {
        ContactList result = null;

        Session session = getSession();

        if (session != null) {
            result = session.getServicesContactList();
        }

        return (result == null || result.getCount() <= 0);
    }

    /**
     * Applies the same rule as requiresServicesContactsRetrieval, but to the session's list of
     * account contacts at other banks.
     */
    public boolean requiresAccountsContactsOtherBanksRetrieval() {
        ContactList result = null;

        Session session = getSession();

        if (session != null) {
            result = session.getAccountsContactsListOtherBanks();
        }

        return (result == null || result.getCount() <= 0);
    }

    /**
     * Applies the same rule as requiresServicesContactsRetrieval, but to the session's cards
     * contacts list.
     */
    public boolean requiresCardsContactsRetrieval() {
        ContactList result = null;

        Session session = getSession();

        if (session != null) {
            result = session.getCardsContactsList();
        }

        return (result == null || result.getCount() <= 0);
    }

    /**
     * true once a successful accounts limits response has been stored by onNotificationPosted.
     */
    protected boolean hasAccountsLimitsList() {
        return accountLimitsList != null;
    }

    protected boolean hasCardsLimitsList() {
        return cardLimitsList != null;
    }

    /**
     * Defaults to false for both account and card limits; subclasses that validate amounts
     * override these methods to ask for limits to be fetched.
     */
    public boolean requiresAccountsLimitsRetrieval() {
        return false;
    }

    public boolean requiresCardsLimitsRetrieval() {
        return false;
    }

    @CheckForNull
    protected Double getMinimumAccountLimit(AccountLimits.Operation operation, String accountId) {
        Double min = null;

        if (accountLimitsList != null) {
            AccountLimits accountLimits = accountLimitsList.getAccountLimitsFromAccountId(accountId);

            if (accountLimits != null) {
                // Each case reads one limit type; an operation value without a case leaves min at
                // null.
                switch (operation) {
                    case ACCOUNT_TRANSFER:
                        AccountLimits.Limit transferLimit = accountLimits.getAccountTransferLimit();

                        min = (transferLimit != null) ? transferLimit.getMin() : null;
                        break;

                    case ACCOUNT_TO_CARD_TRANSFER:
                        AccountLimits.Limit accountToCardTransferLimit = accountLimits.getAccountToCardTransferLimit();

                        min = (accountToCardTransferLimit != null) ? accountToCardTransferLimit.getMin() : null;
                        break;

                    case PENSION_PLAN_CONTRIBUTION:
                        AccountLimits.Limit contributionLimit = accountLimits.getPensionPlanContributionLimit();

                        min = (contributionLimit != null) ? contributionLimit.getMin() : null;
                        break;

                    case OTHER_CARD_CHARGE_LIMIT:
                        AccountLimits.Limit otherCardChargeLimit = accountLimits.getOtherCardChargeLimit();

                        min = (otherCardChargeLimit != null) ? otherCardChargeLimit.getMin() : null;
                        break;
                }
            }
        }

        return min;
    }

    @CheckForNull
    protected Double getMaximumAccountLimit(AccountLimits.Operation operation, String accountId) {
        Double max = null;

        if (accountLimitsList != null) {
            AccountLimits accountLimits = accountLimitsList.getAccountLimitsFromAccountId(accountId);

            if (accountLimits != null) {
                switch (operation) {
                    case ACCOUNT_TRANSFER:
                        AccountLimits.Limit transferLimit = accountLimits.getAccountTransferLimit();

                        max = (transferLimit != null) ? transferLimit.getMax() : null;
                        break;

                    case ACCOUNT_TO_CARD_TRANSFER:
                        AccountLimits.Limit accountToCardTransferLimit = accountLimits.getAccountToCardTransferLimit();

                        max = (accountToCardTransferLimit != null) ? accountToCardTransferLimit.getMax() : null;
                        break;

                    case PENSION_PLAN_CONTRIBUTION:
                        AccountLimits.Limit contributionLimit = accountLimits.getPensionPlanContributionLimit();

                        max = (contributionLimit != null) ? contributionLimit.getMax() : null;
                        break;

                    case OTHER_CARD_CHARGE_LIMIT:
                        AccountLimits.Limit otherCardChargeLimit = accountLimits.getOtherCardChargeLimit();

                        max = (otherCardChargeLimit != null) ? otherCardChargeLimit.getMax() : null;
                        break;
                }
            }
        }

        return max;
    }

    @CheckForNull
    protected Double getMinimumCardLimit(CardLimits.Operation operation, String accountId) {
        Double min = null;

        if (cardLimitsList != null) {
            CardLimits cardLimits = cardLimitsList.getCardLimitsFromCardId(accountId);

            if (cardLimits != null) {
                switch (operation) {
                    case RECHARGE:
                        CardLimits.Limit rechargeLimit = cardLimits.getRechargeLimit();

                        min = (rechargeLimit != null) ? rechargeLimit.getMin() : null;
                        break;

                    case CHARGE:
                        CardLimits.Limit chargeLimit = cardLimits.getChargeLimit();

                        min = (chargeLimit != null) ? chargeLimit.getMin() : null;
                        break;

                    case DISCHARGE:
                        CardLimits.Limit dischargeLimit = cardLimits.getDischargeLimit();

                        min = (dischargeLimit != null) ? dischargeLimit.getMin() : null;
                        break;

                    case TRANSFER_TO_ACCOUNT:
                        CardLimits.Limit transferToAccountLimit = cardLimits.getTransferToAccountLimit();

                        min = (transferToAccountLimit != null) ? transferToAccountLimit.getMin() : null;
                        break;

                    case OTHER_CARD_CHARGE:
                        CardLimits.Limit otherCardChargeLimit = cardLimits.getOtherCardChargeLimit();

                        min = (otherCardChargeLimit != null) ? otherCardChargeLimit.getMin() : null;
                        break;
                }
            }
        }

        return min;
    }

    @CheckForNull
    protected Double getMaximumCardLimit(CardLimits.Operation operation, String accountId) {
        Double max = null;

        if (cardLimitsList != null) {
            CardLimits cardLimits = cardLimitsList.getCardLimitsFromCardId(accountId);

            if (cardLimits != null) {
                switch (operation) {
                    case RECHARGE:
                        CardLimits.Limit rechargeLimit = cardLimits.getRechargeLimit();

                        max = (rechargeLimit != null) ? rechargeLimit.getMax() : null;
                        break;

                    case CHARGE:
                        CardLimits.Limit chargeLimit = cardLimits.getChargeLimit();

                        max = (chargeLimit != null) ? chargeLimit.getMax() : null;
                        break;

                    case DISCHARGE:
                        CardLimits.Limit dischargeLimit = cardLimits.getDischargeLimit();

                        max = (dischargeLimit != null) ? dischargeLimit.getMax() : null;
                        break;

                    case TRANSFER_TO_ACCOUNT:
                        CardLimits.Limit transferToAccountLimit = cardLimits.getTransferToAccountLimit();

                        max = (transferToAccountLimit != null) ? transferToAccountLimit.getMax() : null;
                        break;

                    case OTHER_CARD_CHARGE:
                        CardLimits.Limit otherCardChargeLimit = cardLimits.getOtherCardChargeLimit();

                        max = (otherCardChargeLimit != null) ? otherCardChargeLimit.getMax() : null;
                        break;
                }
            }
        }

        return max;
    }

    /**
     * A successful limits response fills the list the limit lookups read.
     */
    @Override
    protected void onNotificationPosted(String notification, Object data) {
        // The superclass handles the notification first, and only then are the limits responses
        // captured.
        super.onNotificationPosted(notification, data);

        if (RetrieveAccountsLimitsJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser jsonParser = JSONParserResponse.getJSONParser(data);

            // The instanceof check guards the cast; a response that is unsuccessful or comes from
            // another parser leaves the stored list as it was.
            if (jsonParser instanceof RetrieveAccountsLimitsJsonOperation && successfulResponse((RetrieveAccountsLimitsJsonOperation) jsonParser)) {
                accountLimitsList = ((RetrieveAccountsLimitsJsonOperation) jsonParser).getAccountLimitsList();
            }
        } else if (RetrieveCardsLimitsJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser jsonParser = JSONParserResponse.getJSONParser(data);

            if (jsonParser instanceof RetrieveCardsLimitsJsonOperation && successfulResponse((RetrieveCardsLimitsJsonOperation) jsonParser)) {
                cardLimitsList = ((RetrieveCardsLimitsJsonOperation) jsonParser).getCardLimitsList();
            }
        }
    }

    /**
     * Subclasses decide how their contact list is shown; an override may do nothing.
     */
    protected abstract void showContactList();

    /**
     * Hook called when the confirmation screen closes; the default does nothing, so subclasses
     * override it only when they need to react.
     */
    public void onClosingFromConfirmation() {
        // Do nothing
    }

    public void onBackNavigationFromConfirmation() {
        // Do nothing
    }

    public enum AmountValidation {
        GREATER,
        SMALLER,
        VALID,
        INVALID
    }
}
