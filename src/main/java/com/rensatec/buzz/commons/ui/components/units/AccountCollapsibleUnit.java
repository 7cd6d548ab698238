/*
 * Adapts the generic product collapsible unit to bank accounts. The product base class reaches its
 * spinner through getCustomSpinner, builds the list adapter through
 * createCollectionSpinnerAdapter, and turns a chosen account into header text through
 * getFormattedProductName. The class is abstract, so a concrete subclass supplies the header view
 * id and host fragment, and it may also swap the spinner, as the source variant does. Of the three
 * constructors, the two shorter ones fill in isOptional as false, and the first also sets
 * autoSelectFirstEnabledValue to true.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.transfers.adapters.AccountCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public abstract class AccountCollapsibleUnit extends BaseProductCollapsibleUnit<BankAccount> {

    @Restore
    @ViewById(R.id.accountsSpinner)
    private CustomSpinner accountSpinner;

    public AccountCollapsibleUnit(int headerViewId, BaseFragment baseFragment) {
        this(headerViewId, baseFragment, false, true);
    }

    public AccountCollapsibleUnit(int headerViewId, BaseFragment baseFragment,
            boolean autoSelectFirstEnabledValue) {
        this(headerViewId, baseFragment, false, autoSelectFirstEnabledValue);
    }

    public AccountCollapsibleUnit(int headerViewId, BaseFragment baseFragment,
            boolean isOptional, boolean autoSelectFirstEnabledValue) {
        super(headerViewId, baseFragment, isOptional, autoSelectFirstEnabledValue);
    }

    @Override
    protected CustomSpinner getCustomSpinner() {
        return accountSpinner;
    }

    @Override
    protected CollectionSpinnerAdapter<BankAccount> createCollectionSpinnerAdapter(Context context) {
        return new AccountCollectionSpinnerAdapter(context);
    }

    @Override
    protected String getFormattedProductName(BankAccount value) {
        return BankAccountUtils.getFriendlyName(value);
    }
}
