/*
 * Abstract base for a recharge request sent as XML, with the same flow as the payment base. setup
 * posts the operation id and builds the request through the subclass, processXmlResponse keeps the
 * response description, and a zero error code produces an ok result with the success message.
 */
package com.rensatec.buzz.modules.service_payments.operations;

import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;

public abstract class BaseCreateMovistarRechargeXmlOperation extends BaseXmlOperation {


	// Injected parameters:
	protected String numCuenta;
	protected String tipoCuenta;
	protected Double monto;
	protected String numTelefono;
	protected String idSesion;
	protected String numTarjeta;
	protected String numCedula;
	protected String indCedula;
	protected Double monPuntos;
	protected String cantPuntos;
	
	
	
	protected String tipPago;
	// Internals
	private final String operationId;
	/**
	 * Holds the desRespuesta text from the last parsed response; null until processXmlResponse
	 * runs.
	 */
	private String descriptionResult;
	
	public BaseCreateMovistarRechargeXmlOperation(ToolBox toolbox, DocumentDescription documentDescription, String code, String operationId) {
		super(toolbox, documentDescription, code);
		this.operationId = operationId;
		
	}
	
	@Override
	public void setup() {
		super.setup();
		
		this.notificationToPost = operationId;
		this.request = createRequest(toolbox);
	}
	
    @Override
    public void processXmlResponse(Element response) {
        parseResult( response );
    }
	
	public String parseResult(Element response){
		descriptionResult = response.getElement("desRespuesta").getText();
		
		return descriptionResult;
	}
	
	@Override
	public String getFormatDot(Double amount) {
		// Formats with the default locale and then swaps commas for dots, so 12.5 in a locale
		// using a comma gives "12,50" and then "12.50"; a null amount gives "null".
		return String.format("%.2f", amount).replace(",", ".");
	}
	
	protected abstract XmlHttpClient.RequestInformation createRequest(ToolBox toolbox);

	@Override
	protected void processResponse() {
		super.processResponse();
		
		if(this.errorCode.equals("0")) {
			String message = this.getSuccessMessage();
			Result.ResultCode resultCode = Result.resultCodeForString("ok");
			this.result = new Result(resultCode, null, null, message, Integer.valueOf(6), Integer.valueOf(-1));
		}
	}
	
}
