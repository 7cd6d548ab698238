package com.rensatec.buzz.modules.savings_investments;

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
import com.rensatec.buzz.model.Annuity;
import com.rensatec.buzz.model.utils.SavingsInsuranceUtils;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveAnnuityJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.AnnuityDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

/**
 * Annuity detail fragment allows the user to see the details of an specific
 * annuity that belong to him.
 */
public class AnnuityDetailFragment extends
        SavingsAndInvestmentsBaseProcessFragment<AnnuityDetailProcess> implements
        AdapterView.OnItemClickListener {
    /**
     * The tag associated with this fragment.
     */
    public static final String TAG = AnnuityDetailFragment.class.getName();
    /**
     * getView draws the header only for this exact object, so the header entry must always be
     * added through this constant.
     */
    private static final Integer LISTVIEW_ITEM_ID_HEADER = 0;


    /**
     * The adapter used in this fragment.
     */
    private AnnuityDetailFragmentAdapter adapter;
    /**
     * The listView used in this fragment to show the annuity header.
     */
    @ViewById(R.id.listView)
    private ListView listView;

    /**
     * Creates a new instance of this fragment.
     *
     * @param processId The process identifier.
     * @return The instance of this fragment.
     */
    public static AnnuityDetailFragment newInstance(final String processId)  {
        return newInstance(AnnuityDetailFragment.class, processId);
    }


    @Override
    protected int onCreateViewId()  {
        return R.layout.fragment_annuity_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        adapter = new AnnuityDetailFragmentAdapter(getActivity());
        // The adapter is built in onCreate, before any view exists. It starts with the header
        // entry so the list has a row before the annuity details arrive.
        adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Empty footer with the height of the collapsed view.
        final View paddingQuieroView = new View(getActivity());
        paddingQuieroView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
                R.dimen.collapsed_view)));
        // The footer is added before setAdapter, which older Android versions require. It is not
        // selectable, and it keeps the last row from ending up under the collapsed view.
        listView.addFooterView(paddingQuieroView, null, false);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        attachPullToRefreshToView(listView);
    }

    @Override
    public void onResume() {
        // Nothing is started while the process is already loading. This keeps a resume from
        // issuing a second request on top of one in flight.
        final AnnuityDetailProcess process = getProcess();
        if (process != null) {
            final boolean loadingDetails = process.isLoadingData();
            if (!loadingDetails) {
                final boolean needToRetrieveAnnuity = requiresAnnuityRetrieval();
                if (needToRetrieveAnnuity) {
                    retrieveAnnuityOperation();
                } else {
                    // The details are already cached, so only the header is redrawn from the
                    // current annuity.
                    reconstructAdapter(true);
                }
            }
        }
        super.onResume();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        // Do nothing...
    }

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        return BaseFragment.ModuleIdentifier.ANNUITIES;
    }

    @Override
    protected void onFragmentResult(Object resultData) {
        // Do nothing...
    }


    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public String getTitle(Resources resources) {
            Annuity annuity = getAnnuity();
            // The title is empty until the annuity exists. updateTitle is called after a
            // successful retrieval to fill it in.
            return annuity != null ? SavingsInsuranceUtils.getFriendlyName(annuity) : "";
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    protected boolean isRefreshable() {
        final AnnuityDetailProcess process = getProcess();
        // Pull-to-refresh is offered only when no request is in flight.
        return (process != null) && !process.isLoadingData();
    }

    @Override
    protected void refresh(){
        final AnnuityDetailProcess process = getProcess();

        if (process != null) {
            final boolean loadingAccount = process.isLoadingData();
            if (!loadingAccount) {
                // Only when the process is not loading data we are going
                // to refresh the info.
                process.clearAnnuityData();
                // Rebuild the list with the header only.
                reconstructAdapter(true);
                // The annuity data is cleared first, so the header redraws without the old values
                // until the new response arrives.
                retrieveAnnuityOperation();
            }
        }
    }

    /**
     *
     * @return the annuity from this fragment's process if available.
     */
    private Annuity getAnnuity() {
        AnnuityDetailProcess process = getProcess();
        return process != null ? process.getAnnuity() : null;
    }

    /**
     * Clears the adapter of the listView and adds the header back.
     *
     * @param clearAdapter if <code>true</code> the adapter is notified of the
     *            change.
     */
    private void reconstructAdapter(final boolean clearAdapter) {
        // The list only ever holds the header entry. Its content is read from getAnnuity each time
        // the row is bound, so rebuilding the adapter is enough to show new data.
        adapter.clear();
        adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
        if (clearAdapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public OptionMenu getContextualOptionsMenu(Resources resources) {
        OptionMenu menu = new OptionMenu();

        // @formatter:off
        menu.newMenuItem(R.id.quieroMoreInfo).
            title(resources.getString(R.string.more_information)).
            order(2).
            icon(R.drawable.icn_t_iconlib_d06_w);
        // @formatter:on

        return menu;
    }

    @Override
    public void onContextualOptionTouched(
            ContextualOptionsDialogFragment contextualOptionsDialogFragment,
            OptionMenuItem item) {

        switch (item.getId()) {
            case R.id.quieroMoreInfo:
                Annuity annuity = getAnnuity();
                AnnuityDetailProcess process = getProcess();
                // The sheet shows the annuity details, so this option does nothing until they have
                // been loaded.
                if ((annuity != null) && (annuity.getDetails() != null) && (process != null)) {
                    String processId = process.getId();
                    AnnuitySheetFragment annuitySheetFragment = AnnuitySheetFragment.newInstance(processId);
                    navigateToFragment(annuitySheetFragment);
                }
                break;
            default:
                super.onContextualOptionTouched(contextualOptionsDialogFragment, item);
        }

    }

    /**
     * Tells whether the retrieveAnnuity operation has to be invoked in order
     * to obtain the annuity details.
     *
     * @return <code>true</code> if it is required to retrieve the annuity
     *         details, <code>false</code> in other case.
     */
    private boolean requiresAnnuityRetrieval() {
        Annuity annuity = getAnnuity();
        boolean retrieve = true;
        // A retrieval is needed when there is no annuity, when its details are marked dirty, or
        // when the details are null.
        if ((annuity != null) && !annuity.isDetailsDirty()) {
            final Annuity.AnnuityDetails details = annuity.getDetails();
            if (details != null) {
                retrieve = false;
            }
        }
        return retrieve;
    }

    /**
     * Retrieves the annuity details when needed.
     */
    private void retrieveAnnuityOperation() {
        AnnuityDetailProcess process = getProcess();
        if (process != null) {
            // The progress indicator is shown only when a request is actually issued.
            // onNotificationPosted hides it.
            showProgressIndicator();
            process.invokeRetrieveAnnuityOperation();
        }
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object data) {
        // The indicator is hidden and the header rebuilt for every notification, not only for the
        // retrieve operation.
        hideProgressIndicator();
        reconstructAdapter(true);

        if (RetrieveAnnuityJsonOperation.OPERATION_ID.equals(notificationId)) {
            JSONParser parser = JSONParserResponse.getJSONParser(data);

            if (parser instanceof RetrieveAnnuityJsonOperation) {
                // This was a retrieve annuity request
                final RetrieveAnnuityJsonOperation operation = (RetrieveAnnuityJsonOperation) parser;

                // Mark this operation as closed at this moment
                resetCurrentOperation(operation);
                // Process possible errors to this operation
                this.processResponse(operation, new Runnable() {

                    @Override
                    public void run() {
                        // Update the title
                        updateTitle();
                        reconstructAdapter(true);
                    }
                });
            }
        }
        // Runs for every notification, including unknown ids or another parser type, so the
        // pull-to-refresh indicator always stops.
        refreshComplete();
    }

    /**
     * The adapter used in this fragment.
     */
    class AnnuityDetailFragmentAdapter extends ObjectCollectionAdapter {

        /**
         * Basic constructor for the annuity detail adapter.
         *
         * @param context The context associated with this adapter.
         */
        public AnnuityDetailFragmentAdapter(final Context context) {
            super(context);
        }

        @Override
        protected View getView(final int position, final Object object,
                View view, final ViewGroup parent) {

            if (object instanceof Integer
                    && object == LISTVIEW_ITEM_ID_HEADER) {
                // A recycled view is reused only if Pnl01Item can manage it. Any other object
                // falls through and returns the view unchanged.
                if (view == null || !Pnl01Item.canManageView(view)) {
                    view = Pnl01Item.inflateView(getActivity(), parent);
                }
                Pnl01Item.setData(view, getAnnuity());
            }
            return view;
        }
    }
}
