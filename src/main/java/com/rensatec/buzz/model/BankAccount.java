/*
 * Models one bank account as a Product, holding its numbers, currencies, balances, type and family
 * classification and a set of transfer capability flags, plus nested types for the extended
 * details, the capability flags, a reduced associated-account view and an available/total balance
 * pair. The public constructors all chain into the 18-argument constructor, which passes the
 * generic product fields to Product and turns a null account type or family into UNKNOWN. Raw
 * string codes are translated into the two enums through static lookup maps that fall back to
 * UNKNOWN. Beyond its constructor values, an instance carries mutable state: cached details with a
 * dirty mark, a movement list that grows as retrieval operations are appended, and two independent
 * boolean flags.
 */
package com.rensatec.buzz.model;

import com.rensatec.buzz.Constants;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountMovementsJsonOperation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.annotation.CheckForNull;

/**
 * Subclass of Product whose getLocation answers with the LOCATION path; the account-specific
 * fields below are set once by the constructors, and only CodTipoCuenta, the details, the
 * movements and the boolean flags change afterwards.
 */
public class BankAccount extends Product{

    /** Item URI location. */
    public static final String LOCATION = "/accounts";

    /**
     * Count of trailing characters kept by getShortNumber and taken from the IBAN by
     * getStringEmailDetail; changing it changes both outputs.
     */
    private static final int SHORT_NUMBER_SIZE = 4;

    // Account types
    public enum BankAccountType {

        /**
         * Fallback value used by the constructors for a null type and by
         * bankAccountTypeForTypeCode for any code missing from the lookup map.
         */
        UNKNOWN,
        CURRENT,
        SAVINGS,
        PERSONAL,
        PERSONAL_IN_CURRENCY,
        CREDIT,
        CREDIT_IN_CURRENCY,
        /**
         * AH, CC, USD and EUR are produced only from the raw codes "AH", "CC", "CCE-USD" and
         * "CCE-EUR" in the lookup map; the map never yields CURRENT or SAVINGS.
         */
        AH,
        CC,
        USD,
        EUR
    }

    // Account families
    public enum BankAccountFamily {

        /**
         * Fallback for a null family in the constructors and for any code missing from the family
         * lookup map; that map only ever yields PERSONAL or OTHER.
         */
        UNKNOWN,
        OTHER,
        PERSONAL,
        PERSONAL_ON_CURRENCY,
        CREDIT,
        CREDIT_ON_CURRENCY
    }

    /**
     * Bank account details
     */
    public static class BankAccountDetails extends Product.ProductDetails {

        /**
         * Of the fields from name through transferCapabilities, none has a setter, so each one
         * holds whatever the chosen constructor passed, or null when that constructor does not
         * assign it.
         */
        private String               name;
        private String               alias;
        private String               formattedNumber;
        private BankAccountType      typeCode;
        private String               typeDescription;
        private String               currency;
        private BankAccountFamily    familyCode;
        private String               description;
        private String               originalCurrency;
        private Double               currentBalance;
        private Double               currentBalanceInOriginalCurrency;
        private Double               availableBalance;
        private Double               availableBalanceInOriginalCurrency;
        private Double               retainedBalance;
        private Double               retainedBalanceInOriginalCurrency;
        private Double               disposedBalance;
        private Double               disposedBalanceInOriginalCurrency;
        private Double               creditLimit;
        private Double               creditLimitInOriginalCurrency;
        private ArrayList<Holder>    holders;
        private Date                 openingDate;
        private BankAccountTransactionsCapabilities transferCapabilities;

        // Acceso de datos basicos
        private boolean hasBasicInformation;

        // Campos necesarios para fe
        private String codTipo;
        /**
         * Neither constructor assigns these five codes; they stay null until their setters are
         * called.
         */
        private String codAfiliacion;
        private String codProducto;
        private String desProducto;
        private String codSelCta;

        // deferredBalance
        private Double deferredBalance;
        /**
         * Assigned only by the second constructor (the one taking formattedNumber first); details
         * built with the third constructor return null from these getters.
         */
        private Double deferredProvincialBalance;
        private Double overdraftBalance;

        /**
         * Leaves typeCode and familyCode null, unlike the other two constructors, which turn null
         * into UNKNOWN; every other field stays null or false apart from the five codes that have
         * setters.
         */
        public BankAccountDetails(ArrayList<Product.ProductCommissions> commissions) {
            super(commissions);
        }

