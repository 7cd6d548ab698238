/*
 * Models a security as a Product, adding identifiers, market and environment data, holdings,
 * balances, an optional quote snapshot, transaction flags and per-period chart data. Two static
 * tables, filled once at class load, turn host letter codes into StockType and StockExchageStatus
 * values, falling back to UNKNOWN. Each shorter constructor delegates to the full one, which
 * stores every field and replaces a null stock type with UNKNOWN. Chart data lives in a vector
 * addressed by the position constants and grows on demand through setGraphic. Equality and hashing
 * both rest on ric, so the two stay consistent.
 */
package com.rensatec.buzz.model;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.annotation.CheckForNull;

public class Stock extends Product {

	/** The Constant STATUS_CODE_TO_STOCK_EXCHANGE_STATUS_MAP. */
	private static HashMap<String, StockExchageStatus> STATUS_CODE_TO_STOCK_EXCHANGE_STATUS_MAP;
	
	/** The Constant TYPE_CODE_TO_STOCK_TYPE_MAP. */
	private static HashMap<String, StockType> TYPE_CODE_TO_STOCK_TYPE_MAP = new HashMap<String, StockType>();	
	
	/** The Constant INTRADAY_GRAPHIC_POSITION_IN_ARRAY. */
	public static final int INTRADAY_GRAPHIC_POSITION_IN_ARRAY = 0;
	
	/** The Constant ONE_WEEK_GRAPHIC_POSITION_IN_ARRAY. */
	public static final int ONE_WEEK_GRAPHIC_POSITION_IN_ARRAY = 1;
	
	/** The Constant ONE_MONTH_GRAPHIC_POSITION_IN_ARRAY. */
	public static final int ONE_MONTH_GRAPHIC_POSITION_IN_ARRAY = 2;
	
	/** The Constant SIX_MONTHS_GRAPHIC_POSITION_IN_ARRAY. */
	public static final int SIX_MONTHS_GRAPHIC_POSITION_IN_ARRAY = 4;
	
	/** The Constant ONE_YEAR_GRAPHIC_POSITION_IN_ARRAY. */
	public static final int ONE_YEAR_GRAPHIC_POSITION_IN_ARRAY = 5;
	
	/**
	 * The Enum StockType.
	 */
	public enum StockType {
		
		/** The unknown. */
		UNKNOWN,
		
		/** The ACCIONES. */
		ACCIONES, 
		
		/** The BONOS. */
		BONOS,
		
		/** The CELULAS. */
		CELULAS,
		
		/** The DERECHOS. */
		DERECHOS,
		
		/** The ETF. */
		ETF,
		
		/** The PAGARES. */
		PAGARES,
		
		/** The LETRAS_DEL_TESORO. */
		LETRAS_DEL_TESORO,
		
		/** The OBLIGACIONES. */
		OBLIGACIONES,
		
		/** The PARTICIPACIONES. */
		PARTICIPACIONES,
		
		/** The CERTIFICADOS. */
		CERTIFICADOS,
		
		/** TITULOS_DE_DEUDA */
		TITULOS_DE_DEUDA,
		
		/** PREFERENTES */
		PREFERENTES,
		
		/** DEUDA_SUBORDINADA */
		DEUDA_SUBORDINADA,
		
		/** WARRANT */
		WARRANT,
		
		/** All */
		ALL
	}
	
	/**
	 * The Enum StockExchageStatus.
	 */
	public enum StockExchageStatus {
		
		/** The unknown. */
		UNKNOWN,
		
		/** The up. */
		UP, 
		
		/** The down. */
		DOWN,
		
		/** The unchanged. */
		UNCHANGED,
		
		/** The no. */
		NO,
		
		/** The NO quote. */
		NO_QUOTE,
		
		/** The closed market. */
		CLOSED_MARKET		
	}	
	
	/**
	 * For type code.
	 * 
	 * @param typeCode the type code
	 * @return the stock type
	 */
	public static StockType stockTypeForTypeCode(String typeCode) {
		
		// Looks the code up in the table built by the static initializer. A null, unmapped or
		// differently cased code, for example "a" rather than "A", falls back to UNKNOWN, so the
		// result is never null. A single space maps to ALL.
		StockType result;
		
		result = TYPE_CODE_TO_STOCK_TYPE_MAP.get(typeCode);
		if (result == null) {
			result = StockType.UNKNOWN;
		}
		
		return result;
	}
	
