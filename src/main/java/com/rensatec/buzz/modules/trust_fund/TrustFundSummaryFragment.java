/*
 * Shows the outcome screen after an operation run by a BaseTransferOperationProcess. Once the view
 * exists, onViewCreated shows the result message, renders the contract, movement type and amount
 * from the process in one transaction row dated now, and then empties the extra-information
 * section. The title also comes from the process. On close, the require…OnClose methods tell the
 * caller what to reload: the global position and the check book follow the process flags, while
 * frequent services, transfers and cards are never reloaded.
 */
package com.rensatec.buzz.modules.trust_fund;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseSummaryFragment;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TrustFundSummaryFragment extends BaseSummaryFragment<BaseTransferOperationProcess>
		implements View.OnClickListener {
	public static final String TAG = TrustFundSummaryFragment.class.getCanonicalName();

	/** The button groups layout. */
	@ViewById(R.id.buttonGroupsLayout)
	protected LinearLayout buttonGroupsLayout;

	/** The other information linear layout. */
	@ViewById(R.id.otherInformationLinearLayout)
	protected LinearLayout otherInformationLinearLayout;

	/**
	 * Row from the layout that TransactionItem.setData fills with the date, contract, movement
	 * type and amount.
	 */
	@ViewById(R.id.transactionItem)
	protected View transactionItem;

	/** The simple date format. */
	protected SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;

	/** The simple date format month. */
	protected ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

	public static TrustFundSummaryFragment newInstance(final String processId) {
		return newInstance(TrustFundSummaryFragment.class, processId);
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_trust_fund_summary;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final BaseTransferOperationProcess operationProcess = getProcess();
		if (null != operationProcess) {
			// Shows the message carried by the process's operation result before the row is
			// filled.
			processResultMessage(operationProcess.getOperationResult());

			final String numContract = operationProcess.getTitleMovement();
			final Double amount = operationProcess.getAmount();
			final String movementOperationType = operationProcess.getSubtitleMovement();
			// The summary is dated with the device's current time, not with a date returned by the
			// server.
			final Date currentDate = Tools.newDate();

			// The amount is shown with the app's main currency symbol; the last argument is passed
			// to setData as given.
			TransactionItem.setData(transactionItem, simpleDateFormatDay,
					simpleDateFormatMonth, currentDate,
					numContract, movementOperationType,
					amount, Tools.getMainCurrencySymbol(), false);
			// Cleared so that no rows from an earlier display remain; nothing is added back here.
			otherInformationLinearLayout.removeAllViews();
		}
	}

	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}

	@Override
	public boolean requiresUpdateDataOnClose() {
		final BaseTransferOperationProcess tofProcess = getProcess();
		// False when no process is attached; otherwise the process flag decides whether the global
		// position is reloaded after closing.
		return tofProcess != null && tofProcess.isNeedsGlobalPositionRecharge();
	}

	@Override
	public boolean requiresUpdateDataCheckBookOnClose() {
		final BaseTransferOperationProcess tofProcess = getProcess();
		// False when no process is attached; otherwise the process flag decides whether the check
		// book data is reloaded after closing.
		return tofProcess != null && tofProcess.isNeedsCheckBookRecharge();
	}

	@Override
	public boolean requiresUpdateFrequentServicesOnClose() {
		return false;
	}

	@Override
	public boolean requiresUpdateFrequentTransfersOnClose() {
		return false;
	}

	@Override
	public boolean requiresUpdateFrequentCardsOnClose() {
		return false;
	}

	@Override
	public String getTitle(Resources resources) {
		// Returns null when no process is attached; otherwise the process supplies the summary
		// title.
		String titleFragment = null;
		final BaseTransferOperationProcess process = getProcess();
		if (process != null) {
			titleFragment = process.getFragmentSummaryTitle();
		}
		return titleFragment;
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}
}
