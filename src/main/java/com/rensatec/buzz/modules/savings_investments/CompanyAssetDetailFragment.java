/*
 * Builds a read-only detail page for the asset currently selected on the shared
 * CompanyDetailProcess. Rows are appended to a vertical root layout in a fixed order. A header
 * panel comes first, picked by the process's asset type, then an asset-type row, then rows picked
 * by the runtime class of the asset object. The title is the company name, looked up in the
 * session by the process's company id. Everything is built once in onViewCreated, so if the
 * process has no current asset at that moment the page stays empty.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseProcessFragment;
import com.rensatec.buzz.commons.ui.components.items.Pnl01Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl07Item;
import com.rensatec.buzz.commons.ui.components.items.utils.LstDatGenerator;
import com.rensatec.buzz.model.Company;
import com.rensatec.buzz.model.CompanyAlternativeInvestmentAsset;
import com.rensatec.buzz.model.CompanyAsset;
import com.rensatec.buzz.model.CompanyAssetSummary;
import com.rensatec.buzz.model.CompanyCashAsset;
import com.rensatec.buzz.model.CompanyFixedIncomeAsset;
import com.rensatec.buzz.model.CompanyList;
import com.rensatec.buzz.model.CompanyVariableIncomeAsset;
import com.rensatec.buzz.modules.savings_investments.processes.CompanyDetailProcess;
import com.cybenor.blocks.annotations.ViewById;

public class CompanyAssetDetailFragment extends BaseProcessFragment<CompanyDetailProcess> {
    public static final String TAG = "com.rensatec.buzz.modules.savings_investments.CompanyAssetDetailFragment";

    @ViewById(R.id.rootLayout)
    private LinearLayout rootLayout;

    public static CompanyAssetDetailFragment newInstance(String processId) {
        return newInstance(CompanyAssetDetailFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_company_asset_detail;
    }

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        return BaseFragment.ModuleIdentifier.COMPANIES;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public String getTitle(Resources resources) {
        // Falls back to an empty title, not null, when the company can't be found.
        String result = "";

        Company company = getCompany();
        if (company != null) {
            result = company.getName();
        }

        return result;
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    /**
     * Matches the process's company id against the session company list. Returns null if the
     * session, the process, the list or the match is missing.
     */
    private Company getCompany() {
        Company result = null;

        Session session = getSession();
        if (session != null) {
            CompanyDetailProcess process = getProcess();
            if (process != null) {
                String companyId = process.getCompanyId();

                CompanyList companyList = session.getCompanyList();
                if (companyList != null) {
                    result = companyList.getCompanyFromCompanyIdentifier(companyId);
                }
            }
        }

        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Everything below needs both the process and its current asset; if either is missing, no
        // rows are added.
        CompanyDetailProcess process = getProcess();
        if (process != null) {
            CompanyAsset currentAsset = process.getCurrentAsset();
            if (currentAsset != null) {
                Context context = getActivity();

                // The header panel is chosen from the process's asset type, while the detail rows
                // below are chosen from the asset object's own class. The two choices are made
                // separately.
                CompanyAssetSummary.AssetType assetType = process.getAssetType();
                if (assetType == CompanyAssetSummary.AssetType.FIXED_INCOME) {
                    // The view parameter is reused to hold the header. Rows added later go below
                    // it, in the order of the calls.
                    view = Pnl01Item.inflateView(context, rootLayout);
                    Pnl01Item.setData(view, currentAsset);
                } else {
                    view = Pnl07Item.inflateView(context, rootLayout);
                    Pnl07Item.setData(view, currentAsset);
                }

                rootLayout.addView(view);


                // Alternative and cash assets get fixed strings. Every other type, fixed and
                // variable income included, shows the process's current header name.
                String label = getString(R.string.asset_type);
                String value = "";
                if (assetType == CompanyAssetSummary.AssetType.ALTERNATIVE_INVESTMENT) {
                    value = getString(R.string.alternative_assets);
                } else if (assetType == CompanyAssetSummary.AssetType.CASH) {
                    value = getString(R.string.cash_assets);
                } else {
                    value = process.getCurrentAssetHeaderName();
                }
                LstDatGenerator.addText(1,
                        getActivity(),
                        rootLayout,
                        label,
                        value,
                        false);


                // An asset that matches none of the four classes gets only the header and the
                // asset-type row. Fixed-income rows are currency, TIR, duration, term, rating,
                // gain/loss and weight. TIR, duration and term use formatAmount without a
                // currency; gain/loss and weight use formatRate.
                if (currentAsset instanceof CompanyFixedIncomeAsset) {
                    CompanyFixedIncomeAsset companyFixedIncomeAsset = (CompanyFixedIncomeAsset)currentAsset;

                    label = getString(R.string.currency);
                    String currency = currentAsset.getCurrency();
                    addLstDatItemToLayout(label, currency);

                    label = getString(R.string.tir);
                    Double tir = companyFixedIncomeAsset.getTir();
                    addLstDatItemToLayout(label, Tools.formatAmount(tir));

                    label = getString(R.string.duration);
                    Double duration = companyFixedIncomeAsset.getDuration();
                    addLstDatItemToLayout(label, Tools.formatAmount(duration));

                    label = getString(R.string.term);
                    Double period = companyFixedIncomeAsset.getPeriod();
                    addLstDatItemToLayout(label, Tools.formatAmount(period));

                    label = getString(R.string.rating);
                    String rating = companyFixedIncomeAsset.getRating();
                    addLstDatItemToLayout(label, rating);

                    label = getString(R.string.gain_or_lost);
                    Double gainLost = companyFixedIncomeAsset.getGainLost();
                    addLstDatItemToLayout(label, Tools.formatRate(gainLost));

                    label = getString(R.string.weight_in_company);
                    Double weight = companyFixedIncomeAsset.getWeight();
                    addLstDatItemToLayout(label, Tools.formatRate(weight));
                } else if (currentAsset instanceof CompanyCashAsset) {
                    // Cash rows start with ISIN and RIC, then currency, then the purchase and
                    // current prices formatted in the asset's currency, then TIR, duration and
                    // term with no currency. The currency is read first because both price rows
                    // need it, even though its own row comes third.
                    CompanyCashAsset companyCashAsset = (CompanyCashAsset)currentAsset;

                    String currency = companyCashAsset.getCurrency();

                    label = getString(R.string.asset_isin);
                    String isin = companyCashAsset.getIsin();
                    addLstDatItemToLayout(label, isin);

                    label = getString(R.string.asset_ric);
                    String ric = companyCashAsset.getRic();
                    addLstDatItemToLayout(label, ric);

                    label = getString(R.string.currency);
                    addLstDatItemToLayout(label, currency);

                    label = getString(R.string.price_at_purchase);
                    Double originalEquity = companyCashAsset.getOriginalEquity();
                    addLstDatItemToLayout(label, Tools.formatAmount(originalEquity, currency));

                    label = getString(R.string.current_asset_price);
                    Double currentEquity = companyCashAsset.getCurrentEquity();
                    addLstDatItemToLayout(label, Tools.formatAmount(currentEquity, currency));

                    label = getString(R.string.tir);
                    Double tir = companyCashAsset.getTir();
                    addLstDatItemToLayout(label, Tools.formatAmount(tir));

                    label = getString(R.string.duration);
                    Double duration = companyCashAsset.getDuration();
                    addLstDatItemToLayout(label, Tools.formatAmount(duration));

                    label = getString(R.string.term);
                    Double period = companyCashAsset.getPeriod();
                    addLstDatItemToLayout(label, Tools.formatAmount(period));
                } else if (currentAsset instanceof CompanyAlternativeInvestmentAsset) {
                    // Alternative-investment rows are currency, position as an integer, purchase
                    // and current prices in the asset's currency, and gain/loss as a rate. There
                    // is no weight row.
                    CompanyAlternativeInvestmentAsset companyAlternativeInvestmentAsset = (CompanyAlternativeInvestmentAsset)currentAsset;

                    String currency = companyAlternativeInvestmentAsset.getCurrency();

                    label = getString(R.string.currency);
                    addLstDatItemToLayout(label, currency);

                    label = getString(R.string.position);
                    String formattedPosition = Tools.formatInteger(companyAlternativeInvestmentAsset.getPosition());
                    addLstDatItemToLayout(label, formattedPosition);

                    label = getString(R.string.price_at_purchase);
                    Double originalEquity = companyAlternativeInvestmentAsset.getOriginalEquity();
                    addLstDatItemToLayout(label, Tools.formatAmount(originalEquity, currency));

                    label = getString(R.string.current_asset_price);
                    Double currentEquity = companyAlternativeInvestmentAsset.getCurrentEquity();
                    addLstDatItemToLayout(label, Tools.formatAmount(currentEquity, currency));

                    label = getString(R.string.gain_or_lost);
                    Double gainLost = companyAlternativeInvestmentAsset.getGainLost();
                    addLstDatItemToLayout(label, Tools.formatRate(gainLost));
                } else if (currentAsset instanceof CompanyVariableIncomeAsset) {
                    // Variable-income assets get no currency row of their own; the currency is
                    // used only to format the two price rows. Weight follows gain/loss, both as
                    // rates.
                    CompanyVariableIncomeAsset companyVariableIncomeAsset = (CompanyVariableIncomeAsset)currentAsset;

                    String currency = companyVariableIncomeAsset.getCurrency();

                    label = getString(R.string.position);
                    String formattedPosition = Tools.formatInteger(companyVariableIncomeAsset.getPosition());
                    addLstDatItemToLayout(label, formattedPosition);

                    label = getString(R.string.price_at_purchase);
                    Double originalEquity = companyVariableIncomeAsset.getOriginalEquity();
                    addLstDatItemToLayout(label, Tools.formatAmount(originalEquity, currency));

                    label = getString(R.string.current_asset_price);
                    Double currentEquity = companyVariableIncomeAsset.getCurrentEquity();
                    addLstDatItemToLayout(label, Tools.formatAmount(currentEquity, currency));

                    label = getString(R.string.gain_or_lost);
                    Double gainLost = companyVariableIncomeAsset.getGainLost();
                    addLstDatItemToLayout(label, Tools.formatRate(gainLost));

                    label = getString(R.string.weight_in_company);
                    Double weight = companyVariableIncomeAsset.getWeight();
                    addLstDatItemToLayout(label, Tools.formatRate(weight));
                }
            }
        }
    }

    /**
     * Appends one label/value row with the same generator arguments as the asset-type row, so
     * every detail row shares its layout. Rows appear in the order this is called.
     */
    private void addLstDatItemToLayout(String title, String value) {
        LstDatGenerator.addText(1, getActivity(), rootLayout, title, value, false);
    }
}
