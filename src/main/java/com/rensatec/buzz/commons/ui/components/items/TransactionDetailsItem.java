/*
 * Fills one shared movement-details layout for several kinds of financial movement: bank account
 * movements, card movements, fund, mutual fund and pension plan movements, and loan amortizations.
 * Every overload is static and works on a view built by inflateView, finding the same child views
 * (button group, collapsible component, launcher icon and, for the list-style overloads, a lines
 * container) by id. Bank and card movements put their extra rows into a hidden body inside the
 * collapsible component and show a launcher icon that toggles it. The other overloads hide both
 * and add rows straight to the lines container. When given non-null data, each overload ends by
 * passing a list of button definitions to ButtonGroupsComponent.setData, built in a fixed order
 * with null where a button does not apply.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsDeprecation;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent.ButtonDefinition;
import com.rensatec.buzz.commons.ui.components.CollapsibleComponent;
import com.rensatec.buzz.commons.ui.components.items.utils.LstDatGenerator;
import com.rensatec.buzz.model.AccountInternalTransferDetails;
import com.rensatec.buzz.model.AccountMovementProvincialDetail;
import com.rensatec.buzz.model.AccountTransferDetails;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.CardOperationDetails;
import com.rensatec.buzz.model.CardTransferDetails;
import com.rensatec.buzz.model.DirectDebit;
import com.rensatec.buzz.model.FundMovement;
import com.rensatec.buzz.model.Loan;
import com.rensatec.buzz.model.MutualFundMovement;
import com.rensatec.buzz.model.PensionPlanMovement;
import com.rensatec.buzz.model.StockTransactionDetails;
import com.rensatec.buzz.model.utils.BankAccountUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds no state: all members are static, the constructor is private and the tag string is the
 * only field. Callers therefore always work through inflateView, the setData overloads and
 * canManageView on a view they own.
 */
public class TransactionDetailsItem extends BaseItem {

    /**
     * Passed to the BaseItem inflater and compared by canManageView. Changing it changes which
     * views canManageView reports as belonging to this item.
     */
    public static final String TAG = "TransactionDetailsItem";

    /**
     * Private, so the class is only used through its static methods.
     */
    private TransactionDetailsItem() {
    }

