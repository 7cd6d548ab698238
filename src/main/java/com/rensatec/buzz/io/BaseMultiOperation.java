package com.rensatec.buzz.io;

import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.HttpResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.io.responses.MultiResponse;

import java.util.HashMap;

/**
 * An operation whose response may be JSON or XML. There is one handler per format, parsed by
 * jsonOperation or xmlOperation respectively.
 */
public abstract class BaseMultiOperation extends MultiResponse {

    protected ToolBox toolbox;
    protected String url;
    protected String path;
    protected XmlHttpClient.RequestInformation request;
    protected int method;
    protected boolean clearCookies;
    protected HashMap<String,String> headers;
    protected boolean cacheable;
    protected boolean useCachedContentsOnFailure;

    public BaseMultiOperation(ToolBox toolbox, String process, BaseJsonOperation jsonOperation, BaseXmlOperation xmlOperation) {
        super(process, new HttpResponse[] {
                new JSONParserResponse(jsonOperation),
                new DocumentParserResponse(xmlOperation),
        });

        this.toolbox = toolbox;

        cacheable = false;
        useCachedContentsOnFailure = false;
    }

    public abstract String getProcess();

    /**
     * Accept lists JSON and both XML types because either handler may receive the response. Unlike
     * BaseJsonOperation, no BBVA-Method or security headers are added.
     */
    public void setup() {
        // Tipo de la petición por defecto
        method = 2;
        // Borrar las cookies
        clearCookies = false;
        // Cabeceras de la petición
        String accept = "application/json, application/xml, text/xml";
        // The map is rebuilt, so any headers added before setup are lost.
        headers = new HashMap<String, String>();
        headers.put("Accept", accept);
        headers.put("Accept-Charset", "UTF-8");
    }

    /**
     * Stores path as a side effect. The url is only returned, so the caller must assign this.url
     * itself.
     */
    protected String setupBaseUrl(int operationProcess) {
        String url;
        String path = Updater.getOperationPath(operationProcess);
        url = Updater.getOperationUrl(path);
        this.path = path;
        return url;
    }

    /**
     * Obtiene una cadena del archivo de recursos de la aplicación.
     *
     * @param resId Identificador de la cadena de texto.
     * @return La cadena de texto de la aplicación, o null si no hay aplicación disponible.
     */
    protected String getString(int resId) {
        String result = null;

        if(toolbox != null) {
            BuzzApplication application = toolbox.getApplication();
            if(application != null) {
                // Returns null when either the toolbox or its application is missing.
                result = application.getString(resId);
            }
        }

        return result;
    }

    /**
     * Obtiene la dirección del recurso.
     *
     * @return La ubicación del recurso en el servidor.
     */
    public String getPath() {
        return path;
    }

    /**
     * Obtiene la url de la operación.
     *
     * @return Cadena que representa la url de la operación.
     */
    public String getUrl() {
        // url is never assigned in this class, so it stays null unless a subclass sets it.
        return url;
    }

    /**
     * Obtiene el indicador de la operación caché
     *
     * @return true si está indicada la capacidad de caché, false en otro caso.
     */
    public boolean isCacheable() {
        // lo indica en la parametrizacion que se puede guardar los datos en memoria cache
        return cacheable;
    }

    /**
     * Obtiene el indicador para usar el caché de forma local en caso de algún error.
     *
     * @return true si se indica el uso del caché en caso de error, false en otro caso.
     */
    public boolean useCachedContentsOnFailure() {
        return useCachedContentsOnFailure;
    }

    /**
     * Obtiene los parámetros para realizar el request (llamado) a la url.
     *
     * @return Objeto RequestInformation que representa el requerimiento.
     */
    public XmlHttpClient.RequestInformation getRequest() {
        return request;
    }

    /**
     * Obtiene el tipo de llamada al recurso remoto.
     *
     * @return Entero que representa el tipo del llamado a un recurso remoto.
     */
    public int getMethod() {
        return method;
    }

    /**
     * Obtiene el indicador para borrar el caché de cookies.
     *
     * @return true si se debe borrar la caché de cookies, false en otro caso.
     */
    public boolean getClearCookies() {
        return clearCookies;
    }

    /**
     * Obtiene el listado de cabeceras HTTP usadas en el llamado a un recurso remoto.
     *
     * @return Objeto HashMap con la información de las cabeceras HTTP usadas en la
     * llamada de la operación.
     */
    public HashMap<String,String> getHeaders() {
        // Returns the live map, which can be modified, and is null before setup runs.
        return headers;
    }
}
