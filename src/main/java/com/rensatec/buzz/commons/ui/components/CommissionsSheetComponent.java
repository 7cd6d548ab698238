/*
 * Builds a sheet of commission details by inflating one row view per piece of data and appending
 * it to this layout. For each non-null commission, setCommisions adds a header with the
 * description and a row for the exemption description and one for the exemption percentage when
 * these are present. For each of the slots, discounts and penalties lists that is present, it adds
 * a section header and then one row per string. Rows are only appended, so a second call adds its
 * rows after those of the first.
 */
package com.rensatec.buzz.commons.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.LstDat03AItem;
import com.rensatec.buzz.commons.ui.components.items.LstDat03Item;
import com.rensatec.buzz.model.Product;

import java.util.List;

/**
 * Holds no state of its own; everything it shows lives in the child views added by setCommisions.
 */
public class CommissionsSheetComponent extends LinearLayout {

    /*---------- DEFINITIONS/CONSTANTS ----------*/
    public static final String TAG = CommissionsSheetComponent.class.getName();
    /*---------- /DEFINITIONS/CONSTANTS ----------*/

    /*---------- CONSTRUCTORS/INITIALIZATION ----------*/
    public CommissionsSheetComponent(Context context) {
        super(context);
    }

    public CommissionsSheetComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /*---------- /CONSTRUCTORS/INITIALIZATION ----------*/

    /*---------- HELPER METHODS ----------*/
    public void setCommisions(List<Product.ProductCommissions> commissions) {
        Context context = getContext();
        // A missing context or a null list adds nothing; null entries inside the list are skipped
        // one by one.
        if (context != null && commissions != null) {
            for (Product.ProductCommissions commission : commissions) {
                if (commission != null) {
                    // DESCRIPTION
                    View commisionHeader = HeaderSubHomeItem.inflateView(context, this);
                    HeaderSubHomeItem.setData(commisionHeader, commission.getDescription());
                    addView(commisionHeader);
                    // EXEMPTION DESCRIPTION
                    String exemptionDescription = commission.getExemptionDescription();
                    if (exemptionDescription != null) {
                        View exemptionDescriptionLstDat = LstDat03Item.inflateView(getContext(), this);
                        // The exemption text is passed as the first text and null as the second.
                        LstDat03Item.setShortTitleVariableValue(exemptionDescriptionLstDat, exemptionDescription, null);
                        addView(exemptionDescriptionLstDat);
                    }
                    // EXEMPTION PERCENTAGE
                    Double exemptionPercentage = commission.getExemptionPercentage();
                    if (exemptionPercentage != null) {
                        // Formatted by Tools.formatRate and placed as the second text beside a
                        // fixed localized label.
                        String exemptionPercentageText = Tools.formatRate(exemptionPercentage);
                        View exemptionPercentageLstDat = LstDat03Item.inflateView(getContext(), this);
                        LstDat03Item.setShortTitleVariableValue(exemptionPercentageLstDat, context.getString(R.string.exemption_percentage), exemptionPercentageText);
                        addView(exemptionPercentageLstDat);
                    }
                    // SLOTS
                    List<String> slots = commission.getSlots();
                    // A present but empty list still adds its section header with no rows beneath
                    // it; the discounts and penalties sections behave the same way.
                    if (slots != null) {
                        // HEADER
                        View lstDat03A = LstDat03AItem.inflateView(context, this);
                        LstDat03AItem.setData(lstDat03A, context.getString(R.string.slots));
                        addView(lstDat03A);
                        // ITEMS
                        for (String slot : slots) {
                            View lstDat = LstDat03Item.inflateView(context, this);
                            // Each string is passed as the first text with a null second text,
                            // through setVariableTitleShortValue rather than the
                            // setShortTitleVariableValue used for the exemption rows.
                            LstDat03Item.setVariableTitleShortValue(lstDat, slot, null);
                            addView(lstDat);
                        }
                    }
                    // DISCOUNTS
                    List<String> discounts = commission.getDiscounts();
                    // Same header-then-rows pattern as the slots, under the localized discounts
                    // header.
                    if (discounts != null) {
                        // HEADER
                        View lstDat03A = LstDat03AItem.inflateView(context, this);
                        LstDat03AItem.setData(lstDat03A, context.getString(R.string.discounts));
                        addView(lstDat03A);
                        // ITEMS
                        for (String discount : discounts) {
                            View lstDat = LstDat03Item.inflateView(context, this);
                            LstDat03Item.setVariableTitleShortValue(lstDat, discount, null);
                            addView(lstDat);
                        }
                    }
                    // PENALTIES
                    List<String> penalties = commission.getPenalties();
                    // Same pattern again, under the localized penalties header.
                    if (penalties != null) {
                        // HEADER
                        View lstDat03A = LstDat03AItem.inflateView(context, this);
                        LstDat03AItem.setData(lstDat03A, context.getString(R.string.penalties));
                        addView(lstDat03A);
                        // ITEMS
                        for (String penalty : penalties) {
                            View lstDat = LstDat03Item.inflateView(context, this);
                            LstDat03Item.setVariableTitleShortValue(lstDat, penalty, null);
                            addView(lstDat);
                        }
                    }
                }
            }
        }
    }
    /*---------- /HELPER METHODS ----------*/
}
