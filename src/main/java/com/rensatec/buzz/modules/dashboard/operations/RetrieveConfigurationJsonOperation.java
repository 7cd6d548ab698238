/*
 * Requests the application configuration as JSON and turns the reply into one Configuration
 * object. setup must run first: it fills the inherited method, url and request fields and names
 * the notification to post. processResponse lets the base class process the reply, then reads each
 * known key of rootObject through a dedicated helper and passes every result to the Configuration
 * constructor. Helpers map a missing key to null and skip array entries that are not JSON objects,
 * so a partial reply still yields a Configuration. loadJSONFromAsset separately reads a bundled
 * JSON file as a string.
 */
package com.rensatec.buzz.modules.dashboard.operations;

import android.content.Context;
import android.content.res.AssetManager;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.model.CardBlockReason;
import com.rensatec.buzz.model.Configuration;
import com.rensatec.buzz.model.DirectDebitReturnReason;
import com.rensatec.buzz.model.IdentificationType;
import com.rensatec.buzz.model.LiteralStringList;
import com.rensatec.buzz.model.ModuleLiteralString;
import com.rensatec.buzz.model.ModuleLiteralStringList;
import com.rensatec.buzz.model.ModuleUrl;
import com.rensatec.buzz.model.ModuleUrlList;
import com.rensatec.buzz.model.OperationLimits;
import com.rensatec.buzz.model.OperationLimitsList;
import com.rensatec.buzz.model.ProductDecimals;
import com.rensatec.buzz.model.ProductDecimalsList;
import com.rensatec.buzz.model.StockMarket;
import com.rensatec.buzz.model.StockMarketList;
import com.rensatec.buzz.model.UrlList;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveConfigurationJsonOperation extends BaseLoggedJsonOperation {
    private static final String TAG = "RetrieveConfigurationJsonOperation";

    /**
     * Assigned to the inherited notificationToPost in setup, so this value identifies the
     * operation to whatever handles that notification.
     */
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveConfigurationJsonOperation";

    /**
     * Base context of the application, taken from the toolbox; only loadJSONFromAsset uses it, to
     * reach the asset manager.
     */
    private Context context;
    // as an output
    private Configuration configuration;

    /**
     * The base class receives the toolbox, and the application context is kept separately for
     * asset access.
     */
    public RetrieveConfigurationJsonOperation(ToolBox toolbox) {
        super(toolbox);

        // Grab the context reference for helper methods
        context = toolbox.getApplication().getBaseContext();
    }

    /**
     * The identifier is resolved through getString on each call, so it follows the active
     * resources rather than a literal.
     */
    @Override
    public String getProcess() {
        // The process ID is stored in the resources
        return this.getString(R.string.global_position);
    }

    @Override
    public void setup() {
        // Base setup runs before this class assigns notificationToPost, method, url and request,
        // so the values below are the last ones written during setup.
        super.setup(); // THIS IS VERY IMPORTANT!

        notificationToPost = OPERATION_ID;

        // Each of these three steps writes one inherited field.
        this.setupMethod();
        this.setupURL();
        this.setupRequest();
    }

    /**
     * The method code is stored in the inherited method field as a plain int.
     */
    private void setupMethod() {
        method = 1;
    }

    private void setupURL() {
        // The target is built by the base URL helper from the argument 1, and the result is logged
        // for tracing.
        url = this.setupBaseUrl(1);
        Tools.logLine(TAG, "Target URL: " + url);
    }

    /**
     * The request information is built with nothing of its own: both of its constructor arguments
     * are null.
     */
    private void setupRequest() {

        request = new XmlHttpClient.RequestInformation(null, null);
    }

    /**
     * Every result starts as null, or false for the boolean, and the Configuration is built after
     * the if block whatever happens. So when rootObject is null, the result is still a
     * Configuration, with every field null and transactionPasswordChangeAvailable false. The base
     * processing runs first, and rootObject itself is then treated as the configuration object,
     * with no inner wrapper read.
     */
    @Override
    public void processResponse() throws JSONException {
        super.processResponse();

        // the "identificationTypes" array
        ArrayList<IdentificationType> identificationTypeList = null;
        // the "accountTransfersComission" string
        String accountTransfersComission = null;
        // the "cardBlockReasons" array
        ArrayList<CardBlockReason> cardBlockReasonList = null;
        // the "directDebitReturnReasons" array
        ArrayList<DirectDebitReturnReason> directDebitReturnReasonList = null;
        // the "operationLimits" array
        OperationLimitsList operationLimitsList = null;
        // the "stockMarkets" array
        StockMarketList stockMarketList = null;
        // the "limitExpirationDateForStockConditions" number
        Integer limitExpirationDateForStockConditions = null;
        // the "texts" array
        LiteralStringList literalStringList = null;
        // the "urls" array
        UrlList urlList = null;
        // The "decimals" array
        ProductDecimalsList productDecimalsList = null;
        // the "bbvaPhoneRequestManager" string
        String bbvaPhoneRequestManager = null;
        // the "bbvaPhoneCustomerCare" string
        String bbvaPhoneCustomerCare = null;
        // the "urlBBVAContigo" string
        String urlBBVAContigo = null;
        // the "note" dictionary
        Configuration.Note note = null;
        // the "associatedFile" dictionary
        Configuration.AssociatedFile associatedFile = null;
        // the "devices" dictionary
        Configuration.Devices devices = null;
        // the "transactionPasswordChangeAvailable" boolean property
        boolean transactionPasswordChangeAvailable = false;
        // the "pin" dictionary
        Configuration.Pin pin = null;

        // If there is a response root object, we continue processing
        if (null != rootObject) {
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
            }

            // The root object itself holds the configuration
            JSONObject configurationObject = rootObject;

            if (null != configurationObject) {
                // Process response result
                processResult(configurationObject);

                // Process the content directly from the JSON object received
                JSONArray identificationTypesArray = configurationObject
                        .optJSONArray("identificationTypes");
                // Array keys go through optJSONArray, which gives null when the key is absent or
                // not an array; the matching helper then returns null for that field.
                identificationTypeList = this
                        .identificationTypeListFromJSON(identificationTypesArray);
                accountTransfersComission = JSONParser.optString(
                        configurationObject, "accountTransfersComission");
                JSONArray cardBlockReasonsArray = configurationObject
                        .optJSONArray("cardBlockReasons");
                cardBlockReasonList = this
                        .cardBlockReasonListFromJSON(cardBlockReasonsArray);
                JSONArray directDebitReturnReasonsArray = configurationObject
                        .optJSONArray("directDebitReturnReasons");
                directDebitReturnReasonList = this
                        .directDebitReturnReasonListFromJSON(directDebitReturnReasonsArray);
                JSONArray operationLimitsArray = configurationObject
                        .optJSONArray("operationLimits");
                operationLimitsList = this
                        .operationLimitsListFromJSON(operationLimitsArray);
                JSONArray stockMarketsArray = configurationObject
                        .optJSONArray("stockMarkets");
                // Stock markets come back as a StockMarketList container rather than a plain
                // ArrayList, like the operation limits above.
                stockMarketList = this.stockMarketListFromJSON(stockMarketsArray);
                limitExpirationDateForStockConditions = JSONParser.optInteger(
                        configurationObject,
                        "limitExpirationDateForStockConditions");
                JSONArray literalStringsArray = configurationObject
                        .optJSONArray("texts");
                literalStringList = this
                        .literalStringListFromJSON(literalStringsArray);
                // urls, like texts, is an array of module groups, each parsed into its own nested
                // list.
                JSONArray urlsArray = configurationObject.optJSONArray("urls");
                urlList = this.urlListFromJSON(urlsArray);
                JSONArray decimalsArray = configurationObject
                        .optJSONArray("decimals");
                productDecimalsList = this
                        .productDecimalsListFromJSON(decimalsArray);
                bbvaPhoneRequestManager = JSONParser.optString(
                        configurationObject, "bbvaPhoneRequestManager");
                bbvaPhoneCustomerCare = JSONParser.optString(configurationObject,
                        "bbvaPhoneCustomerCare");
                urlBBVAContigo = JSONParser.optString(configurationObject,
                        "urlBBVAContigo");
                // Dictionary keys use optJSONObject, so an absent or non-object value gives null,
                // and the matching helper then returns null.
                JSONObject noteObject = configurationObject
                        .optJSONObject("note");
                note = this.noteFromJSON(noteObject);
                JSONObject associatedFileObject = configurationObject
                        .optJSONObject("associatedFile");
                associatedFile = this.associatedFileFromJSON(associatedFileObject);
                JSONObject devicesObject = configurationObject
                        .optJSONObject("devices");
                devices = this.devicesFromJSON(devicesObject);
                // Only this top-level value has an explicit default; when the key is absent the
                // flag stays false.
                transactionPasswordChangeAvailable = JSONParser.optBoolean(
                        configurationObject,
                        "transactionPasswordChangeAvailable", false);
                JSONObject pinObject = configurationObject.optJSONObject("pin");
                pin = this.pinFromJSON(pinObject);
            }
        }

        // Build the configuration object
        configuration = new Configuration(identificationTypeList,
                accountTransfersComission, cardBlockReasonList,
                directDebitReturnReasonList, operationLimitsList,
                stockMarketList, limitExpirationDateForStockConditions,
                literalStringList, urlList, productDecimalsList,
                bbvaPhoneRequestManager, bbvaPhoneCustomerCare, urlBBVAContigo,
                note, associatedFile, devices,
                transactionPasswordChangeAvailable, pin);
    }

    /**
     * Maps the identification types array to IdentificationType objects. A null array gives null,
     * while an empty array gives an empty list, so a missing key and an empty one stay
     * distinguishable. For [{"code":"A","description":"X"}, 3] the result holds one item with code
     * A and requiresId true, because the number entry is skipped and requiresId defaults to true.
     */
    private ArrayList<IdentificationType> identificationTypeListFromJSON(
            JSONArray identificationTypesArray) {
        ArrayList<IdentificationType> identificationTypeArray = null;
        if (null != identificationTypesArray) {
            identificationTypeArray = new ArrayList<IdentificationType>();

            IdentificationType identificationType;
            JSONObject identificationTypeObject;
            int count = identificationTypesArray.length();

            for (int i = 0; i < count; i++) {
                // Get current entry as a JSON object
                identificationTypeObject = identificationTypesArray
                        .optJSONObject(i);

                // Non-object entries are dropped, so the resulting list can be shorter than the
                // JSON array.
                if (null != identificationTypeObject) {
                    // Process an IdentificationType instance
                    identificationType = new IdentificationType(
                            JSONParser.optString(identificationTypeObject,
                                    "code"), JSONParser.optString(
                            identificationTypeObject, "description"),
                            JSONParser.optBoolean(identificationTypeObject,
                                    "requiresId", true));

                    // Add it to the container list
                    identificationTypeArray.add(identificationType);
                }
            }
        }
        return identificationTypeArray;
    }

    /**
     * Same shape as the identification types: a null array gives null, non-object entries are
     * skipped, and each kept entry supplies only its code and description.
     */
    private ArrayList<CardBlockReason> cardBlockReasonListFromJSON(
            JSONArray cardBlockReasonsArray) {
        ArrayList<CardBlockReason> cardBlockReasonArray = null;
        if (null != cardBlockReasonsArray) {
            cardBlockReasonArray = new ArrayList<CardBlockReason>();

            CardBlockReason cardBlockReason;
            JSONObject cardBlockReasonObject;
            int count = cardBlockReasonsArray.length();

            for (int i = 0; i < count; i++) {
                // Get current entry as a JSON object
                cardBlockReasonObject = cardBlockReasonsArray.optJSONObject(i);

                if (null != cardBlockReasonObject) {
                    // Process a CardBlockReason instance
                    cardBlockReason = new CardBlockReason(
                            JSONParser.optString(cardBlockReasonObject, "code"),
                            JSONParser.optString(cardBlockReasonObject,
                                    "description"));

                    // Add it to the container list
                    cardBlockReasonArray.add(cardBlockReason);
                }
            }
        }
        return cardBlockReasonArray;
    }

    /**
     * Built the same way as the card block reasons, from the code and description of each object
     * entry.
     */
    private ArrayList<DirectDebitReturnReason> directDebitReturnReasonListFromJSON(
            JSONArray directDebitReturnReasonsArray) {
        ArrayList<DirectDebitReturnReason> directDebitReturnReasonArray = null;
        if (null != directDebitReturnReasonsArray) {
            directDebitReturnReasonArray = new ArrayList<DirectDebitReturnReason>();

            DirectDebitReturnReason directDebitReturnReason;
            JSONObject directDebitReturnReasonObject;
            int count = directDebitReturnReasonsArray.length();

            for (int i = 0; i < count; i++) {
                // Get current entry as a JSON object
                directDebitReturnReasonObject = directDebitReturnReasonsArray
                        .optJSONObject(i);

                if (null != directDebitReturnReasonObject) {
                    // Process a DirectDebitReturnReason instance
                    directDebitReturnReason = new DirectDebitReturnReason(
                            JSONParser.optString(directDebitReturnReasonObject,
                                    "code"), JSONParser.optString(
                            directDebitReturnReasonObject, "description"));

                    // Add it to the container list
                    directDebitReturnReasonArray.add(directDebitReturnReason);
                }
            }
        }
        return directDebitReturnReasonArray;
    }

    /**
     * Returns an OperationLimitsList rather than a plain list, with entries added through
     * addOperationLimits. The operationName string is first mapped by
     * OperationLimits.operationNameForString, and minValue and maxValue are read as doubles.
     */
    private OperationLimitsList operationLimitsListFromJSON(
            JSONArray operationsLimitsArray) {
        OperationLimitsList operationLimitsArray = null;
        if (null != operationsLimitsArray) {
            operationLimitsArray = new OperationLimitsList();

            OperationLimits operationLimits;
            JSONObject operationLimitsObject;
            int count = operationsLimitsArray.length();

            for (int i = 0; i < count; i++) {
                // Get current entry as a JSON object
                operationLimitsObject = operationsLimitsArray
                        .optJSONObject(i);

                if (null != operationLimitsObject) {
                    // Process an OperationLimits instance
                    operationLimits = new OperationLimits(OperationLimits
                            .operationNameForString(JSONParser
                                    .optString(operationLimitsObject,
                                            "operationName")),
                            JSONParser.optDouble(operationLimitsObject,
                                    "minValue"), JSONParser.optDouble(
                            operationLimitsObject, "maxValue")
                    );

                    // Add it to the container list
                    operationLimitsArray.addOperationLimits(operationLimits);
                }
            }
        }
        return operationLimitsArray;
    }


    /**
     * Each object entry becomes a StockMarket built from its codes array, ric, name, the two order
     * flags inside the transactions dictionary, decimals, and isDefaultMarket, which defaults to
     * false.
     */
    private StockMarketList stockMarketListFromJSON(JSONArray stockMarketsArray) {
        StockMarketList stockMarketArray = null;
        if (null != stockMarketsArray) {
            stockMarketArray = new StockMarketList();

            StockMarket stockMarket;
            JSONObject stockMarketObject;
            int count = stockMarketsArray.length();

            for (int i = 0; i < count; i++) {
                // Get current entry as a JSON object
                stockMarketObject = stockMarketsArray.optJSONObject(i);

                if (null != stockMarketObject) {
                    // Process the codes array
                    ArrayList<String> stockMarketCodes = null;
                    // A missing codes array leaves stockMarketCodes null rather than empty; a
                    // present one keeps only the entries for which optString gives a non-null
                    // value.
                    JSONArray codesArray = stockMarketObject
                            .optJSONArray("codes");
                    if (null != codesArray) {
                        stockMarketCodes = new ArrayList<String>();
                        int codesCount = codesArray.length();
                        String code;

                        for (int j = 0; j < codesCount; j++) {
                            code = JSONParser.optString(codesArray, j);
                            if (null != code) {
                                stockMarketCodes.add(code);
                            }
                        }
                    }

                    // Process the transaction dictionary
                    boolean allowsAtTheMarketOrders = false;
                    // Both order flags stay false unless a transactions dictionary is present, and
                    // inside it each missing flag also defaults to false.
                    boolean allowsConditionalOrders = false;
                    JSONObject transactionsObject = stockMarketObject
                            .optJSONObject("transactions");
                    if (transactionsObject != null) {
                        allowsAtTheMarketOrders = JSONParser
                                .optBoolean(transactionsObject,
                                        "allowsAtTheMarketOrders", false);
                        allowsConditionalOrders = JSONParser
                                .optBoolean(transactionsObject,
                                        "allowsConditionalOrders", false);
                    }

                    // Process a StockMarket instance
                    stockMarket = new StockMarket(stockMarketCodes,
                            JSONParser.optString(stockMarketObject, "ric"),
                            JSONParser.optString(stockMarketObject, "name"),
                            allowsAtTheMarketOrders, allowsConditionalOrders,
                            JSONParser.optInteger(stockMarketObject, "decimals"), JSONParser.optBoolean(stockMarketObject,"isDefaultMarket",false));

                    // Add it to the container list
                    stockMarketArray.addStockMarket(stockMarket);
                }
            }
        }
        return stockMarketArray;
    }



    /**
     * Two-level parse: the texts array holds one object per module, with a module name and a
     * values array, and each values array goes through moduleLiteralStringListFromJSON. Unlike the
     * plain list helpers, a present array always yields a LiteralStringList wrapper, even when
     * every entry is skipped; only a null array yields null.
     */
    private LiteralStringList literalStringListFromJSON(JSONArray literalStringsArray) {

        LiteralStringList literalStringList = null;

        if(null != literalStringsArray)
        {
            //container
            ArrayList<ModuleLiteralStringList> moduleLiteralStringListArray =  new  ArrayList<ModuleLiteralStringList>();

            ModuleLiteralStringList moduleLiteralStringList;
            JSONObject moduleLiteralStringsObject;
            int count = literalStringsArray.length();

            for (int i = 0; i < count; i++)
            {
                // Get current entry as a JSON object
                moduleLiteralStringsObject = literalStringsArray.optJSONObject(i);

                if (null != moduleLiteralStringsObject)
                {

                    // Process a ModuleLiteralStringList instance
                    //key to process the values
                    final  String keyForValues = "values";
                    // A module without a values array still gets an entry, holding the null list
                    // returned by the inner helper.
                    moduleLiteralStringList = new ModuleLiteralStringList(JSONParser.optString(moduleLiteralStringsObject,"module"),
                            moduleLiteralStringListFromJSON(moduleLiteralStringsObject.optJSONArray(keyForValues)));

                    // Add it to the container list
                    moduleLiteralStringListArray.add(moduleLiteralStringList);

                }

            }

            // Instantiate it using the lit of used instances
            literalStringList = new LiteralStringList(moduleLiteralStringListArray);

        }

        return literalStringList;
    }

    /**
     * Inner helper for one module: each object entry gives an id, a type and a text, all read as
     * strings, and a null array yields null.
     */
    private ArrayList<ModuleLiteralString> moduleLiteralStringListFromJSON(JSONArray moduleLiteralStringsArray) {

        //container
        ArrayList<ModuleLiteralString> moduleLiteralStringArray = null;

        if (null != moduleLiteralStringsArray)
        {
            moduleLiteralStringArray =  new  ArrayList<ModuleLiteralString>();

            ModuleLiteralString moduleLiteralString;
            JSONObject moduleLiteralStringObject;
            int count = moduleLiteralStringsArray.length();

            for (int i = 0; i < count; i++)
            {
                // Get current entry as a JSON object
                moduleLiteralStringObject = moduleLiteralStringsArray.optJSONObject(i);

                if (null != moduleLiteralStringObject)
                {
                    // Process a ModuleLiteralString instance
                    moduleLiteralString = new ModuleLiteralString(JSONParser.optString(moduleLiteralStringObject,
                            "id"),JSONParser.optString(moduleLiteralStringObject,
                            "type"),JSONParser.optString(moduleLiteralStringObject,
                            "text"));

                    // Add it to the container list
                    moduleLiteralStringArray.add(moduleLiteralString);

                }

            }
        }

        return moduleLiteralStringArray;

    }

    /**
     * Same two-level structure as the texts: one ModuleUrlList per module object, with its values
     * array parsed by moduleUrlListFromJSON and all results wrapped in a UrlList.
     */
    private UrlList urlListFromJSON(JSONArray urlsArray) {

        UrlList urlList = null;

        if(null != urlsArray)
        {
            //container
            ArrayList<ModuleUrlList> moduleUrlListArray =  new  ArrayList<ModuleUrlList>();

            ModuleUrlList moduleUrlList;
            JSONObject moduleUrlsObject;
            int count = urlsArray.length();

            for (int i = 0; i < count; i++)
            {
                // Get current entry as a JSON object
                moduleUrlsObject = urlsArray.optJSONObject(i);

                if (null != moduleUrlsObject)
                {

                    // Process a ModuleUrlList instance
                    //key to process the values
                    final  String keyForValues = "values";
                    moduleUrlList = new ModuleUrlList(JSONParser.optString(moduleUrlsObject,"module"),
                            moduleUrlListFromJSON(moduleUrlsObject.optJSONArray(keyForValues)));

                    // Add it to the container list
                    moduleUrlListArray.add(moduleUrlList);

                }

            }

            // Instantiate it using the lit of used instances
            urlList = new UrlList(moduleUrlListArray);

        }

        return urlList;

    }

    /**
     * Inner helper for one module of URLs: each object entry gives id, order, title, type and url,
     * all read as strings, plus its position in the JSON array.
     */
    private ArrayList<ModuleUrl> moduleUrlListFromJSON(JSONArray moduleUrlsArray) {

        //container
        ArrayList<ModuleUrl> moduleUrlArray = null;

        if (null != moduleUrlsArray)
        {
            moduleUrlArray =  new  ArrayList<ModuleUrl>();

            ModuleUrl moduleUrl;
            JSONObject moduleUrlObject;
            int count = moduleUrlsArray.length();

            for (int i = 0; i < count; i++)
            {
                // Get current entry as a JSON object
                moduleUrlObject = moduleUrlsArray.optJSONObject(i);

                // The last constructor argument is the loop index i, counted over the whole JSON
                // array including skipped entries. For [obj, 7, obj], the two ModuleUrl items get
                // 0 and 2. This index is separate from the order field, which stays a string.
                if (null != moduleUrlObject)
                {
                    // Process a ModuleUrl instance
                    moduleUrl = new ModuleUrl(JSONParser.optString(moduleUrlObject,
                            "id"),JSONParser.optString(moduleUrlObject,
                            "order"),JSONParser.optString(moduleUrlObject,
                            "title"),JSONParser.optString(moduleUrlObject,
                            "type"),JSONParser.optString(moduleUrlObject,
                            "url"),i);

                    // Add it to the container list
                    moduleUrlArray.add(moduleUrl);

                }

            }
        }

        return moduleUrlArray;

    }
    /**
     * Pairs each object entry's product string with its digits integer. A present array always
     * yields a ProductDecimalsList wrapper, and a null one yields null.
     */
    private ProductDecimalsList productDecimalsListFromJSON(JSONArray decimalsArray) {

        ProductDecimalsList productDecimalsList = null;

        if(null != decimalsArray)
        {
            //container
            ArrayList<ProductDecimals> productDecimalsListArray =  new  ArrayList<ProductDecimals>();

            ProductDecimals productDecimals;
            JSONObject productDecimalsObject;
            int count = decimalsArray.length();

            for (int i = 0; i < count; i++)
            {
                // Get current entry as a JSON object
                productDecimalsObject = decimalsArray.optJSONObject(i);

                if (null != productDecimalsObject)
                {
                    // Process a ProductDecimals instance
                    productDecimals = new ProductDecimals(JSONParser.optString(productDecimalsObject,
                            "product"),JSONParser.optInteger(productDecimalsObject,
                            "digits"));

                    // Add it to the container list
                    productDecimalsListArray.add(productDecimals);

                }

            }

            // Instantiate it using the lit of used instances
            productDecimalsList = new ProductDecimalsList(productDecimalsListArray);

        }

        return productDecimalsList;

    }


    /**
     * Each dictionary helper from here on returns null for a missing dictionary and otherwise
     * builds the nested Configuration type from integer fields; only maxLength is read here.
     */
    private Configuration.Note noteFromJSON(JSONObject noteObject) {

        Configuration.Note note = null;

        if (null != noteObject) {

            // Process the note max length
            note = new Configuration.Note(JSONParser.optInteger(noteObject,
                    "maxLength"));

        }

        return note;
    }

    /**
     * Reads maxSize for the associated file limit, or returns null when the dictionary is absent.
     */
    private Configuration.AssociatedFile associatedFileFromJSON(
            JSONObject associatedFileObject) {

        Configuration.AssociatedFile associatedFile = null;

        if (null != associatedFileObject) {

            // Process the associated file max size
            associatedFile = new Configuration.AssociatedFile(JSONParser.optInteger(
                    associatedFileObject, "maxSize"));

        }

        return associatedFile;
    }

    /**
     * Reads the minimum and then the maximum alias length, passing the two integers to the
     * constructor in that order.
     */
    private Configuration.Devices devicesFromJSON(JSONObject devicesObject) {

        Configuration.Devices devices = null;

        if (null != devicesObject) {

            // Process the device alias length limits
            devices = new Configuration.Devices(JSONParser.optInteger(devicesObject,
                    "aliasMinLength"), JSONParser.optInteger(devicesObject,
                    "aliasMaxLength"));

        }
        return devices;
    }

    /**
     * Reads minLength and then maxLength for the pin limits, in the same order as the devices
     * helper.
     */
    private Configuration.Pin pinFromJSON(JSONObject pinObject) {
        Configuration.Pin pin = null;

        if (null != pinObject) {

            // Process the pin length limits
            pin = new Configuration.Pin(JSONParser.optInteger(pinObject, "minLength"),
                    JSONParser.optInteger(pinObject, "maxLength"));

        }
        return pin;
    }

    // Getters for the Configuration
    public Configuration getConfiguration() {
        // This is null until processResponse has run; afterwards it is a Configuration object,
        // though any of its fields may be null.
        return configuration;
    }

    /**
     * Reads a JSON file bundled in the assets folder and returns its whole content as a UTF-8
     * string, or null when opening or reading it fails.
     */
    public String loadJSONFromAsset() {

        // Instantiate the return value
        String json = null;

        try {
            // First, get an AssetManager from the current context
            AssetManager assetManager = context.getResources().getAssets();

            // Then use the asset manager to open the JSON asset
            InputStream gpInputStream = assetManager
                    .open("json/RetrievePrivateConfigurationVE.json");

            // Allocate a buffer for the required amount of bytes
            int size = gpInputStream.available();
            // The buffer size comes from available(), and a single read call is used to fill it.
            byte[] buffer = new byte[size];

            // Read the stream of bytes
            gpInputStream.read(buffer);

            // Don't forget to close the stream!
            gpInputStream.close();

            // Create the string from the buffer as UTF-8
            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            // Something went wrong: print the stack trace and ignore
            ex.printStackTrace();
            // On IOException the stack trace is printed and null is returned, so callers must
            // handle a null result.
            return null;
        }

        // All done!
        return json;
    }

}
