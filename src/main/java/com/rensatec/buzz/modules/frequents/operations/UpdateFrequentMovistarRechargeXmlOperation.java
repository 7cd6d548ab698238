/*
 * Builds and sends the BM1918 request that updates a saved frequent entry, identified by a
 * contract account and a reference, then turns the reply into a Result. The constructor copies the
 * host session id, card number and client number from the session user, and the last logged
 * customer id from the session, next to the two caller values. setup() turns those fields into the
 * XML body, processXmlResponse() keeps the desRespuesta text, and processResponse() swaps in a
 * success Result when the error code is "0".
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
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

public class UpdateFrequentMovistarRechargeXmlOperation extends BaseXmlOperation {

	public static String OPERATION_ID = "BBVA.Buzz.UpdateFrequentMovistarRechargeXmlOperation";

	/**
	 * Expected reply: a BM1918 element holding codRespuesta and desRespuesta, of which parseResult
	 * reads only desRespuesta.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription[] { new ElementDescription("BM1918",
					new ElementDescription[] {
							new ElementDescription("codRespuesta"),
							new ElementDescription("desRespuesta") }) });

	/**
	 * Sent as the cod element; setup() builds a request only while getCod() gives non-empty text.
	 */
	protected String cod = "BM1918";
	protected String idSesion;
	protected String numTarjeta;
	protected String numCliente;
	protected String idUser;
	protected String cuentaContrato;
	protected String referencia;
	protected String codTarjeta;
	protected String sessionId;

	protected String desResult;

	/**
	 * Dereferences toolbox, its session and the session user at once, so a null toolbox or a
	 * missing session user throws here, before setup() is ever reached.
	 */
	public UpdateFrequentMovistarRechargeXmlOperation(ToolBox toolbox,
			String cuentaContrato, String referencia) {
		super(toolbox, RESPONSE_DECLARATION, "BM1918");

		this.idSesion = toolbox.getSession().getSessionUser()
				.getHostSessionId();
		this.numTarjeta = toolbox.getSession().getSessionUser()
				.getCardNumber();
		this.numCliente = toolbox.getSession().getSessionUser()
				.getClientNumber();
		this.idUser = toolbox.getSession().getLastLoggedCustomerId();
		this.cuentaContrato = cuentaContrato;
		this.referencia = referencia;
	}

	@Override
	public void setup() {
		super.setup();
		notificationToPost = OPERATION_ID;
		// With cod fixed to BM1918 this branch runs unless a subclass changes cod or overrides
		// getCod(); when skipped, request keeps whatever super.setup() left in it.
		if (!TextUtils.isEmpty(getCod())) {
			request = createRequest(toolbox);
		}
	}

	public String getCod() {
		return cod;
	}

	@Override
	public void processXmlResponse(Element response) {
		parseResult(response);

	}

	public String parseResult(Element response) {
		final Element responseResult = response
				.getElement("desRespuesta");
		// Also stored in desResult, because processXmlResponse ignores the returned value.
		desResult = responseResult.getText();
		return desResult;
	}

	/**
	 * Returns null when toolbox, its application or the application context is null, so setup()
	 * then stores a null request; the context is only tested, never used in the body.
	 */
	private XmlHttpClient.RequestInformation createRequest(final ToolBox toolbox) {
		final BuzzApplication coreInterface = toolbox != null ? toolbox
				.getApplication() : null;
		final Context context = coreInterface != null ? coreInterface
				.getApplicationContext() : null;

		XmlHttpClient.RequestInformation result = null;
		if (context != null) {
			// Create the body.
			final Element[] payload = new Element[] { new Element("cod")
					.setText(cod),
					new Element("idSesion").setText(idSesion),
					new Element("numCliente").setText(numCliente),
					new Element("numTarjeta").setText(numTarjeta),
					new Element("idUser").setText(idUser),
					new Element("cuentaContrato").setText(cuentaContrato),
					new Element("referencia").setText(referencia) };

			// The seven elements go under a bbva root in array order, and generateBody renders
			// that tree as the request string.
			final Element rootElement = new Element("bbva", payload);
			final String xml = XmlHttpOperation.XmlRequestInformation
					.generateBody(rootElement);
			result = new XmlHttpClient.XMLRequestInformation(xml);
		}

		return result;

	}

	@Override
	public String getProcess() {
		return getString(R.string.modify_frequent);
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
	public String getSuccessMessage() {

		return getString(R.string.update_frequent_sucess);
	}


	@Override
	protected void processResponse() {
		super.processResponse();
		// Runs after the base processing. Only errorCode "0" replaces result with an ok Result
		// carrying the success message, and any other code keeps what super.processResponse()
		// produced. errorCode must be non-null by now, or equals throws.
		if (errorCode.equals("0")) {
			final String message = getSuccessMessage();
			final Result.ResultCode resultCode = Result.resultCodeForString("ok");
			result = new Result(resultCode, null, null, message,
					Integer.valueOf(6), Integer.valueOf(-1));

		}
	}

}
