/*
 * Lists the returned payments of card payments to other banks and opens the detail of a tapped
 * one. onFormViewCreated reuses a list already cached on the process. Without a cached list, it
 * shows progress and calls invokeConfirmationOperation, and the reply arrives in
 * onNotificationPosted. That method stores the list on the process and fills the adapter, or it
 * shows the empty state or an error. Tapping a row stores the chosen payment on the process and
 * navigates to ReturnsPaymentCardsOtherBanksDetailFragment, which reads the payment from there.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl24cItem;
import com.rensatec.buzz.model.ReturnsPayment;
import com.rensatec.buzz.model.ReturnsPaymentList;
import com.rensatec.buzz.modules.transfers.operations.RetrieveReturnsPaymentCardsOtherBanksXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.ReturnsPaymentCardsOtherBanksProcess;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;

public class ReturnsPaymentCardsOtherBanksFormFragment extends BaseTransferOperationFormFragment<ReturnsPaymentCardsOtherBanksProcess> {

    public static final String TAG = "com.rensatec.buzz.modules.transfers.ReturnsPaymentCardsOtherBanksFormFragment";

    /**
     * The adapter is created in onCreate, bound to the ListView in onFormViewCreated and refilled
     * by uptadeAdapter.
     */
    private ReturnPaymentOtherBankFragmentAdapter adapter;

    /**
     * The empty-state view is looked up in the layout only when an empty result is shown, and it
     * is then given to the ListView as its empty view.
     */
    private View emptyList;

    private ListView returnsPaymentsListView;

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_returns_payment_cards_other_banks;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.returns_payment_cards_other_banks);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter exists before the view does, so onFormViewCreated can fill it before binding
        // it. The operation-start tracing event is sent here, once per fragment creation.
        adapter = new ReturnPaymentOtherBankFragmentAdapter(getActivity());

        ToolsTracing.sendInitOperationAction("consultas;consultas:devoluciones de pago otros bancos", false);
    }

    @Override
    public void onResume() {
        super.onResume();

        Session session = getSession();
        ArrayList<String> jsonPath = new ArrayList<>();
        jsonPath.add("inicio");
        jsonPath.add("login");
        jsonPath.add("cuentas");
        jsonPath.add("operaciones");
        jsonPath.add("devoluciones pagos a otros bancos");
        ToolsTracing.sendDate(jsonPath, session);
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
        ReturnsPaymentCardsOtherBanksProcess process = getProcess();

        // With a cached list no second request is made. Without one, the adapter stays empty until
        // onNotificationPosted delivers the reply.
        if (session != null && process != null) {
            ReturnsPaymentList returnsPaymentList = process.getReturnsPaymentList();
            if (returnsPaymentList != null) {
                uptadeAdapter(returnsPaymentList);
            } else {
                showProgressIndicator();
                process.invokeConfirmationOperation();
            }
        }
        // The ListView is bound after the cached data has been loaded, so it shows the rows as
        // soon as it is attached.
        returnsPaymentsListView = (ListView) getView().findViewById(R.id.returnsPaymentsListView);
        returnsPaymentsListView.setAdapter(adapter);
    }

    @Override
    public void onOperationSetupCompleted() {
        ReturnsPaymentCardsOtherBanksProcess process = getProcess();
        if (process != null) {
            // The call without arguments serves as the condition. Only when it returns true is the
            // navigation repeated with doPop set to false.
            if (process.navigateToNextFragment()) {
                boolean doPop = false;
                process.navigateToNextFragment(doPop);
            }
        }
    }

    @Override
    protected void onNotificationPosted(String operationId, Object data) {
        // Progress is hidden for every notification, before the operation id is checked.
        hideProgressIndicator();

        Session session = getSession();
        if (session != null) {
            if (RetrieveReturnsPaymentCardsOtherBanksXmlOperation.OPERATION_ID.equals(operationId)) {
                DocumentParser documentParser = DocumentParserResponse.getDocumentParser(data);
                if (documentParser instanceof RetrieveReturnsPaymentCardsOtherBanksXmlOperation) {
                    RetrieveReturnsPaymentCardsOtherBanksXmlOperation returnsPaymentOtherBanksInfoResponse = (RetrieveReturnsPaymentCardsOtherBanksXmlOperation) documentParser;
                    // The current operation is reset with the response before its error code is
                    // read.
                    resetCurrentOperation(returnsPaymentOtherBanksInfoResponse);
                    String errorCode = returnsPaymentOtherBanksInfoResponse.getErrorCode();
                    // Error code "0" means success. The result is stored on the process and the
                    // list is then cached and shown.
                    if (errorCode.equals("0")) {
                        BaseTransferOperationProcess process = getProcess();

                        if (process != null) {
                            process.setOperationResult(returnsPaymentOtherBanksInfoResponse.getResult());
                        }
                        processResponseReturns(returnsPaymentOtherBanksInfoResponse);
                    } else {
                        String message = returnsPaymentOtherBanksInfoResponse.getErrorCodeMessage();
                        // This exact server message is treated as an empty list rather than as an
                        // error. It shows the empty-state item with its icon in place of the list.
                        if (message.equals("NO HAY DEVOLUCIONES")) {
                            this.emptyList = getView().findViewById(R.id.empty);
                            String value = getString(R.string.no_returns_payment_other_bank);
                            int drawableId = R.drawable.icn_t_iconlib_m03_k3_xl;
                            Mdl14Item.setData(this.emptyList, value, drawableId);
                            returnsPaymentsListView.setEmptyView(emptyList);
                        } else {
                            // Any other message is passed to showErrorMessage with no title.
                            showErrorMessage(null, message);
                            returnsPaymentsListView.setEmptyView(emptyList);
                        }
                    }
                }
            }
        }
    }

    /**
     * The list is cached on the process, so a later onFormViewCreated reuses it instead of
     * requesting it again.
     */
    private void processResponseReturns(RetrieveReturnsPaymentCardsOtherBanksXmlOperation response) {
        Session session = getSession();
        ReturnsPaymentCardsOtherBanksProcess process = getProcess();

        if (session != null && response != null) {
            ReturnsPaymentList returnsPaymentList = response.getReturnsList();
            process.setReturnsPaymentList(returnsPaymentList);
            uptadeAdapter(returnsPaymentList);
        }
    }

    /**
     * The adapter is cleared first, so a refill replaces the rows instead of appending. For
     * example, a list with a count of 3 gives three Pnl24cItem rows, while a count of 0 gives the
     * empty-state item instead.
     */
    private void uptadeAdapter(ReturnsPaymentList returnsPaymentList) {
        returnsPaymentsListView = (ListView) getView().findViewById(R.id.returnsPaymentsListView);
        adapter.clear();

        if (returnsPaymentList.getCount() > 0) {
            adapter.addCollectionFrom(returnsPaymentList.getAll());
            adapter.notifyDataSetChanged();
            returnsPaymentsListView.invalidate();
        } else {
            this.emptyList = getView().findViewById(R.id.empty);
            String value = getString(R.string.no_returns_payment_other_bank);
            int drawableId = R.drawable.icn_t_iconlib_m03_k3_xl;
            Mdl14Item.setData(this.emptyList, value, drawableId);
            returnsPaymentsListView.setEmptyView(emptyList);
        }
    }

    /**
     * Rows are Pnl24cItem panels, and the adapter itself acts as their click listener.
     */
    class ReturnPaymentOtherBankFragmentAdapter extends ObjectCollectionAdapter implements View.OnClickListener {

        /**
         * Instantiates a new object collection adapter.
         *
         * @param context the context
         */
        public ReturnPaymentOtherBankFragmentAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position, Object listItem, View convertView, ViewGroup parent) {
            View view = convertView;

            // A recycled convertView is reused. A new panel is inflated only when none is
            // provided.
            if (convertView == null) {
                view = Pnl24cItem.inflateView(ReturnsPaymentCardsOtherBanksFormFragment.this.getActivity(), parent);
            }

            ReturnsPayment returnsPayment = (ReturnsPayment) getItem(position);
            // The adapter is passed as the listener, and onClick reads the payment back from the
            // clicked view's tag, so it relies on that tag holding the ReturnsPayment.
            Pnl24cItem.setData(view, returnsPayment, this);

            return view;
        }

        @Override
        public void onClick(View view) {
            // The selection is stored on the process before navigating, because the detail
            // fragment receives only the process id.
            ReturnsPaymentCardsOtherBanksProcess process = ReturnsPaymentCardsOtherBanksFormFragment.this.getProcess();
            ReturnsPayment returnsPaymentSelected = (ReturnsPayment) view.getTag();

            process.setReturnsPayment(returnsPaymentSelected);
            ReturnsPaymentCardsOtherBanksFormFragment.this.navigateToFragment(ReturnsPaymentCardsOtherBanksDetailFragment.newInstance(process.getId()));
        }
    }
}
