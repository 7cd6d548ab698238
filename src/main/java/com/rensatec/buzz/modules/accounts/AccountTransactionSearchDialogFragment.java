/*
 * Presents a dialog for choosing a date range and a movement type to search account transactions.
 * onCreateView wires two date buttons to DatePickerDialogs that edit the shared initialCalendar
 * and endCalendar, defaults them to the last 30 days, then replaces them with any filter already
 * held by the AccountDetailProcess. Pressing search runs validateFields, which rejects dates older
 * than monthSearchLimits blocks of 31 days. doSearch then stores a new SearchFilter in the
 * process, calls the target fragment's onActivityResult with RESULT_OK and dismisses the dialog.
 */
package com.rensatec.buzz.modules.accounts;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseProcessDialogFragment;
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.buzz.modules.accounts.processes.AccountDetailProcess;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AccountTransactionSearchDialogFragment extends BaseProcessDialogFragment<AccountDetailProcess> implements View.OnClickListener {

    private static final String TAG = AccountTransactionSearchDialogFragment.class.getSimpleName();

    private Spinner movementFilter;
    private Button searchButton;
    private DatePickerDialog.OnDateSetListener initialDateSetListener;
    private DatePickerDialog.OnDateSetListener finalDateSetListener;
    private Button fecha_desde;
    private Button fecha_hasta;
    /**
     * Start of the range, changed in place by its own picker and also by the end picker when the
     * end moves before it; buildSearchFilter and validateFields read it later.
     */
    private Calendar initialCalendar = Calendar.getInstance();
    private Calendar endCalendar = Calendar.getInstance();
    /**
     * Number of 31-day blocks a date may lie in the past; the default of 3 is replaced from the
     * session's public configuration when a session exists.
     */
    private int monthSearchLimits = 3;

    /**
     * Delegates to the generic base factory, so the dialog is bound to the process identified by
     * processId.
     */
    public static AccountTransactionSearchDialogFragment newInstance(final String processId) {
        return newInstance(AccountTransactionSearchDialogFragment.class, processId);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialogfragment_account_transaction_search);

        setTitle(R.string.search_transactions);

        // Every widget lookup and listener setup is skipped if the base class returned no view.
        if (view != null) {
            final Context context = getActivity();
            fecha_desde = (Button) view.findViewById(R.id.fecha_desde);
            fecha_hasta = (Button) view.findViewById(R.id.fecha_hasta);

            movementFilter = (Spinner) view.findViewById(R.id.movementFilter);
            searchButton = (Button) view.findViewById(R.id.searchButton);

            if (movementFilter != null) {
                // Item order matters: position 0 is the all-movements entry and position 1 the
                // other one, and both initializeUIWithFilter and buildSearchFilter map position 1
                // to typeSearch false.
                final ArrayAdapter<String> movementAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item_simple_line, R.id.textView);
                movementAdapter.setDropDownViewResource(R.layout.spinner_item_simple_line_dropdown);
                movementAdapter.add(getString(R.string.all_movements));
                movementAdapter.add(getString(R.string.orders_mobile_cash));
                movementFilter.setAdapter(movementAdapter);
            }

            if (searchButton != null) {
                searchButton.setOnClickListener(this);
            }
            if (fecha_desde != null) {

                // Default start is 30 days before the moment the calendar field was created,
                // keeping that time of day.
                initialCalendar.add(Calendar.DAY_OF_YEAR, -30);
                fecha_desde.setText(Tools.formatDate(initialCalendar.getTime()));
                initialDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (initialCalendar != null) {
                            initialCalendar.set(Calendar.YEAR, year);
                            initialCalendar.set(Calendar.MONTH, monthOfYear);
                            initialCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            Date initialDate = initialCalendar.getTime();

                            fecha_desde.setText(Tools.formatDate(initialDate));

                            Date endDate = endCalendar.getTime();
                            long initialTime = initialDate.getTime();
                            long endTime = endDate.getTime();
                            Calendar c = Calendar.getInstance();
                            Date actualDate = c.getTime();
                            long actualTime = actualDate.getTime();

                            // A start after both now and the end resets both dates to now; a start
                            // after the end only pushes the end forward. Example: end on the 1st,
                            // now the 10th, pick the 5th, and the end becomes the 5th; pick the
                            // 15th instead, and both become the 10th.
                            if (initialTime > actualTime && initialTime > endTime) {
                                initialCalendar.setTime(actualDate);
                                fecha_desde.setText(Tools.formatDate(actualDate));
                                endCalendar.setTime(actualDate);
                                fecha_hasta.setText(Tools.formatDate(actualDate));
                            } else if (initialTime > endTime) {
                                endCalendar.setTime(initialDate);
                                fecha_hasta.setText(Tools.formatDate(initialDate));

                            }
                        }
                    }
                };

                fecha_desde.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens on the current start date; Calendar.MONTH is
                        // zero-based, as DatePickerDialog expects.
                        new DatePickerDialog(getActivity(), initialDateSetListener, initialCalendar.get(Calendar.YEAR), initialCalendar.get(Calendar.MONTH), initialCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });
            }

            if (fecha_hasta != null) {
                // The end defaults to the time the calendar field was created.
                fecha_hasta.setText(Tools.formatDate(endCalendar.getTime()));
                finalDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        if (endCalendar != null) {
                            endCalendar.set(Calendar.YEAR, year);
                            endCalendar.set(Calendar.MONTH, monthOfYear);
                            endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            fecha_hasta.setText(Tools.formatDate(endCalendar.getTime()));
                            Date endDate = endCalendar.getTime();
                            fecha_hasta.setText(Tools.formatDate(endDate));

                            Date initialDate = initialCalendar.getTime();
                            long initialTime = initialDate.getTime();
                            long endTime = endDate.getTime();
                            Calendar c = Calendar.getInstance();
                            Date actualDate = c.getTime();
                            long actualTime = actualDate.getTime();

                            // An end after now is clamped to now; otherwise an end before the
                            // start pulls the start back to the end, so after this listener the
                            // start is never after the end.
                            if (endTime > actualTime) {
                                endCalendar.setTime(actualDate);
                                fecha_hasta.setText(Tools.formatDate(actualDate));
                            } else if (endTime < initialTime) {
                                initialCalendar.setTime(endDate);
                                fecha_desde.setText(Tools.formatDate(endDate));

                            }
                        }
                    }
                };

                fecha_hasta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DatePickerDialog(getActivity(), finalDateSetListener, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });
            }
        }

        // The limit is read after the widgets are set up but before the filter is applied, so
        // validation uses the configured value.
        final Session session = getSession();

        if (session != null) {

            final PublicConfiguration publicConfiguration = session.getPublicConfiguration();
            monthSearchLimits = publicConfiguration.getMonthSearchLimits();
        }

        // Runs after the defaults above, so any dates and type held by the process overwrite the
        // 30-day default range.
        initializeUIWithFilter();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        final Session session = getSession();

        // Fixed screen path for tracing, sent on each resume in this order.
        ArrayList<String> path = new ArrayList<>();
        path.add("inicio");
        path.add("login");
        path.add("cuentas");
        path.add("movimientos");
        path.add("busqueda");

        ToolsTracing.sendDate(path, session);
    }

    /**
     * Inicializa los controles los valores iniciales del filtro
     */
    private void initializeUIWithFilter() {

        final AccountDetailProcess process = getProcess();
        if (process != null) {
            final SearchFilter receivedFilter = process.getSearchFilter();

            // With no stored filter the defaults from onCreateView stay in place.
            if (receivedFilter != null) {
                final Date fromDate = receivedFilter.getFromDate();
                if (fromDate != null) {
                    initialCalendar.setTime(fromDate);
                    fecha_desde.setText(Tools.formatDate(initialCalendar.getTime()));
                }
                final Date toDate = receivedFilter.getToDate();
                if (toDate != null) {
                    endCalendar.setTime(toDate);
                    fecha_hasta.setText(Tools.formatDate(endCalendar.getTime()));
                }

                // typeSearch false selects position 1; true selects position 0, matching the
                // adapter order.
                if (!receivedFilter.isTypeSearch()) {
                    movementFilter.setSelection(1);
                } else {
                    movementFilter.setSelection(0);
                }
            }
        }
    }

    /**
     * Construye el filtro a partir de los valores de los controles
     */
    private SearchFilter buildSearchFilter() {

        Date fromDate = null;
        Date toDate = null;
        boolean typeSearch = true;
        if (initialCalendar != null) fromDate = initialCalendar.getTime();
        if (endCalendar != null) toDate = endCalendar.getTime();
        // Only position 1 turns typeSearch off; position 0 and any other position, including an
        // empty selection, leave it true.
        final int selectedItemPosition = movementFilter.getSelectedItemPosition();
        switch (selectedItemPosition) {
            case 1:
                typeSearch = false;
                break;
            default:
                break;
        }

        // Only the two dates and the type are set; the text, amount and include flags of the new
        // filter keep their defaults.
        return new SearchFilter(fromDate, toDate, typeSearch);
    }

    @Override
    public void onClick(final View view) {
        // The dialog stays open when validation fails, because doSearch and its dismiss are not
        // reached.
        if (view.equals(searchButton) && validateFields()) {
            doSearch();
        }
    }

    private boolean validateFields() {
        boolean validated = true;
        Date fromDate = null;
        Date toDate = null;
        if (initialCalendar != null) fromDate = initialCalendar.getTime();
        if (endCalendar != null) toDate = endCalendar.getTime();

        Calendar c = Calendar.getInstance();
        c.setTime(fromDate);
        c.add(Calendar.MONTH, monthSearchLimits);

        // Oldest accepted time is now minus monthSearchLimits times 31 days; with a limit of 3
        // that is 93 days, or 8,035,200,000 ms, computed in long arithmetic.
        final long minimunMonth = System.currentTimeMillis() - TimeUnit.MILLISECONDS.convert(31L, TimeUnit.DAYS) * monthSearchLimits;
        // Both ends are checked, although the end listener keeps the end at or after the start.
        if (fromDate.getTime() < minimunMonth || toDate.getTime() < minimunMonth) {
            // The error text is formatted with the limit, so the user sees the same count that was
            // applied.
            showErrorMessage(null, getString(R.string.date_range_error, Integer.valueOf(monthSearchLimits)));
            validated = false;
        }

        return validated;
    }

    private void doSearch() {

        // Without a target fragment no filter is stored and nobody is notified, but the dialog is
        // still dismissed.
        final Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {

            final AccountDetailProcess process = getProcess();
            // The process is updated before onActivityResult, so the target can read the new
            // filter from the process when it is notified.
            if (process != null) {
                final SearchFilter filter = buildSearchFilter();
                process.setSearchFilter(filter);
                process.setNeedUpdateDetails(false);
            }

            final int targetRequestCode = getTargetRequestCode();
            // The result is delivered by a direct call with a null Intent; the filter itself
            // travels through the shared process, not through the result data.
            targetFragment.onActivityResult(targetRequestCode, Activity.RESULT_OK, null);
        }

        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, after the base class's own start handling.
        openKeyboardDelayed();
    }

    /**
     * Serializable value holder for the search criteria, shared between this dialog and the
     * process. Only the constructor sets fields, so the text and amounts stay null and both
     * include flags stay false.
     */
    public static class SearchFilter implements Serializable {

        /**
         * Fixed serial version, so serialized filters keep this identifier across builds of the
         * class.
         */
        private static final long serialVersionUID = -1L;

        private String searchText;
        private Double initialAmount;
        private Double finalAmount;
        private Date fromDate;
        private Date toDate;
        private boolean includeExpenses;
        private boolean includeEarnings;
        private boolean typeSearch;

        public SearchFilter(final Date fromDate, final Date toDate, final boolean typeSearch) {
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.typeSearch = typeSearch;
        }

        public String getSearchText() {
            return searchText;
        }

        public Double getInitialAmount() {
            return initialAmount;
        }

        public Double getFinalAmount() {
            return finalAmount;
        }

        public Date getFromDate() {
            return fromDate;
        }

        public Date getToDate() {
            return toDate;
        }

        public boolean includeExpenses() {
            return includeExpenses;
        }

        public boolean includeEarnings() {
            return includeEarnings;
        }

        /**
         * True means the all-movements entry at position 0; false means the entry at position 1.
         */
        public boolean isTypeSearch() {
            return typeSearch;
        }
    }

}
