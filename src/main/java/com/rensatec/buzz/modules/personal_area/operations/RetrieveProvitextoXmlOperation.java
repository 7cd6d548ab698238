/*
 * Sends the BM1301 XML request for the logged-in user and marks which of the session's accounts
 * and cards are enrolled, collecting the matches in two static lists. The constructor copies the
 * host session id, card number and client number from the session user. setup then turns those
 * values into an XML body under a bbva root. On reply, processXmlResponse matches the lisCuentas
 * entries against the session's bank accounts, then the lisTarjetasCredito and lisTarjetasX
 * entries against the session's cards. Each matched product gets the response's codes as details
 * and an enrollment flag that is true only for a non-empty codAfiliacion.
 */
package com.rensatec.buzz.modules.personal_area.operations;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Family;
import com.rensatec.buzz.model.FamilyList;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.ProductList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.model.utils.CardUtils;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RetrieveProvitextoXmlOperation extends BaseXmlOperation {

    private static final String TAG = "RetrieveProvitextoXmlOperation";
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveProvitextoXmlOperation";

    private BankAccountList bankAccountList;
    private CardList cardList;
    private FamilyList familyList;
    /**
     * Holds the number of lisCuentas entries in the last response parsed by parseBankAccountList.
     */
    private int BankAccountLength = 0;

    private String idSesion;
    private String numCard;
    private String numClient;
    /**
     * These lists are static, so the latest parse by any instance is what the static getters
     * return; each parse replaces the list with a new one rather than appending to the old one.
     */
    private static List<Product> bankAccountListProvitexto = null;
    private static List<Product> cardListProvitexto = null;

    /**
     * Describes the expected reply: a BM1301 root with a response code and text, plus three
     * repeated lists that each carry the same five fields. It is handed to the base constructor
     * along with the BM1301 root name.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            new ElementDescription[]{
                    new ElementDescription("BM1301", new ElementDescription[]{
                            new ElementDescription("codRespuesta"),
                            new ElementDescription("desRespuesta"),
                            new ElementDescription("lisCuentas", new ElementDescription[]{
                                    new ElementDescription("codAfiliacion"),
                                    new ElementDescription("codProducto"),
                                    new ElementDescription("codSelCta"),
                                    new ElementDescription("codTipo"),
                                    new ElementDescription("desProducto")
                            }),
                            new ElementDescription("lisTarjetasCredito", new ElementDescription[]{
                                    new ElementDescription("codAfiliacion"),
                                    new ElementDescription("codProducto"),
                                    new ElementDescription("codSelCta"),
                                    new ElementDescription("codTipo"),
                                    new ElementDescription("desProducto")
                            }),
                            new ElementDescription("lisTarjetasX", new ElementDescription[]{
                                    new ElementDescription("codAfiliacion"),
                                    new ElementDescription("codProducto"),
                                    new ElementDescription("codSelCta"),
                                    new ElementDescription("codTipo"),
                                    new ElementDescription("desProducto")
                            })
                    })
            }
    );

    /**
     * The session user is read here, so a session and user must exist when the operation is
     * created; the three values then stay fixed for the life of the operation.
     */
    public RetrieveProvitextoXmlOperation(ToolBox toolBox) {
        super(toolBox, RESPONSE_DECLARATION, "BM1301");
        Session session = toolBox.getSession();
        SessionUser sessionUser = session.getSessionUser();
        this.idSesion = sessionUser.getHostSessionId();
        this.numCard = sessionUser.getCardNumber();
        this.numClient = sessionUser.getClientNumber();
    }

    /**
     * Handles a reply whose content type the client does not accept by parsing the stream as
     * text/xml with the declared encoding. It returns null when there is no parser response, or
     * when parsing throws IOException; in that case hasError is also set instead of the exception
     * propagating.
     */
    @Override
    public byte[] processUnsupportedContent(final InputStream in, final String contentType,
                                            final String contentEncoding) throws IOException {
        byte[] buffer = null;
        final DocumentParserResponse parserResponse = getResponse();

        if (parserResponse != null) {
            try {
                buffer = parserResponse.processContent(in, "text/xml", contentEncoding);
            } catch (IOException exc) {
                this.hasError = true;
            }
        }

        return buffer;
    }

    @Override
    public String getProcess() {
        return getString(R.string.provitexto);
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
    public boolean mustBeLoggedIn() {
        return true;
    }

    @Override
    public void setup() {
        super.setup();

        // The request is built after base setup from the session values captured in the
        // constructor.
        notificationToPost = OPERATION_ID;
        request = createRequest(toolbox);

    }

    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
        XmlHttpClient.RequestInformation request = null;
        // If the toolbox, application or context is missing, the request stays null; the context
        // only decides whether a body is built and is not put into it.
        BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        Context cxt = application != null ? application.getApplicationContext() : null;

        if (cxt != null) {
            // The body holds the inherited code value, then the session id, card number and client
            // number, each as a child element of bbva.
            final Element rootElement = new Element("bbva", new Element[]{
                    new Element("cod").setText(code),
                    new Element("idSesion").setText(this.getIdSesion()),
                    new Element("numTarjeta").setText(this.getNumCard()),
                    new Element("numCliente").setText(this.getNumClient())
            });


            String body = XmlHttpOperation.XmlRequestInformation.generateBody(rootElement);
            request = new XmlHttpClient.XMLRequestInformation(body);
        }

        return request;
    }

    @Override
    public void processXmlResponse(Element rootElement) {
        // Accounts are parsed before cards; each parse resets its own static result list, so both
        // lists reflect only this response.
        parseBankAccountList(rootElement);
        parseCardList(rootElement);
    }

    /**
     * Builds a fresh FamilyList, with the account family first and then the card family.
     * parseBankAccountFamilies reads bankAccountList, so parseBankAccountList must have run before
     * this.
     */
    private void parseFamily(Element rootElement) {
        this.familyList = new FamilyList();
        this.parseBankAccountFamilies(rootElement);
        this.parseCardFamilies(rootElement);
    }

    /**
     * Adds one card family whose types are a credit type and an other-cards type, each included
     * only when its list has entries. The amounts come from monTotalTarjetasCreditoSaldo and
     * monTotalTarjetasXDisponible. For example, 2 credit entries and 0 X entries give a family
     * with just the credit type; with both lists empty, nothing is added.
     */
    private void parseCardFamilies(Element rootElement) {
        int lengthListCreditCards = rootElement.getElementCount("lisTarjetasCredito");
        int lengthListXCards = rootElement.getElementCount("lisTarjetasX");
        if (lengthListCreditCards > 0 || lengthListXCards > 0) {
            ArrayList<Family.Type> cardFamilyTypes = new ArrayList<Family.Type>();
            if (lengthListCreditCards > 0) {
                Family.Type creditTypeFamily = new Family.Type("credit", getString(R.string.credit_card),
                        getDouble(rootElement.getElement("monTotalTarjetasCreditoSaldo").getText()));
                cardFamilyTypes.add(creditTypeFamily);
            }
            if (lengthListXCards > 0) {
                Family.Type xTypeFamily = new Family.Type("other", getString(R.string.other_cards),
                        getDouble(rootElement.getElement("monTotalTarjetasXDisponible").getText()));
                cardFamilyTypes.add(xTypeFamily);
            }
            ArrayList<Family.Subfamily> subFamilyList = new ArrayList<Family.Subfamily>();
            Family.Subfamily cardSubfamily = new Family.Subfamily("cards", "", null, cardFamilyTypes);
            subFamilyList.add(cardSubfamily);
            Family cardFamily = new Family("cards", getString(R.string.cards), "Bs.", null,
                    null, subFamilyList);
            this.familyList.addFamily(cardFamily);
        }
    }

    private void parseBankAccountFamilies(Element rootElement) {
        // The account family gets an empty type list; its amount comes from
        // monTotalCuentasDisponible and is labelled as the available balance.
        if (bankAccountList.getCount() > 0) {
            ArrayList<Family.Type> bankAccountFamilyTypes = new ArrayList<Family.Type>();
            ArrayList<Family.Subfamily> subFamilyList = new ArrayList<Family.Subfamily>();
            Family.Subfamily bankSubfamily = new Family.Subfamily("accounts", "", null, bankAccountFamilyTypes);
            subFamilyList.add(bankSubfamily);
            Family bankAccountFamily = new Family("accounts", this.getString(R.string.accounts), "Bs.",
                    getDouble(rootElement.getElement("monTotalCuentasDisponible").getText()),
                    getString(R.string.available_balance), subFamilyList);
            this.familyList.addFamily(bankAccountFamily);
        }
    }


    /**
     * Credit-card entries are matched by each card's formatted PAN, and lisTarjetasX entries by
     * its product id passed through CardUtils.formatPANNumber. A matched card has its details and
     * enrollment flag set directly and is appended to cardListProvitexto. A card matching several
     * entries is updated and appended once per match, so the last matching entry's values stay on
     * it.
     */
    private void parseCardList(Element rootElement) {

        int lengthListCreditCards = rootElement.getElementCount("lisTarjetasCredito");
        int lengthListXCards = rootElement.getElementCount("lisTarjetasX");
        cardList = new CardList();
        cardListProvitexto = new ArrayList<>();
        Element eListCreditCards,
                eListXCards;

        if (lengthListCreditCards > 0) {
            for (int i = 0; i < lengthListCreditCards; i++) {

                eListCreditCards = rootElement.getElement("lisTarjetasCredito", i);
                String codAfiliacion = eListCreditCards.getElement("codAfiliacion").getText();
                String codProducto = eListCreditCards.getElement("codProducto").getText();
                String codSelCta = eListCreditCards.getElement("codSelCta").getText();
                String codTipo = eListCreditCards.getElement("codTipo").getText();
                String desProducto = eListCreditCards.getElement("desProducto").getText();
                // The card list is fetched again for every entry; the cast relies on
                // updateListProductFromFamily returning the session's card list, which it does
                // when a family with code cards exists.
                cardList = (CardList) updateListProductFromFamily("cards");

                for (int j = 0; j < cardList.getCount(); j++) {

                    Card card = cardList.getCardAtPosition(j);
                    Card.CardDetails cardDetails = new Card.CardDetails(null);
                    String codProductCard = card.getFormattedPAN();

                    // Details are attached only when the card's formatted PAN exactly equals the
                    // entry's codProducto.
                    if (codProductCard.equals(codProducto)) {

                        if (codAfiliacion != null)
                            cardDetails.setCodAfiliacion(codAfiliacion);

                        if (codProducto != null)
                            cardDetails.setCodProducto(codProducto);

                        if (codSelCta != null)
                            cardDetails.setCodSelCta(codSelCta);

                        if (codTipo != null)
                            cardDetails.setCodTipo(codTipo);

                        if (desProducto != null)
                            cardDetails.setDesProducto(desProducto);

                        card.setDetails(cardDetails);

                        // Enrollment is true only for a non-null, non-empty codAfiliacion; an
                        // empty element gives false.
                        if (codAfiliacion != null && !codAfiliacion.isEmpty()) {
                            card.setProvitextoEnrollment(true);
                        } else {
                            card.setProvitextoEnrollment(false);
                        }

                        cardListProvitexto.add(card);

                    }

                }
            }
        }

        if (lengthListXCards > 0) {
            for (int i = 0; i < lengthListXCards; i++) {
                eListXCards = rootElement.getElement("lisTarjetasX", i);
                String codAfiliacion = eListXCards.getElement("codAfiliacion").getText();
                String codProducto = eListXCards.getElement("codProducto").getText();
                String codSelCta = eListXCards.getElement("codSelCta").getText();
                String codTipo = eListXCards.getElement("codTipo").getText();
                String desProducto = eListXCards.getElement("desProducto").getText();
                cardList = (CardList) updateListProductFromFamily("cards");

                for (int j = 0; j < cardList.getCount(); j++) {

                    Card card = cardList.getCardAtPosition(j);
                    Card.CardDetails cardDetails = new Card.CardDetails(null);
                    // X cards are compared on the formatted product id rather than on
                    // getFormattedPAN.
                    String codProductCard = CardUtils.formatPANNumber(card.getProductId());

                    if (codProductCard.equals(codProducto)) {

                        if (codAfiliacion != null)
                            cardDetails.setCodAfiliacion(codAfiliacion);

                        if (codProducto != null)
                            cardDetails.setCodProducto(codProducto);

                        if (codSelCta != null)
                            cardDetails.setCodSelCta(codSelCta);

                        if (codTipo != null)
                            cardDetails.setCodTipo(codTipo);

                        if (desProducto != null)
                            cardDetails.setDesProducto(desProducto);

                        if (codAfiliacion != null && !codAfiliacion.isEmpty()) {
                            card.setProvitextoEnrollment(true);
                        } else {
                            card.setProvitextoEnrollment(false);
                        }

                        card.setDetails(cardDetails);

                        cardListProvitexto.add(card);
                    }
                }
            }
        }
    }

    /**
     * Accounts are matched the same way: each lisCuentas entry is compared with getFormattedNumber
     * of every account in the session's bank account list. A match gets the details and an
     * enrollment flag, and is appended to bankAccountListProvitexto.
     */
    private void parseBankAccountList(Element rootElement) {

        BankAccountLength = rootElement.getElementCount("lisCuentas");
        Element eLisCuentas;
        bankAccountList = new BankAccountList();
        bankAccountListProvitexto = new ArrayList<>();

        if (BankAccountLength > 0) {

            for (int i = 0; i < BankAccountLength; i++) {

                eLisCuentas = rootElement.getElement("lisCuentas", i);
                String codAfiliacion = eLisCuentas.getElement("codAfiliacion").getText();
                String codProducto = eLisCuentas.getElement("codProducto").getText();
                String codSelCta = eLisCuentas.getElement("codSelCta").getText();
                String codTipo = eLisCuentas.getElement("codTipo").getText();
                String desProducto = eLisCuentas.getElement("desProducto").getText();

                // This replaces the freshly created bankAccountList with the session's account
                // list on each entry, so the accounts updated below come from that session list.
                bankAccountList = (BankAccountList)updateListProductFromFamily("accounts");
                for(int j = 0; j < bankAccountList.getCount(); j++) {

                    BankAccount bankAccount = bankAccountList.getAccountAtPosition(j);
                    BankAccount.BankAccountDetails accountDetails = new BankAccount.BankAccountDetails(null);
                    String codProductoAccount = bankAccount.getFormattedNumber();

                    if (codProductoAccount.equals(codProducto)) {

                        if (codAfiliacion != null)
                            accountDetails.setCodAfiliacion(codAfiliacion);

                        if (codProducto != null)
                            accountDetails.setCodProducto(codProducto);

                        if (codSelCta != null)
                            accountDetails.setCodSelCta(codSelCta);

                        if (codTipo != null)
                            accountDetails.setCodTipo(codTipo);

                        if (desProducto != null)
                            accountDetails.setDesProducto(desProducto);

                        if (codAfiliacion != null && !codAfiliacion.isEmpty()) {
                            bankAccount.setProvitextoEnrollment(true);
                        } else {
                            bankAccount.setProvitextoEnrollment(false);
                        }

                        bankAccount.setDetails(accountDetails);

                        bankAccountListProvitexto.add(bankAccount);

                    }

                }

            }
        }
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

    /**
     * Looks up the session family with the given code and returns the session's card list for
     * cards or its bank account list for accounts. It returns null when the session is null, when
     * no family has that code, or when the code is neither of the two.
     */
    private ProductList updateListProductFromFamily(final String partialProvitextFamily) {
        ProductList list = null;
        Session session = toolbox.getSession();
        if (session != null) {
            FamilyList familyList = session.getFamilyList();
            Family family = familyList.getFamilyFromFamilyCode(partialProvitextFamily);
            if (family != null) {
                if (family.getCode().equals("cards")) {
                    list = session.getCardList();
                } else if (family.getCode().equals("accounts")) {
                    list = session.getBankAccountList();
                }
            }
        }
        return list;

}

    public static String getTag() {
        return TAG;
    }

    /**
     * This is null until some instance has parsed a response; after that it holds the accounts
     * matched by the latest parse.
     */
    public static List<Product> getBankAccountListProvitexto() {
        return bankAccountListProvitexto;
    }

    /**
     * This is null until some instance has parsed a response; after that it holds the credit and X
     * cards matched by the latest parse, in that order.
     */
    public static List<Product> getCardListProvitexto() {
        return cardListProvitexto;
    }
}
