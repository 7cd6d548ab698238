/*
 * Counterpart of PersonalAreaBaseFragment for screens backed by a process of type P:
 * BaseProcessFragment supplies the process, and this class reports the PERSONAL_AREA module
 * identifier.
 */
package com.rensatec.buzz.modules.personal_area;

import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseProcessFragment;
import com.rensatec.buzz.io.process.BaseProcess;

public abstract class PersonalAreaBaseProcessFragment <P extends BaseProcess> extends BaseProcessFragment<P> {

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        return BaseFragment.ModuleIdentifier.PERSONAL_AREA;
    }
}
