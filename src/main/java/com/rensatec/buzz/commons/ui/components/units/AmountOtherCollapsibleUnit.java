/*
 * Lets the user pick an amount from a spinner of preset values, or type one into a decimal edit
 * text, and keeps the last chosen value in selectedAmount. The spinner also holds one extra String
 * entry from R.string.other_amount. Both paths end in updateAmount, which stores the value and
 * hands it, formatted with the main currency literal, to the base unit's setCurrentDecimalValue.
 * onFormViewCreated creates the adapter and registers both listeners, so it must run before any
 * selection or text change is handled.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.DecimalEditText;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.modules.transfers.adapters.AmountSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.List;

public class AmountOtherCollapsibleUnit extends BaseCollapsibleUnit implements TextWatcher,
    AdapterView.OnItemSelectedListener {

  @ViewById(R.id.amountsSpinner)
  @Restore
  private CustomSpinner amountsSpinner;

  @ViewById(R.id.amountEditText)
  @Restore
  private DecimalEditText amountEditText;

  /**
   * Last amount from either the spinner or the edit text; null when the spinner rests on an entry
   * that is not a Double.
   */
  private Double selectedAmount;

  private AmountSpinnerAdapter amountSpinnerAdapter;

  public AmountOtherCollapsibleUnit(int fragmentId, BaseFragment fragment) {
    this(fragmentId, fragment, false);
  }

  public AmountOtherCollapsibleUnit(int fragmentId, BaseFragment fragment, boolean collapsed) {
    super(fragmentId, fragment, collapsed);
  }

  public void onFormViewCreated(String title, String detailTitle, List<Double> amountValues) {
    super.onFormViewCreated(title, detailTitle);

    Context context = getContext();
    // Without a context nothing is built, so the adapter stays null and neither listener is
    // registered; getSelectedValue checks for that null adapter.
    if (context != null) {
      amountSpinnerAdapter = new AmountSpinnerAdapter(context);

      amountSpinnerAdapter.addCollectionFrom(amountValues);

      // Added after the preset amounts; being a String rather than a Double, getValueAtPosition
      // maps this entry to null instead of an amount.
      String otherOption = context.getString(R.string.other_amount);
      amountSpinnerAdapter.addObject(otherOption);

      amountsSpinner.setAdapter(amountSpinnerAdapter);

      amountsSpinner.setOnItemSelectedListener(this);

      amountEditText.addTextChangedListener(this);
    }
  }

  public Double getSelectedAmount() {
    return selectedAmount;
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

  /**
   * Writes the spinner's current numeric value into the edit text before storing it, so both views
   * hold the same amount; for the non-numeric entry both get null.
   */
  private void updateAmountFromSpinner() {
    Double amount = getSelectedValue();

    amountEditText.setText(amount);

    updateAmount(amount);
  }

  public void showAmountError() {
    showError();
  }

  public void showEmptyAmountError() {
    open();
  }

  @Override
  protected void clearErrors() {
    clearError();
  }

  /**
   * Falls back to the spinner only when the edit text is empty, so an amount the user typed is
   * kept when the unit opens or closes.
   */
  @Override
  protected void onCollapsibleToggle() {
    if (amountEditText.getTextWithDotDecimalSeparator().isEmpty()) {
      updateAmountFromSpinner();
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    if (amountsSpinner != null) {
      // Only positions for which checkUserSelection returns true update the amount; errors are
      // cleared and interaction reported only while the fragment is resumed.
      boolean selected = amountsSpinner.checkUserSelection(position);

      if (selected) {
        setSelectedValueFromSpinner();

        if (isResumed()) {
          clearErrors();
          notifyCollapsibleUnitUserInteraction();
        }
      }
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {

  }

  /**
   * Returns null for positions outside 0..count-1, including the -1 a spinner reports with no
   * selection, and for any item that is not a Double.
   */
  protected Double getValueAtPosition(int position) {
    Double value = null;

    int totalItems = amountSpinnerAdapter.getCount();

    if (position >= 0 && position < totalItems) {
      Object item = amountSpinnerAdapter.getItem(position);

      if (item instanceof Double) {
        value = (Double) item;
      }
    }

    return value;
  }

  private void setSelectedValueFromSpinner() {
    updateAmountFromSpinner();
  }

  protected Double getSelectedValue() {
    Double selectedValue = null;

    if (amountsSpinner != null && amountSpinnerAdapter != null) {
      int selectedPosition = amountsSpinner.getSelectedItemPosition();

      selectedValue = getValueAtPosition(selectedPosition);
    }

    return selectedValue;
  }

  /**
   * Sets the text through setProgrammaticText, then stores the decimal that the edit text parses
   * from it.
   */
  public void setAmount(Double amount) {
    if (amountEditText != null) {
      amountEditText.setProgrammaticText(amount);

      onTextChanged(amountEditText.getDecimal());
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  /**
   * Every text change updates the amount from the edit text's decimal, but errors are cleared and
   * interaction reported only when checkUserEdition returns true and the fragment is resumed.
   */
  @Override
  public void afterTextChanged(Editable s) {
    if (amountEditText != null) {
      onTextChanged(amountEditText.getDecimal());

      boolean userSelection = amountEditText.checkUserEdition(s);

      if (userSelection && isResumed()) {
        clearErrors();
        notifyCollapsibleUnitUserInteraction();
      }
    }
  }

  /**
   * Overload taking the parsed decimal, distinct from the three-argument TextWatcher callback
   * above, which does nothing.
   */
  private void onTextChanged(Double amount) {
    updateAmount(amount);
  }
}
