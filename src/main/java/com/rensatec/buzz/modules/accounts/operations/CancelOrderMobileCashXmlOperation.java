/*
 * Builds and sends an XML request that cancels a mobile-cash order, then reads back the response
 * description. The constructor copies the caller's session identifiers once, and `setup` later
 * turns them, together with the order number, the beneficiary and an optional special key, into a
 * single request body. The parsed response has a `BM2201` element holding `codRespuesta` and
 * `desRespuesta`. After the response arrives, only `desRespuesta` is stored, in `desResult`.
 * Because the body is assembled inside `setup`, every setter has to run before `setup` is called.
 */
package com.rensatec.buzz.modules.accounts.operations;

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

public class CancelOrderMobileCashXmlOperation extends BaseXmlOperation {
    public static String OPERATION_ID = "BBVA.Buzz." + CancelOrderMobileCashXmlOperation.class.getSimpleName();
    protected String cardNumber;
    protected String accountType;
    protected String sessionId;
    protected String desResult;
    private String idSesion;
    private String numCard;
    private String clientNumber;
    private String idUser;
    private String specialKey;
    private String ordenNumber;
    private String beneficiary;

    /**
     * Declares the expected response shape: a `BM2201` element with two children. Only
     * `desRespuesta` is read later, in `parseResult`.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            new ElementDescription[]{
                    new ElementDescription("BM2201", new ElementDescription[]{
                            new ElementDescription("codRespuesta"),
                            new ElementDescription("desRespuesta")
                    })
            }
    );

    /**
     * `createRequest` reads this field while `setup` runs, so a key set after `setup` never
     * reaches the `claveEspecial` element.
     */
    public void setSpecialKey(String specialKey) {
        this.specialKey = specialKey;
    }

    /**
     * Session values are captured here, at construction time, so later session changes do not
     * affect this request. The `toolBox` passed here must already hold a session user, or these
     * calls dereference null.
     */
    public CancelOrderMobileCashXmlOperation(ToolBox toolBox, String ordenNumber, String beneficiary) {
        super(toolBox, RESPONSE_DECLARATION, "BM2201");
        Session session = toolBox.getSession();
        SessionUser sessionUser = session.getSessionUser();
        this.idSesion = sessionUser.getHostSessionId();
        this.numCard = sessionUser.getCardNumber();
        this.clientNumber = sessionUser.getClientNumber();
        this.idUser = session.getLastLoggedCustomerId();
        this.ordenNumber = ordenNumber;
        this.beneficiary = beneficiary;
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }

    @Override
    public void setup() {
        // The base setup runs first, then the notification id is set, and the request body is
        // built last from the fields captured so far.
        super.setup();
        this.notificationToPost = OPERATION_ID;
        this.request = createRequest(toolbox);
    }

    /**
     * Walks `toolBox`, then its application, then the application context. If any link is null,
     * this returns null and the request stays unset.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolBox) {
        XmlHttpClient.RequestInformation result = null;
        String bbvaBody;
        BuzzApplication buzzApplication = null;
        Context ctx = null;
        if (toolBox != null) {
            buzzApplication = toolBox.getApplication();
        }
        if (buzzApplication != null) {
            ctx = buzzApplication.getApplicationContext();
        }
        if (ctx != null) {
            // The child elements are written in this fixed order under a `bbva` root. The `cod`
            // value comes from the inherited `code` field.
            bbvaBody = XmlHttpOperation.XmlRequestInformation.generateBody(
                    new Element("bbva", new Element[]{
                            new Element("cod").setText(this.code),
                            new Element("idSesion").setText(this.idSesion),
                            new Element("numCliente").setText(this.clientNumber),
                            new Element("numTarjeta").setText(this.numCard),
                            new Element("idUser").setText(this.idUser),
                            new Element("claveEspecial").setText(this.specialKey),
                            new Element("nroOrden").setText(this.ordenNumber),
                            new Element("cedBenficiario").setText(this.beneficiary)
                    }));
            result = new XmlHttpClient.XMLRequestInformation(bbvaBody);
        }
        return result;
    }

    @Override
    public boolean mustBeLoggedIn() {
        return true;
    }

    @Override
    public void processXmlResponse(Element xmlResponse) {
        this.parseResult(xmlResponse);
    }

    /**
     * Stores the text of `desRespuesta` in `desResult` and returns it. The return value is ignored
     * when this is called from `processXmlResponse`.
     */
    public String parseResult(Element body) {
        Element resultMsg = body.getElement("desRespuesta");
        desResult = resultMsg.getText();
        return desResult;
    }

    @Override
    public String getProcess() {
        return this.getString(R.string.create_frequent_cantv);
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public Result getResult() {
        return this.result;
    }

    /**
     * Does nothing with the access password; the request carries only the special key, in
     * `claveEspecial`.
     */
    @Override
    public void addAccessPasswordSecurity(String password) {
    }

    /**
     * Does nothing with the transaction password, so only the fields captured before `setup` are
     * sent.
     */
    @Override
    public void addTransactionPasswordSecurity(String tpin) {
    }
}
