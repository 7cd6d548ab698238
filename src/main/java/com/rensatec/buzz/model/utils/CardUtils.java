package com.rensatec.buzz.model.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseActivity;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccount.BankAccountTransactionsCapabilities;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.Card.CardStatusCode;
import com.rensatec.buzz.model.Card.CardTransactionsCapabilities;
import com.rensatec.buzz.model.Card.CardType;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.cybenor.blocks.xhclient.XmlHttpClient.ParametersRequestInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.CheckForNull;

public class CardUtils {

    /**
     * Log tag for failures caught while building the cover URL.
     */
    private static final String TAG = "CardUtils";

    /**
     * Returns the formatted available balance.
     */
    public static String getFormattedAvailableBalance(Card card) {
        Double availableBalance = null;
        String currency = null;
        if(card != null) {
            availableBalance = card.getAvailableBalance();
            currency = card.getCurrency();
        }
        return Tools.formatAmount(availableBalance, currency);
    }

    /**
     * With no card or no details, a null amount is passed to Tools.formatAmount. When only the
     * details are missing, the card's currency is still passed.
     */
    public static String getFormattedCurrentBalance(Card card) {
    	Double currentBalance = null;
        Card.CardDetails cardDetails = null;
        String currency = null;
        if(card != null) {
            cardDetails = card.getDetails();
            if(cardDetails != null) {
                currentBalance = cardDetails.getCurrentBalance();
            }
            currency = card.getCurrency();
        }
        return Tools.formatAmount(currentBalance, currency);
    }
    
    public static String getFormattedCreditLimit(Card card) {
    	Double creditLimit = null;
        Card.CardDetails cardDetails = null;
        String currency = null;
        if(card != null) {
            cardDetails = card.getDetails();
            if(cardDetails != null) {
                creditLimit = cardDetails.getCreditLimit();
            }
            currency = card.getCurrency();
        }
        return Tools.formatAmount(creditLimit, currency);
    }
    
    public static String getFormattedFinancingPlanAmount(Card card) {
    	Double financingPlanAmount = null;
        Card.CardDetails cardDetails = null;
        String currency = null;
        if(card != null) {
            cardDetails = card.getDetails();
            if(cardDetails != null) {
            	financingPlanAmount = cardDetails.getFinancingPlanAmount();
            }
            currency = card.getCurrency();
        }
        return Tools.formatAmount(financingPlanAmount, currency);
    }
    
    public static String getFormattedFinancingPlanPercentage(Card card) {
    	Double financingPlanPercentage = null;
        Card.CardDetails cardDetails = null;
        if(card != null) {
            cardDetails = card.getDetails();
            if(cardDetails != null) {
            	financingPlanPercentage = cardDetails.getFinancingPlanPercentage();
            }
        }
        // Formatted as a rate, so no currency is read.
        return Tools.formatRate(financingPlanPercentage);
    }
    
    public static String getFormattedAtmLimit(Card card) {
        String result = null;
    	Double atmLimit = null;
        Card.CardDetails cardDetails = null;
        String currency = null;
        if(card != null) {
        	cardDetails = card.getDetails();
        }
        // Unlike the other amount formatters, this returns null instead of formatting a null
        // amount when the card or its details are missing.
        if(card != null && cardDetails != null) {
        	currency = card.getCurrency();
            atmLimit = cardDetails.getAtmLimit();
            result = Tools.formatAmount(atmLimit, currency);
        }	
        return result;
    }
    
    

    /**
     * Returns the formatted disposed balance.
     */
    public static String getFormattedDisposedBalance(Card card) {
        Double disposedBalance = null;
        String currency = null;
        if(card != null) {
        	disposedBalance = card.getDisposedBalance();
            currency = card.getCurrency();
        }
        return Tools.formatAmount(disposedBalance, currency);
    }

    /**
     * Returns the formatted minimum payment amount.
     */
    public static String getFormattedMinPayment(Card card) {
        Double minPayment = null;
        Card.CardDetails cardDetails = null;
        String currency = null;
        if(card != null) {
            cardDetails = card.getDetails();
            if(cardDetails != null) {
            	minPayment = cardDetails.getMinPayment();
            }
            currency = card.getCurrency();
        }
        return Tools.formatAmount(minPayment, currency);
    }

    /**
     * Returns the formatted last billing.
     */
    public static String getFormattedLastBilling(Card card) {
        Double lastBilling = null;
        Card.CardDetails cardDetails = null;
        String currency = null;
        if(card != null) {
            cardDetails = card.getDetails();
            if(cardDetails != null) {
            	lastBilling = cardDetails.getLastbilling();
            }
            currency = card.getCurrency();
        }
        return Tools.formatAmount(lastBilling, currency);
    }

    /**
     * Returns the formatted sum of pending authorizations of the card.
     */
    public static String getPendingAuthorizationsFormattedAmount(Card card) {
    	Double unauthorizedAmount = null;
    	Card.CardDetails cardDetails = null;
        String currency = null;
        if(card != null) {
        	cardDetails = card.getDetails();
        	if(cardDetails != null) {
        		unauthorizedAmount = cardDetails.getUnauthorizedAmount();
        	}
        	currency = card.getCurrency();
        }
        return Tools.formatAmount(unauthorizedAmount, currency);
    }

