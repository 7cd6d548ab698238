/*
 * Shows the legal terms page in a WebView and lets the user either accept it or email a link to
 * the document. onCreate disables the accept button, and prepareUI starts a load. The shared
 * loading flag and a fresh LegalTermsWebViewClient per load decide, on the first finished page,
 * whether accepting is allowed or a non-cancelable connection error dialog appears. Retrying from
 * that dialog reloads the primary terms URL. Accepting stores the configured terms date in the
 * Session and closes with RESULT_OK.
 */
package com.rensatec.buzz.modules.startup;

import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseCustomActionBarActivity;
import com.rensatec.buzz.commons.ui.components.BBVAActionBarCustomView;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.PublicConfiguration;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.annotations.internal.IdInjector;

import java.util.Date;

/**
 * Activity that shows legal terms and allows users to accept them.
 */
public class LegalTermsActivity extends BaseCustomActionBarActivity implements View.OnClickListener {

    private static final String TAG = "LegalTermsActivity";

    @ViewById(R.id.webView)
    private WebView webView;
    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;
    @ViewById(value = R.id.sendMailButton)
    private CustomButton sendMailButton;
    /**
     * True from the start of a load until the first onPageFinished for it; both loaders set it and
     * the web client clears it.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout
        setContentView(R.layout.activity_legal_terms);

        // Dependency Injection
        IdInjector.injectView(this, getLogger());
        actionBarCustomView.setTitle(getString(R.string.legal_disclaimer));

        // Stays disabled until a page finishes with no error reported, so the user cannot accept
        // terms they have not been shown.
        acceptButton.setEnabled(false);

        // Prepare UI components
        prepareUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracing collection runs only while the screen is in the foreground and is paused again
        // in onPause before the superclass call.
        ToolsTracing.collectLiveData();
    }

    @Override
    protected void onPause() {
        ToolsTracing.pauseCollectLiveData();
        super.onPause();
    }

    /**
     * Prepares the UI components
     */
    private void prepareUI() {

        // Prepare WebView
        WebSettings webSettings = webView.getSettings();
        webSettings.setDatabaseEnabled(false);
        webSettings.setBuiltInZoomControls(true);
        //Carga url con terminos y condiciones
        loadLegalTermsUrl();
        //Carga url con terminos y condiciones lci 
        if (!loading) {
            loadLegalTermsLci();
        }
        
        acceptButton.setOnClickListener(this);
        sendMailButton.setOnClickListener(this);
    }

    /**
     * Does nothing when there is no session, leaving loading false; prepareUI uses that to try the
     * LCI terms instead.
     */
    private void loadLegalTermsUrl() {
        Session session = getSession();
        if (session != null) {
            String legalTermsUrl = session.getConfiguredLegalTermsUrl();
            // A new client per load means loadingError starts false, so an error from an earlier
            // failed attempt does not block a successful retry.
            LegalTermsWebViewClient webViewClient = new LegalTermsWebViewClient();
            webView.setWebViewClient(webViewClient);
            webView.loadUrl(legalTermsUrl);
            // Set here so the coming onPageFinished callback acts on this load.
            loading = true;
        }
    }
    
