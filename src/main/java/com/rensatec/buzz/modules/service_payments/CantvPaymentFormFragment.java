/*
 * Runs a phone-service payment form built from three collapsible units: a source account, a
 * destination phone line and an amount choice. The units are created in onCreate and handed to the
 * base form, given titles in onFormViewCreated, and refilled from the CantvServicePaymentProcess
 * on initialization or restoration. Opening the amount unit checks the phone fields and asks the
 * process for the debt; the reply comes back through onNotificationPosted, which turns the debt
 * total into the amount option. On accept, the unit values are copied into the process and
 * validated there, then either shown as field errors or followed by navigation to the confirmation
 * fragment. The fragment also lists, deletes and edits frequent numbers, and picks a phone contact
 * after a READ_CONTACTS permission check.
 */
package com.rensatec.buzz.modules.service_payments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.CantvAmountOptionCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.CantvPhoneNumberCollapsibleUnit;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.CantvDebt;
import com.rensatec.buzz.model.Charge;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.frequents.UpdateFrequentCantvFormFragment;
import com.rensatec.buzz.modules.frequents.operations.DeleteCantvFrequentXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentCantvProcess;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveCantvDebtXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveServicesFrequentsXmlOperation;
import com.rensatec.buzz.modules.service_payments.processes.CantvServicePaymentProcess;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment class which represents the form where a user enters the data to pay a CANTV phone
 * service.
 */
