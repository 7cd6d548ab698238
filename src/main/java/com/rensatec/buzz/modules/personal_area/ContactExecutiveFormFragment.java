/*
 * Collects a subject, a message and an email for a request to the customer's executive, validates
 * them and hands off to the confirmation screen. Three collapsible units are built in onCreate and
 * passed to the base form. onResume loads the executive and the subject list through the process,
 * and onNotificationPosted feeds the RetrieveExecutiveContactXmlOperation reply back into the
 * process and the subject unit. When accept is tapped, validateFields copies the unit values into
 * the ContactExecutiveProcess and asks it to validate. On OK the form opens
 * ContactExecutiveConfirmationFragment with the process id; otherwise showError flags the
 * offending field.
 */
package com.rensatec.buzz.modules.personal_area;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.items.ExecutiveContactItem;
import com.rensatec.buzz.commons.ui.components.units.EmailCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.MessageCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.SubjectSpinnerCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.ExecutiveContact;
import com.rensatec.buzz.model.Subject;
import com.rensatec.buzz.modules.personal_area.operations.RetrieveExecutiveContactXmlOperation;
import com.rensatec.buzz.modules.personal_area.processes.ContactExecutiveProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;

public class ContactExecutiveFormFragment extends BaseOperationFormFragment<ContactExecutiveProcess> implements View.OnClickListener {

    public static final String TAG = ContactExecutiveFormFragment.class.getName();

    /**
     * Unit tags are built from the fully qualified class name plus a suffix, for example
     * "com.rensatec.buzz.modules.personal_area.ContactExecutiveFormFragment.Subject".
     */
    public static final String SUBJECT_UNIT_TAG = TAG + ".Subject";
    public static final String MESSAGE_UNIT_TAG = TAG + ".Message";
    public static final String EMAIL_UNIT_TAG = TAG + ".Email";

    /**
     * These units hold the input widgets: they are created in onCreate, set up in
     * onFormViewCreated and read back in setProcessData.
     */
    private SubjectSpinnerCollapsibleUnit subjectSpinnerCollapsibleUnit;
    private MessageCollapsibleUnit messageCollapsibleUnit;
    private EmailCollapsibleUnit emailCollapsibleUnit;

    @ViewById(R.id.executiveContactItem)
    protected View executiveContactItem;

    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;

    public ContactExecutiveFormFragment() {
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_contact_executive;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The units must exist before super.onCreate, because they are passed to it.
        subjectSpinnerCollapsibleUnit = new SubjectSpinnerCollapsibleUnit(R.id.subjectCollapsibleComponent, this, false);
        messageCollapsibleUnit = new MessageCollapsibleUnit(R.id.messageCollapsibleComponent, this, false);
        emailCollapsibleUnit = new EmailCollapsibleUnit(R.id.emailCollapsibleComponent, this, false);

        super.onCreate(savedInstanceState, subjectSpinnerCollapsibleUnit, messageCollapsibleUnit, emailCollapsibleUnit);
    }

    @Override
    public void onResume() {

        // Tracing is sent before super.onResume, and the path stops at "contacta ejecutivo", one
        // step short of the confirmation screen.
        Session session = getSession();
        ArrayList<String> steps = new ArrayList<String>();
        steps.add("inicio");
        steps.add("login");
        steps.add("area personal");
        steps.add("servicios vip");
        steps.add("contacta ejecutivo");

        ToolsTracing.sendDate(steps, session);

        ContactExecutiveProcess process = getProcess();
        if (process != null) {
            boolean loadingData = process.isLoadingData();
            // Retrieval runs only when the process is not already loading and holds no executive
            // contact, so returning to this screen after a successful load does not fetch again;
            // onNotificationPosted clears the loading flag.
            if (!loadingData && requiresExecutiveContactRetrieval()) {
                retrieveExecutiveContactOperation();
            }
        }
        super.onResume();
    }

    /**
     * True exactly when getExecutiveContact yields null, which includes the case where there is no
     * process.
     */
    private boolean requiresExecutiveContactRetrieval() {
        boolean result = true;
        ExecutiveContact executiveContact = getExecutiveContact();
        if (executiveContact != null) {
            result = false;
        }
        return result;
    }

    private ExecutiveContact getExecutiveContact() {
        ExecutiveContact result = null;
        ContactExecutiveProcess process = getProcess();
        if (process != null) {
            result = process.getExecutiveContact();
        }
        return result;
    }

    @Override
    public void onFormViewCreated() {
        Session session = getSession();
        // Without a session none of the units is set up and the accept button gets no listener.
        if (session != null) {
            if (subjectSpinnerCollapsibleUnit != null) {
                // Starts with an empty subject list; updateExecutiveFormFromResponse calls this
                // again with the subjects from the server.
                subjectSpinnerCollapsibleUnit.onFormViewCreated(SUBJECT_UNIT_TAG, getString(R.string.subject), new ArrayList<Subject>());
            }

            if (messageCollapsibleUnit != null) {
                messageCollapsibleUnit.onFormViewCreated(MESSAGE_UNIT_TAG, getString(R.string.message));
            }

            if (emailCollapsibleUnit != null) {
                // The email unit receives labels for both the email and its confirmation, matching
                // the two values setProcessData later reads from it.
                emailCollapsibleUnit.onFormViewCreated(EMAIL_UNIT_TAG, getString(R.string.email), null, null, getString(R.string.email), getString(R.string.email_confirmation), true);
            }

            if (acceptButton != null) {
                acceptButton.setOnClickListener(this);
            }
        }
    }

