/*
 * Holds one module URL entry (id, order, title, type, URL and the index it had in the list it was
 * read from) and supplies a comparator over those entries. The comparator sorts by id, then by
 * order, then by that source index, and never throws on null entries or null fields. ModuleUrlList
 * uses it to keep its entries sorted, so changing the comparison changes the order that list
 * returns matches in.
 */
package com.rensatec.buzz.model;

import java.io.Serializable;
import java.util.Comparator;

import javax.annotation.CheckForNull;

public class ModuleUrl {
    
    /** Identificador */
    protected String id;
    /** Orden */
    protected String order;
    /** Titulo */
    protected String title;
    /** Tipo */
    protected String type;
    /** Valor */
    protected String url;
    /** Orden relativo en la lista desde la que se tomó */
    protected Integer originalOrder;
    
    /**
     * originalOrder arrives as a primitive int and is boxed, so entries built here always carry a
     * non-null index; the comparator's null branch covers subclasses that leave the protected
     * field null.
     */
    public ModuleUrl(String id, String order, String title, String type, String url, int originalOrder) {
        this.id = id;
        this.order = order;
        this.title = title;
        this.type = type;
        this.url = url;
        this.originalOrder = originalOrder;
    }

    @CheckForNull
    public String getId() { 
        return id; 
    }
    
    @CheckForNull
    public String getOrder() { 
        return order; 
    }
    
    @CheckForNull
    public String getTitle() { 
        return title; 
    }
    
    @CheckForNull
    public String getType() { 
        return type; 
    }
    
    @CheckForNull
    public String getUrl() { 
        return url; 
    }

    /**
     * Comparador plantilla para establecer órdenes sobre las URLs para módulos
     */
    public static class ModuleUrlIdOrderComparator implements Comparator<ModuleUrl>, Serializable {
        /** Número de versión para serialización */
        private static final long serialVersionUID = 2376061763127146174L;
        
        /**
         * Comparison is lexicographic on strings, not numeric. For example, two entries with id
         * "A" and orders "2" and "10" give "10" first, because '1' sorts before '2'. Only when id
         * and order are both equal does the source index decide.
         */
        @Override
        public int compare(ModuleUrl object1, ModuleUrl object2) {
            String id1 = null, id2 = null;
            if (object1 != null) {
                id1 = object1.id;
            }
            if (object2 != null) {
                id2 = object2.id;
            }
            
            // A null entry or a null id is treated as the empty string, so it sorts before every
            // entry with a non-empty id and ties with entries whose id is "".
            if (id1 == null) {
                id1 = "";
            }
            if (id2 == null) {
                id2 = "";
            }
            int order = id1.compareTo(id2);
            if (order == 0) {
                String order1 = null, order2 = null;
                if (object1 != null) {
                    order1 = object1.order;
                }
                if (object2 != null) {
                    order2 = object2.order;
                }
                
                if (order1 == null) {
                    order1 = "";
                }
                if (order2 == null) {
                    order2 = "";
                }
                // The same null-to-empty rule as for ids applies here, so a null order ties with
                // an order of "".
                order = order1.compareTo(order2);
                if (order == 0) {
                	Integer originalOrder1 = null;
                	Integer originalOrder2 = null;
                	if (object1 != null) {
                		originalOrder1 = object1.originalOrder;
                	}
                	if (object2 != null) {
                		originalOrder2 = object2.originalOrder;
                	}
                	
                	// A null index becomes Integer.MIN_VALUE, so it sorts before every real index
                	// and ties only with an entry whose index is MIN_VALUE.
                	if (originalOrder1 == null) {
                		originalOrder1 = Integer.MIN_VALUE;
                	}
                	if (originalOrder2 == null) {
                		originalOrder2 = Integer.MIN_VALUE;
                	}
                    // This last tiebreak keeps entries with equal id and order in their source
                    // sequence; for example, indices 3 and 7 give a negative result, so index 3
                    // stays first.
                    order = originalOrder1.compareTo(originalOrder2);
                }
            }
            return order;
        }
    };
    
}
