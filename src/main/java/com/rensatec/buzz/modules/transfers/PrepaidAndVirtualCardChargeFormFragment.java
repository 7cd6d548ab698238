/*
 * Drives the form for charging a card. The money comes from the user's own account or card, and
 * goes to one of the user's own cards or to another card entered by number. onCreate builds three
 * collapsible units (source, destination, amount) and hands them to the base form.
 * onFormViewCreated fills the units with product lists from the process. Initialization and
 * restoration reselect items from identifiers saved in the process, and each selection change
 * recomputes the destination list and the amount hint. Accept copies the unit state into the
 * process, validates it and starts a simulation. The simulation notification stores the result and
 * moves to the confirmation screen, while the contacts button may fetch contacts before opening a
 * dialog that fills the destination unit.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.AccountCardCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.AmountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.CardOtherCardCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveContactsJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveCardChargeSimulationJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.PrepaidAndVirtualCardChargeProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.List;

import javax.annotation.CheckForNull;

public class PrepaidAndVirtualCardChargeFormFragment
    extends BaseTransferOperationFormFragment<PrepaidAndVirtualCardChargeProcess>
    implements View.OnClickListener, ContactListDialogFragment.ContactListButtonClicked {

    /**
     * Returned by getFragmentTag and used as the prefix for the three unit tags below.
     */
    public static final String TAG = "com.rensatec.buzz.modules.transfers.PrepaidAndVirtualCardChargeFormFragment";

    /**
     * Each unit receives its tag in onFormViewCreated; building them from TAG keeps them distinct
     * per fragment class.
     */
    public static final String SOURCE_UNIT_TAG = TAG + ".Source";
    public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";
    public static final String AMOUNT_UNIT_TAG = TAG + ".Amount";

    /**
     * Injected from the layout by id and marked for restore; onClick compares the clicked view
     * against this instance by identity.
     */
    @Restore
    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;

    /**
     * The three units are created in onCreate. Several methods null-check them, but
     * calculateHint's callers, getMinimumAmount, getMaximumAmount and showError dereference them
     * directly, so onCreate must run before any of those.
     */
    private AccountCardCollapsibleUnit sourceCollapsibleUnit;
    private CardOtherCardCollapsibleUnit destinationCollapsibleUnit;
    private AmountCollapsibleUnit amountCollapsibleUnit;

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_prepaid_and_virtual_card_charge;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.to_charge_card);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The units must exist before super.onCreate, which receives all three.
        this.sourceCollapsibleUnit = new AccountCardCollapsibleUnit(R.id.sourceCollapsibleComponent, this);
        this.destinationCollapsibleUnit = new CardOtherCardCollapsibleUnit(R.id.destinationCollapsibleComponent, this, this);
        this.amountCollapsibleUnit = new AmountCollapsibleUnit(R.id.amountCollapsibleComponent, this);
        super.onCreate(savedInstanceState, this.sourceCollapsibleUnit, this.destinationCollapsibleUnit, this.amountCollapsibleUnit);
    }

    @Override
    public void onFormViewCreated() {
        // The lists stay null when there is no process, and the units are then set up with null
        // lists.
        List<BankAccount> sourceAccounts = null;
        List<Card> sourceCards = null;
        List<Card> destinationCards = null;

        PrepaidAndVirtualCardChargeProcess process = getProcess();

        if (process != null) {
            Session session = getSession();
            sourceAccounts = process.getSourceAccounts(session);
            sourceCards = process.getSourceCards(session);
            destinationCards = process.getDestinationCards(session);
        }

        if (this.sourceCollapsibleUnit != null) {
            // The source unit is offered both accounts and cards, while the destination unit below
            // gets only cards.
            this.sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.origin), sourceAccounts, sourceCards);
        }

        if (this.destinationCollapsibleUnit != null) {
            this.destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(R.string.destination), destinationCards);
        }

        if (this.amountCollapsibleUnit != null) {
            this.amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, getString(R.string.amount));
        }

        if (this.acceptButton != null) {
            this.acceptButton.setOnClickListener(this);
        }
    }

    @Override
    public void onFormInitialization() {
        initializeFormWithProcessData();
    }

    @Override
    protected void onFormRestoration() {
        initializeFormWithProcessData();
    }

    /**
     * Shared by onFormInitialization and onFormRestoration, this puts the identifiers saved in the
     * process back into the units. The account identifier wins: if both source identifiers are
     * set, only the account is applied. setProcessData always clears one of them, so normally only
     * one is present. The hint is recalculated at the end even when the process or session is
     * null, and amountCollapsibleUnit is used there without a check.
     */
    private void initializeFormWithProcessData() {
        Session session = getSession();
        PrepaidAndVirtualCardChargeProcess process = getProcess();

        if ((process != null) && (session != null)) {
            String srcAccountId = process.getSrcAccountId();
            String srcCardId = process.getSrcCardId();
            String dstCardId = process.getDstCardId();
            boolean ownCardSelected = process.isDestinationOwnCard();

            if (!TextUtils.isEmpty(srcAccountId)) {
                BankAccountList bankAccountList = session.getBankAccountList();

                if (bankAccountList != null) {
                    BankAccount srcAccount = bankAccountList.getAccountFromAccountIdentifier(srcAccountId);

                    if (this.sourceCollapsibleUnit != null) {
                        this.sourceCollapsibleUnit.setAccount(srcAccount);
                    }
                }
            } else if (!TextUtils.isEmpty(srcCardId)) {
                CardList cardList = session.getCardList();

                if (cardList != null) {
                    Card card = cardList.getCardFromCardIdentifier(srcCardId);

                    if (this.sourceCollapsibleUnit != null) {
                        this.sourceCollapsibleUnit.setCard(card);

                        // With a card source, the destination list depends on that card. It is
                        // rebuilt here before the destination selection below, so the selection
                        // applies to the refreshed list.
                        List<Card> destinationCards = process.getDestinationCards(session, card);

                        if (this.destinationCollapsibleUnit != null) {
                            this.destinationCollapsibleUnit.setupCards(destinationCards);
                        }
                    }
                }
            }

            // dstCardId holds either an own card identifier or, for another card, the cleaned
            // number written by setProcessData; isDestinationOwnCard decides which meaning
            // applies.
            if (!TextUtils.isEmpty(dstCardId)) {
                if (ownCardSelected) {
                    CardList cardList = session.getCardList();
                    // If the card is not in the session list, the destination is left unselected.
                    Card card = (cardList != null) ? cardList.getCardFromCardIdentifier(dstCardId) : null;

                    if (card != null) {
                        if (this.destinationCollapsibleUnit != null) {
                            this.destinationCollapsibleUnit.setCard(card);
                        }
                    }
                } else {
                    if (this.destinationCollapsibleUnit != null) {
                        this.destinationCollapsibleUnit.setOtherCard(dstCardId);
                    }
                }
            }
        }
        String hint = calculateHint();
        this.amountCollapsibleUnit.setHint(hint);
    }

    @Override
    public void onCollapsibleUnitUserInteraction(BaseCollapsibleUnit unit) {
        // A new source can change which destination cards are allowed and which product the limits
        // come from, so both the list and the hint are refreshed. Both updates happen only when
        // the process and both units are present.
        if (unit == this.sourceCollapsibleUnit) {
            PrepaidAndVirtualCardChargeProcess process = getProcess();

            if ((process != null) && (this.sourceCollapsibleUnit != null) && (this.destinationCollapsibleUnit != null)) {
                Card sourceCard = this.sourceCollapsibleUnit.getCard();
                List<Card> destinationCards = process.getDestinationCards(getSession(), sourceCard);
                this.destinationCollapsibleUnit.setupCards(destinationCards);
                String hint = calculateHint();
                this.amountCollapsibleUnit.setHint(hint);
            }
        } else if (unit == this.destinationCollapsibleUnit) {
            // Changing the destination can change the product used for the limits in
            // getMinimumAmount and getMaximumAmount.
            String hint = calculateHint();
            this.amountCollapsibleUnit.setHint(hint);
        }
    }

    @Override
    public void onOperationSetupCompleted() {
        // The hint is recomputed once the base class reports that setup is complete.
        String hint = calculateHint();
        this.amountCollapsibleUnit.setHint(hint);
    }

    /**
     * Either bound may be null; both are handed to Tools.getAmountHint unchanged.
     */
    private String calculateHint() {
        Double minimumAmount = getMinimumAmount();
        Double maximumAmount = getMaximumAmount();
        return Tools.getAmountHint(getActivity(), minimumAmount, maximumAmount);
    }

    /**
     * The product whose limits apply is chosen by priority. An own destination card comes first,
     * then a source account, then a source card. For example, a source account with an own
     * destination card uses the card's product id, and a source card with another card uses the
     * source card's product id. If the chosen item is null, a null product id is passed, and both
     * flags are passed as well so the process can tell the cases apart.
     */
    @CheckForNull
    public Double getMinimumAmount() {
        Double result = null;
        PrepaidAndVirtualCardChargeProcess process = getProcess();

        if (process != null) {
            String productId = null;
            boolean isSourceAccountOrCard = this.sourceCollapsibleUnit.isAccountGroupSelected();
            boolean isDestinationOwnCard = this.destinationCollapsibleUnit.isCardGroupSelected();

            if (isDestinationOwnCard) {
                Card card = this.destinationCollapsibleUnit.getCard();

                if (card != null) {
                    productId = card.getProductId();
                }
            } else if (isSourceAccountOrCard) {
                BankAccount account = this.sourceCollapsibleUnit.getAccount();

                if (account != null) {
                    productId = account.getProductId();
                }
            } else {
                Card card = this.sourceCollapsibleUnit.getCard();

                if (card != null) {
                    productId = card.getProductId();
                }
            }

            result = process.getMinimumAmount(productId, isSourceAccountOrCard, isDestinationOwnCard);
        }
        return result;
    }

    /**
     * Uses the same product selection as getMinimumAmount. A change to one must be mirrored in the
     * other so the hint and the SMALLER/GREATER error messages agree.
     */
    @CheckForNull
    public Double getMaximumAmount() {
        Double result = null;
        PrepaidAndVirtualCardChargeProcess process = getProcess();

        if (process != null) {
            String productId = null;
            boolean isSourceAccountOrCard = this.sourceCollapsibleUnit.isAccountGroupSelected();
            boolean isDestinationOwnCard = this.destinationCollapsibleUnit.isCardGroupSelected();

            if (isDestinationOwnCard) {
                Card card = this.destinationCollapsibleUnit.getCard();

                if (card != null) {
                    productId = card.getProductId();
                }
            } else if (isSourceAccountOrCard) {
                BankAccount account = this.sourceCollapsibleUnit.getAccount();

                if (account != null) {
                    productId = account.getProductId();
                }
            } else {
                Card card = this.sourceCollapsibleUnit.getCard();

                if (card != null) {
                    productId = card.getProductId();
                }
            }

            result = process.getMaximumAmount(productId, isSourceAccountOrCard, isDestinationOwnCard);
        }
        return result;
    }

    /**
     * Copies the current unit state into the process first, so validate sees what is on screen. It
     * returns false and shows an error on any result other than OK, and also returns false without
     * a message when there is no process.
     */
    private boolean validateFields() {
        boolean validated = false;
        PrepaidAndVirtualCardChargeProcess process = getProcess();

        if (process != null) {
            setProcessData(process);

            PrepaidAndVirtualCardChargeProcess.ValidationResult result = process.validate(getSession());

            if (result == PrepaidAndVirtualCardChargeProcess.ValidationResult.OK) {
                validated = true;
            } else {
                showError(result);
            }
        }
        return validated;
    }

    /**
     * Writes nothing unless the process and all three units exist. Titles fall back step by step.
     * An own product uses its friendly name. For another card the alias is used, then the
     * beneficiary, then the cleaned number: with an empty alias and an empty beneficiary, the
     * title becomes the cleaned number.
     */
    private void setProcessData(PrepaidAndVirtualCardChargeProcess process) {
        if ((process != null) && (this.sourceCollapsibleUnit != null) && (this.destinationCollapsibleUnit != null)
            && (this.amountCollapsibleUnit != null)) {
            String sourceProductId;
            String sourceTitle;
            boolean isSourceAccountOrCard = this.sourceCollapsibleUnit.isAccountGroupSelected();

            if (isSourceAccountOrCard) {
                BankAccount sourceBankAccount = this.sourceCollapsibleUnit.getAccount();

                if (sourceBankAccount != null) {
                    sourceProductId = sourceBankAccount.getProductId();
                } else {
                    sourceProductId = null;
                }
                sourceTitle = BankAccountUtils.getFriendlyName(sourceBankAccount);
            } else {
                Card sourceCard = this.sourceCollapsibleUnit.getCard();

                if (sourceCard != null) {
                    sourceProductId = sourceCard.getProductId();
                } else {
                    sourceProductId = null;
                }
                sourceTitle = CardUtils.getFriendlyName(sourceCard);
            }

            String destinationProduct;
            String destinationTitle;
            boolean ownCardSelected = this.destinationCollapsibleUnit.isCardGroupSelected();
            // Stored before the identifiers so the process records which meaning dstCardId has.
            process.setDestinationOwnCard(ownCardSelected);

            if (ownCardSelected) {
                Card destinationCard = this.destinationCollapsibleUnit.getCard();

                if (destinationCard != null) {
                    destinationProduct = destinationCard.getProductId();
                } else {
                    destinationProduct = null;
                }
                destinationTitle = CardUtils.getFriendlyName(destinationCard);
            } else {
                String cardNumber = this.destinationCollapsibleUnit.getOtherCardPAN();
                // The cleaned number becomes dstCardId, and initializeFormWithProcessData later
                // passes it back to setOtherCard.
                destinationProduct = Tools.cleanPAN(cardNumber);
                String cardBeneficiary = this.destinationCollapsibleUnit.getOtherCardBeneficiary();

                destinationTitle = this.destinationCollapsibleUnit.getOtherCardAlias();

                if (TextUtils.isEmpty(destinationTitle)) {
                    destinationTitle = cardBeneficiary;
                }

                if (TextUtils.isEmpty(destinationTitle)) {
                    destinationTitle = destinationProduct;
                }
            }

            Double amount = this.amountCollapsibleUnit.getAmount();

            process.setSourceAccountOrCard(isSourceAccountOrCard);

            // Exactly one source identifier is kept and the other is cleared, so a stale
            // identifier cannot win on a later restoration.
            if (isSourceAccountOrCard) {
                process.setSrcAccountId(sourceProductId);
                process.setSrcCardId(null);
            } else {
                process.setSrcCardId(sourceProductId);
                process.setSrcAccountId(null);
            }

            process.setDstCardId(destinationProduct);
            process.setAmount(amount);
            process.setOriginTitle(sourceTitle);
            process.setDestinationTitle(destinationTitle);
        }
    }


    /**
     * Maps each validation result to a message plus a highlight on the unit at fault. The minimum
     * and maximum messages recompute the bound from the current selection, so they match the hint.
     * A result with no case here shows nothing.
     */
    private void showError(PrepaidAndVirtualCardChargeProcess.ValidationResult result) {
        switch (result) {
            case MISSING_SOURCE_ACCOUNT:
                showErrorMessage(null, getString(R.string.msg002));
                this.sourceCollapsibleUnit.showEmptyAccountError();
                break;
            case MISSING_SOURCE_CARD:
                showErrorMessage(null, getString(R.string.msg007));
                this.sourceCollapsibleUnit.showEmptyCardError();
                break;
            case MISSING_DESTINATION_CARD:
                showErrorMessage(null, getString(R.string.ct010));
                this.destinationCollapsibleUnit.showEmptyCardError();
                break;
            case MISSING_DESTINATION_OTHER_CARD:
                showErrorMessage(null, getString(R.string.ct021));
                this.destinationCollapsibleUnit.showOtherCardError();
                break;
            case INVALID_AMOUNT:
                showErrorMessage(null, getString(R.string.ct002));
                this.amountCollapsibleUnit.showAmountError();
                break;
            case SMALLER_AMOUNT:
                Double amount02 = getMinimumAmount();
                String message02 = Tools.getSmallerAmountErrorMessageForProducts(getSession(), amount02);
                showErrorMessage(null, message02);
                this.amountCollapsibleUnit.showAmountError();
                break;
            case GREATER_AMOUNT:
                Double amount01 = getMaximumAmount();
                String message01 = Tools.getGreaterAmountErrorMessageForProducts(getSession(), amount01);
                showErrorMessage(null, message01);
                this.amountCollapsibleUnit.showAmountError();
                break;
        }
    }

    private void invokeOperationSimulation() {
        PrepaidAndVirtualCardChargeProcess process = getProcess();

        if (process != null) {
            // The simulation runs asynchronously; its outcome arrives through
            // onNotificationPosted, where the success path continues the flow.
            showProgressIndicator();
            process.invokeOperationSimulation();
        }
    }

    @Override
    protected void onNotificationPosted(String notification, Object data) {
        super.onNotificationPosted(notification, data);

        // Only responses whose notification id and parsed type both match are handled; anything
        // else is left to the superclass, which always runs first.
        if (RetrieveCardChargeSimulationJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(data);

            if (document instanceof RetrieveCardChargeSimulationJsonOperation) {
                final RetrieveCardChargeSimulationJsonOperation response = (RetrieveCardChargeSimulationJsonOperation) document;
                resetCurrentOperation(response);

                // On success the simulation result is saved in the process before navigation, so
                // the confirmation screen can read it through the process.
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        PrepaidAndVirtualCardChargeProcess process = getProcess();

                        if (process != null) {
                            process.setOperationResult(response.getResult());
                            continueOperation();
                        }
                    }
                }, false);
            }
        } else if (RetrieveContactsJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(data);

            if (document instanceof RetrieveContactsJsonOperation) {
                final RetrieveContactsJsonOperation response = (RetrieveContactsJsonOperation) document;
                // This is the deferred second half of onContactListButtonClicked: once contacts
                // are retrieved, the dialog is opened.
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        showContactListDialogFragment();
                    }
                });
            }

        }
    }

    private void continueOperation() {
        // The keyboard is closed before leaving the form. The confirmation fragment receives only
        // the process id, so it has to look the process up by that id.
        closeKeyboard();

        BaseTransferOperationProcess process = getProcess();

        if (process != null) {
            navigateToFragment(TransferConfirmationFragment.newInstance(process.getId()));
        }
    }

    @Override
    public void onClick(View view) {
        // Simulation starts only after validateFields has copied and accepted the form data.
        if (view == this.acceptButton) {
            if (validateFields()) {
                invokeOperationSimulation();
            }
        }
    }

    @Override
    public void onClosing() {
        traceUserInteraction("appStandaloneAbortCardLoadData");
    }

    /**
     * Contacts are fetched first only when the process says so, in which case the dialog opens
     * later from the notification handler. Otherwise the dialog opens at once, and nothing happens
     * without a process.
     */
    @Override
    public void onContactListButtonClicked() {
        final PrepaidAndVirtualCardChargeProcess process = getProcess();
        if (process != null) {
            if (process.requiresCardsContactsRetrieval()) {
                showProgressIndicator();
                process.invokeRetrieveCardsContactsOperation(true);
            } else {
                showContactListDialogFragment();
            }
        }
    }

    private void showContactListDialogFragment() {
        FragmentManager manager = getFragmentManager();

        if (manager != null) {
            ContactListDialogFragment contactListDialogFragment = ContactListDialogFragment.newInstance(false, true);
            // The destination unit is the selection listener, so a picked contact fills the
            // other-card fields directly.
            contactListDialogFragment.setContactSelectedListener(this.destinationCollapsibleUnit);
            contactListDialogFragment.show(manager, ContactListDialogFragment.TAG);
        }
    }
}
