/*
 * Typed view over the base product list for Gbp entries. It adds only non-null Gbps and returns
 * lookups cast to Gbp, yielding null when a slot or identifier resolves to some other product
 * type. It also builds a filtered list of own products and merges in entries from another list
 * whose identifiers are not yet present.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class GbpList extends ProductList {

    public void addGbp(Gbp gbp) {
        if(gbp != null) {
            super.addProduct(gbp);
        }
    }

    @CheckForNull
    public Gbp getGbpFromGbpIdentifier(String number) {
        Gbp gbp = null;
        Product p = getProductFromProductIdentifier(number);
        if(p != null && p instanceof Gbp) {
            gbp = (Gbp) p;
        }
        return  gbp;
    }

    @CheckForNull
    public Gbp[] getGbps() {
        Gbp[] gbps = null;
        if(productList != null) {
            gbps = new Gbp[productList.size()];
            productList.copyInto(gbps);
        }
        return gbps;
    }

    @CheckForNull
    public Gbp getGbpAtPosition(int position) {
        Gbp result = null;
        // Out-of-range positions, whether negative or at least the size, give null rather than an
        // exception.
        if(position >= 0 && position < productList.size()) {
            Product p = super.elementAt(position);
            if(p instanceof Gbp) {
                result = (Gbp) p;
            }
        }
        return result;
    }

    /**
     * Returns a new list, possibly empty, of the Gbps whose isOwn is true, in their original
     * order.
     */
    public GbpList getOwnProducts() {
        GbpList products = new GbpList();
        int size = getCount();
        for(int i = 0; i < size; i++) {
            Gbp gbp = getGbpAtPosition(i);
            if(gbp != null && gbp.isOwn()) {
                products.addGbp(gbp);
            }
        }
        return products;
    }

    /**
     * Adds each Gbp from the other list whose product ID finds no match here. Entries already
     * present by ID are left untouched, and ownership is not checked.
     */
    public void addNonOwnProductsToProductListIfNecessary(GbpList anotherGbpList) {
        if(anotherGbpList != null) {
            int anotherGbpSize = anotherGbpList.getCount();
            for(int k = 0; k < anotherGbpSize; k++) {
                Gbp anotherGbp = anotherGbpList.getGbpAtPosition(k);
                if(anotherGbp != null) {
                    String anotherGbpId = anotherGbp.getProductId();
                    Product innerProduct = getProductFromProductIdentifier(anotherGbpId);
                    if(innerProduct == null) {
                        addGbp(anotherGbp);
                    }
                }
            }
        }
    }

}
