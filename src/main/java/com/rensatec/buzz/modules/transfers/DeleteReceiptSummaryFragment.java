/*
 * Shows the final screen of the direct debit return. After the base setup, it shows the operation
 * result stored on the DeleteReceiptProcess. It then repeats the movement row and the emitter,
 * bill date and latest return date rows used by the confirmation step. The close button calls
 * closeOperation, and every requiresUpdate...OnClose override returns false. When the operation
 * activity closes, the receipt is removed from the movement held by the process.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseSummaryFragment;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.commons.ui.components.items.utils.LstDatGenerator;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.DirectDebit;
import com.rensatec.buzz.modules.transfers.processes.DeleteReceiptProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeleteReceiptSummaryFragment extends BaseSummaryFragment<DeleteReceiptProcess> implements View.OnClickListener {
	public static final String TAG = DeleteReceiptSummaryFragment.class.getName();
	
	public static DeleteReceiptSummaryFragment newInstance(final String processId) {
		return newInstance(DeleteReceiptSummaryFragment.class, processId);
	}
	
	private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
	private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();
	
	@ViewById(R.id.linearLayout) private LinearLayout linearLayout;
	@ViewById(R.id.transactionItem) private View transactionItem;
	@ViewById(R.id.closeButton) private CustomButton closeButton;
	
	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_delete_receipt_summary;
	}

	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}

	@Override
	public boolean requiresUpdateDataOnClose() {
		return false;
	}
	
	@Override
	public boolean requiresUpdateDataCheckBookOnClose() {
		return false;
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
	public String getTitle(final Resources resources) {
		return resources.getString(R.string.return_direct_debit);
	}

	@Override
	public String getSubtitle(final Resources resources) {
		return null;
	}
	
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		// Here the base setup runs first, before the process data is read, unlike the confirmation
		// fragment.
		super.onViewCreated(view, savedInstanceState);
		
		final DeleteReceiptProcess process = getProcess();
		if(process != null) {
			final Context context = getActivity();
			// The result was put on the process by the confirmation fragment just before it
			// navigated here.
			processResultMessage(process.getOperationResult());
			final BankAccountMovement movement = process.getMovement();
			TransactionItem.setData(transactionItem, simpleDateFormatDay, simpleDateFormatMonth, movement);
			final DirectDebit receipt = (movement != null) ? movement.getReceipt() : null;
			String emitter = null;
			Date billDate = null;
			Date maxReturnDate = null;
			if(receipt != null) {
				emitter = receipt.getIssuingInstitution();
				billDate = receipt.getBillDate();
				maxReturnDate = receipt.maxReturnableDate();
			}
			// These calls match the confirmation fragment's rows, so both screens list the same
			// receipt data in the same order.
			LstDatGenerator.addText(1, context, linearLayout, R.string.emitter, emitter);
			LstDatGenerator.addDate(1, context, linearLayout, R.string.bill_date, billDate, false);
			LstDatGenerator.addDate(1, context, linearLayout, R.string.max_return_date, maxReturnDate);

			// The listener is attached only when a process exists, so without one the close button
			// does nothing.
			if(closeButton != null) {
				closeButton.setOnClickListener(this);
			}
		}
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onClick(final View v) {
		if(v == closeButton) {
			closeOperation();
		}
	}
	
	@Override
	public void onOperationActivityClose() {
		final DeleteReceiptProcess process = getProcess();
		final BankAccountMovement movement = (process != null) ? process.getMovement() : null;
		if(movement != null) {
			movement.setReceipt(null);
		}
	}
}
