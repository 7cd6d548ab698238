/*
 * Base for card screens that have no process; it reports the CARDS module identifier for every
 * subclass.
 */
package com.rensatec.buzz.modules.cards;

import com.rensatec.buzz.commons.ui.base.BaseFragment;

public abstract class CardsBaseFragment extends BaseFragment {

    @Override
    public ModuleIdentifier getModuleIdentifier() {
        return ModuleIdentifier.CARDS;
    }


}