        /**
         * Sets the deferred, provincial and overdraft balances but not originalCurrency, the
         * in-original-currency amounts, disposedBalance, creditLimit, holders or openingDate, and
         * hasBasicInformation stays false. Its first String parameters run formattedNumber, name,
         * alias, while the third constructor takes name, alias, formattedNumber, so swapped
         * arguments compile without error.
         */
        public BankAccountDetails(ArrayList<Product.ProductCommissions> commissions,
                                  String formattedNumber, String name,
                                  String alias, BankAccountType typeCode,
                                  String typeDescription, BankAccountFamily familyCode,
                                  String description, String currency, Double currentBalance,
                                  Double availableBalance, Double retainedBalance, Double deferredBalance,
                                  Double deferredProvincialBalance, Double overdraftBalance,
                                  BankAccountTransactionsCapabilities transferCapabilities) {
            super(commissions);
            this.formattedNumber = formattedNumber;
            this.name = name;
            this.alias = alias;
            // Guarantees a non-null type for details built here, e.g. a null typeCode is stored as
            // BankAccountType.UNKNOWN.
            this.typeCode = (typeCode == null) ? BankAccountType.UNKNOWN : typeCode;
            this.typeDescription = typeDescription;
            this.familyCode = (familyCode == null) ?
                    BankAccountFamily.UNKNOWN : familyCode;
            this.description = description;
            this.currency = currency;
            this.currentBalance = currentBalance;
            this.availableBalance = availableBalance;
            this.retainedBalance = retainedBalance;
            this.deferredBalance = deferredBalance;
            this.deferredProvincialBalance = deferredProvincialBalance;
            this.overdraftBalance = overdraftBalance;
            this.transferCapabilities = transferCapabilities;
        }

        /**
         * The fullest constructor: fills every balance together with its original-currency
         * counterpart, the holders, the opening date and hasBasicInformation, but leaves
         * deferredBalance, deferredProvincialBalance and overdraftBalance null. Commissions come
         * near the end here, whereas the other two constructors take them first.
         */
        public BankAccountDetails(String name,
                                  String alias,
                                  String formattedNumber,
                                  BankAccountType typeCode,
                                  String typeDescription,
                                  BankAccountFamily familyCode,
                                  String description,
                                  String currency,
                                  String originalCurrency,
                                  Double currentBalance,
                                  Double currentBalanceInOriginalCurrency,
                                  Double availableBalance,
                                  Double availableBalanceInOriginalCurrency,
                                  Double retainedBalance,
                                  Double retainedBalanceInOriginalCurrency,
                                  Double disposedBalance,
                                  Double disposedBalanceInOriginalCurrency,
                                  Double creditLimit,
                                  Double creditLimitInOriginalCurrency,
                                  ArrayList<Holder> holders,
                                  Date openingDate,
                                  BankAccountTransactionsCapabilities transferCapabilities,
                                  ArrayList<ProductCommissions> commissions,
                                  boolean hasBasicInformation) {

            // Commissions go to ProductDetails before any field here is assigned, as Java requires
            // the super call first.
            super(commissions);
            this.name = name;
            this.alias = alias;
            this.formattedNumber = formattedNumber;
            this.typeCode = (typeCode == null) ?
                    BankAccountType.UNKNOWN : typeCode;
            this.typeDescription = typeDescription;
            this.currency = currency;
            this.familyCode = (familyCode == null) ?
                    BankAccountFamily.UNKNOWN : familyCode;
            this.description = description;
            this.originalCurrency = originalCurrency;
            this.currentBalance = currentBalance;
            this.currentBalanceInOriginalCurrency =
                    currentBalanceInOriginalCurrency;
            this.availableBalance = availableBalance;
            this.availableBalanceInOriginalCurrency =
                    availableBalanceInOriginalCurrency;
            this.retainedBalance = retainedBalance;
            this.retainedBalanceInOriginalCurrency =
                    retainedBalanceInOriginalCurrency;
            this.disposedBalance = disposedBalance;
            this.disposedBalanceInOriginalCurrency =
                    disposedBalanceInOriginalCurrency;
            this.creditLimit = creditLimit;
            this.creditLimitInOriginalCurrency = creditLimitInOriginalCurrency;
            this.holders = holders;
            this.openingDate = openingDate;
            this.transferCapabilities = transferCapabilities;
            this.hasBasicInformation = hasBasicInformation;
        }

        public String getCodAfiliacion() {
            return codAfiliacion;
        }

        public void setCodAfiliacion(String codAfiliacion) {
            this.codAfiliacion = codAfiliacion;
        }

        public String getCodProducto() {
            return codProducto;
        }

        public void setCodProducto(String codProducto) {
            this.codProducto = codProducto;
        }

        public String getCodSelCta() {
            return codSelCta;
        }

        public void setCodSelCta(String codSelCta) {
            this.codSelCta = codSelCta;
        }

        public String getCodTipo() {
            return codTipo;
        }

        public void setCodTipo(String codTipo) {
            this.codTipo = codTipo;
        }

