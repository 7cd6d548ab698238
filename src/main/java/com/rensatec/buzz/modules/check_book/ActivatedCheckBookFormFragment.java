/*
 * Builds the data-entry step for activating a checkbook: the user picks a source account and one
 * of its checkbooks, then types check digits. Three collapsible units are created in onCreate and
 * handed to the base class. onFormViewCreated fills them from the shared process, and
 * onFormInitialization restores earlier selections from the ids the process holds. Changing the
 * source account reloads the checkbook list for that account. On accept, setProcessData copies the
 * unit selections into the process and the process validates itself. If validation fails an error
 * is shown; otherwise the confirmation fragment opens for the same process id. A retrieve flag on
 * the process makes the next contact-card response be skipped once.
 */
package com.rensatec.buzz.modules.check_book;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.CheckBookCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.SubjectCheckCollapsibleUnit;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.CheckBook;
import com.rensatec.buzz.model.CheckBookList;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CheckBookUtils;
import com.rensatec.buzz.modules.check_book.processes.ActivatedCheckBookProcess;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveContactCardsXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveTablesXmlOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

public class ActivatedCheckBookFormFragment extends BaseTransferOperationFormFragment<ActivatedCheckBookProcess> implements View.OnClickListener {

    /**
     * Serves as the fragment tag and as the prefix of each unit tag below.
     */
    public static final String TAG = "com.rensatec.buzz.modules.check_book.ActivatedCheckBookFormFragment";

    public static final String SOURCE_UNIT_TAG = TAG + ".Source";

    public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";

    public static final String AMOUNT_UNIT_TAG = TAG + ".Amount";

    public static final String SUBJECT_UNIT_TAG = TAG + ".Subject";

    /**
     * Source account selector
     */
    private AccountCollapsibleUnit sourceCollapsibleUnit;

    /**
     * Checkbook selector
     */
    private CheckBookCollapsibleUnit destinationCollapsibleUnit;

    /**
     * Input for the check digits; its text becomes the process subject.
     */
    private SubjectCheckCollapsibleUnit subjectCollapsibleUnit;

    public static ActivatedCheckBookFormFragment newInstance(String processId) {
        return newInstance(ActivatedCheckBookFormFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_activated_check_book;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.activate_checkbook);
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The units must exist before super.onCreate, which receives them as arguments.
        sourceCollapsibleUnit = new AccountCollapsibleSourceUnit(R.id.sourceCollapsibleComponent, this, true);
        destinationCollapsibleUnit = new CheckBookCollapsibleUnit(R.id.destinationCollapsibleComponent, this, true);
        subjectCollapsibleUnit = new SubjectCheckCollapsibleUnit(R.id.subjectCollapsibleComponent, this);

        super.onCreate(savedInstanceState, sourceCollapsibleUnit, destinationCollapsibleUnit, subjectCollapsibleUnit);
    }

