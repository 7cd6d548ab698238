/*
 * Fetches trust-fund details with a BM0801 XML call and turns the regDetalleFideicomiso block of
 * the reply into a TrustFundDetails object. Every request value (host session id, card, contract
 * and ID document data) is passed in through the constructor, setup builds the XML body from them,
 * and processXmlResponse stores the parsed details for getTrustFundDetails. The three security
 * hooks are empty overrides, so none of them adds data to the request, and the operation reports
 * that a logged-in session is required.
 */
package com.rensatec.buzz.modules.trust_fund.operations;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.TrustFund.TrustFundDetails;
import com.rensatec.buzz.model.TrustFund.TrustFundTransactionsCapabilities;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

public class RetrieveTrustFundXmlOperation extends BaseXmlOperation {

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveTrustFundXmlOperation";
    /**
     * Declares the expected reply: a BM0801 root with response code and description and one
     * regDetalleFideicomiso block whose contract, type, name, date and six amount elements are all
     * read by trustFundDetailsFromXML.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            new ElementDescription[]{
                    new ElementDescription("BM0801",
                            new ElementDescription[]{
                                    new ElementDescription("codRespuesta"),
                                    new ElementDescription("desRespuesta"),
                                    new ElementDescription("regDetalleFideicomiso",
                                            new ElementDescription[]{
                                                    new ElementDescription("numContrato"),
                                                    new ElementDescription("codTipo"),
                                                    new ElementDescription("desNombre"),
                                                    new ElementDescription("fecha"),
                                                    new ElementDescription("monCapital"),
                                                    new ElementDescription("monAnticiposDisponibles"),
                                                    new ElementDescription("monAnticiposSolicitados"),
                                                    new ElementDescription("monPrestamosDisponibles"),
                                                    new ElementDescription("monPrestamosSolicitados"),
                                                    new ElementDescription("monTotal")
                                            })})});

    private TrustFundDetails trustFundDetails;
    /**
     * Kept only for getTrustFundId; it is never written into the request body.
     */
    private String trustFundId;

    /**
     * These start as empty strings, but the constructor always overwrites them with its arguments,
     * so a null argument ends up stored as null.
     */
    protected String idHostSesion = "";
    protected String numberCard = "";
    protected String numberContract = "";
    protected String indCedula = "";
    protected String numCedula = "";

    public RetrieveTrustFundXmlOperation(ToolBox toolbox, String trustFundId,
            String idHostSesion, String numberCard, String numberContract,
            String indCedula, String numCedula) {
        super(toolbox, RESPONSE_DECLARATION, "BM0801");
        this.trustFundId = trustFundId;
        this.idHostSesion = idHostSesion;
        this.numberCard = numberCard;
        this.numberContract = numberContract;
        this.indCedula = indCedula;
        this.numCedula = numCedula;
    }

    @Override
    public boolean mustBeLoggedIn() {
        return true;
    }

    @Override
    public void setup() {
        super.setup();
        this.notificationToPost = OPERATION_ID;
        // Unlike the BM0802 operation, the request is built even when code is null or empty; when
        // createRequest returns null for a missing application context, that null replaces any
        // earlier request.
        request = createRequest(toolbox, code,
                idHostSesion, numberCard, numberContract, indCedula, numCedula);
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }

    @Override
    public Result getResult() {
        return result;
    }

    @Override
    public String getSuccessMessage() {
        return getString(R.string.operation_success);
    }

    @Override
    public void addAccessPasswordSecurity(String accessKey) {

    }

    @Override
    public void addTransactionPasswordSecurity(String transactionKey) {

    }

    @Override
    public void addOtpSecurity(String otpCodeBase64) {

    }

    @Override
    public String getProcess() {
        return getString(R.string.client_information);
    }

