/*
 * Shows a fund's detail sheet and lets the user rename it. When the view is created it reads the
 * fund held by the process and fills each labelled row, hiding rows whose value is empty or null.
 * It then builds the holders, associated account and conditions sections by inflating items into
 * their containers, and hands the commissions list to its component. Editing the alias calls the
 * process's update operation behind a progress indicator, and the matching notification hides the
 * indicator and rewrites the alias from the process's fund. Tapping the associated account opens
 * that account's detail when the session accepts its id.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.CommissionsSheetComponent;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.Lst07AItem;
import com.rensatec.buzz.commons.ui.components.items.Lst14Item;
import com.rensatec.buzz.commons.ui.components.items.LstDat02EditableItem;
import com.rensatec.buzz.commons.ui.components.items.LstDat02Item;
import com.rensatec.buzz.commons.ui.components.items.utils.LstDatGenerator;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Fund;
import com.rensatec.buzz.model.Holder;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.FundUtils;
import com.rensatec.buzz.modules.accounts.AccountDetailFragment;
import com.rensatec.buzz.modules.accounts.processes.AccountDetailProcess;
import com.rensatec.buzz.modules.savings_investments.operations.UpdateFundAliasJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.FundDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fund detail screen bound to a FundDetailProcess. It is its own listener for alias edits and for
 * taps on the associated account row, so both callbacks land in this class.
 */
public class FundSheetFragment extends SavingsAndInvestmentsBaseProcessFragment<FundDetailProcess> implements LstDat02EditableItem.OnEditListener, Lst14Item.OnLst14ClickListener {

    /**
     * Tag returned by getFragmentTag; using the fully qualified class name keeps it distinct from
     * other fragments' tags.
     */
    public final static String TAG = FundSheetFragment.class.getName();

    @ViewById(R.id.aliasTitleValueEditable)
    private LstDat02EditableItem aliasTitleValueEditable;

    @ViewById(R.id.contractNumberTitleValue)
    private LstDat02Item contractNumberTitleValue;

    @ViewById(R.id.descriptionTitleValue)
    private LstDat02Item descriptionTitleValue;

    @ViewById(R.id.participationsNumberTitleValue)
    private LstDat02Item participationsNumberTitleValue;

    @ViewById(R.id.actualValueParticipationsTitleValue)
    private LstDat02Item actualValueParticipationsTitleValue;

    @ViewById(R.id.liquidValueTitleValue)
    private LstDat02Item liquidValueTitleValue;

    @ViewById(R.id.valuationDateTitleValue)
    private LstDat02Item valuationDateTitleValue;

    @ViewById(R.id.holdersLinearLayout)
    private LinearLayout holdersLinearLayout;

    @ViewById(R.id.associatedAccountLinearLayout)
    private LinearLayout associatedAccountLinearLayout;

    @ViewById(R.id.conditionsLinearLayout)
    private LinearLayout conditionsLinearLayout;
    
    @ViewById(R.id.commissionsSheetComponent)
    private CommissionsSheetComponent commissionsSheetComponent;

