/*
 * Form screen that collects a validation code for activating a card. When the view is created, it
 * fills the optional info message, limits the code field to 3 characters and wires the accept
 * button. Pressing accept copies the typed code into the process as its block code and runs the
 * process's validation against the session. On OK it closes the keyboard and navigates to the
 * special-key screen for the same process id; otherwise it shows the matching error. onResume
 * sends a tracing breadcrumb, and onStart focuses the code field and opens the keyboard.
 */
package com.rensatec.buzz.modules.cards;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.modules.cards.processes.ActivateCardProcess;
import com.rensatec.buzz.modules.security.SpecialKeyActivateCardFragment;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;

public class ActivateCardFormFragment extends BaseOperationFormFragment<ActivateCardProcess>
        implements View.OnClickListener {

    public static final String TAG = "com.rensatec.buzz.modules.cards.ActivateCardFormFragment";

    /**
     * The info message view is checked for null before use, so a layout without mssg01 still
     * works.
     */
    @Restore
    @ViewById(R.id.mssg01)
    private View mssg01;
    @Restore
    @ViewById(R.id.validationCodeEditText)
    private CustomEditText validationCodeEditText;

    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_activate_card;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.activate_card);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onFormViewCreated() {
        if (mssg01 != null){
            Mssg01Item.setData(mssg01,getString(R.string.info_activate_card));
        }

        Integer maxDigitsPin = null;
        InputFilter[] inputFilters = null;

        // The limit is fixed at 3, so the length filter is always installed. For example, typing
        // "1234" leaves "123" in the field.
        maxDigitsPin = 3;

        if (maxDigitsPin > 0) {
            InputFilter filter = new InputFilter.LengthFilter(maxDigitsPin);
            inputFilters = new InputFilter[]{filter};
        }
        validationCodeEditText.setHint(R.string.validation_code);
        validationCodeEditText.setFilters(inputFilters);


        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Session session = getSession();

        // Breadcrumb steps are sent in this order, from the start screen down to the activate card
        // screen.
        ArrayList<String> steps = new ArrayList<String>();
        steps.add("inicio");
        steps.add("login");
        steps.add("tarjetas");
        steps.add("operaciones");
        steps.add("activar tarjeta");

        ToolsTracing.sendDate(steps, session);

    }

    @Override
    public void onFormInitialization() {

    }

    /**
     * Returns false without validating when there is no process. The field text is pushed into the
     * process first, so validation sees the current input.
     */
    private boolean validateFields() {
        boolean result = false;

        ActivateCardProcess process = getProcess();
        if (process != null) {
            setProcessData(process);

            ActivateCardProcess.ValidationResult validationResult =
                    process.validate(getSession());
            if (validationResult == ActivateCardProcess.ValidationResult.OK) {
                result = true;
            } else {
                // Mostrar error.
                showError(validationResult);
            }
        }

        return result;
    }

    private void setProcessData(ActivateCardProcess process) {
        if (process != null) {
            String validationCode  = validationCodeEditText.getText().toString();

            process.setBlockCode(validationCode);
        }
    }

    /**
     * The length message uses the session's configured maximum length, falling back to 3 when
     * there is no session. For example, a configured value of 4 formats msg021 with 4. Results
     * other than the two handled cases show nothing.
     */
    private void showError(ActivateCardProcess.ValidationResult result) {

        Integer maxDigitsPin;
        Session session = getSession();

        maxDigitsPin = 3;
        if (session != null) {
            maxDigitsPin = session.getConfiguredMaxLengthCvvTdc();
        }

        switch (result) {
            case MISSING_CODE_VALIDATION:
                showErrorMessage(null, getString(R.string.msg020));
                validationCodeEditText.setError(true);
                break;

            case CODE_VALIDATION_SMALLER:
                showErrorMessage(null, getString(R.string.msg021, maxDigitsPin));
                validationCodeEditText.setError(true);
                break;
            default:
        }
    }


    @Override
    public void onClick(View view) {
        // Only clicks on the accept button are handled, and navigation happens only after
        // validation returns OK.
        if (view == acceptButton) {
            if (validateFields()) {
                continueOperation();
            }
        }
    }

    @Override
    protected void onNotificationPosted(String notification, Object response) {
    }


    /**
     * The keyboard is closed before leaving, and the next screen is looked up by the process id,
     * so both screens share the same process.
     */
    private void continueOperation() {
        closeKeyboard();

        ActivateCardProcess process = getProcess();
        if (process != null) {
            navigateToFragment(SpecialKeyActivateCardFragment.newInstance(process.getId()));
        }
    }

    @Override
    public void onClosing() {
        traceUserInteraction("appStandaloneAbortCardBlockingData");
    }

    /**
     * Focus and the keyboard are set on every start, including when the user comes back to this
     * screen.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Giving focus to the validation code field.
        validationCodeEditText.requestFocus();
        // Open the keyboard.
        openKeyboard();
    }
}
