/*
 * Lists a portfolio's asset positions grouped into sections by investment type, sector, currency
 * and area, beneath a portfolio summary panel. The data lives in the shared
 * PortfolioDetailProcess. onResume either asks the process to retrieve the assets or, if it
 * already holds them, rebuilds the adapter, and pull-to-refresh clears them and requests them
 * again. When the retrieve notification arrives, the adapter is rebuilt from the process's
 * PortfolioInvestmentList. An empty-state panel is added when no section has rows and nothing is
 * loading. Tapping a position stores its list type and index in the process and opens the asset
 * detail fragment for the same process.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.HeaderAdapter;
import com.rensatec.buzz.commons.ui.components.PullDownListView;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.Lst02Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl01Item;
import com.rensatec.buzz.commons.ui.components.items.ProductItem;
import com.rensatec.buzz.commons.ui.components.items.TitleWithAmountItem;
import com.rensatec.buzz.model.Portfolio;
import com.rensatec.buzz.model.PortfolioAssetsSummary;
import com.rensatec.buzz.model.PortfolioAssetsSummaryList;
import com.rensatec.buzz.model.PortfolioInvestmentList;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.PortfolioUtils;
import com.rensatec.buzz.modules.savings_investments.operations.RetrievePortfolioAssetsJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.PortfolioDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

/**
 * Portfolio positions
 */
