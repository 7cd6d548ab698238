/*
 * Fills a pnl01c item layout with card, Lci, bank account or returns-payment data through static
 * setData overloads. inflateView creates the view, and each overload then binds it. Every overload
 * first gets a Pln01cItemViewHolder from constructViewHolder, which looks up the child views once
 * and keeps them in the view's tag, so later binds of a reused view skip the lookups. Because a
 * view can be bound again with other data, each overload starts by clearing or hiding the shared
 * parts (rows container, dotted line, status overlays). Only then does it show what its data
 * needs. The getters, setImageNull and canManageView work on the same cached holder.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.LciUtils;
import com.rensatec.buzz.model.ReturnsPayment;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;

/**
 * Item prepared to show data concerning a card
 */
public class Pnl01cItem extends Pnl01Item {

    /**
     * Passed to BaseItem.inflateView together with the layout id; it holds the fully qualified
     * class name.
     */
    public static final String TAG = "com.rensatec.buzz.commons.ui.components.items.Pnl01cItem";

    /**
     * Protected, so the class is not created directly; every member that callers use is static.
     */
    @SuppressWarnings("unused")
    protected Pnl01cItem() {
        // Class with static methods
    }

    /**
     * Inflates R.layout.item_pnl01c under root through the shared BaseItem helper. The returned
     * view is what the setData overloads expect, because constructViewHolder looks up ids from
     * that layout.
     */
    public static View inflateView(Context context, ViewGroup root) {
        return BaseItem.inflateView(context, root, TAG, R.layout.item_pnl01c);
    }

