package com.rensatec.buzz.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseActivity;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Facade class for credit card utilities.
 *
 */
public class LciUtils {

    /**
     * Gets the card credit availableBalance as a formatted amount with currency symbol.
     *
     * @param Lci the card
     * @return credit availableBalance amount as a String with currency, or <code>null</code>
     */
    public static String getFormattedAvailableBalance(Lci Lci) {
        Double availableCredit = null;
        String currencyCode = null;
        if (Lci != null) {
            // A null card passes a null amount and a null currency to Tools.formatAmount.
            availableCredit = Lci.getAvailableBalance();
            currencyCode = Lci.getCurrency();
        }
        return Tools.formatAmount(availableCredit, currencyCode);
    }

    /**
     * Gets the card current availableBalance as a formatted amount with currency symbol.
     *
     * @param Lci the card
     * @return card current availableBalance amount as a String with currency, or <code>null</code>
     */
    public static String getFormattedCurrentBalance(Lci Lci) {
        Double currentBalance = null;
        String currencyCode = null;
        if (Lci != null) {
            // The currency is still read when the details are null; only the amount is then null.
            Lci.CardDetails details = Lci.getDetails();
            if (details != null) {
                currentBalance = details.getCurrentBalance();
            }
            currencyCode = Lci.getCurrency();
        }
        return Tools.formatAmount(currentBalance, currencyCode);
    }

    /**
     * Gets the card total credit as a formatted amount with currency symbol.
     *
     * @param Lci the card
     * @return total credit amount as a String with currency, or <code>null</code>
     */
    public static String getFormattedCreditLimit(Lci Lci) {
        Double creditLimit = null;
        String currencyCode = null;
        if (Lci != null) {
            Lci.CardDetails details = Lci.getDetails();
            if (details != null) {
                creditLimit = details.getCreditLimit();
            }
            currencyCode = Lci.getCurrency();
        }
        return Tools.formatAmount(creditLimit, currencyCode);
    }

    /**
     * Returns null without formatting when the card or its details are null. Otherwise the ATM
     * limit and currency go to Tools.formatAmount even if the limit itself is null.
     */
    public static String getFormattedAtmLimit(Card card) {

        String result = null;

        Card.CardDetails details = null;
        if (card != null) {
            details = card.getDetails();
        }

        if (card != null && details != null) {
            String currencyCode = card.getCurrency();
            Double atmLimit = details.getAtmLimit();
            result = Tools.formatAmount(atmLimit, currencyCode);
        }
        return result;
    }

    /**
     * Gets the card disposed balance as a formatted amount with currency symbol.
     *
     * @param Lci the card
     * @return disposed balance amount as a String with currency, or <code>null</code>
     */
    public static String getFormattedDisposedBalance(Lci Lci) {
        Double creditLimit = null;
        String currencyCode = null;
        if (Lci != null) {
            creditLimit = Lci.getDisposedBalance();
            currencyCode = Lci.getCurrency();
        }
        return Tools.formatAmount(creditLimit, currencyCode);
    }

    /**
     * Gets the card's next payment as a formatted amount with currency symbol.
     *
     * @param Lci the Lci
     * @return payment amount as a String with currency, or <code>null</code>
     */
    public static String getFormattedMinPayment(Lci Lci) {
        Double minPayment = null;
        String currencyCode = null;
        if (Lci != null) {
            Lci.CardDetails details = Lci.getDetails();
            if (details != null) {
                minPayment = details.getMinPayment();
            }
            currencyCode = Lci.getCurrency();
        }
        return Tools.formatAmount(minPayment, currencyCode);
    }

    /**
     * Gets the card's last billing as a formatted amount with currency symbol.
     *
     * @param Lci the Lci
     * @return billing amount as a String with currency, or <code>null</code>
     */
    public static String getFormattedLastBilling(Lci Lci) {
        Double lastBilling = null;
        String currencyCode = null;
        if (Lci != null) {
            Lci.CardDetails details = Lci.getDetails();
            if (details != null) {
                lastBilling = details.getLastbilling();
            }
            currencyCode = Lci.getCurrency();
        }
        return Tools.formatAmount(lastBilling, currencyCode);
    }

    public static String getPendingAuthorizationsFormattedAmount(Lci Lci) {

        Double amount = null;
        String currencyCode = null;

        if (Lci != null) {

            // The pending amount comes from getUnauthorizedAmount() on the card details.
            Lci.CardDetails details = Lci.getDetails();
            if (details != null) {
                amount = details.getUnauthorizedAmount();
            }
            currencyCode = Lci.getCurrency();
        }

        return Tools.formatAmount(amount, currencyCode);
    }

