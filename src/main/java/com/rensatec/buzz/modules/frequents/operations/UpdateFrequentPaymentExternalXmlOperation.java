/*
 * Sends the BM1919 update for a saved frequent external payment and converts the reply into a
 * Result. The constructor copies session id, card and client numbers and the last logged customer
 * id from the session, and takes the card, account, description, holder, identity, security code
 * and bank values from the caller. setup() maps those into a bbva XML body, processXmlResponse()
 * keeps desRespuesta, and processResponse() sets a success Result on errorCode "0".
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

public class UpdateFrequentPaymentExternalXmlOperation extends BaseXmlOperation {

	public static String OPERATION_ID = "BBVA.Buzz.UpdateFrequentPaymentExternalXmlOperation";

	/**
	 * Reply format: a BM1919 element containing codRespuesta and desRespuesta.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription[] { new ElementDescription("BM1919",
					new ElementDescription[] {
							new ElementDescription("codRespuesta"),
							new ElementDescription("desRespuesta") }) });

	/**
	 * Sent as cod; a non-empty value is what lets setup() build the request.
	 */
	protected String cod = "BM1919";
	protected String idSesion;
	protected String numTarjeta;
	protected String numCliente;
	protected String idUser;
	protected String numTdc;
	protected String numCtaDebitar;
	protected String descripcion;
	protected String desFrecuente;
	protected String titular;
	protected String cedula;
	protected String cvvTdc;
	protected String codBanco;
	protected String codTarjeta;
	protected String sessionId;

	protected String desResult;

	/**
	 * toolbox, its session and the session user are dereferenced at once, so they must all be
	 * present when the object is created.
	 */
	public UpdateFrequentPaymentExternalXmlOperation(ToolBox toolbox,
			String numTdc, String numCtaDebitar, String descripcion,
			String desFrecuente, String titular, String cedula,
			String cvvTdc, String codBanco) {
		super(toolbox, RESPONSE_DECLARATION, "BM1919");

		this.idSesion = toolbox.getSession().getSessionUser()
				.getHostSessionId();
		this.numTarjeta = toolbox.getSession().getSessionUser()
				.getCardNumber();
		this.numCliente = toolbox.getSession().getSessionUser()
				.getClientNumber();
		this.idUser = toolbox.getSession().getLastLoggedCustomerId();
		this.numTdc = numTdc;
		this.numCtaDebitar = numCtaDebitar;
		this.descripcion = descripcion;
		this.desFrecuente = desFrecuente;
		this.titular = titular;
		this.cedula = cedula;
		this.cvvTdc = cvvTdc;
		this.codBanco = codBanco;

	}

	@Override
	public void setup() {
		super.setup();
		notificationToPost = OPERATION_ID;
		// Because cod starts as BM1919, this builds a request unless a subclass clears cod or
		// overrides getCod().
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
		// Saved in desResult because processXmlResponse discards the return value.
		desResult = responseResult.getText();
		return desResult;
	}

	/**
	 * When toolbox, its application or the application context is null this returns null and
	 * setup() stores a null request; the context is checked but not put in the body.
	 */
	private XmlHttpClient.RequestInformation createRequest(final ToolBox toolbox) {
		final BuzzApplication coreInterface = toolbox != null ? toolbox
				.getApplication() : null;
		final Context context = coreInterface != null ? coreInterface
				.getApplicationContext() : null;

		XmlHttpClient.RequestInformation result = null;
		// Request elements and their sources: cuentaContrato from numTdc, referencia from
		// descripcion, nombreBeneficiario from titular, cedulaBeneficiario from cedula,
		// idBancoBeneficiario from codBanco and codCvv from cvvTdc.
		if (context != null) {
			// Create the body.
			final Element[] payload = new Element[] {
					new Element("cod").setText(cod),
					new Element("idSesion").setText(idSesion),
					new Element("numCliente").setText(numCliente),
					new Element("numTarjeta").setText(numTarjeta),
					new Element("idUser").setText(idUser),
					new Element("cuentaContrato").setText(numTdc),
					new Element("referencia").setText(descripcion),
					new Element("nombreBeneficiario").setText(titular),
					new Element("cedulaBeneficiario").setText(cedula),
					new Element("idBancoBeneficiario").setText(codBanco),
					new Element("codCvv").setText(cvvTdc) };

			// The eleven elements sit under a bbva root in array order, and generateBody renders
			// them as the request string.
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
		// Only errorCode "0" replaces result, with an ok Result holding the success message;
		// otherwise the Result from super.processResponse() stays. A null errorCode would make
		// equals throw.
		if (errorCode.equals("0")) {
			final String message = getSuccessMessage();
			final Result.ResultCode resultCode = Result.resultCodeForString("ok");
			result = new Result(resultCode, null, null, message,
					Integer.valueOf(6), Integer.valueOf(-1));

		}
	}

}
