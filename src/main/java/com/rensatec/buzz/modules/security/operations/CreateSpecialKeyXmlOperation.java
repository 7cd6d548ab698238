/*
 * Sends an XML request that sets a new special key for the logged-in user and turns the XML reply
 * into a Result. The constructor combines card data from the caller with session values read at
 * that moment. setup builds the body only when getCod is not empty. processResponse checks the
 * root element name and codRespuesta, and only on the success path stores desRespuesta through
 * processXmlResponse.
 */
package com.rensatec.buzz.modules.security.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

/**
 * Create the special key of the logged user.
 *
 */
public class CreateSpecialKeyXmlOperation extends BaseXmlOperation {

	// REQUEST
	private static final String TAG = "UpdateCardPinXmlOperation";
	public static String OPERATION_ID = "BBVA.Buzz."
			+ TAG;

	
	/**
	 * Sent as the "cod" element and checked by setup before the request is built.
	 */
	protected String cod = "BM0301";
	protected String idSesion;
	protected String numTarjeta;
	protected String numCliente;
	protected String idUser;
	protected String codTarjeta;
	protected String cedula;
	protected String codCvv;
	protected String desFechaVenc;
	protected String claveEspecial;

		
	// RESPONSE VARIABLES
	protected String desResult;

	/**
	 * Describes the expected reply: a "BM0301" root holding "codRespuesta" and "desRespuesta"; the
	 * same root name is passed to the base constructor.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription[] { new ElementDescription(
					"BM0301", new ElementDescription[] {
							new ElementDescription("codRespuesta"),
							new ElementDescription("desRespuesta") }) });

	public CreateSpecialKeyXmlOperation(ToolBox toolbox, String codTarjeta,
			String codCvv, String desFechaVenc, String newClaveEspecial, String cedula) {
		super(toolbox, RESPONSE_DECLARATION,
				"BM0301");
		// Session values are read once here, so later session changes do not reach this request; a
		// null session user throws here.
		idSesion = toolbox.getSession().getSessionUser().getHostSessionId();
		numTarjeta = toolbox.getSession().getSessionUser().getCardNumber();
		numCliente  = toolbox.getSession().getSessionUser().getClientNumber();
		idUser = toolbox.getSession().getLastLoggedCustomerId();
		this.codTarjeta=codTarjeta;
		this.cedula=cedula;
		this.codCvv=codCvv;
		this.desFechaVenc=desFechaVenc;
		// The caller's new key is sent as the "claveEspecial" element.
		this.claveEspecial=newClaveEspecial;

	}

	@Override
	public void setup() {
		super.setup();
		notificationToPost = OPERATION_ID;
		// When getCod is empty, request keeps whatever super.setup left.
		if (!TextUtils.isEmpty(getCod()))
			request = createRequest(toolbox);

	}
	
	public String getCod() {
		return cod;
	}
	
	@Override
	public void processXmlResponse(Element response) {
		// response parsing
		parseResult(response);
	}
	
	public String parseResult(Element response) {
		// Called only from processXmlResponse on the success path, so desResult stays null after
		// an error reply.
		desResult = response.getElement("desRespuesta").getText();
		return desResult;
	}

	/**
	 * Generate the request for this operation.
	 * @param toolbox The current toolbox.
	 * @return Request instance.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
		// Initialize the return variable.
		XmlHttpClient.RequestInformation request = null;
		// Get a context.
		BuzzApplication application = null;
		// A missing toolbox, application or context makes createRequest return null rather than
		// throw.
		if (toolbox != null)
			application = toolbox.getApplication();
		Context context = null;
		if (application != null)
			context = application.getApplicationContext();
		// Build the request.
		if (context != null) {
			// Elements are written in this order into a "bbva" root, each holding the matching
			// field's value.
			String content = XmlHttpOperation.XmlRequestInformation.generateBody(new Element(
					"bbva", new Element[] {
						new Element("cod")
								.setText(cod) ,
						new Element("idSesion")
								.setText(idSesion) ,
						new Element(
								"numTarjeta")
								.setText(numTarjeta),
						new Element(
								"codTarjeta")
								.setText(codTarjeta),
						new Element(
								"cedula")
								.setText(cedula),
						new Element(
								"codCvv")
								.setText(codCvv),
						new Element(
								"desFechaVenc")
								.setText(desFechaVenc),
						new Element(
								"claveEspecial")
								.setText(claveEspecial),
						new Element(
								"numCliente")
								.setText(numCliente),
						new Element(
								"idUser")
								.setText(idUser) }));
			request = new XmlHttpClient.XMLRequestInformation(content);
		}
		return request;
	}

	@Override
	public String getProcess() {
		return getString(R.string.create_special_key);
	}

	@Override
	public boolean mustBeLoggedIn() {
		// Reports that this operation needs a logged-in user.
		return true;
	}

	@Override
	public int getBbvaMethod() {
		return 0;
	}

	@Override
	protected void processResponse() {		
		// Runs before any error field is set below.
		clearError();
		if (rootElement != null) {
			// A root element with any other name is treated as a generic error in the else branch.
			if (code.equals(rootElement.getName())) {
				errorCode = rootElement.getElement("codRespuesta").getText();
				// Validate the response.
				if (!errorCode.equals("0")) {
					hasError = true;
					errorCodeMessage = rootElement.getElement("desRespuesta").getText();
					Result.ResultCode error;
					if (errorCode.equals("-3")) {
						error = Result.resultCodeForString("server_session_unavailable");
					}
					else {
						error = Result.resultCodeForString("error");
					}
					result = new Result(error, null, null, errorCodeMessage, 6, toolbox.getSession().getConfiguredMinimumMilliseconds());
				}
				else {
					descriptionMessage = getString(R.string.operation_success);
					result = new Result(Result.resultCodeForString("ok"), null,
							descriptionMessage, "", 6, -1);
					// Parsing desRespuesta into desResult happens only on success.
					processXmlResponse(rootElement);
				}
			}
			else {
				hasError = true;
				// errorCode is set to empty here because the reply has no usable codRespuesta.
				errorCode = "";
				errorCodeMessage = getString(R.string.slod_generic_error);
				result = new Result(Result.resultCodeForString("error"), null, "", errorCodeMessage, 6, toolbox.getSession().getConfiguredMinimumMilliseconds());
			}
		}
	}
}