    /**
     * Gets the name for the card with following priority:
     * <ul>
     * <li>Alias</li>
     * <li>Type</li>
     * <li>Credit card number</li>
     * </ul>
     *
     * @param card the card
     * @return fiendly name or <code>null</code>
     */
    public static String getFriendlyName(Lci card) {

        String result = null;

        if (card != null) {

            String cardName = card.getName();

            // For virtual cards, alias, type description and product id are always offered.
            if (card.getTypeCode() != null && card.getTypeCode().equals(
                    Lci.CardType.VIRTUAL)) {
                result = Tools.getFriendlyName(card.getAlias(), card.getTypeDescription(), card.getProductId());
            } else {
                // For non-virtual cards with a name, only the product id is passed, so the alias
                // and type are ignored. Note that cardName itself is never returned.
                if (TextUtils.isEmpty(cardName)) {
                    result = Tools.getFriendlyName(card.getAlias(), card.getTypeDescription(), card.getProductId());
                } else {
                    result = Tools.getFriendlyName(null, null, card.getProductId());
                }
            }
        }

        return result;
    }

    /**
     * Gets the name for the associated card: its own name or, if empty,
     * a friendly name built from the alias and the formatted PAN.
     *
     * @param associatedCard the card
     * @return fiendly name or <code>null</code>
     */
    public static String getFriendlyName(Lci.AssociatedCard associatedCard) {

        String result = null;

        if (associatedCard != null) {

            // The card's own name wins. The alias and formatted PAN are used only when the name is
            // null or empty.
            result = associatedCard.getName();

            if (TextUtils.isEmpty(result)) {
                String alias = associatedCard.getAlias();
                result = Tools.getFriendlyName(alias, null, associatedCard.getFormattedPAN());
            }
        }

        return result;
    }

    /**
     * Checks if it is a valid cardid.
     *
     * @param cardIdentifier the identifier
     * @return <code>true</code> if the session's card list contains the card
     */
    public static boolean isValidCardId(Session session, String cardIdentifier) {

        boolean isValidCardId = false;

        LciList cardsList = null;
        if (session != null) {
            cardsList = session.getLciList();
        }
        // False when the session or its Lci list is null, as well as when no card has the
        // identifier.
        if (cardsList != null) {
            Lci Lci = cardsList.getCardFromCardIdentifier(cardIdentifier);
            if (Lci != null) {
                isValidCardId = true;
            } else {
                isValidCardId = false;
            }
        }

        return isValidCardId;
    }

    /**
     * It returns true if the {@link Lci#getFamilyCode()} is CREDIT,
     * or, for other families, if the type code is {@link Lci.CardType#CREDIT}.
     *
     * @return whether the card is a credit card
     */
    public static boolean isCredit(Lci c) {

        boolean isCredit = false;

        if (c != null) {

            // Switching on a null enum throws NullPointerException, so getFamilyCode() must be
            // non-null here. getTypeCode() must also be non-null when the family falls to the
            // default branch.
            switch (c.getFamilyCode()) {

                case CREDIT:
                    isCredit = true;
                    break;
                case DEBIT:
                case PREPAID:
                case OTHER:
                    isCredit = false;
                    break;
                // Only family codes outside CREDIT, DEBIT, PREPAID and OTHER fall back to the type
                // code.
                default:
                    switch (c.getTypeCode()) {

                        case CREDIT:
                            isCredit = true;
                            break;
                        default:
                            isCredit = false;
                            break;
                    }
            }
        }

        return isCredit;
    }

    /**
     * It returns true if the {@link Lci#getFamilyCode()} is DEBIT,
     * or, for other families, if the type code is {@link Lci.CardType#DEBIT}.
     *
     * @return whether the card is a debit card
     */
    public static boolean isDebit(Lci Lci) {

        boolean isDebit = false;

        if (Lci != null) {

            switch (Lci.getFamilyCode()) {

                case CREDIT:
                case PREPAID:
                case OTHER:
                    isDebit = false;
                    break;
                case DEBIT:
                    isDebit = true;
                    break;
                // As in isCredit, only families outside the four listed ones are decided by the
                // type code.
                default:

                    switch (Lci.getTypeCode()) {

                        case DEBIT:
                            isDebit = true;
                            break;

                        default:
                            isDebit = false;
                            break;
                    }
            }
        }

        return isDebit;
    }

