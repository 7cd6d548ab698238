/*
 * Shows the result screen for customizing the payment of a card movement, reading everything from
 * the CustomPaymentProcess bound to the fragment. onViewCreated first lets the base class set up,
 * then shows the operation result message and a single movement row. It then fills the card name,
 * terms, monthly fee and total rows. A notice and a fundable-amount row appear only when the
 * movement amount and its customizable payment amount differ in magnitude. The close button calls
 * closeOperation, and every requiresUpdate...OnClose override returns false.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseSummaryFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.transfers.processes.CustomPaymentProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.text.SimpleDateFormat;

public class CustomPaymentSummaryFragment extends BaseSummaryFragment<CustomPaymentProcess> implements View.OnClickListener {

	public static final String TAG = CustomPaymentSummaryFragment.class.getName();
	
	public static CustomPaymentSummaryFragment newInstance(final String processId) {
		return newInstance(CustomPaymentSummaryFragment.class, processId);
	}
	
	/**
	 * This reads a static field, so every fragment using Tools.simpleDateFormatDay shares the same
	 * SimpleDateFormat object, while the month formatter is created per fragment.
	 */
	private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
	private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();
	
	@ViewById(R.id.movementLinearLayout) private LinearLayout movementLinearLayout;
	@ViewById(R.id.cardNameLstDat) private View cardNameLstDat;
	@ViewById(R.id.customizedDateLstDat) private View customizedDateLstDat;
	@ViewById(R.id.customizableAmount) private View customizableAmount;
	@ViewById(R.id.termsLstDat) private View termsLstDat;
	@ViewById(R.id.monthlyTermLstDat) private View monthlyTermLstDat;
	@ViewById(R.id.totalToPayLstDat) private View totalToPayLstDat;
	@ViewById(R.id.closeButton) private CustomButton closeButton;
	@ViewById(R.id.mssg01Item) private View mssg01Item;
	
	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_custom_payment_summary;
	}

	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}

	@Override
	public boolean requiresUpdateDataOnClose() {
		return false;
	}
	
	@Override
	public boolean requiresUpdateDataCheckBookOnClose() {
		return false;
	}
	
	@Override
	public boolean requiresUpdateFrequentServicesOnClose() {
		return false;
	}
	
	@Override
	public boolean requiresUpdateFrequentTransfersOnClose() {
		return false;
	}
	
	@Override
	public boolean requiresUpdateFrequentCardsOnClose() {
		return false;
	}

	@Override
	public String getTitle(final Resources resources) {
		return resources.getString(R.string.customize_payment);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The row values start as null so the rows below are still filled when there is no
		// process, and the date is always the formatted current date at the time the screen is
		// built, not a value taken from the process.
		String cardName = null;
		String customizedDate = Tools.formatDate(Tools.newDate());
		String terms = null;
		String monthlyTerm = null;
		String totalToPay = null;
		final CustomPaymentProcess process = getProcess();
		if (process != null) {
			processResultMessage(process.getOperationResult());
			final Card card = process.getCard();
			final CardMovement cardMovement = process.getCardMovement();
			// The container is emptied only after inflation and just before addView, so it ends up
			// holding exactly this one movement row, whatever it held before.
			final View movementView = TransactionItem.inflateView(getActivity(), movementLinearLayout);
			TransactionItem.setData(movementView, simpleDateFormatDay, simpleDateFormatMonth, card, cardMovement, getSession(), false);
			movementLinearLayout.removeAllViews();
			movementLinearLayout.addView(movementView);
			
			cardName = CardUtils.getFriendlyName(card);
			// The monthly fee and total are formatted in the process currency, while the fundable
			// amount further down uses the movement's own currency.
			terms = Tools.formatInteger(process.getTerm());
			monthlyTerm = Tools.formatAmount(process.getMonthlyQuote(), process.getCurrency());
			totalToPay = Tools.formatAmount(process.getTotalPayment(), process.getCurrency());
			
			if(cardMovement != null) {
				final Double movementAmount = cardMovement.getAmount();
				final CardMovement.CustomizablePayment customizablePayment = cardMovement.getCustomizablePayment();
				final Double customizedPayment = (customizablePayment != null) ? customizablePayment.getAmount() : null;
				// Both amounts must be present, so a movement without a customizable payment, or
				// with a null amount, never shows the notice or the fundable-amount row.
				if(movementAmount != null && customizedPayment != null) {
					// Comparing absolute values ignores sign, so -120.0 against 120.0 counts as
					// equal and shows nothing, while -120.0 against 80.0 gives 120 versus 80,
					// which differs, so both views are made visible.
					if(Double.compare(Math.abs(movementAmount), Math.abs(customizedPayment)) != 0) {
						// The notice text is looked up in the session literals under the "cards"
						// group with the "customizableAmount" key.
						final String mssg01 = Tools.getStringLiteral(getSession(), "cards", "customizableAmount");
						Mssg01Item.setData(mssg01Item, mssg01);
						mssg01Item.setVisibility(View.VISIBLE);
						
						LstDat01Item.setVariableTitleDecimalValue(customizableAmount, getString(R.string.fundable_amount), customizedPayment, cardMovement.getCurrency());
						customizableAmount.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		// These rows are set whether or not a process exists, so without one they receive null
		// values, except the date.
		LstDat01Item.setShortTitleVariableValue(cardNameLstDat, getString(R.string.card), cardName);
		LstDat01Item.setShortTitleVariableValue(customizedDateLstDat, getString(R.string.payment_customized_date), customizedDate);
		LstDat01Item.setShortTitleVariableValue(termsLstDat, getString(R.string.customize_payment_terms), terms);
		LstDat01Item.setShortTitleVariableValue(monthlyTermLstDat, getString(R.string.monthly_fee), monthlyTerm);
		LstDat01Item.setShortTitleVariableValue(totalToPayLstDat, getString(R.string.total_amount), totalToPay);

		// The null check lets the layout omit the close button without a crash; onClick compares
		// by identity against the same field.
		if(closeButton != null) {
			closeButton.setOnClickListener(this);
		}
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onClick(final View v) {
		if(v == closeButton) {
			closeOperation();
		}
	}
}
