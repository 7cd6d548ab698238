/*
 * Holds the full details of one card operation. A single 36-argument constructor sets every field
 * and only getters follow, so nothing here changes after construction. Dates are kept as text
 * except prepaidDate, and the nested Account groups five account values. The movement type uses
 * the type nested in BankAccountMovement, so card operation details and account movements share
 * that type.
 */
package com.rensatec.buzz.model;

import java.util.Date;

import javax.annotation.CheckForNull;

public class CardOperationDetails {

    /**
     * Five values stored once in the constructor with no setters; any of them may be null, balance
     * included, and nothing checks them.
     */
    public static class Account {
        private String name;
        private String alias;
        private String productName;
        private String number;
        private Double balance;

        public Account(String name, String alias, String productName, String number,
                       Double balance) {

            this.name = name;
            this.alias = alias;
            this.productName = productName;
            this.number = number;
            this.balance = balance;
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
        public String getProductName() {
            return productName;
        }

        @CheckForNull
        public String getNumber() {
            return number;
        }

        @CheckForNull
        public Double getBalance() {
            return balance;
        }
    }

    private String cardOperationId;
    /**
     * Kept as a String, unlike CardMovement where valueDate is a Date, so callers that need date
     * arithmetic must parse it themselves.
     */
    private String valueDate;
    private String currency;
    private Double amount;
    private Double fee;
    private String fuc;
    private String branchCode;
    private String sectorCode;
    private String establishment;
    private String establishmentsAddress;
    private String cardType;
    private String cardDescription;
    private String bank;
    private String office;
    private String place;
    private String phoneNumber;
    private String mobileMarketCode;
    private String mobileMarketDescription;
    /**
     * This is the only Date-typed field; the other date fields in this class are strings.
     */
    private Date prepaidDate;
    private String prepaidBeneficiary;
    private String prepaidId;
    private String pan;
    private String sectorDescription;
    private String subsector;
    private String branchDescription;
    private String establishmentAddressExpanded;
    /**
     * Stored by reference and null whenever the constructor receives null, so check getAccount
     * before reading its fields.
     */
    private Account account;
    private String operationDate;
    private String conceptId;
    private String conceptDescription;
    /**
     * Uses the type nested in BankAccountMovement rather than one of its own, so its set of values
     * is defined there, not here.
     */
    private BankAccountMovement.BankAccountMovementType movementTypeCode;
    private String movementTypeDescription;
    private Double currentRate;
    private String description;
    private String canal;
    /**
     * Primitive boolean, so unlike the other fields it can never be null.
     */
    private boolean hasStatement;

    /**
     * Assigns each of the 36 parameters to the field of the same name, in the same order; long
     * runs of adjacent String parameters mean swapped arguments still compile, so keep call sites
     * aligned with this order.
     */
    public CardOperationDetails(String cardOperationId, String valueDate, String currency,
                                Double amount, Double fee, String fuc, String branchCode, String sectorCode,
                                String establishment, String establishmentsAddress, String cardType,
                                String cardDescription, String bank, String office, String place,
                                String phoneNumber, String mobileMarketCode, String mobileMarketDescription,
                                Date prepaidDate, String prepaidBeneficiary, String prepaidId, String pan,
                                String sectorDescription, String subsector, String branchDescription,
                                String establishmentAddressExpanded, Account account, String operationDate,
                                String conceptId, String conceptDescription,
                                BankAccountMovement.BankAccountMovementType movementTypeCode,
                                String movementTypeDescription, Double currentRate, String description,String canal,
                                boolean
            hasStatement) {

        this.cardOperationId = cardOperationId;
        this.valueDate = valueDate;
        this.currency = currency;
        this.amount = amount;
        this.fee = fee;
        this.fuc = fuc;
        this.branchCode = branchCode;
        this.sectorCode = sectorCode;
        this.establishment = establishment;
        this.establishmentsAddress = establishmentsAddress;
        this.cardType = cardType;
        this.cardDescription = cardDescription;
        this.bank = bank;
        this.office = office;
        this.place = place;
        this.phoneNumber = phoneNumber;
        this.mobileMarketCode = mobileMarketCode;
        this.mobileMarketDescription = mobileMarketDescription;
        this.prepaidDate = prepaidDate;
        this.prepaidBeneficiary = prepaidBeneficiary;
        this.prepaidId = prepaidId;
        this.pan = pan;
        this.sectorDescription = sectorDescription;
        this.subsector = subsector;
        this.branchDescription = branchDescription;
        this.establishmentAddressExpanded = establishmentAddressExpanded;
        this.account = account;
        this.operationDate = operationDate;
        this.conceptId = conceptId;
        this.conceptDescription = conceptDescription;
        this.movementTypeCode = movementTypeCode;
        this.movementTypeDescription = movementTypeDescription;
        this.currentRate = currentRate;
        this.description = description;
        this.canal = canal;
        this.hasStatement = hasStatement;
    }

