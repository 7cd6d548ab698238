/*
 * Fills a detail screen for the portfolio activity currently selected in the shared
 * PortfolioDetailProcess. After the base view setup, it sets the summary panel from the whole
 * activity and writes labelled values for number of securities, date and unit price into three
 * rows. Each row is hidden when its formatted value is empty and shown otherwise. Nothing is bound
 * when the process or selected activity is null.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl07Item;
import com.rensatec.buzz.model.PortfolioActivity;
import com.rensatec.buzz.modules.savings_investments.processes.PortfolioDetailProcess;
import com.cybenor.blocks.annotations.ViewById;

/**
 * Fragment that displays the portfolio activty detail.
 *
 */
public class PortfolioActivityDetailFragment extends SavingsAndInvestmentsBaseProcessFragment<PortfolioDetailProcess> {

    /**
     * This fragment tag.
     */
    public static final String TAG = PortfolioActivityDetailFragment.class.getName();

    /**
     * The portfolio activity number of title view.
     */
    @ViewById(R.id.portfolioActivityTitlesNumber)
    private View portfolioActivityTitlesNumber;

    /**
     * The portfolio activity date view.
     */
    @ViewById(R.id.portfolioActivityDate)
    private View portfolioActivityDate;

    /**
     * The portfolio activity unit price view.
     */
    @ViewById(R.id.portfolioActivityUnitPrice)
    private View portfolioActivityUnitPrice;

    /**
     * The portfolio activiy summary.
     */
    @ViewById(R.id.portfolioActivitySummary)
    private View portfolioActivitySummary;


    // ========================================================================
    // Methods
    // ========================================================================
    public PortfolioActivityDetailFragment() {}

    /**
     * Creates a new instance of this fragment.
     *
     * @param processId The id of the process.
     * @return The new instance.
     */
    public static PortfolioActivityDetailFragment newInstance(final String processId) {
        // Delegates to the base factory, passing the process id that getProcess uses to find the
        // shared process.
        return newInstance(PortfolioActivityDetailFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_portfolio_activity_detail;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {

        // The base setup runs first; the rest reads the selection that the preceding screen stored
        // in the process.
        super.onViewCreated(view, savedInstanceState);

        // Retrieve the process
        PortfolioDetailProcess process = getProcess();

        if (process != null) {

            PortfolioActivity portfolioActivity = process.getSelectedPortfolioActivity();

            // Without a selected activity the views keep their layout defaults.
            if( portfolioActivity != null ) {
                // Data variables
                String portfolioAssetTitlesNumberValue = null;
                // The quantity value starts as null, so a null quantity leaves that row empty and
                // hidden.
                String portfolioActivityDateValue = null;
                String portfolioActivityUnitPriceValue;

                // The summary panel receives the whole activity object rather than a formatted
                // value.
                Pnl07Item.setData(portfolioActivitySummary, portfolioActivity);

                if (portfolioActivity.getQuantity() != null) {
                    portfolioAssetTitlesNumberValue = String.valueOf(portfolioActivity.getQuantity());
                }
                portfolioActivityDateValue = Tools.formatDate(portfolioActivity.getDate());
                // The unit price uses the main currency literal from Tools, not a fixed currency
                // code.
                portfolioActivityUnitPriceValue = Tools.formatAmount(portfolioActivity.getUnitPrice(), Tools.getMainCurrencyLiteral());

                // Set the variable titles
                LstDat01Item.setShortTitleVariableValue(portfolioActivityTitlesNumber, getString(R.string.number_of_securities), portfolioAssetTitlesNumberValue);
                // Each row gets a localized label and its value; a null value is passed through as
                // it stands.
                LstDat01Item.setShortTitleVariableValue(portfolioActivityDate, getString(R.string.date), portfolioActivityDateValue);
                LstDat01Item.setShortTitleVariableValue(portfolioActivityUnitPrice, getString(R.string.unit_price), portfolioActivityUnitPriceValue);

                //Check visibility
                portfolioActivityTitlesNumber.setVisibility(TextUtils.isEmpty(portfolioAssetTitlesNumberValue) ? View.GONE : View.VISIBLE);
                // Rows are hidden with GONE rather than INVISIBLE, so an empty row takes no space
                // and the others move up.
                portfolioActivityDate.setVisibility(TextUtils.isEmpty(portfolioActivityDateValue) ? View.GONE : View.VISIBLE);
                portfolioActivityUnitPrice.setVisibility(TextUtils.isEmpty(portfolioActivityUnitPriceValue) ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public String getTitle(final Resources resources) {
        // The title comes from the fragment's own getString; the resources argument is not used.
        return getString(R.string.operation_detail);
    }

    @Override
    public String getSubtitle(final Resources resources) {
        return null;
    }

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        // Identifies this screen as part of the portfolios module.
        return BaseFragment.ModuleIdentifier.PORTFOLIOS;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
