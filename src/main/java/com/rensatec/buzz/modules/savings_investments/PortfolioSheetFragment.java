/*
 * Shows the detail sheet of the portfolio held by the bound PortfolioDetailProcess: its editable
 * alias, number, creation date, associated account, manager, holders and commissions.
 * onViewCreated reads the portfolio from the process once. It fills the fixed rows and appends a
 * header view followed by item rows to three LinearLayouts. An alias edit reaches onEdit, which
 * shows a progress indicator and asks the process to run the alias update. When that operation's
 * notification arrives, onNotificationPosted writes the returned alias and name onto the process's
 * Portfolio and redisplays the friendly name. Tapping the associated account row opens that
 * account's detail screen, but only if the session accepts its ID.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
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
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Holder;
import com.rensatec.buzz.model.Portfolio;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.PortfolioUtils;
import com.rensatec.buzz.modules.accounts.AccountDetailFragment;
import com.rensatec.buzz.modules.accounts.processes.AccountDetailProcess;
import com.rensatec.buzz.modules.savings_investments.operations.UpdatePortfolioAliasJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.PortfolioDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fragment for the Portfolio details
 */
public class PortfolioSheetFragment extends SavingsAndInvestmentsBaseProcessFragment<PortfolioDetailProcess> implements LstDat02EditableItem.OnEditListener, Lst14Item.OnLst14ClickListener {

    public static final String TAG = PortfolioSheetFragment.class.getName();

    /**
     * The only editable row on the sheet; edits on it are reported back to this fragment through
     * onEdit.
     */
    @ViewById(R.id.aliasTitleValueEditable)
    private LstDat02EditableItem aliasTitleValueEditable;

    @ViewById(R.id.creationDateTitleValue)
    private LstDat02Item creationDateTitleValue;

    /**
     * Filled at run time rather than in the layout: each container gets a header view and then its
     * item rows, or stays empty when the matching detail is missing.
     */
    @ViewById(R.id.associatedAccountLinearLayout)
    private LinearLayout associatedAccountLinearLayout;

    @ViewById(R.id.managerLinearLayout)
    private LinearLayout managerLinearLayout;

    @ViewById(R.id.holdersLinearLayout)
    private LinearLayout holdersLinearLayout;

    @ViewById(R.id.portfolioNumberTitleValue)
    private LstDat02Item portfolioNumberTitleValue;

    @ViewById(R.id.commissionsSheetComponent)
    private CommissionsSheetComponent commissionsSheetComponent;

