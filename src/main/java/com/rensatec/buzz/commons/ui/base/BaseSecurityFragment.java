package com.rensatec.buzz.commons.ui.base;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.ui.components.MessageOkCancelDialogFragment;
import com.rensatec.buzz.io.BaseJsonOperation;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.modules.security.AccessKeyFragment;
import com.rensatec.buzz.modules.security.LoginFragment;
import com.rensatec.buzz.modules.security.OperationsKeyFragment;
import com.rensatec.buzz.modules.security.OtpFragment;
import com.rensatec.buzz.modules.security.SecurityActivity;
import com.rensatec.buzz.modules.security.operations.GlobalPositionOperation;
import com.rensatec.buzz.modules.security.operations.GlobalPositionOperationBuilder;
import com.rensatec.buzz.modules.security.operations.RetrieveDeviceAccessTokenJsonOperation;

/**
 * Superclass for all security operations.
 *
 */
public abstract class BaseSecurityFragment extends BaseFragment {
    /**
     * The constant request code for retrieve device access.
     */
    public static final int REQUEST_CODE_RETRIEVE_DEVICE_ACCESS = 0;

    /**
     * The type of security option.
     */
    private SecurityActivity.SecurityOption option;

    /**
     * The current identification.
     */
    protected String currentIdentification;

    /**
     * The previous identification.
     */
    protected String previousIdentification;

    /**
     * The pending operation.
     */
    protected BaseOperation pendingOperation;

