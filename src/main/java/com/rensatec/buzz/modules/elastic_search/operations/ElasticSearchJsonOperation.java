/*
 * Runs a search over bank account movements as a JSON operation, sending every filter as a query
 * parameter on the URL and reading back one page of movements. A constructor stores the filters,
 * setup() fixes the method, URL and empty request body, and processResponse() fills the movement
 * list, the more-movements flag and the response offset. newInstanceForNextPaggedOperation feeds
 * that response offset into a new operation to fetch the following page. All instances share one
 * static parameter list, which is cleared and refilled under a lock each time a URL is built.
 */
package com.rensatec.buzz.modules.elastic_search.operations;

import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.BankAccountMovementList;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElasticSearchJsonOperation extends BaseLoggedJsonOperation {

    /**
     * Used as the log tag when the target URL is logged in setupURL.
     */
    private static final String TAG = "ElasticSearchJsonOperation";

    // Constants
    public static String OPERATION_ID = "BBVA.Buzz.ElasticSearchJsonOperation";
    // Static fields
    private static XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();
    // Members
    private BankAccountMovementList movementList;
    private boolean areThereMoreMovements;
    /**
     * Offset returned by the server for this page; it becomes the offset input of the next paged
     * operation.
     */
    private String responseOffset;
    // Inputs
    private String text;
    private String contracts;
    /**
     * Boxed, so these can be null when a caller has no amount bound.
     */
    private Double minimumAmount;
    private Double maximumAmount;
    private Date fromDate;
    private Date toDate;
    private String categories;
    private String subcategories;
    private String orderField;
    private String orderType;
    private Boolean includeEarnings;
    private Boolean includeExpenses;
    private String searchType;
    /**
     * Set to 0 and 100 by the two filter constructors; the short constructor leaves these and
     * searchType null.
     */
    private Integer initRegister;
    private Integer maxResults;
    // Paging fields
    private Integer limit;
    private String offset;

    /**
     * Full filter constructor with no paging: limit and offset stay null, while searchType,
     * initRegister and maxResults get their fixed values "NORMAL", 0 and 100.
     */
    public ElasticSearchJsonOperation(
            ToolBox toolBox,
            String text,
            String contracts,
            Double minimumAmount,
            Double maximumAmount,
            Date fromDate,
            Date toDate,
            String categories,
            String subcategories,
            String orderField,
            String orderType,
            boolean includeEarnings,
            boolean includeExpenses) {

        // Base constructor
        super(toolBox);

        // Fields
        this.text = text;
        this.contracts = contracts;
        this.minimumAmount = minimumAmount;
        this.maximumAmount = maximumAmount;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.categories = categories;
        this.subcategories = subcategories;
        this.orderField = orderField;
        this.orderType = orderType;
        this.includeEarnings = includeEarnings;
        this.includeExpenses = includeExpenses;
        this.searchType = "NORMAL";
        this.initRegister = 0;
        this.maxResults = 100;
    }

    /**
     * Paging constructor: delegates every filter to the constructor above, then adds limit and
     * offset.
     */
    public ElasticSearchJsonOperation(
            ToolBox toolBox,
            String text,
            String contracts,
            Double minimumAmount,
            Double maximumAmount,
            Date fromDate,
            Date toDate,
            String categories,
            String subcategories,
            String orderField,
            String orderType,
            boolean includeEarnings,
            boolean includeExpenses,
            Integer limit,
            String offset) {

        this(
                toolBox,
                text,
                contracts,
                minimumAmount,
                maximumAmount,
                fromDate,
                toDate,
                categories,
                subcategories,
                orderField,
                orderType,
                includeEarnings,
                includeExpenses);

        // Paging
        this.limit = limit;
        this.offset = offset;
        this.searchType = "NORMAL";
        this.initRegister = 0;
        this.maxResults = 100;
    }

    /**
     * Copies every filter of the previous operation, including its limit, and uses its response
     * offset as the new offset. Returns null when previousOperation is null.
     */
    public static ElasticSearchJsonOperation newInstanceForNextPaggedOperation(
            ToolBox toolBox,
            ElasticSearchJsonOperation previousOperation) {

        // Stays null when there is no previous operation. Example: a previous page sent with limit
        // 20 whose response offset was "abc" yields an operation with the same filters, limit 20
        // and offset "abc". If the previous response carried no offset, or never arrived, the new
        // offset is whatever optString returned, or null.
        ElasticSearchJsonOperation res = null;

        if (previousOperation != null) {
            res = new ElasticSearchJsonOperation(
                    toolBox,
                    previousOperation.text,
                    previousOperation.contracts,
                    previousOperation.minimumAmount,
                    previousOperation.maximumAmount,
                    previousOperation.fromDate,
                    previousOperation.toDate,
                    previousOperation.categories,
                    previousOperation.subcategories,
                    previousOperation.orderField,
                    previousOperation.orderType,
                    previousOperation.includeEarnings,
                    previousOperation.includeExpenses,
                    previousOperation.limit,
                    previousOperation.responseOffset);
        }

        return res;
    }

    /**
     * Short constructor: only text, contracts and the two include flags are set; amounts, dates,
     * categories, ordering, paging and the search-paging fields all stay null.
     */
    public ElasticSearchJsonOperation(ToolBox toolBox,
                                      String text,
                                      String contracts,
                                      boolean includeEarnings,
                                      boolean includeExpenses) {

        // Base constructor
        super(toolBox);

        // Fields
        this.text = text;
        this.contracts = contracts;
        this.includeEarnings = includeEarnings;
        this.includeExpenses = includeExpenses;
    }

    @Override
    public String getProcess() {
        // Process name taken from the search string resource.
        return getString(R.string.search);
    }

    // Protected methods
    @Override
    public void setup() {
        // The parent's setup runs first, then method, URL and request are set in that order; a
        // constructor must already have set the filters because setupURL reads them.
        super.setup();

        // Save notification id
        this.notificationToPost = OPERATION_ID;

        // Set the method
        setupMethod();

        // Set the URL
        setupURL();

        // Set the request
        setupRequest();
    }

    // Private methods
    private void setupMethod() {
        this.method = 1;
    }

    private void setupURL() {
        StringBuilder stringBuilder = new StringBuilder();

        // Setup the base URL
        String baseUrl = setupBaseUrl(40);
        // The base URL comes from the parent helper; parameters are appended after it.
        stringBuilder.append(baseUrl);

        // Setup parameters
        String parameters = setupRequestParameters();
        // '?' is appended only when the generator produced a non-empty string, so with no
        // parameters the URL is the base URL alone.
        if (!TextUtils.isEmpty(parameters)) {
            stringBuilder.append('?').append(parameters);
        }


        // Setup the URL
        url = stringBuilder.toString();
        // The logged URL includes the full query string, filters included.
        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {

        // URL and parameters are sent in the URL itself
        request = new XmlHttpClient.RequestInformation(null, null);
    }

    /**
     * Clears the shared list, adds each filter in a fixed order and turns the list into one query
     * string while still holding the lock. The fourth argument is true only for contracts, the two
     * include flags, searchType, initRegister and maxResults.
     */
    private String setupRequestParameters() {

        synchronized (PARAMETERS_GENERATOR) {

            // Required because the list is static and still holds the previous operation's
            // parameters.
            PARAMETERS_GENERATOR.clear();

            addString(PARAMETERS_GENERATOR, "text", text, false);
            addString(PARAMETERS_GENERATOR, "contracts", contracts, true);

            addDate(PARAMETERS_GENERATOR, "fromDate", fromDate, false);
            addDate(PARAMETERS_GENERATOR, "toDate", toDate, false);

            addDouble(PARAMETERS_GENERATOR, "minimumAmount", minimumAmount, false);
            addDouble(PARAMETERS_GENERATOR, "maximumAmount", maximumAmount, false);

            // Both include flags are passed with this same true value.
            boolean encodeValue = true;
            addBoolean(PARAMETERS_GENERATOR, "includeExpenses", includeExpenses, encodeValue);
            addBoolean(PARAMETERS_GENERATOR, "includeEarnings", includeEarnings, encodeValue);

            addString(PARAMETERS_GENERATOR, "orderField", orderField, false);
            addString(PARAMETERS_GENERATOR, "orderType", orderType, false);

            addString(PARAMETERS_GENERATOR, "categories", categories, false);
            addString(PARAMETERS_GENERATOR, "subcategories", subcategories, false);

            // Paging
            addInteger(PARAMETERS_GENERATOR, "limit", limit, false);
            addString(PARAMETERS_GENERATOR, "offset", offset, false);

            // Search paging
            addString(PARAMETERS_GENERATOR, "searchType", searchType, true);
            addInteger(PARAMETERS_GENERATOR, "initRegister", initRegister, true);
            addInteger(PARAMETERS_GENERATOR, "maxResults", maxResults, true);

            // Generated inside the lock so no other thread can clear the list before it is read.
            String parameters = XmlHttpClient.ParametersRequestInformation.generateParameterList(PARAMETERS_GENERATOR);

            return parameters;
        }
    }

    @Override
    protected void processResponse()
            throws JSONException {
        // The parent's processing runs first; rootObject is read only afterwards.
        super.processResponse();

        // Process the response
        if (this.rootObject != null) {

            // Get the object
            JSONObject output = null;

            // With the flag on, the nested "searchResponse" object is used. If the flag is off or
            // that key is missing, the root object itself is parsed, so both response shapes are
            // accepted.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                output = this.rootObject.optJSONObject("searchResponse");
            }

            if (output == null) {
                output = this.rootObject;
            }

            if (output != null) {
                processResult(output);

                // Process
                this.areThereMoreMovements = JSONParser.optBoolean(output, "thereAreMoreMovements", false);
                this.responseOffset = JSONParser.optString(output, "offset");
                JSONArray movements = output.optJSONArray("movements");
                // A missing array gives a null list, while an empty array gives an empty list.
                this.movementList = movementListFromJSON(movements);
            }
        }
    }

    /**
     * Builds one BankAccountMovement per JSON object in the array, reading each field by key
     * through JSONParser. Returns null for a null array and an empty list for an empty one.
     */
    private BankAccountMovementList movementListFromJSON(JSONArray movements) {

        BankAccountMovementList items;

        if (movements != null) {
            items = new BankAccountMovementList();
            // Read once, so every movement in the response gets now + i. Example: three entries
            // give now, now + 1 and now + 2. i also counts skipped entries, so the values can have
            // gaps.
            long now = System.currentTimeMillis();
            for (int i = 0, l = movements.length(); i < l; i++) {
                JSONObject current = movements.optJSONObject(i);
                // Entries that are not JSON objects are skipped without an error.
                if (current != null) {
                    BankAccountMovement movement = new BankAccountMovement(
                            JSONParser.optString(current, "contract"),
                            JSONParser.optString(current, "id"),
                            BankAccountMovement.bankAccountMovementFamilyForFamilyCode(JSONParser.optString(current, "familyCode")),
                            BankAccountMovement.bankAccountMovementTypeForTypeCode(JSONParser.optString(current, "typeCode")),
                            JSONParser.optString(current, "typeDescription"),
                            JSONParser.optString(current, "conceptCode"),
                            JSONParser.optString(current, "conceptDescription"),
                            JSONParser.optString(current, "description"),
                            JSONParser.optDate(current, "operationDate"),
                            JSONParser.optDate(current, "valueDate"),
                            JSONParser.optString(current, "currency"),
                            JSONParser.optString(current, "originalCurrency"),
                            JSONParser.optDouble(current, "amount"),
                            JSONParser.optDouble(current, "originalAmount"),
                            JSONParser.optDouble(current, "accountBalanceBeforeMovement"),
                            JSONParser.optDouble(current, "accountBalanceAfterMovement"),
                            JSONParser.optBoolean(current, "isRetained", false),
                            JSONParser.optBoolean(current, "hasDetail", false),
                            JSONParser.optBoolean(current, "hasExtract", false),
                            JSONParser.optString(current, "extractCardDate"),
                            JSONParser.optString(current, "extractCardId"),
                            now + i);
                    items.addMovement(movement);
                }
            }
        } else {
            items = null;
        }

        return items;
    }

    /**
     * Null before a response is processed or when the response had no movements array.
     */
    public BankAccountMovementList getMovementList() {
        return movementList;
    }

    /**
     * False until a response says otherwise.
     */
    public boolean areThereMoreMovements() {
        return areThereMoreMovements;
    }

    /**
     * Pass this operation to newInstanceForNextPaggedOperation rather than reading this value
     * directly to request the next page.
     */
    public String getResponseOffset() {
        return responseOffset;
    }
}
