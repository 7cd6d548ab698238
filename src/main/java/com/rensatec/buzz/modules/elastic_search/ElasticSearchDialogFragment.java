/*
 * Collects search criteria (free text, an amount range, a date range, a movement type and an order
 * field) and hands them to a registered OnSearchListener as a SearchFilter. A newInstance factory
 * puts either a contracts string or an earlier SearchFilter into the arguments; onCreate reads
 * them back, and onCreateView binds the views, fills both spinners, wires the listeners, sets the
 * default date range of the last 30 days up to now, then restores any earlier filter. A search
 * starts from the search button or from the keyboard's done or enter key. validateFields runs
 * first, then getSearchFilter builds a text-only filter when the collapsible panel is closed, or a
 * full filter when it is open, and doSearch passes it on. The two date listeners share
 * initialCalendar and endCalendar, and each one adjusts the other so the range stays ordered.
 */
package com.rensatec.buzz.modules.elastic_search;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseCustomizableDialogFragment;
import com.rensatec.buzz.commons.ui.components.CollapsibleComponent;
import com.rensatec.buzz.commons.ui.components.DecimalEditText;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * ElasticSearchDialogFragment class.
 *
 */
public class ElasticSearchDialogFragment extends BaseCustomizableDialogFragment implements View.OnClickListener, CollapsibleComponent.CollapsibleStateChangeListener {

	/**
	 * Callback that receives this dialog and the built filter; doSearch calls it only after
	 * validation passes and only when a listener has been set.
	 */
	public static interface OnSearchListener {

		public void onSearch(ElasticSearchDialogFragment dialog, SearchFilter searchFilter);
	}

	////////////
	// NESTED //
	////////////

	/**
	 * SearchFilter
	 */
	public static class SearchFilter implements Serializable {

		/**
		 * The filter travels through the argument Bundle as a Serializable, so this fixed id is
		 * what deserialization checks the stream against.
		 */
		private static final long serialVersionUID = -1L;
		/**
		 * The two order field values match orderFilter positions 0 and 1, both when a filter is
		 * built in getSearchFilter and when one is restored in initializeUIWithFilter.
		 */
		public static final String ORDER_BY_DATE = "DATE";
		public static final String ORDER_BY_AMOUNT = "AMOUNT";
		public static final String ORDER_ASCEND = "ASCEND";
		public static final String ORDER_DESCEND = "DESCEND";

		/**
		 * True only when the two-argument constructor is used, which leaves the amounts, dates and
		 * order fields null and both include flags false.
		 */
		private boolean filterOnlyText;
		private String contracts;
		private String searchText;
		private Double initialAmount;
		private Double finalAmount;
		private Date fromDate;
		private Date toDate;
		private String categories;
		private String subcategories;
		private String orderField;
		private String orderType;
		private boolean includeExpenses;
		private boolean includeEarnings;

		/**
		 * Used when the filter panel is closed, so only the contracts and the typed text carry
		 * information.
		 */
		public SearchFilter(String contracts, String searchText) {
			super();
			this.contracts = contracts;
			this.searchText = searchText;
			this.filterOnlyText = true;
		}

		/**
		 * Used when the panel is open; getSearchFilter passes empty strings for categories and
		 * subcategories and ORDER_DESCEND as the order type.
		 */
		public SearchFilter(String contracts, String searchText, Double initialAmount, Double finalAmount, Date fromDate, Date toDate, String categories, String subcategories, String orderField, String orderType, boolean includeExpenses, boolean includeEarnings) {
			super();
			this.contracts = contracts;
			this.searchText = searchText;
			this.initialAmount = initialAmount;
			this.finalAmount = finalAmount;
			this.fromDate = fromDate;
			this.toDate = toDate;
			this.categories = categories;
			this.subcategories = subcategories;
			this.orderField = orderField;
			this.orderType = orderType;
			this.includeExpenses = includeExpenses;
			this.includeEarnings = includeEarnings;
			this.filterOnlyText = false;
		}

		/**
		 * Tells initializeUIWithFilter whether the panel was closed when this filter was built,
		 * which decides whether the panel is reopened.
		 */
		public boolean filterOnlyText() {
			return filterOnlyText;
		}

