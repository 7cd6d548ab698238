/*
 * Asks the server whether a destination product is a frequent transfer target for the current
 * client, and keeps the returned "esFrecuente" text. The constructor copies the session
 * identifiers from the ToolBox session once. setup() later combines them with the inherited code
 * to build the XML request body. The reply is parsed against RESPONSE_DECLARATION, and
 * processXmlResponse stores the flag for getIsFrecuent(). Replies whose content type is not
 * handled as XML are still fed through the XML parser by processUnsupportedContent.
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
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.io.IOException;
import java.io.InputStream;

/**
 * Verifica si la transferencia al producto destino es frecuente
 */
public class RetrieveVerifyTransferFrequentXmlOperation extends BaseXmlOperation {

    /**
     * The Constant for logging.
     */
    @SuppressWarnings("unused")
    private static final String TAG = RetrieveVerifyTransferFrequentXmlOperation.class
            .getSimpleName();

    /**
     * The Constant OPERATION_ID.
     */
    public static String OPERATION_ID = "BBVA.Buzz."
            + RetrieveVerifyTransferFrequentXmlOperation.class.getSimpleName();

    /**
     * El documento de datos.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            new ElementDescription[]{
                    new ElementDescription("BM0103",
                            new ElementDescription[]{
                                    new ElementDescription("codRespuesta"),
                                    new ElementDescription("desRespuesta"),
                                    new ElementDescription("esFrecuente"),
                                    new ElementDescription("numTelefono"),
                                    new ElementDescription("desEmail")})

            });
    /**
     * Session values are snapshotted in the constructor. A session change after construction is
     * not seen by the request built in setup().
     */
    private String idSesion;
    private String numCard;
    private String numClient;
    private String idUser;
    private String destinationAccount;
    private String operationType;
    private String isFrecuent;

    /**
     * Dereferences toolBox, its session and the session user without null checks. createRequest,
     * by contrast, tolerates a null toolbox.
     */
    public RetrieveVerifyTransferFrequentXmlOperation(ToolBox toolBox, String destinationAccount, String operationType) {
        super(toolBox, RESPONSE_DECLARATION, "BM0103");
        Session session = toolBox.getSession();
        SessionUser sessionUser = session.getSessionUser();
        idSesion = sessionUser.getHostSessionId();
        numCard = sessionUser.getCardNumber();
        numClient = sessionUser.getClientNumber();
        idUser = session.getLastLoggedCustomerId();
        this.destinationAccount = destinationAccount;
        this.operationType = operationType;
    }

    @Override
    public boolean mustBeLoggedIn() {
        return false;
    }

    @Override
    public void setup() {
        super.setup();

        // Tags this operation with OPERATION_ID, which is the fixed prefix plus the simple class
        // name, in the notification field inherited from the base.
        notificationToPost = OPERATION_ID;

        // creamos el request con los parámetros necesarios
        if (TextUtils.isEmpty(code) == false) {
            // The request is assigned only when the inherited code is non-empty; with an empty
            // code this method leaves request untouched.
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
    public String getSuccessMessage() {
        return getString(R.string.operation_success);
    }

    @Override
    public void addAccessPasswordSecurity(String value) {

    }

    @Override
    public void addTransactionPasswordSecurity(String value) {

    }

    @Override
    public void addOtpSecurity(String value) {

    }

    @Override
    public String getProcess() {
        return getString(R.string.client_information);
    }

    @Override
    protected void processXmlResponse(Element element) {
        // Keeps the raw text of esFrecuente without interpreting it, so getIsFrecuent() returns
        // whatever string the server sent.
        isFrecuent = element.getElement("esFrecuente").getText();
    }

    /**
     * Returns null when the toolbox, the application or its context is missing. The context is
     * only checked here and is not used in the body.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
        XmlHttpClient.RequestInformation request = null;
        final BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        final Context context = application != null ? application.getApplicationContext() : null;
        if (context != null) {

            //Body request
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva", new Element[]{
                    //Codigo operación
                    new Element("cod").setText(code),
                    //idSesion
                    new Element("idSesion").setText(getIdSesion()),
                    //numTarjeta
                    new Element("numTarjeta").setText(getNumCard()),
                    //numCliente
                    new Element("numCliente").setText(getNumClient()),
                    //idUser
                    new Element("idUser").setText(getIdUser()),
                    //numProducto
                    new Element("numProducto").setText(getDestinationAccount()),
                    //tipOperacion
                    new Element("tipOperacion").setText(getOperationType())}));
            request = new XmlHttpClient.XMLRequestInformation(body);
        }
        return request;
    }

    /**
     * Parses an unsupported response stream as "text/xml" anyway, keeping the reported encoding.
     * An IOException is not rethrown: it sets hasError and the method returns null. It also
     * returns null when getResponse() yields no response object.
     */
    @Override
    public byte[] processUnsupportedContent(final InputStream input, final String contentType,
                                            final String contentEncoding) throws IOException {
        byte[] result = null;
        final DocumentParserResponse response = getResponse();
        if (response != null) {
            try {
                result = response.processContent(input, "text/xml", contentEncoding);
            } catch (final IOException ex) {

                hasError = true;
            }
        }

        return result;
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

    public String getDestinationAccount() {
        return destinationAccount;
    }

    public String getOperationType() {
        return operationType;
    }

    /**
     * Null until a reply has passed through processXmlResponse.
     */
    public String getIsFrecuent() {
        return isFrecuent;
    }
}
