package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.notifications.BubbleNotificationsListener;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.components.NotificationBubbleContainerComponent;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Annuity;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CheckBook;
import com.rensatec.buzz.model.Company;
import com.rensatec.buzz.model.Deposit;
import com.rensatec.buzz.model.Euroterm;
import com.rensatec.buzz.model.Fund;
import com.rensatec.buzz.model.Gbp;
import com.rensatec.buzz.model.Insurance;
import com.rensatec.buzz.model.Issp;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.LciUtils;
import com.rensatec.buzz.model.Loan;
import com.rensatec.buzz.model.MutualFund;
import com.rensatec.buzz.model.Notification;
import com.rensatec.buzz.model.PensionPlan;
import com.rensatec.buzz.model.Portfolio;
import com.rensatec.buzz.model.PortfolioAssetsSummary;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.ReverseMortgage;
import com.rensatec.buzz.model.StockAccount;
import com.rensatec.buzz.model.TermInvestment;
import com.rensatec.buzz.model.TrustFund;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.model.utils.CheckBookUtils;
import com.rensatec.buzz.model.utils.CompanyUtils;
import com.rensatec.buzz.model.utils.DepositUtils;
import com.rensatec.buzz.model.utils.FundUtils;
import com.rensatec.buzz.model.utils.InsuranceUtils;
import com.rensatec.buzz.model.utils.LoanUtils;
import com.rensatec.buzz.model.utils.MutualFundUtils;
import com.rensatec.buzz.model.utils.PensionPlanUtils;
import com.rensatec.buzz.model.utils.PortfolioUtils;
import com.rensatec.buzz.model.utils.SavingsInsuranceUtils;
import com.rensatec.buzz.model.utils.StockAccountUtils;
import com.rensatec.buzz.model.utils.TermInvestmentUtils;
import com.rensatec.buzz.model.utils.TrustFundUtils;

import java.util.Vector;

/**
 * Static binder that fills one product row, whatever the product type, into the shared item
 * layouts. Every public method is static and works only on the view passed in. The private
 * constructor keeps the class from being instantiated.
 */
public class ProductItem extends BaseItem {
    /* Item TAG */
    public static final String TAG = "ProductItem";
    private View view;
    private boolean hasClickableStyle;
    private String screenLocation;
    private BubbleNotificationsListener listener;
    TrustFund trustFund;

