/*
 * Shows the confirmation step for activating a checkbook and sends the user onward. When the view
 * is created it reads the shared activation process, finds the chosen source account among the
 * process's source accounts, and inserts three data rows ahead of the base layout's other content:
 * the checkbook description, the account's friendly name and the entered check digits. Accepting
 * records tracing step 2 and opens the special-key screen for the same process id. A completed
 * confirmation opens the own-accounts transfer summary instead. Each resume reports a five-segment
 * screen path for tracing.
 */
package com.rensatec.buzz.modules.check_book;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseSimpleConfirmationFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.check_book.processes.ActivatedCheckBookProcess;
import com.rensatec.buzz.modules.security.SpecialKeyActivatedCheckBookFragment;
import com.rensatec.buzz.modules.transfers.TransferToOwnAccountsSummaryFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;

import java.util.ArrayList;
import java.util.List;

public class ActivatedCheckBookConfirmationFragment extends BaseSimpleConfirmationFragment{

    public static ActivatedCheckBookConfirmationFragment newInstance(String processId)
    {
        return newInstance(ActivatedCheckBookConfirmationFragment.class, processId);
    }

    @Override
    protected void onCompleteConfirmationOperation() {

        BaseTransferOperationProcess process = getProcess();

        if( process != null )
        {
            navigateToFragment(TransferToOwnAccountsSummaryFragment.newInstance(process.getId()));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The process is cast directly, so this screen relies on its process id pointing to an
        // activation process.
        ActivatedCheckBookProcess process = (ActivatedCheckBookProcess) getProcess();
        BankAccount bankAccountOrigin = getBankAccountFromList(process.getSourceAccountId(), process.getSourceAccounts());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The container is full width with wrapped height and zero margins, so the inserted rows
        // line up with its edges.
        layoutParams.setMargins(0, 0, 0, 0);
        otherInformationLinearLayout.setLayoutParams(layoutParams);
        View dat01item  = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        String originAccount = BankAccountUtils.getFriendlyName(bankAccountOrigin);
        LstDat01Item.setVariableTitleVariableValue(dat01item, getString(R.string.check_book_description), process.getDestinationTitle());
        // Explicit indices 0, 1 and 2 put these rows ahead of whatever the container already
        // holds, in the order description, account, digits.
        otherInformationLinearLayout.addView(dat01item, 0);
        View dat01item2 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(dat01item2, getString(R.string.account), originAccount);
        otherInformationLinearLayout.addView(dat01item2, 1);
        View dat01item3 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setShortTitleVariableValue(dat01item3, getString(R.string.last_digit_check), process.getSubject());
        otherInformationLinearLayout.addView(dat01item3, 2);
    }

    /**
     * Linear scan that compares each account's product id with accountId. There is no break, so
     * when several accounts match the last one wins, and an empty list or no match returns null.
     */
    private BankAccount getBankAccountFromList(String accountId, List<BankAccount> accounts)
    {
        BankAccount bankAccountResult = null;
        int size = accounts.size();
        if( size > 0 )
        {
            for( int i = 0; i < size; i++ )
            {
                BankAccount account = accounts.get(i);
                if( account.getProductId().equals(accountId))
                {
                    bankAccountResult = account;
                }
            }
        }

        return bankAccountResult;
    }

    @Override
    protected void onAcceptButtonClick() {

        BaseTransferOperationProcess process = getProcess();
        if (process != null)
        {
            ToolsTracing.sendOperationStepAction(2, "paso2:confirmacion datos activar chequera", "operaciones;operaciones:activar chequera");
            // Only the process id is passed, and the next fragment uses it to reach the same
            // process and its data.
            navigateToFragment(SpecialKeyActivatedCheckBookFragment.newInstance(getProcess().getId()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Session session = getSession();
        // The path ends in "datos", one segment deeper than the form screen's path, so the tracing
        // can tell the two steps apart.
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add("inicio");
        parameters.add("login");
        parameters.add("chequeras");
        parameters.add("activar chequera");
        parameters.add("datos");
        ToolsTracing.sendDate(parameters, session);
    }
}