    /**
     * Builds the fragment through the inherited factory with the process id, which getProcess
     * later uses to reach the FundDetailProcess.
     */
    public static FundSheetFragment newInstance(String processId) {
        return newInstance(FundSheetFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_funds_sheet;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no fund, either because there is no process or because the process holds none,
        // nothing is filled and the layout keeps its defaults.
        Fund fund = getFund();
        if (fund != null) {

            Context context = getActivity();
            String alias = FundUtils.getFriendlyName(fund);
            aliasTitleValueEditable.setText(alias);
            // The editable alias gets a filter length of 20 and reports edits to onEdit on this
            // fragment.
            aliasTitleValueEditable.setFilterLength(20);
            aliasTitleValueEditable.setOnEditListener(this);

            // Each single-value row follows the same rule. It is shown with its formatted value
            // when present and set to GONE when the value is null or empty, so hidden rows take no
            // space.
            String formattedNumber = fund.getFormattedNumber();
            if (!TextUtils.isEmpty(formattedNumber)) {
                contractNumberTitleValue.setVisibility(View.VISIBLE);
                contractNumberTitleValue.setText(formattedNumber);
            } else {
                contractNumberTitleValue.setVisibility(View.GONE);
            }

            // Everything below depends on the details object; when it is null, only the alias and
            // contract number rows are set.
            Fund.FundDetails details = fund.getDetails();

            if (details != null) {

                String description = details.getDescription();
                if (!TextUtils.isEmpty(description)) {
                    descriptionTitleValue.setVisibility(View.VISIBLE);
                    descriptionTitleValue.setText(description);
                } else {
                    descriptionTitleValue.setVisibility(View.GONE);
                }

                Double shares = details.getShares();
                if (shares != null) {
                    participationsNumberTitleValue.setVisibility(View.VISIBLE);
                    participationsNumberTitleValue.setText(Tools.formatDouble(shares));
                } else {
                    participationsNumberTitleValue.setVisibility(View.GONE);
                }

                // The fund's currency is read once and reused for every amount, both in the rows
                // here and in the conditions section below.
                String currency = fund.getCurrency();

                Double totalInvestmentValue = details.getTotalInvestmentValue();
                if (totalInvestmentValue != null) {
                    actualValueParticipationsTitleValue.setVisibility(View.VISIBLE);
                    actualValueParticipationsTitleValue.setText(Tools.formatAmount(totalInvestmentValue,currency));
                } else {
                    actualValueParticipationsTitleValue.setVisibility(View.GONE);
                }

                Double liquidValue = details.getLiquidValue();
                if (liquidValue != null) {
                    liquidValueTitleValue.setVisibility(View.VISIBLE);
                    liquidValueTitleValue.setText(Tools.formatAmount(liquidValue, currency));
                } else {
                    liquidValueTitleValue.setVisibility(View.GONE);
                }

                Date liquidValueDate = details.getLiquidValueDate();
                if (liquidValueDate != null) {
                    valuationDateTitleValue.setVisibility(View.VISIBLE);
                    valuationDateTitleValue.setText(Tools.formatDate(liquidValueDate));
                } else {
                    valuationDateTitleValue.setVisibility(View.GONE);
                }

                FragmentActivity ctx = getActivity();
                ArrayList<Holder> holders = details.getHolders();
                // The holders header is added only when at least one holder exists. It is followed
                // by one inflated item per holder, in list order, appended to the container.
                if (holders != null && holders.size() > 0) {
                    View headerHolders = HeaderSubHomeItem.inflateView(ctx, holdersLinearLayout);
                    HeaderSubHomeItem.setData(headerHolders, getString(R.string.holders));
                    holdersLinearLayout.addView(headerHolders);

                    for (Holder h : holders) {
                        View holderView = Lst07AItem.inflateView(ctx, holdersLinearLayout);
                        Lst07AItem.setData(holderView, h);
                        holdersLinearLayout.addView(holderView);
                    }
                }

                BankAccount.AssociatedBankAccount associatedAccount = details.getAssociatedAccount();
                // The associated account gets a header and one row. Taps on that row come back to
                // onLst14Click, because this fragment is passed as the listener.
                if (associatedAccount != null) {

                    View headerAssociatedAccount = HeaderSubHomeItem.inflateView(context, associatedAccountLinearLayout);
                    HeaderSubHomeItem.setData(headerAssociatedAccount, getString(R.string.associated_account));
                    associatedAccountLinearLayout.addView(headerAssociatedAccount);

                    View associatedAccountView = Lst14Item.inflateView(context, associatedAccountLinearLayout);
                    Lst14Item.setData(associatedAccountView, associatedAccount, this);
                    associatedAccountLinearLayout.addView(associatedAccountView);
                }

                // Unlike the other sections, the conditions header is always added, and it goes in
                // before any rows; the child count check below relies on that.
                View headerConditions = HeaderSubHomeItem.inflateView(ctx, conditionsLinearLayout);
                HeaderSubHomeItem.setData(headerConditions, getString(R.string.conditions));
                conditionsLinearLayout.addView(headerConditions);

                Date openingDate = details.getOpeningDate();
                String categoryDescription = details.getCategoryDescription();
                boolean guaranteed = details.isGuaranteed();
                String contributionFee = details.getContributionFee();
                String reimbursementFee = details.getReimbursementFee();
                String managingFee = details.getManagingFee();
                String depositFee = details.getDepositFee();
                Double currentYearProfitability = details.getCurrentYearProfitability();
                Double lastYearProfitability = details.getLastYearProfitability();
                Double limitPerOperation = details.getLimitPerOperation();
                Double dailyLimitOperation = details.getDailyOperationLimit();
                Double minimumContribution = details.getMinimumContribution();

                // Each generator call targets conditionsLinearLayout. The yes/no text for
                // guaranteed comes from string resources, and the three amounts are formatted with
                // the fund currency.
                LstDatGenerator.addDate(3, context, conditionsLinearLayout, R.string.contracting_date, openingDate, false);
                LstDatGenerator.addText(3, context, conditionsLinearLayout, R.string.category, categoryDescription, false);
                LstDatGenerator.addText(3, context, conditionsLinearLayout, R.string.guaranteed, guaranteed ? getString(R.string.yes) : getString(R.string.no), false);
                LstDatGenerator.addText(3, context, conditionsLinearLayout, R.string.subscription_commission, contributionFee, false);
                LstDatGenerator.addText(3, context, conditionsLinearLayout, R.string.refund_commission, reimbursementFee, false);
                LstDatGenerator.addText(3, context, conditionsLinearLayout, R.string.paperwork_commission, managingFee, false);
                LstDatGenerator.addText(3, context, conditionsLinearLayout, R.string.deposit_commission, depositFee, false);
                LstDatGenerator.addRate(3, context, conditionsLinearLayout, R.string.current_year_profitability, currentYearProfitability, false);
                LstDatGenerator.addRate(3, context, conditionsLinearLayout, R.string.last_year_profitability, lastYearProfitability, false);
                LstDatGenerator.addAmount(3, context, conditionsLinearLayout, R.string.limit_per_operation, limitPerOperation, currency, false);
                LstDatGenerator.addAmount(3, context, conditionsLinearLayout, R.string.daily_operation_limit, dailyLimitOperation, currency, false);
                LstDatGenerator.addAmount(3, context, conditionsLinearLayout, R.string.minimum_subscription, minimumContribution, currency, false);

                // A child count of 1 means only the header is present, so no condition row was
                // added and the whole section, header included, is hidden.
                if (conditionsLinearLayout.getChildCount() == 1) {
                    conditionsLinearLayout.setVisibility(View.GONE);
                }
                
                // The commissions list is passed on exactly as the details return it, with no null
                // check here.
                List<Product.ProductCommissions> commissions = details.getCommissions();
				commissionsSheetComponent.setCommisions(commissions);
            }
        }
    }

    /**
     * The title is a fixed string resource and does not depend on the fund.
     */
    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.more_information);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        return BaseFragment.ModuleIdentifier.FUNDS;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Returns null when the process is missing as well as when it holds no fund, so callers must
     * check.
     */
    private Fund getFund() {
        FundDetailProcess process = getProcess();
        return process != null ? process.getFund() : null;
    }

