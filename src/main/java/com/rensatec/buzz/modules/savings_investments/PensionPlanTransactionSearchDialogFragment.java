/*
 * Shows a dialog for filtering pension plan transactions by date range, with a minimum and maximum
 * amount field that exist but are hidden. On view creation it links two date buttons to
 * DatePickerDialogs and shows a start date 30 days back and an end date of now. It then replaces
 * those defaults with the dates from the filter already held by the shared
 * PensionPlanDetailProcess, if there is one. Each date listener adjusts the other calendar so the
 * start is not left after the end. Pressing search validates the amounts, stores a new
 * SearchFilter on the process, calls the target fragment's onActivityResult with RESULT_OK and
 * dismisses the dialog.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseProcessDialogFragment;
import com.rensatec.buzz.commons.ui.components.DecimalEditText;
import com.rensatec.buzz.modules.savings_investments.processes.PensionPlanDetailProcess;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * The generic parameter ties the dialog to PensionPlanDetailProcess, which getProcess returns and
 * which carries the filter between this dialog and its target fragment.
 */
public class PensionPlanTransactionSearchDialogFragment extends BaseProcessDialogFragment<PensionPlanDetailProcess>
        implements OnClickListener {

    private Button initialDateButton;
    private Button endDateButton;
    private DecimalEditText minimumAmount;
    private DecimalEditText maximumAmount;
    private Button searchButton;
    /**
     * Both calendars are created in the constructor and hold the selected range; the button texts,
     * both date listeners and getSearchFilter all read and change them.
     */
    private Calendar initialCalendar;
    private Calendar endCalendar;

    /**
     * The listeners are only created inside onCreateView, and only when their button exists, so
     * the date buttons open pickers only after the view is built.
     */
    private OnDateSetListener initialDateSetListener;
    private OnDateSetListener finalDateSetListener;

    public PensionPlanTransactionSearchDialogFragment() {
        initialCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment
     *         PensionPlanTransactionSearchDialogFragment.
     */
    public static PensionPlanTransactionSearchDialogFragment newInstance(String processId) {
        // Delegates to the base class's generic factory, passing this class and the process id.
        return newInstance(PensionPlanTransactionSearchDialogFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the given layout; the result may be null, which is why every
        // lookup below is guarded.
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialogfragment_pension_plan_transaction_search);
        setTitle(R.string.search_transactions);

        if (view != null) {
            initialDateButton = (Button) view.findViewById(R.id.initialDateButton);
            endDateButton = (Button) view.findViewById(R.id.endDateButton);

            minimumAmount = (DecimalEditText) view.findViewById(R.id.minimumAmount);
            maximumAmount = (DecimalEditText) view.findViewById(R.id.maximumAmount);

            searchButton = (Button) view.findViewById(R.id.searchButton);
            // The amount fields are hidden, but validateFields and getSearchFilter still read
            // them, and initializeUIWithFilter still fills them.
            minimumAmount.setVisibility(View.GONE);
            maximumAmount.setVisibility(View.GONE);

            if (searchButton != null) {
                searchButton.setOnClickListener(this);
            }

            // Fecha inicial
            if (initialDateButton != null) {
                // Muestra las transacciones un mes hacia atrás
                initialCalendar.add(Calendar.DAY_OF_YEAR, -30);
                initialDateButton.setText(Tools.formatDate(initialCalendar.getTime()));
                // Picking a start date keeps the calendar's time of day. If the new start is in
                // the future and also after the end, both dates reset to now. If it is only after
                // the end, the end moves up to it. Example: end 1 June, today 10 June, pick 5
                // June, so the end becomes 5 June. Pick 20 June instead, and both become 10 June.
                initialDateSetListener = new OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (initialCalendar != null) {
                            initialCalendar.set(Calendar.YEAR, year);
                            initialCalendar.set(Calendar.MONTH, monthOfYear);
                            initialCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            Date initialDate = initialCalendar.getTime();
                            initialDateButton.setText(Tools.formatDate(initialDate));

                            Date endDate = endCalendar.getTime();
                            long initialDateMilis = (initialDate != null) ? initialDate.getTime() : 0;
                            long endDateMilis = (endDate != null) ? endDate.getTime() : 0;

                            // Now is read fresh on each pick and compared to the millisecond.
                            // Picking today's date usually stays below now because the calendar
                            // keeps its earlier time of day.
                            Calendar calendar = Calendar.getInstance();
                            Date currentDate = calendar.getTime();
                            long currentDateTime = currentDate.getTime();
                            if (initialDateMilis > currentDateTime && initialDateMilis > endDateMilis) {
                                initialCalendar.setTime(currentDate);
                                initialDateButton.setText(Tools.formatDate(currentDate));

                                endCalendar.setTime(currentDate);
                                endDateButton.setText(Tools.formatDate(currentDate));
                            } else if (initialDateMilis > endDateMilis) {
                                endCalendar.setTime(initialDate);
                                endDateButton.setText(Tools.formatDate(initialDate));
                            }
                        }
                    }
                };

                initialDateButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens on the calendar's current date; Calendar.MONTH and
                        // DatePicker's monthOfYear are both zero-based, so no conversion is
                        // needed.
                        new DatePickerDialog(getActivity(), initialDateSetListener, initialCalendar.get(Calendar.YEAR),
                                initialCalendar.get(Calendar.MONTH),
                                initialCalendar.get(Calendar.DAY_OF_MONTH)
                        ).show();
                    }
                });
            }

            // Fecha final
            if (endDateButton != null) {
                endDateButton.setText(Tools.formatDate(endCalendar.getTime()));
                // Picking an end date in the future clamps it back to now. Otherwise, an end
                // before the start pulls the start back to it. Example: start 5 June, pick 1 June,
                // so the start becomes 1 June. The start is not compared with now in the first
                // case.
                finalDateSetListener = new OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (endCalendar != null) {
                            endCalendar.set(Calendar.YEAR, year);
                            endCalendar.set(Calendar.MONTH, monthOfYear);
                            endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            endDateButton.setText(Tools.formatDate(endCalendar.getTime()));

                            Date endDate = endCalendar.getTime();
                            endDateButton.setText(Tools.formatDate(endDate));

                            Date initialDate = initialCalendar.getTime();
                            long initialDateMilis = (initialDate != null) ? initialDate.getTime() : 0;
                            long endDateMils = (endDate != null) ? endDate.getTime() : 0;

                            Calendar calendar = Calendar.getInstance();
                            Date currentDate = calendar.getTime();
                            long currentDateTime = currentDate.getTime();
                            if (endDateMils > currentDateTime) {
                                endCalendar.setTime(currentDate);
                                endDateButton.setText(Tools.formatDate(currentDate));
                            } else if (endDateMils < initialDateMilis) {
                                initialCalendar.setTime(endDate);
                                initialDateButton.setText(Tools.formatDate(endDate));
                            }
                        }
                    }
                };

                endDateButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DatePickerDialog(getActivity(), finalDateSetListener, endCalendar.get(Calendar.YEAR),
                                endCalendar.get(Calendar.MONTH),
                                endCalendar.get(Calendar.DAY_OF_MONTH)
                        ).show();
                    }
                });
            }
        }

        // Inicializamos la UI con los filtros
        initializeUIWithFilter();

        // Returned even when null; initializeUIWithFilter has already run and uses the amount and
        // date fields.
        return view;
    }

    /**
     * Runs after the defaults are set, so a stored filter's dates win over the 30-day default.
     * Null dates in the filter leave the defaults in place, while null amounts are still passed to
     * formatDoubleForInputField and written into the fields.
     */
    private void initializeUIWithFilter() {
        PensionPlanDetailProcess process = getProcess();
        if (process != null) {
            final SearchFilter searchFilter = process.getSearchFilter();
            if (searchFilter != null) {
                Double initialAmount = searchFilter.getInitialAmount();
                Double finalAmount = searchFilter.getFinalAmount();

                String iaStr = Tools.formatDoubleForInputField(initialAmount);
                String faStr = Tools.formatDoubleForInputField(finalAmount);

                minimumAmount.setText(iaStr);
                maximumAmount.setText(faStr);

                Date initialDate = searchFilter.getFromDate();
                if (initialDate != null) {
                    initialCalendar.setTime(initialDate);
                    initialDateButton.setText(Tools.formatDate(initialCalendar.getTime()));
                }

                Date endDate = searchFilter.getToDate();
                if (endDate != null) {
                    endCalendar.setTime(endDate);
                    endDateButton.setText(Tools.formatDate(endCalendar.getTime()));
                }
            }
        }
    }

    /**
     * Reads the current field and calendar values. The search text is always null because the
     * dialog has no text input.
     */
    private SearchFilter getSearchFilter() {
        String txtSearch = null;

        Double initialAmount = minimumAmount.getDecimal();
        Double finalAmount = maximumAmount.getDecimal();

        Date initialDate = (initialCalendar != null) ? initialCalendar.getTime() : null;
        Date endDate = (endCalendar != null) ? endCalendar.getTime() : null;

        return new SearchFilter(txtSearch, initialAmount, finalAmount, initialDate, endDate);
    }

    @Override
    public void onClick(View v) {
        // Only the search button is registered with this listener; the date buttons have their own
        // anonymous listeners.
        if (v.equals(searchButton)) {
            if (validateFields()) {
                doSearch();
            }
        }
    }

    /**
     * Fails only when both amounts are present and the minimum is larger. For example, 500 and 100
     * shows amount_range_error, while an empty field on either side passes.
     */
    private boolean validateFields() {
        boolean validate = true;
        Double minimum = minimumAmount.getDecimal();
        Double maximum = maximumAmount.getDecimal();
        if (minimum != null && maximum != null && minimum > maximum) {
            validate = false;
            showErrorMessage(null, getString(R.string.amount_range_error));
        }
        return validate;
    }

    /**
     * The filter is stored on the process before onActivityResult is called, so the target reads
     * the new filter when it handles RESULT_OK. No Intent is sent. Without a target fragment
     * nothing is stored, but the dialog is still dismissed.
     */
    private void doSearch() {
        Fragment fragment = getTargetFragment();

        if (fragment != null) {
            PensionPlanDetailProcess process = this.getProcess();
            if (process != null) {
                SearchFilter searchFilter = getSearchFilter();
                process.setSearchFilter(searchFilter);
            }
            int targetRequestCode = getTargetRequestCode();
            fragment.onActivityResult(targetRequestCode, Activity.RESULT_OK, null);
        }
        this.dismiss();
    }

    /**
     * Holds the values behind a search. It has no setters and implements Serializable, so it can
     * travel through Java serialization together with the process.
     */
    public static class SearchFilter implements Serializable {
        private static final long serialVersionUID = -1L;
        private String searchText;

        private Double finalAmount;
        private Double initialAmount;

        private Date fromDate;
        private Date toDate;

        /**
         * The parameters are ordered initial then final amount, the reverse of the field
         * declarations. Callers must keep this order, as getSearchFilter does. The dates are
         * stored as the references passed in.
         */
        public SearchFilter(String searchText, Double initialAmount, Double finalAmount, Date fromDate, Date toDate) {
            super();
            this.searchText = searchText;
            this.initialAmount = initialAmount;
            this.finalAmount = finalAmount;
            this.fromDate = fromDate;
            this.toDate = toDate;
        }

        /**
         * @return the searchText
         */
        public String getSearchText() {
            return searchText;
        }

        /**
         * @return the initialAmount
         */
        public Double getInitialAmount() {
            return initialAmount;
        }

        /**
         * @return the finalAmount
         */
        public Double getFinalAmount() {
            return finalAmount;
        }

        public Date getFromDate() {
            return fromDate;
        }

        public Date getToDate() {
            return toDate;
        }
    }
}
