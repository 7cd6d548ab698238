/*
 * Dialog where the user picks a date range for a card transaction search and hands the result back
 * through a CardDetailProcess. onCreateView binds two date buttons, defaulting to 30 days ago and
 * now, and attaches DatePickerDialog listeners that keep the start no later than the end and the
 * range no later than the current time. It then reads the month limit from the session and loads
 * any filter already held by the process. A search click runs validateFields, then doSearch, which
 * stores a new filter in the process, tells the target fragment through onActivityResult and
 * dismisses. The two calendars are shared by the listeners, the validation and the filter builder.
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
import android.widget.EditText;
import android.widget.Spinner;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseProcessDialogFragment;
import com.rensatec.buzz.commons.ui.components.DecimalEditText;
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.buzz.modules.cards.processes.CardDetailProcess;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Dialog Fragment para capturar el filtro de Busqueda por tajetas
 *
 *
 */
public class CardTransactionSearchDialogFragment extends
BaseProcessDialogFragment<CardDetailProcess> implements View.OnClickListener {

	public static final String TAG = CardTransactionSearchDialogFragment.class.getName();

	private EditText searchEditText;


	private Button fecha_desde;
	/**
	 * Start of the range. Both date listeners, initializeUIWithFilter, validateFields and
	 * getSearchFilter read or change it. Like endCalendar, it starts at the moment the instance is
	 * created.
	 */
	private Calendar initialCalendar = Calendar.getInstance();
	private Calendar endCalendar = Calendar.getInstance();

	private Button fecha_hasta;

	private DecimalEditText minimumAmount;
	private DecimalEditText maximumAmount;

	private Button searchButton;

	private Spinner movementFilter;

	/**
	 * A value of 3 stays in effect when there is no session.
	 */
	private int monthSearchLimits=3;

	/**
	 * Crea la instancia del fragment
	 *
	 * @param processId id del proceso
	 * @return the fragment
	 */
	public static CardTransactionSearchDialogFragment newInstance(final String processId) {
		return newInstance(CardTransactionSearchDialogFragment.class, processId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container,
				savedInstanceState, R.layout.dialogfragment_card_transaction_search);
		setTitle(R.string.search_transactions);
		if (view != null) {
			getActivity();
			searchEditText = (EditText) view.findViewById(R.id.searchEditText);

			fecha_desde=(Button) view.findViewById(R.id.fecha_desde);
			fecha_hasta=(Button) view.findViewById(R.id.fecha_hasta);


			searchButton = (Button) view.findViewById(R.id.searchButton);
			if (searchButton != null) {
				searchButton.setOnClickListener(this);
			}

			if (fecha_desde != null) {
				// The default start keeps the current time of day. Opening the dialog on 31 March
				// at 10:00 gives 1 March at 10:00.
				initialCalendar.add(Calendar.DAY_OF_YEAR, -30);
				fecha_desde.setText(Tools.formatDate(initialCalendar.getTime()));
				initialDateSetListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(final DatePicker view, final int year, final int monthOfYear,
							final int dayOfMonth) {

						if (initialCalendar != null) {
							initialCalendar.set(Calendar.YEAR, year);
							initialCalendar.set(Calendar.MONTH, monthOfYear);
							initialCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							// The start is moved to midnight, so transactions at any hour of the
							// chosen day fall inside the range.
							initialCalendar.set(Calendar.HOUR_OF_DAY, 0);
							initialCalendar.set(Calendar.MINUTE, 0);
							initialCalendar.set(Calendar.SECOND, 0);
							initialCalendar.set(Calendar.MILLISECOND, 0);
							Date initialDate=initialCalendar.getTime();
							fecha_desde.setText(Tools.formatDate(initialDate));

							Date endDate=endCalendar.getTime();

							long initialTime=0;
							long endTime=0;
							if (initialDate!=null){
								initialTime=initialDate.getTime();
							}
							if (endDate!=null){
								endTime=endDate.getTime();
							}

							Calendar calendar= Calendar.getInstance();
							Date actualDate=calendar.getTime();
							long actualTime=actualDate.getTime();

							//si la fecha elegida es posterior a la actual
							if (initialTime>actualTime && initialTime>endTime){
								//establecemos la fecha actual en ambos
								initialCalendar.setTime(actualDate);
								fecha_desde.setText(Tools.formatDate(actualDate));

								endCalendar.setTime(actualDate);
								fecha_hasta.setText(Tools.formatDate(actualDate));
							}else if (initialTime>endTime){//si la fecha elegada es posterior a la seleccionada en la llegada
								//establecemos la misma fecha en ambas
								endCalendar.setTime(initialDate);
								fecha_hasta.setText(Tools.formatDate(initialDate));

							}

						}
					}
				};
				fecha_desde.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						// Calendar and DatePicker both count months from zero, so the fields are
						// passed unchanged. The picker opens on the current start date.
						new DatePickerDialog(getActivity(), initialDateSetListener,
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
					public void onDateSet(final DatePicker view, final int year, final int monthOfYear,
							final int dayOfMonth) {

						if (endCalendar != null) {
							endCalendar.set(Calendar.YEAR, year);
							endCalendar.set(Calendar.MONTH, monthOfYear);
							endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							// The end is moved to the last millisecond of the chosen day, so that
							// whole day is included.
							endCalendar.set(Calendar.HOUR_OF_DAY, 23);
							endCalendar.set(Calendar.MINUTE, 59);
							endCalendar.set(Calendar.SECOND, 59);
							endCalendar.set(Calendar.MILLISECOND, 999);
							fecha_hasta.setText(Tools.formatDate(endCalendar.getTime()));

							Date endDate=endCalendar.getTime();
							fecha_hasta.setText(Tools.formatDate(endDate));

							Date initialDate=initialCalendar.getTime();

							long initialTime=0;
							long endTime=0;
							if (initialDate!=null){
								initialTime=initialDate.getTime();
							}
							if (endDate!=null){
								endTime=endDate.getTime();
							}

							Calendar calendar= Calendar.getInstance();
							Date actualDate=calendar.getTime();
							long actualTime=actualDate.getTime();

							//si la fecha elegida es posterior a la actual
							if (endTime>actualTime){
								//establecemos la fecha actual
								endCalendar.setTime(actualDate);
								fecha_hasta.setText(Tools.formatDate(actualDate));

							}else if (endTime<initialTime){//si la fecha elegida es anterior a la seleccionada en la salida
								//establecemos la misma fecha en ambas
								initialCalendar.setTime(endDate);
								fecha_desde.setText(Tools.formatDate(endDate));
							}

						}
					}
				};
				fecha_hasta.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						new DatePickerDialog(getActivity(), finalDateSetListener,
								endCalendar.get(Calendar.YEAR),
								endCalendar.get(Calendar.MONTH),
								endCalendar.get(Calendar.DAY_OF_MONTH))
						.show();
					}
				});
			}
		}

		// The limit comes from the session's public configuration and replaces the default only
		// when a session exists.
		Session session = getSession();
		if(session!=null){
			PublicConfiguration publicConfiguration = session.getPublicConfiguration();
			monthSearchLimits = publicConfiguration.getMonthSearchLimits();
		}

		// This runs after the buttons are bound and given default dates, so a stored filter's
		// dates take the place of those defaults.
		initializeUIWithFilter();

		return view;
	}

	@Override
	public void onResume() {

		super.onResume();

		final Session session = getSession();

		// The tracing path is rebuilt and sent on every resume, not only the first time the dialog
		// shows.
		ArrayList<String> listaRutaSeguimiento = new ArrayList<String>();
		listaRutaSeguimiento.add("inicio");
		listaRutaSeguimiento.add("login");
		listaRutaSeguimiento.add("tarjetas");
		listaRutaSeguimiento.add("movimientos");
		listaRutaSeguimiento.add("busqueda");


		ToolsTracing.sendDate(listaRutaSeguimiento, session);

	}

	/**
	 * Initializes the UI if there is a filter in the process
	 */
	private void initializeUIWithFilter() {
		final CardDetailProcess process = getProcess();
		if (process != null) {
			final CardSearchFilter receivedFilter = process.getSearchFilter();
			if (receivedFilter != null) {
				Double initialAmount = receivedFilter.getInitialAmount();
				Double finalAmount = receivedFilter.getFinalAmount();
				Tools.formatDoubleForInputField(initialAmount);
				Tools.formatDoubleForInputField(finalAmount);
				final Date fromDate = receivedFilter.getFromDate();
				if (fromDate != null) {
					// Only non-null filter dates replace the calendar values and button labels. A
					// missing date keeps its default.
					initialCalendar.setTime(fromDate);
					fecha_desde.setText(Tools.formatDate(initialCalendar.getTime()));
				}
				final Date toDate = receivedFilter.getToDate();
				if (toDate != null) {
					endCalendar.setTime(toDate);
					fecha_hasta.setText(Tools.formatDate(endCalendar.getTime()));
				}
			}
		}
	}

	/**
	 * Obtiene el filtro de busqueda con la informacion introducida por el usuario
	 *
	 * @return Filtro de busqueda de movimientos
	 */
	private CardSearchFilter getSearchFilter() {
		Date initialDate=null;
		if (initialCalendar !=null){
			initialDate=initialCalendar.getTime();
		}
		Date endDate=null;
		if (endCalendar!=null){
			endDate=endCalendar.getTime();
		}
		// The filter always asks for both incomes and expenses. The constructor takes expenses
		// before incomes, and the filter carries only the two dates and these flags.
		boolean showIncomes = true;
		boolean showExpenses = true;
		return new CardSearchFilter(initialDate,endDate,showExpenses,showIncomes);
	}

	/**
	 * Listener del fragment.
	 */
	private DatePickerDialog.OnDateSetListener initialDateSetListener;
	private DatePickerDialog.OnDateSetListener finalDateSetListener;


	/**
	 * {@inheritDoc}
	 */
	public void onClick(final View view) {
		// Only the search button is handled here. The date buttons have their own listeners set in
		// onCreateView.
		if (view.equals(searchButton)) {
			if (validateFields()) {
				doSearch();
			}
		}
	}


	/**
	 * Validates that the selected date range does not exceed the allowed number of months.
	 *
	 * @return {@code true} if is all right, {@code false} otherwise
	 */
	private boolean validateFields() {
		boolean validated = true;
		//añadimos monthSearchLimits meses a la fecha desde, para ver si el rango de fecha no supera el limite
		Date initialDate=null;
		if (initialCalendar !=null){
			initialDate=initialCalendar.getTime();
		}
		Date endDate=null;
		if (endCalendar !=null){
			endDate=endCalendar.getTime();
		}

		Calendar calendar= Calendar.getInstance();

		// Start plus monthSearchLimits months, at the same time of day, is the latest allowed end.
		// Calendar clamps the day of month, so 30 November plus 3 months gives 28 or 29 February.
		// An end one millisecond past that limit is rejected.
		calendar.setTime(initialDate);
		calendar.add(Calendar.MONTH, monthSearchLimits);

		if (calendar.getTime().getTime()<endDate.getTime()){
			validated = false;
			// The error text is formatted with the current month limit.
			showErrorMessage(null, getString(R.string.date_range_error,monthSearchLimits));
		}

		return validated;
	}

	/**
	 * Executes the search operation.
	 */
	private void doSearch() {
		// The filter is stored only when a process exists. The target gets a null Intent, so it
		// must read the filter from the process. The dialog closes even when there is no target.
		Fragment target = getTargetFragment();
		if (target != null) {
			CardDetailProcess process = getProcess();
			if (process != null) {
				CardSearchFilter searchFilter = getSearchFilter();
				process.setSearchFilter(searchFilter);
			}
			int targetRequestCode = getTargetRequestCode();
			target.onActivityResult(targetRequestCode, Activity.RESULT_OK, null);
		}
		dismiss();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart() {
		super.onStart();
		// The keyboard is asked to open with a delay each time the dialog starts.
		openKeyboardDelayed();
	}

}
