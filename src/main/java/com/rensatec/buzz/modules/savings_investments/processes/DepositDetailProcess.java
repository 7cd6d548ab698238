/*
 * Keeps the screen state for one deposit, found by its identifier in the session's deposit list,
 * and sends the requests that refresh or rename it. Each invoke method raises the loading flag and
 * sends a request. onNotificationPosted matches each result by operation id, writes it into the
 * shared Deposit and lowers the flag. Movements are copied into a local list and re-sorted with
 * the last chosen concept after every refresh. Instances are built only through newInstance, which
 * also starts the process.
 */
package com.rensatec.buzz.modules.savings_investments.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.Deposit;
import com.rensatec.buzz.model.DepositList;
import com.rensatec.buzz.model.DepositMovement;
import com.rensatec.buzz.model.DepositMovementList;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveDepositJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveDepositMovementsJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.UpdateDepositAliasJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process to show the details of depósitos
 */
public class DepositDetailProcess extends BaseLoggedProcess {
    /**
     * True once movements have been copied from the deposit or a movements response has arrived;
     * false after clearDepositData or while a new initial movements request is pending.
     */
    private boolean movementListLoaded;
    private String depositId;
    /**
     * Last sort order chosen by the caller, kept so that movements arriving later are sorted the
     * same way; null until sortMovements is first called, so lists keep the deposit's order.
     */
    private SortableManager.SortableConcept<DepositMovement> sortingConcept;
    private boolean sortingAscending;
    /**
     * Raised by each invoke method that sends a request and lowered when its notification is
     * handled; an AtomicBoolean so a write on one thread is seen by reads on another.
     */
    private AtomicBoolean isLoadingData;
    private ArrayList<DepositMovement> sortedMovements;
    /**
     * Set when a fresh initial movements request is sent, or taken from the related operation of
     * the deposit's movement list when movements are loaded.
     */
    private RetrieveDepositMovementsJsonOperation lastDepositMovementsOperation;

    private DepositDetailProcess(String depositId) {
        isLoadingData = new AtomicBoolean(false);
        sortedMovements = new ArrayList<DepositMovement>();

        this.depositId = depositId;
    }

    public static DepositDetailProcess newInstance(Activity act, String depositId) {
        return newInstance(act, depositId, false);
    }

    public static DepositDetailProcess newInstance(Activity act, String depositId, boolean isReturnFromBackgroundProcess) {
        DepositDetailProcess process = new DepositDetailProcess(depositId);
        process.start(act, isReturnFromBackgroundProcess);
        return process;
    }

    public String getDepositId() {
        return depositId;
    }

    /**
     * Looked up in the session on each call rather than held, so it reflects what the session
     * currently stores; null when there is no session, no deposit list or no match.
     */
    public Deposit getDeposit() {
        Deposit deposit = null;

        Session session = getSession();
        if (session != null) {
            DepositList cardList = session.getDepositList();
            if (cardList != null) {
                deposit = cardList.getDepositFromDepositIdentifier(depositId);
            }
        }

        return deposit;
    }

    public ArrayList<DepositMovement> getSortedMovements() {
        return sortedMovements;
    }

    /**
     * Returns null for an index outside the list, so with three movements index 3 or -1 yields
     * null rather than an exception.
     */
    public DepositMovement getMovement(int index) {
    	DepositMovement movement = null;

        if (sortedMovements != null && index >= 0 && index < sortedMovements.size()) {
        	movement = sortedMovements.get(index);
        }

        return movement;
    }

    /**
     * Rebuilds sortedMovements from the session's deposit without sorting it. The flag is set true
     * even when no deposit or movement list exists, leaving an empty list marked as loaded.
     */
    public void loadMovementsFromDeposit() {
        sortedMovements.clear();

        movementListLoaded = true;

        Deposit deposit = getDeposit();
        if (deposit != null) {
            DepositMovementList movementList = deposit.getMovements();

            if (movementList != null) {
                List<DepositMovement> movements = movementList.getMovements();
                if (movements != null && movements.size() > 0) {
                    sortedMovements.addAll(movements);
                }

                lastDepositMovementsOperation = movementList.getRelatedOperation();
            }
        }
    }

    public void sortMovements(SortableManager.SortableConcept<DepositMovement> concept, boolean ascending) {
        sortingConcept = concept;
        sortingAscending = ascending;

        sortMovements();
    }

    private void sortMovements() {
        if (sortingConcept != null) {
            sortingConcept.sort(sortingAscending, sortedMovements);
        }
    }

    public void setLoadingData(boolean isLoading) {
        isLoadingData.set(isLoading);
    }

    public boolean isLoadingData() {
        return isLoadingData.get();
    }

    public boolean isMovementListLoaded() {
        return movementListLoaded;
    }

    /**
     * Clears details and movements on the Deposit shared through the session, so other readers of
     * that session see them gone too, then empties the local copy.
     */
    public void clearDepositData() {
        Deposit deposit = getDeposit();
        if (deposit != null) {
            deposit.setDetails(null);
            deposit.setMovements(null);
        }

        sortedMovements.clear();

        movementListLoaded = false;
    }

