/*
 * Shared base for operations that create a card payment to another bank and report it as a Result.
 * Subclasses fill the protected fields and implement createRequest. setup runs the base setup,
 * then sets the notification id and builds the request. Parsing the reply stores the desRespuesta
 * text, and processResponse sets an ok Result with the subclass's success message when the error
 * code is "0".
 */
package com.rensatec.buzz.modules.transfers.operations;

import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;

/**
 * This class have the default behavior to execute create payment operations.
 */
public abstract class BaseCreatePaymentOtherBanksCardXmlOperation extends
        BaseXmlOperation {

    protected String description;

    protected String holder;

    protected String holderId;

    protected String cardNumber;

    protected String bankCode;

    protected String creditCardNumber;

    protected String bankAccountOrigin;

    protected String cardCvv;

    protected String sessionId;

    /**
     * Last desRespuesta text read by parseResult; null until a response has been parsed.
     */
    private String descriptionResult;

    protected Double amount;

    /**
     * Final, so the notification id set in setup cannot change after construction.
     */
    private final String operationId;

    public BaseCreatePaymentOtherBanksCardXmlOperation(ToolBox toolBox,
            DocumentDescription responseDeclaration, String code,
            String operationId) {
        super(toolBox, responseDeclaration, code);
        this.operationId = operationId;
    }

    @Override
    public void setup() {
        super.setup();
        this.notificationToPost = operationId;
        // Built in setup, after construction, so subclass fields are populated when createRequest
        // reads them.
        this.request = createRequest(toolbox);
    }

    @Override
    public void processXmlResponse(Element response) {
        parseResult(response);
    }

    /**
     * Gets the result from an xml response.
     * 
     * @param response The xml response.
     * @return The result.
     */
    public String parseResult(Element response) {
        Element responseCode = response
                .getElement("desRespuesta");
        // Kept on the instance as well as returned, so later calls can still read the parsed
        // description.
        descriptionResult = responseCode.getText();
        return descriptionResult;
    }

    @Override
    protected void processResponse() {
        super.processResponse();
        // A non-"0" error code leaves the result from the base processing in place.
        if (errorCode.equals("0")) {
            String customMessage = getSuccessMessage();
            Result.ResultCode resultCode = Result.resultCodeForString("ok");
            result = new Result(resultCode, null, null, customMessage,
                    6,
                    -1);
        }
    }

    /**
     * This method creates the xml request.
     * 
     * @param toolBox The toolBox to access different utilities and helpers.
     * @return The RequestInformation.
     */
    protected abstract XmlHttpClient.RequestInformation createRequest(ToolBox toolBox);
}
