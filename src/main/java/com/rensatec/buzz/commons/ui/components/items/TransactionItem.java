/*
 * Fills the rows of a transaction list with the data of one movement: a day and month taken from
 * its date, a description, a sub-description, an amount with its currency, and optional status
 * labels. A caller first gets a row through inflateView, which builds the item_layout_transaction
 * layout under the TAG key. It then passes the row to the setData overload that matches its model
 * type. Each overload finds the child views by id and hides or colours the status labels before
 * filling them, so a view filled more than once does not keep labels from an earlier fill.
 * canManageView tells whether a view carries the TAG of this class.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.CompanyActivity;
import com.rensatec.buzz.model.DepositMovement;
import com.rensatec.buzz.model.FundMovement;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.LciUtils;
import com.rensatec.buzz.model.Loan;
import com.rensatec.buzz.model.MutualFundMovement;
import com.rensatec.buzz.model.PensionPlanMovement;
import com.rensatec.buzz.model.PortfolioActivity;
import com.rensatec.buzz.model.utils.CardUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class that manages the logic to inflate the account component Transaction widget
 */
public class TransactionItem extends BaseItem {

    /**
     * Key passed to the base inflation and compared with the view tag in canManageView, so it ties
     * the rows made here to the check that accepts them.
     */
    public final static String TAG = "TransactionItem";

    /**
     * Only static helpers are offered, so no instance is ever created.
     */
    private TransactionItem() {
    }