		/**
		 * @return the contracts
		 */
		public String getContracts() {
			return contracts;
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

		/**
		 * @return the fromDate
		 */
		public Date getFromDate() {
			return fromDate;
		}

		/**
		 * @return the toDate
		 */
		public Date getToDate() {
			return toDate;
		}

		/**
		 * @return the categories
		 */
		public String getCategories() {
			return categories;
		}

		/**
		 * @return the subcategories
		 */
		public String getSubcategories() {
			return subcategories;
		}

		/**
		 * @return the orderField
		 */
		public String getOrderField() {
			return orderField;
		}

		/**
		 * @return the orderType
		 */
		public String getOrderType() {
			return orderType;
		}

		/**
		 * Both include flags true means all movements; only one true means only expenses or only
		 * earnings.
		 */
		public boolean includeExpenses() {
			return includeExpenses;
		}

		public boolean includeEarnings() {
			return includeEarnings;
		}
	}

	//////////
	// DATA //
	//////////

	private static final String TAG = "ElasticSearchDialogFragment";
	/**
	 * Argument keys. Each newInstance call sets exactly one of these two keys.
	 */
	private static final String PARAM_SEARCH_FILTER = "com.rensatec.buzz.modules.elastic_search.ElasticSearchDialogFragment.PARAM_SEARCH_FILTER";
	private static final String PARAM_CONTRACTS = "com.rensatec.buzz.modules.elastic_search.ElasticSearchDialogFragment.PARAM_CONTRACTS";

	/**
	 * Non-null only when the dialog was created from an earlier filter; initializeUIWithFilter
	 * uses it to restore the form.
	 */
	private SearchFilter receivedFilter;
	/**
	 * Copied into every filter this dialog builds, whichever constructor is used.
	 */
	private String contracts;

	/**
	 * Reopens the dialog from an earlier search; setupFragmentParameters takes the contracts from
	 * this filter.
	 */
	public static ElasticSearchDialogFragment newInstance(SearchFilter searchFilter) {
		ElasticSearchDialogFragment fragment = new ElasticSearchDialogFragment();
		Bundle extras = new Bundle();
		extras.putSerializable(PARAM_SEARCH_FILTER, searchFilter);
		fragment.setArguments(extras);
		return fragment;
	}

	/**
	 * Opens a fresh dialog, so the form keeps its defaults: empty text, the last 30 days and a
	 * closed panel.
	 */
	public static ElasticSearchDialogFragment newInstance(String contracts) {
		ElasticSearchDialogFragment fragment = new ElasticSearchDialogFragment();
		Bundle extras = new Bundle();
		extras.putString(PARAM_CONTRACTS, contracts);
		fragment.setArguments(extras);
		return fragment;
	}

	private Button initialDateButton;
	private Button endDateButton;
	private DecimalEditText minimumAmount;
	private DecimalEditText maximumAmount;
	private EditText searchEditText;

	private Spinner movementFilter;
	private Spinner orderFilter;

	private Button searchButton;

	////////////
	// EVENTS //
	////////////

	private OnSearchListener onSearchListener;

	/////////
	// MVC //
	/////////

	private CollapsibleComponent searchFilterCollapsableComponent;
	/**
	 * Header whose right-hand compound drawable is swapped to show whether the filter panel is
	 * open.
	 */
	private CustomTextView searchFilterHeader;

	// dates
	private DatePickerDialog.OnDateSetListener initialDateSetListener;
	/**
	 * Created in onCreateView and handed to each DatePickerDialog, which calls them with the
	 * chosen year, month and day.
	 */
	private DatePickerDialog.OnDateSetListener finalDateSetListener;
	/**
	 * Both calendars are set to the current time when the fragment is constructed. onCreateView
	 * moves initialCalendar back 30 days, and getSearchFilter reads the filter dates from these
	 * two calendars.
	 */
	private Calendar initialCalendar = Calendar.getInstance();
	private Calendar endCalendar = Calendar.getInstance();

	////////////////////////////////////////
	// METHODS FOR/FROM SUPERCLASS/ES/ETC //
	////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The arguments are read here, before onCreateView, so receivedFilter and contracts are
		// ready when initializeUIWithFilter runs.
		super.onCreate(savedInstanceState);
		Bundle extras = getArguments();
		setupFragmentParameters(extras);
	}

