/*
 * Data model for the details of an internal account transfer, built from nested value types.
 * Source and Destination each pair a name with an Address and an Account, and Periodicity ties an
 * Order, a type and a Period together for repeating transfers. Each constructor stores its
 * arguments as given without checks, so any reference field may be null, as the CheckForNull
 * getters mark. Two static helpers turn raw code strings into enums and fall back to UNKNOWN for
 * anything unrecognized, so callers can convert codes before building the objects.
 */
package com.rensatec.buzz.model;

import java.util.Date;
import java.util.HashMap;

import javax.annotation.CheckForNull;

public class AccountInternalTransferDetails {

    /**
     * Kind of operation a transfer can be repeated as. UNKNOWN is what redoOperationCodeForString
     * returns for any string it does not recognize.
     */
    public static enum RedoOperationCode {
        UNKNOWN,
        ACCOUNT_INTERNAL_TRANSFER
    }

    /**
     * Postal address used by both Source and Destination. Its four parts are plain strings, stored
     * without parsing or validation.
     */
    public static class Address {
        private String street;
        private String city;
        private String zipCode;
        private String countryCode;
        public Address(String street, String city, String zipCode, String countryCode) {
            super();
            this.street = street;
            this.city = city;
            this.zipCode = zipCode;
            this.countryCode = countryCode;
        }
        @CheckForNull
        public String getStreet() {
            return street;
        }
        @CheckForNull
        public String getCity() {
            return city;
        }
        @CheckForNull
        public String getZipCode() {
            return zipCode;
        }
        @CheckForNull
        public String getCountryCode() {
            return countryCode;
        }
    }

    /**
     * Schedule data for a repeating transfer: the order behind it, its type, a free-text
     * description, the period it runs over, the next transfer date, and a validity flag supplied
     * by the caller.
     */
    public static class Periodicity {
        public static enum PeriodicityType {
            UNKNOWN,
            FORTNIGHTLY,
            MONTHLY,
            QUARTERLY,
            CUSTOM
        }
        /**
         * Lookup from one-letter type codes to PeriodicityType, filled once by the static block
         * below. Keys are matched case-sensitively, so "m" is not found.
         */
        private static HashMap<String, PeriodicityType> PERIODICITY_TYPE_MAP = new HashMap<String, PeriodicityType>();
        static {
            PERIODICITY_TYPE_MAP.put("Q", PeriodicityType.FORTNIGHTLY);
            PERIODICITY_TYPE_MAP.put("M", PeriodicityType.MONTHLY);
            PERIODICITY_TYPE_MAP.put("T", PeriodicityType.QUARTERLY);
            PERIODICITY_TYPE_MAP.put("P", PeriodicityType.CUSTOM);
        }
        private Order order;
        /**
         * Already-converted type; periodicityTypeFromTypeCode produces it from a raw code.
         */
        private PeriodicityType typeCode;
        private String typeDescription;
        private Period period;
        private Date nextAccountTransfer;
        /**
         * Stored as given; it is not computed from the period or the dates.
         */
        private boolean isValid;
        public Periodicity(Order order, PeriodicityType typeCode, String typeDescription, Period period, Date nextAccountTransfer, boolean isValid) {
            super();
            this.order = order;
            this.typeCode = typeCode;
            this.typeDescription = typeDescription;
            this.period = period;
            this.nextAccountTransfer = nextAccountTransfer;
            this.isValid = isValid;
        }
        @CheckForNull
        public Order getOrder() {
            return order;
        }
        @CheckForNull
        public PeriodicityType getTypeCode() {
            return typeCode;
        }
        @CheckForNull
        public String getTypeDescription() {
            return typeDescription;
        }
        @CheckForNull
        public Period getPeriod() {
            return period;
        }
        @CheckForNull
        public Date getNextAccountTransfer() {
            return nextAccountTransfer;
        }
        public boolean isValid() {
            return isValid;
        }
        /**
         * Maps a raw type code through the table, so "M" gives MONTHLY and "T" gives QUARTERLY.
         * Null or any unlisted code gives UNKNOWN instead of null, so callers never receive a null
         * type from here.
         */
        public static PeriodicityType periodicityTypeFromTypeCode(String string) {
            PeriodicityType result = PERIODICITY_TYPE_MAP.get(string);
            if (result == null) {
                result = PeriodicityType.UNKNOWN;
            }
            return result;
        }
    }

    /**
     * Date range of a periodic transfer. Either end may be null, and the order of the two dates is
     * not checked.
     */
    public static class Period {
        private Date initDate;
        private Date endDate;
        public Period(Date initDate, Date endDate) {
            super();
            this.initDate = initDate;
            this.endDate = endDate;
        }
        @CheckForNull
        public Date getInitDate() {
            return initDate;
        }
        @CheckForNull
        public Date getEndDate() {
            return endDate;
        }
    }

    /**
     * Order behind a periodicity, with its id and a status given both as a code and as a
     * description.
     */
    public static class Order {
        private String id;
        private String statusCode;
        private String statusDescription;
        public Order(String id, String statusCode, String statusDescription) {
            super();
            this.id = id;
            this.statusCode = statusCode;
            this.statusDescription = statusDescription;
        }
        @CheckForNull
        public String getId() {
            return id;
        }
        @CheckForNull
        public String getStatusCode() {
            return statusCode;
        }
        @CheckForNull
        public String getStatusDescription() {
            return statusDescription;
        }
    }