    /**
     * Hands the TAG and the transaction row layout to the BaseItem inflation, so each caller gets
     * the same layout and key.
     */
    public static View inflateView(Context context, final ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.item_layout_transaction);
    }

    /**
     * Fills a row from loose values rather than from a model object. A null view makes the call do
     * nothing. A null date shows "--" in both the day and the month field. A null amount leaves
     * the amount view as it was.
     */
    public static void setData(View inflatedView, final SimpleDateFormat sdfDay,
                               final ShortMonthDateFormat sdfMonth, Date date,
                               String description, String subdescription, Double amount,
                               String currency, boolean hasClickableStyle) {

        // Every later step needs the row's children, so a null view is skipped quietly instead of
        // failing.
        if (inflatedView != null) {

            Resources resources = inflatedView.getResources();

            // These casts assume the inflated layout holds these ids with these widget types; a
            // different layout would make the casts or the later calls fail.
            final CustomTextView day = (CustomTextView) inflatedView.findViewById(R.id.dayTextView);
            final CustomTextView month = (CustomTextView) inflatedView.findViewById(R.id.monthTextView);
            final CustomTextView desc = (CustomTextView) inflatedView.findViewById(R.id.descTextView);
            final CustomTextView subDesc = (CustomTextView) inflatedView.findViewById(R.id.subDescTextView);
            final DecimalTextView dec = (DecimalTextView) inflatedView.findViewById(R.id.amountTextView);
            final CustomTextView subAuthorization = (CustomTextView) inflatedView.findViewById(R.id.subAuthorizationTextView);
            final CustomTextView subCustomizablePayment = (CustomTextView) inflatedView.findViewById(R.id.subCustomizablePaymentTextView);
            final CustomTextView subDebitLabel = (CustomTextView) inflatedView.findViewById(R.id.subDebitLabel);

            // Only the non-clickable style changes the description colour to km1; the clickable
            // style keeps the colour the layout gives it.
            if (!hasClickableStyle) {
                desc.setTextColor(resources.getColor(R.color.km1));
            }

            // The three status labels start hidden because this overload has no data that could
            // turn them on; GONE also frees their space in the row.
            subAuthorization.setVisibility(View.GONE);
            subCustomizablePayment.setVisibility(View.GONE);
            subDebitLabel.setVisibility(View.GONE);

            desc.setText(description);
            subDesc.setText(subdescription);
            // sdfDay formats only the day part; with no date, "--" stands in so the row still
            // shows a placeholder.
            day.setText(date != null ? sdfDay.format(date) : "--");
            // The short month is upper-cased with the device's default locale, so the same date
            // can print with different letters on devices set to different languages.
            month.setText(date != null ? sdfMonth.format(date).toUpperCase(Locale.getDefault()) : "--");
            // Skipping a null amount keeps setDecimal from getting a null Double; the amount view
            // then shows whatever text it had before.
            if (amount != null) {
                dec.setDecimal(amount, currency);
            }
        }
    }

    /**
     * Same steps as the Double overload, but the amount comes as a String and goes to the String
     * form of setDecimal together with the currency.
     */
    public static void setData(View inflatedView, final SimpleDateFormat sdfDay,
                               final ShortMonthDateFormat sdfMonth, Date date,
                               String description, String subdescription, String amount,
                               String currency, boolean hasClickableStyle) {

        if (inflatedView != null) {

            Resources resources = inflatedView.getResources();

            final CustomTextView day = (CustomTextView) inflatedView.findViewById(R.id.dayTextView);
            final CustomTextView month = (CustomTextView) inflatedView.findViewById(R.id.monthTextView);
            final CustomTextView desc = (CustomTextView) inflatedView.findViewById(R.id.descTextView);
            final CustomTextView subDesc = (CustomTextView) inflatedView.findViewById(R.id.subDescTextView);
            final DecimalTextView dec = (DecimalTextView) inflatedView.findViewById(R.id.amountTextView);
            final CustomTextView subAuthorization = (CustomTextView) inflatedView.findViewById(R.id.subAuthorizationTextView);
            final CustomTextView subCustomizablePayment = (CustomTextView) inflatedView.findViewById(R.id.subCustomizablePaymentTextView);
            final CustomTextView subDebitLabel = (CustomTextView) inflatedView.findViewById(R.id.subDebitLabel);

            if (!hasClickableStyle) {
                desc.setTextColor(resources.getColor(R.color.km1));
            }

            subAuthorization.setVisibility(View.GONE);
            subCustomizablePayment.setVisibility(View.GONE);
            subDebitLabel.setVisibility(View.GONE);

            desc.setText(description);
            subDesc.setText(subdescription);
            day.setText(date != null ? sdfDay.format(date) : "--");
            month.setText(date != null ? sdfMonth.format(date).toUpperCase(Locale.getDefault()) : "--");
            // A null amount string again leaves the amount view unchanged rather than clearing it.
            if (amount != null) {
                dec.setDecimal(amount, currency);
            }
        }
    }

    /**
     * Fills a bank account movement with the clickable style, so the description colour from the
     * layout is kept.
     */
    public static void setData(View inflatedView, final SimpleDateFormat sdfDay,
                               final ShortMonthDateFormat sdfMonth,
                               BankAccountMovement movement) {
        setData(inflatedView, sdfDay, sdfMonth, movement, true);
    }

    /**
     * Fills a bank account movement: the type description goes on top, the movement id below it,
     * the signed amount on the right, and the balance after the movement in the
     * customizable-payment label. A retained movement also shows the retention label. A null
     * movement clears every text field to an empty string instead of "--".
     */
    public static void setData(View inflatedView, final SimpleDateFormat sdfDay,
                               final ShortMonthDateFormat sdfMonth,
                               BankAccountMovement movement, boolean hasClickableStyle) {
        if (inflatedView != null) {

            final CustomTextView day = (CustomTextView) inflatedView.findViewById(R.id.dayTextView);
            final CustomTextView month = (CustomTextView) inflatedView.findViewById(R.id.monthTextView);
            final CustomTextView desc = (CustomTextView) inflatedView.findViewById(R.id.descTextView);
            final CustomTextView subDesc = (CustomTextView) inflatedView.findViewById(R.id.subDescTextView);
            final DecimalTextView dec = (DecimalTextView) inflatedView.findViewById(R.id.amountTextView);
            final CustomTextView subAuthorization = (CustomTextView) inflatedView.findViewById(R.id.subAuthorizationTextView);
            final CustomTextView subCustomizablePayment = (CustomTextView) inflatedView.findViewById(R.id.subCustomizablePaymentTextView);
            final CustomTextView subDebitLabel = (CustomTextView) inflatedView.findViewById(R.id.subDebitLabel);

            Resources resources = inflatedView.getResources();

            if (!hasClickableStyle) {
                desc.setTextColor(resources.getColor(R.color.km1));
            }

            // Unlike the other overloads, this one makes the sub-description visible on purpose,
            // because a retained movement from an earlier fill could have set it to INVISIBLE.
            subAuthorization.setVisibility(View.GONE);
            subDebitLabel.setVisibility(View.GONE);
            subDesc.setVisibility(View.VISIBLE);

            // The balance label is used only when the layout contains it; when present it is shown
            // and coloured km3 before its text is known.
            if (subCustomizablePayment != null) {
                subCustomizablePayment.setVisibility(View.VISIBLE);
                subCustomizablePayment.setTextColor(resources.getColor(R.color.km3));
            }

            final int color;
            final boolean isRetained;

            // The resources check joins the movement check, so a missing Resources object takes
            // the same clearing branch as a missing movement.
            if (movement != null && resources != null) {

                final Double amount = movement.getAmount();
                // Negative amounts get rm2 and all other cases get km1: for example -25.0 gives
                // rm2, while 0.0 or a null amount gives km1, since the test is strictly below
                // zero.
                color = amount != null &&  amount < 0.0 ? resources.getColor(R.color.rm2) : resources.getColor(R.color.km1);
                dec.setTextColor(color);
                desc.setText(movement.getTypeDescription());
                // The second line shows the movement id, not a free-text description.
                subDesc.setText(movement.getId());
                final Date movementDate = movement.getOperationDate();
                day.setText(movementDate != null ? sdfDay.format(movementDate) : "--");
                month.setText(movementDate != null ? sdfMonth.format(movementDate).toUpperCase(Locale.getDefault()) : "--");
                // The amount is passed as it is, even when null, so what appears for a missing
                // amount is up to DecimalTextView.
                dec.setDecimal(amount, movement.getCurrency());
                if (subCustomizablePayment != null) {
                    final Double balanceAfterMovement = movement.getAccountBalanceAfterMovement();
                    final String currencyShow = movement.getCurrency();

                    // With a balance, Tools.formatAmount builds the text in the movement's
                    // currency; without one, the label is cleared to an empty string but stays
                    // visible.
                    if (balanceAfterMovement != null) {
                        String textAfterMovement = com.rensatec.buzz.commons.tools.Tools.formatAmount(balanceAfterMovement, currencyShow);
                        subCustomizablePayment.setText(textAfterMovement);
                    } else {
                        subCustomizablePayment.setText("");
                    }
                }

                // isRetained is final and set on both branches, so the retention step below always
                // reads a defined value.
                isRetained = movement.isRetained();
            } else {
                // A missing movement clears the fields to empty strings; the date fields show
                // nothing here instead of the "--" used for a missing date.
                desc.setText("");
                subDesc.setText("");
                day.setText("");
                month.setText("");
                dec.setDecimal("");
                if (subCustomizablePayment != null) {
                    subCustomizablePayment.setText("");
                }
                isRetained = false;
            }

            // Retention replaces the id line with the retention text. INVISIBLE rather than GONE
            // keeps the id's space, so the row keeps its height.
            if (isRetained) {
                subAuthorization.setVisibility(View.VISIBLE);
                subAuthorization.setText(resources.getString(R.string.retention));
                subDesc.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Card movement with the clickable style; the session is passed through to the full overload.
     */
    public static void setData(View inflatedView, final SimpleDateFormat sdfDay,
                               final ShortMonthDateFormat sdfMonth,
                               Card card, CardMovement movement, Session session) {
        setData(inflatedView, sdfDay, sdfMonth, card, movement, session, true);
    }

    /**
     * Same default for an Lci card: the clickable style, which also makes the full Lci overload
     * take the amount from the movement.
     */
    public static void setData(View inflatedView, final SimpleDateFormat sdfDay,
                               final ShortMonthDateFormat sdfMonth,
                               Lci card, CardMovement movement, Session session) {
        setData(inflatedView, sdfDay, sdfMonth, card, movement, session, true);
    }

    /**
     * Fills a card movement. The concept goes on top and the complementary card's name below it.
     * Labels can mark a debit on a credit card, a fundable or financed payment, and a pending
     * authorization. The session is accepted but not read in this overload.
     */
    public static void setData(View inflatedView, final SimpleDateFormat sdfDay,
                               final ShortMonthDateFormat sdfMonth,
                               Card card, CardMovement movement, Session session, boolean hasClickableStyle) {

        if (inflatedView != null) {

            final CustomTextView day = (CustomTextView) inflatedView.findViewById(R.id.dayTextView);
            final CustomTextView month = (CustomTextView) inflatedView.findViewById(R.id.monthTextView);
            final CustomTextView desc = (CustomTextView) inflatedView.findViewById(R.id.descTextView);
            final CustomTextView subDesc = (CustomTextView) inflatedView.findViewById(R.id.subDescTextView);
            final DecimalTextView dec = (DecimalTextView) inflatedView.findViewById(R.id.amountTextView);
            final CustomTextView subAuthorization = (CustomTextView) inflatedView.findViewById(R.id.subAuthorizationTextView);
            final CustomTextView subCustomizablePayment = (CustomTextView) inflatedView.findViewById(R.id.subCustomizablePaymentTextView);
            final CustomTextView subDebitLabel = (CustomTextView) inflatedView.findViewById(R.id.subDebitLabel);

            Resources resources = inflatedView.getResources();

            if (!hasClickableStyle) {
                desc.setTextColor(resources.getColor(R.color.km1));
            }

            subAuthorization.setVisibility(View.GONE);
            subCustomizablePayment.setVisibility(View.GONE);
            subDebitLabel.setVisibility(View.GONE);

            final int color;

            // A null movement goes to the clearing branch, so none of the labels turned off above
            // can come back on.
            if (movement != null) {
                // The debit label needs three things at once: a known card, a card that CardUtils
                // reports as credit, and a movement flagged as debit. Without the card, the label
                // stays hidden.
                if (card != null && CardUtils.isCredit(card) && movement.isDebit()) {
                    subDebitLabel.setVisibility(View.VISIBLE);
                }

                // The fundable text in gm3 goes first. When the movement also has a customized
                // payment, the next block overwrites it with the financed text in km3, so financed
                // wins when both are set.
                if (movement.getCustomizablePayment() != null) {
                    subCustomizablePayment.setVisibility(View.VISIBLE);
                    subCustomizablePayment.setTextColor(resources.getColor(R.color.gm3));
                    subCustomizablePayment.setText(resources.getString(R.string.fundable));
                }
                
                if (movement.getCustomizedPayment() != null) {
                    subCustomizablePayment.setVisibility(View.VISIBLE);
                    subCustomizablePayment.setTextColor(resources.getColor(R.color.km3));
                    subCustomizablePayment.setText(resources.getString(R.string.financed));
                }

                // The authorization flag can be read either way, depending on the global constant.
                // For example, isAuthorized() true with the constant true gives false here, and
                // the pending label appears.
                boolean authorized = movement.isAuthorized();
                if (Constants.USE_REVERSE_IS_AUTHORIZED_MEANING) {
                    authorized = !authorized;
                }

                if (!authorized) {
                    // The pending text is set from its string resource id directly, rather than
                    // through resources.getString as the other labels are.
                    subAuthorization.setText(R.string.pending);
                    subAuthorization.setVisibility(View.VISIBLE);
                }

                final Double amount = movement.getAmount();
                color = amount != null && amount < 0.0 ? resources.getColor(R.color.rm2) : resources.getColor(R.color.km1);
                dec.setTextColor(color);
                // Only a movement made with a complementary card gets a sub-description; otherwise
                // subDesc is set to null, which leaves that line empty.
                Card.ComplementaryCard complementaryCard = movement.getComplementaryCard();
                String movementTo = null;
                if (complementaryCard != null) {
                    movementTo = complementaryCard.getName();
                }
                desc.setText(movement.getConcept());
                subDesc.setText(movementTo);

                final Date movementDate = movement.getOperationDate();
                day.setText(movementDate != null ? sdfDay.format(movementDate) : "--");
                month.setText(movementDate != null ? sdfMonth.format(movementDate).toUpperCase(Locale.getDefault()) : "--");
                dec.setDecimal(amount, movement.getCurrency());
            } else {
                desc.setText("");
                subDesc.setText("");
                day.setText("");
                month.setText("");
                dec.setDecimal("");
            }
        }
    }

    /**
     * Lci form of the card overload, with LciUtils deciding whether the card is credit. When the
     * style is not clickable, the amount comes from the session instead of from the movement, so
     * the session must not be null in that case.
     */
    public static void setData(View inflatedView, final SimpleDateFormat sdfDay,
                               final ShortMonthDateFormat sdfMonth,
                               Lci card, CardMovement movement, Session session, boolean hasClickableStyle) {

        if (inflatedView != null) {

            final CustomTextView day = (CustomTextView) inflatedView.findViewById(R.id.dayTextView);
            final CustomTextView month = (CustomTextView) inflatedView.findViewById(R.id.monthTextView);
            final CustomTextView desc = (CustomTextView) inflatedView.findViewById(R.id.descTextView);
            final CustomTextView subDesc = (CustomTextView) inflatedView.findViewById(R.id.subDescTextView);
            final DecimalTextView dec = (DecimalTextView) inflatedView.findViewById(R.id.amountTextView);
            final CustomTextView subAuthorization = (CustomTextView) inflatedView.findViewById(R.id.subAuthorizationTextView);
            final CustomTextView subCustomizablePayment = (CustomTextView) inflatedView.findViewById(R.id.subCustomizablePaymentTextView);
            final CustomTextView subDebitLabel = (CustomTextView) inflatedView.findViewById(R.id.subDebitLabel);

            Resources resources = inflatedView.getResources();

            if (!hasClickableStyle) {
                desc.setTextColor(resources.getColor(R.color.km1));
            }

            subAuthorization.setVisibility(View.GONE);
            subCustomizablePayment.setVisibility(View.GONE);
            subDebitLabel.setVisibility(View.GONE);

            final int color;

            if (movement != null) {
                // Same three-part debit test as for a Card, with the credit check done on the Lci
                // by LciUtils.
                if (card != null && LciUtils.isCredit(card) && movement.isDebit()) {
                    subDebitLabel.setVisibility(View.VISIBLE);
                }

                // As in the Card overload, a movement with both payment fields ends up showing the
                // financed text, because that block runs last.
                if (movement.getCustomizablePayment() != null) {
                    subCustomizablePayment.setVisibility(View.VISIBLE);
                    subCustomizablePayment.setTextColor(resources.getColor(R.color.gm3));
                    subCustomizablePayment.setText(resources.getString(R.string.fundable));
                }

                if (movement.getCustomizedPayment() != null) {
                    subCustomizablePayment.setVisibility(View.VISIBLE);
                    subCustomizablePayment.setTextColor(resources.getColor(R.color.km3));
                    subCustomizablePayment.setText(resources.getString(R.string.financed));
                }

                // The same global constant inverts this reading too, so both card overloads mark a
                // movement as pending in the same cases.
                boolean authorized = movement.isAuthorized();
                if (Constants.USE_REVERSE_IS_AUTHORIZED_MEANING) {
                    authorized = !authorized;
                }

                if (!authorized) {
                    subAuthorization.setText(R.string.pending);
                    subAuthorization.setVisibility(View.VISIBLE);
                }

                final Double amount = movement.getAmount();
                color = amount != null && amount < 0.0 ? resources.getColor(R.color.rm2) : resources.getColor(R.color.km1);
                dec.setTextColor(color);
                // The complementary card type comes from Card even for an Lci, because the
                // movement model gives it in that form.
                Card.ComplementaryCard complementaryCard = movement.getComplementaryCard();
                String movementTo = null;
                if (complementaryCard != null) {
                    movementTo = complementaryCard.getName();
                }
                desc.setText(movement.getConcept());
                subDesc.setText(movementTo);

                final Date movementDate = movement.getOperationDate();
                day.setText(movementDate != null ? sdfDay.format(movementDate) : "--");
                month.setText(movementDate != null ? sdfMonth.format(movementDate).toUpperCase(Locale.getDefault()) : "--");

                // The clickable style shows the movement's own amount. Otherwise the session's
                // amount detail is shown in the movement's currency, while the colour above still
                // follows the movement's own amount.
                if (hasClickableStyle) {
                    dec.setDecimal(amount, movement.getCurrency());
                } else {
                    dec.setDecimal(session.getAmountDetail(), movement.getCurrency());
                }
            } else {
                desc.setText("");
                subDesc.setText("");
                day.setText("");
                month.setText("");
                dec.setDecimal("");
            }
        }
    }

    /**
     * Fund movement with the clickable style.
     */
    public static void setData(View inflatedView, final SimpleDateFormat sdfDay,
                               final ShortMonthDateFormat sdfMonth,
                               FundMovement movement) {
        setData(inflatedView, sdfDay, sdfMonth, movement, true);
    }

    /**
     * Mutual fund movement with the clickable style.
     */
    public static void setData(View inflatedView, final SimpleDateFormat sdfDay,
                               final ShortMonthDateFormat sdfMonth,
                               MutualFundMovement movement) {
        setData(inflatedView, sdfDay, sdfMonth, movement, true);
    }

    /**
     * Fills a fund movement: description on top, type description below, date from the operation
     * date. Only the debit label is reset, because this overload never touches the authorization
     * or payment labels.
     */
    public static void setData(View inflatedView, final SimpleDateFormat sdfDay,
                               final ShortMonthDateFormat sdfMonth,
                               FundMovement movement, boolean hasClickableStyle) {

        if (inflatedView != null) {

            final CustomTextView day = (CustomTextView) inflatedView.findViewById(R.id.dayTextView);
            final CustomTextView month = (CustomTextView) inflatedView.findViewById(R.id.monthTextView);
            final CustomTextView desc = (CustomTextView) inflatedView.findViewById(R.id.descTextView);
            final CustomTextView subDesc = (CustomTextView) inflatedView.findViewById(R.id.subDescTextView);
            final DecimalTextView dec = (DecimalTextView) inflatedView.findViewById(R.id.amountTextView);
            final CustomTextView subDebitLabel = (CustomTextView) inflatedView.findViewById(R.id.subDebitLabel);

            subDebitLabel.setVisibility(View.GONE);

            Resources resources = inflatedView.getResources();

            final int color;

            // The description colour is changed only inside the data branch, so a cleared row
            // keeps the colour it had from before.
            if (movement != null && resources != null) {

                if (!hasClickableStyle) {
                    desc.setTextColor(resources.getColor(R.color.km1));
                }

                final Double amount = movement.getAmount();
                color = amount != null && amount < 0.0 ? resources.getColor(R.color.rm2) : resources.getColor(R.color.km1);
                dec.setTextColor(color);

                desc.setText(movement.getDescription());
                subDesc.setText(movement.getTypeDescription());
                final Date movementDate = movement.getOperationDate();
                day.setText(movementDate != null ? sdfDay.format(movementDate) : "--");
                month.setText(movementDate != null ? sdfMonth.format(movementDate).toUpperCase(Locale.getDefault()) : "--");
                dec.setDecimal(amount, movement.getCurrency());
            } else {
                desc.setText("");
                subDesc.setText("");
                day.setText("");
                month.setText("");
                dec.setDecimal("");
            }
        }
    }

    /**
     * Same as the fund overload, except that the date comes from getDate on the mutual fund
     * movement instead of from an operation date.
     */
    public static void setData(View inflatedView, final SimpleDateFormat sdfDay,
                               final ShortMonthDateFormat sdfMonth,
                               MutualFundMovement movement, boolean hasClickableStyle) {

        if (inflatedView != null) {

            final CustomTextView day = (CustomTextView) inflatedView.findViewById(R.id.dayTextView);
            final CustomTextView month = (CustomTextView) inflatedView.findViewById(R.id.monthTextView);
            final CustomTextView desc = (CustomTextView) inflatedView.findViewById(R.id.descTextView);
            final CustomTextView subDesc = (CustomTextView) inflatedView.findViewById(R.id.subDescTextView);
            final DecimalTextView dec = (DecimalTextView) inflatedView.findViewById(R.id.amountTextView);
            final CustomTextView subDebitLabel = (CustomTextView) inflatedView.findViewById(R.id.subDebitLabel);

            subDebitLabel.setVisibility(View.GONE);

            Resources resources = inflatedView.getResources();

            final int color;

            // A null movement or missing Resources takes the clearing branch, which also leaves
            // the description colour untouched.
            if (movement != null && resources != null) {

                if (!hasClickableStyle) {
                    desc.setTextColor(resources.getColor(R.color.km1));
                }

                final Double amount = movement.getAmount();
                color = amount != null && amount < 0.0 ? resources.getColor(R.color.rm2) : resources.getColor(R.color.km1);
                dec.setTextColor(color);

                desc.setText(movement.getDescription());
                subDesc.setText(movement.getTypeDescription());
                final Date movementDate = movement.getDate();
                day.setText(movementDate != null ? sdfDay.format(movementDate) : "--");
                month.setText(movementDate != null ? sdfMonth.format(movementDate).toUpperCase(Locale.getDefault()) : "--");
                dec.setDecimal(amount, movement.getCurrency());
            } else {
                desc.setText("");
                subDesc.setText("");
                day.setText("");
                month.setText("");
                dec.setDecimal("");
            }
        }
    }


    /**
     * Deposit movements default to the non-clickable style, unlike the other model overloads here,
     * which default to clickable.
     */
    public static void setData(View inflatedView, final SimpleDateFormat sdfDay,
                               final ShortMonthDateFormat sdfMonth,
                               DepositMovement movement) {
        setData(inflatedView, sdfDay, sdfMonth, movement, false);
    }

    /**
     * Fills a deposit movement the same way as a fund movement. It also always forces the
     * description colour to km1 and disables the row, whatever value hasClickableStyle has.
     */
    public static void setData(View inflatedView, final SimpleDateFormat sdfDay,
                               final ShortMonthDateFormat sdfMonth, DepositMovement movement,
                               boolean hasClickableStyle) {

        if (inflatedView != null) {

            final CustomTextView day = (CustomTextView) inflatedView.findViewById(R.id.dayTextView);
            final CustomTextView month = (CustomTextView) inflatedView.findViewById(R.id.monthTextView);
            final CustomTextView desc = (CustomTextView) inflatedView.findViewById(R.id.descTextView);
            final CustomTextView subDesc = (CustomTextView) inflatedView.findViewById(R.id.subDescTextView);
            final DecimalTextView dec = (DecimalTextView) inflatedView.findViewById(R.id.amountTextView);
            final CustomTextView subDebitLabel = (CustomTextView) inflatedView.findViewById(R.id.subDebitLabel);
            subDebitLabel.setVisibility(View.GONE);

            Resources resources = inflatedView.getResources();

            final int color;

            if (movement != null && resources != null) {

                if (!hasClickableStyle) {
                    desc.setTextColor(resources.getColor(R.color.km1));
                }

                final Double amount = movement.getAmount();
                color = amount != null && amount < 0.0 ? resources.getColor(R.color.rm2) : resources.getColor(R.color.km1);
                dec.setTextColor(color);

                // This runs on every filled deposit row, so the hasClickableStyle check just above
                // makes no difference to the final colour.
                desc.setTextColor(resources.getColor(R.color.km1));
                // The row is disabled only when a movement is shown; a cleared row keeps its
                // earlier enabled state.
                inflatedView.setEnabled(false);

                desc.setText(movement.getDescription());
                subDesc.setText(movement.getTypeDescription());
                final Date movementDate = movement.getOperationDate();
                day.setText(movementDate != null ? sdfDay.format(movementDate) : "--");
                month.setText(movementDate != null ? sdfMonth.format(movementDate).toUpperCase(Locale.getDefault()) : "--");
                dec.setDecimal(amount, movement.getCurrency());
            } else {
                desc.setText("");
                subDesc.setText("");
                day.setText("");
                month.setText("");
                dec.setDecimal("");
            }
        }
    }

    /**
     * Method that fills the corresponding View passed as parameter with the data contained in the PensionPlanMovement object passed as a
     * parameter.
     *
     * @param inflatedView Item View to be filled with the specified data
     * @param sdfDay       Format used for the day of the movement date
     * @param sdfMonth     Format used for the month of the movement date
     * @param movement     Object containing the needed data for the View
     */
    public static void setData(View inflatedView, final SimpleDateFormat sdfDay,
            final ShortMonthDateFormat sdfMonth,
            PensionPlanMovement movement) {
        // Delegates with the clickable style, so the description keeps the layout's colour.
        setData(inflatedView, sdfDay, sdfMonth, movement, true);
    }

    /**
     * Method that fills the corresponding View passed as parameter with the data contained in the PensionPlanMovement object passed as a
     * parameter.
     *
     * @param inflatedView Item View to be filled with the specified data
     * @param sdfDay       Format used for the day of the movement date
     * @param sdfMonth     Format used for the month of the movement date
     * @param movement     Object containing the needed data for the View
     */
    public static void setData(View inflatedView, final SimpleDateFormat sdfDay,
            final ShortMonthDateFormat sdfMonth,
            PensionPlanMovement movement, boolean hasClickableStyle) {

        // Fills a pension plan movement with the same fields and colour rules as the fund
        // overload. Only the debit label is reset.
        if (inflatedView != null) {

            final CustomTextView day = (CustomTextView) inflatedView.findViewById(R.id.dayTextView);
            final CustomTextView month = (CustomTextView) inflatedView.findViewById(R.id.monthTextView);
            final CustomTextView desc = (CustomTextView) inflatedView.findViewById(R.id.descTextView);
            final CustomTextView subDesc = (CustomTextView) inflatedView.findViewById(R.id.subDescTextView);
            final DecimalTextView dec = (DecimalTextView) inflatedView.findViewById(R.id.amountTextView);
            final CustomTextView subDebitLabel = (CustomTextView) inflatedView.findViewById(R.id.subDebitLabel);

            subDebitLabel.setVisibility(View.GONE);

            Resources resources = inflatedView.getResources();

            final int color;

            // A null movement or missing Resources clears all five text fields to empty strings.
            if (movement != null && resources != null) {

                if (!hasClickableStyle) {
                    desc.setTextColor(resources.getColor(R.color.km1));
                }

                final Double amount = movement.getAmount();
                color = amount != null && amount < 0.0 ? resources.getColor(R.color.rm2) : resources.getColor(R.color.km1);
                dec.setTextColor(color);

                desc.setText(movement.getDescription());
                subDesc.setText(movement.getTypeDescription());
                final Date movementDate = movement.getOperationDate();
                day.setText(movementDate != null ? sdfDay.format(movementDate) : "--");
                month.setText(movementDate != null ? sdfMonth.format(movementDate).toUpperCase(Locale.getDefault()) : "--");
                dec.setDecimal(amount, movement.getCurrency());
            } else {
                desc.setText("");
                subDesc.setText("");
                day.setText("");
                month.setText("");
                dec.setDecimal("");
            }
        }
    }

    /**
     * Fills a portfolio activity: its type as the description and its equity as the amount, in the
     * main currency. There is no clickable-style parameter, so the description colour is never
     * changed here.
     */
    public static void setData(View inflatedView, final SimpleDateFormat sdfDay,
            final ShortMonthDateFormat sdfMonth,
            PortfolioActivity movement) {

        if (inflatedView != null) {

            final CustomTextView day = (CustomTextView) inflatedView.findViewById(R.id.dayTextView);
            final CustomTextView month = (CustomTextView) inflatedView.findViewById(R.id.monthTextView);
            final CustomTextView desc = (CustomTextView) inflatedView.findViewById(R.id.descTextView);
            final CustomTextView subDesc = (CustomTextView) inflatedView.findViewById(R.id.subDescTextView);
            final DecimalTextView dec = (DecimalTextView) inflatedView.findViewById(R.id.amountTextView);
            final CustomTextView subDebitLabel = (CustomTextView) inflatedView.findViewById(R.id.subDebitLabel);

            subDebitLabel.setVisibility(View.GONE);

            Resources resources = inflatedView.getResources();

            final int color;

            if (movement != null && resources != null) {
                // The equity value decides both the colour and the number shown; for example, an
                // equity of -10.0 shows in rm2.
                final Double amount = movement.getEquity();
                color = amount != null && amount < 0.0 ? resources.getColor(R.color.rm2) : resources.getColor(R.color.km1);
                dec.setTextColor(color);

                desc.setText(movement.getType());
                final Date movementDate = movement.getDate();
                day.setText(movementDate != null ? sdfDay.format(movementDate) : "--");
                month.setText(movementDate != null ? sdfMonth.format(movementDate).toUpperCase(Locale.getDefault()) : "--");
                // The currency comes from Tools.getMainCurrencyLiteral(), not from the activity,
                // so every portfolio row uses the same currency literal.
                dec.setDecimal(amount, Tools.getMainCurrencyLiteral());
            } else {
                desc.setText("");
                subDesc.setText("");
                day.setText("");
                month.setText("");
                dec.setDecimal("");
            }
        }
    }

    /**
     * Fills a loan amortization row: description, date and total in the loan's currency, with the
     * sub-description hidden.
     */
    public static void setData(View inflatedView, final SimpleDateFormat sdfDay,
            final ShortMonthDateFormat sdfMonth,
            Loan.LoanAmortization movement) {

        if (inflatedView != null) {

            final CustomTextView day = (CustomTextView) inflatedView.findViewById(R.id.dayTextView);
            final CustomTextView month = (CustomTextView) inflatedView.findViewById(R.id.monthTextView);
            final CustomTextView desc = (CustomTextView) inflatedView.findViewById(R.id.descTextView);
            final CustomTextView subDesc = (CustomTextView) inflatedView.findViewById(R.id.subDescTextView);
            final DecimalTextView dec = (DecimalTextView) inflatedView.findViewById(R.id.amountTextView);
            final CustomTextView subDebitLabel = (CustomTextView) inflatedView.findViewById(R.id.subDebitLabel);

            subDebitLabel.setVisibility(View.GONE);
            // GONE removes the second line and its space, since an amortization has no second text
            // to show.
            subDesc.setVisibility(View.GONE);

            Resources resources = inflatedView.getResources();

            final int color;

            if (movement != null && resources != null) {
                // The total decides the colour: a negative total gives rm2, and zero, positive or
                // null gives km1.
                final Double amount = movement.getTotal();
                color = amount != null && amount < 0.0 ? resources.getColor(R.color.rm2) : resources.getColor(R.color.km1);
                dec.setTextColor(color);

                desc.setText(movement.getDescription());
                final Date movementDate = movement.getDate();
                day.setText(movementDate != null ? sdfDay.format(movementDate) : "--");
                month.setText(movementDate != null ? sdfMonth.format(movementDate).toUpperCase(Locale.getDefault()) : "--");
                dec.setDecimal(amount, movement.getCurrency());
            } else {
                desc.setText("");
                subDesc.setText("");
                day.setText("");
                month.setText("");
                dec.setDecimal("");
            }
        }
    }

    /**
     * Fills a company activity: activity type on top, stock name below, and equity formatted in
     * the main currency. The movement is read before any view is looked up, so it must not be null
     * once the view is non-null.
     */
    public static void setData(View inflatedView, final SimpleDateFormat sdfDay,
            final ShortMonthDateFormat sdfMonth,
            CompanyActivity movement) {
        if (inflatedView != null) {
            // All four values are read up front, before the views are found.
            final Double amount = movement.getEquity();
            final Date date = movement.getDate();
            final String subtitle = movement.getStockName();
            final String description = movement.getActivityType();

            final CustomTextView day = (CustomTextView) inflatedView.findViewById(R.id.dayTextView);
            final CustomTextView month = (CustomTextView) inflatedView.findViewById(R.id.monthTextView);
            final CustomTextView desc = (CustomTextView) inflatedView.findViewById(R.id.descTextView);
            final CustomTextView subDesc = (CustomTextView) inflatedView.findViewById(R.id.subDescTextView);
            final DecimalTextView dec = (DecimalTextView) inflatedView.findViewById(R.id.amountTextView);
            final CustomTextView subDebitLabel = (CustomTextView) inflatedView.findViewById(R.id.subDebitLabel);

            subDebitLabel.setVisibility(View.GONE);

            day.setText(date != null ? sdfDay.format(date) : "--");
            month.setText(date != null ? sdfMonth.format(date).toUpperCase(Locale.getDefault()) : "--");
            // Tools.formatAmount turns the equity into text first, and that text goes to the
            // one-argument setDecimal, so no currency is passed to the view separately.
            String amountString = com.rensatec.buzz.commons.tools.Tools.formatAmount(amount, com.rensatec.buzz.commons.tools.Tools.getMainCurrencyLiteral());
            dec.setDecimal(amountString);
            desc.setText(description);
            subDesc.setText(subtitle);
        }
    }

    /**
     * Fills a row that looks up its own set of ids: an image and three text views in place of the
     * day, month and description fields. The image is always the icn_t_iconlib_l05_b1_xl drawable.
     */
    public static void setData(View inflatedView, String description, String subdescription, Double amount, String currency) {

        if (inflatedView != null) {

            final ImageView image = (ImageView) inflatedView.findViewById(R.id.imageView);
            final CustomTextView label01 = (CustomTextView) inflatedView.findViewById(R.id.textView01);
            final DecimalTextView label02 = (DecimalTextView) inflatedView.findViewById(R.id.textView02);
            final CustomTextView label03 = (CustomTextView) inflatedView.findViewById(R.id.textView03);

            image.setImageResource(R.drawable.icn_t_iconlib_l05_b1_xl);
            label01.setText(description);

            // A null amount leaves the amount view unchanged, as in the first overloads.
            if (amount != null) {
                label02.setDecimal(amount, currency);
            }
            label03.setText(subdescription);
        }
    }

    /**
     * Same as the previous overload, except that the caller chooses the image through a drawable
     * resource id.
     */
    public static void setData(View inflatedView, String description, String subdescription, Double amount, String currency, int drawableImage) {

        if (inflatedView != null) {
            final ImageView image = (ImageView) inflatedView.findViewById(R.id.imageView);
            final CustomTextView label01 = (CustomTextView) inflatedView.findViewById(R.id.textView01);
            final DecimalTextView label02 = (DecimalTextView) inflatedView.findViewById(R.id.textView02);
            final CustomTextView label03 = (CustomTextView) inflatedView.findViewById(R.id.textView03);

            // drawableImage must be a valid drawable resource id, since it goes straight to
            // setImageResource.
            image.setImageResource(drawableImage);
            label01.setText(description);

            if (amount != null) {
                label02.setDecimal(amount, currency);
            }

            label03.setText(subdescription);
        }
    }

    /**
     * Evaluates whether the passed View can be managed by this manager.
     *
     * @param view View object to be managed
     * @return true if it can be managed and false if it cannot be managed.
     */
    public static boolean canManageView(final View view) {
        // The view must not be null. It is accepted only when its tag equals TAG; a view with no
        // tag or a different tag gives false.
        return TAG.equals(view.getTag());
    }
}
