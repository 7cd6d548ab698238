/*
 * Models a bank card as a Product. A Card holds list-level data such as the masked PAN, type,
 * family, balances, status codes and capabilities, and caches parts loaded later: CardDetails,
 * limits and movements. Static lookup tables and the ...ForString helpers turn raw service codes
 * into the enums declared here, falling back to UNKNOWN for unmapped input. Movements and limits
 * arrive through RetrieveCardMovementsJsonOperation and RetrieveCardLimitsXmlOperation; the
 * setters copy their lists into CardMovementList and ProvincialLimitList and keep the operation as
 * the related one. Nested value classes carry limits, balances, cover parameters, contactless and
 * NFC phone state, and the flags that gate card operations.
 */
package com.rensatec.buzz.model;

import android.text.TextUtils;

import com.rensatec.buzz.modules.cards.operations.RetrieveCardLimitsXmlOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardMovementsJsonOperation;

import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.CheckForNull;

/**
 * Extends Product: the Product constructor receives the ids, name and alias, while the
 * card-specific values live in the fields further down.
 */
public class Card extends Product {

    /**
     * Returned by getLocation and shared by every card instance.
     */
    public static final String LOCATION = "/cards";

    /**
     * Card status, built from one-letter service codes by statusCodeForString at the bottom of the
     * class. CardDetails turns a null status into UNKNOWN, but Card itself stores whatever it is
     * given, null included.
     */
    public enum CardStatusCode {
        UNKNOWN("UNKNOWN"),
        ACTIVE("VIGENTE"),
        INACTIVE("INACTIVE"),
        LOCKED("BLOQUEADA");

        private String stringValue;

        private CardStatusCode(String value) {
            stringValue = value;
        }

        /**
         * Returns the display text, not name(). Only ACTIVE prints "VIGENTE", so an unknown
         * status is not shown as in force. CardStatusCode.valueOf("VIGENTE") throws because valueOf
         * matches constant names. Compare constants or use name() when the difference matters.
         */
        public String toString() {
            return stringValue;
        }

    }

    /**
     * Sticker state for contactless payment, parsed by
     * CardContactlessPaymentCapabilities.stickerStatusCodeForString, which returns UNKNOWN for
     * anything other than N, W or S.
     */
    public enum CardStickerStatusCode {
        UNKNOWN, NOT_REQUESTED, REQUESTED, ISSUED
    }

    /**
     * State of a phone linked for NFC payment; CardNFCPhone.statusCodeForString maps eight letters
     * onto the eight non-UNKNOWN constants.
     */
    public enum CardNFCPhoneStatusCode {
        UNKNOWN, ACTIVE, WAITING_ACTIVATION, PASSIVE, CLOSED, LOCKED, WAITING_LOCK, BEING_PROCESSED, WAITING_UNLOCKING
    }

    /**
     * Parsed from lowercase family words by cardFamilyForFamilyCode. The match is exact, so
     * "Credit" or null becomes UNKNOWN.
     */
    public enum CardFamily {
        UNKNOWN, OTHER, CREDIT, DEBIT, PREPAID, INACTIVE
    }

    /**
     * Resolved from service type codes through TYPE_CODE_TO_CARD_TYPE_MAP. Several codes can share
     * one constant: both "00022" and "T00033" give DEBIT.
     */
    public enum CardType {
        UNKNOWN, CREDIT, DEBIT, RECHARGE, VIRTUAL, COMPLEMENTARY, REVOLVING, DIEZ, VIA_T, SENDO, CREDIT_OTHERS, GIFTS,RESTAURANT
        
    }

    /**
     * Reason a card is active or locked, produced by cardActivationStatusCodeForString. The enum
     * holds no code of its own, so the mapping lives only in
     * CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.
     */
    public enum CardActivationStatusCode{
        UNKNOWN,
        TARJETA_ACTIVADA,
        BLOQUEO_DE_TARJETAS_POR_EMISION_NORMAL_DE_UNA_TARJETA,
        BLOQUEO_DE_TARJETAS_POR_EMISION_MASIVA_DE_TARJETAS,
        BLOQUEO_DE_TARJETAS_POR_EMISIÓN_NORMAL_DE_UNA_TARJETA,
        BLOQUEO_POR_TARJETA_CANCELADA_Y_DESTRUIDA,
        BLOQUEO_POR_TARJETA_CANCELADA_NO_DESTRUIDA,
        BLOQUEO_POR_ROBO,
        BLOQUEO_POR_RETIRO_DE_TARJETA,
        BLOQUEO_POR_EXTRAVIO,
        BLOQUEO_POR_MORA,
        BLOQUEO_POR_DUDAS_SOBRE_EL_TITULAR,
        BLOQUEO_POR_FALSIFICACIÓN,
        BLOQUEO_POR_IMPAGO;
    }

    /**
     * Keys are the exact strings the service sends, with leading zeros and the T prefix kept.
     * "00033" resolves to VIA_T while "T00033" resolves to DEBIT, so trimming or padding a code
     * before lookup changes the result.
     */
    private static HashMap<String, CardType> TYPE_CODE_TO_CARD_TYPE_MAP = new HashMap<String, CardType>();

    static {
        //debito
        TYPE_CODE_TO_CARD_TYPE_MAP.put("00022", CardType.DEBIT);
        TYPE_CODE_TO_CARD_TYPE_MAP.put("00023", CardType.RECHARGE);
        TYPE_CODE_TO_CARD_TYPE_MAP.put("00024", CardType.VIRTUAL);
        //crédito
        TYPE_CODE_TO_CARD_TYPE_MAP.put("00029", CardType.CREDIT);

        TYPE_CODE_TO_CARD_TYPE_MAP.put("00030", CardType.COMPLEMENTARY);
        TYPE_CODE_TO_CARD_TYPE_MAP.put("00031", CardType.REVOLVING);
        TYPE_CODE_TO_CARD_TYPE_MAP.put("00032", CardType.DIEZ);
        TYPE_CODE_TO_CARD_TYPE_MAP.put("00033", CardType.VIA_T);
        TYPE_CODE_TO_CARD_TYPE_MAP.put("00063",CardType.SENDO);

        TYPE_CODE_TO_CARD_TYPE_MAP.put("00052",CardType.CREDIT_OTHERS);

        TYPE_CODE_TO_CARD_TYPE_MAP.put("00053",CardType.GIFTS);
        TYPE_CODE_TO_CARD_TYPE_MAP.put("00058",CardType.RESTAURANT);

        // The T-prefixed keys form a second set that resolves to the plain DEBIT, CREDIT and
        // RECHARGE types.
        TYPE_CODE_TO_CARD_TYPE_MAP.put("T00033", CardType.DEBIT);
        TYPE_CODE_TO_CARD_TYPE_MAP.put("T00034", CardType.CREDIT);
        TYPE_CODE_TO_CARD_TYPE_MAP.put("T00047", CardType.RECHARGE);
    }