    /**
     * This uses the same WebView as loadLegalTermsUrl, so it is called only when that one started
     * no load.
     */
    private void loadLegalTermsLci() {
        Session session = getSession();
        if (session != null) {
            String legalTermsUrl = session.getConfiguredLegalTermsLci();
            LegalTermsWebViewClient webViewClient = new LegalTermsWebViewClient();
            webView.setWebViewClient(webViewClient);
            webView.loadUrl(legalTermsUrl);
            loading = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }

    private class LegalTermsWebViewClient extends WebViewClient {

        /**
         * Set by any of the error callbacks below; read once when the page finishes.
         */
        private boolean loadingError;

        public LegalTermsWebViewClient() {
            loadingError = false;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            // onPageFinished can fire more than once for one load, for example after redirects;
            // only the first call after a load start sets the button, and later calls are ignored.
            if (loading) {
                loading = false;

                // With an error the button is disabled again and the retry dialog is shown;
                // without one the user may now accept.
                acceptButton.setEnabled(!loadingError);
                if (loadingError) {
                    showConnectionError();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            loadingError = true;

            Tools.logLine(TAG, "Error \"%1$s\" (%2$d) loading URL: %3$s", description, errorCode, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);

            loadingError = true;

            Tools.logLine(TAG, "Error SSL");
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                              String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            loadingError = true;
            Tools.logLine(TAG, "Error Auth Request");
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);
            loadingError = true;
            Tools.logLine(TAG, "Error Login Request");
        }
    }

    //region Contextual options menu management (not implemented)

    @Override
    protected OptionMenu getContextualOptionsMenu() {
        // Not provided
        return null;
    }

    /**
     * The action bar is built from actionbar_main with no option items on either side and no
     * contextual menu.
     */
    @Override
    protected View getContextualOptionsView() {
        // Not provided
        return null;
    }

    @Override
    public void onContextualOptionTouched(ContextualOptionsDialogFragment contextualOptionsDialogFragment, OptionMenuItem optionMenuItem) {
        // Not provided
    }

    @Override
    protected BBVAActionBarCustomView newBBVAActionBarCustomView(Context context) {
        return new BBVAActionBarCustomView(context, R.layout.actionbar_main);
    }

    @Override
    public boolean hasLeftOptionsItems() {
        return false;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return false;
    }

    @Override
    public OptionMenu onCreateActionBarLeftItems() {
        return null;
    }

    @Override
    public OptionMenu onCreateActionBarRightItems() {
        return null;
    }

    @Override
    public void onActionBarItemClicked(OptionMenuItem optionMenuItem) {
        //empty
    }

    //endregion

    @Override
    public void onClick(View v) {

        if (v == sendMailButton) {

            // Disclaimer action selected
            Session session = getSession();
            if (session != null) {
                // Stays null when the configuration or both terms entries are missing, which makes
                // the button do nothing.
                String disclaimerDoc = null;
                PublicConfiguration publicConf = session.getPublicConfiguration();
                if (publicConf != null) {
                	PublicConfiguration.LegalTerms terms = publicConf.getLegalTerms();
                	PublicConfiguration.LegalTerms lci = publicConf.getLegalTermsLci();
                	// The LCI document is used only when the main terms entry is absent, not when
                	// its URL is merely empty.
                	if (terms != null) {
                		disclaimerDoc = terms.getUrl();
                	} else if (lci != null) {
                		disclaimerDoc = lci.getUrl();
                	}
                }

                // A null or empty URL silently skips the email, since there is no link to send.
                if (!TextUtils.isEmpty(disclaimerDoc)) {

                    // Create e-mail body
                    String emailBody = getString(R.string.disclaimer_email_body);
                    String emailVersion = getString(R.string.email_document_version);
                    Date jsonDate = Tools.newDate();
                    String emailDate = Tools.formatDate(jsonDate);
                    // With body B, document URL U, version label V and formatted current date D,
                    // the result is "B", a blank line, "U", a blank line, then "V D".
                    emailBody += "\n\n" + disclaimerDoc + "\n\n" + emailVersion + " " + emailDate;

                    // Send e-mail
                    if (!Tools.sendEmail(this, getString(R.string.send_information_by_email), null,
                            getString(R.string.disclaimer_email_subject), emailBody)) {
                        // sendEmail returning false is treated as no mail client being available
                        // to handle the request.
                        showErrorMessage(null, getString(R.string.no_installed_mail_clients));
                    }
                }
            }
        } else if (v == acceptButton) {

            // Accept legal terms
            Session session = getSession();
            if (session != null) {
                Date termsDate = session.getConfiguredLegalTermsDate();
                // Without a configured terms date nothing is stored and the screen stays open,
                // because there is no version to record as accepted.
                if (termsDate != null) {
                    session.setLastLegalTermsDate(termsDate);
                    setResult(RESULT_OK);
                    // The caller learns of acceptance through RESULT_OK; the stored date is what
                    // marks these terms as accepted in the Session.
                    finish();
                }
            }
        }
    }

    private void showConnectionError() {
        // Show connection error
        LegalTermsConnectionErrorDialogFragment cnnErrDialogFragment = LegalTermsConnectionErrorDialogFragment.newInstance();
        // Shown under a fixed tag from the support fragment manager of this activity.
        cnnErrDialogFragment.show(getSupportFragmentManager(), LegalTermsConnectionErrorDialogFragment.TAG);
    }

    @Override
    public void onLoginCanceled() {

    }

    //region Inner classes

    public static class LegalTermsConnectionErrorDialogFragment extends ConnectionErrorDialogFragment {

        public static LegalTermsConnectionErrorDialogFragment newInstance() {
            LegalTermsConnectionErrorDialogFragment legalTermsErrorDialogFragment = new LegalTermsConnectionErrorDialogFragment();
            // Not cancelable, so the user must use the dialog's buttons; the back key and outside
            // touches do not dismiss it.
            legalTermsErrorDialogFragment.setCancelable(false);
            return legalTermsErrorDialogFragment;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Only a dismissal through retry reloads; any other dismissal leaves the accept button
            // disabled.
            if (isRetryPressed()) {
                FragmentActivity activity = getActivity();
                if (activity instanceof LegalTermsActivity) {
                    LegalTermsActivity legalTermsActivity = (LegalTermsActivity) activity;
                    // Retry always reloads the primary terms URL, installing a new client and
                    // setting loading again, so the next finished page re-evaluates the accept
                    // button.
                    legalTermsActivity.loadLegalTermsUrl();
                }
            }
        }
    }
    //endregion
}
