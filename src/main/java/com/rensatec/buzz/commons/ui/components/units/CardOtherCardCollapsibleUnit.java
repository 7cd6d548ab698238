/*
 * Wraps a collapsible form field where the user either picks one of their own cards from a spinner
 * or types another card's number, which can also be filled from a contact list. Three helpers bind
 * the spinner, the edit text and the radio group. The checked radio option decides which input is
 * shown and which one feeds the unit's current value through setCurrentValue. The selection is
 * held in selectedCard or editedOtherCardPAN, with a beneficiary and alias kept alongside a typed
 * number. onFormViewCreated hands the widgets to the helpers, so it has to run before the setters
 * and getters are used.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomRadioGroup;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.transfers.ContactListDialogFragment;
import com.rensatec.buzz.modules.transfers.adapters.CardCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.List;

/**
 * Custom form element that allows the selection of a card from a list or the introduction of a new card number.
 */
public class CardOtherCardCollapsibleUnit extends BaseCollapsibleUnit implements View.OnClickListener, ContactListDialogFragment.ContactSelectedListener {

    /**
     * Not marked for restore, unlike the other views; its clicks reach onClick once
     * onFormViewCreated registers this unit as its listener.
     */
    @ViewById(R.id.cardOtherCardContactSelectorButton)
    private ImageButton contactSelectorButton;
    @Restore
    @ViewById(R.id.cardOtherCardRadioGroup)
    private CustomRadioGroup radioGroup;
    @Restore
    @ViewById(R.id.cardOtherCardCardsViewGroup)
    private ViewGroup cardsViewGroup;
    @Restore
    @ViewById(R.id.cardOtherCardCardsSpinner)
    private CustomSpinner cardsSpinner;
    @Restore
    @ViewById(R.id.cardOtherCardOtherCardViewGroup)
    private ViewGroup otherCardViewGroup;
    @Restore
    @ViewById(R.id.cardOtherCardOtherCardEditText)
    private CustomEditText otherCardEditText;

    /**
     * Created on the constructing thread's looper; notifyOpen posts the keyboard opening through
     * it so that it runs after the current message finishes.
     */
    private Handler handler = new Handler();

    private CustomEditTextHelper otherCardEditTextHelper;
    private CustomSpinnerHelper<Card> cardsSpinnerHelper;
    private CustomRadioGroupHelper radioGroupHelper;

    private String contactDialogNavigationTracingEvent;
    /**
     * Only the constructor that takes this listener sets it; with the other constructor it stays
     * null and onClick skips the callback.
     */
    private ContactListDialogFragment.ContactListButtonClicked contactListButtonClickedListener;

    /**
     * Selection state read by the getters. Only updateCard and updateOtherCardPAN write
     * selectedCard and editedOtherCardPAN, and each one nulls the other, so at most one of them is
     * non-null.
     */
    private String editedOtherCardPAN;
    private String editedOtherCardBeneficiary;
    private String editedOtherCardAlias;
    private Card selectedCard;
    /**
     * Last other-card text that cleared the beneficiary and alias; a repeated callback with the
     * same text leaves them alone.
     */
    private String previousOtherCardPAN;


