/*
 * Shows the full sheet of one annuity held in an AnnuityDetailProcess that is shared by id, so the
 * annuity detail screen can open this one with its own process id and both read the same data. The
 * layout is filled once in onViewCreated: the alias editor, the annuity number, the holders, the
 * associated account, the commissions and a conditions list, each section built only from what the
 * annuity and its details hold. Editing the alias sends an update through the process, and the
 * reply reaches onNotificationPosted, which writes the friendly name back into the editor. Tapping
 * the associated account opens the account detail screen under a new process.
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
import com.rensatec.buzz.commons.ui.components.CommissionsSheetComponent;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.Lst07AItem;
import com.rensatec.buzz.commons.ui.components.items.Lst14Item;
import com.rensatec.buzz.commons.ui.components.items.LstDat02EditableItem;
import com.rensatec.buzz.commons.ui.components.items.LstDat02Item;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.items.utils.LstDatGenerator;
import com.rensatec.buzz.model.Annuity;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Holder;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.SavingsInsuranceUtils;
import com.rensatec.buzz.modules.accounts.AccountDetailFragment;
import com.rensatec.buzz.modules.accounts.processes.AccountDetailProcess;
import com.rensatec.buzz.modules.savings_investments.operations.UpdateAnnuityAliasJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.AnnuityDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Listens to its own alias editor and associated account row, but only once onViewCreated
 * registers them: the alias listener needs a non-null annuity, and the account listener also needs
 * details with an associated account.
 */
