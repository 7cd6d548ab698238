package com.rensatec.buzz.model;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

/**
 * @brief Loan List Class
 */
public class LoanList extends ProductList {

    /**
     * Method for adding Loan elements to list
     * @param loan Loan element
     */
    public void addLoan(Loan loan) {

        // Null loans are skipped, so this method never adds a null entry.
        if (loan != null) {

            super.addProduct(loan);

        }

    }

    /**
     * Returns the loan matching the input loan identifier
     * <p>
     *  In case there is not a loan matching this criteria, then returns null value
     * @param number Loan number identifier
     * @return Loan matching input loan identifier
     */
    @CheckForNull
    public Loan getLoanFromLoanIdentifier(String number) {

        Product p = this.getProductFromProductIdentifier(number);
        Loan loan = null;

        // A product with this id that is not a Loan also gives null.
        if (p != null && p instanceof Loan) {

            loan = (Loan) p;

        }

        return loan;

    }

    /**
     * Method for retrieving all loans in list
     * @return Loan list
     */
    public ArrayList<Loan> getLoans() {

        ArrayList<Loan> loans = new ArrayList<Loan>();
        // Entries that are not loans are skipped; a null productList gives an empty list, never
        // null.
        if (this.productList != null) {

            int size = this.productList.size();

            for (int i = 0; i < size; i++) {

                Loan product = this.getLoanAtPosition(i);
                if (product != null) {

                    loans.add(product);

                }

            }

        }

        return loans;

    }

    /**
     * Returns loan at input position
     * @param position Position identifying desired loan
     * @return Loan at input position
     */
    @CheckForNull
    public Loan getLoanAtPosition(int position) {

        Loan result = null;

        // Positions outside 0..size-1 return null instead of throwing.
        if (position >= 0 && position < this.productList.size()) {

            Product p = super.elementAt(position);
            if (p instanceof Loan) {

                result = (Loan) p;

            }

        }

        return result;

    }

    /**
     * Returns own loans
     * @return Own loans
     */
    public LoanList getOwnProducts() {

        // Builds a new list and leaves the receiver unchanged. The Loan objects are shared, not
        // copied.
        LoanList products = new LoanList();

        int size = this.getCount();

        for (int i = 0; i < size; i++) {

            Loan product = this.getLoanAtPosition(i);
            if (product != null && product.isOwn()) {

                products.addLoan(product);

            }

        }

        return products;

    }


}
