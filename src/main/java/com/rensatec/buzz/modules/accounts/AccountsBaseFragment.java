/*
 * Base for accounts fragments without a process; each reports the ACCOUNTS module identifier.
 */
package com.rensatec.buzz.modules.accounts;

import com.rensatec.buzz.commons.ui.base.BaseFragment;

public abstract class AccountsBaseFragment extends BaseFragment {

	@Override
	public ModuleIdentifier getModuleIdentifier() {
		return ModuleIdentifier.ACCOUNTS;
	}

}
