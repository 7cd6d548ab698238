/*
 * Base for form units that each wrap one collapsible view, found by id in an inflated layout, and
 * show either a summary line, an "optional" hint, or neither, depending on whether the view is
 * open and holds a value. A unit is used in order: construct it, call onViewInflation to bind the
 * collapsible view and its inner text views, then onFormViewCreated to set the tag and title,
 * register for state changes and draw the summary. State callbacks then hide the summary on
 * opening, redraw it on close, and forward opening, closing and user interaction to one listener,
 * only while the fragment is resumed. Inner helper classes each bind one input widget; on a user
 * edit they clear errors and report the interaction through the enclosing unit. Fields marked
 * @Restore are saved and restored through a RestoreInjector.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.CollapsibleComponent;
import com.rensatec.buzz.commons.ui.components.DecimalEditText;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomRadioGroup;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Country;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.annotations.internal.IdInjector;
import com.cybenor.blocks.annotations.internal.RestoreInjector;
import com.cybenor.blocks.logging.LoggingSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Subclasses must implement clearErrors. They receive state callbacks only after onFormViewCreated
 * registers the unit as the component's listener.
 */
public abstract class BaseCollapsibleUnit implements CollapsibleComponent.CollapsibleStateChangeListener {

    /**
     * Stays null until onViewInflation finds a CollapsibleComponent with componentId. Every method
     * that uses it checks for null, so calls made before inflation do nothing.
     */
    @Restore
    protected CollapsibleComponent collapsibleComponent;
    /**
     * Injected by IdInjector with the collapsible view as the root, not the parent layout, so the
     * id is resolved inside this unit's own component.
     */
    @Restore
    @ViewById(R.id.collapsibleSummaryTextView)
    private CustomTextView summaryTextView;
    @Restore
    @ViewById(R.id.collapsibleOptionalTextView)
    private CustomTextView optionalTextView;
    /**
     * May be null; getContext, getToolBox and isResumed then return null, null and false.
     */
    protected BaseFragment fragment;
    /**
     * Created once in the constructor with the fragment's logger, or a null logger when there is
     * no fragment.
     */
    private RestoreInjector restoreInjector;
    /**
     * Holds a single listener; a later setListener call replaces the earlier one.
     */
    private BaseCollapsibleUnitListener listener;
    /**
     * Layout id that onViewInflation looks up under the parent view.
     */
    private int componentId;
    /**
     * When true, a closed unit with no value shows the optional text instead of the summary.
     */
    private boolean isOptional;
    private boolean isAutoSelectValue;

    /**
     * Delegates with auto-selection turned off.
     */
    protected BaseCollapsibleUnit(int componentId, BaseFragment fragment, boolean isOptional) {
        this(componentId, fragment, isOptional, false);
    }

    protected BaseCollapsibleUnit(int componentId, BaseFragment fragment, boolean isOptional, boolean isAutoSelectValue) {
        this.componentId = componentId;
        this.fragment = fragment;
        this.isOptional = isOptional;
        this.isAutoSelectValue = isAutoSelectValue;
        ToolBox.Logger logger = (fragment != null) ? fragment.getLogger() : null;
        restoreInjector = new RestoreInjector(logger);
    }

    public void setListener(BaseCollapsibleUnitListener listener) {
        this.listener = listener;
    }

    /**
     * If the id is missing or the view found is not a CollapsibleComponent, nothing is injected.
     * The summary views then stay null and showSummaryContents returns without changing anything.
     */
    public void onViewInflation(View parentView, LoggingSupport logger) {
        if (parentView != null) {
            View collapsibleView = parentView.findViewById(componentId);
            if (collapsibleView instanceof CollapsibleComponent) {
                collapsibleComponent = (CollapsibleComponent) collapsibleView;
                IdInjector.injectView(this, collapsibleView, logger);
            }
        }
    }

    public boolean isOptional() {
        return isOptional;
    }

    public boolean isAutoSelectValue() {
        return isAutoSelectValue;
    }

    public void autoSelectValue() {
        //ToDo Implementar en cada atributo que lo necesite
    }

    public void onViewStateSaving() {
        if (restoreInjector != null) {
            restoreInjector.save(this);
        }
    }

    public void onViewStateRestoration() {
        if (restoreInjector != null) {
            restoreInjector.restore(this);
        }
    }

    /**
     * Must run after onViewInflation, because it needs the bound component to register this unit
     * for state callbacks. The summary refresh at the end still runs without a component, but then
     * returns early.
     */
    public void onFormViewCreated(String tag, String title) {

        if (collapsibleComponent != null) {
            collapsibleComponent.setTag(tag);
            collapsibleComponent.setTitleText(title);
            collapsibleComponent.setCollapsibleStateChangeListener(this);
        }

        showSummaryContents();
    }

