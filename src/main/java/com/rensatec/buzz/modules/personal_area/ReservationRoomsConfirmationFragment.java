/*
 * Final confirmation step of a room reservation, driven by a ReservationRoomsVIPProcess looked up
 * through the inherited getProcess. onViewCreated lists the chosen room, address, date, hour,
 * phone and user as rows; the accept button starts the process's operation and shows a progress
 * indicator. The answer comes back asynchronously in onNotificationPosted, which stores the
 * operation result on the process and moves to the summary screen with the same process id.
 * onResume reports a fixed navigation path for tracing.
 */
package com.rensatec.buzz.modules.personal_area;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl04Item;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.Timetable;
import com.rensatec.buzz.modules.personal_area.operations.CreateReservationRoomXmlOperation;
import com.rensatec.buzz.modules.personal_area.processes.ReservationRoomsVIPProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

public class ReservationRoomsConfirmationFragment extends
		TransferConfirmationFragment<ReservationRoomsVIPProcess> {

	public static final String TAG = ReservationRoomsConfirmationFragment.class.getName();
    @ViewById(R.id.acceptButton)
	protected CustomButton acceptButton;

	private List<Timetable> timetableList;
	private View mdl04Item;

	public static ReservationRoomsConfirmationFragment newInstance(String processId) {
        return newInstance(ReservationRoomsConfirmationFragment.class, processId);
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_reservation_room_confirmation;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        Context context = getActivity();
        // Inflated into the same container as the detail rows, before the process is checked.
        mdl04Item = Mdl04Item.inflateView(context, otherInformationLinearLayout);

		ReservationRoomsVIPProcess process = getProcess();
		if(process != null){
			timetableList = process.getTimetableList();
			// Matches the process's selected hours against its timetable list; the fourth row
			// shows the matched entry's description.
			Timetable hour = Timetable.getTimetable(timetableList, process.getHours());
			View lstDat1Item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
			LstDat01Item.setShortTitleVariableValue(lstDat1Item, getString(R.string.room), process.getRoom());
			// Fixed indices 0 to 5 put the six rows at the top of the container in this order,
			// ahead of any views already in it.
			otherInformationLinearLayout.addView(lstDat1Item, 0);
			
			View lstDat2Item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
			LstDat01Item.setShortTitleVariableValue(lstDat2Item, getString(R.string.address), process.getAddress());
			otherInformationLinearLayout.addView(lstDat2Item, 1);
			
			View lstDat3Item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
			LstDat01Item.setShortTitleVariableValue(lstDat3Item, getString(R.string.date), process.getDate());
			otherInformationLinearLayout.addView(lstDat3Item, 2);
			
			View lstDat4Item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
			LstDat01Item.setShortTitleVariableValue(lstDat4Item, getString(R.string.operation_hour), hour.getDesTimeTable());
			otherInformationLinearLayout.addView(lstDat4Item, 3);
			
			View lstDat5Item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
			LstDat01Item.setShortTitleVariableValue(lstDat5Item, getString(R.string.phone_number), Tools.formatPhoneNumberVE(process.getNumberPhone()));
			otherInformationLinearLayout.addView(lstDat5Item, 4);
			
			View lstDat6Item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
			// The name comes from the session's last logged user, not from the process.
			LstDat01Item.setShortTitleVariableValue(lstDat6Item, getString(R.string.reserved_to), getSession().getLastLoggedUserName());
			otherInformationLinearLayout.addView(lstDat6Item, 5);
		}


        // Set even when there is no process; onAcceptButtonClick then does nothing because it
        // checks the process itself.
        this.acceptButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		if(view == acceptButton){
			onAcceptButtonClick();
		}
	}

	@Override
	protected void onAcceptButtonClick() {
		ReservationRoomsVIPProcess process = getProcess();
		if(process != null) {
			// The progress indicator stays up until a response notification is handled;
			// invokeTransferOperation returns nothing here, so the outcome is read only in
			// onNotificationPosted.
			showProgressIndicator();
			process.invokeTransferOperation();
		}
	}

	@Override
	protected void onNotificationPosted(String notification, Object result) {
		// The parent handles the notification first; this class then reacts only to the
		// reservation operation's id.
		super.onNotificationPosted(notification, result);

		if(CreateReservationRoomXmlOperation.OPERATION_ID.equals(notification)) {
			// The instanceof check below also filters out a null parser, so other response types
			// or a missing parser are ignored.
			DocumentParser operation = DocumentParserResponse.getDocumentParser(result);

			if (operation instanceof  CreateReservationRoomXmlOperation) {
				final CreateReservationRoomXmlOperation response = (CreateReservationRoomXmlOperation) operation;
				// On success the Runnable fetches the process again, saves the response result on
				// it and navigates to the summary with the process id, so the summary reads the
				// same process.
				processResponse(response, new Runnable() {
					@Override
					public void run() {
						ReservationRoomsVIPProcess process = getProcess();
						process.setOperationResult(response.getResult());
						navigateToFragment(ReservationRoomsSummaryFragment.newInstance(process.getId()));
					}
				}, true, false);
			}
		}
	}
	
	@Override
	public void onResume(){
		// Each resume sends the same six-step screen path with the current session, so returning
		// to this screen reports it again.
		super.onResume();
		Session session = getSession();
		ArrayList<String> data = new ArrayList<String>();
		data.add("inicio");
		data.add("login");
		data.add("area personal");
		data.add("servicios vip");
		data.add("reserva de sala");
		data.add("datos");
		ToolsTracing.sendDate(data, session);			
	}

}
