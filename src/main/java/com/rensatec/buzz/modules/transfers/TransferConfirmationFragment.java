/*
 * Shows the details of a pending transfer and confirms it when the user accepts. The process named
 * by the fragment's process id supplies the transaction row, the origin and destination panel and
 * the result message. Tapping accept asks the process to start its confirmation operation and
 * stores that operation in the session. onNotificationPosted then handles only the response that
 * is that same object: it stores the result on the process and opens TransferSummaryFragment for
 * the same process id. Closing and back navigation are passed on to the process.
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
import com.rensatec.buzz.commons.ui.base.BaseOperationFragment;
import com.rensatec.buzz.commons.ui.base.IBaseNavigable;
import com.rensatec.buzz.commons.ui.components.items.Pnl22Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.PaymentThirdCardProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.text.SimpleDateFormat;

/**
 * Generic transfer confirmation fragment
 * @param <P> the process type
 */
public class TransferConfirmationFragment<P extends BaseTransferOperationProcess> extends BaseOperationFragment<P> 
                                      implements IBaseNavigable, View.OnClickListener {

    /**
     * Returned by getFragmentTag as this fragment's tag.
     */
    public static final String TAG = "com.rensatec.buzz.modules.transfers.TransferConfirmationFragment";
    
    /* views */
    @ViewById(R.id.otherInformationLinearLayout)
    protected LinearLayout otherInformationLinearLayout;
    @ViewById(R.id.pnl22Item)
    protected View pnl22Item;
    @ViewById(R.id.transactionItem)
    protected View transactionItem;    

    /** Button to accept the operation */
    @ViewById(R.id.acceptButton)
    protected CustomButton acceptButton;
    
    /**
     * Date formatters passed to TransactionItem.setData with Tools.newDate() to render the day and
     * the short month of the transaction row; the day formatter refers to the instance held by
     * Tools.
     */
    protected SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
    protected ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

    /**
     * Fragment delivery
     * @param processId the process identifier
     * @return the fragment instance built
     */
    public static TransferConfirmationFragment newInstance(String processId) {
        return newInstance(TransferConfirmationFragment.class, processId);
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }               

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The advice message is read in onCreate, so it is shown when the fragment is created
        // rather than each time the view is rebuilt; a null or empty message shows nothing.
        P process = getProcess();
        if (process != null) {
        	String message = process.getConfirmationAdviceMessage();
        	if (!TextUtils.isEmpty(message)) {
        		showInfoMessage(null,message);
        	}
        }
    }
    
    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_transfer_confirmation;
    }

    /* Lifecycle */
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        P process = getProcess();
        if (process != null) {
            // The row is dated with the current date at the moment the view is built.
            TransactionItem.setData(transactionItem, simpleDateFormatDay, simpleDateFormatMonth, Tools.newDate(),
                    process.getTitleMovement(), process.getSubtitleMovement(), process.getAmount(),
                    Tools.getMainCurrencySymbol(), false);
            // Without a destination title the origin and destination panel is not filled at all.
            if (process.getDestinationTitle() != null) {
                if (process instanceof PaymentThirdCardProcess) {
                    PaymentThirdCardProcess cardProcess = (PaymentThirdCardProcess) process;
                    /* destinations not taken from the contact list are shown masked */
                    Pnl22Item.setData(pnl22Item, getSession(), cardProcess.getOriginDrawable(),
                            cardProcess.getDestinationDrawable(), cardProcess.getOriginTitle(),
                            cardProcess.isContactFromContactList() ? cardProcess.getDestinationTitle()
                            : Tools.obfuscateAccountNumber(cardProcess.getDestinationTitle()));
                } else {
                    Pnl22Item.setData(pnl22Item, getSession(), process.getOriginDrawable(),
                            process.getDestinationDrawable(), process.getOriginTitle(), process.getDestinationTitle());
                }
            }
            // The extra rows are cleared before processResultMessage receives the result already
            // stored on the process.
            otherInformationLinearLayout.removeAllViews();
            processResultMessage(process.getOperationResult());
        }
        
        // The listener is registered even without a process, but onAcceptButtonClick then does
        // nothing.
        acceptButton.setOnClickListener(this);
    }
        
    /* IBaseNavigable */
    
    @Override
    public String getTitle(Resources resources) {
        P process = getProcess();
        // The title comes from the process; it is null when no process is found for the id.
        return process != null ? process.getFragmentSummaryTitle() : null;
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
    
    @Override
    public boolean requiresConfirmationOnClose() {
        return true;
    }
    
    /* event listeners */
    
    @Override
    protected void onNotificationPosted(final String notification, final Object info) {
        // Progress is hidden for every notification, including ones this fragment then ignores.
        hideProgressIndicator();

        Session session = getSession();
        if (session != null) {
            final BaseOperation confirmationOperation = session.getCurrentConfirmationOperation();
            final BaseOperation response = getResponse(info, confirmationOperation);

            // Only a response that is the very instance stored as the session's current
            // confirmation operation is handled; other operations' responses, or a null response,
            // leave the screen unchanged.
            if ((response == confirmationOperation) && (response != null)) {
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        P process = getProcess();
                        if (process != null) {
                            Result result = response.getResult();
                            // The result is set on the process before navigating, so it is already
                            // there when the summary fragment for the same process id is created.
                            process.setOperationResult(result);
                        }
                        
                        onCompleteConfirmationOperation();
                    }
                }, false);
            }
        }
    }
    
    /**
     * Gets the response for the {@link BaseOperation}
     * @param info the notification information
     * @param confirmationOperation the current confirmation operation
     * @return response
     */
    protected BaseOperation getResponse(Object info, BaseOperation confirmationOperation) {
    	// The parser type is chosen from the stored operation: a JSON parser for
    	// BaseLoggedJsonOperation, a document parser for BaseXmlOperation or XmlHttpClient. For
    	// any other type, or when nothing is stored (instanceof on null is false), null is
    	// returned and onNotificationPosted ignores the notification.
    	BaseOperation response = null;
    	if (confirmationOperation instanceof BaseLoggedJsonOperation) {
        	JSONParser document = JSONParserResponse.getJSONParser(info);
    		response = (BaseOperation) document;
    	} else if (confirmationOperation instanceof BaseXmlOperation) {
        	DocumentParser document = DocumentParserResponse.getDocumentParser(info);
    		response = (BaseOperation) document;
    	} else if (confirmationOperation instanceof XmlHttpClient) {
            DocumentParser document = DocumentParserResponse.getDocumentParser(info);
            response = (BaseOperation) document;
    	}
    	return response;
    }
    
    /* view click listener */
    
    @Override
    public void onClick(View view) {
        
        /* accept button click */
        if (view == acceptButton) {
            // Only the accept button is handled; clicks on other views are ignored.
            onAcceptButtonClick();
        }
    }
        
    /**
     * Called when the accept button is pressed
     */
    protected void onAcceptButtonClick() {
        P process = getProcess();
        Session session = getSession();
        // Both a process and a session are needed; without either, the tap shows no progress and
        // starts nothing.
        if (process != null && session != null) {
            showProgressIndicator();
            // The started operation is kept in the session, so onNotificationPosted recognises its
            // response by identity.
            XmlHttpClient.OperationInformation operationInformation = process.invokeConfirmationOperation();
            // The started operation is unwrapped as a JSON parser first and as a document parser
            // only when that gives null, then cast to BaseOperation before it is stored.
            Object operation = JSONParserResponse.getJSONParser(operationInformation);
            if (operation == null) {
                operation = DocumentParserResponse.getDocumentParser(operationInformation);
            }
            session.setCurrentConfirmationOperation((BaseOperation) operation);
        }
    }
        
    /**
     * Called when the transfer is confirmed
     */
    protected void onCompleteConfirmationOperation() {
        P process = getProcess();
        if (process != null) {
            // The summary screen is built from the same process id, so it shares this process and
            // its stored result.
            navigateToFragment(TransferSummaryFragment.newInstance(process.getId()));
        }
    }

    @Override
    public void onClosing() {
        P process = getProcess();
        if (process != null) {
            // Closing is handed to the process so it can react to leaving from the confirmation
            // step.
            process.onClosingFromConfirmation();
        }
    }

    @Override
    public void onBackNavigation() {
        P process = getProcess();
        if (process != null) {
            process.onBackNavigationFromConfirmation();
        }        
    }
    
    protected void drawTransaction() {
        // Default overload that uses a fixed icon.
        drawTransaction(R.drawable.icn_t_iconlib_l05_b1_xl);   
    }
    
    protected void drawTransaction(int resIdDrawable) {
        P process = getProcess();
        if (process != null) {
        	// This variant fills the row with an icon resource instead of the date formatters,
        	// clears the extra rows and registers the accept listener again through
        	// registerListenerButton.
        	TransactionItem.setData(transactionItem, process.getTitleMovement(),process.getSubtitleMovement(),process.getAmount(),Tools.getMainCurrencySymbol(), resIdDrawable);
            otherInformationLinearLayout.removeAllViews();
            registerListenerButton();
        }
    }
    
    protected void registerListenerButton(){
    	acceptButton.setOnClickListener(this);    	
    }
}
