package com.rensatec.buzz.commons.ui.base.adapters;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * HeaderAdapter has an internal map with the list of items to be 
 * displayed, organized in groups. Each group has an identifier object <H>, 
 * and a matching array of objects <R>.
 * 
 * In the sorted list, they are displayed in increasing order of the header <H>. Inside each 
 * group, items are in the same order as present in the matching array of objects <R>
 *
 * @param <H> Identifier of a of group of items. It is used to sort
 *  the groups in order to display them.
 * @param <R> Object to display in each row.
 */
public abstract class HeaderAdapter<H extends Comparable<H>, R> extends BaseAdapter implements SectionIndexer {
	/**
	 * TreeMap keeps groups in ascending H.compareTo order. Putting an existing key replaces its
	 * whole array. Every method except getCount and the fast scroll cache expects each stored
	 * array to be non-null.
	 */
	protected SortedMap<H, R[]> mapObjects = new TreeMap<H, R[]>();
	
	/**
	 * Fastscroll index attribute map
	 */
	protected SparseIntArray sectionForPosition;
	
	/**
	 * Fastscroll index attribute map
	 */
	protected SparseIntArray positionForSection;
		
	/**
	 * Fastscroll index attribute map
	 */
	protected LinkedList<H> sections;
	
	/**
	 * Type of view that will be created by method getHeaderView(). 
	 */
	protected static final int HEADER_VIEW_TYPE = 0;
	
	/**
	 * Type of view that will be created by method getRowView(). 
	 */
	protected static final int ROW_VIEW_TYPE = 1;
	
	
	/**
	 * Method called to get the view for a row object.
	 * @param row Object at the given position
	 * @param section Group assigned to the row being drawn, as a 1-based index in the sorted groups
	 * (one more than the section passed to getHeaderView() for its header).
	 * @param position Absolute position of the row, starting from the first header of the treeset. 
	 * @param convertView Old view to reuse, if possible. Note: You should check that this view is non-null and of an appropriate
	 *        type before using. If it is not possible to convert this view to display the correct
	 *        data, this method can create a new view.
	 * @param parent The parent that this view will eventually be attached to
	 * @return A View corresponding to the data at the specified position of header section.
	 */
	protected abstract View getRowView(R row, int section, int position, View convertView, final ViewGroup parent);
	
    /**
     * Method called to get the view for a header, represented by providedObj.
     * @param providedObj Header object of the group.
     * @param section section header (H) assigned to this header, in tree set of groups (0-based)
     * @param position Absolute position of this header, in the list of consecutive objects. It could be used to add custom margin
     * @param convertView Old view to reuse, if possible. Note: You should check that this view is non-null and of an appropriate
     *        type before using. If it is not possible to convert this view to display the correct
     *        data, this method can create a new view.
     * @param parent The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
	 */
	protected abstract View getHeaderView(H providedObj, int section, int position, View convertView, final ViewGroup parent);
	
	
	/** 
	 * Constructor. Fast scroll is disabled by default.
	 */
	public HeaderAdapter() {
		
	}	
	
	/**
	 * Constructor.
	 * @param fastScroll Enables fastscroll
	 */
	public HeaderAdapter(boolean fastScroll) {
		// Field initializers have already run, so the fast scroll caches are allocated here before
		// anything reads them.
		setFastScroll(fastScroll);
	}

	@Override
	public int getCount() {
		int totalObjects = 0;
		Set<H> keySet = mapObjects.keySet();
		if (keySet != null && keySet.size() != 0) {
			for (H section : keySet) {				
				R[] objectsSection = mapObjects.get(section);;
				// Each group takes one header slot even when its array is null or empty. For
				// example, A with 2 rows and B with 1 row gives 5: A at 0, its rows at 1-2, B at
				// 3, its row at 4.
				totalObjects++; //For header of this group
				if (objectsSection != null && objectsSection.length > 0) {
					totalObjects += objectsSection.length;
				}	
			}
		}
		return totalObjects;
	}

	@Override
	public Object getItem(int position) {
		return getObjectAtPosition(position);
	}

	@Override
	public long getItemId(int position) {
		Object item = getObjectAtPosition(position);
		// Headers and rows share one id space built from hashCode, so equal objects get equal ids.
		return item != null ? item.hashCode() : 0;
	}
 
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
			
			View result = null;
			int headerNumber = getHeaderNumber(position);
			Object objectAtPos = getObjectAtPosition(position);
						
			if (headerNumber < 0) {
				
				//Row
				headerNumber = -headerNumber;
				
				// A row's negated number becomes its 1-based group index. Headers receive the
				// 0-based index instead.
				result = getRowView((R) objectAtPos, headerNumber, position, convertView, parent);
			}
			
			else {
				//Header
				result = getHeaderView((H) objectAtPos, headerNumber, position, convertView, parent);
			}
						
			//Checking the result
			if (result == null) {
				// Unlike CollectionAdapter, there is no placeholder view here; a null view from a
				// subclass is turned into an exception.
				throw new RuntimeException("getRowView / getHeaderView should return a View and cannot be null.");
			}
			
