/*
 * Shows options of type P as radio buttons: onFormViewCreated inflates one button per non-null
 * option, the subclass configures each, and the helper reports checks by button id. Each check
 * stores and displays the option through updateOption and then calls the abstract
 * changeValueSelected, so a subclass can react to the user's pick. Opening or closing the unit
 * re-reads the checked button and updates the option, but does not call changeValueSelected.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomRadioButton;
import com.rensatec.buzz.commons.ui.widget.CustomRadioGroup;

import java.util.List;

public abstract class BaseOptionMovistarRechargeCollapsibleUnit<P> extends BaseCollapsibleUnit {

  protected P selectedOption;

  protected CustomRadioGroupHelper radioGroupHelper = new CustomRadioGroupHelper() {
    @Override
    protected void onSetup() {}

    @Override
    protected void onValueSelected(int checkedRadioButtonId) {
      // The local variable shadows the field; updateOption runs first, so changeValueSelected
      // already sees the new value through getOption.
      P selectedOption = getOption(checkedRadioButtonId);
      updateOption(selectedOption);
      changeValueSelected(selectedOption);
    }
  };

  public BaseOptionMovistarRechargeCollapsibleUnit(int layoutId, BaseFragment fragment,
                                                   boolean defaultOpen,
                                                   boolean autoSelectFirstValue) {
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
    // A null option list or group skips button creation; the helper is set up afterwards in either
    // case.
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
            // Inflated with the group as parent but not attached, so addView can attach it with
            // the shared match-parent width, wrap-content height params.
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
   * Looks up the button by the option's hashCode, so only a button whose id equals that value can
   * be checked this way; a null option is ignored.
   */
  public void setOption(P option) {
    if (option != null) {
      radioGroupHelper.checkId(option.hashCode());
    }
  }

  protected void updateOption(P option) {
    selectedOption = option;

    // The raw option and its formatted text go to the base unit together as the shown value.
    setCurrentValue(option, getFormattedOption(option));
  }

  public void showEmptyOptionError() {
    open();
  }

  @Override
  protected void clearErrors() {
  }

  @Override
  protected void onCollapsibleToggle() {
    int checkedId = radioGroupHelper.getCheckedRadioButtonId();
    P option = getOption(checkedId);
    updateOption(option);
  }

  public abstract void changeValueSelected(P option);

}
