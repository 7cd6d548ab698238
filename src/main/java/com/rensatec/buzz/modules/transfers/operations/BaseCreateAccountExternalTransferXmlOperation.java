/*
 * Shared base for operations that send an external account transfer and turn the reply into a
 * Result. Subclasses fill the protected fields and implement createRequest. setup first runs the
 * base setup, then stores the operation id as the notification to post and builds the request.
 * processResponse runs the base handling and, when the error code is "0", sets an ok Result
 * carrying getSuccessMessage. processXmlResponse reads the desRespuesta text from the response
 * element.
 */
package com.rensatec.buzz.modules.transfers.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;

/**
 * The base class to execute transfer operations for external accounts.
 */
public abstract class BaseCreateAccountExternalTransferXmlOperation extends
        BaseXmlOperation {

    /**
     * Fixed at construction and copied into notificationToPost by setup.
     */
    private String operationId;

    protected String cardNumber;

    protected String sessionId;

    protected String sourceAccount;

    protected String userId;
    protected String destinationAccount;

    protected String beneficiaryEmail;

    protected String beneficiary;

    protected String subject;

    protected String beneficiaryDocument;

    protected String cardId;

    protected String clientNumber;

    protected String dateDue;

    protected String identificationUser;

    protected String codCvv;

    protected Double amount;

    /**
     * code and documentDescription go straight to the base operation; operationId is kept for
     * setup.
     */
    public BaseCreateAccountExternalTransferXmlOperation(ToolBox toolBox,
            DocumentDescription documentDescription, String code,
            String operationId) {
        super(toolBox, documentDescription, code);
        this.operationId = operationId;
    }

    @Override
    public void setup() {
        // Base setup runs before the request is built, so createRequest sees the state the base
        // setup leaves.
        super.setup();
        this.notificationToPost = operationId;
        // createRequest is called here rather than in the constructor, so subclass fields assigned
        // after construction are set when the request body is built.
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
        // Reads the desRespuesta child of the given element and returns its text; nothing is
        // stored on the instance.
        Element responseCode = response.getElement("desRespuesta");
        return responseCode.getText();
    }

    @Override
    public String getProcess() {
        // Process label comes from string resources.
        return getString(R.string.other_transfer);
    }

    @Override
    public Result getResult() {
        return result;
    }

    @Override
    public boolean mustBeLoggedIn() {
        // Always requires a logged-in user.
        return true;
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }

    /**
     * Creates the xml request.
     * @param toolBox The toolBox to access different utilities and helpers.
     * @return The RequestInformation.
     */
    protected abstract XmlHttpClient.RequestInformation createRequest(ToolBox toolBox);

    @Override
    protected void processResponse() {
        super.processResponse();
        // Only error code "0" counts as success; for any other code getResult returns whatever
        // result the base processing left.
        if (errorCode.equals("0")) {
            String customMessage = getSuccessMessage();
            Result.ResultCode resultCode = Result.resultCodeForString("ok");
            // The success message from the subclass goes in the fourth argument; the two numbers
            // are passed as given.
            result = new Result(resultCode, null, null, customMessage,
                    6,
                    -1);
        }
    }
}
