package com.rensatec.buzz.modules.security.operations;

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
 * This class allows send identification data in order to obtain the Token.
 */
public class RetrieveTokenChangePasswordXmlOperation extends BaseXmlOperation {

    /**
     * Operation ID used to notify the observers
     */
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveTokenChangePasswordXmlOperation";

    /**
     * Is the identification number of the client.
     */
    protected String identificationId;

    /**
     * Is the option value sent in the request.
     */
    protected String option;

    /**
     * Is the session id sent in the request.
     */
    protected String idSession;

    /**
     * Is the client number from client.
     */
    protected String numClient;

    //data definition message

    /**
     * Is the response description.
     */
    protected String desResult;

    // Processing references

    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            new ElementDescription("BM2101",
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta")));

    //region Lifecycle

    /**
     * Constructor.
     */
    public RetrieveTokenChangePasswordXmlOperation(ToolBox toolbox, String identificationId,
                                                   String option, String idSesion, String numClient) {
        // BM2101 must match the root element of RESPONSE_DECLARATION. It is also sent as the cod
        // element.
        super(toolbox, RESPONSE_DECLARATION, "BM2101");

        this.identificationId = identificationId;
        this.option = option;
        // The idSesion parameter is stored as idSession and sent as the idSesion element.
        this.idSession = idSesion;
        this.numClient = numClient;
    }

    //endregion

    //region Data management

    /**
     * This operation is allowed when there is no logged in user.
     *
     * @return true if the user must be logged in to perform this operation
     */
    @Override
    public boolean mustBeLoggedIn() {
        return false;
    }

    /**
     * Setup the reference URL and request
     */
    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        // A null or empty code leaves request unset, so nothing is sent.
        if (!TextUtils.isEmpty(code)) {
            request = createRequest(toolbox, code, identificationId, option, idSession, numClient);
        }
    }

    /**
     * Creates a valid XML request using the provided code and the identification number given
     *
     * @param toolbox Toolbox instance
     * @return The request information
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code, String identificationId,
                                                           String option, String idSession, String numClient) {
        // Yields null unless the toolbox, its application and the application context are all
        // non-null.
        XmlHttpClient.RequestInformation request = null;
        Context appContext = null;
        BuzzApplication application;

        if (toolbox != null) {
            application = toolbox.getApplication();
        } else {
            application = null;
        }

        if (application != null) {
            appContext = application.getApplicationContext();
        }

        if (appContext != null) {
            // Element names go out exactly as written, in the order cod, cedula, opcion, idSesion,
            // numCliente.
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva",
                    new Element("cod").setText(code),
                    new Element("cedula").setText(identificationId),
                    new Element("opcion").setText(option),
                    new Element("idSesion").setText(idSession),
                    new Element("numCliente").setText(numClient)));
            request = new XmlHttpClient.XMLRequestInformation(body);
        }

        return request;
    }

    /**
     * If the content type is not indicated as supported, it will try to parse the content as XML data.
     *
     * @param inputStream  Input stream providing the data
     * @param contentType  Stream content type
     * @param encoding     Content encoding
     * @return Processed data if it was recognized, <b>null</b> otherwise.
     * @throws java.io.IOException
     */
    @Override
    public byte[] processUnsupportedContent(InputStream inputStream, String contentType, String encoding)
            throws IOException {
        // Content of any declared type is parsed as text/xml. The method returns null when there
        // is no response parser or when parsing throws IOException, and that exception is not
        // rethrown.
        byte[] result = null;
        DocumentParserResponse response = this.getResponse();

        if (response != null) {
            try {
                result = response.processContent(inputStream, "text/xml", encoding);
            } catch (IOException exc) {
                this.hasError = true;
            }
        }

        return result;
    }

    //endregion

    //region Response processing

    /**
     * Extends the description of the results obtained from the request. This method is dependent
     * on the operation being executed.
     *
     * @param rootElement Root element.
     */
    @Override
    public void processXmlResponse(Element rootElement) {
        this.parseResult(rootElement);
    }

    /**
     * Reads the response description.
     *
     * @param rootElement Element root definition
     * @return The response description
     */
    public String parseResult(Element rootElement) {
        // Assumes desRespuesta is present; getText is called on the element directly.
        Element errorDescription = rootElement.getElement("desRespuesta");
        desResult = errorDescription.getText();
        return desResult;
    }

    @Override
    public String getProcess() {
        return this.getString(R.string.card_details);
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }

    @Override
    public Result getResult() {
        // With no processResponse override, the result here is whatever the base class built for
        // the response.
        return result;
    }
    //endregion
}
