/*
 * Shows one loan's conditions as a pull-to-refresh list whose rows are rebuilt from the loan held
 * by a MortgageAndLoanDetailProcess. On resume, if no load is running, the fragment either asks
 * the process to fetch the loan or rebuilds the rows from the loan it already has. Refresh clears
 * the loan data, rebuilds a list with only its header rows and fetches again. The fetch result
 * comes back through onNotificationPosted, which hides the progress indicator and passes the
 * operation to processResponse with a callback that updates the title and rebuilds the rows. The
 * inner adapter draws each row by item type: header panel, section header, label/value pairs and
 * amortization entries.
 */
package com.rensatec.buzz.modules.mortgages_loans;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.PullDownListView;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.LstDat03Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl01Item;
import com.rensatec.buzz.commons.ui.components.items.TitleWithAmountItem;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Loan;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.LoanUtils;
import com.rensatec.buzz.modules.mortgages_loans.operations.RetrieveLoanXmlOperation;
import com.rensatec.buzz.modules.mortgages_loans.processes.MortgageAndLoanDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Muestra el detalle de un préstamo
 */
public class MortgageAndLoanDetailFragment extends
        MortgagesAndLoansBaseProcessFragment<MortgageAndLoanDetailProcess> {

    /**
     * Class name, returned by getFragmentTag.
     */
    public static final String TAG = MortgageAndLoanDetailFragment.class
            .getName();

    /**
     * Marker objects put into the adapter; getView matches the header with ==, so rows must be
     * added with this same constant instance and not with another Integer of equal value.
     */
    private static final Integer LISTVIEW_ITEM_ID_HEADER = 0;
    /**
     * Marks the trailing refresh row, which reconstructAdapter adds only while
     * isPullingDownListView is set.
     */
    private static final Integer LISTVIEW_ITEM_ID_REFRESH = 1;
    /**
     * Created in onCreate, so it already exists when onViewCreated attaches it to the list.
     */
    private LoanFragmentAdapter adapter;
    @ViewById(R.id.loansListView)
    private PullDownListView listView;
    /**
     * Date formatters passed to TransactionItem for amortization rows; the day format is the
     * static instance held by Tools.
     */
    private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
    private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();
    // Si es posible actualitar
    private boolean notifyPullDowns = false;
    // Indica si se está actualizando mediante pull down
    private AtomicBoolean isPullingDownListView = new AtomicBoolean(false);

    /**
     * Builds the fragment through the base class factory with the id of the process whose loan it
     * shows.
     */
    public static MortgageAndLoanDetailFragment newInstance(String processId) {
        return newInstance(
                MortgageAndLoanDetailFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter starts with only the header marker, so the list can show the loan panel
        // before any details are rebuilt.
        adapter = new LoanFragmentAdapter(getActivity());
        adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_mortgages_and_loans_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Declaracion de los parametros para el layout
        View paddingQuieroView = new View(getActivity());
        // An empty footer whose height is the collapsed_view dimension adds space after the last
        // row.
        paddingQuieroView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, getResources()
                .getDimensionPixelSize(R.dimen.collapsed_view)));

        // The footer is added as non-selectable and before setAdapter, which older Android list
        // views require.
        listView.addFooterView(paddingQuieroView, null, false);
        listView.setNotifyPullDowns(notifyPullDowns);
        listView.setAdapter(adapter);

        // Permitir que el usuario pueda actualizar los registros
        attachPullToRefreshToView(listView);

        // Reports this query step to the tracer each time the view is created.
        ToolsTracing.sendQueryStepAction(
                7,
                "consulta realizada:prestamo",
                "",
                "consultas;consultas:prestamos+prestamo");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page path sent for tracing on every resume, ordered from start page to detail.
        Session session = getSession();
        ArrayList<String> pageTracing = new ArrayList<String>();
        pageTracing.add("inicio");
        pageTracing.add("login");
        pageTracing.add("prestamos");
        pageTracing.add("detalle");
        ToolsTracing.sendDate(pageTracing, session);


        // Nothing starts while a load is already running, so the notification from that load
        // drives the next rebuild; otherwise a fetch starts when requiresLoanRetrieval says so, or
        // the rows are rebuilt from the cached loan.
        MortgageAndLoanDetailProcess process = getProcess();
        if (process != null) {
            if (!process.isLoadingData()) {
                if (requiresLoanRetrieval()) {
                    retrieveLoanOperation();
                } else {
                    reconstructAdapter(true);
                }
            }
        }
    }

    @Override
    public String getTitle(Resources res) {
        // Empty title when there is no process or no loan.
        Loan loan = getLoan();
        return loan != null ? LoanUtils.getFriendlyName(loan) : "";
    }

    @Override
    public String getSubtitle(Resources res) {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected boolean isRefreshable() {
        // Refresh is offered only while no load is in progress, the same guard refresh() applies.
        MortgageAndLoanDetailProcess process = getProcess();
        return process != null && !process.isLoadingData();
    }

    /**
     * Refresca el detalle del préstamo
     */
    @Override
    protected void refresh() {
        MortgageAndLoanDetailProcess process = getProcess();
        if (process != null) {
            if (!process.isLoadingData()) {
                // Clearing first makes the rebuild below show only the header rows, and the fetch
                // then fills them in; pull-down notification on the list is switched off before
                // that.
                process.clearLoanData();
                if (listView != null) {
                    listView.setNotifyPullDowns(false);
                }
                reconstructAdapter(true);
                retrieveLoanOperation();
            }
        }
    }

    @Override
    protected Loan getLoan() {
        MortgageAndLoanDetailProcess process = getProcess();
        // Null when the fragment has no process.
        return process != null ? process.getLoan() : null;
    }

    @Override
    public OptionMenu getContextualOptionsMenu(Resources res) {
        return null;
    }

    @Override
    public void onContextualOptionTouched(
            ContextualOptionsDialogFragment dialog, OptionMenuItem menuItem) {
        // Option touches are ignored entirely without a process, since both destination fragments
        // are created from its id.
        MortgageAndLoanDetailProcess process = getProcess();
        if (process != null) {
            switch (menuItem.getId()) {
                // The sheet opens only when loan details are loaded; otherwise the touch does
                // nothing.
                case R.id.quieroMoreInfo: {
                    Loan loan = getLoan();
                    if (loan != null && loan.getDetails() != null) {
                        MortgageAndLoanSheetFragment sheetFragment = MortgageAndLoanSheetFragment
                                .newInstance(process.getId());
                        navigateToFragment(sheetFragment);
                    }
                    break;
                }
                case R.id.quieroMortgagePlan: {
                    // The amortization plan opens without checking whether a loan is loaded.
                    MortgageAndLoanAmortizationPlanFragment fragment = MortgageAndLoanAmortizationPlanFragment
                            .newInstance(process.getId());
                    navigateToFragment(fragment);
                    break;
                }
                default:
                    // Any other option id is left to the base class.
                    super.onContextualOptionTouched(dialog, menuItem);
                    break;
            }
        }
    }

    /**
     * Rebuilds every row from scratch in a fixed order: header marker, conditions section header,
     * one label/value row per available detail, then the refresh marker if pulling down. With no
     * loan or no details the list holds only the two header rows, plus the refresh row if pulling.
     * Rows whose value is null are skipped, except overdue fees, which is always shown once
     * details exist. With notify false the caller must notify the adapter itself.
     */
    private void reconstructAdapter(boolean notify) {
        // Clearing also removes the header added in onCreate, which is added back right after.
        adapter.clear();

        // Header
        adapter.addObject(LISTVIEW_ITEM_ID_HEADER);

        // Resumen del loan
        TitleWithAmountItem.SummaryHeader header = new TitleWithAmountItem.SummaryHeader(
                getString(R.string.conditions), null, null, 0);
        adapter.addObject(header);

        Loan loan = getLoan();
        if (loan != null) {
            Loan.LoanDetails details = loan.getDetails();

            if (details != null) {
                Date loanDate = details.getOpeningDate();

                // Fecha inicial
                if (loanDate != null) {
                    // Dates are shown through Tools.formatDate.
                    adapter.addObject(new Lst03DataWrapper(
                            getString(R.string.loan_initial_date), Tools
                            .formatDate(loanDate)));
                }

                if (details.getNextTermDate() != null) {
                    // Fecha de vencimiento
                    adapter.addObject(new Lst03DataWrapper(
                            getString(R.string.loan_due_date), Tools
                            .formatDate(details.getNextTermDate())));
                }


                // Cuenta de asociada
                BankAccount.AssociatedBankAccount associateddBankAccount = details
                        .getAssociatedAccount();
                // Buscar la cuenta asociada en las cuentas de la sesión
                Session session = getSession();
                // The account row appears only when the session's account list holds an account
                // matching the cleaned product id; matching and formatting are left to
                // Tools.getFormatterAccountForLoan.
                BankAccount associatedAccount = null;
                if (session != null) {
                    BankAccountList debitAccountList = session
                            .getBankAccountList();
                    if (debitAccountList != null
                            && associateddBankAccount.getProductId() != null) {
                        associatedAccount = Tools.getFormatterAccountForLoan(
                                debitAccountList, Tools
                                .cleanPAN(associateddBankAccount
                                        .getProductId()));
                    }
                }
                // Solo se muestra si se encuentra la cuenta
                if (associatedAccount != null) {
                    adapter.addObject(new Lst03DataWrapper(getString(R.string.account_attached_to_loan),
                            BankAccountUtils.getFriendlyName(associatedAccount)));
                }

                // N total de cuotas
                Integer totalTerms = details.getTotalTerms();
                if (totalTerms != null) {
                    // The period type picks the unit word placed into periods_text: 1 gives
                    // periods_day, 2 or 3 gives periods_month, and any other value leaves strPlazo
                    // at 0 so an empty string is used instead.
                    int tipoPlazo = details.getTipoPlazo();
                    int strPlazo = 0;
                    switch (tipoPlazo) {
                        case 1:
                            strPlazo = R.string.periods_day;
                            break;
                        case 2:
                            // se deja caer y se muestra periods_month
                        case 3:
                            strPlazo = R.string.periods_month;
                            break;
                        default:
                            break;
                    }
                    adapter.addObject(new Lst03DataWrapper(getString(R.string.periods_text,
                            strPlazo != 0 ? getString(strPlazo) : ""), Tools.formatInteger(totalTerms)));
                }

                // cuotas facturadas
                String quotas = details.getTermsString();
                if (quotas != null) {
                    // The billed terms string is shown as returned, without formatting.
                    adapter.addObject(new Lst03DataWrapper(getString(R.string.num_billed_fees),
                            quotas));
                }


                // cuotas vencidas
                int expiredTerms = details.getExpiredTerms();
                // Overdue fees is a primitive int, so it is always shown, as 0 when there are
                // none.
                adapter.addObject(new Lst03DataWrapper(getString(R.string.overdue_fees),
                        Tools.formatInteger(expiredTerms)));

                // Interes deudor devengado
                Double accrued = details.getAccrued();
                if (accrued != null) {
                    // Amounts are formatted with the fixed currency label passed here.
                    adapter.addObject(new Lst03DataWrapper(getString(R.string.accrued_interest),
                            Tools.formatAmount(accrued, "Bs.")));
                }

                // tasa aplicable al prestamo
                String loanRate = details.getInterestRate();
                if (loanRate != null) {
                    // The rate is shown as the raw string from the details.
                    adapter.addObject(new Lst03DataWrapper(getString(R.string.loan_rate_aply),
                            loanRate + ""));
                }

                // pagado a la fecha
                Double paidUpToDate = details.getLoanPaymentAmount();
                if (paidUpToDate != null) {
                    adapter.addObject(new Lst03DataWrapper(getString(R.string.loan_pay_to_day),
                            Tools.formatAmount(paidUpToDate, "Bs.")));
                }

                // Cuota
                Double quotaAmount = details.getQuotaAmount();
                if (quotaAmount != null) {
                    adapter.addObject(new Lst03DataWrapper(getString(R.string.mensual_quota_to_pay),
                            Tools.formatAmount(quotaAmount, "Bs.")));
                }

            }
        }

        // Agregar item de refresh
        if (isPullingDownListView.get()) {
            // The refresh marker goes last so it appears after every detail row.
            adapter.addObject(LISTVIEW_ITEM_ID_REFRESH);
        }


        // Notificar del cambio
        if (notify) {
            // Notifying is what makes the list redraw with the rebuilt rows.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True when there is no loan, when its details are marked dirty, or when details are missing;
     * only a loan with clean, present details is shown from cache. Example: isDetailsDirty false
     * with details null still gives true.
     */
    private boolean requiresLoanRetrieval() {
        boolean retrieve = true;
        Loan loan = getLoan();
        if (loan != null) {
            retrieve = loan.isDetailsDirty();
            if (!retrieve) {
                if (loan.getDetails() == null) {
                    retrieve = true;
                }
            }
        }
        return retrieve;
    }

    private void retrieveLoanOperation() {
        MortgageAndLoanDetailProcess process = getProcess();
        if (process != null) {
            // The indicator shown here is hidden in onNotificationPosted when a notification
            // arrives.
            showProgressIndicator();
            process.invokeRetrieveLoanOperation();
        }
    }

    /**
     * Adaptador de los elementos del detalle del préstamo.
     */
    private class LoanFragmentAdapter extends ObjectCollectionAdapter {



        public LoanFragmentAdapter(Context context) {
            super(context);
        }

        /**
         * Picks the row layout by item type and reuses convertView only when that item class
         * reports it can manage it; otherwise a new view is inflated.
         */
        @Override
        protected View getView(int position, Object item, View convertView,
                               ViewGroup vg) {
            View newView = convertView;

            if (item instanceof TitleWithAmountItem.SummaryHeader) {
                if (convertView == null
                        || !HeaderSubHomeItem.canManageView(newView)) {
                    newView = HeaderSubHomeItem.inflateView(getActivity(), vg);
                }
                HeaderSubHomeItem.setData(newView,
                        (TitleWithAmountItem.SummaryHeader) item);
            } else if (item == LISTVIEW_ITEM_ID_HEADER) {
                if (convertView == null
                        || !Pnl01Item.canManageView(newView)) {
                    newView = Pnl01Item.inflateView(getActivity(), vg);
                }
                // The header panel is always drawn from the current loan, which may be null.
                Loan loan = getLoan();
                Pnl01Item.setData(newView, loan);
            } else if (item instanceof Loan.LoanAmortization) {
                if (convertView == null
                        || !TransactionItem.canManageView(newView)) {
                    newView = TransactionItem.inflateView(getActivity(), vg);
                }
                // Amortization rows use the fragment's day and month formatters.
                TransactionItem.setData(newView, simpleDateFormatDay,
                        simpleDateFormatMonth,
                        (Loan.LoanAmortization) item);
            } else if (item instanceof Lst03DataWrapper) {
                if (convertView == null
                        || !LstDat03Item.canManageView(newView)) {
                    newView = LstDat03Item.inflateView(getActivity(), vg);
                }
                Lst03DataWrapper data = (Lst03DataWrapper) item;
                LstDat03Item.setVariableTitleShortValue(newView, data.title,
                        data.value);
            }
            return newView;
        }
    }

    /**
     * Label/value pair for a LstDat03Item row; both strings arrive already formatted and are set
     * only in the constructor.
     */
    private static class Lst03DataWrapper {
        private String title;
        private String value;

        public Lst03DataWrapper(String title, String value) {
            this.title = title;
            this.value = value;
        }
    }

    /**
     * Runs for every posted notification but acts only on the loan retrieval id, and only when the
     * parsed response is a RetrieveLoanXmlOperation.
     */
    @Override
    protected void onNotificationPosted(String notificationId, Object parser) {
        hideProgressIndicator();
        // This runs for every notification, before the notification id is checked, so the refresh row is
        // dropped on the next rebuild whatever the outcome.
        isPullingDownListView.set(false);
        if (RetrieveLoanXmlOperation.OPERATION_ID.equals(notificationId)) {
            DocumentParser parser2 = DocumentParserResponse
                    .getDocumentParser(parser);
            if (parser2 instanceof RetrieveLoanXmlOperation) {
                RetrieveLoanXmlOperation operation = (RetrieveLoanXmlOperation) parser2;

                resetCurrentOperation(operation);
                // The rebuild is handed to processResponse as a callback, so the title and rows
                // are redrawn from the process's loan when that callback runs.
                processResponse(operation, new Runnable() {
                    @Override
                    public void run() {
                        // actualizar la informacion del header principal
                        updateTitle();
                        reconstructAdapter(true);
                    }
                });
                // Called after processResponse whatever the callback did, but only for a loan
                // retrieval response.
                refreshComplete();
            }
        }
    }

}
