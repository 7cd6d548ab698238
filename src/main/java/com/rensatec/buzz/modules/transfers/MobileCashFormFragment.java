/*
 * Drives the first step of a mobile cash payment. Four collapsible units (source account,
 * destination phone and identity, amount, subject) are built in onCreate, handed to the base form,
 * filled in onFormViewCreated, and read back into the shared MobileCashesProcess when the accept
 * button is pressed. The process validates that data: on OK the flow moves to the confirmation
 * fragment, and otherwise showError maps the result to a message and marks the offending unit.
 * Asynchronous operation results come back through onNotificationPosted, which routes them by
 * operation id to the limits, simulation, frequent-contact retrieval and deletion handlers.
 */
package com.rensatec.buzz.modules.transfers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.AmountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.MobileCashDestinationCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.SubjectCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.ExtraConfiguration;
import com.rensatec.buzz.model.MobileCashLimits;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.frequents.UpdateMobileCashFrequentsFormFragment;
import com.rensatec.buzz.modules.frequents.operations.DeleteFrequentsMobileCashXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.UpdateMobileCashFrequentsProcess;
import com.rensatec.buzz.modules.service_payments.ContactListToServicesFragment;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountMobileCashSimulationJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveMobileCashFrequentsXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveMobileCashesLimitsJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.MobileCashesProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ContactListDialogFragment.ContactListButtonClicked so the contact list button can
 * report to this fragment through onContactListButtonClicked.
 */
public class MobileCashFormFragment extends BaseOperationFormFragment<MobileCashesProcess> implements View.OnClickListener, ContactListDialogFragment.ContactListButtonClicked {

    /**
     * A logging tag to trace this class.
     */
    public static final String TAG = MobileCashFormFragment.class.getName();

    /**
     * Each unit tag is handed to its unit in onFormViewCreated together with the unit's visible
     * title.
     */
    public static final String SOURCE_UNIT_TAG = "com.rensatec.buzz.modules.transfers.MobileCashFormFragment.Source";

    public static final String DESTINATION_UNIT_TAG = "com.rensatec.buzz.modules.transfers.MobileCashFormFragment.Destination";

    public static final String AMOUNT_UNIT_TAG = "com.rensatec.buzz.modules.transfers.MobileCashFormFragment.Amount";

    public static final String SUBJECT_TAG = "com.rensatec.buzz.modules.transfers.MobileCashFormFragment.Subject";

    // UI
    @Restore
    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;

    private AccountCollapsibleUnit sourceCollapsibleUnit;

    private MobileCashDestinationCollapsibleUnit destinationCollapsibleUnit;

    private AmountCollapsibleUnit amountCollapsibleUnit;

    private SubjectCollapsibleUnit subjectCollapsibleUnit;

    /**
     * Assigned only in showContactListDialogFragment, with a new dialog each time. invokeFrequents
     * and the frequents and deletion branches of onNotificationPosted use it afterwards, so they
     * expect the dialog to have been opened first.
     */
    private ContactListToServicesFragment contactListToMobileCash;
    // state

    private boolean manualFrequent = false;


    /**
     * The units must exist before super.onCreate runs, because they are passed to it as the form's
     * components, in the order source, destination, amount, subject.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // UNITS
        sourceCollapsibleUnit = new AccountCollapsibleSourceUnit(R.id.sourceCollapsibleComponent, this);
        destinationCollapsibleUnit = new MobileCashDestinationCollapsibleUnit(R.id.destinationCollapsibleComponent, this, this);
        amountCollapsibleUnit = new AmountCollapsibleUnit(R.id.amountCollapsibleComponent, this);
        subjectCollapsibleUnit = new SubjectCollapsibleUnit(R.id.subjectCollapsibleComponent, this, false);

        destinationCollapsibleUnit.setupTracingEvents("appStandaloneMobileCashContactsBook");

        // The base form receives the four units here; from this point it drives their lifecycle,
        // including the later calls to onFormViewCreated and onFormInitialization.
        super.onCreate(savedInstanceState, sourceCollapsibleUnit, destinationCollapsibleUnit, amountCollapsibleUnit, subjectCollapsibleUnit);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the screen path to tracing on every resume, not only on first display, so
        // returning from the next step traces this screen again.
        Session session = getSession();
        ArrayList<String> labels = new ArrayList<String>();
        labels.add("inicio");
        labels.add("login");
        labels.add("cuentas");
        labels.add("operaciones");
        labels.add("dinero movil");
        ToolsTracing.sendDate(labels, session);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_mobile_cash;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.mobile_cash);
    }

    /**
     * Appends the current time in milliseconds, so two instances created at different moments get
     * distinct tags rather than sharing TAG.
     */
    @Override
    public String getFragmentTag() {
        return TAG + System.currentTimeMillis();
    }

