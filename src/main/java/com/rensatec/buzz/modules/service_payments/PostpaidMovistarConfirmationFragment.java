/*
 * Shows the confirmation screen for a postpaid Movistar payment and passes control on to the
 * special-key step. When the view is created it traces the screen path, draws the transaction and
 * inflates an extra information view. It then puts two rows at the top of the other-information
 * layout: the debit account's friendly name and the destination contract number, both read from
 * the shared PostpaidMovistarProcess. Accepting traces step 2 and opens the special-key fragment
 * with the same process id.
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
import com.rensatec.buzz.modules.security.SpecialKeyPostpaidMovistarFragment;
import com.rensatec.buzz.modules.service_payments.processes.PostpaidMovistarProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;

import java.util.ArrayList;
import java.util.List;

public class PostpaidMovistarConfirmationFragment extends TransferConfirmationFragment<PostpaidMovistarProcess> {

    public static final String TAG = PostpaidMovistarConfirmationFragment.class.getName();
    private View mdl04Item;

    public static PostpaidMovistarConfirmationFragment newInstance(String processId) {
        return newInstance(PostpaidMovistarConfirmationFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_service_payments_confirmation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Session session = getSession();
        ArrayList<String> path = new ArrayList<String>();
        path.add("inicio");
        path.add("login");
        path.add("pagos de servicios");
        path.add("pospago movistar");
        path.add("datos");
        ToolsTracing.sendDate(path, session);
        drawTransaction();
        Context context = getActivity();
        mdl04Item =  Mdl04Item.inflateView(context, otherInformationLinearLayout);

        PostpaidMovistarProcess process = getProcess();
        if (process != null) {
            BankAccount bankAccountOrigin = getBankAccountFromList(process.getSourceAccountId(), process.getSourceAccounts());
            String ibanNumer = BankAccountUtils.getFriendlyName(bankAccountOrigin);
            View lstDat01Item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(lstDat01Item, getString(R.string.account_number_debit), ibanNumer);
            // The two rows go in at positions 0 and 1, so the debit account comes first and the
            // contract second, ahead of views already in the layout.
            otherInformationLinearLayout.addView(lstDat01Item, 0);
            View lstDat02Item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(lstDat02Item, getString(R.string.confirm_account_contract), process.getDestinationAccountIban());
            otherInformationLinearLayout.addView(lstDat02Item, 1);
        }
    }
    /**
     * Scans the whole list and compares product ids, so the last match wins. It returns null when
     * nothing matches, including when the id is null, because equals(null) is false.
     */
    private BankAccount getBankAccountFromList(String sourceAccountId, List<BankAccount> bankAccounts){
        BankAccount bankAccount = null;
        int accountsSize = bankAccounts.size();
        if (accountsSize > 0) {
            for (int i = 0; i < accountsSize; i++) {
                BankAccount bankAccountTemp = bankAccounts.get(i);
                if(bankAccountTemp.getProductId().equals(sourceAccountId)){
                    bankAccount = bankAccountTemp;
                }
            }
        }
        return bankAccount;
    }

    /**
     * Navigates only when a process exists, and passes on its id so that the special-key fragment
     * works on the same payment.
     */
    @Override
    protected void onAcceptButtonClick() {
        PostpaidMovistarProcess process = getProcess();
        if (process != null) {
            ToolsTracing.sendOperationStepAction(2, "paso2:confirmacion datos recarga pospago movistar", "operaciones;operaciones:pago de servicios+recarga pospago movistar");
            navigateToFragment(SpecialKeyPostpaidMovistarFragment.newInstance(getProcess().getId()));
        }
    }
}
