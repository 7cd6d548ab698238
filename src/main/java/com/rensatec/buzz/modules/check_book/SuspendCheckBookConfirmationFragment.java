/*
 * Confirmation step for suspending a checkbook. When the view is created it fills a transaction
 * header and an origin/destination panel from the SuspendCheckBookProcess. It then clears the
 * extra-information area and adds two rows naming the chosen checkbook and its account. The
 * account is matched by product id among the process's source accounts. The checkbook is matched
 * by product id among the ones CheckBookUtils returns for that account and the two status strings.
 * Accept sends a tracing step and opens the special key fragment, and completing the confirmation
 * opens the summary.
 */
package com.rensatec.buzz.modules.check_book;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseSimpleConfirmationFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl04Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl22Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.CheckBook;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CheckBookUtils;
import com.rensatec.buzz.modules.check_book.processes.SuspendCheckBookProcess;
import com.rensatec.buzz.modules.security.SpecialKeySuspendCheckBookFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The base class drives the accept button and confirmation completion through the two protected
 * overrides below.
 */
public class SuspendCheckBookConfirmationFragment
        extends BaseSimpleConfirmationFragment {

    /**
     * FRAGMENT TAG DEFINITION
     *
     * Is used to control fragments instances
     */
    public static final String TAG =
            SuspendCheckBookConfirmationFragment.class.getName();


    /**
     * INNER COMPONENTS DEFINITION
     *
     * It is recommended to define those UI elements as members of the fragment.
     */
    @ViewById(R.id.transactionItem)
    private View transactionItem;

    @ViewById(R.id.pnl22Item)
    private View pnl22Item;

    private View mdl04Item;

    /**
     * Holds the same formatter instance as Tools.simpleDateFormatDay. It is passed with
     * simpleDateFormatMonth to TransactionItem.setData.
     */
    private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;

    private ShortMonthDateFormat simpleDateFormatMonth =
            new ShortMonthDateFormat();


    /**
     * FRAGMENT INITIALIZATION
     */
    public static SuspendCheckBookConfirmationFragment newInstance(String processId) {
        return newInstance(SuspendCheckBookConfirmationFragment.class, processId);
    }
    /**
     * FRAGMENT COMPONENTS INITIALIZATION
     *
     * On the onViewCreated method all properties and existent views from the
     * fragment layout are initialized.
     */
    @Override
    public void onResume() {
        // Tracing is sent on every resume, not once per creation, so returning to this screen
        // records it again.
        super.onResume();
        Session session = getSession();
        ArrayList<String> paths = new ArrayList<String>();
        paths.add("inicio");
        paths.add("login");
        paths.add("chequeras") ;
        paths.add("suspender chequera");
        paths.add("datos");
        ToolsTracing.sendDate(paths, session);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // The base view setup runs before otherInformationLinearLayout is used here.
        super.onViewCreated(v, savedInstanceState);
        Context context = getActivity();
        mdl04Item = Mdl04Item.inflateView(context, otherInformationLinearLayout);
        BaseTransferOperationProcess baseProcess = getProcess();
        // Nothing beyond the base content is drawn unless the process is a
        // SuspendCheckBookProcess.
        if (baseProcess instanceof SuspendCheckBookProcess) {
            SuspendCheckBookProcess process = (SuspendCheckBookProcess) baseProcess;
            // The header date is the current time from Tools.newDate(), not a date stored in the
            // process.
            TransactionItem.setData(transactionItem, simpleDateFormatDay, simpleDateFormatMonth, Tools.newDate(), getTitle(), process.getSubtitleMovement(), process.getAmount(), Tools.getMainCurrencySymbol(), false);
            // The panel's last text argument is always an empty string.
            Pnl22Item.setData(pnl22Item, getSession(), process.getOriginDrawable(), process.getDestinationDrawable() ,process.getOriginTitle(),"" );

            // Existing rows are removed and the margins are zeroed, so the area holds only the two
            // rows added below.
            otherInformationLinearLayout.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            otherInformationLinearLayout.setLayoutParams(layoutParams);

            List<BankAccount> listAccounts = process.getCCSourceAccounts();
            String bankAccountId = process.getSourceAccountId();
            // The account is resolved first because the candidate checkbook list is built from
            // that account.
            BankAccount bankAccountOrigin = getBankAccountFromList(bankAccountId, listAccounts);
            String bankAccount = BankAccountUtils.getFriendlyName(bankAccountOrigin);

            String checkbookId = process.getDestinationCheckBookId();
            // The two status strings from resources are passed so CheckBookUtils can select which
            // checkbooks to return.
            List<CheckBook> checkBookListTemp = CheckBookUtils.getDestinationCheckBook(bankAccountOrigin, getSession(), getString(R.string.check_book_status_active), getString(R.string.check_book_status_can_active));
            CheckBook checkbook = getCheckBookFromList(checkbookId, checkBookListTemp);
            String checkBookname = CheckBookUtils.getFriendlyName(checkbook);

            View IncludeContainerFirst = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(IncludeContainerFirst,getString(R.string.check_book_1),checkBookname);
            otherInformationLinearLayout.addView(IncludeContainerFirst);
            View IncludeContainerSecond = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(IncludeContainerSecond,getString(R.string.account),bankAccount);
            otherInformationLinearLayout.addView(IncludeContainerSecond);
        }

    }

    private BankAccount getBankAccountFromList(String bankAccount, List<BankAccount> listAccounts) {
        BankAccount bankAccountTemp = null;
        BankAccount bankAccountOut = null;
        // A linear scan that keeps the last match, so with duplicate product ids the later account
        // wins. It returns null when nothing matches or the list is empty.
        int listSize = listAccounts.size();
        if (listSize > 0) {
            for (int j = 0; j < listSize; j++) {
                bankAccountTemp = listAccounts.get(j);

                if (bankAccountTemp.getProductId().equals(bankAccount)) {
                    bankAccountOut = bankAccountTemp;
                }
            }
        }
        return bankAccountOut;
    }

    /**
     * The same last-match scan as getBankAccountFromList, comparing each checkbook's product id
     * with the given id.
     */
    private CheckBook getCheckBookFromList(String bankAccountSource, List<CheckBook> listAccountsCheckBook) {
        CheckBook bankAccountTemp = null;
        CheckBook bankAccountOut = null;
        int listSize = listAccountsCheckBook.size();
        if (listSize > 0) {
            for (int j = 0; j < listSize; j++) {
                bankAccountTemp = listAccountsCheckBook.get(j);

                if (bankAccountTemp.getProductId().equals(bankAccountSource)) {
                    bankAccountOut = bankAccountTemp;
                }
            }
        }
        return bankAccountOut;
    }

    @Override
    protected void onAcceptButtonClick() {
        // Tracing step 2 is sent before the confirmation procedure starts.
        ToolsTracing.sendOperationStepAction(2, "paso2:confirmacion datos suspender chequera","operaciones;operaciones:suspender chequera");
        doInvokeConfirmationProcedure();
    }

    private void doInvokeConfirmationProcedure() {
        // Navigation requires both a process and a session. Otherwise the accept click does
        // nothing.
        BaseTransferOperationProcess process = getProcess();
        Session session = getSession();
        if (process != null && session != null) {
            if (process != null) {
                // The special key fragment receives only the process id, so it works on the same
                // process instance.
                navigateToFragment(SpecialKeySuspendCheckBookFragment.newInstance(process.getId()));
            }
        }
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            // The summary receives the same process id, so it shows the data this confirmation
            // used.
            navigateToFragment(SuspendCheckBookSummaryFragment.newInstance(process.getId()));
        }
    }

    /**
     * Supplies the title shown in the transaction header built in onViewCreated.
     */
    public String getTitle() {
        return getString(R.string.suspend_checkBook);
    }
}
