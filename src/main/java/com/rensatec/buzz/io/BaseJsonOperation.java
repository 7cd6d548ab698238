/*
 * Base for JSON requests. Subclasses pick a URL through setupBaseUrl or setupCsapiBaseUrl, call
 * setup() to reset the request state and build the header map, and fill request bodies with the
 * null-aware put and add helpers. Credentials collected by the add*Security methods reach the
 * headers when setupHeaders runs, and reach the JSON body through appendSecurity. On reply,
 * processResponse(Object) stores the parsed root and calls the no-argument hook that subclasses
 * override. processResult or processCsapiResult turn the "result" object into a Result, which
 * getResult and getErrorMessage expose.
 */
package com.rensatec.buzz.io;

import android.text.TextUtils;

import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.ResultError;
import com.rensatec.buzz.model.Security;
import com.cybenor.blocks.xhclient.JsonHttpOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase operaciones JSON.
 *
 */
public abstract class BaseJsonOperation extends JsonHttpOperation implements BaseOperation {

    protected ToolBox toolbox;
    protected String url;
    /**
     * -1 matches none of the switch cases in setupHeaders, so no method header is sent until
     * setBbvaMethod picks a value from 1 to 4.
     */
    private int bbvaMethod = -1;
    protected String path;
    protected XmlHttpClient.RequestInformation request;
    protected int method;
    protected boolean clearCookies;
    protected HashMap<String,String> headers;
    /**
     * Filled by processResponse(Object), depending on whether the reply parsed as an object or as
     * an array.
     */
    protected JSONObject rootObject;
    protected JSONArray rootArray;
    /**
     * Null until a result object is parsed; reset by setup() and by the base processResponse()
     * hook.
     */
    protected Result result;
    protected boolean cacheable;
    protected boolean useCachedContentsOnFailure;
    protected boolean mustBeLoggedIn;
    /**
     * Rebuilt by setSecurity on each add*Security call, and read by setupHeaders and
     * appendSecurity.
     */
    protected Security security;

    /**
     * Defaults are no login requirement and no caching, either for normal use or as a fallback
     * when a request fails.
     */
    public BaseJsonOperation(ToolBox toolbox) {
        this.toolbox = toolbox;
        mustBeLoggedIn = false;
        cacheable = false;
        useCachedContentsOnFailure = false;
    }

    /**
     * Obtiene la referencia al conjunto de herramientas de la aplicación. Puede
     * ser útil para recuperar cadenas de texto.
     *
     * @return Una referencia al conjunto de herramientas de la aplicación.
     */
    protected ToolBox getToolbox() {
        return toolbox;
    }

    protected Session getSession() {
        // Returns null when no toolbox was given instead of failing.
        return toolbox != null ? toolbox.getSession() : null;
    }

    public boolean mustBeLoggedIn() {
        return mustBeLoggedIn;
    }

    /**
     * Resets per-request state and builds a new header map, so headers from a previous run do not
     * carry over. setupHeaders must come last because it writes into the new map.
     */
    @Override
    public void setup() {
        // Tipo de la petición por defecto
        method = 2;
        // Borrar las cookies
        clearCookies = false;
        // Cabeceras de la petición
        headers = new HashMap<String, String>();
        // Inicializar el resultado
        result = null;
        setupHeaders();
    }

    /**
     * Resolves the path for the process code, stores it in path and returns the full URL. The url
     * field is not touched here, so the caller must assign it.
     */
    protected String setupBaseUrl(int operationProcess) {
        String url;
        String path = Updater.getOperationPath(operationProcess);
        url = Updater.getOperationUrl(path);
        this.path = path;
        return url;
    }

    /**
     * Same steps as setupBaseUrl, but uses the csapi path and URL lookups.
     */
    protected String setupCsapiBaseUrl(int operationProcess) {
        String url;
        String path = Updater.getCsapiOperationPath(operationProcess);
        url = Updater.getCsapiOperationUrl(path);
        this.path = path;
        return url;
    }

