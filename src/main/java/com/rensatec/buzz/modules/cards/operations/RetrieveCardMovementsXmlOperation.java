/*
 * Sends a request body carrying the session id and two card numbers, then parses the reply into a
 * list of card movements and a CardDetails record for the card. setup builds the body through
 * createRequest, and processXmlResponse runs both parsers, whose results stay available through
 * getters. The date range given to the constructor is not sent; it only filters parsed movements
 * on the client, keeping those strictly between FromDate and toDate. The reply layout is declared
 * once in RESPONSE_DECLARATION.
 */
package com.rensatec.buzz.modules.cards.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.CardMovementList;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.util.Date;

/**
 * Operation that issues a XML request and retrieves a Card Movement list.
 */
public class RetrieveCardMovementsXmlOperation extends BaseXmlOperation {

	public static String OPERATION_ID = "BBVA.Buzz.RetrieveCardMovementsXmlOperation"; //$NON-NLS-1$

	/**
	 * Expected reply tree: a BM1623 root with codRespuesta and desRespuesta, repeated
	 * lisMovimientos entries with five fields each, and one regDetalleTarjeta block with nine card
	 * fields. The root name is also passed as the third base-class constructor argument.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription[] {
					new ElementDescription("BM1623", new ElementDescription[] { //$NON-NLS-1$
							new ElementDescription("codRespuesta"), //$NON-NLS-1$
									new ElementDescription("desRespuesta"), //$NON-NLS-1$
									new ElementDescription("lisMovimientos", //$NON-NLS-1$
										new ElementDescription[] {
											new ElementDescription("monto"), //$NON-NLS-1$
											new ElementDescription("fecOperacion"), //$NON-NLS-1$
											new ElementDescription("numTarjeta"), //$NON-NLS-1$
											new ElementDescription("descripcion"), //$NON-NLS-1$
											new ElementDescription("numAutorizacion"), //$NON-NLS-1$
									}), new ElementDescription("regDetalleTarjeta", //$NON-NLS-1$
										new ElementDescription[] {
											new ElementDescription("numTarjeta"), //$NON-NLS-1$
											new ElementDescription("desTipo"), //$NON-NLS-1$
											new ElementDescription("fecVencimiento"), //$NON-NLS-1$
											new ElementDescription("desEstado"), //$NON-NLS-1$
											new ElementDescription("monLimite"), //$NON-NLS-1$
											new ElementDescription("monSaldoActual"), //$NON-NLS-1$
											new ElementDescription("monSaldoDisponible"), //$NON-NLS-1$
											new ElementDescription("monUltFacturacion"), //$NON-NLS-1$
											new ElementDescription("monPagoMinimo"), //$NON-NLS-1$
									}),
							})
			});

	/**
	 * The response card movement list.
	 */
	private CardMovementList cardMovementList;

	/**
	 * The Session Id.
	 */
	protected String sessionId;
	/**
	 * The parameter values.
	 */
	protected String cardNumber;
	/**
	 * The parameter values.
	 */
	protected String creditCardNumber;
	/**
	 * The parameter values.
	 */
	protected Date FromDate;
	/**
	 * The parameter values.
	 */
	protected Date toDate;
	/**
	 * True if this was the initial request.
	 */
	private boolean initialRequest;
	/**
	 * Additional card details.
	 */
	private Card.CardDetails cardDetails;

	/**
	 * The dates are kept only for filtering in cardMovementListFromXML, and both must be non-null
	 * when a reply with movements arrives, because that method compares each movement date against
	 * them.
	 */
	public RetrieveCardMovementsXmlOperation(final ToolBox toolBox, final String sessionId,
			final String cardNumber, final String creditCardNumber, boolean initialRequest, Date FromDate, Date toDate) {

		super(toolBox, RESPONSE_DECLARATION, "BM1623"); //$NON-NLS-1$

		this.sessionId = sessionId;
		this.cardNumber = cardNumber;
		this.creditCardNumber = creditCardNumber;
		this.initialRequest = initialRequest;
		this.FromDate = FromDate;
		this.toDate = toDate;
	}

