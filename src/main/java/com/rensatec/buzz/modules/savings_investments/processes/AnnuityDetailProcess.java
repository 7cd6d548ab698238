/*
 * Drives the screen-level process for one annuity, identified by its id. It sends a detail request
 * or an alias-update request through the inherited invokeOperation. When the base class posts a
 * notification with either operation id, it writes the parsed result onto the Annuity held in the
 * session's annuity list. The annuity is never stored here: getAnnuity looks it up by id on each
 * call, so results land on the shared session object. An atomic loading flag is set before each
 * request is sent and cleared once a matching parsed response is handled, whether or not it
 * succeeded.
 */
package com.rensatec.buzz.modules.savings_investments.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.Annuity;
import com.rensatec.buzz.model.AnnuityList;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveAnnuityJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.UpdateAnnuityAliasJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.concurrent.atomic.AtomicBoolean;

public class AnnuityDetailProcess extends BaseLoggedProcess {

    private String annuityId;
    /**
     * True from the moment a request is sent until a parsed response of the same kind has been
     * handled. AtomicBoolean makes set and get visible across threads without extra locking.
     */
    private AtomicBoolean isLoadingData;

    /**
     * Private, so instances come only from newInstance, which also starts the process on the given
     * Activity.
     */
    private AnnuityDetailProcess(String annuityId) {
        isLoadingData = new AtomicBoolean(false);
        this.annuityId = annuityId;
    }

    public static AnnuityDetailProcess newInstance(Activity act, String annuityId) {
        return newInstance(act, annuityId, false);
    }

    /**
     * deleteInstancesOnStart goes to the inherited start unchanged; the two-argument overload
     * passes false.
     */
    public static AnnuityDetailProcess newInstance(Activity act, String annuityId, boolean deleteInstancesOnStart) {
        AnnuityDetailProcess process = new AnnuityDetailProcess(annuityId);
        process.start(act, deleteInstancesOnStart);
        return process;
    }

    public String getAnnuityId() {
        return annuityId;
    }

    /**
     * Returns null when there is no session, no annuity list, or no entry for annuityId, so
     * callers must check the result.
     */
    public Annuity getAnnuity() {
        Annuity annuity = null;
        Session session = getSession();
        if (session != null) {
            AnnuityList annuityList = session.getAnnuityList();
            if (annuityList != null) {
                annuity = annuityList.getAnnuityFromAnnuityIdentifier(annuityId);
            }
        }
        return annuity;
    }

    /**
     * Only the details are nulled on the session annuity; alias and name stay as they are.
     */
    public void clearAnnuityData() {
        Annuity annuity = getAnnuity();
        if (annuity != null) {
            annuity.setDetails(null);
        }
    }

    public void setLoadingData(boolean isLoadingData) {
        this.isLoadingData.set(isLoadingData);
    }

    public boolean isLoadingData() {
        return isLoadingData.get();
    }

    /**
     * Returns null and sends nothing when there is no toolbox or annuityId is null or empty, and
     * the loading flag is then left unchanged. Otherwise the flag goes true before the send, so
     * isLoadingData reports the request as pending right away.
     */
    public XmlHttpClient.OperationInformation invokeRetrieveAnnuityOperation() {
        ToolBox toolBox = getToolBox();
        String annuityId = getAnnuityId();
        XmlHttpClient.OperationInformation operationInformation = null;
        if (toolBox != null && !TextUtils.isEmpty(annuityId)) {
            isLoadingData.set(true);
            RetrieveAnnuityJsonOperation retrieveAnnuityJsonOperation = new RetrieveAnnuityJsonOperation(toolBox, annuityId);
            operationInformation = invokeOperation(retrieveAnnuityJsonOperation);
        }
        return operationInformation;
    }

    /**
     * Uses the same guards as the retrieve call. newAlias is passed to the operation unchecked,
     * and the session annuity changes only when a successful response is handled.
     */
    public XmlHttpClient.OperationInformation invokeUpdateAliasOperation(String newAlias) {
        ToolBox toolBox = getToolBox();
        String annuityId = getAnnuityId();
        XmlHttpClient.OperationInformation operationInformation = null;
        if (toolBox != null && !TextUtils.isEmpty(annuityId)) {
            isLoadingData.set(true);
            UpdateAnnuityAliasJsonOperation updateAnnuityAliasJsonOperation = new UpdateAnnuityAliasJsonOperation(toolBox, annuityId, newAlias);
            operationInformation = invokeOperation(updateAnnuityAliasJsonOperation);
        }
        return operationInformation;
    }

    @Override
    protected void onNotificationPosted(String operationId, Object response) {
        super.onNotificationPosted(operationId, response);
        if (RetrieveAnnuityJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser jsonParser = JSONParserResponse.getJSONParser(response);
            if (jsonParser instanceof RetrieveAnnuityJsonOperation) {
                RetrieveAnnuityJsonOperation retrieveAnnuityJsonOperation = (RetrieveAnnuityJsonOperation) jsonParser;
                if (successfulResponse(retrieveAnnuityJsonOperation)) {
                    updateFromRetrieveAnnuityResponse(retrieveAnnuityJsonOperation);
                }
                // Cleared after the update, so once the flag reads false the new details are
                // already on the session annuity.
                isLoadingData.set(false);
            }
        } else if (UpdateAnnuityAliasJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser jsonParser = JSONParserResponse.getJSONParser(response);
            if (jsonParser instanceof UpdateAnnuityAliasJsonOperation) {
                UpdateAnnuityAliasJsonOperation updateAnnuityAliasJsonOperation = (UpdateAnnuityAliasJsonOperation) jsonParser;
                if (successfulResponse(updateAnnuityAliasJsonOperation)) {
                    updateFromUpdateAnnuityAliasResponse(updateAnnuityAliasJsonOperation);
                }
                isLoadingData.set(false);
            }
        }
    }

    /**
     * Looks up the annuity by the id carried in the operation, not this process's annuityId, so
     * the details go to the annuity that was requested. If that annuity is not in the list, the
     * details are dropped.
     */
    private void updateFromRetrieveAnnuityResponse(RetrieveAnnuityJsonOperation retrieveAnnuityJsonOperation) {
        Session session = getSession();
        if (session != null && retrieveAnnuityJsonOperation != null) {
            AnnuityList annuityList = session.getAnnuityList();
            if (annuityList != null) {
                Annuity annuity = annuityList.getAnnuityFromAnnuityIdentifier(retrieveAnnuityJsonOperation.getAnnuityId());
                if (annuity != null) {
                    annuity.setDetails(retrieveAnnuityJsonOperation.getAnnuityDetails());
                }
            }
        }
    }

    /**
     * Alias and name are both overwritten with the values parsed from the response, including any
     * null the response yields.
     */
    private void updateFromUpdateAnnuityAliasResponse(UpdateAnnuityAliasJsonOperation updateAnnuityAliasJsonOperation) {
        if (updateAnnuityAliasJsonOperation != null) {
            Annuity annuity = getAnnuity();
            if (annuity != null) {
                String newAliasToSet = updateAnnuityAliasJsonOperation.getAlias();
                String newNameToSet = updateAnnuityAliasJsonOperation.getName();
                annuity.setAlias(newAliasToSet);
                annuity.setName(newNameToSet);
            }
        }
    }
}