        public String getDesProducto() {
            return desProducto;
        }

        public void setDesProducto(String desProducto) {
            this.desProducto = desProducto;
        }

        public Double getDeferredBalance() {
            return deferredBalance;
        }

        public Double getDeferredProvincialBalance() {
            return deferredProvincialBalance;
        }

        public Double getOverdraftBalance() {
            return overdraftBalance;
        }

        /**
         * True only when the third constructor received true; details from the other two
         * constructors always answer false.
         */
        public boolean hasBasicInformation() {
            return hasBasicInformation;
        }

        @CheckForNull
        public String getDescription() {
            return description;
        }

        @CheckForNull
        public Double getCurrentBalance() {
            return currentBalance;
        }

        @CheckForNull
        public Double getCurrentBalanceInOriginalCurrency() {
            return currentBalanceInOriginalCurrency;
        }


        @CheckForNull
        public Double getRetainedBalance() {
            return retainedBalance;
        }

        @CheckForNull
        public Double getRetainedBalanceInOriginalCurrency() {
            return retainedBalanceInOriginalCurrency;
        }

        @CheckForNull
        public Double getDisposedBalance() {
            return disposedBalance;
        }

        @CheckForNull
        public Double getDisposedBalanceInOriginalCurrency() {
            return disposedBalanceInOriginalCurrency;
        }

        @CheckForNull
        public Double getCreditLimit() {
            return creditLimit;
        }

        @CheckForNull
        public Double getCreditLimitInOriginalCurrency() {
            return creditLimitInOriginalCurrency;
        }

        /**
         * Returns the same list reference the constructor received, so a change made through it is
         * seen by every holder of these details; null when built by the first two constructors.
         */
        @CheckForNull
        public ArrayList<Holder> getHolders() {
            return holders;
        }

        /**
         * Hands back the stored Date object itself, which is mutable, and is null unless the third
         * constructor was used.
         */
        public Date getOpeningDate() {
            return openingDate;
        }
    }


    /**
     * Details of the BankAccount/Account transactions capabilities.
     */
    public static class BankAccountTransactionsCapabilities extends ProductTransactionsCapabilities {

        /**
         * Each flag is fixed by the constructor, and no setters exist, so a capability set can
         * only be replaced as a whole through a new instance.
         */
        private boolean canDoAccountInternalTransfers;
        private boolean canReceiveAccountInternalTransfers;
        private boolean canDoAccountExternalTransfers;
        private boolean canDoCardCharges;
        private boolean canReceiveCardDischarges;
        private boolean canDoAccountToCardTransfers;
        private boolean canReceiveCardToAccountTransfers;
        private boolean canDoMobileCashes;
        private boolean canDoMobilePhoneRecharges;
        private boolean canDoDirectDebit;
        private boolean canDoPensionPlanContribution;
        private boolean canDoFundContribution;
        private boolean canDoFundReimbursement;
        private boolean canDoDonationFeAlegria;
        private boolean canDoAccountThirPartyTransfers;
        private boolean canDoAccountPaymentOtherBankCard;
        private boolean canDoPaymentThirdCard;
        private boolean canDoCheckbookRequest;
        private boolean canDoPaymentCardOwn;
        private boolean canDoTransferDivUSD;
        private boolean canDoTransferDivEUR;

