/*
 * Confirmation step for a transfer between the customer's own accounts where each account has its
 * own currency. Above the parent's rows it inserts the source balance after the transfer, the
 * destination title and the destination balance after it, each balance labelled with a currency
 * looked up from that account's subfamily type code. Accept records step 2 and opens the
 * special-key fragment. When the confirmation operation completes, the screen moves to the divisas
 * summary fragment. All of these use the same process id.
 */
package com.rensatec.buzz.modules.transfers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.modules.security.SpecialKeyTransferToOwnAccountsDivisasFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToOwnAccountsDivisasProcess;

import java.util.ArrayList;
import java.util.List;

public class TransferToOwnAccountsConfirmationDivisasFragment extends TransferConfirmationDivisaFragment<TransferToOwnAccountsDivisasProcess> {

    public static TransferToOwnAccountsConfirmationDivisasFragment newInstance(final String identifier) {
        return newInstance(TransferToOwnAccountsConfirmationDivisasFragment.class, identifier);
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        BaseTransferOperationProcess transferOperationProcess = getProcess();
        if (transferOperationProcess != null) {
            // The summary fragment receives this process's id, so it works on the same transfer
            // state.
            navigateToFragment(TransferToOwnAccountsDivisasSummaryFragment.newInstance(transferOperationProcess.getId()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final Session session = getSession();

        // Analytics path sent on every resume. It is the same path the non-divisas confirmation
        // screen sends.
        ArrayList<String> path = new ArrayList<>();
        path.add("inicio");
        path.add("login");
        path.add("cuentas");
        path.add("operaciones");
        path.add("transferencia propias banco");
        path.add("datos");

        ToolsTracing.sendDate(path, session);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TransferToOwnAccountsDivisasProcess process = getProcess();
        // Balances stay 0.0 and currencies stay null when the account id is empty or its list is
        // null.
        double originAmountAfter = 0.0;
        double destinationAmountAfter = 0.0;
        String originCurrency = null;
        String destinationCurrency = null;
        List<BankAccount> sourceBankAccountList = process.getSourceAccounts();
        List<BankAccount> destinyBankAccountList = process.getDestinationAccounts();

        if (!TextUtils.isEmpty(process.getSourceAccountId()) && sourceBankAccountList != null) {
            BankAccount bankAccountOrigin = getBankAccountFromList(process.getSourceAccountId(), sourceBankAccountList);
            // Projected source balance; with 1000.00 available and an amount of 250.00, the row
            // shows 750.00.
            originAmountAfter = bankAccountOrigin.getAvailableBalance() - process.getAmount();
            // The account's subfamily type code is what getComissionCurrency receives to choose
            // the row's currency label.
            originCurrency = bankAccountOrigin.getSubfamilyTypeCode();
        }

        if (!TextUtils.isEmpty(process.getDestinationAccountId()) && destinyBankAccountList != null) {
            BankAccount bankAccountDestination = getBankAccountFromList(process.getDestinationAccountId(), destinyBankAccountList);
            // The destination balance rises by the same amount; 500.00 available plus 250.00 shows
            // 750.00.
            destinationAmountAfter = bankAccountDestination.getAvailableBalance() + process.getAmount();
            destinationCurrency = bankAccountDestination.getSubfamilyTypeCode();
        }

        View view01 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleDecimalValue(view01, getString(R.string.amount_origin_after),
                originAmountAfter, process.getComissionCurrency(originCurrency));
        // Insert positions 0, 1 and 2 put these three rows, in this order, ahead of any rows
        // already in the layout.
        otherInformationLinearLayout.addView(view01, 0);

        View view02 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(view02, getString(R.string.destination_account), process.getDestinationTitle());
        otherInformationLinearLayout.addView(view02, 1);

        View view03 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleDecimalValue(view03, getString(R.string.amount_destination_account),
                destinationAmountAfter, process.getComissionCurrency(destinationCurrency));
        otherInformationLinearLayout.addView(view03, 2);
    }

    /**
     * Linear scan by product id that returns the last matching account, or null when none match or
     * the list is empty. The list must not be null, and each account's product id is compared with
     * equals.
     */
    private BankAccount getBankAccountFromList(final String productId, final List<BankAccount> bankAccounts) {
        BankAccount result = null;
        int accountsSize = bankAccounts.size();

        if (accountsSize > 0) {
            for (int i = 0; i < accountsSize; i++) {
                BankAccount bankAccountTemp = bankAccounts.get(i);
                if (bankAccountTemp.getProductId().equals(productId)) {
                    result = bankAccountTemp;
                }
            }
        }

        return result;
    }

    @Override
    protected void onAcceptButtonClick() {
        BaseTransferOperationProcess transferOperationProcess = getProcess();
        if (transferOperationProcess != null) {
            // Reports step 2 of the own-accounts funnel before moving on to key entry.
            ToolsTracing.sendOperationStepAction(2,
                    "paso2:confirmacion datos entre mis cuentas",
                    "operaciones;operaciones:transferencia+entre mis cuentas");
            navigateToFragment(SpecialKeyTransferToOwnAccountsDivisasFragment.newInstance(getProcess().getId()));
        }
    }
}
