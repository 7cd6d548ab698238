/*
 * Common abstract base for the savings and investments module's fragments, adding nothing to
 * BaseFragment.
 */
package com.rensatec.buzz.modules.savings_investments;

import com.rensatec.buzz.commons.ui.base.BaseFragment;

public abstract class SavingsAndInvestmentsBaseFragment extends BaseFragment {

    public SavingsAndInvestmentsBaseFragment() {
        super();
    }

}
