/*
 * Describes one holding inside a portfolio: its name, amounts, market identifiers, and a sector
 * and area given both as enum codes and as display strings. The two static lookup methods turn
 * numeric sector and area codes into enums, falling back to UNKNOWN. The constructor fixes the
 * descriptive data, while the investment type (set through setTipology) and the percentage (set
 * through setPercent) are filled in afterwards, so both stay null until those setters run.
 */
package com.rensatec.buzz.model;

import android.annotation.SuppressLint;

import java.util.HashMap;

import javax.annotation.CheckForNull;

public class PortfolioAsset {

    /**
     * UNKNOWN is the default for null constructor arguments and for numeric codes missing from the
     * lookup table.
     */
    public enum AssetAreaCode {
        UNKNOWN, ZONA_EURO, ZONA_NO_EURO;
    }

    /**
     * UNKNOWN is the default both for a null constructor argument and for any code missing from
     * the sector table.
     */
    public enum AssetSectorCode {
        UNKNOWN, PETROLEO_Y_GAS, INDUSTRIA_BASICA, INDUSTRIA_GENERAL, SERVICIOS_CICLICOS,
        ELECTRICAS_GAS_Y_AGUAS, FINANCIEROS, SERVICIOS_DE_TELECOMUNICACIONES, CESTAS,
        FONDOS, WARRANTS_OTC, GOBIERNOS, CUASI_GOBIERNOS, CEDULAS_HIPOTERCARIAS,
        TITULACION, RENTA_FIJA_CORPORATIVA, EMERGENTES, PENDIENTE_ASIGNAR_SECTOR,
        VARIOS, SANIDAD, BIENES_DE_CONSUMO, TECNOLOGIA;
    }

    /**
     * The numeric table has gaps: codes 4, 5, 9, 10 and 11 have no entry and therefore resolve to
     * UNKNOWN. The lint suppression keeps a HashMap where Android lint would suggest a SparseArray
     * for Integer keys.
     */
    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, AssetSectorCode> SECTOR_CODE_TO_ASSET_SECTOR_MAP = new HashMap<Integer, AssetSectorCode>();

    static {
        SECTOR_CODE_TO_ASSET_SECTOR_MAP.put(1, AssetSectorCode.PETROLEO_Y_GAS);
        SECTOR_CODE_TO_ASSET_SECTOR_MAP.put(2, AssetSectorCode.INDUSTRIA_BASICA);
        SECTOR_CODE_TO_ASSET_SECTOR_MAP.put(3, AssetSectorCode.INDUSTRIA_GENERAL);
        SECTOR_CODE_TO_ASSET_SECTOR_MAP.put(6, AssetSectorCode.SERVICIOS_CICLICOS);
        SECTOR_CODE_TO_ASSET_SECTOR_MAP.put(7, AssetSectorCode.ELECTRICAS_GAS_Y_AGUAS);
        SECTOR_CODE_TO_ASSET_SECTOR_MAP.put(8, AssetSectorCode.FINANCIEROS);
        SECTOR_CODE_TO_ASSET_SECTOR_MAP.put(12, AssetSectorCode.SERVICIOS_DE_TELECOMUNICACIONES);
        SECTOR_CODE_TO_ASSET_SECTOR_MAP.put(13, AssetSectorCode.CESTAS);
        SECTOR_CODE_TO_ASSET_SECTOR_MAP.put(14, AssetSectorCode.FONDOS);
        SECTOR_CODE_TO_ASSET_SECTOR_MAP.put(15, AssetSectorCode.WARRANTS_OTC);
        SECTOR_CODE_TO_ASSET_SECTOR_MAP.put(16, AssetSectorCode.GOBIERNOS);
        SECTOR_CODE_TO_ASSET_SECTOR_MAP.put(17, AssetSectorCode.CUASI_GOBIERNOS);
        SECTOR_CODE_TO_ASSET_SECTOR_MAP.put(18, AssetSectorCode.CEDULAS_HIPOTERCARIAS);
        SECTOR_CODE_TO_ASSET_SECTOR_MAP.put(19, AssetSectorCode.TITULACION);
        SECTOR_CODE_TO_ASSET_SECTOR_MAP.put(20, AssetSectorCode.RENTA_FIJA_CORPORATIVA);
        SECTOR_CODE_TO_ASSET_SECTOR_MAP.put(21, AssetSectorCode.EMERGENTES);
        SECTOR_CODE_TO_ASSET_SECTOR_MAP.put(22, AssetSectorCode.PENDIENTE_ASIGNAR_SECTOR);
        SECTOR_CODE_TO_ASSET_SECTOR_MAP.put(23, AssetSectorCode.VARIOS);
        SECTOR_CODE_TO_ASSET_SECTOR_MAP.put(24, AssetSectorCode.SANIDAD);
        SECTOR_CODE_TO_ASSET_SECTOR_MAP.put(25, AssetSectorCode.BIENES_DE_CONSUMO);
        SECTOR_CODE_TO_ASSET_SECTOR_MAP.put(26, AssetSectorCode.TECNOLOGIA);
    }