    /**
     * Read only through cardFamilyForFamilyCode; keys are lowercase and looked up
     * case-sensitively.
     */
    private static HashMap<String, CardFamily> FAMILY_CODE_TO_CARD_FAMILY_MAP = new HashMap<String, CardFamily>();

    static {
        FAMILY_CODE_TO_CARD_FAMILY_MAP.put("credit", CardFamily.CREDIT);
        FAMILY_CODE_TO_CARD_FAMILY_MAP.put("debit", CardFamily.DEBIT);
        FAMILY_CODE_TO_CARD_FAMILY_MAP.put("prepaid", CardFamily.PREPAID);
        FAMILY_CODE_TO_CARD_FAMILY_MAP.put("other", CardFamily.OTHER);
        FAMILY_CODE_TO_CARD_FAMILY_MAP.put("inactive", CardFamily.INACTIVE);
    }
    
    /**
     * Keys are either a single letter or "B-" plus one letter. Lookups are exact, so "b-v" or "B-V
     * " with a trailing space falls through to UNKNOWN.
     */
    private static HashMap<String, CardActivationStatusCode> CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP = new HashMap<String, CardActivationStatusCode>();
    
    static{
    	CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("A", CardActivationStatusCode.TARJETA_ACTIVADA);
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("B-K",CardActivationStatusCode.BLOQUEO_DE_TARJETAS_POR_EMISION_NORMAL_DE_UNA_TARJETA);
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("B-A", CardActivationStatusCode.BLOQUEO_DE_TARJETAS_POR_EMISION_MASIVA_DE_TARJETAS);
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("B-D", CardActivationStatusCode.BLOQUEO_POR_TARJETA_CANCELADA_Y_DESTRUIDA);
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("B-T", CardActivationStatusCode.BLOQUEO_POR_TARJETA_CANCELADA_NO_DESTRUIDA);
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("B-V", CardActivationStatusCode.BLOQUEO_POR_ROBO);
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("B-P", CardActivationStatusCode.BLOQUEO_POR_RETIRO_DE_TARJETA);
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("B-L", CardActivationStatusCode.BLOQUEO_POR_EXTRAVIO);
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("B-M", CardActivationStatusCode.BLOQUEO_POR_MORA);
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("B-J", CardActivationStatusCode.BLOQUEO_POR_DUDAS_SOBRE_EL_TITULAR);
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("B-F", CardActivationStatusCode.BLOQUEO_POR_FALSIFICACIÓN);
        CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.put("B-C", CardActivationStatusCode.BLOQUEO_POR_IMPAGO);
    }
    

    /**
     * Bounds for card-to-account transfers. Both values are stored as given, with no ordering
     * check, and either may be null.
     */
    public static class TransferToAccountLimit {
        protected Double minimumLimit;
        protected Double maximumLimit;

        public TransferToAccountLimit(Double minimumLimit, Double maximumLimit) {
            this.minimumLimit = minimumLimit;
            this.maximumLimit = maximumLimit;
        }


        @CheckForNull
        public Double getMinimumLimit() {
            return minimumLimit;
        }

        @CheckForNull
        public Double getMaximumLimit() {
            return maximumLimit;
        }
    }
    
    
    /**
     * Two running totals, each starting at 0.00, that callers grow by repeated accumulate calls
     * rather than by computing a sum up front.
     */
    public static class CardBalance{
        private Double total;
        /**
         * Second sum, changed only by acumAhorroInversion or its setter.
         */
        private Double totalAhorroInversion;

        public CardBalance() {
            total =0.00;
            totalAhorroInversion=0.00;
        }

        public Double getTotal() {
            return total;
        }

        public void setTotal(Double total) {
            this.total = total;
        }
        
        /**
         * Adds through the getter and setter: a fresh balance after acum(10.5) and acum(4.5) holds
         * 15.0. A null argument, or a total previously set to null, throws NullPointerException
         * when the Double is unboxed.
         */
        public void acum(Double amountTotal) {
            setTotal(getTotal()+amountTotal);
        }

        public Double getTotalAhorroInversion() {
            return totalAhorroInversion;
        }
        
        public void setTotalAhorroInversion(Double total) {
            this.totalAhorroInversion = total;
        }
        
        /**
         * Same accumulation as acum but on the second total, so the two sums stay separate.
         */
        public void acumAhorroInversion(Double amountTotal) {
            setTotalAhorroInversion(getTotalAhorroInversion()+amountTotal);
        }
}

    /**
     * Amount bounds for charging the card; the constructor stores both values as given, with no
     * ordering check, and either may be null.
     */
    public static class CardChargeLimit {
        protected Double minimumLimit;
        protected Double maximumLimit;


        public CardChargeLimit(Double minimumLimit, Double maximumLimit) {
            this.minimumLimit = minimumLimit;
            this.maximumLimit = maximumLimit;
        }


        @CheckForNull
        public Double getMinimumLimit() {
            return minimumLimit;
        }

        @CheckForNull
        public Double getMaximumLimit() {
            return maximumLimit;
        }
    }

    /**
     * Amount bounds for discharging the card, stored as given; either bound may be null.
     */
    public static class CardDischargeLimit {
        protected Double minimumLimit;
        protected Double maximumLimit;


        public CardDischargeLimit(Double minimumLimit, Double maximumLimit) {
            this.minimumLimit = minimumLimit;
            this.maximumLimit = maximumLimit;
        }


        @CheckForNull
        public Double getMinimumLimit() {
            return minimumLimit;
        }