    /**
     * Sums only the authorized movements and skips null entries. A movement that is authorized but
     * has no amount still counts, so a list whose authorized movements all lack an amount yields a
     * formatted zero rather than null. Null is returned only for a null list or when no movement
     * is authorized. Example: authorized amounts 10.5 and 4.5, plus an unauthorized 3.0, give a
     * total of 15.0.
     */
    public static String getPendingAuthorizationsFormattedAmount(
            List<CardMovement> cardMovementList) {
        // Init variables
        double amount = 0;
        int authorizedCount = 0;
        String totalAmount = null;
        String currency = null;

        // Check arguments
        if (cardMovementList != null) {
            // Iterate list
            int count = cardMovementList.size();
            for (int index = 0; index < count; ++index) {
                CardMovement cardMovement = cardMovementList.get(index);
                if (cardMovement == null) {
                    continue;
                }
                // Skip movements that are not authorized
                if (!cardMovement.isAuthorized()) {
                    continue;
                }
                ++authorizedCount;

                // Skip movements without amount
                Double cardAmount = cardMovement.getAmount();
                if (cardAmount == null) {
                    continue;
                }

                // Increment amount and retrieve currency
                amount += cardAmount;
                // The total takes the currency of the last movement that was summed. Movement
                // currencies are not compared with each other.
                currency = cardMovement.getCurrency();
            }
            // Create formatted text depending on amount
            if (authorizedCount > 0) {
                totalAmount = Tools.formatAmount(amount, currency);
            }
        }
        return totalAmount;
    }

    public static String getFriendlyName(Card card) {
        String returnFriendlyName = null;
        if (card != null) {
            
            String cardName = card.getName();
            // Virtual cards are always named from alias, type description and product id. Other
            // cards use those three only when their name is empty.
            if (card.getTypeCode() != null && card.getTypeCode().equals(CardType.VIRTUAL)) {
                returnFriendlyName = Tools.getFriendlyName(card.getAlias(), card.getTypeDescription(), card.getProductId());
            } else {
                if (TextUtils.isEmpty(cardName)) {
                    returnFriendlyName = Tools.getFriendlyName(card.getAlias(), card.getTypeDescription(), card.getProductId());
                } else {
                    returnFriendlyName = Tools.getFriendlyName(null, null, card.getProductId());
                }
            }
        }
        return returnFriendlyName;
    }

    /**
     * Returns the name of the associated card. If the name is empty, a friendly name is built
     * from the alias or the formatted PAN.
     * 
     * @param associatedCard
     */
    public static String getFriendlyName(Card.AssociatedCard associatedCard) {
        String friendlyName = null;

        // Check if object provided
        if (associatedCard != null) {
            friendlyName = associatedCard.getName();
            // The name takes precedence. Alias and formatted PAN are used only when the name is
            // empty.
            if (TextUtils.isEmpty(friendlyName)) {
                friendlyName = Tools.getFriendlyName(associatedCard.getAlias(), null
                        , associatedCard.getFormattedPAN());
            }
        }
        return friendlyName;
    }

    /**
     * True only when the session holds a card list that contains a card with this identifier. A
     * null session or a missing list gives false.
     */
    public static boolean isValidCardId(com.rensatec.buzz.commons.Session session, String cardId) {
        boolean result = false;
        // Check parameters
        com.rensatec.buzz.model.CardList cardList = null;
        if (session != null) {
            cardList = session.getCardList();
        }
        if (cardList != null) {
            Card card = cardList.getCardFromCardIdentifier(cardId);
            result = (card != null);
        }
        return result;
    }

