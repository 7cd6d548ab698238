/*
 * Models a check book as a Product. It adds status, date and office fields, the linked bank
 * account, a description, a check-book code and a nested set of operation permissions. Status
 * fields and the code can change through setters, which CheckBookList.addStatus uses, while the
 * bank account is final. The product id is read as a range of check numbers split on a hyphen.
 */
package com.rensatec.buzz.model;

public class CheckBook extends Product {

    public static final String LOCATION = "/check_book";

    private CheckBookFamily familyCode;
    private String codEstatus;
    private String fecha;
    private String codOficina;
    private String desOficina;
    private String typeCode;
    private CheckBookTransactionsCapabilities transferCapabilities;
    /**
     * Final, so the linked account is fixed at construction, while the status fields can change
     * through setters.
     */
    private final BankAccount bankAccount;
    private String productDescription;
    private String codeCheckBook;

    public CheckBook(ProductType productType, String productFamilyCode, String subfamilyCode, String subfamilyTypeCode, String productId, String name, String alias, String codEstatus, String fecha, String codOficina, String desOficina, String typeCode, BankAccount bankAccount, String productDescription, CheckBookTransactionsCapabilities transferCapabilities, String codeCheckBook) {
        super(productType, productFamilyCode, subfamilyCode, subfamilyTypeCode, productId, name, alias, false);
        this.codEstatus = codEstatus;
        this.fecha = fecha;
        this.codOficina = codOficina;
        this.desOficina = desOficina;
        this.typeCode = typeCode;
        this.transferCapabilities = transferCapabilities;
        this.bankAccount = bankAccount;
        this.productDescription = productDescription;
        this.codeCheckBook = codeCheckBook;
    }

    public String getTypeCode() { return typeCode; }

    public String getCodEstatus() { return codEstatus; }

    public String getFecha() { return fecha; }

    public String getCodOficina() { return codOficina; }

    public String getDesOficina() { return desOficina; }

    /**
     * CheckBookList.addStatus calls these setters to overwrite status, date and office on an
     * existing entry in place.
     */
    public void setCodEstatus(String codEstatus) { this.codEstatus = codEstatus; }

    public void setFecha(String fecha) { this.fecha = fecha; }

    public void setCodOficina(String codOficina) { this.codOficina = codOficina; }

    public void setDesOficina(String desOficina) { this.desOficina = desOficina; }

    public CheckBookTransactionsCapabilities getTransferCapabilities() { return transferCapabilities; }

    public BankAccount getBankAccount() { return bankAccount; }

    public String getCodeCheckBook() {
        return codeCheckBook;
    }

    public void setCodeCheckBook(String codeCheckBook) {
        this.codeCheckBook = codeCheckBook;
    }

    public CheckBookFamily getFamilyCode() {
        return familyCode;
    }

    public enum CheckBookFamily {
        UNKNOWN, CHECK_BOOK
    }

    /**
     * Extends the shared consult, operate and detail permissions with four check-book actions.
     * Those four flags are public fields, so code can also change them directly, bypassing the
     * getters.
     */
    public static class CheckBookTransactionsCapabilities extends ProductTransactionsCapabilities {
        private boolean canReceiveContribution;
        public boolean canDoActivatedCheckBook;
        public boolean canDoSuspendCheckBook;
        public boolean canDoShapeCheck;
        public boolean canDoSuspendCheck;

        public CheckBookTransactionsCapabilities(boolean allowsConsult, boolean allowsOperate, boolean allowsDetailConsult, boolean canDoActivatedCheckBook, boolean canDoSuspendCheckBook, boolean canDoShapeCheck, boolean canDoSuspendCheck) {
            super(allowsConsult, allowsOperate, allowsDetailConsult);
            // canReceiveContribution has no argument of its own. It copies allowsOperate, so it is
            // true exactly when operating is allowed.
            this.canReceiveContribution = allowsOperate;
            this.canDoActivatedCheckBook=canDoActivatedCheckBook;
            this.canDoSuspendCheckBook=canDoSuspendCheckBook;
            this.canDoShapeCheck=canDoShapeCheck;
            this.canDoSuspendCheck=canDoSuspendCheck;
        }

        public boolean getCanReceiveContribution() {
            return canReceiveContribution;
        }

        public boolean getCanDoActivatedCheckBook() { return canDoActivatedCheckBook; }

        public boolean getCanDoSuspendCheckBook() {
            return canDoSuspendCheckBook;
        }

        public boolean getCanDoShapeCheck() {
            return canDoShapeCheck;
        }

        public boolean getCanDoSuspendCheck() {
            return canDoSuspendCheck;
        }
    }

    /**
     * The product id is read as "from-until". For the id "1000-1049" this returns "1000" and
     * getCodCheckUntil returns "1049". An id without a hyphen yields the whole id here.
     */
    public String getCodCheckFrom() {
        return getProductId().split("-")[0];
    }

    /**
     * Index 1 needs at least one hyphen. For an id with none, split returns a single element and
     * this throws ArrayIndexOutOfBoundsException. With extra hyphens only the second part is
     * returned, so "a-b-c" gives "b".
     */
    public String getCodCheckUntil() {
        return getProductId().split("-")[1];
    }

    public String getProductDescription() { return productDescription; }
}
