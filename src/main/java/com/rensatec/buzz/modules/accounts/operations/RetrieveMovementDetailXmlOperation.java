/*
 * Asks the server for the details of one account movement over XML and turns the reply into an
 * AccountMovementProvincialDetail. The constructors store the session, card, account and movement
 * identifiers. setup() runs the base setup, sets the notification name and, when the inherited
 * code is non-empty, builds the request body through createRequest. processXmlResponse receives
 * the response element and maps each declared child into the detail object that getMovementDetail
 * returns. Currency is never read from the response; only the six-argument constructor sets it, so
 * the five-argument form yields a detail with a null currency.
 */
package com.rensatec.buzz.modules.accounts.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.AccountMovementProvincialDetail;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.util.Date;

public class RetrieveMovementDetailXmlOperation extends BaseXmlOperation {

	/**
	 * Assigned to notificationToPost on every setup, so this string is the notification name tied
	 * to this operation type.
	 */
	public static String OPERATION_ID = "BBVA.Buzz.RetrieveMovementDetailXmlOperation";

	/**
	 * Expected reply shape: a BM0702 root with these children. bankAccountMovementFromXml reads
	 * the same names, so a new field needs an entry here and a matching read there.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] { new ElementDescription("BM0702", new ElementDescription[] {
			new ElementDescription("codRespuesta"),
			new ElementDescription("desRespuesta"),
			new ElementDescription("numCuentaResp"),
			new ElementDescription("numMovimientoResp"),
			new ElementDescription("fecOperacion"),
			new ElementDescription("horOperacion"),
			new ElementDescription("desCentroOrigen"),
			new ElementDescription("desTipo"),
			new ElementDescription("descripcion"),
			new ElementDescription("monto"),
			new ElementDescription("monSaldo"),
			new ElementDescription("numCheque"),
			new ElementDescription("desObservacion"),

	}) });

	/**
	 * Null until a response has been processed, and stays null when processXmlResponse receives a
	 * null element.
	 */
	private AccountMovementProvincialDetail movementDetail;

	protected String sessionId;

	protected String cardNumber;

	private String bankAccountId;

	private String movementId;

	/**
	 * Set only by the six-argument constructor and copied unchanged into the parsed detail.
	 */
	private String currency;

	public String getCurrency() {
		return currency;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Constructors
	// /////////////////////////////////////////////////////////////////////////

	public RetrieveMovementDetailXmlOperation(ToolBox toolbox, String sessionId, String cardNumber, String bankAccountId, String movementId) {
		// The declaration and the "BM0702" root name go to the base class together and must name
		// the same root element.
		super(toolbox, RESPONSE_DECLARATION, "BM0702");

		this.sessionId = sessionId;
		this.cardNumber = cardNumber;
		this.bankAccountId = bankAccountId;
		this.movementId = movementId;
	}

	/**
	 * Same as the five-argument constructor, plus the currency that bankAccountMovementFromXml
	 * attaches to the result.
	 */
	public RetrieveMovementDetailXmlOperation( ToolBox toolbox, String sessionId, String cardNumber, String bankAccountId, String movementId, String currency ) {
		super(toolbox, RESPONSE_DECLARATION, "BM0702");

		this.sessionId = sessionId;
		this.cardNumber = cardNumber;
		this.bankAccountId = bankAccountId;
		this.movementId = movementId;
		this.currency = currency;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Operation Setup
	// /////////////////////////////////////////////////////////////////////////

	@Override
	public void setup() {
		super.setup();

		notificationToPost = OPERATION_ID;

		// code is inherited state; when it is empty, request keeps whatever value it already had
		// and no body is generated.
		if (!TextUtils.isEmpty(code)) {
			request = createRequest(toolbox, code, sessionId, cardNumber, bankAccountId, movementId);
			request = createRequest(toolbox, code, sessionId, cardNumber, bankAccountId, movementId);
		}
	}

	/**
	 * Returns null when the toolbox, its application or the application context is missing; the
	 * context is only checked, never used. Otherwise it wraps a bbva element holding cod,
	 * idSesion, numCuenta and numMovimiento, in that order.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code, String sessionId, String cardNumber, String bankAccountId, String movementId) {
		XmlHttpClient.RequestInformation request = null;

		BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
		Context context = application != null ? application.getApplicationContext() : null;

		if (context != null) {
			String content = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva", new Element[] { new Element("cod").setText(code), new Element("idSesion").setText(sessionId),
					new Element("numCuenta").setText(bankAccountId), new Element("numMovimiento").setText(movementId) }));

			request = new XmlHttpClient.XMLRequestInformation(content);
		}

		return request;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Transaction Processing
	// /////////////////////////////////////////////////////////////////////////

	@Override
	protected void processXmlResponse(Element response) {
		// Replaces any earlier detail, so each processed response overwrites the previous one.
		movementDetail = bankAccountMovementFromXml(response);
	}

	/**
	 * A null response gives null. Otherwise every declared child is read directly by getElement,
	 * so each one must be present in the reply. The date goes through Tools.parseVEDate, the two
	 * amounts through Tools.decimalFromServerString, and the movement number through getInteger.
	 */
	private AccountMovementProvincialDetail bankAccountMovementFromXml(Element response) {
		AccountMovementProvincialDetail movementProvincialDetail = null;

		if (response != null) {

			String accountNumber = response.getElement("numCuentaResp").getText();
			int movementNumber = response.getElement("numMovimientoResp").getInteger();
			Date operationDate = Tools.parseVEDate(response.getElement("fecOperacion").getText());
			String operationHour = response.getElement("horOperacion").getText();
			String originCenter = response.getElement("desCentroOrigen").getText();
			String descriptionType = response.getElement("desTipo").getText();
			String description = response.getElement("descripcion").getText();
			Double amount = Tools.decimalFromServerString(response.getElement("monto").getText());
			Double balanceAmount = Tools.decimalFromServerString(response.getElement("monSaldo").getText());
			String checkNumber = response.getElement("numCheque").getText();
			String observation = response.getElement("desObservacion").getText();
			// This local shadows the field of the same name; getCurrency returns the
			// constructor-supplied value.
			String currency = getCurrency();

			movementProvincialDetail = new AccountMovementProvincialDetail(accountNumber, movementNumber, operationDate, operationHour, originCenter, descriptionType, description,
					amount, balanceAmount, checkNumber, observation, currency);

		}

		return movementProvincialDetail;
	}

	// //////////////////////////////////////////////////////////////////////////
	// Operation Data Accesor Methods
	// //////////////////////////////////////////////////////////////////////////

	public AccountMovementProvincialDetail getMovementDetail() {
		return movementDetail;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Base Operation Implementation
	// /////////////////////////////////////////////////////////////////////////
	@Override
	public String getProcess() {
		// This operation reports no process name.
		return null;
	}

	@Override
	public boolean mustBeLoggedIn() {
		// The request carries the host session id, so it is only meaningful for a logged-in user.
		return true;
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
	 * The three security hooks are empty, so no access password, transaction password or OTP is
	 * added to this request.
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

}
