/*
 * Changes a card PIN through an XML request with code BM1616. Besides the current and new PIN and
 * the special key, the request carries the card's validation code and its expiry month and year.
 * The constructor reads session identity once from the toolbox, so the session must already hold a
 * session user. setup always builds the body, without checking the code first. After the base
 * class parses the reply and sets errorCode, processResponse handles only the zero code: it stores
 * desRespuesta, builds a success Result, and through processXmlResponse stores the same text in
 * desResult.
 */
package com.rensatec.buzz.modules.cards.operations;

import android.content.Context;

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

@SuppressWarnings("WeakerAccess")
public class UpdateCardPinTDCXmlOperation extends BaseXmlOperation {

    public static String OPERATION_ID = "BBVA.Buzz.UpdateCardPinTDCXmlOperation";
    private static final String TAG = "UpdateCardPinTDCXmlOperation";

    /**
     * Session identity copied at construction: host session id, card number, client number and
     * last logged customer id.
     */
    protected String idSesion;
    protected String numTarjeta;
    protected String numCliente;
    protected String idUser;

    protected String codTarjeta;
    protected String codClaveActual;
    protected String codClaveNueva;
    protected String claveEspecial;
    /**
     * Card validation code, sent in the body as codCvv.
     */
    protected String validationCode;
    protected String desResult;
    protected String monthDueCard;
    /**
     * The year is kept as an int and sent as plain decimal text without padding, so 7 becomes "7".
     */
    protected int yearDueCard;

    /**
     * Expected reply: a BM1616 root with codRespuesta and desRespuesta children.
     */
    private static DocumentDescription RESPONSE_DECLARATION
            = new DocumentDescription(
            new ElementDescription("BM1616",
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta")));

    public UpdateCardPinTDCXmlOperation(ToolBox toolbox, String codTarjeta, String codClaveActual, String codClaveNueva, String claveEspecial,
                                        int yearDueCard, String monthDueCard, String validationCode) {
        super(toolbox, RESPONSE_DECLARATION, "BM1616");
        this.idSesion = toolbox.getSession().getSessionUser().getHostSessionId();
        this.numTarjeta = toolbox.getSession().getSessionUser().getCardNumber();
        this.numCliente = toolbox.getSession().getSessionUser().getClientNumber();
        this.idUser = toolbox.getSession().getLastLoggedCustomerId();

        this.codTarjeta = codTarjeta;
        this.codClaveActual = codClaveActual;
        this.codClaveNueva = codClaveNueva;
        this.claveEspecial = claveEspecial;

        this.yearDueCard = yearDueCard;
        this.monthDueCard = monthDueCard;
        this.validationCode = validationCode;
    }

    @Override
    public void setup() {
        super.setup();

        notificationToPost = OPERATION_ID;
        request = createRequest(toolbox);
    }

    @Override
    protected void processResponse() {
        super.processResponse();
        // Only code "0" writes the description and the success Result; any other code leaves
        // result as the base class set it.
        if (errorCode.equals("0")) {
            descriptionMessage = rootElement.getElement("desRespuesta").getText();
            // The Result carries the resource text for a successful PIN change, while the server's
            // description goes to descriptionMessage.
            result = new Result(Result.resultCodeForString("ok"), null, getString(R.string.update_card_pin_operation_success),
                    "", 6, -1);

            processXmlResponse(rootElement);
        }
    }

    @Override
    public void processXmlResponse(final Element rootElement) {
        // parseResult already sets desResult, so this assignment stores the same value again.
        this.desResult = parseResult(rootElement);
    }

    /**
     * Reads the desRespuesta text, so the reply must contain that element, and returns it as well
     * as storing it.
     */
    public String parseResult(final Element rootElement) {
        final Element opCode = rootElement.getElement("desRespuesta");
        this.desResult = opCode.getText();
        return this.desResult;
    }

    /**
     * Returns null when the toolbox, application or context is missing. String.valueOf on a null
     * monthDueCard yields the text "null" rather than throwing. The element order defines the body
     * layout.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
        XmlHttpClient.RequestInformation request = null;
        BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        Context context = application != null ? application.getApplicationContext() : null;

        if (context != null) {
            final String requestBody = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva", new Element[]{
                    new Element("cod").setText(code),
                    new Element("idSesion").setText(this.idSesion),
                    new Element("numTarjeta").setText(this.numTarjeta),
                    new Element("codTarjeta").setText(this.codTarjeta),
                    new Element("codCvv").setText(this.validationCode),
                    new Element("codClaveActual").setText(this.codClaveActual),
                    new Element("desMesTarjeta").setText(String.valueOf(this.monthDueCard)),
                    new Element("desAnioTarjeta").setText(String.valueOf(this.yearDueCard)),
                    new Element("codClaveNueva").setText(this.codClaveNueva),
                    new Element("claveEspecial").setText(this.claveEspecial),
                    new Element("numCliente").setText(this.numCliente),
                    new Element("idUser").setText(this.idUser)
            }));
            request = new XmlHttpClient.XMLRequestInformation(requestBody);
        }
        return request;
    }

    @Override
    public String getProcess() {
        return getString(R.string.change_pin);
    }

    @Override
    public boolean mustBeLoggedIn() {
        return true;
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }
}
