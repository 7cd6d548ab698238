/*
 * Shows the confirmation screen for suspending a single check, driven by a SuspendCheckProcess.
 * When the view is created, it fills a transaction header and origin panel, then three rows: check
 * number, check book and account. The check book and account are resolved from ids stored in the
 * process. Accepting traces step 2 and opens the special-key fragment. When the base class
 * completes the confirmation, the fragment opens the summary with the same process id.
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
import com.rensatec.buzz.modules.check_book.processes.SuspendCheckProcess;
import com.rensatec.buzz.modules.security.SpecialKeySuspendCheckFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SuspendCheckConfirmationFragment extends BaseSimpleConfirmationFragment {

    public static final String TAG = "com.rensatec.buzz.modules.check_book.SuspendCheckBookConfirmationFragment";
    private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
    private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();
    private View mdl04Item;
    @ViewById(R.id.transactionItem)
    private View transactionItem;
    @ViewById(R.id.pnl22Item)
    private View pnl22Item;

    public static SuspendCheckConfirmationFragment newInstance(final String processId) {
        return newInstance(SuspendCheckConfirmationFragment.class, processId);
    }

    @Override
    public void onResume() {
        super.onResume();

        final Session session = getSession();
        ArrayList<String> paths = new ArrayList<String>();
        paths.add("inicio");
        paths.add("login");
        paths.add("chequeras");
        // The path uses the single-check label, which keeps this flow apart from the check book
        // suspension in tracing.
        paths.add("suspender cheque");
        paths.add("datos");
        ToolsTracing.sendDate(paths, session);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = getActivity();

        mdl04Item = Mdl04Item.inflateView(context, otherInformationLinearLayout);

        final BaseTransferOperationProcess baseProcess = getProcess();
        // Only a SuspendCheckProcess fills the screen. Any other process leaves the base content
        // untouched.
        if (baseProcess instanceof SuspendCheckProcess) {
            final SuspendCheckProcess process = (SuspendCheckProcess) baseProcess;

            TransactionItem.setData(transactionItem, simpleDateFormatDay, simpleDateFormatMonth, Tools.newDate(), getTitle(), process.getSubtitleMovement(),
                                    process.getAmount(), Tools.getMainCurrencySymbol(), false);
            Pnl22Item.setData(pnl22Item, getSession(), process.getOriginDrawable(), process.getDestinationDrawable(), process.getOriginTitle(), "");

            otherInformationLinearLayout.removeAllViews();

            // Makes the row container full width with content height and zero margins, replacing
            // its layout params.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 0);

            otherInformationLinearLayout.setLayoutParams(lp);

            BankAccount bankAccountOrigin;
            CheckBook checkBook;
            String bankAccount;
            String checkbookId;
            String checkBookname;
            View lstDat01Item;
            String checkNumber;

            // The check book is looked up among the check books of the resolved account. A missing
            // account passes null to getDestinationCheckBook.
            bankAccountOrigin       = getBankAccountFromList(process.getSourceAccountId(), process.getCCSourceAccounts());
            bankAccount             = BankAccountUtils.getFriendlyName(bankAccountOrigin);
            checkbookId             = process.getDestinationCheckBookId();
            checkBook               = getCheckBookFromList(checkbookId, CheckBookUtils.getDestinationCheckBook(bankAccountOrigin, getSession(), getString(R.string.check_book_status_active), getString(R.string.check_book_status_can_active)));
            checkBookname           = CheckBookUtils.getFriendlyName(checkBook);
            // The check number is shown exactly as stored in the process.
            checkNumber             = process.getCheckNumber();


            // Rows appear in this order: check number, check book, account.
            lstDat01Item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(lstDat01Item, getString(R.string.check_number), checkNumber);
            otherInformationLinearLayout.addView(lstDat01Item);

            lstDat01Item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(lstDat01Item, getString(R.string.check_book_description), checkBookname);
            otherInformationLinearLayout.addView(lstDat01Item);

            lstDat01Item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(lstDat01Item, getString(R.string.account), bankAccount);
            otherInformationLinearLayout.addView(lstDat01Item);
        }
    }

    /**
     * Looks for the Source Account
     */
    private BankAccount getBankAccountFromList(final String mSourceAccountId, final List<BankAccount> mBankAccountsListSource) {
        // Scans all elements, so the last one with a matching product id is returned, or null if
        // none matches. The list and each product id must be non-null.
        BankAccount mBankAccountSelected = null;
        int mBankAccountsListSourceSize = mBankAccountsListSource.size();

        if (mBankAccountsListSourceSize > 0) {
            for (int i = 0; i < mBankAccountsListSourceSize; i++) {
                final BankAccount mAuxBankAccount = mBankAccountsListSource.get(i);

                if (mAuxBankAccount.getProductId().equals(mSourceAccountId)) {
                    mBankAccountSelected = mAuxBankAccount;
                }
            }
        }

        return mBankAccountSelected;
    }

    /**
     * Looks for the check book with the given id
     */
    private CheckBook getCheckBookFromList(final String mCheckBookId, final List<CheckBook> mCheckBookListSource) {
        // The last check book whose product id equals the given id is returned, or null if there
        // is none.
        CheckBook mCheckBookSelected = null;
        int mCheckBookListSourceSize = mCheckBookListSource.size();

        if (mCheckBookListSourceSize > 0) {
            for (int i = 0; i < mCheckBookListSourceSize; i++) {
                final CheckBook mAuxCheckBook = mCheckBookListSource.get(i);

                if (mAuxCheckBook.getProductId().equals(mCheckBookId)) {
                    mCheckBookSelected = mAuxCheckBook;
                }
            }
        }

        return mCheckBookSelected;
    }

    /*
     * (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseSimpleConfirmationFragment#onAcceptButtonClick()
     */
    @Override
    protected void onAcceptButtonClick() {
        /* trace */
        ToolsTracing.sendOperationStepAction(2, "paso2:confirmacion datos suspender cheque", "operaciones;operaciones:suspender cheque");

        doInvokeConfirmationProcedure();
    }

    /**
     * Start an operation.
     */
    private void doInvokeConfirmationProcedure() {
        final BaseTransferOperationProcess process = getProcess();
        final Session session = getSession();

        // Without both a process and a session, the accept click does nothing.
        if ((process != null) && (session != null)) {

            if (process != null) {
                // Passes the process id so that the special-key screen continues the same
                // operation.
                navigateToFragment(SpecialKeySuspendCheckFragment.newInstance(process.getId()));
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseSimpleConfirmationFragment#onCompleteConfirmationOperation()
     */
    @Override
    protected void onCompleteConfirmationOperation() {

        // Opens the summary for the same process. Nothing happens when there is no process.
        final BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            navigateToFragment(SuspendCheckSummaryFragment.newInstance(process.getId()));
        }
    }

    /**
     * Used as the transaction header title. It reuses the check book suspension string.
     */
    public String getTitle() {
        return getString(R.string.suspend_checkBook);
    }
}
