/*
 * Models a single stock market order as a Product subclass, plus static helpers that translate
 * between short code strings and the order's enum types. The constructor copies every value as
 * given, except the type, status and limit codes, where null becomes UNKNOWN. The getters return
 * the stored values, and isSale, isPurchase and isConditional classify the order by its type code
 * alone. The nested classes hold an order's trigger conditions, its execution figures and which
 * actions may be taken on it. StockOrderTransactionsCapabilities is the only nested class with a
 * setter, and StockOrder itself has none.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.CheckForNull;

public class StockOrder extends Product {

    private String number;
    private Stock stock;
    private StockAccount.AssociatedStockAccount associatedStockAccount;
    private BankAccount.AssociatedBankAccount associatedAccount;
    private Integer securities;
    private String currency;
    private Double approximateValue;
    private Date creationDate;
    private StockOrderType typeCode;
    private String typeDescription;
    private StockOrderStatus statusCode;
    private String statusDescription;
    private String expirationDate;
    private String formattedExpirationDate;
    private StockOrderLimitType limitCode;
    private String limitDescription;
    private Double limitValue;
    private String underlying;
    private Double strikePrice;
    private Date dueDate;

    private ArrayList<StockOrderCondition> conditions;

    private boolean partiallyExecuted;
    private StockOrderExecution execution;

    private StockOrderTransactionsCapabilities transactionCapabilities;

    /**
     * Takes every field as a separate argument. Lists and nested objects are stored by reference,
     * so the caller still shares them after construction.
     */
    public StockOrder(ProductType productType, String productFamilyCode, String subfamilyCode, String subfamilyTypeCode, String productId,
                      String alias, boolean isFavorite, String number, Stock stock, StockAccount.AssociatedStockAccount associatedStockAccount, BankAccount.AssociatedBankAccount associatedAccount,
                      Integer securities, String currency, Double approximateValue, Date creationDate, StockOrderType typeCode, String typeDescription, StockOrderStatus statusCode,
                      String statusDescription, String expirationDate, String formattedExpirationDate, StockOrderLimitType limitCode, String limitDescription, Double limitValue, String underlying,
                      Double strikePrice, Date dueDate, ArrayList<StockOrderCondition> conditions, boolean partiallyExecuted, StockOrderExecution execution,
                      StockOrderTransactionsCapabilities transactionCapabilities) {
        // The sixth Product argument is passed as null. All other Product values come straight
        // from the caller.
        super(productType, productFamilyCode, subfamilyCode, subfamilyTypeCode, productId, null, alias, isFavorite);
        this.number = number;
        this.stock = stock;
        this.associatedStockAccount = associatedStockAccount;
        this.associatedAccount = associatedAccount;
        this.securities = securities;
        this.currency = currency;
        this.approximateValue = approximateValue;
        this.creationDate = creationDate;
        // Replacing null with UNKNOWN here, and for status and limit below, means the three code
        // getters never return null. The classification methods can then compare with == without a
        // null check.
        this.typeCode = typeCode == null ? StockOrderType.UNKNOWN : typeCode;
        this.typeDescription = typeDescription;
        this.statusCode = statusCode == null ? StockOrderStatus.UNKNOWN : statusCode;
        this.statusDescription = statusDescription;
        this.expirationDate = expirationDate;
        this.formattedExpirationDate = formattedExpirationDate;
        this.limitCode = limitCode == null ? StockOrderLimitType.UNKNOWN : limitCode;
        this.limitDescription = limitDescription;
        this.limitValue = limitValue;
        this.underlying = underlying;
        this.strikePrice = strikePrice;
        this.dueDate = dueDate;
        this.conditions = conditions;
        this.partiallyExecuted = partiallyExecuted;
        this.execution = execution;
        this.transactionCapabilities = transactionCapabilities;
    }

    @CheckForNull
    public String getNumber() {
        return number;
    }

    @CheckForNull
    public Stock getStock() {
        return stock;
    }

    @CheckForNull
    public StockAccount.AssociatedStockAccount getAssociatedStockAccount() {
        return associatedStockAccount;
    }

    @CheckForNull
    public BankAccount.AssociatedBankAccount getAssociatedAccount() {
        return associatedAccount;
    }

    @CheckForNull
    public Integer getSecurities() {
        return securities;
    }

    @CheckForNull
    public String getCurrency() {
        return currency;
    }

    @CheckForNull
    public Double getApproximateValue() {
        return approximateValue;
    }

    @CheckForNull
    public Date getCreationDate() {
        return creationDate;
    }

    public StockOrderType getTypeCode() {
        return typeCode;
    }

    @CheckForNull
    public String getTypeDescription() {
        return typeDescription;
    }

    public StockOrderStatus getStatusCode() {
        return statusCode;
    }

    @CheckForNull
    public String getStatusDescription() {
        return statusDescription;
    }

    @CheckForNull
    public String getExpirationDate() {
        return expirationDate;
    }

    @CheckForNull
    public String getFormattedExpirationDate() { return formattedExpirationDate; }

    public StockOrderLimitType getLimitCode() {
        return limitCode;
    }

    @CheckForNull
    public String getLimitDescription() {
        return limitDescription;
    }

    @CheckForNull
    public Double getLimitValue() {
        return limitValue;
    }

    @CheckForNull
    public String getUnderlying() {
        return underlying;
    }

    @CheckForNull
    public Double getStrikePrice() {
        return strikePrice;
    }

    @CheckForNull
    public Date getDueDate() {
        return dueDate;
    }

    @CheckForNull
    public ArrayList<StockOrderCondition> getConditions() {
        return conditions;
    }

    /**
     * Returns null both when the list is null and when it is empty, so callers only need a single
     * null test. With a list holding conditions c1 and c2, it returns c1.
     */
    @CheckForNull
    public StockOrderCondition getFirstCondition() {
        StockOrderCondition condition = null;
        if(conditions != null && conditions.size() > 0) {
            condition = conditions.get(0);
        }
        return condition;
    }

    public boolean isPartiallyExecuted() {
        return partiallyExecuted;
    }

    @CheckForNull
    public StockOrderExecution getExecution() { return execution; }

    @CheckForNull
    public StockOrderTransactionsCapabilities getStockTransactionsCapabilities() { return transactionCapabilities; }

    /**
     * Seven type codes count as a sale. STOP_LOSS and UNKNOWN are neither a sale nor a purchase,
     * so an order can fail both isSale and isPurchase.
     */
    public boolean isSale() {
        return (typeCode == StockOrderType.SALE ||
                typeCode == StockOrderType.SALE_ALL_CAPITAL ||
                typeCode == StockOrderType.SALE_ALL_CAPITAL_WITHOUT_STOCKS ||
                typeCode == StockOrderType.SALE_ALL_RIGHTS ||
                typeCode == StockOrderType.SALE_CAPITAL ||
                typeCode == StockOrderType.SALE_CONDITIONED ||
                typeCode == StockOrderType.SALE_RIGHTS);
    }

    /**
     * Five type codes count as a purchase. No type appears in both this list and the sale list, so
     * at most one of the two methods returns true.
     */
    public boolean isPurchase() {
        return (typeCode == StockOrderType.PURCHASE ||
                typeCode == StockOrderType.PURCHASE_CAPITAL_WITH_STOCKS ||
                typeCode == StockOrderType.PURCHASE_CAPITAL_WITHOUT_STOCKS ||
                typeCode == StockOrderType.PURCHASE_CONDITIONED ||
                typeCode == StockOrderType.PURCHASE_RIGHTS);
    }

    /**
     * Both codes here also appear in isSale or isPurchase. A conditional order is therefore also a
     * sale or a purchase, never a third kind.
     */
    public boolean isConditional() {
        return (typeCode == StockOrderType.PURCHASE_CONDITIONED ||
                typeCode == StockOrderType.SALE_CONDITIONED);
    }

    /**
     * Each code is compared as text, not as a number, so "1" gives PURCHASE_RIGHTS while "001"
     * gives PURCHASE. A null, empty or unlisted string falls through every branch and returns
     * UNKNOWN. The literal is the receiver of equalsIgnoreCase, so a null argument simply returns
     * false instead of throwing.
     */
    public static StockOrderType stockOrderTypeForString(String string) {
        StockOrderType result = StockOrderType.UNKNOWN;

        if("1".equalsIgnoreCase(string)) {
            result = StockOrderType.PURCHASE_RIGHTS;
        } else if("2".equalsIgnoreCase(string)) {
            result = StockOrderType.SALE_RIGHTS;
        } else if("3".equalsIgnoreCase(string)) {
            result = StockOrderType.SALE_ALL_RIGHTS;
        } else if("001".equalsIgnoreCase(string)) {
            result = StockOrderType.PURCHASE;
        } else if("010".equalsIgnoreCase(string)) {
            result = StockOrderType.SALE;
        } else if("011".equalsIgnoreCase(string)) {
            result = StockOrderType.PURCHASE_CONDITIONED;
        } else if("012".equalsIgnoreCase(string)) {
            result = StockOrderType.SALE_CONDITIONED;
        } else if("013".equalsIgnoreCase(string)) {
            result = StockOrderType.STOP_LOSS;
        } else if("020".equalsIgnoreCase(string)) {
            result = StockOrderType.PURCHASE_CAPITAL_WITH_STOCKS;
        } else if("021".equalsIgnoreCase(string)) {
            result = StockOrderType.SALE_CAPITAL;
        } else if("022".equalsIgnoreCase(string)) {
            result = StockOrderType.PURCHASE_CAPITAL_WITHOUT_STOCKS;
        } else if("023".equalsIgnoreCase(string)) {
            result = StockOrderType.SALE_ALL_CAPITAL;
        } else if("100".equalsIgnoreCase(string)) {
            result = StockOrderType.SALE_ALL_CAPITAL_WITHOUT_STOCKS;
        }

        return result;
    }

    /**
     * Reverses stockOrderTypeForString for the thirteen listed types. For example, SALE gives
     * "010", and parsing "010" gives SALE back. UNKNOWN matches no case and returns null. A null
     * argument throws NullPointerException, because a switch on a null enum does.
     */
    public static String stockOrderStringForType(StockOrderType type) {
        String result = null;

        switch (type) {
            case PURCHASE_RIGHTS: {
                result = "1";
                break;
            }
            case SALE_RIGHTS: {
                result = "2";
                break;
            }
            case SALE_ALL_RIGHTS: {
                result = "3";
                break;
            }
            case PURCHASE: {
                result = "001";
                break;
            }
            case SALE: {
                result = "010";
                break;
            }
            case PURCHASE_CONDITIONED: {
                result = "011";
                break;
            }
            case SALE_CONDITIONED: {
                result = "012";
                break;
            }
            case STOP_LOSS: {
                result = "013";
                break;
            }
            case PURCHASE_CAPITAL_WITH_STOCKS: {
                result = "020";
                break;
            }
            case SALE_CAPITAL: {
                result = "021";
                break;
            }
            case PURCHASE_CAPITAL_WITHOUT_STOCKS: {
                result = "022";
                break;
            }
            case SALE_ALL_CAPITAL: {
                result = "023";
                break;
            }
            case SALE_ALL_CAPITAL_WITHOUT_STOCKS: {
                result = "100";
                break;
            }
        }

        return result;
    }

    /**
     * Mixes digit codes and letter codes. Because the comparison ignores case, "a" and "A" both
     * give ANNULLED_WITH_PARTIAL_EXECUTIONS. Null, empty or unlisted input gives UNKNOWN.
     */
    public static StockOrderStatus stockOrderStatusForString(String string) {
        StockOrderStatus result = StockOrderStatus.UNKNOWN;

        if("3".equalsIgnoreCase(string)) {
            result = StockOrderStatus.PENDING_EXECUTION;
        } else if("4".equalsIgnoreCase(string)) {
            result = StockOrderStatus.PARTIALLY_EXECUTED;
        } else if("5".equalsIgnoreCase(string)) {
            result = StockOrderStatus.EXECUTED;
        } else if("6".equalsIgnoreCase(string)) {
            result = StockOrderStatus.ANNULLED;
        } else if("A".equalsIgnoreCase(string)) {
            result = StockOrderStatus.ANNULLED_WITH_PARTIAL_EXECUTIONS;
        } else if("7".equalsIgnoreCase(string)) {
            result = StockOrderStatus.CANCELLED;
        } else if("B".equalsIgnoreCase(string)) {
            result = StockOrderStatus.CANCELLED_WITH_PARTIAL_EXECUTIONS;
        } else if("8".equalsIgnoreCase(string)) {
            result = StockOrderStatus.REJECTED_BY_MARKET;
        } else if("9".equalsIgnoreCase(string)) {
            result = StockOrderStatus.REJECTED_BY_BROKER;
        } else if("C".equalsIgnoreCase(string)) {
            result = StockOrderStatus.STOP_LOSS_ACCOMPLISHED_AUTHORIZE_PENDING;
        } else if("D".equalsIgnoreCase(string)) {
            result = StockOrderStatus.STOP_LOSS_REJECTED;
        } else if("E".equalsIgnoreCase(string)) {
            result = StockOrderStatus.STOP_LOSS_CANCELLED_BY_NOT_CONFIRM;
        }

        return result;
    }

    /**
     * Uses the same text match with an UNKNOWN fallback as the other parsers. "0" gives LIMITED,
     * while "00" matches nothing and gives UNKNOWN.
     */
    public static StockOrderLimitType stockOrderLimitTypeForString(String string) {
        StockOrderLimitType result = StockOrderLimitType.UNKNOWN;

        if("0".equalsIgnoreCase(string)) {
            result = StockOrderLimitType.LIMITED;
        } else if("1".equalsIgnoreCase(string)) {
            result = StockOrderLimitType.BY_MARKET;
        } else if("2".equalsIgnoreCase(string)) {
            result = StockOrderLimitType.BY_THE_BEST;
        }

        return result;
    }

    /**
     * Reverses stockOrderLimitTypeForString. UNKNOWN returns null, and a null argument throws
     * NullPointerException.
     */
    public static String stockOrderLimitStringForType(StockOrderLimitType type) {
        String result = null;

        switch (type) {
            case LIMITED: {
                result = "0";
                break;
            }
            case BY_MARKET: {
                result = "1";
                break;
            }
            case BY_THE_BEST: {
                result = "2";
                break;
            }
        }

        return result;
    }

    /**
     * The condition limit codes reuse the digits "1" to "3", but with their own meaning. "1" here
     * gives LESS_THAN, not the PURCHASE_RIGHTS that stockOrderTypeForString gives for "1".
     */
    public static StockOrderConditionLimitType stockOrderConditionLimitTypeForString(String string) {
        StockOrderConditionLimitType result = StockOrderConditionLimitType.UNKNOWN;

        if("1".equalsIgnoreCase(string)) {
            result = StockOrderConditionLimitType.LESS_THAN;
        } else if("2".equalsIgnoreCase(string)) {
            result = StockOrderConditionLimitType.GREATER_THAN;
        } else if("3".equalsIgnoreCase(string)) {
            result = StockOrderConditionLimitType.PERCENTAGE;
        }

        return result;
    }

    /**
     * Reverses stockOrderConditionLimitTypeForString. As with the other reverse helpers, UNKNOWN
     * gives null and a null argument throws NullPointerException.
     */
    public static String stockOrderConditionLimitStringForType(StockOrderConditionLimitType type) {
        String result = null;

        switch(type) {
            case LESS_THAN: {
                result = "1";
                break;
            }
            case GREATER_THAN: {
                result = "2";
                break;
            }
            case PERCENTAGE: {
                result = "3";
                break;
            }
        }

        return result;
    }

    /**
     * UNKNOWN is the result of every failed parse and of a null type given to the constructor. It
     * has no code string.
     */
    public enum StockOrderType {
        UNKNOWN,
        PURCHASE_RIGHTS, // 1
        SALE_RIGHTS, // 2
        SALE_ALL_RIGHTS, // 3
        PURCHASE, // 001
        SALE, // 010
        PURCHASE_CONDITIONED, // 011
        SALE_CONDITIONED, // 012
        STOP_LOSS, // 013
        PURCHASE_CAPITAL_WITH_STOCKS, // 020
        SALE_CAPITAL, // 021
        PURCHASE_CAPITAL_WITHOUT_STOCKS, // 022
        SALE_ALL_CAPITAL, // 023
        SALE_ALL_CAPITAL_WITHOUT_STOCKS // 100
    }

    /**
     * Each trailing comment gives the code that stockOrderStatusForString maps to that value.
     */
    public enum StockOrderStatus {
        UNKNOWN,
        PENDING_EXECUTION, // 3
        PARTIALLY_EXECUTED, // 4
        EXECUTED, // 5
        ANNULLED, // 6
        ANNULLED_WITH_PARTIAL_EXECUTIONS, // A
        CANCELLED, // 7
        CANCELLED_WITH_PARTIAL_EXECUTIONS, // B
        REJECTED_BY_MARKET, // 8
        REJECTED_BY_BROKER, // 9
        STOP_LOSS_ACCOMPLISHED_AUTHORIZE_PENDING, // C
        STOP_LOSS_REJECTED, // D
        STOP_LOSS_CANCELLED_BY_NOT_CONFIRM // E
    }

    /**
     * UNKNOWN has no code string, so stockOrderLimitStringForType returns null for it.
     */
    public enum StockOrderLimitType {
        UNKNOWN,
        LIMITED, // 0
        BY_MARKET, // 1
        BY_THE_BEST // 2
    }

    public enum StockOrderConditionLimitType {
        UNKNOWN,
        LESS_THAN, // 1
        GREATER_THAN, // 2
        PERCENTAGE // 3
    }

    /**
     * The first StockOrderCondition constructor sets DATE every time. TEXT is set only when a
     * caller passes it to the second constructor.
     */
    public enum StockOrderConditionExpirationDateType {
        UNKNOWN,
        TEXT,
        DATE
    }

    /**
     * Describes one trigger condition attached to an order. It has its own limit type and value
     * and an optional expiration given as text or as a date.
     */
    public static class StockOrderCondition {

        private StockOrderConditionExpirationDateType expirationDateFormat;
        private String expirationDateString;
        private Date expirationDateDate;
        private Stock stock;
        private StockOrderConditionLimitType limitCode;
        private String limitDescription;
        private Double limitValue;
        private boolean sendSMS;

        /**
         * Builds a condition from loose stock identifiers. The expiration format is fixed to DATE,
         * and the text form and limit description are cleared. This constructor keeps limitCode
         * exactly as passed, including null.
         */
        public StockOrderCondition(Date expirationDate, String stockRic, String stockIsin, String stockMarketCode, String stockName,
                                   StockOrderConditionLimitType limitCode, Double limitValue, boolean sendSMS) {
            this.expirationDateFormat = StockOrderConditionExpirationDateType.DATE;
            this.expirationDateString = null;
            this.expirationDateDate = expirationDate;
            // The Stock is always created with OWN_PRODUCT. Its arguments run RIC, ISIN, name,
            // market code, which is a different order from this constructor's parameters.
            this.stock = new Stock(ProductType.OWN_PRODUCT, stockRic, stockIsin, stockName, stockMarketCode);
            this.limitCode = limitCode;
            this.limitDescription = null;
            this.limitValue = limitValue;
            this.sendSMS = sendSMS;
        }

        /**
         * Stores every value as given, except that a null limitCode becomes UNKNOWN. A condition
         * built this way never returns null from getLimitCode.
         */
        public StockOrderCondition(StockOrderConditionExpirationDateType expirationDateFormat, String expirationDateString, Date expirationDateDate, Stock stock,
                                   StockOrderConditionLimitType limitCode, String limitDescription, Double limitValue, boolean sendSMS) {
            this.expirationDateFormat = expirationDateFormat;
            this.expirationDateString = expirationDateString;
            this.expirationDateDate = expirationDateDate;
            this.stock = stock;
            this.limitCode = limitCode == null ? StockOrderConditionLimitType.UNKNOWN : limitCode;
            this.limitDescription = limitDescription;
            this.limitValue = limitValue;
            this.sendSMS = sendSMS;
        }

        /**
         * Tells which of the two expiration getters is filled in. Under the first constructor it
         * is DATE and the string getter returns null.
         */
        @CheckForNull
        public StockOrderConditionExpirationDateType getExpirationDateFormat() {
            return expirationDateFormat;
        }

        @CheckForNull
        public String getExpirationDateString() {
            return expirationDateString;
        }

        @CheckForNull
        public Date getExpirationDateDate() {
            return expirationDateDate;
        }

        @CheckForNull
        public Stock getStock() {
            return stock;
        }

        public StockOrderConditionLimitType getLimitCode() {
            return limitCode;
        }

        @CheckForNull
        public String getLimitDescription() {
            return limitDescription;
        }

        @CheckForNull
        public Double getLimitValue() {
            return limitValue;
        }

        /**
         * Returns the flag passed at construction. No other code in this class changes it.
         */
        public boolean sendSMS() {
            return sendSMS;
        }
    }

    /**
     * Holds figures for an order's execution, each of which may be null. The class does not
     * calculate or check totalValue against the other amounts.
     */
    public static class StockOrderExecution {

        private Date date;
        private Integer executedSecurities;
        private Double executedSecurityValue;
        private Double totalValue;

        public StockOrderExecution(Date date, Integer executedSecurities, Double executedSecurityValue, Double totalValue) {
            this.date = date;
            this.executedSecurities = executedSecurities;
            this.executedSecurityValue = executedSecurityValue;
            this.totalValue = totalValue;
        }

        @CheckForNull
        public Date getDate() { return date; }

        @CheckForNull
        public Integer getExecutedSecurities() { return executedSecurities; }

        @CheckForNull
        public Double getExecutedSecurityValue() { return executedSecurityValue; }

        @CheckForNull
        public Double getTotalValue() { return totalValue; }
    }

    /**
     * Describes whether an order may be cancelled or modified. It is mutable: cancelable can
     * change after construction, while modifiable stays as constructed.
     */
    public static class StockOrderTransactionsCapabilities {
        private boolean cancelable;
        private boolean modifiable;

        public StockOrderTransactionsCapabilities(boolean cancelable, boolean modifiable) {
            this.cancelable = cancelable;
            this.modifiable = modifiable;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public boolean isModifiable() { return modifiable; }

        /**
         * Because StockOrder returns this object by reference, a change here is seen through every
         * holder of the same order.
         */
        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }
    }
}