        /**
         * The first three arguments go to ProductTransactionsCapabilities; the remaining 21
         * booleans are positional and map one-to-one onto the fields in declaration order, so two
         * swapped arguments compile silently and grant the wrong capability.
         */
        public BankAccountTransactionsCapabilities(boolean allowsConsult,
                                                   boolean allowsOperate,
                                                   boolean allowsDetailConsult,
                                                   boolean canDoAccountInternalTransfers,
                                                   boolean canReceiveAccountInternalTransfers,
                                                   boolean canDoAccountExternalTransfers,
                                                   boolean canDoCardCharges,
                                                   boolean canReceiveCardDischarges,
                                                   boolean canDoAccountToCardTransfers,
                                                   boolean canReceiveCardToAccountTransfers,
                                                   boolean canDoMobileCashes,
                                                   boolean canDoMobilePhoneRecharges,
                                                   boolean canDoDirectDebit,
                                                   boolean canDoPensionPlanContribution,
                                                   boolean canDoFundContribution,
                                                   boolean canDoFundReimbursement,
                                                   boolean canDoDonationFeAlegria,
                                                   boolean canDoAccountThirPartyTransfers,
                                                   boolean canDoAccountPaymentOtherBankCard,
                                                   boolean canDoPaymentThirdCard,
                                                   boolean canDoCheckbookRequest,
                                                   boolean canDoPaymentCardOwn,
                                                   boolean canDoTransferDivUSD,
                                                   boolean canDoTransferDivEUR) {

            super(allowsConsult, allowsOperate, allowsDetailConsult);
            this.canDoAccountInternalTransfers         = canDoAccountInternalTransfers;
            this.canReceiveAccountInternalTransfers    = canReceiveAccountInternalTransfers;
            this.canDoAccountExternalTransfers         = canDoAccountExternalTransfers;
            this.canDoCardCharges                      = canDoCardCharges;
            this.canReceiveCardDischarges              = canReceiveCardDischarges;
            this.canDoAccountToCardTransfers           = canDoAccountToCardTransfers;
            this.canReceiveCardToAccountTransfers      = canReceiveCardToAccountTransfers;
            this.canDoMobileCashes                     = canDoMobileCashes;
            this.canDoMobilePhoneRecharges             = canDoMobilePhoneRecharges;
            this.canDoDirectDebit                      = canDoDirectDebit;
            this.canDoPensionPlanContribution          = canDoPensionPlanContribution;
            this.canDoFundContribution                 = canDoFundContribution;
            this.canDoFundReimbursement                = canDoFundReimbursement;
            this.canDoDonationFeAlegria                = canDoDonationFeAlegria;
            this.canDoAccountThirPartyTransfers        = canDoAccountThirPartyTransfers;
            this.canDoAccountPaymentOtherBankCard      = canDoAccountPaymentOtherBankCard;
            this.canDoPaymentThirdCard                 = canDoPaymentThirdCard;
            this.canDoCheckbookRequest                 = canDoCheckbookRequest;
            this.canDoPaymentCardOwn                   = canDoPaymentCardOwn;
            this.canDoTransferDivUSD                   = canDoTransferDivUSD;
            this.canDoTransferDivEUR                   = canDoTransferDivEUR;
        }

        /**
         * canDoPaymentCardOwn can be read only through this is-style accessor, while the USD and
         * EUR flags can be read through both the is form and the get form below, each pair
         * returning the same field.
         */
        public boolean isCanDoPaymentCardOwn() {
            return canDoPaymentCardOwn;
        }

        public boolean isCanDoTransferDivUSD() {
            return canDoTransferDivUSD;
        }

        public boolean isCanDoTransferDivEUR() {
            return canDoTransferDivEUR;
        }

        public boolean getCanDoAccountInternalTransfers() {
            return canDoAccountInternalTransfers;
        }

        public boolean getCanDoTransferDivUSD() {
            return canDoTransferDivUSD;
        }

        public boolean getCanDoTransferDivEUR() {
            return canDoTransferDivEUR;
        }

        public boolean getCanReceiveAccountInternalTransfers() {
            return canReceiveAccountInternalTransfers;
        }

        public boolean getCanDoAccountExternalTransfers() {
            return canDoAccountExternalTransfers;
        }

        public boolean getCanDoCardCharges() {
            return canDoCardCharges;
        }

        public boolean getCanReceiveCardDischarges() {
            return canReceiveCardDischarges;
        }

        public boolean getCanDoAccountToCardTransfers() {
            return canDoAccountToCardTransfers;
        }

        public boolean getCanReceiveCardToAccountTransfers() {
            return canReceiveCardToAccountTransfers;
        }

        public boolean getCanDoMobileCashes() {
            return canDoMobileCashes;
        }

        public boolean getCanDoMobilePhoneRecharges() {
            return canDoMobilePhoneRecharges;
        }

        public boolean getCanDoDirectDebit() {
            return canDoDirectDebit;
        }

        public boolean getCanDoPensionPlanContribution() {
            return canDoPensionPlanContribution;
        }

        public boolean getCanDoFundContribution() {
            return canDoFundContribution;
        }

        public boolean getCanDoFundReimbursement() {
            return canDoFundReimbursement;
        }

        public boolean getCanDoDonationFeAlegria() {
            return canDoDonationFeAlegria;
        }

        /**
         * Reads the field spelled canDoAccountThirPartyTransfers, so the field name and the
         * accessor name differ by one letter.
         */
        public boolean getCanDoAccountThirdPartyTransfers() {
            return canDoAccountThirPartyTransfers;
        }

        public boolean getCanDoAccountPaymentOtherBankCard() {
            return canDoAccountPaymentOtherBankCard;
        }

        public boolean getCanDoPaymentThirdCard() {
            return canDoPaymentThirdCard;
        }

        public boolean getCanDoCheckbookRequest() {
            return canDoCheckbookRequest;
        }
    }


    /**
     * A minimum set of BankAccount/Account properties.
     */
    public static class AssociatedBankAccount {