    /**
     * Identifier returned unchanged; it may be null because the constructor accepts it without
     * checks.
     */
    @CheckForNull
    public String getCardOperationId() {

        return cardOperationId;
    }

    /**
     * Returns the stored text as is; no date parsing or formatting happens here.
     */
    @CheckForNull
    public String getValueDate() {

        return valueDate;
    }

    @CheckForNull
    public String getCurrency() {

        return currency;
    }

    /**
     * Amount and fee are separate Doubles with no derived total, and either may be null.
     */
    @CheckForNull
    public Double getAmount() {

        return amount;
    }

    @CheckForNull
    public Double getFee() {

        return fee;
    }

    @CheckForNull
    public String getFuc() {

        return fuc;
    }

    @CheckForNull
    public String getBranchCode() {

        return branchCode;
    }

    @CheckForNull
    public String getSectorCode() {

        return sectorCode;
    }

    @CheckForNull
    public String getEstablishment() {

        return establishment;
    }

    @CheckForNull
    public String getEstablishmentsAddress() {

        return establishmentsAddress;
    }

    @CheckForNull
    public String getCardType() {

        return cardType;
    }

    @CheckForNull
    public String getCardDescription() {

        return cardDescription;
    }

    @CheckForNull
    public String getBank() {

        return bank;
    }

    @CheckForNull
    public String getOffice() {

        return office;
    }

    @CheckForNull
    public String getPlace() {

        return place;
    }

    @CheckForNull
    public String getPhoneNumber() {

        return phoneNumber;
    }

    @CheckForNull
    public String getMobileMarketCode() {

        return mobileMarketCode;
    }

    @CheckForNull
    public String getMobileMarketDescription() {

        return mobileMarketDescription;
    }

    @CheckForNull
    public Date getPrepaidDate() {

        return prepaidDate;
    }

    @CheckForNull
    public String getPrepaidBeneficiary() {

        return prepaidBeneficiary;
    }

    @CheckForNull
    public String getPrepaidId() {

        return prepaidId;
    }

    /**
     * Returns the stored pan value unchanged; no formatting is applied here.
     */
    @CheckForNull
    public String getPan() {

        return pan;
    }

    @CheckForNull
    public String getSectorDescription() {

        return sectorDescription;
    }

    @CheckForNull
    public String getSubsector() {

        return subsector;
    }

    @CheckForNull
    public String getBranchDescription() {

        return branchDescription;
    }

    @CheckForNull
    public String getEstablishmentAddressExpanded() {

        return establishmentAddressExpanded;
    }

    /**
     * May be null, and each Account getter is nullable too, so check both levels.
     */
    @CheckForNull
    public Account getAccount() {

        return account;
    }

    /**
     * Text like valueDate; compare or sort these only after parsing, since string order need not
     * follow date order.
     */
    @CheckForNull
    public String getOperationDate() {

        return operationDate;
    }

    @CheckForNull
    public String getConceptId() {

        return conceptId;
    }

    @CheckForNull
    public String getConceptDescription() {

        return conceptDescription;
    }

    /**
     * Returns the BankAccountMovement type stored at construction, or null when none was passed.
     */
    @CheckForNull
    public BankAccountMovement.BankAccountMovementType getMovementTypeCode() {

        return movementTypeCode;
    }

    @CheckForNull
    public String getMovementTypeDescription() {

        return movementTypeDescription;
    }

    /**
     * Stored as given; nothing in this class applies it to amount.
     */
    @CheckForNull
    public Double getCurrentRate() {

        return currentRate;
    }

    @CheckForNull
    public String getDescription() {

        return description;
    }

    @CheckForNull
    public String getCanal() {
        return canal;
    }

    /**
     * Returns a primitive, so the result is always true or false and callers need no null check.
     */
    @CheckForNull
    public boolean hasStatement() {

        return hasStatement;
    }
}
