/*
 * Shows the confirmation step of a Movilnet postpaid payment before the special-key step. On view
 * creation it sends a five-step tracing path and draws the inherited transaction view. When a
 * PaymentPosMovilnetProcess is present, it adds rows for the debit account and the invoice
 * account. The debit account is found by product id with a local lookup over the process's source
 * accounts. Accepting sends the step-2 tag and navigates to SpecialKeyPaymentToMovilnetFragment,
 * built for the same process id.
 */
package com.rensatec.buzz.modules.service_payments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl04Item;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.security.SpecialKeyPaymentToMovilnetFragment;
import com.rensatec.buzz.modules.service_payments.processes.PaymentPosMovilnetProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;

import java.util.ArrayList;
import java.util.List;

public class PaymentPosMovilnetConfirmationFragment extends TransferConfirmationFragment<PaymentPosMovilnetProcess> {

    public static final String TAG = "com.rensatec.buzz.modules.service_payments.PaymentPosMovilnetConfirmationFragment";

    //UI
    private View mdl04Item;

    public static PaymentPosMovilnetConfirmationFragment newInstance(String processId) {
        return newInstance(PaymentPosMovilnetConfirmationFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_service_payments_confirmation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The path stops at the data step; the Movilnet summary screen sends the same path with a
        // confirm step added.
        Session session = getSession();
        ArrayList<String> path = new ArrayList<>();
        path.add("inicio");
        path.add("login");
        path.add("pagos de servicios");
        path.add("pospago movilnet");
        path.add("datos");
        ToolsTracing.sendDate(path, session);
        drawTransaction();

        Context context = getActivity();

        mdl04Item = Mdl04Item.inflateView(context, otherInformationLinearLayout);

        // Postpaid Movilnet payment process
        PaymentPosMovilnetProcess process = getProcess();
        if(process!= null) {

            // When no source account has this product id, the lookup returns null, and that null
            // is what getFriendlyName receives.
            BankAccount bankAccountOrigin = getBankAccountFromList(process.getSourceAccountId(), process.getSourceAccounts());
            String ibanNumer = BankAccountUtils.getFriendlyName(bankAccountOrigin);

            View view01 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(view01, getString(R.string.account_number_debit), ibanNumer);
            // Index 0 keeps the debit account row above the invoice account row, which goes at
            // index 1.
            otherInformationLinearLayout.addView(view01, 0);

            View view02 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(view02, getString(R.string.account_invoice_services_postpaid_movilnet), process.getDestinationAccountIban());
            otherInformationLinearLayout.addView(view02, 1);
        }

    }

    /**
     * Get a BankAccount object from the corresponding product id
     *
     * @param sourceAccountId The product id to be used to find the BankAccount object.
     * @param bankAccounts The collection of BankAccount objects to search in.
     * @return The last BankAccount object with the corresponding product id, or null if none matches.
     */
    private BankAccount getBankAccountFromList(String sourceAccountId, List<BankAccount> bankAccounts) {
        BankAccount bankAccount = null;
        // bankAccounts must not be null. An empty list skips the loop and the method returns null.
        int accountsSize = bankAccounts.size();
        if(accountsSize > 0){
            for (int i = 0; i < accountsSize; i++) {
                BankAccount bankAccountTemp =  bankAccounts.get(i);
                // The loop never stops early, so a later duplicate replaces an earlier match. For
                // product ids A, B, B and sourceAccountId B, the third entry is returned. Each
                // product id must be non-null, since equals is called on it.
                if(bankAccountTemp.getProductId().equals(sourceAccountId)){
                    bankAccount = bankAccountTemp;
                }
            }
        }
        return bankAccount;
    }

    @Override
    protected void onAcceptButtonClick() {
        PaymentPosMovilnetProcess process = getProcess();
        // Nothing happens when the process is null. Otherwise the step-2 tag is sent before
        // navigating, and the special-key fragment receives only the process id.
        if (process != null) {

            ToolsTracing.sendOperationStepAction(2, "paso2:confirmacion datos recarga pospago movilnet", "operaciones;operaciones:pago de servicios+recarga pospago movilnet");

            navigateToFragment(SpecialKeyPaymentToMovilnetFragment.newInstance(getProcess().getId()));
        }
    }

}
