/*
 * Shows a company's profitability figures in two blocks, historical and cumulative, built once in
 * onViewCreated from the company details held in the session for the shared process. Each block
 * gets a sub-header, then one label-value row for each figure that is present, formatted by
 * Tools.formatRate. A block left with only its sub-header is hidden. If the company, its details
 * or its profitability is missing, the header panel or the blocks stay unpopulated.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseProcessFragment;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.LstDat03Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl01Item;
import com.rensatec.buzz.model.Company;
import com.rensatec.buzz.model.CompanyList;
import com.rensatec.buzz.modules.savings_investments.processes.CompanyDetailProcess;
import com.cybenor.blocks.annotations.ViewById;

public class CompanyProfitabilityDetailFragment extends
		BaseProcessFragment<CompanyDetailProcess> {
	
	public static final String TAG = "com.rensatec.buzz.modules.savings_investments.CompanyProfitabilityDetailFragment";

	// COMPONENTS.
	@ViewById(R.id.header)
	private View header;

	@ViewById(R.id.historicalProfitability)
	private LinearLayout historicalProfitability;

	@ViewById(R.id.cumulativeProfitability)
	private LinearLayout cumulativeProfitability;

	/**
	 * Creates a new instance
	 * 
	 * @param processId
	 *            the processId
	 * @return an instance of this fragment
	 */
	public static CompanyProfitabilityDetailFragment newInstance(
			String processId) {
		return newInstance(CompanyProfitabilityDetailFragment.class, processId);
	}

	@Override
	public String getTitle(Resources resources) {
		return getString(R.string.profitability);
	}

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}

	@Override
	public BaseFragment.ModuleIdentifier getModuleIdentifier() {
		return BaseFragment.ModuleIdentifier.COMPANIES;
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_company_profitability_detail;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Context ctx = getActivity();
		// Rows are appended to the two layouts each time this runs, so it relies on a freshly
		// inflated view.
		Company company = getCompany();
		if (company != null) {
			Company.CompanyDetails details = company.getDetails();
			if (details != null) {
				Pnl01Item.setData(header, details);
				Company.CompanyProfitability profitability = details
						.getProfitability();
				if (profitability != null) {
					setHistoricalProfitabilityData(ctx, profitability);
					setCumulativeProfitabilityData(ctx, profitability);
				}
			}
		}
	}

	private void setCumulativeProfitabilityData(Context ctx,
			Company.CompanyProfitability profitability) {
		View cumulativeProfitabilityHeaderView = HeaderSubHomeItem.inflateView(ctx,
				cumulativeProfitability);
		HeaderSubHomeItem.setData(cumulativeProfitabilityHeaderView,
				getString(R.string.accumulated_profitability));
		cumulativeProfitability
				.addView(cumulativeProfitabilityHeaderView);

		// SI NO EXISTEN, NO MOSTRAMOS EL CONCEPTO
		Double currentYearPercentage = profitability
				.getCumulativeCurrentYear();
		Double lastThreePercentage = profitability.getCumulativeLastThreeYears();
		Double lastFivePercentage = profitability
				.getCumulativeLastFiveYears();
		Double fromTheStartPercentage = profitability.getFromTheStart();
		
		String currentYearText = null;
		String lastThreeText = null;
		String lastFiveText = null;
		String fromTheStartText = null;
		// A null figure keeps a null text, which addLstDat03ItemToLayout then skips, so formatRate
		// is never given null.
		if (currentYearPercentage != null) {
			currentYearText = Tools.formatRate(currentYearPercentage);
		}
		if (lastThreePercentage != null) {
			lastThreeText = Tools.formatRate(lastThreePercentage);
		}
		if (lastFivePercentage != null) {
			lastFiveText = Tools.formatRate(lastFivePercentage);
		}
		if (fromTheStartPercentage != null) {
			fromTheStartText = Tools.formatRate(fromTheStartPercentage);
		}

		// Rows appear in this fixed order: current year, last three years, last five years, since
		// the start.
		addLstDat03ItemToLayout(ctx, cumulativeProfitability, getString(R.string.current_year),
				currentYearText);
		addLstDat03ItemToLayout(ctx, cumulativeProfitability, getString(R.string.last_three_years),
				lastThreeText);
		addLstDat03ItemToLayout(ctx, cumulativeProfitability, getString(R.string.last_five_years),
				lastFiveText);
		addLstDat03ItemToLayout(ctx, cumulativeProfitability, getString(R.string.from_the_beginning),
				fromTheStartText);

		// getChildCount includes the sub-header. With only the since-start figure, the block holds
		// two children and stays visible. With no figures, it holds just the sub-header and is
		// hidden.
		if (cumulativeProfitability.getChildCount() == 1) {
			// ESTO QUIERE DECIR QUE SÓLO HAY LA CABECERA, POR LO QUE SE OCULTA TODO EL BLOQUE
			cumulativeProfitability.setVisibility(View.GONE);
		}
	}

	/**
	 * Up to five optional figures are shown: current month, last month, year to date, last twelve
	 * months and twelve-month volatility, each formatted only when present.
	 */
	private void setHistoricalProfitabilityData(Context ctx,
			Company.CompanyProfitability profitability) {
		View historicalProfitabilityHeaderView = HeaderSubHomeItem.inflateView(ctx,
				historicalProfitability);
		HeaderSubHomeItem.setData(historicalProfitabilityHeaderView,
				getString(R.string.historic_profitability));
		historicalProfitability
				.addView(historicalProfitabilityHeaderView);

		// SI NO EXISTEN, NO MOSTRAMOS EL CONCEPTO
		Double currentPercentage = profitability.getCurrentMonth();
		Double lastPercentage = profitability.getLastMonth();
		Double ytdPercentage = profitability.getYtd();
		Double lastTwelvePercentage = profitability.getLastYear();
		Double volatilityPercentage = profitability.getYearVolatility();
		String currentText = null;
		String lastText = null;
		String ytdText = null;
		String lastTwelveText = null;
		String volatilityText = null;
		if (currentPercentage != null) {
			currentText = Tools.formatRate(currentPercentage);
		}
		if (lastPercentage != null) {
			lastText = Tools.formatRate(lastPercentage);
		}
		if (ytdPercentage != null) {
			ytdText = Tools.formatRate(ytdPercentage);
		}
		if (lastTwelvePercentage != null) {
			lastTwelveText = Tools.formatRate(lastTwelvePercentage);
		}
		if (volatilityPercentage != null) {
			volatilityText = Tools.formatRate(volatilityPercentage);
		}

		addLstDat03ItemToLayout(ctx, historicalProfitability, getString(R.string.current_month_profitability),
				currentText);
		addLstDat03ItemToLayout(ctx, historicalProfitability, getString(R.string.last_month_profitability),
				lastText);
		addLstDat03ItemToLayout(ctx, historicalProfitability, getString(R.string.ytd_profitability),
				ytdText);
		addLstDat03ItemToLayout(ctx, historicalProfitability, getString(R.string.last_twelve_months_profitability),
				lastTwelveText);
		addLstDat03ItemToLayout(ctx, historicalProfitability, getString(R.string.last_twelve_months_volatility),
				volatilityText);

		// For example, if only the year-to-date and last-year figures exist, this block holds
		// three children and stays shown.
		if (historicalProfitability.getChildCount() == 1) {
			// ESTO QUIERE DECIR QUE SÓLO HAY LA CABECERA, POR LO QUE SE OCULTA TODO EL BLOQUE
			historicalProfitability.setVisibility(View.GONE);
		}

	}

	/**
	 * Adds nothing when value is null or empty, and this is how missing figures drop out.
	 * Otherwise the row is inflated, attached to layout, and then filled with the title and value.
	 */
	private void addLstDat03ItemToLayout(Context context, LinearLayout layout, String title, String value){
		if (TextUtils.isEmpty(value) == false){
			View newView = LstDat03Item.inflateView(context, historicalProfitability);
			layout.addView(newView);
			LstDat03Item.setShortTitleVariableValue(newView, title, value);
		}
	}
	@Override
	public String getFragmentTag() {
		return TAG;
	}

	/**
	 * Looks the company up afresh from the session's company list by the process's company id. It
	 * is null if the session, process, list or match is missing, which leaves the screen empty
	 * apart from its title.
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
					result = companyList
							.getCompanyFromCompanyIdentifier(companyId);
				}
			}
		}
		return result;
	}

}
