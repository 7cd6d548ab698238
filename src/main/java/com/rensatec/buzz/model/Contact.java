/*
 * Holds one saved contact, with an identifier, a name, and one of two groups of other data: a
 * description with type codes and an identity number, or an alias with bank accounts, cards,
 * email, document and bank. Each constructor fills a different subset of fields, and any field a
 * constructor does not set stays null, so what the getters return depends on which constructor
 * built the object. Only codeType and cedula can change after construction. The nested ContactType
 * enum supplies the code strings that ContactList compares against codeType, and ContactAddress is
 * a separate address holder.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class Contact {
	
	private Contact contact;
	private String id;
	private String description;
	private String name;
	private String alias;
	private BankAccountList bankAccountList;
	private CardList cardList;
	private String email;
    private String document;
    private String bank;
    private String bankDescription;
    private String codeType;
    private String desType;
	private String cedula;

	public String getCodeType() {
		return codeType;
	}

	public String getDesType() {
		return desType;
	}

	/**
	 * Fills only the description-style fields; alias, accounts, cards and email stay null.
	 */
	public Contact(String contactIdentifier, String description, String name, String codeType) {
		super();
		this.id = contactIdentifier;
		this.description = description;
		this.name = name;
		this.codeType = codeType;
	}

	public Contact(String contactIdentifier, String description, String name, String codeType, String desType) {
		super();
		this.id = contactIdentifier;
		this.description = description;
		this.name = name;
		this.codeType = codeType;
		this.desType = desType;
	}

	/**
	 * The only constructor that sets cedula; setCedula can also set it later.
	 */
	public Contact(String contactIdentifier, String description, String name, String codeType, String desType, String cedula) {
		super();
		this.id = contactIdentifier;
		this.description = description;
		this.name = name;
		this.codeType = codeType;
		this.desType = desType;
		this.cedula = cedula;
	}

	/**
	 * The only constructor that sets document, bank and bankDescription; description, codeType and
	 * desType stay null.
	 */
	public Contact(String contactIdentifier, String alias, String name, BankAccountList bankAccountList, CardList cardList, String email, String document, String bank, String bankDescription) {
		super();
		this.id = contactIdentifier;
		this.alias = alias;
		this.name = name;
		this.bankAccountList = bankAccountList;
		this.cardList = cardList;
		this.email = email;
        this.document = document;
        this.bank = bank;
        this.bankDescription = bankDescription;
    }

    public Contact(String contactIdentifier, String alias, String name, BankAccountList bankAccountList, CardList cardList) {
		super();
		this.id = contactIdentifier;
		this.alias = alias;
		this.name = name;
		this.bankAccountList = bankAccountList;
		this.cardList = cardList;
	}
	public Contact(String contactIdentifier, String alias, String name, BankAccountList bankAccountList, CardList cardList, String email) {
		super();
		this.id = contactIdentifier;
		this.alias = alias;
		this.name = name;
		this.bankAccountList = bankAccountList;
		this.cardList = cardList;
		this.email = email;
	}
    /**
     * Sets only the identifier, description and name; every other getter returns null until a
     * setter is used.
     */
    public Contact(String contactIdentifier, String description, String name) {
        super();
		this.id = contactIdentifier;
        this.description = description;
		this.name = name;
    }

	@CheckForNull
	public String getId() {
		return id;
	}
	@CheckForNull
	public String getAlias() {
		return alias;
	}
	@CheckForNull
	public String getName() {
		return name;
	}
	public String getDocument() {
        return document;
    }
    public String getBank() {
        return bank;
    }
    public String getBankDescription() {
        return bankDescription;
    }
    public String getDescription() {
		return description;
	}
    @CheckForNull
	public BankAccountList getBankAccountList() {
		return bankAccountList;
	}
    @CheckForNull
    public CardList getCardList() {
    	return cardList;
    }
	public String getEmail() {
		return email;
	}
	
	/**
	 * Lets a contact built without a type code receive one later;
	 * ContactList.isContactFromContactList reads this value to choose between an account lookup
	 * and a card lookup.
	 */
	public void setCodeType (String codeType){
		this.codeType = codeType;
	}

	public String getCedula() {
		return cedula;
	}

	public void setCedula(String cedula) {
		this.cedula = cedula;
	}

	/**
	 * Each constant carries the string that getCode returns. The first three codes equal their
	 * constant names, and the rest are numeric strings; matching is done by comparing getCode with
	 * a contact's codeType.
	 */
	public enum ContactType {
		TRANSFER("TRANSFER"),
		CARD_THIRD("CARD_THIRD"),
		CARD_OTHER_BANK("CARD_OTHER_BANK"),
		CANTV("011"),
		DIGITEL("029"),
		EDC("012"),
		MOVILNET("022"),
		MOVISTAR("021"),
		MOVISTAR_RECHARGE("023"),
        MOBILE_CASH("059");

		private String code;

		ContactType(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}

	/**
	 * 
	 * Contact's address
	 *
	 */
	public static class ContactAddress {
		protected String description;
		protected String city;
		protected String zipCode;
		protected String country; 

		/**
		 * All four values are optional, and every getter may return null.
		 */
		public ContactAddress(String description, String city, String zipCode, String country) {
			super();
			this.description = description;
			this.city = city;
			this.zipCode = zipCode;
			this.country = country;
		}

		@CheckForNull
		public String getDescription() {
			return description;
		}
		@CheckForNull
		public String getCity() {
			return city;
		}
		@CheckForNull
		public String getZipCode() {
			return zipCode;
		}
		@CheckForNull
		public String getCountry() {
			return country;
		}
		
	}

}
