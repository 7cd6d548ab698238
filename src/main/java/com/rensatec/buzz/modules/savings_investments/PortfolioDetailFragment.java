/*
 * Shows one portfolio as a list, with a summary panel at the top, then product groups, each under
 * a header that carries the group's total balance. The list is loaded or reused in onResume, or
 * reloaded by pull-to-refresh, through the PortfolioDetailProcess. When the retrieve operation's
 * notification arrives, reconstructAdapter rebuilds every group from the process's Portfolio. The
 * inner HeaderAdapter turns headers and product rows into views. Item clicks and contextual menu
 * options open detail or sub-screens, each identified by a process id. The process is the shared
 * state: its loading flag decides whether a retrieval starts and whether the 'no products'
 * placeholder appears.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.HeaderAdapter;
import com.rensatec.buzz.commons.ui.components.PullDownListView;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl13Item;
import com.rensatec.buzz.commons.ui.components.items.ProductItem;
import com.rensatec.buzz.commons.ui.components.items.TitleWithAmountItem;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.Annuity;
import com.rensatec.buzz.model.AnnuityList;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Company;
import com.rensatec.buzz.model.CompanyList;
import com.rensatec.buzz.model.Deposit;
import com.rensatec.buzz.model.DepositList;
import com.rensatec.buzz.model.Euroterm;
import com.rensatec.buzz.model.EurotermList;
import com.rensatec.buzz.model.Fund;
import com.rensatec.buzz.model.FundList;
import com.rensatec.buzz.model.Gbp;
import com.rensatec.buzz.model.GbpList;
import com.rensatec.buzz.model.Issp;
import com.rensatec.buzz.model.IsspList;
import com.rensatec.buzz.model.PensionPlan;
import com.rensatec.buzz.model.PensionPlanList;
import com.rensatec.buzz.model.Portfolio;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.StockAccount;
import com.rensatec.buzz.model.StockAccountList;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.PortfolioUtils;
import com.rensatec.buzz.modules.accounts.AccountDetailFragment;
import com.rensatec.buzz.modules.accounts.processes.AccountDetailProcess;
import com.rensatec.buzz.modules.savings_investments.operations.RetrievePortfolioJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.AnnuityDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.CompanyDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.DepositDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.EurotermDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.FundDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.GbpDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.IsspDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.PensionPlanDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.PortfolioDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

/**
 * Fragment where the current portfolio details are shown.
 */
