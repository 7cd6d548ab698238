/*
 * Runs the login screen. It collects a document type, an identification number and an access
 * password, checks them against limits configured on the Session, and then starts a login. Before
 * the credentials are sent, a background task opens an HTTPS connection to the first configured
 * server and checks its certificate with SSL pinning; the LoginXmlOperation is invoked only if
 * that check succeeds. Results return through onNotificationPosted, which routes by operation id
 * to the one-time password change, the coordinates card, the global position request or the device
 * access token flow. When the Session remembers a user, a greeting panel replaces the
 * identification inputs, and clearing it drops the stored data.
 */
package com.rensatec.buzz.modules.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.PushManager;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsNetwork;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseSecurityFragment;
import com.rensatec.buzz.commons.ui.components.Btn03Component;
import com.rensatec.buzz.commons.ui.components.items.Lbl01Swt01ItemLogin;
import com.rensatec.buzz.commons.ui.components.items.Pnl18Item;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.io.BaseJsonOperation;
import com.rensatec.buzz.model.CoordinatesWrapper;
import com.rensatec.buzz.modules.security.operations.CreateSessionJsonOperation;
import com.rensatec.buzz.modules.security.operations.GlobalPositionOperation;
import com.rensatec.buzz.modules.security.operations.LoginXmlOperation;
import com.rensatec.buzz.modules.security.operations.RetrieveDeviceAccessTokenJsonOperation;
import com.rensatec.buzz.modules.security.processes.ChangeUserPasswordsProcess;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.rensatec.buzz.modules.transfers.adapters.TextCollectionSpinnerAdapter;
import com.rensatec.sl.ar.android.sslpinning.SSLChecker;
import com.rensatec.sl.ar.android.sslpinning.SSLPinning;
import com.rensatec.sl.ar.android.sslpinning.net.HttpsSSLPinningConnection;
import com.rensatec.sl.ar.android.sslpinning.result.CheckResult;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * Acts as the listener for its own buttons, for the greeting panel's clear-user action and for the
 * remember-user switch, so each callback below reads and writes the shared Session.
 */
