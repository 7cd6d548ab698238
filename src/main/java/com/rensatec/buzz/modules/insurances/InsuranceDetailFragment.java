/*
 * Shows the detail of one insurance as a scrolling list: a summary header, then insured risks and
 * covered guarantees, each group under its own section header. The data comes from an
 * InsuranceDetailProcess. On resume or on pull-to-refresh, the fragment asks the process to run
 * the retrieve operation if the details are missing or dirty. When the operation's notification
 * arrives, it rebuilds the list from the process's insurance. The inner adapter maps each list
 * entry to a row view. Integer constants mark header rows, and model objects mark data rows.
 */
package com.rensatec.buzz.modules.insurances;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.LstDat03Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl01Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl23Item;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.Insurance;
import com.rensatec.buzz.model.utils.InsuranceUtils;
import com.rensatec.buzz.modules.insurances.operations.RetrieveInsuranceJsonOperation;
import com.rensatec.buzz.modules.insurances.processes.InsuranceDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

public class InsuranceDetailFragment extends InsurancesBaseProcessFragment<InsuranceDetailProcess> implements AdapterView.OnItemClickListener {

    public static final String TAG = "com.rensatec.buzz.modules.insurances.InsuranceDetailFragment";

    /**
     * Marker objects placed in the adapter in place of model data. getView compares them with ==,
     * so header rows are recognised by the identity of these exact constants.
     */
    private static final Integer LISTVIEW_ITEM_ID_HEADER = Integer.valueOf(0);
    private static final Integer LISTVIEW_ITEM_ID_HEADER_INSURED_RISK = Integer.valueOf(1);
    private static final Integer LISTVIEW_ITEM_ID_HEADER_WARRANTY_COVERS = Integer.valueOf(2);

    @ViewById(R.id.cardsDetailListView) private ListView listView;

    /**
     * Created once in onCreate and rebuilt in place by reconstructAdapter, so the ListView keeps
     * the same adapter for the fragment's lifetime.
     */
    private InsuranceDetailFragmentAdapter adapter;

    public static InsuranceDetailFragment newInstance(String processId) {
        return newInstance(InsuranceDetailFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adapter = new InsuranceDetailFragmentAdapter(this.getActivity());
        // Seeds the summary header so the list has a row before any insurance data is loaded.
        this.adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_insurance_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // blank, non-selectable footer used as bottom padding of the list
        final View paddingQuieroView = new View(this.getActivity());
        paddingQuieroView.setLayoutParams(new
                AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.getResources().getDimensionPixelSize(R.dimen.collapsed_view)));
        // The footer is added before setAdapter, which older ListView versions require for header
        // and footer views.
        this.listView.addFooterView(paddingQuieroView, null, false);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        this.attachPullToRefreshToView(this.listView);
    }

    @Override
    public void onResume() {
        // A load already in progress is left alone; its notification will rebuild the list.
        final InsuranceDetailProcess process = this.getProcess();
        if (process != null) {
            final boolean isLoadingData = process.isLoadingData();
            if (!isLoadingData) {
                // If the details are missing or dirty, a fresh retrieval starts; otherwise the
                // list is rebuilt from the data already held by the process.
                if (this.requiresInsuranceRetrieval()) {
                    this.retrieveInsuranceOperation();
                } else {
                    this.reconstructAdapter(true);
                }
            }
        }
        super.onResume();
    }

    @Override
    protected void onFragmentResult(Object result) {
        // DO NOTHING
    }

