/*
 * Sends an XML request for a card consumption operation, code BM2508, and turns the reply into a
 * Result. The constructor copies the movement details given by the caller and reads the customer's
 * identity, name and email from the session. setup builds the body when the inherited code is not
 * empty. Replies with an unexpected content type are still parsed as XML. processResponse lets the
 * base class evaluate the reply, then replaces the result with a success message when errorCode is
 * "0".
 */
package com.rensatec.buzz.modules.security.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.CustomerInformation;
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
 * Create transfer.
 * 
 */
public class CreateTransferConsumptionLciXmlOperation extends BaseXmlOperation {

	// REQUEST
	public static String OPERATION_ID = "BBVA.Buzz.CreateTransferConsumptionLciXmlOperation";

	// REQUEST VARIABLES
	protected String sessionId;
	protected String accountDebit;
	protected String accountToPay;
	protected Double amount;
	protected String destinationAccount;
	protected String idUser;

	/**
	 * The movement details from the caller are sent unchanged, except montoOperacion, whose
	 * decimal point is rewritten in createRequest.
	 */
	private String fechaOperacion;
	private String codigoOperacion;
	private String montoOperacion;
	protected String cuota;
	private String numAuto;
	private String fechaContrado;
	private String tipoOperacion;
	private String numMovimiento;
	private String numExtra;
	private String numEmision;
	private String cuentaOrigen;
	private String tipoTarjeta;
	private String lugarOperacion;

	protected String inCedula;
	protected String codPerfil;
	protected String cedula;
	protected String name;
	protected String cardNumber;
	protected String numberClient;
	protected String email;
	protected String specialKey;

	// RESPONSE VARIABLES
	protected String desResult;

