/*
 * Models an investment portfolio product as a summary filled by the Portfolio constructor, plus an
 * optional PortfolioDetails that overwrites that summary when handed to setDetails. The summary
 * includes nested product lists such as bank accounts, deposits and funds, and these are kept in
 * step with the Session's lists of the same kind. setDetails first withdraws the current lists'
 * products from the session, then installs the new details, then passes the new lists to the
 * session. A dirty flag is raised by setDetailsDirty, cleared by setDetails and read through
 * isDetailsDirty. Raw type codes become PortfolioType values through a static lookup table.
 */
package com.rensatec.buzz.model;

import com.rensatec.buzz.commons.Session;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.annotation.CheckForNull;

public class Portfolio extends Product {

    /**
     * Relative location that getLocation returns for every Portfolio instance.
     */
    public static final String LOCATION = "/portfolios";

    /**
     * Adds no behaviour of its own; it passes the three consult/operate flags straight to
     * ProductTransactionsCapabilities so that portfolios have their own capabilities type.
     */
    public static class PortfolioTransactionsCapabilities extends ProductTransactionsCapabilities {
        public PortfolioTransactionsCapabilities(boolean allowsConsult, boolean allowsOperate,
                                                 boolean allowsDetailConsult) {
            super(allowsConsult, allowsOperate, allowsDetailConsult);
        }
    }

    /**
     * Full detail payload for one portfolio. setDetails copies its summary fields and product
     * lists onto the Portfolio, while activityList, investmentList, holders, the dates, profile,
     * profitability and manager stay here and are read through getDetails.
     */
    public static class PortfolioDetails extends ProductDetails {

        private String name;
        private String alias;
        private String code;
        private String typeDescription;
        private PortfolioType typeCode;
        private Date valuationDate;
        private String currency;
        private Double equity;
        private Date creationDate;
        private String investorProfile;
        private Double anualProfitability;
        private String manager;
        private ArrayList<Holder> holders;

        private BankAccount.AssociatedBankAccount associatedAccount;

        private PortfolioTransactionsCapabilities transferCapabilities;

        private BankAccountList bankAccountList;
        private CompanyList companyList;
        private PensionPlanList pensionPlanList;
        private FundList fundList;
        private StockAccountList stockAccountList;
        private DepositList depositList;
        private EurotermList eurotermList;
        private GbpList gbpList;
        private AnnuityList annuityList;
        private IsspList isspList;

        private PortfolioActivityList activityList;       // Dynamic attribute set through its setter. May be null.
        private PortfolioInvestmentList investmentList;    // Dynamic attribute set through its setter. May be null.


        /**
         * Every argument except commissions is stored by reference as given, so the holders list
         * and product lists are shared with the caller, not copied.
         */
        public PortfolioDetails(String name, String alias, String code, String typeDescription, PortfolioType typeCode,
                                Date valuationDate, String currency, Double equity, Date creationDate,
                                String investorProfile, Double anualProfitability, String manager,
                                BankAccount.AssociatedBankAccount associatedAccount, ArrayList<Holder> holders,
                                PortfolioTransactionsCapabilities transferCapabilities,
                                BankAccountList bankAccountList, CompanyList companyList,
                                PensionPlanList pensionPlanList, FundList fundList,
                                StockAccountList stockAccountList, DepositList depositList,
                                EurotermList eurotermList,
                                GbpList gbpList, AnnuityList annuityList, IsspList isspList,
                                ArrayList<ProductCommissions> commissions) {

            // Commissions are the only argument handed to ProductDetails.
            super(commissions);

            this.name = name;
            this.alias = alias;
            this.code = code;
            this.typeDescription = typeDescription;
            // A null type code becomes UNKNOWN, so this field is never null, and setDetails never
            // copies a null type onto the Portfolio.
            this.typeCode = (typeCode == null ? PortfolioType.UNKNOWN : typeCode);
            this.valuationDate = valuationDate;
            this.currency = currency;
            this.equity = equity;
            this.creationDate = creationDate;
            this.investorProfile = investorProfile;
            this.anualProfitability = anualProfitability;
            this.manager = manager;
            this.holders = holders;

            this.associatedAccount = associatedAccount;

            this.transferCapabilities = transferCapabilities;

            this.bankAccountList = bankAccountList;
            this.companyList = companyList;
            this.pensionPlanList = pensionPlanList;
            this.fundList = fundList;
            this.stockAccountList = stockAccountList;
            this.depositList = depositList;
            this.eurotermList = eurotermList;
            this.gbpList = gbpList;
            this.annuityList = annuityList;
            this.isspList = isspList;
        }