public class PortfolioShowPositionsFragment extends
        SavingsAndInvestmentsBaseProcessFragment<PortfolioDetailProcess> implements AdapterView.OnItemClickListener {

    public static final String TAG = PortfolioShowPositionsFragment.class.getName();

    /**
     * Headers are SummaryHeader objects and rows are plain objects. The two fixed headers are
     * recognised by reference against the fragment's fields, and every other header is drawn as a
     * section title.
     */
    class PortfolioShowPositionsFragmentAdapter extends
            HeaderAdapter<TitleWithAmountItem.SummaryHeader, Object> {

        @Override
        protected View getHeaderView(TitleWithAmountItem.SummaryHeader header, int roundHeader,
                                     int groupPosition, View convertView, ViewGroup parent) {
            View headerView = convertView;
            // Compared by reference, which works because the two fixed headers are created once
            // and reused. Section headers are new objects on each rebuild, so they fall through to
            // the last branch.
            if (header == portfolioSummaryHeader) {
                // The summary panel is inflated fresh on every call, with no parent and no reuse
                // of convertView, and is bound to the current portfolio.
                headerView = Pnl01Item.inflateView(getActivity(), null);
                Portfolio portfolio = getPortfolio();
                Pnl01Item.setData(headerView, portfolio);

            } else if (header == emptySummaryHeader) {
                // A recycled view is reused only when Mdl14Item says it can manage it; otherwise a
                // new empty-state view is inflated.
                if (convertView == null  || !Mdl14Item.canManageView(headerView)) {
                    headerView = Mdl14Item.inflateView(getActivity(), parent);
                }
                Mdl14Item.setData(headerView, getString(R.string.portfolio_with_out_assets),
                        R.drawable.icn_t_iconlib_m03_k3_xl);
            } else {
                // Section titles, used for every header other than the two fixed ones.
                if (convertView == null  || !TitleWithAmountItem.canManageView(headerView)) {
                    headerView = HeaderSubHomeItem.inflateView(getActivity(), parent);
                }
                HeaderSubHomeItem.setData(headerView, header);
            }
            return headerView;
        }

        @Override
        protected View getRowView(Object product, int roundHeader, int groupPosition, View convertView, ViewGroup parent) {
            View rowView = convertView;

            // Only PortfolioAssetsSummary rows are bound; for any other item the view passed in is
            // returned unchanged.
            if (product instanceof PortfolioAssetsSummary) {
                if (convertView == null || !ProductItem.canManageView(rowView)) {
                    rowView = Lst02Item.inflateView(getActivity(), parent);
                }
                PortfolioAssetsSummary portfolioAssetsSummary = (PortfolioAssetsSummary) product;
                Lst02Item.setData(rowView, portfolioAssetsSummary);
            }

            return rowView;
        }
    }

    /**
     * The constants are used only for their ordinals, passed as the last SummaryHeader argument:
     * PRODUCT_SUMMARY gives 0, EMPTY_VIEW 1, INVESTMENT_TYPE 2, ASSETS_SECTOR 3, ASSETS_ZONA 4 and
     * ASSETS_CURRENCY 5. Reordering the constants changes these numbers.
     */
    enum ListViewHeaderOrder {
        PRODUCT_SUMMARY,
        EMPTY_VIEW,
        INVESTMENT_TYPE,
        ASSETS_SECTOR,
        ASSETS_ZONA,
        ASSETS_CURRENCY
    }

    @ViewById(R.id.listView)
    private PullDownListView listView;
    /**
     * Created in onCreate, before any view exists, and attached to the list in onViewCreated, so
     * it outlives a recreated view.
     */
    private PortfolioShowPositionsFragmentAdapter adapter;
    /**
     * Both fixed headers are created lazily once and then reused, which lets getHeaderView
     * recognise them by reference.
     */
    private TitleWithAmountItem.SummaryHeader portfolioSummaryHeader;
    private TitleWithAmountItem.SummaryHeader emptySummaryHeader;

    /**
     * Creates the fragment bound to the given process.
     *
     * @param processId the ID of the process the fragment works with
     * @return a new fragment instance
     */
    public static PortfolioShowPositionsFragment newInstance(String processId) {
        return newInstance(PortfolioShowPositionsFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The summary header is put right away, so the list shows the portfolio panel even before
        // any asset data arrives.
        adapter = new PortfolioShowPositionsFragmentAdapter();
        addSummaryHeaderToAdapter();
    }

    @Override
    public void onResume() {
        // While the process is loading nothing is started here; the pending notification rebuilds
        // the list when it arrives.
        PortfolioDetailProcess process = getProcess();
        if (process != null) {
            boolean isDataLoading = process.isLoadingData();
            if (!isDataLoading) {
                // Retrieval is needed only when the process holds no investment list. A list that
                // is held but empty counts as loaded and is simply shown.
                if (requiresPortfolioAssetsRetrieval()) {
                    retrievePortfolioAssetsOperation();
                } else {
                    reconstructAdapter(true);
                }
            }
        }

        super.onResume();
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_portfolio_show_positions;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter and click listener are set before the base class's onViewCreated runs.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        super.onViewCreated(view, savedInstanceState);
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
        // An empty title is shown while no portfolio is available.
        String title = "";

        Portfolio portfolio = getPortfolio();
        if (portfolio != null) {
            title = PortfolioUtils.getFriendlyName(portfolio);
        }

        return title;
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    protected boolean isRefreshable() {
        // Refresh is offered only when a process exists and is not already loading.
        PortfolioDetailProcess process = getProcess();
        return process != null && !process.isLoadingData();
    }

    @Override
    protected void refresh() {
        PortfolioDetailProcess process = getProcess();
        if (process != null) {
            boolean isDataLoading = process.isLoadingData();

            if (!isDataLoading) {
                // Cached assets are cleared and the list rebuilt once the request is sent, so
                // old positions are gone while the new ones load, and the empty-state view is
                // held back while they do.
                process.clearPortfolioAssetsData();
                retrievePortfolioAssetsOperation();
                reconstructAdapter(true);
            }
        }
    }

    private Portfolio getPortfolio() {
        PortfolioDetailProcess process = getProcess();
        return process != null ? process.getPortfolio() : null;
    }

    /**
     * Returns the process's summary list of the given type, or null when there is no process or no
     * investment list.
     */
    private PortfolioAssetsSummaryList getPortfolioAssetsSummaryList(PortfolioAssetsSummaryList.PortfolioAssetsSummaryListType portfolioAssetsSummaryListType) {
        PortfolioAssetsSummaryList portfolioAssetsSummaryList = null;

        PortfolioDetailProcess process = getProcess();
        PortfolioInvestmentList portfolioInvestmentList = process != null ? process.getPortfolioInvestmentList() : null;
        if (portfolioInvestmentList != null) {
            portfolioAssetsSummaryList = portfolioInvestmentList.getSummaryList(portfolioAssetsSummaryListType);
        }

        return portfolioAssetsSummaryList;
    }

    /**
     * Rebuilds the list from scratch. It clears the adapter and re-adds the summary panel, then
     * adds one section per non-empty summary list in the order investment type, sector, currency
     * and area. It adds the empty panel when no section was added and nothing is loading. Without
     * a toolbox or an adapter the list is left untouched.
     */
    private void reconstructAdapter(boolean notify) {
        ToolBox toolBox = getToolBox();

        if (toolBox == null || adapter == null) {
            return;
        }

        adapter.clear();
        addSummaryHeaderToAdapter();

        boolean dataAdded = false;

        PortfolioDetailProcess process = getProcess();
        PortfolioInvestmentList portfolioInvestmentList = process != null ? process.getPortfolioInvestmentList() : null;
        if (portfolioInvestmentList != null) {

            PortfolioAssetsSummaryList portfolioAssetsSummaryInvestmentTypeList = portfolioInvestmentList.getSummaryList(
                    PortfolioAssetsSummaryList.PortfolioAssetsSummaryListType.INVESTMENT_TYPE);
            PortfolioAssetsSummaryList portfolioAssetsSummarySectorList = portfolioInvestmentList.getSummaryList(
                    PortfolioAssetsSummaryList.PortfolioAssetsSummaryListType.SECTOR);
            PortfolioAssetsSummaryList portfolioAssetsSummaryCurrencyList = portfolioInvestmentList.getSummaryList(
                    PortfolioAssetsSummaryList.PortfolioAssetsSummaryListType.CURRENCY);
            PortfolioAssetsSummaryList portfolioAssetsSummaryZoneList = portfolioInvestmentList.getSummaryList(
                    PortfolioAssetsSummaryList.PortfolioAssetsSummaryListType.AREA);

            updateAdapterFromAssetsSummariesList(portfolioAssetsSummaryInvestmentTypeList);
            updateAdapterFromAssetsSummariesList(portfolioAssetsSummarySectorList);
            updateAdapterFromAssetsSummariesList(portfolioAssetsSummaryCurrencyList);
            updateAdapterFromAssetsSummariesList(portfolioAssetsSummaryZoneList);

            // True when any of the four lists is non-null with getCount above zero. For example,
            // counts of 0, 0, 3 and 0 give true, so the empty panel is skipped.
            dataAdded |= portfolioAssetsSummaryInvestmentTypeList != null
                    && portfolioAssetsSummaryInvestmentTypeList.getCount() > 0;
            dataAdded |= portfolioAssetsSummarySectorList != null
                    && portfolioAssetsSummarySectorList.getCount() > 0;
            dataAdded |= portfolioAssetsSummaryCurrencyList != null
                    && portfolioAssetsSummaryCurrencyList.getCount() > 0;
            dataAdded |= portfolioAssetsSummaryZoneList != null
                    && portfolioAssetsSummaryZoneList.getCount() > 0;
        }

        // With no process, or while data is loading, the empty panel is held back even though
        // nothing was added, so a pending load does not show the no-assets message.
        if (!dataAdded && process != null && !process.isLoadingData()) {
            addEmptyViewToAdapter();
        }

        // Passing false skips notifyDataSetChanged; every call in this class passes true.
        if (notify) {
            adapter.notifyDataSetChanged();
        }
    }

    private void addSummaryHeaderToAdapter() {
        if (portfolioSummaryHeader == null) {
            // The empty title and 0.0 amount are placeholders. The panel's content is drawn from
            // the portfolio by Pnl01Item, not from this header.
            portfolioSummaryHeader = new TitleWithAmountItem.SummaryHeader("", 0.0, "", ListViewHeaderOrder.PRODUCT_SUMMARY.ordinal());
        }
        // An empty Product array gives a header with no rows beneath it.
        adapter.put(portfolioSummaryHeader, new Product[0]);
    }

    private void addEmptyViewToAdapter() {
        if (emptySummaryHeader == null) {
            emptySummaryHeader = new TitleWithAmountItem.SummaryHeader("", 0.0, "", ListViewHeaderOrder.EMPTY_VIEW.ordinal());
        }
        adapter.put(emptySummaryHeader, new Product[0]);
    }

    private boolean requiresPortfolioAssetsRetrieval() {
        boolean requiresRetrieval = true;

        PortfolioDetailProcess process = getProcess();
        if (process != null) {
            PortfolioInvestmentList portfolioInvestmentList = process.getPortfolioInvestmentList();
            if (portfolioInvestmentList != null) {
                requiresRetrieval = false;
            }
        }

        return requiresRetrieval;
    }

    /**
     * Progress is shown before the request, and the result comes back through
     * onNotificationPosted. With no process nothing is requested.
     */
    private void retrievePortfolioAssetsOperation() {
        PortfolioDetailProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();
            process.invokeRetrievePortfolioAssetsOperation();
        }
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object response) {
        // Hidden for every notification, before its ID is checked.
        hideProgressIndicator();

        if (RetrievePortfolioAssetsJsonOperation.OPERATION_ID.equals(notificationId)) {
            JSONParser document = JSONParserResponse.getJSONParser(response);
            if (document instanceof RetrievePortfolioAssetsJsonOperation) {
                final RetrievePortfolioAssetsJsonOperation operation = (RetrievePortfolioAssetsJsonOperation) document;
                resetCurrentOperation(operation);

                processResponse(operation, new Runnable() {
                    @Override
                    public void run() {
                        // The rebuild runs inside processResponse's runnable, and this code does
                        // not test the operation for errors first.
                        reconstructAdapter(true);
                    }
                });
            }
        }

        // Called for every notification whatever its ID, so a pull-to-refresh always ends once any
        // response arrives.
        refreshComplete();
    }

    /**
     * Builds one section by copying the list's entries into an array and choosing a title and
     * ordinal by the list's type. A null list, a count of zero or a null type adds nothing. For
     * example, a CURRENCY list with 3 entries adds a header titled with the currency string,
     * ordinal 5, over 3 rows.
     */
    private void updateAdapterFromAssetsSummariesList(PortfolioAssetsSummaryList assetsSummaryInvestmentTypeList) {
        if (assetsSummaryInvestmentTypeList != null) {
            int assetsSummaryCount = assetsSummaryInvestmentTypeList.getPortfolioAssetsSummaryCount();
            if (assetsSummaryCount > 0) {
                PortfolioAssetsSummary[] assetsSummaryList = new PortfolioAssetsSummary[assetsSummaryCount];
                for (int i = 0; i < assetsSummaryCount; i++) {
                    assetsSummaryList[i] = assetsSummaryInvestmentTypeList.getPortfolioAssetsSummaryAtPosition(i);
                }

                TitleWithAmountItem.SummaryHeader summaryHeader = null;

                PortfolioAssetsSummaryList.PortfolioAssetsSummaryListType portfolioAssetsSummaryListType = assetsSummaryInvestmentTypeList.getType();

                if (portfolioAssetsSummaryListType != null) {
                    switch (portfolioAssetsSummaryListType) {
                        case INVESTMENT_TYPE:
                            summaryHeader = new TitleWithAmountItem.SummaryHeader(getString(R.string.portfolio_asset_summary_by_investment_type), null, null, ListViewHeaderOrder.INVESTMENT_TYPE.ordinal());
                            break;

                        case CURRENCY:
                            summaryHeader = new TitleWithAmountItem.SummaryHeader(getString(R.string.portfolio_asset_summary_by_currency), null, null, ListViewHeaderOrder.ASSETS_CURRENCY.ordinal());
                            break;

                        case SECTOR:
                            summaryHeader = new TitleWithAmountItem.SummaryHeader(getString(R.string.portfolio_asset_summary_by_sector), null, null, ListViewHeaderOrder.ASSETS_SECTOR.ordinal());
                            break;

                        case AREA:
                            summaryHeader = new TitleWithAmountItem.SummaryHeader(getString(R.string.portfolio_asset_summary_by_zone), null, null, ListViewHeaderOrder.ASSETS_ZONA.ordinal());
                            break;
                    }
                }

                if (summaryHeader != null) {
                    adapter.put(summaryHeader, assetsSummaryList);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Headers and anything that is not a PortfolioAssetsSummary are ignored.
        Object object = adapter.getItem(position);
        if (object instanceof PortfolioAssetsSummary) {
            PortfolioAssetsSummary portfolioAssetsSummary = (PortfolioAssetsSummary) object;
            PortfolioAssetsSummaryList.PortfolioAssetsSummaryListType sourceList = portfolioAssetsSummary.getListType();
            // The source list is found again through the type stored on the tapped summary.
            PortfolioAssetsSummaryList portfolioAssetsSummaryList = getPortfolioAssetsSummaryList(sourceList);
            if (portfolioAssetsSummaryList != null) {
                PortfolioDetailProcess process = getProcess();
                if (process != null) {
                    // The summary's index within its source list and the list's type are both
                    // stored in the process before navigating. The new fragment is bound to the
                    // same process ID.
                    int index = portfolioAssetsSummaryList.getPortfolioAssetsSummaryPosition(portfolioAssetsSummary);
                    process.setSelectedPortfolioAssetSummaryListType(sourceList);
                    process.setSelectedPortfolioAssetSummaryIndex(index);

                    PortfolioAssetsFragment portfolioAssetsFragment = PortfolioAssetsFragment.newInstance(process.getId());
                    navigateToFragment(portfolioAssetsFragment);
                }
            }
        }
    }
}
