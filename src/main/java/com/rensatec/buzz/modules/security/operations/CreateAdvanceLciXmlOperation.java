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
import java.math.BigDecimal;

/**
 * Operation BM2506. Confirms a cash advance of a credit line (LCI) card to an account: the card,
 * the account to credit, the amount, the number of installments and the special key. The reply
 * carries only the result code and its description.
 */
public class CreateAdvanceLciXmlOperation extends BaseXmlOperation {

	// REQUEST
	public static String OPERATION_ID = "BBVA.Buzz.CreateAdvanceLciXmlOperation";

	// REQUEST VARIABLES
	protected String sessionId;
	protected String cardNumber;
	protected String destinationAccount;
	protected String numberClient;
	protected Double amount;
	protected String cuota;
	protected String specialKey;

	// RESPONSE VARIABLES
	protected String desResult;

	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription[] { new ElementDescription("BM2506", new ElementDescription[] {
					new ElementDescription("codRespuesta"),
					new ElementDescription("desRespuesta") }) });

	/**
	 * The session user is read here, so it must be non-null when the operation is constructed.
	 */
	public CreateAdvanceLciXmlOperation(ToolBox toolbox, String card, String destinationAccount,
			Double amount, String cuota, String specialKey) {

		// BM2506 is also the root name expected in RESPONSE_DECLARATION and the cod written into
		// the body.
		super(toolbox, RESPONSE_DECLARATION, "BM2506");

		Session session = toolbox.getSession();
		SessionUser sessionUser = session.getSessionUser();
		sessionId = sessionUser.getHostSessionId();
		numberClient = sessionUser.getClientNumber();
		cardNumber = card;
		this.destinationAccount = destinationAccount;
		this.amount = amount;
		this.cuota = cuota;
		this.specialKey = specialKey;
	}

	@Override
	public void setup() {
		super.setup();
		notificationToPost = OPERATION_ID;
		if (!TextUtils.isEmpty(code)) {
			request = createRequest(toolbox, sessionId, cardNumber, destinationAccount,
					numberClient, amount, cuota, specialKey);
		}
	}

	/**
	 * Returns null when the toolbox, application or context is missing. amount must be non-null.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String sessionId,
			String cardNumber, String destinationAccount, String numberClient, Double amount,
			String cuota, String specialKey) {
		XmlHttpClient.RequestInformation request = null;

		BuzzApplication application = null;
		if (toolbox != null)
			application = toolbox.getApplication();
		Context context = null;
		if (application != null)
			context = application.getApplicationContext();

		if (context != null) {
			// The amount is sent with a comma as the decimal separator, as in BM2505.
			String montoSoli = BigDecimal.valueOf(amount).toPlainString().replace(".", ",");

			String content = XmlHttpOperation.XmlRequestInformation.generateBody(new Element(
					"bbva", new Element[] {
							new Element("cod").setText("BM2506"),
							new Element("idSesion").setText(sessionId),
							new Element("numTdc").setText(cardNumber),
							new Element("cuentaAbonar").setText(destinationAccount),
							new Element("numCliente").setText(numberClient),
							new Element("idUser").setText("adminf"),
							new Element("montoSoli").setText(montoSoli),
							new Element("cuota").setText(cuota),
							new Element("claveEspecial").setText(specialKey), }));

			request = new XmlHttpClient.XMLRequestInformation(content);
		}
		return request;
	}

	/**
	 * A reply with an unexpected content type is still parsed as text/xml. The result is null
	 * when there is no parser or reading throws IOException.
	 */
	@Override
	public byte[] processUnsupportedContent(InputStream input, String contentType,
			String contentEncoding) throws IOException {
		byte[] content = null;
		DocumentParserResponse response = getResponse();
		if (response != null) {
			try {
				content = response.processContent(input, "text/xml", contentEncoding);
			} catch (IOException e) {
				hasError = true;
			}
		}
		return content;
	}

	@Override
	public void processXmlResponse(Element response) {
		desResult = response.getElement("desRespuesta").getText();
	}

	@Override
	public String getProcess() {
		return getString(R.string.transfer_cash_to_account);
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
	public Result getResult() {
		return result;
	}

	@Override
	public String getSuccessMessage() {
		return getString(R.string.operation_success);
	}

	public String getDesResult() {
		return desResult;
	}
}
