/*
 * List row that displays one geocoded address prediction and keeps the address object, so a caller
 * can read it back from the row.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.modules.location.operations.GeocodedAddress;

public class AddressPredictionListItem extends LinearLayout {
	private GeocodedAddress address;
	private TextView addressTextView;

	public AddressPredictionListItem(Context context) {
		super(context);
		initializeUI();
	}
	
	/**
	 * Inflates before setData because setData writes to the text view found during inflation.
	 */
	public AddressPredictionListItem(Context context, AttributeSet attrs, GeocodedAddress address) {
		super(context, attrs);
		initializeUI();
		setData(address);
	}

	private void initializeUI() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_predictive_address, this, true);
		this.addressTextView = (TextView) findViewById(R.id.tvPredictiveContactName);
	}

	/**
	 * Stores the address even when it is null, but updates the text only for a non-null one. A
	 * null therefore leaves the previous line on screen while getAddress returns null.
	 */
	public void setData(GeocodedAddress address) {
		this.address = address;
		if (address != null) {
			final String addressLine = address.getFullAddress();
			addressTextView.setText(addressLine);
		}
	}

	public GeocodedAddress getAddress() {
		return this.address;
	}
}