	/**
	 * For status code.
	 *
	 * @param statusCode the status code
	 * @return the stock exchage status
	 */
	public static StockExchageStatus stockExchangeStatusForStatusCode(String statusCode) {
		
		StockExchageStatus result;
		
		// Uses the same lookup scheme for quote status. Keys match exactly, so "NC" gives NO_QUOTE
		// while "N" gives NO, and anything absent, including null or "nc", yields UNKNOWN.
		result = STATUS_CODE_TO_STOCK_EXCHANGE_STATUS_MAP.get(statusCode);
		if (result == null) {
			result = StockExchageStatus.UNKNOWN;
		}
		
		return result;
	}
		
	/**
	 * Chart data per period, addressed by the *_GRAPHIC_POSITION_IN_ARRAY constants. Slots may
	 * hold null, and the vector grows only when a setter reaches a position past its end.
	 */
	private Vector<BuzzStockGraphicInformation> graphicPointsArray;
	
	private String ric;
	private String isin;
	private String marketCode;
	private String marketName;
	
	private String environmentCode;
	private String environmentDescription;
	
	/**
	 * Resolved security type, kept apart from the typeCode string handed to Product. The full
	 * constructor maps a null argument to UNKNOWN.
	 */
	private StockType typeCode;
	private String typeDescription;
	
	private Integer securities;
	private Integer availableSecurities;
	private String currency;
	private Double currentBalance;
	private Double availableBalance;
	
	/**
	 * Optional quote snapshot. It may be null and can be swapped after construction through
	 * setStockExchange.
	 */
	private StockExchange exchange;
	
	private String title;
	
	/**
	 * Value holder for one quote. It has no setters, so values are fixed after construction, apart
	 * from the protected fields, which subclasses and same-package code can still write.
	 */
	public static class StockExchange {
		protected Date date;
		private Double currentValue;
		private Double lastCloseValue;
		private Double highValue;
		private Double lowValue;
		private Double firstOpenValue;
		private Double anualHighValue;
		private Double anualLowValue;
		
		private Double netChange;
		private Double percentageChange;
		private Double volume;
		
		protected StockExchageStatus statusCode;
		protected String  statusDescription;
		protected String currency;
		
		/**
		 * Price-only quote: date, volume, status and every other value stay null, so getStatusCode
		 * returns null here rather than UNKNOWN.
		 */
		public StockExchange(Double currentValue){
			this.currentValue = currentValue;
		}
		
		/**
		 * Carries only date, price and volume. Status is not normalised in this constructor, so
		 * getStatusCode returns null.
		 */
		public StockExchange(final Date date, final Double currentValue, final Double volume) {
			this.date = date;
			this.currentValue = currentValue;
			this.volume = volume;
		}
				
		public StockExchange(final Date date, final Double currentValue, final Double lastCloseValue, final Double highValue,
							 final Double lowValue, final Double firstOpenValue,  final Double anualHighValue, 
							 final Double anualLowValue, Double netChange, final Double percentageChange, 
							 final Double volume, final StockExchageStatus statusCode,
							 final String statusDescription) {
			this.date = date;			
			this.currentValue = currentValue;
			this.lastCloseValue = lastCloseValue;
			this.highValue = highValue;
			this.lowValue = lowValue;
			this.firstOpenValue = firstOpenValue;
			this.anualHighValue = anualHighValue;
			this.anualLowValue = anualLowValue;
			this.netChange = netChange;
			this.percentageChange = percentageChange;			
			this.volume = volume;
			// A null status becomes UNKNOWN, so quotes built this way can be switched on without a
			// null check.
			this.statusCode = statusCode == null ? StockExchageStatus.UNKNOWN : statusCode;
			this.statusDescription = statusDescription;
		}
		