    /**
     * Binds a Card: sets the card image, the locked and inactive overlays, the masked number and
     * the amounts for the card kind (credit, debit, prepaid or other). The listener goes on the
     * image group only when a bitmap is given and the card's capabilities allow CVV consult;
     * otherwise any listener from an earlier bind is removed. showingCVV only changes the image
     * group's opacity.
     */
    public static void setData(View view, Card card, final Bitmap
            cardBitmap, boolean showingCVV, final View.OnClickListener listener) {
        // Fetches the cached holder, or builds and caches it on first use of this view.
        Pln01cItemViewHolder holder = constructViewHolder(view);
        // We always show the image
        holder.imageView.setVisibility(View.VISIBLE);
        // When showingCVV is true the image group drops to 0.2 opacity. The else branch restores
        // full opacity so a reused view does not keep the dimmed state.
        if (showingCVV) {
            holder.imageView.setImageBitmap(cardBitmap);
            // This is quick hack to change the opacity of blocked and inactive cards
            holder.imageViewGroup.setAlpha((float) 0.2);
        } else {
            holder.imageView.setImageBitmap(cardBitmap);
            // And we reset the opacity
            holder.imageViewGroup.setAlpha(1);
        }
        // This runs after both bitmap branches, so the drawable resource replaces whatever bitmap
        // was set above. setPadding takes pixels.
        holder.imageView.setImageResource(R.drawable.icn_t_iconlib_b09_b1_xl);
        holder.imageView.setPadding(0, 16, 16, 0);
        // Locked cards show the locked overlay
        holder.lockedViewGroup.setVisibility(View.GONE);
        // lockedViewGroup was hidden just before and is shown again only for LOCKED status, so a
        // reused view does not carry an earlier card's overlay. A null card leaves it hidden.
        if (card != null) {
            if (Card.CardStatusCode.LOCKED.equals(card.getStatusCode())) {
                holder.lockedViewGroup.setVisibility(View.VISIBLE);
            }
        }
        // We reset some UI parts
        holder.linesContainerLayout.removeAllViews();
        // With the rows removed and the container and dotted line hidden, every branch below
        // starts from an empty state, so rows never pile up across binds.
        holder.linesContainerLayout.setVisibility(View.GONE);
        holder.dotLine.setVisibility(View.GONE);
        holder.zoomView.setVisibility(View.GONE);
        holder.inactiveViewGroup.setVisibility(View.GONE);
        // Visibility is restored here because the fallback branch below makes title01, amount01
        // and amount02 INVISIBLE; a reused view would otherwise stay blank.
        holder.panTextView.setVisibility(View.VISIBLE);
        holder.title01TextView.setVisibility(View.VISIBLE);
        holder.amount01TextView.setVisibility(View.VISIBLE);
        holder.amount02TextView.setVisibility(View.VISIBLE);
        // Only the CVV-capable bitmap path sets this flag; it decides at the end whether the
        // listener is attached.
        boolean isClickable = false;
        if (card != null) {
            String account = card.getProductId();
            // Keeps the last four characters of the product id; the id must be non-null and at
            // least four characters long, or this throws. Example: "0123456789" gives "6789",
            // shown as "Classic *6789" with type description "Classic", or as "*6789" without one.
            account = account.substring(account.length() - 4, account.length());
            if (card.getTypeDescription() != null) {
                holder.panTextView.setText(card.getTypeDescription() + " *" + account);
                // Keeps the longer label with a type description on one line.
                holder.panTextView.setSingleLine();
            } else {
                holder.panTextView.setText("*" + account);
            }
            // Without a bitmap the image is never clickable, no status text is filled, and the
            // number line keeps the "type *last4" text set above.
            if (cardBitmap != null) {
                // We only show the zoom icon if the card allows CVV consult
                Card.CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
                // Null capabilities count as no CVV consult, so the zoom icon stays hidden and the
                // image is not clickable.
                if (capabilities != null && capabilities.allowsCvvConsult()) {
                    isClickable = true;
                    holder.zoomView.setVisibility(View.VISIBLE);
                }
                // We show the card status
                Card.CardStatusCode statusCode = card.getStatusCode();
                // INACTIVE and LOCKED each show their overlay with the card's status description;
                // other statuses leave both as reset above. LOCKED was already made visible
                // earlier, and here it also gets its text.
                if (Card.CardStatusCode.INACTIVE.equals(statusCode)) {
                    holder.inactiveTextView.setText(card.getStatusDescription());
                    holder.inactiveViewGroup.setVisibility(View.VISIBLE);
                } else if (Card.CardStatusCode.LOCKED.equals(statusCode)) {
                    holder.lockedTextView.setText(card.getStatusDescription());
                    holder.lockedViewGroup.setVisibility(View.VISIBLE);
                }

                holder.panTextView.setVisibility(View.VISIBLE);
                holder.panTextView.setText(Tools.obfuscateAccountNumber(card.getFormattedPAN()));
            }
            // Optional data
            Card.CardDetails cardDetails = card.getDetails();
            // Stays null when the card has no details. It is only checked for null, to decide
            // whether pending authorizations are shown; the displayed value comes from CardUtils.
            Double unauthorizedAmount = null;
            if (cardDetails != null) {
                unauthorizedAmount = cardDetails.getUnauthorizedAmount();
            }
            // Needed by addLineAndSetData to build the extra rows.
            Context context = view.getContext();
            // Now we show the card amounts
            if (CardUtils.isCredit(card)) {
                holder.title01TextView.setText(R.string.current_balance);
                CardUtils.getFormattedCreditLimit(card);
                // For credit cards the first amount is the disposed balance under the
                // current-balance title, and the second is the available balance.
                holder.amount01TextView.setDecimal(CardUtils.getFormattedDisposedBalance(card));
                holder.title02TextView.setText(R.string.available_balance);
                String amount02 = CardUtils.getFormattedAvailableBalance(card);
                holder.amount02TextView.setDecimal(amount02);

                // We show now the details
                holder.linesContainerLayout.setVisibility(View.VISIBLE);
                holder.dotLine.setVisibility(View.VISIBLE);
                String minPayment = CardUtils.getFormattedMinPayment(card);
                addLineAndSetData(context, holder.linesContainerLayout, (R.string.min_payment),
                        minPayment);

                String billing = CardUtils.getFormattedLastBilling(card);
                addLineAndSetData(context, holder.linesContainerLayout, (R.string.last_billing),
                        billing);

                String limit = CardUtils.getFormattedCreditLimit(card);
                addLineAndSetData(context, holder.linesContainerLayout, (R.string.credit_limit),
                        limit);

                if (unauthorizedAmount != null) {
                    String pendingAuth = CardUtils.getPendingAuthorizationsFormattedAmount
                            (card);
                    addLineAndSetData(context, holder.linesContainerLayout, (R.string
                            .pending_authorizations), pendingAuth);
                }
            } else if (CardUtils.isDebit(card)) {
                // Debit amounts come from the associated bank account in the card details. With no
                // details or no associated account, accountName stays null and a null account is
                // passed to BankAccountUtils for the balance.
                BankAccount.AssociatedBankAccount associatedAccount = null;
                if (cardDetails != null) {
                    associatedAccount = cardDetails.getAssociatedAccount();
                }
                String accountName = null;
                if (associatedAccount != null) {
                    accountName = associatedAccount.getName();
                }
                String amount = BankAccountUtils.getFormattedAvailableBalance(associatedAccount);
                holder.title01TextView.setText(R.string.balance_in_account);
                holder.amount01TextView.setDecimal(amount);

                holder.title02TextView.setText(R.string.associated_account);
                // Uses setText rather than setDecimal because this slot holds the account name,
                // not an amount.
                holder.amount02TextView.setText(accountName);

                // For debit cards the rows container opens only when there is a
                // pending-authorizations row to put in it.
                if (unauthorizedAmount != null) {
                    holder.linesContainerLayout.setVisibility(View.VISIBLE);
                    holder.dotLine.setVisibility(View.VISIBLE);
                    String pendingAuth = CardUtils.getPendingAuthorizationsFormattedAmount
                            (card);
                    addLineAndSetData(context, holder.linesContainerLayout, (R.string
                            .pending_authorizations), pendingAuth);
                }
            } else if (CardUtils.isPrepaid(card)) {
                // Prepaid cards get no detail rows. Pending authorizations, when present, take the
                // second title and amount slot instead.
                holder.title01TextView.setText(R.string.available_balance);
                String amount01 = CardUtils.getFormattedAvailableBalance(card);
                holder.amount01TextView.setDecimal(amount01);

                if (unauthorizedAmount != null) {
                    String pendingAuth = CardUtils.getPendingAuthorizationsFormattedAmount
                            (card);
                    holder.title02TextView.setText(R.string.pending_authorizations);
                    holder.amount02TextView.setDecimal(pendingAuth);
                }
            } else {
                // Fallback for a card of none of the three kinds. The first title, the first
                // amount and the second amount end up INVISIBLE, keeping their layout space. The
                // second title ends up showing the inactive string.
                holder.amount01TextView.setDecimal(Tools.formatAmount(Double.valueOf(0.0), Tools
                        .getMainCurrencyLiteral()));

                holder.title02TextView.setText(R.string.available_balance);

                holder.title01TextView.setVisibility(View.INVISIBLE);
                holder.amount01TextView.setVisibility(View.INVISIBLE);

                holder.title02TextView.setText(R.string.inactive);
                holder.amount02TextView.setVisibility(View.INVISIBLE);
            }
        }
        // If the card is clickable, we must set the listener
        if (isClickable) {
            // Passing null in the else branch drops a listener left from a previous bind of the
            // same view.
            holder.imageViewGroup.setOnClickListener(listener);
        } else {
            holder.imageViewGroup.setOnClickListener(null);
        }
    }

