/*
 * Collects a toolbox and a set of boolean flags, then builds a GlobalPositionOperation from them.
 * Every flag starts false, and each setter stores one value and returns the same builder so calls
 * can be chained. createGlobalPositionOperation reads the flags as they stand at that moment, so
 * setters called afterwards do not change an operation already built.
 */
package com.rensatec.buzz.modules.security.operations;

import com.rensatec.buzz.commons.ToolBox;

public class GlobalPositionOperationBuilder {
	/**
	 * Supplied once by the constructor and handed unchanged to every operation this builder
	 * creates.
	 */
	private ToolBox toolbox;

	/**
	 * Flags whose setter is never called stay false in the built operation.
	 */
	private boolean accountsIndicator = false;
	private boolean cardsIndicator = false;
	private boolean lciIndicator = false;
	private boolean electronicCardsIndicator = false;
	private boolean trustFundsIndicator = false;
	private boolean mutualFundsIndicator = false;
	private boolean loansIndicator = false;
	private boolean investmentsIndicator = false;
	private boolean typeSearch = false;
	private boolean entryIndicator = false;
	
	public GlobalPositionOperationBuilder(ToolBox toolbox) {
		this.toolbox = toolbox;
	}

	public GlobalPositionOperationBuilder setAccountsIndicator(boolean accountsIndicator) {
		this.accountsIndicator = accountsIndicator;
		return this;
	}

	public GlobalPositionOperationBuilder setCardsIndicator(boolean cardsIndicator) {
		this.cardsIndicator = cardsIndicator;
		return this;
	}

	public GlobalPositionOperationBuilder setLciIndicator(boolean lciIndicator) {
		this.lciIndicator = lciIndicator;
		return this;
	}
	
	public GlobalPositionOperationBuilder setElectronicCardsIndicator(boolean electronicCardsIndicator) {
		this.electronicCardsIndicator = electronicCardsIndicator;
		return this;
	}

	public GlobalPositionOperationBuilder setTrustFundsIndicator(boolean trustFundsIndicator) {
		this.trustFundsIndicator = trustFundsIndicator;
		return this;
	}

	public GlobalPositionOperationBuilder setMutualFundsIndicator(boolean mutualFundsIndicator) {
		this.mutualFundsIndicator = mutualFundsIndicator;
		return this;
	}
	
	public GlobalPositionOperationBuilder setLoansIndicator(boolean loansIndicator) {
		this.loansIndicator = loansIndicator;
		return this;
	}
	
	public GlobalPositionOperationBuilder setInvestmentsIndicator(
			boolean investmentsIndicator) {
		this.investmentsIndicator = investmentsIndicator;
		return this;
	}

	/**
	 * Lleva el criterio de busqueda de la posicion global
	 * @param typeSearch tipo de busqueda
	 */
	public GlobalPositionOperationBuilder setTypeSearchIndicator(boolean typeSearch) {
		this.typeSearch = typeSearch;
		return this;
	}
	
	//LLeva el indicador de entryIndicator
	public GlobalPositionOperationBuilder setEntryIndicator(boolean entryIndicator) {
		this.entryIndicator = entryIndicator;
		return this;
	}

	/**
	 * Can be called more than once; each call builds a new operation from the current field
	 * values. Those values are passed by position, so any change to the order of
	 * GlobalPositionOperation's constructor parameters needs this call updated to match.
	 */
	public GlobalPositionOperation createGlobalPositionOperation() {
		return new GlobalPositionOperation(toolbox, accountsIndicator, cardsIndicator,
				electronicCardsIndicator, trustFundsIndicator,
				mutualFundsIndicator, loansIndicator, investmentsIndicator, typeSearch, entryIndicator);
	}
}
