/*
 * Base for card screens driven by a process of type P; like CardsBaseFragment, it reports the
 * CARDS module identifier on behalf of its subclasses.
 */
package com.rensatec.buzz.modules.cards;

import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseProcessFragment;
import com.rensatec.buzz.io.process.BaseProcess;

public abstract class CardsBaseProcessFragment<P extends BaseProcess> extends BaseProcessFragment<P> {

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        return BaseFragment.ModuleIdentifier.CARDS;
    }

}
