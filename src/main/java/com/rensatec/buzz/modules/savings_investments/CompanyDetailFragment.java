/*
 * Shows one company's header panel and its asset categories in a pull-to-refresh list, loading the
 * data through a shared CompanyDetailProcess. On resume it fetches the company if its details are
 * absent or dirty, then the asset summary, and the summary request is started from the company
 * response. Notifications drive the progress indicator, the process's loading flag and the end of
 * a refresh. The list holds Integer markers for the header, sub-header and empty state, plus
 * CompanyAssetCategory objects, and the inner adapter maps each to an item view. Tapping a
 * category, or choosing a contextual option, opens another fragment with the same process id.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.PullDownListView;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.Lst02Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl01Item;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.Company;
import com.rensatec.buzz.model.CompanyAssetCategory;
import com.rensatec.buzz.model.CompanyAssetSummary;
import com.rensatec.buzz.model.CompanyList;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveCompanyAssetsSummaryJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveCompanyJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.CompanyDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

/**
 * Class that displays the details of a company.
 */
public class CompanyDetailFragment extends
		SavingsAndInvestmentsBaseProcessFragment<CompanyDetailProcess> implements
		AdapterView.OnItemClickListener {

	public static final String TAG = "com.rensatec.buzz.modules.savings_investments.CompanyDetailFragment";

	/**
	 * Marker values are stored in the adapter beside category objects, and getView tells rows
	 * apart by matching them, so the three must stay distinct.
	 */
	private static final Integer LISTVIEW_ITEM_ID_HEADER = 0;

	private static final Integer LISTVIEW_ITEM_ID_SUB_HEADER = 1;

	private static final Integer LISTVIEW_ITEM_ID_EMPTY_ADAPTER = 2;

	// COMPONENTS.
	@ViewById(R.id.listView)
	private PullDownListView listView;

	// ATTRIBUTES.
	private CompanyDetailFragmentAdapter adapter;

	/**
	 * Creates a new instance
	 * 
	 * @param processId
	 *            the processId
	 * @return an instance of this fragment
	 */
	public static CompanyDetailFragment newInstance(String processId) {
		return newInstance(CompanyDetailFragment.class, processId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is built in onCreate rather than onViewCreated, so it survives view
		// recreation. Seeding it with the header marker lets the company panel show before any
		// data arrives.
		adapter = new CompanyDetailFragmentAdapter(getActivity());
		adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_company_detail;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A blank footer, as tall as the collapsed_view dimension and not selectable, pads the
		// bottom of the list. It is added before setAdapter, which older ListView versions
		// require.
		View paddingQuieroView = new View(getActivity());
		paddingQuieroView
				.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, getResources()
								.getDimensionPixelSize(R.dimen.collapsed_view)));
		listView.addFooterView(paddingQuieroView, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		attachPullToRefreshToView(listView);
	}

	@Override
	public BaseFragment.ModuleIdentifier getModuleIdentifier() {
		return BaseFragment.ModuleIdentifier.COMPANIES;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public String getTitle(Resources resources) {
		// Falls back to an empty title, not null, while the company is not yet in the session
		// list.
		String result = "";
		Company company = getCompany();
		if (company != null) {
			result = company.getName();
		}
		return result;
	}

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}

	@Override
	public void onResume() {
		// Picks at most one step: a company fetch when its details are missing or dirty, otherwise
		// a summary fetch when only the summary is absent, otherwise a rebuild from cached data.
		// Nothing happens while a request is in flight, so returning mid-load does not start a
		// second request.
		CompanyDetailProcess process = getProcess();
		if (process != null) {
			if (!process.isLoadingData()) {
				if (requiresCompanyRetrieval()) {
					retrieveCompanyOperation();
				} else if (requireAssetsSummaryRetrieval()) {
					retrieveCompanyAssetsSummaryOperation();
				} else {
					reconstructAdapter(true);
				}
			}
		}
		super.onResume();
	}

	@Override
	protected boolean isRefreshable() {
		CompanyDetailProcess process = getProcess();
		return process != null && !process.isLoadingData();
	}

	@Override
	protected void refresh() {
		CompanyDetailProcess process = getProcess();
		if (process != null) {
			if (!process.isLoadingData()) {
				// Clearing first and then rebuilding shrinks the list to what the emptied process
				// still holds before the new company request starts.
				process.clearCompanyData();
				reconstructAdapter(true);
				retrieveCompanyOperation();
			}
		}
	}

	/**
	 * Resolves the company on every call from the session's company list, using the process's
	 * company id. Returns null if the session, process, list or match is missing.
	 */
	private Company getCompany() {
		Company result = null;
		Session session = getSession();
		if (session != null) {
			CompanyDetailProcess process = getProcess();
			if (process != null) {
				CompanyList companyList = session.getCompanyList();
				if (companyList != null) {
					result = companyList.getCompanyFromCompanyIdentifier(process
							.getCompanyId());
				}
			}
		}
		return result;
	}

	private CompanyAssetSummary getAssetsSummary() {
		CompanyAssetSummary result = null;
		Company company = getCompany();
		if (company != null) {
			Company.CompanyDetails details = company.getDetails();
			if (details != null) {
				result = details.getAssetSummary();
			}
		}
		return result;
	}

	@Override
	public OptionMenu getContextualOptionsMenu(Resources resources) {
		// These ids match the cases in onContextualOptionTouched. An option added here needs a
		// matching case there, or it falls through to the superclass.
		OptionMenu optionMenu = new OptionMenu();
		optionMenu.newMenuItem(R.id.quieroSeeTransactions)
				.icon(R.drawable.icn_t_iconlib_c09_w).order(1)
				.title(resources.getString(R.string.see_operations));
		optionMenu.newMenuItem(R.id.quieroProfitability)
				.icon(R.drawable.icn_t_iconlib_c37_w).order(2)
				.title(resources.getString(R.string.show_profitability));
		optionMenu.newMenuItem(R.id.quieroMoreInfo)
				.icon(R.drawable.icn_t_iconlib_d06_w).order(4)
				.title(resources.getString(R.string.more_information));
		return optionMenu;
	}

	@Override
	public void onContextualOptionTouched(
			ContextualOptionsDialogFragment contextualOptionsDialogFragment,
			OptionMenuItem item) {
		CompanyDetailProcess process = getProcess();
		if (process != null) {
			switch (item.getId()) {
			case R.id.quieroMoreInfo:
				CompanySheetFragment companySheetFragment = CompanySheetFragment
						.newInstance(process.getId());
				navigateToFragment(companySheetFragment);
				break;
			case R.id.quieroSeeTransactions:
				CompanyActivityFragment companyActivityFragment = CompanyActivityFragment
						.newInstance(process.getId());
				navigateToFragmentForResult(companyActivityFragment);
				break;
			case R.id.quieroProfitability:
				CompanyProfitabilityDetailFragment profitabilityFragment = CompanyProfitabilityDetailFragment
						.newInstance(process.getId());
				navigateToFragmentForResult(profitabilityFragment);
				break;
			default:
				super.onContextualOptionTouched(
						contextualOptionsDialogFragment, item);
				break;
			}
		}
	}

	/**
	 * Rows are rebuilt from scratch: the header, then the sub-header and every category when there
	 * is at least one, then the empty-state marker only once assets are loaded but none exist. For
	 * example, two categories give four rows, loaded with zero give two, and not yet loaded gives
	 * the header alone.
	 */
	private void reconstructAdapter(boolean notify) {
		CompanyDetailProcess process = getProcess();
		if (process != null) {
			adapter.clear();
			adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
			boolean hasProducts = false;
			CompanyAssetSummary assetsSummary = getAssetsSummary();
			if (assetsSummary != null) {
				ArrayList<CompanyAssetCategory> categories = assetsSummary
						.getCategories();
				if (categories != null) {
					if (categories.size() > 0) {
						hasProducts = true;
						adapter.addObject(LISTVIEW_ITEM_ID_SUB_HEADER);
						adapter.addCollectionFrom(categories);
					}
				}
			}
			boolean assetsLoaded = process.isAssetsLoaded();
			if (assetsLoaded && !hasProducts) {
				adapter.addObject(LISTVIEW_ITEM_ID_EMPTY_ADAPTER);
			}
			if (notify) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * This is also true when the company or its details are missing. onResume asks it only after
	 * requiresCompanyRetrieval is false, so there it means that only the summary is absent.
	 */
	private boolean requireAssetsSummaryRetrieval() {
		return getAssetsSummary() == null;
	}

	/**
	 * Defaults to true. Only a found company whose details are present and not flagged dirty skips
	 * the fetch.
	 */
	private boolean requiresCompanyRetrieval() {
		boolean result = true;
		Company company = getCompany();
		if (company != null) {
			if (!company.isDetailsDirty()) {
				Company.CompanyDetails details = company.getDetails();
				if (details != null) {
					result = false;
				}
			}
		}
		return result;
	}

	private void retrieveCompanyOperation() {
		CompanyDetailProcess process = getProcess();
		if (process != null) {
			// The indicator shown here is hidden at the start of onNotificationPosted for any
			// notification.
			showProgressIndicator();
			process.invokeRetrieveCompany();
		}
	}

	private void retrieveCompanyAssetsSummaryOperation() {
		CompanyDetailProcess process = getProcess();
		if (process != null) {
			showProgressIndicator();
			process.invokeRetrieveCompanyAssetsSummary();
		}
	}

	@Override
	protected void onNotificationPosted(String notification, Object info) {
		// Only a successful company response leaves the refresh open, because its callback starts
		// the summary request, so the loading flag and pull-to-refresh wait for that reply. A
		// summary reply, or a failed company reply, clears the flag and completes the refresh.
		boolean refreshComplete = true;
		hideProgressIndicator();
		if (RetrieveCompanyJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser document = JSONParserResponse.getJSONParser(info);
			if (document instanceof RetrieveCompanyJsonOperation) {
				final RetrieveCompanyJsonOperation response = (RetrieveCompanyJsonOperation) document;
				resetCurrentOperation(response);
				boolean success = processResponse(response, new Runnable() {
					@Override
					public void run() {
						// The title is updated here because it is derived from the company name.
						retrieveCompanyAssetsSummaryOperation();
						updateTitle();
						reconstructAdapter(true);
					}
				});
				if (success) {
					refreshComplete = false;
				}
			}
		} else if (RetrieveCompanyAssetsSummaryJsonOperation.OPERATION_ID
				.equals(notification)) {
			JSONParser document = JSONParserResponse.getJSONParser(info);
			if (document instanceof RetrieveCompanyAssetsSummaryJsonOperation) {
				final RetrieveCompanyAssetsSummaryJsonOperation response = (RetrieveCompanyAssetsSummaryJsonOperation) document;
				resetCurrentOperation(response);
				processResponse(response, new Runnable() {
					@Override
					public void run() {
						reconstructAdapter(true);
					}
				});
			}
		}
		if (refreshComplete) {
			CompanyDetailProcess process = getProcess();
			if (process != null) {
				process.setLoadingData(false);
			}
			refreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Once a footer is added, listView.getAdapter() returns the wrapping adapter, so position
		// indexes it directly. The footer's item is null and fails the instanceof check.
		ListAdapter adapter = null;
		if (listView != null) {
			adapter = listView.getAdapter();
		}
		Object at = null;
		if (adapter != null) {
			at = adapter.getItem(position);
		}
		if (at instanceof CompanyAssetCategory) {
			CompanyAssetCategory companyAssetCategory = (CompanyAssetCategory) at;
			Company company = getCompany();
			Company.CompanyDetails details = null;
			if (company != null) {
				details = company.getDetails();
			}
			CompanyAssetSummary assetSummary = null;
			if (details != null) {
				assetSummary = details.getAssetSummary();
			}
			CompanyDetailProcess process = getProcess();
			if (process != null) {
				// The summary and the chosen category type are stored on the shared process before
				// navigating, for the fragment opened with the same process id. Without a summary
				// the tap does nothing.
				if (assetSummary != null) {
					process.setAssetsSummary(assetSummary);
					process.setAssetType(companyAssetCategory.getType());
					CompanyAssetsFragment companyAssetsFragment = CompanyAssetsFragment
							.newInstance(process.getId());
					navigateToFragmentForResult(companyAssetsFragment);
				}
			}
		}
	}

	private class CompanyDetailFragmentAdapter extends ObjectCollectionAdapter {

		public CompanyDetailFragmentAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(int position, Object at, View convertView,
				ViewGroup parentView) {
			View result = convertView;
			// convertView is reused only when the item class confirms it can manage that view.
			// Rows of four layouts share one recycler, so any other view is replaced by a fresh
			// inflation.
			if (at instanceof CompanyAssetCategory) {
				if (convertView == null || !Lst02Item.canManageView(result)) {
					result = Lst02Item.inflateView(getActivity(), parentView);
				}
				CompanyAssetCategory companyAssetCategory = (CompanyAssetCategory) at;
				Company company = getCompany();
				if (company != null) {
					CompanyAssetSummary.AssetType type = companyAssetCategory.getType();
					Double total = companyAssetCategory.getTotal();
					Double percentage = companyAssetCategory.getPercentage();
					String currency = company.getCurrency();
					if (type == CompanyAssetSummary.AssetType.OTHERS) {
						Lst02Item.setData(result, type, total, percentage,
								currency, false);
					} else {
						Lst02Item.setData(result, type, total, percentage,
								currency);
					}
				}
			} else if (at instanceof Integer) {
				if (at == LISTVIEW_ITEM_ID_SUB_HEADER) {
					if (convertView == null
							|| !HeaderSubHomeItem.canManageView(result)) {
						result = HeaderSubHomeItem.inflateView(getActivity(),
								parentView);
					}
					HeaderSubHomeItem.setData(result,
							getString(R.string.assets_summary));
				} else if (at == LISTVIEW_ITEM_ID_HEADER) {
					if (convertView == null || !Pnl01Item.canManageView(result)) {
						result = Pnl01Item.inflateView(getActivity(),
								parentView);
					}
					// The company may still be null here, before the first fetch returns, and it
					// is passed to the panel as it is.
					Company company = getCompany();
					Pnl01Item.setData(result, company);
				} else if (at == LISTVIEW_ITEM_ID_EMPTY_ADAPTER) {
					if (convertView == null
							|| !Mdl14Item.canManageView(result)) {
						result = Mdl14Item.inflateView(getActivity(),
								parentView);
					}
					Mdl14Item.setData(result,
							getString(R.string.empty_company_assets),
							R.drawable.icn_t_iconlib_m03_k3_xl);
				}
			}
			return result;
		}
	}
}
