/*
 * Shows the confirmation step of a card-to-account cash transfer, taking everything it displays
 * from the TransferCardToAccountProcess found through the process id given to newInstance. When
 * the view is created it fills a transaction row, an origin and destination panel and an optional
 * observations row from that process. The accept button shows a progress indicator and starts the
 * digital key operation on the process. When the RetrieveTokenKeyDifCardXmlOperation notification
 * arrives, its result is stored on the process and the flow moves to
 * DigitalKeyTransferCardToAccountFragment under the same process id. Closing and back navigation
 * are handed to the process's confirmation callbacks.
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
import com.rensatec.buzz.commons.ui.base.BaseOperationFragment;
import com.rensatec.buzz.commons.ui.base.IBaseNavigable;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl22Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.security.DigitalKeyTransferCardToAccountFragment;
import com.rensatec.buzz.modules.transfers.operations.RetrieveTokenKeyDifCardXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferCardToAccountProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TransferCardToAccountConfirmationFragment extends
		BaseOperationFragment<TransferCardToAccountProcess> implements
		IBaseNavigable, View.OnClickListener {

	// ////////////////////////////////////////////////////////////////
	// Constants
	// ///////////////////////////////

	public static final String TAG = TransferCardToAccountConfirmationFragment.class
			.getName();

	// ////////////////////////////////////////////////////////////////
	// Factory Methods
	// ///////////////////////////////

	public static TransferCardToAccountConfirmationFragment newInstance(
			String processId) {
		// The base factory builds the fragment from the class and attaches the process id, so the
		// returned fragment is of the class passed in.
		return newInstance(
				TransferCardToAccountConfirmationFragment.class, processId);
	}

	// ////////////////////////////////////////////////////////////////
	// Class members
	// ///////////////////////////////

	@ViewById(R.id.acceptButton)
	private CustomButton acceptButton;

	@ViewById(R.id.otherInformationLinearLayout)
	protected LinearLayout otherInformationLinearLayout;

	@ViewById(R.id.pnl22Item)
	private View pnl22Item;

	@ViewById(R.id.transactionItem)
	private View transactionItem;

	/**
	 * Reuses the day formatter held by Tools, while the month formatter is a new instance for each
	 * fragment.
	 */
	private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
	private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

	// ////////////////////////////////////////////////////////////////
	// Fragment Implementation
	// ///////////////////////////////

	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}

	// ////////////////////////////////////////////////////////////////
	// Lifecycle
	// ///////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the process's advice message when the fragment is created; nothing is shown if
		// there is no process or the message is null or empty.
		BaseTransferOperationProcess process = getProcess();
		if (process != null) {
			String message = process.getConfirmationAdviceMessage();
			if (!TextUtils.isEmpty(message)) {
				showInfoMessage(null, message);
			}
		}
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_transfer_confirmation;
	}

	// ////////////////////////////////////////////////////////////////
	// Activity Lifecycle
	// ///////////////////////////////

	@Override
	public void onResume() {
		super.onResume();
		Session session = getSession();
		// The tracing path is built and sent on every resume, so each return to this screen is
		// reported again; segments run from the root down to this step.
		ArrayList<String> path = new ArrayList<String>();
		path.add("inicio");
		path.add("login");
		path.add("tarjetas");
		path.add("operaciones");
		path.add("avance efectivo");
		path.add("datos");
		ToolsTracing.sendDate(path, session);
	}

	// ////////////////////////////////////////////////////////////////
	// Fragment Lifecycle
	// ///////////////////////////////

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		BaseTransferOperationProcess process = getProcess();
		if (process != null) {
			// The row shows today's date from Tools.newDate(), not a date stored on the process,
			// with the process amount and the main currency symbol.
			TransactionItem
					.setData(transactionItem, simpleDateFormatDay,
							simpleDateFormatMonth, Tools.newDate(),
							process.getTitleMovement(), null,
							process.getAmount(),
							Tools.getMainCurrencySymbol(), false);
			Pnl22Item.setData(pnl22Item, getSession(),
					process.getOriginDrawable(),
					process.getDestinationDrawable(),
					process.getOriginTitle(), process.getDestinationTitle());
			// Clears the container first so that recreating the view does not stack a second
			// observations row.
			otherInformationLinearLayout.removeAllViews();
			String subject = process.getSubject();
			// The observations row is added only for a non-empty subject; otherwise the container
			// stays empty.
			if (!TextUtils.isEmpty(subject)) {
				View view01 = LstDat01Item.inflateView(getActivity(),
						otherInformationLinearLayout);
				LstDat01Item.setShortTitleVariableValue(view01,
						getString(R.string.observations), process.getSubject());
				otherInformationLinearLayout.addView(view01);
			}
		}
		// The listener is set even when there is no process; a click then reaches
		// onAcceptButtonClick, which does nothing in that case.
		acceptButton.setOnClickListener(this);
	}

	// ////////////////////////////////////////////////////////////////
	// IBaseNavigable Implementation
	// ///////////////////////////////

	@Override
	public String getTitle(Resources resources) {
		// Returns null when the process cannot be found.
		String title = null;
		BaseTransferOperationProcess process = getProcess();
		if (process != null) {
			title = process.getFragmentSummaryTitle();
		}
		return title;
	}

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public int getBackDrawableIconId() {
		return R.drawable.icon_icn_t_iconlib_n04;
	}

	@Override
	public String getStringTitle() {
		return getString(R.string.edit);
	}

	/**
	 * Closing from this screen requires a confirmation, unlike the summary screen, which only
	 * decides what data to refresh.
	 */
	@Override
	public boolean requiresConfirmationOnClose() {
		return true;
	}

	// ////////////////////////////////////////////////////////////////
	// BaseOperationFragment Implementation
	// ///////////////////////////////

	@Override
	@SuppressWarnings("unused")
	protected void onNotificationPosted(String notification, Object info) {

		// The progress indicator shown by onAcceptButtonClick is hidden for every notification,
		// before the session check and the id match, so an unrelated notification also clears it.
		hideProgressIndicator();

		Session session = getSession();

		if (session != null) {
			// Open XML and retrieve info
			DocumentParser document = DocumentParserResponse
					.getDocumentParser(info);

			// Only the token-key notification is handled; any other id is ignored once the
			// progress indicator is hidden.
			if (RetrieveTokenKeyDifCardXmlOperation.OPERATION_ID
					.equals(notification)) {
				// The parsed document is cast to the operation type, so this branch relies on the
				// parser for this notification being that class.
				final RetrieveTokenKeyDifCardXmlOperation responseCard = (RetrieveTokenKeyDifCardXmlOperation) document;
				resetCurrentOperation(responseCard);
				// The process is looked up again inside the runnable, and navigation is skipped if
				// it is null at that point.
				processResponse(responseCard, new Runnable() {
					@Override
					public void run() {

						TransferCardToAccountProcess process = getProcess();
						if (process != null) {
							Result result = responseCard.getResult();
							process.setOperationResult(result);
							// Passing the same process id lets the digital key screen continue on
							// this process and the result just stored on it.
							navigateToFragment(DigitalKeyTransferCardToAccountFragment
									.newInstance(process.getId()));
						}
					}
				}, false);
			}
		}
	}

	// ////////////////////////////////////////////////////////////////
	// Event Listeners
	// ///////////////////////////////

	@Override
	public void onClick(View view) {
		if (view == acceptButton) {
			onAcceptButtonClick();
		}
	}

	// ////////////////////////////////////////////////////////////////
	// Class Methods
	// ///////////////////////////////

	protected void onAcceptButtonClick() {

		// Without a process the click does nothing: no progress indicator and no tracing.
		BaseTransferOperationProcess process = getProcess();
		if (process != null) {
			showProgressIndicator();
			// Reports step 2 of the cash-advance operation to tracing before the request starts.
			ToolsTracing
					.sendOperationStepAction(
							2,
							"paso2:confirmacion datos avance de efectivo",
							"operaciones;operaciones:tarjetas+avance de efectivo");
			// The cast matches the fragment's type parameter; the outcome comes back later through
			// onNotificationPosted, which hides the progress indicator.
			TransferCardToAccountProcess transferCardToAccountProcess = (TransferCardToAccountProcess) process;
			transferCardToAccountProcess.invokeDigitalKeyOperation();
		}
	}

	/**
	 * Delegates closing to the process so it can react to an exit from the confirmation step.
	 */
	@Override
	public void onClosing() {
		BaseTransferOperationProcess process = getProcess();
		if (process != null) {
			process.onClosingFromConfirmation();
		}
	}

	/**
	 * Delegates back navigation to the process's confirmation-specific handler.
	 */
	@Override
	public void onBackNavigation() {
		BaseTransferOperationProcess process = getProcess();
		if (process != null) {
			process.onBackNavigationFromConfirmation();
		}
	}
}
