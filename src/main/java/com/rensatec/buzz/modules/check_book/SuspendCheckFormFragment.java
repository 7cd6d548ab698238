/*
 * Runs the form for suspending a check: one collapsible unit picks a source account and one of its
 * checkbooks, and the other takes the check number. onCreate builds both units and hands them to
 * the base class. onFormViewCreated fills them from the session. onFormInitialization and
 * onFormRestoration reselect the account and checkbook ids stored in the SuspendCheckProcess. On
 * accept, or on setup completion when the process asks for it, the unit values are copied into the
 * process and validated. Failure shows an error on the matching unit; success opens the
 * confirmation fragment with the process id.
 */
package com.rensatec.buzz.modules.check_book;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.AccountCheckBookCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.SubjectCollapsibleUnit;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.CheckBook;
import com.rensatec.buzz.model.CheckBookList;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CheckBookUtils;
import com.rensatec.buzz.modules.check_book.operations.ConfirmSuspendCheckXmlOperation;
import com.rensatec.buzz.modules.check_book.processes.SuspendCheckProcess;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

public class SuspendCheckFormFragment extends BaseTransferOperationFormFragment<SuspendCheckProcess> implements View.OnClickListener
{
    /**
     * Tags passed to the units in onFormViewCreated. DESTINATION_UNIT_TAG goes to the check-number
     * unit, and SOURCE_UNIT_TAG goes to the account and checkbook unit.
     */
    public static final String DESTINATION_UNIT_TAG = "com.rensatec.buzz.modules.check_book.SuspendCheckFormFragment.CheckBook";
    public static final String SOURCE_UNIT_TAG = "com.rensatec.buzz.modules.check_book.SuspendCheckFormFragment.Source";
    public static final String TAG = "com.rensatec.buzz.modules.check_book.SuspendCheckFormFragment";

    private SubjectCollapsibleUnit checkCollapsibleUnit;
    private AccountCheckBookCollapsibleUnit sourceCollapsibleUnit;

    public static SuspendCheckFormFragment newInstance(String processId)
    {
        return newInstance(SuspendCheckFormFragment.class, processId);
    }

    @Override
    protected int onCreateViewId()
    {
        return R.layout.fragment_form_suspend_check;
    }

    @Override
    public String getTitle(Resources resources)
    {
        return resources.getString(R.string.suspend_check);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Both units must exist before super.onCreate, which receives them as an array in source,
        // then check order.
        sourceCollapsibleUnit = new AccountCheckBookCollapsibleUnit(R.id.sourceCollapsibleComponent, this, false, true);
        checkCollapsibleUnit = new SubjectCollapsibleUnit(R.id.checkCollapsibleComponent, this);

        super.onCreate(savedInstanceState, new BaseCollapsibleUnit[] {
                sourceCollapsibleUnit, checkCollapsibleUnit });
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
        // Sends this screen's path with the session for tracing; the summary fragment sends the
        // same path with two more entries.
        ToolsTracing.sendDate(path,session);
    }