    /**
     * Only 1 and 0 are mapped; any other code resolves to UNKNOWN.
     */
    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, AssetAreaCode> AREA_CODE_TO_ASSET_AREA_MAP = new HashMap<Integer, AssetAreaCode>();

    static {
        AREA_CODE_TO_ASSET_AREA_MAP.put(1, AssetAreaCode.ZONA_EURO);
        AREA_CODE_TO_ASSET_AREA_MAP.put(0, AssetAreaCode.ZONA_NO_EURO);
    }

    /**
     * Not set by the constructor; it stays null until setPercent runs.
     */
    private Double percent;

    private String type;                                           // Dynamic property, set through setTipology.
    private PortfolioInvestment.InvestmentTypeCode typeCode;       // Dynamic property, set through setTipology.

    private String name;
    private Double equity;
    private Integer quantity;
    private Double exchange;
    private String currency;
    private String ric;
    private String isin;
    private String marketCode;
    private String marketName;
    private AssetSectorCode sectorCode;
    private String sector;
    private AssetAreaCode areaCode;
    private String area;

    public PortfolioAsset(String name, Double equity, Integer quantity, Double exchange, String currency,
                          String ric, String isin, String marketCode, String marketName,
                          AssetSectorCode sectorCode, String sector, AssetAreaCode areaCode, String area) {
        this.name = name;
        this.equity = equity;
        this.quantity = quantity;
        this.exchange = exchange;
        this.currency = currency;
        this.ric = ric;
        this.isin = isin;
        this.marketCode = marketCode;
        this.marketName = marketName;
        // Null sector and area codes are replaced by UNKNOWN, so neither enum field is ever null
        // after construction.
        this.sectorCode = (sectorCode == null ? AssetSectorCode.UNKNOWN : sectorCode);
        this.sector = sector;
        this.areaCode = (areaCode == null ? AssetAreaCode.UNKNOWN : areaCode);
        this.area = area;
    }

    @CheckForNull
    public String getName() {
        return name;
    }

    @CheckForNull
    public Double getEquity() {
        return equity;
    }

    @CheckForNull
    public Integer getQuantity() {
        return quantity;
    }

    /**
     * Returns the same equity field as getEquity.
     */
    @CheckForNull
    public Double getAmount() {
        return equity;
    }

    @CheckForNull
    public Double getExchange() {
        return exchange;
    }

    @CheckForNull
    public String getCurrency() {
        return currency;
    }

    @CheckForNull
    public String getRic() {
        return ric;
    }

    @CheckForNull
    public String getIsin() {
        return isin;
    }

    @CheckForNull
    public String getMarketCode() {
        return marketCode;
    }

    @CheckForNull
    public String getMarketName() {
        return marketName;
    }

    @CheckForNull
    public AssetSectorCode getSectorCode() {
        return sectorCode;
    }

    @CheckForNull
    public String getSector() {
        return sector;
    }

    public AssetAreaCode getAreaCode() {
        return areaCode;
    }

    @CheckForNull
    public String getArea() {
        return area;
    }

    /**
     * Returns null until setTipology has been called; after that it is never null, because
     * setTipology maps a null code to UNKNOWN.
     */
    public PortfolioInvestment.InvestmentTypeCode getTypeCode() {
        return typeCode;
    }

    @CheckForNull
    public String getType() {
        return type;
    }

    /**
     * Sets the code and its text together. Only the code is defaulted; the text is stored as
     * given, even when null.
     */
    public void setTipology(PortfolioInvestment.InvestmentTypeCode typeCode, String type) {
        this.typeCode = (typeCode == null ? PortfolioInvestment.InvestmentTypeCode.UNKNOWN : typeCode);
        this.type = type;
    }

    @CheckForNull
    public Double getPercent() {
        return percent;
    }

    /**
     * Stores the value as given, with no range check; passing null clears it.
     */
    public void setPercent(Double percent) {
        this.percent = percent;
    }

    /**
     * Never returns null. For example, 1 gives ZONA_EURO, 0 gives ZONA_NO_EURO, and 2 or null
     * gives UNKNOWN.
     */
    public static AssetAreaCode investmentAreaForAreaCode(Integer areaCode) {
        AssetAreaCode result = AREA_CODE_TO_ASSET_AREA_MAP.get(areaCode);

        if (result == null) {
            result = AssetAreaCode.UNKNOWN;
        }

        return result;
    }

    /**
     * Never returns null. For example, 8 gives FINANCIEROS and 26 gives TECNOLOGIA, while 4, 27 or
     * null gives UNKNOWN.
     */
    public static AssetSectorCode investmentSectorForSectorCode(Integer sectorCode) {
        AssetSectorCode result = SECTOR_CODE_TO_ASSET_SECTOR_MAP.get(sectorCode);

        if (result == null) {
            result = AssetSectorCode.UNKNOWN;
        }

        return result;
    }
}
