/*
 * Builds the one-time-password variant of the payment request. The constructor copies the session
 * id and card number from the current session user plus the caller's payment data, and
 * createRequest writes them with the password in a numToken element. Unlike the special-key
 * variant, the body carries no special key, client number or user id. The class constant code,
 * "BM1112", fills the cod element and must match both the code handed to the superclass and the
 * response root.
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
 * Operation que maneja el pago de CANTV por OTP.
 */

public class CreateCantvPaymentTokenOperation extends BaseCreateCantvPaymentOperation {
	
	// Constants
	private final static String OPERATION_ID = "CreateCantvPaymentTokenOperation";
	private static final String code = "BM1112";
	
	/**
	 * Root "BM1112" with codRespuesta and desRespuesta; keep it equal to the code constant.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] { new ElementDescription("BM1112", new ElementDescription[] { new ElementDescription("codRespuesta"),
			new ElementDescription("desRespuesta") }) });
	
	
	// Injected parameters
	private String otp;
	
	/**
	 * Constructor
	 * 
	 * @param toolbox
	 * @param bankAccountId
	 * @param phoneNumber
	 * @param amount
	 * @param date
	 * @param accountType
	 * @param otp
	 */
	public CreateCantvPaymentTokenOperation(ToolBox toolbox, String bankAccountId, String phoneNumber, Double amount, String date, String accountType, String otp) {
		super(toolbox, RESPONSE_DECLARATION, "BM1112", CreateCantvPaymentTokenOperation.OPERATION_ID );
		
		this.otp = otp;
		// Needs a session with a user at construction; the values are copied here and not read
		// again.
		this.sessionId = toolbox.getSession().getSessionUser().getHostSessionId();
		this.cardNumber = toolbox.getSession().getSessionUser().getCardNumber();
		this.bankAccountId = bankAccountId;
		this.phoneNumber = phoneNumber;
		this.amount = amount;
		this.date = date;
		this.accountType = accountType;
	}
	
	@Override
	protected XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
		
		XmlHttpClient.RequestInformation request = null;
		
		BuzzApplication app = toolbox != null?toolbox.getApplication():null;
		Context ctx = app != null?app.getApplicationContext():null;
		
		// Returns null as the request when no application context is reachable.
		if( ctx != null ) {
			
			// Formatted with a dot decimal separator, so 12.5 becomes "12.50"; a null amount becomes "null".
			String amountString = getFormatDot(this.amount);				
			
			Element body = new Element("bbva", new Element[] {
					new Element("cod").setText(CreateCantvPaymentTokenOperation.code),
					new Element("idSesion").setText(this.sessionId),
					new Element("numTarjeta").setText(this.cardNumber),
					new Element("monto").setText(amountString),
					new Element("numTelefono").setText(this.phoneNumber),
					new Element("numCuenta").setText(this.bankAccountId),
					new Element("tipCuenta").setText(this.accountType),
					new Element("fecha").setText(this.date),
					new Element("numToken").setText(this.otp) });
			
			String xmlBody = XmlHttpOperation.XmlRequestInformation.generateBody(body);
			request = new XmlHttpClient.XMLRequestInformation(xmlBody);
		}
		
		return request;
	}
	
	@Override
	public boolean mustBeLoggedIn() {
		return true;
	}
	
	@Override
	public int getBbvaMethod() {
		return 0;
	}
	
	/**
	 * The request is built once in setup, so a password set here only reaches the body if it is
	 * set before setup runs.
	 */
	public void setOtp(String otp) {
		this.otp = otp;
	}
}
