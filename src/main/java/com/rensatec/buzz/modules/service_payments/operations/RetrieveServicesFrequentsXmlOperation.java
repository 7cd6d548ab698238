/*
 * Sends a BM1006 request identified by the session id, card number, client number and customer id.
 * It converts each returned lisServicios entry into a Contact held in a ContactList. The
 * constructor captures those four values from the session. setup() calls createRequest, which
 * reads them back through the getters to build the <bbva> body. processXmlResponse stores the
 * resulting list for getContactList(). The isNeedShowList flag is only kept for the caller and
 * plays no part in the request or the parsing.
 */
package com.rensatec.buzz.modules.service_payments.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.ContactList;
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

public class RetrieveServicesFrequentsXmlOperation extends BaseXmlOperation {

    private static final String TAG = "RetrieveServicesFrequentsXmlOperation";

    /**
     * Each lisServicios entry is expected to contain all four of these children, because
     * contactListFromXML reads them without null checks.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            //
            new ElementDescription("BM1006", //
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
                    new ElementDescription("lisServicios",//
                            new ElementDescription("codContrato"),
                            new ElementDescription("codTipo"),
                            new ElementDescription("desTipo"),
                            new ElementDescription("descripcion"))));

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveServicesFrequentsXmlOperation";

    protected String idSesion;
    protected String numCard;
    protected String numClient;
    protected String idUser;
    protected Boolean isNeedShowList;

    private ContactList contactList;

    /**
     * The session values are copied here, so a session change after construction does not reach
     * the request.
     */
    public RetrieveServicesFrequentsXmlOperation(ToolBox toolbox, Boolean isNeedShow ) {
        super(toolbox, RESPONSE_DECLARATION, "BM1006");
        final Session session = toolbox.getSession();
        SessionUser sessionUser = session.getSessionUser();

        // Setting common request attributes
        idSesion = sessionUser.getHostSessionId();
        numCard = sessionUser.getCardNumber();
        numClient = sessionUser.getClientNumber();
        idUser = session.getLastLoggedCustomerId();
        this.isNeedShowList = isNeedShow;
    }

    @Override
    public boolean mustBeLoggedIn() {
        return false;
    }

    @Override
    public void setup() {
        super.setup();
        // Set the operation
        this.notificationToPost = OPERATION_ID;

        // Set HTTP request object
        if (!TextUtils.isEmpty(this.code)) {
            // createRequest takes its values from the fields itself. request is assigned only when
            // the inherited code is non-empty.
            this.request = createRequest(this.toolbox);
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
    public void addAccessPasswordSecurity(String encryptedUserName) {

    }

    @Override
    public void addTransactionPasswordSecurity(String encryptedPassword) {

    }

    @Override
    public void addOtpSecurity(String encryptedOtp) {

    }

    @Override
    public String getProcess() {
        return getString(R.string.client_information);
    }

    @Override
    protected void processXmlResponse(Element responseElement) {
        // A null response element leaves contactList null, while a response with no lisServicios
        // entries yields an empty ContactList.
        contactList = contactListFromXML(responseElement);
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

    /**
     * Delegates to the inherited getErrorCode().
     */
    public String getSlodErrorCode(){
        return getErrorCode();
    }

    /* private Methods */
    private ContactList contactListFromXML(Element contactsArray) {
        // Builds one Contact per lisServicios entry, in response order. It returns null only when
        // the element itself is null.
        ContactList result = null;
        if (contactsArray != null) {
            result = new ContactList();
            Contact tempBjtContact = null;

            int bjtContactQty = contactsArray.getElementCount("lisServicios");

            if (bjtContactQty > 0) {
                for (int i = 0; i < bjtContactQty; i++) {
                    Element contactObject = contactsArray.getElement("lisServicios", i);

                    // getText is called directly on each child, so an entry that lacks any of the
                    // four children fails here instead of being skipped.
                    String typeDescription = contactObject.getElement("desTipo").getText();
                    String aceptationNumberFetch = contactObject.getElement("codContrato").getText();
                    String description = contactObject.getElement("descripcion").getText();
                    // In the Contact constructor, codContrato goes first and descripcion fills
                    // both the second and third arguments. codTipo and desTipo follow.
                    String expenseType = contactObject.getElement("codTipo").getText();

                    // Create the contact object
                    tempBjtContact = new Contact(aceptationNumberFetch, description, description, expenseType, typeDescription);

                    // Adding the contact to the contact list
                    result.addContact(tempBjtContact);
                }
            }
        }
        return result;
    }

    /**
     * Returns null unless the toolbox, its application and the application context are all
     * present, and the context serves only as that check. The body uses this.code and the values
     * captured in the constructor.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolBox) {
        XmlHttpClient.RequestInformation requestInformation = null;

        BuzzApplication buzzApplication = null;
        final Context context;
        if (toolBox != null) {
            buzzApplication = toolBox.getApplication();
        }

        if (buzzApplication != null) {
            context = buzzApplication.getApplicationContext();
        } else {
            context = null;
        }

        if (context != null) {
            final String requestBody = XmlHttpOperation.XmlRequestInformation.generateBody(
                    new Element("bbva", //
                            new Element("cod").setText(this.code),
                            new Element("idSesion").setText(getIdSesion()),
                            new Element("numTarjeta").setText(getNumCard()),
                            new Element("numCliente").setText(getNumClient()),
                            new Element("idUser").setText(getIdUser())));
            requestInformation = new XmlHttpClient.XMLRequestInformation(requestBody);
        }
        return requestInformation;
    }

    public ContactList getContactList() {
        return contactList;
    }

    @Override
    public byte[] processUnsupportedContent(InputStream dataInputStream, String originalContentType, String encoding) throws IOException {
        DocumentParserResponse response = getResponse();
        byte[] respData = null;

        if (response != null) {
            try {
                // The original content type is ignored and the stream is parsed as XML. An
                // IOException is caught and reported through hasError, so the method returns null
                // instead of throwing.
                respData = response.processContent(dataInputStream, "text/xml", encoding);
            } catch (IOException e) {
                this.hasError = true;
            }
        }

        return respData;
    }

    /**
     * Returns the flag given to the constructor unchanged; nothing in this class reads it.
     */
    public Boolean getIsNeedShowList(){
        return isNeedShowList;
    }
}