    protected void setupHeaders() {
        // Indicar la codificación de la respuesta
        headers.put("Accept", "application/json");
        headers.put("Accept-Charset", "UTF-8");

        // The method header is chosen from bbvaMethod: 1 gives GET, 2 POST, 3 PUT and 4 DELETE.
        // Any other value, including the initial -1, adds no header.
        switch(bbvaMethod) {
            case 1:
                headers.put("BBVA-Method", "GET");
                break;
            case 2:
                headers.put("BBVA-Method", "POST");
                break;
            case 3:
                headers.put("BBVA-Method", "PUT");
                break;
            case 4:
                headers.put("BBVA-Method", "DELETE");
                break;
        }

        // Security values reach the headers only at this point, so credentials added after setup()
        // are not in the headers unless setup() runs again. Each of the three values is sent only
        // when it is non-null.
        if(security != null) {
            String accessPasswordToken = security.getAccessPassword();
            if(accessPasswordToken != null) {
                headers.put("BBVA-Access-Password", accessPasswordToken);
            }

            String operationToken = security.getTransactionPassword();
            if(operationToken != null) {
                headers.put("BBVA-Transaction-Password", operationToken);
            }

            String otp = security.getOTP();
            if(otp != null) {
                headers.put("BBVA-OTP", otp);
            }
        }
    }

    /**
     * Writes into headers directly, so setup() must already have created the map. It also stores
     * the value, so a later setup() writes the same header again.
     */
    protected void setBbvaMethod(int bbvaMethod) {
        this.bbvaMethod = bbvaMethod;

        switch(bbvaMethod) {
            case 1:
                headers.put("BBVA-Method", "GET");
                break;
            case 2:
                headers.put("BBVA-Method", "POST");
                break;
            case 3:
                headers.put("BBVA-Method", "PUT");
                break;
            case 4:
                headers.put("BBVA-Method", "DELETE");
                break;
        }
    }

    /**
     * Returns null when there is no toolbox or no application instead of throwing.
     */
    protected String getString(int resId) {
        String result = null;

        if(toolbox != null) {
            BuzzApplication application = toolbox.getApplication();
            if(application != null) {
                result = application.getString(resId);
            }
        }

        return result;
    }

    /**
     * Replaces the whole Security object rather than changing the current one.
     */
    private void setSecurity(String accessPassword,
                             String transactionPassword,
                             String otp) {
        this.security = new Security(accessPassword,
                transactionPassword,
                otp);
    }

    /**
     * Keeps the other two credentials of the current Security, if there is one, so the three add
     * calls can come in any order and add up. Calling the same one again replaces only that value.
     * Example: addOtpSecurity followed by addAccessPasswordSecurity yields a Security holding
     * both.
     */
    @Override
    public void addAccessPasswordSecurity(String accessPassword) {
        String transactionPassword = (security != null) ? security.getTransactionPassword() : null;
        String otp = (security != null) ? security.getOTP() : null;
        setSecurity(accessPassword,
                transactionPassword,
                otp);
    }

    @Override
    public void addTransactionPasswordSecurity(String transactionPassword) {
        String accessPassword = (security != null) ? security.getAccessPassword() : null;
        String otp = (security != null) ? security.getOTP() : null;
        setSecurity(accessPassword,
                transactionPassword,
                otp);
    }

    @Override
    public void addOtpSecurity(String otp) {
        String accessPassword = (security != null) ? security.getAccessPassword() : null;
        String transactionPassword = (security != null) ? security.getTransactionPassword() : null;
        setSecurity(accessPassword,
                transactionPassword,
                otp);
    }

    /**
     * Removing the key first matters when security is null: the body then ends with no security
     * key at all, rather than one left from an earlier call.
     */
    protected void appendSecurity(JSONObject rootObject) throws JSONException {
        if(rootObject.has("security")) {
            rootObject.remove("security");
        }

        if(security != null) {
            JSONObject statusObject = new JSONObject();
            String value = security.getAccessPassword();
            if(value != null) {
                JSONParser.putString(statusObject, "accessPassword", value);
            }
            value = security.getTransactionPassword();
            if(value != null) {
                JSONParser.putString(statusObject, "transactionPassword", value);
            }
            value = security.getOTP();
            if(value != null) {
                // The OTP is upper-cased with the shared comparison locale before it is sent, so
                // any lowercase letters go out as capitals.
                value = value.toUpperCase(Tools.getStringCaseComparisonLocale());
                JSONParser.putString(statusObject, "otp", value);
            }
            rootObject.put("security", statusObject);
        }
    }

    /**
     * Entry point for the parsed body. An object goes to rootObject, an array goes to rootArray
     * and anything else goes to neither; then the no-argument hook runs.
     */
    @Override
    public void processResponse(Object response) throws JSONException {
        if(response instanceof JSONObject) {
            this.rootObject = (JSONObject)response;
        } else if(response instanceof JSONArray) {
            this.rootArray = (JSONArray)response;
        }
        processResponse();
    }

