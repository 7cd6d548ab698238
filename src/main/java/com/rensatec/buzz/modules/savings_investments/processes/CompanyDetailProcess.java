/*
 * Backs the detail views for one company id. It sends company, asset-summary, per-category asset
 * and activity requests through the inherited invokeOperation. When the base class posts a
 * notification, it routes the parsed operation by its operation id to code that updates either the
 * Company in the session's company list or this process's own fields. Company details, the
 * summary, the alternative-investment list and activities are written onto the session company's
 * details. Fixed and variable income lists are grouped by sector into the CompanyAssetCategory
 * that assetsSummary returns for assetType. createAssetsCategories reads both of those fields, so
 * setAssetsSummary and setAssetType must be called before a fixed or variable income response is
 * handled.
 */
package com.rensatec.buzz.modules.savings_investments.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.Company;
import com.rensatec.buzz.model.CompanyActivity;
import com.rensatec.buzz.model.CompanyAsset;
import com.rensatec.buzz.model.CompanyAssetCategory;
import com.rensatec.buzz.model.CompanyAssetSummary;
import com.rensatec.buzz.model.CompanyAssetsList;
import com.rensatec.buzz.model.CompanyList;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveCompanyActivityJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveCompanyAlternativeInvestmentAssetsJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveCompanyAssetsSummaryJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveCompanyCashAssetsJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveCompanyFixedIncomeAssetsJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveCompanyJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveCompanyVariableIncomeAssetsJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;

public class CompanyDetailProcess extends BaseLoggedProcess {

    /**
     * Asset picked by the caller; only the public setter and getter touch it.
     */
    private CompanyAsset currentAsset;
    /**
     * Header label chosen by the caller and kept alongside currentAsset; nothing else reads it
     * here.
     */
    private String currentAssetHeaderName;
    private String companyId;
    private AtomicBoolean isLoadingData;
    /**
     * Most recent category list. Each asset response replaces it, and the cash and alternative
     * handlers replace it again with a filtered copy.
     */
    private CompanyAssetsList assetsList;
    /**
     * Set only through setAssetsSummary. The summary response is written to the session company's
     * details, not here.
     */
    private CompanyAssetSummary assetsSummary;
    /**
     * Selects which category of assetsSummary receives the sector grouping.
     */
    private CompanyAssetSummary.AssetType assetType;
    /**
     * Starts true, so the process reports assets as loaded until clearCompanyData or a summary
     * request sets it false. It turns true again only when a summary response succeeds.
     */
    private boolean isAssetsLoaded = true;



    /**
     * Activity chosen by the caller. It is separate from the activity list that the activity
     * response stores in the company details.
     */
    private CompanyActivity currentCompanyActivity;

    private CompanyDetailProcess(String companyId) {
        isLoadingData = new AtomicBoolean(false);
        this.companyId = companyId;
    }

    public static CompanyDetailProcess newInstance(Activity act, String companyId) {
        return newInstance(act, companyId, false);
    }

    public static CompanyDetailProcess newInstance(Activity act, String companyId, boolean deleteInstancesOnStart) {
        CompanyDetailProcess process = new CompanyDetailProcess(companyId);
        process.start(act, deleteInstancesOnStart);
        return process;
    }

    /**
     * Returns null when there is no session, no company list, or no entry for companyId.
     */
    public Company getCompany() {
        Company company = null;
        Session session = getSession();
        if (session != null) {
            CompanyList companyList = session.getCompanyList();
            if(companyList != null) {
                company = companyList.getCompanyFromCompanyIdentifier(companyId);
            }
        }
        return company;
    }

    public CompanyAssetSummary.AssetType getAssetType() {
        return assetType;
    }

    public String getCompanyId() {
        return companyId;
    }

    public CompanyAssetSummary getAssetsSummary() {
        return assetsSummary;
    }


    @CheckForNull
    public CompanyActivity getCurrentCompanyActivity() {
        return currentCompanyActivity;
    }

    @CheckForNull
    public void setCurrentCompanyActivity(CompanyActivity companyActivity) {
        this.currentCompanyActivity = companyActivity;
    }
    @CheckForNull
    public CompanyAssetsList getAssetsList() {
        return assetsList;
    }

    @CheckForNull
    public CompanyAsset getCurrentAsset() {
        return currentAsset;
    }

    public void setCurrentAsset(CompanyAsset currentAsset) {
        this.currentAsset = currentAsset;
    }

