/*
 * Provides the shared request setup and response handling for operations that send an HTTP request
 * and parse an XML reply. The constructor stores the toolbox and the expected root name, then
 * presets a general error. setup fills in the method, headers and url and runs a certificate
 * pinning check against that url. When parsing ends, endDocument calls processResponse, which
 * turns the root's code and description into errorCode, errorCodeMessage and a Result, and passes
 * successful roots to the subclass's processXmlResponse. The HTTP client reads the request
 * settings back through the getters, and two helpers convert amounts to and from text.
 */
package com.rensatec.buzz.io;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.Result;
import com.rensatec.sl.ar.android.sslpinning.SSLChecker;
import com.rensatec.sl.ar.android.sslpinning.SSLPinning;
import com.rensatec.sl.ar.android.sslpinning.net.HttpsSSLPinningConnection;
import com.rensatec.sl.ar.android.sslpinning.result.CheckResult;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.xml.sax.SAXException;

public abstract class BaseXmlOperation extends XmlHttpOperation implements BaseOperation {

    protected static ElementDescription LOGON_DECLARATION = new ElementDescription("logon");

    protected ToolBox toolbox;
    protected XmlHttpClient.RequestInformation request;
    protected HashMap<String, String> headers;
    /**
     * Both start false in the constructor and are returned unchanged through the overridden
     * getters.
     */
    protected boolean cacheable;
    protected boolean useCachedContentsOnFailure;
    protected int method;
    protected boolean clearCookies;
    protected String url;
    protected String path;
    /**
     * Expected root element name; processResponse treats any other root as a generic failure.
     */
    protected String code;

    protected String errorCode;
    protected String errorCodeMessage;
    protected String descriptionMessage;
    protected Result result;

    /**
     * The constructor ends by presetting the general error, so until a response is processed the
     * operation reports failure with the unavailable-service message. The toolbox and its session
     * must be non-null, because setGeneralError reads them.
     */
    public BaseXmlOperation( ToolBox toolbox, DocumentDescription document, String code ) {

        super(document);
        this.toolbox = toolbox;
        this.cacheable = false;
        this.useCachedContentsOnFailure = false;
        this.code = code;
        setGeneralError();
    }

    public void setup() {

        method = 2;
        clearCookies = false;

        headers = new HashMap<String, String>();
        headers.put("Accept", "application/xml");
        headers.put("Accept-Charset", "UTF-8");

        // setupBaseUrl also stores the resolved path as a side effect.
        url = setupBaseUrl(4);

        // The pinning check opens its own connection to the resolved url, and the finally block
        // disconnects it whether the check passes, fails or throws.
        HttpsURLConnection hurl = null;
        try {
            // Initialize and configure the ssl pining instance
            Context ctx = this.toolbox.getApplication();
            int refConfig = R.raw.scatalogbbvalibproutvebanmo;

            SSLPinning pinning = SSLPinning.getInstance(ctx, refConfig);

            SSLChecker checker = pinning.getChecker();
            URL uri = new URL(url);
            hurl = (HttpsURLConnection) uri.openConnection();

            CheckResult cr = checker.checkEstablished(
                    new HttpsSSLPinningConnection(hurl)
            );
            this.toolbox.getLogger().logLine("sali de ssl pinning:", url);
            if (! cr.isSuccess()) {
                this.toolbox.getApplication().showToast("Error de ssl pinning");
                // A failed check sends nothing: with no url the request fails as an unreachable
                // server's does, and the result is the general error.
                setGeneralError();
                url = null;
            }else{
                this.toolbox.getApplication().showToast("OK el ssl pinning");
            }
        } catch (Exception e) {
            this.toolbox.getLogger().logLine("Error ssl pinning:", e.getMessage());
        } finally {
            if (hurl != null) {
                hurl.disconnect();
            }
        }
    }

    /**
     * Looks up the path for the given service through Updater and keeps it in the path field for
     * getPath. It then returns the full url built from that path.
     */
    protected String setupBaseUrl(int service) {

        String path = Updater.getOperationPath(service);
        String url = Updater.getOperationUrl(path);

        this.path = path;

        return url;
    }

    /**
     * Returns null when there is no toolbox or application, so callers get null text rather than
     * an exception.
     */
    protected String getString(int resourceId) {

        String string = null;

        if(toolbox != null) {
            BuzzApplication application = toolbox.getApplication();
            if(application != null) {
                string = application.getString(resourceId);
            }
        }

        return string;
    }

    public void endDocument() throws SAXException {

        super.endDocument();
        processResponse();
    }

