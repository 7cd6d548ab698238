/*
 * First step of the block-card flow, where the user picks one of the process's source cards in a
 * collapsible unit. onCreate builds the unit and passes it to the base class. onFormViewCreated
 * fills the unit with process.getSourceCards and sets block-mode flags on its adapter.
 * onFormInitialization preselects any card id already stored in the process. An accept click
 * copies the selection into the process, validates it, and either shows an error or traces step 1
 * and opens BlockCardConfirmationFragment with the same process id.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.CardCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.CardCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.modules.transfers.adapters.CardCollectionSpinnerAdapter;
import com.rensatec.buzz.modules.transfers.processes.BlockCardProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * This class show the stage to fill up block card form.
 *
 */
public class BlockCardFormFragment extends BaseOperationFormFragment<BlockCardProcess>
		implements View.OnClickListener{

	public static final String TAG = BlockCardFormFragment.class.getName();

	/**
	 * This is the tag for the source unit, formed as TAG followed by ".Source".
	 */
	public static final String SOURCE_UNIT_TAG = TAG + ".Source";
	/**
	 * Button to perform continue.
	 */
	@ViewById(R.id.acceptButton)
	private CustomButton acceptButton;
	/**
	 * Section with the user's cards to block.
	 */
	private CardCollapsibleUnit sourceCollapsibleUnit;

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_form_block_card;
	}

	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}


	@Override
	public String getTitle(Resources resources) {
		return resources.getString(R.string.block_card);
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The unit must exist before super.onCreate, because the base overload receives it as an
		// argument.
		sourceCollapsibleUnit = new CardCollapsibleSourceUnit(
				R.id.sourceCollapsibleComponent, this);
		super.onCreate(savedInstanceState, sourceCollapsibleUnit);
	}

	@Override
	public void onResume() {
		super.onResume();
		final Session session = getSession();
		ArrayList<String> buzzName = new ArrayList<>();
		buzzName.add("inicio");
		buzzName.add("login");
		buzzName.add("tarjetas");
		buzzName.add("operaciones");
		buzzName.add("bloquear tarjeta");
		ToolsTracing.sendDate(buzzName, session);
	}

	@Override
	public void onFormViewCreated() {
		// When there is no process, listDate stays null and the unit is set up with no cards.
		List<Card> listDate = null;
		final BlockCardProcess process = getProcess();
		if (process != null) {
			final Session session = getSession();
			listDate = process.getSourceCards(session);
		}
		if (sourceCollapsibleUnit != null) {
			sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(
					R.string.select_card_to_block), listDate);

			// The instanceof check guards both casts. The adapter is switched to block-card mode
			// with amounts turned off, and other adapter types are left untouched.
			if(sourceCollapsibleUnit.getAdapter() instanceof CardCollectionSpinnerAdapter){
				((CardCollectionSpinnerAdapter) sourceCollapsibleUnit.getAdapter()).setBlockCard(true);
				((CardCollectionSpinnerAdapter) sourceCollapsibleUnit.getAdapter()).haveAmountCard(false);
			}
		}
		// The listener is attached here and not in onCreate, because the injected button exists
		// only once the form view is created.
		if (acceptButton != null) {
			acceptButton.setOnClickListener(this);
		}
	}

	/**
	 * Pre-selects the source card stored in the process.
	 */
	@Override
	public void onFormInitialization() {
		final Session session = getSession();
		final BlockCardProcess process = getProcess();
		if (process != null && session != null) {
			final String sourceProductId = process.getSrcCardId();
			// A null or empty stored id skips preselection, so the form opens with no card chosen.
			if (!TextUtils.isEmpty(sourceProductId)) {
				CardList cardList = session.getCardList();
				if (cardList != null) {
					// The lookup can return null when the id is not in the current list, and that
					// null is passed to setProduct as is.
					final Card card = cardList.getCardFromCardIdentifier(sourceProductId);
					if (sourceCollapsibleUnit != null) {
						sourceCollapsibleUnit.setProduct(card);
						sourceCollapsibleUnit.open();
					}
				}
			}
		}
	}


	/**
	 * Validate data to Block Card.
	 *
	 * @return {@code true} data is OK, else otherwise
	 */
	private boolean validateFields() {
		boolean validated = false;
		BlockCardProcess.ValidationResult result;
		final BlockCardProcess process = getProcess();
		if (process != null) {
			// The current selection is copied into the process before validate, so validation
			// always checks what is shown on screen and not a stale id.
			setProcessData(process);
			result = process.validate(getSession());
			// Any result other than OK, including null, goes to showError and leaves validated
			// false.
			if (result != null && result == BlockCardProcess.ValidationResult.OK) {
				validated = true;
			} else {
				showError(result);
			}
		}
		return validated;
	}

	/**
	 * Set input data to process.
	 *
	 * @param process Block Card Process
	 */
	private void setProcessData(BlockCardProcess process) {
		if (process != null && sourceCollapsibleUnit != null) {
			final Card sourceProduct = sourceCollapsibleUnit.getProduct();
			// With no card selected, null is stored, which clears any id left from an earlier
			// pass.
			final String sourceProductId = sourceProduct != null ? sourceProduct.getProductId() : null;
			process.setSrcCardId(sourceProductId);
		}
	}

	/**
	 * Show error to user depending of {@code resultCode} param.
	 *
	 * @param resultCode code validation
	 */
	private void showError(BlockCardProcess.ValidationResult resultCode) {
		// Only MISSING_SOURCE_CARD gives visible feedback: a message plus an empty-product mark on
		// the unit. Every other result falls through with nothing shown.
		switch (resultCode) {
			case MISSING_SOURCE_CARD:
				showErrorMessage(null, getString(R.string.msg007));
				sourceCollapsibleUnit.showEmptyProductError();
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == acceptButton) {
			// The step 1 trace is sent only after validation succeeds, so failed attempts are not
			// counted.
			if (validateFields()) {
				ToolsTracing.sendOperationStepAction(1, "paso1:datos bloqueo", "operaciones;operaciones:tarjetas+bloqueo");
				continueOperation();
			}
		}
	}

	/**
	 * Display Block Card Confirmation Fragment.
	 */
	private void continueOperation() {
		// The keyboard is closed before navigating, so it does not stay open over the confirmation
		// screen.
		closeKeyboard();
		final BlockCardProcess process = getProcess();
		if (process != null) {
			navigateToFragment(BlockCardConfirmationFragment.newInstance(process.getId()));
		}
	}

	@Override
	public void onClosing() {
		// Closing at the data-entry step is traced with its own abort name, which differs from the
		// confirmation screen's.
		traceUserInteraction("appStandaloneAbortCardBlockingData");
	}
}
