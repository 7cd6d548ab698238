/*
 * A collapsible form section with an on/off switch and two decimal fields for a daily and a
 * monthly limit. Text edits reach the two field helpers, which push parsed values into dailyLimit
 * and monthlyLimit and clear any shown errors. The switch state is kept in isLimitActive and shows
 * or hides the fields' container. The switch listener is attached only in onFormViewCreated, so
 * before that call isLimitActive does not follow the switch.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.DecimalEditText;
import com.rensatec.buzz.model.ProvincialCardLimits;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class LimitsValuesCollapsibleUnit extends BaseCollapsibleUnit implements CompoundButton.OnCheckedChangeListener {

    private double dailyLimit;
    private double monthlyLimit;
    private boolean isLimitActive;

    private Handler handler = new Handler();

    @Restore
    @ViewById(R.id.limitValuesContainer)
    private LinearLayout limitValuesContainer;

    @ViewById(R.id.dailyLimitEditText)
    @Restore
    private DecimalEditText dailyLimitEditText;

    @ViewById(R.id.monthlyLimitEditText)
    @Restore
    private DecimalEditText monthlyLimitEditText;

    @ViewById(R.id.switchItem)
    @Restore
    private Switch limitSwitch;

    /**
     * Each helper forwards the parsed value of its field, which may be null, to the matching
     * update method.
     */
    private DecimalEditTextHelper dailyLimitEditTextHelper = new DecimalEditTextHelper(){

        @Override
        protected void onTextChanged(Double value) {
            updateDailyLimit(value);
        }

        @Override
        protected void onSetup() {

        }
    };

    private DecimalEditTextHelper monthlyLimitEditTextHelper = new DecimalEditTextHelper() {

        @Override
        protected void onTextChanged(Double value) {
            updateMonthlyLimit(value);
        }

        @Override
        protected void onSetup() {

        }
    };

    public LimitsValuesCollapsibleUnit(int containerId, BaseFragment fragment, boolean optional) {
        super(containerId, fragment, optional);
    }

    private void updateDailyLimit(Double limit) {
        // A null value keeps the last stored limit, so the getter can still return a number the
        // field no longer shows.
        if (limit != null) this.dailyLimit = limit;
        clearErrors();
    }

    private void updateMonthlyLimit(Double limit) {
        if (limit != null) this.monthlyLimit = limit;
        clearErrors();
    }

    public void onFormViewCreated(String tag, String title, ProvincialCardLimits limit) {
        super.onFormViewCreated(tag, title);

        String dailyLimitHint = null;
        String monthlyLimitHint = null;

        if (limit != null) {
            dailyLimitHint = getContext().getString(R.string.limit_hint,
                    limit.getDailyMinLimit(),
                    limit.getDailyMaxLimit());

            monthlyLimitHint = getContext().getString(R.string.limit_hint,
                    limit.getMonthlyMinLimit(),
                    limit.getMonthlyMaxLimit());

            // The switch is on only when both limits are active: daily active with monthly
            // inactive turns it off and hides the fields.
            boolean limitActive = limit.isDailyLimitActive() && limit.isMonthlyLimitActive();

            // The switch listener is attached only at the end of this method, where isLimitActive
            // takes the switch's state.
            setCheckedSwitch(limitActive);
        }

        dailyLimitEditTextHelper.setup(dailyLimitEditText, null, dailyLimitHint);
        monthlyLimitEditTextHelper.setup(monthlyLimitEditText, null, monthlyLimitHint);

        limitSwitch.setOnCheckedChangeListener(this);
        // Reads the switch directly because a setCheckedSwitch call above ran before the listener
        // existed and so left the field unchanged.
        isLimitActive = limitSwitch.isChecked();
    }

    @Override
    protected void clearErrors() {
        dailyLimitEditTextHelper.clearError();
        monthlyLimitEditTextHelper.clearError();
        clearError();
    }

    public void setupLimit(ProvincialCardLimits limit) {
        if (limit != null) {
            // This local shadows the field; the field changes only through onCheckedChanged, which
            // the switch calls if the listener is attached and the checked state actually changes.
            boolean isLimitActive = limit.isDailyLimitActive() && limit.isMonthlyLimitActive();
            setCheckedSwitch(isLimitActive);

            setHintDailyValues(limit.getDailyMinLimit(), limit.getDailyMaxLimit());
            setHintMonthlyValues(limit.getMonthlyMinLimit(), limit.getMonthlyMaxLimit());

            double dailyClientLimit = limit.getDailyClientLimit();
            // A client limit of 0 or below is shown as an empty field instead of "0".
            if (dailyClientLimit > 0) {
                dailyLimitEditTextHelper.setDecimal(dailyClientLimit);
            } else {
                dailyLimitEditText.setText("");
            }

            double monthlyClientLimit = limit.getMonthlyClientLimit();
            if (monthlyClientLimit > 0) {
                monthlyLimitEditTextHelper.setDecimal(monthlyClientLimit);
            } else {
                monthlyLimitEditText.setText("");
            }

            setupCurrency(limit.getCurrency());
        }
    }

    private void setupCurrency(String currency) {
        dailyLimitEditText.setCurrency(currency);
        monthlyLimitEditText.setCurrency(currency);
    }

    public void setHintDailyValues(double min, double max) {
        // The limit_hint format string receives min and max as its two arguments, for example 100
        // and 5000.
        dailyLimitEditTextHelper.setHint(getContext().getString(R.string.limit_hint, min, max));
    }

    public void setHintMonthlyValues(double min, double max) {
        monthlyLimitEditTextHelper.setHint(getContext().getString(R.string.limit_hint, min, max));
    }

    public void setCheckedSwitch(boolean checked) {
        // CompoundButton calls its listener only when the state changes, so toggleFields is called
        // directly to keep the container in step even when the state is unchanged.
        limitSwitch.setChecked(checked);
        toggleFields(checked);
    }

    private void toggleFields(boolean visible) {
        // GONE also removes the fields from the layout, so the collapsed section takes no space.
        limitValuesContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public double getDailyLimit() {
        // This is the last non-null value reported by the daily field helper, or 0 if none has
        // been reported yet.
        return dailyLimit;
    }

    public double getMonthlyLimit() {
        return monthlyLimit;
    }

    public boolean isLimitActive() {
        return isLimitActive;
    }

    public void showDailyLimitError() {
        // Marks both the field and the whole unit as in error; the next text change clears both
        // again.
        dailyLimitEditTextHelper.showError();
        showError();
    }

    public void showMonthlyLimitError() {
        monthlyLimitEditTextHelper.showError();
        showError();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        isLimitActive = isChecked;
        toggleFields(isChecked);
    }


}
