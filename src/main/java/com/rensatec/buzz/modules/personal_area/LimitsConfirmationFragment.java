/*
 * Confirmation step of the Provinet limit change. It looks up the ManageProvinetLimitsProcess by
 * process id and shows rows for the limit description and the active or inactive state. A daily
 * amount row is added only while the limit is active. On resume it sends the tracing path. On
 * accept it records step 3 and moves to SpecialKeyLimitsFragment with the same process id.
 */
package com.rensatec.buzz.modules.personal_area;

import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseSimpleConfirmationFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.LstDat03Item;
import com.rensatec.buzz.model.ProvincialCardLimits;
import com.rensatec.buzz.modules.personal_area.processes.ManageProvinetLimitsProcess;
import com.rensatec.buzz.modules.security.SpecialKeyLimitsFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;

import java.util.ArrayList;

public class LimitsConfirmationFragment extends BaseSimpleConfirmationFragment {

    /**
     * @param processId unique process ID.
     * @return a new instance of {@link LimitsConfirmationFragment}.
     */
    public static LimitsConfirmationFragment newInstance(final String processId) {
        return newInstance(LimitsConfirmationFragment.class, processId);
    }

    public ProvincialCardLimits getProvinetCardLimits() {
        // The cast assumes the process behind this id is a ManageProvinetLimitsProcess. When there
        // is no process, null is returned.
        final ManageProvinetLimitsProcess process = (ManageProvinetLimitsProcess) getProcess();
        ProvincialCardLimits provinetCardLimits = null;
        if (process != null) {
            provinetCardLimits = process.getProvinetCardLimits();
        }
        return provinetCardLimits;
    }

    @Override
    public void onResume() {
        super.onResume();
        Session session = getSession();
        // This is the form step's tracing path with "datos" appended, marking the confirmation
        // screen.
        ArrayList<String> path = new ArrayList<String>();
        path.add("inicio");
        path.add("login");
        path.add("area personal");
        path.add("seguridad");
        path.add("limites provinet");
        path.add("establecer");
        path.add("datos");
        ToolsTracing.sendDate(path, session);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The state and amount rows come from the process, which holds the user's entries, while
        // the description comes from the card limits.
        ManageProvinetLimitsProcess process = (ManageProvinetLimitsProcess) getProcess();
        ProvincialCardLimits provincialCardLimits = getProvinetCardLimits();
        View v1 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleShortValue(v1, getString(R.string.limit),
                provincialCardLimits.getDescription());
        otherInformationLinearLayout.addView(v1);

        View v2 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(v2, getString(R.string.limit_state),
                process.getActivateLimit() ? getString(R.string.active_limit) : getString(R.string.inactive_limit));
        otherInformationLinearLayout.addView(v2);

        // When the limit is inactive, only the description and state rows are shown.
        if (process.getActivateLimit()) {
            final String currencySymbol = Tools.getMainCurrencySymbol();
            View v3 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat03Item.setVariableTitleDecimalValue(v3, getString(R.string.daily_limit),
                    process.getAmount(), currencySymbol);
            otherInformationLinearLayout.addView(v3);
        }
    }

    @Override
    protected void onAcceptButtonClick() {
        BaseTransferOperationProcess process = getProcess();
        // When there is no process, neither the tracing step nor the navigation happens.
        if (process != null) {
            ToolsTracing.sendOperationStepAction(3, "paso3:confirmacion datos limites provinet",
                    "operaciones;operaciones:limites provinet");
            // Passing the same process id lets the security key step work on the process that
            // holds the confirmed data.
            navigateToFragment(SpecialKeyLimitsFragment.newInstance(process.getId())); //Redirect to Security Key
        }
    }

}
