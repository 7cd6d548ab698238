package com.rensatec.buzz.modules.personal_area.operations;

import android.text.TextUtils;

import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.ProvincialCardLimits;
import com.rensatec.buzz.model.ProvincialLimitList;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardLimitsXmlOperation;
import com.cybenor.blocks.xhclient.parsing.Element;

import javax.annotation.CheckForNull;

/**
 * Custom to retreive the limits for operations
 */
public class RetrieveManageProvinetLimitsXmlOperation extends RetrieveCardLimitsXmlOperation {

    /**
     * Rebuilt from scratch on every response, so limits from an earlier call never carry over.
     */
    private ProvincialLimitList limitsList;

    /**
     * Costructor with the <code>ToolBox</code>, card id and the channel code
     *
     * @param toolbox     The instance of <code>ToolBox</code>
     * @param cardId      Card id asosciated
     * @param channelCode The channel code
     */
    public RetrieveManageProvinetLimitsXmlOperation(ToolBox toolbox, String cardId, String channelCode) {
        // The card id and channel code go to the parent; channelCode is later copied into every
        // parsed limit.
        super(toolbox, cardId, channelCode);
    }


    /**
     * Overrides the inherited parsing; the parsed result is read through getLimitsList.
     */
    @Override
    protected void processXmlResponse(Element rootElement) {
        // Populate the object
        returnListFromXML(rootElement);
    }

