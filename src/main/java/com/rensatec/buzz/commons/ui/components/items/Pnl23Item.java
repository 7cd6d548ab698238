/*
 * Fills a recycled product-detail view with one financial product's figures: an icon, a title, a
 * headline amount, a smaller secondary amount and a list of key/value rows. Each setData overload
 * first gets the ViewHolder cached in the view's tag through constructViewHolder. It then resets
 * the visibility and contents of the parts it uses and copies values from the model object. Extra
 * rows go through the addLineAndSetData chain: the typed overloads turn a Double amount or a Date
 * into text and pass it to the String overload, which appends a Pnl23SummaryLineItem row only when
 * the text is non-empty. Because the holder and its views are reused, any view state that a later
 * overload does not reset stays as an earlier call left it.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Fund;
import com.rensatec.buzz.model.Insurance;
import com.rensatec.buzz.model.MutualFund;
import com.rensatec.buzz.model.PensionPlan;
import com.rensatec.buzz.model.TermInvestment;
import com.rensatec.buzz.model.TrustFund;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.PensionPlanUtils;
import com.rensatec.buzz.modules.cards.processes.DebitCardDetailProcess;

import java.util.Date;

/**
 * Product detail item.
 * 
 */
public class Pnl23Item extends BaseItem {
    /**
     * Fully qualified class name, passed to BaseItem.inflateView together with the layout id.
     */
    public static final String TAG = Pnl23Item.class.getName();

    /**
     * Protected constructor.
     */
    protected Pnl23Item() {

    }

    /**
     * Inflates the item view.
     * 
     * @param context Context
     * @param root ViewGroup
     * @return View the view inflated
     */
    public static View inflateView(Context context, ViewGroup root) {
        // Child views are not bound here; constructViewHolder binds them on the first setData call
        // for this view.
        return BaseItem.inflateView(context, root, TAG, R.layout.item_pnl23);
    }

    /**
     * Fills the corresponding views with its data.
     * 
     * @param view View to fill with data
     * @param pension PensionPlan
     */
    public static void setData(View view, PensionPlan pension) {
        ViewHolder viewHolder;

        // The view must not be null, because constructViewHolder reads its tag without a check.
        // After the first call, the holder is simply read back from the tag.
        viewHolder = constructViewHolder(view);

        // Hide or show views.
        viewHolder.imageView.setVisibility(View.VISIBLE);
        // Old rows must be cleared first because the view may be reused; without this, rows from a
        // previous product would stay above the new ones. The container is then hidden, and
        // addLineAndSetData shows it again only when it actually appends a row.
        viewHolder.linesContainerLayout.removeAllViews();
        viewHolder.linesContainerLayout.setVisibility(View.GONE);

        // Icon and labels are set before the null check. With a null pension the header labels
        // change, but the title and amounts keep whatever the view already showed.
        viewHolder.imageView.setImageResource(R.drawable.icn_t_iconlib_pp_b1_xl);
        viewHolder.title01TextView.setText(R.string.consolidated_rights);
        viewHolder.littleAmountTitleTextView.setText(R.string.shares);

        if (null != pension) {
            String currency;
            String formattedConsolidatedRights;
            String formattedShares;
            // Values taken from details default to null. A missing details object therefore gives
            // an empty title and no rows, because the row helpers skip null values.
            String pensionPlanEntity = null;
            Double liquidativeValue = null;
            Date liquidativeDate = null;

            currency = pension.getCurrency();
            // The headline figures are computed by PensionPlanUtils from the whole plan, not from
            // details, so they are filled even when details is null.
            formattedConsolidatedRights = PensionPlanUtils.getFormattedConsolidatedRights(pension);
            formattedShares = PensionPlanUtils.getFormattedShares(pension);

            PensionPlan.PensionPlanDetails details = pension.getDetails();
            if (null != details) {
                pensionPlanEntity = details.getDescription();
                liquidativeValue = details.getLiquidValue();
                liquidativeDate = details.getLiquidValueDate();
            }

            // Fill the views.
            viewHolder.mainTitleTextView.setText(pensionPlanEntity);
            viewHolder.amount01TextView.setDecimal(formattedConsolidatedRights);
            viewHolder.littleAmountTextView.setDecimal(formattedShares);

            // Add lines.
            Context context;
            context = view.getContext();
            // Add the lines data.
            addLineAndSetData(context, viewHolder.linesContainerLayout, R.string.liquidative_value,
                              liquidativeValue, currency);
            addLineAndSetData(context, viewHolder.linesContainerLayout, R.string.valuation_date,
                              liquidativeDate);
        }
    }