    /**
     * clearError runs first so an earlier error does not carry over. After that, the root name and
     * the "codRespuesta" and "desRespuesta" children decide errorCode, errorCodeMessage and
     * result.
     */
    protected void processResponse() {

        clearError();

        if (rootElement != null) {
            if (code.equals(rootElement.getName())) {
                errorCode = rootElement.getElement("codRespuesta").getText();
                if (errorCode.equals("0")) {
                    descriptionMessage = getSuccessMessage();
                    result = new Result(Result.resultCodeForString("ok"), null, descriptionMessage, null, 6, toolbox.getSession().getConfiguredMinimumMilliseconds());
                    // Only a successful response reaches the subclass parser, and result is
                    // already set to ok when it runs.
                    processXmlResponse(rootElement);
                } else {
                    this.hasError = true;
                    errorCodeMessage = rootElement.getElement("desRespuesta").getText();

                    Result.ResultCode resultCode;
                    // The code "-3" maps to a session-unavailable result; every other non-zero
                    // code maps to a plain error.
                    if(errorCode.equals("-3")) {

                        resultCode = Result.resultCodeForString("server_session_unavailable");
                    } else {

                        resultCode = Result.resultCodeForString("error");
                    }

                    // An all-capitals message becomes sentence case, for example "ACCOUNT LOCKED"
                    // becomes "Account locked".
                    if(Tools.isAllUpperCase(errorCodeMessage)) {

                        errorCodeMessage = errorCodeMessage.toLowerCase();
                        errorCodeMessage = errorCodeMessage.substring(0, 1).toUpperCase() + errorCodeMessage.substring(1);
                    }

                    // An empty description falls back to a fixed resource message and forces the
                    // plain error code, so a "-3" with no text is reported as a plain error.
                    if(TextUtils.isEmpty(errorCodeMessage)) {

                        String message = getString(R.string.cus0100001);
                        resultCode = Result.resultCodeForString("error");
                        result = new Result(resultCode, null, null, message, 6, toolbox.getSession().getConfiguredMinimumMilliseconds());
                    } else {

                        result = new Result(resultCode, null, null, errorCodeMessage, 6, toolbox.getSession().getConfiguredMinimumMilliseconds());
                    }
                }
            } else {

                // A root whose name differs from code is a failure, with an empty errorCode and
                // the generic message.
                this.hasError = true;
                errorCode = "";
                errorCodeMessage = getString(R.string.slod_generic_error);
                result = new Result(Result.resultCodeForString("error"), null, null, errorCodeMessage, 6, toolbox.getSession().getConfiguredMinimumMilliseconds());
            }
        } else {

            // With no root at all, the operation ends up in the same state it had after
            // construction.
            setGeneralError();
        }
    }

    /**
     * Sets the failure state shared by construction, a failed pinning check and a missing root:
     * hasError true, an empty errorCode, the unavailable-service message and an error Result
     * carrying that message.
     */
    protected void setGeneralError() {

        this.hasError = true;
        errorCode = "";
        errorCodeMessage = getString(R.string.temporarily_unavailable_service);
        result = new Result(Result.resultCodeForString("error"), null, null, errorCodeMessage, 6, toolbox.getSession().getConfiguredMinimumMilliseconds());
    }

    protected abstract void processXmlResponse(Element response);

    public String getErrorCode() {

        return errorCode;
    }

    public String getErrorCodeMessage() {

        return errorCodeMessage;
    }

    public String getPath() {

        return path;
    }

    public String getUrl() {

        return url;
    }

    @Override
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

    @Override
    public int getMethod() {

        return method;
    }

    @Override
    public boolean getClearCookies() {

        return clearCookies;
    }

    @Override
    public HashMap<String, String> getHeaders() {

        return headers;
    }

    public abstract String getProcess();

    /**
     * Expects dots as thousands separators and a comma as the decimal mark. For example,
     * "1.234,56" becomes "1234.56" and parses to 1234.56, and "12.50" parses to 1250.0. Null or
     * empty input gives 0.0.
     */
    public Double getDouble(String amount) {

        if(amount == null || amount.equals("")) {

            amount = "0.00";
        }

        // Quito los puntos de miles y reemplazo , por .
        amount = amount.replace(".", "");
        amount = amount.replace(",", ".");

        return Double.parseDouble(amount);
    }

    /**
     * The three security hooks do nothing here, so keys passed to an operation of this class alone
     * are ignored.
     */
    @Override
    public void addAccessPasswordSecurity(String accessKey) {

    }

    @Override
    public void addTransactionPasswordSecurity(String transactionKey) {

    }

    @Override
    public void addOtpSecurity(String otp) {

    }

    @Override
    public byte[] processUnsupportedContent(InputStream input, String contentType, String contentEncoding) throws IOException {

        byte[] content = null;

        // Content of an unsupported type goes to the response parser as "text/xml" with its
        // original encoding. The result is null when there is no response or reading fails, and a
        // failed read also sets hasError.
        DocumentParserResponse response = this.getResponse();

        if (response != null) {

            try {
                content = response.processContent(input, "text/xml", contentEncoding);
            } catch (IOException e) {

                this.hasError = true;
            }
        }

        return content;
    }

    /**
     * Formats with two decimals, rounding, then turns a comma decimal mark into a dot, so 1234.5
     * gives "1234.50" whatever the default locale's decimal mark.
     */
    public String getFormatDot(Double amount) {

        // Reemplazo , por .
        String amountString = String.format("%.2f", amount);
        amountString = amountString.replace(",", ".");

        return amountString;
    }

    @Override
    public Result getResult() {

        return result;
    }

    /**
     * Supplies the description stored on a successful response; a subclass can override it to
     * change that text.
     */
    public String getSuccessMessage() {

        return getString(R.string.operation_success);
    }
}
