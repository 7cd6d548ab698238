/*
 * Shows one Euroterm as a ListView that holds a single header row, drawn by Pnl01Item from the
 * Euroterm in the attached EurotermDetailProcess. On resume, if the process is not already
 * loading, it either starts a retrieval (details missing or dirty) or rebuilds the list.
 * Pull-to-refresh clears the process's Euroterm data and retrieves it again. Every notification
 * hides the progress indicator, rebuilds the list and ends the refresh, and a successful retrieval
 * also updates the title. A contextual more-information option opens EurotermSheetFragment on the
 * same process once details are loaded.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.items.Pnl01Item;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.Euroterm;
import com.rensatec.buzz.model.utils.SavingsInsuranceUtils;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveEurotermJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.EurotermDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

/**
 * Fragment that shows the detail of a Euroterm.
 */
public class EurotermDetailFragment extends SavingsAndInvestmentsBaseProcessFragment<EurotermDetailProcess> implements AdapterView.OnItemClickListener {

    public static final String TAG = "com.rensatec.buzz.modules.savings_investments.EurotermDetailFragment";

    /**
     * The only key ever put in the adapter. getView renders it as the Pnl01Item header.
     */
    private static final Integer LISTVIEW_ITEM_ID_HEADER 		= 0;


    @ViewById(R.id.listView)
    private ListView listView;

    /**
     * Created and seeded with the header key in onCreate, before onViewCreated attaches it to the
     * list.
     */
    private EurotermDetailFragmentAdapter adapter;

    /**
     * Creates a new instance of the fragment.
     *
     * @param processId the process id to pre attach
     * @return the new fragment instance
     */
    public static EurotermDetailFragment newInstance(String processId){
        return newInstance(EurotermDetailFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adapter = new EurotermDetailFragmentAdapter(getActivity());
        this.adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_euroterm_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Adds a blank, non-selectable footer whose height is the collapsed_view dimension, giving
        // space below the rows.
        View paddingQuieroView = new View(getActivity());
        int headerHeight = getResources().getDimensionPixelSize(R.dimen.collapsed_view);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        paddingQuieroView.setLayoutParams(params);
        this.listView.addFooterView(paddingQuieroView, null, false);

        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);

        // Pull-to-refresh relies on isRefreshable and refresh, both defined below.
        attachPullToRefreshToView(this.listView);
    }

