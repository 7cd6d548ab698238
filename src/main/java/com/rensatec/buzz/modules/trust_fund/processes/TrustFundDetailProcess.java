/*
 * Loads and holds the detail of one trust fund, identified by the id given at creation. The fund
 * is looked up in the session list on each access. A retrieve request is sent with the session
 * user's host session id and card number, the fund's contract number, and the logged user
 * identification split in two. A successful reply writes the details back onto the matching
 * session fund. isLoadingData turns true when a request is sent and is cleared only through its
 * setter.
 */
package com.rensatec.buzz.modules.trust_fund.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.model.TrustFund;
import com.rensatec.buzz.model.TrustFundList;
import com.rensatec.buzz.modules.trust_fund.operations.RetrieveTrustFundXmlOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.concurrent.atomic.AtomicBoolean;

public class TrustFundDetailProcess extends BaseLoggedProcess {

    private String trustFundId;
    /**
     * Held as an AtomicBoolean so every read and write goes through a single shared value.
     */
    private AtomicBoolean isLoadingData;

    private TrustFundDetailProcess(String trustFundId) {
        super();
        this.isLoadingData = new AtomicBoolean(false);
        this.trustFundId = trustFundId;
    }

    public static TrustFundDetailProcess newInstance(Activity activity, String trustFundId) {
        return newInstance(activity, trustFundId, false);
    }

    /**
     * The accountId parameter carries the trust fund id. The conflict flag is passed straight to
     * start.
     */
    public static TrustFundDetailProcess newInstance(Activity activity, String accountId, boolean avoidInConflictPreviousInstances) {
        TrustFundDetailProcess process = new TrustFundDetailProcess(accountId);
        process.start(activity, avoidInConflictPreviousInstances);
        return process;
    }

    public String getTrustFundId() {
        return trustFundId;
    }


    /**
     * Looked up afresh each call, so this returns null when the session, its list or the id is
     * missing.
     */
    public TrustFund getTrustFund() {
        TrustFund trustFund = null;
        Session session = getSession();
        if (session!=null) {
            TrustFundList trustFundList = session.getTrustFundList();
            if (trustFundList!=null) {
                trustFund = trustFundList.getTrustFundFromFundIdentifier(trustFundId);
            }
        }
        return trustFund;
    }


    public void setLoadingData(boolean loadingData) {
        this.isLoadingData.set(loadingData);
    }

    public boolean isLoadingData() {
        return isLoadingData.get();
    }



    /**
     * Drops the details held on the session's fund object. It does nothing when the fund is not
     * found.
     */
    public void clearTrustFundData() {
        TrustFund trustFund = getTrustFund();
        if (trustFund!=null) {
            trustFund.setDetails(null);
        }
    }




    /**
     * Sends nothing and returns null unless there is a toolbox, a non-empty id and a fund in the
     * session. Only then is the loading flag raised.
     */
    public XmlHttpClient.OperationInformation invokeRetrieveTrustFundOperation() {
        XmlHttpClient.OperationInformation result = null;
        ToolBox toolBox = getToolBox();
        String trustFundIdentifier = getTrustFundId();
        TrustFund trustFund = getTrustFund();

        if (toolBox!=null && !TextUtils.isEmpty(trustFundIdentifier) && trustFund!=null) {
            isLoadingData.set(true);

            SessionUser sessionUser = getSession().getSessionUser();
            String identificacion = getSession().getLastLoggedUserIdentification();
            // First character is the document type, the rest is the document number
            String indCedula = identificacion.substring(0, 1);
            String numCedula = identificacion.substring(1);

            RetrieveTrustFundXmlOperation operation =
                    new RetrieveTrustFundXmlOperation(toolBox, trustFundIdentifier,
                            sessionUser.getHostSessionId(), sessionUser.getCardNumber(), trustFund.getContractNumber(), indCedula, numCedula);
            result = invokeOperation(operation);
        }

        return result;
    }




    @Override
    protected void onNotificationPosted(String operationId, Object source) {
        // Base handling runs before the trust-fund-specific reply is checked.
        super.onNotificationPosted(operationId, source);
        if (RetrieveTrustFundXmlOperation.OPERATION_ID.equals(operationId)) {
            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(source);
            if (documentParser instanceof RetrieveTrustFundXmlOperation) {
                RetrieveTrustFundXmlOperation operation = (RetrieveTrustFundXmlOperation) documentParser;
                if (successfulResponse(operation)) {
                    updateFromRetrieveTrustFundResponse(operation);
                }
            }
        }
    }

    /**
     * Matches by the id in the reply rather than by trustFundId, so details land on whichever fund
     * the reply names.
     */
    private void updateFromRetrieveTrustFundResponse(RetrieveTrustFundXmlOperation operation) {
        Session session = getSession();
        if (session!=null && operation!=null) {
            TrustFundList trustFundList = session.getTrustFundList();
            if (trustFundList!=null) {
                TrustFund trustFund = trustFundList.getTrustFundFromFundIdentifier(operation.getTrustFundId());
                if (trustFund!=null) {
                    trustFund.setDetails(operation.getTrustFundDetails());
                }
            }
        }
    }

}