	/**
	 * Thin wrapper over the public constructor with identical arguments.
	 */
	public static RetrieveCardMovementsXmlOperation newInstanceForFirstPagedSearchOperation(
			final ToolBox toolBox, final String sessionId, final String cardNumber,
			final String creditCardNumber, boolean initialRequests, Date FromDate, Date toDate) {

		return new RetrieveCardMovementsXmlOperation(toolBox, sessionId, cardNumber,
				creditCardNumber, initialRequests, FromDate, toDate);
	}

	@Override
	public void setup() {

		super.setup();

		notificationToPost = OPERATION_ID;

		// No request is built when code is null or empty, so request keeps whatever value the base
		// setup left.
		if (!TextUtils.isEmpty(code)) {
			request = createRequest(toolbox, code, sessionId, cardNumber, creditCardNumber);
		}
	}

	private XmlHttpClient.RequestInformation createRequest(final ToolBox tb, final String cod,
			final String sId, final String cNumber, final String creditCNumber) {

		// Each link of toolbox, application and context is checked; if any is missing, the method
		// returns null and no body is built.
		final BuzzApplication app = tb != null ? tb.getApplication() : null;
		final Context ctx = app != null ? app.getApplicationContext() : null;

		XmlHttpClient.RequestInformation requestInformation = null;

		if (ctx != null) {
			// The body holds four child elements, cod, idSesion, numTarjeta and numTarjetaCredito,
			// filled with the operation code, session id and both card numbers.
			final String content = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva", //$NON-NLS-1$
					new Element[] {
							new Element("cod").setText(cod), //$NON-NLS-1$
									new Element("idSesion").setText(sId), //$NON-NLS-1$
									new Element("numTarjeta").setText(cNumber), //$NON-NLS-1$
									new Element("numTarjetaCredito").setText(creditCNumber) })); //$NON-NLS-1$

