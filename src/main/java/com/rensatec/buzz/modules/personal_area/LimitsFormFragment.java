/*
 * Form step for a Provinet card limit: a switch turns the daily limit on or off, and a decimal
 * field takes the amount. The first time the form view is created, the process is seeded from the
 * card's current state. Both initialization and restoration then fill the widgets from the
 * process, not from the card. Toggling the switch shows or hides the amount container and prefills
 * the amount or shows a min–max hint. On accept, the switch state and amount are written into the
 * process and validated. An OK result clears the previous operation result and opens
 * LimitsConfirmationFragment; any other result shows a matching error message.
 */
package com.rensatec.buzz.modules.personal_area;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.DecimalEditText;
import com.rensatec.buzz.commons.ui.widget.CustomSwitch;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.ProvincialCardLimits;
import com.rensatec.buzz.modules.personal_area.processes.ManageProvinetLimitsProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;

public class LimitsFormFragment extends BaseTransferOperationFormFragment<ManageProvinetLimitsProcess>
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /** Class tag literal. */
    public static final String TAG = LimitsFormFragment.class.getName();

    /** Title for daily Limit. */
    @ViewById(R.id.titleLimit)
    CustomTextView titleLimit;

    /** Switch for activate DailyLimit. */
    @ViewById(R.id.switchItem)
    CustomSwitch switchItem;

    /** View with a decimal edit text to input the amount of the Daily Limit. */
    @ViewById(R.id.dailyLimitEditText)
    DecimalEditText dailyLimitEditText;

    /** Container of value limit. */
    @ViewById(R.id.limitValuesContainer)
    View limitValuesContainer;

    /** Whether the process has already been seeded from the card's state. */
    private boolean processSeeded;


    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.manage_limits_provinet);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_item_limit_provinet;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onFormViewCreated() {
        final Session session = getSession();
        final ManageProvinetLimitsProcess process = getProcess();
        // Both a session and a process are required to set the title and seed the process.
        if (session != null && process != null) {
            // The process is seeded from the card's current state the first time the form view is
            // created.
            ProvincialCardLimits provinetCardLimits = getProvinetCardLimits();
            titleLimit.setText(provinetCardLimits.getDescription());

            // Seeding runs once per fragment instance. Later calls, for example when the view is
            // built again, keep whatever the process already holds from the user.
            if (!processSeeded) {
                processSeeded = true;
                boolean isDailyLimitActive = provinetCardLimits.isDailyLimitActive();
                process.setActivateLimit(isDailyLimitActive);
                // The card's client limit is copied only when the daily limit is active; otherwise
                // the process amount is left as it was.
                if (isDailyLimitActive) {
                    Double amount = provinetCardLimits.getTransactionClientLimit();
                    process.setAmount(amount);
                }
            }
        }

        // Both listeners point at this fragment, which implements the click and checked-change
        // interfaces.
        if (switchItem != null) {
            switchItem.setOnCheckedChangeListener(this);
        }
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Session session = getSession();
        // The confirmation and summary steps extend this same path with further segments.
        ArrayList<String> path = new ArrayList<String>();
        path.add("inicio");
        path.add("login");
        path.add("area personal");
        path.add("seguridad");
        path.add("limites provinet");
        path.add("establecer");
        ToolsTracing.sendDate(path, session);
    }

    @Override
    public void onFormInitialization() {
        initializeFormWithProcessData();
    }

    @Override
    protected void onFormRestoration() {
        // Restoration uses the same fill as first initialization, so in both cases the widgets
        // show the process values.
        initializeFormWithProcessData();
    }

    /**
     * Initialize the form with process data.
     */
    private void initializeFormWithProcessData() {
        final Session session = getSession();
        final ManageProvinetLimitsProcess process = getProcess();
        if (session != null && process != null) {

            ProvincialCardLimits provinetCardLimits = getProvinetCardLimits();
            titleLimit.setText(provinetCardLimits.getDescription());

            // The switch state comes from the process flag, not from the card, so user edits
            // stored in the process are shown again.
            boolean isDailyLimitActive = process.getActivateLimit();
            if(isDailyLimitActive) {
                switchItem.setChecked(true);
                limitValuesContainer.setVisibility(View.VISIBLE);
                Double amount = process.getAmount();
                // With a null amount, the field gets no text and no decimals or currency setup.
                if (amount != null) {
                    dailyLimitEditText.setProgrammaticText(amount);
                    dailyLimitEditText.setDecimalsNumber(2);
                    dailyLimitEditText.setCurrency(Tools.getMainCurrencySymbol());
                }
            } else {
                switchItem.setChecked(false);
                limitValuesContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object notificationData) {
        super.onNotificationPosted(notificationId, notificationData);
        // After the superclass handles the notification, the progress indicator is hidden for any
        // notification id.
        hideProgressIndicator();
    }

    @Override
    public void onClick(View v) {
        // Only the accept button is handled; any other view that sends a click is ignored.
        if(v == acceptButton) {
            //track paso 2
            ToolsTracing.sendOperationStepAction(2, "paso2:datos cantidad limite",
                    "operaciones;operaciones:limites provinet");
            doContinueOperation(true);
        }
    }

    /**
     * Check the data introduced by the user and continue the operation.
     *
     * @param animate Animate transition to next screen?
     * @see #continueOperation(boolean)
     */
    private void doContinueOperation(final boolean animate) {
        if (validateFields()) {
            continueOperation(animate);
        }
    }

    /**
     * Continue the operation.
     *
     * @param animate Animate transition to next screen?
     */
    private void continueOperation(final boolean animate) {
        closeKeyboard();

        final ManageProvinetLimitsProcess process = getProcess();
        if (process != null) {
            // The previous operation result is cleared before the confirmation step is opened.
            process.setOperationResult(null);
            final LimitsConfirmationFragment fragment = LimitsConfirmationFragment.newInstance(process.getId());
            if (animate) {
                navigateToFragment(fragment);
            } else {
                navigateToFragmentNoAnimation(fragment);
            }
        }
    }

    /**
     * Populate the process with entered data and validate it.
     *
     * @return Can continue?
     */
    private boolean validateFields() {
        boolean canContinue = false;
        final ManageProvinetLimitsProcess process = getProcess();
        if (process != null) {
            // The process is filled from the widgets before validation, so validate() checks
            // exactly what the user entered.
            setProcessData(process);
            ManageProvinetLimitsProcess.ValidationResult validation = process.validate();
            if (validation == ManageProvinetLimitsProcess.ValidationResult.OK) {
                canContinue = true;
            } else {
                // Every non-OK result is passed on; showError displays nothing for values its
                // switch does not list.
                showError(validation);
            }
        }
        return canContinue;
    }

    /**
     * Populate the process with entered data.
     *
     * @param process Operation process.
     */
    private void setProcessData(final ManageProvinetLimitsProcess process) {
        process.activateLimit(switchItem.isChecked());

        // The amount is 0.0 when the switch is off or the field is empty. For example, switch on
        // with text "150.5" gives 150.5, and switch off gives 0.0 whatever the text.
        Double amountLimit = 0.0;
        if (switchItem.isChecked()
                && !TextUtils.isEmpty(dailyLimitEditText.getText().toString())) {
            amountLimit = Double.parseDouble(dailyLimitEditText.getText().toString());
        }
        process.setAmount(amountLimit);
    }

    /**
     * Retrieve the ProvinetCardLimits from the process.
     * @return a ProvinetCardLimits.
     */
    public ProvincialCardLimits getProvinetCardLimits() {
        final ManageProvinetLimitsProcess process = getProcess();
        ProvincialCardLimits provinetCardLimits = null;
        if (process != null) {
            provinetCardLimits = process.getProvinetCardLimits();
        }
        return provinetCardLimits;
    }

    /**
     * Show error.
     *
     * @param validation Validation result.
     */
    private void showError(final ManageProvinetLimitsProcess.ValidationResult validation) {

        ProvincialCardLimits provinetCardLimits = getProvinetCardLimits();
        double dailyMaxLimit = provinetCardLimits.getDailyMaxLimit();
        double dailyMinLimit = provinetCardLimits.getDailyMinLimit();
        // A minimum of zero or less is shown as 1, but only in the error messages. For example,
        // min 0 and max 5000 produce messages that quote 1 and 5000, while validation itself uses
        // the process's own rules.
        if(dailyMinLimit <= 0) {
            dailyMinLimit = 1;
        }

        switch (validation) {
            case INVALID_AMOUNT:
                showErrorMessage(null, getString(R.string.ct002));
                break;
            case SMALLER_AMOUNT:
                showErrorMessage(null, getString(R.string.error_message_limits_smaller,
                        Tools.formatAmount(dailyMinLimit, Tools.getMainCurrencySymbol())));
                break;
            case GREATER_AMOUNT:
                showErrorMessage(null, getString(R.string.error_message_limits_greater,
                        Tools.formatAmount(dailyMaxLimit, Tools.getMainCurrencySymbol())));
                break;
            case MULTIPLO_AMOUNT:
                // The multiple-amount message quotes both bounds, using the adjusted minimum.
                showErrorMessage(null, getString(R.string.ct029,
                        Tools.formatAmount(dailyMinLimit, Tools.getMainCurrencySymbol()),
                        Tools.formatAmount(dailyMaxLimit, Tools.getMainCurrencySymbol())));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            limitValuesContainer.setVisibility(View.VISIBLE);
            Session session = getSession();
            ManageProvinetLimitsProcess process = getProcess();
            if (session != null && process != null) {
                ProvincialCardLimits provinetCardLimits = getProvinetCardLimits();
                // If the process already marks the limit active, the field is prefilled with the
                // card's client limit. Otherwise it stays empty and shows the min–max range as a
                // hint.
                if(process.getActivateLimit()) {
                    Double clientLimit = provinetCardLimits.getTransactionClientLimit();
                    dailyLimitEditText.setProgrammaticText(clientLimit);
                } else {
                    setHintDailyValues(provinetCardLimits.getDailyMinLimit(), provinetCardLimits.getDailyMaxLimit());
                }
                dailyLimitEditText.setDecimalsNumber(2);
                dailyLimitEditText.setCurrency(Tools.getMainCurrencySymbol());
            }
        } else {
            // Clearing the text means that turning the switch back on starts from the prefill or
            // hint. Meanwhile setProcessData writes 0.0 while the switch is off.
            dailyLimitEditText.setProgrammaticText("");
            limitValuesContainer.setVisibility(View.GONE);
        }
    }

    /** Set hint amounts.
     * @param dailyMinLimit minimum limit.
     * @param dailyMaxLimit maximum limit.
     */
    public void setHintDailyValues(double dailyMinLimit, double dailyMaxLimit) {
        // The hint uses the card's raw minimum, not the value of 1 that showError substitutes for
        // a minimum of zero or less.
        dailyLimitEditText.setHint("Mín " + Tools.formatAmount(dailyMinLimit) + " - Máx "
                + Tools.formatAmount(dailyMaxLimit));
    }

}
