/*
 * Fetches a page of movements for one account over REST, either as a plain listing from a date or
 * as a filtered search, and turns the reply into a BankAccountMovementList. Instances come only
 * from the three static factories: one for the first page of a listing, one for the first page of
 * a search, and one that builds the next page from a finished operation. That last factory copies
 * the finished operation's filters and passes on the offset and pagination balance read from its
 * reply. setup() puts the filters into the query string, and processResponse() stores the paging
 * data and parsed movements for the getters.
 */
package com.rensatec.buzz.modules.accounts.operations;

import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.BankAccountMovementList;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//{Movimientos} ListarMovimientos: Se encarga del servicio REST que obtiene la lista de movimientos de una cuenta
public class RetrieveAccountMovementsJsonOperation extends BaseLoggedJsonOperation {
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveAccountMovementsJsonOperation";
    private static final String TAG = "RetrieveAccountMovementsJsonOperation";

    /**
     * One list shared by every instance of this class. setupURL() clears and fills it only inside
     * its synchronized block.
     */
    private static XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();

    private String accountId;
    /**
     * Fields prefixed with request hold what is sent in the query string. The unprefixed offset
     * and paginationBalance fields below hold what the reply returned for the next page.
     */
    private String requestText;
    private Date requestFromDate;
    private Date requestToDate;
    private Double requestFromAmount;
    private Double requestToAmount;
    private Boolean requestIncludeExpenses;
    private Boolean requestIncludeEarnings;
    private Integer requestLimit;
    private String requestOffset;
    private Double requestPaginationBalance;
    private BankAccountMovementList movementList;
    /**
     * Set by the factories, not the constructor: false for listings and true for searches, and
     * carried over to each next page. It decides whether the balance after each movement is read.
     */
    private boolean isSearchOperation;

    //Pagination params
    private boolean areThereMoreMovements;
    /**
     * Read from the reply and used as the request offset of the next page.
     */
    private String offset;
    /**
     * Read from the reply and sent back as paginationBalance by the next page.
     */
    private Double paginationBalance;

    /**
     * Only the account and start date are set. All other filters, the limit, the offset and the
     * pagination balance stay null.
     */
    public static RetrieveAccountMovementsJsonOperation newInstanceForFirstPagedOperation(final ToolBox toolbox, final String accountId, final Date fromDate) {
        RetrieveAccountMovementsJsonOperation operation = new RetrieveAccountMovementsJsonOperation(
            toolbox,
            accountId,
            null,
            fromDate,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null);
        operation.isSearchOperation = false;
        return operation;
    }

    /**
     * Returns null when lastOperation is null. The new operation repeats every request filter of
     * the last one, but its request offset and pagination balance come from the last reply. The
     * last operation must therefore have processed its response first; otherwise both values are
     * null and isInitialRequest() reports true.
     */
    public static RetrieveAccountMovementsJsonOperation newInstanceForNextPagedOperation(final ToolBox toolbox, final RetrieveAccountMovementsJsonOperation lastOperation) {
        RetrieveAccountMovementsJsonOperation nextOperation = null;
        if (lastOperation != null) {
            nextOperation = new RetrieveAccountMovementsJsonOperation(
                toolbox,
                lastOperation.accountId,
                lastOperation.requestText,
                lastOperation.requestFromDate,
                lastOperation.requestToDate,
                lastOperation.requestFromAmount,
                lastOperation.requestToAmount,
                lastOperation.requestIncludeExpenses,
                lastOperation.requestIncludeEarnings,
                lastOperation.requestLimit,
                lastOperation.offset,
                lastOperation.paginationBalance);
            nextOperation.isSearchOperation = lastOperation.isSearchOperation;
        }
        return nextOperation;
    }

