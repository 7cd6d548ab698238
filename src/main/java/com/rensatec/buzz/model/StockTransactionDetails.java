/*
 * Immutable record of one stock transaction, as far as the shown members go: every field is
 * private, is set once in a constructor and has no setter. The outer type holds amounts, dates,
 * costs and flags, and groups the order, the stock account, the stock and the cash account into
 * four nested value types built the same way. Callers build the nested objects first and pass them
 * into the outer constructor. Every reference-typed getter is marked @CheckForNull because no
 * constructor rejects null, so each read must be null-checked; only the two boolean flags are free
 * of that.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

/**
 * Pure data holder with no logic beyond storing and returning values. Dates and some balances are
 * kept as text, so any date or numeric work has to parse them first.
 */
public class StockTransactionDetails {

    /**
     * Groups the identifying data of the order behind a transaction. The outer object holds at
     * most one, and getOrder may return null.
     */
    public static class Order {
        /*
         * Number of the relevant order.
         */
        private String number;

        /*
         * Order type code.
         */
        private String typeCode;

        /*
         * Order type description.
         */
        private String typeDescription;

        /**
         * Stores the three arguments exactly as given, with no checks, so any of them may be null.
         */
        public Order(String number, String typeCode, String typeDescription) {
            this.number = number;
            this.typeCode = typeCode;
            this.typeDescription = typeDescription;
        }

        /**
         * The annotation reflects that the constructor accepts null, so static analysis flags
         * callers that dereference the result without a check.
         */
        @CheckForNull
        public String getNumber() {
            return number;
        }

        @CheckForNull
        public String getTypeCode() {
            return typeCode;
        }

        @CheckForNull
        public String getTypeDescription() {
            return typeDescription;
        }

    }


    /**
     * Securities account side of the transaction, separate from the cash Account type further
     * down.
     */
    public static class StockAccount {
        /*
         * Account id for stocks.
         */
        private String id;

        /*
         * Reference name for the account in the context of stocks.
         */
        private String name;

        /*
         * (String) Account balance at the time the transaction was made.
         */
        private String currentBalance;

        /**
         * Arguments are stored as given; currentBalance stays text, so a caller needing a number
         * must parse it and handle a parse failure.
         */
        public StockAccount(String id, String name, String currentBalance) {
            this.id = id;
            this.name = name;
            this.currentBalance = currentBalance;
        }

        @CheckForNull
        public String getId() {
            return id;
        }

        @CheckForNull
        public String getName() {
            return name;
        }

        @CheckForNull
        public String getCurrentBalance() {
            return currentBalance;
        }

    }


    /**
     * Describes the traded security: identity codes, market, exchange rate and nominal quantity,
     * each amount paired with its own currency field.
     */
    public static class Stock {
        /*
         * Stock type code.
         */
        private String typeCode;

        /*
         * Stock type description.
         */
        private String typeDescription;

        /*
         * Stock name.
         */
        private String name;

        /*
         * Market code related to the stock.
         */
        private String marketCode;

        /*
         * Market name related to the stock.
         */
        private String marketName;

        /*
         * RIC code.
         */
        private String ric;

        /*
         * ISIN code.
         */
        private String isin;

        /*
         * Exchange rate.
         */
        private Double exchange;

        /*
         * Exchange currency.
         */
        private String exchangeCurrency;

        /*
         * Nominal amount of stocks.
         */
        private Double nominalAmount;

        /*
         * Nominal amount currency.
         */
        private String nominalAmountCurrency;

        /**
         * Eleven positional parameters, most of them String. Two Strings passed in the wrong order
         * still compile and are stored silently, so callers must follow this exact order, for
         * example exchange before exchangeCurrency and nominalAmount before nominalAmountCurrency.
         */
        public Stock(String typeCode, String typeDescription, String name, String marketCode, String marketName, String ric,
                String isin, Double exchange, String exchangeCurrency, Double nominalAmount, String nominalAmountCurrency) {
            this.typeCode = typeCode;
            this.typeDescription = typeDescription;
            this.name = name;
            this.marketCode = marketCode;
            this.marketName = marketName;
            this.ric = ric;
            this.isin = isin;
            this.exchange = exchange;
            this.exchangeCurrency = exchangeCurrency;
            this.nominalAmount = nominalAmount;
            this.nominalAmountCurrency = nominalAmountCurrency;
        }

        @CheckForNull
        public String getTypeCode() {
            return typeCode;
        }

        @CheckForNull
        public String getTypeDescription() {
            return typeDescription;
        }

        @CheckForNull
        public String getName() {
            return name;
        }

