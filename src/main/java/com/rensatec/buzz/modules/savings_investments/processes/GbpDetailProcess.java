/*
 * Holds the state behind one product's detail screen, where the product is identified by gbpId. It
 * reads the product from the session's list and sends requests to fetch its details and to change
 * its alias. When the matching notification arrives, each successful reply is applied to the
 * session's object. An atomic flag is set when either request is sent and cleared when its reply
 * is handled, whether or not the reply succeeded.
 */
package com.rensatec.buzz.modules.savings_investments.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.Gbp;
import com.rensatec.buzz.model.GbpList;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveGbpJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.UpdateGbpAliasJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.concurrent.atomic.AtomicBoolean;

public class GbpDetailProcess extends BaseLoggedProcess {

    /**
     * Used both to find the product in the session and as the parameter of every request; it is
     * set only by the constructor.
     */
    private String gbpId;

    /**
     * Atomic, so reads from other threads see the latest value.
     */
    private AtomicBoolean isLoadingData = new AtomicBoolean(false);

    /**
     * Private, so instances come only from newInstance, which also starts the process.
     */
    private GbpDetailProcess(String gbpId) {
        this.gbpId = gbpId;
    }

    public static GbpDetailProcess newInstance(final Activity activity, final String productId) {
        return newInstance(activity, productId, false);
    }

    /**
     * removePreviousInstances is passed straight to start; the two-argument overload passes false.
     */
    public static GbpDetailProcess newInstance(final Activity activity,
                                               final String productId, final boolean removePreviousInstances) {
        final GbpDetailProcess process = new GbpDetailProcess(productId);
        process.start(activity, removePreviousInstances);
        return process;
    }

    public String getGbpId() {
        return gbpId;
    }

    /**
     * Looks the product up in the session on every call. It returns null if the session, the list
     * or the product is missing.
     */
    public Gbp getGbp() {
        Gbp result = null;
        final Session session = getSession();
        if (session != null) {
            final GbpList cardList = session.getGbpList();
            if (cardList != null) {
                result = cardList.getGbpFromGbpIdentifier(gbpId);
            }
        }
        return result;
    }

    /**
     * Clears only the details; the alias and name on the session's object are kept.
     */
    public void clearGbpData() {
        final Gbp card = getGbp();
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
    public XmlHttpClient.OperationInformation invokeRetrieveGbpOperation() {
        XmlHttpClient.OperationInformation result = null;
        final ToolBox toolbox = getToolBox();
        final String gbpId = getGbpId();
        if (toolbox != null && !TextUtils.isEmpty(gbpId)) {
            isLoadingData.set(true);
            RetrieveGbpJsonOperation operation = new RetrieveGbpJsonOperation(toolbox, this.gbpId);
            result = invokeOperation(operation);
        }
        return result;
    }

    /**
     * Returns null under the same conditions as the details request; the new alias is applied only
     * once a successful reply arrives.
     */
    public XmlHttpClient.OperationInformation invokeUpdateAliasOperation(String newAlias) {
        XmlHttpClient.OperationInformation result = null;
        ToolBox toolbox = getToolBox();
        String gbpId = getGbpId();
        if (toolbox != null && !TextUtils.isEmpty(gbpId)) {
            isLoadingData.set(true);
            UpdateGbpAliasJsonOperation operation =
                    new UpdateGbpAliasJsonOperation(toolbox, gbpId, newAlias);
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
        if (RetrieveGbpJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveGbpJsonOperation) {
                RetrieveGbpJsonOperation response = (RetrieveGbpJsonOperation) document;
                if (successfulResponse(response)) {
                    updateFromRetrieveGbpResponse(response);
                }
                // Runs whether or not the reply succeeded, so the flag is cleared in both cases.
                isLoadingData.set(false);
            }
        } else if (UpdateGbpAliasJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof UpdateGbpAliasJsonOperation) {
                UpdateGbpAliasJsonOperation response = (UpdateGbpAliasJsonOperation) document;
                if (successfulResponse(response)) {
                    updateFromUpdateGbpAliasResponse(response);
                }
                isLoadingData.set(false);
            }
        }
    }

    /**
     * Finds the product by the identifier carried in the reply rather than by gbpId, and sets the
     * details only if that product is still in the session's list.
     */
    private void updateFromRetrieveGbpResponse(RetrieveGbpJsonOperation response) {
        final Session session = getSession();
        if (session != null && response != null) {
            final GbpList gbpList = session.getGbpList();
            if (gbpList != null) {
                final Gbp gbp = gbpList.getGbpFromGbpIdentifier(response.getGbpId());
                if (gbp != null) {
                    gbp.setDetails(response.getGbpDetails());
                }
            }
        }
    }

    /**
     * Both the alias and the name come from the reply and replace the values on the session's
     * object.
     */
    private void updateFromUpdateGbpAliasResponse(UpdateGbpAliasJsonOperation response) {
        if (response != null) {
            Gbp gpg = getGbp();
            if (gpg != null) {
                String newAliasToSet = response.getAlias();
                String newNameToSet = response.getName();
                gpg.setAlias(newAliasToSet);
                gpg.setName(newNameToSet);
            }
        }
    }
}
