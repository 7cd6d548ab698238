/*
 * Shows a conditions text, an optional list of link rows taken from the session configuration, and
 * an optional button that emails a document to the customer. Arguments written by newInstance are
 * read back in onCreate. onViewCreated then fills the text, decides whether the send button works,
 * and builds the link rows. A button click opens a yes/no dialog that targets this fragment with
 * REQUEST_CODE_DOCUMENT_SENDING_DIALOG. An OK result starts a MIFID
 * CreateDocumentSendingJsonOperation, and its completion notification is passed to
 * processResponse.
 */
package com.rensatec.buzz.modules.transfers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.MessageOkCancelDialogFragment;
import com.rensatec.buzz.commons.ui.components.items.Lst11Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl17Item;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.Configuration;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.ModuleUrl;
import com.rensatec.buzz.model.UrlList;
import com.rensatec.buzz.modules.transfers.operations.CreateDocumentSendingJsonOperation;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

public class ConsultConditionsFragment extends BaseFragment implements Lst11Item.OnLegalTermsClickListener,
        View.OnClickListener {

    public static final String TAG = "com.rensatec.buzz.modules.transfers.ConsultConditionsFragment.ConsultConditionsFragment";

    private static final String PARAM_TITLE = "com.rensatec.buzz.modules.transfers.ConsultConditionsFragment.PARAM_TITLE";

    private static final String PARAM_TEXT = "com.rensatec.buzz.modules.transfers.ConsultConditionsFragment.PARAM_TEXT";

    public static final String PARAM_URLS_MODULE = "com.rensatec.buzz.modules.transfers.ConsultConditionsFragment.PARAM_URLS_MODULE";

    public static final String PARAM_URLS_ID = "com.rensatec.buzz.modules.transfers.ConsultConditionsFragment.PARAM_URLS_ID";

    public static final String PARAM_SHOW_SEND_BUTTON = "com.rensatec.buzz.modules.transfers.ConsultConditionsFragment.PARAM_SHOW_SEND_BUTTON";

    /**
     * Used as the default when the arguments carry no send-button flag, so the two-argument
     * newInstance yields a fragment whose button may be shown.
     */
    public static final boolean BUTTON_VISIBLE = true;

    public static final boolean BUTTON_HIDDEN = false;

    /**
     * Set as the target request code of the confirmation dialog and matched in onActivityResult to
     * start the sending operation.
     */
    public static final int REQUEST_CODE_DOCUMENT_SENDING_DIALOG = 0;

    @ViewById(R.id.mdl17Item)
    View mdl17Item;

    @ViewById(R.id.buttonDocSending)
    CustomButton buttonDocSending;

    @ViewById(R.id.urlsLayout)
    LinearLayout urlsLayout;

    private String title;

    private String text;

    private String urlModule;

    private String urlId;

    private boolean showSendButton;

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_consult_conditions;
    }

    @Override
    public String getTitle(Resources resources) {
        return title;
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return false;
    }

    /**
     * The arguments are urlId then urlModule, while the bundle stores module first; callers must
     * keep that order, or the lookup in initUrlsLayout gets swapped keys.
     */
    public static ConsultConditionsFragment newInstance(String title, String text, String urlId, String urlModule,
            boolean showSendButton) {
        ConsultConditionsFragment fragment = new ConsultConditionsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_TITLE, title);
        bundle.putString(PARAM_TEXT, text);
        bundle.putString(PARAM_URLS_MODULE, urlModule);
        bundle.putString(PARAM_URLS_ID, urlId);
        bundle.putBoolean(PARAM_SHOW_SEND_BUTTON, showSendButton);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Omits the URL keys and the send flag, so the link list stays empty (both keys read as null)
     * and showSendButton falls back to BUTTON_VISIBLE (true).
     */
    public static ConsultConditionsFragment newInstance(String title, String text) {
        ConsultConditionsFragment fragment = new ConsultConditionsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_TITLE, title);
        bundle.putString(PARAM_TEXT, text);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A null bundle leaves every field at its Java default, which means showSendButton is false
     * and the button is hidden.
     */
    private void setupFragmentParameters(Bundle bundle) {
        if (bundle != null) {
            this.title = bundle.getString(PARAM_TITLE);
            this.text = bundle.getString(PARAM_TEXT);
            this.urlId = bundle.getString(PARAM_URLS_ID);
            this.urlModule = bundle.getString(PARAM_URLS_MODULE);
            this.showSendButton = bundle.getBoolean(PARAM_SHOW_SEND_BUTTON, BUTTON_VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onViewCreated, which reads text, showSendButton and the URL keys.
        setupFragmentParameters(getArguments());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Mdl17Item.setData(mdl17Item, text);
        // The button is hidden when the flag is off or the last logged customer's email is not
        // validated. Only a validated email attaches the click listener. With no session or no
        // customer information, the layout's own visibility stays and no listener is set.
        if (!showSendButton) {
            buttonDocSending.setVisibility(View.GONE);
        } else {
            Session session = getSession();
            if (session != null) {
                CustomerInformation lastLoggedUserIdentification = session.getLastLoggedCustomerInformation();
                if (lastLoggedUserIdentification != null) {
                    boolean emailValidated = lastLoggedUserIdentification.isEmailValidated();
                    if (!emailValidated) {
                        buttonDocSending.setVisibility(View.GONE);
                    } else {
                        buttonDocSending.setOnClickListener(this);
                    }
                }
            }
        }
        initUrlsLayout();
    }

    private void initUrlsLayout() {
        // Clears rows left from an earlier view creation so repeated calls do not stack duplicate
        // links.
        urlsLayout.removeAllViews();
        // Both the module and the id are needed for the lookup; if either is empty, no rows are
        // added.
        if (!TextUtils.isEmpty(urlModule) && !TextUtils.isEmpty(urlId)) {
            Session session = getSession();
            if (session != null) {
                Configuration config = session.getConfiguration();
                if (config != null) {
                    UrlList urlList = config.getUrlList();
                    if (urlList != null) {
                        ArrayList<ModuleUrl> urls = urlList.getUrlsFromIdentifier(urlModule, urlId);
                        if (urls != null && urls.size() > 0) {
                            for (ModuleUrl url : urls) {
                                View view = Lst11Item.inflateView(getActivity(), urlsLayout);
                                // Passes this fragment as the listener, so tapping a row opens its
                                // URL through onLegalTermsClick.
                                Lst11Item.setData(view, url, this);
                                urlsLayout.addView(view);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including the dialog's negative answer if it reports
        // one, starts nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_DOCUMENT_SENDING_DIALOG:
                    invokeSendingOperation();
                    break;
            }
        }
    }

    @Override
    public void onLegalTermsClick(String url) {
        Tools.launchBrowser(getActivity(), url);
    }

    @Override
    public void onClick(View v) {
        // Compares by identity with the injected button, because this fragment is the only click
        // listener registered in the shown code.
        if (v == buttonDocSending) {
            doInvokeMailSending();
        }
    }

    private void invokeSendingOperation() {
        // Without a ToolBox, no progress indicator is shown and no request is sent.
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            showProgressIndicator();
            invokeOperation(new CreateDocumentSendingJsonOperation(toolBox,
                    CreateDocumentSendingJsonOperation.DocumentSendingType.MIFID));
        }
    }

    private void doInvokeMailSending() {
        // The message is the trimmed literal, a space, the customer email, then "?". For example,
        // the literal "Send to " and email E give "Send to E?". If the literal or the email is
        // empty, the dialog is still shown with an empty message.
        String literal = Tools.getStringLiteral(getSession(), "products", "movementSending");
        StringBuilder message = new StringBuilder();
        Session s = getSession();
        if (s != null) {
            CustomerInformation ci = s.getLastLoggedCustomerInformation();
            if (ci != null) {
                String email = ci.getEmail();
                if (!TextUtils.isEmpty(literal) && !TextUtils.isEmpty(email)) {
                    literal = literal.trim();
                    message.append(literal);
                    message.append(" ");
                    message.append(email);
                    message.append("?");
                }
            }
        }

        MessageOkCancelDialogFragment fragment = MessageOkCancelDialogFragment.newInstance(null, message.toString(),
                getString(R.string.yes), getString(R.string.no));
        // Setting this fragment as the target routes the dialog's result to onActivityResult with
        // request code 0.
        fragment.setTargetFragment(this, REQUEST_CODE_DOCUMENT_SENDING_DIALOG);
        fragment.show(getFragmentManager(), "com.rensatec.buzz.commons.ui.components.MessageOkCancelDialogFragment");
    }

    @Override
    protected void onNotificationPosted(String notification, Object info) {
        super.onNotificationPosted(notification, info);
        // The progress indicator is hidden for every posted notification, not only for the sending
        // operation.
        hideProgressIndicator();
        if (CreateDocumentSendingJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            // Only a parsed CreateDocumentSendingJsonOperation is processed; any other payload is
            // ignored after the progress indicator is hidden.
            if (document instanceof CreateDocumentSendingJsonOperation) {
                CreateDocumentSendingJsonOperation response = (CreateDocumentSendingJsonOperation) document;
                // Clears the current operation before handling the response; the empty Runnable
                // means no follow-up action runs after processResponse.
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    }

}