        /**
         * The first three fields are protected and therefore reachable from subclasses and from
         * this package, while the remaining fields are private and reachable only through their
         * getters.
         */
        protected String               productId;
        protected String               name;
        protected String               alias;
        private String ccc;
        private String iban;
        private String currency;
        private Double availableBalance;


        /**
         * Full constructor; the shorter ones below chain into it and pass null for the values they
         * lack.
         */
        public AssociatedBankAccount(String productId,
                                     String name,
                                     String alias,
                                     String ccc,
                                     String iban,
                                     String currency,
                                     Double availableBalance) {

            this.productId = productId;
            this.name = name;
            this.alias = alias;
            this.ccc = ccc;
            this.iban = iban;
            this.currency = currency;
            this.availableBalance =availableBalance;

        }


        /**
         * Same as the full constructor with currency and availableBalance left null.
         */
        public AssociatedBankAccount(String productId,
                                     String name,
                                     String alias,
                                     String ccc,
                                     String iban) {
            this(productId, name, alias, ccc, iban,null,null);
        }



        /**
         * Only id and name are set; alias, ccc, iban, currency and availableBalance are all null.
         */
        public AssociatedBankAccount(String productId,
                                     String name) {
            this(productId, name, null, null, null,null,null);
        }




        @CheckForNull
        public String getProductId() {
            return productId;
        }

        @CheckForNull
        public String getName() {
            return name;
        }

        @CheckForNull
        public String getAlias() {
            return alias;
        }

        @CheckForNull
        public String getCcc() {
            return ccc;
        }

        @CheckForNull
        public String getIban() {
            return iban;
        }

        @CheckForNull
        public String getCurrency() {
            return currency;
        }

        @CheckForNull
        public Double getAvailableBalance() {
            return availableBalance;
        }
    }

    // Currency for amounts held in this bank account
    private String currency;

    // Currency for amounts held in this bank account, if diferent from
    // this.currency
    private String originalCurrency;

    /**
     * In the 12-argument constructor this receives monDisponible, while monTotal lands in
     * availableBalanceInOriginalCurrency.
     */
    private Double availableBalance;

    private Double availableBalanceInOriginalCurrency;

    // International Bank Account Number (IBAN)
    private String iban;

    // Formatted account number
    private String formattedNumber;

    // Bank account family code
    private BankAccountFamily familyCode;

    // Bank account type
    private BankAccountType typeCode;
    private String typeDescription;

    // Bank account transfer capabilities
    private BankAccountTransactionsCapabilities transferCapabilities;
    /**
     * Account type code used as the text prefix by getStringEmailDetail; set by the constructors
     * and replaceable through setCodTipoCuenta.
     */
    private String CodTipoCuenta;

    /**
     * Keeps only alias, formatted number and IBAN: product type is UNKNOWN, product id and name
     * are null, type and family become UNKNOWN, and currencies, balances, CodTipoCuenta and
     * capabilities are null.
     */
    public BankAccount(String alias, String formattedNumber, String iban) {

        this(Product.ProductType.UNKNOWN,
                null,
                null,
                null,
                null,
                null,
                alias,
                formattedNumber,
                iban,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null);
    }

    /**
     * Same as the full constructor but with formattedNumber, iban and typeDescription null and the
     * type code null, which the full constructor turns into UNKNOWN.
     */
    public BankAccount(Product.ProductType productType,
            String productFamilyCode,
            String subfamilyCode,
            String subfamilyTypeCode,
            String productId,
            String name,
            String alias,
            BankAccountFamily familyCode,
            String currency,
            String originalCurrency,
            Double availableBalance,
            Double availableBalanceInOriginalCurrency,
            String CodTipoCuenta,
            BankAccountTransactionsCapabilities transferCapabilities) {

        this(productType,
                productFamilyCode,
                subfamilyCode,
                subfamilyTypeCode,
                productId,
                name,
                alias,
                null,
                null,
                null,
                null,
                familyCode,
                currency,
                originalCurrency,
                availableBalance,
                availableBalanceInOriginalCurrency,
                CodTipoCuenta,
                transferCapabilities);
    }


    /**
     * Builds an owned account from raw values. The account number serves as both the product id
     * and the IBAN, codTipo is translated through bankAccountTypeForTypeCode, and the String
     * familyCode becomes the product family code, so the BankAccountFamily stays UNKNOWN. Name,
     * alias, typeDescription and originalCurrency are null, and desTipo is not passed on.
     */
    public BankAccount(String codTipo,
            String familyCode,
            String subFamilyCode,
            String subFamilyTypeCode,
            String desTipo,
            String numCuenta,
            String numCuentaFormateada,
            Double monDisponible,
            Double monTotal,
            String currency,
            String CodTipoCuenta,
            BankAccountTransactionsCapabilities transferCapabilities) {

        this(Product.ProductType.OWN_PRODUCT,
                familyCode,
                subFamilyCode,
                subFamilyTypeCode,
                numCuenta,
                null,
                null,
                numCuentaFormateada,
                numCuenta,
                bankAccountTypeForTypeCode(codTipo),
                null,
                null,
                currency,
                null,
                monDisponible,
                monTotal,
                CodTipoCuenta,
                transferCapabilities
        );


    }