    /**
     * Delegates to the BaseItem helper with TAG and the item_movement_details layout. Every
     * setData overload expects a view from this layout: they look up buttonGroups,
     * collapsibleComponent, buttonLauncher and, in the list-style overloads, linesContainerLayout
     * by id and cast them to the expected widget types.
     */
    public static View inflateView(final Context context, final ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.item_movement_details);
    }

    /**
     * Rebuilds the detail area for a bank account movement; a null movement leaves the view as it
     * was. Otherwise the collapsible component is emptied and refilled with an empty header and a
     * hidden body. The switch on the type code then adds labelled rows to the body and collects
     * flags for the action buttons, and the launcher appears only if some rows were added. mail
     * and cancelable map directly to the send-detail and cancel-order buttons. bankAccount is read
     * only for the direct-debit account row.
     */
    public static void setData(final View view, final BankAccount bankAccount,
                               final BankAccountMovement movement, final boolean mail,
                               final boolean cancelable,
                               final View.OnClickListener buttonsClickListener) {

        if (movement != null) {
            final Context context = view.getContext();
            final Resources resources = context.getResources();
            // All three children come from the inflated item layout. The casts assume the widget
            // types the layout declares for these ids.
            final LinearLayout buttonsContainerLayout = (LinearLayout) view.findViewById(R.id.buttonGroups);
            final CollapsibleComponent collapsibleComponent = (CollapsibleComponent) view.findViewById(R.id.collapsibleComponent);
            final ImageView buttonLauncher = (ImageView) view.findViewById(R.id.buttonLauncher);
            // The launcher is reset to the collapsed icon and hidden on every bind. A view bound
            // again for a movement without details therefore does not keep a launcher from the
            // previous movement; only the hasDetails branch shows it again.
            buttonLauncher.setImageResource(R.drawable.leng01_sball);
            buttonLauncher.setVisibility(View.GONE);

            // The header layout gets no children in this overload; all rows go into the body.
            final LinearLayout headerCollapsibleLayout = new LinearLayout(context);
            headerCollapsibleLayout.setOrientation(LinearLayout.VERTICAL);

            final LinearLayout bodyCollapsibleLayout = new LinearLayout(context);
            bodyCollapsibleLayout.setOrientation(LinearLayout.VERTICAL);
            // The body starts GONE, and together with the close() call below this makes each bind
            // begin in the collapsed state.
            bodyCollapsibleLayout.setVisibility(View.GONE);
            // The component itself stays visible here even when no rows end up in the body; only
            // the launcher decides whether the user can expand it.
            collapsibleComponent.setVisibility(View.VISIBLE);
            // Closing first, then removing the previous children, then adding header before body
            // resets any open state or rows left from an earlier bind. The header is the
            // component's first child and the body its second.
            collapsibleComponent.close();
            collapsibleComponent.removeAllViews();
            collapsibleComponent.addView(headerCollapsibleLayout);
            collapsibleComponent.addView(bodyCollapsibleLayout);

            // Button flags filled by the switch and read after it. canRedoOperation, its
            // description and its icon are set only by the four transfer cases. hasStatement is
            // set by every case that has details except OTROS, which leaves it false.
            boolean canRedoOperation = false;
            String redoOperationDescription = null;
            int redoOperationIconResourceId = 0;
            boolean hasStatement = false;
            // Declared without a value because it is assigned right inside the non-null type-code
            // branch and read only there. This satisfies the compiler's definite-assignment check.
            boolean hasDetails;

            // Without hasDetail the switch is skipped, leaving the component visible but empty and
            // the launcher hidden. The buttons below are still built, because the extract,
            // return-receipt, mail and cancel buttons do not depend on the detail objects.
            if (movement.hasDetail()) {
                final BankAccountMovement.BankAccountMovementType operationId = movement.getTypeCode();
                if (operationId != null) {
                    // Each case sets this to true only when its detail object is non-null. A
                    // matching type code with a null detail object therefore behaves like the
                    // default case: no rows and no launcher.
                    hasDetails = false;
                    switch (operationId) {
                        // Both card transfer directions share one set of rows: card, concept and
                        // commission, with the fee shown in the transfer's own currency.
                        case TRASPASO_A_TARJETA:
                        case TRASPASO_DESDE_TARJETA:
                            final CardTransferDetails cardTransferDetails = movement.getCardTransferDetails();
                            if (cardTransferDetails != null) {
                                hasDetails = true;
                                hasStatement = cardTransferDetails.hasStatement();
                                final String currency = cardTransferDetails.getCurrency();
                                final String card = cardTransferDetails.getCardDescription();
                                final String concept = cardTransferDetails.getConceptDescription();
                                final Double fee = cardTransferDetails.getFee();
                                // Every row in this method goes to bodyCollapsibleLayout through
                                // LstDatGenerator with the same leading 0 and trailing false. Only
                                // the label resource, the value and, for amounts, the currency
                                // change from call to call.
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.card, card, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.concept, concept, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.commission, fee, currency, false);
                            }
                            break;
                        // Purchase of securities. The stock, stock account and order objects may
                        // each be null, and every value read through them becomes null in that
                        // case. The row calls below then receive null values instead of the code
                        // throwing on a missing nested object.
                        case COMPRA_DE_VALORES:
                            final StockTransactionDetails stockTransactionDetails = movement.getStockTransactionDetails();
                            if (stockTransactionDetails != null) {
                                hasDetails = true;
                                hasStatement = stockTransactionDetails.hasStatement();
                                final StockTransactionDetails.Stock stock = stockTransactionDetails.getStock();
                                final StockTransactionDetails.StockAccount stockAccount = stockTransactionDetails.getStockAccount();
                                final StockTransactionDetails.Order order = stockTransactionDetails.getOrder();
                                final String currency = stockTransactionDetails.getCurrency();
                                final String stockName = (stock != null) ? stock.getName() : null;
                                final Integer numberOfSecurities = stockTransactionDetails.getSecurities();
                                final Double exchange = (stock != null) ? stock.getExchange() : null;
                                final String exchangeCurrency = (stock != null) ? stock.getExchangeCurrency() : null;
                                final String stockAccountName = (stockAccount != null) ? stockAccount.getName() : null;
                                final Double fee = stockTransactionDetails.getFee();
                                final Double internCost = stockTransactionDetails.getInternCost();
                                final String internCostCurrency = stockTransactionDetails.getInternCostCurrency();
                                final Double externCost = stockTransactionDetails.getExternCost();
                                final String externCostCurrency = stockTransactionDetails.getExternCostCurrency();
                                final Double obtainedProfitability = stockTransactionDetails.getProfitability();
                                final Double nominalAmount = (stock != null) ? stock.getNominalAmount() : null;
                                final String nominalAmountCurrency = (stock != null) ? stock.getNominalAmountCurrency() : null;
                                final String orderNumber = (order != null) ? order.getNumber() : null;
                                final String isin = (stock != null) ? stock.getIsin() : null;
                                // Row order is name, number of securities, price, stock account,
                                // commission, internal and external costs, profitability, unit
                                // nominal price, order number and ISIN. The sale and dividend
                                // cases keep the same order.
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.stock_name, stockName, false);
                                LstDatGenerator.addInt(0, context, bodyCollapsibleLayout, R.string.number_of_securities, numberOfSecurities, false);
                                // The purchase price is shown in the stock's exchange currency.
                                // The sale and dividend cases instead show the exchange value in
                                // the transaction currency.
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.purchase_price, exchange,
                                        exchangeCurrency, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.stock_account, stockAccountName, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.commission, fee, currency, false);
                                // The two cost rows carry their own currencies from the details
                                // object, while commission and profitability use the transaction
                                // currency.
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.intern_cost_amount, internCost,
                                        internCostCurrency, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.extern_cost_amount, externCost,
                                        externCostCurrency, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.obtained_profitability,
                                        obtainedProfitability, currency, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.unit_nominal_price, nominalAmount,
                                        nominalAmountCurrency, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.order_number, orderNumber, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.isin, isin, false);
                            }
                            break;
                        // Sale of securities: the same rows as the purchase case, except that the
                        // price row is labelled sale_price and formatted with the transaction
                        // currency. The stock's exchange currency is not read here.
                        case VENTA_DE_VALORES:
                            final StockTransactionDetails sellStockTransactionDetails = movement.getStockTransactionDetails();
                            if (sellStockTransactionDetails != null) {
                                hasDetails = true;
                                hasStatement = sellStockTransactionDetails.hasStatement();
                                final StockTransactionDetails.Stock stock = sellStockTransactionDetails.getStock();
                                final StockTransactionDetails.StockAccount stockAccount = sellStockTransactionDetails.getStockAccount();
                                final StockTransactionDetails.Order order = sellStockTransactionDetails.getOrder();
                                final String currency = sellStockTransactionDetails.getCurrency();
                                final String stockName = (stock != null) ? stock.getName() : null;
                                final Integer numberOfSecurities = sellStockTransactionDetails.getSecurities();
                                final Double exchange = (stock != null) ? stock.getExchange() : null;
                                final String stockAccountName = (stockAccount != null) ? stockAccount.getName() : null;
                                final Double fee = sellStockTransactionDetails.getFee();
                                final Double internCost = sellStockTransactionDetails.getInternCost();
                                final String internCostCurrency = sellStockTransactionDetails.getInternCostCurrency();
                                final Double externCost = sellStockTransactionDetails.getExternCost();
                                final String externCostCurrency = sellStockTransactionDetails.getExternCostCurrency();
                                final Double obtainedProfitability = sellStockTransactionDetails.getProfitability();
                                final Double nominalAmount = (stock != null) ? stock.getNominalAmount() : null;
                                final String nominalAmountCurrency = (stock != null) ? stock.getNominalAmountCurrency() : null;
                                final String orderNumber = (order != null) ? order.getNumber() : null;
                                final String isin = (stock != null) ? stock.getIsin() : null;
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.stock_name, stockName, false);
                                LstDatGenerator.addInt(0, context, bodyCollapsibleLayout, R.string.number_of_securities, numberOfSecurities, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.sale_price, exchange, currency,
                                        false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.stock_account, stockAccountName, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.commission, fee, currency, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.intern_cost_amount, internCost,
                                        internCostCurrency, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.extern_cost_amount, externCost,
                                        externCostCurrency, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.obtained_profitability,
                                        obtainedProfitability, currency, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.unit_nominal_price, nominalAmount,
                                        nominalAmountCurrency, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.order_number, orderNumber, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.isin, isin, false);
                            }
                            break;
                        // OTROS reads the provincial detail instead of a typed detail object and
                        // never sets hasStatement. Movements of this type therefore never get a
                        // view-statement button from this branch.
                        case OTROS:
                            final AccountMovementProvincialDetail provincialDetail = movement.getMovementProvincialDetail();
                            if (provincialDetail != null) {
                                hasDetails = true;

                                // The operation hour arrives as text and is shown as it is; the
                                // balance after the movement is the only amount row here.
                                final String operationHour = provincialDetail.getOperationHour();
                                final Double posteriorBalance = provincialDetail.getBalanceAmount();
                                final String movementType = provincialDetail.getDescription();
                                final String sourceCenter = provincialDetail.getSourceCenter();
                                final String currency = provincialDetail.getCurrency();
                                final int movementNumber = provincialDetail.getMovementNumber();
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.operation_hour, operationHour, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.posterior_balance, posteriorBalance, currency, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.source_center, sourceCenter, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.movement_type, movementType, false);
                                // The movement number is held as an int and turned into text with
                                // String.valueOf. A value of 0 is therefore passed on as the text
                                // "0" rather than as null.
                                String movementNumberString = String.valueOf(movementNumber);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.movement_number, movementNumberString, false);
                            }
                            break;
                        // A direct-debit payment shows the account, issuer, status and latest
                        // return date. The return-receipt button is decided after the switch from
                        // movement.getReceipt(), independently of this case.
                        case PAGO_DE_RECIBO_DOMICILIADO:
                            final DirectDebit directDebit = movement.getReceipt();
                            if (directDebit != null) {
                                hasDetails = true;
                                hasStatement = directDebit.hasStatement();
                                // The account row comes from the bankAccount argument through
                                // BankAccountUtils, not from the receipt. The caller's account is
                                // therefore the one named for the debit.
                                final String account = BankAccountUtils.getFriendlyName(bankAccount);
                                final String issuingInstitution = directDebit.getIssuingInstitution();
                                final String statusDescription = directDebit.getStatusDescription();
                                final Date maxReturnDate = directDebit.maxReturnableDate();
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.account, account, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.issuing_institution, issuingInstitution, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.status_description, statusDescription, false);
                                // The only date row in this method. It goes through addDate, so
                                // the Date is formatted by LstDatGenerator rather than here.
                                LstDatGenerator.addDate(0, context, bodyCollapsibleLayout, R.string.max_return_date, maxReturnDate, false);
                            }
                            break;
                        // Cash deposit. The card operation details supply the account, the amounts
                        // and the place where the deposit was made.
                        case INGRESO_EN_EFECTIVO:
                            final CardOperationDetails cashDeposit = movement.getCardOperationDetails();
                            if (cashDeposit != null) {
                                hasDetails = true;
                                hasStatement = cashDeposit.hasStatement();
                                final CardOperationDetails.Account account = cashDeposit.getAccount();
                                final String accountAlias = account != null ? account.getAlias() : null;
                                final String accountNumber = account != null ? account.getNumber() : null;
                                final String currency = cashDeposit.getCurrency();

                                final String bank = cashDeposit.getBank();
                                final String establishment = cashDeposit.getEstablishment();
                                final String pan = cashDeposit.getPan();
                                final String conceptDescription = cashDeposit.getConceptDescription();
                                final Double fee = cashDeposit.getFee();
                                // The account row is built by Tools.getFirstNonEmptyString from
                                // the alias first and then the account number. With a null account
                                // both inputs are null.
                                final String accountDescription = Tools.getFirstNonEmptyString(accountAlias, accountNumber);
                                final Double currentRate = cashDeposit.getCurrentRate();
                                final String description = cashDeposit.getDescription();
                                final String cardType = cashDeposit.getCardType();
                                // Exactly one identifying row is shown, chosen in the order bank,
                                // establishment, card number. For example, an empty bank, an
                                // establishment "Store" and a set PAN give only the establishment
                                // row. If all three are empty, no row is added.
                                if (!TextUtils.isEmpty(bank)) {
                                    LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.bank, bank, false);
                                } else if (!TextUtils.isEmpty(establishment)) {
                                    LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.establishment, establishment, false);
                                } else if (!TextUtils.isEmpty(pan)) {
                                    LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.card_number, pan, false);
                                }
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.concept, conceptDescription,
                                        false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.commission, fee, currency, false);
                                LstDatGenerator
                                        .addText(0, context, bodyCollapsibleLayout, R.string.account, accountDescription, false);
                                // The rate goes through addRate without a currency. The withdrawal
                                // and card-payment cases instead show their rate with addAmount
                                // and the operation currency.
                                LstDatGenerator.addRate(0, context, bodyCollapsibleLayout, R.string.type_rate, currentRate, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.observations, description, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.card_type, cardType, false);
                            }
                            break;
                        // Cash withdrawal: the same concept, commission, account, rate,
                        // observations and card-type rows as a deposit, but without the bank,
                        // establishment or card-number row.
                        case DISPOSICION_EFECTIVO_CAJERO_OFICINA:
                            final CardOperationDetails cardWithDrawal = movement.getCardOperationDetails();
                            if (cardWithDrawal != null) {
                                hasDetails = true;
                                hasStatement = cardWithDrawal.hasStatement();
                                final CardOperationDetails.Account account = cardWithDrawal.getAccount();
                                final String accountAlias = account != null ? account.getAlias() : null;
                                final String accountNumber = account != null ? account.getNumber() : null;
                                final String currency = cardWithDrawal.getCurrency();

                                final String conceptDescription = cardWithDrawal.getConceptDescription();
                                final Double fee = cardWithDrawal.getFee();
                                final String accountDescription = Tools.getFirstNonEmptyString(accountAlias, accountNumber);
                                final Double currentRate = cardWithDrawal.getCurrentRate();
                                final String description = cardWithDrawal.getDescription();
                                final String cardType = cardWithDrawal.getCardType();
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.concept, conceptDescription,
                                        false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.commission, fee, currency, false);
                                LstDatGenerator
                                        .addText(0, context, bodyCollapsibleLayout, R.string.account, accountDescription, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.type_rate, currentRate, currency, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.observations, description, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.card_type, cardType, false);
                            }
                            break;
                        // Card payment: the amount, the rate and the fee are all formatted with
                        // the single currency of the operation.
                        case PAGO_CON_TARJETA:
                            final CardOperationDetails cardCharge = movement.getCardOperationDetails();
                            if (cardCharge != null) {
                                hasDetails = true;
                                hasStatement = cardCharge.hasStatement();
                                final String currency = cardCharge.getCurrency();
                                // The card description and the PAN are merged into one origin-card
                                // value by Tools.appendByLines, so both appear under one label.
                                // The prepaid top-up case does the same.
                                final String originCard = Tools.appendByLines(cardCharge.getCardDescription(), cardCharge.getPan());
                                final String conceptDescription = cardCharge.getConceptDescription();
                                final Double amount = cardCharge.getAmount();
                                final Double currentRate = cardCharge.getCurrentRate();
                                final Double fee = cardCharge.getFee();
                                final String branchDescription = cardCharge.getBranchDescription();
                                final String establishment = cardCharge.getEstablishment();
                                LstDatGenerator
                                        .addText(0, context, bodyCollapsibleLayout, R.string.origin_card, originCard, false);
                                LstDatGenerator
                                        .addText(0, context, bodyCollapsibleLayout, R.string.concept, conceptDescription, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.amount_in_currency, amount,
                                        currency, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.type_rate, currentRate, currency, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.commission, fee, currency, false);
                                LstDatGenerator
                                        .addText(0, context, bodyCollapsibleLayout, R.string.branch_description, branchDescription, false);
                                LstDatGenerator
                                        .addText(0, context, bodyCollapsibleLayout, R.string.establishment, establishment, false);
                            }
                            break;
                        // Received transfer. This case and the sent, from-account and to-account
                        // transfer cases are the only ones that can enable the redo button.
                        // canRedo() decides whether it appears, and the details object supplies
                        // its label.
                        case TRANSFERENCIA_RECIBIDA:
                            final AccountTransferDetails source = movement.getAccountTransferferDetails();
                            if (source != null) {
                                hasDetails = true;
                                hasStatement = source.hasStatement();
                                canRedoOperation = source.canRedo();
                                redoOperationDescription = source.getRedoOperationDescription();
                                // The two external transfer cases share this redo icon; the two
                                // internal transfer cases use a different one.
                                redoOperationIconResourceId = R.drawable.icn_t_iconlib_c10_b1;

                                // The applicant's name and IBAN come from the source party. A
                                // missing source or account turns both into null values for their
                                // rows.
                                final AccountTransferDetails.Source transferSource = source.getSource();
                                final AccountTransferDetails.Account account = (transferSource != null) ? transferSource.getAccount() : null;
                                final String currency = source.getCurrency();
                                final String description = (transferSource != null) ? transferSource.getName() : null;
                                final String iban = (account != null) ? account.getIban() : null;
                                final Double amount = source.getAmount();
                                final Double fee = source.getFee();
                                final Double currencyRate = source.getCurrencyRate();
                                final String channelDescription = source.getChannelDescription();
                                final String comments = source.getComments();
                                final Double nominalAmount = source.getNominalAmount();
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.applicant, description, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.applicant_account, iban, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.observations, comments, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.amount, amount, currency, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.commission, fee, currency, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.type_rate, currencyRate, currency, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.channel_description, channelDescription, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.nominal_amount, nominalAmount, currency, false);
                            }
                            break;
                        // Sent transfer: the same rows as the received case, read from the
                        // destination party instead. The name becomes the beneficiary row and its
                        // IBAN the beneficiary account row.
                        case TRANSFERENCIA_REALIZADA:
                            final AccountTransferDetails destination2 = movement.getAccountTransferferDetails();
                            if (destination2 != null) {
                                hasDetails = true;
                                hasStatement = destination2.hasStatement();
                                canRedoOperation = destination2.canRedo();
                                redoOperationDescription = destination2.getRedoOperationDescription();
                                redoOperationIconResourceId = R.drawable.icn_t_iconlib_c10_b1;

                                // A missing destination makes both the beneficiary name and its
                                // IBAN null; the amount, fee and rate rows still use the top-level
                                // values.
                                final AccountTransferDetails.Destination destination = destination2.getDestination();
                                final AccountTransferDetails.Account account = (destination != null) ? destination.getAccount() : null;
                                final String currency = destination2.getCurrency();
                                final String description = (destination != null) ? destination.getName() : null;
                                final String iban = (account != null) ? account.getIban() : null;
                                final Double amount = destination2.getAmount();
                                final Double fee = destination2.getFee();
                                final Double currencyRate = destination2.getCurrencyRate();
                                final String channelDescription = destination2.getChannelDescription();
                                final String comments = destination2.getComments();
                                final Double nominalAmount = destination2.getNominalAmount();
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.beneficiary, description, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.beneficiary_account_male, iban, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.observations, comments, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.amount, amount, currency, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.commission, fee, currency, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.type_rate, currencyRate, currency, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.channel_description, channelDescription, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.nominal_amount, nominalAmount, currency, false);
                            }
                            break;
                        // Transfer from another own account. Internal transfers show the other
                        // account by name rather than IBAN and have no nominal-amount row. This
                        // case labels that account origin_account, the to-account case
                        // destination_account.
                        case TRASPASO_DESDE_CUENTA:
                            final AccountInternalTransferDetails sourceInternal = movement
                                    .getAccountInternalTransferDetails();
                            if (sourceInternal != null) {
                                hasDetails = true;
                                hasStatement = sourceInternal.hasStatement();
                                canRedoOperation = sourceInternal.canRedo();
                                redoOperationDescription = sourceInternal.getRedoOperationDescription();
                                redoOperationIconResourceId = R.drawable.icn_t_iconlib_c11_b1;

                                final AccountInternalTransferDetails.Source sourceInternal2 = sourceInternal
                                        .getSource();
                                final AccountInternalTransferDetails.Account account = (sourceInternal2 != null) ? sourceInternal2
                                        .getAccount() : null;
                                final String channelDescription = sourceInternal.getChannelDescription();
                                final String comments = sourceInternal.getComments();
                                final String currency = sourceInternal.getCurrency();
                                // Only the account's name is shown. A null source or a null
                                // account leaves the origin row with a null value.
                                final String originAccount = (account != null) ? account.getName() : null;
                                final Double amount = sourceInternal.getAmount();
                                final Double fee = sourceInternal.getFee();
                                final Double currencyRate = sourceInternal.getCurrencyRate();
                                LstDatGenerator
                                        .addText(0, context, bodyCollapsibleLayout, R.string.origin_account, originAccount, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.observations, comments, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.amount, amount, currency, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.commission, fee, currency, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.type_rate, currencyRate, currency, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.channel_description, channelDescription, false);
                            }
                            break;
                        // Transfer to another own account: the mirror of the from-account case,
                        // reading the destination side of the internal transfer details.
                        case TRASPASO_A_CUENTA:
                            final AccountInternalTransferDetails destinationInternal = movement
                                    .getAccountInternalTransferDetails();
                            if (destinationInternal != null) {
                                hasDetails = true;
                                hasStatement = destinationInternal.hasStatement();
                                canRedoOperation = destinationInternal.canRedo();
                                redoOperationDescription = destinationInternal.getRedoOperationDescription();
                                redoOperationIconResourceId = R.drawable.icn_t_iconlib_c11_b1;

                                final AccountInternalTransferDetails.Destination destination3 = destinationInternal
                                        .getDestination();
                                final AccountInternalTransferDetails.Account account = (destination3 != null) ? destination3
                                        .getAccount() : null;
                                final String channelDescription = destinationInternal.getChannelDescription();
                                final String comments = destinationInternal.getComments();
                                final String currency = destinationInternal.getCurrency();
                                final String destinationAccount = (account != null) ? account.getName() : null;
                                final Double amount = destinationInternal.getAmount();
                                final Double fee = destinationInternal.getFee();
                                final Double currencyRate = destinationInternal.getCurrencyRate();
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.destination_account, destinationAccount,
                                        false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.observations, comments, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.amount, amount, currency, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.commission, fee, currency, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.type_rate, currencyRate, currency, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.channel_description, channelDescription, false);
                            }
                            break;
                        // Dividends reuse the sale layout, with the price in the transaction
                        // currency, and end with a beneficiary_account row. That row holds the
                        // name read from the details' own account object.
                        case DIVIDENDOS_RECIBIDOS:
                            final StockTransactionDetails stockDividendsTransactionDetails = movement.getStockTransactionDetails();
                            if (stockDividendsTransactionDetails != null) {
                                hasDetails = true;
                                hasStatement = stockDividendsTransactionDetails.hasStatement();
                                final StockTransactionDetails.Stock stock = stockDividendsTransactionDetails.getStock();
                                final StockTransactionDetails.StockAccount stockAccount = stockDividendsTransactionDetails.getStockAccount();
                                final StockTransactionDetails.Order order = stockDividendsTransactionDetails.getOrder();
                                final StockTransactionDetails.Account destinationAccount = stockDividendsTransactionDetails.getAccount();
                                final String currency = stockDividendsTransactionDetails.getCurrency();
                                final String stockName = (stock != null) ? stock.getName() : null;
                                final Integer numberOfSecurities = stockDividendsTransactionDetails.getSecurities();
                                final Double exchange = (stock != null) ? stock.getExchange() : null;
                                final String stockAccountName = (stockAccount != null) ? stockAccount.getName() : null;
                                final Double fee = stockDividendsTransactionDetails.getFee();
                                final Double internCost = stockDividendsTransactionDetails.getInternCost();
                                final String internCostCurrency = stockDividendsTransactionDetails.getInternCostCurrency();
                                final Double externCost = stockDividendsTransactionDetails.getExternCost();
                                final String externCostCurrency = stockDividendsTransactionDetails.getExternCostCurrency();
                                final Double obtainedProfitability = stockDividendsTransactionDetails.getProfitability();
                                final Double nominalAmount = (stock != null) ? stock.getNominalAmount() : null;
                                final String nominalAmountCurrency = (stock != null) ? stock.getNominalAmountCurrency() : null;
                                final String orderNumber = (order != null) ? order.getNumber() : null;
                                final String isin = (stock != null) ? stock.getIsin() : null;
                                // The extra beneficiary row depends only on the details' account
                                // object, not on the stock. It can be null even when the stock
                                // rows are filled.
                                final String accountName = (destinationAccount != null) ? destinationAccount.getName() : null;
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.stock_name, stockName, false);
                                LstDatGenerator.addInt(0, context, bodyCollapsibleLayout, R.string.number_of_securities, numberOfSecurities, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.sale_price, exchange, currency, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.stock_account, stockAccountName, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.commission, fee, currency, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.intern_cost_amount, internCost,
                                        internCostCurrency, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.extern_cost_amount, externCost,
                                        externCostCurrency, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.obtained_profitability,
                                        obtainedProfitability, currency, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.unit_nominal_price, nominalAmount,
                                        nominalAmountCurrency, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.order_number, orderNumber, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.isin, isin, false);
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.beneficiary_account, accountName, false);
                            }
                            break;
                        // Prepaid card top-up: the card row merges description and PAN. The unload
                        // case below shows only the card description, and both cases add only the
                        // commission after the card.
                        case RECARGA_DE_TARJETAS_PREPAGO:
                            final CardOperationDetails cardRecharge = movement.getCardOperationDetails();
                            if (cardRecharge != null) {
                                hasDetails = true;
                                hasStatement = cardRecharge.hasStatement();
                                final String currency = cardRecharge.getCurrency();
                                final String originCard = Tools.appendByLines(cardRecharge.getCardDescription(), cardRecharge.getPan());
                                final Double fee = cardRecharge.getFee();
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.card, originCard, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.commission, fee, currency, false);
                            }
                            break;
                        // Prepaid card unload. No concept, account or rate rows are shown, only
                        // the card and the commission.
                        case DESCARGA_TARJETA_PREPAGO:
                            final CardOperationDetails cardDownload = movement.getCardOperationDetails();
                            if (cardDownload != null) {
                                hasDetails = true;
                                hasStatement = cardDownload.hasStatement();
                                final String currency = cardDownload.getCurrency();
                                final String originCard = cardDownload.getCardDescription();
                                final Double fee = cardDownload.getFee();
                                LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.card, originCard, false);
                                LstDatGenerator.addAmount(0, context, bodyCollapsibleLayout, R.string.commission, fee, currency, false);
                            }
                            break;
                        // Any other type code adds no rows and leaves hasDetails false, so the
                        // launcher stays hidden.
                        default:
                            break;
                    }
                    // The launcher is wired only when a case added rows. Its click toggles the
                    // component, and the state listener keeps the icon and its accessibility text
                    // in step with the component. Because setOnClickListener replaces any earlier
                    // click listener, binding the same view again does not stack toggles.
                    if (hasDetails) {
                        buttonLauncher.setVisibility(View.VISIBLE);
                        buttonLauncher.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                collapsibleComponent.toggle();
                            }
                        });
                        collapsibleComponent.setCollapsibleStateChangeListener(new CollapsibleComponent.CollapsibleStateChangeListener() {
                            @Override
                            public void onCollapsibleStateChanged(final CollapsibleComponent collap,
                                                                  final CollapsibleComponent.CollapsibleState collapsibleState,
                                                                  final Object value) {
                                // OPEN and OPENING show the leng01_mball icon with the
                                // see_minus_information text; CLOSE and CLOSING return to
                                // leng01_sball with see_more_information. Any other state leaves
                                // the icon as it is.
                                switch (collapsibleState) {
                                    case OPEN:
                                    case OPENING:
                                        buttonLauncher.setImageResource(R.drawable.leng01_mball);
                                        buttonLauncher
                                                .setContentDescription(resources.getString(R.string.see_minus_information));
                                        break;
                                    case CLOSE:
                                    case CLOSING:
                                        buttonLauncher.setImageResource(R.drawable.leng01_sball);
                                        buttonLauncher.setContentDescription(resources.getString(R.string.see_more_information));
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                }
            }

            // Buttons fill fixed slots in this order: redo, view extract, return receipt, view
            // statement, send by email, cancel order, and a last slot that is always null. A slot
            // holds null when its condition is false, so the list always has seven entries. All
            // buttons share buttonsClickListener, and each definition carries its own view id.
            final List<ButtonGroupsComponent.ButtonDefinition> buttonDefinitions = new ArrayList<>();
            ButtonGroupsComponent.ButtonDefinition redoOperationDef = null;
            // The redo button uses the description and icon captured in the transfer case. When
            // canRedoOperation is false, those stay null and 0 and are never used.
            if (canRedoOperation) {
                redoOperationDef = new ButtonGroupsComponent.ButtonDefinition(R.id.redoOperationButton, buttonsClickListener,
                        redoOperationDescription, redoOperationIconResourceId);
            }
            ButtonGroupsComponent.ButtonDefinition viewExtractDef = null;
            // The extract button depends only on the movement itself, so it can appear for
            // movements with no detail rows at all.
            if (movement.hasExtract()) {
                viewExtractDef = new ButtonGroupsComponent.ButtonDefinition(R.id.showExtractButton, buttonsClickListener,
                        context.getString(R.string.view_movements), R.drawable.icn_t_iconlib_c08_b1);
            }
            ButtonGroupsComponent.ButtonDefinition returnDirectDebitReceiptDef = null;
            // The receipt is read again here, outside the switch. A returnable direct debit
            // therefore gets its return button even when hasDetail is false or the type code is
            // not the direct-debit one.
            final DirectDebit directDebit = movement.getReceipt();
            if ((directDebit != null) && directDebit.isReturnable()) {
                returnDirectDebitReceiptDef = new ButtonGroupsComponent.ButtonDefinition(R.id.returnReceiptButton,
                        buttonsClickListener, context.getString(R.string.return_direct_debit), R.drawable.icn_t_iconlib_c32_b1);
            }
            ButtonGroupsComponent.ButtonDefinition viewStatementDef = null;
            // hasStatement comes from whichever case ran. It stays false when there was no detail,
            // an unknown type, a null detail object, or the OTROS case.
            if (hasStatement) {
                viewStatementDef = new ButtonGroupsComponent.ButtonDefinition(R.id.showStatementButton, buttonsClickListener,
                        context.getString(R.string.view_statement), R.drawable.icn_t_iconlib_l26_b1);
            }
            ButtonGroupsComponent.ButtonDefinition sendMailDef = null;
            // mail and cancelable come straight from the caller. This method does not check them
            // against the movement type.
            if (mail) {
                sendMailDef = new ButtonGroupsComponent.ButtonDefinition(R.id.sendByEmailButton, buttonsClickListener,
                        context.getString(R.string.send_detail), R.drawable.icn_t_iconlib_m06_b1);
            }
            ButtonGroupsComponent.ButtonDefinition cancelarOrdenDef = null;
            if (cancelable) {
                cancelarOrdenDef = new ButtonGroupsComponent.ButtonDefinition(R.id.cancelOrderButton, buttonsClickListener,
                        context.getString(R.string.cancel_stock_order), R.drawable.icn_t_iconlib_g14_b1);
            }
            // Always null; it fills the seventh slot.
            ButtonGroupsComponent.ButtonDefinition reserved = null;
            buttonDefinitions.add(redoOperationDef);
            buttonDefinitions.add(viewExtractDef);
            buttonDefinitions.add(returnDirectDebitReceiptDef);
            buttonDefinitions.add(viewStatementDef);
            buttonDefinitions.add(sendMailDef);
            buttonDefinitions.add(cancelarOrdenDef);
            buttonDefinitions.add(reserved);
            // The whole list is handed over, null entries included. Drawing the buttons is left to
            // ButtonGroupsComponent.
            ButtonGroupsComponent.setData(buttonsContainerLayout, buttonDefinitions);
        }
    }

    /**
     * Rebuilds the detail area for a card movement; a null cardMovement leaves the view as it was.
     * The only collapsible row is the original amount: when getOriginalAmount() is non-null, the
     * component and the launcher are shown, otherwise both are hidden. Buttons are then gathered
     * in fixed slots as in the bank overload.
     */
    public static void setData(final View view, final CardMovement cardMovement,
                                final boolean mail, final View.OnClickListener buttonsClickListener) {
        if (cardMovement != null) {
            final Context context = view.getContext();
            final LinearLayout buttonsContainerLayout = (LinearLayout) view.findViewById(R.id.buttonGroups);
            final CollapsibleComponent collapsibleComponent = (CollapsibleComponent) view.findViewById(R.id.collapsibleComponent);
            final ImageView buttonLauncher = (ImageView) view.findViewById(R.id.buttonLauncher);
            // Closed and emptied on every non-null bind, before visibility is decided. Both
            // branches below therefore start from an empty, closed component.
            collapsibleComponent.close();
            collapsibleComponent.removeAllViews();
            // Example: an original amount of 25.0 with currency USD gives one body row showing
            // that amount and currency. A null original amount hides both the component and the
            // launcher and adds no listeners.
            if (cardMovement.getOriginalAmount() != null) {
                collapsibleComponent.setVisibility(View.VISIBLE);
                buttonLauncher.setVisibility(View.VISIBLE);
                // Unlike the bank overload, the icon is set after the launcher is made visible,
                // and only in this branch.
                buttonLauncher.setImageResource(R.drawable.leng01_sball);

                final LinearLayout headerCollapsibleLayout = new LinearLayout(context);
                headerCollapsibleLayout.setOrientation(LinearLayout.VERTICAL);

                final LinearLayout bodyCollapsibleLayout = new LinearLayout(context);
                bodyCollapsibleLayout.setOrientation(LinearLayout.VERTICAL);
                // The body starts GONE to match the close() above, so the row is hidden until the
                // launcher toggles the component.
                bodyCollapsibleLayout.setVisibility(View.GONE);
                final Resources res = context.getResources();
                // This row is built directly with LstDat03Item instead of through LstDatGenerator.
                // It is inflated against the body and added to it explicitly after its values are
                // set.
                final View originalAmountView = LstDat03Item.inflateView(context, bodyCollapsibleLayout);
                final String originalAmountTitle = res
                        .getString(R.string.original_amount);
                final Double originalAmount = cardMovement.getOriginalAmount();
                final String originalCurrency = cardMovement.getOriginalCurrency();
                LstDat03Item.setVariableTitleDecimalValue(originalAmountView, originalAmountTitle, originalAmount, originalCurrency);
                // The inflated row's background is cleared by passing null to
                // ToolsDeprecation.setBackground.
                ToolsDeprecation.setBackground(originalAmountView, null);
                bodyCollapsibleLayout.addView(originalAmountView);

                // As in the bank overload, an empty header goes first and the body with the single
                // row second.
                collapsibleComponent.addView(headerCollapsibleLayout);
                collapsibleComponent.addView(bodyCollapsibleLayout);

                // Same icon and accessibility-text switching as the bank overload, read from the
                // res captured above.
                collapsibleComponent.setCollapsibleStateChangeListener(new CollapsibleComponent.CollapsibleStateChangeListener() {
                    @Override
                    public void onCollapsibleStateChanged(final CollapsibleComponent collap,
                                                          final CollapsibleComponent.CollapsibleState collapsibleState,
                                                          final Object value) {
                        switch (collapsibleState) {
                            case OPEN:
                            case OPENING:
                                buttonLauncher.setImageResource(R.drawable.leng01_mball);
                                buttonLauncher
                                        .setContentDescription(res.getString(R.string.see_minus_information));
                                break;
                            case CLOSE:
                            case CLOSING:
                                buttonLauncher.setImageResource(R.drawable.leng01_sball);
                                buttonLauncher.setContentDescription(res.getString(R.string.see_more_information));
                                break;
                            default:
                                break;
                        }
                    }
                });

                // The click toggles the component, whose state listener then updates the icon.
                buttonLauncher.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        collapsibleComponent.toggle();
                    }
                });
            } else {
                collapsibleComponent.setVisibility(View.GONE);
                buttonLauncher.setVisibility(View.GONE);
            }

            // Card buttons fill four conditional slots in order: view extract, customise payment,
            // view customised-payment detail and send by email, plus a fifth slot that is always
            // null.
            final List<ButtonDefinition> buttonDefinitions = new ArrayList<>();
            ButtonDefinition viewExtractDef = null;
            // This button keeps the showExtractButton id but is labelled with the view_statement
            // string, not the view_movements string the bank overload uses.
            if (cardMovement.hasExtract()) {
                viewExtractDef = new ButtonDefinition(R.id.showExtractButton, buttonsClickListener,
                        context.getString(R.string.view_statement), R.drawable.icn_t_iconlib_c08_b1);
            }

            ButtonDefinition customPaymentDef = null;
            // The two payment buttons are decided separately. A movement whose customizable and
            // customized payments are both non-null gets both buttons.
            if (cardMovement.getCustomizablePayment() != null) {
                customPaymentDef = new ButtonDefinition(R.id.customPaymentButton, buttonsClickListener,
                        context.getString(R.string.customize_payment), R.drawable.icn_t_iconlib_c03_b1);
            }

            ButtonDefinition customPaymentDetailDef = null;
            if (cardMovement.getCustomizedPayment() != null) {
                customPaymentDetailDef = new ButtonDefinition(R.id.showCustomPaymentDetailButton, buttonsClickListener,
                        context.getString(R.string.view_customized_payment_detail), R.drawable.icn_t_iconlib_c03_b1);
            }

            final Double amount = cardMovement.getAmount();
            if ((amount != null) && (amount < 0)) {
            }

            ButtonDefinition sendMailDef = null;
            if (mail) {
                sendMailDef = new ButtonDefinition(R.id.sendByEmailButton, buttonsClickListener,
                        context.getString(R.string.send_detail), R.drawable.icn_t_iconlib_m06_b1);
            }

            // Always null; it fills the last slot.
            ButtonDefinition reserved = null;
            buttonDefinitions.add(viewExtractDef);
            buttonDefinitions.add(customPaymentDef);
            buttonDefinitions.add(customPaymentDetailDef);
            buttonDefinitions.add(sendMailDef);
            buttonDefinitions.add(reserved);
            ButtonGroupsComponent.setData(buttonsContainerLayout, buttonDefinitions);
        }

    }

    /**
     * Lists a fund movement as plain rows in linesContainerLayout. The collapsible component and
     * launcher are hidden and the container emptied before the null check, so a null fundMovement
     * still clears the previous rows; in that case the button group is left as it was. The order
     * and shares rows appear only when their values are non-null, while the other four rows are
     * always added. A LineItem closes the list, and the button group receives an empty list.
     */
    public static void setData(final View view, final FundMovement fundMovement,
                               final View.OnClickListener buttonsClickListener) {
        final LinearLayout linesContainerLayout = (LinearLayout) view.findViewById(R.id.linesContainerLayout);
        final CollapsibleComponent collapsibleComponent = (CollapsibleComponent) view.findViewById(R.id.collapsibleComponent);
        final ImageView buttonLauncher = (ImageView) view.findViewById(R.id.buttonLauncher);
        final Context context = view.getContext();
        collapsibleComponent.setVisibility(View.GONE);
        buttonLauncher.setVisibility(View.GONE);
        linesContainerLayout.removeAllViews();
        if (fundMovement != null) {
            // The order number is an Integer. It is formatted by Tools.formatInteger only when
            // present and labelled with the abbreviated order title.
            final Integer order = fundMovement.getOrder();
            if (order != null) {
                final View orderView = LstDat01Item.inflateView(context, linesContainerLayout);
                final String orderNumber = context.getString(R.string.order_number_abr);
                final String orderNumberAsString = Tools.formatInteger(order);
                LstDat01Item.setShortTitleVariableValue(orderView, orderNumber, orderNumberAsString);
                linesContainerLayout.addView(orderView);
            }

            // The participant account, operation type, holder name and fund name rows are added
            // even when their getters return null. They are passed straight to LstDat01Item
            // without a check.
            final View viewParticipanAccount = LstDat01Item.inflateView(context, linesContainerLayout);
            final String participanAccountTitle = context.getString(R.string.participant_account);
            final String participanAccount = fundMovement.getParticipanAccount();
            LstDat01Item.setShortTitleVariableValue(viewParticipanAccount, participanAccountTitle, participanAccount);
            linesContainerLayout.addView(viewParticipanAccount);

            final View viewTypeDescription = LstDat01Item.inflateView(context, linesContainerLayout);
            final String typeDescriptionTitle = context.getString(R.string.operation_type);
            final String typeDescription = fundMovement.getTypeDescription();
            LstDat01Item.setShortTitleVariableValue(viewTypeDescription, typeDescriptionTitle, typeDescription);
            linesContainerLayout.addView(viewTypeDescription);

            // Shares are a Double formatted by Tools.formatDouble. A null share count skips the
            // row, so the number of rows varies between four and six data rows.
            final Double shares = fundMovement.getShares();
            if (shares != null) {
                final View sharesView = LstDat01Item.inflateView(context, linesContainerLayout);
                final String sharesTitle = context.getString(R.string.shares_number);
                final String sharesAsString = Tools.formatDouble(shares);
                LstDat01Item.setShortTitleVariableValue(sharesView, sharesTitle, sharesAsString);
                linesContainerLayout.addView(sharesView);
            }

            final View viewHolderName = LstDat01Item.inflateView(context, linesContainerLayout);
            final String holderNameTitle = context.getString(R.string.holder_name);
            final String holderName = fundMovement.getHolderName();
            LstDat01Item.setShortTitleVariableValue(viewHolderName, holderNameTitle, holderName);
            linesContainerLayout.addView(viewHolderName);

            final View viewFundName = LstDat01Item.inflateView(context, linesContainerLayout);
            final String fundNameTitle = context.getString(R.string.fund_name);
            final String fundName = fundMovement.getFundName();
            LstDat01Item.setShortTitleVariableValue(viewFundName, fundNameTitle, fundName);
            linesContainerLayout.addView(viewFundName);

            // A LineItem view is inflated and appended after the data rows, as the last child of
            // the container.
            final View lineItemView = LineItem.inflateView(context, linesContainerLayout);
            linesContainerLayout.addView(lineItemView);

            // An empty list is passed, so this overload asks for no buttons even though it
            // receives buttonsClickListener.
            final LinearLayout buttonsContainerLayout = (LinearLayout) view.findViewById(R.id.buttonGroups);
            final List<ButtonDefinition> buttonDefinitions = new ArrayList<>();
            ButtonGroupsComponent.setData(buttonsContainerLayout, buttonDefinitions);
        }

    }

    /**
     * Same structure as the fund overload, with order, value date, number of shares and share
     * value rows. The share value is always shown with the fixed unit "Bs." rather than a currency
     * from the movement. This is the only list-style overload that adds a button: a send button
     * wired to buttonsClickListener.
     */
    public static void setData(final View view, final MutualFundMovement movement,
                               final View.OnClickListener buttonsClickListener) {
        final LinearLayout linesContainerLayout = (LinearLayout) view.findViewById(R.id.linesContainerLayout);
        final CollapsibleComponent collapsibleComponent = (CollapsibleComponent) view.findViewById(R.id.collapsibleComponent);
        final ImageView buttonLauncher = (ImageView) view.findViewById(R.id.buttonLauncher);
        final Context context = view.getContext();
        collapsibleComponent.setVisibility(View.GONE);
        buttonLauncher.setVisibility(View.GONE);
        linesContainerLayout.removeAllViews();
        if (movement != null) {
            final Integer order = movement.getOrder();
            if (order != null) {
                final View orderView = LstDat01Item.inflateView(context, linesContainerLayout);
                final String orderNumber = context.getString(R.string.order_number_abr);
                final String orderNumberAsString = Tools.formatInteger(order);
                LstDat01Item.setShortTitleVariableValue(orderView, orderNumber, orderNumberAsString);
                linesContainerLayout.addView(orderView);
            }

            // Unlike the order row, the value date row is always added. Its text comes from
            // Tools.formatDate applied to the movement's value date.
            final View viewValueDate = LstDat01Item.inflateView(context, linesContainerLayout);
            final String valueDateTitle = context.getString(R.string.operation_date_mutual_fund);
            final String valueDate = Tools.formatDate(movement.getValueDate());
            LstDat01Item.setShortTitleVariableValue(viewValueDate, valueDateTitle, valueDate);
            linesContainerLayout.addView(viewValueDate);

            final View viewNumAcciones = LstDat01Item.inflateView(context, linesContainerLayout);
            final String numAccionesTitle = context.getString(R.string.actions2);
            // getNumAcciones already returns text, so it is shown unformatted, unlike the numeric
            // order row.
            final String numAcciones = movement.getNumAcciones();
            LstDat01Item.setShortTitleVariableValue(viewNumAcciones, numAccionesTitle, numAcciones);
            linesContainerLayout.addView(viewNumAcciones);

            final View viewCantAccion = LstDat01Item.inflateView(context, linesContainerLayout);
            final String cantAccionTitle = context.getString(R.string.value_of_the_action);
            final Double cantAccion = movement.getCantAccion();
            // The unit text is fixed here and is the same for every mutual fund movement.
            final String unidad = "Bs.";
            // Uses LstDat01Item's decimal setter with the title, the raw Double and the unit,
            // instead of the pre-formatted string setter used for the other rows.
            LstDat01Item.setVariableTitleDecimalValue(viewCantAccion, cantAccionTitle, cantAccion, unidad);
            linesContainerLayout.addView(viewCantAccion);

            final View lineItemView = LineItem.inflateView(context, linesContainerLayout);
            linesContainerLayout.addView(lineItemView);

            final LinearLayout buttonsContainerLayout = (LinearLayout) view.findViewById(R.id.buttonGroups);
            final List<ButtonDefinition> buttonDefinitions = new ArrayList<>();
            // The send button uses the sendButton id. The bank and card overloads use
            // sendByEmailButton with the same icon.
            final ButtonDefinition shareMovement = new ButtonDefinition(R.id.sendButton,
                    buttonsClickListener, context.getString(R.string.send), R.drawable.icn_t_iconlib_m06_b1);
            buttonDefinitions.add(shareMovement);
            ButtonGroupsComponent.setData(buttonsContainerLayout, buttonDefinitions);
        }

    }

    /**
     * Same as the fund overload, with a value-date row right after the optional order row. The
     * name row uses the pension plan name and title. No buttons are requested, and a null movement
     * clears the rows but leaves the button group as it was.
     */
    public static void setData(final View view, final PensionPlanMovement movement, final View.OnClickListener buttonsClickListener) {
        final LinearLayout linesContainerLayout = (LinearLayout) view.findViewById(R.id.linesContainerLayout);
        final CollapsibleComponent collapsibleComponent = (CollapsibleComponent) view.findViewById(R.id.collapsibleComponent);
        final ImageView buttonLauncher = (ImageView) view.findViewById(R.id.buttonLauncher);
        final Context context = view.getContext();
        collapsibleComponent.setVisibility(View.GONE);
        buttonLauncher.setVisibility(View.GONE);
        linesContainerLayout.removeAllViews();
        if (movement != null) {
            final Integer order = movement.getOrder();
            if (order != null) {
                final View orderView = LstDat01Item.inflateView(context, linesContainerLayout);
                final String orderNumber = context.getString(R.string.order_number_abr);
                final String orderNumberAsString = Tools.formatInteger(order);
                LstDat01Item.setShortTitleVariableValue(orderView, orderNumber, orderNumberAsString);
                linesContainerLayout.addView(orderView);
            }

            // The value date is formatted by Tools.formatDate, with the value_date title; the
            // mutual fund overload uses a different title.
            final View viewValueDate = LstDat01Item.inflateView(context, linesContainerLayout);
            final String valueDateTitle = context.getString(R.string.value_date);
            final String valueDate = Tools.formatDate(movement.getValueDate());
            LstDat01Item.setShortTitleVariableValue(viewValueDate, valueDateTitle, valueDate);
            linesContainerLayout.addView(viewValueDate);

            final View viewParticipanAccount = LstDat01Item.inflateView(context, linesContainerLayout);
            final String participanAccountTitle = context.getString(R.string.participant_account);
            final String participanAccount = movement.getParticipanAccount();
            LstDat01Item.setShortTitleVariableValue(viewParticipanAccount, participanAccountTitle, participanAccount);
            linesContainerLayout.addView(viewParticipanAccount);

            final View viewTypeDescription = LstDat01Item.inflateView(context, linesContainerLayout);
            final String typeDescriptionTitle = context.getString(R.string.operation_type);
            final String typeDescription = movement.getTypeDescription();
            LstDat01Item.setShortTitleVariableValue(viewTypeDescription, typeDescriptionTitle, typeDescription);
            linesContainerLayout.addView(viewTypeDescription);

            final Double shares = movement.getShares();
            if (shares != null) {
                final View sharesView = LstDat01Item.inflateView(context, linesContainerLayout);
                final String sharesTitle = context.getString(R.string.shares_number);
                final String sharesAsString = Tools.formatDouble(shares);
                LstDat01Item.setShortTitleVariableValue(sharesView, sharesTitle, sharesAsString);
                linesContainerLayout.addView(sharesView);
            }

            final View viewHolderName = LstDat01Item.inflateView(context, linesContainerLayout);
            final String holderNameTitle = context.getString(R.string.holder_name);
            final String holderName = movement.getHolderName();
            LstDat01Item.setShortTitleVariableValue(viewHolderName, holderNameTitle, holderName);
            linesContainerLayout.addView(viewHolderName);

            // The variable names follow the fund overload, but the value is the pension plan name
            // under the pension_plan_name title.
            final View viewFundName = LstDat01Item.inflateView(context, linesContainerLayout);
            final String fundNameTitle = context.getString(R.string.pension_plan_name);
            final String fundName = movement.getPensionPlanName();
            LstDat01Item.setShortTitleVariableValue(viewFundName, fundNameTitle, fundName);
            linesContainerLayout.addView(viewFundName);

            // As in the fund overloads, a LineItem is appended after the last data row.
            final View lineItemView = LineItem.inflateView(context, linesContainerLayout);
            linesContainerLayout.addView(lineItemView);

            final LinearLayout buttonsContainerLayout = (LinearLayout) view.findViewById(R.id.buttonGroups);
            final List<ButtonDefinition> buttonDefinitions = new ArrayList<>();
            ButtonGroupsComponent.setData(buttonsContainerLayout, buttonDefinitions);
        }

    }

    /**
     * Lists principal, interests and amortized amount as LstDat03Item rows, all in the
     * amortization's single currency. As in the other list-style overloads, the collapsible
     * component and the launcher are hidden and the container is cleared first. Unlike them, the
     * button group is reset with an empty list even when amortization is null.
     */
    public static void setData(final View view, final Loan.LoanAmortization amortization, final View.OnClickListener buttonsClickListener) {
        final LinearLayout linesContainerLayout = (LinearLayout) view.findViewById(R.id.linesContainerLayout);
        final CollapsibleComponent collapsibleComponent = (CollapsibleComponent) view.findViewById(R.id.collapsibleComponent);
        final ImageView buttonLauncher = (ImageView) view.findViewById(R.id.buttonLauncher);
        final Context context = view.getContext();
        collapsibleComponent.setVisibility(View.GONE);
        buttonLauncher.setVisibility(View.GONE);
        linesContainerLayout.removeAllViews();
        if (amortization != null) {
            // Each of the three rows is built the same way: inflate into the container, set the
            // title, the Double and the currency, then append. The currency is read again for each
            // row.
            final View viewPrincipal = LstDat03Item.inflateView(context, linesContainerLayout);
            final String principalTitle = context.getString(R.string.principal);
            final Double principalValue = amortization.getPrincipal();
            final String principalCurrency = amortization.getCurrency();
            LstDat03Item.setVariableTitleDecimalValue(viewPrincipal, principalTitle, principalValue, principalCurrency);
            linesContainerLayout.addView(viewPrincipal);

            final View viewInterests = LstDat03Item.inflateView(context, linesContainerLayout);
            final String interestsTitle = context.getString(R.string.interests);
            final Double interestsValue = amortization.getInterests();
            final String interestsCurrency = amortization.getCurrency();
            LstDat03Item.setVariableTitleDecimalValue(viewInterests, interestsTitle, interestsValue, interestsCurrency);
            linesContainerLayout.addView(viewInterests);

            final View viewAmortized = LstDat03Item.inflateView(context, linesContainerLayout);
            final String amortizedTitle = context.getString(R.string.amortized_amount);
            final Double amortizedValue = amortization.getAmortized();
            final String amortizedCurrency = amortization.getCurrency();
            LstDat03Item.setVariableTitleDecimalValue(viewAmortized, amortizedTitle, amortizedValue, amortizedCurrency);
            linesContainerLayout.addView(viewAmortized);
        }
        // Placed outside the null check, so every call replaces the button group's contents with
        // an empty list.
        final LinearLayout buttonsContainerLayout = (LinearLayout) view.findViewById(R.id.buttonGroups);
        final List<ButtonDefinition> buttonDefinitions = new ArrayList<>();
        ButtonGroupsComponent.setData(buttonsContainerLayout, buttonDefinitions);
    }

    /**
     * Returns true only when the view's tag equals TAG, the value passed when inflating through
     * inflateView. Because equals is called on the constant, a view whose tag is null simply gives
     * false.
     */
    public static boolean canManageView(final View view) {
        final Object viewTag = view.getTag();
        return TAG.equals(viewTag);
    }
}
