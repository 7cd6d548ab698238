/*
 * Base for units that show options of type P as radio buttons and keep the checked one in
 * selectedOption. onFormViewCreated inflates one button per non-null option, lets the subclass
 * configure it, then sets up the radio group helper. Each check maps the button id back to an
 * option through getOption and passes it to updateOption, which stores it and gives its formatted
 * text to setCurrentValue. Subclasses supply the group, the button setup, the id-to-option mapping
 * and the formatting.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomRadioButton;
import com.rensatec.buzz.commons.ui.widget.CustomRadioGroup;

import java.util.List;

public abstract class BaseOptionCollapsibleUnit<P> extends BaseCollapsibleUnit {

  protected P selectedOption;

  /**
   * Runs whenever a button is checked; the local selectedOption shadows the field, which
   * updateOption then sets.
   */
  protected CustomRadioGroupHelper radioGroupHelper = new CustomRadioGroupHelper() {
    @Override
    protected void onSetup() {}

    @Override
    protected void onValueSelected(int checkedRadioButtonId) {
      P selectedOption = getOption(checkedRadioButtonId);
      updateOption(selectedOption);
    }
  };

  public BaseOptionCollapsibleUnit(int layoutId, BaseFragment fragment,
                                   boolean defaultOpen, boolean autoSelectFirstValue) {
    super(layoutId, fragment, defaultOpen, autoSelectFirstValue);
  }

  protected abstract CustomRadioGroup getCustomRadioGroup();

  protected abstract void setupCustomRadioButton(CustomRadioButton customRadioButton, P value);

  protected abstract void setupCustomRadioButton(CustomRadioButton customRadioButton, P value,
                                                 Integer integer);

  protected abstract P getOption(int id);

  protected abstract String getFormattedOption(P option);

  public void onFormViewCreated(String title, String detailTitle, List<P> options) {
    super.onFormViewCreated(title, detailTitle);

    CustomRadioGroup radioGroup = getCustomRadioGroup();
    // With a null option list or group no buttons are added, but the helper is still set up below.
    if (options != null && radioGroup != null) {
      LayoutInflater inflater = LayoutInflater.from(getContext());
      if (inflater != null) {
        RadioGroup.LayoutParams layoutParams =
            new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int totalOptions = options.size();
        for (int i = 0; i < totalOptions; i++) {
          P opt = options.get(i);

          if (opt != null) {
            // Inflated with the group as parent but not attached, so the layout params given to
            // addView apply; one shared params object is used for every button.
            CustomRadioButton radioButton =
                (CustomRadioButton) inflater.inflate(R.layout.component_general_radio_button, radioGroup, false);

            if (radioButton != null) {
              setupCustomRadioButton(radioButton, opt);
              radioGroup.addView(radioButton, layoutParams);
            }
          }
        }
      }
    }

    radioGroupHelper.setup(radioGroup);
  }

  public P getOption() {
    return selectedOption;
  }

  /**
   * Checks the button whose id equals the option's hashCode, so it can only match a button given
   * that id; a null option is ignored.
   */
  public void setOption(P option) {
    if (option != null) {
      radioGroupHelper.checkId(option.hashCode());
    }
  }

  protected void updateOption(P option) {
    selectedOption = option;

    setCurrentValue(option, getFormattedOption(option));
  }

  /**
   * Casts the option to Double for formatting, so P must be Double here; the shown text is the
   * amount, a space, then the main currency symbol.
   */
  protected void updateOptionPayment(P option) {
    selectedOption = option;

    String value = Tools.formatAmount((Double) selectedOption) + " " + Tools.getMainCurrencySymbol();

    setCurrentValue(option, value);
  }

  /**
   * When empty is true the option is still stored, but an empty string is shown instead of its
   * formatted text.
   */
  protected void updateOptionAmount(P option, Boolean empty) {
    selectedOption = option;

    String value;
    if (empty) {
      value = "";
    } else {
      value = getFormattedOption(option);
    }

    setCurrentValue(option, value);

  }

  public void showEmptyOptionError() {
    open();
  }

  @Override
  protected void clearErrors() {
  }

  /**
   * Opening or closing re-reads the checked button and stores the option it maps to, so
   * selectedOption follows the group even without a check callback.
   */
  @Override
  protected void onCollapsibleToggle() {
    int checkedId = radioGroupHelper.getCheckedRadioButtonId();
    P option = getOption(checkedId);
    updateOption(option);
  }

}
