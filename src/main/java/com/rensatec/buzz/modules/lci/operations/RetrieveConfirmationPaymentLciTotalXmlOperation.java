/*
 * Sends a BM2510 XML request that confirms a full payment on an LCI card, then turns the reply
 * into a success result and, when present, an amount summary. The constructor copies session
 * identifiers and the caller's payment fields into fields, and setup later packs those fields into
 * the request body through createRequest. processXmlResponse reads the available amount,
 * installment amount and interest into a CardMovement. processResponse builds a Result only when
 * the error code is "0", and processUnsupportedContent re-parses content the client could not
 * handle as XML.
 */
package com.rensatec.buzz.modules.lci.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.CardMovement;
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

public class RetrieveConfirmationPaymentLciTotalXmlOperation extends BaseXmlOperation {


	private static final String TAG = RetrieveConfirmationPaymentLciTotalXmlOperation.class.getSimpleName();
	/**
	 * setup copies this value into notificationToPost, so anything waiting for this operation's
	 * notification matches on this exact string.
	 */
	public static String OPERATION_ID = "BBVA.Buzz.RetrieveConfirmationPaymentLciTotalXmlOperation";

	/**
	 * Expected reply layout: a BM2510 root holding only the response code and its description.
	 */
	private static DocumentDescription RESPONSE_DECLARATION =  new DocumentDescription(
	new ElementDescription[] {
			new ElementDescription("BM2510", new ElementDescription[]{
					new ElementDescription("codRespuesta"),
					new ElementDescription("desRespuesta")
			}),
	});



	private String idSesion;
	
	private String numCard;
	
	private String destinationAccount;
	
	private String inCedula;
	
	private String cedula;
	
	private String numClient;
	
	private String idUser;
	
	private String amount;
	private String interes;
	private String cuota;
	private String numExt;
	private String numMov;
	private String fechaOperacion;
	private String codigoOperacion;
	private String descripcion;
	private String specialKey;
	
	private CardMovement lciPaymentConsumption;
	
	/**
	 * montoCuota is stored as cuota. The host session id, cedula indicator and number, client
	 * number and last logged customer id are read from the session here, so the request uses the
	 * values of the user signed in at construction time.
	 */
	public RetrieveConfirmationPaymentLciTotalXmlOperation(ToolBox toolBox,  String numCard, String destinationAccount, String amount, String interes, String montoCuota, String numExt, String numMov, String fechaOperacion, String codigoOperacion, String descripcion, String  specialKey ) {
		super(toolBox, RESPONSE_DECLARATION, "BM2510");

		Session session = toolBox.getSession();

		SessionUser sessionUser= session.getSessionUser();
		session.getLastLoggedCustomerInformation();


		this.idSesion = sessionUser.getHostSessionId();
		this.numCard = numCard;
		this.destinationAccount = destinationAccount;
		this.inCedula = sessionUser.getIndCedula();
		this.cedula = sessionUser.getNumCedula();
		this.numClient = sessionUser.getClientNumber();
		this.idUser = session.getLastLoggedCustomerId();
		this.amount = amount;
		this.interes = interes;
		this.cuota = montoCuota;
		this.numExt = numExt;
		this.numMov = numMov;
		this.fechaOperacion = fechaOperacion;
		this.codigoOperacion = codigoOperacion;
		this.descripcion = descripcion;
		this.specialKey = specialKey;


	}
	
	@Override
	public boolean mustBeLoggedIn() {
		return false;
	}
	
	@Override
	public void setup() {
		super.setup();
		this.notificationToPost = OPERATION_ID;

		/**
		 * Add the request information only when the operation code is available
		 */
		if(!TextUtils.isEmpty(this.code)) {
			/** Add the necessary params */
			this.request = createRequest(this.toolbox, this.idSesion, this.numClient, this.numCard, this.destinationAccount, this.inCedula, this.cedula, this.amount, this.interes, this.cuota, this.numExt, this.numMov, this.fechaOperacion, this.codigoOperacion, this.descripcion, this.specialKey);
		}

	}
	
	@Override
	public int getBbvaMethod() {
		return 0;
	}
	
	@Override
	public Result getResult() {
		return this.result;
	}

	@Override
	public String getSuccessMessage() {
		return getString(R.string.operation_success);
	}
	@Override
	public void addAccessPasswordSecurity(String password) {}

	@Override
	public void addTransactionPasswordSecurity(String password) {}

	@Override
	public void addOtpSecurity(String token) {
	}

	@Override
	public String getProcess() {
		return getString(R.string.client_information);
	}

	
	@Override
	protected void processXmlResponse(Element rootNode) {

		this.lciPaymentConsumption = lciPaymentConsumptionListFromXML(rootNode);
	}

