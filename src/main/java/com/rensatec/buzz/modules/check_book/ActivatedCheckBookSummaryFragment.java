/*
 * Builds the confirmation summary for activating a check book. When the view is created, it finds
 * the source account in the process's account list and inserts three rows (description, account
 * and last check digit) into the shared "other information" layout, then sends a tracing step. A
 * RESULT_OK from the transfer-sending dialog starts the transfer operation, but only when the
 * process is a TransferToOwnAccountsProcess. That operation's notification then resets the current
 * operation and processes the response. Each resume sends the navigation path trace.
 */
package com.rensatec.buzz.modules.check_book;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseSimpleSummaryFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.check_book.processes.ActivatedCheckBookProcess;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountInternalTransferSendingJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToOwnAccountsProcess;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class ActivatedCheckBookSummaryFragment extends BaseSimpleSummaryFragment implements View.OnClickListener {

    public static final int REQUEST_CODE_INTERNAL_TRANSFER_SENDING_DIALOG = 0;

    public static ActivatedCheckBookSummaryFragment newInstance(final String processId) {
        return newInstance(ActivatedCheckBookSummaryFragment.class, processId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast assumes the process behind this fragment is an ActivatedCheckBookProcess; any
        // other type throws ClassCastException here.
        ActivatedCheckBookProcess process = (ActivatedCheckBookProcess) getProcess();

        // The result is null when no account in the list has the source id.
        BankAccount bankAccountOrigin = getBankAccountFromList(process.getSourceAccountId(), process.getSourceAccounts());


        LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // All margins are zeroed and the layout's existing params are replaced, so the inserted
        // rows sit flush with the container edges.
        marginParams.setMargins(0, 0, 0, 0);
        otherInformationLinearLayout.setLayoutParams(marginParams);
        View descriptionView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        String originAccount = BankAccountUtils.getFriendlyName(bankAccountOrigin);
        LstDat01Item.setVariableTitleVariableValue(descriptionView, getString(R.string.check_book_description), process.getDestinationTitle());
        // The explicit indexes 0, 1 and 2 place the rows first, in the order description, account,
        // last digit, ahead of any children already in the layout.
        otherInformationLinearLayout.addView(descriptionView, 0);
        View accountView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(accountView, getString(R.string.account), originAccount);
        otherInformationLinearLayout.addView(accountView, 1);
        View lastDigitView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setShortTitleVariableValue(lastDigitView, getString(R.string.last_digit_check), process.getSubject());
        otherInformationLinearLayout.addView(lastDigitView, 2);

        ToolsTracing.sendOperationStepAction(
                7,
                    "operacion realizada",
                "operaciones;operaciones:activar chequera");

    }

    /**
     * Scans the whole list without breaking, so if several accounts share the id the last match is
     * returned. An empty list returns null, and a null list or a null product id throws
     * NullPointerException.
     */
    private BankAccount getBankAccountFromList(String sourceAccountId, List<BankAccount> listAccounts) {
        BankAccount bankAccountOut = null;

        int listAccountsSize = listAccounts.size();
        if (listAccountsSize > 0) {
            for (int i = 0; i < listAccountsSize; i++) {
                BankAccount bankAccount = listAccounts.get(i);
                if (bankAccount.getProductId().equals(sourceAccountId)) {
                    bankAccountOut = bankAccount;

                }
            }
        }
        return bankAccountOut;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_INTERNAL_TRANSFER_SENDING_DIALOG: {
                    BaseTransferOperationProcess baseProcess = getProcess();
                    // For any other process type the result is dropped and no progress indicator
                    // is shown.
                    if(baseProcess instanceof TransferToOwnAccountsProcess) {
                        showProgressIndicator();
                        TransferToOwnAccountsProcess process = (TransferToOwnAccountsProcess) baseProcess;
                        process.invokeTransferSendingOperation();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    @Override
    protected void onNotificationPosted(String notificationId, Object response) {

        // The indicator is hidden for every notification, before the id is checked, so the one
        // shown in onActivityResult is cleared whatever arrives.
        hideProgressIndicator();

        if(CreateAccountInternalTransferSendingJsonOperation.OPERATION_ID.equals(notificationId)) {
            JSONParser jsonParser = JSONParserResponse.getJSONParser(response);
            // The instanceof test also rejects a null parser, so an unparsed response skips the
            // reset and processing.
            if (jsonParser instanceof CreateAccountInternalTransferSendingJsonOperation) {
                CreateAccountInternalTransferSendingJsonOperation internalTransferSendingResponse = (CreateAccountInternalTransferSendingJsonOperation) jsonParser;
                resetCurrentOperation(internalTransferSendingResponse);
                processResponse(internalTransferSendingResponse, new Runnable() {

                    @Override
                    public void run() {

                    }
                });
            }
        }

        // The base class still receives every notification, including the one handled above.
        super.onNotificationPosted(notificationId, response);

    }

    @Override
    public void onResume() {
        super.onResume();

        Session session = getSession();

        // The path lists the screens from start to the confirmation step and is sent again with
        // the session on every resume.
        ArrayList<String> pathTrace = new ArrayList<String>();
        pathTrace.add("inicio");
        pathTrace.add("login");
        pathTrace.add("chequeras");
        pathTrace.add("activar chequera");
        pathTrace.add("datos");
        pathTrace.add("confirm");
        ToolsTracing.sendDate(pathTrace, session);
    }
}
