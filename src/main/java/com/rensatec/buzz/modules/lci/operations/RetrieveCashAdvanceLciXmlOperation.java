/*
 * Builds the BM2504 XML request for a credit card's cash advance data and parses the reply into
 * two movement lists. A constructor stores the session id, the card number and, in the
 * six-argument form, an account and a flag; the client number comes from the session user. setup()
 * then picks a builder. createRequestNew sends the given account, and createRequest sends the IBAN
 * of the session's first bank account. Both builders fall back to the session's first Lci entry
 * when the card number is blank. processXmlResponse fills lciMovementList from "listraspaso"
 * entries and lciMovementListAdvance from "lisCuotas" entries, which callers then read through the
 * getters.
 */
package com.rensatec.buzz.modules.lci.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.CardMovementList;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.util.ArrayList;
import java.util.Date;

public class RetrieveCashAdvanceLciXmlOperation extends BaseXmlOperation {
    /**
     * Copied into notificationToPost by setup(), so it is the name under which this operation's
     * completion is posted.
     */
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveCashAdvanceLciXmlOperation";

    /**
     * Expected reply shape: a BM2504 root with scalar fields and a nested lisCuotas holding eight
     * installment slots, cuotasCero to cuotasSeptimo, which lciMovementListFromXMLAdvance reads.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            new ElementDescription[]{
                    new ElementDescription("BM2504", new ElementDescription[]{
                            new ElementDescription("codRespuesta"),
                            new ElementDescription("desRespuesta"),
                            new ElementDescription("numtarjeta"),
                            new ElementDescription("tipoTarjeta"),
                            new ElementDescription("numCuenta"),
                            new ElementDescription("interes"),
                            new ElementDescription("montoCuota"),
                            new ElementDescription("montoDis"),
                            new ElementDescription("fechaOperacion"),
                            new ElementDescription("numCuotas"),
                            new ElementDescription("fechaCuotas"),
                            new ElementDescription("codigo"),
                            new ElementDescription("tipOpera"),
                            new ElementDescription("concepto"),
                            new ElementDescription("numContrato"),

                            new ElementDescription("lisCuotas", new ElementDescription[]{
                                    new ElementDescription("cuotasCero"),
                                    new ElementDescription("cuotasPrimero"),
                                    new ElementDescription("cuotasSegundo"),
                                    new ElementDescription("cuotasTercero"),
                                    new ElementDescription("cuotasCuarto"),
                                    new ElementDescription("cuotasQuinto"),
                                    new ElementDescription("cuotasSexto"),
                                    new ElementDescription("cuotasSeptimo")
                            }),

                }),
            }
        );

    /**
     * When null or empty, both request builders send the session's first Lci entry instead.
     */
    protected String cardNumber;
    protected String numClient;
    /**
     * Assigned only by the six-argument constructor and read only by createRequestNew.
     */
    protected String account;
    protected String sessionId;
    /**
     * When true, setup() uses createRequestNew whatever the value of code.
     */
    protected boolean flag = false;
    /**
     * Stored and exposed through isInitialRequest(); the request builders do not read it.
     */
    private boolean initialRequest;
    /**
     * Only stored and returned through the getter and setter; nothing else in this class reads it.
     */
    private String position;

    private Lci.CardDetails lciDetails;

    /**
     * Stays null until processXmlResponse runs, and stays null afterwards if the reply has no
     * "listraspaso" entries.
     */
    private CardMovementList lciMovementList;

    /**
     * Stays null until processXmlResponse runs, and stays null afterwards if the reply has no
     * "lisCuotas" entries.
     */
    private CardMovementList lciMovementListAdvance;

    /**
     * Constructor with parameters
     * @param toolbox ToolBox
     * @param sessionId String
     * @param accountNumber String
     * @param cardNumber String
     * @param initialRequest boolean indicates if we are requesting information
     */
    public RetrieveCashAdvanceLciXmlOperation(ToolBox toolbox, String sessionId, String accountNumber, String cardNumber, boolean initialRequest) {
        // Passes the response declaration and the same BM2504 identifier that names the reply root
        // and the request's cod element.
        super(toolbox, RESPONSE_DECLARATION, "BM2504");
        Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();
        this.sessionId = sessionId;
        // The client number is taken from the session user rather than from a parameter, so a
        // session user must exist before construction.
        this.numClient = sessionUser.getClientNumber();

        this.cardNumber = cardNumber;
        this.initialRequest = initialRequest;
    }

