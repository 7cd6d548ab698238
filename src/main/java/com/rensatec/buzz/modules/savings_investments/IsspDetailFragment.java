/*
 * Shows one ISSP product from the IsspDetailProcess this fragment is bound to, as a list whose
 * only row is a Pnl01Item header filled from the process's Issp. On resume it either asks the
 * process to retrieve the product or just redraws the header; pull-to-refresh calls clearIsspData
 * and then retrieves again. Results arrive in onNotificationPosted, which rebuilds the adapter
 * and, for the retrieve operation, hands the response to processResponse with a callback that
 * updates the title and list. The "more information" option opens IsspSheetFragment with the same
 * process id, so both screens share one Issp.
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
import com.rensatec.buzz.model.Issp;
import com.rensatec.buzz.model.utils.SavingsInsuranceUtils;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveIsspJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.IsspDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

public class IsspDetailFragment extends
		SavingsAndInvestmentsBaseProcessFragment<IsspDetailProcess> implements
		AdapterView.OnItemClickListener {
	public static final String TAG = "com.rensatec.buzz.modules.savings_investments.IsspDetailFragment";
	/**
	 * Marker object stored as the adapter's only item; getView compares it with ==, which matches
	 * because the same constant instance is added and compared.
	 */
	private static final Integer LISTVIEW_ITEM_ID_HEADER = 0;

	@ViewById(R.id.listView)
	private ListView listView;

	/**
	 * Holds only the header marker; built in onCreate so it exists before onViewCreated attaches
	 * it.
	 */
	private IsspDetailFragmentAdapter adapter;

	public static IsspDetailFragment newInstance(String processId) {
		return newInstance(IsspDetailFragment.class, processId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new IsspDetailFragmentAdapter(this.getActivity());
		// Seeds the header row so the list can draw before a retrieval completes.
		adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_issp_detail;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Blank, non-selectable footer of collapsed_view height that pads the end of the list; it
		// is added before setAdapter, which older ListView versions require.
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
	 * Skipped entirely while the process is loading, so resuming mid-fetch doesn't start another
	 * fetch. Example: Issp with details marked dirty, so requiresIsspRetrieval is true and a
	 * retrieval starts; clean details, so only a redraw.
	 */
	public void onResume() {
		IsspDetailProcess process = getProcess();

		if (process != null) {
			boolean isLoadingData = process.isLoadingData();

			if (!isLoadingData) {
				if (requiresIsspRetrieval()) {
					retrieveIsspOperation();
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
		return ModuleIdentifier.ISSPS;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	/**
	 * Empty until the process holds an Issp, then its friendly name from SavingsInsuranceUtils.
	 */
	@Override
	public String getTitle(Resources resources) {
		String title = "";
		Issp issp = getIssp();

		if (issp != null) {
			title = SavingsInsuranceUtils.getFriendlyName(issp);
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
	 * Draws only the Integer header marker; any other object returns convertView unchanged.
	 */
	class IsspDetailFragmentAdapter extends ObjectCollectionAdapter {
		public IsspDetailFragmentAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(int position, Object object, View convertView,
				ViewGroup parent) {
			View view = convertView;

			if (object instanceof Integer) {
				Integer listViewItemIdentifier = (Integer) object;

				if (listViewItemIdentifier == LISTVIEW_ITEM_ID_HEADER) {
					// A recycled view is reused only when Pnl01Item can manage it, otherwise one
					// is inflated. The Issp is fetched at draw time, so the row shows the
					// process's current data.
					if ((convertView == null)
							|| (!Pnl01Item.canManageView(view))) {
						view = Pnl01Item.inflateView(
								IsspDetailFragment.this.getActivity(), parent);
					}

					Issp issp = IsspDetailFragment.this.getIssp();

					Pnl01Item.setData(view, issp);
				}
			}

			return view;
		}
	}

	/**
	 * True only with a process that is not loading, mirroring the guard in refresh.
	 */
	@Override
	protected boolean isRefreshable() {
		boolean refreshable = false;
		IsspDetailProcess process = getProcess();

		if (process != null) {
			refreshable = !process.isLoadingData();
		}

		return refreshable;
	}

	@Override
	protected void refresh() {
		IsspDetailProcess process = getProcess();

		if (process != null) {
			boolean isLoadingData = process.isLoadingData();

			if (!isLoadingData) {
				// Clears through the process and redraws before fetching, so the header is drawn
				// from the cleared state while the request is in flight.
				process.clearIsspData();
				reconstructAdapter(true);
				retrieveIsspOperation();
			}
		}
	}

	private Issp getIssp() {
		Issp issp = null;
		IsspDetailProcess process = getProcess();

		if (process != null) {
			issp = process.getIssp();
		}

		return issp;
	}

	/**
	 * Leaves the single header marker; notifyDataSetChanged is what makes the ListView call
	 * getView again and redraw.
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
		// Opens the sheet only when the Issp, its details and the process all exist, passing the
		// process id so the sheet uses the same process; other ids go to the base class.
		switch (optionMenuItem.getId()) {
		case R.id.quieroMoreInfo:
			Issp issp = getIssp();
			IsspDetailProcess process = getProcess();

			if ((issp != null) && (issp.getDetails() != null)
					&& (process != null)) {
				IsspSheetFragment isspSheetFragment = IsspSheetFragment
						.newInstance(process.getId());

				this.navigateToFragment(isspSheetFragment);
			}
			break;
		default:
			super.onContextualOptionTouched(contextualOptionsDialogFragment,
					optionMenuItem);
		}
	}

	/**
	 * True unless an Issp exists, its details are not dirty and details are present. Example: no
	 * Issp gives true; clean Issp without details gives true; clean Issp with details gives false.
	 */
	private boolean requiresIsspRetrieval() {
		boolean isLive = true;
		Issp issp = getIssp();

		if (issp != null) {
			boolean isDirty = issp.isDetailsDirty();

			if (!isDirty) {
				Issp.IsspDetails isspDetail = issp.getDetails();

				if (isspDetail != null) {
					isLive = false;
				}
			}
		}

		return isLive;
	}

	/**
	 * Indicator shown here is hidden in onNotificationPosted.
	 */
	private void retrieveIsspOperation() {
		IsspDetailProcess process = getProcess();

		if (process != null) {
			showProgressIndicator();
			process.invokeRetrieveIsspOperation();
		}
	}

	@Override
	protected void onNotificationPosted(String notification, Object object) {
		hideProgressIndicator();
		reconstructAdapter(true);

		if (RetrieveIsspJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser json = JSONParserResponse.getJSONParser(object);

			if (json instanceof RetrieveIsspJsonOperation) {
				RetrieveIsspJsonOperation response = (RetrieveIsspJsonOperation) json;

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
