/*
 * Shows the confirmation step of a transfer-style process, using the process given by its id for
 * the advice message, title and result. When a notification arrives, the response is cast to an
 * operation and compared by identity with the confirmation operation held in the session. Only a
 * matching response is processed: its result is stored on the process, and then
 * onCompleteConfirmationOperation runs, which by default opens the transfer summary for the same
 * process. Closing and back navigation are handed to the process. The accept button calls a hook
 * that does nothing unless a subclass overrides it.
 */
package com.rensatec.buzz.commons.ui.base;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

/**
 * Simple Confirmation Fragment.
 *
 */
public class BaseSimpleConfirmationFragment extends
        BaseOperationFragment<BaseTransferOperationProcess> implements
        IBaseNavigable, View.OnClickListener {
    /**
     * The constant TAG.
     */
    public static final String TAG = "com.rensatec.buzz.commons.ui.base.SimpleConfirmationFragment";

    /**
     * The Other information Layout.
     */
    @ViewById(R.id.otherInformationLinearLayout)
    protected LinearLayout otherInformationLinearLayout;

    /**
     * The accept button.
     */
    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;

    /**
     * New instance of {@link BaseSimpleConfirmationFragment}.
     *
     * @param processId the process Id.
     * @return a new instance of {@link BaseSimpleConfirmationFragment} object.
     */
    public static BaseSimpleConfirmationFragment newInstance(
            final String processId) {
        // Delegates to the generic factory inherited from the superclass, passing the concrete
        // class to build together with the process id.
        return newInstance(BaseSimpleConfirmationFragment.class, processId);
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final BaseTransferOperationProcess process = getProcess();
        if ( process != null ) {
            final String message = process.getConfirmationAdviceMessage();
            // TextUtils.isEmpty is true for both null and "", so either value shows no info
            // message.
            if ( ! TextUtils.isEmpty(message) ) {
                showInfoMessage(null, message);
            }
        }
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_simple_confirmation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            // Cleared before the result is rendered, so views added for an earlier result do not
            // stay in the layout when the view is created again.
            otherInformationLinearLayout.removeAllViews();

            processResultMessage(process.getOperationResult());
        }

        // Wired even when there is no process, so a tap on accept still reaches onClick and the
        // hook.
        acceptButton.setOnClickListener(this);
    }

    @Override
    public String getTitle(final Resources resources) {
        final BaseTransferOperationProcess process = getProcess();
        return process != null ? process.getFragmentSummaryTitle() : null;
    }

    @Override
    public String getSubtitle(final Resources resources) {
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
        return null;
    }

    @Override
    public boolean requiresConfirmationOnClose() {
        return true;
    }

    @Override
    protected void onNotificationPosted(final String notification,
                                        final Object response) {
        // Hidden first, for every notification, including ones that the identity check below then
        // ignores.
        hideProgressIndicator();

        final Session session = getSession();
        if (session != null) {
            final BaseOperation confirmationOperation = session
                    .getCurrentConfirmationOperation();
            // Turns the raw response into an operation using the parser kind that fits the
            // confirmation operation's type; the result is null when no kind fits.
            final BaseOperation responseOperation = getResponse(response,
                    confirmationOperation);
            // Reference comparison: the response counts only if the cast object is the very
            // instance the session holds as its confirmation operation. The null test rules out
            // two nulls matching, so notifications meant for other operations are ignored.
            if ((responseOperation == confirmationOperation)
                    && (responseOperation != null)) {
                resetCurrentOperation(responseOperation);
                processResponse(responseOperation, new Runnable() {
                    @Override
                    public void run() {
                        final BaseTransferOperationProcess process = getProcess();
                        if (process != null) {
                            // The result is copied onto the process before navigating, so the
                            // summary fragment can read it back through getOperationResult when
                            // its view is created.
                            process.setOperationResult(responseOperation.getResult());
                        }
                        onCompleteConfirmationOperation();
                    }
                }, false);
            }
        }
    }

    /**
     * Cast the response to a {@link BaseOperation} operation.
     *
     * @param response              the server response.
     * @param confirmationOperation the confirmation operation.
     * @return the created operation, <code>null</code> if there is not supported operation.
     */
    private BaseOperation getResponse(final Object response,
                                      final BaseOperation confirmationOperation) {
        // Chooses the parser from the confirmation operation's type: a JSON parser for
        // BaseLoggedJsonOperation, and a document parser for BaseXmlOperation or XmlHttpClient.
        // Any other type, including null, leaves the operation null.
        BaseOperation operation = null;
        if (confirmationOperation instanceof BaseLoggedJsonOperation) {
            final JSONParser document = JSONParserResponse.getJSONParser(response);
            // The parser object returned for the response is itself cast to BaseOperation.
            operation = (BaseOperation) document;
        } else if (confirmationOperation instanceof BaseXmlOperation) {
            final DocumentParser documentParser = DocumentParserResponse.getDocumentParser(response);
            operation = (BaseOperation) documentParser;
        } else if (confirmationOperation instanceof XmlHttpClient) {
            final DocumentParser documentParser = DocumentParserResponse.getDocumentParser(response);
            operation = (BaseOperation) documentParser;
        }
        return operation;
    }

    @Override
    public void onClick(final View view) {
        // Only the accept button is handled; clicks from any other view are ignored.
        if (view == acceptButton) {
            onAcceptButtonClick();
        }
    }

    /**
     * Notify the user pressed the accept button.
     */
    protected void onAcceptButtonClick() {
        // Does nothing by default.
    }

    /**
     * Complete the confirmation operation navigating to the next fragment.
     */
    protected void onCompleteConfirmationOperation() {
        // On default navigate to the transfer summary fragment if there is a
        // process available.
        final BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            // Passing the same process id lets the summary fragment work on the process that now
            // holds the operation result.
            navigateToFragment(TransferSummaryFragment.newInstance(process.getId()));
        }
    }

    @Override
    public void onClosing() {
        final BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            // Closing is delegated to the process, which decides what ending from the confirmation
            // step means.
            process.onClosingFromConfirmation();
        }
    }

    @Override
    public void onBackNavigation() {
        final BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            // Back navigation is delegated the same way, through the confirmation-specific
            // callback on the process.
            process.onBackNavigationFromConfirmation();
        }
    }
}
