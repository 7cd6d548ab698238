/*
 * Builds the BM2502 XML request for one card and turns the reply into LCI card details and a
 * movement list. The constructor captures the session ID, the client number from the session user
 * and the card number. When the inherited code is set, setup builds the request body from these
 * values and registers OPERATION_ID as the notification to post. When the reply arrives,
 * processXmlResponse fills lciDetails and lciMovementList. LciDetailProcess reads them through the
 * getters once it receives that notification, and uses isInitialRequest to choose between
 * replacing and appending the card's movements.
 */
package com.rensatec.buzz.modules.lci.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.CardMovementList;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.util.Date;

/**
 * Operation for retrieving the LCI details and the list of LCI movements of a
 * given card.
 */


public class RetrieveLciXmlOperation extends BaseXmlOperation {

	/**
	 * Assigned as the completion notification in setup; LciDetailProcess compares incoming
	 * notifications against this value to pick out this operation's replies.
	 */
	public static String OPERATION_ID = "BBVA.Buzz.RetrieveLciXmlOperation";

	/**
	 * Reply layout handed to the superclass: a BM2502 root with response code, description and
	 * available amount, plus repeated lisDetalle entries, each holding the ten per-movement fields
	 * that lciMovementListFromXML reads.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription[] { new ElementDescription(
					"BM2502",
					new ElementDescription[] {
							new ElementDescription("codRespuesta"),
							new ElementDescription("desRespuesta"),
							new ElementDescription("montoDisponible"),
							new ElementDescription("lisDetalle",
									new ElementDescription[] {
									
											new ElementDescription("indPago"),
											new ElementDescription("numTdc"),
											new ElementDescription("tipoLci"),

											new ElementDescription("fecha"),
											new ElementDescription("monto"),
											new ElementDescription("codOper"),

											new ElementDescription("cuota"),
											new ElementDescription("interes"),
											new ElementDescription("numExt"),
											new ElementDescription("movimiento"),
									}) }), });

	private String position;

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	
	/**
	 * createRequest copies these three values into the idSesion, numCliente and numTdc request
	 * elements; LciDetailProcess also uses cardNumber to find the card in the session LCI list.
	 */
	protected String sessionId;

	protected String numClient;

	protected String cardNumber;

	/**
	 * Set by processXmlResponse; it stays null until a reply is processed, and also when the reply
	 * has no lisDetalle entry.
	 */
	private Lci.CardDetails lciDetails;

	/** Mark to indicate if it's the initial request. */
	private boolean initialRequest;

	/**
	 * Set by processXmlResponse; it is null rather than empty when the reply has no lisDetalle
	 * entries.
	 */
	private CardMovementList lciMovementList;


	// ------------------------------------------------//
	// Constructors //
	// ------------------------------------------------//

	/**
	 * @param toolbox
	 *            The {@link ToolBox}.
	 * @param sessionId
	 *            Session returned by the host.
	 * @param accountNumber
	 *            Number of the account (not used).
	 * @param cardNumber
	 *            Number of the card.
	 * @param initialRequest
	 *            Mark to indicate if it's the initial request.
	 */
	public RetrieveLciXmlOperation(ToolBox toolbox, String sessionId,
			String accountNumber, String cardNumber, boolean initialRequest) {
		super(toolbox, RESPONSE_DECLARATION, "BM2502");
		Session session = toolbox.getSession();
		SessionUser sessionUser = session.getSessionUser();
		this.sessionId = sessionId;
		// The session and its user must already exist here; the client number is taken from the
		// session user rather than passed in.
		this.numClient = sessionUser.getClientNumber();
		this.cardNumber = cardNumber;
		this.initialRequest = initialRequest;
	}

	// ------------------------------------------------//
	// Public methods //
	// ------------------------------------------------//

	/** {@inheritDoc} */
	@Override
	public void setup() {
		super.setup();
		notificationToPost = OPERATION_ID;
		// The request is only built when the inherited code is non-empty; otherwise request keeps
		// whatever value it already had.
		if (!TextUtils.isEmpty(code)) {
			request = createRequest(toolbox, code, sessionId, numClient,
					cardNumber);
		}
	}

