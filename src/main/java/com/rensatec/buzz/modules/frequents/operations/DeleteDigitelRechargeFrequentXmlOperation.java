/*
 * Deletes a frequent Digitel recharge, identified by contract and reference, through a BM1925 XML
 * request. The constructor captures session identifiers and the two caller values. setup builds
 * the request when the cod field is non-empty. Unlike the other operations, this one fills the cod
 * tag from its own cod field, not from the inherited code. On error code "0", processResponse
 * stores a success Result timed by the session's configured minimum milliseconds.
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

public class DeleteDigitelRechargeFrequentXmlOperation extends BaseXmlOperation {
	public static String OPERATION_ID = "BBVA.Buzz.DeleteDigitelRechargeFrequentXmlOperation";
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription[] { new ElementDescription("BM1925",
					new ElementDescription[] {
							new ElementDescription("codRespuesta"),
							new ElementDescription("desRespuesta") }) });

	protected String desResult;
	protected String sessionId;
	
	/**
	 * Starts as the same string passed to the base constructor. It is protected and non-final, so
	 * a subclass can change what setup checks and what the request sends.
	 */
	protected String cod = "BM1925";
	protected String idSesion;
	protected String numTarjeta;
	protected String codTarjeta;
	protected String numCliente;
	protected String idUser;
	protected String cuentaContrato;
	protected String referencia;


	public DeleteDigitelRechargeFrequentXmlOperation(ToolBox toolbox,
			String cuentaContrato,String referencia) {
		super(toolbox, RESPONSE_DECLARATION, "BM1925");

		// Session values are read once here, so the request reflects the session as it was at
		// construction.
		this.idSesion = toolbox.getSession().getSessionUser()
				.getHostSessionId();
		this.numTarjeta = toolbox.getSession().getSessionUser().getCardNumber();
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
		// cod starts non-empty, so a request is attempted unless a subclass clears it.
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

	/**
	 * Saves the desRespuesta text in desResult and returns it.
	 */
	public String parseResult(Element response) {
		desResult = response.getElement("desRespuesta").getText();
		return desResult;
	}
	
	/**
	 * Follows the null chain toolbox, application and context; any null makes it return null. The
	 * body order is cod, idSesion, numCliente, numTarjeta, idUser, cuentaContrato, referencia.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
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
							new Element("cod").setText(cod),
							new Element("idSesion").setText(idSesion),
							new Element("numCliente").setText(numCliente),
							new Element("numTarjeta").setText(numTarjeta),
							new Element("idUser").setText(idUser),
							new Element("cuentaContrato").setText(cuentaContrato),
							new Element("referencia").setText(referencia)
							}));

			requestInformation = new XmlHttpClient.XMLRequestInformation(content);
		}
		return requestInformation;
	}
	
	@Override
	public String getProcess() {
		return getString(R.string.delete_frequent);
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

		return getString(R.string.delete_frequent_sucess);
	}

	@Override
	protected void processResponse() {
		super.processResponse();
		Result.ResultCode resultCode = null;
		String note = null;
		int interval = -1;

		// Any error code other than "0" skips this block and leaves result as it was.
		if (errorCode.equals("0")) {
			note = getSuccessMessage();
			resultCode = Result.resultCodeForString("ok");
			// The session's configured minimum milliseconds replace the -1 default as the Result
			// interval.
			interval = toolbox.getSession().getConfiguredMinimumMilliseconds();
			result = new Result(resultCode, null, null, note, 6, interval);

		}
	}
}
