/*
 * Collects a third-party card number inside a collapsible form unit, together with a read-only
 * alias and a block of card details. Text changes in the card field go through a
 * CustomEditTextHelper into updateAccountNumber, which stores the converted value and passes it to
 * setCurrentValue. A key listener clears the alias on any key press. Selecting a Card from the
 * contact dialog fills the number and alias, and onDataCardSelected rebuilds three labelled detail
 * rows whose values the getters also return. validateCard is reset on every click and set to true
 * only for the contact button.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.IbanAccountTextWatcher;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsBanking;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.transfers.ContactListDialogFragment;
import com.rensatec.buzz.modules.transfers.PaymentThirdCardFormFragment;
import com.rensatec.buzz.modules.transfers.TransferThirdPartyAccountsDivisasFormFragment;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class ThirdPartieCardCollapsibleUnit extends
        BaseCollapsibleUnit implements View.OnClickListener,
        ContactListDialogFragment.ContactSelectedListener, ContactListDialogFragment.ContactActionListener {

    @Restore @ViewById(R.id.cardNumberBeneficiary)
    private CustomEditText cardNumberBeneficiary;
    /**
     * Holds the result of obtainIbanAccountFromInputAccountNumber for the card field's text;
     * getIbanAccountNumber returns it.
     */
    private String cardNumber;


    private Handler handler = new Handler();

    @Restore
    @ViewById(R.id.aliasBeneficiary)
    private CustomTextView aliasBeneficiary;
    /**
     * Null before any selection, the card's alias after one, and "" after any key press in the
     * card field.
     */
    private String alias;


    @ViewById(R.id.contactSelectorButton)
    private ImageButton contactSelectorButton;

    /**
     * Cached from the last non-null card details. A call with null details empties the rows but
     * keeps these values.
     */
    private String invoceDate, cancelattionDate, monDebt;

    @ViewById(R.id.otherInformationLinearLayout)
    protected LinearLayout otherInformationLinearLayout;

    /**
     * Kept only for callers through setAmount and getAmount.
     */
    private Double amount;

    /**
     * Public and false at first; onClick sets it to true only when the contact button was clicked.
     */
    public Boolean validateCard = false;

    private CustomEditTextHelper accountNumberEditTextHelper = new CustomEditTextHelper () {
        @Override
        protected void onSetup() {}

        @Override
        protected void onTextChanged(String text) {
            updateAccountNumber (text);
        }
    };

    private String contactDialogNavigationTracingEvent;

    private ContactListDialogFragment.ContactListButtonClicked contactListButtonClickedListener;

    private ContactListDialogFragment.VerifyButtonClicked verifyButtonClickedListener;

    private PaymentThirdCardFormFragment fragmentListener;

    private TransferThirdPartyAccountsDivisasFormFragment fragmentListenerD;

    public ThirdPartieCardCollapsibleUnit(int id, BaseFragment fragment, boolean optional) {
        super(id, fragment, optional);
    }

    /**
     * Builds a non-optional unit whose contact edit and delete actions go to this payment form
     * fragment.
     */
    public ThirdPartieCardCollapsibleUnit(int id, PaymentThirdCardFormFragment fragment,
                                          ContactListDialogFragment.ContactListButtonClicked listener,
                                          ContactListDialogFragment.VerifyButtonClicked verify) {

        this (id, fragment, false);

        contactListButtonClickedListener = listener;
        fragmentListener = fragment;
        verifyButtonClickedListener = verify;


    }

    /**
     * A maximum length of zero or less applies no length filter to the card field.
     */
    public void onFormViewCreated(String label, String description, int beneficiaryMaxLength,
                                  int accountbeneficiaryMaxLength) {
        super.onFormViewCreated(label, description);

        InputFilter[] accountnumberfilters = null;

        if (accountbeneficiaryMaxLength > 0) {
            InputFilter filter = new InputFilter.LengthFilter(accountbeneficiaryMaxLength);
            accountnumberfilters = new InputFilter[]{filter};
        }

        accountNumberEditTextHelper.setup(cardNumberBeneficiary, accountnumberfilters, new IbanAccountTextWatcher());

        // Typing in the card number discards the alias of a previously selected card
        cardNumberBeneficiary.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                aliasBeneficiary.setText("");
                alias = "";
                // The alias becomes "" here, not null, and returning false lets the key still
                // reach the field.
                return false;
            }
        });


        if (contactSelectorButton != null) {

            contactSelectorButton.setOnClickListener(this);
        }
    }


    public void setupTracingEvents (String openContactsDialog) {
        contactDialogNavigationTracingEvent = openContactsDialog;
    }

    public void setAccountNumber (String card) {
        accountNumberEditTextHelper.setText(card);
    }

    public void setAlias (String card) {
        aliasBeneficiary.setText(card);
    }


    public String getIbanAccountNumber () {
        return cardNumber;
    }


    public String getAlias () {
        return alias;
    }

    /**
     * The same conversion path as for a typed account, applied to the card field text; the display
     * form goes to the base unit.
     */
    private void updateAccountNumber (String input) {

        String iban = ToolsBanking.obtainIbanAccountFromInputAccountNumber (input);
        String presentation = Tools.obfuscateAccountNumber (iban);

        cardNumber = iban;

        setCurrentValue (iban, presentation);

    }

    private void updateAlias (String mAlias) {

        this.alias = mAlias;

    }


    public void showAccountNumberError () {

        accountNumberEditTextHelper.showError();
        showError();
    }


    /**
     * Only one field helper exists here, so clearing it and the unit's own error clears
     * everything.
     */
    @Override
    protected void clearErrors() {

        accountNumberEditTextHelper.clearError();
        clearError();
    }

    @Override
    protected void onCollapsibleToggle() {}

    /**
     * Posted so that focus and the keyboard follow super.notifyOpen; nothing is posted without a
     * fragment.
     */
    @Override
    protected void notifyOpen() {

        if (fragment != null) {

            handler.post(new Runnable() {

                @Override
                public void run() {

                    cardNumberBeneficiary.requestFocus();
                    fragment.openKeyboardForced();

                }
            });
        }

        super.notifyOpen();
    }

    @Override
    protected void notifyClosing() {

        if (fragment != null) {
            fragment.closeKeyboard();
        }

        super.notifyClosing();
    }

    /**
     * Clearing validateCard first means a click from any other view leaves it false, while the
     * contact button sets it to true before the list opens.
     */
    @Override
    public void onClick(View v) {

        setValidateCard(false);

       if(v.equals(contactSelectorButton)){
            setValidateCard(true);
            contactListButtonClickedListener.onContactListButtonClicked();
       }

        if (contactDialogNavigationTracingEvent != null) {
            traceUserInteraction(contactDialogNavigationTracingEvent);
        }
    }

    @Override
    public void onContactSelected(Contact contact, Product product) {

        // Only Card products are applied. The formatted PAN goes through the same conversion that
        // updateAccountNumber uses for typed text.
        if (product instanceof Card) {

            Card card = (Card)product;

            String number = card.getFormattedPAN();
            String mAlias = card.getAlias();

            accountNumberEditTextHelper.setText(number);
            aliasBeneficiary.setText(mAlias);

            updateAccountNumber (number);
            updateAlias (mAlias);
        }
    }

    /**
     * Clears the container on every call before adding rows, so choosing two cards in a row shows
     * three rows rather than six; null details only clear the rows.
     */
    public void onDataCardSelected (Card.CardDetails car) {

        if(car != null){

            invoceDate = car.getInvoceDate();
            cancelattionDate = car.getCancelattionDate();
            monDebt = car.getMonDebt();

            otherInformationLinearLayout.removeAllViews();

            View lstdat01 = LstDat01Item.inflateView (getContext(), otherInformationLinearLayout);
            // Each row pairs a fixed label with the matching value read straight from the details.
            LstDat01Item.setShortTitleVariableValue(lstdat01, "Fecha última facturación", car.getInvoceDate());
            otherInformationLinearLayout.addView (lstdat01);

            View lstdat02 = LstDat01Item.inflateView (getContext(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(lstdat02, "Fecha cancelación", car.getCancelattionDate());
            otherInformationLinearLayout.addView (lstdat02);

            View lstdat03 = LstDat01Item.inflateView (getContext(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(lstdat03, "Meses de demora", car.getMonDebt());
            otherInformationLinearLayout.addView (lstdat03);

        }else{
            otherInformationLinearLayout.removeAllViews();
        }
    }

    public String getInvoceDate(){
        return invoceDate;
    }

    public String getCancelattionDate(){
        return cancelattionDate;
    }

    public String getMonDebt(){
        return monDebt;
    }

    public void setAmount(Double amount){
        this.amount=amount;
    }

    public Double getAmount(){
        return this.amount;
    }

    /**
     * Takes a boxed Boolean, so passing null stores null in validateCard.
     */
    public void setValidateCard(Boolean v){

        this.validateCard = v;

    }

    /**
     * Forwards only when the unit was built with PaymentThirdCardFormFragment.
     */
    @Override
    public void onContacEditButtonClicked(Contact contact) {
        if (fragmentListener != null) {
            fragmentListener.onEditButtonClicked(contact);
        }
    }

    @Override
    public void onContactDeleteButtonClicked(Contact contact) {
        if (fragmentListener != null) {
            fragmentListener.onDeleteButtonClicked(contact);
        }
    }

    /**
     * Forwards only when fragmentListenerD is non-null.
     */
    @Override
    public void onContacEditButtonClickedD(Contact contact) {
        if (fragmentListenerD != null) {
            fragmentListenerD.onEditButtonClickedD(contact);
        }
    }

    @Override
    public void onContactDeleteButtonClickedD(Contact contact) {
        if (fragmentListenerD != null) {
            fragmentListenerD.onDeleteButtonClickedD(contact);
        }
    }
}