    /**
     * Returns null and leaves the loading flag untouched when there is no toolbox or the deposit
     * id is null or empty; otherwise the flag is raised before sending.
     */
    public XmlHttpClient.OperationInformation invokeRetrieveDepositOperation() {
        XmlHttpClient.OperationInformation operationInfo = null;

        ToolBox toolBox = getToolBox();
        String depositId = getDepositId();

        if (toolBox != null && !TextUtils.isEmpty(depositId)) {
            this.isLoadingData.set(true);
            RetrieveDepositJsonOperation operation = new RetrieveDepositJsonOperation(toolBox, depositId);
            operationInfo = invokeOperation(operation);
        }

        return operationInfo;
    }

    public XmlHttpClient.OperationInformation invokeRetrieveDepositMovementsInitialOperation() {
        XmlHttpClient.OperationInformation operationInfo = null;

        ToolBox toolBox = getToolBox();
        String depositId = getDepositId();

        if (toolBox != null && !TextUtils.isEmpty(depositId)) {
            // Movement state is reset before sending so that, until the response is handled,
            // callers see an empty, not-loaded list instead of stale movements.
            this.isLoadingData.set(true);

            this.movementListLoaded = false;
            this.sortedMovements.clear();

            this.lastDepositMovementsOperation = new RetrieveDepositMovementsJsonOperation(toolBox, depositId);
            operationInfo = invokeOperation(this.lastDepositMovementsOperation);
        }

        return operationInfo;
    }

    public XmlHttpClient.OperationInformation invokeUpdateAliasOperation(String newAlias) {
        XmlHttpClient.OperationInformation operationInfo = null;

        ToolBox toolBox = getToolBox();
        String depositId = getDepositId();

        if (toolBox != null && !TextUtils.isEmpty(depositId)) {
            this.isLoadingData.set(true);
            UpdateDepositAliasJsonOperation operation = new UpdateDepositAliasJsonOperation(toolBox, depositId, newAlias);
            operationInfo = invokeOperation(operation);
        }

        return operationInfo;
    }

    /**
     * The payload must parse to the operation type matching the notification id; otherwise it is
     * ignored and the loading flag stays raised. When it matches, the flag is lowered whether or
     * not the response succeeded, and movements are marked loaded even after a failure.
     */
    @Override
    protected void onNotificationPosted(String notification, Object object) {
        super.onNotificationPosted(notification, object);

        if (RetrieveDepositJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser parser = JSONParserResponse.getJSONParser(object);
            if ((parser instanceof RetrieveDepositJsonOperation)) {
                RetrieveDepositJsonOperation operation = (RetrieveDepositJsonOperation) parser;

                if (successfulResponse(operation)) {
                    updateFromRetrieveDepositResponse(operation);
                }

                this.isLoadingData.set(false);
            }
        }
        else if (RetrieveDepositMovementsJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser parser = JSONParserResponse.getJSONParser(object);
            if ((parser instanceof RetrieveDepositMovementsJsonOperation)) {
                RetrieveDepositMovementsJsonOperation operation = (RetrieveDepositMovementsJsonOperation) parser;

                if (successfulResponse(operation)) {
                    updateFromRetrieveDepositMovementsResponse(operation);
                }

                this.isLoadingData.set(false);
                this.movementListLoaded = true;
            }
        }
        else if (UpdateDepositAliasJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser parser = JSONParserResponse.getJSONParser(object);
            if ((parser instanceof UpdateDepositAliasJsonOperation)) {
                UpdateDepositAliasJsonOperation operation = (UpdateDepositAliasJsonOperation) parser;

                if (successfulResponse(operation)) {
                    updateFromUpdateDepositAliasResponse(operation);
                }

                this.isLoadingData.set(false);
            }
        }
    }

    /**
     * Finds the deposit by the id the response carries rather than this process's id, so the
     * details land on the deposit that was requested.
     */
    private void updateFromRetrieveDepositResponse(RetrieveDepositJsonOperation response) {
        Session session = getSession();
        if (session != null && response != null) {
            DepositList depositList = session.getDepositList();
            if (depositList != null) {
                Deposit deposit = depositList.getDepositFromDepositIdentifier(response.getDepositId());
                if (deposit != null) {
                    deposit.setDetails(response.getDepositDetails());
                }
            }
        }
    }

    /**
     * Stores the response itself as the deposit's movement list, then copies it into
     * sortedMovements and re-sorts with the last chosen concept. The reload runs even when
     * response is null, rebuilding from whatever the deposit already holds.
     */
    private void updateFromRetrieveDepositMovementsResponse(RetrieveDepositMovementsJsonOperation response) {
        if (response != null) {
            Deposit deposit = getDeposit();
            if (deposit != null) {
                deposit.setMovements(response);
            }
        }

        loadMovementsFromDeposit();
        sortMovements();
    }

    /**
     * Both alias and name are overwritten with the values the server returned, not with the alias
     * the caller sent.
     */
    private void updateFromUpdateDepositAliasResponse(UpdateDepositAliasJsonOperation response) {
        if (response != null) {
            Deposit deposit = getDeposit();
            if (deposit != null) {
                String newAliasToSet = response.getAlias();
                String newNameToSet = response.getName();
                deposit.setAlias(newAliasToSet);
                deposit.setName(newNameToSet);
            }
        }
    }
}
