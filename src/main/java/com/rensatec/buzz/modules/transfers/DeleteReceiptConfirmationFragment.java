/*
 * Runs the confirmation step for returning a direct debit. It shows the movement, the receipt's
 * emitter, bill date and latest return date, a schedule message, and a legal-terms item linked to
 * a URL taken from the session. Accept works only when that item is checked, and then invokes the
 * process operation under a progress indicator. Replies arrive through onNotificationPosted. The
 * delete operation's response stores its result on the process and opens
 * DeleteReceiptSummaryFragment for the same process id. A "retrieveLegalInfoUrlHead" notification
 * reads the legal document's Content-Length and shows its size in KB.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseOperationFragment;
import com.rensatec.buzz.commons.ui.base.IBaseNavigable;
import com.rensatec.buzz.commons.ui.components.items.Mdl04Item;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.commons.ui.components.items.utils.LstDatGenerator;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.DirectDebit;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.accounts.operations.DeleteDirectDebitJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.DeleteReceiptProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.HttpResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeleteReceiptConfirmationFragment extends BaseOperationFragment<DeleteReceiptProcess> implements View.OnClickListener, IBaseNavigable {
	public static final String TAG = DeleteReceiptConfirmationFragment.class.getName();
	
	public static DeleteReceiptConfirmationFragment newInstance(final String processId) {
		return newInstance(DeleteReceiptConfirmationFragment.class, processId);
	}
	
	private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
	private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();
	
	@ViewById(R.id.linearLayout) private LinearLayout linearLayout;
	@ViewById(R.id.transactionItem) private View transactionItem;
	@ViewById(R.id.mssg01) private View mssg01;
	@ViewById(R.id.acceptButton) private CustomButton acceptButton;
	@ViewById(R.id.mdl04Item) private View mdl04Item;
	
	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_delete_receipt_confirmation;
	}

	@Override
	public boolean hasRightOptionsItems() {
		return true;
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
	public boolean requiresConfirmationOnClose() {
		return true;
	}
	
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		// The rows and listeners are set up before super.onViewCreated, which is called last, the
		// reverse of the summary fragments.
		final DeleteReceiptProcess process = getProcess();
		if(process != null) {
			final Context context = getActivity();
			final BankAccountMovement movement = process.getMovement();
			TransactionItem.setData(transactionItem, simpleDateFormatDay, simpleDateFormatMonth, movement);
			// A null movement is still handed to TransactionItem, but the receipt lookup guards
			// against it, leaving the three receipt values null.
			final DirectDebit receipt = (movement != null) ? movement.getReceipt() : null;
			String emitter = null;
			Date billDate = null;
			Date maxReturnDate = null;
			if(receipt != null) {
				emitter = receipt.getIssuingInstitution();
				billDate = receipt.getBillDate();
				maxReturnDate = receipt.maxReturnableDate();
			}
			// Rows are appended to linearLayout in this order: emitter, bill date, latest return
			// date. Null values are passed through; the bill date uses the overload with the extra
			// false argument.
			LstDatGenerator.addText(1, context, linearLayout, R.string.emitter, emitter);
			LstDatGenerator.addDate(1, context, linearLayout, R.string.bill_date, billDate, false);
			LstDatGenerator.addDate(1, context, linearLayout, R.string.max_return_date, maxReturnDate);
			
			acceptButton.setOnClickListener(this);
			
			Mssg01Item.setData(mssg01, getString(R.string.direct_debit_schedule_info));
			// The same session lookup is repeated in onNotificationPosted, so a HEAD reply is only
			// accepted when its URL still equals this value.
			final String legalUrl = Tools.getFirstUrlOfUrlList(getSession(), "directDebits", "returnDirectDebit.conditionalTerms");
			Mdl04Item.setData(mdl04Item, context, getString(R.string.delete_direct_debit_disclaimer), legalUrl);
			// Starts the request whose reply is handled below under the notification id
			// "retrieveLegalInfoUrlHead".
			process.retrieveLegalInfoUrlHead(legalUrl);
		}
		super.onViewCreated(view, savedInstanceState);
	}

	
	@Override
	public int getBackDrawableIconId() {
		return R.drawable.icon_icn_t_iconlib_n04;
	}

	@Override
	public String getStringTitle() {
		return getString(R.string.edit);
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onClick(final View v) {
		if(v.equals(acceptButton)) {
			// Without the checked terms item, only an info message is shown and no operation is
			// started.
			if (Mdl04Item.isChecked(mdl04Item)) {
				deleteReceipt();
			} else {
				showInfoMessage(null, getString(R.string.error_legal_terms_acceptation));
			}
		} 
	}
	
	/**
	 * Does nothing without a process; the indicator shown here is hidden at the start of
	 * onNotificationPosted.
	 */
	protected void deleteReceipt() {
		final DeleteReceiptProcess process = getProcess();
		if(process != null) {
			showProgressIndicator();
			process.invokeOperation();
		}
	}
	
	@Override
	protected void onNotificationPosted(final String id, final Object info) {
		// This runs for every notification id, including the legal URL reply, so any notification
		// hides the indicator.
		hideProgressIndicator();
		if(DeleteDirectDebitJsonOperation.OPERATION_ID.equals(id)) {
			final JSONParser parser = JSONParserResponse.getJSONParser(info);
			if(parser instanceof final DeleteDirectDebitJsonOperation response) {
		        // The runnable given to processResponse copies the response's Result onto the
		        // process before opening the summary, which then reads it through
		        // getOperationResult.
		        resetCurrentOperation(response);
				processResponse(response, new Runnable(){
					@Override
					public void run() {
						final DeleteReceiptProcess process = getProcess();
						if(process != null) {
							final Result result = response.getResult();
							process.setOperationResult(result);
							final DeleteReceiptSummaryFragment summary = DeleteReceiptSummaryFragment.newInstance(process.getId());
							navigateToFragment(summary);
						}
					}
				}, false);
			}
		} else if("retrieveLegalInfoUrlHead".equals(id)) {
			if(info instanceof final XmlHttpClient.OperationInformation opInfo) {
				final String url = opInfo.getUrl();
				final HttpResponse response = opInfo.getServerResponse();
				// Only an error-free response that carries a Content-Length header is used;
				// anything else leaves the size unset.
				if(response != null && !response.hasError()) {
					final HttpResponse.HttpHeader contentLengthHeader = response.getResponseHeader("Content-Length");
					if(contentLengthHeader != null) {
						final String contentLength = contentLengthHeader.getValue();
						final String legalUrl = Tools.getFirstUrlOfUrlList(getSession(), "directDebits", "returnDirectDebit.conditionalTerms");
						// An empty legal URL, a reply for a different URL, or an empty header
						// value is ignored.
						if(!TextUtils.isEmpty(legalUrl) && legalUrl.equals(url) && !TextUtils.isEmpty(contentLength)) {
							// A non-numeric header such as "abc" makes parseInt throw; catching
							// Throwable logs that failure, and any failure from the size
							// conversion or display, and simply leaves the size off the screen.
							try {
								final int contentSize = Integer.parseInt(contentLength);
								final int sizeInKB = Tools.getSizeInKB(contentSize);
								Mdl04Item.setContentSize(mdl04Item, sizeInKB);
							} catch (Throwable th) {
								Tools.logThrowable(TAG, th);
							}
						}
					}
				}
			}
		}
	}
}