    /**
     * Follows the Card overload's flow for an Lci, using LciUtils for the kind checks and amounts
     * and drawing a different drawable. Its credit branch shows only the first amount plus the
     * optional pending-authorizations row.
     */
    public static void setData(View view, Lci lci, final Bitmap
            cardBitmap, boolean showingCVV, final View.OnClickListener listener) {
        Pln01cItemViewHolder holder = constructViewHolder(view);
        // We always show the image
        holder.imageView.setVisibility(View.VISIBLE);
        if (showingCVV) {
            holder.imageView.setImageBitmap(cardBitmap);
            // This is quick hack to change the opacity of blocked and inactive cards
            holder.imageViewGroup.setAlpha((float) 0.2);
        } else {
            holder.imageView.setImageBitmap(cardBitmap);
            // And we reset the opacity
            holder.imageViewGroup.setAlpha(1);
        }
        // As for cards, this drawable replaces the bitmap set just above.
        holder.imageView.setImageResource(R.drawable.icn_t_iconlib_b10_b_xl);
        holder.imageView.setPadding(0, 16, 16, 0);
        // Locked cards show the locked overlay
        holder.lockedViewGroup.setVisibility(View.GONE);
        if (lci != null) {
            if (Card.CardStatusCode.LOCKED.equals(lci.getStatusCode())) {
                holder.lockedViewGroup.setVisibility(View.VISIBLE);
            }
        }
        // We reset some UI parts
        holder.linesContainerLayout.removeAllViews();
        holder.linesContainerLayout.setVisibility(View.GONE);
        holder.dotLine.setVisibility(View.GONE);
        holder.zoomView.setVisibility(View.GONE);
        holder.inactiveViewGroup.setVisibility(View.GONE);
        holder.panTextView.setVisibility(View.VISIBLE);
        boolean isClickable = false;
        if (lci != null) {
            String account = lci.getProductId();
            // Same four-character rule as for cards: a null product id, or one shorter than four
            // characters, throws.
            account = account.substring(account.length() - 4, account.length());
            if (lci.getTypeDescription() != null) {
                holder.panTextView.setText(lci.getTypeDescription() + " *" + account);
                holder.panTextView.setSingleLine();
            } else {
                holder.panTextView.setText("*" + account);
            }
            // Without a bitmap the Lci image is not clickable and the number line keeps the "type
            // *last4" text.
            if (cardBitmap != null) {
                // We only show the zoom icon if the card allows CVV consult
                Lci.CardTransactionsCapabilities capabilities = lci.getTransferCapabilities();
                if (capabilities != null && capabilities.allowsCvvConsult()) {
                    isClickable = true;
                    holder.zoomView.setVisibility(View.VISIBLE);
                }
                // We show the card status
                Lci.CardStatusCode statusCode = lci.getStatusCode();
                if (Card.CardStatusCode.INACTIVE.equals(statusCode)) {
                    holder.inactiveTextView.setText(lci.getStatusDescription());
                    holder.inactiveViewGroup.setVisibility(View.VISIBLE);
                } else if (Card.CardStatusCode.LOCKED.equals(statusCode)) {
                    holder.lockedTextView.setText(lci.getStatusDescription());
                    holder.lockedViewGroup.setVisibility(View.VISIBLE);
                }

                holder.panTextView.setVisibility(View.VISIBLE);
                holder.panTextView.setText(Tools.obfuscateAccountNumber(lci.getFormattedPAN()));
            }
            // Optional data
            Lci.CardDetails cardDetails = lci.getDetails();
            // Only tested for null; the shown pending amount comes from LciUtils.
            Double unauthorizedAmount = null;
            if (cardDetails != null) {
                unauthorizedAmount = cardDetails.getUnauthorizedAmount();
            }
            Context context = view.getContext();
            // Now we show the card amounts
            if (LciUtils.isCredit(lci)) {
                // For a credit Lci the first amount is the disposed balance under the
                // available-balance title. No second amount is set, and the rows container opens
                // only for pending authorizations.
                holder.title01TextView.setText(R.string.available_balance);
                LciUtils.getFormattedCreditLimit(lci);
                holder.amount01TextView.setDecimal(LciUtils.getFormattedDisposedBalance(lci));
                if (unauthorizedAmount != null) {
                    holder.linesContainerLayout.setVisibility(View.VISIBLE);
                    holder.dotLine.setVisibility(View.VISIBLE);
                    String pendingAuth = LciUtils.getPendingAuthorizationsFormattedAmount
                            (lci);
                    addLineAndSetData(context, holder.linesContainerLayout, (R.string
                            .pending_authorizations), pendingAuth);
                }
            } else if (LciUtils.isDebit(lci)) {
                // Debit Lci mirrors the debit card case, reading the balance and the name from the
                // associated account in the details.
                BankAccount.AssociatedBankAccount associatedAccount = null;
                if (cardDetails != null) {
                    associatedAccount = cardDetails.getAssociatedAccount();
                }
                String accountName = null;
                if (associatedAccount != null) {
                    accountName = associatedAccount.getName();
                }
                String amount = BankAccountUtils.getFormattedAvailableBalance(associatedAccount);
                holder.title01TextView.setText(R.string.balance_in_account);
                holder.amount01TextView.setDecimal(amount);

                holder.title02TextView.setText(R.string.associated_account);
                holder.amount02TextView.setText(accountName);

                if (unauthorizedAmount != null) {
                    holder.linesContainerLayout.setVisibility(View.VISIBLE);
                    holder.dotLine.setVisibility(View.VISIBLE);
                    String pendingAuth = LciUtils.getPendingAuthorizationsFormattedAmount
                            (lci);
                    addLineAndSetData(context, holder.linesContainerLayout, (R.string
                            .pending_authorizations), pendingAuth);
                }
            } else if (LciUtils.isPrepaid(lci)) {
                holder.title01TextView.setText(R.string.available_balance);
                String amount01 = LciUtils.getFormattedAvailableBalance(lci);
                holder.amount01TextView.setDecimal(amount01);

                if (unauthorizedAmount != null) {
                    String pendingAuth = LciUtils.getPendingAuthorizationsFormattedAmount
                            (lci);
                    holder.title02TextView.setText(R.string.pending_authorizations);
                    holder.amount02TextView.setDecimal(pendingAuth);
                }
            } else {
                // Same fallback as for cards: of the title and amount views, only the second title
                // stays visible, showing the inactive string.
                holder.amount01TextView.setDecimal(Tools.formatAmount(Double.valueOf(0.0), Tools
                        .getMainCurrencyLiteral()));

                holder.title02TextView.setText(R.string.available_balance);

                holder.title01TextView.setVisibility(View.INVISIBLE);
                holder.amount01TextView.setVisibility(View.INVISIBLE);

                holder.title02TextView.setText(R.string.inactive);
                holder.amount02TextView.setVisibility(View.INVISIBLE);
            }
        }
        // If the card is clickable, we must set the listener
        if (isClickable) {
            // As for cards, null clears a listener from an earlier bind.
            holder.imageViewGroup.setOnClickListener(listener);
        } else {
            holder.imageViewGroup.setOnClickListener(null);
        }
    }