    /**
     * It returns true if the {@link Lci#getFamilyCode()} is PREPAID,
     * or, for other families, if the type code is a recharge, virtual, gifts or restaurant card.
     *
     * @return whether the card is a prepaid card
     */
    public static boolean isPrepaid(Lci c) {

        boolean isPrepaid = false;

        if (c != null) {

            switch (c.getFamilyCode()) {

                case CREDIT:
                case DEBIT:
                case OTHER:
                    isPrepaid = false;
                    break;

                case PREPAID:
                    isPrepaid = true;
                    break;

                // Families not listed above count as prepaid when the type is recharge, virtual,
                // gifts or restaurant.
                default:

                    switch (c.getTypeCode()) {

                        case RECHARGE:
                        case VIRTUAL:
                        case GIFTS:
                        case RESTAURANT:
                            isPrepaid = true;
                            break;
                        default:
                            isPrepaid = false;
                            break;
                    }

                    break;
            }
        }

        return isPrepaid;
    }

    /**
     * It returns true if the card is not of the CREDIT or DEBIT family
     * and its type code is {@link Lci.CardType#VIRTUAL}.
     *
     * @return whether the card is a virtual card
     */
    public static boolean isVirtual(Lci c) {

        boolean isVirtual = false;

        if (c != null) {

            // The PREPAID and OTHER families, and any unlisted family, are decided by the type
            // code alone. A VIRTUAL type in the CREDIT or DEBIT family is never virtual.
            switch (c.getFamilyCode()) {

                case CREDIT:
                case DEBIT:
                    isVirtual = false;
                    break;

                default:

                    switch (c.getTypeCode()) {

                        case VIRTUAL:
                            isVirtual = true;
                            break;
                        default:
                            isVirtual = false;
                            break;
                    }

                    break;
            }
        }

        return isVirtual;
    }

    /**
     * Formats PAN number.
     *
     * @param PAN the credit card number
     * @return PAN formatted to be displayed to the user
     */
    public static String formatPANNumber(String PAN) {
        // Returns an empty string for a null PAN, never null.
        StringBuilder ret = new StringBuilder();
        // Check if cardid has 16 digit and format to '0000-0000-0000-0000'
        if (PAN != null) {
            String noscPAN = Tools.cleanPAN(PAN);
            // The length is checked after cleaning, but a PAN that does not clean to 16 characters
            // is returned as given, uncleaned. For example, "1234567812345678" becomes
            // "1234-5678-1234-5678".
            if (noscPAN.length() == 16) {
                String subPAN1 = noscPAN.substring(0, 4);
                String subPAN2 = noscPAN.substring(4, 8);
                String subPAN3 = noscPAN.substring(8, 12);
                String subPAN4 = noscPAN.substring(12, 16);
                ret.append(subPAN1);
                ret.append('-').append(subPAN2);
                ret.append('-').append(subPAN3);
                ret.append('-').append(subPAN4);
            } else {
                ret.append(PAN);
            }
        }

        return ret.toString();
    }

    /**
     * Formats PAN number.
     *
     * @param PAN the credit card number
     * @return PAN formatted to be displayed to the user
     */
    public static String formatCleanPANNumber(String PAN) {

        StringBuilder ret = new StringBuilder();
        // Check if cardid has 16 digit and format to '0000 0000 0000 0000'
        if (PAN != null) {
            String noscPAN = Tools.cleanPAN(PAN);
            // Same rule as formatPANNumber but with spaces. For example, "1234567812345678"
            // becomes "1234 5678 1234 5678".
            if (noscPAN.length() == 16) {
                String subPAN1 = noscPAN.substring(0, 4);
                String subPAN2 = noscPAN.substring(4, 8);
                String subPAN3 = noscPAN.substring(8, 12);
                String subPAN4 = noscPAN.substring(12, 16);
                ret.append(subPAN1);
                ret.append(' ').append(subPAN2);
                ret.append(' ').append(subPAN3);
                ret.append(' ').append(subPAN4);
            } else {
                ret.append(PAN);
            }
        }

        return ret.toString();
    }

