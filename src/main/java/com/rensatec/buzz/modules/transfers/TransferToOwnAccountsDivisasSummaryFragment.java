/*
 * Shows the result of a completed foreign-currency transfer between the user's own accounts. On
 * view creation it sets the process title, then inserts three rows at the top of the details list:
 * the source balance after the transfer, the destination title, and the destination balance after
 * the transfer. The balances are computed from the accounts' available balances and the process
 * amount. A send-by-email button builds a plain-text receipt and opens a chooser. The fragment
 * also starts the sending operation when the sending dialog returns OK, and reacts to that
 * operation's notification.
 */
package com.rensatec.buzz.modules.transfers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountInternalTransferSendingJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToOwnAccountsDivisasProcess;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment screen showing the result of a transfer between own accounts in foreign currency.
 */
public class TransferToOwnAccountsDivisasSummaryFragment extends TransferSummaryDivisaFragment<TransferToOwnAccountsDivisasProcess> implements View.OnClickListener {

    /**
     * Request code of the internal transfer sending dialog.
     */
    public final static int REQUEST_CODE_INTERNAL_TRANSFER_SENDING_DIALOG = 0;

    /*--------------------------------------------------------------------------------------
     * CONSTRUCTOR
     * ------------------------------------------------------------------------------------*/

    /**
     * @param processId the identifier of the operation process
     */
    public static TransferToOwnAccountsDivisasSummaryFragment newInstance(String processId) {
        // Delegates to the generic base factory, which builds this fragment class bound to the
        // given process id.
        return newInstance(TransferToOwnAccountsDivisasSummaryFragment.class, processId);
    }

    /*--------------------------------------------------------------------------------------
     * LIFECYCLE
     * ------------------------------------------------------------------------------------*/

    @Override
    public void onResume() {
        super.onResume();
        Session session = getSession();
        // Sends the ordered navigation path of the summary screen to tracing on each resume.
        ArrayList<String> secciones = new ArrayList<>();
        secciones.add("inicio");
        secciones.add("login");
        secciones.add("cuentas");
        secciones.add("operaciones");
        secciones.add("transferencia propias banco");
        secciones.add("datos");
        secciones.add("confirm");

        ToolsTracing.sendDate(secciones, session);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Session session = getSession();
        TransferToOwnAccountsDivisasProcess process = getProcess();
        // The success title is placed on the process before super.onViewCreated runs, so it is
        // already set when the base view setup executes.
        process.setTitleOperation(getString(R.string.transfer_success));

        super.onViewCreated(view, savedInstanceState);

        /*
         * Get actual data from user accounts
         */
        BankAccount bankAccountOrigin = getBankAccountFromList(process.getSourceAccountId(), process.getSourceAccounts());
        BankAccount bankAccountDestination = getBankAccountFromList(process.getDestinationAccountId(), process.getDestinationAccounts());

        /*
         * 1 - CALCULATE AMOUNTS and Get currency
         */
        double amountDestinationAfter = 0;
        double amountOriginAfter = 0;
        String originCurrency = "";

        // The after-balances are computed here from the listed available balances rather than read
        // from a response. For example, a destination with 100.00, a source with 300.00 and an
        // amount of 25.00 give 125.00 and 275.00.
        amountDestinationAfter = bankAccountDestination.getAvailableBalance() + process.getAmount();
        amountOriginAfter = bankAccountOrigin.getAvailableBalance() - process.getAmount();
        originCurrency = bankAccountOrigin.getSubfamilyTypeCode();


        /*
         * 4 - Add account source after operation
         */
        View originAfterView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        // Both balance rows use the currency label derived from the origin account's subfamily
        // type code.
        LstDat01Item.setVariableTitleDecimalValue(originAfterView, getString(R.string.amount_origin_after), amountOriginAfter, process.getComissionCurrency(originCurrency));
        // Insertion indices 0, 1 and 2 place the three rows above any rows the base view already
        // added, in this order.
        otherInformationLinearLayout.addView(originAfterView, 0);


        /*
         * 5 - Add destination account
         */
        View destinationView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(destinationView, getString(R.string.destination_account), process.getDestinationTitle());
        otherInformationLinearLayout.addView(destinationView, 1);

        /*
         * 6 - Add account destination after operation
         */
        View destinationAmountView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleDecimalValue(destinationAmountView, getString(R.string.amount_destination_account), amountDestinationAfter, process.getComissionCurrency(originCurrency));
        otherInformationLinearLayout.addView(destinationAmountView, 2);

        // The email button is offered only when a session exists.
        if (session != null) {
            /*
             * Show mail button
             */
            List<ButtonGroupsComponent.ButtonDefinition> buttons = new ArrayList<>();
            buttons.add(new ButtonGroupsComponent.ButtonDefinition(R.id.sendByEmailButton, this, getString(R.string.send_detail), R.drawable.icn_t_iconlib_m06_b1));
            ButtonGroupsComponent.setData(buttonGroupsLayout, buttons);
        }


        // Reports step 7, the completed operation, to tracing once the view is built.
        ToolsTracing.sendOperationStepAction(
                7,
                "operacion realizada",
                "operaciones;operaciones:transferencia+entre mis cuentas");

    }