public class PortfolioDetailFragment
        extends SavingsAndInvestmentsBaseProcessFragment<PortfolioDetailProcess>
        implements AdapterView.OnItemClickListener {
    /**
     * Returned by getFragmentTag to identify this fragment.
     */
    public static final String TAG = "com.rensatec.buzz.modules.savings_investments.PortFolioDetailFragment";
    
    /**
     * Created in onCreate, before onViewCreated attaches it to the list, and cleared and refilled
     * by each reconstructAdapter call.
     */
    private PortfolioDetailFragmentAdapter adapter;
    /**
     * Created once and reused on every rebuild. getHeaderView finds the summary panel by comparing
     * identity with this field, so it must not be replaced by a new instance.
     */
    private TitleWithAmountItem.SummaryHeader productSummaryHeader;
    /**
     * Lazily created placeholder header that marks the 'no products' row. Like the summary header,
     * it is matched by identity in getHeaderView.
     */
    private TitleWithAmountItem.SummaryHeader emptySummaryHeader;

    /**
     * The PullDownListView from fragment_portfolio_detail, filled in by the ViewById annotation.
     * onItemClick reads the adapter back from this view.
     */
    @ViewById(R.id.listView)
    private PullDownListView listView;
    
    /**
     * Creates an instance of the portfolio detail fragment, belonging to the process specified
     * as param.
     *
     * @param processId a String with the identifier of the current process.
     * @return a PortfolioDetailFragment instance.
     */
    public static PortfolioDetailFragment newInstance(String processId) {
        // Delegates to the generic base factory, which binds the new fragment to the process with
        // this id.
        return newInstance(PortfolioDetailFragment.class, processId);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The summary header is added at once, so the top panel exists even before any portfolio
        // data has loaded.
        adapter = new PortfolioDetailFragmentAdapter();
        addSummaryHeaderToAdapter();
    }

    @Override
    public void onResume() {
        PortfolioDetailProcess process = getProcess();
        
        if (process != null) {
            // Nothing is started while a request is still running. Its notification will rebuild
            // the list when it arrives.
            boolean isLoadingData = process.isLoadingData();
            
            if (!isLoadingData) {
                // Fetches when there is no portfolio, when its details are dirty or when the
                // details are missing. Otherwise the cached data is shown again without a network
                // call.
                boolean requiresPortfolioRetrieval = requiresPortfolioRetrieval();
                
                if (requiresPortfolioRetrieval) {
                    retrievePortfolioOperation();
                } else {
                    reconstructAdapter(true);
                }
            }
        }
        
        // The base onResume runs only after the retrieval or rebuild has been decided here.
        super.onResume();
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_portfolio_detail;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Blank footer, as tall as the collapsed_view dimension, so the last rows can scroll clear
        // of whatever occupies that space at the bottom.
        View paddingQuieroView = new View(getActivity());
        paddingQuieroView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
                getResources().getDimensionPixelSize(R.dimen.collapsed_view)));
        // The footer has null data and is not selectable, so a tap on it reaches onItemClick with
        // no product item and does nothing.
        listView.addFooterView(paddingQuieroView, null, false);
        
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        // A pull gesture on the list ends up in isRefreshable and refresh.
        attachPullToRefreshToView(listView);
    }
    
    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        return BaseFragment.ModuleIdentifier.PORTFOLIOS;
    }
    
    @Override
    public String getFragmentTag() {
        return TAG;
    }
    
    @Override
    public String getTitle(Resources resources) {
        Portfolio portfolio = getPortfolio();
        
        // Before the portfolio is loaded the title is an empty string, not null. updateTitle is
        // called after each successful response.
        return (portfolio != null) ? PortfolioUtils.getFriendlyName(portfolio) : "";
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    /**
     * Pull-to-refresh is refused while a request is in flight, which keeps two retrieve operations
     * from overlapping.
     */
    @Override
    protected boolean isRefreshable() {
        PortfolioDetailProcess process = getProcess();

        return process != null && !process.isLoadingData();
    }

    @Override
    protected void refresh() {
        PortfolioDetailProcess process = getProcess();
        
        if (process != null) {
            boolean isLoadingData = process.isLoadingData();
        
            if (!isLoadingData) {
                // The cached portfolio data is cleared and the adapter rebuilt once the request
                // has started. This takes the stale rows off screen, and the load already marked
                // as running holds back the 'no products' placeholder.
                process.clearPortfolioData();
            
                retrievePortfolioOperation();
                reconstructAdapter(true);
            }
        }
    }
    
    /**
     * Three options, with order values 1, 2 and 4. quieroChart, which onContextualOptionTouched
     * handles, is not added here.
     */
    @Override
    public OptionMenu getContextualOptionsMenu(Resources resources) {
        OptionMenu optionMenu = new OptionMenu();

        optionMenu.newMenuItem(R.id.quieroSeeTransactions)
                .icon(R.drawable.icn_t_iconlib_c09_w).order(1)
                .title(resources.getString(R.string.see_operations));
        
        optionMenu.newMenuItem(R.id.quieroPositions)
                .icon(R.drawable.icn_t_iconlib_b04_w).order(2)
                .title(resources.getString(R.string.see_my_positions));

        optionMenu.newMenuItem(R.id.quieroMoreInfo)
                .icon(R.drawable.icn_t_iconlib_d06_w).order(4)
        .title(resources.getString(R.string.more_information));
                
        return optionMenu;
    }
    
    /**
     * Every option needs a live process. Its id is handed to the target fragment so that the
     * target reads the same portfolio data.
     */
    @Override
    public void onContextualOptionTouched(ContextualOptionsDialogFragment contextualOptionsDialogFragment, OptionMenuItem item) {
        PortfolioDetailProcess process = getProcess();
        
        if (process != null) {
            Portfolio portfolio;
            
            switch (item.getId()) {
                // The chart option is consumed here with no action, so it never reaches the base
                // handler.
                case R.id.quieroChart:
                    break;
                    
                // The sheet and positions screens both need the loaded details. Without them the
                // tap is ignored.
                case R.id.quieroMoreInfo:
                    portfolio = getPortfolio();

                    if (portfolio != null) {
                        if (portfolio.getDetails() != null) {
                            PortfolioSheetFragment fragment = PortfolioSheetFragment.newInstance(process.getId());
                            navigateToFragment(fragment);
                        }
                    }
                    
                    break;
                    
                case R.id.quieroPositions:
                    portfolio = getPortfolio();

                    if (portfolio != null) {
                        if (portfolio.getDetails() != null) {
                            PortfolioShowPositionsFragment fragment = PortfolioShowPositionsFragment.newInstance(process.getId());
                            navigateToFragment(fragment);
                        }
                    }
                    
                    break;
                    
                // The transactions screen needs only the portfolio, not its details.
                case R.id.quieroSeeTransactions:
                    portfolio = getPortfolio();

                    if (portfolio != null) {
                        PortfolioActivityFragment fragment = PortfolioActivityFragment.newInstance(process.getId());
                        navigateToFragment(fragment);
                    }
                    
                    break;
                    
                // Ids not handled here, such as options added by the base class, fall through to
                // the parent handler.
                default:
                    super.onContextualOptionTouched(contextualOptionsDialogFragment, item);
                    break;
            }
        }
    }
    
    /**
     * Null when the process is gone or has not produced a portfolio yet. Every caller handles that
     * case.
     */
    private Portfolio getPortfolio() {
        PortfolioDetailProcess process = getProcess();
        
        return (process != null) ? process.getPortfolio() : null;
    }
    
    /**
     * Rebuilds the whole list from the current portfolio. The adapter is cleared, the summary
     * header is put back first, and then each product group is added. The empty placeholder is
     * added when no group has items and no request is running. With notify false the caller must
     * notify the adapter itself.
     */
    private void reconstructAdapter(boolean notify) {
        if (adapter != null) {
            boolean hasProducts = false;
            // Clearing removes the summary header too, which is why it is re-added on the next
            // line.
            adapter.clear();
            addSummaryHeaderToAdapter();
            
            Portfolio portfolio = getPortfolio();
            
            if (portfolio != null) {
                Portfolio.PortfolioDetails portfolioDetails = portfolio.getDetails();
                
                if (portfolioDetails != null) {
                    BankAccountList bankAccountList = portfolio.getBankAccountList();
                    CompanyList companyList = portfolio.getCompanyList();
                    DepositList depositList = portfolio.getDepositList();
                    StockAccountList stockAccountList = portfolio.getStockAccountList();
                    FundList fundList = portfolio.getFundList();
                    PensionPlanList pensionPlanList = portfolio.getPensionPlanList();
                    EurotermList eurotermList = portfolio.getEurotermList();
                    GbpList gbpList = portfolio.getGbpList();
                    IsspList isspList = portfolio.getIsspList();
                    AnnuityList annuityList = portfolio.getAnnuityList();
                    
                    // Each helper skips a null or empty list, so a missing product type simply has
                    // no header. Bank accounts can add up to three headers: credit, personal and
                    // other.
                    updateAdapterFromBankAccountList(bankAccountList);
                    updateAdapterFromPensionPlanList(pensionPlanList);
                    updateAdapterFromFundList(fundList);
                    updateAdapterFromDepositList(depositList);
                    updateAdapterFromCompanyList(companyList);
                    updateAdapterFromStockAccountList(stockAccountList);
                    updateAdapterFromEuroTermList(eurotermList);
                    updateAdapterFromGbpList(gbpList);
                    updateAdapterFromIsspList(isspList);
                    updateAdapterFromAnnuityList(annuityList);
                    
                    // The flag is true when at least one of the ten lists is non-null and has a
                    // count above zero. Null entries inside a list still count toward that.
                    hasProducts |= bankAccountList != null && bankAccountList.getCount() > 0;
                    hasProducts |= companyList != null && companyList.getCount() > 0;
                    hasProducts |= depositList != null && depositList.getCount() > 0;
                    hasProducts |= stockAccountList != null && stockAccountList.getCount() > 0;
                    hasProducts |= fundList != null && fundList.getCount() > 0;
                    hasProducts |= pensionPlanList != null && pensionPlanList.getCount() > 0;
                    hasProducts |= eurotermList != null && eurotermList.getCount() > 0;
                    hasProducts |= (gbpList != null && gbpList.getCount() > 0);
                    hasProducts |= isspList != null && isspList.getCount() > 0;
                    hasProducts |= annuityList != null && annuityList.getCount() > 0;
                }
            }
            
            PortfolioDetailProcess process = getProcess();
            
            // The loading check keeps the placeholder off screen while fresh data is on its way,
            // for example during a refresh after the cache was cleared.
            if (!hasProducts && (process != null) && !process.isLoadingData()) {
                addEmptyViewToAdapter();
            }
            
            if (notify) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Puts the summary header with an empty row array. It is drawn as a single panel with no
     * product rows beneath it. Reusing the same instance keeps the identity check in getHeaderView
     * working.
     */
    private void addSummaryHeaderToAdapter() {
        if (productSummaryHeader == null) {
            productSummaryHeader = new TitleWithAmountItem.SummaryHeader("", 0D, "", ListViewHeaderOrder.PRODUCT_SUMMARY.ordinal());
        }
        
        adapter.put(productSummaryHeader, new Product[0]);
    }
    
    /**
     * Same pattern as the summary header: one lazily created header with no rows, drawn by
     * Mdl14Item as the 'no products' message.
     */
    private void addEmptyViewToAdapter() {
        if (emptySummaryHeader == null) {
            emptySummaryHeader = new TitleWithAmountItem.SummaryHeader("", 0D, "", ListViewHeaderOrder.EMPTY_VIEW.ordinal());
        }
        
        adapter.put(emptySummaryHeader, new Product[0]);   
    }
    
    /**
     * Starts at true, so a missing portfolio always asks for a fetch. A non-dirty portfolio asks
     * only when its details are null.
     */
    private boolean requiresPortfolioRetrieval() {
        boolean result = true;
        
        Portfolio portfolio = getPortfolio();
        
        if (portfolio != null) {
            boolean dirty = portfolio.isDetailsDirty();
            
            if (!dirty) {
                Portfolio.PortfolioDetails details = portfolio.getDetails();
                
                result = (details == null);
            }
        }
        
        return result;
    }

    /**
     * Shows the progress indicator and starts the process's retrieve operation. The answer comes
     * back through onNotificationPosted, which hides the indicator again.
     */
    private void retrievePortfolioOperation() {
        PortfolioDetailProcess process = getProcess();
        
        if (process != null) {
            showProgressIndicator();
            
            process.invokeRetrievePortfolioOperation();
        }
    }
    
    /**
     * The progress indicator is hidden and the pull-to-refresh state closed for any notification,
     * whether or not it belongs to the portfolio request.
     */
    @Override
    protected void onNotificationPosted(String notification, Object info) {
        hideProgressIndicator();
        
        if (RetrievePortfolioJsonOperation.OPERATION_ID.equals(notification)) {
            // The payload is accepted only if it parses to a RetrievePortfolioJsonOperation. Any
            // other result is ignored apart from the cleanup at the top and bottom.
            JSONParser document = JSONParserResponse.getJSONParser(info);
            
            if (document instanceof RetrievePortfolioJsonOperation) {
                RetrievePortfolioJsonOperation response = (RetrievePortfolioJsonOperation) document;
                
                // Clears the process's record of the running operation, so isLoadingData no longer
                // blocks refresh or onResume.
                resetCurrentOperation(response);

                // processResponse decides whether the runnable runs. When it does, the list is
                // rebuilt from the updated portfolio and the title picks up the portfolio's
                // friendly name.
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        reconstructAdapter(true);

                        updateTitle();
                    }
                });
            }
        }

        // Runs on every path, so the pull-down spinner never stays open after a notification.
        refreshComplete();
    }
    
    /**
     * Sorts the accounts into three groups and totals each group's available balance. The first
     * matching test wins: personal or personal-on-currency, then credit or credit-on-currency,
     * then everything else. Example: A personal with 100, B credit with -50 and C matching neither
     * with a null balance give credit -50, personal 100 and other 0, each header over its own
     * rows.
     */
    protected void updateAdapterFromBankAccountList(final BankAccountList bankAccountList) {
        if (bankAccountList != null) {
            Tools.logLine(TAG, "Accounts:");
            
            int size = bankAccountList.getCount();
            
            Double totalPersonalBalance = 0D;
            Double totalCreditBalance = 0D;
            Double totalOtherBalance = 0D;
            BankAccount bankAccount;
            BankAccountList bankAccountListPersonal = new BankAccountList();
            BankAccountList bankAccountListCredit = new BankAccountList();
            BankAccountList bankAccountListOther = new BankAccountList();
            
            // Null accounts are skipped: they join no group and add nothing to any total.
            for (int i = 0; i < size; i++) {
                bankAccount = bankAccountList.getAccountAtPosition(i);
                
                if (bankAccount != null) {
                    // The personal test is checked first, so an account that also counts as credit
                    // goes into the personal group.
                    if (BankAccountUtils.isPersonal(bankAccount) || BankAccountUtils.isPersonalOnCurrency(bankAccount)) {
                        bankAccountListPersonal.addAccount(bankAccount);
                        Double balance = bankAccount.getAvailableBalance();

                        if (balance != null) {
                            totalPersonalBalance = totalPersonalBalance + balance;
                        }
                    }
                    else if (BankAccountUtils.isCredit(bankAccount) || BankAccountUtils.isCreditOnCurrency(bankAccount)) {
                        // A null available balance leaves the account listed but adds nothing to
                        // the group total.
                        bankAccountListCredit.addAccount(bankAccount);
                        Double balance = bankAccount.getAvailableBalance();

                        if (balance != null) {
                            totalCreditBalance = totalCreditBalance + balance;
                        }
                    }
                    else {
                        bankAccountListOther.addAccount(bankAccount);
                        Double balance = bankAccount.getAvailableBalance();

                        if (balance != null) {
                            totalOtherBalance = totalOtherBalance + balance;
                        }
                    }
                }
            }
            
            final int personalSize = bankAccountListPersonal.getCount();
            final int creditSize = bankAccountListCredit.getCount();
            final int otherSize = bankAccountListOther.getCount();
            
            // The credit header is put before the personal one. Each header passes its
            // ListViewHeaderOrder ordinal as its order value.
            if (creditSize > 0) {
                BankAccount[] accounts = bankAccountListCredit.getAccounts();
                
                if (accounts != null) {
                    // Totals are labelled with the main currency literal whatever the accounts'
                    // own currencies; the balances are added as plain numbers.
                    TitleWithAmountItem.SummaryHeader creditAccountsHeader = new TitleWithAmountItem.SummaryHeader(getString(R.string.credit_accounts), totalCreditBalance, Tools.getMainCurrencyLiteral(), ListViewHeaderOrder.CREDIT_ACCOUNTS.ordinal());
                    
                    adapter.put(creditAccountsHeader, accounts);
                }
            }
            
            if (personalSize > 0) {
                BankAccount[] accounts = bankAccountListPersonal.getAccounts();
                
                if (accounts != null) {
                    TitleWithAmountItem.SummaryHeader personalAccountsHeader = new TitleWithAmountItem.SummaryHeader(getString(R.string.accounts), totalPersonalBalance, Tools.getMainCurrencyLiteral(), ListViewHeaderOrder.PERSONAL_ACCOUNTS.ordinal());
                    
                    adapter.put(personalAccountsHeader, accounts);
                }
            }
            
            if (otherSize > 0) {
                BankAccount[] accounts = bankAccountListOther.getAccounts();
            
                if (accounts != null) {
                    TitleWithAmountItem.SummaryHeader otherAccountsHeader = new TitleWithAmountItem.SummaryHeader(getString(R.string.other_accounts), totalOtherBalance, Tools.getMainCurrencyLiteral(), ListViewHeaderOrder.OTHER_ACCOUNTS.ordinal());
                    
                    adapter.put(otherAccountsHeader, accounts);
                }
            }
        }
    }

    /**
     * Euroterm group: the header total is the sum of each item's capital on maturity, skipping
     * null items and null amounts.
     */
    private void updateAdapterFromEuroTermList(EurotermList eurotermList) {
        if (eurotermList != null && eurotermList.getCount() > 0) {
            int size = eurotermList.getCount();

            Double accumulatedBalance = 0D;
            Euroterm account;

            for (int i = 0; i < size; i++) {
                account = eurotermList.getEurotermAtPosition(i);

                if (account != null) {
                    // Capital on maturity is used here, whereas deposits and funds sum their
                    // current balance.
                    Double accountBalance = account.getCapitalOnMaturity();

                    if (accountBalance != null) {
                        accumulatedBalance = accumulatedBalance + accountBalance;
                    }
                }
            }

            if (size > 0) {
                TitleWithAmountItem.SummaryHeader accountsHeader = new TitleWithAmountItem.SummaryHeader(
                        getString(R.string.euroterms),
                        accumulatedBalance,
                        Tools.getMainCurrencyLiteral(),
                        ListViewHeaderOrder.EURO_TERM.ordinal()
                );
                adapter.put(accountsHeader, eurotermList.getEuroterms());
            }
        }
    }

    /**
     * GBP group under the ppas label, totalling accumulated savings. Example: savings of 1200.5
     * and null give a header total of 1200.5 over both rows.
     */
    private void updateAdapterFromGbpList(GbpList gbpList) {
        if (gbpList != null && gbpList.getCount() > 0) {
            int size = gbpList.getCount();

            Double accumulatedBalance = 0D;
            Gbp gbp;

            for (int i = 0; i < size; i++) {
                gbp = gbpList.getGbpAtPosition(i);

                if (gbp != null) {
                    Double gbpBalance = gbp.getAccumulatedSavings();

                    if (gbpBalance != null) {
                        accumulatedBalance += gbpBalance;
                    }
                }
            }

            if (size > 0) {
                TitleWithAmountItem.SummaryHeader accountsHeader = new TitleWithAmountItem.SummaryHeader(
                        getString(R.string.ppas),
                        accumulatedBalance,
                        Tools.getMainCurrencyLiteral(),
                        ListViewHeaderOrder.GBP.ordinal()
                );
                adapter.put(accountsHeader, gbpList.getGbps());
            }
        }
    }

    /**
     * ISSP group under the pias label, totalling accumulated savings in the same way as the GBP
     * group.
     */
    private void updateAdapterFromIsspList(IsspList isspList) {
        if (isspList != null && isspList.getCount() > 0) {
            int size = isspList.getCount();

            Double accumulatedBalance = 0D;
            Issp issp;

            for (int i = 0; i < size; i++) {
                issp = isspList.getIsspAtPosition(i);

                if (issp != null) {
                    Double isspBalance = issp.getAccumulatedSavings();

                    if (isspBalance != null) {
                        accumulatedBalance += isspBalance;
                    }
                }
            }

            if (size > 0) {
                TitleWithAmountItem.SummaryHeader accountsHeader = new TitleWithAmountItem.SummaryHeader(
                        getString(R.string.pias),
                        accumulatedBalance,
                        Tools.getMainCurrencyLiteral(),
                        ListViewHeaderOrder.ISSP.ordinal()
                );
                adapter.put(accountsHeader, isspList.getIssps());
            }
        }
    }

    /**
     * Annuity group: the header shows the sum of premiums invested, not a current value, skipping
     * nulls.
     */
    private void updateAdapterFromAnnuityList(AnnuityList annuityList) {
        if (annuityList != null && annuityList.getCount() > 0) {
            int size = annuityList.getCount();

            Double investedCapital = 0D;
            Annuity annuity;

            for (int i = 0; i < size; i++) {
                annuity = annuityList.getAnnuityAtPosition(i);

                if (annuity != null) {
                    Double accountBalance = annuity.getPremiumInvested();

                    if (accountBalance != null) {
                        investedCapital = investedCapital + accountBalance;
                    }
                }
            }

            if (size > 0) {
                TitleWithAmountItem.SummaryHeader accountsHeader = new TitleWithAmountItem.SummaryHeader(
                        getString(R.string.annuities),
                        investedCapital,
                        Tools.getMainCurrencyLiteral(),
                        ListViewHeaderOrder.ANNUITY.ordinal()
                );
                adapter.put(accountsHeader, annuityList.getAnnuities());
            }
        }
    }

    /**
     * Stock account group, totalling current balances and logging each account's formatted number.
     */
    private void updateAdapterFromStockAccountList(StockAccountList stockAccountList) {
        if ((stockAccountList != null) && (stockAccountList.getCount() > 0)) {
            Tools.logLine(TAG, "Stock Accounts:");
            
            int size = stockAccountList.getCount();
            
            Double accumulatedBalance = 0D;
            StockAccount stockAccount;
            
            for (int i = 0; i < size; i++) {
                stockAccount = stockAccountList.getStockAccountAtPosition(i);
                
                if (stockAccount != null) {
                    Double stockAccountBalance = stockAccount.getCurrentBalance();
                    
                    if (stockAccountBalance != null) {
                        accumulatedBalance = accumulatedBalance + stockAccountBalance;
                    }
                    
                    // Logging is only a trace and does not affect the list.
                    Tools.logLine(TAG, "Stock Account: " + stockAccount.getFormattedNumber());
                }
            }
            
            if (size > 0) {
                TitleWithAmountItem.SummaryHeader stockAccountsHeader = new TitleWithAmountItem.SummaryHeader(getString(R.string.stock_accounts), accumulatedBalance, Tools.getMainCurrencyLiteral(), ListViewHeaderOrder.STOCK_ACCOUNT.ordinal());
                
                adapter.put(stockAccountsHeader, stockAccountList.getStockAccounts());
            }
        }
    }
    
    /**
     * Company group, totalling each company's equity. An empty list is handled by the size check
     * further down, not by this first test.
     */
    private void updateAdapterFromCompanyList(CompanyList companyList) {
        if (companyList != null) {
            Tools.logLine(TAG, "Companies:");
            
            int size = companyList.getCount();
            
            Double accumulatedBalance = 0D;
            Company company;
            
            for (int i = 0; i < size; i++) {
                company = companyList.getCompanyAtPosition(i);
                
                if (company != null) {
                    Double companyBalance = company.getEquity();
                    
                    if (companyBalance != null) {
                        accumulatedBalance = accumulatedBalance + companyBalance;
                    }
                    
                    Tools.logLine(TAG, "Company: " + company.getName());
                }
            }
            
            // With zero companies no header is put, so an empty but non-null list adds nothing.
            if (size > 0) {
                TitleWithAmountItem.SummaryHeader accountsHeader = new TitleWithAmountItem.SummaryHeader(getString(R.string.companies), accumulatedBalance, Tools.getMainCurrencyLiteral(), ListViewHeaderOrder.COMPANY.ordinal());
                
                adapter.put(accountsHeader, companyList.getCompanies());
            }
        }
    }
    
    /**
     * Deposit group, totalling current balances and logging each deposit's formatted number.
     */
    private void updateAdapterFromDepositList(DepositList depositList) {
        if ((depositList != null) && (depositList.getCount() > 0)) {
            Tools.logLine(TAG, "Deposits:");
            
            int size = depositList.getCount();
            
            Double accumulatedBalance = 0D;
            Deposit deposit;
            
            for (int i = 0; i < size; i++) {
                deposit = depositList.getDepositAtPosition(i);
                
                if (deposit != null) {
                    Double depositBalance = deposit.getCurrentBalance();
                    
                    if (depositBalance != null) {
                        accumulatedBalance = accumulatedBalance + depositBalance;
                    }
                    
                    Tools.logLine(TAG, "Deposit: " + deposit.getFormattedNumber());
                }
            }
            
            if (size > 0) {
                TitleWithAmountItem.SummaryHeader accountsHeader = new TitleWithAmountItem.SummaryHeader(getString(R.string.deposits), accumulatedBalance, Tools.getMainCurrencyLiteral(), ListViewHeaderOrder.DEPOSIT.ordinal());
                
                adapter.put(accountsHeader, depositList.getDeposits());
            }
        }
    }
    
    /**
     * Fund group under the investment funds label, totalling current balances.
     */
    private void updateAdapterFromFundList(FundList fundList) {
        if ((fundList != null) && (fundList.getCount() > 0)) {
            Tools.logLine(TAG, "Funds:");
            
            int size = fundList.getCount();
            
            Double accumulatedBalance = 0D;
            Fund fund;

            for (int i = 0; i < size; i++) {
                fund = fundList.getFundAtPosition(i);
                
                if (fund != null) {
                    Double fundBalance = fund.getCurrentBalance();
                    
                    if (fundBalance != null) {
                        accumulatedBalance = accumulatedBalance + fundBalance;
                    }
                }
            }
            
            if (size > 0) {
                TitleWithAmountItem.SummaryHeader accountsHeader = new TitleWithAmountItem.SummaryHeader(getString(R.string.investment_funds), accumulatedBalance, Tools.getMainCurrencyLiteral(), ListViewHeaderOrder.FUND.ordinal());
                
                adapter.put(accountsHeader, fundList.getFunds());
            }
        }
    }

    /**
     * Pension plan group, totalling consolidated rights rather than a current balance.
     */
    private void updateAdapterFromPensionPlanList(PensionPlanList pensionPlanList) {
        if ((pensionPlanList != null) && (pensionPlanList.getCount() > 0)) {
            Tools.logLine(TAG, "Retirement Plans:");
            
            Double accumulatedBalance = 0D;

            int size = pensionPlanList.getCount();
            PensionPlan pensionPlan;
            
            for (int i = 0; i < size; i++) {
                pensionPlan = pensionPlanList.getPensionPlanAtPosition(i);
                
                if (pensionPlan != null) {
                    Double pensionPlanBalance = pensionPlan.getConsolidatedRights();
                    
                    if (pensionPlanBalance != null) {
                        accumulatedBalance = accumulatedBalance + pensionPlanBalance;
                    }
                    
                    Tools.logLine(TAG, "Retirement Plan: " + pensionPlan.getFormattedNumber());
                }
            }
            
            if (size > 0) {
                TitleWithAmountItem.SummaryHeader accountsHeader = new TitleWithAmountItem.SummaryHeader(getString(R.string.pension_plans_epsv), accumulatedBalance, Tools.getMainCurrencyLiteral(), ListViewHeaderOrder.PENSION_PLAN.ordinal());
                
                adapter.put(accountsHeader, pensionPlanList.getPensionPlans());
            }
        }
    }

    /**
     * Opens the detail screen for the tapped product. A new detail process is created from the
     * product id, and its id is handed to the matching fragment. Headers, the summary panel, the
     * placeholder and the footer are none of the product types, so taps on them do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is resolved through the list's own adapter, not through the field. Once a
        // footer is added, the list wraps the adapter, and that wrapper's positions match the ones
        // passed in here.
        ListAdapter adapter = (this.listView != null) ? this.listView.getAdapter() : null;
        Object item = (adapter != null) ? adapter.getItem(position) : null;
        
        if (item instanceof BankAccount) {
            BankAccount bankAccount = (BankAccount) item;
            
            String accountId = bankAccount.getProductId();

            BankAccount.BankAccountTransactionsCapabilities capabilities = bankAccount.getTransferCapabilities();
            // Navigation happens only when the product has capabilities and they allow a detail
            // consult. A product without capabilities is shown but cannot be opened.
            boolean isClickable = capabilities != null && capabilities.getAllowsDetailConsult();

            if (isClickable) {
                // A fresh process is built for each tap. The fragment receives only its id, and
                // the detail data is looked up through that process.
                AccountDetailProcess process = AccountDetailProcess.newInstance(getActivity(), accountId);
                AccountDetailFragment accountDetailFragment = AccountDetailFragment.newInstance(process.getId());
                navigateToFragment(accountDetailFragment);
            }
        }
        else if (item instanceof Fund) {
            Fund fund = (Fund) item;
            
            String fundId = fund.getProductId();

            Fund.FundTransactionsCapabilities capabilities = fund.getTransferCapabilities();
            boolean isClickable = capabilities != null && capabilities.getAllowsDetailConsult();

            if (isClickable) {
                FundDetailProcess process = FundDetailProcess.newInstance(getActivity(), fundId);
                FundDetailFragment fundDetailFragment = FundDetailFragment.newInstance(process.getId());
                navigateToFragment(fundDetailFragment);
            }
        }
        else if (item instanceof PensionPlan) {
            PensionPlan pensionPlan = (PensionPlan) item;
            
            String pensionPlanId = pensionPlan.getProductId();

            PensionPlan.PensionPlanTransactionsCapabilities capabilities = pensionPlan.getTransferCapabilities();
            boolean isClickable = capabilities != null && capabilities.getAllowsDetailConsult();

            if (isClickable) {
                PensionPlanDetailProcess process = PensionPlanDetailProcess.newInstance(getActivity(), pensionPlanId);
                PensionPlanDetailFragment pensionPlanDetailFragment = PensionPlanDetailFragment.newInstance(process.getId());
                navigateToFragment(pensionPlanDetailFragment);
            }
        }
        else if (item instanceof Deposit) {
            final Deposit deposit = (Deposit) item;
            
            String depositId = deposit.getProductId();

            Deposit.DepositTransactionsCapabilities capabilities = deposit.getTransferCapabilities();
            boolean isClickable = capabilities != null && capabilities.getAllowsDetailConsult();

            if (isClickable) {
                DepositDetailProcess process = DepositDetailProcess.newInstance(getActivity(), depositId);
                DepositDetailFragment depositDetailFragment = DepositDetailFragment.newInstance(process.getId());
                navigateToFragment(depositDetailFragment);
            }
        }
        else if (item instanceof Company) {
            Company company = (Company) item;
            
            String companyProductId = company.getProductId();

            // Companies read their capabilities through getTransactionCapabilites, while every
            // other product type uses getTransferCapabilities.
            Company.CompanyTransactionsCapabilities capabilities = company.getTransactionCapabilites();
            boolean isClickable = capabilities != null && capabilities.getAllowsDetailConsult();

            if (isClickable) {
                CompanyDetailProcess process = CompanyDetailProcess.newInstance(getActivity(), companyProductId);
                CompanyDetailFragment companyDetailFragment = CompanyDetailFragment.newInstance(process.getId());
                navigateToFragment(companyDetailFragment);
            }
        }
        else if (item instanceof Euroterm) {
            Euroterm euroterm = (Euroterm) item;

            String eurotermId = euroterm.getProductId();

            Euroterm.EurotermTransactionsCapabilities capabilities = euroterm.getTransferCapabilities();
            boolean isClickable = capabilities != null && capabilities.getAllowsDetailConsult();

            if (isClickable) {
                EurotermDetailProcess process = EurotermDetailProcess.newInstance(getActivity(), eurotermId);
                EurotermDetailFragment eurotermDetailFragment = EurotermDetailFragment.newInstance(process.getId());
                navigateToFragment(eurotermDetailFragment);
            }
        }
        else if (item instanceof Gbp) {
            Gbp gbp = (Gbp) item;

            String gbpId = gbp.getProductId();

            Gbp.GbpTransactionsCapabilities capabilities = gbp.getTransferCapabilities();
            boolean isClickable = capabilities != null && capabilities.getAllowsDetailConsult();

            if (isClickable) {
                GbpDetailProcess process = GbpDetailProcess.newInstance(getActivity(), gbpId);
                GbpDetailFragment gbpDetailFragment = GbpDetailFragment.newInstance(process.getId());
                navigateToFragment(gbpDetailFragment);
            }
        }
        else if (item instanceof Issp) {
            Issp issp = (Issp) item;

            String isspId = issp.getProductId();

            Issp.IsspTransactionsCapabilities capabilities = issp.getTransferCapabilities();
            boolean isClickable = capabilities != null && capabilities.getAllowsDetailConsult();

            if (isClickable) {
                IsspDetailProcess process = IsspDetailProcess.newInstance(getActivity(), isspId);
                IsspDetailFragment isspDetailFragment = IsspDetailFragment.newInstance(process.getId());
                navigateToFragment(isspDetailFragment);
            }
        }
        else if (item instanceof Annuity) {
            Annuity annuity = (Annuity) item;
            String annuityId = annuity.getProductId();

            Annuity.AnnuityTransactionsCapabilities capabilities = annuity.getTransferCapabilities();
            boolean isClickable = capabilities != null && capabilities.getAllowsDetailConsult();

            if (isClickable) {
                AnnuityDetailProcess process = AnnuityDetailProcess.newInstance(getActivity(), annuityId);
                AnnuityDetailFragment annuityDetailFragment = AnnuityDetailFragment.newInstance(process.getId());
                navigateToFragment(annuityDetailFragment);
            }
        }
    }

    /**
     * Turns headers and product rows into views. The summary and empty headers are recognised by
     * identity against the fragment's fields. Every other header is a group header.
     */
    class PortfolioDetailFragmentAdapter extends HeaderAdapter<TitleWithAmountItem.SummaryHeader, Product> {

        /**
         * Three header kinds: the summary panel filled from the current portfolio, the 'no
         * products' message, and group headers that show the title and total.
         */
        @Override
        protected View getHeaderView(TitleWithAmountItem.SummaryHeader header, int nHeader, int position, View convertView, ViewGroup parent) {
            View result = convertView;
            
            if (header == productSummaryHeader) {
                // The summary view is always inflated anew, never recycled
                result = Pnl13Item.inflateView(getActivity(), null);
               
               // getPortfolio may return null before the first load. Pnl13Item.setData is then
               // given null.
               Portfolio portfolio = getPortfolio();
               Pnl13Item.setData(result, portfolio);
            }
            else if (header == emptySummaryHeader) {
                // A recycled view is reused only when Mdl14Item says it can manage it. Otherwise a
                // header of another kind could be rebound with the wrong layout.
                if (convertView == null || !Mdl14Item.canManageView(result)) {
                    result = Mdl14Item.inflateView(getActivity(), parent);
                }
                
                String title = getString(R.string.portfolio_with_out_products);
                Mdl14Item.setData(result, title, R.drawable.icn_t_iconlib_m03_k3_xl);
            }
            else {
                // Group headers reuse convertView under the same canManageView rule, then show the
                // header's title, total and currency literal.
                if (convertView == null || !HeaderSubHomeItem.canManageView(result)) {
                    result = HeaderSubHomeItem.inflateView(getActivity(), parent);
                }
                
                HeaderSubHomeItem.setData(result, header);
            }
            
            return result;
        }

        /**
         * Every product type shares the ProductItem layout and only calls the setData overload for
         * its own class. The ten checks have to stay in step with the types that the update
         * helpers put into the adapter.
         */
        @Override
        protected View getRowView(Product row, int nHeader, int position, View convertView, ViewGroup parent) {
            View result = convertView;
            
            // The recycled view is kept only when ProductItem can manage it, so a header view is
            // never bound as a product row.
            if (row instanceof BankAccount) {
                if (convertView == null || !ProductItem.canManageView(result)) {
                    result = ProductItem.inflateView(getActivity(), parent);
                }
                
                ProductItem.setData(result, (BankAccount) row);
            }
            else if (row instanceof StockAccount) {
                if (convertView == null || !ProductItem.canManageView(result)) {
                    result = ProductItem.inflateView(getActivity(), parent);
                }
                
                ProductItem.setData(result, (StockAccount) row);
            }
            else if (row instanceof Fund) {
                if (convertView == null || !ProductItem.canManageView(result)) {
                    result = ProductItem.inflateView(getActivity(), parent);
                }
                
                ProductItem.setData(result, (Fund) row);
            }
            else if (row instanceof PensionPlan) {
                if (convertView == null || !ProductItem.canManageView(result)) {
                    result = ProductItem.inflateView(getActivity(), parent);
                }
                
                ProductItem.setData(result, (PensionPlan) row);
            }
            else if (row instanceof Deposit) {
                if (convertView == null || !ProductItem.canManageView(result)) {
                    result = ProductItem.inflateView(getActivity(), parent);
                }
                
                ProductItem.setData(result, (Deposit) row);
            }
            else if (row instanceof Company) {
                if (convertView == null || !ProductItem.canManageView(result)) {
                    result = ProductItem.inflateView(getActivity(), parent);
                }
                
                ProductItem.setData(result, (Company) row);
            }
            else if (row instanceof Euroterm) {
                if (convertView == null || !ProductItem.canManageView(result)) {
                    result = ProductItem.inflateView(getActivity(), parent);
                }

                ProductItem.setData(result, (Euroterm) row);
            }
            else if (row instanceof Gbp) {
                if (convertView == null || !ProductItem.canManageView(result)) {
                    result = ProductItem.inflateView(getActivity(), parent);
                }

                ProductItem.setData(result, (Gbp) row);
            }
            else if (row instanceof Issp) {
                if (convertView == null || !ProductItem.canManageView(result)) {
                    result = ProductItem.inflateView(getActivity(), parent);
                }

                ProductItem.setData(result, (Issp) row);
            }
            else if (row instanceof Annuity) {
                if (convertView == null || !ProductItem.canManageView(result)) {
                    result = ProductItem.inflateView(getActivity(), parent);
                }

                ProductItem.setData(result, (Annuity) row);
            }

            // A row of any other type gets convertView back unchanged.
            return result;
        }
    }


    /**
     * Each header passes one of these ordinals as its order value. The declared order runs:
     * summary, empty view, personal, credit, other accounts, then stocks, companies, deposits,
     * funds, pension plans, GBP, ISSP, Euroterm and annuities.
     */
    enum ListViewHeaderOrder {
        PRODUCT_SUMMARY,
        EMPTY_VIEW,
        PERSONAL_ACCOUNTS,
        CREDIT_ACCOUNTS,
        OTHER_ACCOUNTS,
        STOCK_ACCOUNT,
        COMPANY,
        DEPOSIT,
        FUND,
        /**
         * Reordering these constants changes the order value of every header that uses them.
         */
        PENSION_PLAN ,
        GBP, ISSP, EURO_TERM, ANNUITY
    }
}
