/*
 * Base class for mutual fund fragments bound to a process; each subclass reports the mutual funds
 * module identifier unless it overrides it.
 */
package com.rensatec.buzz.modules.mutual_fund;

import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseProcessFragment;
import com.rensatec.buzz.io.process.BaseProcess;

public abstract class MutualFundBaseProcessFragment<P extends BaseProcess> extends BaseProcessFragment<P> {

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        return BaseFragment.ModuleIdentifier.MUTUAL_FUNDS;
    }

}