	/**
	 * If PARAM_CONTRACTS is present it takes priority and no filter is read. With a null bundle,
	 * both contracts and receivedFilter stay null.
	 */
	private void setupFragmentParameters(Bundle bundle) {

		// check entries
		if (bundle != null) {
			// check contracts or search filter
			if (bundle.containsKey(PARAM_CONTRACTS)) {
				// contracts
				this.contracts = bundle.getString(PARAM_CONTRACTS);
			} else {
				// search filter
				this.receivedFilter = (SearchFilter) bundle.getSerializable(PARAM_SEARCH_FILTER);
				// contracts
				if (this.receivedFilter != null) {
					// Taking the contracts from the earlier filter lets a repeated search run over
					// the same contracts.
					this.contracts = this.receivedFilter.getContracts();
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// inflate
		View rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialogfragment_elastic_search, R.layout.dialogfragment_elastic_search_title);

		// check
		if (rootView != null) {

			// get activity context
			Context context = getActivity();

			// root views
			this.searchEditText = (EditText) rootView.findViewById(R.id.searchEditText);
			this.initialDateButton = (Button) rootView.findViewById(R.id.initialDateButton);
			this.endDateButton = (Button) rootView.findViewById(R.id.endDateButton);
			this.minimumAmount = (DecimalEditText) rootView.findViewById(R.id.minimumAmount);
			this.maximumAmount = (DecimalEditText) rootView.findViewById(R.id.maximumAmount);
			this.movementFilter = (Spinner) rootView.findViewById(R.id.movementFilter);
			this.orderFilter = (Spinner) rootView.findViewById(R.id.orderFilter);
			this.searchButton = (Button) rootView.findViewById(R.id.searchButton);

			// set hints
			this.minimumAmount.setHint(R.string.from);
			this.maximumAmount.setHint(R.string.to);

			// collapsible component
			this.searchFilterCollapsableComponent = (CollapsibleComponent) rootView.findViewById(R.id.searchFilterCollapsableComponent);
			this.searchFilterHeader = (CustomTextView) rootView.findViewById(R.id.searchFilterHeader);

			// check
			if (this.searchEditText != null) {
				// search on the done action or the enter key
				this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					// on editor action listener
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Triggers on the IME done action, or on the key-down of Enter only, so
						// one key press searches once. Returning false leaves the event
						// unconsumed, so the editor's default handling still runs.
						if ((actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))) {
							// do search
							if (validateFields()) {
								doSearch();
							}
						}
						return false;
					}
				});
			}

			// check
			if (this.movementFilter != null) {
				// create adapter
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item_simple_line, R.id.textView);
				// Item order sets the meaning of each position: 0 for all movements, 1 for only
				// earnings and 2 for only expenses. getSearchFilter and initializeUIWithFilter
				// depend on these positions.
				adapter.setDropDownViewResource(R.layout.spinner_item_simple_line_dropdown);

				// add
				adapter.add(getString(R.string.all_movements));
				adapter.add(getString(R.string.only_earnings));
				adapter.add(getString(R.string.only_expenses));