        @CheckForNull
        public BankAccount.AssociatedBankAccount getAssociatedAccount() {
            return this.associatedAccount;
        }

        @CheckForNull
        public ArrayList<Holder> getHolders() {
            return this.holders;
        }

        @CheckForNull
        public PortfolioActivityList getActivityList() {
            return activityList;
        }

        /**
         * The constructor does not set this field, so it stays null until this setter runs;
         * passing null clears it again.
         */
        public void setActivityList(PortfolioActivityList activityList) {
            this.activityList = activityList;
        }

        @CheckForNull
        public PortfolioInvestmentList getInvestmentList() {
            return investmentList;
        }

        /**
         * Like the activity list, this is null until set here and is never copied onto the
         * Portfolio by setDetails.
         */
        public void setInvestmentList(PortfolioInvestmentList investmentList) {
            this.investmentList = investmentList;
        }

        @CheckForNull
        public Date getValuationDate() {
            return valuationDate;
        }

        @CheckForNull
        public Date getCreationDate() {
            return creationDate;
        }

        @CheckForNull
        public String getInvestorProfile() {
            return investorProfile;
        }

        @CheckForNull
        public Double getAnualProfitability() {
            return anualProfitability;
        }

        @CheckForNull
        public String getManager() {
            return manager;
        }
    }

    /**
     * UNKNOWN is the fallback both for null constructor arguments and for codes that
     * portfolioTypeForTypeCode cannot map.
     */
    public enum PortfolioType {
        UNKNOWN, ASESORADA, GESTIONADA;
    }

    /**
     * Maps raw type code strings to PortfolioType. It is filled once in the static block below and
     * afterwards only read, by portfolioTypeForTypeCode.
     */
    private static HashMap<String, PortfolioType> TYPE_CODE_TO_PORTFOLIO_TYPE_MAP = new HashMap<String, PortfolioType>();

    static {
        TYPE_CODE_TO_PORTFOLIO_TYPE_MAP.put("200", PortfolioType.ASESORADA);
        TYPE_CODE_TO_PORTFOLIO_TYPE_MAP.put("199", PortfolioType.GESTIONADA);
    }

    /**
     * Stays null until setDetails receives non-null details; calling setDetails with null details
     * resets it to null.
     */
    private PortfolioDetails details;

    /**
     * Starts false; setDetailsDirty raises it and only setDetails lowers it.
     */
    private boolean detailsDirty;

    /**
     * These summary fields start from the constructor arguments and are overwritten each time
     * setDetails receives non-null details.
     */
    private String code;
    private PortfolioType typeCode;
    private String typeDescription;
    private String currency;
    private Double equity;
    private PortfolioTransactionsCapabilities transferCapabilities;
    private BankAccountList bankAccountList;
    private CompanyList companyList;
    private PensionPlanList pensionPlanList;
    private FundList fundList;
    private StockAccountList stockAccountList;
    private DepositList depositList;
    private GbpList gbpList;
    private AnnuityList annuityList;
    private IsspList isspList;
    private EurotermList eurotermList;

    public Portfolio(ProductType productType, String productFamilyCode, String subfamilyCode,
                     String subfamilyTypeCode, String productId, String name, String alias, String code,
                     PortfolioType typeCode, String typeDescription, String currency, Double equity,
                     BankAccountList bankAccountList, CompanyList companyList,
                     PensionPlanList pensionPlanList, FundList fundList, StockAccountList stockAccountList,
                     DepositList depositList, GbpList gbpList, AnnuityList annuityList, IsspList isspList,
                     EurotermList eurotermList, PortfolioTransactionsCapabilities transferCapabilities) {
        // Name and alias are kept by Product, and setDetails later overwrites them through the
        // inherited fields.
        super(productType, productFamilyCode, subfamilyCode, subfamilyTypeCode, productId, name, alias, false);

        this.code = code;
        // Applies the same null-to-UNKNOWN rule as PortfolioDetails, so getTypeCode never returns
        // null.
        this.typeCode = (typeCode == null ? PortfolioType.UNKNOWN : typeCode);
        this.typeDescription = typeDescription;
        this.currency = currency;
        this.equity = equity;
        this.transferCapabilities = transferCapabilities;
        this.bankAccountList = bankAccountList;
        this.companyList = companyList;
        this.pensionPlanList = pensionPlanList;
        this.fundList = fundList;
        this.stockAccountList = stockAccountList;
        this.depositList = depositList;
        this.gbpList = gbpList;
        this.annuityList = annuityList;
        this.isspList = isspList;
        this.eurotermList = eurotermList;
    }

