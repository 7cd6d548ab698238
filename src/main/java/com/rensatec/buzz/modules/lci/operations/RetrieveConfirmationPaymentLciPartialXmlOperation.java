/*
 * Sends the BM2511 request that confirms a partial payment on a credit card and turns the reply
 * into a Result and, when present, a CardMovement. The constructor gathers the host session id,
 * the client number and the identity card index and number from the session user, and the holder
 * name from the last logged customer information. It adds the caller's card, account, amounts,
 * movement numbers, interest and special key. setup() builds the request only when the inherited
 * code is non-empty, and createRequest rewrites decimal dots in the amounts as commas.
 * processUnsupportedContent reparses any content type as XML, processXmlResponse reads the
 * available amounts, and processResponse sets an "ok" Result when errorCode is "0".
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
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.io.IOException;
import java.io.InputStream;

public class RetrieveConfirmationPaymentLciPartialXmlOperation extends BaseXmlOperation {

    /**
     * Copied into notificationToPost by setup(), so it names the notification posted when this
     * operation completes.
     */
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveConfirmationPaymentLciTotalXmlOperation";
    private static final String TAG = "RetrieveConfirmationPaymentLciTotalXmlOperation";

    public String getIdSesion() {
        return idSesion;
    }

    private String idSesion;
    private String numCard;
    private String numClient;
    private String idUser;

    public String getNumCard() {
        return numCard;
    }

    public String getNumClient() {
        return numClient;
    }

    public String getIdUser() {
        return idUser;
    }

    public String getDestinationAccount() {
        return destinationAccount;
    }

    public CardMovement getLciPaymentConsumption() {
        return lciPaymentConsumption;
    }

    private String destinationAccount;
    private String nombreTitular;
    private String inCedula;
    private String cedula;
    /**
     * Kept exactly as passed in; the dot-to-comma conversion happens only when the request body is
     * built, so this field keeps the original text.
     */
    private String montoSolicitado;
    private String montoParcial;
    private String numMov;
    private String numExt;
    private String interes;

    /**
     * Sent as the claveEspecial element of the request body.
     */
    private String specialKey;

    /**
     * Null until a reply containing "montoDisponible" has been processed.
     */
    private CardMovement lciPaymentConsumption;

    /**
     * The declared reply holds only codRespuesta and desRespuesta under a BM2511 root.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            new ElementDescription[]{
                    new ElementDescription(
                            "BM2511",
                            new ElementDescription[]{
                                    new ElementDescription("codRespuesta"),
                                    new ElementDescription("desRespuesta")
                            }
                    )
            });


    public RetrieveConfirmationPaymentLciPartialXmlOperation(ToolBox toolbox, String numCard, String nCuenta,
                                                             String montoSolicitado, String monto,
                                                             String numMov, String numExt,
                                                             String interes, String specialKey) {
        super(toolbox, RESPONSE_DECLARATION, "BM2511");
        Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();
        // Requires both a session user and a last logged customer record; the holder name is read
        // from the latter.
        CustomerInformation customerInformation = session.getLastLoggedCustomerInformation();

        // The session id is the host session id of the session user, not a caller argument.
        this.idSesion = sessionUser.getHostSessionId();
        this.numClient = sessionUser.getClientNumber();
        this.numCard = numCard;
        this.destinationAccount = nCuenta;
        this.nombreTitular = customerInformation.getName();
        this.inCedula = sessionUser.getIndCedula();
        this.cedula = sessionUser.getNumCedula();
        this.montoSolicitado = montoSolicitado;
        this.montoParcial = monto;
        this.numMov = numMov;
        this.numExt = numExt;
        this.interes = interes;
        this.specialKey = specialKey;
    }

    @Override
    public boolean mustBeLoggedIn() {
        return false;
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        // When code is empty, setup() assigns no request here, so the request keeps whatever the
        // base setup left.
        if (!TextUtils.isEmpty(code)) {

            request = createRequest(this.toolbox, this.idSesion, this.numClient, this.numCard, this.destinationAccount, this.nombreTitular,
                    this.inCedula, this.cedula, this.montoSolicitado, this.montoParcial, this.numMov, this.numExt, this.interes, this.specialKey);
        }
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }

    @Override
    public Result getResult() {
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

    @Override
    public String getProcess() {
        return getString(R.string.client_information);
    }

    @Override
    protected void processXmlResponse(Element response) {
        lciPaymentConsumption = lciPaymentConsumptionListFromXML(response);

    }

    private CardMovement lciPaymentConsumptionListFromXML(Element response) {
        CardMovement lciPayment = null;

        // "montoDisponible" acts as the gate: when it is present, "montoCuotas" and "interes" are
        // read too and must also exist.
        int cont = response.getElementCount("montoDisponible");

        if (cont > 0) {
            // Tools.decimalFromElement converts each amount element to a Double.
            Double montoDip = Tools.decimalFromElement(response.getElement("montoDisponible"));
            Double montoCuotas = Tools.decimalFromElement(response.getElement("montoCuotas"));
            String interes = response.getElement("interes").getText();

            // The available amount, the installment amount and the interest text fill this
            // CardMovement; its second argument is left null.
            lciPayment = new CardMovement(montoDip, null,montoCuotas,interes);
        }
        return lciPayment;
    }

    /**
     * Returns null when the toolbox, application or context is missing, and setup() stores that
     * null as the request.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, final String idSesion,
                                                           final String numClient, final String numCard,
                                                           final String destinationAccount, final String nombreTitular,
                                                           final String inCedula, final String cedula,
                                                           final String montoSolicitado, final String montoParcial,
                                                           final String numMov, final String numExt, final String interes, final String specialKey) {

        XmlHttpClient.RequestInformation request = null;

        BuzzApplication application = null;

        Context context = null;

        if (toolbox != null) {
            application = toolbox.getApplication();
        }

        if (application != null) {
            context = application.getApplicationContext();
        }

        if (context != null) {
            final String DOT = ".";
            final String COMMA = ",";
            // The amounts start as the raw values, so a null amount is sent as null and is not
            // converted.
            String montoSolicitadoFa = montoSolicitado;
            String montoParcialFa = montoParcial;

            // amounts are sent with a decimal comma
            if(montoSolicitado != null ){
                // String.replace changes every dot, not just the last one. For example, "1500.50"
                // becomes "1500,50" and "1.500.50" becomes "1,500,50".
                montoSolicitadoFa = montoSolicitado.replace(DOT,COMMA);
            }

            if(montoParcial != null ){
                montoParcialFa = montoParcial.replace(DOT,COMMA);
            }

            // The body root is "bbva". The converted amounts go in montoSolicitado and
            // montoParcial, alongside the identity fields, the movement and extract numbers, the
            // interest, a fixed idUser and the special key.
            String bodyContent = XmlHttpOperation.XmlRequestInformation.generateBody(
                    new Element("bbva", new Element[]{
                            new Element("cod").setText("BM2511"),
                            new Element("idSesion").setText(idSesion),
                            new Element("numCliente").setText(numClient),
                            new Element("numTdc").setText(numCard),
                            new Element("numCuenta").setText(destinationAccount),
                            new Element("titular").setText(nombreTitular),
                            new Element("indiceCedula").setText(inCedula),
                            new Element("cedula").setText(cedula),
                            new Element("montoSolicitado").setText(montoSolicitadoFa),
                            new Element("montoParcial").setText(montoParcialFa),
                            new Element("numMov").setText(numMov),
                            new Element("numExt").setText(numExt),
                            new Element("interes").setText(interes),
                            new Element("idUser").setText("adminf"),
                            new Element("claveEspecial").setText(specialKey)
                    })
            );
            request = new XmlHttpClient.XMLRequestInformation(bodyContent);
        }
        return request;
    }

    /**
     * The stream is handed to the parser as "text/xml" whatever content type arrived, so a reply
     * with another content type is still parsed as XML.
     */
    @Override
    public byte[] processUnsupportedContent(InputStream input_stream, String content_type, String content_encoding) throws IOException {

        byte[] handledBinaryContent = null;
        DocumentParserResponse parserResponse = getResponse();

        if (parserResponse != null) {
            try {
                // An IOException during parsing sets hasError and returns null; a missing parser
                // response also returns null, without setting the flag.
                handledBinaryContent = parserResponse.processContent(input_stream, "text/xml", content_encoding);
            } catch (IOException ioexception) {
                this.hasError = true;
            }
        }
        return handledBinaryContent;
    }

    @Override
    protected void processResponse() {
        // The base processing runs first. Only when errorCode equals "0" is its result replaced
        // with an "ok" Result carrying the success message; otherwise the base result stays.
        super.processResponse();
        if (errorCode.equals("0")) {
            String mySuccessMessage = getSuccessMessage();
            Result.ResultCode myResultCode = Result.resultCodeForString("ok");
            result = new Result(myResultCode, null, null, mySuccessMessage, 6, -1);
        }
    }
}
