/*
 * Shows the summary screen after a transfer to another customer's account, and offers follow-up
 * actions from it. When the view is built, the screen puts the formatted destination account first
 * in the details list. It then builds a button group: e-mail the receipt, plus "add frequent" when
 * the transfer is not already a frequent one. Button taps are routed through onClick to e-mail,
 * contact, notification or create-frequent flows. Activity results either start the
 * transfer-sending operation under a progress indicator, hidden again when a notification arrives,
 * or rebuild the buttons without the frequent entry.
 */
package com.rensatec.buzz.modules.transfers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.frequents.CreateFrequentThirdTransferDivisasFormFragment;
import com.rensatec.buzz.modules.frequents.processes.CreateFrequentThirdTransferDivisasProcess;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferThirdPartyAccountsDivisasProcess;

import java.util.ArrayList;
import java.util.List;

public class TransferThirdPartyAccountsDivisasSummaryFragment extends TransferSummaryDivisaFragment<TransferThirdPartyAccountsDivisasProcess>
        implements View.OnClickListener {

    /**
     * Request code checked in onActivityResult; an OK result for it starts the transfer-sending
     * operation.
     */
    public static final int REQUEST_CODE_TRANSFER_SENDING_DIALOG = 0;

    /**
     * Reused by addButtons, which clears it on each call so rebuilding never duplicates entries.
     */
    List<ButtonGroupsComponent.ButtonDefinition> buttonDefinitions01 = new ArrayList<>();

    public static TransferThirdPartyAccountsDivisasSummaryFragment newInstance(String processId) {
        return newInstance(TransferThirdPartyAccountsDivisasSummaryFragment.class, processId);
    }

    @Override
    public void onResume() {
        super.onResume();
        Session session = getSession();
        // Ordered trail of screen segments sent as one tracing call on every resume, including
        // returns from other activities.
        ArrayList<String> arrayListLevel5 = new ArrayList<>();
        arrayListLevel5.add("inicio");
        arrayListLevel5.add("login");
        arrayListLevel5.add("cuentas");
        arrayListLevel5.add("operaciones");
        arrayListLevel5.add("pago a tarjetas terceros");
        arrayListLevel5.add("datos");
        arrayListLevel5.add("confirm");
        ToolsTracing.sendDate(arrayListLevel5, session);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Session session = getSession();
        TransferThirdPartyAccountsDivisasProcess process = getProcess();

        // The title is set on the process before super.onViewCreated runs.
        process.setTitleOperation(getString(R.string.transfer_success));

        super.onViewCreated(view, savedInstanceState);

        BankAccount bankAccountOrigin = getBankAccountFromList(process.getSourceAccountId(), process.getSourceAccounts());
        double d = bankAccountOrigin.getAvailableBalance() - process.getAmount();

        LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);

        // The destination account row is formatted by BankAccountUtils with the arguments 4 and a
        // space.
        View lstDat01Item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setShortTitleVariableValue(lstDat01Item, getString(R.string.destination_account),
                BankAccountUtils.getFormattedAccount(process.getDestinationAccountIban(), 4, " "));
        // Index 0 puts the destination account ahead of any rows already in the layout.
        otherInformationLinearLayout.addView(lstDat01Item, 0);

        // Buttons are only added when a session with a last logged customer exists, so without one
        // the button group stays empty.
        if (session != null) {
            CustomerInformation cusInfo = session.getLastLoggedCustomerInformation();
            if (cusInfo != null) {
                addButtons(true);
            }
        }
        // Traces this as step 7 of the operation, with the completed-operation label and the
        // operations path.
        ToolsTracing.sendOperationStepAction(7, "operacion realizada", "operaciones;operaciones:transferencia+a cuentas de otros clientes bbva");
    }

    /**
     * Builds the button list from scratch. The add-frequent button needs three things: withButtons
     * is true, the process is not already frequent, and frequents are enabled. The send-detail
     * button is always added last. For example, addButtons(false) leaves only the send-detail
     * button.
     */
    private void addButtons(boolean withButtons) {
        TransferThirdPartyAccountsDivisasProcess process = getProcess();
        buttonDefinitions01.clear();
        if (!process.isFrequent() && withButtons) {
            if (Constants.ENABLE_FREQUENTS) {
                ButtonGroupsComponent.ButtonDefinition definition02 = new ButtonGroupsComponent
                        .ButtonDefinition(R.id.addFrequentButton, this, getString(R.string.add_frequent),
                        R.drawable.icn_t_iconlib_f21_b1);
                buttonDefinitions01.add(definition02);
            }
        }

        ButtonGroupsComponent.ButtonDefinition definition01 = new ButtonGroupsComponent
                .ButtonDefinition(R.id.sendByEmailButton, this, getString(R.string.send_detail),
                R.drawable.icn_t_iconlib_m06_b1);
        buttonDefinitions01.add(definition01);

        ButtonGroupsComponent.setData(buttonGroupsLayout, buttonDefinitions01);
    }

    /**
     * Scans every account and keeps the last one whose product id equals sourceAccountId, since
     * the loop never breaks. It returns null for an empty list or when nothing matches.
     */
    @Override
    protected BankAccount getBankAccountFromList(String sourceAccountId, List<BankAccount> bankAccounts) {
        BankAccount bankAccount = null;
        int accountsSize = bankAccounts.size();
        if (accountsSize > 0) {
            for (int i = 0; i < accountsSize; ++i) {
                BankAccount bankAccountTemp = bankAccounts.get(i);
                if (bankAccountTemp.getProductId().equals(sourceAccountId)) {
                    bankAccount = bankAccountTemp;
                }
            }
        }
        return bankAccount;
    }

    @Override
    public void onClick(View view) {
        // The superclass handles the click first; the ids below are then matched one by one, and
        // other ids do nothing here.
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.sendByEmailButton) {
            doInvokeMailSending();
            traceUserInteraction("appStandaloneSendReceiptEmail");
        } else if (viewId == R.id.addRecipient) {
            createContactWithParameters();
        } else if (viewId == R.id.sendNotificationButton) {
            sendOperationNotification();
        } else if (viewId == R.id.addFrequentButton) {
            ToolsTracing.sendFrecuenteAction();
            TransferThirdPartyAccountsDivisasProcess process = getProcess();
            Bundle bundle = new Bundle();

            // Seeds a new create-frequent process with this transfer's alias, destination IBAN,
            // beneficiary and destination e-mail. Its id, not the process itself, is passed to the
            // next activity.
            CreateFrequentThirdTransferDivisasProcess process2 = CreateFrequentThirdTransferDivisasProcess.newInstance
                    (getBaseActivity(), process.getAlias(), process.getDestinationAccountIban(),
                            process.getSelectedBeneficiary(), process.getDestinationAccountEmail());
            process.navigateToNextFragment(true);
            CreateFrequentThirdTransferDivisasFormFragment.loadBundleFromArguments(bundle, process2.getId());
            Intent iOp = new Intent(getBaseActivity(), OperationActivity.class);
            iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", bundle);
            iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE",
                    OperationActivity.OperationType.CREATE_FREQUENT_THIRD_TRANSFER_DIVISA.ordinal());
            // 1780 is the request code for the create-frequent flow.
            startActivityForResult(iOp, 1780);
        }
    }

    /**
     * Does nothing if there is no process. The recipient is the destination account's e-mail
     * address. The body alternates each label and value on its own line: holder, beneficiary,
     * formatted destination account, then the amount in the currency symbol for the process's
     * currency.
     */
    private void doInvokeMailSending() {

        BaseTransferOperationProcess baseProcess = getProcess();

        if (baseProcess != null) {

            Session session = getToolBox().getSession();

            // The cast is needed because the process is held as the base transfer type, and the
            // destination e-mail and beneficiary are only read from the subclass.
            TransferThirdPartyAccountsDivisasProcess process = (TransferThirdPartyAccountsDivisasProcess) baseProcess;

            String[] emailTo = new String[]{process.getDestinationAccountEmail()};
            String subject = getString(R.string.subject_transfer_third_parties);
            String body = getString(R.string.email_detail_transfer_third_parties)
                    + getString(R.string.titular_account) + "\n"
                    + session.getLastLoggedCustomerInformation().getFullName() + "\n"
                    + getString(R.string.titular_account_destination) + "\n"
                    + process.getSelectedBeneficiary() + "\n"
                    + getString(R.string.account_destination) + "\n"
                    + BankAccountUtils.getFormattedAccount(process.getDestinationAccountIban(), 4, " ") + "\n"
                    + getString(R.string.amount_transfer) + "\n"
                    + Tools.formatAmount(process.getAmount(), Tools.getMainCurrencySymbolDiv(TransferThirdPartyAccountsDivisasProcess.getCurrency()))
                    + "\n";

            Tools.sendEmail(getBaseActivity(), null, emailTo, subject, body);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is checked against the request codes; any other result code goes to
        // the else branch.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TRANSFER_SENDING_DIALOG:
                    TransferThirdPartyAccountsDivisasProcess process = getProcess();
                    // The progress indicator is shown before the operation starts;
                    // onNotificationPosted hides it when a notification arrives.
                    showProgressIndicator();
                    process.invokeTransferSendingOperation();
                    break;
            }
        } else if (resultCode == 1780) {
            addButtons(false);
        }
    }

    /**
     * Opens contact creation prefilled with the selected beneficiary and the destination IBAN.
     */
    private void createContactWithParameters() {
        TransferThirdPartyAccountsDivisasProcess process = getProcess();

        OperationActivity.invokeCreateContactWithParameters(getActivity(), process
                .getSelectedBeneficiary(), process.getDestinationAccountIban());
    }

    /**
     * The notification is tied to this transfer through its source account id and transfer id.
     */
    private void sendOperationNotification() {
        TransferThirdPartyAccountsDivisasProcess process = getProcess();
        String sourceAccountId = process.getSourceAccountId();
        String transferId = process.getTransferId();
        OperationActivity.invokeCreateAccountTransferNotification(getActivity(), sourceAccountId, transferId);
    }

    @Override
    protected void onNotificationPosted(String name, Object data) {
        hideProgressIndicator();
        super.onNotificationPosted(name, data);
    }
}