    /**
     * This methos parse the xml and populate the object limits
     *
     * @param response The element with the xml
     */
    @CheckForNull
    private void returnListFromXML(Element response) {
        // Instance the prop list
        this.limitsList = new ProvincialLimitList();
        // if the response is not null
        if (response != null) {
            // Obtain the element count
            final int limitsCount = response.getElementCount("lisOperacionesOP");
            // If the number of element is major to zero
            if (limitsCount > 0) {
                // Foreach elements in the list
                for (int i = 0; i < limitsCount; i++) {
                    // Obtain the element details
                    final Element elementDetails = response.getElement("lisOperacionesOP", i);
                    // If element details is not null
                    if (elementDetails != null) {
                        // Each field is the first occurrence (index 0) of its tag inside the
                        // entry; the null checks below keep the default when a tag is absent.
                        final Element codOperacionCO = elementDetails.getElement("codOperacionCO", 0);
                        final Element desOperacion = elementDetails.getElement("desOperacion", 0);
                        final Element codIndicaDia = elementDetails.getElement("codIndicaDia", 0);
                        final Element codIndicaMes = elementDetails.getElement("codIndicaMes", 0);
                        final Element codClienteDia = elementDetails.getElement("codClienteDia", 0);
                        final Element codClienteMes = elementDetails.getElement("codClienteMes", 0);
                        final Element codClienteTra = elementDetails.getElement("codClienteTra", 0);
                        final Element codMaximoDia = elementDetails.getElement("codMaximoDia", 0);
                        final Element codMaximoMes = elementDetails.getElement("codMaximoMes", 0);
                        final Element codMaximoTra = elementDetails.getElement("codMaximoTra", 0);
                        final Element codMininoDia = elementDetails.getElement("codMininoDia", 0);
                        final Element codMinimoMes = elementDetails.getElement("codMinimoMes", 0);

                        // Defaults used when a tag is absent or its text is empty: empty strings,
                        // false flags and 0.0 amounts, so every entry in lisOperacionesOP still
                        // produces one limits object.
                        String limit = "";
                        String desOperation = "";
                        boolean codIndicaDiacod = false;
                        boolean codIndicaMescod = false;
                        double cod_codClienteDiacod = 0.0;
                        double cod_codClienteMescod = 0.0;
                        double cod_codClienteTracod = 0.0;
                        double cod_codMaximoDiacod = 0.0;
                        double cod_codMaximoMescod = 0.0;
                        double cod_codMaximoTracod = 0.0;
                        double cod_codMininoDiacod = 0.0;
                        double cod_desMinimoMes = 0.0;

                        // If this value is not null
                        if (codOperacionCO != null) {
                            // If the text is not empty
                            if (!TextUtils.isEmpty(codOperacionCO.getText())) {
                                // Populate data from object
                                limit = codOperacionCO.getText();
                            }
                        }

                        // If this value is not null
                        if (desOperacion != null) {
                            if (!TextUtils.isEmpty(desOperacion.getText())) {
                                // Populate data from object
                                desOperation = desOperacion.getText();
                            }
                        }

                        // If this value is not null
                        if (codIndicaDia != null) {
                            // Only the exact text "S" sets the flag; any other value, including a
                            // lowercase "s", leaves it false.
                            if (!TextUtils.isEmpty(codIndicaDia.getText())) {
                                // Populate data from object
                                codIndicaDiacod = codIndicaDia.getText().equals("S") ? true : false;
                            }
                        }

                        // If this value is not null
                        if (codIndicaMes != null) {
                            if (!TextUtils.isEmpty(codIndicaMes.getText())) {
                                // Populate data from object
                                codIndicaMescod = codIndicaMes.getText().equals("S") ? true : false;
                            }
                        }

                        // If this value is not null
                        if (codClienteDia != null) {
                            // The daily client amount may arrive as several values joined by ";".
                            // Only the part before the first ";" is converted, so for "A;B" just
                            // "A" is parsed.
                            if (!TextUtils.isEmpty(codClienteDia.getText())) {
                                // Check if the response contain ;
                                if (codClienteDia.getText().contains(";")) {
                                    // Split the text in the array and obtain the first element
                                    cod_codClienteDiacod = Tools.decimalFromServerString(codClienteDia.getText().split(";")[0]);
                                } else {
                                    // Obtain the double value from element
                                    cod_codClienteDiacod = Tools.getDoubleFromElement(codClienteDia);
                                }
                            }
                        }

                        // If this value is not null
                        if (codClienteMes != null) {
                            if (!TextUtils.isEmpty(codClienteMes.getText())) {
                                // Unlike the daily client amount, this and the remaining amounts
                                // are converted whole; text containing ";" is not split here.
                                cod_codClienteMescod = Tools.getDoubleFromElement(codClienteMes);
                            }
                        }

                        // If this value is not null
                        if (codClienteTra != null) {
                            if (!TextUtils.isEmpty(codClienteTra.getText())) {
                                cod_codClienteTracod = Tools.getDoubleFromElement(codClienteTra);
                            }
                        }

                        // If this value is not null
                        if (codMaximoDia != null) {
                            if (!TextUtils.isEmpty(codMaximoDia.getText())) {
                                cod_codMaximoDiacod = Tools.getDoubleFromElement(codMaximoDia);
                            }
                        }

                        // If this value is not null
                        if (codMaximoMes != null) {
                            if (!TextUtils.isEmpty(codMaximoMes.getText())) {
                                cod_codMaximoMescod = Tools.getDoubleFromElement(codMaximoMes);
                            }
                        }

                        // If this value is not null
                        if (codMaximoTra != null) {
                            if (!TextUtils.isEmpty(codMaximoTra.getText())) {
                                cod_codMaximoTracod = Tools.getDoubleFromElement(codMaximoTra);
                            }
                        }

                        // If this value is not null
                        if (codMininoDia != null) {
                            if (!TextUtils.isEmpty(codMininoDia.getText())) {
                                cod_codMininoDiacod = Tools.getDoubleFromElement(codMininoDia);
                            }
                        }

                        // If this value is not null
                        if (codMinimoMes != null) {
                            if (!TextUtils.isEmpty(codMinimoMes.getText())) {
                                cod_desMinimoMes = Tools.getDoubleFromElement(codMinimoMes);
                            }
                        }

                        // The currency label depends only on the operation code: "CAJINT" gets
                        // "US$", and every other code, including the empty default, gets "Bs.".
                        String currency = limit.equals("CAJINT")?"US$":"Bs.";

                        // Add a card limits
                        limitsList.addLimit(new ProvincialCardLimits(
                                limit, desOperation, cod_codClienteDiacod, cod_codClienteMescod,
                                cod_codClienteTracod, cod_codMaximoDiacod, cod_codMaximoMescod,
                                cod_codMaximoTracod, cod_codMininoDiacod, cod_desMinimoMes,
                                codIndicaDiacod, codIndicaMescod, channelCode, currency));
                    }
                }
            }
        }
    }

    /**
     * Gets the limits list
     *
     * @return Returns provincial limit list obtained from response
     */
    public ProvincialLimitList getLimitsList() {
        // Null before any response is processed. After one, it is never null but may be empty, for
        // example when the root element was null or held no lisOperacionesOP entries.
        return limitsList;
    }
}
