/*
 * Builds one collapsible step of a service-payment form where the user enters a contract number,
 * either by typing or by picking a contact, and sees the contact's name and three debt amounts.
 * Text typed into the contract field goes through the edit-text helper to updateAccountNumber,
 * which stores the number and sends it to the base unit with setCurrentValue. Choosing a contact
 * fills the number and the alias together, and edit or delete requests are passed on to the owning
 * PaymentEDCFormFragment. On each collapse toggle the number is compared with the one seen before,
 * and updateContractNumber records whether it changed.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.service_payments.ContactListToServicesFragment;
import com.rensatec.buzz.modules.service_payments.PaymentEDCFormFragment;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class ServicePaymentEDCCollapsibleUnit extends BaseCollapsibleUnit implements View.OnClickListener, ContactListToServicesFragment.ContactSelectedListener,
        ContactListToServicesFragment.ContactActionListener {
    /**
     * Connects the contract edit text to this unit; its onTextChanged callback is the usual path
     * by which contractNumber is updated.
     */
    private CustomEditTextHelper contractNumberBeneficiaryHelper;

    @Restore
    @ViewById(R.id.contractNumberBeneficiary)
    private CustomEditText contractNumberBeneficiary;

    /**
     * Last contract number received from the field or a contact; read by getContractNumber and
     * onCollapsibleToggle.
     */
    private String contractNumber = null;

    @ViewById(R.id.contactSelectorButton)
    private ImageButton contactSelectorButton;

    /**
     * Only set by the four-argument constructor; onClick calls it when the contact selector button
     * is pressed.
     */
    private ContactListToServicesFragment.ContactListButtonClicked contactListButtonClickedListener;
    private ContactListToServicesFragment.VerifyButtonClicked verifyButtonClickedListener;
    /**
     * Public and also set through setValidateCard; onClick sets it to true only for a
     * contact-selector click and to false for any other click.
     */
    public Boolean validateCard = false;
    @ViewById(R.id.otherInformationLinearLayout)
    protected LinearLayout otherInformationLinearLayout;

    /**
     * Contract number recorded at the last collapse toggle where the number changed;
     * onCollapsibleToggle compares against it.
     */
    private String prevContractNumber = null;
    /**
     * Starts true; onCollapsibleToggle keeps it true only when a non-empty number differs from
     * prevContractNumber.
     */
    private Boolean updateContractNumber = true;
    @Restore
    @ViewById(R.id.aliasBeneficiary)
    private CustomTextView aliasBeneficiary;

    /**
     * Filled only by onContactSelected via updateAlias; setAlias changes the visible text but not
     * this field.
     */
    private String alias;
    private Handler handler;
    private PaymentEDCFormFragment fragmentListener;

    private String contactDialogNavigationTracingEvent;
    private Double amount;

    /**
     * The anonymous helper sends every text change to updateAccountNumber, so contractNumber
     * always follows what is typed.
     */
    public ServicePaymentEDCCollapsibleUnit(int componentId, PaymentEDCFormFragment fragment, boolean isOptional) {
        super(componentId, fragment, isOptional);
        this.fragmentListener = fragment;
        handler = new Handler();
        contractNumberBeneficiaryHelper = new CustomEditTextHelper() {
            @Override
            protected void onTextChanged(final String text) {
                updateAccountNumber(text);
            }

            @Override
            protected void onSetup() {
            }
        };
    }

    /**
     * Passes false for isOptional, then stores the listeners used by onClick.
     */
    public ServicePaymentEDCCollapsibleUnit(int componentId, PaymentEDCFormFragment fragment,
                                            ContactListToServicesFragment.ContactListButtonClicked contactListButtonClickedListener,
                                            ContactListToServicesFragment.VerifyButtonClicked verifyButtonClickedListener) {
        this(componentId, fragment, false);
        this.contactListButtonClickedListener = contactListButtonClickedListener;
        this.verifyButtonClickedListener = verifyButtonClickedListener;

    }

    /**
     * The helper is set up with a null filter array, so the contract field gets no length limit
     * from this unit.
     */
    public void onFormViewCreated(final String title, final String description, final int niv) {
        super.onFormViewCreated(title, description);
        contractNumberBeneficiaryHelper.setup(contractNumberBeneficiary, null);
        contractNumberBeneficiary.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Any key event on the contract field clears the shown alias, because a
                // hand-edited number may no longer match the selected contact; returning false
                // lets the field still handle the key.
                aliasBeneficiary.setText("");
                return false;
            }
        });

        // The layout may have no contact selector button, so the listener is only attached when
        // the view was bound.
        if (this.contactSelectorButton != null) {
            this.contactSelectorButton.setOnClickListener(this);
        }
    }

    public void setupTracingEvents(String contactDialogNavigationTracingEvent) {

        this.contactDialogNavigationTracingEvent = contactDialogNavigationTracingEvent;
    }

    public void setAccountNumber(String accountNumber) {
        // Goes through the helper, not the view, so the helper's change handling can apply to
        // programmatic input too.
        contractNumberBeneficiaryHelper.setText(accountNumber);
    }

    public void setAlias(String alias) {
        // Only the label changes; getAlias still returns the alias from the last contact
        // selection.
        aliasBeneficiary.setText(alias);
    }

    public String getContractNumber() {
        return contractNumber;
    }

    public String getAlias() {
        return alias;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getAmount() {
        return amount;
    }

    public void setValidateCard(Boolean validateCard) {
        this.validateCard = validateCard;
    }

    public Boolean getUpdateContractNumber() {
        return updateContractNumber;
    }

    public void setUpdateContractNumber(Boolean updateContractNumber) {
        this.updateContractNumber = updateContractNumber;
    }

    private void updateAccountNumber(String accountNumber) {
        this.contractNumber = accountNumber;
        // The same raw number is used as both the plain and the hidden value given to
        // setCurrentValue.
        String accountNumberHidden = accountNumber;
        setCurrentValue(accountNumber, accountNumberHidden);
    }

    //does not set current value
    private void updateAlias(String alias) {
        this.alias = alias;
    }

    public String getPrevContractNumber() {
        return prevContractNumber;
    }

    public void setPrevContractNumber(String prevContractNumber) {
        this.prevContractNumber = prevContractNumber;
    }

    /**
     * Marks the field through the helper and then the unit as a whole through showError.
     */
    public void showAccountNumberError() {
        contractNumberBeneficiaryHelper.showError();
        showError();
    }

    public void showValidationCardError() {
        contractNumberBeneficiaryHelper.showError();
        showError();
    }

    @Override
    protected void clearErrors() {
        contractNumberBeneficiaryHelper.clearError();
        clearError();

    }

    /**
     * Works out whether the number changed since the last toggle. For example, prev null and
     * number "123" gives prev "123" and flag true; a later toggle still at "123" sets the flag to
     * false. An empty or null number leaves both values unchanged.
     */
    @Override
    protected void onCollapsibleToggle() {
        if (!TextUtils.isEmpty(contractNumber)) {
            if (!contractNumber.equals(prevContractNumber)) {
                prevContractNumber = contractNumber;
                updateContractNumber = true;
            } else {
                updateContractNumber = false;
            }
        }

    }

    @Override
    protected void notifyOpen() {
        if (fragment != null) {
            // The focus and keyboard request is posted, so on the handler's thread it runs after
            // super.notifyOpen() below has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    contractNumberBeneficiary.requestFocus();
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

    @Override
    public void onClick(View v) {
        // Reset first so that any click other than the contact selector leaves the flag false.
        setValidateCard(false);
        if (v.equals(contactSelectorButton)) {
            setValidateCard(true);
            contactListButtonClickedListener.onContactListButtonClicked();
        }
        // The tracing event is sent for every click once setupTracingEvents has supplied one.
        if (contactDialogNavigationTracingEvent != null) {
            traceUserInteraction(contactDialogNavigationTracingEvent);
        }
    }

    @Override
    public void onContactSelected(Contact contact, Product drawerProduct) {
        String accountNumber = contact.getId();
        String alias = contact.getName();
        // The helper and the label are filled for display, and updateAccountNumber is then called
        // directly, so contractNumber and the current value hold the contact's id whatever the
        // helper does.
        contractNumberBeneficiaryHelper.setText(accountNumber);
        aliasBeneficiary.setText(alias);
        updateAccountNumber(accountNumber);
        updateAlias(alias);

    }

    public void onDataCardSelected(Double debtDue, Double debtCurrent, Double debtTotal) {
        // Rows from an earlier card are always removed. The three debt rows are added only when
        // all three amounts are non-null; otherwise the panel stays empty.
        otherInformationLinearLayout.removeAllViews();
        if (debtDue != null && debtCurrent != null && debtTotal != null) {
            ToolBox toolBox = getToolBox();
            View view = LstDat01Item.inflateView(getContext(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(view, toolBox.getApplication().getString(R.string.debt_due), Tools.formatAmount(debtDue));
            otherInformationLinearLayout.addView(view);
            view = LstDat01Item.inflateView(getContext(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(view, toolBox.getApplication().getString(R.string.debt_current), Tools.formatAmount(debtCurrent));
            otherInformationLinearLayout.addView(view);
            view = LstDat01Item.inflateView(getContext(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(view, toolBox.getApplication().getString(R.string.debt_total), Tools.formatAmount(debtTotal));
            otherInformationLinearLayout.addView(view);
        }
    }

    /**
     * Unlike showAccountNumberError, this marks only the field and opens the unit so the user can
     * see it.
     */
    public void showEmptyProductError() {
        contractNumberBeneficiaryHelper.showError();
        open();
    }


    @Override
    public void onContacEditButtonClicked(Contact contact) {
        // Both contact actions are passed on only when a form fragment was supplied to the
        // constructor.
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
}
