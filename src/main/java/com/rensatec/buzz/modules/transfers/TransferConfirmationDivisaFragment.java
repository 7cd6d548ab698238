/*
 * Shows the confirmation step of a transfer process and forwards the outcome of the confirmation
 * request. When the fragment is created, it shows the process's advice message. When the view is
 * created, it fills the transaction row and the origin/destination panel from the process, clears
 * the extra-information area, and hands the stored result to processResultMessage. A notification
 * is accepted only when its parsed response is the same object as the session's current
 * confirmation operation. Its result is then stored in the process and the summary fragment is
 * opened. The accept button only calls onAcceptButtonClick, which is empty here, so subclasses
 * decide what a click does.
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

public class TransferConfirmationDivisaFragment<P extends BaseTransferOperationProcess>
        extends BaseOperationFragment<P> implements IBaseNavigable, View.OnClickListener {

    public static final String TAG = "com.rensatec.buzz.modules.transfers.TransferConfirmationDivisaFragment";


    /**
     * Main SimpleDateFormat for all the class
     */
    protected SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;

    /**
     * Short month date format for all the class
     */
    protected ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

    @ViewById(R.id.transactionItem)
    protected View transactionItem;

    @ViewById(R.id.pnl22Item)
    protected View pnl22Item;

    @ViewById(R.id.otherInformationLinearLayout)
    protected LinearLayout otherInformationLinearLayout;

    @ViewById(R.id.acceptButton)
    protected CustomButton acceptButton;

    /**
     * Instantiates a new transfer confirmation fragment.
     *
     * @param processId the process id
     */
    public static TransferConfirmationDivisaFragment newInstance(String processId) {
        // Delegates to the generic factory inherited from the base fragment, passing this class
        // and the process id used later by getProcess.
        return newInstance(TransferConfirmationDivisaFragment.class, processId);
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    /*############################################
    	       	  LIFE CYCLE METHODS
    ############################################*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The advice message is shown here rather than in onViewCreated, so it appears once per
        // fragment creation and not each time the view is rebuilt.
        BaseTransferOperationProcess process = getProcess();

        if (process != null) {
            String message = process.getConfirmationAdviceMessage();
            // An empty or null message is skipped, so no blank info message is shown.
            if (!TextUtils.isEmpty(message)) {
                showInfoMessage(null, message);
            }
        }
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_transfer_confirmation;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BaseTransferOperationProcess process = getProcess();

        if (process != null) {
            // The row uses the current date from Tools.newDate and a currency symbol taken from
            // the static getCurrency, which is shared by the base process class and not read from
            // this process instance.
            TransactionItem.setData(transactionItem,
                    simpleDateFormatDay, simpleDateFormatMonth, Tools.newDate(), process.getTitleMovement(), process.getSubtitleMovement(), process.getAmount(),
                    Tools.getMainCurrencySymbolDiv(BaseTransferOperationProcess.getCurrency()), false);

            // The panel is filled only when a destination title exists; otherwise it keeps its
            // layout defaults.
            if (process.getDestinationTitle() != null) {
                if (process instanceof PaymentThirdCardProcess){
                PaymentThirdCardProcess cardProcess = (PaymentThirdCardProcess)process;
                Pnl22Item.setData(pnl22Item, getSession(), cardProcess.getOriginDrawable(), cardProcess.getDestinationDrawable(),
                        cardProcess.getOriginTitle(), cardProcess.isContactFromContactList() ?
                        cardProcess.getDestinationTitle() : Tools.obfuscateAccountNumber(cardProcess.getDestinationTitle()));
                }else{
                    Pnl22Item.setData(pnl22Item, getSession(), process.getOriginDrawable(), process.getDestinationDrawable(),
                            process.getOriginTitle(), process.getDestinationTitle());
                }
            }

            // Cleared before the result is processed, so rows added by an earlier view creation do
            // not remain.
            otherInformationLinearLayout.removeAllViews();

            Result operationResult = process.getOperationResult();

            processResultMessage(operationResult);
        }

        // The listener is registered outside the process check, so the button responds even when
        // no process is found.
        acceptButton.setOnClickListener(this);
    }

    @Override
    public String getTitle(Resources resources) {
        BaseTransferOperationProcess process = getProcess();
        // With no process the title is null.
        return process != null ? process.getFragmentSummaryTitle() : null;
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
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

    @Override
    protected void onNotificationPosted(String operationId, Object info) {
        // Called for every notification, before any matching, so an unrelated notification also
        // hides the progress indicator.
        hideProgressIndicator();

        Session session = getSession();

        if (session != null) {
            BaseOperation confirmationOperation = session.getCurrentConfirmationOperation();
            // getResponse picks a parser by the type of the pending confirmation operation.
            BaseOperation response = getResponse(info, confirmationOperation);

            // This is a reference comparison. A parsed response is handled only if it is the exact
            // instance registered as the current confirmation operation, and the null check drops
            // cases where neither side is set.
            if (response == confirmationOperation && response != null) {
                // Resets the current operation before the response is processed.
                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        BaseTransferOperationProcess process = getProcess();

                        if (process != null) {
                            Result result = response.getResult();

                            process.setOperationResult(result);
                        }

                        // Runs even without a process, so navigation is attempted whenever the
                        // response callback fires. It then finds no process and does nothing.
                        onCompleteConfirmationOperation();
                    }
                }, false);
            }
        }
    }

    /**
     * Returns null when the confirmation operation is none of the three handled types. For
     * example, a BaseLoggedJsonOperation makes the JSON parser be pulled from the notification
     * info, while XML and XmlHttpClient operations use the document parser.
     */
    protected BaseOperation getResponse(Object response, BaseOperation confirmationOperation) {
        BaseOperation destination = null;

        // Si la operación lanzada es logada, la respuesta es un JSONParser.
        if (confirmationOperation instanceof BaseLoggedJsonOperation) {
            JSONParser document = JSONParserResponse.getJSONParser(response);

            destination = (BaseOperation) document;

        }

        // Si la operación lanzada es no logada el bloque xmlhttpclient devuelve un DocumentParser.
        else if (confirmationOperation instanceof BaseXmlOperation) {
            DocumentParser document = DocumentParserResponse.getDocumentParser(response);

            destination = (BaseOperation) document;
        } else if (confirmationOperation instanceof XmlHttpClient) {
            DocumentParser document = DocumentParserResponse.getDocumentParser(response);

            destination = (BaseOperation) document;
        }

        return destination;
    }


    /*############################################
                VIEW.ONCLICKLISTENER
    ############################################*/

    @Override
    public void onClick(View v) {
        if (v == acceptButton) {
            // Clicks are forwarded to the overridable hook, which does nothing in this class.
            onAcceptButtonClick();
        }
    }


    /*############################################
    	       	        METHODS
    ############################################*/

    /**
     * On accept button clicked.
     */
    protected void onAcceptButtonClick() {
    }

    /**
     * On complete confirmation operation.
     */
    protected void onCompleteConfirmationOperation() {
        BaseTransferOperationProcess process = getProcess();

        if (process != null) {
            // Passes the same process id, so the summary screen works on the same process
            // instance.
            navigateToFragment(TransferSummaryDivisaFragment.newInstance(process.getId()));
        }
    }

    @Override
    public void onClosing() {
        BaseTransferOperationProcess process = getProcess();

        if (process != null) {
            // Closing from this screen is delegated to the process.
            process.onClosingFromConfirmation();
        }
    }

    @Override
    public void onBackNavigation() {
        BaseTransferOperationProcess process = getProcess();

        if (process != null) {
            // Back navigation from confirmation is handled by the process.
            process.onBackNavigationFromConfirmation();
        }
    }

    protected void drawTransaction() {
        // Uses a fixed default icon when the caller supplies none.
        drawTransaction(R.drawable.icn_t_iconlib_l05_b1_xl);
    }

    protected void drawTransaction(int iconId) {
        BaseTransferOperationProcess process = getProcess();

        if (process != null) {
            // This overload draws the row with an icon instead of a date. It does not touch the
            // origin/destination panel.
            TransactionItem.setData(transactionItem,
                    process.getTitleMovement(), process.getSubtitleMovement(), process.getAmount(),
                    Tools.getMainCurrencySymbolDiv(BaseTransferOperationProcess.getCurrency()), iconId);

            // Extra-information rows are removed each time, so redrawing does not accumulate them.
            otherInformationLinearLayout.removeAllViews();

            registerListenerButton();
        }
    }

    protected void registerListenerButton() {
        // Setting the listener again replaces any previous one, so repeated calls are harmless.
        acceptButton.setOnClickListener(this);
    }

}
