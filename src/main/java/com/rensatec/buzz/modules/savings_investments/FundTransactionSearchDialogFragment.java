/*
 * Lets the user choose a start and end date for a fund transaction search, and hands the range to
 * the results list through the shared FundDetailProcess. onCreateView sets the start to 30 days
 * before now and the end to now. It wires a date picker to each button, and the picker callbacks
 * keep the range consistent. It then replaces both dates with any filter already stored on the
 * process. The two Calendar fields hold the state that the pickers, the button labels and the
 * built filter all read. Tapping search snapshots the calendars into a SearchFilter, stores it on
 * the process, calls the target fragment's onActivityResult with RESULT_OK and dismisses the
 * dialog.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseProcessDialogFragment;
import com.rensatec.buzz.modules.savings_investments.processes.FundDetailProcess;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * The type parameter ties the dialog to FundDetailProcess, which getProcess returns and which
 * carries the filter to and from the results fragment.
 */
public class FundTransactionSearchDialogFragment extends BaseProcessDialogFragment<FundDetailProcess> implements View.OnClickListener {

    // Filter descriptor class

    public static class SearchFilter implements Serializable {

        private static final long serialVersionUID = -1L;
        private Date fromDate;
        private Date toDate;

        public SearchFilter(Date fromDate, Date toDate) {
            this.fromDate = fromDate;
            this.toDate = toDate;
        }

        public Date getFromDate() {
            return fromDate;
        }

        public Date getToDate() {
            return toDate;
        }
    }

    // UI controllers

    private Button initialDateButton;
    private Button endDateButton;
    private Button searchButton;

    // Stored data control

    private DatePickerDialog.OnDateSetListener initialDateSetListener;
    /**
     * Starts at the current instant and is moved 30 days back in onCreateView. The pickers only
     * replace its date fields, so its time of day is kept.
     */
    private Calendar initialCalendar = Calendar.getInstance();
    private DatePickerDialog.OnDateSetListener finalDateSetListener;
    /**
     * Starts at the current instant, so the default end date is today, with the time of creation.
     */
    private Calendar endCalendar = Calendar.getInstance();

    // Factory

    public static FundTransactionSearchDialogFragment newInstance(String processId) {
        // Builds the dialog through the base generic factory, passing this class and the process
        // id that links it to the shared FundDetailProcess.
        return BaseProcessDialogFragment.newInstance(FundTransactionSearchDialogFragment.class, processId);
    }

