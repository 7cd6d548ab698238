/*
 * Shows one mutual fund's header and its list of movements in a pull-to-refresh list, where the
 * user can sort movements by date, concept or amount, open a movement's detail, search, or open
 * fund operations. All data lives in the MutualFundDetailProcess returned by getProcess(), and the
 * adapter is always rebuilt from that process's sorted movements. On resume the fragment fetches
 * the fund if its details are missing or dirty, otherwise the movements if they are missing,
 * otherwise it only redraws. A successful fund response starts the movements request from its
 * callback. Sort changes from SortableManager re-sort the process's movements and rebuild the
 * rows.
 */
package com.rensatec.buzz.modules.mutual_fund;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.notifications.NotificationsManager;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseSlidingActivity;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.PullDownListView;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl23Item;
import com.rensatec.buzz.commons.ui.components.items.SortableItem;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.MutualFund;
import com.rensatec.buzz.model.MutualFundMovement;
import com.rensatec.buzz.model.MutualFundMovementList;
import com.rensatec.buzz.model.NotificationsList;
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.buzz.model.utils.MutualFundUtils;
import com.rensatec.buzz.modules.mutual_fund.operations.RetrieveMutualFundMovementsXmlOperation;
import com.rensatec.buzz.modules.mutual_fund.processes.MutualFundDetailProcess;
import com.rensatec.buzz.modules.savings_investments.FundOperationsActivity;
import com.rensatec.buzz.modules.savings_investments.FundSheetFragment;
import com.rensatec.buzz.modules.savings_investments.FundTransactionSearchDialogFragment;
import com.rensatec.buzz.modules.savings_investments.FundTransactionSearchResultsFragment;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveFundJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveFundMovementsJsonOperation;
import com.rensatec.buzz.modules.startup.MainActivity;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own list click listener and sort listener, so list taps and sort bar changes both
 * come back into this fragment.
 */
