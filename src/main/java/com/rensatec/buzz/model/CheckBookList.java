/*
 * Holds check books in the inherited ProductList storage. Its lookups narrow the generic Product
 * results to CheckBook with instanceof checks, returning null when an entry is missing or of
 * another kind. addStatus updates the status fields of one check book found by its product id.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

public class CheckBookList extends ProductList {

    public void addCheckBook(CheckBook checkBook) {
        if (checkBook != null) {
            super.addProduct(checkBook);
        }
    }

    public
    @CheckForNull
    CheckBook getCheckBookFromCheckBookIdentifier(String number) {
        CheckBook checkBook;
        // A product of any other type is treated as absent and gives null.
        Product p = getProductFromProductIdentifier(number);
        checkBook = null;
        if (p instanceof CheckBook) {
            checkBook = (CheckBook) p;
        }
        return checkBook;
    }


    /**
     * Builds a new ArrayList on each call, in list order, skipping non-CheckBook products. Changes
     * to the result therefore do not alter productList.
     */
    public ArrayList<CheckBook> getTCheckBookList() {
        ArrayList<CheckBook> list = new ArrayList<>();
        for (Product product : productList) {
            if (product instanceof CheckBook) {
                list.add((CheckBook) product);
            }
        }
        return list;
    }

    @CheckForNull
    public
    CheckBook[] getCheckBooks() {
        CheckBook[] checkbooks = null;
        ArrayList<CheckBook> list = getTCheckBookList();
        if (list != null) {
            checkbooks = new CheckBook[list.size()];
            // toArray fills the presized array in order. The result is an empty array, not null,
            // when there are no check books.
            list.toArray(checkbooks);
        }
        return checkbooks;
    }

    public
    @CheckForNull
    CheckBook getCheckBookAtPosition(int position) {
        CheckBook result = null;
        Product p;
        // A negative position returns null without reaching elementAt.
        if (position >= 0 && position <= productList.size()) {
            p = super.elementAt(position);
            if (p instanceof CheckBook) {
                result = (CheckBook) p;
            }
        }
        return result;
    }

    /**
     * Looks the check book up by its product id and overwrites its status, date and office code
     * and description in place. The id must match an entry, because the lookup result is used
     * without a null check. The loop then stores each entry whose id matches back at its own
     * index.
     */
    public void addStatus(String codChequera, String codEstatus, String fecha, String codOficina, String desOficina){
        CheckBook checkBook = getCheckBookFromCheckBookIdentifier(codChequera);
        checkBook.setCodEstatus(codEstatus);
        checkBook.setFecha(fecha);
        checkBook.setCodOficina(codOficina);
        checkBook.setDesOficina(desOficina);

        if (productList.size() > 0) {
            for (int i = 0; i < productList.size(); i++) {
                Product p = super.elementAt(i);
                if (p instanceof CheckBook) {
                    CheckBook checkBookAux = (CheckBook) p;

                    if (checkBookAux.getProductId().equals(codChequera)) {
                        productList.setElementAt(checkBookAux, i);
                    }
                }
            }
        }

    }

}
