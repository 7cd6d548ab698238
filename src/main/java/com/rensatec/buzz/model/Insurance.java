/*
 * Models one insurance product in a product list. It holds a summary of policy, type, currency,
 * premium and capabilities set at construction, and an optional InsuranceDetails record.
 * setDetails attaches the record and overwrites the summary from it, inherited name and alias
 * included. The dirty flag set through setDetailsDirty tells callers the attached record should be
 * reloaded; only setDetails clears it. The nested static classes are plain value holders used by
 * the detail record: managing branch, insured risks, covered guarantees, holders and the
 * capabilities type.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.CheckForNull;

public class Insurance extends Product {

    /**
     * Path fragment that getLocation returns for every insurance.
     */
    public static final String LOCATION = "/insurances";

    private InsuranceDetails details;
    /**
     * False after construction and after every setDetails call; only setDetailsDirty sets it.
     */
    private boolean detailsDirty;
    private String policy;
    private String typeCode;
    private String typeDescription;
    private String currency;
    private Double premiumAmount;
    /**
     * Summary capabilities, replaced by the details' own when non-null details are attached.
     */
    private InsuranceTransactionsCapabilities transferCapabilities;

    public Insurance(ProductType productType, String productFamilyCode, String subfamilyCode,
               String subfamilyTypeCode, String productId, String name, String alias, String policy,
               String typeCode, String typeDescription, String currency, Double premiumAmount,
               InsuranceTransactionsCapabilities transferCapabilities) {
        // Passes false as the last base-class argument, exactly as Gbp does. The remaining
        // arguments stay in this class's own summary fields.
        super(productType, productFamilyCode, subfamilyCode, subfamilyTypeCode, productId, name, alias, false);
        this.policy = policy;
        this.typeCode = typeCode;
        this.typeDescription = typeDescription;
        this.currency = currency;
        this.premiumAmount = premiumAmount;
        this.transferCapabilities = transferCapabilities;
    }

    @Override
    public String getLocation() {
        return LOCATION;
    }

    @CheckForNull
    public String getPolicy() {
        return policy;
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
    public String getCurrency() {
        return currency;
    }

    @CheckForNull
    public Double getPremiumAmount() {
        return premiumAmount;
    }

    /**
     * Returns the constructor's capabilities until non-null details are attached, then the ones
     * those details carried.
     */
    @CheckForNull
    public InsuranceTransactionsCapabilities getTransferCapabilities() {
        return transferCapabilities;
    }

    @CheckForNull
    public InsuranceDetails getDetails() {
        return details;
    }

    /**
     * Resets the dirty flag before anything else, then stores the record. Non-null details
     * overwrite all eight summary fields, even with nulls; for example, a premium of 30.0 from the
     * constructor becomes null if the details hold no premium. Passing null detaches the record
     * but leaves the summary as it was, so the getters keep returning the last known values.
     */
    public void setDetails(InsuranceDetails details) {
        detailsDirty = false;
        this.details = details;
        if (details != null) {
            // Direct access to the private fields of InsuranceDetails works because that class is
            // nested here; those fields have no public getters.
            this.name = details.name;
            this.alias = details.alias;
            this.policy = details.policy;
            this.typeCode = details.typeCode;
            this.typeDescription = details.typeDescription;
            this.currency = details.currency;
            this.premiumAmount = details.premiumAmount;
            this.transferCapabilities = details.transferCapabilities;
        }
    }

    public boolean isDetailsDirty() {
        return detailsDirty;
    }

    public void setDetailsDirty() {
        detailsDirty = true;
    }

/** INNER CLASSES **/

    public static class InsuranceManagingBranch {

        /**
         * Branch that manages the policy, described by bank, office and name strings, all stored
         * as given.
         */
        protected String bank;
        protected String office;
        protected String name;

        public InsuranceManagingBranch(String bank, String office, String name) {
            this.bank = bank;
            this.office = office;
            this.name = name;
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
        public String getName() {
            return name;
        }
    }

    /**
     * Insured risk as a code and description pair; instances are collected in the detail record's
     * risk list.
     */
    public static class InsuranceInsuredRisk {

        protected String code;
        protected String description;

        public InsuranceInsuredRisk(String code, String description) {
            this.code = code;
            this.description = description;
        }

        @CheckForNull
        public String getCode() {
            return code;
        }

        @CheckForNull
        public String getDescription() {
            return description;
        }
    }

    /**
     * Covered guarantee with a code, a description and an amount. The amount is a boxed Double, so
     * an absent amount stays null rather than zero.
     */
    public static class InsuranceCoveredGuarantee {

        protected String code;
        protected String description;
        protected Double amount;

        public InsuranceCoveredGuarantee(String code, String description, Double amount) {
            this.code = code;
            this.description = description;
            this.amount = amount;
        }

        @CheckForNull
        public String getCode() {
            return code;
        }

        @CheckForNull
        public String getDescription() {
            return description;
        }

        @CheckForNull
        public Double getAmount() {
            return amount;
        }
    }



    /**
     * One holder of the policy, with a document, a holding code and description, and a postal
     * address. Unlike Holder it carries address fields, and it is not a subclass of Holder.
     */
    public static class InsuranceHolder {

        protected String document;
        protected String name;
        protected String holdingCode;
        protected String holdingDescription;
        protected String address;
        protected String city;
        protected String region;
        protected String postalCode;

        public InsuranceHolder(String document, String name, String holdingCode, String holdingDescription,
                               String address, String city, String region, String postalCode) {
            this.document = document;
            this.name = name;
            this.holdingCode = holdingCode;
            this.holdingDescription = holdingDescription;
            this.address = address;
            this.city = city;
            this.region = region;
            this.postalCode = postalCode;
        }

        @CheckForNull
        public String getDocument() {
            return document;
        }

        @CheckForNull
        public String getName() {
            return name;
        }

        @CheckForNull
        public String getHoldingCode() {
            return holdingCode;
        }

        @CheckForNull
        public String getHoldingDescription() {
            return holdingDescription;
        }

        @CheckForNull
        public String getAddress() {
            return address;
        }

        @CheckForNull
        public String getCity() {
            return city;
        }

        @CheckForNull
        public String getRegion() {
            return region;
        }

        @CheckForNull
        public String getPostalCode() {
            return postalCode;
        }
    }

    /**
     * Adds no behaviour; it gives insurances their own type for the three capability flags.
     */
    public static class InsuranceTransactionsCapabilities extends ProductTransactionsCapabilities {

        public InsuranceTransactionsCapabilities(boolean allowsConsult, boolean allowsOperate, boolean allowsDetailConsult) {
            super(allowsConsult, allowsOperate, allowsDetailConsult);
        }

    }

    /**
     * Full record for one insurance. Name, alias, policy, type code and description, currency,
     * premium and capabilities lack getters and are read only by Insurance.setDetails. The rest is
     * returned by the getters below, and the lists are stored as the caller passed them.
     */
    public static class InsuranceDetails extends ProductDetails {

        private String name;
        private String alias;
        private String policy;
        private BankAccount.AssociatedBankAccount associatedAccount;
        private Card.AssociatedCard associatedCard;
        private String typeCode;
        private String typeDescription;
        /**
         * Holds InsuranceHolder entries, which carry more fields than the Holder type used by Gbp.
         */
        private ArrayList<InsuranceHolder> holdersList;
        private InsuranceManagingBranch managingBranch;
        private Date openingDate;
        private Date maturityDate;
        private String durationCode;
        private String durationDescription;
        /**
         * The temporary, willExpire and otherRisksInsured flags are primitive booleans, so unlike
         * the other fields they can never be null.
         */
        private boolean temporary;
        private boolean willExpire;
        private String paymentMethodCode;
        private String paymentMethodDescription;
        private String currency;
        private Double premiumAmount;
        private Double yearlyRevaluation;
        private ArrayList<InsuranceInsuredRisk> insuredRisksList;
        private boolean otherRisksInsured;
        private ArrayList<InsuranceCoveredGuarantee> coveredGuaranteesList;
        /**
         * Beneficiaries are plain strings, not structured records.
         */
        private ArrayList<String> beneficiariesList;
        private String incidencesPhone;
        private String description;
        private InsuranceTransactionsCapabilities transferCapabilities;
        private List<Phone> phones;

        public InsuranceDetails(String name, String alias, String policy, BankAccount.AssociatedBankAccount associatedAccount,
                                Card.AssociatedCard associatedCard, String typeCode, String typeDescription,
                                ArrayList<InsuranceHolder> holdersList, InsuranceManagingBranch managingBranch,
                                Date openingDate, Date maturityDate, String durationCode, String durationDescription,
                                boolean temporary, boolean willExpire, String paymentMethodCode,
                                String paymentMethodDescription, String currency, Double premiumAmount,
                                Double yearlyRevaluation, ArrayList<InsuranceInsuredRisk> insuredRisksList,
                                boolean otherRisksInsured, ArrayList<InsuranceCoveredGuarantee> coveredGuaranteesList,
                                ArrayList<String> beneficiariesList, String incidencesPhone, String description,
                                InsuranceTransactionsCapabilities transferCapabilities,
                                ArrayList<ProductCommissions> commissions, List<Phone> phones) {
            // Commissions are handed to the base class; every other argument is kept in the
            // matching field without checks.
            super(commissions);
            this.name = name;
            this.alias = alias;
            this.policy = policy;
            this.associatedAccount = associatedAccount;
            this.associatedCard = associatedCard;
            this.typeCode = typeCode;
            this.typeDescription = typeDescription;
            this.holdersList = holdersList;
            this.managingBranch = managingBranch;
            this.openingDate = openingDate;
            this.maturityDate = maturityDate;
            this.durationCode = durationCode;
            this.durationDescription = durationDescription;
            this.temporary = temporary;
            this.willExpire = willExpire;
            this.paymentMethodCode = paymentMethodCode;
            this.paymentMethodDescription = paymentMethodDescription;
            this.currency = currency;
            this.premiumAmount = premiumAmount;
            this.yearlyRevaluation = yearlyRevaluation;
            this.insuredRisksList = insuredRisksList;
            this.otherRisksInsured = otherRisksInsured;
            this.coveredGuaranteesList = coveredGuaranteesList;
            this.beneficiariesList = beneficiariesList;
            this.incidencesPhone = incidencesPhone;
            this.description = description;
            this.transferCapabilities = transferCapabilities;
            this.phones = phones;
        }

        @CheckForNull
        public BankAccount.AssociatedBankAccount getAssociatedAccount() {
            return associatedAccount;
        }

        @CheckForNull
        public Card.AssociatedCard getAssociatedCard() {
            return associatedCard;
        }

        /**
         * Returns the holders list, which is null when none was supplied.
         */
        @CheckForNull
        public ArrayList<InsuranceHolder> getHolderList() {
            return holdersList;
        }

        @CheckForNull
        public InsuranceManagingBranch getManagingBranch() {
            return managingBranch;
        }

        @CheckForNull
        public Date getOpeningDate() {
            return openingDate;
        }

        @CheckForNull
        public Date getMaturityDate() {
            return maturityDate;
        }

        @CheckForNull
        public String getDurationCode() {
            return durationCode;
        }

        @CheckForNull
        public String getDurationDescription() {
            return durationDescription;
        }

        public boolean isTemporary() {
            return temporary;
        }

        /**
         * Reports the willExpire flag exactly as constructed; nothing here compares maturityDate
         * with the current date.
         */
        public boolean willExpire() {
            return willExpire;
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
        public Double getYearlyRevaluation() {
            return yearlyRevaluation;
        }

        @CheckForNull
        public ArrayList<InsuranceInsuredRisk> getInsuredRisksList() {
            return insuredRisksList;
        }

        public boolean isOtherRisksInsured() {
            return otherRisksInsured;
        }

        @CheckForNull
        public ArrayList<InsuranceCoveredGuarantee> getCoveredGuaranteesList() {
            return coveredGuaranteesList;
        }

        @CheckForNull
        public ArrayList<String> getBeneficiariesList() {
            return beneficiariesList;
        }

        @CheckForNull
        public String getIncidencesPhone() {
            return incidencesPhone;
        }

        /**
         * Unlike the other getters this one carries no CheckForNull, yet it returns whatever the
         * constructor received, null included.
         */
        public String getDescription() {
            return description;
        }

        /**
         * Returned as the List interface, while the other collections here are typed ArrayList; it
         * is null if none was passed.
         */
        public List<Phone> getPhones() {
            return phones;
        }
    }

}
