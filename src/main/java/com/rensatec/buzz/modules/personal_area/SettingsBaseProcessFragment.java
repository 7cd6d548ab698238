/*
 * Tags every process-driven settings fragment with the SETTINGS module identifier, the same value
 * SettingsBaseFragment reports for fragments without a process.
 */
package com.rensatec.buzz.modules.personal_area;

import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseProcessFragment;
import com.rensatec.buzz.io.process.BaseProcess;

/**
 * Base class for Settings fragments<br>
 * <br>
 *  Settings process/flow
 */
public abstract class SettingsBaseProcessFragment<P extends BaseProcess> extends BaseProcessFragment<P> {

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        return BaseFragment.ModuleIdentifier.SETTINGS;
    }
}