    /**
     * Every other constructor chains into this one. Generic product identity goes to Product, and
     * the account fields are stored here, with only typeCode and familyCode replaced when null.
     */
    public BankAccount(Product.ProductType productType,
            String productFamilyCode,
            String subfamilyCode,
            String subfamilyTypeCode,
            String productId,
            String name,
            String alias,
            String formattedNumber,
            String iban,
            BankAccountType typeCode,
            String typeDescription,
            BankAccountFamily familyCode,
            String currency,
            String originalCurrency,
            Double availableBalance,
            Double availableBalanceInOriginalCurrency,
            String CodTipoCuenta,
            BankAccountTransactionsCapabilities transferCapabilities) {

        super(productType, productFamilyCode, subfamilyCode, subfamilyTypeCode, productId, name, alias, false);

        this.formattedNumber = formattedNumber;
        this.iban = iban;
        // Makes getTypeCode and getFamilyCode answer non-null for any BankAccount, e.g. a raw code
        // with no map entry has already become UNKNOWN and a null enum becomes UNKNOWN here.
        this.typeCode = (typeCode == null) ? BankAccountType.UNKNOWN : typeCode;
        this.typeDescription = typeDescription;
        this.familyCode =
                (familyCode == null) ? BankAccountFamily.UNKNOWN : familyCode;
        this.currency = currency;
        this.originalCurrency = originalCurrency;
        this.availableBalance = availableBalance;
        this.availableBalanceInOriginalCurrency =
                availableBalanceInOriginalCurrency;
        this.transferCapabilities = transferCapabilities;
        this.CodTipoCuenta = CodTipoCuenta;
    }

    @Override
    public String getLocation() {
        // Every instance answers the same constant path, "/accounts".
        return LOCATION;
    }

    @CheckForNull
    public String getFormattedNumber() {
        return formattedNumber;
    }

    /**
     * Never returns null: a null formatted number gives "". Dashes are dropped first and then only
     * the last SHORT_NUMBER_SIZE characters are kept, e.g. "1234-5678-90" becomes "1234567890"
     * (length 10 > 4) and then substring(6) gives "7890"; "12-3" becomes "123", which is short
     * enough to be returned whole.
     */
    public String getShortNumber() {

        String accountNumber = "";

        if (formattedNumber != null) {

            accountNumber = formattedNumber.replace("-", "");
            int accountNumberLength = accountNumber.length();

            if (accountNumberLength > SHORT_NUMBER_SIZE) {
                accountNumber =
                        accountNumber.substring(accountNumberLength
                                - SHORT_NUMBER_SIZE);
            }
        }

        return accountNumber;
    }

    @CheckForNull
    public String getIBAN() {
        return iban;
    }

    /**
     * Non-null for every instance, because the full constructor replaces null with UNKNOWN.
     */
    public BankAccountType getTypeCode() {
        return typeCode;
    }

    @CheckForNull
    public String getTypeDescription() {
        return typeDescription;
    }

    /**
     * Non-null for every instance; accounts built through the 12-argument or 3-argument
     * constructors always answer UNKNOWN.
     */
    public BankAccountFamily getFamilyCode() {
        return familyCode;
    }

    @CheckForNull
    public String getCurrency() {
        return this.currency;
    }

    @CheckForNull
    public String getOriginalCurrency() {
        return this.originalCurrency;
    }

    @CheckForNull
    public Double getAvailableBalance() {
        return this.availableBalance;
    }

    public String getCodTipoCuenta() {
        return CodTipoCuenta;
    }

    public void setCodTipoCuenta(String codTipoCuenta) {
        CodTipoCuenta = codTipoCuenta;
    }


    @CheckForNull
    public Double getAvailableBalanceInOriginalCurrency() {
        return this.availableBalanceInOriginalCurrency;
    }

    @CheckForNull
    public BankAccountTransactionsCapabilities getTransferCapabilities() {
        return this.transferCapabilities;
    }

    /**
     * Null until setDetails is called; the getter does not load anything on its own.
     */
    private BankAccountDetails details = null;

    @CheckForNull
    public BankAccountDetails getDetails() {
        return details;
    }

    /**
     * Storing details, even null ones, also clears the dirty mark, so the order matters: a
     * setDetailsDirty call made before this one is lost.
     */
    public void setDetails(BankAccountDetails details) {
        this.detailsDirty = false;
        this.details = details;
    }