    /**
     * Fills the corresponding views with its data.
     * 
     * @param view View to fill with data
     * @param fund Fund
     */
    public static void setData(View view, Fund fund) {
        ViewHolder viewHolder;

        // Same holder lookup and non-null view requirement as in the pension overload.
        viewHolder = constructViewHolder(view);

        // Hide or show views.
        viewHolder.imageView.setVisibility(View.VISIBLE);
        // Same clear-then-hide step as in the pension overload, so stale rows from a reused view
        // are removed before new ones are added.
        viewHolder.linesContainerLayout.removeAllViews();
        viewHolder.linesContainerLayout.setVisibility(View.GONE);

        viewHolder.imageView.setImageResource(R.drawable.icn_t_iconlib_b05_b1_xl);
        viewHolder.title01TextView.setText(R.string.investment_total_value);
        viewHolder.littleAmountTitleTextView.setText(R.string.shares);

        // Unlike the pension overload, nothing below is filled unless both fund and its details
        // exist; otherwise the title, amounts and rows keep their previous content.
        if (null != fund) {
            Fund.FundDetails details = fund.getDetails();

            if (null != details) {
                String currency;
                String formattedTotalInvestmentValue;
                String fundEntity;
                String formattedShares;
                Double totalInvestmentValue = null;
                Double shares = null;
                Double liquidativeValue = null;
                Date liquidativeDate = null;

                currency = fund.getCurrency();
                fundEntity = details.getDescription();
                totalInvestmentValue = details.getTotalInvestmentValue();
                shares = details.getShares();
                liquidativeValue = details.getLiquidValue();
                liquidativeDate = details.getLiquidValueDate();
                // The total is formatted with the fund's currency, while shares use plain number
                // formatting with no currency.
                formattedTotalInvestmentValue = Tools.formatAmount(totalInvestmentValue, currency);
                formattedShares = Tools.formatDouble(shares);

                // Fill the views.
                viewHolder.mainTitleTextView.setText(fundEntity);
                viewHolder.amount01TextView.setDecimal(formattedTotalInvestmentValue);
                viewHolder.littleAmountTextView.setDecimal(formattedShares);

                // Add lines.
                Context context;
                context = view.getContext();
                // Add the lines data.
                addLineAndSetData(context, viewHolder.linesContainerLayout, R.string.liquidative_value,
                                  liquidativeValue, currency);
                // The row order and null skipping are the same as in the pension overload.
                addLineAndSetData(context, viewHolder.linesContainerLayout, R.string.valuation_date,
                                  liquidativeDate);
            }
        }
    }
    
