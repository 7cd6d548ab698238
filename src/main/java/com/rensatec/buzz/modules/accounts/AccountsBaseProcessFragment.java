/*
 * Process-backed accounts base: keeps BaseProcessFragment's process type parameter and reports the
 * ACCOUNTS module to every subclass.
 */
package com.rensatec.buzz.modules.accounts;

import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseProcessFragment;
import com.rensatec.buzz.io.process.BaseProcess;

public abstract class AccountsBaseProcessFragment<P extends BaseProcess> extends BaseProcessFragment<P> {

	@Override
	public BaseFragment.ModuleIdentifier getModuleIdentifier() {
		return BaseFragment.ModuleIdentifier.ACCOUNTS;
	}
}
