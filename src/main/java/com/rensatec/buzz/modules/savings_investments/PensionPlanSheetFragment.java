/*
 * Shows the full sheet of one pension plan, read from the detail process that getProcess returns.
 * onViewCreated fills the alias, contract number and detail rows, and hides each row whose source
 * value is null or empty. It then adds the holders, associated-account and conditions sections by
 * inflating item views into their layouts, and hands the commissions list to the commissions
 * component. Editing the alias calls invokeUpdateAliasOperation on the process and shows a
 * progress indicator, and onNotificationPosted later hides it and redraws the alias. A tap on the
 * associated account opens that account's detail if the session accepts its id.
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
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.items.utils.LstDatGenerator;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Holder;
import com.rensatec.buzz.model.PensionPlan;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.PensionPlanUtils;
import com.rensatec.buzz.modules.accounts.AccountDetailFragment;
import com.rensatec.buzz.modules.accounts.processes.AccountDetailProcess;
import com.rensatec.buzz.modules.savings_investments.operations.UpdatePensionPlanAliasJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.PensionPlanDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fragment for the full information of a pension plan.
 */
public class PensionPlanSheetFragment extends SavingsAndInvestmentsBaseProcessFragment<PensionPlanDetailProcess>
        implements LstDat02EditableItem.OnEditListener, Lst14Item.OnLst14ClickListener {

    /**
     * Fragment's tag.
     */
    public static final String TAG = PensionPlanSheetFragment.class.getName();

    /**
     * Creates a new instance of {@link PensionPlanSheetFragment}.
     *
     * @param id The id for the process to be used with this fragment.
     * @return A reference to the newly created instance of {@link PensionPlanSheetFragment}.
     */
    public static PensionPlanSheetFragment newInstance(String id) {
        // The id goes to the generic base factory, and the plan shown later comes from the process
        // this fragment resolves through getProcess.
        return newInstance(PensionPlanSheetFragment.class, id);
    }

    /**
     * Bound from the layout id in the annotation; the fragment sets its text and registers itself
     * as the edit listener, so edits reach onEdit.
     */
    @ViewById(R.id.aliasTitleValueEditable)
    private LstDat02EditableItem aliasTitleValueEditable;

    @ViewById(R.id.contractNumberTitleValue)
    private LstDat02Item contractNumberTitleValue;

    @ViewById(R.id.descriptionTitleValue)
    private LstDat02Item descriptionTitleValue;

    @ViewById(R.id.participationsNumberTitleValue)
    private LstDat02Item participationsNumberTitleValue;

    @ViewById(R.id.consolidatedRightsTitleValue)
    private LstDat02Item consolidatedRightsTitleValue;

    @ViewById(R.id.consolidatedRightsDateTitleValue)
    private LstDat02Item consolidatedRightsDateTitleValue;

    @ViewById(R.id.liquidValueTitleValue)
    private LstDat02Item liquidValueTitleValue;

    @ViewById(R.id.liquidValueDateTitleValue)
    private LstDat02Item liquidValueDateTitleValue;

    /**
     * onViewCreated only appends to this layout: a header and then one row per holder, in list
     * order.
     */
    @ViewById(R.id.holdersLinearLayout)
    private LinearLayout holdersLinearLayout;

    /**
     * Gets a header and a single Lst14Item row, whose clicks come back to onLst14Click.
     */
    @ViewById(R.id.associatedAccountLinearLayout)
    private LinearLayout associatedAccountLinearLayout;

    /**
     * The header is always its first child, so a child count of one means that no condition row
     * was added.
     */
    @ViewById(R.id.conditionsLinearLayout)
    private LinearLayout conditionsLinearLayout;

    /**
     * The more-information message is set even when no pension plan is available.
     */
    @ViewById(R.id.mssg01)
    private View mssg01;

    /**
     * Receives the commissions list as the plan details return it, which may be null.
     */
    @ViewById(R.id.commissionsSheetComponent)
    private CommissionsSheetComponent commissionsSheetComponent;

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_pension_plan_sheet;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super runs first, and the rest of the method reads the view fields declared above.
        super.onViewCreated(view, savedInstanceState);

        // When the plan is null the whole body is skipped, and only the more-information message
        // below is set.
        PensionPlan pensionPlan = getPensionPlan();

        if (pensionPlan != null) {
            // This activity context is reused to inflate every header and row that is added below.
            Context context = getActivity();

            String alias = PensionPlanUtils.getFriendlyName(pensionPlan);
            aliasTitleValueEditable.setText(alias);
            // The alias editor is limited to 20 characters, and registering this fragment routes
            // each confirmed edit to onEdit.
            aliasTitleValueEditable.setFilterLength(20);
            aliasTitleValueEditable.setOnEditListener(this);

            String formattedNumber = pensionPlan.getFormattedNumber();
            // Each row follows the same rule: it is shown with the value, or set to GONE, so an
            // empty number such as "" hides the contract row instead of showing a blank.
            if (!TextUtils.isEmpty(formattedNumber)) {
                contractNumberTitleValue.setVisibility(View.VISIBLE);
                contractNumberTitleValue.setText(formattedNumber);
            } else {
                contractNumberTitleValue.setVisibility(View.GONE);
            }

            PensionPlan.PensionPlanDetails details = pensionPlan.getDetails();
            // With null details, only the alias and contract number are set; the other rows keep
            // their layout visibility, and no sections or commissions are added.
            if (details != null) {
                // Pension plan description.
                String description = details.getDescription();
                if (!TextUtils.isEmpty(description)) {
                    descriptionTitleValue.setVisibility(View.VISIBLE);
                    descriptionTitleValue.setText(description);
                } else {
                    descriptionTitleValue.setVisibility(View.GONE);
                }

                // Shares numbers.
                Double shares = details.getShares();
                // The null check is on the raw share count, but the text shown is formatted from
                // the whole plan by PensionPlanUtils.
                if (shares != null) {
                    participationsNumberTitleValue.setVisibility(View.VISIBLE);
                    participationsNumberTitleValue.setText(PensionPlanUtils.getFormattedShares(pensionPlan));
                } else {
                    participationsNumberTitleValue.setVisibility(View.GONE);
                }

                // Consolidated rights.
                Double consolidatedRights = pensionPlan.getConsolidatedRights();
                if (consolidatedRights != null) {
                    consolidatedRightsTitleValue.setVisibility(View.VISIBLE);
                    consolidatedRightsTitleValue.setText(PensionPlanUtils.getFormattedConsolidatedRights(pensionPlan));
                } else {
                    consolidatedRightsTitleValue.setVisibility(View.GONE);
                }

                // Consolidated rights date.
                Date consolidatedRightsDate = details.getConsolidatedRightsDate();
                if (consolidatedRightsDate != null) {
                    consolidatedRightsDateTitleValue.setVisibility(View.VISIBLE);
                    // Dates are rendered through Tools.formatDate, the same as the liquid value
                    // date below.
                    consolidatedRightsDateTitleValue.setText(Tools.formatDate(consolidatedRightsDate));
                } else {
                    consolidatedRightsDateTitleValue.setVisibility(View.GONE);
                }

                // Liquid value.
                Double liquidValue = details.getLiquidValue();
                if (liquidValue != null) {
                    liquidValueTitleValue.setVisibility(View.VISIBLE);
                    liquidValueTitleValue.setText(PensionPlanUtils.getFormattedLiquidValue(pensionPlan));
                } else {
                    liquidValueTitleValue.setVisibility(View.GONE);
                }

                // Liquid value date.
                Date liquidValueDate = details.getLiquidValueDate();
                if (liquidValueDate != null) {
                    liquidValueDateTitleValue.setVisibility(View.VISIBLE);
                    liquidValueDateTitleValue.setText(Tools.formatDate(liquidValueDate));
                } else {
                    liquidValueDateTitleValue.setVisibility(View.GONE);
                }

                // Populate the holders component.
                ArrayList<Holder> holders = details.getHolders();
                // A null or empty holder list adds nothing, not even the header, so the section
                // stays empty.
                if (holders != null && holders.size() > 0) {
                    // Compose header view.
                    View headerHolders = HeaderSubHomeItem.inflateView(context, holdersLinearLayout);
                    HeaderSubHomeItem.setData(headerHolders, getString(R.string.holders));
                    holdersLinearLayout.addView(headerHolders);

                    // Compose and add individual holders.
                    for (Holder holder : holders) {
                        View holderView = Lst07AItem.inflateView(context, holdersLinearLayout);
                        Lst07AItem.setData(holderView, holder);
                        holdersLinearLayout.addView(holderView);
                    }
                }

                // Associated account.
                BankAccount.AssociatedBankAccount associatedAccount = details.getAssociatedAccount();
                // With no associated account, neither the header nor the row is added.
                if (associatedAccount != null) {
                    // Compose header view.
                    View headerAssociatedAccount = HeaderSubHomeItem.inflateView(context,
                            associatedAccountLinearLayout);
                    HeaderSubHomeItem.setData(headerAssociatedAccount, getString(R.string.associated_account));
                    associatedAccountLinearLayout.addView(headerAssociatedAccount);

                    // Compose individual associated account.
                    View lst14Item = Lst14Item.inflateView(getActivity(), associatedAccountLinearLayout);
                    // Passing this fragment as the listener makes a tap on the row call
                    // onLst14Click with the account id.
                    Lst14Item.setData(lst14Item, associatedAccount, this);
                    associatedAccountLinearLayout.addView(lst14Item);
                }

                // Conditions.
                View headerConditions = HeaderSubHomeItem.inflateView(context, conditionsLinearLayout);
                HeaderSubHomeItem.setData(headerConditions, getString(R.string.conditions));
                conditionsLinearLayout.addView(headerConditions);

                Date openingDate = details.getOpeningDate();

                Double managingFee = details.getManagingFee();
                Double depositFee = details.getDepositFee();

                Double currentYearProfitability = details.getCurrentYearProfitability();
                Date currentYearProfitabilityDate = details.getCurrentYearProfitabilityDate();
                Double lastYearProfitability = details.getLastYearProfitability();
                Date lastYearProfitabilityDate = details.getLastYearProfitabilityDate();

                Double minimumLimitPerOperation = details.getMinLimitPerOperation();
                Double maximumLimitPerOperation = details.getMaxLimitPerOperation();
                Double dailyLimitPerOperation = details.getDailyOperationLimit();

                Double minimumContribution = details.getMinimumContribution();
                Double maximumContribution = details.getMaximumContribution();

                String currency = pensionPlan.getCurrency();

                String categoryText = details.getCategoryDescription();
                // The boolean is turned into the localized yes or no string, so the guaranteed row
                // always has text to pass on.
                String guaranteed = details.isGuaranteed() ?
                        getString(R.string.yes) : getString(R.string.no);

                // The fourteen generator calls below fix the order of the condition rows; each
                // passes the same leading 3 and trailing false.
                LstDatGenerator.addDate(3, context, conditionsLinearLayout,
                        R.string.contracting_date, openingDate, false);

                LstDatGenerator.addText(3, context, conditionsLinearLayout,
                        R.string.category, categoryText, false);
                LstDatGenerator.addText(3, context, conditionsLinearLayout,
                        R.string.guaranteed, guaranteed, false);

                // Fee and limit amounts are all paired with the plan's own currency string, read
                // once above.
                LstDatGenerator.addAmount(3, context, conditionsLinearLayout,
                        R.string.paperwork_commission, managingFee, currency, false);
                LstDatGenerator.addAmount(3, context, conditionsLinearLayout,
                        R.string.deposit_commission, depositFee, currency, false);

                LstDatGenerator.addRate(3, context, conditionsLinearLayout,
                        R.string.current_year_profitability, currentYearProfitability, false);
                // The calculation_date label is used twice, each time right after the
                // profitability rate it belongs to, so the two dates must stay in this order.
                LstDatGenerator.addDate(3, context, conditionsLinearLayout,
                        R.string.calculation_date, currentYearProfitabilityDate, false);
                LstDatGenerator.addRate(3, context, conditionsLinearLayout,
                        R.string.last_year_profitability, lastYearProfitability, false);
                LstDatGenerator.addDate(3, context, conditionsLinearLayout,
                        R.string.calculation_date, lastYearProfitabilityDate, false);

                LstDatGenerator.addAmount(3, context, conditionsLinearLayout,
                        R.string.min_limit_per_operation, minimumLimitPerOperation, currency, false);
                LstDatGenerator.addAmount(3, context, conditionsLinearLayout,
                        R.string.max_limit_per_operation, maximumLimitPerOperation, currency, false);
                LstDatGenerator.addAmount(3, context, conditionsLinearLayout,
                        R.string.daily_operation_limit, dailyLimitPerOperation, currency, false);

                LstDatGenerator.addAmount(3, context, conditionsLinearLayout,
                        R.string.min_contribution_amount, minimumContribution, currency, false);
                LstDatGenerator.addAmount(3, context, conditionsLinearLayout,
                        R.string.max_contribution_amount, maximumContribution, currency, false);

                // If none of the fourteen calls added a row, only the header remains (child count
                // 1) and the whole section is hidden rather than showing a bare title.
                if (conditionsLinearLayout.getChildCount() == 1) { //If there is only the header
                    conditionsLinearLayout.setVisibility(View.GONE);
                }

                List<Product.ProductCommissions> commissions = details.getCommissions();
                // The list is passed as the details return it; what the component does with null
                // or empty lists is up to it.
                commissionsSheetComponent.setCommisions(commissions);
            }
        }

        // Set the more information message.
        Mssg01Item.setData(mssg01, Tools.getStringLiteralProductsMoreInfo(getSession()));
    }

    @Override
    public String getTitle(Resources resources) {
        // The title is always the fixed "more information" string, not the plan's name.
        return resources.getString(R.string.more_information);
    }

    @Override
    public String getSubtitle(Resources resources) {
        // No subtitle is shown for this screen.
        return null;
    }

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        // Groups this screen with the pension plans module.
        return BaseFragment.ModuleIdentifier.PENSION_PLANS;
    }

    @Override
    public String getFragmentTag() {
        // Returns the class-name tag defined above.
        return TAG;
    }

    private PensionPlan getPensionPlan() {
        // Returns null both when no process is attached and when the process holds no plan, so
        // every caller must handle null.
        PensionPlan pensionPlan = null;

        PensionPlanDetailProcess process = getProcess();
        if (process != null) {
            pensionPlan = process.getPensionPlan();
        }

        return pensionPlan;
    }

    /**
     * Triggers the update alias operation in the pension plan detail process.
     *
     * @param alias The desired new alias for the product.
     */
    private void updateProductAlias(String alias) {
        // When the process is missing, the edit is dropped silently and no progress indicator is
        // shown.
        PensionPlanDetailProcess process = getProcess();

        if (process != null) {
            // The indicator is shown before the call, and only onNotificationPosted hides it
            // again.
            showProgressIndicator();
            process.invokeUpdateAliasOperation(alias);
        }
    }

    /**
     * Handles the update alias operation response.
     */
    @Override
    protected void onNotificationPosted(String notification, Object data) {
        // The indicator is hidden for any notification, before its id is checked, so an unrelated
        // notification also dismisses it.
        hideProgressIndicator();

        // Only the alias-update operation id is handled; every other notification is otherwise
        // ignored here.
        if (UpdatePensionPlanAliasJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser p = JSONParserResponse.getJSONParser(data);
            // The instanceof test also rejects a null parser, so a response of another type leaves
            // the screen unchanged.
            if (p instanceof UpdatePensionPlanAliasJsonOperation) {
                final UpdatePensionPlanAliasJsonOperation response = (UpdatePensionPlanAliasJsonOperation) p;

                // Reset the current operation
                resetCurrentOperation(response);

                // The Runnable re-reads the plan from the process and shows its friendly name, so
                // the displayed alias comes from the process's plan and not from the text that was
                // typed.
                processResponse(response, new Runnable() {

                    @Override
                    public void run() {
                        PensionPlan pensionPlan = getPensionPlan();
                        String alias = PensionPlanUtils.getFriendlyName(pensionPlan);
                        aliasTitleValueEditable.setText(alias);
                    }
                });
            }
        }
    }

    /**
     * Overriding onEdit from LstDat02EditableItem.OnEditListener that updates the alias of the
     * product.
     */
    @Override
    public void onEdit(String alias) {
        // The edited text goes unchanged to updateProductAlias, which sends it to the process.
        updateProductAlias(alias);
    }

    /**
     * Overriding onLst14Click from Lst14Item.OnLst14ClickListener that navigates to the detail of
     * the associated bank account of the selected pension plan.
     */
    @Override
    public void onLst14Click(String associatedAccountId) {
        // Taps carrying an id that the session does not accept do nothing.
        if (BankAccountUtils.isValidBankAccountId(getSession(), associatedAccountId)) {
            // Navigate to bank account.
            AccountDetailProcess process = AccountDetailProcess.newInstance(getActivity(),
                    associatedAccountId);
            // Each valid tap creates a fresh account detail process, and the new fragment is tied
            // to it only through that process's id.
            final AccountDetailFragment fragment = AccountDetailFragment.newInstance(process.getId());
            navigateToFragment(fragment);
        }
    }
}
