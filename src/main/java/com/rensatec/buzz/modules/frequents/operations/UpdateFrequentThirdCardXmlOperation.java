/*
 * Sends the BM1920 update for a saved third-party card frequent and turns the reply into a Result.
 * The constructor reads the session and its session user once, keeping session id, card number,
 * client number and last logged customer id alongside the caller's contract number and reference.
 * setup() always builds the XML body, with cod taken from the inherited code field,
 * processXmlResponse() keeps desRespuesta, and processResponse() sets a success Result when
 * errorCode is "0".
 */
package com.rensatec.buzz.modules.frequents.operations;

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

public class UpdateFrequentThirdCardXmlOperation extends BaseXmlOperation {

	public static String OPERATION_ID = "BBVA.Buzz.UpdateFrequentThirdCardXmlOperation";

	/**
	 * Reply expected: a BM1920 element carrying codRespuesta and desRespuesta.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription[] { new ElementDescription("BM1920",
					new ElementDescription[] {
							new ElementDescription("codRespuesta"),
							new ElementDescription("desRespuesta") }) });

	private String idSesion;
	private String numCard;
	private String clientNumber;
	private String idUser;
	private String contractNumber;
	private String reference;
	protected String sessionId;
	protected String desResult;
	protected String cardNumber;
	protected String accountType;

	/**
	 * Reads the inherited toolbox field, not the toolBox parameter, so it relies on super(...)
	 * having run first; a missing session or session user throws here.
	 */
	public UpdateFrequentThirdCardXmlOperation(ToolBox toolBox,
			String contractNumber, String reference) {
		super(toolBox, RESPONSE_DECLARATION, "BM1920");

		final Session session = toolbox.getSession();
		final SessionUser sessionUser = session.getSessionUser();
		this.idSesion = sessionUser.getHostSessionId();
		this.numCard = sessionUser.getCardNumber();
		this.clientNumber = sessionUser.getClientNumber();
		this.idUser = session.getLastLoggedCustomerId();
		this.contractNumber = contractNumber;
		this.reference = reference;
	}

	@Override
	public void setup() {
		super.setup();
		notificationToPost = OPERATION_ID;
		// Unlike the other frequent updates this has no empty-code check and always calls
		// createRequest, which can still return null.
		request = createRequest(toolbox);
	}

	/**
	 * Returns null when toolbox, its application or the application context is null; the context
	 * is only a gate and adds nothing to the body.
	 */
	private XmlHttpClient.RequestInformation createRequest(final ToolBox toolbox) {
		final BuzzApplication coreInterface = toolbox != null ? toolbox
				.getApplication() : null;
		final Context context = coreInterface != null ? coreInterface
				.getApplicationContext() : null;

		XmlHttpClient.RequestInformation result = null;
		if (context != null) {
			// Create the body.
			final Element[] payload = new Element[] {
					new Element("cod").setText(code),
					new Element("idSesion").setText(idSesion),
					new Element("numTarjeta").setText(numCard),
					new Element("numCliente").setText(clientNumber),
					new Element("idUser").setText(idUser),
					new Element("cuentaContrato").setText(contractNumber),
					new Element("referencia").setText(reference),
					new Element("desBeneficiario").setText(""), };

			final Element rootElement = new Element("bbva", payload);
			final String xml = XmlHttpOperation.XmlRequestInformation.generateBody(rootElement);
			result = new XmlHttpClient.XMLRequestInformation(xml);
		}

		return result;
	}

	@Override
	public void processXmlResponse(final Element response) {
		parseResult(response);

	}

	public String parseResult(final Element response) {

		final Element responseResult = response
				.getElement("desRespuesta");

		// Stored in desResult, since processXmlResponse does not use the returned value.
		desResult = responseResult.getText();

		return desResult;
	}

	@Override
	public String getProcess() {
		return getString(R.string.edit_frequent_third_card);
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
	 * Returns the result field, which processResponse() replaces on success.
	 */
	@Override
	public Result getResult() {
		return result;
	}

	/**
	 * Left empty, so the password argument has no effect on this operation.
	 */
	@Override
	public void addAccessPasswordSecurity(String password) {

	}

	@Override
	public void addTransactionPasswordSecurity(String password) {

	}

	/**
	 * Always false, whatever happens to the request.
	 */
	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public String getSuccessMessage() {

		return getString(R.string.update_frequent_sucess);
	}


	@Override
	protected void processResponse() {
		super.processResponse();
		// Only errorCode "0" swaps result for an ok Result with the success message, and other
		// codes keep the Result from super.processResponse(). errorCode must be non-null here, or
		// equals throws.
		if (errorCode.equals("0")) {
			final String message = getSuccessMessage();
			final Result.ResultCode resultCode = Result.resultCodeForString("ok");
			result = new Result(resultCode, null, null, message,
					Integer.valueOf(6), Integer.valueOf(-1));

		}
	}

}
