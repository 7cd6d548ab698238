/*
 * Shows one GBP product from the GbpDetailProcess this fragment is bound to, as a list whose only
 * row is a Pnl01Item header filled from the process's Gbp. On resume it either asks the process to
 * retrieve the product or just redraws the header, and pull-to-refresh calls clearGbpData before
 * retrieving again. Results come back through onNotificationPosted, which rebuilds the adapter
 * and, for the retrieve operation, hands the response to processResponse with a callback that
 * updates the title and list. The contextual "more information" option opens GbpSheetFragment with
 * the same process id, so both screens read the same Gbp.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.items.Pnl01Item;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.Gbp;
import com.rensatec.buzz.model.utils.SavingsInsuranceUtils;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveGbpJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.GbpDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

public class GbpDetailFragment extends
		SavingsAndInvestmentsBaseProcessFragment<GbpDetailProcess> implements
		AdapterView.OnItemClickListener {
	public static final String TAG = "com.rensatec.buzz.modules.savings_investments.GbpDetailFragment";
	/**
	 * Marker object stored as the adapter's only item; getView matches it with ==, which holds
	 * because the same constant instance is both added and compared.
	 */
	private static final Integer LISTVIEW_ITEM_ID_HEADER = 0;

	@ViewById(R.id.listView)
	private ListView listView;

	/**
	 * Holds only the header marker; created in onCreate so it exists before onViewCreated attaches
	 * it to the list.
	 */
	private GbpDetailFragmentAdapter adapter;

	public static GbpDetailFragment newInstance(String processId) {
		return newInstance(GbpDetailFragment.class, processId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new GbpDetailFragmentAdapter(this.getActivity());
		// Seeds the header row so the list has an item to draw before any retrieval finishes.
		adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_gbp_detail;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Blank footer of collapsed_view height that adds space at the end of the list; passing
		// false as selectable keeps it out of item clicks. It is added before setAdapter, which
		// older ListView versions require.
		View paddingQuieroView = new View(this.getActivity());
		paddingQuieroView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.collapsed_view)));
		listView.addFooterView(paddingQuieroView, null, false);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		this.attachPullToRefreshToView(listView);
	}

	/**
	 * Does nothing while the process is already loading, so a resume during a fetch doesn't start
	 * a second one. Example: no Gbp yet, so requiresGbpRetrieval is true and a retrieval starts;
	 * clean cached details, so only the adapter is rebuilt.
	 */
	public void onResume() {
		GbpDetailProcess process = getProcess();

		if (process != null) {
			boolean isLoadingData = process.isLoadingData();

			if (!isLoadingData) {
				if (requiresGbpRetrieval()) {
					retrieveGbpOperation();
				} else {
					reconstructAdapter(true);
				}
			}
		}

		super.onResume();
	}

	@Override
	protected void onFragmentResult(Object resultObject) {

	}

	@Override
	public ModuleIdentifier getModuleIdentifier() {
		return ModuleIdentifier.GBPS;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	/**
	 * Empty until the process holds a Gbp, then the friendly name from SavingsInsuranceUtils.
	 */
	@Override
	public String getTitle(Resources resources) {
		String title = "";
		Gbp gbp = getGbp();

		if (gbp != null) {
			title = SavingsInsuranceUtils.getFriendlyName(gbp);
		}

		return title;
	}

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Only the Integer header marker is drawn; any other object returns convertView unchanged.
	 */
	class GbpDetailFragmentAdapter extends ObjectCollectionAdapter {
		public GbpDetailFragmentAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(int position, Object object, View convertView,
				ViewGroup parent) {
			View view = convertView;

			if (object instanceof Integer) {
				Integer listViewItemIdentifier = (Integer) object;

				if (listViewItemIdentifier == LISTVIEW_ITEM_ID_HEADER) {
					// A recycled view is reused only when Pnl01Item says it can manage it,
					// otherwise a fresh one is inflated. The Gbp is read at draw time, so the row
					// reflects whatever the process holds at that moment.
					if ((convertView == null)
							|| (!Pnl01Item.canManageView(view))) {
						view = Pnl01Item.inflateView(
								GbpDetailFragment.this.getActivity(), parent);
					}

					Gbp gbp = GbpDetailFragment.this.getGbp();

					Pnl01Item.setData(view, gbp);
				}
			}

			return view;
		}
	}

	/**
	 * Offered only when a process exists and is not loading, the same guard refresh applies.
	 */
	@Override
	protected boolean isRefreshable() {
		boolean refreshable = false;
		GbpDetailProcess process = getProcess();

		if (process != null) {
			refreshable = !process.isLoadingData();
		}

		return refreshable;
	}

	@Override
	protected void refresh() {
		GbpDetailProcess process = getProcess();

		if (process != null) {
			boolean isLoadingData = process.isLoadingData();

			if (!isLoadingData) {
				// Clears through the process and redraws the header before the fetch, so the row
				// is drawn from the cleared state while the request runs rather than only when the
				// response arrives.
				process.clearGbpData();
				reconstructAdapter(true);
				retrieveGbpOperation();
			}
		}
	}

	private Gbp getGbp() {
		Gbp gbp = null;
		GbpDetailProcess process = getProcess();

		if (process != null) {
			gbp = process.getGbp();
		}

		return gbp;
	}

	/**
	 * Resets the adapter to the single header marker; notifyDataSetChanged makes the ListView call
	 * getView again and redraw from the current Gbp.
	 */
	private void reconstructAdapter(boolean notifyDataChange) {
		adapter.clear();
		adapter.addObject(LISTVIEW_ITEM_ID_HEADER);

		if (notifyDataChange) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public OptionMenu getContextualOptionsMenu(Resources resources) {
		OptionMenu optionMenu = new OptionMenu();

		optionMenu.newMenuItem(R.id.quieroMoreInfo)
				.title(resources.getString(R.string.more_information))
				.order(2).icon(R.drawable.icn_t_iconlib_d06_w);

		return optionMenu;
	}

	@Override
	public void onContextualOptionTouched(
			ContextualOptionsDialogFragment contextualOptionsDialogFragment,
			OptionMenuItem optionMenuItem) {
		// The sheet opens only when the Gbp, its details and the process all exist; it receives
		// the process id and so reuses the same process. Other ids go to the base class.
		switch (optionMenuItem.getId()) {
		case R.id.quieroMoreInfo:
			Gbp gbp = getGbp();
			GbpDetailProcess process = getProcess();

			if ((gbp != null) && (gbp.getDetails() != null)
					&& (process != null)) {
				GbpSheetFragment gbpSheetFragment = GbpSheetFragment
						.newInstance(process.getId());

				this.navigateToFragment(gbpSheetFragment);
			}
			break;
		default:
			super.onContextualOptionTouched(contextualOptionsDialogFragment,
					optionMenuItem);
		}
	}

	/**
	 * True unless a Gbp exists, its details are not flagged dirty and details are present.
	 * Example: no Gbp gives true; details present but dirty gives true; clean Gbp with details
	 * gives false.
	 */
	private boolean requiresGbpRetrieval() {
		boolean isLive = true;
		Gbp gbp = getGbp();

		if (gbp != null) {
			boolean isDirty = gbp.isDetailsDirty();

			if (!isDirty) {
				Gbp.GbpDetails gbpDetail = gbp.getDetails();

				if (gbpDetail != null) {
					isLive = false;
				}
			}
		}

		return isLive;
	}

	/**
	 * The progress indicator shown here is hidden again in onNotificationPosted.
	 */
	private void retrieveGbpOperation() {
		GbpDetailProcess process = getProcess();

		if (process != null) {
			showProgressIndicator();
			process.invokeRetrieveGbpOperation();
		}
	}

	@Override
	protected void onNotificationPosted(String notification, Object object) {
		hideProgressIndicator();
		reconstructAdapter(true);

		if (RetrieveGbpJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser json = JSONParserResponse.getJSONParser(object);

			if (json instanceof RetrieveGbpJsonOperation) {
				RetrieveGbpJsonOperation response = (RetrieveGbpJsonOperation) json;

				resetCurrentOperation(response);

				processResponse(response, new Runnable() {
					public void run() {
						updateTitle();
						reconstructAdapter(true);
					}
				});
			}
		}

		refreshComplete();
	}
}
