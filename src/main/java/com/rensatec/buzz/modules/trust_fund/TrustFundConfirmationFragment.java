/*
 * Shows the confirmation step of a trust-fund operation. On creation it shows the process's advice
 * message. When the view is built it fills a transaction row with today's date, the process's
 * title, subtitle and amount in the main currency, then passes the process's stored result to
 * processResultMessage. When the session's current confirmation operation answers,
 * onNotificationPosted extracts the matching response, stores its result on the process and
 * navigates to the transfer summary. Closing and back navigation are handed to the process's
 * confirmation hooks, and each method that reads the process checks it for null first.
 */
package com.rensatec.buzz.modules.trust_fund;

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
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.text.SimpleDateFormat;

/**
 * Typed on BaseTransferOperationProcess, so getProcess yields the transfer process whose title,
 * amount, result and confirmation hooks drive this screen; the fragment is also the click listener
 * for its own accept button.
 */
public class TrustFundConfirmationFragment
        extends
        BaseOperationFragment<BaseTransferOperationProcess>
        implements
        IBaseNavigable,
        View.OnClickListener {

    /**
     * Canonical class name, returned by getFragmentTag as this fragment's tag.
     */
    public static final String TAG = TrustFundConfirmationFragment.class
            .getCanonicalName();

    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;

    @ViewById(R.id.otherInformationLinearLayout)
    protected LinearLayout otherInformationLinearLayout;
    @ViewById(R.id.transactionItem)
    protected View transactionItem;

    // --- TrustFund layout attributes
    protected java.text.SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
    protected ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

    // --- Standard methods
    public static TrustFundConfirmationFragment newInstance(String processId) {
        // Delegates to the generic base factory with this class and the process id.
        return newInstance(
                TrustFundConfirmationFragment.class,
                processId
        );
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Shown from onCreate rather than onViewCreated, so a view rebuilt for the same fragment
        // instance does not show the advice again.
        BaseTransferOperationProcess process = getProcess();
        if ( process != null ) {
            // show advice message
            String message = process
                    .getConfirmationAdviceMessage();
            // TextUtils.isEmpty treats both null and "" as empty, so no dialog appears when the
            // process has no advice.
            if ( !TextUtils.isEmpty( message ) ) {
                showInfoMessage( null, message );
            }
        }
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_trust_fund_confirmation;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated(
                view,
                savedInstanceState
        );

        BaseTransferOperationProcess process = getProcess();
        if ( process != null ) {
            // Update item data
            TransactionItem.setData(
                    transactionItem,
                    simpleDateFormatDay,
                    simpleDateFormatMonth,
                    Tools.newDate(),
                    process.getTitleMovement(),
                    process.getSubtitleMovement(),
                    process.getAmount(),
                    Tools.getMainCurrencySymbol(),
                    false
            );
            // Drops any child views already in the container before the stored operation result is
            // processed.
            otherInformationLinearLayout.removeAllViews();

            Result operationResult = process.getOperationResult();

            processResultMessage( operationResult );
        }

        acceptButton.setOnClickListener( this );
    }

    @Override
    public String getTitle( Resources resources ) {
        String title = null;

        BaseTransferOperationProcess process = getProcess();
        if ( process != null ) {
            title = process.getFragmentSummaryTitle();
        }

        return title;
    }

    @Override
    public String getSubtitle( Resources resources ) {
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
        return getString( R.string.edit );
    }

    @Override
    public boolean requiresConfirmationOnClose() {
        return true;
    }

    @Override
    protected void onNotificationPosted(
            String notification,
            Object notificationData ) {
        // Hidden for every notification, before any check that it belongs to the confirmation
        // operation.
        hideProgressIndicator();

        Session session = getSession();
        if ( session != null ) {
            final BaseOperation confirmationOperation = session
                    .getCurrentConfirmationOperation();
            // The extracted parser must be the very object the session holds as its current
            // confirmation operation. Notifications from other operations, or a null pending
            // operation, are ignored.
            final BaseOperation response = getResponse(
                    notificationData,
                    confirmationOperation
            );
            if ( response == confirmationOperation && response != null ) {

                // The session's current operation is reset before the response is processed.
                resetCurrentOperation( response );
                // The runnable copies the response's result onto the process, so the summary
                // screen can read it, and then navigates to the summary.
                processResponse(
                        response,
                        new Runnable() {
                            @Override
                            public void run() {
                                BaseTransferOperationProcess process = getProcess();
                                if ( process != null ) {
                                    Result result = response.getResult();
                                    process.setOperationResult( result );
                                }

                                TrustFundConfirmationFragment.this
                                        .onCompleteConfirmationOperation();
                            }
                        },
                        false
                );
            }
        }
    }

    /**
     * Picks the parser kind from the pending operation's type: a JSON parser for
     * BaseLoggedJsonOperation, and a document parser for BaseXmlOperation or XmlHttpClient. Any
     * other type, or a null operation (instanceof is false for null), returns null. The parser is
     * then cast to BaseOperation.
     */
    private BaseOperation getResponse(
            Object notificationData,
            BaseOperation confirmationOperation ) {
        BaseOperation response = null;

        if ( confirmationOperation instanceof BaseLoggedJsonOperation ) {
            JSONParser parser = JSONParserResponse
                    .getJSONParser( notificationData );
            response = ( BaseOperation ) parser;
        } else if ( confirmationOperation instanceof BaseXmlOperation ) {
            DocumentParser parser = DocumentParserResponse
                    .getDocumentParser( notificationData );
            response = ( BaseOperation ) parser;
        } else if ( confirmationOperation instanceof XmlHttpClient ) {
            DocumentParser parser = DocumentParserResponse
                    .getDocumentParser( notificationData );
            response = ( BaseOperation ) parser;
        }

        return response;
    }

    @Override
    public void onClick( View view ) {
        // Only the accept button is handled; clicks from any other view are ignored.
        if ( view == acceptButton ) {
            onAcceptButtonClick();
        }
    }

    protected void onAcceptButtonClick() {

    }

    /**
     * Opens the summary with the same process id, so the summary works on the process that now
     * holds the confirmation result.
     */
    protected void onCompleteConfirmationOperation() {
        // go to summary
        BaseTransferOperationProcess process = getProcess();
        if ( process != null ) {
            TransferSummaryFragment fragment = TransferSummaryFragment
                    .newInstance( process
                            .getId() );
            navigateToFragment( fragment );
        }
    }

    /**
     * Closing from this screen is left to the process's confirmation-specific close hook.
     */
    @Override
    public void onClosing() {
        BaseTransferOperationProcess process = getProcess();
        if ( process != null ) {
            process.onClosingFromConfirmation();
        }
    }

    /**
     * Back navigation is likewise left to the process, which decides what returning from
     * confirmation means.
     */
    @Override
    public void onBackNavigation() {
        BaseTransferOperationProcess process = getProcess();
        if ( process != null ) {
            process.onBackNavigationFromConfirmation();
        }
    }
}