    /**
     * Constructor that sends the given account instead of the first account's IBAN.
     *
     * @param toolbox        ToolBox
     * @param sessionId      String
     * @param accountNumber  String
     * @param cardNumber     String
     * @param initialRequest boolean indicates if we are requesting information
     * @param rotativo       forces the request with the given account
     */
    public RetrieveCashAdvanceLciXmlOperation(ToolBox toolbox, String sessionId, String accountNumber, String cardNumber, boolean initialRequest, boolean rotativo) {
        // Same initialisation as the five-argument constructor, but it also keeps the account and
        // the flag that steer setup() toward createRequestNew.
        super(toolbox, RESPONSE_DECLARATION, "BM2504");
        Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();
        this.sessionId = sessionId;
        this.numClient = sessionUser.getClientNumber();

        this.cardNumber = cardNumber;
        this.account = accountNumber;
        this.initialRequest = initialRequest;
        this.flag = rotativo;
    }

    public String getPosition() {
        return this.position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;

        // Choice of builder: with code empty, or with flag true, the request carries the caller's
        // account; only a non-empty code with flag false sends the first account's IBAN. For
        // example, code "" and flag false goes to createRequestNew, while code "X" and flag false
        // goes to createRequest.
        if (TextUtils.isEmpty(code) || flag) {
            this.request = createRequestNew(this.toolbox, this.code, this.sessionId, this.numClient, this.cardNumber, this.account);
        } else {
            this.request = createRequest(this.toolbox, this.code, this.sessionId, this.numClient, this.cardNumber);
        }
    }

    /**
     * Returns null when the toolbox, its application or the application context is missing;
     * setup() then stores that null as the request.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox mToolbox, final String code, final String sessionId, final String clientNumber, final String cardNumber) {
        XmlHttpClient.RequestInformation request = null;
        BuzzApplication application = null;
        Context context = null;

        if (mToolbox != null) {
            application = mToolbox.getApplication();
        }
        if (application != null) {
            context = application.getApplicationContext();
        }
        if (context != null) {
            Session session = mToolbox.getSession();
            // Assumes the session holds at least one bank account, since the first entry of the
            // list is taken without a size check.
            BankAccount firstAccount = session.getBankAccountList().getAccountList().get(0);
            String destinationIBAN = firstAccount.getIBAN();

            String cardNumberLci = "";
            // A blank card number falls back to String.valueOf of the session's first Lci object,
            // so the sent text is that object's string form, or "null" if the entry is null.
            if (cardNumber != null && !cardNumber.equals("")) {
                cardNumberLci = String.valueOf(cardNumber);
            } else {
                cardNumberLci = String.valueOf(session.getLciList().getLciAtPosition(0));
            }

            // The body root is "bbva". It carries the operation code, the card, the first
            // account's IBAN as the credit account, the client, a fixed user id and the session
            // id.
            String bodyContent = XmlHttpOperation.XmlRequestInformation.generateBody(
                    new Element("bbva", new Element[]{
                            new Element("cod").setText("BM2504"),
                            new Element("numTdc").setText(cardNumberLci),
                            new Element("cuentaAbonar").setText(destinationIBAN),//first checking account IBAN
                            new Element("numCliente").setText(clientNumber),
                            new Element("idUser").setText("adminf"),
                            new Element("idSesion").setText(sessionId)
                    })
            );

            request = new XmlHttpClient.XMLRequestInformation(bodyContent);
        }
        return request;
    }

    /**
     * Same steps and fallbacks as createRequest. The only difference is that cuentaAbonar carries
     * the accountNumber argument instead of the first account's IBAN.
     */
    private XmlHttpClient.RequestInformation createRequestNew(ToolBox mToolbox, final String code, final String sessionId, final String clientNumber, final String cardNumber, final String accountNumber) {
        XmlHttpClient.RequestInformation request = null;
        BuzzApplication application = null;
        Context context = null;
        if (mToolbox != null) {
            application = mToolbox.getApplication();
        }
        if (application != null) {
            context = application.getApplicationContext();
        }
        if (context != null) {
            Session session = mToolbox.getSession();
            BankAccount firstAccount = session.getBankAccountList().getAccountList().get(0);
            firstAccount.getIBAN();
            String cardNumberLci = "";
            if (cardNumber != null && !cardNumber.equals("")) {
                cardNumberLci = String.valueOf(cardNumber);
            } else {
                cardNumberLci = String.valueOf(session.getLciList().getLciAtPosition(0));
            }
            // Field order and the fixed idUser value match createRequest, so both request forms
            // differ only in cuentaAbonar.
            String bodyContent = XmlHttpOperation.XmlRequestInformation.generateBody(
                    new Element("bbva", new Element[]{
                            new Element("cod").setText("BM2504"),
                            new Element("numTdc").setText(cardNumberLci),
                            new Element("cuentaAbonar").setText(accountNumber),
                            new Element("numCliente").setText(clientNumber),
                            new Element("idUser").setText("adminf"),
                            new Element("idSesion").setText(sessionId)
                    })
            );
            request = new XmlHttpClient.XMLRequestInformation(bodyContent);
        }
        return request;
    }

