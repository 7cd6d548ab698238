/*
 * Drives the form that moves money from an LCI card to a bank account. onCreate builds four units
 * (source card, destination account, amount and installment, the cuota) and passes them to the
 * base form. onFormViewCreated fills them from the process's source cards and destination
 * accounts. When the source or destination selection changes after the first pick, a cash-advance
 * query runs, and its notification either shows the installment spinner and amount field or hides
 * them and shows the server message in the mensaje row. That row's visibility is shared state:
 * while it is visible, accepting only repeats the stored error; otherwise accept copies the
 * selections into the process, validates them and invokes the process's retrieval, and a
 * successful LCI-to-account notification opens the confirmation fragment.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.DecimalEditText;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleDestinationUnit;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.AmountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.LciAvailableCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.LciAvailableCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.LciCuotaCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.CardMovementList;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.LciList;
import com.rensatec.buzz.model.LciUtils;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.lci.operations.RetrieveCashAdvanceLciXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveLciToAccountXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.TransferLciToAccountProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Defines the fragment to transfer money from LCI to Account.
 */

public class TransferLciToAccountFormFragment
        extends BaseTransferOperationFormFragment<TransferLciToAccountProcess>
        implements View.OnClickListener, CustomSpinner.OnItemSelectedUnchangedItemListener {

    /**
     * Amount unit; setProcessData reads the entered decimal from it, and showError marks it on
     * amount failures.
     */
    private AmountCollapsibleUnit amountCollapsibleUnit;
    /**
     * Source unit, created in onCreate as an anonymous subclass whose onSelectItem reacts to card
     * changes.
     */
    private LciAvailableCollapsibleUnit sourceCollapsibleUnit;
    /**
     * Installment unit; it is rebuilt with listCuotas each time a cash-advance query succeeds.
     */
    private LciCuotaCollapsibleUnit cuotaCollapsibleUnit;

    /**
     * Accept button enabled by requestAmount once a balance and a session are known.
     */
    @Restore
    @ViewById(R.id.acceptButton)
    private CustomButton acceptB;

    /**
     * Amount field; validateFields parses its programmatic text to tell a non-positive amount
     * apart from other failures.
     */
    @Restore
    @ViewById(R.id.amountEditText)
    private DecimalEditText amountEditText;

    /**
     * Installment spinner; setProcessData reads its selected item as the cuota text.
     */
    @Restore
    @ViewById(R.id.cuotaSpinner)
    private CustomSpinner cuotaSpinner;

    /**
     * Message row filled with the cash-advance error; while it is VISIBLE, validateFields and
     * continueOperation show mResult instead of proceeding.
     */
    @Restore
    @ViewById(R.id.iteminclude)
    private LinearLayout mensaje;

    /**
     * Message row shown after a successful cash-advance query and refilled with the LCI amount
     * message on every selection.
     */
    @Restore
    @ViewById(R.id.itemincludeLci)
    private LinearLayout mensajeMonto;
    /** Defines the unit used to select the destination account. */
    private AccountCollapsibleUnit destinationCollapsibleUnit;
    /** Defines the tag used to preserve the states for {@link TransferLciToAccountFormFragment}. */
    public static final String TAG = "com.rensatec.buzz.modules.transfers.TransferLciToAccountFormFragment";


    /**
     * Tags passed to each unit's onFormViewCreated so each unit keeps its own saved state.
     */
    public static final String SOURCE_UNIT_TAG = "com.rensatec.buzz.modules.transfers.TransferLciToAccountFormFragment.Source";
    public static final String DESTINATION_UNIT_TAG = "com.rensatec.buzz.modules.transfers.TransferLciToAccountFormFragment.Destination";
    public static final String AMOUNT_UNIT_TAG = "com.rensatec.buzz.modules.transfers.TransferLciToAccountFormFragment.Amount";
    public static final String CUOTA_UNIT_TAG = "com.rensatec.buzz.modules.transfers.TransferLciToAccountFormFragment.Cuota";


    /**
     * Destination spinner, made visible by both outcomes of the cash-advance notification.
     */
    @Restore
    @ViewById(R.id.accountsSpinnerDestination)
    private Spinner accountsSpinnerDestination;
    /**
     * Product id of the selected source card; the destination handler also sends it, so no
     * destination query runs until a source card has set it.
     */
    private String tarjeta;
    /**
     * Product id of the selected destination account.
     */
    private String cuenta;
    /**
     * Available balance of whichever unit was selected last, source or destination.
     */
    private Double monto;

    /**
     * Last error message from the cash-advance query, repeated on accept while the mensaje row is
     * visible.
     */
    private String mResult;

    /** Last selected values, used to detect when the selection really changes. */
    Object valueBefore;
    Object valueBeforeDestination;
    /**
     * Set when a selection differs from the recorded one, so that the amount and installments are
     * requested once and then the flag is cleared.
     */
    Boolean UpdateAmount = false;
    Boolean UpdateAmountDestination = false;


    /**
     * Client number and profile code, cleared in onCreate and filled in onResume from the session
     * user.
     */
    private String taggerUser;
    private String taggerProfile;

    /**
     * Installment list from the first movement of the last successful cash-advance reply, or null
     * when that reply had no movements.
     */
    List<Lci> listCuotas;
    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_transfer_lci_to_account;
    }

    @Override
    public String getTitle(final Resources resources) {
        return resources.getString(R.string.transfer_lci_to_account);
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * The progress indicator is shown first, and every unit is built before super.onCreate because
     * the base form receives the units as arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        showProgressIndicator();

        sourceCollapsibleUnit = new LciAvailableCollapsibleSourceUnit(R.id.sourceCollapsibleComponent, this, true) {


            @Override
            public void onSelectItem(final Object value, final String formattedValue) {
                // The balance and id are copied only when the unit already holds a product;
                // otherwise the previous values stay.
                if (sourceCollapsibleUnit.getProduct() != null) {
                    monto = sourceCollapsibleUnit.getProduct().getAvailableBalance();
                    tarjeta = sourceCollapsibleUnit.getProduct().getProductId();
                }
                Mssg01Item.setData(mensajeMonto, getString(R.string.message_amount_Lci));

                // The first selection (valueBefore null, flag false) only records the value; a
                // later, different value clears the record and raises the flag. For example,
                // picking card A records A, then picking card B requests B's amount and
                // installments and records B.
                if (valueBefore != null && !valueBefore.equals(value)) {

                    valueBefore = null;
                    UpdateAmount = true;
                }
                if (valueBefore == null) {
                    if (UpdateAmount) {
                        requestAmount(getSession(), monto);
                        requestCuotasSource(getSession(),tarjeta);
                        UpdateAmount = false;
                    }
                    valueBefore = value;

                }
            }
        };

        // Destination unit whose selection handler mirrors the source one, but its query also
        // carries the account id.
        destinationCollapsibleUnit = new AccountCollapsibleDestinationUnit(R.id.destinationCollapsibleComponent, this, true) {

            @Override
            public void onSelectItem(final Object value, final String formattedValue) {
                // Overwrites monto with the account balance, so requestAmount sees the destination
                // balance after this selection.
                if (destinationCollapsibleUnit.getProduct() != null) {
                    monto = destinationCollapsibleUnit.getProduct().getAvailableBalance();
                    cuenta = destinationCollapsibleUnit.getProduct().getProductId();
                }
                Mssg01Item.setData(mensajeMonto, getString(R.string.message_amount_Lci));

                if (valueBeforeDestination != null && !valueBeforeDestination.equals(value)) {

                    valueBeforeDestination = null;
                    UpdateAmountDestination = true;
                }
                if (valueBeforeDestination == null) {
                    if (UpdateAmountDestination) {
                        requestAmount(getSession(), monto);
                        // The query needs tarjeta from the source handler; if it is still null,
                        // requestCuotasDestination sends nothing.
                        requestCuotasDestination(getSession(),tarjeta, cuenta);
                        UpdateAmountDestination = false;
                    }

                    valueBeforeDestination = value;
                }
            }
        };




        // The installment unit is created with the same boolean flag as the source and destination
        // units.
        amountCollapsibleUnit = new AmountCollapsibleUnit(R.id.amountCollapsibleComponente, this);
        cuotaCollapsibleUnit = new LciCuotaCollapsibleUnit(R.id.cuotaCollapsibleComponent, this, true);
        super.onCreate(savedInstanceState, sourceCollapsibleUnit, destinationCollapsibleUnit,
                amountCollapsibleUnit, cuotaCollapsibleUnit);

        // Cleared here and set again in onResume only when the session has a user.
        this.taggerUser = null;
        this.taggerProfile = null;
    }
    @Override
    public void onItemSelectedUnchangedItemListener(int position) {

    }

    /**
     * The tagger values are read on each resume, so they follow the session current at that point.
     */
    @Override
    public void onResume() {
        super.onResume();
        final Session session = getSession();
        if (session != null && session.getSessionUser() != null) {
            this.taggerUser = session.getSessionUser().getClientNumber();
            this.taggerProfile = session.getSessionUser().getCodeProfile();
        }
    }

    /**
     * Loads the form lists from the process; when there is no process, the units receive null
     * lists.
     */
    @Override
    public void onFormViewCreated() {

        final TransferLciToAccountProcess process;
        final Session session;
        final List<Lci> sources;
        final List<BankAccount> destinations;
        // Local monto shadows the field and only seeds requestAmount with the first card's
        // balance.
        Double monto = 0.0;

        process = this.getProcess();
        final List<Double> listAmount = new ArrayList<>();
        listAmount.add(monto);

        if (process != null) {

            session = this.getSession();
            sources = process.getSourceCards(session);
            destinations = process.getDestinationAccounts(session);

            // With at least one source card, the amount field is shown and accept is enabled at
            // once, using the first card's balance.
            if (sources.size() > 0) {

                monto = sources.get(0).getAvailableBalance();
                this.requestAmount(session, monto);

            }

        } else {

            sources = null;
            destinations = null;

        }

        if (this.sourceCollapsibleUnit != null) {

            this.sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, this.getString(R.string.origin), sources);

        }

        if (this.destinationCollapsibleUnit != null) {

            this.destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, this.getString(R.string.destination), destinations);

        }

        if (this.amountCollapsibleUnit != null) {

            this.amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, this.getString(R.string.amount));

        }
        // listCuotas is still null here until a cash-advance reply has set it.
        if (cuotaCollapsibleUnit != null) {

            this.cuotaCollapsibleUnit.onFormViewCreated(CUOTA_UNIT_TAG, this.getString(R.string.cuota), listCuotas);

        }
        // acceptButton is the button onClick compares against, so this listener is what reaches
        // validateFields.
        if (acceptButton != null) {
            this.acceptButton.setOnClickListener(this);
        }
    }

    /**
     * Needs both a balance and a session; then it shows the amount field and enables acceptB, and
     * otherwise does nothing. A balance of 0.0 is stored as 1.0 in the local list.
     */
    private void requestAmount(final Session session, Double monto) {

        if (monto != null && session != null) {
            final List<Double> listAmount = new ArrayList<>();
            listAmount.add((monto.equals(Double.valueOf(0.0))) ? 1.0 : monto);
            if (listAmount != null) {
                this.amountEditText.setVisibility(View.VISIBLE);
                this.acceptB.setEnabled(true);
            }
        }

    }
    /**
     * Sends the cash-advance query for a card, passing the card id in two argument positions, and
     * shows progress until onNotificationPosted hides it.
     */
    private void requestCuotasSource(final Session session, final String cardId) {

        final ToolBox toolBox = this.getToolBox();
        final SessionUser user = this.getSession().getSessionUser();
        if (toolBox != null && cardId != null && session != null) {

            final RetrieveCashAdvanceLciXmlOperation op = new RetrieveCashAdvanceLciXmlOperation(toolBox, user.getHostSessionId(), cardId, cardId, true);
            this.invokeOperation(op);
            this.showProgressIndicator();
        }

    }

    /**
     * Same as the source query but with the account id first and an extra true argument; the
     * result arrives under the same operation id.
     */
    private void requestCuotasDestination(final Session session, final String cardId, final String account) {

        final ToolBox toolBox = this.getToolBox();
        final SessionUser user = this.getSession().getSessionUser();
        if (toolBox != null && cardId != null && session != null) {

            final RetrieveCashAdvanceLciXmlOperation op = new RetrieveCashAdvanceLciXmlOperation(toolBox, user.getHostSessionId(), account, cardId, true, true);
            this.invokeOperation(op);
            this.showProgressIndicator();
        }

    }

    /**
     * Restores the source card stored in the process when the form is initialised again.
     */
    @Override
    public void onFormInitialization() {

        final TransferLciToAccountProcess process;
        final Session session;
        final LciList cardList;

        process = this.getProcess();
        session = this.getSession();

        if (process != null && session != null) {

            final String sourceProductId = process.getSrcCardId();

            // Only a non-empty stored card id is looked up in the session's LCI list.
            if (!TextUtils.isEmpty(sourceProductId)) {

                cardList = session.getLciList();

                if (cardList != null) {

                    final Lci card = cardList.getCardFromCardIdentifier(sourceProductId);
                    if (this.sourceCollapsibleUnit != null) {
                        this.sourceCollapsibleUnit.setProduct(card);
                        // Reads the balance back from the unit, so the card found by the lookup
                        // drives requestAmount.
                        final Double monto = sourceCollapsibleUnit.getProduct().getAvailableBalance();
                        this.requestAmount(session, monto);
                    }



                }

            }

        }

    }

    /**
     * Returns true only when the process validates as OK; on failure it picks a message and
     * returns false.
     */
    private boolean validateFields() {

        boolean validated = false;
        final TransferLciToAccountProcess process;

        process = this.getProcess();

        if (process != null) {

            // The current selections are copied into the process first, so validate checks what is
            // on screen.
            this.setProcessData(process);

            TransferLciToAccountProcess.ValidationResult result;
            result = process.validate(this.getSession());

            if (result == TransferLciToAccountProcess.ValidationResult.OK) {

                validated = true;

            } else {

                // A visible mensaje row means the last cash-advance query failed, and its message
                // takes priority over the validation result.
                if(mensaje.getVisibility() == View.VISIBLE) {
                    this.showErrorMessage(null, mResult);
                }else {
                    if(this.amountEditText.getProgrammaticText()!=null) {
                        Double amountValue;
                        // Empty text or a lone "." skips parsing and falls back to the result's
                        // message.
                        if (!this.amountEditText.getText().toString().equals("") && !this.amountEditText.getText().toString().equals(".")) {
                            amountValue = Double.valueOf(this.amountEditText.getProgrammaticText().toString());
                            // For example, an entry of 0.00 gives ct030 rather than the message
                            // for the validation result.
                            if (amountValue <= 0) {
                                this.showErrorMessage(null, getString(R.string.ct030));
                            } else {
                                this.showError(result);
                            }
                        } else {
                            this.showError(result);
                        }
                    }else{
                        this.showError(result);
                    }

                }
            }

        }

        return validated;

    }

    /**
     * Runs only when the process and the source, destination and amount units exist; missing
     * products become null ids.
     */
    private void setProcessData(final TransferLciToAccountProcess process) {

        String sourceProductId;
        String sourceTitle;
        String destinationProductId;
        String destinationTitle;
        String cuotaText;
        Double amount;
        Lci sourceCard;
        BankAccount destinationAccount;

        if (process != null && this.sourceCollapsibleUnit != null && this.destinationCollapsibleUnit != null && this.amountCollapsibleUnit != null) {

            sourceCard = this.sourceCollapsibleUnit.getProduct();
            destinationAccount = this.destinationCollapsibleUnit.getProduct();
            amount = this.amountCollapsibleUnit.getAmountEditText().getDecimal();

            sourceProductId = (sourceCard != null) ? sourceCard.getProductId() : null;
            sourceTitle = LciUtils.getFriendlyName(sourceCard);

            destinationProductId = (destinationAccount != null) ? destinationAccount.getProductId() : null;
            destinationTitle = BankAccountUtils.getFriendlyName(destinationAccount);

            // A missing decimal is sent to the process as 0.0.
            amount = (amount != null) ? amount : 0.0;

            // The cuota text is taken only when the spinner has child views; otherwise null is
            // stored.
            cuotaText =  (cuotaSpinner.getChildCount()!=0) ? cuotaSpinner.getSelectedItem().toString():null;



            process.setSrcCardId(sourceProductId);
            process.setDstAccountId(destinationProductId);
            process.setAmount(amount);
            process.setOriginTitle(sourceTitle);
            process.setDestinationTitle(destinationTitle);
            process.setCuota(cuotaText);

        }

    }

    /**
     * Maps each failed validation result to a message and marks the matching unit; OK and unknown
     * results show nothing.
     */
    private void showError(final TransferLciToAccountProcess.ValidationResult result) {

        String message;
        Double amount01;

        switch (result) {

            case MISSING_SOURCE_CARD:{
                this.showErrorMessage(null, this.getString(R.string.msg007));
                this.sourceCollapsibleUnit.showEmptyProductError();
                break;
            }


            case MISSING_DESTINATION_ACCOUNT:
                this.showErrorMessage(null, this.getString(R.string.ct001));
                this.destinationCollapsibleUnit.showEmptyProductError();
                break;

            case INVALID_AMOUNT: {
                this.showErrorMessage(null, this.getString(R.string.ct002));
                this.amountCollapsibleUnit.showAmountError();
            }break;

            // The minimum comes from the process and is formatted into the message.
            case SMALLER_AMOUNT:
                amount01 = this.getMinimumAmount();
                message = this.getString(R.string.amount_lower_than, amount01);
                this.showErrorMessage(null, message);
                this.amountCollapsibleUnit.showAmountError();
                break;

            case GREATER_AMOUNT:
                message = this.getString(R.string.amount_greater_than_lci);
                this.showErrorMessage(null, message);
                this.amountCollapsibleUnit.showAmountError();
                break;
            case OK:
            default:
                break;

        }

    }

    /**
     * Builds the amount hint from the process minimum and the maximum for the selected card;
     * either value may be null.
     */
    private String calculateHint() {

        final Double minimumAmount;
        final Double maximumAmount;

        minimumAmount = this.getMinimumAmount();
        maximumAmount = this.getMaximumAmount();

        return Tools.getAmountHint(this.getActivity(), minimumAmount, maximumAmount);

    }

    @CheckForNull
    public Double getMinimumAmount() {

        Double result = null;
        final TransferLciToAccountProcess process;

        process = this.getProcess();

        if (process != null) {

            result = process.getMinimumAmount();

        }

        return result;

    }

    /**
     * Needs both a process and a selected source card; otherwise it returns null.
     */
    @CheckForNull
    public Double getMaximumAmount() {

        Double result = null;
        final TransferLciToAccountProcess process;
        final Lci card;

        process = this.getProcess();
        card = (this.sourceCollapsibleUnit != null) ? this.sourceCollapsibleUnit.getProduct() : null;

        if (process != null && card != null) {

            result = process.getMaximumAmount(card);
        }

        return result;

    }

    @Override
    public void onClosing() {
    }

    /**
     * Both queries report here; the progress indicator is hidden for every notification before the
     * id is checked.
     */
    @Override
    protected void onNotificationPosted(String notification, Object info) {
        DocumentParser document;

        hideProgressIndicator();

        if (RetrieveLciToAccountXmlOperation.OPERATION_ID.equals(notification)) {

            document = DocumentParserResponse.getDocumentParser(info);

            if (document instanceof RetrieveLciToAccountXmlOperation) {

                final RetrieveLciToAccountXmlOperation response = (RetrieveLciToAccountXmlOperation) document;


                // The operation is reset as soon as its reply is parsed, whatever the error code.
                this.resetCurrentOperation(response);

                // An error code of "0" means success; any other code shows the reply's message and
                // stays on the form.
                if (response.getErrorCode().equals("0")) {

                    TransferLciToAccountProcess process = getProcess();
                    if (process != null) {
                        // Invokes the process retrieval, records a tracing step and then opens the
                        // confirmation fragment for this process id.
                        process.invokeRetrieveLciOperation();
                        final Session session = getSession();
                        ToolsTracing.sendOperationStepAction(1, "paso1_origen:" + session.getOrigin(), "operaciones;operaciones:avance de efectivo");
                        this.navigateToFragment(TransferLciToAccountConfirmationFragment.newInstance(process.getId()));
                    }

                }else{
                    final String result = response.getErrorCodeMessage();
                    this.showErrorMessage(null, result);
                }
            }

        }else if (RetrieveCashAdvanceLciXmlOperation.OPERATION_ID.equals(notification)) {

            document = DocumentParserResponse.getDocumentParser(info);

            if (document instanceof RetrieveCashAdvanceLciXmlOperation) {

                final RetrieveCashAdvanceLciXmlOperation response = (RetrieveCashAdvanceLciXmlOperation) document;

                // On success the reply's movement list is stored in the session and the
                // installment choices are rebuilt.
                if (response.getErrorCode().equals("0")) {

                    final Session session = this.getSession();
                    session.setLciMovementsList(response.getLciMovementList());
                    final CardMovementList cardListDetail = response.getLciMovementListAdvance();


                    List<CardMovement> lmovements = cardListDetail.getMovements();
                    // Only the first movement's installments are offered; no movements gives a
                    // null list.
                    listCuotas = lmovements.isEmpty() ? null : lmovements.get(0).getListCuota();
                    TransferLciToAccountFormFragment.this.cuotaCollapsibleUnit.setCollapsibleComponentVisibility(View.VISIBLE);
                    TransferLciToAccountFormFragment.this.cuotaSpinner.setVisibility(View.VISIBLE);
                    TransferLciToAccountFormFragment.this.cuotaCollapsibleUnit.onFormViewCreated(CUOTA_UNIT_TAG, this.getString(R.string.cuota), listCuotas);
                    TransferLciToAccountFormFragment.this.amountEditText.setVisibility(View.VISIBLE);
                    TransferLciToAccountFormFragment.this.accountsSpinnerDestination.setVisibility(View.VISIBLE);
                    // Hiding the mensaje row here is what lets validateFields and
                    // continueOperation proceed normally again.
                    TransferLciToAccountFormFragment.this.mensaje.setVisibility(View.GONE);
                    TransferLciToAccountFormFragment.this.mensajeMonto.setVisibility(View.VISIBLE);

                } else {
                    // On failure the message is kept in mResult and also shown in the mensaje row,
                    // which then blocks accept until a later query succeeds.
                    mResult = response.getErrorCodeMessage();

                    this.showErrorMessage("", response.getErrorCodeMessage());
                    Mssg01Item.setData(mensaje,  mResult);

                    // The amount field and installment spinner are hidden, but the destination
                    // spinner stays visible so another account can be chosen.
                    TransferLciToAccountFormFragment.this.amountEditText.setVisibility(View.GONE);
                    TransferLciToAccountFormFragment.this.accountsSpinnerDestination.setVisibility(View.VISIBLE);
                    TransferLciToAccountFormFragment.this.mensaje.setVisibility(View.VISIBLE);
                    TransferLciToAccountFormFragment.this.mensajeMonto.setVisibility(View.GONE);
                    TransferLciToAccountFormFragment.this.cuotaSpinner.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs after validation passes; it closes the keyboard and either repeats the stored error or
     * starts the process retrieval.
     */
    private void continueOperation() {

        this.closeKeyboard();

        final TransferLciToAccountProcess process = this.getProcess();

        // The stored error is checked again here because the mensaje row may have become visible
        // since validation.
        if(mensaje.getVisibility() == View.VISIBLE) {
            this.showErrorMessage(null, mResult);
        }else{
            // The indicator is hidden when the next notification arrives.
            this.showProgressIndicator();
            if (process != null) {
                process.invokeRetrieveLciOperation();
            }
        }
    }

    /**
     * Only acceptButton is handled, and continueOperation runs only when validateFields returns
     * true.
     */
    @Override
    public void onClick(final View v) {
        if (v == this.acceptButton) {

            if(this.validateFields()){
                this.continueOperation();
            }
        }
    }

}