public class CantvPaymentFormFragment extends BaseTransferOperationFormFragment<CantvServicePaymentProcess> implements
        View.OnClickListener {

    /**
     * CantvPaymentFormFragment tag
     */
    public static final String TAG = CantvPaymentFormFragment.class.getName();

    /**
     * Tags for the collapsible units.
     */
    public static final String SOURCE_UNIT_TAG = TAG + ".Source";
    /**
     * Each tag is the class name plus a suffix, e.g.
     * "com.rensatec.buzz.modules.service_payments.CantvPaymentFormFragment.Destination".
     */
    public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";
    public static final String AMOUNT_UNIT_TAG = TAG + ".Amount";

    /**
     * The dialog fragment holding all the information of existing and new phone contacts.
     */
    private ContactListToServicesFragment contactListDialogFragment;

    /**
     * The three units are built in onCreate, yet onFormViewCreated and setProcessData still check
     * each one against null before using it.
     */
    private AccountCollapsibleUnit sourceCollapsibleUnit;
    private CantvAmountOptionCollapsibleUnit amountOptionCollapsibleUnit;
    private CantvPhoneNumberCollapsibleUnit destinationCollapsibleUnit;

    /**
     * Backs the amount radio group. It is filled with a single Charge for the total debt, or
     * emptied when the phone line changes, and it is only created in onFormViewCreated.
     */
    private List<Charge> amountList;

    /**
     * Holds the latest and the previous areaCode + "-" + phoneNumber key built in
     * onRequestDebtButtonClicked.
     */
    private String newPhoneCode;
    private String oldPhoneCode;

    /**
     * Flag to close the collapsible
     */
    private boolean closeCollapse = false;

    /**
     * Package-visible flag, set back to false at the end of initializeFormWithProcessData.
     */
    boolean manualFrequent = false;

    /**
     * @param processId The form process id.
     * @return The new instance of CantvPaymentFormFragment.
     */
    public static CantvPaymentFormFragment newInstance(String processId) {
        // The process id links the fragment to its CantvServicePaymentProcess; continueOperation
        // passes the same id on to the confirmation fragment.
        return newInstance(CantvPaymentFormFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All three units must exist before super.onCreate, which receives them as arguments, with
        // the destination unit first.
        sourceCollapsibleUnit = new AccountCollapsibleSourceUnit(R.id.sourceCollapsibleComponent, this);
        destinationCollapsibleUnit = new CantvPhoneNumberCollapsibleUnit(
                R.id.destinationCollapsibleComponent, this);
        amountOptionCollapsibleUnit = new CantvAmountOptionCollapsibleUnit(
                R.id.amountSpinnerCollapsibleComponent, this);
        super.onCreate(savedInstanceState, destinationCollapsibleUnit, sourceCollapsibleUnit,
                amountOptionCollapsibleUnit);
    }

    @Override
    public void onResume() {
        // Each resume sends the same four-step screen path for tracing.
        super.onResume();
        Session session = getSession();
        ArrayList<String> path = new ArrayList<>();
        path.add("inicio");
        path.add("login");
        path.add("pagos de servicios");
        path.add("pago cantv");
        ToolsTracing.sendDate(path, session);
        // continueOperation sets closeCollapse before it navigates, so coming back from
        // confirmation closes every unit once and then clears the flag.
        if (closeCollapse) {
            sourceCollapsibleUnit.close();
            destinationCollapsibleUnit.close();
            amountOptionCollapsibleUnit.close();
            closeCollapse = false;
        }
    }

    @Override
    protected void onFormViewCreated() {
        // With no process, the source unit receives a null account list.
        List<BankAccount> sourceAccounts = null;
        // A new list replaces any earlier one each time the form view is created.
        amountList = new ArrayList<>();
        CantvServicePaymentProcess process = getProcess();
        if (process != null) {
            Session session = getSession();
            sourceAccounts = process.getSourceAccounts(session);
        }
        if (sourceCollapsibleUnit != null) {
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(
                    R.string.payment_method_title), sourceAccounts);
        }
        if (destinationCollapsibleUnit != null) {
            destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(
                    R.string.information_payment));
        }
        if (amountOptionCollapsibleUnit != null) {
            // The amount unit starts with no options and a hint telling the user to query the debt
            // first.
            amountOptionCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, getString(
                    R.string.amount_title), new ArrayList<Charge>());
            amountOptionCollapsibleUnit.getInformationRequired().setText(R.string.required_consult_cantv);
        }
        // Accept clicks are routed to onClick, which only acts for this button.
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    @Override
    public void onFormInitialization() {
        // A first-time start and a restoration both refill the form from the process in the same
        // way.
        initializeFormWithProcessData();
    }

    @Override
    protected void onFormRestoration() {
        initializeFormWithProcessData();
    }

    /**
     * Initializes the form fields using the validated content of the {@link CantvServicePaymentProcess} instance.
     */
    private void initializeFormWithProcessData() {
        Session session = getSession();
        CantvServicePaymentProcess process = getProcess();
        // Nothing is filled unless both the process and the session exist.
        if (process != null && session != null) {
            String areaCode = process.getAreaCode();
            String phoneNumber = process.getPhoneNumber();
            String beneficiary = process.getBeneficiary();
            BankAccount sourceBankAccount = process.getSourceBankAccount();
            CantvDebt cantvDebt = process.getCantvDebt();

            if (sourceBankAccount != null && sourceCollapsibleUnit != null) {
                sourceCollapsibleUnit.setProduct(sourceBankAccount);
            }
            // The phone line is set only when the area code, phone number and beneficiary are all
            // non-empty, so a partly stored line leaves the unit unchanged.
            if (!TextUtils.isEmpty(areaCode) && !TextUtils.isEmpty(phoneNumber)
                    && !TextUtils.isEmpty(beneficiary) && destinationCollapsibleUnit != null) {
                destinationCollapsibleUnit.setAreaCode(areaCode);
                destinationCollapsibleUnit.setPhoneNumber(phoneNumber);
                destinationCollapsibleUnit.setBeneficiary(beneficiary);
            }
            // A stored debt total becomes the only amount option. This relies on amountList having
            // been created in onFormViewCreated, and the amount unit is not checked for null here.
            if (cantvDebt != null && cantvDebt.getTotalDebt() != null) {
                amountList.clear();
                amountList.add(new Charge(cantvDebt.getTotalDebt(), getString(R.string.total_debt)));
                amountOptionCollapsibleUnit.clearRadioGroup();
                amountOptionCollapsibleUnit.initRadioGroup(amountList);
            }

        }
       // The reset runs even when the process or the session is missing.
       manualFrequent = false;
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Request code 1 belongs to the contact picker started in openContactPicker; the chosen
        // contact's data goes to the destination unit.
        if (resultCode == Activity.RESULT_OK && reqCode == 1) {
            destinationCollapsibleUnit.setContactPickerResult(data);
        } else if (resultCode == 1780) {
            showContactListDialogFragment();
        }
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_cantv_payment;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.cantv_payment);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onClick(View view) {
        // Tracing step 1 is sent only after validation passes, just before the move to
        // confirmation.
        if (view == acceptButton) {
            if (validateFields()) {
                ToolsTracing.sendOperationStepAction(1, "paso1:datos telefono", "operaciones;operaciones:pago de servicios+cantv");
                continueOperation();
            }
        }
    }

    @Override
    public void onOpening(BaseCollapsibleUnit unit) {
        // Opening the amount unit starts a debt query. requestDebtButtonClicked returns at once
        // when a debt is already stored.
        if (unit instanceof CantvAmountOptionCollapsibleUnit) {
            requestDebtButtonClicked();
        }
    }

    /**
     * Continues to the payment confirmation step.
     */
    private void continueOperation() {
        // closeCollapse is set only when a process exists, which means a real navigation to the
        // confirmation fragment takes place.
        closeKeyboard();
        CantvServicePaymentProcess process = getProcess();
        if (process != null) {
            closeCollapse = true;
            navigateToFragment(CantvPaymentConfirmationFragment.newInstance(process.getId()));
        }

    }

    /**
     * Validates the form information.
     *
     * @return true if the fields are valid or not.
     * Otherwise, return false and put field errors.
     */
    private boolean validateFields() {
        // Returns false when there is no process. Otherwise the unit values are written into the
        // process first, so validate() checks what is on screen now.
        boolean validated = false;
        CantvServicePaymentProcess process = getProcess();
        if (process != null) {
            setProcessData(process);
            CantvServicePaymentProcess.ValidationResult result = process.validate();
            validated = processValidationResult(result);
        }
        return validated;
    }

    /**
     * Validates the phone number fields of the form.
     *
     * @return true if the phone number fields are valid or not.
     * Otherwise, return false and put field errors.
     */
    private boolean validatePhoneNumberFields() {
        boolean validated = false;
        CantvServicePaymentProcess process = getProcess();
        if (process != null && destinationCollapsibleUnit != null) {
            // Checks only the area code and phone number, read straight from the unit; unlike
            // validateFields, nothing is written into the process.
            CantvServicePaymentProcess.ValidationResult result = process.validatePhoneNumber(
                    destinationCollapsibleUnit.getAreaCode(),
                    destinationCollapsibleUnit.getPhoneNumber());
            validated = processValidationResult(result);
        }
        return validated;
    }

    /**
     * Process the {@link CantvServicePaymentProcess.ValidationResult} in order
     * to validate the form fields.
     *
     * @param result The {@link CantvServicePaymentProcess.ValidationResult} instance.
     * @return true if there was no validation error.
     */
    private boolean processValidationResult(
            CantvServicePaymentProcess.ValidationResult result) {
        boolean validated = false;
        // Only OK counts as valid; every other result goes through showError and yields false.
        if (result == CantvServicePaymentProcess.ValidationResult.OK) {
            validated = true;
        } else {
            showError(result);
        }
        return validated;
    }

    /**
     * Shows the corresponding error message given the validation result.
     *
     * @param result The {@link CantvServicePaymentProcess.ValidationResult} with the error information.
     */
    private void showError(CantvServicePaymentProcess.ValidationResult result) {
        // Each case shows a message and marks the matching unit. MISSING_DEBT opens the amount
        // unit instead of marking a field. A result with no case here, other than OK, shows
        // nothing and still fails validation.
        switch (result) {
            case EMPTY_AREA_CODE:
                showErrorMessage(null, getString(R.string.empty_area_code));
                destinationCollapsibleUnit.showAreaCodeError();
                break;
            case INVALID_AREA_CODE_LENGHT:
                showErrorMessage(null, getString(R.string.code_area_invalid_length));
                destinationCollapsibleUnit.showAreaCodeError();
                break;
            case INVALID_AREA_CODE: {
                showErrorMessage(null, getString(R.string.invalid_area_code));
                destinationCollapsibleUnit.showAreaCodeError();
                break;
            }
            case INVALID_PHONE_NUMBER: {
                showErrorMessage(null, getString(R.string.empty_phone_number));
                destinationCollapsibleUnit.showPhoneNumberError();
                break;
            }
            case INVALID_PHONE_NUMBER_LENGHT:
                showErrorMessage(null, getString(R.string.phone_number_invalid_length_cantv));
                destinationCollapsibleUnit.showPhoneNumberError();
                break;
            case MISSING_DEBT:
                showErrorMessage(null, getString(R.string.ct002));
                amountOptionCollapsibleUnit.open();
                break;
            case INVALID_AMOUNT:
                showErrorMessage(null, getString(R.string.ct002));
                amountOptionCollapsibleUnit.showAmountError();
                break;
            case SMALLER_AMOUNT:
                showErrorMessage(null, getString(R.string.ct018));
                amountOptionCollapsibleUnit.showAmountError();
                break;
            case GREATER_AMOUNT:
                showErrorMessage(null, getString(R.string.ct019));
                amountOptionCollapsibleUnit.showAmountError();
                break;
            case AMOUNT_ZERO:
                showErrorMessage(null, getString(R.string.ct030));
                amountOptionCollapsibleUnit.showAmountError();
                break;
            case AMOUNT_GREATER_THAN_DEBT:
                showErrorMessage(null, getString(R.string.amount_greater_than_debt));
                amountOptionCollapsibleUnit.showAmountError();
                break;
            case MISSING_SOURCE_ACCOUNT:
                showErrorMessage(null, getString(R.string.missing_account_payment));
                sourceCollapsibleUnit.showProductError();
                break;
            case DEBT_ZERO:
                showErrorMessage(null, getString(R.string.account_without_balance));
                sourceCollapsibleUnit.showProductError();
                break;
            default:
                break;
        }
    }

    /**
     * Writes to the process only when all three units exist; otherwise the process keeps its
     * earlier values.
     */
    private void setProcessData(CantvServicePaymentProcess process) {
        if (process != null) {
            if (sourceCollapsibleUnit != null && destinationCollapsibleUnit != null && amountOptionCollapsibleUnit != null) {
                BankAccount bankAccount = sourceCollapsibleUnit.getProduct();
                String areaCode = destinationCollapsibleUnit.getAreaCode();
                String phoneNumber = destinationCollapsibleUnit.getPhoneNumber();
                String beneficiary = destinationCollapsibleUnit.getBeneficiary();
                // d stays null when no amount option is selected.
                Double d = amountOptionCollapsibleUnit.getOption() != null ?
                        amountOptionCollapsibleUnit.getOption().getAmount() : null;

                process.setSourceBankAccount(bankAccount);
                process.setAreaCode(areaCode);
                process.setPhoneNumber(phoneNumber);
                // The beneficiary typed by the user is stored as the alias. The beneficiary itself
                // becomes the debt holder's name when a debt is stored, and is left as it was
                // otherwise.
                process.setAlias(beneficiary);
                if (process.getCantvDebt() != null) {
                    process.setBeneficiary(process.getCantvDebt().getHolderName());
                }
                process.setAmount(d);
                // CANTV debts are in bolívares; the shared main currency may still hold a
                // currency account's code from an earlier transfer.
                process.setCurrency("Bs.");
            }
        }
    }

    @Override
    protected void onNotificationPosted(String notification, Object result) {
        super.onNotificationPosted(notification, result);

        // The progress indicator is hidden for every notification, before the code checks which
        // operation answered.
        hideProgressIndicator();

        if (RetrieveServicesFrequentsXmlOperation.OPERATION_ID.equals(notification)) {
            DocumentParser document = DocumentParserResponse.getDocumentParser(result);
            if (document instanceof RetrieveServicesFrequentsXmlOperation) {
                RetrieveServicesFrequentsXmlOperation response = (RetrieveServicesFrequentsXmlOperation) document;

                // getIsNeedShowList picks between opening a new dialog and refreshing the one
                // already shown. The refresh branch uses contactListDialogFragment without a null
                // check, so that dialog must already exist.
                if (response.getIsNeedShowList()) {
                    showContactListDialogFragment();
                } else {
                    contactListDialogFragment.hideProgressIndicator();

                    // The error code "0" means success, and the dialog rebuilds its list; any
                    // other code shows the response's error message inside the dialog.
                    if (response.getErrorCode().equals("0")) {
                        contactListDialogFragment.reconstructAdapter();
                    } else {
                        contactListDialogFragment.showErrorMessage("", response.getErrorCodeMessage());
                    }
                }
            }
        } else if ("BBVA.Buzz.RetrieveCantvDebtXmlOperation".equals(notification)) {
            DocumentParser document = DocumentParserResponse.getDocumentParser(result);
            if (document instanceof RetrieveCantvDebtXmlOperation) {
                final RetrieveCantvDebtXmlOperation response = (RetrieveCantvDebtXmlOperation) document;
                resetCurrentOperation(response);

                // The debt update is passed to processResponse as a Runnable. When processResponse
                // returns false, the stored debt is dropped and the required marker shows again,
                // so the next opening of the amount unit queries once more.
                boolean success = processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrievePhoneNumberDebt(response);
                    }
                }, true, false);

                if (!success) {
                    getProcess().setCantvDebt(null);
                    amountOptionCollapsibleUnit.getItemRequired().setVisibility(View.VISIBLE);
                }
            }
        } else if (DeleteCantvFrequentXmlOperation.OPERATION_ID.equals(notification)) {
            DocumentParser document = DocumentParserResponse.getDocumentParser(result);
            if (document instanceof DeleteCantvFrequentXmlOperation) {
                DeleteCantvFrequentXmlOperation response = (DeleteCantvFrequentXmlOperation) document;
                resetCurrentOperation(response);
                // After a successful delete, a success message appears if the dialog is open, and
                // doInvokefrequents reloads the list into that dialog.
                if (response.getErrorCode().equals("0")) {
                   if(contactListDialogFragment!=null){
                       contactListDialogFragment.showSuccessMessage("",
                               getString(R.string.delete_frequent_sucess));

                   }

                    doInvokefrequents();

                } else {
                    // On a failed delete the dialog is used without a null check.
                    contactListDialogFragment.showErrorMessage("", response.getErrorCodeMessage());
                }
            }
        }
    }

    /**
     * When the result is OK, the debt is stored and its total read, e.g. 150.0 gives one
     * total-debt option of 150.0. Without an OK result, totalDebt stays null and a Charge with a
     * null amount is still added. The hint and the required marker are hidden in both cases.
     */
    private void updateFromRetrievePhoneNumberDebt(RetrieveCantvDebtXmlOperation response) {
        if (response != null) {
            CantvServicePaymentProcess process = getProcess();
            Double totalDebt = null;
            if (response.getResult() != null && response.getResult().getCode().equals(Result.ResultCode.OK)) {
                process.setCantvDebt(response.getCantvDebt());
                totalDebt = process.getCantvDebt().getTotalDebt();
                amountOptionCollapsibleUnit.setAmountDescription(new String[]{getString(R.string.total_debt) + " | "});
            }
            amountList.clear();
            amountList.add(new Charge(totalDebt, getString(R.string.total_debt)));
            amountOptionCollapsibleUnit.clearRadioGroup();
            amountOptionCollapsibleUnit.clearSummaryTextView();
            amountOptionCollapsibleUnit.initRadioGroup(amountList);
            amountOptionCollapsibleUnit.getInformationRequired().setVisibility(View.GONE);
            amountOptionCollapsibleUnit.getItemRequired().setVisibility(View.GONE);

        }
    }

    /**
     * Is called when the user is going to view the frequent phone numbers.
     */
    public void onFrecuentButtonClicked() {
        CantvServicePaymentProcess process = getProcess();
        if (process != null) {
            // When the process needs to fetch service contacts, a progress indicator shows and the
            // reply is handled in onNotificationPosted; otherwise the dialog opens directly.
            if (process.requiresServicesContactsRetrieval()) {
                showProgressIndicator();
                process.invokeRetrieveAccountsContactsOperation(true);
            } else {
                showContactListDialogFragment();
            }
        }
    }

    private void doInvokefrequents() {

        // The dialog is used without a null check; the only caller is the successful-delete
        // branch.
        contactListDialogFragment.showProgressIndicator();

        CantvServicePaymentProcess process = getProcess();
        if (process != null) {
            process.invokeRetrieveAccountsContactsOperation(false);
        }
    }

    /**
     * Is called when the user press the request debt button.
     */
    public void requestDebtButtonClicked() {
        CantvServicePaymentProcess process = getProcess();
        String areaCode;
        String phoneNumber;
        // A query is made only when no debt is stored. The area code and number are read before
        // validation and then passed unchanged to the process, with progress shown until the reply
        // hides it.
        if (process != null && process.getCantvDebt() == null) {
            areaCode = destinationCollapsibleUnit.getAreaCode();
            phoneNumber = destinationCollapsibleUnit.getPhoneNumber();
            if (validatePhoneNumberFields()) {
                showProgressIndicator();
                process.invokeRetrievePhoneNumberDebtOperation(areaCode, phoneNumber);
            }
        }
    }

    /*While change the cellphone number the list of debts is cleaned*/
    public void onRequestDebtButtonClicked() {
        // The area code and phone number are compared together. On the first call oldPhoneCode
        // becomes null, so nothing is cleared. From the second call on, a different line drops
        // the stored debt and empties the amount options, so the next opening of the amount unit
        // queries again.
        oldPhoneCode = newPhoneCode;
        newPhoneCode = destinationCollapsibleUnit.getAreaCode() + "-" + destinationCollapsibleUnit.getPhoneNumber();
        if (!TextUtils.isEmpty(oldPhoneCode) && !oldPhoneCode.equals(newPhoneCode)) {
            getProcess().setCantvDebt(null);
            amountList.clear();
            amountOptionCollapsibleUnit.clearRadioGroup();
            amountOptionCollapsibleUnit.initRadioGroup(amountList);
            amountOptionCollapsibleUnit.getInformationRequired().setVisibility(View.VISIBLE);
            amountOptionCollapsibleUnit.getItemRequired().setVisibility(View.VISIBLE);
            amountOptionCollapsibleUnit.getAmountEditText().setText("");
        }
    }

    /**
     * Shows the contact list dialog fragment.
     */
    private void showContactListDialogFragment() {
        // Builds a new dialog each time and replaces the field's reference. The destination unit
        // gets both the contact-selection and the contact-action callbacks.
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            contactListDialogFragment = ContactListToServicesFragment.newInstance();
            contactListDialogFragment.setContactSelectedListener(destinationCollapsibleUnit);
            contactListDialogFragment.setContactActionListener(destinationCollapsibleUnit);
            contactListDialogFragment.setType(Contact.ContactType.CANTV);
            contactListDialogFragment.show(manager, ContactListToServicesFragment.TAG);
        }
    }

    public void onDeleteButtonClicked(Contact id) {
        // Sends the delete with the contact's id; the reply is handled in onNotificationPosted,
        // which refreshes the list on success.
        DeleteCantvFrequentXmlOperation operation = new DeleteCantvFrequentXmlOperation(getToolBox(), id.getId());
        invokeOperation(operation);
    }

    public void onEditButtonClicked(Contact contact) {
        CantvServicePaymentProcess process = getProcess();
        Bundle bundle = new Bundle();
        // Builds an update process for the chosen contact. Its id goes into the bundle, so
        // OperationActivity can open the edit form for that contact.
        UpdateFrequentCantvProcess process2 = UpdateFrequentCantvProcess.newInstance(getBaseActivity(), contact);
        process.navigateToNextFragment(true);
        UpdateFrequentCantvFormFragment.loadBundleFromArguments(bundle, process2.getId());
        Intent iOp = new Intent(getBaseActivity(), OperationActivity.class);
        iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", bundle);
        // The operation type travels as an enum ordinal, so the receiver must read it with the
        // same enum order.
        iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE", OperationActivity.OperationType.EDIT_FREQUENT_CANTV.ordinal());
        // The edit screen is started with request code 1780.
        startActivityForResult(iOp, 1780);
    }

    //Revisa si se tiene los permisos para leer los contactos
    public void readPhoneContacts() {
        // Below API 23, permissions are granted at install time, so the picker opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int verificarPermisoReadContacts = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS);
            if (verificarPermisoReadContacts != PackageManager.PERMISSION_GRANTED) {
                // Both branches ask for the same permission with request code 1; no rationale is
                // shown in either case.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
                    String[] permisos = {Manifest.permission.READ_CONTACTS};
                    requestPermissions(permisos, 1);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
                }
            } else {
                openContactPicker();
            }
        } else {
            openContactPicker();
        }
    }

    private void openContactPicker() {
        // ACTION_PICK on the phone content URI lets the user choose a phone number entry. Its
        // result returns with request code 1 to onActivityResult.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactPickerIntent, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant for request code 1 opens the picker, and a denial goes to the base class. Any
        // other request code is ignored, and super is not called for it.
        if (requestCode == 1) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               openContactPicker();
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
