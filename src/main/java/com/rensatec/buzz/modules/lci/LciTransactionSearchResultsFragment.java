/*
 * Shows the results of a card-movement search as a list, backed by the movements held in a shared
 * LciDetailProcess. The constructor defines three sort orders: operation date, concept and amount.
 * onCreate hands them to a SortableManager, and each change of sort order re-sorts the process's
 * movements and rebuilds the adapter. reconstructAdapter always rebuilds the whole row list from
 * the process. It runs from the lifecycle callbacks, from operation notifications and from
 * returning dialogs and detail screens. The inner adapter then maps each row object to a view.
 * Movements become transaction rows, and boxed Integer identifiers become the sort row, the
 * refresh row and the empty-state row.
 */
package com.rensatec.buzz.modules.lci;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.PullDownListView;
import com.rensatec.buzz.commons.ui.components.items.HeaderSearchItem;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.MultiLineItem;
import com.rensatec.buzz.commons.ui.components.items.Pnl14aItem;
import com.rensatec.buzz.commons.ui.components.items.RefreshItem;
import com.rensatec.buzz.commons.ui.components.items.SortableItem;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.modules.cards.CardExtractSearchDialogFragment;
import com.rensatec.buzz.modules.cards.CardSearchFilter;
import com.rensatec.buzz.modules.cards.CardTransactionDetailFragment;
import com.rensatec.buzz.modules.cards.CardTransactionSearchDialogFragment;
import com.rensatec.buzz.modules.cards.CardsBaseProcessFragment;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardMovementsJsonOperation;
import com.rensatec.buzz.modules.lci.processes.LciDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class LciTransactionSearchResultsFragment extends CardsBaseProcessFragment<LciDetailProcess> implements SortableManager.OnSortChangedListener<CardMovement>,
  View.OnClickListener, AdapterView.OnItemClickListener {

  public static final String TAG = "com.rensatec.buzz.modules.cards.CardTransactionSearchResultsFragment";

  /**
   * The row identifiers are boxed Integers, so they can share the adapter with CardMovement
   * objects and still be told apart with instanceof in getView.
   */
  private static final Integer LISTVIEW_ITEM_ID_SORT = 0;

  private static final Integer LISTVIEW_ITEM_ID_EMPTY_ADAPTER = 1;

  private static final Integer LISTVIEW_ITEM_ID_REFRESH = 2;

  /**
   * Request codes for the two search dialogs. They are set as the dialogs' target request code and
   * come back to onActivityResult.
   */
  public static final int REQUEST_CODE_TRANSACTION_SEARCH = 0;

  public static final int REQUEST_CODE_EXTRACT_SEARCH = 1;

  /**
   * This format and the next one are passed to TransactionItem.setData for every movement row.
   */
  private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;

  private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

  /**
   * Formats the month name and four-digit year in the device locale, for the statement header. The
   * result is capitalised with Tools.capitalize before it is shown.
   */
  private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

  @ViewById(R.id.listView)
  private PullDownListView listView;

  private Double extractLiquidationAmount;

  /**
   * When true, reconstructAdapter appends the refresh row after the movements. onResume clears it
   * once the list is loaded, and onNotificationPosted clears it on every notification.
   */
  private AtomicBoolean isPullingDownListView = new AtomicBoolean(false);
  /**
   * Kept in a field as well as on the list view, so a view recreated in onViewCreated gets the
   * pull-down setting from the last response.
   */
  private boolean notifyPullDowns = false;

  protected CardTransactionSearchResultsAdapter adapter;

  private Handler handler = new Handler();

  /**
   * Created in onCreate from sortableEntries. It holds the current concept and direction, which
   * are read by the sort row and by onSortChanged.
   */
  protected SortableManager<CardMovement> sortableManager;

  /**
   * The order of insertion in the constructor (date, concept, amount) is the order of the concepts
   * handed to the SortableManager.
   */
  private List<SortableManager.SortableConcept<CardMovement>> sortableEntries;

  public static LciTransactionSearchResultsFragment newInstance(final String processId) {
    return newInstance(LciTransactionSearchResultsFragment.class, processId);
  }

  /**
   * The comparators are built here, not in onCreate, because onCreate needs the finished list to
   * build the SortableManager.
   */
  public LciTransactionSearchResultsFragment() {
    this.sortableEntries = new ArrayList<SortableManager.SortableConcept<CardMovement>>();
    // Sorts by operation date, with earlier dates first. Equal dates fall back to the server's
    // original order. Both dates are dereferenced, so every movement needs a non-null operation
    // date.
    this.sortableEntries.add(new SortableManager.SortableConcept<CardMovement>(R.string.operation_date, new Comparator<CardMovement>() {
      @Override
      public int compare(CardMovement lhs, CardMovement rhs) {
        int result = -1;
        Date lopDate = lhs.getOperationDate();
        Date ropDate = rhs.getOperationDate();
        // The result starts at -1, so if rhs is after lhs, lhs sorts first. For example, lhs on
        // the 3rd and rhs on the 5th gives -1. Only rhs before lhs yields 1.
        if(!ropDate.after(lopDate)) {
          if(ropDate.before(lopDate)) {
            result = 1;
          } else if(ropDate.equals(lopDate)) {
            // On equal dates the original order decides. A larger lhs order gives 1, equal orders
            // give 0, and a smaller one keeps the initial -1.
            long lhsOriginalOrder = lhs.getOriginalOrder();
            long rhsOriginalOrder = rhs.getOriginalOrder();
            if(rhsOriginalOrder < lhsOriginalOrder) {
              result = 1;
            } else if(rhsOriginalOrder <= lhsOriginalOrder) {
              result = 0;
            }
          } else {
            result = 0;
          }
        }

        return result;
      }
    }));

    // 2. Concept
    this.sortableEntries.add(new SortableManager.SortableConcept<CardMovement>(R.string.concept, new Comparator<CardMovement>() {
      @Override
      public int compare(CardMovement lhs, CardMovement rhs) {
        int result = 0;

        String lhsDescription = lhs.getConcept();
        String rhsDescription = rhs.getConcept();

        if(!(lhsDescription == null && rhsDescription == null)) {
          if(lhsDescription == null) {
            result = -1;
          } else {
            if (rhsDescription == null) {
              result = 1;
            } else {
              if (lhsDescription.equals(rhsDescription)) {
                long lhsOriginalOrder = lhs.getOriginalOrder();
                long rhsOriginalOrder = rhs.getOriginalOrder();
                if(rhsOriginalOrder < lhsOriginalOrder) {
                  result = 1;
                } else if(rhsOriginalOrder > lhsOriginalOrder) {
                  result = -1;
                }
              } else {
                // String.compareTo is case-sensitive, by UTF-16 code unit. So "Zeta" (Z = 90)
                // sorts before "alpha" (a = 97).
                result = lhsDescription.compareTo(rhsDescription);
              }
            }
          }
        }

        return result;
      }
    }));

    // 3. Amount
    this.sortableEntries.add(new SortableManager.SortableConcept<CardMovement>(R.string.amount, new Comparator<CardMovement>() {
      @Override
      public int compare(CardMovement lhs, CardMovement rhs) {
        int result = 0;

        Double lhsAmount = lhs.getAmount();
        Double rhsAmount = rhs.getAmount();

        if(!(lhsAmount == null && rhsAmount == null)) {
          if(lhsAmount == null) {
            result = -1;
          } else {
            if (rhsAmount == null) {
              result = 1;
            } else {
              if (lhsAmount.equals(rhsAmount)) {
                long lhsOriginalOrder = lhs.getOriginalOrder();
                long rhsOriginalOrder = rhs.getOriginalOrder();
                if(rhsOriginalOrder < lhsOriginalOrder) {
                  result = 1;
                } else if(rhsOriginalOrder > lhsOriginalOrder) {
                  result = -1;
                }
              } else {
                // Double.compareTo orders numerically, so -12.5 comes before 3.0. Double.equals
                // and compareTo both treat -0.0 and 0.0 as different, with -0.0 first.
                result = lhsAmount.compareTo(rhsAmount);
              }
            }
          }
        }

        return result;
      }
    }));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.sortableManager = new SortableManager<CardMovement>(this.sortableEntries);
    this.sortableManager.setOnSortChangedListener(this);
    // The adapter exists before any view. onViewCreated later attaches it to the list.
    this.adapter = new CardTransactionSearchResultsAdapter(getActivity());
    LciDetailProcess process = getProcess();
    if(process != null) {
      // Puts the process in search mode before sorting, so the movements sorted and shown here are
      // the search results.
      process.setMovementsRetrievalMode(LciDetailProcess.MovementsRetrievalMode.SEARCH);
      process.sortMovements(this.sortableManager.getCurrentSortableConcept(), this.sortableManager.isAscendent());
      // No notify here, because the adapter is not yet attached to a list view.
      reconstructAdapter(false);
    }
  }

  @Override
  protected int onCreateViewId() {
    return R.layout.fragment_account_transaction_search_results;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(this);
    // Restores the pull-down setting stored from the last movements response.
    this.listView.setNotifyPullDowns(this.notifyPullDowns);
    this.listView.setOnPullDownListener(new PullDownListView.OnPullDownListener() {
      @Override
      public void onPullDown() {
      }
    });
  }

  @Override
  public void onStart() {
    super.onStart();

    LciDetailProcess process = getProcess();
    if(process != null) {
      // Set again on every start, not only in onCreate, so the process is back in search mode each
      // time this screen returns to the foreground.
      process.setMovementsRetrievalMode(LciDetailProcess.MovementsRetrievalMode.SEARCH);
    }
  }

  @Override
  public void onResume() {
    final Session session = getSession();
    ArrayList<String> titles = new ArrayList<>();
    titles.add("inicio");
    titles.add("login");
    titles.add("tarjetas");
    titles.add("movimientos");
    titles.add("busqueda");
    titles.add("resultado busqueda");
    // Reports this screen to tracing with its navigation path, from the start screen to the search
    // results.
    ToolsTracing.sendDate(titles, session);
    LciDetailProcess process = getProcess();
    if(process != null) {
      boolean movementListLoaded = process.isMovementListLoaded();
      // Once the list is loaded, the refresh row is no longer wanted, so the flag is cleared
      // before the rebuild below.
      if(movementListLoaded) {
        this.isPullingDownListView.set(false);
      }

      boolean isLoadingData = process.isLoadingData();
      // While the process is still loading, the rebuild is skipped. A later notification rebuilds
      // the rows once the data arrives.
      if(!isLoadingData) {
        reconstructAdapter(true);
      }
    }

    super.onResume();
  }

  protected void retrieveSearchNextOperation() {
    LciDetailProcess process = getProcess();
  }

  @Override
  public String getTitle(Resources resources) {
    String result = "";
    LciDetailProcess process = getProcess();

    return result;
  }

  @Override
  public String getSubtitle(Resources resources) {
    return null;
  }

  @Override
  public String getFragmentTag() {
    // Returns TAG, the same constant used as the log tag in reconstructAdapter.
    return TAG;
  }

  @Override
  protected void onNotificationPosted(final String notification, Object data) {
    // Every notification ends any progress indicator and pull-down state and redraws the rows,
    // before checking whether it is a movements response.
    hideProgressIndicator();
    this.isPullingDownListView.set(false);
    reconstructAdapter(true);
    if (RetrieveCardMovementsJsonOperation.OPERATION_ID.equals(notification)) {
      JSONParser info = JSONParserResponse.getJSONParser(data);
      if(info instanceof RetrieveCardMovementsJsonOperation) {
        final RetrieveCardMovementsJsonOperation response = (RetrieveCardMovementsJsonOperation)info;
        // Only a movements response is processed further. Its follow-up runs in the Runnable
        // passed to processResponse.
        resetCurrentOperation(response);
        processResponse(response, new Runnable() {
          @Override
          public void run() {
            if(!response.areThereMoreMovements()) {
              LciTransactionSearchResultsFragment.this.listView.setNotifyPullDowns(false);
            }
            // Stored, but not read anywhere in this fragment
            LciTransactionSearchResultsFragment.this.extractLiquidationAmount = response.getExtractLiquidationAmount();
            // Syncs both the stored flag and the list view with whether the server reports more
            // movements. It runs before the rebuild that follows.
            updateFromRetrieveCardMovementsResponse(response);
            reconstructAdapter(true);
          }
        });
      }
    }
  }

  /**
   * Keeps the field and the list view in step: pull-downs are enabled only while the response says
   * more movements exist.
   */
  private void updateFromRetrieveCardMovementsResponse(RetrieveCardMovementsJsonOperation response) {
    if(!response.areThereMoreMovements()) {
      this.notifyPullDowns = false;
      this.listView.setNotifyPullDowns(false);
    } else {
      this.notifyPullDowns = true;
      this.listView.setNotifyPullDowns(true);
    }
  }

  /**
   * Rebuilds every row from the process in a fixed order: an optional filter header, the sort row,
   * the sorted movements, the refresh row if pulling down, and the empty-state row. For example, a
   * loaded list with no movements and no pull-down ends up as [SORT, EMPTY]. Does nothing without
   * a process.
   */
  protected void reconstructAdapter(boolean notify) {
    LciDetailProcess process = getProcess();
    if(process != null) {
      // Clear adapter
      this.adapter.clear();

      // Add the filters
      CardSearchFilter searchFilter = null;
      if(searchFilter != null) {
        MultiLineItem.Wrapper wrapper = new MultiLineItem.Wrapper();
        // A statement search shows only its month, as the statement string followed by the
        // capitalised "MMMM yyyy" date.
        if(searchFilter.isExtract()) {//for extracts only date is required
          Date extractDate = searchFilter.getFromDate();
          wrapper.setFilters(getString(R.string.statement) +" "+ Tools.capitalize(this.simpleDateFormat.format(extractDate)));
        } else {
          String searchText = searchFilter.getSearchText();
          if (!TextUtils.isEmpty(searchText)) {
            // Non-empty search text is wrapped in double quotes, so "fuel" is shown with its
            // quotes.
            searchText = "\"" + searchText + "\"";
          }

          String period = Tools.append(Tools.append(Tools.formatDate(searchFilter.getFromDate()), " - "), Tools.formatDate(searchFilter.getToDate()));

          String range = null;
          Double rangeFrom = searchFilter.getInitialAmount();
          Double rangeTo = searchFilter.getFinalAmount();
          // An open end of the amount range is shown as the ellipsis string. With only a start
          // amount of 10, the text is the formatted 10, then " - ", then the ellipsis.
          if (rangeFrom != null || rangeTo != null) {
            if (rangeFrom != null) {
              range = Tools.formatAmount(rangeFrom, "EUR");
            } else {
              range = getString(R.string.ellipsis);
            }
            range = Tools.append(range, " - ");
            range = Tools.append(range, rangeTo != null ? Tools.formatAmount(rangeTo, "EUR") : getString(R.string.ellipsis));
          }
          String type = null;
          // Both earnings and expenses give the combined label, and one of them gives its own
          // label. If neither is included, type stays null.
          if (searchFilter.includeEarnings()) {
            if (searchFilter.includeExpenses()) {
              type = getString(R.string.earnings_and_expenses);
            } else {
              type = getString(R.string.only_earnings);
            }
          } else if (searchFilter.includeExpenses()) {
            type = getString(R.string.only_expenses);
          }
          wrapper.setFilters(searchText, period, range, type);
        }

        adapter.addObject(wrapper);
      }

      // The sort row always follows the optional filter header and comes before the movements, so
      // movements never start at adapter position 0.
      adapter.addObject(LISTVIEW_ITEM_ID_SORT);

      // Add data
      List<CardMovement> sortedMovements = process.getSortedMovements();
      boolean movementListLoaded = process.isMovementListLoaded();
      adapter.addCollectionFrom(sortedMovements);

      boolean isPullingDown = this.isPullingDownListView.get();
      Tools.logLine(TAG, "reconstructAdapter isPullingDown: " + isPullingDown);
      if(isPullingDown) {
        adapter.addObject(LISTVIEW_ITEM_ID_REFRESH);
      }

      // The empty-state row appears only after loading finishes, so an empty list that is still
      // loading shows no empty message.
      if(movementListLoaded && (sortedMovements == null || sortedMovements.size() == 0)) {
        adapter.addObject(LISTVIEW_ITEM_ID_EMPTY_ADAPTER);
      }

      if(notify) {
        this.adapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  public void onClick(View view) {
    LciDetailProcess process = getProcess();
    if(process != null) {
      CardSearchFilter searchFilter = null;
      if(searchFilter != null) {
        // Opens the statement dialog or the transaction dialog to match the current filter. The
        // target request code routes the result back to onActivityResult.
        if(searchFilter.isExtract()) {
          CardExtractSearchDialogFragment dialogFragment = CardExtractSearchDialogFragment.newInstance(process.getId());
          dialogFragment.setTargetFragment(this, REQUEST_CODE_EXTRACT_SEARCH);
          dialogFragment.show(getFragmentManager(), "com.rensatec.buzz.modules.cards.CardExtractSearchDialogFragment");
        } else {
          CardTransactionSearchDialogFragment dialogFragment = CardTransactionSearchDialogFragment.newInstance(process.getId());
          dialogFragment.setTargetFragment(this, REQUEST_CODE_TRANSACTION_SEARCH);
          dialogFragment.show(getFragmentManager(), "com.rensatec.buzz.modules.cards.CardTransactionSearchDialogFragment");
        }
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Both dialog results are handled the same way: a rebuild, so the rows reflect the new search.
    // Cancelled dialogs change nothing.
    if (Activity.RESULT_OK == resultCode) {
      switch (requestCode) {
        case REQUEST_CODE_TRANSACTION_SEARCH:
          LciDetailProcess process = getProcess();
          if (process != null) {
            reconstructAdapter(true);
          }
          break;

        case REQUEST_CODE_EXTRACT_SEARCH:
          process = getProcess();
          if (process != null) {
            reconstructAdapter(true);
          }
          break;
      }
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    LciDetailProcess process = getProcess();
    if(process != null) {
      Object object = this.adapter.getItem(position);
      // Header, sort, refresh and empty rows are ignored. Only movement rows open the detail
      // screen.
      if(object instanceof CardMovement) {
        CardMovement selectedObject = (CardMovement)object;
        // Adapter positions are offset by the header rows, so the process is asked for the
        // movement's own index instead of using the position.
        int selectedIndex = process.getMovementIndex(selectedObject);

        process.setSelectedMovementIndex(selectedIndex);
        // Opened for result, so the index the detail screen returns reaches onFragmentResult.
        navigateToFragmentForResult(CardTransactionDetailFragment.newInstance(process.getId()));
      }
    }
  }

  @Override
  protected void onFragmentResult(Object data) {
    LciDetailProcess process = getProcess();
    if(process != null) {
      // Rebuilt first, so the adapter's rows match the current sorted movements before the
      // returned index is looked up.
      reconstructAdapter(true);

      List<CardMovement> sortedMovements = process.getSortedMovements();
      if (data instanceof Integer && sortedMovements != null && this.adapter != null && this.listView != null) {
        // The returned Integer indexes the sorted movements, not the list view. It is translated
        // through the adapter, because the header rows shift positions. With only the sort row in
        // front, sorted index 2 scrolls to adapter position 3.
        int selectedIndexInSortedMovements = (Integer) data;

        if (selectedIndexInSortedMovements >= 0 && selectedIndexInSortedMovements < sortedMovements.size()) {
          CardMovement selectedObject = sortedMovements.get(selectedIndexInSortedMovements);
          int selectedIndexInListView = this.adapter.getIndex(selectedObject);
          this.listView.setSelectionFromTop(selectedIndexInListView, 0);
        }
      }
    }
  }

  @Override
  public void onSortChanged(boolean oldAscendent, boolean ascendent,
      SortableManager.SortableConcept<CardMovement> oldSortConcept,
      SortableManager.SortableConcept<CardMovement> currentSortConcept) {
    // Re-sorts only when the direction or concept actually changed. Concepts are compared by
    // reference, which works because they are the instances built in the constructor.
    if(oldAscendent != ascendent || oldSortConcept != currentSortConcept) {
      LciDetailProcess process = getProcess();
      if(process != null) {
        process.sortMovements(currentSortConcept, ascendent);
        reconstructAdapter(true);
      }
    }
  }

  private class CardTransactionSearchResultsAdapter extends ObjectCollectionAdapter {
    public CardTransactionSearchResultsAdapter(Context context) {
      super(context);
    }

    @Override
    protected View getView(final int position, Object object, View convertView, ViewGroup parent) {
      View result = convertView;

      if (object instanceof CardMovement) {
        CardMovement data = (CardMovement) object;
        // A recycled view is reused only if TransactionItem reports it can manage it. Otherwise a
        // fresh view is inflated, because recycled views may belong to any row type.
        if(result == null || !TransactionItem.canManageView(result)) {
          result = TransactionItem.inflateView(getActivity(), parent);
        }

        LciDetailProcess process = getProcess();
        Lci card = null;
        if(process != null) {
          card = process.getLci();
        }
        TransactionItem.setData(result, LciTransactionSearchResultsFragment.this.simpleDateFormatDay, LciTransactionSearchResultsFragment.this.simpleDateFormatMonth, card, data, getSession());
      } else if (object instanceof Integer) {
        Integer itemIdentifier = (Integer) object;
        // The identifiers stored in the adapter are these same boxed constants, added in
        // reconstructAdapter, so the reference comparison matches them.
        if (itemIdentifier == LISTVIEW_ITEM_ID_SORT) {
          if(result == null || !SortableItem.canManageView(result)) {
            result = SortableItem.inflateView(getActivity(), parent);
          }
          // The sort row is bound to the shared SortableManager, so its changes reach
          // onSortChanged.
          SortableItem.setData(result, LciTransactionSearchResultsFragment.this.sortableManager);
        } else if(itemIdentifier == LISTVIEW_ITEM_ID_REFRESH) {
          if(result == null || !RefreshItem.canManageView(result)) {
            result = RefreshItem.inflateView(getActivity(), parent);
          }
        } else if(itemIdentifier == LISTVIEW_ITEM_ID_EMPTY_ADAPTER) {
          if(result == null || !Mdl14Item.canManageView(result)) {
            result = Mdl14Item.inflateView(getActivity(), parent);
          }
          // This row is bound with fixed "cards" and "cardMovementsSearch" values and an icon. It
          // is the row added when the loaded list has no movements.
          Mdl14Item.setData(result, getSession(), "cards", "cardMovementsSearch", R.drawable.icn_t_iconlib_m03_k3_xl);
        }
      } else if(object instanceof MultiLineItem.Wrapper) {
        LciDetailProcess process = getProcess();
        if(process != null) {
          CardSearchFilter searchFilter = null;

          if(searchFilter != null && searchFilter.isExtract()) {
            if(result == null || !Pnl14aItem.canManageView(result)) {
              result = Pnl14aItem.inflateView(getActivity(), parent);
            }

            Lci card = process.getLci();

            String currency = null;
            if(card != null) {
              currency = card.getCurrency();
            }
          } else {
            if(result == null || !HeaderSearchItem.canManageView(result)) {
              result = HeaderSearchItem.inflateView(getActivity(), parent);
            }
            // Receives this fragment, which implements View.OnClickListener. Its onClick opens the
            // search dialogs.
            HeaderSearchItem.setData(result, (MultiLineItem.Wrapper) object, LciTransactionSearchResultsFragment.this);
          }
        }
      }

      return result;
    }
  }
}
