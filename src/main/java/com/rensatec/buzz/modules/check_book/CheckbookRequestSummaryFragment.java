/*
 * Shows the summary of a checkbook request after the confirmation step. It sends its state labels
 * to tracing, then appends rows to otherInformationLinearLayout for the account, the quantity, the
 * office name, the address and the phone, in that order. Each row is added only when the process
 * holds that value.
 */
package com.rensatec.buzz.modules.check_book;

import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseSimpleSummaryFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.check_book.processes.CheckbookRequestProcess;

import java.util.ArrayList;

public class CheckbookRequestSummaryFragment extends BaseSimpleSummaryFragment {

    /**
     * The new fragment is bound to the given process id, which getProcess later uses.
     */
    public static CheckbookRequestSummaryFragment newInstance(String processId) {
        return newInstance(CheckbookRequestSummaryFragment.class, processId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Session session = getSession();

        ArrayList<String> states = new ArrayList<String>();
        states.add("inicio");
        states.add("login");
        states.add("operaciones");
        states.add("solicitar chequera");
        states.add("datos");
        states.add("confirm");
        ToolsTracing.sendDate(states, session);

        // The process must be non-null, since its getters are called below without a check.
        CheckbookRequestProcess process = (CheckbookRequestProcess) getProcess();
        BankAccount bankAccount = null;
        // The account is looked up by id in the session's account list; if there is no session, no
        // list, no id or no match, the account row is left out.
        if (getSession() != null && getSession().getBankAccountList() != null && process.getSourceAccountId() != null) {
            BankAccountList bankAccountList = getSession().getBankAccountList();
            bankAccount = bankAccountList.getAccountFromAccountIdentifier(process.getSourceAccountId());
        }

        if (bankAccount != null) {
            View accountView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            // The account is shown by the friendly name from BankAccountUtils rather than by its
            // id.
            LstDat01Item.setVariableTitleVariableValue(accountView, getString(R.string.account), BankAccountUtils.getFriendlyName(bankAccount));
            otherInformationLinearLayout.addView(accountView);
        }

        // The quantity is shown as text through Integer.toString; for example, 2 becomes "2".
        if (process.getCheckbookQtyRequested() != null) {
            View checkbookQtyView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(checkbookQtyView, getString(R.string.checkbook_number), process.getCheckbookQtyRequested().toString());
            otherInformationLinearLayout.addView(checkbookQtyView);
        }
        // Each office field gets its own row, and only a null value removes it, so an empty string
        // still adds a row.
        if (process.getOfficeName() != null) {
            View officeView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(officeView, getString(R.string.branch), process.getOfficeName());
            otherInformationLinearLayout.addView(officeView);
        }
        if (process.getOfficeAddress() != null) {
            View addressView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(addressView, getString(R.string.address), process.getOfficeAddress());
            otherInformationLinearLayout.addView(addressView);
        }
        if (process.getOfficePhone() != null) {
            View phoneView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(phoneView, getString(R.string.telephone), process.getOfficePhone());
            otherInformationLinearLayout.addView(phoneView);

        }
    }
}