    public static void setData(View view, BankAccount bankAccount, final View.OnClickListener
            listener) {
        Pln01cItemViewHolder holder = constructViewHolder(view);
        // We reset some UI parts
        holder.linesContainerLayout.removeAllViews();
        holder.linesContainerLayout.setVisibility(View.GONE);
        holder.dotLine.setVisibility(View.GONE);
        // Unlike the card overloads, the zoom icon is always shown for accounts.
        holder.zoomView.setVisibility(View.VISIBLE);
        holder.inactiveViewGroup.setVisibility(View.GONE);
        holder.lockedViewGroup.setVisibility(View.GONE);
        holder.panTextView.setVisibility(View.VISIBLE);

        // The account drawable; this overload uses no bitmap.
        holder.imageView.setImageResource(R.drawable.icn_t_iconlib_b07_b1_r2_c2);
        // Now we show the account pan
        holder.panTextView.setText("");
        // Attached before the null check, so even a null account gets a clickable image group; a
        // null listener clears it.
        holder.imageViewGroup.setOnClickListener(listener);

        if (bankAccount != null) {
            Context context = view.getContext();
            // We also want to show the amounts
            BankAccount.BankAccountDetails bankAccountDetails = bankAccount.getDetails();
            // Here we get the amounts that we can format
            String formattedAvailableBalance = BankAccountUtils
                    .getFormattedAvailableBalance(bankAccount);
            // The formatted strings are computed before any branch, so each branch below only
            // picks from them.
            String formattedAvailableBalanceInOriginalCurrency = BankAccountUtils
                    .getFormattedAvailableBalanceInOriginalCurrency(bankAccount);
            BankAccountUtils.getFormattedCurrentBalance
                    (bankAccount);
            String formattedCurrentBalanceInOriginalCurrency = BankAccountUtils
                    .getFormattedCurrentBalanceInOriginalCurrency(bankAccount);
            String formattedRetainedBalance = BankAccountUtils
                    .getFormattedRetainedBalance(bankAccount);
            String formattedRetainedBalanceInOriginalCurrency = BankAccountUtils
                    .getFormattedRetainedBalanceInOriginalCurrency(bankAccount);
            String formattedDisposedBalance = BankAccountUtils.getFormattedDisposedBalance
                    (bankAccount);
            String formattedDisposedBalanceInOriginalCurrency = BankAccountUtils
                    .getFormattedDisposedBalanceInOriginalCurrency(bankAccount);
            String formattedCreditLimit = BankAccountUtils.getFormattedCreditLimit
                    (bankAccount);
            String formattedCreditLimitInOriginalCurrency = BankAccountUtils
                    .getFormattedCreditLimitInOriginalCurrency(bankAccount);
            String formattedDeferredBalance = BankAccountUtils.getFormattedDeferredBalance
                    (bankAccount);
            String formattedDeferredProvincialBalance = BankAccountUtils
                    .getFormattedDeferredProvincialBalance(bankAccount);
            BankAccountUtils
                    .getFormattedOverdraftBalance(bankAccount);

            // We add the balances
            holder.title01TextView.setText(R.string.available_balance);
            holder.amount01TextView.setDecimal(formattedAvailableBalance);
            // The subfamily type code picks the currency literal for the second amount: "CCE-USD"
            // gives "USD", "CCE-EUR" gives "EUR", and any other code gives "Bs.". A null subfamily
            // code throws at the equals call.
            holder.title02TextView.setText(R.string.current_balance);
            //If the account is an account dollar or euro change the currency
            if (bankAccount.getSubfamilyTypeCode().equals("CCE-USD")) {
                holder.amount02TextView.setDecimal(bankAccount.getAvailableBalanceInOriginalCurrency(), "USD");
            } else if (bankAccount.getSubfamilyTypeCode().equals("CCE-EUR")) {
                holder.amount02TextView.setDecimal(bankAccount.getAvailableBalanceInOriginalCurrency(), "EUR");
            } else {
                holder.amount02TextView.setDecimal(bankAccount.getAvailableBalanceInOriginalCurrency(), "Bs.");
            }
            // Add the IBAN
            String IBAN = bankAccount.getIBAN();
            holder.panTextView.setText(Tools.obfuscateAccountNumber(IBAN));

            // Optional data
            Double retainedBalance = null;
            // retainedBalance stays null without details. Below, both null and zero suppress the
            // retentions rows.
            if (bankAccountDetails != null) {
                retainedBalance = bankAccountDetails.getRetainedBalance();
            }
            if (bankAccountDetails != null) {
                bankAccountDetails.getDeferredBalance();
            }
            if (bankAccountDetails != null) {
                bankAccountDetails.getDeferredProvincialBalance();
            }
            if (bankAccountDetails != null) {
                bankAccountDetails.getOverdraftBalance();
            }
            // Blocked, deferred and deferred provincial rows are added for every non-null account,
            // whatever its type. The repeated visibility calls have the same effect as one.
            holder.linesContainerLayout.setVisibility(View.VISIBLE);
            holder.dotLine.setVisibility(View.VISIBLE);

            addLineAndSetData(context, holder.linesContainerLayout, (R.string.blocked_balance),
                    formattedRetainedBalance);
            holder.linesContainerLayout.setVisibility(View.VISIBLE);
            holder.dotLine.setVisibility(View.VISIBLE);

            addLineAndSetData(context, holder.linesContainerLayout, (R.string.deferred_balance),
                    formattedDeferredBalance);
            holder.linesContainerLayout.setVisibility(View.VISIBLE);
            holder.dotLine.setVisibility(View.VISIBLE);

            addLineAndSetData(context, holder.linesContainerLayout, (R.string.deferred_provincial_balance),
                    formattedDeferredProvincialBalance);

            // Now we add the amounts depending on the account type
            if (BankAccountUtils.isPersonalOnCurrency(bankAccount)) {
                // The type checks run personal-in-currency, then credit, then credit-in-currency.
                // An account matching none of them gets only the three rows above.
                holder.linesContainerLayout.setVisibility(View.VISIBLE);
                holder.dotLine.setVisibility(View.VISIBLE);
                // Pairs each local-currency amount with its original-currency version; the
                // retention rows follow only for a nonzero retained balance.
                addLineAndSetData(context, holder.linesContainerLayout, (R.string
                        .available_balance_in_currency), formattedAvailableBalanceInOriginalCurrency);
                addLineAndSetData(context, holder.linesContainerLayout, (R.string
                        .current_balance_in_currency), formattedCurrentBalanceInOriginalCurrency);
                // The Double is unboxed to compare with 0: 0.0 skips both retentions rows and
                // 150.0 adds them. Null is tested first, so unboxing cannot throw.
                if (retainedBalance != null && retainedBalance != 0) {
                    addLineAndSetData(context, holder.linesContainerLayout, (R.string
                            .retentions), formattedRetainedBalance);
                    addLineAndSetData(context, holder.linesContainerLayout, (R.string
                            .retentions_in_currency), formattedRetainedBalanceInOriginalCurrency);
                }
            } else if (BankAccountUtils.isCredit(bankAccount)) {
                holder.linesContainerLayout.setVisibility(View.VISIBLE);
                holder.dotLine.setVisibility(View.VISIBLE);
                // For credit accounts the limit and disposed-balance rows appear either way; the
                // retentions row comes before them only when retentions are nonzero.
                if (retainedBalance != null && retainedBalance != 0) {
                    addLineAndSetData(context, holder.linesContainerLayout, (R.string
                            .retentions), formattedRetainedBalance);
                    addLineAndSetData(context, holder.linesContainerLayout, (R.string
                            .limit), formattedCreditLimit);
                    addLineAndSetData(context, holder.linesContainerLayout, (R.string
                            .disposed_balance), formattedDisposedBalance);
                } else {
                    addLineAndSetData(context, holder.linesContainerLayout, (R.string
                            .limit), formattedCreditLimit);
                    addLineAndSetData(context, holder.linesContainerLayout, (R.string
                            .disposed_balance), formattedDisposedBalance);
                }

            } else if (BankAccountUtils.isCreditOnCurrency(bankAccount)) {
                holder.linesContainerLayout.setVisibility(View.VISIBLE);
                holder.dotLine.setVisibility(View.VISIBLE);
                addLineAndSetData(context, holder.linesContainerLayout, (R.string
                        .available_balance_in_currency), formattedAvailableBalanceInOriginalCurrency);
                addLineAndSetData(context, holder.linesContainerLayout, (R.string
                        .current_balance_in_currency), formattedCurrentBalanceInOriginalCurrency);
                // For credit in currency, each amount comes with its original-currency row.
                // Nonzero retentions give six rows here; otherwise four.
                if (retainedBalance != null && retainedBalance != 0) {
                    addLineAndSetData(context, holder.linesContainerLayout, (R.string
                            .retentions), formattedRetainedBalance);
                    addLineAndSetData(context, holder.linesContainerLayout, (R.string
                            .retentions_in_currency), formattedRetainedBalanceInOriginalCurrency);
                    addLineAndSetData(context, holder.linesContainerLayout, (R.string
                            .limit), formattedCreditLimit);
                    addLineAndSetData(context, holder.linesContainerLayout, (R.string
                            .credit_limit_in_currency), formattedCreditLimitInOriginalCurrency);
                    addLineAndSetData(context, holder.linesContainerLayout, (R.string
                            .disposed_balance), formattedDisposedBalance);
                    addLineAndSetData(context, holder.linesContainerLayout, (R.string
                            .disposed_balance_in_currency), formattedDisposedBalanceInOriginalCurrency);
                } else {
                    addLineAndSetData(context, holder.linesContainerLayout, (R.string
                            .limit), formattedCreditLimit);
                    addLineAndSetData(context, holder.linesContainerLayout, (R.string
                            .credit_limit_in_currency), formattedCreditLimitInOriginalCurrency);
                    addLineAndSetData(context, holder.linesContainerLayout, (R.string
                            .disposed_balance), formattedDisposedBalance);
                    addLineAndSetData(context, holder.linesContainerLayout, (R.string
                            .disposed_balance_in_currency), formattedDisposedBalanceInOriginalCurrency);
                }
            }
        }
    }

