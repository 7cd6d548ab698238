/*
 * Shows a read-only sheet for one deposit, taken from the DepositDetailProcess attached to this
 * fragment, with an editable alias at the top. onViewCreated reads the deposit once and fills the
 * number, balance, holders, associated account, commissions and a conditions section. Editing the
 * alias asks the process to run the update operation. Its result comes back through
 * onNotificationPosted, which reads the deposit again and shows the new friendly name. Tapping the
 * associated account opens an account detail screen with its own new process, but only if the
 * session accepts the account id.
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
import com.rensatec.buzz.model.Deposit;
import com.rensatec.buzz.model.Holder;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.DepositUtils;
import com.rensatec.buzz.modules.accounts.AccountDetailFragment;
import com.rensatec.buzz.modules.accounts.processes.AccountDetailProcess;
import com.rensatec.buzz.modules.savings_investments.operations.UpdateDepositAliasJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.DepositDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Implements both listeners so that the alias item reports edits to onEdit and the associated
 * account row reports taps to onLst14Click.
 */
public class DepositSheetFragment extends SavingsAndInvestmentsBaseProcessFragment<DepositDetailProcess> implements LstDat02EditableItem.OnEditListener, Lst14Item.OnLst14ClickListener {

    /**
     * Returned by getFragmentTag as this fragment's tag.
     */
    public static final String TAG = "com.rensatec.buzz.modules.deposits.DepositSheetFragment";

    @ViewById(R.id.depositAliasTitleValueEditable)
    private LstDat02EditableItem depositAliasTitleValueEditable;
    @ViewById(R.id.depositNumberTitleValue)
    private LstDat02Item depositNumberTitleValue;
    @ViewById(R.id.depositCurrentBalanceTitleValue)
    private LstDat02Item depositCurrentBalanceTitleValue;
    @ViewById(R.id.holdersLinearLayout)
    private LinearLayout holdersLinearLayout;
    @ViewById(R.id.associatedAccountLinearLayout)
    private LinearLayout associatedAccountLinearLayout;
    @ViewById(R.id.conditionsLinearLayout)
    private LinearLayout conditionsLinearLayout;
    @ViewById(R.id.commissionsSheetComponent)
    private CommissionsSheetComponent commissionsSheetComponent;
    @ViewById(R.id.mssg01)
    private View mssg01;