    /**
     * Fills the corresponding views with its data.
     * 
     * @param view View to fill with data
     * @param dcDetail DebitCardDetailProcess
     */
    public static void setData(View view, DebitCardDetailProcess dcDetail) {
        ViewHolder viewHolder;
        
        viewHolder = constructViewHolder(view);
        
        // Hide or show views.
        viewHolder.imageView.setVisibility(View.VISIBLE);
        // Both row containers are emptied because this overload fills two columns:
        // linesContainerLayout is titled by the per-day label and linesContainerLayout2 by the
        // per-month label set below. Neither container is hidden here.
        viewHolder.linesContainerLayout.removeAllViews();
        viewHolder.linesContainerLayout2.removeAllViews();
        
        viewHolder.imageView.setImageResource(R.drawable.icn_t_iconlib_b09_b1_xl);
        viewHolder.littleAmountTitleTextView.setText(R.string.limits_day);
        // Each column title is centred horizontally over its own column of rows.
        viewHolder.littleAmountTitleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        viewHolder.littleAmountTitleTextView2.setText(R.string.limits_mon);
        viewHolder.littleAmountTitleTextView2.setGravity(Gravity.CENTER_HORIZONTAL);
        if (dcDetail != null) {
            Context context = view.getContext();
            // A non-null limits object adds exactly one row to each column. When the checked flag
            // is false, both columns get the same inactive-limit text. Otherwise the day column
            // gets the daily client limit and the month column the monthly one, both formatted
            // with the fixed currency code.
            if(null!=dcDetail.getAtmLimits()){
                if(!dcDetail.getAtmLimits().isDailyLimitActive()){
                    addLineAndSetData(context, viewHolder.linesContainerLayout,
                            R.string.buy_points_sale, context.getString(R.string.inactive_limit));
                    addLineAndSetData(context, viewHolder.linesContainerLayout2,
                            R.string.buy_points_sale, context.getString(R.string.inactive_limit));
                }else{
                    addLineAndSetData(context, viewHolder.linesContainerLayout,
                            R.string.buy_points_sale, dcDetail.getAtmLimits().getDailyClientLimit(), "VEF");
                    addLineAndSetData(context, viewHolder.linesContainerLayout2,
                            R.string.buy_points_sale, dcDetail.getAtmLimits().getMonthlyClientLimit(), "VEF");
                }
            }
            // The POS limits follow the same pattern under a second label. A null limits object
            // adds no rows for it, so each column ends up with zero, one or two rows.
            if(null!=dcDetail.getPosLimits()){
                if(!dcDetail.getPosLimits().isMonthlyLimitActive()){
                    addLineAndSetData(context, viewHolder.linesContainerLayout,
                            R.string.cash_retreat, context.getString(R.string.inactive_limit));
                    addLineAndSetData(context, viewHolder.linesContainerLayout2,
                            R.string.cash_retreat, context.getString(R.string.inactive_limit));
                }else{
                    addLineAndSetData(context, viewHolder.linesContainerLayout,
                            R.string.cash_retreat, dcDetail.getPosLimits().getDailyClientLimit(), "VEF");
                    addLineAndSetData(context, viewHolder.linesContainerLayout2,
                            R.string.cash_retreat, dcDetail.getPosLimits().getMonthlyClientLimit(), "VEF");                
                }
            }
        }
    }
    
    /**
     * Fills the corresponding views with its data.
     * 
     * @param view View to fill with data
     * @param trustFund TrustFund
     */
    public static void setData(View view, TrustFund trustFund) {
        ViewHolder viewHolder;

        viewHolder = constructViewHolder(view);

        // Hide or show views.
        viewHolder.imageView.setVisibility(View.VISIBLE);
        // Only the first row container is cleared; this layout shows the headline amount and rows,
        // and hides the little amount, both separators and the second column.
        viewHolder.linesContainerLayout.removeAllViews();
        viewHolder.linesContainerLayout.setVisibility(View.GONE);
        viewHolder.littleAmountTextView.setVisibility(View.GONE);
        viewHolder.lineLinearLayout.setVisibility(View.GONE);
        viewHolder.linesContainerLayout2.setVisibility(View.GONE);
        viewHolder.lineLinearLayout2.setVisibility(View.GONE);

        viewHolder.imageView.setImageResource(R.drawable.icn_t_iconlib_b06_b1);
        viewHolder.title01TextView.setText(R.string.investment_total_value);
        // title01 is given text and then hidden, so its label is not shown for this product.
        viewHolder.title01TextView.setVisibility(View.GONE);

        if (null != trustFund) {
        	TrustFund.TrustFundDetails details = trustFund.getDetails();

            if (null != details) {
                String currency;
                String formattedTotalInvestmentValue;
                String fundEntity;
                Double totalAmount = null;
                Double advanceAmountAvailable = null;
                Double advanceAmountRequested = null;
                Double loanAmountAvailable = null;
                Double loanAmountRequested = null;
                Double totalAvailable = null;
                String lastValueDate;
                
                currency = trustFund.getCurrency();
                fundEntity = details.getDescription();
                // The headline shows the capital amount; getTotalAmount is shown only as the last
                // row.
                totalAmount = details.getCapitalAmount();
                advanceAmountAvailable = details.getAdvanceAmountAvailable();
                advanceAmountRequested = details.getAdvanceAmountRequested();
                loanAmountAvailable= details.getLoanAmountAvailable();
                loanAmountRequested = details.getLoanAmountRequested();                
                totalAvailable = details.getTotalAmount();
                // getLastDateRequest must not return null here. Every '-' in the string becomes
                // '/', and the string is shown as it is rather than parsed as a Date.
                lastValueDate = details.getLastDateRequest().replace("-", "/");
                formattedTotalInvestmentValue = Tools.formatAmount(totalAmount, currency);

                // Fill the views.
                viewHolder.mainTitleTextView.setText(fundEntity);
                viewHolder.amount01TextView.setDecimal(formattedTotalInvestmentValue);

                // Add lines.
                Context context;
                context = view.getContext();
                // Add the lines data.
                addLineAndSetData(context, viewHolder.linesContainerLayout, R.string.valuation_date, lastValueDate);
                addLineAndSetData(context, viewHolder.linesContainerLayout, R.string.advance_available, advanceAmountAvailable, currency);
                addLineAndSetData(context, viewHolder.linesContainerLayout, R.string.advance_requested, advanceAmountRequested, currency);
                addLineAndSetData(context, viewHolder.linesContainerLayout, R.string.loan_available, loanAmountAvailable, currency);
                addLineAndSetData(context, viewHolder.linesContainerLayout, R.string.loan_requested, loanAmountRequested, currency);
                addLineAndSetData(context, viewHolder.linesContainerLayout, R.string.trustfund_detail_total_amount, totalAvailable, currency);
               
            }
             
        }
    }
    