        @CheckForNull
        public String getMarketCode() {
            return marketCode;
        }

        @CheckForNull
        public String getMarketName() {
            return marketName;
        }

        @CheckForNull
        public String getRic() {
            return ric;
        }

        @CheckForNull
        public String getIsin() {
            return isin;
        }

        /**
         * Boxed Double: a missing rate comes back as null, and unboxing it into a primitive double
         * throws NullPointerException.
         */
        @CheckForNull
        public Double getExchange() {
            return exchange;
        }

        @CheckForNull
        public String getExchangeCurrency() {
            return exchangeCurrency;
        }

        /**
         * Read together with getNominalAmountCurrency; the amount alone does not say in which
         * currency it is expressed.
         */
        @CheckForNull
        public Double getNominalAmount() {
            return nominalAmount;
        }

        @CheckForNull
        public String getNominalAmountCurrency() {
            return nominalAmountCurrency;
        }

    }


    /**
     * Cash account tied to the movement, distinct from StockAccount, which holds the securities
     * side.
     */
    public static class Account {
        /*
         * Account id related to the movement.
         */
        private String id;

        /*
         * IBAN related to the transaction.
         */
        private String iban;

        /*
         * Account name related to the transaction.
         */
        private String name;

        /**
         * Stores all three values unchecked; iban may be null even when id is set.
         */
        public Account(String id, String iban, String name) {
            this.id = id;
            this.iban = iban;
            this.name = name;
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

    }

    /*
     * Transaction id.
     */
    private String stockTransactionId;

    /*
     * (String) Value date.
     */
    private String valueDate;

    /*
     * ISO 4217 code related to the transaction amount.
     */
    private String currency;

    /*
     * Movement amount in the original currency.
     */
    private Double amount;

    /*
     * Original amount.
     */
    private Double originalAmount;

    /*
     * Channel code.
     */
    private String channelCode;

    /*
     * Channel description.
     */
    private String channelDescription;

    /*
     * Order associated to a stock transaction.
     */
    private Order order;

    /*
     * Brokerage fee.
     */
    private Double fee;

    /*
     * Cost at the interior of the entity.
     */
    private Double internCost;

    /*
     * Currency code related to the amount of internCost.
     */
    private String internCostCurrency;

    /*
     * External cost.
     */
    private Double externCost;

    /*
     * Currency code related to the amount of externalCost.
     */
    private String externCostCurrency;

    /*
     * (String) Date in which orders were executed.
     */
    private String operationDate;

    /*
     * Number of securities related to the operation.
     */
    private Integer securities;

    /*
     * Rent type code.
     */
    private String rentTypeCode;

    /*
     * Rent type description.
     */
    private String rentTypeDescription;

    /*
     * Account for stocks.
     */
    private StockAccount stockAccount;

    /*
     * Stock information.
     */
    private Stock stock;

    /*
     * Account information.
     */
    private Account account;

    /*
     * Gross amount of shares.
     */
    private Double grossAmount;

    /*
     * Currency code related to gross amount of shares.
     */
    private String grossAmountCurrency;

    /*
     * Net amount of operation.
     */
    private Double netAmount;

    /*
     * Currency code related to the net amount.
     */
    private String netAmountCurrency;

    /*
     * Flag to indicate if it is a reinvestment or not.
     */
    private boolean isReinvestment;

    /*
     * Reinvestment amount.
     */

    private String reinvestmentAmount;

    /*
     * Profitability related to the operation.
     */
    private Double profitability;

    /*
     * Code related to the dividend concept.
     */
    private String conceptCode;

    /*
     * Description of dividend concept.
     */
    private String conceptDescription;

    /*
     * Flag to test whether it has statement or not.
     */
    private boolean hasStatement;

