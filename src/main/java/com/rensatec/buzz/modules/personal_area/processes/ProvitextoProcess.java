/*
 * Handles the Provitexto flow. It loads two product lists, held as bank-account and card lists,
 * keeps the indicator strings that are set on it, and sends them with the special key to create
 * the request. invokeRetrieveProductsOperation starts the retrieval; when its notification
 * arrives, onNotificationPosted copies both lists into this process if the response was
 * successful. invokeConfirmationOperation and invokeTransferOperation build the same create
 * operation from the same fields, so either step sends an identical request.
 */
package com.rensatec.buzz.modules.personal_area.processes;

import android.app.Activity;

import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.process.BaseProcess;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.modules.personal_area.operations.CreateProvitextoXmlOperation;
import com.rensatec.buzz.modules.personal_area.operations.RetrieveProvitextoXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.List;

public class ProvitextoProcess extends BaseTransferOperationProcess {

    private boolean isLoading = false;

    /**
     * Indicator values passed unchanged to the create operation; each stays null until its setter
     * is called.
     */
    private String indCuentas;
    private String indTarjetas;
    private String indTarjetasX;
    private boolean isNeedTermsAndConditions;

    private List<Product> bankAccountListProvitexto;
    private List<Product> cardListProvitexto;

    /**
     * The outcomes validate can return; as written it returns OK.
     */
    public enum ValidationResult {
        OK,
        NO_CONDITION_ACCEPT,
    }

    private ProvitextoProcess(BaseProcess parentProcess) {
    }

    public static ProvitextoProcess newInstance(Activity activity) {
        return newInstance(activity, null);
    }

    /**
     * Creates the process and starts it against the activity before returning it; the one-argument
     * form passes null as the parent.
     */
    public static ProvitextoProcess newInstance(Activity activity, BaseProcess parentProcess) {
        ProvitextoProcess process = new ProvitextoProcess(parentProcess);
        process.start(activity);
        return process;
    }

    public XmlHttpClient.OperationInformation invokeRetrieveProductsOperation() {
        ToolBox toolBox = getToolBox();
        // getSession() must return a session here, but a null session user just yields a null
        // result with nothing sent.
        SessionUser sessionUser = getSession().getSessionUser();
        XmlHttpClient.OperationInformation operationInfo = null;

        if (sessionUser != null) {
            sessionUser.getCardNumber();
            RetrieveProvitextoXmlOperation xmlOperation = new RetrieveProvitextoXmlOperation(toolBox);
            operationInfo = invokeOperation(xmlOperation);
        }

        return operationInfo;
    }

    /**
     * Always returns OK after clearing any confirmation advice.
     */
    public ValidationResult validate() {
        getSession();
        ValidationResult result = ValidationResult.OK;
        setConfirmationAdviceMessage(null);
        return result;
    }

    @Override
    public String getFragmentSummaryTitle() {
        return null;
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return false;
    }

    @Override
    public String getTitleMovement() {
        return null;
    }

    @Override
    public String getSubtitleMovement() {
        return null;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        XmlHttpClient.OperationInformation operationInfo = null;

        String claveEspecial = getSpecialKey();
        String indicadorCuentas = getIndCuentas();
        String indicadorTarjetas = getIndTarjetas();
        String indicadorProd = getIndTarjetasX();

        // Sends whatever special key and indicators are set when this is called; null fields are
        // passed through as they are.
        operationInfo = invokeOperation(new CreateProvitextoXmlOperation(getToolBox(), claveEspecial,
                indicadorCuentas, indicadorTarjetas, indicadorProd));

        return operationInfo;
    }

    @Override
    protected void onNotificationPosted(String notification, Object info) {
        // The base handling runs first, and then this class reacts only to the retrieval
        // notification.
        super.onNotificationPosted(notification, info);

        if (RetrieveProvitextoXmlOperation.OPERATION_ID.equals(notification)){
            // The parser is taken from the notification payload; a payload that holds any other
            // parser type is ignored.
            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(info);

            if (documentParser instanceof RetrieveProvitextoXmlOperation) {
                RetrieveProvitextoXmlOperation xmlOperation = (RetrieveProvitextoXmlOperation) documentParser;
                // Both lists are replaced only on a successful response, so a failed one keeps the
                // previous lists; they are read through static getters of the operation class, not
                // from xmlOperation.
                if (successfulResponse(xmlOperation)) {
                    bankAccountListProvitexto = RetrieveProvitextoXmlOperation.getBankAccountListProvitexto();
                    cardListProvitexto = RetrieveProvitextoXmlOperation.getCardListProvitexto();
                }
            }
        }
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {

        XmlHttpClient.OperationInformation operationInfo = null;

        String claveEspecial = getSpecialKey();
        String indicadorCuentas = getIndCuentas();
        String indicadorTarjetas = getIndTarjetas();
        String indicadorProd = getIndTarjetasX();

        // Builds the same request as invokeConfirmationOperation from the same fields.
        operationInfo = invokeOperation(new CreateProvitextoXmlOperation(getToolBox(), claveEspecial, indicadorCuentas, indicadorTarjetas, indicadorProd));

        return operationInfo;
    }

    public List<Product> getBankAccountListProvitexto() {
        return bankAccountListProvitexto;
    }

    public List<Product> getCardListProvitexto() {
        return cardListProvitexto;
    }

    public void setBankAccountListProvitexto(List<Product> bankAccountListProvitexto) {
        this.bankAccountListProvitexto = bankAccountListProvitexto;
    }

    public void setCardListProvitexto(List<Product> cardListProvitexto) {
        this.cardListProvitexto = cardListProvitexto;
    }

    public String getIndCuentas() {
        return indCuentas;
    }

    public void setIndCuentas(String indCuentas) {
        this.indCuentas = indCuentas;
    }

    public String getIndTarjetas() {
        return indTarjetas;
    }

    public void setIndTarjetas(String indTarjetas) {
        this.indTarjetas = indTarjetas;
    }

    public String getIndTarjetasX() {
        return indTarjetasX;
    }

    public void setIndTarjetasX(String indTarjetasX) {
        this.indTarjetasX = indTarjetasX;
    }

    /**
     * Changed only through setLoading; no other method in this class sets it.
     */
    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public boolean isNeedTermsAndConditions() {
        return isNeedTermsAndConditions;
    }

    public void setNeedTermsAndConditions(boolean isNeedTermsAndConditions) {
        this.isNeedTermsAndConditions = isNeedTermsAndConditions;
    }
}
