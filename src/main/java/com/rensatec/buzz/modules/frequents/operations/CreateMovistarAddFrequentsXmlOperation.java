/*
 * Adds a Movistar frequent. The constructor stores session identifiers and two caller values, and
 * setup sends them under a bbva root. The reply is expected as a BM1906 element, and desRespuesta
 * is kept in desResult. Content the HTTP layer does not support is forced through the XML parser
 * as text/xml. After base processing, an errorCode of "0" makes processResponse store an ok Result
 * with the frequent_success message.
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
 * Class to create a new frequent for movistar service
 * 
 *
 */
public class CreateMovistarAddFrequentsXmlOperation extends BaseXmlOperation {

    /**
     * Assigned to notificationToPost in setup.
     */
    public static String OPERATION_ID = "BBVA.Buzz.CreateMovistarAddFrequentsXmlOperation";	

	protected String sessionId;
	protected String cardNumber;
	protected String idUser;
	protected String numberClient;
	protected String numberContract;
	protected String reference;
	protected String desResult;
	
	/**
	 * Reply shape: a BM1906 element carrying codRespuesta and desRespuesta.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
	        new ElementDescription[] {
	                new ElementDescription("BM1906", new ElementDescription[] { 
	                		new ElementDescription("codRespuesta"), 
	                        new ElementDescription("desRespuesta") } 
		    )  
	        });
	
	/**
	 * idBeneficiary becomes numberContract, which is sent as cuentaContrato. nameBeneficiary
	 * becomes reference, which is sent as referencia. A null session or session user throws
	 * NullPointerException in the chained getters.
	 */
	public CreateMovistarAddFrequentsXmlOperation(ToolBox toolBox, String idBeneficiary, String nameBeneficiary) {
		super(toolBox, RESPONSE_DECLARATION,"BM1906");
        this.sessionId = toolBox.getSession().getSessionUser().getHostSessionId();
        this.cardNumber = toolBox.getSession().getSessionUser().getCardNumber();
        this.idUser = toolBox.getSession().getLastLoggedCustomerId();
        this.numberClient = toolBox.getSession().getSessionUser().getClientNumber();
        
        this.numberContract = idBeneficiary;
        this.reference = nameBeneficiary;
        
	}

	@Override
	public void setup() {
		super.setup();
		this.notificationToPost = OPERATION_ID;
		// An empty or null inherited code skips request creation in this method.
		if(!TextUtils.isEmpty(this.code)) {
			// Arguments are all Strings passed by position, so their order must match
			// createRequest's parameters.
			this.request = createRequest(this.toolbox, this.code, this.sessionId, this.cardNumber,this.idUser,this.numberClient,this.numberContract,this.reference);
		}
	}
	
    @Override
    public byte[] processUnsupportedContent(InputStream stream, String contentType, String charset) throws IOException {
        byte[] result = null;
        DocumentParserResponse response = getResponse();
        if (response != null) {
        	try {
        		// Treats the body as text/xml regardless of the declared type, so it is parsed
        		// with RESPONSE_DECLARATION.
        		result = response.processContent(stream, "text/xml", charset);
        	}catch(IOException io) {
        		// A parse IOException is swallowed: hasError is set and null is returned. Null is
        		// also returned when getResponse yields no handler.
        		this.hasError = true;
        	}
        }
        return result;
    }
	
    @Override
    public void processXmlResponse(Element response) {
    	// Records only desResult; processResponse builds the Result.
    	parseResult(response);
    }

    public String parseResult(Element response) {
	    desResult = response.getElement("desRespuesta").getText();
	    return desResult;
	}
	
	   /**
	    * Returns null when the toolbox, application or context is null; otherwise it builds a body
	    * with seven elements, beginning with cod.
	    */
	   private XmlHttpClient.RequestInformation createRequest(final ToolBox toolbox, 
	    		final String code,
	    		final String sessionId,
	    		final String cardNumber,
	    		final String idUser,
	    		final String numberClient,
	    		final String numberContract,
	    		final String reference) {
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
	                            new Element("referencia").setText(reference)
	                    }));
	            result = new XmlHttpClient.XMLRequestInformation(body);
	        }

	        return result;
	    }

	@Override
    public String getProcess() {
		// Uses the Movistar_Postpaid string as the process name.
		return this.getString(R.string.Movistar_Postpaid);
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
		return this.result;
	}

	@Override
	public String getSuccessMessage() {
        return this.getString(R.string.frequent_success);
	}
    @Override
    protected void processResponse() {
    	// errorCode must be non-null after base processing, because equals is called on it.
    	super.processResponse();
    	
		if(this.errorCode.equals("0")) {
	    	final String successMessage = this.getSuccessMessage();
	        Result result;
	        final Result.ResultCode resultCode = Result.resultCodeForString("ok");
	        // With errorCode "0", result becomes ok with the frequent_success text as its fourth
	        // argument. Other codes leave result unchanged here.
	        result = new Result(resultCode, null, null, successMessage,
	                Integer.valueOf(6), Integer.valueOf(-1));
	        this.result = result;
		}
    }
}
