/*
 * Builds the form for suspending a check book, with one collapsible unit to pick the source
 * account and another to pick one of its check books. Both units are created in onCreate and
 * handed to the base class, then filled in onFormViewCreated, and onFormInitialization restores
 * earlier picks from ids held in the process. When the user picks another account, that account's
 * check books are loaded into the second unit. The accept button, or a pending jump after setup,
 * copies the picks into the shared SuspendCheckBookProcess, validates them, and moves on to the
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
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.CheckBookCollapsibleUnit;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.CheckBook;
import com.rensatec.buzz.model.CheckBookList;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CheckBookUtils;
import com.rensatec.buzz.modules.check_book.operations.ConfirmSuspendCheckBookXmlOperation;
import com.rensatec.buzz.modules.check_book.processes.SuspendCheckBookProcess;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

public class SuspendCheckBookFormFragment extends BaseTransferOperationFormFragment<SuspendCheckBookProcess> implements View.OnClickListener {

    /**
     * Returned by getFragmentTag, and the prefix of both unit tags below.
     */
    public static final String TAG = "com.rensatec.buzz.modules.check_book.SuspendCheckBookFormFragment";
    /**
     * The suffixes give the source unit and the check book unit separate tags.
     */
    public static final String SOURCE_UNIT_TAG = TAG + ".Source";
    public static final String DESTINATION_UNIT_TAG = TAG + ".CheckBook";
    private AccountCollapsibleUnit sourceCollapsibleUnit;
    private CheckBookCollapsibleUnit checkBookCollapsibleUnit;

    public static SuspendCheckBookFormFragment newInstance(final String processId) {
        return newInstance(SuspendCheckBookFormFragment.class, processId);
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment#getFragmentTag()
     */
    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_suspend_check_book;
    }

    @Override
    public String getTitle(Resources r) {
        return r.getString(R.string.suspend_checkBook);
    }

    /**
     * Each time the screen resumes, it sends the four-step screen path together with the session
     * to the tracing tool.
     */
    @Override
    public void onResume() {
        super.onResume();

        final Session session = getSession();
        ArrayList<String> paths = new ArrayList<String>();
        paths.add("inicio");
        paths.add("login");
        paths.add("chequeras");
        paths.add("suspender chequera");
        ToolsTracing.sendDate(paths, session);
    }

    /*
     * (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The units must exist before super.onCreate runs, because they are passed to it.
        sourceCollapsibleUnit = new AccountCollapsibleSourceUnit(R.id.sourceCollapsibleComponent, this);
        checkBookCollapsibleUnit = new CheckBookCollapsibleUnit(R.id.checkBookCollapsibleComponent, this);

        super.onCreate(savedInstanceState, sourceCollapsibleUnit, checkBookCollapsibleUnit);
    }

    /*
     * (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment#onFormViewCreated()
     */
    @Override
    public void onFormViewCreated() {
        // Both lists stay null when there is no process, and the units then receive null lists.
        List<BankAccount> ccSourceAccountList = null;
        List<CheckBook> checkBookList = null;

        final SuspendCheckBookProcess process = getProcess();
        if (process != null) {
            // Accounts are asked for with the two check-book status strings from resources.
            ccSourceAccountList  = CheckBookUtils.getCCActiveSourceAccounts(getSession(), getString(R.string.check_book_status_active), getString(R.string.check_book_status_can_active));

            /* get first source product for get list of destination check book */
            final BankAccount accountFromList = ccSourceAccountList != null && ccSourceAccountList.size() > 0 ? ccSourceAccountList.get(0) : null;

            // At first only the check books of the first account are shown. For example, with
            // accounts [A, B], A's check books stay listed until the user picks B, which
            // onCollapsibleUnitUserInteraction then reloads. With no accounts, a null account is
            // passed on.
            checkBookList = CheckBookUtils.getDestinationCheckBook(accountFromList, getSession(), getString(R.string.check_book_status_active), getString(R.string.check_book_status_can_active));
            process.setRetrieve(true);
        }

        if (sourceCollapsibleUnit != null) {
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.account), ccSourceAccountList);
        }

        if (checkBookCollapsibleUnit != null) {
            checkBookCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(R.string.check_book), checkBookList);
        }

        // Clicks on the base class's accept button are handled by onClick in this class.
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment#onFormInitialization()
     */
    @Override
    public void onFormInitialization() {
        // Restores the picks from the source account id and check book id stored in the process,
        // so a reopened form shows the earlier choice. An empty id leaves its unit unchanged.
        final Session session = getSession();
        final CheckBookList checkBookList = session != null ? session.getCheckBookList() : null;
        final SuspendCheckBookProcess process = getProcess();

        if (process != null && session != null) {
            final String sourceProductId = process.getSourceAccountId();
            final String checkBookId = process.getDestinationCheckBookId();

            if (!TextUtils.isEmpty(sourceProductId)) {
                final BankAccountList bankAccountList = session.getBankAccountList();
                if (bankAccountList != null) {
                    final BankAccount sourceProduct = bankAccountList.getAccountFromAccountIdentifier(sourceProductId);
                    if (sourceCollapsibleUnit != null) {
                        sourceCollapsibleUnit.setProduct(sourceProduct);
                    }
                }
            }

            // The check book is restored only when an id is present and the session holds a check
            // book list.
            if (!TextUtils.isEmpty(checkBookId) && checkBookList != null) {
                final CheckBook checkBook = checkBookList.getCheckBookFromCheckBookIdentifier(checkBookId);
                if (checkBookCollapsibleUnit != null) {
                    checkBookCollapsibleUnit.setProduct(checkBook);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment#onOperationSetupCompleted()
     */
    @Override
    public void onOperationSetupCompleted() {
        // Runs after the base setup ends. It continues only if the process asked to jump to the
        // next screen.
        final SuspendCheckBookProcess process = getProcess();
        if (process != null) {
            // The flag is reset so that it is consumed only once per completed setup. The jump runs
            // the same validation as the accept button.
            if (process.navigateToNextFragment()) {
                process.navigateToNextFragment(false);
                if (validateFields()) {
                    continueOperation();
                }
            }
        }
    }

    /**
     * Copies the form data into the process and validates it.
     */
    private boolean validateFields() {
        // Returns false without showing any error when there is no process.
        boolean result = false;

        final SuspendCheckBookProcess process = getProcess();
        if (process != null) {
            // The selections must be copied first, because validate() checks the values held in
            // the process, not the units.
            setProcessData(process);

            final SuspendCheckBookProcess.ValidationResult validation = process.validate();
            if (validation == SuspendCheckBookProcess.ValidationResult.OK) {
                result = true;
            } else {
                showError(validation);
            }
        }

        return result;
    }

    private void setProcessData(SuspendCheckBookProcess process) {

        // If any unit is missing, nothing is copied, and validate() then checks whatever the
        // process already held.
        if (process != null && sourceCollapsibleUnit != null && checkBookCollapsibleUnit != null) {

            final CheckBook destinationCheckBook = checkBookCollapsibleUnit.getProduct();
            final BankAccount sourceProduct = sourceCollapsibleUnit.getProduct();

            final String sourceProductId = sourceProduct != null ? sourceProduct.getProductId() : null;
            final String destinationProductId = destinationCheckBook != null ? destinationCheckBook.getProductId() : null;

            // The account's friendly name becomes the origin title, which the later screens show
            // in their Pnl22Item panel.
            final String originType = BankAccountUtils.getFriendlyName(sourceProduct);

            process.setSourceAccountId(sourceProductId);
            process.setDestinationCheckBookId(destinationProductId);
            process.setOriginTitle(originType);
        }
    }

    private void showError(SuspendCheckBookProcess.ValidationResult validation) {
        // Only these two results show a message and mark the matching unit. Any other result that
        // is not OK shows nothing.
        switch (validation) {
            case MISSING_SOURCE_ACCOUNT:
                showErrorMessage(null, getString(R.string.msg002));
                sourceCollapsibleUnit.showEmptyProductError();
                break;
            case INVALID_CHECK_BOOK:
                showErrorMessage(null, getString(R.string.not_check_book_selected));
                checkBookCollapsibleUnit.showEmptyProductError();
                break;
            default:
                break;
        }
    }

    /**
     * Continue current operation.
     */
    private void continueOperation() {
        // The keyboard is closed before leaving. The process id is passed so the confirmation
        // screen works on the same process.
        closeKeyboard();
        final SuspendCheckBookProcess process = getProcess();
        if (process != null) {
            navigateToFragment(SuspendCheckBookConfirmationFragment.newInstance(process.getId()));
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (v == acceptButton) {
            if (validateFields()) {
                // Step 1 is traced only for the button path, not for the automatic jump in
                // onOperationSetupCompleted.
                ToolsTracing.sendOperationStepAction(1, "paso1:datos chequera", "operaciones;operaciones:suspender chequera");
                continueOperation();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment#onClosing()
     */
    @Override
    public void onClosing() {
        // Reports the abort of the transfer form to the tracing system when the fragment closes.
        traceUserInteraction("appStandaloneAbortTransferData");
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object data) {
        // The progress indicator is hidden before base handling, for every notification.
        hideProgressIndicator();
        super.onNotificationPosted(notificationId, data);

        // Only the confirm-suspension operation is handled here, and only when its parsed document
        // is of that type. Its success callback does nothing more.
        if (ConfirmSuspendCheckBookXmlOperation.OPERATION_ID.equals(notificationId)) {
            final DocumentParser document = DocumentParserResponse.getDocumentParser(data);
            if (document instanceof ConfirmSuspendCheckBookXmlOperation) {
                final ConfirmSuspendCheckBookXmlOperation response = (ConfirmSuspendCheckBookXmlOperation) document;
                processResponse(response, new Runnable() {

                    @Override
                    public void run() {
                        /* Nothing to do */
                    }
                }, true, false);
            }
        }
    }

    @Override
    public void onCollapsibleUnitUserInteraction(BaseCollapsibleUnit unit) {
        super.onCollapsibleUnitUserInteraction(unit);

        // Only a change of account reloads the check book list. Interactions with the check book
        // unit go only to the base class.
        if (unit == sourceCollapsibleUnit) {
            final SuspendCheckBookProcess process = getProcess();
            if (process != null && sourceCollapsibleUnit != null && checkBookCollapsibleUnit != null) {
                final BankAccount account = sourceCollapsibleUnit.getProduct();

                final List<CheckBook> checkBookList = CheckBookUtils.getDestinationCheckBook(account, getSession(), getString(R.string.check_book_status_active), getString(R.string.check_book_status_can_active));

                // Replaces the check book choices with those of the newly picked account, so a
                // check book from another account cannot stay listed.
                checkBookCollapsibleUnit.setProducts(checkBookList);
            }
        }
    }
}
