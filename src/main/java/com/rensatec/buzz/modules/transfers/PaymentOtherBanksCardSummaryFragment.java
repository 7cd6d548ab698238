/*
 * Shows the final summary screen of a card payment to another bank and offers follow-up actions on
 * it. When the view is created, it fills a transaction header, an origin/destination panel and a
 * list of detail rows from the payment process: bank, formatted card number, masked CVV, holder,
 * holder ID and description. A button group offers "send detail" by e-mail and, when allowed, "add
 * frequent". That second button starts a separate operation whose return rebuilds the buttons.
 * Send-result notifications are parsed and handed to the inherited response handling.
 */
package com.rensatec.buzz.modules.transfers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl22Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.BankUtils;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.frequents.AddFrequentPaymentExternalCardFormFragment;
import com.rensatec.buzz.modules.frequents.processes.AddFrequentPaymentExternalCardProcess;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountTransferSendingJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.PaymentOtherBanksCardProcess;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class PaymentOtherBanksCardSummaryFragment extends TransferSummaryFragment<PaymentOtherBanksCardProcess>
        implements View.OnClickListener {

    /**
     * Checked in onActivityResult only when the result is RESULT_OK.
     */
    public static final int REQUEST_CODE_TRANSFER_SENDING_DIALOG = 0;

    /**
     * Kept as a field and cleared on each addButtons call, so a rebuild after the add-frequent
     * flow replaces the buttons instead of appending to them.
     */
    private List<ButtonGroupsComponent.ButtonDefinition> buttonDefinitions01 = new ArrayList<ButtonGroupsComponent.ButtonDefinition>();	// is set in addButtons

    /**
     * Delegates to the inherited generic factory, passing this class and the process id.
     */
    public static PaymentOtherBanksCardSummaryFragment newInstance(String processId) {
        return newInstance(PaymentOtherBanksCardSummaryFragment.class, processId);
    }

    @Override
    public void onResume() {
        super.onResume();
        final Session session = getSession();
        final ArrayList<String> path = new ArrayList<String>();
        path.add("inicio");
        path.add("login");
        path.add("cuentas");
        path.add("operaciones");
        path.add("pago tarjetas otros bancos");
        path.add("datos");
        path.add("confirm");
        ToolsTracing.sendDate(path, session);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final Session session = getSession();
        final BaseTransferOperationProcess baseProcess = getProcess();
        PaymentOtherBanksCardProcess process = (PaymentOtherBanksCardProcess) baseProcess;
        process.setTitleOperation(getString(R.string.payment_card_success));
        super.onViewCreated(view, savedInstanceState);
        if (baseProcess instanceof PaymentOtherBanksCardProcess) {

            // transactionItem
            TransactionItem.setData(
                    transactionItem,
                    simpleDateFormatDay,
                    simpleDateFormatMonth,
                    Tools.newDate(),
                    getTitle(),
                    process.getSubtitleMovement(),
                    process.getAmount(),
                    Tools.getMainCurrencySymbol(),
                    false
            );

            // Pnl22Item
            Pnl22Item.setData(
                    pnl22Item,
                    getSession(),
                    process.getOriginDrawable(),
                    process.getDestinationDrawable(),

                    process.getOriginTitle(),
                    process.getHolderName()
            );

            // Clears any rows left from a previous view creation so the detail rows are not added
            // twice.
            otherInformationLinearLayout.removeAllViews();

            BankAccount bankAccountOrigin = getBankAccountFromList(process.getSourceAccountId(), process.getSourceAccounts());
            BankAccountUtils.getFriendlyName(bankAccountOrigin);

            ToolBox toolBox = getToolBox();
            // The bank code from the process is turned into a display name through the toolbox.
            String bankcode = process.getSelectedBank();
            String bankname = BankUtils.getBankName(bankcode, toolBox);
            String cardNumber = process.getCardNumber();
            String cvv = process.getCvv();
            String holderName = process.getHolderName();
            String identityCardHolder = process.getIdentityCardComplete();
            String description = process.getSubject();

            //Banco
            View view02 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(view02, getString(R.string.bank), bankname);
            otherInformationLinearLayout.addView(view02);

            //Numero Tarjeta
            View v02 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            // Only the screen shows the formatted number; the e-mail body shows only the last four digits.
            LstDat01Item.setVariableTitleVariableValue(v02, getString(R.string.card_number), CardUtils.formatCleanPANNumberNew(cardNumber));
            otherInformationLinearLayout.addView(v02);

            //cvv
            View vC22 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            // replaceAll treats "." as a regex matching any character, so each character becomes
            // '*'. For example, "123" is shown as "***". The CVV must not be null here.
            LstDat01Item.setVariableTitleVariableValue(vC22, getString(R.string.cvv), cvv.replaceAll(".", "*"));
            otherInformationLinearLayout.addView(vC22);

            //holdername
            View v03 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(v03, getString(R.string.holder_name), holderName);
            otherInformationLinearLayout.addView(v03);

            //cedula holder
            View vC12 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(vC12, getString(R.string.identity_card_holder), identityCardHolder);
            otherInformationLinearLayout.addView(vC12);

            //item description dat01

            View vC = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            // Only the description row passes the window manager, using the overload that takes
            // it.
            LstDat01Item.setVariableTitleVariableValue(vC, getString(R.string.description), description, getBaseActivity().getWindowManager());
            otherInformationLinearLayout.addView(vC);


            // The add-frequent option is offered only when a session exists and it holds a logged
            // customer's information. Otherwise no button group is set at all.
            if (session != null) {
                CustomerInformation cusInfo = session.getLastLoggedCustomerInformation();
                if (cusInfo != null) {
                    addButtons(true);
                }
            }

            // Reports this as step 7 of the card-payment-to-other-banks flow.
            ToolsTracing.sendOperationStepAction(7, "operacion realizada", "operaciones;operaciones:pagos+tarjeta a otros bancos");
        }
    }

    /**
     * The add-frequent button is added first, and only if the payment is not already a frequent
     * one, canAddFrequent is true and Constants.ENABLE_FREQUENTS is on. The send-detail button is
     * always added last. So the group holds one or two buttons.
     */
    private void addButtons(boolean canAddFrequent) {
        final PaymentOtherBanksCardProcess process = getProcess();
        buttonDefinitions01.clear();
        // Specific buttons
        if(!process.isFrequent() && canAddFrequent) {
            if (Constants.ENABLE_FREQUENTS) {
                ButtonGroupsComponent.ButtonDefinition definition02 = new ButtonGroupsComponent.ButtonDefinition(
                        R.id.addFrequentPaymentOtherBanksCard,
                        this,
                        getString(R.string.add_frequent),
                        R.drawable.icn_t_iconlib_f21_b1);
                buttonDefinitions01.add(definition02);
            }
        }
        ButtonGroupsComponent.ButtonDefinition definition01 = new ButtonGroupsComponent.ButtonDefinition(
                R.id.sendByEmailButton,
                this,
                getString(R.string.send_detail),
                R.drawable.icn_t_iconlib_m06_b1);
        buttonDefinitions01.add(definition01);
        ButtonGroupsComponent.setData(buttonGroupsLayout, buttonDefinitions01);
    }

    @Override
    protected BankAccount getBankAccountFromList(String sourceAccountId, List<BankAccount> bankAccounts) {
        BankAccount bankAccount = null;
        int accountsSize = bankAccounts.size();
        if (accountsSize > 0) {
            for (int i = 0; i < accountsSize; i++) {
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
        // The superclass handles the click first, then this method dispatches on the view id. Ids
        // not listed here are left to the superclass alone.
        super.onClick(view);
        final int viewId = view.getId();
        if (viewId == R.id.sendByEmailButton) {
            // Send by email button
            doInvokeMailSending();
            traceUserInteraction("appStandaloneSendReceiptEmail");
        }
        else if (viewId == R.id.addRecipient) {
            createContactWithParameters();
        }
        else if (viewId == R.id.sendNotificationButton) {
            sendOperationNotification();
        }
        else if (viewId == R.id.addFrequentPaymentOtherBanksCard) {
            ToolsTracing.sendFrecuenteAction();
            invokeAddFrequentPaymentOtherBanksCardOperation();
        }

    }

    /**
     * Builds a plain-text receipt: customer name, masked card number, holder name and amount
     * formatted with "Bs.". The CVV is not included. Needs a logged customer in the session,
     * because getFullName is called on it without a null check.
     */
    private void doInvokeMailSending() {
        // The process is cast to the concrete card-payment type to reach the card and holder
        // getters. The null check only guards a missing process.
        final BaseTransferOperationProcess baseTransferProcess = (BaseTransferOperationProcess) getProcess();
        if (baseTransferProcess != null) {
            ToolBox toolBox = getToolBox();
            Session session = toolBox.getSession();
            PaymentOtherBanksCardProcess process = (PaymentOtherBanksCardProcess)baseTransferProcess;
            StringBuilder message = new StringBuilder();
            message.append(getString(R.string.email_detail_payment_other_bank_card));
            message.append(getString(R.string.titular_account)).append("\n");
            message.append(session.getLastLoggedCustomerInformation().getFullName()).append("\n");

            message.append(getString(R.string.card_number)).append(":\n").append(maskCardNumber(process.getCardNumber())).append("\n");
            message.append(getString(R.string.holder_name)).append(":\n").append(process.getHolderName()).append("\n");

            message.append(getString(R.string.amount_transfer)).append("\n").append(Tools.formatAmount(process.getAmount(),"Bs.")).append("\n");



            // The subject comes from the payment_card_other_banks_operation string and the body is
            // the text built above.
            Tools.sendEmail(getBaseActivity(), null, null, getString(R.string.payment_card_other_banks_operation), message.toString());
        }

    }

    /**
     * Replaces every character except the last four with '*'. For example, "12345678" becomes
     * "****5678". Null or strings of four characters or fewer are returned unchanged.
     */
    private static String maskCardNumber(String cardNumber) {
        if (cardNumber == null || cardNumber.length() <= 4) {
            return cardNumber;
        }
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < cardNumber.length() - 4; i++) {
            masked.append('*');
        }
        masked.append(cardNumber.substring(cardNumber.length() - 4));
        return masked.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is checked first, so the 1780 branch is reached only for other result codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TRANSFER_SENDING_DIALOG:
                    final BaseTransferOperationProcess baseProcess = getProcess();
                    if (baseProcess instanceof PaymentOtherBanksCardProcess) { }
                    break;
            }
        } else if (resultCode == 1780){
            // Back from the add-frequent operation: hide the add-frequent button
            addButtons(false);
        }
    }

    private void createContactWithParameters() {
        final BaseTransferOperationProcess p = getProcess();
        PaymentOtherBanksCardProcess process;
        if (p instanceof PaymentOtherBanksCardProcess) {
            process = (PaymentOtherBanksCardProcess)p;
        }
    }

    /**
     * Passes the source account id and the transfer id of this payment to OperationActivity to
     * start the notification flow.
     */
    private void sendOperationNotification() {
        BaseTransferOperationProcess baseProcess = getProcess();
        if (baseProcess instanceof PaymentOtherBanksCardProcess) {
            PaymentOtherBanksCardProcess process = (PaymentOtherBanksCardProcess)baseProcess;
            String sourceAccountId = process.getSourceAccountId();
            String transferId = process.getTransferId();
            OperationActivity.invokeCreateAccountTransferNotification(getActivity(), sourceAccountId, transferId);
        }
    }


    @Override
    protected void onNotificationPosted(String notification, Object info) {
        // The progress indicator is hidden for every notification, before any type check.
        hideProgressIndicator();
        // Only notifications for the account-transfer-sending operation are parsed here. The
        // parsed document must be that operation type for the response to be used.
        if (CreateAccountTransferSendingJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof CreateAccountTransferSendingJsonOperation) {
                CreateAccountTransferSendingJsonOperation response = (CreateAccountTransferSendingJsonOperation) document;
                // The current operation is reset with the response before processResponse handles
                // it. The empty Runnable means no extra step runs after processing.
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

        }
        // The superclass sees every notification, after this class's own handling.
        super.onNotificationPosted(notification, info);
    }


    /**
     * Returns the same string used as the process title in onViewCreated, and it is also shown as
     * the transaction item title.
     */
    public String getTitle() {
        return getString(R.string.payment_card_success);
    }


    private void invokeAddFrequentPaymentOtherBanksCardOperation() {
        PaymentOtherBanksCardProcess process = getProcess();
        String numTdc = process.getCardNumber();
        String numCtaDebitar = process.getSourceAccountId();
        String descripcion = process.getSubject();
        String titular = process.getHolderName();
        String cedula = process.getIdentityCardComplete();
        String cvvTdc = process.getCvv();
        String codBanco = process.getSelectedBank();
        Bundle bundle = new Bundle();
        // Copies card number, debit account, description, holder, holder ID, CVV and bank code
        // from this payment into a new add-frequent process. The form there starts pre-filled with
        // them.
        final AddFrequentPaymentExternalCardProcess process2 = AddFrequentPaymentExternalCardProcess.newInstance(
                getBaseActivity(),
                numTdc,
                numCtaDebitar,
                descripcion,
                titular,
                cedula,
                cvvTdc,
                codBanco
        );
        // The current process is advanced before the new activity starts.
        process.navigateToNextFragment(true);
        // Only the new process's id goes into the fragment bundle; the form fragment loads its
        // data through that id.
        AddFrequentPaymentExternalCardFormFragment.loadBundleFromArguments(bundle, process2.getId());
        Intent iOp = new Intent(getBaseActivity(), OperationActivity.class);
        iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", bundle);
        // The operation type is passed as the enum ordinal, so the receiving side must read it
        // against the same enum order.
        iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE", OperationActivity.OperationType.ADD_FREQUENT_PAYMENT_OTHER_BANKS_CARD.ordinal());
        // Request code 1780 is the same number that onActivityResult checks as a result code.
        this.startActivityForResult(iOp, 1780);
    }
}
