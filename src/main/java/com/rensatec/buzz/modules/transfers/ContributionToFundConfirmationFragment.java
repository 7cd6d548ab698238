/*
 * Extends the shared transfer confirmation screen for fund contributions with three additions: an
 * origin row when the process carries a source IBAN, one link row per configured legal-info URL,
 * and an acceptance checkbox that gates the inherited accept action. For each legal link, a
 * resource request is made through the updater under the notification name
 * "retrieveLegalInfoUrlHead". When that notification is handled, the Content-Length header is
 * converted to kilobytes and shown on the link row with the same URL. Once the confirmation
 * operation completes, the fragment navigates to the summary for the same process id.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.items.Lst11Item;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl04Item;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.Configuration;
import com.rensatec.buzz.model.ModuleUrl;
import com.rensatec.buzz.model.UrlList;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.ContributionToFundProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.HttpResponse;

import java.util.List;

/**
 * Fragment for displaying the contribution to fund confirmation data.
 */
public class ContributionToFundConfirmationFragment extends TransferConfirmationFragment
    implements View.OnClickListener, Lst11Item.OnLegalTermsClickListener {

    public static final String TAG = "com.rensatec.buzz.modules.transfers.ContributionToFundConfirmationFragment";

    /**
     * Checkbox view created in onViewCreated; onAcceptButtonClick reads its checked state, so the
     * view must exist before accept can be pressed.
     */
    private View mdl04BItem;

    /**
     * Holds one Lst11Item row for each non-null entry of legalUrls, in list order;
     * updateLinkSizeFromResponseContentLength finds a row by the entry's position in legalUrls.
     */
    private LinearLayout legalTermsLayout;

    /**
     * Legal-info URLs for the "funds" module under "contributions.legalInfo"; null when the
     * session, configuration or URL list is missing.
     */
    private List<ModuleUrl> legalUrls;

    /**
     * Creates the fragment bound to the given process id through the inherited generic factory.
     */
    public static ContributionToFundConfirmationFragment newInstance(String processId) {

        return newInstance(ContributionToFundConfirmationFragment.class, processId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Context context = getActivity();

        // The form sets the source IBAN only when the source is another account's number, so
        // own-account contributions get no origin row; index 0 puts the row above the inherited
        // rows.
        BaseTransferOperationProcess baseProcess = (BaseTransferOperationProcess) getProcess();
        if (baseProcess instanceof ContributionToFundProcess) {
            ContributionToFundProcess process = (ContributionToFundProcess) baseProcess;
            String ibanNumer = process.getSourceIbanNumber();
            if (!TextUtils.isEmpty(ibanNumer)) {
                View lstDat01Item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                LstDat01Item.setShortTitleVariableValue(lstDat01Item, getString(R.string.origin), ibanNumer);
                otherInformationLinearLayout.addView(lstDat01Item, 0);
            }
        }

        /* Legal terms item */
        legalTermsLayout = new LinearLayout(context);
        legalTermsLayout.setOrientation(LinearLayout.VERTICAL);
        otherInformationLinearLayout.addView(legalTermsLayout);

        Session session = getSession();
        Configuration configuration = (session != null) ? session.getConfiguration() : null;
        UrlList urlList = (configuration != null) ? configuration.getUrlList() : null;
        // Each step is null-guarded, so a missing session or configuration just yields no legal
        // links.
        legalUrls = (urlList != null) ? urlList.getUrlsFromIdentifier("funds", "contributions.legalInfo")
            : null;
        if (legalUrls != null) {
            for (ModuleUrl moduleUrl : legalUrls) {
                if (moduleUrl != null) {
                    // The size result comes back as a notification handled in
                    // onNotificationPosted, which updates the row added just below.
                    retrieveLegalInfoUrlHead(moduleUrl.getUrl());
                    view = Lst11Item.inflateView(context, legalTermsLayout);
                    Lst11Item.setData(view, moduleUrl, this);
                    legalTermsLayout.addView(view);
                }
            }
        }

        /* Legal terms acceptation checkbox item */
        mdl04BItem = Mdl04Item.inflateView(context, otherInformationLinearLayout);
        Mdl04Item.setData(mdl04BItem, context, getString(R.string.legal_terms_acceptation), null);
        otherInformationLinearLayout.addView(mdl04BItem);
    }

    @Override
    protected void onAcceptButtonClick() {

        // The inherited accept flow runs only when the box is ticked; otherwise an info message is
        // shown and no operation is invoked.
        if (Mdl04Item.isChecked(mdl04BItem)) {
            invokeConfirmationOperation();
        } else {
            showInfoMessage(null, getString(R.string.error_legal_terms_acceptation));
        }
    }

    /**
     * Calls the superclass accept handler directly, bypassing the checkbox check in this class's
     * override.
     */
    private void invokeConfirmationOperation() {
        super.onAcceptButtonClick();
    }

    @Override
    protected void onCompleteConfirmationOperation() {

        // Opens the summary for the same process id; does nothing if the process is no longer
        // available.
        BaseTransferOperationProcess process = (BaseTransferOperationProcess) getProcess();
        if (process != null) {
            navigateToFragment(ContributionToFundSummaryFragment.newInstance(process.getId()));
        }
    }

    /**
     * The notification name passed here must match the string checked in onNotificationPosted. No
     * request is made when there is no updater.
     */
    private void retrieveLegalInfoUrlHead(String url) {

        Tools.logLine(TAG, "Retrive HEAD test");
        Updater updater = getUpdater();
        if (updater != null) {
            updater.retrieveResource(url, 5, "retrieveLegalInfoUrlHead", this);
        }
    }

    @Override
    protected void onNotificationPosted(String notification, Object info) {

        // Calls super first, so the base class still handles every notification.
        super.onNotificationPosted(notification, info);

        // Handles only legal-info responses; error responses are just logged, and responses
        // without a Content-Length header leave the row unchanged.
        if ("retrieveLegalInfoUrlHead".equals(notification) && info instanceof XmlHttpClient.OperationInformation) {
            XmlHttpClient.OperationInformation operation = (XmlHttpClient.OperationInformation) info;
            String url = operation.getUrl();
            HttpResponse response = operation.getServerResponse();
            if (response != null) {
                if (!response.hasError()) {
                    HttpResponse.HttpHeader header = response.getResponseHeader("Content-Length");
                    if (header != null) {
                        String value = header.getValue();
                        updateLinkSizeFromResponseContentLength(url, value);
                    }
                } else {
                    Tools.logLine(TAG, "Error!");
                }
            }
        }
    }

    /**
     * Parses contentLength, converts it with Tools.getSizeInKB, and sets the size on every row
     * whose URL matches ignoring case. For example, a header of "2048" becomes the int 2048 before
     * conversion, while "abc" throws NumberFormatException, which is logged and changes no row.
     */
    private void updateLinkSizeFromResponseContentLength(String url, String contentLength) {

        if ((url != null) && (contentLength != null) && (legalUrls != null)
            && (legalTermsLayout != null)) {
            Tools.logLine(TAG, "Content length = " + contentLength);
            try {
                Integer contentLengthValue = Integer.valueOf(contentLength);
                if (contentLengthValue != null) {
                    int valueKb = Tools.getSizeInKB(contentLengthValue);
                    int numberOfLegalInfo = legalUrls.size();
                    for (int i = 0; i < numberOfLegalInfo; i++) {
                        ModuleUrl moduleUrl = legalUrls.get(i);
                        if ((moduleUrl != null) && url.equalsIgnoreCase(moduleUrl.getUrl())) {
                            // The child index equals the list index i, which ties row order to the
                            // order of legalUrls.
                            View view = legalTermsLayout.getChildAt(i);
                            if (view != null) {
                                Lst11Item.setContentSize(view, valueKb);
                            }
                        }
                    }
                }
            } catch (NumberFormatException nfex) {
                Tools.logThrowable(TAG, nfex);
            }
        }
    }

    /**
     * Lst11Item.setData registers this fragment as the click listener, so tapping a legal row
     * opens its URL in the browser.
     */
    @Override
    public void onLegalTermsClick(String url) {

        Tools.launchBrowser(getActivity(), url);
    }
}
