/*
 * Requests the user's saved transfer beneficiaries with an XML "BM1005" call and parses the reply
 * into four ContactList results, one per list element. As in the card variant, the constructor
 * copies the host session id, card number, client number and last logged customer id from the
 * session. setup() builds the request body from them and the inherited code field, and only when
 * that code is non-empty. processXmlResponse hands the root element to contactListFromXML, which
 * walks lisCuentasTerceros, lisCuentasOtrosBancos, lisCuentasTercerosUSD and lisCuentasTercerosEUR
 * in turn, and four getters expose the results.
 */
package com.rensatec.buzz.modules.dashboard.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.ContactList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

public class RetrieveContactsXmlOperation extends BaseXmlOperation {
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveContactsXmlOperation";
    private static final String TAG = "RetrieveContactsXmlOperation";

    /**
     * All four list elements share numCuenta, desReferencia, desBeneficiario and desEmail; only
     * lisCuentasOtrosBancos adds desCedula, codBanco and desBanco, which is why its loop uses the
     * longer Contact constructor.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
                            new ElementDescription("BM1005",
                                    new ElementDescription("codRespuesta"),
                                    new ElementDescription("desRespuesta"),
                                    new ElementDescription("lisCuentasTerceros",
                                            new ElementDescription("numCuenta"),
                                            new ElementDescription("desReferencia"),
                                            new ElementDescription("desBeneficiario"),
                                            new ElementDescription("desEmail")
                                    ),
                                new ElementDescription("lisCuentasOtrosBancos",
                                        new ElementDescription("numCuenta"),
                                        new ElementDescription("desReferencia"),
                                        new ElementDescription("desBeneficiario"),
                                        new ElementDescription("desEmail"),
                                        new ElementDescription("desCedula"),
                                        new ElementDescription("codBanco"),
                                        new ElementDescription("desBanco")
                                ),
                                new ElementDescription("lisCuentasTercerosUSD",
                                        new ElementDescription("numCuenta"),
                                        new ElementDescription("desReferencia"),
                                        new ElementDescription("desBeneficiario"),
                                        new ElementDescription("desEmail")
                                ),
                                new ElementDescription("lisCuentasTercerosEUR",
                                        new ElementDescription("numCuenta"),
                                        new ElementDescription("desReferencia"),
                                        new ElementDescription("desBeneficiario"),
                                        new ElementDescription("desEmail")
                                )
                    )
    );

    /**
     * This class only stores and returns the chosen value; it changes neither the request nor the
     * parsing.
     */
    public enum ContactType {
        ACCOUNT, CARD, ALL, ALL_TRANSFER, TRANSFER_THIRD, TRANSFER_OTHER_BANK
    }

    /**
     * One list per reply element, assigned only in contactListFromXML, so all four are null until
     * a reply is parsed and are replaced by fresh lists on each parse.
     */
    private ContactList transferThird;
    private ContactList transferOther;
    private ContactList transferThirdUSD;
    private ContactList transferThirdEUR;

    private ContactType contactType;

    private boolean needShowList;
    /**
     * Session values are read once here; setup() uses these copies rather than reading the session
     * again.
     */
    public RetrieveContactsXmlOperation(ToolBox toolBox, ContactType contactType, boolean isNeedShowList) {
        super(toolBox, RESPONSE_DECLARATION, "BM1005");
        this.contactType = contactType;
        Session session = toolBox.getSession();
        SessionUser user = session.getSessionUser();
        this.idSesion = user.getHostSessionId();
        this.numCard = user.getCardNumber();
        this.numClient = user.getClientNumber();
        this.idUser = session.getLastLoggedCustomerId();
        needShowList = isNeedShowList;
    }


    @Override
    public boolean mustBeLoggedIn() {
        // Unlike the card-contacts operation, this one reports that a login is required before it
        // runs.
        return true;
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        // No request is built when code is empty, leaving request as the base setup left it.
        if (!TextUtils.isEmpty(code)) {
            request = createRequest(toolbox);
        }
    }