public class LoginFragment extends BaseSecurityFragment implements View.OnClickListener,
        Pnl18Item.OnClearUserDataListener, Lbl01Swt01ItemLogin.OnCheckedChangeListener {

    /**
     * Used as the prefix of both argument keys, which keeps them distinct from other fragments'
     * keys, and returned by getFragmentTag.
     */
    public static final String TAG = "com.rensatec.buzz.modules.security.LoginFragment";
    private static final String PARAM_SESSION_OPTION = TAG + ".PARAM_SESSION_OPTION";
    private static final String PARAM_IGNORE_CURRENT_OPERATION_ON_SESSION_EXPIRATION = TAG
            + ".PARAM_IGNORE_CURRENT_OPERATION_ON_SESSION_EXPIRATION";

    @ViewById(R.id.forgotTextView)
    private CustomTextView forgotTextView;

    @ViewById(R.id.enterButton)
    private CustomButton enterButton;

    @Restore
    @ViewById(R.id.passEditText)
    private CustomEditText passEditText;

    @ViewById(R.id.callBbvaLineButton)
    private Btn03Component callBbvaLineButton;

    @Restore
    @ViewById(R.id.userEditText)
    private CustomEditText userEditText;

    @Restore
    @ViewById(R.id.documentTypeSpinner)
    private CustomSpinner documentTypeSpinner;

    @ViewById(R.id.lbl01Swt01ItemLogin)
    private View lbl01Swt01ItemLogin;

    @ViewById(R.id.pnl18View)
    private View pnl18View;

    /**
     * Set only by toggleLastLoggedUserUi. When true, requestLogin takes the identification from
     * the Session instead of the hidden spinner and text field.
     */
    private boolean hasSavedIdentification;
    /**
     * Read from the arguments. It selects the message onViewCreated shows on entry, and it is null
     * when the caller gave none.
     */
    private SecurityActivity.SecurityOption option;
    /**
     * When true, onCreate does not keep the session's current operation as pending. The value is
     * also passed on to CoordinatesCardFragment.
     */
    private boolean ignoreCurrentOperationOnSessionExpiration;

    /**
     * Uses no entry message and keeps the session's current operation as pending.
     */
    public static LoginFragment newInstance() {
        return newInstance(null, false);
    }

    public static LoginFragment newInstance(SecurityActivity.SecurityOption option, boolean ignoreCurrentOperationOnSessionExpiration) {
        LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        // A null option is simply left out of the bundle, so setupFragmentParameters reads it back
        // as null.
        if (option != null) {
            bundle.putSerializable(PARAM_SESSION_OPTION, option);
        }
        bundle.putBoolean(PARAM_IGNORE_CURRENT_OPERATION_ON_SESSION_EXPIRATION, ignoreCurrentOperationOnSessionExpiration);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before the session fields below because the ignore flag decides
        // whether pendingOperation is filled.
        setupFragmentParameters(getArguments());

        // pendingOperation is cleared first, so it stays null when there is no session or when the
        // ignore flag is set.
        pendingOperation = null;
        Session session = getSession();
        if (session != null) {
            // The previous identification is kept only for a logged-in session; an expired or
            // absent login leaves it null.
            if (session.isLogged()) {
                previousIdentification = session.getLastLoggedUserIdentification();
            } else {
                previousIdentification = null;
            }
            if (!ignoreCurrentOperationOnSessionExpiration) {
                pendingOperation = session.getCurrentOperation();
            }
        }
    }

    private void setupFragmentParameters(Bundle bundle) {
        // Both fields are reset first, so a missing bundle or a value that is not a SecurityOption
        // falls back to null and false.
        option = null;
        ignoreCurrentOperationOnSessionExpiration = false;
        if (bundle != null) {
            Serializable serializable = bundle.getSerializable(PARAM_SESSION_OPTION);
            if (serializable instanceof SecurityActivity.SecurityOption) {
                option = (SecurityActivity.SecurityOption) serializable;
            }
            ignoreCurrentOperationOnSessionExpiration = bundle.getBoolean(PARAM_IGNORE_CURRENT_OPERATION_ON_SESSION_EXPIRATION, false);
        }
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_login;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.client_access);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Each time the screen resumes, the tracing path "inicio" then "login" is sent again.
        ArrayList<String> path = new ArrayList<String>();
        path.add("inicio");
        path.add("login");

        ToolsTracing.sendState(path, null, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These defaults apply when there is no session: unlimited lengths, the switch off and an
        // empty document type list in the spinner.
        int maxLengthFilter = Integer.MAX_VALUE;
        Integer maxLenghtFilterIdentification = Integer.MAX_VALUE;
        boolean storingLastLoggedUserIdentification = false;
        List<String> documentTypes = new ArrayList<String>();

        Session session = getSession();
        if (session != null) {
            maxLengthFilter = session.getConfiguredMaxLengthAccessPassword();
            maxLenghtFilterIdentification = session.getConfiguredMaxLengthFilterIdentification();
            storingLastLoggedUserIdentification = session.isStoringLastLoggedUserIdentification();
            documentTypes = session.getConfiguredLoginDocumentTypes();
        }

        TextCollectionSpinnerAdapter documentTypeAdapter = new TextCollectionSpinnerAdapter(getActivity());
        documentTypeAdapter.addCollectionFrom(documentTypes);
        documentTypeSpinner.setAdapter(documentTypeAdapter);

        // With no session both limits stay unlimited, so typing is not blocked.
        InputFilter pinLengthFilter = new InputFilter.LengthFilter(maxLengthFilter);
        passEditText.setFilters(new InputFilter[]{pinLengthFilter});

        InputFilter pinLengthIdentificationFilter = new InputFilter.LengthFilter(maxLenghtFilterIdentification);
        userEditText.setFilters(new InputFilter[]{pinLengthIdentificationFilter});

        forgotTextView.setVisibility(View.VISIBLE);
        enterButton.setOnClickListener(this);
        forgotTextView.setOnClickListener(this);

        Lbl01Swt01ItemLogin.setData(lbl01Swt01ItemLogin, getString(R.string.remember_user), this);
        // The switch is checked from the stored preference. It is hidden when storing is already
        // on, but toggleLastLoggedUserUi may change that choice just below.
        Lbl01Swt01ItemLogin.setChecked(lbl01Swt01ItemLogin, storingLastLoggedUserIdentification, this);
        lbl01Swt01ItemLogin.setVisibility(storingLastLoggedUserIdentification ? View.GONE : View.VISIBLE);

        // This runs after the visibility set above, so it decides the final state. For example, if
        // storing is on but no name is saved, the else branch shows the switch again and clears
        // both fields.
        toggleLastLoggedUserUi();
        openKeyboard();

        // Only the three session expiration and token options produce a message; any other option
        // shows nothing.
        if (option != null) {
            switch (option) {
                case SESSION_EXPIRATION:
                    showErrorMessage(null, getString(R.string.time_logout));
                    break;
                case SESSION_TOKEN_EXPIRATION:
                    showAdviseMessage(null, getString(R.string.token_expired_info_message));
                    break;
                case SESSION_TOKEN_ERROR:
                    showAdviseMessage(null, getString(R.string.token_not_available_info_message));
                    break;
                default:
                    break;
            }
        }

        // The same phone number is fetched again in onClick when the button is pressed, so the
        // subtitle and the dialed number come from one source.
        String bbvaLinePhoneNumber = Tools.getBBVALinePhoneNumber(session);
        callBbvaLineButton.setSubtitle(bbvaLinePhoneNumber);
        callBbvaLineButton.setOnClickListener(this);
    }

    /**
     * All four conditions must hold for the greeting panel to appear: storing on, a name, an
     * identification and a date. Otherwise the manual inputs are shown. With no session, nothing
     * changes.
     */
    private void toggleLastLoggedUserUi() {
        Session session = getSession();

        if (session != null) {
            boolean storingLastLoggedUserIdentification = session.isStoringLastLoggedUserIdentification();
            String lastLoggedUsername = session.getLastLoggedUserIdentification();
            Date lastLoggedDate = session.getLastLoggedDate();
            String lastLoggedName = session.getLastLoggedUserName();

            if (storingLastLoggedUserIdentification && !TextUtils.isEmpty(lastLoggedName)
                    && !TextUtils.isEmpty(lastLoggedUsername) && (lastLoggedDate != null)) {
                // Only the first word of the stored name is used. For example, a stored name "X Y"
                // greets the user as "X".
                String[] lastLoggedNameArray = lastLoggedName.split(" ");
                hasSavedIdentification = true;

                pnl18View.setVisibility(View.VISIBLE);
                userEditText.setVisibility(View.GONE);
                documentTypeSpinner.setVisibility(View.GONE);

                lbl01Swt01ItemLogin.setVisibility(View.GONE);
                Pnl18Item.setData(pnl18View, getString(R.string.hello_again), lastLoggedNameArray[0],
                        getString(R.string.i_am_not, lastLoggedNameArray[0]), this);

            } else {
                hasSavedIdentification = false;
                // Both fields are emptied so that text from a cleared remembered user is not sent
                // by mistake. Focus then moves to the identification field.
                userEditText.setText("");
                passEditText.setText("");

                pnl18View.setVisibility(View.GONE);
                userEditText.setVisibility(View.VISIBLE);
                documentTypeSpinner.setVisibility(View.VISIBLE);


                lbl01Swt01ItemLogin.setVisibility(View.VISIBLE);
                userEditText.requestFocus();
            }
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    private void requestLogin() {
        Session session = getSession();
        if (session != null) {
            String identification;
            // A saved identification is used as stored, with no document type prefix added.
            if (hasSavedIdentification) {
                identification = session.getLastLoggedUserIdentification();
            } else {
                String documentType = (String) documentTypeSpinner.getSelectedItem();
                Editable editable = userEditText.getText();
                identification = (editable != null) ? editable.toString() : null;
                // The document type is prefixed only when both the type and the number are
                // present. For example, type "V" and number "12345678" give "V12345678".
                if (!TextUtils.isEmpty(identification) && !TextUtils.isEmpty(documentType)) {
                    identification = documentType + identification;
                }
            }
            // Trimming happens after prefixing, so spaces the user typed around the number are
            // removed before any check.
            if (identification != null) {
                identification = identification.trim();
            }
            // Stored in the inherited field before validation, so it holds the last attempt even
            // when a check below rejects it.
            currentIdentification = identification;

            Editable editable = passEditText.getText();
            String password = (editable != null) ? editable.toString() : null;

            Integer minPasswordLength = session.getConfiguredMinLengthAccessPassword();
            session.getConfiguredMaxLengthAccessPassword();
            Integer maxIdentificationLength = session.getConfiguredMaxLengthFilterIdentification();

            String firstLetter = "";

            if (!TextUtils.isEmpty(currentIdentification)) {
                firstLetter = currentIdentification.substring(0, 1);
            }
            // The first character must be one of V, E, C or P in either case. An empty
            // identification gives an empty string that never matches, but the first branch below
            // reports that case earlier.
            Pattern pattern = Pattern.compile("[VECPvecp]");
            boolean isValidIdentification = pattern.matcher(firstLetter).find();

            // Checks run in a fixed order and only the first failure is shown: identification
            // present, password present, identification length, first letter, then minimum
            // password length.
            if (TextUtils.isEmpty(identification)) {
                showInfoMessage(null, getString(R.string.login_process_must_provide_user));
            } else if (TextUtils.isEmpty(password)) {
                showInfoMessage(null, getString(R.string.login_process_must_provide_password));
            } else if (((identification.length() - 1) > maxIdentificationLength)) {
                showErrorMessage(null, getString(R.string.maximum_limit_identification_card));
            } else if (!isValidIdentification) {
                showErrorMessage(null, getString(R.string.first_letter_error));
            } else if (password.length() < minPasswordLength) {
                showErrorMessage(null, getString(R.string.error_digitos_password));
            } else {
                // A null from formatUserIdentification means the identification cannot be
                // formatted, and the user sees the not-valid message. On success, the trimmed raw
                // value and the formatted value are both passed on.
                String id = Tools.formatUserIdentification(identification);
                if (id != null) {
                    ToolsTracing.sendLoginAction();
                    requestLogin(identification, id, password);
                } else {
                    showInfoMessage(null, getString(R.string.login_process_not_valid_user));
                }
            }
        }
    }

    /**
     * Returns silently when there is no toolbox. Network availability is checked on the main
     * thread before the pinning task starts.
     */
    private void requestLogin(String userId, String identification, String password) {
        ToolBox toolbox = getToolBox();

        if (toolbox != null) {
            if (ToolsNetwork.isNetworkAvailable(getActivity())) {
                new requestLoginIfHasInternetAccess(this, toolbox, userId, identification, password).execute();
            } else {
                showErrorMessage(null, getString(R.string.unable_to_connect_to_bbva_check_connection));
            }
        }
    }

    private void requestCreateSession(String identification) {
        ToolBox toolbox = getToolBox();
        if (toolbox != null) {
            // The progress indicator is shown before invoking the operation, and
            // onNotificationPosted hides it when any result arrives.
            showProgressIndicator();
            CreateSessionJsonOperation login = new CreateSessionJsonOperation(toolbox, identification);
            doInvokeOperation(login);
        }
    }

    @Override
    protected void onNotificationPosted(String notification, Object info) {
        // The indicator is hidden for every notification, before routing, so each branch starts
        // with it off.
        hideProgressIndicator();
        if (LoginXmlOperation.OPERATION_ID.equals(notification)) {
            DocumentParser document = DocumentParserResponse.getDocumentParser(info);
            if (document instanceof LoginXmlOperation) {
                final LoginXmlOperation response = (LoginXmlOperation) document;
                processLoginResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        // A login with a one-time password goes to the access password change, and
                        // logins that require the coordinates card go to that screen. Otherwise
                        // the session user is stored before the global position is requested.
                        boolean applyCoordinates = response.isApplyCoordinates();
                        if (response.isOtpAccess()) {
                            processOtpAccessLoginOperation(response);
                        } else if (applyCoordinates) {
                            onCoordinateCard(response.getCoordinates());
                        } else {
                            Session session = getSession();
                            session.setSessionUser(response.getSessionUser());
                            requestGlobalPosition();
                        }
                    }
                });
            }
        } else if (GlobalPositionOperation.OPERATION_ID.equals(notification)) {
            DocumentParser document = DocumentParserResponse.getDocumentParser(info);
            if (document instanceof GlobalPositionOperation) {
                final GlobalPositionOperation response = (GlobalPositionOperation) document;
                // Only the string error code "0" counts as success. A null or any other code shows
                // the response's error message.
                if (response.getErrorCode() != null && response.getErrorCode().equals("0")) {
                    processCreatedSession(response);
                } else {
                    showErrorMessage(null, response.getErrorCodeMessage());
                }
            }
        } else if (RetrieveDeviceAccessTokenJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser jsonResponse = JSONParserResponse.getJSONParser(info);
            if (jsonResponse instanceof RetrieveDeviceAccessTokenJsonOperation) {
                final RetrieveDeviceAccessTokenJsonOperation response = (RetrieveDeviceAccessTokenJsonOperation) jsonResponse;
                boolean success = processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        processRetrieveDeviceAccessTokenResponse(response);
                    }
                });
                // When processResponse reports failure, the password field is emptied so the next
                // attempt needs it typed again.
                if (!success) {
                    clearPassword();
                }
            }
        } else {
            // Any other notification whose payload parses as a BaseJsonOperation goes through the
            // security response handling, with finishWithSuccess as the follow-up.
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof BaseJsonOperation) {
                final BaseJsonOperation response = (BaseJsonOperation) document;
                processResponseSecurity(response, new Runnable() {
                    @Override
                    public void run() {
                        finishWithSuccess();
                    }
                });
            }
        }
    }

    private void processOtpAccessLoginOperation(LoginXmlOperation response) {
        Session session = getSession();
        if (session != null) {
            // The login response is stored on the session before navigating. With no session, the
            // screen stays where it is.
            session.setCurrentLoginOperation(response);
            navigateToFragment(AccessKeyChangeFragment.newInstance());
        }
    }

    private void processRetrieveDeviceAccessTokenResponse(RetrieveDeviceAccessTokenJsonOperation response) {
        // The common security handling runs first, then the operation captured as pending in
        // onCreate is resumed.
        processCommonSecurityResponse(response);
        processPendingOperation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Only REQUEST_CODE_RETRIEVE_DEVICE_ACCESS is handled. OK fetches a device access token, and cancel
                // resumes the pending operation.
                case REQUEST_CODE_RETRIEVE_DEVICE_ACCESS:
                    ToolBox toolbox = getToolBox();
                    Session session = getSession();
                    BuzzApplication application = getBuzzApplication();

                    if (toolbox != null && session != null && application != null) {
                        // The device identifier comes from Tools, and the new operation is
                        // recorded on the session as its security extra operation before it is
                        // invoked.
                        String deviceId = Tools.getImeiOrDeviceID(application);

                        showProgressIndicator();
                        BaseJsonOperation operation = new RetrieveDeviceAccessTokenJsonOperation(toolbox, deviceId);
                        session.setSecurityExtraOperation(operation);
                        doInvokeOperation(operation);
                    }
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_CODE_RETRIEVE_DEVICE_ACCESS:
                    processPendingOperation();
                    break;
            }
        }
    }

    private void clearPassword() {
        // Guarded because the bound view may be null. onLoginCredentials below clears the field
        // without this check.
        if (passEditText != null) {
            passEditText.setText("");
        }
    }

    @Override
    public void onLoginCredentials(BaseJsonOperation operation) {
        passEditText.setText("");
    }

    /**
     * Llama a la actividad de Reseteo de Credenciales
     */
    protected void invokeForgotPassword() {
        OperationActivity.invokeForgotPassword(getActivity(), ChangeUserPasswordsProcess.PasswordType.FORGOT_PASSWORD);
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity with the bound fields, so a click from any other view is
        // ignored.
        if (view == enterButton) {
            requestLogin();
        } else if (view == forgotTextView) {
            invokeForgotPassword();
        } else if (view == callBbvaLineButton) {
            Session session = getSession();
            if (session != null) {
                String bbvaLinePhoneNumber = Tools.getBBVALinePhoneNumber(session);
                Tools.makeCallConfirmation(getActivity(), bbvaLinePhoneNumber, getString(R.string.call_bbva_line_question, bbvaLinePhoneNumber));
            }
        }
    }

    public void onCoordinateCard(CoordinatesWrapper coordinates) {
        // The coordinates card gets no entry option, but it inherits this screen's ignore flag.
        navigateToFragment(CoordinatesCardFragment.newInstance(null, ignoreCurrentOperationOnSessionExpiration, coordinates));
    }

    @Override
    public void onClearUserData() {
        Session session = getSession();
        if (session != null) {
            String customerId = session.getLastLoggedCustomerId();

            // The push manager is asked to delete the user only when a customer id was stored.
            if (!TextUtils.isEmpty(customerId)) {
                PushManager pushManager = getPushManager();
                if (pushManager != null) {
                    pushManager.deleteUser(customerId);
                }
            }

            // Clearing the stored information makes toggleLastLoggedUserUi fall into its
            // manual-entry branch, which also empties both input fields.
            session.setLastLoggedUserInformation(null, null);
            toggleLastLoggedUserUi();
        }
    }

    @Override
    public void onCheckedChange(View view, boolean isChecked) {
        Session session = getSession();
        if (session != null) {
            // Writes the preference directly to the session without redrawing the screen. A stored
            // user only appears after a later login saves one.
            session.setStoringLastLoggedUserIdentification(isChecked);
        }
    }

    /**
     * Verifies the server certificate off the main thread before any credentials are sent. The
     * task keeps a reference to the fragment, and both main-thread callbacks check isAdded first,
     * so a detached fragment is not touched.
     */
    private static class requestLoginIfHasInternetAccess extends AsyncTask<Context, Void, Boolean> {

        private String userId;
        private String identification;
        private String password;
        private LoginFragment loginFragment;
        private ToolBox toolbox;

        public requestLoginIfHasInternetAccess(LoginFragment loginFragment, ToolBox toolbox, String userId, String identification, String password) {
            this.loginFragment = loginFragment;
            this.toolbox = toolbox;
            this.userId = userId;
            this.identification = identification;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            if (loginFragment.isAdded()) {
                super.onPreExecute();
                loginFragment.showProgressIndicator();
            }
        }

        @Override
        protected Boolean doInBackground(Context... context) {
            // A one-element array used only as a holder for the result that is returned at the
            // end.
            final boolean[] result = new boolean[1];
            HttpsURLConnection hurl = null;
            try {
                // The check always targets the first entry of the server table, using a pinning
                // configuration read from a raw resource.
                String url = Constants.TARGET_SERVERS[0][0];
                Context ctx = toolbox.getApplication();
                int refConfig = R.raw.scatalogbbvalibproutvebanmo;
                SSLPinning pinning = SSLPinning.getInstance(ctx, refConfig);
                SSLChecker checker = pinning.getChecker();

                URL uri = new URL(url);
                hurl = (HttpsURLConnection) uri.openConnection();
                // The connection waits 5000 milliseconds at most for the connect step.
                hurl.setConnectTimeout(5000);
                hurl.setRequestMethod("POST");
                hurl.setDoOutput(true);
                // A failed connect is only printed. The pinning check still runs on the
                // connection, and if that check throws, the outer catch returns false.
                try {
                    hurl.connect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                CheckResult cr = checker.checkEstablished(new HttpsSSLPinningConnection(hurl));
                // The result is true only when the check result reports success; any exception
                // also yields false.
                result[0] = true;
                if (cr.isSuccess() == false) {
                    result[0] = false;
                }
            } catch (Exception e) {
                result[0] = false;
            } finally {
                // The connection is closed whether the check passed, failed or threw.
                if (hurl != null) {
                    hurl.disconnect();
                }
            }
            return result[0];
        }

        @Override
        protected void onPostExecute(Boolean hasInternetAccess) {
            if (loginFragment.isAdded()) {
                super.onPostExecute(hasInternetAccess);
                // On success, the progress indicator is left showing while the login runs, and
                // onNotificationPosted hides it. On failure, it is hidden here and a short
                // connection error is shown.
                if (hasInternetAccess) {
                    LoginXmlOperation login = new LoginXmlOperation(toolbox, userId, identification, password);
                    loginFragment.doInvokeOperation(login);
                } else {
                    if (loginFragment.isShowingProgressIndicator()) {
                        loginFragment.hideProgressIndicator();
                    }
                    loginFragment.showErrorMessage(null, loginFragment.getString(R.string.unable_to_connect_to_bbva_check_connection_short));
                }
            }
        }

    }
}