    /**
    * Fills the corresponding views with its data.
    * 
    * @param view View to fill with data
    * @param termInvestment TermInvestment
    */
   public static void setData(View view, TermInvestment termInvestment) {
       ViewHolder viewHolder;

       viewHolder = constructViewHolder(view);

       // Hide or show views.
       viewHolder.imageView.setVisibility(View.VISIBLE);
       viewHolder.imageView.setImageResource(R.drawable.icn_t_iconlib_b02_b1);
       // The icon gets a fixed content description for accessibility.
       viewHolder.imageView.setContentDescription(view.getContext().getString(R.string.investment));
       // The main title, both separators and the second row container are hidden, leaving the
       // amount pairs and the first row list.
       viewHolder.linesContainerLayout.removeAllViews();
       viewHolder.linesContainerLayout.setVisibility(View.GONE);
       viewHolder.linesContainerLayout2.setVisibility(View.GONE);
       viewHolder.lineLinearLayout2.setVisibility(View.GONE);
       viewHolder.mainTitleTextView.setVisibility(View.GONE);
       viewHolder.lineLinearLayout.setVisibility(View.GONE);

       viewHolder.title01TextView.setText(R.string.investment_total_value);

       if (null != termInvestment) {
    	   TermInvestment.TermInvestmentDetails details = termInvestment.getDetails();

           if (null != details) {
               String currency;
               String formattedTotalInvestmentValue;
               Double totalInvestmentValue = null;
               BankAccount account = null;
               Double liquidativeValue = null;
               Date liquidativeDate = null;
               
               currency = termInvestment.getCurrency();
               // Double.valueOf converts the details amount into the Double that
               // Tools.formatAmount takes.
               totalInvestmentValue = Double.valueOf(termInvestment.getDetails().getAmount());
               account = details.getAccountNumber();
               liquidativeValue = details.getLiquidValue();
               liquidativeDate = details.getLiquidValueDate();
               formattedTotalInvestmentValue = Tools.formatAmount(totalInvestmentValue, currency);
                              
               viewHolder.amount01TextView.setDecimal(formattedTotalInvestmentValue);
               
               // Of the overloads here, only this one fills and shows the second title/amount
               // pair, using the expiration date formatted by Tools.formatExpirationDate.
               viewHolder.title02TextView.setText(R.string.date_expiration_investment);
               viewHolder.amount02TextView.setText(Tools.formatExpirationDate(termInvestment.getDateExpiration()));
               viewHolder.title02TextView.setVisibility(View.VISIBLE);
               viewHolder.amount02TextView.setVisibility(View.VISIBLE);
               
           // Add lines.
           Context context;

           context = view.getContext();
           // Add the lines data.
           addLineAndSetData(context, viewHolder.linesContainerLayout, R.string.liquidative_value,
                             liquidativeValue, currency);
           addLineAndSetData(context, viewHolder.linesContainerLayout, R.string.valuation_date,
                             liquidativeDate);
           // The account name, term and emission date go through the String overload, so each row
           // is dropped when its text is null or empty. The last two amounts use the
           // currency-formatting overload.
           addLineAndSetData(context, viewHolder.linesContainerLayout, R.string.account_investment,
                   BankAccountUtils.getFriendlyName(account));
           addLineAndSetData(context, viewHolder.linesContainerLayout, R.string.plazo_investment,
                   termInvestment.getDetails().getDesplazo());
           addLineAndSetData(context, viewHolder.linesContainerLayout, R.string.date_emision_investment,
                   termInvestment.getDetails().getDateEmision());
           addLineAndSetData(context, viewHolder.linesContainerLayout, R.string.amound_dev_investment,
                   details.getMonDeven(), currency);
           addLineAndSetData(context, viewHolder.linesContainerLayout, R.string.amound_pag_investment,
                   details.getAmountPag(), currency);
           }           
       }
   }
    
