/*
 * Holds Euroterm products on top of the ProductList storage. It adds insertion that skips nulls,
 * typed lookup by identifier and by position, an array copy of the whole list, a filter that
 * builds a new list of own entries, and a merge that pulls in entries from another list whose
 * identifier is not yet present. Lookups go through the inherited getProductFromProductIdentifier
 * and elementAt, and any stored product that is not a Euroterm comes back as null.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class EurotermList extends ProductList {

    public void addEuroterm(final Euroterm euroterm) {
        if (euroterm != null) {
            super.addProduct(euroterm);
        }
    }

    @CheckForNull
    public Euroterm getEurotermFromEurotermIdentifier(
            final String number) {
        // Looks the identifier up in the inherited list; a match of another Product subtype yields
        // null instead of a failed cast.
        final Product p = getProductFromProductIdentifier(number);
        Euroterm euroterm = null;
        if (p != null && p instanceof Euroterm) {
            euroterm = (Euroterm) p;
        }
        return euroterm;
    }

    @CheckForNull
    public Euroterm[] getEuroterms() {
        Euroterm[] euroterms = null;
        if (this.productList != null) {
            // The array is sized to the current list, and copyInto needs every stored element to
            // be a Euroterm, otherwise the array store throws ArrayStoreException.
            euroterms = new Euroterm[this.productList.size()];
            this.productList.copyInto(euroterms);
        }
        return euroterms;
    }

    @CheckForNull
    public Euroterm getEurotermAtPosition(final int position) {
        Euroterm result = null;
        if (position >= 0 && position <= productList.size()) {
            final Product p = super.elementAt(position);
            if (p instanceof Euroterm) {
                result = (Euroterm) p;
            }
        }
        return result;
    }


    public EurotermList getOwnProducts() {
        final EurotermList products = new EurotermList();
        final int size = this.getCount();
        for (int i = 0; i < size; i++) {
            final Euroterm euroTerm = this.getEurotermAtPosition(i);
            // The returned list is new but holds the same Euroterm objects; non-Euroterm and
            // non-own entries are left out.
            if (euroTerm != null && euroTerm.isOwn()) {
                products.addEuroterm(euroTerm);
            }
        }
        return products;
    }


    public void addNonOwnProductsToProductListIfNecessary(
            final EurotermList anotherEurotermList) {

        if (anotherEurotermList != null) {

            int anotherEurotermSize;

            anotherEurotermSize = anotherEurotermList.getCount();

            for (int k = 0; k < anotherEurotermSize; k++) {

                final Euroterm anotherEuroterm = anotherEurotermList
                        .getEurotermAtPosition(k);

                if (anotherEuroterm != null) {

                    final String anotherEurotermId = anotherEuroterm
                            .getProductId();

                    final Product innerProduct = this
                            .getProductFromProductIdentifier(anotherEurotermId);

                    // Only identifiers absent from this list are added, so an entry already
                    // present keeps its existing object; for example merging [A, B] into [B] gives
                    // [B, A].
                    if (!(innerProduct != null)) {

                        this.addEuroterm(anotherEuroterm);

                    }
                }
            }
        }
    }
}
