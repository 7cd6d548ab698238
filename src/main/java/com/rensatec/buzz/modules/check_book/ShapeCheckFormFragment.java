/*
 * Collects the data for one check operation, writes it into a ShapeCheckProcess, validates it and
 * moves on to ShapeCheckConfirmationFragment. The form has four collapsible units: the source
 * account and check number, the holder's identity, the beneficiary, and the amount. They are
 * created in onCreate, given to the base class, and configured with tags and labels in
 * onFormViewCreated. Both first initialization and restoration prefill only the amount from the
 * process. Every way forward, whether an accept click or an automatic continue from
 * onOperationSetupCompleted, runs through doContinueOperation, which copies the form into the
 * process, validates it, and either shows one error or navigates.
 */
package com.rensatec.buzz.modules.check_book;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.AmountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BeneficiaryCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.CheckCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.UserCollapsibleUnit;
import com.rensatec.buzz.modules.check_book.processes.ShapeCheckProcess;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The type parameter makes getProcess() return a ShapeCheckProcess, so the flow methods need no
 * cast. The fragment is also the click listener for the inherited acceptButton.
 */
public class ShapeCheckFormFragment
        extends BaseTransferOperationFormFragment<ShapeCheckProcess>
        implements View.OnClickListener {

    /**
     * FRAGMENT TAG DEFINITION
     *
     * Is used to control fragments instances
     */
    public static final String TAG =
            "com.rensatec.buzz.modules.check_book.ShapeCheckFormFragment";


    /**
     * INNER COMPONENTS DEFINITION
     *
     * It is recommended to define those UI elements as members of the fragment.
     */

    private CheckCollapsibleUnit sourceCollapsibleUnit;

    /**
     * Supplies the beneficiary's name, identity type and document.
     */
    private BeneficiaryCollapsibleUnit destinationCollapsibleUnit;

    private AmountCollapsibleUnit amountCollapsibleUnit;

    /**
     * Bound to the beneficiaryCollapsibleComponent layout id but configured with SENDER_UNIT_TAG.
     * Its type and document are written into the process as the holder's identification, not the
     * beneficiary's.
     */
    private UserCollapsibleUnit userCollapsibleUnit;


    /**
     * FIELD TAGS DEFINITION
     *
     * Dynamic tags used to identify specific fields between several fragments
     * reusing the same components.
     */

    public static final String SOURCE_UNIT_TAG =
            ShapeCheckFormFragment.class.getName() + ".Source";

    /**
     * Each tag is the fully qualified class name plus a suffix, for example the source tag ends in
     * ".Source". Fragments that reuse the same unit classes therefore get distinct keys.
     */
    public static final String DESTINATION_UNIT_TAG =
            ShapeCheckFormFragment.class.getName() + ".Destination";

    public static final String SENDER_UNIT_TAG =
            ShapeCheckFormFragment.class.getName() + ".Sender";

    public static final String AMOUNT_UNIT_TAG =
            ShapeCheckFormFragment.class.getName() + ".Amount";


    /**
     * FRAGMENT INITIALIZATION
     */

    @Override
    protected int onCreateViewId() {
        // This layout must contain all four component ids passed to the units in onCreate.
        return R.layout.fragment_form_shape_check;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.shape_check);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }


    /**
     * FRAGMENT COMPONENTS INITIALIZATION
     *
     * It is recommended to create the required instances of all fragment
     * components on the onCreate method. On the onViewCreated method all
     * properties and existent views from the fragment layout are initialized.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The units are built before super.onCreate because they are handed to it as arguments.
        sourceCollapsibleUnit = new CheckCollapsibleUnit(
                R.id.sourceCollapsibleComponent,
                this,
                false);
        destinationCollapsibleUnit = new BeneficiaryCollapsibleUnit(
                R.id.destinationCollapsibleComponent,
                this,
                false);
        amountCollapsibleUnit = new AmountCollapsibleUnit(
                R.id.amountCollapsibleComponent,
                this);
        userCollapsibleUnit = new UserCollapsibleUnit(
                R.id.beneficiaryCollapsibleComponent,
                this,
                false);
        // The base receives the units in source, user, destination, amount order, which differs
        // from the order the fields are declared.
        super.onCreate(savedInstanceState,
                sourceCollapsibleUnit,
                userCollapsibleUnit,
                destinationCollapsibleUnit,
                amountCollapsibleUnit);
    }

    @Override
    public void onFormViewCreated() {
        // A four-segment tracing path is sent before any unit is configured. The session is passed
        // even when it is null.
        Session session = getSession();
        ArrayList<String> paths = new ArrayList<String>();
        paths.add("inicio");
        paths.add("login");
        paths.add("operaciones") ;
        paths.add("conformar cheque");
        ToolsTracing.sendDate(paths, session);
        List<String> letters = Tools.getDocumentLetters(getResources());
        // Without a session the document length is 10. With one, it is the configured
        // identification filter length minus one, so a configured 11 also yields 10.
        int maxLength = 10;
        if (session != null) {
            maxLength = session.getConfiguredMaxLengthFilterIdentification() - 1;
        }
        if (sourceCollapsibleUnit != null) {
            sourceCollapsibleUnit.onFormViewCreated(
                    SOURCE_UNIT_TAG,
                    getString(R.string.detail_check_book),
                    24);
        }
        if (userCollapsibleUnit != null) {
            // The holder and beneficiary units get the same document-type letters and the same
            // maximum length, so both documents follow identical limits.
            userCollapsibleUnit.onFormViewCreated(
                    SENDER_UNIT_TAG,
                    getString(R.string.sender),
                    letters,
                    maxLength, null);
        }
        if (destinationCollapsibleUnit != null) {
            destinationCollapsibleUnit.onFormViewCreated(
                    DESTINATION_UNIT_TAG,
                    getString(R.string.beneficiary_title),
                    letters,
                    maxLength);
        }
        if (amountCollapsibleUnit != null) {
            amountCollapsibleUnit.onFormViewCreated(
                    AMOUNT_UNIT_TAG,
                    getString(R.string.amount_title));
        }
        // Clicks on the inherited accept button are routed to onClick below.
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    @Override
    public void onFormInitialization() {
        // Initialization and restoration share one routine, so a fresh form and a restored form
        // show the same prefilled data.
        initializeFormWithProcessData();
    }

    @Override
    protected void onFormRestoration() {
        initializeFormWithProcessData();
    }

    /**
     * Initialize the fragment with information available on the current
     * process. This method is called from onFormInitialization and
     * onFormRestoration.
     */
    private void initializeFormWithProcessData() {
        Session session = getSession();
        ShapeCheckProcess process = getProcess();
        // Nothing is prefilled when either the session or the process is missing. Otherwise only
        // the amount comes from the process.
        if (session != null && process != null) {
            Double amount = process.getAmount();
            if (amountCollapsibleUnit != null) {
                amountCollapsibleUnit.setAmount(amount);
            }
        }
    }


    /**
     * FRAGMENT FLOW MECHANISM
     *
     * It is recommended to access the fragment data via the getProcess method.
     * If any other element needs to be included in the flow control, it must
     * check the concrete flow needs and refer to BaseProcessFragment for a more
     * detailed guide.
     */
    @Override
    public void onOperationSetupCompleted() {
        // The process flag is cleared before continuing, so a later setup completion does not
        // navigate a second time. The automatic path is not animated and still has to pass
        // validation.
        ShapeCheckProcess process = getProcess();
        if (process != null) {
            if (process.navigateToNextFragment()) {
                process.navigateToNextFragment(false);
                doContinueOperation(false);
            }
        }
    }


    /**
     * Validate the data entered by the user before continue with the flow.
     */
    private boolean validateFields() {
        // Returns false when there is no process, so the flow cannot continue without one. The
        // form values are copied into the process before validate(), so validation judges what is
        // on screen now. Any result other than OK is passed to showError.
        boolean validated = false;
        ShapeCheckProcess process = getProcess();
        if (process != null) {
            setProcessData(process);
            ShapeCheckProcess.ValidationResult validationResult = process.validate();
            if (validationResult == ShapeCheckProcess.ValidationResult.OK) {
                validated = true;
            } else {
                showError(validationResult);
            }
        }
        return validated;
    }

    /**
     * Put into the process the values entered by the user on the form.
     */
    private void setProcessData(ShapeCheckProcess process) {
        if (process != null) {
            // Nothing is copied unless the source, destination and amount units all exist.
            if (sourceCollapsibleUnit != null &&
                    destinationCollapsibleUnit != null &&
                    amountCollapsibleUnit != null) {
                String originAccount = sourceCollapsibleUnit.getIbanAccountNumber();
                String checkNumberTemp = sourceCollapsibleUnit.getCheckNumber();
                String typeIdentity = userCollapsibleUnit.getTypeIdentity();
                String userDocument = userCollapsibleUnit.getDocument();
                // The release date is the moment of submission and is recomputed on every
                // validation attempt.
                Date releaseDate = Calendar.getInstance().getTime();
                String beneficiary = destinationCollapsibleUnit.getBeneficiary();
                String typeIdentityBeneficiary = destinationCollapsibleUnit.getTypeIdentity();
                String documentId = destinationCollapsibleUnit.getDocument();
                Double amountNumber = amountCollapsibleUnit.getAmount();


                process.setAccountNumber(originAccount);
                process.setCheckNumber(checkNumberTemp);
                process.setTypeIdentity(typeIdentity);
                process.setIdentificationTitular(userDocument);
                process.setReleaseDateCheck(releaseDate);
                // The output date is three calendar days after now, taken from a fresh Calendar.
                // For example, submitting on the 30th of a 31-day month gives the 2nd of the next
                // month.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, 3);
                process.setOutputDateCheck(calendar.getTime());
                process.setBeneficiary(beneficiary);
                process.setTypeIdentityBeneficiary(typeIdentityBeneficiary);
                process.setIdentificationBeneficiary(documentId);
                process.setAmount(amountNumber);


                // The origin title falls back to an empty string when the account is null. The
                // destination title takes the check number as it is, null included.
                String shortTitle = originAccount != null ? originAccount : "";
                process.setOriginTitle(shortTitle);
                process.setDestinationTitle(checkNumberTemp);
                process.getSubtitleMovement();
            }
        }
    }


    /**
     * Show to the user the errors detected during the data validation.
     */
    private void showError(ShapeCheckProcess.ValidationResult validationResult) {
        // Each case shows a message and highlights the matching field. MISSING_SOURCE_ACCOUNT and
        // ACCOUNT_ERROR both highlight the account field but show different messages. Any other
        // result falls to default and shows nothing.
        switch (validationResult) {
            case MISSING_SOURCE_ACCOUNT:
                showErrorMessage(null, getString(R.string.empty_destination_account_number));
                sourceCollapsibleUnit.showAccountNumberError();
                break;
            case MISSING_CHECK_NUMBER:
                showErrorMessage(null, getString(R.string.empty_check_number));
                sourceCollapsibleUnit.showCheckNumberError();
                break;
            case MISSING_TYPE_IDENTITY:
                showErrorMessage(null, getString(R.string.missing_identity_titular));
                userCollapsibleUnit.showTypeIdentityError();
                break;
            case MISSING_IDENTIFICATION_TITULAR:
                showErrorMessage(null, getString(R.string.empty_titular_document));
                userCollapsibleUnit.showDocumentError();
                break;
            case EMPTY_BENEFICIARY:
                showErrorMessage(null, getString(R.string.empty_beneficiary));
                destinationCollapsibleUnit.showBeneficiaryError();
                break;
            case MISSING_TYPE_IDENTITY_BENEFICIARY:
                showErrorMessage(null, getString(R.string.missing_identity_beneficiary));
                destinationCollapsibleUnit.showTypeIdentityError();
                break;
            case MISSING_IDENTIFICATION_BENEFICIARY:
                showErrorMessage(null, getString(R.string.empty_beneficiary_document));
                destinationCollapsibleUnit.showDocumentError();
                break;
            case INVALID_AMOUNT:
                showErrorMessage(null, getString(R.string.ct002));
                amountCollapsibleUnit.showAmountError();
                break;
            case ACCOUNT_ERROR:
                showErrorMessage(null, getString(R.string.account_invalid));
                sourceCollapsibleUnit.showAccountNumberError();
                break;
            default:
                break;
        }
    }

    /**
     * Action that must be triggered when user interacts with the accept button.
     */
    private void doContinueOperation(boolean animated) {
        // Navigation happens only after validateFields returns true, whichever path called this
        // method.
        if (validateFields()) {
            continueOperation(animated);

        }
    }

    /**
     * Implementation of the flow continuation when user action is motivating
     * such transition.
     *
     * @param animated indicates if the transition must be animated or not.
     */
    private void continueOperation(boolean animated) {
        // The keyboard is closed before the process lookup and the navigation.
        closeKeyboard();

        ShapeCheckProcess process = getProcess();
        if (process != null) {
            // The confirmation fragment receives only the process id. Everything it shows must
            // therefore already have been written into the process by setProcessData.
            ShapeCheckConfirmationFragment fragment = ShapeCheckConfirmationFragment.newInstance(process.getId());
            if (animated) {
                navigateToFragment(fragment);
            } else {
                navigateToFragmentNoAnimation(fragment);
            }
        }
    }

    /**
     * ON CLICK HANDLERS
     */
    @Override
    public void onClick(View view) {
        // Only the accept button is handled. Tracing step 1 is sent before validation, so it is
        // recorded even when validation fails.
        if (view == acceptButton) {
            ToolsTracing.sendOperationStepAction(1, "paso1:datos cheque","operaciones;operaciones:conformar cheque");
            doContinueOperation(true);
        }
    }

    @Override
    public void onClosing() {
        // Closing the form records a user interaction under this event name.
        traceUserInteraction("appStandaloneAbortInternalTransferData");
    }
}
