/*
 * Sends a BM2509 XML request for an LCI transfer confirmation and exposes the returned available
 * amount, installment amount and interest as a CardMovement. The constructor captures the card,
 * destination account, amount and installment from the caller, and the client number, customer id
 * and host session id from the session. setup then builds the request body from those fields
 * through createRequest. processXmlResponse fills the movement, and processUnsupportedContent
 * re-parses unexpected content as XML.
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

public class RetrieveConfirmationTransferLciXmlOperation extends BaseXmlOperation {


	private static final String TAG = RetrieveConfirmationTransferLciXmlOperation.class.getSimpleName();
	/**
	 * setup assigns this string to notificationToPost.
	 */
	public static String OPERATION_ID = "BBVA.Buzz.RetrieveConfirmationTransferLciXmlOperation";



	/**
	 * Reply layout: a BM2509 root with the response code and description, plus montoDisponible,
	 * interes and montoCuotas.
	 */
	private static DocumentDescription RESPONSE_DECLARATION =  new DocumentDescription(new ElementDescription[] {
		new ElementDescription("BM2509", new ElementDescription[]{
			new ElementDescription("codRespuesta"),
			new ElementDescription("desRespuesta"),
			new ElementDescription("montoDisponible"),
			new ElementDescription("interes"),
			new ElementDescription("montoCuotas"),
		}),
	});



	private String idSesion;
	
	private String numCard;
	
	private String destinationAccount;
	
	private String numClient;
	
	private String idUser;
	
	private String amount;
	private String cuota;
	private CardMovement lciTransfeConsumption;
	
	/**
	 * Session-derived values are read only once, here, so later changes to the session do not
	 * reach this operation's request.
	 */
	public RetrieveConfirmationTransferLciXmlOperation(ToolBox toolBox,
	                                                   String numCard, String destinationAccount, String amount, String cuota) {

		super(toolBox, RESPONSE_DECLARATION, "BM2509");

		Session session = toolBox.getSession();

		SessionUser sessionUser= session.getSessionUser();
		session.getLastLoggedCustomerInformation();


		this.numCard = numCard;
		this.destinationAccount = destinationAccount;
		this.numClient = sessionUser.getClientNumber();
		this.idUser = session.getLastLoggedCustomerId();

		this.amount = amount;
		this.cuota = cuota;

		this.idSesion = sessionUser.getHostSessionId();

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
			this.request = createRequest(this.toolbox, this.numCard, this.destinationAccount, this.numClient, this.idUser , this.amount, this.cuota, this.idSesion);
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

		this.lciTransfeConsumption = lciTransfeConsumptionListFromXML(rootNode);
	}

	/**
	 * Returns null unless montoDisponible appears at least once. Otherwise the first
	 * montoDisponible, the first montoCuotas and the interes text feed a CardMovement whose second
	 * argument is null.
	 */
	private CardMovement lciTransfeConsumptionListFromXML(Element response){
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
	 * Returns null when the toolbox, its application or the context is absent. setup passes all
	 * these Strings by position, so the call must keep the order numTdc, cuentaAbonar, numCliente,
	 * idUser, montoSoli, cuota, idSesion. cuentaAbonar receives the destination account.
	 */
	private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox,  String numTdc, String cuentaAbonar, String numCliente, String idUser, String montoSoli, String cuota, String idSesion) {
		XmlHttpClient.RequestInformation request = null;
		BuzzApplication application = (toolbox != null? toolbox.getApplication(): null);
		Context context = (application != null? application.getApplicationContext(): null);

		if(context != null) {

			// Every dot is removed from the requested amount rather than replaced: "1.500" becomes
			// "1500" and "10.50" becomes "1050". A null amount becomes an empty string, and the
			// installment is sent as given.
			String amount = "";
			if (montoSoli != null)
			{
				amount = montoSoli.replace(".", "");
			}


			Element paramBm2509 = new Element("bbva", new Element[]{
				/** request code */
				new Element("cod").setText("BM2509"),
				/** add the rest of codes */
				new Element("numTdc").setText(numTdc),
				new Element("cuentaAbonar").setText(cuentaAbonar),
				new Element("numCliente").setText(numCliente),
				new Element("idUser").setText("adminf"),
				new Element("montoSoli").setText(amount),
				new Element("cuota").setText(cuota),
				new Element("idSesion").setText(idSesion)
			});


			String content = XmlHttpOperation.XmlRequestInformation.generateBody(paramBm2509);
			request = new XmlHttpClient.XMLRequestInformation(content);

		}

		return request;

	}

	/* (non-Javadoc)
	 * @see com.cybenor.blocks.xhclient.XmlHttpOperation#processUnsupportedContent(java.io.InputStream, java.lang.String, java.lang.String)
	 */
	@Override
	public byte[] processUnsupportedContent(InputStream stream, String contentType, String contentEncoding) throws IOException {
		// Feeds the stream to the response parser as "text/xml", whatever contentType says. An
		// IOException sets hasError and returns null, and the method also returns null when there
		// is no parser.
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
	public CardMovement getLciTransfeConsumption() {
		return lciTransfeConsumption;
	}
}
