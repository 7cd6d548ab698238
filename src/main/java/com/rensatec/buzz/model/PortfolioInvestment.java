/*
 * Holds one investment of a portfolio: a type code, a display type string, a percentage, an equity
 * and the investment's asset list. A static table maps two-letter server codes to
 * InvestmentTypeCode values. investmentTypeForTypeCode looks codes up in that table and falls back
 * to UNKNOWN for any code that is not in it.
 */
package com.rensatec.buzz.model;

import java.util.HashMap;

public class PortfolioInvestment {
    public static enum                  InvestmentTypeCode {
        /**
         * The fallback that investmentTypeForTypeCode returns for codes missing from the table.
         */
        UNKNOWN,
        RENTA_FIJA,
        RENTA_VARIABLE,
        INVERSION_ALTERNATIVA,
        ACTIVOS_MONETARIOS,
        LIQUIDEZ,
        DIVISA
    }

    private Double                      percentage;
    /**
     * PortfolioInvestmentList.getInvestmentFromInvestmentType matches this string against summary
     * names with an exact equals check.
     */
    private String                      type;
    private Double                      equity;   //equity
    private PortfolioAssetList          assetList;
    private PortfolioInvestment.InvestmentTypeCode                typeCode;
    /**
     * Filled once in the static initializer below. Lookups need the exact key, including its case.
     */
    private static HashMap<String, InvestmentTypeCode>            TYPE_CODE_TO_INVESTMENT_TYPE_MAP;

    static {
        TYPE_CODE_TO_INVESTMENT_TYPE_MAP = new HashMap<String, PortfolioInvestment.InvestmentTypeCode>();
        TYPE_CODE_TO_INVESTMENT_TYPE_MAP.put("RF", InvestmentTypeCode.RENTA_FIJA);
        TYPE_CODE_TO_INVESTMENT_TYPE_MAP.put("RV", InvestmentTypeCode.RENTA_VARIABLE);
        TYPE_CODE_TO_INVESTMENT_TYPE_MAP.put("IA", InvestmentTypeCode.INVERSION_ALTERNATIVA);
        TYPE_CODE_TO_INVESTMENT_TYPE_MAP.put("AM", InvestmentTypeCode.ACTIVOS_MONETARIOS);
        TYPE_CODE_TO_INVESTMENT_TYPE_MAP.put("LI", InvestmentTypeCode.LIQUIDEZ);
        TYPE_CODE_TO_INVESTMENT_TYPE_MAP.put("DI", InvestmentTypeCode.DIVISA);
    }

    /**
     * Stores the arguments as given. The first argument is the type code and the second is the
     * display type string.
     */
    public PortfolioInvestment(PortfolioInvestment.InvestmentTypeCode type, String investmenType, Double theInvestmentPercentage, Double theEquity,
                               PortfolioAssetList theAssetList) {
        super();
        typeCode     = type;
        this.type       = investmenType;
        percentage      = theInvestmentPercentage;
        equity         = theEquity;
        assetList     = theAssetList;
    }

    public PortfolioInvestment.InvestmentTypeCode getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(PortfolioInvestment.InvestmentTypeCode type) {
        this.typeCode = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Double getPercentage() {
        return percentage;
    }

    public void setPercentage(Double percentage) {
        this.percentage = percentage;
    }

    public Double getEquity() {
        return equity;
    }

    public void setEquity(Double equity) {
        this.equity = equity;
    }

    public PortfolioAssetList getAssetList() {
        return assetList;
    }

    public void setAssetList(PortfolioAssetList assetList) {
        this.assetList = assetList;
    }

    /**
     * Exact lookup: "rf" or a null argument finds no entry and yields UNKNOWN, because HashMap.get
     * accepts a null key. "RV" yields RENTA_VARIABLE.
     */
    public static PortfolioInvestment.InvestmentTypeCode investmentTypeForTypeCode(String useCase) {
        PortfolioInvestment.InvestmentTypeCode result;
        result = TYPE_CODE_TO_INVESTMENT_TYPE_MAP.get(useCase);
        if(result == null){
            result = InvestmentTypeCode.UNKNOWN;
        }
        return result;
    }
}
