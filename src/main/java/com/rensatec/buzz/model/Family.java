/*
 * Models a product tree in which a Family holds currency and balance data plus a list of Subfamily
 * nodes, each Subfamily holds Type nodes, and each Type holds Product objects. getProducts walks
 * that tree and flattens the products of every Type into one list, and hasProducts uses it to
 * decide whether anything is there. The string constants are family codes for comparison with
 * getCode.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

public class Family {

	/**
	 * Known family codes, for comparing against getCode.
	 */
	public static final String CARDS = "cards";
	public static final String CHECK_BOOK = "check_book";
	public static final String LCI = "lci";

	public static final String TERM_INVESTMENT = "investments";
	public static final String MUTUAL_FUNDS = "mutual_funds";
	public static final String TRUST_FUNDS = "trust_funds";

	public static final String LOANS = "loans";
	public static final String ACCOUNTS = "accounts";

	private String code;
	private String description;
	private String currency;
	private Double balance;
	private String balanceDescription;
	private  List<Subfamily> subfamilies;

	public Family(String code, String description, String currency, Double balance, String balanceDescription,  List<Subfamily> subfamilies) {
		this.code = code;
		this.description = description;
		this.currency = currency;
		this.balance = balance;
		this.balanceDescription = balanceDescription;
		this.subfamilies = subfamilies;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getCurrency() {
		return currency;
	}

	public Double getBalance() {
		return balance;
	}

	public String getBalanceDescription() {
		return balanceDescription;
	}

    public List<Subfamily> getSubfamilies() {
        return subfamilies;
    }

    /**
     * Returns null, not an empty list, when there are no subfamilies or no non-null Type. Once one
     * non-null Type is seen the result is a list even if every Type is empty: one subfamily with
     * one empty Type gives an empty list, and no Type at all gives null.
     */
    public List<Product> getProducts() {
        List<Product> result = null;
        int subfamiliesSize;
        if(subfamilies != null) {
            subfamiliesSize = subfamilies.size();
        } else {
            subfamiliesSize = 0;
        }
        // Null subfamilies and null types are skipped, so one missing node does not stop the walk.
        for (int i = 0; i < subfamiliesSize; i++) {
            Subfamily subfamily = subfamilies.get(i);
            if(subfamily != null) {
                List<Type> types = subfamily.getTypes();
                int typeCount = types != null ? types.size() : 0;
                for (int j = 0; j < typeCount; j++) {
                    Type type = types.get(j);
                    if(type != null) {
                        if (result == null) {
                            result = new ArrayList<Product>();
                        }
                        List<Product> products = type.getProducts();
                        if (products != null) {
                            // Products are appended in subfamily order, then type order, and
                            // duplicates across types are kept.
                            result.addAll(products);
                        }
                    }
                }
            }
        }
        return result;
    }

    public boolean hasProducts() {
        List<Product> products = getProducts();
        // Treats both the null result and the empty-list result of getProducts as having no
        // products.
        return products != null && products.size() > 0;
    }

    /**
     * Middle level of the tree, holding the Types of one subfamily; addType creates the list if
     * the constructor received null.
     */
    public static class Subfamily {
        private String code;
        private String description;
        private Double balance;
        private List<Type> types;

        public Subfamily(String code, String description, Double balance, List<Type> types) {
            this.code = code;
            this.description = description;
            this.balance = balance;
            this.types = types;
        }

        public String getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        public Double getBalance() {
            return balance;
        }

        public List<Type> getTypes() {
            return types;
        }

        public void addType(Type type) {
            if(types == null) {
                types = new ArrayList<Type>();
            }
            types.add(type);
        }

        /**
         * Needs a non-null type list, meaning one passed to the constructor or created by addType.
         */
        public void clear() {
            types.clear();
        }
    }

    /**
     * Leaf level of the tree; its product list is created at construction, so getProducts returns
     * a non-null list that is the live internal one.
     */
    public static class Type {

        private ArrayList<Product> products = new ArrayList<Product>();

        private String code;
        private String description;
        private Double balance;

        public Type(String code, String description, Double balance) {
            this.code = code;
            this.description = description;
            this.balance = balance;
        }

        public String getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        public Double getBalance() {
            return balance;
        }

        public void addProduct(Product product) {products.add(product);}

        @CheckForNull
        public List<Product> getProducts() {
            return products;
        }

        public void clearProducts() {
            products.clear();
        }
    }



}
