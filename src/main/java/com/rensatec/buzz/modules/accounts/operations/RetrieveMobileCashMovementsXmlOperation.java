/*
 * Asks the host for the mobile cash orders of the logged-in client within a date range and keeps
 * only the orders that belong to one account. The constructor takes the host session id, client
 * number and card number from the session user; setup() then wraps them with the two dates in an
 * XML body. When the reply arrives, processXmlResponse() walks each lisOrdenes element. It fills
 * two collections in step: a BankAccountMovementList for display and a list of
 * MobileCashDetailsMovement with the raw order data. The account itself is never sent to the host;
 * it is only used to filter the reply.
 */
package com.rensatec.buzz.modules.accounts.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.BankAccountMovementList;
import com.rensatec.buzz.model.MobileCashDetailsMovement;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RetrieveMobileCashMovementsXmlOperation extends BaseXmlOperation {

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveMobileCashMovementsXmlOperation"; //$NON-NLS-1$

    /** The response XML format. */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] {
    // BM2202
            new ElementDescription("BM2202", new ElementDescription[] {
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
             // lisOrdenes
                    new ElementDescription("lisOrdenes", new ElementDescription[] {
                            new ElementDescription("nroCedBene"),
                            new ElementDescription("numCliente"),
                            new ElementDescription("nroCuenta"),
                            new ElementDescription("descripcion"),
                            new ElementDescription("estatus"),
                            new ElementDescription("fechaOpe"),
                            new ElementDescription("montoOpe"),
                            new ElementDescription("nroOrden"),
                            new ElementDescription("tarjeta"),
                            new ElementDescription("telBenefi") }) })
    });

    /** The account list movement. */
    private BankAccountMovementList accountMovementList;

    /** The list mobileCashDetailsMovements */
    List<MobileCashDetailsMovement> mobileCashDetailsMovementList = new ArrayList<MobileCashDetailsMovement>();

    /** The parameters. */
    private String idSesion;
    /**
     * These values are captured when the operation is built and only read in setup() and while
     * parsing.
     */
    private String numClient;
    private String numCard;
    private Date initialDate;
    private Date endDate;
    private String account;

    /**
     * Creates a new XML operation used to retrieve the list of mobile cash
     * movements provided by the HOST system.
     *
     * @param toolbox the toolbox
     * @param fromDate the initial date
     * @param toDate the end date
     * @param account the account
     */
    public RetrieveMobileCashMovementsXmlOperation(ToolBox toolbox, Date fromDate, Date toDate, String account) {
        // The response description and the root element name are handed to the base class, which
        // uses them to parse the reply before calling processXmlResponse().
        super(toolbox, RESPONSE_DECLARATION, "BM2202");

        // The toolbox must have a session with a user; the ids are copied now, so later changes to
        // the session user do not reach this operation.
        Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();

        idSesion = sessionUser.getHostSessionId();
        numClient = sessionUser.getClientNumber();
        numCard = sessionUser.getCardNumber();
        this.initialDate = fromDate;
        this.endDate = toDate;
        this.account = account;
    }

    /**
     * Creates a search operation with the given parameters.
     *
     * @param toolbox the toolbox
     * @param FromDate the initial date
     * @param toDate the end date
     * @param account the account
     * @return the xml search movements operation
     */
    public static RetrieveMobileCashMovementsXmlOperation newInstanceForFirstPagedSearchOperation(ToolBox toolbox,
            Date FromDate,
            Date toDate,
            String account) {
        // Only delegates to the constructor; no paging state is kept, so every instance starts a
        // new search.
        return new RetrieveMobileCashMovementsXmlOperation(toolbox, FromDate, toDate, account);
    }

    @Override
    public void setup() {
        super.setup();

        notificationToPost = OPERATION_ID;
        
        // The request is only built when code is non-empty; otherwise request keeps whatever the
        // base setup gave it.
        if (!TextUtils.isEmpty(code)) {
            request = createRequest(toolbox, code, idSesion, numClient, numCard, initialDate, endDate);
        }

    }

    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox,
            String code,
            String idSesion,
            String numClient,
            String numCard,
            Date initialDate,
            Date endDate) {

        XmlHttpClient.RequestInformation request = null;
        // A missing toolbox, application or context makes this method return null, so no request
        // body is produced.
        BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        Context context = application != null ? application.getApplicationContext() : null;

        if (context != null) {
            final Element fechaInicio = new Element("fechaIni");
            // Both dates are written as year, month and day separated by dashes, using the given
            // pattern.
            fechaInicio.setDateUsingParser(initialDate, "yyyy-MM-dd");
            final Element fechaFinal = new Element("fechaFin");
            fechaFinal.setDateUsingParser(endDate, "yyyy-MM-dd");

            // The children are written in this order under a bbva root; the account is not part of
            // the body.
            final Element bodyRoot = new Element("bbva", new Element[] {
            // cod
                    new Element("cod").setText(code),
            // idSesion
                    new Element("idSesion").setText(idSesion),
            // numCliente
                    new Element("numCliente").setText(numClient),
            // numTarjeta
                    new Element("numTarjeta").setText(numCard),
            // fechaIni
                    fechaInicio,
            // fechaFin
                    fechaFinal });

            final String content = XmlHttpOperation.XmlRequestInformation.generateBody(bodyRoot);
            request = new XmlHttpClient.XMLRequestInformation(content);
        }

        return request;
    }

    @Override
    public String getProcess() {
        return getString(R.string.payment_movilnet);
    }

    @Override
    protected void processXmlResponse(Element response) {
        // Replaces the movement list on each call, while the details list keeps the orders added
        // by earlier calls.
        accountMovementList = accountMovementListFromXml(response);
    }

    /**
     * Creates a new account movement list using the XML response.
     *
     * @param response the root node of the XML response
     * @return the account movement list
     */
    private BankAccountMovementList accountMovementListFromXml(Element response) {

        BankAccountMovementList accountMovementList = null;
        // The account must be at least 20 characters long, or substring throws; for a 20-character
        // account this is its last 10 characters, which is compared with each order's nroCuenta.
        String accountEnd = account.substring(10, 20);
        if (response != null) {
            // With no lisOrdenes element the method returns null, not an empty list.
            final int listOrderLength = response.getElementCount("lisOrdenes");
            if (listOrderLength > 0) {

                // Add movements.
                accountMovementList = new BankAccountMovementList();

                for (int i = 0; i < listOrderLength; i++) {
                    final Element bankAccountlistElement = response.getElement("lisOrdenes", i);

                    // get identification of the beneficiary
                    String identificationBeneficiory = bankAccountlistElement.getElement("nroCedBene")
                            .getText();
                    // get numCliente
                    String numClient = bankAccountlistElement.getElement("numCliente").getText();
                    // get nroCuenta
                    String accountNumber = bankAccountlistElement.getElement("nroCuenta").getText();
                    // get descripcion
                    String description = bankAccountlistElement.getElement("descripcion").getText();
                    // get estatus
                    String status = bankAccountlistElement.getElement("estatus").getText();
                    // get fechaOpe
                    String fechaOpe = bankAccountlistElement.getElement("fechaOpe").getText();
                    // The current time is used when fechaOpe is empty; otherwise the three
                    // dash-separated parts are reversed, so A-B-C is parsed as C-B-A, and fewer
                    // than three parts throws.
                    Date movementDate = new Date();
                    if (!TextUtils.isEmpty(fechaOpe)) {
                        String[] fo = fechaOpe.split("-");
                        movementDate = Tools.parseVEDate(fo[2] + "-" + fo[1] + "-" + fo[0]);
                    }
                    // get montoOpe
                    Double amount = bankAccountlistElement.getElement("montoOpe").getDoubleLatin();
                    // get tarjeta
                    String numberCard = bankAccountlistElement.getElement("tarjeta").getText();
                    // get telBenefi
                    String phoneBeneficiary = bankAccountlistElement.getElement("telBenefi").getText();
                    // get nroOrden
                    int numberOrd = bankAccountlistElement.getElement("nroOrden").getInteger();

                    // Orders for other accounts are read but dropped, so neither collection
                    // receives them.
                    if (accountNumber.equals(accountEnd)) {
                        // The movement has a fixed family, type and currency; description fills
                        // both text fields and status is passed twice, as the constructor receives
                        // them.
                        final BankAccountMovement accountMovement = new BankAccountMovement(accountNumber,
                                status,
                                BankAccountMovement.BankAccountMovementFamily.PROVINCIAL_TRANSFER,
                                BankAccountMovement.BankAccountMovementType.OTROS,
                                description,
                                description,
                                movementDate,
                                "Bs.",
                                amount,
                                null,
                                numberOrd,
                                status,
                                phoneBeneficiary,
                                identificationBeneficiory,
                                false);

                        accountMovementList.addMovement(accountMovement);

                        // The amount is stored as text through toString(), so an order whose
                        // montoOpe reads as null would throw here.
                        MobileCashDetailsMovement mobileCashDetailsMovement = new MobileCashDetailsMovement(
                                identificationBeneficiory,
                                numClient,
                                accountNumber,
                                description,
                                status,
                                movementDate,
                                amount.toString(),
                                numberOrd,
                                numberCard,
                                phoneBeneficiary);
                        // This list is created once with the operation and only appended to, so it
                        // grows if responses are processed more than once.
                        mobileCashDetailsMovementList.add(mobileCashDetailsMovement);
                    }
                }
            }
        }

        return accountMovementList;
    }

    @Override
    public boolean mustBeLoggedIn() {
        // The operation is only allowed for a logged-in user, which the constructor relies on to
        // read the session user.
        return true;
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }

    @Override
    public Result getResult() {
        // Returns the inherited result field as is.
        return result;
    }

    /**
     * Gets the account movement list.
     *
     * @return the accountMovementList
     */
    public BankAccountMovementList getAccountMovementList() {
        // Null until a reply is processed, and also null when the reply held no orders.
        return accountMovementList;
    }

    /**
     * @return the mobileCashDetailsMovementList
     */
    public List<MobileCashDetailsMovement> getMobileCashDetailsMovementList() {
        // Never null, but empty until a reply with matching orders has been processed.
        return mobileCashDetailsMovementList;
    }

}
