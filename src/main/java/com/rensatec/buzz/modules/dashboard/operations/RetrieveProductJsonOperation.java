/*
 * Abstract base for product-retrieval operations that adds a static helper for turning a JSON
 * array of commission records into Product.ProductCommissions objects. The constructor only
 * forwards the toolbox to BaseLoggedJsonOperation. Being abstract, the class is used through
 * subclasses, which can pass a records array from their response to getProductCommissions.
 */
package com.rensatec.buzz.modules.dashboard.operations;

import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.model.Product;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RetrieveProductJsonOperation extends BaseLoggedJsonOperation {


	public RetrieveProductJsonOperation(ToolBox toolbox) {
		super(toolbox);
	}

	/**
	 * Returns null for a null array and an empty list for an empty one, and skips entries that are
	 * not objects. Within each record, discounts, penalties and slots stay null when their arrays
	 * are absent, whereas an empty array gives an empty list.
	 */
	protected static ArrayList<Product.ProductCommissions> getProductCommissions(JSONArray records) {
		ArrayList<Product.ProductCommissions> commissions;
	
		// Parse records only if present
		if (records != null) {
			commissions = new ArrayList<Product.ProductCommissions>();
	
			// Process all commissions found
			int numRecords = records.length();
			for (int i = 0; i < numRecords; i++) {
				JSONObject commissionJSON = records.optJSONObject(i);
				if (commissionJSON != null) {
					Product.ProductCommissions commission = null;
					String code = null;
					String description = null;
					Double exemptionPercentage = null;
					String exemptionDescription = null;
					ArrayList<String> discounts = null;
					ArrayList<String> penalties = null;
					ArrayList<String> slots = null;
	
					// Parse fields
					code = JSONParser.optString(commissionJSON, "code");
					description = JSONParser.optString(commissionJSON, "description");
					// exemptionPercentage is a boxed Double, so the commission can hold null when
					// the parser supplies no number.
					exemptionPercentage = JSONParser.optDouble(commissionJSON, "exemptionPercentage");
					exemptionDescription = JSONParser.optString(commissionJSON, "exemptionDescription");
					
					JSONArray discountsJSON = commissionJSON.optJSONArray("discounts");
	                if (discountsJSON != null) {
	                	discounts = new ArrayList<String>();
	                    int numDiscounts = discountsJSON.length();
	                    for (int j = 0; j < numDiscounts; j++) {
	                        String discount = null;
	                        discount = JSONParser.optString(discountsJSON,j);
	                        // Entries for which optString yields null are dropped, so the list can
	                        // be shorter than the JSON array; penalties and slots below follow the
	                        // same rule.
	                        if (discount != null) {
	                            discounts.add(discount);
	                        }
	                    }
	                }
					
					JSONArray penaltiesJSON = commissionJSON.optJSONArray("penalties");
	                if (penaltiesJSON != null) {
	                	penalties = new ArrayList<String>();
	                    int numPenalties = penaltiesJSON.length();
	                    for (int j = 0; j < numPenalties; j++) {
	                        String penalty = null;
	                        penalty = JSONParser.optString(penaltiesJSON,j);
	                        if (penalty != null) {
	                            penalties.add(penalty);
	                        }
	                    }
	                }
					
					
					JSONArray slotsJSON = commissionJSON.optJSONArray("slots");
	                if (slotsJSON != null) {
	                	slots = new ArrayList<String>();
	                    int numSlots = slotsJSON.length();
	                    for (int j = 0; j < numSlots; j++) {
	                        String slot = null;
	                        slot = JSONParser.optString(slotsJSON,j);
	                        if (slot != null) {
	                            slots.add(slot);
	                        }
	                    }
	                }

					//Create commission object
					commission = new Product.ProductCommissions(code, description, exemptionPercentage, 
							exemptionDescription, discounts, penalties, slots);
					
					// Add to list
					commissions.add(commission);

				}
			}
		} else {
			commissions = null;
		}
	
		return commissions;
	}

}
