/*
 * Narrows the product list in ProductList to mortgages. Adding accepts only non-null Mortgage
 * objects, and every lookup by identifier or position returns null for a product of another type.
 * getOwnProducts builds a new MortgageList holding only the mortgages that report themselves as
 * own.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

public class MortgageList extends ProductList {

    public void addMortgage(Mortgage mortgage) {
        if (mortgage != null) {
            super.addProduct(mortgage);
        }
    }

    @CheckForNull
    public Mortgage getMortgageFromMortgageIdentifier(String identifier) {
        Product p = getProductFromProductIdentifier(identifier);
        Mortgage mortgage = null;
        if (p != null && p instanceof Mortgage) {
            mortgage = (Mortgage)p;
        }
        return mortgage;
    }

    public ArrayList<Mortgage> getMortgages() {
        ArrayList<Mortgage> mortgages = new ArrayList<Mortgage>();
        if (productList != null) {
                int size = productList.size();
                // Positions holding other product types are skipped, so an index in the result
                // need not match the position in the underlying list.
                for (int i=0; i< size ; i++) {
                        Mortgage product = getMortgageAtPosition(i);
                        if (product != null) {
                                mortgages.add(product);
                        }
                }
        }
        return mortgages;
    }

    @CheckForNull
    public Mortgage getMortgageAtPosition(int position) {
        Mortgage result = null;
        // An out-of-range position, negative or past the end, yields null rather than an
        // exception.
        if (position >= 0 && position < productList.size()) {
                Product p = super.elementAt(position);
                if (p instanceof Mortgage) {
                    result = (Mortgage)p;
                }
        }
        return result;
    }

    public MortgageList getOwnProducts() {
        // A fresh list is filled, so the receiver is left unchanged. With no own mortgages, the
        // result is empty, not null.
        MortgageList products = new MortgageList();
        int size = getCount();
        for (int i=0; i<size; i++) {
                Mortgage product = getMortgageAtPosition(i);
                if (product!=null && product.isOwn()) {
                        products.addMortgage(product);
                }
        }
        return products;
    }
}