    /**
     * The extra security operation.
     */
    protected BaseOperation securityExtraOperation;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fields are cleared first, so without a session they stay null and
        // processPendingOperation finishes with success instead of re-invoking anything.
        pendingOperation = null;
        securityExtraOperation = null;
        final Session session = getSession();
        if (session != null) {
            // The operation that started the security flow is kept so it can be invoked again once
            // the credentials step succeeds.
            pendingOperation = session.getCurrentOperation();
            securityExtraOperation = session.getSecurityExtraOperation();
        }
    }
    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }
    /**
     * Navigate to the login fragment.
     *
     * @param operation the operation.
     */

    public void onLoginCredentials(BaseJsonOperation operation) {
        // The operation argument is not used here or in the other credential steps; each one just
        // opens its own fragment.
        navigateToFragment(LoginFragment.newInstance());
    }

    /**
     * Navigate to the access key fragment.
     *
     * @param operation the operation.
     */

    protected void onAccessPassword(BaseJsonOperation operation) {
        navigateToFragment(AccessKeyFragment.newInstance());
    }

    /**
     * Navigate to the operations key fragment.
     *
     * @param operation the operation.
     */

    protected void onTransactionPassword(BaseJsonOperation operation) {
        navigateToFragment(OperationsKeyFragment.newInstance());
    }

    /**
     * Launch the Fragment for OTP keys
     *
     * @param operation the operation.
     */

    protected void onOTP(BaseJsonOperation operation) {
        navigateToFragment(OtpFragment.newInstance());
    }
    /**
     * Notify the end with success and then close the container activity.
     */
    protected void finishWithSuccess() {
        final FragmentActivity activity = getActivity();
        // Only a SecurityActivity host can report the outcome; under any other activity, or with
        // no activity attached, nothing is finished.
        if (activity instanceof SecurityActivity) {
            final SecurityActivity securityActivity = (SecurityActivity) activity;
            securityActivity.finishWithSuccess();
        }
    }
    /**
     * Notify the end with a new user and then close the container activity.
     */
    protected void finishWithNewUser() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof SecurityActivity) {
            final SecurityActivity securityActivity = (SecurityActivity) activity;
            securityActivity.finishWithNewUser();
        }
    }

    /**
     * Security screens offer no back option unless a subclass overrides this.
     */
    public boolean hasBackOption() {
        return false;
    }

    /**
     * Process common operation responses, especially intermediate operations.
     *
     * @param response the response.
     */
    protected void processCommonSecurityResponse(final BaseJsonOperation response) {
        // Only the device access token response changes the session here; any other response is
        // ignored, and without a session the token is dropped.
        if (response instanceof RetrieveDeviceAccessTokenJsonOperation) {
            final RetrieveDeviceAccessTokenJsonOperation retrieveAccessTokenOperation =
                    (RetrieveDeviceAccessTokenJsonOperation) response;
            final Session session = getSession();
            if (session != null) {
                final String sessionToken = retrieveAccessTokenOperation.getAccessToken();
                session.setLastSessionToken(sessionToken);
            }
        }
    }

    /**
     * Request the global position operation.
     */
    protected void requestGlobalPosition() {
        final ToolBox toolbox = getToolBox();
        // Without a toolbox no request is sent and no progress indicator is shown.
        if (toolbox != null) {
            showProgressIndicator();
            // Every product indicator is set to true so the response carries all the product lists
            // that processCreatedSession stores with setProductLists.
            final GlobalPositionOperation globalPosition = new GlobalPositionOperationBuilder(
                    toolbox).setAccountsIndicator(true).setCardsIndicator(true)
                    .setLciIndicator(true).setElectronicCardsIndicator(true)
                    .setTrustFundsIndicator(true).setMutualFundsIndicator(true)
                    .setLoansIndicator(true).setInvestmentsIndicator(true)
                    .setTypeSearchIndicator(true).setEntryIndicator(true)
                    .createGlobalPositionOperation();
            this.doInvokeOperation(globalPosition);
        }
    }

    /**
     * Process the generated session if there is a valid one.
     *
     * @param response the global position response.
     */
    protected void processCreatedSession(final GlobalPositionOperation response) {
        boolean userChanged = false;
        final Session session = getSession();
        if (session != null && response != null) {
            final CustomerInformation customerInfo = response.getCustomerInfo();
            final String sessionToken = "";
            // A different identification means another user signed in, so the old session ends and
            // its pending operation is discarded. A null previous identification counts as a first
            // login, not a change.
            if (previousIdentification != null && !previousIdentification.equals(currentIdentification)) {
                pendingOperation = null;
                userChanged = true;
                session.endSession();
            }
            // The session is started both after ending the old one and when the user stayed the
            // same.
            session.startSession(currentIdentification, customerInfo, sessionToken);
            session.setProductLists(response);
        }
        // The activity is finished even without a session or response; userChanged then stays
        // false and success is reported.
        if ( userChanged ) {
            finishWithNewUser();
        } else {
            finishWithSuccess();
        }
    }

    /**
     * SESSION_TOKEN_EXPIRATION operation process.
     */
    protected void processTokenExpiration(final GlobalPositionOperation response) {
        final MessageOkCancelDialogFragment fragment = MessageOkCancelDialogFragment.newInstance(
                getString(R.string.warning),
                getString(R.string.renew_access_token_confirmation),
                getString(R.string.yes),
                getString(R.string.no));
        // The request code lets the dialog's answer come back to this fragment as
        // REQUEST_CODE_RETRIEVE_DEVICE_ACCESS.
        fragment.setTargetFragment(this, REQUEST_CODE_RETRIEVE_DEVICE_ACCESS);
        fragment.show(getFragmentManager(), "com.rensatec.buzz.commons.ui.components.MessageOkCancelDialogFragment");
    }

    /**
     * Check if the current security fragment is for renewing the token.
     *
     * @return <code>true</code> if it has a {@link SecurityActivity.SecurityOption#SESSION_TOKEN_EXPIRATION}
     * operation, <code>false</code> otherwise.
     */
    protected boolean isTokenExpiration() {
        boolean tokenExpiration = false;
        // A null option is treated as not being a token expiration.
        if (option != null) {
            switch (option) {
                case SESSION_TOKEN_EXPIRATION:
                    tokenExpiration = true;
                    break;

                default:
                    break;
            }
        }
        return tokenExpiration;
    }

    /**
     * Process the pending operation.
     */
    protected void processPendingOperation() {
        // Only when nothing is pending does the security flow finish here; otherwise the pending
        // operation is invoked and the activity stays open.
        if (pendingOperation != null) {
            showProgressIndicator();
            doInvokeOperation(pendingOperation);
        } else {
            finishWithSuccess();
        }
    }
}
