/*
 * Maps a place category string to drawable and string resource IDs through parallel lists in
 * Constants: the category's position in a category list selects the ID at the same position in the
 * matching ID list. ATM categories are searched first, then branch categories, and for markers
 * also the other categories, so a category present in several lists takes the first match. Image
 * lookups fall back to a default ID, while name lookups return -1.
 */
package com.rensatec.buzz.commons.tools;

import com.rensatec.buzz.Constants;

public class LocalizationResources {
	
	public static int getMarkerImageID (String category) {
		
		int result = -1;
		int index = Constants.ATM_CATEGORIES.indexOf(category);
		
		if (index != -1){
			
			// Each ID list must be at least as long as its category list, or this get throws.
			result = Constants.ATM_MARKER_IMAGE_ID.get(index);
		
		} else {
			index = Constants.BRANCH_CATEGORIES.indexOf(category);
			
			if (index != -1){
				
				result = Constants.BRANCH_MARKER_IMAGE_ID.get(index);
				
			} else {
				
				index = Constants.OTHER_LOCALIZATION_CATEGORIES.indexOf(category);
				if (index != -1) {
					result = Constants.OTHER_LOCALIZATION_MARKER_IMAGE_ID.get(index);
				}
			}
		}
		
		// Also replaces a stored ID of -1, not only a missing category.
		if (result == -1){
			result = Constants.DEFAULT_MARKER_IMAGE_ID;
		}
		
		return result;
	}
	
	public static int getListImageID (String category) {
		
		int result = -1;
		int index = Constants.ATM_CATEGORIES.indexOf(category);
		
		if (index != -1){
			
			result = Constants.ATM_LIST_IMAGE_ID.get(index);
		
		} else {
			index = Constants.BRANCH_CATEGORIES.indexOf(category);
			
			if (index != -1){
				
				result = Constants.BRANCH_LIST_IMAGE_ID.get(index);
				
			}
		}
		
		if (result == -1){
			result = Constants.DEFAULT_LIST_IMAGE_ID;
		}
		
		return result;
	}
	
	/**
	 * Returns -1 for any category outside the ATM and branch lists, so callers must check before
	 * using it as a resource.
	 */
	public static int getNameID (String category) {
		
		int result = -1;
		int index = Constants.ATM_CATEGORIES.indexOf(category);
		
		if (index != -1){
			
			result = Constants.ATM_CATEGORY_NAME_ID.get(index);
		
		} else {
			index = Constants.BRANCH_CATEGORIES.indexOf(category);
			
			if (index != -1){
				
				result = Constants.BRANCH_CATEGORY_NAME_ID.get(index);
				
			}
		}
		
		return result;
	}
	
	public static int getPluralNameID (String category) {
		
		int result = -1;
		int index = Constants.ATM_CATEGORIES.indexOf(category);
		
		if (index != -1){
			
			result = Constants.ATM_CATEGORY_PLURAL_NAME_ID.get(index);
		
		} else {
			index = Constants.BRANCH_CATEGORIES.indexOf(category);
			
			if (index != -1){
				
				result = Constants.BRANCH_CATEGORY_PLURAL_NAME_ID.get(index);
				
			}
		}
		
		return result;
	}
	
}
