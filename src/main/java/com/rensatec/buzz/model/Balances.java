/*
 * Immutable snapshot of balance totals by product family in one currency: the constructor stores
 * eighteen Double amounts plus the currency, and each getter returns its field unchanged. Any
 * amount may be null, since nothing is checked on the way in.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class Balances {
    
    /**
     * The one currency applies to every amount below; nothing here converts or sums the amounts.
     */
    protected String currency;
    protected Double personalAccounts;
    protected Double creditAccounts;
    protected Double annuities;
    protected Double creditCards;
    protected Double prepaidCards;
    protected Double companies;
    protected Double deposits;
    protected Double euroterms;
    protected Double funds;
    protected Double gbps;
    protected Double issps;
    protected Double loans;
    protected Double mortgages;
    protected Double pensionPlans;
    protected Double assistedPortfolios;
    protected Double managedPortfolios;
    protected Double reverseMortgages;
    protected Double stockAccounts;
    
    /**
     * All eighteen amounts share the type Double, so passing two in the wrong order still compiles
     * and puts a value in the wrong field; arguments must follow the field order above.
     */
    public Balances( String currency, Double personalAccounts, Double creditAccounts, Double annuities, Double creditCards, Double prepaidCards, Double companies, Double deposits, Double euroterms, Double funds, Double gbps, Double issps, Double loans, Double mortgages, Double pensionPlans, Double assistedPortfolios, Double managedPortfolios, Double reverseMortgages, Double stockAccounts )
    {
        this.currency = currency;
        this.personalAccounts = personalAccounts;
        this.creditAccounts = creditAccounts;
        this.annuities = annuities;
        this.creditCards = creditCards;
        this.prepaidCards = prepaidCards;
        this.companies = companies;
        this.deposits = deposits;
        this.euroterms = euroterms;
        this.funds = funds;
        this.gbps = gbps;
        this.issps = issps;
        this.loans = loans;
        this.mortgages = mortgages;
        this.pensionPlans = pensionPlans;
        this.assistedPortfolios = assistedPortfolios;
        this.managedPortfolios = managedPortfolios;
        this.reverseMortgages = reverseMortgages;
        this.stockAccounts = stockAccounts;
    }

    /**
     * Null when the constructor received null; no default currency is filled in.
     */
    @CheckForNull
    public String getCurrency()
    {
        return currency;
    }

    @CheckForNull
    public Double getPersonalAccounts()
    {
        return personalAccounts;
    }

    @CheckForNull
    public Double getCreditAccounts()
    {
        return creditAccounts;
    }


    /**
     * Returns the stored value, which may be null because the constructor doesn't check it.
     */
    public Double getAnnuities()
    {
        return annuities;
    }

    /**
     * Single-line getters; each returns its constructor argument, possibly null.
     */
    public Double getCreditCards(){ return  creditCards; }
    public Double getPrepaidCards(){ return  prepaidCards; }
    public Double getCompanies(){ return  companies; }

    @CheckForNull
    public Double getDeposits()
    {
        return deposits;
    }
    
    @CheckForNull
    public Double getEuroterms()
    {
        return euroterms;
    }

    @CheckForNull
    public Double getFunds()
    {
        return funds;
    }

    @CheckForNull
    public Double getGbps()
    {
        return gbps;
    }

    @CheckForNull
    public Double getIssps()
    {
        return issps;
    }

    @CheckForNull
    public Double getLoans()
    {
        return loans;
    }

    @CheckForNull
    public Double getMortgages()
    {
        return mortgages;
    }

    @CheckForNull
    public Double getPensionPlans()
    {
        return pensionPlans;
    }

    @CheckForNull
    public Double getAssistedPortfolios()
    {
        return assistedPortfolios;
    }

    @CheckForNull
    public Double getManagedPortfolios()
    {
        return managedPortfolios;
    }

    @CheckForNull
    public Double getReverseMortgages()
    {
        return reverseMortgages;
    }

    @CheckForNull
    public Double getStockAccounts()
    {
        return stockAccounts;
    }
}
