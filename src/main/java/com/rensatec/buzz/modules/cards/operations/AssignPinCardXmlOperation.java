/*
 * Builds a logged-in XML request that assigns a new PIN to a card and reads the reply. The
 * constructor copies the host session id, card number, client number and last logged customer id
 * from the session, and keeps the caller's card code, special key, validation code and new
 * password. setup() serializes them through createRequest(), but only when a special key is
 * present. processResponse() turns an errorCode of "0" into a success Result and stores the
 * reply's description text.
 */
package com.rensatec.buzz.modules.cards.operations;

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

public class AssignPinCardXmlOperation extends BaseXmlOperation {
    // Constants
    private static final String TAG = "AssignPinCardXmlOperation";

    /**
     * Operation unique identifier.
     */
    public static String OPERATION_ID = "BBVA.Buzz." + TAG;

    // Private properties
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[]{
            new ElementDescription("BM1615",
                    new ElementDescription[]{new ElementDescription("codRespuesta"), new ElementDescription("desRespuesta")})
    });
    /**
     * These four identifiers are fixed when the operation is constructed and are not re-read from
     * the session in setup().
     */
    private String idSesion;
    private String numCard;
    private String numClient;
    private String idUser;
    private String sourceCard;
    private String specialKey;
    private String validationCode;
    /**
     * Sent as codClaveNueva. No other element of the request carries it.
     */
    private String newPassword;

    public AssignPinCardXmlOperation(ToolBox toolbox, String sourceCard, String specialKey, String validationCode,
            String newPassword) {
        // The expected reply is a BM1615 element with codRespuesta and desRespuesta. The same code
        // string goes to the base constructor.
        super(toolbox, RESPONSE_DECLARATION, "BM1615");

        // Throws NullPointerException if toolbox has no session or the session has no session
        // user.
        final Session session = toolbox.getSession();
        final SessionUser su = session.getSessionUser();
        idSesion = su.getHostSessionId();
        numCard = su.getCardNumber();
        numClient = su.getClientNumber();
        idUser = session.getLastLoggedCustomerId();

        this.sourceCard = sourceCard;
        this.specialKey = specialKey;
        this.validationCode = validationCode;
        this.newPassword = newPassword;
    }

    @Override
    public boolean mustBeLoggedIn() {
        return true;
    }

    @Override
    public void setup() {
        super.setup();

        // Example: a specialKey of "" makes isEmpty true, so request is not assigned here and
        // notificationToPost keeps the value super.setup() gave it.
        if (!TextUtils.isEmpty(getSpecialKey())) {
            notificationToPost = OPERATION_ID;
            request = createRequest(toolbox);

        }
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
    public String getProcess() {
        // The process label is the assign_pin string resource.
        return getString(R.string.assign_pin);
    }

    @Override
    public void addAccessPasswordSecurity(String password) {
    }

    @Override
    public void addTransactionPasswordSecurity(String password) {
    }

    @Override
    protected void processXmlResponse(Element rootElement) {
    }

    /**
     * Walks from toolbox to application to application context. A null at any step yields a null
     * request, and the context itself is only used as that gate.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
        XmlHttpClient.RequestInformation requestInfo = null;
        Context context = null;
        BuzzApplication app = null;

        if (toolbox != null) {
            app = toolbox.getApplication();
        }
        if (app != null) {
            context = app.getApplicationContext();
        }
        if (context != null) {
            String body;

        /* Serialize the request body as xml. */
            body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva", new Element[]{
                    new Element("cod").setText(this.code),
                    new Element("idSesion").setText(getIdSesion()),
                    new Element("numTarjeta").setText(getNumCard()),
                    new Element("numCliente").setText(getNumClient()),
                    new Element("idUser").setText(getIdUser()),
                    new Element("codTarjeta").setText(getSourceCard()),
                    new Element("claveEspecial").setText(getSpecialKey()),
                    new Element("codCvv").setText(getValidationCode()),
                    new Element("codClaveNueva").setText(getNewPassword())
            }));
            requestInfo = new XmlHttpClient.XMLRequestInformation(body);
        }

        return requestInfo;
    }

    @Override
    protected void processResponse() {
        // super.processResponse() runs before errorCode and rootElement, both inherited fields,
        // are read.
        super.processResponse();

        // Any errorCode other than "0" leaves result and descriptionMessage unchanged here.
        if (errorCode.equals("0")) {
            descriptionMessage = this.rootElement.getElement("desRespuesta").getText();
            // The success message comes from the assing_pin_card_operation_success resource rather
            // than from the server text, which goes only to descriptionMessage.
            result = new Result(Result.resultCodeForString("ok"), null, getString(
                    R.string.assing_pin_card_operation_success), "",
                    Integer.valueOf(6), Integer.valueOf(-1));

        /* Now allow a specific operation to process its xml response. */
            processXmlResponse(rootElement);
        }
    }

    public String getIdSesion() {
        return this.idSesion;
    }

    public String getNumCard() {
        return this.numCard;
    }

    public String getNumClient() {
        return this.numClient;
    }

    public String getIdUser() {
        return this.idUser;
    }

    public String getSourceCard() {
        return this.sourceCard;
    }

    public String getSpecialKey() {
        return this.specialKey;
    }

    public String getValidationCode() {
        return this.validationCode;
    }

    public String getNewPassword() {
        return this.newPassword;
    }

    @Override
    public boolean isCancelled() {
        // Cancellation is never reported.
        return false;
    }

}
