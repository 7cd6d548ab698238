/*
 * Sends the BM0209 request that activates a checkbook for a range of check numbers, adding a
 * special digit and the user's profile code to the usual session identifiers. The constructor
 * captures session data and caller values, and setup passes them to createRequest. The reply goes
 * through BaseXmlOperation.processResponse, after which this class replaces the Result with an ok
 * one carrying the activation message when errorCode is "0". Replies served with an unsupported
 * content type are reparsed as text/xml, and processXmlResponse only stores desRespuesta in
 * desResult.
 */
package com.rensatec.buzz.modules.check_book.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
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

public class CreateActivateCheckBookXmlOperation extends BaseXmlOperation {


    /**
     * Values captured in the constructor and sent in the request, except desResult, which
     * parseResult sets from the reply.
     */
    protected String  sessionId, cardNumber, specialKey, numberClient, idUser,
            desResult, numberAccount, numberInitial, numberTerminal, digitSpecial,
            codePerfil;


    /**
     * Assigned to notificationToPost in setup.
     */
    public static String OPERATION_ID = "BBVA.Buzz.CreateActivateCheckBookXmlOperation";

    /**
     * Reads the session user eagerly, so the session must already hold a SessionUser.
     * numberInitial and numberTerminal are sent as numChequeInicial and numChequeFin.
     */
    public CreateActivateCheckBookXmlOperation(
            ToolBox toolbox, String specialKey, String numberAccount,
            String numberInitial, String numberTerminal, String digitSpecial)
    {
        super(toolbox, RESPONSE_DECLARATION, "BM0209");
        Session session = toolbox.getSession();
        this.specialKey = specialKey;
        SessionUser user = session.getSessionUser();
        sessionId = user.getHostSessionId();
        cardNumber = user.getCardNumber();
        idUser = session.getLastLoggedCustomerId();
        numberClient = user.getClientNumber();
        this.numberAccount = numberAccount;
        this.numberInitial = numberInitial;
        this.numberTerminal = numberTerminal;
        this.digitSpecial = digitSpecial;
        codePerfil = user.getCodeProfile();
    }

    /**
     * Expected reply is root BM0209 with codRespuesta and desRespuesta; the static is initialized
     * at class load, so it is ready for the constructor's super call.
     */
    private static DocumentDescription RESPONSE_DECLARATION =
            new DocumentDescription(
                    new ElementDescription[] {
                            new ElementDescription("BM0209",
                                    new ElementDescription[] {
                                            new ElementDescription("codRespuesta"),
                                            new ElementDescription("desRespuesta"),

                                    }
                            )

                    }
            );


    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        // code is the inherited field holding "BM0209" from the super call; when it is empty, no
        // request is assigned here.
        if (! TextUtils.isEmpty(code)) {
            request = createRequest(toolbox, code, sessionId, cardNumber,
                    idUser, numberClient, numberAccount, numberInitial,
                    numberTerminal, digitSpecial, codePerfil, specialKey
            );
        }
    }

    /**
     * Takes every value as a parameter instead of reading the fields, so the body holds exactly
     * what setup passes. A null toolbox, application or context yields a null request.
     */
    private XmlHttpClient.RequestInformation createRequest(
            ToolBox toolbox, String code, String sessionId,
            String cardNumber, String idUser, String numberClient,
            String numberAccount, String numberInitial, String numberTerminal,
            String digitSpecial, String codePerfil, String specialKey)
    {
        BuzzApplication app = toolbox != null ? toolbox.getApplication() : null;
        Context context = app != null ? app.getApplicationContext() : null;
        XmlHttpClient.RequestInformation request = null;
        if (context != null) {
            Element e = new Element("bbva",
                    new Element[] {
                            new Element("cod").setText(code),
                            new Element("idSesion").setText(sessionId),
                            new Element("numTarjeta").setText(cardNumber),
                            new Element("codClaveEspecial").setText(specialKey),
                            new Element("numCliente").setText(numberClient),
                            new Element("idUser").setText(idUser),
                            new Element("numCuenta").setText(numberAccount),
                            new Element("numChequeInicial").setText(numberInitial),
                            new Element("numChequeFin").setText(numberTerminal),
                            new Element("codDigitoEspecial").setText(digitSpecial),
                            new Element("codPerfil").setText(codePerfil)
                    });
            request = new XmlHttpClient.XMLRequestInformation(
                    XmlHttpOperation.XmlRequestInformation.generateBody(e));
        }
        return request;
    }

    /**
     * Hands the raw stream to the parser response with the content type forced to text/xml, so a
     * reply labelled otherwise is still parsed; the received contentType is not used.
     */
    @Override
    public byte[] processUnsupportedContent(InputStream content, String contentType, String contentEncoding) throws IOException {
        DocumentParserResponse response = getResponse();
        byte[] data = null;
        if (response != null) {
            try {
                data = response.processContent(content, "text/xml", contentEncoding);
            } catch (IOException e) {
               // A parse failure is recorded in hasError and swallowed, so the method returns null
               // instead of propagating the IOException.
               hasError = true;
            }
        }
        return data;
    }
    @Override
    public void processXmlResponse(Element rootElement) {
        // Only records desResult; result is left to processResponse.
        parseResult(rootElement);
    }

    public String parseResult(Element response){
        desResult = response.getElement("desRespuesta").getText();
        return desResult;
    }


    @Override
    public String getProcess() {
        return getString(R.string.own_transfer);
    }

    @Override
    public boolean mustBeLoggedIn() {
        // Returns false, yet the constructor still reads the session user, so a SessionUser is
        // needed regardless.
        return false;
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
    protected void processResponse() {
        super.processResponse();

        // Runs after the base processing, so on "0" the ok Result with the activation message and
        // -1 replaces whatever the base class built; other codes keep the base Result.
        if (errorCode.equals("0")) {
            String message = getString(R.string.operation_success_activated);
             Result.ResultCode resultCode = Result.resultCodeForString("ok");
            result = new Result( resultCode, null, null, message,
                    Integer.valueOf(6),
                    Integer.valueOf(-1));
        }
    }


    /**
     * Plain accessors for the values captured in the constructor.
     */
    public String getSessionId() {
        return sessionId;
    }

    public String getCardNumber() {
        return cardNumber;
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

    /**
     * Null until parseResult has read a reply.
     */
    public String getDesResult() {
        return desResult;
    }

    public String getNumberAccount() {
        return numberAccount;
    }

    public String getNumberInitial() {
        return numberInitial;
    }

    public String getNumberTerminal() {
        return numberTerminal;
    }

    public String getDigitSpecial() {
        return digitSpecial;
    }

    public String getCodePerfil() {
        return codePerfil;
    }
}
