/*
 * Shows a read-only confirmation of an executive contact request and sends the request when the
 * user accepts. onViewCreated fills the screen from the ContactExecutiveProcess found through
 * getProcess: the executive card, then a subject row and an email row. onAcceptButtonClick starts
 * the request through the process. onNotificationPosted receives the
 * CreateExecutiveRequestXmlOperation reply, stores its Result on the process and opens
 * ContactExecutiveSummaryFragment with the same process id, so the form, confirmation and summary
 * screens all read one process.
 */
package com.rensatec.buzz.modules.personal_area;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.items.ExecutiveContactItem;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.LstDat03Item;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.ExecutiveContact;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.personal_area.operations.CreateExecutiveRequestXmlOperation;
import com.rensatec.buzz.modules.personal_area.processes.ContactExecutiveProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;

public class ContactExecutiveConfirmationFragment extends TransferConfirmationFragment<ContactExecutiveProcess> {

    public static final String TAG = ContactExecutiveConfirmationFragment.class.getName();

    @ViewById(R.id.executiveContactItem)
    protected View executiveContactItem;

    @ViewById(R.id.otherInformationLinearLayout)
    protected LinearLayout otherInformationLinearLayout;

    @ViewById(R.id.closeButton)
    private CustomButton closeButton;

    public ContactExecutiveConfirmationFragment() {
    }

    /**
     * processId names the process this screen reads; the form creates this fragment with its own
     * process id, and continueOperation passes the same id on to the summary.
     */
    public static ContactExecutiveConfirmationFragment newInstance(final String processId) {
        return newInstance(ContactExecutiveConfirmationFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_contact_executive_confirmation;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Everything below depends on the process; when it is null the rows stay empty but the
        // close button is still wired.
        ContactExecutiveProcess process = getProcess();
        if (process != null) {
            processResultMessage(process.getOperationResult());

            ExecutiveContact executiveContact = process.getExecutiveContact();
            ExecutiveContactItem.setData(executiveContactItem, executiveContact);

            View otherInformation = LstDat03Item.inflateView(getActivity(), otherInformationLinearLayout);
            // The subject text joins the parent description and the description with " - ", so a
            // parent "A" and description "B" show as "A - B".
            LstDat01Item.setShortTitleVariableValue(otherInformation, getString(R.string.subject), process.subject.getParentDescription() + " - " + process.subject.getDescription());

            // Inserting at index 0 and then at index 1 puts subject above email, and both ahead of
            // any children the layout already holds.
            otherInformationLinearLayout.addView(otherInformation, 0);

            otherInformation = LstDat03Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat03Item.setShortTitleVariableValue(otherInformation, getString(R.string.email), process.getEmail());

            otherInformationLinearLayout.addView(otherInformation, 1);
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onAcceptButtonClick() {
        Log.i("DEVTAG", "PULSADO ACEPTAR");
        ContactExecutiveProcess process = getProcess();
        if (process != null) {
            // The indicator stays up until onNotificationPosted hides it.
            showProgressIndicator();
            process.invokeOperation();
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object data) {
        // Hidden first for every notification, whatever its id, so the indicator shown in
        // onAcceptButtonClick is always cleared.
        hideProgressIndicator();

        if (CreateExecutiveRequestXmlOperation.OPERATION_ID.equals(notificationId)) {
            DocumentParser response = DocumentParserResponse.getDocumentParser(data);
            // Only a reply parsed as CreateExecutiveRequestXmlOperation is handled; any other
            // notification only reaches the reset below.
            if (response instanceof CreateExecutiveRequestXmlOperation) {
                final CreateExecutiveRequestXmlOperation soapRequest = (CreateExecutiveRequestXmlOperation) response;
                resetCurrentOperation(soapRequest);

                // The runnable, handed to processResponse, saves the server Result on the process,
                // where the summary screen later shows it through processResultMessage, and then
                // navigates on.
                processResponse(soapRequest, new Runnable() {
                    @Override
                    public void run() {
                        Result result = soapRequest.getResult();
                        ContactExecutiveProcess process = getProcess();
                        if (process != null) {
                            process.setOperationResult(result);
                        }
                        continueOperation();
                    }
                }, false);
            }
        }
        // The loading flag is cleared and refreshComplete is called for every notification,
        // handled or not.
        ContactExecutiveProcess process = getProcess();
        if (process != null) {
            process.setLoadingData(false);
        }
        refreshComplete();
    }

    private void continueOperation() {
        // The keyboard is closed before the screen is replaced.
        closeKeyboard();

        ContactExecutiveProcess process = getProcess();
        if (process != null) {
            navigateToFragment(ContactExecutiveSummaryFragment.newInstance(process.getId()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reports a step path ending in "datos" to the tracing helper.
        Session session = getSession();
        ArrayList<String> steps = new ArrayList<String>();
        steps.add("inicio");
        steps.add("login");
        steps.add("area personal");
        steps.add("servicios vip");
        steps.add("contacta ejecutivo");
        steps.add("datos");

        ToolsTracing.sendDate(steps, session);
    }

}
