package com.rensatec.buzz.model;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

/**
 * Typed view over ProductList for term investments. Lookups filter by runtime type, so any other
 * Product kinds stored in the same list are skipped.
 */
public class TermInvestmentList extends ProductList {

    /**
     * Adiciona una inversion a plazo a la lista de inversiones a plazo.
     * @param termInvestment  El objeto inversion a plazo que se agrega a la lista.
     */
    public void addTermInvestment(TermInvestment termInvestment) {
        // Null entries are ignored without error. The list therefore never receives null through
        // this method.
        if (termInvestment != null) {
            super.addProduct(termInvestment);
        }
    }

    /**
     * Obtiene un objeto TermInvestment de la lista a partir un identificador de inversion a plazo que se indique.
     * @param termInvestmentId  El identificador unico de la inversion a plazo.
     * @return  El objeto TermInvestment si se encontro, null si el identificador no corresponde a una inversion a plazo o si no se
     *          encontro en la lista.
     */
    @CheckForNull
    public TermInvestment getTermInvestmentFromTermInvestmentIdentifier(String termInvestmentId) {
        // Null covers two cases: the id is not found, or it belongs to a product of another type.
        // Callers cannot tell the two apart.
        Product product = getProductFromProductIdentifier(termInvestmentId);

        TermInvestment termInvestment = null;

        if (product instanceof TermInvestment) {
            termInvestment = (TermInvestment) product;
        }

        return termInvestment;
    }

    /**
     * Obtiene una lista de productos TermInvestment.
     * @return  ArrayList de objetos TermInvestment si se encontro, ArrayList vacio si ninguno de
     *          los productos en la lista es de tipo inversion a plazo.
     */
    public ArrayList<TermInvestment> getTermInvestmentList() {
        // Builds a new list on every call, in stored order. Changing it does not affect the
        // underlying product list.
        ArrayList<TermInvestment> termInvestmentList = new ArrayList<TermInvestment>();

        for (Product product : productList) {
            if (product instanceof TermInvestment) {
                termInvestmentList.add((TermInvestment) product);
            }
        }

        return termInvestmentList;
    }

    /**
     * Obtiene una lista de inversiones a plazo como un array de objetos TermInvestment.
     * @return  Array de objetos TermInvestment si se encontro, array vacio si ninguno de
     *          los productos en la lista es de tipo inversion a plazo.
     */
    @CheckForNull
    public TermInvestment[] getTermInvestment() {
        // getTermInvestmentList always returns a list, so the result is never null in practice. It
        // is a zero-length array when no term investments are stored.
        TermInvestment[] termInvestmentList = null;

        ArrayList<TermInvestment> productList = getTermInvestmentList();
        if (productList != null) {
            termInvestmentList = new TermInvestment[productList.size()];
            // The array is pre-sized to the exact count, so toArray fills it in place.
            productList.toArray(termInvestmentList);
        }

        return termInvestmentList;
    }

    /**
     * Obtiene un objeto TermInvestment de la lista a partir de una posicion que se indique.
     * @param position  La posicion del product para poder leerlo.
     * @return  El objeto TermInvestment si se encontro, null si no se encontro un objeto en la posicion
     *          indicada.
     */
    @CheckForNull
    public TermInvestment getTermInvestmentAtPosition(int position) {
        TermInvestment termInvestmentResult = null;

        // Out-of-range positions, including negative ones and the value equal to size, return null
        // instead of throwing. A valid position holding another product type also returns null.
        if (position >= 0 && position < productList.size()) {
            Product product = super.elementAt(position);

            if (product instanceof TermInvestment) {
                termInvestmentResult = (TermInvestment) product;
            }
        }

        return termInvestmentResult;
    }

    /**
     * Obtiene un objeto Fund de la lista a partir un identificador de fondo que se indique.
     * @param fundIdentifier  El identificador unico del fondo.
     * @return  El objeto Fund si se encontro, null si el identificador no corresponde a un fondo o si no se
     *          encontro en la lista.
     */
    @CheckForNull
    public TermInvestment getFundFromFundIdentifier(String fundIdentifier) {
        Product product = getProductFromProductIdentifier(fundIdentifier);

        TermInvestment fund = null;

        if (product!=null && product instanceof Fund) {
            fund = (TermInvestment)product;
        }

        return fund;
    }



}
