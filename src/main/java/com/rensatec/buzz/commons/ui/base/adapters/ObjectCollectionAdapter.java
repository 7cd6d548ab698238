/*
 * Keeps an untyped Vector of items for an Android list widget and passes each position's item to a
 * subclass's view builder. updateCollectionFrom replaces the contents and notifies observers,
 * while the add, remove and clear methods only change the Vector. Positions outside the Vector
 * give a null item, which disables that row.
 */
package com.rensatec.buzz.commons.ui.base.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collection;
import java.util.Vector;

public abstract class ObjectCollectionAdapter extends BaseAdapter {
    private Vector items;
    protected Context context;

    public ObjectCollectionAdapter(Context context) {
    	this.context = context;
        this.items = new Vector();
    }
    
    public void updateCollectionFrom(Collection data) {
    	updateCollectionFrom(data, true);
    }

    /**
     * Clearing before adding makes data replace the contents; with aNotify false the caller must
     * notify observers itself.
     */
    protected synchronized void updateCollectionFrom(Collection data, boolean aNotify) {
        clearCollection();
        addCollectionFrom(data);
        if (aNotify) {
        	notifyDataSetChanged();
        }
    }

    protected void clearCollection() {
        items.removeAllElements();
    }

    /**
     * Appends without notifying; a null collection is ignored.
     */
    public void addCollectionFrom(Collection data) {
        if (data != null) {
            items.addAll(data);
        }
    }

        
    public void addObject(Object data){
    	if (data != null) {
    		items.add(data);
    	}
    }
    
    public void removeObject(Object data) {
    	if (data != null) {
    		items.remove(data);
    	}
    }
    
    
    /**
     * Null input yields -1 without touching the Vector, unlike indexOf.
     */
    public int getIndex(Object data) {
    	int result = -1;
    	if (data != null) {
    		result = items.indexOf(data);
    	}
    	return result;
    }

    @Override
    public int getCount() {
        return getCollectionCount();
    }

    public int getCollectionCount() {
        return items.size();
    }
    
    public int indexOf(Object o) {
    	return items.indexOf(o);
    }

    @Override
    public Object getItem(int position) {
        return getCollectionItem(position);
    }

    public synchronized Object getCollectionItem(int position) {
        int size = items.size();
        // With two items, position 2 gives null rather than an ArrayIndexOutOfBoundsException from
        // elementAt.
        return (position >= 0 && position < size) ? items.elementAt(position) : null;
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        // The id comes from hashCode, so equal items share an id, and an empty slot maps to 0.
        return item != null ? item.hashCode() : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        Object item = getItem(position);
        return item != null;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False forces a per-position isEnabled check, which rejects positions without an item.
        return false;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Object data = getItem(position);
        // A null view from the subclass falls back to getMissingView, then to getTransparentView.
        View view = this.getView(position, data, convertView, parent);
        if (view == null) {
        	view = getMissingView();
        }
        if (view == null) {
        	view = getTransparentView();
        }
        return view;
    }

    protected View getMissingView() {
        return new View(this.context);
    }

    protected View getTransparentView() {
        return new View(this.context);
    }
    
    protected abstract View getView(int position, Object data, View convertView, ViewGroup parent);
    
    /**
     * Does not notify observers, unlike updateCollectionFrom.
     */
    public void clear() {
    	items.clear();
    }


}
