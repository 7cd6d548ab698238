/*
 * Asks the server for the user's saved card contacts with an XML request and splits the "BM1004"
 * reply into two ContactList results. The constructor copies the host session id, card number,
 * client number and last logged customer id out of the session. setup() later builds the request
 * body from those fields plus the code field inherited from BaseXmlOperation. When the reply
 * arrives, processXmlResponse passes its root element to contactListFromXML, which rebuilds both
 * lists from the lisTarjetas entries; callers read getCardThirdList and getCardOtherList only
 * after that step.
 */
package com.rensatec.buzz.modules.dashboard.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.ContactList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

public class RetrieveContactCardsXmlOperation extends BaseXmlOperation {
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveContactCardsXmlOperation";
    private static final String TAG = "RetrieveContactCardsXmlOperation";

    /**
     * Expected reply layout: one lisTarjetas element per card, each with the eight child fields
     * read by contactListFromXML; codRespuesta and desRespuesta are declared but not read in this
     * class.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            new ElementDescription("BM1004",
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
                    new ElementDescription("lisTarjetas",
                            new ElementDescription("numTarjeta"),
                            new ElementDescription("desReferencia"),
                            new ElementDescription("codTipo"),
                            new ElementDescription("codCvv"),
                            new ElementDescription("numCedulaTitular"),
                            new ElementDescription("desTitular"),
                            new ElementDescription("codBanco"),
                            new ElementDescription("desBanco")
                    )
            )
    );

    public enum ContactType {
        CARDS_THIRD, CARDS_OTHER_BANK, ALL_CARDS
    }

    /**
     * Both lists stay null until a reply has been parsed, because only contactListFromXML assigns
     * them; each later parse replaces them with fresh lists rather than appending.
     */
    private ContactList cardThirdList;
    private ContactList cardOtherList;

    private ContactType contactType;
    private Boolean needShowList;
    /**
     * Session values are captured here, at construction, so the request built later in setup()
     * carries these copies even if the session changes in between.
     */
    public RetrieveContactCardsXmlOperation(ToolBox toolBox, ContactType contactType, Boolean isNeewShowList) {
        super(toolBox, RESPONSE_DECLARATION, "BM1004");
        this.contactType = contactType;
        Session session = toolBox.getSession();
        SessionUser user = session.getSessionUser();
        this.idSesion = user.getHostSessionId();
        this.numCard = user.getCardNumber();
        this.numClient = user.getClientNumber();
        this.idUser = session.getLastLoggedCustomerId();
        needShowList = isNeewShowList;
    }


    @Override
    public boolean mustBeLoggedIn() {
        return false;
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        // With an empty code no request is built, so request keeps whatever the base setup left in
        // it.
        if (!TextUtils.isEmpty(code)) {
            request = createRequest(toolbox);
        }
    }

    @Override
    protected void processXmlResponse(Element xmlFile) {
        contactListFromXML(xmlFile);
    }

    @Override
    public void addAccessPasswordSecurity(String s) {
    }

    @Override
    public void addTransactionPasswordSecurity(String s) {
    }

    @Override
    public void addOtpSecurity(String s) {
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
    public String getProcess() {
        return getString(R.string.client_information);
    }

    protected String idSesion;
    protected String numCard;
    protected String numClient;
    protected String idUser;

    public String getIdSesion() {return idSesion;}
    public String getNumCard() {return numCard;}
    public String getNumClient() {return numClient;}
    public String getIdUser() { return idUser; }
    public String getSlodErrorCode(){ return getErrorCode();}

    /**
     * Both lists are replaced before the null check, so a null reply still yields two empty lists
     * rather than null or stale ones.
     */
    private void contactListFromXML(Element xml) {
        cardThirdList = new ContactList();
        cardOtherList = new ContactList();
        if (xml != null) {
            Element index = null;
            int count = xml.getElementCount("lisTarjetas");
            if(count > 0){
                String codType = "";
                for(int i = 0; i < count; i++){
                    CardList cards = new CardList();
                    index = xml.getElement("lisTarjetas", i);
                    // codTipo decides the target list; the other seven fields are read for every
                    // entry whichever branch is taken.
                    codType = index.getElement("codTipo").getText();
                    String numTarjeta = index.getElement("numTarjeta").getText();
                    String desReferencia = index.getElement("desReferencia").getText();
                    String codCvv = index.getElement("codCvv").getText();
                    String numCedulaTitular = index.getElement("numCedulaTitular").getText();
                    String desTitular = index.getElement("desTitular").getText();
                    String codBanco = index.getElement("codBanco").getText();
                    String desBanco = index.getElement("desBanco").getText();
                    // Example: entries with codTipo "031", "063" and "099" give one contact in
                    // cardThirdList and one in cardOtherList, and the third entry is dropped
                    // because no branch matches it.
                    if(codType.equals("031") || codType.equals("032")) {//Tarjetas de terceros
                        cards.addCard(new Card(desReferencia, numTarjeta));
                        // Here the card number serves as the contact id and desReferencia fills
                        // both alias and name; accounts and the last argument are null.
                        Contact contact = new Contact(numTarjeta, desReferencia, desReferencia, null, cards, null);
                        contact.setCodeType(Contact.ContactType.CARD_THIRD.getCode());
                        cardThirdList.addContact(contact);
                    }else if(codType.equals("063")){//Tarjetas de otros Bancos
                        cards.addCard(new Card(desReferencia, numTarjeta, codCvv));
                        // In this branch numCedulaTitular is both the id and an extra field, the
                        // name comes from desTitular, and the card also keeps its codCvv.
                        Contact contact = new Contact(numCedulaTitular, desReferencia, desTitular, null, cards, null, numCedulaTitular, codBanco, desBanco);
                        contact.setCodeType(Contact.ContactType.CARD_OTHER_BANK.getCode());
                        cardOtherList.addContact(contact);
                    }
                }
            }
        }
    }

    /**
     * Returns null when the toolbox, its application or the application context is missing;
     * otherwise wraps a "bbva" XML body holding cod, idSesion, numTarjeta, numCliente and idUser.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolBox) {
        XmlHttpClient.RequestInformation information = null;
        Context ctx = null;
        BuzzApplication application = null;

        if (toolBox != null) {
            application = toolBox.getApplication();
        }

        if (application != null) {
            ctx = application.getApplicationContext();
        }

        if (ctx != null) {
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva",
                    new Element("cod").setText(code),
                    new Element("idSesion").setText(getIdSesion()),
                    new Element("numTarjeta").setText(getNumCard()),
                    new Element("numCliente").setText(getNumClient()),
                    new Element("idUser").setText(getIdUser())));
            information = new XmlHttpClient.XMLRequestInformation(body);
        }
        return information;
    }

    /**
     * Null until processXmlResponse has run once; see contactListFromXML.
     */
    public ContactList getCardThirdList() {
        return cardThirdList;
    }

    public ContactList getCardOtherList() {
        return cardOtherList;
    }

    public ContactType getContactType() {
        return contactType;
    }
    public Boolean getNeedShowList() {
        return needShowList;
    }

}
