/*
 * Lets the user pick an amount from a spinner of preset Double values through a
 * CustomSpinnerHelper and keeps the choice in selectedAmount. The helper calls onValueSelected on
 * each selection, which routes to updateAmount; that stores the value and hands it, formatted with
 * the main currency literal, to setCurrentDecimalValue. Errors are shown and cleared on the helper
 * and on the base unit together.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.modules.transfers.adapters.AmountCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.List;

public class AmountSpinnerCollapsibleUnit extends BaseCollapsibleUnit {

  @ViewById(R.id.amountsSpinner)
  @Restore
  private CustomSpinner amountsSpinner;

  private Double selectedAmount;

  /**
   * Created with the unit but bound to the spinner and adapter only in onFormViewCreated;
   * setupAmounts and setAmount go through it afterwards.
   */
  private CustomSpinnerHelper<Double> amountsSpinnerHelper =
      new CustomSpinnerHelper<Double>() {
        @Override
        protected void onSetup() {
        }

        @Override
        protected void onValueSelected(Double value) {
          updateAmount(value);
        }
      };

  public AmountSpinnerCollapsibleUnit(int fragmentId, BaseFragment fragment) {
    this(fragmentId, fragment, false);
  }

  public AmountSpinnerCollapsibleUnit(int fragmentId, BaseFragment fragment, boolean collapsed) {
    super(fragmentId, fragment, collapsed);
  }

  public void onFormViewCreated(String title, String detailTitle, List<Double> amountValues) {
    super.onFormViewCreated(title, detailTitle);

    Context context = getContext();
    if (context != null) {
      amountsSpinnerHelper.setup(amountsSpinner, new AmountCollectionSpinnerAdapter(context),
          amountValues);
    }
  }

  /**
   * Passes a new value list to the helper that onFormViewCreated set up.
   */
  public void setupAmounts(List<Double> amountValues) {
    amountsSpinnerHelper.setupValues(amountValues);
  }

  public Double getSelectedAmount() {
    return selectedAmount;
  }

  public void setAmount(Double amount) {
    amountsSpinnerHelper.selectValue(amount);
  }

  /**
   * A null amount sends null for both the value and its formatted text to the base unit.
   */
  private void updateAmount(Double amount) {
    selectedAmount = amount;

    String value = null;
    if (amount != null) {
      value = Tools.formatAmount(selectedAmount, Tools.getMainCurrencyLiteral());
    }

    setCurrentDecimalValue(amount, value);
  }

  private void updateAmountFromSpinner() {
    Double amount = amountsSpinnerHelper.getSelectedValue();
    updateAmount(amount);
  }

  public void showAmountError() {
    amountsSpinnerHelper.showError();
    showError();
  }

  public void showEmptyAmountError() {
    amountsSpinnerHelper.showEmptyError();
    open();
  }

  @Override
  protected void clearErrors() {
    amountsSpinnerHelper.clearError();
    clearError();
  }

  /**
   * Opening or closing the unit re-reads the spinner selection, so the stored amount matches what
   * the spinner shows.
   */
  @Override
  protected void onCollapsibleToggle() {
    updateAmountFromSpinner();
  }
}