	/**
	 * Creates the XML request information for this XML request.
	 * 
	 * @param toolbox
	 *            The {@link ToolBox}.
	 * @param code
	 *            The operation code.
	 * @param sessionId
	 *            The session ID.
	 * @param numClient
	 *            The client'number.
	 * @param cardNumber
	 *            The card's number.
	 * @return The XML request information, if any could be generated.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code,
			String sessionId, String numClient, String cardNumber) {
		// Toolbox, application and context are checked in turn; if any of them is null, the method
		// returns null. The context is only checked, not otherwise used.
		Context context = null;
		XmlHttpClient.RequestInformation request = null;
		BuzzApplication application = null;
		if (toolbox != null) {
			application = toolbox.getApplication();
		}
		if (application != null) {
			context = application.getApplicationContext();
		}
		if (context != null) {
			// The cod element carries the same BM2502 literal given to the superclass rather than
			// the code parameter, and idUser is a fixed value.
			Element bbvaElement = new Element("bbva", new Element[] {
					new Element("cod").setText("BM2502"),
					new Element("numTdc").setText(cardNumber),
					new Element("numCliente").setText(numClient),
					new Element("idUser").setText("adminf"),

					new Element("idSesion").setText(sessionId) });
			String content = XmlHttpOperation.XmlRequestInformation.generateBody(bbvaElement);
			request = new XmlHttpClient.XMLRequestInformation(content);
		}
		return request;
	}

	@Override
	public void processXmlResponse(Element response) {
		// Both parses read the same reply independently, and either result can be null.
		lciDetails = lciDetailsFromXml(response);
		lciMovementList = lciMovementListFromXML(response);
	

		toolbox.getSession();
	}

	private CardMovementList lciMovementListFromXML(Element response) {
		CardMovementList lciMovementList = null;
		if (response != null) {
			int cardMovementLength = response.getElementCount("lisDetalle");
			if (cardMovementLength > 0) {
				lciMovementList = new CardMovementList();
				 
				// originalOrder starts at the entry count and is decremented before use, so
				// positions run in reverse of reply order. With 3 entries, index 0 gets position
				// "2", index 1 gets "1" and index 2 gets "0", while setOriginalOrder keeps the
				// reply index.
				long originalOrder = cardMovementLength;
				for (int i = 0; i < cardMovementLength; i++) {
					Element cardlistElement = response.getElement("lisDetalle",i);
					// Amount and date are converted with the shared Tools helpers; the other
					// fields are kept as raw text.
					Double amount = Tools.decimalFromElement(cardlistElement.getElement("monto"));
					Date movementDate = Tools.parseVEDate(cardlistElement.getElement("fecha").getText());
					String cardNumber= cardlistElement.getElement("numTdc").getText();
					String cuota= cardlistElement.getElement("cuota").getText();
					 String description= cardlistElement.getElement("tipoLci").getText();
					 String numInteres= cardlistElement.getElement("interes").getText();
					 String numExt= cardlistElement.getElement("numExt").getText();
					 String numMov= cardlistElement.getElement("movimiento").getText();

					// The tipoLci text fills two constructor arguments, and the currency is fixed
					// to Bs.
					CardMovement cardMovement = new CardMovement(cardNumber,
							description, movementDate, amount, null, "Bs.",
							cuota, description, numInteres, numExt, numMov, null);
					cardMovement.setOriginalOrder(i);
					 originalOrder--;
					cardMovement.setPosition(String.valueOf(originalOrder));
					
					lciMovementList.addMovement(cardMovement);

				}

			}

		}
		return lciMovementList;
	}

	private Lci.CardDetails lciDetailsFromXml(Element response) {
		if (response != null) {
			new Lci.CardTransactionsCapabilities(
					true,
					true,
					true,
					true,
					true,
					true,
					true,
					true,
					true,
					true,
					true,
					true,
					true,
					true,
					true,
					true,
					true,
					true,
					true);
			
			
			// Details are only produced when at least one lisDetalle entry exists, even though the
			// available amount is read from the root montoDisponible element.
			Element elementAccountDetails = response.getElement("lisDetalle");
			if (elementAccountDetails != null) {
				elementAccountDetails.getElement("numTdc").getText();
				Double amountDisposed = Tools.decimalFromElement(response.getElement("montoDisponible"));
				// Only the available amount comes from the reply; type CREDIT, status ACTIVE and
				// currency Bs. are fixed, and the remaining fields are null.
				Lci.CardDetails cardDetails = new Lci.CardDetails(
						Lci.CardType.CREDIT,
						null,
						null,
						"Bs.",
						amountDisposed,
						null,
						null,
						null,
						null, Lci.CardStatusCode.ACTIVE,
						null);
				return cardDetails;
			}
		}
		return null;
	}

	@Override
	public String getProcess() {
		// Returns the term_investments string resource as this operation's process name.
		return getString(R.string.term_investments);
	}

	@Override
	public boolean mustBeLoggedIn() {
		// Declared as not requiring a logged-in user, although the constructor still reads the
		// session user.
		return false;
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

	/**
	 * All three security hooks are empty, so no access key, transaction password or OTP is added
	 * to this request.
	 */
	@Override
	public void addAccessPasswordSecurity(String accessKey) {

	}

	@Override
	public void addTransactionPasswordSecurity(String operationKey) {

	}

	@Override
	public void addOtpSecurity(String otp) {

	}

	// ------------------------------------------------//
	// Setters/Getters //
	// ------------------------------------------------//

	/**
	 * @return The session ID.
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * @return The card's number.
	 */
	public String getCardNumber() {
		return cardNumber;
	}

	/**
	 * @return The client's number.
	 */
	public String getNumClient() {
		return numClient;
	}

	/**
	 * @return The LCI details.
	 */
	public Lci.CardDetails getLciDetails() {
		return lciDetails;
	}

	/**
	 * @return The LCI movements.
	 */
	public CardMovementList getLciMovementList() {
		return lciMovementList;
	}

	/**
	 * @return Value that indicates if it's the initial request.
	 */
	public boolean isInitialRequest() {
		// LciDetailProcess replaces the card's movements when this is true and appends them
		// otherwise; its invokeRetrieveLciOperation always passes true.
		return initialRequest;
	}

}