    @Override
    public String getProcess() {
        return getString(R.string.term_investments);
    }

    @Override
    public boolean mustBeLoggedIn() {
        return false;
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }

    @Override
    public void processXmlResponse(Element response) {

        // Both parsers read the same reply element independently; each returns null when its
        // repeated element is absent, so either list may be null after a successful call.
        this.lciMovementList = lciMovementListFromXML(response);
        this.lciMovementListAdvance = lciMovementListFromXMLAdvance(response);
    }

    /**
     * Builds one CardMovement per "listraspaso" entry. It returns null, not an empty list, when
     * the reply is null or has no such entries.
     */
    private CardMovementList lciMovementListFromXML(Element response) {
        CardMovementList list = null;
        if (response != null) {
            int cuotasMovementLength = response.getElementCount("lisCuotas");
            int traspasoMovementLength = response.getElementCount("listraspaso");

            if (traspasoMovementLength > 0) {
                list = new CardMovementList();
                // Counter for positions, starting at the entry count so the pre-decrement yields
                // the last index first. For example, with 3 entries the positions are "2", "1" and
                // "0".
                long xx = traspasoMovementLength;
                for (int i = 0; i < traspasoMovementLength; i++) {
                    Element cardlistElement = response.getElement("listraspaso", i);

                    // Every child read below is expected in each entry; the code does no presence
                    // check before calling getText().
                    String cardNumber = cardlistElement.getElement("numtarjeta").getText();

                    // Fecha operacion
                    String fechaOperacionString = cardlistElement.getElement("fechaOperacion").getText();
                    // Dates arrive as text and are converted with Tools.parseVEDate; the contract
                    // date is converted the same way when the movement is built.
                    Date fechaOperacion = Tools.parseVEDate(fechaOperacionString);

                    String codigoOperacion = cardlistElement.getElement("codigoOperacion").getText();

                    // Monto operacion
                    String montoOperacionString = cardlistElement.getElement("montoOperacion").getText();
                    // The inherited getDouble turns the amount text into a Double for the
                    // movement.
                    Double montoOperacion = this.getDouble(montoOperacionString);

                    String lugarOperacion = cardlistElement.getElement("lugarOperacion").getText();
                    String numAuto = cardlistElement.getElement("numAuto").getText();

                    // Fecha de contrado
                    String fechaContrado = cardlistElement.getElement("fechaContrado").getText();

                    // Tipo de operacion
                    String tipoOperacion = cardlistElement.getElement("tipoOperacion").getText();
                    String numMovimiento = cardlistElement.getElement("numMoviento").getText();
                    String numExtra = cardlistElement.getElement("numExtra").getText();
                    String numEmision = cardlistElement.getElement("numEmision").getText();
                    String cuentaOrigen = cardlistElement.getElement("cuentaOrigen").getText();
                    String tipoTarjeta = cardlistElement.getElement("tipoTarjeta").getText();

                    CardMovement lciMovement = new CardMovement(cardNumber, fechaOperacion, codigoOperacion, montoOperacion,
                            lugarOperacion, numAuto, Tools.parseVEDate(fechaContrado), tipoOperacion, numMovimiento,
                            numExtra, numEmision, cuentaOrigen, tipoTarjeta, null, // payment and interest are not set
                            null, null);
                    // original order is the index in the response; position counts down to 0
                    lciMovement.setOriginalOrder(i);
                    // The position is stored as a string.
                    lciMovement.setPosition(String.valueOf(--xx));

                    list.addMovement(lciMovement);
                }
            }

        }
        return list;
    }