	/**
	 * Returns null unless the reply has at least one montoDisponible element. Otherwise it builds
	 * a CardMovement from the first montoDisponible, the first montoCuotas and the interes text,
	 * and passes null as the second argument.
	 */
	private CardMovement lciPaymentConsumptionListFromXML(Element response){
		int cont = response.getElementCount("montoDisponible");
		CardMovement movement = null;

		if (cont>0) {
			Double montoDip = Tools.decimalFromElement(response.getElement("montoDisponible"));
			Double montoCuotas = Tools.decimalFromElement(response.getElement("montoCuotas"));
			String interes = response.getElement("interes").getText();

			movement = new CardMovement(montoDip, null, montoCuotas, interes );

		}
		return movement;
	}
	
	/**
	 * Returns null when the toolbox, its application or the application context is missing, and
	 * setup then stores that null as the request. montoPendiente receives the destination account
	 * and is sent as numCuenta. cedula and numcedula are joined with no separator, and a null part
	 * becomes the text "null" through string concatenation.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox,  String idSesion, String numCliente, String numTdc, String montoPendiente, String cedula, String numcedula, String montoSoli, String interes, String cuota, String numExt, String numMov, String fechaOpe, String codigoOpe, String descripcion, String specialKey) {
		XmlHttpClient.RequestInformation request = null;
		BuzzApplication application = (toolbox != null? toolbox.getApplication(): null);
		Context context = (application != null? application.getApplicationContext(): null);

		if(context != null) {

			// Amounts are sent with a comma as the decimal mark: a cuota of "150.75" becomes
			// "150,75", and every dot is replaced, not only the last. A null amount is sent as an
			// empty string.
			String replCuo = "";

			if (cuota != null){
				replCuo = cuota.replace(".",",");
			}

			String replAmo = "";
			if (montoSoli != null){

				replAmo = montoSoli.replace(".", ",");
			}


			Element paramBm2510 = new Element("bbva", new Element[]{
					/** request code */
					new Element("cod").setText("BM2510"),
					/** add the rest of codes */
					new Element("idSesion").setText(idSesion),
					new Element("numCliente").setText(numCliente),
					new Element("numTdc").setText(numTdc),
					new Element("numCuenta").setText(montoPendiente),
					new Element("cedula").setText(cedula + numcedula),
					new Element("montoTotal").setText(replAmo),
					new Element("interes").setText(interes),
					new Element("montoCouta").setText(replCuo),
					new Element("numExt").setText(numExt),
					new Element("numMov").setText(numMov),
					new Element("fechaOperacion").setText(fechaOpe),
					new Element("codigoOperacion").setText(codigoOpe),
					new Element("descripcion").setText(descripcion),
					new Element("idUser").setText("adminf"),
					new Element("claveEspecial").setText(specialKey)
			});




            String content = XmlHttpOperation.XmlRequestInformation.generateBody(paramBm2510);
			request = new XmlHttpClient.XMLRequestInformation(content);

		}

		return request;

	}

	/* (non-Javadoc)
	 * @see com.cybenor.blocks.xhclient.XmlHttpOperation#processUnsupportedContent(java.io.InputStream, java.lang.String, java.lang.String)
	 */
	@Override
	public byte[] processUnsupportedContent(InputStream stream, String contentType, String contentEncoding) throws IOException {
		// The parser is always told the content is "text/xml", whatever contentType reports. An
		// IOException sets hasError and makes this return null instead of propagating. With no
		// parser the result is also null.
		byte[] response = null;
		final DocumentParserResponse parser = getResponse();
		if(parser != null) {
			try {
				response = parser.processContent(stream, "text/xml", contentEncoding);
			} catch (final IOException e) {
				hasError = true;	
			}
		}
		return response;
	}

	public String getIdSesion() {
		return idSesion;
	}

	public String getNumCard() {
		return numCard;
	}

	public String getNumClient() {
		return numClient;
	}

	public String getIdUser() {
		return idUser;
	}


	public String getDestinationAccount() {
		return destinationAccount;
	}

	/**
	 * Null until a reply containing montoDisponible has been processed.
	 */
	public CardMovement getLciPaymentConsumption() {
		return lciPaymentConsumption;
	}

	@Override
	protected void processResponse() {
		// When errorCode is "0", the result gets the "ok" code, the localized success message,
		// original order 6 and id -1. For any other code this method leaves result unchanged.
		super.processResponse();

		if (this.errorCode.equals("0")){
			String resultMessage = getSuccessMessage();
			Result.ResultCode resultCode = Result.resultCodeForString("ok");
			String time = null;
			String stringUrl = null;
			Integer originalOrder = Integer.valueOf(6);
			Integer id = Integer.valueOf(-1);
			this.result = new Result(resultCode, null, stringUrl, resultMessage, originalOrder, id);
		}


	}



	
	
}
