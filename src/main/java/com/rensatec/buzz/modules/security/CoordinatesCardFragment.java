/*
 * Collects the value from the user's security coordinate card during login and turns a successful
 * reply into a logged-in session. onCreate reads the arguments built by newInstance and records
 * the user identification, the previously logged user and any operation to resume. onViewCreated
 * fills the card labels and limits the input length. Pressing enter validates the input and sends
 * a LoginXmlOperation; its reply, delivered to onNotificationPosted, stores the session user and
 * requests the global position, whose reply starts the session. processCreatedSession then ends
 * the old session on a user switch, asks about token renewal, or resumes pending work, with dialog
 * and activity results coming back through onActivityResult.
 */
package com.rensatec.buzz.modules.security;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseSecurityFragment;
import com.rensatec.buzz.commons.ui.components.MessageOkCancelDialogFragment;
import com.rensatec.buzz.commons.ui.components.items.Lbl01Swt01Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl18Item;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.io.BaseJsonOperation;
import com.rensatec.buzz.model.CoordinatesWrapper;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.modules.security.operations.CreateSessionJsonOperation;
import com.rensatec.buzz.modules.security.operations.GlobalPositionOperation;
import com.rensatec.buzz.modules.security.operations.LoginXmlOperation;
import com.rensatec.buzz.modules.security.operations.RetrieveDeviceAccessTokenJsonOperation;
import com.rensatec.buzz.modules.security.processes.ChangeUserPasswordsProcess;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.io.Serializable;

/**
 * <p/>
 * Security card coordinates
 * <p/>
 */