    /**
     * Creates the fragment bound to the given process.
     *
     * @param processId the ID of the process the fragment works with
     * @return a new fragment instance
     */
    public static PortfolioSheetFragment newInstance(String processId) {
        return newInstance(PortfolioSheetFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_portfolio_sheet;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no process or no portfolio the sheet is left as the layout inflated it.
        Portfolio portfolio = getPortfolio();
        if (portfolio != null) {
            String alias = PortfolioUtils.getFriendlyName(portfolio);

            aliasTitleValueEditable.setText(alias);
            aliasTitleValueEditable.setOnEditListener(this);
            // The alias editor is limited to 20 through setFilterLength, and this fragment is
            // registered as its edit listener.
            aliasTitleValueEditable.setFilterLength(20);

            String productNumber = portfolio.getCode();
            // A null or empty code hides the number row instead of showing a blank value.
            if (!TextUtils.isEmpty(productNumber)) {
                portfolioNumberTitleValue.setVisibility(View.VISIBLE);
                portfolioNumberTitleValue.setText(productNumber);
            } else {
                portfolioNumberTitleValue.setVisibility(View.GONE);
            }

            Portfolio.PortfolioDetails details = portfolio.getDetails();
            // Every row from here on depends on the details; with null details the date, account,
            // manager, holders and commissions are all left unfilled.
            if (details != null) {
                Date date = details.getCreationDate();
                if (date != null) {
                    creationDateTitleValue.setVisibility(View.VISIBLE);
                    creationDateTitleValue.setText(Tools.formatDate(date));
                } else {
                    creationDateTitleValue.setVisibility(View.GONE);
                }

                Context context = getActivity();

                BankAccount.AssociatedBankAccount associatedBankAccount = details.getAssociatedAccount();
                // The header and its row are added only as a pair, so with no associated account
                // the container stays empty and shows no orphan title.
                if (associatedBankAccount != null) {
                    View headerView = HeaderSubHomeItem.inflateView(context, associatedAccountLinearLayout);
                    HeaderSubHomeItem.setData(headerView, getString(R.string.associated_account));
                    associatedAccountLinearLayout.addView(headerView);

                    View lst14ItemView = Lst14Item.inflateView(context, associatedAccountLinearLayout);
                    // Passing this fragment as the listener routes a tap on the row to
                    // onLst14Click with the account ID.
                    Lst14Item.setData(lst14ItemView, associatedBankAccount, this);
                    associatedAccountLinearLayout.addView(lst14ItemView);
                }

                String portfolioManager = details.getManager();
                // Only null is checked here, so an empty manager string still produces the section
                // with its header.
                if (portfolioManager != null) {
                    View headerView = HeaderSubHomeItem.inflateView(context, managerLinearLayout);
                    HeaderSubHomeItem.setData(headerView, getString(R.string.portfolio_manager));
                    managerLinearLayout.addView(headerView);

                    View lst07ItemView = Lst07AItem.inflateView(context, managerLinearLayout);
                    Lst07AItem.setDataManager(lst07ItemView, details.getManager());
                    managerLinearLayout.addView(lst07ItemView);
                }

                ArrayList<Holder> holders = details.getHolders();
                // An empty holder list is treated like null, so no header is shown without rows
                // beneath it.
                if (holders != null && holders.size() > 0) {
                    View headerView = HeaderSubHomeItem.inflateView(context, holdersLinearLayout);
                    HeaderSubHomeItem.setData(headerView, getString(R.string.holders));
                    holdersLinearLayout.addView(headerView);

                    // One row per holder, added in list order.
                    for (Holder holder : holders) {
                        View lst07ItemView = Lst07AItem.inflateView(context, holdersLinearLayout);
                        Lst07AItem.setData(lst07ItemView, holder);
                        holdersLinearLayout.addView(lst07ItemView);
                    }
                }

                List<Product.ProductCommissions> commissions = details.getCommissions();
                // Passed without a check, so the component receives null when the details carry no
                // commissions.
                commissionsSheetComponent.setCommisions(commissions);
            }
        }
    }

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
        return BaseFragment.ModuleIdentifier.PORTFOLIOS;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    private Portfolio getPortfolio() {
        PortfolioDetailProcess process = getProcess();
        // Null when the fragment has no process, which callers treat as having no portfolio.
        return process != null ? process.getPortfolio() : null;
    }

    /**
     * Shows progress and hands the alias to the process; the outcome arrives later through
     * onNotificationPosted. With no process nothing happens, and no indicator is left showing.
     */
    private void updateProductAlias(String alias) {
        PortfolioDetailProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();
            process.invokeUpdateAliasOperation(alias);
        }
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object response) {
        // Hidden for every notification before its ID is checked, so progress never stays on
        // screen for an unrelated notification.
        hideProgressIndicator();

        if (UpdatePortfolioAliasJsonOperation.OPERATION_ID.equals(notificationId)) {
            JSONParser document = JSONParserResponse.getJSONParser(response);
            // The instanceof test also rejects a null parser.
            if (document instanceof UpdatePortfolioAliasJsonOperation) {
                final UpdatePortfolioAliasJsonOperation operation = (UpdatePortfolioAliasJsonOperation) document;
                resetCurrentOperation(operation);

                processResponse(operation, new Runnable() {
                    @Override
                    public void run() {
                        // The runnable holds only the success path; on error the portfolio and the
                        // displayed alias keep their old values.
                        if (!operation.hasError()) {
                            Portfolio portfolio = getPortfolio();
                            if (portfolio != null) {
                                String newAliasToSet = operation.getAlias();
                                String newNameToSet = operation.getName();
                                // Both values come from the response and are written onto the
                                // Portfolio held by the process, so anything reading it from the
                                // process afterwards sees the new alias and name.
                                portfolio.setAlias(newAliasToSet);
                                portfolio.setName(newNameToSet);

                                // Re-derived through getFriendlyName rather than reusing the typed
                                // text, so the display follows what the response returned.
                                String alias = PortfolioUtils.getFriendlyName(portfolio);
                                aliasTitleValueEditable.setText(alias);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onEdit(String value) {
        // The edited value is forwarded unchanged, including an empty one.
        updateProductAlias(value);
    }

    @Override
    public void onLst14Click(String bankAccountId) {
        // An ID the session does not accept is ignored, with no message and no navigation.
        if (BankAccountUtils.isValidBankAccountId(getSession(), bankAccountId)) {
            // A new detail process is created for the account, and the detail fragment is bound to
            // it by its ID.
            AccountDetailProcess process = AccountDetailProcess.newInstance(getActivity(), bankAccountId);
            AccountDetailFragment fragment = AccountDetailFragment.newInstance(process.getId());
            navigateToFragment(fragment);
        }
    }
}