    @Override
    public void onFormViewCreated()
    {
        List<BankAccount> sourceAccounts = null;
        List<CheckBook> destinationCheckBook = null;
        SuspendCheckProcess process = getProcess();

        if (process != null)
        {
            // Source accounts are filtered with the active and can-active checkbook status
            // strings, the same pair used for the checkbooks below.
            sourceAccounts = CheckBookUtils.getCCActiveSourceAccounts(getSession(), getString(R.string.check_book_status_active),getString(R.string.check_book_status_can_active));
            // Checkbooks are taken from the first source account only. For accounts [A, B] the
            // list holds A's checkbooks, and a null or empty account list passes null instead.
            destinationCheckBook = CheckBookUtils.getDestinationCheckBook((sourceAccounts != null && sourceAccounts.size() > 0) ? sourceAccounts.get(0) : null, getSession(), getString(R.string.check_book_status_active),getString(R.string.check_book_status_can_active));
            process.setRetrieve(true);
        }

        if (sourceCollapsibleUnit != null)
        {
            // The source unit gets the account list, the first account's checkbooks, the session
            // and the status strings, so it can show both choices.
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.check_book), sourceAccounts, destinationCheckBook, getSession(),getString(R.string.check_book_status_active),getString(R.string.check_book_status_can_active));
        }

        if (checkCollapsibleUnit != null)
        {
            checkCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(R.string.check_data), 6);
            checkCollapsibleUnit.setHint(getString(R.string.check_number));
        }
        // Accept clicks are routed to this fragment's onClick, which validates before continuing.
        if (acceptButton != null)
        {
            acceptButton.setOnClickListener(this);
        }
    }

    @Override
    public void onFormInitialization()
    {
        Session session = getSession();
        // With no session the checkbook list stays null, so both checkbook branches below are
        // skipped.
        CheckBookList checkBookList = session != null ? session.getCheckBookList() : null;
        SuspendCheckProcess process = getProcess();

        if (process != null && session != null)
        {
            String sourceProductId = process.getSourceAccountId();
            String checkBookId = process.getDestinationCheckBookId();

            // Here the looked-up account is passed even when it is null, unlike onFormRestoration,
            // which only applies non-null results.
            if (!TextUtils.isEmpty(sourceProductId))
            {
                BankAccountList bankAccountList = session.getBankAccountList();

                if (bankAccountList != null)
                {
                    BankAccount account = bankAccountList.getAccountFromAccountIdentifier(sourceProductId);

                    if (sourceCollapsibleUnit != null)
                    {
                        sourceCollapsibleUnit.setBankAccount(account);
                    }
                }
            }

            if (!TextUtils.isEmpty(checkBookId) && checkBookList != null)
            {
                // The checkbook is set on the source unit, since that unit holds both the account
                // and the checkbook selection.
                CheckBook suspendCheckBook = checkBookList.getCheckBookFromCheckBookIdentifier(checkBookId);
                if (sourceCollapsibleUnit != null)
                {
                    sourceCollapsibleUnit.setCheckBook(suspendCheckBook);
                }
            }

            if (!TextUtils.isEmpty(checkBookId) && checkBookList != null)
            {
                CheckBook destinationCheckBook = checkBookList.getCheckBookFromCheckBookIdentifier(checkBookId);

                if (checkCollapsibleUnit != null)
                {

                }
            }
        }
    }

    @Override
    public void onOperationSetupCompleted()
    {
        SuspendCheckProcess process = getProcess();

        // Clears the process flag once it has been seen as set, so it holds only for this one
        // setup completion, and continues as the accept button does.
        if (process != null && process.navigateToNextFragment())
        {
            process.navigateToNextFragment(false);
            // The flag is already cleared here, so a failed validation only shows the error and
            // the next setup completion does not retry.
            if (validateFields())
            {
                continueOperation();
            }
        }
    }

    /**
     * Copies the current unit values into the process before validate, so validation always sees
     * what is on screen. Returns false when there is no process, without showing an error.
     */
    private boolean validateFields()
    {
        boolean validated = false;
        SuspendCheckProcess process = getProcess();

        if (process != null)
        {
            setProcessData(process);
            SuspendCheckProcess.ValidationResult result = process.validate();

            // Any result other than OK counts as a failure; showError then picks the message for
            // it.
            if (result == SuspendCheckProcess.ValidationResult.OK)
            {
                validated = true;
            }
            else
            {
                showError(result);
            }
        }

        return validated;
    }

    @Override
    protected void onFormRestoration()
    {
        // Restores the stored selections after the view is recreated. Each id is applied only when
        // its lookup finds an account or checkbook.
        SuspendCheckProcess process = getProcess();
        Session session = getSession();

        if (process != null)
        {
            String sourceProductId = process.getSourceAccountId();
            String destinationCheckBookId = process.getDestinationCheckBookId();
            BankAccountList bankAccountList = session.getBankAccountList();
            CheckBookList checkBookList = session.getCheckBookList();

            if (!TextUtils.isEmpty(sourceProductId))
            {
                BankAccount sourceAccount = bankAccountList.getAccountFromAccountIdentifier(sourceProductId);

                if (sourceAccount != null)
                {
                    sourceCollapsibleUnit.setBankAccount(sourceAccount);
                }
            }

            if (!TextUtils.isEmpty(destinationCheckBookId))
            {
                CheckBook checkBook = checkBookList.getCheckBookFromCheckBookIdentifier(destinationCheckBookId);

                if (checkBook != null)
                {
                    sourceCollapsibleUnit.setCheckBook(checkBook);
                }
            }
        }
    }

    /**
     * Updates the process only when the process and both units are present, and otherwise leaves
     * it unchanged. A missing account or checkbook selection is stored as a null id.
     */
    private void setProcessData(SuspendCheckProcess process)
    {
        if (process != null && sourceCollapsibleUnit != null && checkCollapsibleUnit != null)
        {
            String checkBookNumber = checkCollapsibleUnit.getSubject();
            CheckBook destinationCheckBook = sourceCollapsibleUnit.getSelectedCheckBook();
            BankAccount sourceAccount = sourceCollapsibleUnit.getSelectedBankAccount();
            String sourceProductId = sourceAccount != null ? sourceAccount.getProductId() : null;
            String destinationCheckBookId = destinationCheckBook != null ?  destinationCheckBook.getProductId() : null;
            // This friendly account name becomes the origin title, which the summary fragment
            // shows in its Pnl22Item panel.
            String sourceTitle = BankAccountUtils.getFriendlyName(sourceAccount);

            process.setSourceAccountId(sourceProductId);
            process.setDestinationCheckBookId(destinationCheckBookId);
            // The check number is stored as the raw subject text from the check unit.
            process.setCheckNumber(checkBookNumber);
            process.setOriginTitle(sourceTitle);
        }
    }

    /**
     * Each of the three known results shows its message and flags the unit that holds the bad
     * value. Any other result shows nothing.
     */
    private void showError(SuspendCheckProcess.ValidationResult result)
    {
        switch (result)
        {
            case MISSING_SOURCE_ACCOUNT:
                showErrorMessage(null, getString(R.string.msg002));
                sourceCollapsibleUnit.showBankAccountError();
                break;
            case INVALID_CHECK_BOOK:
                showErrorMessage(null, getString(R.string.not_check_book_selected));
                sourceCollapsibleUnit.showCheckBookError();
                break;
            case MISSING_CHECK:
                showErrorMessage(null, getString(R.string.missing_check));
                checkCollapsibleUnit.showSubjectError();
            default:
                break;
        }
    }

    /**
     * Only the process id is passed on, so the confirmation fragment reads every entered value
     * from the process.
     */
    private void continueOperation()
    {
        closeKeyboard();
        SuspendCheckProcess process = getProcess();

        if (process != null)
        {
            navigateToFragment(SuspendCheckConfirmationFragment.newInstance(process.getId()));
        }
    }

    @Override
    public void onClick(View v)
    {
        // Clicks from any view other than the accept button are ignored.
        if (v == acceptButton)
        {
            if (validateFields())
            {
                ToolsTracing.sendOperationStepAction(1, "paso1:datos numero cheque", "operaciones;operaciones:suspender cheque");
                continueOperation();
            }
        }
    }

    @Override
    public void onClosing()
    {
        // Records the abort interaction whenever the form is closed.
        traceUserInteraction("appStandaloneAbortTransferData");
    }

    @Override
    protected void onNotificationPosted(String notification, Object info)
    {
        // The progress indicator is hidden for every notification, before the base class handles
        // it.
        hideProgressIndicator();
        super.onNotificationPosted(notification, info);

        if (ConfirmSuspendCheckXmlOperation.OPERATION_ID.equals(notification))
        {
            DocumentParser document = DocumentParserResponse.getDocumentParser(info);

            // The parsed document goes to processResponse only when it really is a
            // ConfirmSuspendCheckXmlOperation. It is passed with a no-op Runnable and the flags
            // true and false.
            if (document instanceof ConfirmSuspendCheckXmlOperation)
            {
                ConfirmSuspendCheckXmlOperation response = (ConfirmSuspendCheckXmlOperation)document;

                processResponse(response, new Runnable()
                {
                    @Override
                    public void run()
                    {

                    }
                }, true, false);
            }
        }
    }

    @Override
    public boolean hasRightOptionsItems()
    {
        return true;
    }

    @Override
    public String getFragmentTag()
    {
        return TAG;
    }

    @Override
    public void onCollapsibleUnitUserInteraction(BaseCollapsibleUnit unit)
    {
        // The base class always sees the interaction first; the rest only runs for the source
        // unit.
        super.onCollapsibleUnitUserInteraction(unit);

        if (unit == sourceCollapsibleUnit)
        {
            SuspendCheckProcess process = getProcess();

            if (process != null && sourceCollapsibleUnit != null &&
                    checkCollapsibleUnit != null)
            {
                BankAccount sourceAccount = sourceCollapsibleUnit.getSelectedBankAccount();
            }
        }
    }
}
