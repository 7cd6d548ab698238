/*
 * Fetches the client's cards from the BM2206 reply and sorts them into a debit list and a credit
 * list. The constructor copies the host session id and client number from the session user, and
 * setup builds an XML body from those values and the inherited code. The base class then parses
 * the reply against RESPONSE_DECLARATION and passes the root to processXmlResponse. Both card
 * lists are created only there, so the getters return null until a reply has been processed.
 */
package com.rensatec.buzz.modules.transfers.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

public class RetrieveCardsCvvXmlOperation extends BaseXmlOperation {

	public static String OPERATION_ID = "BBVA.Buzz.RetrieveCardsCvvXmlOperation";
	/**
	 * Declares the elements the parser keeps: the response code and description, and each repeated
	 * lisTarjetasCVV entry with its card number and type text. parseCardList reads only the
	 * entries.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription[] { new ElementDescription("BM2206",
					new ElementDescription[] {
							new ElementDescription("codRespuesta"),
							new ElementDescription("desRespuesta"),
							new ElementDescription("lisTarjetasCVV",
									new ElementDescription[] {
											new ElementDescription("numTarjeta"),
											new ElementDescription("desTipo") }) }) });

	/**
	 * Both lists are replaced by new empty lists on every parse, so a second reply starts fresh
	 * instead of adding to the first.
	 */
	private CardList debitCardList;
	private CardList creditCardList;

	public CardList getDebitCardList() {
		return debitCardList;
	}
	
	public CardList getcreditCardList() {
		return creditCardList;
	}

	/**
	 * When the session has no user, sessionId and clientNumber stay null and are passed to
	 * createRequest that way.
	 */
	public RetrieveCardsCvvXmlOperation(ToolBox toolbox) {
		super(toolbox, RESPONSE_DECLARATION, "BM2206");

		Session session = toolbox.getSession();
		SessionUser sessionUser = session.getSessionUser();
		if (sessionUser != null) {
			sessionId = sessionUser.getHostSessionId();
			clientNumber = sessionUser.getClientNumber();
		}
	}

	@Override
	public void setup() {
		super.setup();
		notificationToPost = OPERATION_ID;
		
		// No request is assigned when the inherited code is empty. createRequest also returns null
		// when the toolbox, the application or its context is missing.
		if (!TextUtils.isEmpty(code)) {
			this.request = createRequest(toolbox, 
					this.code,
					this.sessionId,
					this.clientNumber);
		}
	}

	/**
	 * The context only has to be present. The body is a bbva root holding cod, idSesion and
	 * numCliente in that order, wrapped as an XML request.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String cod, String idSesion, String numCliente) {
		XmlHttpClient.RequestInformation request = null;

		BuzzApplication application = null;
		if (toolbox != null) {
			application = toolbox.getApplication();
		}

		Context context = null;
		if (application != null) {
			context = application.getApplicationContext();
		}

		String requestBody = null;
		if (context != null) {
			Element operationIdElement = new Element("cod").setText(cod);
			Element sessionIdElement = new Element("idSesion").setText(idSesion);
			Element clientNumberElement = new Element("numCliente").setText(numCliente);

			Element rootElement = new Element("bbva", new Element[] {
					operationIdElement,
					sessionIdElement,
					clientNumberElement});

			requestBody = XmlHttpOperation.XmlRequestInformation.generateBody(rootElement);

			request = new XmlHttpClient.XMLRequestInformation(requestBody);
		}

		return request;
	}

	@Override
	public void processXmlResponse(Element root) {
		parseCardList(root);
	}
	
	private void parseCardList(Element root) {
		int lengthListCreditCards = root.getElementCount("lisTarjetasCVV");
		debitCardList = new CardList();
		creditCardList = new CardList();
		
		// A reply with no entries leaves both lists empty but not null.
		if (lengthListCreditCards > 0) {
			for (int i = 0; i < lengthListCreditCards; i++) {
				Element listCreditCards = root.getElement("lisTarjetasCVV", i);
				String numTarjeta = listCreditCards.getElement("numTarjeta").getText();
				String desTipo = listCreditCards.getElement("desTipo").getText();

				// The match is exact and case-sensitive. Only "DEBITO" goes to the debit list; any
				// other text, including "debito", goes to the credit list. For example, entries
				// DEBITO, CREDITO and VISA give one debit card and two credit cards.
				if (desTipo.equals("DEBITO")) {
					Card card = new Card(Product.ProductType.OWN_PRODUCT, "cards", "cards", Card.CardType.DEBIT,"debit",numTarjeta,Card.CardFamily.DEBIT, null);
					card.setTypeDescription(getString(R.string.debit_card_description));
					debitCardList.addCard(card);
				}
				else {
					Card card = new Card(Product.ProductType.OWN_PRODUCT, "cards", "cards", Card.CardType.CREDIT,"credit",numTarjeta,Card.CardFamily.CREDIT, null);
					card.setTypeDescription(getString(R.string.credit_card_description));
					creditCardList.addCard(card);
				}
			}
		}
		
	}

	@Override
	public int getBbvaMethod() {
		return 0;
	}

	@Override
	public boolean mustBeLoggedIn() {
		// The base class is told this request needs an active login, which is why the constructor
		// can expect session data.
		return true;
	}

	/**
	 * This and the two security hooks below do nothing, so the request carries no password or OTP.
	 */
	@Override
	public void addTransactionPasswordSecurity(String operationPassword) {
	}

	@Override
	public void addAccessPasswordSecurity(String accessPassword) {
	}

	@Override
	public void addOtpSecurity(String otp) {
	}

	@Override
	public String getProcess() {
		return getString(R.string.card_details);
	}

	@Override
	public Result getResult() {
		return this.result;
	}

	@Override
	public String getSuccessMessage() {
		return getString(R.string.operation_success);
	}

	/**
	 * Set only in the constructor from the session user and read by setup when it builds the
	 * request.
	 */
	protected String sessionId;
	protected String clientNumber;

	public String getSessionId() {
		return sessionId;
	}

	public String getClientNumber() {
		return clientNumber;
	}
}
