/*
 * Holds the fixed details of one card transfer. These cover identifiers, value and operation
 * dates, currency, amount and fee, and merchant location with sector, subsector and branch codes
 * and their descriptions. They also cover card and concept data and the linked account, held as a
 * nested Account object. Every field is set once by the constructor and read back through getters,
 * and there are no setters, so an instance does not change after construction. Getters marked
 * @CheckForNull return whatever was passed in, including null.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class CardTransferDetails {

    private String cardTransferId;
    /**
     * Dates are kept as the raw strings given to the constructor. Nothing here parses or checks
     * them, so their format is whatever the producer supplied.
     */
    private String valueDate;
    private String currency;
    /**
     * Amount and fee are boxed Double rather than double, so a missing value can be held as null.
     * Both share the single currency field, and no arithmetic or rounding happens in this class.
     */
    private Double amount;
    private Double fee;
    private String fuc;
    private String branchCode;
    private String sectorCode;
    private String subsectorCode;
    private String address;
    private String establishmentsAddress;
    private String cardType;
    private String cardDescription;
    private String bank;
    private String office;
    private String place;
    private String sectorDescription;
    private String subsectorDescription;
    private String branchDescription;
    private String establishmentAddressExpanded;
    private String conceptId;
    private String conceptDescription;
    private String operationDate;
    /**
     * Primitive boolean, so unlike most fields here it can never be null. It is read through
     * hasStatement() rather than a get-prefixed accessor.
     */
    private boolean hasStatement;
    /**
     * Stores the same reference the constructor received; the nested Account has no setters
     * either.
     */
    private Account account;

    /**
     * Assigns the 25 arguments positionally to the fields of the same names. Many adjacent
     * parameters are Strings, so swapping two of them, for example sectorCode and subsectorCode,
     * still compiles and silently puts values in the wrong fields. Check the argument order at
     * every call site when adding or reordering fields.
     */
    public CardTransferDetails(String cardTransferId, String valueDate, String currency, Double amount, Double fee, String fuc, String branchCode, String sectorCode, String subsectorCode, String address, String establishmentsAddress, String cardType, String cardDescription, String bank, String office, String place, String sectorDescription, String subsectorDescription, String branchDescription, String establishmentAddressExpanded, String conceptId, String conceptDescription, String operationDate, boolean hasStatement, Account account) {
        this.cardTransferId = cardTransferId;
        this.valueDate = valueDate;
        this.currency = currency;
        this.amount = amount;
        this.fee = fee;
        this.fuc = fuc;
        this.branchCode = branchCode;
        this.sectorCode = sectorCode;
        this.subsectorCode = subsectorCode;
        this.address = address;
        this.establishmentsAddress = establishmentsAddress;
        this.cardType = cardType;
        this.cardDescription = cardDescription;
        this.bank = bank;
        this.office = office;
        this.place = place;
        this.sectorDescription = sectorDescription;
        this.subsectorDescription = subsectorDescription;
        this.branchDescription = branchDescription;
        this.establishmentAddressExpanded = establishmentAddressExpanded;
        this.conceptId = conceptId;
        this.conceptDescription = conceptDescription;
        this.operationDate = operationDate;
        this.hasStatement = hasStatement;
        this.account = account;
    }

    /**
     * Static nested type, so it can be built without an enclosing CardTransferDetails. It holds
     * the account's name, alias, product name, number and balance, all fixed at construction.
     */
    public static class Account {
        private String name;
        private String alias;
        private String productName;
        private String number;
        /**
         * Boxed Double, so the balance may be null, just like the outer amount and fee.
         */
        private Double balance;

        public Account(String name, String alias, String productName, String number, Double balance) {
            this.name = name;
            this.alias = alias;
            this.productName = productName;
            this.number = number;
            this.balance = balance;
        }

        public
        @CheckForNull
        String getName() {
            return name;
        }

        public
        @CheckForNull
        String getAlias() {
            return alias;
        }

        public
        @CheckForNull
        String getProductName() {
            return productName;
        }

        public
        @CheckForNull
        String getNumber() {
            return number;
        }

        public
        @CheckForNull
        Double getBalance() {
            return balance;
        }
    }

    public
    @CheckForNull
    String getCardTransferId() {
        return cardTransferId;
    }

    public
    @CheckForNull
    String getValueDate() {
        return valueDate;
    }

    public
    @CheckForNull
    String getCurrency() {
        return currency;
    }

    /**
     * Returns null rather than zero when no amount was supplied. Unboxing the result straight into
     * a double would then throw NullPointerException.
     */
    public
    @CheckForNull
    Double getAmount() {
        return amount;
    }

    public
    @CheckForNull
    Double getFee() {
        return fee;
    }

    public
    @CheckForNull
    String getFuc() {
        return fuc;
    }

    public
    @CheckForNull
    String getBranchCode() {
        return branchCode;
    }

    public
    @CheckForNull
    String getSectorCode() {
        return sectorCode;
    }

    public
    @CheckForNull
    String getSubsectorCode() {
        return subsectorCode;
    }

    public
    @CheckForNull
    String getAddress() {
        return address;
    }

    public
    @CheckForNull
    String getEstablishmentsAddress() {
        return establishmentsAddress;
    }

    public
    @CheckForNull
    String getCardType() {
        return cardType;
    }

    public
    @CheckForNull
    String getCardDescription() {
        return cardDescription;
    }

    public
    @CheckForNull
    String getBank() {
        return bank;
    }

    public
    @CheckForNull
    String getOffice() {
        return office;
    }

    public
    @CheckForNull
    String getPlace() {
        return place;
    }

    public
    @CheckForNull
    String getSectorDescription() {
        return sectorDescription;
    }

    public
    @CheckForNull
    String getSubsectorDescription() {
        return subsectorDescription;
    }

    public
    @CheckForNull
    String getBranchDescription() {
        return branchDescription;
    }

    public
    @CheckForNull
    String getEstablishmentAddressExpanded() {
        return establishmentAddressExpanded;
    }

    public
    @CheckForNull
    String getConceptId() {
        return conceptId;
    }

    public
    @CheckForNull
    String getConceptDescription() {
        return conceptDescription;
    }

    public
    @CheckForNull
    String getOperationDate() {
        return operationDate;
    }

    public
    @CheckForNull
    boolean hasStatement() {
        return hasStatement;
    }

    /**
     * Returns the shared Account reference, so every holder of it sees the same values.
     */
    public
    @CheckForNull
    Account getAccount() {
        return account;
    }
}