    public void setCurrentAssetHeaderName(String currentAssetHeaderName) {
        this.currentAssetHeaderName = currentAssetHeaderName;
    }

    public String getCurrentAssetHeaderName() {
        return this.currentAssetHeaderName;
    }

    public boolean isLoadingData() {
        return isLoadingData.get();
    }

    public void setLoadingData(boolean isLoadingData) {
        this.isLoadingData.set(isLoadingData);
    }

    public void setAssetType(CompanyAssetSummary.AssetType assetType) {
        this.assetType = assetType;
    }

    public void setAssetsSummary(CompanyAssetSummary assetsSummary) {
        this.assetsSummary = assetsSummary;
    }

    public boolean isAssetsLoaded() {
        return isAssetsLoaded;
    }

    /**
     * The nulled details object is where the summary, the alternative asset list and the
     * activities are stored, so all of them are dropped together with the company details.
     */
    public void clearCompanyData() {
        Company company = getCompany();
        if(company != null) {
            company.setDetails(null);
        }
        isAssetsLoaded = false;
    }

    /**
     * Returns null and sends nothing without a toolbox. Otherwise the loading flag goes true
     * before the send and is cleared by the company branch of onNotificationPosted.
     */
    public XmlHttpClient.OperationInformation invokeRetrieveCompany() {
        ToolBox toolBox = getToolBox();
        XmlHttpClient.OperationInformation operationInformation = null;
        if (toolBox != null) {
            isLoadingData.set(true);
            RetrieveCompanyJsonOperation retrieveCompanyJsonOperation = new RetrieveCompanyJsonOperation(toolBox, companyId);
            operationInformation = invokeOperation(retrieveCompanyJsonOperation);
        }
        return operationInformation;
    }

    /**
     * Also marks assets as not loaded, and they stay that way until a successful summary response.
     * A failed response clears the loading flag but leaves isAssetsLoaded false.
     */
    public XmlHttpClient.OperationInformation invokeRetrieveCompanyAssetsSummary() {
        ToolBox toolBox = getToolBox();
        XmlHttpClient.OperationInformation operationInformation = null;
        if (toolBox != null) {
            isLoadingData.set(true);
            isAssetsLoaded = false;
            RetrieveCompanyAssetsSummaryJsonOperation assetsSummaryOperation = new RetrieveCompanyAssetsSummaryJsonOperation(toolBox, companyId);
            operationInformation = invokeOperation(assetsSummaryOperation);
        }
        return operationInformation;
    }

    /**
     * These category and activity requests pass getToolBox() as returned, leave the loading flag
     * alone and discard the operation information; their results arrive only through
     * onNotificationPosted.
     */
    public void invokeRetrieveFixedIncomeAssets() {
        RetrieveCompanyFixedIncomeAssetsJsonOperation retrieveCompanyFixedIncomeAssetsJsonOperation = new RetrieveCompanyFixedIncomeAssetsJsonOperation(getToolBox(), companyId);
        invokeOperation(retrieveCompanyFixedIncomeAssetsJsonOperation);
    }

    public void invokeRetrieveVariableIncomeAssets() {
        RetrieveCompanyVariableIncomeAssetsJsonOperation retrieveCompanyVariableIncomeAssetsJsonOperation = new RetrieveCompanyVariableIncomeAssetsJsonOperation(getToolBox(), companyId);
        invokeOperation(retrieveCompanyVariableIncomeAssetsJsonOperation);
    }

    public void invokeRetrieveAlternativeInvestmentsAssets() {
        RetrieveCompanyAlternativeInvestmentAssetsJsonOperation retrieveAlternativeInvestmentsAssetsJsonOperation = new RetrieveCompanyAlternativeInvestmentAssetsJsonOperation(getToolBox(), companyId);
        invokeOperation(retrieveAlternativeInvestmentsAssetsJsonOperation);
    }

    public void invokeRetrieveCashAssets() {
        RetrieveCompanyCashAssetsJsonOperation retrieveCompanyCashAssetsJsonOperation = new RetrieveCompanyCashAssetsJsonOperation(getToolBox(), companyId);
        invokeOperation(retrieveCompanyCashAssetsJsonOperation);
    }

    public void  invokeRetrieveActivity() {
        // Both trailing constructor arguments are passed as null.
        RetrieveCompanyActivityJsonOperation retrieveCompanyActivityJsonOperation = new RetrieveCompanyActivityJsonOperation(getToolBox(), companyId, null, null);
        invokeOperation(retrieveCompanyActivityJsonOperation);
    }