    /**
     * Resets the shared parts, shows the account drawable and empties the number line; titles and
     * amounts are not touched.
     */
    public static void setData(View view, BankAccount bankAccount, String cardId) {
        Pln01cItemViewHolder holder = constructViewHolder(view);
        // We reset some UI parts
        holder.linesContainerLayout.removeAllViews();
        holder.linesContainerLayout.setVisibility(View.GONE);
        holder.dotLine.setVisibility(View.GONE);
        holder.inactiveViewGroup.setVisibility(View.GONE);
        holder.lockedViewGroup.setVisibility(View.GONE);
        holder.panTextView.setVisibility(View.VISIBLE);

        holder.imageView.setImageResource(R.drawable.icn_t_iconlib_b07_b1_r2_c2);
        // We clear the account pan
        holder.panTextView.setText("");
    }

    /**
     * Binds an account's deferred balances with the card drawable. It shows the current balance
     * under the available-balance title, the deferred balance as the second amount and one
     * deferred provincial row. When the account or its details are null, only the reset happens.
     */
    public static void setData(View view, BankAccount bankAccount) {
        Pln01cItemViewHolder holder = constructViewHolder(view);
        // We reset some UI parts
        holder.linesContainerLayout.removeAllViews();
        holder.linesContainerLayout.setVisibility(View.GONE);
        holder.dotLine.setVisibility(View.GONE);
        holder.inactiveViewGroup.setVisibility(View.GONE);
        holder.lockedViewGroup.setVisibility(View.GONE);
        holder.panTextView.setVisibility(View.VISIBLE);

        holder.imageView.setImageResource(R.drawable.icn_t_iconlib_b09_b1_xl);

        holder.panTextView.setText("");
        if (bankAccount != null) {
            BankAccount.BankAccountDetails bankAccountDetails = bankAccount.getDetails();
            if (bankAccountDetails != null) {
                BankAccountUtils
                        .getFormattedAvailableBalance(bankAccount);
                holder.title01TextView.setText(R.string.available_balance);
                // "--" is used when the balance is null. Either way the string goes to
                // Tools.formatAmount with the account currency, so a null balance becomes
                // formatAmount("--", currency).
                String amoutAvailble = "--";
                if (bankAccountDetails.getCurrentBalance() != null) {
                    amoutAvailble = bankAccountDetails.getCurrentBalance().toString();
                }
                // The same null-to-"--" pattern repeats below for the deferred and deferred
                // provincial amounts.
                holder.amount01TextView.setDecimal(Tools.formatAmount(amoutAvailble, bankAccount.getCurrency()));
                holder.title02TextView.setText(R.string.deferred_balance);
                String amountDeferred = "--";
                if (bankAccountDetails.getDeferredBalance() != null) {
                    amountDeferred = bankAccountDetails.getDeferredBalance().toString();
                }
                holder.amount02TextView.setDecimal(Tools.formatAmount(amountDeferred, bankAccount.getCurrency()));

                Context context = view.getContext();
                holder.linesContainerLayout.setVisibility(View.VISIBLE);
                holder.dotLine.setVisibility(View.VISIBLE);
                String amountDeferredP = "--";
                if (bankAccountDetails.getDeferredProvincialBalance() != null) {
                    amountDeferredP = bankAccountDetails.getDeferredProvincialBalance().toString();
                }
                // This is the only row added. Because the container was emptied at the start,
                // repeated binds still show exactly one.
                addLineAndSetData(context, holder.linesContainerLayout, (R.string.deferred_provincial_balance),
                        Tools.formatAmount(amountDeferredP, bankAccount.getCurrency()));
            }
        }
    }

