/*
 * Models a mortgage as a Loan with the "/mortgage" location and mortgage-typed capabilities and
 * details. A Mortgage is built with summary data and capabilities. Later, setDetails attaches a
 * MortgageDetails, hands it to the Loan base class as well, and takes the capabilities stored on
 * the details. Until setDetails runs, getDetails returns null and getTransferCapabilities returns
 * the ones given to the constructor.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.CheckForNull;

public class Mortgage extends Loan {

    /** Localización */
    public static final String LOCATION = "/mortgage";

    /**
     * Set from the constructor and overwritten by setDetails whenever non-null details are given.
     */
    private MortgageTransactionsCapabilities transferCapabilities;
    /**
     * Held here with the mortgage type so getDetails can return it without a cast; the same object
     * also goes to the base class.
     */
    private MortgageDetails details;

    @Override
    public String getLocation() {
        return LOCATION;
    }

    public Mortgage(Product.ProductType productType, String productFamilyCode,
                    String subfamilyCode, String subfamilyTypeCode,
                    String productId, String name, String alias,
                    String number, String currency, Double pendingAmount,
                    MortgageTransactionsCapabilities transferCapabilities) {
        super(productType, productFamilyCode, subfamilyCode, subfamilyTypeCode, productId, name,
                alias, number, currency, pendingAmount, null);

        this.transferCapabilities = transferCapabilities;
    }

    public static class MortgageTransactionsCapabilities extends
            LoanTransactionsCapabilities {

        public MortgageTransactionsCapabilities(boolean consult, boolean operate,
                                                boolean loadDetail) {
            super(consult, operate, loadDetail);
        }

    }

    public static class MortgageDetails extends LoanDetails {

        private MortgageTransactionsCapabilities transferCapabilities;

        /**
         * Constructor de Hipoteca. El tipo de interés actual se pasa como texto a la clase base.
         */
        public MortgageDetails(String name, String alias, String number,
                               BankAccount.AssociatedBankAccount associatedAccount, ArrayList<Holder> holders,
                               String typeCode, String typeDescription, Date openingDate, Date maturityDate,
                               String paymentFreePeriod, String liquidationCode, String liquidationDescription,
                               String interestRate, Date interestRateRenewalDate, String renewalPeriodicity,
                               ArrayList<Loan.DebtorInterestRate> debtorInterestRates, Double latePaymentInterestRate,
                               Double initialAPR, String fees, String currency, Double initialAmount,
                               Double amortizedAmount, Double unpaidAmount, Double pendingAmount, Integer terms,
                               Integer pendingTerms, Date nextTermDate, Double nextTermAmount, String address,
                               Integer totalTerms, Double currentInterestRate, Boolean hasPostalMail,
                               MortgageTransactionsCapabilities transferCapabilities,
                               ArrayList<ProductCommissions> commissions) {
            // The current rate is turned into text with Double.toString. For example, 3.5 becomes
            // "3.5" and 0.0001 becomes "1.0E-4". A null currentInterestRate throws
            // NullPointerException when it is unboxed.
            super(name, alias, number, associatedAccount, holders, typeCode, typeDescription, openingDate,
                    maturityDate, paymentFreePeriod, liquidationCode, liquidationDescription, interestRate,
                    interestRateRenewalDate, renewalPeriodicity, debtorInterestRates, latePaymentInterestRate,
                    initialAPR, fees, currency, initialAmount, amortizedAmount, unpaidAmount, pendingAmount, terms,
                    pendingTerms, nextTermDate, nextTermAmount, address, totalTerms,
                    Double.toString(currentInterestRate.doubleValue()), hasPostalMail, null, commissions);

            // Kept on the details so Mortgage.setDetails can copy it onto the owning mortgage.
            this.transferCapabilities = transferCapabilities;

        }
    }

    @Override
    @CheckForNull
    public MortgageDetails getDetails() {
        return details;
    }

    public void setDetails(MortgageDetails details) {
        // The base class receives the details first, so both levels hold the same object.
        super.setDetails(details);
        this.details = details;
        // Null details leave the existing capabilities in place. Non-null details replace them,
        // even when the details carry null capabilities.
        if (details != null) {
            this.transferCapabilities = details.transferCapabilities;
        }
    }

    @Override
    @CheckForNull
    public MortgageTransactionsCapabilities getTransferCapabilities() {
        return transferCapabilities;
    }
}
