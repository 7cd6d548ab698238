/*
 * JSON operation that requires login and detects an expired session. When the reply cannot be
 * handled as JSON, processUnsupportedContent hands it to an XML parser driven by the inner
 * operation. If the document's root element is "logon" and no error occurred, the result becomes
 * LOGIN_CREDENTIALS marked as a session expiration; otherwise an IOException reports unsupported
 * contents. The parser and its operation are created once per instance and reused.
 */
package com.rensatec.buzz.io;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class BaseLoggedJsonOperation extends BaseJsonOperation {

    private static DocumentDescription LOGON_RESPONSE_DECLARATION =
            new DocumentDescription(
                    new ElementDescription[] {
                            BaseXmlOperation.LOGON_DECLARATION,
                    }
            );


    private ForcedLogonXmlOperation logonOperation;
    private ForcedLogonXmlResponse logonResponse;

    public BaseLoggedJsonOperation(ToolBox toolbox) {
        super(toolbox);

        // Overrides the base default of false.
        mustBeLoggedIn = true;

        logonOperation = new ForcedLogonXmlOperation(toolbox);
        logonResponse = new ForcedLogonXmlResponse(logonOperation);
    }

    protected void invalidateGlobalPosition() {
        if(toolbox != null) {
            Session session = toolbox.getSession();
            if(session != null) {
                session.setGlobalPositionRefreshNeeded(true);
            }
        }
    }

    @Override
    public byte[] processUnsupportedContent(InputStream content, String encoding, String contentEncoding) throws IOException {
        // The XML pass runs first, and its endDocument sets logonRequired.
        byte[] bytes = logonResponse.processContent(content, encoding, contentEncoding);
        if (logonOperation.logonRequired) {
            result = new Result(Result.ResultCode.LOGIN_CREDENTIALS);
            result.setSessionExpiration();

        } else {

            // Any reply that is not a logon document is reported as an I/O failure.
            throw new IOException("unsupported response contents (" + encoding + ")");

        }

        return bytes;
    }


    private static class ForcedLogonXmlResponse extends DocumentParserResponse {

        public ForcedLogonXmlResponse(DocumentParser documentParser) {
            super(documentParser);
        }

        @Override
        public boolean supportsContentType(String contentType) {
            boolean result = super.supportsContentType(contentType);

            // Also accepts text/html, so a reply labelled as HTML still reaches the XML parser.
            if (!result && contentType != null) {
                if (contentType.startsWith("text/html")) {
                    result = true;
                }
            }

            return result;
        }
    }

    /**
     * Minimal XML operation used only as the parser's handler: it needs no login, uses method 0,
     * has no result, and its credential setters ignore their input.
     */
    private class ForcedLogonXmlOperation extends BaseXmlOperation {

        private boolean logonRequired;

        public ForcedLogonXmlOperation(ToolBox toolbox) {
            super(toolbox, LOGON_RESPONSE_DECLARATION, "");
        }

        @Override
        public int getBbvaMethod() {
            return 0;
        }

        @Override
        public boolean mustBeLoggedIn() {
            return false;
        }

        @Override
        protected void processXmlResponse(Element rootElement) {
            // no hacer nada
        }

        @Override
        public String getProcess() {
            return BaseLoggedJsonOperation.this.getProcess();
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();

            // Checks the root element once the whole document has been parsed.
            processResponse();
        }

        @Override
        protected void processResponse() {
            logonRequired = false;
            // The flag is reset on every document, so an earlier logon reply does not carry over.
            if (!hasError && rootElement != null && "logon".equals(rootElement.getName())) {
                logonRequired = true;
            }
        }

        @Override
        public Result getResult() {
            return null;
        }

        @Override
        public String getSuccessMessage() {
            return getString(R.string.operation_success);
        } // aqui se define el parametro del mensaje exitoso

        @Override
        public void addAccessPasswordSecurity(String accessKey) {
            // No hacer nada
        }

        @Override
        public void addTransactionPasswordSecurity(String operationKey) {
            // No hacer nada
        }

        @Override
        public void addOtpSecurity(String otp) {
            // No hacer nada
        }
    }
}
