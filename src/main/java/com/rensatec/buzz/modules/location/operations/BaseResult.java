/*
 * Base for the location operations. It is an XmlHttpOperation that keeps the parsed ResultNode in
 * a field that subclasses fill. Its nested BaseRequest wraps a parameter string that is already
 * built as request information.
 */
package com.rensatec.buzz.modules.location.operations;

import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;

/**
 * BaseResult.
 */
public class BaseResult extends  XmlHttpOperation {

    protected ResultNode result;

    /**
     * @return the result
     */
    public ResultNode getResultNode() {
        return result;
    }

    /**
     * BaseRequest.
     */
    public static class BaseRequest extends XmlHttpClient.ParametersRequestInformation {

        /**
         * Constructor.
         */
        public BaseRequest(final String parameters) {
            super(parameters);
        }
    }
}