public class AnnuitySheetFragment extends
        SavingsAndInvestmentsBaseProcessFragment<AnnuityDetailProcess> implements LstDat02EditableItem.OnEditListener, Lst14Item.OnLst14ClickListener  {

    public static final String TAG = AnnuitySheetFragment.class.getName();

    /**
     * The commissions sheet component.
     */
    @ViewById(R.id.commissionsSheetComponent)
    private CommissionsSheetComponent commissionsSheetComponent;

    /**
     * The layout that holds the holders components inside.
     */
    @ViewById(R.id.holdersLinearLayout)
    private LinearLayout holdersLinearLayout;

    /**
     * The layout which holds the conditions data.
     */
    @ViewById(R.id.conditionsLinearLayout)
    private LinearLayout conditionsLinearLayout;

    /**
     * The layout which holds the associated account.
     */
    @ViewById(R.id.associatedAccountLinearLayout)
    private LinearLayout associatedAccountLinearLayout;

    /**
     * An editable lstDat02 item to handle the annuity alias.
     */
    @ViewById(R.id.lstDat02_01)
    private LstDat02EditableItem lstDat02_01;

    /**
     * A lstDat02 item to handle the annuity number.
     */
    @ViewById(R.id.lstDat02_03)
    private LstDat02Item lstDat02_03;

    /**
     *  The mssg01 item displaying a message about Products module.
     */
    @ViewById(R.id.mssg01)
    private View mssg01;


    /**
     * Creates a new instance of this fragment.
     *
     * @param processId The process identifier.
     * @return The instance of this fragment.
     */
    public static AnnuitySheetFragment newInstance(final String processId) {
        // Delegates to the inherited factory with this class and the process id; getAnnuity and
        // updateProductAlias both guard against getProcess returning null.
        return newInstance(AnnuitySheetFragment.class, processId);
    }


    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_annuity_sheet;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getActivity();

        // Read once here; with no annuity, every section below is skipped and only the products
        // message at the end is set.
        Annuity annuity = getAnnuity();

        if (annuity != null) {

            //load alias

            String currency = annuity.getCurrency();

            // Use the friendly name in order to avoid showing a None or a null value when no alias.
            String alias = SavingsInsuranceUtils.getFriendlyName(annuity);

            lstDat02_01.setText(alias);
            lstDat02_01.setFilterLength(20);
            // From here on, an edit in this field calls onEdit, which starts the alias update.
            lstDat02_01.setOnEditListener(this);

            Annuity.AnnuityDetails details = annuity.getDetails();

            // Without details, the number, holders, associated account and commissions are left as
            // laid out, and every condition below that comes from details becomes null.
            if (details != null) {

                // load annuity detail properties

                // get annuity number
                String number = details.getNumber();
                // An empty or null number hides the row rather than showing a blank value;
                // TextUtils.isEmpty covers both cases.
                if (!TextUtils.isEmpty(number)) {
                    lstDat02_03.setVisibility(View.VISIBLE);
                    lstDat02_03.setText(number);
                } else {
                    lstDat02_03.setVisibility(View.GONE);
                }

                // add holders to the view

                ArrayList<Holder> holdersList = details.getHoldersList();

                // A null or empty holder list adds nothing, not even the header, so the holders
                // section stays empty.
                if (holdersList != null && holdersList.size() > 0) {
                    // add a header
                    View itemView = HeaderSubHomeItem.inflateView(
                            getActivity(), holdersLinearLayout);
                    HeaderSubHomeItem.setData(itemView,
                            getString(R.string.holders));
                    holdersLinearLayout.addView(itemView);


                    // One Lst07A row per holder, appended after the header in list order.
                    for (Holder holder : holdersList) {
                        itemView = Lst07AItem.inflateView(getActivity(),
                                holdersLinearLayout);
                        Lst07AItem.setData(itemView, holder);
                        holdersLinearLayout.addView(itemView);
                    }
                }

                // add the associated account

                BankAccount.AssociatedBankAccount account = details.getAssociatedAccount();

                if (account != null) {

                    // add a header
                    View itemView = HeaderSubHomeItem.inflateView(
                            getActivity(), associatedAccountLinearLayout);
                    HeaderSubHomeItem.setData(itemView,
                            getString(R.string.associated_account));
                    associatedAccountLinearLayout.addView(itemView);

                    // add a lst14 item
                    itemView = Lst14Item.inflateView(getActivity(),
                            associatedAccountLinearLayout);
                    // Passing this fragment registers onLst14Click, which receives the account
                    // number when the row is tapped.
                    Lst14Item.setData(itemView, account, this);

                    associatedAccountLinearLayout.addView(itemView);
                }

                // add commissions

                List<Product.ProductCommissions> list = details.getCommissions();
                // The list goes to the component as it is, including null when the details carry
                // no commissions.
                commissionsSheetComponent.setCommisions(list);

            }

            // add conditions header
            View itemView = HeaderSubHomeItem.inflateView(
                    getActivity(), conditionsLinearLayout);
            HeaderSubHomeItem.setData(itemView,
                    getString(R.string.conditions));
            // Index 0 keeps the conditions header at the top of the conditions layout, above the
            // rows appended below.
            conditionsLinearLayout.addView(itemView, 0);

            // add policy data if any
            Date creationDate = details != null ? details.getOpeningDate()
                    : null;
            // Premium, last rent and growth come from the annuity itself, so these three can be
            // present even when details are null.
            Double insuredSum = annuity.getPremiumInvested();
            Double lastRent = annuity.getLastAnnuity();
            Date nextPaymentDate = details != null ? details
                    .getNextAnnuityDate() : null;
            Double nextRent = details != null ? details
                    .getNextChargeableAmount() : null;
            Double percentageIncomeGrowth = annuity.getAnnuityGrowth();
            Double totalIncomeReceived = details != null ? details
                    .getTotalReceivedAnnuities() : null;
            Double deathBenefit = details != null ? details.getDeathBenefit() : null;
            String reversionBeneficiary = details != null ? details
                    .getReversionBeneficiary() : null;
            Double typeInVigour = details != null ? details
                    .getCurrentRate() : null;
            Date lastRenewal = details != null ? details
                    .getLastRenewalDate() : null;


            // Rows are appended in this fixed order after the header; amounts take the annuity
            // currency, while rates, dates and text do not.
            LstDatGenerator.addDate(3, context, conditionsLinearLayout,
                    R.string.policy_start_date, creationDate, false);
            LstDatGenerator.addAmount(3, context, conditionsLinearLayout,
                    R.string.premium_invested, insuredSum, currency, false);
            LstDatGenerator.addAmount(3, context, conditionsLinearLayout,
                    R.string.last_gross_rent_received, lastRent, currency, false);
            LstDatGenerator.addDate(3, context, conditionsLinearLayout,
                    R.string.next_annuity_date, nextPaymentDate, false);
            LstDatGenerator.addAmount(3, context, conditionsLinearLayout,
                    R.string.next_rent_gross_income, nextRent, currency, false);
            LstDatGenerator.addRate(3, context, conditionsLinearLayout,
                    R.string.percentage_of_income_growth, percentageIncomeGrowth, false);
            LstDatGenerator.addAmount(3, context, conditionsLinearLayout,
                    R.string.total_received_annuities, totalIncomeReceived, currency, false);
            LstDatGenerator.addAmount(3, context, conditionsLinearLayout,
                    R.string.death_benefit, deathBenefit, currency, false);
            LstDatGenerator.addText(3, context, conditionsLinearLayout,
                    R.string.reversion_beneficiary, reversionBeneficiary, false);
            LstDatGenerator.addRate(3, context, conditionsLinearLayout,
                    R.string.type_in_vigor, typeInVigour, false);
            LstDatGenerator.addDate(3, context, conditionsLinearLayout,
                    R.string.last_renewal_type_date, lastRenewal, false);

            // The header is the single child added so far, so a count of one is taken to mean that
            // no condition row was added, and the whole conditions block is hidden instead of
            // showing a lone header.
            if (conditionsLinearLayout.getChildCount() == 1) {
                conditionsLinearLayout.setVisibility(View.GONE);
            }
        }


        // show the message item with promotion of products module
        Mssg01Item.setData(mssg01, Tools.getStringLiteralProductsMoreInfo(getSession()));
    }

    @Override
    public String getTitle(Resources resources) {
        // The title is fixed text, not the annuity name, and matches the label of the menu option
        // that opens this screen from the annuity detail.
        return resources.getString(R.string.more_information);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        return BaseFragment.ModuleIdentifier.ANNUITIES;
    }


    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     *
     * @return the annuity from this fragment's process if available.
     */
    private Annuity getAnnuity() {
        AnnuityDetailProcess process = getProcess();
        return process != null ? process.getAnnuity() : null;
    }

    /**
     * Obtains the process to invoke to update the alias of the product.
     * @param alias contains the new annuity alias that will replace the current one.
     */
    private void updateProductAlias(final String alias) {
        final AnnuityDetailProcess process = getProcess();
        // With no process, no indicator is shown, nothing is sent and the edit is dropped.
        if (process != null) {
            // The indicator shown here is hidden at the start of onNotificationPosted, which runs
            // for any notification, not only for the alias reply.
            showProgressIndicator();
            process.invokeUpdateAliasOperation(alias);
        }
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object data) {
        // Hidden first for every notification, whichever operation it belongs to.
        hideProgressIndicator();

        // Only the alias update is handled; both the id check and the parser type check must pass.
        if (UpdateAnnuityAliasJsonOperation.OPERATION_ID.equals(notificationId)) {
            JSONParser parser = JSONParserResponse.getJSONParser(data);

            if (parser instanceof UpdateAnnuityAliasJsonOperation) {
                // This was an annuity alias change request
                final UpdateAnnuityAliasJsonOperation operation = (UpdateAnnuityAliasJsonOperation) parser;
                // Mark this operation as closed at this moment
                resetCurrentOperation(operation);
                // Process possible errors to this operation
                this.processResponse(operation, new Runnable() {
                    @Override
                    public void run() {
                        // Re-reads the annuity from the process rather than using the typed text,
                        // so the field shows whatever alias the process now holds.
                        Annuity account = getAnnuity();
                        String alias = SavingsInsuranceUtils.getFriendlyName(account);
                        lstDat02_01.setText(alias);
                    }
                });
            }
        }
    }

    /**
     * Called by the alias editor with the new text, which is passed on unchanged.
     */
    @Override
    public void onEdit(String text) {
        // Start a process that will update the alias of the current annuity.
        updateProductAlias(text);
    }

    @Override
    public void onLst14Click(String accountNumber) {

        Session session = getSession();

        // The account number from the row is checked against the session first; an invalid number
        // leaves the user on this screen.
        boolean isValid = BankAccountUtils.isValidBankAccountId(session, accountNumber);

        if (isValid) {

            Context context = getActivity();
            // A new AccountDetailProcess is created for the account and its id is handed to the
            // account screen, the same id passing this fragment receives from the annuity detail.
            AccountDetailProcess accountDetailProcess = AccountDetailProcess
                    .newInstance(getActivity(), accountNumber);
            String operationId = accountDetailProcess.getId();
            AccountDetailFragment fragment = AccountDetailFragment.newInstance(operationId);
            navigateToFragment(fragment);
        }
    }
}
