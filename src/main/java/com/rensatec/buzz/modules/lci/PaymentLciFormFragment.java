/*
 * Builds the form for paying a credit line consumption: the user picks a source account, a card, a
 * consumption and a payment amount, and the form checks the amounts before handing off to the
 * confirmation screen. Four collapsible units are built in onCreate, filled with the process's
 * lists in onFormViewCreated, and refilled from process data on initialization or restoration.
 * Picking a different card copies the form into the process and asks it to fetch the card's
 * consumptions. The reply arrives in onNotificationPosted, which keeps the first movement's fields
 * and shows or hides the input views. The accept button runs continueOperation, which copies the
 * form state to the process and sends it to the total or partial payment check based on the
 * payment type.
 */
package com.rensatec.buzz.modules.lci;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.LciAvailableCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.LciList;
import com.rensatec.buzz.model.LciUtils;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.lci.operations.RetrieveConsultationPaymentLciXmlOperation;
import com.rensatec.buzz.modules.lci.processes.PaymentLciProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * This is the main form fragment where the user inputs the LCI payment data.
 */
public class PaymentLciFormFragment extends BaseTransferOperationFormFragment<PaymentLciProcess>
        implements View.OnClickListener, LciConsumeDialogFragment.ContactListButtonClicked {

    /**
     * Fragment tag; each of the four unit tags below adds a suffix to it, for example TAG +
     * ".Source".
     */
    public static final String TAG = "com.rensatec.buzz.modules.lci.PaymentLciFormFragment";
    public static final String SOURCE_UNIT_TAG = TAG + ".Source";
    public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";
    public static final String LINE_UNIT_TAG = TAG + ".Line";
    public static final String AMOUNT_UNIT_TAG = TAG + ".Amount";
    /**
     * The credit card value is changed in the processController Object when the destination card is changed
     */
    private String card;

    /**
     * result Result of verifying the enter data
     */
    private String result;

    /**
     * Value before value of the Card Selected by user
     */
    Object valueBefore;

    /**
     * Flag to identify that the value of the pair line / destination card has been updated
     */
    Boolean UpdateAmount = false;

    /**
     * Flag to close all collapsible units on resume or when the amount unit opens
     */
    boolean closeCollapse = false;

    /**
     * selected button accept
     */
    @ViewById(R.id.acceptButton)
    @Restore
    private CustomButton acceptButton;

    /**
     * Reset to false at the end of every initializeFormWithProcessData run.
     */
    boolean manualFrequent = false;

    /**
     * This collapsible is the source of the transfer.
     */
    private AccountCollapsibleUnit sourceCollapsibleUnit;
    /**
     * This collapsible is the destination of the transfer.
     */
    private LciAvailableCollapsibleSourceUnit destinationCollapsibleUnit;

    /**
     * This collapsible holds the credit line consumption data.
     */
    private PaymentLciCollapsibleUnit lineCollapsibleUnit;

    /**
     * AmountCollapsibleUnit version for this form.
     */
    private PaymentLciAmountOptionCollapsibleUnit amountCollapsibleUnit;
    /**
     * This is the contacts dialog fragment.
     */
    private LciConsumeDialogFragment contactListDialogFragment;

    /**
     * Message container whose visibility also marks the error state: onNotificationPosted shows it
     * on an error reply, and while it is visible continueOperation shows the stored error instead
     * of going on.
     */
    @ViewById(R.id.iteminclude)
    @Restore
    private LinearLayout mensaje;

    /**
     * Cleared when the selected card changes; setProcessData copies its text to the process as
     * consumo.
     */
    @ViewById(R.id.consumptionEditText)
    @Restore
    private EditText consumptionEditText;

    /**
     * Cleared when the selected card changes; setProcessData copies its text to the process as
     * concepto.
     */
    @ViewById(R.id.descriptionEditText)
    @Restore
    private EditText descriptionEditText;

    /**
     * Shown on a successful consultation reply, hidden on an error reply, and cleared when the
     * card changes.
     */
    @ViewById(R.id.fechaEditText)
    @Restore
    private EditText fechaEditText;

    /**
     * Contact selector, shown only after a successful consultation reply.
     */
    @ViewById(R.id.contactSelectorButton)
    @Restore
    private ImageButton button;

    @ViewById(R.id.aliasEditText)
    @Restore
    private CustomTextView texto;

    /**
     * Filled from the first movement's description and passed on through setDescripcion in
     * setProcessData.
     */
    private String descripcion;

    /**
     * Date of the operation.
     */
    private String fechaOperacion;

    /**
     * Operation code.
     */
    private String codigoOperacion;

    /**
     * Operation amount.
     */
    private String montoOperacion;

    /**
     * The place where the operation was made.
     */
    private String lugarOperacion;

    /**
     * Authorization number the actual operation.
     */
    private String numAuto;

    /**
     * Contract date of the operation.
     */
    private Date fechaContrato;

    /**
     * Description the Operation type.
     */
    private String tipoOperacion;

    /**
     * Movement number.
     */
    private String numMovimiento;

    /**
     * Interest number.
     */
    private String numInteres;

    /**
     * Extra number.
     */
    private String numExtra;

    /**
     * Issue number.
     */
    private String numEmision;

    /**
     * Source account number.
     */
    private String cuentaOrigen;

    /**
     * Type of LCI card.
     */
    private String tipoTarjeta;

    /**
     * Available balance of the chosen source account. The total and partial payment checks reject
     * the payment while it is still null after trying the source unit.
     */
    private Double montoAccount;

    /**
     * Delegates to the base class factory with the process id; getProcess later finds the process
     * through that id.
     */
    public static PaymentLciFormFragment newInstance(String processId) {
        return newInstance(PaymentLciFormFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_payment_lci;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.payment_consumption_lci);
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The progress indicator stays up until the first notification, which onNotificationPosted
        // hides whatever its id.
        showProgressIndicator();
        Session session = getSession();

        //Setup collapsible units
        sourceCollapsibleUnit = new AccountCollapsibleSourceUnit(R.id.sourceCollapsibleComponent, this) {
            @Override
            public void onSelectItem(Object value, String formattedAmount) {
                // If the unit has no product, montoAccount keeps its earlier value.
                if (sourceCollapsibleUnit.getProduct() != null) {
                    // montoAccount is set here, or by the total and partial payment checks from
                    // the source shown when no account was picked; they compare amounts against it.
                    montoAccount = sourceCollapsibleUnit.getProduct().getAvailableBalance();
                }
            }
        };
        destinationCollapsibleUnit = new LciAvailableCollapsibleSourceUnit(R.id.destinationCollapsibleComponent, this) {
            @SuppressWarnings("unchecked")
            @Override
            public void onSelectItem(Object value, String formattedValue) {

                // card follows the selected card's id; a successful consultation reply can later
                // overwrite it with the first movement's card id.
                if (destinationCollapsibleUnit.getProduct() != null) {
                    card = destinationCollapsibleUnit.getProduct().getProductId();
                }

                // check if value change with credit card
                if (valueBefore != null && !valueBefore.equals(value)) {
                    // Trace: the first pick A only reaches the block below and stores A. Picking B
                    // later sends B here, so a refresh starts, valueBefore is cleared, and the
                    // block below then stores B. Picking A again while A is current does nothing.
                    // UpdateAmount is set true here and set false again below within the same
                    // call.
                    valueBefore = null;
                    UpdateAmount = true;
                    PaymentLciProcess process = getProcess();
                    // The current selections must reach the process before the retrieve call is
                    // made.
                    setProcessData(process);
                    process.invokeRetrievePayLciOperation();
                    // Clears the old card's date, description and consumption so they are not
                    // copied into the process for the new card.
                    fechaEditText.setText("");
                    descriptionEditText.setText("");
                    consumptionEditText.setText("");
                    showProgressIndicator();
                }

                // Var valueBefore to compare vs new value selected
                // executed only by the first time
                if (valueBefore == null) {
                    // Clears the flag set above in the same call, so it is false whenever this
                    // method returns.
                    if (UpdateAmount) {
                        UpdateAmount = false;
                    }
                    valueBefore = value;
                }
            }
        };
        amountCollapsibleUnit = new PaymentLciAmountOptionCollapsibleUnit(R.id.amountCollapsibleComponent, this);
        // The line unit receives the amount unit and this fragment as both form and contact-list
        // listener, so its contact button can open the dialog through onContactListButtonClicked.
        lineCollapsibleUnit = new PaymentLciCollapsibleUnit(R.id.lineCollapsibleComponent, this, this, session, amountCollapsibleUnit);
        lineCollapsibleUnit.setupTracingEvents("appStandaloneTransferContactsBook");
        // All four units must exist before the base class receives them, which is why this call
        // comes last.
        super.onCreate(savedInstanceState, sourceCollapsibleUnit, destinationCollapsibleUnit, lineCollapsibleUnit, amountCollapsibleUnit);
    }

    @Override
    public void onResume() {
        super.onResume();
        // closeCollapse is set by continueOperation, so coming back to this screen after an
        // operation starts with every unit closed.
        if (closeCollapse) {
            sourceCollapsibleUnit.close();
            destinationCollapsibleUnit.close();
            lineCollapsibleUnit.close();
            amountCollapsibleUnit.close();
            closeCollapse = false;
        }
    }

    @Override
    public void onFormViewCreated() {
        // Without a process the lists stay null, and the units are still set up, with null lists.
        List<BankAccount> sourceAccounts = null;
        List<Lci> destinationCards = null;

        PaymentLciProcess process = getProcess();

        if (process != null) {
            Session session = getSession();
            sourceAccounts = process.getSourceAccounts(session);
            destinationCards = process.getSourceCards(session);
            process.setRetrieve(true);
        }
        if (sourceCollapsibleUnit != null) {
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG,
                    getString(R.string.origin_title), sourceAccounts);
        }
        if (destinationCollapsibleUnit != null) {
            destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG,
                    getString(R.string.destination_title), destinationCards);
        }
        if (lineCollapsibleUnit != null) {
            lineCollapsibleUnit.onFormViewCreated(LINE_UNIT_TAG,
                    getString(R.string.line), 70, 24);

        }
        if (amountCollapsibleUnit != null) {
            amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG,
                    getString(R.string.amount));
        }

        if (acceptButton != null) {
            // The accept button is the only view routed through onClick to continueOperation.
            acceptButton.setOnClickListener(this);
        }
    }

    /**
     * Rebuilds the amount unit with a single option. A zero amount is replaced by 1.0, so 0.0
     * gives [1.0] and 250.5 gives [250.5]. Nothing happens when the amount or the session is null.
     */
    private void requestAmount(Session session, Double amounts) {

        if (amounts != null && amounts != null && session != null) {

            List<Double> listAmount = new ArrayList<Double>();
            listAmount.add(amounts.equals(0.0) ? 1.0 : amounts);

            if (listAmount != null) {
                // Clears the radio selection before the unit is rebuilt with the new option list.
                amountCollapsibleUnit.getCustomRadioGroup().clearCheck();
                amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG,
                        getString(R.string.amount), listAmount);
            }
        }
    }

    @Override
    public void onFormInitialization() {
        // First start and restoration share one path that rebuilds the form from the values the
        // process holds.
        initializeFormWithProcessData();
    }

    @Override
    protected void onFormRestoration() {
        initializeFormWithProcessData();
    }

    /**
     * Each step runs only when its value from the process is non-empty, so a new process leaves
     * the units as they are. The exception is the amount, which is always rebuilt.
     */
    private void initializeFormWithProcessData() {
        Session session = getSession();
        PaymentLciProcess process = getProcess();

        if (process != null && session != null) {
            // The source account is found by the id from getDestinationAccountIban in the
            // session's account list.
            String sourceProductId = process.getDestinationAccountIban();
            if (!TextUtils.isEmpty(sourceProductId)) {
                BankAccountList bankAccountList = session.getBankAccountList();
                if (bankAccountList != null) {
                    BankAccount account = bankAccountList.getAccountFromAccountIdentifier(sourceProductId);
                    if (sourceCollapsibleUnit != null) {
                        sourceCollapsibleUnit.setProduct(account);
                    }
                }
            }

            // Card id stored by setProcessData through setSrcCardId, looked up in the session's
            // card list.
            String destinationProductId = process.getSrcCardId();
            if (!TextUtils.isEmpty(destinationProductId)) {
                LciList cardList = session.getLciList();
                if (cardList != null) {
                    Lci card = cardList.getCardFromCardIdentifier(destinationProductId);
                    if (destinationCollapsibleUnit != null) {
                        destinationCollapsibleUnit.setProduct(card);
                    }
                }
            }

            String fecha = process.getDestinationAccountIban();
            if (!TextUtils.isEmpty(fecha)) {
                if (lineCollapsibleUnit != null) {
                    lineCollapsibleUnit.setFecha(fecha);
                }
            }

            String description = process.getSelectedBeneficiary();
            if (!TextUtils.isEmpty(description)) {
                if (lineCollapsibleUnit != null) {
                    lineCollapsibleUnit.setDescription(description);
                }
            }

            // Consumption written by setProcessData through setDestinationAccountEmail. Worked
            // example: "1.234,56" loses its dots to become "1234,56", and the comma then becomes a
            // point, giving 1234.56. An empty value gives 0.0.
            String consumption = process.getDestinationAccountEmail();
            String amountText;
            if (TextUtils.isEmpty(consumption)) {
                amountText = "0";
            } else {
                amountText = consumption;
            }
            amountText = amountText.replace(".", "");
            amountText = amountText.replace(",",".");

            Double amount = amountText == "0"? 0.0 : Double.valueOf(amountText);

            // The line unit gets the raw consumption text, not the converted number.
            if (!TextUtils.isEmpty(consumption)) {
                if (lineCollapsibleUnit != null) {
                    lineCollapsibleUnit.setConsumption(consumption);
                }
            }
            if (amountCollapsibleUnit != null) {
                // The converted amount becomes the amount unit's single option, and 0.0 shows as
                // 1.0.
                requestAmount(getSession(), amount);
            }
        }
        manualFrequent = false;
    }

    @Override
    public void onOpening(BaseCollapsibleUnit unit) {

        // Opening the amount unit after an operation closes all units
        if (closeCollapse && unit == amountCollapsibleUnit) {
            sourceCollapsibleUnit.close();
            destinationCollapsibleUnit.close();
            lineCollapsibleUnit.close();
            amountCollapsibleUnit.close();
            // Clears the flag so only the first opening after an operation closes the units.
            closeCollapse = false;
        }
    }

    @Override
    public void onOperationSetupCompleted() {
        PaymentLciProcess process = getProcess();
        if (process != null) {
            // Takes the flag that onEditButtonClicked sets through navigateToNextFragment(true)
            // and clears it.
            if (process.navigateToNextFragment()) {
                process.navigateToNextFragment(false);
            }
        }
    }

    /**
     * Copies the unit selections, the text fields and the first-movement fields from the last
     * consultation reply into the process. The movement fields stay null until a reply with
     * movements arrives.
     */
    private void setProcessData(PaymentLciProcess process) {

        process.setCard(this.card);

        if (process != null && sourceCollapsibleUnit != null && destinationCollapsibleUnit != null && amountCollapsibleUnit != null) {
            BankAccount sourceAccount = sourceCollapsibleUnit.getProduct();
            String sourceProductId = sourceAccount != null ? sourceAccount.getProductId() : null;
            String sourceTitle = BankAccountUtils.getFriendlyName(sourceAccount);
            Lci destinationCard = destinationCollapsibleUnit.getProduct();
            String destinationProductId = destinationCard != null ? destinationCard.getProductId() : null;
            String destinationTitle = LciUtils.getFriendlyName(destinationCard);
            String amountLinea = lineCollapsibleUnit.getConsumption();
            String fecha = String.valueOf(lineCollapsibleUnit.getFecha());
            String concepto = String.valueOf(descriptionEditText.getText());
            String consumo =  String.valueOf(consumptionEditText.getText());
            Double amount = amountCollapsibleUnit.getAmountEditText().getDecimal();
            // An empty amount is stored as 0.0, so monto becomes "0.0".
            amount = amount != null ? amount : 0.0;
            String monto = String.valueOf(amount);

            // Replaces the card set at the top of the method with the selected card's id.
            process.setCard(destinationProductId);
            process.setFechaOperacion(fecha);
            process.setCodigoOperacion(codigoOperacion);
            process.setMontoOperacion(montoOperacion);
            process.setLugarOperacion(lugarOperacion);
            process.setNumAuto(numAuto);
            process.setFechaContrato(Tools.formatDate(fechaContrato));
            process.setNumMovimiento(numMovimiento);
            process.setNumExtra(numExtra);
            process.setInteres(numInteres);
            process.setCuentaOrigen(sourceProductId);
            process.setTipoTarjeta(tipoTarjeta);
            process.setFecha(fecha);
            // initializeFormWithProcessData reads this back through getSrcCardId to reselect the
            // card.
            process.setSrcCardId(destinationProductId);
            process.setConcepto(concepto);
            process.setConsumo(consumo);
            // The line consumption is stored through setDestinationAccountEmail, which
            // initializeFormWithProcessData reads back as the consumption.
            process.setDestinationAccountEmail(amountLinea);
            process.setMonto(monto);
            process.setAmount(amount);
            process.setOriginTitle(sourceTitle);
            process.setDestinationTitle(destinationTitle);
            process.setDescripcion(descripcion);
        }

    }

    /**
     * Formats the amount hint from the minimum and maximum, either of which may be null.
     */
    private String calculateHint() {
        Double minimumAmount = getMinimumAmount();
        Double maximumAmount = getMaximumAmount();

        return Tools.getAmountHint(getActivity(), minimumAmount, maximumAmount);
    }

    @CheckForNull
    public Double getMinimumAmount() {
        Double result = null;
        PaymentLciProcess process = getProcess();
        if (process != null) {
            // The minimum comes only from the process and is null without one.
            result = process.getMinimumAmount();
        }
        return result;
    }

    @CheckForNull
    public Double getMaximumAmount() {
        Double result = null;
        PaymentLciProcess process = getProcess();
        Lci product = destinationCollapsibleUnit != null ? destinationCollapsibleUnit.getProduct() : null;
        if (process != null && product != null) {
            Lci card = product;
            // The maximum depends on the selected card and is null when no card is selected.
            result = process.getMaximumAmount(card);
        }
        return result;
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object notificationArg) {
        super.onNotificationPosted(notificationId, notificationArg);
        // Every notification hides the progress indicator before any id check.
        hideProgressIndicator();

        if (RetrieveConsultationPaymentLciXmlOperation.OPERATION_ID.equals(notificationId)) {
            DocumentParser document = DocumentParserResponse.getDocumentParser(notificationArg);

            // Only a parser of the consultation type is handled; other parsers under this id are
            // ignored.
            if (document instanceof RetrieveConsultationPaymentLciXmlOperation) {
                RetrieveConsultationPaymentLciXmlOperation response = (RetrieveConsultationPaymentLciXmlOperation) document;

                // Error code "0" counts as success; any other code takes the error branch.
                if (response.getErrorCode().equals("0")) {
                    Session session = getSession();
                    // The movement list goes into the session even when it is null.
                    session.setLciMovementsList(response.getLciMovementList());
                    // Only the first movement of the list fills the operation fields used later by
                    // setProcessData.
                    // The parser gives no list for a reply without lisDetalle.
                    List<CardMovement> listM = response.getLciMovementList() != null
                            ? response.getLciMovementList().getMovements() : null;
                    if (listM != null && !listM.isEmpty()) {
                        descripcion = listM.get(0).getDescription();
                        // card is overwritten here, so the first setCard in setProcessData uses
                        // the movement's card id.
                        card = listM.get(0).getCardId();
                        fechaOperacion = listM.get(0).getFechaOperacion();
                        codigoOperacion = listM.get(0).getCodigoOperacion();
                        montoOperacion = listM.get(0).getMontoServicio();
                        lugarOperacion = listM.get(0).getLugarOperacion();
                        numAuto = listM.get(0).getNumAutorization();
                        fechaContrato = listM.get(0).getOperationDate();
                        tipoOperacion = listM.get(0).getDescription();
                        numMovimiento = listM.get(0).getNumMov();
                        numInteres = listM.get(0).getNumInteres();
                        numExtra = listM.get(0).getNumExt();
                        numEmision = listM.get(0).getNumEmision();
                        cuentaOrigen = listM.get(0).getCuentaOrigen();
                        tipoTarjeta = listM.get(0).getTipoLci();
                    }

                    // On success the inputs are shown and the message is hidden, which lets
                    // continueOperation go past its first check.
                    texto.setVisibility(View.VISIBLE);
                    mensaje.setVisibility(View.GONE);
                    button.setVisibility(View.VISIBLE);
                    fechaEditText.setVisibility(View.VISIBLE);
                    descriptionEditText.setVisibility(View.VISIBLE);
                    consumptionEditText.setVisibility(View.VISIBLE);
                } else {
                    // The message is kept so continueOperation can show it again while the message
                    // view is visible.
                    result = response.getErrorCodeMessage();
                    showErrorMessage("", result);
                    Mssg01Item.setData(mensaje, response.getErrorCodeMessage());
                    texto.setVisibility(View.GONE);
                    mensaje.setVisibility(View.VISIBLE);
                    button.setVisibility(View.GONE);
                    fechaEditText.setVisibility(View.GONE);
                    descriptionEditText.setVisibility(View.GONE);
                    consumptionEditText.setVisibility(View.GONE);
                }
            }
        }
    }


    public void continueOperation() {
        closeKeyboard();
        PaymentLciProcess process = getProcess();
        setProcessData(process);
        // The payment type is copied before the checks; the partial check may later change it to
        // 1.
        process.setTipoPago(amountCollapsibleUnit.getTipoPago());
        if (process != null) {
            // Commission is always zero, with a fixed currency label.
            process.setComission(0.0);
            process.setComissionCurrency("Bs.");
            // Set before validation, so the units close on the next resume or amount opening even
            // if a check below fails.
            closeCollapse = true;
            // Order of checks: a visible error message shows the stored result; a null line
            // description gives lci001; type 0 gives lci002; 1 and 2 go to the total and partial
            // checks; any other type does nothing.
            if (mensaje.getVisibility() == View.VISIBLE) {
                showErrorMessage(null, result);
            } else if (lineCollapsibleUnit.getDescription() != null) {
                if (amountCollapsibleUnit.getTipoPago() == 0) {
                    showErrorMessage(null, getString(R.string.lci002));
                } else if (amountCollapsibleUnit.getTipoPago() == 1) {
                    typeTotalPayment();
                } else if (amountCollapsibleUnit.getTipoPago() == 2) {
                    typePartialPayment(process);
                }
            } else {
                showErrorMessage(null, getString(R.string.lci001));
            }
        }
    }

    /**
     * Parses the consumption the same way as the initializer: "2.500,00" gives 2500.0, and a null
     * consumption gives 0.0. With a balance of 1000.0 the payment is rejected. A balance of 2500.0
     * or more goes on to confirmation and resets the type to 0.
     */
    public void typeTotalPayment() {
        Double consumo = 0.0;
        if (lineCollapsibleUnit.getConsumption() != null) {
            consumo = Double.valueOf(lineCollapsibleUnit.getConsumption().replace(".", "").replace(",", "."));
        }
        if (montoAccount == null && sourceCollapsibleUnit.getProduct() != null) {
            montoAccount = sourceCollapsibleUnit.getProduct().getAvailableBalance();
        }
        if (montoAccount == null || consumo > montoAccount) {
            showErrorMessage(null, getString(R.string.amount_greater_than_lci_payment));
        } else {
            invokeRetrievePaymentLciConfirmationOperation();
            amountCollapsibleUnit.setTipoPago(0);
        }
    }

    public void typePartialPayment(PaymentLciProcess process) {
        // The amount text must be non-null and neither "" nor "."; otherwise the user sees ct002.
        if (amountCollapsibleUnit.getAmountEditText().getProgrammaticText() != null) {
            if (!amountCollapsibleUnit.getAmountEditText().getProgrammaticText().equals("") && !amountCollapsibleUnit.getAmountEditText().getProgrammaticText().equals(".")) {
                String amountLinea = lineCollapsibleUnit.getConsumption().replace(".", "").replace(",", ".");
                Double monto = Double.valueOf(String.valueOf(amountCollapsibleUnit.getAmountEditText().getDecimal()).replace(",", "."));
                // Example with consumption "1.000,00" (1000.0): an amount of 400 is a partial
                // payment, 1000 is sent as a total payment (type 1), and 1200 gives ct033. Each
                // case assumes the balance covers the amount, because the balance check runs
                // first.
                Double consumo = Double.valueOf(amountLinea);
                if (montoAccount == null && sourceCollapsibleUnit.getProduct() != null) {
                    montoAccount = sourceCollapsibleUnit.getProduct().getAvailableBalance();
                }
                if (montoAccount == null || monto > montoAccount) {
                    showErrorMessage(null, getString(R.string.amount_greater_than_lci_payment));
                } else if (monto <= 0) {
                    // Zero or negative amounts are rejected after the balance check.
                    showErrorMessage(null, getString(R.string.ct030));
                } else if (consumo >= monto) {
                    if (consumo.equals(monto)) {
                        process.setTipoPago(1);
                    }
                    invokeRetrievePaymentLciConfirmationOperation();
                    amountCollapsibleUnit.setTipoPago(0);
                } else {
                    showErrorMessage(null, getString(R.string.ct033));
                }
            } else {
                showErrorMessage(null, getString(R.string.ct002));
            }
        } else {
            showErrorMessage(null, getString(R.string.ct002));
        }
    }


    /**
     * Navigation to the confirmation fragment happens right after the process is asked to start
     * confirmation, without waiting for a reply; tracing records step 1 with the session's origin.
     */
    public void invokeRetrievePaymentLciConfirmationOperation() {
        PaymentLciProcess process = getProcess();
        process.invokeRetrievePaymentLciConfirmationOperation();
        Session session = getSession();
        ToolsTracing.sendOperationStepAction(1, "paso1_origen:" + session.getOrigin(), "operaciones;operaciones:pagar linea credito");
        PaymentLciConfirmationFragment fragment = PaymentLciConfirmationFragment.newInstance(process.getId());
        navigateToFragment(fragment);
    }

    @Override
    public void onClick(View view) {
        // Only the accept button is handled; other clicks are ignored.
        if (view == acceptButton) {
            continueOperation();
        }
    }

    @Override
    public void onClosing() {
        // Closing the form is traced as an abort of the data step.
        traceUserInteraction("appStandaloneAbortTransferData");
    }

    @Override
    public void onContactListButtonClicked() {
        showContactListDialogFragment();
    }

    /**
     * A new dialog is built for each call, and the line unit handles both its selection and action
     * callbacks. Nothing is shown without a fragment manager.
     */
    private void showContactListDialogFragment() {
        FragmentManager manager = getFragmentManager();
        PaymentLciProcess process = getProcess();
        if (manager != null) {
            contactListDialogFragment = LciConsumeDialogFragment.newInstance(
                    false, true);

            contactListDialogFragment.setContactSelectedListener(lineCollapsibleUnit);
            contactListDialogFragment.setContactActionListener(lineCollapsibleUnit);
            contactListDialogFragment.setProcess(process);

            contactListDialogFragment.show(manager, LciConsumeDialogFragment.TAG);
        }
    }

    /**
     * Only shows the progress indicator; the next notification hides it.
     */
    public void onDeleteButtonClicked(Contact id) {
        showProgressIndicator();
    }

    /**
     * Sets the navigation flag that onOperationSetupCompleted later clears.
     */
    public void onEditButtonClicked(Contact id) {
        PaymentLciProcess process = getProcess();
        process.navigateToNextFragment(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On this result code the contacts dialog is rebuilt and shown again.
        if (resultCode == 1780) {
            // Refresh contacts list
            showContactListDialogFragment();
        }
    }
}