		return result;
	}
	
	/**
	 * Returns whether a row is selectable. Headers are not.
	 */
	@Override
	public boolean isEnabled(int position) {
		return ! isHeader(position);
	}
	
	
	/**Indicates whether item in the given position is a header or not.
	 * @param position Position of item.
	 * @return True if it is header.
	 */
	public boolean isHeader(int position) {
		return getHeaderNumber(position) >= 0 ? true : false;
	}
	
	
	
	
	/**
	 * Every mutator rebuilds the fast scroll cache, but none calls notifyDataSetChanged, so
	 * callers must do that after changing groups.
	 */
	public void put(H key, R[] objects) {
		mapObjects.put(key, objects);
		invalidateCacheFastScroll();
	}

	public void putObjectsAtHeader(H key, R[] objects) {
		// Has the same effect as put, since put already rebuilds the cache.
		this.put(key, objects);
		invalidateCacheFastScroll();
	}

	public void putAll(Map<H, R[]> map) {
		mapObjects.putAll(map);
		invalidateCacheFastScroll();
	}

	public void remove(H key) {
		mapObjects.remove(key);
		invalidateCacheFastScroll();
	}

	
	public void clear() {
		mapObjects.clear();
		invalidateCacheFastScroll();
	}
	
	
	/**
	 * Gets the position of the provided row object. 
	 * This method runs in linear time, since it has to go sequentially through all rows in all categories.
	 * @param objAtPos Object being seeked inside objects of HeaderAdapter's class
	 * @return Position of the row object, or -1 if no elements are found in the mapObjects.
	 */
	public int getPositionOfObject(Object objAtPos) {
		// objAtPos must be non-null, and rows are compared with rowObject.equals, so null rows
		// throw. With A(2) and B(1), B is found at 3. Returns -1 if nothing matches.
		Set<H> keySet = mapObjects.keySet();
		int result = 0;
		if (keySet != null && keySet.size() >= 0) {
			for (H keyObject : keySet) {
				//If the object which is being looked for is the header itself
				if (objAtPos.equals(keyObject)) {
					return result;
				}
				//Otherwise, the object is inside some of rows of this group
				R[] objects = mapObjects.get(keyObject);
				for(R rowObject : objects) {
					result ++;
					if(rowObject.equals(objAtPos)){
						return result;
					}
					
				}
				result ++;				
			}
		}
		
		return -1;
	}
	
	
	/**
	 * Gets the object at the position. This method uses an internal counter to 
	 * determine the object, and returns it if it equals the value of param off. 
	 * 
	 * @param off Number of position of the object being seeked, in the expected adapter.
	 * @return Object in position equal to off, or null if no found.
	 */
	public Object getObjectAtPosition(int off) {
		Set<H> keySet = mapObjects.keySet();
		int result = 0;
		if (keySet != null && keySet.size() >= 0) {
			for (H keyObject : keySet) {
				
				// Positions follow the getCount layout: with A(2) and B(1), 0 gives A, 1-2 give
				// A's rows, 3 gives B and 4 gives B's row.
				if (result == off) {
					return keyObject;
				}
				
				R[] objects = mapObjects.get(keyObject);
				
				for (R rowObject : objects) {
					result ++;
					if (result == off) {
						return rowObject;
					}
				}
				result ++;				
			}
		}
		
		return null;
	}
	

	/**
	 * Determines which header belongs a particular object
	 * 
	 * @param off Number of position of the object being seeked, in the expected adapter.
	 * @return The 0-based header index if the position is a header, the negated 1-based
	 * group index if it is a row, or -1 if not found.
	 */
	protected int getHeaderNumber(int off) {
		
		Set<H> keySet = mapObjects.keySet();
		int result = -1;
		if (keySet != null && keySet.size() >= 0) {
			
			int i = 0; 
			int headerIndex = 0;
			
			for (H keyObject : keySet) {
				
				//If it equals header position
				if (i == off) { 
			    	// With A(2) and B(1): position 0 returns 0 and 3 returns 1 (headers).
			    	// Positions 1-2 return -1 and 4 returns -2 (rows).
			    	return headerIndex;
			    }
				
				R[] objects = mapObjects.get(keyObject);
				//Increasing by number of objects
				i += objects.length;
				
				//Last object for this header
				headerIndex ++;
				
				//Checking if the wanted index is within the elements of this group
				if (i >= off) {
					return -headerIndex; //Negative number means row
				}

				//Including header for next row
				i++;
			}
		}
		
		return result;
	}
	
	/** 
	 * Checks if the row object is placed at first position, inside a group of objects (i.e, first row of the section)
	 * @param row Object being checked. It must be placed in some position of the objects in mapObjects
	 * @param header Section the object belongs to. 
	 * @return True if this object is prior to the other objects inside the same category in mapObject. False otherwise (and when this object is not found).
	 */
	public boolean isFirst(R row, int header) {
		// header is matched as a 0-based group index, as getHeaderView receives it; the section
		// passed to getRowView is one higher.
		Set<H> keySet = mapObjects.keySet();
		int i = 0;
		for (H key : keySet) {
			
			//Iterating until the section is found
			if (i != header) {
				i++;
				continue;
			}
			R[] objectsArray = mapObjects.get(key);
			return objectsArray.length > 0 && objectsArray[0].equals(row);
		}
		return false;
	}
	

	/**
	 * Rebuilds the fast scroll index caches
	 */
	protected void invalidateCacheFastScroll() {		
		// Guarded because the three caches exist only after setFastScroll(true). The position
		// counter here counts header slots and rows: with A(2) and B(1), positionForSection is
		// {0:0, 1:3} and sectionForPosition is {0:0, 1:0, 2:0, 3:1, 4:1}.
		if (fastScroll) {
			sectionForPosition.clear();
			positionForSection.clear();
			sections.clear();

			Set<H> hs = mapObjects.keySet();
			int position = 0;
			int indexSection = 0;
			for (H h : hs) {
				R[] rs = mapObjects.get(h);
				
				positionForSection.put(indexSection, position);
				sections.add(h);
				
				//One entry for the header slot
				sectionForPosition.put(position, indexSection);
				position++;
				
				if (rs != null && rs.length > 0) {
					//One entry for each row object
					for (int i = 0; i < rs.length; i++) {
						sectionForPosition.put(position, indexSection);
						position++;
					}
				}
				indexSection++;
			} 
			
		}
		
	}
	
	@Override
	public int getPositionForSection(int sectionIndex) {
		
		int result = -1;
		if (fastScroll) {
			// SparseIntArray.get returns 0 for a missing key, so unknown sections map to position
			// 0 on this path.
			result = positionForSection.get(sectionIndex);
		}
		else {
			//Finding the section index in the iterator
			Set<H> keys = mapObjects.keySet();
			if (keys != null && keys.size() >= 0) {
				//starting position
				int position = 0;
				int indexSection = 0;
				
				// Section 0 always starts at 0. After each group, position is the header position
				// of the next one, so with A(2) and B(1) section 1 gives 3. Sections past the last
				// give -1.
				if (sectionIndex == 0) {
					return 0;
				}
				
				for (H key : keys) {
					R[] items = mapObjects.get(key);
					
					//Adding length for this group
					position += items.length; 
					
					//and item for header
					position++;
					
					indexSection++;
					
					if (indexSection == sectionIndex) {
						return position;
					}
				}
			}
		}
		
		return result;
	}
	
	
	
	@Override
	public int getSectionForPosition(int position) {
		
		int result = -1;
		if (fastScroll) {
			// SparseIntArray.get returns 0 for positions not in the cache.
			result = sectionForPosition.get(position);
		}
		else {
			//Finding the section index in the iterator
			Set<H> keys = mapObjects.keySet();
			if (keys != null && keys.size() >= 0) {
				//starting position
				int positionInternal = 0;
				int indexSection = 0;
				
				for (H key : keys) {		
					R[] items = mapObjects.get(key);
					
					//Adding length for this group
					positionInternal += items.length; 
					
					//and item for header
					positionInternal++;
					
					// With A(2) and B(1), positions 0-2 give 0, 3-4 give 1, and anything past the
					// end gives -1.
					if (position >= positionInternal) {
						indexSection++;
					}
					else {
						return indexSection;
					}

				}
			}
			
		}
		
		return result;
	} 
	
	
	/**
	 * Whether the fast scroll index caches are kept
	 */
	private boolean fastScroll = false;
	/**
	 * Enabling allocates fresh caches and fills them from the current groups. Disabling keeps the
	 * old caches but stops reading them, and queries then scan mapObjects.
	 */
	public void setFastScroll(boolean fastScroll) {
			
		this.fastScroll = fastScroll;
		if (fastScroll) {			

			sectionForPosition = new SparseIntArray();
			
			positionForSection = new SparseIntArray();
			
			sections = new LinkedList<H>();
			
			invalidateCacheFastScroll();
		}
	
	}

    @Override
    public int getItemViewType(int position) {
    	//Head
    	return isHeader(position) ? HEADER_VIEW_TYPE : ROW_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover HEADER_VIEW_TYPE and ROW_VIEW_TYPE, because ListView needs every returned
        // type to lie in 0..count-1.
        return 2;
    }

	@Override
	public Object[] getSections() {
		
		Object[] result = null;
		if (fastScroll) {
			result = sections.toArray();
		}
		else {
			// Key order matches the display order, ascending by H.
			result = mapObjects.keySet().toArray();
		}
		
		return result;
	}

	@Override
	public boolean isEmpty() {
		Set<H> keySet = mapObjects.keySet();
		// A map whose groups all have empty arrays is still not empty, since their headers are
		// displayed.
		return (keySet == null || keySet.size() == 0);
	}
	

	
	

}
