/*
 * Builds, sends and reads the BM0806 request for an advance on a trust fund contract, sent with
 * request type "01". The constructor copies the session id, card number and identity document
 * fields from the session user, together with the contract, reason, amount and token. setup then
 * turns these into a bbva XML body, but only when the base class has set a transaction code. The
 * one-time password must be stored through addOtpSecurity before setup runs, because it fills
 * numTOKEN. From the reply, desRespuesta is kept in desResult, and error code "0" yields an ok
 * Result with the success message.
 */
package com.rensatec.buzz.modules.trust_fund.operations;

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

/**
 * The Class CreateAdvanceTrustFundTokenXmlOperation.
 */
public class CreateAdvanceTrustFundTokenXmlOperation extends BaseXmlOperation {

	/**
	 * The Constant OPERATION_ID.
	 */
	private static final String OPERATION_ID = "BBVA.Buzz.CreateAdvanceTrustFundTokenXmlOperation";

	/**
	 * The Constant RESPONSE_DECLARATION.
	 */
	private static DocumentDescription RESPONSE_DECLARATION;

	/**
	 * The number contract.
	 */
	protected String numContract;

	/**
	 * The resul.
	 */
	protected String desResult;

	/**
	 * The session id.
	 */
	protected String sessionId;

	/**
	 * The numtoken
	 */
		protected String numToken;

	/**
	 * El número de tarjeta
	 */
	protected String cardNumber;

	/**
	 * One-time password set by addOtpSecurity and written into numTOKEN; null until that call.
	 */
	private String otp;

	protected String indDocumentation;

	protected String numDocumentation;

	protected String typeRequest;

	protected String desReason;

	/**
	 * Amount requested; it is formatted to two decimals with a period only when the body is built.
	 */
	protected Double amount;

	/** The request type. */
	private static final String type = "01";

	static {
		// Expected reply: a BM0806 root holding codRespuesta and desRespuesta; parseResult reads
		// only desRespuesta.
		RESPONSE_DECLARATION = new DocumentDescription(
				new ElementDescription("BM0806",
						new ElementDescription("codRespuesta"),
						new ElementDescription("desRespuesta")));
	}

	/**
	 * toolbox, its session and the session user must all be non-null, since each is dereferenced
	 * directly while fields are copied.
	 */
	public CreateAdvanceTrustFundTokenXmlOperation(final ToolBox toolbox,
												   final String numContract,
												   final String desReason,
												   final Double monto,
												   final String numToken) {
		// "BM0806" Prestamos y Adelantos
		super(toolbox, RESPONSE_DECLARATION, "BM0806");

		final Session session = toolbox.getSession();
		final SessionUser sessionUser = session.getSessionUser();

		this.sessionId = sessionUser.getHostSessionId();
		this.cardNumber = sessionUser.getCardNumber();
		this.indDocumentation = sessionUser.getIndCedula();
		this.numDocumentation = sessionUser.getNumCedula();
		this.numContract = numContract;
		this.typeRequest = type;
		this.desReason = desReason;
		this.amount = monto;
		this.numToken = numToken;
	}

	@Override
	public void setup() {
		super.setup();
		// Assigned after super.setup so that this id is the notification in effect when the
		// operation completes.
		this.notificationToPost = OPERATION_ID;

		// Without a transaction code no body is built, and this method leaves request unset.
		if (!TextUtils.isEmpty(this.code)) {
			this.request = createRequest(
					this.toolbox, this.code, this.sessionId, this.cardNumber,
					this.indDocumentation, this.numDocumentation, this.numContract,
					this.typeRequest, this.desReason, this.amount,this.numToken);
		}
	}

	private XmlHttpClient.RequestInformation createRequest(final ToolBox toolbox, String code, String sessionId,
											 String cardNumber, String indID, String numID,
											 String numberContract, String typeRequest, String reason, Double mount, String numToken) {
		// Stays null when the toolbox, its application or the application context is missing, so
		// no body is produced in that case.
		XmlHttpClient.RequestInformation requestInformation = null;
		final BuzzApplication app = (toolbox != null)
				? toolbox.getApplication() : null;
		final Context context = (app != null) ? app.getApplicationContext() : null;

		if (context != null) {
			// Formatted with two decimals and a period as separator, whatever the device locale. For
			// example, 1500.5 becomes "1500.50". A null amount is written as "null".
			String strMount = getFormatDot(mount);
			// Child order fixes the XML order: code, session, card, document type and number,
			// contract, request type, reason, amount, then token.
			final Element bbvaElement = new Element("bbva",
					new Element("cod").setText(code),
					new Element("idSesion").setText(sessionId),
					new Element("numTarjeta").setText(cardNumber),
					new Element("indCedula").setText(indID),
					new Element("numCedula").setText(numID),
					new Element("numContrato").setText(numberContract),
					new Element("tipSolicitud").setText(typeRequest),
					new Element("desMotivo").setText(reason),
					new Element("monto").setText(strMount),
					new Element("numTOKEN").setText(this.getOtp())
			);

			requestInformation = new XmlHttpClient.XMLRequestInformation(
					XmlHttpOperation.XmlRequestInformation.generateBody(bbvaElement));
		}
		return requestInformation;
	}

	@Override
	public void processXmlResponse(final Element xmlResponseData) {
		// The parsed text is stored in desResult; the returned copy is not used here.
		parseResult(xmlResponseData);
	}

	public String parseResult(final Element rootElement){

		// Assumes the reply contains desRespuesta; its text becomes desResult and is also
		// returned.
		final Element responseElement = rootElement.getElement("desRespuesta");
		this.desResult = responseElement.getText();

		return desResult;
	}

	@Override
	public String getProcess() {
		// Process name shown for this operation, from the advance_trust_fund string.
		return getString(R.string.advance_trust_fund);
	}

	@Override
	public boolean mustBeLoggedIn() {
		// Requires a logged-in session, consistent with the session data read in the constructor.
		return true;
	}

	@Override
	public int getBbvaMethod() {
		return 0;
	}

	public String getOtp() {
		return otp;
	}

	@Override
	public void addOtpSecurity(String otp) {
		// Must be called before setup, because createRequest reads this value into numTOKEN.
		this.otp = otp;
	}

	@Override
	public Result getResult(){ return result;	}

	public String getSessionId() {
		return sessionId;
	}


	public String getCardNumber() {
		return cardNumber;
	}


	public String getIndDocumentation() {
		return indDocumentation;
	}


	public String getNumDocumentation() {
		return numDocumentation;
	}


	public String getNumContract() {
		return numContract;
	}


	public String getTypeRequest() {
		return typeRequest;
	}


	public String getDesReason() {
		return desReason;
	}


	public Double getAmount() {
		return amount;
	}


	public String getNumToken() {
		return numToken;
	}

	public String getDesResult() {
		return desResult;
	}

	@Override
	protected void processResponse() {
		super.processResponse();

		// Only code "0" replaces the result; any other code keeps whatever super.processResponse
		// produced.
		if (errorCode.equals ("0")) {
			final String message = getString(R.string.operation_success);

			final Result.ResultCode resultCode = Result.resultCodeForString("ok");
			// Builds the result from the "ok" code and the localized success text; the remaining
			// arguments are passed as given.
			result = new Result(resultCode, null, null, message, 6, -1);
		}
	}

}
