/*
 * Fills a summary panel made of a titled large amount, a titled small amount and a container of
 * label-value rows, for a Fund, Loan, PensionPlan or CheckBook. Each setData looks up the same
 * five children by id, clears the row container so rows never pile up when a view is rebound, sets
 * the titles, and then appends rows in order through addLineAndSetData, which inflates one
 * SummaryLineItem per row. Values are formatted through Tools or the model utility classes before
 * display. canManageView accepts a view only when its tag equals the simple class name kept in
 * TAG.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.CheckBook;
import com.rensatec.buzz.model.Fund;
import com.rensatec.buzz.model.Loan;
import com.rensatec.buzz.model.PensionPlan;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CheckBookUtils;
import com.rensatec.buzz.model.utils.PensionPlanUtils;

import java.util.Date;

public class Pnl03Item extends BaseItem {

  public static final String TAG = Pnl03Item.class.getSimpleName();

  protected Pnl03Item() {
  }

  public static View inflateView(Context context, ViewGroup parent) {
    return inflateView(context, parent, TAG, R.layout.item_pnl03);
  }

  public static void setData(View view, Fund fund) {
    if (view == null) {
      return;
    }

    // Unlike Pnl02Item, the children are found by id on every call rather than cached in the
    // view's tag.
    CustomTextView bigAmountTitleTextView = (CustomTextView) view.findViewById(R.id
        .bigAmountTitleTextView);
    DecimalTextView bigAmountTextView = (DecimalTextView) view.findViewById(R.id
        .bigAmountTextView);
    CustomTextView littleAmountTitleTextView = (CustomTextView) view.findViewById(R.id
        .littleAmountTitleTextView);
    DecimalTextView littleAmountTextView = (DecimalTextView) view.findViewById(R.id
        .littleAmountTextView);
    LinearLayout linesContainerLayout = (LinearLayout) view.findViewById(R.id
        .linesContainerLayout);
    linesContainerLayout.removeAllViews();

    Context context = view.getContext();
    // Both titles are set even when fund is null. A null fund leaves the amounts as they were,
    // with no lines shown.
    bigAmountTitleTextView.setText(R.string.investment_total_value);
    littleAmountTitleTextView.setText(R.string.shares);
    // Every FundDetails value falls back to null when the details are missing, and the formatted
    // strings are passed on as Tools returns them; both rows are still added, liquid value first,
    // then valuation date.
    if (fund != null) {
      Fund.FundDetails fundDetails = fund.getDetails();
      String currency = fund.getCurrency();

      Double totalInvestmentValue = (fundDetails != null) ? fundDetails.getTotalInvestmentValue() :
          null;
      Double noOfShares = (fundDetails != null) ? fundDetails.getShares() : null;
      Double liquidValue = (fundDetails != null) ? fundDetails.getLiquidValue() : null;
      Date liquidDate = (fundDetails != null) ? fundDetails.getLiquidValueDate() : null;

      String formattedTotalInvestmentValue = Tools.formatAmount(totalInvestmentValue, currency);
      String formattedNoOfShares = Tools.formatDouble(noOfShares);
      String formattedLiquidValue = Tools.formatAmount(liquidValue, currency);
      String formattedLiquidDate = Tools.formatDate(liquidDate);

      bigAmountTextView.setDecimal(formattedTotalInvestmentValue);
      littleAmountTextView.setDecimal(formattedNoOfShares);
      addLineAndSetData(context, linesContainerLayout, R.string.liquidative_value,
          formattedLiquidValue);
      addLineAndSetData(context, linesContainerLayout, R.string.valuation_date,
          formattedLiquidDate);
    }
  }

  /**
   * Only the large amount depends on the loan alone; the small amount and both rows need
   * LoanDetails, so a loan without details shows the pending amount with no rows and leaves the
   * small amount as it was.
   */
  public static void setData(View view, Loan loan) {
    if (view == null) {
      return;
    }
    CustomTextView bigAmountTitleTextView = (CustomTextView) view.findViewById(R.id
        .bigAmountTitleTextView);
    DecimalTextView bigAmountTextView = (DecimalTextView) view.findViewById(R.id
        .bigAmountTextView);
    CustomTextView littleAmountTitleTextView = (CustomTextView) view.findViewById(R.id
        .littleAmountTitleTextView);
    DecimalTextView littleAmountTextView = (DecimalTextView) view.findViewById(R.id
        .littleAmountTextView);
    LinearLayout linesContainerLayout = (LinearLayout) view.findViewById(R.id
        .linesContainerLayout);
    linesContainerLayout.removeAllViews();

    bigAmountTitleTextView.setText(R.string.pending_pay_off);
    littleAmountTitleTextView.setText(R.string.initial_amount);
    if (loan != null) {
      bigAmountTextView.setDecimal(Tools.formatAmount(loan.getPendingAmount(), loan.getCurrency()));
      Loan.LoanDetails loanDetails = loan.getDetails();
      if (loanDetails != null) {
        littleAmountTextView.setDecimal(Tools.formatAmount(loanDetails.getInitialAmount(), loan
            .getCurrency()));
        Context context = view.getContext();
        Double nextTermAmount = loanDetails.getNextTermAmount();
        String nextTermDate = Tools.formatDate(loanDetails.getNextTermDate());
        // Row order follows the calls, not the order of formatting: bill date first, then the next
        // amount in the loan's currency.
        addLineAndSetData(context, linesContainerLayout, R.string.next_bill_date, nextTermDate);
        addLineAndSetData(context, linesContainerLayout, R.string.next_amount, Tools
            .formatAmount(nextTermAmount, loan.getCurrency()));
      }
    }
  }

  /**
   * Unlike the other overloads, the titles are set only inside the null check, so a null
   * pensionPlan clears the rows but leaves titles and amounts from any earlier bind.
   * PensionPlanUtils does all the formatting from the plan itself.
   */
  public static void setData(View view, PensionPlan pensionPlan) {
    CustomTextView bigAmountTitleTextView = (CustomTextView) view.findViewById(R.id
        .bigAmountTitleTextView);
    DecimalTextView bigAmountTextView = (DecimalTextView) view.findViewById(R.id
        .bigAmountTextView);
    CustomTextView littleAmountTitleTextView = (CustomTextView) view.findViewById(R.id
        .littleAmountTitleTextView);
    DecimalTextView littleAmountTextView = (DecimalTextView) view.findViewById(R.id
        .littleAmountTextView);
    LinearLayout linesContainerLayout = (LinearLayout) view.findViewById(R.id
        .linesContainerLayout);
    linesContainerLayout.removeAllViews();

    if (pensionPlan != null) {
      String consolidatedRights = PensionPlanUtils.getFormattedConsolidatedRights(pensionPlan);
      String shares = PensionPlanUtils.getFormattedShares(pensionPlan);
      String liqValue = PensionPlanUtils.getFormattedLiquidValue(pensionPlan);
      String liqDate = PensionPlanUtils.getFormattedLiquidValueDate(pensionPlan);

      bigAmountTitleTextView.setText(R.string.consolidated_rights);
      bigAmountTextView.setDecimal(consolidatedRights);
      littleAmountTitleTextView.setText(R.string.shares);
      littleAmountTextView.setDecimal(shares);
      Context context = view.getContext();
      addLineAndSetData(context, linesContainerLayout, R.string.liquidative_value, liqValue);
      addLineAndSetData(context, linesContainerLayout, R.string.valuation_date, liqDate);
    }
  }

  // ===========================================================================
  // Check Book
  // ===========================================================================

  public static void setData(View view, CheckBook checkBook) {
    // A null view ends the bind at once; otherwise both titles are set even for a null checkBook,
    // which then keeps earlier values in both amount views.
    if (view == null) {
      return;
    }

    CustomTextView bigAmountTitleTextView = (CustomTextView) view.findViewById(R.id
        .bigAmountTitleTextView);
    DecimalTextView bigAmountTextView = (DecimalTextView) view.findViewById(R.id
        .bigAmountTextView);
    CustomTextView littleAmountTitleTextView = (CustomTextView) view.findViewById(R.id
        .littleAmountTitleTextView);
    DecimalTextView littleAmountTextView = (DecimalTextView) view.findViewById(R.id
        .littleAmountTextView);
    LinearLayout linesContainerLayout = (LinearLayout) view.findViewById(R.id
        .linesContainerLayout);
    linesContainerLayout.removeAllViews();

    Context context = view.getContext();
    bigAmountTitleTextView.setText(R.string.check_book_number);
    littleAmountTitleTextView.setText(R.string.check_book_account);

    if (checkBook != null) {
      String status = (checkBook.getCodEstatus() != null) ? checkBook.getCodEstatus() : null;
      String deliveryDate = (checkBook.getFecha() != null) ? checkBook.getFecha() : null;
      BankAccount bankAccount = (checkBook.getBankAccount() != null) ? checkBook.getBankAccount() :
          null;
      String fromCode = checkBook.getCodCheckFrom();
      String toCode = checkBook.getCodCheckUntil();
      String office = checkBook.getDesOficina();

      // Both amount views receive the friendly-name strings from CheckBookUtils and
      // BankAccountUtils, written with setText rather than setDecimal.
      bigAmountTextView.setText(CheckBookUtils.getFriendlyName(checkBook));
      littleAmountTextView.setText(BankAccountUtils.getFriendlyName(bankAccount));
      // Five rows follow in this order: first and last check codes, delivery date, status passed
      // through Tools.capitalize, and branch office passed through Tools.capitalizePhrase.
      addLineAndSetData(context, linesContainerLayout, R.string.check_book_code_from, fromCode);
      addLineAndSetData(context, linesContainerLayout, R.string.check_book_code_until, toCode);
      addLineAndSetData(context, linesContainerLayout, R.string.check_book_delivery_date,
          deliveryDate);
      addLineAndSetData(context, linesContainerLayout, R.string.check_book_status,
          Tools.capitalize(status));
      addLineAndSetData(context, linesContainerLayout, R.string.branch, Tools.capitalizePhrase
          (office));

    }
  }

  /**
   * Appends exactly one row per call at the end of container, so row order on screen is call
   * order; the row is inflated against container, filled, and only then added. The amount text
   * goes to SummaryLineItem unchanged, and the setData methods above clear the container first to
   * avoid duplicate rows.
   */
  public static void addLineAndSetData(Context context, LinearLayout container, int
      descriptionResId, String amount) {
    View line = SummaryLineItem.inflateView(context, container);
    SummaryLineItem.setData(line, descriptionResId, amount);
    container.addView(line);
  }

  /**
   * Needs a non-null view; returns true only when its tag is a String equal to TAG, the simple
   * class name, so a view tagged with the fully qualified name or with a holder object is
   * rejected.
   */
  public static boolean canManageView(View view) {
    Object tag = view.getTag();
    return TAG.equals(tag);
  }
}
