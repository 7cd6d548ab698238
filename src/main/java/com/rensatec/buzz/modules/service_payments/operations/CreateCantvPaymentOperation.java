/*
 * Builds the special-key variant of the payment request. The constructor copies the session id,
 * card number, customer id and client number from the current session user, along with the
 * caller's payment data. createRequest writes these and the special key into an XML body tagged
 * with "BM1111", the same code the response description expects.
 */
package com.rensatec.buzz.modules.service_payments.operations;

import android.content.Context;

import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

/**
 * Operation que maneja el pago de CANTV por clave especial.
 */
public class CreateCantvPaymentOperation extends BaseCreateCantvPaymentOperation {

	// Constants
	private final static String OPERATION_ID = "CreateCantvPaymentOperation";
	
	/**
	 * Expects a response root named "BM1111" holding codRespuesta and desRespuesta; the name must
	 * match the code passed to the superclass.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] { new ElementDescription("BM1111", new ElementDescription[] { new ElementDescription("codRespuesta"),
			new ElementDescription("desRespuesta") }) });
	
	
	// Injected parameters
	private String specialKey;
	private String userId;
	private String clientNumber;
	
	/**
	 * Constructor
	 * 
	 * @param toolbox
	 * @param bankAccountId
	 * @param phoneNumber
	 * @param amount
	 * @param date
	 * @param accountType
	 * @param specialKey
	 */
	public CreateCantvPaymentOperation(ToolBox toolbox, String bankAccountId, String phoneNumber, Double amount, String date, String accountType, String specialKey) {
		super(toolbox, RESPONSE_DECLARATION, "BM1111", CreateCantvPaymentOperation.OPERATION_ID);
		
		this.specialKey = specialKey;
		// Reads the session user at construction, so the session must already hold a user; the
		// copied strings do not follow later session changes.
		this.sessionId = toolbox.getSession().getSessionUser().getHostSessionId();
		this.cardNumber = toolbox.getSession().getSessionUser().getCardNumber();
		this.bankAccountId = bankAccountId;
		this.phoneNumber = phoneNumber;
		this.amount = amount;
		this.date = date;
		this.accountType = accountType;
		this.userId = toolbox.getSession().getLastLoggedCustomerId();
		this.clientNumber = toolbox.getSession().getSessionUser().getClientNumber();
	}
	
	@Override
	protected XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
		
		XmlHttpClient.RequestInformation request = null;
		
		// Without a toolbox, an application or its context, no body is built and null is returned
		// as the request.
		BuzzApplication app = toolbox != null?toolbox.getApplication():null;
		Context ctx = app != null?app.getApplicationContext():null;
		
		if( ctx != null ) {
			// The element names and their order form the request layout; the amount goes through
			// getFormatDot, while the other fields are written as stored.
			Element body = new Element("bbva", new Element[] {
					new Element("cod").setText(this.code),
					new Element("idSesion").setText(this.sessionId),
					new Element("numTarjeta").setText(this.cardNumber),
					new Element("claveEspecial").setText(this.specialKey),
					new Element("numCliente").setText(this.clientNumber),
					new Element("idUser").setText(this.userId),
					new Element("monto").setText(getFormatDot(this.amount)),
					new Element("numTelefono").setText(this.phoneNumber),
					new Element("numCuenta").setText(this.bankAccountId),
					new Element("tipCuenta").setText(this.accountType),
					new Element("fecha").setText(this.date) });
			
			String xmlBody = XmlHttpOperation.XmlRequestInformation.generateBody(body);
			request = new XmlHttpClient.XMLRequestInformation(xmlBody);
		}
		
		return request;
	}
	
	@Override
	public boolean mustBeLoggedIn() {
		// Requires a logged-in user, matching the session data read in the constructor.
		return true;
	}

	@Override
	public int getBbvaMethod() {
		return 0;
	}
	
}
