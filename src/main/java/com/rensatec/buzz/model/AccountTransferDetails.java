package com.rensatec.buzz.model;

import java.util.Date;
import java.util.HashMap;

import javax.annotation.CheckForNull;

/**
 * Receipt of an account transfer order already executed, it refers to the already executed
 * order, the source and destination of the funds and the end result, in local and/or foreign
 * currency depending on the case.
 *
 */
public class AccountTransferDetails {

    /**
     * Built from text by redoOperationCodeForString. UNKNOWN covers every other value, including
     * null.
     */
    public enum RedoOperationCode {
        UNKNOWN,
        ACCOUNT_TRANSFER // "accountTransfer"
    }

    /**
     * Every part may be null, since the constructor stores what it is given unchecked.
     */
    public static class Address {

        private String street;
        private String city;
        private String zipCode;
        private String countryCode;

        /**
         * Standard initializer
         *
         * @param street
         *        of the address
         * @param city
         *        of the address
         * @param zipCode
         *        of the address
         * @param countryCode
         *        of the address
         */
        public Address(String street, String city, String zipCode, String countryCode) {
            this.street = street;
            this.city = city;
            this.zipCode = zipCode;
            this.countryCode = countryCode;
        }

        /**
         * Returns the street
         *
         */
        @CheckForNull
        public String getStreet() {
            return street;
        }

        /**
         * Returns the city
         *
         */
        @CheckForNull
        public String getCity() {
            return city;
        }

        /**
         * Returns the zip code
         *
         */
        @CheckForNull
        public String getZipCode() {
            return zipCode;
        }

        /**
         * Returns the country code
         *
         */
        @CheckForNull
        public String getCountryCode() {
            return countryCode;
        }

    }

    /**
     * Timing of a transfer order: its order, type, period, next expected transfer and a validity
     * flag, all fixed at construction.
     */
    public static class Periodicity {
        /**
         * A map of periodicity type code to periodicity type
         */
        private static HashMap<String, PeriodicityType> PERIODICITY_TYPE_MAP = new HashMap<String, PeriodicityType>();

        static {
            // Keys are case-sensitive single letters, so "q" maps to nothing and becomes UNKNOWN.
            // The map is filled once when the class loads and is shared by all instances. A new
            // code needs both an entry here and a PeriodicityType constant.
            PERIODICITY_TYPE_MAP.put("Q", Periodicity.PeriodicityType.FORTNIGHTLY);
            PERIODICITY_TYPE_MAP.put("M", Periodicity.PeriodicityType.MONTHLY);
            PERIODICITY_TYPE_MAP.put("T", Periodicity.PeriodicityType.QUARTERLY);
            PERIODICITY_TYPE_MAP.put("P", Periodicity.PeriodicityType.CUSTOM);
        }

        private Order order;
        /**
         * Holds the already mapped enum, not the letter. The constructor does no conversion;
         * periodicityTypeFromTypeCode turns a letter into this value.
         */
        private PeriodicityType typeCode;
        private String typeDescription;
        private Period period;
        private Date nextAccountTransfer;
        /**
         * Supplied by the caller. Nothing here derives it from the period or the dates.
         */
        private boolean isValid;

        /**
         * Standard initializer
         *
         * @param order
         *        of the periodicity
         * @param typeCode
         * @param typeDescription
         *        type description of the periodicity
         * @param period
         *        of the periodicity
         * @param nextAccountTransfer
         *        What's the next account transfer foreseen?
         */
        public Periodicity(Order order, PeriodicityType typeCode, String typeDescription, Period period,
                           Date nextAccountTransfer, boolean isValid) {
            this.order = order;
            this.typeCode = typeCode;
            this.typeDescription = typeDescription;
            this.period = period;
            this.nextAccountTransfer = nextAccountTransfer;
            this.isValid = isValid;
        }

        /**
         * Returns the periodicity order
         *
         */
        @CheckForNull
        public Order getOrder() {
            return order;
        }

        /**
         * Returns the type code of the periodicity
         *
         */
        @CheckForNull
        public PeriodicityType getTypeCode() {
            return typeCode;
        }

        /**
         * Returns the Periodicity description,
         *         * in case  "P" type code, will be custom
         *         * in case  "T" type, will be quarterly
         *         * in case  "M" type, will be monthly
         *         * in case  "Q" type, will be fortnightly
         *
         */
        @CheckForNull
        public String getTypeDescription() {
            return typeDescription;
        }

        /**
         * Returns the period of the periodicity
         *
         */
        @CheckForNull
        public Period getPeriod() {
            return period;
        }

