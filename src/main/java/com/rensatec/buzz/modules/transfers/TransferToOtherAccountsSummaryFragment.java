/*
 * Shows the receipt screen after a transfer to an account at another bank, reading every value
 * from the shared TransferToOtherAccountsProcess. On view creation it appends the destination
 * account, beneficiary document, description and reference number rows, then builds the action
 * buttons. Clicks go to the email receipt, contact creation, notification sending, or the
 * add-frequents flow in OperationActivity. When that flow returns, onActivityResult rebuilds the
 * buttons without the frequents entry. onNotificationPosted handles the account-transfer-sending
 * response, and each resume reports the screen path to ToolsTracing.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent.ButtonDefinition;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.frequents.TransferOtherAccountsAddFrequentsFragment;
import com.rensatec.buzz.modules.frequents.processes.TransferOtherAccountsAddFrequentsProcess;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountTransferSendingJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToOtherAccountsProcess;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class TransferToOtherAccountsSummaryFragment extends TransferSummaryFragment<TransferToOtherAccountsProcess>
        implements View.OnClickListener {

    /**
     * Reused button list; addButtons clears it before refilling, so repeated calls (view creation,
     * then the activity result) never accumulate entries.
     */
    List<ButtonDefinition> buttonDefinitions01 = new ArrayList<>();

    public static TransferToOtherAccountsSummaryFragment newInstance(final String identifier) {
        return newInstance(TransferToOtherAccountsSummaryFragment.class, identifier);
    }

    @Override
    public void onResume() {
        super.onResume();
        final Session session = getSession();

        // Navigation path reported for analytics on every resume, ordered from the start screen
        // down to this confirmation step.
        ArrayList<String> path = new ArrayList<>();
        path.add("inicio");
        path.add("login");
        path.add("cuentas");
        path.add("operaciones");
        path.add("transferecia a otros bancos");
        path.add("datos");
        path.add("confirm");

        ToolsTracing.sendDate(path, session);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        final TransferToOtherAccountsProcess process = getProcess();
        // Set before super.onViewCreated so the title is already on the process when the parent's
        // view setup runs.
        process.setTitleOperation(getString(R.string.transfer_success));

        super.onViewCreated(view, savedInstanceState);

        final BankAccount bankAccountOrigin = getBankAccountFromList(process.getSourceAccountId(),
                process.getSourceAccounts());
        // The IBAN is passed through BankAccountUtils.getFormattedAccount with 4 and a space
        // before it is shown.
        final String ibanNumer = BankAccountUtils.getFormattedAccount(process.getDestinationAccountIban(), 4, " ");

        final double balanceAfterTransfer = bankAccountOrigin.getAvailableBalance() - process.getAmount();

        // Rows are appended in the order destination account, beneficiary document, description,
        // reference number, after whatever the layout already holds.
        View view01 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(view01, getString(R.string.destination_account),
                ibanNumer);
        otherInformationLinearLayout.addView(view01);


        View view03 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(view03,
                getString(R.string.beneficiary_document_transfer_other_bank),
                process.getIdentityCardComplete());
        otherInformationLinearLayout.addView(view03);

        View view04 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        // Unlike the other rows, the description row also receives the window manager.
        LstDat01Item.setVariableTitleVariableValue(view04, getString(R.string.description),
                process.getSubject(), getBaseActivity().getWindowManager());
        otherInformationLinearLayout.addView(view04);

        View view05 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(view05, getString(R.string.reference_number),
                process.getCodeTransfer());
        otherInformationLinearLayout.addView(view05);

        // True lets the add-to-frequents button appear, subject to the other conditions checked in
        // addButtons.
        addButtons(true);

        // Reports step 7 of the operation funnel, the completed transfer.
        ToolsTracing.sendOperationStepAction(7, "operacion realizada",
                "operaciones;operaciones:transferencia+a otros bancos");
    }

    @Override
    public void onClick(final View v) {
        // The parent handles the click first; this switch only acts on the four button ids below
        // and ignores any other id.
        super.onClick(v);

        final int id = v.getId();
        switch (id) {

        case R.id.sendByEmailButton:
            doInvokeMailSending();
            traceUserInteraction("appStandaloneSendReceiptEmail");
            break;
        case R.id.addRecipient:
            createContactWithParameters();
            break;

        case R.id.sendNotificationButton:
            sendOperationNotification();
            break;

        // Builds an add-frequents process from the beneficiary's IBAN, name, email and identity
        // document, stores its id in a bundle, and starts OperationActivity in
        // TRANSFER_OTHER_ACCOUNTS_ADD_FREQUENTS mode with request code 1780.
        case R.id.addFrequentsButton:
            ToolsTracing.sendFrecuenteAction();
            final TransferToOtherAccountsProcess process = getProcess();
            final Bundle extrasBundle = new Bundle();

            final TransferOtherAccountsAddFrequentsProcess addProcess = TransferOtherAccountsAddFrequentsProcess
                    .newInstance(getBaseActivity(), process.getDestinationAccountIban(),
                            process.getSelectedBeneficiary(), process.getSelectedEmailBeneficiary(),
                            process.getIdentityCardComplete());

            addProcess.navigateToNextFragment(false);
            // The bundle carries only the add-frequents process id, so the launched fragment can
            // find that process again.
            TransferOtherAccountsAddFrequentsFragment.loadBundleFromArguments(extrasBundle,
                    addProcess.getId());

            final String emailTransfer = process.getDestinationAccountIban();
            final TransferOtherAccountsAddFrequentsProcess processFrequents = new TransferOtherAccountsAddFrequentsProcess(
                    emailTransfer);

            final Intent iOp = new Intent(getBaseActivity(), OperationActivity.class);
            iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", extrasBundle);
            // The operation type travels as an enum ordinal, so OperationActivity must map it back
            // through the same OperationType order.
            iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE",
                    OperationActivity.OperationType.TRANSFER_OTHER_ACCOUNTS_ADD_FREQUENTS.ordinal());

            startActivityForResult(iOp, 1780);
            break;
        }
    }


    /**
     * Builds a plain-text receipt with the logged-in user as the charge account, the beneficiary,
     * the masked destination account, the amount and the reference code, and offers it through an
     * email chooser.
     */
    private void doInvokeMailSending() {

        final BaseTransferOperationProcess process = getProcess();
        final StringBuilder message = new StringBuilder();
        // The process from getProcess is always a TransferToOtherAccountsProcess here, so this
        // cast matches the fragment's type parameter.
        TransferToOtherAccountsProcess otherAccountsProcess = (TransferToOtherAccountsProcess) process;

        final Session sesion = getSession();
        final String userName = sesion.getLastLoggedUserName();
        final String amount = Tools.formatAmount(otherAccountsProcess.getAmount(), "Bs.");
        final String beneficiary = otherAccountsProcess.getSelectedBeneficiary();
        final String destinationAccountIban = otherAccountsProcess.getDestinationAccountIban();
        final String codeTransfer = otherAccountsProcess.getCodeTransfer();

        message.append(getString(R.string.message_mail_own)).append("\n\n");
        message.append(getString(R.string.charge_account_)).append(": ").append("\n")
                .append(userName).append("\n");
        message.append(getString(R.string.credit_account_)).append(": ").append("\n")
                .append(beneficiary).append("\n");
        // Shows only the last four characters after an asterisk; an IBAN ending in 1234 is shown
        // as *1234. The IBAN must have at least four characters.
        message.append(getString(R.string.account_destination)).append("\n")
                .append("*"+destinationAccountIban.substring((destinationAccountIban.length() - 4),
                        destinationAccountIban.length())).append("\n");
        message.append(getString(R.string.amount_transfer)).append("\n").append(amount)
                .append("\n");
        message.append(getString(R.string.reference_number)).append("\n").append(codeTransfer)
                .append("\n");


        final Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle email.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_email_own_transfer));
        i.putExtra(Intent.EXTRA_TEXT, message.toString());

        try {
            startActivity(Intent.createChooser(i, getString(R.string.send_details_operation)));
        } catch (ActivityNotFoundException ex) {
            showInfoMessage(getString(R.string.send_details_operation),
                    getString(R.string.email_client_not_found));
        }

    }

    /**
     * Passes the beneficiary name and destination IBAN to OperationActivity to start creating a
     * contact.
     */
    private void createContactWithParameters() {
        final TransferToOtherAccountsProcess process = getProcess();
        OperationActivity.invokeCreateContactWithParameters(getActivity(),
                process.getSelectedBeneficiary(), process.getDestinationAccountIban());
    }

    /**
     * Identifies the transfer to notify about by its source account id and transfer id.
     */
    private void sendOperationNotification() {
        final TransferToOtherAccountsProcess process = getProcess();
        final String sourceAccountId = process.getSourceAccountId();
        final String transferId = process.getTransferId();
        OperationActivity.invokeCreateAccountTransferNotification(getActivity(), sourceAccountId,
                transferId);
    }

    @Override
    protected void onNotificationPosted(String operationId, final Object response) {
        // The progress indicator is hidden for every notification, before the operation id is
        // checked.
        hideProgressIndicator();

        if (CreateAccountTransferSendingJsonOperation.OPERATION_ID.equals(operationId)) {
            final JSONParser document = JSONParserResponse.getJSONParser(response);
            // Acts only when the parsed response is the sending operation itself; any other parser
            // result is passed straight to the parent.
            if (document instanceof CreateAccountTransferSendingJsonOperation) {
                final CreateAccountTransferSendingJsonOperation params = (CreateAccountTransferSendingJsonOperation) document;
                resetCurrentOperation(params);

                // The completion callback is empty, so nothing extra runs after processResponse.
                processResponse(params, new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }
        }

        // The parent receives every notification, including the one handled above.
        super.onNotificationPosted(operationId, response);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The code checked is 1780, the same number used as the request code when the
        // add-frequents screen is launched; on a match the button is hidden and the group is
        // rebuilt without it.
        if (resultCode == 1780) {
            final View addFrequentsButton = buttonGroupsLayout.findViewById(R.id.addFrequentsButton);
            addFrequentsButton.setVisibility(View.GONE);
            addButtons(false);
        }
    }

    /**
     * Always adds two slots, add-to-frequents then send-by-email, and a slot stays null when its
     * button is not offered. Nothing is built when there is no session.
     */
    private void addButtons(final boolean showFrequentsButton) {
        final TransferToOtherAccountsProcess process = getProcess();
        final Boolean frequent = process.isFrequents();
        final Session session = getSession();

        if (session != null) {
            final CustomerInformation cusInfo = session.getLastLoggedCustomerInformation();

            buttonDefinitions01.clear();

            ButtonDefinition addFrequentsButtonDef = null;
            ButtonDefinition sendByEmailButtonDef = null;

            // Offered only when the beneficiary is not already a frequent, the caller allows it,
            // and Constants.ENABLE_FREQUENTS is on.
            if (!frequent && showFrequentsButton && Constants.ENABLE_FREQUENTS) {
                addFrequentsButtonDef = new ButtonDefinition(R.id.addFrequentsButton, this,
                        getString(R.string.add_frequents), R.drawable.icn_t_iconlib_f21_b1);

            }

            // The email button depends on the customer having a validated email.
            if (cusInfo.isEmailValidated()) {
                sendByEmailButtonDef = new ButtonDefinition(R.id.sendByEmailButton, this,
                        getString(R.string.send_detail), R.drawable.icn_t_iconlib_m06_b1);
            }
            buttonDefinitions01.add(addFrequentsButtonDef);
            buttonDefinitions01.add(sendByEmailButtonDef);

            ButtonGroupsComponent.setData(buttonGroupsLayout, buttonDefinitions01);
        }
    }
}