    /**
     * Fills the corresponding views with its data.
     * 
     * @param view View to fill with data
     * @param mutualFund MutualFund
     */
    public static void setData(View view, MutualFund mutualFund) {
        ViewHolder viewHolder;

        viewHolder = constructViewHolder(view);

        // Hide or show views.
        viewHolder.imageView.setVisibility(View.VISIBLE);
        viewHolder.imageView.setImageResource(R.drawable.icn_t_iconlib_b05_b1_xl);
        // The content description comes from the model, or is cleared when mutualFund is null.
        viewHolder.imageView.setContentDescription(null != mutualFund ? mutualFund.getContentDescription() : null);
        viewHolder.linesContainerLayout.removeAllViews();
        viewHolder.linesContainerLayout.setVisibility(View.GONE);
        // The main title, second column, little amount with its title, and both separators are
        // hidden, so only the headline amount and the rows are visible.
        viewHolder.mainTitleTextView.setVisibility(View.GONE);
        viewHolder.linesContainerLayout2.setVisibility(View.GONE);
        viewHolder.lineLinearLayout2.setVisibility(View.GONE);
        viewHolder.littleAmountTextView.setVisibility(View.GONE);
        viewHolder.littleAmountTitleTextView.setVisibility(View.GONE);
        viewHolder.lineLinearLayout.setVisibility(View.GONE);

        // The headline label is the generic amount string, set even when mutualFund is null.
        viewHolder.title01TextView.setText(R.string.amount);

        if (null != mutualFund) {
              String currency;
              String formattedTotalInvestmentValue;
              String fundEntity;
              String numberActions;
              Double Saldo = null;
              Double stockValue = null;
              Double valueactions = null;

              String maskAccountNumber;
            maskAccountNumber=mutualFund.getContractNumber();
            Saldo = mutualFund.getBalanceAmount();
            // The currency label is fixed rather than read from the model, and it is used for both
            // the balance and the share value.
            currency = "Bs.";
            stockValue = mutualFund.getStockAmount();
            valueactions = mutualFund.getAmountStockValue();
            numberActions=mutualFund.getNumberActions();
              fundEntity = mutualFund.getDescription();
              // The headline amount is the balance amount.
              formattedTotalInvestmentValue = Tools.formatAmount(Saldo, currency);

            viewHolder.amount01TextView.setDecimal(formattedTotalInvestmentValue);
              // Add lines.
              Context context;

              context = view.getContext();
            // The number of shares is already a String, so it goes straight to the String
            // overload. The share value instead uses addLineAndSetDataAction, which formats with
            // Tools.formatAction rather than formatAmount.
            addLineAndSetData(context, viewHolder.linesContainerLayout, R.string.actions, numberActions);
              addLineAndSetDataAction(context, viewHolder.linesContainerLayout, R.string.value_of_the_action, valueactions, currency);

        }
    }
    