    /**
     * showDebits is sent as includeExpenses and showCredits as includeEarnings, while the limit,
     * offset and pagination balance stay null.
     */
    public static RetrieveAccountMovementsJsonOperation newInstanceForFirstSearchOperation(final ToolBox toolbox, final String accountId, final String requestText, final Date minDate, final Date maxDate, final Double minValue, final Double maxValue, final Boolean showDebits, final Boolean showCredits) {
        RetrieveAccountMovementsJsonOperation operation = new RetrieveAccountMovementsJsonOperation(
            toolbox,
            accountId,
            requestText,
            minDate,
            maxDate,
            minValue,
            maxValue,
            showDebits,
            showCredits,
            null,
            null,
            null);
        operation.isSearchOperation = true;
        return operation;
    }

    /**
     * Private, so only the factories in this class create instances, and each of them sets
     * isSearchOperation right after construction.
     */
    private RetrieveAccountMovementsJsonOperation(final ToolBox toolbox, final String accountId, final String requestText, Date fromDate, Date toDate, Double fromAmount, Double toAmount, Boolean includeExpenses, Boolean includeEarnings, Integer requestLimit, String offset, Double paginationBalance) {
        super(toolbox);
        this.accountId = accountId;
        this.requestText = requestText;
        this.requestFromDate = fromDate;
        this.requestToDate = toDate;
        this.requestFromAmount = fromAmount;
        this.requestToAmount = toAmount;
        this.requestIncludeExpenses = includeExpenses;
        this.requestIncludeEarnings = includeEarnings;
        this.requestLimit = requestLimit;
        this.requestOffset = offset;
        this.requestPaginationBalance = paginationBalance;
    }

    @Override
    public String getProcess() {
        return getString(R.string.account_detail);
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        setupMethod();
        setupURL();
        setupRequest();
    }

    private void setupMethod() {
        method = 1;
    }

    private void setupURL() {
        String targetURL = setupBaseUrl(7);
        targetURL = Updater.replaceUrlToken(targetURL, "{accountId}", accountId);

        StringBuilder sb = new StringBuilder(targetURL);
        // The lock keeps the clear, the adds and the string generation together, because the list
        // is shared with other instances that may set up at the same time.
        synchronized (PARAMETERS_GENERATOR) {
            PARAMETERS_GENERATOR.clear();

            // Each filter is added under its query name. The fromDate call is the only one that
            // passes true as the last flag.
            addString(PARAMETERS_GENERATOR, "text", requestText, false);
            addDate(PARAMETERS_GENERATOR, "fromDate", requestFromDate, true);
            addDate(PARAMETERS_GENERATOR, "toDate", requestToDate, false);
            addDouble(PARAMETERS_GENERATOR, "fromAmount", requestFromAmount, false);
            addDouble(PARAMETERS_GENERATOR, "toAmount", requestToAmount, false);
            addBoolean(PARAMETERS_GENERATOR, "includeExpenses", requestIncludeExpenses, false);
            addBoolean(PARAMETERS_GENERATOR, "includeEarnings", requestIncludeEarnings, false);
            addInteger(PARAMETERS_GENERATOR, "limit", requestLimit, false);
            addString(PARAMETERS_GENERATOR, "offset", requestOffset, false);
            addDouble(PARAMETERS_GENERATOR, "paginationBalance", requestPaginationBalance, false);

            // The '?' is written only when at least one parameter was added.
            if (PARAMETERS_GENERATOR.size() > 0) {
                sb.append('?');
                String parameters = XmlHttpClient.ParametersRequestInformation.generateParameterList(PARAMETERS_GENERATOR);
                sb.append(parameters);
            }
        }

        url = sb.toString();
        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {
        request = new XmlHttpClient.RequestInformation(null, null);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();
        // Cleared first, so getMovementList() returns null whenever this reply has no usable
        // object or no movements array.
        movementList = null;
        if (rootObject != null) {
            final JSONObject responseObject;
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                responseObject = rootObject.optJSONObject("retrieveAccountMovementsResponse");
            } else {
                responseObject = null;
            }

            final JSONObject effectiveObject = (responseObject == null) ? rootObject : responseObject;
            if (effectiveObject != null) {
                processResult(effectiveObject);

                //Se obtienen datos del elemento de paginado
                areThereMoreMovements = JSONParser.optBoolean(effectiveObject, "thereAreMoreMovements", false);
                offset = JSONParser.optString(effectiveObject, "offset");
                paginationBalance = JSONParser.optDouble(effectiveObject, "paginationBalance");

                //Se obtienen datos de movimientos
                final JSONArray movementsArray = effectiveObject.optJSONArray("movements");
                // A missing "movements" array gives a null list, and an empty array gives an empty
                // list.
                movementList = movementListFromJSON(movementsArray);
            }
        }
    }

