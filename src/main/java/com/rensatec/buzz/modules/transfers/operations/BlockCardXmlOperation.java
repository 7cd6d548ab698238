/*
 * Sends a card-block request and reports success. The constructor takes the host session id, card
 * number and client number from the session user, and the last logged customer id from the
 * session. It keeps these with the card to block and the special key. setup builds the request
 * only when the special key is non-empty. createRequest wraps these values in a "bbva" element
 * together with the operation code and turns it into an XML body. On error code "0",
 * processResponse records the desRespuesta description and an ok Result with the block success
 * message.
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
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

public class BlockCardXmlOperation extends BaseXmlOperation {

    private static final String TAG = "BlockCardXmlOperation";

    /**
     * Session values are copied once in the constructor, so later session changes do not reach an
     * already created operation.
     */
    private String idSesion;
    private String numCard;
    private String numClient;
    private String idUser;
    private String sourceCard;
    private String specialKey;

    /**
     * Expected reply: a BM1622 element holding codRespuesta and desRespuesta, matching the code
     * passed to the base constructor.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            new ElementDescription[] { new ElementDescription("BM1622",
                    new ElementDescription[] {
                            new ElementDescription("codRespuesta"),
                            new ElementDescription("desRespuesta") }) });
    /**
     * Posted as the notification id, but only when setup builds a request.
     */
    public static String OPERATION_ID = "BBVA.Buzz.BlockCardXmlOperation";

    /**
     * Instantiates a new BlockCardXmlOperation.
     * 
     * @param toolBox The toolBox to access different utilities and helpers.
     *        Must not be null.
     * @param sourceCard the card to block.
     * @param specialKey the special key that authorizes the operation.
     */
    public BlockCardXmlOperation(ToolBox toolBox, String sourceCard,
            String specialKey) {
        // toolBox is dereferenced right away for the session, hence the must-not-be-null rule.
        super(toolBox, RESPONSE_DECLARATION, "BM1622");
        Session session = toolBox.getSession();
        SessionUser sessionUser = session.getSessionUser();

        idSesion = sessionUser.getHostSessionId();
        numCard = sessionUser.getCardNumber();
        numClient = sessionUser.getClientNumber();
        idUser = session.getLastLoggedCustomerId();

        this.sourceCard = sourceCard;
        this.specialKey = specialKey;
    }

    @Override
    public boolean mustBeLoggedIn() {
        return true;
    }

    @Override
    public void setup() {
        super.setup();
        // TextUtils.isEmpty is true for null or zero length; in that case neither the notification
        // nor the request is set by this method.
        if (!TextUtils.isEmpty(getSpecialKey())) {
            this.notificationToPost = OPERATION_ID;
            this.request = createRequest(toolbox);
        }
    }

    @Override
    public int getBbvaMethod() {

        return 0;
    }

    @Override
    public void addAccessPasswordSecurity(String accessPassword) {
        // Not applicable

    }

    @Override
    public void addTransactionPasswordSecurity(String transactionPassword) {
        // Not applicable

    }

    @Override
    public Result getResult() {
        return result;
    }

    @Override
    public String getSuccessMessage() {
        return getString(R.string.block_card_operation_success);
    }

    @Override
    public String getProcess() {
        return getString(R.string.client_information);
    }

    @Override
    protected void processXmlResponse(Element response) {

    }

    /**
     * Returns null when toolBox, its application or the application context is null; with a
     * context present the request is always built.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolBox) {
        XmlHttpClient.RequestInformation request = null;

        Context context = null;

        BuzzApplication application = (null != toolBox) ? toolBox
                .getApplication() : null;
        if (null != application)
            context = application.getApplicationContext();
        if (null != context) {
            // The cod element uses this.code, which is the code given to the base constructor; the
            // other children come from the fields set in the constructor.
            Element requestElement = new Element("bbva", new Element[] {
                    new Element("cod").setText(this.code),
                    new Element("idSesion").setText(getIdSesion()),
                    new Element("numTarjeta").setText(getNumCard()),
                    new Element("numCliente").setText(getNumClient()),
                    new Element("idUser").setText(getIdUser()),
                    new Element("codTarjeta").setText(getSourceCard()),
                    new Element("claveEspecial").setText(getSpecialKey()) });
            // The library serialises the element tree into the request body, which is then wrapped
            // as an XML request.
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(requestElement);
            request = new XmlHttpClient.XMLRequestInformation(body);
        }

        return request;
    }

    @Override
    protected void processResponse() {
        super.processResponse();
        if (errorCode.equals("0")) {
            // The description is read from the parsed root element only on success.
            descriptionMessage = rootElement.getElement(
                    "desRespuesta")
                    .getText();
            // Here the block success message is the third argument and the fourth is empty, unlike
            // the transfer base classes, which put their message fourth.
            result = new Result(Result.resultCodeForString("ok"), null,
                    getString(R.string.block_card_operation_success), "",
                    6,
                    -1);
            // Called last, after the result is set.
            processXmlResponse(rootElement);

        }
    }

    @Override
    public boolean isCancelled() {
        // Always reports not cancelled.
        return false;
    }

    public String getIdSesion() {
        return idSesion;
    }

    public String getNumCard() {
        return numCard;
    }

    public String getNumClient() {
        return numClient;
    }

    public String getIdUser() {
        return idUser;
    }

    public String getSourceCard() {
        return sourceCard;
    }

    public String getSpecialKey() {
        return specialKey;

    }

}
