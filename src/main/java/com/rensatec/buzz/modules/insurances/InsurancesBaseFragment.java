/*
 * Base for insurance-module fragments without a process, reporting INSURANCES as their module.
 */
package com.rensatec.buzz.modules.insurances;

import com.rensatec.buzz.commons.ui.base.BaseFragment;

public abstract class InsurancesBaseFragment extends BaseFragment {

	@Override
	public BaseFragment.ModuleIdentifier getModuleIdentifier() {
		return BaseFragment.ModuleIdentifier.INSURANCES;
	}
}
