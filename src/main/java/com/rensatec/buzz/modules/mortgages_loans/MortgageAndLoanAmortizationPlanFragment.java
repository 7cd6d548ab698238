/*
 * Shows the amortization plan of the process's loan or mortgage in a list. On each resume it
 * checks whether the loan already holds an amortization list. If it does not, it shows a progress
 * indicator and asks the process to run the retrieval operation; otherwise it rebuilds the list at
 * once. onNotificationPosted receives the loan or mortgage retrieval result, resets the current
 * operation and, through processResponse, rebuilds the list. The inner adapter turns each row
 * object into a header, an amortization row or an empty-plan message, reusing recycled views where
 * it can.
 */
package com.rensatec.buzz.modules.mortgages_loans;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.Lst04cItem;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.TitleWithAmountItem;
import com.rensatec.buzz.model.Loan;
import com.rensatec.buzz.model.utils.LoanUtils;
import com.rensatec.buzz.modules.mortgages_loans.operations.RetrieveLoanAmortizationsJsonOperation;
import com.rensatec.buzz.modules.mortgages_loans.operations.RetrieveMortgageAmortizationsJsonOperation;
import com.rensatec.buzz.modules.mortgages_loans.processes.MortgageAndLoanDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

/**
 * Shows the amortization plan of a loan or mortgage.
 */
