/*
 * Builds display strings for stock accounts. Names fall back to Tools.getFriendlyName on the alias
 * and formatted number, and the current value goes through Tools.formatAmount. The securities line
 * joins the held count with an available-count phrase. Null inputs give null, except in the
 * securities method, which always returns a string.
 */
package com.rensatec.buzz.model.utils;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.Stock;
import com.rensatec.buzz.model.StockAccount;

public class StockAccountUtils {

  public static String getFriendlyName(StockAccount stockAccount) {
    String friendlyName = null;
    if (stockAccount != null) {
      String name = stockAccount.getName();
      if (TextUtils.isEmpty(name)) {
        friendlyName = Tools.getFriendlyName(stockAccount.getAlias(), null, stockAccount.getFormattedNumber());
      } else {
        friendlyName = name;
      }
    }
    return friendlyName;
  }

  public static String getFriendlyName(StockAccount.AssociatedStockAccount associatedStockAccount) {
    String result = null;
    if (associatedStockAccount != null) {
      // No name is consulted here, so the alias-based label is used for any non-null input.
      result = Tools.getFriendlyName(associatedStockAccount.getAlias(), null, associatedStockAccount.getFormattedNumber());
    }
    return result;
  }

  public static String getFormattedCurrentValue(StockAccount.StockAccountProfitability profitability) {
    String result = null;
    if (profitability != null) {
      Double currentValue = profitability.getCurrentValue();
      String currency = profitability.getCurrency();
      // Value and currency are passed as read, possibly null, together with the fixed arguments 4
      // and false.
      result = Tools.formatAmount(currentValue, currency, 4, false);
    }
    return result;
  }

  public static String getFormattedProfitabilitySecurities(Context context, StockAccount.StockAccountProfitability profitability, Stock stock) {
    StringBuilder result = new StringBuilder();
    Integer profitabilitySecurities = null;
    if (profitability != null) {
      profitabilitySecurities = profitability.getSecurities();
    }
    if (profitabilitySecurities != null) {
      result.append(profitabilitySecurities);
    }
    // stock must be non-null because its getter is called without a check, while a null
    // profitability still yields a string.
    Integer stockAvailableSecurities = stock.getAvailableSecurities();
    // Zero, negative or null availability adds nothing. For example, securities 10 with available
    // 1 gives "10 " followed by the singular resource filled with 1, while available 3 uses the
    // plural resource.
    if ((stockAvailableSecurities != null) && (stockAvailableSecurities > 0)) {
      result.append(" ");
      if (stockAvailableSecurities == 1) {
        result.append(context.getString(R.string.stock_security_available, Tools.formatInteger(stockAvailableSecurities)));
      } else {
        result.append(context.getString(R.string.stock_securities_available, Tools.formatInteger(stockAvailableSecurities)));
      }
    }
    return result.toString();
  }
}
