/*
 * Shows the outcome of a sent executive contact request and ends the flow. It reads the same
 * ContactExecutiveProcess as the confirmation screen, through the process id given to newInstance.
 * It shows the stored operation result, the executive card, and the subject and email rows, and
 * its close button calls closeOperation. Every requiresUpdate override returns false for the data
 * set it names: account data, check book, frequent services, frequent transfers and frequent
 * cards.
 */
package com.rensatec.buzz.modules.personal_area;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseSummaryFragment;
import com.rensatec.buzz.commons.ui.components.items.ExecutiveContactItem;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.LstDat03Item;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.ExecutiveContact;
import com.rensatec.buzz.modules.personal_area.processes.ContactExecutiveProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;

public class ContactExecutiveSummaryFragment extends BaseSummaryFragment<ContactExecutiveProcess> implements View.OnClickListener {

    public static final String TAG = ContactExecutiveSummaryFragment.class.getName();

    @ViewById(R.id.executiveContactItem)
    protected View executiveContactItem;

    @ViewById(R.id.otherInformationLinearLayout)
    protected LinearLayout otherInformationLinearLayout;

    @ViewById(R.id.closeButton)
    private CustomButton closeButton;

    public ContactExecutiveSummaryFragment() {
    }

    /**
     * Called by the confirmation screen with the id of the process it used, so both screens show
     * the same data.
     */
    public static ContactExecutiveSummaryFragment newInstance(final String processId) {
        return newInstance(ContactExecutiveSummaryFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_contact_executive_summary;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ContactExecutiveProcess process = getProcess();
        if (process != null) {
            // Shows the Result that the confirmation screen stored on the process when the server
            // replied.
            processResultMessage(process.getOperationResult());

            ExecutiveContact executiveContact = process.getExecutiveContact();
            ExecutiveContactItem.setData(executiveContactItem, executiveContact);

            View otherInformation = LstDat03Item.inflateView(getActivity(), otherInformationLinearLayout);
            // Same "parent - description" subject text as the confirmation screen; for a parent
            // "A" and description "B" it reads "A - B".
            LstDat01Item.setShortTitleVariableValue(otherInformation, getString(R.string.subject), process.subject.getParentDescription() + " - " + process.subject.getDescription());

            // Index 0 and then index 1 keep subject above email, ahead of any children already in
            // the layout.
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
    public boolean hasRightOptionsItems() {
        return true;
    }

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
    public String getTitle(Resources resources) {
        // Uses the fragment's own getString rather than the resources argument, and gives the same
        // title text as the form.
        return getString(R.string.contact_executive);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        // Only the close button ends the operation; clicks from other views are ignored.
        if (v == closeButton) {
            closeOperation();
        }
    }

    @Override
    public void onResume() {
        // The tracing path ends in "confirm", one step beyond the confirmation screen's "datos".
        super.onResume();

        Session session = getSession();
        ArrayList<String> steps = new ArrayList<String>();
        steps.add("inicio");
        steps.add("login");
        steps.add("area personal");
        steps.add("servicios vip");
        steps.add("contacta ejecutivo");
        steps.add("datos");
        steps.add("confirm");

        ToolsTracing.sendDate(steps, session);
    }

}