    /**
     * Builds one BankAccountMovement per JSON object in the array, skipping entries that are not
     * objects. Each movement is stamped with this operation's account id rather than any id in the
     * reply.
     */
    private BankAccountMovementList movementListFromJSON(final JSONArray movementsArray) {
        BankAccountMovementList list = null;

        if (movementsArray != null) {
            list = new BankAccountMovementList();

            // Read once per call, so every movement gets the same base time plus its array index.
            // For example, with a time of 5000 ms and three entries the values are 5000, 5001 and
            // 5002, distinct within this page. A skipped entry also skips its index, so the values
            // can have gaps.
            long currentTime = System.currentTimeMillis();
            int count = movementsArray.length();
            for (int i=0; i<count; i++) {
                JSONObject movementObject = movementsArray.optJSONObject(i);
                if (movementObject != null) {
                    Double accountBalanceBeforeMovement = JSONParser.optDouble(movementObject, "accountBalanceBeforeMovement");
                    Double accountBalanceAfterMovement = null;
                    // Searches leave the balance after the movement null, and only listings read
                    // it from the reply. The balance before the movement is read in both cases.
                    if (!isSearchOperation) {
                        accountBalanceAfterMovement = JSONParser.optDouble(movementObject, "accountBalanceAfterMovement");
                    }

                    BankAccountMovement movement = new BankAccountMovement(
                            accountId,
                            JSONParser.optString(movementObject, "id"),
                            BankAccountMovement.bankAccountMovementFamilyForFamilyCode(JSONParser.optString(movementObject, "familyCode")),
                            BankAccountMovement.bankAccountMovementTypeForTypeCode(JSONParser.optString(movementObject, "typeCode")),
                            JSONParser.optString(movementObject, "typeDescription"),
                            JSONParser.optString(movementObject, "conceptCode"),
                            JSONParser.optString(movementObject, "conceptDescription"),
                            JSONParser.optString(movementObject, "description"),
                            JSONParser.optDate(movementObject, "operationDate"),
                            JSONParser.optDate(movementObject, "valueDate"),
                            JSONParser.optString(movementObject, "currency"),
                            JSONParser.optString(movementObject, "originalCurrency"),
                            JSONParser.optDouble(movementObject, "amount"),
                            JSONParser.optDouble(movementObject, "originalAmount"),
                            accountBalanceBeforeMovement,
                            accountBalanceAfterMovement,
                            JSONParser.optBoolean(movementObject, "isRetained", false),
                            JSONParser.optBoolean(movementObject, "hasDetail", false),
                            JSONParser.optBoolean(movementObject, "hasExtract", false),
                            JSONParser.optString(movementObject, "extractCardDate"),
                            JSONParser.optString(movementObject, "extractCardId"),
                            i + currentTime
                    );

                    list.addMovement(movement);
                }
            }
        }

        return list;
    }

    public BankAccountMovementList getMovementList() {
        return movementList;
    }

    /**
     * TextUtils.isEmpty is true for null or "". Operations from either first-page factory are
     * therefore initial, as is a next page built from a reply that had no offset.
     */
    public boolean isInitialRequest() {
        return TextUtils.isEmpty(requestOffset);
    }


    /**
     * Holds the reply's thereAreMoreMovements flag, and is false before any reply has been
     * processed.
     */
    public boolean areThereMoreMovements() {
        return areThereMoreMovements;
    }

    public String getOffset() {
        return offset;
    }

    public Double getPaginationBalance() {
        return paginationBalance;
    }
}
