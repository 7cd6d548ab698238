package com.rensatec.buzz.model.utils;

import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.Configuration;
import com.rensatec.buzz.model.Portfolio;
import com.rensatec.buzz.model.PortfolioAsset;
import com.rensatec.buzz.model.StockMarket;
import com.rensatec.buzz.model.StockMarketList;

/**
 * Static helpers for portfolio display values and portfolio type checks.
 */
public class PortfolioUtils {

    /**
     * Gets the display name for the specified {@link Portfolio}.
     *
     * @param portfolio The desired portfolio.
     * @return The corresponding display name.
     */
    public static String getFriendlyName(Portfolio portfolio) {

        String result = null;

        if (portfolio != null) {

            String portfolioName = portfolio.getName();
            // An empty or missing name falls back to the alias, type description and portfolio
            // code.
            result = TextUtils.isEmpty(portfolioName) ? Tools.getFriendlyName(portfolio.getAlias(), portfolio.getTypeDescription(), portfolio.getCode()) : portfolioName;
        }

        return result;
    }

    /**
     * Gets the formatted asset amount for the specified {@link PortfolioAsset}.
     *
     * @param asset The desired portfolio asset.
     * @param session The session containing the desired asset list.
     * @return The corresponding amount.
     */
    public static String getFormattedAssetAmount(PortfolioAsset asset, Session session) {

        String result = null;

        if (asset != null) {

            Double assetEquity = asset.getAmount();
            String currency = asset.getCurrency();
            // Amount and exchange use the same market decimal count, so both show the same
            // precision.
            int decimals = PortfolioUtils.getAssetDecimalCount(asset, session);
            result = Tools.formatAmount(assetEquity, currency, decimals, false);
        }

        return result;
    }

    /**
     * Gets the formatted asset exchange for the specified {@link PortfolioAsset}.
     *
     * @param asset The desired portfolio asset.
     * @param session The session containing the desired asset list.
     * @return The corresponding exchange.
     */
    public static String getFormattedAssetExchange(PortfolioAsset asset, Session session) {

        String result = null;

        if (asset != null) {

            Double assetExchange = asset.getExchange();
            String currency = asset.getCurrency();
            int decimals = PortfolioUtils.getAssetDecimalCount(asset, session);
            result = Tools.formatAmount(assetExchange, currency, decimals, false);
        }

        return result;
    }

    /**
     * Gets the number of decimals for the asset's stock market, 4 if unknown.
     */
    private static int getAssetDecimalCount(PortfolioAsset asset, Session session) {

        // The default of 4 is kept when the asset has no market code, the session has no
        // configuration, the market is not listed, or the market gives no decimals.
        int result = 4;
        StockMarket stockMarket = null;
        String code = asset != null ? asset.getMarketCode() : null;
        Configuration configuration = session != null ? session.getConfiguration() : null;

        if (code != null && configuration != null) {

            StockMarketList stockMarketList = configuration.getStockMarketList();
            stockMarket = stockMarketList != null ? stockMarketList.getStockMarketFromStockMarketCode(code) : null;

            if (stockMarket != null) {

                Integer decimals = stockMarket.getDecimals();
                // A market reporting 2 decimals gives 2, while a null value keeps 4.
                result = decimals != null ? decimals : result;
            }
        }

        return result;
    }

    /**
     * Determines whether the specified portfolio is advised.
     *
     * @param portfolio The desired portfolio.
     * @return {@code true} if the specified is advised, {@code false} otherwise.
     */
    public static boolean isAdvised(Portfolio portfolio) {

        boolean result = false;

        if (portfolio != null) {

            // getTypeCode must not return null, because a switch on a null enum throws
            // NullPointerException.
            switch (portfolio.getTypeCode()) {

                case ASESORADA:

                    result = true;
                    break;

                case GESTIONADA:
                case UNKNOWN:

                    result = false;
                    break;

                // Any other type code leaves the result false.
                default:
                    break;
            }
        }

        return result;
    }


    /**
     * Determines whether the specified portfolio is managed.
     *
     * @param portfolio The desired portfolio.
     * @return {@code true} if the specified is managed, {@code false} otherwise.
     */
    public static boolean isManaged(Portfolio portfolio) {

        boolean result = false;

        if (portfolio != null) {

            // getTypeCode must not return null, because a switch on a null enum throws
            // NullPointerException.
            switch (portfolio.getTypeCode()) {

                case ASESORADA:
                case UNKNOWN:

                    result = false;
                    break;

                case GESTIONADA:

                    result = true;
                    break;

                // Any other type code leaves the result false.
                default:
                    break;
            }
        }

        return result;
    }
}
