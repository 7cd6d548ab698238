/*
 * Runs a VIP room reservation on top of the transfer process base class. invokeRoomsList fetches
 * the rooms, and onNotificationPosted stores them in the session. getIdRoom then resolves a room
 * name to its code, address and phone. invokeDateOperation or invokeFirstSelected sets the date
 * field and requests that room's hours, and updateListTimetable supplies the timetable that
 * validate checks the chosen hour against. invokeTransferOperation finally submits hour, room
 * code, date and account, so codRoom, date and hours must be set before it is called. Server
 * replies arrive through onNotificationPosted, which routes them by operation ID.
 */
package com.rensatec.buzz.modules.personal_area.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.Room;
import com.rensatec.buzz.model.Timetable;
import com.rensatec.buzz.modules.personal_area.operations.CreateReservationRoomXmlOperation;
import com.rensatec.buzz.modules.personal_area.operations.RetrieveHoursFromDateVIPRoomXmlOperation;
import com.rensatec.buzz.modules.personal_area.operations.RetrieveRoomsXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountExternalTransferJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountTransferSendingJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveAccountExternalTransferSimulationJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient.OperationInformation;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.annotation.CheckForNull;

public class ReservationRoomsVIPProcess extends BaseTransferOperationProcess {


    public String titleOperation;
    private String transferId;
    private String sourceAccountId;
    private String destinationAccountNumber;
    private String destinationAccountName;
    private String destinationAccountEmail;
    private String destinationAccountIban;
    private String selectedBeneficiary;
    /**
     * Stays null until setOperationResult is called, which is what getOperationResult reports as
     * "not finished".
     */
    private Result operationResult;
    private boolean isContactFromContactList;
    private String order;
    /**
     * Only stored and returned by isRetrieve/setRetrieve; nothing else in this class reads it.
     */
    private boolean isRetrieve = false;
    /**
     * Filled by getIdRoom from the session room list, and sent with both the hours request and the
     * reservation request.
     */
    private String codRoom;
    /**
     * Used in two ways: validate uses it as the key for Timetable.getTimetable, and
     * invokeTransferOperation sends it as the reservation hour.
     */
    private String hours;
    /**
     * Held as dd-MM-yyyy with zero-padded day and month, written by invokeDateOperation and
     * invokeFirstSelected; validate swaps the dashes for slashes before parsing.
     */
    private String date;
    /**
     * validate only checks this for null; getIdRoom receives the room name as a parameter instead
     * of reading it.
     */
    private String room;
    private String address;
    private String numberPhone;
    private String specialKey;
    /**
     * Starts as an empty list and is replaced, not copied, by updateListTimetable. validate
     * tolerates it being null.
     */
    private List<Timetable> timetableList = new ArrayList<>();
    //region Constructs
    private ReservationRoomsVIPProcess(){}

