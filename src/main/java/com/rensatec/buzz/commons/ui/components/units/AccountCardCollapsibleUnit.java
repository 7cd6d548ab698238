/*
 * A collapsible form unit where the user pays from either a bank account or a card, chosen through
 * a radio group that shows one spinner group and hides the other. Spinner and radio events pass
 * through three helpers into updateAccount or updateCard. These keep at most one of
 * selectedAccount and selectedCard non-null and send the chosen friendly name to setCurrentValue.
 * Each radio change also reports to the optional EventAccountCardOption callback whether the
 * account option is checked. onFormViewCreated binds the helpers to the injected views and, when
 * only one kind of product exists, forces that kind and hides the radio group. A provimillas
 * switch and value text change the collapsed summary when enabled.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomRadioGroup;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.commons.ui.widget.CustomSwitch;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.service_payments.processes.DigitelRechargeOperationProcess;
import com.rensatec.buzz.modules.transfers.adapters.AccountCollectionSpinnerAdapter;
import com.rensatec.buzz.modules.transfers.adapters.CardAvailableCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.List;

public class AccountCardCollapsibleUnit extends BaseCollapsibleUnit {

	@Restore
	@ViewById(R.id.accountCardRadioGroup)
	private CustomRadioGroup radioGroup;

	@ViewById(R.id.accountCardAccountsRadioButton)
	private RadioButton accountsRadioButton;

	@Restore
	@ViewById(R.id.accountCardAccountsViewGroup)
	private ViewGroup accountsViewGroup;

	@Restore
	@ViewById(R.id.accountCardAccountsSpinner)
	private CustomSpinner accountsSpinner;

	@ViewById(R.id.accountCardCardsRadioButton)
	private RadioButton cardsRadioButton;

	@Restore
	@ViewById(R.id.accountCardCardsViewGroup)
	private LinearLayout cardsViewGroup;

	@Restore
	@ViewById(R.id.accountCardCardsSpinner)
	private CustomSpinner cardsSpinner;

	@Restore
	@ViewById(R.id.switchItem)
	private CustomSwitch provimillasSwitch;

    @Restore
    @ViewById(R.id.provimillasValue)
    private CustomTextView provimillasValue;

	/**
	 * Set by enableProvimillas or setIsProvimillas; setVisibility writes the
	 * provimillas-plus-account summary only while this is true.
	 */
	private boolean isProvimillas;
	/**
	 * Reset on every showAccountCard call and set true only when the unit is shown with the
	 * accounts option checked; showCard reads it to keep the cards group hidden in that case.
	 */
	private boolean isShowAccountCard;

	/**
	 * After any update only one of these two is non-null, and both can be null if the spinner
	 * being read has no selection.
	 */
	private BankAccount selectedAccount;
	private Card selectedCard;

	/**
	 * Optional; the two-argument constructor leaves it null, and onValueSelected checks for null
	 * before calling it.
	 */
	private DigitelRechargeOperationProcess.EventAccountCardOption changeAccountCardSelected;

	private CustomSpinnerHelper<BankAccount> accountsSpinnerHelper = new CustomSpinnerHelper<BankAccount>() {
		@Override
		protected void onSetup() {
			// EMPTY
		}

		@Override
		protected void onValueSelected(BankAccount value) {
			// A spinner change only becomes the selection when its own option is checked, so
			// moving the hidden card spinner never replaces a chosen account.
			switch(radioGroupHelper.getCheckedRadioButtonId()){
			case R.id.accountCardAccountsRadioButton:
				updateAccount(value);
			default: { }
			}
		}
	};

	private CustomSpinnerHelper<Card> cardsSpinnerHelper = new CustomSpinnerHelper<Card>() {
		@Override
		protected void onSetup() {
			// EMPTY
		}

		@Override
		protected void onValueSelected(Card value) {
			switch(radioGroupHelper.getCheckedRadioButtonId()){
			case R.id.accountCardCardsRadioButton:
				updateCard(value);
			default: { }
			}
		}
	};

	private CustomRadioGroupHelper radioGroupHelper = new CustomRadioGroupHelper() {
		@Override
		protected void onSetup() {
			// Default layout before any data is known: accounts group shown, cards group hidden,
			// accounts option checked.
			if (accountsViewGroup != null)
				accountsViewGroup.setVisibility(View.VISIBLE);
			
			if (cardsViewGroup != null)
				cardsViewGroup.setVisibility(View.GONE);

			radioGroupHelper.checkId(R.id.accountCardAccountsRadioButton);
		}

		@Override
		protected void onValueSelected(int itemId) {
			// Stays false for the cards id and for any other id, so the callback receives true
			// only when accounts is checked.
			boolean inAccountGroup = false;
			if (itemId == R.id.accountCardAccountsRadioButton) {
				if (accountsViewGroup != null)
					accountsViewGroup.setVisibility(View.VISIBLE);
				
				if (cardsViewGroup != null)
					cardsViewGroup.setVisibility(View.GONE);

				// The spinner is read again so the stored selection matches the spinner that has
				// just become visible, not the other option's value.
				updateAccountFromSpinner();
				inAccountGroup = true;
			} else if (itemId == R.id.accountCardCardsRadioButton) {
				if (accountsViewGroup != null)
					accountsViewGroup.setVisibility(View.GONE);
				
				if (cardsViewGroup != null)
					cardsViewGroup.setVisibility(View.VISIBLE);

				updateCardFromSpinner();
			}

			if (changeAccountCardSelected != null)
				changeAccountCardSelected.changeAccountCardSelected(inAccountGroup);
		}
	};

	/**
	 * Both shorter constructors chain to the four-argument one with isOptional false.
	 */
	public AccountCardCollapsibleUnit(int id, BaseFragment fragment) {
		this(id, fragment, false, null);
	}

	public AccountCardCollapsibleUnit(int id, BaseFragment fragment, DigitelRechargeOperationProcess.EventAccountCardOption changeAccountCardSelected) {
		this(id, fragment, false, changeAccountCardSelected);
	}

	public AccountCardCollapsibleUnit(int id, BaseFragment fragment, boolean isOptional, DigitelRechargeOperationProcess.EventAccountCardOption changeAccountCardSelected) {
		super(id, fragment, isOptional);
		this.changeAccountCardSelected = changeAccountCardSelected;
	}

        public void onFormViewCreated(String title, String info, List<BankAccount> accountList, List<Card> cardList,
                                      CompoundButton.OnCheckedChangeListener provimillasChecked) {
            super.onFormViewCreated(title, info);

            Context context = getContext();

            if (context != null) {
                // The adapters need a Context; without one the spinners stay unpopulated but the
                // radio group is still set up below.
                accountsSpinnerHelper.setup(accountsSpinner, new AccountCollectionSpinnerAdapter(context), accountList);
                cardsSpinnerHelper.setup(cardsSpinner, new CardAvailableCollectionSpinnerAdapter(context), cardList);
            }
            radioGroupHelper.setup(radioGroup);

            // isAccount and isCard are true only for a non-null, non-empty list.
            boolean isAccount = false;

            if (accountList != null && accountList.size() > 0)
                isAccount = true;

            boolean isCard = false;

            if (cardList != null && cardList.size() > 0)
                isCard = true;

            // Example: 2 accounts and 0 cards check accounts, hide the radio group and show only
            // the accounts spinner. With both kinds present, or neither, the radio group stays
            // visible with the default state from onSetup.
            if (accountsViewGroup != null && cardsViewGroup != null) {
                if (isAccount && !(isCard)) {
                    radioGroupHelper.checkId(R.id.accountCardAccountsRadioButton);
                    radioGroup.setVisibility(View.GONE);
                    accountsViewGroup.setVisibility(View.VISIBLE);
                    cardsViewGroup.setVisibility(View.GONE);
                } else if (!(isAccount) && isCard) {

                    radioGroupHelper.checkId(R.id.accountCardCardsRadioButton);
                    radioGroup.setVisibility(View.GONE);

                    accountsViewGroup.setVisibility(View.GONE);
                    cardsViewGroup.setVisibility(View.VISIBLE);
                }
            }
                // The caller's listener receives every provimillas switch change; the unit itself
                // does not store the switch state.
                provimillasSwitch.setOnCheckedChangeListener(provimillasChecked);
        }

        /**
         * Same layout logic as the overload above, without attaching a provimillas switch
         * listener.
         */
        public void onFormViewCreated(String title, String info, List<BankAccount> accountList, List<Card> cardList) {
		super.onFormViewCreated(title, info);

		Context context = getContext();

		if (context != null) {
			accountsSpinnerHelper.setup(accountsSpinner, new AccountCollectionSpinnerAdapter(context), accountList);
			cardsSpinnerHelper.setup(cardsSpinner, new CardAvailableCollectionSpinnerAdapter(context), cardList);
		}
		
		radioGroupHelper.setup(radioGroup);

		boolean isAccount = false;

		if (accountList != null && accountList.size() > 0)
			isAccount = true;

		boolean isCard = false;

		if (cardList != null && cardList.size() > 0)
			isCard = true;

		if (accountsViewGroup != null && cardsViewGroup != null) {
			if (isAccount && !(isCard)) {
				radioGroupHelper.checkId(R.id.accountCardAccountsRadioButton);
				radioGroup.setVisibility(View.GONE);
				accountsViewGroup.setVisibility(View.VISIBLE);
				cardsViewGroup.setVisibility(View.GONE);
			} else if (!(isAccount) && isCard) {

				radioGroupHelper.checkId(R.id.accountCardCardsRadioButton);
				radioGroup.setVisibility(View.GONE);

				accountsViewGroup.setVisibility(View.GONE);
				cardsViewGroup.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Takes the account spinner's current value as the selection, whichever option is checked.
	 */
	protected void selectFirst() {
		updateAccountFromSpinner();
	}

	public void setupAccounts(List<BankAccount> accounts) {
		accountsSpinnerHelper.setupValues(accounts);
	}

	public void setupCards(List<Card> cards) {
		cardsSpinnerHelper.setupValues(cards);
	}

	public boolean isAccountGroupSelected() {
		return radioGroupHelper.getCheckedRadioButtonId() == R.id.accountCardAccountsRadioButton;
	}

	public BankAccount getAccount() {
		return selectedAccount;
	}

	/**
	 * The spinner value is set before the option is checked, so the accounts branch of
	 * onValueSelected, which reads the spinner again, picks up this account.
	 */
	public void setAccount(BankAccount account) {
		accountsSpinnerHelper.selectValue(account);
		radioGroupHelper.checkId(R.id.accountCardAccountsRadioButton);
	}

	public Card getCard() {
		return selectedCard;
	}

	public void setCard(Card card) {
		cardsSpinnerHelper.selectValue(card);
		radioGroupHelper.checkId(R.id.accountCardCardsRadioButton);
	}

	/**
	 * The card is cleared first, keeping account and card selections exclusive.
	 */
	private void updateAccount(BankAccount account) {
		selectedCard = null;
		selectedAccount = account;
		setCurrentValue(account, BankAccountUtils.getFriendlyName(account));
	}

	private void updateCard(Card card) {
		selectedAccount = null;
		selectedCard = card;
		setCurrentValue(card, CardUtils.getFriendlyName(card));
	}

	private void updateAccountFromSpinner() {
		BankAccount product = accountsSpinnerHelper.getSelectedValue();
		updateAccount(product);
	}

	private void updateCardFromSpinner() {
		Card product = cardsSpinnerHelper.getSelectedValue();
		updateCard(product);
	}

	public void showAccountError() {
		accountsSpinnerHelper.showError();
		showError();
	}

	public void showEmptyAccountError() {
		accountsSpinnerHelper.showEmptyError();
		open();
	}

	public void showCardError() {
		cardsSpinnerHelper.showError();
		showError();
	}

	public void showEmptyCardError() {
		cardsSpinnerHelper.showEmptyError();
		open();
	}

	@Override
	protected void clearErrors() {
		accountsSpinnerHelper.clearError();
		cardsSpinnerHelper.clearError();
		clearError();
	}

	@Override
	protected void onCollapsibleToggle() {
		// The selection is refreshed from the spinner of the checked option before the summary is
		// rebuilt; with nothing checked only the summary is updated.
		switch(radioGroupHelper.getCheckedRadioButtonId()) {
			case R.id.accountCardAccountsRadioButton:
				updateAccountFromSpinner();
				setVisibility();
				break;

			case R.id.accountCardCardsRadioButton:
				updateCardFromSpinner();
				setVisibility();
				break;

			default:
				setVisibility();
				break;
		}
	}

    private void setVisibility(){
        // When both groups are hidden, for example after showAccountCard with View.GONE, the
        // summary is only the provimillas label.
        if(cardsViewGroup.getVisibility() == View.GONE && accountsViewGroup.getVisibility() == View.GONE){
            clearSummaryTextView();
            showTextSummaryTextView(R.string.provimillas);
        } else if (accountsViewGroup.getVisibility() == View.VISIBLE && cardsViewGroup.getVisibility() == View.GONE){
            // With provimillas enabled, the summary shows at most the last five characters of the
            // account text, if any. Other visibility combinations leave the summary untouched.
            if(isProvimillas){
                // Example: account text "0123456789" gives the summary tail "56789"; a
                // three-character text "abc" gives max(0, -2) = 0, so all of "abc" is kept.
                String accountProvimillas = fragment.getString(R.string.provimillas);
                String account = getAccount() != null ? getAccount().toString() : "";
                // Summary shows only the last five characters of the account
                account = account.substring(Math.max(0, account.length()-5), account.length());
                clearSummaryTextView();
                showTextSummaryTextView(accountProvimillas + " | " + account);
            }
        }
    }

    public void enableProvimillas(boolean isProvimillas) {

        // The switch's enabled state and the value text's visibility follow the flag, and the flag
        // is stored for setVisibility.
        if(isProvimillas){
            provimillasSwitch.setEnabled(isProvimillas);
            provimillasValue.setVisibility(View.GONE);
            provimillasValue.setVisibility(View.VISIBLE);
            this.isProvimillas = isProvimillas;

        } else {
            provimillasSwitch.setEnabled(isProvimillas);
            provimillasValue.setVisibility(View.GONE);
            this.isProvimillas = isProvimillas;
        }

	}

	public boolean isProvimillas() {
		return isProvimillas;
	}

    /**
     * Fills the provimillas_available resource string with the formatted integer and the amount
     * formatted with "Bs."; unlike onFormViewCreated, this needs getContext() to be non-null.
     */
    public void setProvimillasValue (Integer provimillas, Double nationalRate){
        String txtProvimillasValue = String.format(getContext().getString(R.string.provimillas_available),
                Tools.formatInteger(provimillas), Tools.formatAmount(nationalRate, "Bs."));
        this.provimillasValue.setText(txtProvimillasValue);
    }

	/**
	 * The radio group and accounts group take the given visibility; the cards group follows it
	 * only when hascard is true. When visible, the checked option's layout is applied again.
	 * firstCall skips reading the spinner, so an existing selection is kept.
	 */
	public void showAccountCard(int visibility, boolean hascard, boolean firstCall) {
		radioGroup.setVisibility(visibility);
		accountsViewGroup.setVisibility(visibility);

		if (!(hascard)) {
			cardsViewGroup.setVisibility(View.GONE);
		} else {
			cardsViewGroup.setVisibility(visibility);
		}
		isShowAccountCard = false;
		if (visibility == View.VISIBLE) {
			int checkedId = radioGroupHelper.getCheckedRadioButtonId();

			if (checkedId == R.id.accountCardAccountsRadioButton) {
				if(accountsViewGroup != null)
					accountsViewGroup.setVisibility(View.VISIBLE);
				if(cardsViewGroup != null)
					cardsViewGroup.setVisibility(View.GONE);
				if (!(firstCall)) {
					updateAccountFromSpinner();
				}
				isShowAccountCard = true;

			} else if (checkedId == R.id.accountCardCardsRadioButton) {
				if(accountsViewGroup != null)
					accountsViewGroup.setVisibility(View.GONE);
				if(cardsViewGroup != null)
					cardsViewGroup.setVisibility(View.VISIBLE);
				if (!(firstCall)) {
					updateCardFromSpinner();
				}
			}
			// Runs after isShowAccountCard is set, so with accounts checked the cards radio button
			// appears but its group stays hidden.
			showCard(hascard);
		}
	}

	public boolean isShowAccountCard() {
		return isShowAccountCard;
	}

	public void setIsProvimillas (boolean isProvimillas) {
		this.isProvimillas = isProvimillas;
	}

	public Switch getProvimillasSwitch() {
		return provimillasSwitch;
	}

	/**
	 * Hides the card option and its group but leaves the checked radio id and any stored card
	 * unchanged.
	 */
	public void hideCard() {
		this.cardsRadioButton.setVisibility(View.GONE);
		this.cardsViewGroup.setVisibility(View.GONE);
	}

    /**
     * hascard with accounts shown: group gone, button visible. hascard otherwise: both visible. No
     * card: both gone.
     */
    public void showCard(boolean hascard) {

        if (hascard) {
            if (isShowAccountCard()) {

                this.cardsViewGroup.setVisibility(View.GONE);
                this.cardsRadioButton.setVisibility(View.VISIBLE);

            } else {

                this.cardsViewGroup.setVisibility(View.VISIBLE);
                this.cardsRadioButton.setVisibility(View.VISIBLE);
            }
        } else {
            this.cardsViewGroup.setVisibility(View.GONE);
            this.cardsRadioButton.setVisibility(View.GONE);
        }
    }

	public void checkAccountButton() {
		radioGroupHelper.checkId(R.id.accountCardAccountsRadioButton);
	}

}
