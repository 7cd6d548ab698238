/*
 * Sends a BM1902 XML request that registers a frequent service, made up of a contract, a reference
 * and a service number, for the logged-in user, and turns the reply into a Result. The constructor
 * copies session identifiers from the toolbox, and setup() sets the notification id and builds the
 * request body from those values. The declared response shape is a BM1902 root holding
 * codRespuesta and desRespuesta. processXmlResponse stores desRespuesta in desResult.
 * processResponse lets the base class handle the reply first and replaces the result with a
 * success result only when the error code is "0".
 */
package com.rensatec.buzz.modules.frequents.operations;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

public class CreateCantvFrequentXmlOperation extends BaseXmlOperation {
    /**
     * Assigned to notificationToPost in setup, so listeners can tell this operation's completion
     * apart.
     */
    public static String OPERATION_ID = "BBVA.Buzz.CreateCantvFrequentXmlOperation";

    protected String sessionId;
    private String idSesion;
    private String numCard;
    private String clientNumber;
    private String idUser;
    private String contractNumber;

    private String reference;
    private String serviceNumber;

    protected String cardNumber;
    protected String accountType;

    protected String desResult;

    /**
     * The reply must match this shape: root BM1902 with codRespuesta and desRespuesta children,
     * the same code passed to the superclass.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] {
            new ElementDescription("BM1902", new ElementDescription[] {
                    new ElementDescription("codRespuesta"), new ElementDescription("desRespuesta")
            })
    });

    /**
     * Session values are read once here, so the request uses the session as it was at
     * construction; the session and its user must be non-null.
     */
    public CreateCantvFrequentXmlOperation(final ToolBox toolbox, final String contractNumber, final String reference,
                                           final String serviceNumber) {
        super(toolbox, RESPONSE_DECLARATION, "BM1902");

        Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();
        idSesion = sessionUser.getHostSessionId();
        numCard = sessionUser.getCardNumber();
        clientNumber = sessionUser.getClientNumber();
        idUser = session.getLastLoggedCustomerId();
        this.contractNumber = contractNumber;
        this.reference = reference;
        this.serviceNumber = serviceNumber;
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        request = createRequest(toolbox);
    }

    /**
     * Returns null when the toolbox, application or context is missing, which leaves request null.
     * The cod element uses the inherited code field. Beneficiary name and email are always sent as
     * empty strings.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {

        XmlHttpClient.RequestInformation request = null;
        BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        Context context = application != null ? application.getApplicationContext() : null;
        if (context != null) {
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva", new Element[] {
                    new Element("cod").setText(code),
                    new Element("idSesion").setText(idSesion),
                    new Element("numTarjeta").setText(numCard),
                    new Element("numCliente").setText(clientNumber),
                    new Element("idUser").setText(idUser),
                    new Element("cuentaContrato").setText(contractNumber),
                    new Element("referencia").setText(reference),
                    new Element("numServicio").setText(serviceNumber),
                    new Element("nomBeneficiario").setText(""),
                    new Element("correoBeneficiario").setText("")
            }));

            request = new XmlHttpClient.XMLRequestInformation(body);

        }

        return request;
    }

    @Override
    public void processXmlResponse(Element response) {
        parseResult(response);
    }

    /**
     * Assumes the reply has a desRespuesta element. The text is stored in desResult and also
     * returned.
     */
    public String parseResult(final Element response) {

        desResult = response.getElement("desRespuesta").getText();
        return desResult;

    }

    @Override
    public String getProcess() {
        return getString(R.string.create_frequent_cantv);
    }

    @Override
    public boolean mustBeLoggedIn() {
        return true;

    }

    /**
     * Both security hooks are empty, so no password data is added to this request.
     */
    @Override
    public void addAccessPasswordSecurity(final String accessKey) {
    }

    @Override
    public void addTransactionPasswordSecurity(final String operationKey) {
    }

    /**
     * Always reports method 0.
     */
    @Override
    public int getBbvaMethod() {
        return 0;
    }

    @Override
    public boolean isCancelled () {
        return false;
    }

    @Override
    public Result getResult () {
        return result;
    }

    /**
     * The base processing runs first and sets errorCode. Only "0" rebuilds the result with the
     * success message as its fourth argument; any other code keeps the result the base class
     * built.
     */
    @Override
    protected void processResponse () {
        super.processResponse();
        if (errorCode.equals("0")) {
            String infoAccount = getSuccessMessage();
            Result.ResultCode code = Result.resultCodeForString("ok");
            result = new Result(code, null, null, infoAccount, 6, -1);
        }
    }

    @Override
    public String getSuccessMessage() {
        return getString(R.string.create_frequent_sucess);
    }
}