    /**
     * Builds one CardMovement per "lisCuotas" entry, each holding that entry's non-"0"
     * installments. It returns null when the reply is null or has no such entries.
     */
    private CardMovementList lciMovementListFromXMLAdvance(Element response) {
        CardMovementList listAdvance = null;
        if (response != null) {
            int cuotasMovementLength = response.getElementCount("lisCuotas");
            int traspasoMovementLength = response.getElementCount("listraspaso");
            if (cuotasMovementLength > 0) {
                listAdvance = new CardMovementList();
                for (int i = 0; i < cuotasMovementLength; i++) {
                    Element cardlistElement = response.getElement("lisCuotas", i);
                    // All eight slots are read before filtering, so each must be present in every
                    // entry.
                    String cuotasCero = cardlistElement.getElement("cuotasCero").getText();
                    String cuotasPrimero = cardlistElement.getElement("cuotasPrimero").getText();
                    String cuotasSegundo = cardlistElement.getElement("cuotasSegundo").getText();
                    String cuotasTercero = cardlistElement.getElement("cuotasTercero").getText();
                    String cuotasCuarto = cardlistElement.getElement("cuotasCuarto").getText();
                    String cuotasQuinto = cardlistElement.getElement("cuotasQuinto").getText();
                    String cuotasSexto = cardlistElement.getElement("cuotasSexto").getText();
                    String cuotasSeptimo = cardlistElement.getElement("cuotasSeptimo").getText();

                    // Creo un arreglo que me va a servir para guardar las cuotas
                    ArrayList<Lci> listCuota = new ArrayList<>();

                    // installments equal to "0" are skipped, last one first
                    if (!cuotasSeptimo.equals("0")) {
                        // Each installment becomes an Lci whose two constructor arguments are the
                        // same slot text.
                        Lci cuota = new Lci(cuotasSeptimo, cuotasSeptimo);
                        listCuota.add(cuota);
                    }
                    if (!cuotasSexto.equals("0")) {
                        Lci cuota = new Lci(cuotasSexto, cuotasSexto);
                        listCuota.add(cuota);
                    }
                    if (!cuotasQuinto.equals("0")) {
                        Lci cuota = new Lci(cuotasQuinto, cuotasQuinto);
                        listCuota.add(cuota);
                    }
                    if (!cuotasCuarto.equals("0")) {
                        Lci cuota = new Lci(cuotasCuarto, cuotasCuarto);
                        listCuota.add(cuota);
                    }
                    if (!cuotasTercero.equals("0")) {
                        Lci cuota = new Lci(cuotasTercero, cuotasTercero);
                        listCuota.add(cuota);
                    }
                    if (!cuotasSegundo.equals("0")) {
                        Lci cuota = new Lci(cuotasSegundo, cuotasSegundo);
                        listCuota.add(cuota);
                    }
                    if (!cuotasPrimero.equals("0")) {
                        Lci cuota = new Lci(cuotasPrimero, cuotasPrimero);
                        listCuota.add(cuota);
                    }
                    // Only the exact text "0" is skipped, so values such as "0.00" or "" are kept.
                    // For example, with cuotasCero "10", cuotasPrimero "20" and all other slots
                    // "0", the list becomes ["20", "10"].
                    if (!cuotasCero.equals("0")) {
                        Lci cuota = new Lci(cuotasCero, cuotasCero);
                        listCuota.add(cuota);
                    }

                    // The movement wraps the installment list as it stands, which is empty when
                    // all eight slots were "0".
                    CardMovement lciMovement = new CardMovement(listCuota);
                    listAdvance.addMovement(lciMovement);
                }
            }
        }
        return listAdvance;
    }

    @Override
    public Result getResult() {
        // Returns the result field kept by the base class; this operation does not set it itself.
        return this.result;
    }

    @Override
    public String getSuccessMessage() {
        return getString(R.string.operation_success);
    }

    @Override
    public void addAccessPasswordSecurity(String password) {
        // operation has no security
    }

    @Override
    public void addTransactionPasswordSecurity(String password) {
        // operation has no security
    }

    @Override
    public void addOtpSecurity(String otp) {
        // operation has no security
    }

    public String getSessionId() {
        return sessionId;
    }
    public String getCardNumber() {
        return cardNumber;
    }

    public String getNumClient() {
        return numClient;
    }


    public Lci.CardDetails getLciDetails() {
        return lciDetails;
    }

    public CardMovementList getLciMovementList() {
        return lciMovementList;
    }

    public CardMovementList getLciMovementListAdvance() {
        return lciMovementListAdvance;
    }

    /**
     * Access method to initialRequest
     * @return boolean
     */
    public boolean isInitialRequest() {
        return this.initialRequest;
    }

}
