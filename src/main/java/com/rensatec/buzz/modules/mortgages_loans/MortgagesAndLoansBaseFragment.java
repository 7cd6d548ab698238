/*
 * Reports the mortgages module when the subclass's getLoan returns a Mortgage, and the loans
 * module for any other loan or for null.
 */
package com.rensatec.buzz.modules.mortgages_loans;

import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.model.Loan;
import com.rensatec.buzz.model.Mortgage;

public abstract class MortgagesAndLoansBaseFragment extends BaseFragment {

	// Methods
	@Override
	public ModuleIdentifier getModuleIdentifier() {
        Loan loan = getLoan();
		return loan instanceof Mortgage ? ModuleIdentifier.MORTGAGES : ModuleIdentifier.LOANS;
    }

    // Abstract methods
    protected abstract Loan getLoan();
}