		/**
		 * Same as the previous constructor plus the quote currency, which every other constructor
		 * leaves null.
		 */
		public StockExchange(final Date date, final Double currentValue, final Double lastCloseValue, final Double highValue,
				final Double lowValue, final Double firstOpenValue,  final Double anualHighValue, 
				final Double anualLowValue, Double netChange, final Double percentageChange,
				final Double volume, final StockExchageStatus statusCode,
				final String statusDescription, final String currency) {
			this.date = date;			
			this.currentValue = currentValue;
			this.lastCloseValue = lastCloseValue;
			this.highValue = highValue;
			this.lowValue = lowValue;
			this.firstOpenValue = firstOpenValue;
			this.anualHighValue = anualHighValue;
			this.anualLowValue = anualLowValue;
			this.netChange = netChange;
			this.percentageChange = percentageChange;			
			this.volume = volume;
			this.statusCode = statusCode == null ? StockExchageStatus.UNKNOWN : statusCode;
			this.statusDescription = statusDescription;
			this.currency = currency;
		}
		
		@CheckForNull
		public Date getDate() {
			return date;
		}
		
		@CheckForNull
		public Double getCurrentValue() {
			return currentValue;
		}
		@CheckForNull
		public Double getLastCloseValue() {
			return lastCloseValue;
		}
		@CheckForNull
		public Double getHighValue() {
			return highValue;
		}
		@CheckForNull
		public Double getFirstOpenValue() {
			return firstOpenValue;
		}
		@CheckForNull
		public Double getAnualHighValue() {
			return anualHighValue;
		}

		@CheckForNull
		public Double getAnualLowValue() {
			return anualLowValue;
		}

		@CheckForNull
		public Double getLowValue() {
			return lowValue;
		}
		
		@CheckForNull
		public Double getNetChange() {
			return netChange;
		}
		@CheckForNull
		public Double getPercentageChange() {
			return percentageChange;
		}
		
		@CheckForNull
		public Double getVolume() {
			return volume;
		}
		public StockExchageStatus getStatusCode() {
			return statusCode;
		}
		
		@CheckForNull
		public String getStatusDescription() {
			return statusDescription;
		}
		
		@CheckForNull
		public String getCurrency() {
			return currency;
		}
		
	}
	
	/**
	 * Fixed set of flags telling which operations the security supports. They are set once in the
	 * constructor, and there are no setters.
	 */
	public static class StockTransactionsCapabilities {
		
		private boolean isPurchasable, isSaleable, hasProfitability, hasExchange;
		
		public StockTransactionsCapabilities(boolean isPurchasable, boolean isSaleable, boolean hasProfitability, boolean hasExchange) {
			this.isPurchasable = isPurchasable;
			this.isSaleable = isSaleable;
			this.hasProfitability = hasProfitability;
			this.hasExchange = hasExchange;	
		}
		
		public boolean isPurchasable() {
			return isPurchasable;
		}
		
		public boolean isSaleable() {
			return isSaleable;
		}		
		
		public boolean hasProfitability() {
			return hasProfitability;
		}
		
		public boolean hasExchange() {
			return hasExchange;
		}
	}
	
	private StockTransactionsCapabilities transactionCapabilities;
		
