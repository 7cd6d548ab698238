/*
 * Shows the confirmation step of a payment to the customer's own card and sends the confirmation
 * request when accepted. onViewCreated fills a transaction row with today's date, the movement
 * title and amount, plus an origin/destination panel, and empties the extra-information layout.
 * Tapping accept shows a progress indicator, traces step 2, and starts the confirmation operation
 * through the process, storing the parsed operation in the session. onNotificationPosted proceeds
 * only when the parsed response is that same stored operation, records its result on the process
 * and then calls onCompleteConfirmationOperation. Closing and back navigation are handed to the
 * process.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.items.Pnl22Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.PaymentToOwnCardProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PaymentToOwnCardConfirmationFragment
        extends TransferConfirmationFragment<PaymentToOwnCardProcess> {
	
	/**
	 * Returned by getFragmentTag as this fragment's identifier.
	 */
	public static final String TAG = "com.rensatec.buzz.modules.transfers.PaymentToOwnCardConfirmationFragment";
	
	@ViewById(R.id.transactionItem)
	private View transactionItem;
	
	@ViewById(R.id.pnl22Item)
	private View pnl22Item;
	
	@ViewById(R.id.acceptButton)
	private CustomButton acceptButton;
	
	@ViewById(R.id.otherInformationLinearLayout)
    protected LinearLayout otherInformationLinearLayout;
	
	/**
	 * The day format is the shared instance from Tools, while each fragment gets its own
	 * ShortMonthDateFormat; both are passed to TransactionItem.setData.
	 */
	private SimpleDateFormat simpleDateFormatDay;
    private ShortMonthDateFormat simpleDateFormatMonth;
	
	public static PaymentToOwnCardConfirmationFragment newInstance(String parentProcessId) {
		return newInstance(PaymentToOwnCardConfirmationFragment.class, parentProcessId);
	}
	
	public PaymentToOwnCardConfirmationFragment() {
		simpleDateFormatDay = Tools.simpleDateFormatDay;
        simpleDateFormatMonth = new ShortMonthDateFormat();
	}
	
	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}

	@Override
    protected int onCreateViewId() {
		return R.layout.fragment_transfer_confirmation;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Session session = getSession();
		ArrayList<String> path = new ArrayList<>();
		path.add("inicio");
		path.add("login");
		path.add("cuentas");
		path.add("operaciones");
		path.add("pago tarjetas propias");
		path.add("datos");
		// Sends the six-segment screen path, ending at "datos", each time the fragment resumes.
		ToolsTracing.sendDate(path, session);

	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        BaseTransferOperationProcess process = getProcess();
        if (process != null) {
        	
        	// The row date is the current date from Tools.newDate, the amount uses the main
        	// currency symbol, and the slot after the title is left null.
        	TransactionItem.setData(transactionItem,
    				simpleDateFormatDay,
    				simpleDateFormatMonth,
    				Tools.newDate(),
    				process.getTitleMovement(),
    				null,
    				process.getAmount(),
    				Tools.getMainCurrencySymbol(),
    				false);
        	
            Pnl22Item.setData(pnl22Item,
                    getSession(),
                    process.getOriginDrawable(),
                    process.getDestinationDrawable(),
                    process.getOriginTitle(),
                    process.getDestinationTitle());

            // Clears any rows the layout already holds, so this screen shows no extra information
            // rows.
            otherInformationLinearLayout.removeAllViews();
        	
        }
        
        // The listener is attached even when no process exists; onClick below ignores every view
        // except this button.
        acceptButton.setOnClickListener(this);
    }

    @Override
	public String getTitle(Resources resources) {
		// Stays null when there is no process, leaving the title unset.
		String fragmentTitle = null;
		BaseTransferOperationProcess process = getProcess();
		if (process != null) {
			fragmentTitle = process.getFragmentSummaryTitle();
		}
		return fragmentTitle;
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
    
    /**
     * Labels the back action with the edit string, paired with the icon from
     * getBackDrawableIconId.
     */
    @Override
    public String getStringTitle() {
    	return getString(R.string.edit);
    }
    
    @Override
    public boolean requiresConfirmationOnClose() {
        return true;
    }
    
    @Override
	protected void onNotificationPosted(String notification,
			Object info) {
		// Hidden for every notification, ending the indicator shown in onAcceptButtonClick.
		hideProgressIndicator();
		
		final Session session = getSession();
		if (session != null) {

			BaseOperation confirmationOperation = session.getCurrentConfirmationOperation();
			
			final BaseOperation response = getResponse(info, confirmationOperation);
			// Compared by reference: only the exact object stored by invokeConfirmationOperation
			// counts as the confirmation response, so unrelated notifications are ignored.
			if (response == confirmationOperation) {

				resetCurrentOperation(response);
				processResponse(response, new Runnable() {

					@Override
					public void run() {

						BaseLoggedProcess loggedProcess = getProcess();
						if (loggedProcess != null) {
							Result result = response.getResult();
							BaseTransferOperationProcess process = (BaseTransferOperationProcess) loggedProcess;
							// The result is stored before onCompleteConfirmationOperation runs, so
							// the following step can read it from the process.
							process.setOperationResult(result);
						}

						onCompleteConfirmationOperation();

					}
					
				}, false);

			}
			
		}
		
	}

	@Override
	public void onClick(View view) {
		// The parent's onClick is not called, so only the accept button reacts here.
		if (view == acceptButton) {
			onAcceptButtonClick();
		}
	}

	/**
	 * Does nothing without a process; otherwise the indicator stays visible until a notification
	 * arrives.
	 */
	@Override
	protected void onAcceptButtonClick() {
        BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();

            ToolsTracing.sendOperationStepAction(2,"paso2:confirmacion datos tarjetas propias", "operaciones;operaciones:pagos+tarjetas propias");

            invokeConfirmationOperation();
        }
	}

	/**
	 * Stores the parsed operation in the session; onNotificationPosted later reads it back to
	 * recognise the matching response. Nothing is started if either the process or the session is
	 * missing.
	 */
	protected void invokeConfirmationOperation() {
		
		BaseTransferOperationProcess process = getProcess();
		Session session = getSession();
		if (process != null && session != null) {
			PaymentToOwnCardProcess paymentToOwnCardProcess = (PaymentToOwnCardProcess) process;
			XmlHttpClient.OperationInformation operationInformation = paymentToOwnCardProcess.invokeConfirmationOperation();
			DocumentParser document = DocumentParserResponse.getDocumentParser(operationInformation);
			session.setCurrentConfirmationOperation((BaseOperation) document);
		}
		
	}
	
	@Override
    public void onClosing() {
        BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            // Lets the process decide what closing from the confirmation step means.
            process.onClosingFromConfirmation();
        }
    }
	
	@Override
    public void onBackNavigation() {
        BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            process.onBackNavigationFromConfirmation();
        }
    }
	
	/**
	 * A response is parsed from info only when the stored operation is an XML operation; in every
	 * other case null is returned, which does not match a stored operation.
	 */
	@Override
	protected BaseOperation getResponse(Object info,
			BaseOperation confirmationOperation) {
		BaseOperation response = null;
		if (confirmationOperation instanceof BaseXmlOperation) {
			DocumentParser documentParser = DocumentParserResponse.getDocumentParser(info);
			response = (BaseOperation)documentParser;
		}
		return response;
	}
	
}