    @Override
    public void onResume() {
        // While the process is loading nothing happens here. The notification that ends the load
        // rebuilds the list instead.
        EurotermDetailProcess process = getProcess();

        if(process != null) {
            boolean loadingData = process.isLoadingData();

            if(!loadingData) {

                if(requiresEurotermRetrieval()) {
                    // Re-execute operation to retrieve Euroterm.
                    retrieveEurotermOperation();
                } else {
                    // Reconstruct adapter.
                    reconstructAdapter( true);
                }

            }
        }

        // super.onResume runs only after the retrieval or rebuild decision has been made.
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onFragmentResult(Object resultData) {

    }

    @Override
    protected void onNotificationPosted(String notificationId, Object data) {
        hideProgressIndicator();

        // The list is rebuilt for every notification, even failed or unrelated ones, so the header
        // always reflects the process's current Euroterm.
        reconstructAdapter(true);

        if (RetrieveEurotermJsonOperation.OPERATION_ID.equals(notificationId)) {
            JSONParser object = JSONParserResponse.getJSONParser(data);

            if (object instanceof RetrieveEurotermJsonOperation) {
                RetrieveEurotermJsonOperation retrieveEurotermJsonOperation = (RetrieveEurotermJsonOperation) object;

                resetCurrentOperation(retrieveEurotermJsonOperation);

                // On success the title is updated as well, because getTitle derives it from the
                // Euroterm's friendly name.
                processResponse(retrieveEurotermJsonOperation, new Runnable() {
                    @Override
                    public void run() {
                        // Recalculate new name.
                        updateTitle();
                        reconstructAdapter( true);
                    }
                });

            }
        }

        // Ends the pull-to-refresh state after any notification.
        refreshComplete();
    }

    @Override
    public ModuleIdentifier getModuleIdentifier() {
        return BaseFragment.ModuleIdentifier.EUROTERMS;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }


    @Override
    public String getTitle(Resources resources) {
        Euroterm euroterm = getEuroterm();
        // Shows an empty title until a Euroterm is available.
        return (euroterm != null) ? SavingsInsuranceUtils.getFriendlyName(euroterm) : "";
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    protected boolean isRefreshable() {
        EurotermDetailProcess process = getProcess();
        // Refresh is refused while a load is in progress, which avoids starting a second
        // retrieval.
        return process != null && !process.isLoadingData();
    }

    @Override
    protected void refresh() {
        EurotermDetailProcess process = getProcess();

        if (process != null) {
            boolean loadingData = process.isLoadingData();

            if (!loadingData) {
                // Clearing first makes the header render without data while the retrieval runs. It
                // also makes requiresEurotermRetrieval true if the screen resumes before the data
                // arrives.
                process.clearEurotermData();
                reconstructAdapter( true);
                retrieveEurotermOperation();
            }
        }
    }

    private Euroterm getEuroterm() {
        EurotermDetailProcess process = getProcess();
        return (process != null) ? process.getEuroterm() : null;
    }


    /**
     * Always resets the adapter to the single header key. It notifies the list only when the flag
     * is true, and every caller here passes true.
     */
    private void reconstructAdapter( boolean reporActivityInvalidateMenu) {
        this.adapter.clear();
        this.adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
        if(reporActivityInvalidateMenu) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public OptionMenu getContextualOptionsMenu(Resources resources) {
        OptionMenu result = new OptionMenu();

        result.newMenuItem(R.id.quieroMoreInfo)
                .title(resources.getString(R.string.more_information))
                .order(2)
                .icon(R.drawable.icn_t_iconlib_d06_w);

        return result;
    }

    @Override
    public void onContextualOptionTouched(ContextualOptionsDialogFragment contextualOptionsDialogFragment, OptionMenuItem optionMenuItem) {
        switch (optionMenuItem.getId()) {
            case R.id.quieroMoreInfo:
                final Euroterm product = getEuroterm();

                EurotermDetailProcess process = getProcess();

                // Navigates only when the Euroterm and its details are loaded and a process
                // exists. The sheet receives the process id, so it reads the same process data.
                if (product != null && product.getDetails() != null && process != null ) {
                    final EurotermSheetFragment fragment = EurotermSheetFragment.newInstance(process.getId());
                    navigateToFragment(fragment);
                }
                break;

            default:
                super.onContextualOptionTouched(contextualOptionsDialogFragment, optionMenuItem);
                break;
        }
    }

    /**
     * Indicates if a {@link com.rensatec.buzz.model.Euroterm} retrieve request must be issued.
     * <p>
     * Euroterm data needs to be retrieved if its details are dirty or if they are empty.
     * </p>
     *
     * @return whether a Euroterm retrieve request must be issued.
     */
    private boolean requiresEurotermRetrieval() {
        // Starts as true. It becomes false only for a loaded Euroterm that is not marked dirty and
        // has details. A null Euroterm, dirty details or null details all mean a retrieval is
        // needed.
        boolean required = true;

        Euroterm product = getEuroterm();

        if (product != null && !product.isDetailsDirty()) {
            Euroterm.EurotermDetails productDetail = product.getDetails();

            if (productDetail != null) {
                required = false;
            }
        }

        return required;
    }

    /**
     * Invokes the operation that retrieves Euroterm data in the associated process.
     */
    private void retrieveEurotermOperation() {
        EurotermDetailProcess process = getProcess();

        if (process != null) {
            showProgressIndicator();
            process.invokeRetrieveEurotermOperation();
        }
    }

    class EurotermDetailFragmentAdapter extends ObjectCollectionAdapter {

        public EurotermDetailFragmentAdapter(Context context) {
            super(context);
        }

        @SuppressLint("UseValueOf")
        @Override
        protected View getView(int position, Object item, View convertView, ViewGroup parent) {
            View result = convertView;

            if (item instanceof Integer) {
                Integer key = (Integer) item;

                if (key == LISTVIEW_ITEM_ID_HEADER) {

                    // Reuses convertView only when Pnl01Item reports that it can manage that view.
                    // Otherwise a new header view is inflated.
                    if (convertView == null || !Pnl01Item.canManageView(result)) {
                        result = Pnl01Item.inflateView(getActivity(), parent);
                    }

                    Euroterm euroterm = getEuroterm();
                    // The Euroterm may be null before the first retrieval completes, so setData is
                    // called with whatever the process currently holds.
                    Pnl01Item.setData(result, euroterm);
                }
            }
            return result;
        }
    }
}
