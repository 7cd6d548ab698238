/*
 * Abstract base for a payment request sent as XML: the constructor stores the operation id, setup
 * posts that id as the notification and asks the subclass to build the request, and
 * processResponse turns a zero error code into an ok result with the success message.
 */
package com.rensatec.buzz.modules.service_payments.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;

public abstract class BaseCreateCantvPaymentOperation extends BaseXmlOperation {

	// Injected parameters:
	protected String sessionId;
	protected String cardNumber;
	protected String bankAccountId;
	protected String phoneNumber;
	protected Double amount;
	protected String date;
	protected String accountType;
	
	// Internals
	private final String operationId;

	
	/**
	 * Subclasses must set the protected request fields in their own constructor, because setup
	 * reads them through createRequest.
	 */
	public BaseCreateCantvPaymentOperation(ToolBox toolbox, DocumentDescription documentDescription, String code, String operationId) {
		super(toolbox, documentDescription, code);
		this.operationId = operationId;
		
	}
	
	@Override
	public String getProcess() {
		return this.getString(R.string.cantv_payment);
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
		return response.getElement("desRespuesta").getText();
	}
	
	@Override
	public Result getResult() {
		return this.result;
	}
	
	protected abstract XmlHttpClient.RequestInformation createRequest(ToolBox toolbox);
	
	@Override
	protected void processResponse() {
		super.processResponse();
		
		// Any other error code leaves result as super.processResponse left it; the trailing 6 and
		// -1 are passed unchanged.
		if(this.errorCode.equals("0")) {
			String message = this.getSuccessMessage();
			Result.ResultCode resultCode = Result.resultCodeForString("ok");
			this.result = new Result(resultCode, null, null, message, Integer.valueOf(6), Integer.valueOf(-1));
		}
	}
}
