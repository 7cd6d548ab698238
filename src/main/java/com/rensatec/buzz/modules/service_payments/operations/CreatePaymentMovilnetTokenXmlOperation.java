/*
 * Builds a BM1120 Movilnet payment request that is authorised by a token, and turns a successful
 * reply into an ok Result. The constructor takes a snapshot of the host session id and card number
 * from the current session user. It also keeps the caller's amount, card code, account and token.
 * setup() then assembles the XML body from those fields, but only when the inherited code is
 * non-empty. The reply is declared as a BM1120 element holding codRespuesta and desRespuesta, and
 * processResponse() reads the inherited errorCode after the parent has run.
 */
package com.rensatec.buzz.modules.service_payments.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

public class CreatePaymentMovilnetTokenXmlOperation extends BaseXmlOperation {

	/**
	 * setup() copies this into notificationToPost, so it is the name tied to every instance of
	 * this operation.
	 */
	public static String OPERATION_ID = "BBVA.Buzz.CreatePaymentMovilnetTokenXmlOperation";

	protected Double amount;
	protected String cardNumber;
	protected String codCard;
	protected String accountNumber;
	protected String accountType;
	protected String numToken;
	protected String sessionId;
	/**
	 * Response header declaration (reference to responses sub-tag)
	 * 
	 * */

	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription[] { new ElementDescription(
					"BM1120", 
					new ElementDescription[] {
						new ElementDescription("codRespuesta"),
						new ElementDescription("desRespuesta") }
					) 
				});


	/**
	 * toolBox, its session and the session user are read here without checks, so all of them must
	 * be non-null. The session values are read only once, so later session changes never reach
	 * this request.
	 */
	public CreatePaymentMovilnetTokenXmlOperation(ToolBox toolBox,
			Double amount, String codCard, String accountNumber,
			String accountType, String tokenValue) {

		super(toolBox, RESPONSE_DECLARATION, "BM1120");

		// Setup session credentials.
		Session session = toolBox.getSession();
		SessionUser sessionUser = session.getSessionUser();
		sessionId = sessionUser.getHostSessionId();
		cardNumber = sessionUser.getCardNumber();

		this.amount = amount;
		this.codCard = codCard;
		this.accountNumber = accountNumber;
		this.accountType = accountType;
		this.numToken = tokenValue;
	}

	@Override
	public void setup() {

		super.setup();

		this.notificationToPost = OPERATION_ID;

		// When code is empty, request keeps its previous value and no body is built.
		if (!TextUtils.isEmpty(code)) {
			this.request = createRequest(toolbox, code, sessionId, cardNumber,
					amount, codCard, accountNumber, accountType, numToken);
		}

	}

	/**
	 * Returns null when toolBox, its application or the application context is null. The context
	 * is only tested, never put into the body. The elements are written in a fixed order: cod,
	 * idSesion, numTarjeta, monto, codTarjeta, numCuenta, tipCuenta, numToken.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox toolBox, String code,
			String sessionId, String cardNumber, Double amount, String codCard, String accountNumber, String accountType, String numToken) {

		XmlHttpClient.RequestInformation request = null;
		Context context = null;

		String amount1 = Double.toString(amount);
		BuzzApplication application = toolBox != null ? toolBox
				.getApplication() : null;
		context = application != null ? application.getApplicationContext()
				: null;

		if (context != null) {

			// monto uses String.format with two decimals and a dot separator, so 12.5 gives "12.50".
			String xmlRequestBody = XmlHttpOperation.XmlRequestInformation
					.generateBody(new Element(
							"bbva",
							new Element[] {
									new Element("cod").setText(code),
									new Element(
											"idSesion")
											.setText(sessionId),
									new Element(
											"numTarjeta")
											.setText(cardNumber),
									new Element("monto")
											.setText(getFormatDot(amount)),
									new Element("codTarjeta")
											.setText(codCard),
									new Element("numCuenta")
											.setText(accountNumber),
									new Element("tipCuenta")
											.setText(accountType),
									new Element("numToken")
											.setText(numToken)}));

			request = new XmlHttpClient.XMLRequestInformation(xmlRequestBody);
		}

		return request;
	}

	@Override
	public String getProcess() {
		return getString(R.string.payment_movilnet);
	}

	/**
	 * Does nothing with the parsed reply, so the desRespuesta text is not kept. The outcome comes
	 * only from errorCode in processResponse().
	 */
	@Override
	protected void processXmlResponse(Element response) {

	}

	@Override
	public boolean mustBeLoggedIn() {
		// The non-token Movilnet operation in this package returns true; this token variant
		// reports that no login is required.
		return false;
	}

	@Override
	public int getBbvaMethod() {
		return 0; 
	}

	@Override
	public Result getResult() {
		return this.result;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public Double getAmount() {
		return amount;
	}

	public String getCodCard() {
		return codCard;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getAccountType() {
		return accountType;
	}

	public String getNumToken() {
		return numToken;
	}

	@Override
	protected void processResponse() {
		super.processResponse();

		// Only an errorCode of "0" builds a new ok Result, holding the success message and the
		// values 6 and -1. Any other code leaves this.result as it stood after
		// super.processResponse(). errorCode must be non-null here, since equals is called on it.
		if (this.errorCode.equals("0")) {
			String message = getSuccessMessage();
			Result.ResultCode code = Result.resultCodeForString("ok");
			this.result = new Result(code, null, null, message,
					Integer.valueOf(6), Integer.valueOf(-1));
		}

	}
}