    /**
     * Fills the corresponding views with its data.
     * 
     * @param view View to fill with data
     * @param insurance Insurance
     */
    public static void setData(View view, Insurance insurance) {
        ViewHolder viewHolder;

        viewHolder = constructViewHolder(view);

        // Hide or show views.
        viewHolder.imageView.setVisibility(View.VISIBLE);
        viewHolder.imageView.setImageResource(R.drawable.icn_t_iconlib_b19_b1_xl);
        // Only the first separator is hidden; unlike the trust fund and mutual fund overloads, the
        // little amount area is not touched here.
        viewHolder.lineLinearLayout.setVisibility(View.GONE);
        viewHolder.linesContainerLayout.removeAllViews();
        viewHolder.linesContainerLayout.setVisibility(View.GONE);
        // Add the lines data.
        Context context;
        Resources resources;

        context = view.getContext();
        // Resources are read before the null check; if they are null, the title falls back to an
        // empty string.
        resources = view.getResources();

        if (null != insurance) {
            String currency;
            String insuranceType;
            String mainTitle = null;
            Date maturityDate = null;

            currency = insurance.getCurrency();
            insuranceType = insurance.getTypeDescription();

            Insurance.InsuranceDetails details = insurance.getDetails();
            if (null != details) {
                maturityDate = details.getMaturityDate();
                mainTitle = details.getDescription();
            }

            viewHolder.mainTitleTextView.setText(mainTitle);
            viewHolder.title01TextView.setText(null != resources ? resources
                    .getString(R.string.insurance_premium) : "");
            // Uses the two-argument setDecimal with the raw premium and the currency, instead of
            // text preformatted by Tools as the other overloads do.
            viewHolder.amount01TextView.setDecimal(insurance.getPremiumAmount(), currency);
            // Add lines.
            addLineAndSetData(context, viewHolder.linesContainerLayout, R.string.insurance_type,
                              insuranceType);
            // The type row comes first, then the maturity date. A null details object leaves the
            // date null, so at most the type row appears.
            addLineAndSetData(context, viewHolder.linesContainerLayout, R.string.renovation_maturity,
                              maturityDate);
        }
    }

    /**
     * Create a line and add it to view.
     * 
     * @param context Context.
     * @param linearLayout LinearLayout.
     * @param key Line key.
     * @param value Line value.
     * @param currency Currency of the value.
     */
    public static void addLineAndSetData(Context context, LinearLayout linearLayout, int key,
                                            Double value, String currency) {
        // A null amount adds no row and no placeholder. For example, a null requested loan amount
        // in the trust fund overload simply leaves that row out.
        if (null != value) {
            String formattedLineValue;

            formattedLineValue = Tools.formatAmount(value, currency);
            addLineAndSetData(context, linearLayout, key, formattedLineValue);
        }
    }

    /**
     * Create a line with a value formatted as a share value and add it to view.
     * 
     * @param context Context.
     * @param linearLayout LinearLayout.
     * @param key Line key.
     * @param value Line value.
     * @param currency Currency of the value.
     */
    public static void addLineAndSetDataAction(Context context, LinearLayout linearLayout, int key,
                                            Double value, String currency) {
        // Follows the same null rule as the amount overload, but the text comes from
        // Tools.formatAction.
        if (null != value) {
            String formattedLineValue;

            formattedLineValue = Tools.formatAction(value, currency);
            addLineAndSetData(context, linearLayout, key, formattedLineValue);
        }
    }

    /**
     * Create a line and add it to view.
     * 
     * @param context Context.
     * @param linearLayout LinearLayout.
     * @param key Line key.
     * @param value Line value.
     */
    public static void addLineAndSetData(Context context, LinearLayout linearLayout, int key,
                                            Date value) {
        // The date is turned into text by Tools.formatDate; a null date adds nothing.
        if (null != value) {
            String formattedLineValue;

            formattedLineValue = Tools.formatDate(value);
            addLineAndSetData(context, linearLayout, key, formattedLineValue);
        }
    }