    public void close() {
        if (collapsibleComponent != null) {
            collapsibleComponent.Forceclose();
        }
    }

    public void open() {
        if (collapsibleComponent != null) {
            collapsibleComponent.open();
        }
    }

    /**
     * Returns null both before inflation and when the component holds no value, so callers cannot
     * tell the two cases apart.
     */
    public Object getCurrentValue() {
        Object currentValue = null;
        if (collapsibleComponent != null) {
            currentValue = collapsibleComponent.getCurrentValue();
        }

        return currentValue;
    }

    /**
     * Callbacks are ignored unless the fragment is resumed, so state changes while paused do not
     * touch the summary or reach the listener. OPENING hides both text views and then calls
     * onOpening. OPEN runs the toggle hook and then notifyOpen. CLOSING reports a user interaction
     * and then calls onClosing. CLOSE runs the toggle hook, redraws the summary and then calls
     * notifyClose.
     */
    @Override
    public void onCollapsibleStateChanged(CollapsibleComponent collapsibleComponent, CollapsibleComponent.CollapsibleState state,
                                          Object userData) {
        if (isResumed()) {
            // Matches on identity, so a callback from any other component, even one that
            // registered this unit, is ignored.
            if (collapsibleComponent != null && collapsibleComponent == this.collapsibleComponent) {
                switch (state) {
                    case OPENING:
                        doCollapsibleOpening();
                        notifyOpening();
                        break;
                    case OPEN:
                        onCollapsibleToggle();
                        notifyOpen();
                        break;
                    case CLOSING:
                        doCollapsibleClosing();
                        notifyClosing();
                        break;
                    case CLOSE:
                        // The summary is redrawn before notifyClose, so an override of notifyClose
                        // sees the final visibility.
                        onCollapsibleToggle();
                        doCollapsibleClose();
                        notifyClose();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Both text views are hidden as soon as opening starts, so neither one shows above the
     * expanding body.
     */
    private void doCollapsibleOpening() {
        if (summaryTextView != null) {
            summaryTextView.setVisibility(View.GONE);
        }

        if (optionalTextView != null) {
            optionalTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Closing counts as a user interaction, so the listener receives
     * onCollapsibleUnitUserInteraction before onClosing.
     */
    private void doCollapsibleClosing() {
        notifyCollapsibleUnitUserInteraction();
    }

    private void doCollapsibleClose() {
        showSummaryContents();
    }

    /**
     * Applies a three-way rule. For an optional, closed unit with a null value, only the optional
     * text is visible; give the same unit the value "x" and only the summary is visible. A
     * required unit that is closed always shows the summary, even when it is empty. An open unit
     * hides both. The method does nothing unless all three views are bound.
     */
    private void showSummaryContents() {

        if (collapsibleComponent == null || summaryTextView == null || optionalTextView == null) {
            return;
        }

        Object currentValue = getCurrentValue();
        boolean isValueNull = (currentValue == null);
        boolean isOpen = collapsibleComponent.isOpen();

        if (isOpen) {
            summaryTextView.setVisibility(View.GONE);
            optionalTextView.setVisibility(View.GONE);
        } else if (isOptional && isValueNull) {
            summaryTextView.setVisibility(View.GONE);
            optionalTextView.setVisibility(View.VISIBLE);
        } else {
            summaryTextView.setVisibility(View.VISIBLE);
            optionalTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty hook that runs on both OPEN and CLOSE, before the other steps for that state.
     */
    protected void onCollapsibleToggle() {
    }

    /**
     * Returns null when there is no fragment or when the fragment is not attached to an activity.
     */
    protected Context getContext() {
        return (fragment != null) ? fragment.getActivity() : null;
    }

    protected BaseFragment getBaseFragment() {
        return fragment;
    }

    protected ToolBox getToolBox() {
        return (fragment != null) ? fragment.getToolBox() : null;
    }

    protected boolean isResumed() {
        return (fragment != null && fragment.isResumed());
    }

    /**
     * An empty CharSequence becomes null, so the optional-text rule treats "" as no value. Errors
     * are cleared only when the value really changes. Current "A" and new "A" clears nothing.
     * Current null and new "" becomes null and clears nothing. Current "A" and new null clears.
     * After that the value is stored, the summary text is set and visibility is redrawn.
     */
    protected void setCurrentValue(Object value, String summary) {

        if (value instanceof CharSequence && (((CharSequence) value).length() == 0)) {
            value = null;
        }

        // When the value is changed clear errors
        Object currentValue = getCurrentValue();
        if (currentValue != null) {
            if (!currentValue.equals(value)) {
                clearErrors();
            }
        } else if (value != null) {
            clearErrors();
        }

        if (collapsibleComponent != null) {
            collapsibleComponent.setCurrentValue(value);
        }

        if (summaryTextView != null) {
            summaryTextView.setText(summary);
        }

        showSummaryContents();
    }

    /**
     * Unlike setCurrentValue, empty strings are not turned into null and errors are not cleared.
     * The summary string is applied only when the summary view is a DecimalTextView, through its
     * setDecimal.
     */
    protected void setCurrentDecimalValue(Object value, String summary) {

        if (collapsibleComponent != null) {
            collapsibleComponent.setCurrentValue(value);
        }

        if (summaryTextView instanceof DecimalTextView) {
            ((DecimalTextView) summaryTextView).setDecimal(summary);
        }
    }

    /**
     * Marks the summary as an error and opens the component so the input can be seen. If the
     * fragment is resumed, the opening callbacks then hide the summary.
     */
    protected void showError() {
        if (summaryTextView != null) {
            summaryTextView.setError(true);
        }

        if (collapsibleComponent != null) {
            collapsibleComponent.open();
        }
    }

    protected void clearError() {
        if (summaryTextView != null) {
            summaryTextView.setError(false);
        }
    }

    /**
     * Called by setCurrentValue when the value changes, and by the helpers after a user edit, a
     * selection or a chosen country or date while the fragment is resumed.
     */
    protected abstract void clearErrors();

    /**
     * notifyOpen and notifyClose are empty hooks for subclasses, while notifyOpening and
     * notifyClosing forward to the listener.
     */
    protected void notifyOpen() {
    }

    protected void notifyClose() {
    }

    protected void notifyOpening() {
        if (listener != null) {
            listener.onOpening(this);
        }
    }

    protected void notifyClosing() {
        if (listener != null) {
            listener.onClosing(this);
        }
    }

    /**
     * Shared by the closing callback and by every helper that reports a user change.
     */
    protected void notifyCollapsibleUnitUserInteraction() {
        if (listener != null) {
            listener.onCollapsibleUnitUserInteraction(this);
        }
    }

    protected void requestFocus() {
    }

    public void setCollapsibleComponentVisibility(int visibility) {
        if (collapsibleComponent != null) {
            collapsibleComponent.setVisibility(visibility);
        }
    }

    /**
     * Reports INVISIBLE before inflation, so callers treat an unbound unit as not shown.
     */
    public int getCollapsibleComponentVisibility() {
        return (collapsibleComponent != null) ? collapsibleComponent.getVisibility() : View.INVISIBLE;
    }

    public CollapsibleComponent getCollapsibleComponent() {
        return collapsibleComponent;
    }

    /**
     * Passes the fragment's location, or null when there is no fragment, along with the tool box
     * to the tracing call.
     */
    protected void traceUserInteraction(String action) {
        String location = (fragment != null) ? fragment.getLocation() : null;
        ToolsTracing.traceUserInteraction(getToolBox(), action, location);
    }

    //<editor-fold desc="Helper Classes">

    public void clearSummaryTextView() {
        summaryTextView.setText("");
    }


    /**
     * An inner class, so its instances call the enclosing unit's isResumed, clearErrors and
     * notifyCollapsibleUnitUserInteraction. notifyChange, true by default, decides whether a
     * chosen country is reported to the listener.
     */
    public abstract class CountryButtonHelper {

        private CustomButton customButton;
        private boolean notifyChange;

        public Country country;

        public CountryButtonHelper() {
            this(true);
        }

        public CountryButtonHelper(boolean notifyChange) {
            this.notifyChange = notifyChange;
        }

        /**
         * onSetup runs after the button is stored and before the click listener is attached, so
         * subclasses can read the button's tags there.
         */
        public void setup(CustomButton customButton, View.OnClickListener listener) {
            this.customButton = customButton;
            onSetup();
            if (customButton != null) {
                customButton.setOnClickListener(listener);
            }
        }

        @CheckForNull
        public Object getTag(int key) {
            return (customButton != null) ? customButton.getTag(key) : null;
        }

        public void setTag(int key, Object tag) {
            if (customButton != null) {
                customButton.setTag(key, tag);
            }
        }

        /**
         * A null country is ignored. For any other country, onCountrySelected always runs, but
         * errors are cleared and the listener is told only while the fragment is resumed. Setting
         * a country during restoration therefore updates the subclass silently.
         */
        public void setCountry(Country country) {
            if (country != null) {
                this.country = country;
                if (customButton != null) {
                    String nameCountry = country.getCountryName();
                    customButton.setText(nameCountry);
                }

                onCountrySelected(country);

                if (isResumed()) {
                    clearErrors();
                    if (notifyChange) {
                        notifyCollapsibleUnitUserInteraction();
                    }
                }
            }
        }

        public Country getCountry() {
            return country;
        }


        public void setVisibility(int visibility) {
            if (customButton != null) {
                customButton.setVisibility(visibility);
            }
        }

        protected abstract void onSetup();

        protected abstract void onCountrySelected(Country country);
    }

    /**
     * Watches a DecimalEditText and passes its parsed decimal to onTextChanged(Double) after every
     * change. checkUserEdition then decides whether the change was a user edit that should clear
     * errors and be reported.
     */
    public abstract class DecimalEditTextHelper implements TextWatcher {

        private DecimalEditText editText;
        private boolean notifyChange;

        public DecimalEditTextHelper() {
            this(true);
        }

        public DecimalEditTextHelper(boolean notifyChange) {
            this.notifyChange = notifyChange;
        }

        /**
         * Filters and hint are applied only when they are non-null, and this helper is added as a
         * text watcher last, after onSetup.
         */
        public void setup(DecimalEditText editText, InputFilter[] filters, String hint) {
            this.editText = editText;
            onSetup();
            if (editText != null) {
                if (filters != null) {
                    editText.setFilters(filters);
                }

                if (hint != null) {
                    editText.setHint(hint);
                }
                editText.addTextChangedListener(this);
            }
        }

        public Double getDecimal() {
            return (editText != null) ? editText.getDecimal() : null;
        }

        public void setHint(String hint) {
            if (editText != null) {
                editText.setHint(hint);
            }
        }

        /**
         * Writes through setProgrammaticText rather than setText, then calls onTextChanged
         * directly with the value read back from the field.
         */
        public void setDecimal(Double value) {
            if (editText != null) {
                editText.setProgrammaticText(value);
                // Report the value the field actually holds after setting it
                value = editText.getDecimal();
                onTextChanged(value);
            }
        }

        protected void requestFocus() {
            if (editText != null) {
                editText.requestFocus();
            }
        }

        /**
         * Also moves focus to the field, so the marked field is the active one.
         */
        public void showError() {
            if (editText != null) {
                editText.setError(true);
                editText.requestFocus();
            }
        }

        protected void clearError() {
            if (editText != null) {
                editText.setError(false);
            }
        }

        /**
         * Empty because all the work happens in afterTextChanged. The four-argument onTextChanged
         * below is the TextWatcher callback, not the abstract onTextChanged(Double).
         */
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        /**
         * The subclass sees the parsed value on every change, typed or programmatic. Clearing
         * errors and notifying happen only when checkUserEdition reports a change and the fragment
         * is resumed.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            if (editText != null) {
                onTextChanged(editText.getDecimal());
                boolean changed = editText.checkUserEdition(editable);
                if (changed && isResumed()) {
                    clearErrors();
                    if (notifyChange) {
                        notifyCollapsibleUnitUserInteraction();
                    }
                }
            }
        }

        protected abstract void onSetup();

        protected abstract void onTextChanged(Double value);
    }

    /**
     * Binds a CustomEditText and can chain one extra TextWatcher. That watcher receives the before
     * and on callbacks, and runs first in afterTextChanged, before this helper reads the final
     * text.
     */
    public abstract class CustomEditTextHelper implements TextWatcher {

        private CustomEditText editText;
        private boolean notifyChange;
        private TextWatcher watcher;
        /**
         * Set while the chained watcher's afterTextChanged runs. If that watcher edits the text,
         * the nested callbacks are neither forwarded nor processed, which prevents recursion; the
         * outer call then continues with the edited text.
         */
        private boolean isPerformingWatcherAfterTextChanged = false;

        public CustomEditTextHelper(boolean notifyChange) {
            this.notifyChange = notifyChange;
        }

        public CustomEditTextHelper() {
            this(true);
        }

        public void setup(CustomEditText editText, InputFilter[] filters) {
            setup(editText, filters, null);
        }

        /**
         * The watcher is stored before onSetup and before this helper is attached, so it sees
         * every change from the first one on.
         */
        public void setup(CustomEditText editText, InputFilter[] filters, TextWatcher watcher) {
            this.editText = editText;
            this.watcher = watcher;
            onSetup();
            if (editText != null) {
                if (filters != null) {
                    editText.setFilters(filters);
                }
                editText.addTextChangedListener(this);
            }
        }

        @CheckForNull
        public Object getTag(int key) {
            return (editText != null) ? editText.getTag(key) : null;
        }

        public void setTag(int key, Object tag) {
            if (editText != null) {
                editText.setTag(key, tag);
            }
        }

        /**
         * Never returns null: a missing field or a missing Editable gives "".
         */
        public String getText() {
            String text = null;
            if (editText != null) {
                Editable editable = editText.getText();
                if (editable != null) {
                    text = editable.toString();
                }
            }

            if (text == null) {
                text = "";
            }

            return text;
        }

        /**
         * Writes through setProgrammaticText, then calls onTextChanged directly with the value
         * passed in.
         */
        public void setText(String value) {
            if (editText != null) {
                editText.setProgrammaticText(value);
                onTextChanged(value);
            }
        }

        public void setHint(String hint) {
            if (editText != null) {
                editText.setHint(hint);
            }
        }

        /**
         * Unlike getText, this returns null when there is no field or no hint.
         */
        public String getHint() {
            String hint = null;

            if (editText != null) {
                CharSequence charSequence = editText.getHint();
                if (charSequence != null) {
                    hint = charSequence.toString();
                }
            }

            return hint;
        }

        public void setVisibility(int visibility) {
            if (editText != null) {
                editText.setVisibility(visibility);
            }
        }

        protected void requestFocus() {
            if (editText != null) {
                editText.requestFocus();
            }
        }

        public void showError() {
            if (editText != null) {
                editText.setError(true);
                editText.requestFocus();
            }
        }

        public void clearError() {
            if (editText != null) {
                editText.setError(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            if (!isPerformingWatcherAfterTextChanged && watcher != null) {
                watcher.beforeTextChanged(charSequence, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (!isPerformingWatcherAfterTextChanged && watcher != null) {
                watcher.onTextChanged(charSequence, start, before, count);
            }
        }

        /**
         * Runs in order: the chained watcher first, since it may rewrite the text; then
         * onTextChanged with the resulting text; then the user-edit check that gates clearing
         * errors and notifying.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            if (!isPerformingWatcherAfterTextChanged && editText != null) {

                if (watcher != null) {
                    // try/finally resets the flag even if the watcher throws, so later edits are
                    // still handled.
                    isPerformingWatcherAfterTextChanged = true;
                    try {
                        watcher.afterTextChanged(editable);
                    } finally {
                        isPerformingWatcherAfterTextChanged = false;
                    }
                }

                String text = (editable != null) ? editable.toString() : null;
                onTextChanged(text);
                boolean changed = editText.checkUserEdition(editable);
                if (changed && isResumed()) {
                    clearErrors();
                    if (notifyChange) {
                        notifyCollapsibleUnitUserInteraction();
                    }
                }
            }
        }

        protected abstract void onSetup();

        protected abstract void onTextChanged(String text);

        /**
         * Enabled and focusable are switched together, and isEditable requires both to be true.
         */
        public void setEditable(boolean editable) {
            editText.setEnabled(editable);
            editText.setFocusable(editable);
        }

        /**
         * Replaces any existing filters, including those passed to setup, with this single filter.
         */
        public void setFilter(InputFilter inputFilter) {
            editText.setFilters(new InputFilter[]{inputFilter});
        }

        public boolean isEditable() {
            return editText.isEnabled() && editText.isFocusable();
        }
    }

    /**
     * Binds a CustomRadioGroup. onValueSelected runs only for a button that is really checked, and
     * the listener is told only about user selections.
     */
    public abstract class CustomRadioGroupHelper implements RadioGroup.OnCheckedChangeListener {

        private CustomRadioGroup radioGroup;
        private boolean notifyChange;

        public CustomRadioGroupHelper() {
            this(true);
        }

        public CustomRadioGroupHelper(boolean notifyChange) {
            this.notifyChange = notifyChange;
        }

        public void setup(CustomRadioGroup radioGroup) {
            this.radioGroup = radioGroup;
            onSetup();
            if (radioGroup != null) {
                radioGroup.setOnCheckedChangeListener(this);
            }
        }

        /**
         * Returns -1 when no group is bound, which is also the value RadioGroup reports when
         * nothing is checked.
         */
        public int getCheckedRadioButtonId() {
            int checkedId = -1;
            if (radioGroup != null) {
                checkedId = radioGroup.getCheckedRadioButtonId();
            }

            return checkedId;
        }

        public void checkId(int id) {
            if (radioGroup != null) {
                radioGroup.programmaticCheck(id);
            }
        }

        /**
         * isRadioButtonChecked filters out events for ids that do not resolve to a checked
         * RadioButton, such as -1 after the check is cleared, so onValueSelected receives only
         * real selections.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (radioGroup != null && group == radioGroup) {

                boolean checked = isRadioButtonChecked(group, checkedId);
                if (checked) {

                    onValueSelected(checkedId);

                    boolean changed = radioGroup.checkUserSelection(checkedId);
                    if (changed && isResumed()) {
                        if (notifyChange) {
                            notifyCollapsibleUnitUserInteraction();
                        }
                    }
                }
            }
        }

        private boolean isRadioButtonChecked(RadioGroup group, int checkedId) {
            boolean checked = false;

            if (group != null) { // Defensive
                View radioView = group.findViewById(checkedId);
                if (radioView instanceof RadioButton) {
                    RadioButton radioButton = (RadioButton) radioView;
                    checked = radioButton.isChecked();
                }
            }

            return checked;
        }

        public void showError() {
            if (radioGroup != null) {
                radioGroup.setError(true);
                radioGroup.requestFocus();
            }
        }

        public void clearError() {
            if (radioGroup != null) {
                radioGroup.setError(false);
            }
        }

        protected abstract void onSetup();

        protected abstract void onValueSelected(int id);
    }

    /**
     * Binds a CustomSpinner to a CollectionSpinnerAdapter of P and turns positions into values of
     * P for onValueSelected.
     */
    public abstract class CustomSpinnerHelper<P> implements AdapterView.OnItemSelectedListener {

        private CustomSpinner spinner;
        private CollectionSpinnerAdapter<P> adapter;
        private boolean notifyChange;

        public CustomSpinnerHelper() {
            this(true);
        }

        public CustomSpinnerHelper(boolean notifyChange) {
            this.notifyChange = notifyChange;
        }

        /**
         * Unlike the other helpers, onSetup runs last, after the adapter has been filled and
         * attached.
         */
        public void setup(CustomSpinner spinner, CollectionSpinnerAdapter<P> adapter, List<P> values) {

            this.spinner = spinner;
            this.adapter = adapter;

            if (spinner != null && adapter != null) {
                // Avoid receiving onItemSelected while setting the adapter
                spinner.setOnItemSelectedListener(null);
                adapter.clear();
                adapter.addCollectionFrom(values);
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(this);
            }

            onSetup();
        }

        /**
         * Keeps the previous selection when the new list still contains an equal value, matching
         * the first one found. With "B" selected and a new list [A, B, C], position 1 is selected
         * again. With a new list [A, C], onValueSelected(null) is called instead. If nothing was
         * selected before, or the list is null, no selection is made and nothing is reported.
         */
        public void setupValues(List<P> values) {

            if (spinner != null && adapter != null) {

                Object previousSelectedValue = spinner.getSelectedItem();

                spinner.setOnItemSelectedListener(null);
                adapter.clear();
                adapter.addCollectionFrom(values);
                spinner.setOnItemSelectedListener(this);
                // The adapter is told about the new data only after the listener is attached
                // again.
                adapter.notifyDataSetChanged();

                if (previousSelectedValue != null && values != null) {

                    int selectPos = -1;
                    // The loop condition stops the scan at the first match.
                    for (int i = 0, size = values.size(); i < size && selectPos < 0; i++) {
                        P value = values.get(i);
                        if (previousSelectedValue.equals(value)) {
                            selectPos = i;
                        }
                    }

                    if (selectPos >= 0) {
                        spinner.setProgrammaticSelection(selectPos);
                    } else {
                        onValueSelected(null);
                    }
                }
            }
        }

        protected P getSelectedValue() {

            P value = null;
            if (spinner != null && adapter != null) {
                int position = spinner.getSelectedItemPosition();
                value = adapter.getItem(position);
            }
            return value;
        }

        public CollectionSpinnerAdapter<P> getAdapter() {
            return adapter;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (spinner != null && parent == spinner) {

                setSelectedValueFromSpinner(position);

                boolean changed = spinner.checkUserSelection(position);
                if (changed && isResumed()) {
                    clearErrors();
                    if (notifyChange) {
                        notifyCollapsibleUnitUserInteraction();
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        private void setSelectedValueFromSpinner(int position) {
            P value = getValueAtPosition(position);
            onValueSelected(value);
        }

        /**
         * Positions outside 0 to count minus 1 give null. The spinner's invalid position of -1,
         * for example, gives null.
         */
        protected P getValueAtPosition(int position) {
            P value = null;
            int size = adapter.getCount();
            if (position >= 0 && position < size) {
                value = adapter.getItem(position);
            }

            return value;
        }

        /**
         * A value the adapter does not contain, so indexOf returns below 0, is ignored and nothing
         * is reported. Otherwise the position is selected programmatically and reported directly
         * to onValueSelected, without going through onItemSelected.
         */
        public void selectValue(P value) {
            if (adapter != null) {
                int position = adapter.indexOf(value);
                if (position >= 0) {
                    if (spinner != null) {
                        spinner.setProgrammaticSelection(position, false);
                    }
                    setSelectedValueFromSpinner(position);
                }
            }
        }

        public void showError() {
            if (spinner != null) {
                spinner.setError(true);
            }
        }

        /**
         * Marks the error only when the spinner has no items.
         */
        public void showEmptyError() {
            if (spinner != null) {
                int count = spinner.getCount();
                if (count == 0) {
                    spinner.setError(true);
                }
            }
        }

        protected void clearError() {
            if (spinner != null) {
                spinner.setError(false);
            }
        }

        protected abstract void onSetup();

        protected abstract void onValueSelected(P value);
    }


    // Forces the spinner-style date picker on API 24, where the holo theme alone does not apply it
    private static final class FixedHoloDatePickerDialog extends DatePickerDialog {

        /**
         * After normal construction, and only on Android N, reflection reads the dialog's
         * DatePicker and that picker's delegate. If the delegate is not a
         * DatePickerSpinnerDelegate, a new one is built on the same picker, initialised with the
         * same date and with this dialog as its listener, and switched to spinners. Any exception
         * from the reflection is caught, and the dialog keeps the picker it was built with.
         */
        private FixedHoloDatePickerDialog (Context context, DatePickerDialog.OnDateSetListener  callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                try {

                    Field fDatePicker = findField(DatePickerDialog.class, DatePicker.class, "mDatePicker");
                    DatePicker mDatePicker = (DatePicker) fDatePicker.get(this);

                    Field fDelegate = findField(DatePicker.class, Class.forName("android.widget.DatePicker$DatePickerDelegate"), "mDelegate");
                    Object delegate = fDelegate.get(mDatePicker);

                    Class classDelegate = Class.forName("android.widget.DatePickerSpinnerDelegate");
                    if (delegate.getClass() != classDelegate) {
                        // The old delegate and all child views are removed before the spinner
                        // delegate is built on the same picker.
                        fDelegate.set(mDatePicker, null);
                        mDatePicker.removeAllViews();

                        Constructor spinnerDelegateConstructor = classDelegate.getDeclaredConstructor(DatePicker.class, Context.class, AttributeSet.class, int.class, int.class);
                        spinnerDelegateConstructor.setAccessible(true);

                        Object spinnerDelegate = spinnerDelegateConstructor.newInstance(mDatePicker, context, null, android.R.attr.datePickerStyle, 0);
                        fDelegate.set(mDatePicker, spinnerDelegate);

                        // Re-applies the starting date and registers this dialog as the listener
                        // on the newly installed delegate.
                        mDatePicker.init(year, monthOfYear, dayOfMonth, this);
                        mDatePicker.setCalendarViewShown(false);
                        mDatePicker.setSpinnersShown(true);
                    }

                } catch (Exception ex) { /* Do nothing. */ }
            }
        }

        /**
         * Looks up the field by name first; if that fails, takes the first declared field whose
         * type is exactly fieldClass. Returns null when neither lookup finds a field.
         */
        private Field findField(Class objectClass, Class fieldClass, String expectedName) {
            try {
                Field field = objectClass.getDeclaredField(expectedName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) { }
            // Fall back to the first field of the expected type
            Field[] fields = objectClass.getDeclaredFields();
            for (Field field : fields) {
                if (field.getType() == fieldClass) {
                    field.setAccessible(true);
                    return field;
                }
            }
            return null;
        }
    }

    /**
     * Keeps the chosen date in a Calendar that starts at the current time, and opens a date dialog
     * on that date each time the button is clicked. initialDate and endDate, when set, bound the
     * picked date.
     */
    public abstract class DateButtonHelper implements DatePickerDialog.OnDateSetListener {

        private CustomButton customButton;
        private Calendar calendar;
        private Date initialDate;
        private Date endDate;
        private boolean notifyChange;
        private boolean onlyMonth;


        public DateButtonHelper(boolean notifyChange) {
            calendar = Calendar.getInstance();
            this.notifyChange = notifyChange;
        }

        public DateButtonHelper() {
            this(true);
        }

        public void setup(CustomButton customButton) {
            setup(customButton, null,null);
        }

        /**
         * Month-only variant with no date bounds.
         */
        public void setup(CustomButton customButton, boolean onlyMonth) {
            setup(customButton, null, null, onlyMonth);
        }

        /**
         * Leaves onlyMonth as it was, which is false unless set by the four-argument setup.
         */
        public void setup(CustomButton customButton, Date initialDate, Date endDate) {
            this.customButton = customButton;
            this.initialDate = initialDate;
            this.endDate = endDate;

            onSetup();
            if (customButton != null) {
                customButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A new dialog is built on every click from the calendar's current fields,
                        // so reopening shows the last date chosen.
                        DatePickerDialog dialog = new DatePickerDialog(getContext(), DateButtonHelper.this,
                                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DATE));
                        dialog.getDatePicker();
                        dialog.show();
                    }
                });
            }
        }

        public void setup(CustomButton customButton, Date initialDate, Date endDate, final boolean onlyMonth) {
            this.customButton = customButton;
            this.initialDate = initialDate;
            this.endDate = endDate;
            this.onlyMonth = onlyMonth;

            onSetup();
            if (customButton != null) {
                customButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DatePickerDialog dialog = new DatePickerDialog(getContext(), DateButtonHelper.this,
                                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DATE));
                        dialog.getDatePicker().setCalendarViewShown(false);

                        // On Android N the dialog built above is discarded without being shown and
                        // replaced by a FixedHoloDatePickerDialog, which is built with a Holo
                        // light dialog theme wrapper.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                            Context contextThemeWrapper = new ContextThemeWrapper( getContext(), android.R.style.Theme_Holo_Light_Dialog);
                            dialog = new FixedHoloDatePickerDialog(contextThemeWrapper  , DateButtonHelper.this,
                                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                    calendar.get(Calendar.DATE));
                        }

                        if (onlyMonth) {
                            DatePicker datePicker = dialog.getDatePicker();
                            // The day spinner is found through the system resource id named "day"
                            // in the android package, and is then hidden so only month and year
                            // can be chosen.
                            int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
                            View daySpinner = datePicker.findViewById(daySpinnerId);
                            // Set view gone to hide DatePicker day view
                            daySpinner.setVisibility(View.GONE);
                        } else {
                            dialog.getDatePicker();
                        }

                        dialog.show();
                    }
                });
            }
        }

        @CheckForNull
        public Object getTag(int key) {
            return (customButton != null) ? customButton.getTag(key) : null;
        }

        public void setTag(int key, Object tag) {
            if (customButton != null) {
                customButton.setTag(key, tag);
            }
        }

        /**
         * Returns the current time if no date was ever set, because the calendar is created in the
         * constructor.
         */
        public Date getDate() {
            Date date = null;
            if (calendar != null) {
                date = calendar.getTime();
            }

            return date;
        }

        /**
         * A null date is ignored. Unlike onDateSet, this applies no bounds, clears no errors and
         * notifies no listener; onlyMonth switches the button text to the expiration format.
         */
        public void setDate(Date date) {
            if (date != null && calendar != null) {
                calendar.setTime(date);
                if (customButton != null) {
                    String dateText = Tools.formatDate(date);
                    if(onlyMonth){
                        dateText = Tools.formatExpirationDate(date);
                    }
                    customButton.setText(dateText);
                }

                onDateSelected(date);
            }
        }

        /**
         * Only year, month and day are changed, so the time of day carried in the calendar stays
         * part of the compared value. The date is clamped to the bounds: with initialDate 10
         * March, picking 1 March stores 10 March; with endDate 20 March, picking 25 March stores
         * 20 March. The clamped date is then shown and passed to onDateSelected.
         */
        @Override
        public void onDateSet(DatePicker dialog, int year, int month, int day) {
            if (customButton != null && calendar != null) {

                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DATE, day);

                Date date = calendar.getTime();

                long currentTime = 0;
                if (date != null) {
                    currentTime = date.getTime();
                }

                // Clamp the selected date to the allowed range
                if (initialDate != null && initialDate.getTime() > currentTime) {
                    calendar.setTime(initialDate);
                } else if (endDate != null && endDate.getTime() < currentTime) {
                    calendar.setTime(endDate);
                }

                date = calendar.getTime();
                if(onlyMonth){
                    customButton.setText(Tools.formatExpirationDate(date));
                }
                else {
                    customButton.setText(Tools.formatDate(date));
                }

                onDateSelected(date);

                if (isResumed()) {
                    clearErrors();
                    if (notifyChange) {
                        notifyCollapsibleUnitUserInteraction();
                    }
                }
            }
        }

        protected abstract void onSetup();

        protected abstract void onDateSelected(Date date);
    }

    //</editor-fold>
    public void clearLimitValueTextView() {
        // Goes through setCurrentValue, so a previous non-null value clears errors, the summary
        // text is set to null and visibility is redrawn.
        setCurrentValue(null, null);
    }

    public CustomTextView getSummaryText() {
        return summaryTextView;
    }
    /**
     * Takes a string resource id; the String overload below sets the text directly.
     */
    public void showTextSummaryTextView(int text) {
        summaryTextView.setText(text);
    }
    public void showTextSummaryTextView(String text) {
        summaryTextView.setText(text);
    }

    /**
     * onOpening comes from the OPENING state and onClosing from CLOSING, right after
     * onCollapsibleUnitUserInteraction. That interaction callback is also fired by the helpers for
     * user edits and selections.
     */
    public interface BaseCollapsibleUnitListener {

        void onOpening(BaseCollapsibleUnit unit);

        void onClosing(BaseCollapsibleUnit unit);

        void onCollapsibleUnitUserInteraction(BaseCollapsibleUnit unit);
    }

}
