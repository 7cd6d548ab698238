/*
 * Builds a request for reference tables and reads bank codes and descriptions from the reply. Each
 * of sixteen flags selects one table and is sent as "1" or "0". Callers set the flags through the
 * nested builder, which passes them in order to the private constructor. setup() runs the base
 * setup, sets the notification id and, when the inherited code is non-empty, builds the request
 * body with createRequest(). processUnsupportedContent() parses the response bytes as XML, and
 * processXmlResponse() turns the parsed root into the bank list returned by getBankList(); only
 * bank entries are read back, so the other flags shape the request alone.
 */
package com.rensatec.buzz.modules.transfers.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Bank;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Operation for retrieving tables.
 */
public class RetrieveTablesXmlOperation extends BaseXmlOperation {

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveTablesXmlOperation";

    /**
     * Describes the expected reply: a BM0501 root with the response code, its description and
     * repeated lisBancos entries, each holding codigo and descripcion; only bank data is described
     * here, matching what bankListFromXml reads.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] {
            new ElementDescription("BM0501", new ElementDescription[] {
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
                    /* Banks */
                    new ElementDescription("lisBancos", new ElementDescription[] {
                            new ElementDescription("codigo"),
                            new ElementDescription("descripcion")}),
            })
    });

    /**
     * One flag per table; createRequest sends each as "1" when true and "0" when false, in the
     * same order as these fields.
     */
    private boolean banksIndicator;
    private boolean officesIndicator;
    private boolean statesIndicator;
    private boolean municipalitiesIndicator;
    private boolean citiesIndicator;
    private boolean developmentsIndicator;
    private boolean maritalStatusIndicator;
    private boolean areaCodeIndicator;
    private boolean economicActivityIndicator;
    private boolean hobbiesIndicator;
    private boolean nacionalitiesIndicator;
    private boolean occupationsIndicator;
    private boolean countriesIndicator;
    private boolean employmentStatusIndicator;
    private boolean buildingTypesIndicator;
    private boolean roadTypeIndicator;

    /**
     * Banks from the last processed reply; null until processXmlResponse runs, and also null when
     * the reply held no lisBancos entry.
     */
    private List<Bank> bankList;

    /**
     * Private, so instances come only from the builder; all sixteen parameters are positional
     * booleans, so the builder's argument order must match this list exactly or flags are swapped
     * without any compile error.
     */
    private RetrieveTablesXmlOperation(
            ToolBox toolbox,
            boolean banksIndicator,
            boolean officesIndicator,
            boolean statesIndicator,
            boolean municipalitiesIndicator,
            boolean citiesIndicator,
            boolean developmentsIndicator,
            boolean maritalStatusIndicator,
            boolean areaCodeIndicator,
            boolean economicActivityIndicator,
            boolean hobbiesIndicator,
            boolean nacionalitiesIndicator,
            boolean occupationsIndicator,
            boolean countriesIndicator,
            boolean employmentStatusIndicator,
            boolean buildingTypesIndicator,
            boolean roadTypeIndicator) {
        // The code string given to the base class matches the root element name declared in
        // RESPONSE_DECLARATION.
        super(toolbox, RESPONSE_DECLARATION, "BM0501");
        this.banksIndicator = banksIndicator;
        this.officesIndicator = officesIndicator;
        this.statesIndicator = statesIndicator;
        this.municipalitiesIndicator = municipalitiesIndicator;
        this.citiesIndicator = citiesIndicator;
        this.developmentsIndicator = developmentsIndicator;
        this.maritalStatusIndicator = maritalStatusIndicator;
        this.areaCodeIndicator = areaCodeIndicator;
        this.economicActivityIndicator = economicActivityIndicator;
        this.hobbiesIndicator = hobbiesIndicator;
        this.nacionalitiesIndicator = nacionalitiesIndicator;
        this.occupationsIndicator = occupationsIndicator;
        this.countriesIndicator = countriesIndicator;
        this.employmentStatusIndicator = employmentStatusIndicator;
        this.buildingTypesIndicator = buildingTypesIndicator;
        this.roadTypeIndicator = roadTypeIndicator;
    }

    /**
     * Returns null unless a toolbox with an application and an application context is available;
     * the context only serves as that gate. The session id is read from the current session user
     * when this runs, not at construction. Example: with only banks and cities set, the body
     * carries indBancos 1 and indCiudades 1, and the other fourteen flags are sent as 0.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
        XmlHttpClient.RequestInformation request = null;
        Context context = null;
        BuzzApplication app = toolbox != null ? toolbox.getApplication() : null;
        if (app != null) {
            context = app.getApplicationContext();
        }
        if (context != null) {
            String sessionId = toolbox.getSession().getSessionUser().getHostSessionId();
            XmlHttpClient.RequestInformation xmlRequest = new XmlHttpClient.XMLRequestInformation(
                    XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva", new Element[]{
                            new Element("cod").setText(code),
                            new Element("idSesion").setText(sessionId),
                            new Element("indBancos").setText(banksIndicator ? "1" : "0"),
                            new Element("indOficinas").setText(officesIndicator ? "1" : "0"),
                            new Element("indEstados").setText(statesIndicator ? "1" : "0"),
                            new Element("indMunicipios").setText(municipalitiesIndicator ? "1" : "0"),
                            new Element("indCiudades").setText(citiesIndicator ? "1" : "0"),
                            new Element("indUrbanizaciones").setText(developmentsIndicator ? "1" : "0"),
                            new Element("indEdoCivil").setText(maritalStatusIndicator ? "1" : "0"),
                            new Element("indCodigosArea").setText(areaCodeIndicator ? "1" : "0"),
                            new Element("indActividadesEconomicas").setText(economicActivityIndicator ? "1" : "0"),
                            new Element("indHobbies").setText(hobbiesIndicator ? "1" : "0"),
                            new Element("indNacionalidades").setText(nacionalitiesIndicator ? "1" : "0"),
                            new Element("indOcupaciones").setText(occupationsIndicator ? "1" : "0"),
                            new Element("indPaises").setText(countriesIndicator ? "1" : "0"),
                            new Element("indSituacionesLaborales").setText(employmentStatusIndicator ? "1" : "0"),
                            new Element("intTiposInmuebles").setText(buildingTypesIndicator ? "1" : "0"),
                            new Element("indTiposVias").setText(roadTypeIndicator ? "1" : "0")
                    })));
            request = xmlRequest;
        }
        return request;
    }

    @Override
    public void setup() {
        // Base setup runs first; code is checked only after it, and when code is empty the request
        // field keeps whatever value the base setup left.
        super.setup();
        notificationToPost = OPERATION_ID;
        if (!TextUtils.isEmpty(code)) {
            request = createRequest(toolbox);
        }
    }

    /**
     * Parses the stream with the stored response parser and always passes text/xml as the content
     * type, whatever type the server sent, so the bytes go to the XML parser. An IOException is
     * caught and sets hasError, and the method then returns null; it also returns null when there
     * is no response object.
     */
    @Override
    public byte[] processUnsupportedContent(
            InputStream content, String contentType, String contentEncoding)
            throws IOException {
        byte[] digest = null;
        DocumentParserResponse response = getResponse();
        if (response != null) {
            try {
                digest = response.processContent(content, "text/xml", contentEncoding);
            } catch(IOException ioException) {
                hasError = true;
            }
        }
        return digest;
    }

    @Override
    public void processXmlResponse(Element rootElement) {
        // Replaces any earlier list with the one parsed from this reply, including replacing it
        // with null when no banks came back.
        bankList = bankListFromXml(rootElement);
    }

    /**
     * Walks the lisBancos children in document order and builds one Bank from each codigo and
     * descripcion pair; for example, two lisBancos entries give a two-element list with the first
     * entry first. Returns null, not an empty list, when the element is null or has no bank
     * entries.
     */
    private List<Bank> bankListFromXml(Element element) {
        List<Bank> bankList = null;
        if (element != null) {
            int totalBanks = element.getElementCount("lisBancos");
            if (totalBanks > 0) {
                bankList = new ArrayList<Bank>();
                for(int i = 0; i < totalBanks; i++) {
                    Element bankElemt = element.getElement("lisBancos", i);
                    // Both children are read without a presence check, so each bank entry is
                    // expected to contain codigo and descripcion; the code becomes the first Bank
                    // constructor argument.
                    String movementNumber = bankElemt.getElement("codigo").getText();
                    String description = bankElemt.getElement("descripcion").getText();
                    Bank bank = new Bank(movementNumber,description);
                    bankList.add(bank);
                }
            }
        }
        return bankList;
    }

    @Override
    public String getProcess() {
        return "";
    }

    @Override
    public boolean mustBeLoggedIn() {
        return false;
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }

    @Override
    public Result getResult() {
        return this.result;
    }

    @Override
    public String getSuccessMessage() {
        return getString(R.string.operation_success);
    }

    /**
     * Returns the held list itself, or null before a reply is processed or when the reply listed
     * no banks, so callers must check for null.
     */
    public List<Bank> getBankList() {
        return bankList;
    }

    /**
     * Builder class for obtaining {@link com.rensatec.buzz.modules.transfers.operations.RetrieveTablesXmlOperation }.
     */
    public static class RetrieveTablesXmlOperationBuilder {
        /**
         * Every flag starts false, so any table that is not requested explicitly is sent as "0".
         */
        private boolean retrieveBanks;
        private boolean retrieveOffices;
        private boolean retrieveStates;
        private boolean retrieveMunicipalities;
        private boolean retrieveCities;
        private boolean retrieveDevelopments;
        private boolean retrieveMaritalStatus;
        private boolean retrieveAreaCode;
        private boolean retrieveEconomicActivity;
        private boolean retrieveHobbies;
        private boolean retrieveNacionalities;
        private boolean retrieveOccupations;
        private boolean retrieveCountries;
        private boolean retrieveEmploymentStatus;
        private boolean retrieveBuildingTypes;
        private boolean retrieveRoadType;

        /**
         * Passed unchanged to each operation this builder creates.
         */
        private ToolBox toolbox;

        public RetrieveTablesXmlOperationBuilder(ToolBox toolbox) {
            this.toolbox = toolbox;
        }

        /**
         * Each setter stores one flag and returns this so calls can be chained; if a setter is
         * called twice, the last value wins.
         */
        public RetrieveTablesXmlOperationBuilder setRetrieveBanks(boolean retrieveBanks) {
            this.retrieveBanks = retrieveBanks;
            return this;
        }

        public RetrieveTablesXmlOperationBuilder setRetrieveOffices(boolean retrieveOffices) {
            this.retrieveOffices = retrieveOffices;
            return this;
        }

        public RetrieveTablesXmlOperationBuilder setRetrieveStates(boolean retrieveStates) {
            this.retrieveStates = retrieveStates;
            return this;
        }

        public RetrieveTablesXmlOperationBuilder setRetrieveMunicipalities(boolean retrieveMunicipalities) {
            this.retrieveMunicipalities = retrieveMunicipalities;
            return this;
        }

        public RetrieveTablesXmlOperationBuilder setRetrieveCities(boolean retrieveCities) {
            this.retrieveCities = retrieveCities;
            return this;
        }

        public RetrieveTablesXmlOperationBuilder setRetrieveDevelopments(boolean retrieveDevelopments) {
            this.retrieveDevelopments = retrieveDevelopments;
            return this;
        }

        public RetrieveTablesXmlOperationBuilder setRetrieveMaritalStatus(boolean retrieveMaritalStatus) {
            this.retrieveMaritalStatus = retrieveMaritalStatus;
            return this;
        }

        public RetrieveTablesXmlOperationBuilder setRetrieveAreaCode(boolean retrieveAreaCode) {
            this.retrieveAreaCode = retrieveAreaCode;
            return this;
        }

        public RetrieveTablesXmlOperationBuilder setRetrieveEconomicActivity(boolean retrieveEconomicActivity) {
            this.retrieveEconomicActivity = retrieveEconomicActivity;
            return this;
        }

        public RetrieveTablesXmlOperationBuilder setRetrieveHobbies(boolean retrieveHobbies) {
            this.retrieveHobbies = retrieveHobbies;
            return this;
        }

        public RetrieveTablesXmlOperationBuilder setRetrieveNacionalities(boolean retrieveNacionalities) {
            this.retrieveNacionalities = retrieveNacionalities;
            return this;
        }

        public RetrieveTablesXmlOperationBuilder setRetrieveOccupations(boolean retrieveOccupations) {
            this.retrieveOccupations = retrieveOccupations;
            return this;
        }

        public RetrieveTablesXmlOperationBuilder setRetrieveCountries(boolean retrieveCountries) {
            this.retrieveCountries = retrieveCountries;
            return this;
        }

        public RetrieveTablesXmlOperationBuilder setRetrieveEmploymentStatus(boolean retrieveEmploymentStatus) {
            this.retrieveEmploymentStatus = retrieveEmploymentStatus;
            return this;
        }

        public RetrieveTablesXmlOperationBuilder setRetrieveBuildingTypes(boolean retrieveBuildingTypes) {
            this.retrieveBuildingTypes = retrieveBuildingTypes;
            return this;
        }

        public RetrieveTablesXmlOperationBuilder setRetrieveRoadType(boolean retrieveRoadType) {
            this.retrieveRoadType  = retrieveRoadType;
            return this;
        }

        /**
         * Can be called more than once; each call creates a new operation from the flags as they
         * are at that moment, passed in the exact order the private constructor declares them.
         */
        public RetrieveTablesXmlOperation createRetrieveTablesXmlOperation() {
            return new RetrieveTablesXmlOperation(
                    toolbox,
                    retrieveBanks,
                    retrieveOffices,
                    retrieveStates,
                    retrieveMunicipalities,
                    retrieveCities,
                    retrieveDevelopments,
                    retrieveMaritalStatus,
                    retrieveAreaCode,
                    retrieveEconomicActivity,
                    retrieveHobbies,
                    retrieveNacionalities,
                    retrieveOccupations,
                    retrieveCountries,
                    retrieveEmploymentStatus,
                    retrieveBuildingTypes,
                    retrieveRoadType);
        }
    }
}
