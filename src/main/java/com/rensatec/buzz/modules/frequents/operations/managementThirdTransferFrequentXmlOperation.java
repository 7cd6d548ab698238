/*
 * Sends a BM1935 request for a frequent third-party transfer beneficiary of the logged-in customer
 * and turns the reply into a Result. The opcion value picks among create, update and delete
 * success messages. The constructor copies session identifiers and the beneficiary fields, and
 * setup then sets the notification name and builds the XML body from them. The reply is parsed
 * against RESPONSE_DECLARATION, and processXmlResponse keeps the desRespuesta text. When errorCode
 * is "0", processResponse replaces the result with an ok Result that carries the message chosen by
 * opcion.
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

public class managementThirdTransferFrequentXmlOperation extends BaseXmlOperation {
    protected String sessionId;
    /**
     * Assigned to notificationToPost in setup; being public and static, other code can refer to
     * the same name without an instance.
     */
    public static String OPERATION_ID = "BBVA.Buzz.managementThirdTransferFrequentXmlOperation";

    /**
     * Expected reply shape: one BM1935 element holding codRespuesta and desRespuesta, of which
     * only desRespuesta is read by this class.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[]{
            new ElementDescription("BM1935", new ElementDescription[]{
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta")})});

    protected String desResult;
    protected String accountType;
    protected String cardNumber;
    private String idSesion;
    private String numCard;
    private String clientNumber;
    private String idUser;
    private String contractNumber;
    private String reference;
    private String email;
    private String beneficiary;
    private String currency;
    private String opcion;

    /**
     * Session values are read here at construction, so the request carries the session state of
     * this moment rather than of setup time. The session and its session user must be non-null,
     * since their getters are called directly.
     */
    public managementThirdTransferFrequentXmlOperation(ToolBox toolbox, String contractNumber, String reference, String email, String beneficiary, String currency, String opcion) {
        super(toolbox, RESPONSE_DECLARATION, "BM1935");
        Session session = toolbox.getSession();
        SessionUser logginUserInfo = session.getSessionUser();
        this.idSesion = logginUserInfo.getHostSessionId();
        this.numCard = logginUserInfo.getCardNumber();
        this.clientNumber = logginUserInfo.getClientNumber();
        this.idUser = session.getLastLoggedCustomerId();
        this.contractNumber = contractNumber;
        this.reference = reference;
        this.email = email;
        this.beneficiary = beneficiary;
        this.currency = currency;
        this.opcion = opcion;
    }

    @Override
    public void setup() {
        super.setup();
        this.notificationToPost = OPERATION_ID;
        // Built after super.setup(), from fields the constructor already filled.
        this.request = createRequest(toolbox);
    }

    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
        // Returns null when the toolbox, its application or the application context is missing; in
        // that case no body is built and request stays null.
        BuzzApplication app = toolbox != null ? toolbox.getApplication() : null;
        Context ctx = app != null ? app.getApplicationContext() : null;

        XmlHttpClient.RequestInformation request = null;
        if (ctx != null) {
            // Each child tag carries one field. code is an inherited value, and idSesion and
            // numCliente come from the session user.
            Element bodyXml = new Element("bbva", new Element[]{
                    new Element("cod").setText(code),
                    new Element("idSesion").setText(idSesion),
                    new Element("numCliente").setText(clientNumber),
                    new Element("idUser").setText(idUser),
                    new Element("cuentaContrato").setText(contractNumber),
                    new Element("alias").setText(reference),
                    new Element("correoBeneficiario").setText(email),
                    new Element("desBeneficiario").setText(beneficiary),
                    new Element("moneda").setText(currency),
                    new Element("opcion").setText(opcion)
            });

            // The element tree is serialized to a string and wrapped as an XML request body.
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(bodyXml);
            request = new XmlHttpClient.XMLRequestInformation(body);
        }
        return request;
    }

    @Override
    public void processXmlResponse(Element response) {
        // The value returned by parseResult is dropped here; desResult keeps it for later reads.
        parseResult(response);
    }

    /**
     * Reads the desRespuesta child of the given element and caches its text in desResult. The
     * element passed in is expected to contain that child.
     */
    public String parseResult(Element response) {
        desResult = response.getElement("desRespuesta").getText();
        return desResult;
    }

    @Override
    public String getProcess() {
        return getString(R.string.create_frequent_third_transfer);
    }

    @Override
    public boolean mustBeLoggedIn() {
        return true;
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
        // opcion must not be null, because a switch on a null String throws NullPointerException.
        // For example, "3" gives the delete message, while any unlisted value such as "4" falls
        // through to the update message, the same as "2".
        switch (opcion) {
            case "1":
                return getString(R.string.create_frequent_sucess);
            case "2":
                return getString(R.string.update_frequent_sucess);
            case "3":
                return getString(R.string.delete_frequent_sucess);
        }
        return getString(R.string.update_frequent_sucess);
    }

    @Override
    public void addAccessPasswordSecurity(String accessKey) {
        //No need definition
    }

    @Override
    public void addTransactionPasswordSecurity(String operationKey) {
        //No need definition
    }

    @Override
    public boolean isCancelled() {
        /** Overridden method */
        return false;
    }

    @Override
    protected void processResponse() {
        // Base handling runs first, so when errorCode is "0" the ok Result built below overwrites
        // result. For any other code, result is left as the base handling set it.
        super.processResponse();
        if (this.errorCode.equals("0")) {
            String description = getSuccessMessage();
            Result.ResultCode code = Result.resultCodeForString("ok");
            // The description comes from getSuccessMessage, so its text depends on opcion.
            result = new Result(code, null, null, description, Integer.valueOf(6), Integer.valueOf(-1));
        }
    }
}
