/*
 * Binds one shared row layout (item_pnl01) to many kinds of model objects, from card movements,
 * cards and Lci items to portfolios, stock accounts, deposits, companies, loans, annuities, Issp,
 * Gbp, Euroterm, company details and company assets. Each setData overload gets a view holder from
 * constructViewHolder, which looks up the child views once and caches them in the view's tag. It
 * then sets the visibility of the image, pie chart, dotted line and extra-lines container, and
 * fills two title/amount pairs. Some overloads also append summary rows through addLineAndSetData.
 * Whatever a call leaves untouched keeps the state a previous call on the same view gave it.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.components.PieGraphicView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Annuity;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.Company;
import com.rensatec.buzz.model.CompanyAsset;
import com.rensatec.buzz.model.Deposit;
import com.rensatec.buzz.model.Euroterm;
import com.rensatec.buzz.model.Gbp;
import com.rensatec.buzz.model.Issp;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.LciUtils;
import com.rensatec.buzz.model.Loan;
import com.rensatec.buzz.model.Portfolio;
import com.rensatec.buzz.model.PortfolioAssetsSummaryList;
import com.rensatec.buzz.model.StockAccount;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.model.utils.DepositUtils;

import java.util.Date;
import java.util.List;

/**
 * Every member is static, so callers never hold an instance: they inflate with inflateView and
 * bind by passing that View to the matching setData overload.
 */
public class Pnl01Item extends BaseItem {

    /**
     * Fully qualified class name as a string, handed to BaseItem's inflateView together with the
     * layout id.
     */
    public static final String TAG = "com.rensatec.buzz.commons.ui.components.items.Pnl01Item";

    /**
     * Caches the looked-up child views so repeated binds on a reused row skip findViewById. It
     * holds two title/amount pairs, the image, the pie chart, the dotted line and the container
     * for extra summary rows.
     */
    static class Pln01ItemViewHolder {
        CustomTextView title01TextView;
        DecimalTextView amount01TextView;
        ImageView imageView;
        CustomTextView title02TextView;
        DecimalTextView amount02TextView;

        /**
         * Receives rows built by addLineAndSetData; overloads clear it with removeAllViews before
         * refilling, otherwise rows from an earlier bind of the same view would pile up.
         */
        LinearLayout linesContainerLayout;
        PieGraphicView pieGraphicView;
        /**
         * Usually shown when extra rows are displayed and hidden otherwise, but each overload
         * decides this on its own.
         */
        View dotLine;
    }

    /**
     * Protected so the static-only API is used without creating instances here.
     */
    protected Pnl01Item() {
    }

    /**
     * The returned view is meant to be passed to one of the setData overloads, which find their
     * child views by the ids of this layout.
     */
    public static View inflateView(Context context, ViewGroup viewGroup) {
        return inflateView(context, viewGroup, TAG, R.layout.item_pnl01);
    }

    /**
     * Shows a customized-payment summary: the term fee as a formatted amount and the request date
     * as plain text, next to a fixed icon. The pie chart and extra rows are hidden.
     */
    public static void setData(View v, CardMovement movement) {
        Pln01ItemViewHolder holder = constructViewHolder(v);

        // The reset comes first, so a row reused from a card or portfolio bind loses its pie chart
        // and extra rows even when movement is null.
        holder.pieGraphicView.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.VISIBLE);
        holder.linesContainerLayout.removeAllViews();
        holder.linesContainerLayout.setVisibility(View.GONE);
        holder.dotLine.setVisibility(View.GONE);

        // If the movement or its customized payment is null, both amount fields keep whatever text
        // they held before and the icon is not replaced.
        if (movement != null) {
            CardMovement.CustomizedPayment customizedPayment = movement.getCustomizedPayment();
            if (customizedPayment != null) {
                String feeAmount = Tools.formatAmount(customizedPayment.getTermFee());
                String customizedOnDate = Tools.formatDate(customizedPayment.getRequestDate());

                Context context = v.getContext();
                holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_t_iconlib_c03_b1_xl));

