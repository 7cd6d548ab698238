/*
 * Shows the list of operations of the portfolio held by the attached PortfolioDetailProcess. On
 * resume, if the process is not loading and the portfolio details have no activity list yet, it
 * shows a progress indicator and asks the process to run the retrieval operation; otherwise it
 * rebuilds the adapter from data already in the process. When the retrieval notification arrives,
 * the indicator is hidden and processResponse is given a runnable that rebuilds the adapter. The
 * adapter mixes PortfolioActivity rows with an Integer marker for the empty state, and tapping an
 * activity stores its position in the process before opening PortfolioActivityDetailFragment.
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
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.model.Portfolio;
import com.rensatec.buzz.model.PortfolioActivity;
import com.rensatec.buzz.model.PortfolioActivityList;
import com.rensatec.buzz.modules.savings_investments.operations.RetrievePortfolioActivityJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.PortfolioDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.text.SimpleDateFormat;
import java.util.List;

public class PortfolioActivityFragment extends SavingsAndInvestmentsBaseProcessFragment<PortfolioDetailProcess> implements
                                                                                                               AdapterView.OnItemClickListener {

  public static final String TAG = PortfolioActivityFragment.class.getName();
  //<editor-fold desc="Fragment static members" implicit">
  private static final Integer LISTVIEW_ITEM_ID_EMPTY_ADAPTER = 0;
  //</editor-fold>
  //<editor-fold desc="Fragment object members" implicit">
  private PortfolioActivityFragmentAdapter adapter;
  /**
   * The day formatter is the shared instance from Tools, the month formatter is created per
   * fragment; both are passed to TransactionItem.setData for every activity row.
   */
  private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
  private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();
  @ViewById(R.id.activityListView)
  private ListView listView;

  //</editor-fold>
  //<editor-fold desc="Fragment static methods" implicit">
  public static PortfolioActivityFragment newInstance(String processId) {
    return newInstance(PortfolioActivityFragment.class, processId);
  }
  //</editor-fold>
  //<editor-fold desc="Fragment life-cycle" implicit">

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The adapter is created here so it already exists when onViewCreated attaches it to the list
    // and when reconstructAdapter is called.
    adapter = new PortfolioActivityFragmentAdapter(getActivity());

  }

  @Override
  public void onResume() {
    super.onResume();
    // With no process or while it is loading nothing is done here, so the list is refreshed only
    // through onNotificationPosted in that case.
    final PortfolioDetailProcess process = getProcess();
    if (null != process) {
      boolean isLoadingData = process.isLoadingData();
      if (!isLoadingData) {
        if (requiresPortfolioActivityRetrieval()) {
          retrievePortfolioActivityOperation();
        } else {
          // Data is already in the process, so the list is rebuilt and notified without any new
          // request.
          reconstructAdapter(true);
        }
      }
    }
  }

  @Override
  protected int onCreateViewId() {
    return R.layout.fragment_porfolio_activity;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);

  }
  //</editor-fold>
  //<editor-fold desc="Fragment title" implicit">

  @Override
  public ModuleIdentifier getModuleIdentifier() {
    return ModuleIdentifier.PORTFOLIOS;
  }

  @Override
  public String getFragmentTag() {
    return TAG;
  }

  @Override
  public String getTitle(Resources resources) {
    return getString(R.string.see_operations);
  }

  @Override
  public String getSubtitle(Resources resources) {
    return null;
  }
  //</editor-fold>
  //<editor-fold desc="Fragment interaction" implicit">

  private Portfolio getPortfolio() {
    // Null when no process is attached; every caller treats null as missing data.
    Portfolio result = null;
    final PortfolioDetailProcess process = getProcess();
    if (null != process) {
      result = process.getPortfolio();
    }
    return result;
  }

  /**
   * Walks portfolio, details and activity list, returning null at the first missing link, so null
   * means not loaded while an empty list means loaded with no entries.
   */
  private List<PortfolioActivity> getPortfolioActivityList() {
    List<PortfolioActivity> result = null;
    Portfolio portfolio = getPortfolio();
    Portfolio.PortfolioDetails details = (null != portfolio) ? portfolio.getDetails() : null;
    PortfolioActivityList portfolioActivityList = (null != details) ? details.getActivityList() : null;
    result = portfolioActivityList != null ? portfolioActivityList.getPorfolioActivityList() : null;
    return result;
  }

  /**
   * Reconstructs the fragment adapter. Adds an empty-list item when there is no activity and no data is loading.
   *
   * @param notify if <code>true</code> it calls {@link android.widget.BaseAdapter#notifyDataSetChanged()},
   *               otherwise it skips notification
   */
  private void reconstructAdapter(boolean notify) {
    // Cleared first because this runs on every resume and every retrieval notification, and rows
    // would otherwise be duplicated.
    adapter.clear();
    boolean hasProducts = false;
    List<PortfolioActivity> data = getPortfolioActivityList();
    if (null != data) {
      hasProducts = data.size() > 0;
      adapter.addCollectionFrom(data);
    }

    final PortfolioDetailProcess process = getProcess();
    // The empty marker is only added once loading has finished, so a list that is still loading
    // stays blank instead of showing "no operations"; with no process no marker is added either.
    if (!hasProducts && null != process && !process.isLoadingData()) {
      adapter.addObject(LISTVIEW_ITEM_ID_EMPTY_ADAPTER);
    }

    if (notify) {
      adapter.notifyDataSetChanged();
    }

  }

  /**
   * Retrieval is needed unless the details already hold a non-null activity list; an empty list
   * counts as retrieved, so a portfolio without operations is not requested again on each resume.
   */
  private boolean requiresPortfolioActivityRetrieval() {
    boolean result = true;
    Portfolio portfolio = getPortfolio();
    if (null != portfolio) {
      Portfolio.PortfolioDetails portfolioDetails = portfolio.getDetails();
      if (null != portfolioDetails && null != portfolioDetails.getActivityList()) {
        result = false;
      }
    }
    return result;
  }

  private void retrievePortfolioActivityOperation() {
    final PortfolioDetailProcess process = getProcess();
    if (null != process) {
      // The indicator shown here is hidden in onNotificationPosted.
      showProgressIndicator();
      process.invokeRetrievePortfolioActivityOperation();
    }
  }
  //</editor-fold>
  //<editor-fold desc="Notification handling" implicit">

  @Override
  protected void onNotificationPosted(String notification, Object data) {
    // Hidden for any notification, including unrelated ones, before the operation id is checked.
    hideProgressIndicator();
    if (RetrievePortfolioActivityJsonOperation.OPERATION_ID.equals(notification)) {
      JSONParser parser = JSONParserResponse.getJSONParser(data);
      // The instanceof test also rejects a null parser before the cast.
      if (parser instanceof RetrievePortfolioActivityJsonOperation) {
        RetrievePortfolioActivityJsonOperation response = (RetrievePortfolioActivityJsonOperation) parser;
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

  //</editor-fold>
  //<editor-fold desc="OnClick handling" implicit">

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    final PortfolioDetailProcess process = getProcess();
    if (null != process) {
      // The empty marker is only present when there are no activities, so whenever the item is an
      // activity the adapter position equals its index in the activity list; tapping the third row
      // stores index 2.
      final Object objectAtPosition = adapter.getItem(position);
      if (objectAtPosition instanceof PortfolioActivity) {
        process.setSelectedPortfolioActivityIndex(position);
        navigateToFragment(PortfolioActivityDetailFragment.newInstance(process.getId()));
      }
    }
  }

  //</editor-fold>
  //<editor-fold desc="Fragment interaction" implicit">

  class PortfolioActivityFragmentAdapter extends ObjectCollectionAdapter {

    public PortfolioActivityFragmentAdapter(Context context) {
      super(context);
    }

    @Override
    protected View getView(int position, Object object, View convertView, ViewGroup parent) {
      // Two row layouts share the list, so a recycled view is reused only when the item class
      // reports it can manage it; otherwise a new one is inflated.
      View view = convertView;
      if (object instanceof PortfolioActivity) {
        if (null == convertView || !TransactionItem.canManageView(view)) {
          view = TransactionItem.inflateView(getActivity(), parent);
        }
        TransactionItem.setData(view, simpleDateFormatDay, simpleDateFormatMonth, (PortfolioActivity) object);
      } else if (object instanceof Integer) {
        int itemType = (Integer) object;
        if (itemType == LISTVIEW_ITEM_ID_EMPTY_ADAPTER) {
          if (null == convertView || !Mdl14Item.canManageView(view)) {
            view = Mdl14Item.inflateView(getActivity(), parent);
          }
          Mdl14Item.setData(view, getString(R.string.no_operations_for_portfolio), R.drawable.icn_t_iconlib_m03_k3_xl);
        }
      }
      return view;
    }
  }
  //</editor-fold>
}
