/*
 * Builds and sends the XML request that unlocks a user's special key, then turns the host reply
 * into a result. The constructor copies the host session id, card number, client number and last
 * logged customer id from the current session, next to the card and identity data the caller
 * passes in. setup() prepares the request from those fields plus the inherited code field.
 * Afterwards, processXmlResponse stores the desRespuesta text, and processResponse swaps in a
 * success result when the error code is "0".
 */
package com.rensatec.buzz.modules.security.operations;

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

/**
 * Operacion encargada del desbloqueo de clave especial.
 */
public class UnlockSpecialKeyXmlOperation extends BaseXmlOperation {

	// Constantes
	public static String OPERATION_ID = "BBVA.Buzz.UnlockSpecialKeyXmlOperation";
	
	private final String sessionId;
	private final String cardNumber;
	private final String clientNumber;
	private final String userId;
	private String cardId;
	private final String userDocument;
	private final String cvv;
	private final String expirationDate;
	private final String specialKey;
	private String resultDescription;
	
	/**
	 * Expected reply shape: a BM0302 element with codRespuesta and desRespuesta children. It is
	 * handed to the base class together with the same element name.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
	        new ElementDescription("BM0302", 
	                               new ElementDescription("codRespuesta"), new ElementDescription("desRespuesta")));
	
	public UnlockSpecialKeyXmlOperation(ToolBox toolbox, String cardId, String userDocument, String cvv, 
			String expirationDate, String specialKey) {
		// Session values are copied once into fields here, so a session change after construction
		// does not reach the request.
		super(toolbox, RESPONSE_DECLARATION, "BM0302");
		Session session = toolbox.getSession();
    	SessionUser user = session.getSessionUser();
    	this.sessionId = user.getHostSessionId();
    	this.cardNumber = user.getCardNumber();
    	this.userId = session.getLastLoggedCustomerId();
    	this.clientNumber = user.getClientNumber();
    	this.cardId = cardId;
    	this.userDocument = userDocument;
    	this.cvv = cvv;
    	this.expirationDate = expirationDate;
    	this.specialKey = specialKey;
	}
	
	@Override
	public void setup() {
		// La operacion no debe borrar las cookies
		super.setup();
		// These assignments come after super.setup(), so they win over any value the base setup
		// gave the same fields.
		notificationToPost = OPERATION_ID;
		clearCookies = false;
		request = createRequest();
	}
	
	/**
	 * Returns null when the toolbox, application or context is missing, which leaves request null.
	 * Otherwise every field becomes a child of the root element, in this fixed order, and the body
	 * is generated from that tree.
	 */
	private XmlHttpClient.RequestInformation createRequest() {
		BuzzApplication application = (toolbox != null) ? toolbox.getApplication() : null;
		Context context = (application != null) ? application.getApplicationContext() : null;
		XmlHttpClient.RequestInformation request = null;
		if( context != null ) {
			Element root = new Element("bbva", new Element[] {
					     new Element("cod").setText(code),
					     new Element("idSesion").setText(sessionId),
					     new Element("numTarjeta").setText(cardNumber),
					     new Element("codTarjeta").setText(cardId),
					     new Element("cedula").setText(userDocument),
					     new Element("codCvv").setText(cvv),
					     new Element("desFechaVenc").setText(expirationDate),
					     new Element("claveEspecial").setText(specialKey),
					     new Element("numCliente").setText(clientNumber),
					     new Element("idUser").setText(userId)});
			
			
			String body = XmlHttpOperation.XmlRequestInformation.generateBody(root);
			request = new XmlHttpClient.XMLRequestInformation(body); 
		}
		
		return request;
	}
	
	@Override
	public String getProcess() {
		return getString(R.string.unlock_special_key);
	}

	@Override
	protected void processXmlResponse(Element rootTag) {
		this.resultDescription = parseResult(rootTag);
	}

	/**
	 * Metodo para obtener el resultado de la operacion.
	 */
	public String parseResult(Element rootNode) {
		// Only desRespuesta is read here; codRespuesta is declared in the response description but
		// not consulted by this method.
		Element resultNode = rootNode.getElement("desRespuesta");
		return resultNode.getText();
	}
	
	@Override
	public boolean mustBeLoggedIn() {
		return true;
	}
	
	@Override
	public int getBbvaMethod() {
		return 0;
	}
	
	@Override
	protected void processResponse() {
		super.processResponse();
		
		// On "0" the localized success message replaces the host text. Any other code leaves
		// result as the base processing left it.
		if (errorCode.equals("0")) {
			String desResult = getSuccessMessage();
			Result.ResultCode resultCode = Result.resultCodeForString("ok");
			result = new Result(resultCode, null, null, desResult, 6, -1);
		}
	}
}