    /**
     * Starts false and is set only by setDetailsDirty; only setDetails turns it back to false.
     */
    private boolean detailsDirty = false;

    public boolean isDetailsDirty() {
        return detailsDirty;
    }

    /**
     * Marks the cached details as stale without discarding them, so getDetails still returns the
     * old object until setDetails replaces it.
     */
    public void setDetailsDirty() {
        this.detailsDirty = true;
    }


    /**
     * Plain flag that starts false and changes only through its setter; nothing else in this class
     * reads it.
     */
    private boolean checkbookListConsulted = false;

    public boolean isCheckbookListConsulted() {
        return checkbookListConsulted;
    }

    public void setCheckbookListConsulted(boolean checkbookListConsulted) {
        this.checkbookListConsulted = checkbookListConsulted;
    }


    /**
     * Starts false and changes only through its setter.
     */
    private boolean ProvitextoEnrollment;

    public boolean isProvitextoEnrollment() {
        return ProvitextoEnrollment;
    }

    public void setProvitextoEnrollment(boolean provitextoEnrollment) {
        ProvitextoEnrollment = provitextoEnrollment;
    }


    /**
     * Null until one of the append or set methods supplies movements; getMovements can therefore
     * return null.
     */
    private BankAccountMovementList movements = null;



    @CheckForNull
    public BankAccountMovementList getMovements() {
        return movements;
    }

    /**
     * Appends the operation's movement list to the existing list, creating an empty list first
     * when none exists, and then records this operation on the list. A null operation changes
     * nothing.
     */
    public void appendMovements(RetrieveAccountMovementsJsonOperation operation) {

        if (operation != null) {

            if (this.movements == null) {
                this.movements = new BankAccountMovementList();
            }

            this.movements.appendMovements(operation.getMovementList());
            this.movements.setRelatedOperation(operation);
        }
    }



    /**
     * Lazily creates the list in the same way as the operation variant but does not set any
     * related operation, so the one recorded by an earlier append or set stays on the list.
     */
    public void appendMovements(BankAccountMovementList movements) {

        if (movements != null) {
            if (this.movements == null) {
                this.movements = new BankAccountMovementList();
            }
            this.movements.appendMovements(movements);

        }
    }

    /**
     * Discards any earlier movements and builds a fresh list from this operation alone; a null
     * operation clears the movements to null instead of keeping the old ones.
     */
    public void setMovements(RetrieveAccountMovementsJsonOperation operation) {

        if (operation != null) {

            this.movements = new BankAccountMovementList();
            this.movements.appendMovements(operation.getMovementList());
            this.movements.setRelatedOperation(operation);

        } else {
            movements = null;
        }
    }

    /**
     * Stores the given list reference as-is, with no copying and null allowed, replacing whatever
     * was there.
     */
    public void setMovements(BankAccountMovementList movements) {
        this.movements = movements;
    }

    // Aux util

    /**
     * Given an account type code, gets the matching account type
     * @param typeCode the raw code for the account type
     * @return the enum value for the account type
     */
    public static BankAccountType bankAccountTypeForTypeCode(String typeCode) {

        // Case-sensitive exact match against the type map, e.g. "CCE-USD" gives USD and "T00023"
        // gives PERSONAL; an unlisted code or null finds no entry, since the map holds no null
        // key, and falls back to UNKNOWN.
        BankAccountType result =
                BankAccount.TYPE_CODE_TO_BANK_ACCOUNT_TYPE_MAP.get(typeCode);
        if (result == null) {
            result = BankAccountType.UNKNOWN;
        }

        return result;
    }

    /**
     * Produces the type code, a space, an asterisk and the last four IBAN characters, e.g.
     * CodTipoCuenta "AH" with an IBAN ending "...6789" gives "AH *6789". The IBAN must be non-null
     * and at least SHORT_NUMBER_SIZE long or the call throws, and a null CodTipoCuenta is rendered
     * as the text "null".
     */
    public String getStringEmailDetail(){
        final int index = getIBAN().length();
        return getCodTipoCuenta() + " *" + getIBAN().substring(index-SHORT_NUMBER_SIZE,index);
    }
    /**
     * Given an account family code, gets the matching account family value
     * @param familyCode the raw code for the account family
     * @return the enum value for the account family
     */
    public static BankAccountFamily bankAccountFamilyForFamilyCode(String familyCode) {

        // Same lookup rule as for type codes: exact, case-sensitive match, so "AH" and "CC" give
        // PERSONAL, "other" gives OTHER, while "OTHER" or null give UNKNOWN.
        BankAccountFamily result =
                BankAccount.FAMILY_CODE_TO_BANK_ACCOUNT_FAMILY_MAP.get
                        (familyCode);

        if (result == null) {
            result = BankAccountFamily.UNKNOWN;
        }

        return result;
    }

