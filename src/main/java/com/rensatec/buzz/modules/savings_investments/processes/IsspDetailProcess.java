/*
 * Holds the state behind one product's detail screen, where the product is identified by isspId.
 * It reads the product from the session's list and sends requests to fetch its details and to
 * change its alias. When the matching notification arrives, each successful reply is applied to
 * the session's object. An atomic flag is set when either request is sent and cleared when its
 * reply is handled, whether or not the reply succeeded.
 */
package com.rensatec.buzz.modules.savings_investments.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.Issp;
import com.rensatec.buzz.model.IsspList;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveIsspJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.UpdateIsspAliasJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.concurrent.atomic.AtomicBoolean;

public class IsspDetailProcess extends BaseLoggedProcess {

    /**
     * Used both to find the product in the session and as the parameter of every request; it is
     * set only by the constructor.
     */
    private String isspId;

    /**
     * Atomic, so reads from other threads see the latest value.
     */
    private AtomicBoolean isLoadingData = new AtomicBoolean(false);

    /**
     * Private, so instances come only from newInstance, which also starts the process.
     */
    private IsspDetailProcess(String isspId) {
        this.isspId = isspId;
    }

    public static IsspDetailProcess newInstance(final Activity activity, final String productId) {
        return newInstance(activity, productId, Boolean.valueOf(false));
    }

    /**
     * removePreviousInstances is unboxed before being passed to start, so a null value throws
     * NullPointerException. The two-argument overload passes false.
     */
    public static IsspDetailProcess newInstance(final Activity activity, final String productId,
                                                final Boolean removePreviousInstances) {
        final IsspDetailProcess process = new IsspDetailProcess(productId);
        process.start(activity, removePreviousInstances.booleanValue());
        return process;
    }

    public String getIsspId() {
        return isspId;
    }

    /**
     * Looks the product up in the session on every call. It returns null if the session, the list
     * or the product is missing.
     */
    public Issp getIssp() {
        Issp result = null;
        final Session session = getSession();
        if (session != null) {
            final IsspList cardList = session.getIsspList();
            if (cardList != null) {
                result = cardList.getIsspFromIsspIdentifier(isspId);
            }
        }
        return result;
    }

    /**
     * Clears only the details; the alias and name on the session's object are kept.
     */
    public void clearIsspData() {
        final Issp card = getIssp();
        if (card != null) {
            card.setDetails(null);
        }
    }

    public void setLoadingData(boolean loadingData) {
        isLoadingData.set(loadingData);
    }

    public boolean isLoadingData() {
        return isLoadingData.get();
    }

    /**
     * Returns null without sending anything if there is no toolbox or the identifier is empty.
     */
    public XmlHttpClient.OperationInformation invokeRetrieveIsspOperation() {
        XmlHttpClient.OperationInformation result = null;
        final ToolBox toolbox = getToolBox();
        final String isspId = getIsspId();
        if (toolbox != null && !TextUtils.isEmpty(isspId)) {
            isLoadingData.set(true);
            RetrieveIsspJsonOperation operation = new RetrieveIsspJsonOperation(toolbox, this.isspId);
            result = invokeOperation(operation);
        }
        return result;
    }

    /**
     * Returns null under the same conditions as the details request; the new alias is applied only
     * once a successful reply arrives.
     */
    public XmlHttpClient.OperationInformation invokeUpdateAliasOperation(final String newAlias) {
        XmlHttpClient.OperationInformation result = null;
        final ToolBox toolbox = getToolBox();
        final String isspId = getIsspId();
        if (toolbox != null && !TextUtils.isEmpty(isspId)) {
            isLoadingData.set(true);
            UpdateIsspAliasJsonOperation operation =
                    new UpdateIsspAliasJsonOperation(toolbox, isspId, newAlias);
            result = invokeOperation(operation);
        }
        return result;
    }

    /**
     * Dispatches on the notification name, then checks the parsed document's type before casting,
     * so a notification carrying a different document is ignored.
     */
    @Override
    protected void onNotificationPosted(String notification, Object info) {
        super.onNotificationPosted(notification, info);
        if (RetrieveIsspJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveIsspJsonOperation) {
                RetrieveIsspJsonOperation response = (RetrieveIsspJsonOperation) document;
                if (successfulResponse(response)) {
                    updateFromRetrieveIsspResponse(response);
                }
                // Runs whether or not the reply succeeded, so the flag is cleared in both cases.
                isLoadingData.set(false);
            }
        } else if (UpdateIsspAliasJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof UpdateIsspAliasJsonOperation) {
                UpdateIsspAliasJsonOperation response = (UpdateIsspAliasJsonOperation) document;
                if (successfulResponse(response)) {
                    updateFromUpdateIsspAliasResponse(response);
                }
                isLoadingData.set(false);
            }
        }
    }

    /**
     * Finds the product by the identifier carried in the reply rather than by isspId, and sets the
     * details only if that product is still in the session's list.
     */
    private void updateFromRetrieveIsspResponse(RetrieveIsspJsonOperation response) {
        final Session session = getSession();
        if (session != null && response != null) {
            final IsspList isspList = session.getIsspList();
            if (isspList != null) {
                final Issp issp = isspList.getIsspFromIsspIdentifier(response.getIsspId());
                if (issp != null) {
                    issp.setDetails(response.getIsspDetails());
                }
            }
        }
    }

    /**
     * Both the alias and the name come from the reply and replace the values on the session's
     * object.
     */
    private void updateFromUpdateIsspAliasResponse(UpdateIsspAliasJsonOperation response) {
        if (response != null) {
            Issp issp = getIssp();
            if (issp != null) {
                String newAliasToSet = response.getAlias();
                String newNameToSet = response.getName();
                issp.setAlias(newAliasToSet);
                issp.setName(newNameToSet);
            }
        }
    }
}
