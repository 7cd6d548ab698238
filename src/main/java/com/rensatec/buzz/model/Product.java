/*
 * Models a product held by the user, keyed by its product id, with its type, family codes, display
 * name, alias, favourite flag and a notifications vector, plus nested value types for commission
 * details and transaction permissions. Equality, hashing and the string form all depend on
 * productId alone, so two Product objects of the same class with the same id count as equal inside
 * collections such as ProductList's vector. Notifications start null and are filled in from
 * outside, for example by ProductList.updateNotifications.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.annotation.CheckForNull;

public class Product {
    
    /**
     * Null until setNotifications runs; the caller's vector is stored by reference, not copied.
     */
    protected Vector<Notification> notifications;
    
    protected ProductType productType;
    protected String productFamilyCode;
    protected String subfamilyCode;
    protected String subfamilyTypeCode;
    protected String productId;
    protected String name;
    protected String alias;
    protected boolean favorite;
    
    public Product(ProductType productType, String productFamilyCode, 
                   String subfamilyCode, String subfamilyTypeCode, 
                   String productId, String name, String alias,
                   boolean favorite) {
        // A null type becomes UNKNOWN, so getProductType never returns null and isOwn can compare
        // without a null check.
        this.productType = (productType != null) ? productType : ProductType.UNKNOWN;
        this.productFamilyCode = productFamilyCode;
        this.subfamilyCode = subfamilyCode;
        this.subfamilyTypeCode = subfamilyTypeCode;
        this.productId = productId;
        this.name = name;
        this.alias = alias;
        this.favorite = favorite;
    }

    public void setNotifications(Vector<Notification> notifications) {
        this.notifications = notifications;
    }

    public Vector<Notification> getNotifications() {
        return notifications;
    }

    /**
     * Returns null here; a subclass can override it.
     */
    public String getLocation() {
        return null;
    }

    public ProductType getProductType() {
        return productType;
    }

    /**
     * Returns whether the account belongs to the user or not
     */
    public boolean isOwn() {
        // UNKNOWN and both portfolio types give false; only OWN_PRODUCT gives true.
        return (productType == ProductType.OWN_PRODUCT);
    }

    @CheckForNull
    public String getProductId() {
	return productId;
    }
    
    @CheckForNull
    public String getName() {
	return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    @CheckForNull
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isFavorite() {
	return favorite;
    }

    public String getProductFamilyCode() {
        return productFamilyCode;
    }

    public String getSubfamilyCode() {
        return subfamilyCode;
    }

    public String getSubfamilyTypeCode() {
        return subfamilyTypeCode;
    }

    @Override
    public int hashCode() {
        // Only productId feeds the hash, matching equals; with a null id the result is 31 * 1 + 0
        // = 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((productId == null) ? 0 : productId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same runtime class, so a subclass instance never equals a plain
        // Product even when the ids match.
        if (getClass() != obj.getClass())
            return false;
        Product other = (Product) obj;
        // Two null ids count as equal; otherwise the ids are compared with String.equals.
        if (productId == null) {
            if (other.productId != null)
                return false;
        } else if (!productId.equals(other.productId))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Returns null when the product was built without an id.
        return productId;
    }

    public enum ProductType {
        
        UNKNOWN,
        OWN_PRODUCT, 
        PORTFOLIO_ASESORADA_PRODUCT, 
        PORTFOLIO_GESTIONADA_PRODUCT
        
    }

    /**
     * Holds commission data exactly as given; the constructor keeps the caller's lists themselves,
     * so later changes made through those references show up in the getters.
     */
    public static class ProductCommissions {
        private String code;
        private String description;
        private Double exemptionPercentage;
        private String exemptionDescription;
        private List<String> discounts;
        private List<String> penalties;
        private List<String> slots;

        public ProductCommissions(String code, String description, Double exemptionPercentage,
                String exemptionDescription, ArrayList<String> discounts, ArrayList<String> penalties,
                ArrayList<String> slots) {
            this.code = code;
            this.description = description;
            this.exemptionPercentage = exemptionPercentage;
            this.exemptionDescription = exemptionDescription;
            this.discounts = discounts;
            this.penalties = penalties;
            this.slots = slots;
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
        public Double getExemptionPercentage() {
            return exemptionPercentage;
        }

        @CheckForNull
        public String getExemptionDescription() {
            return exemptionDescription;
        }

        @CheckForNull
        public List<String> getDiscounts() {
            return discounts;
        }

        @CheckForNull
        public List<String> getPenalties() {
            return penalties;
        }

        @CheckForNull
        public List<String> getSlots() {
            return slots;
        }
    }

    /**
     * Wraps a list of commission entries, keeping the caller's list by reference.
     */
    public static class ProductDetails {
        private List<ProductCommissions> commissions;

        public ProductDetails(ArrayList<ProductCommissions> commissions) {
            this.commissions = commissions;
        }

        @CheckForNull
        public List<ProductCommissions> getCommissions() {
            return commissions;
        }
    }

    /**
     * Three permission flags that are fixed at construction, since the class has no setters.
     */
    public static class ProductTransactionsCapabilities {

        private boolean allowsConsult;
        private boolean allowsOperate;
        private boolean allowsDetailConsult;

        public ProductTransactionsCapabilities(boolean allowsConsult, boolean allowsOperate, boolean allowsDetailConsult) {
            this.allowsConsult = allowsConsult;
            this.allowsOperate = allowsOperate;
            this.allowsDetailConsult = allowsDetailConsult;
        }

        public boolean getAllowsDetailConsult(){
            return this.allowsDetailConsult;
        }
        public boolean getAllowsConsult(){
            return this.allowsConsult;
        }
        public boolean getAllowsOperate(){
            return this.allowsOperate;
        }

    }

}