public class MutualFundDetailFragment extends
		MutualFundBaseProcessFragment<MutualFundDetailProcess> implements
		AdapterView.OnItemClickListener, SortableManager.OnSortChangedListener<MutualFundMovement> {
	/**
	 * Returned by getFragmentTag as the identifier for this fragment.
	 */
	public static final String TAG = "com.rensatec.buzz.modules.mutual_fund.MutualFundDetailFragment";
	/**
	 * Passed to the search dialog through setTargetFragment, and onActivityResult only reacts to
	 * results carrying this code.
	 */
	public static final int REQUEST_CODE_SEARCH = 0;
	/**
	 * The three marker objects are added to the adapter as the non-movement rows, and getView
	 * tells them apart with ==, which works because the adapter holds these same instances.
	 */
	private static final Integer LISTVIEW_ITEM_ID_HEADER = 0;
	private static final Integer LISTVIEW_ITEM_ID_SORT = 1;
	private static final Integer LISTVIEW_ITEM_ID_EMPTY_ADAPTER = 2;

	@ViewById(R.id.mutualFundDetailListView)
	private PullDownListView listView;

	/**
	 * Created in onCreate before any view exists, so reconstructAdapter can fill it before the
	 * list view is attached.
	 */
	private MutualFundDetailFragmentAdapter adapter;

	/**
	 * Used for the month part of each movement row, together with Tools.simpleDateFormatDay for
	 * the day part.
	 */
	private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

	private SortableManager<MutualFundMovement> sortableManager;
	/**
	 * Filled in the constructor in a fixed order of date, concept and amount, then handed to the
	 * SortableManager in onCreate.
	 */
	private List<SortableManager.SortableConcept<MutualFundMovement>> sortableEntries = new ArrayList<SortableManager.SortableConcept<MutualFundMovement>>();
	private NotificationsManager notificationsManager;

	/**
	 * Delegates to the inherited generic factory, which ties the new fragment to the process with
	 * this id.
	 */
	public static MutualFundDetailFragment newInstance(String processId) {
		return newInstance(MutualFundDetailFragment.class, processId);
	}

	public MutualFundDetailFragment() {
		super();

		// Puts the earlier date first: with lhs on the 1st and rhs on the 5th, rop.after(lop) is
		// true and the result is -1. Both dates must be non-null, because after and before are
		// called on them directly.
		sortableEntries.add(new SortableManager.SortableConcept<MutualFundMovement>(
				R.string.operation_date,
				new Comparator<MutualFundMovement>() {

					@Override
					public int compare(MutualFundMovement lhs,
							MutualFundMovement rhs) {
						int result;
						Date lop = lhs.getDate();
						Date rop = rhs.getDate();

						if (rop.after(lop)) {
							result = -1;
						} else if (rop.before(lop)) {
							result = 1;
						}
						// Same date: keep the original order of insertion
						else if (rop.equals(lop)) {
							long lopIdx = lhs.getOriginalOrder();
							long ropIdx = rhs.getOriginalOrder();

							if (ropIdx < lopIdx) {
								result = 1;
							} else if (ropIdx > lopIdx) {
								result = -1;
							}
							else {
								result = 0;
							}
						} else {
							result = 0;
						}

						return result;
					}
				}));
		sortableEntries.add(new SortableManager.SortableConcept<MutualFundMovement>(
				R.string.concept,
				new Comparator<MutualFundMovement>() {

					@Override
					public int compare(MutualFundMovement lhs,
							MutualFundMovement rhs) {
						int result;
						String lop = lhs.getDescription();
						String rop = rhs.getDescription();

						// Both descriptions are normalized with the same case-comparison locale,
						// so the ordering works on the normalized text and not on the raw text.
						lop = Tools.getNormalizedText(lop,
								Tools.getStringCaseComparisonLocale());
						rop = Tools.getNormalizedText(rop,
								Tools.getStringCaseComparisonLocale());

						// A null description sorts before any non-null one, and two nulls compare
						// as equal.
						if (lop == null && rop == null) {
							result = 0;
						} else if (lop == null) {
							result = -1;
						} else if (rop == null) {
							result = 1;
						} else {
							// When the normalized texts are equal, the original order decides,
							// with the lower index first.
							if (lop.equals(rop)) {
								result = 0;
								long lopIdx = lhs.getOriginalOrder();
								long ropIdx = rhs.getOriginalOrder();

								if (ropIdx > lopIdx) {
									result = -1;
								} else if (ropIdx < lopIdx) {
									result = 1;
								}
							} else {
								// String.compareTo orders by UTF-16 code units, so "abono" comes
								// before "compra".
								result = lop.compareTo(rop);
							}
						}

						return result;
					}
				}));
		sortableEntries.add(new SortableManager.SortableConcept<MutualFundMovement>(
				R.string.amount, new Comparator<MutualFundMovement>() {

					@Override
					public int compare(MutualFundMovement lhs,
							MutualFundMovement rhs) {
						int result;
						// Amounts are boxed, so null is handled first: a null amount sorts before
						// any number.
						Double lop = lhs.getAmount();
						Double rop = rhs.getAmount();

						if (lop == null && rop == null) {
							result = 0;
						} else if (lop == null) {
							result = -1;
						} else if (rop == null) {
							result = 1;
						} else {
							// Double.equals counts 0.0 and -0.0 as different, and compareTo then
							// orders -0.0 first. Truly equal amounts fall back to the original
							// order.
							if (lop.equals(rop)) {
								result = 0;
								long lopIdx = lhs.getOriginalOrder();
								long ropIdx = rhs.getOriginalOrder();

								if (ropIdx < lopIdx) {
									result = 1;
								} else if (ropIdx > lopIdx) {
									result = -1;
								}
							} else {
								// For example, 10.5 against 200.0 gives a negative result, so the
								// smaller amount comes first.
								result = lop.compareTo(rop);
							}
						}

						return result;
					}
				}));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The manager starts descending and reports later changes to onSortChanged.
		sortableManager = new SortableManager<MutualFundMovement>(
				this.sortableEntries);
		sortableManager.setAscending(false);
		sortableManager.setOnSortChangedListener(this);

		adapter = new MutualFundDetailFragmentAdapter(getActivity());

		// No notify is needed here because the adapter is not yet attached to a list.
		reconstructAdapter(false);

		MutualFundDetailProcess process = getProcess();
		if (process != null) {
			// Puts the process in browsing mode, copies the fund's movements into its browsing
			// list, and sorts them by the manager's current concept and direction.
			process.setMovementsRetrievalMode(MutualFundDetailProcess.MovementsRetrievalMode.BROWSE);

			process.updateBrowsingMovementsFromFund();
			process.sortMovements(sortableManager.getCurrentSortableConcept(),
					sortableManager.isAscendent());
		}
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_mutual_fund_detail;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Add footer view for 'quiero *' layers
		View paddingQuieroView = new View(getActivity());
		// The footer is as tall as the collapsed_view dimension and is not selectable, so taps on
		// it never reach onItemClick.
		paddingQuieroView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.collapsed_view)));
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(paddingQuieroView, null, false);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		attachPullToRefreshToView(listView);

		// The base class runs after the list is set up, once the adapter and the pull-to-refresh
		// handling are already in place.
		super.onViewCreated(view, savedInstanceState);

		ToolsTracing.sendQueryStepAction(
				7,
				"consulta realizada:fondos mutuales", "", "consultas;consultas:fondos mutuales");

	}

	@Override
	public void onStart() {
		super.onStart();

		MutualFundDetailProcess process = getProcess();
		if (process != null) {
			// The mode is set back to BROWSE on every start, not only in onCreate, so it is
			// browsing whenever the fragment becomes visible again.
			process.setMovementsRetrievalMode(MutualFundDetailProcess.MovementsRetrievalMode.BROWSE);
		}

	}
	@Override
	public void onResume() {
		//TRACE STEPPING
				Session session = getSession();
				// Sends the navigation path of this screen to tracing on every resume.
				ArrayList<String> steps = new ArrayList<String>();
				steps.add("inicio");
				steps.add("login");
				steps.add("fondos mutuales");
				steps.add("movimientos" );
				ToolsTracing.sendDate(steps, session);
				//END-TRACE STEPPING
		
		MutualFundDetailProcess process = getProcess();
		// Nothing is started while a request is in progress, because its notification will rebuild
		// the rows when it arrives.
		if (process != null && !process.isLoadingData()) {
			// The fund comes first; its response callback then asks for the movements, so only one
			// request is started here.
			if (requiresFundRetrieval()) {
				retrieveFundOperation();
			} else if (requiresMutualFundMovementsRetrieval()) {
				retrieveMutualFundMovementsOperation();
			} else {
				reconstructAdapter(true);
			}
		}

		super.onResume();
	}

	@Override
	public String getTitle(Resources resources) {
		// Returns an empty title until the process holds a fund.
		String result;
		MutualFund mutualFund = getMutualFund();
		if (mutualFund != null) {
			result = MutualFundUtils.getFriendlyName(mutualFund);
		} else {
			result = "";
		}

		return result;
	}

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}

	@Override
	public BaseFragment.ModuleIdentifier getModuleIdentifier() {
		return BaseFragment.ModuleIdentifier.MUTUAL_FUNDS;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	protected boolean isRefreshable() {
		// Pull-to-refresh is only offered when a process exists and it is not already loading.
		boolean result;
		MutualFundDetailProcess process = getProcess();
		if (process != null && !process.isLoadingData()) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	@Override
	protected void refresh() {
		MutualFundDetailProcess process = getProcess();
		if (process != null) {
			boolean loadingData = process.isLoadingData();
			if (!loadingData) {
				// Clears the fund data and redraws at once, so the old rows disappear before the
				// new fund request is made.
				process.clearMutualFundData();
				reconstructAdapter(true);

				retrieveFundOperation();
			}
		}
	}

	private MutualFund getMutualFund() {
		MutualFund result = null;

		MutualFundDetailProcess process = getProcess();
		if (process != null) {
			result = process.getMutualFund();
		}

		return result;
	}

	/**
	 * True when there is no fund yet, when its details are marked dirty, or when its details are
	 * null.
	 */
	private boolean requiresFundRetrieval() {
		boolean result;
		MutualFund mutualFund = getMutualFund();

		if (mutualFund != null) {
			if (mutualFund.isDetailsDirty()) {
				result = true;
			} else {
				MutualFund.MutualFundDetails details = mutualFund.getDetails();

				result = details == null;
			}
		} else {
			result = true;
		}

		return result;
	}

	private boolean requiresMutualFundMovementsRetrieval() {
		boolean result;
		MutualFund mutualFund = getMutualFund();

		if (mutualFund != null) {
			MutualFundMovementList movements = mutualFund.getMovements();

			// Only a null list triggers a fetch; an empty list counts as already loaded.
			result = movements == null;
		} else {
			result = true;
		}

		return result;
	}

	private void retrieveFundOperation() {
		MutualFundDetailProcess process = getProcess();
		if (process != null) {
			// The indicator shown here is hidden again in onNotificationPosted.
			showProgressIndicator();

			process.invokeRetrieveFundOperation();
		}
	}

	private void retrieveMutualFundMovementsOperation() {
		MutualFundDetailProcess process = getProcess();
		if (process != null) {
			showProgressIndicator();

			process.invokeRetrieveFundMovementsInitialOperation();
		}
	}

	/**
	 * Rows are always the header, then the sort bar, then the sorted movements, then the empty row
	 * if needed. If the process is null, the adapter is left as it was.
	 */
	private void reconstructAdapter(boolean notify) {
		MutualFundDetailProcess process = getProcess();
		if (process != null) {
			List<MutualFundMovement> sortedMovements = process
					.getSortedMovements();
			boolean movementListLoaded = process.isMovementListLoaded();

			adapter.clear();
			adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
			adapter.addObject(LISTVIEW_ITEM_ID_SORT);

			adapter.addCollectionFrom(sortedMovements);

			// The empty row appears only once loading has finished with zero movements. So a
			// loaded empty fund gives three rows, while a fund still loading gives two.
			if (movementListLoaded && sortedMovements != null
					&& sortedMovements.size() == 0) {
				adapter.addObject(LISTVIEW_ITEM_ID_EMPTY_ADAPTER);
			}

			if (notify) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onContextualOptionTouched(
			ContextualOptionsDialogFragment contextual, OptionMenuItem option) {
		MutualFundDetailProcess process = getProcess();

		if (process != null) {
			// Nothing here runs without a process. Ids that are not handled go to the base class.
			switch (option.getId()) {
			case R.id.quieroOperatives:
				Intent intentClick = new Intent(getActivity(), FundOperationsActivity.class);
				// The fund id is passed under the fully qualified extra key that
				// FundOperationsActivity reads.
				intentClick.putExtra("com.rensatec.buzz.modules.savings_investments.FundOperationsActivity.PARAM_SRC_FUND_ID", process.getFundId());
				startActivity(intentClick);
				break;
			case R.id.quieroMoreInfo:
				MutualFund mutualFund = getMutualFund();
				// The fund sheet opens only once the details are loaded, and it shares this
				// process through its id.
				if (mutualFund != null
						&& mutualFund.getDetails() != null) {
					FundSheetFragment fundSheetFragment = FundSheetFragment
							.newInstance(process.getId());
					navigateToFragment(fundSheetFragment);
				}
				break;
			case R.id.quieroSearch:
				FundTransactionSearchDialogFragment searchDialogFragment = 
						FundTransactionSearchDialogFragment.newInstance(process.getId());
			
				// Setting this fragment as the target makes the dialog's result arrive in
				// onActivityResult with REQUEST_CODE_SEARCH.
				searchDialogFragment.setTargetFragment(this, REQUEST_CODE_SEARCH);
				searchDialogFragment.show(getFragmentManager(), searchDialogFragment.getTag());
				break;
			
			default:
				super.onContextualOptionTouched(contextual, option);
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A confirmed search opens the results fragment without animation, and that fragment
		// shares this process through its id.
		if (requestCode == REQUEST_CODE_SEARCH && resultCode == Activity.RESULT_OK) {
			MutualFundDetailProcess process = getProcess();
			if (process != null) {
				FundTransactionSearchResultsFragment searchResultsFragment = 
						FundTransactionSearchResultsFragment.newInstance(process.getId());
				
				navigateToFragmentForResultNoAnimation(searchResultsFragment);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MutualFundDetailProcess process = getProcess();
		if (process != null) {
			if (adapter != null) {
				Object object = adapter.getItem(position);

				// Only movement rows respond to a tap; the header, sort and empty rows are
				// ignored.
				if (object instanceof MutualFundMovement) {
					MutualFundMovement mutualFundMovement = (MutualFundMovement) object;
					int itemIndex = process
							.getMovementIndex(mutualFundMovement);

					// Stores the movement's index in the process so the detail fragment, which
					// shares the process id, knows which movement to show.
					process.setSelectedMovementIndex(itemIndex);

					MutualFundMovementDetailFragment detailFragment = MutualFundMovementDetailFragment
							.newInstance(process.getId());
					navigateToFragmentForResult(detailFragment);
				}
			}
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void onFragmentResult(Object result) {
		MutualFundDetailProcess process = getProcess();
		if (process != null) {
			// Rebuilds first, so the adapter positions used below match the current sorted list.
			reconstructAdapter(true);


			List<MutualFundMovement> sortedMovements = process
					.getSortedMovements();
			if (result instanceof Integer && sortedMovements != null && adapter != null && listView != null) {
				int index = (Integer) result;
				// The result is an index into the sorted movements. With the header and sort rows
				// at positions 0 and 1, movement 4 sits at adapter position 6 and is scrolled to
				// the top.
				if (index >= 0 && index < sortedMovements.size()) {
					MutualFundMovement savedMovement = sortedMovements.get(index);
					int listViewIndex = adapter.getIndex(savedMovement);

					listView.setSelectionFromTop(listViewIndex, 0);
				}
			}
		}
	}

	@Override
	public void onSortChanged(boolean oldAscendent, boolean ascendent,
			SortableManager.SortableConcept<MutualFundMovement> oldSortableConcept,
			SortableManager.SortableConcept<MutualFundMovement> currentSortableConcept) {
		MutualFundDetailProcess process = getProcess();
		if (process != null) {
			// Work is done only when the direction changed or a different concept object was
			// chosen, since the concepts are compared by reference.
			if (oldAscendent != ascendent || oldSortableConcept != currentSortableConcept) {
				process.sortMovements(currentSortableConcept, ascendent);

				reconstructAdapter(true);
				
				traceUserInteraction("appStandaloneChangeListOrderFund");
			}
		}
	}

	// Processed notifications
	@Override
	protected void onNotificationPosted(String notification, Object data) {
		// Stays true unless the fund response reports delayed handling. While true, the end of
		// this method clears the loading flag and ends the pull-to-refresh.
		boolean refresh = true;

		// Every notification hides the progress indicator and rebuilds the rows, including
		// notifications for other operations.
		hideProgressIndicator();

		reconstructAdapter(true);

		if (RetrieveFundJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser parser = JSONParserResponse
					.getJSONParser(data);

			if (parser instanceof RetrieveFundJsonOperation) {
				RetrieveFundJsonOperation operation = (RetrieveFundJsonOperation) parser;
				resetCurrentOperation(operation);

				// The callback updates the title from the new fund data, redraws the list, and
				// chains the movements request.
				boolean delayed = processResponse(operation, new Runnable() {
					@Override
					public void run() {
						updateTitle();
						reconstructAdapter(true);
						retrieveMutualFundMovementsOperation();
					}
				});
				// When handling is delayed, the loading flag and refresh state are left for a
				// later notification to clear.
				if (delayed) {
					refresh = false;
				}
			}
		} else if (RetrieveFundMovementsJsonOperation.OPERATION_ID
				.equals(notification)) {
			JSONParser parser = JSONParserResponse
					.getJSONParser(data);

			if (parser instanceof RetrieveFundMovementsJsonOperation) {
				RetrieveFundMovementsJsonOperation operation = (RetrieveFundMovementsJsonOperation) parser;
				resetCurrentOperation(operation);

				// The return value is not used here, so the loading flag is cleared right after
				// this call.
				processResponse(operation, new Runnable() {
					@Override
					public void run() {
						reconstructAdapter(true);
					}
				});
			}
		}

		if (refresh) {
			MutualFundDetailProcess process = getProcess();
			if (process != null) {
				process.setLoadingData(false);
			}

			refreshComplete();
		}
	}

	private void updateFromRetrieveProductsResponse(
			RetrieveMutualFundMovementsXmlOperation operation) {
		Session session = getSession();
		if (session != null) {
			operation.processXmlResponse(operation.getRootElement());

			// The parsed operation is stored in the session before the menu buttons and options
			// are rebuilt from that session.
			session.setMutualProductDetail(operation);

			if (notificationsManager != null) {
				notificationsManager.setNotificationsList(new NotificationsList());
			}

			updateSlidingButtons();

			invalidateContextualOptionsMenu();

			boolean laterNavigationRequested = checkLaterNavigation();

			// The adapter is only cleared when MainActivity has no pending navigation, or when the
			// host is not a MainActivity.
			if (!laterNavigationRequested) {
				updateAdapterFromSession();
			}
		}
	}

	private void tryDelayedNavigation() {
		Activity activity = getActivity();
		if (activity instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) activity;

			mainActivity.tryDelayedNavigation();
		}
	}

	private void updateSlidingButtons() {
		Activity activity = getActivity();
		Session session = getSession();

		// The buttons are rebuilt only when the host is a BaseSlidingActivity and a session
		// exists, using the session's configured menu links.
		if (activity instanceof BaseSlidingActivity && session != null) {
			ArrayList<PublicConfiguration.MenuLink> configuredMenuLinks = session
					.getConfiguredMenuLinks();

			BaseSlidingActivity baseSlidingActivity = (BaseSlidingActivity) activity;
			baseSlidingActivity.reconstructButtonsContainer(
					configuredMenuLinks, false);
		}
	}

	private boolean checkLaterNavigation() {
		boolean result = false;

		Activity activity = getActivity();
		if (activity instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) activity;

			// Returns false whenever the host is not a MainActivity.
			result = mainActivity.requiresLaterNavigation();
		}

		return result;
	}

	/**
	 * Synchronized on the fragment. The adapter is cleared and notified only when a session and
	 * adapter exist and the fragment is added to its activity.
	 */
	private synchronized void updateAdapterFromSession() {
		Session session = getSession();
		boolean isAttached = isAdded();

		if (session != null && adapter != null && isAttached) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * For each item type it reuses the recycled view only when that item's canManageView accepts
	 * it; otherwise it inflates a new view before binding the data.
	 */
	class MutualFundDetailFragmentAdapter extends ObjectCollectionAdapter {
		public MutualFundDetailFragmentAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(int position, Object data, View view,
				ViewGroup parent) {
			if (data instanceof MutualFundMovement) {
				if (view == null || !TransactionItem.canManageView(view)) {
					view = TransactionItem.inflateView(getActivity(), parent);
				}

				TransactionItem
						.setData(view, Tools.simpleDateFormatDay,
								simpleDateFormatMonth,
								(MutualFundMovement) data);
			} else if (data instanceof Integer) {
				// Identity comparison works because reconstructAdapter adds these exact marker
				// instances.
				if (data == LISTVIEW_ITEM_ID_SORT) {
					if (view == null || !SortableItem.canManageView(view)) {
						view = SortableItem
								.inflateView(getActivity(), parent);
					}

					SortableItem.setData(view, sortableManager);
				} else if (data == LISTVIEW_ITEM_ID_HEADER) {
					if (view == null || !Pnl23Item.canManageView(view)) {
						view = Pnl23Item.inflateView(getActivity(), parent);
					}

					// The header is bound even when the fund is null, and the content description
					// is set on the fund only when one exists.
					MutualFund mutualFund = getMutualFund();

					Pnl23Item.setData(view, mutualFund);
					
					if (mutualFund != null) {
						mutualFund.setContentDescription(getString(R.string.fund));
					}
				} else if (data == LISTVIEW_ITEM_ID_EMPTY_ADAPTER) {
					if (view == null || !Mdl14Item.canManageView(view)) {
						view = Mdl14Item.inflateView(getActivity(), parent);
					}

					// The empty row shows the no-movements message with its icon.
					Mdl14Item.setData(view,
							getString(R.string.no_movements_in_this_fund),
							R.drawable.icn_t_iconlib_m03_k3_xl);
				}
			}

			// Items of any other type get the passed view back without binding.
			return view;
		}
	}

}
