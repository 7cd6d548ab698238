/*
 * Sends a donation request as XML and turns the server's reply into a Result. The constructor
 * stores the request values and the operation code, and setup builds the XML body from them only
 * when that code is non-empty. When the reply arrives, processXmlResponse stores the text of
 * desRespuesta in desResult. processResponse then builds a success Result, but only when the
 * inherited errorCode equals "0". The operation does not require a logged-in user, because the
 * session id and user data travel inside the body.
 */
package com.rensatec.buzz.modules.transfers.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

public class CreateFeYAlegriaContributionsXmlOperation extends BaseXmlOperation {

    //region Constant
    public static String OPERATION_ID = "BBVA.Buzz.CreateFeYAlegriaContributionsXmlOperation";
    /**
     * Expected reply shape: a BM1704 root element holding codRespuesta and desRespuesta. The same
     * "BM1704" tag is passed to the superclass in the constructor.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            new ElementDescription[] {
                    new ElementDescription("BM1704", new ElementDescription[] {
                            new ElementDescription("codRespuesta"),
                            new ElementDescription("desRespuesta"),
                    })
            }
    );
    //endregion

    //region Fields
    protected String sessionId;
    protected String cardNumber;
    protected String accountDebit;
    protected String amount;
    protected String specialKey;
    protected String numberClient;
    protected String idUser;
    /**
     * Holds the reply's description text. It stays null until parseResult runs on a received
     * reply.
     */
    protected String desResult;
    //endregion

    //region Constructor
    public CreateFeYAlegriaContributionsXmlOperation(ToolBox toolbox, String code,
                                                     String sessionId,String cardNumber,
                                                     String accountDebit, String amount,
                                                     String specialKey,String numberClient,
                                                     String idUser) {
        // The operation code goes into the inherited code field after super runs. setup reads that
        // field to decide whether any request is built.
        super(toolbox, RESPONSE_DECLARATION, "BM1704");
        this.code = code;
        this.sessionId = sessionId;
        this.cardNumber = cardNumber;
        this.accountDebit = accountDebit;
        this.amount = amount;
        this.specialKey = specialKey;
        this.numberClient = numberClient;
        this.idUser = idUser;
    }
    //endregion

    //region Implemented
    @Override
    public void setup() {
        super.setup();
        this.notificationToPost = OPERATION_ID;
        // With a null or empty code, setup leaves the request field as it is and never calls
        // createRequest.
        if(!TextUtils.isEmpty(this.code ))
        this.request = createRequest(this.toolbox,
                this.code,this.sessionId,this.cardNumber,
                this.accountDebit,this.amount,this.specialKey,this.numberClient,
                this.idUser);
    }

    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox,
                                                           String code, String sessionId,String cardNumber,
                                                           String accountDebit, String amount,
                                                           String specialKey,String numberClient,
                                                           String idUser) {
        // The method returns null when toolbox, its application or the application context is
        // null. The context is only checked, never used to build the body.
        XmlHttpClient.RequestInformation request = null;
        BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        Context context = application != null ? application.getApplicationContext() : null;
        if (context != null) {

            // Each parameter becomes one child of a bbva element, in this order: cod, idSesion,
            // numTarjeta, numCuentaDebitar, monto, claveEspecial, numCliente, idUser. amount is
            // already a String, so it is sent exactly as the caller formatted it.
            String xmlBody = XmlHttpOperation.XmlRequestInformation.generateBody(
                    new Element("bbva", new Element[]{
                            new Element("cod").setText(code),
                            new Element("idSesion").setText(sessionId),
                            new Element("numTarjeta").setText(cardNumber),
                            new Element("numCuentaDebitar").setText(accountDebit),
                            new Element("monto").setText(amount),
                            new Element("claveEspecial").setText(specialKey),
                            new Element("numCliente").setText(numberClient),
                            new Element("idUser").setText(idUser)
                    })
            );
            request = new XmlHttpClient.XMLRequestInformation(xmlBody);

        }
        return request;
    }

    @Override
    public void processXmlResponse(Element rootElement) {
        // The String that parseResult returns is discarded here. What remains afterwards is the
        // desResult field.
        parseResult(rootElement);
    }

    public String parseResult(Element rootElement) {
        // The element is looked up by name on the root passed in. Its text is both stored in
        // desResult and returned, so callers can read it either way.
        Element desResultElement = rootElement.getElement("desRespuesta");
        desResult = desResultElement.getText();
        return desResult;
    }
    //endregion



    //region Overrides
    @Override
    public String getProcess() {
        return getString(R.string.donation_fe_y_alegria);
    }

    @Override
    public boolean mustBeLoggedIn() {
        // No login is required, since the caller supplies the session id and client identifiers
        // directly.
        return false;
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }
    //endregion



    //region Getters and Setters
    @Override
    public Result getResult() {
        return result;
    }

    @Override
    public String getSuccessMessage() {
        return getString(R.string.operation_success);
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getAccountDebit() {
        return accountDebit;
    }

    public String getAmount() {
        return amount;
    }

    public String getSpecialKey() {
        return specialKey;
    }

    public String getNumberClient() {
        return numberClient;
    }

    public String getIdUser() {
        return idUser;
    }

    public String getDesResult() {
        return desResult;
    }
    //endregion
    @Override
    protected void processResponse() {
        super.processResponse();
        // Only the code "0" replaces result with an "ok" Result carrying the success message. Any
        // other code keeps whatever super.processResponse left in result.
        if ((this.errorCode.equals("0"))) {
            String successMessage = getSuccessMessage();
            Result.ResultCode resultCode = Result.resultCodeForString("ok");
            this.result = new Result(resultCode, null, null, successMessage, Integer.valueOf(6), Integer.valueOf(-1));
        }
    }

}
