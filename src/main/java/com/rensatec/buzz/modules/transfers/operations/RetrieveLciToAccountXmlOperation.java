/*
 * Sends a BM2505 request for a card, a destination account, an amount and an instalment value, and
 * reads back a single result record. The constructor captures those values along with the client
 * number, customer id and host session id from the session. setup turns them into an XML request.
 * The base class parses the reply and calls processXmlResponse, which stores a CardMovement when
 * the reply carries numTarjeta. Replies with an unsupported content type are still run through the
 * XML parser.
 */
package com.rensatec.buzz.modules.transfers.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.CardMovement;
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
import java.math.BigDecimal;

public class RetrieveLciToAccountXmlOperation extends BaseXmlOperation {

	private static final String TAG = RetrieveLciToAccountXmlOperation.class.getSimpleName();

	public static String OPERATION_ID = "BBVA.Buzz.RetrieveLciToAccountXmlOperation";
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription[] { 
					new ElementDescription("BM2505",new ElementDescription[] {
							new ElementDescription("codRespuesta"),
							new ElementDescription("desRespuesta"),
							new ElementDescription("numTarjeta"),
							new ElementDescription("tipoTarjeta"),
							new ElementDescription("nombre"),
							new ElementDescription("numContrato"),
							new ElementDescription("numCuenta"),
							new ElementDescription("montoDip"),
							new ElementDescription("fechaOperacion"),
							new ElementDescription("monSolicitado"),
							new ElementDescription("numCuotas"),
							new ElementDescription("interes"),
							new ElementDescription("montoCuotas"),
							new ElementDescription("FechaCuotas"),
							new ElementDescription("codigo"),
							new ElementDescription("tipOpera"),
							new ElementDescription("concepto")}) });
	
	/**
	 * These request inputs are set once in the constructor and not changed afterwards; the getters
	 * below return them.
	 */
	private String numCard;
	private String destinationAccount;
	private String numClient;
	private String idUser;
	private Double amount;
	private String cuota;
	private String idSesion;
	
	private CardMovement lciAdvance;

	/**
	 * A session user is required: its client number and host session id are read without a null
	 * check, so a session without one throws NullPointerException here.
	 */
	public RetrieveLciToAccountXmlOperation(ToolBox toolBox,String numCard, String destinationAccount, Double amount, String cuota) {
		super(toolBox, RESPONSE_DECLARATION, "BM2505");
		
		Session session = toolBox.getSession();
		SessionUser sessionUser = session.getSessionUser();
		session.getLastLoggedCustomerInformation();
		
		this.numCard = numCard;
		this.destinationAccount = destinationAccount;
		this.numClient = sessionUser.getClientNumber();
		this.idUser = session.getLastLoggedCustomerId();
		this.amount = amount ;
		this.cuota = cuota;
		this.idSesion = sessionUser.getHostSessionId();
		
	}

	@Override
	public boolean mustBeLoggedIn() {
		// Reports that no login is required, but the constructor still reads the session user, so
		// one must already be present.
		return false;
	}

	@Override
	public void setup() {
		super.setup();
		notificationToPost = OPERATION_ID;
		
		// The inherited code only decides whether a request is built. The cod element itself is
		// always given the fixed BM2505 text.
		if (!TextUtils.isEmpty(code)) {
			this.request = createRequest(toolbox, numCard, destinationAccount, numClient, idUser, amount, cuota, idSesion);
		}
	}

	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String numCard, String destinationAccount, String numClient, String idUser, Double amount, String cuota, String idSesion) {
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
		

		// toPlainString keeps large amounts out of scientific notation: 1.0E7 becomes "10000000",
		// not "1.0E7". A null amount throws NullPointerException when it is unboxed for
		// BigDecimal.valueOf.
		if (context != null) {
			
			// The amount is sent with a comma as the decimal separator. For example, 1500.5
			// becomes "1500,5".
			String montoSoli = BigDecimal.valueOf(amount).toPlainString().replace(".", ",");

			Element operationIdElement = new Element("cod").setText("BM2505");
			Element numTdcElement = new Element("numTdc").setText(numCard);
			Element destinationAccountElement = new Element("cuentaAbonar").setText(destinationAccount);
			Element numClientElement = new Element("numCliente").setText(numClient);
			Element idUserElement = new Element("idUser").setText("adminf");
			Element amountElement = new Element("montoSoli").setText(String.valueOf(montoSoli));
			Element cuotaElement = new Element("cuota").setText(cuota);
			Element idSesionElement = new Element("idSesion").setText(idSesion);

			// The children are written in this order: cod, numTdc, cuentaAbonar, numCliente,
			// idUser, montoSoli, cuota, idSesion.
			Element rootElement = new Element("bbva", new Element[] {
					operationIdElement, numTdcElement,destinationAccountElement,numClientElement,
					idUserElement, amountElement, cuotaElement, idSesionElement});

			requestBody = XmlHttpOperation.XmlRequestInformation.generateBody(rootElement);

			request = new XmlHttpClient.XMLRequestInformation(requestBody);
		}

		return request;
	}

	@Override
	public int getBbvaMethod() {
		return 0;
	}
	
	@Override
	public Result getResult() {
		return this.result;
	}

	@Override
	public String getSuccessMessage() {
		return getString(R.string.operation_success);
	}

	@Override
	public void addAccessPasswordSecurity(String accessPassword) {
	}

	@Override
	public void addTransactionPasswordSecurity(String operationPassword) {
	}

	@Override
	public void addOtpSecurity(String otp) {
	}

	@Override
	public String getProcess() {
		return getString(R.string.client_information);
	}

	@Override
	protected void processXmlResponse(Element root) {
		
		// This replaces any earlier value. It becomes null when the reply has no numTarjeta.
		this.lciAdvance = lciAdvanceListFromXML(root);
		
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
	
	public String getIdUser() {
		return idUser;
	}
	
	public String getDestinationAccount() {
		return destinationAccount;
	}

	private CardMovement lciAdvanceListFromXML(Element root) {
		CardMovement lciAdvance = null;

		// Whether numTarjeta is present decides if there is a result. Without it the method
		// returns null. With it, only the deposit amount, instalment count, instalment amount and
		// interest are passed to the CardMovement; the other declared elements are not read here.
		int cont = root.getElementCount("numTarjeta");

		if (cont > 0) {
			String numTarjeta = root.getElement("numTarjeta").getText();
			Double montoDip = Tools.decimalFromElement(root.getElement("montoDip"));
			String numCuotas = root.getElement("numCuotas").getText();
			Double montoCuotas =Tools.decimalFromElement(root.getElement("montoCuotas"));
			String interes = root.getElement("interes").getText();
			
			lciAdvance = new CardMovement(montoDip, numCuotas,montoCuotas,interes);
		
		}
		return lciAdvance ;
	}
	
	
	public CardMovement getLciAdvance() {
		return lciAdvance;
	}
	
	/**
	 * Handles a reply whose content type the client does not support by parsing it as text/xml
	 * anyway, keeping the original encoding. An IOException from parsing is caught: hasError is
	 * set and null is returned, so the caller sees an error flag instead of an exception. Null is
	 * also returned when there is no response object.
	 */
	@Override
	public byte[] processUnsupportedContent(InputStream content, 
			String contentType, 
			String contentEncoding) throws IOException {
		
		byte[] body = null;
		
		DocumentParserResponse response = getResponse();
		if (response != null) {
			try {
				body = response.processContent(content, "text/xml", contentEncoding);	
			}
			catch (IOException e) {
				hasError = true;
			}
		}
		
		return body;
		
	}
	
	
}
