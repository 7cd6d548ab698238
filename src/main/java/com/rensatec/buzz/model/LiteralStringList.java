package com.rensatec.buzz.model;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

	/**
	 * @brief LiteralStringList class: Class for managing literal string lists
	 */
	public class LiteralStringList {

	    /**
	     * Literal String list
	     */
		// LISTA DE LISTAS
	    protected ArrayList<ModuleLiteralStringList> list;

	    /**
	     * Constructs a literal string list with initial data
	     * @param list initial list of literal strings
	     */
	    public LiteralStringList(ArrayList<ModuleLiteralStringList> list) {

	        // Stores the caller's list itself, so later changes to it show up in lookups. A null
	        // list makes every lookup return null.
	        this.list = list;

	    }

	    /**
	     * Returns the literal string matching the input module and identifier
	     * <p>
	     *  In case there is not a literal string matching this two input criteria, then returns null value
	     * @param module Identifier of module
	     * @param id Identifier of label
	     * @return Literal string with module and id identified
	     */
	    // RECORRE LISTA
	    @CheckForNull
	    public ModuleLiteralString getLiteralStringFromIdentifier(String module, String id) {

	        ModuleLiteralString result = null;

	        // A null module or id returns null instead of throwing.
	        if (this.list != null && module != null && id != null) {

	            int count = list.size();
	            // Module names match ignoring case. If a matching module has no entry for the id,
	            // later lists with the same module are still searched, and the first hit ends the
	            // loop.
	            for (int i = 0; i < count && result == null; i++) {

	                ModuleLiteralStringList moduleList = this.list.get(i);
	                // RECORRE CADA ITEM DE LA LISTA
	                if (moduleList != null && module.equalsIgnoreCase(moduleList.getModule())) {
	                    result = moduleList.getLiteralStringFromIdentifier(id);
	                }
	            }

	        }

	        return result;

	    }

	}