        /**
         * Next foreseen account transfer
         *
         */
        @CheckForNull
        public Date getNextAccountTransfer() {
            return nextAccountTransfer;
        }

        /**
         * Is this periodicity valid?
         *
         */
        public boolean isValid() {
            return isValid;
        }

        /**
         * Returns a periodicity type corresponding to the given type code
         *         * \"P\": PeriodicityTypeCustom,
         *         * \"Q\": PeriodicityTypeFortnightly,
         *         * \"M\": PeriodicityTypeMonthly,
         *         * \"T\": PeriodicityTypeQuarterly
         *
         * @param typeCode
         */
        public static PeriodicityType periodicityTypeFromTypeCode(String typeCode) {
            PeriodicityType result = null;
            // No null key is stored, so a null or unrecognised code gets null from the map and
            // falls back to UNKNOWN. This method never returns null.
            result = PERIODICITY_TYPE_MAP.get(typeCode);
            if (result == null) {
                result = Periodicity.PeriodicityType.UNKNOWN;
            }
            return result;
        }

        /**
         * UNKNOWN has no letter code and is only the fallback.
         */
        public enum PeriodicityType {
            UNKNOWN,
            FORTNIGHTLY, // "Q"
            MONTHLY, // "M"
            QUARTERLY, // "T"
            CUSTOM // "P"
        }

    }

    /**
     * Same shape as Source but a separate type, so one cannot be passed where the other is
     * expected.
     */
    public static class Destination {

        private String name;
        private Address address;
        private Account account;

        /**
         * Standard initializer
         *
         * @param name
         *        of the destination
         * @param address
         *        of the destination
         * @param account
         *        of the destination
         */
        public Destination(String name, Address address, Account account) {
            this.name = name;
            this.address = address;
            this.account = account;
        }

        /**
         * Returns the name of the destination
         *
         */
        @CheckForNull
        public String getName() {
            return name;
        }

        /**
         * Returns the address of the destination
         *
         */
        @CheckForNull
        public Address getAddress() {
            return address;
        }

        /**
         * Returns the account of the destination
         *
         */
        @CheckForNull
        public Account getAccount() {
            return account;
        }

    }

    /**
     * Same shape as Destination. Name, address and account may each be null.
     */
    public static class Source {

        private String name;
        private Address address;
        private Account account;

        /**
         * Standard initializer
         *
         * @param name
         *        of the source
         * @param address
         *        of the source
         * @param account
         *        of the source
         */
        public Source(String name, Address address, Account account) {
            this.name = name;
            this.address = address;
            this.account = account;
        }

        /**
         * Returns the name of the source
         *
         */
        @CheckForNull
        public String getName() {
            return name;
        }

        /**
         * Returns the address of the source
         *
         */
        @CheckForNull
        public Address getAddress() {
            return address;
        }

        /**
         * Returns the account of the source
         *
         */
        @CheckForNull
        public Account getAccount() {
            return account;
        }

    }

    /**
     * The balance stays as text, and nothing here parses it into a number. All six fields may be
     * null.
     */
    public static class Account {

        private String id;
        private String iban;
        private String name;
        private String availableBalance;
        private String typeCode;
        private String typeDescription;

        public Account(String id, String iban, String name, String availableBalance,
                       String typeCode, String typeDescription) {
            this.id = id;
            this.iban = iban;
            this.name = name;
            this.availableBalance = availableBalance;
            this.typeCode = typeCode;
            this.typeDescription = typeDescription;
        }

        @CheckForNull
        public String getId() {
            return id;
        }

        @CheckForNull
        public String getIban() {
            return iban;
        }

        /**
         * Returns the name
         *
         */
        @CheckForNull
        public String getName() {
            return name;
        }

        /**
         * Returns the available balance for the account
         *
         */
        @CheckForNull
        public String getAvailableBalance() {
            return availableBalance;
        }

        /**
         * Returns the type code of the account
         *
         */
        @CheckForNull
        public String getTypeCode() {
            return typeCode;
        }

        /**
         * Returns the type description of the account
         *
         */
        @CheckForNull
        public String getTypeDescription() {
            return typeDescription;
        }

    }

    /**
     * Status code and description are stored as given, with no mapping to an enum.
     */
    public static class Order {

        private String id;
        private String statusCode;
        private String statusDescription;

