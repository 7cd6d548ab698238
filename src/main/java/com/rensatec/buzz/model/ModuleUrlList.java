/*
 * Keeps one module's URL entries in a private sorted copy and finds every entry whose id matches a
 * given identifier, ignoring case. Sorting uses ModuleUrl's comparator.
 */
package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.Collections;

import javax.annotation.CheckForNull;

public class ModuleUrlList {
    
    /** Módulo */
    protected String module;
    /** Listado de URLs */
    protected ArrayList<ModuleUrl> list;

    public ModuleUrlList(String module, ArrayList<ModuleUrl> list) {
        this.module = module;
        // Entries are copied into a new list so the caller's list is never reordered. A null list
        // leaves this one empty.
        this.list = new ArrayList<ModuleUrl>();
        if (list != null) {
            this.list.addAll(list);
        }
        Collections.sort(this.list, new ModuleUrl.ModuleUrlIdOrderComparator());
    }
    
    /**
     * Busca y devuelve una lista de URLs para el identificador de URL dado
     */
    @CheckForNull
    public ArrayList<ModuleUrl> getUrlsFromIdentifier(String id) {
        // Stays null unless something matches, so callers get null for a null id or no match,
        // never an empty list.
        ArrayList<ModuleUrl> result = null;
        if (id != null) {
            int count = list.size();
            for (int i=0; i<count; i++) {
                ModuleUrl moduleUrl = list.get(i);
                // The match ignores case but the sort does not, so matches need not be adjacent.
                // For example, "AB", "Ac", "ab" is the sorted order, and looking up "ab" returns
                // the first and third entries. That is why the whole list is scanned.
                if (moduleUrl != null && id.equalsIgnoreCase(moduleUrl.getId())) {
                    if (result == null) {
                        result = new ArrayList<ModuleUrl>();
                    }
                    result.add(moduleUrl);
                }
            }
        }
        return result;
    }
    
    public String getModule() {
        return this.module;
    }
    

}
