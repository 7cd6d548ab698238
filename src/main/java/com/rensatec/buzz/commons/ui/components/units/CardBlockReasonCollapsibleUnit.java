/*
 * Offers card block reasons as a radio group. Each option passed to setupCustomRadioButton that
 * has a code becomes a button. Its text is the description, its tag is the code and its view id is
 * the code's hash. The code is also stored in reasonMap. getOption reverses this: it finds the
 * button by id, reads its tag and looks that code up in reasonMap. So setup must run for an option
 * before that option can be resolved.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomRadioButton;
import com.rensatec.buzz.commons.ui.widget.CustomRadioGroup;
import com.rensatec.buzz.model.CardBlockReason;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.HashMap;

public class CardBlockReasonCollapsibleUnit extends BaseOptionCollapsibleUnit<CardBlockReason> {

    public CardBlockReasonCollapsibleUnit(int titleId, BaseFragment fragment) {
        this(titleId, fragment, false, true);
    }

    public CardBlockReasonCollapsibleUnit(int titleId, BaseFragment fragment, boolean autoSelectOptionOnPreprocess) {
        this(titleId, fragment, false, autoSelectOptionOnPreprocess);
    }

    public CardBlockReasonCollapsibleUnit(int titleId, BaseFragment fragment, boolean optional, boolean autoSelectOptionOnPreprocess) {
        super(titleId, fragment, optional, autoSelectOptionOnPreprocess);
    }

    @Restore @ViewById(R.id.reasonRadioGroup)
    private CustomRadioGroup reasonRadioGroup;

    /**
     * Maps code to reason. If two options share a code, the later one replaces the earlier.
     */
    private HashMap<Object, CardBlockReason> reasonMap = new HashMap<>();

    @Override
    protected CustomRadioGroup getCustomRadioGroup() {
        return reasonRadioGroup;
    }

    @Override
    protected void setupCustomRadioButton(CustomRadioButton customRadioButton, CardBlockReason option) {
        if (option != null) {
            String code = option.getCode();
            // An option with no code gets no text, tag or id and is not added to the map, so
            // getOption can never return it.
            if (code != null) {
                reasonMap.put(code, option);
                customRadioButton.setText(option.getDescription());
                // The tag and the id are set together because getOption finds the button by id and
                // then resolves it through the tag.
                customRadioButton.setTag(code);
                customRadioButton.setId(code.hashCode());
            }
        }
    }

    @Override
    protected void setupCustomRadioButton(CustomRadioButton customRadioButton, CardBlockReason option,
                                                Integer orientation) {

    }

    @Override
    protected CardBlockReason getOption(int optionId) {
        CardBlockReason selectedReason = null;
        // Returns null when the group is not bound or no button in it has this id.
        View selectedReasonRadioButton = reasonRadioGroup == null? null: reasonRadioGroup.findViewById(optionId);
        if (selectedReasonRadioButton != null)
            selectedReason = reasonMap.get(selectedReasonRadioButton.getTag());
        return selectedReason;
    }

    @Override
    protected String getFormattedOption(CardBlockReason reason) {
        // A null reason formats as null rather than as an empty string.
        return reason == null? null: reason.getDescription();
    }
}
