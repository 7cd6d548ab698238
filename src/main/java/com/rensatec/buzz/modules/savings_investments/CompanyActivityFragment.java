/*
 * Shows the list of operations for one company, which it finds in the session's company list by
 * the company id held on the shared CompanyDetailProcess. On resume it either rebuilds the list
 * from the company details already in memory or asks the process to fetch them. In the second case
 * it rebuilds the list when the retrieval notification arrives. Rows are CompanyActivity objects
 * drawn as transaction items, or a single marker Integer that draws an empty-state row once a
 * fetch has finished without an activity list. Tapping an activity stores it on the process and
 * opens the activity detail fragment for the same process id.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseProcessFragment;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.PullDownListView;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.model.Company;
import com.rensatec.buzz.model.CompanyActivity;
import com.rensatec.buzz.model.CompanyActivityList;
import com.rensatec.buzz.model.CompanyList;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveCompanyActivityJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.CompanyDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.text.SimpleDateFormat;

public class CompanyActivityFragment extends BaseProcessFragment<CompanyDetailProcess> implements AdapterView.OnItemClickListener {
    public static final String TAG = "com.rensatec.buzz.modules.savings_investments.CompanyActivityFragment";

    /**
     * Marker placed in the adapter instead of activities. getView recognises it by identity, which
     * works because the same constant instance is both added and compared.
     */
    private static final Integer LISTVIEW_ITEM_ID_EMPTY_ADAPTER = 126;

    @ViewById(R.id.listView)
    private PullDownListView listView;

    private CompanyActivityFragmentAdapter adapter;
    /**
     * Both formatters are passed to every transaction row. The day formatter is the very object
     * held by Tools, shared rather than built per fragment.
     */
    private SimpleDateFormat simpleDateFormatDay;
    private ShortMonthDateFormat simpleDateFormatMonth;

    /**
     * Set only after a retrieval response is processed and cleared when a new retrieval starts. It
     * lets reconstructAdapter tell "not fetched yet" apart from "fetched and still no activity
     * list".
     */
    private boolean activitiesLoaded;

    public CompanyActivityFragment() {
        super();

        simpleDateFormatDay = Tools.simpleDateFormatDay;
        simpleDateFormatMonth = new ShortMonthDateFormat();
    }

    public static CompanyActivityFragment newInstance(String processId) {
        return newInstance(CompanyActivityFragment.class, processId);
    }

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.operations);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        return BaseFragment.ModuleIdentifier.COMPANIES;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_company_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment instance. onViewCreated attaches this same adapter to each new
        // list view.
        adapter = new CompanyActivityFragmentAdapter(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Looks up the process's company id in the session company list. Returns null if the session,
     * the process, the list or the match is missing.
     */
    private Company getCompany() {
        Company result = null;

        Session session = getSession();
        if (session != null) {
            CompanyDetailProcess process = getProcess();
            if (process != null) {
                String companyId = process.getCompanyId();

                CompanyList companyList = session.getCompanyList();
                if (companyList != null) {
                    result = companyList.getCompanyFromCompanyIdentifier(companyId);
                }
            }
        }

        return result;
    }

    /**
     * Returns null whenever the company, its details or its activity list is absent.
     */
    private CompanyActivityList getCompanyActivityList() {
        CompanyActivityList result = null;

        Company company = getCompany();
        if (company != null) {
            Company.CompanyDetails details = company.getDetails();
            if (details != null) {
                result = details.getCompanyActivity();
            }
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // When a fetch is needed, the list keeps its old rows until onNotificationPosted rebuilds
        // it. Otherwise the cached activities are shown at once.
        if (requiresCompanyActivityRetrieval()) {
            invokeRetrieveCompanyActivityOperation();
        } else {
            reconstructAdapter(true);
        }
    }

    /**
     * True unless the details already hold an activity list; a missing company or missing details
     * also counts as needing a fetch. Example: details present with a null activity list gives
     * !(false) = true.
     */
    private boolean requiresCompanyActivityRetrieval() {
        boolean result = true;

        Company company = getCompany();
        if (company != null) {
            Company.CompanyDetails details = company.getDetails();
            if (details != null) {
                result = !(details.getCompanyActivity() != null);
            }
        }

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The activity is taken from the list at the adapter position. This relies on the adapter
        // holding exactly the list's entries in order, and the empty marker is added only when
        // there is no list.
        Object item = adapter.getItem(position);
        if (item instanceof CompanyActivity) {
            CompanyActivityList companyActivityList = getCompanyActivityList();

            CompanyActivity companyActivity = companyActivityList.elementAt(position);

            CompanyDetailProcess process = getProcess();
            if (process != null) {
                process.setCurrentCompanyActivity(companyActivity);

                navigateToFragment(CompanyActivityDetailFragment.newInstance(process.getId()));
            }
        }
    }

    private void invokeRetrieveCompanyActivityOperation() {
        // Cleared so that no empty-state row can appear while the new request is in flight.
        activitiesLoaded = false;

        CompanyDetailProcess process = getProcess();
        // Without a process nothing is requested and no progress indicator is shown.
        if (process != null) {
            showProgressIndicator();

            process.invokeRetrieveActivity();
        }
    }

    @Override
    protected void onNotificationPosted(String notification, Object info) {
        super.onNotificationPosted(notification, info);

        // Hidden for every notification, before the operation id is checked.
        hideProgressIndicator();

        if (RetrieveCompanyActivityJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveCompanyActivityJsonOperation) {
                final RetrieveCompanyActivityJsonOperation response = (RetrieveCompanyActivityJsonOperation)document;
                resetCurrentOperation(response);

                // The list is marked loaded and rebuilt only inside the runnable handed to
                // processResponse, so the rebuild happens only if the base class runs it.
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        activitiesLoaded = true;

                        reconstructAdapter(true);
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the rows from scratch: it clears them, then adds the empty marker (fetched, but no
     * list) or every activity in the list. With notify set to false the list view is not told of
     * the change.
     */
    private void reconstructAdapter(boolean notify) {
        adapter.clear();

        Company company = getCompany();
        if (company != null) {
            Company.CompanyDetails details = company.getDetails();
            if (details != null) {
                CompanyActivityList companyActivity = details.getCompanyActivity();

                if (activitiesLoaded && companyActivity == null) {
                    adapter.addObject(LISTVIEW_ITEM_ID_EMPTY_ADAPTER);
                }

                if (companyActivity != null) {
                    adapter.addCollectionFrom(companyActivity.getCompanyActivityList());
                }
            }
        }

        if (notify) {
            adapter.notifyDataSetChanged();
        }
    }

    class CompanyActivityFragmentAdapter extends ObjectCollectionAdapter {
        public CompanyActivityFragmentAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position, Object item, View convertView, ViewGroup parent) {
            View view = convertView;

            if (item instanceof CompanyActivity) {
                // Reuses the recycled view only if TransactionItem says it can manage it;
                // otherwise inflates a fresh one.
                if (view == null || !TransactionItem.canManageView(view)) {
                    view = TransactionItem.inflateView(getActivity(), parent);
                }

                TransactionItem.setData(view, simpleDateFormatDay, simpleDateFormatMonth, (CompanyActivity)item);
            } else {
                // Identity check against the marker Integer added by reconstructAdapter.
                if (item == LISTVIEW_ITEM_ID_EMPTY_ADAPTER) {
                    if (view == null || !Mdl14Item.canManageView(view)) {
                        view = Mdl14Item.inflateView(getActivity(), parent);
                    }

                    Mdl14Item.setData(view, getString(R.string.no_sicav_operations), R.drawable.icn_t_iconlib_m03_k3_xl);
                }
            }

            return view;
        }
    }
}