public class MortgageAndLoanAmortizationPlanFragment extends MortgagesAndLoansBaseProcessFragment<MortgageAndLoanDetailProcess>
        implements AdapterView.OnItemClickListener {

    private static final String TAG = MortgageAndLoanAmortizationPlanFragment.class.getName();

    /**
     * Marker row object for the empty-plan message. The adapter matches it by reference, which
     * holds for an autoboxed 0 because Integer.valueOf caches small values.
     */
    private static final Integer LISTVIEW_ITEM_ID_EMPTY_ADAPTER = 0;

    @ViewById(R.id.loansListView)
    private ListView loansListView;

    /**
     * Created once in onCreate and kept when the view is recreated, since onViewCreated rebinds it
     * to each new ListView.
     */
    private MortgageAndLoanAmortizationAdapter adapter;

    public static MortgageAndLoanAmortizationPlanFragment newInstance(String processId) {
        return newInstance(MortgageAndLoanAmortizationPlanFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new MortgageAndLoanAmortizationAdapter(getActivity());
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_mortgages_and_loans_amortization_plan;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loansListView.setAdapter(adapter);

        loansListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to the screen either refetches the amortizations or
        // rebuilds the list.
        if (requireLoanAmortizationsRetrieval()) {
            retrieveLoanAmortizations();
        } else {
            loadAmortizationsFromLoan();
            reconstructAdapter(true);
        }
    }

    private void reconstructAdapter(boolean notify) {
        // Clearing first keeps repeated calls from piling up duplicate headers.
        adapter.clear();

        TitleWithAmountItem.SummaryHeader summaryHeader = new TitleWithAmountItem.SummaryHeader(
                getString(R.string.amortization_plan),
                null, null, 0);
        adapter.addObject(summaryHeader);

        MortgageAndLoanDetailProcess process = getProcess();
        if (process != null) {
            // The adapter is notified only when a process exists and notify is true.
            if (notify) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public String getTitle(Resources resources) {
        String title = "";
        // Empty string rather than null when there is no process or loan.
        Loan loan = getLoan();
        if (loan != null) {
            title = LoanUtils.getFriendlyName(loan);
        }
        return title;
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected Loan getLoan() {
        Loan loan = null;
        MortgageAndLoanDetailProcess process = getProcess();
        if (process != null) {
            loan = process.getLoan();
        }
        return loan;
    }

    private boolean requireLoanAmortizationsRetrieval() {
        // Retrieval is needed when there is no process, no loan or a null amortization list; an
        // empty list counts as already loaded.
        boolean required = true;
        Loan loan = getLoan();
        if (loan != null) {
            ArrayList<Loan.LoanAmortization> amortizations = loan.getAmortizations();
            if (amortizations != null) {
                required = false;
            }
        }
        return required;
    }

    private void retrieveLoanAmortizations() {
        // The indicator is shown even when there is no process, in which case no operation starts
        // and it stays up until some notification arrives.
        showProgressIndicator();

        MortgageAndLoanDetailProcess process = getProcess();
        if (process != null) {
            process.invokeRetrieveAmortizationsOperation();
        }
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object data) {
        // Hidden for every notification, before the notification id is checked, so an unrelated
        // notification also dismisses it.
        hideProgressIndicator();

        if (RetrieveLoanAmortizationsJsonOperation.OPERATION_ID.equals(notificationId)) {
            // The instanceof check drops notifications whose payload is not this operation's
            // parser.
            JSONParser document = JSONParserResponse.getJSONParser(data);
            if (document instanceof RetrieveLoanAmortizationsJsonOperation) {
                RetrieveLoanAmortizationsJsonOperation response = (RetrieveLoanAmortizationsJsonOperation) document;
                resetCurrentOperation(response);
                // The Runnable rebuilds the list once the response is handled, the same steps
                // onResume takes when the amortizations are already loaded.
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        loadAmortizationsFromLoan();
                        reconstructAdapter(true);
                    }
                });
            }
        } else if (RetrieveMortgageAmortizationsJsonOperation.OPERATION_ID.equals(notificationId)) {
            // Mortgage results take the same path as loan results, with their own operation class.
            JSONParser document = JSONParserResponse.getJSONParser(data);
            if (document instanceof RetrieveMortgageAmortizationsJsonOperation) {
                RetrieveMortgageAmortizationsJsonOperation response = (RetrieveMortgageAmortizationsJsonOperation) document;
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        loadAmortizationsFromLoan();
                        reconstructAdapter(true);
                    }
                });
            }
        }
    }

    private void loadAmortizationsFromLoan() {
        Loan loan = null;
        MortgageAndLoanDetailProcess process = getProcess();
        if (process != null) {
            loan = process.getLoan();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //TODO Implement.
    }

    /**
     * Renders the rows built by reconstructAdapter by dispatching on each object's type.
     */
    class MortgageAndLoanAmortizationAdapter extends ObjectCollectionAdapter {

        public MortgageAndLoanAmortizationAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position, Object object, View convertView, ViewGroup parent) {

            View result = convertView;

            if (object instanceof TitleWithAmountItem.SummaryHeader) {

                // A recycled view is reused only when the header item reports it can manage it;
                // otherwise a fresh header view is inflated.
                if (convertView == null || !HeaderSubHomeItem.canManageView(result)) {
                    result = HeaderSubHomeItem.inflateView(getActivity(), parent);
                }

                HeaderSubHomeItem.setData(result, (TitleWithAmountItem.SummaryHeader) object);

            } else if (object instanceof Loan.LoanAmortization) {

                // The same reuse rule applies to amortization rows, so a recycled header view is
                // never bound as a row.
                if (convertView == null || !Lst04cItem.canManageView(result)) {
                    result = Lst04cItem.inflateView(getActivity(), parent);
                }

                Loan.LoanAmortization loanAmortization = (Loan.LoanAmortization) object;
                Lst04cItem.setData(result, loanAmortization);
            } else if (object == LISTVIEW_ITEM_ID_EMPTY_ADAPTER) {
                if (convertView == null || !Mdl14Item.canManageView(result)) {
                    result = Mdl14Item.inflateView(getActivity(), parent);
                }

                String text = getString(R.string.no_amortizations_on_your_plan);
                Mdl14Item.setData(result, text, R.drawable.icn_t_iconlib_m03_k3_xl);
            }

            // Objects of any other type get convertView back unbound.
            return result;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so the list shows no press state and delivers no item clicks.
            return false;
        }
    }
}
