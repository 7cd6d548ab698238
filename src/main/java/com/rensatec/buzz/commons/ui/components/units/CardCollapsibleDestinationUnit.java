/*
 * A concrete card unit that binds the destination-cards spinner and hands it to the
 * CardCollapsibleUnit base through getCustomSpinner. It keeps the base's empty selection handling.
 * Its constructors default to non-optional and to the auto-select flag being on.
 */
package com.rensatec.buzz.commons.ui.components.units;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class CardCollapsibleDestinationUnit extends CardCollapsibleUnit {

    /**
     * The destination spinner id is what sets this unit apart from the source unit, which binds
     * its own spinner id.
     */
    @Restore
    @ViewById(R.id.destinationCardsSpinner)
    private CustomSpinner cardsSpinner;

    public CardCollapsibleDestinationUnit(int titleId, BaseFragment fragment) {
        this(titleId, fragment, false, true);
    }

    public CardCollapsibleDestinationUnit(int titleId, BaseFragment fragment, boolean autoSelectFirstueOnPreprocess) {
        this(titleId, fragment, false, autoSelectFirstueOnPreprocess);
    }

    public CardCollapsibleDestinationUnit(int titleId, BaseFragment fragment, boolean optional, boolean autoSelectFirstueOnPreprocess) {
        super(titleId, fragment, optional, autoSelectFirstueOnPreprocess);
    }

    @Override
    protected CustomSpinner getCustomSpinner() {
        return cardsSpinner;
    }

    /**
     * Overridden empty, so choosing a card triggers nothing beyond what the base does.
     */
    @Override
    protected void onSelectItem(Object selectedValue, String selectedTitle) {
    }

}