    /**
     * Launch the UpdatePin transaction
     *
     * @param baseActivity base view
     * @param cardId      the identifier
     */
    public static void invokePinUpdate(
            BaseActivity baseActivity, Session session, String cardId) {

        // Does nothing when the activity or session is null, or when the card is not found in the
        // Card list or lacks online PIN change. No message is shown in any of these cases.
        if ((baseActivity != null) && (session != null)) {

            boolean canChangePinOfActiveCard = false;

            CardList cardList = session.getCardList();
            if (cardList != null) {
                if (cardList.getCount() > 0) {
                    Card card = cardList.getCardFromCardIdentifier(cardId);
                    if (card != null) {
                        Card.CardTransactionsCapabilities transferCapabilities =
                                card.getTransferCapabilities();
                        if (transferCapabilities != null && transferCapabilities.allowsOnlinePinChange()) {
                            canChangePinOfActiveCard = true;
                        } else {
                            canChangePinOfActiveCard = false;
                        }
                    }
                }
            }

            if (canChangePinOfActiveCard) {
                OperationActivity.invokeUpdatePinCard(
                        baseActivity, cardId);

                // The current screen is closed only when the PIN update was actually launched.
                baseActivity.finish();
            }
        }

    }

    /**
     * Launch the Activation transaction
     *
     * @param baseActivity base view
     */
    public static void invokeActivateCard(BaseActivity baseActivity,
                                          Session session,
                                          String cardId,
                                          String accountType) {

        if ((baseActivity != null) && (session != null)) {
            OperationActivity.invokeActivateCard(
                    baseActivity, cardId, accountType);

            baseActivity.finish();
        }
    }

    /**
     * Lanza la transacción de asignación de PIN
     *
     * @param baseActivity vista base
     */
    public static void invokeAssingPinCard(BaseActivity baseActivity,
                                           Session session, String cardId, String accountId) {

        if ((baseActivity != null) && (session != null)) {

            boolean doesHaveAnyCardWithPinAssignCapability = false;

            // Comprobar que al menos una tarjeta permite la asignacion de PIN.
            if (TextUtils.isEmpty(cardId)) {
                LciList lciList = session.getLciList();
                if (lciList != null) {
                    int cardsCount = lciList.getCount();
                    if (cardsCount > 0) {

                        List<Lci> cards =
                                Arrays.asList(lciList.getLci());
                        for (Lci Lci : cards) {
                            Lci.CardTransactionsCapabilities trfCap =
                                    Lci.getTransferCapabilities();
                            if (trfCap != null && trfCap.getpinAssign()) {
                                doesHaveAnyCardWithPinAssignCapability = true;
                            }
                        }
                    }
                }

                if (!doesHaveAnyCardWithPinAssignCapability) {

                    baseActivity.showErrorMessage(null, baseActivity.getString(
                            R.string.msg018));
                    // Returning here keeps the current screen open and launches nothing.
                    return;
                }
            } else {
                CardList cardList = session.getCardList();
                if (cardList != null) {
                    int cardsCount = cardList.getCount();
                    if (cardsCount > 0) {

                        Card card = cardList.getCardFromCardIdentifier(cardId);
                        if (card != null) {
                            Card.CardTransactionsCapabilities trfCap =
                                    card.getTransferCapabilities();
                            if (trfCap != null && trfCap.getpinAssign()) {
                                doesHaveAnyCardWithPinAssignCapability = true;
                            }
                        }
                    }
                }

                if (!doesHaveAnyCardWithPinAssignCapability) {

                    baseActivity.showErrorMessage(null, baseActivity.getString(
                            R.string.msg028));
                    return;
                }
            }

            // Reached only after the capability check passed. The current screen is finished once
            // the operation is launched.
            OperationActivity.invokeAssingPinCard(
                    baseActivity, cardId, accountId);

            baseActivity.finish();
        }
    }

