/*
 * Checks an account number before a transfer and captures the account holder returned in the
 * reply. The constructor copies the host session id from the session user and keeps the account
 * number. setup always sets the notification and builds the request when the code is non-empty.
 * The request carries a fixed code, the account number and the session id. On a reply,
 * processXmlResponse reads ctaTitular into a CodeTransfer, which getAccountHolder returns.
 */
package com.rensatec.buzz.modules.transfers.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.model.utils.CodeTransfer;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

/**
 * Operation check Account for transfer.
 */
public class CheckAccountForTransferXMLOperation extends BaseXmlOperation {

    /**
     * Copied from the session user at construction; not refreshed afterwards.
     */
    protected String idSesion;

    protected String accountNumber;

    /**
     * Besides the code and description, the reply is expected to carry ctaTitular, read by
     * codeTransferOtherAccountFromXML.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            new ElementDescription[] { new ElementDescription("BM1707",
                    new ElementDescription[] {
                            new ElementDescription("codRespuesta"),
                            new ElementDescription("desRespuesta"),
                            new ElementDescription("ctaTitular") }) });

    public static String OPERATION_ID = "BBVA.Buzz.CheckAccountForTransferXMLOperation";

    /**
     * Null until a non-null response has been processed.
     */
    public CodeTransfer accountHolder;

    public CheckAccountForTransferXMLOperation(ToolBox toolBox, String accountNumber) {
        // toolBox must not be null, since its session is read on the next line.
        super(toolBox, RESPONSE_DECLARATION, "BM1707");
        Session session = toolBox.getSession();
        SessionUser sessionUser = session.getSessionUser();

        this.idSesion = sessionUser.getHostSessionId();
        this.accountNumber = accountNumber;
    }

    @Override
    public boolean mustBeLoggedIn() {
        return true;
    }

    @Override
    public void setup() {
        super.setup();
        this.notificationToPost = OPERATION_ID;
        // Unlike BlockCardXmlOperation, the notification is set even when no request is built.
        if (!TextUtils.isEmpty(this.code)) {
            this.request = createRequest(toolbox);
        }
    }

    protected XmlHttpClient.RequestInformation createRequest(ToolBox toolBox) {
        XmlHttpClient.RequestInformation request = null;

        Context context = null;

        BuzzApplication application = (null != toolBox) ? toolBox
                .getApplication() : null;
        if (null != application)
            context = application.getApplicationContext();
        // A missing toolBox, application or context leaves the request null.
        if (null != context) {
            Element requestElement = new Element("bbva", new Element[] {
                    new Element("cod").setText("BM1707"),
                    new Element("numCuenta").setText(this.accountNumber),
                    new Element("idSesion").setText(this.idSesion) });
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(requestElement);
            request = new XmlHttpClient.XMLRequestInformation(body);
        }

        return request;
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }

    @Override
    public Result getResult() {
        return result;
    }

    @Override
    public String getSuccessMessage() {
        return getString(R.string.operation_success);
    }

    /**
     * The three security hooks are overridden empty, so no access, transaction or one-time key is
     * added to this request.
     */
    @Override
    public void addAccessPasswordSecurity(String accessPassword) {
        // Not applicable
    }

    @Override
    public void addTransactionPasswordSecurity(String transactionPassword) {
        // Not applicable
    }

    @Override
    public void addOtpSecurity(String otpKey) {
        // Not applicable.
    }

    @Override
    public String getProcess() {
        return getString(R.string.client_information);
    }

    public String getIdSesion() {
        return idSesion;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getSlodErrorCode() {
        // Pass-through to the base error code.
        return getErrorCode();
    }
    @Override
    public void processXmlResponse(Element response) {
        // Each processed response replaces accountHolder; a null response sets it to null.
        this.accountHolder = codeTransferOtherAccountFromXML(response);
    }

    private CodeTransfer codeTransferOtherAccountFromXML(Element response) {
        CodeTransfer codeAccountHolder = null;
        if(response != null) {
            Element returnAccountHolderObject = response;
            String codHolder = returnAccountHolderObject.getElement("ctaTitular").getText();
            // The holder text is wrapped in a CodeTransfer with the flag set to true.
            codeAccountHolder = new CodeTransfer(codHolder, true);
        }
        return codeAccountHolder;
    }
    
    /**
     * Returns the same value as the public field, null before a reply is processed.
     */
    public CodeTransfer getAccountHolder() {
        return accountHolder;
    }



}
