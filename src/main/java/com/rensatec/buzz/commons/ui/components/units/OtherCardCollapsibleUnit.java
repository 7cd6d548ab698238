/*
 * A collapsible unit for entering a destination card PAN of at most 16 characters, with a button
 * that opens a contact list. Typing updates cardPan and the unit's current value through the PAN
 * helper. Choosing a card contact fills the PAN and remembers that PAN, the beneficiary name and
 * the alias. The beneficiary and alias getters return those remembered values only while the PAN
 * still equals the chosen one.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.transfers.ContactListDialogFragment;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class OtherCardCollapsibleUnit extends BaseCollapsibleUnit implements View.OnClickListener, ContactListDialogFragment.ContactSelectedListener
{
    @Restore
    @ViewById(R.id.panEditText)
    private CustomEditText panEditText;

    @ViewById(R.id.contactSelectorButton)
    private ImageButton contactSelectorButton;

    @Restore
    @ViewById(R.id.beneficiaryEditText)
    private CustomEditText beneficiaryEditText;

    /**
     * The selectedCard* fields are set only by onContactSelected, and they are compared against
     * cardPan to decide whether the contact still applies.
     */
    private String cardPan;
    private String selectedCardPan;
    private String selectedCardBeneficiary;
    private String selectedCardAlias;

    private String contactDialogNavigationTracingEvent;
    private ContactListDialogFragment.ContactListButtonClicked contactListButtonClickedListener;

    public OtherCardCollapsibleUnit(int componentId, BaseFragment fragment, boolean isOptional)
    {
        super(componentId, fragment, isOptional);
    }

    public OtherCardCollapsibleUnit(int componentId, BaseFragment fragment, ContactListDialogFragment.ContactListButtonClicked listener)
    {
        this(componentId, fragment, false);

        contactListButtonClickedListener = listener;
    }

    private CustomEditTextHelper panEditTextHelper = new CustomEditTextHelper()
    {

        @Override
        protected void onSetup()
        {
        }

        @Override
        protected void onTextChanged(String text)
        {
            updatePan(text);
        }
    };

    private Handler handler = new Handler();

    @Override
    public void onFormViewCreated(String tag, String title)
    {
        super.onFormViewCreated(tag, title);

        // Caps the PAN field at 16 characters.
        InputFilter panFilter = new InputFilter.LengthFilter(16);
        InputFilter[] panFilterArray = new InputFilter[] {panFilter};
        panEditTextHelper.setup(panEditText, panFilterArray);

        // The contact button is optional. When the layout has no such view, no click listener is
        // set.
        if (contactSelectorButton != null)
        {
            contactSelectorButton.setOnClickListener(this);
        }
    }

    public void setupTracingEvents(String contactDialogNavigationTracingEvent)
    {
        this.contactDialogNavigationTracingEvent = contactDialogNavigationTracingEvent;
    }

    public String getPan()
    {
        return cardPan;
    }

    public String getSelectedCardBeneficiary()
    {
        return isContactFromContactList() ? selectedCardBeneficiary : null;
    }

    public String getSelectedCardAlias()
    {
        return isContactFromContactList() ? selectedCardAlias : null;
    }

    /**
     * For example, after choosing a contact with PAN "1234" both values are "1234", so this is
     * true. Deleting a digit makes cardPan "123", so it becomes false and both getters return
     * null.
     */
    private boolean isContactFromContactList()
    {
        return !TextUtils.isEmpty(selectedCardPan) && selectedCardPan.equals(cardPan);
    }

    private void updatePan(String newPan)
    {
        cardPan = newPan;

        // The raw PAN stays in cardPan. The form from CardUtils.formatPANNumber is passed as the
        // display value.
        String obfuscatedPan = CardUtils.formatPANNumber(newPan);
        setCurrentValue(newPan, obfuscatedPan);
    }

    public void showPanError()
    {
        panEditTextHelper.showError();
        showError();
    }

    @Override
    protected void clearErrors()
    {
        panEditTextHelper.clearError();

        clearError();
    }

    @Override
    protected void onCollapsibleToggle()
    {

    }

    @Override
    protected void notifyOpen()
    {
        if (fragment != null)
        {
            handler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    panEditText.requestFocus();
                    fragment.openKeyboardForced();
                }
            });
        }

        super.notifyOpen();
    }

    @Override
    protected void notifyClosing()
    {
        if (fragment != null)
        {
            fragment.closeKeyboard();
        }

        super.notifyClosing();
    }

    /**
     * Asks the listener to open the contact list and, when setupTracingEvents supplied an event
     * name, traces it.
     */
    @Override
    public void onClick(View v)
    {
        if (contactListButtonClickedListener != null)
        {
            contactListButtonClickedListener.onContactListButtonClicked();
        }

        if (contactDialogNavigationTracingEvent != null)
        {
            traceUserInteraction(contactDialogNavigationTracingEvent);
        }
    }

    @Override
    public void onContactSelected(Contact contact, Product product)
    {
        // Products that are not a Card are ignored. For a Card, contact must be non-null because
        // its name is read.
        if (product instanceof Card)
        {
            Card card = (Card) product;
            String pan = Tools.cleanPAN(card.getFormattedPAN());

            panEditTextHelper.setText(pan);

            // Calls updatePan explicitly so cardPan holds the cleaned PAN before it is copied into
            // selectedCardPan, without relying on the helper's text callback.
            updatePan(pan);

            // Taking selectedCardPan from cardPan means isContactFromContactList compares like
            // with like.
            selectedCardPan = cardPan;
            selectedCardBeneficiary = contact.getName();
            selectedCardAlias = card.getAlias();
        }
    }

}
