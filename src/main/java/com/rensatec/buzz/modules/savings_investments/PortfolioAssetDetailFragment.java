/*
 * Shows the details of the asset selected in the attached PortfolioDetailProcess. onViewCreated
 * reads the session, the selected asset and its portfolio, fills the summary component, then
 * writes each labelled row and hides every row whose value is null or empty. The selected asset
 * comes from the index that PortfolioAssetsFragment stores in the process before navigating here.
 * The title is the portfolio's friendly name, or an empty string when no portfolio is available.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.StockSummary;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.Portfolio;
import com.rensatec.buzz.model.PortfolioAsset;
import com.rensatec.buzz.model.utils.PortfolioUtils;
import com.rensatec.buzz.modules.savings_investments.processes.PortfolioDetailProcess;
import com.cybenor.blocks.annotations.ViewById;

public class PortfolioAssetDetailFragment extends SavingsAndInvestmentsBaseProcessFragment<PortfolioDetailProcess> {

  public static final String TAG = PortfolioAssetDetailFragment.class.getName();

  /**
   * Views bound by the ViewById annotation; every row below is filled through LstDat01Item.
   */
  @ViewById(R.id.portfolioAssetSummary)
  private StockSummary portfolioAssetSummary;

  @ViewById(R.id.portfolioAssetContribution)
  private View portfolioAssetContribution;

  @ViewById(R.id.portfolioAssetTitlesNumber)
  private View portfolioAssetTitlesNumber;

  @ViewById(R.id.portfolioAssetPortfolioPercentage)
  private View portfolioAssetPortfolioPercentage;

  @ViewById(R.id.portfolioAssetInvesmentType)
  private View portfolioAssetInvesmentType;

  @ViewById(R.id.portfolioAssetIsin)
  private View portfolioAssetIsin;

  @ViewById(R.id.portfolioAssetZone)
  private View portfolioAssetZone;

  @ViewById(R.id.portfolioAssetSector)
  private View portfolioAssetSector;

  @ViewById(R.id.portfolioAssetCurrency)
  private View portfolioAssetCurrency;

  @ViewById(R.id.portfolioAssetCurrencyChange)
  private View portfolioAssetCurrencyChange;

  //<editor-fold desc="Fragment static methods" implicit">

  public static PortfolioAssetDetailFragment newInstance(String processId) {
    return newInstance(PortfolioAssetDetailFragment.class, processId);
  }
  //</editor-fold>

  //<editor-fold desc="Fragment life-cycle" implicit">

  @Override
  protected int onCreateViewId() {
    return R.layout.fragment_portfolio_asset_detail;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Session session = getSession();

    PortfolioAsset asset = getPortFolioAsset();
    Portfolio portfolio = getPortfolio();

    // The summary receives the asset and portfolio even when they are null, before the null check
    // that guards the rows.
    portfolioAssetSummary.setData(view, asset, portfolio, session);

    // With no selected asset the rows are neither filled nor hidden and keep the state defined by
    // the layout.
    if (null != asset) {
      String assetExchange = PortfolioUtils.getFormattedAssetExchange(asset, session);
      // String.valueOf never returns an empty string (a null reference gives "null"), so the
      // titles-number row is always shown.
      String titlesNumber = String.valueOf(asset.getQuantity());
      String rate = Tools.formatRate(asset.getPercent());
      String type = asset.getType();
      String isin = asset.getIsin();
      String zone = asset.getArea();
      String sector = asset.getSector();
      String currency = asset.getCurrency();
      // The currency change value is never filled, so its row stays hidden
      String change = null;

      LstDat01Item.setShortTitleVariableValue(portfolioAssetContribution, getString(R.string.exchange), assetExchange);
      LstDat01Item.setShortTitleVariableValue(portfolioAssetTitlesNumber, getString(R.string.number_of_securities), titlesNumber);
      LstDat01Item.setShortTitleVariableValue(portfolioAssetPortfolioPercentage, getString(R.string.portfolio_percentage), rate);
      LstDat01Item.setShortTitleVariableValue(portfolioAssetInvesmentType, getString(R.string.investment_type), type);
      LstDat01Item.setShortTitleVariableValue(portfolioAssetIsin, getString(R.string.isin), isin);
      LstDat01Item.setShortTitleVariableValue(portfolioAssetZone, getString(R.string.zone), zone);
      LstDat01Item.setShortTitleVariableValue(portfolioAssetSector, getString(R.string.sector), sector);
      LstDat01Item.setShortTitleVariableValue(portfolioAssetCurrency, getString(R.string.currency), currency);
      LstDat01Item.setShortTitleVariableValue(portfolioAssetCurrencyChange, getString(R.string.change), change);

      // Each row is hidden when its value is null or empty; for an asset with no ISIN, isin is
      // null and that row becomes GONE while the others stay visible.
      portfolioAssetContribution.setVisibility(TextUtils.isEmpty(assetExchange) ? View.GONE : View.VISIBLE);
      portfolioAssetTitlesNumber.setVisibility(TextUtils.isEmpty(titlesNumber) ? View.GONE : View.VISIBLE);
      portfolioAssetPortfolioPercentage.setVisibility(TextUtils.isEmpty(rate) ? View.GONE : View.VISIBLE);
      portfolioAssetInvesmentType.setVisibility(TextUtils.isEmpty(type) ? View.GONE : View.VISIBLE);
      portfolioAssetIsin.setVisibility(TextUtils.isEmpty(isin) ? View.GONE : View.VISIBLE);
      portfolioAssetZone.setVisibility(TextUtils.isEmpty(zone) ? View.GONE : View.VISIBLE);
      portfolioAssetSector.setVisibility(TextUtils.isEmpty(sector) ? View.GONE : View.VISIBLE);
      portfolioAssetCurrency.setVisibility(TextUtils.isEmpty(currency) ? View.GONE : View.VISIBLE);
      portfolioAssetCurrencyChange.setVisibility(TextUtils.isEmpty(change) ? View.GONE : View.VISIBLE);
    }
  }
  //</editor-fold>

  //<editor-fold desc="Fragment title" implicit">

  @Override
  public String getTitle(Resources resources) {
    Portfolio portfolio = getPortfolio();
    // An empty string rather than null is returned when no portfolio is available.
    return (null != portfolio ? PortfolioUtils.getFriendlyName(portfolio) : "");
  }

  @Override
  public String getSubtitle(Resources resources) {
    return null;
  }

  @Override
  public ModuleIdentifier getModuleIdentifier() {
    return ModuleIdentifier.PORTFOLIOS;
  }

  @Override
  public String getFragmentTag() {
    return TAG;
  }
  //</editor-fold>

  //<editor-fold desc="Fragment interaction" implicit">
  private Portfolio getPortfolio() {
    // Null when no process is attached.
    Portfolio result = null;
    final PortfolioDetailProcess process = getProcess();
    if (null != process) {
      result = process.getPortfolio();
    }
    return result;
  }

  /**
   * Null when no process is attached; otherwise the process resolves the asset from the stored
   * selection index.
   */
  private PortfolioAsset getPortFolioAsset() {
    PortfolioAsset result = null;
    final PortfolioDetailProcess process = getProcess();
    if (null != process) {
      result = process.getSelectedPortfolioAsset();
    }
    return result;
  }
  //</editor-fold>

}
