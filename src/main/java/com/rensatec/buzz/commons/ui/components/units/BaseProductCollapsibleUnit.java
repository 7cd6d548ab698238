/*
 * Base for units that let the user pick a product of type P from a spinner and keep it in
 * selectedProduct. A CustomSpinnerHelper is bound to the subclass's spinner and adapter in
 * onFormViewCreated and calls updateProduct on each selection. updateProduct stores the product,
 * shows its formatted name through setCurrentValue and then calls the onSelectItem hook.
 * setProducts replaces the list and, when auto-select is on, picks a lone product without user
 * action.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;

import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.model.Product;

import java.util.List;

public abstract class BaseProductCollapsibleUnit<P extends Product> extends BaseCollapsibleUnit {

  private P selectedProduct;

  /**
   * Built in the initializer block below, which runs before the constructor body, so it exists
   * before onFormViewCreated or setProducts use it.
   */
  private CustomSpinnerHelper<P> productsSpinnerHelper;

  {
    productsSpinnerHelper = new CustomSpinnerHelper<P>() {
      @Override
      protected void onSetup() {
      }

      @Override
      protected void onValueSelected(P value) {
        updateProduct(value);
      }
    };
  }

  protected abstract CollectionSpinnerAdapter<P> createCollectionSpinnerAdapter(Context context);

  public CollectionSpinnerAdapter getAdapter() {
    return productsSpinnerHelper.getAdapter();
  }

  protected abstract CustomSpinner getCustomSpinner();

  public BaseProductCollapsibleUnit(int fragmentId, BaseFragment fragment,
                                    boolean collapsible, boolean autoSelectSingleValue) {
    super(fragmentId, fragment, collapsible, autoSelectSingleValue);
  }

  /**
   * To get a formatted product name. This is used as the component current value.
   *
   * @return a formatted product name.
   */
  protected abstract String getFormattedProductName(P product);

  public void onFormViewCreated(String title, String detailTitle, List<P> productsValues) {
    super.onFormViewCreated(title, detailTitle);

    Context context = getContext();
    if (context != null) {
      productsSpinnerHelper.setup(getCustomSpinner(),
          createCollectionSpinnerAdapter(context), productsValues);
    }
  }

  @Override
  public void autoSelectValue() {
    CustomSpinner spinner = getCustomSpinner();
    if (spinner != null) {
      int totalItems = spinner.getCount();

      if (totalItems == 1) {
        setSelectedProductFromSpinner();
      }
    }
  }

  public void setProducts(List<P> productsValues) {
    productsSpinnerHelper.setupValues(productsValues);

    if (isAutoSelectValue()) {
      autoSelectValue();
    }
  }

  public P getProduct() {
    return selectedProduct;
  }

  public void setProduct(P product) {
    productsSpinnerHelper.selectValue(product);
  }

  private void updateProduct(P product) {
    selectedProduct = product;

    // The formatted name is computed twice, once for the shown value and once for the onSelectItem
    // hook.
    setCurrentValue(product, getFormattedProductName(product));


    onSelectItem(product, getFormattedProductName(product));
  }

  private void setSelectedProductFromSpinner() {
    P selectedValue = productsSpinnerHelper.getSelectedValue();

    updateProduct(selectedValue);
  }

  public void showProductError() {
    productsSpinnerHelper.showError();
    showError();
  }

  public void showEmptyProductError() {
    productsSpinnerHelper.showEmptyError();
    open();
  }

  @Override
  protected void clearErrors() {
    productsSpinnerHelper.clearError();
    clearError();
  }

  /**
   * Empty hook called after each product update, with the product and its formatted name;
   * subclasses may override it.
   */
  protected void onSelectItem(Object etValue, String etValueFormat) {
  }

  /**
   * Opening or closing re-reads the spinner, so the stored product matches its current selection.
   */
  @Override
  protected void onCollapsibleToggle() {
    setSelectedProductFromSpinner();
  }

}