    @Override
    public void onFormViewCreated() {
        List<BankAccount> sourceAccounts = null;
        List<CheckBook> destAccounts = null;
        ActivatedCheckBookProcess process = getProcess();

        if (process != null) {

            sourceAccounts = process.getSourceAccounts();
            // Checkbooks are listed for the first source account, which matches the source unit's
            // initial state. A null or empty source list gives a null account.
            BankAccount firstSourceAccount = (sourceAccounts != null && sourceAccounts.size() > 0) ? sourceAccounts.get(0) : null;
            destAccounts = process.getDestinationAccounts(firstSourceAccount);
            // Arms a one-time skip of the next contact-card response, handled in
            // onNotificationPosted.
            process.setRetrieve(true);

        }

        // Without a process, null lists are passed to the units.
        if (sourceCollapsibleUnit != null)
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.account_title), sourceAccounts);
        if (destinationCollapsibleUnit != null)
            destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(R.string.checkbook_title), destAccounts);
        if (subjectCollapsibleUnit != null)
            subjectCollapsibleUnit.onFormViewCreated(SUBJECT_UNIT_TAG, getString(R.string.last_digit_check), 3);

        // The helper message row opens ActivatedHelperActivity when tapped, but only while the
        // fragment still has an activity.
        View mssg01 = getView().findViewById(R.id.mssg01);
        Mssg01Item.setData(mssg01, getString(R.string.digit_check_helper));

        mssg01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, ActivatedHelperActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Accept clicks are routed to this fragment's onClick, which validates before moving on.
        if (acceptButton != null)
            acceptButton.setOnClickListener(this);

    }

    @Override
    public void onFormInitialization() {

        // Restores choices from the ids stored in the process. Source, checkbook and subject are
        // each restored only when their stored value is non-empty.
        Session session = getSession();
        ActivatedCheckBookProcess process = getProcess();


        if (process != null && session != null) {
            String description = process.getSubject();
            String sourceAccountId = process.getSourceAccountId();
            String destAccountId = process.getDestinationAccountId();
            BankAccount sourceAccount = null;
            CheckBook destAccount = null;

            if (!TextUtils.isEmpty(sourceAccountId)) {
                // The source account comes from the session's checkbook list: the first checkbook
                // whose bank account's toString equals the stored id supplies it. If none matches,
                // the unit is set to null.
                final CheckBookList checkBookList = session.getCheckBookList();
                final BankAccountList bankAccounts = session.getBankAccountList();
                if (checkBookList != null) {
                    int checkBookListSize = checkBookList.getCount();
                    for (int i = 0; i < checkBookListSize; i++) {
                        CheckBook tmpCheckBook = checkBookList.getCheckBookAtPosition(i);
                        if (tmpCheckBook.getBankAccount().toString().equals(sourceAccountId)) {
                            sourceAccount = tmpCheckBook.getBankAccount();
                            break;
                        }
                    }
                    if (sourceCollapsibleUnit != null)
                        sourceCollapsibleUnit.setProduct(sourceAccount);
                }
            }

            if (!TextUtils.isEmpty(destAccountId)) {
                // Checkbooks are listed for the restored source account, which may be null. The
                // first one whose product id string equals the stored id is selected. The unit is
                // re-initialised with this same list so that the selection belongs to the list it
                // shows.
                List<CheckBook> destAccounts = process.getDestinationAccounts(sourceAccount);
                int size = destAccounts.size();
                for (int i = 0; i < size; i++) {
                    CheckBook tmpCheckBook = destAccounts.get(i);
                    if (tmpCheckBook.getProductId().toString().equals(destAccountId)) {
                        destAccount = tmpCheckBook;
                        break;
                    }
                }

                if (destinationCollapsibleUnit != null) {
                    destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(R.string.checkbook_title), destAccounts);
                    destinationCollapsibleUnit.setProduct(destAccount);
                }

            }

            if (!TextUtils.isEmpty(description)) {
                if (subjectCollapsibleUnit != null)
                    subjectCollapsibleUnit.setSubject(description);
            }
        }
    }


    /**
     * Resets the process's navigate-next flag so it is consumed once, and then continues as the
     * accept button does.
     */
    @Override
    public void onOperationSetupCompleted() {

        ActivatedCheckBookProcess process = getProcess();

        if (process != null && process.navigateToNextFragment()) {
            process.navigateToNextFragment(false);
            doInvokeOperationSimulation();
        }

    }

    /**
     * Returns true only when the process, freshly updated from the form, reports OK. A missing
     * process returns false and shows no error.
     */
    private boolean validateFields() {
        boolean result = false;

        ActivatedCheckBookProcess process = getProcess();
        if (process != null) {
            // validate() takes no arguments, so the units' current values must be copied into the
            // process first.
            setProcessData(process);
            ActivatedCheckBookProcess.ValidationResult validation = process.validate();
            result = (validation == ActivatedCheckBookProcess.ValidationResult.OK) ? true : false;
            if (!result) {
                showError(validation);
            }
        }

        return result;
    }

    private void setProcessData(ActivatedCheckBookProcess process) {

        if (process != null) {
            // Nothing is copied unless both account units exist. Units with no selection give null
            // ids, and the titles are built from the same possibly null selections.
            if (sourceCollapsibleUnit != null && destinationCollapsibleUnit != null) {

                CheckBook destinationAccountId = destinationCollapsibleUnit.getProduct();
                String descripcion = subjectCollapsibleUnit.getSubject();
                BankAccount sourceAccount = sourceCollapsibleUnit.getProduct();
                String originAccount = (sourceAccount != null) ? sourceAccount.getProductId() : null;
                String destinationAccount = (destinationAccountId != null) ? destinationAccountId.getProductId() : null;
                String originTitle = BankAccountUtils.getFriendlyName(sourceAccount);
                String destinationTitle = CheckBookUtils.getFriendlyName(destinationAccountId);

                process.setSourceAccountId(originAccount);
                process.setDestinationAccountId(destinationAccount);
                process.setOriginTitle(originTitle);
                process.setDestinationTitle(destinationTitle);
                process.setSubject(descripcion);

            }
        }
    }

    @Override
    public void onCollapsibleUnitUserInteraction(BaseCollapsibleUnit sender) {
        super.onCollapsibleUnitUserInteraction(sender);
        // Only a change in the source unit matters here: it replaces the checkbook choices with
        // those of the newly selected account.
        if (sender == sourceCollapsibleUnit) {
            ActivatedCheckBookProcess process = getProcess();
            if (process != null && sourceCollapsibleUnit != null && destinationCollapsibleUnit != null) {
                BankAccount sourceAccount = sourceCollapsibleUnit.getProduct();
                List<CheckBook> destinationAccounts = process.getDestinationAccounts(sourceAccount);
                destinationCollapsibleUnit.setProducts(destinationAccounts);
            }
        }
    }

    /**
     * Maps each validation result to a message and, where a specific unit is at fault, marks that
     * unit. Results without a case, such as OK, show nothing.
     */
    private void showError(ActivatedCheckBookProcess.ValidationResult validation) {
        switch (validation) {
            case MISSING_SOURCE_ACCOUNT:
                showErrorMessage(null, getString(R.string.msg002));
                sourceCollapsibleUnit.showEmptyProductError();
                break;
            case INVALID_AMOUNT_BENEFICIARY:
                showErrorMessage(null, getString(R.string.ct002));
                break;
            case GREATER_AMOUNT:
                showErrorMessage(null, getString(R.string.ct003));
                break;
            case SMALLER_AMOUNT: {
                // The minimum in this message is fixed at 1 and is not read from getMinimumAmount.
                final Double amount = 1d;
                final String message = Tools.getSmallerAmountErrorMessageForProducts(getSession(), amount);

                showErrorMessage(null, message);
                break;
            }
            case INVALID_AMOUNT: {
                // The maximum is the source account's available balance, or null when that account
                // cannot be found.
                final Double maximumAmount = getMaximumAmount();
                final String message = Tools.getGreaterAmountErrorMessageForProducts(getSession(), maximumAmount);

                showErrorMessage(null, message);
                break;
            }
            case MISSING_SUBJECT:
                showErrorMessage(null, getString(R.string.empty_subject_check));
                subjectCollapsibleUnit.showSubjectError();
                break;
            case SUBJECT_MIN:
                showErrorMessage(null, getString(R.string.missing_digit_checkbook));
                subjectCollapsibleUnit.showSubjectError();
                break;
            case CHECK_EMPTY:
                showErrorMessage(null, getString(R.string.check_empty));
                destinationCollapsibleUnit.showEmptyProductError();
                break;
            default:
                break;

        }
    }


    /**
     * Combines the minimum and maximum below into the amount hint text; either one may be null.
     */
    private String calculateHint() {
        String result = null;

        Double minimum = getMinimumAmount();
        Double maximum = getMaximumAmount();

        result = Tools.getAmountHint(getActivity(), minimum, maximum);


        return result;
    }

    /**
     * Minimum amount for the account selected in the source unit, requested from the process by
     * product id. It is null when there is no process or no selection.
     */
    @CheckForNull
    public Double getMinimumAmount() {
        Double result = null;

        ActivatedCheckBookProcess process = getProcess();

        Product product = null;
        if (sourceCollapsibleUnit != null)
            product = sourceCollapsibleUnit.getProduct();

        if (process != null && product != null) {
            final String productId = product.getProductId();
            result = process.getMinimumAmount(productId);
        }

        return result;
    }

    /**
     * Available balance of the source account whose id is stored in the process, looked up in the
     * session's account list. It reflects the last setProcessData call, not the unit's current
     * selection. It is null when the session, the list or the account is missing.
     */
    @CheckForNull
    public Double getMaximumAmount() {
        Double result = null;

        Session session = getSession();
        ActivatedCheckBookProcess process = getProcess();

        BankAccountList bankAccounts = null;
        if (session != null)
            bankAccounts = session.getBankAccountList();

        String originAccountId = process.getSourceAccountId();
        BankAccount account = null;
        if (bankAccounts != null)
            account = bankAccounts.getAccountFromAccountIdentifier(originAccountId);

        if (account != null)
            result = account.getAvailableBalance();

        return result;
    }


    /**
     * Follows the same path as the accept button but sends no step-1 trace.
     */
    private void doInvokeOperationSimulation() {
        boolean isValidate = validateFields();

        if (isValidate) {
            continueOperation();
        }
    }

    private void continueOperation() {
        closeKeyboard();

        ActivatedCheckBookProcess process = getProcess();
        if (process != null) {
            // The confirmation fragment receives only the process id and reads everything else
            // from the process.
            navigateToFragment(ActivatedCheckBookConfirmationFragment.newInstance(process.getId()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Session session = getSession();
        ArrayList<String> parameters = new ArrayList<String>();
        // The four-segment path identifies the form screen; the confirmation screen adds a fifth
        // segment.
        parameters.add("inicio");
        parameters.add("login");
        parameters.add("chequeras");
        parameters.add("activar chequera");
        ToolsTracing.sendDate(parameters, session);
    }

    @Override
    public void onClick(View v) {
        // Only the accept button is handled here. The trace is sent only after validation passes,
        // so failed attempts are not counted as step 1.
        if (v == acceptButton) {
            if (validateFields()) {
                ToolsTracing.sendOperationStepAction(1, "paso1:datos clave chequera", "operaciones;operaciones:activar chequera");
                continueOperation();
            }
        }

    }

    @Override
    public void onClosing() {
        traceUserInteraction("appStandaloneAbortTransferData");
    }

    /**
     * Requests the banks table and returns the handle from invokeOperation. Without a toolbox it
     * returns null and shows no progress. The response arrives later through onNotificationPosted.
     */
    public XmlHttpClient.OperationInformation invokeRetrieveBanksOperation()
    {
        XmlHttpClient.OperationInformation result = null;
        ToolBox toolbox = getToolBox();

        if( toolbox != null )
        {
            showProgressIndicator();

            RetrieveTablesXmlOperation.RetrieveTablesXmlOperationBuilder builder = new RetrieveTablesXmlOperation.RetrieveTablesXmlOperationBuilder(toolbox);
            RetrieveTablesXmlOperation operation = builder.setRetrieveBanks(true).createRetrieveTablesXmlOperation();

            result = invokeOperation(operation);
        }

        return result;
    }

    @Override
    protected void onNotificationPosted(String id, Object value) {
        // The progress indicator is hidden for every notification, before the base class handles
        // it.
        hideProgressIndicator();

        super.onNotificationPosted(id, value);
        if( RetrieveTablesXmlOperation.OPERATION_ID.equals(id))
        {
            DocumentParser document = DocumentParserResponse.getDocumentParser(value);
            if( document instanceof RetrieveTablesXmlOperation)
            {
                RetrieveTablesXmlOperation operation = (RetrieveTablesXmlOperation)document;
                // The response is processed with an empty callback, so nothing extra runs
                // afterward; the two flags are passed as given.
                processResponse(operation, new Runnable() {
                    @Override
                    public void run() {
                    }
                }, true, false);
            }
        }else if( RetrieveContactCardsXmlOperation.OPERATION_ID.equals(id))
        {
            DocumentParser document = DocumentParserResponse.getDocumentParser(value);
            if( document instanceof RetrieveContactCardsXmlOperation )
            {
                RetrieveContactCardsXmlOperation response = (RetrieveContactCardsXmlOperation)document;
                ActivatedCheckBookProcess process = getProcess();

                if( process != null )
                {
                    // While the retrieve flag set in onFormViewCreated is on, the response is
                    // dropped and the flag is cleared, so only later responses reach
                    // processResponse.
                    if( !process.isRetrieve() ) {
                        processResponse(response, new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }else{
                        process.setRetrieve(false);
                    }
                }
            }
        }
    }
}