	static {
		// Runs once at class load, before either lookup method can run, so both tables are
		// populated whenever they are read. Keys are case-sensitive letters, plus " " for ALL.
		TYPE_CODE_TO_STOCK_TYPE_MAP.put("A", StockType.ACCIONES);
		TYPE_CODE_TO_STOCK_TYPE_MAP.put("B", StockType.BONOS);
		TYPE_CODE_TO_STOCK_TYPE_MAP.put("C", StockType.CELULAS);
		TYPE_CODE_TO_STOCK_TYPE_MAP.put("D", StockType.DERECHOS);
		TYPE_CODE_TO_STOCK_TYPE_MAP.put("E", StockType.ETF);
		TYPE_CODE_TO_STOCK_TYPE_MAP.put("G", StockType.PAGARES);
		TYPE_CODE_TO_STOCK_TYPE_MAP.put("L", StockType.LETRAS_DEL_TESORO);
		TYPE_CODE_TO_STOCK_TYPE_MAP.put("O", StockType.OBLIGACIONES);
		TYPE_CODE_TO_STOCK_TYPE_MAP.put("P", StockType.PARTICIPACIONES);
		TYPE_CODE_TO_STOCK_TYPE_MAP.put("X", StockType.CERTIFICADOS);
		TYPE_CODE_TO_STOCK_TYPE_MAP.put("T", StockType.TITULOS_DE_DEUDA);
		TYPE_CODE_TO_STOCK_TYPE_MAP.put("F", StockType.PREFERENTES);
		TYPE_CODE_TO_STOCK_TYPE_MAP.put("S", StockType.DEUDA_SUBORDINADA);
		TYPE_CODE_TO_STOCK_TYPE_MAP.put("W", StockType.WARRANT);
		TYPE_CODE_TO_STOCK_TYPE_MAP.put(" ", StockType.ALL);
		
		// This table is created here rather than at its declaration. It includes two-letter keys,
		// and since lookups are exact, "NC" and "N" resolve to different statuses.
		STATUS_CODE_TO_STOCK_EXCHANGE_STATUS_MAP = new HashMap<String, StockExchageStatus>();
		STATUS_CODE_TO_STOCK_EXCHANGE_STATUS_MAP.put("U", StockExchageStatus.UP);
		STATUS_CODE_TO_STOCK_EXCHANGE_STATUS_MAP.put("D", StockExchageStatus.DOWN);
		STATUS_CODE_TO_STOCK_EXCHANGE_STATUS_MAP.put("M", StockExchageStatus.UNCHANGED);
		STATUS_CODE_TO_STOCK_EXCHANGE_STATUS_MAP.put("N", StockExchageStatus.NO);
		STATUS_CODE_TO_STOCK_EXCHANGE_STATUS_MAP.put("NC", StockExchageStatus.NO_QUOTE);
		STATUS_CODE_TO_STOCK_EXCHANGE_STATUS_MAP.put("MC", StockExchageStatus.CLOSED_MARKET);
	}
	
	/**
	 * Identity-only stock. Family, type and subfamily codes, product id, alias, market name and
	 * every financial field are null. isFavorite is false, and with no StockType given the type
	 * resolves to UNKNOWN.
	 */
	public Stock(ProductType productType, String ric, String isin,
			 String name, String marketCode) {
		this(productType, null, null, null, null, null, false, ric, isin, marketCode, null, null, null, name, null, null, null, null, null, null, null, null, true, null, null);
		
		graphicPointsArray = new Vector<BuzzStockGraphicInformation>();
	}

	
	/**
	 * Mind the argument positions. marketLastUse is stored as the market code, de_divpri as the
	 * market name and lastUse as the currency. ISIN is null, and because no StockType is passed,
	 * the type field becomes UNKNOWN even though typeCode reaches Product.
	 */
	public Stock(ProductType productType, String productFamilyCode,
							String typeCode, String subfamilyCode, String ric, String name, String lastUse, StockExchange exchange, String marketLastUse, String de_divpri) {
		this(productType, productFamilyCode, typeCode, subfamilyCode, null, null, false, ric, null, marketLastUse, de_divpri, null, null, name, null, null, null, null, lastUse, null, null, exchange, true, null, null);
		
		graphicPointsArray = new Vector<BuzzStockGraphicInformation>();
	}

	/**
	 * Keeps productId and alias. Securities, balances, title and transaction capabilities stay
	 * null.
	 */
	public Stock(ProductType productType, String productFamilyCode,
			String typeCode, String subfamilyCode, String productId, String alias, boolean isFavorite, String ric, String isin, String marketCode, String marketName, String environmentCode, 
			String environmentDescription, String name, StockType stockType, String stockTypeDescription,
			String currency, StockExchange exchange) {
		
		this(productType, productFamilyCode, typeCode, subfamilyCode, productId, alias, isFavorite, ric, isin, marketCode, marketName, environmentCode, environmentDescription, name, stockType, 
				stockTypeDescription, null, null, currency, null, null, exchange, true, null, null);
		
		graphicPointsArray = new Vector<BuzzStockGraphicInformation>();
	}
	
