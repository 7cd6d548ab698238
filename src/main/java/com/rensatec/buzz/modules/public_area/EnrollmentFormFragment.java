/*
 * Collects the identification document and a new access password, validates them through the
 * shared EnrollmentProcess, and asks the process to verify the identification with the server.
 * onCreate builds two collapsible form units and passes them to the base form fragment;
 * onFormViewCreated sets their length limits from the Session and wires the accept button and the
 * help message. Pressing accept copies the unit values into the process and validates them. On
 * success it shows the progress indicator and calls invokeVerifyAccessCi. The result notification
 * stores the returned session id, client number, phone, name and email in the process, then opens
 * the confirmation screen. Validation failures are turned into one message and a highlighted field
 * by showError.
 */
package com.rensatec.buzz.modules.public_area;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.TagReplacer;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.units.NewPasswordHelpCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.UserCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.modules.public_area.processes.EnrollmentProcess;
import com.rensatec.buzz.modules.security.operations.RetrieveDataIdentificationXmlOperation;
import com.rensatec.buzz.modules.startup.WebViewActivity;
import com.rensatec.sl.ar.android.sslpinning.SSLChecker;
import com.rensatec.sl.ar.android.sslpinning.SSLPinning;
import com.rensatec.sl.ar.android.sslpinning.net.HttpsSSLPinningConnection;
import com.rensatec.sl.ar.android.sslpinning.result.CheckResult;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Fragment con el formulario de registro del usuario.
 */