    /**
     * The base hook only clears result. Subclasses override it to read rootObject or rootArray.
     */
    protected void processResponse() throws JSONException {
        result = null;
    }

    /**
     * Procesa el código de respuesta.
     *
     * @param rootObject Objeto raíz (JSONObject) de la respuesta del servidor.
     */
    protected void processResult(JSONObject rootObject) {
        // Resultado de la operación
        JSONObject resultObject = rootObject != null ? rootObject.optJSONObject("result") : null;
        // A null root or a missing "result" leaves result as it was, because resultCodeFromJSON
        // does nothing on null.
        resultCodeFromJSON(resultObject);
    }

    private void resultCodeFromJSON(JSONObject resultObject) {
        if(resultObject != null) {
            Result.ResultCode resultCode = Result.resultCodeForString(JSONParser.optString(resultObject, "code"));
            String subject = JSONParser.optString(resultObject, "subject");
            String description = JSONParser.optString(resultObject, "description");
            Integer severityLevel = JSONParser.optInteger(resultObject, "severityLevel");
            Integer timeBeforeHiding = JSONParser.optInteger(resultObject, "timeBeforeHiding");

            // WARNING, ERROR and HIDDEN_ERROR set the inherited hasError flag. Other codes leave
            // the flag as it was, so this method never clears it.
            switch(resultCode) {
                case WARNING:
                case ERROR:
                case HIDDEN_ERROR:
                    this.hasError = true;
                    break;
            }

            ArrayList<ResultError> errors = null;
            // An absent "errors" key leaves the list null rather than empty. Entries that are not
            // objects are skipped, so an array holding an object, the number 5 and another object
            // gives two ResultError items.
            JSONArray errorsArray = resultObject.optJSONArray("errors");
            if (errorsArray != null) {
                errors = new ArrayList<ResultError>();
                int count = errorsArray.length();
                JSONObject errorObject;
                for (int i = 0; i < count; i++) {
                    errorObject = errorsArray.optJSONObject(i);
                    if (errorObject != null) {
                        ResultError resultError = new ResultError(JSONParser.optString(errorObject, "code"),
                                JSONParser.optString(errorObject, "description"));
                        errors.add(resultError);
                    }
                }
            }
            // Built from whatever subject, description, severityLevel and timeBeforeHiding the opt
            // lookups found in the result object.
            result = new Result(resultCode, errors, subject, description, severityLevel, timeBeforeHiding);
        }
    }

    /**
     * Unlike processResult, rootObject is read without a null check, so callers must pass a parsed
     * object.
     */
    protected void processCsapiResult(JSONObject rootObject) {
        JSONObject resultObject = rootObject.optJSONObject("result");
        csapiResultCodeFromJSON(resultObject);
    }

    private void csapiResultCodeFromJSON(JSONObject resultObject) {
        if(resultObject != null) {
            String message = JSONParser.optString(resultObject, "message");

            // This format always yields an OK code carrying only the message, and it never sets
            // hasError.
            result = new Result(Result.ResultCode.OK, null, null, message);
        }
    }

    public Result getResult() {
        return result;
    }

