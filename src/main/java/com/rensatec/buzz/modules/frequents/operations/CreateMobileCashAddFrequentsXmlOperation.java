/*
 * Adds a mobile cash frequent for the logged user. The constructor collects session identifiers
 * plus the beneficiary's contract number, name and identification, and setup builds the XML
 * request from them. Replies are parsed against a BM1901 element, and the desRespuesta text is
 * kept in desResult. Content the HTTP layer does not recognise is still fed to the XML parser as
 * text/xml. After the base class processes the response, processResponse installs an ok Result
 * carrying the frequent_success message whenever errorCode is "0"; for any other code, result is
 * not touched here.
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
 * Operation to add a new mobile cash frequent
 * 
 *
 */
public class CreateMobileCashAddFrequentsXmlOperation extends BaseXmlOperation {

    /**
     * Assigned to notificationToPost in setup, which identifies this operation's completion
     * notification.
     */
    public static String OPERATION_ID = "BBVA.Buzz.CreateMobileCashAddFrequentsXmlOperation";	

	/**
	 * Host session id from the session user; it is sent as idSesion.
	 */
	protected String sessionId;
	protected String cardNumber;
	protected String idUser;
	protected String numberClient;
	protected String numberContract;
	protected String nameBeneficiary;
	protected String desResult;
	protected String identificationBeneficiary;
	
	/**
	 * Expected reply: one BM1901 element with codRespuesta and desRespuesta children. parseResult
	 * reads only desRespuesta.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
	        new ElementDescription[] {
	                new ElementDescription("BM1901", new ElementDescription[] { 
	                        new ElementDescription("codRespuesta"), 
	                        new ElementDescription("desRespuesta") } 
		    )  
	        });
	

	/**
	 * Creates the operation with the session data of the logged user and the beneficiary data.
	 * @param toolBox Operation for the toolbox
	 * @param numberCta contract number of the frequent
	 * @param nameBeneficiary name of the beneficiary
	 * @param idBeneficiary identification of the beneficiary
	 */
	public CreateMobileCashAddFrequentsXmlOperation(ToolBox toolBox, String numberCta, String nameBeneficiary, String idBeneficiary ) {
		// Chained session lookups throw NullPointerException if the session or its user is null.
		// The beneficiary strings are stored as given, without validation.
		super(toolBox, RESPONSE_DECLARATION,"BM1901");
        this.sessionId = toolBox.getSession().getSessionUser().getHostSessionId();
        this.cardNumber = toolBox.getSession().getSessionUser().getCardNumber();
        this.idUser = toolBox.getSession().getLastLoggedCustomerId();
        this.numberClient = toolBox.getSession().getSessionUser().getClientNumber();
        
        this.numberContract = numberCta;
        this.identificationBeneficiary = idBeneficiary;
        this.nameBeneficiary = nameBeneficiary;
        
	}
    

	@Override
	public void setup() {
		super.setup();
		this.notificationToPost = OPERATION_ID;
		// The inherited code field must be non-empty for a request to be built; otherwise request
		// is not assigned in this method.
		if(!TextUtils.isEmpty(this.code)) {
			// Every argument is a String, so the compiler cannot catch two of them swapped. The
			// order must match createRequest's parameter list exactly.
			this.request = createRequest(this.toolbox, this.code, this.sessionId, this.cardNumber,this.idUser,this.numberClient,this.numberContract,this.nameBeneficiary,this.identificationBeneficiary);
		}
	}
	
    @Override
    public byte[] processUnsupportedContent(InputStream stream, String contentType, String charset) throws IOException {
        // Returns null when there is no response handler, or when parsing fails.
        byte[] result = null;
        DocumentParserResponse response = getResponse();
        if (response != null) {
        	try {
        		// Forces the content type to text/xml, whatever the server declared, so the reply
        		// is parsed against RESPONSE_DECLARATION anyway.
        		result = response.processContent(stream, "text/xml", charset);
        	}catch(IOException io) {
        		// The IOException is swallowed and recorded in hasError instead of propagating, so
        		// the caller receives null.
        		this.hasError = true;
        	}
        }
        return result;
    }
	
	
    /**
     * Called when the response has been correctly parsed. It will
     * pass the parsed XML result in order to perform any additional
     * processing.
     * 
     * @param response
     *            the response handler that performed the parsing and
     *            holds the result
     */
    @Override
    public void processXmlResponse(Element response) {
    	// Only records desResult; the Result itself is built in processResponse.
    	parseResult(response);
    }
    
    /**
     * Stores the desRespuesta text in desResult and returns it.
     */
    public String parseResult(Element response) {
	    desResult = response.getElement("desRespuesta").getText();
	    return desResult;
	}
	
	
	   /**
	    * Yields null when the toolbox, its application or the application context is null; setup
	    * then stores that null as the request.
	    */
	   private XmlHttpClient.RequestInformation createRequest(final ToolBox toolbox, 
	    		final String code,
	    		final String sessionId,
	    		final String cardNumber,
	    		final String idUser,
	    		final String numberClient,
	    		final String numberContract,
	    		final String nameBeneficiary,
	    		final String identificationBeneficiary) {
	        XmlHttpClient.RequestInformation result = null;

	        final BuzzApplication app = (null != toolbox) ? toolbox
	                .getApplication() : null;
	        final Context context = (null != app) ? app.getApplicationContext()
	                : null;

	        if (null != context) {
	            final String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva",
	                    new Element[] { 
	                            new Element("cod").setText(code),
	                    		new Element("idSesion").setText(sessionId), 
	                            new Element("numCliente").setText(numberClient),
	                            new Element("numTarjeta").setText(cardNumber),
	                            new Element("idUser").setText(idUser),
	                            new Element("numCedula").setText(identificationBeneficiary),
	                            new Element("cuentaContrato").setText(numberContract),
	                            new Element("nombreBeneficiario").setText(nameBeneficiary)
	                    }));
	            result = new XmlHttpClient.XMLRequestInformation(body);
	        }

	        return result;
	    }

	@Override
    public String getProcess() {
        return this.getString(R.string.Movilnet_Postpaid);
    }
	
	@Override
    public boolean mustBeLoggedIn() {
        // No login is demanded, although the constructor still reads identifiers from the session
        // user.
        return false;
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
        return this.getString(R.string.frequent_success);
	}

	
    /**
     * Process the response produced for this operation. Any kind of response
     * that requires a particular processing must be performed here so it can
     * be passed the proper result.
     */
    @Override
    protected void processResponse() {
    	// Base processing runs first. errorCode must be non-null when it is compared below,
    	// because equals is called on it.
    	super.processResponse();
    	
		if(this.errorCode.equals("0")) {
	    	final String successMessage = this.getSuccessMessage();
	        Result result;
	        final Result.ResultCode resultCode = Result.resultCodeForString("ok");
	        // For example, errorCode "0" yields an ok result whose fourth argument is the
	        // frequent_success string, with null in the second and third arguments.
	        result = new Result(resultCode, null, null, successMessage,
	                Integer.valueOf(6), Integer.valueOf(-1));
	        this.result = result;
		}
    }
}