    /**
     * The constructor is private, so instances come only from here, and start(activity) has
     * already run by the time the caller gets the process.
     */
    public static ReservationRoomsVIPProcess newInstance(Activity activity){
        ReservationRoomsVIPProcess process = new ReservationRoomsVIPProcess();
        process.start(activity);
        return process;
    }


    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.rooms_reservations);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return false;
    }

    @Override
    public boolean isNeedsCheckBookRecharge() {
        return false;
    }

    @Override
    public String getTitleMovement() {
        return getString(R.string.rooms_reservations);
    }

    @Override
    public String getSubtitleMovement() {
        // Looks up a literal in the session under the "transactions" group and the
        // "accountTransfer.type" key.
        return Tools.getStringLiteral(getSession(), "transactions", "accountTransfer.type");
    }

    @Override
    public String getDestinationSubtitle() {
        // The destination subtitle on the summary reuses the beneficiary set through
        // setSelectedBeneficiary.
        return getSelectedBeneficiary();
    }

    @Override
    public boolean requiresAccountsLimitsRetrieval() {
        return false;
    }

    //region Getters Setters
    public String getSourceAccountId() {
        return sourceAccountId;
    }

    public void setSourceAccountId(String sourceAccountId) {
        this.sourceAccountId = sourceAccountId;
    }

    public String getDestinationAccountNumber() {
        return destinationAccountNumber;
    }

    public String getDestinationAccountName() {
        return destinationAccountName;
    }

    public String getDestinationAccountEmail() {
        return destinationAccountEmail;
    }

    public void setDestinationAccountEmail(String destinationAccountEmail) {
        this.destinationAccountEmail = destinationAccountEmail;
    }

    public String getDestinationAccountIban() {
        return destinationAccountIban;
    }

    public void setDestinationAccountIban(String destinationAccountIban) {
        this.destinationAccountIban = destinationAccountIban;
    }

    public String getSelectedBeneficiary() {
        return selectedBeneficiary;
    }

    public void setSelectedBeneficiary(String selectedBeneficiary) {
        this.selectedBeneficiary = selectedBeneficiary;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * <p>If the operation has finished completely, then this method will return
     * the last operation result which will define the operation status.</p>
     *
     * @return The last operation result or {@code null} if the operation has
     * not finished or has not been performed yet.
     */
    @Override
    @CheckForNull
    public Result getOperationResult() {
        return operationResult;
    }

    /**
     * <p>Exclusive method that can be called by possible progress operation to
     * update the operation status property so it can be query later on.</p>
     *
     * @param operationResult The operation result.
     */
    @Override
    public void setOperationResult(Result operationResult) {
        this.operationResult = operationResult;
    }

    /**
     * Walks the session account list in order and returns the product id of the first non-null
     * account; for example, with null at position 0 and an account at 1, the id at position 1 is
     * returned. Returns null when there is no session, no list, or only null entries. The
     * reservation uses this, not sourceAccountId, as its origin.
     */
    public String getSourceAccounts() {

        String account = null;

        Session session = getSession();
        if (session != null) {
            BankAccountList bankAccountList = session.getBankAccountList();
            if (bankAccountList != null) {
                int countAccount = bankAccountList.getCount();
                for (int i = 0; i < countAccount; i++) {
                    BankAccount bankAccount = bankAccountList.getAccountAtPosition(i);
                    if (null != bankAccount) {
                        account = bankAccount.getProductId();
                        break;
                    }
                }
            }
        }
        return account;
    }


    //endregion

    //region Methods
    public ValidationResult validate() {
        // Starts from OK, sets HOURS_LAST if the chosen slot has already started today, and then
        // applies a fixed precedence: missing room, then empty date, then empty hours, then
        // HOURS_LAST, then OK. So an empty date hides a past hour.
        ValidationResult result;
        result = ValidationResult.OK;

        Calendar calendar = Calendar.getInstance();
        // Formatting today and parsing it back removes the time of day, leaving midnight, so it
        // can equal the entered date parsed with the same pattern.
        DateFormat today = new SimpleDateFormat("dd/MM/yyyy");
        Date todayDate = calendar.getTime();

        Date dateEntered = null;
        Date dateActual = null;
        try {
            dateActual = today.parse(today.format(todayDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateActual.getTime();

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        // Hour and minute are joined without zero padding, so 09:05 becomes "9:5" before being
        // parsed with the HH:mm pattern below.
        String horasActual = hour+":"+min;
        if(!TextUtils.isEmpty(this.hours)){

            if(timetableList != null) {

                Timetable timetable = Timetable.getTimetable(timetableList, hours);
                if (timetable != null) {

                    String horas = timetable.getDesTimeTable();
                    // Takes the first five characters of the timetable description as the slot
                    // start, which must therefore begin with an HH:mm time.
                    String horasActual2 = horas.substring(0, 5);

                    if (null != horasActual2) {
                        DateFormat hourFormat = new SimpleDateFormat("HH:mm");
                        Date fechaActual = null;
                        Date fechaactualcmu = null;
                        try {
                            fechaActual = hourFormat.parse(horasActual);
                            fechaactualcmu = hourFormat.parse(horasActual2);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Both times are parsed from HH:mm only, so after() compares clock times
                        // alone; for example, 15:10 now against a 14:00 slot is after, and if the
                        // stored date is today the result becomes HOURS_LAST.
                        if (fechaActual.after(fechaactualcmu) && date != null) {
                            // The stored date uses dashes, and the dd/MM/yyyy formatter needs
                            // slashes, so dd-MM-yyyy becomes dd/MM/yyyy here.
                            String dateFormatted = date.replace("-", "/");
                            try {
                                dateEntered= today.parse(dateFormatted);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            dateEntered.getTime();

                            if (dateEntered.equals(dateActual)) {
                                result = ValidationResult.HOURS_LAST;
                            }
                        }
                    }
                }
            }

        }

        // Room checks come before the date and hour checks, so a null room reports ROOM_EMPTY
        // whatever else is set.
        if (room == null) {
            result = ValidationResult.ROOM_EMPTY;
        } else if (TextUtils.isEmpty(date)) {
            result = ValidationResult.DATE_EMPTY;
        } else if (TextUtils.isEmpty(hours)) {
            result = ValidationResult.HOURS_EMPTY;
        } else if (result.equals(ValidationResult.HOURS_LAST)) {
            result = ValidationResult.HOURS_LAST;
        } else {
            result = ValidationResult.OK;
            // The confirmation advice message is cleared only on a fully valid result; the error
            // paths leave it as it was.
            setConfirmationAdviceMessage(null);
        }
        return result;
    }


    /**
     * This operation should retrieve the simulation of the transfer to display the commision.
     *
     * @return operation  information
     */
    public OperationInformation invokeOperationSimulation() {


        // Sends source account, destination IBAN, beneficiary, main currency and amount. The reply
        // is handled in onNotificationPosted, which stores the commission through
        // processOperationSimulation. Returns null when there is no toolbox.
        OperationInformation operationInformation = null;
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            String sourceAccount = getSourceAccountId();
            String destinationAccount = getDestinationAccountIban();
            String beneficiary = getSelectedBeneficiary();
            Double amount = getAmount();

            RetrieveAccountExternalTransferSimulationJsonOperation operation =

                    new RetrieveAccountExternalTransferSimulationJsonOperation(toolBox,
                            sourceAccount, destinationAccount, beneficiary, Tools.getMainCurrencyLiteral(), amount);

            operationInformation = invokeOperation(operation);
        }

        return operationInformation;
    }

    /**
     * This operation should retrieve the verification of the destination account of the transfer.
     *
     * @return operation  information
     */
    @Override
    public OperationInformation invokeConfirmationOperation() {

        OperationInformation operationInformation = null;
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {

            String destinationAccount = getDestinationAccountIban();

            // Verifies the destination IBAN with the fixed "C" argument; the reply reaches
            // onNotificationPosted through the base class, since this class has no branch for it.
            RetrieveVerifyTransferFrequentXmlOperation operation =

                    new RetrieveVerifyTransferFrequentXmlOperation(toolBox,

                            destinationAccount, "C");
            operationInformation = invokeOperation(operation);

        }

        return operationInformation;
    }


    /**
     * mom is zero-based like Calendar.MONTH, hence the +1. Day 5 with mom 2 gives "05-03-"
     * followed by the year.
     */
    public OperationInformation invokeDateOperation (int year, int mom , int day) {


        OperationInformation operationInformation = null;
        ToolBox toolBox = getToolBox();

        String dia = String.valueOf(day);
        String mes = String.valueOf(mom+1);
        int anio = year;

        if(dia.length() <2)
            dia = "0"+dia;
        if(mes.length() < 2)
            mes = "0"+mes;

        // The date field is written even when no toolbox is available and no request is sent, so
        // validate sees the picked date either way.
        this.date = dia+"-"+mes+"-"+anio;

        if (toolBox != null) {

            String codigoSala = getCodRoom();
            String date = getDate();

            RetrieveHoursFromDateVIPRoomXmlOperation operation =

                    new RetrieveHoursFromDateVIPRoomXmlOperation(toolBox, date, codigoSala);
            operationInformation = invokeOperation(operation);
        }

        return operationInformation;
    }

    public OperationInformation invokeFirstSelected () {


        OperationInformation operationInformation = null;
        ToolBox toolBox = getToolBox();

        // Builds today's date in the same zero-padded dd-MM-yyyy form as invokeDateOperation, as
        // the default selection.
        Calendar cal = Calendar.getInstance();
        int dia = cal.get(Calendar.DATE);
        int mes = cal.get(Calendar.MONTH) + 1;
        int anio = cal.get(Calendar.YEAR);

        String days = String.valueOf(dia);
        String mes2 = String.valueOf(mes);


        if(days.length() <2)
            days = "0"+days;
        if(mes2.length() < 2)
            mes2 = "0"+mes2;

        this.date = days+"-"+mes2+"-"+anio;

        if (toolBox != null) {

            String codigoSala = getCodRoom();
            String date = getDate();

            RetrieveHoursFromDateVIPRoomXmlOperation operation =

                    new RetrieveHoursFromDateVIPRoomXmlOperation(toolBox,date, codigoSala);
            operationInformation = invokeOperation(operation);
        }


        return operationInformation;
    }

    /**
     * Submits the reservation rather than a transfer, combining the chosen hour, room code, date
     * and the first account from getSourceAccounts. It relies on codRoom, hours and date set
     * earlier; any of them still null is sent as null.
     */
    @Override
    public OperationInformation invokeTransferOperation() {

        OperationInformation operationInformation = null;
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {

            String hora = getHours();
            String codigoSala = getCodRoom();
            String date = getDate();
            String origen = getSourceAccounts();

            CreateReservationRoomXmlOperation operation =

                    new CreateReservationRoomXmlOperation(toolBox, hora, codigoSala, date, origen);

            operationInformation = invokeOperation(operation);
        }

        return operationInformation;
    }

    /**
     * This operation should send the previously created transfer.
     *
     * @return operation  information
     */
    public OperationInformation invokeTransferSendingOperation() {

        OperationInformation operationInformation = null;

        ToolBox toolBox = getToolBox();
        if (toolBox != null) {

            // The transfer id comes from processOperation after a successful
            // CreateAccountExternalTransferJsonOperation reply, so this should follow that reply.
            String fromAccount = getSourceAccountId();
            String transfer = getTransferId();

            CreateAccountTransferSendingJsonOperation operation =

                    new CreateAccountTransferSendingJsonOperation(toolBox, fromAccount, transfer);

            operationInformation = invokeOperation(operation);
        }

        return operationInformation;
    }

//endregion
    public void retrieveLegalInfoUrlHead(String legalInfoUrl) {


        Updater updater = getUpdater();
        if (updater != null && !TextUtils.isEmpty(legalInfoUrl)) {
            // Requests the resource with this process as the receiver and
            // "retrieveLegalInfoUrlHead" as its tag. It is skipped silently when the URL is empty
            // or there is no updater.
            updater.retrieveResource(legalInfoUrl, 5, "retrieveLegalInfoUrlHead", ReservationRoomsVIPProcess.this);
        }
    }
//region OperationNotification Methods

    @Override
    protected void onNotificationPosted(String notificationId, Object data) {


        // The base class handles the notification first. Each branch then matches an operation ID
        // and checks the parser type with instanceof, so a payload of the wrong type is ignored.
        super.onNotificationPosted(notificationId, data);

        if (RetrieveAccountExternalTransferSimulationJsonOperation.OPERATION_ID.equals(notificationId)) {

            JSONParser parser = JSONParserResponse.getJSONParser(data);
            if (parser instanceof RetrieveAccountExternalTransferSimulationJsonOperation) {
                RetrieveAccountExternalTransferSimulationJsonOperation operation = (RetrieveAccountExternalTransferSimulationJsonOperation) parser;

                if (successfulResponse(operation)) {
                    processOperationSimulation(operation);

                }
            }
        } else if (CreateAccountExternalTransferJsonOperation.OPERATION_ID.equals(notificationId)) {

            JSONParser parser = JSONParserResponse.getJSONParser(data);
            if (parser instanceof CreateAccountExternalTransferJsonOperation) {
                CreateAccountExternalTransferJsonOperation operation = (CreateAccountExternalTransferJsonOperation) parser;


                if (successfulResponse(operation)) {
                    processOperation(operation);
                }


            }
        } else if (CreateAccountTransferSendingJsonOperation.OPERATION_ID.equals(notificationId)) {
            JSONParser parser = JSONParserResponse.getJSONParser(data);
            if (parser instanceof CreateAccountTransferSendingJsonOperation) {
                CreateAccountTransferSendingJsonOperation operation = (CreateAccountTransferSendingJsonOperation) parser;

                if (successfulResponse(operation)) {

                    /*The operation successfully ends up here.*/
                }
            }
        } else if (RetrieveRoomsXmlOperation.OPERATION_ID.equals(notificationId)) {
            DocumentParser parser = DocumentParserResponse.getDocumentParser(data);
            if (parser instanceof RetrieveRoomsXmlOperation) {
                RetrieveRoomsXmlOperation operation = (RetrieveRoomsXmlOperation) parser;

                if (successfulResponse(operation)) {
                    //Agregar todas los valores de la lista de habitaciones a la sesión (getSession).
                    getSession().setRoomList(operation.getRoomList());
                }
            }
        } else if (RetrieveHoursFromDateVIPRoomXmlOperation.OPERATION_ID.equals(notificationId)) {
            DocumentParser parser = DocumentParserResponse.getDocumentParser(data);
            if (parser instanceof RetrieveHoursFromDateVIPRoomXmlOperation) {
                RetrieveHoursFromDateVIPRoomXmlOperation operation = (RetrieveHoursFromDateVIPRoomXmlOperation) parser;

                if (successfulResponse(operation)) {
                }
            }
        }
    }

    /**
     * Copies only the commission amount and its currency into base state for the summary screen.
     */
    private void processOperationSimulation(RetrieveAccountExternalTransferSimulationJsonOperation operation) {
        if (operation != null) {
            Double comission = operation.getOrderCommission();
            String comissionCurrency = operation.getOrderCommissionCurrency();
            setComission(comission);
            setComissionCurrency(comissionCurrency);
        }
    }

    @Override
    public String getSpecialKey() {
        return specialKey;
    }

    @Override
    public void setSpecialKey(String key) {
        this.specialKey = key;
    }

    /**
     * Stores order, commission, currency, origin subtitle (the last logged user name, or null
     * without a session) and the transfer id that invokeTransferSendingOperation later sends.
     */
    private void processOperation(CreateAccountExternalTransferJsonOperation operation) {

        if (operation != null) {
            String order = operation.getOrder();
            Double comission = operation.getOrderCommission();
            String comissionCurrency = operation.getOrderCommissionCurrency();
            String transferId = operation.getId();
            String sourceAccountUser = null;
            Session session = getSession();
            if (session != null) {
                sourceAccountUser = session.getLastLoggedUserName();
            }
            setOrder(order);
            setComission(comission);
            setComissionCurrency(comissionCurrency);
            setOriginSubtitle(sourceAccountUser);
            setTransferId(transferId);
        }
    }

    //endregion

    public void getIdRoom (String name) {


        // Searches the session room list filled by the RetrieveRoomsXmlOperation reply, so
        // invokeRoomsList must have completed first. When no room matches, the previous code,
        // address and phone are kept.
        Room destination = Room.getRoom(getSession().getRoomList(), name);

        if(destination != null){

            setCodRoom(destination.getCodRoom());
            setAddress(destination.getDesAddress());
            setNumberPhone(destination.getNumPhone());
        }

    }

    /**
     * Returns null when there is no toolbox; otherwise the room list arrives later through
     * onNotificationPosted.
     */
    public OperationInformation invokeRoomsList() {


        OperationInformation operationInformation = null;
        ToolBox toolBox = getToolBox();

        if (toolBox != null) {

            RetrieveRoomsXmlOperation operation =

                    new RetrieveRoomsXmlOperation(toolBox);

            operationInformation = invokeOperation(operation);
        }

        return operationInformation;
    }

    /**
     * clear() empties the previous list object itself, so any list reference obtained earlier from
     * getTimetableList becomes empty. Both branches end up holding the given list, which may be
     * null, and validate then skips the past-hour check.
     */
    public void updateListTimetable(List<Timetable> timetableListForm){

        if(timetableList != null && !timetableList.isEmpty()){
            timetableList.clear();
            timetableList = timetableListForm;
        }
        else{
            timetableList = timetableListForm;
        }

    }

    @Override
    public void onClosingFromConfirmation() {
        // Records the abort trace key when the user closes the confirmation screen.
        traceUserInteraction("appStandaloneAbortTransferConfirmation");
    }

    @Override
    public void onBackNavigationFromConfirmation() {
        // Records the edit trace key when the user navigates back from the confirmation screen.
        traceUserInteraction("appStandaloneTransferEdit");
    }


    /**
     * Outcomes of validate, where HOURS_LAST means the chosen slot has already started on today's
     * date.
     */
    public enum ValidationResult {
        OK,
        ROOM_EMPTY,
        DATE_EMPTY,
        HOURS_EMPTY,
        ARRAY_EMPTY,
        HOURS_LAST
    }


    public boolean isRetrieve() {
        return isRetrieve;
    }

    public void setRetrieve(boolean isRetrieve) {
        this.isRetrieve = isRetrieve;
    }

    public void setTitleOperation(String titleOperation){ this.titleOperation = titleOperation;}

    public String getTransferId() {
        return transferId;
    }

    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }

    public boolean isContactFromContactList() {
        return isContactFromContactList;
    }

    public void setIsContactFromContactList(boolean isContactFromContactList) {
        this.isContactFromContactList = isContactFromContactList;
    }

    public String getCodRoom() {
        return codRoom;
    }

    public void setCodRoom(String codRoom) {
        this.codRoom = codRoom;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNumberPhone() {
        return numberPhone;
    }

    public void setNumberPhone(String numberPhone) {
        this.numberPhone = numberPhone;
    }

    /**
     * Returns the live list held by the process, the same object that updateListTimetable may
     * later clear.
     */
    public List<Timetable> getTimetableList() {
        return timetableList;
    }

}