    /**
     * Launch the card to account transfer transaction
     *
     * @param baseActivity main activity context.
     * @param srcLciId   the operation card source id.
     */
    public static void invokeLciToAccountTransfer(final BaseActivity baseActivity,
                                                  final Session session,
                                                  final String srcLciId) {

        // Callers must pass a non-null baseActivity. It is dereferenced whenever a message is
        // shown or the operation is launched.
        if (session != null) {

            LciList lciList = session.getLciList();
            BankAccountList bankAccountList =
                    session.getBankAccountList();

            if (lciList != null && bankAccountList != null) {

                // An empty source id skips the source check. An id that is not in the list also
                // skips it and falls through to the destination check.
                if (!TextUtils.isEmpty(srcLciId)) {

                    // Comprobar si la tarjeta origen es capaz de realizar
                    // transferencias tarjeta a cuenta.
                    Lci Lci = lciList.getCardFromCardIdentifier(srcLciId);
                    if (Lci != null) {

                        Lci.CardTransactionsCapabilities transferCapabilities =
                                Lci.getTransferCapabilities();
                        if (transferCapabilities == null
                                || !transferCapabilities.getCanDoCardToAccountTransfers()) {
                            baseActivity.showErrorMessage(null, baseActivity.getString(
                                    R.string.error_no_origin_card_capable_card_to_account_transfer));
                            return;
                        }
                    }
                }

                // Comprobar que al menos una cuenta bancaria es capaz de
                // recibir transferencias tarjeta a cuenta.
                int capableAccounts = 0;
                int bankAccountCount = bankAccountList.getCount();
                for (int i = 0; i < bankAccountCount; ++i) {

                    BankAccount account = bankAccountList.getAccountAtPosition(i);
                    if (account != null) {
                        BankAccount.BankAccountTransactionsCapabilities transferCapabilities =
                                account.getTransferCapabilities();

                        if (transferCapabilities != null
                                && transferCapabilities.getCanReceiveCardToAccountTransfers()) {
                            ++capableAccounts;
                        }
                    }
                }

                // At least one account able to receive card-to-account transfers is required,
                // whichever source card is used.
                if (capableAccounts == 0) {
                    baseActivity.showErrorMessage(null, baseActivity.getString(
                            R.string.error_no_destination_accounts_capable_card_to_account_transfer));
                } else {
                    OperationActivity.invokeLciToAccountTransfer(baseActivity,
                            srcLciId, null, null, null, null);
                    baseActivity.finish();
                }
            }
        }
    }

    /**
     * Lanza la transaccion de transferencia de consumo
     *
     * @param baseActivity vista base
     * @param srcCardId    el id de la tarjeta de origen de la operacion
     */
    public static void invokeTransferOfConsumer(final BaseActivity baseActivity,
                                                final Session session,
                                                final String srcCardId) {

        if (session != null) {

            LciList lciList = session.getLciList();
            BankAccountList bankAccountList =
                    session.getBankAccountList();

            if (lciList != null && bankAccountList != null) {

                // Same source and destination checks as invokeLciToAccountTransfer, but this
                // launches the consumption transfer.
                if (!TextUtils.isEmpty(srcCardId)) {

                    // Comprobar si la tarjeta origen es capaz de realizar
                    // transferencias tarjeta a cuenta.
                    Lci Lci = lciList.getCardFromCardIdentifier(srcCardId);
                    if (Lci != null) {

                        Lci.CardTransactionsCapabilities transferCapabilities =
                                Lci.getTransferCapabilities();
                        if (transferCapabilities == null
                                || !transferCapabilities.getCanDoCardToAccountTransfers()) {
                            baseActivity.showErrorMessage(null, baseActivity.getString(
                                    R.string.error_no_origin_card_capable_card_to_account_transfer));
                            return;
                        }
                    }
                }

                // Comprobar que al menos una cuenta bancaria es capaz de
                // recibir transferencias tarjeta a cuenta.
                int capableAccounts = 0;
                int bankAccountCount = bankAccountList.getCount();
                for (int i = 0; i < bankAccountCount; ++i) {

                    BankAccount account = bankAccountList.getAccountAtPosition(i);
                    if (account != null) {
                        BankAccount.BankAccountTransactionsCapabilities transferCapabilities =
                                account.getTransferCapabilities();

                        if (transferCapabilities != null
                                && transferCapabilities.getCanReceiveCardToAccountTransfers()) {
                            ++capableAccounts;
                        }
                    }
                }

                if (capableAccounts == 0) {
                    baseActivity.showErrorMessage(null, baseActivity.getString(
                            R.string.error_no_destination_accounts_capable_card_to_account_transfer));
                } else {
                    OperationActivity.invokeTransferOfConsumption(baseActivity,
                            srcCardId, null, null, null, null);
                    baseActivity.finish();
                }
            }
        }
    }

    /**
     * Launch the payment transaction
     *
     * @param baseActivity base view
     * @param srcCardId    the id of the source card of the operation
     */
    public static void invokePayment(
            BaseActivity baseActivity, Session session, String srcCardId) {

        if (session != null) {

            LciList cardList = session.getLciList();
            BankAccountList bankAccountList =
                    session.getBankAccountList();

            // There is no source card check here. srcCardId is passed through as given, even when
            // it is null or empty.
            if (cardList != null && bankAccountList != null) {

                // Check that at least one bank account is able to get the transfers of card to account
                int capableAccounts = 0;
                int bankAccountCount = bankAccountList.getCount();
                for (int i = 0; i < bankAccountCount; ++i) {

                    BankAccount account =
                            bankAccountList.getAccountAtPosition(i);
                    if (account != null) {
                        BankAccount.BankAccountTransactionsCapabilities transferCapabilities =
                                account.getTransferCapabilities();

                        if (transferCapabilities != null
                                && transferCapabilities.getCanReceiveCardToAccountTransfers()) {
                            ++capableAccounts;
                        }
                    }
                }

                if (capableAccounts == 0) {
                    baseActivity.showErrorMessage(null, baseActivity.getString(
                            R.string.error_no_destination_accounts_capable_card_to_account_transfer));
                } else {
                    OperationActivity.invokePayment(baseActivity,
                            srcCardId, null, null, null, null);
                    baseActivity.finish();
                }
            }
        }
    }

