/*
 * Runs the checkbook request form, which is built from three collapsible units: a source account,
 * a checkbook quantity and a branch office. The units are created in onCreate and handed to the
 * base form, then filled in onFormViewCreated from the process's source accounts and allowed
 * quantity. Opening the quantity unit for a newly chosen account asks the process for that
 * account's allowed quantity, and the matching notification rebuilds the quantity options. The
 * accept button copies every unit's value into the shared process, validates it and then moves to
 * the confirmation screen. The map button opens a POI map for a result, and the chosen POI fills
 * the office unit.
 */
package com.rensatec.buzz.modules.check_book;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.CheckbookQtyCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.OfficeCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.modules.check_book.operations.RetrieveCheckbookQtyAllowedXmlOperation;
import com.rensatec.buzz.modules.check_book.processes.CheckbookRequestProcess;
import com.rensatec.buzz.modules.location.PoiMapFragment;
import com.rensatec.buzz.modules.location.operations.POI;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the accept button and as the map-button callback that is given to
 * the office unit.
 */
public class CheckbookRequestFormFragment extends BaseOperationFormFragment<CheckbookRequestProcess> implements View.OnClickListener, PoiMapFragment.MapButtonClicked {
    public static final String TAG = "com.rensatec.buzz.modules.transfers.CheckbookRequestFormFragment";
    /**
     * These tags are passed to each unit's onFormViewCreated so the base form can tell the three
     * units apart.
     */
    public static final String ACCOUNT_UNIT_TAG = "com.rensatec.buzz.modules.transfers.CheckbookRequestFormFragment.Account";
    public static final String CHECKBOOK_QTY_UNIT_TAG = "com.rensatec.buzz.modules.transfers.CheckbookRequestFormFragment.CheckbookQty";
    public static final String OFFICE_UNIT_TAG = "com.rensatec.buzz.modules.transfers.CheckbookRequestFormFragment.Office";

    @Restore
    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;
    private AccountCollapsibleUnit accountCollapsibleUnit;
    private CheckbookQtyCollapsibleUnit checkbookQtyCollapsibleUnit;
    private OfficeCollapsibleUnit officeCollapsibleUnit;
    /**
     * Holds the account number from the last quantity response and starts as null, so the first
     * opening of the quantity unit always sends a request; later openings for the same account
     * skip it.
     */
    private String lastAcccountRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The units must exist before super.onCreate below, because they are passed to it.
        accountCollapsibleUnit = new AccountCollapsibleSourceUnit(R.id.accountCollapsibleComponent, this, true);
        checkbookQtyCollapsibleUnit = new CheckbookQtyCollapsibleUnit(R.id.checkbookQtyCollapsibleComponent, this);
        officeCollapsibleUnit = new OfficeCollapsibleUnit(R.id.officeCollapsibleComponent, this, false, this);