    public static DepositSheetFragment newInstance(String processId) {
        return newInstance(DepositSheetFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_deposit_sheet;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Null when no process is attached. In that case every deposit section is skipped and only
        // the product info message at the end is set.
        Deposit deposit = getDeposit();

        if (deposit != null) {
            Context context = getActivity();

            String depositNumber = deposit.getFormattedNumber();
            String depositBalance = DepositUtils.getFormattedCurrentBalance(deposit);
            // Stays empty when there are no details or no terms. It is still passed to the
            // conditions section as the term text.
            String term = "";
            Deposit.DepositDetails depositDetails = deposit.getDetails();

            if (depositDetails != null) {
                if (depositDetails.getTerms() != null) {
                    // Formats the terms value into the months string, so a term is always shown in
                    // months.
                    term = getString(R.string.months, depositDetails.getTerms());
                }

                ArrayList<Holder> holders = depositDetails.getHolders();

                // The holders header is added only when there is at least one holder, so a null or
                // empty list adds nothing to this section.
                if (holders != null && holders.size() > 0) {
                    View header = HeaderSubHomeItem.inflateView(context, holdersLinearLayout);

                    HeaderSubHomeItem.setData(header, getString(R.string.holders));
                    holdersLinearLayout.addView(header);

                    for (Holder holder : holders) {
                        View holderView = Lst07AItem.inflateView(context, holdersLinearLayout);

                        Lst07AItem.setData(holderView, holder);
                        holdersLinearLayout.addView(holderView);
                    }
                }

                BankAccount.AssociatedBankAccount associatedBankAccount
                        = depositDetails.getAssociatedAccount();

                // Without an associated account this section gets no header or row and its
                // visibility is not changed here.
                if (associatedBankAccount != null) {
                    associatedAccountLinearLayout.setVisibility(View.VISIBLE);

                    View headerAssociatedAccount
                            = HeaderSubHomeItem.inflateView(context, associatedAccountLinearLayout);

                    HeaderSubHomeItem.setData(headerAssociatedAccount, getString(R.string.associated_account));
                    associatedAccountLinearLayout.addView(headerAssociatedAccount);

                    View lst14View = Lst14Item.inflateView(context, associatedAccountLinearLayout);
                    // Passing this fragment as the listener sends taps on the row to onLst14Click
                    // along with the account id.
                    Lst14Item.setData(lst14View, associatedBankAccount, this);
                    associatedAccountLinearLayout.addView(lst14View);
                }

                List<Product.ProductCommissions> conditions = depositDetails.getCommissions();
                commissionsSheetComponent.setCommisions(conditions);

            }

            String depositFriendlyName = DepositUtils.getFriendlyName(deposit);
            depositAliasTitleValueEditable.setText(depositFriendlyName);
            // Caps the editable alias at 20. The edited text then arrives in onEdit, which starts
            // the alias update.
            depositAliasTitleValueEditable.setFilterLength(20);
            depositAliasTitleValueEditable.setOnEditListener(this);

            if (!TextUtils.isEmpty(depositNumber)) {
                depositNumberTitleValue.setVisibility(View.VISIBLE);
                depositNumberTitleValue.setText(depositNumber);
            } else {
                depositNumberTitleValue.setVisibility(View.GONE);
            }

            // Visibility depends on the raw balance being non-null, while the text shown is the
            // formatted balance computed earlier.
            Double balanceValue = deposit.getCurrentBalance();

            if (balanceValue != null) {
                depositCurrentBalanceTitleValue.setVisibility(View.VISIBLE);
                depositCurrentBalanceTitleValue.setText(depositBalance);
            } else {
                depositCurrentBalanceTitleValue.setVisibility(View.GONE);
            }

            // The conditions header is added before any condition rows, which the child count
            // check further down relies on.
            View headerConditions = HeaderSubHomeItem.inflateView(context, conditionsLinearLayout);

            HeaderSubHomeItem.setData(headerConditions, getString(R.string.conditions));
            conditionsLinearLayout.addView(headerConditions);

            // Each detail value falls back to null when the deposit has no details. The currency
            // comes from the deposit itself, so it is available either way.
            Date openingDate = (depositDetails != null) ? depositDetails.getOpeningDate() : null;
            Date maturityDate = (depositDetails != null) ? depositDetails.getMaturityDate() : null;
            String liquidationPeriod = (depositDetails != null) ? depositDetails.getLiquidationDescription() : null;
            Double interestRate = (depositDetails != null) ? depositDetails.getInterestRate() : null;
            Double tae = (depositDetails != null) ? depositDetails.getApr() : null;
            Double penalty = (depositDetails != null) ? depositDetails.getEarlyRepaymentFee() : null;
            String currency = deposit.getCurrency();

            LstDatGenerator.addDate(3, context,
                    conditionsLinearLayout, R.string.opening_date, openingDate, false);

            LstDatGenerator.addDate(3, context,
                    conditionsLinearLayout, R.string.due_date, maturityDate, false);

            LstDatGenerator.addText(3, context,
                    conditionsLinearLayout, R.string.term, term, false);

            LstDatGenerator.addText(3, context,
                    conditionsLinearLayout, R.string.liquidation_period, liquidationPeriod, false);

            LstDatGenerator.addRate(3, context,
                    conditionsLinearLayout, R.string.interest_rate, interestRate, false);

            LstDatGenerator.addRate(3, context,
                    conditionsLinearLayout, R.string.tae, tae, false);

            LstDatGenerator.addAmount(3, context,
                    conditionsLinearLayout, R.string.penalty_early_cancellation, penalty, currency, false);

            LstDatGenerator.addText(3, context,
                    conditionsLinearLayout, R.string.currency, currency, false);

            // A child count of 1 means the eight LstDatGenerator calls added no rows after the
            // header, so the whole conditions section is hidden instead of showing a lone header.
            if(conditionsLinearLayout.getChildCount() == 1) {
                conditionsLinearLayout.setVisibility(View.GONE);
            }

        }

        // Runs whether or not a deposit was found, so the more-information message is always
        // filled.
        String literalProductInfo = Tools.getStringLiteralProductsMoreInfo(getSession());
        Mssg01Item.setData(mssg01, literalProductInfo);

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
    public ModuleIdentifier getModuleIdentifier() {
        return BaseFragment.ModuleIdentifier.DEPOSITS;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Retrieves updated data of the {@link com.rensatec.buzz.model.Deposit} this fragment represents from
     * the process associated to this fragment.
     *
     * @return the {@link com.rensatec.buzz.model.Deposit} represented by this fragment.
     */
    @CheckForNull
    private Deposit getDeposit() {
        // Returns null when the fragment has no process, and callers check for that.
        DepositDetailProcess process = getProcess();
        return (process != null) ? process.getDeposit() : null;
    }

    /**
     * Does nothing without a process. The progress indicator shown here is hidden when the next
     * notification arrives.
     */
    private void updateProductAlias(String newAlias) {
        DepositDetailProcess process = getProcess();

        if (process != null) {
            showProgressIndicator();
            process.invokeUpdateAliasOperation(newAlias);
        }
    }

    @Override
    protected void onNotificationPosted(final String notificationID, final Object notificationData) {
        // Hides the indicator for every notification, including ones that are not the alias
        // update.
        hideProgressIndicator();

        if (UpdateDepositAliasJsonOperation.OPERATION_ID.equals(notificationID)) {
            JSONParser object = JSONParserResponse.getJSONParser(notificationData);

            if (object instanceof UpdateDepositAliasJsonOperation) {
                UpdateDepositAliasJsonOperation updateDepositAliasJsonOperation = (UpdateDepositAliasJsonOperation) object;
                // Resets the current operation before its response is handled.
                resetCurrentOperation(updateDepositAliasJsonOperation);

                // The runnable reads the deposit from the process again rather than using the
                // edited text. The alias shown is therefore whatever friendly name the process now
                // holds.
                processResponse(updateDepositAliasJsonOperation, new Runnable() {
                    @Override
                    public void run() {
                        // Recalculate new name.
                        Deposit deposit = getDeposit();
                        String depositFriendlyName = DepositUtils.getFriendlyName(deposit);
                        depositAliasTitleValueEditable.setText(depositFriendlyName);
                    }
                });
            }
        }
    }

    @Override
    public void onEdit(String editedText) {
        updateProductAlias(editedText);
    }

    @Override
    public void onLst14Click(String associatedBankAccountId) {

        // Taps with an id that the session does not accept are ignored.
        if(BankAccountUtils.isValidBankAccountId(getSession(), associatedBankAccountId)) {

            // Creates a fresh AccountDetailProcess and passes only its id to the fragment, the
            // same way this fragment is built from a process id.
            AccountDetailProcess process = AccountDetailProcess.newInstance(getActivity(), associatedBankAccountId);

            AccountDetailFragment detailFragment = AccountDetailFragment.newInstance(process.getId());

            navigateToFragment(detailFragment);
        }
    }
}
