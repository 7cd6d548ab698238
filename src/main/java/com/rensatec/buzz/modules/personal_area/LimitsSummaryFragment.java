/*
 * Final summary step of the Provinet limit change, shown after the operation completes. It reads
 * the ManageProvinetLimitsProcess by process id and shows the limit description and a status row.
 * A daily amount row is added only while the limit is active. It sends a tracing path on resume
 * and records the completed operation as step 7.
 */
package com.rensatec.buzz.modules.personal_area;

import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseSimpleSummaryFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.LstDat03Item;
import com.rensatec.buzz.model.ProvincialCardLimits;
import com.rensatec.buzz.modules.personal_area.processes.ManageProvinetLimitsProcess;

import java.util.ArrayList;

public class LimitsSummaryFragment extends BaseSimpleSummaryFragment {

    /**
     * @param processId unique process ID.
     * @return a new instance of {@link LimitsSummaryFragment}.
     */
    public static LimitsSummaryFragment newInstance(final String processId) {
        return newInstance(LimitsSummaryFragment.class, processId);
    }

    public ProvincialCardLimits getProvinetCardLimits() {
        // The cast assumes a ManageProvinetLimitsProcess behind this id; null is returned when
        // there is no process.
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
        // This is the confirmation step's path with "confirm" appended, marking the summary
        // screen.
        ArrayList<String> path = new ArrayList<String>();
        path.add("inicio");
        path.add("login");
        path.add("area personal");
        path.add("seguridad");
        path.add("limites provinet");
        path.add("establecer");
        path.add("datos");
        path.add("confirm");
        ToolsTracing.sendDate(path, session);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ManageProvinetLimitsProcess process = (ManageProvinetLimitsProcess) getProcess();
        ProvincialCardLimits provincialCardLimits = getProvinetCardLimits();
        View v1 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleShortValue(v1, getString(R.string.limit),
                provincialCardLimits.getDescription());
        otherInformationLinearLayout.addView(v1);

        View v2 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        // Unlike the confirmation step, this row uses the status_description label.
        LstDat01Item.setVariableTitleVariableValue(v2, getString(R.string.status_description),
                process.getActivateLimit() ? getString(R.string.active_limit) : getString(R.string.inactive_limit));
        otherInformationLinearLayout.addView(v2);

        // The amount row is shown only for an active limit, and the amount comes from the process.
        if (process.getActivateLimit()) {
            final String currencySymbol = Tools.getMainCurrencySymbol();
            View v3 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat03Item.setVariableTitleDecimalValue(v3, getString(R.string.daily_limit),
                    process.getAmount(), currencySymbol);
            otherInformationLinearLayout.addView(v3);
        }
        // The step is sent from onViewCreated, so it is sent again each time this view is created.
        ToolsTracing.sendOperationStepAction(7, "operacion realizada",
                "operaciones;operaciones:limites provinet");
    }

}