    /**
     * Thirty positional parameters, many of the same type, so the argument order must match the
     * field order shown here. Nested objects are stored by reference; that is harmless because the
     * nested types have no setters.
     */
    public StockTransactionDetails(String stockTransactionId, String valueDate, String currency, Double amount,
            Double originalAmount, String channelCode, String channelDescription, Order order, Double fee, Double internCost,
            String internCostCurrency, Double externCost, String externCostCurrency, String operationDate, Integer securities,
            String rentTypeCode, String rentTypeDescription, StockAccount stockAccount, Stock stock, Account account,
            Double grossAmount, String grossAmountCurrency, Double netAmount, String netAmountCurrency, boolean isReinvestment,
            String reinvestmentAmount, Double profitability, String conceptCode, String conceptDescription,
            boolean hasStatement) {
        this.stockTransactionId = stockTransactionId;
        this.valueDate = valueDate;
        this.currency = currency;
        this.amount = amount;
        this.originalAmount = originalAmount;
        this.channelCode = channelCode;
        this.channelDescription = channelDescription;
        // Reference copy: the same Order instance is shared with whoever built it.
        this.order = order;
        this.fee = fee;
        this.internCost = internCost;
        this.internCostCurrency = internCostCurrency;
        this.externCost = externCost;
        this.externCostCurrency = externCostCurrency;
        this.operationDate = operationDate;
        this.securities = securities;
        this.rentTypeCode = rentTypeCode;
        this.rentTypeDescription = rentTypeDescription;
        this.stockAccount = stockAccount;
        this.stock = stock;
        this.account = account;
        this.grossAmount = grossAmount;
        this.grossAmountCurrency = grossAmountCurrency;
        this.netAmount = netAmount;
        this.netAmountCurrency = netAmountCurrency;
        // Primitive boolean, so it can never be null and defaults to false if the caller passes
        // false.
        this.isReinvestment = isReinvestment;
        this.reinvestmentAmount = reinvestmentAmount;
        this.profitability = profitability;
        this.conceptCode = conceptCode;
        this.conceptDescription = conceptDescription;
        this.hasStatement = hasStatement;
    }

    @CheckForNull
    public String getStockTransactionId() {
        return stockTransactionId;
    }

    @CheckForNull
    public String getValueDate() {
        return valueDate;
    }

    @CheckForNull
    public String getCurrency() {
        return currency;
    }

    /**
     * amount and originalAmount are independent fields; nothing here converts one into the other.
     */
    @CheckForNull
    public Double getAmount() {
        return amount;
    }

    @CheckForNull
    public Double getOriginalAmount() {
        return originalAmount;
    }

    @CheckForNull
    public String getChannelCode() {
        return channelCode;
    }

    @CheckForNull
    public String getChannelDescription() {
        return channelDescription;
    }

    /**
     * May be null, so a chained call such as getOrder().getNumber() needs a null check first.
     */
    @CheckForNull
    public Order getOrder() {
        return order;
    }

    @CheckForNull
    public Double getFee() {
        return fee;
    }

    @CheckForNull
    public Double getInternCost() {
        return internCost;
    }

    @CheckForNull
    public String getInternCostCurrency() {
        return internCostCurrency;
    }

    @CheckForNull
    public Double getExternCost() {
        return externCost;
    }

    @CheckForNull
    public String getExternCostCurrency() {
        return externCostCurrency;
    }

    @CheckForNull
    public String getOperationDate() {
        return operationDate;
    }

    /**
     * Boxed Integer: null when no count was supplied, and unboxing it then throws
     * NullPointerException.
     */
    @CheckForNull
    public Integer getSecurities() {
        return securities;
    }

    @CheckForNull
    public String getRentTypeCode() {
        return rentTypeCode;
    }

    @CheckForNull
    public String getRentTypeDescription() {
        return rentTypeDescription;
    }

    @CheckForNull
    public StockAccount getStockAccount() {
        return stockAccount;
    }

    @CheckForNull
    public Stock getStock() {
        return stock;
    }

    @CheckForNull
    public Account getAccount() {
        return account;
    }

    /**
     * The gross amount, the net amount, the fee and the two costs are stored separately; this
     * class does not compute net from gross or check that they agree.
     */
    @CheckForNull
    public Double getGrossAmount() {
        return grossAmount;
    }

    @CheckForNull
    public String getGrossAmountCurrency() {
        return grossAmountCurrency;
    }

    @CheckForNull
    public Double getNetAmount() {
        return netAmount;
    }

    @CheckForNull
    public String getNetAmountCurrency() {
        return netAmountCurrency;
    }

    /**
     * Not annotated, unlike the other getters, because it returns a primitive that cannot be null.
     */
    public boolean isReinvestment() {
        return isReinvestment;
    }

    /**
     * Returned as text, unlike the Double amounts, so arithmetic or comparisons need parsing
     * first.
     */
    @CheckForNull
    public String getReinvestmentAmount() {
        return reinvestmentAmount;
    }

    @CheckForNull
    public Double getProfitability() {
        return profitability;
    }

    @CheckForNull
    public String getConceptCode() {
        return conceptCode;
    }

    @CheckForNull
    public String getConceptDescription() {
        return conceptDescription;
    }

    /**
     * Primitive flag, never null; false unless the constructor was given true.
     */
    public boolean hasStatement() {
        return hasStatement;
    }

}
