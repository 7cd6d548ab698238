/*
 * Registers a frequent payment to an external card and reads the server's reply. The constructor
 * copies four values from the current session: the host session id, card number, client number and
 * last logged customer id. It also keeps the beneficiary values the caller passes in. setup, which
 * must run after construction, turns these values into an XML body under a bbva root. The reply is
 * expected to match RESPONSE_DECLARATION; processXmlResponse stores an ok result and keeps the
 * desRespuesta text in desResult.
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

public class CreateFrequentPaymentExternalCardXmlOperation extends BaseXmlOperation {

    /**
     * Assigned to notificationToPost in setup, so whatever listens for that notification can tell
     * when this operation finishes.
     */
    public static String OPERATION_ID = "BBVA.Buzz.CreateFrequentPaymentExternalCardXmlOperation";	

	protected String sessionId;
	/**
	 * Holds a non-empty default, so the TextUtils check in setup passes and the request is built.
	 * The check only fails if a subclass overrides getCod to return null or an empty string.
	 */
	protected String cod = "BM1908";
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
	protected String desResult;
	protected String codTarjeta;
	
	/**
	 * Expected reply shape: one BM1908 element whose two children are codRespuesta and
	 * desRespuesta. Only desRespuesta is read, by parseResult.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
	        new ElementDescription[] {
	                new ElementDescription("BM1908", new ElementDescription[] { 
	                        new ElementDescription("codRespuesta"), 
	                        new ElementDescription("desRespuesta") } 
		    )  
	        });
	


	
	/**
	 * The session getters are chained, so a null session or session user throws
	 * NullPointerException here, before setup runs. The caller's values are stored without any
	 * checks, so null or empty strings reach the request body unchanged.
	 */
	public CreateFrequentPaymentExternalCardXmlOperation(ToolBox toolBox, String numTdc, String numCtaDebitar, String descripcion, String desFrecuente, String titular, String cedula, String cvvTdc, String codBanco) {
		super(toolBox, RESPONSE_DECLARATION,"BM1908");
        this.idSesion = toolBox.getSession().getSessionUser().getHostSessionId();
    	this.numTarjeta = toolBox.getSession().getSessionUser().getCardNumber();
    	this.numCliente = toolBox.getSession().getSessionUser().getClientNumber();
        this.idUser = toolBox.getSession().getLastLoggedCustomerId();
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
		this.notificationToPost = OPERATION_ID;
		// Skipping this branch leaves request unassigned here, so no body is built for this
		// operation.
		if(!TextUtils.isEmpty(this.getCod())) {
			this.request = createRequest(this.toolbox);
		}
		
	}
	
	public String getCod(){
		return this.cod;
	}
	
    @Override
    public void processXmlResponse(Element response) {
    	
    	// The ok result is stored before desRespuesta is read, and descriptionMessage goes in its
    	// third argument. The other operations here place their success message fourth instead.
    	// The 6 and -1 arguments match what they pass.
    	this.result = new Result(Result.resultCodeForString("ok"),null,this.descriptionMessage,"", Integer.valueOf(6),Integer.valueOf(-1));
    	parseResult(response);
    }
    

	
	/**
	 * Copies the reply's desRespuesta text into desResult and also returns it, so callers can use
	 * the value directly.
	 */
	public String parseResult(Element response) {
	    desResult = response.getElement("desRespuesta").getText();
	    return desResult;
	}
	
	   /**
	    * Returns null when the toolbox, its application or the application context is null, and
	    * setup then stores that null as the request. Otherwise the order of the child elements
	    * fixes the field order in the body.
	    */
	   private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
	        XmlHttpClient.RequestInformation result = null;

	        final BuzzApplication app = (null != toolbox) ? toolbox
	                .getApplication() : null;
	        final Context context = (null != app) ? app.getApplicationContext()
	                : null;

	        if (null != context) {
	            final String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva",
	                    new Element[] { 
	                            new Element("cod").setText(this.cod),
	                    		new Element("idSesion").setText(this.idSesion), 
	                            new Element("numCliente").setText(this.numCliente),
	                            new Element("numTarjeta").setText(this.numTarjeta),
	                            new Element("idUser").setText(this.idUser),
	                            new Element("cuentaContrato").setText(this.numTdc),
	                            new Element("referencia").setText(this.desFrecuente),
	                            new Element("nombreBeneficiario").setText(this.titular),
	                            new Element("cedulaBeneficiario").setText(this.cedula),
	                            new Element("idBancoBeneficiario").setText(this.codBanco),
	                            new Element("codCvv").setText(this.cvvTdc)                     
	                    }));
	            result = new XmlHttpClient.XMLRequestInformation(body);
	        }

	        return result;
	    }

	@Override
    public String getProcess() {
        return this.getString(R.string.add_frequent);
    }
	
	@Override
    public boolean mustBeLoggedIn() {
        // Requires a logged-in user; the mobile cash, Movilnet and Movistar operations return
        // false here.
        return true;
    }
	
	@Override
	public int getBbvaMethod() {
		return 0;
	}


	@Override
	public String getSuccessMessage() {
        // Reads the add_frequent_sucess string resource through the base class getString.
        return this.getString(R.string.add_frequent_sucess);
	}

	
}