    /**
     * Binds a returns payment. After the reset, a non-null payment sets the two balance titles and
     * writes "0.0" to both amounts and to the number line.
     */
    public static void setData(View view, ReturnsPayment returnsPayment, final View.OnClickListener listener) {
        Pln01cItemViewHolder holder = constructViewHolder(view);
        // We reset some UI parts
        holder.linesContainerLayout.removeAllViews();
        holder.linesContainerLayout.setVisibility(View.GONE);
        holder.dotLine.setVisibility(View.GONE);
        holder.zoomView.setVisibility(View.VISIBLE);
        holder.inactiveViewGroup.setVisibility(View.GONE);
        holder.lockedViewGroup.setVisibility(View.GONE);
        holder.panTextView.setVisibility(View.VISIBLE);


        if (returnsPayment != null) {
            view.getContext();

            holder.title01TextView.setText(R.string.available_balance);

            // These values are literal strings; no field of returnsPayment is read.
            holder.amount01TextView.setDecimal("0.0");
            holder.title02TextView.setText(R.string.current_balance);
            holder.amount02TextView.setDecimal("0.0");
            holder.panTextView.setText("0.0");
        }
    }

    /**
     * Builds the holder if needed, so this also works on an inflated view that was never bound.
     */
    public static ViewGroup getImageViewGroup(View view) {
        Pln01cItemViewHolder holder = constructViewHolder(view);
        return holder.imageViewGroup;
    }