    /**
     * Account reference used by Source and Destination. availableBalance is kept as a string, so
     * no number parsing or arithmetic happens here.
     */
    public static class Account {
        private String id;
        private String iban;
        private String name;
        private String availableBalance;
        public Account(String id, String iban, String name, String availableBalance) {
            super();
            this.id = id;
            this.iban = iban;
            this.name = name;
            this.availableBalance = availableBalance;
        }
        @CheckForNull
        public String getId() {
            return id;
        }
        @CheckForNull
        public String getIban() {
            return iban;
        }
        @CheckForNull
        public String getName() {
            return name;
        }
        @CheckForNull
        public String getAvailableBalance() {
            return availableBalance;
        }
    }

    /**
     * Sending side of the transfer, with the name, address and account of the payer.
     */
    public static class Source {
        private String name;
        private Address address;
        private Account account;
        public Source(String name, Address address, Account account) {
            super();
            this.name = name;
            this.address = address;
            this.account = account;
        }
        @CheckForNull
        public String getName() {
            return name;
        }
        @CheckForNull
        public Address getAddress() {
            return address;
        }
        @CheckForNull
        public Account getAccount() {
            return account;
        }
    }

    /**
     * Receiving side. It has the same shape as Source but is a separate type, so the two cannot be
     * swapped in the main constructor without a compile error.
     */
    public static class Destination {
        private String name;
        private Address address;
        private Account account;
        public Destination(String name, Address address, Account account) {
            super();
            this.name = name;
            this.address = address;
            this.account = account;
        }
        @CheckForNull
        public String getName() {
            return name;
        }
        @CheckForNull
        public Address getAddress() {
            return address;
        }
        @CheckForNull
        public Account getAccount() {
            return account;
        }
    }

    private String internalTransferId;
    /**
     * valueDate and operationDate are kept as strings exactly as received, unlike the Date fields
     * of Period and Periodicity, so any parsing is left to callers.
     */
    private String valueDate;
    private String operationDate;
    private String  currency;
    /**
     * amount, currencyRate and fee are boxed Doubles, so each can be null, and unboxing one
     * without a check throws NullPointerException.
     */
    private Double amount;
    /**
     * Channel and concept are each held as a code plus a matching description.
     */
    private String channelCode;
    private String channelDescription;
    private Source source;
    private Destination destination;
    private Periodicity periodicity;
    private String liquidationCode;
    private String conceptCode;
    private String conceptDescription;
    private Double currencyRate;
    private Double fee;
    private String comments;
    /**
     * hasStatement and canRedo are primitive flags and are never null, unlike the other fields.
     */
    private boolean hasStatement;
    private boolean canRedo;
    /**
     * Redo kind as an enum, which redoOperationCodeForString can produce from a raw string; the
     * description is kept separately as free text.
     */
    private RedoOperationCode redoOperationCode;
    private String redoOperationDescription;

    /**
     * Takes twenty values in field order and assigns each one directly. Argument order matters
     * because neighbouring String parameters, such as valueDate and operationDate or conceptCode
     * and conceptDescription, cannot be told apart by the compiler.
     */
    public AccountInternalTransferDetails(String internalTransferId, String valueDate, String operationDate, String currency, Double amount,
                                          String channelCode, String channelDescription, Source source, Destination destination, Periodicity periodicity,
                                          String liquidationCode, String conceptCode, String conceptDescription, Double currencyRate, Double fee, String comments,
                                          boolean hasStatement, boolean canRedo, RedoOperationCode redoOperationCode, String redoOperationDescription) {
        super();
        this.internalTransferId = internalTransferId;
        this.valueDate = valueDate;
        this.operationDate = operationDate;
        this.currency = currency;
        this.amount = amount;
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

    @CheckForNull
    public String getInternalTransferId() {
        return internalTransferId;
    }

    @CheckForNull
    public String getValueDate() {
        return valueDate;
    }

    @CheckForNull
    public String getOperationDate() {
        return operationDate;
    }

    @CheckForNull
    public String getCurrency() {
        return currency;
    }

    /**
     * Null when no amount was given; see the note on the boxed Double fields.
     */
    @CheckForNull
    public Double getAmount() {
        return amount;
    }

    @CheckForNull
    public String getChannelCode() {
        return channelCode;
    }

    @CheckForNull
    public String getChannelDescription() {
        return channelDescription;
    }

    @CheckForNull
    public Source getSource() {
        return source;
    }

    @CheckForNull
    public Destination getDestination() {
        return destination;
    }

    @CheckForNull
    public Periodicity getPeriodicity() {
        return periodicity;
    }

    @CheckForNull
    public String getLiquidationCode() {
        return liquidationCode;
    }

    @CheckForNull
    public String getConceptCode() {
        return conceptCode;
    }

    @CheckForNull
    public String getConceptDescription() {
        return conceptDescription;
    }

    @CheckForNull
    public Double getCurrencyRate() {
        return currencyRate;
    }

    @CheckForNull
    public Double getFee() {
        return fee;
    }

    @CheckForNull
    public String getComments() {
        return comments;
    }

    /**
     * Named without a get prefix, like canRedo below.
     */
    public boolean hasStatement() {
        return hasStatement;
    }

    public boolean canRedo() {
        return canRedo;
    }

    @CheckForNull
    public RedoOperationCode getRedoOperationCode() {
        return redoOperationCode;
    }

    @CheckForNull
    public String getRedoOperationDescription() {
        return redoOperationDescription;
    }

    /**
     * Only the exact string "accountInternalTransfer", matched case-sensitively, gives
     * ACCOUNT_INTERNAL_TRANSFER. equals is called on the literal, so null or any other input gives
     * UNKNOWN without throwing.
     */
    public static RedoOperationCode redoOperationCodeForString(String redoOperationCode) {
        RedoOperationCode result = RedoOperationCode.UNKNOWN;
        if ("accountInternalTransfer".equals(redoOperationCode)) {
            result = RedoOperationCode.ACCOUNT_INTERNAL_TRANSFER;
        }
        return result;
    }

}
