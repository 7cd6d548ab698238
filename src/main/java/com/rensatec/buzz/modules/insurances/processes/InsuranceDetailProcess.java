/*
 * Shows the details of one insurance, identified by the id given at creation. It looks that
 * insurance up in the session's InsuranceList and sends two server operations: one fetches its
 * details and one changes its alias. When a notification arrives with either operation's id, a
 * successful parsed response is copied back onto the matching Insurance. Call newInstance first so
 * the process is started, then the invoke methods. The loading flag turns true when an operation
 * is sent and false once its parsed response arrives.
 */
package com.rensatec.buzz.modules.insurances.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.Insurance;
import com.rensatec.buzz.model.InsuranceList;
import com.rensatec.buzz.modules.insurances.operations.RetrieveInsuranceJsonOperation;
import com.rensatec.buzz.modules.insurances.operations.UpdateInsuranceAliasJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.concurrent.atomic.AtomicBoolean;

public class InsuranceDetailProcess extends BaseLoggedProcess {

    private String insuranceId;

    /**
     * Set to true only when an invoke method actually sends an operation. It goes back to false
     * when a response of the expected type arrives, whether or not it succeeded. setLoadingData
     * lets callers change it directly.
     */
    private AtomicBoolean isLoadingData = new AtomicBoolean(false);

    public static InsuranceDetailProcess newInstance(Activity activity, String productId) {
        return newInstance(activity, productId, false);
    }

    /**
     * Builds the process for the given id, then starts it on the activity. The shorter overload
     * passes false for removePreviousInstances.
     */
    public static InsuranceDetailProcess newInstance(Activity activity, String productId,
                                                boolean removePreviousInstances) {
        InsuranceDetailProcess process = new InsuranceDetailProcess(productId);
        process.start(activity, removePreviousInstances);
        return process;
    }

    private InsuranceDetailProcess(String id) {
        this.insuranceId = id;
    }

    public String getInsuranceId() {
        return insuranceId;
    }

    /**
     * Goes from the session to its insurance list and then looks the id up there. It returns null
     * if the session or the list is missing, or if no insurance matches. clearInsuranceData and
     * the alias update change the object returned here.
     */
    public Insurance getInsurance() {
        Insurance result = null;

        Session session = getSession();
        if (session != null) {
            InsuranceList insuranceList = session.getInsuranceList();
            if (insuranceList != null) {
                result = insuranceList.getInsuranceFromInsuranceIdentifier(insuranceId);
            }
        }

        return result;
    }

    public void clearInsuranceData() {
        Insurance insurance = getInsurance();
        if (insurance != null) {
            // Only the details are cleared; the alias and the name stay as they were.
            insurance.setDetails(null);
        }
    }

    public void setLoadingData(boolean loading) {
        isLoadingData.set(loading);
    }

    public boolean isLoadingData() {
        return isLoadingData.get();
    }

    public XmlHttpClient.OperationInformation invokeRetrieveInsuranceOperation() {
        XmlHttpClient.OperationInformation result = null;

        ToolBox toolbox = getToolBox();
        String insuranceId = getInsuranceId();
        // Nothing is sent and the flag is left alone when there is no toolbox or the id is null or
        // empty. For example, an id of "" returns null at once.
        if (toolbox != null && !TextUtils.isEmpty(insuranceId)) {
            isLoadingData.set(true);
            RetrieveInsuranceJsonOperation operation =
                    new RetrieveInsuranceJsonOperation(toolbox, insuranceId);
            result = invokeOperation(operation);
        }

        return result;
    }

    @Override
    protected void onNotificationPosted(String id, Object info) {
        super.onNotificationPosted(id, info);
        if (RetrieveInsuranceJsonOperation.OPERATION_ID.equals(id)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            // If the parsed document is not of the expected type, the loading flag stays set.
            if (document instanceof RetrieveInsuranceJsonOperation) {
                RetrieveInsuranceJsonOperation response = (RetrieveInsuranceJsonOperation) document;

                if (successfulResponse(response)) {
                    updateFromRetrieveInsuranceResponse(response);
                }

                // Cleared after both success and failure, so a failed request does not leave the
                // screen stuck loading.
                isLoadingData.set(false);
            }
        } else if (UpdateInsuranceAliasJsonOperation.OPERATION_ID.equals(id)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof UpdateInsuranceAliasJsonOperation) {
                UpdateInsuranceAliasJsonOperation response = (UpdateInsuranceAliasJsonOperation) document;

                if (successfulResponse(response)) {
                    updateFromUpdateInsuranceAliasResponse(response);
                }

                isLoadingData.set(false);
            }
        }
    }

    /**
     * Looks the insurance up by the id carried in the response, not by this process's id. The
     * details therefore go to whichever insurance the response names.
     */
    private void updateFromRetrieveInsuranceResponse(RetrieveInsuranceJsonOperation response) {
        Session session = getSession();

        if (session != null && response != null) {
            InsuranceList insuranceList = session.getInsuranceList();

            if (insuranceList != null) {
                Insurance insurance = insuranceList.getInsuranceFromInsuranceIdentifier(response
                        .getInsuranceId());

                if (insurance != null) {
                    insurance.setDetails(response.getInsuranceDetails());
                }
            }
        }
    }

    public XmlHttpClient.OperationInformation invokeUpdateAliasOperation(String newAliasToSet) {
        XmlHttpClient.OperationInformation result = null;

        ToolBox toolbox = getToolBox();
        String insuranceId = getInsuranceId();
        // The same guard as the retrieve call. newAliasToSet is passed on without any check.
        if (toolbox != null && !TextUtils.isEmpty(insuranceId)) {
            isLoadingData.set(true);
            UpdateInsuranceAliasJsonOperation operation =
                    new UpdateInsuranceAliasJsonOperation(toolbox, insuranceId, newAliasToSet);
            result = invokeOperation(operation);
        }

        return result;
    }

    /**
     * Unlike the retrieve path, this finds the insurance through getInsurance, which uses this
     * process's own id. It then copies both the alias and the name from the response.
     */
    private void updateFromUpdateInsuranceAliasResponse(UpdateInsuranceAliasJsonOperation response) {
            if (response != null) {
                Insurance insurance = getInsurance();
                if (insurance != null) {
                    String newAliasToSet = response.getAlias();
                    String newNameToSet = response.getName();
                    insurance.setAlias(newAliasToSet);
                    insurance.setName(newNameToSet);
                }
            }
    }

}