    public CardOtherCardCollapsibleUnit(int componentId, BaseFragment fragment, boolean optional) {
        super(componentId, fragment, optional);

        // The callbacks below read radioGroupHelper, which is only assigned later in this
        // constructor, so they rely on the helpers being set up after construction.
        cardsSpinnerHelper = new CustomSpinnerHelper<Card>() {

            @Override
            protected void onSetup() {
            }

            @Override
            protected void onValueSelected(Card selectedCard) {
                // A spinner change becomes the unit's value only while the card-list option is
                // checked; otherwise it waits until that option is checked and
                // updateCardFromSpinner reads it.
                if (radioGroupHelper.getCheckedRadioButtonId() == R.id.cardOtherCardCardsRadioButton) {
                    updateCard(selectedCard);
                }
            }

        };

        otherCardEditTextHelper = new CustomEditTextHelper() {

            @Override
            protected void onSetup() {
            }

            @Override
            protected void onTextChanged(String text) {
                if (radioGroupHelper.getCheckedRadioButtonId() == R.id.cardOtherCardOtherCardRadioButton) {
                    // A beneficiary and alias belong to the number they came with, so new text
                    // clears them. Example: previous "4111" and new "41112" clears both and
                    // records "41112", while the same text again keeps them. Null text clears
                    // nothing.
                    if (text != null && (previousOtherCardPAN == null || !text.equals(previousOtherCardPAN))) {
                        previousOtherCardPAN = text;
                        updateOtherCardBeneficiary(null);
                        updateOtherCardAlias(null);
                    }

                    // Runs on every change, repeats included, so the current value follows the
                    // field while this option is checked.
                    updateOtherCardPAN(text);
                }
            }

        };

        radioGroupHelper = new CustomRadioGroupHelper() {

            @Override
            protected void onSetup() {
                // Initial state is the list visible, free entry hidden and the list option
                // checked; each view is null-checked before use.
                if (cardsViewGroup != null) {
                    cardsViewGroup.setVisibility(View.VISIBLE);
                }

                if (otherCardViewGroup != null) {
                    otherCardViewGroup.setVisibility(View.GONE);
                }

                radioGroupHelper.checkId(R.id.cardOtherCardCardsRadioButton);
            }

            @Override
            protected void onValueSelected(int selectedId) {
                // Switching to the list hides the keyboard, swaps visibility and takes the
                // spinner's current card as the value, which drops any typed number from the
                // selection.
                if (selectedId == R.id.cardOtherCardCardsRadioButton) {
                    BaseFragment fragment = getBaseFragment();

                    if (fragment != null) {
                        fragment.closeKeyboard();
                    }

                    if (otherCardViewGroup != null) {
                        otherCardViewGroup.setVisibility(View.GONE);
                    }

                    if (cardsViewGroup != null) {
                        cardsViewGroup.setVisibility(View.VISIBLE);
                    }

                    updateCardFromSpinner();
                } else if (selectedId == R.id.cardOtherCardOtherCardRadioButton) {
                    if (cardsViewGroup != null) {
                        cardsViewGroup.setVisibility(View.GONE);
                    }

                    if (otherCardViewGroup != null) {
                        otherCardViewGroup.setVisibility(View.VISIBLE);
                    }

                    openKeyboardInOtherCards();
                    updateOtherCardPANFromEditText();
                }
            }

        };
    }

    /**
     * Passes optional as false, then keeps the contact-list listener for onClick.
     */
    public CardOtherCardCollapsibleUnit(int componentId, BaseFragment fragment,
                                        ContactListDialogFragment.ContactListButtonClicked contactListButtonClickedListener) {
        this(componentId, fragment, false);
        this.contactListButtonClickedListener = contactListButtonClickedListener;
    }

    /**
     * Called when the form view is created.
     */
    public void onFormViewCreated(String tag, String hintText, List<Card> cards) {
        super.onFormViewCreated(tag, hintText);

        Context context = getContext();

        // Without a context the spinner helper is not set up and the card list is not bound.
        if (context != null) {
            cardsSpinnerHelper.setup(cardsSpinner, new CardCollectionSpinnerAdapter(context), cards);
        }

        InputFilter[] cardNumberFilterArray = new InputFilter[1];
        // Caps the typed card number at 16 characters.
        InputFilter.LengthFilter cardNumberFilter = new InputFilter.LengthFilter(16);
        cardNumberFilterArray[0] = cardNumberFilter;
        otherCardEditTextHelper.setup(otherCardEditText, cardNumberFilterArray);

        if (contactSelectorButton != null) {
            contactSelectorButton.setOnClickListener(this);
        }

        // Set up last, after the spinner and text helpers hold their widgets, because its onSetup
        // checks the card-list option.
        radioGroupHelper.setup(radioGroup);
    }

    /**
     * Sets up the tracing event type.
     */
    public void setupTracingEvents(String contactDialogNavigationTracingEvent) {
        this.contactDialogNavigationTracingEvent = contactDialogNavigationTracingEvent;
    }

    /**
     * Setup the list of selectable cards.
     */
    public void setupCards(List<Card> cards) {
        cardsSpinnerHelper.setupValues(cards);
    }

    /**
     * Checks if the selection is a card in the list (as opposed to a new card) for the beneficiary.
     */
    public boolean isCardGroupSelected() {
        // False both when the other-card option is checked and when no option is checked.
        boolean cardGroupSelected = false;
        int checkedId = radioGroupHelper.getCheckedRadioButtonId();

        if (checkedId == R.id.cardOtherCardCardsRadioButton) {
            cardGroupSelected = true;
        }

        return cardGroupSelected;
    }

    /**
     * Returns the selected card.
     */
    public Card getCard() {
        return selectedCard;
    }

    /**
     * Sets up the component for a card from the list of cards.
     */
    public void setCard(Card card) {
        // The spinner is set before the option is checked, so whichever callback runs next reads
        // the new card.
        cardsSpinnerHelper.selectValue(card);
        radioGroupHelper.checkId(R.id.cardOtherCardCardsRadioButton);
    }

    /**
     * Sets up the component for a new card not in the list of cards.
     */
    public void setOtherCard(String cardNumber) {
        // Text first, then the option, so switching to free entry reads the new number.
        otherCardEditTextHelper.setText(cardNumber);
        radioGroupHelper.checkId(R.id.cardOtherCardOtherCardRadioButton);
    }