	/**
	 * Expected reply: a "BM2508" root with "codRespuesta" and "desRespuesta"; the same name is
	 * passed as the base constructor's code.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription[] { new ElementDescription("BM2508", new ElementDescription[] {
					new ElementDescription("codRespuesta"),
					new ElementDescription("desRespuesta") }) });

	public CreateTransferConsumptionLciXmlOperation(ToolBox toolbox,
			String card, String fechaOperacion,
			String codigoOperacion, String montoOperacion,
			String lugarOperacion, String numAuto, String fechaContrado,
			String tipoOperacion, String numMovimiento, String numExtra,
			String numEmision, String cuentaOrigen, String tipoTarjeta,
			String cuota, String specialKey) {

		super(toolbox, RESPONSE_DECLARATION, "BM2508");

		// Requires a session with both a session user and last-logged customer information; either
		// being null throws a NullPointerException here.
		Session session = toolbox.getSession();
		SessionUser sessionUser = session.getSessionUser();
		CustomerInformation customerInformation = session
				.getLastLoggedCustomerInformation();
		sessionId = sessionUser.getHostSessionId();
		inCedula = sessionUser.getIndCedula();
		codPerfil = sessionUser.getCodeProfile();
		cedula = sessionUser.getNumCedula();
		// Name and email come from the customer information, while the identity fields come from
		// the session user.
		name = customerInformation.getFullName();
		cardNumber = card;
		numberClient = sessionUser.getClientNumber();
		this.fechaOperacion = fechaOperacion;
		this.codigoOperacion = codigoOperacion;
		this.montoOperacion = montoOperacion;
		this.cuota = cuota;
		this.numAuto = numAuto;
		this.fechaContrado = fechaContrado;
		this.tipoOperacion = tipoOperacion;
		this.numMovimiento = numMovimiento;
		this.numExtra = numExtra;
		this.numEmision = numEmision;
		this.cuentaOrigen = cuentaOrigen;
		this.tipoTarjeta = tipoTarjeta;
		this.lugarOperacion = lugarOperacion;
		email = customerInformation.getEmail();
		this.specialKey = specialKey;
	}

	@Override
	public void setup() {
		super.setup();
		notificationToPost = OPERATION_ID;
		// code is the inherited value set from the base constructor's third argument; when it is
		// empty, no request is built.
		if (!TextUtils.isEmpty(code)) {
			request = createRequest(toolbox, sessionId, inCedula, codPerfil,
					cedula, name, cardNumber, numberClient, fechaOperacion,
					codigoOperacion, montoOperacion, cuota, numAuto,
					fechaContrado, tipoOperacion, numMovimiento, numExtra,
					numEmision, cuentaOrigen, tipoTarjeta, lugarOperacion,
					email, specialKey);
		}
	}

	/**
	 * Generate the request for this operation.
	 * 
	 * @param toolbox
	 *            The current toolbox.
	 * @param sessionId
	 *            The session id to set in the request.
	 * @return Request instance.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox,
			String sessionId, String inCedula, String codPerfil,
			String cedula, String name, String cardNumber,
			String numberClient, String fechaOperacion,
			String codigoOperacion, String montoOperacion, String cuota,
			String numAuto, String fechaContrado, String tipoOperacion,
			String numMovimiento, String numExtra, String numEmision,
			String cuentaOrigen, String tipoTarjeta, String lugarOperacion,
			String email, String specialKey) {
		// Initialize the return variable.
		XmlHttpClient.RequestInformation request = null;
		// Get a context.
		BuzzApplication application = null;
		if (toolbox != null)
			application = toolbox.getApplication();
		Context context = null;
		if (application != null)
			context = application.getApplicationContext();
		// Build the request.
		if (context != null) {
			
			// Use a comma as decimal separator in the amount.
			String m = montoOperacion.replace(".", ",");

			// Several element names differ from the field names: name is sent as "nombre",
			// cardNumber as "numTdc", fechaContrado as "fechaContrato", cuentaOrigen as
			// "categoriaOrigen" and cuota as "cuotas".
			String content = XmlHttpOperation.XmlRequestInformation.generateBody(new Element(
					"bbva", new Element[] {
						
							new Element("cod").setText("BM2508"),
							new Element("idSesion").setText(sessionId),
							new Element("indCedula").setText(inCedula),
							new Element("codPerfil").setText(codPerfil),
							new Element("cedula").setText(cedula),
							new Element("nombre").setText(name),
							new Element("numTdc")
									.setText(cardNumber),
							new Element("numCliente")
									.setText(numberClient),
							new Element("idUser").setText("adminf"),
							new Element("fechaOperacion")
									.setText(fechaOperacion),
							new Element("codigoOperacion")
									.setText(codigoOperacion),
							new Element("montoOperacion").setText(m),
							new Element("cuotas").setText(cuota),
							new Element("numAuto").setText(numAuto),
							new Element("fechaContrato")
									.setText(fechaContrado),
							new Element("tipoOperacion")
									.setText(tipoOperacion),
							new Element("numMovimiento")
									.setText(numMovimiento),
							new Element("numExtra").setText(numExtra),
							new Element("numEmision")
									.setText(numEmision),
							new Element("categoriaOrigen")
									.setText(cuentaOrigen),
							new Element("tipoTarjeta")
									.setText(tipoTarjeta),
							new Element("lugarOperacion")
									.setText(lugarOperacion),
							new Element("email").setText(email),
							new Element("claveEspecial")
									.setText(specialKey), }));

			request = new XmlHttpClient.XMLRequestInformation(content);
		}
		return request;
	}

	/**
	 * Called for replies whose content type is not accepted directly. It re-reads the stream as
	 * "text/xml", keeping the original encoding, so the normal XML parsing can still run.
	 */
	@Override
	public byte[] processUnsupportedContent(InputStream input,
			String contentType, String contentEncoding) throws IOException {
		// Initialize the return variable.
		byte[] content = null;
		// Get our parser.
		DocumentParserResponse response = getResponse();
		// Try to extract contents.
		if (response != null) {
			// A read failure sets hasError and returns null instead of propagating; with no
			// parser, null is returned without flagging an error.
			try {
				// Extract content as a byte array.
				content = response.processContent(input, "text/xml",
						contentEncoding);
			} catch (IOException e) {
				// Error while reading the content.
				hasError = true;
			}
		}
		// Return content.
		return content;

	}

	@Override
	public void processXmlResponse(Element response) {
		// response parsing
		parseResult(response);
	}

	public String parseResult(Element response) {
		desResult = response.getElement("desRespuesta").getText();
		return desResult;
	}

	@Override
	public String getProcess() {
		return getString(R.string.own_transfer);
	}

	@Override
	public boolean mustBeLoggedIn() {
		// Unlike CreateSpecialKeyXmlOperation, this operation reports that no login is required.
		return false;
	}

	@Override
	public int getBbvaMethod() {
		return 0;
	}

	@Override
	public Result getResult() {
		// Returns the field as it stands, so it reflects the replacement made in processResponse.
		return result;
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

	public String getSpecialKey() {
		return specialKey;
	}

	public String getNumberClient() {
		return numberClient;
	}

	public String getIdUser() {
		return idUser;
	}

	public String getDesResult() {
		return desResult;
	}

	@Override
	protected void processResponse() {
		super.processResponse();
		// errorCode must be non-null after super.processResponse or this throws. On success the
		// base result is replaced by one that carries the success text in the fourth argument and
		// -1 as the last.
		if (errorCode.equals("0")) {
			String message = getString(R.string.operation_success);
			result = new Result(Result.resultCodeForString("ok"), null, null,
					message, 6, -1);
		}
	}
}
