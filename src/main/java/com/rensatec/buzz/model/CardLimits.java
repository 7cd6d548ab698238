/*
 * For one card identifier, holds a minimum and maximum Limit for each operation named in
 * Operation; all values are set in the constructor and, having no setters, are only read
 * afterwards.
 */
package com.rensatec.buzz.model;

public class CardLimits {

	/**
	 * Names the five operations, matching the five Limit fields below.
	 */
	public enum Operation {
		RECHARGE, 
		CHARGE, 
		DISCHARGE, 
		TRANSFER_TO_ACCOUNT, 
		OTHER_CARD_CHARGE
	}
	
	private String cardId;
	private Limit rechargeLimit;
	private Limit chargeLimit;
	private Limit dischargeLimit;
	private Limit transferToAccountLimit;
	private Limit otherCardChargeLimit;

	public CardLimits(String cardId, Limit rechargeLimit, Limit chargeLimit, Limit dischargeLimit, Limit transferToAccountLimit, Limit otherCardChargeLimit) {
		this.cardId = cardId;
		this.rechargeLimit = rechargeLimit;
		this.chargeLimit = chargeLimit;
		this.dischargeLimit = dischargeLimit;
		this.transferToAccountLimit = transferToAccountLimit;
		this.otherCardChargeLimit = otherCardChargeLimit;
	}

	public String getCardId() {
		return cardId;
	}

	public Limit getRechargeLimit() {
		return rechargeLimit;
	}

	public Limit getChargeLimit() {
		return chargeLimit;
	}

	public Limit getDischargeLimit() {
		return dischargeLimit;
	}

	public Limit getTransferToAccountLimit() {
		return transferToAccountLimit;
	}

	public Limit getOtherCardChargeLimit() {
		return otherCardChargeLimit;
	}

	
	/**
	 * A min/max pair held as Double boxes, so either bound may be null.
	 */
	public static class Limit{
		private Double min;
		private Double max;
		
		public Limit(Double min, Double max) {
			this.min = min;
			this.max = max;
		}
		
		public Double getMin() {
			return min;
		}
		
		public Double getMax() {
			return max;
		}

		
	}
	
}
