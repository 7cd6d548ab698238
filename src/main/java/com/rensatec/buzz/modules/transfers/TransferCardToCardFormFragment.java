package com.rensatec.buzz.modules.transfers;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.AmountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.CardCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.CardCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.OtherCardCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveContactsJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveCardChargeSimulationJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.TransferCardToCardProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Form for a card-to-card transfer with three units: source card, destination card and amount.
 * Accept copies the form into the process and validates it. If that passes, a charge simulation
 * runs, and its result leads to the confirmation screen.
 */
public class TransferCardToCardFormFragment extends BaseTransferOperationFormFragment<TransferCardToCardProcess>
        implements View.OnClickListener, ContactListDialogFragment.ContactListButtonClicked {

    public static final String TAG = "com.rensatec.buzz.modules.transfers.TransferCardToCardFormFragment";
    /**
     * Unit tags are derived from TAG; SOURCE_UNIT_TAG is TAG + ".Source", so each unit gets a
     * distinct tag.
     */
    public static final String SOURCE_UNIT_TAG = TAG + ".Source";
    public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";
    public static final String AMOUNT_UNIT_TAG = TAG + ".Amount";

    @Restore
    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;

    private CardCollapsibleUnit sourceCollapsibleUnit;
    private OtherCardCollapsibleUnit destinationCollapsibleUnit;
    private AmountCollapsibleUnit amountCollapsibleUnit;


    /*############################################
                 LIFE CYCLE METHODS
    ############################################*/

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_transfer_card_to_card;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.to_transfer_money_to_card);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The units must exist before super.onCreate, because they are handed to it. Creating them
        // afterwards would pass null units to the base class.
        sourceCollapsibleUnit
                = new CardCollapsibleSourceUnit(R.id.sourceCollapsibleComponent, this);
        destinationCollapsibleUnit
                = new OtherCardCollapsibleUnit(R.id.destinationCollapsibleComponent, this, this);
        amountCollapsibleUnit = new AmountCollapsibleUnit(R.id.amountCollapsibleComponent, this);

        super.onCreate(savedInstanceState, sourceCollapsibleUnit, destinationCollapsibleUnit,
                amountCollapsibleUnit);
    }

    @Override
    public void onResume() {
        super.onResume();
        Session session = getSession();

        // The path is rebuilt and sent on every resume, so each return to this screen is traced
        // again.
        ArrayList<String> operationPath = new ArrayList<String>();
        operationPath.add("inicio");
        operationPath.add("login");
        operationPath.add("tarjetas");
        operationPath.add("operaciones");
        operationPath.add("avance efectivo");

        ToolsTracing.sendDate(operationPath, session);
    }

    @Override
    public void onFormViewCreated() {
        // Stays null without a process; the source unit is still set up, with a null card list.
        List<Card> sourceCards = null;

        TransferCardToCardProcess process = getProcess();

        if (process != null) {
            Session session = getSession();
            sourceCards = process.getSourceCards(session);
        }

        if (sourceCollapsibleUnit != null) {
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.origin),
                    sourceCards);
        }

        if (destinationCollapsibleUnit != null) {
            destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(R.string.destination));
        }

        if (amountCollapsibleUnit != null) {
            amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, getString(R.string.amount));
        }

        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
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
     * Shared by first initialization and restoration. It reselects the source card whose id is
     * stored in the process, if the session card list has it. The hint comes last because the
     * minimum and maximum depend on the selected source card.
     */
    private void initializeFormWithProcessData() {
        Session session = getSession();
        TransferCardToCardProcess process = getProcess();

        if (process != null && session != null) {
            String srcCardId = process.getSrcCardId();

            if (!TextUtils.isEmpty(srcCardId)) {
                CardList cardList = session.getCardList();

                if (cardList != null) {
                    Card sourceCard = cardList.getCardFromCardIdentifier(srcCardId);

                    if (sourceCollapsibleUnit != null) {
                        sourceCollapsibleUnit.setProduct(sourceCard);
                    }
                }
            }
        }

        // Actualizar la ayuda del campo "Importe" para reflejar el efectivo mínimo y máximo
        String hint = calculateHint();
        amountCollapsibleUnit.setHint(hint);
    }

    /**
     * Callback operation executed by units that have been expanded / collapsed due user
     * interaction.
     *
     * @param collapsibleUnit The BaseCollapsibleUnit that has been expanded / collapsed
     */
    @Override
    public void onCollapsibleUnitUserInteraction(BaseCollapsibleUnit collapsibleUnit) {

        // Si el usuario ha interaccionado con la tarjeta de origen, actualizar la ayuda del
        // campo de importe para reflejar los nuevos mínimos y máximos.
        if (collapsibleUnit == sourceCollapsibleUnit) {
            String hint = calculateHint();
            amountCollapsibleUnit.setHint(hint);
        }
    }


    /*############################################
             BASE OPERATION FORM FRAGMENT
    ############################################*/

    /**
     * Method to be invoked by the form once it has been initialized but before is presented to the
     * user. This is a opportunity for subclasses to setup specific state.
     */
    @Override
    public void onOperationSetupCompleted() {
        // Recomputed here too so the hint matches whichever source card is selected once setup
        // ends.
        String hint = calculateHint();
        amountCollapsibleUnit.setHint(hint);
    }

    /**
     * Method to validate the form.
     *
     * @return true if the form can be continued; false otherwise
     */
    private boolean validateFields() {
        // Stays false when there is no process, so the accept click then does nothing.
        boolean validated = false;

        TransferCardToCardProcess process = getProcess();

        if (process != null) {
            // validate runs on the process, so the current form values are copied into it first.
            setProcessData(process);

            TransferCardToCardProcess.ValidationResult result = process.validate(getSession());

            if (result == TransferCardToCardProcess.ValidationResult.OK) {
                validated = true;

            } else {
                showError(result);
            }
        }

        return validated;
    }

    /**
     * Set the data gathered in the form into the current transfer operation process.
     *
     * @param process The {@link com.rensatec.buzz.modules.transfers.processes.TransferCardToCardProcess} to be updated.
     */
    private void setProcessData(TransferCardToCardProcess process) {
        // Does nothing unless all three units exist, leaving the process values untouched.
        if (process != null && sourceCollapsibleUnit != null && destinationCollapsibleUnit != null
                && amountCollapsibleUnit != null) {
            // Stays null when no source card is selected.
            String sourceCardId = null;

            Card sourceCard = sourceCollapsibleUnit.getProduct();

            if (sourceCard != null) {
                sourceCardId = sourceCard.getProductId();
            }

            Double amount = amountCollapsibleUnit.getAmount();
            String sourceTitle = CardUtils.getFriendlyName(sourceCard);

            String pan = destinationCollapsibleUnit.getPan();
            // The cleaned PAN is the destination card id and also the last fallback title.
            String destinationProduct = Tools.cleanPAN(pan);
            String destinationBeneficiary = destinationCollapsibleUnit.getSelectedCardBeneficiary();
            String destinationTitle = destinationCollapsibleUnit.getSelectedCardAlias();

            // The destination title falls back from alias to beneficiary to cleaned PAN. With no
            // alias and beneficiary "X" it is "X"; with neither, it is the cleaned PAN.
            if (TextUtils.isEmpty(destinationTitle)) {
                destinationTitle = destinationBeneficiary;
            }

            if (TextUtils.isEmpty(destinationTitle)) {
                destinationTitle = destinationProduct;
            }

            process.setSrcCardId(sourceCardId);
            process.setDstCardId(destinationProduct);
            process.setBeneficiary(destinationBeneficiary);
            process.setAmount(amount);
            process.setOriginTitle(sourceTitle);
            process.setDestinationTitle(destinationTitle);
        }
    }

    /**
     * Shows a general message and marks the unit the result refers to. Results without a case here
     * show nothing.
     */
    private void showError(TransferCardToCardProcess.ValidationResult result) {
        switch (result) {
            case MISSING_SOURCE_CARD:
                showErrorMessage(null, getString(R.string.ct004));

                // Mostrar un error asociado al campo de origen de la operación.
                sourceCollapsibleUnit.showEmptyProductError();
                break;

            case MISSING_DESTINATION_OTHER_CARD:
                showErrorMessage(null, getString(R.string.ct021));

                // Mostrar un error asociado al campo de destino de la operación.
                destinationCollapsibleUnit.showPanError();
                break;

            case INVALID_AMOUNT:
                showErrorMessage(null, getString(R.string.ct002));

                // Mostrar un error asociado al campo de importe de la operación.
                amountCollapsibleUnit.showAmountError();
                break;

            case SMALLER_AMOUNT: {
                // The limit is read again from the currently selected source card, so the message
                // matches the hint.
                Double minimumAmount = getMinimumAmount();
                String minimumMessage
                        = Tools.getSmallerAmountErrorMessageForProducts(getSession(), minimumAmount);

                showErrorMessage(null, minimumMessage);

                // Mostrar un error asociado al campo de importe de la operación.
                amountCollapsibleUnit.showAmountError();
            }
            break;

            case GREATER_AMOUNT: {
                Double maximumAmount = getMaximumAmount();
                String maximumMessage
                        = Tools.getGreaterAmountErrorMessageForProducts(getSession(), maximumAmount);

                showErrorMessage(null, maximumMessage);

                // Mostrar un error asociado al campo de importe de la operación.
                amountCollapsibleUnit.showAmountError();
            }
            break;
        }
    }

    /**
     * Either bound may be null when no source card is selected or the process has no limit for it;
     * Tools.getAmountHint receives them as they are.
     */
    private String calculateHint() {
        Double minimumAmount = getMinimumAmount();
        Double maximumAmount = getMaximumAmount();
        return Tools.getAmountHint(getActivity(), minimumAmount, maximumAmount);
    }

    /**
     * Retrieve the minimum amount allowed from the current source selected card.<br>
     * <br>
     * <h3>Warning:</h3> the minimum amount is only returned if at least a source card is selected
     * and the process was able to find some real minimum amount. If no specific minimum amount is
     * found then null is returned.<br>
     *
     * @return double: the minimum amount allowed to extract;<br>
     * null: otherwise
     */
    @CheckForNull
    public Double getMinimumAmount() {
        // Null when there is no process, no source card is selected, or the process has no minimum
        // for that card id.
        Double result = null;
        TransferCardToCardProcess process = getProcess();
        Product product = sourceCollapsibleUnit != null ? sourceCollapsibleUnit.getProduct() : null;

        if (process != null && product != null) {
            String productId = product.getProductId();
            result = process.getMinimumAmount(productId);
        }

        return result;
    }

    /**
     * Retrieve the maximum amount allowed from the current selected source card.<br>
     * <br>
     * <h3>Warning:</h3> the maximum amount is only returned if at least a source card is selected
     * and the process was able to find some real maximum amount. If no specific maximum amount is
     * found then null is returned.<br>
     *
     * @return double: the maximum amount allowed to extract;<br>
     * null: otherwise
     */
    @CheckForNull
    public Double getMaximumAmount() {
        Double result = null;
        TransferCardToCardProcess process = getProcess();
        Product product = sourceCollapsibleUnit != null ? sourceCollapsibleUnit.getProduct() : null;

        if (process != null && product != null) {
            String productId = product.getProductId();
            result = process.getMaximumAmount(productId);
        }

        return result;
    }

    private void invokeOperationSimulation() {
        TransferCardToCardProcess process = getProcess();

        if (process != null) {
            showProgressIndicator();
            process.invokeOperationSimulation();
        }
    }

    @Override
    protected void onNotificationPosted(String operationId, Object info) {
        // The base class sees every notification first; only the two operation ids below are
        // handled here.
        super.onNotificationPosted(operationId, info);

        if (RetrieveCardChargeSimulationJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);

            // The instanceof check also skips a null or differently typed parsed document.
            if (document instanceof RetrieveCardChargeSimulationJsonOperation) {
                RetrieveCardChargeSimulationJsonOperation response
                        = (RetrieveCardChargeSimulationJsonOperation) document;

                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        TransferCardToCardProcess process = getProcess();

                        if (process != null) {
                            Result result = response.getResult();

                            // The simulation result is stored on the process before navigating,
                            // and the next screen receives only the process id.
                            process.setOperationResult(result);

                            // Continuar con el proceso de operación.
                            continueOperation();
                        }
                    }
                }, false);
            }
        } else if (RetrieveContactsJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);

            if (document instanceof RetrieveContactsJsonOperation) {
                RetrieveContactsJsonOperation response
                        = (RetrieveContactsJsonOperation) document;

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        showContactListDialogFragment();
                    }
                });
            }
        }
    }

    /**
     * The keyboard is closed before leaving this screen.
     */
    private void continueOperation() {
        closeKeyboard();

        TransferCardToCardProcess process = getProcess();

        if (process != null) {
            navigateToFragment(TransferConfirmationFragment.newInstance(process.getId()));
        }
    }


    /*############################################
               VIEW.ONCLICKLISTENER
    ############################################*/

    @Override
    public void onClick(View v) {
        // The simulation starts only after validation passes; otherwise showError reports the
        // problem.
        if (v == acceptButton) {
            if (validateFields()) {
                invokeOperationSimulation();
            }
        }
    }


    /*############################################
                ISESSIONCLOSERLISTENER
    ############################################*/

    @Override
    public void onClosing() {
        traceUserInteraction("appStandaloneAbortSendMoneyToCardData");
    }

    //This method is for CONTACTLIST
    @Override
    public void onContactListButtonClicked() {
        TransferCardToCardProcess process = getProcess();

        if (process != null) {
            // Contacts are fetched first only when the process asks for it. The dialog then opens
            // from onNotificationPosted once the RetrieveContactsJsonOperation response is
            // processed. Otherwise it opens at once.
            if (process.requiresCardsContactsRetrieval()) {
                showProgressIndicator();
                process.invokeRetrieveCardsContactsOperation(true);
            } else {
                showContactListDialogFragment();
            }
        }
    }

    /**
     * Skipped when getFragmentManager returns null. The destination unit is the selection
     * listener, so a picked contact goes to it.
     */
    private void showContactListDialogFragment() {
        FragmentManager fragmentManager = getFragmentManager();

        if (fragmentManager != null) {
            ContactListDialogFragment dialog = ContactListDialogFragment.newInstance(false, true);
            dialog.setContactSelectedListener(destinationCollapsibleUnit);
            dialog.show(fragmentManager, ContactListDialogFragment.TAG);
        }
    }
}