    @Override
    protected BankAccount getBankAccountFromList(String sourceAccountIdentifier, List<BankAccount> accounts) {
        BankAccount returnAccount = null;

        int accountsSize = accounts.size();

        if (accountsSize > 0) {
            for (int i = 0; i < accountsSize; i++) {
                BankAccount bankAccountTemp = accounts.get(i);
                if (bankAccountTemp.getProductId().equals(sourceAccountIdentifier)) {
                    returnAccount = bankAccountTemp;
                }
            }
        }

        return returnAccount;
    }


    /**
     * Takes the process current data and creates an email report view, if possible.
     */
    private void doInvokeMailSending() {

        BaseTransferOperationProcess process = getProcess();
        StringBuilder mailBody = new StringBuilder();

        /*
         * 1 - Get the data to use
         */
        TransferToOwnAccountsDivisasProcess divisasProcess = (TransferToOwnAccountsDivisasProcess) process;

        /*
         * 1.1 - Get products
         */
        BankAccount bankAccountOrigin = this.getBankAccountFromList(divisasProcess.getSourceAccountId(), divisasProcess.getSourceAccounts());
        BankAccount bankAccountDestination = this.getBankAccountFromList(divisasProcess.getDestinationAccountId(), divisasProcess.getDestinationAccounts());

        /*
         * 1.2 - Gets different notation from each account type
         */
        String sourceAccountEmailDetail = bankAccountOrigin.getStringEmailDetail();
        String destinationAccountEmailDetail = bankAccountDestination.getStringEmailDetail();

        /*
         * 1.3 - Get process transaction amount
         */
        final String amount = Tools.formatAmount(divisasProcess.getAmount(), Tools.getMainCurrencySymbolDiv(BaseTransferOperationProcess.getCurrency()));

        /*
         * 2 - Create transaction data (body message)
         */
        //Add beginning statement
        mailBody.append(getString(R.string.message_mail_own) + "\n\n");

        //Add source account data
        mailBody.append(getString(R.string.charge_account) + ": " + "\n");
        mailBody.append(sourceAccountEmailDetail + "\n");

        //Add destination account data
        mailBody.append(getString(R.string.credit_account) + ": " + "\n");
        mailBody.append(destinationAccountEmailDetail + "\n");

        //Detail effective amount
        mailBody.append(getString(R.string.amount) + ": " + "\n");
        mailBody.append(amount + "\n");

        /*
         * 3 - SEND MAIL VIEW
         */
        final Intent send = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        send.setType("message/rfc822");
        send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_email_own_transfer));
        send.putExtra(Intent.EXTRA_TEXT, mailBody.toString());

        // If no app can handle the intent, an information message is shown instead of failing.
        try {
            startActivity(Intent.createChooser(send, getString(R.string.send_details_operation)));
        } catch (ActivityNotFoundException e) {
            showInfoMessage(getString(R.string.send_details_operation), getString(R.string.email_client_not_found));
        }
    }

    /**
     * Sends the transfer when the sending dialog has been accepted
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an accepted dialog starts the sending. The progress indicator is shown first and is
        // hidden again in onNotificationPosted.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_INTERNAL_TRANSFER_SENDING_DIALOG:
                    /*
                     * Show process indicator
                     */
                    TransferToOwnAccountsDivisasProcess process = getProcess();
                    showProgressIndicator();
                    process.invokeTransferSendingOperation();
                    break;

            }
        }
    }


    /*--------------------------------------------------------------------------------------
     * OnClickListener
     * ------------------------------------------------------------------------------------*/

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendByEmailButton:
                /*
                 * Take the process data and launching an email client if exists
                 */
                doInvokeMailSending();

                traceUserInteraction("appStandaloneSendReceiptEmail");
                break;
        }
    }

    /*--------------------------------------------------------------------------------------
     * Process notifications received
     * ------------------------------------------------------------------------------------*/

    @Override
    protected void onNotificationPosted(String notificationId, Object data) {
        // The progress indicator is hidden for every notification, before the id check, and the
        // base handler is called for all notifications.
        hideProgressIndicator();
        if (CreateAccountInternalTransferSendingJsonOperation.OPERATION_ID.equals(notificationId)) {
            JSONParser response = JSONParserResponse.getJSONParser(data);
            if (response instanceof CreateAccountInternalTransferSendingJsonOperation) {
                CreateAccountInternalTransferSendingJsonOperation jsonResponse = (CreateAccountInternalTransferSendingJsonOperation) response;
                // The current operation is reset with the parsed response before processResponse
                // handles it. The Runnable passed in does nothing.
                resetCurrentOperation(jsonResponse);
                processResponse(jsonResponse, new Runnable() {
                    @Override
                    public void run() {
                        return;
                    }
                });
            }
        }
        super.onNotificationPosted(notificationId, data);
    }


}
