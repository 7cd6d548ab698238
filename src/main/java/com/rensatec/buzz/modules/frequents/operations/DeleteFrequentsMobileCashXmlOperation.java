/*
 * Deletes a frequent mobile cash entry identified by a contract number through a BM1923 XML
 * request. The constructor captures the host session id, card number, customer id and client
 * number, plus the contract. setup builds the request only when the inherited code is non-empty.
 * processUnsupportedContent lets a reply with an unhandled content type still be parsed as XML.
 * After parsing, desRespuesta is kept, and error code "0" yields a success Result timed by the
 * session's configured minimum milliseconds.
 */
package com.rensatec.buzz.modules.frequents.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.io.IOException;
import java.io.InputStream;

public class DeleteFrequentsMobileCashXmlOperation extends BaseXmlOperation {
	public static String OPERATION_ID = "BBVA.Buzz.DeleteFrequentsMobileCashXmlOperation";
	/**
	 * The reply is expected to be a BM1923 root with codRespuesta and desRespuesta children.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription[] { new ElementDescription("BM1923",
					new ElementDescription[] {
							new ElementDescription("codRespuesta"),
							new ElementDescription("desRespuesta") }) });

	protected String desResult;
	protected String sessionId;
	protected String cardNumber;
	protected String idUser;
	protected String numberClient;
	protected String numberContract;

	public DeleteFrequentsMobileCashXmlOperation(ToolBox toolbox,
			String numberContract) {
		super(toolbox, RESPONSE_DECLARATION, "BM1923");
		// These identifiers are taken from the session once, at construction, not when setup runs.
		this.sessionId = toolbox.getSession().getSessionUser().getHostSessionId();
		this.cardNumber = toolbox.getSession().getSessionUser().getCardNumber();
		this.idUser = toolbox.getSession().getLastLoggedCustomerId();
		this.numberClient = toolbox.getSession().getSessionUser().getClientNumber();
		this.numberContract = numberContract;
	}

	@Override
	public void setup() {
		super.setup();
		notificationToPost = OPERATION_ID;

		// If code is null or empty, setup leaves request as it was instead of building a body.
		if (!TextUtils.isEmpty(code)) {
			request = createRequest(toolbox, code, sessionId, cardNumber,
					idUser, numberClient, numberContract);
		}
	}

	/**
	 * Works only from its parameters and returns null when toolbox, application or context is
	 * missing. The body has cod, idSesion, numCliente, numTarjeta, idUser and cuentaContrato, in
	 * that order.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox,String code,
			String sessionId, String cardNumber, String idUser,
			String numberClient, String numberContract) {
		BuzzApplication application = null;
		XmlHttpClient.RequestInformation requestInformation = null;
		Context context = null;
		if (toolbox != null) {
			application = toolbox.getApplication();
		}
		if (application != null) {
			context = application.getApplicationContext();
		}
		if (context != null) {
			String content = XmlHttpOperation.XmlRequestInformation
					.generateBody(new Element("bbva", new Element[] {
							new Element("cod").setText(code),
							new Element("idSesion").setText(sessionId),
							new Element("numCliente").setText(numberClient),
							new Element("numTarjeta").setText(cardNumber),
							new Element("idUser").setText(idUser),							
							new Element("cuentaContrato").setText(numberContract),
							}));

			requestInformation = new XmlHttpClient.XMLRequestInformation(content);
		}
		return requestInformation;
	}

	/**
	 * Invoked for a reply with a content type the client does not handle. It parses the stream as
	 * "text/xml" using the given encoding. If there is no response object, it returns null. If
	 * parsing throws IOException, it sets hasError and returns null rather than propagating the
	 * exception.
	 */
	@Override
	public byte[] processUnsupportedContent(InputStream is, String contentType,
			String contentEncoding) throws IOException {
		final DocumentParserResponse response = getResponse();
		byte[] data = null;

		if (response != null) {
			try {
				data = response.processContent(is, "text/xml",
						contentEncoding);
			} catch (IOException ex) {
				hasError = true;
			}
		}
		return data;
	}	

	@Override
	public void processXmlResponse(Element response) {
		parseResult(response);
	}

	/**
	 * Copies the desRespuesta text into desResult and hands back the same value.
	 */
	public String parseResult(Element response) {
		desResult = response.getElement("desRespuesta").getText();
		return desResult;
	}

	@Override
	public String getProcess() {
		return getString(R.string.Movilnet_Postpaid);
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

		return getString(R.string.delete_frequent_sucess);
	}

	@Override
	protected void processResponse() {
		super.processResponse();
		Result.ResultCode resultCode = null;
		String note = null;
		int interval = -1;

		// Only "0" leads to a Result; other codes leave result as it was.
		if (errorCode.equals("0")) {
			note = getSuccessMessage();
			resultCode = Result.resultCodeForString("ok");
			// The session's configured minimum milliseconds become the Result interval in place of
			// -1.
			interval = toolbox.getSession().getConfiguredMinimumMilliseconds();
			result = new Result(resultCode, null, null, note, 6, interval);

		}
	}
}
