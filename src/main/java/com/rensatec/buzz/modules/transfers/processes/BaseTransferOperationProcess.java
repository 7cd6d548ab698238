/*
 * Base state and plumbing for transfer-style processes. It holds the form data a transfer screen
 * collects: amount, subject, instalment counts, origin and destination labels, commission, and the
 * card-verification inputs. It checks whether the session already has the contact lists it needs,
 * starts operations to fetch contacts and limits, and handles their results in
 * onNotificationPosted. Contact lists are written into the Session; account and card limits are
 * kept in private fields that the limit getters read. Subclasses supply the transfer and
 * confirmation operations, titles and recharge flags; the default hooks here do nothing or return
 * false.
 */
package com.rensatec.buzz.modules.transfers.processes;

import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.AccountLimits;
import com.rensatec.buzz.model.AccountLimitsList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardLimits;
import com.rensatec.buzz.model.CardLimitsList;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.ContactList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveContactCardsXmlOperation;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveContactsXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveServicesFrequentsXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveAccountsLimitsJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveCardsLimitsJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

/**
 * Subclasses must provide titles, the transfer and confirmation operations, and whether the global
 * position needs reloading; every other hook has a default here.
 */
public abstract class BaseTransferOperationProcess extends BaseLoggedProcess {

    /**
     * Static, so it is shared by every instance and subclass: setCurrency on any process changes
     * what getCurrency returns for all of them. It starts as an empty string.
     */
    public static String currency = "";

    /**
     * Protected so subclasses can read and write these directly as well as through the accessors.
     */
    protected Double amount;
    protected String subject;
    protected String cuotasPendientes;
    protected String cuotasTotales;

    /**
     * Boxed, so it stays null until setComission is called.
     */
    private Double comission;
    private String comissionCurrency;
    private String originTitle;
    private String originSubtitle;
    private String destinationTitle;
    private String destinationSubtitle;
    private CardList debitCardList;
    private CardList creditCardList;
    private Result operationResult;
    private String specialKey;
    private String specialKeyPB;
    private String dateDueCard;
    private String lastThreeDigits;
    private String CodCvv;
    private String cardId;
    /**
     * Starts false; the setter takes a boxed value and the getter returns it unchanged, so a null
     * passed in comes back as null.
     */
    private Boolean haveRequestCVV = false;
    /**
     * Public and also writable through setManualFrequent; nothing in this class reads it.
     */
    public boolean manualFrequent;
    /**
     * Both limit lists stay null until a successful limits response reaches onNotificationPosted;
     * the min/max limit getters return null while they are null.
     */
    private AccountLimitsList accountLimitsList;
    private CardLimitsList cardLimitsList;
    /*
    *
    * Indicates if there is the need to "jump" into the next step of the process from a click
    * event from the view displayed.
    *
    * */
    private boolean navigateToNextFragment;
    /**
     * Kept only for callers to set and read; nothing in this class assigns it.
     */
    private String confirmationAdviceMessage;

    /**
     * Default is false; subclasses override it when a checkbook reload is needed after the
     * operation.
     */
    public boolean isNeedsCheckBookRecharge() {

        return false;
    }

    public String getConfirmationAdviceMessage() {

        return confirmationAdviceMessage;
    }

    public void setConfirmationAdviceMessage(String confirmationAdviceMessage) {

        this.confirmationAdviceMessage = confirmationAdviceMessage;
    }

    /**
     * Resolves a string resource through getString inherited from the base process; subclasses can
     * override it for a different text.
     */
    public String getSuccessMessage() {

        return getString(R.string.transfer_completed_successfully);
    }

    public Double getAmount() {

        return amount;
    }

    public void setAmount(Double amount) {

        this.amount = amount;
    }

    public String getCuotasTotales() {

        return cuotasTotales;
    }

    public void setCuotasTotales(String cuotasTotales) {

        this.cuotasTotales = cuotasTotales;
    }