    /**
     * Lanza la transaccion de Gestion de Limites de Tarjeta
     *
     * @param baseActivity vista base
     * @param srcCardId    el id de la tarjeta de origen de la operacion
     */
    public static void invokeChangeCardLimits(BaseActivity baseActivity,
                                              Session session, String srcCardId) {

        if (session != null) {

            CardList cardList = session.getCardList();
            if (cardList != null) {

                // A source card that lacks limit management stops here. A missing or unknown id
                // falls through to the check that at least one card can manage its limits.
                if (!TextUtils.isEmpty(srcCardId)) {
                    // Comprobar si la tarjeta origen es capaz de gestionar
                    // sus limites
                    Card card = cardList.getCardFromCardIdentifier(srcCardId);
                    if (card != null) {
                        Card.CardTransactionsCapabilities transferCapabilities =
                                card.getTransferCapabilities();
                        if (transferCapabilities == null
                                || !transferCapabilities.getCanManageLimits()) {
                            baseActivity.showErrorMessage(null, baseActivity.getString(
                                    R.string.error_no_origin_card_capable_manage_limits));
                            return;
                        }
                    }
                }

                // Hay que ver si al menos una tarjeta es capaz de gestionar
                // sus limites
                int capableCards = 0;
                int cardListSize = cardList.getCount();
                for (int i = 0; i < cardListSize; ++i) {

                    Card card = cardList.getCardAtPosition(i);
                    if (card != null) {
                        Card.CardTransactionsCapabilities transferCapabilities =
                                card.getTransferCapabilities();
                        if (transferCapabilities != null
                                && transferCapabilities.getCanManageLimits()) {
                            ++capableCards;
                        }
                    }
                }

                if (capableCards == 0) {
                    baseActivity.showErrorMessage(null, baseActivity.getString(
                            R.string.error_no_origin_card_capable_manage_limits));
                } else {
                    // The false argument and the null arguments are passed through unchanged to
                    // the operation screen.
                    OperationActivity.invokeManageCardLimits(baseActivity, srcCardId,
                            null, null, null, false);
                    baseActivity.finish();
                }
            }
        }
    }