    /**
     * Create a line and add it to view.
     * 
     * @param context Context.
     * @param linearLayout LinearLayout.
     * @param key Line key.
     * @param value Line value.
     */
    public static void addLineAndSetData(Context context, LinearLayout linearLayout, int key,
                                            String value) {
        // Every typed overload ends here. A null container, or null or empty text, adds nothing
        // and leaves the container's visibility unchanged. That is why callers can hide the
        // container first and have it shown only once a real row exists.
        if (null != linearLayout && !TextUtils.isEmpty(value)) {
            View line;

            // Show the linesContainerLayout.
            linearLayout.setVisibility(View.VISIBLE);

            // The row is inflated against the container, filled with the label resolved from the
            // key resource and the value, then appended; rows stack in the order of the calls.
            line = Pnl23SummaryLineItem.inflateView(context, linearLayout);
            Pnl23SummaryLineItem.setData(line, key, value);
            linearLayout.addView(line);
        }
    }

    /**
     * Validate if view can be filled with this class methods.
     * 
     * @param view View.
     * @return boolean True if can be filled.
     */
    public static boolean canManageView(View view) {
        // A null view returns false. In the shown code only constructViewHolder stores a
        // ViewHolder as the tag, so this is true for a view that has already been through a
        // setData overload.
        return null != view && view.getTag() instanceof ViewHolder;
    }

    /**
     * Constructs the ViewHolder.
     * 
     * @param view View.
     * @return ViewHolder
     */
    private static ViewHolder constructViewHolder(View view) {
        ViewHolder viewHolder;

        // Reuse path: the holder stored in the tag is returned with no findViewById lookups.
        if (view.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            // On the first call for a view, each child is looked up once and cached. The casts
            // assume item_pnl23 declares these ids with these widget types; a mismatch throws
            // ClassCastException.
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
            viewHolder.mainTitleTextView = (CustomTextView) view.findViewById(R.id.mainTitleTextView);
            viewHolder.title01TextView = (CustomTextView) view.findViewById(R.id.title01TextView);
            viewHolder.amount01TextView = (DecimalTextView) view.findViewById(R.id.amount01TextView);
            viewHolder.title02TextView = (CustomTextView) view.findViewById(R.id.title02TextView);
            viewHolder.amount02TextView = (CustomTextView) view.findViewById(R.id.amount02TextView);
            viewHolder.lineLinearLayout = (LinearLayout) view.findViewById(R.id.lineLinearLayout);
            viewHolder.lineLinearLayout2 = (LinearLayout) view.findViewById(R.id.lineLinearLayout2);
            viewHolder.littleAmountTitleTextView = (CustomTextView) view.findViewById(R.id.littleAmountTitleTextView);
            viewHolder.littleAmountTitleTextView2 = (CustomTextView) view.findViewById(R.id.littleAmountTitleTextView2);            
            viewHolder.littleAmountTextView = (DecimalTextView) view.findViewById(R.id.littleAmountTextView);
            viewHolder.linesContainerLayout = (LinearLayout) view
                    .findViewById(R.id.linesContainerLayout);
            viewHolder.linesContainerLayout2 = (LinearLayout) view
                    .findViewById(R.id.linesContainerLayout2);
            // Set view holder to the view.
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    /**
     * Caches the child views of item_pnl23 in the view's tag. Its fields are package-private and
     * are filled only by constructViewHolder.
     */
    static class ViewHolder {
        ImageView imageView;// Image.
        CustomTextView mainTitleTextView;// Main title.
        CustomTextView title01TextView;// Left amount title.
        /**
         * amount01 and littleAmount are DecimalTextViews filled through setDecimal, while amount02
         * is a plain CustomTextView filled with setText.
         */
        DecimalTextView amount01TextView;// Left amount value.
        CustomTextView title02TextView;// Second amount title.
        CustomTextView amount02TextView;// Second amount value.
        LinearLayout lineLinearLayout;// Decorative line separator.
        LinearLayout lineLinearLayout2;// Decorative line separator 2.
        CustomTextView littleAmountTitleTextView;// Right little amount title.
        CustomTextView littleAmountTitleTextView2;// Right little amount title 2.
        DecimalTextView littleAmountTextView;// Right little amount value.
        /**
         * The two row containers act as day and month columns in the debit card overload; the
         * other overloads add rows only to the first.
         */
        LinearLayout linesContainerLayout;// LinearLayout to add extra lines.
        LinearLayout linesContainerLayout2;// LinearLayout to add extra lines.
    }
}