    public String getCuotasPendientes() {

        return cuotasPendientes;
    }

    public void setCuotasPendientes(String cuotasPendientes) {

        this.cuotasPendientes = cuotasPendientes;
    }

    public abstract String getFragmentSummaryTitle();

    public static String getCurrency() {

        return currency;
    }

    /**
     * An instance method that writes the static field, so the change affects every process, not
     * only this one.
     */
    public void setCurrency(String currencyCode) {

        currency = currencyCode;
    }

    /**
     * Origin and destination share the same default icon; subclasses override either one to tell
     * them apart.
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

    public void setDebitCardList(CardList debitCardList) {

        this.debitCardList = debitCardList;
    }

    public void setCreditCardList(CardList creditCardList) {

        this.creditCardList = creditCardList;
    }

    /**
     * Uses the debit list when it has at least one card and otherwise the credit list, even if
     * that one is empty. setDebitCardList must have been called first, and setCreditCardList too
     * when the debit list is empty, because both fields are dereferenced without a null check.
     * Example: debit count 0 and two credit cards gives the two credit cards.
     */
    public ArrayList<Card> getSourceCardList() {

        return (debitCardList.getCount() > 0) ? debitCardList.getCardList() : creditCardList.getCardList();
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

    /**
     * Subclasses build and start the operation that confirms the transfer and return its
     * client-side information.
     */
    public abstract XmlHttpClient.OperationInformation invokeConfirmationOperation();

    public String getSubject() {

        return subject;
    }

    public void setSubject(String subject) {

        this.subject = subject;
    }

    public abstract String getSubtitleMovement();

    public abstract String getTitleMovement();
    /**
     * Returns null until setOperationResult has been called.
     */
    @CheckForNull
    public Result getOperationResult() {

        return operationResult;
    }

    public void setOperationResult(Result operationResult) {

        this.operationResult = operationResult;
    }

    public void setSpecialKey(String specialKey) {

        this.specialKey = specialKey;
    }

    public String getSpecialKey() {

        return specialKey;
    }

    public String getSpecialKeyPB() {

        return specialKeyPB;
    }

    public void setSpecialKeyPB(String specialKeyPB) {

        this.specialKeyPB = specialKeyPB;
    }

    public void setDateDueCard(String dateDue) {

        this.dateDueCard = dateDue;
    }

    public String getDateDueCard() {

        return dateDueCard;
    }

    public void setCodCvv(String codCvv) {

        this.CodCvv = codCvv;
    }

    public String getCodCvv() {

        return CodCvv;
    }

    public void setLastThreeDigits(String lastThreeDigits) {

        this.lastThreeDigits = lastThreeDigits;
    }

    public String getLastThreeDigits() {

        return lastThreeDigits;
    }

    public void setCardId(String cardId) {

        this.cardId = cardId;
    }

    public String getCardId() {

        return cardId;
    }

    public void sethaveRequestCVV(Boolean haveRequestCVV) {

        this.haveRequestCVV = haveRequestCVV;
    }

    public Boolean getHaveRequestCVV() {

        return haveRequestCVV;
    }

    /**
     * Overloaded with the setter below: the no-argument form reads the flag and the boolean form
     * sets it.
     */
    public boolean navigateToNextFragment() {

        return navigateToNextFragment;
    }

    public void navigateToNextFragment(boolean navigateToNextFragment) {

        this.navigateToNextFragment = navigateToNextFragment;
    }

    /**
     * True when there is no session, the session has no third-party account contacts, or that list
     * is empty. processRetrieveContactsResponse fills this list after an ALL_TRANSFER contacts
     * response.
     */
    public boolean requiresAccountsContactsRetrieval() {

        //Return true if there are no "Otras Cuentas" contacts in session
        Session session = getSession();
        ContactList contactList = null;

        if (session != null) {
            contactList = session.getAccountsContactsList();
        }

        // A count of zero or less is treated like a missing list, so an empty list that is already
        // cached still asks for a retrieval.
        return (contactList == null) || (contactList.getCount() <= 0);
    }

    /**
     * This list comes from the same ALL_TRANSFER response as the third-party list, so one
     * retrieval fills both.
     */
    public boolean requiresAccountsContactsOtherBanksRetrieval() {

        Session session = getSession();
        ContactList contactList = null;

        if (session != null) {
            contactList = session.getAccountsContactsListOtherBanks();
        }

        return (contactList == null) || (contactList.getCount() <= 0);
    }

    /**
     * Filled by processRetrieveContactsCardsResponse from an ALL_CARDS response, together with the
     * other-cards list checked below.
     */
    public boolean requiresCardsContactsRetrieval() {

        Session session = getSession();
        ContactList contactList = null;

        if (session != null) {
            contactList = session.getCardsContactsList();
        }

        return (contactList == null) || (contactList.getCount() <= 0);
    }

    public boolean requiresCardsOtherContactsRetrieval() {

        Session session = getSession();
        ContactList contactList = null;

        if (session != null) {
            contactList = session.getCardsOtherContactsList();
        }

        return (contactList == null) || (contactList.getCount() <= 0);
    }

    /**
     * Returns the first failed check in a fixed order, or OK when all pass. When session is null,
     * no check runs and OK is returned. Only OK and six of the enum values can come out of this
     * method.
     */
    public ValidationResult_Form_Card validate_Form_Card(Session session) {

        ValidationResult_Form_Card result = ValidationResult_Form_Card.OK;

        if (session != null) {
            // Unboxed further down, so the session must return a non-null configured length
            // whenever the code field is not empty.
            Integer maxCvvTdc = session.getConfiguredMaxLengthCvvTdc();
            String date = getDateDueCard();
            String validationCode = getCodCvv();
            String lastThreeDigits = getLastThreeDigits();
            // The identification must be non-null and at least three characters long, or the
            // substring below throws. Example: "V12345678" gives the suffix "678".
            String identification = session.getLastLoggedUserIdentification();
            // Last three characters of the logged user's identification
            String lastThreeDigitsUser = identification.substring(identification.length() - 3);

            // Checks run in this order: date, code present, code length, digits present, digits
            // length, digits match. The date is only tested for being non-empty; its format is not
            // checked here.
            if (TextUtils.isEmpty(date)) {
                result = ValidationResult_Form_Card.MISSING_DATE;
            } else if (TextUtils.isEmpty(validationCode)) {
                result = ValidationResult_Form_Card.MISSING_CODE_VALIDATION;
            } else if (validationCode.length() < maxCvvTdc.intValue()) {
                result = ValidationResult_Form_Card.CODE_VALIDATION_SMALLER;
            } else if (TextUtils.isEmpty(lastThreeDigits)) {
                result = ValidationResult_Form_Card.MISSING_THREE_LAST_DIGIT_ID;
            } else if (lastThreeDigits.length() < 3) {
                result = ValidationResult_Form_Card.LAST_DIGIT_ID_SHORT;
            } else if (!lastThreeDigits.equals(lastThreeDigitsUser)) {
                result = ValidationResult_Form_Card.INVALID_THREE_LAST_DIGIT;
            }
        }

        return result;
    }

    /**
     * Default is false; subclasses that enforce account limits override this so the account-limits
     * retrieval is started.
     */
    public boolean requiresAccountsLimitsRetrieval() {

        return false;
    }

    public boolean requiresCardsLimitsRetrieval() {

        return false;
    }

    /**
     * Becomes true only after a successful account-limits response has been stored.
     */
    protected boolean hasAccountsLimitsList() {

        return accountLimitsList != null;
    }

    protected boolean hasCardsLimitsList() {

        return cardLimitsList != null;
    }

    @CheckForNull
    protected Double getMinimumAccountLimit(final AccountLimits.Operation operation, final String productId) {

        Double limit = null;

        if (accountLimitsList != null) {
            final AccountLimits accountLimit = accountLimitsList.getAccountLimitsFromAccountId(productId);

            if (accountLimit != null) {
                final AccountLimits.Limit limit01;

                // The operation must be non-null, because a switch on a null enum throws
                // NullPointerException. Any constant not listed leaves the result null.
                switch (operation) {
                    case ACCOUNT_TRANSFER:
                        limit01 = accountLimit.getAccountTransferLimit();

                        if (limit01 != null) {
                            limit = limit01.getMin();
                        }

                        break;

                    case ACCOUNT_TO_CARD_TRANSFER:
                        limit01 = accountLimit.getAccountToCardTransferLimit();

                        if (limit01 != null) {
                            limit = limit01.getMin();
                        }

                        break;

                    case PENSION_PLAN_CONTRIBUTION:
                        limit01 = accountLimit.getPensionPlanContributionLimit();

                        if (limit01 != null) {
                            limit = limit01.getMin();
                        }

                        break;

                    case OTHER_CARD_CHARGE_LIMIT:
                        limit01 = accountLimit.getOtherCardChargeLimit();

                        if (limit01 != null) {
                            limit = limit01.getMin();
                        }

                        break;
                }
            }
        }

        return limit;
    }

    @CheckForNull
    protected Double getMaximumAccountLimit(final AccountLimits.Operation operation, final String productId) {

        Double limit = null;

        if (accountLimitsList != null) {
            final AccountLimits accountLimit = accountLimitsList.getAccountLimitsFromAccountId(productId);

            if (accountLimit != null) {
                final AccountLimits.Limit limit01;

                switch (operation) {
                    case ACCOUNT_TRANSFER:
                        limit01 = accountLimit.getAccountTransferLimit();

                        if (limit01 != null) {
                            limit = limit01.getMax();
                        }

                        break;

                    case ACCOUNT_TO_CARD_TRANSFER:
                        limit01 = accountLimit.getAccountToCardTransferLimit();

                        if (limit01 != null) {
                            limit = limit01.getMax();
                        }

                        break;

                    case PENSION_PLAN_CONTRIBUTION:
                        limit01 = accountLimit.getPensionPlanContributionLimit();

                        if (limit01 != null) {
                            limit = limit01.getMax();
                        }

                        break;

                    case OTHER_CARD_CHARGE_LIMIT:
                        limit01 = accountLimit.getOtherCardChargeLimit();

                        if (limit01 != null) {
                            limit = limit01.getMax();
                        }

                        break;
                }
            }
        }

        return limit;
    }

    @CheckForNull
    protected Double getMinimumCardLimit(final CardLimits.Operation operation, final String productId) {

        Double limit = null;

        if (cardLimitsList != null) {
            final CardLimits cardLimit = cardLimitsList.getCardLimitsFromCardId(productId);

            if (cardLimit != null) {
                final CardLimits.Limit limit01;

                // Each case selects the card limit for its operation. A null operation throws, and
                // any unlisted constant returns null.
                switch (operation) {
                    case RECHARGE:
                        limit01 = cardLimit.getRechargeLimit();

                        if (limit01 != null) {
                            limit = limit01.getMin();
                        }

                        break;

                    case CHARGE:
                        limit01 = cardLimit.getChargeLimit();

                        if (limit01 != null) {
                            limit = limit01.getMin();
                        }

                        break;

                    case DISCHARGE:
                        limit01 = cardLimit.getDischargeLimit();

                        if (limit01 != null) {
                            limit = limit01.getMin();
                        }

                        break;

                    case TRANSFER_TO_ACCOUNT:
                        limit01 = cardLimit.getTransferToAccountLimit();

                        if (limit01 != null) {
                            limit = limit01.getMin();
                        }

                        break;

                    case OTHER_CARD_CHARGE:
                        limit01 = cardLimit.getOtherCardChargeLimit();

                        if (limit01 != null) {
                            limit = limit01.getMin();
                        }

                        break;
                }
            }
        }

        return limit;
    }

    @CheckForNull
    protected Double getMaximumCardLimit(final CardLimits.Operation operation, final String productId) {

        Double limit = null;

        if (cardLimitsList != null) {
            final CardLimits cardLimit = cardLimitsList.getCardLimitsFromCardId(productId);

            if (cardLimit != null) {
                final CardLimits.Limit limit01;

                switch (operation) {
                    case RECHARGE:
                        limit01 = cardLimit.getRechargeLimit();

                        if (limit01 != null) {
                            limit = limit01.getMax();
                        }

                        break;

                    case CHARGE:
                        limit01 = cardLimit.getChargeLimit();

                        if (limit01 != null) {
                            limit = limit01.getMax();
                        }

                        break;

                    case DISCHARGE:
                        limit01 = cardLimit.getDischargeLimit();

                        if (limit01 != null) {
                            limit = limit01.getMax();
                        }

                        break;

                    case TRANSFER_TO_ACCOUNT:
                        limit01 = cardLimit.getTransferToAccountLimit();

                        if (limit01 != null) {
                            limit = limit01.getMax();
                        }

                        break;

                    case OTHER_CARD_CHARGE:
                        limit01 = cardLimit.getOtherCardChargeLimit();

                        if (limit01 != null) {
                            limit = limit01.getMax();
                        }

                        break;
                }
            }
        }

        return limit;
    }

    public abstract boolean isNeedsGlobalPositionRecharge();

    /**
     * These reload flags default to false; subclasses override the ones their operation affects.
     */
    public boolean isNeedsFrequentServicesRecharge() {

        return false;
    }

    public boolean isNeedsFrequentTransfersRecharge() {

        return false;
    }

    public boolean isNeedsFrequentCardsRecharge() {

        return false;
    }

    /**
     * Empty hooks that subclasses can override to react when the confirmation screen is closed or
     * left by back navigation.
     */
    public void onClosingFromConfirmation() {

    }

    public void onBackNavigationFromConfirmation() {

    }

    /**
     * Also holds PIN-related values that validate_Form_Card never returns; they are kept for other
     * callers.
     */
    public enum ValidationResult_Form_Card {

        OK, MISSING_PIN, MISSING_NEW_PIN, INVALID_PIN, INVALID_NEW_PIN, MISSING_PIN_CONFIRMATION,
        NEW_PINS_NOT_MATCH, MISSING_CODE_VALIDATION, CODE_VALIDATION_SMALLER, INVALID_PIN_CONFIRMATION,
        MISSING_THREE_LAST_DIGIT_ID, MISSING_DATE, INVALID_DATE, LAST_DIGIT_ID_SHORT, INVALID_THREE_LAST_DIGIT
    }

    /**
     * Not referenced inside this class.
     */
    public enum AmountValidation {

        GREATER, SMALLER, VALID, INVALID
    }

    public abstract XmlHttpClient.OperationInformation invokeTransferOperation();

    /**
     * Does nothing when there is no ToolBox. A successful reply is stored in accountLimitsList by
     * the matching branch of onNotificationPosted.
     */
    public void invokeRetrieveAccountsLimitsOperation() {

        final ToolBox toolBox = getToolBox();

        if (toolBox != null) {
            final RetrieveAccountsLimitsJsonOperation retrieveAccountsLimitsJsonOperation = new RetrieveAccountsLimitsJsonOperation(toolBox);

            invokeOperation(retrieveAccountsLimitsJsonOperation);
        }
    }

    /**
     * Card counterpart of the method above; its result fills cardLimitsList in
     * onNotificationPosted.
     */
    public void invokeRetrieveCardsLimitsOperation() {

        final ToolBox toolBox = getToolBox();

        if (toolBox != null) {
            final RetrieveCardsLimitsJsonOperation retrieveCardsLimitsJsonOperation = new RetrieveCardsLimitsJsonOperation(toolBox);

            invokeOperation(retrieveCardsLimitsJsonOperation);
        }
    }

    /**
     * Requests ALL_TRANSFER contacts, the only contact type processRetrieveContactsResponse
     * stores. indicatedShowList is passed to the operation unchanged.
     */
    public void invokeRetrieveAccountsContactsOperation(Boolean indicatedShowList) {

        ToolBox toolBox = getToolBox();

        if (toolBox != null) {

            final BaseOperation operation = new RetrieveContactsXmlOperation(
                    toolBox,
                    RetrieveContactsXmlOperation.ContactType.ALL_TRANSFER,
                    indicatedShowList);

            invokeOperation(operation);
        }
    }

    /**
     * Requests ALL_CARDS contacts, the only type processRetrieveContactsCardsResponse stores.
     * indicatedShowList is passed through unchanged.
     */
    public void invokeRetrieveCardsContactsOperation(Boolean indicatedShowList) {

        ToolBox toolBox = getToolBox();

        if (toolBox != null) {

            final RetrieveContactCardsXmlOperation operation = new RetrieveContactCardsXmlOperation(
                    toolBox,
                    RetrieveContactCardsXmlOperation.ContactType.ALL_CARDS,
                    indicatedShowList);

            invokeOperation(operation);
        }
    }

    /**
     * Dispatches on the notification id. Each branch confirms the parsed object is the expected
     * operation type before casting it, and acts only when successfulResponse accepts it, so this
     * method ignores unsuccessful replies. The frequent-services branch has no start method in
     * this class; it handles that notification whenever it is posted to this process.
     */
    @Override
    protected void onNotificationPosted(String notification, Object data) {

        if (RetrieveContactsXmlOperation.OPERATION_ID.equals(notification)) {

            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(data);

            if (documentParser instanceof RetrieveContactsXmlOperation) {

                RetrieveContactsXmlOperation operation =
                        (RetrieveContactsXmlOperation)documentParser;

                if (successfulResponse(operation)) {

                    processRetrieveContactsResponse(operation);
                }
            }
        } else if (RetrieveContactCardsXmlOperation.OPERATION_ID.equals(notification)) {

            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(data);

            if (documentParser instanceof RetrieveContactCardsXmlOperation) {

                RetrieveContactCardsXmlOperation operation =
                        (RetrieveContactCardsXmlOperation)documentParser;

                if (successfulResponse(operation)) {

                    processRetrieveContactsCardsResponse(operation);
                }
            }
        } else if (RetrieveServicesFrequentsXmlOperation.OPERATION_ID.equals(notification)){

            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(data);

            if (documentParser instanceof RetrieveServicesFrequentsXmlOperation) {

                RetrieveServicesFrequentsXmlOperation operation = (RetrieveServicesFrequentsXmlOperation)documentParser;
                if(successfulResponse(operation)){

                    processOperation(operation);
                }
            }
        } else if (RetrieveAccountsLimitsJsonOperation.OPERATION_ID.equals(notification)) {

            JSONParser jsonParser = JSONParserResponse.getJSONParser(data);

            // The && short-circuit means the cast runs only after the instanceof test succeeds. A
            // later successful reply replaces the stored list.
            if (jsonParser instanceof RetrieveAccountsLimitsJsonOperation && successfulResponse((RetrieveAccountsLimitsJsonOperation) jsonParser)) {

                accountLimitsList = ((RetrieveAccountsLimitsJsonOperation) jsonParser).getAccountLimitsList();
            }
        } else if (RetrieveCardsLimitsJsonOperation.OPERATION_ID.equals(notification)) {

            JSONParser jsonParser = JSONParserResponse.getJSONParser(data);

            // Same guard as the account branch; a successful reply replaces cardLimitsList.
            if (jsonParser instanceof RetrieveCardsLimitsJsonOperation && successfulResponse((RetrieveCardsLimitsJsonOperation) jsonParser)) {

                cardLimitsList = ((RetrieveCardsLimitsJsonOperation) jsonParser).getCardLimitsList();
            }
        }
    }

    /**
     * Processes the operation to retrieve all contacts in the "Transfer" frequent contacts list.
     * @param response The parsed xml operation response.
     */
    private void processRetrieveContactsResponse(RetrieveContactsXmlOperation response) {

        // Writes only when both the third-party list and the other-banks list are present. The USD
        // and EUR lists are stored as they are, even if null. The contacts-data flag is set before
        // the lists.
        final Session session = getSession();

        if (session != null && response != null) {

            final RetrieveContactsXmlOperation.ContactType contactType = response.getContactType();

            if (contactType == RetrieveContactsXmlOperation.ContactType.ALL_TRANSFER) {

                final ContactList transferThirdAccountList = response.getTransferThird();
                final ContactList transferOtherAccountList = response.getTransferOther();
                final ContactList transferThirdAccountListUSD = response.getTransferThirdUSD();
                final ContactList transferThirdAccountListEUR = response.getTransferThirdEUR();

                if (transferThirdAccountList != null && transferOtherAccountList != null) {

                    session.setAccountsContactsData(true);
                    session.setAccountsContactsList(transferThirdAccountList);
                    session.setAccountsContactsListUSD(transferThirdAccountListUSD);
                    session.setAccountsContactsListEUR(transferThirdAccountListEUR);
                    session.setAccountsContactsListOtherBanks(transferOtherAccountList);
                }
            }
        }
    }

    /**
     * The operation is non-null here because the caller already checked its type. showContactList
     * runs even when the list or the session is missing, so the view hook is called after every
     * successful response.
     */
    private void processOperation(RetrieveServicesFrequentsXmlOperation operation){

        ContactList contactList = operation.getContactList();
        final Session session = getSession();

        if( contactList != null && session != null ){
            session.setAccountsContactsData(true);
            session.setServicesContactList(contactList);
        }
        showContactList();
    }

    /**
     * Empty hook; subclasses override it to refresh their view once frequent services have been
     * processed.
     */
    protected void showContactList() {

    }

    /**
     * Processes the operation to retrieve all contacts in "Pagar a" frequent contact cards list.
     * @param response The parsed xml operation response.
     */
    private void processRetrieveContactsCardsResponse(RetrieveContactCardsXmlOperation response) {

        // Stores both card contact lists only when both are present; otherwise the session is left
        // unchanged.
        Session session = getSession();

        if(session != null && response != null){
            RetrieveContactCardsXmlOperation.ContactType contactType = response.getContactType();

            if(contactType == RetrieveContactCardsXmlOperation.ContactType.ALL_CARDS){

                ContactList productListThird = response.getCardThirdList();
                ContactList productListOther = response.getCardOtherList();

                if(productListThird != null && productListOther != null){
                    session.setCardsContactsData(true);
                    session.setCardsContactsList(productListThird);
                    session.setCardsOtherContactsList(productListOther);
                }
            }
        }
    }

    public void setManualFrequent(boolean manual) {

        this.manualFrequent = manual;
    }

    /**
     * MobileCashesProcess checks the mobile-cash services list; every other process checks the
     * general services list. Only the general list is filled in this class, by processOperation. A
     * missing session, missing list or empty list all return true.
     */
    public boolean requiresServicesContactsRetrieval() {

        ContactList contactList = null;
        Session session = getSession();

        if (this instanceof MobileCashesProcess) {
            if (session != null) {
                contactList = session.getMobileCashServicesContactList();
            }
        } else {
            if (session != null) {
                contactList = session.getServicesContactList();
            }
        }

        return (contactList == null) || (contactList.getCount() <= 0);
    }
}
