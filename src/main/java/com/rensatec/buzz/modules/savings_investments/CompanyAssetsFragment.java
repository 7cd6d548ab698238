/*
 * Shows the assets a company holds for the asset type chosen in a CompanyDetailProcess, as a
 * sectioned list with a summary panel first and, for types other than alternative investment and
 * cash, one titled section per asset header. On resume it checks whether data for that type is
 * already held (in the process's category map or the session company's details) and either asks
 * the process to fetch it behind a progress indicator or rebuilds the list at once. Any posted
 * notification then hides the indicator and rebuilds. reconstructAdapter fills a HeaderAdapter
 * whose header order numbers keep the summary first. Tapping an asset row stores it on the process
 * and opens CompanyAssetDetailFragment.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseProcessFragment;
import com.rensatec.buzz.commons.ui.base.adapters.HeaderAdapter;
import com.rensatec.buzz.commons.ui.components.PullDownListView;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.Lst02Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl07Item;
import com.rensatec.buzz.commons.ui.components.items.TitleWithAmountItem;
import com.rensatec.buzz.model.Company;
import com.rensatec.buzz.model.CompanyAsset;
import com.rensatec.buzz.model.CompanyAssetCategory;
import com.rensatec.buzz.model.CompanyAssetSummary;
import com.rensatec.buzz.model.CompanyAssetSummary.AssetType;
import com.rensatec.buzz.model.CompanyAssetsList;
import com.rensatec.buzz.model.CompanyList;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.savings_investments.processes.CompanyDetailProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.util.HashMap;
import java.util.List;

/**
 * The Class CompanyAssetsFragment.
 */
