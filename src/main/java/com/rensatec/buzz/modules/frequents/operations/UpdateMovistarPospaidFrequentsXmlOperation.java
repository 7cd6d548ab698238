/*
 * Builds the BM1917 XML request that edits a stored Movistar postpaid frequent, and reads its
 * reply. Construction captures the host session id, card number, client number and last logged
 * customer id. It also stores the caller's contract account, reference, service number,
 * beneficiary name and e-mail. setup() builds the body from these only when the inherited code is
 * non-empty. The reply is parsed per RESPONSE_DECLARATION and desRespuesta is kept, then
 * processResponse sets an "ok" success Result when errorCode is "0".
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

/**
 * Modify Phone frequents
 *
 */
public class UpdateMovistarPospaidFrequentsXmlOperation extends BaseXmlOperation {

	/**
	 * Set as notificationToPost in setup(), naming the notification this operation posts.
	 */
	public static String OPERATION_ID = "BBVA.Buzz.UpdateMovistarPospaidFrequentsXmlOperation";
	/**
	 * Expected reply: a BM1917 root holding codRespuesta and desRespuesta. The constructor gives
	 * the superclass the same BM1917 code, so change them together.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription[] { new ElementDescription("BM1917",
					new ElementDescription[] {
							new ElementDescription("codRespuesta"),
							new ElementDescription("desRespuesta") })

			});

	/**
	 * Session values captured at construction and sent as idSesion, numTarjeta and idUser.
	 */
	protected String sessionId;
	protected String cardNumber;
	protected String idUser;
	/**
	 * desResult takes the desRespuesta text once a reply is parsed; numberClient is the session
	 * user's client number.
	 */
	protected String desResult,numberClient;
	/**
	 * Caller-supplied fields, sent as cuentaContrato, referencia, numServicio, nomBeneficiario and
	 * correoBeneficiario.
	 */
	protected String numberContract,reference,numService,nameBeneficiary, emailBeneficiary;

	/**
	 * The session chain is read immediately, so toolbox, its session and the session user must be
	 * non-null. The stored values reflect the session at creation time.
	 */
	public UpdateMovistarPospaidFrequentsXmlOperation(ToolBox toolbox, String cuentaContrato, String referencia, String numServicio, String nombreBeneficiario, String correoBeneficiario) {
		super(toolbox, RESPONSE_DECLARATION, "BM1917");
		sessionId = toolbox.getSession().getSessionUser().getHostSessionId();
		cardNumber = toolbox.getSession().getSessionUser().getCardNumber();
		idUser = toolbox.getSession().getLastLoggedCustomerId();
		numberClient = toolbox.getSession().getSessionUser().getClientNumber();
		numberContract = cuentaContrato;
		reference = referencia;
		numService = numServicio;
		nameBeneficiary = nombreBeneficiario;
		emailBeneficiary = correoBeneficiario;
	}

	@Override
	public void setup() {
		super.setup();

		notificationToPost = OPERATION_ID;
		// An empty or null code means no request is built, leaving request unchanged.
		if (!TextUtils.isEmpty(code)) {
			request = createRequest(toolbox, code, sessionId, cardNumber, idUser, numberClient, numberContract,reference,numService,nameBeneficiary,emailBeneficiary);
		}
	}

	/**
	 * Returns null when the toolbox, application or its context is absent; the context is checked
	 * but otherwise unused. The bbva children appear in array order: cod, idSesion, numCliente,
	 * numTarjeta, idUser, cuentaContrato, referencia, numServicio, nomBeneficiario,
	 * correoBeneficiario.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code, String sessionId, String cardNumber,
			String idUser, String numCliente, String cuentaContrato, String referencia, String numServicio,String nombreBeneficiario, String correoBeneficiario) {

		XmlHttpClient.RequestInformation request = null;
		BuzzApplication app = null;
		if (toolbox != null) {
			app = toolbox.getApplication();
		}
		Context myContext = (app != null) ? app.getApplicationContext() : null;

		if (myContext != null) {
			String body = XmlHttpOperation.XmlRequestInformation
					.generateBody(new Element("bbva", new Element[] {
							new Element("cod").setText(code),
							new Element("idSesion").setText(sessionId),
							new Element("numCliente").setText(numCliente),
							new Element("numTarjeta").setText(cardNumber),
							new Element("idUser").setText(idUser),
							new Element("cuentaContrato").setText(cuentaContrato),
							new Element("referencia").setText(referencia),
							new Element("numServicio").setText(numServicio),
							new Element("nomBeneficiario").setText(nombreBeneficiario),
							new Element("correoBeneficiario").setText(correoBeneficiario)
					}));
			// Wraps the generated XML string as the request payload.
			request = new XmlHttpClient.XMLRequestInformation(body);
		}

		return request;
	}

	/**
	 * Treats the body as text/xml whatever contentType arrived, so XML sent under another type is
	 * still parsed. A read failure sets hasError and returns null instead of propagating, as does
	 * a missing parser response.
	 */
	@Override
	public byte[] processUnsupportedContent(InputStream is, String contentType, String contentEncoding) throws IOException {
		byte[] response = null;
		DocumentParserResponse doc = getResponse();
		if (doc != null) {
			try {
				response = doc.processContent(is, "text/xml", contentEncoding);
			} catch (IOException e) {
				hasError = true;
			}
		}
		return response;
	}

	/**
	 * Only desRespuesta is stored here; codRespuesta is not read by this class.
	 */
	@Override
	public void processXmlResponse(Element rsp) {
		parseResult(rsp);
	}

	/**
	 * Saves and returns the desRespuesta text; rsp must contain that element.
	 */
	public String parseResult(Element rsp) {
		desResult = rsp.getElement("desRespuesta").getText();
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
		return getString(R.string.update_frequent_sucess);
	}

	/**
	 * Process the response of the networking call
	 */
	@Override
	protected void processResponse()
	{
		super.processResponse();

		//build the success result only when no error has occurred
		if( errorCode.equals( "0" ) )
		{

			// Reached only when errorCode is "0". It builds an "ok" Result with the
			// update_frequent_sucess message, overwriting result; any other code keeps the result
			// set by the inherited processing.
			String success = getSuccessMessage();
			Result.ResultCode code = Result.resultCodeForString( "ok" );
			result = new Result( code, null, null, success, 6, -1 );
		}

	}
}