    /**
     * Returns the class constant whatever the instance state.
     */
    @Override
    public String getLocation() {
        return Portfolio.LOCATION;
    }

    @CheckForNull
    public String getCode() {
        return code;
    }

    public PortfolioType getTypeCode() {
        return typeCode;
    }

    @CheckForNull
    public String getTypeDescription() {
        return typeDescription;
    }

    @CheckForNull
    public String getCurrency() {
        return currency;
    }

    @CheckForNull
    public Double getEquity() {
        return equity;
    }

    @CheckForNull
    public BankAccountList getBankAccountList() {
        return bankAccountList;
    }

    @CheckForNull
    public DepositList getDepositList() {
        return depositList;
    }

    @CheckForNull
    public FundList getFundList() {
        return fundList;
    }

    @CheckForNull
    public PensionPlanList getPensionPlanList() {
        return pensionPlanList;
    }

    @CheckForNull
    public StockAccountList getStockAccountList() {
        return stockAccountList;
    }

    @CheckForNull
    public CompanyList getCompanyList() {
        return companyList;
    }

    @CheckForNull
    public GbpList getGbpList() { return gbpList; }

    @CheckForNull
    public EurotermList getEurotermList() {
        return eurotermList;
    }

    @CheckForNull
    public AnnuityList getAnnuityList() { return annuityList; }

    @CheckForNull
    public IsspList getIsspList() {
        return isspList;
    }

    @CheckForNull
    public PortfolioTransactionsCapabilities getTransferCapabilities() {
        return transferCapabilities;
    }


    /**
     * Returns null until setDetails has stored non-null details.
     */
    @CheckForNull
    public PortfolioDetails getDetails() {
        return details;
    }

    public boolean isDetailsDirty() {
        return detailsDirty;
    }

    /**
     * Only raises the flag; it does not reload or clear any data.
     */
    public void setDetailsDirty() {
        detailsDirty = true;
    }

    /**
     * The order of steps matters. The removal reads this.bankAccountList and the other list
     * fields, so it must run while they still hold the old lists. With null details, the old lists
     * are withdrawn from the session but kept on the Portfolio, and nothing is added back. With a
     * null session, both session steps are skipped and only the fields change.
     */
    public void setDetails(Session session, PortfolioDetails details) {
        // The flag is cleared first, even when details is null.
        detailsDirty = false;

        removeNonOwnProductsFromSession(session);

        this.details = details;

        // Copies every summary field, including the inherited name and alias. Because
        // details.typeCode was normalised in its constructor, typeCode stays non-null.
        if (details != null) {
            // Update dynamic properties.
            this.name = details.name;
            this.alias = details.alias;
            this.code = details.code;
            this.typeCode = details.typeCode;
            this.typeDescription = details.typeDescription;
            this.currency = details.currency;
            this.equity = details.equity;
            this.bankAccountList = details.bankAccountList;
            this.depositList = details.depositList;
            this.companyList = details.companyList;
            this.stockAccountList = details.stockAccountList;
            this.fundList = details.fundList;
            this.pensionPlanList = details.pensionPlanList;
            this.transferCapabilities = details.transferCapabilities;
            this.eurotermList = details.eurotermList;
            this.gbpList = details.gbpList;
            this.annuityList = details.annuityList;
            this.isspList = details.isspList;
        }

        // Passes the details argument rather than reading this object's fields, so the session
        // step sees exactly the lists just installed.
        addNonOwnProductsToProductListIfNecessary(session, details);
    }

