/*
 * Shows the result screen of the check operation. It sends a six-segment tracing path and lets the
 * base class draw the transaction. It then reads the ShapeCheckProcess and inserts detail rows at
 * fixed positions at the top of otherInformationLinearLayout. Null process values appear as empty
 * strings, and the row for the optional code appears only when a code is present. Clicks and
 * notifications are handled by TransferSummaryFragment; this class adds an email tracing event and
 * hides the progress indicator.
 */
package com.rensatec.buzz.modules.check_book;

import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsBanking;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.modules.check_book.processes.ShapeCheckProcess;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

import java.util.ArrayList;

public class ShapeCheckSummaryFragment
        extends TransferSummaryFragment
        implements View.OnClickListener {

    /**
     * FRAGMENT INITIALIZATION
     */
    public static ShapeCheckSummaryFragment newInstance(String processId) {
        // The process id must belong to a ShapeCheckProcess, because onViewCreated casts
        // getProcess() without a type check.
        return newInstance(ShapeCheckSummaryFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_shape_cheekbook_summary;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Session session = getSession();
        ArrayList<String> paths = new ArrayList<String>();
        paths.add("inicio");
        paths.add("login");
        paths.add("operaciones") ;
        paths.add("conformar cheque");
        paths.add("datos");
        paths.add("confirm");
        ToolsTracing.sendDate(paths, session);
        // The transaction is drawn before the detail rows are inserted.
        drawTransaction();
        ShapeCheckProcess process = (ShapeCheckProcess) getProcess();
        String checkNumber = "";
        if (process.getCheckNumber() != null) {
            checkNumber = process.getCheckNumber();
        }
        String holderName = "";
        String titularIdentification = "" ;
        // The holder name row is filled from the process's beneficiary value.
        if (process.getBeneficiary() != null) {
            holderName = process.getBeneficiary();
        }
        // Identity type and document are joined with no separator, so type "V" and document "123"
        // give "V123". A null part contributes nothing, and when both are null the value stays the
        // empty string.
        if (process.getIdentificationTitular() != null || process.getTypeIdentity() != null) {
            titularIdentification = (process.getTypeIdentity() != null ? process.getTypeIdentity() : "") + (process.getIdentificationTitular() != null ? process.getIdentificationTitular() : "") ;
        }
        String beneficiaryIdentification = "" ;
        if (process.getIdentificationBeneficiary() != null || process.getTypeIdentityBeneficiary() != null) {
            beneficiaryIdentification = (process.getTypeIdentityBeneficiary() != null ? process.getTypeIdentityBeneficiary() : "") + (process.getIdentificationBeneficiary() != null ? process.getIdentificationBeneficiary() : "") ;
        }
        String releaseDateCheck = "";
        // Dates go through Tools.formatDate only when they are set. A null date shows as an empty
        // row value.
        if(process.getReleaseDateCheck()!= null){
            releaseDateCheck = Tools.formatDate(process.getReleaseDateCheck());
        }
        String outPutDateCheck = "";
        if (process.getOutputDateCheck()!= null){
            outPutDateCheck = Tools.formatDate(process.getOutputDateCheck());
        }
        String codeShapeCheck = "";
        if(process.getCodeShapeCheck() != null){
            codeShapeCheck = process.getCodeShapeCheck();
        }
        // Each row is inserted at its index so the order stays account, check, titular
        // document, beneficiary document, holder name, optional code, then the two dates.
        View includeContainerFirst = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        // The account row shows the number as returned by ToolsBanking.formatIbanAccountNumber,
        // not the raw value.
        LstDat01Item.setVariableTitleVariableValue(includeContainerFirst, getString(R.string.account_number), ToolsBanking.formatIbanAccountNumber(process.getAccountNumber()));
        // Inserting at explicit indexes 0 to 4 places these rows ahead of any children the layout
        // already holds.
        otherInformationLinearLayout.addView(includeContainerFirst, 0);

        View IncludeContainerSecond = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(IncludeContainerSecond, getString(R.string.check_number), checkNumber);
        otherInformationLinearLayout.addView(IncludeContainerSecond, 1);

        View IncludeContainerThree = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(IncludeContainerThree, getString(R.string.titular_document), titularIdentification);
        otherInformationLinearLayout.addView(IncludeContainerThree, 2);

        View IncludeContainerFour = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(IncludeContainerFour, getString(R.string.beneficiary_document_check_book), beneficiaryIdentification);
        otherInformationLinearLayout.addView(IncludeContainerFour, 3);

        View IncludeContainerFive = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(IncludeContainerFive, getString(R.string.holder_name), holderName);
        otherInformationLinearLayout.addView(IncludeContainerFive, 4);

        if (!codeShapeCheck.isEmpty()){
            View includeView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(includeView, getString(R.string.code_shape_check), codeShapeCheck);
            otherInformationLinearLayout.addView(includeView, 5);
        }

        // The date rows shift down one slot when the code row exists. Without a code they go to
        // indexes 5 and 6; with one, to 6 and 7.
        int dateIndex = codeShapeCheck.isEmpty() ? 5 : 6;
        View IncludeContainerSix = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(IncludeContainerSix, getString(R.string.release_date_check), releaseDateCheck);
        otherInformationLinearLayout.addView(IncludeContainerSix, dateIndex);

        View IncludeContainerSeven = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(IncludeContainerSeven, getString(R.string.output_date_check), outPutDateCheck);
        otherInformationLinearLayout.addView(IncludeContainerSeven, dateIndex + 1);
        // Tracing step 7 is sent only after every row has been built.
        ToolsTracing.sendOperationStepAction(7, "operacion realizada","operaciones;operaciones:conformar cheque");
    }

    @Override
    public void onClick(View v) {
        // The base class handles every click first. This override only adds a tracing event for
        // the email button.
        super.onClick(v);
        if (v.getId() == R.id.sendByEmailButton) {
            traceUserInteraction("appStandaloneSendReceiptEmail");
        }
    }

    @Override
    protected void onNotificationPosted(String notification, Object info) {
        // The progress indicator is hidden before the base handles the notification, whatever kind
        // of notification it is.
        hideProgressIndicator();
        super.onNotificationPosted(notification, info);
     }
}