			requestInformation = new XmlHttpClient.XMLRequestInformation(content);
		}

		return requestInformation;
	}

	@Override
	protected void processXmlResponse(final Element response) {
		// Both parsers read the same response element independently, and either result may be
		// null.
		cardMovementList = cardMovementListFromXML(response);
		cardDetails = cardDetailsFromXml(response);
	}

	private CardMovementList cardMovementListFromXML(final Element response) {

		CardMovementList cardMovementList = null;

		if (response != null) {

			// Returns null when the response is null or has no lisMovimientos entries; if entries
			// exist but all fall outside the date range, an empty list is returned.
			final int cardMovementLength = response.getElementCount("lisMovimientos"); //$NON-NLS-1$
			if (cardMovementLength > 0) {

				cardMovementList = new CardMovementList();

				// originalOrder starts at the entry count and drops by one for each kept movement,
				// so kept movements get descending values; e.g. with three entries where the
				// second is filtered out, the first gets 3 and the third gets 2.
				long originalOrder = cardMovementLength;

				for (int i = 0; i < cardMovementLength; i++) {

					final Element cardlistElement = response.getElement("lisMovimientos", i); //$NON-NLS-1$

					final Double amount = Tools.decimalFromElement(cardlistElement
							.getElement("monto")); //$NON-NLS-1$

					// Every movement entry must contain fecOperacion, numTarjeta, descripcion and
					// numAutorizacion, since getText is called on each without a null check.
					final Date movementDate = Tools.parseVEDate(cardlistElement.getElement(
							"fecOperacion").getText()); //$NON-NLS-1$

					final String cardNumber = cardlistElement.getElement("numTarjeta").getText(); //$NON-NLS-1$

					final String description = cardlistElement.getElement("descripcion").getText(); //$NON-NLS-1$

					final String numAutorization = cardlistElement.getElement("numAutorizacion").getText(); //$NON-NLS-1$

					// Both bounds are exclusive: a movement dated exactly FromDate or toDate is
					// dropped.
					if (movementDate.after(getFromDate()) && movementDate.before(getToDate())) {

						// Currency is fixed to Bs. for every movement, and the trailing fields are
						// left null.
						final CardMovement cardMovement = new CardMovement(cardNumber, description, movementDate,
								amount, numAutorization, "Bs.", null, null, null, null, //$NON-NLS-1$
								null, null);

						cardMovement.setOriginalOrder(originalOrder);

						originalOrder--;

						cardMovementList.addMovement(cardMovement);
					}
				}
			}
		}

		return cardMovementList;
	}

	private Card.CardDetails cardDetailsFromXml(final Element response) {

		// Returns null when the response is null or lacks regDetalleTarjeta; otherwise each listed
		// child must be present, since getText is called on it directly.
		Card.CardDetails ad = null;

		if (response != null) {

			final Card.CardTransactionsCapabilities tc = new Card.CardTransactionsCapabilities(true, true, true,
					true, true, true, true, true, true, true, true, true, true, true, true, true,
					true, true, true);

			final Element elementAccountDetails = response.getElement("regDetalleTarjeta"); //$NON-NLS-1$
			if (elementAccountDetails != null) {

				// Here is where we ask for the Card Number
				final String number = elementAccountDetails.getElement("numTarjeta").getText(); //$NON-NLS-1$

				// Here is where we ask for the description types
				final String desType = elementAccountDetails.getElement("desTipo").getText(); //$NON-NLS-1$

				// Here is where we ask for the expiration date
				final String dateExpiration = elementAccountDetails.getElement("fecVencimiento").getText(); //$NON-NLS-1$

				// Here is where we ask for the description card
				final String desCard = elementAccountDetails.getElement("desEstado").getText(); //$NON-NLS-1$

				// Here is where we ask for the creditLimit
				final Double creditLimit = Tools.decimalFromElement(elementAccountDetails
						.getElement("monLimite")); //$NON-NLS-1$

				// Here is where we ask for the amount disposed
				final Double amountDisposed = Tools.decimalFromElement(elementAccountDetails
						.getElement("monSaldoActual")); //$NON-NLS-1$

				// Here is where we ask for the amount available
				final Double amountAvailable = Tools.decimalFromElement(elementAccountDetails
						.getElement("monSaldoDisponible")); //$NON-NLS-1$

				// Here is where we ask for the last billing (importe ultima
				// facturacion)
				final Double lastBilling = Tools.decimalFromElement(elementAccountDetails
						.getElement("monUltFacturacion")); //$NON-NLS-1$

				// Here is where we ask for the minPayment (importe minimo a
				// pagar)
				final Double minPayment = Tools.decimalFromElement(elementAccountDetails
						.getElement("monPagoMinimo")); //$NON-NLS-1$

				// Here is where we ask for the CardStatusCode
				Card.CardStatusCode cardStatusCode = Card.CardStatusCode.UNKNOWN;
				// Status is ACTIVE only when desEstado equals the enum constant's string form
				// exactly, case included; any other text maps to UNKNOWN.
				if (desCard.equals(Card.CardStatusCode.ACTIVE.toString())) {
					cardStatusCode = Card.CardStatusCode.ACTIVE;
				}

				// Type is always CREDIT and currency Bs.; amountDisposed comes from monSaldoActual
				// and amountAvailable from monSaldoDisponible.
				ad = new Card.CardDetails(Card.CardType.CREDIT, desType, dateExpiration, "Bs.",
						amountDisposed, amountAvailable, lastBilling, creditLimit, minPayment,
						cardStatusCode, null);
			}
		}
		return ad;
	}

	@Override
	public String getProcess() {
		return getString(R.string.card_details);
	}

	@Override
	public boolean mustBeLoggedIn() {
		// Runs without requiring a logged-in session; the session id is passed explicitly in the
		// request body instead.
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

	@Override
	public void addAccessPasswordSecurity(final String accessKey) {
	}

	@Override
	public void addTransactionPasswordSecurity(final String operationKey) {
	}

	@Override
	public void addOtpSecurity(final String otp) {
	}

	public CardMovementList getCardMovementList() {
		return cardMovementList;
	}

	public String getSessionId() {
		return sessionId;
	}

	public Date getFromDate() {
		return FromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getCreditCardNumber() {
		return creditCardNumber;
	}

	public Card.CardDetails getCardDetails() {
		return cardDetails;
	}

	/**
	 * @return True if this was the initial request.
	 */
	public boolean isInitialRequest() {
		return initialRequest;
	}
}
