package com.rensatec.buzz.modules.personal_area;

import com.rensatec.buzz.commons.ui.base.BaseFragment;

/**
 * Base class for Configuration fragments<br>
 * <br>
 * Eventually add requirements for Configuration fragments in general
 */
public abstract class SettingsBaseFragment extends BaseFragment {

    /**
     * All subclasses report themselves as part of the SETTINGS module.
     */
    @Override
    public ModuleIdentifier getModuleIdentifier() {
        return ModuleIdentifier.SETTINGS;
    }


}
