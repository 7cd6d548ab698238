/*
 * Holds one set of app configuration values, all passed in together through a single constructor:
 * lists of identification types, card block reasons and receipt return reasons, plus operation
 * limits, stock markets, literal strings, URLs, product decimals, contact phone numbers and a
 * link. Small nested holders carry the numeric limits for notes, attached files, device aliases
 * and PINs. The class has no setters, so an instance only changes through the objects it
 * references. Every getter except isTransactionPasswordChangeAvailable, including those in the
 * nested classes, is marked @CheckForNull, so a reader must test each result before using it.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

public class Configuration {
	
	/**
	 * The list is stored as passed, not copied, so later changes the caller makes to it show
	 * through getIdentificationTypeList.
	 */
	private ArrayList<IdentificationType> identificationTypeList;
	private String accountTransfersComission;
	private ArrayList<CardBlockReason> cardBlockReasonList;
	private ArrayList<DirectDebitReturnReason> receiptReturnReasonList;
	private OperationLimitsList operationLimitsList;
	private StockMarketList stockMarketList;
	/**
	 * Boxed Integer, so an absent value can stay null; callers must unbox it only after a null
	 * check.
	 */
	private Integer limitExpirationDateForStockConditions;
	private LiteralStringList literalStringList;
	private UrlList urlList;
	private ProductDecimalsList productDecimalsList;
	private String bbvaPhoneRequestManager;
	private String bbvaPhoneCustomerCare;
	private String urlBBVAContigo;
	private Note note;
	private AssociatedFile associatedFile;
	private Devices devices;
	private boolean transactionPasswordChangeAvailable;
	private Pin pin;
	
	
	/**
	 * Many parameters next to each other share a type, such as the String and list arguments, so
	 * arguments passed in the wrong order still compile and silently land in the wrong fields;
	 * keep call sites in this exact order.
	 */
	public Configuration(ArrayList<IdentificationType> identificationTypeList, String accountTransfersComission,
			ArrayList<CardBlockReason> cardBlockReasonList,
			ArrayList<DirectDebitReturnReason> receiptReturnReasonList, OperationLimitsList operationLimitsList,
			StockMarketList stockMarketList,
			Integer limitExpirationDateForStockConditions, LiteralStringList literalStringList,
			UrlList urlList, ProductDecimalsList productDecimalsList,
			String bbvaPhoneRequestManager, String bbvaPhoneCustomerCare,
			String urlBBVAContigo, Note note, AssociatedFile associatedFile,
			Devices devices, boolean transactionPasswordChangeAvailable, Pin pin) {
		super();
		this.identificationTypeList = identificationTypeList;
		this.accountTransfersComission = accountTransfersComission;
		this.cardBlockReasonList = cardBlockReasonList;
		this.receiptReturnReasonList = receiptReturnReasonList;
		this.operationLimitsList = operationLimitsList;
		this.stockMarketList = stockMarketList;
		this.limitExpirationDateForStockConditions = limitExpirationDateForStockConditions;
		this.literalStringList = literalStringList;
		this.urlList = urlList;
		this.productDecimalsList = productDecimalsList;
		this.bbvaPhoneRequestManager = bbvaPhoneRequestManager;
		this.bbvaPhoneCustomerCare = bbvaPhoneCustomerCare;
		this.urlBBVAContigo = urlBBVAContigo;
		this.note = note;
		this.associatedFile = associatedFile;
		this.devices = devices;
		this.transactionPasswordChangeAvailable = transactionPasswordChangeAvailable;
		this.pin = pin;
	}
	@CheckForNull
	public ArrayList<IdentificationType> getIdentificationTypeList() {
		return identificationTypeList;
	}
	@CheckForNull
	public String getAccountTransfersComission() {
		return accountTransfersComission;
	}
	@CheckForNull
	public ArrayList<CardBlockReason> getCardBlockReasonList() {
		return cardBlockReasonList;
	}
	@CheckForNull
	public ArrayList<DirectDebitReturnReason> getReceiptReturnReasonList() {
		return receiptReturnReasonList;
	}
	@CheckForNull
	public OperationLimitsList getOperationLimitsList() {
		return operationLimitsList;
	}
	@CheckForNull
	public StockMarketList getStockMarketList() {
		return stockMarketList;
	}
	@CheckForNull
	public Integer getLimitExpirationDateForStockConditions() {
		return limitExpirationDateForStockConditions;
	}
	@CheckForNull
	public LiteralStringList getLiteralStringList() {
		return literalStringList;
	}
	@CheckForNull
	public UrlList getUrlList() {
		return urlList;
	}
	@CheckForNull
	public ProductDecimalsList getProductDecimalsList() {
		return productDecimalsList;
	}
	@CheckForNull
	public String getBbvaPhoneRequestManager() {
		return bbvaPhoneRequestManager;
	}
	@CheckForNull
	public String getBbvaPhoneCustomerCare() {
		return bbvaPhoneCustomerCare;
	}
	@CheckForNull
	public String getUrlBBVAContigo() {
		return urlBBVAContigo;
	}
	@CheckForNull
	public Note getNote() {
		return note;
	}
	@CheckForNull
	public AssociatedFile getAssociatedFile() {
		return associatedFile;
	}
	@CheckForNull
	public Devices getDevices() {
		return devices;
	}
	/**
	 * Needs no null check, unlike the other getters.
	 */
	public boolean isTransactionPasswordChangeAvailable() {
		return transactionPasswordChangeAvailable;
	}
	@CheckForNull
	public Pin getPin() {
		return pin;
	}
	
	/**
	 * Wraps a single optional maximum length, which may be null.
	 */
	public static class Note {
		protected Integer maxLength;
		
		public Note(Integer maxLength) {
			super();
			this.maxLength = maxLength;
		}
		
		@CheckForNull
		public Integer getMaxLength() {
			return maxLength;
		}
		
	}
	
	/**
	 * Wraps a single optional maximum size, which may be null.
	 */
	public static class AssociatedFile {
		protected Integer maxSize;

		public AssociatedFile(Integer maxSize) {
			super();
			this.maxSize = maxSize;
		}

		@CheckForNull
		public Integer getMaxSize() {
			return maxSize;
		}
		
		
	}
	
	/**
	 * Holds the alias length bounds; each bound may be null on its own, and the constructor does
	 * not check that the minimum is below the maximum.
	 */
	public static class Devices {
		protected Integer aliasMinLength;
		protected Integer aliasMaxLength;
		public Devices(Integer aliasMinLength, Integer aliasMaxLength) {
			super();
			this.aliasMinLength = aliasMinLength;
			this.aliasMaxLength = aliasMaxLength;
		}
		
		@CheckForNull
		public Integer getAliasMinLength() {
			return aliasMinLength;
		}
		@CheckForNull
		public Integer getAliasMaxLength() {
			return aliasMaxLength;
		}
		
	}
	/**
	 * Same shape as Devices: optional minimum and maximum lengths, neither one checked against the
	 * other.
	 */
	public static class Pin {
		protected Integer minLength;
		protected Integer maxLength;
		
		public Pin(Integer minLength, Integer maxLength) {
			super();
			this.minLength = minLength;
			this.maxLength = maxLength;
		}

		@CheckForNull
		public Integer getMinLength() {
			return minLength;
		}
		@CheckForNull
		public Integer getMaxLength() {
			return maxLength;
		}
		
	}
}
