/*
 * Requests the cards nearing expiry for the logged-in client and copies that data onto the cards
 * already held in the session. The constructor captures the host session id and client number from
 * the session user. setup then sets the completion notification and builds an XML body from the
 * code and those two values. When the response arrives, processXmlResponse walks each listTarjetas
 * entry and updates the matching session card, and this operation keeps no card list of its own.
 */
package com.rensatec.buzz.modules.security.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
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
 * Operacion utilizada para obtener las tarjetas pendientes por vencer.
 */
public class ListPendingCardsExpireXmlOperation extends BaseXmlOperation {
    /** The tag of this class */
    @SuppressWarnings("unused")
    private static final String TAG = "ListPendingCardsExpireXmlOperation";

    /* Operation ID for the notifications framework. */
    public static String OPERATION_ID = "BBVA.Buzz.ListPendingCardsExpireXmlOperation";

    /**
     * Expected structure of the response document.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] { new ElementDescription(
			"BM1624",
			new ElementDescription[] {
					new ElementDescription("codRespuesta"),
					new ElementDescription("desRespuesta"),
					new ElementDescription("listTarjetas",
							new ElementDescription[] { new ElementDescription("numTarjeta"),
									new ElementDescription("indiceVenc"), new ElementDescription("diasPorVencer"),
									new ElementDescription("desTipo") })})});

    /**
     * Instantiates a new list pending cards expire xml operation.
     * 
     * @param toolbox the toolbox
     */
    public ListPendingCardsExpireXmlOperation(ToolBox toolbox) {
        // Passes the expected document layout and root element name to the base operation.
        super(toolbox, RESPONSE_DECLARATION, "BM1624");

        // Session data used by the request
        Session session = toolbox.getSession();
        // Requires a session with a session user at construction time; the two ids are copied
        // here, so a later change of session user does not reach this operation.
        SessionUser sessionUser = session.getSessionUser();
        idSesion = sessionUser.getHostSessionId();
        numClient = sessionUser.getClientNumber();
    }

    @Override
    public boolean mustBeLoggedIn() {
        // Consistent with the constructor reading session user data.
        return true;
    }

    @Override
    public void setup() {
        super.setup();

        /* Set the completion notification operation identifier. */
        notificationToPost = OPERATION_ID;

        /* Create the request information. */
        if (!TextUtils.isEmpty(code)) {
            // The request is built only when code holds text; otherwise request keeps the value it
            // had after super.setup().
            request = createRequest(toolbox, code);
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
    public void addAccessPasswordSecurity(String accessKey) {

    }

    @Override
    public void addTransactionPasswordSecurity(String operationKey) {

    }

    @Override
    public void addOtpSecurity(String otp) {

    }

    @Override
    public String getProcess() {
        return getString(R.string.client_information);
    }

    protected String idSesion;
    public String getIdSesion() {
        return idSesion;
    }

    protected String numClient;
    public String getNumClient() {
        return numClient;
    }

    /**
     * Exposes the inherited error code under this name.
     */
    public String getSlodErrorCode() {
        return getErrorCode();
    }

    @Override
    protected void processXmlResponse(Element rootElement) {

    	// All parsing and card updates are delegated to returnListFromXML.
    	returnListFromXML(rootElement);
    }

    /**
     * Sets the expiration data on the session cards listed in the response.
     * 
     * @param cardListArray the root element
     */
    private void returnListFromXML(Element cardListArray) {

        Session session = toolbox.getSession();
        // A null root leaves every session card untouched.
        if (cardListArray != null) {
            
        	CardList cardList = session.getCardList();
        	// Counts the repeated listTarjetas children; with none, the loop does not run.
        	int size = cardListArray.getElementCount("listTarjetas");
            
            for (int i=0 ; i<size ; i++) {
            	
            	Element listCardsPendingCardsExpire = cardListArray.getElement("listTarjetas", i);
            	
            	if (listCardsPendingCardsExpire != null) {
            		// Each child is read at index 0, and the texts are used as received, without
            		// trimming.
            		String numTarjeta = listCardsPendingCardsExpire.getElement("numTarjeta", 0).getText();
            		String indiceVenc = listCardsPendingCardsExpire.getElement("indiceVenc", 0).getText();
            		String diasPorVencer = listCardsPendingCardsExpire.getElement("diasPorVencer", 0).getText();
            		listCardsPendingCardsExpire.getElement("desTipo", 0).getText();
            		
                    // Entries whose card number matches no session card are ignored.
                    Card card = cardList.getCardFromCardIdentifier(numTarjeta);

                    if (card != null) {
                        // An entry with diasPorVencer "99" leaves the card unchanged; any other
                        // value is stored with its indiceVenc. For example, an entry with
                        // diasPorVencer "15" updates the card's expiry data, while "99" skips it.
                        if (!diasPorVencer.equals("99")) {
                            card.setExpire(indiceVenc, diasPorVencer);
                        }
                    } 
            	}
            }
        }
    }

    /**
     * Private method to create the XML request.
     * 
     * @param toolbox the toolbox to use
     * @param cod the operation code
     * @return the request information
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String cod) {
        // Any null in the chain of toolbox, application and application context makes the method
        // return null, so no request is built.
        final Context context = (toolbox != null ? toolbox.getApplication() : null);
        final Context applicationContext = (context != null ? context.getApplicationContext() : null);

        XmlHttpClient.RequestInformation request = null;

        if (applicationContext != null) {

            // The body is a bbva root with cod, idSesion and numCliente children, the last two
            // taken from the values captured in the constructor.
            String contentBody = XmlHttpOperation.XmlRequestInformation.generateBody(
                new Element("bbva",
                    new Element[] { 
                        new Element("cod").setText(cod),
                        new Element("idSesion").setText(getIdSesion()), 
                        new Element("numCliente").setText(getNumClient()) }));

            request = new XmlHttpClient.XMLRequestInformation(contentBody);
        }

        return request;
    }

    @Override
    public byte[] processUnsupportedContent(InputStream contentStream, String contentLocation, String contentEncoding) throws IOException {
        byte[] documentBodyBuffer = null;
        DocumentParserResponse pr = getResponse();
        if (pr != null) {
            try {
                // The content is parsed as text/xml whatever content type the server reported; the
                // buffer stays null when there is no response parser.
                documentBodyBuffer = pr.processContent(contentStream, "text/xml", contentEncoding);
            } catch (IOException ex) {
                /*
                 * Server provides invalid XML.
                 */

                hasError = true;
            }
        }

        // On an IOException the error flag is set and null is returned instead of the exception
        // propagating.
        return documentBodyBuffer;
    }
}
