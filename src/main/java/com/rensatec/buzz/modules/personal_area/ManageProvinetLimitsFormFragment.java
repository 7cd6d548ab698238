/*
 * Shows a list of card limits and lets the user pick one to edit. When the form view is created,
 * the list is filled from process.getLimit(session) if the process says limits were already
 * retrieved. Otherwise a progress indicator is shown and the process starts the limits operation.
 * The answer comes back through onNotificationPosted: on error code "0" the list is stored in the
 * session and shown; otherwise an empty view appears, plus an error dialog unless the message is
 * "NO HAY DEVOLUCIONES". Either way the process is marked as retrieved. Tapping a row hands those
 * limits to the process and opens LimitsFormFragment.
 */
package com.rensatec.buzz.modules.personal_area;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.items.Lst02Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.model.ProvincialCardLimits;
import com.rensatec.buzz.model.ProvincialLimitList;
import com.rensatec.buzz.modules.personal_area.operations.RetrieveManageProvinetLimitsXmlOperation;
import com.rensatec.buzz.modules.personal_area.processes.ManageProvinetLimitsProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.Vector;

public class ManageProvinetLimitsFormFragment extends BaseTransferOperationFormFragment<ManageProvinetLimitsProcess> {
    public static final String TAG = "com.rensatec.buzz.modules.personal_area.ManageProvinetLimitsFormFragment";

    @ViewById(R.id.limitsListView)
    private ListView limitsListView;

