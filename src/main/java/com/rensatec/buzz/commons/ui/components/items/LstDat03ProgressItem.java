/*
 * Adds a progress bar to the list row from item_lst_dat03_progress. One setter shows a title and
 * value with the bar hidden; the other shows the title, passes null as the value and makes the bar
 * visible. Both leave the title and value work to LstDat03Item.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;

public class LstDat03ProgressItem extends LstDat03Item {

    public static final String TAG = "LstDat03ProgressItem";

    protected LstDat03ProgressItem() {
        // Empty constructor
    }

    public static View inflateView(Context context, ViewGroup parent) {
        return BaseItem.inflateView(context, parent, TAG, R.layout.item_lst_dat03_progress);
    }

    /**
     * Static methods are hidden, not overridden, so this bar-hiding version runs only when called
     * through LstDat03ProgressItem.
     */
    public static void setShortTitleVariableValue(View view, String shortTitle, String valor) {
        LstDat03Item.setShortTitleVariableValue(view, shortTitle, valor);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
    }

    public static void setShortTitleProgressIndicator(View view, String shortTitle) {
        LstDat03Item.setShortTitleVariableValue(view, shortTitle, null);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
    }
}
