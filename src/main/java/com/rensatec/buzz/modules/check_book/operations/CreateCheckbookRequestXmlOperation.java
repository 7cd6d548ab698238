/*
 * Sends the BM0207 request that asks for a number of checkbooks on an account at a given office,
 * authorized with the special key. The constructor captures session identifiers and the caller's
 * values, and setup always builds the request from them, so setSpecialKey only affects the request
 * when called before setup. After BaseXmlOperation.processResponse runs, an error code of "-2" is
 * turned into a warning Result carrying errorCodeMessage. processXmlResponse keeps desRespuesta in
 * resultDescription.
 */
package com.rensatec.buzz.modules.check_book.operations;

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

public class CreateCheckbookRequestXmlOperation extends BaseXmlOperation
{
    private String sessionId;
    private String cardNumber;
    private String clientNumber;
    private String codeProfile;
    private String userId;

    private String accountNumber;
    /**
     * Count of checkbooks requested, sent as text in monSolicitar; for example, 2 becomes "2".
     */
    private int checkbookQty;
    private String officeCode;
    private String specialKey;
    private String resultDescription;
    
    /**
     * Assigned to notificationToPost in setup.
     */
    public static final String OPERATION_ID = "BBVA.Buzz.CreateCheckbookRequestXmlOperation"; 

    /**
     * Reads the session user eagerly, so the session must already hold a SessionUser when the
     * operation is created.
     */
    public CreateCheckbookRequestXmlOperation(
            ToolBox toolbox,
            String accountNumber,
            int checkbookQty,
            String officeCode,
            String specialKey)
    {
        super(toolbox, RESPONSE_DECLARATION, "BM0207");
        Session session = toolbox.getSession();
        SessionUser user = session.getSessionUser();
        sessionId = user.getHostSessionId();
        cardNumber = user.getCardNumber();
        codeProfile = user.getCodeProfile();

        this.userId = session.getLastLoggedCustomerId();
        this.clientNumber = user.getClientNumber();
        this.accountNumber = accountNumber;
        this.checkbookQty = checkbookQty;
        this.officeCode = officeCode;
        this.specialKey = specialKey;
    }

    /**
     * Expected reply is root BM0207 with codRespuesta, desRespuesta and cantPermitidas; it is
     * initialized at class load, so it is ready for the constructor's super call.
     */
    private static DocumentDescription RESPONSE_DECLARATION =
            new DocumentDescription( new ElementDescription[] {
                    new ElementDescription("BM0207",
                            new ElementDescription[] {
                                    new ElementDescription("codRespuesta"),
                                    new ElementDescription("desRespuesta"),
                                    new ElementDescription("cantPermitidas")
                }
                    )
                }
            );

    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox)
    {
        BuzzApplication app = (toolbox != null) ? toolbox.getApplication() : null;
        Context context = (app != null) ? app.getApplicationContext() : null;
        XmlHttpClient.RequestInformation request = null;
        // A null toolbox, application or context leaves the request null instead of throwing.
        if (context != null)
        {
            Element e = new Element("bbva", new Element[] {
                    new Element("cod").setText(this.code),
                    new Element("idSesion").setText(this.sessionId),
                    new Element("numTarjeta").setText(this.cardNumber),
                    new Element("numCliente").setText(this.clientNumber),
                    new Element("idUser").setText(this.userId),
                    new Element("codPerfil").setText(this.codeProfile),
                    new Element("numCuenta").setText(this.accountNumber),
                    new Element("monSolicitar").setText(String.valueOf(this.checkbookQty)),
                    new Element("codOficina").setText(this.officeCode),
                    new Element("codClaveEspecial").setText(this.specialKey) } );
            
            request = new XmlHttpClient.XMLRequestInformation(
                    XmlHttpOperation.XmlRequestInformation.generateBody(e));
        }
        return request;
    }

    @Override
    public void setup()
    {
        super.setup();
        this.notificationToPost = OPERATION_ID;
        // The request is built here without checking code for emptiness.
        this.request = createRequest(this.toolbox);
    }

    @Override
    public String getProcess()
    {
        return getString(R.string.request_checkbook);
    }

    @Override
    protected void processResponse()
    {
        super.processResponse();
        // Only "-2" is downgraded to a warning, with errorCodeMessage as its message; every other
        // code keeps the Result the base class built.
        if (this.errorCode.equals("-2"))
        {
            Result.ResultCode resultCode = Result.resultCodeForString("warning");
            this.result = new Result( resultCode, null, "", this.errorCodeMessage, Integer.valueOf(6),
                    Integer.valueOf(this.toolbox.getSession().getConfiguredMinimumMilliseconds()));
        }
    }

    @Override
    public void processXmlResponse(Element rootElement)
    {
        // Stores desRespuesta in resultDescription; result is left to processResponse.
        this.resultDescription = parseResult(rootElement);
    }
    
    public String parseResult(Element response) {
        return response.getElement("desRespuesta").getText();
    }    

    @Override
    public boolean mustBeLoggedIn()
    {
        return true;
    }

    @Override
    public int getBbvaMethod()
    {
        return 0;
    }

    public String getAccountNumber()
    {
        return this.accountNumber;
    }

    /**
     * Must be called before setup, since the request body copies specialKey when setup builds it.
     */
    public void setSpecialKey(String specialKey)
    {
        this.specialKey = specialKey;
    }
}