    /**
     * The progress indicator is shown only when a process exists to run the update;
     * onNotificationPosted hides it again.
     */
    private void updateAccountAlias(String alias) {
        FundDetailProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();
            process.invokeUpdateAliasOperation(alias);
        }
    }

    @Override
    protected void onNotificationPosted(String notification, Object info) {
        // The indicator is hidden for every notification, before the id check, so any notification
        // clears the indicator shown by updateAccountAlias.
        hideProgressIndicator();
        if (UpdateFundAliasJsonOperation.OPERATION_ID.equals(notification)) {

            // Only a parser of the alias update operation type is handled; other payloads are
            // ignored once the indicator is hidden.
            JSONParser parser = JSONParserResponse.getJSONParser(info);
            if (parser instanceof UpdateFundAliasJsonOperation) {

                UpdateFundAliasJsonOperation response = (UpdateFundAliasJsonOperation) parser;
                // resetCurrentOperation runs before processResponse receives the response.
                resetCurrentOperation(response);

                processResponse(response, new Runnable() {

                    @Override
                    public void run() {

                        // The runnable re-reads the fund from the process and rewrites the field
                        // from it. The alias shown therefore comes from the process's fund, not
                        // from the text the user typed.
                        Fund fund = getFund();
                        String alias = FundUtils.getFriendlyName(fund);
                        aliasTitleValueEditable.setText(alias);
                    }
                });
            }
        }
    }

    @Override
    public void onEdit(String value) {
        // Forwards the typed alias unchanged; no check on the text is made here.
        updateAccountAlias(value);
    }

    @Override
    public void onLst14Click(String productId) {

        // Navigation happens only when BankAccountUtils accepts the id for the current session;
        // otherwise the tap does nothing. A new AccountDetailProcess is created for the id, and
        // the detail fragment is built from that process's id.
        if (BankAccountUtils.isValidBankAccountId(getSession(), productId)) {

            AccountDetailProcess p = AccountDetailProcess.newInstance(getActivity(), productId);
            AccountDetailFragment f = AccountDetailFragment.newInstance(p.getId());
            navigateToFragment(f);
        }
    }
}