                holder.amount01TextView.setDecimal(feeAmount);
                holder.amount02TextView.setText(customizedOnDate);
            }
        }

        // Labels are set outside the null checks, so the captions appear even when there is no
        // data to show.
        holder.title01TextView.setText(R.string.monthly_fee);
        holder.title02TextView.setText(R.string.customized_on);
    }

    /**
     * Builds and tags the holder if the view has none yet, so calling this also prepares the view
     * for canManageView.
     */
    public static ImageView getImageView(View v) {
        Pln01ItemViewHolder holder = constructViewHolder(v);
        return holder.imageView;
    }

    /**
     * Unlike the other methods, this one never creates a holder: a view whose tag is not a holder
     * is left unchanged. Setting a null bitmap drops the image view's reference to the last card
     * bitmap.
     */
    public static void setImageNull(View rootView) {
        Object viewHolder = rootView.getTag();
        if (viewHolder instanceof Pln01ItemViewHolder) {
            Pln01ItemViewHolder holder = (Pln01ItemViewHolder) viewHolder;
            holder.imageView.setImageBitmap(null);
        }
    }

    /**
     * Binds a Card. The given bitmap goes into the image view with a click listener, and the card
     * kind chosen by CardUtils decides which balances fill the two pairs and which summary rows
     * are added. The kinds are tested as credit, then debit, then prepaid. A card that matches
     * none of them, or a null card, leaves titles and amounts as they were.
     */
    public static void setData(View v, Card card, Bitmap bitmap, boolean isCVVVisible, View.OnClickListener cardImageOnClick) {
        Pln01ItemViewHolder holder = constructViewHolder(v);

        holder.imageView.setVisibility(View.VISIBLE);
        // Both branches set the same bitmap; only the alpha differs. With isCVVVisible true it is
        // 0.2, so the image is faded; otherwise it is 1.0, fully opaque.
        if (isCVVVisible) {
            holder.imageView.setImageBitmap(bitmap);
            holder.imageView.setAlpha(.2f);
        } else {
            holder.imageView.setImageBitmap(bitmap);
            holder.imageView.setAlpha(1.0f);
        }
        // Set on every call, so passing null removes a listener left by an earlier bind.
        holder.imageView.setOnClickListener(cardImageOnClick);

        // Resets the pie, rows and dotted line before branching, so the branches only need to turn
        // on what they use.
        holder.pieGraphicView.setVisibility(View.GONE);
        holder.linesContainerLayout.removeAllViews();
        holder.linesContainerLayout.setVisibility(View.GONE);
        holder.dotLine.setVisibility(View.GONE);

        // The unauthorized amount is read from the details only to test it for null; the text
        // shown for pending authorizations comes from CardUtils instead.
        if (card != null) {
            Card.CardDetails cardDetails = card.getDetails();
            Double unathorizedAmount = null;
            if (cardDetails != null) {
                unathorizedAmount = cardDetails.getUnauthorizedAmount();
            }

            Context context = v.getContext();
            // For a credit card with an unauthorized amount, the container ends up with two rows
            // in this order: credit limit, then pending authorizations. Without that amount it has
            // only the credit limit row.
            if (CardUtils.isCredit(card)) {
                holder.title01TextView.setText(R.string.disposed_balance);
                holder.amount01TextView.setDecimal(CardUtils.getFormattedDisposedBalance(card));
                holder.title02TextView.setText(R.string.available_balance);
                holder.amount02TextView.setDecimal(CardUtils.getFormattedAvailableBalance(card));

                holder.linesContainerLayout.setVisibility(View.VISIBLE);
                holder.dotLine.setVisibility(View.VISIBLE);

                addLineAndSetData(context, holder.linesContainerLayout,
                        R.string.credit_limit, CardUtils.getFormattedCreditLimit(card));

                // The container was already made visible above, so this row only appends to it.
                if (unathorizedAmount != null) {
                    String pendingFormattedAmount = CardUtils.getPendingAuthorizationsFormattedAmount(card);
                    addLineAndSetData(context, holder.linesContainerLayout,
                            R.string.pending_authorizations, pendingFormattedAmount);
                }
            } else if (CardUtils.isDebit(card)) {
                // Both the account and its name may stay null when the card has no details or no
                // associated account, and they are passed on as they are.
                BankAccount.AssociatedBankAccount bankAccount = null;
                if (cardDetails != null) {
                    bankAccount = cardDetails.getAssociatedAccount();
                }

                String accountName = null;
                if (bankAccount != null) {
                    accountName = bankAccount.getName();
                }

                // The balance is formatted by BankAccountUtils from the associated account itself
                // rather than from the card.
                String accountBalance = BankAccountUtils.getFormattedAvailableBalance(bankAccount);

                holder.title01TextView.setText(R.string.balance_in_account);
                holder.amount01TextView.setDecimal(accountBalance);
                holder.title02TextView.setText(R.string.associated_account);
                // Uses setText rather than setDecimal because the second value here is an account
                // name, not an amount.
                holder.amount02TextView.setText(accountName);

                // For debit cards the container and dotted line are shown only in this case;
                // otherwise they stay hidden from the reset above.
                if (unathorizedAmount != null) {
                    holder.linesContainerLayout.setVisibility(View.VISIBLE);
                    holder.dotLine.setVisibility(View.VISIBLE);

                    String pendingFormattedAmount = CardUtils.getPendingAuthorizationsFormattedAmount(card);
                    addLineAndSetData(context, holder.linesContainerLayout,
                            R.string.pending_authorizations, pendingFormattedAmount);
                }
            } else if (CardUtils.isPrepaid(card)) {
                // For prepaid cards the pending amount goes into the second title/amount pair
                // instead of an extra row. With no unauthorized amount, that pair is not written
                // and keeps its earlier text.
                holder.title01TextView.setText(R.string.available_balance);
                holder.amount01TextView.setDecimal(CardUtils.getFormattedAvailableBalance(card));

                if (unathorizedAmount != null) {
                    String title2String = CardUtils.getPendingAuthorizationsFormattedAmount(card);
                    holder.title02TextView.setText(R.string.pending_authorizations);
                    holder.amount02TextView.setDecimal(title2String);
                }
            }
        }
    }

    /**
     * Same flow as the Card overload, but the kind tests and formatting go through LciUtils and
     * Lci.CardDetails. The debit branch still formats the account balance with BankAccountUtils. A
     * change to one overload usually needs the same change in the other.
     */
    public static void setData(View v, Lci card, Bitmap bitmap, boolean isCVVVisible, View.OnClickListener cardImageOnClick) {
        Pln01ItemViewHolder holder = constructViewHolder(v);

        holder.imageView.setVisibility(View.VISIBLE);
        if (isCVVVisible) {
            holder.imageView.setImageBitmap(bitmap);
            holder.imageView.setAlpha(.2f);
        } else {
            holder.imageView.setImageBitmap(bitmap);
            holder.imageView.setAlpha(1.0f);
        }
        holder.imageView.setOnClickListener(cardImageOnClick);

        holder.pieGraphicView.setVisibility(View.GONE);
        holder.linesContainerLayout.removeAllViews();
        holder.linesContainerLayout.setVisibility(View.GONE);
        holder.dotLine.setVisibility(View.GONE);

        if (card != null) {
            Lci.CardDetails cardDetails = card.getDetails();
            Double unathorizedAmount = null;
            if (cardDetails != null) {
                unathorizedAmount = cardDetails.getUnauthorizedAmount();
            }

            Context context = v.getContext();
            if (LciUtils.isCredit(card)) {
                holder.title01TextView.setText(R.string.disposed_balance);
                holder.amount01TextView.setDecimal(LciUtils.getFormattedDisposedBalance(card));
                holder.title02TextView.setText(R.string.available_balance);
                holder.amount02TextView.setDecimal(LciUtils.getFormattedAvailableBalance(card));

                holder.linesContainerLayout.setVisibility(View.VISIBLE);
                holder.dotLine.setVisibility(View.VISIBLE);

                addLineAndSetData(context, holder.linesContainerLayout,
                        R.string.credit_limit, LciUtils.getFormattedCreditLimit(card));

                if (unathorizedAmount != null) {
                    String pendingFormattedAmount = LciUtils.getPendingAuthorizationsFormattedAmount(card);
                    addLineAndSetData(context, holder.linesContainerLayout,
                            R.string.pending_authorizations, pendingFormattedAmount);
                }
            } else if (LciUtils.isDebit(card)) {
                BankAccount.AssociatedBankAccount bankAccount = null;
                if (cardDetails != null) {
                    bankAccount = cardDetails.getAssociatedAccount();
                }

                String accountName = null;
                if (bankAccount != null) {
                    accountName = bankAccount.getName();
                }

                String accountBalance = BankAccountUtils.getFormattedAvailableBalance(bankAccount);

                holder.title01TextView.setText(R.string.balance_in_account);
                holder.amount01TextView.setDecimal(accountBalance);
                holder.title02TextView.setText(R.string.associated_account);
                holder.amount02TextView.setText(accountName);

                if (unathorizedAmount != null) {
                    holder.linesContainerLayout.setVisibility(View.VISIBLE);
                    holder.dotLine.setVisibility(View.VISIBLE);

                    String pendingFormattedAmount = LciUtils.getPendingAuthorizationsFormattedAmount(card);
                    addLineAndSetData(context, holder.linesContainerLayout,
                            R.string.pending_authorizations, pendingFormattedAmount);
                }
            } else if (LciUtils.isPrepaid(card)) {
                holder.title01TextView.setText(R.string.available_balance);
                holder.amount01TextView.setDecimal(LciUtils.getFormattedAvailableBalance(card));

                if (unathorizedAmount != null) {
                    String title2String = LciUtils.getPendingAuthorizationsFormattedAmount(card);
                    holder.title02TextView.setText(R.string.pending_authorizations);
                    holder.amount02TextView.setDecimal(title2String);
                }
            }
        }
    }

    /**
     * Inflates a Pnl01SummaryLineItem with linearLayout as its parent, fills it with the title
     * resource and value, and appends it at the end. Rows therefore appear in the order of the
     * calls. It does not change the container's visibility, so callers decide whether the rows are
     * shown.
     */
    public static void addLineAndSetData(Context context, LinearLayout linearLayout, int titleResId, String value) {
        View v = Pnl01SummaryLineItem.inflateView(context, linearLayout);
        Pnl01SummaryLineItem.setData(v, titleResId, value);
        linearLayout.addView(v);
    }

    /**
     * Shows only the total valuation in the main currency literal; the second title is hidden with
     * GONE and the image, pie and rows are hidden. A null view makes the call a no-op.
     */
    public static void setData(View v, PortfolioAssetsSummaryList assetsSummaryList) {
        if (v != null) {
            Pln01ItemViewHolder holder = constructViewHolder(v);

            holder.title01TextView.setText(R.string.valuation);
            // Only title02 is hidden here, not amount02, and no other overload in this class sets
            // title02 back to VISIBLE.
            holder.title02TextView.setVisibility(View.GONE);
            holder.pieGraphicView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            holder.linesContainerLayout.removeAllViews();
            holder.linesContainerLayout.setVisibility(View.GONE);
            holder.dotLine.setVisibility(View.GONE);

            // With a null list, amount01 keeps its previous text while the label already reads
            // valuation.
            if (assetsSummaryList != null) {
                String amountWithCurrency = Tools.formatAmount(assetsSummaryList.getAmount(), Tools.getMainCurrencyLiteral());
                holder.amount01TextView.setDecimal(amountWithCurrency);
            }
        }
    }

    /**
     * Same layout as the assets-summary overload, but the amount shown is the portfolio's equity.
     */
    public static void setData(View v, Portfolio portfolio) {
        if (v != null) {
            Pln01ItemViewHolder holder = constructViewHolder(v);

            holder.title01TextView.setText(R.string.valuation);
            holder.title02TextView.setVisibility(View.GONE);
            holder.pieGraphicView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            holder.linesContainerLayout.removeAllViews();
            holder.linesContainerLayout.setVisibility(View.GONE);
            holder.dotLine.setVisibility(View.GONE);

            if (portfolio != null) {
                String amountWithCurrency = Tools.formatAmount(portfolio.getEquity(), Tools.getMainCurrencyLiteral());
                holder.amount01TextView.setDecimal(amountWithCurrency);
            }
        }
    }

    /**
     * Shows the account's current balance in the main currency literal. The pie chart appears only
     * when slices are given.
     */
    public static void setData(View v, StockAccount account, List<PieGraphicView.PieSlice> pieSlices) {
        if (v != null) {
            Pln01ItemViewHolder holder = constructViewHolder(v);

            // Both null and an empty list hide the chart; for example, three slices make it
            // visible and are handed to its adapter.
            if (pieSlices != null && pieSlices.size() > 0) {
                holder.pieGraphicView.setVisibility(View.VISIBLE);
                holder.pieGraphicView.setAdapter(pieSlices);
            } else {
                holder.pieGraphicView.setVisibility(View.GONE);
            }

            holder.imageView.setVisibility(View.GONE);

            String amountWithCurrency = Tools.formatAmount(account.getCurrentBalance(), Tools.getMainCurrencyLiteral());
            holder.title01TextView.setText(R.string.current_valuation);
            holder.amount01TextView.setDecimal(amountWithCurrency);

            // INVISIBLE rather than GONE keeps the second pair's space in the layout, so the first
            // pair keeps its position next to the chart.
            holder.title02TextView.setVisibility(View.INVISIBLE);
            holder.amount02TextView.setVisibility(View.INVISIBLE);

            holder.linesContainerLayout.removeAllViews();
            holder.linesContainerLayout.setVisibility(View.GONE);
            holder.dotLine.setVisibility(View.GONE);
        }
    }

    /**
     * True once constructViewHolder has tagged the view with a holder. It is false for a null view
     * or a view whose tag holds any other object.
     */
    public static boolean canManageView(View view) {
        return view != null && view.getTag() instanceof Pln01ItemViewHolder;
    }

    /**
     * Shows a fixed deposit icon, the current balance and the maturity date, both formatted by
     * DepositUtils. A null view makes the call a no-op.
     */
    public static void setData(View v, Deposit deposit) {
        if (v != null) {
            Pln01ItemViewHolder holder = constructViewHolder(v);

            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageResource(R.drawable.icn_t_iconlib_b06_b1_xl);

            holder.linesContainerLayout.removeAllViews();

            holder.pieGraphicView.setVisibility(View.GONE);

            holder.title01TextView.setText(R.string.total_amount);
            holder.title02TextView.setText(R.string.due_date);

            String formattedBalance = DepositUtils.getFormattedCurrentBalance(deposit);
            String formattedMaturityDate = DepositUtils.getFormattedMaturityDate(deposit);

            holder.amount01TextView.setDecimal(formattedBalance);
            // The maturity date uses setText because it is a date string, not an amount.
            holder.amount02TextView.setText(formattedMaturityDate);

            holder.linesContainerLayout.removeAllViews();
            holder.linesContainerLayout.setVisibility(View.GONE);
            holder.dotLine.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the company's equity under a valuation-date title, plus two summary rows: shares
     * count, then net asset value. The dotted line is made visible, but the container's visibility
     * is not touched here.
     */
    public static void setData(View v, Company company) {
        Context context = v.getContext();
        Pln01ItemViewHolder holder = constructViewHolder(v);

        holder.imageView.setVisibility(View.VISIBLE);
        holder.pieGraphicView.setVisibility(View.GONE);
        holder.dotLine.setVisibility(View.VISIBLE);

        String amountWithCurrency = null;
        String valuationText = null;
        String netAssetValue = null;
        String sharesNumber = null;
        if (company != null) {
            amountWithCurrency = Tools.formatAmount(company.getEquity(), Tools.getMainCurrencyLiteral());
            // The title is built from a format resource with the formatted valuation date filled
            // in; without a context it stays null.
            if (context != null) {
                valuationText = context.getString(R.string.valuation_at_format, Tools.formatDate(company.getValuationDate()));
            }

            Company.CompanyDetails companyDetails = company.getDetails();

            if (companyDetails != null) {
                //Obtenemos netAssetValue y sharesNumber para mostrarlos como detalles de Company.
                netAssetValue = Tools.formatAmount(companyDetails.getNetAssetValue(), Tools.getMainCurrencyLiteral());
                sharesNumber = Tools.formatInteger(companyDetails.getShares());
            }
        }

        // When company is null, both title01 and amount01 are set to null.
        holder.title01TextView.setText(valuationText);
        holder.amount01TextView.setDecimal(amountWithCurrency);

        holder.linesContainerLayout.removeAllViews();

        // Both rows are appended even if their values stayed null, so the container always gets
        // exactly these two rows on this path.
        addLineAndSetData(context, holder.linesContainerLayout, R.string.shares_number, sharesNumber);
        addLineAndSetData(context, holder.linesContainerLayout, R.string.net_shares_value, netAssetValue);
    }

    /**
     * Shows the loan's pending balance and initial amount in the loan's own currency. The icon is
     * chosen by matching the loan description.
     */
    public static void setData(View v, Loan loan) {
        Pln01ItemViewHolder holder = constructViewHolder(v);

        holder.imageView.setVisibility(View.VISIBLE);
        holder.pieGraphicView.setVisibility(View.GONE);
        holder.dotLine.setVisibility(View.GONE);
        // The content description is set before the icon is chosen, so it applies whichever icon
        // ends up shown.
        holder.imageView.setContentDescription(v.getContext().getString(R.string.loans));

        String type = loan.getLoanDescription();
        final Context context = v.getContext();
        // The description is compared with strings from the app's current locale resources, so the
        // match depends on the description being in that same language. With no match, the image
        // view keeps its previous drawable.
        if (type.equals(context.getString(R.string.consume))) {
            holder.imageView.setImageResource(R.drawable.icn_t_iconlib_b16_b1_xl);
        } else if (type.equals(context.getString(R.string.hipotecario))) {
            holder.imageView.setImageResource(R.drawable.icn_t_iconlib_b18_b1_xl);
        } else if (type.equals(context.getString(R.string.auto))) {
            holder.imageView.setImageResource(R.drawable.icn_t_iconlib_b17_b1);
        }
        // Rows are cleared but none are added, and the container's visibility is not set by this
        // overload.
        holder.linesContainerLayout.removeAllViews();

        Resources res = v.getResources();
        if (loan != null) {
            final Loan.LoanDetails details = loan.getDetails();
            final String currency = loan.getCurrency();
            // The ternary gives an empty caption if the view returns no Resources.
            holder.title01TextView.setText(res != null ? res.getString(R.string.pending_pay_off) : "");
            holder.amount01TextView.setDecimal(Tools.formatAmount(loan.getBalanceAmount(), currency));

            if (details != null) {
                holder.title02TextView.setText(res != null ? res.getString(R.string.initial_amount) : "");
                holder.amount02TextView.setDecimal(Tools.formatAmount(details.getInitialAmount(), currency));

                details.getNextTermAmount();
                Tools.formatDate(details.getNextTermDate());

                holder.dotLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a fixed icon, the last annuity and the premium invested, both in the annuity's
     * currency. The annuity growth is formatted as a rate in one extra row.
     */
    public static void setData(View v, Annuity annuity) {
        Pln01ItemViewHolder holder = constructViewHolder(v);

        holder.imageView.setVisibility(View.VISIBLE);
        holder.pieGraphicView.setVisibility(View.GONE);
        holder.dotLine.setVisibility(View.GONE);

        holder.linesContainerLayout.removeAllViews();
        holder.imageView.setImageResource(R.drawable.icn_t_iconlib_c23_b1_xl);
        if (annuity != null) {
            String currency = annuity.getCurrency();

            // The names title1String and title2String hold amounts for the first and second pair,
            // not captions.
            String title1String = Tools.formatAmount(annuity.getLastAnnuity(), currency);
            String title2String = Tools.formatAmount(annuity.getPremiumInvested(), currency);
            String annuityGrowth = Tools.formatRate(annuity.getAnnuityGrowth());

            Context context = v.getContext();
            // Fetched as a string and passed to setText; this shows the same text as setText with
            // the resource id.
            String titleLastRent = context.getString(R.string.last_rent);
            holder.title01TextView.setText(titleLastRent);
            holder.amount01TextView.setDecimal(title1String);

            holder.title02TextView.setText(R.string.premium_invested);
            holder.amount02TextView.setDecimal(title2String);

            holder.dotLine.setVisibility(View.VISIBLE);

            // This is the only row added, and only when an annuity is given; for a null annuity
            // the dotted line stays hidden.
            addLineAndSetData(context, holder.linesContainerLayout, R.string.annuity_growth, annuityGrowth);
        }
    }

    /**
     * Shows accumulated savings and death benefit in the Issp's currency. Up to two renewal-date
     * rows are added below them.
     */
    public static void setData(View v, Issp issp) {
        Pln01ItemViewHolder holder = constructViewHolder(v);

        holder.imageView.setVisibility(View.VISIBLE);
        holder.pieGraphicView.setVisibility(View.GONE);
        holder.dotLine.setVisibility(View.GONE);

        holder.linesContainerLayout.removeAllViews();

        holder.imageView.setImageResource(R.drawable.icn_t_iconlib_c23_b1_xl);
        if (issp != null) {
            String currency = issp.getCurrency();

            String title1String = Tools.formatAmount(issp.getAccumulatedSavings(), currency);
            String title2String = Tools.formatAmount(issp.getDeathBenefit(), currency);

            Context context = v.getContext();
            // Today's date with the time set to zero is formatted into the first caption, so the
            // label shows the date the view was bound, not a date from the Issp.
            Date today = Tools.getCurrentDateWithTimeToZero();
            String titleAccumulatedSavings = context.getString(R.string.savings_accumulated_to_date, Tools.formatDate(today));
            holder.title01TextView.setText(titleAccumulatedSavings);
            holder.title02TextView.setText(R.string.death_benefit);
            holder.amount01TextView.setDecimal(title1String);
            holder.amount02TextView.setDecimal(title2String);

            holder.dotLine.setVisibility(View.VISIBLE);

            String lastRenewalDate = Tools.formatDate(issp.getLastRenewalDate());
            String nextRenewalDate = Tools.formatDate(issp.getNextRenewalDate());
            // TextUtils.isEmpty treats null and an empty string the same, so the last-renewal row
            // is skipped in both cases, leaving only the next-renewal row.
            if (!TextUtils.isEmpty(lastRenewalDate)) {
                addLineAndSetData(context, holder.linesContainerLayout, R.string.last_renewal_date, lastRenewalDate);
            }
            // This row is added unconditionally, even when the next renewal date formats to
            // nothing.
            addLineAndSetData(context, holder.linesContainerLayout, R.string.next_renewal_date, nextRenewalDate);
        }
    }

    /**
     * Same flow as the Issp overload, with the Gbp's currency and renewal dates.
     */
    public static void setData(View v, Gbp gbp) {
        Pln01ItemViewHolder holder = constructViewHolder(v);

        holder.imageView.setVisibility(View.VISIBLE);
        holder.pieGraphicView.setVisibility(View.GONE);
        holder.dotLine.setVisibility(View.GONE);

        holder.linesContainerLayout.removeAllViews();

        holder.imageView.setImageResource(R.drawable.icn_t_iconlib_c23_b1_xl);
        if (gbp != null) {
            String currency = gbp.getCurrency();

            String title1String = Tools.formatAmount(gbp.getAccumulatedSavings(), currency);
            String title2String = Tools.formatAmount(gbp.getDeathBenefit(), currency);

            Context context = v.getContext();
            // Unlike the Issp overload, this caption is a fixed string with no date filled in.
            String titleAccumulatedSavings = context.getString(R.string.savings_accumulated_to_due_date);
            holder.title01TextView.setText(titleAccumulatedSavings);
            holder.title02TextView.setText(R.string.death_benefit);
            holder.amount01TextView.setDecimal(title1String);
            holder.amount02TextView.setDecimal(title2String);

            holder.dotLine.setVisibility(View.VISIBLE);

            String lastRenewalDate = Tools.formatDate(gbp.getLastRenewalDate());
            String nextRenewalDate = Tools.formatDate(gbp.getNextRenewalDate());
            if (!TextUtils.isEmpty(lastRenewalDate)) {
                addLineAndSetData(context, holder.linesContainerLayout, R.string.last_renewal_date, lastRenewalDate);
            }
            addLineAndSetData(context, holder.linesContainerLayout, R.string.next_renewal_date, nextRenewalDate);
        }
    }

    /**
     * Shows capital on maturity and death benefit in the two pairs. The premium invested goes into
     * a single extra row.
     */
    public static void setData(View v, Euroterm euroterm) {
        Pln01ItemViewHolder holder = constructViewHolder(v);

        holder.imageView.setVisibility(View.VISIBLE);
        holder.pieGraphicView.setVisibility(View.GONE);
        holder.dotLine.setVisibility(View.GONE);

        holder.linesContainerLayout.removeAllViews();

        holder.imageView.setImageResource(R.drawable.icn_t_iconlib_c23_b1_xl);
        String title1String = null;
        String title2String = null;
        String title3String = null;
        if (euroterm != null) {
            String currency = euroterm.getCurrency();

            title1String = Tools.formatAmount(euroterm.getCapitalOnMaturity(), currency);
            title2String = Tools.formatAmount(euroterm.getPremiumInvested(), currency);
            title3String = Tools.formatAmount(euroterm.getDeathBenefit(), currency);
        }

        // Captions, dotted line and the extra row are set even when euroterm is null; the amounts
        // and the row value are then null.
        holder.title01TextView.setText(R.string.capital_on_maturity);
        holder.amount01TextView.setDecimal(title1String);

        // The second pair takes title3String, the death benefit; title2String, the premium
        // invested, goes to the row below.
        holder.title02TextView.setText(R.string.death_benefit);
        holder.amount02TextView.setDecimal(title3String);

        Context context = v.getContext();
        holder.dotLine.setVisibility(View.VISIBLE);
        addLineAndSetData(context, holder.linesContainerLayout, R.string.premium_invested, title2String);
    }

    /**
     * Shows profitability: the current month as an amount in the main currency literal, and the
     * value from the start formatted as a rate. The image, pie, dotted line and rows are hidden.
     */
    public static void setData(View v, Company.CompanyDetails companyDetails) {
        Pln01ItemViewHolder holder = constructViewHolder(v);

        holder.imageView.setVisibility(View.GONE);
        holder.pieGraphicView.setVisibility(View.GONE);
        holder.dotLine.setVisibility(View.GONE);


        holder.linesContainerLayout.removeAllViews();

        // Always set, while title02 is only set further down when details are present, so a null
        // companyDetails leaves title02 with its previous text.
        holder.title01TextView.setText(R.string.current_month);

        if (companyDetails != null) {
            Company.CompanyProfitability currentMonthProfitability = companyDetails.getProfitability();

            // A null profitability leaves both amounts as they were, even though the captions are
            // still updated below.
            if (currentMonthProfitability != null) {

                Double currentMonth = currentMonthProfitability.getCurrentMonth();
                String valuationText = Tools.formatAmount(currentMonth, Tools.getMainCurrencyLiteral());
                holder.amount01TextView.setDecimal(valuationText);

                Double fromTheStartDouble = currentMonthProfitability.getFromTheStart();
                String fromTheStartString = Tools.formatRate(fromTheStartDouble);
                holder.amount02TextView.setDecimal(fromTheStartString);

            }

            Context context = v.getContext();
            if (context != null) {
                String title = context.getString(R.string.from_the_beginning);
                holder.title02TextView.setText(title);
            }

        }
    }

    /**
     * Shows the asset's current equity and original equity in the asset's own currency. The dotted
     * line is shown while the extra-rows container is hidden.
     */
    public static void setData(View item, CompanyAsset currentAsset) {
        Pln01ItemViewHolder holder = constructViewHolder(item);

        holder.imageView.setVisibility(View.GONE);
        holder.pieGraphicView.setVisibility(View.GONE);
        holder.dotLine.setVisibility(View.VISIBLE);
        // The container is hidden but its old rows are not removed here; they reappear if a later
        // bind only makes it visible again.
        holder.linesContainerLayout.setVisibility(View.GONE);

        Context context = item.getContext();
        // Captions come from string resources through the context and are skipped if the view has
        // no context.
        if (context != null) {
            String currentCash = context.getString(R.string.current_cash);
            holder.title01TextView.setText(currentCash);

            String purchaseCash = context.getString(R.string.purchase_cash);
            holder.title02TextView.setText(purchaseCash);
        }

        // Both amounts use the currency returned by the asset, not the main currency literal.
        if (currentAsset != null) {
            Double currentEquity = currentAsset.getCurrentEquity();
            String currencySymbol = currentAsset.getCurrency();
            String currentEquityText = Tools.formatAmount(currentEquity, currencySymbol);
            holder.amount01TextView.setDecimal(currentEquityText);

            Double originalEquity = currentAsset.getOriginalEquity();
            String originalEquityText = Tools.formatAmount(originalEquity, currencySymbol);
            holder.amount02TextView.setDecimal(originalEquityText);
        }
    }

    /**
     * Precondition: v was inflated from a layout with these ids and view types, otherwise a cast
     * fails or a field stays null and a later call throws.
     */
    private static Pln01ItemViewHolder constructViewHolder(View v) {
        Pln01ItemViewHolder holder;
        // On a reused view the cached holder is returned and no lookups run.
        if (v.getTag() instanceof Pln01ItemViewHolder) {
            holder = (Pln01ItemViewHolder) v.getTag();
        } else {
            // The holder is built once per view. Every later setData call on that view shares it,
            // so changes to the widgets persist between binds.
            holder = new Pln01ItemViewHolder();
            holder.title01TextView = (CustomTextView) v.findViewById(R.id.title01TextView);
            holder.amount01TextView = (DecimalTextView) v.findViewById(R.id.amount01TextView);
            holder.title02TextView = (CustomTextView) v.findViewById(R.id.title02TextView);
            holder.amount02TextView = (DecimalTextView) v.findViewById(R.id.amount02TextView);
            holder.imageView = (ImageView) v.findViewById(R.id.imageView);
            holder.linesContainerLayout = (LinearLayout) v.findViewById(R.id.linesContainerLayout);
            holder.pieGraphicView = (PieGraphicView) v.findViewById(R.id.pieGraphicView);
            holder.dotLine = v.findViewById(R.id.dot_line);
            // Replaces whatever tag the view had, which is why canManageView and setImageNull can
            // recognise the view afterwards.
            v.setTag(holder);
        }
        return holder;
    }
}