				// set adapter
				this.movementFilter.setAdapter(adapter);
			}

			// check
			if (this.orderFilter != null) {
				// create adapter
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item_simple_line, R.id.textView);
				adapter.setDropDownViewResource(R.layout.spinner_item_simple_line_dropdown);

				// add
				adapter.add(getString(R.string.order_by_date));
				// Position 0 orders by date and position 1 by amount, matching ORDER_BY_DATE and
				// ORDER_BY_AMOUNT.
				adapter.add(getString(R.string.order_by_amount));

				// set adapter
				this.orderFilter.setAdapter(adapter);
			}

			// check
			if (this.searchButton != null) {
				// add on click listeners
				this.searchButton.setOnClickListener(this);
			}

			// check
			if (this.searchFilterCollapsableComponent != null) {
				// set on collapsible state change listener
				this.searchFilterCollapsableComponent.setCollapsibleStateChangeListener(this);
			}

			// check
			if (this.initialDateButton != null) {
				// subtract 30 days from current date
				this.initialCalendar.add(Calendar.DAY_OF_YEAR, -1 * 30);
				// Shows the default start date. Calendar.add carries across month and year
				// boundaries, so day 10 of a year moves back to a day in December of the previous
				// year.
				this.initialDateButton.setText(Tools.formatDate(this.initialCalendar.getTime()));
				// Sets the picked year, month and day while keeping initialCalendar's time of day,
				// then compares full millisecond times against the end date and the current time.
				this.initialDateSetListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						if (initialCalendar != null) {
							initialCalendar.set(Calendar.YEAR, year);
							initialCalendar.set(Calendar.MONTH, monthOfYear);
							initialCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							Date initialDate = initialCalendar.getTime();
							initialDateButton.setText(Tools.formatDate(initialDate));

							Date endDate = endCalendar.getTime();

							long time1 = 0;
							long time2 = 0;
							long time3 = 0;

							if(initialDate != null){
								time1 = initialDate.getTime();
							}

							if(endDate != null){
								time2 = endDate.getTime();
							}

							Calendar calendar = Calendar.getInstance();
							Date date = calendar.getTime();
							time3 = date.getTime();

							// Start after now and after the end: start and end are both reset to
							// now. For example, with the end on today and tomorrow picked as the
							// start, both become now. A future start that is not after the end is
							// left as picked. A start not in the future but after the end pulls
							// the end up to the start, so an end 10 days ago with a start picked 5
							// days ago moves the end to 5 days ago.
							if(time1 > time3){
								if (time1 > time2) {

									initialCalendar.setTime(date);
									initialDateButton.setText(Tools.formatDate(date));

									endCalendar.setTime(date);
									endDateButton.setText(Tools.formatDate(date));
								}
							}else{
								if (time1 > time2) {

									endCalendar.setTime(initialDate);
									endDateButton.setText(Tools.formatDate(initialDate));
								}
							}
						}
					}
				};
				// Each click opens a new picker seeded from initialCalendar's current values, so
				// the picker shows the date after any earlier clamping.
				this.initialDateButton.setOnClickListener(new View.OnClickListener() {

				    @Override
				    public void onClick(View v) {
				    	DatePickerDialog initialDateDialog = new DatePickerDialog(getActivity(), initialDateSetListener,
				    					initialCalendar.get(Calendar.YEAR),
				    					initialCalendar.get(Calendar.MONTH),
				    					initialCalendar.get(Calendar.DAY_OF_MONTH));
				    	initialDateDialog.show();
				    }
				});
			}

			// check
			if (this.endDateButton != null) {
				// The end date defaults to the current time captured when the fragment was
				// constructed.
				this.endDateButton.setText(Tools.formatDate(endCalendar.getTime()));
				// Applies the picked date to endCalendar, keeping its time of day. An end later
				// than now is clamped back to now. Otherwise an end earlier than the start pulls
				// the start back to the end. For example, with the start 30 days ago and an end
				// picked 40 days ago, both become 40 days ago.
				this.finalDateSetListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						if (endCalendar != null) {
							endCalendar.set(Calendar.YEAR, year);
							endCalendar.set(Calendar.MONTH, monthOfYear);
							endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							endDateButton.setText(Tools.formatDate(endCalendar.getTime()));

							Date endDate = endCalendar.getTime();
							endDateButton.setText(Tools.formatDate(endDate));

							Date initialDate = initialCalendar.getTime();

							long time1 = 0;
							long time2 = 0;
							long time3 = 0;

							if(initialDate != null){
								time1 = initialDate.getTime();
							}

							if(endDate != null){
								time2 = endDate.getTime();
							}

							Calendar calendar = Calendar.getInstance();
							Date date = calendar.getTime();
							time3 = date.getTime();

							if(time2 > time3){

								endCalendar.setTime(date);
								endDateButton.setText(Tools.formatDate(date));

							} else {

								if (time2 < time1) {

									initialCalendar.setTime(endDate);
									initialDateButton.setText(Tools.formatDate(endDate));
								}
							}
						}
					}
				};
		    	// Mirrors the start date button, but seeds the picker from endCalendar.
		    	this.endDateButton.setOnClickListener(new View.OnClickListener() {

				    @Override
				    public void onClick(View v) {
				    	DatePickerDialog finalDateDialog = new DatePickerDialog(getActivity(), finalDateSetListener,
				    					endCalendar.get(Calendar.YEAR),
				    					endCalendar.get(Calendar.MONTH),
				    					endCalendar.get(Calendar.DAY_OF_MONTH));
				    	finalDateDialog.show();
				    }
				});
			}
		}

		// initialize UI with filter
		initializeUIWithFilter();

		// return
		return rootView;
	}

	/**
	 * onStart runs every time the fragment becomes visible, so the delayed keyboard opening
	 * repeats when the dialog returns to the foreground.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// call open keyboard delayed
		openKeyboardDelayed();
	}

	/**
	 * Fills the form from receivedFilter and does nothing when no filter was given. It
	 * dereferences the views directly, so it relies on onCreateView having found them.
	 */
	private void initializeUIWithFilter() {

		// check filter
		if (this.receivedFilter != null) {

			SearchFilter filter = this.receivedFilter;

			String searchText = filter.getSearchText();
			Double initialAmount = filter.getInitialAmount();
			Double finalAmount = filter.getFinalAmount();

			// search text
			this.searchEditText.setText((searchText != null) ? searchText : "");

			// cursor to end
			if (searchText != null) {
				// Places the cursor after the restored text so that typing continues at the end.
				this.searchEditText.setSelection(searchText.length());
			}

			// clean currency values for form
			String initialAmountString = Tools.formatDoubleForInputField(initialAmount);
			// Text-only filters hold null amounts; the helper turns each stored amount into the
			// text shown in the amount field.
			String finalAmountString = Tools.formatDoubleForInputField(finalAmount);

			// set initial and final amount
			this.minimumAmount.setText(initialAmountString);
			this.maximumAmount.setText(finalAmountString);

			// The panel is reopened only for full filters. A restored text-only filter leaves it
			// closed, so the next search is text-only again unless the user opens the panel.
			if (!this.receivedFilter.filterOnlyText()) {
				// open filter
				this.searchFilterCollapsableComponent.open();
			}

			// earnings and expenses filter
			if (this.receivedFilter.includeEarnings()) {
				// Maps the include flags back to the spinner positions. When both flags are false,
				// as in a text-only filter, no selection is made and the spinner keeps its current
				// item.
				if (this.receivedFilter.includeExpenses()) {
					// both
					this.movementFilter.setSelection(0);
				} else {
					// only earnings
					this.movementFilter.setSelection(1);
				}
			} else {
				if (this.receivedFilter.includeExpenses()) {
					// only expenses
					this.movementFilter.setSelection(2);
				}
			}

			// order field filter
			String orderField = this.receivedFilter.getOrderField();
			// An order field other than the two constants, or null, leaves the order spinner
			// untouched.
			if (orderField != null) {
				// check order by date
				if (orderField.equals(SearchFilter.ORDER_BY_DATE)) {
					// set order by date selected
					this.orderFilter.setSelection(0);
				} else
					// check order by amount
					if (orderField.equals(SearchFilter.ORDER_BY_AMOUNT)) {
						// set order by amount selected
						this.orderFilter.setSelection(1);
					}
			}

			// check initial date
			Date fromDate = receivedFilter.getFromDate();
			// Restored dates replace the defaults of 30 days ago and now, and the buttons are
			// updated to match.
			if (fromDate != null) {
				// set initial date
				this.initialCalendar.setTime(fromDate);
				this.initialDateButton.setText(Tools.formatDate(this.initialCalendar.getTime()));
			}

			// check final date
			Date toDate = receivedFilter.getToDate();
			if (toDate != null) {
				// set end date
				this.endCalendar.setTime(toDate);
				this.endDateButton.setText(Tools.formatDate(this.endCalendar.getTime()));
			}

		}

	}

	/**
	 * The panel state picks the constructor. When open, the amounts, order, date range and
	 * movement type are read from the form; when closed, only the text is used. Every path in this
	 * method assigns a new filter.
	 */
	private SearchFilter getSearchFilter() {

		SearchFilter result = null;

		// get search text
		Editable editable = (this.searchEditText != null) ? this.searchEditText.getText() : null;
		String text = (editable != null) ? editable.toString() : null;

		// check
		if ((this.searchFilterCollapsableComponent != null) && this.searchFilterCollapsableComponent.isOpen()) {

			// get amount range
			Double initialAmount = this.minimumAmount.getDecimal();
			Double finalAmount = this.maximumAmount.getDecimal();

			String orderField = null;
			// Any position other than 0 or 1 leaves orderField null.
			switch (this.orderFilter.getSelectedItemPosition()) {
				case 0:
					// order by date
					orderField = SearchFilter.ORDER_BY_DATE;
					break;
				case 1:
					// order by amount
					orderField = SearchFilter.ORDER_BY_AMOUNT;
					break;
			}

			// order type
			String orderType = SearchFilter.ORDER_DESCEND;

			// No category input exists in this form, so these are sent as empty strings.
			String categories = "";
			String subcategories = "";

			// dates range
			Date fromDate = null;
			// Both calendars are initialised at declaration, so these dates carry whatever the
			// pickers or the restored filter last set.
			if(this.initialCalendar != null){
				fromDate = this.initialCalendar.getTime();
			}

			Date toDate = null;
			if(this.endCalendar != null){
				toDate = this.endCalendar.getTime();
			}

			// include earnings and expenses
			boolean includeExpenses = true;
			boolean includeEarnings = true;
			// Starting both flags as true also covers Spinner.INVALID_POSITION (-1), which is
			// returned when nothing is selected, so that case searches all movements.
			switch (this.movementFilter.getSelectedItemPosition()) {
				case 0:
					// all (default)
					includeExpenses = true;
					includeEarnings = true;
					break;
				case 1:
					// only earnings
					includeExpenses = false;
					includeEarnings = true;
					break;
				case 2:
					// only expenses
					includeExpenses = true;
					includeEarnings = false;
					break;
			}

			// create search filter
			result = new SearchFilter(this.contracts, text, initialAmount, finalAmount, fromDate, toDate, categories, subcategories, orderField, orderType, includeExpenses, includeEarnings);

		} else {
			// create search filter
			result = new SearchFilter(this.contracts, text);
		}

		// return
		return result;
	}

	/**
	 * @param onSearchListener the onSearchListener to set
	 */
	public void setOnSearchListener(OnSearchListener onSearchListener) {
		// If no listener has been set, doSearch builds the filter but passes it to no one.
		this.onSearchListener = onSearchListener;
	}

	////////////////////////////////
	// UI + LISTENERS + LIFECYCLE //
	////////////////////////////////

	@Override
	public void onClick(View view) {

		// search button
		if (view.equals(this.searchButton)) {
			// Only the search button uses this fragment as its click listener; the date buttons
			// have their own listeners.
			if (validateFields()) {
				doSearch();
			}
		}
	}

	/**
	 * Checks the amounts only while the panel is open. A blank amount gives null, which skips the
	 * check. For example, a minimum of 500 and a maximum of 100 shows an error and blocks the
	 * search, while equal amounts pass.
	 */
	private boolean validateFields() {
		boolean valid = true;

		// check
		if ((this.searchFilterCollapsableComponent != null) && this.searchFilterCollapsableComponent.isOpen()) {

			// check initial amount is less or equal than final amount
			Double initialAmount = this.minimumAmount.getDecimal();
			Double finalAmount = this.maximumAmount.getDecimal();
			if(initialAmount != null && finalAmount != null){
				if(initialAmount > finalAmount) {
					// show error dialog
					showErrorMessage(null, getString(R.string.amount_range_error));
					valid = false;
				}
			}
		}

		// return
		return valid;
	}

	/**
	 * Builds the filter at the moment of the search, so it reflects the current form state, then
	 * notifies the listener.
	 */
	private void doSearch() {

		// get search filter object
		SearchFilter filter = getSearchFilter();

		// check
		if ((this.onSearchListener != null) && (filter != null)) {
			// do search
			this.onSearchListener.onSearch(this, filter);
		}
	}

	/**
	 * Uses component.isOpen() rather than the state argument. getCompoundDrawables returns the
	 * drawables in the order left, top, right, bottom, so only the right one (index 2) is replaced
	 * and the others are kept.
	 */
	@Override
	public void onCollapsibleStateChanged(CollapsibleComponent component, CollapsibleComponent.CollapsibleState state, Object data) {
		// check
		if (this.searchFilterHeader != null) {

			// swap the header's right icon to match the collapsible state

			Drawable[] drawables = this.searchFilterHeader.getCompoundDrawables();
			Drawable changedDrawable = null;

			// check
			if (component.isOpen()) {
				changedDrawable = getResources().getDrawable(R.drawable.checkac);
			} else {
				changedDrawable = getResources().getDrawable(R.drawable.checkin);
			}

			// set compound drawables with intrinsic bounds
			this.searchFilterHeader.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], changedDrawable, drawables[3]);
		}
	}
}
