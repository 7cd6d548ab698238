/*
 * Adds a Movilnet frequent for the logged user. The constructor gathers session identifiers and
 * five beneficiary values, and setup builds a bbva XML body from them. The reply is expected as a
 * BM1905 element, and its desRespuesta text is kept in desResult. Replies of unrecognised content
 * type are still parsed as text/xml. Once the base class has processed the response,
 * processResponse sets an ok Result with the frequent_success message only when errorCode equals
 * "0".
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

public class CreateMovilnetAddFrequentsXmlOperation extends BaseXmlOperation {

    /**
     * Set as notificationToPost in setup to name this operation's completion.
     */
    public static String OPERATION_ID = "BBVA.Buzz.CreateMovilnetAddFrequentsXmlOperation";	

	protected String sessionId;
	protected String cardNumber;
	protected String idUser;
	protected String numberClient;
	protected String numberContract;
	protected String emailBeneficiary;
	protected String reference;
	protected String nameBeneficiary;
	protected String numService;
	protected String desResult;
	
	/**
	 * Reply shape: a BM1905 element with codRespuesta and desRespuesta children.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
	        new ElementDescription[] {
	                new ElementDescription("BM1905", new ElementDescription[] { 
	                		new ElementDescription("codRespuesta"), 
	                        new ElementDescription("desRespuesta") } 
		    )  
	        });
	
	/**
	 * The parameter names do not match the field names. phone is stored in reference and sent as
	 * referencia. codeCarrier is stored in numService and sent as numServicio. The name and email
	 * are sent as nomBeneficiario and correoBeneficiario. Chained session getters throw
	 * NullPointerException if the session or its user is null.
	 */
	public CreateMovilnetAddFrequentsXmlOperation(ToolBox toolBox, String numberCta, String phone, String codeCarrier, String nombreBeneficiario, String correoBeneficiario) {
		super(toolBox, RESPONSE_DECLARATION,"BM1905");
        this.sessionId = toolBox.getSession().getSessionUser().getHostSessionId();
        this.cardNumber = toolBox.getSession().getSessionUser().getCardNumber();
        this.idUser = toolBox.getSession().getLastLoggedCustomerId();
        this.numberClient = toolBox.getSession().getSessionUser().getClientNumber();
       
        this.numberContract = numberCta;
        this.reference = phone;
        this.numService = codeCarrier;
        this.nameBeneficiary = nombreBeneficiario;
        this.emailBeneficiary = correoBeneficiario;
	}

	@Override
	public void setup() {
		super.setup();
		this.notificationToPost = OPERATION_ID;
		// The inherited code must be non-empty, or no request is assigned here.
		if(!TextUtils.isEmpty(this.code)) {
			// Eleven String arguments are passed by position, so their order must track
			// createRequest's parameters; a swap would still compile.
			this.request = createRequest(this.toolbox, this.code, this.sessionId, this.cardNumber,this.idUser,this.numberClient,this.numberContract,this.reference,this.numService,this.nameBeneficiary,this.emailBeneficiary);
		}
	}
	
    @Override
    public byte[] processUnsupportedContent(InputStream stream, String contentType, String charset) throws IOException {
        // Stays null if there is no response handler, or if parsing throws.
        byte[] result = null;
        DocumentParserResponse response = getResponse();
        if (response != null) {
        	try {
        		// Declares text/xml no matter what content type arrived, so the body is parsed
        		// against RESPONSE_DECLARATION.
        		result = response.processContent(stream, "text/xml", charset);
        	}catch(IOException io) {
        		// The IOException is caught and turned into hasError = true, and the method then
        		// returns null.
        		this.hasError = true;
        	}
        }
        return result;
    }
	
    @Override
    public void processXmlResponse(Element response) {
    	// Only extracts desResult; the Result is built in processResponse.
    	parseResult(response);
    }

    /**
     * Copies the desRespuesta text into desResult and returns it.
     */
    public String parseResult(Element response) {
	    desResult = response.getElement("desRespuesta").getText();
	    return desResult;
	}
	
	
	   /**
	    * Returns null without building a body if the toolbox, its application or the application
	    * context is null.
	    */
	   private XmlHttpClient.RequestInformation createRequest(final ToolBox toolbox, 
	    		final String code,
	    		final String sessionId,
	    		final String cardNumber,
	    		final String idUser,
	    		final String numberClient,
	    		final String numberContract,
	    		final String reference,
	    		final String numService,
	    		final String nameBeneficiary,
	    		final String emailBeneficiary) {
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
	                            new Element("cuentaContrato").setText(numberContract),
	                            new Element("referencia").setText(reference),
	                            new Element("numServicio").setText(numService),
	                            new Element("nomBeneficiario").setText(nameBeneficiary),
	                            new Element("correoBeneficiario").setText(emailBeneficiary)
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
        // No login is required here, though the constructor reads identifiers from the session.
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
    @Override
    protected void processResponse() {
    	// After base processing, errorCode must be non-null, since equals is called on it.
    	super.processResponse();
    	
		if(this.errorCode.equals("0")) {
	    	final String successMessage = this.getSuccessMessage();
	        Result result;
	        final Result.ResultCode resultCode = Result.resultCodeForString("ok");
	        // An errorCode of "0" produces an ok result with frequent_success in the fourth
	        // argument. Any other value leaves result as it was.
	        result = new Result(resultCode, null, null, successMessage,
	                Integer.valueOf(6), Integer.valueOf(-1));
	        this.result = result;
		}
    }
}
