/*
 * Collects the special key for a consumption transfer on a credit line and starts its confirmation
 * request. onViewCreated sets up input filters and listeners, and both the accept button and the
 * keyboard's done or enter action reach invokeCurrentOperation, which validates the trimmed key. A
 * valid key goes to doInvokeCurrentOperation, which raises the shared isInvokingOperation flag,
 * stores the key on the process, starts the single transfer operation and keeps it on the session
 * as the current confirmation operation. The raised flag makes the filter drop typing and the
 * handlers ignore new submissions. Completion and notification handling come from subclasses.
 */
package com.rensatec.buzz.modules.security;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseOperationFragment;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.modules.lci.processes.TransferOfConsumptionLciProcess;
import com.rensatec.buzz.modules.security.processes.SpecialKeyTransferConsumptionLciFragment;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.rensatec.buzz.modules.transfers.TransferConsumptionLciSummaryFragment;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fragment to enter Special Key.
 */
public abstract class BaseSpecialKeyFragmentLciTransferConsumption<P extends TransferOfConsumptionLciProcess> extends BaseOperationFragment<P> implements View.OnClickListener,
        TextView.OnEditorActionListener {
    /**
     * Returned from getFragmentTag.
     */
    public static final String TAG = "com.rensatec.buzz.modules.security.SpecialKeyFragment";
    /**
     * invokeCurrentOperation checks the minimum; onViewCreated sets the field's cap with its own
     * value.
     */
    public static final int MIN_SPECIAL_KEY_LENGTH = 8;
    public static final int MAX_SPECIAL_KEY_LENGTH = 8;

    @ViewById(R.id.specialKeyEditText)
    protected CustomEditText specialKeyEditText;
    @ViewById(R.id.specialKeyAcceptButton)
    protected CustomButton specialKeyAcceptButton;
    @ViewById(R.id.automaticOtpMessage)
    private LinearLayout automaticOtpMessage;

    /**
     * Guards against a second submission: set when a request starts, read by the typing filter,
     * onClick and invokeCurrentOperation; this class clears it only in onViewCreated.
     */
    protected AtomicBoolean isInvokingOperation = new AtomicBoolean(false);

    /**
     * Creates the concrete SpecialKeyTransferConsumptionLciFragment for the process id through the
     * inherited generic factory, typed as this base class.
     */
    public static BaseSpecialKeyFragmentLciTransferConsumption newInstance(String processId) {
        return newInstance(SpecialKeyTransferConsumptionLciFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_special_key;
    }

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.signature);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public boolean requiresConfirmationOnClose() {
        return false;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public boolean hasLeftOptionsItems() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Clears a flag that a previous request may have left raised, so the new view accepts
        // input.
        isInvokingOperation.set(false);


        Session session = getSession();

        if (session != null) {



            if (specialKeyEditText != null) {

                // A cap of 8 combined with a minimum of 8 after trimming means, while this filter
                // is installed, only eight characters with no leading or trailing spaces are
                // accepted.
                int maxLength = 8;
                InputFilter filterLength = new InputFilter.LengthFilter(maxLength);
                // Blocks typing while the operation is being invoked
                InputFilter filterInvoking = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // An empty result drops the inserted characters; null keeps the input
                        // unchanged.
                        if (isInvokingOperation.get()) {
                            return "";
                        }

                        return null;
                    }
                };

                // Applied in array order, length cap first; neither filter is installed when there
                // is no session.
                specialKeyEditText.setFilters(new InputFilter[]{filterLength, filterInvoking});


            }
        }

        if (specialKeyEditText != null) {
            specialKeyEditText.setOnEditorActionListener(this);
            specialKeyEditText.requestFocus();
        }

        if (specialKeyAcceptButton != null) {
            specialKeyAcceptButton.setOnClickListener(this);
        }


    }

    /**
     * Skipped while a request is running; otherwise the trimmed text yields the empty-key error,
     * the minimum-length error with the session's configured minimum milliseconds, or a request.
     * Example: "abc defg" has length 8 after trimming, so it is sent; "abcdefg " trims to 7 and is
     * rejected.
     */
    protected void invokeCurrentOperation() {

        if (!isInvokingOperation.get()) {
            String specialKey = null;

            if (specialKeyEditText != null) {
                specialKey = specialKeyEditText.getText().toString();
            }

            if (specialKey != null) {
                specialKey = specialKey.trim();
            }

            if (TextUtils.isEmpty(specialKey)) {
                showErrorMessage(null, getString(R.string.error_empty_special_key));
            } else if (specialKey.length() < MIN_SPECIAL_KEY_LENGTH) {
                showErrorMessage(null, getString(R.string.error_special_key_min_length), getSession().getConfiguredMinimumMilliseconds());
            } else {
                doInvokeCurrentOperation(specialKey);
            }
        }
    }

    /**
     * Needs both a process and a session, otherwise nothing happens. The flag goes up before the
     * request so input stops immediately, and this method never lowers it.
     */
    protected void doInvokeCurrentOperation(String specialKey) {
        P process = getProcess();
        Session session = getSession();

        if (process != null && session != null) {

            isInvokingOperation.set(true);

            showProgressIndicator();

            process.setSpecialKey(specialKey);

            XmlHttpClient.OperationInformation operationInformation;
            operationInformation = process.invokeRetrieveTransferConsumptionLciOperation();


            // Casting the request's parser to BaseOperation throws ClassCastException if it is of
            // another type.
            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(operationInformation);
            BaseOperation confirmationOperation = (BaseOperation) documentParser;


            session.setCurrentConfirmationOperation(confirmationOperation);
        }

    }

    /**
     * Only when the confirmation operation is a BaseXmlOperation is the object parsed into a
     * BaseOperation; otherwise, and for null, null is returned.
     */
    protected BaseOperation getResponse(Object object, BaseOperation confirmationOperation) {
        BaseOperation operationResponse = null;

        if (confirmationOperation instanceof BaseXmlOperation) {
            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(object);
            operationResponse = (BaseOperation) documentParser;
        }

        return operationResponse;
    }

    @Override
    public void onClick(View view) {
        // Clearing and refocusing happen after every accepted click, valid or not, so a rejected
        // key has to be re-entered.
        if (view == specialKeyAcceptButton && !isInvokingOperation.get()) {
            invokeCurrentOperation();
            specialKeyEditText.setText("");
            specialKeyEditText.requestFocus();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Left false, so the editor still applies its default handling.
        boolean result = false;

        // Accepts the IME done action or an Enter key event; the key event is null for IME-only
        // actions.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            invokeCurrentOperation();
        }

        return result;
    }


    @Override
    public void onStart() {
        super.onStart();


        // Opens the soft keyboard on every start so the key can be entered at once.
        openKeyboardForced();

    }



    /**
     * Sends tracking step 3 with the session origin, then moves to the transfer summary for the
     * same process id.
     */
    public void goToFormFragment() {

        P process = getProcess();
        Session session = getSession();
        ToolsTracing.sendOperationStepAction(3, "paso3_clave_especial:" + session.getOrigin(), "operaciones;operaciones:traspaso de consumo");
        navigateToFragment(TransferConsumptionLciSummaryFragment.newInstance(process.getId()));
    }

    /**
     * Delegates closing to an OperationActivity host; other hosts are left untouched.
     */
    protected void closeOperation() {
        FragmentActivity activity = getActivity();
        if (activity instanceof OperationActivity) {
            ((OperationActivity) activity).closeOperation();
        }
    }

    /**
     * Implemented by subclasses to handle completion of the confirmation operation.
     */
    protected abstract void onCompleteConfirmationOperation();

    @Override
    protected abstract void onNotificationPosted(String message, Object payLoad);


}
