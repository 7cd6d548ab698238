/*
 * Lists the assets of the portfolio summary selected in the attached PortfolioDetailProcess,
 * preceded by a summary header row and a sort selector row. The constructor registers two sort
 * concepts, by name and by amount; onCreate builds a SortableManager set to descending, copies the
 * summary's assets into a PortfolioAssetList and into a separate sortedAssets list, sorts that
 * list and fills the adapter. The selector row is bound to the manager, and changes reported to
 * onSortChanged re-sort sortedAssets and rebuild the adapter. A tap maps the chosen asset back to
 * its position in the unsorted assetList, which the process stores before
 * PortfolioAssetDetailFragment opens.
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
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.items.Lst02Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl07Item;
import com.rensatec.buzz.commons.ui.components.items.SortableItem;
import com.rensatec.buzz.model.Portfolio;
import com.rensatec.buzz.model.PortfolioAsset;
import com.rensatec.buzz.model.PortfolioAssetList;
import com.rensatec.buzz.model.PortfolioAssetsSummary;
import com.rensatec.buzz.model.utils.PortfolioUtils;
import com.rensatec.buzz.modules.savings_investments.processes.PortfolioDetailProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PortfolioAssetsFragment extends SavingsAndInvestmentsBaseProcessFragment<PortfolioDetailProcess> implements
                                                                                                               AdapterView.OnItemClickListener, SortableManager.OnSortChangedListener<PortfolioAsset> {
  public static final String TAG = PortfolioAssetsFragment.class.getName();

  /**
   * Integer markers for the two rows above the assets; the header is added first and the sort
   * selector second, so assets start at adapter position 2.
   */
  private static final Integer LISTVIEW_ITEM_ID_HEADER = 0;
  private static final Integer LISTVIEW_ITEM_ID_SORT = 1;

  @ViewById(R.id.assetsListView)
  private ListView listView;

  /**
   * Display order; assetList keeps the summary order that the process uses for the selection
   * index.
   */
  private List<PortfolioAsset> sortedAssets = new ArrayList<>();
  private PortfolioAssetsFragmentAdapter adapter;
  private PortfolioAssetList assetList;
  /**
   * Filled in the constructor so the concepts exist before onCreate hands them to the
   * SortableManager.
   */
  private List<SortableManager.SortableConcept<PortfolioAsset>> sortableEntries = new ArrayList<SortableManager.SortableConcept<PortfolioAsset>>();
  private SortableManager<PortfolioAsset> sortableManager;

  public PortfolioAssetsFragment() {
    sortableEntries.add(new SortableManager.SortableConcept<>(R.string.name, new Comparator<PortfolioAsset>() {
      @Override
      public int compare(PortfolioAsset asset1, PortfolioAsset asset2) {

        // Null names compare below any name, and two nulls are equal; non-null names use
        // String.compareTo, which is case-sensitive, so "Zeta" sorts before "alpha".
        String asset1Name = asset1.getName();
        String asset2Name = asset2.getName();
        final int result;
        if (asset1Name == null && asset2Name == null) {
          result = 0;
        } else if (asset1Name == null) {
          result = -1;
        } else if (asset2Name == null) {
          result = 1;
        } else {
          result = asset1Name.compareTo(asset2Name);
        }

        return result;
      }
    }));

    sortableEntries.add(new SortableManager.SortableConcept<>(R.string.amount, new Comparator<PortfolioAsset>() {
      @Override
      public int compare(PortfolioAsset asset1, PortfolioAsset asset2) {
        final int result;
        // Same rule for amounts: null below any value, otherwise numeric Double comparison, e.g.
        // 1500.0 above 900.5.
        Double asset1Equity = asset1.getAmount();
        Double asset2Equity = asset2.getAmount();
        if (asset1Equity == null && asset2Equity == null) {
          result = 0;
        } else if (asset1Equity == null) {
          result = -1;
        } else if (asset2Equity == null) {
          result = 1;
        } else {
          result = asset1Equity.compareTo(asset2Equity);
        }

        return result;
      }
    }));

  }

  //<editor-fold desc="Fragment static methods" implicit">

  public static PortfolioAssetsFragment newInstance(String processId) {
    return newInstance(PortfolioAssetsFragment.class, processId);
  }
  //</editor-fold>

  //<editor-fold desc="Fragment life-cycle" implicit">

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before loadPortFolioAssetList, which reads the manager's current concept and
    // direction to sort the loaded assets.
    sortableManager = new SortableManager<PortfolioAsset>(sortableEntries);
    sortableManager.setAscending(false);
    sortableManager.setOnSortChangedListener(this);

    // The adapter is created before reconstructAdapter, which fills it, and before onViewCreated
    // attaches it.
    adapter = new PortfolioAssetsFragmentAdapter(getActivity());

    loadPortFolioAssetList();
    reconstructAdapter(true);
  }

  private void loadPortFolioAssetList() {
    // Cleared first so a reload does not duplicate assets; when the summary is null, sortedAssets
    // stays empty and assetList keeps its previous value, null on first creation.
    sortedAssets.clear();
    PortfolioAssetsSummary portfolioAssetsSummary = getPortfolioAssetsSummary();
    if (portfolioAssetsSummary != null) {
      assetList = new PortfolioAssetList();
      // Assets are copied by position from 0 to count - 1, so assetList matches the summary order.
      for (int i = 0; i < portfolioAssetsSummary.getPortfolioAssetCount(); i++) {
        assetList.addAsset(portfolioAssetsSummary.getPortfolioAssetAtPosition(i));
      }
      sortedAssets.addAll(assetList.getPorfolioAssetList());
      if (sortableManager != null) {
        SortableManager.SortableConcept<PortfolioAsset> concept = sortableManager.getCurrentSortableConcept();
        // Without a current concept the list is left in summary order.
        if (concept != null) {
          boolean ascend = sortableManager.isAscendent();
          concept.sort(ascend, sortedAssets);
        }
      }
    }
  }

  @Override
  protected int onCreateViewId() {
    return R.layout.fragment_porfolio_assets;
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
    Portfolio portfolio = getPortfolio();
    return (null != portfolio ? PortfolioUtils.getFriendlyName(portfolio) : "");
  }

  @Override
  public String getSubtitle(Resources resources) {
    return null;
  }
  //</editor-fold>

  //<editor-fold desc="Fragment interaction" implicit">
  private Portfolio getPortfolio() {
    Portfolio result = null;
    final PortfolioDetailProcess process = getProcess();
    if (null != process) {
      result = process.getPortfolio();
    }
    return result;
  }

  private PortfolioAssetsSummary getPortfolioAssetsSummary() {
    PortfolioAssetsSummary result = null;
    final PortfolioDetailProcess process = getProcess();
    if (null != process) {
      result = process.getSelectedPortfolioAssetSummary();
    }
    return result;
  }

  /**
   * Reconstructs the fragment adapter: header, sort selector and then the sorted assets.
   *
   * @param notify if <code>true</code> it calls {@link android.widget.BaseAdapter#notifyDataSetChanged()},
   *               otherwise it skips notification
   */
  private void reconstructAdapter(boolean notify) {
    // Rebuilt in display order: header marker, sort marker, then the sorted assets.
    adapter.clear();
    adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
    adapter.addObject(LISTVIEW_ITEM_ID_SORT);
    adapter.addCollectionFrom(sortedAssets);
    if (notify) {
      adapter.notifyDataSetChanged();
    }

  }
  //</editor-fold>

  //<editor-fold desc="OnClick handling" implicit">

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Positions are shifted by the two marker rows and follow the sorted order, so the asset
    // itself is looked up in assetList; tapping position 2 shows the first sorted asset, which may
    // sit at index 3 in assetList.
    Object item = adapter.getItem(position);
    if (item instanceof PortfolioAsset) {
      PortfolioAsset asset = (PortfolioAsset) item;
      final PortfolioDetailProcess process = getProcess();
      // assetList is null when no summary was available in onCreate, and then no navigation
      // happens.
      if (null != process && null != assetList) {
        int positionInList = assetList.getAssetPosition(asset);
        process.setSelectedPortfolioAssetIndex(positionInList);

        PortfolioAssetDetailFragment fragment = PortfolioAssetDetailFragment.newInstance(process.getId());
        navigateToFragment(fragment);
      }
    }
  }
  //</editor-fold>

  @Override
  public void onSortChanged(boolean oldAscendent, boolean ascendent,
      SortableManager.SortableConcept<PortfolioAsset> oldSortConcept,
      SortableManager.SortableConcept<PortfolioAsset> currentSortConcept) {
    // Re-sorts only when the direction or the concept changed; concepts are compared by reference.
    if (oldAscendent != ascendent || oldSortConcept != currentSortConcept) {
      currentSortConcept.sort(ascendent, sortedAssets);
      reconstructAdapter(true);
    }
  }

  class PortfolioAssetsFragmentAdapter extends ObjectCollectionAdapter {
    public PortfolioAssetsFragmentAdapter(Context context) {
      super(context);
    }

    @Override
    protected View getView(int position, Object object, View convertView, ViewGroup parent) {
      View view = convertView;
      if (object instanceof PortfolioAsset) {
        if (null == convertView || !Lst02Item.canManageView(view)) {
          view = Lst02Item.inflateView(getActivity(), parent);
        }
        Lst02Item.setData(view, (PortfolioAsset) object, getSession());
      } else if (object instanceof Integer) {
        int objectType = ((Integer) object);
        if (objectType == LISTVIEW_ITEM_ID_SORT.intValue()) {
          if (null == convertView || !SortableItem.canManageView(view)) {
            view = SortableItem.inflateView(getActivity(), parent);
          }
          // The selector is bound to the manager, through which sort changes reach onSortChanged.
          SortableItem.setData(view, sortableManager);
        } else if (objectType == LISTVIEW_ITEM_ID_HEADER.intValue()) {
          if (null == convertView || !Pnl07Item.canManageView(view)) {
            view = Pnl07Item.inflateView(getActivity(), parent);
          }
          // The summary is read from the process on each bind; when it is null the header view is
          // returned without data.
          PortfolioAssetsSummary portfolioAssetsSummary = getPortfolioAssetsSummary();
          if (portfolioAssetsSummary != null) {
            Pnl07Item.setData(view, portfolioAssetsSummary);
          }
        }
      }
      return view;
    }
  }
}