    /**
     * Hands each of the ten product lists in the new details to the session list of the same kind.
     * Each session getter must return a non-null list, because every result is dereferenced
     * without a check.
     */
    private void addNonOwnProductsToProductListIfNecessary(Session session, PortfolioDetails details) {
        if ((session != null) && (details != null)) {

            BankAccountList sessionBankAccountList = session.getBankAccountList();
            PensionPlanList sessionPensionPlanList = session.getPensionPlanList();
            EurotermList sessionEurotermList = session.getEurotermList();
            DepositList sessionDepositList = session.getDepositList();
            GbpList sessionGbpList = session.getGbpList();
            IsspList sessionIsspList = session.getIsspList();
            AnnuityList sessionAnnuityList = session.getAnnuityList();

            CompanyList sessionCompanyList = session.getCompanyList();
            StockAccountList sessionStockAccountList = session.getStockAccountList();
            FundList sessionFundList = session.getFundList();

            sessionBankAccountList.addNonOwnProductsToProductListIfNecessary(details.bankAccountList);
            sessionPensionPlanList.addNonOwnProductsToProductListIfNecessary(details.pensionPlanList);
            sessionEurotermList.addNonOwnProductsToProductListIfNecessary(details.eurotermList);
            sessionDepositList.addNonOwnProductsToProductListIfNecessary(details.depositList);
            sessionGbpList.addNonOwnProductsToProductListIfNecessary(details.gbpList);
            sessionIsspList.addNonOwnProductsToProductListIfNecessary(details.isspList);
            sessionAnnuityList.addNonOwnProductsToProductListIfNecessary(details.annuityList);

            sessionCompanyList.addNonOwnProductsToProductListIfNecessary(details.companyList);
            sessionStockAccountList.addNonOwnProductsToProductListIfNecessary(details.stockAccountList);
            sessionFundList.addNonOwnProductsToProductListIfNecessary(details.fundList);
        }
    }

    /**
     * Withdraws the lists this Portfolio currently holds from the matching session lists. If it
     * ran after setDetails replaced the fields, it would withdraw the new lists instead of the old
     * ones.
     */
    private void removeNonOwnProductsFromSession(Session session) {
        if (session != null) {

            BankAccountList sessionBankAccountList = session.getBankAccountList();
            PensionPlanList sessionPensionPlanList = session.getPensionPlanList();
            EurotermList sessionEurotermList = session.getEurotermList();
            DepositList sessionDepositList = session.getDepositList();
            GbpList sessionGbpList = session.getGbpList();
            IsspList sessionIsspList = session.getIsspList();
            AnnuityList sessionAnnuityList = session.getAnnuityList();

            CompanyList sessionCompanyList = session.getCompanyList();
            StockAccountList sessionStockAccountList = session.getStockAccountList();
            FundList sessionFundList = session.getFundList();

            sessionBankAccountList.removeNonOwnProductsFromProductList(this.bankAccountList);
            sessionEurotermList.removeNonOwnProductsFromProductList(this.eurotermList);
            sessionDepositList.removeNonOwnProductsFromProductList(this.depositList);
            sessionGbpList.removeNonOwnProductsFromProductList(this.gbpList);
            sessionIsspList.removeNonOwnProductsFromProductList(this.isspList);

            sessionCompanyList.removeNonOwnProductsFromProductList(this.companyList);
            sessionStockAccountList.removeNonOwnProductsFromProductList(this.stockAccountList);
            sessionFundList.removeNonOwnProductsFromProductList(this.fundList);

            sessionPensionPlanList.removeNonOwnProductsFromProductList(this.pensionPlanList);
            sessionBankAccountList.removeNonOwnProductsFromProductList(this.bankAccountList);

            sessionAnnuityList.removeNonOwnProductsFromProductList(this.annuityList);
        }
    }

    /**
     * Converts a raw code to a PortfolioType, and the result is never null. For example, "200"
     * gives ASESORADA, "199" gives GESTIONADA, and null or "201" gives UNKNOWN.
     */
    public static PortfolioType portfolioTypeForTypeCode(String typeCode) {
        PortfolioType result = TYPE_CODE_TO_PORTFOLIO_TYPE_MAP.get(typeCode);

        // HashMap.get returns null for any absent key, including a null key.
        if (result == null) {
            result = PortfolioType.UNKNOWN;
        }

        return result;
    }

}
