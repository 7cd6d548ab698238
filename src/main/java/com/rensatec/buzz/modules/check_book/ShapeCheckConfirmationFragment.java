/*
 * Shows the confirmation screen for a shape check and then sends the confirmation request.
 * onViewCreated builds seven rows at fixed indexes 0 to 6 from the ShapeCheckProcess, using empty
 * strings for missing values. The accept button records step 2 and invokes the confirmation
 * operation, storing the parsed operation in the session. onNotificationPosted accepts only a
 * response that is that same stored object, saves its result and code on the process and moves on
 * to the summary screen.
 */
package com.rensatec.buzz.modules.check_book;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsBanking;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl04Item;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.check_book.operations.CreateShapeCheckXmlOperation;
import com.rensatec.buzz.modules.check_book.processes.ShapeCheckProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;

/**
 * Esta fragment es responsable de mostrar los datos de confirmar un cheque
 */
public class ShapeCheckConfirmationFragment extends TransferConfirmationFragment<ShapeCheckProcess> {

    /**
     * @param processId The ProcessId associated with this fragment.
     * @return a fragment to show the confirmation details for a shape check.
     */
    public static ShapeCheckConfirmationFragment newInstance(String processId) {

        // The generic base newInstance binds the fragment to the process id.
        ShapeCheckConfirmationFragment fragment = newInstance(ShapeCheckConfirmationFragment.class, processId);

        return fragment;
    }

    @Override
    protected int onCreateViewId() {
        // This screen reuses the service payments confirmation layout.
        return R.layout.fragment_service_payments_confirmation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Session session = getSession();

        ArrayList<String> states = new ArrayList<String>();
        states.add("inicio");
        states.add("login");
        states.add("operaciones");
        states.add("conformar cheque");
        states.add("datos");
        ToolsTracing.sendDate(states, session);

        ShapeCheckProcess process = getProcess();
        Context context = getActivity();

        // Every value defaults to an empty string, so all seven rows are always added, even when
        // the process lacks the data.
        String checkNumber = "";
        if (process.getCheckNumber() != null) {
            checkNumber = process.getCheckNumber();
        }
        String idetificationTitular = "";
        String beneficiary = "";
        if (process.getBeneficiary() != null) {
            beneficiary = process.getBeneficiary();
        }

        // Type and number are joined with no separator; for example, type "X" and identification
        // "123" give "X123", and a missing part is treated as an empty string.
        if (process.getIdentificationTitular() != null || process.getTypeIdentity() != null) {
            idetificationTitular = (process.getTypeIdentity() != null ? process.getTypeIdentity() : "")
                    + (process.getIdentificationTitular() != null ? process.getIdentificationTitular() : "");
        }
        String idetificationBeneficiary = "";
        if (process.getIdentificationBeneficiary() != null || process.getTypeIdentityBeneficiary() != null) {
            idetificationBeneficiary = (process.getTypeIdentityBeneficiary() != null ? process.getTypeIdentityBeneficiary() : "")
                    + (process.getIdentificationBeneficiary() != null ? process.getIdentificationBeneficiary() : "");
        }
        String releaseDateCheck = "";
        if (process.getReleaseDateCheck() != null) {
            // Both dates go through Tools.formatDate and are formatted only when present.
            releaseDateCheck = Tools.formatDate(process.getReleaseDateCheck());
        }
        String outputDateCheck = "";
        if (process.getOutputDateCheck() != null) {
            outputDateCheck = Tools.formatDate(process.getOutputDateCheck());
        }

        drawTransaction(R.drawable.icn_t_iconlib_b12_b1_xl);

        Mdl04Item.inflateView(context, otherInformationLinearLayout);

        // Rellenamos la cuenta origen.
        View accountNumberView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(accountNumberView, getString(R.string.account_number), ToolsBanking.formatIbanAccountNumber(process.getAccountNumber()));
        // The explicit indexes 0 to 6 put these rows at the top of the layout in this order, ahead
        // of any views already in it.
        otherInformationLinearLayout.addView(accountNumberView, 0);

        View checkNumberView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(checkNumberView, getString(R.string.check_number), checkNumber);
        otherInformationLinearLayout.addView(checkNumberView, 1);

        View issuerIdView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(issuerIdView, getString(R.string.identification_emisor), idetificationTitular);
        otherInformationLinearLayout.addView(issuerIdView, 2);

        View beneficiaryIdView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(beneficiaryIdView, getString(R.string.beneficiary_document_check_book), idetificationBeneficiary);
        otherInformationLinearLayout.addView(beneficiaryIdView, 3);

        View holderNameView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(holderNameView, getString(R.string.holder_name), beneficiary);
        otherInformationLinearLayout.addView(holderNameView, 4);

        View releaseDateView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(releaseDateView, getString(R.string.release_date_check), releaseDateCheck);
        otherInformationLinearLayout.addView(releaseDateView, 5);

        View outputDateView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(outputDateView, getString(R.string.output_date_check), outputDateCheck);
        otherInformationLinearLayout.addView(outputDateView, 6);
    }