    /**
     * Returns the result's description only for WARNING, ERROR or HIDDEN_ERROR. It returns null
     * for any other code or when no result was parsed.
     */
    public String getErrorMessage() {
        String errorMessage = null;

        if(result != null) {
            Result.ResultCode code = result.getCode();

            if(code == Result.ResultCode.WARNING
                    || code == Result.ResultCode.ERROR
                    || code == Result.ResultCode.HIDDEN_ERROR) {
                errorMessage = result.getDescription();
            }
        }

        return errorMessage;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    @Override
    public boolean useCachedContentsOnFailure() {
        return useCachedContentsOnFailure;
    }

    @Override
    public XmlHttpClient.RequestInformation getRequest() {
        return request;
    }

    public int getMethod() {
        return method;
    }

    public int getBbvaMethod() {
        return bbvaMethod;
    }

    public boolean getClearCookies() {
        return clearCookies;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    //
    // utils
    //

    public static void putString(JSONObject object, String key, String value, boolean includeIfNull) throws JSONException {
        // A null object or key is ignored silently. Unlike the other put helpers, an empty string
        // counts as absent: putString(obj, "a", "", false) writes nothing, while passing
        // includeIfNull as true writes it.
        if(object != null && key != null) {
            if(includeIfNull || !TextUtils.isEmpty(value)) {
                JSONParser.putString(object, key, value);
            }
        }
    }

    /**
     * The typed put helpers from here on skip only null values. With includeIfNull set to true,
     * the null is passed through to JSONParser.
     */
    public static void putBoolean(JSONObject object, String key, Boolean value, boolean includeIfNull) throws JSONException {
        if(object != null && key != null) {
            if(includeIfNull || value != null) {
                JSONParser.putBoolean(object, key, value);
            }
        }
    }

    public static void putInteger(JSONObject object, String key, Integer value, boolean includeIfNull) throws JSONException {
        if(object != null && key != null) {
            if(includeIfNull || value != null) {
                JSONParser.putInteger(object, key, value);
            }
        }
    }

    public static void putDouble(JSONObject object, String key, Double value, boolean includeIfNull) throws JSONException {
        if(object != null && key != null) {
            if(includeIfNull || value != null) {
                JSONParser.putDouble(object, key, value);
            }
        }
    }

    public static void putDate(JSONObject object, String key, Date value, boolean includeIfNull) throws JSONException {
        if(object != null && key != null) {
            if(includeIfNull || value != null) {
                JSONParser.putDate(object, key, value);
            }
        }
    }

    public static void putISODate(JSONObject object, String key, Date value, boolean includeIfNull) throws JSONException {
        if(object != null && key != null) {
            if(includeIfNull || value != null) {
                JSONParser.putISODate(object, key, value);
            }
        }
    }

    public static void putObject(JSONObject object, String key, JSONObject value, boolean includeIfNull) throws JSONException {
        if(object != null && key != null) {
            if(includeIfNull || value != null) {
                JSONParser.putObject(object, key, value);
            }
        }
    }

    public static void putArray(JSONObject object, String key, ArrayList<String> value, boolean includeIfNull) throws JSONException {
        if(object != null && key != null) {
            if(includeIfNull || value != null) {
                JSONParser.putArray(object, key, value);
            }
        }
    }

    /**
     * Form-parameter counterparts of the put helpers. Like putString, addString skips empty
     * strings as well as null.
     */
    public static void addString(XmlHttpClient.ParametersRequestInformation.ParameterList parameters, String key, String value, boolean includeIfNull) {
        if(parameters != null && key != null) {
            if(includeIfNull || !TextUtils.isEmpty(value)) {
                parameters.add(key, value);
            }
        }
    }

    /**
     * Non-null values are turned into text by the matching Tools server formatter. With
     * includeIfNull set, a null is added as a null string value.
     */
    public static void addBoolean(XmlHttpClient.ParametersRequestInformation.ParameterList parameters, String key, Boolean value, boolean includeIfNull) {
        if(parameters != null && key != null) {
            boolean isNull = value == null;
            if(includeIfNull || !isNull) {
                String stringValue = (isNull) ? null : Tools.formatBooleanForServer(value);
                parameters.add(key, stringValue);
            }
        }
    }

    public static void addInteger(XmlHttpClient.ParametersRequestInformation.ParameterList parameters, String key, Integer value, boolean includeIfNull) {
        if(parameters != null && key != null) {
            boolean isNull = value == null;
            if(includeIfNull || !isNull) {
                String stringValue = (isNull) ? null : Tools.formatIntegerForServer(value);
                parameters.add(key, stringValue);
            }
        }
    }

    public static void addDouble(XmlHttpClient.ParametersRequestInformation.ParameterList parameters, String key, Double value, boolean includeIfNull) {
        if(parameters != null && key != null) {
            boolean isNull = value == null;
            if(includeIfNull || !isNull) {
                String stringValue = (isNull) ? null : Tools.formatDoubleForServer(value);
                parameters.add(key, stringValue);
            }
        }
    }

    public static void addDate(XmlHttpClient.ParametersRequestInformation.ParameterList parameters, String key, Date value, boolean includeIfNull) {
        if(parameters != null && key != null) {
            boolean isNull = value == null;
            if(includeIfNull || !isNull) {
                String stringValue = (isNull) ? null : Tools.formatDateForServer(value);
                parameters.add(key, stringValue);
            }
        }
    }

    /**
     * Process identifier that each concrete operation supplies.
     */
    public abstract String getProcess();
}
