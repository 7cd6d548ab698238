/*
 * Models a Euroterm product with the same summary-then-details pattern as Deposit. The constructor
 * fills death benefit, capital on maturity, premium invested, currency and capabilities.
 * setDetails later attaches an EurotermDetails that overwrites those values plus the inherited
 * name and alias. The dirty flag marks attached details as stale and each setDetails call clears
 * it, and unlike Deposit no movement list is kept.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.CheckForNull;

public class Euroterm extends Product {

	/**
	 * Starts false and is set only by setDetailsDirty; setDetails resets it.
	 */
	private boolean detailsDirty;
	private EurotermDetails details;
	public static final String LOCATION = "/euroterms";

	private Double deathBenefit;
	private Double capitalOnMaturity;
	private Double premiumInvested;
	private String currency;
	/**
	 * Exposed through getTransferCapabilities, the same getter name Deposit uses for its
	 * capabilities.
	 */
	private EurotermTransactionsCapabilities capabilities;

	public Euroterm(ProductType productType, String productFamilyCode, String subfamilyCode,
			String subfamilyTypeCode, String productId, String name, String alias, Double deathBenefit,
			Double capitalOnMaturity, Double premiumInvested, String currency, EurotermTransactionsCapabilities capabilities) {
		super(productType, productFamilyCode, subfamilyCode, subfamilyTypeCode, productId, name, alias, false);
		this.deathBenefit = deathBenefit;
		this.capitalOnMaturity = capitalOnMaturity;
		this.premiumInvested = premiumInvested;
		this.currency = currency;
		this.capabilities = capabilities;
	}

	@Override
	public String getLocation() {
		return LOCATION;
	}

    public @CheckForNull Double getDeathBenefit(){
        return deathBenefit;
    }
    
    /**
     * Capital on euroterms maturity 
     *  
     * @return Double
     */
    
    public @CheckForNull Double getCapitalOnMaturity(){
        return capitalOnMaturity;
    }
    
    /**
     * Accumulated premiums in line (invested premium)
     */
    public @CheckForNull Double getPremiumInvested(){
        return premiumInvested;
    }
    
    public @CheckForNull String getCurrency(){
        return currency;
    }

    public @CheckForNull EurotermTransactionsCapabilities getTransferCapabilities(){
        return capabilities;
    }

	@CheckForNull
    public EurotermDetails getDetails() {
        return details;
    }

    public boolean isDetailsDirty(){
        return detailsDirty;
    }

    public void setDetailsDirty() {
        detailsDirty = true;
    }

    /**
     * Resets the dirty flag whatever details is, and a null argument only removes the details
     * object, leaving the summary values untouched. Otherwise seven values, including name and
     * alias, are replaced from the details even where they are null, so the getters report the
     * details' figures from then on.
     */
    public void setDetails(EurotermDetails details) {
        this.detailsDirty = false;
         this.details = details;
         if(details != null){
	        	this.name = details.name;
	        	this.alias = details.alias;
	        	this.deathBenefit = details.deathBenefit;
	        	this.capitalOnMaturity = details.capitalOnMaturity;
	        	this.premiumInvested = details.premiumInvested;
	        	this.currency = details.currency;
	        	this.capabilities = details.capabilities;
         }
    }
    
    /**
     * Adds nothing to ProductTransactionsCapabilities beyond a distinct type.
     */
    public static class EurotermTransactionsCapabilities extends ProductTransactionsCapabilities {

    	public EurotermTransactionsCapabilities(boolean allowsConsult, boolean allowsOperate, boolean allowsDetailConsult) {
    		super(allowsConsult, allowsOperate, allowsDetailConsult);
    	}
    }

    /**
     * Seven fields (name, alias, capabilities, currency, deathBenefit, capitalOnMaturity,
     * premiumInvested) have no getter and are read only by Euroterm.setDetails. Number,
     * maturityDate, address, openingDate and holdersList are reachable only through the getters
     * below, and number is not copied onto the product.
     */
    public static class EurotermDetails extends ProductDetails {

        private String name;
        private String alias;
        private String number;
        private EurotermTransactionsCapabilities capabilities;
        private String currency;
        private Double deathBenefit;
        private Double capitalOnMaturity;
        private Double premiumInvested;
        private Date maturityDate;
        private String address;
        private Date openingDate;
        private ArrayList<Holder> holdersList;
        
        public EurotermDetails(String name, String alias, String number, EurotermTransactionsCapabilities capabilities, String currency, 
				Double deathBenefit, Double capitalOnMaturity, Double premiumInvested, Date maturityDate, String address, 
				Date openingDate, ArrayList<Holder> holdersList, ArrayList<ProductCommissions> commissions) {
			super(commissions);
			this.name = name;
			this.alias = alias;
			this.number = number;
			this.capabilities = capabilities;
			this.currency = currency;
			this.deathBenefit = deathBenefit;
			this.capitalOnMaturity = capitalOnMaturity;
			this.premiumInvested = premiumInvested;
			this.maturityDate = maturityDate;
			this.address = address;
			this.openingDate = openingDate;
			this.holdersList = holdersList;
		}

		@CheckForNull
        public String getNumber() {
            return number;
        }

        @CheckForNull
        public Date getMaturityDate(){
            return maturityDate;
        }

        @CheckForNull
        public String getAddress(){
            return address;
        }

        @CheckForNull
        public Date getOpeningDate(){
            return openingDate;
        }

        /**
         * Returns the list given to the constructor itself, not a copy.
         */
        @CheckForNull
        public ArrayList<Holder> getHoldersList(){
            return holdersList;
        }
    }
}
