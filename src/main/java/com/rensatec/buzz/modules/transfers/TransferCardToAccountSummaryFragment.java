/*
 * Shows the final summary of a card-to-account cash transfer once the operation has run, reading
 * everything from the shared process found by the id given to newInstance. When the view is
 * created, it passes the operation result recorded on the process to processResultMessage and
 * fills the same transaction row, origin and destination panel and optional observations row as
 * the confirmation screen. Each resume reports the completed screen path and step 7 to tracing.
 * The close-time refresh flags ask for a global position refresh only when the process requests
 * it, and for no other data.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseSummaryFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl22Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TransferCardToAccountSummaryFragment
    extends BaseSummaryFragment<BaseTransferOperationProcess> implements View.OnClickListener {

  // ////////////////////////////////////////////////////////////////
  // Constants
  // ///////////////////////////////

  public static final String TAG = TransferCardToAccountSummaryFragment.class.getName();

  // ////////////////////////////////////////////////////////////////
  // Fragment Factory
  // ///////////////////////////////

  public static TransferCardToAccountSummaryFragment newInstance(String processId) {
    return newInstance(
        TransferCardToAccountSummaryFragment.class, processId);
  }

  // ////////////////////////////////////////////////////////////////
  // Class members
  // ///////////////////////////////

  @ViewById(R.id.buttonGroupsLayout) protected LinearLayout buttonGroupsLayout;

  @ViewById(R.id.otherInformationLinearLayout) protected LinearLayout otherInformationLinearLayout;

  @ViewById(R.id.pnl22Item) private View pnl22Item;

  @ViewById(R.id.transactionItem) private View transactionItem;
  /**
   * Reuses the day formatter held by Tools, while the month formatter is a new instance for each
   * fragment.
   */
  protected SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
  protected ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

  @Override protected int onCreateViewId() {
    return R.layout.fragment_transfer_summary;
  }

  // ////////////////////////////////////////////////////////////////
  // ON Resume
  // ///////////////////////////////

  @Override public void onResume() {
    super.onResume();
    Session session = this.getSession();
    // Seven-segment path ending in the confirmed step, resent on every resume along with the
    // completed-operation action, so returning to this screen reports both again.
    ArrayList<String> state = new ArrayList<String>();
    state.add("inicio");
    state.add("login");
    state.add("tarjetas");
    state.add("operaciones");
    state.add("avance efectivo");
    state.add("datos");
    state.add("confirm");
    ToolsTracing.sendDate(state,session);
    ToolsTracing.sendOperationStepAction(7, "operacion realizada", "operaciones;operaciones:tarjetas+avance de efectivo");
  }

  // ////////////////////////////////////////////////////////////////
  // Fragment Lifecycle
  // ///////////////////////////////

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    BaseTransferOperationProcess process = getProcess();
    if (process != null) {
      // The result message is produced before the views are filled, from the result stored on the
      // process during the earlier steps.
      Result result = process.getOperationResult();
      processResultMessage(result);
      // The row shows today's date from Tools.newDate(), not the time the operation ran.
      TransactionItem.setData(transactionItem, simpleDateFormatDay, simpleDateFormatMonth,
          Tools.newDate(), process.getTitleMovement(), null, process.getAmount(),
          Tools.getMainCurrencySymbol(), false);
      Pnl22Item.setData(pnl22Item, getSession(), process.getOriginDrawable(),
          process.getDestinationDrawable(), process.getOriginTitle(), process.getDestinationTitle());
      // Clears the container first so that recreating the view does not add a second observations
      // row.
      otherInformationLinearLayout.removeAllViews();
      String subject = process.getSubject();
      // The observations row appears only when the subject is non-empty.
      if (!TextUtils.isEmpty(subject)) {
        View view01 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setShortTitleVariableValue(view01, getString(R.string.observations), process.getSubject());
        otherInformationLinearLayout.addView(view01);
      }
    }
  }

  // ////////////////////////////////////////////////////////////////
  // HasRightOptionsItems implementation
  // ///////////////////////////////

  @Override public boolean hasRightOptionsItems() {
    return true;
  }

  // ////////////////////////////////////////////////////////////////
  // Overrides
  // ///////////////////////////////
  @Override public boolean requiresUpdateDataOnClose() {
    BaseTransferOperationProcess process = getProcess();
    // The global data is refreshed on close only when a process exists and it reports that a
    // global position recharge is needed; without a process this is false.
    return process != null && process.isNeedsGlobalPositionRecharge();
  }

  @Override public boolean requiresUpdateDataCheckBookOnClose() {
    // Check book, frequent services, frequent transfers and frequent cards are never refreshed
    // when closing this summary.
    return false;
  }

  @Override public boolean requiresUpdateFrequentServicesOnClose() {
    return false;
  }

  @Override public boolean requiresUpdateFrequentTransfersOnClose() {
    return false;
  }

  @Override public boolean requiresUpdateFrequentCardsOnClose() {
    return false;
  }

  // ////////////////////////////////////////////////////////////////
  // IBaseNavigable Implementation
  // ///////////////////////////////

  @Override public String getTitle(Resources resources) {
    // Returns null when the process cannot be found; otherwise the same summary title the
    // confirmation screen uses.
    String title = null;
    BaseTransferOperationProcess process = getProcess();
    if (process != null) {
      title = process.getFragmentSummaryTitle();
    }
    return title;
  }

  @Override public String getFragmentTag() {
    return TAG;
  }

  // ////////////////////////////////////////////////////////////////
  // Listeners
  // ///////////////////////////////

  @Override public void onClick(View view) {
  }
}