    @Override
    public void onFormViewCreated() {
        // get data

        List<BankAccount> sourceAccounts = null;
        List<String> destinationAccounts = null;
        // Without a process, both lists stay null and the source and destination units are still
        // initialized, just with null data.
        MobileCashesProcess process = getProcess();
        if (process != null) {
            Session session = getSession();
            sourceAccounts = process.getSourceAccounts(session);
            // The destination unit receives a list of strings loaded from resources rather than
            // accounts. This list feeds the unit's identification-type choice, which is later read
            // back through getIdentificationType.
            destinationAccounts = Tools.getDocumentLetters(getResources());
        }

        // initing collapsible units
        if (sourceCollapsibleUnit != null) {
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.origin), sourceAccounts);
        }
        if (destinationCollapsibleUnit != null) {
            destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(R.string.destination), destinationAccounts);
        }
        if (amountCollapsibleUnit != null) {
            amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, getString(R.string.amount));
        }
        if (subjectCollapsibleUnit != null) {
            subjectCollapsibleUnit.onFormViewCreated(SUBJECT_TAG, getString(R.string.description));
        }

        // ui
        View rootView = getView();
        if (rootView != null) {
            // footer item
            View mssg01 = rootView.findViewById(R.id.iteminclude);
            // The footer repeats the amount helper text that showError also uses for
            // MULTIPLO_AMOUNT.
            Mssg01Item.setData(mssg01, getString(R.string.mobile_cash_amount_helper_mid));
        }
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }

        // The subject unit was already titled with the description string above; this also sets it
        // as the field hint.
        subjectCollapsibleUnit.setHint(getString(R.string.description));
    }

    /**
     * Preselects the source account when the process already holds one. The id is looked up in the
     * session's bank account list, and the lookup result is passed to the unit even if no account
     * matched.
     */
    @Override
    public void onFormInitialization() {
        Session session = getSession();

        MobileCashesProcess process = getProcess();

        // source
        if ((process != null) && (session != null)) {
            String sourceProductId = process.getSrcAccountId();
            if (!TextUtils.isEmpty(sourceProductId)) {
                BankAccountList bankAccountList = session.getBankAccountList();
                if (bankAccountList != null) {
                    BankAccount srcAccount = bankAccountList.getAccountFromAccountIdentifier(sourceProductId);
                    if (sourceCollapsibleUnit != null) {
                        sourceCollapsibleUnit.setProduct(srcAccount);
                    }
                }
            }
        }

        // update the hint
        updateHint();

        // Cleared on every initialization, so no manual-frequent state carries over into a fresh
        // form.
        manualFrequent = false;
    }

    /**
     * Recomputes the hint and pushes it to the amount unit. It runs on initialization, on
     * restoration and after the limits arrive.
     */
    private void updateHint() {
        String hint = calculateHint();
        amountCollapsibleUnit.setHint(hint);
    }

    @Override
    protected void onFormRestoration() {
        // After a restore, the hint is the only state this fragment recomputes itself.
        updateHint();
    }

    /**
     * It calculates the hint to show in the amount collapsible unit.
     *
     * @return The hint text, or null if there is no process.
     */
    private String calculateHint() {

        String hint = null;
        MobileCashesProcess process = getProcess();
        if (process != null) {
            // The bounds are the fixed constants; the MobileCashLimits stored in the session by
            // the limits handler are not read here, so the hint text depends only on these two
            // values and the activity.
            Double minimumAmount = Constants.MIN_AMOUNT_MOBILE_CASH;
            Double maximumAmount = Constants.MAX_AMOUNT_MOBILE_CASH;
            hint = Tools.getAmountHint(getActivity(), minimumAmount, maximumAmount);
        }
        return hint;
    }

    /**
     * Checks whether it is needed to retrieve the mobile cash limits. It is needed if
     * there is no previous information about it.
     *
     * @return A boolean that indicates whether mobile cash limits retrieval is needed.
     */
    private boolean requiresMobileCashesLimitsRetrieval() {

        // Defaults to true, so a missing session also counts as needing retrieval. The result is
        // false only when the session holds an extra configuration that already has limits.
        boolean result = true;
        Session session = getSession();
        if (session != null) {
            ExtraConfiguration extraConfiguration = session.getExtraConfiguration();
            if ((extraConfiguration == null) || (extraConfiguration.getMobileCashLimits() == null)) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Launches the retrieve mobile cash limits operation.
     */
    private void invokeRetrieveMobileCashesLimitsOperation() {

        MobileCashesProcess process = getProcess();
        if (process != null) {
            // The progress indicator shown here is hidden at the top of onNotificationPosted when
            // the response arrives.
            showProgressIndicator();
            process.invokeRetrieveMobileCashesLimitsOperation();
        }
    }

    /**
     * The progress indicator is hidden first for every notification, including ids this method
     * does not handle. Two separate if/else chains follow: limits or simulation, then frequents
     * retrieval or deletion. A single id is therefore checked against both chains.
     */
    @Override
    protected void onNotificationPosted(String operationId, Object operationData) {

        // stopping progress indicator
        hideProgressIndicator();

        if (RetrieveMobileCashesLimitsJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser documentParser = JSONParserResponse.getJSONParser(operationData);
            // The instanceof check guards the cast; a notification with the right id but another
            // parser type is silently ignored.
            if (documentParser instanceof RetrieveMobileCashesLimitsJsonOperation) {
                final RetrieveMobileCashesLimitsJsonOperation response = (RetrieveMobileCashesLimitsJsonOperation) documentParser;
                resetCurrentOperation(response);
                // processResponse from the base class decides whether this runnable runs for the
                // given response.
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {

                        Session session = getSession();
                        if (session != null) {
                            ExtraConfiguration extraConfiguration = session.getExtraConfiguration();
                            if (extraConfiguration != null) {
                                MobileCashLimits mobileCashLimits = response.getMobileCashLimits();
                                // Caching the limits in the session's extra configuration makes
                                // requiresMobileCashesLimitsRetrieval return false afterwards. If
                                // the session has no extra configuration, the limits are not
                                // stored anywhere.
                                extraConfiguration.setMobileCashLimits(mobileCashLimits);
                                updateHint();
                            }
                        }
                    }
                });
            }
        } else if (CreateAccountMobileCashSimulationJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser documentParser = JSONParserResponse.getJSONParser(operationData);
            if (documentParser instanceof CreateAccountMobileCashSimulationJsonOperation) {
                final CreateAccountMobileCashSimulationJsonOperation response = (CreateAccountMobileCashSimulationJsonOperation) documentParser;
                // On a successful simulation, the result is stored in the process before
                // continueOperation moves to the confirmation fragment, which reads it from the
                // same process by id. The trailing false is passed through to the base class
                // unchanged.
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {

                        MobileCashesProcess process = getProcess();
                        if (process != null) {
                            Result result = response.getResult();
                            process.setOperationResult(result);
                            continueOperation();
                        }
                    }
                }, false);
            }
        }

        if (RetrieveMobileCashFrequentsXmlOperation.OPERATION_ID.equals(operationId)) {
            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(operationData);
            if (documentParser instanceof RetrieveMobileCashFrequentsXmlOperation) {

                final RetrieveMobileCashFrequentsXmlOperation response = (RetrieveMobileCashFrequentsXmlOperation) documentParser;

                // The flag chooses between opening the contact dialog, the path after
                // onContactListButtonClicked, and refreshing a dialog that is already open, the
                // path after invokeFrequents.
                if (response.getIsNeedShowList()) {
                    showContactListDialogFragment();
                } else {
                    // Ends the progress indicator that invokeFrequents started on the dialog.
                    contactListToMobileCash.hideProgressIndicator();
                    // An error code of "0" is treated as success; any other code shows the
                    // server's message inside the dialog.
                    if (response.getErrorCode().equals("0")) {
                        contactListToMobileCash.reconstructAdapter();
                    } else {
                        contactListToMobileCash.showErrorMessage("", response.getErrorCodeMessage());
                    }
                }
            }
        } else if (DeleteFrequentsMobileCashXmlOperation.OPERATION_ID.equals(operationId)) {
            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(operationData);
            if (documentParser instanceof DeleteFrequentsMobileCashXmlOperation) {

                DeleteFrequentsMobileCashXmlOperation response = (DeleteFrequentsMobileCashXmlOperation) documentParser;
                // Deletion responses reset the current operation, as limits responses do;
                // simulation and retrieval responses do not.
                resetCurrentOperation(response);

                if (response.getErrorCode().equals("0")) {
                    // mostrar el mensaje
                    if (contactListToMobileCash != null) {
                        contactListToMobileCash.showSuccessMessage("", getString(R.string.delete_frequent_sucess));
                    }
                    // relanzar el servicio para repintar
                    invokeFrequents();
                } else {
                    contactListToMobileCash.showErrorMessage("", response.getErrorCodeMessage());
                }
            }
        }
    }

    /**
     * Shows progress on the dialog, not on the fragment, and requests contacts with false. The
     * branch for an already open dialog then hides that indicator when the response arrives.
     */
    private void invokeFrequents() {

        contactListToMobileCash.showProgressIndicator();
        MobileCashesProcess process = getProcess();
        if (process != null) {
            process.invokeRetrieveAccountsContactsOperation(false);

        }
    }

    /**
     * Only the accept button is handled. Validation copies the form into the process first, so
     * continueOperation navigates with the values just entered. Tracing marks this as step 1 of
     * the mobile cash payment.
     */
    @Override
    public void onClick(View v) {
        if (v == acceptButton) {
            if (validateFields()) {
                ToolsTracing.sendOperationStepAction(1, "paso1:datos cuentas", "operaciones;operaciones:orden de pago dinero movil");
                continueOperation();
            }
        }
    }

    /**
     * Starts the simulation call. Its response is handled by the simulation branch of
     * onNotificationPosted, which stores the result and then continues to confirmation.
     */
    private void doInvokeOperationSimulation() {
        MobileCashesProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();
            process.invokeOperationSimulation();
        }
    }

    /**
     * Checks whether the form is ready to be sent, and shows the corresponding messages if
     * it is not.
     *
     * @return A boolean value indicating whether the given data is valid to proceed.
     */
    private boolean validateFields() {

        // Returns false without any message when there is no process. Otherwise the form is
        // written into the process before validation, so the process always validates what is
        // currently on screen.
        boolean validated = false;

        MobileCashesProcess process = getProcess();
        if (process != null) {
            // This write happens even when validation then fails, so the process keeps the last
            // entered values either way.
            setProcessData(process);
            MobileCashesProcess.ValidationResult result = process.validate(getSession());
            if (result == MobileCashesProcess.ValidationResult.OK) {
                validated = true;
            } else {
                showError(result);
            }
        }
        return validated;
    }

    /**
     * Sets the process data from the current form state.
     *
     * @param process The process to be modified.
     */
    private void setProcessData(MobileCashesProcess process) {

        // All four units must exist; if any is null, the process is left untouched and validation
        // runs on its previous values.
        if ((process != null) && (sourceCollapsibleUnit != null) && (destinationCollapsibleUnit != null) && (amountCollapsibleUnit != null) && (subjectCollapsibleUnit != null)) {
            BankAccount sourceBankAccount = sourceCollapsibleUnit.getProduct();
            String sourceProductId = null;
            if (sourceBankAccount != null) {
                sourceProductId = sourceBankAccount.getProductId();
            }

            String mobilePhone = destinationCollapsibleUnit.getMobileNumber();
            String confirmationMobilePhone = destinationCollapsibleUnit.getConfirmationMobileNumber();
            String beneficiary = destinationCollapsibleUnit.getBeneficiary();
            final Double amount = amountCollapsibleUnit.getAmount();
            String subject = subjectCollapsibleUnit.getSubject();
            String sourceTitle = BankAccountUtils.getFriendlyName(sourceBankAccount);
            // The destination title is the phone number formatted for display, while the raw
            // number goes into setMobileNumber.
            String destinationTitle = Tools.formatPhoneNumberVE(mobilePhone);
            String identificationType = destinationCollapsibleUnit.getIdentificationType();
            String identificationNumber = destinationCollapsibleUnit.getIdentificationNumber();

            // pad the id with leading '0' up to 10 characters
            String idTemporal = identificationNumber;
            // Left-pads a non-empty id with zeros to 10 characters, so "12345" becomes
            // "0000012345". Ids of 10 or more characters pass through unchanged, and an empty or
            // null id is stored as it is.
            if (!TextUtils.isEmpty(identificationNumber)) {
                while (idTemporal.length() < 10) {
                    idTemporal = "0" + idTemporal;
                }
            }
            process.setSrcAccountId(sourceProductId);
            process.setMobileNumber(mobilePhone);
            process.setConfirmationMobileNumber(confirmationMobilePhone);
            process.setBeneficiary(beneficiary);
            process.setAmount(amount);
            process.setSubject(subject);
            process.setOriginTitle(sourceTitle);
            process.setDestinationTitle(destinationTitle);
            process.setIdentificationType(identificationType);
            process.setIdentificationNumber(idTemporal); // 10 fill '0'
        }
    }

    /**
     * Shows the errors according to corresponding data input field.
     */
    private void showError(MobileCashesProcess.ValidationResult result) {

        // Each case shows one message and highlights the matching unit. OK and any unlisted result
        // fall to the default and show nothing.
        switch (result) {
            case MISSING_SOURCE_ACCOUNT:
                showErrorMessage(null, getString(R.string.msg002));
                sourceCollapsibleUnit.showEmptyProductError();
                break;
            case INVALID_MOBILE_NUMBER:
                showErrorMessage(null, getString(R.string.ct006));
                destinationCollapsibleUnit.showMobileNumberError();
                break;
            case INVALID_CONFIRMATION_MOBILE_NUMBER:
                showErrorMessage(null, getString(R.string.ct007));
                destinationCollapsibleUnit.showConfirmationMobileNumberError();
                break;
            case INVALID_AMOUNT:
                showErrorMessage(null, getString(R.string.ct002));
                amountCollapsibleUnit.showAmountError();
                break;
            case IDENTIFICATION_EMPTY:
                showErrorMessage(null, getString(R.string.empty_titular_document));
                destinationCollapsibleUnit.showIdentificationError();
                break;
            case GREATER_AMOUNT: {
                MobileCashesProcess process = getProcess();
                if (process != null) {

                    // The maximum comes from the constant, and the message is built with the
                    // session, matching the bound used for the hint.
                    Double amount = Constants.MAX_AMOUNT_MOBILE_CASH;
                    String greaterAmountForProductsErrorMessage = Tools.getGreaterAmountErrorMessageForProducts(getSession(), amount);
                    showErrorMessage(null, greaterAmountForProductsErrorMessage);
                    amountCollapsibleUnit.showAmountError();
                }
                break;
            }
            // Reuses the helper text shown in the footer, so the error repeats what the form
            // already states about valid amounts.
            case MULTIPLO_AMOUNT:
                showErrorMessage(null, getString(R.string.mobile_cash_amount_helper_mid));
                amountCollapsibleUnit.showAmountError();
                break;
            case SMALLER_AMOUNT: {
                MobileCashesProcess process = getProcess();
                if (process != null) {

                    // The minimum is the same constant that feeds the amount hint.
                    Double amount = Constants.MIN_AMOUNT_MOBILE_CASH;
                    String smallerAmountForProductsErrorMessage = Tools.getSmallerAmountErrorMessageForProducts(getSession(), amount);
                    showErrorMessage(null, smallerAmountForProductsErrorMessage);
                    amountCollapsibleUnit.showAmountError();
                }
                break;
            }
            case SUBJECT_EMPTY:
                showErrorMessage(null, getString(R.string.empty_subject));
                subjectCollapsibleUnit.showSubjectError();
                break;
            case MOBILE_EMPTY:
                showErrorMessage(null, getString(R.string.phone_empty));
                // Mobile-empty and mobile-invalid errors use showMobileNumbError, while
                // INVALID_MOBILE_NUMBER uses showMobileNumberError.
                destinationCollapsibleUnit.showMobileNumbError();
                break;
            case CONFIRMATION_MOBILE_EMPTY:
                showErrorMessage(null, getString(R.string.phone_confirmation_empty));
                destinationCollapsibleUnit.showConfirmationMobileNumberError();
                break;
            case AMOUNT_NO_DISPONIBLE:
                showErrorMessage(null, getString(R.string.difference_amount));
                amountCollapsibleUnit.showAmountError();
                break;
            case MOBILE_NOT_VALID:
                showErrorMessage(null, getString(R.string.phone_invalid));
                destinationCollapsibleUnit.showMobileNumbError();
                break;
            default:
                // nothing to do
        }
    }

    /**
     * Navigates to the next fragment in the flow.
     */
    private void continueOperation() {

        // Closes the keyboard before leaving. Only the process id travels to the confirmation
        // fragment, which resolves the same process from that id.
        closeKeyboard();
        MobileCashesProcess process = getProcess();
        if (process != null) {
            navigateToFragment(MobileCashesConfirmationFragment.newInstance(process.getId()));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 1 with RESULT_OK is passed to the destination unit as a contact picker
        // result. The 1780 request started by onEditButtonClicked is not handled here.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 1)) {
            destinationCollapsibleUnit.setContactPickerResult(data);
        }
    }

    @Override
    public void onClosing() {
        // Tracing records that the user left the form before completing it.
        traceUserInteraction("appStandaloneAbortMobileCashData");
    }

    @Override
    public void onContactListButtonClicked() {
        // Contacts are fetched first only when the process says they are needed. The fetch passes
        // true and shows progress, and the retrieval branch of onNotificationPosted then opens the
        // dialog. Otherwise the dialog opens at once.
        MobileCashesProcess process = getProcess();
        if (process != null) {
            if (process.requiresServicesContactsRetrieval()) {
                showProgressIndicator();
                process.invokeRetrieveAccountsContactsOperation(true);
            } else {
                showContactListDialogFragment();
            }
        }
    }


    /**
     * Builds a new dialog on every call and replaces the previous reference. The destination unit
     * receives both contact selection and contact actions, and the "mobileCash" argument tells the
     * dialog which list it serves.
     */
    private void showContactListDialogFragment() {
        FragmentManager fragmentManager = getFragmentManager();

        if (fragmentManager != null) {
            this.contactListToMobileCash = ContactListToServicesFragment.newInstance();
            contactListToMobileCash.setContactSelectedListener(destinationCollapsibleUnit);
            contactListToMobileCash.setContactActionListener(destinationCollapsibleUnit);
            contactListToMobileCash.setType(Contact.ContactType.MOBILE_CASH);
            Bundle bundle = new Bundle();
            bundle.putBoolean("mobileCash", true);
            contactListToMobileCash.setArguments(bundle);
            contactListToMobileCash.show(fragmentManager, ContactListDialogFragment.TAG);
        }
    }

    public void onDeleteButtonClicked(Contact contact) {
        // Deletes by contact id without showing progress here; the deletion branch of
        // onNotificationPosted reports the outcome and reloads the list.
        DeleteFrequentsMobileCashXmlOperation operation = new DeleteFrequentsMobileCashXmlOperation(getToolBox(), contact.getId());
        invokeOperation(operation);
    }

    /**
     * Opens the edit screen for a frequent contact in OperationActivity. The new update process is
     * referenced only by its id inside the arguments bundle, and the operation type is sent as an
     * enum ordinal, so both sides must agree on the enum order.
     */
    public void onEditButtonClicked(Contact contact) {
        MobileCashesProcess process = getProcess();

        Bundle arguments = new Bundle();
        UpdateMobileCashFrequentsProcess updateProcess = UpdateMobileCashFrequentsProcess.newInstance(getBaseActivity(), contact);
        // Called before the activity starts. The process is used without a null check, unlike in
        // the other methods.
        process.navigateToNextFragment(true);
        UpdateMobileCashFrequentsFormFragment.loadBundleFromArguments(arguments, updateProcess.getId());
        Intent iOp = new Intent(getBaseActivity(), OperationActivity.class);
        iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", arguments);
        iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE", OperationActivity.OperationType.EDIT_FREQUENT_MOBILE_CASH.ordinal());
        startActivityForResult(iOp, 1780);
    }
}
