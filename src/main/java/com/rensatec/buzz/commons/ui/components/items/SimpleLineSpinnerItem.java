/*
 * Fills the closed, collapsed row of a spinner with a single line of text. It mirrors
 * SimpleLineDropDownSpinnerItem except for its layout and TAG: inflateView builds the row, and
 * each setData overload writes one text from a different model type into textView. canManageView
 * matches the TAG string, and nothing is cached between calls.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.IdentificationType;
import com.rensatec.buzz.model.MobileOperator;
import com.rensatec.buzz.model.ProvincialCardLimits;
import com.rensatec.buzz.model.StockMarket;

/**
 * Utilitário para uma linha simples
 */
public class SimpleLineSpinnerItem extends BaseItem {

    public static final String TAG = "SimpleLineSpinnerItem";

    protected SimpleLineSpinnerItem() {
    }

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.spinner_item_title);
    }

    public static boolean canManageView(View v) {
        return TAG.equals(v.getTag());
    }
    
    /**
     * Writes the operator's description; none of the overloads checks its arguments for null.
     */
    public static void setData(View view, MobileOperator mobileOperator) {
    	CustomTextView mobileOperatorNameTextView = (CustomTextView) 
    			view.findViewById(R.id.textView);
    	mobileOperatorNameTextView.setText(mobileOperator.getDescription());
    }

    public static void setData(View view, IdentificationType identificationType) {
        CustomTextView mobileOperatorNameTextView = (CustomTextView)
                view.findViewById(R.id.textView);
        mobileOperatorNameTextView.setText(identificationType.getDescription());
    }

    /**
     * Formats the amount with the main currency literal through Tools.formatAmount.
     */
    public static void setData(View view, Double amount) {
        CustomTextView mobileOperatorNameTextView = (CustomTextView)
                view.findViewById(R.id.textView);
        mobileOperatorNameTextView.setText(Tools.formatAmount(amount, Tools.getMainCurrencyLiteral()));

    }
	
	/**
	 * Stock markets show their name rather than a description.
	 */
	public static void setData(View view, StockMarket stockMarket) {
		CustomTextView textView = 
				(CustomTextView) view.findViewById(R.id.textView);
		textView.setText(stockMarket.getName());
	}

    /**
     * The string is shown as given, with no currency formatting.
     */
    public static void setData(View view, String amount) {
        CustomTextView Amount =
                (CustomTextView) view.findViewById(R.id.textView);
        Amount.setText(amount);
    }

    public static void setData(View view, ProvincialCardLimits item) {
        CustomTextView Amount =
                (CustomTextView) view.findViewById(R.id.textView);
        Amount.setText(item.getDescription());
    }
}