        /**
         * Standard initializer
         *
         * @param id
         *        token id of the order
         * @param statusCode
         *        of the order
         * @param statusDescription
         *        of the status of the order
         */
        public Order(String id, String statusCode, String statusDescription) {
            this.id = id;
            this.statusCode = statusCode;
            this.statusDescription = statusDescription;
        }

        /**
         * Returns the token id of the order
         *
         */
        @CheckForNull
        public String getId() {
            return id;
        }

        /**
         * Returns the status code of the order
         *
         */
        @CheckForNull
        public String getStatusCode() {
            return statusCode;
        }

        /**
         * Returns the status description of the order
         *
         */
        @CheckForNull
        public String getStatusDescription() {
            return statusDescription;
        }

    }

    /**
     * Neither date is required, and the constructor does not check that initDate comes before
     * endDate.
     */
    public static class Period {

        private Date initDate;
        private Date endDate;

        /**
         * Standard initializer
         *
         * @param initDate
         *        of the period
         * @param endDate
         *        of the period
         */
        public Period(Date initDate, Date endDate) {
            this.initDate = initDate;
            this.endDate = endDate;
        }

        /**
         * Returns the initial date of the period
         *
         */
        @CheckForNull
        public Date getInitDate() {
            return initDate;
        }

        /**
         * Returns the end date of the period
         *
         */
        @CheckForNull
        public Date getEndDate() {
            return endDate;
        }

    }

    private String identityCard;
    /**
     * The constructor always assigns fee, so this 0.0 never survives construction. A null argument
     * leaves fee null.
     */
    private Double fee = 0.0;
    private String accountTransferId;
    /**
     * Both dates are kept as text, unlike the Date values in Periodicity and Period.
     */
    private String valueDate;
    private String operationDate;
    private String currency;
    private Double amount;
    private String originalCurrency;
    private Double originalAmount;
    private Double nominalAmount;
    private String channelCode;
    private String channelDescription;
    private Source source;
    private Destination destination;
    private Periodicity periodicity;
    private String liquidationCode;
    private String conceptCode;
    private String conceptDescription;
    private Double currencyRate;
    private String comments;
    /**
     * Primitive flags, so they always hold a value and are never null, unlike the boxed fields.
     */
    private boolean hasStatement;
    private boolean canRedo;
    private RedoOperationCode redoOperationCode;
    private String redoOperationDescription;

    /**
     * Full initializer
     *
     * @param accountTransferId
     *        of the account transfer details
     * @param valueDate
     *        value date of the account transfer details
     * @param operationDate
     *        of the account transfer details
     * @param currency
     *        of the account transfer details
     * @param amount
     *        of the account transfer details
     * @param originalCurrency
     *        original currency of the account transfer details
     * @param originalAmount
     *        original amount of the account transfer details
     * @param nominalAmount
     *        nominal amount of the account transfer details
     * @param channelCode
     *        channel code of the account transfer details
     * @param channelDescription
     *        channel description of the account transfer details
     * @param source
     *        of the account transfer details
     * @param destination
     *        of the account transfer details
     * @param periodicity
     *        of the account transfer details
     * @param liquidationCode
     *        of the account transfer details
     * @param conceptCode
     *        of the account transfer details
     * @param conceptDescription
     *        of the account transfer details
     * @param currencyRate
     *        of the account transfer details
     * @param fee
     *        of the account transfer details
     * @param comments
     *        of the account transfer details
     * @param hasStatement
     *        optional receipt for the account transfer details
     * @param canRedo
     *        can redo the account transfer details
     * @param redoOperationCode
     *        if the account transfer details can be redone
     * @param redoOperationDescription
     *        of the account transfer details
     */
    public AccountTransferDetails(String accountTransferId, String valueDate,
                                  String operationDate, String currency, Double amount, String originalCurrency,
                                  Double originalAmount, Double nominalAmount, String channelCode,
                                  String channelDescription, Source source,
                                  Destination destination, Periodicity periodicity,
                                  String liquidationCode, String conceptCode, String conceptDescription,
                                  Double currencyRate, Double fee, String comments,
                                  boolean hasStatement, boolean canRedo,
                                  RedoOperationCode redoOperationCode, String redoOperationDescription) {
        // Nested objects are stored by reference, not copied, and no argument is checked for null.
        this.accountTransferId = accountTransferId;
        this.valueDate = valueDate;
        this.operationDate = operationDate;
        this.currency = currency;
        this.amount = amount;
        this.originalCurrency = originalCurrency;
        this.originalAmount = originalAmount;
        this.nominalAmount = nominalAmount;
        this.channelCode = channelCode;
        this.channelDescription = channelDescription;
        this.source = source;
        this.destination = destination;
        this.periodicity = periodicity;
        this.liquidationCode = liquidationCode;
        this.conceptCode = conceptCode;
        this.conceptDescription = conceptDescription;
        this.currencyRate = currencyRate;
        this.fee = fee;
        this.comments = comments;
        this.hasStatement = hasStatement;
        this.canRedo = canRedo;
        this.redoOperationCode = redoOperationCode;
        this.redoOperationDescription = redoOperationDescription;
    }

