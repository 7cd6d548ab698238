/*
 * Base for recharge units that keep a selected option and show it as an amount followed by the
 * main currency symbol. Subclasses set the option through updateOption and implement
 * changeValueSelected. No views are built here beyond what the base unit's onFormViewCreated does.
 */
package com.rensatec.buzz.commons.ui.components.units;

import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;

import java.util.List;

public abstract class BaseOptionDigitelRechargeCollapsibleUnit<P> extends BaseCollapsibleUnit {

  protected P selectedOption;

  public BaseOptionDigitelRechargeCollapsibleUnit(int layoutId, BaseFragment fragment,
                                                  boolean defaultOpen,
                                                  boolean autoSelectFirstValue) {
    super(layoutId, fragment, defaultOpen, autoSelectFirstValue);
  }

  public void onFormViewCreated(String title, String detailTitle, List<P> options) {
    super.onFormViewCreated(title, detailTitle);


  }

  public P getOption() {
    return selectedOption;
  }

  public void setOption(P option) {
  }

  /**
   * The option is cast to Double for formatting, so P must be Double; a null option shows an empty
   * string.
   */
  protected void updateOption(P option) {
    selectedOption = option;

    String value = "";
    if (option != null) {
      value = Tools.formatAmount((Double) selectedOption) + " " +
              Tools.getMainCurrencySymbol();
    }

    setCurrentValue(option, value);
  }

  public void showEmptyOptionError() {
    open();
  }

  @Override
  protected void clearErrors() {
  }

  @Override
  protected void onCollapsibleToggle() {
  }

  public abstract void changeValueSelected(P option);

}
