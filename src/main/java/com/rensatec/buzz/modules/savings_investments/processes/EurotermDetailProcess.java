/*
 * Keeps the screen state for one euroterm, found by its identifier in the session's euroterm list,
 * and sends the requests that refresh its details or rename it. Each invoke method raises the
 * loading flag before sending. onNotificationPosted matches the result by operation id, writes it
 * into the shared Euroterm in the session and lowers the flag. Instances are built only through
 * newInstance, which also starts the process.
 */
package com.rensatec.buzz.modules.savings_investments.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.Euroterm;
import com.rensatec.buzz.model.EurotermList;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveEurotermJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.UpdateEurotermAliasJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process to show the details of a euroterm
 */
public class EurotermDetailProcess extends BaseLoggedProcess {
    private String eurotermId;
    /**
     * Raised when a request is sent and lowered when its notification is handled; atomic so a
     * write on one thread is seen by reads on another.
     */
    private AtomicBoolean isLoadingData;

    private EurotermDetailProcess(String eurotermId) {
        this.isLoadingData = new AtomicBoolean(false);
        this.eurotermId = eurotermId;
    }

    public static EurotermDetailProcess newInstance(Activity act, String eurotermId) {
        return newInstance(act, eurotermId, false);
    }

    public static EurotermDetailProcess newInstance(Activity act, String eurotermId, boolean isReturnFromBackgroundProcess) {
        EurotermDetailProcess process = new EurotermDetailProcess(eurotermId);
        process.start(act, isReturnFromBackgroundProcess);
        return process;
    }

    public String getEurotermId() {
        return eurotermId;
    }

    /**
     * Looked up in the session on each call so it reflects the current list; null when there is no
     * session, no euroterm list or no match.
     */
    public Euroterm getEuroterm() {
        Euroterm euroterm = null;

        Session session = getSession();
        if (session != null) {
            EurotermList eurotermList = session.getEurotermList();
            if (eurotermList != null) {
                euroterm = eurotermList.getEurotermFromEurotermIdentifier(eurotermId);
            }
        }

        return euroterm;
    }

    /**
     * Only the details are cleared, on the Euroterm shared through the session; alias and name are
     * kept.
     */
    public void clearEurotermData() {
        Euroterm euroterm = getEuroterm();
        if (euroterm != null) {
            euroterm.setDetails(null);
        }
    }

    public void setLoadingData(boolean isLoading) {
        isLoadingData.set(isLoading);
    }

    public boolean isLoadingData() {
        return isLoadingData.get();
    }

    /**
     * Returns null without touching the loading flag when there is no toolbox or the euroterm id
     * is null or empty.
     */
    public XmlHttpClient.OperationInformation invokeRetrieveEurotermOperation() {
        XmlHttpClient.OperationInformation operationInfo = null;

        ToolBox toolBox = getToolBox();
        String eurotermId = getEurotermId();

        if (toolBox != null && !TextUtils.isEmpty(eurotermId)) {
            isLoadingData.set(true);
            RetrieveEurotermJsonOperation operation = new RetrieveEurotermJsonOperation(toolBox, eurotermId);

            operationInfo = invokeOperation(operation);
        }

        return operationInfo;
    }

    /**
     * Guarded like the retrieve request; the euroterm is only renamed once the response is
     * handled.
     */
    public XmlHttpClient.OperationInformation invokeUpdateAliasOperation(String newAlias) {
        XmlHttpClient.OperationInformation operationInfo = null;

        ToolBox toolBox = getToolBox();
        String eurotermId = getEurotermId();

        if (toolBox != null && !TextUtils.isEmpty(eurotermId)) {
            isLoadingData.set(true);
            UpdateEurotermAliasJsonOperation operation = new UpdateEurotermAliasJsonOperation(toolBox, eurotermId, newAlias);
            operationInfo = invokeOperation(operation);
        }

        return operationInfo;
    }

    /**
     * A payload that does not parse to the operation type matching the notification id is ignored
     * and leaves the loading flag raised; a matching one lowers the flag even when the response
     * failed.
     */
    @Override
    protected void onNotificationPosted(String notification, Object object) {
        super.onNotificationPosted(notification, object);

        if (RetrieveEurotermJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser parser = JSONParserResponse.getJSONParser(object);
            if ((parser instanceof RetrieveEurotermJsonOperation)) {
                RetrieveEurotermJsonOperation operation = (RetrieveEurotermJsonOperation) parser;

                if (successfulResponse(operation)) {
                    updateFromRetrieveEurotermResponse(operation);
                }

                isLoadingData.set(false);
            }
        }
        else if (UpdateEurotermAliasJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser parser = JSONParserResponse.getJSONParser(object);
            if ((parser instanceof UpdateEurotermAliasJsonOperation)) {
                UpdateEurotermAliasJsonOperation operation = (UpdateEurotermAliasJsonOperation) parser;

                if (successfulResponse(operation)) {
                    updateFromUpdateEurotermAliasResponse(operation);
                }

                isLoadingData.set(false);
            }
        }
    }

    /**
     * Uses the id carried by the response, not this process's id, to pick which euroterm receives
     * the details.
     */
    private void updateFromRetrieveEurotermResponse(RetrieveEurotermJsonOperation response) {
        Session session = getSession();
        if (session != null && response != null) {
            EurotermList eurotermList = session.getEurotermList();
            if (eurotermList != null) {
                Euroterm euroterm = eurotermList.getEurotermFromEurotermIdentifier(response.getEurotermId());
                if (euroterm != null) {
                    euroterm.setDetails(response.getEurotermDetails());
                }
            }
        }
    }

    /**
     * Takes both alias and name from the server's reply rather than from the alias the caller
     * sent.
     */
    private void updateFromUpdateEurotermAliasResponse(UpdateEurotermAliasJsonOperation response) {
        if (response != null) {
            Euroterm euroterm = getEuroterm();
            if (euroterm != null) {
                String newAliasToSet = response.getAlias();
                String newNameToSet = response.getName();
                euroterm.setAlias(newAliasToSet);
                euroterm.setName(newNameToSet);
            }
        }
    }

}
