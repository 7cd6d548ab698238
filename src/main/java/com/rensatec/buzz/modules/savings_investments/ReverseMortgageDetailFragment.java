/*
 * Shows one reverse mortgage as a three-row list: a header row for the product, then the disposed
 * capital and net monthly annuity amounts. Each row reads its data from the
 * ReverseMortgageDetailProcess each time it is drawn, so redrawing the rows is enough to show new
 * data. On resume, or on pull-to-refresh, the process is asked to retrieve the mortgage. The
 * result comes back through onNotificationPosted, which hands it to processResponse and then
 * updates the title and rows. The contextual "more information" option opens
 * ReverseMortgageSheetFragment on the same process id once details are loaded.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl02Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl13Item;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.ReverseMortgage;
import com.rensatec.buzz.model.utils.SavingsInsuranceUtils;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveReverseMortgageJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.ReverseMortgageDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

public class ReverseMortgageDetailFragment extends SavingsAndInvestmentsBaseProcessFragment<ReverseMortgageDetailProcess> implements
		AdapterView.OnItemClickListener {

	/**
	 * Returned by getFragmentTag.
	 */
	public final static String TAG = ReverseMortgageDetailFragment.class.getName();
	
	//Views
    @ViewById(R.id.listView)
    private ListView listView;
    
    //Adapter
    private ReverseMortgageDetailFragmentAdapter adapter;
    /**
     * Row ids stored in the adapter in place of data objects. getView compares them with ==, which
     * compares Integer references, not values.
     */
    private final static Integer LISTVIEW_ITEM_ID_HEADER = 0;
    private final static Integer LISTVIEW_ITEM_ID_SUBHEADER_01 = 1;
    private final static Integer LISTVIEW_ITEM_ID_SUBHEADER_02 = 2;
    
    /**
     * The id is the process id, as the contextual option shows when it builds the sheet fragment
     * from process.getId().
     */
    public static ReverseMortgageDetailFragment newInstance(String id) {
    	return newInstance(ReverseMortgageDetailFragment.class, id);
    }
    
	/**
	 * Left empty, so results returned from other fragments are ignored.
	 */
	@Override
	protected void onFragmentResult(Object data) {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Listview 
        adapter = new ReverseMortgageDetailFragmentAdapter(getActivity());
        // The three rows are added at creation, so the list has its shape before any data arrives.
        // Until the mortgage is loaded, the amount rows are drawn with a null value.
        adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
        adapter.addObject(LISTVIEW_ITEM_ID_SUBHEADER_01);
        adapter.addObject(LISTVIEW_ITEM_ID_SUBHEADER_02);
	}
	
	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_reverse_mortgage_detail;
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	
		//Bottom view
		View paddingQuieroView = new View(getActivity());
        // The footer is a blank view as tall as the collapsed_view dimension, giving space below
        // the last row. Passing false to addFooterView makes it non-selectable. It is added before
        // setAdapter, which older ListView versions require for footers.
        int sizeCollapsed = getResources().getDimensionPixelSize(R.dimen.collapsed_view);
        paddingQuieroView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, sizeCollapsed));
        listView.addFooterView(paddingQuieroView, null, false);
		
        //Set ListView
		listView.setAdapter(adapter);	
		// Clicks reach onItemClick, which takes no action.
		listView.setOnItemClickListener(this);
		
		//Attach pull to refresh
        attachPullToRefreshToView(listView);
	}
	
    @Override
    public void onResume() {
    	
        // Trace: with no process nothing happens. While a load is running nothing is started,
        // because its notification will redraw the rows. When idle, a mortgage with missing or
        // dirty details triggers a retrieval; otherwise the cached data is just redrawn.
        boolean loading = true;
        ReverseMortgageDetailProcess process = getProcess();
        if (process != null) {
        	loading = process.isLoadingData();
        	if (!loading) {
        		if (requiresReverseMortgageRetrieval()) {
		            retrieveReverseMortgageOperation();
        		}
        		else {
        			reconstructAdapter(true);
        		}
        	}
        }

        super.onResume();
    }
	
	@Override
	public ModuleIdentifier getModuleIdentifier() {
		return ModuleIdentifier.REVERSE_MORTGAGES;
	}
	
	@Override
	public String getFragmentTag() {
		return TAG;
	}
	
	@Override
	public String getTitle(Resources resources) {
		// Empty until the mortgage is loaded. After a successful retrieval, onNotificationPosted
		// calls updateTitle so the friendly name appears.
		ReverseMortgage reverseMortgage = getReverseMortgage();
		
		return reverseMortgage != null ? SavingsInsuranceUtils.getFriendlyName(reverseMortgage) : "";
	}
	
    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }
	
    @Override
    protected boolean isRefreshable() {
    	ReverseMortgageDetailProcess process = getProcess();
    	// Refresh is refused while the process is loading or absent, so two retrievals never
    	// overlap through pull-to-refresh.
    	return process != null ? !process.isLoadingData() : false;
    }
    
    @Override
    protected void refresh() {
        ReverseMortgageDetailProcess process = getProcess();
        if (process != null) {
            boolean loading = process.isLoadingData();
            if (!loading) {
		        // The cached data is cleared and the rows are redrawn against it before the new
		        // request starts. The list then stops showing old amounts while the request runs.
		        process.clearReverseMortgageData();
		
		        reconstructAdapter(true);
		        retrieveReverseMortgageOperation();
            }
        }
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////////
    // ListView related stuff
    ///////////////////////////////////////////////////////////////////////////////////////
    
    private ReverseMortgage getReverseMortgage() {
    	// Null when there is no process or it holds no mortgage, so every caller null-checks the
    	// result.
    	ReverseMortgage result = null;
    	
    	ReverseMortgageDetailProcess process = getProcess();
    	if (process != null) {
    		result = process.getReverseMortgage();
    	}
    	
    	return result;
    }
    
    private void reconstructAdapter(boolean rebuildAdapter){

        // Resets the adapter to exactly the three row ids. With rebuildAdapter false the list is
        // not notified, so the change shows only on the next notify.
        adapter.clear();
        adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
        adapter.addObject(LISTVIEW_ITEM_ID_SUBHEADER_01);
        adapter.addObject(LISTVIEW_ITEM_ID_SUBHEADER_02);
        
        if (rebuildAdapter) {
            adapter.notifyDataSetChanged();
        }
    }
	
	
    ///////////////////////////////////////////////////////////////////////////////////////
    // ListView Adapter
    ///////////////////////////////////////////////////////////////////////////////////////
    
    class ReverseMortgageDetailFragmentAdapter extends ObjectCollectionAdapter {

        public ReverseMortgageDetailFragmentAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(int position, Object object, View view, ViewGroup parent) {
			// Objects that are not Integer ids fall through and the passed view is returned
			// unchanged.
			if (object instanceof Integer) {
				Integer objectId = (Integer) object;
	            
	            //Header
	            if (objectId == LISTVIEW_ITEM_ID_HEADER) {
	                if (view == null || !Pnl13Item.canManageView(view)) {
	                    view = Pnl02Item.inflateView(getActivity(), parent);
	                }
	                
	                ReverseMortgage reverseMortgage = getReverseMortgage(); 
	                Pnl02Item.setData(view, reverseMortgage);
	                
	            }
	            
	            //Sub Header 01
	            else if (objectId == LISTVIEW_ITEM_ID_SUBHEADER_01) {
	            	if (view == null) {
	                    view = LstDat01Item.inflateView(getActivity(), parent);
	                }
	            	
	            	String title = getString(R.string.disposed_capital);
	            	
	            	ReverseMortgage reverseMortgage = getReverseMortgage();
	            	// The value stays null unless both the mortgage and its details are present.
	            	// When both exist, it is the total of received annuities formatted in the
	            	// mortgage's currency.
	            	String value = null;
					if (reverseMortgage != null) {
						ReverseMortgage.ReverseMortgageDetails details = reverseMortgage.getDetails();
						if (details != null) {
		            		String currency = reverseMortgage.getCurrency();
		            		Double d = details.getTotalReceivedAnnuities();
		            		value = Tools.formatAmount(d, currency);
						}
	            	}
					LstDat01Item.setShortTitleVariableValue(view, title, value);
				}
	            
	            //Sub Header 02
	            else if (objectId == LISTVIEW_ITEM_ID_SUBHEADER_02) {
	            	if (view == null) {
	                    view = LstDat01Item.inflateView(getActivity(), parent);
	                }
	            	
	            	String title = getString(R.string.net_monthly_annuity);
	            	
					ReverseMortgage reverseMortgage = getReverseMortgage();
	            	// Unlike the previous row, this one needs only the mortgage and not its
	            	// details, so it can show the monthly income before details load.
	            	String value = null;
					if (reverseMortgage != null) {
						String currency = reverseMortgage.getCurrency();
	            		Double d = reverseMortgage.getMonthlyIncome();
	            		value = Tools.formatAmount(d, currency);
					}
					LstDat01Item.setShortTitleVariableValue(view, title, value);
				}
            }
            
            return view;
		}
		
    }
    
    /**
     * Row taps have no effect on this screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	//Do nothing
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////////
    // Options Menu
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public OptionMenu getContextualOptionsMenu(Resources resources) {
        // The menu has a single item, "more information", with order 2.
        OptionMenu menu = new OptionMenu();
        menu.newMenuItem(R.id.quieroMoreInfo)
        	.title(resources.getString(R.string.more_information))
        	.order(2)
        	.icon(R.drawable.icn_t_iconlib_d06_w);
        
        return menu;
    }

    @Override
    public void onContextualOptionTouched(ContextualOptionsDialogFragment contextualOptionsDialogFragment, OptionMenuItem item) {
        switch (item.getId()) {
	    	case R.id.quieroMoreInfo:
	    		ReverseMortgage reverseMortgage = getReverseMortgage();
	    		ReverseMortgageDetailProcess process = getProcess();
	            // The sheet shows details, so navigation happens only when they are loaded and a
	            // process exists. Otherwise the touch is silently ignored. The sheet reads the
	            // same process by id, so it reuses the data already retrieved.
	            if (reverseMortgage != null && reverseMortgage.getDetails() != null && process != null) {
	            	ReverseMortgageSheetFragment fragment =
	            			ReverseMortgageSheetFragment.newInstance(process.getId());
	                navigateToFragment(fragment);
	            }
	            break;
	        default:
	            // Any other menu item is handled by the base class.
	            super.onContextualOptionTouched(contextualOptionsDialogFragment, item);
	            break;
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////
    // Details Operation 
    ///////////////////////////////////////////////////////////////////////////////////////
	
    private boolean requiresReverseMortgageRetrieval() {
        // A retrieval is needed when no mortgage is held, or when the held one has dirty or
        // missing details.
        boolean requires = true;
        
        ReverseMortgage reverseMortgage = getReverseMortgage();
        if (reverseMortgage != null) {
            requires = reverseMortgage.isDetailsDirty() || reverseMortgage.getDetails() == null;
        }
        
        return requires;
    }
    
    private void retrieveReverseMortgageOperation() {
        ReverseMortgageDetailProcess process = getProcess();
        if (process != null) {
            // The progress indicator is hidden again in onNotificationPosted.
            showProgressIndicator();
            process.invokeRetrieveReverseMortgageOperation();
        }
    }
    
    @Override
    protected void onNotificationPosted(String notificationId, Object object) {
        // Every notification hides progress, redraws the rows and ends the pull-to-refresh state,
        // whatever its id. Only a RetrieveReverseMortgageJsonOperation response is passed to
        // processResponse.
        hideProgressIndicator();
        
        reconstructAdapter(true);
        
        if (RetrieveReverseMortgageJsonOperation.OPERATION_ID.equals(notificationId)) {
            JSONParser response = JSONParserResponse.getJSONParser(object);
            if (response instanceof RetrieveReverseMortgageJsonOperation) {
                RetrieveReverseMortgageJsonOperation operation = (RetrieveReverseMortgageJsonOperation) response;
                resetCurrentOperation(operation);
                // The Runnable handed to processResponse updates the title and redraws the rows
                // with the data the process now holds.
                processResponse(operation, new Runnable() {
                    @Override public void run() {
                    	updateTitle();
                    	reconstructAdapter(true);
                    }
                });
            }
        }
        
        // Called last and for every notification, so a refresh gesture never stays active after a
        // response.
        refreshComplete();
    }
    
}
