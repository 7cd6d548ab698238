/*
 * Sends an account-to-account transfer as an XML document and reads back a response description.
 * The constructor stores nine string inputs. setup() wraps them, together with the inherited code,
 * in a "bbva" element, and sets request only when code is non-empty and a Context can be reached
 * through the toolbox. The reply is parsed against RESPONSE_DECLARATION. processXmlResponse()
 * keeps the desRespuesta text in desResult, and processResponse() replaces result with a success
 * Result when errorCode is "0". The operation reports that it does not need a logged-in session.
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
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.io.IOException;
import java.io.InputStream;

public class CreateAccountInternalTransferXmlOperation extends BaseXmlOperation {

    public static String OPERATION_ID =
            "BBVA.Buzz.CreateAccountInternalTransferXmlOperation";

    /**
     * Expected reply shape: one "BM1701" element with codRespuesta and desRespuesta children. It
     * is shared by all instances and is passed to the base constructor along with the same element
     * name.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            new ElementDescription[] {
                new ElementDescription("BM1701", new ElementDescription[] {
                        new ElementDescription("codRespuesta"),
                        new ElementDescription("desRespuesta")
                })
            });

    /**
     * Request inputs are kept as given, including amount as text, and exposed through getters;
     * desResult is filled from the reply.
     */
    protected String sessionId;
    protected String cardNumber;
    protected String accountDebit;
    protected String accountToPay;
    protected String amount;
    protected String specialKey;
    protected String numberClient;
    protected String idUser;
    protected String desResult;

    public CreateAccountInternalTransferXmlOperation(ToolBox toolbox, String sessionId,
                                                     String cardNumber, String accountDebit,
                                                     String accountToPay, String amount,
                                                     String specialKey, String numberClient,
                                                     String idUser) {
        // Uses the same element name as RESPONSE_DECLARATION, so the two must change together.
        super(toolbox, RESPONSE_DECLARATION, "BM1701");

        this.sessionId = sessionId;
        this.cardNumber = cardNumber;
        this.accountDebit = accountDebit;
        this.accountToPay = accountToPay;
        this.amount = amount;
        this.specialKey = specialKey;
        this.numberClient = numberClient;
        this.idUser = idUser;
    }

    @Override
    public void setup() {
        super.setup();

        this.notificationToPost = OPERATION_ID;

        // When code is empty or null, the request field is not assigned here.
        if (!TextUtils.isEmpty(this.code)) {
            this.request = this.createRequest(this.toolbox, this.code, this.sessionId,
                    this.cardNumber, this.accountDebit, this.accountToPay, this.amount,
                    this.specialKey, this.numberClient, this.idUser);
        }
    }

    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code,
                                                           String sessionId, String cardNumber,
                                                           String accountDebit, String accountToPay,
                                                           String amount, String specialKey,
                                                           String numberClient,
                                                           String idUser) {

        XmlHttpClient.RequestInformation request = null;

        // A null toolbox, application or context each leads to a null request rather than an
        // exception.
        BuzzApplication application = (toolbox != null ? toolbox.getApplication() : null);

        Context context = (application != null ? application.getApplicationContext() : null);

        if (context != null) {
            // The child order is fixed: cod, idSesion, numTarjeta, numCuentaDebitar,
            // numCuentaAbonar, monto, claveEspecial, numCliente, idUser. Each text comes straight
            // from the matching argument without conversion.
            Element root = new Element(
                    "bbva",
                    new Element[] {
                        new Element("cod").setText(code),
                        new Element("idSesion").setText(sessionId),
                        new Element("numTarjeta").setText(cardNumber),
                        new Element("numCuentaDebitar").setText(accountDebit),
                        new Element("numCuentaAbonar").setText(accountToPay),
                        new Element("monto").setText(amount),
                        new Element("claveEspecial").setText(specialKey),
                        new Element("numCliente").setText(numberClient),
                        new Element("idUser").setText(idUser)
                    }
            );

            String content = XmlHttpOperation.XmlRequestInformation.generateBody(root);

            request = new XmlHttpClient.XMLRequestInformation(content);
        }

        return request;
    }

    /**
     * Any content type the base class does not handle is parsed as "text/xml" by the declared
     * response parser. Returns null when there is no parser. On an IOException, result stays null
     * and hasError is set to true.
     */
    @Override
    public byte[] processUnsupportedContent(InputStream stream,
                                            String contentType,String contentEncoding)
            throws IOException {
        byte[] result = null;

        DocumentParserResponse response = this.getResponse();

        // With no declared response parser, the stream is not read and null is returned.
        if (response != null) {
            try {
                result = response.processContent(stream, "text/xml", contentEncoding);
            } catch (IOException ioe) {
                this.hasError = true;
            }
        }

        return result;
    }

    @Override
    public void processXmlResponse(Element response) {
        // The returned text is dropped; only the desResult field keeps it.
        parseResult(response);
    }

    public String parseResult(Element response) {
        // Each call overwrites desResult with the text of the desRespuesta child of the given
        // element and returns that same text.
        this.desResult = response.getElement("desRespuesta").getText();
        return this.desResult;
    }

    @Override
    public String getProcess() {
        return this.getString(R.string.own_transfer);
    }

    @Override
    public boolean mustBeLoggedIn() {
        // Lets this operation run without a logged-in session.
        return false;
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }

    @Override
    public Result getResult() {
        // Returns the inherited result, which processResponse() replaces when the call succeeds.
        return this.result;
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

    public String getAccountToPay() {
        return accountToPay;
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

    @Override
    protected void processResponse() {
        // The base handling runs before errorCode is checked.
        super.processResponse();

        // Only the exact string "0" counts as success. The result then carries the "ok" code and
        // the localized success message; for any other code, result stays as the base class left
        // it.
        if (this.errorCode.equals("0")) {
            String message = this.getString(R.string.operation_success);
            Result.ResultCode errorCode = Result.resultCodeForString("ok");
            this.result = new Result(
                errorCode,
                null,
                null,
                message,
                6,
                -1);
        }

    }
}
