/*
 * Shows, as a list, the fund movements matching the date range stored on the shared
 * FundDetailProcess. The rows are an optional header with the range, which opens the search
 * dialog, then a sort widget, the movements in the current order, and an empty-state row once
 * loading has finished with none found. onCreate puts the process in SEARCH mode, sorts, builds
 * the adapter and starts retrieval. onNotificationPosted handles the retrieval response and
 * rebuilds the list. Sort changes from SortableManager re-sort the process and rebuild the list.
 * Tapping a movement records its index on the process and opens the detail screen, whose returned
 * index scrolls the list back. reconstructAdapter is the one place that turns process state into
 * adapter rows.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.PullDownListView;
import com.rensatec.buzz.commons.ui.components.items.HeaderSearchItem;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.MultiLineItem;
import com.rensatec.buzz.commons.ui.components.items.SortableItem;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.model.FundMovement;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveFundMovementsJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.FundDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FundTransactionSearchResultsFragment extends SavingsAndInvestmentsBaseProcessFragment<FundDetailProcess> implements AdapterView.OnItemClickListener, SortableManager.OnSortChangedListener<FundMovement> {

	// Tag and request codes
	
	public static final String TAG = "com.rensatec.buzz.modules.savings_investments.FundTransactionSearchResultsFragment";
	/**
	 * Given to setTargetFragment when showing the search dialog. The dialog echoes it back through
	 * getTargetRequestCode, and onActivityResult matches it.
	 */
	public static final int REQUEST_CODE_SEARCH = 0;
	
	// Special list item identifiers to separate static information
	
	private static final Integer LISTVIEW_ITEM_ID_SORT = 0;
    /**
     * These Integer markers are added to the adapter as rows. getView tells them apart from
     * movement and header rows by type, then by value.
     */
    private static final Integer LISTVIEW_ITEM_ID_EMPTY_ADAPTER = 1;
	
    // Controlled UI components
    
    @ViewById(R.id.fundDetailListView) private PullDownListView listView;

    // Sorting data

	private SortableManager<FundMovement> sortableManager;
	/**
	 * Copy of the process's sorted movements from the last rebuild. onFragmentResult uses an index
	 * into this list, so it must be refreshed on every rebuild.
	 */
	private ArrayList<FundMovement> sortedMovements = new ArrayList<FundMovement>();
    /**
     * Filled in the constructor in display order (operation date, concept, amount) and handed to
     * SortableManager in onCreate.
     */
    private List<SortableManager.SortableConcept<FundMovement>> sortableEntries = new ArrayList<SortableManager.SortableConcept<FundMovement>>();
    /**
     * Day and month formatters passed to TransactionItem.setData for every movement row.
     */
    private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
    private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

    // List adapter
	
    private FundDetailFragmentAdapter adapter;

    /** Constructor **/

    public FundTransactionSearchResultsFragment() {
        // Sortable concepts: operation date, concept and amount

        sortableEntries.add(new SortableManager.SortableConcept(R.string.operation_date, new Comparator<FundMovement>() {

            @Override
            public int compare(FundMovement lhs, FundMovement rhs) {
                long lopDate = lhs.getOriginalOrder();
                long ropDate = rhs.getOriginalOrder();
                // Returns 1 when rhs has the larger original order. Example: lhs 2 and rhs 5 give
                // 1, so with an ascending sort the movement with order 5 comes first.
                return ropDate > lopDate ? 1 : ropDate < lopDate ? -1 : 0;
            }
        }));
        sortableEntries.add(new SortableManager.SortableConcept(R.string.concept, new Comparator<FundMovement>() {

            @Override
            public int compare(FundMovement lhs, FundMovement rhs) {
                String lhsDescription = lhs.getDescription();
                String rhsDescription = rhs.getDescription();
                // Null descriptions sort before non-null ones. Two nulls are equal. Others use
                // String.compareTo, which is case-sensitive.
                return lhsDescription == null && rhsDescription == null ? 0
                        : lhsDescription == null ? -1
                        : rhsDescription == null ? 1 : lhsDescription.compareTo(rhsDescription);
            }
        }));
        sortableEntries.add(new SortableManager.SortableConcept(R.string.amount, new Comparator<FundMovement>() {

            @Override
            public int compare(FundMovement lhs, FundMovement rhs) {
                Double lhsAmount = lhs.getAmount();
                Double rhsAmount = rhs.getAmount();
                // Null amounts sort before non-null ones; the rest use Double.compareTo.
                return lhsAmount == null && rhsAmount == null ? 0
                        : lhsAmount == null ? -1 : rhsAmount == null ? 1 : lhsAmount.compareTo(rhsAmount);
            }
        }));
    }
    
	/** Factory **/
	
    public static FundTransactionSearchResultsFragment newInstance(String processId) {
    	// Delegates to the inherited generic factory with this class and the process id.
    	return newInstance(FundTransactionSearchResultsFragment.class, processId);
    }

    /** List adapter **/
    
    class FundDetailFragmentAdapter extends ObjectCollectionAdapter implements View.OnClickListener {

        public FundDetailFragmentAdapter(Context context) {
            super(context);
        }

        /* (non-Javadoc)
         * @see com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter#getView(int, java.lang.Object, android.view.View, android.view.ViewGroup)
         */
        @Override
        protected View getView(int position, Object item, View convertView, ViewGroup parent) {
        	// A recycled view is reused only if the helper for this row type can manage it;
        	// otherwise a fresh one is inflated, because the list mixes several row layouts.
        	View view = convertView;
        	if (item instanceof FundMovement) {
                if (convertView == null || !TransactionItem.canManageView(view)) {
                	view = TransactionItem.inflateView(getActivity(), parent);
                }

                // Render fund movement
                
                FundMovement fundMovement = (FundMovement)item;
                TransactionItem.setData(view, simpleDateFormatDay, simpleDateFormatMonth, fundMovement);
        	} else if (item instanceof MultiLineItem.Wrapper) {
        		if (convertView == null || !HeaderSearchItem.canManageView(view)) {
                	view = HeaderSearchItem.inflateView(getActivity(), parent);
                }
                
                // The adapter itself is passed as the click listener, so a tap on the header runs
                // onClick below and opens the search dialog.
                HeaderSearchItem.setData(view, (MultiLineItem.Wrapper)item, this);
        		
        	} else if (item instanceof Integer) {
                // Special static information items (sorting and empty adapter) with int identifier

                Integer intItem = (Integer)item;
                if (intItem == LISTVIEW_ITEM_ID_SORT) {
                    // Contains the sorting widget
                    
                    if (convertView == null || !SortableItem.canManageView(view)) {
                        view = SortableItem.inflateView(getActivity(), parent);
                    }
                    
                    // The sort widget is bound to sortableManager, so a change there reaches
                    // onSortChanged in this fragment.
                    SortableItem.setData(view, sortableManager);
                } else if (intItem == LISTVIEW_ITEM_ID_EMPTY_ADAPTER) {
                    // Contains an empty adapter message

                    if (convertView == null || !Mdl14Item.canManageView(view)) {
                        view = Mdl14Item.inflateView(getActivity(), parent);
                    }
                    
                    // Empty-state row with the no-movements message, added by reconstructAdapter
                    // only after loading has finished with zero movements.
                    Mdl14Item.setData(view, FundTransactionSearchResultsFragment.this.getString(R.string.no_movements_in_this_search), R.drawable.icn_t_iconlib_m03_k3_xl);
                }
            }
            return view;
        }
        
        /** OnClickListener implementation **/
        
		@Override
		public void onClick(View view) {
			// Invoke the search dialog fragment
			
			invokeSearchDialogFragment();
		}
    }
    
    /** Lifecycle replacements **/
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The manager, adapter and process setup happen here, before the view exists.
		super.onCreate(savedInstanceState);
		
		// Initialize sorting in descending order
		
        sortableManager = new SortableManager<FundMovement>(sortableEntries);
        // Starts with a descending order on the manager's current concept.
        sortableManager.setAscending(false);
        sortableManager.setOnSortChangedListener(this);
        
        adapter = new FundDetailFragmentAdapter(getActivity());

		FundDetailProcess process = getProcess();
        if (process != null) {
        	// onStart sets this mode again each time the fragment starts.
        	process.setMovementsRetrievaMode(FundDetailProcess.MovementsRetrievalMode.SEARCH);
        	process.clearSortedMovements();
        	// Clears the previous sorted list and re-sorts with the manager's current concept and
        	// direction, so the first rebuild shows only the header and sort rows until data
        	// arrives.
        	process.sortMovements(sortableManager.getCurrentSortableConcept(), sortableManager.isAscendent());
        	
        	// No notify here, because the adapter is attached only later, in onViewCreated.
        	reconstructAdapter(false);
        	
        	retrieveFundMovements();
        }
	}

	@Override
	public void onStart() {
		super.onStart();
		FundDetailProcess process = getProcess();
        if (process != null) {
        	process.setMovementsRetrievaMode(FundDetailProcess.MovementsRetrievalMode.SEARCH);
        }
	}
	
	@Override
	public void onResume() {
		// Rebuilds with notify only when no load is in progress; otherwise the response handler
		// does the rebuild. The base onResume is called afterwards.
		FundDetailProcess process = getProcess();
        if (process != null) {
        	boolean isLoadingData = process.isLoadingData();
            if (!isLoadingData) {
            	reconstructAdapter(true);
            }
        }

		super.onResume();
	}

	/**
	 * Does nothing unless a filter is stored. The progress indicator shown here is hidden in
	 * onNotificationPosted.
	 */
	private void retrieveFundMovements() {
    	FundDetailProcess process = getProcess();
        if (process != null) {
        	FundTransactionSearchDialogFragment.SearchFilter searchFilter = process.getSearchFilter();
        	if (searchFilter != null) {
        		 showProgressIndicator();
        		 process.invokeRetrieveFundMovementsInitialOperation(searchFilter);
        	}
        }
    }
	
    /** BaseFragment overrides **/
    
    @Override
    protected int onCreateViewId() {
		return R.layout.fragment_fund_detail;
	}

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// After the base call, the adapter built in onCreate is attached to the list and this
		// fragment handles row taps.
		super.onViewCreated(view, savedInstanceState);
		
		// Initialize the adapter
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public String getTitle(Resources resources) {
		return resources.getString(R.string.search_results);
	}

	@Override
	public String getSubtitle(Resources resources) {
		// The results screen has no subtitle.
		return null;
	}
	
	@Override
	public ModuleIdentifier getModuleIdentifier() {
		return BaseFragment.ModuleIdentifier.FUNDS;
	}

	@Override
    public String getFragmentTag() {
        return TAG;
    }
    
    /** AdapterView.OnItemClickListener implementation **/
    
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		FundDetailProcess process = getProcess();
        if (process != null) {
        	// The position counts every row, including the header and sort rows. Only FundMovement
        	// rows lead to the detail screen.
        	Object item = adapter.getItem(position);
        	if (item instanceof FundMovement) {
        		FundMovement fundMovement = (FundMovement)item;
            	
            	// The index is looked up on the process and stored there, and the detail fragment
            	// gets only the process id.
            	int index = process.getMovementIndex(fundMovement);
            	process.setSelectedMovementIndex(index);

				// Opened for a result, which comes back through onFragmentResult.
				navigateToFragmentForResult(FundTransactionDetailFragment.newInstance(process.getId()));
        	}
        }
	}
	
	@Override
	protected void onFragmentResult(Object result) {
		// The result is read as an index into the local sortedMovements copy, and values out of
		// range are ignored. The matching adapter row is scrolled to the top. Example: with a
		// filter stored, the rows are header, sort and then movements, so movement 0 is the third
		// row.
		if (result instanceof Integer) {
			if (sortedMovements != null && adapter != null && listView != null) {
				Integer sortedMovementsIndex = (Integer)result;
				if (sortedMovementsIndex >= 0 && sortedMovementsIndex < sortedMovements.size()) {
					// Obtain movement for index
					FundMovement movement = sortedMovements.get(sortedMovementsIndex);
					
					// Obtain adapter index for movement
					int listViewIndex = adapter.getIndex(movement);
					
					// Set the listview list position
					listView.setSelectionFromTop(listViewIndex, 0);
				}
			}
		}
	}

	/** SortableManager.OnSortChangedListener implementation **/
	
	@Override
    public void onSortChanged(boolean oldAscendent, boolean ascendent, SortableManager.SortableConcept<FundMovement> oldSortConcept, SortableManager.SortableConcept<FundMovement> currentSortConcept) {
        // Sorting mechanism was changed, perform sorting again
        
    	if (oldAscendent != ascendent || oldSortConcept != currentSortConcept) {
    		// Re-sorts only when the direction changed or the concept object differs, so selecting
    		// the current setting again does nothing.
    		FundDetailProcess process = getProcess();
            if (process != null) {
        		process.sortMovements(currentSortConcept, ascendent);

        		reconstructAdapter(true);
            }
    	}
    }

	
    /** BaseProcessFragment replacements **/

	@Override
	protected void onNotificationPosted(String notification, Object info) {
        // Hide progress indicator
        
        hideProgressIndicator();
        
        // Every notification hides the progress indicator and rebuilds the list, before its type
        // is even checked.
        reconstructAdapter(true);
        
        // Handle the fund movements retrieval response
        
        if (RetrieveFundMovementsJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveFundMovementsJsonOperation) {
                final RetrieveFundMovementsJsonOperation response = (RetrieveFundMovementsJsonOperation)document;
                
                // For the movements response, processResponse gets a callback that rebuilds the
                // list again once the response has been handled.
                resetCurrentOperation(response);
                
                processResponse(response, new Runnable() {
					
					@Override
					public void run() {
						reconstructAdapter(true);
					}
				});
            }
        }
    }

	private void reconstructAdapter(boolean notify) {
		// Rows are added in a fixed order: optional range header, sort widget, movements, then the
		// empty marker. The order matters because onItemClick and onFragmentResult work with
		// adapter positions.
		FundDetailProcess process = getProcess();
        if (process != null) {
	    	adapter.clear();
	    	
	    	FundTransactionSearchDialogFragment.SearchFilter searchFilter = process.getSearchFilter();
            if (searchFilter != null) {
                MultiLineItem.Wrapper multiLineItem = new MultiLineItem.Wrapper();
                
                // Calculate information

                String filterDates = Tools.formatDate(searchFilter.getFromDate());
                filterDates = Tools.append(filterDates, " - ");
                // Header text is the two formatted dates joined as "from - to".
                filterDates = Tools.append(filterDates, Tools.formatDate(searchFilter.getToDate()));
                
                multiLineItem.setFilters(filterDates);
                
                // Add information to adapter
                
                adapter.addObject(multiLineItem);
            }
    		
    		// Add sorting widget
    		
			adapter.addObject(LISTVIEW_ITEM_ID_SORT);
			
	    	// Add to adapter the sorted entries

		    List<FundMovement> sortedMovements = process.getSortedMovements();
		    // The local copy is cleared and refilled from the process on each rebuild, so indices
		    // returned by the detail screen match the current order.
		    this.sortedMovements.clear();
		    if (sortedMovements != null) {
		        this.sortedMovements.addAll(sortedMovements);
		    }
            boolean movementListLoaded = process.isMovementListLoaded();
            
            adapter.addCollectionFrom(sortedMovements);
            // The empty marker depends on the process reporting the list as loaded, so no empty
            // message appears while the first load is pending.
            if (movementListLoaded && sortedMovements != null && sortedMovements.size() == 0) {
                adapter.addObject(LISTVIEW_ITEM_ID_EMPTY_ADAPTER);
            }

            // Adapter has the data to show
        	if (notify) {
				adapter.notifyDataSetChanged();
        	}
        }
	}
	
	private void invokeSearchDialogFragment() {
		FundDetailProcess process = getProcess();
		if (process != null) {
			// Create dialog fragment

			FundTransactionSearchDialogFragment searchDialogFragment = FundTransactionSearchDialogFragment.newInstance(process.getId());
			// The dialog targets this fragment with REQUEST_CODE_SEARCH, so its search button
			// calls onActivityResult here.
			searchDialogFragment.setTargetFragment(this, REQUEST_CODE_SEARCH);
            searchDialogFragment.show(getFragmentManager(), searchDialogFragment.getTag());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The dialog has already stored the new filter on the process, so retrieval restarts with
		// it, and the rebuild shows the new range in the header while the movements load.
		if (requestCode == REQUEST_CODE_SEARCH) {
			 if (resultCode == Activity.RESULT_OK) {
				FundDetailProcess process = getProcess();
				if (process != null) {
					// Retrieve filtered movements
					
	        		retrieveFundMovements();
					
	        		// Reconstruct the adapter
	        		
	        		reconstructAdapter(true);
		        }
			 }
		}
	}
}
