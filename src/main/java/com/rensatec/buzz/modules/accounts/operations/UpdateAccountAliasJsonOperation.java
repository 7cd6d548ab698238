package com.rensatec.buzz.modules.accounts.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.JsonHttpOperation;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operacion para actualizar el alias de una cuenta.
 * <p/>
 * El id de la cuenta se envia por parametro de URI. El parametro
 * alias va contenido en la raiz del objeto JSON.
 */
public class UpdateAccountAliasJsonOperation extends BaseLoggedJsonOperation {

    @SuppressWarnings("unused")
    private static final String TAG = "UpdateAccountAliasJsonOperation";

    /**
     * Also posted as the notification name in setup(), so observers must match this exact string.
     */
    public static String OPERATION_ID = "BBVA.Buzz.UpdateAccountAliasJsonOperation";

    private String accountId;
    private String alias;
    private String name;

    /**
     * Constructor.
     *
     * @param toolbox   El toolbox.
     * @param accountId Id. de la cuenta (parametro de URI).
     * @param alias     El alias a establecer.
     */
    public UpdateAccountAliasJsonOperation(ToolBox toolbox, String accountId, String alias) {
        super(toolbox);

        this.accountId = accountId;
        this.alias = alias;
    }

    @Override
    public String getProcess() {
        return getString(R.string.account_detail);
    }

    // <editor-fold defaultstate="collapsed" desc="Setup methods">
    @Override
    public void setup() {
        super.setup();

        // Listeners waiting for this operation are notified under OPERATION_ID.
        notificationToPost = OPERATION_ID;

        // Establecer metodo.
        setupMethod();

        // Establecer URL destino.
        setupURL();

        // Establecer objeto de solicitud.
        setupRequest();
    }

    /**
     * Establecer metodo de invocacion.
     */
    private void setupMethod() {
        method = 3;
    }

    /**
     * Establecer URL.
     */
    private void setupURL() {
        String targetURL = setupBaseUrl(48);

        // Sustituir en URI el parametro de id. de cuenta.
        url = Updater.replaceUrlToken(targetURL, "{accountId}", accountId);

        Tools.logLine(TAG, "Target URL: " + url);
    }

    /**
     * Establecer objeto de solicitud.
     */
    private void setupRequest() {
        try {
            JSONObject rootObject = new JSONObject();

            JSONObject jso_source = null;
            // With the flag on, the body is {"updateAccountAliasRequest":{"alias":...}}; with it
            // off, it is {"alias":...} at the top level.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                jso_source = new JSONObject();
                rootObject.put(Fields.UpdateAccountAliasRequest.ROOT, jso_source);

            } else {
                jso_source = rootObject;
            }

            putString(jso_source, Fields.UpdateAccountAliasRequest.PAR_ALIAS, alias, true);

            String requestBody = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);
            request = new JsonHttpOperation.JsonRequestInformation(requestBody);

        } catch (JSONException e) {
            // A JSONException is only logged, and request is not assigned on that path.
            Tools.logThrowable(TAG, e);
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Process methods">
    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            JSONObject jso_source = null;

            // The response wrapper is read only when the flag is on; if it is missing, the
            // top-level object is used instead.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                jso_source = rootObject.optJSONObject(Fields.UpdateAccountAliasResponse.ROOT);
            }

            if (jso_source == null) {
                // Sin objeto de respuesta propio: usar la raiz del objeto JSON.
                jso_source = rootObject;
            }

            // Procesar resultado.
            if (jso_source != null) {
                processResult(jso_source);

                // The name is read after processResult() has handled the same object.
                name = JSONParser.optString(jso_source, Fields.UpdateAccountAliasResponse.NOM);
            }
        }
    }
    // </editor-fold>

    public String getAlias() {
        // Returns the alias that was sent, not a value read from the response.
        return alias;
    }

    public String getName() {
        // Null until processResponse() has run with a non-null rootObject.
        return name;
    }

    private static class Fields {

        public static class UpdateAccountAliasRequest {

            public final static String ROOT = "updateAccountAliasRequest";

            public final static String PAR_ALIAS = "alias";

        }

        public static class UpdateAccountAliasResponse {

            public final static String ROOT = "updateAccountAliasResponse";

            public final static String NOM = "name";
        }
    }

}
