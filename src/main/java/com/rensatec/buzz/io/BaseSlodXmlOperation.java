/*
 * Handles replies whose root is a "login-response" element, with the expected child elements
 * declared once in a shared description. When parsing ends, processResponse reads the "cod-resp"
 * child as the error code and, when it is not "0", the "desc" child as the message. Any other root
 * name gives the "_DEFAULT" code and a generic message. The token checks then classify specific
 * codes from that stored state.
 */
package com.rensatec.buzz.io;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import org.xml.sax.SAXException;

public abstract class BaseSlodXmlOperation extends BaseXmlOperation {

    private static final String EAI0000_CODE = "EAI0000";
    private static final String EAI0008_CODE = "EAI0008";
    private static final String EAI0036_CODE = "EAI0036";
    private static final String EAIL0002_CODE = "EAIL0002";
    private static final String EAIL0004_CODE = "EAIL0004";
    private static final String EAIL0005_CODE = "EAIL0005";

    private static final String OTP_ACCESS_STATUS = "askNewPasswordENPP_CAS.jsp";

    /**
     * Lists the child elements accepted under "login-response"; the default constructor passes it
     * to the base together with that root name.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[]{
            new ElementDescription("login-response", new ElementDescription[]{new ElementDescription("estado"),
                    new ElementDescription("cod-resp"), new ElementDescription("desc"),
                    new ElementDescription("tarjeta"), new ElementDescription("cliente"),
                    new ElementDescription("aplica-cord"), new ElementDescription("coordenada-num"),
                    new ElementDescription("coordenada-pos"), new ElementDescription("idsesion-host"),
                    new ElementDescription("idsesion-dist")})});

    private boolean isOtpAccess = false;

    public BaseSlodXmlOperation( ToolBox toolbox ) {

        super(toolbox, RESPONSE_DECLARATION, "login-response");
    }

    /**
     * Lets a subclass parse with its own document description while keeping "login-response" as
     * the expected root code.
     */
    public BaseSlodXmlOperation( ToolBox toolbox, DocumentDescription RESPONSE_DECLARATION) {

        super(toolbox, RESPONSE_DECLARATION, "login-response");
    }

    public void endDocument() throws SAXException {

        super.endDocument();
        processResponse();
    }

    protected void processResponse() {

        // The flag is reset at the start of each pass, before any early return.
        isOtpAccess = false;

        // If an error is already flagged or no root was parsed, errorCode and errorCodeMessage
        // keep their earlier values.
        if (hasError || rootElement == null) {
            return;
        }

        if ("login-response".equals(rootElement.getName())) {
            errorCode = rootElement.getElement("cod-resp").getText();

            // Only the exact text "0" counts as success; for example "EAIL0004" sets hasError and
            // copies "desc" as the message, which isTokenExpiration then reports as true.
            if (!errorCode.equals("0")) {
                hasError = true;
                errorCodeMessage = rootElement.getElement("desc").getText();
            }
        } else {
            hasError = true;
            errorCode = "_DEFAULT";
            errorCodeMessage = getString(R.string.slod_generic_error);
        }
    }

    public boolean isTokenExpiration() {

        boolean tokenExpiration = false;

        // A matching stored code counts only while hasError is set.
        if(hasError && EAIL0004_CODE.equals(errorCode)) {

            tokenExpiration = true;
        }

        return tokenExpiration;
    }

    public boolean isTokenCancellation() {

        boolean tokenCancellation = false;

        // Either of two codes counts as a cancellation, and only while hasError is set.
        if(hasError) {

            if(EAIL0002_CODE.equals(errorCode)) {

                tokenCancellation = true;
            } else if(EAIL0005_CODE.equals(errorCode)) {

                tokenCancellation = true;
            }
        }

        return tokenCancellation;
    }

    public boolean isOtpAccess() {

        return isOtpAccess;
    }
}