        @CheckForNull
        public Double getMaximumLimit() {
            return maximumLimit;
        }
    }

    /**
     * Amount bounds for recharging the card, stored as given; either bound may be null.
     */
    public static class CardRechargeLimit {
        protected Double minimumLimit;
        protected Double maximumLimit;


        public CardRechargeLimit(Double minimumLimit, Double maximumLimit) {
            this.minimumLimit = minimumLimit;
            this.maximumLimit = maximumLimit;
        }


        @CheckForNull
        public Double getMinimumLimit() {
            return minimumLimit;
        }

        @CheckForNull
        public Double getMaximumLimit() {
            return maximumLimit;
        }
    }

    
    /**
     * Identifier and value pair carried with the card cover data; both are stored as given and may
     * be null.
     */
    public static class CoverParameter{
        protected String id;
        protected String value;

        public CoverParameter(String id, String value){
            this.id = id;
            this.value = value;
        }

        @CheckForNull
        public String getId() {
            return id;
        }

        @CheckForNull
        public String getValue() {
            return value;
    }
    }

    /**
     * Permission flags that decide which card operations are offered. All are fixed at
     * construction; there are no setters.
     */
    public static class CardTransactionsCapabilities extends ProductTransactionsCapabilities {

        private boolean allowsExtractConsult;
        private boolean allowsCvvConsult;
        private boolean allowsAssociation;
        private boolean canDoCardCharges;
        private boolean canReceiveCardCharges;
        private boolean canDoCardDischarges;
        private boolean canReceiveCardDischarges;
        private boolean canReceiveAccountToCardTransfers;
        private boolean canDoCardToAccountTransfers;
        private boolean canDoMobilePhoneRecharges;
        private boolean canBeBlocked;
        private boolean canBeActivated;
        private boolean allowsOnlinePinChange;
        private boolean pinAssign;
        private boolean canManageLimits;
        private boolean canDoPayment;


        /**
         * Takes nineteen booleans by position. The first three go to
         * ProductTransactionsCapabilities and the rest map one-to-one onto the fields in
         * declaration order, with limitCard stored as canManageLimits. Because every argument is a
         * boolean, swapping two still compiles, so callers must keep this exact order.
         */
        public CardTransactionsCapabilities(boolean allowsConsult, boolean allowsOperate, boolean allowsDetailsConsult, boolean allowsExtractConsult, boolean allowsCvvConsult, boolean allowsAssociation, boolean canDoCardCharges, boolean canReceiveCardCharges, boolean canDoCardDischarges, boolean canReceiveCardDischarges, boolean canReceiveAccountToCardTransfers, boolean canDoCardToAccountTransfers, boolean canDoMobilePhoneRecharges, boolean canBeBlocked, boolean canBeActivated, boolean allowsOnlinePinChange, boolean pinAssign, boolean limitCard, boolean canDoPayment) {
            super(allowsConsult, allowsOperate, allowsDetailsConsult);
            this.allowsExtractConsult = allowsExtractConsult;
            this.allowsCvvConsult = allowsCvvConsult;
            this.allowsAssociation = allowsAssociation;
            this.canDoCardCharges = canDoCardCharges;
            this.canReceiveCardCharges = canReceiveCardCharges;
            this.canDoCardDischarges = canDoCardDischarges;
            this.canReceiveCardDischarges = canReceiveCardDischarges;
            this.canReceiveAccountToCardTransfers = canReceiveAccountToCardTransfers;
            this.canDoCardToAccountTransfers = canDoCardToAccountTransfers;
            this.canDoMobilePhoneRecharges = canDoMobilePhoneRecharges;
            this.canBeBlocked = canBeBlocked;
            this.canBeActivated = canBeActivated;
            this.allowsOnlinePinChange = allowsOnlinePinChange;
            this.pinAssign = pinAssign;
            this.canManageLimits = limitCard;
            this.canDoPayment = canDoPayment;
        }

        /**
         * Reads canDoPayment, the last of the nineteen constructor arguments.
         */
        public boolean isCanDoPayment() {
            return canDoPayment;
        }

        public boolean allowsExtractConsult() {
            return allowsExtractConsult;
        }


        public boolean allowsCvvConsult() {
            return allowsCvvConsult;
        }


        public boolean allowsAssociation() {
            return allowsAssociation;
        }


        public boolean getCanDoCardCharges() {
            return canDoCardCharges;
        }


        public boolean getCanReceiveCardCharges() {
            return canReceiveCardCharges;
        }

        
        public boolean getCanDoCardDischarges() {
            return canDoCardDischarges;
        }


        public boolean getCanReceiveCardDischarges() {
            return canReceiveCardDischarges;
        }


        public boolean getCanReceiveAccountToCardTransfers() {
            return canReceiveAccountToCardTransfers;
        }


        public boolean getCanDoCardToAccountTransfers() {
            return canDoCardToAccountTransfers;
        }


        public boolean getCanDoMobilePhoneRecharges() {
            return canDoMobilePhoneRecharges;
        }


        public boolean getCanBeBlocked() {
            return canBeBlocked;
        }


        public boolean getCanBeActivated() {
            return canBeActivated;
        }


        public boolean allowsOnlinePinChange() {
            return allowsOnlinePinChange;
        }


        public boolean getpinAssign() {
            return pinAssign;
        }

        /**
         * Reflects the limitCard constructor argument, the eighteenth of nineteen.
         */
        public boolean getCanManageLimits() {
            return canManageLimits;
        }


    }

    /**
     * Masked card number. Some constructors fill it from the product id or the description instead
     * of a separate value.
     */
    private String formattedPAN;
    private CardType typeCode;
    private CardFamily familyCode;
    private String typeDescription;
    private String currency;
    private Double lastbilling;
    private Double availableBalance;
    private Double disposedBalance;
    /**
     * Null unless a constructor supplied it; check before reading any capability.
     */
    private CardTransactionsCapabilities transferCapabilities;
    /**
     * Stays null until setDetails is called.
     */
    private CardDetails details;
    private ArrayList<CoverParameter> coverParameters;
    private String coverUrl;
    /**
     * Changed only through setProvitextoEnrollment; false by default.
     */
    private boolean ProvitextoEnrollment;
    private CardActivationStatusCode activationStatusCode;
    private String activationStatusDescription;
    /**
     * Kept exactly as passed, so it can be null here even though CardDetails would hold UNKNOWN.
     */
    private CardStatusCode statusCode;
    private String statusDescription;
    private String cvv;
    /**
     * indiceVenc, diasPorVencer and expire are set together by setExpire. Before that call, expire
     * is false, indiceVenc is null and diasPorVencer is 0.
     */
    private String indiceVenc;
    private int diasPorVencer;
    private boolean expire;