    /**
     * Checks if operations are available for a card
     *
     * @param Lci
     * @return true if operations are available, false otherwise
     */
    public static boolean canDoOperations(Lci Lci) {
        boolean ret = false;
        if (Lci != null) {
            Lci.CardTransactionsCapabilities capabilities =
                    Lci.getTransferCapabilities();
            if (capabilities != null) {
                // Unlike canDoSubHomeOperations, this also counts online PIN change.
                if (capabilities.getCanDoCardToAccountTransfers()
                        || capabilities.getCanReceiveCardCharges()
                        || capabilities.getCanDoCardDischarges()
                        || capabilities.getCanDoCardCharges()
                        || capabilities.getCanDoMobilePhoneRecharges()
                        || capabilities.getCanBeBlocked()
                        || capabilities.allowsOnlinePinChange()) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Checks if operations are available for global position
     *
     * @param session
     * @return true if operations are available, false otherwise
     */
    public static boolean canDoGlobalPositionOperations(Session session) {
        boolean ret = false;

        if (session != null) {
            LciList lciList =
                    session.getLciList();
            if (lciList != null) {
                LciOperationsAvailability lciOperationGlobalPosition =
                        new LciOperationsAvailability();

                LciUtils.getLciOperationAvailability(
                        lciList, lciOperationGlobalPosition);

                // Only blocking, card-to-account transfers, receiving charges and discharges count
                // here. The other aggregated flags are ignored.
                if (lciOperationGlobalPosition.canBeBlockedLci
                        || lciOperationGlobalPosition.canDoLciToAccountTransfers
                        || lciOperationGlobalPosition.canReceiveLciCharges
                        || lciOperationGlobalPosition.canDoLciDischarges) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Checks if operations are available for card sub home
     *
     * @param Lci
     * @return true if operations are available, false otherwise
     */
    public static boolean canDoSubHomeOperations(Lci Lci) {
        boolean ret = false;

        if (Lci != null) {

            Lci.CardTransactionsCapabilities capabilities =
                    Lci.getTransferCapabilities();
            if (capabilities != null) {
                // The same capabilities as canDoOperations, except that online PIN change does not
                // count.
                if (capabilities.getCanBeBlocked()
                        || capabilities.getCanDoCardCharges()
                        || capabilities.getCanDoMobilePhoneRecharges()
                        || capabilities.getCanDoCardToAccountTransfers()
                        || capabilities.getCanReceiveCardCharges()
                        || capabilities.getCanDoCardDischarges()) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Obtain the url for a retrieving the cover of an lci
     *
     * @param context to obtain size parameters
     * @param updater
     * @param lci
     * @return the url of the lci cover
     */
    @CheckForNull
    public static String getCoverUrl(Context context, Updater updater, Lci lci) {

        String result = null;

        if (lci != null) {

            String coverUrl = lci.getCoverUrl();
            // A cover URL already stored on the card wins. The URL is only built from cover
            // parameters when that value is null or empty.
            if (!TextUtils.isEmpty(coverUrl)) {
                result = coverUrl;
            } else {

                Resources res = null;
                if (context != null) {
                    res = context.getResources();
                }

                if (updater != null && res != null) {

                    // Any Throwable while building the URL is logged and swallowed, so the method
                    // returns null instead of throwing.
                    try {

                        ArrayList<Lci.CoverParameterLci> coverParameters =
                                lci.getCoverParameters();

                        // Both sizes are doubled from the image view's pixel dimensions. For
                        // example, a 150 px by 95 px view requests a 300 by 190 image.
                        int imageContentWidth = res.getDimensionPixelSize(R.dimen.pnl01_edge_card_width_imageview) * 2;
                        int imageContentHeight = res.getDimensionPixelSize(R.dimen.pnl01_edge_card_height_imageview) * 2;

                        String baseUrl = Updater.getOperationUrl(94);
                        String params = updater.generateParametersForDigitalImageLci(
                                coverParameters, imageContentWidth, imageContentHeight);

                        if (baseUrl != null && params != null) {

                            StringBuilder urlBuilder = new StringBuilder();
                            urlBuilder.append(baseUrl);

                            XmlHttpClient.ParametersRequestInformation requestInformation =
                                    new XmlHttpClient.ParametersRequestInformation(params);
                            String contents = requestInformation.getContentAsText();
                            String type = requestInformation.getContentType();
                            // The encoded parameters are appended only when they are
                            // form-urlencoded text; otherwise the base URL alone is returned as
                            // the cover URL.
                            if (contents != null
                                    && type != null
                                    && type.startsWith("application/x-www-form-urlencoded")) {

                                // Use '?' to start the query string, or '&' when the base URL
                                // already has one, so the parameters join it instead of opening a
                                // second query string.
                                char junction = baseUrl.indexOf('?') < 0 ? '?' : '&';
                                urlBuilder.append(junction);
                                urlBuilder.append(contents);
                            }

                            result = urlBuilder.toString();
                        }

                    } catch (Throwable t) {
                        Tools.logThrowable("LciUtils", t);
                    }
                }
            }
        }

        return result;
    }

    /**
     * It returns a card number without space.
     *
     * @param cardBeneficiary , required
     * @return card number with no format.
     */
    public static String removeSpaceFromFormattedCardNumber(String cardBeneficiary) {

        String cardWithoutFormat = null;
        if (cardBeneficiary != null) {
            // Only the space character is removed; tabs and other whitespace stay. For example,
            // "1234 5678" becomes "12345678". A null input gives null.
            cardWithoutFormat = cardBeneficiary.replace(" ", "");
        }

        return cardWithoutFormat;
    }

    /**
     * Gets the {@link Lci}s that have {@link Lci.CardType#DEBIT}
     * type code or related categories.
     *
     * @return {@link LciList} with the debit {@link Lci}s
     */
    public static LciList getDebitCardList(
            ArrayList<Lci> lciItems) {

        LciList cardList
                = new LciList();

        // lciItems must be non-null. The result is a new list, empty when no card is debit.
        int lci
                = lciItems.size();
        for (int i = 0; i < lci; ++i) {

            Lci Lci = lciItems.get(i);
            if (isDebit(Lci)) {
                cardList.addCard(Lci);
            }
        }

        return cardList;
    }

    /**
     * Determine if a card is of inactive status
     *
     * @param card
     * @return if the card is inactive
     */
    public static boolean isInactive(Lci card) {
        boolean noActive = false;
        if (card != null) {
            // getStatusCode() must be non-null for a non-null card. A null card counts as active.
            noActive = card.getStatusCode().equals(Lci.CardStatusCode.INACTIVE);
        }

        return noActive;
    }

    /**
     * Clears the availability flags and then ORs in the capabilities of every card in the list. A
     * null or empty list leaves the cleared flags false.
     */
    public static void getLciOperationAvailability(
            LciList lciList,
            LciOperationsAvailability lciOperationsAvailability) {

        if (lciOperationsAvailability != null) {

            lciOperationsAvailability.canBeBlockedLci = false;
            lciOperationsAvailability.canDoLciToAccountTransfers = false;
            lciOperationsAvailability.canReceiveLciCharges = false;
            lciOperationsAvailability.canDoLciDischarges = false;
            lciOperationsAvailability.canDoLciCharges = false;
            lciOperationsAvailability.canDoMobilePhoneRechargesLci = false;
            lciOperationsAvailability.canDoPaymentLci = false;
            lciOperationsAvailability.canDoPaymentLciTrasp = false;
            lciOperationsAvailability.canManageLimitsLci = false;
            ArrayList<Lci> lciItems = null;

            if (lciList != null) {
                lciItems = lciList.getLciList();
            }
            if (lciItems != null) {
                for (Lci cardFromList : lciItems) {
                    getLciOperationAvailability(cardFromList, lciOperationsAvailability);
                }
            }
        }

    }

    /**
     * Only ever sets flags to true and never clears them. Calling it once per card therefore gives
     * "at least one card allows it", and a caller that needs a fresh answer must reset the holder
     * first.
     */
    public static void getLciOperationAvailability(
            Lci card,
            LciOperationsAvailability lciOperationsAvailability) {

        if ((lciOperationsAvailability != null) && (card != null)) {

            Lci.CardTransactionsCapabilities operations =
                    card.getTransferCapabilities();
            if (operations != null) {
                if (operations.getCanDoCardToAccountTransfers()) {
                    lciOperationsAvailability.canDoLciToAccountTransfers = true;
                }
                if (operations.getCanReceiveCardCharges()) {
                    lciOperationsAvailability.canReceiveLciCharges = true;
                }
                if (operations.getCanDoCardDischarges()) {
                    lciOperationsAvailability.canDoLciDischarges = true;
                }
                if (operations.getCanBeBlocked()) {
                    lciOperationsAvailability.canBeBlockedLci = true;
                }
                if (operations.getCanDoMobilePhoneRecharges()) {
                    lciOperationsAvailability.canDoMobilePhoneRechargesLci = true;
                }
                if (operations.getCanDoCardCharges()) {
                    lciOperationsAvailability.canDoLciCharges = true;
                }
                if (operations.getCanManageLimits()) {
                    lciOperationsAvailability.canManageLimitsLci = true;
                }
                if(operations.isCanDoPayment()) {
                    lciOperationsAvailability.canDoPaymentLci = true;
                }
                // Both payment flags come from the same capability, so they always end up equal.
                if(operations.isCanDoPayment()) {
                    lciOperationsAvailability.canDoPaymentLciTrasp= true;
                }
            }
        }

    }

    /**
     * Checks if there is any Credit Card
     *
     * @param session
     * @return true if there is a credit card, false otherwise
     */
    public static boolean hasCreditLci(Session session) {
        boolean ret = false;

        // session must be non-null; it is dereferenced without a check.
        LciList lciList = session.getLciList();
        if (lciList != null) {
            if (lciList.getCount() > 0) {
                int lci = lciList.getCount();
                for (int i = 0; i < lci; ++i) {
                    Lci Lci =
                            lciList.getLciAtPosition(i);
                    // The loop keeps going after the first match. The result is true if any card
                    // is credit.
                    if (isCredit(Lci)) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Contains the operations available for each Lci
     */
    public static class LciOperationsAvailability {

        public boolean canDoLciToAccountTransfers;
        public boolean canReceiveLciCharges;
        public boolean canDoLciDischarges;
        public boolean canBeBlockedLci;
        public boolean canDoMobilePhoneRechargesLci;
        public boolean canDoLciCharges;
        public boolean canManageLimitsLci;
        public boolean canDoPaymentLci;
        public boolean canDoPaymentLciTrasp;
    }
}
