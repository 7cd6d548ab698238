/*
 * Shows the result of a VIP room reservation. It reports the operation result, then inserts six
 * label/value rows at the top of otherInformationLinearLayout: room, address, date, hour,
 * formatted phone number and the user the room is reserved to. The hour row's text comes from the
 * Timetable that Timetable.getTimetable returns for the process's selected hours.
 */
package com.rensatec.buzz.modules.personal_area;

import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.Timetable;
import com.rensatec.buzz.modules.personal_area.processes.ReservationRoomsVIPProcess;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code TransferSummaryFragment} implementation specialized for reservation room operations (Personal Area)
 */

public class ReservationRoomsSummaryFragment extends TransferSummaryFragment<ReservationRoomsVIPProcess>
        implements View.OnClickListener {
    private List<Timetable> timetableList;

    public static ReservationRoomsSummaryFragment newInstance(String processId) {
        return newInstance(ReservationRoomsSummaryFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_reservation_room_summary;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final ReservationRoomsVIPProcess process = getProcess();
        if (process != null) {
            processResultMessage(process.getOperationResult());

            timetableList = process.getTimetableList();
            // The returned timetable is dereferenced for the hour row below, so the lookup must
            // return a non-null entry.
            Timetable timetable = Timetable.getTimetable(timetableList, process.getHours());

            View roomsView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(roomsView, getString(R.string.room), process.getRoom());
            // Fixed indices 0 to 5 keep the rows in this order, above any views the layout already
            // holds.
            otherInformationLinearLayout.addView(roomsView, 0);

            View addressView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(addressView, getString(R.string.address), process.getAddress());
            otherInformationLinearLayout.addView(addressView, 1);

            View dateView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(dateView, getString(R.string.date), process.getDate());
            otherInformationLinearLayout.addView(dateView, 2);

            View timetableView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(timetableView, getString(R.string.operation_hour), timetable.getDesTimeTable());
            otherInformationLinearLayout.addView(timetableView, 3);

            View phoneNumberView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            // The stored phone number is shown through Tools.formatPhoneNumberVE rather than as
            // raw text.
            LstDat01Item.setShortTitleVariableValue(phoneNumberView, getString(R.string.phone_number), Tools.formatPhoneNumberVE(process.getNumberPhone()));
            otherInformationLinearLayout.addView(phoneNumberView, 4);

            View beneficiary = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            // The reserved-to name comes from the session's last logged user, not from the
            // process.
            LstDat01Item.setShortTitleVariableValue(beneficiary, getString(R.string.reserved_to), getSession().getLastLoggedUserName());
            otherInformationLinearLayout.addView(beneficiary, 5);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onResume() {
        super.onResume();

        Session session = getSession();

        // Same breadcrumb path as the form screen, extended with "datos" and "confirm".
        ArrayList<String> overridePath = new ArrayList<String>();
        overridePath.add("inicio");
        overridePath.add("login");
        overridePath.add("area personal");
        overridePath.add("servicios vip");
        overridePath.add("reserva de sala");
        overridePath.add("datos");
        overridePath.add("confirm");
        ToolsTracing.sendDate(overridePath, session);
    }

}
