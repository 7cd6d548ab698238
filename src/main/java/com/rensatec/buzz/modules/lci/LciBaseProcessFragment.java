/*
 * Base for fragments in the LCI module: each subclass reports the LCI module identifier and keeps
 * its typed process from BaseProcessFragment.
 */
package com.rensatec.buzz.modules.lci;

import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseProcessFragment;
import com.rensatec.buzz.io.process.BaseProcess;

public abstract class LciBaseProcessFragment <P extends BaseProcess> extends BaseProcessFragment<P> {

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        return BaseFragment.ModuleIdentifier.LCI;
    }

}