	/**
	 * Holdings variant: productId and alias are null, while securities, balances, title and
	 * capabilities pass straight through.
	 */
	public Stock(ProductType productType, String productFamilyCode,
			String typeCode, String subfamilyCode, boolean isFavorite, String ric, String isin, String marketCode, String marketName, String environmentCode, 
			String environmentDescription, String name, StockType stockType, String stockTypeDescription,
			Integer securities, Integer availableSecurities, String currency, Double currentBalance, Double availableBalance, 
			StockExchange exchange,
			String title, StockTransactionsCapabilities transactionCapabilities) {
		
		this(productType, productFamilyCode, typeCode, subfamilyCode, null, null, isFavorite, ric, isin, marketCode, marketName, environmentCode, environmentDescription, name, stockType, 
			 stockTypeDescription, securities, availableSecurities, currency, currentBalance, availableBalance, 
			 exchange, true, title, transactionCapabilities);
		
		graphicPointsArray = new Vector<BuzzStockGraphicInformation>();
	}
	
	public Stock(ProductType productType, String productFamilyCode,
			String typeCode, String subfamilyCode, String productId, String alias, boolean isFavorite, String ric, String isin, String marketCode, String marketName, String environmentCode, 
			String environmentDescription, String name, StockType stockType, String stockTypeDescription,
			Integer securities, Integer availableSecurities, String currency, Double currentBalance, Double availableBalance, 
			StockExchange exchange, boolean isComplex,
			String title, StockTransactionsCapabilities transactionCapabilities) {
		// Product's fields are set first and the stock-specific ones after. Every other
		// constructor ends in this one, so any new field must be assigned here to reach all of
		// them.
		super(productType, productFamilyCode, typeCode, subfamilyCode, productId, name, alias, isFavorite);
		
		this.ric = ric;
		this.isin = isin;
		this.marketCode = marketCode;
		this.marketName = marketName;
		
		this.environmentCode = environmentCode;
		this.environmentDescription = environmentDescription;
		
		this.typeCode = stockType == null ? StockType.UNKNOWN : stockType;
		this.typeDescription = stockTypeDescription;
		
		this.securities = securities;
		this.availableSecurities = availableSecurities;
		this.currency = currency;
		
		this.currentBalance = currentBalance;
		this.availableBalance = availableBalance;
		
		this.exchange = exchange;
		
		this.title = title;
		this.transactionCapabilities = transactionCapabilities;
		
		// Starts with an empty vector so setGraphic can grow it. The shorter constructors assign
		// another empty vector after this returns.
		this.graphicPointsArray = new Vector<BuzzStockGraphicInformation>();
	}
		
	/**
	 * Returns the stored vector itself, so changes made through it are seen by the per-period
	 * getters.
	 */
	public Vector<BuzzStockGraphicInformation> getGraphicPointsArray() {
		return graphicPointsArray;
	}

	/**
	 * Accepts null. getGraphic then returns null for every period, but setGraphic needs a non-null
	 * vector.
	 */
	public void setGraphicPointsArray(
			Vector<BuzzStockGraphicInformation> graphicPointsArray) {
		this.graphicPointsArray = graphicPointsArray;
	}
	
	public BuzzStockGraphicInformation getIntradayGraphic() {
		return getGraphic(INTRADAY_GRAPHIC_POSITION_IN_ARRAY);
	}
	
	public void setIntradayGraphic(BuzzStockGraphicInformation graphic) {
		setGraphic(INTRADAY_GRAPHIC_POSITION_IN_ARRAY, graphic);
	}
	
	public BuzzStockGraphicInformation getOneWeekGraphic() {
		return getGraphic(ONE_WEEK_GRAPHIC_POSITION_IN_ARRAY);
	}
	
	public void setOneWeekGraphic(BuzzStockGraphicInformation graphic) {
		setGraphic(ONE_WEEK_GRAPHIC_POSITION_IN_ARRAY, graphic);
	}
	
	public BuzzStockGraphicInformation getOneMonthGraphic() {
		return getGraphic(ONE_MONTH_GRAPHIC_POSITION_IN_ARRAY);
	}
	
	public void setOneMonthGraphic(BuzzStockGraphicInformation graphic) {
		setGraphic(ONE_MONTH_GRAPHIC_POSITION_IN_ARRAY, graphic);
	}
	
	public BuzzStockGraphicInformation getSixMonthsGraphic() {
		return getGraphic(SIX_MONTHS_GRAPHIC_POSITION_IN_ARRAY);
	}
	
	public void setSixMonthsGraphic(BuzzStockGraphicInformation graphic) {
		setGraphic(SIX_MONTHS_GRAPHIC_POSITION_IN_ARRAY, graphic);
	}
	