    @Override
    protected void onNotificationPosted(String operationId, Object response) {
        // Every notification hides the progress indicator and rebuilds the list, whatever its
        // operation id.
        this.hideProgressIndicator();
        this.reconstructAdapter(true);
        // Only the insurance retrieval result is parsed further. Its response must carry a
        // RetrieveInsuranceJsonOperation parser, or it is ignored.
        if (RetrieveInsuranceJsonOperation.OPERATION_ID.equals(operationId)) {
            final JSONParser document = JSONParserResponse.getJSONParser(response);
            if (document instanceof RetrieveInsuranceJsonOperation) {
                final RetrieveInsuranceJsonOperation jsonOperation = (RetrieveInsuranceJsonOperation) document;
                this.resetCurrentOperation(jsonOperation);
                // Once the response has been processed, the runnable refreshes the title from the
                // insurance name and rebuilds the rows again with the new details.
                this.processResponse(jsonOperation, new Runnable() {
                    @Override
                    public void run() {
                        InsuranceDetailFragment.this.updateTitle();
                        InsuranceDetailFragment.this.reconstructAdapter(true);
                    }
                });
            }
        }
        // Runs on every path so the pull-to-refresh indicator is always released.
        this.refreshComplete();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public String getTitle(Resources resources) {
        final Insurance insurance = this.getInsurance();
        return insurance != null ? InsuranceUtils.getFriendlyName(insurance) : "";
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    protected boolean isRefreshable() {
        final InsuranceDetailProcess process = this.getProcess();
        // Pull-to-refresh is refused while a load is running, so two retrievals cannot overlap.
        return process != null && !process.isLoadingData();
    }

    @Override
    protected void refresh() {
        final InsuranceDetailProcess process = this.getProcess();
        if (process != null) {
            final boolean isLoadingData = process.isLoadingData();
            if (!isLoadingData) {
                // Clearing the data first makes reconstructAdapter leave only the summary header
                // while the new request is pending.
                process.clearInsuranceData();
                this.reconstructAdapter(true);
                this.retrieveInsuranceOperation();
            }
        }
    }

    private Insurance getInsurance() {
        final InsuranceDetailProcess process = this.getProcess();
        return process != null ? process.getInsurance() : null;
    }

    @Override
    public OptionMenu getContextualOptionsMenu(Resources resources) {
        final OptionMenu menu = new OptionMenu();
        // The only menu entry; it leads to the insurance sheet.
        menu.newMenuItem(R.id.quieroMoreInfo).title(resources.getString(R.string.more_information)).order(2).icon(R.drawable.icn_t_iconlib_d06_w);
        return menu;
    }

    @Override
    public void onContextualOptionTouched(ContextualOptionsDialogFragment contextualOptionsDialogFragment, OptionMenuItem itemMenu) {
        switch (itemMenu.getId()) {
            case R.id.quieroMoreInfo:
                final Insurance insurance = this.getInsurance();
                final InsuranceDetailProcess process = this.getProcess();
                // The option does nothing until the details have loaded, because the sheet needs
                // them. The process id is passed so the new fragment can find the same process.
                if (insurance != null && insurance.getDetails() != null && process != null) {
                    final InsuranceSheetFragment insuranceSheetFragment = InsuranceSheetFragment.newInstance(process.getId());
                    this.navigateToFragment(insuranceSheetFragment);
                }
                break;
            default:
                super.onContextualOptionTouched(contextualOptionsDialogFragment, itemMenu);
                break;
        }
    }

    /**
     * Rows are added in a fixed order: summary header, then insured-risk header and risks, then
     * guarantees header and guarantees. A section with a null or empty list is skipped along with
     * its header. For example, 2 risks and no guarantees give 4 rows: summary, risk header, risk,
     * risk. With reset false the rows are replaced but the view is not notified.
     */
    private void reconstructAdapter(boolean reset) {
        this.adapter.clear();
        this.adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
        final Insurance insurance = this.getInsurance();
        if (insurance != null) {
            final Insurance.InsuranceDetails details = insurance.getDetails();
            if (details != null) {
                final ArrayList<Insurance.InsuranceInsuredRisk> insuredRisksList = details.getInsuredRisksList();
                if (insuredRisksList != null && insuredRisksList.size() > 0) {
                    this.adapter.addObject(LISTVIEW_ITEM_ID_HEADER_INSURED_RISK);
                    for (Insurance.InsuranceInsuredRisk insuredRisk : insuredRisksList) {
                        this.adapter.addObject(insuredRisk);
                    }
                }
                final ArrayList<Insurance.InsuranceCoveredGuarantee> coveredGuaranteesList = details.getCoveredGuaranteesList();
                if (coveredGuaranteesList != null && coveredGuaranteesList.size() > 0) {
                    this.adapter.addObject(LISTVIEW_ITEM_ID_HEADER_WARRANTY_COVERS);
                    for (Insurance.InsuranceCoveredGuarantee coveredGuarantee : coveredGuaranteesList) {
                        this.adapter.addObject(coveredGuarantee);
                    }
                }
            }
        }
        if (reset) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true when there is no insurance, when its details are flagged dirty, or when it has
     * no details. Only a clean insurance whose details are present skips the request.
     */
    private boolean requiresInsuranceRetrieval() {
        boolean required = true;
        final Insurance insurance = this.getInsurance();
        if (insurance != null && !insurance.isDetailsDirty()) {
            final Insurance.InsuranceDetails details = insurance.getDetails();
            required = details == null;
        }
        return required;
    }

    private void retrieveInsuranceOperation() {
        final InsuranceDetailProcess process = this.getProcess();
        // Without a process there is nothing to invoke, so no progress indicator is shown either.
        if (process != null) {
            this.showProgressIndicator();
            process.invokeRetrieveInsuranceOperation();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // DO NOTHING.
    }

    /**
     * Builds each row according to the type of its entry. It reuses convertView when the row item
     * reports it can manage that view, and inflates a new one otherwise.
     */
    class InsuranceDetailFragmentAdapter extends ObjectCollectionAdapter {

        public InsuranceDetailFragmentAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position, Object data, View convertView, ViewGroup parent) {
            View view = convertView;
            if (data instanceof Integer) {
                if (data == LISTVIEW_ITEM_ID_HEADER) {
                    if (convertView == null || !Pnl01Item.canManageView(convertView)) {
                        view = Pnl23Item.inflateView(InsuranceDetailFragment.this.getActivity(), parent);
                    }
                    final Insurance insurance = InsuranceDetailFragment.this.getInsurance();
                    // The summary row reads the current insurance at bind time, so it shows the
                    // latest process data each time it is redrawn.
                    Pnl23Item.setData(view, insurance);
                } else if (data == LISTVIEW_ITEM_ID_HEADER_INSURED_RISK) {
                    if (convertView == null || !HeaderSubHomeItem.canManageView(convertView)) {
                        view = HeaderSubHomeItem.inflateView(InsuranceDetailFragment.this.getActivity(), parent);
                    }
                    // Both section headers use the same header row item and differ only in their
                    // title string.
                    HeaderSubHomeItem.setData(view, InsuranceDetailFragment.this.getString(R.string.insured_risks));
                } else if (data == LISTVIEW_ITEM_ID_HEADER_WARRANTY_COVERS) {
                    if (convertView == null || !HeaderSubHomeItem.canManageView(convertView)) {
                        view = HeaderSubHomeItem.inflateView(InsuranceDetailFragment.this.getActivity(), parent);
                    }
                    HeaderSubHomeItem.setData(view, InsuranceDetailFragment.this.getString(R.string.covered_guarantees));
                }
            } else if (data instanceof Insurance.InsuranceInsuredRisk) {
                if (convertView == null || !LstDat03Item.canManageView(convertView)) {
                    view = LstDat03Item.inflateView(InsuranceDetailFragment.this.getActivity(), parent);
                }
                final Insurance.InsuranceInsuredRisk insuredRisk = (Insurance.InsuranceInsuredRisk) data;
                // Insured risks show only a description; no value is passed.
                LstDat03Item.setShortTitleVariableValue(view, insuredRisk.getDescription(), null);
            } else if (data instanceof Insurance.InsuranceCoveredGuarantee) {
                if (convertView == null || !LstDat03Item.canManageView(convertView)) {
                    view = LstDat03Item.inflateView(InsuranceDetailFragment.this.getActivity(), parent);
                }
                final Insurance.InsuranceCoveredGuarantee coveredGuarantee = (Insurance.InsuranceCoveredGuarantee) data;
                final Insurance insurance = InsuranceDetailFragment.this.getInsurance();
                // Without a loaded insurance, no currency is available, so the row is returned
                // without new data bound to it.
                if (insurance != null) {
                    final Double amount = coveredGuarantee.getAmount();
                    // Guarantees with no amount are shown like risks, as description only.
                    // Otherwise the amount is formatted as a decimal in the insurance's currency.
                    if (amount == null) {
                        LstDat03Item.setShortTitleVariableValue(view, coveredGuarantee.getDescription(), null);
                    } else {
                        LstDat03Item.setVariableTitleDecimalValue(view, coveredGuarantee.getDescription(), amount, insurance.getCurrency());
                    }
                }
            }
            return view;
        }

    }

}
