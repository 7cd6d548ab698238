/*
 * Sends an XML request with code "BM1708" that moves an amount in a given currency from a debit
 * account to a credit account, authorised with a special key. The constructor stores values given
 * by the caller, including the session id and the amount as a ready-made string. setup() builds
 * the request only when the inherited code is non-empty. processXmlResponse keeps the
 * "desRespuesta" text, and processResponse builds a success Result when the error code is "0".
 * Content of an unsupported type is still parsed as XML.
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

/**
 * Realiza las operaciones de compra y venta en divisas
 *
 */
public class CreateAccountInternalTransferDivisasXmlOperation extends BaseXmlOperation {
    public static String OPERATION_ID = "BBVA.Buzz.CreateAccountInternalTransferDivisasXmlOperation";
    /**
     * The "BM1708" answer declares only codRespuesta and desRespuesta, so no transfer code is
     * parsed.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[]{
            new ElementDescription("BM1708", new ElementDescription[]{
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta")})});
    protected String cardNumber;
    protected String idUser;
    protected String sessionId;
    protected String accountDebit;
    protected String accountToPay;
    /**
     * Sent unchanged as "monto". Unlike the external transfers, no two-decimal formatting or comma
     * replacement is applied.
     */
    protected String amount;
    protected String specialKey;
    protected String numberClient;
    protected String currency;
    protected String desResult;

    /**
     * Session id, card number, client number and user id come from the caller, not from the
     * toolbox session; currencyD is stored as currency.
     */
    public CreateAccountInternalTransferDivisasXmlOperation(ToolBox toolbox, String sessionId, String cardNumber,
                                                            String accountDebit, String accountToPay, String amount, String specialKey,
                                                            String numberClient, String idUser, String currencyD) {
        super(toolbox, RESPONSE_DECLARATION, "BM1708");
        this.sessionId = sessionId;
        this.cardNumber = cardNumber;
        this.accountDebit = accountDebit;
        this.accountToPay = accountToPay;
        this.amount = amount;
        this.specialKey = specialKey;
        this.numberClient = numberClient;
        this.idUser = idUser;
        this.currency=currencyD;
    }

    @Override
    public void setup() {
        super.setup();

        notificationToPost = OPERATION_ID;
        // With an empty or null code this method assigns no request.
        if (!TextUtils.isEmpty(code)) {
            request = createRequest(toolbox, code, sessionId, cardNumber, accountDebit, accountToPay, amount, specialKey, numberClient, idUser);
        }

    }

    /**
     * The parameters share the fields' names and hide them, except currency, which is read from
     * the field.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code, String sessionId, String cardNumber,
                                                String accountDebit, String accountToPay, String amount, String specialKey,
                                                String numberClient, String idUser) {

        XmlHttpClient.RequestInformation request = null;
        BuzzApplication application = (toolbox != null) ? toolbox.getApplication() : null;
        Context context = (application != null) ? application.getApplicationContext() : null;

        // Returns null when toolbox, application or application context is missing; the context is
        // only checked.
        if (context != null) {
            String content = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva", new Element[]{
                    new Element("cod").setText(code),
                    new Element("idSesion").setText(sessionId),
                    new Element("numCuentaDebitar").setText(accountDebit),
                    new Element("numCuentaAbonar").setText(accountToPay),
                    new Element("monto").setText(amount),
                    new Element("claveEspecial").setText(specialKey),
                    new Element("numCliente").setText(numberClient),
                    new Element("idUser").setText(idUser),
                    new Element("moneda").setText(currency)

            }));

            request = new XmlHttpClient.XMLRequestInformation(content);
        }
        return request;

    }

    /**
     * Content the parser doesn't recognise is parsed as "text/xml" anyway, so an answer with
     * another content type is still read. On an IOException the result is null and hasError is set
     * to true.
     */
    @Override
    public byte[] processUnsupportedContent(InputStream stream, String contentType, String contentEncoding) throws IOException {

        byte[] result = null;
        DocumentParserResponse response = getResponse();

        if (response != null) {

            try {
                result = response.processContent(stream, "text/xml", contentEncoding);
            } catch (IOException e) {
                hasError = true;
            }
        }

        return result;
    }

    @Override
    public void processXmlResponse(Element response) {
        parseResult(response);
    }

    public String parseResult(Element response) {

        // Overwrites desResult on each response, which getDesResult then returns.
        desResult = response.getElement("desRespuesta").getText();

        return desResult;
    }

    @Override
    public String getProcess() {
        return getString(R.string.own_transfer);
    }

    @Override
    public boolean mustBeLoggedIn() {
        // Returns false, unlike the operations built on BaseLoggedJsonOperation.
        return false;
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }

    @Override
    public Result getResult() {
        // Returns the result field, which processResponse sets on success.
        return result;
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
        super.processResponse();

        // errorCode "0" yields a Result with the "ok" code and the operation_success text; for any
        // other code this method assigns no result.
        if (errorCode.equals("0")) {
            String message = getString(R.string.operation_success);
            Result.ResultCode error = Result.resultCodeForString("ok");
            result = new Result(error, null, null, message, 6, -1);
        }
    }
}
