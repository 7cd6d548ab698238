/*
 * Runs the confirmation step for paying a card held at another bank. When the view is created it
 * fills the transaction header and the origin/holder panel. It also fills a details list with the
 * bank name, formatted card number, masked CVV, holder name, holder id and description taken from
 * the PaymentOtherBanksCardProcess. Accepting traces the step and moves to the special key screen
 * with the same process id, and completing the confirmation moves to the summary. A posted
 * response for the legal-info URL supplies a Content-Length, which is shown as a size in KB on the
 * kept Mdl04Item view.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl04Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl22Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.BankUtils;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.security.SpecialKeyPaymentExternalCardFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.PaymentOtherBanksCardProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.HttpResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PaymentOtherBanksCardConfirmationFragment extends TransferConfirmationFragment<PaymentOtherBanksCardProcess> {

    /**
     * Used as the log tag when reading the legal terms size fails.
     */
    public static final String TAG = "com.rensatec.buzz.modules.transfers.PaymentOtherBanksCardConfirmationFragment";

    /**
     * Bound by the ViewById annotation to the header view in the layout; pnl22Item below is bound
     * the same way.
     */
    @ViewById(R.id.transactionItem)
    private View transactionItem;

    @ViewById(R.id.pnl22Item)
    private View pnl22Item;

    /**
     * Kept so onNotificationPosted can later set the legal document size on it; it is assigned in
     * onViewCreated.
     */
    private View mdl04Item;

    /**
     * The day format is the shared Tools instance; the month format is a ShortMonthDateFormat
     * owned by this fragment.
     */
    private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
    private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

    public static PaymentOtherBanksCardConfirmationFragment newInstance(String processId) {

        return newInstance(PaymentOtherBanksCardConfirmationFragment.class, processId);
    }

    /**
     * On every resume, sends the breadcrumb path from start through login, accounts and operations
     * to this payment's data step, together with the session.
     */
    @Override
    public void onResume() {
        super.onResume();

        Session session = getSession();

        ArrayList<String> traceables = new ArrayList<>();
        traceables.add("inicio");
        traceables.add("login");
        traceables.add("cuentas");
        traceables.add("operaciones");
        traceables.add("pago tarjetas otros bancos");
        traceables.add("datos");

        ToolsTracing.sendDate(traceables, session);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getActivity();
        mdl04Item = Mdl04Item.inflateView(context, otherInformationLinearLayout);

        BaseTransferOperationProcess baseProcess = getProcess();

        // Only a PaymentOtherBanksCardProcess fills the screen; any other process, or null, leaves
        // the inflated layout as it is.
        if (baseProcess instanceof PaymentOtherBanksCardProcess) {
            PaymentOtherBanksCardProcess process = (PaymentOtherBanksCardProcess) baseProcess;

            TransactionItem.setData(
                    transactionItem, simpleDateFormatDay, simpleDateFormatMonth,
                    Tools.newDate(),
                    getTitle(),
                    process.getSubtitleMovement(),
                    process.getAmount(),
                    Tools.getMainCurrencySymbol(), false);

            Pnl22Item.setData(
                    pnl22Item, getSession(), process.getOriginDrawable(), process.getDestinationDrawable(),
                    process.getOriginTitle(), process.getHolderName());

            // Cleared after the header and panel are set, so the six detail rows are appended in
            // order and not repeated when the view is recreated.
            otherInformationLinearLayout.removeAllViews();

            BankAccount bankAccountOrigin = getBankAccountFromList(
                    process.getSourceAccountId(), process.getSourceAccounts());

            BankAccountUtils.getFriendlyName(bankAccountOrigin);

            ToolBox toolBox = getToolBox();

            String bankcode = process.getSelectedBank();
            // The chosen bank code is turned into a display name through the tool box.
            String bankname = BankUtils.getBankName(bankcode,toolBox);

            String cardNumber = process.getCardNumber();
            String cvv = process.getCvv();
            String holderName = process.getHolderName();
            String identityCardHolder = process.getIdentityCardComplete();
            String description = process.getSubject();

            View view1 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(view1, getString(R.string.bank), bankname);
            otherInformationLinearLayout.addView(view1);

            View view2 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(view2, getString(R.string.card_number), CardUtils.formatCleanPANNumberNew(cardNumber));
            otherInformationLinearLayout.addView(view2);

            View view3 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            // replaceAll takes a regex, so "." matches every character and the CVV is fully
            // masked: "123" shows as "***".
            LstDat01Item.setVariableTitleVariableValue(view3, getString(R.string.cvv), cvv.replaceAll(".", "*"));
            otherInformationLinearLayout.addView(view3);

            View view4 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(view4, getString(R.string.holder_name), holderName);
            otherInformationLinearLayout.addView(view4);

            View view5 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(view5, getString(R.string.identity_card_holder), identityCardHolder);
            otherInformationLinearLayout.addView(view5);

            View view6 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            // Unlike the other rows, the description row also receives the window manager.
            LstDat01Item.setVariableTitleVariableValue(view6, getString(R.string.description), description, getBaseActivity().getWindowManager());
            otherInformationLinearLayout.addView(view6);
        }
    }

    /**
     * Scans every account and returns the last one whose product id equals sourceAccountId, or
     * null when none match or the list is empty; a null product id in the list would throw.
     */
    private BankAccount getBankAccountFromList(String sourceAccountId,
                                                      List<BankAccount> bankAccounts) {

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
    protected void onNotificationPosted(String operationId, Object operationResult) {

        // The base class handles every notification first.
        super.onNotificationPosted(operationId, operationResult);

        if ("retrieveLegalInfoUrlHead".equals(operationId)) {

            if (operationResult instanceof XmlHttpClient.OperationInformation) {

                XmlHttpClient.OperationInformation operation = (XmlHttpClient.OperationInformation) operationResult;

                String url = operation.getUrl();
                HttpResponse response = operation.getServerResponse();

                // Continues only for a response without error that carries a Content-Length
                // header.
                if (response != null && !response.hasError()) {

                    HttpResponse.HttpHeader contentSizeHeader = response.getResponseHeader("Content-Length");

                    if (contentSizeHeader != null) {
                        String contentLengthInString = contentSizeHeader.getValue();

                        String lopdUrl = Tools.getFirstUrlOfUrlList(getSession(), "client", "LOPD.conditionalTerms");

                        // The size is applied only when the responding URL equals the first
                        // configured LOPD conditional-terms URL and the header has text, so
                        // responses for other URLs are ignored.
                        if (!TextUtils.isEmpty(lopdUrl) && lopdUrl.equals(url) && !TextUtils.isEmpty(contentLengthInString)) {
                            // A non-numeric header makes parseInt throw; the error is logged and
                            // the shown size stays unchanged.
                            try {
                                int contentLength = Integer.parseInt(contentLengthInString);

                                contentLength = Tools.getSizeInKB(contentLength);

                                Mdl04Item.setContentSize(mdl04Item, contentLength);

                            } catch (Throwable throwable) {
                                Tools.logThrowable(TAG, throwable);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onAcceptButtonClick() {
        // Traces the confirmation as step 2 before navigating.
        ToolsTracing.sendOperationStepAction(
                2, "paso2:confirmacion datos tarjeta a otros bancos",
                "operaciones;operaciones:pagos+tarjeta a otros bancos");

        doInvokeConfirmationProcedure();
    }

    /**
     * Navigates to the special key screen only when both a process and a session exist, passing
     * the process id so that screen works on the same process.
     */
    private void doInvokeConfirmationProcedure() {

        BaseTransferOperationProcess process = getProcess();
        Session session = getSession();

        if (process != null && session != null && process != null) {
            navigateToFragment(SpecialKeyPaymentExternalCardFragment.newInstance(process.getId()));
        }
    }

    /**
     * Returns false when there is no process; otherwise the process decides.
     */
    private boolean requiresAccountsContactsRetrieval() {
        BaseTransferOperationProcess process = getProcess();

        return process != null && process.requiresAccountsContactsRetrieval();
    }

    /**
     * Acts only for a PaymentOtherBanksCardProcess, and only when a session exists.
     */
    private void updateProcessDataFromRetrieveContacts() {
        BaseTransferOperationProcess baseProcess = getProcess();

        if (baseProcess instanceof PaymentOtherBanksCardProcess) {

            PaymentOtherBanksCardProcess process = (PaymentOtherBanksCardProcess) baseProcess;

            Session session = getSession();

            if (session != null) {
                session.getAccountsContactsList();
            }
        }
    }

    @Override
    protected void onCompleteConfirmationOperation() {

        // end operation, go to the summary
        BaseTransferOperationProcess process = getProcess();

        // The summary fragment is created with the same process id, so it reads the completed
        // process.
        if (process != null) {
            navigateToFragment(PaymentOtherBanksCardSummaryFragment.newInstance(process.getId()));
        }
    }

    /**
     * Supplies the header title that onViewCreated passes to TransactionItem.setData.
     */
    public String getTitle() {
        return getString(R.string.payment_card);
    }
}
