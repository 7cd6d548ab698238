/*
 * Builds a detail sheet for one loan or mortgage from the loan held by the fragment's detail
 * process, and lets the user rename it and open its associated account. onViewCreated fills the
 * alias, number, maturity date, holders, associated account, conditions and commissions once,
 * reading everything through getLoan. An alias edit reaches onEdit, which shows a progress
 * indicator and asks the process to run the update. The result comes back through
 * onNotificationPosted, which hides the indicator and hands processResponse a runnable that
 * re-reads the loan's friendly name.
 */
package com.rensatec.buzz.modules.mortgages_loans;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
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
import com.rensatec.buzz.model.Loan;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.LoanUtils;
import com.rensatec.buzz.modules.accounts.AccountDetailFragment;
import com.rensatec.buzz.modules.accounts.processes.AccountDetailProcess;
import com.rensatec.buzz.modules.mortgages_loans.operations.UpdateLoanAliasJsonOperation;
import com.rensatec.buzz.modules.mortgages_loans.operations.UpdateMortgageAliasJsonOperation;
import com.rensatec.buzz.modules.mortgages_loans.processes.MortgageAndLoanDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fragment is its own listener for alias edits and for taps on the associated-account row.
 */
public class MortgageAndLoanSheetFragment extends MortgagesAndLoansBaseProcessFragment<MortgageAndLoanDetailProcess>
        implements Lst14Item.OnLst14ClickListener, LstDat02EditableItem.OnEditListener {

    /**
     * Returned by getFragmentTag.
     */
    public final static String TAG = "com.rensatec.buzz.modules.mortgages_loans.MortgageAndLoanSheetFragment";

    /**
     * Filled with the more-information text only when the loan has details.
     */
    @ViewById(R.id.mssg01)
    private View mssg01;

    @ViewById(R.id.aliasTitleValueEditable)
    private LstDat02EditableItem aliasTitleValueEditable;

    @ViewById(R.id.loanNumberTitleValue)
    private LstDat02Item loanNumberTitleValue;

    @ViewById(R.id.expirationDateTitleValue)
    private LstDat02Item expirationDateTitleValue;

    @ViewById(R.id.holdersLinearLayout)
    private LinearLayout holdersLinearLayout;

    @ViewById(R.id.associatedAccountLinearLayout)
    private LinearLayout associatedAccountLinearLayout;

    @ViewById(R.id.conditionsLinearLayout)
    private LinearLayout conditionsLinearLayout;

    @ViewById(R.id.commissionsSheetComponent)
    private CommissionsSheetComponent commissionsSheetComponent;

    /**
     * The fragment keeps only the process id and reads its loan from that process through getLoan.
     */
    public static MortgageAndLoanSheetFragment newInstance(String processId) {
        return newInstance(MortgageAndLoanSheetFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_mortgages_and_loans_sheet;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no process or no loan, nothing below runs and the layout stays as inflated.
        Loan loan = getLoan();

        if(loan != null) {
            String alias = LoanUtils.getFriendlyName(loan);
            // alias
            aliasTitleValueEditable.setText(alias);
            // The alias field is limited to 20 characters.
            aliasTitleValueEditable.setFilterLength(20);
            aliasTitleValueEditable.setOnEditListener(this);

            // The activity serves as the context for inflating every row added below.
            Context context = getActivity();

            Loan.LoanDetails loanDetails = loan.getDetails();

            // Without details, only the alias row is filled; the number, date and every section
            // keep their layout defaults.
            if(loanDetails != null) {
                String loanNumber = loan.getFormattedNumber();
                // A null or empty number hides the row instead of showing a blank value.
                if(!TextUtils.isEmpty(loanNumber)) {
                    loanNumberTitleValue.setVisibility(View.VISIBLE);
                    loanNumberTitleValue.setText(loanNumber);
                } else {
                    loanNumberTitleValue.setVisibility(View.GONE);
                }

                Date maturityDate = loanDetails.getMaturityDate();
                if(maturityDate != null) {
                    expirationDateTitleValue.setVisibility(View.VISIBLE);
                    expirationDateTitleValue.setText(Tools.formatDate(loanDetails.getMaturityDate()));
                } else {
                    expirationDateTitleValue.setVisibility(View.GONE);
                }

                // HOLDERS
                ArrayList<Holder> holders = loanDetails.getHolders();
                // The header is added only when there is at least one holder, so a null or empty
                // list leaves this section with no rows; holders then follow in list order.
                if(holders != null) {
                    if(holders.size() > 0) {

                        View headerHolders = HeaderSubHomeItem.inflateView(context, holdersLinearLayout);
                        HeaderSubHomeItem.setData(headerHolders, getString(R.string.holders));
                        // Rows are appended after whatever the layout already holds.
                        holdersLinearLayout.addView(headerHolders);

                        View holderView;
                        for (Holder holder : holders) {
                            holderView = Lst07AItem.inflateView(context, holdersLinearLayout);
                            Lst07AItem.setData(holderView, holder);
                            holdersLinearLayout.addView(holderView);
                        }
                    }
                }

                // ASSOCIATED ACCOUNT
                BankAccount.AssociatedBankAccount associatedBankAccount = loanDetails.getAssociatedAccount();
                if (associatedBankAccount != null) {

                    View headerAssociatedAccount = HeaderSubHomeItem.inflateView(context, associatedAccountLinearLayout);
                    HeaderSubHomeItem.setData(headerAssociatedAccount, getString(R.string.associated_account));
                    associatedAccountLinearLayout.addView(headerAssociatedAccount);

                    View associatedAccountView = Lst14Item.inflateView(context, associatedAccountLinearLayout);
                    // Passing this makes a tap on the row call onLst14Click with the account's id.
                    Lst14Item.setData(associatedAccountView, associatedBankAccount, this);
                    associatedAccountLinearLayout.addView(associatedAccountView);
                }


                // CONDITIONS
                View headerConditions = HeaderSubHomeItem.inflateView(context, conditionsLinearLayout);
                HeaderSubHomeItem.setData(headerConditions, getString(R.string.conditions));
                conditionsLinearLayout.addView(headerConditions);

                String paymentFreePeriod = loanDetails.getPaymentFreePeriod();
                Date interestRateRenewalDate = loanDetails.getInterestRateRenewalDate();
                String renewalPeriodicity = loanDetails.getRenewalPeriodicity();

                Double initialAPR = loanDetails.getInitialAPR();
                Double latePaymentInterestRate = loanDetails.getLatePaymentInterestRate();

                String currency = loan.getCurrency();
                String currentInterestRate = loanDetails.getCurrentInterestRate();

                ArrayList<Loan.DebtorInterestRate> debtorInterestRates = loanDetails.getDebtorInterestRates();

                // For descriptions ["Fixed", "Variable"] this gives "Fixed\nVariable", shown as
                // one text row.
                String formattedDebtorInterestRate = createDebtorInterestRateString(debtorInterestRates);

                // Every row here uses the same 3 and false arguments; only the label and value
                // change.
                LstDatGenerator.addText(3, context, conditionsLinearLayout, R.string.lack_of_coverage_ending_date,
                        paymentFreePeriod, false);
                LstDatGenerator.addDate(3, context, conditionsLinearLayout, R.string.next_interests_renewal_date,
                        interestRateRenewalDate, false);
                LstDatGenerator.addText(3, context, conditionsLinearLayout, R.string.revision_periodicity,
                        renewalPeriodicity, false);
                LstDatGenerator.addText(3, context, conditionsLinearLayout, R.string.initial_debtor_interest_rate,
                        formattedDebtorInterestRate, false);
                // The current rate arrives as text: null or empty is passed as null, otherwise it
                // is parsed, so "4.25" becomes 4.25 and non-numeric text throws
                // NumberFormatException out of onViewCreated.
                LstDatGenerator.addRate(3, context, conditionsLinearLayout, R.string.current_debtor_interest_rate,
                        TextUtils.isEmpty(currentInterestRate) ? null : Double.parseDouble(currentInterestRate), false);

                LstDatGenerator.addRate(3, context, conditionsLinearLayout, R.string.initial_apr,
                        initialAPR, false);
                LstDatGenerator.addRate(3, context, conditionsLinearLayout, R.string.late_payment_interest_rate,
                        latePaymentInterestRate, false);
                LstDatGenerator.addText(3, context, conditionsLinearLayout, R.string.currency,
                        currency, false);

                // If conditions is empty, set view Gone
                if (conditionsLinearLayout.getChildCount() == 1) {
                    conditionsLinearLayout.setVisibility(View.GONE);
                }

                // The more-information text comes from the current session.
                Mssg01Item.setData(mssg01, Tools.getStringLiteralProductsMoreInfo(getSession()));

                // COMMISSIONS
                List<Product.ProductCommissions> commissions = loanDetails.getCommissions();
                // The list goes to the component unchanged, including when it is null.
                commissionsSheetComponent.setCommisions(commissions);
            }
        }
    }

    /**
     * Joins the non-empty descriptions with newlines, and a null list gives "". The separator
     * goes only between descriptions, so ["A", "B"] and ["A", "B", null] both give "A\nB".
     */
    private String createDebtorInterestRateString(ArrayList<Loan.DebtorInterestRate> interestRates) {
        StringBuilder strBuilder = new StringBuilder();

        if(interestRates != null) {
            int interestRateCount = interestRates.size();

            // Null entries and empty descriptions are skipped, so [null, "", "Fixed"] gives
            // "Fixed".
            for (int i = 0; i < interestRateCount; i++) {
                Loan.DebtorInterestRate interestRate = interestRates.get(i);

                if (interestRate != null) {
                    String description = interestRate.getDescription();
                    if (!TextUtils.isEmpty(description)) {
                        // Added only when text was already appended before this description.
                        if (strBuilder.length() > 0) {
                            strBuilder.append("\n");
                        }

                        strBuilder.append(description);
                    }
                }
            }
        }

        return strBuilder.toString();
    }

    @Override
    public String getTitle(Resources resources) {
    	// The sheet has this title and, below, a null subtitle.
    	return resources.getString(R.string.more_information);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected Loan getLoan() {
        // Stays null when no process is attached, which callers treat as no loan.
        Loan loan = null;

        MortgageAndLoanDetailProcess process = getProcess();

        if(process != null) {
            loan = process.getLoan();
        }

        return loan;
    }

    @Override
    protected void onNotificationPosted(String operationId, Object data) {
        // The indicator is hidden for every notification, even one whose id matches neither alias
        // operation.
        this.hideProgressIndicator();
        UpdateMortgageAliasJsonOperation theUpdateOperation;
        UpdateLoanAliasJsonOperation theUpdateLoanOperation;
        

        // The two branches differ only in the operation type: the id picks mortgage or loan, and
        // the instanceof check guards the cast, so a parser of another type causes nothing
        // further.
        if(UpdateMortgageAliasJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser parser = JSONParserResponse.getJSONParser(data);
            if(parser instanceof UpdateMortgageAliasJsonOperation) {
                theUpdateOperation = (UpdateMortgageAliasJsonOperation) parser;
                // The finished operation is released before its response is processed.
                this.resetCurrentOperation(theUpdateOperation);
                processResponse(theUpdateOperation, new Runnable() {
                    @Override
                    public void run() {
                        // The loan is read again from the process rather than reused from
                        // onViewCreated, so the field shows the name the process now holds.
                        Loan loan = getLoan();
                        String alias = LoanUtils.getFriendlyName(loan);
                        aliasTitleValueEditable.setText(alias);
                    }
                });
            }
        } else if (UpdateLoanAliasJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser parser = JSONParserResponse.getJSONParser(data);
            if(parser instanceof UpdateLoanAliasJsonOperation) {
                theUpdateLoanOperation = (UpdateLoanAliasJsonOperation) parser;
                this.resetCurrentOperation(theUpdateLoanOperation);
                processResponse(theUpdateLoanOperation, new Runnable() {
                    @Override
                    public void run() {
                        Loan loan = getLoan();
                        String alias = LoanUtils.getFriendlyName(loan);
                        aliasTitleValueEditable.setText(alias);
                    }
                });
            }
        }
    }

    @Override
    public void onEdit(String value) {
        MortgageAndLoanDetailProcess process = getProcess();
        // With no process, the edit is dropped and no indicator is shown.
        if (process != null) {
            showProgressIndicator();
            // The process decides which alias operation runs; its result arrives later in
            // onNotificationPosted under that operation's id.
            process.invokeUpdateAliasOperation(value);
        }
    }

	@Override
	public void onLst14Click(String iban) {

        // Check if account id is valid
        if(BankAccountUtils.isValidBankAccountId(getSession(), iban)) {
            // Each tap builds a new account process, and the detail fragment is given only its id.
            AccountDetailProcess process = AccountDetailProcess.newInstance(getActivity(), iban);
            AccountDetailFragment fragment = AccountDetailFragment.newInstance(process.getId());
            navigateToFragment(fragment);
        }
	}
}
