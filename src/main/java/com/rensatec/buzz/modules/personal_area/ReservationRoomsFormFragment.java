/*
 * Drives a VIP room reservation form made of three collapsible units: a room selector, a date
 * picker and an hours spinner, all backed by a ReservationRoomsVIPProcess. The room list is read
 * from the session cache, or, when the cache is empty, requested through the process and delivered
 * later in onNotificationPosted, which fills the session and the room spinner adapter. Picking a
 * room copies its code, address and phone into the process. When the code changes, it also clears
 * the date and calls invokeFirstSelected. Picking a date empties the hours list and calls
 * invokeDateOperation; that response is filtered down to available timetables and loaded into the
 * hours unit. Pressing accept copies the selected room and hours into the process, validates it,
 * and then either shows a per-case error or opens the confirmation fragment.
 */
package com.rensatec.buzz.modules.personal_area;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.DateTimeCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.HoursCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.RoomsCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.ThirdPartieAccountCollapsibleUnit;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Room;
import com.rensatec.buzz.model.Timetable;
import com.rensatec.buzz.modules.personal_area.adapters.RoomCollectionSpinnerAdapter;
import com.rensatec.buzz.modules.personal_area.operations.RetrieveHoursFromDateVIPRoomXmlOperation;
import com.rensatec.buzz.modules.personal_area.operations.RetrieveRoomsXmlOperation;
import com.rensatec.buzz.modules.personal_area.processes.ReservationRoomsVIPProcess;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