    /**
     * Looked up from the layout's R.id.empty only when the response is an error or the list is
     * empty, and stays null until then.
     */
    private View emptyList;
    /**
     * Serves as both the list's data source and its row click listener, so the same instance must
     * be passed to setAdapter and setOnItemClickListener.
     */
    private LimitsFragmentAdapter adapter;

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_limits_provinet;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.manage_limits_provinet);
    }
    @Override
    public String getFragmentTag() {
        return TAG;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, before any view exists, so onFormViewCreated and the response handlers can
        // always use it; it lives as long as the fragment, not the view.
        adapter = new LimitsFragmentAdapter(getActivity());
    }

    @Override
    public void onResume(){
        super.onResume();
        // Sends the screen's navigation path as a category list to tracing on every resume, not
        // only on first display.
        final Session session = getSession();
        ArrayList<String> category_1 = new ArrayList<String>();
        category_1.add("inicio");
        category_1.add("login");
        category_1.add("area personal");
        category_1.add("seguridad");
        category_1.add("limites provinet");
        ToolsTracing.sendDate(category_1, session);
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public boolean requiresConfirmationOnClose() {
        return false;
    }

    @Override
    public void onClosing() {
    }

    @Override
    public void onFormViewCreated() {
        Session session = getSession();
        ManageProvinetLimitsProcess process = getProcess();

        View root = getView();
        if (root != null) {
            this.limitsListView.setAdapter(adapter);
            this.limitsListView.setOnItemClickListener(adapter);

            if (session != null && process != null) {
                // The flag is set once any limits response has been handled, so recreating the
                // view reuses the process's data instead of calling the service again.
                if (process.isRetrieveLimits()) {
                    uptadeAdapter(process.getLimit(session));

                } else {
                    showProgressIndicator();
                    process.invokeLimitsOperation();
                }
            }
        }
    }

    @Override
    public void onOperationSetupCompleted() {
        ManageProvinetLimitsProcess process = getProcess();
        // Only clears the process's next-fragment flag when it is set; no navigation happens here.
        if (process != null && process.navigateToNextFragment()) {
            process.navigateToNextFragment(false);
        }
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object response) {
        // Hidden for every notification id, not only the limits operation.
        hideProgressIndicator();
        final Session session = getSession();

        if (session != null) {
            if (RetrieveManageProvinetLimitsXmlOperation.OPERATION_ID.equals(notificationId)) {
                DocumentParser parser = DocumentParserResponse.getDocumentParser(response);
                // The instanceof test also rejects a null parser, so an unreadable response is
                // ignored without an error being shown.
                if (parser instanceof RetrieveManageProvinetLimitsXmlOperation) {
                    RetrieveManageProvinetLimitsXmlOperation result = (RetrieveManageProvinetLimitsXmlOperation) parser;
                    resetCurrentOperation(result);

                    ManageProvinetLimitsProcess process = getProcess();
                    if (process != null) {

                        // "0" is the only code treated as success; any other code goes to the
                        // empty-list path.
                        if (result.getErrorCode().equals("0")) {
                            process.setOperationResult(result.getResult());
                            processResponseReturns(result);
                        } else {
                            String errorMessage = result.getErrorCodeMessage();
                            View root = getView();
                            if (root != null) {
                                // The empty view is filled only while the view exists; if it does
                                // not, emptyList keeps its earlier value when set as the list's
                                // empty view below.
                                emptyList = root.findViewById(R.id.empty);
                                String message = getString(R.string.no_provinet_limits);
                                Mdl14Item.setData(emptyList, message, R.drawable.icn_t_iconlib_m03_k3_xl);
                            }
                            // This message means the service found no limits, so it is shown as a
                            // plain empty list with no error dialog.
                            if(errorMessage.equals("NO HAY DEVOLUCIONES"))
                                limitsListView.setEmptyView(emptyList);
                            else {
                                showErrorMessage(null, errorMessage);
                                limitsListView.setEmptyView(emptyList);
                            }
                        }
                        // Set on success and on error alike, so a failed request is not retried
                        // when the view is recreated.
                        process.setRetrieveLimits(true);
                    }
                }
            }
        }
    }

    private void processResponseReturns(RetrieveManageProvinetLimitsXmlOperation result) {
        Session session = getSession();
        ManageProvinetLimitsProcess process = getProcess();

        if (session != null && result != null && process != null) {
            ProvincialLimitList plA = result.getLimitsList();
            // Stored in the session as well as shown, so other screens can read the same list
            // without a new request.
            session.setProvinetLimitList(plA);
            uptadeAdapter(plA);
        }
    }

    private void uptadeAdapter(ProvincialLimitList plA) {
        View root = getView();
        if (root != null) {
            // Cleared first so calling this again, for example after a view recreation, does not
            // add duplicate rows.
            adapter.clear();
            Vector<ProvincialCardLimits> listCardLimits = plA.getList();
            // With no rows, the list view switches to the filled empty view instead of showing a
            // blank list.
            if (listCardLimits.size() > 0) {
                adapter.addCollectionFrom(listCardLimits);
                adapter.notifyDataSetChanged();
            } else {
                emptyList = root.findViewById(R.id.empty);
                String message = getString(R.string.no_provinet_limits);
                Mdl14Item.setData(emptyList, message, R.drawable.icn_t_iconlib_m03_k3_xl);
                limitsListView.setEmptyView(emptyList);
            }
        }
    }


    /**
     * Non-static inner class: it uses the fragment's session, process, activity and list view
     * directly, so it must not outlive the fragment.
     */
    class LimitsFragmentAdapter extends ObjectCollectionAdapter implements AdapterView.OnItemClickListener {
        public LimitsFragmentAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position, Object item, View convertView, ViewGroup parent) {
            // A recycled row is reused only if Lst02Item recognizes it; otherwise a fresh
            // item_lst02_limits row is inflated.
            if (convertView == null || !Lst02Item.canManageView(convertView)) {
                convertView = Lst02Item.inflateView(getActivity(), parent, R.layout.item_lst02_limits);
            }

            ProvincialCardLimits provincialCardLimits = (ProvincialCardLimits) getItem(position);
            Lst02Item.setData(convertView, provincialCardLimits);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The item is read through the ListView's adapter, which is this same adapter as set
            // in onFormViewCreated.
            ListAdapter adapter = null;
            if (limitsListView != null)
                adapter = limitsListView.getAdapter();

            if (adapter != null) {
                Object item = adapter.getItem(position);
                if (item instanceof ProvincialCardLimits) {
                    final Session session = getSession();
                    final String pid = "paso1:seleccion limite provinet";
                    final String category0 = "operaciones;operaciones:limites provinet";
                    ManageProvinetLimitsProcess process = getProcess();
                    if (session != null && process != null) {
                        // Step 1 of the operation flow is traced before the process is changed.
                        ToolsTracing.sendOperationStepAction(1, pid, category0);
                        process.setProvinetCardLimits((ProvincialCardLimits) item);
                        // The process id is passed so the next form works on the same process that
                        // now holds the selected limits.
                        navigateToFragment(LimitsFormFragment.newInstance(LimitsFormFragment.class, process.getId()));
                    }
                }
            }
        }
    }
}