    /**
     * Indicates whether the card is credit or not.
     * 
     * @param c
     */
    public static boolean isCredit(Card c) {
        boolean result = false;
        if (c != null) {
            // The family code decides when it is CREDIT, DEBIT, PREPAID or OTHER. The type code
            // decides only for any other family.
            switch (c.getFamilyCode()) {
                case CREDIT:
                    result = true;
                    break;
                case DEBIT:
                case PREPAID:
                case OTHER:
                    result = false;
                    break;
                default:
                    switch (c.getTypeCode()) {
                        case CREDIT:
                            result = true;
                            break;
                        default:
                            result = false;
                            break;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Indicates whether the card is debit or not.
     * 
     * @param c
     */
    public static boolean isDebit(Card c) {
        boolean result = false;
        if (c != null) {
            // Same precedence as isCredit: the family code first, and the type code only when the
            // family is none of the four listed values.
            switch (c.getFamilyCode()) {
                case DEBIT:
                    result = true;
                    break;
                case CREDIT:
                case PREPAID:
                case OTHER:
                    result = false;
                    break;
                default:
                    switch (c.getTypeCode()) {
                        case DEBIT:
                            result = true;
                            break;
                        default:
                            result = false;
                            break;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Indicates whether the card is prepaid or not.
     * 
     * @param c
     */
    public static boolean isPrepaid(Card c) {
        boolean result = false;
        if (c != null) {
            switch (c.getFamilyCode()) {
                case PREPAID:
                    result = true;
                    break;
                case CREDIT:
                case DEBIT:
                case OTHER:
                    result = false;
                    break;
                default:
                    // When the family does not decide, cards of type VIRTUAL, RECHARGE, GIFTS or
                    // RESTAURANT count as prepaid.
                    switch (c.getTypeCode()) {
                        case VIRTUAL:
                        case RECHARGE:
                        case GIFTS:
                        case RESTAURANT:
                            result = true;
                            break;
                        default:
                            result = false;
                            break;
                    }
                    break;
            }
        }
        return result;
    }
    
    /**
     * Indicates whether the card is virtual or not.
     * 
     * @param c
     */
    public static boolean isVirtual(Card c) {
        boolean result = false;
        if (c != null) {
            // Credit and debit families are never virtual, even with a VIRTUAL type code. Every
            // other family, including PREPAID and OTHER, is decided by the type code.
            switch (c.getFamilyCode()) {
                case CREDIT:
                case DEBIT:
                    result = false;
                    break;
                default:
                    switch (c.getTypeCode()) {
                        case VIRTUAL:
                            result = true;
                            break;
                        default:
                            result = false;
                            break;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Formats the PAN number in groups of four digits separated by dashes.
     * 
     * @param pan
     *            PAN to format.
     * @return The formatted PAN. An empty string is returned if the PAN is null, and the PAN
     *         unchanged if it does not have 16 digits.
     */
    public static String formatPANNumber(String pan) {
        StringBuilder sb = new StringBuilder();
        if (pan != null) {
            String cleanedPan = Tools.cleanPAN(pan);
            // Only a PAN with exactly 16 digits after cleaning is grouped: "1234567812345678"
            // becomes "1234-5678-1234-5678". Any other length returns the input as given, not the
            // cleaned form.
            if (cleanedPan.length() == 16) {
                String firstPart = cleanedPan.substring(0, 4);
                String secondPart = cleanedPan.substring(4, 8);
                String thirdPart = cleanedPan.substring(8, 12);
                String fourthPart = cleanedPan.substring(12, 16);
                sb.append(firstPart);
                sb.append('-');
                sb.append(secondPart);
                sb.append('-');
                sb.append(thirdPart);
                sb.append('-');
                sb.append(fourthPart);
            } else {
                sb.append(pan);
            }
        }
        return sb.toString();
    }
    
    /**
     * Formats the PAN number in groups of four digits separated by spaces.
     * 
     * @param pan
     *            PAN to format.
     * @return The formatted PAN. An empty string is returned if the PAN is null, and the PAN
     *         unchanged if it does not have 16 digits.
     */
    public static String formatCleanPANNumber(String pan) {
        StringBuilder sb = new StringBuilder();
        if (pan != null) {
            String cleanedPan = Tools.cleanPAN(pan);
            // Same rule with spaces: "1234567812345678" becomes "1234 5678 1234 5678". Other
            // lengths return the input unchanged.
            if (cleanedPan.length() == 16) {
                String firstPart = cleanedPan.substring(0, 4);
                String secondPart = cleanedPan.substring(4, 8);
                String thirdPart = cleanedPan.substring(8, 12);
                String fourthPart = cleanedPan.substring(12, 16);
                sb.append(firstPart);
                sb.append(' ');
                sb.append(secondPart);
                sb.append(' ');
                sb.append(thirdPart);
                sb.append(' ');
                sb.append(fourthPart);
            } else {
                sb.append(pan);
            }
        }
        return sb.toString();
    }
    
    /**
     * Masks the PAN number, keeping only its last two digits.
     * 
     * @param pan
     *            PAN to format.
     * @return The masked PAN, with the last two digits of a 16 digit PAN appended.
     */
    public static String formatCleanPANNumberNew(String pan) {
        StringBuilder sb = new StringBuilder();
		String lastDigits = null;
		
        if (pan != null) {
            String cleanedPan = Tools.cleanPAN(pan);
            if (cleanedPan.length() == 16) {
            	// Keeps only the last two digits, so "1234567812345678" gives "********78".
            	lastDigits = cleanedPan.substring(14);
            }else{
                sb.append(pan);
            }
        }    
        return (lastDigits != null) ? "********" + lastDigits : sb.toString();
    }

    /**
     * Opens the PIN update operation if the card allows online PIN change.
     * 
     * @param act
     *            Current activity.
     * @param session
     *            Current session.
     * @param cardId
     *            Card identifier.
     */
    public static void invokePinUpdate(BaseActivity act, com.rensatec.buzz.commons.Session session,
            final String cardId) {
        // Check parameters
        if ((act == null) || (session == null)) {
            return;
        }

        // Check for card capabilities
        boolean hasPinUpdateCapability = false;
        CardList cardList = session.getCardList();
        if ((cardList != null) && (cardList.getCount() > 0)) {
            // Retrieve card from the list
            Card card = cardList.getCardFromCardIdentifier(cardId);
            // An unknown card, or one without online PIN change, returns silently: no message is
            // shown and the activity stays open.
            if (card != null) {
                // Check whether online PIN change is allowed
                CardTransactionsCapabilities cardCapabilities = card.getTransferCapabilities();
                if ((cardCapabilities != null) && cardCapabilities.allowsOnlinePinChange()) {
                    hasPinUpdateCapability = true;
                }
            }
        }
        if (hasPinUpdateCapability) {
            // Invoke operation activity
            OperationActivity.invokeUpdatePinCard(act, cardId);
            act.finish();
        }
    }
    
    /**
     * Opens the PIN TC update operation if the card allows online PIN change.
     * 
     * @param act
     *            Current activity.
     * @param session
     *            Current session.
     * @param cardId
     *            Card identifier.
     */
    public static void invokePinTCUpdate(BaseActivity act, com.rensatec.buzz.commons.Session session,
            final String cardId) {
        // Check parameters
        if ((act == null) || (session == null)) {
            return;
        }

        // Check for card capabilities
        boolean hasPinUpdateCapability = false;
        CardList cardList = session.getCardList();
        if ((cardList != null) && (cardList.getCount() > 0)) {
            // Retrieve card from the list
            Card card = cardList.getCardFromCardIdentifier(cardId);
            // Same silent outcome as invokePinUpdate when the card is unknown or cannot change its
            // PIN online.
            if (card != null) {
                // Check whether online PIN change is allowed
                CardTransactionsCapabilities cardCapabilities = card.getTransferCapabilities();
                if ((cardCapabilities != null) && cardCapabilities.allowsOnlinePinChange()) {
                    hasPinUpdateCapability = true;
                }
            }
        }
        if (hasPinUpdateCapability) {
            // Invoke operation activity
            OperationActivity.invokeUpdatePinCardTC(act, cardId);
            act.finish();
        }
    }
    /**
     * Opens the block card operation if the given card, or any card when no identifier is
     * given, can be blocked. Otherwise an error message is shown.
     * 
     * @param act
     *            Current activity.
     * @param session
     *            Current session.
     * @param srcCardId
     *            Card identifier.
     * @param blockingCauses
     *            Card type passed to the operation.
     */
    public static void invokeBlockCard(BaseActivity act, com.rensatec.buzz.commons.Session session
    		, String srcCardId, String blockingCauses) {
        // Check parameters
        if ((act == null) || (session == null)) {
            return;
        }


        boolean validation = false;
        // With no card identifier, a single blockable card in the session is enough to open the
        // operation, which then receives the empty identifier. The loop does not stop early, but
        // the outcome is the same.
        if (TextUtils.isEmpty(srcCardId)) {
            CardList cardList = session.getCardList();
            if (cardList != null) {
                if (cardList.getCount() > 0) {
                    List<Card> cardsList = Arrays.asList(cardList.getCards());
                    for (Card c : cardsList) {
                            CardTransactionsCapabilities trfCap = c.getTransferCapabilities();
                            if (trfCap != null && trfCap.getCanBeBlocked()) {
                                validation = true;
                            }
                    }
                }
            }
            
            if (!validation) {
                // The no-identifier case and the given-card case show different error messages.
                act.showErrorMessage(null, act.getString(R.string.msg008));
                return;
            }
            
        } else {
            // With an identifier, that card must be in the session and be blockable. An unknown
            // identifier shows the error.
            CardList cardList = session.getCardList();
            if (cardList != null) {
                if (cardList.getCount() > 0) {
                    Card card = cardList.getCardFromCardIdentifier(srcCardId);
                    if (card != null) {
                        CardTransactionsCapabilities trfCap = card.getTransferCapabilities();
                        if (trfCap != null && trfCap.getCanBeBlocked()) {
                            validation = true;
                        }
                    }
                }
            }
            
            if (!validation) {
                act.showErrorMessage(null, act.getString(R.string.msg010));
                return;
            }
        }
        
        // Reached only after validation passes. The activity is finished only after the operation
        // has been launched.
        OperationActivity.invokeBlockCard(act, srcCardId, blockingCauses);
        act.finish();
    }
    
    /**
     * Opens the activate card operation.
     * @param act
     * @param session
     * @param srcCardId
     * @param activationCauses
     */
    public static void invokeActivateCard(BaseActivity act, com.rensatec.buzz.commons.Session session
    		, String srcCardId, String activationCauses) {
        // Check parameters
        if ((act == null) || (session == null)) {
            return;
        }
        
        // No capability check is made here. The identifier, even an empty one, is passed straight
        // to the operation.
        OperationActivity.invokeActivateCard(act, srcCardId, activationCauses);
        act.finish();
    }
    
    /**
     * Opens PIN assignment when the given card, or any card when no identifier is given, allows
     * it; otherwise an error message is shown. Returns with no effect when the activity or session
     * is null.
     */
    public static void invokeAssingPinCard(BaseActivity act, com.rensatec.buzz.commons.Session session
    		, String srcCardId, String pinOpCauses) {
        // Check parameters
        if ((act == null) || (session == null)) {
            return;
        }
        boolean validation = false;
        // Same two cases as invokeBlockCard, checked against the PIN assignment capability and
        // with their own error messages.
        if (TextUtils.isEmpty(srcCardId)) {
            CardList cardList = session.getCardList();
            if (cardList != null) {
                if (cardList.getCount() > 0) {
                    List<Card> cardsList = Arrays.asList(cardList.getCards());
                    for (Card c : cardsList) {
                            CardTransactionsCapabilities trfCap = c.getTransferCapabilities();
                            if (trfCap != null && trfCap.getpinAssign()) {
                                validation = true;
                            }
                    }
                }
            }
            
            if (!validation) {
                act.showErrorMessage(null, act.getString(R.string.msg018));
                return;
            }
            
        } else {
            CardList cardList = session.getCardList();
            if (cardList != null) {
                if (cardList.getCount() > 0) {
                    Card card = cardList.getCardFromCardIdentifier(srcCardId);
                    if (card != null) {
                        CardTransactionsCapabilities trfCap = card.getTransferCapabilities();
                        if (trfCap != null && trfCap.getpinAssign()) {
                            validation = true;
                        }
                    }
                }
            }
            
            if (!validation) {
                act.showErrorMessage(null, act.getString(R.string.msg028));
                return;
            }
        }
        OperationActivity.invokeAssingPinCard(act, srcCardId, pinOpCauses);
        act.finish();
    }

    /**
     * Opens card discharge when the given card can discharge and at least one account can receive
     * discharges. Returns with no effect when the session or either list is missing.
     */
    public static void invokeCardDischarge(BaseActivity act, com.rensatec.buzz.commons.Session session
            , String cardSrcId) {
        if (session == null) {
            return;
        }

        CardList cardList = session.getCardList();
        BankAccountList accountList = session.getBankAccountList();
        if (cardList == null || accountList == null) {
            return;
        }

        // Check for origin card capabilities
        if (!TextUtils.isEmpty(cardSrcId)) {
            // An identifier that matches no card is not rejected here. In that case only the
            // destination account check applies.
            Card card = cardList.getCardFromCardIdentifier(cardSrcId);
            if (card != null) {
                CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
                if (capabilities == null || !(capabilities.getCanDoCardDischarges())) {
                    // Invalid origin card capabilities
                    act.showErrorMessage(null, act.getString(
                            R.string.error_no_origin_card_capable_discharge_card));
                    return;
                }
            }
        }

        // Check for destination account capabilities
        int count;
        int index;
        BankAccount account;
        count = 0;
        for (index = 0; index < accountList.getCount(); index++) {
            account = accountList.getAccountAtPosition(index);
            if (account != null) {
            	BankAccountTransactionsCapabilities capabilities = account.getTransferCapabilities();
                if (capabilities != null && capabilities.getCanReceiveCardDischarges()) {
                    // Register account as valid
                    count++;
                }
            }
        }
        
        // The operation opens only when at least one account can receive a discharge.
        if (count == 0) {
            // Inform that no capable account available
            act.showErrorMessage(null, act.getString(
                    R.string.error_no_destination_accounts_capable_discharge_card));
            return;
        }

        // Open operation activity
        OperationActivity.invokeCardDischarge(act, cardSrcId, null, null);
        act.finish();
    }

    /**
     * Opens a charge onto the given card. The card, if found, must be able to receive charges, and
     * at least one card or account must be able to act as the charge origin.
     */
    public static void invokeCardCharge(BaseActivity act, com.rensatec.buzz.commons.Session session
    		, String cardSrcId) {
        // Check parameter
        if (session == null) {
            return;
        }
        
        CardList cardList = session.getCardList();
        BankAccountList accountList = session.getBankAccountList();
        if (cardList == null || accountList == null) {
            return;
        }
        
        // An empty identifier skips the destination card check, and so does an identifier that
        // matches no card.
        if (!TextUtils.isEmpty(cardSrcId)) {
            Card card = cardList.getCardFromCardIdentifier(cardSrcId);
            if (card != null) {
                CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
                if (capabilities == null 
                        || !(capabilities.getCanReceiveCardCharges())) {
                	// Invalid destination card capabilities
                    act.showErrorMessage(null, act.getString(R.string.error_no_destinatiom_card_capable_account_to_card_charge));
                	return;
                } 
            }
        }
        
        // Check for origin card capabilities
        final int cardCount = cardList.getCount();
        int count = 0;
        for (int index = 0; index < cardCount; index++) {
        	Card cardOrg = cardList.getCardAtPosition(index);
            if (cardOrg != null) {
                CardTransactionsCapabilities capabilities = 
                		cardOrg.getTransferCapabilities();
                if (capabilities != null && capabilities.getCanDoCardCharges()) {
                    // Register card as valid
                	count++;
                }
            }
        }
       
        // Check for origin account capabilities
        final int bankAccountCount = accountList.getCount();
        for (int index = 0; index < bankAccountCount; index++) {
        	BankAccount account = accountList.getAccountAtPosition(index);
            if (account != null) {
                BankAccountTransactionsCapabilities capabilities = 
                		account.getTransferCapabilities();
                if (capabilities != null && capabilities.getCanDoCardCharges()) {
                    //Register account as valid origin
                    count++;
                }
            }
        }
        
        if (count == 0) {
            // Inform user that no origin can be selected
            act.showErrorMessage(null, act.getString(R.string.error_no_capable_origins_for_card_charge));
            return;
        }
        // Open operation activity
        OperationActivity.invokeCardCharge(act, null, null, cardSrcId, null);
        act.finish();
    }
    
    /**
     * Opens a card to account transfer when the given card can make such transfers and at least
     * one account can receive them. A missing or unknown card identifier skips the card check.
     */
    public static void invokeCardToAccountTransfer(BaseActivity act, com.rensatec.buzz.commons.Session session,
            String cardSrcId) {
    	 // Check parameter
        if (session == null) {
            return;
        }

        CardList cardList = session.getCardList();
        BankAccountList accountList = session.getBankAccountList();
        if (cardList == null || accountList == null) {
            return;
        }
        
        if (!TextUtils.isEmpty(cardSrcId)) {
            Card card = cardList.getCardFromCardIdentifier(cardSrcId);
            if (card != null) {
                CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
                if (capabilities == null || !(capabilities.getCanDoCardToAccountTransfers())) {
                	// Invalid origin card capabilities
                    act.showErrorMessage(null, act.getString(R.string.error_no_origin_card_capable_card_to_account_transfer));
                	return;
                } 
            }
        }
        
        // Check for destination account capabilities
        final int bankAccountCount = accountList.getCount();
        int count = 0;
        for (int index = 0; index < bankAccountCount; index++) {
        	BankAccount account = accountList.getAccountAtPosition(index);
            if (account != null) {
                BankAccountTransactionsCapabilities capabilities = 
                		account.getTransferCapabilities();
                if (capabilities != null && capabilities.getCanReceiveCardToAccountTransfers()) {
                    // Register account as valid
                	count++;
                }
            }
        }
        
        if (count == 0) {
            // Inform that no capable account available
            act.showErrorMessage(null, act.getString(
                    R.string.error_no_destination_accounts_capable_card_to_account_transfer));
            return;
        }
        // Open operation activity
        OperationActivity.invokeCardToAccountTransfer(act, cardSrcId, null, null, null);
        act.finish();
    }
    
    /**
     * Opens a card to card transfer. The given card, if found, must be able to do card charges,
     * and at least one card in the session must be able to do them as well.
     */
    public static void invokeSendMoney(BaseActivity act, com.rensatec.buzz.commons.Session session
    		, String cardSrcId) {
    	 // Check parameter
        if (session == null) {
            return;
        }
        
        CardList cardList = session.getCardList();
        if (cardList == null) {
            return;
        }
        
        if (!TextUtils.isEmpty(cardSrcId)) {
            Card card = cardList.getCardFromCardIdentifier(cardSrcId);
            if (card != null) {
                CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
                if (capabilities == null 
                        || !(capabilities.getCanDoCardCharges())) {
                	// Invalid origin card capabilities
                    act.showErrorMessage(null, act.getString(R.string.error_no_origin_card_capable_account_to_card_charge));
                	return;
                } 
            }
        }
        
        // Check for origin card capabilities
        final int cardCount = cardList.getCount();
        int count = 0;
        for (int index = 0; index < cardCount; index++) {
        	Card cardOrg = cardList.getCardAtPosition(index);
            if (cardOrg != null) {
                CardTransactionsCapabilities capabilities = 
                		cardOrg.getTransferCapabilities();
                if (capabilities != null && capabilities.getCanDoCardCharges()) {
                    // Register card as valid
                	count++;
                }
            }
        }
        
        if (count == 0) {
            // Inform user that no origin can be selected
            act.showErrorMessage(null, act.getString(R.string.error_no_cards_capable_card_charge));
            return;
        }
        // Open operation activity
        OperationActivity.invokeCardToCardTransfer(act, cardSrcId, null, null);
        act.finish();
    }
    
    /**
     * Opens mobile recharge. A given card, if found, must allow recharges, and at least one card
     * in the session must allow them. An empty identifier skips the first check.
     */
    public static void invokeMobileRecharge(BaseActivity act, com.rensatec.buzz.commons.Session session
    		, String cardId) {
    	
        // Check parameters
        if (session == null) {
            return;
        }
        
        CardList cardList = session.getCardList();
        if (cardList == null) {
            return;
        }
        
     // Check for origin card capabilities, only if cardId is non empty string
        if (!TextUtils.isEmpty(cardId)) {
            Card card = cardList.getCardFromCardIdentifier(cardId);
            if (card != null) {
                CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
                if (capabilities == null || !(capabilities.getCanDoMobilePhoneRecharges())) {
                    // Inform that permissions are not enough
                    act.showErrorMessage(null, act.getString(
                            R.string.error_no_origin_card_capable_recharge_mobile));
                    return;
                }
            }
        }

        // Check for origin card capabilities
        final int cardListCount = cardList.getCount();
        int count = 0;
        for (int index = 0; index < cardListCount; index++) {
            Card currentCard = cardList.getCardAtPosition(index);
            if (currentCard == null) {
                continue;
            }
            CardTransactionsCapabilities capabilities = currentCard.getTransferCapabilities();
            if (capabilities != null && capabilities.getCanDoMobilePhoneRecharges()) {
                // Register card as valid origin
                count++;
            }
        }
        if (count == 0) {
            // Inform that no origin can be selected
            act.showErrorMessage(null, act.getString(
                    R.string.error_no_origin_cards_capable_recharge_mobile));
            return;
        }
        // Open operation activity
        OperationActivity.invokeCardMobileRecharge(act, cardId, null, null, null
        		, null, null);
        act.finish();
    }
    
    /**
     * Opens limit management. It applies the same two checks as invokeMobileRecharge, using the
     * limit management capability.
     */
    public static void invokeChangeCardLimits(BaseActivity act, com.rensatec.buzz.commons.Session session
    		, String cardId) {
        // Check parameters
        if (session == null) {
            return;
        }
        CardList cardList = session.getCardList();
        if (cardList == null) {
            return;
        }
        // Check for origin card capabilities, only if cardId provided
        if (!TextUtils.isEmpty(cardId)) {
            Card card = cardList.getCardFromCardIdentifier(cardId);
            if (card != null) {
                CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
                if (capabilities == null || !(capabilities.getCanManageLimits())) {
                    // Inform that permissions are not enough
                    act.showErrorMessage(null, act.getString(
                            R.string.error_no_origin_card_capable_manage_limits));
                    return;
                }
            }
        }

        // Check for origin card capabilities
        final int cardListCount = cardList.getCount();
        int count = 0;
        for (int index = 0; index < cardListCount; index++) {
            Card currentCard = cardList.getCardAtPosition(index);
            if (currentCard == null) {
                continue;
            }

            CardTransactionsCapabilities capabilities = currentCard.getTransferCapabilities();
            if (capabilities != null && capabilities.getCanManageLimits()) {
                // Register card as valid origin
                count++;
            }
        }
        if (count == 0) {
            // Inform that no origin can be selected
            act.showErrorMessage(null, act.getString(
                    R.string.error_no_origin_card_capable_manage_limits));
            return;
        }
        // Open operation activity
        OperationActivity.invokeManageCardLimits(act, cardId, null, null, null, false);
        act.finish();
    }

    /**
     * Indicates whether the card can do at least one operation.
     * 
     * @param card
     *            The card.
     * @return <code>true</code> the card can do at least one operation; <code>false</code> the card
     *         cannot operate at all.
     */
    public static boolean canDoOperations(Card card) {
        boolean result = false;
        if (card != null) {
            CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
            if (capabilities != null) {
                // Any single capability is enough. Limit management and payment are not part of
                // this check.
                result = capabilities.getCanDoCardToAccountTransfers()
                        || capabilities.getCanReceiveCardCharges()
                        || capabilities.getCanDoCardDischarges()
                        || capabilities.getCanDoCardCharges()
                        || capabilities.getCanDoMobilePhoneRecharges()
                        || capabilities.getCanBeBlocked()
                        || capabilities.allowsOnlinePinChange();
            }
        }
        return result;
    }

    /**
     * Indicates whether the card extract can be consulted or not.
     * 
     * @param card
     *            The card.
     * @return <code>true</code> The card extract can be consulted; <code>false</code> it cannot.
     */
    public static boolean canConsultExtract(Card card) {
        boolean result = false;
        if (card != null) {
            CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
            if (capabilities != null) {
                result = capabilities.allowsExtractConsult();
            }
        }
        return result;
    }

    /**
     * Indicates whether the session has at least one credit card.
     * 
     * @param session
     *            Current session.
     */
    public static boolean hasCreditCards(com.rensatec.buzz.commons.Session session) {
        CardList cardList = session.getCardList();
        boolean result = false;
        if ((cardList != null) && (cardList.getCount() > 0)) {
            int index;
            // Stops at the first credit card found.
            int count = cardList.getCount();
            for (index = 0; index < count; index++) {
                Card card = cardList.getCardAtPosition(index);
                if (isCredit(card)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Obtains the debit cards from a list of cards.
     * 
     * @param cardList
     *            List of all the cards.
     * @return List of debit cards.
     */
    public static CardList getDebitCardList(ArrayList<Card> cardList) {
        // Debit cards keep their order from the input list, and the input list itself is not
        // modified.
        CardList debitCards = new CardList();
        int count = cardList.size();
        Card currentCard;
        for (int index = 0; index < count; index++) {
            currentCard = cardList.get(index);
            if (isDebit(currentCard)) {
                debitCards.addCard(currentCard);
            }
        }
        return debitCards;
    }

    /**
     * Indicates whether the card is inactive or not.
     * 
     * @param card
     *            The card.
     * @return <code>true</code> the card is inactive; <code>false</code> the card is active.
     */
    public static boolean isInactive(Card card) {
        boolean result = false;
        if (card != null) {
            result = card.getStatusCode().equals(CardStatusCode.INACTIVE);
        }
        return result;
    }

    /**
     * Returns the specific card operation availability of a list of cards.
     * 
     * @param cardList
     *            Card list.
     * @param operationsAvailability
     *            Card operations available.
     */
    public static void getCardOperationAvailability(CardList cardList,
            CardOperationsAvailability operationsAvailability) {
        if (operationsAvailability != null) {
            // These flags are cleared before the cards are scanned, so after the call they reflect
            // only this list.
            operationsAvailability.canBeBlocked = false;
            operationsAvailability.canDoCardToAccountTransfers = false;
            operationsAvailability.canReceiveCardCharges = false;
            operationsAvailability.canDoCardDischarges = false;
            operationsAvailability.canDoCardCharges = false;
            operationsAvailability.canDoMobilePhoneRecharges = false;
            operationsAvailability.canDoPayment = false;
            operationsAvailability.canManageLimits = false;
            ArrayList<Card> cards = (cardList != null) ? cardList.getCardList() : null;
            if (cards != null) {
                // Each card can only raise flags, never lower them, so a flag ends true if any
                // card in the list has that capability.
                for (Card card : cards) {
                    getCardOperationAvailability(card, operationsAvailability);
                }
            }
        }
    }

    /**
     * Modifies the operations available of a card. Parameter shall not be {@code null}.
     * 
     * @param card
     *            Card.
     * @param operationsAvailability
     *            Operations availability.
     */
    public static void getCardOperationAvailability(Card card,
            CardOperationsAvailability operationsAvailability) {
        // Check parameters
        if ((operationsAvailability == null) || (card == null)) {
            return;
        }
        // Only sets flags to true. Repeated calls for several cards therefore accumulate into one
        // combined result.
        CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
        if (capabilities != null) {
            if (capabilities.getCanDoCardToAccountTransfers()) {
                operationsAvailability.canDoCardToAccountTransfers = true;
            }
            if (capabilities.getCanReceiveCardCharges()) {
                operationsAvailability.canReceiveCardCharges = true;
            }
            if (capabilities.getCanDoCardDischarges()) {
            	operationsAvailability.canDoCardDischarges = true;
            }
            if (capabilities.getCanBeBlocked()) {
            	operationsAvailability.canBeBlocked = true;
            }
            if (capabilities.getCanDoMobilePhoneRecharges()) {
            	operationsAvailability.canDoMobilePhoneRecharges = true;
            }
            if (capabilities.getCanDoCardCharges()) {
                operationsAvailability.canDoCardCharges = true;
            }
            if (capabilities.getCanManageLimits()) {
                operationsAvailability.canManageLimits = true;
            }
            if (capabilities.isCanDoPayment()) {
                operationsAvailability.canDoPayment = true;
            }
        }
    }

    /**
     * Indicates whether it is possible to do any operation from global position or doesn't.
     * 
     * @param session
     *            Current session.
     * @return <code>true</code> if at least there is a card with any available operation;
     *         <code>false</code> it there is not available operation.
     */
    public static boolean canDoGlobalPositionOperations(com.rensatec.buzz.commons.Session session) {
        // Check parameter
        if (session == null) {
            return false;
        }

        CardList cardList = session.getCardList();
        if (cardList == null) {
            return false;
        }

        // Check card operations available
        boolean result = false;
        CardUtils.CardOperationsAvailability operationsAvailability = 
        		new CardUtils.CardOperationsAvailability();
        CardUtils.getCardOperationAvailability(cardList, operationsAvailability);
        // Only these four capabilities count here. Recharges, card charges, payment and limits do
        // not make the global position operable.
        if (operationsAvailability.canBeBlocked 
        		|| operationsAvailability.canDoCardToAccountTransfers
        		|| operationsAvailability.canReceiveCardCharges
        		|| operationsAvailability.canDoCardDischarges) {
            result = true;
        }
        return result;
    }

    /**
     * Indicates whether it is possible to do any operation from a specific card home or doesn't.
     * 
     * @param card
     *            Current card.
     * @return <code>true</code> if at least there is an available operation; <code>false</code> it
     *         there is not available operation.
     */
    public static boolean canDoSubHomeOperations(Card card) {
        // Init variables
        boolean result = false;

        // Check parameter
        if (card != null) {
            // Check whether there is one operation
            CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
            if (capabilities != null) {
                // Same set as canDoOperations, except that online PIN change is not counted here.
                result = capabilities.getCanBeBlocked() || capabilities.getCanDoCardCharges() || 
                		capabilities.getCanDoMobilePhoneRecharges() || 
                		capabilities.getCanDoCardToAccountTransfers() || 
                		capabilities.getCanReceiveCardCharges() || 
                		capabilities.getCanDoCardDischarges();
            }
        }
        return result;
    }

    /**
     * May return null: when there is no card, or when there is neither a stored cover URL nor one
     * that can be built.
     */
    @CheckForNull
    public static String getCoverUrl(Context context, Updater updater, Card card) {
        // Check parameters
        String resultUrl = null;
        if (card == null) {
            return resultUrl;
        }

        // Check for previous cover url
        String url = card.getCoverUrl();
        // A cover URL already stored on the card takes precedence. The digital image URL is built
        // only when that one is empty.
        if (!TextUtils.isEmpty(url)) {
            resultUrl = url;
        } else {
            // Obtain xhc parameters
            Resources resources = (context != null) ? context.getResources() : null;
            // Without an updater or a context the URL cannot be built, so null is returned.
            if ((updater == null) || (resources == null)) {
                return resultUrl;
            }

            // Any failure while building the URL is logged and leaves the result null. Nothing is
            // thrown to the caller.
            try {
                // Init image parameters
                ArrayList<Card.CoverParameter> coverParameters = card.getCoverParameters();
                // Asks for an image twice the card view's pixel size in each dimension. A view 150
                // px wide requests 300 px.
                int width = resources.getDimensionPixelSize(R.dimen.pnl01_edge_card_width_imageview)
                        * 2;
                int height = resources
                        .getDimensionPixelSize(R.dimen.pnl01_edge_card_height_imageview) * 2;

                // Generate parameters and obtain url of the digital image operation
                url = Updater.getOperationUrl(94);
                String parameters = updater.generateParametersForDigitalImage(coverParameters
                        , width, height);
                if ((url != null) && (parameters != null)) {
                    // Create string builder
                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder.append(url);
                    ParametersRequestInformation parametersRequest = 
                    		new ParametersRequestInformation(parameters);
                    String contentAsText = parametersRequest.getContentAsText();
                    String contentType = parametersRequest.getContentType();
                    // Parameters go into the URL only for form-encoded content. Any other content
                    // type leaves the bare operation URL as the result.
                    if ((contentAsText != null) && (contentType != null)
                            && contentType.startsWith("application/x-www-form-urlencoded")) {
                        // Append content
                        strBuilder.append((url.indexOf('?') < 0) ? '?' : '&');
                        strBuilder.append(contentAsText);
                    }

                    // Obtain url
                    resultUrl = strBuilder.toString();
                }
            } catch (Throwable e) {
                Tools.logThrowable(TAG, e);
            }
        }
        return resultUrl;
    }

    /**
     * Removes spaces from formatted card number
     * 
     * @param cardBeneficiary
     *            formatted card number XXXX XXXX XXXX XXXX
     * @return formatted card number XXXXXXXXXXXXXXXX
     */
    public static String removeSpaceFromFormattedCardNumber(String cardBeneficiary) {
    	// Only space characters are removed, so "1234 5678 1234 5678" becomes "1234567812345678".
    	// A null input gives null.
    	String cardWithoutFormat = null;
    	if(cardBeneficiary != null) {
    		cardWithoutFormat = cardBeneficiary.replace(" ", "");
    	}
		return cardWithoutFormat;
	}

    /**
     * Keeps the card operation availability.
     */
    public static class CardOperationsAvailability {
        /**
         * Whether the card can be blocked.
         */
        public boolean canBeBlocked;

        /**
         * Whether the card can make card to account transfers.
         */
        public boolean canDoCardToAccountTransfers;

        /**
         * Whether the card can receive card charges.
         */
        public boolean canReceiveCardCharges;
        
        /**
         * Whether the card can perform card charges.
         */
        public boolean canDoCardCharges;

        /**
         * Whether the card can do card discharges.
         */
        public boolean canDoCardDischarges;

        /**
         * Whether the card can do mobile phone recharges.
         */
        public boolean canDoMobilePhoneRecharges;
        
        /**
         * Whether the card can manage limits or not.
         */
        public boolean canManageLimits;

        /**
         * Whether the card can do payment or not.
         */
        public boolean canDoPayment;
    }
}
