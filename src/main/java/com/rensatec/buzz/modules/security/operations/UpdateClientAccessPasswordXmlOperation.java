package com.rensatec.buzz.modules.security.operations;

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
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.io.IOException;
import java.io.InputStream;

/**
 * Operacion encargada de actualizar la clave de acceso.
 */
public class UpdateClientAccessPasswordXmlOperation extends BaseXmlOperation {
	// Constantes.
	public static String OPERATION_ID = "BBVA.Buzz.UpdateClientAccessPasswordXmlOperation";
	
	private static final String TAG = "UpdateClientAccessPasswordXmlOperation";
	
	
	/**
	 * These are copied from the session in the constructor, so later session changes do not reach
	 * this request.
	 */
	private final String sessionId;
	private final String cardNumber;
	private final String numberClient;
	private final String idUser;
	private String currentPassword;	
	private String newPassword;
	private String specialKeyPass;
	protected String desResult;
	
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
	        new ElementDescription("BM0311", 
	                               new ElementDescription("codRespuesta"),
	                               new ElementDescription("desRespuesta")));
	
	
	
	/**
	 * Constructor base de la clase.
	 * @param toolbox Toolbox con los objetos de la capa de controladores de la aplicacion.
	 * @param currentPassword Contrasena actual para autenticacion del usuario.
	 * @param newPassword Nueva contrasena para proveer los parametros de la operacion.
	 * @param specialKeyPass Clave especial del usuario.
	 */
	public UpdateClientAccessPasswordXmlOperation(ToolBox toolbox, String currentPassword, String newPassword, 
			String specialKeyPass) {
		// BM0311 is used both as the operation code and as the expected response root.
		super(toolbox, RESPONSE_DECLARATION, "BM0311");
		Session session = toolbox.getSession();
    	SessionUser user = session.getSessionUser();
    	this.sessionId = user.getHostSessionId();
    	this.cardNumber = user.getCardNumber();
    	this.idUser = session.getLastLoggedCustomerId();
    	this.numberClient = user.getClientNumber();
    	this.currentPassword = currentPassword;
    	this.newPassword = newPassword;
    	this.specialKeyPass = specialKeyPass;
	}
	
	@Override
	public void setup() {		
		super.setup();
		notificationToPost = OPERATION_ID;
		// While code is empty no request is built here, so request keeps the value left by
		// super.setup().
		if (!TextUtils.isEmpty(code)) {
			request = createRequest(toolbox, sessionId, cardNumber, idUser, numberClient,
				currentPassword, newPassword, specialKeyPass);
		}
	}
	
	/**
	 * The parameters shadow the fields of the same names. The cod element still reads the
	 * inherited code field.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String sessionId, String cardNumber, String idUser, String numberClient,
			String currentPassword, String newPassword, String specialKeyPass) {
		BuzzApplication application = (toolbox != null) ? toolbox.getApplication() : null;
		Context context = (application != null) ? application.getApplicationContext() : null;

		XmlHttpClient.RequestInformation request = null;
		if( context != null ) {
			// The element order defines the XML body. The special key is sent alongside both
			// passwords.
			Element root = new Element("bbva", new Element[] {
						 new Element("cod").setText(code),
						 new Element("idSesion").setText(sessionId),
						 new Element("numTarjeta").setText(cardNumber),
						 new Element("numCliente").setText(numberClient),
						 new Element("idUser").setText(idUser),
						 new Element("codClaveActual").setText(currentPassword),
						 new Element("codClaveNueva").setText(newPassword),
						 new Element("claveEspecial").setText(specialKeyPass)});
			
			String body = XmlHttpOperation.XmlRequestInformation.generateBody(root);
			request = new XmlHttpClient.XMLRequestInformation(body); 
		}
		
		return request;
	}
	
	/**
	 * Content of an unexpected type is still parsed, as "text/xml" with the reported encoding.
	 * Returns null when there is no response parser or parsing throws.
	 */
	@Override
	public byte[] processUnsupportedContent(InputStream dataStream, String dataContentType, String dataContentEncoding)
			throws IOException {
		byte[] data = null;
		DocumentParserResponse response = getResponse();
		
		if( response != null ) {
			try {
				data = response.processContent(dataStream, "text/xml", dataContentEncoding);
			} catch(IOException ioex) {
				hasError = true;
			}
		}
	
		return data;
	}
	
	@Override
	public void processXmlResponse(Element rootTag) {
		this.parseResult(rootTag);
	}

	/**
	 * Metodo encargado de parsear los elementos del XML retornado por el host.
	 * @param rootNode Nodo principal.
	 * @return String con la descripcion de la respuesta.
	 */
	public String parseResult(Element rootNode) {
		// The same text is stored in desResult and returned.
		Element result = rootNode.getElement("desRespuesta");
		this.desResult = result.getText();
		return desResult;
	}

	@Override
	public String getProcess() {
		return getString(R.string.access_key_change);
	}
	
	@Override
	public boolean mustBeLoggedIn() {
		return false;
	}
	
	@Override
	public int getBbvaMethod() {
		return 0;
	}
	
	/**
	 * In this class, result is set only on errorCode "0". Any other value comes from the base
	 * processing.
	 */
	@Override
	public Result getResult() {
		return result;
	}
	
	@Override 
	public String getSuccessMessage() {
		return getString(R.string.operation_access_key_change_sucess);
	}

	/**
	 * Metodo getter para obtener la contrasena actual.
	 * @return String con la clave actual.
	 */
	public String getCurrentPassword() {
		return currentPassword;
	}

	/**
	 * Metodo setter para actualizar el valor de la contrasena actual.
	 * @param currentPassword Contrasena actual.
	 */
	public void setCurrentPassword(String currentPassword) {
		// A change takes effect only if made before setup(), because createRequest reads the
		// fields at that point.
		this.currentPassword = currentPassword;
	}

	/**
	 * Metodo getter para obtener la nueva contrasena.
	 * @return String con la nueva clave ingresada por el usuario
	 */
	public String getNewPassword() {
		return newPassword;
	}

	/**
	 * Metodo setter para actualizar el valor de la contrasena nueva.
	 * @param newPassword Contrasena nueva.
	 */
	public void setNewPassword(String newPassword) {
		// Same rule as setCurrentPassword: it must be called before setup() for the new value to
		// be sent.
		this.newPassword = newPassword;
	}	
	
	@Override
	protected void processResponse() {
		super.processResponse();
		
		// Only the code "0" yields the success result. Other codes keep the base outcome.
		if (errorCode.equals("0")) {
			String desResult = getSuccessMessage();
			Result.ResultCode resultCode = Result.resultCodeForString("ok");
			// The message text comes from the getSuccessMessage override above, not from
			// desRespuesta.
			result = new Result(resultCode, null, null, desResult, 6, -1);
		}
	}
}