    @Override
    protected void processXmlResponse(Element xmlFile) {
        // The whole parse result goes into the four list fields; nothing is returned.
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
     * All four lists are created before the null check, so a null element yields four empty lists.
     */
    private void contactListFromXML(Element xml) {
        transferThird = new ContactList();
        transferOther = new ContactList();
        transferThirdUSD = new ContactList();
        transferThirdEUR = new ContactList();
        if (xml != null) {
            Element index = null;
            // One variable is reused across the loops, but each entry gets its own new Contact, so
            // the lists never share instances.
            Contact contact=null;
            // Example: a reply with two lisCuentasTerceros entries and no other lists gives
            // transferThird two contacts and leaves the other three lists empty.
            int count = xml.getElementCount("lisCuentasTerceros");
            for(int i = 0; i < count; i++){
                index = xml.getElement("lisCuentasTerceros", i);
                // Null entries are skipped, and only the first occurrence (index 0) of each child
                // field is read.
                if(index != null) {
                    BankAccountList bankAccount = new BankAccountList();
                    String numCuenta = index.getElement("numCuenta", 0).getText();
                    String desReferencia = index.getElement("desReferencia", 0).getText();
                    String desBeneficiario = index.getElement("desBeneficiario", 0).getText();
                    String desEmail = index.getElement("desEmail", 0).getText();
                    // The account gets desReferencia and then numCuenta twice, so both of
                    // BankAccount's account-number arguments hold the same value.
                    bankAccount.addAccount(new BankAccount(desReferencia, numCuenta, numCuenta));
                    // numCuenta doubles as the contact id, desBeneficiario gives the name, cards
                    // stay null and desEmail is the last argument.
                    contact = new Contact(numCuenta, desReferencia, desBeneficiario, bankAccount, null, desEmail);
                    // Every contact in all four lists gets the same TRANSFER code type, so the
                    // list a contact sits in, not its code type, tells which group it came from.
                    contact.setCodeType(Contact.ContactType.TRANSFER.getCode());
                    transferThird.addContact(contact);
                }
            }
            count = xml.getElementCount("lisCuentasOtrosBancos");
            for(int i = 0; i < count; i++){
                index = xml.getElement("lisCuentasOtrosBancos", i);
                if(index != null) {
                    BankAccountList bankAccount = new BankAccountList();
                    String numCuenta = index.getElement("numCuenta", 0).getText();
                    String desReferencia = index.getElement("desReferencia", 0).getText();
                    String desBeneficiario = index.getElement("desBeneficiario", 0).getText();
                    String desEmail = index.getElement("desEmail", 0).getText();
                    String desCedula = index.getElement("desCedula", 0).getText();
                    String codBanco = index.getElement("codBanco", 0).getText();
                    String desBanco = index.getElement("desBanco", 0).getText();
                    bankAccount.addAccount(new BankAccount(desReferencia, numCuenta, numCuenta));
                    // Same fields as the first loop plus desCedula, codBanco and desBanco, passed
                    // in that order after desEmail.
                    contact = new Contact(numCuenta, desReferencia, desBeneficiario, bankAccount, null, desEmail, desCedula, codBanco, desBanco);
                    contact.setCodeType(Contact.ContactType.TRANSFER.getCode());
                    transferOther.addContact(contact);
                }
            }
            // The USD and EUR loops repeat the first loop field for field and differ only in the
            // source element and the target list.
            count = xml.getElementCount("lisCuentasTercerosUSD");
            for(int i = 0; i < count; i++){
                index = xml.getElement("lisCuentasTercerosUSD", i);
                if(index != null) {
                    BankAccountList bankAccount = new BankAccountList();
                    String numCuenta = index.getElement("numCuenta", 0).getText();
                    String desReferencia = index.getElement("desReferencia", 0).getText();
                    String desBeneficiario = index.getElement("desBeneficiario", 0).getText();
                    String desEmail = index.getElement("desEmail", 0).getText();
                    bankAccount.addAccount(new BankAccount(desReferencia, numCuenta, numCuenta));
                    contact = new Contact(numCuenta, desReferencia, desBeneficiario, bankAccount, null, desEmail);
                    contact.setCodeType(Contact.ContactType.TRANSFER.getCode());
                    transferThirdUSD.addContact(contact);
                }
            }
            count = xml.getElementCount("lisCuentasTercerosEUR");
            for(int i = 0; i < count; i++){
                index = xml.getElement("lisCuentasTercerosEUR", i);
                if(index != null) {
                    BankAccountList bankAccount = new BankAccountList();
                    String numCuenta = index.getElement("numCuenta", 0).getText();
                    String desReferencia = index.getElement("desReferencia", 0).getText();
                    String desBeneficiario = index.getElement("desBeneficiario", 0).getText();
                    String desEmail = index.getElement("desEmail", 0).getText();
                    bankAccount.addAccount(new BankAccount(desReferencia, numCuenta, numCuenta));
                    contact = new Contact(numCuenta, desReferencia, desBeneficiario, bankAccount, null, desEmail);
                    contact.setCodeType(Contact.ContactType.TRANSFER.getCode());
                    transferThirdEUR.addContact(contact);
                }
            }
        }
    }

    /**
     * Returns null if the toolbox, its application or the application context is missing;
     * otherwise the "bbva" body carries cod, idSesion, numTarjeta, numCliente and idUser, the same
     * fields as the card-contacts request.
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
     * Holds the lisCuentasTerceros contacts; null until processXmlResponse has run.
     */
    public ContactList getTransferThird() {
        return transferThird;
    }

    /**
     * Holds the lisCuentasTercerosUSD contacts; null before the first parse.
     */
    public ContactList getTransferThirdUSD() {
        return transferThirdUSD;
    }

    /**
     * Holds the lisCuentasTercerosEUR contacts; null before the first parse.
     */
    public ContactList getTransferThirdEUR() {
        return transferThirdEUR;
    }

    /**
     * Holds the lisCuentasOtrosBancos contacts, the only ones carrying cédula and bank data.
     */
    public ContactList getTransferOther() {
        return transferOther;
    }

    public ContactType getContactType() {
        return contactType;
    }

    public boolean isNeedShowList() {
        return needShowList;
    }
}
