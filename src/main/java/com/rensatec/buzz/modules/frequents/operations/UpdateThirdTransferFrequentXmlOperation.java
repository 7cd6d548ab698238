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

/**
 * Update Third frequent transfer
 *
 */
public class UpdateThirdTransferFrequentXmlOperation extends BaseXmlOperation {

	/**
	 * Update Third transfer operation identifier
	 */
	public static String OPERATION_ID = "BBVA.Buzz.UpdateThirdTransferFrequentXmlOperation";

	/**
	 * Update Third transfer response declaration
	 */
	private static DocumentDescription RESPONSE_DECLARATION =
		new DocumentDescription(
			new ElementDescription[] {
				new ElementDescription( "BM1922",
					new ElementDescription[] {
					new ElementDescription( "codRespuesta"),
					new ElementDescription( "desRespuesta")
				}
			)}
		);

	private String idSesion;

	private String numCard;

	private String clientNumber;

	private String idUser;

	private String contractNumber;

	private String reference;

	private String email;

	private String beneficiary;

	protected String accountType;

	protected String desResult;

	protected String cardNumber;

	protected String sessionId;

	public UpdateThirdTransferFrequentXmlOperation(ToolBox toolBox, String contractNumber, String reference, String email, String beneficiary) {
		super(toolBox, RESPONSE_DECLARATION, "BM1922");

		// This reads the inherited toolbox field, not the toolBox parameter, so it relies on the
		// superclass constructor having stored it. A missing session or session user throws here.
		Session session = toolbox.getSession();
		SessionUser sessionUser = session.getSessionUser();
		idSesion = sessionUser.getHostSessionId();
		numCard = sessionUser.getCardNumber();
		clientNumber = sessionUser.getClientNumber();
		idUser = session.getLastLoggedCustomerId();

		this.contractNumber = contractNumber;
		this.reference = reference;
		this.email = email;
		this.beneficiary = beneficiary;
	}

	@Override
	public void setup() {

		super.setup();

		notificationToPost = OPERATION_ID;
		// Unlike the mobile cash and pospaid updates, the request is built even when code is null
		// or empty.
		request = createRequest(toolbox);
	}


	/**
	 * Create a new Request informartion for this operation
	 * @param toolbox ToolBox The application related toolbox
	 * @return request information related to this request, it will be null if it can't be sent at now
	 */
	private XmlHttpClient.RequestInformation createRequest( ToolBox toolbox )
	{
		XmlHttpClient.RequestInformation request = null;

		BuzzApplication app = null;
		if( toolbox != null )
			app = toolbox.getApplication();
		// The context is only checked, never used. A missing toolbox, application or context
		// leaves request null.
		Context myContext = app!=null ? app.getApplicationContext() : null;
		// The element names make up the body as sent. Here the beneficiary goes in
		// desBeneficiario, and numTarjeta comes before numCliente.
		if( myContext != null )
		{
			//creates the request
			String Body = XmlHttpOperation.XmlRequestInformation.generateBody( new Element( "bbva", new Element[]{
					new Element( "cod" ).setText( code ),
					new Element( "idSesion" ).setText( idSesion ),
					new Element( "numTarjeta" ).setText( numCard ),
					new Element( "numCliente" ).setText( clientNumber ),
					new Element( "idUser" ).setText( idUser ),
					new Element( "cuentaContrato" ).setText( contractNumber ),
					new Element( "referencia" ).setText( reference ),
					new Element( "correoBeneficiario" ).setText( email ),
					new Element( "desBeneficiario" ).setText( beneficiary ),
				}));

			//creates the request information
			request = new XmlHttpClient.XMLRequestInformation( Body );
		}

		return request;
	}

	/**
	 * Process the response of the networking call
	 * @param rsp The response item
	 */
	@Override
	public void processXmlResponse( Element rsp )
	{
		parseResult( rsp );
	}

	/**
	 * Parse the code response for the operation
	 * @param rsp The response item
	 * @return String containing the response description
	 */
	public String parseResult( Element rsp )
	{
		// Only desRespuesta is kept. If getElement returns null for it, this throws a
		// NullPointerException.
		desResult = rsp.getElement("desRespuesta").getText();

		return desResult;
	}

	@Override
	public String getProcess() {
		return getString(R.string.create_frequent_third_transfer);
	}

	/**
	 * Unlike the mobile cash and pospaid updates, this operation requires a logged-in session.
	 */
	@Override
	public boolean mustBeLoggedIn() {
		return true;
	}

	@Override
	public int getBbvaMethod() {
		return 0;
	}

	/**
	 * Both password hooks are empty overrides, so no access or transaction key is added to this
	 * request.
	 */
	@Override
	public void addAccessPasswordSecurity(String accessKey) {
	}

	@Override
	public void addTransactionPasswordSecurity(String operationKey) {
	}

	/**
	 * This operation never reports itself as cancelled.
	 */
	@Override
	public boolean isCancelled() {
		return false;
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
		// errorCode must be non-null once the superclass has run, or the check below throws. For
		// any code other than "0", result stays as the superclass left it.
		super.processResponse();

		//build the success result only when no error has occurred
		if( errorCode.equals( "0" ) )
		{

			String success = getSuccessMessage();
			Result.ResultCode code = Result.resultCodeForString( "ok" );
			result = new Result( code, null, null, success, 6, -1 );
		}

	}
}
