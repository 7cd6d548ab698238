/*
 * Collects the special key for a credit-line payment and starts the confirmation request.
 * onViewCreated installs input filters and listeners; the accept button and the keyboard's done or
 * enter action both lead to invokeCurrentOperation, which validates the trimmed key and passes it
 * to doInvokeCurrentOperation. That method raises the shared isInvokingOperation flag, stores the
 * key on the process, starts one of two payment operations and records it on the session as the
 * current confirmation operation. While the flag is up, the input filter discards typing and
 * further submissions are ignored. Subclasses supply the completion and notification handling.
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
import com.rensatec.buzz.modules.lci.processes.PaymentLciProcess;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.rensatec.buzz.modules.transfers.PaymentLciSummaryFragment;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fragment to enter Special Key.
 */
public abstract class BaseSpecialKeyFragmentLciPayment<P extends PaymentLciProcess> extends BaseOperationFragment<P> implements View.OnClickListener,
        TextView.OnEditorActionListener {
    /**
     * Reported by getFragmentTag.
     */
    public static final String TAG = "com.rensatec.buzz.modules.security.SpecialKeyFragment";
    /**
     * The minimum is checked in invokeCurrentOperation; the field's length cap is set separately
     * in onViewCreated.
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
     * Raised when a request starts and read by the typing filter, onClick and
     * invokeCurrentOperation, so one key submission runs at a time; this class lowers it only in
     * onViewCreated.
     */
    protected AtomicBoolean isInvokingOperation = new AtomicBoolean(false);

    /**
     * Builds the concrete SpecialKeyPaymentLciFragment for the given process id through the
     * inherited generic factory, returned typed as this base class.
     */
    public static BaseSpecialKeyFragmentLciPayment newInstance(String processId) {
        return newInstance(SpecialKeyPaymentLciFragment.class, processId);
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

        // Resets the flag so a recreated view accepts input again even if an earlier request left
        // it raised.
        isInvokingOperation.set(false);


        Session session = getSession();

        if (session != null) {



            if (specialKeyEditText != null) {

                // With this cap of 8 and a minimum of 8 after trimming, only exactly eight
                // characters with no surrounding spaces pass validation while the filter is
                // installed.
                int maxLength = 8;
                InputFilter filterLength = new InputFilter.LengthFilter(maxLength);
                // Blocks typing while the operation is being invoked
                InputFilter filterInvoking = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Returning an empty sequence discards the inserted text; returning null
                        // keeps the source text as typed.
                        if (isInvokingOperation.get()) {
                            return "";
                        }

                        return null;
                    }
                };

                // Filters run in array order, so the length cap applies before the invoking check;
                // both are installed only when a session exists.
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
     * Ignored while a request is in flight; otherwise it trims the field text and shows the
     * empty-key error, or the minimum-length error with the session's configured minimum
     * milliseconds, or sends the key. Example: "  1234567 " trims to "1234567", length 7 < 8, so
     * the minimum-length message appears and no request starts.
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
     * Does nothing when the process or session is missing. Otherwise the flag is raised before the
     * request so typing and clicks stop being accepted, and it is not lowered here.
     */
    protected void doInvokeCurrentOperation(String specialKey) {
        P process = getProcess();
        Session session = getSession();

        if (process != null && session != null) {

            isInvokingOperation.set(true);

            showProgressIndicator();

            process.setSpecialKey(specialKey);

            XmlHttpClient.OperationInformation operationInformation;
            // A payment type of 1 selects the full confirmation operation; any other value selects
            // the partial one.
            if(process.getTipoPago()==1){
                 operationInformation = process.invokeRetrieveConfirmationPaymentLciXmlOperation();
            }else{
                 operationInformation = process.invokeRetrieveConfirmationPaymentLciPartialXmlOperation();
            }



            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(operationInformation);
            // The cast throws ClassCastException if the parser for this request is not a
            // BaseOperation.
            BaseOperation confirmationOperation = (BaseOperation) documentParser;


            session.setCurrentConfirmationOperation(confirmationOperation);
        }

    }

    /**
     * Parses the response object into a BaseOperation only when the given confirmation operation
     * is a BaseXmlOperation; for any other type, including null, it returns null.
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
        // The field is cleared and refocused after submitting whether validation passed or failed,
        // so a rejected key must be typed again.
        if (view == specialKeyAcceptButton && !isInvokingOperation.get()) {
            invokeCurrentOperation();
            specialKeyEditText.setText("");
            specialKeyEditText.requestFocus();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Never changed, so false is returned and the editor keeps its default handling of the
        // action.
        boolean result = false;

        // keyEvent is null for plain IME actions, hence the null check before reading the key
        // code.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            invokeCurrentOperation();
        }

        return result;
    }


    @Override
    public void onStart() {
        super.onStart();


        // Forces the soft keyboard open on each start so the key can be typed straight away.
        openKeyboardForced();

    }



    /**
     * Sends tracking step 3 tagged with the session origin, then navigates to the payment summary
     * for the same process id.
     */
    public void goToFormFragment() {

        P process = getProcess();
        Session session = getSession();
        ToolsTracing.sendOperationStepAction(3, "paso3_clave_especial:" + session.getOrigin(), "operaciones;operaciones:pagar linea credito");
        navigateToFragment(PaymentLciSummaryFragment.newInstance(process.getId()));
    }

    /**
     * Closes the operation through the host when it is an OperationActivity; in any other activity
     * nothing happens.
     */
    protected void closeOperation() {
        FragmentActivity activity = getActivity();
        if (activity instanceof OperationActivity) {
            ((OperationActivity) activity).closeOperation();
        }
    }

    /**
     * Subclasses react here once the confirmation operation completes.
     */
    protected abstract void onCompleteConfirmationOperation();

    @Override
    protected abstract void onNotificationPosted(String message, Object payLoad);


}