    public static ImageView getImageView(View view) {
        Pln01cItemViewHolder holder = constructViewHolder(view);
        return holder.imageView;
    }

    /**
     * Acts only when the tag already holds a holder, so it never creates one or runs lookups. Null
     * views are ignored.
     */
    public static void setImageNull(View view) {
        if (view != null) {
            Object tag = view.getTag();
            if (tag instanceof Pln01cItemViewHolder) {
                Pln01cItemViewHolder holder = (Pln01cItemViewHolder) tag;
                // Passing null drops imageView's reference to the previously set bitmap.
                holder.imageView.setImageBitmap(null);
            }
        }
    }

    /**
     * True only after constructViewHolder has stored a holder in this view's tag, that is, after
     * any setData or getter call on it. Null views give false.
     */
    public static boolean canManageView(View view) {
        if (view != null && view.getTag() instanceof Pln01cItemViewHolder) {
            return true;
        }
        return false;
    }

    /**
     * Looks up the child views once and stores them in the view's tag; later calls return the
     * cached holder. The view must not be null. An id missing from the layout leaves its field
     * null, and a view of another class at an id makes the cast throw. The tag is overwritten, so
     * it cannot carry anything else.
     */
    @SuppressWarnings("ConstantConditions")
    private static Pln01cItemViewHolder constructViewHolder(View view) {
        Pln01cItemViewHolder holder;
        // instanceof is false for a null tag, so a fresh view takes the else branch.
        if (view.getTag() instanceof Pln01cItemViewHolder) {
            holder = (Pln01cItemViewHolder) view.getTag();
        } else {
            holder = new Pln01cItemViewHolder();
            // Top
            holder.title01TextView = (CustomTextView) view.findViewById(R.id.title01TextView);
            holder.amount01TextView = (DecimalTextView) view.findViewById(R.id.amount01TextView);
            holder.title02TextView = (CustomTextView) view.findViewById(R.id.title02TextView);
            holder.amount02TextView = (DecimalTextView) view.findViewById(R.id.amount02TextView);
            holder.imageViewGroup = (ViewGroup) view.findViewById(R.id.imageViewGroup);
            holder.imageView = (ImageView) view.findViewById(R.id.imageView);
            holder.zoomView = (ImageView) view.findViewById(R.id.zoomView);
            // Middle
            holder.panTextView = (CustomTextView) view.findViewById(R.id.panTextView);
            holder.inactiveViewGroup = (ViewGroup) view.findViewById(R.id.inactiveViewGroup);
            holder.inactiveTextView = (CustomTextView) view.findViewById(R.id.inactiveTextView);
            holder.lockedViewGroup = (ViewGroup) view.findViewById(R.id.lockedViewGroup);
            holder.lockedTextView = (CustomTextView) view.findViewById(R.id.lockedTextView);
            // Bottom
            holder.linesContainerLayout = (LinearLayout) view.findViewById(R.id.linesContainerLayout);
            holder.dotLine = view.findViewById(R.id.dot_line);
            // Storing the holder here is what lets later calls, setImageNull and canManageView
            // recognise the view.
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Same as the single-account deferred binding, but the number line shows panroot and the card
     * drawable gets padding.
     */
    public static void setData(String panroot, View view, BankAccount bankAccount) {
        Pln01cItemViewHolder holder = constructViewHolder(view);
        // We reset some UI parts
        holder.linesContainerLayout.removeAllViews();
        holder.linesContainerLayout.setVisibility(View.GONE);
        holder.dotLine.setVisibility(View.GONE);
        holder.inactiveViewGroup.setVisibility(View.GONE);
        holder.lockedViewGroup.setVisibility(View.GONE);
        holder.panTextView.setVisibility(View.VISIBLE);

        holder.imageView.setImageResource(R.drawable.icn_t_iconlib_b09_b1_xl);
        holder.imageView.setPadding(0, 16, 16, 0);
        holder.panTextView.setText(panroot);

        if (bankAccount != null) {
            BankAccount.BankAccountDetails bankAccountDetails = bankAccount.getDetails();
            if (bankAccountDetails != null) {
                BankAccountUtils
                        .getFormattedAvailableBalance(bankAccount);
                holder.title01TextView.setText(R.string.available_balance);
                String amoutAvailble = "--";
                if (bankAccountDetails.getCurrentBalance() != null) {
                    amoutAvailble = bankAccountDetails.getCurrentBalance().toString();
                }
                holder.amount01TextView.setDecimal(Tools.formatAmount(amoutAvailble, bankAccount.getCurrency()));
                holder.title02TextView.setText(R.string.deferred_balance);
                String amountDeferred = "--";
                if (bankAccountDetails.getDeferredBalance() != null) {
                    amountDeferred = bankAccountDetails.getDeferredBalance().toString();
                }
                holder.amount02TextView.setDecimal(Tools.formatAmount(amountDeferred, bankAccount.getCurrency()));

                Context context = view.getContext();
                holder.linesContainerLayout.setVisibility(View.VISIBLE);
                holder.dotLine.setVisibility(View.VISIBLE);
                String amountDeferredP = "--";
                if (bankAccountDetails.getDeferredProvincialBalance() != null) {
                    amountDeferredP = bankAccountDetails.getDeferredProvincialBalance().toString();
                }
                addLineAndSetData(context, holder.linesContainerLayout, (R.string.deferred_provincial_balance),
                        Tools.formatAmount(amountDeferredP, bankAccount.getCurrency()));
            }
        }
    }

    /**
     * Same as the panroot overload, plus the locked overlay for a card with LOCKED status. A null
     * card leaves the overlay hidden.
     */
    public static void setData(String panroot, View view, BankAccount bankAccount, Card card) {
        Pln01cItemViewHolder holder = constructViewHolder(view);
        // We reset some UI parts
        holder.linesContainerLayout.removeAllViews();
        holder.linesContainerLayout.setVisibility(View.GONE);
        holder.dotLine.setVisibility(View.GONE);
        holder.inactiveViewGroup.setVisibility(View.GONE);
        holder.panTextView.setVisibility(View.VISIBLE);

        holder.imageView.setImageResource(R.drawable.icn_t_iconlib_b09_b1_xl);
        holder.imageView.setPadding(0, 16, 16, 0);
        // Locked cards show the locked overlay
        holder.lockedViewGroup.setVisibility(View.GONE);
        if (card != null) {
            if (Card.CardStatusCode.LOCKED.equals(card.getStatusCode())) {
                holder.lockedViewGroup.setVisibility(View.VISIBLE);
            }
        }

        holder.panTextView.setText(panroot);

        if (bankAccount != null) {
            BankAccount.BankAccountDetails bankAccountDetails = bankAccount.getDetails();
            if (bankAccountDetails != null) {
                BankAccountUtils
                        .getFormattedAvailableBalance(bankAccount);
                holder.title01TextView.setText(R.string.available_balance);
                String amoutAvailble = "--";
                if (bankAccountDetails.getCurrentBalance() != null) {
                    amoutAvailble = bankAccountDetails.getCurrentBalance().toString();
                }
                holder.amount01TextView.setDecimal(Tools.formatAmount(amoutAvailble, bankAccount.getCurrency()));
                holder.title02TextView.setText(R.string.deferred_balance);
                String amountDeferred = "--";
                if (bankAccountDetails.getDeferredBalance() != null) {
                    amountDeferred = bankAccountDetails.getDeferredBalance().toString();
                }
                holder.amount02TextView.setDecimal(Tools.formatAmount(amountDeferred, bankAccount.getCurrency()));

                Context context = view.getContext();
                holder.linesContainerLayout.setVisibility(View.VISIBLE);
                holder.dotLine.setVisibility(View.VISIBLE);
                String amountDeferredP = "--";
                if (bankAccountDetails.getDeferredProvincialBalance() != null) {
                    amountDeferredP = bankAccountDetails.getDeferredProvincialBalance().toString();
                }
                addLineAndSetData(context, holder.linesContainerLayout, (R.string.deferred_provincial_balance),
                        Tools.formatAmount(amountDeferredP, bankAccount.getCurrency()));
            }
        }
    }

    /**
     * Cached child views of one item layout, grouped as in the layout: top titles, amounts and
     * image; middle number line and status overlays; bottom rows and dotted line. One instance
     * lives in each bound view's tag.
     */
    static class Pln01cItemViewHolder {
        // Top
        CustomTextView title01TextView;
        DecimalTextView amount01TextView;
        CustomTextView title02TextView;
        DecimalTextView amount02TextView;
        ViewGroup imageViewGroup;
        ImageView zoomView;
        ImageView imageView;
        // Middle
        CustomTextView panTextView;
        ViewGroup inactiveViewGroup;
        CustomTextView inactiveTextView;
        ViewGroup lockedViewGroup;
        CustomTextView lockedTextView;
        // Bottom
        LinearLayout linesContainerLayout;
        View dotLine;
    }


}
