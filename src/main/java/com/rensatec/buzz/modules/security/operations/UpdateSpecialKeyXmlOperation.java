/*
 * Builds and sends a request that changes a logged-in user's special key, then reads the reply.
 * The constructor captures identifiers from the current session together with the caller's card
 * data, keys and check values. setup, which runs later, sets the notification to post, keeps
 * cookies and turns those fields into the XML request body. The response is declared as one root
 * element with a code child and a description child. processXmlResponse stores the description,
 * and processResponse swaps in an "ok" Result with a success message when the error code is "0".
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

public class UpdateSpecialKeyXmlOperation extends BaseXmlOperation {

	public static String OPERATION_ID = "BBVA.Buzz.UpdateSpecialKeyXmlOperation";

	/**
	 * Expected reply: a root element named with the same code passed to the superclass, holding a
	 * response code and a response description.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription[] { new ElementDescription("BM0310",
					new ElementDescription[] { new ElementDescription("codRespuesta"),
							new ElementDescription("desRespuesta") }) });

	private String resultDescription;
	private final String sessionId;
	private final String cardNumber;
	private final String userId;

	private final String clientNumber;
	private final String currentSpecialKey;
	private final String newSpecialKey;
	private final String card;
	private final String codCvv;
	private final String dateDue;
	private final String lastThreeDigits;

	public UpdateSpecialKeyXmlOperation(ToolBox toolbox, String card, String currentSpecialKey,
			String newSpecialKey, String codCvv, String dateDue, String lastThreeDigits) {
		// Session values are read once here, so session changes after construction are not seen;
		// toolbox, its session and its user must all be non-null or these calls throw.
		super(toolbox, RESPONSE_DECLARATION, "BM0310");
		Session session = toolbox.getSession();
		SessionUser user = session.getSessionUser();
		this.sessionId = user.getHostSessionId();
		this.cardNumber = user.getCardNumber();
		this.userId = session.getLastLoggedCustomerId();
		this.clientNumber = user.getClientNumber();
		this.currentSpecialKey = currentSpecialKey;
		this.newSpecialKey = newSpecialKey;
		this.card = card;
		this.codCvv = codCvv;
		this.dateDue = dateDue;
		this.lastThreeDigits = lastThreeDigits;
	}

	@Override
	public String getProcess() {
		return getString(R.string.change_special_key);
	}

	@Override
	public void setup() {
		super.setup();
		this.notificationToPost = OPERATION_ID;
		// The flag is left false, so cookies already held by the client are not cleared for this
		// request.
		this.clearCookies = false;
		// createRequest returns null when the toolbox, application or context is missing, which
		// leaves request null.
		this.request = createRequest();
	}

	private XmlHttpClient.RequestInformation createRequest() {
		BuzzApplication app = (this.toolbox != null) ? this.toolbox.getApplication() : null;
		Context applicationContext = (app != null) ? app.getApplicationContext() : null;
		if (applicationContext != null) {
			// Child order follows the constructor fields. "cod" takes the inherited code,
			// "numTarjeta" the session user's card number, "codTarjeta" the caller's card value,
			// and "cedula" the lastThreeDigits argument.
			Element element = new Element("bbva", new Element[] { new Element("cod").setText(code),
					new Element("idSesion").setText(this.sessionId), new Element("numTarjeta")
							.setText(this.cardNumber), new Element("codTarjeta").setText(this.card),
					new Element("numCliente").setText(this.clientNumber), new Element("idUser")
							.setText(this.userId), new Element("codClaveActual")
							.setText(this.currentSpecialKey), new Element("codClaveNueva")
							.setText(this.newSpecialKey), new Element("codCvv").setText(this.codCvv),
					new Element("desFechaVencimiento").setText(this.dateDue), new Element("cedula")
							.setText(this.lastThreeDigits) });
			String body = XmlHttpOperation.XmlRequestInformation.generateBody(element);
			return new XmlHttpClient.XMLRequestInformation(body);
		}
		return null;
	}

	@Override
	protected void processXmlResponse(Element response) {
		this.resultDescription = parseResult(response);
	}

	/**
	 * Reads the result description from the response.
	 * 
	 * @param response
	 *            the response
	 * @return the string
	 */
	public String parseResult(Element response) {
		// The description is found by name directly under the response element.
		Element loginElement = response.getElement("desRespuesta");
		return loginElement.getText();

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
		// Any non-"0" code keeps whatever result super.processResponse produced; errorCode must be
		// non-null here.
		if (this.errorCode.equals("0")) {
			String successMessage = getSuccessMessage();
			Result.ResultCode okCode = Result.resultCodeForString("ok");
			// The success message goes in the fourth slot and the second and third are null.
			this.result = new Result(okCode, null, null, successMessage, Integer.valueOf(6),
					Integer.valueOf(-1));
		}
	}
}
