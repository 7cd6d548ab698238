/*
 * Asks the server to send the user a document of a chosen type. The constructor stores a
 * DocumentSendingType, setup builds a JSON body with that type's wire name under "document", and
 * processResponse unwraps the reply and passes it to processResult. Unlike the transfer
 * operations, it extends BaseJsonOperation and does not invalidate the global position.
 */
package com.rensatec.buzz.modules.transfers.operations;

import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseJsonOperation;
import com.cybenor.blocks.xhclient.JsonHttpOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateDocumentSendingJsonOperation extends BaseJsonOperation {

    private static final String TAG = "CreateDocumentSendingJsonOperation";

    public static String OPERATION_ID = "BBVA.Buzz.CreateDocumentSendingJsonOperation";

    private DocumentSendingType documentSendingType = null;

    public CreateDocumentSendingJsonOperation(ToolBox toolbox, DocumentSendingType mDocumentSendingType) {
        super(toolbox);
        this.documentSendingType = mDocumentSendingType;
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = CreateDocumentSendingJsonOperation.OPERATION_ID;
        method = 2;
        url = setupBaseUrl(120);

        request = createRequest();
    }

    /**
     * Each constant carries the exact string sent as "document", so MIFID sends "mifid". Renaming
     * a constant leaves the request unchanged, but editing its string changes it.
     */
    public enum DocumentSendingType {

        USE_LICENSE("useLicense"),
        TRANSFER_LIMITS("transferLimits"),
        LOPD("lopd"),
        SEPA("sepa"),
        PAYMENT_SERVICES("paymentServices"),
        TELEMATIC_SERVICES("telematicServices"),
        TRANSFER_RATES("transferRates"),
        MULTICHANNEL_CONTRACT("multichannelContract"),
        MIFID("mifid");

        private String requestSend;

        DocumentSendingType(String requestSend) {
            this.requestSend = requestSend;
        }

        public String getRequestSend() {
            return requestSend;
        }
    }

    /**
     * Returns null when a JSON put throws, and only logs the exception.
     */
    private XmlHttpClient.RequestInformation createRequest() {
        XmlHttpClient.RequestInformation request = null;
        try {
            // Build request JSON
            JSONObject rootObject = new JSONObject();
            JSONObject requestObject;

            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                requestObject = new JSONObject();
                rootObject.put("createDocumentSendingRequest", requestObject);
            } else {
                requestObject = rootObject;
            }

            // A null type sends null as the document value instead of failing here.
            putString(requestObject, "document", documentSendingType == null ? null : documentSendingType.getRequestSend(), true);

            String data = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);
            request = new JsonHttpOperation.JsonRequestInformation(data);

        } catch (JSONException e) {
            Tools.logThrowable(TAG, e);
        }

        return request;
    }

    /**
     * Returns null, so this operation has no process description.
     */
    @Override
    public String getProcess() {
        return null;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            JSONObject response = null;

            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                response = rootObject.optJSONObject("createDocumentSendingResponse");
            }
            // Uses the root object itself when the flag is off or the
            // "createDocumentSendingResponse" wrapper is missing.
            if (response == null) {
                response = rootObject;
            }

            if (response != null) {
                processResult(response);
            }
        }
    }
}