public class EnrollmentFormFragment extends BaseOperationFormFragment<EnrollmentProcess> implements
        View.OnClickListener, EnrollmentHelpDialogFragment.EnrollmentHelpButtonClicked {
    /**
     * Tags handed to each unit's onFormViewCreated so each unit can identify itself within this
     * form.
     */
    public static final String IDENTIFICATION_UNIT_TAG =
            "com.rensatec.buzz.modules.public_area.EnrollmentFormFragment.EnrollmentIdentification";
    public static final String NEW_PASSWORD_DATA_UNIT_TAG =
            "com.rensatec.buzz.modules.public_area.EnrollmentFormFragment.NewPasswordData";
    //Tags
    public static final String TAG = "com.rensatec.buzz.modules.public_area.EnrollmentFormFragment";
    // Views
    @Restore
    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;
    @ViewById(R.id.mssg01)
    private View mssg01;
    // Unidades del formulario
    private UserCollapsibleUnit userIdentificationCollapsibleUnit;
    /**
     * Password unit; it is given this fragment twice, once as form owner and once where a listener
     * is expected, and the fragment implements the help-button callback.
     */
    private NewPasswordHelpCollapsibleUnit newPasswordHelpCollapsibleUnit;

    public EnrollmentFormFragment() {
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_enrollment;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.user_register);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both units must exist before super.onCreate, which receives them as the form's
        // components.
        userIdentificationCollapsibleUnit = new UserCollapsibleUnit(
                R.id.identificationCollapsibleComponent, this, false);
        newPasswordHelpCollapsibleUnit = new NewPasswordHelpCollapsibleUnit(
                R.id.newPasswordCollapsibleComponent, this, this, false);
        super.onCreate(savedInstanceState, userIdentificationCollapsibleUnit,
                newPasswordHelpCollapsibleUnit);
    }

    @Override
    public void onFormViewCreated() {
        //Numero maximo de digitos
        Session session = getSession();
        // Fallback limits used when there is no session: 8 for the password and 0 for the
        // identification filter.
        Integer maxLenghtPassword = 8;
        Integer maxLenghtFilterIdentification = 0;
        if (session != null) {
            maxLenghtPassword = session.getConfiguredMaxLengthAccessPassword();
            // The identification limit is one below the configured value; for example, a
            // configured 9 passes 8 to the identification unit.
            maxLenghtFilterIdentification = session.getConfiguredMaxLengthFilterIdentification() - 1;
        }
        if (userIdentificationCollapsibleUnit != null) {
            userIdentificationCollapsibleUnit.onFormViewCreated(
                    IDENTIFICATION_UNIT_TAG, getString(
                            R.string.identification),
                    Tools.getDocumentLetters(getResources()), maxLenghtFilterIdentification, null);
        }
        if (newPasswordHelpCollapsibleUnit != null) {
            newPasswordHelpCollapsibleUnit.onFormViewCreated(
                    NEW_PASSWORD_DATA_UNIT_TAG,
                    getString(R.string.new_password_access),
                    maxLenghtPassword,
                    getString(R.string.new_password),
                              getString(R.string.confirm_new_password));
        }
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
        if (mssg01 != null) {
            // Tags in the message text are replaced before it is rendered as HTML; clicks on the
            // message reach onClick, which only acts on the accept button.
            Mssg01Item.setDataHtml(mssg01,
                    TagReplacer.replaceTags(getString(R.string.enrollment_message_title)));
            mssg01.setOnClickListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onNotificationPosted(String notificationType, Object arguments) {
        // The progress indicator is hidden for every notification, whatever its type.
        hideProgressIndicator();
        if (RetrieveDataIdentificationXmlOperation.OPERATION_ID.equals(notificationType)) {
            final DocumentParser documentParser = DocumentParserResponse.getDocumentParser(
                    arguments);
            if (documentParser instanceof RetrieveDataIdentificationXmlOperation) {
                final RetrieveDataIdentificationXmlOperation response = (RetrieveDataIdentificationXmlOperation) documentParser;
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        // The flow advances only with a non-empty session id and at least one
                        // contact field; for example, a session id with an empty email but a phone
                        // proceeds, while a missing session id leaves the user on the form.
                        if (!TextUtils.isEmpty(response.getIdSesion()) &&
                                (!TextUtils.isEmpty(response.getEmail()) ||
                                        !TextUtils.isEmpty(response.getNumberTelephone()))) {
                            updateResponse(response);
                        }
                    }
                });
            }
        }
    }

    /**
     * Copies the verification results into the process, then navigates; invokeConfirmation checks
     * for a missing process again on its own.
     */
    private void updateResponse(RetrieveDataIdentificationXmlOperation response) {
        final EnrollmentProcess enrollmentProcess = getProcess();
        if (enrollmentProcess != null) {
            enrollmentProcess.setIdSession(response.getIdSesion());
            enrollmentProcess.setClientNumber(response.getNumCliente());
            enrollmentProcess.setPhone(response.getNumberTelephone());
            enrollmentProcess.setClientName(response.getNameClient());
            enrollmentProcess.setEmailResponse(response.getEmail());
        }
        invokeConfirmation();
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored when there is no process; otherwise validation must pass before the
        // server is called.
        if (v == acceptButton) {
            final EnrollmentProcess process = getProcess();
            if (process != null) {
                if (validateFields()) {
                    continueOperation();

                }
            }
        }
    }

    /**
     * Writes the form values into the process first, because validateBasicDataForm checks the
     * process state; returns false when there is no process.
     */
    private boolean validateFields() {
        boolean validated = false;
        final EnrollmentProcess process = getProcess();
        if (process != null) {
            setProcessData(process);
            EnrollmentProcess.EnrollmentValidationResult validationResult =
                    process.validateBasicDataForm();
            if (validationResult == EnrollmentProcess.EnrollmentValidationResult.OK) {
                validated = true;
            } else {
                showError(validationResult);
            }
        }
        return validated;
    }

    private void setProcessData(EnrollmentProcess process) {
        if (process != null && userIdentificationCollapsibleUnit != null && newPasswordHelpCollapsibleUnit != null) {
            final String identificationType = userIdentificationCollapsibleUnit.getTypeIdentity();
            final String identificationNumber = userIdentificationCollapsibleUnit.getDocument();
            final String password = newPasswordHelpCollapsibleUnit.getNewPassword();
            final String passwordConfirmation = newPasswordHelpCollapsibleUnit.getNewPasswordConfirmation();
            // The email and its confirmation both come from the email already held in the process
            // rather than from a form field, so the two values are identical.
            final String email = process.getEmailResponse();
            final String emailConfirmation = process.getEmailResponse();
            // Type and number are stored together; the confirmation screen later concatenates type
            // and value for display.
            process.setIdentificationType(identificationType, identificationNumber);
            process.setPassword(password);
            process.setPasswordConfirmation(passwordConfirmation);
            process.setEmail(email);
            process.setEmailConfirmation(emailConfirmation);
        }
    }

    /**
     * Maps each validation result to one error message plus the field to highlight; OK and any
     * unlisted result fall to default and show nothing.
     */
    private void showError(EnrollmentProcess.EnrollmentValidationResult result) {
        final Session session = getSession();
        Integer maxLenghtPassword = 8;
        if (session != null) {
            maxLenghtPassword = session.getConfiguredMaxLengthAccessPassword();
        }
        switch (result) {
            case MISSING_IDENTIFICATION_TYPE:
                showErrorMessage(null, getString(R.string.lg005));
                userIdentificationCollapsibleUnit.showTypeIdentityError();
                break;
            case MISSING_IDENTIFICATION_NUMBER:
                showErrorMessage(null, getString(R.string.empty_titular_document));
                userIdentificationCollapsibleUnit.showDocumentError();
                break;
            case MISSING_PASSWORD:
                showErrorMessage(null, getString(R.string.empty_new_password_error));
                newPasswordHelpCollapsibleUnit.showNewPasswordError();
                break;
            case MISSING_PASSWORD_CONFIRMATION:
                showErrorMessage(null, getString(R.string.empty_new_password_confirmation_error));
                newPasswordHelpCollapsibleUnit.showNewPasswordConfirmationError();
                break;
            case INVALID_PASSWORD:
                // The number inserted into the message is the configured access password length,
                // or 8 without a session.
                showErrorMessage(null,
                        getString(R.string.new_password_error_minimum_length, String.valueOf(maxLenghtPassword)));
                newPasswordHelpCollapsibleUnit.showNewPasswordError();
                break;
            case PASSWORDS_NOT_MATCH:
                // A mismatch highlights both password fields at once.
                showErrorMessage(null,
                        getString(R.string.not_match_password_error, maxLenghtPassword));
                newPasswordHelpCollapsibleUnit.showAllErrors();
                break;
            case INVALID_PASSWORD_CONFIRMATION:
                showErrorMessage(null,
                        getString(R.string.new_password_error_minimum_length, String.valueOf(maxLenghtPassword)));
                newPasswordHelpCollapsibleUnit.showNewPasswordConfirmationError();
                break;
            default:
                break;
        }
    }

    /**
     * The progress shown here stays up until onNotificationPosted hides it when the verification
     * result arrives.
     */
    private void continueOperation() {
        closeKeyboard();
        final EnrollmentProcess enrollmentProcess = getProcess();
        if (enrollmentProcess != null) {
            showProgressIndicator();
            enrollmentProcess.invokeVerifyAccessCi();
        }
    }

    private void invokeConfirmation() {
        final EnrollmentProcess process = getProcess();
        if (process != null) {
            // Only the process id is passed on, and the confirmation screen reads every value it
            // displays from the process.
            navigateToFragment(
                    EnrollmentConfirmationFragment.newInstance(process.getId()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the configured password help URL in WebViewActivity with a title; nothing happens
     * without a session or an attached activity.
     */
    @Override
    public void onEnrollmentHelpButtonClicked() {
        String helpUrl = "";
        final Session session = getSession();
        final Context context = getActivity();
        if (session != null && context != null) {
            helpUrl = session.getConfiguredHelpPassword();
            final Intent webViewIntent = new Intent(context, WebViewActivity.class);
            webViewIntent.putExtra("com.rensatec.buzz.modules.startup.WebViewActivity.PARAM_TITLE",
                    getString(R.string.information_related));
            webViewIntent.putExtra("com.rensatec.buzz.modules.startup.WebViewActivity.PARAM_URL", helpUrl);
            startActivity(webViewIntent);
        }
    }

    /**
     * Background check that opens an HTTPS connection to the first configured target server and
     * runs the SSLPinning checker on it, then either continues the enrollment or shows a
     * connection error.
     */
    private static class requestHasInternetAccess extends AsyncTask<Context, Void, Boolean> {


        private EnrollmentFormFragment enrollmentFormFragment;
        private ToolBox toolbox;

        public requestHasInternetAccess(EnrollmentFormFragment context) {
            this.enrollmentFormFragment = context;
            this.toolbox = toolbox;
        }

        @Override
        protected void onPreExecute() {
            // The progress indicator is shown only while the fragment is still added.
            if (enrollmentFormFragment.isAdded()) {
                super.onPreExecute();
                enrollmentFormFragment.showProgressIndicator();
            }
        }

        @Override
        protected Boolean doInBackground(Context... params) {
            boolean status = false;

            try {
                // Only the first entry of the first row of TARGET_SERVERS is checked.
                String url = Constants.TARGET_SERVERS[0][0];

                final Context contSslCheck = toolbox.getApplication();
                final SSLPinning sslCheck = SSLPinning.getInstance(contSslCheck,
                        R.raw.scatalogbbvalibproutvebanmo);

                final SSLChecker sslChecker = sslCheck.getChecker();
                final URL aURL = new URL(url);
                HttpsURLConnection urlConnection;
                urlConnection = (HttpsURLConnection) aURL.openConnection();
                // Connection attempts give up after 5000 ms.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                try {
                    // A failed connect is only printed here, and the pinning check still runs on
                    // the same connection object.
                    urlConnection.connect();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                CheckResult cr = sslChecker
                        .checkEstablished(new HttpsSSLPinningConnection(urlConnection));

                // A failed check leaves status false, so onPostExecute shows the connection error.
                if (!cr.isSuccess()) {

                    enrollmentFormFragment.showErrorMessage(
                            null, enrollmentFormFragment
                                    .getString(R.string.temporarily_unavailable_service));

                } else {
                    status = true;
                }

            } catch (Exception e) {

            }
            // Any exception in the block above also yields false.
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Results arriving after the fragment is detached are ignored; success calls
            // continueOperation, and failure hides any visible progress before showing the error.
            if (enrollmentFormFragment.isAdded()) {
                super.onPostExecute(result);
                if (result) {

                    enrollmentFormFragment.continueOperation();
                } else {
                    if (enrollmentFormFragment.isShowingProgressIndicator()) {
                        enrollmentFormFragment.hideProgressIndicator();
                    }

                    enrollmentFormFragment.showErrorMessage(null, enrollmentFormFragment
                            .getString(R.string.unable_to_connect_to_bbva_check_connection_short));
                }
            }
        }
    }
}