public class CompanyAssetsFragment extends BaseProcessFragment<CompanyDetailProcess>
        implements AdapterView.OnItemClickListener {

    /**
     * The Constant TAG.
     */
    public static final String TAG = "com.rensatec.buzz.modules.savings_investments.CompanyAssetsDetailFragment";

    /**
     * The list view.
     */
    @ViewById(R.id.listView)
    private PullDownListView listView;

    /**
     * The adapter.
     */
    private CompanyAssetDetailFragmentAdapter adapter;

    /**
     * The summary header.
     */
    private TitleWithAmountItem.SummaryHeader summaryHeader;

    /**
     * The Enum ListViewHeaderOrder.
     */
    enum ListViewHeaderOrder {

        /**
         * The header summary.
         */
        HEADER_SUMMARY,

    }

    /**
     * Instantiates a new company assets fragment.
     */
    public CompanyAssetsFragment() {

        super();
    }

    /**
     * New instance.
     *
     * @param processId the process id
     * @return the company assets fragment
     */
    public static CompanyAssetsFragment newInstance(final String processId) {

        return newInstance(CompanyAssetsFragment.class, processId);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The adapter is created once per fragment instance, before onViewCreated binds it to the
        // list, so onResume, notifications and later rebuilds all fill the same object.
        this.adapter = new CompanyAssetDetailFragmentAdapter();
    }

    /*
     * (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseFragment#getTitle(Resources)
     */
    @Override
    public String getTitle(final Resources r) {

        final String title;

        // The title is the name of the company resolved through the session; when that company
        // cannot be resolved the title is null.
        final Company company = getCompany();

        // Set Title
        if (company != null) {

            title = company.getName();

        } else {

            title = null;
        }

        return title;
    }

    /*
     * (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseFragment#getSubtitle(Resources)
     */
    @Override
    public String getSubtitle(final Resources r) {

        // This screen has no subtitle.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseFragment#getModuleIdentifier()
     */
    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {

        return BaseFragment.ModuleIdentifier.COMPANIES;
    }

    /*
     * (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseFragment#getFragmentTag()
     */
    @Override
    public String getFragmentTag() {

        return TAG;
    }

    /*
     * (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseFragment#onCreateViewId()
     */
    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_company_assets_detail;
    }

    /*
     * (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseFragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The adapter is attached before the first rebuild so that notifyDataSetChanged in
        // reconstructAdapter reaches this list view.
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);

        // This builds from whatever data is already present; onResume runs afterwards and either
        // rebuilds again or starts a retrieval.
        reconstructAdapter(true);
    }

    /**
     * Gets the company.
     *
     * @return the company
     */
    private Company getCompany() {

        // The company is resolved in steps: session, then the process's company id, then the
        // session's company list. A missing session, process or list gives null, and an unknown id
        // gives whatever the list lookup returns.
        final Company result;

        final Session session = getSession();

        if (session != null) {

            final CompanyDetailProcess process = getProcess();
            if (process != null) {

                String companyId = process.getCompanyId();

                final CompanyList companyList = session.getCompanyList();
                if (companyList != null) {

                    result = companyList.getCompanyFromCompanyIdentifier(companyId);

                } else {

                    result = null;
                }

            } else {

                result = null;
            }

        } else {

            result = null;
        }

        return result;
    }

    /**
     * Gets the current assets map.
     *
     * @return the current assets map
     */
    private HashMap<CompanyAsset, List<CompanyAsset>> getCurrentAssetsMap() {

        // Initialize resulting map
        final HashMap<CompanyAsset, List<CompanyAsset>> result;

        // The result maps each header asset to its child assets, for the category of the process's
        // current asset type. It is null when there is no process or no category for that type,
        // and requiresAssetsRetrieval reads null as not yet loaded.
        final CompanyDetailProcess process = getProcess();
        if (process != null) {

            final AssetType assetType = process.getAssetType();

            final CompanyAssetSummary assetsSummary = process.getAssetsSummary();

            final CompanyAssetCategory categorySummary = assetsSummary.getCategoryByType(assetType);
            if (categorySummary != null) {

                result = categorySummary.getAssetsList();

            } else {

                result = null;
            }

        } else {

            result = null;
        }

        return result;
    }

    /**
     * Gets the current assets map order list.
     *
     * @return the current assets map order list
     */
    private List<CompanyAsset> getCurrentAssetsMapOrderList() {
        // Initialize resulting list
        final List<CompanyAsset> result;

        // The headers list supplies the display order for the keys of the map from
        // getCurrentAssetsMap; both come from the same category, so they are read together in
        // reconstructAdapter.
        final CompanyDetailProcess process = getProcess();
        if (process != null) {

            final AssetType assetType = process.getAssetType();
            final CompanyAssetSummary assetsSummary = process.getAssetsSummary();

            final CompanyAssetCategory categorySummary = assetsSummary.getCategoryByType(assetType);
            if (categorySummary != null) {

                result = categorySummary.getAssetsHeaders();

            } else {

                result = null;
            }

        } else {

            result = null;
        }

        return result;
    }

    /**
     * Creates the product summary header.
     */
    private void createProductSummaryHeader() {

        // The summary header is created once and reused so that the identity check in
        // getHeaderView keeps recognising it across rebuilds. Its empty title and zero amount are
        // never drawn, because that header's panel is filled from the category summary instead.
        // Its order is the ordinal of HEADER_SUMMARY, which is 0.
        if (this.summaryHeader == null) {

            this.summaryHeader =  new TitleWithAmountItem.SummaryHeader("", 0d, "",
                    ListViewHeaderOrder.HEADER_SUMMARY.ordinal());
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Each resume either fetches missing data, leaving the rebuild to onNotificationPosted, or
        // redraws at once from what is already held.
        if (requiresAssetsRetrieval()) {

            retrieveCurrentAssetsDetails();

        } else {

            reconstructAdapter(true);
        }
    }

    /**
     * Requires assets retrieval.
     *
     * @return true, if successful
     */
    private boolean requiresAssetsRetrieval() {

        // Alternative investment data is looked for in the session company's details; every other
        // type is looked for in the category map. With no process the answer is true, but
        // retrieveCurrentAssetsDetails then does nothing.
        final boolean result;

        final CompanyDetailProcess process = getProcess();
        if (process != null) {

            final AssetType assetType = process.getAssetType();

            if (assetType != AssetType.ALTERNATIVE_INVESTMENT) {

                final HashMap<CompanyAsset, List<CompanyAsset>> assetsList = getCurrentAssetsMap();
                result = (assetsList == null);
            } else {
                final Company company = getCompany();
                if (company != null) {

                    final Company.CompanyDetails details = company.getDetails();
                    if (details != null && details.getAssetsList() != null) {
                        result = false;
                    } else {
                        result = true;
                    }
                } else {

                    result = true;
                }
            }

        } else {

            result = true;
        }

        return result;
    }

    /**
     * Retrieve current assets details.
     */
    private void retrieveCurrentAssetsDetails() {

        final CompanyDetailProcess process = getProcess();
        if (process != null) {

            // An asset type other than the four handled here starts no request, and the list keeps
            // its current content.
            AssetType assetType = process.getAssetType();
            if (assetType == AssetType.FIXED_INCOME) {

                invokeRetrieveFixedIncomeAssets();

            } else if (assetType == AssetType.VARIABLE_INCOME) {

                invokeRetrieveVariableIncomeAssets();

            } else if (assetType == AssetType.ALTERNATIVE_INVESTMENT) {

                invokeRetrieveAlternativeInvestmentsAssets();

            } else if (assetType == AssetType.CASH) {

                invokeRetrieveCashAssets();
            }
        }
    }

    /**
     * Invoke retrieve fixed income assets.
     */
    private void invokeRetrieveFixedIncomeAssets() {

        final CompanyDetailProcess process = getProcess();
        if (process != null) {

            // The indicator is shown before the request starts and is hidden only in
            // onNotificationPosted, so each retrieval relies on a notification arriving.
            showProgressIndicator();
            process.invokeRetrieveFixedIncomeAssets();
        }
    }

    /**
     * Invoke retrieve variable income assets.
     */
    private void invokeRetrieveVariableIncomeAssets() {

        final CompanyDetailProcess process = getProcess();
        if (process != null) {

            showProgressIndicator();
            process.invokeRetrieveVariableIncomeAssets();
        }
    }

    /**
     * Invoke retrieve alternative investments assets.
     */
    private void invokeRetrieveAlternativeInvestmentsAssets() {

        final CompanyDetailProcess process = getProcess();
        if (process != null) {

            showProgressIndicator();
            process.invokeRetrieveAlternativeInvestmentsAssets();
        }
    }

    /**
     * Invoke retrieve cash assets.
     */
    private void invokeRetrieveCashAssets() {

        final CompanyDetailProcess process = getProcess();
        if (process != null) {

            showProgressIndicator();
            process.invokeRetrieveCashAssets();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseFragment#onNotificationPosted(java.lang.String,
     * java.lang.Object)
     */
    @Override
    protected void onNotificationPosted(final String notification, final Object body) {

        super.onNotificationPosted(notification, body);

        // The notification name and body are not checked: any notification hides the indicator and
        // rebuilds the whole list.
        hideProgressIndicator();
        reconstructAdapter(true);
    }

    /**
     * Reconstruct adapter.
     *
     * @param notify the notify
     */
    private void reconstructAdapter(final boolean notify) {

        final CompanyDetailProcess process = getProcess();
        if (process != null) {

            // Which data source feeds the list depends on the asset type. Rows are keyed by
            // SummaryHeader objects, and the shared summary header is put again on every rebuild.
            final AssetType assetType = process.getAssetType();

            // Create summary header
            createProductSummaryHeader();

            // Alternative investments come from the company details and are placed directly under
            // the summary header. An empty Product array is used when the details have no list, so
            // the summary panel still appears. If the company or its details are missing, nothing
            // is put.
            if (assetType == AssetType.ALTERNATIVE_INVESTMENT) {

                final Company company = getCompany();
                if (company != null) {

                    final Company.CompanyDetails details = company.getDetails();
                    if (details != null) {

                        final CompanyAssetsList assetsList = details.getAssetsList();
                        if (assetsList != null) {
                            final CompanyAsset[] assets = assetsList.getAssets();
                            this.adapter.put(this.summaryHeader, assets);

                        } else {

                            this.adapter.put(this.summaryHeader, new Product[0]);
                        }
                    }
                }

            } else if (assetType == AssetType.CASH) {

                // Cash assets come from the process's own assets list and sit under the summary
                // header. When that list is null nothing is put, not even the summary header.
                final CompanyAssetsList assetsList = process.getAssetsList();
                if (assetsList != null) {

                    final CompanyAsset[] assets = assetsList.getAssets();
                    this.adapter.put(this.summaryHeader, assets);
                }

            } else {

                // For the remaining types the summary header carries no rows. A new section
                // follows for each header in orderList that has a non-empty child list in the map.
                this.adapter.put(this.summaryHeader, new Product[0]);

                final HashMap<CompanyAsset, List<CompanyAsset>> headersMap = getCurrentAssetsMap();
                final List<CompanyAsset> orderList = getCurrentAssetsMapOrderList();

                if (headersMap != null && orderList != null) {

                    for (int i = 0; i < orderList.size(); i++) {

                        final CompanyAsset companyAsset = orderList.get(i);
                        if (companyAsset != null) {

                            final List<CompanyAsset> assetsList = headersMap.get(companyAsset);

                            if (assetsList != null && assetsList.size() > 0) {

                                // The order is the header's index plus the number of fixed headers
                                // (one), so sections follow the summary at 0 in orderList order.
                                // For example, the third header (i = 2) gets order 3. Skipped
                                // headers leave gaps in the numbering.
                                final int order = i + ListViewHeaderOrder.values().length;
                                final String currency = companyAsset.getCurrency();
                                final String type = companyAsset.getName();
                                final Double total = companyAsset.getCurrentEquity();

                                final TitleWithAmountItem.SummaryHeader summaryHeader = new TitleWithAmountItem
                                        .SummaryHeader(type, total, currency, order);

                                // toArray yields Object[], which matches the adapter's Object row
                                // type.
                                this.adapter.put(summaryHeader, assetsList.toArray());
                            }
                        }
                    }
                }
            }
        }

        // Every caller in this class passes true, so each rebuild refreshes the list.
        if (notify) {

            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * The Class CompanyAssetDetailFragmentAdapter.
     */
    class CompanyAssetDetailFragmentAdapter
            extends HeaderAdapter<TitleWithAmountItem.SummaryHeader, Object> {

        /*
         * (non-Javadoc)
         * @see
         * com.rensatec.buzz.commons.ui.base.adapters.HeaderAdapter#getHeaderView(java.lang.Object,
         * int, int, android.view.View, android.view.ViewGroup)
         */
        @Override
        protected View getHeaderView(TitleWithAmountItem.SummaryHeader header, int headerType, int rowPosition,
                View convertView, ViewGroup parent) {

            // Check if is the summary header
            if (header == CompanyAssetsFragment.this.summaryHeader) {

                // Verify if we can cast the view
                if (convertView == null || !Pnl07Item.canManageView(convertView)) {

                    // Inflate view
                    convertView = Pnl07Item.inflateView(getActivity(), parent);
                }

                // The summary panel reads its figures from the category summary of the current
                // type, not from the SummaryHeader it is keyed by. A recycled view is kept only if
                // Pnl07Item can manage it, because section headers use a different layout.
                final CompanyDetailProcess process = getProcess();
                if (process != null) {

                    // Get assets summary
                    final CompanyAssetSummary assetsSummary = process.getAssetsSummary();

                    // Get assetType
                    final AssetType assetType = process.getAssetType();
                    // Get summary category
                    final CompanyAssetCategory categorySummary =
                            assetsSummary.getCategoryByType(assetType);

                    // Set data
                    Pnl07Item.setData(convertView, categorySummary);
                }

                // Check if is header for assets
            } else {

                // Verify if we can cast the view
                if (convertView == null || !HeaderSubHomeItem.canManageView(convertView)) {

                    // Inflate view
                    convertView = HeaderSubHomeItem.inflateView(getActivity(), parent);
                }

                // Set data
                HeaderSubHomeItem.setData(convertView, header);
            }

            // The same convertView may have been replaced by a newly inflated one in either
            // branch; the returned view is always the one that was filled.
            return convertView;
        }

        /*
         * (non-Javadoc)
         * @see
         * com.rensatec.buzz.commons.ui.base.adapters.HeaderAdapter#getRowView(java.lang.Object,
         * int, int, android.view.View, android.view.ViewGroup)
         */
        @Override
        protected View getRowView(Object element, int headerType, int rowPosition, View convertView,
                ViewGroup parent) {

            // Verify if we can cast the view
            if (convertView == null || !Lst02Item.canManageView(convertView)) {

                // Inflate view
                convertView = Lst02Item.inflateView(getActivity(), parent);
            }

            // Check element
            if (element instanceof CompanyAsset) {

                // Only CompanyAsset rows are filled. Any other element keeps the inflated or
                // recycled view unchanged, and so does a row drawn while there is no process.
                final CompanyDetailProcess process = getProcess();
                if (process != null) {

                    final CompanyAsset asset = (CompanyAsset) element;

                    // The asset's weight is what the row shows as its percentage.
                    final Double percentage = asset.getWeight();

                    // Set data
                    Lst02Item.setData(convertView, asset, percentage);
                }
            }

            return convertView;
        }

    }

    /**
     * Gets the asset header shown in the given asset section, skipping headers whose list is
     * missing or empty, as reconstructAdapter does.
     *
     * @param orderList the order list
     * @param section the asset section index
     * @return the section asset, or null
     */
    private CompanyAsset getSectionAsset(final List<CompanyAsset> orderList, final int section) {

        // A visible section index is turned into a header asset by counting only headers whose
        // child list is non-empty, the same filter reconstructAdapter uses, because skipped
        // headers produce no section. Example: for orderList [A, B, C] with B's list empty and
        // section 1, remaining goes from 1 to 0 at A, B is skipped, and C is returned. The loop
        // stops at the first match, and a section past the last shown one gives null.
        CompanyAsset result = null;

        final HashMap<CompanyAsset, List<CompanyAsset>> headersMap = getCurrentAssetsMap();
        if (headersMap != null) {

            int remaining = section;
            for (int i = 0; i < orderList.size() && result == null; i++) {

                final CompanyAsset companyAsset = orderList.get(i);
                if (companyAsset != null) {

                    final List<CompanyAsset> assetsList = headersMap.get(companyAsset);
                    if (assetsList != null && assetsList.size() > 0) {

                        if (remaining == 0) {

                            result = companyAsset;
                        }
                        remaining--;
                    }
                }
            }
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
     * android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Get the element and verify that is a companyAsset
        final Object element = this.adapter.getItem(position);
        // Only CompanyAsset items lead anywhere; clicks on any other item are ignored.
        if (element instanceof CompanyAsset) {

            final CompanyAsset asset = (CompanyAsset) element;

            // Get process
            final CompanyDetailProcess process = getProcess();
            // The current asset is set on the process before any section lookup, so it stays set
            // even when a later check stops navigation.
            if (process != null) {

                // Set current asset
                process.setCurrentAsset(asset);

                // Get AssetType
                final AssetType assetType = process.getAssetType();

                // Alternative investments and cash assets are listed under the summary header only
                if (assetType == AssetType.ALTERNATIVE_INVESTMENT
                        || assetType == AssetType.CASH) {

                    // Navigate to detail
                    navigateToFragment(CompanyAssetDetailFragment.newInstance(process.getId()));

                } else {

                    // Get order list (to determine section)
                    final List<CompanyAsset> orderList = getCurrentAssetsMapOrderList();
                    // For sectioned types the header name must be found before navigating. Without
                    // the order list, no navigation happens.
                    if (orderList != null) {

                        // Get order list size
                        final int orderSize = orderList.size();

                        // Get the section for that position (taking into account, that section
                        // zero is summary header)
                        final int section = this.adapter.getSectionForPosition(position) - 1;
                        // Adapter section 0 is the summary panel, so 1 is subtracted. For example,
                        // a row in the second asset section has adapter section 2 and becomes
                        // section 1. The bound here is against all headers; getSectionAsset
                        // further rejects sections beyond those actually shown.
                        if (section >= 0 && section < orderSize) {

                            final CompanyAsset sectionAsset = getSectionAsset(orderList, section);
                            if (sectionAsset != null) {

                                // The header's name is stored on the process alongside the asset
                                // before the detail screen is opened.
                                final String currentAssetHeaderName = sectionAsset.getName();

                                // Set current asset header name
                                process.setCurrentAssetHeaderName(currentAssetHeaderName);

                                // Navigate to detail
                                navigateToFragment(CompanyAssetDetailFragment.newInstance(process
                                        .getId()));
                            }
                        }
                    }
                }
            }
        }
    }
}