public class ReservationRoomsFormFragment extends BaseTransferOperationFormFragment<ReservationRoomsVIPProcess>
        implements View.OnClickListener, DateTimeCollapsibleUnit.DateSelectedListener, RoomsCollapsibleUnit.DateSelectedListener {
    public final static String TAG = "com.rensatec.buzz.modules.personal_area.ReservationRoomsFormFragment";
    List<Room> roomList;
    private RoomsCollapsibleUnit sourceCollapsibleUnit;
    public static final String SOURCE_UNIT_TAG = "com.rensatec.buzz.modules.personal_area.ReservationRoomsFormFragment.Source";
    public static final String DESTINATION_UNIT_TAG = "com.rensatec.buzz.modules.personal_area.ReservationRoomsFormFragment.Destination";
    public static final String AMOUNT_UNIT_TAG = "com.rensatec.buzz.modules.personal_area.ReservationRoomsFormFragment.Amount";
    public static final String SUBJECT_UNIT_TAG = "com.rensatec.buzz.modules.personal_area.ReservationRoomsFormFragment.Subject";
    private DateTimeCollapsibleUnit dateTimeCollapsibleUnit = null;
    private ThirdPartieAccountCollapsibleUnit destinationCollapsibleUnit = null;
    private HoursCollapsibleUnit hoursCollapsibleUnit = null;
    Object valueBefore;
    Boolean updateAmount = false;

    Boolean restoreDebt = false;
    /**
     * Code of the room for which the first-selection request was last sent. It starts as null, so
     * the first room chosen always triggers a request.
     */
    String afterValue = null;

    public static ReservationRoomsFormFragment newInstance(String processId) {
        return newInstance(ReservationRoomsFormFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_reservation_rooms;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.rooms_reservations);
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The units are built before super.onCreate because they are handed to it. The fragment
        // itself is passed in, and it implements the units' DateSelectedListener callbacks
        // (onDateSelected, onDateSelectedFromRoom).
        sourceCollapsibleUnit = new RoomsCollapsibleUnit(R.id.sourceCollapsibleComponent, this, false, this);
        dateTimeCollapsibleUnit = new DateTimeCollapsibleUnit(R.id.destinationCollapsibleComponent, this, false, this);
        hoursCollapsibleUnit = new HoursCollapsibleUnit(R.id.amountCollapsibleComponent, this);
        super.onCreate(savedInstanceState, sourceCollapsibleUnit, dateTimeCollapsibleUnit, hoursCollapsibleUnit);
    }

    /**
     * Starts the room-list request and shows the progress indicator. The list itself arrives later
     * as a RetrieveRoomsXmlOperation notification and is handled by
     * updateFromRetrieveRoomsResponse. Does nothing when there is no process or no session.
     */
    private void retrieveListRooms() {
        BaseTransferOperationProcess process = getProcess();
        Session session = getSession();
        if (process != null && session != null) {
            showProgressIndicator();
            ReservationRoomsVIPProcess reservationRoomsVIPProcess = (ReservationRoomsVIPProcess) process;
            XmlHttpClient.OperationInformation operationInformation = reservationRoomsVIPProcess.invokeRoomsList();
            DocumentParser document = DocumentParserResponse.getDocumentParser(operationInformation);
            // The parser obtained from the returned operation information is stored as the
            // session's current confirmation operation.
            session.setCurrentConfirmationOperation((BaseOperation) document);
        }
    }

    @Override
    public void onFormViewCreated() {
        ReservationRoomsVIPProcess process = getProcess();
        if (process != null) {
            process.setRetrieve(true);
        }
        if (sourceCollapsibleUnit != null) {
            // This list may be empty while a request is still pending. The spinner adapter is
            // filled later, when the rooms response arrives.
            final List<Room> roomList = getRooms();
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.room), roomList);

        }
        if (hoursCollapsibleUnit != null) {
            hoursCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, getString(R.string.operation_hour));
            // The hours spinner stays hidden until a date's timetables are loaded. It is made
            // visible in updateFromRetrieveHoursResponse or onFormRestoration.
            hoursCollapsibleUnit.getBankSpinner().setVisibility(View.GONE);
        }
        if (dateTimeCollapsibleUnit != null) {
            dateTimeCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(R.string.date));
        }
        // Accept button handling
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    /**
     * Returns the session's cached room list when there is one. With no cached list, it starts a
     * fetch and returns a new empty list. Without a session it also returns an empty list.
     */
    private List<Room> getRooms() {
        List<Room> roomList = new ArrayList<Room>();
        Session session = getSession();
        if (session != null) {
            if (session.getRoomList() == null) {
                retrieveListRooms();
            } else {
                roomList = session.getRoomList();
            }
        }
        return roomList;
    }

    /**
     * Restores earlier process values into the form. The source id is applied only when the
     * session holds a bank account list. Each destination field is applied only when it is
     * non-empty and a destination unit exists.
     */
    @Override
    public void onFormInitialization() {
        Session session = getSession();
        ReservationRoomsVIPProcess process = getProcess();
        if (process != null && session != null) {
            String sourceProductId = process.getSourceAccountId();
            String destinationAccountNumber = process.getDestinationAccountIban();
            String destinationAccountName = process.getSelectedBeneficiary();
            String destinationAccountEmail = process.getDestinationAccountEmail();
            process.getAmount();
            process.getSubject();
            // Source & Destination
            if (!TextUtils.isEmpty(sourceProductId)) {
                BankAccountList bankAccountList = session.getBankAccountList();
                if (bankAccountList != null) {
                    bankAccountList.getAccountFromAccountIdentifier(sourceProductId);
                    if (sourceCollapsibleUnit != null) {
                        // Preselects the stored source id in the room unit.
                        sourceCollapsibleUnit.setSelectedBank(sourceProductId);
                    }
                }
            }
            if (!TextUtils.isEmpty(destinationAccountNumber) && destinationCollapsibleUnit != null) {
                destinationCollapsibleUnit.setAccountNumber(destinationAccountNumber);
            }
            if (!TextUtils.isEmpty(destinationAccountName) && destinationCollapsibleUnit != null) {
                destinationCollapsibleUnit.setBeneficiary(destinationAccountName);
            }
            if (!TextUtils.isEmpty(destinationAccountEmail) && destinationCollapsibleUnit != null) {
                destinationCollapsibleUnit.setBeneficiaryEmail(destinationAccountEmail);
            }

            if (hoursCollapsibleUnit != null) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Session session = getSession();

        // Tracing path for this screen: five breadcrumb segments sent with the session.
        ArrayList<String> overridePath = new ArrayList<String>();
        overridePath.add("inicio");
        overridePath.add("login");
        overridePath.add("area personal");
        overridePath.add("servicios vip");
        overridePath.add("reserva de sala");
        ToolsTracing.sendDate(overridePath, session);
    }

    /**
     * Rebuilds the hours unit from the timetables already stored in the process, then shows and
     * opens it. Unlike onFormViewCreated this runs without null checks, so the process and
     * hoursCollapsibleUnit must both exist.
     */
    @Override
    protected void onFormRestoration() {
        ReservationRoomsVIPProcess process = getProcess();
        hoursCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, getString(R.string.operation_hour), process.getTimetableList());
        hoursCollapsibleUnit.getBankSpinner().setVisibility(View.VISIBLE);
        hoursCollapsibleUnit.open();
    }


    @Override
    public void onCollapsibleUnitUserInteraction(BaseCollapsibleUnit collapsibleUnit) {
        if (collapsibleUnit == sourceCollapsibleUnit) {
        }
    }

    @Override
    public void onOperationSetupCompleted() {
        ReservationRoomsVIPProcess process = getProcess();
        // When the process reports a pending navigation, the flag is reset to false.
        if (process != null && process.navigateToNextFragment()) {
            process.navigateToNextFragment(false);
        }
    }

    /**
     * Retrieves latest row inputs and validates it
     *
     * @return boolean <code>true</code> if all has been validated fine; <code>false</code> otherwise
     */
    private boolean validateFields() {
        boolean validated = false;
        final ReservationRoomsVIPProcess process = getProcess();
        if (process != null) {
            // The process must hold the current selections before validate() runs, because
            // validate checks the process rather than the views.
            setProcessData(process);
            final ReservationRoomsVIPProcess.ValidationResult result = process.validate();
            if (result == ReservationRoomsVIPProcess.ValidationResult.OK) {
                validated = true;
            } else {
                showError(result);
            }
        }
        return validated;
    }

    /**
     * Skipped entirely if the process or any of the three units is null. The date is not read from
     * the date unit here; the value the process already holds is written back unchanged.
     */
    private void setProcessData(ReservationRoomsVIPProcess process) {
        if (process != null && sourceCollapsibleUnit != null && dateTimeCollapsibleUnit != null && hoursCollapsibleUnit != null) {
            String room = sourceCollapsibleUnit.getSelectedBank();
            String date = process.getDate();
            String hours = hoursCollapsibleUnit.getSelectedBank();
            process.setDate(date);
            process.setRoom(room);
            process.setHours(hours);
        }
    }

    /**
     * Maps each validation failure to its message. DATE_EMPTY, HOURS_EMPTY and HOURS_LAST also
     * mark the matching unit as in error. OK and any unlisted result do nothing.
     */
    private void showError(ReservationRoomsVIPProcess.ValidationResult result) {
        switch (result) {
            case ROOM_EMPTY:
                showErrorMessage(null, getString(R.string.room_empty));
                break;
            case DATE_EMPTY:
                showErrorMessage(null, getString(R.string.date_empty));
                dateTimeCollapsibleUnit.showsError();
                break;
            case HOURS_EMPTY:
                showErrorMessage(null, getString(R.string.hours_empty));
                hoursCollapsibleUnit.showBankError();
                break;
            case ARRAY_EMPTY:
                showErrorMessage(null, getString(R.string.hours_array_empty));
                break;
            case HOURS_LAST:
                showErrorMessage(null, getString(R.string.hours_last));
                hoursCollapsibleUnit.showBankError();
                break;
            default:
                break;
        }
    }

    private void doInvokeOperationSimulation() {
        // Navigation happens only after validation passes. A failure has already shown its message
        // inside validateFields.
        if (validateFields()) {
            continueOperation();
        }
    }

    @Override
    protected void onNotificationPosted(String notificationName, Object body) {
        super.onNotificationPosted(notificationName, body);
        // Routes responses by operation id. Each one is handled only if the parsed body is of the
        // expected operation type, and the UI update runs through processResponse as a Runnable.
        if (RetrieveRoomsXmlOperation.OPERATION_ID.equals(notificationName)) {
            DocumentParser docParser = DocumentParserResponse.getDocumentParser(body);
            if (docParser instanceof RetrieveRoomsXmlOperation) {
                final RetrieveRoomsXmlOperation response = (RetrieveRoomsXmlOperation) docParser;
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveRoomsResponse(response);
                    }
                }, true, false);
            }
        } else if (RetrieveHoursFromDateVIPRoomXmlOperation.OPERATION_ID.equals(notificationName)) {
            DocumentParser docParser = DocumentParserResponse.getDocumentParser(body);
            if (docParser instanceof RetrieveHoursFromDateVIPRoomXmlOperation) {
                final RetrieveHoursFromDateVIPRoomXmlOperation response = (RetrieveHoursFromDateVIPRoomXmlOperation) docParser;
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateFromRetrieveHoursResponse(response);
                    }
                });
            }
        }
    }

    /**
     * Closes the keyboard, then opens the confirmation fragment with the same process id, so both
     * fragments work on one process.
     */
    private void continueOperation() {
        closeKeyboard();
        ReservationRoomsVIPProcess process = getProcess();
        if (process != null) {
            ReservationRoomsConfirmationFragment fragment = ReservationRoomsConfirmationFragment.newInstance(process.getId());
            navigateToFragment(fragment);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == acceptButton) { // Accept button is pressed
            doInvokeOperationSimulation();
        }
    }

    @Override
    public void onClosing() {
        traceUserInteraction("appStandaloneAbortTransferData");
    }

    /**
     * The list is stored in the session first, so later getRooms calls use the cache. The adapter
     * is then fed from the session copy. Nothing happens without a session.
     */
    private void updateFromRetrieveRoomsResponse(RetrieveRoomsXmlOperation response) {
        Session session = getSession();
        if (session != null) {
            final List<Room> roomList = response.getRoomList();
            session.setRoomList(roomList);
            if (sourceCollapsibleUnit != null) {
                RoomCollectionSpinnerAdapter spinnerAdapter = sourceCollapsibleUnit.getSpinnerAdapter();
                if (spinnerAdapter != null) {
                    spinnerAdapter.addCollectionFrom(session.getRoomList());
                    spinnerAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Keeps only the timetables whose getIndDisponible is "1" and skips null entries. Example:
     * entries flagged "1", "0", a null entry and "1" leave 2 timetables.
     */
    private void updateFromRetrieveHoursResponse(RetrieveHoursFromDateVIPRoomXmlOperation response) {
        ReservationRoomsVIPProcess process = getProcess();
        List<Timetable> temporal = response.getTimetableList();
        int size = 0;
        List<Timetable> timetableList = new ArrayList<>();

        // keeps only the available timetables
        if (temporal != null) {
            size = temporal.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    Timetable timetable = temporal.get(i);

                    if (timetable != null && "1".equals(timetable.getIndDisponible())) {
                        timetableList.add(timetable);
                    }
                }
            }
        }
        // If no timetable is available, the ARRAY_EMPTY message is shown and the hours unit keeps
        // the empty list set in onDateSelected. Otherwise the list is stored in the process and
        // the spinner is rebuilt and shown.
        if (timetableList.isEmpty()) {
            showError(ReservationRoomsVIPProcess.ValidationResult.ARRAY_EMPTY);
        } else {
            process.updateListTimetable(timetableList);
            hoursCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, getString(R.string.operation_hour), timetableList);
            hoursCollapsibleUnit.getBankSpinner().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the hours in both the process and the unit before the new request, so hours from an
     * earlier date cannot be chosen. The new hours arrive later through the
     * RetrieveHoursFromDateVIPRoomXmlOperation notification.
     */
    @Override
    public void onDateSelected(int mYear, int mMonth, int mDay) {
        ReservationRoomsVIPProcess process = getProcess();
        List<Timetable> timetableList = new ArrayList<>();
        String room = sourceCollapsibleUnit.getSelectedBank();
        // The retrieve flag is set only when a room is already selected.
        if (room != null) {
            process.setRetrieve(true);
        }
        showProgressIndicator();
        process.updateListTimetable(timetableList);
        hoursCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, getString(R.string.operation_hour), timetableList);
        process.invokeDateOperation(mYear, mMonth, mDay);
        hoursCollapsibleUnit.open();
    }

    /**
     * Clears the stored date and shows the date message.
     */
    @Override
    public void onDateInvalid() {
        final ReservationRoomsVIPProcess process = getProcess();
        process.setDate(null);

        showErrorMessage(null, getString(R.string.date_last));
    }

    /**
     * Room code, address and phone are always copied from the chosen room. The rest runs only when
     * the code differs from afterValue. Example: choosing room A, then A again, does nothing the
     * second time; choosing B clears the date, records B, sends invokeFirstSelected and resets the
     * date unit to today.
     */
    @Override
    public void onDateSelectedFromRoom(Room room) {
        final ReservationRoomsVIPProcess process = getProcess();
        process.setCodRoom(room.getCodRoom());
        process.setAddress(room.getDesAddress());
        process.setNumberPhone(room.getNumPhone());
        String currentValue = room.getCodRoom();
        // The room code must be non-null, because equals is called on it.
        if (!currentValue.equals(afterValue)) {
            process.setDate(null);
            afterValue = currentValue;
            process.invokeFirstSelected();
            showProgressIndicator();
            dateTimeCollapsibleUnit.udpateDateToday();
        }
    }
}