	public BuzzStockGraphicInformation getOneYearGraphic() {
		return getGraphic(ONE_YEAR_GRAPHIC_POSITION_IN_ARRAY);
	}
	
	public void setOneYearGraphic(BuzzStockGraphicInformation graphic) {
		setGraphic(ONE_YEAR_GRAPHIC_POSITION_IN_ARRAY, graphic);
	}

	/**
	 * Returns null in three cases: the vector is null, the index is at or past its end, or the
	 * slot itself holds null. For example, on a fresh stock getSixMonthsGraphic checks whether 0 >
	 * 4, which is false, and returns null.
	 */
	private BuzzStockGraphicInformation getGraphic(int index) {
		
		BuzzStockGraphicInformation result = null;
		
		if (graphicPointsArray != null && graphicPointsArray.size() > index) {
			result = graphicPointsArray.elementAt(index);
		}
		
		return result;
	}

	/**
	 * When the slot exists, it is overwritten in place. Otherwise the vector is padded with nulls
	 * to index + 1 and the graphic is inserted, shifting the padding null at index one place
	 * right. On an empty vector, index 2 gives [null, null, graphic, null] with size 4.
	 */
	private void setGraphic(int index, BuzzStockGraphicInformation graphic) {
		
		if (graphicPointsArray.size() > index) {
			graphicPointsArray.setElementAt(graphic, index);
		} else {
			graphicPointsArray.setSize(index + 1);
			graphicPointsArray.insertElementAt(graphic, index);
		}
	}		
	
	@CheckForNull
	public String getRIC() {
		return ric;
	}
	
	@CheckForNull
	public String getISIN() {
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
	public String getEnvironmentCode() {
		return environmentCode;
	}

	@CheckForNull
	public String getEnvironmentDescription() {
		return environmentDescription;
	}

	/**
	 * Never null for objects built by the constructors shown, since the full one maps null to
	 * UNKNOWN.
	 */
	public StockType getTypeCode() {
		return typeCode;
	}

	@CheckForNull
	public String getTypeDescription() {
		return typeDescription;
	}

	@CheckForNull
	public Integer getSecurities() {
		return securities;
	}

	public void setSecurities(Integer securities) {
		this.securities = securities;
	}

	@CheckForNull
	public Integer getAvailableSecurities() {
		return availableSecurities;
	}

	public void setAvailableSecurities(Integer availableSecurities) {
		this.availableSecurities = availableSecurities;
	}

	@CheckForNull
	public String getCurrency() {
		return currency;
	}
	
	@CheckForNull
	public Double getCurrentBalance() {
		return currentBalance;
	}

	@CheckForNull
	public Double getAvailableBalance() {
		return availableBalance;
	}

	@CheckForNull
	public StockExchange getExchange() {
		return exchange;
	}	
	
	/**
	 * Replaces or clears the quote snapshot. getExchange returns exactly this value, including
	 * null.
	 */
	public void setStockExchange(StockExchange exchange){
		this.exchange=exchange;
	}
	
	
	@CheckForNull
	public StockTransactionsCapabilities getStockTransactionsCapabilities() {
		return transactionCapabilities;
	}

	public String getTitle() {
		return title;
	}
	
	/**
	 * Hashes only ric, matching equals, which requires equal ric. A null ric gives 31 * 1 + 0 =
	 * 31, and "X" gives 31 + 88 = 119.
	 */
	@Override
	public int hashCode() {
		
		final int prime = 31;
		int result;
		
		result = 1;
		result = prime * result + ((ric == null) ? 0 : ric.hashCode());
		
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		
		boolean result;
		
		// Two stocks are equal only if Product's equality holds, the runtime classes match exactly
		// and the ric values match. A subclass instance therefore never equals a plain Stock, and
		// two null rics count as equal.
		if (this == obj) {
			result = true;
		} else if (!super.equals(obj)) {
			result = false;
		} else if (getClass() != obj.getClass()) {
			result = false;
		} else {
			
			Stock other_obj = (Stock)obj;
			result = true;
			if (ric == null) {
				if (other_obj.ric != null)
					result = false;
			} else if (!ric.equals(other_obj.ric)) {
				result = false;
			}
		}
		
		return result;
	}	
}
