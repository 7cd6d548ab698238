/*
 * Shows the confirmation screen for a foreign-currency third-party transfer. It adds the projected
 * source balance and the destination account to the base layout, and keeps a legal-information
 * item whose size is filled in later. When the view is created, the source account is found by
 * product id among the process's source accounts. Its balance minus the amount is shown with a
 * currency derived from its subfamily type code. A HEAD response notification for the configured
 * legal terms URL updates that item with the content size. Accept records a step-2 tracing action
 * and moves on to the special-key step.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl04Item;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.security.SpecialKeyTransferToThirdPartyDivisasFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferThirdPartyAccountsDivisasProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.HttpResponse;

import java.util.ArrayList;
import java.util.List;

public class TransferThirdPartyAccountsConfirmationDivisasFragment
        extends TransferConfirmationDivisaFragment<TransferThirdPartyAccountsDivisasProcess> {

    public static final String TAG = "com.rensatec.buzz.modules.transfers.TransferThirdPartyAccountsConfirmationDivisasFragment";

    /**
     * Inflated in onViewCreated and kept so that onNotificationPosted can later set the content
     * size on it.
     */
    private View mdl04Item;

    /**
     * Trims the code before looking up its symbol, so moneda must not be null.
     */
    public String getComissionCurrency(String moneda) {
        return Tools.getMainCurrencySymbolDiv(moneda.trim());
    }

    // ================================
    // Creator
    // ================================

    public static TransferThirdPartyAccountsConfirmationDivisasFragment newInstance(
            String processId) {
        // Uses the base class's generic factory so the process can be resolved from the given id.
        return newInstance(TransferThirdPartyAccountsConfirmationDivisasFragment.class, processId);
    }

    // ================================
    // Fragment Lifecycle
    // ================================

    @Override
    public void onResume() {
        super.onResume();
        // On every resume, sends this fixed screen path in this order together with the session
        // for tracing.
        Session session = getSession();
        ArrayList<String> path = new ArrayList<String>();
        path.add("inicio");
        path.add("login");
        path.add("cuentas");
        path.add("operaciones");
        path.add("pago a tarjetas terceros");
        path.add("datos");
        ToolsTracing.sendDate(path, session);
    }

    // ================================
    // Fragment Listener
    // ================================

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getActivity();
        // Must be inflated here, before any notification arrives, because onNotificationPosted
        // writes into this view.
        mdl04Item = Mdl04Item.inflateView(context, otherInformationLinearLayout);

        // Stays null when the process has no source account id or no source account list, and is
        // then passed on as null.
        String currencyO = null;
        // We update the fragment UI with the content of the passed process
        TransferThirdPartyAccountsDivisasProcess process = getProcess();

        if (process != null) {

            // Defaults to 0, which is what is shown when the source account cannot be looked up.
            double amountOriginAfter = 0;
            List<BankAccount> bankAccountList = process.getSourceAccounts();
            // Try to get the source account object,so we can obtain its balance.
            if (!TextUtils.isEmpty(process.getSourceAccountId()) && bankAccountList != null) {
                BankAccount bankAccountOrigin = getBankAccountFromList(
                        process.getSourceAccountId(), bankAccountList);
                // Then we compute the balance after the transference
                amountOriginAfter = bankAccountOrigin.getAvailableBalance() - process.getAmount();
                // The source account's subfamily type code serves as the currency for the
                // displayed balance.
                currencyO = bankAccountOrigin.getSubfamilyTypeCode();
            }

            View view01 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            // The currency argument comes from the source account, so the shown balance uses the
            // origin account's currency.
            LstDat01Item.setVariableTitleDecimalValue(view01,
                    getString(R.string.amount_origin_after), amountOriginAfter,
                    process.getComissionCurrency(currencyO));
            // Index 0 puts the projected balance first in the layout.
            otherInformationLinearLayout.addView(view01, 0);

            View lstDat01Item = LstDat01Item.inflateView(getActivity(),
                    otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(lstDat01Item,
                    getString(R.string.destination_account),
                    BankAccountUtils.getFormattedAccount(process.getDestinationAccountIban(), 4,
                            " "));
            // Index 1 places the destination account directly below the balance row added above,
            // so these two inserts must run in this order.
            otherInformationLinearLayout.addView(lstDat01Item, 1);

        }
    }

    // ================================
    // Private Methods
    // ================================
    /**
     * This method gets a bankAccount instance from an accountId
     */
    private BankAccount getBankAccountFromList(String suppAccountID, List<BankAccount> bankAccounts) {
        // Scans the whole list without stopping early, so when several accounts share the product
        // id, the last match wins. It returns null for an empty list or when nothing matches.
        BankAccount bankAccount = null;
        BankAccount bankAccountTemp = null;
        int numAccounts = bankAccounts.size();
        if (numAccounts > 0) {
            for (int i = 0; i < numAccounts; i++) {
                bankAccountTemp = bankAccounts.get(i);
                // getProductId is called on each entry and must not be null; the comparison is
                // exact and case-sensitive.
                if (bankAccountTemp.getProductId().equals(suppAccountID)) {
                    bankAccount = bankAccountTemp;
                }
            }
        }
        return bankAccount;
    }

    // ================================
    // Notification Listener
    // ================================

    @Override
    protected void onNotificationPosted(String notification, Object object) {
        // The base handling runs first, and only the legal-information HEAD result is handled
        // further here.
        super.onNotificationPosted(notification, object);
        // We try to retrieve the HEAD request to update the download content
        // size
        if ("retrieveLegalInfoUrlHead".equals(notification)
                && (object instanceof XmlHttpClient.OperationInformation)) {
            XmlHttpClient.OperationInformation operationInformation = (XmlHttpClient.OperationInformation) object;
            String url = operationInformation.getUrl();
            HttpResponse httpResponse = operationInformation.getServerResponse();
            // A missing or failed response leaves the size item unchanged.
            if (httpResponse != null && !httpResponse.hasError()) {
                HttpResponse.HttpHeader contentLengthHeader = httpResponse
                        .getResponseHeader("Content-Length");

                if (contentLengthHeader != null) {
                    String contentLengthValue = contentLengthHeader.getValue();
                    // The size is applied only when the response belongs to the first URL
                    // configured under "client" and "LOPD.conditionalTerms"; HEAD results for
                    // other URLs are ignored.
                    String legalInfoTermsUrlsList = Tools.getFirstUrlOfUrlList(getSession(),
                            "client", "LOPD.conditionalTerms");
                    if (!TextUtils.isEmpty(legalInfoTermsUrlsList)
                            && legalInfoTermsUrlsList.equals(url)
                            && !TextUtils.isEmpty(contentLengthValue)) {
                        // A non-numeric header such as "abc" makes parseInt throw; the error is
                        // logged and the item keeps its previous size. A value such as "20480" is
                        // parsed to 20480 before conversion.
                        try {
                            int contentLengthInteger = Integer.parseInt(contentLengthValue);
                            int contentLengthInKb = Tools.getSizeInKB(contentLengthInteger);
                            Mdl04Item.setContentSize(mdl04Item, contentLengthInKb);
                        } catch (Throwable throwable) {
                            Tools.logThrowable(TAG, throwable);
                        }
                    }
                }
            }
        }
    }

    // ================================
    // Abstract Methods
    // ================================

    @Override
    protected void onAcceptButtonClick() {
        // Only the process id is needed here, so the base process type is enough.
        BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            // Records step 2 of the operation flow before leaving the screen, so the tracing
            // action is sent only when a process exists.
            ToolsTracing
                    .sendOperationStepAction(
                            2,
                            "paso2:confirmacion datos a cuentas de otros clientes bbva",
                            "operaciones;operaciones:transferencia+a cuentas de otros clientes bbva");
            navigateToFragment(SpecialKeyTransferToThirdPartyDivisasFragment.newInstance(getProcess()
                    .getId()));
        }
    }

}