    // Dialogfragment lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the given layout. The null check below guards against it
        // returning no view.
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialogfragment_fund_transaction_search);

        setTitle(R.string.search_transactions);

        // Get UI controllers

        if (view != null) {

            initialDateButton = (Button)view.findViewById(R.id.initialDateButton);
            endDateButton = (Button)view.findViewById(R.id.endDateButton);
            searchButton = (Button)view.findViewById(R.id.searchButton);

            // Initialize controllers

            if (searchButton != null) {
                searchButton.setOnClickListener(this);
            }

            if (initialDateButton != null) {

                // Initialized 30 days back

                int dayOffset = -30;
                // Calendar.add carries across month and year boundaries, e.g. January 10 minus 30
                // days gives December 11 of the previous year.
                initialCalendar.add(Calendar.DAY_OF_YEAR, dayOffset);
                initialDateButton.setText(Tools.formatDate(initialCalendar.getTime()));

                initialDateSetListener = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // Year, month and day come from the picker; the month is zero-based as
                        // DatePicker supplies it. Hour, minute and second remain from the previous
                        // value, so the comparisons below include the time of day.
                        if (initialCalendar != null) {
                            initialCalendar.set(Calendar.YEAR, year);
                            initialCalendar.set(Calendar.MONTH, monthOfYear);
                            initialCalendar.set(Calendar.DATE, dayOfMonth);

                            // initialCalendar

                            Date newDate = initialCalendar.getTime();
                            initialDateButton.setText(Tools.formatDate(newDate));

                            // endCalendar

                            Date currentEndDate = endCalendar.getTime();
                            long startTimestamp = newDate!=null ? newDate.getTime() : 0;
                            long endTimestamp = currentEndDate!=null ? currentEndDate.getTime() : 0;

                            // If start > systemTime && start > endTime: startTime = endTime = systemTime
                            // Else if start > endTime: endTime = startTime

                            Calendar systemCalendar = Calendar.getInstance();
                            Date dateTime = systemCalendar.getTime();
                            long systemTimeStamp = dateTime.getTime();

                            // Example: it is March 15 and the end is March 15. Picking a start of
                            // March 20 moves both dates to now. Picking March 10 while the end is
                            // March 5 moves the end to March 10, so the range never becomes
                            // inverted.
                            if (startTimestamp > systemTimeStamp && startTimestamp > endTimestamp) {
                                // initialCalendar

                                initialCalendar.setTime(dateTime);
                                initialDateButton.setText(Tools.formatDate(dateTime));

                                // endCalendar

                                endCalendar.setTime(dateTime);
                                endDateButton.setText(Tools.formatDate(dateTime));
                            } else if (startTimestamp > endTimestamp) {
                                // endCalendar

                                endCalendar.setTime(newDate);
                                endDateButton.setText(Tools.formatDate(newDate));
                            }
                        }
                    }
                };

                initialDateButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The picker opens on the date currently stored in initialCalendar.
                        new DatePickerDialog(getActivity(), initialDateSetListener, initialCalendar.get(Calendar.YEAR), initialCalendar.get(Calendar.MONTH), initialCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });
            }

            if (endDateButton != null) {


                // Shows the default end date, today, before any filter is applied.
                endDateButton.setText(Tools.formatDate(endCalendar.getTime()));

                this.finalDateSetListener = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // Same field replacement as the start picker: only year, month and day
                        // change, and the time of day is kept.
                        if (endCalendar != null) {
                            endCalendar.set(Calendar.YEAR, year);
                            endCalendar.set(Calendar.MONTH, monthOfYear);
                            endCalendar.set(Calendar.DATE, dayOfMonth);

                            endDateButton.setText(Tools.formatDate(endCalendar.getTime()));

                            // endCalendar

                            Date newDate = endCalendar.getTime();
                            endDateButton.setText(Tools.formatDate(newDate));

                            // initialCalendar

                            Date currentStartDate = initialCalendar.getTime();
                            long startTimestamp = currentStartDate!=null ? currentStartDate.getTime() : 0;
                            long endTimestamp = newDate!=null ? newDate.getTime() : 0;

                            // If end > systemTime: endTime = systemTime
                            // Else if end < startTime: startTime = endTime

                            Calendar systemCalendar = Calendar.getInstance();
                            Date dateTime = systemCalendar.getTime();
                            long systemTimeStamp = dateTime.getTime();

                            // A future end date is clamped to now, and the start is left alone in
                            // that branch. Example: picking tomorrow sets the end to now.
                            // Otherwise, an end before the start pulls the start back to it, e.g.
                            // start February 1 and end January 20 gives a start of January 20.
                            if (endTimestamp > systemTimeStamp) {
                                // endCalendar

                                endCalendar.setTime(dateTime);
                                endDateButton.setText(Tools.formatDate(dateTime));
                            } else if (endTimestamp < startTimestamp) {
                                // initialCalendar

                                initialCalendar.setTime(newDate);
                                initialDateButton.setText(Tools.formatDate(newDate));
                            }
                        }

                    }
                };

                endDateButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new DatePickerDialog(getActivity(), finalDateSetListener, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });
            }
        }

        // Runs after the defaults above, so a filter kept on the process from an earlier search
        // replaces the 30-day default and today.
        initializeUIWithFilter();

        return view;
    }

    /** Utility methods **/

    private void initializeUIWithFilter() {
        // Copies any stored filter dates into the calendars and button labels. A null process,
        // filter or date leaves that default in place.
        FundDetailProcess process = getProcess();
        if (process != null) {
            SearchFilter receivedFilter = process.getSearchFilter();
            if (receivedFilter != null) {

                Date fromDate = receivedFilter.getFromDate();
                if (fromDate != null) {
                    initialCalendar.setTime(fromDate);
                    initialDateButton.setText(Tools.formatDate(initialCalendar.getTime()));
                }

                Date toDate = receivedFilter.getToDate();
                if (toDate != null) {
                    endCalendar.setTime(toDate);
                    endDateButton.setText(Tools.formatDate(endCalendar.getTime()));
                }
            }
        }
    }

    /**
     * Calendar.getTime returns a new Date each call, so the filter is a snapshot and later picker
     * changes do not alter a filter already stored on the process.
     */
    private SearchFilter getSearchFilter() {
        Date fromDate = null;
        if (initialCalendar != null) {
            fromDate = initialCalendar.getTime();
        }

        Date toDate = null;
        if (endCalendar != null) {
            toDate = endCalendar.getTime();
        }

        return new SearchFilter(fromDate, toDate);
    }

    // Listener interface implementation

    @Override
    public void onClick(View view) {
        // This fragment listens only on the search button; the date buttons have their own
        // anonymous listeners.
        if (view.equals(searchButton)) {
            doSearch();
        }
    }

    private void doSearch() {
        // Without a target fragment, the process is not updated and nothing is notified, but the
        // dialog is still dismissed.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            FundDetailProcess process = getProcess();
            if (process != null) {
                SearchFilter filter = getSearchFilter();
                process.setSearchFilter(filter);
            }

            int targetRequestCode = getTargetRequestCode();
            // The result goes through a direct onActivityResult call with null data. The receiver
            // reads the new filter from the process, and the request code is the one given to
            // setTargetFragment.
            targetFragment.onActivityResult(targetRequestCode, Activity.RESULT_OK, null);
        }

        dismiss();
    }
}
