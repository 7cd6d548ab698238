/*
 * Shows the customized-payment detail of the movement selected in a CardDetailProcess, as a full
 * fragment rather than a dialog. onViewCreated takes the process's selected index into its sorted
 * movement list and finds the owning card in the session's card list. It then rebuilds the summary
 * container with a transaction item and a panel item. Last, it fills the terms, total and pending
 * rows from the movement's customized payment.
 */
package com.rensatec.buzz.modules.cards;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl01Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.modules.cards.processes.CardDetailProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.text.SimpleDateFormat;
import java.util.List;

public class CustomPaymentDetailFragment extends CardsBaseProcessFragment<CardDetailProcess> {

	protected static final String TAG = CustomPaymentDetailFragment.class.getName();

	@ViewById(R.id.summaryContainer)
	private LinearLayout summaryContainer;

	@ViewById(R.id.terms)
	private View terms;

	@ViewById(R.id.pendingAmount)
	private View pendingAmount;

	@ViewById(R.id.totalAmount)
	private View totalAmount;

	@ViewById(R.id.pendingTerms)
	private View pendingTerms;

	/**
	 * Refers to the shared Tools.simpleDateFormatDay instance, while the month formatter is new
	 * for each fragment; both are passed to TransactionItem.setData.
	 */
	private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
	private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

	public static CustomPaymentDetailFragment newInstance(String processId) {
		// Delegates to the generic base factory, keyed by this class and the process id.
		return newInstance(CustomPaymentDetailFragment.class, processId);
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_custom_payment_detail;
	}

	@Override
	public String getTitle(Resources resources) {
		return getString(R.string.customize_payment_detail);
	}

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// Both stay null when there is no process; the two summary items are still added and
		// receive the nulls.
		CardMovement cardMovement = null;
		Card card = null;
		CardDetailProcess process = getProcess();
		if (process != null) {
			cardMovement = getMovement(process.getSelectedMovementIndex());
			card = getCard(cardMovement);
		}

		// Emptied before adding, so the container holds exactly the transaction item followed by
		// the panel item, in that order.
		summaryContainer.removeAllViews();

		/** 1.- TRANSACTION ITEM. only one movement' */
		View md10View = TransactionItem.inflateView(getActivity(), summaryContainer);
		TransactionItem.setData(md10View, simpleDateFormatDay, simpleDateFormatMonth, card, cardMovement, getSession(), false);
		summaryContainer.addView(md10View);

		/** 2.- Pnl01Item. only one movement' */
		View pnl01ItemView = Pnl01Item.inflateView(getActivity(), summaryContainer);
		Pnl01Item.setData(pnl01ItemView, cardMovement);
		summaryContainer.addView(pnl01ItemView);

		/** 3.- LstDat01Item. columns */

		if (cardMovement != null) {
			// Without a movement or a customized payment, the four detail rows keep whatever the
			// layout gives them.
			CardMovement.CustomizedPayment customizedPayment = cardMovement.getCustomizedPayment();
			if (customizedPayment != null) {
				String currency = cardMovement.getCurrency();

				/** 3.1- TERMS */
				String termsText = String.format(getString(R.string.months), customizedPayment.getTerm());
				LstDat01Item.setShortTitleVariableValue(terms, getString(R.string.customize_payment_terms), termsText);

				/** 3.2- TOTAL AMOUNT */
				Double totalTermsAmount = customizedPayment.getTotalAmount();
				String totalTermsAmountText = Tools.formatAmount(totalTermsAmount, currency);
				LstDat01Item.setShortTitleVariableValue(totalAmount, getString(R.string.total_amount_customize_payment_detail), totalTermsAmountText);
				
				/** 3.3 PENDING terms*/
				String pendingTermsText = String.format(getString(R.string.months), customizedPayment.getPendingTerm());
				LstDat01Item.setShortTitleVariableValue(pendingTerms, getString(R.string.remaining_terms), pendingTermsText);
				
				/** 3.4 PENDING AMOUNT */
				String pendingAmountText = Tools.formatAmount(customizedPayment.getPendingAmount(), currency);
				LstDat01Item.setShortTitleVariableValue(pendingAmount, getString(R.string.remaining_amount_customize_payment_detail), pendingAmountText);
			}
		}
	}

	/**
	 * Returns null unless the movement, the session, the movement's card id and the session's card
	 * list are all present; the card is looked up by identifier in that list.
	 */
	private Card getCard(CardMovement cardMovement) {
		Card card = null;
		Session session = getSession();
		if (cardMovement != null && session != null) {
			String cardId = cardMovement.getCardId();
			CardList cardList = session.getCardList();
			if (cardId != null && cardList != null) {
				card = cardList.getCardFromCardIdentifier(cardId);
			}
		}
		return card;
	}

	/**
	 * Applied to getSortedMovements, so the index counts positions in that sorted order. It must
	 * lie inside the list, since List.get throws for an index out of range; a null process or list
	 * gives null.
	 */
	private CardMovement getMovement(int index) {
		CardMovement cardMovement = null;
		CardDetailProcess process = getProcess();
		if (process != null) {
			List<CardMovement> cardMovementList = process.getSortedMovements();
			if (cardMovementList != null) { 
				cardMovement = cardMovementList.get(index);
			}
		}
		return cardMovement;
	}
}
