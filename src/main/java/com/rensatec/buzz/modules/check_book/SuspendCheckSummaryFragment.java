/*
 * Shows the outcome of a check suspension from the SuspendCheckProcess. It builds a transaction
 * row dated at display time, an origin and destination panel, and three label/value rows for check
 * number, checkbook name and account name. The account is found by product id among the process's
 * source accounts, and the checkbook by id among that account's checkbooks under the same two
 * status strings the form uses. The screen path is traced on resume and the completed step on view
 * creation.
 */
package com.rensatec.buzz.modules.check_book;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseSimpleSummaryFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl04Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl22Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.CheckBook;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CheckBookUtils;
import com.rensatec.buzz.modules.check_book.processes.SuspendCheckProcess;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SuspendCheckSummaryFragment extends BaseSimpleSummaryFragment implements
        View.OnClickListener
{
    public static final int REQUEST_CODE_TRANSFER_SENDING_DIALOG = 0;

    private View mdl04Item;

    @ViewById(R.id.pnl22Item)
    private View pnl22Item;

    @ViewById(R.id.transactionItem)
    private View transactionItem;

    /**
     * Day and short-month formats used for the date shown in the transaction row.
     */
    protected SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
    protected ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();


    public static SuspendCheckSummaryFragment newInstance(String processId)
    {
        return newInstance(SuspendCheckSummaryFragment.class, processId);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Session session = getSession();
        ArrayList<String> path = new ArrayList<String>();
        path.add("inicio");
        path.add("login");
        path.add("chequeras");
        path.add("suspender cheque");
        path.add("datos");
        path.add("confirm");
        ToolsTracing.sendDate(path,session);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Context context = getActivity();
        mdl04Item = Mdl04Item.inflateView(context, otherInformationLinearLayout);

        BaseTransferOperationProcess baseProcess = getProcess();

        // If the process is not a SuspendCheckProcess, no rows are filled and no step is traced.
        if (baseProcess instanceof SuspendCheckProcess)
        {
            SuspendCheckProcess process = (SuspendCheckProcess) baseProcess;

            // The row title comes from getTitle and the date from Tools.newDate(), so it shows
            // when the screen is built, not when the operation ran.
            TransactionItem.setData(transactionItem, simpleDateFormatDay, simpleDateFormatMonth,
                    Tools.newDate(), getTitle(), process.getSubtitleMovement(),
                    process.getAmount(), Tools.getMainCurrencySymbol(), false);

            Pnl22Item.setData(pnl22Item, getSession(), process.getOriginDrawable(),
                    process.getDestinationDrawable(), process.getOriginTitle(), "");

            // The container is cleared before the three rows are added, so they appear in a fixed
            // order: check number, checkbook, account.
            otherInformationLinearLayout.removeAllViews();

            //Obtain source bank account
            BankAccount bankAccountOrigin = getBankAccountFromList(process.getSourceAccountId(), process.getCCSourceAccounts());
            String bankAccount = BankAccountUtils.getFriendlyName(bankAccountOrigin);

            //Obtain destination checkBook
            String checkbookId = process.getDestinationCheckBookId();
            // The checkbook list is rebuilt for the found account, so the checkbook id is matched
            // only against that account's checkbooks.
            CheckBook checkBook = getCheckBookFromList(checkbookId, CheckBookUtils.getDestinationCheckBook(bankAccountOrigin, getSession(), getString(R.string.check_book_status_active),getString(R.string.check_book_status_can_active)));
            String checkBookname = CheckBookUtils.getFriendlyName(checkBook);

            //Obtain check number
            String checkNumber = process.getCheckNumber();

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            otherInformationLinearLayout.setLayoutParams(layoutParams);

            // Each row is inflated, given a label and value, and then added to the container by
            // hand.
            View lstDat01Item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(lstDat01Item, getString(R.string.check_number), checkNumber);
            otherInformationLinearLayout.addView(lstDat01Item);

            View lstDat01Item1 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(lstDat01Item1, getString(R.string.check_book_description), checkBookname);
            otherInformationLinearLayout.addView(lstDat01Item1);

            View lstDat01Item2 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(lstDat01Item2, getString(R.string.account), bankAccount);
            otherInformationLinearLayout.addView(lstDat01Item2);

            ToolsTracing.sendOperationStepAction(7, "operacion realizada", "operaciones;operaciones:suspender cheque");
        }
    }

    /**
     * Scans the list by product id and keeps the last match. For ids ["1", "2", "1"] and "1" it
     * returns the third account. It returns null for no match or an empty list.
     */
    private BankAccount getBankAccountFromList(String sourceAccountId, List<BankAccount> bankAccounts)
    {
        BankAccount bankAccount = null;
        int accountsSize = bankAccounts.size();
        if (accountsSize > 0){
            for (int i=0; accountsSize > i; i++){
                BankAccount bankAccountTemp = bankAccounts.get(i);
                if (bankAccountTemp.getProductId().equals(sourceAccountId)){
                    bankAccount = bankAccountTemp;
                }
            }
        }
        return bankAccount;
    }

    /**
     * Same scan as for accounts: returns the last checkbook whose product id equals the given id,
     * or null when none matches or the list is empty.
     */
    private CheckBook getCheckBookFromList(String sourceCheckBookId, List<CheckBook> checkBooks)
    {
        CheckBook checkBook = null;
        int checkBookSize = checkBooks.size();
        if (checkBookSize > 0){
            for (int i=0; checkBookSize > i; i++){
                CheckBook checkBookTemp = checkBooks.get(i);
                if (checkBookTemp.getProductId().equals(sourceCheckBookId)){
                    checkBook = checkBookTemp;
                }
            }
        }
        return checkBook;
    }

    /**
     * Used as the title of the transaction row.
     */
    public String getTitle()
    {
        return getString(R.string.suspend_check);
    }
}
