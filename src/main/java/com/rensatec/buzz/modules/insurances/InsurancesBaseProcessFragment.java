/*
 * Base for insurance fragments backed by a process of type P, such as the sheet fragment,
 * reporting INSURANCES as their module.
 */
package com.rensatec.buzz.modules.insurances;

import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseProcessFragment;
import com.rensatec.buzz.io.process.BaseProcess;

public abstract class InsurancesBaseProcessFragment<P extends BaseProcess>
        extends BaseProcessFragment<P> {

	@Override
	public BaseFragment.ModuleIdentifier getModuleIdentifier() {
		return BaseFragment.ModuleIdentifier.INSURANCES;
	}
}