    /**
     * Returns the token id of the account transfer receipt
     *
     */
    @CheckForNull
    public String getAccountTransferId() {
        return accountTransferId;
    }

    /**
     * Returns the value date of the account transfer receipt
     *
     */
    @CheckForNull
    public String getValueDate() {
        return valueDate;
    }

    /**
     * Returns the date of the account transfer receipt
     *
     */
    @CheckForNull
    public String getOperationDate() {
        return operationDate;
    }

    /**
     * Returns the currency of the account transfer receipt
     *
     */
    @CheckForNull
    public String getCurrency() {
        return currency;
    }

    /**
     * Returns the amount of the account transfer receipt
     *
     */
    @CheckForNull
    public Double getAmount() {
        return amount;
    }

    /**
     * Returns the original currency of the account transfer receipt
     *
     */
    @CheckForNull
    public String getOriginalCurrency() {
        return originalCurrency;
    }

    /**
     * Returns the original amount of the account transfer receipt
     *
     */
    @CheckForNull
    public Double getOriginalAmount() {
        return originalAmount;
    }

    /**
     * Returns the nominal amount of the account transfer receipt
     *
     */
    @CheckForNull
    public Double getNominalAmount() {
        return nominalAmount;
    }

    /**
     * Returns the channel code of the account transfer receipt.
     *
     */
    @CheckForNull
    public String getChannelCode() {
        return channelCode;
    }

    /**
     * Returns the channel description of the account transfer receipt
     *
     */
    @CheckForNull
    public String getChannelDescription() {
        return channelDescription;
    }

    /**
     * Returns the source of the account transfer receipt
     *
     */
    @CheckForNull
    public Source getSource() {
        return source;
    }

    /**
     * Returns the destination of the account transfer receipt
     *
     */
    @CheckForNull
    public Destination getDestination() {
        return destination;
    }

    /**
     * Returns the periodicity of the account transfer receipt
     *
     */
    @CheckForNull
    public Periodicity getPeriodicity() {
        return periodicity;
    }

    /**
     * Returns the liquidation code of the account transfer receipt
     *
     */
    @CheckForNull
    public String getLiquidationCode() {
        return liquidationCode;
    }

    /**
     * Returns the concept code of the account transfer receipt
     *
     */
    @CheckForNull
    public String getConceptCode() {
        return conceptCode;
    }

    /**
     * Returns the concept description of the account transfer receipt
     *
     */
    @CheckForNull
    public String getConceptDescription() {
        return conceptDescription;
    }

    /**
     * Returns the currency rate of the account transfer receipt
     *
     */
    @CheckForNull
    public Double getCurrencyRate() {
        return currencyRate;
    }

    /**
     * Returns the fee of the account transfer receipt
     *
     */
    @CheckForNull
    public Double getFee() {
        return fee;
    }

    /**
     * Returns the comments of the account transfer receipt
     *
     */
    @CheckForNull
    public String getComments() {
        return comments;
    }

    /**
     * Returns the property used to know if receipts can be generated by backend
     *
     */
    public boolean hasStatement() {
        return hasStatement;
    }

    /**
     * Returns the redo account transfer flag
     *
     */
    public boolean canRedo() {
        return canRedo;
    }

    /**
     * Returns the code of the operation to be redone
     *
     */
    @CheckForNull
    public RedoOperationCode getRedoOperationCode() {
        return redoOperationCode;
    }

    /**
     * Returns the redo operation description
     *
     */
    @CheckForNull
    public String getRedoOperationDescription() {
        return redoOperationDescription;
    }

    /**
     * Exact, case-sensitive match on "accountTransfer". Calling equals on the literal makes a null
     * argument safe; null gives UNKNOWN, as does any other text. Never returns null.
     */
    public static RedoOperationCode redoOperationCodeForString (String redoOperationCode) {
        RedoOperationCode result = RedoOperationCode.UNKNOWN;
        if ("accountTransfer".equals(redoOperationCode)) {
            result = RedoOperationCode.ACCOUNT_TRANSFER;
        }
        return result;
    }

}
