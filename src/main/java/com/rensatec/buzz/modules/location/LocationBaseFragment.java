package com.rensatec.buzz.modules.location;

import com.rensatec.buzz.commons.ui.base.BaseFragment;

/**
 * Base class for all fragments provided in 'location' module.
 * 
 * Provides a common behavior for all fragments in the modules, and also a way to unify usage.
 * 
 */
public abstract class LocationBaseFragment extends BaseFragment
{
    /**
     * Every fragment in this module reports the LOCATION module identifier through this override.
     */
    @Override
    public ModuleIdentifier getModuleIdentifier()
    {
        return ModuleIdentifier.LOCATION;
    }
}
