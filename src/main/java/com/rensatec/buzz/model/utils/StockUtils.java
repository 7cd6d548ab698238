/*
 * Turns stock, market index and stock order objects into display strings, decimal counts and
 * drawable ids for the investment screens. Most price getters share one path. They read a value
 * from the stock's exchange block and take the exchange currency, falling back to the stock's own
 * currency. They ask getStockDecimalCount for the decimals configured in the session and pass all
 * three to Tools.formatStockQuote. Order getters read purchase or sale flags, type codes, limit
 * codes and the first condition, and pick localized strings from resources; every method is static
 * and keeps no state between calls.
 */
package com.rensatec.buzz.model.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Configuration;
import com.rensatec.buzz.model.ProductDecimalsList;
import com.rensatec.buzz.model.Stock;
import com.rensatec.buzz.model.StockAccount;
import com.rensatec.buzz.model.StockMarketIndex;
import com.rensatec.buzz.model.StockOrder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class StockUtils {

	/**
	 * Fixed decimals for the percentage change, independent of the session's configured decimals
	 * for stock quotes.
	 */
	private static final int PERCENTAGE_CHANGE_DECIMAL_COUNT = 2;
	
	/**
	 * Returns null only for a null stock; with a stock but no exchange block, formatStockQuote
	 * still receives a null value and the stock's currency. The exchange currency wins over the
	 * stock currency when both are present, so a quote listed in another currency shows that
	 * currency.
	 */
	public static String getFormattedCurrentValue (Stock stock,
	        Session session) {
	    String res = null;
	    if (stock != null) {
	    	Stock.StockExchange exchange = stock.getExchange();
	    	Double currentValue = (exchange != null) ?
	    	        exchange.getCurrentValue() : null;
	        String currency = (exchange != null) ?
	                exchange.getCurrency() : null;
	        if ( currency == null ) {
	            currency = stock.getCurrency();
	        }
	        int pointsCount =
	                getStockDecimalCount( stock, session );
	        res = Tools.formatStockQuote(
	        		currentValue, currency,
	        		pointsCount, false);
	    }
	    return res;
	}
	
	public static String getFormattedCurrentValue (
	        StockMarketIndex stockMarketIndex,
	        Session session,
	        String currency ) {
        String res = null;
        if (stockMarketIndex != null) {
            // The index exposes its current value directly as a Double from getExchange, unlike
            // Stock, which wraps it in a StockExchange object; the currency comes from the caller
            // because the index supplies none here.
            Double currentValue
                    = ( stockMarketIndex.getExchange() != null ) ?
                    stockMarketIndex.getExchange() : null;
        	// Decimals come from the same "stocks" entry of the session configuration as for
        	// stocks, defaulting to 4.
        	int pointsCount =
                    getStockMarketIndexDecimalCount(
                            stockMarketIndex, session );
            res = Tools.formatStockQuote(
                    currentValue, currency,
                    pointsCount, false);
        }
        return res;
    }
	
	/**
	 * Same path as getFormattedCurrentValue, but reads the exchange's last close value.
	 */
	public static String getFormattedLastCloseValue (Stock stock,
            Session session) {
        String res = null;
        if (stock != null) {
            Stock.StockExchange exchange = stock.getExchange();
            Double closeValue = (exchange != null) ?
                    exchange.getLastCloseValue() : null;
            String currency = (exchange != null) ?
                    exchange.getCurrency() : null;
            if ( currency == null )
                currency = stock.getCurrency();
            int pointsCount =
                    getStockDecimalCount( stock, session );
            res = Tools.formatStockQuote(
                    closeValue, currency, pointsCount, false);
        }
        return res;
    }
	
	/**
	 * Same path as getFormattedCurrentValue, but reads the exchange's yearly high value.
	 */
	public static String getFormattedAnualHighValue (Stock stock,
            Session session) {
        String res = null;
        if (stock != null) {
            Stock.StockExchange exchange = stock.getExchange();
            Double anualHighValue = (exchange != null) ?
                    exchange.getAnualHighValue() : null;
            String currency = (exchange != null) ?
                    exchange.getCurrency() : null;
            if ( currency == null )
                currency = stock.getCurrency();
            int pointsCount =
                    getStockDecimalCount( stock, session );
            res = Tools.formatStockQuote(
            		anualHighValue, currency, pointsCount, false);
        }
        return res;
    }
	
	/**
	 * Same path as getFormattedCurrentValue, but reads the exchange's yearly low value.
	 */
	public static String getFormattedAnualLowValue (Stock stock,
            Session session) {
        String res = null;
        if (stock != null) {
            Stock.StockExchange exchange = stock.getExchange();
            Double anualLowValue = (exchange != null) ?
            		exchange.getAnualLowValue() : null;
            String currency = (exchange != null) ?
                    exchange.getCurrency() : null;
            if ( currency == null )
                currency = stock.getCurrency();
            int pointsCount =
                    getStockDecimalCount( stock, session );
            res = Tools.formatStockQuote(
            		anualLowValue, currency, pointsCount, false);
        }
        return res;
    }
	
	/**
	 * Returns null when the stock, its exchange block or the quote date is missing; otherwise the
	 * date and context go through Tools.formatDateTimeTodayYesterday.
	 */
	public static String getFormattedDate (Context context, Stock stock) {
        String res = null;
        Stock.StockExchange exchange = ( stock != null ) ?
                stock.getExchange() : null;
        Date date = ( exchange != null ) ?
                exchange.getDate() : null;
        if ( date != null ) {
            res = Tools.formatDateTimeTodayYesterday( context, date );
        }
        return res;
    }
	
	/**
	 * Joins net change and percentage change as "A / B". The separator is added only when both
	 * parts are non-empty, so with one part missing the result is just the other part. With both
	 * missing the result is an empty string, never null.
	 */
	public static String getFormattedStockChange (Stock stock,
            Session session) {
	    StringBuilder res = new StringBuilder();
	    String stockNetChange = getFormattedNetChange( stock, session );
	    String percentageVariation = getFormattedPercentageChange( stock );
	    if ( ! TextUtils.isEmpty( stockNetChange ) ) {
	        res.append( stockNetChange );
	    }
	    if ( ! TextUtils.isEmpty( percentageVariation ) ) {
	        // Checks the builder rather than stockNetChange, so the separator depends on what was
	        // actually appended.
	        if ( ! TextUtils.isEmpty( res ) ) {
	            res.append( " / " );
	        }
	        res.append( percentageVariation );
	    }
	    return res.toString();
	}
	
	/**
	 * Unlike the price getters, passes true as the last argument of formatStockQuote; it is the
	 * only quote in this class that does so.
	 */
	public static String getFormattedNetChange (Stock stock, Session session) {
	    String res = null;
	    if (stock != null) {
	        Stock.StockExchange exchange = stock.getExchange();
	        Double variation = ( exchange != null ) ?
	                exchange.getNetChange() : null;
	        String currency = ( exchange != null ) ?
	                exchange.getCurrency() : null;
	        if ( currency == null ) {
	            currency = stock.getCurrency();
	        }
	        int decimalCount =
	                getStockDecimalCount( stock, session );
	        res = Tools.formatStockQuote( variation, currency,
	                                      decimalCount, true);
	    }
	    return res;
	}
	
	/**
	 * Formatted with Tools.formatRate at PERCENTAGE_CHANGE_DECIMAL_COUNT decimals and the same
	 * true flag as the net change; no currency is involved.
	 */
	private static String getFormattedPercentageChange (Stock stock) {
	    Stock.StockExchange exchange = ( stock != null ) ?
	            stock.getExchange() : null;
	    Double variation = ( exchange != null ) ?
	            exchange.getPercentageChange() : null;
	    return Tools.formatRate(
	            variation, PERCENTAGE_CHANGE_DECIMAL_COUNT, true);
	}
	
	/**
	 * Formats the stock's current balance, taken through getTotalValue, with Tools.formatAmount
	 * and the stock's own currency rather than the exchange currency. Returns null when the stock
	 * or its balance is null.
	 */
	public static String getFormattedTotalValue(Stock stock) {
	    String res = null;
	    Double value = (stock != null) ? getTotalValue(stock) : null;
	    if (stock != null && value != null) {
	        String currency = stock.getCurrency();
	        res = Tools.formatAmount(value, currency);
	    }
	    return res;
	}
	
	/**
	 * Builds "<count> <label>", using the singular resource only when the count is exactly 1, so 0
	 * and 2 both take the plural; for example 1 gives "1 " followed by the available_security
	 * text. Returns an empty string when the stock or its count is null.
	 */
	public static String getFormattedAvailableSecurities (Context context,
            Stock stock) {
        StringBuilder sb = new StringBuilder();
        if (stock != null) {
            Integer availableSecurities = stock.getAvailableSecurities();
            if (availableSecurities != null) {
                String strAvailableSecurities
                        = Tools.formatInteger(availableSecurities);
                // If the number cannot be formatted, the space and label are still appended
                // without it.
                if (strAvailableSecurities != null)
                    sb.append(strAvailableSecurities);
                sb.append(' ');
                if ( availableSecurities != 1 ) {
                    sb.append(context.getResources().getString(
                            R.string.available_securities));
                } else {
                    sb.append(context.getResources().getString(
                            R.string.available_security));
                }
            }
        }
        // The whole string, number and label alike, is lowercased with the device's default
        // locale.
        return sb.toString().toLowerCase(Locale.getDefault());
    }
	
	/**
	 * Same layout as getFormattedAvailableSecurities, but counts all securities from getSecurities
	 * and uses the stock_security and stock_securities labels.
	 */
	public static String getFormattedSecurities (Context context,
            Stock stock) {
        StringBuilder sb = new StringBuilder();
        if (stock != null) {
            Integer availableSecurities = stock.getSecurities();
            if (availableSecurities != null) {
                String strAvailableSecurities
                        = Tools.formatInteger(availableSecurities);
                if (strAvailableSecurities != null)
                    sb.append(strAvailableSecurities);
                sb.append(' ');
                if ( availableSecurities != 1 ) {
                    sb.append(context.getResources().getString(
                            R.string.stock_securities));
                } else {
                    sb.append(context.getResources().getString(
                            R.string.stock_security));
                }
            }
        }
        return sb.toString().toLowerCase(Locale.getDefault());
    }
	
	/**
	 * Counts the securities in the order's execution block; returns an empty string when the
	 * order, its execution or the count is null.
	 */
	public static String getFormattedExecutedSecurities (Context context,
            StockOrder stockOrder) {
        StringBuilder sb = new StringBuilder();
        if ( stockOrder != null ) {
            StockOrder.StockOrderExecution execution = stockOrder.getExecution();
            Integer executedSecurities = ( execution != null ) ?
                    execution.getExecutedSecurities() : null;
            if ( executedSecurities != null ) {
                String strExecutedSecurities
                    = Tools.formatInteger(executedSecurities);
                if ( strExecutedSecurities != null )
                    sb.append( strExecutedSecurities );
                sb.append( ' ' );
                if ( executedSecurities != 1 ) {
                    // Only the label is lowercased here, as it is appended, rather than the whole
                    // result.
                    sb.append(context.getResources().getString(
                            R.string.stock_securities).toLowerCase(Locale.getDefault()));
                } else {
                    sb.append(context.getResources().getString(
                            R.string.stock_security).toLowerCase(Locale.getDefault()));
                }
            }
        }
        return sb.toString();
    }
	
	/**
	 * Sums the current balance of every non-null stock through getTotalValue, skipping stocks
	 * whose balance is null. Returns null when the list is null or no stock contributes a value,
	 * so a caller can tell missing data from a real total of 0. For example balances 10.0, null
	 * and 5.5 give 15.5, while an empty list gives null.
	 */
	public static Double getCurrentTotalValue(ArrayList<Stock> stockList) {
	    Double total = null;
	    if (stockList != null) {
	        double amount = 0;
	        Double stockCurrentValue = null;
	        // Set by the first stock that has a balance, so a list holding only zero balances
	        // still yields 0.0, not null.
	        boolean hasContent = false;
	        int count = stockList.size();
	        for (int i = 0; i < count; i++) {
	            Stock stock = stockList.get(i);
	            if (stock != null) {
	            	stockCurrentValue = getTotalValue(stock);
	            	if (stockCurrentValue != null) {
	                    hasContent = true;
	                    amount += stockCurrentValue;
	            	}
	            }
	        }
	        if (hasContent)
	            total = amount;
	    }
	    return total;
	}
	
	/**
	 * A stock's total value is its current balance as the model reports it; no price times
	 * quantity is computed here.
	 */
	public static Double getTotalValue(Stock stock) {
	    Double totalValue = null;
	    if (stock != null) {
	    	totalValue = stock.getCurrentBalance();
	    }
        return totalValue;
    }
	
	/**
	 * Formats the latent profitability in the profitability block's own currency; with a null
	 * block both arguments passed to formatAmount are null.
	 */
	public static String getFormattedProfitability(
	        StockAccount.StockAccountProfitability stockAccountProfitability) {
        Double latentProfitability = (stockAccountProfitability != null) ?
                stockAccountProfitability.getLatentProfitability() : null;
        String profitabilityCurrency = (stockAccountProfitability != null) ?
                stockAccountProfitability.getCurrency() : null;
        return Tools.formatAmount(latentProfitability, profitabilityCurrency);
    }
	
	/**
	 * Same path as getFormattedCurrentValue, but reads the exchange's low value.
	 */
	public static String getFormattedLowValue (Stock stock, Session session) {
        String res = null;
        if (stock != null) {
            Stock.StockExchange exchange = stock.getExchange();
            Double lowValue = (exchange != null) ?
                    exchange.getLowValue() : null;
            String currency = (exchange != null) ?
                    exchange.getCurrency() : null;
            if ( currency == null )
                currency = stock.getCurrency();
            int pointsCount =
                    getStockDecimalCount( stock, session );
            res = Tools.formatStockQuote(
                   lowValue, currency, pointsCount, false);
        }
        return res;
    }
	
	/**
	 * Same path as getFormattedCurrentValue, but reads the exchange's high value.
	 */
	public static String getFormattedHighValue (Stock stock, Session session) {
        String res = null;
        if (stock != null) {
            Stock.StockExchange exchange = stock.getExchange();
            Double highValue = (exchange != null) ?
                    exchange.getHighValue() : null;
            String currency = (exchange != null) ?
                    exchange.getCurrency() : null;
            if ( currency == null )
                currency = stock.getCurrency();
            int pointsCount =
                    getStockDecimalCount( stock, session );
            res = Tools.formatStockQuote(
                   highValue, currency, pointsCount, false);
        }
        return res;
    }
	
	/**
	 * Volume is formatted as an amount in the quote currency with Tools.formatAmount, so the
	 * session's decimal count is not applied.
	 */
	public static String getFormattedVolume (Stock stock) {
        String res = null;
        if (stock != null) {
            Stock.StockExchange exchange = stock.getExchange();
            Double volume = (exchange != null) ?
                    exchange.getVolume() : null;
            String currency = (exchange != null) ?
                    exchange.getCurrency() : null;
            if ( currency == null )
                currency = stock.getCurrency();
            res = Tools.formatAmount(volume, currency);
        }
        return res;
    }
	
	/**
	 * Same path as getFormattedCurrentValue, but reads the exchange's first open value.
	 */
	public static String getFormattedFirstOpenValue (Stock stock, Session session) {
        String res = null;
        if (stock != null) {
            Stock.StockExchange exchange = stock.getExchange();
            Double closeValue = (exchange != null) ?
                    exchange.getFirstOpenValue() : null;
            String currency = (exchange != null) ?
                    exchange.getCurrency() : null;
            if ( currency == null )
                currency = stock.getCurrency();
            int pointsCount =
                    getStockDecimalCount( stock, session );
            res = Tools.formatStockQuote(
                    closeValue, currency, pointsCount, false);
        }
        return res;
    }
	
	/**
	 * Puts the short order type from getFormattedType before the stock name, adding a space only
	 * when that type text is not empty. Returns an empty string for a null order.
	 */
	public static String getFormattedTypeName(Context context,
            StockOrder stockOrder) {
        StringBuilder sb = new StringBuilder();
        if (stockOrder != null) {
            String stockOrderTypeDescription =
                    getFormattedType(context, stockOrder);
            sb.append(stockOrderTypeDescription);
            if (!TextUtils.isEmpty(sb)) {
                sb.append(' ');
            }
            Stock stock = stockOrder.getStock();
            String stockName = (stock != null) ?
                    stock.getName() : null;
            if (!TextUtils.isEmpty(stockName)) {
                sb.append(stockName);
            }
        }
        return sb.toString();
    }
	
	/**
	 * Strike price in the order's currency at formatAmount's default decimals; null only for a
	 * null order.
	 */
	public static String getFormattedStrikePrice(
	        StockOrder stockOrder) {
        String res = null;
        if (stockOrder != null) {
            String strikePrice = Tools.formatAmount(stockOrder.getStrikePrice(),
                    stockOrder.getCurrency());
            res = strikePrice;
        }
        return res;
    }
	
	/**
	 * Returns the purchase or sale label, with purchase checked first. Returns an empty string,
	 * not null, when the context or order is null or the order is neither a purchase nor a sale.
	 */
	public static String getFormattedType(Context context,
            StockOrder stockOrder) {
        String res = "";
        Resources resources = context != null ?
                context.getResources() : null;
        if (stockOrder != null && resources != null) {
            if (stockOrder.isPurchase()) {
                res = resources.getString(R.string.purchase);
            } else if (stockOrder.isSale()) {
                res = resources.getString(R.string.sale);
            }
        }
        return res;
    }
	
	/**
	 * Refines getFormattedType by type code: a purchase maps PURCHASE and PURCHASE_CONDITIONED,
	 * and a sale maps SALE, SALE_CONDITIONED and STOP_LOSS. A code that does not match the branch
	 * chosen by isPurchase or isSale leaves the result empty.
	 */
	public static String getFormattedTypeComplete(Context context,
            StockOrder stockOrder) {
        StringBuilder res = new StringBuilder();
        Resources resources = context != null ?
                context.getResources() : null;
        if (stockOrder != null && resources != null) {
            if (stockOrder.isPurchase()) {
            	if (stockOrder.getTypeCode() ==
            			StockOrder.StockOrderType.PURCHASE) {
            		res.append(context.getResources()
            				.getString(R.string.normal_purchase));
            	} else if (stockOrder.getTypeCode() ==
            			StockOrder.StockOrderType.PURCHASE_CONDITIONED) {
            		res.append(context.getResources()
            				.getString(R.string.conditioned_purchase));
            	}
            } else if (stockOrder.isSale()) {
            	if (stockOrder.getTypeCode() ==
            			StockOrder.StockOrderType.SALE) {
            		res.append(context.getResources()
            				.getString(R.string.normal_sale));
            	} else if (stockOrder.getTypeCode() ==
            			StockOrder.StockOrderType.SALE_CONDITIONED) {
            		res.append(context.getResources()
            				.getString(R.string.conditioned_sale));
            	} else if (stockOrder.getTypeCode() ==
            			StockOrder.StockOrderType.STOP_LOSS) {
            		res.append(context.getResources()
            				.getString(R.string.stop_loss_sale));
            	}
            }
        }
        return res.toString();
    }
	
	/**
	 * The order must not be null. LIMITED orders show the limit value with 4 decimals in the
	 * order's currency, and BY_THE_BEST and BY_MARKET show the order's own limit description. A
	 * null limit code returns null.
	 */
	public static String getFormattedLimitValue(
            StockOrder stockOrder) {
        String res = null;
        StockOrder.StockOrderLimitType stockOrderLimitType = stockOrder.getLimitCode();
        if (stockOrderLimitType != null) {
            switch (stockOrderLimitType) {
            case LIMITED:
                int decimalCount = 4;
                res = Tools.formatAmount(stockOrder.getLimitValue(),
                        stockOrder.getCurrency(), decimalCount);
                break;

            case BY_THE_BEST:
            case BY_MARKET:
                res = stockOrder.getLimitDescription();
                break;
            }
        }
        return res;
    }
	
	/**
	 * Reads only the order's first condition, and the order must not be null. LESS_THAN and
	 * GREATER_THAN put their label and a space before the limit value, shown at 4 decimals in the
	 * order currency. PERCENTAGE formats the limit value as a rate with no prefix, and a missing
	 * condition or limit code gives null.
	 */
	public static String getFormattedConditionLimitValue(Context context,
	        StockOrder stockOrder) {
	    String res = null;
	    StockOrder.StockOrderCondition condition = stockOrder.getFirstCondition();
	    if (condition != null) {
	        StockOrder.StockOrderConditionLimitType limitCode = condition.getLimitCode();
	        if (limitCode != null) {
	            int decimalCount = 4;
	            switch (limitCode) {
	            case LESS_THAN:
	                res = context.getString(R.string.less_than) + " " + Tools
	                .formatAmount(condition.getLimitValue(),
	                stockOrder.getCurrency(), decimalCount);
	                break;
                case GREATER_THAN:
                    res = context.getString(R.string.greater_than) + " " + Tools
                    .formatAmount(condition.getLimitValue(),
                    stockOrder.getCurrency(), decimalCount);
                    break;
                case PERCENTAGE:
                    res = Tools.formatRate(condition.getLimitValue());
                    break;
                }
            }
	    }
	    return res;
	}
	
	/**
	 * Formats the first condition's expiration date with Tools.formatDate; null when the order or
	 * its condition is missing.
	 */
	public static String getFormattedConditionExpirationDate(
	        StockOrder stockOrder) {
	    String res = null;
	    StockOrder.StockOrderCondition condition =
	            ( stockOrder != null ) ? stockOrder.getFirstCondition() : null;
	    if ( condition != null ) {
	        res = Tools.formatDate(condition.getExpirationDateDate());
	    }
	    return res;
	}
	
	/**
	 * Returns the RIC of the stock the first condition refers to, or null when the order, the
	 * condition or that stock is missing.
	 */
	public static String getFormattedConditionVariable(
            StockOrder stockOrder) {
        String res = null;
        StockOrder.StockOrderCondition condition =
                ( stockOrder != null ) ? stockOrder.getFirstCondition() : null;
        Stock conditionStock = ( condition != null ) ?
                condition.getStock() : null;
        if ( conditionStock != null ) {
            res = conditionStock.getRIC();
        }
        return res;
    }
	
	/**
	 * Shows the alias, or else the name, then the account reference on its own line. The newline
	 * goes in only when a first line exists, so an account with only a reference gives just the
	 * reference; with no associated account the result is an empty string.
	 */
	public static String getFormattedAssociatedStockAccount(
            StockOrder stockOrder) {
        StringBuilder res = new StringBuilder();
        StockAccount.AssociatedStockAccount account =
                ( stockOrder != null ) ? stockOrder.getAssociatedStockAccount()
                        : null;
        if ( account != null ) {
            String stockAccountAlias = account.getAlias();
            String stockAccountName = account.getName();
            String stockAccountReference = account.getReference();
            if ( ! TextUtils.isEmpty( stockAccountAlias ) ) {
                res.append( stockAccountAlias );
            } else if ( ! TextUtils.isEmpty( stockAccountName ) ) {
                res.append( stockAccountName );
            }
            if ( ! TextUtils.isEmpty( stockAccountReference ) ) {
                if ( ! TextUtils.isEmpty( res ) ) {
                    res.append( '\n' );
                }
                res.append( stockAccountReference );
            }
        }
        return res.toString();
    }
	
	/**
	 * Same layout as getFormattedAssociatedStockAccount for the associated bank account, with the
	 * IBAN as the second line.
	 */
	public static String getFormattedAssociatedBankAccount(
            StockOrder stockOrder) {
        StringBuilder res = new StringBuilder();
        BankAccount.AssociatedBankAccount account = ( stockOrder != null ) ?
                stockOrder.getAssociatedAccount() : null;
        if ( account != null ) {
            String bankAccountAlias = account.getAlias();
            String bankAccountName = account.getName();
            String bankAccountReference = account.getIban();
            if ( ! TextUtils.isEmpty( bankAccountAlias ) ) {
                res.append( bankAccountAlias );
            } else if ( ! TextUtils.isEmpty( bankAccountName ) ) {
                res.append( bankAccountName );
            }
            if ( ! TextUtils.isEmpty( bankAccountReference ) ) {
                if ( ! TextUtils.isEmpty( res ) ) {
                    res.append( '\n' );
                }
                res.append( bankAccountReference );
            }
        }
        return res.toString();
    }
	
	/**
	 * Maps the exchange status to an arrow drawable: UP and DOWN each have their own. A missing
	 * stock, exchange or status, or any other status, leaves 0, which is not a drawable id.
	 */
	public static int getStockChangeResource(Stock stock) {
	    int res = 0;
	    Stock.StockExchange exchange =
	            stock != null ? stock.getExchange() : null;
	    Stock.StockExchageStatus status =
                exchange != null ? exchange.getStatusCode() : null;
        if (status != null) {
            if (status == Stock.StockExchageStatus.UP)
            {
                res = R.drawable.arrowg;
            }
            else if (status == Stock.StockExchageStatus.DOWN)
            {
                res = R.drawable.arrowstraw;
            }
        }
	    return res;
	}
	
	/**
	 * Starts at 4 decimals and takes the "stocks" entry of the session configuration's product
	 * decimals list when the session, configuration, list and entry all exist. For example a
	 * configured value of 2 makes every stock quote getter here format with 2 decimals.
	 */
	private static int getStockDecimalCount( Stock stock,
            Session session ) {
	    int res = 4;
	    Configuration config
	            = session != null ? session.getConfiguration() : null;
	    if ( config != null ) {
	        ProductDecimalsList list
	                = config.getProductDecimalsList();
	        if ( list != null ) {
	            Integer decimals = list.getProductDecimals( "stocks" );
	            if ( decimals != null ) {
	                res = decimals;
	            }
	        }
	    }
	    return res;
	}
	
	/**
	 * Performs the same lookup as getStockDecimalCount with the same default of 4; the index
	 * passed in does not change the result.
	 */
	private static int getStockMarketIndexDecimalCount( StockMarketIndex stockMarketIndex,
                Session session ) {
        int res = 4;
        Configuration config
                = session != null ? session.getConfiguration() : null;
        if ( config != null ) {
            ProductDecimalsList list
                    = config.getProductDecimalsList();
            if ( list != null ) {
                Integer decimals = list.getProductDecimals( "stocks" );
                if ( decimals != null ) {
                    res = decimals;
                }
            }
        }
        return res;
    }
}
