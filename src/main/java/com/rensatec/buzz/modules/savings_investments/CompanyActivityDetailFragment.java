/*
 * Shows the details of one company activity: the activity the CompanyDetailProcess holds as
 * current is put into a Pnl07 panel, and its quantity, unit price and date are appended as rows to
 * the container layout. The unit price uses the company's currency when the process's company id
 * finds a company in the session's company list, and otherwise the main currency literal.
 * Everything is built once in onViewCreated, and with no process or no activity nothing is added
 * to the static layout.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseProcessFragment;
import com.rensatec.buzz.commons.ui.components.items.Pnl07Item;
import com.rensatec.buzz.commons.ui.components.items.utils.LstDatGenerator;
import com.rensatec.buzz.model.Company;
import com.rensatec.buzz.model.CompanyActivity;
import com.rensatec.buzz.model.CompanyList;
import com.rensatec.buzz.modules.savings_investments.processes.CompanyDetailProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.util.Date;

/**
 * Shows a company activity details.
 */
public class CompanyActivityDetailFragment extends BaseProcessFragment<CompanyDetailProcess> {

    /**
     * The tag associated with this fragment.
     */
    public static final String TAG = CompanyActivityDetailFragment.class.getName();

    /**
     * The layout wrapper for the content of the fragment.
     */
    @ViewById(R.id.containerLayout)
    private LinearLayout containerLayout;

    /**
     * The Pnl07 item.
     */
    @ViewById(R.id.pnl07Item)
    private View pnl07Item;

    /**
     * Creates a new instance of this fragment.
     *
     * @param processId The process identifier.
     * @return The instance of this fragment.
     */
    public static CompanyActivityDetailFragment newInstance(final String processId)  {
        return newInstance(CompanyActivityDetailFragment.class, processId);
    }

    /**
     * Retrieves the company activity for this fragment.
     *
     * @return the company activity.
     */
    private CompanyActivity getCompanyActivity(){
        CompanyDetailProcess process = getProcess();
        // Null when the process is missing, which makes setCompanyActivityData skip the panel and
        // every row.
        return process != null ? process.getCurrentCompanyActivity() : null;
    }

    @Override
    protected int onCreateViewId()  {
        return R.layout.fragment_company_activity_detail;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CompanyActivity companyActivity = getCompanyActivity();
        setCompanyActivityData(companyActivity);
    }

    /**
     * Obtains the company identified by the process company identifier.
     */
    private Company getCompany() {
        Company result = null;
        Session session = getSession();

        // Each lookup step can come up empty: no session, no process or no company list leaves the
        // result null.
        if (session != null){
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

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.operation_detail);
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
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Put the company activity data into content layout.
     * @param companyActivity the company activity to show.
     */
    private void setCompanyActivityData(CompanyActivity companyActivity) {

        // Default currency, kept when no company is found, for example when the session has no
        // company list.
        String currency = Tools.getMainCurrencyLiteral();

        if (companyActivity != null) {

            Pnl07Item.setData(pnl07Item, companyActivity);

            Double quantity = companyActivity.getQuantity();
            Date date = companyActivity.getDate();
            Double unitPrice = companyActivity.getUnitPrice();

            Company company = getCompany();
            if (company != null) {
                // The company's own currency replaces the default for the unit price row.
                currency = company.getCurrency();
            }

            // The quantity goes through the amount row with no currency passed, unlike the unit
            // price.
            LstDatGenerator.addAmount(1, getActivity(),
                    containerLayout, R.string.number_of_securities,
                    quantity, null, false);

            LstDatGenerator.addAmount(1, getActivity(),
                    containerLayout, R.string.unit_price,
                    unitPrice, currency, false);

            // Rows are appended to containerLayout in this order: number of securities, unit
            // price, date.
            LstDatGenerator.addDate(1, getActivity(),
                    containerLayout, R.string.date,
                    date, false);
        }




    }
}
