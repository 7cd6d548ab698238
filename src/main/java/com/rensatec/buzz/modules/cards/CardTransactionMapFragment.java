/*
 * Shows the location of a single card transaction on the inherited POI map. The static factory
 * fills the argument bundle with a mode value and, when given, the transaction's POI tagged with a
 * card-movement category. The overrides place the screen in the cards module, never as a module
 * sub-home, and title it as a card payment.
 */
package com.rensatec.buzz.modules.cards;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.modules.location.PoiMapFragment;
import com.rensatec.buzz.modules.location.operations.POI;

/**
 * Map for PoiLocations of Card's transactions
 *
 */
public class CardTransactionMapFragment extends PoiMapFragment {
	public static final String TAG = CardTransactionMapFragment.class.getName();

	public static final String CARD_POI_AMOUNT = "CARD_POI_AMOUNT";

	public static final String CARD_POI_DATE = "CARD_POI_DATE";
	/**
	 * Create a CardTransactionMapFragment fragment with the given POI.
	 *
	 * @param poi
	 *            POIs to display, ignored if <code>null</code>
	 * @return Instantiated CardTransactionMapFragment
	 */
	public static CardTransactionMapFragment newInstanceForPOI(final POI poi) {
		CardTransactionMapFragment fragment = new CardTransactionMapFragment();
		Bundle bundle = new Bundle();

		// The mode is stored even when no POI is passed, so the fragment always carries a mode
		// argument. The key literals use PoiMapFragment's class-name prefix.
		bundle.putInt("com.rensatec.buzz.modules.location.PoiMapFragment.PARAM_MODE_ID", 2);
		if (poi != null) {
			// The category is set on the caller's own POI object before it is serialized into the
			// bundle, so the caller sees the change too.
			poi.setCategory("buzz.card.movement.category");
			bundle.putSerializable("com.rensatec.buzz.modules.location.PoiMapFragment.PARAM_POI", poi);
		}
		fragment.setArguments(bundle);

		return fragment;   
	}

	@Override
	public boolean isSubHomeFromModuleIdentifier(BaseFragment.ModuleIdentifier moduleIdentifier) {
		// This returns false for every module identifier.
		return false;
	}

	@Override
	public BaseFragment.ModuleIdentifier getModuleIdentifier() {
		return BaseFragment.ModuleIdentifier.CARDS;
	}

	@Override
	public String getTitle(Resources resources) {
		return getString(R.string.payment_with_card);
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

}