    // Code lookup maps
    private static HashMap<String, BankAccountType>
    TYPE_CODE_TO_BANK_ACCOUNT_TYPE_MAP =
            new HashMap<String, BankAccountType>();
    static {
        // Filled once when the class initializes; both "00056" and "T00023" map to PERSONAL, and
        // likewise the other numeric and T-prefixed codes share a target, so several raw codes can
        // produce the same enum value.
        TYPE_CODE_TO_BANK_ACCOUNT_TYPE_MAP.put("AH", BankAccountType.AH);
        TYPE_CODE_TO_BANK_ACCOUNT_TYPE_MAP.put("CC", BankAccountType.CC);
        TYPE_CODE_TO_BANK_ACCOUNT_TYPE_MAP.put("CCE-USD",
                BankAccountType.USD);
        TYPE_CODE_TO_BANK_ACCOUNT_TYPE_MAP.put("CCE-EUR",
                BankAccountType.EUR);
        TYPE_CODE_TO_BANK_ACCOUNT_TYPE_MAP.put("00054", BankAccountType.CREDIT);
        TYPE_CODE_TO_BANK_ACCOUNT_TYPE_MAP.put("00055",
                BankAccountType.CREDIT_IN_CURRENCY);
        TYPE_CODE_TO_BANK_ACCOUNT_TYPE_MAP.put("00056", BankAccountType.PERSONAL);
        TYPE_CODE_TO_BANK_ACCOUNT_TYPE_MAP.put("00057",
                BankAccountType.PERSONAL_IN_CURRENCY);

        TYPE_CODE_TO_BANK_ACCOUNT_TYPE_MAP.put("T00023", BankAccountType.PERSONAL);
        TYPE_CODE_TO_BANK_ACCOUNT_TYPE_MAP.put("T00024",
                BankAccountType.PERSONAL_IN_CURRENCY);
        TYPE_CODE_TO_BANK_ACCOUNT_TYPE_MAP.put("T00038", BankAccountType.CREDIT);
        TYPE_CODE_TO_BANK_ACCOUNT_TYPE_MAP.put("T00039",
                BankAccountType.CREDIT_IN_CURRENCY);


        // The "00004" entry exists only when Constants.USE_KNOWN_WRONG_TYPE_CODES is true;
        // otherwise that code falls back to UNKNOWN.
        if (Constants.USE_KNOWN_WRONG_TYPE_CODES) {
            // WRONG MAPPINGS!!!!
            TYPE_CODE_TO_BANK_ACCOUNT_TYPE_MAP.put("00004", BankAccountType.PERSONAL);
        }
    }

    /**
     * Filled in the static block below when the class initializes; it is read only by
     * bankAccountFamilyForFamilyCode.
     */
    private static HashMap<String, BankAccountFamily>
    FAMILY_CODE_TO_BANK_ACCOUNT_FAMILY_MAP =
            new HashMap<String, BankAccountFamily>();
    static {
        FAMILY_CODE_TO_BANK_ACCOUNT_FAMILY_MAP.put("CC", BankAccountFamily.PERSONAL);
        FAMILY_CODE_TO_BANK_ACCOUNT_FAMILY_MAP.put("AH", BankAccountFamily.PERSONAL);
        FAMILY_CODE_TO_BANK_ACCOUNT_FAMILY_MAP.put("other", BankAccountFamily.OTHER);
    }

    @Override
    public String toString() {
        // The text form is whatever BankAccountUtils.getFriendlyName returns for this account, so
        // any log line or UI that prints the object shows that name.
        return BankAccountUtils.getFriendlyName(this);
    }

    /**
     * Mutable pair of amounts with a counter; the 0.0 field defaults are replaced by whatever the
     * constructor receives, including null.
     */
    public static class BalanceBankAccount {
        /*Total en cuenta */
        Double available = 0.0;
        /*Total en cuenta diferidas pendientes de liquidar
        Total ajustado considerando cuotas diferidas */
        Double total = 0.0;
        /**
         * Starts at 0 and changes only through setAcum; the constructor leaves it alone.
         */
        int acum = 0;
        public BalanceBankAccount(Double available, Double total) {
            this.available = available;
            this.total = total;
        }

        public Double getAvailable() {
            return available;
        }

        public void setAvailable(Double available) {
            this.available = available;
        }

        public Double getTotal() {
            return total;
        }

        public void setTotal(Double total) {
            this.total = total;
        }

        public int getAcum() {
            return acum;
        }

        public void setAcum(int acum) {
            this.acum = acum;
        }
    }


}