    /**
     * Exposes the inherited getErrorCode publicly under this name.
     */
    public String getSlodErrorCode() {
        return getErrorCode();
    }

    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox,
            String cod, String idHostSesion, String numTarje,
            String numContratox, String indCedulax, String numCedulax) {
        // Returns null when toolbox, its application or the application context is missing. The
        // parameters receive the fields in declaration order, so the body lists cod, idSesion,
        // numTarjeta, numContrato, indCedula, numCedula.
        XmlHttpClient.RequestInformation requestInformation = null;
        BuzzApplication application = toolbox != null ? toolbox
                .getApplication() : null;
        Context context = application != null ? application
                .getApplicationContext() : null;
        if (context != null) {
            Element rootElement = new Element("bbva", new Element[]{new Element("cod")
                    .setText(cod),
                    new Element("idSesion").setText(idHostSesion),
                    new Element("numTarjeta").setText(numTarje),
                    new Element("numContrato").setText(numContratox),
                    new Element("indCedula").setText(indCedulax),
                    new Element("numCedula").setText(numCedulax)});

            String content = XmlHttpOperation.XmlRequestInformation
                    .generateBody(rootElement);
            requestInformation = new XmlHttpClient.XMLRequestInformation(content);
        }
        return requestInformation;
    }

    @Override
    protected void processXmlResponse(Element bbva) {
        // Overwrites trustFundDetails on every reply, with null when the reply has no
        // regDetalleFideicomiso element.
        trustFundDetails = trustFundDetailsFromXML(bbva);
    }

    public TrustFundDetails trustFundDetailsFromXML(Element bbva) {
        // bbva is dereferenced without a null check here, unlike the BM0802 parser, and every
        // capability flag is set to true whatever the reply contains.
        TrustFundTransactionsCapabilities capabilities = new TrustFundTransactionsCapabilities(
                true, true, true, true, true, true);
        TrustFundDetails fundDetails = null;

        Element accountDetailsElement = bbva
                .getElement("regDetalleFideicomiso");
        if (accountDetailsElement != null) {
            // The four text children are read with getText without null checks, so numContrato,
            // codTipo, desNombre and fecha must all be present once the detail block exists.
            String numberContract = accountDetailsElement.getElement(
                    "numContrato").getText();
            String codeType = accountDetailsElement.getElement("codTipo")
                    .getText();
            String name = accountDetailsElement.getElement("desNombre")
                    .getText();
            String date = accountDetailsElement.getElement("fecha").getText();
            // Each amount goes through Tools.decimalFromElement, the same conversion the BM0802
            // operation uses for its amounts.
            Double monCapital = Tools
                    .decimalFromElement(accountDetailsElement
                            .getElement("monCapital"));
            Double montAnticiposDisponib = Tools
                    .decimalFromElement(accountDetailsElement
                            .getElement("monAnticiposDisponibles"));
            Double montAnticiposSolicitadosx = Tools
                    .decimalFromElement(accountDetailsElement
                            .getElement("monAnticiposSolicitados"));
            Double montPrestamosOriginalxs = Tools
                    .decimalFromElement(accountDetailsElement.getElement("monPrestamosDisponibles"));
            Double montPrestamosxs = Tools
                    .decimalFromElement(accountDetailsElement
                            .getElement("monPrestamosSolicitados"));
            Double montTotal = Tools
                    .decimalFromElement(accountDetailsElement.getElement("monTotal"));

            // Argument position is the only link between reply elements and TrustFundDetails:
            // numContrato, codTipo, desNombre and fecha come first, then the six amounts in reply
            // order from monCapital to monTotal, with the all-true capabilities last, so
            // reordering either side silently swaps values.
            fundDetails = new TrustFundDetails(numberContract, codeType,
                    name, date, monCapital, montAnticiposDisponib,
                    montAnticiposSolicitadosx, montPrestamosOriginalxs,
                    montPrestamosxs, montTotal, capabilities);
        }
        return fundDetails;
    }

    public String getTrustFundId() {
        return trustFundId;
    }

    public TrustFundDetails getTrustFundDetails() {
        return trustFundDetails;
    }

}
