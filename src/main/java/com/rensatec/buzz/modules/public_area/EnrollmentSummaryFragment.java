/*
 * Shows the closing summary of the enrollment process. Once the view exists it reads the
 * EnrollmentProcess from the base class, passes its operation result to processResultMessage,
 * fills the personal-data item with the client name, and appends identification and email rows to
 * a container. The accept button gets its listener in onViewStateRestored, and a click opens
 * MainActivity and then tries to finish the current activity. Each resume reports a fixed
 * five-step path to ToolsTracing. The remaining overrides return fixed answers to the base class,
 * such as the title, no subtitle and no data refresh on close.
 */
package com.rensatec.buzz.modules.public_area;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseSummaryFragment;
import com.rensatec.buzz.commons.ui.components.items.Pnl24Item;
import com.rensatec.buzz.commons.ui.components.items.utils.LstDatGenerator;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.modules.public_area.processes.EnrollmentProcess;
import com.rensatec.buzz.modules.startup.MainActivity;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;

/**
 * This screen corresponds to the summary screen for the
 * enrollment process.
 */
public class EnrollmentSummaryFragment extends BaseSummaryFragment<EnrollmentProcess> implements View.OnClickListener {

    public static final String TAG = "com.rensatec.buzz.modules.public_area.EnrollmentSummaryFragment";

    @ViewById(R.id.userInformationContainer)
    private LinearLayout userInformationContainer;

    @ViewById (R.id.personalDataItem)
    private View personalData;

    @ViewById (R.id.acceptButton)
    private CustomButton acceptButton;

    /**
     * Delegates to the generic base factory with this class and the process ID. The fragment later
     * reaches that process through getProcess.
     */
    public static EnrollmentSummaryFragment newInstance(final String processID) {
        return BaseSummaryFragment.newInstance(EnrollmentSummaryFragment.class, processID);
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EnrollmentProcess process = getProcess();
        // A null process leaves the screen with no result message, no name and no information
        // rows. Only the button wiring and the tracing still run.
        if (process != null) {
            processResultMessage(process.getOperationResult());

            String clientName = process.getClientName();
            // TextUtils.isEmpty covers both null and "", so Pnl24Item.setData always receives a
            // non-null string.
            if (TextUtils.isEmpty(clientName)) {
                clientName = "";
            }
            Pnl24Item.setData(personalData, clientName);

            String email = process.getEmailResponse();
            // Joins the type and its value with no separator, so type "V" and value "12345678"
            // give "V12345678". Both parts must be non-null, because String.concat throws a
            // NullPointerException otherwise.
            String cedulaNumber = process.getIdentificationType().concat(process.getIdentificationTypeValue());
            String phone = process.getPhone();

            Context c = getActivity();
            // Rows are appended to the container in call order, so the identification row sits
            // above the email row. The email is passed exactly as the process returned it.
            LstDatGenerator.addText(1, c, userInformationContainer,
                    getString(R.string.cedula_number), cedulaNumber, false, 2);

            LstDatGenerator.addText(1, c, userInformationContainer,
                    getString(R.string.email), email, false, 2);
        }
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Without this registration onClick never runs, because the fragment itself is the
        // button's only listener.
        acceptButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new list is built on every resume, so coming back to this screen reports the same
        // five-step path again. The other two arguments are always null.
        final ArrayList<String> paths = new ArrayList<String>();
        paths.add("inicio");
        paths.add("informacion registro");
        paths.add("solicitud registro");
        paths.add("datos");
        paths.add("confirm");
        ToolsTracing.sendState(paths, null, null);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_enrollment_summary;
    }

    @Override
    public String getTitle(final Resources resources) {
        return resources.getString(R.string.user_register);
    }

    @Override
    public String getSubtitle(final Resources resources) {
        return null;
    }

    /**
     * All five requiresUpdate overrides return false, so closing this summary asks the base class
     * to refresh no data, check books, frequent services, transfers or cards.
     */
    @Override
    public boolean requiresUpdateDataOnClose() {
        return false;
    }

    @Override
    public boolean requiresUpdateDataCheckBookOnClose() {
        return false;
    }

    @Override
    public boolean requiresUpdateFrequentServicesOnClose() {
        return false;
    }

    @Override
    public boolean requiresUpdateFrequentTransfersOnClose() {
        return false;
    }

    @Override
    public boolean requiresUpdateFrequentCardsOnClose() {
        return false;
    }

    @Override
    protected void onNotificationPosted(final String notificationName, final Object notificationData) {
        // Any notification only hides the progress indicator; its name and data are ignored.
        hideProgressIndicator();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onClick(final View view) {
        // Only the accept button is handled, and clicks from any other view do nothing.
        if (view == acceptButton) {
            // MainActivity is started before the current activity is asked to finish, so the user
            // moves to the main screen instead of going back through the enrollment steps.
            final Intent i = new Intent(getActivity(), com.rensatec.buzz.modules.startup.MainActivity.class);
            startActivity(i);
            tryFinishActivity();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