    /**
     * Shows progress, invokes the confirmation operation and stores the parsed operation in the
     * session; onNotificationPosted matches incoming responses against that stored object.
     */
    protected void doInvokeCurrentOperation() {
        ShapeCheckProcess process = getProcess();
        Session session = getSession();

        if (process != null && session != null) {
            showProgressIndicator();

            XmlHttpClient.OperationInformation operationInformation = process.invokeConfirmationOperation();

            // Asignamos a la sesion con la operacion que estamos haciendo...
            DocumentParser document = DocumentParserResponse.getDocumentParser(operationInformation);
            // The cast requires that the parsed document be a BaseOperation.
            session.setCurrentConfirmationOperation((BaseOperation) document);
        }
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        ShapeCheckProcess process = getProcess();

        if (process != null) {
            // Clears the commission on the process before opening the summary for the same process
            // id.
            process.setComission(null);
            navigateToFragment(ShapeCheckSummaryFragment.newInstance(process.getId()));
        }
    }

    /**
     * Unwraps the parser from the notification info and casts it to CreateShapeCheckXmlOperation.
     */
    protected CreateShapeCheckXmlOperation getResponse(Object info) {
        DocumentParser documentParser = DocumentParserResponse.getDocumentParser(info);
        return (CreateShapeCheckXmlOperation) documentParser;
    }


    @Override
    protected void onAcceptButtonClick() {
        BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            // Records the second, confirmation step before the operation is sent.
            ToolsTracing.sendOperationStepAction(2, "paso2:confirmacion datos conformar cheque", "operaciones;operaciones:conformar cheque");
            doInvokeCurrentOperation();
        }
    }

    @Override
    protected void onNotificationPosted(String notification, Object info) {

        // Progress is hidden for every notification, before the response is checked.
        hideProgressIndicator();
        Session session = getSession();

        if (session != null) {
            BaseOperation confirmationOperation = session.getCurrentConfirmationOperation();

            final CreateShapeCheckXmlOperation response = getResponse(info);

            // Reference equality limits handling to the response of the operation this screen
            // stored in doInvokeCurrentOperation.
            if (response == confirmationOperation) {
                resetCurrentOperation(response);

                processResponse(response, new Runnable() {

                    public void run() {
                        ShapeCheckProcess process = getProcess();
                        if (process != null) {
                            // The result and the conformation code are saved on the process for
                            // the summary screen, and then onCompleteConfirmationOperation
                            // navigates to it.
                            Result result = response.getResult();
                            process.setOperationResult(result);
                            process.setCodeShapeCheck(response.getCodConformacion());
                        }
                        onCompleteConfirmationOperation();
                    }

                }, false);
            }
        }
    }
}
