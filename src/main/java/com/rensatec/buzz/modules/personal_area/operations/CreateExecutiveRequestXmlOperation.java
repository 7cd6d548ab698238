/*
 * Sends a message to the executive as an XML request and treats a zero response code as success.
 * The constructor reads the host session id, card number, identity document and customer name from
 * the session at construction time. It stores them alongside the message, branch, phone, city,
 * e-mails and item codes passed in. setup keeps cookies, sets the notification id and builds the
 * body. processResponse then puts in an ok Result with the sent-message text when errorCode is
 * "0".
 */
package com.rensatec.buzz.modules.personal_area.operations;

import android.content.Context;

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

public class CreateExecutiveRequestXmlOperation extends BaseXmlOperation {
	public static String OPERATION_ID = "BBVA.Buzz." + CreateExecutiveRequestXmlOperation.class.getSimpleName();
	/**
	 * The reply is expected to carry only a response code and a description under BM1502, the same
	 * code passed to the base constructor.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription(
					"BM1502", //$NON-NLS-1-$ 
					new ElementDescription("codRespuesta"), //$NON-NLS-1-$
					new ElementDescription("desRespuesta") //$NON-NLS-1-$
					 ));
	
	private String sessionId;
	private String cardNumber;
	private String clientDocument;
	private String clientName;
	private String message;
	private String branchCode;
	private String phoneNumber;
	private String city;
	private String clientEmail;
	private String itemCode;
	private String subItemCode;
	private String executiveCode;
	private String executiveEmail;
	
	public CreateExecutiveRequestXmlOperation(
			ToolBox toolbox,
			String message,
			String branchCode,
			String phoneNumber,
			String city,
			String clientEmail,
			String itemCode,
			String subItemCode,
			String executiveCode,
			String executiveEmail
			) {
		
		super(toolbox, RESPONSE_DECLARATION, "BM1502");	
		
		// Requires a session with a session user and last logged customer information. These
		// values are read once here, so later session changes do not reach this request.
		Session session = toolbox.getSession();
		SessionUser sessionUser = session.getSessionUser();
		
		this.sessionId = sessionUser.getHostSessionId();
		this.cardNumber = sessionUser.getCardNumber();
		this.clientDocument = sessionUser.getNumCedula();
		this.clientName = session.getLastLoggedCustomerInformation().getName();
		this.message = message;
		this.branchCode = branchCode;
		this.phoneNumber = phoneNumber;
		this.city = city;
		this.clientEmail = clientEmail;
		this.itemCode = itemCode;
		this.subItemCode = subItemCode;
		this.executiveCode = executiveCode;
		this.executiveEmail = executiveEmail;
		
	}
	
	@Override
	public void setup() {
		super.setup();
		notificationToPost = OPERATION_ID;
		clearCookies = false;
		
		request = createRequest();
	}
	
	/**
	 * Returns null when the toolbox, application or application context is missing; the context is
	 * only checked and never used. Otherwise the body lists the cod element and then every stored
	 * field in a fixed element order.
	 */
	private XmlHttpClient.RequestInformation createRequest() {
		XmlHttpClient.RequestInformation request = null;
		BuzzApplication application = null;
		Context context = null;
		
		if (toolbox != null) {
			application = toolbox.getApplication();
		}
		
		if (application != null) {
			context = application.getApplicationContext();
		}
		
		if (context != null) {
			String content = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva",
					new Element("cod").setText(code),
					new Element("idSesion").setText(sessionId),
					new Element("numTarjeta").setText(cardNumber),
					new Element("cedulaCliente").setText(clientDocument),
					new Element("desNombreCliente").setText(clientName),
					new Element("desMensaje").setText(message),
					new Element("codOficina").setText(branchCode),
					new Element("numTelefono").setText(phoneNumber),
					new Element("desCiudad").setText(city),
					new Element("desEmailCliente").setText(clientEmail),
					new Element("codRubro").setText(itemCode),
					new Element("codSubrubro").setText(subItemCode),
					new Element("codVpEjecutivo").setText(executiveCode),
					new Element("desEmailEjecutivo").setText(executiveEmail)
				));		
			request = new XmlHttpClient.XMLRequestInformation(content);		
		}
		
		return request;
	}

	@Override
	public String getProcess() {
		return getString(R.string.contact_executive);
	}

	/**
	 * Left empty: no field of the reply is read here.
	 */
	@Override
	protected void processXmlResponse(Element rootElement) {
	}	

	@Override
	public String getSuccessMessage() {
		return getString(R.string.message_sent);
	}
	
	@Override
	public boolean mustBeLoggedIn() {
		return false;
	}

	@Override
	public int getBbvaMethod() {
		return 0;
	}
	
	@Override
	protected void processResponse() {
		super.processResponse();
		
		// On any other code, the result set by the base processing is kept. On "0" it is replaced
		// by an ok Result whose message is the success text.
		if (errorCode.equals("0")) {
			String message = getSuccessMessage();
			Result.ResultCode error = Result.resultCodeForString("ok");
			result = new Result(error, null, null, message, 6, -1);	
		}
	}
}
