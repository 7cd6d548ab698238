/*
 * Dialog fragment for choosing a date range to filter an electronic card's transactions. Two
 * buttons show the from and to dates, and each opens a DatePickerDialog whose listener updates the
 * shared initialCalendar and endCalendar fields. Each listener also keeps the range in order and
 * not past the current time. The range defaults to the last 30 days and is then replaced by any
 * filter already stored on the ElectronicCardDetailProcess. Pressing search builds a SearchFilter,
 * stores it on the process, calls the target fragment's onActivityResult with RESULT_OK and
 * dismisses the dialog.
 */
package com.rensatec.buzz.modules.cards;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseProcessDialogFragment;
import com.rensatec.buzz.modules.cards.processes.ElectronicCardDetailProcess;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Works on an ElectronicCardDetailProcess, reached through getProcess; the search filter travels
 * through that process, not through a result intent.
 */
public class ElectronicCardTransactionSearchDialogFragment extends
		BaseProcessDialogFragment<ElectronicCardDetailProcess> implements
		View.OnClickListener {

	private static final String TAG = "ElectronicCardTransactionSearchDialogFragment";

	/**
	 * Date buttons showing the range; their text is rewritten whenever a calendar changes.
	 */
	private Button fecha_desde, fecha_hasta;

	private Spinner movementFilter; 

	private Button searchButton;

	/**
	 * Listener for the from date; it may also move endCalendar to keep the range ordered.
	 */
	private DatePickerDialog.OnDateSetListener initialDateSetListener;
	
	/**
	 * Listener for the to date; it may also move initialCalendar.
	 */
	private DatePickerDialog.OnDateSetListener finalDateSetListener;
	
	

	/**
	 * Both calendars start at the current time when the fragment is created; onCreateView then
	 * moves the start 30 days back.
	 */
	private Calendar initialCalendar = Calendar.getInstance();

	private Calendar endCalendar = Calendar.getInstance();

	public ElectronicCardTransactionSearchDialogFragment() {
	}

	/**
	 * Creates the dialog through the base class factory, tied to the given process id so
	 * getProcess can find the process later.
	 */
	public static ElectronicCardTransactionSearchDialogFragment newInstance(
			final String processId) {
		return newInstance(
				ElectronicCardTransactionSearchDialogFragment.class,
				processId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The base class inflates the search layout; the view may be null, so the widget setup
		// below is guarded.
		final View view = super.onCreateView(
				inflater,
				container,
				savedInstanceState,
				R.layout.dialogfragment_card_transaction_search);

		this.setTitle(R.string.search_transactions);

		if (view != null) {
			getActivity();

			fecha_desde = (Button) view.findViewById(R.id.fecha_desde);
			fecha_hasta = (Button) view.findViewById(R.id.fecha_hasta);
			searchButton = (Button) view.findViewById(R.id.searchButton);
			if (searchButton != null) {
				searchButton.setOnClickListener(this);
			}
			if (fecha_desde != null) {
				// Default range is the last 30 days. For example, if the dialog opens on the 31st
				// at 10:00, the from date shows the 1st (10:00) and the to date shows the 31st.
				initialCalendar.add(Calendar.DAY_OF_YEAR, -30);
				fecha_desde.setText(Tools.formatDate(initialCalendar.getTime()));
				initialDateSetListener = new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						
						// The picked date is set to 00:00:00.000 so the range includes the whole
						// starting day.
						if (initialCalendar != null) {
	                        initialCalendar.set(Calendar.YEAR, year);
	                        // DatePicker months are zero-based, like Calendar.MONTH, so the value
	                        // is copied as is.
	                        initialCalendar.set(Calendar.MONTH, monthOfYear);
	                        initialCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	                        initialCalendar.set(Calendar.HOUR_OF_DAY, 0);
	                        initialCalendar.set(Calendar.MINUTE, 0);
	                        initialCalendar.set(Calendar.SECOND, 0);
	                        initialCalendar.set(Calendar.MILLISECOND, 0);

	                        Date initialDate = initialCalendar.getTime();
	                        fecha_desde.setText(Tools.formatDate(initialDate));
	                        Date endD = endCalendar.getTime();
	                        
	                        long initialTime = 0;
	                        if (initialDate != null) {
	                        	initialTime = initialDate.getTime();
	                        }

	                        long endTime = 0;
	                        if (endD != null) {
	                        	endTime = endD.getTime();
	                        }

	                        final Calendar c = Calendar.getInstance();
	                        final Date actualDate = c.getTime();
	                        long actualTime = actualDate.getTime();

	                        // A start later than both now and the end date resets both ends to
	                        // now. A start that is only later than the end moves the end to the
	                        // start: end on the 10th and start picked on the 12th gives both dates
	                        // on the 12th at 00:00.
	                        if ((initialTime > actualTime)
	                                && (initialTime > endTime)) {
	                            initialCalendar.setTime(actualDate);
	                            fecha_desde.setText(Tools.formatDate(actualDate));

	                            endCalendar.setTime(actualDate);
	                            fecha_hasta.setText(Tools.formatDate(actualDate));
	                        } else if ((initialTime > endTime)) {
	                            endD = initialDate;
	                            endCalendar.setTime(endD);
	                            fecha_hasta.setText(Tools.formatDate(endD));
	                        }
	                    }
						
					}
				};

				fecha_desde.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Opens at the current start date; the listener above applies the choice.
						new DatePickerDialog(getActivity(),
								initialDateSetListener,
								initialCalendar.get(Calendar.YEAR),
								initialCalendar.get(Calendar.MONTH),
								initialCalendar.get(Calendar.DAY_OF_MONTH))
								.show();

					}
				});

			}

			if (fecha_hasta != null) {
	            fecha_hasta.setText(Tools.formatDate(endCalendar.getTime()));
	            
	            finalDateSetListener = new DatePickerDialog.OnDateSetListener() {
	                @Override
	                public void onDateSet(DatePicker view, int year, int monthOfYear,
	                        int dayOfMonth) {

	                    if (endCalendar != null) {
	                        // The picked day is set to 23:59:59.999 so the range includes the
	                        // whole last day.
	                        endCalendar.set(Calendar.YEAR, year);
	                        endCalendar.set(Calendar.MONTH, monthOfYear);
	                        endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	                        // end of the selected day
	                        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
	                        endCalendar.set(Calendar.MINUTE, 59);
	                        endCalendar.set(Calendar.SECOND, 59);
	                        endCalendar.set(Calendar.MILLISECOND, 999);

	                        
	                        fecha_hasta.setText(Tools.formatDate(endCalendar.getTime()));
	                        Date endDate = endCalendar.getTime();
	                        fecha_hasta.setText(Tools.formatDate(endDate));

	                        Date initialDate = initialCalendar.getTime();

	                        long initialTime = 0;
	                        if (initialDate != null) {
	                            initialTime = initialDate.getTime();
	                        }

	                        long endTime = 0;
	                        if (endDate != null) {
	                            endTime = endDate.getTime();
	                        }

	                        final Calendar c = Calendar.getInstance();
	                        final Date actualDate = c.getTime();
	                        long actualTime = actualDate.getTime();

	                        // An end after now is pulled back to now; picking today at 15:00 gives
	                        // 23:59:59.999, which is later than now, so the end becomes now. An
	                        // end before the start moves the start to the end's instant.
	                        if (endTime > actualTime) {
	                            endCalendar.setTime(actualDate);
	                            fecha_hasta.setText(Tools.formatDate(actualDate));
	                        } else if (endTime < initialTime) {
	                            initialDate = endDate;
	                            initialCalendar.setTime(initialDate);
	                            fecha_desde.setText(Tools.formatDate(initialDate));
	                        }

	                    }

	                }
	            };
	            
	            fecha_hasta.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Opens at the current end date; finalDateSetListener applies the choice.
						new DatePickerDialog(getActivity(),
								finalDateSetListener,
								endCalendar.get(Calendar.YEAR),
								endCalendar.get(Calendar.MONTH),
								endCalendar.get(Calendar.DAY_OF_MONTH))
								.show();

					}
				});

			}

			
		}

		// Runs after the defaults are set, so a filter already stored on the process replaces the
		// 30-day range with its own dates; a null date keeps the default for that end.
		initializeUIWithFilter();

		return view;

	}

	

	private void initializeUIWithFilter() {
		final ElectronicCardDetailProcess process = getProcess();
		if (process != null) {
			SearchFilter receivedFilter = process.getSearchFilter();
			if (receivedFilter != null) {
				Date fromDate = receivedFilter.getFromDate();
				if (fromDate != null) {
					initialCalendar.setTime(fromDate);
					fecha_desde.setText(Tools.formatDate(initialCalendar
							.getTime()));
				}
				Date toDate = receivedFilter.getToDate();
				if (toDate != null) {
					endCalendar.setTime(toDate);
					fecha_hasta.setText(Tools.formatDate(endCalendar.getTime()));
				}
			}
		}
	}

	/**
	 * Copies both calendar instants into a new filter; expenses and earnings are always both
	 * included here.
	 */
	private SearchFilter buildSearchFilter() {

		Date fromDate = null;

		if (initialCalendar != null) {
			fromDate = initialCalendar.getTime();
		}

		Date toDate = null;
		if (endCalendar != null) {
			toDate = endCalendar.getTime();
		}

		boolean includeExpenses = true;
		boolean includeEarnings = true;

		// This constructor leaves searchText and both amounts null, so their getters return null
		// for filters built by this dialog.
		SearchFilter searchFilter = new SearchFilter(fromDate, toDate,
				includeExpenses, includeEarnings);

		return searchFilter;
	}

	@Override
	public void onClick(View view) {
		// Only the search button routes here; the date buttons have their own listeners.
		if (view.equals(searchButton)) {
			if (validateFields()) {
				doSearch();
			}
		}
	}

	private boolean validateFields() {
		return true;
	}

	/**
	 * The filter is stored on the process before onActivityResult, so the target fragment can read
	 * it from the process; no result data intent is sent. Without a target fragment nothing is
	 * stored, but the dialog is still dismissed.
	 */
	private void doSearch() {

		final Fragment targetFragment = getTargetFragment();

		if (targetFragment != null) {

			final ElectronicCardDetailProcess process = getProcess();
			if (process != null) {
				SearchFilter filter = buildSearchFilter();
				process.setSearchFilter(filter);
			}

			final int targetRequestCode = getTargetRequestCode();

			targetFragment.onActivityResult(targetRequestCode, Activity.RESULT_OK, null);
		}

		this.dismiss();
	}

	@Override
	public void onStart() {
		super.onStart();
		this.openKeyboardDelayed();
	}





	/**
	 * Serializable holder for search criteria, read back through the process in
	 * initializeUIWithFilter; Date values keep the exact instants, including the start-of-day and
	 * end-of-day times set by the pickers.
	 */
	public static class SearchFilter implements Serializable {

		private static final long serialVersionUID = -1L;

		private String searchText;

		private Double initialAmount;

		private Double finalAmount;

		private Date fromDate;

		private Date toDate;

		private boolean includeExpenses;

		private boolean includeEarnings;

		public SearchFilter(final Date fromDate, final Date toDate,
				final boolean includeExpenses, final boolean includeEarnings) {
			this.fromDate = fromDate;
			this.toDate = toDate;
			this.includeExpenses = includeExpenses;
			this.includeEarnings = includeEarnings;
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

	}

}
