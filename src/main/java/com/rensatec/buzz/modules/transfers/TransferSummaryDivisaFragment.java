/*
 * Generic summary screen for transfer processes that shows amounts with the symbol derived from
 * the process currency rather than the main currency symbol. All content comes from getProcess():
 * onViewCreated lets the base build the view, then fills the transaction row and the origin and
 * destination panel, and onResume sends a navigation trace for own-card payments. The
 * requiresUpdate*OnClose methods and getTitle forward values from the process, falling back to
 * false or null when none is attached. The email button builds a plain-text receipt and opens a
 * chooser of email apps.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseSummaryFragment;
import com.rensatec.buzz.commons.ui.components.items.Pnl22Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.PaymentThirdCardProcess;
import com.rensatec.buzz.modules.transfers.processes.PaymentToOwnCardProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Common layout and functionality for the summary fragments related to transfers. It uses generics to use the current process instance when necessary.
 *
 */
public class TransferSummaryDivisaFragment<P extends BaseTransferOperationProcess> extends BaseSummaryFragment<P>
		implements View.OnClickListener {

	/**
	 * Fully qualified class name, returned by getFragmentTag.
	 */
	public static final String TAG = "com.rensatec.buzz.modules.transfers.TransferSummaryDivisaFragment";

	/**
	 * The transaction item.
	 */
	@ViewById(R.id.transactionItem)
	protected View transactionItem;

	@ViewById(R.id.pnl22Item)
	protected View pnl22Item;

	@ViewById(R.id.otherInformationLinearLayout)
	protected LinearLayout otherInformationLinearLayout;

	@ViewById(R.id.buttonGroupsLayout)
	protected LinearLayout buttonGroupsLayout;

	/**
	 * The date format to use to format the transaction date parts.
	 */
	protected SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
	protected ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

	public static TransferSummaryDivisaFragment newInstance(String processId) {
		// Delegates to the base factory with this class and the process id.
		return newInstance(TransferSummaryDivisaFragment.class, processId);
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_transfer_summary;
	}

	@Override
	public void onResume() {
		super.onResume();
		final P process = getProcess();
		// Only own-card payments send a trace: the ordered list of path segments goes to
		// ToolsTracing.sendDate with the current session, and other process types send nothing.
		if (process instanceof PaymentToOwnCardProcess) {

			Session session = getSession();
			ArrayList<String> url = new ArrayList<>();
			url.add("inicio");
			url.add("login");
			url.add("cuentas");
			url.add("operaciones");
			url.add("pago tarjetas propias");
			url.add("datos");
			url.add("confirm");
			ToolsTracing.sendDate(url, session);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Read before super.onViewCreated, but its data is only used once the base has built the
		// view.
		P process = getProcess();

		super.onViewCreated(view, savedInstanceState);

		// Without a process the injected views keep their layout defaults; with one, the final
		// step empties otherInformationLinearLayout, so any rows a subclass adds must come after
		// this method.
		if (process != null) {
			registerAlertMessage();

			// The currency symbol comes from BaseTransferOperationProcess.getCurrency(), and the
			// email text formats the amount with the same symbol.
			TransactionItem.setData(transactionItem, simpleDateFormatDay, simpleDateFormatMonth,
					Tools.newDate(),
					process.getTitleMovement(),
					process.getSubtitleMovement(),
					process.getAmount(),
					Tools.getMainCurrencySymbolDiv(BaseTransferOperationProcess.getCurrency()),
					false);

			// For third-card payments the destination title is shown unchanged only when the
			// contact came from the contact list; otherwise it is passed through a Tools
			// account-number helper first.
			if (process instanceof PaymentThirdCardProcess) {
				PaymentThirdCardProcess cardProcess = (PaymentThirdCardProcess) process;
				Pnl22Item.setData(pnl22Item,
						getSession(),
						cardProcess.getOriginDrawable(),
						cardProcess.getDestinationDrawable(),
						cardProcess.getOriginTitle(),
						cardProcess.isContactFromContactList() ? cardProcess.getDestinationTitle()
								: Tools.obfuscateAccountNumber(cardProcess.getDestinationTitle()));
			} else {
				Pnl22Item.setData(pnl22Item,
						getSession(),
						process.getOriginDrawable(),
						process.getDestinationDrawable(),
						process.getOriginTitle(),
						process.getDestinationTitle());
			}

			// Clear the other information section
			otherInformationLinearLayout.removeAllViews();
		}
	}

	@Override
	public boolean hasRightOptionsItems() {
		// Always true, so the right-side option items are shown.
		return true;
	}

	@Override
	public boolean requiresUpdateDataOnClose() {
		P process = getProcess();
		// This and the following requiresUpdate*OnClose methods return false when no process is
		// attached; otherwise each forwards one reload flag from the process.
		return (process != null) ? process.isNeedsGlobalPositionRecharge() : false;
	}

	@Override
	public boolean requiresUpdateDataCheckBookOnClose() {
		P process = getProcess();
		return process != null ? process.isNeedsCheckBookRecharge() : false;
	}

	@Override
	public boolean requiresUpdateFrequentServicesOnClose() {
		P process = getProcess();
		return process != null ? process.isNeedsFrequentServicesRecharge() : false;
	}

	@Override
	public boolean requiresUpdateFrequentTransfersOnClose() {
		P process = getProcess();
		return process != null ? process.isNeedsFrequentTransfersRecharge() : false;
	}

	@Override
	public boolean requiresUpdateFrequentCardsOnClose() {
		P process = getProcess();
		return process != null ? process.isNeedsFrequentCardsRecharge() : false;
	}

	@Override
	public String getTitle(Resources resources) {
		P process = getProcess();
		// Null when no process is attached.
		return process != null ? process.getFragmentSummaryTitle() : null;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	/**
	 * Scans the whole list and returns the last account whose product id equals sourceAccountId,
	 * or null for no match or an empty list. Example: ids [A, B, A] searched for A returns the
	 * third entry, since later matches overwrite earlier ones.
	 */
	protected BankAccount getBankAccountFromList(String sourceAccountId, List<BankAccount> bankAccounts) {
		BankAccount bankAccount = null;
		int accountsSize = bankAccounts.size();
		if (accountsSize > 0) {
			BankAccount bankAccountTemp;

			for (int i = 0; i < accountsSize; i++) {
				bankAccountTemp = bankAccounts.get(i);
				if (bankAccountTemp.getProductId().equals(sourceAccountId)) {
					bankAccount = bankAccountTemp;
				}
			}
		}
		return bankAccount;
	}

	protected void drawTransaction() {
		BaseTransferOperationProcess process = getProcess();

		if (process != null) {
			// Unlike onViewCreated, this redraws the transaction row through the shorter setData
			// overload, without date formats and with the main currency symbol.
			processResultMessage(process.getOperationResult());

			TransactionItem.setData(transactionItem,
					process.getTitleMovement(),
					process.getSubtitleMovement(),
					process.getAmount(),
					Tools.getMainCurrencySymbol());
		}

		// Called even when no process is attached.
		registerListenerButton();
	}

	/**
	 * Empty here; a subclass can override it to run at the end of drawTransaction.
	 */
	protected void registerListenerButton() {
	}

	protected void registerAlertMessage() {
		BaseTransferOperationProcess process = getProcess();
		if (process != null) {
			// Hands the process's operation result to the base class's processResultMessage, which
			// onViewCreated triggers once per view creation.
			processResultMessage(process.getOperationResult());
		}
	}

	@Override
	public void onClick(View view) {
		final int viewId = view.getId();

		// Only the email button is handled; other view ids are ignored.
		if (viewId == R.id.sendByEmailButton) {
			doInvokeMailSending();
			traceUserInteraction("appStandaloneSendReceiptEmail");
		}
	}

	/**
	 * Builds a receipt with the origin title, destination title and the amount formatted with the
	 * process currency's symbol, each under its label followed by a colon and a newline.
	 */
	private void doInvokeMailSending() {
		BaseTransferOperationProcess process = getProcess();
		StringBuilder message = new StringBuilder();
		String sourceAccountId = process.getOriginTitle();
		String destinationAccountId = process.getDestinationTitle();
		String amount = Tools.formatAmount(process.getAmount(),
				Tools.getMainCurrencySymbolDiv(BaseTransferOperationProcess.getCurrency()));
		message.append(getString(R.string.message_mail_own)).append("\n\n");
		message.append(getString(R.string.charge_account)).append(": ").append("\n").append(sourceAccountId).append("\n");
		message.append(getString(R.string.credit_number)).append(": ").append("\n").append(destinationAccountId).append("\n");
		message.append(getString(R.string.amount)).append(": ").append("\n").append(amount).append("\n");

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle email.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_email_own_transfer));
		intent.putExtra(Intent.EXTRA_TEXT, message.toString());
		try {
			startActivity(Intent.createChooser(intent, getString(R.string.send_details_operation)));
		} catch (ActivityNotFoundException e) {
			showInfoMessage(getString(R.string.send_details_operation), getString(R.string.email_client_not_found));
		}
	}
}
