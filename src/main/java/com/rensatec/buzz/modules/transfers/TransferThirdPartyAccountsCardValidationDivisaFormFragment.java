/*
 * Builds the foreign-currency third-party transfer operation from the card-validation data
 * gathered in the process, then moves the user to the digital-key step. When accept is pressed,
 * getThirdTransferOperation reads accounts, beneficiary, amount, card fields and keys from the
 * process. It also looks up the source account in the session's account list so that account's
 * subfamily type code can be passed to the operation as its currency. The built operation is
 * stored as the session's current operation before navigating, because the next fragment receives
 * only the process id.
 */
package com.rensatec.buzz.modules.transfers;

import android.os.Bundle;
import android.view.View;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.modules.security.DigitalKeyTransferToThirdPartyDivisasFragment;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountThirdPartyTransferDivisasXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.TransferThirdPartyAccountsDivisasProcess;

import java.util.List;

public class TransferThirdPartyAccountsCardValidationDivisaFormFragment
        extends CardValidationFormFragmentDivisas<TransferThirdPartyAccountsDivisasProcess> {

    public static final String TAG = "com.rensatec.buzz.modules.transfers.TransferThirdPartyAccountsCardValidationDivisaFormFragment";

    /**
     * Delegates to the base class's generic factory with this class and the process id, so
     * getProcess can later resolve the process this fragment works on.
     */
    public static TransferThirdPartyAccountsCardValidationDivisaFormFragment newInstance(
            String processId) {
        return newInstance(TransferThirdPartyAccountsCardValidationDivisaFormFragment.class,
                processId);
    }

    /**
     * Overwritten each time getThirdTransferOperation runs: it holds the source account's
     * subfamily type code, or null when the session, its account list or a matching account is
     * missing.
     */
    public String currencyD;

    @Override
    public void onResume() {
        super.onResume();

    }

    // ================================
    // Fragment Listener
    // ================================

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    protected void onAcceptButtonClick() {
        // We navigate to the process previously passed to the fragment
        TransferThirdPartyAccountsDivisasProcess process = getProcess();
        // With no process there is nothing to build, so the click does nothing and the user stays
        // on this screen.
        if (process != null) {
            Session session = getSession();
            CreateAccountThirdPartyTransferDivisasXmlOperation transferToThirdParty =
                    getThirdTransferOperation(process);
            // Only the process id is passed to the next fragment, so the operation is handed over
            // through the session and must be set before navigating.
            session.setCurrentOperation(transferToThirdParty);
            navigateToFragment(DigitalKeyTransferToThirdPartyDivisasFragment.newInstance(process
                    .getId()));

        }
    }

    // ================================
    // Private Methods
    // ================================

    private CreateAccountThirdPartyTransferDivisasXmlOperation getThirdTransferOperation(
            TransferThirdPartyAccountsDivisasProcess process) {
        // Every value below is copied from the process as it stands at click time, so the card
        // data must already be held in the process.
        ToolBox toolBox = getToolBox();

        String sourceAccountId = process.getSourceAccountId();

        String destinationAccountIban = process.getDestinationAccountIban();
        String selectedBeneficiary = process.getSelectedBeneficiary();
        Double amount = process.getAmount();
        String selectedEmailBeneficiary = process.getDestinationAccountEmail();

        String codCvv = process.getCodCvv();
        String cardId = process.getCardId();
        String dateDue = process.getDateDueCard();
        String specialKey = process.getSpecialKey();
        String specialKeyPB = process.getSpecialKeyPB();

        Session session = this.getSession();
        // Each link of the lookup (session, account list, account) may be absent; any gap simply
        // leaves the currency null.
        BankAccountList bankAccountList = null;

        if (session != null) {
            bankAccountList = session.getBankAccountList();
        }


        BankAccount sourceAccount = null;
        if (bankAccountList != null) {
            sourceAccount = bankAccountList.getAccountFromAccountIdentifier(sourceAccountId);
        }

        // For example, a source account with subfamily type code "X" gives currencyD "X"; no
        // matching account gives null, which is still passed to the operation.
        currencyD = (sourceAccount != null) ? sourceAccount.getSubfamilyTypeCode() : null;

        // The arguments are positional, so their order must match the operation's constructor; the
        // currency code comes last.
        return new CreateAccountThirdPartyTransferDivisasXmlOperation(toolBox,
                sourceAccountId, destinationAccountIban, selectedBeneficiary, selectedEmailBeneficiary,
                amount, cardId, codCvv, dateDue, specialKey, specialKeyPB, currencyD);

    }
}