    private ProductItem() {
    }

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG,
                R.layout.item_product);
    }

    public static View inflateView2(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG,
                R.layout.item_product_2);
    }

    /**
     * Check for notifications
     * as they will be added to the notificationBubbleContainer
     *
     * @param vh                 The view holder
     * @param product            The product
     * @param listener           Notification listener
     */
    private static void checkForNotification(final ProductItemViewHolder vh,
                                             final Product product,
                                             final String screenLocation,
                                             final BubbleNotificationsListener listener) {

        // Without a screen location no product location can be built. In that case the bubble
        // container is not touched at all. All the convenience overloads pass null here, so they
        // never set bubbles.
        if (screenLocation != null) {

            Vector<Notification> notificationsToShow = new Vector<>();
            // The product location is screenLocation + product location + "/" + product id, with
            // no separator inserted after screenLocation. For example, "home/" + "accounts" + "/"
            // + "42" gives "home/accounts/42". A notification location must equal this string
            // exactly to match.
            StringBuilder sb = new StringBuilder(screenLocation);
            sb.append(product.getLocation());
            sb.append("/");
            sb.append(product.getProductId());
            String productLocation = sb.toString();

            Vector<Notification> productNotifications = product.getNotifications();
            if (productNotifications != null) {
                for (int i = 0 ; i < productNotifications.size() ; i++) {
                    Notification notification = productNotifications.get(i);
                    // Notifications with a null or empty id are ignored, even if one of their
                    // locations matches.
                    if (notification != null && !TextUtils.isEmpty(notification.getId())) {
                        Vector<String> notificationLocations = notification.getLocations();
                        if (notificationLocations != null && notificationLocations.size() > 0) {
                            // Every matching location adds the notification again. A notification
                            // that lists the same location twice is added twice, because the
                            // vector is not deduplicated.
                            for (int j = 0 ; j < notificationLocations.size() ; j++) {
                                String location = notificationLocations.get(j);
                                // Exact, case-sensitive comparison. Null entries in the location
                                // list are skipped.
                                if (location != null && location.equals(productLocation)) {
                                    notificationsToShow.add(notification);
                                }
                            }
                        }
                    }
                }
            }

            // Called even when nothing matched. The container always receives this row's own
            // (possibly empty) set rather than keeping an earlier one.
            vh.notificationBubbleContainer.setNotificationsData(notificationsToShow, listener);

        }
    }

    /**
     * Set Data to the Account item views
     *
     * @param view               The view
     * @param bankAccount        The accounts data
     * @param hasClickableStyle  Boolean indicating if we need to give the row clickable shape
     * @param listener           Notification listener
     */
    public static void setData(View view, BankAccount bankAccount, final String screenLocation, boolean hasClickableStyle, final BubbleNotificationsListener listener) {
        // The holder is not null-checked here. A null view makes constructViewHolder return null,
        // and the next line throws. The same precondition holds for every overload that does not
        // test vh.
        ProductItemViewHolder vh = constructViewHolder(view);

        vh.amountTextView.setVisibility(View.VISIBLE);
        vh.amountTextView.setDecimal(BankAccountUtils.getFormattedAvailableBalance(bankAccount));
        vh.titleTextView.setText(BankAccountUtils.getFriendlyName(bankAccount));

        Context context = view.getContext();
        setClickableStyle(vh, context, hasClickableStyle);

        // Set remaining views data and visibility
        if (vh.subtitle1TextView != null) {
            // Guarded because the subtitle id may be absent from the inflated layout variant.
            vh.subtitle1TextView.setVisibility(View.VISIBLE);
            vh.subtitle1TextView.setText(R.string.available);
        }

        // Notifications are applied last, after text and style, and only bubble content depends on
        // screenLocation.
        checkForNotification(vh, bankAccount, screenLocation, listener);
    }

    /**
     * Convenience overload with no screen location and no listener, so no notification bubbles are
     * set.
     */
    public static void setData(View view, BankAccount bankAccount, boolean hasClickableStyle) {
        setData(view, bankAccount, null, hasClickableStyle, null);
    }

    /**
     * Defaults the row to the clickable style.
     */
    public static void setData(View view, BankAccount bankAccount) {
        setData(view, bankAccount, true);
    }

    /**
     * Set Data to the Card item views
     *
     * @param view              The view
     * @param card              The card data
     * @param hasClickableStyle Boolean indicating if we need to give the row clickable shape
     * @param notificationListener Notification listener for bubble rendering
     */
    public static void setData(View view, Card card, final String screenLocation, boolean hasClickableStyle, Bitmap cardBitmap, final BubbleNotificationsListener notificationListener) {
        // Tolerates a null view: vh is null and nothing is bound. A null card still sets the title
        // from CardUtils.getFriendlyName(null) but skips amounts, image and notifications.
        ProductItemViewHolder vh = constructViewHolder(view);

        if (vh != null) {
            vh.titleTextView.setText(CardUtils.getFriendlyName(card));

            Context context = view.getContext();

            setClickableStyle(vh, context, hasClickableStyle);

            if (card != null) {
                Double disposedBalance = card.getDisposedBalance();
                Double availableBalance = card.getAvailableBalance();
                String currency = card.getCurrency();

                // The checks run in order: credit, then prepaid, then debit. A card matching more
                // than one is rendered by the first match. Credit cards show the disposed balance,
                // prepaid cards show the available balance.
                if (CardUtils.isCredit(card)) {
                    vh.amountTextView.setVisibility(View.VISIBLE);
                    vh.amountTextView.setDecimal(Tools.formatAmount(disposedBalance, currency));

                    vh.subtitle1TextView.setVisibility(View.VISIBLE);
                    vh.subtitle1TextView.setText(R.string.disposed);
                } else if (CardUtils.isPrepaid(card)) {
                    vh.amountTextView.setVisibility(View.VISIBLE);
                    vh.amountTextView.setDecimal(Tools.formatAmount(availableBalance, currency));

                    vh.subtitle1TextView.setVisibility(View.VISIBLE);
                    vh.subtitle1TextView.setText(R.string.available);
                } else if (CardUtils.isDebit(card)) {
                    // Debit cards show only the title, with both amount and subtitle hidden.
                    vh.amountTextView.setVisibility(View.GONE);
                    vh.subtitle1TextView.setVisibility(View.GONE);
                } else {
                    // Cards of no known kind hide the amount and show the inactive label.
                    vh.amountTextView.setVisibility(View.GONE);
                    vh.subtitle1TextView.setVisibility(View.VISIBLE);
                    vh.subtitle1TextView.setText(R.string.inactive);
                }

                // Runs after the kind branch and overrides its amount and subtitle, so a virtual
                // card always shows the disposed balance under the available label. getTypeCode()
                // is dereferenced directly, so a card without a type code throws here.
                if (card.getTypeCode().equals(Card.CardType.VIRTUAL)) {
                    vh.amountTextView.setVisibility(View.VISIBLE);
                    vh.amountTextView.setDecimal(Tools.formatAmount(disposedBalance, currency));

                    vh.subtitle1TextView.setVisibility(View.VISIBLE);
                    vh.subtitle1TextView.setText(R.string.available);
                }

                // The image and status overlays appear only when a bitmap is given. Without one
                // they stay hidden by initialize().
                if (cardBitmap != null) {
                    vh.imageView.setVisibility(View.VISIBLE);
                    vh.imageView.setImageBitmap(cardBitmap);

                    // The drawable is read after setImageBitmap, so the tint below applies to the
                    // drawable that now shows this card.
                    Drawable drawable = vh.imageView.getDrawable();
                    Card.CardStatusCode cardStatus = card.getStatusCode();

                    if (Card.CardStatusCode.INACTIVE.equals(cardStatus)) {
                        int color = context.getResources().getColor(R.color.rm3_90);

                        // SRC_ATOP paints the colour only over the image's non-transparent pixels,
                        // which tints the card while keeping its outline.
                        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        if (drawable != null) {
                            drawable.setColorFilter(porterDuffColorFilter);
                        }

                        vh.inactiveViewGroup.setVisibility(View.VISIBLE);
                    } else if (Card.CardStatusCode.LOCKED.equals(cardStatus)) {
                        int color = context.getResources().getColor(R.color.km4_90);

                        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        if (drawable != null) {
                            drawable.setColorFilter(porterDuffColorFilter);
                        }

                        vh.lockedViewGroup.setVisibility(View.VISIBLE);
                    } else if (drawable != null) {
                        drawable.clearColorFilter();
                    }
                }

                // Bubbles are only checked when the card is non-null, since the location is built
                // from the card's own id and location.
                checkForNotification(vh, card, screenLocation, notificationListener);
            }
        }
    }

    /**
     * Set Data to the Card item views
     *
     * @param view              The view
     * @param card              The card data
     * @param hasClickableStyle Boolean indicating if we need to give the row clickable shape
     * @param notificationListener Notification listener for bubble rendering
     */
    public static void setData(View view, Lci card, final String screenLocation, boolean hasClickableStyle, Bitmap cardBitmap, final BubbleNotificationsListener notificationListener) {
        // Same flow as the Card overload, using LciUtils and the Lci enums. A null view or null
        // Lci is handled the same way.
        ProductItemViewHolder vh = constructViewHolder(view);

        if (vh != null) {
            vh.titleTextView.setText(LciUtils.getFriendlyName(card));

            Context context = view.getContext();

            setClickableStyle(vh, context, hasClickableStyle);

            if (card != null) {
                Double disposedBalance = card.getDisposedBalance();
                Double availableBalance = card.getAvailableBalance();
                String currency = card.getCurrency();

                // Credit shows the disposed balance here, labelled with R.string.available.
                if (LciUtils.isCredit(card)) {
                    vh.amountTextView.setVisibility(View.VISIBLE);
                    vh.amountTextView.setDecimal(Tools.formatAmount(disposedBalance, currency));

                    vh.subtitle1TextView.setVisibility(View.VISIBLE);
                    vh.subtitle1TextView.setText(R.string.available);
                } else if (LciUtils.isPrepaid(card)) {
                    vh.amountTextView.setVisibility(View.VISIBLE);
                    vh.amountTextView.setDecimal(Tools.formatAmount(availableBalance, currency));

                    vh.subtitle1TextView.setVisibility(View.VISIBLE);
                    vh.subtitle1TextView.setText(R.string.available);
                } else if (LciUtils.isDebit(card)) {
                    vh.amountTextView.setVisibility(View.GONE);
                    vh.subtitle1TextView.setVisibility(View.GONE);
                } else {
                    vh.amountTextView.setVisibility(View.GONE);
                    vh.subtitle1TextView.setText(R.string.inactive);
                }

                // As for cards, this runs after the kind branch and wins over it. getTypeCode()
                // must not be null.
                if (card.getTypeCode().equals(Lci.CardType.VIRTUAL)) {
                    vh.amountTextView.setVisibility(View.VISIBLE);
                    vh.amountTextView.setDecimal(Tools.formatAmount(disposedBalance, currency));

                    vh.subtitle1TextView.setVisibility(View.VISIBLE);
                    vh.subtitle1TextView.setText(R.string.available);
                }

                if (cardBitmap != null) {
                    vh.imageView.setVisibility(View.VISIBLE);
                    vh.imageView.setImageBitmap(cardBitmap);

                    Drawable drawable = vh.imageView.getDrawable();
                    Lci.CardStatusCode cardStatus = card.getStatusCode();

                    if (Lci.CardStatusCode.INACTIVE.equals(cardStatus)) {
                        int color = context.getResources().getColor(R.color.rm3_90);

                        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        if (drawable != null) {
                            drawable.setColorFilter(porterDuffColorFilter);
                        }

                        vh.inactiveViewGroup.setVisibility(View.VISIBLE);
                    } else if (Lci.CardStatusCode.LOCKED.equals(cardStatus)) {
                        int color = context.getResources().getColor(R.color.km4_90);

                        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        if (drawable != null) {
                            drawable.setColorFilter(porterDuffColorFilter);
                        }

                        vh.lockedViewGroup.setVisibility(View.VISIBLE);
                    } else if (drawable != null) {
                        drawable.clearColorFilter();
                    }
                }

                checkForNotification(vh, card, screenLocation, notificationListener);
            }
        }
    }

    /**
     * Set Data to the Card item views
     *
     * @param view     The view
     * @param card     The card data
     */
    public static void setData(View view, Card card, final View.OnClickListener onClickListener) {
        // Due-date variant of the card row. It sets no amount, no clickable style and no bubbles.
        // The image stays hidden because initialize() already ran.
        ProductItemViewHolder vh = constructViewHolder(view);

        if (vh != null) {
            vh.titleTextView.setText(CardUtils.getFriendlyName(card));

            Context context = view.getContext();

            if (card != null) {
                vh.subtitle1TextView.setVisibility(View.VISIBLE);

                // The day count is passed as the format argument of R.string.message_cards_due.
                String dueText = context.getString(R.string.message_cards_due, card.getDiasPorVencer());
                // Only exactly zero switches to the "dued" message. Any other count, negative
                // included, uses the counted message.
                if (card.getDiasPorVencer() == 0) {
                    dueText = context.getString(R.string.message_cards_dued);
                }
                vh.subtitle1TextView.setText(dueText);

                // The card is put in the container's tag so the click listener can read the
                // clicked product back with getTag().
                vh.containerLayout.setOnClickListener(onClickListener);
                vh.containerLayout.setTag(card);
            }
        }
    }

    /**
     * Set Data to the Lci item views
     *
     * @param view     The view
     * @param card     The card data
     */
    public static void setData(View view, Lci card, final View.OnClickListener onClickListener) {
        // Due-date variant for Lci. It behaves exactly like the Card version above.
        ProductItemViewHolder vh = constructViewHolder(view);

        if (vh != null) {
            vh.titleTextView.setText(LciUtils.getFriendlyName(card));

            Context context = view.getContext();

            if (card != null) {
                vh.subtitle1TextView.setVisibility(View.VISIBLE);

                String dueText = context.getString(R.string.message_cards_due, card.getDiasPorVencer());
                if (card.getDiasPorVencer() == 0) {
                    dueText = context.getString(R.string.message_cards_dued);
                }
                vh.subtitle1TextView.setText(dueText);

                vh.containerLayout.setOnClickListener(onClickListener);
                vh.containerLayout.setTag(card);
            }
        }
    }

    /**
     * No screen location and no listener, so no bubbles are set.
     */
    public static void setData(View view, Card card, boolean hasClickableStyle, Bitmap cardBitmap) {
        setData(view, card, null, hasClickableStyle, cardBitmap, null);
    }

    public static void setData(View view, Lci card, boolean hasClickableStyle, Bitmap cardBitmap) {
        setData(view, card, null, hasClickableStyle, cardBitmap, null);
    }

    /**
     * No bitmap, so the card image and status overlays stay hidden.
     */
    public static void setData(View view, Card card, boolean hasClickableStyle) {
        setData(view, card, null, hasClickableStyle, null, null);
    }

    /**
     * Set Data to the Loans item views
     *
     * @param view              The view
     * @param loan              The loans data
     * @param hasClickableStyle Boolean indicating if we need to give the row clickable shape
     */
    public static void setData(View view, Loan loan, final String screenLocation, boolean hasClickableStyle, final BubbleNotificationsListener listener) {
        // A null loan still renders a row. Balance and currency are then null and are handed as
        // null to Tools.formatAmount.
        ProductItemViewHolder vh = constructViewHolder(view);

        String currency = loan != null ? loan.getCurrency() : null;
        Double balance = loan != null ? loan.getBalanceAmount() : null;
        vh.amountTextView.setVisibility(View.VISIBLE);
        vh.amountTextView.setDecimal(Tools.formatAmount(balance, currency));
        vh.titleTextView.setText(LoanUtils.getFriendlyName(loan));

        Context context = view.getContext();

        setClickableStyle(vh, context, hasClickableStyle);

        // Set remaining views data and visibility
        vh.subtitle1TextView.setVisibility(View.VISIBLE);
        vh.subtitle1TextView.setText(R.string.pending);

        // The subtitle is always the pending label, whatever the balance.
        checkForNotification(vh, loan, screenLocation, listener);
    }

    public static void setData(View view, Loan loan, boolean hasClickableStyle) {
        setData(view, loan, null, hasClickableStyle, null);
    }

    public static void setData(View view, Loan loan) {
        setData(view, loan, true);
    }

    /**
     * Set Data to the Stock Account item views
     *
     * @param view              The view
     * @param stockAccount      The Stock Account data
     * @param hasClickableStyle Boolean indicating if we need to give the row clickable shape
     */
    public static void setData(View view, StockAccount stockAccount, final String screenLocation, boolean hasClickableStyle, final BubbleNotificationsListener listener) {
        // The amount is formatted by DecimalTextView.setDecimal(balance, currency) rather than by
        // Tools.formatAmount. The same holds for the other product overloads below that pass two
        // arguments.
        ProductItemViewHolder vh = constructViewHolder(view);

        Double balance = stockAccount != null ? stockAccount.getCurrentBalance() : null;
        String currency = stockAccount != null ? stockAccount.getCurrency() : null;
        vh.amountTextView.setVisibility(View.VISIBLE);
        vh.amountTextView.setDecimal(balance, currency);
        vh.titleTextView.setText(StockAccountUtils.getFriendlyName(stockAccount));

        Context context = view.getContext();

        setClickableStyle(vh, context, hasClickableStyle);

        vh.subtitle1TextView.setVisibility(View.VISIBLE);
        vh.subtitle1TextView.setText(R.string.valuation);

        checkForNotification(vh, stockAccount, screenLocation, listener);
    }

    public static void setData(View view, StockAccount stockAccount, boolean hasClickableStyle) {
        setData(view, stockAccount, null, hasClickableStyle, null);
    }

    public static void setData(View view, StockAccount stockAccount) {
        setData(view, stockAccount, true);
    }

    /**
     * Set Data to the Portfolio item views
     *
     * @param view              The view
     * @param portfolio         The portfolio object data
     * @param hasClickableStyle Boolean indicating if we need to give the row clickable shape
     */
    public static void setData(View view, Portfolio portfolio, final String screenLocation, boolean hasClickableStyle, final BubbleNotificationsListener listener) {
        ProductItemViewHolder vh = constructViewHolder(view);

        Double balance = portfolio != null ? portfolio.getEquity() : null;
        String currency = portfolio != null ? portfolio.getCurrency() : null;
        vh.amountTextView.setVisibility(View.VISIBLE);
        vh.amountTextView.setDecimal(balance, currency);
        vh.titleTextView.setText(PortfolioUtils.getFriendlyName(portfolio));

        Context context = view.getContext();

        setClickableStyle(vh, context, hasClickableStyle);

        vh.subtitle1TextView.setVisibility(View.VISIBLE);
        vh.subtitle1TextView.setText(R.string.valuation);

        checkForNotification(vh, portfolio, screenLocation, listener);
    }

    public static void setData(View view, Portfolio portfolio, boolean hasClickableStyle) {
        setData(view, portfolio, null, hasClickableStyle, null);
    }

    public static void setData(View view, Portfolio portfolio) {
        setData(view, portfolio, true);
    }

    /**
     * Set Data to the Portfolio assets summary item views
     *
     * @param view              The view
     * @param assetSummary      The assets summary object data
     * @param hasClickableStyle Boolean indicating if we need to give the row clickable shape
     */
    public static void setData(View view, PortfolioAssetsSummary assetSummary, final String screenLocation, boolean hasClickableStyle, final BubbleNotificationsListener listener) {
        // This overload never calls checkForNotification, so screenLocation and listener have no
        // effect here.
        ProductItemViewHolder vh = constructViewHolder(view);

        String title = assetSummary != null ? assetSummary.getName() : null;
        Double balance = assetSummary != null ? assetSummary.getAmount() : null;
        Double rate = assetSummary != null ? assetSummary.getPercent() : null;

        // The currency is the main currency literal, not one read from the summary. Every summary
        // row is shown in that currency.
        String currency = Tools.getMainCurrencyLiteral();
        vh.amountTextView.setVisibility(View.VISIBLE);
        vh.amountTextView.setDecimal(Tools.formatAmount(balance, currency));

        Context context = view.getContext();

        // R.string.patrimony is used as a String.format pattern, so it must hold one placeholder
        // for the formatted rate.
        String subtitlePr = String.format(context.getString(R.string.patrimony), Tools.formatRate(rate, 1));
        vh.subtitle1TextView.setText(subtitlePr);

        vh.titleTextView.setText(title);

        // The clickable style is applied after the title text. It only changes the title colour
        // and the container's focusability, not the text.
        setClickableStyle(vh, context, hasClickableStyle);
        vh.subtitle1TextView.setVisibility(View.VISIBLE);
    }

    public static void setData(View view, PortfolioAssetsSummary assetSummary, boolean hasClickableStyle) {
        setData(view, assetSummary, null, hasClickableStyle, null);
    }

    public static void setData(View view, PortfolioAssetsSummary assetSummary) {
        setData(view, assetSummary, true);
    }

    /**
     * Set Data to the Company item views
     *
     * @param view              The view
     * @param company           The company object data
     * @param hasClickableStyle Boolean indicating if we need to give the row clickable shape
     * @param listener          notification bubble listener
     */
    public static void setData(View view, Company company, final String screenLocation, boolean hasClickableStyle, final BubbleNotificationsListener listener) {
        ProductItemViewHolder vh = constructViewHolder(view);

        Double balance = company != null ? company.getEquity() : null;
        String currency = company != null ? company.getCurrency() : null;
        vh.amountTextView.setVisibility(View.VISIBLE);
        vh.amountTextView.setDecimal(balance, currency);
        vh.titleTextView.setText(CompanyUtils.getFriendlyName(company));

        Context context = view.getContext();

        setClickableStyle(vh, context, hasClickableStyle);

        vh.subtitle1TextView.setVisibility(View.VISIBLE);
        vh.subtitle1TextView.setText(R.string.valuation);

        checkForNotification(vh, company, screenLocation, listener);
    }

    /**
     * Company overload that keeps bubbles but fixes the clickable style to true.
     */
    public static void setData(View view, Company company, final String screenLocation, BubbleNotificationsListener listener) {
        setData(view, company, screenLocation, true, listener);
    }

    public static void setData(View view, Company company, boolean hasClickableStyle) {
        setData(view, company, null, hasClickableStyle, null);
    }

    public static void setData(View view, Company company) {
        setData(view, company, true);
    }

    /**
     * Set Data to the Deposit item views
     *
     * @param view              The view
     * @param deposit           The deposit object data
     * @param hasClickableStyle Boolean indicating if we need to give the row clickable shape
     */
    public static void setData(View view, Deposit deposit, final String screenLocation, boolean hasClickableStyle, final BubbleNotificationsListener listener) {
        ProductItemViewHolder vh = constructViewHolder(view);

        Double balance = deposit != null ? deposit.getCurrentBalance() : null;
        String currency = deposit != null ? deposit.getCurrency() : null;
        vh.amountTextView.setVisibility(View.VISIBLE);
        vh.amountTextView.setDecimal(balance, currency);
        vh.titleTextView.setText(DepositUtils.getFriendlyName(deposit));

        Context context = view.getContext();

        setClickableStyle(vh, context, hasClickableStyle);

        vh.subtitle1TextView.setVisibility(View.VISIBLE);
        vh.subtitle1TextView.setText(R.string.amount);

        checkForNotification(vh, deposit, screenLocation, listener);
    }

    public static void setData(View view, Deposit deposit, boolean hasClickableStyle) {
        setData(view, deposit, null, hasClickableStyle, null);
    }

    public static void setData(View view, Deposit deposit) {
        setData(view, deposit, true);
    }

    /**
     * Set Data to the Fund item views
     *
     * @param view              The view
     * @param fund              The fund object data
     * @param hasClickableStyle Boolean indicating if we need to give the row clickable shape
     */
    public static void setData(View view, Fund fund, final String screenLocation, boolean hasClickableStyle, final BubbleNotificationsListener listener) {
        ProductItemViewHolder vh = constructViewHolder(view);

        Double balance = fund != null ? fund.getCurrentBalance() : null;
        String currency = fund != null ? fund.getCurrency() : null;
        vh.amountTextView.setVisibility(View.VISIBLE);
        vh.amountTextView.setDecimal(balance, currency);
        vh.titleTextView.setText(FundUtils.getFriendlyName(fund));

        Context context = view.getContext();

        setClickableStyle(vh, context, hasClickableStyle);

        vh.subtitle1TextView.setVisibility(View.VISIBLE);
        vh.subtitle1TextView.setText(R.string.valuation);

        checkForNotification(vh, fund, screenLocation, listener);
    }

    public static void setData(View view, Fund fund, boolean hasClickableStyle) {
        setData(view, fund, null, hasClickableStyle, null);
    }

    public static void setData(View view, Fund fund) {
        setData(view, fund, true);
    }

    /**
     * Set Data to the PensionPlan item views
     *
     * @param view              The view
     * @param pensionPlan       The pension plan object data
     * @param hasClickableStyle Boolean indicating if we need to give the row clickable shape
     */
    public static void setData(View view, PensionPlan pensionPlan, final String screenLocation, boolean hasClickableStyle, final BubbleNotificationsListener listener) {
        ProductItemViewHolder vh = constructViewHolder(view);

        Double balance = pensionPlan != null ? pensionPlan.getConsolidatedRights() : null;
        String currency = pensionPlan != null ? pensionPlan.getCurrency() : null;
        vh.amountTextView.setVisibility(View.VISIBLE);
        vh.amountTextView.setDecimal(balance, currency);
        vh.titleTextView.setText(PensionPlanUtils.getFriendlyName(pensionPlan));

        Context context = view.getContext();

        setClickableStyle(vh, context, hasClickableStyle);

        vh.subtitle1TextView.setVisibility(View.VISIBLE);
        vh.subtitle1TextView.setText(R.string.rights);

        checkForNotification(vh, pensionPlan, screenLocation, listener);
    }

    public static void setData(View view, PensionPlan pensionPlan, boolean hasClickableStyle) {
        setData(view, pensionPlan, null, hasClickableStyle, null);
    }

    public static void setData(View view, PensionPlan pensionPlan) {
        setData(view, pensionPlan, true);
    }

    /**
     * Set Data to the Issp item views
     *
     * @param view              The view
     * @param issp              The savings insurance object data
     * @param hasClickableStyle Boolean indicating if we need to give the row clickable shape
     */
    public static void setData(View view, Issp issp, final String screenLocation, boolean hasClickableStyle, final BubbleNotificationsListener listener) {
        ProductItemViewHolder vh = constructViewHolder(view);

        Double balance = issp != null ? issp.getAccumulatedSavings() : null;
        String currency = issp != null ? issp.getCurrency() : null;
        vh.amountTextView.setVisibility(View.VISIBLE);
        vh.amountTextView.setDecimal(balance, currency);
        vh.titleTextView.setText(SavingsInsuranceUtils.getFriendlyName(issp));

        Context context = view.getContext();

        setClickableStyle(vh, context, hasClickableStyle);

        vh.subtitle1TextView.setVisibility(View.VISIBLE);
        vh.subtitle1TextView.setText(R.string.savings_accumulated);

        checkForNotification(vh, issp, screenLocation, listener);
    }

    public static void setData(View view, Issp issp, boolean hasClickableStyle) {
        setData(view, issp, null, hasClickableStyle, null);
    }

    public static void setData(View view, Issp issp) {
        setData(view, issp, true);
    }

    /**
     * Set Data to the Gbp item views
     *
     * @param view              The view
     * @param gbp               The savings insurance object data
     * @param hasClickableStyle Boolean indicating if we need to give the row clickable shape
     */
    public static void setData(View view, Gbp gbp, final String screenLocation, boolean hasClickableStyle, final BubbleNotificationsListener listener) {
        ProductItemViewHolder vh = constructViewHolder(view);

        Double balance = gbp != null ? gbp.getAccumulatedSavings() : null;
        String currency = gbp != null ? gbp.getCurrency() : null;
        vh.amountTextView.setVisibility(View.VISIBLE);
        vh.amountTextView.setDecimal(balance, currency);
        vh.titleTextView.setText(SavingsInsuranceUtils.getFriendlyName(gbp));

        Context context = view.getContext();

        setClickableStyle(vh, context, hasClickableStyle);

        vh.subtitle1TextView.setVisibility(View.VISIBLE);
        vh.subtitle1TextView.setText(R.string.savings_accumulated);

        checkForNotification(vh, gbp, screenLocation, listener);
    }

    public static void setData(View view, Gbp gbp, boolean hasClickableStyle) {
        setData(view, gbp, null, hasClickableStyle, null);
    }

    public static void setData(View view, Gbp gbp) {
        setData(view, gbp, true);
    }

    /**
     * Set Data to the Euroterm item views
     *
     * @param view              The view
     * @param euroterm          The savings insurance object data
     * @param hasClickableStyle Boolean indicating if we need to give the row clickable shape
     */
    public static void setData(View view, Euroterm euroterm, final String screenLocation, boolean hasClickableStyle, final BubbleNotificationsListener listener) {
        ProductItemViewHolder vh = constructViewHolder(view);

        Double balance = euroterm != null ? euroterm.getPremiumInvested() : null;
        String currency = euroterm != null ? euroterm.getCurrency() : null;
        vh.amountTextView.setVisibility(View.VISIBLE);
        vh.amountTextView.setDecimal(balance, currency);
        vh.titleTextView.setText(SavingsInsuranceUtils.getFriendlyName(euroterm));

        Context context = view.getContext();

        setClickableStyle(vh, context, hasClickableStyle);

        vh.subtitle1TextView.setVisibility(View.VISIBLE);
        vh.subtitle1TextView.setText(R.string.insurance_premium);

        checkForNotification(vh, euroterm, screenLocation, listener);
    }

    public static void setData(View view, Euroterm euroterm, boolean hasClickableStyle) {
        setData(view, euroterm, null, hasClickableStyle, null);
    }

    public static void setData(View view, Euroterm euroterm) {
        setData(view, euroterm, true);
    }

    /**
     * Set Data to the Annuity item views
     *
     * @param view              The view
     * @param annuity           The savings insurance object data
     * @param hasClickableStyle Boolean indicating if we need to give the row clickable shape
     */
    public static void setData(View view, Annuity annuity, final String screenLocation, boolean hasClickableStyle, final BubbleNotificationsListener listener) {
        ProductItemViewHolder vh = constructViewHolder(view);

        Double balance = annuity != null ? annuity.getPremiumInvested() : null;
        String currency = annuity != null ? annuity.getCurrency() : null;
        vh.amountTextView.setVisibility(View.VISIBLE);
        vh.amountTextView.setDecimal(balance, currency);
        vh.titleTextView.setText(SavingsInsuranceUtils.getFriendlyName(annuity));

        Context context = view.getContext();

        setClickableStyle(vh, context, hasClickableStyle);

        vh.subtitle1TextView.setVisibility(View.VISIBLE);
        vh.subtitle1TextView.setText(R.string.insurance_premium);

        checkForNotification(vh, annuity, screenLocation, listener);
    }

    public static void setData(View view, Annuity annuity, boolean hasClickableStyle) {
        setData(view, annuity, null, hasClickableStyle, null);
    }

    public static void setData(View view, Annuity annuity) {
        setData(view, annuity, true);
    }

    /**
     * Set Data to the ReverseMortgage item views
     *
     * @param view              The view
     * @param reverseMortgage   The savings insurance object data
     * @param hasClickableStyle Boolean indicating if we need to give the row clickable shape
     */
    public static void setData(View view, ReverseMortgage reverseMortgage, final String screenLocation, boolean hasClickableStyle, final BubbleNotificationsListener listener) {
        ProductItemViewHolder vh = constructViewHolder(view);

        Double balance = reverseMortgage != null ? reverseMortgage.getInsurancePremium() : null;
        String currency = reverseMortgage != null ? reverseMortgage.getCurrency() : null;
        vh.amountTextView.setVisibility(View.VISIBLE);
        vh.amountTextView.setDecimal(balance, currency);
        vh.titleTextView.setText(SavingsInsuranceUtils.getFriendlyName(reverseMortgage));

        Context context = view.getContext();

        setClickableStyle(vh, context, hasClickableStyle);

        vh.subtitle1TextView.setVisibility(View.VISIBLE);
        vh.subtitle1TextView.setText(R.string.valuation);

        checkForNotification(vh, reverseMortgage, screenLocation, listener);
    }

    public static void setData(View view, ReverseMortgage reverseMortgage, boolean hasClickableStyle) {
        setData(view, reverseMortgage, null, hasClickableStyle, null);
    }

    public static void setData(View view, ReverseMortgage reverseMortgage) {
        setData(view, reverseMortgage, true);
    }

    /**
     * Set Data to the Insurance item views
     *
     * @param view              The view
     * @param insurance         The Insurance object data
     * @param hasClickableStyle Boolean indicating if we need to give the row clickable shape
     */
    public static void setData(View view, Insurance insurance, final String screenLocation, boolean hasClickableStyle, final BubbleNotificationsListener listener) {
        ProductItemViewHolder vh = constructViewHolder(view);

        Double balance = insurance != null ? insurance.getPremiumAmount() : null;
        String currency = insurance != null ? insurance.getCurrency() : null;

        vh.titleTextView.setText(InsuranceUtils.getFriendlyName(insurance));

        Context context = view.getContext();

        setClickableStyle(vh, context, hasClickableStyle);

        vh.amountTextView.setVisibility(View.VISIBLE);
        vh.amountTextView.setDecimal(Tools.formatAmount(balance, currency));
        vh.subtitle1TextView.setVisibility(View.VISIBLE);
        vh.subtitle1TextView.setText(R.string.insurance_premium);

        checkForNotification(vh, insurance, screenLocation, listener);
    }

    public static void setData(View view, Insurance insurance, boolean hasClickableStyle) {
        setData(view, insurance, null, hasClickableStyle, null);
    }

    public static void setData(View view, Insurance insurance) {
        setData(view, insurance, true);
    }

    /**
     * Set Data to the MutualFund item views
     *
     * @param view              The view
     * @param mutualFund        The Mutual Fund object data
     * @param hasClickableStyle Boolean indicating if we need to give the row clickable shape
     */
    public static void setData(View view, MutualFund mutualFund, final String screenLocation, boolean hasClickableStyle, final BubbleNotificationsListener listener) {
        // No checkForNotification call, so screenLocation and listener are not used for mutual
        // funds.
        ProductItemViewHolder vh = constructViewHolder(view);

        Double balance = mutualFund != null ? mutualFund.getBalanceAmount() : null;
        String currency = mutualFund != null ? mutualFund.getCurrency() : null;

        vh.amountTextView.setVisibility(View.VISIBLE);
        vh.amountTextView.setDecimal(balance, currency);
        vh.titleTextView.setText(MutualFundUtils.getFriendlyName(mutualFund));

        Context context = view.getContext();

        setClickableStyle(vh, context, hasClickableStyle);

        vh.subtitle1TextView.setVisibility(View.VISIBLE);
        vh.subtitle1TextView.setText(R.string.valuation);
    }

    public static void setData(View view, MutualFund mutualFund, boolean hasClickableStyle) {
        setData(view, mutualFund, null, hasClickableStyle, null);
    }

    public static void setData(View view, MutualFund mutualFund) {
        setData(view, mutualFund, true);
    }

    /**
     * Set Data to the CheckBook item views
     *
     * @param view              The view
     * @param checkBook         The checkbook object data
     * @param hasClickableStyle Boolean indicating if we need to give the row clickable shape
     */
    public static void setData(View view, CheckBook checkBook, boolean hasClickableStyle) {
        setData(view, checkBook, null, hasClickableStyle, null);
    }

    /**
     * Check book rows show only the title. Amount and subtitle are hidden, and no notifications
     * are checked.
     */
    public static void setData(View view, CheckBook checkBook, final String screenLocation, boolean hasClickableStyle, final BubbleNotificationsListener listener) {
        ProductItemViewHolder vh = constructViewHolder(view);

        vh.amountTextView.setVisibility(View.GONE);
        vh.titleTextView.setText(CheckBookUtils.getFriendlyName(checkBook));

        Context context = view.getContext();

        setClickableStyle(vh, context, hasClickableStyle);

        if (vh.subtitle1TextView != null) {
            vh.subtitle1TextView.setVisibility(View.GONE);
            // The label is set while hidden, so making the subtitle visible later shows the
            // valuation text.
            vh.subtitle1TextView.setText(R.string.valuation);
        }
    }

    /**
     * Set Data to the TrustFund item views
     *
     * @param view              The view
     * @param trustFund         The trust fund object data
     * @param hasClickableStyle Boolean indicating if we need to give the row clickable shape
     */
    public static void setData(View view, TrustFund trustFund, boolean hasClickableStyle) {
        setData(view, trustFund, null, hasClickableStyle, null);
    }

    /**
     * Set Data to the TermInvestment item views
     *
     * @param view              The view
     * @param termInvestment    The TermInvestment object data
     * @param hasClickableStyle Boolean indicating if we need to give the row clickable shape
     */
    public static void setData(View view, TermInvestment termInvestment, boolean hasClickableStyle) {
        setData(view, termInvestment, null, hasClickableStyle, null);
    }

    /**
     * Set Data to the TrustFund item views
     *
     * @param view          The view
     * @param trustFund     The trust fund object data
     * @param hasClickableStyle Boolean indicating if we need to give the row clickable shape
     */
    public static void setData(View view, TrustFund trustFund, final String screenLocation, boolean hasClickableStyle, final BubbleNotificationsListener listener) {
        // Trust fund rows show the available balance and never check notifications.
        ProductItemViewHolder vh = constructViewHolder(view);

        Double balance = trustFund != null ? trustFund.getAvailableBalance() : null;
        String currency = trustFund != null ? trustFund.getCurrency() : null;
        vh.amountTextView.setVisibility(View.VISIBLE);
        vh.amountTextView.setDecimal(balance, currency);
        vh.titleTextView.setText(TrustFundUtils.getFriendlyName(trustFund));

        Context context = view.getContext();

        setClickableStyle(vh, context, hasClickableStyle);

        vh.subtitle1TextView.setVisibility(View.VISIBLE);
        vh.subtitle1TextView.setText(R.string.available);
    }

    public static void setData(View view, TrustFund trustFund) {
        setData(view, trustFund, true);
    }

    /**
     * Set Data to the TermInvestment item views
     *
     * @param view          The view
     * @param termInvestment     The TermInvestment object data
     * @param hasClickableStyle Boolean indicating if we need to give the row clickable shape
     */
    public static void setData(View view, TermInvestment termInvestment, final String screenLocation, boolean hasClickableStyle, final BubbleNotificationsListener listener) {
        // Term investment rows show the available balance and never check notifications.
        ProductItemViewHolder vh = constructViewHolder(view);

        Double balance = termInvestment != null ? termInvestment.getAvailableBalance() : null;
        String currency = termInvestment != null ? termInvestment.getCurrency() : null;
        vh.amountTextView.setVisibility(View.VISIBLE);
        vh.amountTextView.setDecimal(balance, currency);
        vh.titleTextView.setText(TermInvestmentUtils.getFriendlyName(termInvestment));

        Context context = view.getContext();

        setClickableStyle(vh, context, hasClickableStyle);

        if (vh.subtitle1TextView != null) {
            vh.subtitle1TextView.setVisibility(View.GONE);
            vh.subtitle1TextView.setText(R.string.valuation);
        }

        // Only these last two calls decide the final state: the subtitle ends visible with the
        // invested label. The guarded block above is overwritten, and this line needs
        // subtitle1TextView to be non-null.
        vh.subtitle1TextView.setVisibility(View.VISIBLE);
        vh.subtitle1TextView.setText(R.string.invested);
    }

    public static void setData(View view, TermInvestment termInvestment) {
        setData(view, termInvestment, true);
    }

    /**
     * True only when the view's tag already holds a ProductItemViewHolder, which
     * constructViewHolder stores there on the first bind. A null view returns false.
     */
    public static boolean canManageView(View v) {
        boolean canManage = false;
        if (v != null) {
            Object tag = v.getTag();
            if (tag instanceof ProductItemViewHolder) {
                canManage = true;
            }
        }
        return canManage;
    }

    /**
     * Create a view holder with the item views
     *
     * @param view The view
     * @return the view holder
     */
    private static ProductItemViewHolder constructViewHolder(View view) {
        // Returns null only for a null view. Any non-null view gets a holder, even one built from
        // another layout, with null fields for the ids it lacks.
        ProductItemViewHolder vh = null;
        if (view != null) {
            Object tag = view.getTag();
            // The holder is cached in the view tag after the first bind, so later binds of the
            // same (recycled) view skip the findViewById lookups.
            if (tag instanceof ProductItemViewHolder) {
                vh = (ProductItemViewHolder) tag;
            } else {
                vh = new ProductItemViewHolder();
                // findViewById returns null for any id missing from the inflated layout. Fields
                // can therefore be null, and only some callers check them (subtitle1TextView,
                // containerLayout, the image and overlay groups).
                vh.imageView = (ImageView) view.findViewById(R.id.imageView);
                vh.inactiveViewGroup = (ViewGroup) view.findViewById(R.id.inactiveViewGroup);
                vh.lockedViewGroup = (ViewGroup) view.findViewById(R.id.lockedViewGroup);
                vh.amountTextView = (DecimalTextView) view.findViewById(R.id.amountTextView);
                vh.titleTextView = (CustomTextView) view.findViewById(R.id.titleTextView);
                vh.subtitle1TextView = (CustomTextView) view.findViewById(R.id.subtitle1TextView);
                vh.containerLayout = (LinearLayout) view.findViewById(R.id.containerLayout);
                vh.notificationBubbleContainer = (NotificationBubbleContainerComponent) view.findViewById(R.id.notificationBubbleContainer);
                // Storing the holder in the tag is what makes canManageView return true for this
                // view afterwards.
                view.setTag(vh);
            }
            // Runs on every bind, for new and reused holders alike. A recycled row therefore
            // starts with the card image and the inactive and locked overlays hidden. Otherwise a
            // row that once showed a locked card would keep its overlay when rebound to another
            // product.
            vh.initialize();
        }
        return vh;
    }

    /**
     * Set the clickable style to the rows according to the hasClickableStyle field
     *
     * @param vh                The view holder
     * @param context           The context
     * @param hasClickableStyle Boolean indicating if we need to give the row clickable shape
     */
    private static void setClickableStyle(ProductItemViewHolder vh, Context context, boolean hasClickableStyle) {
        // A null context makes this a no-op, leaving title colour and focusability as they were.
        if (context != null) {
            Resources resources = context.getResources();
            // Clickable rows get the b1 title colour and a non-focusable container. Non-clickable
            // rows get km1 and a focusable container. titleTextView must not be null on this path.
            if (hasClickableStyle) {
                vh.titleTextView.setTextColor(resources.getColor(R.color.b1));
                if (vh.containerLayout != null) {
                    vh.containerLayout.setFocusable(false);
                }
            } else {
                vh.titleTextView.setTextColor(resources.getColor(R.color.km1));
                if (vh.containerLayout != null) {
                    vh.containerLayout.setFocusable(true);
                }
            }
        }
    }

    /**
     * Static inner class to decouple the view references from the View class
     */
    static class ProductItemViewHolder {
        /**
         * Any of these may be null when the inflated layout has no view with the matching id.
         */
        ImageView imageView;
        ViewGroup inactiveViewGroup;
        ViewGroup lockedViewGroup;
        DecimalTextView amountTextView;
        CustomTextView titleTextView;
        CustomTextView subtitle1TextView;
        LinearLayout containerLayout;
        NotificationBubbleContainerComponent notificationBubbleContainer;

        /**
         * The constructor
         */
        private ProductItemViewHolder() {
        }

        /**
         * The UI initialization
         */
        private void initialize() {
            // Only the image and the two status overlays are reset. Text, amount and subtitle are
            // not reset, so every setData overload must set or hide them itself.
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }

            if (inactiveViewGroup != null) {
                inactiveViewGroup.setVisibility(View.GONE);
            }

            if (lockedViewGroup != null) {
                lockedViewGroup.setVisibility(View.GONE);
            }
        }
    }
}
