/*
 * Asks the host, through an XML request with code BM0902, to change a card's limits for one
 * channel and operation. The constructor copies session identity (host session id, card number,
 * client number, last logged customer id) and the new limits into strings, so later session
 * changes do not reach the request. setup then builds the body from those fields. After the reply
 * arrives, the inherited flow calls processXmlResponse, which keeps the desRespuesta text, and
 * processResponse, which turns a zero error code into a success Result.
 */
package com.rensatec.buzz.modules.cards.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.ProvincialCardLimits;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

public class UpdateCardLimitXmlOperation extends BaseXmlOperation {
    public static String OPERATION_ID = "BBVA.Buzz.UpdateCardLimitXmlOperation";

    /**
     * Expected reply shape: a BM0902 root with codRespuesta and desRespuesta children, handed to
     * the base class for parsing.
     */
    private static DocumentDescription RESPONSE_DECLARATION
            = new DocumentDescription(
            new ElementDescription("BM0902",
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta")));

    /**
     * Text of desRespuesta from the last parsed reply; null until a reply has been processed.
     */
    private String resultDescription;

    //Parámetros de la Request de esta operación
    private String sessionId;
    private String cardNumber;
    private String userId;
    private String clientNumber;
    private String cardId;
    private String channelCode;
    private String operationCode;
    private String dailyLimit;
    private String monthlyLimit;
    private String transactionLimit;
    private String isActive;
    private String specialKey;

    @Override
    public boolean mustBeLoggedIn() {
        return true;
    }


    @Override
    public int getBbvaMethod() {
        return 0;
    }

    /**
     * cardLimits supplies only the channel and operation codes; the amounts sent come from the
     * three double arguments.
     */
    public UpdateCardLimitXmlOperation(ToolBox toolbox,
                                       String cardId,
                                       ProvincialCardLimits cardLimits,
                                       double dailyLimit,
                                       double monthlyLimit,
                                       double transactionLimit,
                                       boolean isActive,
                                       String specialKey) {
        super(toolbox, RESPONSE_DECLARATION, "BM0902");

        Session session = toolbox.getSession();
        final SessionUser sessionUser = session.getSessionUser();
        this.sessionId = sessionUser.getHostSessionId();
        this.cardNumber = sessionUser.getCardNumber();
        this.userId = session.getLastLoggedCustomerId();
        this.clientNumber = sessionUser.getClientNumber();

        this.cardId = cardId;
        this.channelCode = cardLimits.getChannelCode();
        this.operationCode = cardLimits.getOperationCode();
        // String.valueOf on a double always keeps a decimal part, so 1500 becomes "1500.0", and
        // values of ten million or more switch to exponent form such as "1.0E7".
        this.dailyLimit = String.valueOf(dailyLimit);
        this.monthlyLimit = String.valueOf(monthlyLimit);
        this.transactionLimit = String.valueOf(transactionLimit);
        // The host flag is a single letter: true becomes "S" and false becomes "N".
        this.isActive = isActive ? "S" : "N";
        this.specialKey = specialKey;

    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;

        // No body is built when code is null or empty, which leaves request unset.
        if (!TextUtils.isEmpty(code)) {
            request = createRequest(toolbox);
        }
    }

    /**
     * Returns null if the toolbox, its application or the application context is missing; the
     * context is only checked, not used in the body. Children are written in the listed order
     * under a bbva root.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
        XmlHttpClient.RequestInformation request = null;
        BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        Context context = application != null ? application.getApplicationContext() : null;

        if (context != null) {
            final String requestBody = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva", new Element[]{
                    new Element("cod").setText(code),
                    new Element("idSesion").setText(this.sessionId),
                    new Element("numTarjeta").setText(this.cardNumber),
                    new Element("codTarjeta").setText(this.cardId),
                    new Element("codCanal").setText(this.channelCode),
                    new Element("codOperacion").setText(this.operationCode),
                    new Element("monDiario").setText(this.dailyLimit),
                    new Element("monMensual").setText(this.monthlyLimit),
                    new Element("monTransaccion").setText(this.transactionLimit),
                    new Element("indActivacion").setText(this.isActive),
                    new Element("claveEspecial").setText(this.specialKey),
                    new Element("numCliente").setText(this.clientNumber),
                    new Element("idUser").setText(userId)
            }));
            request = new XmlHttpClient.XMLRequestInformation(requestBody);
        }
        return request;

    }

    @Override
    public String getProcess() {
        return getString(R.string.limit_card);
    }

    @Override
    protected void processXmlResponse(final Element rootElement) {
        resultDescription = parseResult(rootElement);
    }

    /**
     * Reads the text of the desRespuesta child, so the reply must contain that element.
     */
    public String parseResult(final Element rootElement) {
        final Element opCode = rootElement.getElement("desRespuesta");
        return opCode.getText();
    }

    /**
     * Takes effect only if called before setup, because the body is built there from this field.
     */
    public void setSpecialKey(String specialKey) {
        this.specialKey = specialKey;
    }

    @Override
    protected void processResponse() {
        super.processResponse();
        // Runs after the base class has set errorCode. On "0" the result becomes an ok Result
        // carrying the getSuccessMessage() text; any other code keeps whatever result the base
        // class set.
        if (errorCode.equals("0")) {
            String message = getSuccessMessage();
            result = new Result(Result.resultCodeForString("ok"), null, null, message, 6, -1);
        }

    }

}
