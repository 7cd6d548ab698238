package com.rensatec.buzz.modules.security.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.Element;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class allows send identificationId to obtain the data of the client
 */
public class RetrieveDataIdentificationXmlOperation extends BaseXmlOperation {

    /**
     * Operation ID used to notify the observers
     */
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveDataIdentificationXmlOperation";

    /**
     * Is the identificationId number of the client.
     */
    protected String identificationId;

    // data definition message

    /**
     * Is the number of telephone to identificationId of the client.
     */
    protected String numberTelephone;

    /**
     * Is the client number from client.
     */
    protected String numCliente;

    /**
     * Is the email from client.
     */
    protected String email;

    /**
     * Is the session id from client.
     */
    protected String idSesion;

    /**
     * Is the name of the client.
     */
    protected String nameClient;


    //region /Lifecycle

    /**
     * Constructor.
     */
    public RetrieveDataIdentificationXmlOperation(ToolBox toolbox, String identificationId, String code) {
        // The response description is built from the same code that later names the expected root
        // and fills the cod element.
        super(toolbox, Tools.create(code), code);

        this.identificationId = identificationId;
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
        // A null or empty code leaves request unset.
        if (!TextUtils.isEmpty(code)) {
            request = createRequest(toolbox, code, identificationId);
        }
    }

    /**
     * Creates a valid XML request using the provided code and the identificationId number given
     *
     * @param toolbox Toolbox instance
     * @return The request information
     */

    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code, String cedula) {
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
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva",
                    new Element("cod").setText(code),
                    new Element("cedula").setText(cedula)));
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
        // is no response parser or when parsing throws IOException. That exception is not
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

        //Getting data
        Element elementTelephone = rootElement.getElement("numerotelefono");
        // Element names are matched exactly as written, so numerotelefono and numCliente differ in
        // case. An absent element leaves its field null, and an empty one gives its text.
        Element elementClient = rootElement.getElement("numCliente");
        Element elementEmail = rootElement.getElement("email");
        Element elementIdSession = rootElement.getElement("idSesion");
        Element elementNameClient = rootElement.getElement("nombreCliente");

        //Assign data
        numberTelephone = elementTelephone != null ? elementTelephone.getText() : null;
        numCliente = elementClient != null ? elementClient.getText(): null;
        email = elementEmail != null ? elementEmail.getText() : null;
        idSesion = elementIdSession != null ? elementIdSession.getText() : null;
        nameClient = elementNameClient != null ? elementNameClient.getText() : null;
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
        return result;
    }

    //endregion

    //region /Accessors

    public String getIdentificationId() {
        // The identification id is set at construction; every other accessor returns null until a
        // response has been processed.
        return identificationId;
    }

    public String getNumberTelephone() {
        return numberTelephone;
    }

    public String getNumCliente() {
        return numCliente;
    }

    public String getEmail() {
        return email;
    }

    public String getIdSesion() {
        return idSesion;
    }

    public String getNameClient() {
        return nameClient;
    }
    //endregion
}