    /**
     * Marks the card as expiring and stores the index text as given. The day count is parsed with
     * Integer.valueOf: "15" gives 15, and null or "" gives 0 through TextUtils.isEmpty. A
     * non-numeric value such as "15d" throws NumberFormatException after expire and indiceVenc
     * have already been set.
     */
    public void setExpire(String indiceVenc, String diasPorVencer) {
        this.expire = true;
        this.indiceVenc = indiceVenc;
        this.diasPorVencer = (TextUtils.isEmpty(diasPorVencer)?0:Integer.valueOf(diasPorVencer));
    }


    /**
     * True only after setExpire; nothing in this class resets it.
     */
    public boolean isExpire() {
        return expire;
    }

    public String getIndiceVenc() {
        return indiceVenc;
    }

    public int getDiasPorVencer() {
        return diasPorVencer;
    }


    /**
     * Minimal card for display. The PAN doubles as product id, type and family become UNKNOWN
     * through the main constructor, and every other field is null.
     */
    public Card(String alias, String formattedPAN) {
        this(ProductType.UNKNOWN, null, null, null, formattedPAN, null, alias, formattedPAN, null, null, null, null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Own-product card built from an id only. The product id fills the id, name, alias and PAN
     * slots, family and subfamily are both "cards", and only the capabilities and status are kept
     * besides.
     */
    public Card(String subFamilyTypeCode, String productId, CardStatusCode cardStatus, CardTransactionsCapabilities transferCapabilities) {
        this(ProductType.OWN_PRODUCT, "cards", "cards", subFamilyTypeCode, productId, productId, productId, productId, null, null, null, null, null, null, null, null, transferCapabilities, null, null, cardStatus, null);
    }

    /**
     * Calls Product directly, so typeCode and familyCode stay null here instead of UNKNOWN. This
     * is the only constructor that records a CVV.
     */
    public Card(String alias, String formattedPAN, String cvv) {
        super(ProductType.UNKNOWN, null, null, null, formattedPAN, alias, alias, false);
        this.alias = alias;
        this.formattedPAN = formattedPAN;
        this.cvv = cvv;
    }

    /**
     * The description string serves both as the product id passed to Product and as the formatted
     * PAN. The type string goes into the subfamily type slot, and name and alias are left null.
     */
    public Card(ProductType productStatusCode, String productFamilyCode, String subFamilyCode, CardType typeCode, String type, String description, CardFamily familyCode, CardTransactionsCapabilities transferCapabilities) {
        super(productStatusCode, productFamilyCode, subFamilyCode, type, description, null, null, false);
        this.formattedPAN = description;
        this.typeCode = typeCode == null ? CardType.UNKNOWN : typeCode;
        this.familyCode = familyCode == null ? CardFamily.UNKNOWN : familyCode;
        this.transferCapabilities = transferCapabilities;
    }


    /**
     * Main constructor: a null type or family becomes UNKNOWN, while the activation status and
     * card status are stored as given, null included.
     */
    public Card(ProductType productStatusCode, String productFamilyCode, String subFamilyCode, String subFamilyTypeCode, String productId, String name, String alias, String formattedPAN, CardType typeCode, String cardTypeDescription, CardFamily cardFamily, String currency, Double currentBallance, Double disposedAmount, ArrayList<CoverParameter> coverParameters, String coverURL, CardTransactionsCapabilities transferCapabilities, CardActivationStatusCode cardActivationStatusCode,String cardActivationStatusDescription, CardStatusCode cardStatusCode, String cardStatusDescription) {
        super(productStatusCode, productFamilyCode, subFamilyCode, subFamilyTypeCode, productId, name, alias, false);
        this.formattedPAN = formattedPAN;
        this.typeCode = typeCode == null ? CardType.UNKNOWN : typeCode;
        this.typeDescription = cardTypeDescription;
        this.familyCode = cardFamily == null ? CardFamily.UNKNOWN : cardFamily;
        this.currency = currency;
        this.lastbilling = lastbilling;
        this.availableBalance = currentBallance;
        this.disposedBalance = disposedAmount;
        this.coverParameters = coverParameters;
        this.coverUrl = coverURL;
        this.transferCapabilities = transferCapabilities;
        this.activationStatusCode = cardActivationStatusCode;
        this.activationStatusDescription = cardActivationStatusDescription;
        this.statusCode = cardStatusCode;
        this.statusDescription = cardStatusDescription;
    }

    @Override
    public String getLocation() {
        return LOCATION;
    }

    @CheckForNull
    public String getFormattedPAN() {
        return formattedPAN;
    }

    /**
     * UNKNOWN rather than null for cards built by every constructor except the alias, PAN and CVV
     * one, which leaves it null.
     */
    public CardType getTypeCode() {
        return typeCode;
    }

    /**
     * Set only by the alias, PAN and CVV constructor; null for cards built any other way.
     */
    public String getCvv() {
        return cvv;
    }

    @CheckForNull
    public String getTypeDescription() {
        return typeDescription;
    }

    public void setTypeDescription(String typeDescription) {
        this.typeDescription = typeDescription;
    }

    /**
     * Same rule as getTypeCode: null only for cards from the alias, PAN and CVV constructor,
     * otherwise never null.
     */
    public CardFamily getFamilyCode() {
        return familyCode;
    }

    @CheckForNull
    public String getCurrency() {
        return currency;
    }

    @CheckForNull
    public Double getAvailableBalance() {
        return availableBalance;
    }

    @CheckForNull
    public Double getDisposedBalance() {
        return disposedBalance;
    }

    @CheckForNull
    public Double getLastBilling() {
        return lastbilling;
    }
    @CheckForNull
    public CardTransactionsCapabilities getTransferCapabilities() {
        return transferCapabilities;
    }

    @CheckForNull
    public CardDetails getDetails() {
        return details;
    }
    
    @CheckForNull
    public ArrayList<CoverParameter> getCoverParameters() {
        return coverParameters;
    }

    @CheckForNull
    public String getCoverUrl() {
        return coverUrl;
    }

    public boolean isProvitextoEnrollment() {
        return ProvitextoEnrollment;
    }


    public void setProvitextoEnrollment(boolean provitextoEnrollment) {
        ProvitextoEnrollment = provitextoEnrollment;
    }


    @CheckForNull
    public CardActivationStatusCode getActivationStatusCode() {
        return activationStatusCode;
    }

    @CheckForNull
    public String getActivationStatusDescription() {
        return activationStatusDescription;
    }

    @CheckForNull
    public CardStatusCode getStatusCode() {
        return statusCode;
    }

    @CheckForNull
    public String getStatusDescription() {
        return statusDescription;
    }


    /**
     * Storing details, even null, clears the dirty flag. A caller that wants a reload must call
     * setDetailsDirty again afterwards.
     */
    public void setDetails(CardDetails details) {
        detailsDirty = false;
        this.details = details;
    }

    /**
     * Becomes true only through setDetailsDirty and false only through setDetails; starts false.
     */
    private boolean detailsDirty;

    public boolean isDetailsDirty() {
        return detailsDirty;
    }

    /**
     * Marks the cached details as stale without discarding them; getDetails still returns the old
     * record until setDetails replaces it.
     */
    public void setDetailsDirty() {
        detailsDirty = true;
    }

    /**
     * Contactless state of the card: the sticker status plus the linked NFC phones. The phone list
     * is stored as the caller's reference and may be null.
     */
    public static class CardContactlessPaymentCapabilities {

        protected CardStickerStatusCode stickerStatusCode;
        protected String stickerStatusDescription;
        private ArrayList<CardNFCPhone> nfcPhoneArrayList;

        public CardContactlessPaymentCapabilities(CardStickerStatusCode stickerStatusCode, String stickerStatusDescription, ArrayList<CardNFCPhone> nfcPhoneArrayList) {
            this.stickerStatusCode = stickerStatusCode == null ? CardStickerStatusCode.UNKNOWN : stickerStatusCode;
            this.stickerStatusDescription = stickerStatusDescription;
            this.nfcPhoneArrayList = nfcPhoneArrayList;
        }

        public CardStickerStatusCode getStickerStatusCode() {
            return stickerStatusCode;
        }

        @CheckForNull
        public String getStickerStatusDescription() {
            return stickerStatusDescription;
        }

        @CheckForNull
        public ArrayList<CardNFCPhone> getNFCPhoneList() {
            return nfcPhoneArrayList;
        }

        /**
         * Case-insensitive letter match with the literal as receiver, so null yields UNKNOWN
         * without throwing. For example, "w" gives REQUESTED and "Q" gives UNKNOWN.
         */
        static public CardStickerStatusCode stickerStatusCodeForString(String stickerStatusString) {
            CardStickerStatusCode ret = CardStickerStatusCode.UNKNOWN;

            if ("N".equalsIgnoreCase(stickerStatusString)) {
                ret = CardStickerStatusCode.NOT_REQUESTED;
            } else if ("W".equalsIgnoreCase(stickerStatusString)) {
                ret = CardStickerStatusCode.REQUESTED;
            } else if ("S".equalsIgnoreCase(stickerStatusString)) {
                ret = CardStickerStatusCode.ISSUED;
            }

            return ret;
        }
    }

    public static class CardNFCPhone {

        protected String msisdn;
        protected CardNFCPhoneStatusCode statusCode;
        private String statusDescripcion;

        /**
         * A null status is replaced by UNKNOWN, so getStatusCode never returns null.
         */
        public CardNFCPhone(String msisdn, CardNFCPhoneStatusCode statusCode, String statusDescripcion) {
            this.msisdn = msisdn;
            this.statusCode = statusCode == null ? CardNFCPhoneStatusCode.UNKNOWN : statusCode;
            this.statusDescripcion = statusDescripcion;
        }

        @CheckForNull
        public String geMSISDN() {
            return msisdn;
        }

        public CardNFCPhoneStatusCode getStatusCode() {
            return statusCode;
        }

        @CheckForNull
        public String getStatusDescripcion(){
            return statusDescripcion;
        }

        /**
         * Uses its own letter table, separate from the sticker parser: "W" means
         * WAITING_ACTIVATION here, not REQUESTED, and "T" gives WAITING_UNLOCKING. Unlisted
         * letters and null give UNKNOWN.
         */
        static public CardNFCPhoneStatusCode statusCodeForString(String stickerStatusString) {
            CardNFCPhoneStatusCode ret = CardNFCPhoneStatusCode.UNKNOWN;

            if ("A".equalsIgnoreCase(stickerStatusString)) {
                ret = CardNFCPhoneStatusCode.ACTIVE;
            } else if ("W".equalsIgnoreCase(stickerStatusString)) {
                ret = CardNFCPhoneStatusCode.WAITING_ACTIVATION;
            } else if ("P".equalsIgnoreCase(stickerStatusString)) {
                ret = CardNFCPhoneStatusCode.PASSIVE;
            } else if ("C".equalsIgnoreCase(stickerStatusString)) {
                ret = CardNFCPhoneStatusCode.CLOSED;
            } else if ("L".equalsIgnoreCase(stickerStatusString)) {
                ret = CardNFCPhoneStatusCode.LOCKED;
            } else if ("Z".equalsIgnoreCase(stickerStatusString)) {
                ret = CardNFCPhoneStatusCode.WAITING_LOCK;
            } else if ("X".equalsIgnoreCase(stickerStatusString)) {
                ret = CardNFCPhoneStatusCode.BEING_PROCESSED;
            } else if ("T".equalsIgnoreCase(stickerStatusString)) {
                ret = CardNFCPhoneStatusCode.WAITING_UNLOCKING;
            }

            return ret;
        }
    }


    /**
     * Name and masked PAN of an additional card, both stored as given.
     */
    public static class ComplementaryCard {
        private String formattedPAN;
        private String name;

        public ComplementaryCard(String formattedPAN, String name) {
            this.formattedPAN = formattedPAN;
            this.name = name;
        }

        @CheckForNull
        public String getFormattedPAN() {
            return formattedPAN;
        }

        @CheckForNull
        public String getName() {
            return name;
        }
    }

    /**
     * Snapshot of another card linked to this one, as carried inside CardDetails; all values are
     * stored as given and may be null.
     */
    public static class AssociatedCard {

        protected String productId;
        protected String name;
        protected String alias;
        private String formattedPAN;
        private String currency;
        private Double availableBalance;


        public AssociatedCard(String productId, String name, String alias, String formattedPAN, String currency, Double availableBalance) {
            this.productId = productId;
            this.name = name;
            this.alias = alias;
            this.formattedPAN = formattedPAN;
            this.currency = currency;
            this.availableBalance = availableBalance;
        }

        @CheckForNull
        public String getProductId() {
            return productId;
        }

        @CheckForNull
        public String getName() {
            return name;
        }

        @CheckForNull
        public String getAlias() {
            return alias;
        }

        @CheckForNull
        public String getFormattedPAN() {
            return formattedPAN;
        }

        @CheckForNull
        public String getCurrency() {
            return currency;
        }

        @CheckForNull
        public Double getAvailableBalance() {
            return availableBalance;
        }
    }

    /**
     * Detail record filled from several service responses. Each constructor sets only the fields
     * its response carries and leaves the rest null or false, so readers should null-check every
     * getter.
     */
    public static class CardDetails extends ProductDetails {

        private String alias;
        private String name;
        private String formattedPAN;
        private String contractUniqueIdentifier;
        private String productCode;
        private BankAccount.AssociatedBankAccount associatedAccount;
        private AssociatedCard associatedCard;
        private String description;
        private ArrayList<Holder> holders;
        private boolean corporate;
        private CardActivationStatusCode activationStatusCode;
        private String activationStatusDescription;
        private String expirationDate;
        private String currency;
        private Double currentBalance;
        private Double availableBalance;
        private Double disposedBalance;
        private Double unauthorizedAmount;
        private Double nextReceiptAmount;
        private Double pendingReceiptsAmount;
        private Double creditLimit;
        private Double atmLimit;
        private String paymentMethodCode;
        private String paymentMethodDescription;
        private String financingPlanCode;
        private String financingPlanDescription;
        private Double financingPlanAmount;
        /**
         * Null unless the full constructor supplied it.
         */
        private CardContactlessPaymentCapabilities contactlessPaymentCapabilities;
        private String image;
        private String address;
        private boolean hasPostalMail;
        private ArrayList<CoverParameter> coverParameters;
        private String coverUrl;
        private Double financingPlanPercentage;
        private CardTransactionsCapabilities transferCapabilities;
        private CardType typeCode;
        private String typeDescription;
        private CardFamily familyCode;
        private CardStatusCode statusCode;
        private String statusDescription;

        /**
         * Filled by the statement and payment constructors. minPayment and lastbilling come from
         * the statement form; minPay, fullPay and the date fields come from the payment form.
         */
        private Double minPayment;
        private Double lastbilling;
        private Double minPay;
        private Double fullPay;
        private String invoceDate;
        private String cancelattionDate;
        private String typeCard;
        private String id;
        private String monDebt;

        /**
         * These five fields have no constructor parameter and are filled only through their
         * setters.
         */
        private String codAfiliacion;
        private String codProducto;
        private String codSelCta;
        private String codTipo;
        private String desProducto;

        /**
         * Set only by the full constructor; false for records built any other way.
         */
        private boolean hasBasicInformation;

        /**
         * Filled only by the three-string constructor.
         */
        private String desRespuesta1;
        private String desRespuesta2;
        private String desOcurrencia;

        

        /**
         * Commissions-only record; every detail field stays at its default.
         */
        public CardDetails(ArrayList<ProductCommissions> cardCommissionsArrayList) {
            super(cardCommissionsArrayList);
        }

        /**
         * Full detail constructor: a null type, family or status becomes UNKNOWN, whereas the
         * activation status is kept as given.
         */
        public CardDetails(String alias, String name, String formattedPAN, String contractUniqueIdentifier, String productCode, BankAccount.AssociatedBankAccount associatedAccount, AssociatedCard associatedCard, CardType typeCode, String typeDescription, CardFamily familyCode, String description, ArrayList<Holder> holders, boolean corporate, CardActivationStatusCode cardActivationStatusCode, String activationStatusDescription, String expirationDate, String currency, Double currentBallance,  Double availableBalance, Double disposedAmount, Double unauthorizedAmount, Double nextReceiptAmount, Double pendingReceiptsAmount, Double creditLimit,  Double atmLimit, String payMeansCode, String payMeansDescription, String financingPlanCode, String financingPlanDescription, Double financingPlanAmount, CardContactlessPaymentCapabilities contactlessPaymentCapabilities, String image, String address, boolean hasPostalMail, ArrayList<CoverParameter> coverParameters, String coverURL, CardTransactionsCapabilities transferCapabilities, ArrayList<ProductCommissions> commissions, Double financingPlanPercentage, CardStatusCode statusCode, String statusDescription, boolean hasBasicInformation) {
            super(commissions);
            this.alias = alias;
            this.name = name;
            this.formattedPAN = formattedPAN;
            this.contractUniqueIdentifier = contractUniqueIdentifier;
            this.productCode = productCode;
            this.associatedAccount = associatedAccount;
            this.associatedCard = associatedCard;
            this.typeCode = typeCode == null ? CardType.UNKNOWN : typeCode;
            this.typeDescription = typeDescription;
            this.familyCode = familyCode == null ? CardFamily.UNKNOWN : familyCode;
            this.description = description;
            this.holders = holders;
            this.corporate = corporate;
            this.activationStatusCode = cardActivationStatusCode;
            this.activationStatusDescription = activationStatusDescription;
            this.expirationDate = expirationDate;
            this.currency = currency;
            this.currentBalance = currentBallance;
            this.availableBalance = availableBalance;
            this.disposedBalance = disposedAmount;
            this.unauthorizedAmount = unauthorizedAmount;
            this.nextReceiptAmount = nextReceiptAmount;
            this.pendingReceiptsAmount = pendingReceiptsAmount;
            this.nextReceiptAmount = nextReceiptAmount;
            this.creditLimit = creditLimit;
            this.atmLimit = atmLimit;
            this.paymentMethodCode = payMeansCode;
            this.paymentMethodDescription = payMeansDescription;
            this.financingPlanCode = financingPlanCode;
            this.financingPlanDescription = financingPlanDescription;
            this.financingPlanAmount = financingPlanAmount;
            this.contactlessPaymentCapabilities = contactlessPaymentCapabilities;
            this.image = image;
            this.address = address;
            this.hasPostalMail = hasPostalMail;
            this.coverParameters = coverParameters;
            this.coverUrl = coverURL;
            this.financingPlanPercentage = financingPlanPercentage;
            this.transferCapabilities = transferCapabilities;
            this.statusCode = statusCode == null ? CardStatusCode.UNKNOWN:statusCode;
            this.statusDescription = statusDescription;
            this.hasBasicInformation = hasBasicInformation;
         }


        /**
         * Summary built from a statement response. minCuota is stored as currentBalance, dispuesto
         * as disposedBalance, cuota as lastbilling, limiteCredito as creditLimit and description
         * as typeDescription.
         */
        public CardDetails(CardType typeCode, String description, String expirationDate, String currency, Double minCuota, Double dispuesto, Double cuota, Double limiteCredito,
                           Double minPayment, CardStatusCode statusCode,
                           ArrayList<ProductCommissions> commissions
        ) {
            super(commissions);

            this.typeCode = typeCode == null ? CardType.UNKNOWN : typeCode;
            this.typeDescription = description;
            this.familyCode = familyCode != null ? familyCode : CardFamily.UNKNOWN;

            this.expirationDate = expirationDate;
            this.currency = currency;
            this.currentBalance = minCuota;
            this.disposedBalance = dispuesto;
            this.minPayment = minPayment;
            this.lastbilling = cuota;
            this.creditLimit = limiteCredito;
            this.statusCode = statusCode;
            this.statusCode = statusCode == null ? CardStatusCode.UNKNOWN : statusCode;
        }

        /**
         * Payment summary record. Only the payment fields are set; type, family and status remain
         * null here, not UNKNOWN.
         */
        public CardDetails(Double minPay, Double fullPay, String invoceDate, String cancelattionDate, String typeCard, String id, String monDebt, ArrayList<ProductCommissions> commissions) {
            super(commissions);
            this.minPay = minPay;
            this.fullPay = fullPay;
            this.invoceDate = invoceDate;
            this.cancelattionDate = cancelattionDate;
            this.typeCard = typeCard;
            this.id = id;
            this.monDebt = monDebt;
        }

        /**
         * Carries only the three response description strings and passes null to ProductDetails
         * for the commissions.
         */
        public CardDetails(String desRespuesta1,String desRespuesta2,String desOcurrencia) {
            super(null);
            this.desRespuesta1 = desRespuesta1;
            this.desRespuesta2 = desRespuesta2;
            this.desOcurrencia= desOcurrencia;

        }

        public String getDesRespuesta1() {
            return desRespuesta1;
        }

        public String getDesRespuesta2() {
            return desRespuesta2;
        }

        public String getDesOcurrencia() {
            return desOcurrencia;
        }

        public boolean hasBasicInformation(){
            return hasBasicInformation;
        }

        @CheckForNull
        public String getContractUniqueIdentifier() {
            return contractUniqueIdentifier;
        }

        @CheckForNull
        public String getProductCode() {
        	return productCode;
        }
        
        @CheckForNull
        public BankAccount.AssociatedBankAccount getAssociatedAccount() {
            return associatedAccount;
        }

        @CheckForNull
        public AssociatedCard getAssociatedCard() {
            return associatedCard;
        }

        @CheckForNull
        public String getDescription() {
            return description;
        }

        @CheckForNull
        public ArrayList<Holder> getHolders() {
            return holders;
        }

        public boolean getCorporate() {
            return corporate;
        }

        @CheckForNull
        public String getExpirationDate() {
            return expirationDate;
        }

        @CheckForNull
        public Double getCurrentBalance() {
            return currentBalance;
        }

        @CheckForNull
        public Double getUnauthorizedAmount() {
            return unauthorizedAmount;
        }

        @CheckForNull
        public Double getNextReceiptAmount() {
            return nextReceiptAmount;
        }

        @CheckForNull
        public Double getPendingReceiptsAmount() {
            return pendingReceiptsAmount;
        }

        @CheckForNull
        public Double getCreditLimit() {
            return creditLimit;
        }

        @CheckForNull
        public Double getMinPayment() {
            return minPayment;
        }

        @CheckForNull
        public Double getAtmLimit() {
            return atmLimit;
        }

        @CheckForNull
        public String getPaymentMethodCode() {
            return paymentMethodCode;
        }

        @CheckForNull
        public String getPaymentMethodDescription() {
            return paymentMethodDescription;
        }

        @CheckForNull
        public String getFinancingPlanCode() {
            return financingPlanCode;
        }

        @CheckForNull
        public String getFinancingPlanDescription() {
            return financingPlanDescription;
        }

        @CheckForNull
        public Double getFinancingPlanAmount() {
            return financingPlanAmount;
        }

        @CheckForNull
        public CardContactlessPaymentCapabilities getContactlessPaymentCapabilities() {
            return contactlessPaymentCapabilities;
        }

        @CheckForNull
        public String getImage() {
            return image;
        }

        @CheckForNull
        public String getAddress() {
            return address;
        }
        
        @CheckForNull
        public Double getminPay() {
            return minPay;
        }

        @CheckForNull
        public Double getFullPay(){return fullPay;}

        public String getInvoceDate() {
            return invoceDate;
        }

        public String getCancelattionDate() {
            return cancelattionDate;
        }

        public String getTypeCard() {
            return typeCard;
        }

        public String getId() {
            return id;
        }

        public String getMonDebt() {
            return monDebt;
        }

        public String getCodAfiliacion() {
            return codAfiliacion;
        }

        public void setCodAfiliacion(String codAfiliacion) {
            this.codAfiliacion = codAfiliacion;
        }

        public String getCodProducto() {
            return codProducto;
        }

        public void setCodProducto(String codProducto) {
            this.codProducto = codProducto;
        }

        public String getCodSelCta() {
            return codSelCta;
        }

        public void setCodSelCta(String codSelCta) {
            this.codSelCta = codSelCta;
        }

        public String getCodTipo() {
            return codTipo;
        }

        public void setCodTipo(String codTipo) {
            this.codTipo = codTipo;
        }

        public String getDesProducto() {
            return desProducto;
        }

        public void setDesProducto(String desProducto) {
            this.desProducto = desProducto;
        }

        public boolean getHasPostalMail(){return hasPostalMail;}


        @CheckForNull
        public Double getLastbilling() {
            return lastbilling;
        }

        @CheckForNull

        public Double getFinancingPlanPercentage() {
            return financingPlanPercentage;
        }
    }

    /**
     * Replaces the limit list directly. Unlike setLimits, it neither clears cardLimitsDirty nor
     * records an operation.
     */
    public void setCardLimits(ProvincialLimitList limits) {
        cardLimits = limits;
    }

    private ProvincialLimitList cardLimits;

    @CheckForNull
    public ProvincialLimitList getCardLimits() {
        return cardLimits;
    }



    // Movements

    private CardMovementList movements;

    @CheckForNull
    public CardMovementList getMovements() {
        return movements;
    }

    /**
     * Set by setCardLimitsDirty and cleared only when setLimits receives a non-null operation.
     */
    private boolean cardLimitsDirty;

    public boolean isCardLimitsDirty() {
        return cardLimitsDirty;
    }

    /**
     * The flag stays set until setLimits stores fresh limits.
     */
    public void setCardLimitsDirty() {
        cardLimitsDirty = true;
    }


    /**
     * Rebuilds from scratch: earlier movements are dropped, the operation's movements are copied
     * into a new CardMovementList, and the operation becomes its related operation. Null clears
     * the movements.
     */
    public void setMovements(RetrieveCardMovementsJsonOperation movements) {
        if (movements != null) {
            this.movements = new CardMovementList();
            this.movements.appendMovements(movements.getMovementList());
            this.movements.setRelatedOperation(movements);
        } else {
            this.movements = null;
        }
    }

    /**
     * Stores the given list as is, sharing the reference with the caller; null also clears.
     */
    public void setMovements(CardMovementList cardMovements) {
        this.movements = cardMovements;
    }


    /**
     * Creates the list on first use, then adds the operation's movements to those already held and
     * makes this operation the related one. A null operation leaves everything unchanged.
     */
    public void appendMovements(RetrieveCardMovementsJsonOperation movements) {
    	if (movements != null) {
    		if (this.movements == null) {
    			this.movements = new CardMovementList();
    		}
    		this.movements.appendMovements(movements.getMovementList());
    		this.movements.setRelatedOperation(movements);
    	}
    }

    public void appendMovements(CardMovementList cardMovements) {
        this.movements = cardMovements;
    }

    /**
     * A null operation clears the limits. Otherwise the result is merged into the cached list,
     * which clears the dirty flag.
     */
    public void setLimits(RetrieveCardLimitsXmlOperation limitsOperation){
        if(limitsOperation!=null) {
            cardLimitsDirty = false;
            ProvincialLimitList limitList = limitsOperation.getCardLimitsList();
            // An absent or empty cache is rebuilt from this operation and linked to it. A list
            // whose count is 0 is replaced rather than extended.
            if (this.cardLimits == null || this.cardLimits.getCount()<=0) {
                this.cardLimits = new ProvincialLimitList();
                this.cardLimits.appendCardLimits(limitList);
                this.cardLimits.setRelatedOperation(limitsOperation);
            } else {
                // For a non-empty cache, the new limits are appended only when containsLimits
                // reports them absent. The related operation stays the one from the first fill.
                if(!this.cardLimits.containsLimits(limitList)){
                    this.cardLimits.appendCardLimits(limitList);
                }
            }
        }else{
            cardLimits=null;
        }
    }

    /**
     * Exact map lookup: "B-L" gives BLOQUEO_POR_EXTRAVIO, while an unmapped code such as "B-X"
     * gives UNKNOWN. Null also gives UNKNOWN, because HashMap.get(null) finds no entry here.
     */
    public static CardActivationStatusCode cardActivationStatusCodeForString(String statusId) {
        CardActivationStatusCode cardActivationStatusCode = CODE_TO_CARD_ACTIVATION_STATUS_CODE_MAP.get(statusId);
        if(cardActivationStatusCode == null)	cardActivationStatusCode = CardActivationStatusCode.UNKNOWN;
        return cardActivationStatusCode;
    }


    /**
     * Lookup with an UNKNOWN fallback: "00029" gives CREDIT, but "29" gives UNKNOWN because the
     * keys keep their leading zeros.
     */
    public static CardType cardTypeForTypeCode(String typeCode) {
        CardType cardType =TYPE_CODE_TO_CARD_TYPE_MAP.get(typeCode);
        if (cardType == null)
            cardType = CardType.UNKNOWN;
        return cardType;
    }

    /**
     * "debit" gives DEBIT; "DEBIT" and null give UNKNOWN.
     */
    public static CardFamily cardFamilyForFamilyCode(String familyCode) {
        CardFamily cardFamily = FAMILY_CODE_TO_CARD_FAMILY_MAP.get(familyCode);
        if (cardFamily == null)
            cardFamily = CardFamily.UNKNOWN;
        return cardFamily;
    }

    /**
     * Case-insensitive: "a" or "A" gives ACTIVE, "I" gives INACTIVE and "B" gives LOCKED. The
     * literal is the receiver of equalsIgnoreCase, so null and any other text give UNKNOWN without
     * throwing.
     */
    public static CardStatusCode statusCodeForString(String statusCodeString) {

        CardStatusCode ret = CardStatusCode.UNKNOWN;

        if ("A".equalsIgnoreCase(statusCodeString)) {
            ret = CardStatusCode.ACTIVE;
        } else if ("I".equalsIgnoreCase(statusCodeString)) {
            ret = CardStatusCode.INACTIVE;
        }else if("B".equalsIgnoreCase(statusCodeString)){
            ret = CardStatusCode.LOCKED;
        }

        return ret;
    }
}
