/*
 * Makes the same module choice for fragments backed by a process of type P: a Mortgage from
 * getLoan selects MORTGAGES, and any other loan, or null, selects LOANS.
 */
package com.rensatec.buzz.modules.mortgages_loans;

import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseProcessFragment;
import com.rensatec.buzz.io.process.BaseProcess;
import com.rensatec.buzz.model.Loan;
import com.rensatec.buzz.model.Mortgage;

public abstract class MortgagesAndLoansBaseProcessFragment<P extends BaseProcess>
        extends BaseProcessFragment<P> {

	// Methods
	@Override
	public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        Loan loan = getLoan();
		return loan instanceof Mortgage ? BaseFragment.ModuleIdentifier.MORTGAGES : BaseFragment.ModuleIdentifier.LOANS;
    }

    // Abstract methods
    protected abstract Loan getLoan();
}
