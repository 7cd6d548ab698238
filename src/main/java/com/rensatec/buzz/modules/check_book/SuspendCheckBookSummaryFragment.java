/*
 * Shows the result screen of a check book suspension. When the view is created, it draws the
 * transaction header and the origin panel from the SuspendCheckBookProcess. It then resolves the
 * account and check book from the ids stored in that process and lists them as two label–value
 * rows. On resume it sends the screen path for tracing, and after building the rows it traces
 * operation step 7.
 */
package com.rensatec.buzz.modules.check_book;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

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
import com.rensatec.buzz.modules.check_book.processes.SuspendCheckBookProcess;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SuspendCheckBookSummaryFragment extends BaseSimpleSummaryFragment implements View.OnClickListener {

    public static final int REQUEST_CODE_TRANSFER_SENDING_DIALOG = 0;

    @ViewById(R.id.transactionItem)
    private View transactionItem;
    @ViewById(R.id.pnl22Item)
    private View pnl22Item;

    private View mdl04Item;

    /**
     * Shares the day formatter from Tools. The month formatter is created per fragment.
     */
    protected SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
    protected ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

    public static SuspendCheckBookSummaryFragment newInstance(final String processId) {
        return newInstance(SuspendCheckBookSummaryFragment.class, processId);
    }

    @Override
    public void onResume() {
        super.onResume();
        final Session session = getSession();
        ArrayList<String> paths = new ArrayList<String>();
        paths.add("inicio");
        paths.add("login");
        paths.add("chequeras");
        paths.add("suspender chequera");
        paths.add("datos");
        paths.add("confirm");
        ToolsTracing.sendDate(paths, session);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Context context = getActivity();
        mdl04Item = Mdl04Item.inflateView(context, otherInformationLinearLayout);

        final BaseTransferOperationProcess baseProcess = getProcess();
        // Only a SuspendCheckBookProcess fills the screen. Any other process leaves the base
        // layout as it is.
        if (baseProcess instanceof SuspendCheckBookProcess) {
            final SuspendCheckBookProcess process = (SuspendCheckBookProcess) baseProcess;

            TransactionItem.setData(transactionItem, simpleDateFormatDay, simpleDateFormatMonth, Tools.newDate(), getTitle(), process.getSubtitleMovement(), process.getAmount(), Tools.getMainCurrencySymbol(), false);
            Pnl22Item.setData(pnl22Item, getSession(), process.getOriginDrawable(), process.getDestinationDrawable(), process.getOriginTitle(), "");

            // Clears the container so that only the rows added below appear in it.
            otherInformationLinearLayout.removeAllViews();

            BankAccount bankAccountOrigin;
            CheckBook checkBook;
            String bankAccount;
            String checkbookId;
            String checkBookname;
            View lstDat01Item;

            // The check book is searched among the check books of the resolved account. If the
            // account id is not found, a null account is passed to getDestinationCheckBook.
            bankAccountOrigin   = getBankAccountFromList(process.getSourceAccountId(), process.getCCSourceAccounts());
            bankAccount         = BankAccountUtils.getFriendlyName(bankAccountOrigin);
            checkbookId         = process.getDestinationCheckBookId();
            checkBook           = getCheckBookFromList(checkbookId, CheckBookUtils.getDestinationCheckBook(bankAccountOrigin, getSession(), getString(R.string.check_book_status_active), getString(R.string.check_book_status_can_active)));
            checkBookname       = CheckBookUtils.getFriendlyName(checkBook);

            // The check book row comes first and the account row second.
            lstDat01Item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(lstDat01Item, getString(R.string.check_book_1), checkBookname);
            otherInformationLinearLayout.addView(lstDat01Item);

            lstDat01Item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(lstDat01Item, getString(R.string.account), bankAccount);
            otherInformationLinearLayout.addView(lstDat01Item);

            // Step 7 is traced on every view creation where the process matches.
            ToolsTracing.sendOperationStepAction(7, "operacion realizada", "operaciones;operaciones:suspender chequera");
        }
    }

    /**
     * Looks for the Source Account
     */
    private BankAccount getBankAccountFromList(final String mSourceAccountId, final List<BankAccount> mBankAccountsListSource) {
        // Scans the whole list without stopping, so with duplicate ids the last match wins. For
        // example, ids [A, B, A] searched for A return the element at index 2. It returns null
        // when nothing matches. The list and each element's product id must be non-null.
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
        // Uses the same full scan as the account lookup: the last element whose product id equals
        // the given id wins, and null means no match.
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

    /**
     * Used as the title of the transaction header in onViewCreated.
     */
    public String getTitle() {
        return getString(R.string.suspend_checkBook);
    }
}