    @Override
    protected void onNotificationPosted(String operationId, Object data) {
        super.onNotificationPosted(operationId, data);
        if (RetrieveCompanyJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser jsonParser = JSONParserResponse.getJSONParser(data);
            if (jsonParser instanceof RetrieveCompanyJsonOperation) {
                RetrieveCompanyJsonOperation retrieveCompanyJsonOperation = (RetrieveCompanyJsonOperation) jsonParser;
                if (successfulResponse(retrieveCompanyJsonOperation)) {
                    updateFromRetrieveCompanyDetails(retrieveCompanyJsonOperation);
                }
                isLoadingData.set(false);
            }
        }
        else if (RetrieveCompanyAssetsSummaryJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser jsonParser = JSONParserResponse.getJSONParser(data);
            if (jsonParser instanceof RetrieveCompanyAssetsSummaryJsonOperation) {
                RetrieveCompanyAssetsSummaryJsonOperation retrieveCompanyAssetsSummaryJsonOperation = (RetrieveCompanyAssetsSummaryJsonOperation) jsonParser;
                if (successfulResponse(retrieveCompanyAssetsSummaryJsonOperation)) {
                    updateFromRetrieveAssetsSummaryOperation(retrieveCompanyAssetsSummaryJsonOperation);
                    // Set only after the summary has been written, so isAssetsLoaded true implies
                    // the session details were updated if they existed.
                    isAssetsLoaded = true;
                }
                isLoadingData.set(false);
            }
        }
        else if (RetrieveCompanyFixedIncomeAssetsJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser jsonParser = JSONParserResponse.getJSONParser(data);
            if (jsonParser instanceof RetrieveCompanyFixedIncomeAssetsJsonOperation) {
                RetrieveCompanyFixedIncomeAssetsJsonOperation retrieveCompanyFixedIncomeAssetsJsonOperation = (RetrieveCompanyFixedIncomeAssetsJsonOperation) jsonParser;
                if (successfulResponse(retrieveCompanyFixedIncomeAssetsJsonOperation)) {
                    // Fixed and variable income follow the same path: the raw list becomes
                    // assetsList and is then grouped by sector into the selected category.
                    assetsList = retrieveCompanyFixedIncomeAssetsJsonOperation.getAssetsList();
                    createAssetsCategories();
                }
            }
        }
        else if (RetrieveCompanyVariableIncomeAssetsJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser jsonParser = JSONParserResponse.getJSONParser(data);
            if (jsonParser instanceof RetrieveCompanyVariableIncomeAssetsJsonOperation) {
                RetrieveCompanyVariableIncomeAssetsJsonOperation retrieveCompanyVariableIncomeAssetsJsonOperation = (RetrieveCompanyVariableIncomeAssetsJsonOperation) jsonParser;
                if (successfulResponse(retrieveCompanyVariableIncomeAssetsJsonOperation)) {
                    assetsList = retrieveCompanyVariableIncomeAssetsJsonOperation.getAssetsList();
                    createAssetsCategories();
                }
            }
        }
        else if (RetrieveCompanyAlternativeInvestmentAssetsJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser jsonParser = JSONParserResponse.getJSONParser(data);
            if (jsonParser instanceof RetrieveCompanyAlternativeInvestmentAssetsJsonOperation) {
                RetrieveCompanyAlternativeInvestmentAssetsJsonOperation retrieveCompanyAlternativeInvestmentAssetsJsonOperation = (RetrieveCompanyAlternativeInvestmentAssetsJsonOperation) jsonParser;
                if (successfulResponse(retrieveCompanyAlternativeInvestmentAssetsJsonOperation)) {
                    assetsList = retrieveCompanyAlternativeInvestmentAssetsJsonOperation.getAssetsList();
                    // Alternative investments drop total rows and then store the filtered list on
                    // the session company's details.
                    filterAssetsIsNotTotal();
                    saveAssetList();
                }
            }
        }
        else if (RetrieveCompanyCashAssetsJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser jsonParser = JSONParserResponse.getJSONParser(data);
            if (jsonParser instanceof RetrieveCompanyCashAssetsJsonOperation) {
                RetrieveCompanyCashAssetsJsonOperation retrieveCompanyCashAssetsJsonOperation = (RetrieveCompanyCashAssetsJsonOperation) jsonParser;
                if (successfulResponse(retrieveCompanyCashAssetsJsonOperation)) {
                    assetsList = retrieveCompanyCashAssetsJsonOperation.getAssetsList();
                    // Cash keeps only non-total VAL rows. The result stays in assetsList and is
                    // not written to the session.
                    filterAssets();
                }
            }
        }
        else if (RetrieveCompanyActivityJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser jsonParser = JSONParserResponse.getJSONParser(data);
            if (jsonParser instanceof RetrieveCompanyActivityJsonOperation) {
                RetrieveCompanyActivityJsonOperation retrieveCompanyActivityJsonOperation = (RetrieveCompanyActivityJsonOperation) jsonParser;
                if (successfulResponse(retrieveCompanyActivityJsonOperation)) {
                    // Activities are stored only when the session company already has details;
                    // otherwise they are dropped.
                    Session session = getSession();
                    if(session != null) {
                        CompanyList companyList = session.getCompanyList();
                        if(companyList != null) {
                            Company company = companyList.getCompanyFromCompanyIdentifier(companyId);
                            if(company != null) {
                                Company.CompanyDetails companyDetails = company.getDetails();
                                if(companyDetails != null) {
                                    companyDetails.setCompanyActivity(retrieveCompanyActivityJsonOperation.getActivities());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the company's details only when the response carries non-null details, so a
     * response without details leaves the existing ones in place.
     */
    private void updateFromRetrieveCompanyDetails(RetrieveCompanyJsonOperation retrieveCompanyJsonOperation) {
        Company company = getCompany();
        if (company != null) {
            Company.CompanyDetails companyDetails =  retrieveCompanyJsonOperation.getCompanyDetails();
            if (companyDetails != null) {
                company.setDetails(companyDetails);
            }
        }
    }

    /**
     * Writes only when the company already has details, so a company response must have succeeded
     * before the summary response arrives.
     */
    private void updateFromRetrieveAssetsSummaryOperation(RetrieveCompanyAssetsSummaryJsonOperation retrieveAssetsSummaryOperation) {
        Company company = getCompany();
        if (company != null) {
            Company.CompanyDetails companyDetails = company.getDetails();
            if (companyDetails != null) {
                companyDetails.setAssetSummary(retrieveAssetsSummaryOperation.getAssetsSummary());
            }
        }
    }

    /**
     * Builds a new list, dropping null elements and rows whose isTotal is TRUE; a null isTotal
     * counts as not total. For example, rows A(isTotal null), B(TRUE), C(FALSE) give A, C. If
     * assetsList is null it stays null.
     */
    private void filterAssetsIsNotTotal() {
        CompanyAssetsList companyAssetsList = new CompanyAssetsList();
        if (assetsList != null) {
            ArrayList<CompanyAsset> assetArrayList = assetsList.getAssetList();
            for (CompanyAsset asset : assetArrayList) {
                if (asset != null) {
                    Boolean isTotal = asset.isTotal();
                    boolean isCompanyTotal = isTotal != null && isTotal.booleanValue();
                    if (!isCompanyTotal) {
                        companyAssetsList.addAsset(asset);
                    }
                }
            }
            assetsList = companyAssetsList;
        }
    }

    /**
     * Keeps only rows of type VAL that are not totals; rows with a null type are dropped. For
     * example, SEC, VAL, VAL(total), DIV give just the single non-total VAL.
     */
    private void filterAssets() {
        CompanyAssetsList companyAssetsList = new CompanyAssetsList();
        if (assetsList != null) {
            ArrayList<CompanyAsset> assetArrayList = assetsList.getAssetList();
            for (CompanyAsset asset : assetArrayList) {
                if (asset != null) {
                    CompanyAsset.CompanyType companyType = asset.getType();
                    if(companyType != null){
                        Boolean isTotal = asset.isTotal();
                        boolean isCompanyTotal = isTotal != null && isTotal.booleanValue();
                        if(companyType == CompanyAsset.CompanyType.VAL && !isCompanyTotal) {
                            companyAssetsList.addAsset(asset);
                        }
                    }
                }
            }
            assetsList = companyAssetsList;
        }
    }

    /**
     * Stores the current assetsList, which may be null, on the session company's details when the
     * session, list, company and details all exist.
     */
    private void saveAssetList() {
        Session session = getSession();
        if(session != null) {
            CompanyList companyList = session.getCompanyList();
            if(companyList != null) {
                Company company = companyList.getCompanyFromCompanyIdentifier(companyId);
                if(company != null) {
                    Company.CompanyDetails companyDetails = company.getDetails();
                    if (companyDetails != null) {
                        companyDetails.setAssetsList(assetsList);
                    }
                }
            }
        }
    }

    /**
     * Builds the category's sector map and its ordered header list from assetsList. If assetsList
     * is null, an empty map and list are still stored. Elements are not null-checked here, unlike
     * in the filter methods.
     */
    private void createAssetsCategories() {
        HashMap<CompanyAsset, List<CompanyAsset>> assetsSectorList = new HashMap<CompanyAsset, List<CompanyAsset>>();
        List<CompanyAsset> companyAssetsList = new ArrayList<CompanyAsset>();
        if (assetsList != null) {
            ArrayList<CompanyAsset> assetArrayList = assetsList.getAssetList();
            // Sector headers first, then values and dividends are attached to their sector
            for (CompanyAsset companyAsset : assetArrayList) {
                Boolean isTotal = companyAsset.isTotal();
                boolean isCompanyTotal = isTotal != null && isTotal.booleanValue();
                CompanyAsset.CompanyType companyType = companyAsset.getType();
                if (!isCompanyTotal && companyType == CompanyAsset.CompanyType.SEC) {
                    companyAssetsList.add(companyAsset);
                    assetsSectorList.put(companyAsset, new ArrayList<CompanyAsset>());
                }
            }
            // Second pass. A non-total VAL row is appended to the list of the header whose sector
            // equals its own. A non-total DIV row instead copies its currency onto that header.
            // Rows with an empty sector or no matching header are dropped. For example, SEC
            // Energy, VAL Energy, DIV Energy with currency EUR and VAL Tech give header Energy
            // holding the one Energy value, with currency EUR, and no Tech entry.
            for (CompanyAsset companyAsset : assetArrayList) {
                Boolean isTotal = companyAsset.isTotal();
                boolean isCompanyTotal = isTotal != null && isTotal.booleanValue();
                CompanyAsset.CompanyType companyType = companyAsset.getType();
                if (!isCompanyTotal) {
                    if (companyType == CompanyAsset.CompanyType.VAL) {
                        String sector = companyAsset.getSector();
                        if (!TextUtils.isEmpty(sector)) {
                            boolean isFinded = false;
                            Iterator<Map.Entry<CompanyAsset, List<CompanyAsset>>> entryIterator = assetsSectorList.entrySet().iterator();
                            // Stops at the first matching header. The map is a HashMap, so if two
                            // headers share a sector, which one receives the row follows the map's
                            // iteration order.
                            while (entryIterator.hasNext() && !isFinded) {
                                Map.Entry<CompanyAsset, List<CompanyAsset>> entryCompanyAsset = entryIterator.next();
                                CompanyAsset key = entryCompanyAsset.getKey();
                                if (key != null) {
                                    String keySector = key.getSector();
                                    if (!TextUtils.isEmpty(keySector)) {
                                        if (keySector.equals(sector)) {
                                            List<CompanyAsset> values = entryCompanyAsset.getValue();
                                            values.add(companyAsset);
                                            isFinded = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if (companyType == CompanyAsset.CompanyType.DIV) {
                        String sector = companyAsset.getSector();
                        if (!TextUtils.isEmpty(sector)) {
                            boolean isFinded = false;
                            Iterator<Map.Entry<CompanyAsset, List<CompanyAsset>>> entryIterator = assetsSectorList.entrySet().iterator();
                            while (entryIterator.hasNext() && !isFinded) {
                                Map.Entry<CompanyAsset, List<CompanyAsset>> stringListEntry = entryIterator.next();
                                CompanyAsset key = stringListEntry.getKey();
                                if (key != null) {
                                    String keySector = key.getSector();
                                    if (!TextUtils.isEmpty(keySector)) {
                                        if (keySector.equals(sector)) {
                                            String currency = companyAsset.getCurrency();
                                            // The dividend row itself is not added anywhere; only
                                            // its currency is carried onto the sector header.
                                            key.setCurrency(currency);
                                            isFinded = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Nothing is stored when assetsSummary has no category for assetType. Otherwise that
        // category's previous map and headers are replaced.
        CompanyAssetCategory categorySummaryList = assetsSummary.getCategoryByType(assetType);
        if (categorySummaryList != null) {
            categorySummaryList.setAssetsList(assetsSectorList);
            categorySummaryList.setAssetsHeaders(companyAssetsList);
        }
    }


}
