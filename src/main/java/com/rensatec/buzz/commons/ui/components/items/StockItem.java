/*
 * Fills a stock row: name, current value, date, change text with an icon, and total value, all
 * formatted through StockUtils. Two variants call the base setData and then also fill the
 * securities text, with either total or available securities. A second setData overload reuses the
 * same layout for an issuing institution. It repurposes the stock views: the name slot shows the
 * description, the date slot the CIF label, the change slot the CIF value, the total slot the
 * suffix, and the securities slot a suffix label. It also hides the current-value view.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.IssuingInstitution;
import com.rensatec.buzz.model.Stock;
import com.rensatec.buzz.model.utils.StockUtils;

/**
 * StockItem
 */
public class StockItem extends BaseItem {

    public static final String TAG = "StockItem";

    private StockItem() {
    }

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.item_stock);
    }

    /**
     * setData runs first so every shared field is reset. The securities text is only written for a
     * non-null stock and is left untouched otherwise.
     */
    public static void setDataWithSecurities(View view, Stock stock, Session session) {
        setData(view, stock, session);

        if (stock != null) {
            CustomTextView stockSecuritiesTextView = (CustomTextView) view.findViewById(R
                    .id.stockSecuritiesTextView);
            stockSecuritiesTextView.setText(StockUtils.getFormattedSecurities(view.getContext(),
                    stock));
        }
    }

    /**
     * Same flow as setDataWithSecurities, but it shows the securities available rather than the
     * total.
     */
    public static void setDataWithAvailableSecurities(View view, Stock stock, Session session) {
        setData(view, stock, session);

        if (stock != null) {
            CustomTextView stockSecuritiesTextView = (CustomTextView) view.findViewById(R
                    .id.stockSecuritiesTextView);
            stockSecuritiesTextView.setText(StockUtils
                    .getFormattedAvailableSecurities(view.getContext
                    (), stock));
        }
    }

    public static void setData(View view, Stock stock, Session session) {
        // A null view is ignored. A null stock is allowed and clears the row through the defaults
        // below.
        if (view == null) {
            return;
        }

        CustomTextView stockNameTextView = (CustomTextView) view.findViewById(R.id
                .stockNameTextView);
        DecimalTextView stockCurrentValueDecimalTextView = (DecimalTextView) view.findViewById
                (R.id.stockCurrentValueDecimalTextView);
        CustomTextView stockDateTextView = (CustomTextView) view.findViewById(R.id
                .stockDateTextView);
        CustomTextView stockChangeTextView = (CustomTextView) view.findViewById(R.id
                .stockChangeTextView);
        DecimalTextView stockTotalValueDecimalTextView = (DecimalTextView)
                view.findViewById(R.id.stockTotalValueDecimalTextView);

        // Defaults are empty strings and icon 0, so a null stock blanks every field. An icon of 0
        // means no drawable.
        String stockName = "";
        String stockDate = "";
        int stockChangeImg = 0;
        String stockTotalValueDecimalTxt = "";
        // These two are computed before the null check, so StockUtils receives stock and session
        // exactly as given, null included.
        String stockCurrentValueDecimalTxt = StockUtils.getFormattedCurrentValue(stock, session);
        String stockChange = StockUtils.getFormattedStockChange(stock, session);

        if (stock != null) {
            Context context = view.getContext();
            stockName = stock.getName();
            Stock.StockExchange exchange = stock.getExchange();
            // Date and change icon need an exchange; without one they keep their empty/0 defaults,
            // while the change text is still shown.
            if (exchange != null) {
                stockDate = StockUtils.getFormattedDate(context, stock);
                stockChangeImg = StockUtils.getStockChangeResource(stock);
            }
            stockTotalValueDecimalTxt = StockUtils.getFormattedTotalValue(stock);
        }

        // Name
        stockNameTextView.setText(stockName);
        // Current value
        stockCurrentValueDecimalTextView.setText(stockCurrentValueDecimalTxt);
        // Date
        stockDateTextView.setText(stockDate);
        // Change
        stockChangeTextView.setText(stockChange);
        // Puts the change icon at the left of the text; 0 for left, top, right and bottom removes
        // any drawable there.
        stockChangeTextView.setCompoundDrawablesWithIntrinsicBounds(stockChangeImg, 0, 0, 0);
        // Total
        stockTotalValueDecimalTextView.setText(stockTotalValueDecimalTxt);
    }

    /**
     *
     * Set issuing institution data
     * @param view view
     * @param issuingInstitution issuing institution
     *
     */
    public static void setData(View view, IssuingInstitution issuingInstitution) {
        // A null view is ignored; a null institution leaves all texts empty.
        if (view == null) {
            return;
        }

        // Name
        CustomTextView issuingInstitutionNameTextView = (CustomTextView) view.findViewById(R.id
                .stockNameTextView);
        // Current value
        DecimalTextView stockCurrentValueDecimalTextView = (DecimalTextView) view.findViewById(R
                .id.stockCurrentValueDecimalTextView);
        // An issuing institution has no current value, so that view is hidden.
        stockCurrentValueDecimalTextView.setVisibility(View.GONE);
        // Date
        CustomTextView issuingInstitutionCifLabelTextView = (CustomTextView) view.findViewById(R
                .id.stockDateTextView);
        // Change
        CustomTextView issuingInstitutionCifValueTextView = (CustomTextView) view.findViewById(R
                .id.stockChangeTextView);
        // Total
        DecimalTextView issuingInstitutionSufixValueTextView = (DecimalTextView)
                view.findViewById(R.id.stockTotalValueDecimalTextView);
        // Secutities
        CustomTextView issuingInstitutionSufixLabelTextView = (CustomTextView) view.findViewById
                (R.id.stockSecuritiesTextView);

        // Empty defaults are used when the institution is null.
        String issuingInstitutionName = "";
        String issuingInstitutionCif = "";
        String issuingInstitutionSufix = "";

        if (issuingInstitution != null) {
            issuingInstitutionName = issuingInstitution.getDescription();
            issuingInstitutionSufix = issuingInstitution.getSuffix();
            issuingInstitutionCif = issuingInstitution.getIssuingInstitutionId();
        }

        // Name
        issuingInstitutionNameTextView.setText(issuingInstitutionName);
        // Date
        issuingInstitutionCifLabelTextView.setText(R.string.cif);
        // Change
        issuingInstitutionCifValueTextView.setText(issuingInstitutionCif);
        // TextUtils.isEmpty treats null as empty. The suffix label is only shown when there is a
        // suffix, so the label never appears without a value.
        if (TextUtils.isEmpty(issuingInstitutionSufix)) {
            issuingInstitutionSufixLabelTextView.setText("");
        } else {
            issuingInstitutionSufixLabelTextView.setText(R.string.suffix);
        }
        issuingInstitutionSufixValueTextView.setText(issuingInstitutionSufix);

    }

    /**
     * True only for a view whose tag equals TAG.
     */
    public static boolean canManageView(View v) {
        return TAG.equals(v.getTag());
    }
}