    /**
     * Returns the card number for the new card.
     */
    public String getOtherCardPAN() {
        return editedOtherCardPAN;
    }

    /**
     * Returns the beneficiary for the new card.
     */
    public String getOtherCardBeneficiary() {
        return editedOtherCardBeneficiary;
    }

    /**
     * Returns the alias for the new card.
     */
    public String getOtherCardAlias() {
        return editedOtherCardAlias;
    }

    /**
     * Clears the typed number but leaves the beneficiary and alias as they were; the display text
     * is the card's friendly name.
     */
    private void updateCard(Card card) {
        selectedCard = card;
        editedOtherCardPAN = null;

        setCurrentValue(card, CardUtils.getFriendlyName(card));
    }

    /**
     * Stores the raw number as the value and shows it formatted by CardUtils.formatPANNumber.
     */
    private void updateOtherCardPAN(String otherCardPAN) {
        editedOtherCardPAN = otherCardPAN;
        selectedCard = null;

        setCurrentValue(otherCardPAN, CardUtils.formatPANNumber(otherCardPAN));
    }

    private void updateOtherCardBeneficiary(String otherCardBeneficiary) {
        editedOtherCardBeneficiary = otherCardBeneficiary;
    }

    private void updateOtherCardAlias(String otherCardAlias) {
        editedOtherCardAlias = otherCardAlias;
    }

    private void updateCardFromSpinner() {
        Card card = cardsSpinnerHelper.getSelectedValue();
        updateCard(card);
    }

    private void updateOtherCardPANFromEditText() {
        String otherCardPAN = otherCardEditTextHelper.getText();
        updateOtherCardPAN(otherCardPAN);
    }

    /**
     * Displays a warning in the component to indicate that a card from the list must be selected.
     */
    public void showCardError() {
        cardsSpinnerHelper.showError();

        showError();
    }

    /**
     * Displays a warning that the list of cards is empty and opens the component.
     */
    public void showEmptyCardError() {
        // Opens the unit rather than flagging it with showError.
        cardsSpinnerHelper.showEmptyError();

        open();
    }

    /**
     * Displays a warning in the component to indicate what a new card number must be indicated.
     */
    public void showOtherCardError() {
        otherCardEditTextHelper.showError();

        showError();
    }

    @Override
    protected void clearErrors() {
        cardsSpinnerHelper.clearError();
        otherCardEditTextHelper.clearError();

        clearError();
    }

    @Override
    protected void onCollapsibleToggle() {
        // Re-reads the value from the input that the checked option shows; with no option checked
        // nothing changes.
        switch (radioGroupHelper.getCheckedRadioButtonId()) {
            case R.id.cardOtherCardCardsRadioButton:
                updateCardFromSpinner();
                break;
            case R.id.cardOtherCardOtherCardRadioButton:
                updateOtherCardPANFromEditText();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Both steps are independent: the callback needs the listener from the second constructor,
        // and the trace needs setupTracingEvents to have been called.
        if (contactListButtonClickedListener != null) {
            contactListButtonClickedListener.onContactListButtonClicked();
        }

        if (contactDialogNavigationTracingEvent != null) {
            traceUserInteraction(contactDialogNavigationTracingEvent);
        }
    }

    @Override
    public void onContactSelected(Contact contact, Product product) {
        // Only card products are taken; any other product leaves the field untouched. The
        // formatted PAN is cleaned back to a plain number before it fills the edit text.
        if (product instanceof Card) {
            Card card = (Card) product;
            String cardPAN = Tools.cleanPAN(card.getFormattedPAN());

            // The beneficiary and alias are stored after the text is set, so even if the text
            // change clears them for the new number, the contact's values are the ones left
            // stored.
            otherCardEditTextHelper.setText(cardPAN);
            updateOtherCardBeneficiary(contact.getName());
            updateOtherCardAlias(card.getAlias());
        }
    }

    private void openKeyboardInOtherCards() {
        // Focus comes first so the forced keyboard targets the card number field.
        otherCardEditText.requestFocus();

        if (fragment != null) {
            fragment.openKeyboardForced();
        }
    }

    @Override
    protected void notifyOpen() {
        // Checks the radio widget directly. Posting delays focus and keyboard until the open
        // handling now in progress has returned.
        if (fragment != null && radioGroup.getCheckedRadioButtonId() == R.id.cardOtherCardOtherCardRadioButton) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    openKeyboardInOtherCards();
                }

            });
        }

        super.notifyOpen();
    }

    @Override
    protected void notifyClosing() {
        // The keyboard closes on every collapse, whichever option is checked.
        if (fragment != null) {
            fragment.closeKeyboard();
        }

        super.notifyClosing();
    }

}
