/*
 * Base for personal-area fragments without a process; it reports the PERSONAL_AREA module
 * identifier to BaseFragment.
 */
package com.rensatec.buzz.modules.personal_area;

import com.rensatec.buzz.commons.ui.base.BaseFragment;

public abstract class PersonalAreaBaseFragment extends BaseFragment {

    @Override
    public ModuleIdentifier getModuleIdentifier() {
        return ModuleIdentifier.PERSONAL_AREA;
    }
}
