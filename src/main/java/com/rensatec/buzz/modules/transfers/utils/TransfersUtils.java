package com.rensatec.buzz.modules.transfers.utils;

import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.modules.transfers.operations.BaseCreateAccountExternalTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountExternalTransferTokenXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountExternalTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.TransferToOtherAccountsProcess;

/**
 * Clase utilitaria para manejo de las operaciones de transferencias a otras
 * cuentas
 * */
public class TransfersUtils {

    /**
     * Devuelve un objeto que hereda a {@link BaseCreateAccountExternalTransferXmlOperation} de acuerdo
     * al esquema de transacción (SMS o Token) y la existencia o no de CVV si la cuenta es TDC
     *
     * @param tools, herramientas de la aplicación
     * @param process, proceso que manja la operación
     * @param isToken, boolean que determina si la transacción es por SMS o por Token
     * @param haveCVV, boolean que determina si la cuenta externa tiene CVV en el caso de TDC
     * */
    public static BaseCreateAccountExternalTransferXmlOperation getAccountExtTransferOperation (ToolBox tools, TransferToOtherAccountsProcess process, boolean isToken, boolean haveCVV) {

        // Starts as null, but every branch below assigns it, so the method never returns null.
        BaseCreateAccountExternalTransferXmlOperation operation = null;
        // All values are read from the process up front, including the card id, CVV and due date
        // that only the token-with-CVV branch uses.
        final String sourceAccount = process.getSourceAccountId();
        final String destinationAccount = process.getDestinationAccountIban();
        final String beneficiaryDocument = process.getIdentityCardComplete();
        final Double amount = process.getAmount();
        final String subject = process.getSubject();
        final String specialKey = process.getSpecialKey();
        final String emailBeneficiary = process.getSelectedEmailBeneficiary();
        final String beneficiary = process.getSelectedBeneficiary();
        final String codCvv = process.getCodCvv();
        final String cardId = process.getCardId();
        final String dateDue = process.getDateDueCard();

        // The inner else pairs with "if (haveCVV)", so haveCVV matters only when isToken is true.
        // The SMS operation gets the special key. Both token operations get an empty string in
        // that position instead.
        if (!isToken)
            operation = new CreateAccountExternalTransferXmlOperation(tools, sourceAccount, destinationAccount, beneficiary, beneficiaryDocument, emailBeneficiary, amount, subject, specialKey);
        else
            if (haveCVV)
                operation = new CreateAccountExternalTransferTokenXmlOperation(tools, sourceAccount, destinationAccount, beneficiary, beneficiaryDocument, emailBeneficiary, amount, subject, "", cardId, codCvv, dateDue);
        else
                operation = new CreateAccountExternalTransferTokenXmlOperation(tools, sourceAccount, destinationAccount, beneficiary, beneficiaryDocument, emailBeneficiary, amount, subject, "");

        return operation;
    }
}
