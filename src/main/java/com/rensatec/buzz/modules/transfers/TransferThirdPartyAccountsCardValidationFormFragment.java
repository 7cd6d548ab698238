/*
 * Builds the third-party transfer operation from the card-validation data stored in the process
 * and moves the user to the digital-key step. When accept is pressed, getThirdTransferOperation
 * copies accounts, beneficiary, email, amount, card fields and both keys from the process into a
 * new operation. That operation is set as the session's current operation before navigating, since
 * the next fragment receives only the process id. Unlike the foreign-currency form, no currency is
 * looked up here.
 */
package com.rensatec.buzz.modules.transfers;

import android.os.Bundle;
import android.view.View;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.modules.security.DigitalKeyTransferToThirdPartyFragment;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountThirdPartyTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.TransferThirdPartyAccountsProcess;

public class TransferThirdPartyAccountsCardValidationFormFragment
        extends CardValidationFormFragment<TransferThirdPartyAccountsProcess> {

    public static final String TAG = "com.rensatec.buzz.modules.transfers.TransferThirdPartyAccountsCardValidationFormFragment";

    /**
     * Delegates to the base class's generic factory with this class and the process id, which
     * getProcess later uses to resolve the process.
     */
    public static TransferThirdPartyAccountsCardValidationFormFragment newInstance(
            String processId) {
        return newInstance(TransferThirdPartyAccountsCardValidationFormFragment.class, processId);
    }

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
        TransferThirdPartyAccountsProcess process = getProcess();
        // Without a process nothing is built and no navigation happens, so the user stays on this
        // screen.
        if (process != null) {
            Session session = getSession();
            CreateAccountThirdPartyTransferXmlOperation transferToThirdParty =
                    getThirdTransferOperation(process);
            // The next fragment is given only the process id, so the operation must be placed in
            // the session first.
            session.setCurrentOperation(transferToThirdParty);
            navigateToFragment(DigitalKeyTransferToThirdPartyFragment.newInstance(process
                    .getId()));

        }
    }

    // ================================
    // Private Methods
    // ================================

    private CreateAccountThirdPartyTransferXmlOperation getThirdTransferOperation(
            TransferThirdPartyAccountsProcess process) {
        // Reads each value from the process at click time; the card data must already be held in
        // the process by this point.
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

        // The arguments are positional and must follow the operation constructor's order; card id
        // comes before the CVV code here, though the locals are read in the opposite order.
        return new CreateAccountThirdPartyTransferXmlOperation(toolBox,
                sourceAccountId, destinationAccountIban, selectedBeneficiary, selectedEmailBeneficiary,
                amount, cardId, codCvv, dateDue, specialKey, specialKeyPB);

    }
}