    private void retrieveExecutiveContactOperation() {
        ContactExecutiveProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();

            // The reply arrives as a notification in onNotificationPosted, which hides this
            // indicator.
            process.invokeRetrieveExecutiveContactOperation();
        }
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.contact_executive);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object data) {
        // Hidden for every notification, before checking which operation it belongs to.
        hideProgressIndicator();

        if (RetrieveExecutiveContactXmlOperation.OPERATION_ID.equals(notificationId)) {
            DocumentParser response = DocumentParserResponse.getDocumentParser(data);
            if (response instanceof RetrieveExecutiveContactXmlOperation) {
                final RetrieveExecutiveContactXmlOperation soapRequest = (RetrieveExecutiveContactXmlOperation) response;
                resetCurrentOperation(soapRequest);

                // The runnable copies the reply into the process, the executive card and the
                // subject unit.
                processResponse(soapRequest, new Runnable() {
                    @Override
                    public void run() {
                        updateExecutiveFormFromResponse(soapRequest);
                    }
                });
            }
        }
        // The loading flag is cleared whatever arrived, so after a failed or unrelated reply the
        // next onResume retries if no contact is stored yet.
        ContactExecutiveProcess process = getProcess();
        if (process != null) {
            process.setLoadingData(false);
        }
        refreshComplete();
    }

    private void continueOperation() {
        closeKeyboard();

        ContactExecutiveProcess process = getProcess();
        if (process != null) {
            navigateToFragment(ContactExecutiveConfirmationFragment.newInstance(process.getId()));
        }
    }

    private void updateExecutiveFormFromResponse(RetrieveExecutiveContactXmlOperation soapRequest) {

        // A null contact leaves the process and the card unchanged, so
        // requiresExecutiveContactRetrieval keeps returning true and a later resume retries; the
        // subject list is still replaced below.
        ExecutiveContact executiveContact = soapRequest.getExecutiveContact();
        if (executiveContact != null) {
            ContactExecutiveProcess process = getProcess();
            if (process != null) {
                process.setExecutiveContact(executiveContact);
            }

            ExecutiveContactItem.setData(executiveContactItem, executiveContact);
        }

        if (subjectSpinnerCollapsibleUnit != null) {
            // Rebuilds the subject unit with the server's subjects, replacing the empty list given
            // in onFormViewCreated.
            subjectSpinnerCollapsibleUnit.onFormViewCreated(SUBJECT_UNIT_TAG, getString(R.string.subject), soapRequest.getSubjects());
        }

    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Only the accept button is handled, and navigation happens only after validation passes;
        // the request itself is sent from the confirmation screen.
        if (view == acceptButton) {
            if (validateFields()) {
                continueOperation();
            }
        }
    }

    private void invokeOperation() {
        ContactExecutiveProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();
            process.invokeOperation();
        }
    }

    private boolean validateFields() {
        // Starts false, so a missing process counts as invalid and no error is shown.
        boolean result = false;
        ContactExecutiveProcess process = getProcess();
        if (process != null) {
            // The values must be copied into the process first, because validate receives only the
            // session and checks what the process holds; the confirmation screen later reads the
            // same values from the process.
            setProcessData(process);

            ContactExecutiveProcess.ValidationResult validationResult = process.validate(getSession());
            if (validationResult == ContactExecutiveProcess.ValidationResult.OK) {
                result = true;
            } else {
                showError(validationResult);
            }
        }
        return result;
    }

    private void showError(ContactExecutiveProcess.ValidationResult validationResult) {
        // Each case shows a message and, except for the missing executive contact, marks the unit
        // holding the bad value. Both email problems mark the email field, and both confirmation
        // problems mark the confirmation field.
        if (validationResult != null) {
            switch (validationResult) {
                case MISSING_EXECUTIVE_CONTACT:
                    showErrorMessage(null, getString(R.string.missing_executive_contact));
                    break;

                case MISSING_SUBJECT:
                    showErrorMessage(null, getString(R.string.error_missing_subject));
                    subjectSpinnerCollapsibleUnit.showSubjectError();
                    break;

                case MISSING_MESSAGE:
                    showErrorMessage(null, getString(R.string.error_missing_message));
                    messageCollapsibleUnit.showMessageError();
                    break;

                case MISSING_EMAIL:
                    showErrorMessage(null, getString(R.string.error_missing_email));
                    emailCollapsibleUnit.showEmailError();
                    break;

                case INVALID_EMAIL:
                    showErrorMessage(null, getString(R.string.error_invalid_email));
                    emailCollapsibleUnit.showEmailError();
                    break;

                case MISSING_EMAIL_CONFIRMATION:
                    showErrorMessage(null, getString(R.string.error_missing_email_confirmation));
                    emailCollapsibleUnit.showEmailConfirmationError();
                    break;

                case EMAIL_NOT_MATCH:
                    showErrorMessage(null, getString(R.string.email_not_match));
                    emailCollapsibleUnit.showEmailConfirmationError();
                    break;
            }
        }
    }

    private void setProcessData(ContactExecutiveProcess process) {
        // Writes all four values together, and only when all three units exist; otherwise the
        // process keeps what it held before.
        if (process != null && subjectSpinnerCollapsibleUnit != null && messageCollapsibleUnit != null && emailCollapsibleUnit != null) {
            Subject subject = subjectSpinnerCollapsibleUnit.getSubject();
            String message = messageCollapsibleUnit.getMessage();
            String email = emailCollapsibleUnit.getEmail();
            String emailConfirmation = emailCollapsibleUnit.getEmailConfirmation();
            process.setSubject(subject);
            process.setMessage(message);
            process.setEmail(email);
            process.setEmailConfirmation(emailConfirmation);
        }
    }

}
