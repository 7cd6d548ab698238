/*
 * Shows the detail of one term investment, taken from the fragment's process, in a pull-down list
 * that holds a single header row. On resume it either asks the process to fetch the details, when
 * they are missing or marked dirty, or rebuilds the list from the cached data. Pull-to-refresh
 * clears the process data and fetches again. Replies arrive through onNotificationPosted, which
 * rebuilds the adapter once the response is processed, clears the process's loading flag and ends
 * the refresh. getProcess may return null, and each process-dependent method checks for that.
 */
package com.rensatec.buzz.modules.term_investment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.PullDownListView;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl23Item;
import com.rensatec.buzz.model.TermInvestment;
import com.rensatec.buzz.model.utils.TermInvestmentUtils;
import com.rensatec.buzz.modules.term_investment.operations.RetrieveTermInvestmentXmlOperation;
import com.rensatec.buzz.modules.term_investment.processes.TermInvestmentDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;

public class TermInvestmentDetailFragment extends
		TermInvestmentBaseProcessFragment<TermInvestmentDetailProcess> {

	/**
	 * Returned by getFragmentTag; it is the class's fully qualified name written out as a literal.
	 */
	public static final String TAG = "com.rensatec.buzz.modules.term_investment.TermInvestmentDetailFragment";

	public static final int REQUEST_CODE_SEARCH = 0;
	/**
	 * Row keys stored in the adapter in place of data objects; getView picks the row layout by
	 * comparing each item with these constants.
	 */
	private static final Integer LISTVIEW_ITEM_ID_HEADER = 0;
	private static final Integer LISTVIEW_ITEM_ID_EMPTY_ADAPTER = 2;

	/**
	 * Passes the process id through the base class factory, giving it this class so the right
	 * fragment type is created.
	 */
	public static TermInvestmentDetailFragment newInstance(String processId) {
		return newInstance(TermInvestmentDetailFragment.class, processId);
	}

	/*
	 * UI Items
	 */

	@ViewById(R.id.termInvestmentDetailListView)
	private PullDownListView listView;

	/*
	 * UI Objects
	 */

	private TermInvestmentFragmentAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created once per fragment instance, before any view exists, so it outlives view
		// recreation and onViewCreated only attaches it again.
		this.adapter = new TermInvestmentFragmentAdapter(this.getActivity());
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_term_investment_detail;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Blank space below the last row, R.dimen.collapsed_view pixels high; passing false makes
		// the footer non-selectable.
		final View paddingQuieroView = new View(this.getActivity());
		paddingQuieroView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, this.getResources()
						.getDimensionPixelSize(R.dimen.collapsed_view)));
		// Added before setAdapter, the order older ListView versions require for footers.
		this.listView.addFooterView(paddingQuieroView, null, false);

		this.listView.setAdapter(this.adapter);
		
		super.onViewCreated(view, savedInstanceState);

		// Tracking
		ToolsTracing.sendQueryStepAction(7,
				"consulta realizada:inversiones", "",
				"consultas;consultas:inversiones");
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		Session session = getSession();
		ArrayList<String> eVars = new ArrayList<String>();

		eVars.add("inicio");
		eVars.add("login");
		eVars.add("inversiones");
		eVars.add("detalle");

		// Tracking
		ToolsTracing.sendDate(eVars, session);

		// Nothing starts while a load is running: a missing or dirty detail triggers a request,
		// otherwise the header row is rebuilt from the cached TermInvestment.
		TermInvestmentDetailProcess process = this.getProcess();
		if (process != null && !process.isLoadingData()) {
			if (this.requiresTermInvestmentRetrieval()) {
				this.retrieveTermInvestmentOperation();
			} else {
				this.reconstructAdapter(true);
			}
		}

		super.onResume();
	}

	@Override
	public String getTitle(final Resources resources) {
		TermInvestment termInvestment = this.getTermInvestment();
		return termInvestment != null ? TermInvestmentUtils
				.getFriendlyName(termInvestment) : "";
	}

	@Override
	public String getSubtitle(final Resources resources) {
		return null;
	}

	@Override
	public BaseFragment.ModuleIdentifier getModuleIdentifier() {
		return BaseFragment.ModuleIdentifier.FUNDS;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	/**
	 * Refresh is offered only while a process exists and is not loading, which matches the guard
	 * inside refresh.
	 */
	@Override
	protected boolean isRefreshable() {
		TermInvestmentDetailProcess process = this.getProcess();
		return process != null && !process.isLoadingData();
	}

	@Override
	protected void refresh() {
		TermInvestmentDetailProcess process = this.getProcess();
		if (process != null) {
			final boolean isLoadingData = process.isLoadingData();
			if (!isLoadingData) {
				// Rebuilding right after clearing redraws the header from the process's cleared
				// state while the new request runs; the reply rebuilds it again.
				process.clearTermInvestmentData();
				this.reconstructAdapter(true);
				this.retrieveTermInvestmentOperation();
			}
		}
	}

	/*
	 * UI Management
	 */

	private TermInvestment getTermInvestment() {

		TermInvestment result = null;

		TermInvestmentDetailProcess process = this.getProcess();
		if (process != null) {
			result = process.getTermInvestment();
		}

		return result;
	}

	/*
	 * Operations
	 */

	private boolean requiresTermInvestmentRetrieval() {
		// Starts as true, so a missing process, a missing TermInvestment, a dirty flag or absent
		// details all lead to a fetch; only a clean investment that has details skips it.
		boolean result = true;

		TermInvestment termInvestment = this.getTermInvestment();
		if (termInvestment != null && !termInvestment.isDetailsDirty()) {
			TermInvestment.TermInvestmentDetails accountDetails = termInvestment.getDetails();
			if (accountDetails != null) {
				result = false;
			}
		}

		return result;
	}

	private void retrieveTermInvestmentOperation() {
		TermInvestmentDetailProcess process = this.getProcess();
		if (process != null) {
			// Hidden again in onNotificationPosted, which runs for any posted notification.
			this.showProgressIndicator();

			process.invokeRetrieveTermInvestmentOperation();
		}
	}

	/**
	 * The list always ends up with exactly one row, the header; every call here passes true, so
	 * the ListView is told at once.
	 */
	private void reconstructAdapter(boolean notify) {
		TermInvestmentDetailProcess process = this.getProcess();
		if (process != null) {
			this.adapter.clear();

			this.adapter.addObject(LISTVIEW_ITEM_ID_HEADER);

			if (notify) {
				this.adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Listview adapter
	 */

	class TermInvestmentFragmentAdapter extends ObjectCollectionAdapter {

		public TermInvestmentFragmentAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(int position, Object item, View convertView,
				ViewGroup parent) {
			View view = convertView;

			if (item instanceof Integer) {
				// Items are the boxed constants themselves, so == compares the same instances; any
				// other item returns convertView as it is.
				if (item == LISTVIEW_ITEM_ID_HEADER) {
					// The recycled view is kept only when the item helper says it can manage it;
					// otherwise a fresh one is inflated.
					if (convertView == null || !Pnl23Item.canManageView(view)) {
						view = Pnl23Item.inflateView(
								TermInvestmentDetailFragment.this.getActivity(),
								parent);
					}
					TermInvestment termInvestment = TermInvestmentDetailFragment.this
							.getTermInvestment();
					// Bound to the process's TermInvestment, which is null when there is no
					// process.
					Pnl23Item.setData(view, termInvestment);

				} else if (item == LISTVIEW_ITEM_ID_EMPTY_ADAPTER) {
					if (convertView == null || !Mdl14Item.canManageView(view)) {
						view = Mdl14Item.inflateView(
								TermInvestmentDetailFragment.this.getActivity(),
								parent);
					}
					Mdl14Item.setData(
							view,
							TermInvestmentDetailFragment.this
									.getString(R.string.no_movements_in_this_fund),
							R.drawable.icn_t_iconlib_m03_k3_xl);
				}
			}

			return view;
		}
	}

	/*
	 * Response management
	 */

	@Override
	protected void onNotificationPosted(String notification, Object info) {
		// Hidden for every notification, not only this operation's.
		this.hideProgressIndicator();

		if (RetrieveTermInvestmentXmlOperation.OPERATION_ID
				.equals(notification)) {
			DocumentParser document = DocumentParserResponse
					.getDocumentParser(info);
			// Only a parsed document of this operation type is handled; anything else posted under
			// the same id is ignored.
			if (document instanceof RetrieveTermInvestmentXmlOperation) {
				final RetrieveTermInvestmentXmlOperation response = (RetrieveTermInvestmentXmlOperation) document;

				this.resetCurrentOperation(response);

				// Given to the base class's processResponse, which decides when to run it; the
				// Runnable rebuilds the header from the updated process data.
				this.processResponse(response, new Runnable() {

					@Override
					public void run() {
						TermInvestmentDetailFragment.this.reconstructAdapter(true);
					}
				});
			}
		}

		// The loading flag is cleared and the pull-down ended for every notification, so a new
		// refresh is accepted even when the reply was not of the expected type.
		TermInvestmentDetailProcess process = this.getProcess();
		if (process != null) {
			process.setLoadingData(false);
		}

		this.refreshComplete();
	}
}