        // The base form receives the units in the order account, quantity, office.
        super.onCreate(savedInstanceState, accountCollapsibleUnit, checkbookQtyCollapsibleUnit, officeCollapsibleUnit);
    }

    @Override
    protected void onFormViewCreated() {
        Session session = getSession();

        // Sends this fixed list of state labels, together with the session, to
        // ToolsTracing.sendDate.
        ArrayList<String> states = new ArrayList<String>();
        states.add("inicio");
        states.add("login");
        states.add("chequeras");
        states.add("solicitar chequera");
        ToolsTracing.sendDate(states, session);

        // Both values stay null when there is no process, so the account unit gets a null list and
        // the quantity unit is not built here.
        List<BankAccount> sourceAccounts = null;
        Integer checkbookQtyAllowed = null;

        CheckbookRequestProcess process = getProcess();

        if (process != null) {
            sourceAccounts = process.getSourceAccounts();
            checkbookQtyAllowed = process.getCheckbookQtyAllowed();
        }

        if (accountCollapsibleUnit != null) {
            accountCollapsibleUnit.onFormViewCreated(ACCOUNT_UNIT_TAG, getString(R.string.account), sourceAccounts);
        }

        // The quantity unit is built only when the allowed quantity is already known; otherwise it
        // is built later in onNotificationPosted once the server answers.
        if (checkbookQtyCollapsibleUnit != null && checkbookQtyAllowed != null) {
            // For example, an allowed quantity of 3 gives the options [1, 2, 3].
            List<Integer> options = getOptionsFromCheckbookQty(checkbookQtyAllowed);
            checkbookQtyCollapsibleUnit.onFormViewCreated(CHECKBOOK_QTY_UNIT_TAG, getString(R.string.checkbook_qty), options);
            // Gives the quantity unit's warning container to the base class as the view group for
            // its messages, which onOpening empties before each new request.
            setMessagesViewGroup(checkbookQtyCollapsibleUnit.getWarningMessageContainer());
        }

        if (officeCollapsibleUnit != null) {
            officeCollapsibleUnit.onFormViewCreated(OFFICE_UNIT_TAG, getString(R.string.branch));
        }

        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }

        // Records the first step of the flow with ToolsTracing.
        ToolsTracing.sendQueryStepAction(1, "paso1:datos chequera", "", "operaciones;operaciones:chequeras");
    }

    /**
     * Builds the options 1 through checkbookQty in order; 0 or a negative value gives an empty
     * list, and the argument must not be null, because unboxing null throws NullPointerException.
     */
    private List<Integer> getOptionsFromCheckbookQty(Integer checkbookQty) {
        List<Integer> options = new ArrayList<Integer>();
        for (int i = 1; i <= checkbookQty; i++) {
            options.add(i);
        }
        return options;
    }


    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_checkbook_request;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    /**
     * Initialization and restoration both use initializeFormWithProcessData, so the units always
     * show whatever the process last stored.
     */
    @Override
    public void onFormInitialization() {
        initializeFormWithProcessData();
    }

    /**
     * Puts the process's saved selections back into the units and does nothing unless both the
     * session and the process exist; the account is found by id in the session's account list.
     */
    private void initializeFormWithProcessData() {
        Session session = getSession();
        CheckbookRequestProcess process = getProcess();

        if (session != null && process != null) {
            String sourceAccountId = process.getSourceAccountId();
            Integer checkbookQty = process.getCheckbookQtyRequested();
            String officeName = process.getOfficeName();
            String officeAddress = process.getOfficeAddress();
            String officePhone = process.getOfficePhone();

            BankAccountList bankAccountList = session.getBankAccountList();
            if (bankAccountList != null && !TextUtils.isEmpty(sourceAccountId)) {
                BankAccount sourceAccount = bankAccountList.getAccountFromAccountIdentifier(sourceAccountId);
                if (accountCollapsibleUnit != null) {
                    accountCollapsibleUnit.setProduct(sourceAccount);
                }
            }

            if (checkbookQtyCollapsibleUnit != null && checkbookQty != null) {
                checkbookQtyCollapsibleUnit.setOption(checkbookQty);
            }

            // The office is restored only when name, address and phone are all non-empty, so a
            // single missing field leaves the office unit as it is.
            if (!TextUtils.isEmpty(officeName) && !TextUtils.isEmpty(officeAddress) && !TextUtils.isEmpty(officePhone)){
                if(officeCollapsibleUnit != null){
                    officeCollapsibleUnit.setOfficeName(officeName);
                    officeCollapsibleUnit.setOfficeAddress(officeAddress);
                    officeCollapsibleUnit.setOfficePhone(officePhone);
                }
            }
        }
    }

    /**
     * Reacts only to the quantity unit opening; it returns when no account is selected, and it
     * sends no request when the account matches the last one answered.
     */
    @Override
    public void onOpening(BaseCollapsibleUnit unit) {
        if (unit == checkbookQtyCollapsibleUnit) {
            BankAccount sourceAccount = accountCollapsibleUnit.getProduct();
            if (sourceAccount == null) {
                return;
            }
            String accountId = sourceAccount.getProductId();
            // getProductId must not return null here, since equals is called on it.
            if(!accountId.equals(lastAcccountRequested)){
                // invokeRetrieveCheckbookQtyAllowedXmlOperation
                showProgressIndicator();
                // Clears the old options and warnings first, so choices loaded for the previous
                // account cannot be submitted while the new request is running.
                checkbookQtyCollapsibleUnit.clearRadioGroup();

                if(checkbookQtyCollapsibleUnit != null){
                    checkbookQtyCollapsibleUnit.getWarningMessageContainer().removeAllViews();
                }

                // The answer arrives later through onNotificationPosted, which hides the progress
                // indicator shown above.
                getProcess().invokeRetrieveCheckbookQtyAllowed(accountId);
            }
        }
    }

    @Override
    protected void onNotificationPosted(String notification, Object info) {

        super.onNotificationPosted(notification, info);
        // Runs before the name check, so the progress indicator is hidden for every notification
        // this fragment receives.
        hideProgressIndicator();

        // Only the quantity operation's notification name is handled here; any other notification
        // passes only through super and the hide call.
        if ("BBVA.Buzz.RetrieveCheckbookQtyAllowedXmlOperation".equals(notification)) {

            DocumentParser document = DocumentParserResponse.getDocumentParser(info);

            // The instanceof check guards the cast; any other parser type is ignored.
            if (document instanceof RetrieveCheckbookQtyAllowedXmlOperation) {

                final RetrieveCheckbookQtyAllowedXmlOperation response = (RetrieveCheckbookQtyAllowedXmlOperation) document;
                final CheckbookRequestProcess process = getProcess();

                if (process != null) {

                    // Passes the response and the update work, wrapped in a Runnable, to the base
                    // processResponse.
                    processResponse(response, new Runnable() {

                        public void run() {

                            Integer checkbookQtyAllowed = response.getCheckbookQtyAllowed();

                            // Stores the allowed quantity on the process, so onFormViewCreated can
                            // rebuild the options after the view is recreated.
                            process.setCheckbookQtyAllowed(checkbookQtyAllowed);

                            // Records which account was answered, so reopening the unit for that
                            // account sends no new request.
                            lastAcccountRequested = response.getAccountNumber();

                            List<Integer> options = getOptionsFromCheckbookQty(checkbookQtyAllowed);
                            if (checkbookQtyCollapsibleUnit != null) {
                                // Rebuilds the quantity unit through the same onFormViewCreated
                                // call used at first creation, now with the new options.
                                checkbookQtyCollapsibleUnit.onFormViewCreated(CHECKBOOK_QTY_UNIT_TAG, getString(R.string.checkbook_qty), options);
                            }
                        }

                    }, false);
                }
            }
        }
    }

    @Override
    protected void onFormRestoration() {
        initializeFormWithProcessData();
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.request_checkbook);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }


    @Override
    public void onClick(View v) {
        // Only the accept button leads on; onClick does nothing for any other view.
        if (v == acceptButton) {
            doContinueOperation(true);
        }
    }


    /**
     * Navigation happens only when validateFields returns true; onClick always asks for animation.
     */
    private void doContinueOperation(boolean animateNavigation) {
        if (validateFields()) {
            continueOperation(animateNavigation);
        }
    }

    /**
     * Closes the keyboard before navigating, and passes the process id so the confirmation screen
     * works on this same process.
     */
    private void continueOperation(boolean animateNavigation) {
        closeKeyboard();
        CheckbookRequestProcess process = getProcess();
        if (process != null) {
            CheckbookRequestConfirmationFragment fragment = CheckbookRequestConfirmationFragment.newInstance(process.getId());
            if (animateNavigation) {
                navigateToFragment(fragment);
            }
            else {
                navigateToFragmentNoAnimation(fragment);
            }
        }
    }

    /**
     * Form values are written into the process before validate runs, so validation checks the
     * current screen state; the method returns false when there is no process.
     */
    private boolean validateFields() {
        boolean validated = false;

        CheckbookRequestProcess process = getProcess();
        if (process != null) {
            setProcessData(process);
            CheckbookRequestProcess.ValidationResult result = process.validate();
            if (result == CheckbookRequestProcess.ValidationResult.OK) {
                validated = true;
            }
            else {
                showError(result);
            }
        }

        return validated;
    }

    /**
     * Each failed result shows its own message and marks the related unit; OK and any unlisted
     * result show nothing.
     */
    private void showError(CheckbookRequestProcess.ValidationResult result) {
        switch (result) {
            case MISSING_SOURCE_ACCOUNT:
                showErrorMessage(null, getString(R.string.msg002));
                accountCollapsibleUnit.showEmptyProductError();
                break;
            case INVALID_CHECKBOOK_QTY:
                showErrorMessage(null, getString(R.string.error_checkbook_qty));
                checkbookQtyCollapsibleUnit.showEmptyOptionError();
                break;
            case MAX_CHECKBOOK_QTY:
                showErrorMessage(null, getString(R.string.error_limit_checkbook));
                checkbookQtyCollapsibleUnit.showEmptyOptionError();
                break;
            case MISSING_OFFICE:
                showErrorMessage(null, getString(R.string.error_checkbook_office));
                officeCollapsibleUnit.showOfficeErrror();
                break;
            default:
                break;
        }
    }

    /**
     * Copies all six values into the process only when the process and all three units exist; the
     * account id is null when no account is selected.
     */
    private void setProcessData(CheckbookRequestProcess process) {
        if (process != null && accountCollapsibleUnit != null && checkbookQtyCollapsibleUnit != null && officeCollapsibleUnit != null) {

            BankAccount sourceAccount = accountCollapsibleUnit.getProduct();
            String sourceAccountId = sourceAccount != null ? sourceAccount.getProductId() : null;
            String selectedOfficeId = officeCollapsibleUnit.getOfficeId();

            // The cast holds because the quantity options are the Integer values built by
            // getOptionsFromCheckbookQty.
            Integer checkbookQty = (Integer) checkbookQtyCollapsibleUnit.getCurrentValue();
            String officeName = officeCollapsibleUnit.getOfficeName();
            String officeAddress = officeCollapsibleUnit.getOfficeAddress();
            String officePhone = officeCollapsibleUnit.getOfficePhone();

            process.setSourceAccountId(sourceAccountId);
            process.setCheckbookQtyRequested(checkbookQty);
            process.setOfficeId(selectedOfficeId);
            process.setOfficeName(officeName);
            process.setOfficeAddress(officeAddress);
            process.setOfficePhone(officePhone);
        }
    }


    @Override
    public void onMapButtonClicked() {
        // The branch picked on the map comes back through onFragmentResult.
        navigateToFragmentForResult(PoiMapFragment.newInstanceForObtainBranch());
    }


    @Override
    protected void onFragmentResult(Object result) {
        CheckbookRequestProcess process = getProcess();
        if (process != null && result instanceof POI) {
            POI poi = (POI) result;

            // The office id is read from the POI attribute under this key and is applied only when
            // it is present and differs from the current office, so picking the same branch again
            // leaves the unit unchanged.
            String poiOfficeId = poi.getAttribute("codoficina");
            String lastOfficeId = officeCollapsibleUnit.getOfficeId();
            if (poiOfficeId != null && !poiOfficeId.equals(lastOfficeId)) {
                officeCollapsibleUnit.setOfficeDataFromPOI(poi);
            }
        }
    }

}
