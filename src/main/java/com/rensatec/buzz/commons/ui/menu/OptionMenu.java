/*
 * Collects menu items in creation order: newMenuItem hands out consecutive order values, and
 * getAddedItems returns the list sorted by them.
 */
package com.rensatec.buzz.commons.ui.menu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * No thread-safe
 *
 */
public class OptionMenu implements Serializable {
	
	private static final long serialVersionUID = 2513973014435199433L;
	
	private int orderItems = -1;
	
	private List<OptionMenuItem> addedItems;
	
	public OptionMenu() {
		super();
		addedItems = new ArrayList<OptionMenuItem>();
	}
	
	public OptionMenuItem newMenuItem(int idItem) {
		// Pre-incrementing from -1 gives orders 0, 1, 2 and so on, in creation order.
		OptionMenuItem item = new OptionMenuItem().id(idItem).order(++orderItems);
		item.setId(idItem);
		addedItems.add(item);
		return item;
	}
	
	public List<OptionMenuItem> getAddedItems() {
		// Sorts the live list in place and returns that same list, not a copy.
		Collections.sort(addedItems);
		return addedItems;
	}
	
}