public class CoordinatesCardFragment extends
        BaseSecurityFragment implements
        View.OnClickListener,
        Pnl18Item.OnClearUserDataListener,
        Lbl01Swt01Item.OnCheckedChangeListener {

    /**
     * Fully qualified class name; it prefixes the argument keys below so they stay distinct from
     * other fragments' keys, and it is also returned as the fragment tag.
     */
    public static final String TAG = CoordinatesCardFragment.class.getName();

    /**
     * Argument keys written by newInstance and read back by setupFragmentParameters; both sides
     * must use the same constant.
     */
    private static final String PARAM_SESSION_OPTION = TAG + ".PARAM_SESSION_OPTION";
    private static final String PARAM_IGNORE_CURRENT_OPERATION_ON_SESSION_EXPIRATION =
            TAG + ".PARAM_IGNORE_CURRENT_OPERATION_ON_SESSION_EXPIRATION";
    private static final String PARAM_COORDINATES = TAG + ".PARAM_COORDINATES";

    /**
     * Static, so it is shared by every instance and visible outside this fragment: onCreate sets
     * it to the wrapper's identification, and it is reset to an empty string once a login reply
     * has been processed.
     */
    public static String lastIdentification = "";
    /**
     * Request code given to the token-renewal dialog; onActivityResult uses it to request a new
     * device access token on OK, or to resume the pending operation on cancel.
     */
    public static final int REQUEST_CODE_RETRIEVE_DEVICE_ACCESS = 0;
    /**
     * Card data from the arguments; onViewCreated and requestCoordinatesCard dereference it
     * without a null check, so newInstance needs a non-null wrapper.
     */
    private CoordinatesWrapper coordinates;
    private SecurityActivity.SecurityOption option;

    @Restore
    @ViewById(R.id.coordinateCardNumberTextView)
    private CustomTextView coordinateCardNumberTextView;

    @ViewById(R.id.coordValTextView)
    private CustomTextView coordinatePositionTextView;

    @Restore
    @ViewById(R.id.coordValEditText)
    private CustomEditText coordinateValueEditText;

    @ViewById(R.id.enterButton)
    private CustomButton enterButton;

    @ViewById(R.id.pnl18View)
    private View pnl18View;

    /**
     * When true, onCreate does not take the session's current operation, so nothing is resumed
     * after login.
     */
    private boolean ignoreCurrentOperationOnSessionExpiration;
    /**
     * Trimmed input as last submitted, kept even when validation then rejects it.
     */
    private String currentCoordinate;

    /**
     * A null option is left out of the bundle, which setupFragmentParameters reads back as null,
     * so onViewCreated shows no startup message.
     */
    public static CoordinatesCardFragment newInstance(
            SecurityActivity.SecurityOption option,
            boolean ignoreCurrentOperationOnSessionExpiration,
            CoordinatesWrapper coordinates) {
        CoordinatesCardFragment fragment = new CoordinatesCardFragment();

        Bundle bundle = new Bundle();
        if (option != null) {
            bundle.putSerializable(PARAM_SESSION_OPTION, option);
        }
        bundle.putBoolean(PARAM_IGNORE_CURRENT_OPERATION_ON_SESSION_EXPIRATION,
                ignoreCurrentOperationOnSessionExpiration);
        bundle.putParcelable(PARAM_COORDINATES, coordinates);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Session session = getSession();

        // Arguments are read first because the identification and the ignore flag used below come
        // from them.
        setupFragmentParameters(getArguments());

        // Cleared on every creation so no stale operation carries over; it is reassigned only when
        // a session exists and the ignore flag is false.
        pendingOperation = null;
        if (session != null) {
            if (coordinates != null) {
                currentIdentification = coordinates.getIdentification();
                lastIdentification = currentIdentification;
            }

            // processCreatedSession compares this with currentIdentification; null (nobody logged
            // in) means a user switch can never be detected.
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

    /**
     * option and the flag are reset first, so a null bundle gives the defaults of no option and
     * flag false; coordinates is not reset and keeps its field value, which is null on a new
     * instance.
     */
    private void setupFragmentParameters(Bundle bundle) {
        option = null;
        ignoreCurrentOperationOnSessionExpiration = false;
        if (bundle != null) {
            Serializable serializable = bundle.getSerializable(PARAM_SESSION_OPTION);
            // The instanceof check makes a missing key or a value of another type give null
            // instead of throwing a ClassCastException.
            if (serializable instanceof SecurityActivity.SecurityOption) {
                option = (SecurityActivity.SecurityOption) serializable;
            }

            ignoreCurrentOperationOnSessionExpiration = bundle.getBoolean(
                    PARAM_IGNORE_CURRENT_OPERATION_ON_SESSION_EXPIRATION, false);

            coordinates = bundle.getParcelable(PARAM_COORDINATES);
        }
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_coordinate_card;
    }

    @Override
    public String getTitle(Resources res) {
        return res.getString(R.string.coordinate_card);
    }

    @Override
    public String getSubtitle(Resources res) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Coordinate card data
        coordinateCardNumberTextView.setText(coordinates.getCoordinateCardNumber());
        coordinatePositionTextView.setText(coordinates.getCoordinatePosition());

        // Without a session the field allows 3 characters; with a session it takes the configured
        // length, or no limit when none is configured, so typing is not blocked.
        int maxLengthFilter = 3;

        // Worked cases: configured 6 gives a filter of 6, configured null gives Integer.MAX_VALUE,
        // and no session keeps 3.
        Session session = getSession();
        if (session != null) {
            Integer maxLength = session.getConfiguredMaxLengthAccessCoordinate();
            if (maxLength != null) {
                maxLengthFilter = maxLength;
            } else {
                maxLengthFilter = Integer.MAX_VALUE;
            }
        }

        // LengthFilter counts raw characters, spaces included, before the trim applied on submit.
        InputFilter pinLengthFilter = new InputFilter.LengthFilter(maxLengthFilter);
        coordinateValueEditText.setFilters(new InputFilter[]{pinLengthFilter});

        enterButton.setOnClickListener(this);

        // The field gets focus and the keyboard opens so the user can type at once.
        coordinateValueEditText.requestFocus();
        openKeyboard();

        // The startup message depends on why this screen was opened; any other option shows
        // nothing.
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
            }
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Validates the typed coordinate and sends it only when a session exists; each failed check
     * shows a message and sends nothing.
     */
    private void requestCoordinatesCard() {
        Session session = getSession();
        if (session != null) {
            Editable editable = coordinateValueEditText.getText();
            // A null Editable gives a null string, which the empty check below treats like empty
            // input.
            String coordinate = (editable != null) ? editable.toString() : null;
            if (coordinate != null) {
                coordinate = coordinate.trim();
            }
            currentCoordinate = coordinate;
            // The configured value acts as a minimum here while it also caps the field, so when it
            // is set the input must be exactly that long: with 4, "12" gets the digit error and
            // "1234" passes. With no configured value, any non-empty input passes.
            Integer minCoordinateLength = session.
                    getConfiguredMaxLengthAccessCoordinate();
            if (TextUtils.isEmpty(currentCoordinate)) {
                showInfoMessage(
                        null,
                        getString(R.string.error_digitos_coordenada_vacia));
            } else if (minCoordinateLength != null && currentCoordinate.length() < minCoordinateLength) {
                showErrorMessage(
                        null,
                        getString(R.string.error_digitos_coordenada));
            } else {
                // The formatted identification only decides validity; what is sent is the wrapper
                // together with the trimmed coordinate.
                String id = Tools.formatUserIdentification(coordinates.getIdentification());
                if (id != null) {
                    requestCoordinatesCard(coordinates, currentCoordinate);
                } else {
                    showInfoMessage(
                            null,
                            getString(R.string.login_process_not_valid_user));
                }
            }
        }
    }

    /**
     * Does nothing without a toolbox; otherwise it shows progress and invokes the operation, whose
     * reply is matched in onNotificationPosted by LoginXmlOperation.OPERATION_ID.
     */
    private void requestCoordinatesCard(CoordinatesWrapper coordinates, String coordinateValue) {
        ToolBox toolbox = getToolBox();
        if (toolbox != null) {
            showProgressIndicator();
            LoginXmlOperation operation = new LoginXmlOperation(toolbox, coordinates, coordinateValue);
            doInvokeOperation(operation);
        }
    }

    @Override
    protected void onNotificationPosted(String operationId, Object response) {
        // Progress is hidden for every notification, including ids not handled below.
        hideProgressIndicator();

        if (LoginXmlOperation.OPERATION_ID.equals(operationId)) {
            // get login document parser
            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(response);
            if (documentParser instanceof LoginXmlOperation) {
                final LoginXmlOperation loginResponse = (LoginXmlOperation) documentParser;
                // The runnable holds the success path: it stores the session user and requests the
                // global position; with no user or no session, nothing further is requested.
                processLoginResponse(loginResponse, new Runnable() {
                    @Override
                    public void run() {
                        SessionUser sessionUser = loginResponse.getSessionUser();
                        if (sessionUser != null) {
                            Session session = getSession();
                            if (session != null) {
                                session.setSessionUser(sessionUser);
                                requestGlobalPosition();
                            }
                        }
                    }
                });
                // Cleared as soon as processLoginResponse returns, whether or not the runnable
                // ran.
                lastIdentification = "";
            }
        } else if (GlobalPositionOperation.OPERATION_ID.equals(operationId)) {
            // get global position document parser
            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(response);
            // A parser of any other type is ignored, so no session is started.
            if (documentParser instanceof GlobalPositionOperation) {
                final GlobalPositionOperation sessionResponse = (GlobalPositionOperation) documentParser;
                processCreatedSession(sessionResponse);
            }
        }
    }

    /**
     * Asks whether to renew the device access token; the dialog targets this fragment with
     * REQUEST_CODE_RETRIEVE_DEVICE_ACCESS, and the answer is handled in onActivityResult.
     */
    private void processTokenExpiration(CreateSessionJsonOperation operation) {
        MessageOkCancelDialogFragment dialog = MessageOkCancelDialogFragment.newInstance(
                getString(R.string.warning),
                getString(R.string.renew_access_token_confirmation),
                getString(R.string.yes),
                getString(R.string.no));
        dialog.setTargetFragment(this, REQUEST_CODE_RETRIEVE_DEVICE_ACCESS);
        dialog.show(getFragmentManager(), "com.rensatec.buzz.commons.ui.components.MessageOkCancelDialogFragment");
    }

    /**
     * Only OK and cancel results are handled, and request codes other than the listed ones fall
     * through with no effect.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_RETRIEVE_DEVICE_ACCESS: {
                    ToolBox toolbox = getToolBox();
                    Session session = getSession();
                    BuzzApplication application = getBuzzApplication();
                    if (toolbox != null && session != null && application != null) {
                        // Nothing is requested unless toolbox, session and application are all
                        // available; the device id comes from the application context.
                        String deviceId = Tools.getImeiOrDeviceID(application);
                        showProgressIndicator();
                        BaseJsonOperation operation = new RetrieveDeviceAccessTokenJsonOperation(
                                toolbox, deviceId);
                        // The token operation is registered in the session as its security extra
                        // operation before it is invoked.
                        session.setSecurityExtraOperation(operation);
                        doInvokeOperation(operation);
                    }
                    break;
                }
                case SecurityActivity.REQUEST_CODE_MULTICHANNEL: {
                    Session session = getSession();
                    if (session != null) {
                        CreateSessionJsonOperation operation =
                                session.getLastCreatedSessionOperation();
                        // The stored operation is taken and cleared from the session, so it is
                        // consumed only once.
                        session.setLastCreatedSessionOperation(null);
                        processCreatedSession(operation);
                    }
                    break;
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Declining renewal skips the token request and resumes the pending operation
            // directly.
            switch (requestCode) {
                case REQUEST_CODE_RETRIEVE_DEVICE_ACCESS:
                    processPendingOperation();
                    break;
            }
        }
    }

    /**
     * Example: previous "A" and current "B" drop the pending operation, end the old session, start
     * the new one and call finishWithNewUser; previous null never counts as a switch. If the
     * session or operation is null, no session starts, yet the decision below still runs with
     * userChanged false.
     */
    private void processCreatedSession(CreateSessionJsonOperation operation) {
        boolean userChanged = false;
        Session session = getSession();
        if (session != null && operation != null) {
            CustomerInformation customerInformation = operation.getCustomerInformation();
            String createSessionResponse = operation.getCreateSessionResponse();
            if (previousIdentification != null
                    && !previousIdentification.equals(currentIdentification)) {
                pendingOperation = null;
                userChanged = true;
                session.endSession();
            }

            // The new session starts after any endSession above, so a switched user begins with a
            // fresh session.
            session.startSession(currentIdentification,
                    customerInformation,
                    createSessionResponse);
        }

        // we need to know if we have to clear the user data.
        // or invoke an operation if pending
        if (userChanged) {
            // A user switch takes priority over token expiry and pending work, because the pending
            // operation was already dropped above.
            finishWithNewUser();
        } else if (isTokenExpiration()) {
            processTokenExpiration(operation);
        } else {
            processPendingOperation();
        }
    }

    /**
     * Empty: this screen does nothing with this credentials callback.
     */
    @Override
    public void onLoginCredentials(BaseJsonOperation operation) {
    }

    /**
     * Opens the forgot-password flow in OperationActivity for the hosting activity.
     */
    protected void invokeForgotPassword() {
        OperationActivity.invokeForgotPassword(getActivity(),
                ChangeUserPasswordsProcess.PasswordType.FORGOT_PASSWORD);
    }

    /**
     * Only the enter button starts the request; clicks from other views are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == enterButton) {
            requestCoordinatesCard();
        }
    }

    @Override
    public void onClearUserData() {
    }

    /**
     * The switch state is written to the session as whether to store the last logged user
     * identification; without a session the change is ignored.
     */
    @Override
    public void onCheckedChange(View view, boolean isChecked) {
        Session session = getSession();
        if (session != null) {
            session.setStoringLastLoggedUserIdentification(isChecked);
        }
    }
}
