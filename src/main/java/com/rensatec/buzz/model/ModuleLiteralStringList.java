package com.rensatec.buzz.model;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

	/**
	 * @brief ModuleLiteralStringList class: Wrapper class for managing module literal string lists
	 */
	public class ModuleLiteralStringList {

	    /**
	     * Literal String list's module
	     */
		// MODULO
	    protected String module;

	    /**
	     * Literal String list
	     */
	    // LISTA
	    protected ArrayList<ModuleLiteralString> list;

	    /**
	     * Constructs a module literal string list with initial data
	     * @param module Literal String list's module
	     * @param list Literal String list
	     */
	    public ModuleLiteralStringList(String module, ArrayList<ModuleLiteralString> list) {

	        // A null module never matches in LiteralStringList, because equalsIgnoreCase(null)
	        // returns false.
	        this.module = module;
	        this.list = list;

	    }

	    /**
	     * Returns the literal string contained in this module list matching the input identifier
	     * <p>
	     *  In case there is not a literal string matching this criteria, then returns null value
	     * @param id Identifier for searching
	     * @return Literal string matching the input identifier
	     */
	    // RECORRE LISTA
	    @CheckForNull
	    public ModuleLiteralString getLiteralStringFromIdentifier(String id) {

	        ModuleLiteralString result = null;

	        // A null id or a null list returns null.
	        if (id != null && this.list != null) {

	            int count = this.list.size();
	            // Ids match ignoring case, and null entries are skipped. The loop stops once
	            // result is set, so the first matching entry wins over later duplicates.
	            for (int i = 0; i < count && result == null; i++) {

	                ModuleLiteralString candidate = this.list.get(i);
	                if (candidate != null && id.equalsIgnoreCase(candidate.getId())) {
	                    result = candidate;
	                }
	            }

	        }

	        return result;

	    }

	    /**
	     * Returns the module string list's module
	     * @return Module string list module
	     */
	    @CheckForNull
	    public String getModule() {

	        return this.module;

	    }



	}
